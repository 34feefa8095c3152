package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.RelatedAnAnPage;
import com.obvozo.anan.activity.lvio.InOutActivity;
import com.obvozo.anan.activity.tool.CalculateArbitrationAty;
import com.obvozo.anan.activity.tool.CalculateCaseValueAty;
import com.obvozo.anan.activity.tool.CalculateFosterAty;
import com.obvozo.anan.activity.tool.CalculateLawsuitAty;
import com.obvozo.anan.activity.tool.CalculateLawyerAty;
import com.obvozo.anan.activity.tool.CalculatePersonAty;
import com.obvozo.anan.activity.tool.GuaranteePage;
import com.obvozo.anan.fragments.ToolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The tools tab: each row opens its tool; the guarantee service only for a signed-in user. */
public class ToolTabTest extends ToolsTestBase {

    private static FragmentActivity tab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolFragment()).commitNow();
        idle();
        return host;
    }

    @Test
    public void eachRowOpensItsTool() {
        signIn("13900000001", "123456");
        FragmentActivity host = tab();
        assertEquals("办案工具", text(host.findViewById(R.id.title_view_text_center)));
        Object[][] rows = {
                {R.id.tool_lawyers_layout, CalculateLawyerAty.class}, {R.id.tool_litigation_layout, CalculateLawsuitAty.class},
                {R.id.tool_arbitration_layout, CalculateArbitrationAty.class}, {R.id.tool_case_layout, CalculateCaseValueAty.class},
                {R.id.tool_alimony_layout, CalculateFosterAty.class}, {R.id.tool_personal_injury_layout, CalculatePersonAty.class},
                {R.id.tool_guarantee_layout, GuaranteePage.class}, {R.id.tool_lvio_layout, InOutActivity.class},
                {R.id.about_anan, RelatedAnAnPage.class}};
        for (Object[] row : rows) {
            click(host, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theGuaranteeRowIsHiddenUntilSignedIn() {
        FragmentActivity host = tab();
        assertEquals(View.GONE, host.findViewById(R.id.tool_guarantee_layout).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.tool_lvio_layout).getVisibility());
    }
}
