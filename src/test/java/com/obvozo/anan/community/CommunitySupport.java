package com.obvozo.anan.community;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.Spinner;

import com.obvozo.anan.TestSupport;
import com.obvozo.anan.data.CommonTypeData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What the community tests share: opening screens, picking, and talking to the backend over HTTP as the app does. */
abstract class CommunitySupport extends TestSupport {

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
