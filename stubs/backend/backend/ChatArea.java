// Part of the company-server stand-in (see Backend): the endpoints of the contacts and chat screens.
package backend;

import static backend.Backend.o;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ChatArea implements Backend.Area {

    @Override
    public JsonObject answer(Backend b, String path, Map<String, String> p, JsonObject json, String login) {
        JsonObject users = b.data.getAsJsonObject("users");
        JsonArray invitations = b.data.getAsJsonArray("invitations");
        if (!b.data.has("movements")) {
            try {
                b.data.add("movements", JsonParser.parseString(Files.readString(Path.of("stubs/backend/chat.json"))).getAsJsonObject().get("movements"));
                b.data.add("shakes", new JsonObject());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonObject moves = b.data.getAsJsonObject("movements");
        switch (path) {
            case "HappeningManagement/sendShake.aspx":
                b.data.getAsJsonObject("shakes").addProperty(login, System.currentTimeMillis());
                return o("status", "OK");
            case "HappeningManagement/getShakeData.aspx": { // who else shook within a minute of the user's last shake
                JsonObject shakes = b.data.getAsJsonObject("shakes");
                long mine = shakes.has(login) ? shakes.get(login).getAsLong() : Long.MIN_VALUE / 2;
                JsonArray found = new JsonArray();
                for (Map.Entry<String, JsonElement> e : shakes.entrySet()) {
                    String id = e.getKey();
                    if (id.equals(login) || Math.abs(e.getValue().getAsLong() - mine) > 60000) continue;
                    found.add(stranger(users, invitations, login, id));
                }
                return o("status", "OK", "shakeData", found);
            }
            case "HappeningManagement/getNearByData.aspx": { // records the caller's position; answers the others within 5 km, nearest first
                if (!b.data.has("positions")) b.data.add("positions", new JsonObject());
                JsonObject positions = b.data.getAsJsonObject("positions");
                double lon = Double.parseDouble(p.get("longitude")), lat = Double.parseDouble(p.get("latitude"));
                positions.add(login, o("longitude", lon, "latitude", lat));
                List<JsonObject> near = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : positions.entrySet()) {
                    JsonObject at = e.getValue().getAsJsonObject();
                    long metres = Math.round(metres(lat, lon, at.get("latitude").getAsDouble(), at.get("longitude").getAsDouble()));
                    if (e.getKey().equals(login) || metres > 5000) continue;
                    JsonObject r = stranger(users, invitations, login, e.getKey());
                    r.addProperty("distance", String.valueOf(metres));
                    near.add(r);
                }
                near.sort(Comparator.comparingLong(r -> r.get("distance").getAsLong()));
                JsonArray found = new JsonArray();
                near.forEach(found::add);
                return o("status", "OK", "nearByData", found);
            }
            case "MovementManagement/upload_movementsteps.aspx": { // the day's count only grows: the app uploads 0 before its counter runs
                int steps = JsonParser.parseString(p.get("movement")).getAsJsonObject().get("step_count").getAsInt();
                JsonObject m = Backend.get(moves, login);
                if (m == null) moves.add(login, m = o("step_count", 0, "praised_by", new JsonArray()));
                m.addProperty("step_count", Math.max(steps, m.get("step_count").getAsInt()));
                return o("status", "OK");
            }
            case "MovementManagement/get_movement_ranking.aspx": {
                JsonObject page = JsonParser.parseString(p.get("requestrank")).getAsJsonObject();
                List<String> ids = new ArrayList<>(moves.keySet());
                ids.sort(Comparator.comparingInt(id -> -moves.getAsJsonObject(id).get("step_count").getAsInt()));
                int size = page.get("page_size").getAsInt(), from = (page.get("page_index").getAsInt() - 1) * size;
                JsonArray list = new JsonArray();
                for (int i = from; i < ids.size() && i < from + size; i++) list.add(rank(users, moves, ids, i, login));
                return o("status", "OK", "rank_list", list, "person_rank", ids.contains(login) ? rank(users, moves, ids, ids.indexOf(login), login)
                        : o("step_count", 0, "rank_no", 0), "total_count", ids.size());
            }
            case "MovementManagement/praise_movementsteps.aspx": {
                String id = JsonParser.parseString(p.get("praisedata")).getAsJsonObject().get("movement_step_id").getAsString();
                JsonObject m = Backend.get(moves, id);
                if (m == null) return o("status", "FAIL", "description", "No Record found.");
                JsonArray by = m.getAsJsonArray("praised_by");
                if (by.contains(new JsonPrimitive(login))) return o("status", "FAIL", "description", "Already praised");
                by.add(login);
                return o("status", "OK", "movement_step_id", id);
            }
            case "ContactManagement/search_employee.aspx": {
                String term = p.getOrDefault("search_term", "").toLowerCase();
                JsonArray results = new JsonArray();
                for (Map.Entry<String, JsonElement> e : users.entrySet()) {
                    JsonObject u = e.getValue().getAsJsonObject();
                    String id = e.getKey();
                    if (id.equals(login) || !(id + " " + str(u, "name") + " " + str(u, "nick_name")).toLowerCase().contains(term)) continue;
                    JsonObject r = Backend.person(users, id, "login_id", "name");
                    r.addProperty("email", str(u, "email"));
                    r.addProperty("status", friends(users, login).contains(new JsonPrimitive(id)) ? "friend"
                            : invitations.contains(invitation(login, id)) || invitations.contains(invitation(id, login)) ? "invited" : null);
                    results.add(r);
                }
                return o("status", "OK", "results", results);
            }
            case "ContactManagement/update_friendship_status.aspx": {
                String other = p.get("receiver_id");
                if (Backend.get(users, other) == null) return o("status", "FAIL", "description", "No Record found.");
                JsonArray mine = friends(users, login), theirs = friends(users, other);
                if ("friend".equals(p.get("status"))) {
                    if (!invitations.remove(invitation(other, login))) return o("status", "FAIL", "description", "No Record found.");
                    while (invitations.remove(invitation(other, login))) ;
                    mine.add(other);
                    theirs.add(login);
                } else if ("cancel".equals(p.get("status"))) {
                    if (!mine.remove(new JsonPrimitive(other))) return o("status", "FAIL", "description", "No Record found.");
                    theirs.remove(new JsonPrimitive(login));
                } else return o("status", "FAIL", "description", "Unknown status");
                return o("status", "OK");
            }
            case "ChatManagement/create_chat_group.aspx": {
                JsonObject in = JsonParser.parseString(p.get("group")).getAsJsonObject(), groups = b.data.getAsJsonObject("groups");
                JsonArray members = new JsonArray();
                for (String m : str(in, "login_ids").split("--"))
                    if (users.has(m) && !members.contains(new JsonPrimitive(m))) members.add(m);
                if (!members.contains(new JsonPrimitive(login))) members.add(login);
                int n = groups.size() + 1;
                while (groups.has("g" + n)) n++;
                String id = "g" + n, at = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000")); // with the seconds even at :00
                groups.add(id, o("group_name", str(in, "group_name"), "group_photo", "", "updated_at", at, "members", members));
                return o("status", "OK", "group_info", o("group_id", id, "group_name", str(in, "group_name"), "created_at", at));
            }
            case "ContactManagement/get_friend_info_image.aspx": { // the photos of the person's posts (friend_id is a user_id)
                JsonArray images = new JsonArray();
                for (JsonElement e : b.data.getAsJsonArray("posts")) {
                    JsonObject post = e.getAsJsonObject(), by = Backend.get(users, str(post, "post_created_by"));
                    if (by != null && str(by, "user_id").equals(p.get("friend_id")) && !str(post, "photo").isEmpty())
                        images.add(o("imageUrl", str(post, "photo")));
                }
                return o("status", "OK", "friendInfo", images);
            }
            case "ChatManagement/get_group_info.aspx": {
                JsonObject g = group(b, p.get("group_id"), login);
                if (g == null) return o("status", "FAIL", "description", "Group not found");
                JsonArray members = new JsonArray();
                for (JsonElement m : g.getAsJsonArray("members")) members.add(Backend.person(users, m.getAsString(), "login_id", "display_name"));
                return o("status", "OK", "group_info", o("group_id", p.get("group_id"), "group_name", str(g, "group_name"), "group_photo",
                        str(g, "group_photo"), "created_at", str(g, "updated_at"), "num_of_participants", members.size()), "members", members);
            }
            case "ChatManagement/update_chat_group.aspx": {
                JsonObject in = JsonParser.parseString(p.get("group")).getAsJsonObject(), g = group(b, str(in, "group_id"), login);
                if (g == null) return o("status", "FAIL", "description", "Group not found");
                g.addProperty("group_name", str(in, "group_name"));
                return o("status", "OK", "group_info", o("group_id", str(in, "group_id"), "group_name", str(in, "group_name")));
            }
            case "ChatManagement/set_group_visible_in_contact.aspx": {
                JsonObject g = group(b, p.get("group_id"), login);
                if (g == null) return o("status", "FAIL", "description", "Group not found");
                if (!g.has("in_contact")) g.add("in_contact", new JsonArray());
                g.getAsJsonArray("in_contact").remove(new JsonPrimitive(login));
                if ("1".equals(p.get("is_in_contact"))) g.getAsJsonArray("in_contact").add(login);
                return o("status", "OK");
            }
            case "ChatManagement/add_members_to_group.aspx": {
                JsonObject g = group(b, p.get("group_id"), login);
                if (g == null) return o("status", "FAIL", "description", "Group not found");
                for (String m : p.getOrDefault("login_ids", "").split("--"))
                    if (users.has(m) && !g.getAsJsonArray("members").contains(new JsonPrimitive(m))) g.getAsJsonArray("members").add(m);
                return o("status", "OK");
            }
            case "ChatManagement/upload_image.aspx": // a picture, voice or file for a chat: the message carries the URL
                if (!p.containsKey("photo")) return o("status", "FAIL", "description", "No file");
                return o("status", "OK", "path", b.base + p.get("photo"), "clientUrl", p.getOrDefault("clientUrl", ""));
            case "ChatManagement/leave_group.aspx": {
                JsonArray ids = JsonParser.parseString(p.get("group")).getAsJsonObject().getAsJsonArray("group_ids");
                for (JsonElement id : ids)
                    if (group(b, id.getAsString(), login) == null) return o("status", "FAIL", "description", "Group not found");
                for (JsonElement id : ids) group(b, id.getAsString(), login).getAsJsonArray("members").remove(new JsonPrimitive(login));
                return o("status", "OK");
            }
        }
        return null;
    }

    static JsonObject rank(JsonObject users, JsonObject moves, List<String> ids, int i, String login) {
        String id = ids.get(i);
        JsonObject m = moves.getAsJsonObject(id), u = users.getAsJsonObject(id);
        JsonArray by = m.getAsJsonArray("praised_by");
        return o("movement_step_id", id, "nick_name", str(u, "nick_name"), "avatar_link", str(u, "avatar_link"), "step_count", m.get("step_count"),
                "praise_count", by.size(), "rank_no", i + 1, "is_praised", by.contains(new JsonPrimitive(login)) ? 1 : 0);
    }

    /** another user as the shake and nearby screens show them: gender "True"/"False", friend_status "friend"/"invited"/"" */
    static JsonObject stranger(JsonObject users, JsonArray invitations, String login, String id) {
        JsonObject u = users.getAsJsonObject(id);
        return o("login_id", id, "avatar_link", str(u, "avatar_link"), "nick_name", str(u, "nick_name"),
                "gender", "true".equalsIgnoreCase(str(u, "gender")) ? "True" : "false".equalsIgnoreCase(str(u, "gender")) ? "False" : "",
                "friend_status", friends(users, login).contains(new JsonPrimitive(id)) ? "friend"
                        : invitations.contains(invitation(login, id)) ? "invited" : "");
    }

    /** the distance in metres between two positions (degrees), on a sphere of the earth's radius */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    /** the group with the id, when the user is one of its members */
    static JsonObject group(Backend b, String id, String login) {
        JsonObject g = Backend.get(b.data.getAsJsonObject("groups"), id);
        return g != null && g.getAsJsonArray("members").contains(new JsonPrimitive(login)) ? g : null;
    }

    static JsonArray friends(JsonObject users, String login) {
        return users.getAsJsonObject(login).getAsJsonArray("friends");
    }

    static JsonObject invitation(String sender, String receiver) {
        return o("sender_id", sender, "receiver_id", receiver);
    }
}
