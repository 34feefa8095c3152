package com.obvozo.anan.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.TestSupport;
import com.obvozo.anan.activity.tool.CalculateExplanationPage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the tools tests share: opening a screen, picking, typing, dates, calls to the backend. */
abstract class ToolsTestBase extends TestSupport {

    /** TestSupport.open, then the main looper idled. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = TestSupport.open(screen, intent);
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void pick(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        idle();
    }

    /** The text a spinner shows for one of its items. */
    static String itemText(Spinner spinner, int position) {
        View row = spinner.getAdapter().getView(position, null, spinner);
        return text(row.findViewById(com.obvozo.anan.R.id.common_select_content));
    }

    static void waitForItems(Activity activity, int spinnerId) {
        waitUntil(() -> {
            AdapterView<?> spinner = (AdapterView<?>) activity.findViewById(spinnerId);
            return spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0;
        }, "the list of " + activity.getResources().getResourceEntryName(spinnerId));
    }

    /** The explanation page as the calculator started it, once its text has loaded. */
    static String explanation(Intent started) {
        CalculateExplanationPage page = open(CalculateExplanationPage.class, started);
        WebView web = page.findViewById(R.id.explanation_content);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, "the explanation");
        return text(page.findViewById(R.id.note_detail_title_view_center)) + "|" + shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Clicks the view that opens a date picker, sets the date (month 1-12) and confirms it. */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
