// Stand-in for the app's backend (stubs/server): http on 127.0.0.1:80 and https on 127.0.0.1:443,
// answering every /raw/... call the app makes over the seed data in stubs/server/data/seed.json
// (kept in memory), serving /raw/assets/uploads/... and /assets/uploads/... files, and standing in
// for the SMS gateway (each one-time code is printed and kept for lastCode).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {
    private static final int PAGE_SIZE = 10;
    private static final String[] USER_DETAILS = {"id", "fullname", "contact", "profile_pic", "email", "gender",
            "city", "notification_token", "password", "role_id", "registration_number"};
    private static final Random random = new Random();
    private static JSONObject db;
    private static File dataDir;
    private static File uploadDir = new File("target/uploads");

    /** Starts both servers once per JVM; returns at once when they already run. */
    public static synchronized void start() {
        if (System.getProperties().putIfAbsent("backend.started", "true") != null) {
            return;
        }
        final Exception[] failure = new Exception[1];
        // Started from a daemon thread so the servers' own threads are daemons too.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    load();
                    ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "backend");
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    for (HttpServer server : new HttpServer[]{http, https}) {
                        server.createContext("/", new BackendServer());
                        server.setExecutor(pool);
                        server.start();
                    }
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            System.getProperties().remove("backend.started");
            throw new IllegalStateException("backend did not start", failure[0]);
        }
    }

    /** The last one-time code sent to this contact, or null. */
    public static String lastCode(String contact) {
        return codes().get(contact);
    }

    /** The rows the backend holds under this key (a table of the seed, or "votes", "enquiries", ...). */
    public static synchronized JSONArray table(String name) throws JSONException {
        return db.getJSONArray(name);
    }

    /** For a test: the next request to the call is answered with this status and body. */
    public static void answerNext(String call, int status, String body) {
        shared("backend.answers").put(call, status + " " + body);
    }

    /** For a test: the next request to the call is answered only after this many milliseconds. */
    public static void delayNext(String call, long millis) {
        shared("backend.delays").put(call, millis);
    }

    /** The fields of each request made to the call so far, with "scheme" (http or https). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> requests(String call) {
        return (List<Map<String, String>>) shared("backend.requests").computeIfAbsent(call, k -> new CopyOnWriteArrayList<>());
    }

    /** A map kept in the system properties, so that every class loader that loads this class sees the same one. */
    @SuppressWarnings("unchecked")
    private static ConcurrentHashMap<String, Object> shared(String key) {
        System.getProperties().putIfAbsent(key, new ConcurrentHashMap<String, Object>());
        return (ConcurrentHashMap<String, Object>) System.getProperties().get(key);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentHashMap<String, String> codes() {
        System.getProperties().putIfAbsent("backend.codes", new ConcurrentHashMap<String, String>());
        return (ConcurrentHashMap<String, String>) System.getProperties().get("backend.codes");
    }

    private static void load() throws Exception {
        dataDir = new File(System.getProperty("backend.data", "stubs/server/data"));
        db = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (String key : new String[]{"feedback", "enquiries", "votes", "claims"}) {
            db.put(key, new JSONArray());
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/certs/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/raw/assets/uploads/") || path.startsWith("/assets/uploads/")) {
                serveFile(exchange, path.substring(path.indexOf("/uploads/") + 9));
                return;
            }
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), f);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), f, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), f);
            }
            String call = path.startsWith("/raw/") ? path.substring(5) : path;
            Map<String, String> request = new HashMap<>(f);
            request.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
            requests(call).add(request);
            Long delay = (Long) shared("backend.delays").remove(call);
            if (delay != null) {
                Thread.sleep(delay);
            }
            String next = (String) shared("backend.answers").remove(call);
            if (next != null) {
                send(exchange, Integer.parseInt(next.substring(0, next.indexOf(' '))), "application/json; charset=utf-8",
                        next.substring(next.indexOf(' ') + 1).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer = null;
            if (path.startsWith("/raw/")) {
                synchronized (BackendServer.class) {
                    answer = answer(path.substring(5), f, files);
                }
            }
            send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    (answer == null ? fail("Unknown call " + path) : answer).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject answer(String call, Map<String, String> f, Map<String, byte[]> files) throws Exception {
        String eventId = f.containsKey("event_id") ? f.get("event_id") : "1";
        JSONObject event = find("events", "id", eventId);
        if (event == null) {
            return fail("Event not found");
        }
        String contact = p(f, "contact");
        JSONObject user = find("users", "contact", contact);
        switch (call) {
            case "appSetting":
                return ok("").put("chatSpeed", db.getJSONObject("settings").getString("chatSpeed"));
            case "login":
                if (user == null) {
                    if (contact.isEmpty() || p(f, "name").trim().isEmpty()) {
                        return fail("Enter your mobile number and name");
                    }
                    addUser(p(f, "name"), contact, "", "", "", "", "", p(f, "notification_token"));
                }
                sendCode(contact);
                return ok("OTP sent to " + contact);
            case "userLoginOTP":
                if (user == null) {
                    return fail("This number is not registered");
                }
                sendCode(contact);
                return ok("OTP sent to " + contact);
            case "VerifyRegisteredOTP":
                return checkCode(contact, p(f, "received_otp")) ? ok("OTP verified") : fail("Invalid OTP");
            case "VerifyOTPForForgetPassword": {
                if (user == null) {
                    return fail("This number is not registered");
                }
                if (!checkCode(contact, p(f, "received_otp"))) {
                    return fail("Invalid OTP");
                }
                String message = "Login successful";
                if (!p(f, "password").isEmpty()) {
                    user.put("password", p(f, "password"));
                    message = "Password reset successfully";
                }
                return ok(message).put("UserDetails", pick(user, USER_DETAILS));
            }
            case "registerUser": {
                if (p(f, "fullname").trim().isEmpty() || contact.isEmpty() || p(f, "password").isEmpty()) {
                    return fail("Please fill in name, mobile number and password");
                }
                if (user != null) {
                    return fail("This number is already registered");
                }
                String picture = files.containsKey("profile_pic") ? save("", f.get("profile_pic"), files.get("profile_pic")) : "";
                addUser(p(f, "fullname"), contact, p(f, "email"), p(f, "password"), p(f, "gender"), p(f, "city_id"),
                        picture, p(f, "notification_token"));
                return ok("Registered successfully, please log in");
            }
            case "showStates":
                return listed(list("states", "country_id", p(f, "country_id")), "states", "No states found", "state_id", "state_name");
            case "showCities":
                return listed(list("cities", "state_id", p(f, "state_id")), "cities", "No cities found", "city_id", "city_name");
            case "changePassword": {
                JSONObject account = find("users", "id", p(f, "user_id"));
                if (account == null) {
                    return fail("User not found");
                }
                if (!account.getString("password").equals(p(f, "old_password"))) {
                    return fail("Old password is incorrect");
                }
                if (p(f, "new_password").isEmpty()) {
                    return fail("Enter a new password");
                }
                account.put("password", p(f, "new_password"));
                return ok("Password changed successfully");
            }
            case "getEventData":
                return ok("").put("eventData", pick(event, "title", "nature_of_event", "start_date", "end_date")
                        .put("number_of_attendees", String.valueOf(list("users", "event_id", eventId).size())));
            case "getEventAbout":
                return ok("").put("eventAbout", new JSONArray().put(pick(event, "description", "event_color", "dress_code",
                        "hashtags", "fb_url", "website_url", "banner_image")));
            case "getEventLocation": {
                JSONObject location = event.getJSONObject("location");
                JSONObject city = find("cities", "city_id", location.getString("city_id"));
                JSONObject state = find("states", "state_id", city.getString("state_id"));
                return ok("").put("howToReach", event.getString("how_to_reach")).put("eventLocations",
                        pick(location, "title", "address", "latitude", "longitude")
                                .put("city_name", city.getString("city_name")).put("state_name", state.getString("state_name")));
            }
            case "getEventSchedule": {
                List<JSONObject> sessions = list("schedule", "event_id", eventId);
                TreeSet<String> dates = new TreeSet<>();
                for (JSONObject session : sessions) {
                    dates.add(session.getString("date"));
                }
                if (dates.isEmpty()) {
                    return fail("No schedule for this event yet");
                }
                String date = p(f, "date").isEmpty() ? dates.first() : p(f, "date");
                JSONArray eventDates = new JSONArray();
                for (String d : dates) {
                    eventDates.put(new JSONObject().put("date", d));
                }
                return ok("").put("eventDates", eventDates).put("eventSchedule", new JSONArray(filter(sessions, "date", date)));
            }
            case "getReadingMaterials":
                if (p(f, "schedule_id").isEmpty()) {
                    return fail("No session chosen");
                }
                return ok("").put("readingMaterials", new JSONArray(list("reading_materials", "schedule_id", p(f, "schedule_id"))));
            case "getEventSpeakers":
                return ok("").put("eventSpeakers", new JSONArray(search(list("speakers", "event_id", eventId), p(f, "search"), "name", "designation")));
            case "getEventOrganizer": {
                List<JSONObject> organisers = new ArrayList<>();
                for (JSONObject o : list("organisers", "event_id", eventId)) {
                    JSONObject person = find("users", "id", o.getString("user_id"));
                    organisers.add(new JSONObject().put("id", person.getInt("id")).put("name", person.getString("fullname"))
                            .put("email", person.getString("email")).put("position", o.getString("position")));
                }
                return page(search(organisers, p(f, "search"), "name"), "eventOrganizers", p(f, "page_no"));
            }
            case "getEventAttendees": {
                List<JSONObject> attendees = new ArrayList<>();
                for (JSONObject person : list("users", "event_id", eventId)) {
                    attendees.add(pick(person, "fullname", "designation", "profile_pic", "contact").put("user_id", person.getInt("id")));
                }
                return page(search(attendees, p(f, "search"), "fullname", "designation"), "eventAttendees", p(f, "page_no"));
            }
            case "getEventEmergency":
                return page(search(list("emergency", "event_id", eventId), p(f, "search"), "name", "number"), "eventEmergencyContacts", p(f, "page_no"));
            case "chatList": {
                String me = p(f, "user_id");
                if (find("users", "id", me) == null) {
                    return fail("User not found");
                }
                Set<String> partners = new LinkedHashSet<>();
                JSONArray chats = db.getJSONArray("chats");
                for (int i = chats.length() - 1; i >= 0; i--) {
                    JSONObject chat = chats.getJSONObject(i);
                    if (chat.getString("sender_id").equals(me)) {
                        partners.add(chat.getString("receiver_id"));
                    } else if (chat.getString("receiver_id").equals(me)) {
                        partners.add(chat.getString("sender_id"));
                    }
                }
                JSONArray list = new JSONArray();
                for (String id : partners) {
                    list.put(pick(find("users", "id", id), "id", "fullname", "profile_pic"));
                }
                return ok("").put("chatlistdata", list);
            }
            case "getChat": {
                String a = p(f, "sender_id");
                String b = p(f, "receiver_id");
                List<JSONObject> conversation = new ArrayList<>();
                JSONArray chats = db.getJSONArray("chats");
                for (int i = chats.length() - 1; i >= 0; i--) {
                    JSONObject chat = chats.getJSONObject(i);
                    String s = chat.getString("sender_id");
                    String r = chat.getString("receiver_id");
                    if ((s.equals(a) && r.equals(b)) || (s.equals(b) && r.equals(a))) {
                        conversation.add(chat);
                    }
                }
                return page(conversation, "chatdata", p(f, "page_no")).put("message_count", conversation.size());
            }
            case "addChat":
                if (find("users", "id", p(f, "sender_id")) == null || find("users", "id", p(f, "receiver_id")) == null) {
                    return fail("Unknown sender or receiver");
                }
                if (p(f, "message").trim().isEmpty()) {
                    return fail("Message is empty");
                }
                db.getJSONArray("chats").put(new JSONObject().put("id", nextId("chats"))
                        .put("sender_id", Integer.parseInt(p(f, "sender_id"))).put("receiver_id", Integer.parseInt(p(f, "receiver_id")))
                        .put("message", p(f, "message")).put("event_id", eventId)
                        .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                return ok("Message sent");
            case "getAppStaticData":
                return ok("").put("disclaimer", db.getString("disclaimer")).put("gallery", db.getJSONArray("gallery"));
            case "getWinners":
                return ok("").put("winners", new JSONArray(filter(list("awards", "event_id", eventId), "award_category", p(f, "award_category"))));
            case "giveDeligates": {
                JSONArray delegates = new JSONArray();
                for (JSONObject d : list("delegates", "event_id", eventId)) {
                    delegates.put(pick(d, "id", "name"));
                }
                return ok("").put("Deligates", delegates);
            }
            case "addPollVotes": {
                JSONObject poll = find("polls", "id", p(f, "question_id"));
                if (poll == null || !poll.getString("event_id").equals(eventId)) {
                    return fail("Poll not found");
                }
                if (filter(toList(poll.getJSONArray("options")), "id", p(f, "answer_id")).isEmpty()) {
                    return fail("Please choose an answer");
                }
                if (find("users", "id", p(f, "user_id")) == null) {
                    return fail("User not found");
                }
                JSONArray votes = db.getJSONArray("votes");
                for (int i = votes.length() - 1; i >= 0; i--) {
                    JSONObject vote = votes.getJSONObject(i);
                    if (vote.getString("user_id").equals(p(f, "user_id")) && vote.getString("question_id").equals(p(f, "question_id"))) {
                        votes.remove(i);
                    }
                }
                votes.put(record(f, "user_id", "event_id", "question_id", "answer_id"));
                return ok("Your vote has been recorded");
            }
            case "addFeedback":
                if (find("users", "id", p(f, "user_id")) == null) {
                    return fail("User not found");
                }
                if (p(f, "title").trim().isEmpty() || p(f, "feedback").trim().isEmpty()) {
                    return fail("Please enter a title and your feedback");
                }
                db.getJSONArray("feedback").put(record(f, "user_id", "event_id", "title", "feedback"));
                return ok("Thank you for your feedback");
            case "addExhibitorsEnquiry":
                if (find("exhibitors", "id", p(f, "exhibitor_id")) == null) {
                    return fail("Exhibitor not found");
                }
                if (p(f, "name").trim().isEmpty() || p(f, "email").trim().isEmpty() || p(f, "number").trim().isEmpty()) {
                    return fail("Please fill in name, email and number");
                }
                db.getJSONArray("enquiries").put(record(f, "user_id", "event_id", "exhibitor_id", "name", "email", "number", "company", "details"));
                return ok("Your enquiry has been sent");
            case "claim": {
                if (p(f, "claim_person_name").trim().isEmpty() || p(f, "claim_person_contact").trim().isEmpty()
                        || p(f, "claim_ref_loss_id").trim().isEmpty()) {
                    return fail("Please fill in name, contact and reference id");
                }
                JSONObject claim = record(f, "claim_person_name", "claim_person_contact", "claim_ref_loss_id", "complaint_id");
                if (files.containsKey("claim_person_proof")) {
                    claim.put("proof", "claims/" + save("claims", f.get("claim_person_proof"), files.get("claim_person_proof")));
                }
                db.getJSONArray("claims").put(claim);
                return ok("Your claim has been submitted");
            }
            default:
                return null;
        }
    }

    private static String p(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static List<JSONObject> list(String table, String field, String value) throws JSONException {
        return filter(toList(db.getJSONArray(table)), field, value);
    }

    private static List<JSONObject> filter(List<JSONObject> items, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            if (item.optString(field).equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    private static JSONObject find(String table, String field, String value) throws JSONException {
        List<JSONObject> found = list(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> search(List<JSONObject> items, String text, String... fields) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            for (String field : fields) {
                if (item.optString(field).toLowerCase().contains(text.trim().toLowerCase())) {
                    found.add(item);
                    break;
                }
            }
        }
        return found;
    }

    private static JSONObject pick(JSONObject source, String... keys) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            copy.put(key, source.get(key));
        }
        return copy;
    }

    private static JSONObject record(Map<String, String> f, String... keys) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            copy.put(key, p(f, key));
        }
        return copy;
    }

    private static JSONObject listed(List<JSONObject> items, String key, String none, String... keys) throws JSONException {
        if (items.isEmpty()) {
            return fail(none);
        }
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(pick(item, keys));
        }
        return ok("").put(key, array);
    }

    /** One page of ten; "remaining" counts the items after it. */
    private static JSONObject page(List<JSONObject> items, String key, String pageNo) throws JSONException {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageNo.trim()));
        } catch (NumberFormatException e) {
            // no page given: the first
        }
        int to = Math.min(items.size(), page * PAGE_SIZE);
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < to; i++) {
            array.put(items.get(i));
        }
        return ok("").put(key, array).put("remaining", Math.max(0, items.size() - to));
    }

    private static int nextId(String table) throws JSONException {
        int max = 0;
        for (JSONObject item : toList(db.getJSONArray(table))) {
            max = Math.max(max, item.optInt("id"));
        }
        return max + 1;
    }

    private static void addUser(String name, String contact, String email, String password, String gender, String city,
                                String picture, String token) throws JSONException {
        int id = nextId("users");
        db.getJSONArray("users").put(new JSONObject().put("id", id).put("event_id", 1).put("fullname", name)
                .put("contact", contact).put("email", email).put("password", password).put("gender", gender)
                .put("city", city).put("profile_pic", picture).put("role_id", "3").put("designation", "")
                .put("registration_number", String.format("NRV-%04d", id)).put("notification_token", token));
    }

    private static void sendCode(String contact) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes().put(contact, code);
        System.out.println("SMS to " + contact + ": " + code);
    }

    private static boolean checkCode(String contact, String code) {
        return !code.isEmpty() && codes().remove(contact, code.trim());
    }

    private static String save(String dir, String fileName, byte[] data) throws IOException {
        File folder = new File(uploadDir, dir);
        folder.mkdirs();
        String name = new File(fileName).getName();
        Files.write(new File(folder, name).toPath(), data);
        return name;
    }

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = URLDecoder.decode(path, StandardCharsets.UTF_8);
        File file = new File(new File(dataDir, "uploads"), name);
        if (!file.isFile()) {
            file = new File(uploadDir, name);
        }
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseForm(String text, Map<String, String> f) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data: text parts into f; file parts give their file name in f and their bytes in files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> f, Map<String, byte[]> files) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int first = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (first < 0) {
            return;
        }
        int at = first + delimiter.length - 2;
        while (at + 2 <= body.length && body[at] != '-') {
            int headersEnd = indexOf(body, blank, at);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                f.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                f.put(name, fileName);
                files.put(name, content);
            }
            at = next + delimiter.length;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
