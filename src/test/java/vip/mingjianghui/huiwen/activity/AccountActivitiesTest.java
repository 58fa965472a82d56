/*
 * Tests the login and account-editing screens under Robolectric. Each test opens a screen through
 * the base class helpers, types into its bound fields and clicks. It then waits for the
 * asynchronous reply and checks the toast, the stored preferences, the broadcasts or the backend's
 * user record. loginAs and storeLogin set a valid or an expired session beforehand without going
 * through the UI. Toasts are read as the latest one, so a check that repeats an earlier message
 * resets the toast shadow first.
 */
package vip.mingjianghui.huiwen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountActivitiesTest extends ScreenTestBase {
    private static <T extends BaseActivity> T openAccount(Class<T> screen) {
        // Every account screen is given a photo URL extra and a nickname extra, which those
        // screens read when they start.
        return open(screen, "photoUrl", "", "nickName", "xiaoming");
    }

    @Test
    public void emptyFieldsAreRefusedWithAToast() {
        ModifyNameActivity name = openAccount(ModifyNameActivity.class);
        name.nickname_editText.setText("");
        name.saveTextView.performClick();
        // Only the latest toast is read, so each refusal has to be checked right after its own
        // click.
        assertEquals("昵称修改为空", ShadowToast.getTextOfLatestToast());

        ModifyParentMobileActivity phone = openAccount(ModifyParentMobileActivity.class);
        phone.saveTextView.performClick();
        assertEquals("家长手机号修改为空", ShadowToast.getTextOfLatestToast());

        ModifyPwdActivity pwd = openAccount(ModifyPwdActivity.class);
        pwd.saveTextView.performClick();
        // With both fields empty the old password is refused first; filling it moves the refusal
        // on to the new password.
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        pwd.oldpwd_editText.setText("123456");
        pwd.saveTextView.performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hidePasswordTogglesTheOldPassword() {
        ModifyPwdActivity pwd = openAccount(ModifyPwdActivity.class);
        // The old password starts visible; each click on hidpwd1 switches between masked and
        // plain.
        assertFalse(pwd.oldpwd_editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.hidpwd1.performClick();
        assertTrue(pwd.oldpwd_editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.hidpwd1.performClick();
        assertFalse(pwd.oldpwd_editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void loginStoresTheSessionAndFinishes() {
        LoginActivity login = open(LoginActivity.class);
        login.username_editText.setText("xiaoming");
        login.password_editText.setText("123456");
        login.loginTextView.performClick();
        // The request is asynchronous, so the test waits until finish marks the screen as
        // finishing instead of asserting right after the click.
        waitFor(login::isFinishing);
        SharedPreferences prefs = login.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The stored token must equal the one the backend issued for user 101, which shows the
        // reply's data was saved as-is.
        assertEquals(backend.user("101").get("token").getAsString(), prefs.getString("sessionkey", "0"));
        assertEquals("101", prefs.getString("userId", "0"));
        assertEquals("xiaoming", prefs.getString("username", "0"));
        // sessionTime must parse as a long; an empty value would throw NumberFormatException and
        // fail the test.
        assertNotNull(Long.valueOf(prefs.getString("sessionTime", "")));
    }

    @Test
    public void changeNicknameIsStored() {
        // Stores a valid session for user 101 so the request passes the backend's token check.
        loginAs("101");
        ModifyNameActivity name = openAccount(ModifyNameActivity.class);
        name.nickname_editText.setText("小明同学");
        name.saveTextView.performClick();
        waitFor(name::isFinishing);
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        // The backend record must hold the new name too, not only the toast.
        assertEquals("小明同学", backend.user("101").get("username").getAsString());
    }

    @Test
    public void bindParentPhoneIsStoredAndBroadcast() {
        loginAs("101");
        ModifyParentMobileActivity phone = openAccount(ModifyParentMobileActivity.class);
        phone.parentmobile_editText.setText("13800000000");
        phone.saveTextView.performClick();
        waitFor(phone::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The phone ends up in two places, the local parentInfo preferences and the backend
        // record.
        assertEquals("13800000000", phone.getSharedPreferences("parentInfo", Context.MODE_PRIVATE).getString("parentmobile", ""));
        assertEquals("13800000000", backend.user("101").get("parentPhone").getAsString());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the first broadcast is checked; it must carry this action with what=1.
        assertEquals("com.aotimes.lywx.parentphone.change", sent.get(0).getAction());
        assertEquals(1, sent.get(0).getIntExtra("what", 0));
    }

    @Test
    public void changePasswordTakesEffectAtLogin() {
        loginAs("101");
        ModifyPwdActivity pwd = openAccount(ModifyPwdActivity.class);
        pwd.oldpwd_editText.setText("123456");
        pwd.newpwd_editText.setText("abcdef");
        pwd.saveTextView.performClick();
        waitFor(pwd::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // A login with the new password must now succeed, which shows the change reached the
        // backend.
        assertNotNull(backend.login("xiaoming", "abcdef"));
    }

    @Test
    public void refusalsShowTheServersMessage() {
        LoginActivity login = open(LoginActivity.class);
        login.username_editText.setText("xiaoming");
        login.password_editText.setText("wrong");
        login.loginTextView.performClick();
        // A refused login toasts the server's msg and keeps the screen open.
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());

        loginAs("101");
        ModifyPwdActivity pwd = openAccount(ModifyPwdActivity.class);
        pwd.oldpwd_editText.setText("wrong");
        pwd.newpwd_editText.setText("abcdef");
        pwd.saveTextView.performClick();
        waitForToast("原密码错误");
        assertFalse(pwd.isFinishing());

        // Stores a token the backend does not know, so the next two requests come back as expired.
        storeLogin("101", "stale-token");
        ModifyNameActivity name = openAccount(ModifyNameActivity.class);
        name.nickname_editText.setText("小明同学");
        name.saveTextView.performClick();
        waitForToast("登录已过期，请重新登录");
        ModifyParentMobileActivity phone = openAccount(ModifyParentMobileActivity.class);
        phone.parentmobile_editText.setText("13800000000");
        // The second screen expects the same toast text, so the reset makes sure the toast comes
        // from this click and not from the previous screen.
        ShadowToast.reset();
        phone.saveTextView.performClick();
        waitForToast("登录已过期，请重新登录");
        // An expired session must leave both screens open and the backend's name unchanged.
        assertFalse(name.isFinishing() || phone.isFinishing());
        assertEquals("xiaoming", backend.user("101").get("username").getAsString());
    }
}
