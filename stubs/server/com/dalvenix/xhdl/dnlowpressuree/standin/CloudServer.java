// Stands in for the cloud server (FYTCloudAPPServer): the HTTP JSON endpoints the app calls,
// answering from cloud-data.json; hang, cancel hang and the leakage switch are kept in memory.
package com.dalvenix.xhdl.dnlowpressuree.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer implements HttpHandler {

    private static final String BASE = "/FYTCloudAPPServer/";
    private static final String[] ID_KEYS = {"projectIDArray", "stationIDArray", "AORIDArray", "lineIDArray"};
    private static final String[] DEVICE_FIELDS = {"deviceCode", "pole", "longitude", "latitude", "installType",
            "deviceStatus", "realRate", "workingState", "hangStatus"};
    private static final String[] USER_INFO = {"projectIDArray", "stationIDArray", "AORIDArray", "lineIDArray",
            "typeIDArray", "phoneNumber", "realName"};

    private static CloudServer server;

    /** A device with the station, line and transformer (null for type 11) it hangs on. */
    static class Dev {
        JSONObject d, station, line, trans;
    }

    final long now = System.currentTimeMillis();
    final Map<String, Dev> devices = new LinkedHashMap<>();
    private final List<JSONObject> users, faults, soe;
    private final List<String> feedback = new ArrayList<>();
    private final String transIp;

    /**
     * Starts the HTTP server and the TCP device channel on loopback ports (once per class loader) and
     * points PublicData at them; call it before PublicData is loaded.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        DeviceChannel channel = new DeviceChannel();
        server = new CloudServer("127.0.0.1:" + channel.port());
        channel.start(server);
        final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE, server);
        // started from a daemon thread so that its dispatcher thread is a daemon too
        Thread t = new Thread(http::start);
        t.setDaemon(true);
        t.start();
        t.join();
        String host = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty("dnlowpressuree.BaseAddressHttp", host + BASE);
        System.setProperty("dnlowpressuree.webURLHttp", host);
    }

    private CloudServer(String transIp) throws IOException, JSONException {
        this.transIp = transIp;
        JSONObject data = new JSONObject(new String(readAll(getClass().getResourceAsStream("cloud-data.json")),
                StandardCharsets.UTF_8));
        JSONArray stations = data.getJSONArray("stations");
        for (int i = 0; i < stations.length(); i++) {
            JSONObject s = stations.getJSONObject(i);
            JSONArray lines = s.getJSONArray("lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject l = lines.getJSONObject(j);
                addDevices(s, l, null, l.optJSONArray("devices"));
                JSONArray trans = l.optJSONArray("trans");
                for (int k = 0; trans != null && k < trans.length(); k++) {
                    addDevices(s, l, trans.getJSONObject(k), trans.getJSONObject(k).getJSONArray("devices"));
                }
            }
        }
        users = list(data.getJSONArray("users"));
        faults = list(data.getJSONArray("faults"));
        soe = list(data.getJSONArray("soe"));
    }

    private void addDevices(JSONObject s, JSONObject l, JSONObject t, JSONArray a) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) {
            Dev v = new Dev();
            v.d = a.getJSONObject(i);
            v.station = s;
            v.line = l;
            v.trans = t;
            stamp(v.d);
            JSONArray loads = v.d.optJSONArray("loads");
            if (loads != null) {
                v.d.put("loads", new JSONArray(list(loads)));
            }
            devices.put(v.d.getString("deviceCode"), v);
        }
    }

    /** The objects of a, each given its "time", newest first. */
    private List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(stamp(a.getJSONObject(i)));
        }
        Collections.sort(l, (x, y) -> Long.compare(y.optLong("time"), x.optLong("time")));
        return l;
    }

    private JSONObject stamp(JSONObject o) throws JSONException {
        if (o.has("minuteOfDay")) { // loads: today's, whatever the time of day
            Calendar midnight = Calendar.getInstance();
            midnight.setTimeInMillis(now);
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            return o.put("time", midnight.getTimeInMillis() + o.getLong("minuteOfDay") * 60000);
        }
        return o.has("minutesAgo") ? o.put("time", now - o.getLong("minutesAgo") * 60000) : o;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject reply;
        int status = 200;
        try {
            synchronized (this) {
                reply = answer(ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(BASE.length()),
                        new JSONObject(body.isEmpty() ? "{}" : body));
            }
            if (reply == null) {
                status = 404;
                reply = new JSONObject();
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String call, JSONObject q) throws JSONException {
        Dev v = devices.get(q.optString("deviceCode"));
        JSONObject data = new JSONObject();
        switch (call) {
            case "POST account/api/login": {
                JSONObject u = user(q.optString("userName"));
                boolean ok = u != null && u.getString("password").equals(q.optString("userPassword"));
                data.put("result", ok);
                if (ok) {
                    data.put("userInfo", new JSONObject(u, USER_INFO));
                }
                return ok(data);
            }
            case "POST display/api/getDeviceTree":
                for (String type : q.optString("typeIDArray").split("#")) {
                    if (!type.isEmpty()) {
                        data.put(key(type), tree(type, q));
                    }
                }
                return ok(data);
            case "POST display/api/getFaultInfo":
                for (String type : q.optString("typeIDArray").split("#")) {
                    if (!type.isEmpty()) {
                        data.put(key(type), events(faults, type, q, q));
                    }
                }
                return ok(data);
            case "POST display/api/getSOEInfo":
                return ok(data.put("soeInfo", events(soe, null, q, q)));
            case "POST display/api/getLPMonitorLoadInfo": {
                if (v == null || !v.d.has("switchStatus")) {
                    return fail("no such device");
                }
                JSONObject current = phases(v.d.getJSONArray("current")).put("leakage", v.d.get("leakage"));
                return ok(data.put("voltage", phases(v.d.getJSONArray("voltage"))).put("current", current)
                        .put("switchStatus", v.d.getString("switchStatus")).put("updateTime", v.d.getLong("time")));
            }
            case "POST control/api/ctrLPMonitorSwitch": {
                int target = q.optInt("controlStatus", -1);
                if (v == null || !v.d.has("switchStatus") || (target != 0 && target != 1)) {
                    return fail("no such device or status");
                }
                data.put("controlTime", q.getLong("timeStamp")).put("responseStatus", v.d.getInt("switchStatus"))
                        .put("connectedToDevice", true).put("deviceCode", v.d.getString("deviceCode"));
                v.d.put("switchStatus", String.valueOf(target)).put("time", System.currentTimeMillis());
                return ok(data);
            }
            case "POST display/api/drops": {
                JSONObject u = user(q.optString("userName"));
                boolean sees = u != null && Arrays.asList(u.getString("typeIDArray").split("#")).contains("11");
                return ok(sees ? tree("11", u) : new JSONArray());
            }
            case "POST display/api/drop/load": {
                if (v == null || !v.d.has("loads")) {
                    return fail("no such device");
                }
                JSONArray rows = new JSONArray();
                JSONArray loads = v.d.getJSONArray("loads");
                String day = q.has("queryDate") ? format("yyyy-MM-dd", parseDay(q.getString("queryDate"))) : "";
                for (int i = 0; i < loads.length(); i++) {
                    JSONObject l = loads.getJSONObject(i);
                    String time = format("yyyy-MM-dd HH:mm:ss", l.getLong("time"));
                    if (time.startsWith(day)) {
                        rows.put(new JSONObject(l, new String[]{"ia", "ib", "ic"}).put("updateDate", time)
                                .put("deviceCode", v.d.getString("deviceCode")).put("poleName", v.d.getString("pole")));
                    }
                }
                return ok(rows);
            }
            case "PUT display/api/hang-device": {
                String op = q.optString("operation");
                if (v == null || !v.d.has("hangStatus") || !(op.equals("2") || op.equals("1") && q.has("duration"))) {
                    return fail("no such device or operation");
                }
                v.d.put("hangStatus", op);
                return ok(null);
            }
            case "PUT display/api/cancel-hang-device":
                if (v == null || !v.d.has("hangStatus")) {
                    return fail("no such device");
                }
                v.d.put("hangStatus", "0");
                return ok(null);
            case "POST display/api/drop/faults": {
                JSONObject u = user(q.optString("userName"));
                JSONObject where = new JSONObject(q, new String[]{"startTime", "endTime"})
                        .put("stationIDArray", q.optString("stationID")).put("lineIDArray", q.optString("lineID"));
                JSONArray all = u == null ? new JSONArray() : events(faults, "11", u, where);
                int size = q.optInt("pageSize", 20);
                int from = (q.optInt("curPage", 1) - 1) * size;
                JSONArray page = new JSONArray();
                for (int i = Math.max(from, 0); i < all.length() && i < from + size; i++) {
                    page.put(all.get(i));
                }
                return ok(data.put("dropInsurance", page));
            }
            case "POST display/api/feedback":
                feedback.add(q.optString("userName") + " " + q.optString("phoneNumber") + ": " + q.optString("feedback"));
                return ok(null);
            default:
                return null;
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("resultCode", 0).put("resultMsg", "Success").putOpt("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("resultCode", 1).put("resultMsg", msg);
    }

    private static String key(String type) {
        return type.equals("05") ? "smallT" : type.equals("11") ? "dropInsurance" : type.equals("18") ? "LPMonitor" : type;
    }

    private JSONObject user(String name) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("userName").equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** ids ("#"- or ","-separated) is empty or holds id. */
    private static boolean in(String ids, String id) {
        return ids.isEmpty() || Arrays.asList(ids.split("[#,]")).contains(id);
    }

    /** Every non-empty ID string of q (project, station, AOR, line, transformer) holds v's. */
    private static boolean within(Dev v, JSONObject q) {
        String[] ids = {v.station.optString("projectID"), v.station.optString("stationID"), v.station.optString("AORID"),
                v.line.optString("lineID")};
        for (int i = 0; i < ID_KEYS.length; i++) {
            if (!in(q.optString(ID_KEYS[i]), ids[i])) {
                return false;
            }
        }
        return in(q.optString("transIDArray"), v.trans == null ? "" : v.trans.optString("transID"));
    }

    /** As within, but with all four ID strings empty nothing is visible. */
    private static boolean visible(Dev v, JSONObject q) {
        for (String key : ID_KEYS) {
            if (!q.optString(key).isEmpty()) {
                return within(v, q);
            }
        }
        return false;
    }

    /** station → subLines → (subTrans →) subDevices of the visible devices of one type. */
    private JSONArray tree(String type, JSONObject q) throws JSONException {
        JSONArray top = new JSONArray();
        Map<JSONObject, JSONArray> kids = new IdentityHashMap<>();
        for (Dev v : devices.values()) {
            if (!v.d.getString("type").equals(type) || !visible(v, q)) {
                continue;
            }
            JSONArray lines = child(top, kids, v.station, "stationID", "stationName", "subLines");
            JSONArray subs = child(lines, kids, v.line, "lineID", "lineName", v.trans == null ? "subDevices" : "subTrans");
            if (v.trans != null) {
                subs = child(subs, kids, v.trans, "transID", "transName", "subDevices");
            }
            JSONObject d = new JSONObject(v.d, DEVICE_FIELDS);
            subs.put(type.equals("11") ? d.put("transIp", transIp) : d);
        }
        return top;
    }

    private static JSONArray child(JSONArray list, Map<JSONObject, JSONArray> kids, JSONObject src, String id,
                                   String name, String sub) throws JSONException {
        JSONArray a = kids.get(src);
        if (a == null) {
            a = new JSONArray();
            kids.put(src, a);
            list.put(new JSONObject().put(id, src.getString(id)).put(name, src.getString(name)).put(sub, a));
        }
        return a;
    }

    /** Faults or SOE events, newest first, of the devices of type (any if null) visible to who and to where. */
    private JSONArray events(List<JSONObject> src, String type, JSONObject who, JSONObject where) throws JSONException {
        JSONArray out = new JSONArray();
        boolean timed = where.has("startTime") && where.has("endTime");
        for (JSONObject e : src) {
            Dev v = devices.get(e.getString("deviceCode"));
            long t = e.getLong("time");
            if (type != null && !v.d.getString("type").equals(type) || !visible(v, who)
                    || !within(v, where)
                    || timed && (t < where.getLong("startTime") || t > where.getLong("endTime"))) {
                continue;
            }
            String date = format("yyyy-MM-dd HH:mm:ss", t);
            out.put(e.has("soeType")
                    ? new JSONObject().put("soeDate", date).put("pole", v.d.getString("pole"))
                    .put("soeType", e.getString("soeType")).put("soeMsg", e.getString("soeMsg"))
                    : new JSONObject().put("faultMsg", e.getString("faultMsg")).put("faultType", e.getString("faultType"))
                    .put("faultDate", date).put("lineName", v.line.getString("lineName"))
                    .put("gpsInfo", "&x=" + v.d.get("longitude") + "&y=" + v.d.get("latitude") + "&z="));
        }
        return out;
    }

    private static JSONObject phases(JSONArray a) throws JSONException {
        return new JSONObject().put("phraseA", a.get(0)).put("phraseB", a.get(1)).put("phraseC", a.get(2));
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static long parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-M-d", Locale.US).parse(day).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
