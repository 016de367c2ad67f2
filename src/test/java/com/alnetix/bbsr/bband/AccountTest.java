/*
 * Exercises the account screens (login, signup, forgotten password, password change and phone
 * binding) through real activities under Robolectric against the TestServer rule. Each test types
 * into EditTexts, taps buttons by their visible label, and then checks toasts, alert dialogs, the
 * next started activity, the "Account" SharedPreferences and the user records kept in the server's
 * JSON data. Waits go through waitFor and waitForToast because answers arrive asynchronously, and
 * one test counts Observable starts through an RxJavaHooks hook to show that on-screen checks
 * refuse input before any request is made.
 */
package com.alnetix.bbsr.bband;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alnetix.bbsr.bband.activity.ForgotPasswordActivity;
import com.alnetix.bbsr.bband.activity.LoginActivity;
import com.alnetix.bbsr.bband.activity.MainActivity;
import com.alnetix.bbsr.bband.activity.MobileBindActivity;
import com.alnetix.bbsr.bband.activity.PasswordChangeActivity;
import com.alnetix.bbsr.bband.activity.SignupActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import rx.plugins.RxJavaHooks;

import static com.alnetix.bbsr.bband.TestServer.PASSWORD;
import static com.alnetix.bbsr.bband.TestServer.PHONE;
import static com.alnetix.bbsr.bband.TestServer.waitFor;
import static com.alnetix.bbsr.bband.TestServer.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit builds a new test instance, and so a new TestServer, for each test method; the tests
     * read and edit its data through server.server.
     */
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void loginSavesAccountAndPrefillsNextTime() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_mobilenumberEditText, PHONE);
        type(login, R.id.login_passwordEditText, PASSWORD);
        click(login, "登录");
        assertNext(login, MainActivity.class);
        // The PHONE account has UserId "10001", the same id later tests look up with
        // user("10001").
        assertEquals("10001", account().getString("UserId", ""));
        assertTrue(account().getBoolean("is_Login", false));
        assertTrue(login.isFinishing());

        // A second LoginActivity in the same test shows what the first login left in preferences
        // for the next visit.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PHONE, text(again, R.id.login_mobilenumberEditText));
        // the password is not kept on the device
        assertEquals("", text(again, R.id.login_passwordEditText));
        assertFalse(again.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getAll().containsValue(PASSWORD));
    }

    @Test
    public void signupWithVerifyCodeLogsIn() throws Exception {
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.signup_mobilenumberEditText, "13900000001");
        click(signup, "获取验证码");
        waitForToast("成功发送验证码");
        // The code is read back from the server for this number instead of being fixed in the
        // test.
        type(signup, R.id.signup_verifyCodeEditText, server.server.verifyCode("13900000001", 1));
        type(signup, R.id.signup_passwordEditText, "abcd");
        type(signup, R.id.signup_nicknameEditText, "新读者");
        click(signup, "注册");
        assertNext(signup, MainActivity.class);
        assertTrue(account().getBoolean("is_Login", false));
        assertEquals("新读者", account().getString("NickName", ""));
        // The new account is found by the UserId stored on the device, and its record must carry
        // the number typed at signup.
        assertEquals("13900000001", user(account().getString("UserId", "")).getString("PhoneNumber"));
    }

    @Test
    public void forgotPasswordSetsNewPassword() throws Exception {
        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.forgotPassword_phonenumberEditText, PHONE);
        click(forgot, "获取验证码");
        waitForToast("成功发送验证码");
        type(forgot, R.id.forgotpassword_yanzhenmaEditText, server.server.verifyCode(PHONE, 2));
        type(forgot, R.id.forgotpassword_passwordEditText, "654321");
        type(forgot, R.id.forgotpassword_confirm_passwordEditText, "654321");
        click(forgot, "提交");
        confirmDialog("密码修改成功,请重新登录");
        assertNext(forgot, LoginActivity.class);
        assertEquals("654321", user("10001").getString("PassWord"));
    }

    @Test
    public void passwordChangeLogsOut() throws Exception {
        server.login();
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        // the action bar is the toolbar on the screen, not one from another layout
        View toolbar = change.findViewById(R.id.toolbar);
        // Checking for a positive height first keeps the next equality from passing as zero equals
        // zero when nothing was laid out.
        assertTrue(toolbar.getHeight() > 0);
        assertEquals(toolbar.getHeight(), change.getSupportActionBar().getHeight());
        type(change, R.id.old_passwordEditText, PASSWORD);
        type(change, R.id.new_passwordEditText, "654321");
        type(change, R.id.confirm_passwordEditText, "654321");
        click(change, "提交");
        confirmDialog("密码修改成功,请重新登录");
        // After the change the whole "Account" file is empty, not just is_Login cleared.
        assertTrue(account().getAll().isEmpty());
        assertNext(change, LoginActivity.class);
        assertEquals("654321", user("10001").getString("PassWord"));
    }

    @Test
    public void mobileBindChangesNumber() throws Exception {
        server.login();
        Activity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        type(bind, R.id.bind_new_numberEditText, "13900000002");
        click(bind, "获取验证码");
        waitForToast("成功发送验证码");
        type(bind, R.id.bind_number_verifycodeEditText, server.server.verifyCode("13900000002", 3));
        click(bind, "提交");
        confirmDialog("修改成功");
        assertNext(bind, MainActivity.class);
        assertEquals("13900000002", user("10001").getString("PhoneNumber"));
    }

    @Test
    public void screenChecksRefuseBeforeAnyRequest() throws Exception {
        server.login();
        // A one-element array lets the lambda increment the count, since a captured local variable
        // must be effectively final.
        int[] requests = {0};
        // The hook runs each time an Observable is subscribed, so any request built on an
        // Observable raises the count checked at the end.
        RxJavaHooks.setOnObservableStart((observable, onSubscribe) -> {
            requests[0]++;
            return onSubscribe;
        });
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_mobilenumberEditText, "12800000000");
        // Refusals are checked straight after the click with no waiting, since assertRefused reads
        // the latest toast at once.
        assertRefused(login, "登录", "手机号码格式有误");

        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.signup_mobilenumberEditText, "13900000001");
        // Each step fixes the field the last refusal named, so the next check is reached: a
        // 3-digit code, then a 3-character password, then nicknames of 1 and 7 characters on
        // either side of the allowed range.
        type(signup, R.id.signup_verifyCodeEditText, "123");
        assertRefused(signup, "注册", "必须是四位验证码!");
        type(signup, R.id.signup_verifyCodeEditText, "1234");
        type(signup, R.id.signup_passwordEditText, "abc");
        assertRefused(signup, "注册", "密码必须四位以上");
        type(signup, R.id.signup_passwordEditText, "abcd");
        type(signup, R.id.signup_nicknameEditText, "新");
        assertRefused(signup, "注册", "昵称必须2个字符以上,6个字符以内");
        type(signup, R.id.signup_nicknameEditText, "七个字的昵称啊");
        assertRefused(signup, "注册", "昵称必须2个字符以上,6个字符以内");

        Activity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.forgotpassword_passwordEditText, "654321");
        type(forgot, R.id.forgotpassword_confirm_passwordEditText, "654322");
        // The first pair differs only in its last digit; the second pair matches but has 5
        // characters and is refused for its length.
        assertRefused(forgot, "提交", "新密码和确认密码不同!");
        type(forgot, R.id.forgotpassword_passwordEditText, "65432");
        type(forgot, R.id.forgotpassword_confirm_passwordEditText, "65432");
        assertRefused(forgot, "提交", "新密码必须六个字符以上!");

        Activity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        type(change, R.id.new_passwordEditText, "654321");
        type(change, R.id.confirm_passwordEditText, "654322");
        assertRefused(change, "提交", "新密码和确认密码不同!");
        type(change, R.id.new_passwordEditText, "65432");
        type(change, R.id.confirm_passwordEditText, "65432");
        assertRefused(change, "提交", "新密码必须六个字符以上!");
        assertEquals(0, requests[0]);
    }

    @Test
    public void errorAnswersShowTheirMessage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_mobilenumberEditText, PHONE);
        type(login, R.id.login_passwordEditText, "wrong");
        click(login, "登录");
        waitForToast("账号或密码错误,登录失败");
        assertFalse(account().getBoolean("is_Login", false));

        server.login();
        // Replacing the stored SecurityKey with "stale" makes the server reject the next request;
        // the app then empties "Account" and the stored password stays unchanged.
        account().edit().putString("SecurityKey", "stale").commit();
        Activity change = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        type(change, R.id.old_passwordEditText, PASSWORD);
        type(change, R.id.new_passwordEditText, "654321");
        type(change, R.id.confirm_passwordEditText, "654321");
        click(change, "提交");
        waitForToast("非法的访问");
        assertTrue(account().getAll().isEmpty());
        assertEquals(PASSWORD, user("10001").getString("PassWord"));
    }

    private static SharedPreferences account() {
        // Reads the "Account" file through the application context, the same file the screens
        // write the login state to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Account", Context.MODE_PRIVATE);
    }

    private JSONObject user(String id) {
        // Scans the "users" array for a matching UserId and fails the test with the id when none
        // matches, instead of returning null.
        for (Object u : server.server.data.getJSONArray("users")) {
            if (id.equals(((JSONObject) u).getString("UserId"))) return (JSONObject) u;
        }
        throw new AssertionError("no user " + id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Clicks the button showing that text, as a user taps it. */
    private static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case, so "登录"
        // would also match a view reading "登录/注册"; the loop keeps only a Button whose text equals
        // the label.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                // performClick returns true only when a click listener ran, so a button with no
                // listener fails here.
                assertTrue(v.performClick());
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static void assertRefused(Activity a, String button, String toast) {
        click(a, button);
        // No wait is used, so the refusal must show its toast during the click itself.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void confirmDialog(String message) throws Exception {
        // Waits for any alert dialog to appear, then checks its message and taps the positive
        // button, which continues the flow.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void assertNext(Activity a, Class<?> next) throws Exception {
        // peekNextStartedActivity leaves the intent in place while waiting; getNextStartedActivity
        // then takes it, so a later call sees only newer starts.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
