/*
 * Answers these requests from app.json, which is read again on each request, so the data can be
 * changed while the stub runs. handle returns false for any host or path it does not claim.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own services and its backend, computed from app.json (the published
 * versions, the hot-fix range, the APK size):
 * - update check http://www.weatherapp.example/pixelweather/update.php: the newest version as
 *   {"versionCode","versionName","updateContent","downLink"} (downLink = API home + "app.apk");
 * - hot-fix check {API home}api/HotFix.php?version=N: {"status":0} when N is the newest build,
 *   {"status":1,"patchName","patchVersion"} when N >= hotFix.minimum, status 2 with the same fields
 *   when older (that build's patch address then answers 404);
 *   the patch itself at {API home}api/hotFix/{patchName};
 * - the APK at {API home}app.apk (apkSize bytes);
 * - crash upload POST {API home}api/CrashRecord.php, form "error=..": stored, answered with a text
 *   naming the stored report;
 * - Bmob table query http://api.bmob.cn/1/classes/NewVersionModel?limit=&order=: the versions as
 *   rows {"results":[..]}, sorted by the order keys ("-" descending), limited.
 * The API home is the environment's PIXEL_API_HOME (as for the app), else 127.0.0.1:stub.port.
 * System properties for tests: stub.app.newest (newest published build; later ones are hidden),
 * stub.app.minimum (oldest build that still gets a patch), stub.bmob.fail=true (the backend
 * answers an error).
 */
public class AppRoutes implements StubServer.Route {

