/*
 * Checks the volunteer application page against the backend's Volunteer table. The page shows the
 * chosen province and city, a status line, and an apply button whose enabled state the tests check
 * for each status. Opened with empty province and city, it shows the user's own application and
 * its area, so tests reopen it that way after applying. Choosing another area goes through
 * SelectProvince with modal 1, and the test delivers that picker's result directly.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.SelectProvince;
import com.obvozo.anan.activity.letter.VolunteerPage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class VolunteerTest extends AccountSupport {

    private static VolunteerPage openVolunteer(String province, String city) {
        // Empty strings for province and city make the page fall back to the user's own
        // application.
        return open(VolunteerPage.class, new Intent()
                .putExtra("province", province).putExtra("city", city).putExtra("position", 7));
    }

    private static void waitForStatus(VolunteerPage page, String status) {
        // Polls the status text, which is filled only after the backend answers.
        waitUntil(() -> status.equals(text(page.findViewById(R.id.volunteer_layout2_texts))), status);
    }

    private static Button button(VolunteerPage page) {
        return page.findViewById(R.id.volunteer_btn);
    }

    /** An application held by the backend, as another user (or the reviewer) left it. */
    private void application(int userId, String province, String city, int status) throws JSONException {
        // Status values as these tests use them: 0 while pending, 1 for the area's volunteer, 2
        // after rejection.
        backend.table("Volunteer").add(new JSONObject().put("UserId", userId).put("Province", province).put("City", city).put("Status", status));
    }

    @Test
    public void applyForAFreeArea() {
        int id = signIn("13400000001", "secret66");
        VolunteerPage page = openVolunteer("四川省", "成都市");
        waitForStatus(page, "该地区暂无志愿者");
        assertEquals("四川省成都市", text(page.findViewById(R.id.volunteer_layout1_texts)));
        assertTrue(button(page).isEnabled());

        click(page, R.id.volunteer_btn);
        waitForToast("申请成功");
        assertFalse(button(page).isEnabled());
        // Applying adds one row holding the user, the city and pending status 0.
        List<JSONObject> held = backend.table("Volunteer");
        assertEquals(1, held.size());
        assertEquals(id, held.get(0).optInt("UserId"));
        assertEquals("成都市", held.get(0).optString("City"));
        assertEquals(0, held.get(0).optInt("Status"));

        VolunteerPage again = openVolunteer("", "");
        waitForStatus(again, "申请正在审核中");
        assertEquals("四川省成都市", text(again.findViewById(R.id.volunteer_layout1_texts)));
        assertFalse(button(again).isEnabled());
    }

    @Test
    public void areaTakenAnotherAreaPickedAndRejection() throws Exception {
        int other = addUser("13400000002", "secret66");
        // The status line names the area's volunteer by RealName, so the other user needs one.
        backend.user(other).put("RealName", "李律师");
        application(other, "广东省", "广州市", 1);
        int id = signIn("13400000003", "secret66");

        VolunteerPage page = openVolunteer("广东省", "广州市");
        waitForStatus(page, "该地区志愿者为李律师");
        assertFalse(button(page).isEnabled());

        // another area: the picker (modal 1) goes down to the county, the page takes province and city
        click(page, R.id.volunteer_layout1);
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectProvince.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("modal", 0));
        // Delivers what SelectProvince returns at modal 1. The result code is the position the
        // page sent, and the county is included, but the page keeps only province and city.
        shadowOf(page).receiveResult(picker, picker.getIntExtra("position", 0), new Intent().putExtra("i", 2)
                .putExtra("province", "广东省").putExtra("city", "深圳市").putExtra("county", "南山区"));
        waitForStatus(page, "该地区暂无志愿者");
        assertEquals("广东省深圳市", text(page.findViewById(R.id.volunteer_layout1_texts)));
        assertTrue(button(page).isEnabled());

        // a pending application of one's own: the server refuses a second
        application(id, "浙江省", "杭州市", 0);
        click(page, R.id.volunteer_btn);
        waitForToast("您的申请正在审核中");

        // after a rejection one may apply again
        backend.table("Volunteer").get(1).put("Status", 2);
        VolunteerPage rejected = openVolunteer("", "");
        waitForStatus(rejected, "审核不通过");
        assertTrue(button(rejected).isEnabled());
        click(rejected, R.id.volunteer_btn);
        waitForToast("申请成功");
        assertEquals(0, backend.table("Volunteer").get(2).optInt("Status"));
        assertEquals("杭州市", backend.table("Volunteer").get(2).optString("City"));
    }
}
