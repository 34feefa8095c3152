/*
 * Checks the two area-based compensation calculators. Each opens on the signed-in user's area,
 * loads that area's yearly town and rural figures, and computes from them when the button is
 * pressed. Choosing another area goes through SelectProvince and reloads the figures, and an area
 * with no figures disables the calculator. The expected totals are traced by hand beside each
 * step.
 */
package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.SelectProvince;
import com.obvozo.anan.activity.tool.CalculateFosterAty;
import com.obvozo.anan.activity.tool.CalculatePersonAty;

import org.junit.Test;

/** The maintenance and personal-injury calculators with the chosen area's yearly figures. */
public class AreaCalculatorsTest extends ToolsTestBase {

    /** Picks another area on SelectProvince, as the calculator asks for it. */
    private static void chooseArea(Activity page, int areaRow, String province, String city) {
        // The area row starts SelectProvince for a result. The test checks the extras it is sent,
        // answers with result code 9 itself, then idles so the reload can start.
        click(page, areaRow);
        Intent asked = shadowOf(page).getNextStartedActivity();
        assertEquals(SelectProvince.class.getName(), asked.getComponent().getClassName());
        assertEquals(9, asked.getIntExtra("position", 0));
        assertEquals(2, asked.getIntExtra("modal", 0));
        shadowOf(page).receiveResult(asked, 9, new Intent().putExtra("province", province).putExtra("city", city));
        idle();
    }

    @Test
    public void maintenanceForTheUsersAreaThenAnotherArea() {
        signIn("13900000001", "123456"); // 广东省 广州市
        CalculateFosterAty page = open(CalculateFosterAty.class);
        assertEquals("广东省广州市", text(page.findViewById(R.id.calculate_foster_area_text)));
        waitForItems(page, R.id.calculate_foster_year);
        Spinner years = page.findViewById(R.id.calculate_foster_year);
        // The year spinner preselects position 1, 2017年.
        assertEquals(1, years.getSelectedItemPosition());
        assertEquals("2017年", itemText(years, 1));
        assertEquals("2018-01-01至2018-12-31", text(page.findViewById(R.id.calculate_foster_period)));
        // pay1 is the town figure and pay2 the rural one; the rural case below uses 13200.
        assertEquals("30198元", text(page.findViewById(R.id.calculate_foster_pay1)));
        assertEquals("13200元", text(page.findViewById(R.id.calculate_foster_pay2_text)));

        // age code 13 (13周岁): 18 - 13 = 5 years; 三级 0.8, 2 persons, town: 30198 × 5 × 0.8 / 2
        pick(page, R.id.calculate_foster_age, 13);
        // Positions count from zero: number 1 means 2 persons and level 2 means 三级 at 0.8.
        pick(page, R.id.calculate_foster_number, 1);
        pick(page, R.id.calculate_foster_level, 2);
        click(page, R.id.calculate_foster_btn);
        assertEquals("5年", text(page.findViewById(R.id.calculate_foster_date_text)));
        // 30198 × 5 = 150990, × 0.8 = 120792, / 2 = 60396.
        assertEquals("60396元", text(page.findViewById(R.id.calculate_foster_total_text)));

        // the years for each kind of age code (position = code), rural 13200 × years × 0.8 / 2
        pick(page, R.id.calculate_foster_census, 1);
        // Each pair is an age-code position and the years it should give. For example, code 18
        // gives 13200 × 20 × 0.8 / 2 = 105600元.
        int[][] codeYears = {{0, 18}, {17, 1}, {18, 20}, {19, 19}, {32, 6}, {33, 5}};
        for (int[] c : codeYears) {
            pick(page, R.id.calculate_foster_age, c[0]);
            click(page, R.id.calculate_foster_btn);
            assertEquals(c[1] + "年", text(page.findViewById(R.id.calculate_foster_date_text)));
            // The long cast drops any fraction, matching the whole yuan shown on the page.
            assertEquals((long) (13200.0 * c[1] * 0.8 / 2) + "元", text(page.findViewById(R.id.calculate_foster_total_text)));
        }

        chooseArea(page, R.id.calculate_foster_area_layout, "浙江省", "杭州市");
        // Zhejiang has no figures: the period reads 该地区暂无数据, the button is disabled and the year
        // spinner is hidden.
        waitUntil(() -> text(page.findViewById(R.id.calculate_foster_period)).equals("该地区暂无数据"), "no figures");
        assertFalse(page.findViewById(R.id.calculate_foster_btn).isEnabled());
        assertEquals(View.GONE, years.getVisibility());

        // An area that has figures must enable the button again after the empty one.
        chooseArea(page, R.id.calculate_foster_area_layout, "北京市", "北京市");
        waitUntil(() -> text(page.findViewById(R.id.calculate_foster_pay1)).equals("40346元"), "Beijing's figures");
        assertEquals("北京市北京市", text(page.findViewById(R.id.calculate_foster_area_text)));
        assertTrue(page.findViewById(R.id.calculate_foster_btn).isEnabled());
    }

