package vip.mingjianghui.huiwen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {
    private static <T extends BaseActivity> T open(Class<T> screen) {
        Intent intent = new Intent().putExtra("photoUrl", "").putExtra("nickName", "A");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void emptyFieldsAreRefusedWithAToast() {
        ModifyNameActivity name = open(ModifyNameActivity.class);
        name.nickname_editText.setText("");
        name.saveTextView.performClick();
        assertEquals("昵称修改为空", ShadowToast.getTextOfLatestToast());

        ModifyParentMobileActivity phone = open(ModifyParentMobileActivity.class);
        phone.saveTextView.performClick();
        assertEquals("家长手机号修改为空", ShadowToast.getTextOfLatestToast());

        ModifyPwdActivity pwd = open(ModifyPwdActivity.class);
        pwd.saveTextView.performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        pwd.oldpwd_editText.setText("123456");
        pwd.saveTextView.performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hidePasswordTogglesTheOldPassword() {
        ModifyPwdActivity pwd = open(ModifyPwdActivity.class);
        assertFalse(pwd.oldpwd_editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.hidpwd1.performClick();
        assertTrue(pwd.oldpwd_editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.hidpwd1.performClick();
        assertFalse(pwd.oldpwd_editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