    private static final Pattern PATCH = Pattern.compile("fix-(\\d+)-(\\d+)\\.patch");
    private static final List<String> crashes = new ArrayList<>();

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        String host = request.host.toLowerCase(Locale.ROOT);
        String path = request.path;
        if (host.equals("www.weatherapp.example") && path.equals("/pixelweather/update.php")) {
            update(request);
            return true;
        }
        if (host.equals("api.bmob.cn") && path.startsWith("/1/classes/")) {
            bmob(request, path.substring("/1/classes/".length()));
            return true;
        }
        URI home = URI.create(apiHome());
        if (!host.equalsIgnoreCase(home.getHost()) || !path.startsWith(home.getPath())) return false;
        String rest = path.substring(home.getPath().length());
        if (rest.equals("api/HotFix.php")) {
            hotFix(request);
        } else if (rest.startsWith("api/hotFix/")) {
            patch(request, rest.substring("api/hotFix/".length()));
        } else if (rest.equals("app.apk")) {
            apk(request);
        } else if (rest.equals("api/CrashRecord.php")) {
            crash(request);
        } else {
            return false;
        }
        return true;
    }

    static String apiHome() {
        String home = System.getenv("PIXEL_API_HOME");
        return home == null || home.isEmpty() ? "http://127.0.0.1:" + StubServer.port() + "/" : home;
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(StubServer.text("app.json")).getAsJsonObject();
    }

    /** The published versions up to stub.app.newest, each with its download link. */
    private static List<JsonObject> versions(JsonObject data) {
        Integer newest = Integer.getInteger("stub.app.newest");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (newest != null && v.get("buildCode").getAsInt() > newest) continue;
            v.addProperty("updatedAt", v.get("createdAt").getAsString());
            v.addProperty("downloadLink", apiHome() + "app.apk");
            list.add(v);
        }
        return list;
    }

    private static JsonObject newest(JsonObject data) {
        JsonObject best = null;
        for (JsonObject v : versions(data)) {
            if (best == null || v.get("buildCode").getAsInt() > best.get("buildCode").getAsInt()) best = v;
        }
        return best;
    }

    private static void update(StubServer.Request request) throws IOException {
        JsonObject v = newest(data());
        if (v == null) {
            request.send(404, "text/plain", "no published version");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("versionCode", v.get("buildCode").getAsInt());
        answer.addProperty("versionName", v.get("updateName").getAsString());
        answer.addProperty("updateContent", v.get("updateContent").getAsString());
        answer.addProperty("downLink", v.get("downloadLink").getAsString());
        request.send(200, "application/json", answer.toString());
    }

    /** Patch version of build n, or -1 when n gets none (newest, or too old). */
    private static int patchFor(JsonObject data, int n) {
        JsonObject v = newest(data);
        JsonObject hotFix = data.getAsJsonObject("hotFix");
        int minimum = Integer.getInteger("stub.app.minimum", hotFix.get("minimum").getAsInt());
        return v != null && n < v.get("buildCode").getAsInt() && n >= minimum ? hotFix.get("patchVersion").getAsInt() : -1;
    }

    private static void hotFix(StubServer.Request request) throws IOException {
        int n;
        try {
            n = Integer.parseInt(request.query.getOrDefault("version", ""));
        } catch (NumberFormatException e) {
            request.send(400, "text/plain", "version must be a build number");
            return;
        }
        JsonObject data = data();
        JsonObject newest = newest(data);
        JsonObject answer = new JsonObject();
        int patch = patchFor(data, n);
        if (newest == null || n >= newest.get("buildCode").getAsInt()) {
            answer.addProperty("status", 0);
        } else {
            // a build too old for the current patch is told its name and version all the same
            int current = data.getAsJsonObject("hotFix").get("patchVersion").getAsInt();
            answer.addProperty("status", patch >= 0 ? 1 : 2);
            answer.addProperty("patchName", "fix-" + n + "-" + current + ".patch");
            answer.addProperty("patchVersion", current);
        }
        request.send(200, "application/json", answer.toString());
    }

    private static void patch(StubServer.Request request, String name) throws IOException {
        Matcher m = PATCH.matcher(name);
        if (!m.matches() || patchFor(data(), Integer.parseInt(m.group(1))) != Integer.parseInt(m.group(2))) {
            request.send(404, "text/plain", "no such patch: " + name);
            return;
        }
        String text = "PIXEL-PATCH\nbuild=" + m.group(1) + "\npatch=" + m.group(2) + "\n";
        request.send(200, "application/octet-stream", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void apk(StubServer.Request request) throws IOException {
        JsonObject data = data();
        JsonObject v = newest(data);
        // A real APK is a ZIP archive. This body is only a one-line text header followed by filler
        // bytes (i * 31), so it cannot be installed or opened as a package.
        byte[] head = ("APK " + (v == null ? "-" : v.get("updateName").getAsString() + " (" + v.get("buildCode") + ")") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[Math.max(head.length, data.get("apkSize").getAsInt())];
        for (int i = 0; i < apk.length; i++) apk[i] = i < head.length ? head[i] : (byte) (i * 31);
        request.send(200, "application/vnd.android.package-archive", apk);
    }

    private static void crash(StubServer.Request request) throws IOException {
        String error = StubServer.parseForm(request.body).get("error");
        if (!request.method.equals("POST") || error == null || error.trim().isEmpty()) {
            request.send(400, "text/plain", "POST a form with error=<trace>");
            return;
        }
        int number;
        synchronized (crashes) {
            crashes.add(error);
            number = crashes.size();
        }
        String[] lines = error.trim().split("\n");
        request.send(200, "text/plain", "已记录崩溃报告 #" + number + "（" + lines.length + " 行）：" + lines[0].trim());
    }

    /**
     * The Bmob REST API requires the X-Bmob-Application-Id and X-Bmob-REST-API-Key headers; this
     * stub checks no headers at all. It also ignores every query parameter except order and limit,
     * so where and skip have no effect on the rows returned.
     */
    private static void bmob(StubServer.Request request, String table) throws IOException {
        JsonObject answer = new JsonObject();
        if (Boolean.getBoolean("stub.bmob.fail")) {
            answer.addProperty("code", 503);
            answer.addProperty("error", "backend unavailable");
            request.send(503, "application/json", answer.toString());
            return;
        }
        if (!table.equals("NewVersionModel")) {
            answer.addProperty("code", 101);
            answer.addProperty("error", "object not found for " + table + ".");
            request.send(404, "application/json", answer.toString());
            return;
        }
        List<JsonObject> rows = versions(data());
        String order = request.query.get("order");
        if (order != null && !order.isEmpty()) {
            Comparator<JsonObject> comparator = null;
            for (String key : order.split(",")) {
                boolean descending = key.startsWith("-");
                String name = descending ? key.substring(1) : key;
                Comparator<JsonObject> c = (a, b) -> compare(a.get(name), b.get(name));
                if (descending) c = c.reversed();
                comparator = comparator == null ? c : comparator.thenComparing(c);
            }
            Collections.sort(rows, comparator);
        }
        int limit = 100;
        try {
            limit = Integer.parseInt(request.query.getOrDefault("limit", "100"));
        } catch (NumberFormatException ignored) {
            // Bmob's default page
        }
        JsonArray results = new JsonArray();
        for (JsonObject row : rows.subList(0, Math.max(0, Math.min(limit, rows.size())))) results.add(row);
        answer.add("results", results);
        request.send(200, "application/json", answer.toString());
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.isJsonPrimitive() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
