/*
 * Each handled page or picture is built from the bundled data files on every request. handle
 * returns false for any host or path it does not claim.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the web pages and pictures that the app fetches and parses itself: the CEIC
 * earthquake quick-search list and detail pages (www.ceic.ac.cn, news.ceic.ac.cn), the typhoon
 * page (m.weathercn.com), the Bing image archive JSON and its pictures (cn.bing.com,
 * s.cn.bing.net), the announcement text and the privacy / user agreement pages.
 * Every answer is built from the request and the data files quakes.tsv, typhoon-{id}.tsv,
 * bing.tsv, announcement.txt, Privacy.html and UserAgreement.html.
 * System properties for tests, read per request: stub.ceic.notable=true (the earthquake list page
 * comes without its table), stub.typhoon.fail=true (the typhoon page answers 503).
 */
public class PageRoutes implements StubServer.Route {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern PIC_ID = Pattern.compile("OHR\\.(\\w+)_ZH-CN(\\d{8})_320x180\\.png");

    @Override
    public boolean handle(StubServer.Request request) throws IOException {
        String host = request.host.toLowerCase(Locale.ROOT);
        String path = request.path;
        switch (host) {
            case "www.ceic.ac.cn":
                if (!path.equals("/speedsearch")) return false;
                request.send(200, "text/html", Boolean.getBoolean("stub.ceic.notable")
                        ? page("地震速报", "<p>系统维护中</p>\n") : quakeList());
                return true;
            case "news.ceic.ac.cn":
                return quakeDetail(request, path);
            case "m.weathercn.com":
                return path.equals("/typhoon.do") && typhoon(request);
            case "cn.bing.com":
                return path.equals("/HPImageArchive.aspx") && bingArchive(request);
            case "s.cn.bing.net":
                return path.equals("/th") && bingPicture(request);
            case "www.weather-notice.example":
                if (!path.equals("/pixelweather/annotation.txt")) return false;
                request.send(200, "text/plain", StubServer.text("announcement.txt").trim());
                return true;
            case "www.weatherapp.example":
                if (!path.equals("/pixelweather/Privacy.html") && !path.equals("/pixelweather/UserAgreement.html")) return false;
                request.send(200, "text/html", StubServer.text(path.substring(path.lastIndexOf('/') + 1)));
                return true;
            default:
                return false;
        }
    }

