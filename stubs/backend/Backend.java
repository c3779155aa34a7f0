// Stand-in for the app's backend, which can't be had: an HTTP server on 127.0.0.1 speaking the app's AES envelope, with its state loaded from data.json.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    public static final String DIR = "stubs/backend";
    // Plain text, not an envelope: its 21 Base64 letters leave the client's decoder a bad last unit, so it never decrypts.
    static final String REFUSED = "{\"error\":1,\"msg\":\"unauthorized\"}";
    static final Gson G = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RND = new SecureRandom();
    static volatile Backend running;

    public static class App { public int active, version, required; }

    public static class Pack {
        public int id, numberCategory;
        public String name, description, price, type;
        @SerializedName("default") public String isDefault;
    }

    public static class Category { public int id, parentId; public String name; }

    public static class Person {
        public int id;
        public String phone, token, uniqueCode, activationCode, type, expireAt;
        public boolean activated;
        public String fname = "", lname = "", gender = "", birthday = "", description = "", avatar = "", oneSignal = "";
        public String expertVerified = "0", activeLocation = "0", knowItAll = "0";
        public double lat, lng;
        public List<Integer> categories = new ArrayList<>();
        public Integer selectedPackage;
    }

    public static class Message { public int id; public String title, description; }

    public static class Report { public int id, personId; public String description, sendType, faTime; }

    public static class Factor { public int personId, typeId; public String type, typeName, status, faPaymentDate; }

    public static class Rate { public int raterId, ownerId; public double rate; }

    public static class Comment { public int authorId, ownerId; public String description; }

    public App app;
    public String helpText;
    public List<Pack> packages;
    public List<Category> categories;
    public List<Person> persons;
    public List<Message> messages;
    public List<Report> reports;
    public List<Factor> factors = new ArrayList<>();
    public List<Rate> rates = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    /** Set by a test: every request is dropped unanswered, as when the network is lost. */
    public volatile boolean down;

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("karpaye.port", 8765));
    }

    /** Starts the server in this JVM on the given port, or returns the one already running. */
    public static synchronized Backend start(int port) throws IOException {
        if (running != null) return running;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", x -> running.handle(x));
        http.start();
        reset();
        System.out.println("backend: listening on http://127.0.0.1:" + port + "/ with " + running.persons.size() + " persons");
        return running;
    }

    /** Drops all state and serves data.json's again. */
    public static synchronized Backend reset() throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(DIR, "data.json")), StandardCharsets.UTF_8)) {
            return running = G.fromJson(r, Backend.class);
        }
    }

    public Person findByPhone(String phone) { return find(p -> p.phone, phone); }

    public Person findByToken(String token) { return find(p -> p.token, token); }

    Person find(Function<Person, String> key, String value) {
        for (Person p : persons) if (value != null && value.equals(key.apply(p))) return p;
        return null;
    }

    /** The average of the rates given to this person, 0 when none. */
    public double avgPoint(int ownerId) {
        double sum = 0;
        int n = 0;
        for (Rate r : rates) if (r.ownerId == ownerId) { sum += r.rate; n++; }
        return n == 0 ? 0 : sum / n;
    }

    public boolean expired(Person p) { return p.expireAt == null || LocalDate.parse(p.expireAt).isBefore(LocalDate.now()); }

    synchronized void handle(HttpExchange x) throws IOException {
        if (down) {
            x.close();
            return;
        }
        String path = x.getRequestURI().getPath(), m = x.getRequestMethod();
        int code = 200;
        Object body;
        try {
            body = m.equals("GET") || m.equals("POST") && path.equals("/api/person/register")
                    ? route(path, query(x.getRequestURI().getRawQuery()), x.getRequestHeaders().getFirst("Authorization")) : null;
            if (body == null) { code = 404; body = "not found"; } else if (body == REFUSED) code = 401;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "server error: " + e;
        }
        System.out.println(m + " " + path + " -> " + code);
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png"
                : path.startsWith("/api/") ? "text/plain; charset=utf-8" : "text/html; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream o = x.getResponseBody()) { o.write(bytes); }
    }

    Object route(String path, Map<String, String> q, String auth) throws Exception {
        switch (path) {
            case "/api/android": return G.toJson(app);
            case "/api/person/register": return register(q.get("phone"));
            case "/api/getToken": {
                Person p = findByPhone(q.get("phone"));
                if (p == null) return G.toJson(map("error", 1, "msg", "این شماره ثبت نام نکرده است"));
                sendCode(p);
                return p.token;
            }
            case "/rule": return page("قوانین و مقررات", "کارپایه فقط متقاضیان را به کارپایه های نزدیک وصل می کند؛ "
                    + "توافق درباره کار و دستمزد میان خود آن هاست. اطلاعات نادرست یا رفتار ناشایست به بسته شدن حساب می انجامد.");
            case "/": return page("کارپایه", "سایت کارپایه: متقاضیان، نزدیک ترین استادکاران را روی نقشه پیدا می کنند.");
            case "/about": return page("درباره ما", "کارپایه، پیدا کردن نزدیک ترین استادکار روی نقشه.");
            case "/factor/payment": return payment(q);
        }
        if (path.startsWith("/uploads/")) {
            String name = path.substring(9);
            File f = new File(DIR + "/uploads", name);
            return name.matches("[\\w-]+\\.\\w+") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (!path.startsWith("/api/person/")) return null;
        Person p = auth != null && auth.startsWith("Bearer ") ? findByToken(auth.substring(7)) : null;
        if (p == null) return REFUSED;
        JsonObject in = new JsonObject();
        if (q.containsKey("data")) {
            String plain = decrypt(p.token, q.get("data").replace(' ', '+'));
            if (plain == null) return REFUSED;
            in = G.fromJson(plain, JsonObject.class);
        }
        Object out = call(p, path.substring(12), in);
        return out == null ? null : encrypt(p.token, G.toJson(out));
    }

    Object register(String phone) {
        if (phone == null || phone.isEmpty()) return G.toJson(map("error", 1, "msg", "شماره موبایل وارد نشده است"));
        Person p = findByPhone(phone);
        if (p == null) {
            p = new Person();
            p.id = next(persons, o -> o.id);
            p.phone = phone;
            p.token = random(60);
            p.uniqueCode = random(10);
            persons.add(p);
        }
        sendCode(p);
        return G.toJson(map("error", 0, "token", p.token, "type", p.type, "exist_user", p.activated ? 1 : 0));
    }

    void sendCode(Person p) {
        p.activationCode = String.format("%04d", RND.nextInt(10000));
        Sms.send(p.phone, p.activationCode);
    }

    Object call(Person p, String call, JsonObject in) {
        switch (call) {
            case "login":
                if (p.activationCode == null || !p.activationCode.equals(str(in, "activation_code", null)))
                    return map("error", 1, "msg", "کد وارد شده صحیح نمی باشد");
                p.activated = true;
                return map("error", 0, "msg", "خوش آمدید");
            case "showProfile": return profile(p);
            case "updateProfile":
                p.oneSignal = str(in, "one_signal", p.oneSignal);
                p.activeLocation = str(in, "active_location", p.activeLocation);
                p.fname = str(in, "fname", p.fname);
                p.lname = str(in, "lname", p.lname);
                p.birthday = str(in, "birthday", p.birthday);
                p.gender = str(in, "gender", p.gender);
                p.description = str(in, "description", p.description);
                if (in.has("lat")) p.lat = in.get("lat").getAsDouble();
                if (in.has("lng")) p.lng = in.get("lng").getAsDouble();
                return map("error", 0, "msg", "");
            case "category/update":
                p.knowItAll = str(in, "know_it_all", p.knowItAll);
                if (in.has("categories")) {
                    p.categories = new ArrayList<>();
                    for (String id : str(in, "categories", "").split(",")) if (!id.trim().isEmpty()) p.categories.add(Integer.valueOf(id.trim()));
                }
                return map("error", 0, "msg", "اطلاعات شما ثبت شد");
            case "packages": return map("packages", packages);
            case "categories": return categories;
            case "getMessages": {
                List<Message> sorted = new ArrayList<>(messages);
                sorted.sort((a, b) -> b.id - a.id);
                List<Object> out = new ArrayList<>();
                for (Message msg : sorted) out.add(map("id", "" + msg.id, "title", msg.title, "description", msg.description));
                return out;
            }
            case "reports": {
                List<Report> sorted = new ArrayList<>(reports);
                sorted.sort((a, b) -> b.id - a.id);
                List<Object> out = new ArrayList<>();
                for (Report r : sorted) if (r.personId == 0 || r.personId == p.id)
                    out.add(map("id", "" + r.id, "description", r.description, "send_type", r.sendType, "fa_time", r.faTime,
                            "person", "user".equals(r.sendType) ? map("fname", p.fname, "lname", p.lname) : map("fname", "پشتیبانی", "lname", "")));
                return map("reports", out);
            }
            case "report/create": {
                Report r = new Report();
                r.id = next(reports, o -> o.id);
                r.personId = p.id;
                r.description = str(in, "description", "");
                r.sendType = "user";
                r.faTime = now();
                reports.add(r);
                return map("error", 0, "msg", "پیام شما ثبت شد، با تشکر از شما");
            }
            case "getFactors": {
                List<Object> out = new ArrayList<>();
                for (int i = factors.size() - 1; i >= 0; i--) {
                    Factor f = factors.get(i);
                    if (f.personId == p.id) out.add(map("type_name", f.typeName, "status", f.status, "fa_payment_date", f.faPaymentDate));
                }
                return out;
            }
            case "search": return search(in);
            case "createRate":
            case "createComment": {
                Person owner = find(o -> "" + o.id, str(in, "owner_id", ""));
                if (owner == null) return map("error", 1, "msg", "کارپایه پیدا نشد");
                if (call.equals("createComment")) {
                    Comment c = new Comment();
                    c.authorId = p.id;
                    c.ownerId = owner.id;
                    c.description = str(in, "description", "");
                    comments.add(c);
                    return map("error", 0, "msg", "نظر شما ثبت شد");
                }
                Rate rate = null;
                for (Rate r : rates) if (r.raterId == p.id && r.ownerId == owner.id) rate = r;
                if (rate == null) {
                    rate = new Rate();
                    rate.raterId = p.id;
                    rate.ownerId = owner.id;
                    rates.add(rate);
                }
                rate.rate = Double.parseDouble(str(in, "rate", "0"));
                return map("error", 0, "msg", "امتیاز شما ثبت شد");
            }
        }
        return null;
    }

    Map<String, Object> profile(Person p) {
        Pack sp = pack(p.selectedPackage);
        return map("id", "" + p.id, "phone", p.phone, "type", p.type, "fname", p.fname, "lname", p.lname, "gender", p.gender,
                "birthday", p.birthday, "description", p.description, "avatar", p.avatar, "unique_code", p.uniqueCode,
                "expert_verified", p.expertVerified, "active_location", p.activeLocation, "know_it_all", p.knowItAll,
                "is_expired", expired(p) ? "1" : "0", "fa_expire_at", p.expireAt == null ? "" : jalali(LocalDate.parse(p.expireAt)),
                "help_text", helpText, "categories", categories(p, true), "selected_package",
                sp == null ? null : G.toJson(map("id", sp.id, "name", sp.name, "number_category", sp.numberCategory)));
    }

    /** The experts found, nearest first; none found is an error message, which the app shows as "nothing found". */
    Object search(JsonObject in) {
        double lat = in.has("lat") ? in.get("lat").getAsDouble() : 0, lng = in.has("lng") ? in.get("lng").getAsDouble() : 0;
        String category = str(in, "category_id", ""), gender = str(in, "gender", null);
        boolean knowItAll = "1".equals(str(in, "know_it_all", "0"));
        List<Person> found = new ArrayList<>();
        for (Person e : persons)
            if (("1".equals(e.type) || "2".equals(e.type)) && "1".equals(e.expertVerified) && "1".equals(e.activeLocation) && !expired(e)
                    && (knowItAll ? "1".equals(e.knowItAll) : category.matches("\\d+") && e.categories.contains(Integer.valueOf(category)))
                    && (gender == null || gender.equals(e.gender))) found.add(e);
        found.sort(Comparator.comparingDouble(e -> metres(lat, lng, e.lat, e.lng)));
        List<Object> out = new ArrayList<>();
        for (Person e : found)
            out.add(map("id", "" + e.id, "fname", e.fname, "lname", e.lname, "lat", "" + e.lat, "lng", "" + e.lng,
                    "distance", "" + Math.round(metres(lat, lng, e.lat, e.lng)), "avatar", e.avatar, "gender", e.gender,
                    "avg_point", String.format(Locale.US, "%.1f", avgPoint(e.id)), "description", e.description, "phone", e.phone,
                    "categories", categories(e, false)));
        return out.isEmpty() ? map("error", 1, "msg", "کارپایه ای پیدا نشد") : out;
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    List<Object> categories(Person p, boolean withId) {
        List<Object> out = new ArrayList<>();
        for (Category c : categories) if (p.categories.contains(c.id)) out.add(withId ? map("id", c.id, "name", c.name) : map("name", c.name));
        return out;
    }

    Pack pack(Object id) {
        for (Pack k : packages) if (String.valueOf(k.id).equals(String.valueOf(id))) return k;
        return null;
    }

    /** The billing stand-in: it records the factor as failed and never marks anything paid. */
    String payment(Map<String, String> q) {
        Person p = find(o -> o.uniqueCode, q.get("token"));
        Pack k = pack(q.get("type_id"));
        if (p == null || k == null || !"package".equals(q.get("type"))) return page("پرداخت", "درخواست پرداخت نامعتبر است.");
        Factor f = new Factor();
        f.personId = p.id;
        f.type = "package";
        f.typeId = k.id;
        f.typeName = k.name;
        f.status = "failed";
        f.faPaymentDate = now();
        factors.add(f);
        System.out.println("payment stand-in: " + p.phone + " " + k.name + " not paid");
        return page("پرداخت ناموفق", "پرداخت «" + k.name + "» به مبلغ " + k.price + " تومان انجام نشد: درگاه پرداخت در دسترس نیست.");
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    public static String encrypt(String token, String plain) throws GeneralSecurityException {
        byte[] key = key(token), iv = new byte[16];
        RND.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        Base64.Encoder b64 = Base64.getEncoder();
        String ivText = b64.encodeToString(iv), value = b64.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        return b64.encodeToString(G.toJson(map("iv", ivText, "value", value, "mac", mac(key, ivText, value))).getBytes(StandardCharsets.UTF_8));
    }

    /** The plaintext of a request's data, or null when the envelope does not open with this token's key. */
    public static String decrypt(String token, String data) {
        try {
            Base64.Decoder b64 = Base64.getMimeDecoder();
            JsonObject envelope = G.fromJson(new String(b64.decode(data), StandardCharsets.UTF_8), JsonObject.class);
            String iv = envelope.get("iv").getAsString(), value = envelope.get("value").getAsString();
            byte[] key = key(token);
            if (!MessageDigest.isEqual(mac(key, iv, value).getBytes(), envelope.get("mac").getAsString().toLowerCase().getBytes())) return null;
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(b64.decode(iv)));
            return new String(c.doFinal(b64.decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] key(String token) { return token.substring(2, 34).getBytes(StandardCharsets.UTF_8); }

    static String mac(byte[] key, String iv, String value) throws GeneralSecurityException {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(key, "HmacSHA256"));
        m.update(iv.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : m.doFinal(value.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String str(JsonObject o, String key, String otherwise) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsString();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    static <T> int next(List<T> list, ToIntFunction<T> id) {
        int max = 0;
        for (T t : list) max = Math.max(max, id.applyAsInt(t));
        return max + 1;
    }

    static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(chars.charAt(RND.nextInt(chars.length())));
        return s.toString();
    }

    static String now() {
        LocalDateTime t = LocalDateTime.now();
        return jalali(t.toLocalDate()) + String.format(" %02d:%02d", t.getHour(), t.getMinute());
    }

    /** The Jalali (Persian calendar) date yyyy/mm/dd, as the app shows its fa_ dates. */
    static String jalali(LocalDate d) {
        long n = d.toEpochDay() - LocalDate.of(1600, 1, 1).toEpochDay() - 79;
        long y = 979 + 33 * (n / 12053) + 4 * (n % 12053 / 1461);
        n = n % 12053 % 1461;
        if (n >= 366) {
            y += (n - 1) / 365;
            n = (n - 1) % 365;
        }
        return String.format("%d/%02d/%02d", y, n < 186 ? n / 31 + 1 : (n - 186) / 30 + 7, n < 186 ? n % 31 + 1 : (n - 186) % 30 + 1);
    }
}
