// Stands in for the school's server: answers the app's calls (and its store page) from school-data.json.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SchoolServer {

    // service -> {table, reply key}; the same table answers the api name and the legacy service name
    private static final Map<String, String[]> LISTS = Map.ofEntries(
            Map.entry("get_student_timetable", new String[]{"timetable", "timetable_object"}),
            Map.entry("GetTimeTable", new String[]{"timetable", "timetable_object"}),
            Map.entry("get_student_attendence", new String[]{"attendance", "attendance_object"}),
            Map.entry("GetAttendance", new String[]{"attendance", "attendance_object"}),
            Map.entry("get_holiday", new String[]{"events", "lstEventMaster"}),
            Map.entry("GetEventMaster", new String[]{"events", "lstEventMaster"}),
            Map.entry("get_exam_category", new String[]{"examcats", "examcat_object"}),
            Map.entry("get_exam_detail", new String[]{"exams", "examdetail_object"}),
            Map.entry("GetExamTimeTable", new String[]{"exams", "examdetail_object"}),
            Map.entry("get_subject", new String[]{"subjects", "subject_object"}),
            Map.entry("get_syllabus", new String[]{"syllabus", "syllabus_object"}),
            Map.entry("GetResult", new String[]{"results", "lstResult"}),
            Map.entry("GetFeesCollection", new String[]{"fees", "lstFeesCollection"}),
            Map.entry("GetHostelFees", new String[]{"hostel", "lstHostelFees"}),
            Map.entry("GetTransportFees", new String[]{"transport", "lstTransportFees"}),
            Map.entry("GetLibBooks", new String[]{"books", "lstLibBooks"}),
            Map.entry("GetLibIssueBooksReturn", new String[]{"issued", "lstLibIssueBooksReturn"}),
            Map.entry("GetMsgSent", new String[]{"messages", "lstMsgSent"}),
            Map.entry("GetMessage", new String[]{"alerts", "lstMessageAlert"}),
            Map.entry("GetNotes", new String[]{"notes", "lstNotes"}),
            Map.entry("GetAssignment", new String[]{"assignments", "lstAssignment"}));

    private final JsonObject data;
    private final Path dir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private SchoolServer(int port) throws IOException {
        Path file = Paths.get(System.getProperty("school.data", "stubs/schoolserver/school-data.json")).toAbsolutePath();
        data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        dir = file.getParent();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) throws IOException {
        SchoolServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("school.port", "8080")));
        System.out.println("School server on port " + s.port());
    }

    /** Makes a change as the school office would: adds or replaces the row by id (removes it for the delete codes 3, 6, ..., 48) and logs it for GetLeastTable. */
    public synchronized void change(String table, String opType, JsonObject row) {
        JsonArray rows = data.getAsJsonArray(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (idOf(rows.get(i).getAsJsonObject()).equals(idOf(row))) rows.remove(i);
        }
        if (Integer.parseInt(opType) % 3 != 0) rows.add(row);
        JsonArray log = data.getAsJsonArray("changes");
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(log.size() + 1));
        c.addProperty("op_type", opType);
        c.addProperty("op_id", idOf(row));
        c.addProperty("Course", first(row, "Course", "classs", "MsgFrom", "MsgType"));
        c.addProperty("Batch", first(row, "Batch", "vdivision", "MsgTo"));
        c.addProperty("RegNo", first(row, "RegNo", "RegisterNo", "istudentid"));
        log.add(c);
    }

    /** Edits one field as the office would, without logging it: of the row with that id, or with a null id of the record (e.g. "school"); returns the old value. */
    public synchronized String set(String table, String id, String key, String value) {
        JsonObject row = id == null ? data.getAsJsonObject(table) : find(table, "id", id);
        String old = str(row, key);
        row.addProperty(key, value);
        return old;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] out = null;
        JsonObject r = null;
        try {
            synchronized (this) {
                if (path.startsWith("/index.php/app/api/")) {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JsonElement req = body.isBlank() ? null : JsonParser.parseString(body);
                    r = api(path.substring(19), req != null && req.isJsonObject() ? req.getAsJsonObject() : new JsonObject(), base);
                } else if (path.startsWith("/index.php/app/")) {
                    JsonObject q = new JsonObject();
                    String query = ex.getRequestURI().getQuery();
                    for (String p : query == null ? new String[0] : query.split("&")) {
                        q.addProperty(p.split("=", 2)[0], p.contains("=") ? p.split("=", 2)[1] : "");
                    }
                    r = app(path.substring(15), q, base);
                } else if (path.startsWith("/store/")) {
                    type = "text/html; charset=utf-8";
                    out = ("<html><body><div itemprop=\"softwareVersion\">" + str(data.getAsJsonObject("school"), "app_version")
                            + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
                } else {
                    Path f = dir.resolve(path.substring(1)).normalize();
                    if (f.startsWith(dir.resolve("img")) && Files.isRegularFile(f)) {
                        type = URLConnection.guessContentTypeFromName(f.toString());
                        out = Files.readAllBytes(f);
                    }
                }
                if (r != null) out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = null;
        }
        int code = out != null ? 200 : 404;
        if (out == null) out = "Not found".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 && type != null ? type : "text/plain");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // POST index.php/app/api/<name>: lower_case names reply error/message, ServiceName names reply response yes/no
    private JsonObject api(String name, JsonObject req, String base) {
        JsonObject m = req.has("msg") && req.get("msg").isJsonObject() ? req.getAsJsonObject("msg") : req;
        boolean legacy = Character.isUpperCase(name.charAt(0));
        String id = legacy ? get(m, "id") : null;
        JsonObject r = new JsonObject(), s;
        String[] list = LISTS.get(name);
        if (list != null) {
            JsonArray a = new JsonArray();
            for (JsonElement e : data.getAsJsonArray(list[0])) {
                JsonObject row = e.getAsJsonObject();
                if ((id != null ? id.equals(idOf(row)) : mine(row, or(get(m, "classs"), get(m, "Course")),
                        or(get(m, "vdivision"), get(m, "Batch")), or(get(m, "istudentid"), get(m, "RegNo")))) && fits(name, row, m)) a.add(row);
            }
            return reply(r, legacy, true, "", list[1], a);
        }
        switch (name) {
            case "student_login":
            case "VerifyLogin":
                s = find("students", "vusername", or(get(m, "vusername"), get(m, "UserName")));
                boolean ok = s != null && str(s, "password").equals(or(get(m, "password"), get(m, "Password")));
                return reply(r, legacy, ok, ok ? "Login successful" : "Invalid user name or password", "student_object", ok ? student(s, base) : null);
            case "get_student_profile":
            case "GetStudent":
                s = id != null ? find("students", "id", id) : find("students", "istudentid", get(m, "istudentid"));
                return reply(r, legacy, s != null, s != null ? "" : "Student not found", "student_object", s != null ? student(s, base) : null);
            case "notification_token":
                s = find("students", "istudentid", get(m, "istudentid"));
                if (s != null) s.addProperty("token", get(m, "token"));
                return reply(r, false, s != null, s != null ? "Token saved" : "Student not found", "", null);
            case "change_password":
                s = find("students", "istudentid", get(m, "istudentid"));
                if (s == null || !str(s, "password").equals(get(m, "oldpassword"))) {
                    return reply(r, false, false, "Old password is incorrect", "", null);
                }
                s.addProperty("password", get(m, "newpassword"));
                return reply(r, false, true, "Password changed successfully", "", null);
            case "ForgetPassword":
                s = find("students", "vcontactnumber", get(m, "EmailId"));
                return reply(r, true, s != null, s != null ? "Your password has been sent to " + str(s, "vcontactnumber")
                        : "This mobile number is not registered", "", null);
            case "DeleteMessage":
                for (JsonElement e : data.getAsJsonArray("alerts")) {
                    if (idOf(e.getAsJsonObject()).equals(id) && fits(name, e.getAsJsonObject(), m)) {
                        change("alerts", "48", e.getAsJsonObject());
                        return reply(r, true, true, "Message deleted", "", null);
                    }
                }
                return reply(r, true, false, "Message not found", "", null);
            case "ReplyMessage":
                if (find("students", "vusername", get(m, "UserName")) == null || get(m, "MsgTo") == null) {
                    return reply(r, true, false, "Message could not be sent", "", null);
                }
                JsonObject row = new JsonObject();
                int next = 0;
                for (JsonElement e : data.getAsJsonArray("messages")) next = Math.max(next, e.getAsJsonObject().get("id").getAsInt());
                row.addProperty("id", next + 1);
                for (String k : new String[]{"UserName", "MsgTo", "MsgFrom", "Subject", "Msg", "Attach"}) row.addProperty(k, get(m, k));
                row.addProperty("Date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                row.addProperty("Deleted", "0");
                row.addProperty("isread", 0);
                change("messages", "22", row);
                return reply(r, true, true, "Message sent", "", null);
            case "GetLeastTable":
                JsonArray a = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("changes")) {
                    if (e.getAsJsonObject().get("id").getAsInt() >= Integer.parseInt(or(id, "-1"))) a.add(e);
                }
                return reply(r, true, true, "", "lstLeastTable", a);
            default:
                return null;
        }
    }

    // GET index.php/app/<path>?query, read by hand with org.json
    private JsonObject app(String path, JsonObject q, String base) {
        JsonObject r = new JsonObject(), items = new JsonObject();
        JsonObject s = find("students", "vusername", get(q, "reg_id"));
        int n = 0;
        switch (path) {
            case "get_profile":
                r.addProperty("school_logo", base + str(data.getAsJsonObject("school"), "logo"));
                return r;
            case "update_device_id":
                boolean in = "login".equals(get(q, "status")), ok = s != null && (in || "logout".equals(get(q, "status")));
                if (ok) s.addProperty("deviceid", in ? get(q, "device_id") : "");
                r.addProperty("success", ok ? "success" : "error");
                return r;
            case "Get_message_detail":
                for (JsonElement e : data.getAsJsonArray("alerts")) {
                    JsonObject a = e.getAsJsonObject(), msg = new JsonObject();
                    if (s == null || !mine(a, s)) continue;
                    String t = str(a, "MsgType").toLowerCase();
                    msg.addProperty("status", t.equals("f") ? "3" : !t.equals("h") ? "1" : str(a, "Type").equalsIgnoreCase("personal") ? "5" : "4");
                    msg.addProperty("massage", str(a, "Message"));
                    msg.addProperty("date", str(a, "Date").replace('/', '-'));
                    items.add("message_" + ++n, msg);
                }
                r.addProperty("total_messages", n);
                r.add("message", items);
                return r;
            case "fees_collection":
                for (JsonElement e : data.getAsJsonArray("fees")) {
                    JsonObject f = e.getAsJsonObject(), fee = new JsonObject();
                    if (s == null || !mine(f, s)) continue;
                    fee.addProperty("Receipt_id", str(f, "id"));
                    fee.addProperty("dFromMonth", str(f, "FromMonth"));
                    fee.addProperty("dToMonth", str(f, "ToMonth"));
                    fee.addProperty("iTotalFees", str(f, "TotalAmt"));
                    fee.addProperty("dFeesReceivedDate", str(f, "Date"));
                    items.add("fees_" + ++n, fee);
                }
                r.addProperty("success", n > 0 ? "success" : "error");
                r.addProperty("count", n);
                r.add("fees_detail", items);
                return r;
            case "fees_collection/individual_fees":
                JsonObject f = find("fees", "id", get(q, "Receipt_id"));
                if (f != null) {
                    for (JsonElement e : f.getAsJsonArray("lstFeesCollectionDetails")) {
                        items.addProperty("fees_amount_" + ++n, str(e.getAsJsonObject(), "FeesAmt"));
                    }
                }
                r.addProperty("success", f != null ? "success" : "error");
                r.add("fees_detail", items);
                return r;
            default:
                return null;
        }
    }

    private static JsonObject reply(JsonObject r, boolean legacy, boolean ok, String text, String key, JsonElement payload) {
        if (legacy) {
            r.addProperty("response", ok ? "yes" : "no");
            r.addProperty("msg", text);
            if (!ok) r.addProperty("errmsg", text);
        } else {
            r.addProperty("error", !ok);
            r.addProperty("message", text);
        }
        if (payload != null) r.add(key, payload);
        return r;
    }

    // request filters beyond the asker's class, division and student id
    private static boolean fits(String name, JsonObject row, JsonObject m) {
        switch (name) {
            case "get_student_attendence":
                return inMonth(str(row, "date_attendence"), m);
            case "get_holiday":
                return inMonth(str(row, "StartDate"), m);
            case "get_exam_detail":
                return str(row, "examcategoryid").equals(get(m, "iexamcategoryid")) && str(row, "status").equals(get(m, "status"));
            case "get_syllabus":
                return str(row, "isubjectid").equals(get(m, "isubjectid"));
            case "GetMsgSent":
                String who = get(m, "MsgFromTo");
                return who == null || who.equals(str(row, "MsgFrom")) || who.equals(str(row, "MsgTo"));
            case "GetMessage":
            case "DeleteMessage":
                return get(m, "MsgType") == null || get(m, "MsgType").equalsIgnoreCase(str(row, "MsgType"));
            default:
                return true;
        }
    }

    private static boolean inMonth(String date, JsonObject m) {
        String[] d = date.split("/");
        String month = get(m, "month"), year = get(m, "year");
        return (month == null || month.equals("0") || Integer.parseInt(month) == Integer.parseInt(d[1]))
                && (year == null || year.equals("0") || year.equals(d[2]));
    }

    // a row is the asker's when each of its class/division/student fields matches the request (or says "all")
    private static boolean mine(JsonObject row, String cls, String div, String sid) {
        return match(row, cls, "classs", "Course") && match(row, div, "vdivision", "Batch") && match(row, sid, "istudentid", "RegNo", "RegisterNo");
    }

    private static boolean mine(JsonObject row, JsonObject student) {
        return mine(row, str(student, "classs"), str(student, "vdivision"), str(student, "istudentid"));
    }

    private static boolean match(JsonObject row, String want, String... keys) {
        for (String k : keys) {
            if (row.has(k)) return str(row, k).equals(want) || str(row, k).toLowerCase().contains("all");
        }
        return true;
    }

    private JsonObject student(JsonObject s, String base) {
        JsonObject c = s.deepCopy();
        c.remove("password");
        c.addProperty("vprofileimage", base + str(s, "vprofileimage"));
        return c;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String idOf(JsonObject row) {
        return first(row, "id", "itimetableid", "iexamid");
    }

    private static String first(JsonObject row, String... keys) {
        for (String k : keys) if (row.has(k)) return str(row, k);
        return "";
    }

    private static String or(String a, String b) {
        return a != null ? a : b;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // request keys are read case-insensitively (the request classes spell them either way)
    private static String get(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull() && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        }
        return null;
    }
}
