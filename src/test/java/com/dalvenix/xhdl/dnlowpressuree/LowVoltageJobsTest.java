/*
 * Logs in as user05 before each test and exercises the low-voltage monitoring screens: the device
 * map and its marker popup, the device page's map and report tabs, the fault and SOE lists, the
 * query dialog, the settings tab and the exit prompt. setUp waits for the map fragment first,
 * because its answer would otherwise hide a tab chosen earlier. The shown helper is the common
 * wait: it polls the fragment manager until the tagged fragment is visible and laid out, and tests
 * read views only after it returns. A reload is detected when the fragment under a tag is replaced
 * by a new instance.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.MyselfContactActivity;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The low-voltage monitoring jobs (type 05), each from the login of user05. */
@RunWith(RobolectricTestRunner.class)
public class LowVoltageJobsTest {

    /**
     * The MainActivity that login opens for user05; every test clicks its tabs.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppFlow.fresh();
        // Returns the screen the login starts, checked to be a MainActivity.
        main = AppFlow.login("user05", "123456", MainActivity.class);
        // the device map's answer hides every other tab: let it come before a tab is chosen
        shown("MyFragment");
    }

    @Test
    public void deviceMapMarkersPopupOpenTheDevice() throws Exception {
        MapView map = shown("MyFragment").getView().findViewById(R.id.mymap);
        // One icon resource per on-screen marker, in map order; the second marker, byqcf, belongs
        // to the device whose popup is opened below.
        assertEquals(Arrays.asList(R.mipmap.yhct, R.mipmap.byqcf), icons(map));
        // the devices' GPS positions are drawn converted to the map's coordinates
        assertEquals(gcj(34.2725, 108.9641).latitude, map.getMap().getMapScreenMarkers().get(1).getPosition().latitude, 1e-9);
        // The popup title joins station, line, area, pole and point with '|'.
        View popup = popup(map);
        assertEquals("设备安装点位:城东变电站|10kV东一线|东一线1号台区|13号杆|变压器出口", text(popup, R.id.titleDev));
        assertEquals("设备工况:电流异常", text(popup, R.id.workingCondition));
        popup.performClick();
        Intent intent = AppFlow.started();
        assertEquals(DeviceMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("050000000002", intent.getStringExtra("DEVICECODE"));
        // The extras carry the raw GPS coordinates rather than the converted ones, as the exact
        // zero-delta asserts show.
        assertEquals(108.9641, intent.getDoubleExtra("LONGITUDE", 0), 0);
        assertEquals(34.2725, intent.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals("电流异常", intent.getStringExtra("WORKDES"));
        assertEquals(2, intent.getIntExtra("INSTALL", 0));

        // a rotation re-creates the device map fragment, still in its map mode
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        turned.recreate();
        assertTrue(turned.get().getFragmentManager().getFragments().get(0).getView().findViewById(R.id.mymap) != null);
    }

    @Test
    public void deviceMessageShowsItsMarkerAndReportPages() throws Exception {
        popup(shown("MyFragment").getView().findViewById(R.id.mymap)).performClick();
        DeviceMessageActivity page = AppFlow.next(DeviceMessageActivity.class);
        // The device page uses the same MyFragment tag, but with a devicemap view that holds only
        // this device's marker.
        MapView map = page.getFragmentManager().findFragmentByTag("MyFragment").getView().findViewById(R.id.devicemap);
        assertEquals(Arrays.asList(R.mipmap.byqcf), icons(map));
        assertEquals(gcj(34.2725, 108.9641).longitude, map.getMap().getMapScreenMarkers().get(0).getPosition().longitude, 1e-9);

        // Report URLs are built on PublicData.webURLHttp, which is checked to point at the local
        // test server before the pages are compared.
        assertTrue(PublicData.webURLHttp.startsWith("http://127.0.0.1:"));
        String base = PublicData.webURLHttp + "/ReportServer?";
        int[] tabs = {R.id.ly_tab_menu_realtime, R.id.ly_tab_menu_loadlist, R.id.ly_tab_menu_loadCurve};
        // Each tab loads one page into DeviceWebFragment: base + page + "&code=050000000002"; for
        // example, tab 0 gives base +
        // "formlet=DalveNix%2FAPP_DEVICE_ABC.frm&op=h5&code=050000000002".
        String[] pages = {"formlet=DalveNix%2FAPP_DEVICE_ABC.frm&op=h5", "reportlet=DalveNix%2FAPP_DEVICE_TODAY.cpt&op=write&op=h5",
                "formlet=DalveNix%2FAPP_DEVICE_ABC_TODAY.frm&op=h5"};
        WebView[] webs = new WebView[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            page.findViewById(tabs[i]).performClick();
            // Idles so the fragment change the click commits runs before the tag is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // Each WebView is kept so the back-key check below can use the first report's view.
            WebView web = webs[i] = page.getFragmentManager().findFragmentByTag("DeviceWebFragment").getView().findViewById(R.id.webView);
            assertEquals(base + pages[i] + "&code=050000000002", shadowOf(web).getLastLoadedUrl());
        }
        // back in the first report, after a link in it, steps back in that report
        page.findViewById(tabs[0]).performClick();
        // Marks the first report as having history, so its key listener handles back by going back
        // in the page.
        shadowOf(webs[0]).setCanGoBack(true);
        // View offers no getter for its OnKeyListener, so the listener is read from the private
        // mListenerInfo.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webs[0], "mListenerInfo"), "mOnKeyListener");
        keys.onKey(webs[0], KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webs[0]).getGoBackInvocations());

        // a rotation re-creates the map and report tabs
        ActivityController<DeviceMessageActivity> turned = Robolectric.buildActivity(DeviceMessageActivity.class, page.getIntent()).setup();
        // A report tab is chosen before the rotation; afterwards the map tab is selected again.
        turned.get().findViewById(tabs[0]).performClick();
        turned.recreate();
        assertTrue(turned.get().findViewById(R.id.tab_device_gis).isSelected());
    }

    @Test
    public void faultTabListsTheWeekAndRefreshes() throws Exception {
        main.findViewById(R.id.ly_tab_menu_message).performClick();
        Fragment faults = shown("FaultFragment");
        // 12号杆's fault of 8 days ago is left out
        assertEquals("共1条故障记录", text(faults.getView(), R.id.dataSize));
        assertEquals("1、10kV东一线过流", firstRow(faults));

        SwipeRefreshLayout swipe = faults.getView().findViewById(R.id.swipe_container);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener is
        // read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh replaces the tagged fragment, so waiting for a different instance detects that
        // the reload is done.
        AppFlow.until("the refreshed list", () -> main.getFragmentManager().findFragmentByTag("FaultFragment") != faults);
        assertEquals("共1条故障记录", text(shown("FaultFragment").getView(), R.id.dataSize));
    }

    @Test
    public void soeTabListsEvents() throws Exception {
        main.findViewById(R.id.ly_tab_menu_better).performClick();
        Fragment soe = shown("SOEFragment");
        // The SOE tab counts two records; its first row is a switch-on event at 12号杆.
        assertEquals("共2条SOE记录", text(soe.getView(), R.id.dataSize));
        assertEquals("1、12号杆合闸", firstRow(soe));
    }

    @Test
    public void queryDialogNarrowsAndChecksDatesThenQueries() throws Exception {
        main.findViewById(R.id.ly_tab_menu_message).performClick();
        Fragment before = shown("FaultFragment");
        main.findViewById(R.id.mainbutton).performClick();
        AlertDialog query = ShadowAlertDialog.getLatestAlertDialog();
        pick(query, R.id.stationid, 1);
        assertEquals(Arrays.asList("请选择线路", "10kV东一线"), items(query, R.id.lineid));
        pick(query, R.id.lineid, 1);
        assertEquals(Arrays.asList("请选择台区", "东一线1号台区"), items(query, R.id.transid));
        pick(query, R.id.transid, 1);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        // Start is set two days back; an end three days back comes before it and raises the alert,
        // and moving the end one day forward makes it equal to the start, which is accepted.
        pickDate(query.findViewById(R.id.startdate), day);
        day.add(Calendar.DATE, -1);
        pickDate(query.findViewById(R.id.enddate), day);
        assertEquals("终止日期不能小于起始日期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        day.add(Calendar.DATE, 1);
        pickDate(query.findViewById(R.id.enddate), day);

        // Querying replaces the fault fragment; this narrow query finds no faults.
        query.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.until("the queried list", () -> main.getFragmentManager().findFragmentByTag("FaultFragment") != before);
        assertEquals("共0条故障记录", text(shown("FaultFragment").getView(), R.id.dataSize));
        // The chosen station, line and area land in MainActivity's static fields, so they are read
        // there rather than from the dialog.
        assertEquals(Arrays.asList("S01", "L0101", "T010101"),
                Arrays.asList(MainActivity.stationIDArray, MainActivity.lineIDArray, MainActivity.transID));
    }

    @Test
    @Config(shadows = FailingHttpClient.class, instrumentedPackages = "org.apache.http.impl.client")
    public void myselfTabVersionToastAndHelpCenter() throws Exception {
        main.findViewById(R.id.ly_tab_menu_setting).performClick();
        View myself = shown("MySelfFragment").getView();
        myself.findViewById(R.id.my_Version).performClick();
        // the request fails here, so the toast says so instead of claiming the latest version
        AppFlow.until("the version toast", () -> "版本信息获取失败 请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        myself.findViewById(R.id.my_contact).performClick();
        // The contact row starts MyselfContactActivity synchronously, so no wait is needed.
        assertEquals(MyselfContactActivity.class.getName(), AppFlow.started().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back does not leave at once; it shows an exit question first.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("您是否要退出应用?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper before the check, so any work the button posts has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** Keeps the version row's pgyer POST off the network: the client fails at once. */
    @Implements(AbstractHttpClient.class)
    public static class FailingHttpClient {
        @Implementation
        protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
            throw new IOException("no network in tests");
        }
    }

    /** Waits for the fragment last added under tag to be shown. */
    private Fragment shown(String tag) throws Exception {
        AppFlow.until(tag, () -> {
            Fragment f = main.getFragmentManager().findFragmentByTag(tag);
            // A width above zero means layout has run, so the views inside can be measured and
            // tapped.
            return f != null && f.isVisible() && f.getView().getWidth() > 0;
        });
        // Looked up again after the wait, so the instance returned is the one that met the
        // condition.
        return main.getFragmentManager().findFragmentByTag(tag);
    }

    private static LatLng gcj(double latitude, double longitude) {
        // Applies the AMap GPS conversion, the same one the screen uses for device positions, to
        // give the expected marker coordinates.
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS).coord(new LatLng(latitude, longitude)).convert();
    }

    private static List<Integer> icons(MapView map) {
        List<Integer> icons = new ArrayList<>();
        // Collects each marker's icon resource ID in the order getMapScreenMarkers returns them.
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            icons.add(marker.getOptions().getIcon().getResourceId());
        }
        return icons;
    }

    /** Taps the middle of the map, where the camera put the last device (13号杆), and returns the popup. */
    private static View popup(MapView map) {
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        // A DOWN then UP at the map's centre makes a tap; the popup is then the application's
        // latest PopupWindow.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String firstRow(Fragment list) {
        ListView rows = list.getView().findViewById(android.R.id.list);
        // Builds row 0 from the adapter with no convertView, so it works even before the ListView
        // lays out its children.
        return text(rows.getAdapter().getView(0, null, rows), R.id.faultTitle);
    }

    private static void pick(AlertDialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        // The selection listener runs through the looper; idling lets the next spinner refill
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(AlertDialog dialog, int spinner) {
        Adapter adapter = ((Spinner) dialog.findViewById(spinner)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item becomes a string via toString, in adapter order, so prompt rows
            // are included.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static void pickDate(View field, Calendar day) {
        // The click opens a DatePickerDialog; both Calendar and the dialog use zero-based months,
        // so the values pass straight through before OK.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
