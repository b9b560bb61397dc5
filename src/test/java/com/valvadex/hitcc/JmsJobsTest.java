/*
 * Drives the app's job-order screens end to end under Robolectric, against a local backend that is
 * started before each test and stopped after it. Each test logs in through AppFlow, opens a screen
 * from the job tab's grid or from the customer's order buttons, fills its fields, and follows each
 * started intent into the child activity, handing the child's result back to its parent. Lists are
 * checked through their adapters, with header rows counted as rows. Slow work is awaited with
 * waitFor, given a lambda that yields null until its condition holds. Toast checks reset the toast
 * record after each match, so a later check never passes on an old toast.
 */
package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.choose;
import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.pickDate;
import static com.valvadex.hitcc.AppFlow.pickTime;
import static com.valvadex.hitcc.AppFlow.returnResult;
import static com.valvadex.hitcc.AppFlow.type;
import static com.valvadex.hitcc.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.jms.*;
import com.valvadex.hitcc.joborder.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The operator's job-order jobs (the job tab's grid) and the client's job-order screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class JmsJobsTest {

    /**
     * Set up and torn down around every test, and reached directly by tests that change the
     * server's data before the app reads it.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Started before each test so every request the app makes during the test has a server on
        // this port.
        backend = Backend.start(8087);
    }

    @After
    public void stopBackend() {
        // Runs before the backend stops, so whatever AppFlow.settle finishes happens while the
        // server can still answer.
        AppFlow.settle();
        backend.stop();
    }

    /** logs the operator in and opens the job tab */
    private static MainActivity operator() {
        // The tests that take the grid's positions as fixed screens all log in with these
        // credentials.
        return jobTab("ops1", "operator123");
    }

    /** logs the user in and opens the job tab */
    private static MainActivity jobTab(String name, String password) {
        // AppFlow.logIn builds the start intent and open launches it; the job tab must be clicked
        // before any of its views can be found.
        MainActivity main = open(AppFlow.logIn(name, password));
        click(main, R.id.tab_job);
        return main;
    }

    /** opens the job tab's grid entry at the position */
    private static <T extends Activity> T grid(MainActivity main, int position) {
        ((GridView) waitFor(() -> main.findViewById(R.id.my_gridView_job))).performItemClick(null, position, position);
        // Pops the intent the item click started and launches it; the result's type comes from the
        // caller's variable, so a wrong position fails with a ClassCastException at the call site.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** picks the header's customer and venue, types the dates and searches; gives the list */
    private static ListView search(Activity screen, int venue, String from, String to) {
        // Most grid screens search with btn_add_detail; the attendance generator passes its own
        // button through the five-argument form.
        return search(screen, venue, from, to, R.id.btn_add_detail);
    }

    private static ListView search(Activity screen, int venue, String from, String to, int button) {
        // A negative venue skips both pickers, so a caller that sets the header some other way (a
        // dropdown, or only a customer) keeps that choice. Otherwise the first picker is set to
        // index 0 before the second is set to the venue index.
        if (venue >= 0) {
            choose(screen, R.id.re_york_hotel, 0);
            choose(screen, R.id.re_select_customer, venue);
        }
        type(screen, R.id.start_date_text, from);
        type(screen, R.id.end_date_text, to);
        click(screen, button);
        // Returned at once, before any results load, so callers wait on it with rows.
        return screen.findViewById(R.id.listview);
    }

    /** the list row at the position (headers count), as its adapter makes it */
    private static View row(ListView list, int position) {
        // Builds a fresh row with no view to reuse, so it works even when the list has not been
        // laid out; clicks on it reach only listeners the adapter sets on the row.
        return list.getAdapter().getView(position, null, list);
    }

    /** the list, once it has the number of rows (headers count) */
    private static ListView rows(ListView list, int count) {
        // Waits for an exact count. For example, rows(list, 2) means one header and one data row,
        // and a list left at three rows never satisfies it.
        return waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count ? list : null);
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // view has no such id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, not just one list row.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** taps Delete in the swipe menu of the list's row (headers count) */
    private static void swipeDelete(ListView list, int position) {
        ((ViewGroup) row(list, position)).getChildAt(1).performClick();
    }

    /** the text of the view with the id in the screen the activity started */
    private static String shown(Activity from, int id) {
        // Used after a tap on a row's detail icon: the icon starts a screen, and only one field of
        // it is read.
        return text((Activity) open(shadowOf(from).getNextStartedActivity()), id);
    }

    /** waits for the toast with the text */
    private static void shows(String text) {
        // Polls the latest toast until its text is exactly this string.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null);
        // The reset matters when the same text is expected twice in a row, as with the no-data
        // toast shown twice on the staff screen: without it, the second wait would pass on the
        // first toast.
        ShadowToast.reset();
    }

    /** the list of the staff screen's tab */
    private static ListView tab(ProcessStaffActivity staff, Class<?> tab) {
        // Only fragments the manager already holds are searched, so the tab's fragment must be
        // attached when this runs; otherwise the AssertionError names the missing class.
        for (androidx.fragment.app.Fragment f : staff.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return AppFlow.listIn(f.getView());
        throw new AssertionError(tab);
    }

    /** opens the screen the activity started, lets the test drive it, and hands its result back */
    private static <T extends Activity> void forResult(Activity parent, java.util.function.Consumer<T> steps) {
        // Must follow the tap that started the child, since getNextStartedActivity pops that
        // intent.
        Intent started = shadowOf(parent).getNextStartedActivity();
        T child = open(started);
        steps.accept(child);
        // AppFlow.returnResult delivers the child's result to the parent, so the parent's result
        // handling runs before the test goes on.
        returnResult(parent, started, child);
    }

    /** a tap on a list's header (its search fields) opens no row's screen */
    @Test
    public void tappingAListsHeaderOpensNoRow() {
        // Each position opens a different screen whose list starts with a header row of search
        // fields.
        MainActivity main = operator();
        for (int position : new int[]{0, 1, 4, 5, 6}) { // place, confirm, review, amend, salary disagreement
            Activity screen = grid(main, position);
            ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, 0, 0);
            // The header tap at index 0 must start nothing.
            assertEquals(null, shadowOf(screen).getNextStartedActivity());
        }
    }

    /** the selected-staff tab of a line with none keeps one header, however often it is shown */
    @Test
    public void emptySelectedTabShownAgainKeepsOneHeader() {
        // Grid position 2 opens the process job order screen.
        ProcessJobOrderActivity process = grid(operator(), 2);
        ListView lines = search(process, 0, "01/06/2030", "07/06/2030");
        // Two rows are one header and one order line.
        row(rows(lines, 2), 1).findViewById(R.id.lin_chose_staff).performClick(); // no staff placed yet
        // Runs the main looper's queued work, so the staff screen's start is recorded before its
        // intent is popped.
        shadowOf(Looper.getMainLooper()).idle();
        ProcessStaffActivity staff = open(shadowOf(process).getNextStartedActivity());
        // Taken before the tab is shown, so the count below is read from this same list object.
        ListView selected = tab(staff, SelectedFragment.class);
        click(staff, R.id.music_text);
        shows(staff.getString(R.string.jms_no_data));
        // Switching to another tab and back shows the empty selected tab a second time.
        click(staff, R.id.picture_text);
        click(staff, R.id.music_text);
        shows(staff.getString(R.string.jms_no_data));
        // One row, the header alone: showing the empty tab again must not add a second header.
        assertEquals(1, selected.getAdapter().getCount());
    }

    /** a search that finds nobody clears the rows the search before found */
    @Test
    public void searchStaffFindingNobodyClearsTheList() {
        // Grid position 7 opens the staff search screen.
        SearchStaffActivity search = grid(operator(), 7);
        type(search, R.id.et_staff_name, "chen");
        type(search, R.id.start_date_text, "19/05/2030");
        type(search, R.id.end_date_text, "21/05/2030");
        click(search, R.id.btn_search_staff);
        // This list has no header, so one row is one assignment.
        ListView found = rows(search.findViewById(R.id.job_order_container_listview), 1);
        type(search, R.id.et_staff_name, "nobody");
        click(search, R.id.btn_search_staff);
        shows(search.getString(R.string.no_data));
        // The second search's empty answer must empty the adapter, not leave the first search's
        // row.
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void placeJobOrderWithTwoLinesThenEditAndDeleteOne() {
        MainActivity main = operator();
        // Grid position 0 opens the place job order screen.
        PlaceJobOrderActivity place = grid(main, 0);
        choose(place, R.id.re_select_customer, 0);
        choose(place, R.id.re_select_venue, 1);
        pickDate(place, R.id.start_date, 2030, 7, 1);
        pickDate(place, R.id.end_date, 2030, 7, 5);
        // Adds two lines, one for each of two days inside the order's range.
        for (int day = 2; day <= 3; day++) {
            // Copied because a lambda may only use an effectively final local.
            int d = day;
            click(place, R.id.btn_add_detail);
            forResult(place, (AddDetailActivity add) -> {
                pickDate(add, R.id.start_date, 2030, 7, d);
                pickTime(9, 0);
                pickDate(add, R.id.end_date, 2030, 7, d);
                pickTime(18, 30);
                type(add, R.id.tv_request_quantily, "4");
                click(add, R.id.btn_add_detail);
            });
        }
        // With both lines added, the list holds a header, the first line and the second line.
        ListView lines = place.findViewById(R.id.listview);
        // Index 1 is the first line, the one that is edited to a quantity of 6.
        lines.performItemClick(null, 1, 1);
        forResult(place, (PlaceJobItemDetailActivity edit) -> {
            // The edit screen must show its right-hand button. It is tapped once before the
            // quantity is typed and once after.
            assertTrue(edit.findViewById(R.id.right_textview).isShown());
            click(edit, R.id.right_textview);
            type(edit, R.id.et_request_quantily, "6");
            click(edit, R.id.right_textview);
        });
        swipeDelete(waitFor(() -> lines.getChildCount() > 2 ? lines : null), 2); // the screen counts the shown rows
        // Deleting index 2, the second line, leaves a header and the edited line.
        rows(lines, 2);

        // Grid position 1 opens the confirm screen, searched over the placed order's dates.
        ListView orders = search(grid(main, 1), 1, "01/07/2030", "05/07/2030");
        rows(orders, 2).performItemClick(null, 1, 1);
        // The list's context is the confirm screen, the activity that started the detail screen.
        JobOrderDetailActivity detail = open(shadowOf((Activity) orders.getContext()).getNextStartedActivity());
        ListView saved = detail.findViewById(R.id.listview);
        // Only the edited line was saved, so the single saved row carries its quantity of 6.
        assertEquals("6", text(row(rows(saved, 1), 0), R.id.tv_order_no));
    }

    @Test
    public void manpowerModeOrdersCarryTheVenueOnEachLine() {
        // Changed before login, so the app reads the manpower mode from its first request.
        backend.data.getAsJsonObject("modes").addProperty("0", "MP");
        MainActivity main = operator();
        PlaceJobOrderActivity place = grid(main, 0);
        // In this mode the screen's title changes, and only a customer is picked: there is no
        // venue picker on the header.
        assertEquals(place.getString(R.string.place_job_order_mp), text(place, R.id.title_text));
        choose(place, R.id.re_select_customer, 0);
        pickDate(place, R.id.start_date, 2030, 9, 1);
        pickDate(place, R.id.end_date, 2030, 9, 1);
        click(place, R.id.btn_add_detail);
        forResult(place, (AddDetailActivity add) -> {
            pickDate(add, R.id.start_date, 2030, 9, 1);
            pickTime(7, 0);
            pickDate(add, R.id.end_date, 2030, 9, 1);
            pickTime(15, 0);
            type(add, R.id.tv_request_quantily, "2");
            click(add, R.id.btn_add_detail);
            // The first submit with no venue is refused with this toast; the venue typed next goes
            // onto the line itself.
            shows(add.getString(R.string.please_chose_venue));
            type(add, R.id.et_venue, "Level 2 Foyer");
            click(add, R.id.btn_add_detail);
        });
        ConfirmJobOrderActivity confirm = grid(main, 1);
        choose(confirm, R.id.re_york_hotel, 0); // customer and dates only
        // A venue of -1 keeps the customer picked just above and sets only the dates.
        ListView orders = search(confirm, -1, "01/09/2030", "01/09/2030");
        rows(orders, 2).performItemClick(null, 1, 1);
        ListView lines = ((JobOrderDetailActivity) open(shadowOf(confirm).getNextStartedActivity())).findViewById(R.id.listview);
        // The venue typed on the line comes back on the saved line.
        assertEquals("Level 2 Foyer", text(row(rows(lines, 1), 0), R.id.tv_venue_name));
    }

    @Test
    public void confirmJobOrderWithinItsRequestedCount() {
        // Grid position 1 opens the confirm screen.
        ConfirmJobOrderActivity confirm = grid(operator(), 1);
        ListView orders = search(confirm, 0, "01/06/2030", "07/06/2030");
        rows(orders, 2).performItemClick(null, 1, 1);
        forResult(confirm, (JobOrderDetailActivity detail) -> {
            ListView lines = detail.findViewById(R.id.listview);
            // The line's confirmed count field is read from a fresh row, one header and one line.
            TextView count = row(rows(lines, 1), 0).findViewById(R.id.et_confirmed_staff);
            count.setText("4");
            // A count of 4 is refused with a toast naming 3, the line's requested count; 3 is then
            // accepted and saved.
            shows(detail.getString(R.string.confirmed_no_of_staff_provided, 3));
            count.setText("3");
            click(detail, R.id.right);
        });
        shows(confirm.getString(R.string.jms_no_data)); // no open order is left
        // Filter index 1 changes the status searched, so the order just confirmed is found again.
        choose(confirm, R.id.re_job_order_status, 1);
        click(confirm, R.id.btn_add_detail);
        // Three rows: a header and two orders, the confirmed one first.
        rows(orders, 3).performItemClick(null, 1, 1); // JO-0001 now, with JO-0002
        ListView saved = ((JobOrderDetailActivity) open(shadowOf(confirm).getNextStartedActivity())).findViewById(R.id.listview);
        // The saved line keeps the confirmed count of 3.
        assertEquals("3", text(row(rows(saved, 1), 0), R.id.et_confirmed_staff));
    }

    @Test
    public void processJobOrderPutsBookedStaffOnTheLine() {
        // Grid position 2 opens the process job order screen.
        ProcessJobOrderActivity process = grid(operator(), 2);
        ListView lines = search(process, 0, "01/06/2030", "07/06/2030");
        // This button on the line opens a screen showing the placed and confirmed counts.
        row(rows(lines, 2), 1).findViewById(R.id.re_loan_request).performClick();
        assertEquals("0/2", shown(process, R.id.tv_selected_confirmed_count)); // staff placed of those confirmed
        row(lines, 1).findViewById(R.id.lin_chose_staff).performClick();
        // Runs queued work so the staff screen's start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ProcessStaffActivity staff = open(shadowOf(process).getNextStartedActivity());
        ListView booked = tab(staff, BookedFragment.class);
        // A header and two staff who can still be placed.
        rows(booked, 3);
        // The detail icon opens the staff member's record, read through its ID-number field.
        row(booked, 1).findViewById(R.id.iv_detail).performClick();
        assertEquals("S9000001A", shown(staff, R.id.tv_nric_fin));
        ((CheckBox) row(booked, 1).findViewById(R.id.cb_chose)).setChecked(true);
        // The add button lives in the header, row 0, and moves the checked staff to the selected
        // tab.
        row(booked, 0).findViewById(R.id.btn_add_staff).performClick();
        ListView selected = tab(staff, SelectedFragment.class);
        assertEquals("Alice Ng", text(row(rows(selected, 1), 0), R.id.tv_staff_name));
        rows(booked, 2); // only Ben is still to place
    }

    @Test
    public void processStaffOnlyUpToTheConfirmedCountAndNotOnceListed() {
        // Grid position 2 opens the process job order screen.
        ProcessJobOrderActivity process = grid(operator(), 2);
        ListView lines = search(process, 0, "19/05/2030", "21/05/2030");
        // A header and one line.
        rows(lines, 2);
        row(lines, 1).findViewById(R.id.lin_chose_staff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProcessStaffActivity staff = open(shadowOf(process).getNextStartedActivity());
        ListView found = tab(staff, InformationFragment.class), selected = tab(staff, SelectedFragment.class);
        // The loop ends only after a second search finds one more free staff member and adds them.
        // The first pass's add is refused because the line is full, so the pass frees a place
        // first.
        for (int free = 1; ; free++) { // Ben is free, then Chen too
            // A header plus the free staff found on this pass.
            int rows = free + 1;
            // Shows the search tab before searching from its header.
            click(staff, R.id.movie_text);
            row(found, 0).findViewById(R.id.btn_search_staff).performClick();
            ((CheckBox) row(rows(found, rows), 1).findViewById(R.id.cb_chose)).setChecked(true);
            row(found, 0).findViewById(R.id.btn_add_staff).performClick(); // Ben
            if (free == 2) break;
            shows("Only 3 staff are confirmed for this order");
            click(staff, R.id.music_text);
            // Three selected staff fill the confirmed count.
            rows(selected, 3);
            // Removing a staff member who is already on an attendance list is refused, with this
            // toast.
            swipeDelete(selected, 2); // Alice, on an attendance list
            shows("Staff is already on attendance list AL-0001");
            swipeDelete(selected, 0); // Chen
            // One removal succeeds, leaving room for the add on the next pass.
            rows(selected, 2);
        }
        // After the second pass the staff member added last sits at index 2 of three rows.
        assertEquals("Ben Koh", text(row(rows(selected, 3), 2), R.id.tv_staff_name));
    }

    @Test
    public void generateAttendanceListFromTheCheckedPendingRows() {
        // Grid position 3 opens the attendance generator; its search has its own button.
        GenerateAttendanceActivity generate = grid(operator(), 3);
        ListView rows = search(generate, 0, "19/05/2030", "21/05/2030", R.id.btn_search);
        // A header and two pending rows.
        rows(rows, 3);
        row(rows, 1).findViewById(R.id.iv_detail).performClick();
        assertEquals("JO-0003", shown(generate, R.id.tv_order_no));
        click(generate, R.id.btn_generate);
        // Generating with no row checked is refused with the no-data toast.
        shows(generate.getString(R.string.jms_no_data)); // none checked
        ((CheckBox) row(rows, 1).findViewById(R.id.cb_chose)).setChecked(true);
        click(generate, R.id.btn_generate);
        // The checked row leaves the pending list, from three rows to two.
        rows(rows, 2);
        // The success text names the new list's number and is read from the message of the dialog
        // still showing.
        assertEquals(generate.getString(R.string.generated_successfully, "AL-101"),
                text(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void reviewNoShowCaseAndFilterByReviewStatus() {
        // Grid position 4 opens the review screen.
        ReviewJobOrderActivity review = grid(operator(), 4);
        click(review, R.id.btn_add_detail);
        shows(review.getString(R.string.please_chose_venue)); // no venue picked yet
        ((CheckBox) row(AppFlow.dropDown(review, R.id.re_york_hotel), 1).findViewById(R.id.checkbox_review)).setChecked(true);
        // Returns an empty string, not null, to end the wait once the checked venue's name shows.
        waitFor(() -> text(review, R.id.tv_york_hotel).isEmpty() ? null : ""); // the picked venue shows
        // A venue of -1 keeps the dropdown's choice and sets only the dates.
        ListView cases = search(review, -1, "19/05/2030", "21/05/2030");
        rows(cases, 2);
        cases.performItemClick(null, 1, 1);
        forResult(review, (DetailReviewActivity detail) -> {
            click(detail, R.id.rb_reject);
            click(detail, R.id.btn_save);
        });
        // Saving the reject choice reports the new mark in a toast.
        shows("Marked REJECT");
        choose(review, R.id.re_select_customer, 2); // Not-Confirmed
        click(review, R.id.btn_add_detail);
        shows(review.getString(R.string.jms_no_data));
        choose(review, R.id.re_select_customer, 1); // Confirmed
        click(review, R.id.btn_add_detail);
        // The confirmed filter still finds the one case: a header and one row.
        rows(cases, 2);
    }

    @Test
    public void amendAttendanceListReplacesItsStaff() {
        // Grid position 5 opens the amend screen, searched with empty dates.
        AmendAttendanceActivity amend = grid(operator(), 5);
        ListView lists = search(amend, 0, "", "");
        rows(lists, 2);
        lists.performItemClick(null, 1, 1);
        AmendDetailAttendanceActivity detail = open(shadowOf(amend).getNextStartedActivity());
        ListView rows = detail.findViewById(R.id.listview);
        // The click reaches only a listener the adapter set on the row it builds, which opens the
        // staff picker.
        rows(rows, 1).getAdapter().getView(0, null, rows).performClick();
        forResult(detail, (SelectStaffActivity select) -> {
            click(select, R.id.btn_search_staff);
            ListView staff = select.findViewById(R.id.listview);
            rows(staff, 2).performItemClick(null, 1, 1); // Ben, the one not on the order
        });
        // The row is rebuilt on each poll until it shows the picked staff member.
        waitFor(() -> text(row(rows, 0), R.id.tv_staff_name).equals("Ben Koh") ? rows : null);
    }

    @Test
    public void salaryDisagreementsOfTheDatesAndTheirDetail() {
        // Grid position 6 opens the salary disagreement screen; -1 skips the pickers, so only the
        // month's range is searched.
        SalaryDisagreementActivity salary = grid(operator(), 6);
        ListView cases = search(salary, -1, "01/05/2030", "31/05/2030");
        rows(cases, 2).performItemClick(null, 1, 1);
        DetailSalaryDisagreementActivity detail = open(shadowOf(salary).getNextStartedActivity());
        assertEquals("Ben Koh", text(detail, R.id.tv_staff_name));
        // The detail shows the working amount with two decimals.
        assertEquals("210.00", text(detail, R.id.tv_working_amount));
    }

    @Test
    public void searchStaffAssignmentsByNameAndDates() {
        // Grid position 7 opens the staff search screen.
        SearchStaffActivity search = grid(operator(), 7);
        type(search, R.id.et_staff_name, "chen");
        type(search, R.id.start_date_text, "19/05/2030");
        type(search, R.id.end_date_text, "21/05/2030");
        click(search, R.id.btn_search_staff);
        ListView found = search.findViewById(R.id.job_order_container_listview);
        View chen = row(rows(found, 1), 0);
        assertEquals("JO-0003", text(chen, R.id.tv_job_order_no_));
        // Net hours show as a decimal, not as a whole number.
        assertEquals("8.0", text(chen, R.id.tv_net_hours));
    }

    /** the customer's new order screen, with its venue and its 2030 dates picked */
    private static ActivityJobOrder newOrder(MainActivity main, int fromMonth, int fromDay, int toMonth, int toDay) {
        // Waits until the customer's job tab has laid out its order button, then clicks it on the
        // main screen.
        click(waitFor(() -> main.findViewById(R.id.edit_order) == null ? null : main), R.id.edit_order);
        ActivityJobOrder order = open(shadowOf(main).getNextStartedActivity());
        // Venue index 1 is picked before the dates, and months are passed as written, so 8 means
        // the eighth month.
        choose(order, R.id.venue, 1);
        pickDate(order, R.id.start_date, 2030, fromMonth, fromDay);
        pickDate(order, R.id.end_date, 2030, toMonth, toDay);
        return order;
    }

    /** the customer's order: its lines' notes come back as typed, and a line outside the order's dates is refused */
    @Test
    public void clientPlacesJobOrderThenFindsItAndItsLine() {
        MainActivity main = jobTab("cust1", "customer123");
        // The order's range covers three days of one month.
        ActivityJobOrder order = newOrder(main, 8, 1, 8, 3);
        click(order, R.id.auto_gen);
        // The generator makes a line for each day of the three-day range, so three lines come
        // back.
        forResult(order, (JobOrderAutoGenActivity gen) -> { // a line a day
            click(gen, R.id.start_date);
            pickTime(9, 0);
            click(gen, R.id.end_data);
            pickTime(17, 0);
            type(gen, R.id.quantity_text, "2");
            shadowOf(gen).setCurrentFocus(gen.findViewById(R.id.quantity_text)); // where the typing left it
            click(gen, R.id.auto_confirm);
        });
        click(order, R.id.add_detail);
        // A fourth line is added by hand, inside the range, with a PO number and a note.
        forResult(order, (JobOrderAddDetailActivity add) -> {
            pickDate(add, R.id.req_start_date, 2030, 8, 2);
            pickDate(add, R.id.req_end_date, 2030, 8, 2);
            click(add, R.id.req_start_time);
            pickTime(8, 0);
            click(add, R.id.req_end_time);
            pickTime(16, 30);
            type(add, R.id.req_quantity_text, "5");
            type(add, R.id.spo_no_text, "PO-7");
            type(add, R.id.remarks_text, "Bring black shoes");
            click(add, R.id.job_order_sub);
        });
        ((ListView) order.findViewById(R.id.job_order_list)).performItemClick(null, 3, 3); // reopened before submitting
        // The tap on the list's fourth item started this screen; this list has no header, so index
        // 3 is the hand-added line.
        forResult(order, (JobOrderAddDetailActivity add) -> {
            assertEquals("Bring black shoes", text(add, R.id.remarks_text));
            click(add, R.id.job_order_sub);
        });
        pickDate(order, R.id.end_date, 2030, 8, 2); // the line of 3 August is now after the order
        click(order, R.id.job_order_sub);
        // With the end date moved earlier, submitting is refused because a line falls after the
        // order's end; restoring the end date lets it save.
        shows(order.getString(R.string.Detail_date_Range));
        pickDate(order, R.id.end_date, 2030, 8, 3);
        click(order, R.id.job_order_sub);
        shows("Job order JO-101 saved");

        // The saved order is then looked up by its number on the view screen.
        click(main, R.id.view_order);
        ActivityJobOrderView view = open(shadowOf(main).getNextStartedActivity());
        ListView orders = view.findViewById(android.R.id.list);
        type(view, R.id.job_order_no, "JO-101");
        click(view, R.id.job_order_sub);
        // Three rows: a header and two results, the saved order first.
        rows(orders, 3).performItemClick(null, 1, 1);
        ParticularDetailActivity lines = open(shadowOf(view).getNextStartedActivity());
        // Four groups: three generated lines and the added one.
        waitFor(() -> lines.getExpandableListAdapter().getGroupCount() == 4 ? lines : null);
        for (int i = 0; i < 4; i++) {
            View line = lines.getExpandableListAdapter().getGroupView(i, false, null, lines.getExpandableListView());
            // For i = 0 the expected day is 01, for i = 2 it is 03, and the fourth group is the
            // added line on day 02; the "0" prefix holds only while i stays below 9.
            assertEquals(i < 3 ? "0" + (i + 1) + "/08/2030" : "02/08/2030", text(line, R.id.data));
        }
        // Child 0 of group 3 holds the added line's notes.
        View notes = lines.getExpandableListAdapter().getChildView(3, 0, true, null, lines.getExpandableListView());
        assertEquals("Bring black shoes", text(notes, R.id.remarks_text));
        assertEquals("PO-7", text(notes, R.id.spo_no_text));
    }

    /** the customer changes an open order's line and venue; a line after the order's end is refused */
    @Test
    public void clientEditsAnOpenOrdersLineAndVenue() {
        // A static field keeps its value between tests in the same process, so it is cleared here.
        com.valvadex.hitcc.job.util.Constants.customer_id = null; // as at the app's start: no venue list has answered yet
        MainActivity main = jobTab("cust1", "customer123");
        // Waits for the job tab's view button before clicking it.
        click(waitFor(() -> main.findViewById(R.id.view_order) == null ? null : main), R.id.view_order);
        ActivityJobOrderView view = open(shadowOf(main).getNextStartedActivity());
        click(view, R.id.job_order_sub);
        ListView orders = view.findViewById(android.R.id.list);
        // Five rows: a header and four orders; the order at index 2 has no edit button.
        assertEquals(View.GONE, row(rows(orders, 5), 2).findViewById(R.id.edit).getVisibility()); // JO-0002 is confirmed
        row(orders, 1).findViewById(R.id.edit).performClick(); // JO-0001, open from 1 to 7 June
        forResult(view, (JobOrderEditActivity edit) -> {
            ListView lines = edit.findViewById(android.R.id.list);
            // A header and two lines.
            rows(lines, 3).performItemClick(null, 1, 1); // its line of 2 June
            forResult(edit, (JobOrderAddDetailActivity add) -> {
                pickDate(add, R.id.req_start_date, 2030, 6, 3);
                pickDate(add, R.id.req_end_date, 2030, 6, 3);
                type(add, R.id.req_quantity_text, "4");
                click(add, R.id.job_order_sub);
            });
            click(edit, R.id.job_order_sub); // no venue picker opened
        });
        shows("Job order JO-0001 saved");
        // The list is rebuilt after the save, again five rows, and the same order is edited again.
        row(rows(orders, 5), 1).findViewById(R.id.edit).performClick();
        forResult(view, (JobOrderEditActivity edit) -> {
            pickDate(edit, R.id.end_date, 2030, 6, 2);
            click(edit, R.id.job_order_sub);
            // An end date before a line's day is refused with the same range toast as on the
            // new-order screen.
            shows(edit.getString(R.string.Detail_date_Range));
            pickDate(edit, R.id.end_date, 2030, 6, 7);
            choose(edit, R.id.venue, 1);
            click(edit, R.id.job_order_sub);
        });
        shows("Job order JO-0001 saved");
        // Venue index 1 narrows the search to the orders at the venue just picked for the edited
        // order.
        choose(view, R.id.venue, 1); // the orders at Harbour Lobby
        click(view, R.id.job_order_sub);
        // Three rows: a header and two orders, the edited one at index 1.
        assertEquals("JO-0001", text(row(rows(orders, 3), 1), R.id.job_order_text));
        orders.performItemClick(null, 1, 1);
        ParticularDetailActivity saved = open(shadowOf(view).getNextStartedActivity());
        // Polls until exactly one line group exists and then builds its view.
        View line = waitFor(() -> saved.getExpandableListAdapter().getGroupCount() == 1
                ? saved.getExpandableListAdapter().getGroupView(0, false, null, saved.getExpandableListView()) : null);
        assertEquals("03/06/2030", text(line, R.id.data));
        // The first number is the quantity typed on the edited line.
        assertEquals("(4/0)", text(line, R.id.req_confirm));
    }

    /** the screen comes back to the front, as after the phone's home screen */
    private static void comesBack(Activity screen) {
        // Only onResume runs, with no pause or stop first, so this checks what the screen does on
        // resume alone.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** an order across a month's end: its lines, and a line being changed, stay when their screens come back */
    @Test
    public void clientOrderKeepsItsLinesAndEditsWhenItsScreensComeBack() {
        // The order's range crosses the end of a month.
        ActivityJobOrder order = newOrder(jobTab("cust1", "customer123"), 7, 30, 8, 2);
        click(order, R.id.add_detail);
        forResult(order, (JobOrderAddDetailActivity add) -> {
            pickDate(add, R.id.req_start_date, 2030, 8, 1);
            pickDate(add, R.id.req_end_date, 2030, 8, 1);
            click(add, R.id.req_start_time);
            pickTime(8, 0);
            click(add, R.id.req_end_time);
            pickTime(16, 0);
            type(add, R.id.req_quantity_text, "5");
            click(add, R.id.job_order_sub);
        });
        comesBack(order); // from the line's screen
        ListView lines = order.findViewById(R.id.job_order_list);
        // This list has no header, so index 0 is the only line.
        lines.performItemClick(null, 0, 0);
        forResult(order, (JobOrderAddDetailActivity add) -> {
            type(add, R.id.req_quantity_text, "7");
            // Resuming mid-edit must keep the typed quantity, not reload the line's saved one.
            comesBack(add);
            assertEquals("7", text(add, R.id.req_quantity_text));
            click(add, R.id.job_order_sub);
        });
        comesBack(order); // from the line's screen
        comesBack(order); // and after the phone's home screen
        // Repeated resumes must not add the line twice.
        assertEquals(1, lines.getAdapter().getCount());
        assertEquals("7", text(row(lines, 0), R.id.job_order_text));
    }

    /** a staff count too big for a number is refused on the line's screen and on the generator's, not a crash */
    @Test
    public void clientStaffCountTooBigForANumberIsRefused() {
        ActivityJobOrder order = newOrder(jobTab("cust1", "customer123"), 8, 1, 8, 3);
        click(order, R.id.add_detail);
        // Opened directly rather than through forResult, because the refused submit returns no
        // result; the order screen is still reachable underneath.
        JobOrderAddDetailActivity add = open(shadowOf(order).getNextStartedActivity());
        pickDate(add, R.id.req_start_date, 2030, 8, 2);
        pickDate(add, R.id.req_end_date, 2030, 8, 2);
        click(add, R.id.req_start_time);
        pickTime(8, 0);
        click(add, R.id.req_end_time);
        pickTime(16, 0);
        // This value exceeds the largest int, 2147483647, so parsing it as an int would overflow;
        // it must be refused with a toast.
        type(add, R.id.req_quantity_text, "99999999999");
        click(add, R.id.job_order_sub);
        shows(add.getString(R.string.request_Qty));
        // The order screen is still live, so its generator can be opened next.
        click(order, R.id.auto_gen);
        JobOrderAutoGenActivity gen = open(shadowOf(order).getNextStartedActivity());
        click(gen, R.id.start_date);
        pickTime(9, 0);
        click(gen, R.id.end_data);
        pickTime(17, 0);
        // The same over-large value is typed on the generator's quantity field.
        type(gen, R.id.quantity_text, "99999999999");
        click(gen, R.id.auto_confirm);
        shows(gen.getString(R.string.request_Qty));
    }

    /** a confirm percentage being typed that is no number yet (a lone ".") is not a crash */
    @Test
    public void confirmPercentageBeingTypedIsNoCrash() {
        // Grid position 1 opens the confirm screen.
        ConfirmJobOrderActivity confirm = grid(operator(), 1);
        ListView orders = search(confirm, 0, "01/06/2030", "07/06/2030");
        rows(orders, 2).performItemClick(null, 1, 1);
        JobOrderDetailActivity detail = open(shadowOf(confirm).getNextStartedActivity());
        // The percentage field is found on a fresh row, one header and one line.
        TextView percentage = row(rows(detail.findViewById(R.id.listview), 1), 0).findViewById(R.id.et_confirm_percentage);
        percentage.setText(".");
        // The lone dot must stay as typed, with no crash.
        assertEquals(".", percentage.getText().toString());
    }

    /** the venue the customer picks for an open order stays shown when the edit screen comes back */
    @Test
    public void clientEditKeepsThePickedVenueShown() {
        MainActivity main = jobTab("cust1", "customer123");
        click(waitFor(() -> main.findViewById(R.id.view_order) == null ? null : main), R.id.view_order);
        ActivityJobOrderView view = open(shadowOf(main).getNextStartedActivity());
        click(view, R.id.job_order_sub);
        // Five rows: a header and four orders; index 1 is the open order.
        row(rows(view.findViewById(android.R.id.list), 5), 1).findViewById(R.id.edit).performClick(); // JO-0001, at Harbour Ballroom
        JobOrderEditActivity edit = open(shadowOf(view).getNextStartedActivity());
        // Venue index 1 is picked before the screen resumes.
        choose(edit, R.id.venue, 1);
        comesBack(edit);
        // The resume must keep showing the picked venue, not the order's saved one.
        assertEquals("Harbour Lobby", text(edit, R.id.venue));
    }
}
