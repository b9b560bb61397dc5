/*
 * Robolectric tests that drive the app's "more" and "discover" tab screens the way a user would,
 * each one starting from a fresh login and checking both what the screens show and what the local
 * backend now holds. Navigation works in a chain: tab logs in and shows a tab, go taps a view and
 * opens the Intent that the tapped view's activity started, and each screen reached becomes the
 * starting point for the next tap. The JSON in backend.data is a single object shared by every
 * test in the class. Tests that add posts, cards or properties therefore remove or restore them,
 * several in finally blocks, so that the list counts asserted in other tests still hold.
 * AppFlow.waitFor is given a supplier that returns null until its condition holds; the non-null
 * value is what the call returns, which is how codes, popup lists and image views come back to the
 * test.
 */
package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.toast;
import static com.valvadex.hitcc.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hitcc.tcchr.R;
import com.valvadex.hitcc.chat.ShakeActiviy;
import com.valvadex.hitcc.chat.WalkRankingActivity;
import com.valvadex.hitcc.discover.HappeningActivity;
import com.valvadex.hitcc.discover.ImgViewActivity;
import com.valvadex.hitcc.discover.JobFAQActivity;
import com.valvadex.hitcc.discover.MoreCommentActivity;
import com.valvadex.hitcc.discover.TalkActivity;
import com.valvadex.hitcc.more.BankCardActivity;
import com.valvadex.hitcc.more.BindBankCardActivity;
import com.valvadex.hitcc.more.ChangeEmailActivity;
import com.valvadex.hitcc.more.ChangeNameActivity;
import com.valvadex.hitcc.more.ChangePassword;
import com.valvadex.hitcc.more.FeedbackActivity;
import com.valvadex.hitcc.more.InfoActivity;
import com.valvadex.hitcc.more.QRcodeActivity;
import com.valvadex.hitcc.more.SettingActivity;
import com.valvadex.hitcc.more.TermsActivity;
import com.valvadex.hitcc.service.StepService;
import com.valvadex.hitcc.util.GlobalVariables;
import com.valvadex.hitcc.view.XListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.StreamSupport;

import backend.Backend;

