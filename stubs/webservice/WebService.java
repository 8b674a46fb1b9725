// Stands in for the 96345 hotline company's web service, which can't be had: a small HTTP server
// on 127.0.0.1 that answers the app's calls (login, SIM binding, work orders, income, bulletins,
// notices, version check, apk download, log upload) from a JSON data file kept in memory.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WebService {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter APP_DATE =
            DateTimeFormatter.ofPattern("uuuu-M-d HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    private static final String[] LOGIN_KEYS = {"ComID", "ComName", "CoinID", "ISVALID", "IMSR", "ComAdd",
            "ComLeader", "ComTel", "ServiceTime", "ServiceContent", "JoinDate"};
    private static final String[] ORDER_KEYS = {"EventID", "HelpName", "EventDesc", "GpsX", "GpsY", "SendDate",
            "HelpTel", "EventAdd", "CscTypeZL", "ComContent", "ComHelpPay", "HelpPay", "HandleDesc", "HandleDate"};
    private static final String[] INCOME_KEYS = {"EventDesc", "HandleDate", "ComHelpPay"};
    private static final String[] NEWS_KEYS = {"Title", "AddDate", "Author", "Content"};
    private static final Pattern FILE_PART = Pattern.compile("name=\"ErrorLog\"[^\r\n]*?filename=\"([^\"]*)\"");

    /** The live state: companies, users, orders, bulletins, notices, version, apk. */
    public final JSONObject data;
    private final File apkDir;
    private final File uploadDir;
    private HttpServer server;
    private ExecutorService executor;

    public WebService(File dataFile, File uploadDir) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8));
        this.apkDir = new File(dataFile.getAbsoluteFile().getParentFile(), "apk");
        this.uploadDir = uploadDir;
    }

    /** Starts listening on 127.0.0.1 (port 0 = a free port); returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8011;
        WebService service = new WebService(new File("stubs/data.json"), new File("target/uploads"));
        System.out.println("WebService listening on http://127.0.0.1:" + service.start(port));
    }

    // ---- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/apk/")) {
                serveApk(ex, path.substring("/apk/".length()));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String reply = null;
            if (method.equals("POST")) {
                synchronized (data) {
                    reply = answer(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
            }
            if (reply == null) {
                send(ex, 404, "not found".getBytes(UTF_8), "text/plain; charset=utf-8");
            } else {
                send(ex, 200, reply.getBytes(UTF_8), "text/plain; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, e.toString().getBytes(UTF_8), "text/plain; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveApk(HttpExchange ex, String name) throws IOException {
        File file = new File(apkDir, name);
        if (name.contains("/") || name.contains("\\") || !file.isFile()) {
            send(ex, 404, "not found".getBytes(UTF_8), "text/plain; charset=utf-8");
        } else {
            send(ex, 200, Files.readAllBytes(file.toPath()), "application/vnd.android.package-archive");
        }
    }

    /** The reply body for a POST to path, or null for an unknown path. */
    private String answer(String path, String contentType, byte[] body) throws IOException, JSONException {
        if (path.equals("/account/uploadFile")) {
            return upload(contentType, body);
        }
        Map<String, String> f = form(new String(body, UTF_8));
        String org = f.get("orgID");
        switch (path) {
            case "/account/login":
                return login(f.get("userName"), f.get("password"));
            case "/account/bindUserIMSI":
                return bind(f.get("imsi"), f.get("coinID"));
            case "/workcase/GetToDoOrder":
                return page(orders(org, false), f, ORDER_KEYS);
            case "/workcase/GetPhoneDoneList":
                return page(orders(org, true), f, ORDER_KEYS);
            case "/workcase/CommitOrderInfo":
                return commit(f.get("eventID"), f.get("comHelpPay"), f.get("comContent"));
            case "/workcase/GetOrgAllIncome":
                return allIncome(org);
            case "/workcase/GetOrgIncomeDetail":
                return orNull(json(orders(org, true), INCOME_KEYS));
            case "/workcase/GetOrderToalByDate":
                return countByDate(org, f.get("beginDate"), f.get("endDate"));
            case "/workcase/GetServiceBulletin":
                return page(newestFirst(list("bulletins"), "AddDate"), f, NEWS_KEYS);
            case "/workcase/GetNotice":
                return page(newestFirst(list("notices"), "AddDate"), f, NEWS_KEYS);
            case "/account/checkVersionUpdate":
                String newest = data.optString("version");
                return newest.equals(f.get("version")) ? "notneedupdate" : JSONObject.quote(data.optString("apk"));
            default:
                return null;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return fields;
    }

    // ---- the calls

    private String login(String userName, String password) throws JSONException {
        for (JSONObject user : list("users")) {
            if (user.optString("UserName").equals(userName) && user.optString("Password").equals(password)) {
                JSONObject company = find("companies", "ComID", user.optString("ComID"));
                if (company == null) {
                    company = new JSONObject();
                }
                JSONObject reply = new JSONObject();
                for (String key : LOGIN_KEYS) {
                    reply.put(key, value(user.has(key) ? user : company, key));
                }
                return reply.toString();
            }
        }
        return "登录失败";
    }

    private String bind(String imsi, String coinID) throws JSONException {
        JSONObject user = find("users", "CoinID", coinID);
        if (user == null || imsi == null) {
            return "绑定失败";
        }
        user.put("IMSR", imsi);
        return "绑定成功";
    }

    private String commit(String eventID, String comHelpPay, String comContent) throws JSONException {
        JSONObject order = find("orders", "EventID", eventID);
        Integer pay = toInt(comHelpPay);
        if (order == null || !order.isNull("HandleDate") || pay == null) {
            return "false";
        }
        order.put("ComHelpPay", pay);
        order.put("ComContent", comContent == null ? JSONObject.NULL : comContent);
        order.put("HandleDate", LocalDateTime.now().format(DATE));
        return "true";
    }

    private String allIncome(String org) throws JSONException {
        long sum = 0;
        for (JSONObject order : orders(org, true)) {
            sum += order.optLong("ComHelpPay");
        }
        return String.valueOf(sum);
    }

    private String countByDate(String org, String beginDate, String endDate) throws JSONException {
        String begin;
        String end;
        try {
            begin = LocalDateTime.parse(String.valueOf(beginDate), APP_DATE).format(DATE);
            end = LocalDateTime.parse(String.valueOf(endDate), APP_DATE).format(DATE);
        } catch (DateTimeParseException e) {
            return "查询失败";
        }
        int count = 0;
        for (JSONObject order : orders(org, true)) {
            String handled = text(order, "HandleDate");
            if (handled.compareTo(begin) >= 0 && handled.compareTo(end) <= 0) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    /** Stores the multipart part named ErrorLog under its file name in uploadDir. */
    private String upload(String contentType, byte[] body) throws IOException {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return "false";
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps every byte to one char and back, so the file's bytes survive unchanged
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher m = FILE_PART.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (!m.find() || !part.endsWith("\r\n")) {
                continue;
            }
            String name = new String(m.group(1).getBytes(ISO_8859_1), UTF_8);
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                return "false";
            }
            uploadDir.mkdirs();
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
            Files.write(new File(uploadDir, name).toPath(), content);
            return "true";
        }
        return "false";
    }

    // ---- state helpers

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private JSONObject find(String name, String key, String wanted) throws JSONException {
        for (JSONObject item : list(name)) {
            if (!item.isNull(key) && item.optString(key).equals(wanted)) {
                return item;
            }
        }
        return null;
    }

    /** The org's to-do orders newest sent first, or its done orders newest handled first. */
    private List<JSONObject> orders(String org, boolean done) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject order : list("orders")) {
            if (order.optString("OrgID").equals(org) && order.isNull("HandleDate") != done) {
                result.add(order);
            }
        }
        return newestFirst(result, done ? "HandleDate" : "SendDate");
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items, String dateKey) {
        items.sort(Comparator.comparing((JSONObject item) -> text(item, dateKey)).reversed());
        return items;
    }

    /** The 1-based slice [start, start + count) of items as a JSON array text, or "null" when empty. */
    private static String page(List<JSONObject> items, Map<String, String> f, String[] keys) throws JSONException {
        Integer start = toInt(f.get("start"));
        Integer count = toInt(f.get("count"));
        if (start == null || count == null || count <= 0) {
            return "null";
        }
        int from = Math.min(Math.max(start, 1) - 1, items.size());
        int to = (int) Math.min((long) from + count, items.size());
        return orNull(json(items.subList(from, to), keys));
    }

    private static JSONArray json(List<JSONObject> items, String[] keys) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            JSONObject copy = new JSONObject();
            for (String key : keys) {
                copy.put(key, value(item, key));
            }
            array.put(copy);
        }
        return array;
    }

    private static String orNull(JSONArray array) {
        return array.length() == 0 ? "null" : array.toString();
    }

    /** The item's value for key, JSONObject.NULL when missing or null (put(key, null) would drop the key). */
    private static Object value(JSONObject item, String key) throws JSONException {
        return item.isNull(key) ? JSONObject.NULL : item.get(key);
    }

    /** The item's string for key, "" when missing or null (sorts last among newest-first dates). */
    private static String text(JSONObject item, String key) {
        return item.isNull(key) ? "" : item.optString(key);
    }

    private static Integer toInt(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
