// Part of the company-server stand-in (see Backend): the endpoints of the staff job tab, the wallet and finance.
// Its data (staff per company, job orders, bookings, ...) is loaded from job.json; an order's "day" is its
// distance in days from today.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.o;
import static backend.Backend.str;

class JobArea implements Backend.Area {
    final JsonObject d;
    final JsonObject staff, orders, bookings;
    final LocalDate today = LocalDate.now();

    JobArea() {
        try {
            d = JsonParser.parseString(Files.readString(Path.of("stubs/backend/job.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        staff = d.getAsJsonObject("staff");
        orders = d.getAsJsonObject("orders");
        bookings = d.getAsJsonObject("bookings");
        for (Map.Entry<String, JsonElement> e : orders.entrySet())
            e.getValue().getAsJsonObject().addProperty("date", today.plusDays(e.getValue().getAsJsonObject().get("day").getAsInt()).toString());
    }

    @Override
    public JsonObject answer(Backend b, String path, Map<String, String> p, JsonObject json, String login) {
        JsonObject q = json != null ? json : new JsonObject();
        switch (path) {
            case "GetAvailablejobSumary":
            case "GetBookedjobSumary": {
                JsonArray a = new JsonArray();
                for (String id : ids(login, "")) {
                    JsonObject s = staff.getAsJsonObject(id);
                    a.add(o("user_id", id, "company_code", s.get("company_code"), "company_name", s.get("company_name"),
                            "order_number", path.startsWith("GetA") ? available(id).size() : booked(List.of(id), null, null).size()));
                }
                return o("status", 200, "data", a);
            }
            case "GetAvailableJobData":
            case "GetCancelJobData": {
                boolean avail = path.startsWith("GetA");
                JsonArray a = new JsonArray();
                List<String> ids = ids(login, str(q, "staffId"));
                if (avail) for (String id : ids) for (String o : available(id)) a.add(job(o));
                else for (JsonObject k : booked(ids, today, null))
                    if (!"CL".equals(str(k, "status")) && !"RJ".equals(str(k, "status"))) a.add(job(str(k, "order")));
                return page(q, avail ? "AvailableJobData" : "CancelJobData", a);
            }
            case "BookingJob": {
                String id = str(q, "staffId");
                JsonObject s = Backend.get(staff, id), o = Backend.get(orders, str(q, "orderDetailsId"));
                if (s == null || !login.equals(str(s, "login")) || o == null || !available(id).contains(str(q, "orderDetailsId")))
                    return err("This job is no longer available");
                for (JsonObject k : booked(List.of(id), date(o), date(o)))
                    if (!"CL".equals(str(k, "status"))) return err("You already have a job on " + str(o, "date"));
                bookings.add(String.valueOf(9000 + bookings.size() + 1), o("staff", id, "order", str(q, "orderDetailsId"), "status", "INP"));
                return o("status", 200, "BookingJobData", List.of(o("message", "Booked " + str(o, "customer") + " on " + str(o, "date") + ", waiting for approval")));
            }
            case "GetBookedJobData": {
                JsonArray a = new JsonArray();
                for (JsonObject k : booked(ids(login, str(q, "user_id")), parse(str(q, "req_start_date")), parse(str(q, "req_end_date")))) {
                    JsonObject o = orders.getAsJsonObject(str(k, "order"));
                    a.add(o("req_date_time", when(o), "customer_name", o.get("customer"), "venue_name", o.get("venue"), "status", k.get("status")));
                }
                return page(q, "BookedJobsData", a);
            }
            case "GetCalendarDetailJobsData":
            case "GetDailyCalendarDetailsJobData": {
                boolean month = path.startsWith("GetC");
                LocalDate from = LocalDate.of(q.get("year").getAsInt(), q.get("month").getAsInt(), month ? 1 : q.get("day").getAsInt());
                Map<Integer, Integer> days = new java.util.TreeMap<>();
                JsonArray a = new JsonArray();
                for (JsonObject k : booked(ids(login, ""), from, month ? from.plusMonths(1).minusDays(1) : from)) {
                    JsonObject o = orders.getAsJsonObject(str(k, "order"));
                    if ("CL".equals(str(k, "status")) || "RJ".equals(str(k, "status"))) continue;
                    days.merge(date(o).getDayOfMonth(), 1, Integer::sum);
                    a.add(o("workingDateTime", when(o), "customerName", o.get("customer"), "venueName", o.get("venue"), "orderDetailsId", k.get("order")));
                }
                if (!month) return o("status", 200, "CalendarDetailsJobDataList", a);
                a = new JsonArray();
                for (Map.Entry<Integer, Integer> e : days.entrySet()) a.add(o("day", e.getKey(), "jobCount", e.getValue()));
                return o("status", 200, "CalendarJobsDataList", a);
            }
            case "GetMyPartnerData": {
                JsonArray a = new JsonArray();
                List<String> mine = ids(login, "");
                for (Map.Entry<String, JsonElement> e : bookings.entrySet()) {
                    JsonObject k = e.getValue().getAsJsonObject(), s = staff.getAsJsonObject(str(k, "staff"));
                    if (str(k, "order").equals(str(q, "order_details_id")) && !mine.contains(str(k, "staff")) && "AP".equals(str(k, "status")))
                        a.add(o("NICK_NAME", s.get("nick"), "staffname", s.get("name"), "staffid", s.get("login"), "staffimage", ""));
                }
                return page(q, "MyPartnerData", a);
            }
            case "CancelDetailsJobData": {
                String id = str(q, "staffId"), to = str(q, "replacedStaffId");
                JsonObject k = booking(id, str(q, "orderDetailsId")), s = Backend.get(staff, to);
                if (k == null || !ids(login, "").contains(id)) return err("No such booking");
                if (s == null || to.equals(id) || !str(s, "company_code").equals(str(staff.getAsJsonObject(id), "company_code")))
                    return err("No staff with TCC ID " + to);
                k.addProperty("status", "CL");
                k.addProperty("replacement", to);
                k.addProperty("contact", str(q, "contactNo"));
                return o("status", 200, "CancelJobDetailsData", List.of(o("message", "Job cancelled; " + str(s, "name") + " is asked to replace you")));
            }
            case "GetJobReplacementData": {
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonElement> e : bookings.entrySet()) {
                    JsonObject k = e.getValue().getAsJsonObject(), o = orders.getAsJsonObject(str(k, "order"));
                    if (str(q, "staffId").equals(str(k, "replacement")) && ids(login, "").contains(str(k, "replacement")))
                        a.add(o("customerName", o.get("customer"), "processStatus", "P", "originStaffName", staff.getAsJsonObject(str(k, "staff")).get("name"),
                                "dateTime", str(o, "date"), "dateTimeOfDetail", when(o), "venueName", o.get("venue"), "orderDetailsId", k.get("order"),
                                "staffbookJobId", e.getKey(), "oldUserId", k.get("staff")));
                }
                return page(q, "JobReplacementDataList", a);
            }
            case "ConfirmReplacementJob":
            case "RejectReplacementJob": {
                String id = str(q, "user_id");
                JsonObject k = Backend.get(bookings, str(q, "staffbookJobId"));
                if (k == null || !id.equals(str(k, "replacement")) || !ids(login, "").contains(id)) return err("This offer is no longer open");
                k.remove("replacement");
                String m = "You turned down the job";
                if (path.startsWith("C")) {
                    bookings.add(String.valueOf(9000 + bookings.size() + 1), o("staff", id, "order", str(k, "order"), "status", "AP"));
                    m = "You replace " + str(staff.getAsJsonObject(str(k, "staff")), "name");
                }
                return o("status", 200, "ConfirmJobReplacementDataList", List.of(o("message", m)));
            }
            case "GetCompletedJob": {
                JsonArray a = new JsonArray();
                LocalDate from = LocalDate.of(q.get("year").getAsInt(), q.get("month").getAsInt(), 1);
                for (JsonObject k : booked(ids(login, str(q, "staffId")), from, from.plusMonths(1).minusDays(1))) {
                    JsonObject o = orders.getAsJsonObject(str(k, "order"));
                    if ("AP".equals(str(k, "status")) && date(o).isBefore(today))
                        a.add(o("customerName", o.get("customer"), "venueName", o.get("venue"), "workingDateTime", when(o)));
                }
                return page(q, "CompletedJobData", a);
            }
            case "ViewPunchLog": {
                JsonArray a = new JsonArray();
                for (JsonObject k : booked(ids(login, str(q, "user_id")), null, null))
                    if (k.has("punch")) {
                        String day = when(orders.getAsJsonObject(str(k, "order"))).substring(0, 11);
                        JsonArray t = k.getAsJsonArray("punch");
                        a.add(o("punch_in", "Punch in", "punch_in_time", day + t.get(0).getAsString(), "punch_out", "Punch out",
                                "punch_out_time", t.size() > 1 ? day + t.get(1).getAsString() : ""));
                    }
                return o("status", 200, "punch_list", a);
            }
            case "GetReferredStaffData": {
                JsonArray a = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("referrals"))
                    if (ids(login, str(q, "staffId")).contains(str(e.getAsJsonObject(), "by"))) a.add(e);
                JsonObject r = page(q, "ReferredStaffData", a);
                r.addProperty("status", "OK");
                return r;
            }
            case "SettingManagement/notification_get.aspx":
                return o("status", "OK", "notification_logs", d.getAsJsonObject("notifications").has(login) ? d.getAsJsonObject("notifications").get(login) : new JsonArray());
            case "SettingManagement/notification_update.aspx": {
                List<String> ids = List.of(p.get("notification_id").split(","));
                for (JsonElement e : d.getAsJsonObject("notifications").getAsJsonArray(login))
                    if (ids.contains(str(e.getAsJsonObject(), "notification_id"))) e.getAsJsonObject().addProperty("status", p.get("status"));
                return o("status", "OK", "description", "Updated");
            }
            case "GetVenuesName": {
                JsonObject f = Backend.get(d.getAsJsonObject("finance"), login);
                if (f == null) return null; // a client's venues: JmsArea
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("venues").entrySet()) a.add(o("venue_id", e.getKey(), "venue_Name", e.getValue()));
                return o("status", "OK", "customer_id", f.get("customer_id"), "venueNamesData", a, "paymentStatusData", d.get("pay_statuses"));
            }
            case "GetInvoiceBySearch":
            case "ViewStatement": {
                JsonObject f = Backend.get(d.getAsJsonObject("finance"), login);
                if (f == null || !f.getAsJsonObject("venues").has(str(q, "venue_id"))) return o("status", "FAIL", "message", "No such venue");
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("invoices").entrySet()) {
                    JsonObject v = e.getValue().getAsJsonObject();
                    if (!str(v, "venue_id").equals(str(q, "venue_id")) || !str(q, "payment_Status").isEmpty() && !str(q, "payment_Status").equals(str(v, "status"))
                            || !str(q, "workingFrom_Date").isEmpty() && str(v, "to").compareTo(str(q, "workingFrom_Date")) < 0
                            || !str(q, "workingTo_Date").isEmpty() && str(v, "from").compareTo(str(q, "workingTo_Date")) > 0) continue;
                    String amount = money(lines(v) * 1.09, v);
                    a.add(path.equals("ViewStatement") ? o("invoice_No", e.getKey(), "amount", amount, "workingFrom_Date", v.get("from"), "workingTo_Date", v.get("to"), "invoice_Date", v.get("invoice_Date"))
                            : o("invoice_No", e.getKey(), "decimal_Point", v.get("decimal_Point"), "invoice_Date", v.get("invoice_Date"),
                            "venue_Name", f.getAsJsonObject("venues").get(str(v, "venue_id")), "invoice_Amount", amount, "payment_Status", v.get("status")));
                }
                return page(q, path.equals("ViewStatement") ? "viewStatementDataList" : "viewInvoiceDataList", a);
            }
            case "GetInvoiceDetailsByNo": {
                JsonObject v = Backend.get(d.getAsJsonObject("invoices"), str(q, "invoice_No")), f = Backend.get(d.getAsJsonObject("finance"), login);
                if (v == null || f == null || !f.getAsJsonObject("venues").has(str(v, "venue_id"))) return o("status", "FAIL", "message", "No such invoice");
                JsonArray a = new JsonArray();
                for (JsonElement e : v.getAsJsonArray("lines")) {
                    JsonObject l = e.getAsJsonObject().deepCopy();
                    l.addProperty("amountSGD", money(l.get("amountSGD").getAsDouble(), v));
                    a.add(l);
                }
                JsonObject r = page(q, "viewInvoiceDetailDataList", a);
                r.addProperty("total_Amount", money(lines(v), v));
                r.addProperty("GST_Amount", money(lines(v) * 0.09, v));
                r.addProperty("total_Invoice_Amount", money(lines(v) * 1.09, v));
                return r;
            }
            case "ViewSalaryIsPromitted": {
                for (String id : ids(login, "")) if (salaries().has(id)) return o("status", 200);
                return o("status", 403, "message", "No salary to check");
            }
            case "CheckSalary": {
                JsonArray a = new JsonArray();
                for (String id : ids(login, "")) {
                    JsonObject s = staff.getAsJsonObject(id), v = Backend.get(salaries(), id);
                    a.add(o("user_id", id, "company_name", s.get("company_name"), "company_code", s.get("company_code"), "receivable_amount", money(v == null ? 0 : sum(v.getAsJsonArray("items"))),
                            "salary_state", v != null && str(v, "state").isEmpty() ? "HASVALUE" : "NOVALUE"));
                }
                return o("status", 200, "data", a);
            }
            case "ShowStaffChooseStatus": {
                JsonObject v = Backend.get(salaries(), str(q, "user_id"));
                if (v == null || ids(login, str(q, "user_id")).isEmpty()) return o("status", 500, "message", "No salary to check", "nationality_type", "false");
                return o("status", 200, "ShowstaffPaymentDetailsReturnData", v.get("items"), "is_approved", v.get("approved").getAsBoolean() && str(v, "state").isEmpty() ? "True" : "False",
                        "cpf_deduction", "", "nationality_type", "false", "totalAmount", money(sum(v.getAsJsonArray("items"))));
            }
            case "ShowStaffPaymentAmount": { // JobB: the staff's pay not yet paid out (its wallet items), the types spelled as JobB reads them
                if (ids(login, str(q, "user_id")).isEmpty()) return o("status", "NOT", "message", "No Record found.");
                JsonArray a = new JsonArray();
                for (JsonElement e : wallet(str(q, "user_id"))) {
                    JsonObject i = e.getAsJsonObject().deepCopy();
                    if ("ATTENDANCE".equals(str(i, "payment_type"))) i.addProperty("payment_type", "Attendance");
                    a.add(i);
                }
                return o("status", "OK", "staffPaymentDetailsReturnData", a);
            }
            case "StaffChooseApproveStatus": {
                JsonObject v = Backend.get(salaries(), str(q, "user_id"));
                if (v == null || ids(login, str(q, "user_id")).isEmpty() || !str(v, "state").isEmpty()) return o("status", 500, "message", "This salary is already answered");
                if (q.has("disagree_list")) v.add("disagree_list", q.get("disagree_list"));
                v.addProperty("state", str(q, "chooseStatus"));
                return o("status", 200);
            }
            case "StaffWallet/GetSummary":
            case "StaffWallet/GetOutstandingSummary":
            case "StaffWallet/GetHistorySummary": {
                JsonArray a = new JsonArray();
                for (String id : ids(login, "")) {
                    JsonObject s = staff.getAsJsonObject(id);
                    boolean wallet = path.endsWith("GetSummary");
                    double t = wallet ? sum(wallet(id)) : 0;
                    JsonArray v = wallet ? new JsonArray() : vouchers(id, path.contains("Outstanding") ? "outstanding" : "paid");
                    for (JsonElement e : v) t += payable(e.getAsJsonObject());
                    if (wallet || !v.isEmpty())
                        a.add(o("user_id", id, "company_name", s.get("company_name"), "company_code", s.get("company_code"), "total_amount", t));
                }
                return o("status", 200, "data", a);
            }
            case "ShowStaffWalletDetials": {
                JsonArray items = wallet(str(q, "user_id"));
                if (ids(login, str(q, "user_id")).isEmpty()) return o("status", 500, "message", "Unknown staff", "nationality_type", "false");
                double cpf = 0;
                for (JsonElement e : items) if ("CPF".equals(str(e.getAsJsonObject(), "payment_type"))) cpf += amount(e.getAsJsonObject());
                JsonObject bank = account(b, login);
                boolean busy = !vouchers(str(q, "user_id"), "outstanding").isEmpty();
                return o("status", 200, "bank_charges", bank.get("bank_charges"), "giro_count", str(bank, "giro_count"), "bank_info", bank.has("bank_account") ? "TRUE" : "FALSE",
                        "bank_account", str(bank, "bank_account"), "bank_name", str(bank, "bank_name"),
                        "staffWallectPaymentDetailsReturnData", items, "totalAmount", money(sum(items)), "cpf_deduction", cpf == 0 ? "" : money(cpf),
                        "nationality_type", String.valueOf(cpf != 0), "card_isvalid", !str(bank, "bank_name").isEmpty(), "avoid_transfer", busy,
                        "message", busy ? "A payout to you is still in progress" : "");
            }
            case "GetUserBankAccountInfo": {
                JsonObject bank = account(b, login);
                return !bank.has("bank_account") ? o("status", 500, "message", "No bank account") : o("status", 200, "data", bank);
            }
            case "ValidateVerificationCode":
                return b.useCode(p.get("mobile_no"), p.get("verification_code")) ? o("status", "200")
                        : o("status", "FAIL", "description", "Your validation code is wrong.");
            case "StaffChooseWalletPaidAgree": {
                String id = str(q, "user_id");
                JsonArray items = wallet(id);
                if (items.isEmpty() || ids(login, id).isEmpty()) return o("status", 500, "message", "Nothing to withdraw");
                d.getAsJsonArray("wallet").asList().removeIf(e -> id.equals(str(e.getAsJsonObject(), "staff")));
                boolean giro = "giro".equals(str(q, "paid_mode"));
                JsonObject bank = account(b, login);
                vouchers().add("V" + (1001 + vouchers().size()), o("staff", id, "state", "outstanding", "voucher_date", today.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                        "paid_mode", str(q, "paid_mode"), "bank_account", str(q, "bank_account"),
                        "bank_charges", giro && "true".equals(str(q, "giro_count")) ? str(bank, "bank_charges") : "0", "items", items,
                        "cpf_adjustment", "0.00", "hasOperateStatus", "N"));
                return o("status", 200, "message", "Withdrawal requested");
            }
            case "ListOfOutstandingVouchers":
            case "ListOfPaymentHistory": {
                JsonArray a = new JsonArray();
                for (JsonElement e : vouchers(str(q, "user_id"), path.contains("Outstanding") ? "outstanding" : "paid")) {
                    JsonObject v = e.getAsJsonObject();
                    a.add(o("voucher_no", v.get("voucher_no"), "payable_amount", money(payable(v)), "voucher_date", v.get("voucher_date"),
                            "paid_mode", v.get("paid_mode"), "is_acknowledged", "N", "bank_account", str(v, "bank_account"), "bank_charges", str(v, "bank_charges")));
                }
                return o("status", 200, "vouchers", a);
            }
            case "GetPaymentDetailsData": {
                JsonObject v = Backend.get(vouchers(), str(q, "voucherNo"));
                if (v == null || ids(login, str(v, "staff")).isEmpty()) return o("status", 500, "message", "No such voucher");
                double[] sum = new double[3]; // attendance, misc, cpf
                JsonArray days = new JsonArray();
                for (JsonElement e : v.getAsJsonArray("items")) {
                    JsonObject i = e.getAsJsonObject();
                    int k = List.of("ATTENDANCE", "MISC", "CPF").indexOf(str(i, "payment_type"));
                    sum[k] += amount(i);
                    if (k == 0) days.add(o("day", str(i, "working_date").substring(8), "month",
                            LocalDate.parse(str(i, "working_date")).format(DateTimeFormatter.ofPattern("MMM", java.util.Locale.ENGLISH)), "voucherAmount", str(i, "staff_amount")));
                }
                JsonObject s = staff.getAsJsonObject(str(v, "staff"));
                return o("status", 200, "VoucherDetailsData", days, "PaymentDetailsData", List.of(o("voucherNo", str(q, "voucherNo"), "voucherDate", v.get("voucher_date"),
                        "staffName", s.get("name"), "NRICFIN", str(s, "nric"), "paymentMode", "giro".equals(str(v, "paid_mode")) ? "GIRO*" : "CASH",
                        "employeeCpfAmount", money(sum[2]), "miscPurchaseAmount", money(sum[1]), "cpf_adjustment", str(v, "cpf_adjustment"), "voucherAmount", money(sum[0]),
                        "netPaymentAmount", money(payable(v)), "totalAmount", money(sum[0] + sum[1] + sum[2]), "hasOperateStatus", str(v, "hasOperateStatus"),
                        "bank_account", str(v, "bank_account"), "bank_charges", str(v, "bank_charges"), "bank_refer_no", str(v, "bank_refer_no"), "reject_desc", str(v, "reject_desc"))));
            }
        }
        return null;
    }

