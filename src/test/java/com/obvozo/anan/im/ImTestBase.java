/*
 * Helpers shared by the IM screen tests, built on TestSupport's backend and activity driving. The
 * member, befriend and group helpers write rows into the fake backend tables, and signInWithIm
 * signs in and then logs into the IM client. The view helpers search an activity's view tree
 * depth-first: rows renders each adapter position without a recycled view and turns it into text
 * via texts, while withText and first find a single view. clickRow renders the row, fires the
 * list's item click and then idles.
 */
package com.obvozo.anan.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.obvozo.anan.TestSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the IM area's screen tests share: members in the backend, the IM login, finding views and rows. */
abstract class ImTestBase extends TestSupport {

    /** A member the backend holds (not signed in). */
    protected JSONObject member(String phone, String realName) throws JSONException {
        // Every member gets the password "123456", the one signInWithIm uses, and the same fixed
        // profile; only the id (from the User counter), phone and real name vary.
        JSONObject user = new JSONObject().put("UserId", backend.nextId("User")).put("UserName", phone)
                .put("Password", "123456").put("RealName", realName).put("NickName", "").put("Sex", "男")
                .put("Years", "5").put("Organization", "正平律师事务所").put("Province", "广东省").put("City", "广州市")
                .put("Address", "天河区").put("UserType", 1).put("HeadImg", "").put("Background", "");
        backend.users.add(user);
        return user;
    }

    /** Signs in as LoginFragment does: the stored userInfo and the IM login. */
    protected int signInWithIm(String phone) {
        // The app's sign-in comes first, then the IM client login with the same phone and
        // password; the returned id is the one signIn gave.
        int id = signIn(phone, "123456");
        EMClient.getInstance().login(phone, "123456", null);
        return id;
    }

    /**
     * Writes two rows, one owned by each side, so a friend lookup by owner finds the friendship
     * from either member.
     */
    protected void befriend(String a, String b) throws JSONException {
        backend.table("Contacts").add(new JSONObject().put("contactid", backend.nextId("Contacts")).put("owner", a).put("friend", b));
        backend.table("Contacts").add(new JSONObject().put("contactid", backend.nextId("Contacts")).put("owner", b).put("friend", a));
    }

    /**
     * Checks a single direction only: a is the owner and b the friend.
     */
    protected boolean friends(String a, String b) {
        for (JSONObject c : backend.table("Contacts")) {
            if (c.optString("owner").equals(a) && c.optString("friend").equals(b)) {
                return true;
            }
        }
        return false;
    }

    /** A group as CommunityApi keeps it, with its members. */
    protected String group(String name, String... members) throws JSONException {
        // Group ids are numbers above 5000 kept as strings; for example, a counter value of 3
        // gives "5003".
        String groupId = String.valueOf(5000 + backend.nextId("Groups"));
        // The first member becomes the owner, so at least one member is required (an empty list
        // throws on members[0]); the owner is also written as a member by the loop below.
        backend.table("Groups").add(new JSONObject().put("groupid", groupId).put("name", name).put("owner", members[0])
                .put("head", "").put("type", 0).put("Province", "广东省").put("City", "广州市").put("Address", "天河区")
                .put("desc", ""));
        for (String phone : members) {
            backend.table("Groupmembers").add(new JSONObject().put("gmId", backend.nextId("Groupmembers"))
                    .put("groupid", groupId).put("userName", phone));
        }
        return groupId;
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The texts a list's rows show, one string a row. */
    protected static List<String> rows(ListView list) {
        // No adapter yields an empty list rather than an error, so size-based waits keep polling
        // until the data arrives.
        List<String> rows = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                rows.add(texts(list.getAdapter().getView(i, null, list)));
            }
        }
        return rows;
    }

    protected static void clickRow(ListView list, int position) {
        // The clicked view is freshly rendered for that position, and the item id comes from the
        // list itself, so listeners see the same arguments a tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** All visible texts of a view and its children, joined by spaces. */
    protected static String texts(View view) {
        // For example, a row whose TextViews show "13900000102" and "明天开庭" gives "13900000102
        // 明天开庭"; the trailing space is trimmed, but an empty TextView still adds a space, so gaps
        // can double.
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden labels
        // never reach the text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first view of the given type (in drawing order), or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        // Depth-first in child order with the root itself checked first; unlike withText,
        // visibility is not checked here.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible TextView (or Button) showing exactly this text, or null. */
    protected static TextView withText(View root, String text) {
        // Only an exact, whole-text match counts, and hidden subtrees are skipped, so a hidden
        // button reads as absent.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * android.R.id.content holds the activity's inflated layout, which keeps searches within the
     * screen's own views.
     */
    protected static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
