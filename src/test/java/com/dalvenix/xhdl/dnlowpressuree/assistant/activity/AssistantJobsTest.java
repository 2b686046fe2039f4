/*
 * Exercises the assistant's Bluetooth connection screen, MainConnectActivity, against devices
 * registered through BleDevices: scanning with its radar dialog, connecting and disconnecting
 * signal sources and clamp meters, output control and clamp readings. Time moves only as the tests
 * idle the main looper for whole seconds, so scans, timeouts and polling happen only when a test
 * calls idle. Most tests call BleDevices.start() to put the signal source XH_XHY_01 and the clamp
 * xinghui_01 in range. They then call scanned() to finish the first two-second scan, and connect()
 * to pick a device in the list dialog and wait until the button shows its name.
 */
package com.dalvenix.xhdl.dnlowpressuree.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenix.xhdl.dnlowpressuree.AppFlow;
import com.dalvenix.xhdl.dnlowpressuree.LoginActivityOld;
import com.dalvenix.xhdl.dnlowpressuree.R;
import com.dalvenix.xhdl.dnlowpressuree.activity.SplashActivity;
import com.dalvenix.xhdl.dnlowpressuree.db.ClampDataDao;
import com.dalvenix.xhdl.dnlowpressuree.standin.BleDevices;
import com.dalvenix.xhdl.dnlowpressuree.util.Constant;
import com.dalvenix.xhdl.dnlowpressuree.util.MsgUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * No fields are shared between tests; each builds its own screen after setUp resets state with
 * AppFlow.fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {

    @Before
    public void setUp() throws Exception {
        AppFlow.fresh();
    }

    @Test
    public void radarScansAndPullToRefreshScansAgain() throws Exception {
        // The first-start flag is not cleared here, so login shows its account dialog, and
        // confirming it opens the assistant.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1);
        AppFlow.next(LoginActivityOld.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        MainConnectActivity screen = AppFlow.next(MainConnectActivity.class);
        // Before BleDevices.start() nothing is in range: the radar dialog shows during the scan
        // and is closed, with the no-device toast, within ten seconds.
        Dialog radar = ShadowDialog.getLatestDialog();
        assertTrue(radar.isShowing());
        idle(10);
        assertTrue(ShadowToast.showedToast("未搜索到设备"));
        assertFalse(radar.isShowing());
        // With nothing found, both the clamp button and the output start refuse with a toast.
        screen.findViewById(R.id.btn_connect_qianbiao).performClick();
        assertEquals("未搜索到可连接的钳表", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btn_xinhao_start).performClick();
        assertEquals("请确认是否连接信号源？", ShadowToast.getTextOfLatestToast());

        BleDevices.start();
        // Calls onRefresh directly, the same call a pull-to-refresh makes.
        screen.onRefresh();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After two seconds each found device has its own toast, and a summary toast is the
        // latest.
        idle(2);
        assertTrue(ShadowToast.showedToast("已搜索到信号源：XH_XHY_01"));
        assertTrue(ShadowToast.showedToast("已搜索到钳表：xinghui_01"));
        assertEquals("已搜索到设备，请连接使用", ShadowToast.getTextOfLatestToast());
        assertEquals("XH_XHY_01", first(screen, R.id.btn_connect_xinhao));
        assertEquals("xinghui_01", first(screen, R.id.btn_connect_qianbiao));
        // Ten more seconds leave the summary as the latest toast, so the finished scan adds no
        // later message.
        idle(10);
        assertEquals("已搜索到设备，请连接使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectsRefusesASecondOfAKindAndDisconnects() throws Exception {
        BleDevices.start();
        // A second signal source with its own address, so two of that kind are listed.
        new BleDevices("00:15:83:00:00:03", "XH_XHY_02");
        MainConnectActivity screen = scanned();
        Button signal = screen.findViewById(R.id.btn_connect_xinhao);
        Button clamp = screen.findViewById(R.id.btn_connect_qianbiao);
        connect(screen, R.id.btn_connect_xinhao, "XH_XHY_01");
        assertTrue(ShadowToast.showedToast("XH_XHY_01 连接成功"));
        connect(screen, R.id.btn_connect_qianbiao, "xinghui_01");
        assertTrue(ShadowToast.showedToast("xinghui_01 连接成功"));

        // Only one signal source may be connected at a time; the second is refused.
        row(screen, R.id.btn_connect_xinhao, "XH_XHY_02").performClick();
        assertEquals("请先断开其他连接状态的信号源", ShadowToast.getTextOfLatestToast());

        // The connected row's button reads 断开; pressing it resets only the signal button's label
        // and leaves the clamp connected.
        Button disconnect = row(screen, R.id.btn_connect_xinhao, "XH_XHY_01");
        assertEquals("断开", disconnect.getText().toString());
        disconnect.performClick();
        AppFlow.until("the reset button", () -> "连接信号源".equals(signal.getText().toString()));
        assertTrue(ShadowToast.showedToast("XH_XHY_01 断开连接"));
        assertEquals("xinghui_01", clamp.getText().toString());
    }

    @Test
    public void aStartWhileTheSourceAddsServicesIsRefusedAndARetryReleasesTheFailedConnection() throws Exception {
        BleDevices.start();
        MainConnectActivity screen = scanned();
        BluetoothDevice source = BleDevices.signal().getDevice();
        // An interceptor that does nothing keeps the connection from ever completing, so the
        // attempt fails within the six idled seconds.
        shadowOf(source).setGattConnectionInterceptor(gatt -> { });
        row(screen, R.id.btn_connect_xinhao, "XH_XHY_01").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idle(6);
        assertEquals("信号源XH_XHY_01连接失败，请刷新重试", ShadowToast.getTextOfLatestToast());
        // The GATT from the failed attempt, kept to check that the retry closes it.
        BluetoothGatt failed = shadowOf(source).getBluetoothGatts().get(0);

        new BleDevices(source.getAddress(), "XH_XHY_01");
        row(screen, R.id.btn_connect_xinhao, "XH_XHY_01").performClick();
        // steps the looper to the moment the source is connected but still adding services
        while (shadowOf(source).getBluetoothGatts().stream().noneMatch(g -> shadowOf(g).isConnected())) {
            // Runs one task at a time so the test stops while services are still being added; a
            // full idle would run past that moment.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // By the time the retry's GATT is connected, the failed one has been closed.
        assertTrue(shadowOf(failed).isClosed());
        screen.findViewById(R.id.btn_xinhao_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        assertEquals("正在添加服务，请稍候后重试", ShadowToast.getTextOfLatestToast());
        // A second later the output flag is still 0, so the refused start changed nothing.
        idle(1);
        assertEquals(0, MainConnectActivity.getIsOutput());
    }

    @Test
    public void aRowScrolledIntoTheDeviceListShowsItsOwnState() throws Exception {
        BleDevices.start();
        for (int i = 3; i < 12; i++) {
            // Adds nine sources; i = 3 gives "00:15:83:00:00:03" named "XH_XHY_3", up to
            // "XH_XHY_11", so the list needs scrolling and rows get reused.
            new BleDevices(String.format("00:15:83:00:00:%02d", i), "XH_XHY_" + i);
        }
        MainConnectActivity screen = scanned();
        connect(screen, R.id.btn_connect_xinhao, "XH_XHY_01");
        ListView list = listed(screen, R.id.btn_connect_xinhao);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolls to the last item, so the rows at the top are reused for devices further down.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // XH_XHY_01 is listed near the top, so its row is now used for one further down
        for (int i = 0; i < list.getChildCount(); i++) {
            // No visible row may keep the 断开 label of the connected XH_XHY_01.
            assertEquals("连接", ((Button) list.getChildAt(i).findViewById(R.id.btn_listview_connect)).getText().toString());
        }
    }

    @Test
    public void closingTheScreenReleasesTheDevices() throws Exception {
        BleDevices.start();
        // The controller is kept so the test can drive the screen through pause, stop and destroy.
        ActivityController<MainConnectActivity> controller = Robolectric.buildActivity(MainConnectActivity.class).setup();
        idle(2);
        connect(controller.get(), R.id.btn_connect_xinhao, "XH_XHY_01");
        connect(controller.get(), R.id.btn_connect_qianbiao, "xinghui_01");
        // Destroying the screen must close every GATT of both devices and clear MsgUtil's data
        // callback.
        controller.pause().stop().destroy();
        idle(1);
        for (BleDevices device : new BleDevices[]{BleDevices.signal(), BleDevices.clamp()}) {
            for (BluetoothGatt gatt : shadowOf(device.getDevice()).getBluetoothGatts()) {
                assertTrue(shadowOf(gatt).isClosed());
            }
        }
        assertNull(MsgUtil.getBlueDataInterface());
    }

    @Test
    public void outputStartsShowsReadingsAndStops() throws Exception {
        BleDevices.start();
        MainConnectActivity screen = scanned();
        connect(screen, R.id.btn_connect_xinhao, "XH_XHY_01");
        // Polls because written() sees only the latest write; waits until that write is the
        // heartbeat frame.
        AppFlow.until("the heartbeat", () -> written(BleDevices.signal(), Constant.SignalHeartbyte));
        AutoCompleteTextView type = screen.findViewById(R.id.tv_xinhao_type);
        // Row 1 of the output type drop-down is 阻抗.
        pick(type, 1);
        assertEquals("阻抗", type.getText().toString());

        // Output of 60 and 2.5 gives the shown impedance 24.0, that is 60 / 2.5.
        BleDevices.signal().setOutput(60, 2.5f);
        screen.findViewById(R.id.btn_xinhao_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        idle(1);
        assertEquals(1, MainConnectActivity.getIsOutput());
        assertEquals("60", text(screen, R.id.tv_xinhao_voltage));
        assertEquals("2.5", text(screen, R.id.tv_xinhao_elec));
        assertEquals("24.0", text(screen, R.id.tv_xinhao_impedance));
        assertEquals("25.2", text(screen, R.id.tv_xinhao_battery_v));
        // While output runs, changing the type is refused.
        type.performClick();
        assertEquals("当前为正在输出模，请终止后切换输出模式", ShadowToast.getTextOfLatestToast());
        // The lower battery value appears within six seconds and drives the low-battery toast.
        BleDevices.signal().setBattery(23.5f);
        idle(6);
        assertEquals("23.5", text(screen, R.id.tv_xinhao_battery_v));
        assertTrue(ShadowToast.showedToast("信号源低电量"));

        screen.findViewById(R.id.btn_xinhao_end).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_confirm).performClick();
        // Confirming stop leaves the flag at 1 until the looper runs the posted step; a second
        // later the voltage field is empty.
        assertEquals(1, MainConnectActivity.getIsOutput());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainConnectActivity.getIsOutput());
        idle(1);
        assertEquals("", text(screen, R.id.tv_xinhao_voltage));
    }

    @Test
    public void clampReadingsShowAndSaveToTheDefaultPoint() throws Exception {
        BleDevices.start();
        MainConnectActivity screen = scanned();
        connect(screen, R.id.btn_connect_qianbiao, "xinghui_01");
        // A reading with false shows as 异频 and "12.34A"; with true it shows as 工频.
        BleDevices.clamp().setClampReading(false, 12.34f);
        idle(1);
        assertEquals("异频", text(screen, R.id.tv_qianbiao_frag));
        assertEquals("12.34A", text(screen, R.id.tv_qianbiao_data));
        AutoCompleteTextView save = screen.findViewById(R.id.tv_qianbiao_save);
        save.performClick();
        // Saving needs a default measuring point, and none exists yet.
        assertEquals("请先添加并设置默认测量点", ShadowToast.getTextOfLatestToast());

        ClampDataDao dao = ClampDataDao.getInstance(screen);
        // Adds a point stamped with the current time; the save below writes to it.
        dao.add(System.currentTimeMillis(), "1号杆");
        // Row 1 of the save drop-down stores the reading as B-phase data, then the field goes back
        // to 保存.
        pick(save, 1);
        assertEquals("12.34A", dao.getAll().get(0).getDataB());
        assertEquals("B相数据已保存至默认测量点", ShadowToast.getTextOfLatestToast());
        assertEquals("保存", save.getText().toString());

        // A power-frequency reading of 700 is over range and shows a toast, and power-frequency
        // data is not saved.
        BleDevices.clamp().setClampReading(true, 700);
        idle(6);
        assertEquals("工频", text(screen, R.id.tv_qianbiao_frag));
        assertTrue(ShadowToast.showedToast("超出量程"));
        save.performClick();
        assertEquals("工频数据暂不保存", ShadowToast.getTextOfLatestToast());
    }

    private static void connect(MainConnectActivity screen, int button, String name) throws Exception {
        row(screen, button, name).performClick();
        TextView shown = screen.findViewById(button);
        // Connected once the button that opened the list shows the device's name.
        AppFlow.until(name + " connected", () -> name.equals(shown.getText().toString()));
    }

    private static boolean written(BleDevices device, byte[] frame) {
        for (BluetoothGatt gatt : shadowOf(device.getDevice()).getBluetoothGatts()) {
            // Compares only each GATT's latest written bytes, so a frame followed by any other
            // write no longer matches.
            if (Arrays.equals(frame, shadowOf(gatt).getLatestWrittenBytes())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the field's drop-down with a tap and picks the row. */
    private static void pick(AutoCompleteTextView field, int row) {
        // The tap opens the drop-down; each idle lets the popup settle before the row is selected
        // and completed.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        field.setListSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        field.performCompletion();
    }

    private static String text(MainConnectActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The assistant screen once its first scan has found the devices in range. */
    private static MainConnectActivity scanned() {
        MainConnectActivity screen = Robolectric.buildActivity(MainConnectActivity.class).setup().get();
        // Two seconds of looper time let the first scan finish and fill the lists.
        idle(2);
        return screen;
    }

    /** The 连接/断开 button of the named device in the list dialog that button opens. */
    private static Button row(MainConnectActivity screen, int button, String name) {
        ListView list = listed(screen, button);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by device name in the adapter and then takes the child at the same index;
            // child views count from the first visible row, so this expects the row to be shown
            // without scrolling.
            if (name.equals(((BluetoothDevice) list.getItemAtPosition(i)).getName())) {
                return list.getChildAt(i).findViewById(R.id.btn_listview_connect);
            }
        }
        // A name missing from the list fails the test here.
        throw new AssertionError(name + " not listed");
    }

    private static String first(MainConnectActivity screen, int button) {
        // Position 0 is the first device of that kind in the list.
        return ((BluetoothDevice) listed(screen, button).getItemAtPosition(0)).getName();
    }

    private static ListView listed(MainConnectActivity screen, int button) {
        screen.findViewById(button).performClick();
        // Each connect button opens a dialog listing devices of its kind; the list is read from
        // the latest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_view_blue);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running every task due within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