    /**
     * the user's withdrawal account: the user's charges with the default card bound in the bank-cards screen
     * (MoreArea's accounts), its number and its bank's name (none when the card's branch is unknown)
     */
    JsonObject account(Backend b, String login) {
        JsonObject a = d.getAsJsonObject("charges").has(login) ? d.getAsJsonObject("charges").getAsJsonObject(login).deepCopy() : o("bank_charges", "0");
        for (JsonElement e : b.data.getAsJsonObject("accounts").getAsJsonArray(login))
            if (e.getAsJsonObject().get("is_default").getAsBoolean()) {
                a.add("bank_account", e.getAsJsonObject().get("bank_account"));
                a.addProperty("bank_name", str(MoreArea.bankOf(b.data, str(e.getAsJsonObject(), "bank_branch_id")), "bank_name"));
            }
        return a;
    }

    /** the staff's wallet items not yet paid out */
    JsonArray wallet(String id) {
        JsonArray a = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("wallet")) if (id.equals(str(e.getAsJsonObject(), "staff"))) a.add(e);
        return a;
    }

    JsonObject salaries() {
        return d.getAsJsonObject("salaries");
    }

    JsonObject vouchers() {
        return d.getAsJsonObject("vouchers");
    }

    /** the staff's vouchers in the state, each with its number */
    JsonArray vouchers(String id, String state) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : vouchers().entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            v.addProperty("voucher_no", e.getKey());
            if (id.equals(str(v, "staff")) && state.equals(str(v, "state"))) a.add(v);
        }
        return a;
    }

    static double amount(JsonObject item) {
        String[] keys = {"staff_amount", "misc_amount", "cpf_amount"};
        return Double.parseDouble(str(item, keys[List.of("ATTENDANCE", "MISC", "CPF").indexOf(str(item, "payment_type").toUpperCase())]));
    }

    static double sum(JsonArray items) {
        double t = 0;
        for (JsonElement e : items) t += amount(e.getAsJsonObject());
        return t;
    }

    /** what the voucher pays: its items less the bank charges */
    static double payable(JsonObject v) {
        return sum(v.getAsJsonArray("items")) - (str(v, "bank_charges").isEmpty() ? 0 : Double.parseDouble(str(v, "bank_charges")));
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** the staff ids of the login: the given one if it is the login's, else all of them when none is given */
    List<String> ids(String login, String staffId) {
        List<String> r = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : staff.entrySet())
            if (login.equals(str(e.getValue().getAsJsonObject(), "login")) && (staffId.isEmpty() || staffId.equals(e.getKey()))) r.add(e.getKey());
        return r;
    }

    /** open orders of the staff's company from today on that the staff hasn't booked */
    List<String> available(String id) {
        List<String> r = new ArrayList<>();
        String company = str(staff.getAsJsonObject(id), "company_code");
        for (Map.Entry<String, JsonElement> e : orders.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            if (company.equals(str(o, "company_code")) && !date(o).isBefore(today) && booking(id, e.getKey()) == null) r.add(e.getKey());
        }
        return r;
    }

    /** the staff's live booking of the order, or null */
    JsonObject booking(String id, String order) {
        for (Map.Entry<String, JsonElement> e : bookings.entrySet()) {
            JsonObject k = e.getValue().getAsJsonObject();
            if (id.equals(str(k, "staff")) && order.equals(str(k, "order")) && !"CL".equals(str(k, "status"))) return k;
        }
        return null;
    }

    /** bookings of the staff ids whose order falls between from and to (null: open), by date */
    List<JsonObject> booked(List<String> ids, LocalDate from, LocalDate to) {
        List<JsonObject> r = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : bookings.entrySet()) {
            JsonObject k = e.getValue().getAsJsonObject();
            LocalDate at = date(orders.getAsJsonObject(str(k, "order")));
            if (ids.contains(str(k, "staff")) && (from == null || !at.isBefore(from)) && (to == null || !at.isAfter(to))) r.add(k);
        }
        r.sort((x, y) -> date(orders.getAsJsonObject(str(x, "order"))).compareTo(date(orders.getAsJsonObject(str(y, "order")))));
        return r;
    }

    JsonObject job(String id) {
        JsonObject o = orders.getAsJsonObject(id);
        return o("req_date_time", when(o), "req_customer_name", o.get("customer"), "req_venue_name", o.get("venue"),
                "orderDetailsId", id, "reqStartDate", str(o, "date") + " " + str(o, "time").substring(0, 5));
    }

    static String when(JsonObject o) {
        return date(o).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " " + str(o, "time");
    }

    static LocalDate date(JsonObject o) {
        return LocalDate.parse(str(o, "date"));
    }

    static LocalDate parse(String s) {
        return s.isEmpty() ? null : LocalDate.parse(s, DateTimeFormatter.ofPattern("y-M-d"));
    }

    /** one page of the rows, as the paged lists read it (the finance lists name the paging fields without "p_" and answer "OK") */
    static JsonObject page(JsonObject q, String key, JsonArray all) {
        String f = q.has("p_page_index") ? "p_" : "";
        int n = q.get(f + "maximum_rows").getAsInt(), from = q.get(f + "page_index").getAsInt() * n;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + n); i++) a.add(all.get(i));
        return o("status", f.isEmpty() ? "OK" : 200, key, a, f + "has_next_page", all.size() > from + n);
    }

    static double lines(JsonObject invoice) {
        double t = 0;
        for (JsonElement e : invoice.getAsJsonArray("lines")) t += e.getAsJsonObject().get("amountSGD").getAsDouble();
        return t;
    }

    /** the amount with the invoice's decimal places */
    static String money(double v, JsonObject invoice) {
        return String.format(java.util.Locale.ROOT, "%." + invoice.get("decimal_Point").getAsInt() + "f", v);
    }

    static JsonObject err(String message) {
        return o("status", 500, "message", message, "p_has_next_page", false);
    }
}
