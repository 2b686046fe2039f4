// Stands in for the cloud server's TCP device channel (the peer of network/TCPSocketConnect):
// registration, then each command answered with a frame built from the addressed device's data.
package com.dalvenix.xhdl.dnlowpressuree.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeviceChannel {

    private static final byte[] REG_START = {0x68, 0, 0, 0, 0, 0, 0, 0x68, (byte) 0xfd, 0x02, 0x00, 0x00, (byte) 0xcf, 0x16};
    private static final byte[] REG_FINISH = {0x68, 0, 0, 0, 0, 0, 0, 0x68, (byte) 0xfc, 0x02, 0x00, 0x00, (byte) 0xce, 0x16};
    private static final byte[] REG_FAIL = {0x68, 0, 0, 0, 0, 0, 0, 0x68, (byte) 0xfc, 0x01, 0x00, 0x00, (byte) 0xcd, 0x16};

    private final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private CloudServer cloud;

    DeviceChannel() throws IOException {
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    void start(CloudServer cloud) {
        this.cloud = cloud;
        daemon(() -> {
            try {
                while (true) {
                    final Socket s = serverSocket.accept();
                    daemon(() -> serve(s));
                }
            } catch (IOException ignored) {
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Frames: head 68 LL 00 TT 00 68; TT 00 = register head (2 more bytes), 01 user, 02 device list, 03 to a device. */
    private void serve(Socket s) {
        List<String> codes = null;
        try {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            out.write(REG_START);
            String user = "";
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                byte[] body = new byte[head[3] == 0 ? 2 : head[1] & 0xFF];
                in.readFully(body);
                if (head[3] == 1) {
                    user = new String(body, StandardCharsets.UTF_8);
                } else if (head[3] == 2) {
                    codes = new ArrayList<>();
                    for (int i = 0; i + 6 <= body.length; i += 6) {
                        codes.add(hex(body, i, 6));
                    }
                    boolean known = !user.isEmpty() && !codes.isEmpty() && cloud.devices.keySet().containsAll(codes);
                    out.write(known ? REG_FINISH : REG_FAIL);
                    if (!known) {
                        codes = null;
                    }
                } else if (head[3] == 3 && codes != null && body.length >= 12 && codes.contains(hex(body, 1, 6))
                        && (sum(body, body.length - 2) & 0xFF) == (body[body.length - 2] & 0xFF)) {
                    byte[] reply = answer(body);
                    if (reply != null) {
                        Thread.sleep(100); // the device's answer time; each reply is read on its own
                        out.write(reply);
                    }
                }
            }
        } catch (IOException | InterruptedException | JSONException ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Inner frame 68 addr(6) 68 cmd len data CS 16 → the reply in the same shape, or null. */
    private byte[] answer(byte[] f) throws JSONException {
        synchronized (cloud) {
            JSONObject d = cloud.devices.get(hex(f, 1, 6)).d;
            if (!d.has("breakValue")) {
                return null;
            }
            int cmd = f[8] & 0xFF;
            String code = d.getString("deviceCode");
            byte[] data;
            switch (cmd) {
                case 0x00: { // load call: newest load, bridge states from workingState (A, B, C)
                    JSONObject load = d.getJSONArray("loads").getJSONObject(0);
                    String w = d.getString("workingState");
                    int bridge = w.length() < 3 ? (w.equals("1") ? 7 : 0)
                            : (w.charAt(0) - '0') | (w.charAt(1) - '0') << 1 | (w.charAt(2) - '0') << 2;
                    data = concat(tenths(new double[]{load.getDouble("ia"), load.getDouble("ib"), load.getDouble("ic")}),
                            new byte[]{0, 0, (byte) bridge});
                    break;
                }
                case 0x01:
                    data = tenths(doubles(d.getJSONArray("short")));
                    break;
                case 0x02:
                    data = tenths(doubles(d.getJSONArray("pilot")));
                    break;
                case 0x19: // phase device numbers
                    data = bytes(code.substring(5) + "1" + code.substring(5) + "2" + code.substring(5) + "3");
                    break;
                case 0x50: {
                    String v = String.format(Locale.ROOT, "%04d", d.getInt("breakValue"));
                    data = bytes(v + v + v);
                    break;
                }
                case 0x16:
                    data = new byte[]{(byte) (d.getInt("gprs") >> 8), (byte) d.getInt("gprs")};
                    break;
                case 0x10:
                    data = bytes(d.getString("phone"));
                    break;
                case 0x13: // master station: this channel
                    data = ("127.0.0.1:" + port()).getBytes(StandardCharsets.US_ASCII);
                    break;
                case 0x60: { // trip value set: 00 00 00 VV VV (BCD)
                    int len = f[9] & 0xFF;
                    if (len < 2 || 10 + len > f.length - 2) {
                        return null;
                    }
                    d.put("breakValue", Integer.parseInt(hex(f, 10 + len - 2, 2)));
                    data = new byte[len];
                    System.arraycopy(f, 10, data, 0, len);
                    break;
                }
                default:
                    return null;
            }
            byte[] r = new byte[12 + data.length];
            r[0] = 0x68;
            System.arraycopy(f, 1, r, 1, 6);
            r[7] = 0x68;
            r[8] = (byte) cmd;
            r[9] = (byte) data.length;
            System.arraycopy(data, 0, r, 10, data.length);
            r[r.length - 2] = (byte) sum(r, r.length - 2);
            r[r.length - 1] = 0x16;
            return r;
        }
    }

    private static double[] doubles(JSONArray a) throws JSONException {
        return new double[]{a.getDouble(0), a.getDouble(1), a.getDouble(2)};
    }

    /** Each value in tenths as 4 BCD digits (2 bytes), as Utils.parseReceive*Data read them. */
    private static byte[] tenths(double[] v) {
        StringBuilder sb = new StringBuilder();
        for (double x : v) {
            sb.append(String.format(Locale.ROOT, "%04d", Math.round(x * 10)));
        }
        return bytes(sb.toString());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i] & 0xFF;
        }
        return s;
    }

    private static byte[] bytes(String hex) {
        byte[] r = new byte[hex.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    private static String hex(byte[] b, int from, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + n; i++) {
            sb.append(String.format(Locale.ROOT, "%02x", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
