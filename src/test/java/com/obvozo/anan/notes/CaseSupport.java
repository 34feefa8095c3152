package com.obvozo.anan.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvozo.anan.TestSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the case tests (parties, handlers, jurisdiction, archive, shares, related cases, ratings) share. */
abstract class CaseSupport extends TestSupport {

    /** A note made through POST Note, as NewNoteAty makes it (its first litigant is our side); returns its id. */
    int newNote(int userId, String type, String our) {
        try {
            return call("POST", "Note", new JSONObject().put("OurSide", our).put("OtherSide", "")
                    .put("CaseType", type).put("UserId", String.valueOf(userId))).getJSONObject("result").getInt("NoteId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A litigant saved through POST Ourside, as ModifyPartyInfoPage saves one; returns its OSID. */
    int party(int noteId, int side, String name, String pType, String status, String idCard) {
        try {
            JSONObject body = new JSONObject().put("ID", "0").put("PID", String.valueOf(side)).put("NoteId", String.valueOf(noteId))
                    .put("PName", name).put("LitigationStatus", status).put("Sex", "").put("Nation", "").put("Address", "")
                    .put("IDCard", idCard).put("Phone", "").put("PType", pType).put("Legal", "").put("OrgCode", "")
                    .put("Short", "").put("Contacts", "");
            return call("POST", "Ourside", body).getJSONObject("result").getInt("OSID");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject note(int noteId) {
        return first(backend.table("Note"), "NoteId", noteId);
    }

    static JSONObject first(List<JSONObject> table, String key, int value) {
        for (JSONObject r : table) {
            if (r.optInt(key) == value) {
                return r;
            }
        }
        return null;
    }

    static List<JSONObject> all(List<JSONObject> table, String key, int value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : table) {
            if (r.optInt(key) == value) {
                found.add(r);
            }
        }
        return found;
    }

    /** TestSupport.open with the intent aimed at the page first (the tests pass bare intents of extras). */
    protected static <T extends Activity> T open(Class<T> page, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), page);
        return TestSupport.open(page, intent);
    }

    /** Lets delayed work (a 500 ms look-up) run. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the entry with that label in a Spinner (or any AdapterView of CommonTypeData/String items). */
    static void pick(AdapterView<?> spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label(spinner.getAdapter().getView(i, null, spinner)).equals(label)) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** The texts of a row's visible TextViews, joined by spaces. */
    static String label(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    static String row(ListView list, int position) {
        return label(list.getAdapter().getView(position, null, list));
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t.length() > 0) {
                sb.append(t).append(' ');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
