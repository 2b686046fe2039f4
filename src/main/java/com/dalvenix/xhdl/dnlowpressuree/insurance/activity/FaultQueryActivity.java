/*
 * Lets the user pick a substation, a line and a date range, and returns the choice to the calling
 * screen. onCreate parses the "gates" JSON extra into listStation (stations with their own lines)
 * and listAllLines (every line of every station). It then finds the views and wires station and
 * line autocomplete adapters and text watchers. The watchers turn typed names into stationId and
 * lineId, the date dialogs move queryStart and queryEnd within checked bounds, and the confirm
 * button returns all four as result code 1. Parsing has to run before initClick, which reads
 * listStation, and initView before initClick, which uses the fields it sets.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvenix.xhdl.dnlowpressuree.LoginActivity;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDatePickerDialog;
import com.dalvenix.xhdl.dnlowpressuree.View.MyDialogAssistant;
import com.dalvenix.xhdl.dnlowpressuree.assistant.adapter.SearchAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.model.Line;
import com.dalvenix.xhdl.dnlowpressuree.model.Station;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultQueryActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FaultQueryActivity";
    private AutoCompleteTextView edt_stationid;
    private AutoCompleteTextView edt_lineid;
    private EditText edt_num;
    private EditText edt_starttime;
    private EditText edt_endtime;
    private Button btn_yes;
    private Button btn_cancel;
    private ImageView returnButton;//返回按钮

    private ArrayList<DeviceBean> deviceBeanList;
    private String listStationstr;
    /**
     * Stations parsed from the "gates" extra, in array order. Each holds only the lines listed
     * under it.
     */
    private ArrayList<Station> listStation;
    /**
     * Lines of the station whose name last matched the station field exactly. It is null when the
     * field is empty or no station matched.
     */
    private List<Line> listLines;
    /**
     * Every line of every station, appended in parse order. A line listed under two stations
     * appears twice.
     */
    private ArrayList<Line> listAllLines;

    private SearchAdapter<String> adapterStation;//车站列表适配器，自动提示搜索适配器，
    private SearchAdapter<String> adapterType;
    private SearchAdapter<String> adapterLine;

    private String today;
    private String today7before;
    /**
     * Stays "" until a station name matches. It is sent back as the "stationId" extra.
     */
    private String stationId = "";
    private String lineId = "";
    private String stationNameStr = "";
    private String lineNameStr = "";
    private int soeType = 0;
    private Map<String, Integer> typeMap = new HashMap<>();
    //公共参数区，实时数据查询，单个查询的几个参数，
    private long queryTimeStart = 0;//选择的查看日期
    private long queryTimeEnd = 0;//选择的查看日期
    /**
     * queryStart and queryEnd are the range actually returned. queryTimeStart and queryTimeEnd
     * only hold a picked value until it passes the checks in dateDialog.
     */
    private long queryStart = 0;//查询开始日期
    private long queryEnd = 0;//查询结束日期

    /**
     * Holds a strong reference to this activity, so onDestroy drops its pending messages.
     */
    private FaultQueryHandler faultQueryHandler = null;
    private Dialog m_pDialog;//提示框
    private LinearLayout relative_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_fault_query);
        // A non-null bundle means the activity is being recreated. A fresh login task is started,
        // but setup below still runs.
        if (null != savedInstanceState) {
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        faultQueryHandler = new FaultQueryHandler(this);

        Intent intent = getIntent();
        intent.getExtras();
        // Expected to be a JSON array of station objects; see analysisSubLineMsg for the keys
        // read.
        listStationstr = intent.getStringExtra("gates");
        Log.d("123",listStationstr);
        listStation = new ArrayList<>();
        listAllLines = new ArrayList<>();
        // Order matters: the lists must be filled before initClick builds adapters from them.
        analysisSubLineMsg();
        initView();
        initClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued message and callback, so none reaches the activity after it is gone.
        if (faultQueryHandler != null) {
            faultQueryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps the dialog in m_pDialog so FaultQueryHandler can dismiss it later. The user can also
     * close it with back or an outside touch.
     */
    public void progressDialog(String msg) {//等待时提示和原因
        MyDialogAssistant.Builder customBuilder = new MyDialogAssistant.Builder(FaultQueryActivity.this);
        customBuilder.setTitle("提示");
        customBuilder.setMessage(msg);
        m_pDialog = customBuilder.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(true);
        m_pDialog.show();
    }

    private void initView() {
        //初始化控件
        edt_stationid = findViewById(R.id.edt_stationid);
        edt_lineid = findViewById(R.id.edt_lineid);
        edt_num = findViewById(R.id.edt_num);
        edt_starttime = findViewById(R.id.edt_starttime);
        edt_endtime = findViewById(R.id.edt_endtime);
        btn_yes = findViewById(R.id.btn_yes);
        btn_cancel = findViewById(R.id.btn_cancel);
        returnButton = findViewById(R.id.returnButton);
        //添加点击监听
        edt_stationid.setOnClickListener(this);
        edt_lineid.setOnClickListener(this);
        edt_starttime.setOnClickListener(this);
        edt_endtime.setOnClickListener(this);
        btn_yes.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // 7 * 24 * 3600 * 1000L is 604,800,000 ms, seven days back from now. The offset from
        // Utils.getTomorrowZeroSeconds() is subtracted on top, and the default start text is the
        // date of the resulting moment.
        queryStart = now - 7 * 24 * 3600 * 1000L - Utils.getTomorrowZeroSeconds();
        queryEnd = now;
        today7before = sdf.format(new Date(queryStart));//七天前
        today = sdf.format(new Date(queryEnd));

        edt_starttime.setText(today7before);
        edt_endtime.setText(today);
        relative_title = findViewById(R.id.relative_title);
        // The header is pushed below the status bar and made 50dp plus the status-bar height tall.
        relative_title.setPadding(0, Utils.getStateHeight(FaultQueryActivity.this), 0, 0);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(FaultQueryActivity.this, 50) + Utils.getStateHeight(FaultQueryActivity.this));
        relative_title.setLayoutParams(linearParams);

    }

    private void initClick() {
        // The station adapter and station watcher are attached only when at least one station was
        // parsed. The line watcher below is attached in every case.
        if (listStation != null) {

            int size = listStation.size();
            Log.d(TAG, "initClick listStation.size():" + size);
            if (size > 0) {        //listStation 里面是车站线路集合
                String[] stationArray = new String[size];
                Log.d(TAG, "initClick listStation.size()2:" + stationArray.length);
                for (int i = 0; i < size; i++) {
                    stationArray[i] = listStation.get(i).getStationName();
                }
                adapterStation = new SearchAdapter<>(FaultQueryActivity.this, R.layout.edt_item_simple_list, stationArray, -1);
                Log.d(TAG, "initClick listStation.size()3:" + stationArray.length);
                edt_stationid.setAdapter(adapterStation);
                // This watcher resolves the station text to a station, and from it stationId and
                // the line list.
                edt_stationid.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any edit to the station text empties the line field. That fires the line
                        // watcher with empty text, which resets lineId to "".
                        edt_lineid.setText("");
                        listLines = null;
                        if (!TextUtils.isEmpty(s.toString())) {
                            String content = s.toString();
                            for (int i = 0; i < listStation.size(); i++) { //搜索的车站结果对应的站
                                Station station = listStation.get(i);
                                // The match ignores case and the first matching station wins.
                                // Partial text matches nothing, so stationId keeps its previous
                                // value.
                                if (content.equalsIgnoreCase(station.getStationName())) {
                                    listLines = station.getSubLines();//将线路和站关联起来，
                                    stationId = station.getStationID();
                                    break;
                                }
                            }
                            // The line suggestions are narrowed to the matched station's lines.
                            // With no match, the previous line adapter stays in place.
                            if (listLines != null) { //根据所选车站的线路生成线路适配器
                                int lineSize = listLines.size();
                                String[] linesIdArray = new String[lineSize];
                                for (int i = 0; i < lineSize; i++) {//线路名字数组
                                    linesIdArray[i] = listLines.get(i).getLineName();
                                }
                                adapterLine = new SearchAdapter<>(FaultQueryActivity.this, R.layout.edt_item_simple_list, linesIdArray, -1);
                                edt_lineid.setAdapter(adapterLine);
                            }
                        } else {
                            // Clearing the station drops the station filter, so a later click on
                            // the line field offers all lines.
                            stationId = "";
                            listLines = null;

                        }
                    }
                });
            }
        }
        // This watcher resolves the line text to lineId. The lines searched depend on whether a
        // station is chosen.
        edt_lineid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no station text, every line is searched. The match is case-sensitive and
                // has no break, so with duplicate names the last one wins.
                if (TextUtils.isEmpty(edt_stationid.getText().toString()) && !TextUtils.isEmpty(s.toString())) {
                    String lineName = s.toString();
                    for (int i = 0; i < listAllLines.size(); i++) {
                        Line line= listAllLines.get(i);
                        if(lineName.equals(line.getLineName())){
                            lineId=line.getLineID();
                        }
                    }
                } else if (!TextUtils.isEmpty(s.toString())) {
                    // With a station chosen, only that station's lines are searched. If none
                    // match, or listLines is null, lineId keeps its previous value.
                    String lineName = s.toString();
                    if (listLines != null) {
                        for (int i = 0; i < listLines.size(); i++) {
                            Line line= listLines.get(i);
                            if(lineName.equals(line.getLineName())){
                                    lineId=line.getLineID();
                            }
                        }
                    }
                } else {
                    // Empty line text means no line filter.
                    lineId = "";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.edt_stationid:
                edt_stationid.showDropDown();
                break;
            case R.id.edt_lineid:
                // With no station typed, the suggestions are rebuilt from all lines on each click,
                // duplicates included, before the drop-down opens.
                if (TextUtils.isEmpty(edt_stationid.getText().toString()) && listAllLines != null) { //如果车站为空的话，那么线路选择所有的线路信息
                    int sizeLine = listAllLines.size();
                    String[] lineArrayAll = new String[sizeLine];
                    for (int i = 0; i < sizeLine; i++) {
                        lineArrayAll[i] = listAllLines.get(i).getLineName();
                    }
                    adapterLine = new SearchAdapter<>(FaultQueryActivity.this, R.layout.edt_item_simple_list, lineArrayAll, -1);
                    edt_lineid.setAdapter(adapterLine);
                }
                edt_lineid.showDropDown();
                break;
            case R.id.edt_starttime:
                openDialogTime(0);
                break;
            case R.id.edt_endtime:
                openDialogTime(1);
                break;

            case R.id.btn_yes:
                intent = new Intent();
                // Empty strings are sent when no station or line resolved. The times are epoch
                // milliseconds.
                intent.putExtra("stationId", stationId);
                intent.putExtra("lineId", lineId);
                intent.putExtra("startTime", queryStart);
                intent.putExtra("endTime", queryEnd);
                // The caller receives result code 1 with these extras.
                setResult(1, intent);
                finish();
                break;
            case R.id.btn_cancel:
                // Emptying the station field fires its watcher, which clears the line field,
                // stationId and lineId in turn.
                edt_stationid.setText("");
                edt_lineid.setText("");
                edt_num.setText("");
                edt_starttime.setText(today7before);
                edt_endtime.setText(today);
                // The range sent goes back to the default dates shown.
                queryStart = Utils.getCurrenttimeSoe(today7before + "_00-00-00");
                queryEnd = System.currentTimeMillis();
                // initClick is run again to rebuild the station adapter from listStation.
                initClick();
                break;
            case R.id.returnButton:
                finish();
                break;
        }
    }

    /**
     * Tag 0 edits the start date and tag 1 the end date. Any other value opens nothing.
     */
    private void openDialogTime(int tag) {
        if (tag == 0) {
            dateDialog(0);
        } else if (tag == 1) {
            dateDialog(1);
        }
    }

    private void dateDialog(final int order) {
        // The picker opens on today's date, taken from this Calendar.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            // Turns the picked day into a range bound in milliseconds, checks it, and only then
            // updates the shown text and the stored bound.
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                Log.v("tag2", "StartDateOnClick");
                String queryTi = "";
                String years = String.valueOf(year);
                // monthOfYear is zero-based, so one is added and single digits are padded. For
                // example, 8 becomes "09" and 9 becomes "10"; days get the same padding.
                String months = String.valueOf(monthOfYear);
                months = String.valueOf(monthOfYear + 1);
                if (monthOfYear + 1 < 10) {
                    months = "0" + months;
                }
                String days = String.valueOf(dayOfMonth);
                if (dayOfMonth < 10) {
                    days = "0" + days;
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Today's year, month and day are read back by splitting the yyyy-MM-dd text of
                // the current time. The month is shifted to zero-based to compare with the picker.
                String dateString = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
                String[] date=dateString.split("-");
                long nowStamp = System.currentTimeMillis();
                Log.d("FaultQueryActivity","dateDialog dateString2:"+dateString+" "+ Arrays.toString(date));
                if (null != date && date.length == 3) {
                    int dateYear = Integer.parseInt(date[0]);
                    int dateMonth = Integer.parseInt(date[1]) - 1;//月是从0开始的，，，
                    int dateDay = Integer.parseInt(date[2]);
                    // nowStamp is the upper bound for the picked date. It is the current moment
                    // when today is picked, and today's 23:59:59 for any other day.
                    if ((year != dateYear) || (monthOfYear != dateMonth) || (dayOfMonth != dateDay)) {    //选择的日期不是今天时，取今天的23点59分59秒作为上限
                        calendar.set(dateYear, dateMonth, dateDay, 23, 59, 59);
                        nowStamp = calendar.getTimeInMillis();
                    }
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    if (order == 0) {//查询开始时间
                        // The start bound is midnight of the picked day, built in the
                        // "yyyy-MM-dd_HH-mm-ss" form that Utils.getCurrenttimeSoe parses.
                        queryTi = years + "-" + months + "-" + days + "_00-00-00";//开始日期的0时0分0秒
                        queryTimeStart = Utils.getCurrenttimeSoe(queryTi);
                        // The shown text is reformatted from the resulting milliseconds, not taken
                        // from the picked fields.
                        queryTi = simpleDateFormat.format(Long.valueOf(queryTimeStart));//用于显示的日期
                    } else if (order == 1) {//查询结束时间
                        // A past day ends at 23:59:59. Picking today ends at the current moment,
                        // so the end never lies in the future.
                        if ((year != dateYear) || (monthOfYear != dateMonth) || (dayOfMonth != dateDay)) {
                            queryTi = years + "-" + months + "-" + days + "_23-59-59";//查询结束时间当日的23点59分59秒之前的数据
                            queryTimeEnd = Utils.getCurrenttimeSoe(queryTi);
                        } else {//选择的时间等于当前时间的时候
                            queryTimeEnd = System.currentTimeMillis();
                        }
                        queryTi = simpleDateFormat.format(Long.valueOf(queryTimeEnd));
                    }

                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                    if (order == 0) {
                        Log.d("FaultQueryActivity", "dateDialog start:" + simpleDateFormat1.format(Long.valueOf(queryTimeStart)) + " now:" + simpleDateFormat1.format(Long.valueOf(nowStamp)));
                        // The start is checked against the upper bound and against the end. The
                        // displayed text and queryStart change only when both checks pass.
                        if (queryTimeStart <= nowStamp) {//查询开始时间小于当前时间
                            // Picking a future day gives a midnight later than today's 23:59:59
                            // and is rejected. A start after the current end is rejected too.
                            if (queryTimeStart <= queryEnd) {
                                edt_starttime.setText(queryTi);
                                queryStart = queryTimeStart;
                            } else {
                                Utils.makeToast(FaultQueryActivity.this, "查询时间不能晚于终止时间，请重新选择日期");
                            }
                        } else {
                            Utils.makeToast(FaultQueryActivity.this, "查询时间不能晚于今天，请重新选择日期");
                        }
                    } else if (order == 1) {
                        Log.d("FaultQueryActivity", "dateDialog start:" + simpleDateFormat1.format(Long.valueOf(queryTimeEnd)) + " now:" + simpleDateFormat1.format(Long.valueOf(nowStamp)));
                        // A rejected pick leaves edt_endtime and queryEnd as they were. Only
                        // queryTimeEnd holds the refused value.
                        if (queryTimeEnd <= nowStamp) {
                            // The end is checked against the start in use, the default one until a
                            // start date has been picked.
                            if (queryStart <= queryTimeEnd) {
                                edt_endtime.setText(queryTi);
                                queryEnd = queryTimeEnd;
                            } else {
                                Utils.makeToast(FaultQueryActivity.this, "查询时间不能早于起始时间，请重新选择日期");
                            }
                        } else {
                            Utils.makeToast(FaultQueryActivity.this, "查询时间不能晚于今天，请重新选择日期");
                        }
                    }
                }else {
                    // Reached only if the formatted current date does not split into exactly three
                    // parts.
                    Utils.makeToast(FaultQueryActivity.this,"获取时间失败");
                }
            }
        };
        // The listener above runs only when the user confirms a date in this dialog.
        MyDatePickerDialog dialog = new MyDatePickerDialog(FaultQueryActivity.this, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void subLineDataAnalysis(JSONArray jsonLines) {

    }

    /**
     * Maps message codes to UI actions on the activity: 1 and 1000 dismiss the wait dialog, 2
     * rebuilds the station adapter.
     */
    static class FaultQueryHandler extends Handler {
        private FaultQueryActivity activity;

        public FaultQueryHandler(FaultQueryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case reads m_pDialog or calls initClick on the main thread the handler was
            // created on.
            switch (msg.what) {
                case 1:
                    if (activity.m_pDialog != null) {
                        activity.m_pDialog.dismiss();
                    }
                    break;
                case 2:
                    activity.initClick();//初始化车站选择适配器
                    break;
                // This case has no break and falls into default, which does nothing more.
                case 1000:
                    if (activity.m_pDialog != null) {
                        activity.m_pDialog.dismiss();
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Builds listStation and listAllLines from listStationstr. Each station object must have
     * "subname", "subid" and a "lines" array; each line object may have "lineid" and "linename".
     */
    private void analysisSubLineMsg() {
        listStation.clear();
        try {
            // Only listStation is cleared here. listAllLines keeps growing if this method runs
            // again.
            JSONArray jsonStation = new JSONArray(listStationstr);//listStation存储车站和线路的对应关系
            for (int i = 0; i < jsonStation.length(); i++) {
                Station station = new Station();
                List<Line> subLines = new ArrayList<>();//单独线路，添加到车站列里里边，
                JSONObject jsonSub = jsonStation.getJSONObject(i);
                // A missing "subname", "subid" or "lines" throws JSONException and stops parsing.
                // Stations finished before that stay in listStation.
                String stationName = jsonSub.getString("subname");
                String stationID = jsonSub.getString("subid");
                JSONArray jsonLines = jsonSub.getJSONArray("lines");
                for (int j = 0; j < jsonLines.length(); j++) {
                    Line tmpline = new Line();
                    JSONObject jsonLine = jsonLines.getJSONObject(j);
                    // A line without these keys is still added, with whatever ID and name a new
                    // Line holds by default.
                    if (jsonLine.has("lineid"))
                        tmpline.setLineID(jsonLine.getString("lineid"));
                    if (jsonLine.has("linename"))
                        tmpline.setLineName(jsonLine.getString("linename"));
                    subLines.add(tmpline);
                    // The same Line object is shared by the station's list and the flat list of
                    // all lines.
                    listAllLines.add(tmpline);
                }
                station.setSubLines(subLines);//设置站下边的线路集合
                station.setStationID(stationID);
                station.setStationName(stationName);
                listStation.add(station);
            }
        } catch (JSONException e) {
            // Parse errors are only printed. The screen then works with whatever was parsed before
            // the error, possibly nothing.
            e.printStackTrace();
        }
    }
}
