/*
 * Connects to a TCP server on the calling thread, registers when the server asks, then keeps
 * reading replies and passes each one to an Android Handler as a message. run opens the socket and
 * stays in receiveMsg until the stream ends or fails. parseMsg matches each received chunk against
 * fixed frames, or splits it into a device tag and a value by its type byte. Outgoing frames are
 * built by the register*, sendDataByteToDevice and setDeviceCurrentValue helpers. Each is written
 * on its own short-lived thread through the shared out stream, which disConnect closes and sets to
 * null.
 */
package com.dalvenix.xhdl.dnlowpressuree.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalvenix.xhdl.dnlowpressuree.util.Common;
import com.dalvenix.xhdl.dnlowpressuree.util.LogUtils;
import com.dalvenix.xhdl.dnlowpressuree.util.StringByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

/**
 * 连接Socket服务器
 */

public class TCPSocketConnect implements Runnable {

    private static final String TAG = "TCPSocketConnect";
    /**
     * Set by run and cleared by disConnect; a null or closed socket is what isConnected reports as
     * disconnected, so the read loop and the writer threads all depend on this field.
     */
    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;
    // 用于注册
    private byte registerStart[] = {0x68, 0, 0, 0, 0, 0, 0, 0x68, (byte) 0xfd, 0x02, 0x00, 0x00, (byte) 0xcf, 0x16};

    /**
     * Compared byte for byte with each whole received chunk in parseMsg; an exact match of this
     * array reports STATE_SUCCESS, and an exact match of the next reports STATE_FAILED.
     */
    private byte TAS_SERVER_REG_FINISH[] = {0x68, 0, 0, 0, 0, 0, 0, 0x68, (byte) 0xfc, 0x02, 0x00, 0x00, (byte) 0xce, 0x16};
    private byte TAS_SERVER_REG_FAIL[] = {0x68, 0, 0, 0, 0, 0, 0, 0x68, (byte) 0xfc, 0x01, 0x00, 0x00, (byte) 0xcd, 0x16};

    /**
     * One-byte type codes compared with byte 8 of an incoming frame to pick how many value bytes
     * parseMsg extracts.
     */
    private byte CALL[] = {0x00};
    private byte SHORT[] = {0x01};
    private byte PILOT[] = {0x02};

    // 呼叫器状态
    public static final byte[] CALL_MESSAGE_TAG = new byte[]{
            0x68, 0, 0
    };
    // 短链路状态
    public static final byte[] SHORT_CIRCUIT_TAG = new byte[]{
            0x68, 1, 0
    };
    // 导频
    public static final byte[] PILOT_FREQ_TAG = new byte[]{
            0x68, 2, 0
    };

    private String SOCKET_IP;
    private int SOCKET_PORT;
    private Handler handler;
    private String userName;
    private String phoneNumber;
    /**
     * Joined into the third registration frame and walked one entry at a time by
     * getDataFromServer, so it must be non-null before either runs.
     */
    private List<String> deviceCodeList;

    /**
     * Only stores settings; nothing connects until run is executed, normally on a background
     * thread since it blocks until the connection ends.
     */
    public TCPSocketConnect(Handler handler, String ip, int port, String userName, String phoneNumber, List<String> deviceCodeList) {
        this.handler = handler;
        this.SOCKET_IP = ip;
        this.SOCKET_PORT = port;
        this.userName = userName;
        this.phoneNumber = phoneNumber;

        this.deviceCodeList = deviceCodeList;
    }

    @Override
    public void run() {
        // A missing host or a non-positive port is reported as STATE_FAILED without creating a
        // socket.
        if (TextUtils.isEmpty(SOCKET_IP) || SOCKET_PORT <= 0) {
            LogUtils.e(TAG, "ip or port is error");
            handler.sendEmptyMessage(Common.STATE_FAILED);
            disConnect();
            return;
        }
        // The socket is stored before connecting so that the catch below can close it through
        // disConnect if connect fails.
        socket = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress(SOCKET_IP, SOCKET_PORT);

        try {
            // Waits at most 5000 ms; on success this thread stays inside receiveMsg until the
            // connection ends, so run returns only after disconnection.
            socket.connect(socketAddress, 5000);
            if (isConnected()) {
                out = new DataOutputStream(socket.getOutputStream());
                in = new DataInputStream(socket.getInputStream());
                receiveMsg();
            }
        } catch (IOException e) {
            handler.sendEmptyMessage(Common.STATE_FAILED);
            disConnect();
        }
    }

