/*
 * Checks the launcher path and the first MainActivity screen. On the first start GuidePage shows
 * three pager pages with a row of dots that follows the current page, and its start button opens
 * MainActivity and finishes the guide. A second launch in the same test finishes the guide at once
 * and starts MainActivity directly. With no one logged in, shown() finds the single visible
 * fragment to tell which tab is on screen.
 */
package com.obvozo.anan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.GuidePage;
import com.obvozo.anan.fragments.LoginFragment;
import com.obvozo.anan.fragments.ToolFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuideStartTest extends AccountSupport {

    /**
     * An explicit MAIN/LAUNCHER intent naming GuidePage, shaped like a start from the home screen.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.obvozo.anan", GuidePage.class.getName()));
    }

    /**
     * Walks every fragment the manager holds and returns the one that is not hidden. The inner
     * assertion fails the test if a second visible fragment turns up, and the method returns null
     * when all fragments are hidden.
     */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertEquals("one fragment shown", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void firstStartShowsGuideThenLoginAndToolsWithoutLogin() {
        GuidePage guide = open(GuidePage.class, launcher());
        ViewPager pager = guide.findViewById(R.id.view_page);
        LinearLayout dots = guide.findViewById(R.id.guide_dots);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // Moving to the last page moves the selection from dot 0 to dot 2. The start button is
        // looked up inside the pager because it belongs to that page's view.
        pager.setCurrentItem(2);
        idle();
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        assertEquals("立即体验", text(pager.findViewById(R.id.startBtn)));
        pager.findViewById(R.id.startBtn).performClick();
        MainActivity main = follow(guide, MainActivity.class);
        assertTrue(guide.isFinishing());

        // logged out: the login screen, whichever of notes/remind/im is tapped; tools work without login
        assertTrue(shown(main) instanceof LoginFragment);
        // The login fragment's title shows the app name.
        assertEquals(main.getString(R.string.app_name), text(shown(main).getView().findViewById(R.id.title_view_text_center)));
        click(main, R.id.main_tool);
        assertTrue(shown(main) instanceof ToolFragment);
        click(main, R.id.main_remind);
        assertTrue(shown(main) instanceof LoginFragment);
    }

    @Test
    public void recreatedMainShowsOneTab() {
        // Builds MainActivity directly and recreates it, as after a configuration change. shown()
        // asserts that exactly one fragment is still visible, and switching tabs must still work
        // afterwards.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settleLong();
        main.recreate();
        settleLong();
        assertTrue(shown(main.get()) instanceof LoginFragment);
        click(main.get(), R.id.main_tool);
        assertTrue(shown(main.get()) instanceof ToolFragment);
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // The first launch is needed only for what it leaves behind. The second guide finishes
        // itself, and the next activity it starts is MainActivity.
        open(GuidePage.class, launcher());
        GuidePage again = open(GuidePage.class, launcher());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