    @Test
    public void disabilityAndDeathCompensation() {
        signIn("13900000001", "123456"); // 广东省 广州市
        CalculatePersonAty page = open(CalculatePersonAty.class);
        waitForItems(page, R.id.calculate_person_year);
        assertEquals("2017年", itemText(page.findViewById(R.id.calculate_person_year), 1));
        assertEquals("40975元", text(page.findViewById(R.id.calculate_person_pay1)));
        assertEquals("15780元", text(page.findViewById(R.id.calculate_person_pay2)));
        // The third figure, 79183, is the average that the funeral fee halves.
        assertEquals("79183元", text(page.findViewById(R.id.calculate_person_average_text)));

        // disability, under 60 (20 years), 二级 0.9, town: 40975 × 20 × 0.9
        pick(page, R.id.calculate_person_level, 1);
        // Level position 1 is 二级, shown as its coefficient.
        assertEquals("90.0%", text(page.findViewById(R.id.calculate_person_coefficient_text)));
        click(page, R.id.calculate_person_btn);
        assertEquals("20年", text(page.findViewById(R.id.calculate_person_time_total_text)));
        assertEquals("737550元", text(page.findViewById(R.id.calculate_person_compensation_text)));
        // 75 and over: 5 years
        pick(page, R.id.calculate_person_age, 15);
        click(page, R.id.calculate_person_btn);
        assertEquals("5年", text(page.findViewById(R.id.calculate_person_time_total_text)));
        // 40975 × 5 × 0.9 = 184387.5 is shown as 184387, so the fraction is dropped, not rounded.
        assertEquals("184387元", text(page.findViewById(R.id.calculate_person_compensation_text)));

        // death, 63 (17 years), rural: 15780 × 17 = 268260; funeral 79183 / 2 = 39591.5
        click(page, R.id.calculate_person_ck2);
        // Choosing death hides the level and shows a second total row; the two labels change to
        // 死亡赔偿金 and 丧葬费.
        assertEquals(View.GONE, page.findViewById(R.id.calculate_person_level_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.calculate_person_total_layout).getVisibility());
        assertEquals("死亡赔偿金", text(page.findViewById(R.id.calculate_person_coefficient)));
        assertEquals("丧葬费", text(page.findViewById(R.id.calculate_person_total)));
        pick(page, R.id.calculate_person_census, 1);
        pick(page, R.id.calculate_person_age, 3);
        click(page, R.id.calculate_person_btn);
        assertEquals("17年", text(page.findViewById(R.id.calculate_person_time_total_text)));
        assertEquals("268260元", text(page.findViewById(R.id.calculate_person_coefficient_text)));
        assertEquals("39591元", text(page.findViewById(R.id.calculate_person_compensation_text)));
        // The sum is taken over the shown whole-yuan values: 268260 + 39591 = 307851.
        assertEquals("307851元", text(page.findViewById(R.id.calculate_person_total_text)));

        // the area's name goes into the query as chosen
        chooseArea(page, R.id.calculate_person_area_layout, "北京市", "北京市");
        // Beijing's rural figure is 24240, so waiting for it confirms the query used the chosen
        // names.
        waitUntil(() -> text(page.findViewById(R.id.calculate_person_pay2)).equals("24240元"), "Beijing's figures");
    }
}
