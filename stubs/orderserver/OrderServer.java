/*
 * Stand-in for the app's order server, which can't be had: one in-memory server, seeded from a
 * plain data file (stubs/orders-seed.txt), that answers every host the app calls. The app's URLs
 * stay as they are; the JVM's proxy settings (http.proxyHost/https.proxyHost) send them here, plain
 * http as absolute-form requests and https as "CONNECT host:443" followed by TLS, which this server
 * terminates with its own self-signed key pair. Replies are what ../shared/SERVER.md lists.
 */
package orderserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class OrderServer implements Closeable {

    static final String PREFIX = "/dist_order_and_stock/";
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    record User(String name, String pass, String code, String type) {}
    record Distributor(String id, String name, String partyCode, String fmcode, String socode, String city) {}

    static final class Order {
        String od, distId, items, qty, stock, remark, visit, apStat, outAmt, tpDate, delivery;
    }

    /** The app version that the version check asks for; a test may raise it. */
    public volatile int version;

    private final List<User> users = new ArrayList<>();
    private final List<String[]> items = new ArrayList<>();
    private final Map<String, Distributor> distributors = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();           // dist_id|od
    private final Map<String, Map<String, String>> monthly = new LinkedHashMap<>(); // dist_id|month|year
    private final Path reports = Files.createTempDirectory("order-stub-reports");

    private final ServerSocket listener;
    private final SSLSocketFactory tls;

    /** port 0 picks a free port; see {@link #port()}. */
    public OrderServer(int port, Path p12, char[] password, Path seed) throws Exception {
        for (String line : Files.readAllLines(seed, UTF_8)) {
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "version" -> version = Integer.parseInt(f[1]);
                case "user" -> users.add(new User(f[1], f[2], f[3], f[4]));
                case "item" -> items.add(new String[] {f[1], f[2], f[3]});
                case "distributor" -> distributors.put(f[1], new Distributor(f[1], f[2], f[3], f[4], f[5], f[6]));
                default -> { } // comments and blank lines
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine(); // initialise the JDK's TLS now, before Robolectric may put Conscrypt first
        tls = ctx.getSocketFactory();
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "order-server-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() { return listener.getLocalPort(); }

    @Override public void close() throws IOException { listener.close(); }

    /**
     * The answer to one request for path (under /dist_order_and_stock/) with its form fields, or
     * null for an unknown path.
     */
    public synchronized String handle(String path, Map<String, String> p) {
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
        switch (name) {
            case "app_login_check.php": {
                User u = users.stream().filter(x -> x.name.equals(p.get("user_name_val"))
                        && x.pass.equals(p.get("password_val"))).findFirst().orElse(null);
                return u == null ? "wrong" : u.name + "####" + u.code + "####" + u.type;
            }
            case "app_version_check.php": {
                if (user(p.get("user_code")) == null) return "prob";
                return Integer.parseInt(p.get("version")) >= version ? "yes" : "nana";
            }
            case "app_load_retail_items.php": {
                StringJoiner rows = new StringJoiner("#");
                for (String[] i : items) rows.add(String.join("*", i));
                return rows.toString();
            }
            case "app_load_distributor.php": {
                User u = users.stream().filter(x -> x.name.equals(p.get("uname"))).findFirst().orElse(null);
                StringJoiner rows = new StringJoiner("####");
                for (Distributor d : visible(u == null ? null : u.code)) {
                    rows.add(String.join("||", d.id, d.name, d.partyCode, d.fmcode, d.socode, d.city));
                }
                return rows.toString();
            }
            case "app_check_distributor_order.php": {
                Order o = orders.get(p.get("did") + "|" + p.get("od"));
                return o == null ? "new" : "edit*" + o.visit;
            }
            case "app_new_distributor_order_upload.php":
            case "app_replace_distributor_order.php": {
                if (!authorised(p)) return "unauthorised";
                String key = p.get("dist_id") + "|" + p.get("od");
                Order o = orders.get(key);
                if (o != null && o.delivery != null) return "closed";
                if (o != null && name.startsWith("app_new")) return "exist";
                if (o == null) {
                    o = new Order();
                    o.od = p.get("od");
                    o.distId = p.get("dist_id");
                    o.visit = p.get("visit_status");
                    orders.put(key, o);
                }
                o.items = p.getOrDefault("itm_list", o.items);
                o.qty = p.getOrDefault("qty_list", o.qty);
                o.stock = p.getOrDefault("stock_list", o.stock);
                o.remark = p.getOrDefault("remark", o.remark);
                o.apStat = p.getOrDefault("ap_stat", o.apStat);
                o.outAmt = p.getOrDefault("out_amt", o.outAmt);
                o.tpDate = p.getOrDefault("tp_date", o.tpDate);
                return "ok";
            }
            case "app_get_distributor_order_details.php": {
                Order o = orders.get(p.get("dist_id") + "|" + p.get("od"));
                if (o == null) return "prob";
                return String.join("#", o.items, o.qty, o.stock, o.remark, blank(o.outAmt), blank(o.tpDate));
            }
            case "app_get_distributor_order_visit_status.php": {
                Order o = orders.get(p.get("idp") + "|" + iso(p.get("od")));
                return o == null ? "prob" : o.visit;
            }
            case "app_get_distributor_orders_by_date.php": {
                String od = iso(p.get("od"));
                StringJoiner rows = new StringJoiner("##");
                for (Order o : visibleOrders(p.get("soc"))) {
                    if (o.od.equals(od)) rows.add(row(o, false));
                }
                return rows.toString();
            }
            case "app_get_pending_orders.php": {
                StringJoiner rows = new StringJoiner("##");
                for (Order o : visibleOrders(p.get("soc"))) {
                    if ("0".equals(o.apStat)) rows.add(row(o, true));
                }
                return rows.toString();
            }
            case "app_load_todays_distributor.php": {
                StringJoiner rows = new StringJoiner("####");
                for (Order o : visibleOrders(p.get("soc"))) {
                    if (o.od.equals(p.get("od"))) rows.add(row(o, false));
                }
                return rows.toString();
            }
            case "app_get_distributor_order_delivery_details.php": {
                Order o = orders.get(p.get("dist_id") + "|" + p.get("od"));
                if (o == null) return "prob";
                return String.join("#", o.items, o.qty, o.delivery == null ? "null" : o.delivery);
            }
            case "app_replace_distributor_order_delivery.php": {
                if (!authorised(p)) return "unauthorised";
                Order o = orders.get(p.get("dist_id") + "|" + p.get("od"));
                if (o == null) return "prob";
                o.delivery = p.get("delivery_list");
                return "ok";
            }
            case "app_get_distributor_order_delivery_list.php": {
                StringJoiner rows = new StringJoiner("##");
                for (Order o : visibleOrders(p.get("soc"))) {
                    if ("1".equals(o.apStat) && o.delivery == null) {
                        Distributor d = distributors.get(o.distId);
                        rows.add(String.join(" || ", d.fmcode, d.id, d.name, o.od));
                    }
                }
                return rows.toString();
            }
            case "app_download_dist_order_report_fm.php":
            case "app_download_dist_order_report_so.php":
                return orderReport(p);
            case "app_get_previous_month_closing_stock.php": {
                LocalDate month = month(p.get("month_val"), p.get("year_val"));
                if (month == null) return "no";
                Map<String, String> r = monthly.get(monthKey(p.get("dist_id"), month.minusMonths(1)));
                return r == null ? "no" : r.get("cs_list") + "##" + r.get("itm_list");
            }
            case "app_new_monthly_order_upload.php": {
                if (!authorised(p)) return "unauthorised";
                LocalDate month = month(p.get("month"), p.get("year"));
                if (month == null) return "prob";
                String key = monthKey(p.get("dist_id"), month);
                if (monthly.containsKey(key)) return "exist";
                monthly.put(key, new LinkedHashMap<>(p));
                return "ok";
            }
            case "app_download_monthly_report.php": {
                LocalDate month = month(p.get("month_val"), p.get("year_val"));
                Map<String, String> r = month == null ? null : monthly.get(monthKey(p.get("dist_id"), month));
                if (r == null) return "prob";
                String[] it = r.get("itm_list").split("\\*"), os = r.get("os_list").split("\\*"),
                        or = r.get("or_list").split("\\*"), ss = r.get("ss_list").split("\\*"),
                        cs = r.get("cs_list").split("\\*");
                StringBuilder csv = new StringBuilder("item,opening stock,order received,secondary sales,closing stock\n");
                for (int i = 0; i < it.length; i++) {
                    csv.append(String.join(",", csvField(it[i]), os[i], or[i], ss[i], cs[i])).append('\n');
                }
                return writeReport("monthly-" + key(p.get("dist_id")) + "-" + month, csv);
            }
            default:
                if (name.startsWith("reports/") && name.endsWith(".csv")) {
                    Path f = reports.resolve(name.substring("reports/".length()));
                    try {
                        return f.getParent().equals(reports) && Files.exists(f) ? Files.readString(f) : null;
                    } catch (IOException e) {
                        return null;
                    }
                }
                return null;
        }
    }

    /** One CSV row an order line, for the orders from fd to td on the distributors visible to ucode. */
    private String orderReport(Map<String, String> p) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(p.get("fd"));
            to = LocalDate.parse(p.get("td"));
        } catch (RuntimeException e) {
            return "prob";
        }
        if (user(p.get("ucode")) == null || to.isBefore(from)) return "prob";
        StringBuilder csv = new StringBuilder("date,distributor,item,order qty,stock qty,delivery qty\n");
        for (Order o : visibleOrders(p.get("ucode"))) {
            LocalDate od = LocalDate.parse(o.od);
            if (od.isBefore(from) || od.isAfter(to)) continue;
            String[] it = o.items.split("\\*"), q = o.qty.split("\\*"), s = o.stock.split("\\*");
            String[] d = o.delivery == null ? new String[0] : o.delivery.split("\\*");
            for (int i = 0; i < it.length; i++) {
                csv.append(String.join(",", o.od, csvField(distributors.get(o.distId).name), csvField(it[i]),
                        at(q, i), at(s, i), at(d, i))).append('\n');
            }
        }
        return writeReport("orders-" + key(p.get("ucode")) + "-" + from + "-" + to, csv);
    }

    private String writeReport(String name, CharSequence csv) {
        try {
            Files.writeString(reports.resolve(name + ".csv"), csv);
        } catch (IOException e) {
            return "prob";
        }
        return "https://www.orderstock.example" + PREFIX + "reports/" + name + ".csv";
    }

    private User user(String code) {
        return users.stream().filter(u -> u.code.equals(code)).findFirst().orElse(null);
    }

    private boolean authorised(Map<String, String> p) {
        User u = user(p.get("id"));
        return u != null && u.pass.equals(p.get("pass"));
    }

    /** An FM sees the distributors whose fmcode is his code; any other type those whose socode is. */
    private List<Distributor> visible(String code) {
        User u = user(code);
        List<Distributor> out = new ArrayList<>();
        if (u == null) return out;
        for (Distributor d : distributors.values()) {
            if ((u.type.equalsIgnoreCase("FM") ? d.fmcode : d.socode).equals(u.code)) out.add(d);
        }
        return out;
    }

    private List<Order> visibleOrders(String code) {
        List<Distributor> seen = visible(code);
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (seen.contains(distributors.get(o.distId))) out.add(o);
        }
        return out;
    }

    /** name || city || fmcode || dist_id, and the date as dd/MM/yyyy when withDate. */
    private String row(Order o, boolean withDate) {
        Distributor d = distributors.get(o.distId);
        String r = String.join(" || ", d.name, d.city, d.fmcode, d.id);
        return withDate ? r + " || " + LocalDate.parse(o.od).format(DMY) : r;
    }

    /** dd/MM/yyyy as yyyy-MM-dd; anything else as it is. */
    private static String iso(String dmy) {
        try {
            return LocalDate.parse(dmy, DMY).toString();
        } catch (RuntimeException e) {
            return dmy;
        }
    }

    /** The first day of an English month name in a year, or null. */
    private static LocalDate month(String name, String year) {
        for (int m = 1; m <= 12; m++) {
            LocalDate d;
            try {
                d = LocalDate.of(Integer.parseInt(year), m, 1);
            } catch (RuntimeException e) {
                return null;
            }
            if (d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH).equalsIgnoreCase(name)) return d;
        }
        return null;
    }

    private static String monthKey(String distId, LocalDate month) { return distId + "|" + month; }

    private static String key(String s) { return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "_"); }

    private static String blank(String s) { return s == null ? "" : s; }

    private static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }

    private static String csvField(String s) {
        return s.contains(",") || s.contains("\"") ? "\"" + s.replace("\"", "\"\"") + "\"" : s;
    }

    // ---- the wire: a proxy for every host, one request per connection ----

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "order-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket raw) {
        try (raw) {
            raw.setSoTimeout(10_000);
            InputStream in = raw.getInputStream();       // unbuffered: no TLS bytes may be read ahead
            String[] line = requestLine(in);
            Map<String, String> headers = readHeaders(in);
            if (line[0].equals("CONNECT")) {             // https: CONNECT host:443, then TLS as that host
                raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                String host = line[1].replaceFirst(":\\d+$", "");
                try (SSLSocket ssl = (SSLSocket) tls.createSocket(raw, host, 443, true)) {
                    ssl.setUseClientMode(false);
                    InputStream sin = ssl.getInputStream();
                    String[] inner = requestLine(sin);
                    reply(inner[1], readHeaders(sin), sin, ssl.getOutputStream());
                }
            } else {                                     // http: absolute-form, POST http://host/path HTTP/1.1
                reply(line[1], headers, in, raw.getOutputStream());
            }
        } catch (Exception e) {
            System.err.println("OrderServer: " + e);
        }
    }

    private void reply(String target, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        int authority = target.indexOf("://");
        String path = target;
        if (authority >= 0) {
            int slash = target.indexOf('/', authority + 3);
            path = slash < 0 ? "/" : target.substring(slash);
        }
        Map<String, String> params = new LinkedHashMap<>();
        int query = path.indexOf('?');
        String form = new String(readBody(in, headers), UTF_8);
        if (query >= 0) {
            form = path.substring(query + 1) + "&" + form;
            path = path.substring(0, query);
        }
        for (String kv : form.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
        }
        String answer;
        try {
            answer = path.startsWith(PREFIX) ? handle(path, params) : null;
        } catch (RuntimeException e) {                   // a field missing or malformed
            answer = "prob";
        }
        byte[] body = (answer == null ? "not found" : answer).getBytes(UTF_8);
        String type = path.endsWith(".csv") ? "text/csv" : "text/plain";
        out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if (!"chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            return in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
            body.write(in.readNBytes(n));
        }
        while (!readLine(in).isEmpty()) { /* trailers */ }
        return body.toByteArray();
    }

    /** {method, target}: the target is everything between the first and the last space. */
    private static String[] requestLine(InputStream in) throws IOException {
        String l = readLine(in);
        return new String[] {l.substring(0, l.indexOf(' ')), l.substring(l.indexOf(' ') + 1, l.lastIndexOf(' '))};
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        for (String l; !(l = readLine(in)).isEmpty(); ) {
            int c = l.indexOf(':');
            h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
        }
        return h;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed mid-line");
            if (c != '\r') b.write(c);
        }
        return b.toString(ISO_8859_1);
    }

    /** java orderserver.OrderServer PORT KEYSTORE.p12 PASSWORD SEED-FILE */
    public static void main(String[] args) throws Exception {
        OrderServer s = new OrderServer(Integer.parseInt(args[0]), Path.of(args[1]), args[2].toCharArray(), Path.of(args[3]));
        System.out.println("OrderServer listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
