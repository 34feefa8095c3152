/*
 * Logs in through the form of a logged-out MainActivity and checks what is kept afterwards. A
 * successful login starts MainActivity again with FLAG_ACTIVITY_CLEAR_TOP. It also makes the phone
 * number the current EMClient user and copies the backend's user fields into the stored user info.
 * Reopening with that intent shows the notes tab. Refusals are checked in the order the form
 * validates: empty phone, bad phone format, empty password, then a wrong password reported by the
 * server.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.hyphenate.chat.EMClient;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.fragments.NoteFragment;

import org.junit.Test;

public class LoginTest extends AccountSupport {

    /**
     * Opens MainActivity with no user stored and lets it settle, so the login form is what is on
     * screen.
     */
    private MainActivity loggedOutMain() {
        MainActivity main = open(MainActivity.class, new Intent());
        settleLong();
        return main;
    }

    @Test
    public void loginStoresTheUserAndShowsNotes() throws Exception {
        int id = addUser("17700000001", "secret66");
        // Background is JSON null on the server. The assertions below show it is stored as an
        // empty string, and that Address is kept under area.
        backend.user(id).put("Province", "浙江省").put("City", "杭州市").put("Address", "西湖区")
                .put("HeadImg", "h1.jpg").put("Background", org.json.JSONObject.NULL);
        MainActivity main = loggedOutMain();
        type(main, R.id.login_name, "17700000001");
        type(main, R.id.login_password, "secret66");
        click(main, R.id.login_button);
        Intent next = waitForStarted(main, MainActivity.class);

        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("17700000001", EMClient.getInstance().getCurrentUser());
        assertEquals(id, userInfo().getInt("userId", 0));
        assertEquals("17700000001", userInfo().getString("phone", null));
        assertEquals("17700000001", userInfo().getString("username", null));
        assertEquals("浙江省", userInfo().getString("province", null));
        assertEquals("杭州市", userInfo().getString("city", null));
        assertEquals("西湖区", userInfo().getString("area", null));
        assertEquals("h1.jpg", userInfo().getString("headImg", null));
        assertEquals("", userInfo().getString("background", null));

        // The loop keeps the last fragment that is not hidden, so that fragment decides the check.
        MainActivity again = open(MainActivity.class, next);
        Fragment notes = null;
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                notes = f;
            }
        }
        assertTrue(notes instanceof NoteFragment);
    }

    @Test
    public void loginRefusals() {
        addUser("13700000002", "secret66");
        MainActivity main = loggedOutMain();
        click(main, R.id.login_button);
        assertEquals("请输入手机号！", shownToast());
        // Ten digits fail the phone format check before the password is looked at.
        type(main, R.id.login_name, "1370000000");
        click(main, R.id.login_button);
        assertEquals("账号不匹配手机格式！", shownToast());
        type(main, R.id.login_name, "13700000002");
        click(main, R.id.login_button);
        assertEquals("请输入密码！", shownToast());

        type(main, R.id.login_password, "secret67");
        click(main, R.id.login_button);
        // The wrong password passes every local check, so the refusal comes from the server as a
        // toast. Nothing is started and no userId is stored.
        waitForToast("密码错误");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(userInfo().contains("userId"));
    }
}
