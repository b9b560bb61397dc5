// Stand-in for the company's server: a small working replacement, written from the app's calls, for the
// HTTP endpoints on port 8087. It answers any host name and routes on the path after the base (the first path
// segment and a following "api/"), so every base the app uses reaches the same endpoint. Data is loaded from
// seed.json and kept in memory; requests change it. Always HTTP 200: the outcome is in the JSON "status". Multipart
// bodies are read byte for byte; their files are kept in memory under /uploads/<field>/. A GET for a stored file, or
// for a file under stubs/backend/files (seed pictures, ad pages), gets that file with its content type and no token.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    static final Gson GSON = new Gson();
    static final JsonObject TOKEN_ERROR = o("status", "FAIL", "description", "Your token is wrong!");
    static final String[] PROFILE = {"user_id", "company_user_id", "company_name", "user_type", "company_code", "avatar_link",
            "nick_name", "telephone", "name", "employee_no", "email", "date_of_birth", "postal_code", "address", "gender"};
    /** The seed data (users, modes, software_version, terms, advertisements, groups, new_user) plus what requests recorded (devices, app_versions, invitations). */
    public final JsonObject data;
    /** The files uploaded so far, by the path the stand-in gave them ("/uploads/<field>/<name>"). */
    public final Map<String, byte[]> files = new HashMap<>();
    static final Path SEED_FILES = Path.of("stubs/backend/files");
    static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** The scheme, host and first path segment of the request being answered: where the stand-in serves its files. */
    String base;
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final HttpServer server;

    /** The endpoints of one part of the app, for a signed-in user; answer gives null for a path it doesn't serve. */
    interface Area {
        JsonElement answer(Backend b, String path, Map<String, String> p, JsonObject json, String login);
    }

    final Area[] areas = {new MoreArea(), new JobArea(), new JmsArea(), new ChatArea()};

    public Backend(int port, Path seed) throws IOException {
        data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        data.add("devices", new JsonObject());
        data.add("app_versions", new JsonObject());
        data.add("invitations", new JsonArray());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port, Path.of("stubs/backend/seed.json"));
    }

    public void stop() {
        server.stop(0);
    }

    /** The verification code last sent to this mobile number and not yet used, or null. */
    public synchronized String codeSentTo(String mobile) {
        return codes.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8087, Path.of(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        System.out.println("Backend stand-in listening on port " + b.server.getAddress().getPort());
    }

    synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(x.getRequestURI().getRawQuery(), p);
        byte[] raw = x.getRequestBody().readAllBytes();
        String body = new String(raw, UTF_8), type = x.getRequestHeaders().getFirst("Content-Type");
        String path = x.getRequestURI().getPath().replaceFirst("^/[^/]+/(api/)?", "");
        base = "http://" + x.getRequestHeaders().getFirst("Host") + x.getRequestURI().getPath().replaceFirst("^(/[^/]*).*", "$1");
        byte[] file = "GET".equals(x.getRequestMethod()) ? file(path) : null;
        if (file != null) {
            String fileType = URLConnection.guessContentTypeFromName(path);
            x.getResponseHeaders().set("Content-Type", fileType == null ? "application/octet-stream" : fileType);
            x.sendResponseHeaders(200, file.length);
            x.getResponseBody().write(file);
            x.close();
            return;
        }
        boolean json = type != null && type.contains("json") && !body.isEmpty();
        if (type != null && type.startsWith("multipart/form-data")) multipart(raw, type, p);
        else if (!json) parse(body, p);
        String token = p.containsKey("access_token") ? p.get("access_token") : x.getRequestHeaders().getFirst("usertoken");
        JsonElement a = answer(path, p, json ? JsonParser.parseString(body).getAsJsonObject() : null, token);
        if (a == TOKEN_ERROR && x.getRequestURI().getPath().matches("/[^/]+/api/.*"))
            a = o("status", 401, "message", "Token is wrong!"); // the Web API's callers read a 401 and its message
        byte[] out = a.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    JsonElement answer(String path, Map<String, String> p, JsonObject json, String token) {
        JsonObject users = data.getAsJsonObject("users");
        switch (path) {
            case "GetRunningMode": {
                JsonElement mode = data.getAsJsonObject("modes").get(String.valueOf(p.get("companyCode")));
                return mode == null ? o("status", 404, "message", "Unknown company") : o("status", 200, "message", "OK", "data", mode);
            }
            case "Login": { // LoginActivity posts JSON and reads status "200"/data; RegisterTwoActivity posts form field user and reads status "OK"/user
                JsonObject in = json != null ? json : JsonParser.parseString(p.get("user")).getAsJsonObject();
                String id = str(in, json != null ? "LoginName" : "login_id");
                JsonObject u = get(users, id);
                if (u == null || !str(u, "password").equals(str(in, json != null ? "Password" : "password")))
                    return json != null ? o("status", "401", "message", "Wrong login name or password")
                            : o("status", "FAIL", "description", "Wrong login name or password");
                tokens.values().remove(id);
                String t = UUID.randomUUID().toString();
                tokens.put(t, id);
                JsonObject profile = o("login_id", id, "access_token", t);
                for (String f : PROFILE) profile.addProperty(f, str(u, f));
                return json != null ? o("status", "200", "data", profile) : o("status", "OK", "user", profile);
            }
            case "SendVerificationCode": {
                String mobile = p.get("mobile_no");
                if (mobile == null || mobile.isEmpty()) return o("status", 400, "message", "Mobile number is required");
                codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
                return o("status", 200, "message", "Verification code sent to +" + p.get("country_mobile_code") + " " + mobile);
            }
            case "SettingManagement/reset_password.aspx": {
                JsonObject u = get(users, p.get("account"));
                if (u == null) return o("status", "FAIL", "description", "Account not found");
                if (!str(u, "telephone").equals(p.get("mobile_no")) || !str(u, "country_mobile_code").equals(p.get("country_mobile_code")))
                    return o("status", "FAIL", "description", "Mobile Number Not Match");
                if (!useCode(p.get("mobile_no"), p.get("verfication_code")))
                    return o("status", "FAIL", "description", "Your validation code is wrong.");
                u.addProperty("password", p.get("new_password"));
                return o("status", "OK");
            }
            case "SettingManagement/is_user_account_registered.aspx":
                return o("status", "OK", "isRegistered", get(users, p.get("user_account")) != null);
            case "SettingManagement/register_user.aspx": {
                JsonObject a = JsonParser.parseString(p.get("account")).getAsJsonObject();
                String id = str(a, "user_account");
                if (id.isEmpty() || users.has(id)) return o("status", "FAIL", "isVerified", true, "description", "User account already exists");
                if (!useCode(str(a, "mobile_no"), str(a, "verification_code")))
                    return o("status", "FAIL", "isVerified", false, "description", "Your validation code is wrong.");
                JsonObject u = data.getAsJsonObject("new_user").deepCopy();
                for (String[] f : new String[][]{{"password", "password"}, {"telephone", "mobile_no"},
                        {"country_mobile_code", "country_mobile_code"}, {"nick_name", "nick_name"}, {"name", "nick_name"}})
                    u.addProperty(f[0], str(a, f[1]));
                u.addProperty("user_id", UUID.randomUUID().toString().replace("-", ""));
                users.add(id, u);
                return o("status", "OK");
            }
            case "MaintainVersion/GetLatestVersion.aspx": // CheckVersionAsyncTask finds "softwareVersion" in the reply
                return o("status", "OK", "softwareVersion", data.get("software_version"));
            case "SettingManagement/content_get.aspx": {
                JsonElement terms = data.getAsJsonObject("terms").get(String.valueOf(p.get("lang")));
                return terms == null ? o("status", "FAIL", "description", "No content in this language") : o("status", "OK", "content_html", terms);
            }
        }
        String login = tokens.get(token);
        if (login == null || p.containsKey("login_id") && !login.equals(p.get("login_id")))
            return TOKEN_ERROR;
        for (Area area : areas) {
            JsonElement r = area.answer(this, path, p, json, login);
            if (r != null) return r;
        }
        switch (path) {
            case "SettingManagement/register_device_token.aspx": {
                JsonObject device = JsonParser.parseString(p.get("device")).getAsJsonObject();
                if (p.containsKey("user_id")) device.addProperty("user_id", p.get("user_id"));
                data.getAsJsonObject("devices").add(login, device);
                return o("status", "OK");
            }
            case "AppVersion/AppVersionAdd":
                data.getAsJsonObject("app_versions").add(login, GSON.toJsonTree(p));
                return o("status", "200", "message", "App version saved");
            case "MaintainAdvert/get_advertisements.aspx": {
                JsonArray ads = new JsonArray();
                for (JsonElement ad : data.getAsJsonArray("advertisements"))
                    if (str(ad.getAsJsonObject(), "type").equals(p.get("type"))) ads.add(ad);
                return o("status", "OK", "advertisements", ads);
            }
            case "MaintainAdvert/click_advertisement.aspx":
                for (JsonElement e : data.getAsJsonArray("advertisements")) {
                    JsonObject ad = e.getAsJsonObject();
                    if (str(ad, "adv_id").equals(p.get("adv_id"))) {
                        ad.addProperty("clicks", ad.has("clicks") ? ad.get("clicks").getAsInt() + 1 : 1);
                        return o("status", "OK");
                    }
                }
                return o("status", "FAIL", "description", "Advertisement not found");
            case "ContactManagement/invite_friend.aspx":
                if (get(users, p.get("receiver_id")) == null) return o("status", "FAIL", "description", "User not found");
                data.getAsJsonArray("invitations").add(o("sender_id", login, "receiver_id", p.get("receiver_id")));
                return o("status", "OK", "description", "Invitation sent");
            case "ContactManagement/get_friends.aspx": { // type=friend: the friends; type=invited: who invited the user
                JsonArray friends = new JsonArray();
                if ("invited".equals(p.get("type"))) {
                    for (JsonElement i : data.getAsJsonArray("invitations"))
                        if (str(i.getAsJsonObject(), "receiver_id").equals(login))
                            friends.add(person(users, str(i.getAsJsonObject(), "sender_id"), "friend_login_id", "name"));
                } else for (JsonElement f : users.getAsJsonObject(login).getAsJsonArray("friends"))
                    friends.add(person(users, f.getAsString(), "friend_login_id", "name"));
                return o("status", "OK", "friends", friends);
            }
            case "ChatManagement/get_groups.aspx": {
                JsonArray groups = new JsonArray();
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("groups").entrySet()) {
                    JsonObject g = e.getValue().getAsJsonObject().deepCopy();
                    if (!g.getAsJsonArray("members").contains(new JsonPrimitive(login))) continue;
                    g.addProperty("group_id", e.getKey());
                    g.addProperty("group_type", "normal");
                    g.addProperty("num_of_participants", g.remove("members").getAsJsonArray().size());
                    groups.add(g);
                }
                return o("status", "OK", "timestamp", String.valueOf(System.currentTimeMillis()), "groups", groups);
            }
            case "ChatManagement/get_group_info.aspx": {
                JsonObject g = get(data.getAsJsonObject("groups"), p.get("group_id"));
                if (g == null) return o("status", "FAIL", "description", "Group not found");
                JsonArray members = new JsonArray();
                for (JsonElement m : g.getAsJsonArray("members")) members.add(person(users, m.getAsString(), "login_id", "display_name"));
                return o("status", "OK", "group_info", o("group_id", p.get("group_id"), "group_name", g.get("group_name")), "members", members);
            }
        }
        return o("status", "FAIL", "description", "No such endpoint: " + path);
    }

    /** The stored upload or seed file at the path (after the base), or null. */
    byte[] file(String path) throws IOException {
        if (files.containsKey("/" + path)) return files.get("/" + path);
        Path f = SEED_FILES.resolve(path).normalize();
        return f.startsWith(SEED_FILES) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    /** Reads a multipart/form-data body byte for byte: its text fields go to p; each file is stored and p gets its path. */
    void multipart(byte[] raw, String type, Map<String, String> p) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(raw, ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue; // what comes before the first part and after the last
            String headers = new String(part.substring(0, head).getBytes(ISO_8859_1), UTF_8), content = part.substring(head + 4, part.length() - 2);
            Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
            if (!name.find()) continue;
            if (!file.find()) {
                p.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
                continue;
            }
            String stored = "/uploads/" + name.group(1) + "/" + UUID.randomUUID() + file.group(1).replaceFirst(".*(\\.\\w+)$|.*", "$1");
            files.put(stored, content.getBytes(ISO_8859_1));
            p.put(name.group(1), stored);
        }
    }

    /** True when code is the one sent to mobile; the code is then used up. */
    boolean useCode(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
    }

    static JsonObject person(JsonObject users, String id, String idKey, String nameKey) {
        JsonObject u = get(users, id);
        return o(idKey, id, nameKey, str(u, "name"), "nick_name", str(u, "nick_name"), "avatar_link", str(u, "avatar_link"), "user_id", str(u, "user_id"));
    }

    static JsonObject get(JsonObject o, String key) {
        JsonElement e = key == null ? null : o.get(key);
        return e == null ? null : e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return r;
    }

    static void parse(String s, Map<String, String> p) {
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
    }
}
