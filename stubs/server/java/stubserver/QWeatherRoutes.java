/*
 * Every answer is computed on each request from qweather.json, which is cached after the first
 * read, and the clock. handle returns false for any host or path it does not claim.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the QWeather web API: the GeoAPI city lookup (geoapi.qweather.com/v2/city/lookup)
 * and the weather data API (devapi.qweather.com or api.qweather.com: /v7/weather/now, 3d, 7d, 15d,
 * 24h, /v7/air/now, /v7/warning/now, /v7/indices/1d, /v7/astronomy/moon). Answers are JSON in the
 * API's format, computed from the request, the clock and qweather.json: the temperature follows
 * the city's season and the hour of day, the condition the city's cycle over the days, sun and moon
 * times the city's place and the lunar cycle. Checks, in this order: the sign of the parameters
 * against the key of their username (keys from PIXEL_KEY_NAME_n/PIXEL_KEY_n, n = 1, 2) else "401";
 * weather data for a username listed in the system property stub.qweather.exhausted (comma
 * separated) gets "402" (the city lookup is not counted); no location "400"; unknown one "404".
 * The system property stub.qweather.down=true (read per request) makes every answer a 503 text.
 */
public class QWeatherRoutes implements StubServer.Route {

    private static final List<String> PATHS = Arrays.asList("/v7/weather/now", "/v7/weather/3d", "/v7/weather/7d",
            "/v7/weather/15d", "/v7/weather/24h", "/v7/air/now", "/v7/warning/now", "/v7/indices/1d", "/v7/astronomy/moon");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmxxx");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final String[] WIND_DIRS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final int[] WIND_SPEEDS = {1, 3, 9, 16, 24, 34, 44, 55};
    private static final String[] PHASES = {"新月", "蛾眉月", "上弦月", "盈凸月", "满月", "亏凸月", "下弦月", "残月"};
    /** Upper ends of the phases as parts of the lunar cycle; the last one is a new moon again. */
    private static final double[] PHASE_ENDS = {0.0339, 0.2161, 0.2839, 0.4661, 0.5339, 0.7161, 0.7839, 0.9661};
    private static final double SYNODIC_DAYS = 29.530588853;
    /** A new moon: 2000-01-06 18:14 UTC. */
    private static final long NEW_MOON = 947182440L;
    /** AQI breakpoints and the PM2.5 (µg/m³) at each. */
    private static final double[] AQI = {0, 50, 100, 150, 200, 300, 400, 500};
    private static final double[] PM25 = {0, 35, 75, 115, 150, 250, 350, 500};
    private static final String[] AIR = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    private JsonObject data;

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        String host = request.host.toLowerCase(Locale.ROOT);
        boolean geo = host.equals("geoapi.qweather.com") && request.path.equals("/v2/city/lookup");
        boolean weather = (host.equals("devapi.qweather.com") || host.equals("api.qweather.com")) && PATHS.contains(request.path);
        if (!geo && !weather) return false;
        if (Boolean.getBoolean("stub.qweather.down")) {
            request.send(503, "text/plain", "service unavailable");
            return true;
        }
        request.send(200, "application/json", answer(request.path, request.query, geo).toString());
        return true;
    }

    private JsonObject answer(String path, Map<String, String> query, boolean geo) throws IOException {
        String user = query.get("username");
        String key = key(user);
        // The QWeather API also accepts a plain key parameter as authentication. This stub accepts
        // only a username with a matching sign, so a request that carries just key= is answered
        // with 401.
        if (key == null || !sign(query, key).equals(query.get("sign"))) return code("401");
        if (!geo && Arrays.asList(System.getProperty("stub.qweather.exhausted", "").split("\\s*,\\s*")).contains(user)) {
            return code("402");
        }
        String location = query.get("location");
        if (location == null || location.trim().isEmpty()) return code("400");
        if (geo) return lookup(location.trim(), query.get("range"), query.get("number"));
        JsonObject city = find(location.trim());
        if (city == null) return code("404");
        OffsetDateTime now = OffsetDateTime.now(zone(city));
        switch (path) {
            case "/v7/weather/now":
                return now(city, now);
            case "/v7/weather/24h":
                return hourly(city, now);
            case "/v7/air/now":
                return air(city, now);
            case "/v7/warning/now":
                return warning(city, now);
            case "/v7/indices/1d":
                return indices(city, now, query.get("type"));
            case "/v7/astronomy/moon":
                return moon(city, now, query.get("date"));
            default:
                // weather/3d, 7d, 15d
                return daily(city, now, Integer.parseInt(path.substring(12, path.length() - 1)));
        }
    }

    // ------------------------------------------------------------------ requests

    /** The key of a public id, from the environment (or a system property of the same name). */
    private static String key(String user) {
        if (user == null) return null;
        for (int i = 1; i <= 2; i++) {
            if (user.equals(env("PIXEL_KEY_NAME_" + i))) return env("PIXEL_KEY_" + i);
        }
        return null;
    }

    private static String env(String name) {
        String value = System.getenv(name);
        return value != null ? value : System.getProperty(name);
    }

    /** MD5 of the parameters with a value, but sign, sorted by name as "a=1&b=2", then the key. */
    static String sign(Map<String, String> query, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("key") || e.getValue().isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + key).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JsonObject data() throws IOException {
        if (data == null) data = JsonParser.parseString(StubServer.text("qweather.json")).getAsJsonObject();
        return data;
    }

    private List<JsonObject> list(String name) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray(name)) list.add(e.getAsJsonObject());
        return list;
    }

    /** A city by id ("101010100" or "CN101010100") or the one nearest to "lon,lat"; else null. */
    private JsonObject find(String location) throws IOException {
        String id = location.regionMatches(true, 0, "CN", 0, 2) ? location.substring(2) : location;
        for (JsonObject city : list("cities")) {
            if (str(city, "id").equals(id)) return city;
        }
        if (!location.matches("-?\\d{1,3}(\\.\\d+)?,-?\\d{1,2}(\\.\\d+)?")) return null;
        double lon = Double.parseDouble(location.split(",")[0]);
        double lat = Double.parseDouble(location.split(",")[1]);
        if (Math.abs(lon) > 180 || Math.abs(lat) > 90) return null;
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject city : list("cities")) {
            double dx = (num(city, "lon") - lon) * Math.cos(Math.toRadians(lat));
            double dy = num(city, "lat") - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = city;
            }
        }
        return nearest;
    }

    // ------------------------------------------------------------------ answers

    private JsonObject lookup(String location, String range, String number) throws IOException {
        int max = number == null || !number.matches("\\d+") ? 10 : Math.max(1, Math.min(20, Integer.parseInt(number)));
        JsonArray found = new JsonArray();
        // every city of the data lies in China
        if (range == null || range.isEmpty() || range.equalsIgnoreCase("cn") || range.equalsIgnoreCase("world")) {
            JsonObject city = find(location);
            for (JsonObject c : city != null ? Arrays.asList(city) : list("cities")) {
                String name = str(c, "name");
                if (found.size() < max && (city != null || name.contains(location) || location.startsWith(name)
                        || str(c, "adm1").startsWith(location))) {
                    found.add(obj("name", name, "id", str(c, "id"), "lat", str(c, "lat"), "lon", str(c, "lon"),
                            "adm2", str(c, "adm2"), "adm1", str(c, "adm1"), "country", str(c, "country"), "tz", str(c, "tz"),
                            "utcOffset", str(c, "utcOffset"), "isDst", "0", "type", "city", "rank", "10"));
                }
            }
        }
        if (found.size() == 0) return code("404");
        JsonObject answer = code("200");
        answer.add("location", found);
        return answer;
    }

    private JsonObject now(JsonObject city, OffsetDateTime now) throws IOException {
        Day d = day(city, now.toLocalDate());
        int temp = (int) Math.round(d.temp(now.getHour() + now.getMinute() / 60.0));
        int feelsLike = temp < 20 ? temp - d.windScale + 1 : temp + (d.humidity > 70 ? 2 : 0);
        JsonObject answer = answer(now);
        answer.add("now", obj("obsTime", updated(now), "temp", temp, "feelsLike", feelsLike,
                "icon", d.icon(now.getHour()), "text", str(d.cond, "text"), "wind360", d.windDir * 45,
                "windDir", WIND_DIRS[d.windDir], "windScale", d.windScale, "windSpeed", WIND_SPEEDS[d.windScale],
                "humidity", d.humidity, "precip", decimal(num(d.cond, "precip") / 10), "pressure", d.pressure,
                "vis", str(d.cond, "vis"), "cloud", str(d.cond, "cloud"), "dew", temp - (100 - d.humidity) / 5));
        return answer;
    }

    private JsonObject daily(JsonObject city, OffsetDateTime now, int days) throws IOException {
        JsonArray list = new JsonArray();
        for (int i = 0; i < days; i++) {
            Day d = day(city, now.toLocalDate().plusDays(i));
            double moonrise = d.moonrise();
            list.add(obj("fxDate", d.date, "sunrise", hm(d.sunrise()), "sunset", hm(d.sunset()),
                    "moonrise", hm(moonrise), "moonset", hm(moonrise + 12.4), "moonPhase", PHASES[phase(d.moonAge())],
                    "tempMax", d.tempMax, "tempMin", d.tempMin, "iconDay", str(d.cond, "icon"), "textDay", str(d.cond, "text"),
                    "iconNight", str(d.cond, "night"), "textNight", str(d.cond, "text"), "wind360Day", d.windDir * 45,
                    "windDirDay", WIND_DIRS[d.windDir], "windScaleDay", d.windScale + "-" + (d.windScale + 1),
                    "windSpeedDay", WIND_SPEEDS[d.windScale], "humidity", d.humidity, "precip", decimal(num(d.cond, "precip")),
                    "pressure", d.pressure, "vis", str(d.cond, "vis"), "cloud", str(d.cond, "cloud"), "uvIndex", d.uv()));
        }
        JsonObject answer = answer(now);
        answer.add("daily", list);
        return answer;
    }

    /** The 24 hours from the next full hour. */
    private JsonObject hourly(JsonObject city, OffsetDateTime now) throws IOException {
        JsonArray list = new JsonArray();
        OffsetDateTime t = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++) {
            t = t.plusHours(1);
            Day d = day(city, t.toLocalDate());
            list.add(obj("fxTime", t.format(TIME), "temp", Math.round(d.temp(t.getHour())), "icon", d.icon(t.getHour()),
                    "text", str(d.cond, "text"), "wind360", d.windDir * 45, "windDir", WIND_DIRS[d.windDir],
                    "windScale", d.windScale, "humidity", d.humidity, "pop", d.bad() * 40,
                    "precip", decimal(num(d.cond, "precip") / 24), "pressure", d.pressure, "cloud", str(d.cond, "cloud")));
        }
        JsonObject answer = answer(now);
        answer.add("hourly", list);
        return answer;
    }

    private JsonObject air(JsonObject city, OffsetDateTime now) throws IOException {
        Day d = day(city, now.toLocalDate());
        int aqi = Math.max(10, d.aqi + now.getHour() % 5 - 2);
        int level = 0;
        while (level < 5 && aqi > AQI[level + 1]) level++;
        int i = 1;
        while (i < AQI.length - 1 && aqi > AQI[i]) i++;
        double pm25 = PM25[i - 1] + (aqi - AQI[i - 1]) * (PM25[i] - PM25[i - 1]) / (AQI[i] - AQI[i - 1]);
        JsonObject answer = answer(now);
        answer.add("now", obj("pubTime", now.truncatedTo(ChronoUnit.HOURS).format(TIME), "aqi", aqi, "level", level + 1,
                "category", AIR[level], "primary", aqi > 50 ? "PM2.5" : "NA", "pm10", Math.round(pm25 * 1.6),
                "pm2p5", Math.round(pm25), "no2", 12 + aqi / 3, "so2", 3 + aqi / 25, "co", decimal(0.3 + aqi / 250.0),
                "o3", d.bad() == 0 ? 85 : 45));
        return answer;
    }

    /** The city's warning of the data, issued an hour ago, else an empty list. */
    private JsonObject warning(JsonObject city, OffsetDateTime now) {
        JsonArray list = new JsonArray();
        if (city.has("warning")) {
            JsonObject w = city.getAsJsonObject("warning");
            OffsetDateTime pub = now.truncatedTo(ChronoUnit.HOURS).minusHours(1);
            String sender = str(city, "adm2") + "市气象台";
            String kind = str(w, "typeName") + str(w, "level") + "预警";
            list.add(obj("id", str(city, "id") + pub.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")), "sender", sender,
                    "pubTime", pub.format(TIME), "title", sender + "发布" + kind, "startTime", pub.format(TIME),
                    "endTime", pub.plusDays(1).format(TIME), "status", "active", "level", str(w, "level"),
                    "typeName", str(w, "typeName"), "text", sender + pub.format(DateTimeFormatter.ofPattern("M月d日H时"))
                            + "发布" + kind + "信号：" + str(w, "text")));
        }
        JsonObject answer = answer(now);
        answer.add("warning", list);
        return answer;
    }

    /** type: "0" for all, else ids joined by ","; the category follows the day's figures. */
    private JsonObject indices(JsonObject city, OffsetDateTime now, String type) throws IOException {
        Day d = day(city, now.toLocalDate());
        List<String> types = Arrays.asList((type == null ? "0" : type).split(","));
        JsonArray list = new JsonArray();
        for (JsonObject index : list("indices")) {
            if (!types.contains("0") && !types.contains(str(index, "type"))) continue;
            double value = d.figure(str(index, "by"));
            int level = 0;
            for (JsonElement step : index.getAsJsonArray("steps")) if (value >= step.getAsDouble()) level++;
            list.add(obj("date", d.date, "type", str(index, "type"), "name", str(index, "name"), "level", level + 1,
                    "category", index.getAsJsonArray("cats").get(level).getAsString(),
                    "text", index.getAsJsonArray("texts").get(level).getAsString()));
        }
        JsonObject answer = answer(now);
        answer.add("daily", list);
        return answer;
    }

    /** date: yyyyMMdd; moonrise/moonset of that day and its phase hour by hour. */
    private JsonObject moon(JsonObject city, OffsetDateTime now, String date) throws IOException {
        LocalDate day;
        try {
            day = LocalDate.parse(date == null ? "" : date, DAY);
        } catch (Exception e) {
            return code("400");
        }
        Day d = day(city, day);
        double rise = d.moonrise();
        JsonObject answer = answer(now);
        answer.addProperty("moonrise", at(day, rise, city));
        answer.addProperty("moonset", at(day, rise + 12.4, city));
        JsonArray phases = new JsonArray();
        for (int h = 0; h < 24; h++) {
            OffsetDateTime t = day.atTime(h, 0).atOffset(zone(city));
            double part = age(t) / SYNODIC_DAYS;
            int phase = phase(age(t));
            phases.add(obj("fxTime", t.format(TIME), "value", decimal2(part), "name", PHASES[phase],
                    "illumination", Math.round(50 * (1 - Math.cos(2 * Math.PI * part))), "icon", 800 + phase));
        }
        answer.add("moonPhase", phases);
        return answer;
    }

    // ------------------------------------------------------------------ figures

    /** What one day of a city looks like. */
    private class Day {
        LocalDate date;
        JsonObject city;
        JsonObject cond;
        double mean;
        double range;
        int tempMax;
        int tempMin;
        int windDir;
        int windScale;
        int humidity;
        int pressure;
        int aqi;

        int bad() {
            return cond.get("bad").getAsInt();
        }

        /** Temperature at an hour of the day: lowest at 3, highest at 15. */
        double temp(double hour) {
            return mean + range / 2 * Math.sin(2 * Math.PI * (hour - 9) / 24);
        }

        String icon(int hour) {
            return str(cond, hour >= 6 && hour < 18 ? "icon" : "night");
        }

        double declination() {
            return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
        }

        /** Half the day length in hours. */
        double halfDay() {
            double cos = -Math.tan(Math.toRadians(num(city, "lat"))) * Math.tan(Math.toRadians(declination()));
            return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        }

        /** Local clock time of the sun's highest point. */
        double noon() {
            return 12 + (zone(city).getTotalSeconds() / 240.0 - num(city, "lon")) / 15;
        }

        double sunrise() {
            return noon() - halfDay() - 0.05;
        }

        double sunset() {
            return noon() + halfDay() + 0.05;
        }

        double moonAge() {
            return age(date.atTime(12, 0).atOffset(zone(city)));
        }

        /** The moon rises with the sun at new moon and about 50 minutes later each day. */
        double moonrise() {
            return sunrise() + moonAge() / SYNODIC_DAYS * 24;
        }

        long uv() {
            double elevation = Math.toRadians(90 - Math.abs(num(city, "lat") - declination()));
            double clear = new double[]{1, 0.5, 0.25}[bad()];
            return Math.max(1, Math.round(11 * Math.pow(Math.sin(elevation), 3) * clear));
        }

        double figure(String name) {
            switch (name) {
                case "bad":
                    return bad();
                case "tempMax":
                    return tempMax;
                case "tempMin":
                    return tempMin;
                case "uv":
                    return uv();
                default:
                    return aqi;
            }
        }
    }

    private Day day(JsonObject city, LocalDate date) throws IOException {
        Day d = new Day();
        d.date = date;
        d.city = city;
        int seed = Math.floorMod((str(city, "id") + date).hashCode(), 1000);
        List<JsonObject> conditions = list("conditions");
        JsonArray cycle = city.getAsJsonArray("cycle");
        d.cond = conditions.get(cycle.get(Math.floorMod(date.toEpochDay(), cycle.size())).getAsInt());
        d.mean = num(city, "mean") - num(city, "amp") * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25) + seed % 5 - 2;
        d.range = num(city, "range") * (1 - 0.2 * d.bad());
        d.tempMax = (int) Math.round(d.mean + d.range / 2);
        d.tempMin = (int) Math.round(d.mean - d.range / 2);
        // wet days: snow when freezing, rain when mild
        if (d.cond.has("cold") && d.tempMax < 0) d.cond = conditions.get(d.cond.get("cold").getAsInt());
        if (d.cond.has("warm") && d.tempMax > 3) d.cond = conditions.get(d.cond.get("warm").getAsInt());
        d.windDir = seed % 8;
        d.windScale = (int) num(city, "wind") + seed % 2 + (d.bad() == 2 ? 1 : 0);
        d.humidity = (int) Math.min(98, num(city, "humidity") + 15 * d.bad());
        d.pressure = (int) num(city, "pressure") - 4 * d.bad();
        d.aqi = (int) Math.max(12, num(city, "aqi") + seed % 41 - 20 - 12 * d.bad());
        return d;
    }

    /** Days since the last new moon. */
    private static double age(OffsetDateTime t) {
        double days = (t.toEpochSecond() - NEW_MOON) / 86400.0;
        return ((days % SYNODIC_DAYS) + SYNODIC_DAYS) % SYNODIC_DAYS;
    }

    private static int phase(double age) {
        int i = 0;
        while (i < PHASE_ENDS.length && age / SYNODIC_DAYS >= PHASE_ENDS[i]) i++;
        return i % PHASES.length;
    }

    // ------------------------------------------------------------------ helpers

    private static ZoneOffset zone(JsonObject city) {
        return ZoneOffset.of(str(city, "utcOffset"));
    }

    /** A clock time in hours (wrapped into the day) as "HH:mm". */
    private static String hm(double hours) {
        long minutes = Math.floorMod(Math.round(hours * 60), 1440L);
        return LocalTime.ofSecondOfDay(minutes * 60).toString();
    }

    private static String at(LocalDate day, double hours, JsonObject city) {
        return day + "T" + hm(hours) + str(city, "utcOffset");
    }

    /** Observation time: the last full ten minutes. */
    private static String updated(OffsetDateTime now) {
        return now.truncatedTo(ChronoUnit.MINUTES).minusMinutes(now.getMinute() % 10).format(TIME);
    }

    /**
     * Real QWeather answers also include fxLink and a refer object listing sources and licences.
     * Answers from this stub carry only code and updateTime, plus the data field that each handler
     * adds.
     */
    private static JsonObject answer(OffsetDateTime now) {
        JsonObject answer = code("200");
        answer.addProperty("updateTime", updated(now));
        return answer;
    }

    private static JsonObject code(String code) {
        return obj("code", code);
    }

    /** An object of name/value pairs, every value as text (as the API sends them). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
        return o;
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String decimal2(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    private static double num(JsonObject o, String name) {
        return o.get(name).getAsDouble();
    }
}
