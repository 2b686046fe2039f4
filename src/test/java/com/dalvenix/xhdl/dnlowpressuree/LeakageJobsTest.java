/*
 * Robolectric tests that log in as user18, open the leakage-protection device tree and drive it.
 * They expand and collapse rows, open a protector's readings, refresh them and switch the
 * protector open and closed. Each test starts from AppFlow.fresh, reaches its screen through tree
 * or protector, and waits with AppFlow.until, because replies come through background threads and
 * the main looper. Rows are found by their Node text or Monitor value rather than by a fixed
 * position, so the tests follow the data that CloudServer serves.
 */
package com.dalvenix.xhdl.dnlowpressuree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.model.Monitor;
import com.dalvenix.xhdl.dnlowpressuree.model.Node;
import com.dalvenix.xhdl.dnlowpressuree.network.NetWorkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J12-J14 of the leakage-protection system (type 18), from the login of user18. */
@RunWith(RobolectricTestRunner.class)
public class LeakageJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so no state carries over from an earlier one.
        AppFlow.fresh();
    }

    /** J12: station -> line -> transformer -> protector tree; rows open and close; a protector opens its readings. */
    @Test
    public void treeOpensAndClosesAndAProtectorOpensItsReadings() throws Exception {
        ListView list = tree();
        // The initial rows are the root, two stations and their lines; no line is expanded yet.
        assertEquals(Arrays.asList("所有设备", "城东变电站", "10kV东二线", "城西变电站", "10kV西一线"), texts(list));
        click(list, "10kV东二线");
        // Clicking the line shows its transformer, and clicking the transformer shows its
        // protector, each inserted directly below its parent.
        click(list, "东二线1号台区");
        assertEquals(Arrays.asList("所有设备", "城东变电站", "10kV东二线", "东二线1号台区", "用户侧漏保2号杆",
                "城西变电站", "10kV西一线"), texts(list));

        // Clicking the protector row starts the readings screen, passing its device code as
        // DEVICEID and its name as POLEMSG.
        click(list, "用户侧漏保2号杆");
        Intent intent = AppFlow.started();
        assertEquals(MonitorDeviceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("180000000001", intent.getStringExtra("DEVICEID"));
        assertEquals("用户侧漏保2号杆", intent.getStringExtra("POLEMSG"));

        // Collapsing the line hides its whole subtree, transformer and protector both, leaving the
        // original five rows.
        click(list, "10kV东二线");
        assertEquals(5, list.getCount());
    }

    /** J13: the five reading rows, the button of the other state only, pull to refresh asks again. */
    @Test
    public void readingsShowAndPullToRefreshReloads() throws Exception {
        MonitorDeviceActivity monitor = protector();
        assertEquals("用户侧漏保2号杆", ((TextView) monitor.findViewById(R.id.Titletext)).getText().toString());
        // Row 0 is a timestamp, rows 1 to 3 the voltages, the currents and the leak current, and
        // row 4 the switch state.
        assertTrue(value(monitor, 0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Ua 220.1V  Ub 219.8V  Uc 221V", value(monitor, 1));
        assertEquals("Ia 12.5A  Ib 10.2A  Ic 11.7A", value(monitor, 2));
        assertEquals("0.03A", value(monitor, 3));
        assertButtons(monitor);

        SwipeRefreshLayout swipe = monitor.findViewById(R.id.swipe_container);
        // The spinner is turned on by hand because onRefresh is called directly; the wait ends
        // when the reload turns it off.
        swipe.setRefreshing(true);
        monitor.onRefresh();
        AppFlow.until("the reload", () -> !swipe.isRefreshing());
        assertEquals(5, ((ListView) monitor.findViewById(R.id.list)).getCount());
        assertButtons(monitor);
    }

    /**
     * J14: 分闸 (from 合) reports 分闸操作成功 and the refreshed state; 合闸 (from 分) starts the 60 s re-check,
     * whose reply (1811, driven here) reports 控合操作成功. Both run once, so the switch ends as it began.
     */
    @Test
    public void switchOpensAndClosesAfterConfirm() throws Exception {
        MonitorDeviceActivity monitor = protector();
        Field mHandler = MonitorDeviceActivity.class.getDeclaredField("mHandler");
        mHandler.setAccessible(true);
        try {
            // Two rounds: whichever state the switch starts in, one round opens it and the other
            // closes it, so it ends as it began.
            for (int i = 0; i < 2; i++) {
                if (value(monitor, 4).equals("合")) {
                    confirm(monitor, R.id.buttonOFF, "分闸操作确认");
                    // Waits for both the toast and the refreshed row, since either can arrive
                    // first.
                    AppFlow.until("分闸操作成功", () -> "分闸操作成功".equals(ShadowToast.getTextOfLatestToast())
                            && value(monitor, 4).equals("分"));
                } else {
                    confirm(monitor, R.id.buttonON, "合闸操作确认");
                    // Closing does not report its result at once; it first shows the re-check
                    // dialog, and the test waits for that dialog before sending the reply.
                    AppFlow.until("the re-check", () -> monitor.m_pDialog != null && monitor.m_pDialog.isShowing()
                            && "正在核实控合操作结果 请等待...".equals(shadowOf(monitor.m_pDialog).getMessage().toString()));
                    // Sends the reply request by hand through the screen's own handler, read by
                    // reflection, with 1811, so the close result arrives without waiting out the
                    // re-check.
                    NetWorkUtils.getLPMDeviceMsgRequest(monitor, (Handler) mHandler.get(monitor), monitor.deviceCode, 1811);
                    AppFlow.until("控合操作成功", () -> "控合操作成功".equals(ShadowToast.getTextOfLatestToast())
                            && value(monitor, 4).equals("合"));
                    // The close result also dismisses the re-check dialog.
                    assertFalse(monitor.m_pDialog.isShowing());
                }
                assertButtons(monitor);
            }
        } finally {
            // stop the 60 s re-check; its catch toasts off the main thread, which throws there (notes G16)
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof MonitorDeviceActivity.MonitorDeviceOnOffThread) {
                    t.setUncaughtExceptionHandler((thread, e) -> { });
                    t.interrupt();
                    // join waits until each interrupted thread has ended, so none outlives the
                    // test.
                    t.join();
                }
            }
        }
    }

    /**
     * Logs in as user18, which routes to the leakage screen, then waits until the tree's adapter
     * has been set.
     */
    private static ListView tree() throws Exception {
        LeakageProtectionMonitorActivity lpm = AppFlow.login("user18", "123456", LeakageProtectionMonitorActivity.class);
        ListView list = lpm.findViewById(R.id.code_list1);
        AppFlow.until("the device tree", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * Opens line, transformer and protector in turn, then waits until the readings screen has
     * filled row 0.
     */
    private static MonitorDeviceActivity protector() throws Exception {
        ListView list = tree();
        click(list, "10kV东二线");
        click(list, "东二线1号台区");
        click(list, "用户侧漏保2号杆");
        MonitorDeviceActivity monitor = AppFlow.next(MonitorDeviceActivity.class);
        AppFlow.until("the readings", () -> !value(monitor, 0).isEmpty());
        return monitor;
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((Node) list.getItemAtPosition(i)).getText());
        }
        return texts;
    }

    private static void click(ListView list, String text) {
        // Takes the first row with that text; the assertion message names the text when it is
        // missing.
        int position = texts(list).indexOf(text);
        assertTrue(text, position >= 0);
        // The position doubles as the row ID, and no row view is passed.
        list.performItemClick(null, position, position);
    }

    private static String value(MonitorDeviceActivity monitor, int row) {
        return ((Monitor) ((ListView) monitor.findViewById(R.id.list)).getItemAtPosition(row)).getValue();
    }

    /** Only the button for the other state is enabled. */
    private static void assertButtons(MonitorDeviceActivity monitor) {
        String state = value(monitor, 4);
        assertTrue(state, state.equals("合") || state.equals("分"));
        // With state 合 only buttonOFF is enabled; with 分 only buttonON is.
        assertEquals(state.equals("分"), monitor.findViewById(R.id.buttonON).isEnabled());
        assertEquals(state.equals("合"), monitor.findViewById(R.id.buttonOFF).isEnabled());
    }

    private static void confirm(MonitorDeviceActivity monitor, int button, String title) {
        ((Button) monitor.findViewById(button)).performClick();
        // The click shows a confirmation dialog with a custom title; its txtPatient text must
        // match before the positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView titleView = (TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.txtPatient);
        assertEquals(title, titleView.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