    /**
     * 判断是否连接的唯一标准
     *
     * @return true: 连接正常; false: 连接已中断.
     */
    public boolean isConnected() {
        // Becomes true as soon as run creates the socket, even before connect succeeds, and false
        // once disConnect closes the socket and sets it to null.
        return socket != null && !socket.isClosed();
    }

    /**
     * 断开连接.
     */
    public void disConnect() {
        LogUtils.d(TAG, "disConnect()");
        try {
            // Input and output are shut down only on a socket that was connected; an unconnected
            // socket is simply closed below.
            if (socket != null && socket.isConnected()) {
                if (!socket.isInputShutdown()) {
                    socket.shutdownInput();
                }
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
            }
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        } catch (Exception e) {
            // Any failure while closing is only logged; the finally block still clears every
            // field.
            LogUtils.e(TAG, "disconnect() Exception : " + e.toString());
        } finally {
            // Clearing the fields makes a second call harmless, ends the read loop, and makes
            // writer threads skip their write.
            out = null;
            in = null;
            socket = null;
        }
    }


    /**
     * 接收服务端消息
     */
    private void receiveMsg() {
        // Each read fills at most 1024 bytes and the bytes from one read are parsed as one
        // message, so frames are not joined or split across reads.
        byte[] buffer = new byte[1024];
        int len;

        while (isConnected()) {
            if (in == null) continue;
            try {
                if ((len = in.read(buffer)) != -1) {
                    if (len > 0) {
                        byte[] tmpBuffer = new byte[len];
                        System.arraycopy(buffer, 0, tmpBuffer, 0, len);
                        try {
                            // Chunks of 12 bytes or fewer are dropped; this also keeps the fixed
                            // offsets used in parseMsg inside the array.
                            if (tmpBuffer.length > 12)
                                parseMsg(tmpBuffer);
                        } catch (IOException e) {
                            LogUtils.e(TAG, "receiveMsg() IOException 2 : " + e.toString());
                            // A parse failure is reported as STATE_FAILED and ends the loop, which
                            // then falls through to disConnect.
                            handler.sendEmptyMessage(Common.STATE_FAILED);

                            break;
                        }
                    }
                } else {
                    // read returned -1, so the peer closed the stream; 4100 tells the handler and
                    // the loop ends.
                    handler.sendEmptyMessage(4100);
                    break;
                }
            } catch (IOException e) {
                LogUtils.e(TAG, "receiveMsg() IOException 1 : " + e.toString());
                // A read ended by disConnect closing the socket is not reported.
                if (isConnected()) {
                    handler.sendEmptyMessage(Common.STATE_FAILED);
                }
                break;
            }
        }
        // Reached on every exit from the loop, so the socket is always released when reading
        // stops.
        disConnect();
    }

