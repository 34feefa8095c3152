/*
 * Checks the case-amount calculator, which computes the interest on the device from an amount, a
 * rate, a rate mode and a date range. fill types the amount and rate and picks the mode. The date
 * pickers set the range. compute presses the button once for a result and once more to reset, so
 * each case starts from an empty result.
 */
package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.tool.CalculateCaseValueAty;

import org.junit.Test;

/** The case-amount calculator: yearly, monthly, daily and one-off rates, computed in the app. */
public class CaseValueTest extends ToolsTestBase {

    private static String compute(CalculateCaseValueAty page) {
        click(page, R.id.calculate_case_btn);
        String result = text(page.findViewById(R.id.calculate_case_date)) + " " + text(page.findViewById(R.id.calculate_case_result));
        // After a result the same button reads 重置, and pressing it clears the form.
        click(page, R.id.calculate_case_btn); // 重置
        return result;
    }

    private static void fill(CalculateCaseValueAty page, String amount, String rate, int mode) {
        type(page, R.id.calculate_case_input, amount);
        type(page, R.id.calculate_case_proportion_et, rate);
        pick(page, R.id.calculate_case_proportion, mode);
    }

    @Test
    public void everyModeWithValuesWorkedByHand() {
        CalculateCaseValueAty page = open(CalculateCaseValueAty.class);
        // The button stays disabled until an amount is typed.
        assertFalse(page.findViewById(R.id.calculate_case_btn).isEnabled());

        // 每年: 2021-01-01..2021-12-31 counts 365 days, 10000 × 6% × 365/365
        fill(page, "10000", "6", 0);
        pickDate(page, R.id.calculate_case_start_date_layout, 2021, 1, 1);
        pickDate(page, R.id.calculate_case_end_date_layout, 2021, 12, 31);
        assertEquals("2021年1月1日", text(page.findViewById(R.id.calculate_case_start_date)));
        // Both ends count: 2021-01-01 to 2021-12-31 is 365 days, a whole year, and 10000 × 6% =
        // 600.
        assertEquals("1年0天 600元", compute(page));

        // 每月: 01-15..03-09 is 1 month 23 days, 100 + 100 × 23/30.5 = 175.41
        fill(page, "10000", "1", 1);
        pickDate(page, R.id.calculate_case_start_date_layout, 2021, 1, 15);
        pickDate(page, R.id.calculate_case_end_date_layout, 2021, 3, 9);
        // 01-15 to 02-15 is the month. 02-15 to 03-09, counting both ends, gives 14 + 9 = 23 days.
        assertEquals("1月23天 175元", compute(page));

        // 每日: 54 days × 10000 × 0.05% = 270
        fill(page, "10000", "0.05", 2);
        pickDate(page, R.id.calculate_case_start_date_layout, 2021, 1, 15);
        pickDate(page, R.id.calculate_case_end_date_layout, 2021, 3, 9);
        // Counting both ends, 17 days of January + 28 + 9 = 54.
        assertEquals("54天 270元", compute(page));

        // 一次性: no dates, 10000 × 3%
        fill(page, "10000", "3", 3);
        assertFalse(page.findViewById(R.id.calculate_case_start_date_layout).isEnabled());
        // In one-off mode the period text is empty, hence the leading space.
        assertEquals(" 300元", compute(page));

        // its explanation tells what is computed: the interest alone
        click(page, R.id.calculate_case_explanation);
        String shown = explanation(shadowOf(page).getNextStartedActivity());
        assertTrue(shown, shown.contains("不含本金"));
    }

    @Test
    public void aBorrowedMonthAndDatesInTheWrongOrder() {
        CalculateCaseValueAty page = open(CalculateCaseValueAty.class);
        // 2020-01-31..2021-02-27 ends the day before 02-28: 12 months and 28 days (January's 31 - 3)
        fill(page, "10000", "1", 1);
        pickDate(page, R.id.calculate_case_start_date_layout, 2020, 1, 31);
        pickDate(page, R.id.calculate_case_end_date_layout, 2021, 2, 27);
        assertEquals("12月28天", text(page.findViewById(R.id.calculate_case_date)));

        pickDate(page, R.id.calculate_case_end_date_layout, 2020, 1, 30); // the day before the start
        // A rejected end date leaves the earlier one in place, and a rejected start does the same.
        assertEquals("请选择正确日期", shownToast());
        assertEquals("2021年2月27日", text(page.findViewById(R.id.calculate_case_end_date)));
        pickDate(page, R.id.calculate_case_start_date_layout, 2021, 2, 28); // the day after the end
        assertEquals("2020年1月31日", text(page.findViewById(R.id.calculate_case_start_date)));
        // the rejected dates are not used: 2020-01-31..2021-02-27 (a leap year) counts 366 + 27 + 1 days
        pick(page, R.id.calculate_case_proportion, 2);
        // Changing the mode recomputes the shown period without a button press.
        assertEquals("394天", text(page.findViewById(R.id.calculate_case_date)));
    }

    @Test
    public void anAmountOfOnlyADecimalPointIsRefused() {
        CalculateCaseValueAty page = open(CalculateCaseValueAty.class);
        fill(page, ".", "3", 3);
        click(page, R.id.calculate_case_btn);
        assertEquals("请输入正确数值", shownToast());
        // The button still reads 计算, so no result was produced.
        assertEquals("计算", text(page.findViewById(R.id.calculate_case_btn)));
    }
}
