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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.TextView;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.job.home.CalendarAdapter;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The jobs of the job tab for staff and finance users, each from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobTabTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(8087);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** logs in from the start and opens the job tab */
    private static MainActivity jobTab(String name, String password) {
        LoginActivity login = open(AppFlow.after(AppFlow.launch(), 2000));
        type(login, R.id.userName, name);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        MainActivity main = open(AppFlow.nextScreen(login));
        click(main, R.id.tab_job);
        AppFlow.waitFor(() -> main.findViewById(R.id.available_job));
        return main;
    }

    @Test
    public void bookAnAvailableJob() {
        Activity summary = go(jobTab("staff1", "staff123"), R.id.available_job);
        clickRow(summary, R.id.jobSummaryList, "Example Staffing");
        Activity jobs = open(AppFlow.nextScreen(summary));
        row(jobs, R.id.jobList, "Orchard Mall").findViewById(R.id.toClick).performClick();
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast().startsWith("Booked Orchard Mall"));
        AppFlow.waitFor(() -> rowWith(jobs, R.id.jobList, "City Expo") == 1 && !rowShown(jobs, R.id.jobList, "Orchard Mall") ? "" : null);
    }

    /** taps the day in the job calendar once it shows a job on it */
    private static void tapDay(Activity job, LocalDate day) {
        GridView grid = job.findViewById(R.id.gridview);
        String date = day.getDayOfMonth() + "." + day.getMonthValue() + "." + day.getYear();
        AppFlow.waitFor(() -> {
            CalendarAdapter cal = (CalendarAdapter) grid.getAdapter();
            for (int i = 0; i < cal.getCount(); i++) {
                TextView cell = (TextView) cal.getView(i, null, grid);
                if (cal.getDateByClickItem(i).equals(date) && cell.getTypeface() == Typeface.DEFAULT_BOLD) return cell;
            }
            return null;
        }).performClick();
    }

    /** whether a row of the list shows the text now */
    private static boolean rowShown(Activity screen, int listId, String text) {
        android.widget.ListView l = AppFlow.list(screen, listId);
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (AppFlow.shows(l.getAdapter().getView(i, null, l), text)) return true;
        return false;
    }

    @Test
    public void seeBookedJobs() {
        Activity summary = go(jobTab("staff1", "staff123"), R.id.bookedjob);
        clickRow(summary, R.id.jobSummaryList, "Example Staffing");
        Activity booked = open(AppFlow.nextScreen(summary));
        assertEquals(1, rowWith(booked, R.id.jobList, "Harbour Front"));
        assertEquals(3, rowWith(booked, R.id.jobList, "Bay Cafe"));
    }

    /** my jobs: today's job in the calendar, its details and the partners on it */
    @Test
    public void seeTodaysJobAndPartners() {
        Activity job = go(jobTab("staff1", "staff123"), R.id.myjob);
        tapDay(job, LocalDate.now());
        AppFlow.waitFor(() -> AppFlow.shows(job.findViewById(R.id.editText1), "Marina Hotel") ? "" : null);
        Activity partners = go(job, R.id.view_partners);
        rowWith(partners, R.id.jobList, "Fiona");
        rowWith(partners, R.id.jobList, "Jamie Lee");
    }

    @Test
    public void cancelABookedJobNamingAReplacement() {
        Activity cancel = go(go(jobTab("staff1", "staff123"), R.id.myjob), R.id.cancel_job);
        row(cancel, R.id.jobList, "Bay Cafe").findViewById(R.id.toClick).performClick();
        Activity detail = open(AppFlow.nextScreen(cancel));
        type(detail, R.id.TccId, "5002");
        type(detail, R.id.ContactNO, "91112222");
        click(detail, R.id.cacelConfirm);
        assertEquals("Job cancelled; Fiona Lim is asked to replace you", toast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void acceptAReplacementJob() {
        Activity offers = go(go(jobTab("staff1", "staff123"), R.id.myjob), R.id.job_replace);
        clickRow(offers, R.id.jobList, "Jamie Lee");
        Activity offer = open(AppFlow.nextScreen(offers));
        click(offer, R.id.replaceConfirm);
        assertEquals("You replace Jamie Lee", toast());
        Activity job = go(jobTab("staff1", "staff123"), R.id.myjob);
        tapDay(job, LocalDate.now().plusDays(4));
        AppFlow.waitFor(() -> AppFlow.shows(job.findViewById(R.id.editText1), "Sentosa Resort") ? "" : null);
    }

    @Test
    public void seeCompletedJobsPunchCardAndReferrals() {
        Activity job = go(jobTab("staff1", "staff123"), R.id.myjob);
        Activity done = go(job, R.id.complete_job);
        if (LocalDate.now().minusDays(3).getMonthValue() != LocalDate.now().getMonthValue()) click(done, R.id.btn_prev_month);
        rowWith(done, R.id.jobList, "Harbour Front");
        Activity punches = go(job, R.id.re_punch_card_records);
        rowWith(punches, R.id.xlv_comp_record, LocalDate.now().minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 08:56");
        Activity referred = go(jobTab("staff1", "staff123"), R.id.referred);
        rowWith(referred, R.id.referList, "Ken Ong");
    }

    /** MORE-11: the wallet balance of a company goes to the bound bank account, confirmed by an SMS code */
    @Test
    public void withdrawWalletToBank() {
        Activity wallet = go(jobTab("staff1", "staff123"), R.id.payment);
        clickRow(wallet, R.id.listview, "Example Staffing");
        Activity detail = open(AppFlow.nextScreen(wallet));
        rowWith(detail, R.id.lv, "Harbour Front");
        Activity bank = go(detail, R.id.ll_card);
        assertEquals("120-345678-9", ((TextView) bank.findViewById(R.id.tv_pay_bank_account)).getText().toString());
        click(bank, R.id.tv_verification_code);
        type(bank, R.id.et_verification_code, AppFlow.waitFor(() -> backend.codeSentTo("91234567")));
        click(bank, R.id.tv_submit);
        assertEquals(bank.getString(R.string.ok), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(bank).getResultCode());

        Activity outstanding = go(jobTab("staff1", "staff123"), R.id.payment);
        rowWith(outstanding, R.id.listview, "$0.00");
        click(outstanding, R.id.notPay);
        clickRow(outstanding, R.id.listview, "$88.80");
        rowWith(open(AppFlow.nextScreen(outstanding)), R.id.listview, "$88.80");
    }

    @Test
    public void seePaymentHistoryAndVoucher() {
        Activity wallet = go(jobTab("staff1", "staff123"), R.id.payment);
        rowWith(wallet, R.id.listview, "$89.30");
        click(wallet, R.id.historicalRecords);
        clickRow(wallet, R.id.listview, "$182.50");
        Activity history = open(AppFlow.nextScreen(wallet));
        clickRow(history, R.id.listview, "30-11-2026");
        Activity voucher = open(AppFlow.nextScreen(history));
        AppFlow.waitFor(() -> AppFlow.shows(voucher.findViewById(R.id.paymentNetAmount), "182.50") ? "" : null);
        assertEquals("V1001", ((TextView) voucher.findViewById(R.id.voucher_no)).getText().toString());
        rowWith(voucher, R.id.mylist, "Nov");
    }

    /** a new-job notice opens its details and the available jobs; deleting it there deletes it on the server */
    @Test
    public void readAndDeleteANotification() {
        Activity notices = go(jobTab("staff1", "staff123"), R.id.notification);
        clickRow(notices, R.id.notifList, "City Expo");
        BaseActivity notice = open(AppFlow.nextScreen(notices));
        assertEquals("New jobs at City Expo this week: book now.", ((TextView) notice.findViewById(R.id.notifDetailsContent)).getText().toString());
        rowWith(go(notice, R.id.notifDetailsMap), R.id.jobList, "Orchard Mall");
        notice.right.performClick();
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        AppFlow.waitFor(() -> notice.isFinishing() ? "" : null);
        Activity again = go(jobTab("staff1", "staff123"), R.id.notification);
        rowWith(again, R.id.notifList, "November");
        assertTrue(!rowShown(again, R.id.notifList, "City Expo"));
    }
}
