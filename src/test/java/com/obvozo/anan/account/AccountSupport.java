package com.obvozo.anan.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.obvozo.anan.TestSupport;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the account tests share: opening screens, typing, the SMS code sent, reading the backend over HTTP. */
abstract class AccountSupport extends TestSupport {

    /** Opens the screen the given one started last, with that intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + next);
        }
        return open(screen, next);
    }

    /** settle() for a screen that sends several requests at once (MainActivity's tabs, the area spinners). */
    static void settleLong() {
        for (int i = 0; i < 3; i++) {
            settle();
        }
    }

    static void waitForList(ListView list, int count) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, count + " list items");
    }

    static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** Types the phone, lets the screen's check of it come back, asks for a code; returns the code sent. */
    String requestCode(Activity page, int phoneField, int codeButton, String phone) {
        type(page, phoneField, phone);
        settle();
        waitUntil(() -> page.findViewById(codeButton).isEnabled(), "the phone checked");
        click(page, codeButton);
        waitUntil(() -> String.valueOf(shownToast()).startsWith("验证码已发送"), "the code sent");
        return smsCode(phone);
    }

    /** Types the texts into the fields, in order. */
    static void fill(Activity page, int[] fields, String... texts) {
        for (int i = 0; i < fields.length; i++) {
            type(page, fields[i], texts[i]);
        }
    }

    /** The code the backend last "sent" by SMS to the phone, or null. */
    String smsCode(String phone) {
        String code = null;
        for (JSONObject s : backend.table("Sms")) {
            if (s.optString("Tel").equals(phone)) {
                code = s.optString("Code");
            }
        }
        return code;
    }

    /** A registered user who is not signed in on this device. */
    int addUser(String phone, String password) {
        int id = signIn(phone, password);
        userInfo().edit().clear().commit();
        return id;
    }

    /** The user record as GET User/<id> answers it. */
    static JSONObject user(int id) {
        return get("User/" + id).optJSONObject("result");
    }

    static boolean loginAccepted(String phone, String password) {
        return "200".equals(get("User?loginName=" + phone + "&loginPass=" + password).optString("error_code"));
    }
}