    /**
     * 解析服务端消息
     *
     * @param tmpBuffer 服务端消息
     * @throws IOException
     */
    private void parseMsg(byte[] tmpBuffer) throws IOException {
        // The three fixed frames are checked first by exact equality; any other chunk is decoded
        // by its type byte and sent to the handler as a Message.
        LogUtils.d(TAG, "parseMsg() tmpBuffer = " + StringByteUtils.bytesToHexString(tmpBuffer));
        // 设备注册
        if (Arrays.equals(registerStart, tmpBuffer)) {
            final byte[] bytes1 = register1Byte();
            final byte[] bytes2 = register2Byte();
            final byte[] bytes3 = register3Byte();

            // The three registration frames are written on a separate thread in a fixed order
            // (head, user name frame, device code frame) so the read loop is not blocked.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The field is read once into a local so that a concurrent disConnect
                        // setting it to null cannot cause a null dereference between the check and
                        // the writes.
                        DataOutputStream out = TCPSocketConnect.this.out;
                        if (out != null) {
                            out.write(bytes1);
                            out.write(bytes2);
                            out.write(bytes3);
                        }
                    } catch (IOException e) {
                        LogUtils.e(TAG, "parseMsg() IOException : " + e.toString());
                    }
                }
            }.start();
        } else if (Arrays.equals(TAS_SERVER_REG_FINISH, tmpBuffer)) {
            handler.sendEmptyMessage(Common.STATE_SUCCESS);
            LogUtils.d(TAG, "SEND_TIMESTAMP: " + System.currentTimeMillis());
        } else if (Arrays.equals(TAS_SERVER_REG_FAIL, tmpBuffer)) {
            handler.sendEmptyMessage(Common.STATE_FAILED);
        } else {
            byte msgType[] = new byte[1];
            byte tag[] = new byte[6];
            // Bytes 1 to 6 become the tag and byte 8 the type; the caller's length check above 12
            // keeps both copies in range.
            System.arraycopy(tmpBuffer, 1, tag, 0, tag.length);
            System.arraycopy(tmpBuffer, 8, msgType, 0, msgType.length);
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            byte tmpVal[];
            if (Arrays.equals(msgType, CALL)) {
                LogUtils.d(TAG, "RECEIVE_TIMESTAMP: " + System.currentTimeMillis());
                tmpVal = new byte[9];
                // A call frame needs 19 bytes: 10 bytes before the value plus 9 value bytes; a
                // shorter chunk is logged and its unused Message recycled.
                if (tmpBuffer.length < 10 + tmpVal.length) {
                    LogUtils.e(TAG, "parseMsg() message too short: " + tmpBuffer.length);
                    msg.recycle();
                    return;
                }
                System.arraycopy(tmpBuffer, 10, tmpVal, 0, tmpVal.length);
                String tagHex = StringByteUtils.bytesToHexString(tag).trim();
                String valueHex = StringByteUtils.bytesToHexString(tmpVal);
                LogUtils.d(TAG, "code + value" + tagHex + " " + valueHex);
                // The Bundle key is the tag's hex text, so the receiver looks up the value by the
                // device tag; for example, tag bytes 01 02 03 04 05 06 give a key like
                // "010203040506", depending on StringByteUtils formatting.
                data.putByteArray(tagHex, tmpVal);
                msg.setData(data);
                msg.what = Common.STATE_RECEIVE_DATA_CALL;
            } else if (Arrays.equals(msgType, SHORT)) {
                LogUtils.d(TAG, "RECEIVE_TIMESTAMP: " + System.currentTimeMillis());
                tmpVal = new byte[6];
                // Short-circuit frames need 16 bytes: the 10 leading bytes plus 6 value bytes.
                if (tmpBuffer.length < 10 + tmpVal.length) {
                    LogUtils.e(TAG, "parseMsg() message too short: " + tmpBuffer.length);
                    msg.recycle();
                    return;
                }
                System.arraycopy(tmpBuffer, 10, tmpVal, 0, tmpVal.length);
                String tagHex = StringByteUtils.bytesToHexString(tag).trim();
                String valueHex = StringByteUtils.bytesToHexString(tmpVal);
                LogUtils.d(TAG, "code + value" + tagHex + " " + valueHex);
                data.putByteArray(tagHex, tmpVal);
                msg.setData(data);
                msg.what = Common.STATE_RECEIVE_DATA_SHORT;
            } else if (Arrays.equals(msgType, PILOT)) {
                LogUtils.d(TAG, "RECEIVE_TIMESTAMP: " + System.currentTimeMillis());
                tmpVal = new byte[6];
                // Pilot frames use the same 16-byte minimum and 6-byte value as short-circuit
                // frames.
                if (tmpBuffer.length < 10 + tmpVal.length) {
                    LogUtils.e(TAG, "parseMsg() message too short: " + tmpBuffer.length);
                    msg.recycle();
                    return;
                }

                System.arraycopy(tmpBuffer, 10, tmpVal, 0, tmpVal.length);
                String tagHex = StringByteUtils.bytesToHexString(tag).trim();
                String valueHex = StringByteUtils.bytesToHexString(tmpVal);
                LogUtils.d(TAG, "code + value" + tagHex + " " + valueHex);
                data.putByteArray(tagHex, tmpVal);
                msg.setData(data);
                msg.what = Common.STATE_RECEIVE_DATA_PILOT;
            } else {
                // Unknown types send the whole chunk as hex text in obj instead of a Bundle.
                msg.obj = StringByteUtils.bytesToHexString(tmpBuffer).trim();
                msg.what = Common.STATE_RECEIVE_DATA_OTHER;
            }
            handler.sendMessage(msg);
        }

    }

    private byte[] register1Byte() {
        // Fixed first registration frame; the byte after the leading 0x68 is a hex literal with
        // value 15.
        byte[] registerByte1 = new byte[]{0x68, 0x00F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x68};
        LogUtils.d(TAG, "registerByte1: " + StringByteUtils.bytesToHexString(registerByte1));
        return registerByte1;
    }

    private byte[] register2Byte() {
        byte[] registerByte2;
        // User name and phone number are joined with "@", converted to hex text, then back to
        // bytes.
        byte[] name = StringByteUtils.hexStringToByte(StringByteUtils.toChineseHex(userName + "@" + phoneNumber));
        byte[] registerHead = new byte[]{0x68, 0x0C, 0x00, 0x01, 0x00, 0x68};
        // The header's second byte is replaced by the name's byte count, keeping only the low 8
        // bits; for example, 20 name bytes give 0x14, and 300 would wrap to 0x2C.
        registerHead[1] = (byte) (name.length & 0xFF);
        registerByte2 = new byte[registerHead.length + name.length];

        System.arraycopy(registerHead, 0, registerByte2, 0, registerHead.length);
        System.arraycopy(name, 0, registerByte2, registerHead.length, name.length);
        LogUtils.d(TAG, "registerByte2: " + StringByteUtils.bytesToHexString(registerByte2));
        return registerByte2;
    }

    private byte[] register3Byte() {
        StringBuilder sb = new StringBuilder();
        // Device codes are concatenated in list order with no separator, so each code's hex text
        // must be complete on its own.
        for (String number : deviceCodeList) {
            sb.append(number);
        }
        byte[] registerByte3;
        byte[] deviceCodeBytes = StringByteUtils.hexStringToByte(sb.toString());
        // The length byte is a plain cast, so more than 255 code bytes wrap to the low 8 bits.
        byte[] registerBodyHead = new byte[]{0x68, (byte) deviceCodeBytes.length, 0x00, 0x02, 0x00, 0x68};
        registerByte3 = new byte[registerBodyHead.length + deviceCodeBytes.length];

        System.arraycopy(registerBodyHead, 0, registerByte3, 0, registerBodyHead.length);
        System.arraycopy(deviceCodeBytes, 0, registerByte3, registerBodyHead.length, deviceCodeBytes.length);
        LogUtils.d(TAG, "registerByte3: " + StringByteUtils.bytesToHexString(registerByte3));
        return registerByte3;
    }

    /**
     * 向服务端请求对应设备状态数据
     *
     * @param command 请求命令
     */
    public void getDataFromServer(final byte[] command) {
        LogUtils.d(TAG, "getDataFromServer()");
        new Thread() {
            @Override
            public void run() {
                // Sends one request per device, pausing 1000 ms after each write; a failed write
                // is logged and the loop moves on to the next device.
                for (String addr : deviceCodeList) {
                    try {
                        super.run();
                        DataOutputStream out = TCPSocketConnect.this.out;
                        if (out != null) {
                            out.write(sendDataByteToDevice(addr, command));
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                // An interrupted pause is reported as STATE_FAILED, but the loop
                                // still continues with the remaining devices.
                                handler.sendEmptyMessage(Common.STATE_FAILED);
                                LogUtils.e(TAG, "getDataFromServer() Exception : " + e.toString());
                            }
                        }
                    } catch (IOException e) {
                        LogUtils.e(TAG, "getDataFromServer() IOException : " + e.toString());
                    }
                }
            }
        }.start();
    }

    /*
    发送电流值给服务器
     */
    public void setBreakValueToServer(String deviceAddr, int value) {
        String strValue = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        final byte[] bytes;
        final int valueLength = strValue.length();
        // Left-pads the decimal digits with zeros to four characters, for example 25 becomes
        // "0025"; values of five or more digits are kept unpadded.
        for (int i = 0; i < 4 - valueLength; i++) {
            sb.append("0");
        }
        sb.append(strValue);
        strValue = sb.toString();
        strValue = strValue.toUpperCase();

        // The frame is built on the caller's thread, and only the socket write runs on the new
        // thread.
        bytes = setDeviceCurrentValue(deviceAddr, strValue);
        LogUtils.d(TAG, "bytes = " + StringByteUtils.bytesToHexString(bytes));
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    DataOutputStream out = TCPSocketConnect.this.out;
                    if (out != null) {
                        out.write(bytes);
                    }
                } catch (IOException e) {
                    // A failed write is reported as STATE_SET_VALUE_FAILED rather than
                    // STATE_FAILED, and the connection is left as it is.
                    handler.sendEmptyMessage(Common.STATE_SET_VALUE_FAILED);
                }
            }
        }.start();
    }


    private byte[] sendDataByteToDevice(String strNumber, byte[] dataByte) {
        LogUtils.d(TAG, "strNumber = " + strNumber);
        {
            strNumber = strNumber.toUpperCase();
            byte[] loopNumber = StringByteUtils.hexStringToByte(strNumber);

            byte[] head = {0x68};
            byte headAndNumber[] = new byte[head.length + loopNumber.length];

            System.arraycopy(head, 0, headAndNumber, 0, head.length);
            System.arraycopy(loopNumber, 0, headAndNumber, head.length, loopNumber.length);

            // The frame is 0x68, the address bytes and the command bytes, plus two trailing slots
            // for the checksum and the end byte.
            byte frame[] = new byte[headAndNumber.length + dataByte.length + 2];
            System.arraycopy(headAndNumber, 0, frame, 0, headAndNumber.length);
            System.arraycopy(dataByte, 0, frame, headAndNumber.length, dataByte.length);


            int[] frameInts = new int[frame.length - 2];
            int number = 0;
            // The checksum is the sum of every byte before the two trailing slots, kept to its low
            // 8 bits; for example, 0x68 + 0x01 + 0xA0 = 0x109, stored as 0x09.
            for (int i = 0; i < frameInts.length; i++) {
                frameInts[i] = frame[i] & 0xFF;
                number += frameInts[i];
            }
            number &= 0xFF;
            frame[frame.length - 2] = (byte) number;
            frame[frame.length - 1] = 0x16;
            // The frame is wrapped in a six-byte head whose second byte here is always 0x0C,
            // whatever the frame length.
            byte bodyHead[] = new byte[]{0x68, 0x0C, 0x00, 0x03, 0x00, 0x68};
            byte bodyAll[] = new byte[bodyHead.length + frame.length];
            System.arraycopy(bodyHead, 0, bodyAll, 0, bodyHead.length);
            System.arraycopy(frame, 0, bodyAll, bodyHead.length, frame.length);

            LogUtils.d(TAG, "sendDataByteToDevice: " + StringByteUtils.bytesToHexString(bodyAll));

            return bodyAll;
        }
    }

    /**
     * 修改回路电流值
     *
     * @param strNumbers  编号
     * @param strCurrents 当前值
     * @return 封装后的数据
     */
    public byte[] setDeviceCurrentValue(String strNumbers, String strCurrents) {
        // Both the address and the value are passed as hex text, so the padded digits of
        // setBreakValueToServer become the value bytes.
        byte[] loopNumber = StringByteUtils.hexStringToByte(strNumbers);
        byte[] loopCurrentValue = StringByteUtils.hexStringToByte(strCurrents);

        byte[] head = new byte[]{0x68};
        byte[] headAndNumber = new byte[head.length + loopNumber.length];
        System.arraycopy(head, 0, headAndNumber, 0, head.length);
        System.arraycopy(loopNumber, 0, headAndNumber, 1, loopNumber.length);
        byte[] command = new byte[]{0x68, (byte) 0x60, (byte) 0x05, 0x00, 0x00, 0x00};
        byte[] frameStart = new byte[headAndNumber.length + command.length];
        System.arraycopy(headAndNumber, 0, frameStart, 0, headAndNumber.length);
        System.arraycopy(command, 0, frameStart, headAndNumber.length, command.length);


        // The layout is 0x68, the address, the six fixed command bytes, the value, then the
        // checksum and 0x16 in the last two bytes.
        byte[] frame = new byte[frameStart.length + loopCurrentValue.length + 2];
        System.arraycopy(frameStart, 0, frame, 0, frameStart.length);
        System.arraycopy(loopCurrentValue, 0, frame, frameStart.length, loopCurrentValue.length);

        // 计算校验和
        int[] intByte = new int[frame.length - 2];
        int number = 0;
        for (int i = 0; i < intByte.length; i++) {
            intByte[i] = frame[i] & 0xFF;
            number += intByte[i];
        }
        number &= 0xFF;
        frame[frame.length - 2] = (byte) number;
        frame[frame.length - 1] = 0x16;

        byte[] frameCopy = new byte[frame.length];

        System.arraycopy(frame, 0, frameCopy, 0, frame.length);

        // Unlike sendDataByteToDevice, the head's second byte is the frame length; for example, a
        // 6-byte address and a 2-byte value give 1 + 6 + 6 + 2 + 2 = 17, stored as 0x11.
        byte bodyHead[] = new byte[]{0x68, (byte) frameCopy.length, 0x00, 0x03, 0x00, 0x68};
        byte bodyAll[] = new byte[bodyHead.length + frameCopy.length];
        System.arraycopy(bodyHead, 0, bodyAll, 0, bodyHead.length);
        System.arraycopy(frameCopy, 0, bodyAll, bodyHead.length, frameCopy.length);

        return bodyAll;
    }
}
