// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.LineChart)
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Draws each data set as a polyline over the x range (data or axis minimum) and the y range (left
 * axis minimum or data minimum up to the data maximum), with x labels below, left y labels, and
 * the legend centred at the bottom. A touch puts the marker on the nearest entry of the first set.
 * No zoom, drag, borders, grid background or animation.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float dp;
    private LineData data;
    private IMarker marker;
    private Entry highlighted;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() { return description; }
    /**
     * Ignored, so no border is drawn. MPAndroidChart draws a border around the content area when
     * this is enabled.
     */
    public void setDrawBorders(boolean enabled) { }
    /**
     * Ignored. MPAndroidChart fills the content area with a background colour when this is
     * enabled.
     */
    public void setDrawGridBackground(boolean enabled) { }
    /**
     * Ignored, because this chart never pans. MPAndroidChart drags a zoomed chart when this is
     * enabled.
     */
    public void setDragEnabled(boolean enabled) { }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    /**
     * Redraws at once without animating, unlike MPAndroidChart, which reveals the lines along x
     * over durationMillis.
     */
    public void animateX(int durationMillis) { invalidate(); }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    /**
     * Nothing set on this axis is ever drawn here, while MPAndroidChart draws a right y axis
     * unless it is disabled.
     */
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public void setMarker(IMarker marker) { this.marker = marker; }
    public void setNoDataText(String text) { noDataText = text; }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        notifyDataSetChanged();
        invalidate();
    }

    public LineData getLineData() { return data; }
    public LineData getData() { return data; }

    /** Recomputes the axis ranges from the data. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xMin = Float.isNaN(xAxis.getAxisMinimum()) ? data.getXMin() : xAxis.getAxisMinimum();
        xMax = Math.max(data.getXMax(), xMin + 1);
        // The y range gets no extra space above or below the data, unlike MPAndroidChart, whose y
        // axes pad it by a percentage by default.
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() : axisLeft.getAxisMinimum();
        yMax = Math.max(data.getYMax(), yMin + 1);
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * dp);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float pad = 8 * dp;
        float[] yValues = axisLeft.getLabelValues(yMin, yMax);
        paint.setTextSize(axisLeft.getTextSize() * dp);
        float left = pad;
        if (axisLeft.isEnabled()) {
            for (float v : yValues) {
                left = Math.max(left, pad + paint.measureText(axisLeft.getFormattedLabel(v)) + 4 * dp);
            }
        }
        float xText = xAxis.getTextSize() * dp;
        float legendHeight = legend.isEnabled() ? legend.getTextSize() * dp * 1.8f : 0;
        content.set(left, pad, getWidth() - pad, getHeight() - pad - legendHeight - xText * 1.6f);

        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v : yValues) {
            float y = py(v);
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(axisLeft.getFormattedLabel(v), content.left - 4 * dp, y + paint.getTextSize() / 3, paint);
            }
        }
        paint.setTextSize(xText);
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v : xAxis.getLabelValues(xMin, xMax)) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(xAxis.getFormattedLabel(v), x, content.bottom + xText * 1.3f, paint);
        }
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);

        int save = canvas.save();
        canvas.clipRect(content.left - 8 * dp, content.top - 8 * dp, content.right + 8 * dp, content.bottom + 8 * dp);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, data.getDataSetByIndex(i));
        }
        canvas.restoreToCount(save);
        if (legend.isEnabled()) {
            drawLegend(canvas);
        }
        if (highlighted != null && marker != null) {
            marker.draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        Path path = new Path();
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (j == 0) {
                path.moveTo(px(e.getX()), py(e.getY()));
            } else {
                path.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * dp);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        if (set.isDrawCirclesEnabled()) {
            paint.setColor(set.getCircleColor());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                canvas.drawCircle(px(e.getX()), py(e.getY()), set.getCircleRadius() * dp, paint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        paint.setTextSize(legend.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float gap = 4 * dp;
        float total = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            total += (i > 0 ? 3 * gap : 0) + set.getFormSize() * dp + gap + paint.measureText(set.getLabel());
        }
        float x = (getWidth() - total) / 2;
        float baseline = getHeight() - 8 * dp - paint.descent();
        float middle = baseline - paint.getTextSize() / 3;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getFormLineWidth() * dp);
            canvas.drawLine(x, middle, x + set.getFormSize() * dp, middle, paint);
            x += set.getFormSize() * dp + gap;
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel()) + 3 * gap;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.getDataSetCount() == 0 || content.width() <= 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float x = xMin + (event.getX() - content.left) / content.width() * (xMax - xMin);
            ILineDataSet set = data.getDataSetByIndex(0);
            Entry nearest = null;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                    nearest = e;
                }
            }
            if (nearest != null && nearest != highlighted) {
                highlighted = nearest;
                if (marker != null) {
                    marker.refreshContent(nearest, new Highlight(nearest.getX(), nearest.getY(), 0));
                }
                invalidate();
            }
        }
        return true;
    }
}
