package com.obvozo.anan.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obvozo.anan.TestSupport;
import com.obvozo.anan.data.CommonTypeData;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the community tests share: opening screens, picking, and talking to the backend over HTTP as the app does. */
abstract class CommunitySupport extends TestSupport {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen has started the given one, and returns that intent. */
    static Intent started(Activity from, Class<?> screen) {
        waitUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        }, screen.getSimpleName() + " to be started");
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lets requests already sent come back (for those the screen shows no sign of). */
    static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(shownToast()), "toast " + text);
    }

    /** The rows' texts of a list whose adapter rows are TextViews or hold one with the given id. */
    static List<String> rows(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(text(list.getAdapter().getView(i, null, list).findViewById(textId)));
        }
        return texts;
    }

    static void waitForRows(AdapterView<?> list, int textId, List<String> expected) {
        waitUntil(() -> rows(list, textId).equals(expected), "rows " + expected + " (shown: " + rows(list, textId) + ")");
    }

    static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Picks the spinner item with this name (as a person picks it from the drop-down). */
    static void choose(Spinner spinner, String name) {
        waitUntil(() -> position(spinner, name) >= 0, name + " in the spinner");
        spinner.setSelection(position(spinner, name));
        idle();
    }

    static int position(Spinner spinner, String name) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (shownName(spinner, i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** The name a spinner shows for an item (its adapter shows the TypeName). */
    static String shownName(Spinner spinner, int i) {
        return ((CommonTypeData) spinner.getAdapter().getItem(i)).getTypeName();
    }

    static String selected(Spinner spinner) {
        return spinner.getAdapter() == null || spinner.getSelectedItemPosition() < 0 ? "" : shownName(spinner, spinner.getSelectedItemPosition());
    }

    /** The result of a request the backend must accept. */
    static Object ok(String method, String path, JSONObject body) {
        JSONObject reply = call(method, path, body);
        assertEquals(reply.toString(), "200", reply.optString("error_code"));
        return reply.opt("result");
    }

    static JSONObject json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** The group id of a law firm of the reference data. */
    String firm(String name) {
        for (JSONObject g : backend.table("Groups")) {
            if (g.optString("name").equals(name)) {
                return g.optString("groupid");
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** The phones of a group's members, as the backend holds them. */
    List<String> members(String groupId) {
        List<String> phones = new ArrayList<>();
        for (JSONObject m : backend.table("Groupmembers")) {
            if (m.optString("groupid").equals(groupId)) {
                phones.add(m.optString("userName"));
            }
        }
        return phones;
    }

    /** The notices the backend holds for a user, as "type:from:reson". */
    List<String> notices(String phone) {
        List<String> list = new ArrayList<>();
        for (JSONObject n : backend.table("Systemnotice")) {
            if (n.optString("to").equals(phone)) {
                list.add(n.optInt("type") + ":" + n.optString("from") + ":" + n.optString("reson"));
            }
        }
        return list;
    }
}
