// Part of the company-server stand-in (see Backend): the endpoints of the more and discover tabs (profile, password,
// feedback, bank cards, happenings, feature switches, job FAQ). Its data, from more.json, joins Backend's data on first use.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static backend.Backend.get;
import static backend.Backend.o;
import static backend.Backend.str;

class MoreArea implements Backend.Area {
    static final String[][] PROFILE = {{"nick_name", "nick_name"}, {"name", "name"}, {"email", "email"}, {"telephone", "mobile_no"},
            {"gender", "gender"}, {"date_of_birth", "birthday"}, {"address", "address"}, {"postal_code", "postcode"}};
    int ids;

    @Override
    public JsonElement answer(Backend b, String path, Map<String, String> p, JsonObject json, String login) {
        JsonObject d = b.data, users = d.getAsJsonObject("users"), me = users.getAsJsonObject(login);
        if (!d.has("posts")) {
            try {
                JsonParser.parseString(Files.readString(Path.of("stubs/backend/more.json"))).getAsJsonObject().entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject accounts = d.getAsJsonObject("accounts");
        if (!accounts.has(login)) accounts.add(login, new JsonArray());
        JsonArray mine = accounts.getAsJsonArray(login);
        switch (path) {
            case "/content_get.aspx": { // TermsActivity reads a top-level array and shows the TCC_TERMS entry
                JsonElement terms = d.getAsJsonObject("terms").get(String.valueOf(p.get("lang")));
                JsonArray r = new JsonArray();
                if (terms != null) r.add(o("content", terms, "desc", "TCC_TERMS"));
                return r;
            }
            case "SettingManagement/update_user_info.aspx": {
                if (p.containsKey("group")) { // GroupActivity sends a new group photo here
                    JsonObject in = JsonParser.parseString(p.get("group")).getAsJsonObject(), g = ChatArea.group(b, str(in, "group_id"), login);
                    if (g == null) return o("status", "FAIL", "description", "Group not found");
                    g.addProperty("group_photo", p.getOrDefault("group_photo", str(g, "group_photo")));
                    return o("status", "OK", "group_info", o("group_id", str(in, "group_id"), "group_name", str(g, "group_name"), "group_photo", str(g, "group_photo")));
                }
                JsonObject in = JsonParser.parseString(p.get("userinfo")).getAsJsonObject();
                for (String[] f : PROFILE) if (in.has(f[1])) me.addProperty(f[0], str(in, f[1]));
                if (p.containsKey("avatar_photo")) me.addProperty("avatar_link", p.get("avatar_photo"));
                return o("status", "OK");
            }
            case "SettingManagement/user_change_password.aspx":
                if (!str(me, "password").equals(p.get("old_password"))) return o("status", "FAIL", "description", "Old password is wrong");
                if (!str(me, "telephone").equals(p.get("mobile_no")) || !b.useCode(p.get("mobile_no"), p.get("verification_code")))
                    return o("status", "FAIL", "description", "Your validation code is wrong.");
                me.addProperty("password", p.get("new_password"));
                return o("status", "OK", "description", "Password changed");
            case "SettingManagement/add_feedback.aspx":
                d.getAsJsonArray("feedback").add(JsonParser.parseString(p.get("feedback")));
                return o("status", "OK");
            case "MaintainSwitch/get_switch.aspx": {
                JsonArray r = new JsonArray();
                for (String name : p.get("switch_name").split(","))
                    r.add(o("switch_name", name, "switch_status", d.getAsJsonObject("switches").has(name) ? str(d.getAsJsonObject("switches"), name) : "OFF"));
                return o("status", "OK", "switch", r);
            }
            case "MaintainCategory/get_category.aspx": {
                JsonObject faq = d.getAsJsonObject("faq");
                return o("status", "OK", "file_name", children(faq, "folders", p.get("file_id")), "file_image", children(faq, "images", p.get("file_id")));
            }
            case "Bank/GetList": {
                JsonArray r = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("banks")) {
                    JsonObject bank = e.getAsJsonObject().deepCopy();
                    bank.remove("branches");
                    r.add(bank);
                }
                return o("status", 200, "message", "OK", "data", r);
            }
            case "Bank/GetBranchByBankCode":
                for (JsonElement e : d.getAsJsonArray("banks"))
                    if (str(e.getAsJsonObject(), "bank_code").equals(p.get("bank_code")))
                        return o("status", 200, "message", "OK", "data", e.getAsJsonObject().get("branches"));
                return o("status", 404, "message", "Unknown bank");
            case "StaffBank/GetAccountList": {
                JsonArray r = new JsonArray();
                for (JsonElement e : mine) {
                    JsonObject a = e.getAsJsonObject().deepCopy(), bank = bankOf(d, str(a, "bank_branch_id"));
                    for (String f : new String[]{"bank_id", "bank_name", "bank_code"}) a.addProperty(f, str(bank, f));
                    a.addProperty("bank_branch_name", str(branch(bank, str(a, "bank_branch_id")), "bank_branch_name"));
                    r.add(a);
                }
                return o("status", 200, "message", "OK", "data", r);
            }
            case "StaffBank/SetDefault":
            case "StaffBank/Remove": {
                JsonObject card = null;
                for (JsonElement e : mine)
                    if (str(e.getAsJsonObject(), "staff_bank_id").equals(p.get("staff_bank_id"))) card = e.getAsJsonObject();
                if (card == null) return o("status", 404, "message", "Bank card not found");
                if (path.endsWith("Remove")) {
                    mine.remove(card);
                    return o("status", 200, "message", "Bank card removed");
                }
                for (JsonElement e : mine) e.getAsJsonObject().addProperty("is_default", e == card);
                return o("status", 200, "message", "Default bank card set");
            }
            case "StaffBank/Add": {
                if (bankOf(d, str(json, "bank_branch_id")) == null) return o("status", 404, "message", "Unknown bank branch");
                if (!str(me, "telephone").equals(str(json, "mobile_no")) || !b.useCode(str(json, "mobile_no"), str(json, "verification_code")))
                    return o("status", 400, "message", "Your validation code is wrong.");
                mine.add(o("staff_bank_id", "s" + login + ++ids, "bank_branch_id", str(json, "bank_branch_id"),
                        "bank_account", str(json, "bank_branch_account"), "is_default", mine.isEmpty()));
                return o("status", 200, "message", "Bank card added");
            }
            case "HappeningManagement/get_posts.aspx": {
                JsonArray r = new JsonArray(), friends = me.getAsJsonArray("friends");
                String request = p.get("request_id");
                int offset = Integer.parseInt(p.get("offset")), length = Integer.parseInt(p.get("length"));
                for (JsonElement e : d.getAsJsonArray("posts")) {
                    JsonObject post = e.getAsJsonObject();
                    String by = str(post, "post_created_by");
                    if (!(request.isEmpty() ? by.equals(login) || friends.contains(new JsonPrimitive(by)) : by.equals(request))) continue;
                    if (offset-- > 0 || r.size() >= length) continue;
                    r.add(view(users, post, login));
                }
                return o("status", "OK", "posts", r);
            }
            case "HappeningManagement/update_post_action.aspx": {
                JsonObject post = post(d, p.get("share_post_id"));
                if (post == null) return o("status", "FAIL", "description", "Post not found");
                JsonArray likes = post.getAsJsonArray("likes");
                likes.remove(new JsonPrimitive(login));
                if ("like".equals(p.get("action"))) likes.add(login);
                return o("status", "OK", "description", p.get("action"));
            }
            case "HappeningManagement/share_post_comment.aspx": {
                JsonObject c = JsonParser.parseString(p.get("comment")).getAsJsonObject(), post = post(d, str(c, "share_post_id"));
                if (post == null) return o("status", "FAIL", "description", "Post not found");
                post.getAsJsonArray("comments").add(o("comment_id", "c" + login + ++ids, "commented_by", login,
                        "comment_text", str(c, "comment_text"), "created_at", now()));
                return o("status", "OK");
            }
            case "HappeningManagement/update_post.aspx": {
                JsonObject in = JsonParser.parseString(p.get("post")).getAsJsonObject();
                if ("delete".equals(p.get("action"))) {
                    JsonObject post = post(d, str(in, "share_post_id"));
                    if (post == null || !str(post, "post_created_by").equals(login)) return o("status", "FAIL", "description", "Post not found");
                    d.getAsJsonArray("posts").remove(post);
                    return o("status", "OK");
                }
                JsonArray posts = new JsonArray();
                posts.add(o("share_post_id", "p" + login + ++ids, "post_content", str(in, "post_content"), "post_created_by", login,
                        "post_created_date", now(), "likes", new JsonArray(), "comments", new JsonArray(), "photo", p.getOrDefault("post_photo", "")));
                posts.addAll(d.getAsJsonArray("posts"));
                d.add("posts", posts);
                return o("status", "OK");
            }
        }
        return null;
    }

    /** a post as the feed shows it to login */
    static JsonObject view(JsonObject users, JsonObject post, String login) {
        JsonObject by = get(users, str(post, "post_created_by"));
        StringBuilder likers = new StringBuilder();
        for (JsonElement l : post.getAsJsonArray("likes")) likers.append(likers.length() > 0 ? "," : "").append(str(get(users, l.getAsString()), "nick_name"));
        JsonArray comments = new JsonArray(), images = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy(), u = get(users, str(c, "commented_by"));
            c.addProperty("share_post_id", str(post, "share_post_id"));
            c.addProperty("comment_like_count", "0");
            c.addProperty("comment_user_display_name", str(u, "name"));
            c.addProperty("comment_user_nick_name", str(u, "nick_name"));
            comments.add(c);
        }
        if (!str(post, "photo").isEmpty()) images.add(o("post_photo_path", str(post, "photo")));
        return o("nick_name", str(by, "nick_name"), "name", str(by, "name"), "avatar_link", str(by, "avatar_link"),
                "post_like_nick_name", likers.toString(),
                "like_status", post.getAsJsonArray("likes").contains(new JsonPrimitive(login)) ? "like" : "like-cancel",
                "post", o("share_post_id", str(post, "share_post_id"), "post_content", str(post, "post_content"),
                        "post_like_count", String.valueOf(post.getAsJsonArray("likes").size()),
                        "post_comment_count", String.valueOf(comments.size()), "post_created_by", str(post, "post_created_by"),
                        "post_created_date", str(post, "post_created_date"), "post_updated_date", str(post, "post_created_date")),
                "comment", "", "comments", comments, "images", images);
    }

    static JsonObject post(JsonObject d, String id) {
        for (JsonElement e : d.getAsJsonArray("posts"))
            if (str(e.getAsJsonObject(), "share_post_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject bankOf(JsonObject d, String branchId) {
        for (JsonElement e : d.getAsJsonArray("banks"))
            if (branch(e.getAsJsonObject(), branchId) != null) return e.getAsJsonObject();
        return null;
    }

    static JsonObject branch(JsonObject bank, String branchId) {
        for (JsonElement e : bank.getAsJsonArray("branches"))
            if (str(e.getAsJsonObject(), "bank_branch_id").equals(branchId)) return e.getAsJsonObject();
        return null;
    }

    static JsonArray children(JsonObject faq, String kind, String parent) {
        JsonArray r = new JsonArray();
        for (JsonElement e : faq.getAsJsonArray(kind))
            if (str(e.getAsJsonObject(), "parent").equals(parent == null ? "" : parent)) r.add(e);
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
