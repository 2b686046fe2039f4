/*
 * Robolectric tests that log in, then walk the line, fault and personal pages of FullMainActivity
 * and check what each screen shows against the server's replies. Asynchronous replies are awaited
 * with AppFlow.until polling a condition. Screens are read through texts, which joins every
 * visible TextView's text into one pipe-separated string. The line screens and fault queries take
 * the line data that lines() reads from the main list's adapter, so lines() must resolve first.
 * PublicData.BaseAddressHttp is static and shared by every request, so tests change it only inside
 * try/finally, and later steps and tests reach the server again.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalvenix.xhdl.dnlowpressuree.AppFlow;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.View.XListView;
import com.dalvenix.xhdl.dnlowpressuree.assistant.activity.MainConnectActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceLineCurrentActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceLinePilotCurrentMapActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.DeviceLineShortCurrentActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FaultQueryActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.activity.FullMainActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.adapter.ParentAdapter;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.AboutusActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.MyselfContactActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.myself.UserFeedbackActivity;
import com.dalvenix.xhdl.dnlowpressuree.network.PublicData;
import com.dalvenix.xhdl.dnlowpressuree.network.TCPSocketConnect;
import com.dalvenix.xhdl.dnlowpressuree.standin.CloudServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuseLineFaultJobsTest {

    private FullMainActivity main;

    /**
     * Runs before every test, so each test drives a newly logged-in FullMainActivity held in main.
     */
    @Before
    public void setUp() throws Exception {
        AppFlow.fresh();
        main = AppFlow.login("user11", "123456", FullMainActivity.class);
    }

    /** The list page's station/line adapter once the drops reply has reached it. */
    private ParentAdapter lines() throws Exception {
        ExpandableListView list = main.findViewById(R.id.expend_listView);
        AppFlow.until("the line list", () -> list.getExpandableListAdapter() != null);
        return (ParentAdapter) list.getExpandableListAdapter();
    }

    /** Starts a line screen as DeviceDisplayFragment.onItemClick does, for 10kV东一线 (5号杆, 8号杆). */
    private <T extends Activity> ActivityController<T> lineScreen(Class<T> type) throws Exception {
        // Group 0, child 0 is the first line of the first station; its sub-devices are copied into
        // an ArrayList because putParcelableArrayListExtra requires one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putParcelableArrayListExtra(
                "enter_activity_device_line_bean", new ArrayList<>(lines().getChild(0, 0).getSubDevices()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Leaving the screen closes its device connection; on a line without devices the query button comes back. */
    private static void leaveThenNoDevices(ActivityController<? extends Activity> screen) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the screen class must
        // declare tcpSocketConnect directly; an inherited field would throw NoSuchFieldException
        // here.
        Field socket = screen.get().getClass().getDeclaredField("tcpSocketConnect");
        socket.setAccessible(true);
        // The connection is read before destroy because the check afterwards needs the very object
        // the activity held.
        TCPSocketConnect connection = (TCPSocketConnect) socket.get(screen.get());
        screen.destroy();
        assertFalse(connection.isConnected());

        // screen.get() still returns the destroyed instance; it is used only for its class, to
        // build a second screen of that type with an empty device list.
        Class<? extends Activity> type = screen.get().getClass();
        Activity empty = Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putParcelableArrayListExtra("enter_activity_device_line_bean", new ArrayList<Parcelable>())).setup().get();
        empty.findViewById(R.id.btn_call_value).performClick();
        assertEquals("此线路下无设备", ShadowToast.getTextOfLatestToast());
        // Idling first lets any work the click posted run before the button state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.findViewById(R.id.btn_call_value).isEnabled());
    }

    /** The texts shown in a view tree, after a layout pass. */
    private static String texts(View view) {
        // Idling the main looper for 100 ms runs pending and delayed callbacks, so rows an adapter
        // update added are laid out before their text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shown(view);
    }

    private static String shown(View view) {
        // A hidden view contributes nothing for its whole subtree, so gone rows or closed panels
        // never appear in expected strings.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and EditTexts are TextViews too, so their labels appear; a row with a pole name
        // and three currents yields "5号杆|35.2mA|34.8mA|35.5mA|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof test in the loop condition makes a view that is neither TextView nor
        // ViewGroup return an empty string; children are read in index order, which fixes the
        // order of the expected strings.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void pilotCurrentsOfALineAgainstTheBalanceThreshold() throws Exception {
        ActivityController<DeviceLineCurrentActivity> controller = lineScreen(DeviceLineCurrentActivity.class);
        DeviceLineCurrentActivity screen = controller.get();
        // The threshold 8 is confirmed before the call, so the balance column is computed against
        // it.
        screen.findViewById(R.id.iv_right_icon).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edt_pilot_balance_value)).setText("8");
        dialog.findViewById(R.id.textView_confirm).performClick();

        screen.findViewById(R.id.btn_call_value).performClick();
        View rows = screen.findViewById(R.id.recyclerView);
        // Waiting for the last pole's row covers replies that fill the rows in separate updates.
        AppFlow.until("both poles", () -> texts(rows).contains("8号杆"));
        // 35.2/34.8/35.5 mA differ by at most 0.7 mA; 0/28.6/29.1 mA do not balance
        assertEquals("5号杆|35.2mA|34.8mA|35.5mA|是|8号杆|0.0mA|28.6mA|29.1mA|否|", texts(rows));
        leaveThenNoDevices(controller);
    }

    @Test
    public void shortCircuitCurrentsOfALine() throws Exception {
        ActivityController<DeviceLineShortCurrentActivity> controller = lineScreen(DeviceLineShortCurrentActivity.class);
        DeviceLineShortCurrentActivity screen = controller.get();
        screen.findViewById(R.id.btn_call_value).performClick();
        View rows = screen.findViewById(R.id.recyclerView);
        AppFlow.until("both poles", () -> texts(rows).contains("8号杆"));
        assertEquals("5号杆|856.0A|842.5A|861.3A|8号杆|0.0A|912.4A|905.7A|", texts(rows));
        leaveThenNoDevices(controller);
    }

    @Test
    public void lineMoreButtonMapsThePilotCurrentsOfItsPoles() throws Exception {
        ExpandableListView list = main.findViewById(R.id.expend_listView);
        // A null convertView makes the adapter build a new row for the same line lineScreen uses;
        // its ivMore opens the map screen.
        View child = lines().getChildView(0, 0, false, null, list);
        child.findViewById(R.id.ivMore).performClick();
        DeviceLinePilotCurrentMapActivity map = AppFlow.next(DeviceLinePilotCurrentMapActivity.class);
        MapView mapView = map.findViewById(R.id.pilot_map);
        map.findViewById(R.id.btn_call_value).performClick();
        assertEquals(2, mapView.getMap().getMapScreenMarkers().size());
        // Index 1 relies on the markers being in pole order, pole 5 then pole 8.
        Marker pole8 = mapView.getMap().getMapScreenMarkers().get(1);
        // The marker click is repeated inside the poll because the currents arrive asynchronously;
        // each retry opens the info window again until its C-phase line appears.
        AppFlow.until("the currents", () -> {
            map.onMarkerClick(pole8);
            return texts(mapView).contains("C相");
        });
        assertEquals("8号杆|位置导航|A相：0.0mA|B相：28.6mA|C相：29.1mA|是否平衡：否|", texts(mapView));
        // No navigation app is installed under Robolectric, so this button can only produce the
        // toast asserted next.
        find(mapView, "位置导航").performClick();
        assertEquals("未安装地图应用，无法导航", ShadowToast.getTextOfLatestToast());
    }

    /** The fault tab's list once it shows count rows. */
    private XListView faults(int count) throws Exception {
        XListView list = main.findViewById(R.id.xListView);
        // The adapter count includes XListView's header and footer views, so both are subtracted;
        // with one header and one footer, an adapter count of 22 means 20 faults.
        AppFlow.until(count + " faults", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        return list;
    }

    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void faultTabPagesAndRefreshes() throws Exception {
        main.findViewById(R.id.tv_menu_fault_msg).performClick();
        XListView list = faults(20);
        // Position 0 is the header, so position 1 is the first fault row.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).startsWith("1、10kV东一线  跌落|8号杆A相跌落保险跌落|"));
        // The last adapter position is the footer holding the load-more button; the same footer
        // view is clicked three times below.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // a load-more that fails (nothing listens at that address) leaves its page to be asked again
        String base = PublicData.BaseAddressHttp;
        PublicData.BaseAddressHttp = "http://127.0.0.1:1/";
        try {
            find(more, "查看更多").performClick();
            AppFlow.until("the failure", () -> "请求超时".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            PublicData.BaseAddressHttp = base;
        }
        // After the restore the failed page is asked for again and arrives: 20 rows plus 2 make
        // 22, and the third load-more finds nothing more.
        find(more, "查看更多").performClick();
        faults(22);
        find(more, "查看更多").performClick();
        AppFlow.until("the end", () -> "没有更多数据可供查看".equals(ShadowToast.getTextOfLatestToast()));
        // drag down: the list scrolls to its top, then the header opens past its refresh height
        touch(list, MotionEvent.ACTION_DOWN, 0);
        // Sixteen move events, y 50 to 800 in steps of 50, follow the down event; the list then
        // reloads its first page of 20.
        for (int y = 50; y <= 800; y += 50) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 800);
        faults(20);
        // the swipe refresh tells the list its rows are gone before the page comes
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list.getParent())).onRefresh();
        // A ListView whose cached count differs from its adapter's throws on its next layout, so
        // equal counts show the list was told of the change before the reload.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        faults(20);
    }

    @Test
    public void faultQueryOpensBeforeTheDeviceListCame() throws Exception {
        // The first main screen loads fully before a second is built from its login intent.
        lines();
        String base = PublicData.BaseAddressHttp;
        PublicData.BaseAddressHttp = "http://127.0.0.1:1/";
        FullMainActivity offline;
        try {
            // With the server unreachable, only this second screen's device-list request fails;
            // the address is restored before the fault tab is used.
            offline = Robolectric.buildActivity(FullMainActivity.class, main.getIntent()).setup().get();
            AppFlow.until("no device list", () -> ShadowToast.showedToast("获取设备信息超时"));
        } finally {
            PublicData.BaseAddressHttp = base;
        }
        offline.findViewById(R.id.tv_menu_fault_msg).performClick();
        offline.findViewById(R.id.fault_queryButton).performClick();
        Intent query = shadowOf(offline).getNextStartedActivityForResult().intent;
        // An empty JSON array, since no device list reached this screen.
        assertEquals("[]", query.getStringExtra("gates"));
    }

    @Test
    public void faultQueryFiltersByLineAndDates() throws Exception {
        lines();
        main.findViewById(R.id.tv_menu_fault_msg).performClick();
        faults(20);
        main.findViewById(R.id.fault_queryButton).performClick();
        // peek leaves the started intent in place; the same request builds both query screens and
        // is used to deliver the result.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        FaultQueryActivity query = Robolectric.buildActivity(FaultQueryActivity.class, request).setup().get();
        // Station item 0 and line item 1 pick the second line of the first station, which the
        // expected rows show as 10kV东二线.
        pick(query.findViewById(R.id.edt_stationid), 0);
        pick(query.findViewById(R.id.edt_lineid), 1);
        // The day goes from tomorrow, rejected, to yesterday as start, then to two days ago as
        // end, which is earlier than the start and also rejected.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        date(query, R.id.edt_starttime, day);
        assertEquals("查询时间不能晚于今天，请重新选择日期", ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DAY_OF_MONTH, -2);
        date(query, R.id.edt_starttime, day);
        day.add(Calendar.DAY_OF_MONTH, -1);
        date(query, R.id.edt_endtime, day);
        assertEquals("查询时间不能早于起始时间，请重新选择日期", ShadowToast.getTextOfLatestToast());
        query.findViewById(R.id.btn_yes).performClick();

        assertTrue(query.isFinishing());
        // Robolectric does not route a finished activity's result back by itself, so the code and
        // intent are handed to main explicitly.
        shadowOf(main).receiveResult(request, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
        XListView list = faults(2);
        // 10kV东二线 since yesterday: not its fault of 4000 minutes ago
        assertTrue(texts(list).contains("1、10kV东二线  跌落|3号杆B相跌落保险跌落|"));
        assertTrue(texts(list).contains("2、10kV东二线  短路|3号杆A相短路|"));

        // after 取消 the query returns the dates it shows again
        FaultQueryActivity again = Robolectric.buildActivity(FaultQueryActivity.class, request).setup().get();
        date(again, R.id.edt_starttime, day);
        again.findViewById(R.id.btn_cancel).performClick();
        again.findViewById(R.id.btn_yes).performClick();
        assertEquals(((TextView) again.findViewById(R.id.edt_starttime)).getText().toString(), new SimpleDateFormat("yyyy-MM-dd")
                .format(shadowOf(again).getResultIntent().getLongExtra("startTime", 0)));
    }

    /** Taps the field, then the item of its drop-down. */
    private static void pick(View field, int item) {
        field.performClick();
        // The shadow application records the drop-down as its latest ListPopupWindow; the item
        // view comes from the adapter and the position doubles as id.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    private static void date(Activity activity, int field, Calendar day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and DatePicker both count months from 0, so the month passes through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work the date listener posted, such as a rejection toast, run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faultAssessmentLeadsBackToTheLineList() throws Exception {
        lines();
        main.findViewById(R.id.tv_menu_fault_msg).performClick();
        XListView list = faults(20);
        // While the fault tab shows, the line list is hidden until the assessment flow switches
        // back.
        assertFalse(main.findViewById(R.id.expend_listView).isShown());
        list.getAdapter().getView(1, null, list).findViewById(R.id.faultAssessment).performClick();
        MainConnectActivity assistant = AppFlow.next(MainConnectActivity.class);
        assistant.findViewById(R.id.btn_xinhao_judge).performClick();
        assertTrue(assistant.isFinishing());
        // After the idle, main must show the line list on page 1 with a dialog carrying the hint
        // text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.expend_listView).isShown());
        ViewPager pages = main.findViewById(R.id.viewPager_full_safe);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请点击线路右边按钮"));
    }

    @Test
    public void myPageAboutHelpAndLogout() throws Exception {
        main.findViewById(R.id.tv_menu_setting).performClick();
        assertEquals("李工", ((TextView) main.findViewById(R.id.myselfUserName)).getText().toString());
        assertEquals("个人账号:13800000011", ((TextView) main.findViewById(R.id.myselfUserPhone)).getText().toString());
        main.findViewById(R.id.my_aboutus).performClick();
        assertEquals("关于我们", ((TextView) AppFlow.next(AboutusActivity.class).findViewById(R.id.Titletext)).getText());
        main.findViewById(R.id.my_contact).performClick();
        AppFlow.next(MyselfContactActivity.class);
        main.findViewById(R.id.my_dropout).performClick();
        assertTrue(main.isFinishing());
        AppFlow.next(LoginActivityOld.class);
    }

    @Test
    public void feedbackNeedsAnAnswerThenReachesTheServer() throws Exception {
        main.findViewById(R.id.tv_menu_setting).performClick();
        main.findViewById(R.id.my_feedback).performClick();
        UserFeedbackActivity feedback = AppFlow.next(UserFeedbackActivity.class);
        // Submitting with nothing chosen must only show a prompt and keep the screen open.
        feedback.findViewById(R.id.UserfeedbackSubmitbutton).performClick();
        assertEquals("请选择填入您的体验", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ListView subjects = feedback.findViewById(R.id.lv_userfeedback_subject);
        for (int row : new int[]{0, 4}) {
            subjects.performItemClick(subjects.getAdapter().getView(row, null, subjects), row, row);
        }
        ((EditText) feedback.findViewById(R.id.UserfeedbackEditText)).setText("好用");
        // received is the server's own list, so growth after submitting is visible directly;
        // before is taken first so the wait ignores earlier entries.
        List<String> received = serverFeedback();
        int before = received.size();
        feedback.findViewById(R.id.UserfeedbackSubmitbutton).performClick();
        assertTrue(feedback.isFinishing());
        AppFlow.until("the feedback", () -> received.size() > before);
        assertEquals("李工 13800000011: 实用性:非常满意;顺畅性:一般般;不满意:;个人意见:好用.", received.get(received.size() - 1));
    }

    @SuppressWarnings("unchecked")
    private static List<String> serverFeedback() throws Exception {
        Field server = CloudServer.class.getDeclaredField("server");
        Field feedback = CloudServer.class.getDeclaredField("feedback");
        server.setAccessible(true);
        feedback.setAccessible(true);
        // server is read with get(null), so it is static; feedback is then read from the object it
        // holds.
        return (List<String>) feedback.get(server.get(null));
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view's text contains the label, failing the
        // test at that step.
        return found.get(0);
    }
}
