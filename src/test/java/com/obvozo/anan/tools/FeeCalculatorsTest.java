/*
 * Checks the three fee calculators. Their amounts come back from the backend asynchronously, so
 * each result is awaited before it is read. One press of the shared button computes and relabels
 * it 重置, and the next press clears the form. Each basis link starts an explanation page whose
 * content must match the chosen province or arbitration body.
 */
package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.tool.CalculateArbitrationAty;
import com.obvozo.anan.activity.tool.CalculateLawsuitAty;
import com.obvozo.anan.activity.tool.CalculateLawyerAty;

import org.junit.Test;

/** The lawyer-fee, lawsuit-fee and arbitration-fee calculators, their fees computed by the backend, and their explanation pages. */
public class FeeCalculatorsTest extends ToolsTestBase {

    @Test
    public void lawyerFeeForTheUsersProvince() {
        signIn("13900000001", "123456"); // 广东省
        CalculateLawyerAty page = open(CalculateLawyerAty.class);
        waitForItems(page, R.id.calculate_lawyer_spinner_area);
        Spinner areas = page.findViewById(R.id.calculate_lawyer_spinner_area);
        // After its items load, the province spinner preselects the signed-in user's province.
        assertEquals("广东省", itemText(areas, areas.getSelectedItemPosition()));
        assertEquals("广东省律师服务收费标准", text(page.findViewById(R.id.calculate_lawyer_explanation)));
        assertFalse(page.findViewById(R.id.calculate_lawyer_btn).isEnabled());

        // 10万 × 4%~6% + 40万 × 3%~5%
        type(page, R.id.calculate_lawyer_input, "500000");
        click(page, R.id.calculate_lawyer_btn);
        waitUntil(() -> !text(page.findViewById(R.id.calculate_lawyer_fee_text)).equals("0元"), "the fee");
        // At the lower rates, 100000 × 4% + 400000 × 3% = 4000 + 12000 = 16000. At the upper
        // rates, 6000 + 20000 = 26000.
        assertEquals("16000~26000元", text(page.findViewById(R.id.calculate_lawyer_fee_text)));
        assertEquals("重置", text(page.findViewById(R.id.calculate_lawyer_btn)));
        click(page, R.id.calculate_lawyer_btn);
        assertEquals("0元", text(page.findViewById(R.id.calculate_lawyer_fee_text)));
        assertEquals("", text(page.findViewById(R.id.calculate_lawyer_input)));

        click(page, R.id.calculate_lawyer_explanation);
        Intent started = shadowOf(page).getNextStartedActivity();
        // typeId "2" selects the lawyer-fee explanation; the arbitration basis sends "3".
        assertEquals("2", started.getStringExtra("typeId"));
        String shown = explanation(started);
        assertTrue(shown, shown.startsWith("律师费计算依据|<h3>广东省律师服务收费标准</h3>"));
        assertTrue(shown, shown.contains("超过10万元至100万元的部分：按3%~5%交纳"));
    }

    @Test
    public void lawsuitFeesForEveryCaseTypeAndTheChosenExtras() {
        CalculateLawsuitAty page = open(CalculateLawsuitAty.class);
        type(page, R.id.calculate_lawsuit_input_et, "500000");
        click(page, R.id.calculate_lawsuit_btn);
        waitUntil(() -> !text(page.findViewById(R.id.calculate_lawsuit_amount1)).isEmpty(), "the fees");
        // 50 + 9万×2.5% + 10万×2% + 30万×1.5%
        assertEquals("8800元", text(page.findViewById(R.id.calculate_lawsuit_amount1)));
        // 50~300 + 30万×0.5%
        assertEquals("1550~1800元", text(page.findViewById(R.id.calculate_lawsuit_amount2)));
        // The first fee is 50 + 2250 + 2000 + 4500 = 8800, and the second adds 1500 to 50~300. The
        // third repeats 8800 as a range, and the fourth is half of it.
        assertEquals("8800~8800元", text(page.findViewById(R.id.calculate_lawsuit_amount3)));
        assertEquals("4400~4400元", text(page.findViewById(R.id.calculate_lawsuit_amount4)));
        assertEquals("1550~1800元", text(page.findViewById(R.id.calculate_lawsuit_amount5)));
        // 30 + 9.9万×1% + 40万×0.5%;  50 + 49万×1.5%
        assertEquals("3020~3020元", text(page.findViewById(R.id.calculate_lawsuit_rescue)));
        // The rescue fee is 30 + 990 + 2000 = 3020, and the execution fee is 50 + 7350 = 7400.
        assertEquals("7400~7400元", text(page.findViewById(R.id.calculate_lawsuit_execution)));
        // Before any extra is ticked, the total equals the first fee.
        assertEquals("8800~8800元", text(page.findViewById(R.id.calculate_lawsuit_total)));

        click(page, R.id.calculate_lawsuit_ck1);
        // ck1 adds the 3020 rescue fee to 8800.
        assertEquals("11820~11820元", text(page.findViewById(R.id.calculate_lawsuit_total)));
        click(page, R.id.calculate_lawsuit_rb2);
        // rb2 swaps the base for 1550~1800 and keeps the rescue fee: 4570~4820.
        assertEquals("4570~4820元", text(page.findViewById(R.id.calculate_lawsuit_total)));
        click(page, R.id.calculate_lawsuit_ck2);
        // ck2 adds the 7400 execution fee to both bounds.
        assertEquals("11970~12220元", text(page.findViewById(R.id.calculate_lawsuit_total)));

        click(page, R.id.calculate_lawsuit_fee);
        String shown = explanation(shadowOf(page).getNextStartedActivity());
        assertTrue(shown, shown.startsWith("诉讼费用交纳办法|"));
    }

