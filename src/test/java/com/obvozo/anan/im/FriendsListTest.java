/*
 * Tests for the friend picker that shares a chat: starting a new group from a single chat, and
 * refusing to go on when nobody is ticked. Each test seeds members and friendships, opens
 * FriendsListPage with the other and groupid extras, ticks rows through freshly built row views,
 * and taps the confirm button. Results are read from the backend's Groupmembers table and from the
 * Intent the page starts, together with the toast it shows.
 */
package com.obvozo.anan.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.FriendsListPage;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Inviting friends: a group started from a single chat; nobody picked. */
public class FriendsListTest extends ImTestBase {

    /**
     * Each call renders the row anew without a recycled view, so a box's checked state can only
     * come from what the adapter remembers for that position.
     */
    private static CheckBox box(ListView list, int position) {
        return first(list.getAdapter().getView(position, null, list), CheckBox.class);
    }

    /**
     * Collects the phones listed in Groupmembers for one group id, as a set so the order of
     * joining does not matter.
     */
    private Set<String> membersOf(String groupId) {
        Set<String> phones = new HashSet<>();
        for (JSONObject m : backend.table("Groupmembers")) {
            if (m.optString("groupid").equals(groupId)) {
                phones.add(m.optString("userName"));
            }
        }
        return phones;
    }

    /**
     * With other set to a peer and an empty groupid, confirming creates a new group, finishes the
     * page and starts its group chat (chatType 2); the members must be the signed-in user, the one
     * ticked friend (王芳) and the peer, and not the unticked 李明.
     */
    @Test
    public void groupStartedFromASingleChatHoldsMeThePickedFriendAndThePeer() throws Exception {
        member("13900003102", "李明");
        member("13900003103", "王芳");
        member("13900003104", "张三");
        signInWithIm("13900003101");
        befriend("13900003101", "13900003102");
        befriend("13900003101", "13900003103");
        Intent intent = intent(FriendsListPage.class).putExtra("other", "13900003104").putExtra("groupid", "");
        FriendsListPage page = open(FriendsListPage.class, intent);
        ListView list = page.findViewById(R.id.friends_list);
        waitUntil(() -> rows(list).size() == 2, "the friends to pick");
        assertEquals(Arrays.asList("李明", "王芳"), rows(list));
        box(list, 1).setChecked(true);
        // box(list, 1) builds a new view here, so the tick set on the previous one must have
        // reached the adapter.
        assertTrue("a row bound again shows its tick", box(list, 1).isChecked());
        assertFalse(box(list, 0).isChecked());
        click(page, R.id.friends_determine_btn);
        waitUntil(page::isFinishing, "the group created");
        Intent chat = nextStarted(page);
        assertEquals(ChattingPage.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(new HashSet<>(Arrays.asList("13900003101", "13900003103", "13900003104")),
                membersOf(chat.getStringExtra("userId")));
    }

    /**
     * Confirming with no contacts loaded, with nothing ticked, or after ticking and unticking the
     * same box shows the same toast, starts nothing and leaves the group with its one member; only
     * a real tick then adds the friend.
     */
    @Test
    public void nobodyPickedAllUntickedOrNoContactsLoadedAsksToPickAndCreatesNoGroup() throws Exception {
        member("13900003202", "李明");
        signInWithIm("13900003201");
        befriend("13900003201", "13900003202");
        String groupId = group("越秀区律师群", "13900003201");
        // openOffline opens the page in a state where loading the contacts fails, so its list is
        // empty when confirm is pressed.
        FriendsListPage unloaded = openOffline(FriendsListPage.class,
                intent(FriendsListPage.class).putExtra("groupid", groupId));
        click(unloaded, R.id.friends_determine_btn);
        assertEquals("the contacts failed to load", "请选择要共享的会员！", shownToast());
        FriendsListPage page = open(FriendsListPage.class,
                intent(FriendsListPage.class).putExtra("groupid", groupId));
        ListView list = page.findViewById(R.id.friends_list);
        waitUntil(() -> rows(list).size() == 1, "the friend to pick");
        click(page, R.id.friends_determine_btn);
        assertEquals("请选择要共享的会员！", shownToast());
        // The same view is kept for the toggles, so both changes go through one box's listener and
        // the untick must clear what the tick stored.
        CheckBox box = box(list, 0);
        box.setChecked(true);
        box.setChecked(false);
        click(page, R.id.friends_determine_btn);
        assertEquals("请选择要共享的会员！", shownToast());
        assertNull(nextStarted(page));
        assertEquals(new HashSet<>(Arrays.asList("13900003201")), membersOf(groupId));

        box.setChecked(true);
        click(page, R.id.friends_determine_btn);
        waitUntil(() -> membersOf(groupId).size() == 2, "the friend invited into the group");
    }
}
