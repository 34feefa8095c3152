/*
 * Covers registration from the login screen. An SMS code is requested for a new phone, the form is
 * filled and a lawyer choice made, and commit creates the backend user and starts MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP. Local checks run in the order the form applies them: phone format,
 * code, password length, match, lawyer choice. The terms checkbox switches the commit button off
 * and on. A registered phone is refused as soon as it is typed, a wrong code is refused by the
 * server with no user created, and the agreement link loads the server's text into a WebView.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.AgreementPage;
import com.obvozo.anan.activity.RegisterAty;

import org.json.JSONObject;
import org.junit.Test;

public class RegisterTest extends AccountSupport {

    /** The register screen as a logged-out person reaches it: login screen, "免费注册". */
    private RegisterAty openRegister() {
        // Reaches the screen through the login fragment's register link rather than opening it
        // directly, so the path from MainActivity is covered too.
        MainActivity main = open(MainActivity.class, new Intent());
        settleLong();
        click(main, R.id.login_free_register);
        return follow(main, RegisterAty.class);
    }

    /**
     * Listed in the order the fill calls pass their values: code, password, repeat.
     */
    private static final int[] FIELDS = {R.id.register_vCode_editText, R.id.register_password_editText,
            R.id.register_again_password_editText};

    @Test
    public void registerWithSmsCodeCreatesTheAccount() {
        RegisterAty page = openRegister();
        String code = requestCode(page, R.id.register_phone_editText, R.id.register_vCode_button, "13912345678");
        Button codeButton = page.findViewById(R.id.register_vCode_button);
        // the 60-s countdown goes on after the code is sent
        assertFalse(codeButton.isEnabled());
        assertTrue(text(codeButton).endsWith("s后重新获取验证码"));

        fill(page, FIELDS, code, "secret66", "secret66");
        // Choosing radioButton1 leads to UserType 1 on the backend, as asserted below.
        click(page, R.id.register_radioButton1);
        click(page, R.id.register_commit);
        Intent next = waitForStarted(page, MainActivity.class);

        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        JSONObject user = backend.userByName("13912345678");
        assertEquals(user.optInt("UserId"), userInfo().getInt("userId", 0));
        assertEquals("13912345678", userInfo().getString("phone", ""));
        assertEquals("secret66", user.optString("Password"));
        assertEquals(1, user.optInt("UserType"));
        assertTrue(loginAccepted("13912345678", "secret66"));
    }

    @Test
    public void registerRefusals() {
        addUser("13800000001", "secret66");
        RegisterAty page = open(RegisterAty.class, new Intent());
        Button codeButton = page.findViewById(R.id.register_vCode_button);

        // a phone already registered: told at once, no code
        type(page, R.id.register_phone_editText, "13800000001");
        waitForToast("该手机号已注册！");
        // The lookup runs on typing alone and keeps the code button off for a number that is
        // already taken.
        assertFalse(codeButton.isEnabled());

        // the checks before anything is sent
        type(page, R.id.register_phone_editText, "12345");
        click(page, R.id.register_commit);
        assertEquals("账号不匹配手机格式！", shownToast());
        type(page, R.id.register_phone_editText, "13800000002");
        // Each fill below fixes the previous refusal and fails the next check, so each click
        // produces exactly one message.
        fill(page, FIELDS, "", "secret66", "secret66");
        click(page, R.id.register_commit);
        assertEquals("请输入验证码！", shownToast());
        fill(page, FIELDS, "123456", "12345", "12345");
        click(page, R.id.register_commit);
        assertEquals("密码长度限6到26个字符！", shownToast());
        fill(page, FIELDS, "123456", "secret66", "secret67");
        click(page, R.id.register_commit);
        assertEquals("两次密码不相符！", shownToast());
        fill(page, FIELDS, "123456", "secret66", "secret66");
        click(page, R.id.register_commit);
        // No radio button has been clicked yet, so the lawyer question is the last local refusal.
        assertEquals("请选择是否为注册律师！", shownToast());

        // without agreeing to the terms the button is off
        click(page, R.id.register_check);
        assertFalse(page.findViewById(R.id.register_commit).isEnabled());
        // The second click restores the agreement and re-enables commit for the server step.
        click(page, R.id.register_check);
        assertTrue(page.findViewById(R.id.register_commit).isEnabled());

        // a wrong code is refused by the server with its reason
        String code = requestCode(page, R.id.register_phone_editText, R.id.register_vCode_button, "13800000002");
        // A code sure to differ from the sent one. radioButton2 answers the lawyer question, so
        // only the code can fail.
        fill(page, FIELDS, code.equals("000000") ? "111111" : "000000", "secret66", "secret66");
        click(page, R.id.register_radioButton2);
        click(page, R.id.register_commit);
        waitForToast("验证码错误");
        assertNull(backend.userByName("13800000002"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void agreementShowsTheServersText() {
        RegisterAty page = open(RegisterAty.class, new Intent());
        click(page, R.id.register_agreement);
        AgreementPage agreement = follow(page, AgreementPage.class);
        assertEquals("使用协议", text(agreement.findViewById(R.id.note_detail_title_view_center)));
        WebView web = agreement.findViewById(R.id.agreement_content);
        // The WebView gets its text through loadDataWithBaseURL once the server answers, so the
        // test polls the shadow until a load has happened.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "agreement text");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("注册即表示同意本协议"));
    }
}
