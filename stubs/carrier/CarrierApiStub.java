/*
 * STAND-IN: the carrier's API (https://mobile-api.example and https://api.carrier.example), which
 * cannot be had here, as one small HTTPS server on this machine. Not part of the app.
 */
package carrier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:443; a hosts file and a trust store, given to the JVM as settings, point the
 * app here. It keeps subscribers, balances, packages, purchases and vouchers in memory, seeded from
 * carrier-data.json, and does the work from each request: sign-in by SMS code, dashboard, package
 * activation, voucher purchase, its payment page and voucher top-ups. The SMS it "sends" lands in
 * an inbox that tests read, and the payment page is a billing stand-in whose card processor
 * declines every payment; only test code may put in one that pays.
 */
public class CarrierApiStub {

    /** Decides whether a card payment goes through. The stand-in's own answer is always no. */
    public interface CardProcessor {
        boolean charge(int purchaseId, double amount);
    }

    public static final CardProcessor DECLINE_ALL = (purchaseId, amount) -> false;

    /** The app version the version endpoint reports for "android". */
    public static volatile String androidVersion;
    public static volatile CardProcessor cardProcessor = DECLINE_ALL;

    private static final Object lock = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    private static JSONObject data;
    private static Map<String, Subscriber> subscribers;
    private static Map<String, Double> pins;
    private static Map<Integer, Purchase> purchases;
    private static Map<String, String> tokens;
    private static Map<String, String> inbox;
    private static Map<String, List<Long>> initRequests;
    private static int nextId;

    static class Subscriber {
        String msisdn, node, expires;
        boolean registered;
        double balance;
        Map<Integer, JSONObject> active = new LinkedHashMap<>();
        JSONArray topUps = new JSONArray();
    }

    static class Purchase {
        int id, type;
        double amount;
        String msisdn, status = "V TEKU", returnUrl, date, code, serial, invoice;
        boolean redeemed;
    }

