/*
 * Tests the NetWorkUtils request helpers against the server that CloudServer.start() brings up
 * before each test, reading every reply through one Replies handler. Each request is given a
 * message code, and the matching json or await call waits for that same code. Helpers chain
 * requests: tree logs in and feeds the login's ID arrays into the device-tree request, and
 * hangStatus and monitor request data again to see state an earlier call changed.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.dalvenix.xhdl.dnlowpressuree.MainActivity;
import com.dalvenix.xhdl.dnlowpressuree.insurance.bean.DeviceBean;
import com.dalvenix.xhdl.dnlowpressuree.standin.CloudServer;
import com.dalvenix.xhdl.dnlowpressuree.util.WorkNetDataThread;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {

    private final Replies replies = new Replies();

    @Before
    public void startServer() throws Exception {
        CloudServer.start();
    }

    @Test
    public void loginAnswersUserInfoOrResultFalse() throws Exception {
        JSONObject ok = login("user0511", "123456");
        assertEquals(0, ok.getInt("resultCode"));
        assertTrue(ok.getJSONObject("data").getBoolean("result"));
        // typeIDArray joins type IDs with '#'; tree passes it unchanged into the device-tree
        // request.
        assertEquals("05#11", ok.getJSONObject("data").getJSONObject("userInfo").getString("typeIDArray"));

        JSONObject wrong = login("user0511", "654321");
        assertEquals(0, wrong.getInt("resultCode"));
        assertFalse(wrong.getJSONObject("data").getBoolean("result"));
    }

    @Test
    public void deviceTreeHoldsTheUsersDevicesOfItsType() throws Exception {
        // Each user gets one tree key for its type, and codes lists the device codes depth first.
        assertEquals(Arrays.asList("050000000001", "050000000002"), codes(tree("user05", "smallT")));
        assertEquals(Arrays.asList("110000000001", "110000000002", "110000000003"), codes(tree("user11", "dropInsurance")));
        assertEquals(Arrays.asList("180000000001", "180000000002"), codes(tree("user18", "LPMonitor")));
    }

    @Test
    public void hangShowsInLaterDropsReplies() throws Exception {
        // The effect is checked through a separate drops request, so the hang must be stored by
        // the server, not just echoed in its reply.
        NetWorkUtils.getOverHaulDevice(replies, "110000000002", 4, 1, 1);
        assertEquals("Success", replies.json(1).getString("resultMsg"));
        assertEquals("1", hangStatus("110000000002"));

        NetWorkUtils.getCancelOverHaulDevice(replies, "110000000002", 3);
        assertEquals("Success", replies.json(3).getString("resultMsg"));
        assertEquals("0", hangStatus("110000000002"));
    }

    @Test
    public void leakageSwitchEchoesTimeStampAndOldState() throws Exception {
        int before = Integer.parseInt(monitor("180000000002").getString("switchStatus"));
        long from = System.currentTimeMillis() - 2000;
        // 1 - before flips 0 to 1 or 1 to 0, so the switch is always sent toward the opposite
        // state.
        NetWorkUtils.getLPMDeviceONOFFRequest(RuntimeEnvironment.getApplication(), replies, "180000000002", 1 - before, 182);
        JSONObject data = replies.json(182).getJSONObject("data");
        long controlTime = data.getLong("controlTime");
        // controlTime must fall between two seconds before the request and two seconds before the
        // reply has been read.
        assertTrue(controlTime >= from && controlTime <= System.currentTimeMillis() - 2000);
        // responseStatus carries the state before the switch, while a fresh monitor request shows
        // the new one.
        assertEquals(before, data.getInt("responseStatus"));
        assertTrue(data.getBoolean("connectedToDevice"));
        assertEquals(String.valueOf(1 - before), monitor("180000000002").getString("switchStatus"));
    }

    @Test
    public void anUnreachableServerStillAnswersWithAnEmptyReply() throws Exception {
        // Binding port 0 takes a free port and closing it leaves nothing listening there, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        String base = PublicData.BaseAddressHttp;
        Handler main = MainActivity.handler;
        PublicData.BaseAddressHttp = "http://127.0.0.1:" + closed.getLocalPort() + "/FYTCloudAPPServer/";
        // MainActivity.handler is static like the address, so both are restored in finally for the
        // other tests.
        MainActivity.handler = replies;
        try {
            // run() executes on the test thread, so the request ends before await, which then
            // idles the looper to deliver the posted reply.
            new WorkNetDataThread("display/api/getFaultInfo", PublicData.reqDataJSONObj(), 2).run();
            assertEquals("", replies.await(2).obj);
        } finally {
            PublicData.BaseAddressHttp = base;
            MainActivity.handler = main;
        }
    }

    private JSONObject login(String user, String password) throws Exception {
        NetWorkUtils.reqLogin(replies, user, password, 100);
        return replies.json(100);
    }

    /** The device tree requested as LeakageProtectionMonitorActivity does, with the user's login reply. */
    private JSONArray tree(String user, String key) throws Exception {
        JSONObject info = login(user, "123456").getJSONObject("data").getJSONObject("userInfo");
        NetWorkUtils.getLPMDeviceRequest(replies, info.getString("typeIDArray"), info.getString("projectIDArray"),
                info.getString("stationIDArray"), info.getString("AORIDArray"), info.getString("lineIDArray"), 180);
        JSONObject data = replies.json(180).getJSONObject("data");
        // Exactly one key means the reply holds only the tree for the user's own type.
        assertEquals(1, data.length());
        return data.getJSONArray(key);
    }

    /** The deviceCodes under station → subLines → (subTrans →) subDevices, in order. */
    private static List<String> codes(JSONArray nodes) throws Exception {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.has("deviceCode")) {
                codes.add(node.getString("deviceCode"));
            }
            // Recursing into every key that starts with "sub" reaches devices under lines and
            // transformers at any depth, in the order JSONObject iterates its keys.
            for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.startsWith("sub")) {
                    codes.addAll(codes(node.getJSONArray(key)));
                }
            }
        }
        return codes;
    }

    /** hangStatus in the drops reply, read into DeviceBean as MenuAlertFragment does. */
    private String hangStatus(String deviceCode) throws Exception {
        NetWorkUtils.getDropInsuranceMsgRequest(replies, "user11", 2);
        List<DeviceBean> stations = new Gson().fromJson(replies.json(2).getJSONArray("data").toString(),
                new TypeToken<ArrayList<DeviceBean>>() {
                }.getType());
        for (DeviceBean station : stations) {
            for (DeviceBean.SubLinesBean line : station.getSubLines()) {
                for (DeviceBean.SubLinesBean.SubDevicesBean device : line.getSubDevices()) {
                    if (device.getDeviceCode().equals(deviceCode)) {
                        return device.getHangStatus();
                    }
                }
            }
        }
        // Null when no device has the code, which fails the callers' equality checks.
        return null;
    }

    private JSONObject monitor(String deviceCode) throws Exception {
        NetWorkUtils.getLPMDeviceMsgRequest(RuntimeEnvironment.getApplication(), replies, deviceCode, 181);
        return replies.json(181).getJSONObject("data");
    }
}
