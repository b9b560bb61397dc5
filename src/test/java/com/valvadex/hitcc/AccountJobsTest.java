/*
 * Robolectric tests of logging in, two-step registration, password reset by SMS code and forced
 * logout, each starting from the launcher through the AppFlow helpers. A backend on port 8087 is
 * started once for the class and stopped after it. After each test, settle waits for the app's
 * HTTP calls to end so that their answers do not reach the next test. Results are checked through
 * started intents, toasts, the "identity" shared preferences, GlobalVariables and the backend's
 * JSON data.
 */
package com.valvadex.hitcc;

import static com.valvadex.hitcc.AppFlow.click;
import static com.valvadex.hitcc.AppFlow.logIn;
import static com.valvadex.hitcc.AppFlow.loginScreen;
import static com.valvadex.hitcc.AppFlow.nextScreen;
import static com.valvadex.hitcc.AppFlow.open;
import static com.valvadex.hitcc.AppFlow.toast;
import static com.valvadex.hitcc.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.hitcc.tcchr.R;
import com.valvadex.hitcc.util.GlobalVariables;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The account jobs, each from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One instance is shared by every test in the class.
     */
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(8087);
    }

    @After
    public void settle() {
        AppFlow.settle();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** asks for the SMS code of a Singapore number, and reads the code the server sent */
    private static String askCode(Activity screen, String mobile) {
        // The country code is typed first; the helper then waits, up to waitFor's 10 s, for the
        // backend to record a code sent to that mobile.
        type(screen, R.id.hint_country, "65");
        type(screen, R.id.mobile_No, mobile);
        click(screen, R.id.ver_code);
        return AppFlow.waitFor(() -> backend.codeSentTo(mobile));
    }

    private static SharedPreferences identity() {
        // These are the preferences that the assertions read the stored login type, token,
        // username and phone number from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("identity", Context.MODE_PRIVATE);
    }

    @Test
    public void logInOpensMainScreenAndNextStartLogsInAgain() {
        Intent main = logIn("staff1", "staff123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("S", identity().getString("type", ""));
        assertEquals("1001", GlobalVariables.USER_ID);
        // The device and the app version reach the backend after the main screen has started, so
        // the test waits for each of them.
        AppFlow.waitFor(() -> backend.data.getAsJsonObject("devices").get("staff1"));
        AppFlow.waitFor(() -> backend.data.getAsJsonObject("app_versions").get("staff1"));
        open(main);
        assertTrue(GlobalVariables.IS_RUNNING);

        // the saved password logs in on the next start, with nothing typed
        LoginActivity again = loginScreen();
        // Nothing is typed on this second launch, so only the saved credentials can open the main
        // screen.
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void logInRefusesWrongPasswordAndEmptyFields() {
        LoginActivity login = loginScreen();
        // An empty name, then a missing password, then a wrong password each get their own toast;
        // no screen starts and no token is stored.
        click(login, R.id.login);
        assertEquals(login.getString(R.string.input_name), toast());
        type(login, R.id.userName, "staff1");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.input_password), toast());
        type(login, R.id.pwd, "not-the-password");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.login_err), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", identity().getString("token", ""));
    }

    @Test
    public void registerInTwoStepsThenReadTerms() throws InterruptedException {
        LoginActivity login = loginScreen();
        click(login, R.id.register);
        RegisterOneActivity one = open(shadowOf(login).getNextStartedActivity());
        type(one, R.id.userName, "staff1");
        type(one, R.id.nikeName, "Newbie");
        type(one, R.id.password, "secret1");
        type(one, R.id.password_again, "secret1");
        click(one, R.id.next);
        // staff1 already exists, so the first screen refuses it.
        assertEquals(one.getString(R.string.username_exists), toast());

        type(one, R.id.userName, "newbie");
        Thread.sleep(2100); // the screen ignores a second tap within 2 s of the clock
        click(one, R.id.next);
        RegisterTwoActivity two = open(nextScreen(one));
        type(two, R.id.enter_ver_code, askCode(two, "93334444"));
        click(two, R.id.register);
        assertEquals(MainActivity.class.getName(), nextScreen(two).getComponent().getClassName());
        assertEquals("newbie", identity().getString("username", ""));
        assertEquals("93334444", identity().getString("userphoneno", "")); // the bank screens send their SMS codes to it
        // The global user id must equal the id the backend gave the new account.
        assertEquals(backend.data.getAsJsonObject("users").getAsJsonObject("newbie").get("user_id").getAsString(), GlobalVariables.USER_ID);

        click(two, R.id.term_conditions);
        TermConditionsActivity terms = open(shadowOf(two).getNextStartedActivity());
        TextView content = terms.findViewById(R.id.termconditions);
        // waitFor keeps going on null, so a match maps to "" and anything else to null while the
        // terms text loads.
        AppFlow.waitFor(() -> content.getText().toString().startsWith("Terms and Conditions") ? "" : null);
    }

    @Test
    public void resetForgottenPasswordBySmsCode() {
        LoginActivity login = loginScreen();
        click(login, R.id.forgotPwd);
        ForgotPwdActivity forgot = open(shadowOf(login).getNextStartedActivity());
        type(forgot, R.id.userName, "fin1");
        String code = askCode(forgot, "92345678");
        // Takes the toast from the code request, so the next toast() reads the answer to the wrong
        // code.
        toast();
        type(forgot, R.id.new_password, "changed1");
        type(forgot, R.id.new_password_again, "changed1");
        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(forgot, R.id.enter_ver_code, code.equals("000000") ? "111111" : "000000");
        click(forgot, R.id.completed);
        assertEquals(forgot.getString(R.string.validation_code_wrong), toast());

        type(forgot, R.id.enter_ver_code, code);
        click(forgot, R.id.completed);
        assertEquals(LoginActivity.class.getName(), nextScreen(forgot).getComponent().getClassName());
        // A fresh login with the new password proves the reset reached the server.
        assertEquals(MainActivity.class.getName(), logIn("fin1", "changed1").getComponent().getClassName());
    }

    /** a refusal the app has no text of its own for shows the server's reason, not its status word */
    @Test
    public void resetPasswordOfUnknownAccountTellsWhy() {
        LoginActivity login = loginScreen();
        click(login, R.id.forgotPwd);
        ForgotPwdActivity forgot = open(shadowOf(login).getNextStartedActivity());
        // No code is requested, so the reset reaches a server that knows no such user.
        type(forgot, R.id.userName, "nobody");
        type(forgot, R.id.hint_country, "65");
        type(forgot, R.id.mobile_No, "92345678");
        type(forgot, R.id.enter_ver_code, "123456");
        type(forgot, R.id.new_password, "changed1");
        type(forgot, R.id.new_password_again, "changed1");
        click(forgot, R.id.completed);
        assertEquals("Account not found", toast());
    }

    /** a login of the same user elsewhere logs this one out: by the server's token error, or XMPP's conflict */
    @Test
    public void loginElsewhereLogsOut() throws Exception {
        Intent main = logIn("ops1", "operator123");
        // A second login with the same credentials, made by its own OkHttp client outside the app,
        // gives the server a newer token than the app holds.
        try (okhttp3.Response other = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url("http://api.example:8087/HiTCC_WebApi/api/Login")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        "{\"LoginName\":\"ops1\",\"Password\":\"operator123\",\"company_code\":0}"))
                .build()).execute()) {
            assertEquals(200, other.code());
        }
        MainActivity stale = open(main); // the home tab asks for its ads with the old token
        assertEquals(LoginActivity.class.getName(), nextScreen(stale).getComponent().getClassName());
        // The default "x" means that "" can only come from the app writing an empty value, not
        // from a missing key.
        assertEquals("", identity().getString("company_user_pwd", "x"));

        MainActivity conflict = open(logIn("ops1", "operator123"));
        // setPackage keeps the broadcast inside the app, where the main screen's receiver logs out
        // as it does on an XMPP conflict.
        conflict.sendBroadcast(new Intent(GlobalVariables.TOKEN_ERROR_ACTION).setPackage(conflict.getPackageName()));
        assertEquals(LoginActivity.class.getName(), nextScreen(conflict).getComponent().getClassName());
        assertEquals("", identity().getString("token", "x"));
    }
}
