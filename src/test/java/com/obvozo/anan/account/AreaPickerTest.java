/*
 * Drives the province, city and county pickers, handing each finished child's result back to its
 * parent by hand, and checks what the first screen returns to its caller. The modal extra decides
 * how deep the chain goes. With 1 the county is picked and the result holds three names with i =
 * 2. With 2 the city ends it with i = 1. With 3 a county pick starts AreaSearchPage instead of
 * returning. The position extra comes back as the result code, so a caller can tell which of its
 * fields asked.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.SelectCity;
import com.obvozo.anan.activity.SelectCounty;
import com.obvozo.anan.activity.SelectProvince;
import com.obvozo.anan.activity.letter.AreaSearchPage;

import org.junit.Test;

/** SelectProvince → SelectCity → SelectCounty in the modal values their callers pass. */
public class AreaPickerTest extends AccountSupport {

    /**
     * Builds the intent a caller would pass: position is echoed back later as the result code, and
     * modal sets the depth. The title check confirms the province screen came up rather than
     * another picker.
     */
    private static SelectProvince openProvinces(int position, int modal) {
        SelectProvince page = open(SelectProvince.class, new Intent().putExtra("position", position).putExtra("modal", modal));
        assertEquals("选择省份", text(page.findViewById(R.id.note_detail_title_view_center)));
        return page;
    }

    /** Picks the row of the list once loaded; returns the screen it opened. */
    private static <T extends Activity> T pickAndFollow(Activity page, int rows, int row, Class<T> next) {
        // All three picker levels use the province_select_list id, so one helper serves each
        // level. Waiting for the row count first keeps the pick from landing on a list that is
        // still being filled.
        ListView list = page.findViewById(R.id.province_select_list);
        waitForList(list, rows);
        pick(list, row);
        return follow(page, next);
    }

    /** Hands the finished child's result back to the parent, as the system does. */
    private static void handBack(Activity parent, Activity child) {
        // The child must have finished itself. receiveResult then delivers to the parent the
        // child's request intent, result code and data. idle runs whatever the parent does next,
        // such as finishing in turn.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    @Test
    public void modal1GoesDownToTheCounty() {
        SelectProvince provinces = openProvinces(6, 1);
        SelectCity cities = pickAndFollow(provinces, 4, 1, SelectCity.class); // 广东省
        assertEquals("选择城市", text(cities.findViewById(R.id.note_detail_title_view_center)));
        SelectCounty counties = pickAndFollow(cities, 2, 1, SelectCounty.class); // 深圳市
        ListView list = counties.findViewById(R.id.province_select_list);
        waitForList(list, 2);
        pick(list, 1); // 南山区
        // Results travel back one level at a time, county to city and then city to province.
        // Reversing the two calls would fail the finishing check on the city screen, which
        // finishes only once it has the county.
        handBack(cities, counties);
        handBack(provinces, cities);

        assertTrue(provinces.isFinishing());
        // Result code 6 is the position the screen was opened with, and i = 2 marks that three
        // levels were chosen.
        assertEquals(6, shadowOf(provinces).getResultCode());
        Intent result = shadowOf(provinces).getResultIntent();
        assertEquals(2, result.getIntExtra("i", 0));
        assertEquals("广东省", result.getStringExtra("province"));
        assertEquals("深圳市", result.getStringExtra("city"));
        assertEquals("南山区", result.getStringExtra("county"));
    }

    @Test
    public void modal2StopsAtTheCityAndOthersOpenTheAreaSearch() {
        SelectProvince provinces = openProvinces(3, 2);
        SelectCity cities = pickAndFollow(provinces, 4, 2, SelectCity.class); // 浙江省
        ListView list = cities.findViewById(R.id.province_select_list);
        waitForList(list, 2);
        pick(list, 0); // 杭州市
        handBack(provinces, cities);
        // Here position 3 returns as the code and i = 1, since modal 2 ends at the city with no
        // county.
        assertEquals(3, shadowOf(provinces).getResultCode());
        Intent result = shadowOf(provinces).getResultIntent();
        assertEquals(1, result.getIntExtra("i", 0));
        assertEquals("浙江省", result.getStringExtra("province"));
        assertEquals("杭州市", result.getStringExtra("city"));

        // Modal 3 walks the same chain, but the county pick hands province and county names to
        // AreaSearchPage and finishes the county screen. For 北京市 the province extra is 北京市 itself.
        SelectProvince search = openProvinces(0, 3);
        SelectCity searchCities = pickAndFollow(search, 4, 0, SelectCity.class); // 北京市
        // The city level under 北京市 has a single row, so row 0 is the only choice.
        SelectCounty searchCounties = pickAndFollow(searchCities, 1, 0, SelectCounty.class);
        ListView counties = searchCounties.findViewById(R.id.province_select_list);
        waitForList(counties, 3);
        pick(counties, 2);
        Intent areaSearch = shadowOf(searchCounties).getNextStartedActivity();
        assertEquals(AreaSearchPage.class.getName(), areaSearch.getComponent().getClassName());
        assertEquals("北京市", areaSearch.getStringExtra("province"));
        assertEquals("朝阳区", areaSearch.getStringExtra("county"));
        assertTrue(searchCounties.isFinishing());
    }
}
