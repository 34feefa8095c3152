/*
 * Starts the main screen as a user does, switches to the tools tab and checks its rows: with a
 * signed-in user each row's click starts its own screen, and without one the guarantee row is gone
 * while the ledger row stays. tab() assigns main, so it must run before any click on main.
 */
package com.obvozo.anan.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obvozo.anan.MainActivity;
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

    private MainActivity main;

    /** The app as a person starts it, with the tools tab tapped; returns the tab's view once shown. */
    private View tab() {
        // setup() brings the activity through its start-up lifecycle, so the tab view exists
        // before the click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tool).performClick();
        idle();
        // Finds the tab by its visible ToolFragment instead of by tag; no such fragment fails the
        // test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolFragment && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("the tools tab is not shown");
    }

    @Test
    public void eachRowOpensItsTool() {
        // Signs in first because the guarantee row is hidden otherwise and could not be clicked.
        signIn("13900000001", "123456");
        View tab = tab();
        assertEquals("办案工具", text(tab.findViewById(R.id.title_view_text_center)));
        Object[][] rows = {
                {R.id.tool_lawyers_layout, CalculateLawyerAty.class}, {R.id.tool_litigation_layout, CalculateLawsuitAty.class},
                {R.id.tool_arbitration_layout, CalculateArbitrationAty.class}, {R.id.tool_case_layout, CalculateCaseValueAty.class},
                {R.id.tool_alimony_layout, CalculateFosterAty.class}, {R.id.tool_personal_injury_layout, CalculatePersonAty.class},
                {R.id.tool_guarantee_layout, GuaranteePage.class}, {R.id.tool_lvio_layout, InOutActivity.class},
                {R.id.about_anan, RelatedAnAnPage.class}};
        // getNextStartedActivity hands back and removes the oldest started intent, so each check
        // sees exactly the start caused by that row's click.
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theGuaranteeRowIsHiddenUntilSignedIn() {
        // No sign-in here, so the tab is shown as to a signed-out user.
        View tab = tab();
        assertEquals(View.GONE, tab.findViewById(R.id.tool_guarantee_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tool_lvio_layout).getVisibility());
    }
}
