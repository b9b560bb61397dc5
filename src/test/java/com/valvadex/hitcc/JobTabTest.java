/*
 * Robolectric tests that log in from the app's start, open the job tab and walk its screens for
 * staff, customer and finance accounts, checking rows, toasts, field texts, dialogs and whether
 * screens finish. A backend is started on port 8087 before each test and stopped after it, once
 * AppFlow has settled the app. Screens are reached with AppFlow.go, or by clicking a row and
 * opening the next started activity. Asynchronous results are awaited with AppFlow.waitFor: its
 * lambda yields null until the condition holds, then the non-null value that waitFor returns, so a
 * boolean check is written as cond ? "" : null. Expected dates come from LocalDate.now(), so the
 * checks move with the current day.
 */
package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.clickRow;
import static com.valvadex.hitcc.AppFlow.go;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.row;
import static com.valvadex.hitcc.AppFlow.rowWith;
import static com.valvadex.hitcc.AppFlow.toast;
import static com.valvadex.hitcc.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hitcc.tcchr.R;
import com.valvadex.hitcc.job.home.ActivityJobCancelDetail;
import com.valvadex.hitcc.job.home.CalendarAdapter;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The jobs of the job tab for staff and finance users, each from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobTabTest {

    /**
     * Set by startBackend and stopped by stopBackend; tests also read sent SMS codes from it, and
     * one adds an order to it through reflection.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The port is fixed, so this start relies on the previous test's stopBackend having freed
        // it.
        backend = Backend.start(8087);
    }

    @After
    public void stopBackend() {
        AppFlow.settle();
        backend.stop();
    }

    /** logs in from the start and opens the job tab */
    private static MainActivity jobTab(String name, String password) {
        // Every test enters through here, so each one begins with a fresh login and never reuses a
        // screen from another test.
        MainActivity main = open(AppFlow.logIn(name, password));
        click(main, R.id.tab_job);
        // The lambda yields the view or null, so jobTab returns only once the tab's content has
        // been laid out, and callers can click its tiles straight away.
        AppFlow.waitFor(() -> main.findViewById(R.id.available_job));
        return main;
    }

    /** JOB-18: the pending pay shows the CPF deduction's amount too */
    @Test
    public void pendingPayShowsTheCpfDeduction() {
        // Pending pay is reached through my jobs and then the B_job tile.
        Activity pay = go(go(jobTab("staff1", "staff123"), R.id.myjob), R.id.B_job);
        // The deduction row is matched by its amount text exactly as shown, with the minus sign
        // and two decimals.
        rowWith(pay, R.id.lv_wallet, "-19.20");
    }

    /** whether a row the list has laid out on screen shows the text */
    private static boolean laidOut(Activity screen, int listId, String text) {
        // getChildCount and getChildAt cover only the rows the ListView has actually built on
        // screen; rowShown builds every adapter row instead, so the two answer different
        // questions.
        ListView l = AppFlow.list(screen, listId);
        for (int i = 0; i < l.getChildCount(); i++)
            if (AppFlow.shows(l.getChildAt(i), text)) return true;
        // Also false while no row has been laid out yet, which is why callers poll this through
        // waitFor.
        return false;
    }

    /** searches the booked jobs of the period in the period dialog */
    private static void searchPeriod(BaseActivity booked, String from, String to) {
        // The right header view of the booked-jobs screen opens the period dialog, which is then
        // taken as the latest dialog Robolectric recorded.
        booked.right.performClick();
        android.app.Dialog period = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) period.findViewById(R.id.startDate)).setText(from);
        ((TextView) period.findViewById(R.id.endDate)).setText(to);
        // The dates are written straight into the two fields as dd/MM/yyyy text, without the date
        // pickers, before the search button runs the query.
        period.findViewById(R.id.searchBtn).performClick();
    }

    /** the period dialog keeps its default start after a date picker was left; rows after an empty period show whole */
    @Test
    public void bookedJobsAfterALeftPickerAndAnEmptyPeriod() {
        Activity summary = go(jobTab("staff1", "staff123"), R.id.bookedjob);
        clickRow(summary, R.id.jobSummaryList, "Example Staffing");
        BaseActivity booked = open(AppFlow.nextScreen(summary));
        rowWith(booked, R.id.jobList, "Bay Cafe");
        booked.right.performClick();
        android.app.Dialog period = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The default start is read before any picker is opened, so it can be compared once the
        // dialog is shown again.
        String start = ((TextView) period.findViewById(R.id.startDate)).getText().toString();
        period.findViewById(R.id.startDate).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel(); // the date picker, left without a date
        // Dismissed without a search, so the next click shows the dialog anew and its start field
        // holds whatever the screen kept.
        period.dismiss();
        booked.right.performClick();
        period = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Had the left picker changed the start, the dialog shown again would hold a different
        // value here.
        assertEquals(start, ((TextView) period.findViewById(R.id.startDate)).getText().toString());
        period.dismiss();

        // A period long past holds no booked jobs, so the list turns to its empty state, which
        // shows the bookingjob text.
        searchPeriod(booked, "01/01/2000", "02/01/2000");
        // laidOut is polled rather than rowShown, so the empty-state row must really be on screen,
        // not only in the adapter.
        AppFlow.waitFor(() -> laidOut(booked, R.id.jobList, booked.getString(R.string.bookingjob)) ? "" : null);
        java.time.format.DateTimeFormatter dmy = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        // Today to tomorrow brings the job of today back, and it too must appear as a row laid out
        // on screen after the empty list.
        searchPeriod(booked, LocalDate.now().format(dmy), LocalDate.now().plusDays(1).format(dmy));
        AppFlow.waitFor(() -> laidOut(booked, R.id.jobList, "Marina Hotel") ? "" : null);
    }

    @Test
    public void bookAnAvailableJob() throws Exception {
        // Reflection reaches Backend's private areas array; element 1 holds the second company's
        // orders, a JsonObject keyed by order number.
        java.lang.reflect.Field areas = Backend.class.getDeclaredField("areas"), orders; // a job of Harbour Events, which job.json leaves without one
        areas.setAccessible(true);
        // The cast and the index rest on how Backend lays out that array; if that changes, this
        // test fails before any screen is opened.
        Object jobArea = ((Object[]) areas.get(backend))[1];
        (orders = jobArea.getClass().getDeclaredField("orders")).setAccessible(true);
        ((JsonObject) orders.get(jobArea)).add("7007", JsonParser.parseString("{\"company_code\": \"7\", \"customer\": \"Pier Bistro\", \"venue\": \"Deck\", \"day\": 6, "
                + "\"time\": \"10:00-16:00\", \"date\": \"" + LocalDate.now().plusDays(6) + "\"}"));
        // The added order is dated six days ahead; bookingRefusesAClashAndEmptyCompanies runs
        // without it and so sees that company with no open jobs.
        Activity summary = go(jobTab("staff1", "staff123"), R.id.available_job);
        clickRow(summary, R.id.jobSummaryList, "Example Staffing");
        Activity jobs = open(AppFlow.nextScreen(summary));
        row(jobs, R.id.jobList, "Orchard Mall").findViewById(R.id.toClick).performClick();
        // The booking only goes through once the confirmation dialog is answered with its positive
        // button.
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast().startsWith("Booked Orchard Mall"));
        // Once booked, the job leaves every adapter row, and the next job moves up to position 1,
        // the position that rowWith returns.
        AppFlow.waitFor(() -> rowWith(jobs, R.id.jobList, "City Expo") == 1 && !rowShown(jobs, R.id.jobList, "Orchard Mall") ? "" : null);
        clickRow(summary, R.id.jobSummaryList, "Harbour Events"); // the second company's job, booked under its own staff id
        row(open(AppFlow.nextScreen(summary)), R.id.jobList, "Pier Bistro").findViewById(R.id.toClick).performClick();
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast().startsWith("Booked Pier Bistro"));
    }

    /** taps the day in the job calendar once it shows a job on it */
    private static void tapDay(Activity job, LocalDate day) {
        GridView grid = job.findViewById(R.id.gridview);
        // Built without leading zeros to match getDateByClickItem: day 5 of month 3 becomes "5.3."
        // followed by the year.
        String date = day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear();
        // Each cell is built again from the adapter on every poll, since the grid may not yet show
        // the month's jobs.
        AppFlow.waitFor(() -> {
            CalendarAdapter cal = (CalendarAdapter) grid.getAdapter();
            for (int i = 0; i < cal.getCount(); i++) {
                TextView cell = (TextView) cal.getView(i, null, grid);
                // A bold cell marks a day that has a job; matching the date alone could tap the
                // day before its jobs had arrived.
                if (cal.getDateByClickItem(i).equals(date) && cell.getTypeface() == Typeface.DEFAULT_BOLD) return cell;
            }
            // Null keeps waitFor polling; the cell it finally returns is the one clicked.
            return null;
        }).performClick();
    }

    /** whether a row of the list shows the text now */
    private static boolean rowShown(Activity screen, int listId, String text) {
        android.widget.ListView l = AppFlow.list(screen, listId);
        // getView builds every row, including those scrolled off screen, so false means no row of
        // the adapter shows the text at all.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (AppFlow.shows(l.getAdapter().getView(i, null, l), text)) return true;
        return false;
    }

    @Test
    public void seeBookedJobs() {
        Activity summary = go(jobTab("staff1", "staff123"), R.id.bookedjob);
        clickRow(summary, R.id.jobSummaryList, "Example Staffing");
        BaseActivity booked = open(AppFlow.nextScreen(summary));
        // In the list before any period is chosen, the two venues sit at positions 1 and 3.
        assertEquals(1, rowWith(booked, R.id.jobList, "Harbour Front"));
        assertEquals(3, rowWith(booked, R.id.jobList, "Bay Cafe"));

        booked.right.performClick(); // the period to show
        android.app.Dialog period = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.time.format.DateTimeFormatter dmy = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        ((TextView) period.findViewById(R.id.startDate)).setText(LocalDate.now().format(dmy));
        ((TextView) period.findViewById(R.id.endDate)).setText(LocalDate.now().plusDays(1).format(dmy));
        period.findViewById(R.id.searchBtn).performClick();
        // The period from today to tomorrow keeps the job of today at position 1 and drops the job
        // two days ahead from every adapter row.
        AppFlow.waitFor(() -> rowWith(booked, R.id.jobList, "Marina Hotel") == 1 && !rowShown(booked, R.id.jobList, "Bay Cafe") ? "" : null);
    }

    /** my jobs: today's job in the calendar, its details and the partners on it */
    @Test
    public void seeTodaysJobAndPartners() {
        Activity job = go(jobTab("staff1", "staff123"), R.id.myjob);
        // tapDay waits until today's cell turns bold before tapping it, so the details field is
        // only polled after a job day was chosen.
        tapDay(job, LocalDate.now());
        AppFlow.waitFor(() -> AppFlow.shows(job.findViewById(R.id.editText1), "Marina Hotel") ? "" : null);
        // The partners screen is opened from the job of today chosen above.
        Activity partners = go(job, R.id.view_partners);
        rowWith(partners, R.id.jobList, "Fiona");
        rowWith(partners, R.id.jobList, "Jamie Lee");
        tapDay(job, LocalDate.now().plusDays(2)); // after today's job, which has no venue, a job with one shows it
        AppFlow.waitFor(() -> AppFlow.shows(job.findViewById(R.id.editText1), "Bay Cafe") ? "" : null);
        // The venue field must be both shown and filled, since the job of today left it without a
        // venue.
        assertTrue(job.findViewById(R.id.editText2).isShown() && AppFlow.shows(job.findViewById(R.id.editText2), "Terrace"));
    }

    @Test
    public void cancelABookedJobNamingAReplacement() {
        Activity cancel = go(go(jobTab("staff1", "staff123"), R.id.myjob), R.id.cancel_job);
        row(cancel, R.id.jobList, "Bay Cafe").findViewById(R.id.toClick).performClick();
        Activity detail = open(AppFlow.nextScreen(cancel));
        // The TCC ID and contact number name the replacement; the toast then says who is asked to
        // replace.
        type(detail, R.id.TccId, "5002");
        type(detail, R.id.ContactNO, "91112222");
        click(detail, R.id.cacelConfirm);
        assertEquals("Job cancelled; Fiona Lim is asked to replace you", toast());
        // A successful cancel also closes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void acceptAReplacementJob() {
        MainActivity main = jobTab("staff1", "staff123");
        Activity offers = go(go(main, R.id.myjob), R.id.job_replace);
        clickRow(offers, R.id.jobList, "Jamie Lee");
        Activity offer = open(AppFlow.nextScreen(offers));
        click(offer, R.id.replaceConfirm);
        assertEquals("You replace Jamie Lee", toast());
        // After accepting, the replaced job, four days ahead, shows in a newly opened my-jobs
        // calendar.
        Activity job = go(main, R.id.myjob);
        tapDay(job, LocalDate.now().plusDays(4));
        AppFlow.waitFor(() -> AppFlow.shows(job.findViewById(R.id.editText1), "Sentosa Resort") ? "" : null);
    }

    @Test
    public void seeCompletedJobsPunchCardAndReferrals() {
        MainActivity main = jobTab("staff1", "staff123");
        Activity job = go(main, R.id.myjob);
        Activity done = go(job, R.id.complete_job);
        // When three days ago falls in the month before, as on the 2nd of a month, the list is
        // stepped back one month so that job is in view.
        if (LocalDate.now().minusDays(3).getMonthValue() != LocalDate.now().getMonthValue()) click(done, R.id.btn_prev_month);
        rowWith(done, R.id.jobList, "Harbour Front");
        Activity punches = go(job, R.id.re_punch_card_records);
        // The punch record is matched by the date three days ago in dd/MM/yyyy form, followed by
        // its clock time.
        rowWith(punches, R.id.xlv_comp_record, LocalDate.now().minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 08:56");
        Activity referred = go(main, R.id.referred);
        rowWith(referred, R.id.referList, "Ken Ong");
    }

    /** MORE-11: the wallet balance of a company goes to the bound bank account, confirmed by an SMS code */
    @Test
    public void withdrawWalletToBank() {
        MainActivity main = jobTab("staff1", "staff123");
        Activity wallet = go(main, R.id.payment);
        clickRow(wallet, R.id.listview, "Example Staffing");
        Activity detail = open(AppFlow.nextScreen(wallet));
        rowWith(detail, R.id.lv, "Harbour Front");
        Activity bank = go(detail, R.id.ll_card);
        assertEquals("111-222-333", ((TextView) bank.findViewById(R.id.tv_pay_bank_account)).getText().toString()); // the default bank card
        click(bank, R.id.tv_verification_code);
        // waitFor polls the backend until it reports a code sent to the account's number, and that
        // code is typed exactly as it was sent.
        type(bank, R.id.et_verification_code, AppFlow.waitFor(() -> backend.codeSentTo("91234567")));
        click(bank, R.id.tv_submit);
        assertEquals(bank.getString(R.string.ok), toast());
        // On success the bank screen sets RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());

        // A wallet opened again still lists a remaining balance; notPay switches the list, and the
        // row then tapped opens a screen showing the same amount.
        Activity outstanding = go(main, R.id.payment);
        rowWith(outstanding, R.id.listview, "$80.00");
        click(outstanding, R.id.notPay);
        clickRow(outstanding, R.id.listview, "$88.80");
        rowWith(open(AppFlow.nextScreen(outstanding)), R.id.listview, "$88.80");
    }

    /** JOB-18: the pay not yet paid out, item by item */
    @Test
    public void seePendingPay() {
        Activity pay = go(go(jobTab("staff1", "staff123"), R.id.myjob), R.id.B_job);
        rowWith(pay, R.id.lv_wallet, "Transport");
        // The total is read from the total field of the single pay row, not from anywhere else on
        // the screen.
        assertEquals("$96.00", ((TextView) row(pay, R.id.lv_wallet, "Harbour Front").findViewById(R.id.total)).getText().toString());
    }

    /** a user who is no staff gets the server's word instead of pay */
    @Test
    public void pendingPayOfAUserWhoIsNoStaff() {
        // A customer account reaches the same pay screen; the empty-state text shown there is the
        // server's answer.
        Activity pay = go(go(jobTab("cust1", "customer123"), R.id.myjob), R.id.B_job);
        AppFlow.waitFor(() -> AppFlow.shows(pay.findViewById(R.id.tv_nodata), "No Record found.") ? "" : null);
    }

    @Test
    public void seePaymentHistoryAndVoucher() {
        Activity wallet = go(jobTab("staff1", "staff123"), R.id.payment);
        rowWith(wallet, R.id.listview, "$89.30");
        // historicalRecords switches the wallet list to past payouts before a row of it is tapped.
        click(wallet, R.id.historicalRecords);
        clickRow(wallet, R.id.listview, "$182.50");
        Activity history = open(AppFlow.nextScreen(wallet));
        clickRow(history, R.id.listview, "30-11-2026");
        Activity voucher = open(AppFlow.nextScreen(history));
        // The voucher fills in asynchronously, so the net amount is polled before the voucher
        // number is read directly.
        AppFlow.waitFor(() -> AppFlow.shows(voucher.findViewById(R.id.paymentNetAmount), "182.50") ? "" : null);
        assertEquals("V1001", ((TextView) voucher.findViewById(R.id.voucher_no)).getText().toString());
        rowWith(voucher, R.id.mylist, "Nov");
    }

    /** a new-job notice opens its details and the available jobs; deleting it there deletes it on the server */
    @Test
    public void readAndDeleteANotification() {
        MainActivity main = jobTab("staff1", "staff123");
        Activity notices = go(main, R.id.notification);
        clickRow(notices, R.id.notifList, "City Expo");
        BaseActivity notice = open(AppFlow.nextScreen(notices));
        assertEquals("New jobs at City Expo this week: book now.", ((TextView) notice.findViewById(R.id.notifDetailsContent)).getText().toString());
        rowWith(go(notice, R.id.notifDetailsMap), R.id.jobList, "Orchard Mall");
        // The right header view deletes the notice, once the confirmation dialog is answered.
        notice.right.performClick();
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        // The screen only finishes after the delete is done, so finishing is polled rather than
        // asserted.
        AppFlow.waitFor(() -> notice.isFinishing() ? "" : null);
        Activity again = go(main, R.id.notification);
        rowWith(again, R.id.notifList, "November");
        // In the list opened again, no adapter row shows the deleted notice.
        assertTrue(!rowShown(again, R.id.notifList, "City Expo"));
        clickRow(again, R.id.notifList, "Welcome to TCC Group");
        // The welcome notice starts the intro screen, not the notice details.
        assertEquals(com.valvadex.hitcc.job.home.WelIntroActivity.class.getName(), AppFlow.nextScreen(again).getComponent().getClassName());
        click(again, R.id.notifBtnFav); // no favourite yet: a "No data" row, which a tap leaves as it is
        clickRow(again, R.id.notifList, again.getString(R.string.no_data));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** picks the row with the text in the list of the popup window shown last */
    private static void pick(String text) {
        // The popup is found through the application's shadow, as the latest popup window
        // recorded; null until it shows, so waitFor keeps polling.
        ListView l = AppFlow.waitFor(() -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w != null && w.isShowing() ? (ListView) w.getContentView().findViewById(R.id.pop_listview) : null;
        });
        // Every row that shows the text gets a click, not only the first, with its position also
        // passed as the id and no view.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (AppFlow.shows(l.getAdapter().getView(i, null, l), text)) l.performItemClick(null, i, i);
    }

    @Test
    public void enquireInvoicesAndOpenOne() {
        Activity search = go(jobTab("fin1", "finance123"), R.id.invoice);
        click(search, R.id.venceLayout);
        pick("Marina Hotel");
        click(search, R.id.statusLayout);
        pick("Unpaid");
        click(search, R.id.btn_search);
        // The row text joins the invoice number and its amount with four spaces, exactly as the
        // list shows it.
        clickRow(search, R.id.invoice_listview, "INV-26-0102    $196.20");
        // With the venue and the unpaid status picked, the other invoice is in no adapter row.
        assertTrue(!rowShown(search, R.id.invoice_listview, "INV-26-0101"));
        Activity invoice = open(AppFlow.nextScreen(search));
        rowWith(invoice, R.id.enquire_invoice_detail, "Fiona Lim  E1002");
        // The GST amount is shown without a currency sign.
        assertEquals("16.20", ((TextView) invoice.findViewById(R.id.GST_Amoun)).getText().toString());
    }

    @Test
    public void seeStatementOfAccount() {
        Activity statement = go(jobTab("fin1", "finance123"), R.id.statement);
        click(statement, R.id.venceLayout);
        pick("City Expo");
        click(statement, R.id.btn_search);
        // The statement row shows its amount as a whole number with no decimals.
        assertEquals("120", ((TextView) row(statement, R.id.invoice_listview, "INV-26-0103").findViewById(R.id.amount)).getText().toString());
    }

    /** the salary check tile shows when there is a salary to check; agreeing answers it */
    @Test
    public void agreeToACompanySalary() {
        MainActivity main = jobTab("staff1", "staff123");
        Activity job = go(main, R.id.myjob);
        // The tile is only made visible after its data has loaded, so visibility is polled before
        // the tile is opened.
        AppFlow.waitFor(() -> job.findViewById(R.id.C_job).getVisibility() == android.view.View.VISIBLE ? "" : null);
        Activity salaries = go(job, R.id.C_job);
        clickRow(salaries, R.id.lv_wallet, "$108.50");
        Activity salary = open(AppFlow.nextScreen(salaries));
        rowWith(salary, R.id.lv_wallet, "Harbour Front");
        click(salary, R.id.rl_agree);
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(salary.getString(R.string.ok), toast());
        assertTrue(salary.isFinishing());
        Activity job2 = go(main, R.id.myjob);
        AppFlow.waitFor(() -> job2.findViewById(R.id.C_job).getVisibility() == android.view.View.VISIBLE ? "" : null);
        Activity again = go(job2, R.id.C_job);
        // The company is still listed after agreeing, but no row shows the salary that was agreed
        // to.
        rowWith(again, R.id.lv_wallet, "Example Staffing");
        assertTrue(!rowShown(again, R.id.lv_wallet, "$108.50"));
    }

    /** a company without open jobs can't be opened; a job on a day already booked is refused */
    @Test
    public void bookingRefusesAClashAndEmptyCompanies() {
        Activity summary = go(jobTab("staff1", "staff123"), R.id.available_job);
        clickRow(summary, R.id.jobSummaryList, "Harbour Events");
        // A company with no open jobs starts no screen from its row.
        assertNull(shadowOf(summary).getNextStartedActivity());
        clickRow(summary, R.id.jobSummaryList, "Example Staffing");
        Activity jobs = open(AppFlow.nextScreen(summary));
        row(jobs, R.id.jobList, "City Expo").findViewById(R.id.toClick).performClick();
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        // The refusal shows as a list row naming the day two days ahead, in the yyyy-MM-dd form
        // that LocalDate.toString gives.
        rowWith(jobs, R.id.jobList, "You already have a job on " + LocalDate.now().plusDays(2));
    }

    @Test
    public void cancelNeedsAReplacementOfTheSameCompany() {
        Activity cancel = go(go(jobTab("staff1", "staff123"), R.id.myjob), R.id.cancel_job);
        row(cancel, R.id.jobList, "Bay Cafe").findViewById(R.id.toClick).performClick();
        Activity detail = open(AppFlow.nextScreen(cancel));
        click(detail, R.id.cacelConfirm);
        // With both fields empty, confirming is refused before any ID is checked.
        assertEquals(detail.getString(R.string.enter_data), toast());
        // Each of the three IDs is refused with the same toast naming it, and after all three the
        // screen is still open.
        for (String id : new String[]{"5101", "5001", "9999"}) {
            type(detail, R.id.TccId, id);
            type(detail, R.id.ContactNO, "91112222");
            click(detail, R.id.cacelConfirm);
            assertEquals("No staff with TCC ID " + id, toast());
        }
        assertTrue(!detail.isFinishing());
        ActivityJobCancelDetail.JobCancelDetail(null); // the app's process ended with the screen open: it comes back with no job, and closes
        // A detail screen built afresh, without a job, finishes during its setup.
        assertTrue(Robolectric.buildActivity(ActivityJobCancelDetail.class).setup().get().isFinishing());
    }

    /** no withdrawal of a zero balance, nor while a payout is in progress, nor with a wrong SMS code */
    @Test
    public void withdrawalRules() throws InterruptedException {
        Activity wallet = go(jobTab("staff1", "staff123"), R.id.payment);
        // This balance has a payout still in progress, so its step to the bank screen is refused.
        clickRow(wallet, R.id.listview, "$80.00");
        Activity busy = open(AppFlow.nextScreen(wallet));
        rowWith(busy, R.id.lv, "Harbour Events");
        click(busy, R.id.ll_card);
        assertEquals("A payout to you is still in progress", toast());

        clickRow(wallet, R.id.listview, "$89.30");
        Activity detail = open(AppFlow.nextScreen(wallet));
        rowWith(detail, R.id.lv, "Harbour Front");
        Thread.sleep(1000); // the screens ignore a tap within 1 s of the last
        Activity bank = go(detail, R.id.ll_card);
        click(bank, R.id.tv_submit);
        // Submitting before any code was requested is refused.
        assertEquals(bank.getString(R.string.ver_code_null), toast());
        click(bank, R.id.tv_verification_code);
        String code = AppFlow.waitFor(() -> backend.codeSentTo("91234567"));
        // Whichever code was sent, the typed one differs from it: if it was "000000", "111111" is
        // typed, and "000000" otherwise.
        type(bank, R.id.et_verification_code, code.equals("000000") ? "111111" : "000000");
        Thread.sleep(1000);
        click(bank, R.id.tv_submit);
        assertEquals("Your validation code is wrong.", toast());
        // A wrong code leaves the bank screen open.
        assertTrue(!bank.isFinishing());
    }

    @Test
    public void invoiceSearchNeedsVenueStatusAndAnOrderedPeriod() {
        Activity search = go(jobTab("fin1", "finance123"), R.id.invoice);
        // The rules are checked in order, venue, then status, then dates, so each search reports
        // the first rule still broken.
        click(search, R.id.btn_search);
        assertEquals("please select venue name", toast());
        click(search, R.id.venceLayout);
        pick("City Expo");
        click(search, R.id.btn_search);
        assertEquals("please select pay status", toast());
        click(search, R.id.statusLayout);
        pick("All");
        // Dates are typed as yyyy-MM-dd; a from date later than the to date is refused before any
        // search.
        type(search, R.id.workFromTime, "2026-12-08");
        type(search, R.id.workToTime, "2026-12-01");
        click(search, R.id.btn_search);
        assertEquals("Working From Date can\u2019t be later than Working To Date", toast());
        type(search, R.id.workFromTime, "2026-12-11");
        // An empty to date is accepted; the search then runs and finds no data.
        type(search, R.id.workToTime, "");
        click(search, R.id.btn_search);
        assertEquals("No data", toast());
    }

    /** staff1's company salary of that amount, opened from the salary list */
    private static Activity companySalary(String amount) {
        Activity job = go(jobTab("staff1", "staff123"), R.id.myjob);
        // The tile shows only once there is a salary to check, so its visibility is polled before
        // it is opened.
        AppFlow.waitFor(() -> job.findViewById(R.id.C_job).getVisibility() == android.view.View.VISIBLE ? "" : null);
        Activity salaries = go(job, R.id.C_job);
        clickRow(salaries, R.id.lv_wallet, amount);
        return open(AppFlow.nextScreen(salaries));
    }

    /** disagreeing to a salary needs a row picked and a reason for it */
    @Test
    public void disagreeToASalaryNeedsARowAndAReason() {
        Activity salary = companySalary("$108.50");
        // The row view is kept because its checkbox and reason field are set in place before each
        // try.
        android.view.View row = row(salary, R.id.lv_wallet, "Harbour Front");
        // With no row ticked, disagreeing is refused.
        click(salary, R.id.rl_disagree);
        assertEquals(salary.getString(R.string.choose_disagreement), toast());
        row.findViewById(R.id.cb_disagree).performClick();
        click(salary, R.id.rl_disagree);
        // With a row ticked but no reason given, disagreeing is refused again.
        assertEquals(salary.getString(R.string.noreason), toast());
        ((TextView) row.findViewById(R.id.et_reason)).setText("I worked until 18:00");
        // With a reason written in the ticked row, disagreeing is accepted and the screen
        // finishes.
        click(salary, R.id.rl_disagree);
        assertEquals(salary.getString(R.string.ok), toast());
        assertTrue(salary.isFinishing());
    }

    /** a salary not yet approved can't be agreed to, also once a row was ticked for disagreement and unticked */
    @Test
    public void unapprovedSalaryStaysUnagreeable() {
        Activity salary = companySalary("$80.00");
        android.view.View tick = row(salary, R.id.lv_wallet, "Harbour Events").findViewById(R.id.cb_disagree);
        // Two clicks tick the row and untick it again, leaving no row ticked, so the agree button
        // must stay unclickable.
        tick.performClick();
        tick.performClick();
        assertTrue(!salary.findViewById(R.id.rl_agree).isClickable());
    }
}
