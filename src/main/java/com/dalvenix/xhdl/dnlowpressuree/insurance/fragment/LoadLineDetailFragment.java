/*
 * Draws the A, B and C phase currents from a day's load readings as line chart curves under a
 * title naming that day. Data comes from the fragment arguments under "load_data_list" in
 * onCreate, or later through setDeviceData. Both paths end in setLineChart, which does nothing
 * until the chart view exists, so onViewCreated calls it again after setting up the chart.
 * setCurrentData rebuilds the shared xDataList of time labels and the three data sets. The x axis
 * formatter and the marker both read that same list to label a point's x position.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceLoadBean;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoadLineDetailFragment extends Fragment {


    private TextView tvLoadCt;

    private LineChart currentCt;
    /**
     * Shared label list, filled by setCurrentData and read by the x axis formatter and the marker,
     * which keeps this same object. It is cleared in place, not replaced, so both readers see the
     * new labels.
     */
    List<String> xDataList = new ArrayList<>();
    private ArrayList<DeviceLoadBean> deviceLoadBeanList;
    /**
     * Day named in the title; null until setDeviceData or onViewCreated sets it.
     */
    private String dayTime;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        // Needs arguments set when the fragment is created, or getArguments returns null here; the
        // key must match the one the caller uses to put the list.
        deviceLoadBeanList = getArguments().getParcelableArrayList("load_data_list");
        // The views are not inflated yet, so setLineChart returns at once; the chart is drawn
        // later from onViewCreated.
        setLineChart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_load_line_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvLoadCt = view.findViewById(R.id.device_load_CT);
        currentCt = view.findViewById(R.id.load_Current_curve_line_chart);
        // Chart setup comes before any data is drawn, because it installs the formatters and the
        // marker that read xDataList.
        initCurrentChart(currentCt);

        // Until setDeviceData gives the day shown, the title names today. The setLineChart call
        // below rewrites the title from this field.
        if (dayTime == null) {
            dayTime = Utils.getDayTime();
        }
        tvLoadCt.setText(String.format("%s日三相电流走势(A)", dayTime));
        // Placeholder text; setLineChart below replaces it when the list has zero entries or one.
        currentCt.setNoDataText("电流曲线");

        setLineChart();
    }

    /**
     * Can be called before or after the view exists. Before, only the fields are stored and
     * onViewCreated draws them; after, the chart and title update at once.
     */
    public void setDeviceData(ArrayList<DeviceLoadBean> deviceLoadBeanList, String dayTime) {
        this.deviceLoadBeanList = deviceLoadBeanList;
        this.dayTime = dayTime;
        setLineChart();
    }

    /**
     * Chooses by list size. With no readings it clears the chart with one message. With exactly
     * one it clears the chart with another, since one point cannot form a line. With two or more
     * it draws the curves; for example, 5 readings go to setCurrentData.
     */
    private void setLineChart() {
        if (currentCt == null) {
            return;
        }
        if (tvLoadCt != null) {
            tvLoadCt.setText(String.format("%s日三相电流走势(A)", dayTime));
        }

        if (deviceLoadBeanList == null || deviceLoadBeanList.size() == 0) {
            currentCt.setNoDataText("无数据");
            currentCt.clear();
        } else if (deviceLoadBeanList.size() == 1) {
            currentCt.setNoDataText("一条负荷信息无法绘制曲线");
            currentCt.clear();
        } else {
            setCurrentData(currentCt);
        }
    }

    /**
     * 绘制电流图
     */

    private void setCurrentData(LineChart currentChart) {
        // Old labels are dropped before the rebuild, so labels from an earlier list do not remain
        // past the new point count.
        xDataList.clear();
        ArrayList<Entry> ia = new ArrayList<>();
        ArrayList<Entry> ib = new ArrayList<>();
        ArrayList<Entry> ic = new ArrayList<>();

        if (deviceLoadBeanList != null && deviceLoadBeanList.size() > 1) {
            for (int i = 0; i < deviceLoadBeanList.size(); i++) {
                // Walks the list from its last element to its first, so x = 0 is the list's last
                // reading. With 4 readings, x = 0, 1, 2, 3 map to list positions 3, 2, 1, 0.
                DeviceLoadBean deviceLoadBean = deviceLoadBeanList.get(deviceLoadBeanList.size() - 1 - i);
                // Only even x positions get a time label and odd ones get an empty string, which
                // thins the axis labels; with 4 points, labels sit at x = 0 and 2.
                if (i % 2 == 0) {
                    xDataList.add(Utils.timeStampToDate(Utils.stringStampToLong(deviceLoadBean.getUpdateDate())));
                } else {
                    xDataList.add("");
                }
                // Each current goes from double to string to Float. Its x is the loop index, the
                // same index the formatter and the marker use to look up xDataList.
                ia.add(new Entry(i, Float.valueOf(String.valueOf(Utils.parseDouble(deviceLoadBean.getIa())))));
                ib.add(new Entry(i, Float.valueOf(String.valueOf(Utils.parseDouble(deviceLoadBean.getIb())))));
                ic.add(new Entry(i, Float.valueOf(String.valueOf(Utils.parseDouble(deviceLoadBean.getIc())))));
            }
        }

        // The A set builds new LineData and replaces any earlier chart data. B and C are then
        // appended to it by addLineChart, so A has to be set first.
        if (ia.size() > 0) {
            LineDataSet lineDataSet = new LineDataSet(ia, "A相电流");
            initCurrentDataSet(lineDataSet, mContext.getResources().getColor(R.color.current_a));
            currentChart.setData(new LineData(lineDataSet));
        }
        if (ib.size() > 0) {
            addLineChart(new LineDataSet(ib, "B相电流"), mContext.getResources().getColor(R.color.current_b));
        }
        if (ic.size() > 0) {
            addLineChart(new LineDataSet(ic, "C相电流"), mContext.getResources().getColor(R.color.current_c));
        }
    }

    /**
     * 初始化电流图表
     */
    private void initCurrentChart(LineChart currentChart) {
        currentChart.getDescription().setEnabled(false);
        currentChart.setBackgroundColor(Color.WHITE);
        currentChart.setDrawBorders(false);
        currentChart.setDrawGridBackground(false);

        currentChart.setDragEnabled(true);
        currentChart.setTouchEnabled(true);
        currentChart.animateX(1500);

        XAxis xAxis = currentChart.getXAxis();
        YAxis yAxisLeft = currentChart.getAxisLeft();
        YAxis yAxisRight = currentChart.getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The minimum of 0 matches the first entry's x index.
        xAxis.setAxisMinimum(Float.valueOf(0));
        // A granularity of 1 keeps ticks on whole indices, which the formatter casts to int to
        // look up a label.
        xAxis.setGranularity(1f);

        yAxisLeft.setAxisMinimum(0f);
        yAxisRight.setAxisMinimum(0f);
        xAxis.setDrawGridLines(false);
        yAxisRight.setDrawGridLines(false);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setGranularity(1f);
        yAxisRight.setEnabled(false);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Out-of-range values give an empty label instead of throwing; with 6 labels, a
                // value of 7.0 gives "".
                if (xDataList.size() > 0 && xDataList.size() > (int) value) {
                    return xDataList.get((int) value);
                } else {
                    return "";
                }
            }
        });
        xAxis.setLabelCount(6, false);
        yAxisLeft.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The int cast truncates, so 3.7 shows as 3A.
                return (int) value + "A";
            }
        });

        currentChart.getLegend().setForm(Legend.LegendForm.LINE);
        currentChart.getLegend().setTextSize(12f);
        currentChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        currentChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        currentChart.getLegend().setOrientation(Legend.LegendOrientation.HORIZONTAL);
        currentChart.getLegend().setDrawInside(false);
        // The marker gets the same xDataList object, so it sees labels that setCurrentData
        // rebuilds later.
        currentChart.setMarker(new DeviceLoadCurveMarkerView(getContext(), R.layout.tv_content_marker_view, xDataList));
    }

    class DeviceLoadCurveMarkerView extends MarkerView {
        private final TextView mContentTv;
        private List<String> xDataList;

        public DeviceLoadCurveMarkerView(Context context, int layoutResource, List<String> xDataList) {
            super(context, layoutResource);
            mContentTv = findViewById(R.id.tvContent);
            this.xDataList = xDataList;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Shows the point's x label, a blank line, then its y value. The label index comes
            // from the entry's x, which setCurrentData sets to the point's position.
            mContentTv.setText(String.format("%s\n\n%s", xDataList.get((int) e.getX()), e.getY()));
            super.refreshContent(e, highlight);
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Shifting by the full width and height puts the marker above and to the left of the
            // touched point.
            return new MPPointF(-(getWidth()), -(getHeight()));
        }
    }

    /**
     * 初始化DataSet
     */
    private void initCurrentDataSet(LineDataSet currentDataSet, int color) {
        // All three phases get the same styling, and only the color differs: thin lines, small
        // solid circles, no value text and no fill.
        currentDataSet.setDrawValues(false);
        currentDataSet.setColor(color);
        currentDataSet.setCircleColor(color);
        currentDataSet.setLineWidth(1f);
        currentDataSet.setCircleRadius(1f);
        currentDataSet.setDrawCircles(true);
        currentDataSet.setDrawCircleHole(false);
        currentDataSet.setValueTextSize(10f);

        currentDataSet.setDrawFilled(false);
        currentDataSet.setFormLineWidth(1f);
        currentDataSet.setFormSize(15.f);
        currentDataSet.setMode(LineDataSet.Mode.LINEAR);
    }

    /**
     * Requires the chart to already hold LineData, which setCurrentData creates from the A set.
     * After the set is added, the data and then the chart are told of the change, and the chart is
     * redrawn.
     */
    private void addLineChart(LineDataSet currentDataSet, int color) {
        initCurrentDataSet(currentDataSet, color);
        currentCt.getLineData().addDataSet(currentDataSet);
        LineData lineData = currentCt.getData();
        lineData.notifyDataChanged();
        currentCt.notifyDataSetChanged();
        currentCt.invalidate();
    }
}
