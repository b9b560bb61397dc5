package com.valvadex.hitcc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

/** Drives the app as a user would: from the manifest's launcher, one started screen after another. */
public final class AppFlow {

    private AppFlow() {
    }

    public static StartActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        return (StartActivity) Robolectric.buildActivity(classOf(launchers.get(0).activityInfo.name), main)
                .setup().get();
    }

    /** the login screen, opened by the launcher after its two seconds */
    public static LoginActivity loginScreen() {
        return open(after(launch(), 2000));
    }

    /** logs in from the app's start; returns the screen the login opens */
    public static Intent logIn(String name, String password) {
        LoginActivity login = loginScreen();
        type(login, com.hitcc.tcchr.R.id.userName, name);
        type(login, com.hitcc.tcchr.R.id.pwd, password);
        click(login, com.hitcc.tcchr.R.id.login);
        return nextScreen(login);
    }

    /** lets the given time pass on the main thread, then returns the next screen the activity started */
    public static Intent after(Activity activity, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next;
    }

    /**
     * runs the main thread until the activity starts another screen, while the app's requests get their
     * answers on other threads; returns that screen's intent
     */
    public static Intent nextScreen(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** lets the app's requests under way end and their answers run, so that none spills into the next test */
    public static void settle() {
        waitFor(() -> MyApplication.mOkHttpClient.dispatcher().runningCallsCount() == 0 ? "" : null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main thread until the supplier gives a value (10 s at most) */
    public static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = value.get();
            if (got != null) {
                return got;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing came in 10 s");
    }

    /** types the text into the view with the given id */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** the text of the latest toast, once one has been shown since the last call */
    public static String toast() {
        String text = waitFor(ShadowToast::getTextOfLatestToast);
        ShadowToast.reset();
        return text;
    }

    /** builds the activity the intent names, as the system would on startActivity */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        return (T) Robolectric.buildActivity(classOf(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** clicks the view with the given id and opens the screen that starts */
    public static <T extends Activity> T go(Activity activity, int id) {
        click(activity, id);
        return open(nextScreen(activity));
    }

    /** the list of the view with the given id: itself, or the list inside it (a pull-to-refresh's android.R.id.list) */
    public static ListView list(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof ListView ? (ListView) v : v.findViewById(android.R.id.list);
    }

    /** waits until the list shows a row with the text and returns that row's position (headers counted) */
    public static int rowWith(Activity activity, int listId, String text) {
        ListView l = list(activity, listId);
        return waitFor(() -> {
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
                if (shows(l.getAdapter().getView(i, null, l), text)) return i;
            return null;
        });
    }

    /** the row of the list that shows the text, drawn by its adapter */
    public static View row(Activity activity, int listId, String text) {
        ListView l = list(activity, listId);
        int i = rowWith(activity, listId, text); // first: the list may get its adapter only now
        return l.getAdapter().getView(i, null, l);
    }

    /** taps the row of the list that shows the text */
    public static void clickRow(Activity activity, int listId, String text) {
        ListView l = list(activity, listId);
        int i = rowWith(activity, listId, text);
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
    }

    /** true when a visible text view in the view shows the text */
    public static boolean shows(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** presses the button (DialogInterface.BUTTON_*) of the dialog shown last */
    public static void answer(int button) {
        Dialog d = waitFor(ShadowDialog::getLatestDialog);
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(button)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** clicks the view, then sets the date (month 1-12) in the date picker it opens and confirms it */
    public static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** sets the time in the time picker on top and confirms it */
    public static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** clicks the view, then the given row of the drop-down list that comes up */
    public static void choose(Activity activity, int id, int row) {
        dropDown(activity, id).performItemClick(null, row, row);
    }

    /** clicks the view and gives the list of the drop-down that comes up (once the app has its entries) */
    public static ListView dropDown(Activity activity, int id) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(activity, id);
        return listIn(waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != before && p.isShowing() ? p : null;
        }).getContentView());
    }

    /** the first list in the view's tree */
    public static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    /** waits for the child screen (opened from started) to finish, and hands its result to the parent screen */
    public static void returnResult(Activity parent, Intent started, Activity child) {
        waitFor(() -> child.isFinishing() ? child : null);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
