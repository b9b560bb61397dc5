package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.choose;
import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.pickDate;
import static com.valvadex.hitcc.AppFlow.pickTime;
import static com.valvadex.hitcc.AppFlow.returnResult;
import static com.valvadex.hitcc.AppFlow.toast;
import static com.valvadex.hitcc.AppFlow.type;
import static com.valvadex.hitcc.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.jms.AddDetailActivity;
import com.valvadex.hitcc.jms.BookedFragment;
import com.valvadex.hitcc.jms.ConfirmJobOrderActivity;
import com.valvadex.hitcc.jms.ProcessJobOrderActivity;
import com.valvadex.hitcc.jms.ProcessStaffActivity;
import com.valvadex.hitcc.jms.SelectedFragment;
import com.valvadex.hitcc.jms.JobOrderDetailActivity;
import com.valvadex.hitcc.jms.PlaceJobItemDetailActivity;
import com.valvadex.hitcc.jms.PlaceJobOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The operator's job-order jobs (the job tab's grid) and the client's job-order screens, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class JmsJobsTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(8087);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** logs the operator in and opens the job tab */
    private static MainActivity operator() {
        LoginActivity login = open(AppFlow.after(AppFlow.launch(), 2000));
        type(login, R.id.userName, "ops1");
        type(login, R.id.pwd, "operator123");
        click(login, R.id.login);
        MainActivity main = open(nextScreen(login));
        click(main, R.id.tab_job);
        return main;
    }

    /** opens the job tab's grid entry at the position */
    private static <T extends Activity> T grid(MainActivity main, int position) {
        ((GridView) waitFor(() -> main.findViewById(R.id.my_gridView_job))).performItemClick(null, position, position);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** picks the header's customer and venue, types the dates and searches; gives the list */
    private static ListView search(Activity screen, int venue, String from, String to) {
        choose(screen, R.id.re_york_hotel, 0);
        choose(screen, R.id.re_select_customer, venue);
        type(screen, R.id.start_date_text, from);
        type(screen, R.id.end_date_text, to);
        click(screen, R.id.btn_add_detail);
        return screen.findViewById(R.id.listview);
    }

    /** the list row at the position (headers count), as its adapter makes it */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** the list of the staff screen's tab */
    private static ListView tab(ProcessStaffActivity staff, Class<?> tab) {
        for (androidx.fragment.app.Fragment f : staff.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f)) return AppFlow.listIn(f.getView());
        throw new AssertionError(tab);
    }

    /** opens the screen the activity started, lets the test drive it, and hands its result back */
    private static <T extends Activity> void forResult(Activity parent, java.util.function.Consumer<T> steps) {
        Intent started = shadowOf(parent).getNextStartedActivity();
        T child = open(started);
        steps.accept(child);
        returnResult(parent, started, child);
    }

    @Test
    public void placeJobOrderWithTwoLinesThenEditAndDeleteOne() {
        MainActivity main = operator();
        PlaceJobOrderActivity place = grid(main, 0);
        choose(place, R.id.re_select_customer, 0);
        choose(place, R.id.re_select_venue, 1);
        pickDate(place, R.id.start_date, 2030, 7, 1);
        pickDate(place, R.id.end_date, 2030, 7, 5);
        for (int day = 2; day <= 3; day++) {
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
        ListView lines = place.findViewById(R.id.listview);
        lines.performItemClick(null, 1, 1);
        forResult(place, (PlaceJobItemDetailActivity edit) -> {
            click(edit, R.id.right_textview);
            type(edit, R.id.et_request_quantily, "6");
            click(edit, R.id.right_textview);
        });
        waitFor(() -> lines.getChildCount() > 2 ? lines : null);
        ((ViewGroup) lines.getChildAt(2)).getChildAt(1).performClick();
        waitFor(() -> lines.getAdapter().getCount() == 2 ? lines : null);

        ListView orders = search(grid(main, 1), 1, "01/07/2030", "05/07/2030");
        waitFor(() -> orders.getAdapter().getCount() > 1 ? orders : null);
        orders.performItemClick(null, 1, 1);
        JobOrderDetailActivity detail = open(shadowOf((Activity) orders.getContext()).getNextStartedActivity());
        ListView saved = detail.findViewById(R.id.listview);
        waitFor(() -> saved.getAdapter().getCount() > 0 ? saved : null);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("6", ((TextView) row(saved, 0).findViewById(R.id.tv_order_no)).getText().toString());
    }

    @Test
    public void confirmJobOrderWithinItsRequestedCount() {
        ConfirmJobOrderActivity confirm = grid(operator(), 1);
        ListView orders = search(confirm, 0, "01/06/2030", "07/06/2030");
        waitFor(() -> orders.getAdapter().getCount() > 1 ? orders : null);
        assertEquals(2, orders.getAdapter().getCount());
        orders.performItemClick(null, 1, 1);
        forResult(confirm, (JobOrderDetailActivity detail) -> {
            ListView lines = detail.findViewById(R.id.listview);
            TextView count = waitFor(() -> lines.getAdapter().getCount() > 0 ? row(lines, 0).findViewById(R.id.et_confirmed_staff) : null);
            count.setText("4");
            assertEquals(detail.getString(R.string.confirmed_no_of_staff_provided, 3), toast());
            count.setText("3");
            click(detail, R.id.right);
        });
        assertEquals(confirm.getString(R.string.jms_no_data), toast()); // no open order is left
        choose(confirm, R.id.re_job_order_status, 1);
        click(confirm, R.id.btn_add_detail);
        waitFor(() -> orders.getAdapter().getCount() > 1 ? orders : null);
        orders.performItemClick(null, 1, 1);
        ListView saved = ((JobOrderDetailActivity) open(shadowOf(confirm).getNextStartedActivity())).findViewById(R.id.listview);
        assertEquals("3", waitFor(() -> saved.getAdapter().getCount() > 0 ? ((TextView) row(saved, 0).findViewById(R.id.et_confirmed_staff)).getText().toString() : null));
    }

    @Test
    public void processJobOrderPutsBookedStaffOnTheLine() {
        ProcessJobOrderActivity process = grid(operator(), 2);
        ListView lines = search(process, 0, "01/06/2030", "07/06/2030");
        waitFor(() -> lines.getAdapter().getCount() > 1 ? lines : null);
        row(lines, 1).findViewById(R.id.lin_chose_staff).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProcessStaffActivity staff = open(shadowOf(process).getNextStartedActivity());
        ListView booked = tab(staff, BookedFragment.class);
        waitFor(() -> booked.getAdapter().getCount() == 3 ? booked : null);
        ((CheckBox) row(booked, 1).findViewById(R.id.cb_chose)).setChecked(true);
        row(booked, 0).findViewById(R.id.btn_add_staff).performClick();
        ListView selected = tab(staff, SelectedFragment.class);
        assertEquals("Alice Ng", waitFor(() -> selected.getAdapter().getCount() == 1
                ? ((TextView) row(selected, 0).findViewById(R.id.tv_staff_name)).getText().toString() : null));
        waitFor(() -> booked.getAdapter().getCount() == 2 ? booked : null); // only Ben is still to place
    }
}