    @Test
    public void aResetBeforeTheLawsuitFeesArriveLeavesTheFormEmpty() {
        CalculateLawsuitAty page = open(CalculateLawsuitAty.class);
        type(page, R.id.calculate_lawsuit_input_et, "500000");
        page.findViewById(R.id.calculate_lawsuit_btn).performClick();
        // The reset lands before the backend answers, so the late answer must not refill the
        // cleared form.
        page.findViewById(R.id.calculate_lawsuit_btn).performClick(); // 重置 before the answer
        settle();
        assertEquals("", text(page.findViewById(R.id.calculate_lawsuit_amount1)));
        assertEquals("0元", text(page.findViewById(R.id.calculate_lawsuit_total)));
    }

    @Test
    public void arbitrationFeesFollowTheBodyAndTheCaseKind() {
        CalculateArbitrationAty page = open(CalculateArbitrationAty.class);
        waitForItems(page, R.id.calculate_arbitration_spinner);
        RadioButton internal = page.findViewById(R.id.calculate_arbitration_internal);
        RadioButton foreign = page.findViewById(R.id.calculate_arbitration_foreign);
        assertEquals("广州仲裁委员会仲裁收费标准", text(page.findViewById(R.id.calculate_arbitration_basis)));
        assertTrue(internal.isEnabled() && foreign.isEnabled() && internal.isChecked());

        // 受理费 100 + 4.9万×4% + 5万×3% + 10万×2% + 30万×1%;  处理费 1500 + 40万×0.5%
        type(page, R.id.calculate_arbitration_input, "500000");
        click(page, R.id.calculate_arbitration_btn);
        waitUntil(() -> !text(page.findViewById(R.id.calculate_arbitration_total)).equals("0元"), "the fees");
        // The acceptance fee is 100 + 1960 + 1500 + 2000 + 3000 = 8560. The handling fee is 1500 +
        // 2000 = 3500, for a total of 12060.
        assertEquals("8560元", text(page.findViewById(R.id.calculate_arbitration_accept)));
        assertEquals("3500元", text(page.findViewById(R.id.calculate_arbitration_deal)));
        assertEquals("12060元", text(page.findViewById(R.id.calculate_arbitration_total)));

        // 涉外: 10000 + 25万×3.5%;  5000 + 50万×0.5%
        click(page, R.id.calculate_arbitration_btn);
        // The press just before this is the reset, so the kind can be switched and the amount
        // typed again.
        click(page, R.id.calculate_arbitration_foreign);
        type(page, R.id.calculate_arbitration_input, "500000");
        click(page, R.id.calculate_arbitration_btn);
        waitUntil(() -> !text(page.findViewById(R.id.calculate_arbitration_total)).equals("0元"), "the fees");
        // The acceptance fee is 10000 + 8750 = 18750 and the handling fee is 5000 + 2500 = 7500,
        // for a total of 26250.
        assertEquals("18750元", text(page.findViewById(R.id.calculate_arbitration_accept)));
        assertEquals("7500元", text(page.findViewById(R.id.calculate_arbitration_deal)));
        assertEquals("26250元", text(page.findViewById(R.id.calculate_arbitration_total)));

        // a body for domestic cases only, then one for foreign cases only
        pick(page, R.id.calculate_arbitration_spinner, 1);
        // A body that takes one kind of case disables the other button and checks the remaining
        // one.
        waitUntil(() -> !foreign.isEnabled(), "the domestic-only body");
        assertTrue(internal.isEnabled() && internal.isChecked());
        pick(page, R.id.calculate_arbitration_spinner, 2);
        waitUntil(() -> !internal.isEnabled(), "the foreign-only body");
        assertTrue(foreign.isEnabled() && foreign.isChecked());

        click(page, R.id.calculate_arbitration_basis);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("3", started.getStringExtra("typeId"));
        String shown = explanation(started);
        // The basis follows the chosen body, which takes only foreign cases, so only its
        // foreign-case table is shown.
        assertTrue(shown, shown.startsWith("仲裁费用计算依据|<h3>中国国际经济贸易仲裁委员会仲裁费用表</h3><h4>涉外案件</h4>"));
        assertFalse(shown, shown.contains("国内案件"));
    }
}
