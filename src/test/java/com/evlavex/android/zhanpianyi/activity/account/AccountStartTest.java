/*
 * Robolectric tests of the account screens, driven as a user would from home through the personal
 * centre, against a local backend whose member table they read back. SMS codes come from standard
 * output, which SmsConsole copies while still printing it. Each check compares the backend's
 * member row with what the app saved in its settings and in the circle cookie, so a flow passes
 * only when both sides agree.
 */
package com.evlavex.android.zhanpianyi.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import backend.Backend;
import backend.Data;

import com.evlavex.android.zhanpianyi.MainActivity;
import com.evlavex.android.zhanpianyi.R;
import com.evlavex.android.zhanpianyi.StartHelper;
import com.evlavex.android.zhanpianyi.activity.personalcenter.PersonalCenterActivity;
import com.evlavex.android.zhanpianyi.shareddatasets.CommonSettingProvider;
import com.evlavex.android.zhanpianyi.shareddatasets.ExchangeVariates;
import com.evlavex.android.zhanpianyi.widget.dialog.CustomDialog;
import com.solmeno.frame.constant.CircleConstant;
import com.solmeno.frame.constant.CircleCookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each from the home screen's personal centre: register, log in (with the circle log-in step), quick log-in
 * by SMS, reset a forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {
    private Backend backend;
    /**
     * Captures standard output so verification codes the backend prints can be looked up by phone
     * number.
     */
    private StartHelper.SmsConsole console;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Installed first and removed last, so it wraps the whole life of the backend.
        console = StartHelper.SmsConsole.install();
        backend = Backend.start(0).useAsProxy();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Puts the original System.out back so later tests print as before.
        console.uninstall();
    }

    /** Asks for a code with the button of this label and waits until the stand-in sends it. */
    private String requestCode(Activity a, int button, String phone) {
        a.findViewById(button).performClick();
        // The code is printed only after the request round trip, so this waits; the last code for
        // the phone is returned, so a repeated request yields the newest.
        StartHelper.waitUntil("the SMS code", () -> console.code(phone) != null);
        return console.code(phone);
    }

    /** Home screen → personal centre → (logged out) the log-in screen. */
    private static LoginActivity loginScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalCenterActivity centre = StartHelper.tap(home, R.id.self_center, PersonalCenterActivity.class);
        // With no saved login, the account row of the personal centre leads to the log-in screen.
        return StartHelper.tap(centre, R.id.my_accunt_rel, LoginActivity.class);
    }

    private static LoginActivity logIn(LoginActivity login, String name, String password) {
        StartHelper.type(login, R.id.login_name, name);
        StartHelper.type(login, R.id.login_password, password);
        StartHelper.clickText(login, "登录");
        return login;
    }

    /** The circle account that the registration's circle log-in step saved. */
    private static void assertCircleAccount(Map<String, Object> member) {
        // The circle account name must equal the member's username and its access token the
        // member's circleToken, showing the circle log-in step ran for this member.
        assertEquals(member.get("username"), CircleCookie.getInstance().getUserAccount());
        assertEquals(member.get("circleToken"), CircleCookie.getInstance().getAccessToken());
    }

    @Test
    public void registerCreatesTheMemberAndLogsIn() {
        LoginActivity login = loginScreen();
        RegisteruserActivity reg = StartHelper.tap(login, R.id.regAccount, RegisteruserActivity.class);
        String phone = "13900000009";
        StartHelper.type(reg, R.id.phonenumber, phone);
        String code = requestCode(reg, R.id.getnumber, phone);
        StartHelper.type(reg, R.id.verificationcode, code);
        StartHelper.type(reg, R.id.password, "secret99");
        StartHelper.type(reg, R.id.invitiedCode1, "ZP10001");
        StartHelper.clickText(reg, "注册");
        // Registration counts as done when its screen finishes; the log-in screen behind it must
        // finish too.
        StartHelper.waitUntil("the registration", reg::isFinishing);
        assertTrue(login.isFinishing());

        Map<String, Object> member = backend.data.find("members", "cellPhone", phone);
        assertEquals("secret99", member.get("password"));
        assertTrue(CommonSettingProvider.MainSet.getIsLogin(ctx));
        assertEquals(member.get("token"), CommonSettingProvider.MainSet.getToken(ctx));
        assertEquals(phone, CommonSettingProvider.PersonalInfo.getPhoneNum(ctx));
        // The invite code ZP10001 links the new member to inviter 10001, read back as the Double
        // 10001.0.
        assertEquals(10001.0, member.get("inviterId"));
        // The app's own invite code is ZP followed by the new member's id as text.
        assertEquals("ZP" + Data.text(member.get("memberId")), CommonSettingProvider.PersonalInfo.getInviteCode(ctx));
        assertCircleAccount(member);
    }

    @Test
    public void aCodeIsGoodOnlyForThePhoneItWasSentTo() {
        RegisteruserActivity reg = Robolectric.buildActivity(RegisteruserActivity.class).setup().get();
        StartHelper.type(reg, R.id.phonenumber, "13900000011");
        String code = requestCode(reg, R.id.getnumber, "13900000011");
        // The code was sent to the number ending 011, but the form now names 012, so the backend
        // must refuse it.
        StartHelper.type(reg, R.id.phonenumber, "13900000012");
        StartHelper.type(reg, R.id.verificationcode, code);
        StartHelper.type(reg, R.id.password, "secret99");
        StartHelper.clickText(reg, "注册");
        StartHelper.waitUntil("the refusal", () -> "验证码错误".equals(StartHelper.lastToast()));
        assertNull(backend.data.find("members", "cellPhone", "13900000012"));
        assertFalse(CommonSettingProvider.MainSet.getIsLogin(ctx));
    }

    @Test
    public void logInSavesTheSessionAndTheCircleAccount() {
        LoginActivity login = logIn(loginScreen(), "zhangsan", "abc123");
        StartHelper.waitUntil("the log-in", login::isFinishing);

        Map<String, Object> member = backend.data.find("members", "username", "zhangsan");
        assertEquals(member.get("token"), CommonSettingProvider.MainSet.getToken(ctx));
        assertEquals("10001", CommonSettingProvider.MainSet.getMemberId(ctx));
        assertEquals("张三", CommonSettingProvider.PersonalInfo.getRealName(ctx));
        assertTrue(CommonSettingProvider.MainSet.getIsLogin(ctx));
        // Unread messages are counted from the backend for member 10001, taking every message
        // whose read field is not true, including ones where it is missing.
        int unread = backend.data.where("messages", m -> ((Number) m.get("memberId")).intValue() == 10001
                && !Boolean.TRUE.equals(m.get("read"))).size();
        assertEquals(unread, ExchangeVariates.g_unread_msg_count);
        assertTrue(CommonSettingProvider.CircleInfo.getIsLoginCircle(ctx));
        assertEquals("zhangsan", CircleCookie.getInstance().getUserAccount());
        assertEquals(member.get("circleToken"), CircleCookie.getInstance().getAccessToken());
        assertEquals("登录成功", StartHelper.lastToast());
        // Neither the main settings nor the circle account preferences may hold the plain password
        // as any value.
        for (String prefs : new String[] {"main_setting", CircleConstant.PREFS_ACCOUNT_INFO}) {
            assertFalse(ctx.getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll().containsValue("abc123"));
        }
    }

    @Test
    public void logInErrors() {
        // An empty name is refused at once with a toast; after the looper settles, zhangsan still
        // has no token in the backend, so no log-in reached it.
        LoginActivity login = logIn(loginScreen(), "", "abc123");
        assertEquals(ctx.getString(R.string.noUsername), StartHelper.lastToast());
        StartHelper.settle();
        assertNull(backend.data.find("members", "username", "zhangsan").get("token"));

        // Three wrong passwords in a row: each shows the error toast, and the third also raises
        // the forgot-password CustomDialog.
        for (int i = 1; i <= 3; i++) {
            StartHelper.type(login, R.id.login_name, "zhangsan");
            StartHelper.type(login, R.id.login_password, "wrong" + i + "x");
            StartHelper.clickText(login, "登录");
            // An effectively final copy of the loop counter, so the lambda can read it.
            int tries = i;
            StartHelper.waitUntil("the failure", () -> "用户名或密码错误".equals(StartHelper.lastToast())
                    && (tries < 3 || ShadowDialog.getLatestDialog() instanceof CustomDialog));
        }
        assertFalse(login.isFinishing());
        assertEquals("", CommonSettingProvider.MainSet.getToken(ctx));
        Dialog forgot = ShadowDialog.getLatestDialog();
        assertEquals("您是否忘记密码了？点击确定\n将跳转到忘记密码页面!",
                ((TextView) forgot.findViewById(R.id.message)).getText().toString());
        // Confirming the dialog starts the password reset screen.
        forgot.findViewById(R.id.positiveButton).performClick();
        assertEquals(ForgetAccountResetPwdActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickLogInRegistersANewPhoneAndRefusesATakenOne() {
        // 13800000000 already belongs to a member, so asking for a code brings up the taken-phone
        // dialog, and confirming it empties the phone field.
        FasterLoginActivity quick = StartHelper.tap(loginScreen(), R.id.fasterLogin, FasterLoginActivity.class);
        StartHelper.type(quick, R.id.phonenumber, "13800000000");
        quick.findViewById(R.id.getnumber).performClick();
        StartHelper.waitUntil("the taken-phone dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog taken = ShadowDialog.getLatestDialog();
        assertEquals("手机号码已存在", ((TextView) taken.findViewById(R.id.message)).getText().toString());
        taken.findViewById(R.id.positiveButton).performClick();
        assertEquals("", ((TextView) quick.findViewById(R.id.phonenumber)).getText().toString());

        String phone = "13900000010";
        StartHelper.type(quick, R.id.phonenumber, phone);
        String code = requestCode(quick, R.id.getnumber, phone);
        StartHelper.type(quick, R.id.verificationcode, code);
        // 下一步 submits phone and code; the backend creates the member and the screen finishes once
        // the session is saved.
        StartHelper.clickText(quick, "下一步");
        StartHelper.waitUntil("the quick log-in", quick::isFinishing);
        Map<String, Object> member = backend.data.find("members", "cellPhone", phone);
        assertNotNull(member);
        assertEquals(member.get("token"), CommonSettingProvider.MainSet.getToken(ctx));
        assertTrue(CommonSettingProvider.MainSet.getIsLogin(ctx));
        // No invite code was typed, so the new member's inviteCode is the empty string.
        assertEquals("", member.get("inviteCode"));
        assertCircleAccount(member);
    }

    @Test
    public void quickLogInWithAnInviteCodeStillChecksThePhoneAndSendsTheCode() {
        FasterLoginActivity quick = StartHelper.tap(loginScreen(), R.id.fasterLogin, FasterLoginActivity.class);
        StartHelper.type(quick, R.id.invitiedCode1, "ZP10001");
        StartHelper.clickText(quick, "下一步");
        // An invite code alone is not enough: with no phone the missing-phone toast shows at once.
        assertEquals(ctx.getString(R.string.noPhoneNum), StartHelper.lastToast());

        String phone = "13900000013";
        StartHelper.type(quick, R.id.phonenumber, phone);
        StartHelper.type(quick, R.id.verificationcode, requestCode(quick, R.id.getnumber, phone));
        StartHelper.clickText(quick, "下一步");
        StartHelper.waitUntil("the quick log-in", quick::isFinishing);
        // ZP10001 on the quick log-in form sets inviterId 10001, as registration does.
        assertEquals(10001.0, backend.data.find("members", "cellPhone", phone).get("inviterId"));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        LoginActivity login = loginScreen();
        ForgetAccountResetPwdActivity reset = StartHelper.tap(login, R.id.right_title_text,
                ForgetAccountResetPwdActivity.class);
        String phone = "13800000000";
        StartHelper.type(reset, R.id.registerusername_edit, phone);
        String code = requestCode(reset, R.id.getnumber1, phone);
        StartHelper.type(reset, R.id.forgetpass_verificationcode_edit, code);
        StartHelper.type(reset, R.id.password1, "newpw123");
        StartHelper.type(reset, R.id.password1again, "newpw123");
        // 完成 submits the reset; success finishes the screen and shows the reset toast.
        StartHelper.clickText(reset, "完成");
        StartHelper.waitUntil("the reset", reset::isFinishing);
        assertEquals("密码重置成功！", StartHelper.lastToast());

        // The reset went through 13800000000, yet zhangsan's old password now fails, so that phone
        // is zhangsan's. The phone with the new password is then accepted as a log-in name.
        logIn(login, "zhangsan", "abc123");
        StartHelper.waitUntil("the refusal", () -> "用户名或密码错误".equals(StartHelper.lastToast()));
        assertFalse(login.isFinishing());
        logIn(login, phone, "newpw123");
        StartHelper.waitUntil("the log-in", login::isFinishing);
        assertTrue(CommonSettingProvider.MainSet.getIsLogin(ctx));
    }
}
