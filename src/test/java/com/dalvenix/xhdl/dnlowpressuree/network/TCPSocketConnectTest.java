/*
 * Connects a TCPSocketConnect to the device address the drops reply names and runs it on its own
 * thread, reading its messages through Replies by code. The first test waits for message 200
 * before sending the call; the second resets the socket right after accept and passes only if
 * message 400 arrives.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import static org.junit.Assert.assertEquals;

import com.dalvenix.xhdl.dnlowpressuree.standin.CloudServer;
import com.dalvenix.xhdl.dnlowpressuree.util.StringByteUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCPSocketConnectTest {

    @Test
    public void registersThenAnswersALoadCall() throws Exception {
        CloudServer.start();
        Replies replies = new Replies();
        NetWorkUtils.getDropInsuranceMsgRequest(replies, "user11", 1);
        JSONObject device = replies.json(1).getJSONArray("data").getJSONObject(0)
                .getJSONArray("subLines").getJSONObject(0).getJSONArray("subDevices").getJSONObject(0);
        String code = device.getString("deviceCode");
        // transIp has the form host:port, giving the two constructor arguments.
        String[] transIp = device.getString("transIp").split(":");

        TCPSocketConnect tcp = new TCPSocketConnect(replies, transIp[0], Integer.valueOf(transIp[1]), "李工",
                "13800000011", Collections.singletonList(code));
        new Thread(tcp).start();
        replies.await(200);
        tcp.getDataFromServer(TCPSocketConnect.CALL_MESSAGE_TAG);
        // The reply's data bundle holds one byte array per device code.
        byte[] call = replies.await(10).getData().getByteArray(code);
        tcp.disConnect();

        // Ia 12.3 A (the newest load) as BCD tenths, bridges A, B, C closed
        assertEquals(9, call.length);
        // Bytes 0x01 0x23 print as "0123", read as 123 tenths, that is 12.3 A.
        assertEquals("0123", StringByteUtils.bytesToHexString(StringByteUtils.subBytes(call, 0, 2)).trim());
        assertEquals("00000111", StringByteUtils.getBit(call[8]));
    }

    @Test
    public void aResetConnectionIsReportedAsAFailure() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Replies replies = new Replies();
            new Thread(new TCPSocketConnect(replies, "127.0.0.1", server.getLocalPort(), "李工", "13800000011",
                    Collections.singletonList("110000000001"))).start();
            Socket device = server.accept();
            // Linger on with a timeout of 0 makes close send a TCP reset instead of a normal
            // close.
            device.setSoLinger(true, 0);
            device.close();
            replies.await(400);
        }
    }
}
