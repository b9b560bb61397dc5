package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.toast;
import static com.valvadex.hitcc.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.hitcc.tcchr.R;
import com.valvadex.hitcc.more.ChangeNameActivity;
import com.valvadex.hitcc.more.ChangePassword;
import com.valvadex.hitcc.more.FeedbackActivity;
import com.valvadex.hitcc.more.SettingActivity;
import com.valvadex.hitcc.more.InfoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** The jobs of the more tab, each from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(8087);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** logs in from the app's start and opens the given tab of the main screen; returns the tab's view */
    static View tab(String name, String password, int tab) {
        LoginActivity login = open(AppFlow.after(AppFlow.launch(), 2000));
        type(login, R.id.userName, name);
        type(login, R.id.pwd, password);
        click(login, R.id.login);
        MainActivity main = open(nextScreen(login));
        click(main, tab);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        return tabs.get(tabs.size() - 1).getView();
    }

    /** taps the view, and opens the screen its activity starts */
    static <T extends Activity> T go(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        view.performClick();
        return open(nextScreen((Activity) c));
    }

    static <T extends Activity> T go(Activity from, int id) {
        return go(from.findViewById(id));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static JsonObject user(String login) {
        return backend.data.getAsJsonObject("users").getAsJsonObject(login);
    }

    @Test
    public void moreTabShowsNicknameAndMaskedLoginId() {
        View more = tab("staff1", "staff123", R.id.tab_more);
        assertEquals("Sam", ((TextView) more.findViewById(R.id.nick_name_textView)).getText().toString());
        assertEquals("s****1", ((TextView) more.findViewById(R.id.login_id_textView)).getText().toString());
        assertEquals(View.VISIBLE, more.findViewById(R.id.addbank_layout).getVisibility());
    }

    @Test
    public void changeNicknameFromProfile() {
        View more = tab("fin1", "finance123", R.id.tab_more);
        InfoActivity info = go(more.findViewById(R.id.info_layout));
        ChangeNameActivity name = go(info, R.id.name_layout);
        type(name, R.id.nick_name_editText, "");
        click(name, R.id.right);
        assertEquals(name.getString(R.string.name_null), toast());
        type(name, R.id.nick_name_editText, "Fee");
        click(name, R.id.right);
        AppFlow.waitFor(() -> name.isFinishing() ? "" : null);
        assertEquals("Fee", user("fin1").get("nick_name").getAsString());
        assertEquals("Fee", shadowOf(name).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void settingsShowVersionThenSignOut() throws Exception {
        SettingActivity setting = go(tab("staff1", "staff123", R.id.tab_more).findViewById(R.id.setting_layout));
        assertEquals(setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName, text(setting, R.id.versionName));
        click(setting, R.id.signOut_textView);
        assertEquals(LoginActivity.class.getName(), nextScreen(setting).getComponent().getClassName());
        assertEquals("", setting.getSharedPreferences("identity", 0).getString("token", "x"));
    }

    @Test
    public void sendFeedback() {
        SettingActivity setting = go(tab("staff1", "staff123", R.id.tab_more).findViewById(R.id.setting_layout));
        FeedbackActivity feedback = go(setting, R.id.feedback_layout);
        click(feedback, R.id.right);
        assertEquals(feedback.getString(R.string.content_null), toast());
        type(feedback, R.id.content, "More night shifts please");
        click(feedback, R.id.right);
        assertEquals(feedback.getString(R.string.dialogSuccessSendFeedback), toast());
        assertTrue(feedback.isFinishing());
        assertEquals("More night shifts please", backend.data.getAsJsonArray("feedback").get(0).getAsJsonObject().get("feedback_content").getAsString());
    }

    @Test
    public void changePasswordBySmsCode() {
        ChangePassword change = go(tab("ops1", "operator123", R.id.tab_more).findViewById(R.id.change_password));
        click(change, R.id.ver_code);
        assertEquals(change.getString(R.string.ver_old_pass_null), toast());
        type(change, R.id.old_password, "wrong");
        type(change, R.id.new_password, "newpass1");
        type(change, R.id.repassword, "newpass2");
        click(change, R.id.ver_code);
        assertEquals(change.getString(R.string.password_dif), toast());
        type(change, R.id.repassword, "newpass1");
        click(change, R.id.ver_code);
        String code = AppFlow.waitFor(() -> backend.codeSentTo("81234567"));
        type(change, R.id.enter_ver_code, code);
        click(change, R.id.right);
        assertEquals("Old password is wrong", toast());
        type(change, R.id.old_password, "operator123");
        click(change, R.id.right);
        assertEquals("Password changed", toast());
        assertTrue(change.isFinishing());
        assertEquals("newpass1", user("ops1").get("password").getAsString());
    }
}
