// Part of the company-server stand-in (see Backend): the endpoints of the operator screens (jms) and job orders.
// Its data (customers, venues, staff, job orders, their lines, attendance rows, salary disagreements) is loaded
// from jms.json and changed by the requests. Attendance rows are the staff put on an order line.
package backend;

import static backend.Backend.o;
import static backend.Backend.str;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

class JmsArea implements Backend.Area {
    static final String[] STAFF = {"staff_nric", "uen_no", "employee_no", "employee_no", "staff_name", "display_name", "mobile_no", "mobile_no"};
    final JsonObject d;
    int seq = 100;

    JmsArea() {
        try {
            d = JsonParser.parseString(Files.readString(Path.of("stubs/backend/jms.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public JsonObject answer(Backend b, String path, Map<String, String> p, JsonObject json, String login) {
        switch (path.toLowerCase().replace("_mp/", "/")) {
            case "customer/getcustomerlistbyoperatorid":
                return ok(list(all("customers").filter(c -> str(c, "operator_id").equals(p.get("operator_id"))), "customer_id", "customer_name"));
            case "customer/getmanpowercustomerlist":
                return ok(list(all("customers"), "customer_id", "customer_name"));
            case "customer/getvenuelistbyoperatorid":
                return ok(list(all("venues").filter(v -> str(v, "customer_id").equals(p.get("customer_id"))), "venue_id", "venue_name"));
            case "customer/getallvenuelistbyoperatorid":
                return ok(list(all("venues").filter(v -> str(find("customers", "customer_id", str(v, "customer_id")), "operator_id")
                        .equals(p.get("operator_id"))), "venue_id", "venue_name"));
            case "systemcode":
                return ok(d.getAsJsonObject("codes").get(p.get("category")));
            case "job/createorderdetail": {
                JsonObject in = json.getAsJsonObject("job_order"), line = json.getAsJsonObject("order_detail");
                JsonObject order = find("orders", "job_order_id", str(in, "job_order_id"));
                if (order == null) {
                    order = pick(in, "customer_id", "customer_venue_id", "req_start_date", "req_end_date");
                    order.addProperty("job_order_id", id("JO"));
                    order.addProperty("order_no", "JO-" + seq);
                    order.addProperty("order_status", "OP");
                    d.getAsJsonArray("orders").add(order);
                }
                line.add("job_order_id", order.get("job_order_id"));
                line.addProperty("order_details_id", id("D"));
                line.add("booked", new JsonArray());
                d.getAsJsonArray("details").add(line);
                return ok(o("job_order_id", order.get("job_order_id"), "order_detail_id", line.get("order_details_id")));
            }
            case "job/updateorderdetail": {
                JsonObject line = find("details", "order_details_id", str(json, "order_details_id"));
                if (line == null) return fail("Order detail not found");
                if (!str(orderOf(line), "order_status").equals("OP")) return fail("The job order is already confirmed");
                for (String k : new String[]{"req_start_date", "req_end_date", "req_start_time", "req_end_time", "req_count", "venue_name"})
                    line.add(k, json.get(k));
                return ok("");
            }
            case "job/deleteorderdetail": {
                JsonObject line = find("details", "order_details_id", p.get("order_detail_id"));
                if (line == null) return fail("Order detail not found");
                d.getAsJsonArray("details").remove(line);
                return o("status", 200, "message", "Order detail deleted");
            }
            case "job/getconfirmjoborderlist":
                return ok(o("order_list", page(orders(p).filter(r -> p.getOrDefault("order_status", "").isEmpty()
                        || str(r, "order_status").equals(p.get("order_status"))).map(this::order), p)));
            case "job/getconfirmorderdetails":
                return ok(o("order_list", page(lines(p.get("job_order_id")), p)));
            case "job/updateconfirmorderdetails":
                for (JsonElement e : json.getAsJsonArray("order_list")) {
                    JsonObject in = e.getAsJsonObject(), line = find("details", "order_details_id", str(in, "order_details_id"));
                    if (!path.contains("_mp/") && in.get("confirmed_count").getAsInt() > line.get("req_count").getAsInt()) // manpower mode has no limit
                        return fail("More staff confirmed than requested");
                    line.add("confirmed_count", in.get("confirmed_count"));
                    line.add("confirm_percentage", in.get("confirm_percentage"));
                    orderOf(line).addProperty("order_status", "CF");
                }
                return ok("");
            case "job/getprocessjoborderlist":
                return ok(o("order_list", page(orders(p).filter(r -> str(r, "order_status").equals("CF"))
                        .flatMap(r -> lines(str(r, "job_order_id"))).filter(l -> within(l, p, "working_")).map(this::process), p)));
            case "job/getbookedstafflist": {
                JsonObject line = find("details", "order_details_id", p.get("order_detail_id"));
                return ok(o("staff_list", page(all("staff").filter(s -> line.getAsJsonArray("booked").contains(s.get("user_id"))
                        && arranged(line, str(s, "user_id")) == null).map(s -> staff(s, "1", null)), p)));
            }
            case "job/getstafflist": {
                JsonObject line = find("details", "order_details_id", p.get("order_detail_id"));
                return ok(o("staff_list", page(all("staff").filter(s -> matches(s, p) && arranged(line, str(s, "user_id")) == null)
                        .map(s -> staff(s, line.getAsJsonArray("booked").contains(s.get("user_id")) ? "1" : "0", null)), p)));
            }
            case "job/addstaff": {
                JsonObject line = find("details", "order_details_id", str(json, "order_details_id"));
                JsonArray in = json.getAsJsonArray("staff_list");
                if (count(line) + in.size() > line.get("confirmed_count").getAsInt())
                    return fail("Only " + line.get("confirmed_count") + " staff are confirmed for this order");
                for (JsonElement e : in) {
                    JsonObject s = e.getAsJsonObject();
                    if (arranged(line, str(s, "user_id")) != null) continue;
                    d.getAsJsonArray("attendance").add(o("attendance_confirm_id", id("A"), "order_details_id", line.get("order_details_id"),
                            "staff_user_id", s.get("user_id"), "book_from", s.get("book_from"), "stage", "Pending", "net_hours",
                            String.valueOf(Duration.between(LocalTime.parse(str(line, "req_start_time")), LocalTime.parse(str(line, "req_end_time"))).toMinutes() / 60.0)));
                }
                line.add("process_remarks", json.get("remarks"));
                return ok("");
            }
            case "job/getselectedstafflist":
                return ok(o("staff_list", page(all("attendance").filter(a -> str(a, "order_details_id").equals(p.get("order_detail_id")))
                        .map(a -> staff(find("staff", "user_id", str(a, "staff_user_id")), str(a, "book_from"), str(a, "attendance_confirm_id"))), p)));
            case "job/removestaff": {
                JsonObject a = find("attendance", "attendance_confirm_id", str(json, "attendance_confirm_id"));
                if (a == null) return fail("Staff is not on this order");
                if (a.has("list_number")) return fail("Staff is already on attendance list " + str(a, "list_number"));
                d.getAsJsonArray("attendance").remove(a);
                return ok("");
            }
            case "attendance/getpendingattendancelist":
                return ok(o("attendance_list", page(attendance(p, true).filter(a -> !a.has("list_number")).map(this::att), p)));
            case "attendance/createattendancelistno": {
                String no = "AL-" + ++seq;
                for (JsonElement e : json.getAsJsonArray("attendance_list")) {
                    JsonObject a = find("attendance", "attendance_confirm_id", str(e.getAsJsonObject(), "attendance_confirm_id"));
                    if (a.has("list_number")) return fail("Attendance is already on list " + str(a, "list_number"));
                    a.addProperty("list_number", no);
                    a.addProperty("created_date", LocalDate.now().toString());
                }
                return ok(no);
            }
            case "attendance/getattendancelistnolist":
                return ok(o("list_no_list", page(attendance(p, false).filter(a -> a.has("list_number")
                        && (p.getOrDefault("created_date", "").isEmpty() || str(a, "created_date").equals(p.get("created_date")))
                        && within(o("x_start_date", a.get("created_date"), "x_end_date", a.get("created_date")), p, "x_"))
                        .map(a -> pick(a, "list_number")).distinct(), p)));
            case "attendance/getattendancelistnodetail":
                return ok(o("attendance_list", page(all("attendance").filter(a -> str(a, "list_number").equals(p.get("list_no"))).map(this::att), p)));
            case "attendance/getreplacestafflist": {
                JsonObject line = find("details", "order_details_id", str(find("attendance", "attendance_confirm_id", p.get("attendance_confirm_id")), "order_details_id"));
                return ok(o("staff_list", page(all("staff").filter(s -> matches(s, p) && arranged(line, str(s, "user_id")) == null)
                        .map(s -> staff(s, line.getAsJsonArray("booked").contains(s.get("user_id")) ? "1" : "0", null)), p)));
            }
            case "attendance/updatereplacestaff": {
                JsonObject a = find("attendance", "attendance_confirm_id", str(json, "attendance_confirm_id"));
                if (arranged(find("details", "order_details_id", str(a, "order_details_id")), str(json, "replace_staff_id")) != null)
                    return fail("Staff is already on this order");
                a.add("staff_user_id", json.get("replace_staff_id"));
                a.add("book_from", json.get("replace_book_from"));
                return ok("");
            }
            case "reviewnoshow/getnoshowcase": {
                String status = p.containsKey("query_status") ? p.get("query_status") : p.getOrDefault("review_status", "");
                return ok(o("attendance_list", page(all("attendance").map(this::att).filter(a -> a.has("list_number")
                        && (p.containsKey("venue_list") ? ("," + p.get("venue_list") + ",").contains("," + str(a, "customer_venue_id") + ",")
                        : str(a, "customer_no").equals(p.get("customer_id"))) && within(a, p, "") && matches(a, p)
                        && (status.isEmpty() || status.equals(str(a, "checked_option").isEmpty() ? "0" : "1"))), p)));
            }
            case "reviewnoshow/updatenoshowcase": {
                JsonObject a = find("attendance", "attendance_confirm_id", str(json, "attendance_confirm_id"));
                if (a == null || !a.has("list_number")) return fail("Attendance not found");
                a.add("checked_option", json.get("checked_option"));
                return o("status", 200, "message", "Marked " + str(json, "checked_option"));
            }
            case "searchstaffassignment":
                return ok(o("attendance_list", page(all("attendance").map(this::att).filter(a -> matches(a, p) && within(a, p, "")), p)));
            case "searchsalarydisagreement":
                return ok(o("misc_list", page(all("misc").map(m -> {
                    JsonObject r = m.deepCopy(), s = find("staff", "user_id", str(m, "user_id"));
                    for (String k : new String[]{"display_name", "uen_no", "mobile_no"}) r.add(k, s.get(k));
                    return r;
                }).filter(m -> matches(m, p) && within(o("x_start_date", m.get("date_created"), "x_end_date", m.get("date_created")), p, "x_")), p)));
            case "getvenuesname": { // the client's (old) API from here on: status "OK", customer from the user
                JsonObject c = find("customers", "user_id", str(json, "user_id"));
                if (c == null) return o("status", "FAIL", "message", "No customer account for this user", "customer_id", "");
                JsonArray venues = new JsonArray(), codes = new JsonArray();
                all("venues").filter(v -> str(v, "customer_id").equals(str(c, "customer_id"))).forEach(v -> venues.add(o("venue_id", v.get("venue_id"), "venue_Name", v.get("venue_name"))));
                for (JsonElement e : d.getAsJsonObject("codes").getAsJsonArray("CT_JOB_ORDER_STATUS"))
                    codes.add(o("orderStatus", e.getAsJsonObject().get("code"), "orderStatusCode", e.getAsJsonObject().get("description")));
                return o("status", "OK", "customer_id", c.get("customer_id"), "venueNamesData", venues, "orderStatusData", codes);
            }
            case "placejoborder":
            case "updatejoborder": {
                JsonObject c = find("customers", "user_id", str(json, "user_id")), order = find("orders", "job_order_id", str(json, "job_order_id"));
                String sent = str(json, "customer_id"); // "" until a venue list has answered the app: the customer is the user's, as in the search
                if (c == null || !sent.isEmpty() && !sent.equals(str(c, "customer_id"))) return o("status", "FAIL", "message", "Customer not found");
                if (order == null) {
                    d.getAsJsonArray("orders").add(order = o("job_order_id", id("JO"), "order_no", "JO-" + seq, "customer_id", c.get("customer_id"), "order_status", "OP"));
                } else if (!str(order, "order_status").equals("OP")) return o("status", "FAIL", "message", "Only open job orders can be changed");
                order.add("customer_venue_id", json.get("venue_id"));
                order.addProperty("req_start_date", day(str(json, "order_StartDate")));
                order.addProperty("req_end_date", day(str(json, "order_EndDate")));
                String orderId = str(order, "job_order_id");
                JsonArray kept = new JsonArray();
                for (JsonElement e : json.getAsJsonArray("jobOrderDetailData")) {
                    JsonObject in = e.getAsJsonObject(), line = find("details", "order_details_id", str(in, "orderDetails_id"));
                    if (line == null) d.getAsJsonArray("details").add(line = o("order_details_id", id("D"), "job_order_id", orderId, "confirmed_count", 0, "booked", new JsonArray()));
                    kept.add(line.get("order_details_id"));
                    for (String[] k : new String[][]{{"req_start_date", "orderDetail_StartDate"}, {"req_end_date", "orderDetail_EndDate"}})
                        line.addProperty(k[0], day(str(in, k[1])));
                    for (String[] k : new String[][]{{"req_start_time", "orderDetail_StartTime"}, {"req_end_time", "orderDetail_EndTime"}})
                        line.addProperty(k[0], LocalTime.parse(str(in, k[1]), H_MM).toString());
                    line.add("req_count", in.get("request_Qty"));
                    for (String[] k : new String[][]{{"spo_no", "SPO_NO"}, {"spr_no", "SPR_NO"}, {"remarks", "remarks"}}) // sent in Base64, stored decoded
                        line.addProperty(k[0], new String(Base64.getDecoder().decode(str(in, k[1])), UTF_8));
                }
                lines(orderId).filter(l -> !kept.contains(l.get("order_details_id"))).toList().forEach(d.getAsJsonArray("details")::remove);
                return o("status", "OK", "processMessage", "Job order " + str(order, "order_no") + " saved");
            }
            case "getjoborderbysearch": {
                JsonObject c = find("customers", "user_id", str(json, "user_id"));
                Map<String, String> q = Map.of("customer_id", str(c, "customer_id"), "working_start_date", str(json, "order_StartDate"), "working_end_date", str(json, "order_EndDate"));
                String venue = str(json, "venue_id"), status = str(json, "order_Status");
                JsonArray all = list(orders(q).filter(r -> (venue.isEmpty() || str(r, "customer_venue_id").equals(venue)) && (status.isEmpty() || str(r, "order_status").equals(status))
                        && str(r, "order_no").contains(str(json, "job_Order_No"))).map(this::order).map(r -> o("job_order_id", r.get("job_order_id"), "order_No", r.get("order_no"),
                        "venue_id", r.get("customer_venue_id"), "venue_Name", r.get("venue_name"), "order_StartDate", LocalDate.parse(str(r, "req_start_date")).format(D_M_Y), "order_EndDate", LocalDate.parse(str(r, "req_end_date")).format(D_M_Y),
                        "order_Status", r.get("order_status"), "order_Status_Code", statusOf(r))));
                return o("status", "OK", "has_next_page", oldPage(all, json).size() < all.size() - oldStart(json), "viewJobOrderDataList", oldPage(all, json));
            }
            case "getjoborderdetailsbyno": {
                JsonArray all = list(lines(str(json, "job_order_id")).map(l -> o("orderDetails_id", l.get("order_details_id"), "orderDetail_StartDate", shown(str(l, "req_start_date")),
                        "orderDetail_EndDate", shown(str(l, "req_end_date")), "orderDetail_StartTime", l.get("req_start_time"), "orderDetail_EndTime", l.get("req_end_time"),
                        "request_Qty", l.get("req_count"), "confirmed_Qty", l.get("confirmed_count"), "processed_Qty", count(l), "SPO_NO", str(l, "spo_no"),
                        "SPR_NO", str(l, "spr_no"), "remarks", str(l, "remarks"))));
                return o("status", "OK", "has_next_page", oldPage(all, json).size() < all.size() - oldStart(json), "jobOrderDetailDataList", oldPage(all, json));
            }
        }
        return null;
    }

    static final DateTimeFormatter H_MM = DateTimeFormatter.ofPattern("H:mm");

    /** a date the client sent as stored (yyyy-MM-dd); its screens send day first or year first, with '/' or '-' */
    static String day(String sent) {
        for (String f : new String[]{"d/M/yyyy", "d-M-yyyy", "yyyy/M/d", "yyyy-M-d"})
            try {
                return LocalDate.parse(sent, DateTimeFormatter.ofPattern(f)).toString();
            } catch (RuntimeException e) {
                // not this form
            }
        throw new IllegalArgumentException("Not a date: " + sent);
    }

    /** an order's dates as the client's edit screen reads them: it turns '-' into '/' for its dd/MM/yyyy fields */
    static final DateTimeFormatter D_M_Y = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** a stored date as the client's API shows it (dd/MM/yyyy) */
    static String shown(String day) {
        return LocalDate.parse(day).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** the status description of an order */
    JsonElement statusOf(JsonObject order) {
        return StreamSupport.stream(d.getAsJsonObject("codes").getAsJsonArray("CT_JOB_ORDER_STATUS").spliterator(), false)
                .map(JsonElement::getAsJsonObject).filter(c -> str(c, "code").equals(str(order, "order_status"))).findFirst().get().get("description");
    }

    static int oldStart(JsonObject json) {
        return json.get("page_index").getAsInt() * json.get("maximum_rows").getAsInt();
    }

    /** the page the client's API asks for (page_index, maximum_rows) */
    static JsonArray oldPage(JsonArray all, JsonObject json) {
        JsonArray a = new JsonArray();
        for (int i = oldStart(json); i < Math.min(all.size(), oldStart(json) + json.get("maximum_rows").getAsInt()); i++) a.add(all.get(i));
        return a;
    }

    static JsonObject ok(Object data) {
        return o("status", 200, "message", "OK", "data", data);
    }

    static JsonObject fail(String message) {
        return o("status", 400, "message", message);
    }

    String id(String prefix) {
        return prefix + ++seq;
    }

    Stream<JsonObject> all(String name) {
        return StreamSupport.stream(d.getAsJsonArray(name).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    JsonObject find(String name, String key, String value) {
        return all(name).filter(r -> str(r, key).equals(value)).findFirst().orElse(null);
    }

    static JsonObject pick(JsonObject r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, r.get(k));
        return o;
    }

    static JsonArray list(Stream<JsonObject> rows, String... keys) {
        JsonArray a = new JsonArray();
        rows.forEach(r -> a.add(pick(r, keys)));
        return a;
    }

    static JsonArray page(Stream<JsonObject> rows, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        return list(rows.skip((long) Integer.parseInt(p.getOrDefault("page_index", "0")) * size).limit(size));
    }

    static JsonArray list(Stream<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** whether the row's [start, end] dates (its prefix + "start_date"/"end_date", or req_/working_ ones) meet the asked range */
    static boolean within(JsonObject r, Map<String, String> p, String prefix) {
        String from = str(r, r.has(prefix + "start_date") ? prefix + "start_date" : "req_start_date"), to = str(r, r.has(prefix + "end_date") ? prefix + "end_date" : "req_end_date");
        String start = p.getOrDefault(prefix.equals("x_") ? "start_date" : prefix + "start_date", ""), end = p.getOrDefault(prefix.equals("x_") ? "end_date" : prefix + "end_date", "");
        return (end.isEmpty() || from.compareTo(end) <= 0) && (start.isEmpty() || to.substring(0, Math.min(10, to.length())).compareTo(start) >= 0);
    }

    /** whether the person matches every staff filter asked (parts of NRIC, employee no, name, mobile) */
    static boolean matches(JsonObject s, Map<String, String> p) {
        for (int i = 0; i < STAFF.length; i += 2)
            if (!str(s, STAFF[i + 1]).toLowerCase().contains(p.getOrDefault(STAFF[i], "").toLowerCase())) return false;
        return true;
    }

    JsonObject orderOf(JsonObject line) {
        return find("orders", "job_order_id", str(line, "job_order_id"));
    }

    Stream<JsonObject> orders(Map<String, String> p) {
        return all("orders").filter(r -> str(r, "customer_id").equals(p.get("customer_id"))
                && (p.get("venue_id") == null || str(r, "customer_venue_id").equals(p.get("venue_id"))) && within(r, p, "working_"));
    }

    Stream<JsonObject> lines(String orderId) {
        return all("details").filter(l -> str(l, "job_order_id").equals(orderId));
    }

    /** the attendance rows of the customer (and venue) asked, with their line in the asked dates if dates */
    Stream<JsonObject> attendance(Map<String, String> p, boolean dates) {
        return all("attendance").filter(a -> {
            JsonObject line = find("details", "order_details_id", str(a, "order_details_id")), r = orderOf(line);
            return str(r, "customer_id").equals(p.get("customer_id")) && (p.get("venue_id") == null || str(r, "customer_venue_id").equals(p.get("venue_id")))
                    && (!dates || within(line, p, ""));
        });
    }

    JsonObject arranged(JsonObject line, String staffId) {
        return all("attendance").filter(a -> str(a, "order_details_id").equals(str(line, "order_details_id"))
                && str(a, "staff_user_id").equals(staffId)).findFirst().orElse(null);
    }

    long count(JsonObject line) {
        return all("attendance").filter(a -> str(a, "order_details_id").equals(str(line, "order_details_id"))).count();
    }

    JsonObject order(JsonObject r) {
        JsonObject v = r.deepCopy(), venue = find("venues", "venue_id", str(r, "customer_venue_id"));
        v.add("customer_name", find("customers", "customer_id", str(r, "customer_id")).get("customer_name"));
        if (venue != null) v.add("venue_name", venue.get("venue_name"));
        return v;
    }

    JsonObject process(JsonObject line) {
        JsonObject v = pick(line, "order_details_id", "req_start_date", "req_start_time", "req_end_date", "req_end_time", "req_count", "confirmed_count", "process_remarks");
        v.add("order_no", orderOf(line).get("order_no"));
        v.addProperty("total_arranged_staffs", count(line));
        v.addProperty("process_status", count(line) >= line.get("confirmed_count").getAsInt() ? "P" : "");
        return v;
    }

    static JsonObject staff(JsonObject s, String bookFrom, String attendanceId) {
        JsonObject v = s.deepCopy();
        v.addProperty("book_from", bookFrom);
        v.addProperty("attendance_confirm_id", attendanceId);
        return v;
    }

    /** an attendance row with its line's, order's and person's details */
    JsonObject att(JsonObject a) {
        JsonObject v = a.deepCopy(), line = find("details", "order_details_id", str(a, "order_details_id")), r = order(orderOf(line)),
                s = find("staff", "user_id", str(a, "staff_user_id"));
        for (String k : new String[]{"order_no", "customer_name", "venue_name", "customer_venue_id"}) v.add(k, r.get(k));
        v.add("customer_no", r.get("customer_id"));
        for (String k : new String[]{"display_name", "uen_no", "employee_no", "mobile_no", "email"}) v.add(k, s.get(k));
        v.add("staff_name", s.get("display_name"));
        for (String k : new String[]{"start_date", "start_time", "end_date", "end_time"}) {
            v.add("req_" + k, line.get("req_" + k));
            v.add("working_" + k, line.get("req_" + k));
        }
        return v;
    }
}
