/*
 * Drives LoginActivity's sign-up and login against the test API server, and checks the captcha and
 * Md5Util. form() builds a new activity and fills in email, password and captcha. When code is
 * null it uses the generator's current code, so the captcha check passes. toast() polls until the
 * latest toast equals a string resource, since server replies arrive asynchronously. The usercode
 * and emailcode prefs show what a sign-up or login stored.
 */
package com.lanridor.kboxth;

import android.content.Intent;
import android.widget.EditText;

import com.lanridor.kboxth.activity.CusWebActivity;
import com.lanridor.kboxth.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import app.video.util.CaptchaGenerator;
import app.video.util.Md5Util;
import app.video.util.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends Steps {
    private static LoginActivity form(String email, String password, String code) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        ((EditText) a.findViewById(R.id.et_code)).setText(code == null ? CaptchaGenerator.getInstance().getCode() : code);
        return a;
    }

    private static void toast(LoginActivity a, int text) throws InterruptedException {
        waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerLoginAndForgottenPassword() throws Exception {
        // A random email makes each run register a new account.
        String email = UUID.randomUUID() + "@t.test";
        // A wrong captcha is rejected at once with a toast, and the activity stays open.
        LoginActivity a = form(email, "secret", "x");
        a.findViewById(R.id.signup).performClick();
        assertTrue(ShadowToast.showedToast(a.getString(R.string.txt_captcha_err)));
        assertFalse(a.isFinishing());

        a = form(email, "secret", null);
        a.findViewById(R.id.signup).performClick();
        // A successful sign-up finishes the activity and stores a 32-character user code and the
        // email.
        toast(a, R.string.user_reg_succ);
        assertTrue(a.isFinishing());
        String ucode = PrefsUtil.getString("usercode", "", a);
        assertEquals(32, ucode.length());
        assertEquals(email, PrefsUtil.getString("emailcode", "", a));
        // Signing up again with the same email fails, whatever the password.
        a = form(email, "other", null);
        a.findViewById(R.id.signup).performClick();
        toast(a, R.string.user_reg_emailerror);

        // Clearing the user code makes the stored value show whether the login succeeded.
        PrefsUtil.putString("usercode", "", a);
        a = form(email, "wrong", null);
        a.findViewById(R.id.login).performClick();
        toast(a, R.string.user_pass_f);
        assertEquals("", PrefsUtil.getString("usercode", "", a));
        // Login with the email in upper case succeeds and restores the same user code, so the
        // email match ignores case.
        a = form(email.toUpperCase(), "secret", null);
        a.findViewById(R.id.login).performClick();
        toast(a, R.string.login_succ);
        assertEquals(ucode, PrefsUtil.getString("usercode", "", a));
        assertEquals(email, PrefsUtil.getString("emailcode", "", a));

        // The forgotten-password link opens CusWebActivity with an https address.
        a.findViewById(R.id.tv_forgetpass).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(CusWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("weburl").startsWith("https://"));
    }

    @Test
    public void captchaAndMd5Rules() throws Exception {
        LoginActivity a = form("a@b.c", "p", null);
        String code = CaptchaGenerator.getInstance().getCode();
        // The captcha is four digits; a leading space makes the check fail, and tapping the image
        // makes a new code that the check then needs.
        assertTrue(code.matches("[0-9]{4}"));
        assertTrue(a.verifyCheckCode());
        ((EditText) a.findViewById(R.id.et_code)).setText(" " + code);
        assertFalse(a.verifyCheckCode());
        a.findViewById(R.id.iv_code).performClick();
        ((EditText) a.findViewById(R.id.et_code)).setText(CaptchaGenerator.getInstance().getCode());
        assertTrue(a.verifyCheckCode());

        // Md5Util returns 32 upper-case hex digits, including for empty and non-ASCII input.
        assertEquals("E10ADC3949BA59ABBE56E057F20F883E", Md5Util.INSTANCE.md5("123456"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.INSTANCE.md5(""));
        assertEquals("A8105204604A0B11E916F3879AAE3B0B", Md5Util.INSTANCE.md5("密码"));
        // The last digit (60 px text, about 35 px wide) ends inside the 200 px image.
        for (int i = 0; i < 100; i++) {
            // Repeated 100 times, so every render must keep the last digit inside the image.
            CaptchaGenerator.getInstance().render();
            assertTrue(CaptchaGenerator.getInstance().cursorX + 35 <= 200);
        }
    }
}
