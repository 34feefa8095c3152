/*
 * Helpers shared by the notes tests on top of CaseSupport: backend calls for notes and their
 * history entries, reading and clicking ListView rows, picking popup menu entries by label,
 * fetching the latest dialog, and SpringView pulls made of raw touch events. Each UI helper ends
 * by running the main looper, with idle or a timed idle for a refresh, so work that listeners post
 * is done before the test checks anything.
 */
package com.obvozo.anan.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.liaoinstan.springview.widget.SpringView;
import com.obvozo.anan.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the notes tests share beyond CaseSupport: history entries, list rows, menus, dialogs and pulls. */
abstract class NotesTestBase extends CaseSupport {

    void put(String pathAndQuery) {
        // A PUT with no body: the whole request lies in the path and query.
        call("PUT", pathAndQuery, null);
    }

    List<JSONObject> entries(int noteId) {
        // All rows of the Detail table whose NoteId matches.
        return all(backend.table("Detail"), "NoteId", noteId);
    }

    void addEntry(int noteId, int userId, String record) {
        try {
            // Both ids are sent as strings; the checked JSONException from put is wrapped so
            // callers need not declare it.
            call("POST", "Detail/1", new JSONObject().put("Title", "").put("Record", record)
                    .put("NoteId", String.valueOf(noteId)).put("UserId", String.valueOf(userId)));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows of the list's own items (no header/footer). */
    static int count(ListView list) {
        // Example: an adapter of 12 with one footer gives 11; before any adapter is set the result
        // is 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    static void clickRow(ListView list, int position) {
        // The row view is inflated fresh for the call, and the item id passed is always 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    static void longClickRow(ListView list, int position) {
        // The listener is called directly, so a list without one throws a NullPointerException.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** The labels of the popup menu last shown. */
    static List<String> popupLabels() {
        ListView lv = popupList();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each adapter item is cast to String, so the popup adapter must hold plain labels.
            labels.add((String) lv.getAdapter().getItem(i));
        }
        return labels;
    }

    static void clickPopup(String label) {
        ListView lv = popupList();
        // A missing label fails with the list of labels that were offered.
        int i = popupLabels().indexOf(label);
        if (i < 0) {
            throw new AssertionError("no menu entry " + label + " in " + popupLabels());
        }
        // The position alone selects the entry; no row view is passed.
        lv.performItemClick(null, i, 0);
        idle();
    }

    private static ListView popupList() {
        // Reads the popup window the application shadow saw last, so the menu must be shown first.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(R.id.lv_popup);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Pulls the content of a SpringView up at its bottom, as a person loads more. */
    static void pullUp(SpringView spring) {
        View content = spring.getChildAt(0);
        // Scrolling to the last row first leaves the list at its bottom edge, so the drag counts
        // as a load-more pull.
        if (content instanceof ListView) {
            ((ListView) content).setSelection(((ListView) content).getCount() - 1);
        } else if (content instanceof ScrollView) {
            ((ScrollView) content).fullScroll(View.FOCUS_DOWN);
        }
        idle();
        // The finger goes down at y 800 and moves to 500, a 300-pixel upward drag, then lifts.
        touch(spring, MotionEvent.ACTION_DOWN, 800);
        touch(spring, MotionEvent.ACTION_MOVE, 500);
        touch(spring, MotionEvent.ACTION_UP, 500);
        idle();
    }

    /** Pulls it down at its top, as a person refreshes (the list waits half a second before it reloads). */
    static void pullDown(SpringView spring) {
        View content = spring.getChildAt(0);
        if (content instanceof ListView) {
            ((ListView) content).setSelection(0);
        }
        idle();
        // The mirror of pullUp: down at 200 and moved to 500, a 300-pixel downward drag from the
        // top.
        touch(spring, MotionEvent.ACTION_DOWN, 200);
        touch(spring, MotionEvent.ACTION_MOVE, 500);
        touch(spring, MotionEvent.ACTION_UP, 500);
        // 600 ms covers the half-second delay before the reload starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void touch(View view, int action, float y) {
        // Down time, event time and x are fixed; only the action and y change.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 100, y, 0);
        view.dispatchTouchEvent(e);
        // Returns the event to its pool once it has been dispatched.
        e.recycle();
    }
}
