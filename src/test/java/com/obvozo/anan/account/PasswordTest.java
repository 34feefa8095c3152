/*
 * Covers resetting a forgotten password from the login screen and changing one while signed in.
 * The reset flow requests an SMS code for a known phone, fills code, password and repeat, and on
 * commit starts MainActivity with the user id stored. After that only the new password logs in.
 * Reset refusals are local first (mismatch, length) and then from the server (wrong code), and the
 * old password keeps working. The change flow checks length before match, then the old password on
 * the server, and on success restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.FindPasswordPage;
import com.obvozo.anan.activity.letter.ChangePasswordPage;

import org.junit.Test;

/** Find password (from the login screen) and change password. */
public class PasswordTest extends AccountSupport {

    /**
     * Listed in the order the fill calls pass their values: code, new password, repeat.
     */
    private static final int[] FIELDS = {R.id.find_vCode_editText, R.id.find_password_editText,
            R.id.find_again_password_editText};

    @Test
    public void findPasswordSetsANewOne() {
        int id = addUser("13600000001", "forgot66");
        MainActivity main = open(MainActivity.class, new Intent());
        settleLong();
        click(main, R.id.login_find_password);
        FindPasswordPage page = follow(main, FindPasswordPage.class);

        String code = requestCode(page, R.id.find_phone_et, R.id.find_vCode_button, "13600000001");
        fill(page, FIELDS, code, "newpass66", "newpass66");
        click(page, R.id.find_commit_btn);
        waitForStarted(page, MainActivity.class);

        assertEquals(id, userInfo().getInt("userId", 0));
        assertTrue(loginAccepted("13600000001", "newpass66"));
        assertFalse(loginAccepted("13600000001", "forgot66"));
    }

    @Test
    public void findPasswordRefusals() {
        addUser("13600000002", "forgot66");
        FindPasswordPage page = open(FindPasswordPage.class, new Intent());
        click(page, R.id.find_vCode_button);
        assertEquals("请输入手机号！", shownToast());

        // Typing an unknown phone is enough to trigger the lookup. The toast appears without a
        // click, and the code button stays off.
        type(page, R.id.find_phone_et, "13600000009");
        waitForToast("没有找到该用户！");
        assertFalse(page.findViewById(R.id.find_vCode_button).isEnabled());

        String code = requestCode(page, R.id.find_phone_et, R.id.find_vCode_button, "13600000002");
        fill(page, FIELDS, code, "newpass66", "newpass67");
        click(page, R.id.find_commit_btn);
        assertEquals("两次密码不相符！", shownToast());
        fill(page, FIELDS, code, "new", "new");
        click(page, R.id.find_commit_btn);
        assertEquals("密码长度限6到26个字符", shownToast());
        // A code sure to differ from the one sent: 111111 if the real code happens to be 000000,
        // otherwise 000000.
        fill(page, FIELDS, code.equals("000000") ? "111111" : "000000", "newpass66", "newpass66");
        click(page, R.id.find_commit_btn);
        waitForToast("验证码错误");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(loginAccepted("13600000002", "forgot66"));
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        int id = signIn("13600000003", "oldpass66");
        ChangePasswordPage page = open(ChangePasswordPage.class, new Intent());
        assertEquals("修改密码", text(page.findViewById(R.id.note_detail_title_view_center)));

        type(page, R.id.change_password_old_et, "oldpass66");
        // new has three characters, under the six-character minimum, so the length check refuses
        // it before the two fields are compared.
        type(page, R.id.change_password_new_et, "new");
        type(page, R.id.change_password_again_et, "new");
        click(page, R.id.change_password_btn);
        assertEquals("密码长度限6到26个字符！", shownToast());
        // Only the new field changes, so new&pass#66 against the repeat value new fails the match
        // check.
        type(page, R.id.change_password_new_et, "new&pass#66");
        click(page, R.id.change_password_btn);
        assertEquals("两次密码不相符！", shownToast());

        // With both new fields now equal, the wrong old password reaches the server, which refuses
        // it and leaves the old password valid.
        type(page, R.id.change_password_old_et, "wrongpass");
        type(page, R.id.change_password_again_et, "new&pass#66");
        click(page, R.id.change_password_btn);
        waitForToast("原密码错误");
        assertTrue(loginAccepted("13600000003", "oldpass66"));

        type(page, R.id.change_password_old_et, "oldpass66");
        click(page, R.id.change_password_btn);
        Intent next = waitForStarted(page, MainActivity.class);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(id, userInfo().getInt("userId", 0));
        // The & and # characters reach the backend's Password unchanged.
        assertEquals("new&pass#66", backend.user(id).optString("Password"));
    }
}
