/*
 * Exercises the fuse-device screens after AppFlow.login opens FullMainActivity. setUp keeps the
 * DeviceMapFragment and waits for its three device markers. Tests reach a device in two ways:
 * popRow goes through DEV1's marker info window on the map, and openLine goes through the station
 * and line list on the second tab. Then they check the started intent with assertOpened or drive
 * the opened screen. Asynchronous results are awaited with AppFlow.until, and find() locates shown
 * views by exact text anywhere in a view tree.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalvenix.xhdl.dnlowpressuree.AppFlow;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.DialogPickView;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.DeviceDisplayFragment;
import com.dalvenix.xhdl.dnlowpressuree.insurance.fragment.DeviceMapFragment;
import com.dalvenix.xhdl.dnlowpressuree.util.Utils;
import com.github.mikephil.charting.charts.LineChart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuseDeviceJobsTest {

    /**
     * DEV1's code is also its marker's title, which is how marker() finds it.
     */
    private static final String DEV1 = "110000000001";
    /** The screens the info window rows 1-5 and the card buttons 0-4 open, and their enter_activity_from. */
    private static final Class<?>[] SCREENS = {LoadDetailsActivity.class, DeviceCurrentActivity.class,
            DeviceValueActivity.class, DeviceCurrentActivity.class, DeviceCurrentActivity.class};
    /**
     * SCREENS, FROM and ROWS are parallel: entry i gives the row text, the screen it opens and its
     * enter_activity_from. The -1 entries equal getIntExtra's default, so those screens pass
     * whether the extra is -1 or absent.
     */
    private static final int[] FROM = {-1, 0, -1, 1, 2};
    private static final String[] ROWS = {"负荷详情", "负荷召测", "定值整定", "短路电流", "异频电流"};

    /**
     * Both fields are set in setUp and shared by every helper; map belongs to this main instance
     * only.
     */
    private FullMainActivity main;
    private DeviceMapFragment map;

    @Before
    public void setUp() throws Exception {
        AppFlow.fresh();
        main = AppFlow.login("user11", "123456", FullMainActivity.class);
        map = fragment(DeviceMapFragment.class);
        // Every test starts only after the map shows one marker per device.
        AppFlow.until("markers", () -> markers().size() == 3);
    }

    /** J15: a marker per device coloured by state, the info window's screens, stations → lines → a line's devices. */
    @Test
    public void deviceTabMapAndList() throws Exception {
        assertEquals(R.drawable.icon_green, icon(DEV1));
        assertEquals(R.drawable.icon_red, icon("110000000002"));
        assertEquals(R.drawable.icon_gray, icon("110000000003"));
        // Rows are tapped in ROWS order, so assertOpened(i) checks the matching entry of SCREENS
        // and FROM.
        for (int i = 0; i < ROWS.length; i++) {
            popRow(ROWS[i]);
            assertOpened(i);
        }

        DeviceDataActivity line = openLine();
        assertEquals("城东变电站", line.getIntent().getStringExtra("click_station_name"));
        assertEquals("10kV东一线", line.getIntent().getStringExtra("click_line_name"));
        // The tapped line carries two devices to DeviceDataActivity.
        assertEquals(2, line.getIntent().getParcelableArrayListExtra("click_line_item").size());

        // recreated from its saved state, the screen's map gets the devices again
        FullMainActivity again = Robolectric.buildActivity(FullMainActivity.class, main.getIntent()).setup().recreate().get();
        AppFlow.until("markers again", () -> fragments(again).stream().anyMatch(f -> f instanceof DeviceMapFragment
                && f.getView() != null && ((MapView) f.getView().findViewById(R.id.device_map)).getMap().getMapScreenMarkers().size() == 3));
    }

    /** J16: each card shows its device's latest load; the card's buttons open the same screens. */
    @Test
    public void lineDevicesShowLatestLoad() throws Exception {
        DeviceDataActivity line = openLine();
        // Loads arrive later, so the test waits for one on screen before taking the first card.
        AppFlow.until("loads", () -> find(line.getWindow().getDecorView(), "12.3A") != null);
        View card = card(line);
        assertTrue(find(card, "11.8A") != null && find(card, "12.6A") != null);
        // Same order as ROWS, so button i must open the same screen as info-window row i.
        int[] buttons = {R.id.tv_load_details, R.id.tv_load_call, R.id.tv_setting_value, R.id.tv_circuit_current,
                R.id.tv_frequency_current};
        for (int i = 0; i < buttons.length; i++) {
            card.findViewById(buttons[i]).performClick();
            assertOpened(i);
        }
        RecyclerView cards = line.findViewById(R.id.device_data_recyclerView);
        // The second card is brought into view, and the test waits for its title and then its
        // three phase loads.
        cards.scrollToPosition(1);
        AppFlow.until("8号杆", () -> find(cards, "城东变电站-10kV东一线-8号杆") != null);
        AppFlow.until("its load", () -> find(cards, "0.0A") != null && find(cards, "9.6A") != null && find(cards, "9.9A") != null);
    }

    /** J17: today's rows in the table and the chart; another day is queried, one without data says so. */
    @Test
    public void loadDetailsTableChartAndDate() throws Exception {
        popRow("负荷详情");
        LoadDetailsActivity load = AppFlow.next(LoadDetailsActivity.class);
        RecyclerView table = load.findViewById(R.id.recyclerView);
        // Three rows are expected, each dated with Utils.getDayTime()'s text as prefix.
        AppFlow.until("today's rows", () -> table.getChildCount() == 3);
        String today = Utils.getDayTime();
        for (int i = 0; i < 3; i++) {
            assertTrue(((TextView) table.getChildAt(i).findViewById(R.id.tv_load_date)).getText().toString().startsWith(today));
        }
        assertTrue(find(table, "12.3A") != null);
        load.findViewById(R.id.tv_line_detail).performClick();
        LineChart chart = load.findViewById(R.id.load_Current_curve_line_chart);
        // The chart holds three data sets of three entries each, matching the three table rows.
        assertEquals(3, chart.getData().getDataSetCount());
        assertEquals(3, chart.getData().getDataSetByIndex(0).getEntryCount());

        load.findViewById(R.id.btn_call_value).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based here, so this is 1 January 2000; a day with no data hides the table
        // and clears the chart.
        picker.updateDate(2000, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.until("no data", () -> "当日无负荷数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, table.getVisibility());
        assertNull(chart.getData());
    }

    /** J18: load call, short-circuit and pilot-frequency currents of one device over TCP. */
    @Test
    public void deviceCurrentsOverTcp() throws Exception {
        // Row i of shown holds the A, B and C texts expected for rows[i]; the pilot-frequency
        // current is shown in mA.
        String[][] shown = {{"12.3A", "11.8A", "12.6A"}, {"856.0A", "842.5A", "861.3A"}, {"35.2mA", "34.8mA", "35.5mA"}};
        String[] rows = {"负荷召测", "短路电流", "异频电流"};
        for (int i = 0; i < rows.length; i++) {
            popRow(rows[i]);
            DeviceCurrentActivity current = AppFlow.next(DeviceCurrentActivity.class);
            assertEquals("城东变电站-10kV东一线-5号杆", ((TextView) current.findViewById(R.id.tv_current_device)).getText().toString());
            current.findViewById(R.id.btn_call_value).performClick();
            TextView ia = current.findViewById(R.id.tv_ia);
            String a = shown[i][0];
            AppFlow.until(rows[i], () -> a.equals(ia.getText().toString()));
            // Only phase A is awaited; B and C are checked once A has arrived.
            assertEquals(shown[i][1], ((TextView) current.findViewById(R.id.tv_ib)).getText().toString());
            assertEquals(shown[i][2], ((TextView) current.findViewById(R.id.tv_ic)).getText().toString());
            // Only the load call shows the switch state of the three phases.
            if (i == 0) {
                assertEquals("A相:合  B相:合  C相:合", ((TextView) current.findViewById(R.id.tv_state)).getText().toString());
            }
        }
    }

    /** J19: the five values read over TCP; the trip value set (to what was read) and refused outside 40-300. */
    @Test
    public void deviceValuesReadAndSet() throws Exception {
        popRow("定值整定");
        DeviceValueActivity value = AppFlow.next(DeviceValueActivity.class);
        int[] radios = {R.id.rb_device_code, R.id.rb_device_break, R.id.rb_device_gprs, R.id.rb_device_number, R.id.rb_device_ip};
        int[] fields = {R.id.edt_device_code_a, R.id.edt_device_break, R.id.edt_device_gprs, R.id.edt_device_number, R.id.edt_device_ip};
        String[] read = {"00000011", "120.0", "300", "013900000001", "127.0.0.1:"};
        for (int i = 0; i < radios.length; i++) {
            value.findViewById(radios[i]).performClick();
            value.findViewById(R.id.btn_read_value).performClick();
            EditText field = value.findViewById(fields[i]);
            AppFlow.until("value " + i, () -> !field.getText().toString().trim().isEmpty());
            assertTrue(field.getText().toString().trim().startsWith(read[i]));
            // Five simulated seconds between reads let each exchange settle before the next radio
            // is chosen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }

        EditText trip = value.findViewById(R.id.edt_device_break);
        // 30 is below the range 40 to 300, so it is refused at once with a toast and nothing is
        // sent.
        trip.setText("30");
        value.findViewById(R.id.btn_set_value).performClick();
        assertEquals("ABC三相速断定值输入不在范围内(40-300)", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        trip.setText("120");
        value.findViewById(R.id.btn_set_value).performClick();
        // An in-range value first asks for confirmation; its 确定 button is found by text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        AppFlow.until("set", () -> "ABC三相速断定值设定成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J23: 检修 for 1 hour and cancel on the map, 停运 and cancel on the card; the markers follow. */
    @Test
    public void hangAndCancel() throws Exception {
        assertEquals(R.drawable.icon_green, icon(DEV1));
        popRow("设备挂牌");
        Dialog dialog = ShadowDialog.getLatestDialog();
        DialogPickView hours = dialog.findViewById(R.id.dialog_pick_view);
        // nine rows down, from the preselected 10小时 to 1小时
        drag(hours, 9 * 36 * hours.getResources().getDisplayMetrics().density);
        dialog.findViewById(R.id.textView_confirm).performClick();
        AppFlow.until("检修", () -> "线路设置检修态成功".equals(ShadowToast.getTextOfLatestToast()));
        // Checking the marker count first means icon() looks up DEV1 only once all markers are
        // back after the refresh.
        AppFlow.until("grey", () -> markers().size() == 3 && icon(DEV1) == R.drawable.icon_gray);
        popRow("设备挂牌");
        // While DEV1 is hung, the same row opens a cancel confirmation instead of the hour picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        AppFlow.until("cancel", () -> "取消挂牌操作成功".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.until("green", () -> markers().size() == 3 && icon(DEV1) == R.drawable.icon_green);
        // the next 检修 dialog sends its preselected 10 hours again, not the last pick
        popRow("设备挂牌");
        // selectedTime is private, so reflection reads the value the dialog would send; the dialog
        // is then dismissed unsent.
        Field sent = DeviceMapFragment.class.getDeclaredField("selectedTime");
        sent.setAccessible(true);
        assertEquals(10, sent.getInt(map));
        ShadowDialog.getLatestDialog().dismiss();

        DeviceDataActivity line = openLine();
        AppFlow.until("loads", () -> find(line.getWindow().getDecorView(), "12.3A") != null);
        card(line).findViewById(R.id.tv_haul_device).performClick();
        // On the card's dialog, the cancel button is the one that sets 停运.
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_cancel).performClick();
        AppFlow.until("停运", () -> "线路设置停运态成功".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.until("grey", () -> markers().size() == 3 && icon(DEV1) == R.drawable.icon_gray);
        card(line).findViewById(R.id.tv_haul_device).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前设备处于停运状态，是否对当前设备恢复运行？", ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.textView_confirm).performClick();
        AppFlow.until("cancel", () -> "取消挂牌操作成功".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.until("green", () -> markers().size() == 3 && icon(DEV1) == R.drawable.icon_green);
    }

    /** J24: 位置导航 with no map app says so; with AMap installed, its dialog opens AMap's navigation. */
    @Test
    public void navigationToDevice() throws Exception {
        popRow("位置导航");
        // No map app is installed at first, so only a toast appears.
        assertEquals("未安装地图应用，无法导航", ShadowToast.getTextOfLatestToast());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        // Installing a package under AMap's package name makes the shadow package manager report
        // it, so the choice dialog lists it.
        shadowOf(main.getPackageManager()).installPackage(amap);
        popRow("位置导航");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("高德地图", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        Intent intent = AppFlow.started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertTrue(intent.getDataString().startsWith("androidamap://navi?"));
        // The navigation URI carries DEV1's coordinates.
        assertTrue(intent.getDataString().contains("lat=34.2711&lon=108.9612"));
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the type, nested ones included, or fails the test.
        for (Fragment f : fragments(main)) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The screen's fragments and theirs. */
    private static List<Fragment> fragments(FullMainActivity screen) {
        List<Fragment> all = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        // The list grows while it is walked, so the size is read on every pass and children of
        // added fragments are visited too; the loop ends when a pass adds nothing.
        for (int i = 0; i < all.size(); i++) {
            all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        return all;
    }

    private List<Marker> markers() {
        // getMapScreenMarkers gives the markers currently placed on the device map.
        return ((MapView) map.getView().findViewById(R.id.device_map)).getMap().getMapScreenMarkers();
    }

    private Marker marker(String code) {
        for (Marker m : markers()) {
            if (code.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + code);
    }

    private int icon(String code) {
        // The drawable id set in the marker's options, which tests compare with the state colours.
        return marker(code).getOptions().getIcon().getResourceId();
    }

    /** Taps DEV1's marker, then (scrolled to if need be) the info window's row with that text. */
    private void popRow(String row) throws Exception {
        // The marker click is called on the fragment directly rather than through a touch on the
        // map.
        map.onMarkerClick(marker(DEV1));
        AppFlow.until("info window", () -> map.getView().findViewById(R.id.pop_recyclerView) != null);
        RecyclerView rows = map.getView().findViewById(R.id.pop_recyclerView);
        AppFlow.until("rows", () -> rows.getChildCount() > 0);
        // Rows beyond the visible part, such as those near the end of the list, are reached by
        // scrolling to the last item and waiting for the text.
        if (find(rows, row) == null) {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            AppFlow.until(row, () -> find(rows, row) != null);
        }
        find(map.getView(), row).performClick();
    }

    /** The screen that was started is ROWS[i]'s, for DEV1. */
    private static void assertOpened(int i) {
        Intent intent = AppFlow.started();
        assertEquals(SCREENS[i].getName(), intent.getComponent().getClassName());
        // Every screen gets DEV1's bean; only the load details screen, i == 0, also gets the code
        // as a plain string.
        DeviceBean.SubLinesBean.SubDevicesBean bean = intent.getParcelableExtra("enter_activity_device_bean");
        assertEquals(DEV1, bean.getDeviceCode());
        assertEquals(FROM[i], intent.getIntExtra("enter_activity_from", -1));
        if (i == 0) {
            assertEquals(DEV1, intent.getStringExtra("DeviceCode"));
        }
    }

    /** The list page: the first station opened, its first line tapped. */
    private DeviceDataActivity openLine() throws Exception {
        ((TabLayout) main.findViewById(R.id.tabLayout_full_safe)).getTabAt(1).select();
        ExpandableListView list = fragment(DeviceDisplayFragment.class).getView().findViewById(R.id.expend_listView);
        // Tab 1 shows DeviceDisplayFragment; seeing 10kV东二线 shows the station has expanded before
        // 10kV东一线 is tapped.
        AppFlow.until("stations", () -> find(list, "城东变电站") != null);
        click(list, find(list, "城东变电站"));
        AppFlow.until("lines", () -> find(list, "10kV东二线") != null);
        click(list, find(list, "10kV东一线"));
        return AppFlow.next(DeviceDataActivity.class);
    }

    private static void click(ExpandableListView list, View text) {
        View row = text;
        // Climbs from the text view to the list's direct child, because getPositionForView expects
        // a row of the list itself.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** DEV1's card. */
    private static View card(DeviceDataActivity line) {
        // The first child is DEV1's card only while the cards are scrolled to the top, so tests
        // use it before scrolling.
        return ((RecyclerView) line.findViewById(R.id.device_data_recyclerView)).getChildAt(0);
    }

    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // One move of dy pixels from (10,10), with the down at t, the move at t+50 and the up at
        // t+100 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    private static View find(View v, String text) {
        // Depth-first search that matches exact text and only views shown with all their ancestors
        // visible, so hidden copies are skipped; returns the first match or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
