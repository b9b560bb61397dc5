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
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.jms.AddDetailActivity;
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
        toast();
        assertEquals(2, lines.getAdapter().getCount());

        ListView orders = search(grid(main, 1), 1, "01/07/2030", "05/07/2030");
        waitFor(() -> orders.getAdapter().getCount() > 1 ? orders : null);
        orders.performItemClick(null, 1, 1);
        JobOrderDetailActivity detail = open(shadowOf((Activity) orders.getContext()).getNextStartedActivity());
        ListView saved = detail.findViewById(R.id.listview);
        waitFor(() -> saved.getAdapter().getCount() > 0 ? saved : null);
        assertEquals(1, saved.getAdapter().getCount());
        assertEquals("6", ((TextView) row(saved, 0).findViewById(R.id.tv_order_no)).getText().toString());
    }
}
