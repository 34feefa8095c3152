/*
 * Saves profile fields through three screens and reads each one back from the backend.
 * ModifyPerson takes free text. ModifyDingSelect takes a list choice and sends nothing until a row
 * is picked. ModifyAreaPage uses three chained spinners for province, city and county, plus
 * organisation and street address. Every screen finishes with its position as the result code, and
 * the area screen also writes the new names into the stored user info. The spinner lists arrive
 * one after another, so the test waits for each level before picking at the next.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.ModifyDingSelect;
import com.obvozo.anan.activity.ModifyPerson;
import com.obvozo.anan.activity.letter.ModifyAreaPage;
import com.obvozo.anan.data.CommonTypeData;

import org.json.JSONObject;
import org.junit.Test;

/** Profile fields and the address, each read back from GET User/<id>. */
public class ProfileTest extends AccountSupport {

    private static void waitForResult(Activity page, int code) {
        // Polls until the page has finished itself, then checks the result code against the
        // expected position.
        waitUntil(page::isFinishing, page.getClass().getSimpleName() + " to finish");
        assertEquals(code, shadowOf(page).getResultCode());
    }

    @Test
    public void textFieldIsSaved() {
        int id = signIn("13500000001", "secret66");
        // real name (4), nickname (5) and organisation (8) take the same path; the nickname here
        ModifyPerson page = open(ModifyPerson.class, new Intent()
                .putExtra("position", 5).putExtra("userId", id).putExtra("info", "旧值"));
        assertEquals("旧值", text(page.findViewById(R.id.modify_content)));
        // The space and ampersand must reach the backend's NickName unchanged.
        type(page, R.id.modify_content, "小张 & 律师");
        click(page, R.id.modify_title_save);
        waitForResult(page, 5);
        assertEquals("已修改", shownToast());
        assertEquals("小张 & 律师", shadowOf(page).getResultIntent().getStringExtra("result"));
        assertEquals("小张 & 律师", user(id).optString("NickName"));
    }

    @Test
    public void choicesAreSaved() {
        int id = signIn("13500000002", "secret66");
        // sex: the text of the item; member type: its index (1 = 注册律师)
        Object[][] cases = {{6, 1, "女", "Sex", "女"}, {7, 3, "5-10年", "Years", "5-10年"}, {11, 0, "0", "UserType", "0"}};
        for (Object[] c : cases) {
            ModifyDingSelect page = open(ModifyDingSelect.class, new Intent()
                    .putExtra("position", (int) c[0]).putExtra("userId", id));
            ListView list = page.findViewById(R.id.modify_s_list);
            // saving before a choice sends nothing
            click(page, R.id.modify_title_save);
            assertFalse(page.isFinishing());
            pick(list, (int) c[1]);
            click(page, R.id.modify_title_save);
            // The page's result code is the position it was opened with.
            waitForResult(page, (int) c[0]);
            assertEquals("修改成功", shownToast());
            assertEquals(c[2], shadowOf(page).getResultIntent().getStringExtra("result"));
            assertEquals(c[4], user(id).optString((String) c[3]));
        }
    }

    private static String selected(Spinner spinner) {
        // The spinners hold CommonTypeData items. The result is null while a spinner has no
        // selection, as before its list arrives.
        Object item = spinner.getSelectedItem();
        return item == null ? null : ((CommonTypeData) item).getTypeName();
    }

    @Test
    public void addressSavedBeforeTheAreasCameIsRefused() {
        signIn("13500000005", "secret66");
        ModifyAreaPage page = open(ModifyAreaPage.class, new Intent().putExtra("position", 9)
                .putExtra("org", "旧律所").putExtra("address", "旧地址"));
        // Clicked before any area list has loaded, so no area is selected; the page refuses and
        // stays open.
        click(page, R.id.modify_area_determine);
        assertEquals("请选择地区！", shownToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void addressIsSavedWithTheOrganisation() {
        int id = signIn("13500000004", "secret66");
        ModifyAreaPage page = open(ModifyAreaPage.class, new Intent().putExtra("position", 9)
                .putExtra("org", "旧律所").putExtra("address", "旧地址"));
        Spinner province = page.findViewById(R.id.main_area_province);
        Spinner city = page.findViewById(R.id.main_area_city);
        Spinner county = page.findViewById(R.id.main_area_county);
        // the stored area is chosen at first; every step waits for the lists' answers before the next pick
        waitUntil(() -> "天河区".equals(selected(county)), "stored county");
        settleLong();
        assertEquals("广东省", selected(province));
        assertEquals("广州市", selected(city));

        // Clearing the organisation gets its own refusal even though the stored area is selected.
        type(page, R.id.work_org_name, "");
        click(page, R.id.modify_area_determine);
        assertEquals("请输入执业机构！", shownToast());

        // Changing the province reloads the city list and then the county list. The wait holds
        // until both show the first entries for 浙江省, 杭州市 and 西湖区.
        province.setSelection(2); // 浙江省
        waitUntil(() -> "杭州市".equals(selected(city)) && "西湖区".equals(selected(county)), "cities of 浙江省");
        settleLong();
        // Row 1 of the cities is 宁波市, whose first county is 海曙区. Row 1 of its counties, picked
        // next, is 鄞州区.
        city.setSelection(1);
        waitUntil(() -> "海曙区".equals(selected(county)), "counties of 宁波市");
        settleLong();
        county.setSelection(1);
        settle();
        type(page, R.id.work_org_name, "宁波某律师事务所");
        type(page, R.id.detail_address, "中山西路1号");
        click(page, R.id.modify_area_determine);
        waitForResult(page, 9);

        // The result carries city and county. Province, city and area go to the stored user info,
        // and the backend user keeps the county under Address.
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("宁波市", result.getStringExtra("city"));
        assertEquals("鄞州区", result.getStringExtra("county"));
        assertEquals("浙江省", userInfo().getString("province", null));
        assertEquals("宁波市", userInfo().getString("city", null));
        assertEquals("鄞州区", userInfo().getString("area", null));
        JSONObject user = user(id);
        assertEquals("浙江省", user.optString("Province"));
        assertEquals("宁波市", user.optString("City"));
        assertEquals("鄞州区", user.optString("Address"));
        assertEquals("宁波某律师事务所", user.optString("Organization"));
    }
}
