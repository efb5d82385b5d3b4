/*
 * Robolectric tests that drive the account screens end to end against a local server. They fill
 * fields and click buttons on real activities, then read results from field errors, toasts,
 * started activities, the current user, the API cookie and saved credentials. Each test gets a
 * freshly started server in setUp, which tearDown stops. Server replies are asynchronous, so
 * assertions after a request first poll with Host.waitFor, and Host.settle gives the UI time to
 * catch up. The assertions show the server knows MOBILE with password "123456" and the name 小张.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.ChangePasswordActivity;
import cn.ixnolin.student.ui.ForgetPasswordActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.LoginActivity;
import cn.ixnolin.student.ui.SettingsActivity;
import cn.ixnolin.student.ui.SignUpActivity;
import cn.ixnolin.student.ui.fragment.HomeTabCommunityFragment;
import cn.ixnolin.student.ui.fragment.HomeTabMeFragment;

/** Log in, register, forgotten and changed password, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * MOBILE already has an account, since registering it is refused. NEW_MOBILE has none, so
     * signing it up succeeds.
     */
    private static final String MOBILE = "13800138000";
    private static final String NEW_MOBILE = "13700137001";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads the error set by the screen's own validation, which is null when the field passed.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    private LoginActivity login() {
        return (LoginActivity) Host.start(new Intent(app, LoginActivity.class));
    }

    /** fills the login form and taps "log in"; the error on the field that failed, if any */
    private LoginActivity logIn(String mobile, String password) {
        LoginActivity login = login();
        type(login, R.id.mobile, mobile);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * Only the latest toast is compared, so callers poll it inside waitFor until the server's
     * reply is shown.
     */
    private boolean toastIs(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** an SMS code asked for by tapping the screen's code button */
    private String smsCode(Activity screen, int button, String mobile) {
        // The code is read back from the server for that mobile instead of from an SMS. The
        // request is asynchronous, so the test polls until the code exists.
        screen.findViewById(button).performClick();
        assertTrue(Host.waitFor(() -> server.smsCode(mobile) != null));
        return server.smsCode(mobile);
    }

    @Test
    public void logInGoesHomeToTheCommunityTabAndMeHeaderAndSendsTheSessionCookie() {
        final LoginActivity login = logIn(MOBILE, "123456");
        // A successful login finishes the login screen and starts home, which is taken as the next
        // started activity.
        assertTrue(Host.waitFor(login::isFinishing));
        final HomeActivity home = (HomeActivity) Host.next();
        Host.settle(300);

        assertTrue(Host.fragmentView(home, HomeTabCommunityFragment.class).isShown());
        final ImageButton box = home.findViewById(R.id.message_box);
        // the unread count is above 0 only for the session's user
        assertTrue(Host.waitFor(() -> shadowOf(box.getDrawable()).getCreatedFromResId() == R.mipmap.ic_home_message_mention));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        Host.settle(300);
        // Child 2 of the tab strip is the Me tab. Once it is selected, its header shows the user's
        // name from the server.
        View me = Host.fragmentView(home, HomeTabMeFragment.class);
        assertEquals("小张", ((TextView) me.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void logInRefusesAnEmptyOrMalformedMobileAndAShortPasswordAndShowsTheServerRefusal() {
        // Each case opens a fresh login screen. The checks run before any request, so the error is
        // already set when logIn returns. The second mobile has only ten digits.
        assertEquals("请输入手机号", error(logIn("", "123456"), R.id.mobile).toString());
        assertEquals("手机号格式不正确", error(logIn("1380013800", "123456"), R.id.mobile).toString());
        assertEquals("密码不少于6位", error(logIn(MOBILE, "12345"), R.id.password).toString());
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // The loop above drains the activities started so far, so the assertNull below sees only
        // this attempt. A wrong password shows the server's refusal, leaves no session and stays
        // on login.
        final LoginActivity wrong = logIn(MOBILE, "654321");
        assertTrue(Host.waitFor(() -> toastIs("手机号或密码错误")));
        assertFalse(UserLogic.isLogin());
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void registerWithTheSmsCodeCountsDownAndLogsInAndATakenMobileIsRefused() {
        LoginActivity login = login();
        login.findViewById(R.id.sign_up).performClick();
        final SignUpActivity signUp = (SignUpActivity) Host.next();
        type(signUp, R.id.name, "王五");
        type(signUp, R.id.mobile, NEW_MOBILE);
        type(signUp, R.id.password, "abcdef");
        String code = smsCode(signUp, R.id.get_verify_code, NEW_MOBILE);
        // After 1.1 s the code button is disabled and counting down. The pattern accepts 50–59
        // seconds left, so timing slack does not fail the check.
        Host.settle(1100);
        Button button = signUp.findViewById(R.id.get_verify_code);
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString(), button.getText().toString().matches("5\\d秒后重发"));
        type(signUp, R.id.verify_code, code);
        signUp.findViewById(R.id.sign_up).performClick();

        assertTrue(Host.waitFor(signUp::isFinishing));
        // Registration also logs in: a result is set for the caller, the new user becomes current
        // and a cookie is stored.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_MOBILE, User.getCurrentUser().getMobile());
        assertFalse(ApiClient.getCookie().isEmpty());

        // A second sign-up with the already registered MOBILE gets its SMS code but is refused on
        // submit and stays open.
        final SignUpActivity taken = (SignUpActivity) Host.start(new Intent(app, SignUpActivity.class));
        type(taken, R.id.name, "张三");
        type(taken, R.id.mobile, MOBILE);
        type(taken, R.id.password, "abcdef");
        type(taken, R.id.verify_code, smsCode(taken, R.id.get_verify_code, MOBILE));
        taken.findViewById(R.id.sign_up).performClick();
        assertTrue(Host.waitFor(() -> toastIs("该手机号已注册")));
        assertFalse(taken.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndMismatchedPasswordsAreRefused() {
        LoginActivity login = login();
        login.findViewById(R.id.forgot_password).performClick();
        final ForgetPasswordActivity forget = (ForgetPasswordActivity) Host.next();
        // No id is used for the submit button; the test takes it as the last child of the form
        // that holds the confirm field.
        ViewGroup form = (ViewGroup) forget.findViewById(R.id.confirm_password).getParent();
        View submit = form.getChildAt(form.getChildCount() - 1);
        type(forget, R.id.mobile, MOBILE);
        type(forget, R.id.verification_code, smsCode(forget, R.id.get_verification_code, MOBILE));
        type(forget, R.id.new_password, "654321");
        type(forget, R.id.confirm_password, "654320");
        submit.performClick();
        // The mismatch is caught locally, before any request, so the error is set at once and the
        // screen stays open.
        assertEquals("两次输入的密码不一致", error(forget, R.id.confirm_password).toString());
        assertFalse(forget.isFinishing());

        type(forget, R.id.confirm_password, "654321");
        submit.performClick();
        assertTrue(Host.waitFor(forget::isFinishing));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows that the server now holds it.
        Host.login(MOBILE, "654321");
    }

    @Test
    public void changedPasswordIsUsedByTheNextAutomaticLogin() {
        Host.login(MOBILE, "123456");
        SettingsActivity settings = (SettingsActivity) Host.start(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.change_password).performClick();
        final ChangePasswordActivity change = (ChangePasswordActivity) Host.next();
        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "abcdef");
        type(change, R.id.confirm_password, "abcdef");
        change.findViewById(R.id.sure).performClick();
        assertTrue(Host.waitFor(change::isFinishing));
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        // Only the in-memory session is dropped; the saved credentials stay. Calling isFirstStart
        // before launch, as AppStartTest's later-start case does, leads the launch to the
        // automatic login, which succeeds only if the changed password was saved.
        User.setCurrentUser(null);
        ApiClient.setCookie(null);
        AppConfig.isFirstStart();
        Host.launch();
        Host.settle(2500);
        assertTrue(Host.waitFor(UserLogic::isLogin));
    }

    @Test
    public void changePasswordChecksTheFormAndShowsTheServerRefusalOfAWrongOldPassword() {
        Host.login(MOBILE, "123456");
        final ChangePasswordActivity change = (ChangePasswordActivity) Host.start(new Intent(app, ChangePasswordActivity.class));
        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "abc");
        type(change, R.id.confirm_password, "abc");
        change.findViewById(R.id.sure).performClick();
        // A three-letter new password fails the length check first.
        assertEquals(change.getString(R.string.error_incorrect_new_password), error(change, R.id.new_password).toString());
        type(change, R.id.new_password, "abcdef");
        type(change, R.id.confirm_password, "abcdeg");
        change.findViewById(R.id.sure).performClick();
        // This screen puts the mismatch error on the new-password field, while the
        // forgotten-password screen puts it on the confirm field.
        assertEquals(change.getString(R.string.error_confirm_password_not_match), error(change, R.id.new_password).toString());

        // With both new fields now matching, only the wrong old password is left for the server to
        // refuse, and the saved password must stay the old one.
        type(change, R.id.old_password, "1234567");
        type(change, R.id.confirm_password, "abcdef");
        change.findViewById(R.id.sure).performClick();
        assertTrue(Host.waitFor(() -> toastIs("原密码不正确")));
        assertFalse(change.isFinishing());
        assertEquals("123456", AppConfig.getPassword());
    }

    @Test
    public void settingsShowTheVersionAndLogoutClearsTheSessionAndOpensLogin() {
        Host.login(MOBILE, "123456");
        SettingsActivity settings = (SettingsActivity) Host.start(new Intent(app, SettingsActivity.class));
        assertEquals("v1.0.1", ((TextView) settings.findViewById(R.id.version_name)).getText().toString());
        settings.findViewById(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout asks for confirmation, and the positive button confirms it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(100);

        assertFalse(UserLogic.isLogin());
        // Logout clears the cookie and the saved password but keeps the username.
        assertEquals("", ApiClient.getCookie());
        assertEquals("", AppConfig.getPassword());
        assertEquals(MOBILE, AppConfig.getUsername());
        assertTrue(settings.isFinishing());
        // The settings screen finishes, and login is the next started activity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