    /** Starts the server once per JVM, on the state in carrier-data.json. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        reset();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "carrier-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", CarrierApiStub::handle);
        server.start();
    }

    /** Puts every subscriber, PIN and purchase back as carrier-data.json has them. */
    public static void reset() throws Exception {
        synchronized (lock) {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("carrier.stub.data"))), StandardCharsets.UTF_8));
            androidVersion = data.getString("androidVersion");
            cardProcessor = DECLINE_ALL;
            subscribers = new LinkedHashMap<>();
            pins = new HashMap<>();
            purchases = new LinkedHashMap<>();
            tokens = new HashMap<>();
            inbox = new HashMap<>();
            initRequests = new HashMap<>();
            nextId = 1000;

            JSONArray jPins = data.getJSONArray("prepaidPins");
            for (int i = 0; i < jPins.length(); i++) {
                pins.put(jPins.getJSONObject(i).getString("pin"), jPins.getJSONObject(i).getDouble("amount"));
            }
            JSONArray jSubscribers = data.getJSONArray("subscribers");
            for (int i = 0; i < jSubscribers.length(); i++) {
                JSONObject j = jSubscribers.getJSONObject(i);
                Subscriber s = new Subscriber();
                s.msisdn = j.getString("msisdn");
                s.node = j.getString("node");
                s.registered = j.getBoolean("registered");
                s.balance = j.getDouble("balance");
                s.expires = date(j.getInt("expiresInDays"));
                JSONArray jActive = j.getJSONArray("active");
                for (int k = 0; k < jActive.length(); k++) {
                    JSONObject a = new JSONObject(jActive.getJSONObject(k).toString());
                    a.put("expires", date(a.getInt("expiresInDays")));
                    s.active.put(a.getInt("id"), a);
                }
                JSONArray jTopUps = j.getJSONArray("topUps");
                for (int k = 0; k < jTopUps.length(); k++) {
                    addTopUp(s, jTopUps.getJSONObject(k).getDouble("amount"), -jTopUps.getJSONObject(k).getInt("daysAgo"));
                }
                JSONArray jPurchases = j.getJSONArray("purchases");
                for (int k = 0; k < jPurchases.length(); k++) {
                    JSONObject p = jPurchases.getJSONObject(k);
                    Purchase purchase = newPurchase(s.msisdn, p.getInt("type"), null);
                    purchase.status = "USPEŠNO";
                    purchase.date = date(-p.getInt("daysAgo"));
                    purchase.code = p.getString("code");
                    purchase.serial = p.getString("serial");
                    purchase.invoice = p.getString("invoice");
                    purchase.redeemed = p.optBoolean("redeemed");
                }
                subscribers.put(s.msisdn, s);
            }
        }
    }

    /** The phone's inbox: the last sign-in code sent to this number, in any form, or null. */
    public static String lastSms(String msisdn) {
        synchronized (lock) {
            return inbox.get(international(msisdn));
        }
    }

    /** Ends every session, as when tokens run out; the next call with one gets 401. */
    public static void expireSessions() {
        synchronized (lock) {
            tokens.clear();
        }
    }

    /** The balance of this number, in EUR. */
    public static double balance(String msisdn) {
        synchronized (lock) {
            return subscribers.get(international(msisdn)).balance;
        }
    }

    /** "041 234 567", "+38641234567" and "0038641234567" are all "38641234567". */
    static String international(String msisdn) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) return digits.substring(2);
        if (digits.startsWith("0")) return "386" + digits.substring(1);
        return digits;
    }

    static String date(int daysFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    static void addTopUp(Subscriber s, double amount, int daysFromNow) throws Exception {
        JSONObject topUp = new JSONObject();
        topUp.put("id", "T" + (s.topUps.length() + 1));
        topUp.put("date", date(daysFromNow));
        topUp.put("amount", amount);
        topUp.put("currency", "EUR");
        s.topUps.put(topUp);
    }

    static Purchase newPurchase(String msisdn, int type, String returnUrl) throws Exception {
        Purchase purchase = new Purchase();
        purchase.id = nextId++;
        purchase.msisdn = msisdn;
        purchase.type = type;
        purchase.amount = find("voucherTypes", type).getDouble("amount");
        purchase.returnUrl = returnUrl;
        purchase.date = date(0);
        purchases.put(purchase.id, purchase);
        return purchase;
    }

    /** The entry of the data file's voucherTypes or packages with this id, or null. */
    static JSONObject find(String array, int id) throws Exception {
        JSONArray items = data.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        }
        return null;
    }

    static class Reply {
        final int status;
        final String body;
        final String location;

        Reply(int status, Object body) {
            this(status, body, null);
        }

        Reply(int status, Object body, String location) {
            this.status = status;
            this.body = String.valueOf(body);
            this.location = location;
        }
    }

    static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Reply reply;
            synchronized (lock) {
                try {
                    reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), token, contentType, body.toString("UTF-8"));
                } catch (JSONException e) {
                    reply = new Reply(400, json("status", false, "message", "bad request: " + e.getMessage()));
                }
            }
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            boolean html = reply.body.startsWith("<");
            exchange.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
            if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
            exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** The body as its Content-Type says: JSON, or a form such as "type=1&return=app%3Areturn". */
    static JSONObject parseBody(String contentType, String body) throws Exception {
        if (contentType != null && contentType.startsWith("application/json")) return new JSONObject(body);
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    static Reply route(String method, String path, String token, String contentType, String body) throws Exception {
        Matcher m;
        if (method.equals("GET") && path.equals("/api/v1/version")) {
            return new Reply(200, json("android", androidVersion));
        }
        if (method.equals("POST") && path.equals("/api/v1/auth/init")) {
            return init(parseBody(contentType, body).optString("msisdn"));
        }
        if (method.equals("POST") && path.equals("/api/v1/auth/verify")) {
            JSONObject request = parseBody(contentType, body);
            String msisdn = international(request.optString("msisdn"));
            String code = inbox.get(msisdn);
            if (code == null || !code.equals(request.optString("challenge"))) {
                return new Reply(400, json("status", false, "message", "wrong code"));
            }
            String newToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.put(newToken, msisdn);
            return new Reply(200, json("status", true, "response", json("token", newToken)));
        }
        if (method.equals("POST") && path.equals("/api/v1/auth/check")) {
            return new Reply(200, json("status", token != null && tokens.containsKey(token)));
        }
        if ((m = Pattern.compile("/pay/(\\d+)").matcher(path)).matches()) {
            return payment(method, purchases.get(Integer.parseInt(m.group(1))), parseBody(contentType, body).optString("action"));
        }

        Subscriber s = token == null ? null : subscribers.get(tokens.get(token));
        if (s == null) {
            return new Reply(401, json("status", false, "message", "unauthorized"));
        }
        if (method.equals("GET") && path.equals("/api/v1/dashboard")) {
            return new Reply(200, json("status", true, "response", dashboard(s)));
        }
        if (method.equals("POST") && (m = Pattern.compile("/api/v1/package/(\\d+)/activate").matcher(path)).matches()) {
            return activatePackage(s, Integer.parseInt(m.group(1)));
        }
        if (method.equals("GET") && path.equals("/api/v1/voucher")) {
            return new Reply(200, json("status", true, "response", voucherTypes(s)));
        }
        if (method.equals("POST") && path.equals("/api/v1/voucher")) {
            JSONObject request = parseBody(contentType, body);
            JSONObject type = find("voucherTypes", request.optInt("type"));
            if (type == null || !allowed(s, type.getDouble("amount"))) {
                return new Reply(200, json("status", false, "message", "voucher type not allowed"));
            }
            Purchase purchase = newPurchase(s.msisdn, type.getInt("id"), request.optString("return"));
            return new Reply(200, json("status", true, "response",
                    json("id", purchase.id, "redirect", "https://api.carrier.example/pay/" + purchase.id)));
        }
        if (method.equals("POST") && path.equals("/api/v1/voucher/activate")) {
            JSONObject request = parseBody(contentType, body);
            // The number to credit is taken in international form only ("+386...", "00386..."):
            // a local "031 ..." names no subscriber.
            String number = request.optString("msisdn");
            Subscriber target = number.matches("0[1-9].*") ? null : subscribers.get(international(number));
            return new Reply(200, json("status", topUpWithPin(target, request.optString("pin"))));
        }
        if ((m = Pattern.compile("/api/v1/voucher/(\\d+)(/activate)?").matcher(path)).matches()) {
            Purchase purchase = purchases.get(Integer.parseInt(m.group(1)));
            if (purchase == null || !purchase.msisdn.equals(s.msisdn)) {
                return new Reply(404, json("status", false, "message", "no such purchase"));
            }
            if (method.equals("GET") && m.group(2) == null) {
                return new Reply(200, json("status", true, "response", json("id", purchase.id, "status", purchase.status)));
            }
            if (method.equals("POST") && m.group(2) != null) {
                return new Reply(200, json("status", purchase.status.equals("USPEŠNO") && topUpWithPin(s, purchase.code)));
            }
        }
        return new Reply(404, json("status", false, "message", "not found"));
    }

    static Reply init(String number) throws Exception {
        String msisdn = international(number);
        Subscriber s = subscribers.get(msisdn);
        if (s == null) {
            return new Reply(200, json("status", false, "code", 2, "message", "not a subscriber"));
        }
        List<Long> times = initRequests.computeIfAbsent(msisdn, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        times.removeIf(t -> t < now - 15 * 60 * 1000L);
        if (times.size() >= data.getInt("initLimitPer15Minutes")) {
            return new Reply(403, json("status", false, "code", 2, "message", "too many requests"));
        }
        times.add(now);
        inbox.put(msisdn, String.format("%06d", random.nextInt(1000000)));
        return new Reply(200, json("status", true, "code", 0, "response", json("msisdn", msisdn, "node", s.node)));
    }

    static JSONObject dashboard(Subscriber s) throws Exception {
        JSONObject available = new JSONObject();
        JSONArray packages = new JSONArray();
        JSONArray catalogue = data.getJSONArray("packages");
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject p = new JSONObject(catalogue.getJSONObject(i).toString());
            JSONObject state = s.active.get(p.getInt("id"));
            p.put("active", state != null);
            if (p.has("promotion")) {
                p.getJSONObject("promotion").put("expires", date(p.getJSONObject("promotion").getInt("expiresInDays")));
            }
            if (state != null) {
                p.put("expires", state.getString("expires"));
                for (String key : new String[]{"availableUnits", "availableData", "availableDataEu"}) {
                    if (!state.has(key)) continue;
                    p.put(key, state.getDouble(key));
                    String sum = key.equals("availableUnits") ? "units" : key.equals("availableData") ? "data" : "dataEu";
                    available.put(sum, available.optDouble(sum, 0) + state.getDouble(key));
                }
            }
            packages.put(p);
        }
        JSONArray history = new JSONArray();
        for (Purchase purchase : purchases.values()) {
            if (!purchase.msisdn.equals(s.msisdn) || !purchase.status.equals("USPEŠNO")) continue;
            history.put(json("id", purchase.id, "date", purchase.date, "type", purchase.type, "amount", purchase.amount,
                    "status", purchase.status, "code", purchase.code, "serial", purchase.serial, "invoice", purchase.invoice));
        }
        return json("registered", s.registered,
                "balance", json("amount", s.balance, "expires", s.expires, "available", available, "history", s.topUps),
                "vouchers", json("types", voucherTypes(s), "history", history),
                "packages", packages);
    }

    /** The voucher types, each allowed while a purchase of it keeps today's total within the limit. */
    static JSONArray voucherTypes(Subscriber s) throws Exception {
        JSONArray types = new JSONArray(data.getJSONArray("voucherTypes").toString());
        for (int i = 0; i < types.length(); i++) {
            types.getJSONObject(i).put("allowed", allowed(s, types.getJSONObject(i).getDouble("amount")));
        }
        return types;
    }

    static boolean allowed(Subscriber s, double amount) throws Exception {
        String today = date(0).substring(0, 10);
        double spent = 0;
        for (Purchase purchase : purchases.values()) {
            if (purchase.msisdn.equals(s.msisdn) && purchase.status.equals("USPEŠNO") && purchase.date.startsWith(today)) {
                spent += purchase.amount;
            }
        }
        return spent + amount <= data.getDouble("dailyPurchaseLimit");
    }

    static Reply activatePackage(Subscriber s, int id) throws Exception {
        JSONObject p = find("packages", id);
        if (p == null || p.optBoolean("archived")) {
            return new Reply(404, json("status", false, "message", "no such package"));
        }
        if (s.balance < p.getDouble("price")) {
            return new Reply(200, json("status", false, "code", 1, "message", "not enough credit"));
        }
        s.balance = Math.round((s.balance - p.getDouble("price")) * 100) / 100.0;
        JSONObject state = json("expires", date(30));
        if (p.has("totalUnits")) state.put("availableUnits", p.getDouble("totalUnits"));
        if (p.has("totalData")) state.put("availableData", p.getDouble("totalData"));
        if (p.has("totalDataEu")) state.put("availableDataEu", p.getDouble("totalDataEu"));
        s.active.put(id, state);
        return new Reply(200, json("status", true, "code", 0));
    }

    /** Credits the number with an unused prepaid PIN or purchased voucher code, once. */
    static boolean topUpWithPin(Subscriber s, String pin) throws Exception {
        if (s == null || pin == null) return false;
        double amount;
        if (pins.containsKey(pin)) {
            amount = pins.remove(pin);
        } else {
            Purchase voucher = null;
            for (Purchase purchase : purchases.values()) {
                if (pin.equals(purchase.code) && purchase.status.equals("USPEŠNO") && !purchase.redeemed) voucher = purchase;
            }
            if (voucher == null) return false;
            voucher.redeemed = true;
            amount = voucher.amount;
        }
        s.balance = Math.round((s.balance + amount) * 100) / 100.0;
        addTopUp(s, amount, 0);
        return true;
    }

    /** The billing stand-in's payment page: it asks the card processor, then returns to the app. */
    static Reply payment(String method, Purchase purchase, String action) throws Exception {
        if (purchase == null || purchase.returnUrl == null) {
            return new Reply(404, "<html><body>Ni nakupa.</body></html>");
        }
        if (method.equals("GET")) {
            return new Reply(200, "<html><body><h1>Plačilo " + purchase.amount + " EUR</h1>"
                    + "<form method=\"post\"><input type=\"text\" name=\"card\" placeholder=\"Številka kartice\">"
                    + "<button name=\"action\" value=\"pay\">Plačaj</button>"
                    + "<button name=\"action\" value=\"cancel\">Prekliči</button></form></body></html>");
        }
        if (purchase.status.equals("V TEKU")) {
            if (action.equals("cancel")) {
                purchase.status = "PREKLICANO";
            } else if (cardProcessor.charge(purchase.id, purchase.amount)) {
                purchase.status = "USPEŠNO";
                purchase.date = date(0);
                purchase.code = String.format("%08d%08d", random.nextInt(100000000), random.nextInt(100000000));
                purchase.serial = "S-" + purchase.id;
                purchase.invoice = "R-" + date(0).substring(0, 4) + "-" + purchase.id;
            } else {
                purchase.status = "NEUSPEŠNO";
            }
        }
        String separator = purchase.returnUrl.contains("?") ? "&" : "?";
        return new Reply(302, "", purchase.returnUrl + separator + "id=" + purchase.id);
    }
}