    /** Rows of a tab-separated data file, without blank and "#" lines. */
    private static List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : StubServer.text(name).split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            rows.add(line.split("\t", -1));
        }
        return rows;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
    }

    // ---- earthquakes: id, time, latitude, longitude, depth, magnitude, location ----

    /** The list, newest first: one row each, magnitude in the styled cell, location linked to its detail page. */
    private static String quakeList() throws IOException {
        List<String[]> quakes = rows("quakes.tsv");
        quakes.sort(Comparator.comparing((String[] q) -> q[1]).reversed());
        StringBuilder sb = new StringBuilder("<table id=\"speed-search\" class=\"speed-table1\">\n"
                + "<tr><th>震级(M)</th><th>发震时刻(UTC+8)</th><th>纬度(°)</th><th>经度(°)</th><th>深度(千米)</th><th>参考位置</th></tr>\n");
        for (String[] q : quakes) {
            double m = Double.parseDouble(q[5]);
            String colour = m >= 5 ? "#cc0000" : m >= 4 ? "#e67300" : "#333333";
            sb.append("<tr><td style=\"color:").append(colour).append("\">").append(esc(q[5])).append("</td><td>")
                    .append(esc(q[1])).append("</td><td>").append(esc(q[2])).append("</td><td>").append(esc(q[3]))
                    .append("</td><td>").append(esc(q[4])).append("</td><td><a href=\"http://news.ceic.ac.cn/")
                    .append(esc(q[0])).append(".html\" target=\"_blank\">").append(esc(q[6])).append("</a></td></tr>\n");
        }
        return page("地震速报", sb.append("</table>\n").toString());
    }

    /** /{id}.html: the title-content table, values in the order time, latitude, longitude, depth, magnitude, location. */
    private static boolean quakeDetail(StubServer.Request request, String path) throws IOException {
        if (!path.startsWith("/") || !path.endsWith(".html")) return false;
        String id = path.substring(1, path.length() - 5);
        for (String[] q : rows("quakes.tsv")) {
            if (!q[0].equals(id)) continue;
            String[][] cells = {{"发震时刻", q[1]}, {"纬度", q[2] + "°"}, {"经度", q[3] + "°"},
                    {"深度", q[4] + "千米"}, {"震级", q[5]}, {"参考位置", q[6]}};
            StringBuilder sb = new StringBuilder("<h1>").append(esc(q[6])).append("发生").append(esc(q[5]))
                    .append("级地震</h1>\n<div id=\"title-content\"><table>\n");
            for (String[] c : cells) {
                sb.append("<tr><th>").append(c[0]).append("</th><td>").append(esc(c[1])).append("</td></tr>\n");
            }
            request.send(200, "text/html", page(q[6] + q[5] + "级地震", sb.append("</table></div>\n").toString()));
            return true;
        }
        request.send(404, "text/html", page("未找到", "<p>没有这个地震：" + esc(id) + "</p>\n"));
        return true;
    }

    // ---- typhoon: typhoon-{id}.tsv with name, start, end (empty: active) and course lines ----

    private static boolean typhoon(StubServer.Request request) throws IOException {
        String id = request.query.getOrDefault("id", "");
        if (!id.matches("\\d+")) return false;
        if (Boolean.getBoolean("stub.typhoon.fail")) {
            request.send(503, "text/html", page("台风", "<p>服务暂不可用</p>\n"));
            return true;
        }
        List<String[]> rows;
        try {
            rows = rows("typhoon-" + id + ".tsv");
        } catch (IOException e) {
            request.send(404, "text/html", page("台风", "<p>没有这个台风：" + id + "</p>\n"));
            return true;
        }
        String name = "", start = "", end = "";
        StringBuilder course = new StringBuilder();
        for (String[] r : rows) {
            if (r[0].equals("name")) name = r[1];
            else if (r[0].equals("start")) start = r[1];
            else if (r[0].equals("end")) end = r[1];
            else if (r[0].equals("course")) {
                course.append("<li>").append(esc(r[1])).append(" <span>").append(esc(r[2])).append("</span></li>\n");
            }
        }
        LocalDateTime from = LocalDateTime.parse(start, MINUTE);
        LocalDateTime to = end.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(end, MINUTE);
        Duration life = Duration.between(from, to);
        String body = "<div class=\"typhoon\">\n<h2>" + esc(name) + "</h2>\n<section class=\"lifetime\">\n"
                + "<p>开始时间：" + esc(start) + "</p>\n<p>结束时间：" + (end.isEmpty() ? "仍在活动" : esc(end)) + "</p>\n"
                + "<p>生命史：" + life.toDays() + "天" + life.toHours() % 24 + "小时</p>\n</section>\n"
                + "<section class=\"course\">\n<ul>\n" + course + "</ul>\n</section>\n</div>\n";
        request.send(200, "text/html", page(name, body));
        return true;
    }

    // ---- Bing: archive of the last days (idx days back, n pictures), picture drawn per day ----

    private static String[] bingEntry(LocalDate day) throws IOException {
        List<String[]> entries = rows("bing.tsv");
        return entries.get(Math.floorMod(day.toEpochDay(), entries.size()));
    }

    private static boolean bingArchive(StubServer.Request request) throws IOException {
        Map<String, String> q = request.query;
        if (!"js".equals(q.get("format"))) return false;
        int idx = Math.max(0, Math.min(7, parseInt(q.get("idx"), 0)));
        int n = Math.max(1, Math.min(8, parseInt(q.get("n"), 1)));
        StringBuilder sb = new StringBuilder("{\"images\":[");
        for (int i = 0; i < n; i++) {
            LocalDate day = LocalDate.now().minusDays(idx + i);
            String[] e = bingEntry(day);
            String url = "/th?id=OHR." + e[0] + "_ZH-CN" + day.format(DAY) + "_320x180.png";
            sb.append(i > 0 ? "," : "").append("{\"startdate\":\"").append(day.format(DAY))
                    .append("\",\"enddate\":\"").append(day.plusDays(1).format(DAY))
                    .append("\",\"url\":\"").append(url).append("&pid=hp")
                    .append("\",\"urlbase\":\"/th?id=OHR.").append(e[0]).append("_ZH-CN").append(day.format(DAY))
                    .append("\",\"copyright\":\"").append(json(e[2])).append("\",\"title\":\"").append(json(e[1])).append("\"}");
        }
        request.send(200, "application/json", sb.append("],\"tooltips\":{\"loading\":\"正在加载...\"}}").toString());
        return true;
    }

    /** /th?id=OHR.{name}_ZH-CN{yyyyMMdd}_320x180.png: a PNG in the day's sky colour, the sun's place by date. */
    private static boolean bingPicture(StubServer.Request request) throws IOException {
        Matcher m = PIC_ID.matcher(request.query.getOrDefault("id", ""));
        if (!m.matches()) return false;
        LocalDate day = LocalDate.parse(m.group(2), DAY);
        String[] e = bingEntry(day);
        if (!e[0].equals(m.group(1))) {
            request.send(404, "text/plain", "no picture " + m.group(0));
            return true;
        }
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color sky = Color.decode(e[3]);
        g.setColor(sky);
        g.fillRect(0, 0, 320, 180);
        g.setColor(sky.darker());
        g.fillRect(0, 130, 320, 50);
        g.setColor(new Color(255, 230, 120));
        g.fillOval(20 + day.getDayOfMonth() * 8, 20 + day.getMonthValue() * 6, 36, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        request.send(200, "image/png", out.toByteArray());
        return true;
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