/** The jobs of the more and discover tabs, each from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * The backend is static and started only once for the whole class, so its data carries over
     * from one test to the next; no test may rely on running first.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The port matches the :8087 in the URLs that call builds and that the ad and FAQ
        // assertions expect.
        backend = Backend.start(8087);
    }

    @After
    public void settle() {
        // This runs after every test, including one that failed, before the next test logs in
        // again.
        AppFlow.settle();
    }

    @AfterClass
    public static void stopBackend() {
        // The backend is stopped only after the last test, since every test uses the same
        // instance.
        backend.stop();
    }

    /** logs in from the app's start and opens the given tab of the main screen; returns the tab's view */
    static View tab(String name, String password, int tab) {
        // AppFlow.logIn yields what open launches, and the generic return of open types the result
        // as MainActivity.
        MainActivity main = open(AppFlow.logIn(name, password));
        click(main, tab);
        // Idling the main looper lets the tab click's fragment work finish before the fragment
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The opened tab is taken to be the last fragment the manager lists. If the switch left
        // some other fragment last, the view returned would belong to that fragment.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        return tabs.get(tabs.size() - 1).getView();
    }

    /**
     * A view's context can be a wrapper around the activity, for example a themed one, so the loop
     * peels getBaseContext until it reaches an Activity. A context that is neither an Activity nor
     * a ContextWrapper ends in a ClassCastException.
     */
    static Activity activity(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    /** taps the view, and opens the screen its activity starts */
    static <T extends Activity> T go(View view) {
        // The click must come first, because nextScreen reads the Intent that this activity
        // started as a result of it.
        view.performClick();
        return open(nextScreen(activity(view)));
    }

    static <T extends Activity> T go(View root, int id) {
        // This overload looks up the view under a root view, such as a tab's view or a list row,
        // before tapping it.
        return go(root.findViewById(id));
    }

    static <T extends Activity> T go(Activity from, int id) {
        // This overload searches the activity's own views instead.
        return go(from.findViewById(id));
    }

    static void tap(View root, int id) {
        // The lookup is not null-checked, so an id that is absent under the root throws a
        // NullPointerException.
        root.findViewById(id).performClick();
    }

    static String text(View root, int id) {
        // The cast means the id must name a TextView or a subclass of it. EditText and the app's
        // text rows all qualify.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view covers every view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    static JsonObject user(String login) {
        // Users are keyed by login name under "users", so the returned object is the live server
        // record and reflects each change the app causes.
        return backend.data.getAsJsonObject("users").getAsJsonObject(login);
    }

    @Test
    public void moreTabShowsNicknameAndMaskedLoginId() {
        View more = tab("staff1", "staff123", R.id.tab_more);
        // The nickname comes from fin1's seeded record, not from anything the test types.
        assertEquals("Sam", text(more, R.id.nick_name_textView));
        // The mask keeps the first and last character of the six-letter login "staff1" and puts
        // one star in place of each of the four characters between them.
        assertEquals("s****1", text(more, R.id.login_id_textView));
        // The add-bank row is expected to be visible for this staff login; the bank card tests
        // enter through this same row.
        assertEquals(View.VISIBLE, more.findViewById(R.id.addbank_layout).getVisibility());
    }

    @Test
    public void changeNicknameFromProfile() {
        InfoActivity info = go(tab("fin1", "finance123", R.id.tab_more), R.id.info_layout);
        ChangeNameActivity name = go(info, R.id.name_layout);
        // Typing an empty string and saving must stop at a local check, with the name_null toast,
        // before anything is sent.
        type(name, R.id.nick_name_editText, "");
        click(name, R.id.right);
        assertEquals(name.getString(R.string.name_null), toast());
        type(name, R.id.nick_name_editText, "Fee");
        click(name, R.id.right);
        // The supplier returns "" only once the screen is finishing, so the wait ends when the
        // save reply has closed it.
        AppFlow.waitFor(() -> name.isFinishing() ? "" : null);
        // The new name is checked on the server and in the result Intent, which is what the
        // profile screen receives back.
        assertEquals("Fee", user("fin1").get("nick_name").getAsString());
        assertEquals("Fee", shadowOf(name).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void changeEmailFromProfile() {
        InfoActivity info = go(tab("fin1", "finance123", R.id.tab_more), R.id.info_layout);
        ChangeEmailActivity email = go(info, R.id.email_layout);
        // An address with nothing after the @ must be refused locally with email_format_error.
        type(email, R.id.nick_name_editText, "fiona@");
        click(email, R.id.right);
        assertEquals(email.getString(R.string.email_format_error), toast());
        type(email, R.id.nick_name_editText, "fiona@example.org");
        click(email, R.id.right);
        // The wait ends once the save reply has finished the screen, so the server record below is
        // read only after the update.
        AppFlow.waitFor(() -> email.isFinishing() ? "" : null);
        assertEquals("fiona@example.org", user("fin1").get("email").getAsString());
        assertEquals("fiona@example.org", shadowOf(email).getResultIntent().getStringExtra("email"));
    }

    @Test
    public void checkForUpdateOffersTheStoreOnlyForANewerVersion() {
        SettingActivity setting = go(tab("staff1", "staff123", R.id.tab_more), R.id.setting_layout);
        click(setting, R.id.update_layout); // the server has the installed version
        // The wait ends when the latest dialog stops showing, which means the first check has
        // finished without leaving a prompt open.
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : "");
        // With the server reporting a higher version than the installed one, the next check should
        // bring up the update prompt.
        backend.data.addProperty("software_version", "4.6.0");
        click(setting, R.id.update_layout);
        // The latest dialog is checked for being an AlertDialog, the prompt, rather than for
        // merely showing, since another dialog can be the latest one before the reply arrives.
        AppFlow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? "" : null);
        // Confirming the prompt must start a market: URI built from the app's own package name.
        AppFlow.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + setting.getPackageName(), shadowOf(setting).getNextStartedActivity().getDataString());
        // With the property removed, the reply carries no version at all, and the app must report
        // load_failed instead of offering an update.
        backend.data.remove("software_version"); // a reply with no version
        click(setting, R.id.update_layout);
        assertEquals(setting.getString(R.string.load_failed), toast());
        // A version is put back into the shared data so later checks in the class do not meet the
        // missing-version reply.
        backend.data.addProperty("software_version", "4.5.9");
    }

    @Test
    public void settingsShowVersionThenSignOut() throws Exception {
        SettingActivity setting = go(tab("staff1", "staff123", R.id.tab_more), R.id.setting_layout);
        // The label must equal the versionName of the installed package, read through
        // PackageManager rather than fixed in the test.
        assertEquals(setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName, text(setting, R.id.versionName));
        click(setting, R.id.signOut_textView);
        // Signing out must start LoginActivity, and nextScreen also takes that Intent off the
        // queue of started activities.
        assertEquals(LoginActivity.class.getName(), nextScreen(setting).getComponent().getClassName());
        // The default "x" separates a token that was cleared to "" from a key that is missing
        // altogether; only the first counts as a pass.
        assertEquals("", setting.getSharedPreferences("identity", 0).getString("token", "x"));
    }

    @Test
    public void readTermsFromSettings() {
        SettingActivity setting = go(tab("staff1", "staff123", R.id.tab_more), R.id.setting_layout);
        TermsActivity terms = go(setting, R.id.tc_layout);
        // The button is used as the sign that the terms text has loaded, so the text is compared
        // only after it becomes enabled.
        AppFlow.waitFor(() -> terms.findViewById(R.id.termsBtn).isEnabled() ? "" : null);
        assertEquals(backend.data.getAsJsonObject("terms").get("en").getAsString(), text(terms, R.id.termsText));
        click(terms, R.id.termsBtn);
        assertTrue(terms.isFinishing());
        // The flag kept in the "terms" preferences records that the terms were shown, and it stays
        // there after the screen finishes.
        assertTrue(terms.getSharedPreferences("terms", 0).getBoolean("wasDisplayed", false));
    }

    @Test
    public void sendFeedback() {
        SettingActivity setting = go(tab("staff1", "staff123", R.id.tab_more), R.id.setting_layout);
        FeedbackActivity feedback = go(setting, R.id.feedback_layout);
        // Sending with nothing typed must be refused locally with content_null.
        click(feedback, R.id.right);
        assertEquals(feedback.getString(R.string.content_null), toast());
        type(feedback, R.id.content, "More night shifts please");
        click(feedback, R.id.right);
        assertEquals(feedback.getString(R.string.dialogSuccessSendFeedback), toast());
        assertTrue(feedback.isFinishing());
        // Index 0 is read because no other test in the class adds feedback, so this entry is the
        // first in the array.
        assertEquals("More night shifts please", backend.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("feedback_content").getAsString());
    }

    @Test
    public void changePasswordBySmsCode() {
        ChangePassword change = go(tab("ops1", "operator123", R.id.tab_more), R.id.change_password);
        // Asking for a code with every field empty must fail first on the old-password check.
        click(change, R.id.ver_code);
        assertEquals(change.getString(R.string.ver_old_pass_null), toast());
        // The old password is wrong on purpose, but it passes the local checks; only the server
        // can refuse it, at the save step below.
        type(change, R.id.old_password, "wrong");
        type(change, R.id.new_password, "newpass1");
        type(change, R.id.repassword, "newpass2");
        click(change, R.id.ver_code);
        // The two new passwords differ, so the local mismatch check must fire before any code is
        // requested.
        assertEquals(change.getString(R.string.password_dif), toast());
        type(change, R.id.repassword, "newpass1");
        click(change, R.id.ver_code);
        // The code is read from the backend's record of what it sent to that number, so the test
        // never has to guess it.
        String code = AppFlow.waitFor(() -> backend.codeSentTo("81234567"));
        type(change, R.id.enter_ver_code, code);
        click(change, R.id.right);
        // With a valid SMS code, the server's refusal of the old password must reach the user as a
        // toast, and the screen stays open.
        assertEquals("Old password is wrong", toast());
        type(change, R.id.old_password, "operator123");
        click(change, R.id.right);
        assertEquals("Password changed", toast());
        assertTrue(change.isFinishing());
        // The server now holds the new password. The shake test reads ops1's password from the
        // data for this reason, so it works whichever of the two runs first.
        assertEquals("newpass1", user("ops1").get("password").getAsString());
    }

    /** the row of the list's adapter at the position, as the list would show it */
    static View row(AdapterView<?> list, int position) {
        // Passing a null convertView makes the adapter build a fresh row on each call. After a
        // tap, a new call to row therefore shows the adapter's current data, not a stale view, and
        // taps on the row still reach the listeners the adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    static JsonArray cards(String login) {
        // Bank cards are kept per login under "accounts", in the order the list shows them.
        return backend.data.getAsJsonObject("accounts").getAsJsonArray(login);
    }

    @Test
    public void bankCardsListSetDefaultAndDelete() {
        BankCardActivity bank = go(tab("staff1", "staff123", R.id.tab_more), R.id.addbank_layout);
        ListView list = bank.findViewById(R.id.listview);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 3 ? "" : null); // two cards and the add-card footer
        assertEquals("Lion Orchard", text(row(list, 1), R.id.tv_bank_branch_name));
        // The second card starts out not being the default; the tap below must move the default to
        // it.
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.check_box)).isChecked());
        tap(row(list, 1), R.id.ll_default);
        assertEquals("Default bank card set", toast());
        // The row is built again after the tap, so this check reads the adapter's updated state.
        // The first card losing its tick shows that only one default is kept.
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.check_box)).isChecked());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.check_box)).isChecked());
        assertTrue(cards("staff1").get(1).getAsJsonObject().get("is_default").getAsBoolean());

        // A device id is given to the shadowed TelephonyManager before a delete is tapped; both
        // delete tests do this first.
        shadowOf(bank.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        tap(row(list, 0), R.id.item_delete);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 2 ? "" : null);
        // Deleting row 0 moves the remaining card up to row 0, so its number is read from there.
        assertEquals("444-555-666", text(row(list, 0), R.id.tv_bank_account));
        assertEquals(1, cards("staff1").size());
    }

    /** two cards deleted one right after the other, before the server answers, both leave the list */
    @Test
    public void twoCardsDeletedInARowBothLeaveTheList() {
        BankCardActivity bank = go(tab("cust1", "customer123", R.id.tab_more), R.id.addbank_layout);
        ListView list = bank.findViewById(R.id.listview);
        // The first load of the list has to finish before cards are added, so the list reloaded
        // below is the one that counts.
        AppFlow.settle();
        // Gson's JsonParser parses leniently, so the single-quoted JSON is accepted. Each added
        // card uses its id for both the card id and the account number.
        for (String id : new String[]{"o1", "o2"})
            cards("cust1").add(com.google.gson.JsonParser.parseString("{'staff_bank_id': '" + id + "', 'bank_branch_id': '11', 'bank_account': '" + id + "', 'is_default': false}"));
        // Resuming the screen is what brings the added cards into the list: two cards plus the
        // footer make the count of 3 awaited next.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bank);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 3 ? "" : null);
        shadowOf(bank.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        tap(row(list, 0), R.id.item_delete);
        // This tap happens before the first delete has had an answer, so row 1 is still the second
        // card, taken from the list as it stood before the delete.
        tap(row(list, 1), R.id.item_delete);
        // The server has to end with no cards, and the list, reloaded after both deletes, must
        // keep neither of them.
        AppFlow.waitFor(() -> cards("cust1").size() == 0 ? "" : null);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 1 ? "" : null); // only the add-card footer
    }

    /** taps the view that opens a drop-down list, once the list has items, and picks the item */
    static void pick(Activity activity, int id, int item) {
        // Each pass of the wait clicks again, so a click made before the items have arrived is
        // simply retried until a popup is showing. The popup's content view is taken to be its
        // ListView.
        ListView items = AppFlow.waitFor(() -> {
            click(activity, id);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return pop != null && pop.isShowing() ? (ListView) pop.getContentView() : null;
        });
        // The null view is allowed because only the position and id reach the click listener. Both
        // are set to the item index.
        items.performItemClick(null, item, item);
    }

    @Test
    public void bindBankCardBySmsCode() {
        // The phone-state permission is granted before the bind screen opens, unlike the delete
        // tests, which only set a device id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BankCardActivity bank = go(tab("fin1", "finance123", R.id.tab_more), R.id.addbank_layout);
        ListView list = bank.findViewById(R.id.listview);
        // The add-card control sits in the list's last row, the footer, so that row is built and
        // its fl_add_card view is tapped.
        BindBankCardActivity bind = go(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.fl_add_card));
        click(bind, R.id.right);
        // Saving with no bank chosen must be refused locally with Select_bank.
        assertEquals(bind.getString(R.string.Select_bank), toast());
        pick(bind, R.id.selectBankLayout, 0);
        pick(bind, R.id.selectBranchLayout, 1);
        // The branch name shown must follow the second branch picked from the list of the first
        // bank.
        assertEquals("Harbour Jurong", text(bind, R.id.branchName));
        type(bind, R.id.cardNumber, "777-888-999");
        click(bind, R.id.ver_code);
        String code = AppFlow.waitFor(() -> backend.codeSentTo("92345678"));
        // Whichever of the two six-digit strings differs from the real code is typed, so the first
        // try is always wrong, whatever code was sent.
        type(bind, R.id.enter_ver_code, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.right);
        assertEquals("Your validation code is wrong.", toast());
        type(bind, R.id.enter_ver_code, code);
        click(bind, R.id.right);
        assertEquals("Bank card added", toast());
        assertTrue(bind.isFinishing());
        // fin1 has no card before this test, so the new card is at index 0. It is also the one
        // marked as the default.
        JsonObject card = cards("fin1").get(0).getAsJsonObject();
        assertEquals("12", card.get("bank_branch_id").getAsString());
        assertTrue(card.get("is_default").getAsBoolean());
    }

    /** lets the happenings screen's delayed refresh run, and waits until it lists the given number of posts */
    static XListView feed(HappeningActivity happening, int posts) {
        // Idling two seconds runs the screen's delayed refresh before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shown(happening, posts);
    }

    static XListView shown(HappeningActivity happening, int posts) {
        XListView list = happening.findViewById(R.id.happening_list);
        // The expected count is the header views, plus the posts, plus one footer row. For
        // example, one header and two posts give 4.
        AppFlow.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + posts + 1 ? "" : null);
        return list;
    }

    static View post(XListView list, int i) {
        // Post positions are offset by the header count, so post(list, 0) is the first post and
        // never a header.
        return row(list, list.getHeaderViewsCount() + i);
    }

    static JsonObject seedPost(int i) {
        // Posts are read by their index in the server array. The tests that add posts remove index
        // 0 afterwards, because new posts go there.
        return backend.data.getAsJsonArray("posts").get(i).getAsJsonObject();
    }

    @Test
    public void happeningsOfFriendsLikeAndComment() {
        HappeningActivity happening = go(tab("fin1", "finance123", R.id.tab_discover), R.id.discover_happending);
        XListView list = feed(happening, 2); // fin1's own post and its friend staff1's
        // Post 1 in the list is the friend's post. Its like is looked for at index 1 of the
        // server's posts.
        assertEquals("Weekend shift done", text(post(list, 1), R.id.comment));
        tap(post(list, 1), R.id.detail_like);
        // The like is stored as the liker's login in the post's "likes" array. The wait ends when
        // exactly one like is there.
        AppFlow.waitFor(() -> seedPost(1).getAsJsonArray("likes").size() == 1 ? "" : null);
        assertEquals("fin1", seedPost(1).getAsJsonArray("likes").get(0).getAsString());

        // Tapping detail_like_img on post 0 is what brings up the comment box that is typed into
        // next.
        tap(post(list, 0), R.id.detail_like_img);
        type(happening, R.id.edit_comment, "Enjoy!");
        click(happening, R.id.sendcomment);
        // The comment box row hiding is taken as the sign that the comment was sent.
        AppFlow.waitFor(() -> happening.findViewById(R.id.edit_comment_rela).getVisibility() == View.GONE ? "" : null);
        // Index 1 is checked because the seeded post already has one comment, which the new
        // comment follows.
        assertEquals("Enjoy!", seedPost(0).getAsJsonArray("comments").get(1).getAsJsonObject().get("comment_text").getAsString());
        MoreCommentActivity comments = go(post(list, 0).findViewById(R.id.more_comment));
        // The full-comments screen must list both the seeded comment and the new one.
        assertEquals(2, ((ListView) comments.findViewById(R.id.comments)).getAdapter().getCount());
        row(list, list.getAdapter().getCount() - 1).performClick(); // fewer posts than a page came: none left to load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(happening.getString(R.string.no_more_data), toast());

        String created = seedPost(1).get("post_created_date").getAsString(); // a date the feed can't read shows no time, not the row above's
        // The replacement value puts a space between the date and the time, unlike the T-separated
        // values the class adds elsewhere. After the refresh, post 1's time must be empty rather
        // than a copy of post 0's.
        seedPost(1).addProperty("post_created_date", "2024-05-03 18:00:00");
        happening.onRefresh();
        feed(happening, 2);
        assertEquals("02/05/2024 08:00", text(post(list, 0), R.id.comment_time));
        assertEquals("", text(post(list, 1), R.id.comment_time));
        // The seeded date is put back so later feed tests read the original value.
        seedPost(1).addProperty("post_created_date", created);
    }

    @Test
    public void myHappeningsDeleteAndPostText() {
        // Opening the feed from the "more" tab shows only ops1's own posts, which is why one post
        // is expected.
        HappeningActivity happening = go(tab("ops1", "operator123", R.id.tab_more), R.id.happening_layout);
        XListView list = feed(happening, 1);
        tap(post(list, 0), R.id.user_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        feed(happening, 0);
        // The server's posts array shrinks by the deleted post, and the feed then shows none for
        // ops1.
        assertEquals(2, backend.data.getAsJsonArray("posts").size());

        click(happening, R.id.happening_right);
        // The "+" menu opens as a popup window; its text option starts TalkActivity.
        TalkActivity talk = go(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text));
        click(talk, R.id.right);
        assertEquals(talk.getString(R.string.content_null), toast());
        type(talk, R.id.talkEdit, "Found it");
        click(talk, R.id.right);
        AppFlow.waitFor(() -> talk.isFinishing() ? "" : null);
        // The result is handed back to the feed by hand, using the Intent that started
        // TalkActivity, because the test plays the framework's part.
        shadowOf(happening).receiveResult(talk.getIntent(), Activity.RESULT_OK, shadowOf(talk).getResultIntent());
        // Resuming the feed reloads it, and the new post must then be its only row.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(happening);
        assertEquals("Found it", text(post(shown(happening, 1), 0), R.id.comment));
    }

    /** posts the text from the feed's "+" menu and comes back to the feed with the post's result */
    static void postText(HappeningActivity happening, String text) {
        click(happening, R.id.happening_right);
        TalkActivity talk = go(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text));
        type(talk, R.id.talkEdit, text);
        click(talk, R.id.right);
        // returnResult passes the post screen's result back to the feed in the way the previous
        // test does by hand.
        AppFlow.returnResult(happening, talk.getIntent(), talk);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(happening);
    }

    /** a deleted post moves the later pages up one, and a post made after loading more reloads all that was shown */
    @Test
    public void myHappeningsKeepEveryPostAfterDeleteLoadMoreAndPost() {
        View more = tab("staff1", "staff123", R.id.tab_more);
        // A deep copy of the array is kept because the test adds to the live array and deletes
        // from it; the copy is put back in finally.
        JsonArray saved = backend.data.getAsJsonArray("posts").deepCopy();
        // Adding 21 posts to staff1's single seeded post gives the 22 posts the first page is cut
        // from.
        for (int i = 1; i <= 21; i++)
            backend.data.getAsJsonArray("posts").add(JsonParser.parseString("{\"share_post_id\": \"q" + i + "\", \"post_content\": \"Shift " + i
                    + "\", \"post_created_by\": \"staff1\", \"post_created_date\": \"2024-04-01T08:00:00\", \"likes\": [], \"comments\": [], \"photo\": \"\"}"));
        try {
            HappeningActivity happening = go(more, R.id.happening_layout);
            XListView list = feed(happening, 20); // the first page of staff1's 22 posts
            tap(post(list, 0), R.id.user_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the delete, 19 of the first page's 20 posts are still shown, and the server
            // holds 21.
            shown(happening, 19);
            // Tapping the footer row loads more. The wait for 21 requires that both remaining
            // posts arrive, not just the one that lay past position 20 before the delete.
            row(list, list.getAdapter().getCount() - 1).performClick();
            feed(happening, 21);
            postText(happening, "Found it");
            // The post made after loading more must show first, with all 21 earlier posts still
            // listed, 22 in all.
            assertEquals("Found it", text(post(feed(happening, 22), 0), R.id.comment));
        } finally {
            // JsonObject.add on an existing member replaces it, so this puts back the array
            // exactly as it was before the test.
            backend.data.add("posts", saved);
        }
    }

    /** a post sent from the feed shows there once, also after the time the feed's refresh waits */
    @Test
    public void postFromFeedShowsOnce() {
        HappeningActivity happening = go(tab("fin1", "finance123", R.id.tab_more), R.id.happening_layout);
        // The feed holds fin1's one post before anything is sent.
        feed(happening, 1);
        try {
            postText(happening, "Back from leave");
            XListView list = feed(happening, 2);
            // Settling lets any delayed refresh run after the post. The exact count below would be
            // larger if the new post had been added twice.
            AppFlow.settle();
            assertEquals(list.getHeaderViewsCount() + 2 + 1, list.getAdapter().getCount());
        } finally {
            // The new post sits at index 0 of the server array, so removing index 0 takes out only
            // what this test added.
            backend.data.getAsJsonArray("posts").remove(0); // the other feed tests count the seed posts
        }
    }

    /** DISC-6 and DISC-7: a camera picture posted with a text shows in the feed and, once loaded, each photo on screen opens full size when tapped */
    @Test
    @Config(qualifiers = "h1000dp") // both photo posts on screen at once
    public void postPhotoFromCameraThenViewIt() throws Exception {
        Phone.ready();
        HappeningActivity happening = go(tab("staff1", "staff123", R.id.tab_more), R.id.happening_layout);
        feed(happening, 1);
        click(happening, R.id.happening_right);
        // The popup's photo option leads to the camera. Phone.takePhoto answers with a blue
        // picture.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.photo);
        Phone.takePhoto(happening, Color.BLUE);
        // The camera's result makes the feed start TalkActivity, whose Intent is kept so the
        // result can be returned against it.
        Intent started = nextScreen(happening);
        TalkActivity talk = open(started);
        type(talk, R.id.talkEdit, "New uniform");
        click(talk, R.id.right);
        AppFlow.returnResult(happening, started, talk);
        // staff1's older post is found by its id, p2, rather than by index, because the new post
        // has moved the indexes.
        JsonObject older = StreamSupport.stream(backend.data.getAsJsonArray("posts").spliterator(), false).map(JsonElement::getAsJsonObject)
                .filter(post -> post.get("share_post_id").getAsString().equals("p2")).findFirst().get(); // staff1's older post
        try {
            assertEquals("New uniform", seedPost(0).get("post_content").getAsString());
            // The uploaded file's middle pixel must be close to blue, which shows the camera
            // picture itself reached the server.
            assertTrue(Phone.near(Color.BLUE, Phone.middle(backend.files.get(seedPost(0).get("photo").getAsString()))));
            // Giving the older post a photo path makes two photo posts. The qualifier on the test
            // makes the screen tall enough to show both at once.
            older.addProperty("photo", "/uploads/ads/1.jpg"); // the seed ad picture
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(happening);
            XListView list = shown(happening, 2);
            String[] paths = {seedPost(0).get("photo").getAsString(), "/uploads/ads/1.jpg"};
            // The expected colour of each photo is in the same order as the paths.
            int[] colours = {Color.BLUE, 0xFFFFC107};
            for (int i = 0; i < 2; i++) {
                int position = list.getHeaderViewsCount() + i;
                ImageView photo = AppFlow.waitFor(() -> { // in the row the list shows, tappable once loaded
                    // getChildAt takes a child index, not an adapter position, so the first
                    // visible position is subtracted. A row not yet laid out gives null, and the
                    // wait tries again.
                    View row = position > list.getLastVisiblePosition() ? null : list.getChildAt(position - list.getFirstVisiblePosition());
                    ImageView p = row == null ? null : row.findViewById(R.id.comment_img);
                    // A photo counts as loaded only once it is clickable and has a listener, which
                    // is what makes it open full size.
                    return p != null && p.isClickable() && p.hasOnClickListeners() ? p : null;
                });
                photo.performClick();
                Intent shown = nextScreen(happening);
                // The full-size screen must receive the path of the tapped photo, not that of the
                // other photo.
                assertTrue(shown.getStringExtra("PHONE_PATH").endsWith(paths[i]));
                ImageView big = ((ImgViewActivity) open(shown)).findViewById(R.id.imgview);
                int colour = colours[i];
                // The big image is waited on because it loads after the screen opens.
                AppFlow.waitFor(() -> Phone.near(colour, Phone.middle(big)) ? "" : null);
            }
        } finally {
            backend.data.getAsJsonArray("posts").remove(0); // the other feed tests count the seed posts
            // The older post's photo is cleared again so the other feed tests see it without one.
            older.addProperty("photo", "");
        }
    }

    @Test
    public void discoverAdsOpenAndHide() {
        View discover = tab("staff1", "staff123", R.id.tab_discover);
        ViewPager ads = discover.findViewById(R.id.viewpager);
        // The pager has no children until the ads have loaded, so its first child is read only
        // after that.
        AppFlow.waitFor(() -> ads.getChildCount() > 0 ? "" : null);
        AppFlow.waitFor(() -> Phone.near(0xFFFFC107, Phone.middle((ImageView) ads.getChildAt(0))) ? "" : null); // the seed ad picture, served
        ads.getChildAt(0).performClick();
        Intent ad = nextScreen(activity(discover));
        // Tapping an ad must pass that ad's page address to the screen it starts.
        assertEquals("http://backend.example:8087/AppBackend/ads/1.html", ad.getStringExtra("adv_path"));
        // The click is also counted on the server, in the first ad's "clicks".
        assertEquals(1, backend.data.getAsJsonArray("advertisements").get(0).getAsJsonObject().get("clicks").getAsInt());
        tap(discover, R.id.hide_ads);
        // Hiding the ads hides their container and stores closeadsnews in the "identity"
        // preferences, so the choice lasts.
        assertEquals(View.GONE, discover.findViewById(R.id.ads).getVisibility());
        assertTrue(discover.getContext().getSharedPreferences("identity", 0).getBoolean("closeadsnews", false));
    }

    @Test
    public void jobFaqFoldersAndImagesButEshopSwitchedOff() {
        View discover = tab("staff1", "staff123", R.id.tab_discover);
        tap(discover, R.id.discover_eshop);
        // The e-shop entry only shows a toast and opens no screen.
        assertEquals("coming soon!", toast());
        JobFAQActivity faq = go(discover, R.id.discover_jobfaq);
        GridView items = faq.findViewById(R.id.faq_list);
        // The FAQ root holds two items before any folder is opened.
        AppFlow.waitFor(() -> items.getAdapter().getCount() == 2 ? "" : null);
        assertEquals("Payslips", text(row(items, 0), R.id.tv_faq_name));
        tap(row(items, 0), R.id.rl_job_faq);
        AppFlow.waitFor(() -> items.getAdapter().getCount() == 3 ? "" : null); // back, the Leave folder, one image
        // Opening a folder puts the folder's name in the screen's title.
        assertEquals("Payslips", text(faq, R.id.title_text));
        View image = row(items, 2);
        AppFlow.waitFor(() -> Phone.near(0xFF2E7D32, Phone.middle((ImageView) image.findViewById(R.id.iv_faq_image))) ? "" : null); // the seed picture, served
        tap(image, R.id.iv_faq_image);
        // Tapping an image must pass the image's full server address on to the next screen.
        assertEquals("http://hr-server.example:8087/api/uploads/faq/payslip.jpg", nextScreen(faq).getStringExtra("imageUrl"));
        // The back item is row 0 inside a folder, and it returns the grid to the root's two items.
        tap(row(items, 0), R.id.iv_back);
        AppFlow.waitFor(() -> items.getAdapter().getCount() == 2 ? "" : null);
    }

    @Test
    public void scanAndGameAreComingSoon() {
        View discover = tab("fin1", "finance123", R.id.tab_discover);
        // Each entry opens a screen whose title is its own label, which is all these screens show.
        assertEquals(discover.getContext().getString(R.string.scan), text(go(discover, R.id.discover_scan), R.id.title_text));
        assertEquals(discover.getContext().getString(R.string.game), text(go(discover, R.id.discover_game), R.id.title_text));
    }

    /** the date picker the screen shows, set to the date, confirmed */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        // The latest dialog is taken to be the picker that the click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void profileShowsDetailsAndChangesBirthday() {
        InfoActivity info = go(tab("staff1", "staff123", R.id.tab_more), R.id.info_layout);
        // Values are trimmed because the profile rows may pad their text.
        assertEquals("sam.tan@example.com", text(info, R.id.email_textView).trim());
        assertEquals("91234567", text(info, R.id.mob_textView).trim());
        assertEquals("12/04/1990", text(info, R.id.birthday_textView).trim());
        assertEquals("Male", text(info, R.id.gender_textView).trim());
        // performClick returns false when no OnClickListener is set, so a false here shows the
        // email row does nothing for this user.
        assertFalse(info.findViewById(R.id.email_layout).performClick()); // a staff user's contact rows are read-only
        // A date in the future must be refused with timeMore and never sent.
        pickDate(info, R.id.birthday_layout, 2100, 0, 1);
        assertEquals(info.getString(R.string.timeMore), toast());
        pickDate(info, R.id.birthday_layout, 1991, 5, 3);
        assertEquals(info.getString(R.string.updatesuccess), toast());
        assertEquals("03/06/1991", text(info, R.id.birthday_textView).trim());
        // The server stores month and day without zero padding, unlike the dd/MM/yyyy text the
        // profile shows.
        assertEquals("1991-6-3", user("staff1").get("date_of_birth").getAsString());
    }

    /** MORE-2: the camera's picture, cropped, becomes the avatar on the server and on the profile; without the permission the app says so */
    @Test
    public void avatarFromCameraShowsOnProfile() throws Exception {
        InfoActivity info = go(tab("fin1", "finance123", R.id.tab_more), R.id.info_layout);
        click(info, R.id.avator_layout);
        // The menu's content view is read once and tapped again after the second click, so the
        // test relies on the same popup view being shown again.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        tap(menu, R.id.take_photo);
        // The first attempt comes before Phone.ready, and only a warning toast is expected from
        // it.
        assertEquals(info.getString(R.string.warning_msg), toast());
        Phone.ready();
        click(info, R.id.avator_layout);
        tap(menu, R.id.take_photo);
        Phone.takePhoto(info, Color.MAGENTA);
        // Phone.crop answers the crop step. The upload happens only after the cropped result comes
        // back.
        Phone.crop(info);
        assertEquals(info.getString(R.string.updatesuccess), toast());
        // The avatar file the server stores must be the magenta picture, found through the path in
        // the user's avatar_link.
        assertTrue(Phone.near(Color.MAGENTA, Phone.middle(backend.files.get(user("fin1").get("avatar_link").getAsString()))));
        ImageView avatar = info.findViewById(R.id.avator_imageView);
        // The profile image loads from the server, so its colour is waited on rather than read at
        // once.
        AppFlow.waitFor(() -> Phone.near(Color.MAGENTA, Phone.middle(avatar)) ? "" : null);
    }

    /** a picture the gallery gives that is no file on the phone (one kept online) leaves the profile as it was */
    @Test
    public void avatarFromPictureWithoutFileLeavesProfile() {
        Phone.ready();
        InfoActivity info = go(tab("fin1", "finance123", R.id.tab_more), R.id.info_layout);
        click(info, R.id.avator_layout);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.select_picture);
        // The result is delivered against the ACTION_PICK Intent the screen started, with a
        // content URI for the picture.
        shadowOf(info).receiveResult(Phone.started(info, Intent.ACTION_PICK), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        // The only outcome checked is that the profile screen stays open after this result.
        assertFalse(info.isFinishing());
    }

    @Test
    public void myQrCodeCarriesLoginId() throws Exception {
        InfoActivity info = go(tab("staff1", "staff123", R.id.tab_more), R.id.info_layout);
        QRcodeActivity qr = go(info, R.id.qr_layout);
        // The QR image is read back as a bitmap from the drawable the screen set.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_membership_qr)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        // The pixels are copied as ARGB ints, the form that RGBLuminanceSource takes.
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // QRCodeReader.decode throws if it finds no code, so this line fails both when the image
        // holds no code and when the text decoded is not the login.
        assertEquals("staff1", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText());
    }

    static JsonObject steps(String login) {
        // Step records are kept per login under "movements", together with who praised them.
        return backend.data.getAsJsonObject("movements").getAsJsonObject(login);
    }

    @Test
    public void walkRankingUploadsStepsAndPraises() {
        Intent counter = new Intent(RuntimeEnvironment.getApplication(), StepService.class); // Robolectric binds a service only when told its binder
        // The service's onBind result is the binder handed to any bindService call made with this
        // Intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(counter, counter.getComponent(),
                Robolectric.setupService(StepService.class).onBind(counter));
        View fionasTabs = tab("fin1", "finance123", R.id.tab_discover);
        WalkRankingActivity fiona = go(fionasTabs, R.id.re_waik_ranking); // Fiona walked on this phone, and signs out before Sam logs in
        // The wait ends when the header shows the phone's count for fin1.
        AppFlow.waitFor(() -> "8200".equals(text(fiona.findViewById(R.id.listview), R.id.tv_temp_num)) ? "" : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the counter's next answer
        // Stopping fin1's ranking screen comes before the sign-out, in the way the screen would
        // stop on a phone.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(fiona);
        click(activity(fionasTabs), R.id.tab_more);
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity setting = go(activity(fionasTabs), R.id.setting_layout);
        click(setting, R.id.signOut_textView);
        // nextScreen takes the login Intent off the queue, so the next login starts from a clean
        // queue.
        nextScreen(setting);
        View discover = tab("staff1", "staff123", R.id.tab_discover);
        assertEquals(View.VISIBLE, discover.findViewById(R.id.re_waik_ranking).getVisibility()); // for S and CFIN users only
        WalkRankingActivity walk = go(discover, R.id.re_waik_ranking);
        ListView list = walk.findViewById(R.id.listview);
        AppFlow.waitFor(() -> list.getAdapter().getCount() == 3 ? "" : null); // the head and two walkers
        assertEquals("3100", text(walk.findViewById(R.id.listview), R.id.tv_temp_num)); // the server's count beats the phone's 0
        assertEquals(user("fin1").get("nick_name").getAsString(), text(row(list, 1), R.id.tv_walk_name));
        // The second walker's rank is 2, read from the third row, after the head and the first
        // walker.
        assertEquals("2", text(row(list, 2), R.id.tv_ranking_num));
        tap(row(list, 1), R.id.lin_zan);
        // The praise count rises to 1 once the server accepts the praise.
        AppFlow.waitFor(() -> "1".equals(text(row(list, 1), R.id.tv_walk_have_zan)) ? "" : null);
        assertEquals("staff1", steps("fin1").getAsJsonArray("praised_by").get(0).getAsString());
        // After praising, the button is no longer clickable, so the same walker cannot be praised
        // twice from this row.
        assertFalse(row(list, 1).findViewById(R.id.lin_zan).isClickable());

        String token = GlobalVariables.LOGIN_TOKEN; // a pull the server refuses ends, and the next pull loads the list
        // The token is replaced only for the first pull, so that the server refuses it.
        GlobalVariables.LOGIN_TOKEN = "ended";
        // Older toasts are cleared so the toast read below comes from this pull.
        ShadowToast.reset();
        pullDown(walk.findViewById(R.id.pulltorefreshview));
        // The real token is put back before the assertion, so a failed check does not leave later
        // steps and tests using the wrong token.
        GlobalVariables.LOGIN_TOKEN = token;
        assertEquals("Your token is wrong!", AppFlow.toast());
        // Raising fin1's count on the server lets the second pull show that the list really
        // reloaded.
        steps("fin1").addProperty("step_count", 9000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the counter's answer: Sam's count, not Fiona's
        pullDown(walk.findViewById(R.id.pulltorefreshview));
        AppFlow.waitFor(() -> "9000".equals(text(row(list, 1), R.id.tv_walk_num)) ? "" : null);
        // The header still shows staff1's count, so the second pull changed only fin1's row.
        assertEquals("3100", text(walk.findViewById(R.id.listview), R.id.tv_temp_num));

        InstrumentationRegistry.getInstrumentation().callActivityOnStop(walk); // a stopped screen lets the step counter go and asks it no more
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // A new counter value is set while the screen is stopped. The stopped screen must not pick
        // it up.
        com.valvadex.hitcc.service.StepDcretor.CURRENT_SETP = 4321;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds is longer than the one-second pace the earlier steps idled for, so a screen
        // still asking would have read the value by now.
        assertNotEquals(4321, WalkRankingActivity.CURRENT_SETP);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(walk); // started again, it asks again
        AppFlow.waitFor(() -> WalkRankingActivity.CURRENT_SETP == 4321 ? "" : null);
    }

    /** drags the view down from its top, as a finger pulls a list to refresh it */
    static void pullDown(View view) {
        // Each step pairs an action with a downward offset. Starting at y 10, the finger moves to
        // 110 and then 410, and lifts at 410.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, 10 + step[1], 0));
    }

    /** the server's answer to a request sent past the app */
    static JsonObject call(String path, String json) throws Exception {
        okhttp3.Request.Builder r = new okhttp3.Request.Builder().url("http://api.example:8087/HiTCC_WebApi/api/" + path);
        // A null json means a GET, and any other value is sent as a JSON POST body.
        if (json != null) r.post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json));
        // try-with-resources closes the response, and the body is read once and parsed as a JSON
        // object.
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(r.build()).execute()) {
            return com.google.gson.JsonParser.parseString(answer.body().string()).getAsJsonObject();
        }
    }

    static void shake(SensorManager sensors, float force) throws InterruptedException {
        Thread.sleep(100); // the listener reads the wall clock
        // The same force on all three axes gives one strength to test against. Force 20 counts as
        // a shake, while 0 and 1 do not.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setTimestamp(0).setValues(new float[]{force, force, force}).build());
    }

    @Test
    public void shakeFindsAnotherShakerAndInvites() throws Exception {
        // ops1's password is read from the server data rather than written out, because the
        // password test changes it.
        String token = call("Login", "{\"LoginName\":\"ops1\",\"Password\":\"" + user("ops1").get("password").getAsString() + "\"}").getAsJsonObject("data").get("access_token").getAsString();
        call("HappeningManagement/sendShake.aspx?access_token=" + token, null); // ops1 shakes its phone
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The accelerometer is added to the shadowed manager so getDefaultSensor returns it, both
        // for the screen and for shake.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo()); // Robolectric plays only sounds it is told of
        ShakeActiviy shake = go(tab("fin1", "finance123", R.id.tab_discover), R.id.discover_shake);
        shake(sensors, 0);
        shake(sensors, 1);
        // Neither slight move may record a shake for fin1 on the server.
        assertFalse(backend.data.getAsJsonObject("shakes").has("fin1")); // a slight move is no shake
        shake(sensors, 20);
        // The strong move records fin1's shake once the request has reached the server.
        AppFlow.waitFor(() -> backend.data.getAsJsonObject("shakes").has("fin1") ? "" : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the animation, then the 3 s wait for others' shakes
        AppFlow.waitFor(() -> shake.findViewById(R.id.re_add_friend).getVisibility() == View.VISIBLE ? "" : null);
        assertEquals(user("ops1").get("nick_name").getAsString(), text(shake, R.id.nickname));
        // Only one other shaker, ops1, is found, so the second result slot stays hidden.
        assertEquals(View.GONE, shake.findViewById(R.id.shakeResult2).getVisibility());
        click(shake, R.id.addfriend);
        AppFlow.waitFor(() -> backend.data.getAsJsonArray("invitations").size() == 1 ? "" : null);
        // The invitation goes to ops1, the user that was found, and is the only one in the array.
        assertEquals("ops1", backend.data.getAsJsonArray("invitations").get(0).getAsJsonObject().get("receiver_id").getAsString());
    }

    /** the discover tab has its own token-error path: a login elsewhere sends this one back to the login screen */
    @Test
    public void discoverTabLogsOutOnLoginElsewhere() throws Exception {
        // The home tab is opened first, and the activity is found through its view, so the
        // discover tab is loaded only after the second login.
        MainActivity main = (MainActivity) activity(tab("staff1", "staff123", R.id.home));
        try (okhttp3.Response other = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://api.example:8087/HiTCC_WebApi/api/Login").post(okhttp3.RequestBody.create(
                        okhttp3.MediaType.parse("application/json"), "{\"LoginName\":\"staff1\",\"Password\":\"staff123\"}"))
                .build()).execute()) {
            // A second login for the same user succeeds. The token the app holds is expected to be
            // refused from then on.
            assertEquals(200, other.code());
        }
        click(main, R.id.tab_discover);
        // Opening the discover tab with the old token must send the app back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
        assertEquals(main.getString(R.string.token_error), toast());
        // As in the sign-out test, the default "x" shows that the token was cleared to "" and not
        // merely missing.
        assertEquals("", main.getSharedPreferences("identity", 0).getString("token", "x"));
    }
}
