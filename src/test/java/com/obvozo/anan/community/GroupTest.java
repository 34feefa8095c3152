/*
 * Exercises group pages against the test backend. Firms come from reference data, found by area
 * search or from a member list. Free groups are made by posting to the backend as the friends list
 * does, then opened on LawFirmPage by id. Joins, leaves and invitations are checked on the page
 * and in the backend's Groupmembers and Systemnotice tables through the shared helpers. Started
 * activities are read from their intents, and a page is opened only when the test must act on it.
 */
package com.obvozo.anan.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.AnnouncementPage;
import com.obvozo.anan.activity.letter.AreaSearchPage;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.FriendsListPage;
import com.obvozo.anan.activity.letter.LawFirmPage;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.activity.letter.MemberListPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Law firms' and lawyers' groups: found by area or name, joined, shown with all members, blocked, left, and friends invited. */
public class GroupTest extends CommunitySupport {
    static final String ME = "13800000001";
    static final String PEER = "13800000002";
    static final String FRIEND = "13800000003";

    /**
     * Type 0 is what openGroup passes; the firm page sets its join, leave and member controls from
     * the backend, as the asserts show.
     */
    static Intent lawFirm(String groupId, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), LawFirmPage.class).putExtra("groupId", groupId).putExtra("type", type);
    }

    static LawFirmPage openGroup(String groupId, String name) {
        LawFirmPage page = open(LawFirmPage.class, lawFirm(groupId, 0));
        // The name arrives from the backend, so the page is returned only once it shows the
        // expected name.
        waitUntil(() -> text(page.findViewById(R.id.law_name)).equals(name), "the group " + name);
        return page;
    }

    /** A free group made by its creator with the others, as FriendsListPage makes it; returns its id. */
    static String freeGroup(String creator, String... others) {
        // Each other member gets a leading comma: others A and B give ",A,B", and no others give
        // an empty string.
        StringBuilder ids = new StringBuilder();
        for (String other : others) {
            ids.append(',').append(other);
        }
        // An empty groupid lets the backend assign one; the reply's result object carries it back.
        return ((JSONObject) ok("POST", "Groups", json("groupid", "", "username", creator, "otherids", ids.toString()))).optString("groupid");
    }

    @Test
    public void areaSearchLeadsToALawFirmThatALawyerJoins() {
        signIn(ME, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaSearchPage.class)
                .putExtra("province", "广东省").putExtra("city", "广州市").putExtra("county", "天河区");
        AreaSearchPage search = open(AreaSearchPage.class, intent);
        // The heading joins province, city and county with the listing text.
        assertEquals("广东省广州市天河区有以下律师事务所：", text(search.findViewById(R.id.area_search_name)));
        ListView list = search.findViewById(R.id.area_search_list);
        // Both firms of that county are listed in this order.
        waitForRows(list, R.id.contact_head_name, Arrays.asList("天河正平律师事务所", "珠江明德律师事务所"));

        pick(list, 1);
        Intent next = waitForStarted(search, LawFirmPage.class);
        // The firm's id comes from the reference Groups table by name, so the picked row is
        // checked against the backend itself.
        String groupId = firm("珠江明德律师事务所");
        assertEquals(groupId, next.getStringExtra("groupId"));
        LawFirmPage firm = open(LawFirmPage.class, next);
        waitUntil(() -> text(firm.findViewById(R.id.law_name)).equals("珠江明德律师事务所"), "the firm's page");
        assertEquals("律所群", text(firm.findViewById(R.id.introduce_title_name)));
        assertEquals("广东省广州市天河区", text(firm.findViewById(R.id.law_address_text)));
        // Before the join, the firm has one member, its administrator.
        assertEquals("（1人）", text(firm.findViewById(R.id.law_member_number)));
        assertEquals("黄俊杰", text(firm.findViewById(R.id.law_administrator_name)));
        // A non-member sees neither the message button nor the announcements.
        assertEquals(View.GONE, firm.findViewById(R.id.introduce_title_send_message).getVisibility());
        assertEquals(View.GONE, firm.findViewById(R.id.law_announcement_layout).getVisibility());

        click(firm, R.id.law_apply_join);
        waitForToast("发送请求成功,等待对方验证");
        // The toast speaks of awaiting verification, yet the backend already lists ME after the
        // existing member, so the join takes effect at once.
        assertEquals(Arrays.asList("13220000003", ME), members(groupId));

        // A fresh page reads the new count and offers leaving instead of joining.
        LawFirmPage again = openGroup(groupId, "珠江明德律师事务所");
        assertEquals("（2人）", text(again.findViewById(R.id.law_member_number)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.law_out_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.law_apply_join).getVisibility());
    }

    @Test
    public void moreListsAllOfAFirmsMembersWhoseRowsOpenTheirIntroductions() {
        signIn(ME, "123456");
        LawFirmPage firm = openGroup(firm("天河正平律师事务所"), "天河正平律师事务所");
        click(firm, R.id.law_member_more);
        MemberListPage all = open(MemberListPage.class, waitForStarted(firm, MemberListPage.class));
        assertEquals("全部会员", text(all.findViewById(R.id.note_detail_title_view_center)));
        ListView list = all.findViewById(R.id.member_list);
        // Both firm members are marked as not being friends of ME.
        waitForRows(list, R.id.contact_head_name, Arrays.asList("陈志远（非好友）", "林晓燕（非好友）"));
        pick(list, 1);
        Intent lawyer = waitForStarted(all, LawyerIntroductionPage.class);
        assertEquals("13220000002", lawyer.getStringExtra("friendId"));
        // Type 1 is what member rows pass to the introduction page.
        assertEquals(1, lawyer.getIntExtra("type", 0));
    }

    @Test
    public void aLawyerWhoFindsAFreeGroupAndAsksToJoinIsInAtOnce() {
        signIn(PEER, "123456");
        signIn(ME, "123456");
        String groupId = freeGroup(PEER);
        // pageType 2 with a theme makes the member list search groups by name. A free group is
        // named after its creator followed by the theme text.
        MemberListPage found = open(MemberListPage.class, new Intent(RuntimeEnvironment.getApplication(), MemberListPage.class)
                .putExtra("pageType", 2).putExtra("theme", "等人的群"));
        ListView list = found.findViewById(R.id.member_list);
        waitForRows(list, R.id.contact_head_name, Collections.singletonList(PEER + "等人的群"));
        pick(list, 0);
        LawFirmPage page = open(LawFirmPage.class, waitForStarted(found, LawFirmPage.class));
        // The join button shows only after the page has loaded and found ME not a member.
        waitUntil(() -> page.findViewById(R.id.law_apply_join).getVisibility() == View.VISIBLE, "the join button");
        click(page, R.id.law_apply_join);
        waitForToast("发送请求成功,等待对方验证");
        assertEquals(Arrays.asList(PEER, ME), members(groupId));
        LawFirmPage again = openGroup(groupId, PEER + "等人的群");
        assertEquals("（2人）", text(again.findViewById(R.id.law_member_number)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.law_out_layout).getVisibility());
    }

    /**
     * The creator is the administrator, and the member grid ends with an extra cell whose name is
     * empty.
     */
    @Test
    public void aMemberSeesTheMembersBlocksTheGroupsMessagesAndLeaves() {
        signIn(PEER, "123456");
        signIn(ME, "123456");
        String groupId = freeGroup(PEER, ME);
        LawFirmPage page = openGroup(groupId, PEER + "等人的群");
        assertEquals("自由群", text(page.findViewById(R.id.introduce_title_name)));
        assertEquals(PEER, text(page.findViewById(R.id.law_administrator_name)));
        GridView grid = page.findViewById(R.id.law_member_heads);
        assertEquals(Arrays.asList(PEER, ME, ""), rows(grid, R.id.law_member_name));
        // A view made for position 0 is passed back in for position 2, to check that reusing a
        // view clears the member name it had.
        View recycled = grid.getAdapter().getView(0, null, grid);
        assertEquals("", text(grid.getAdapter().getView(2, recycled, grid).findViewById(R.id.law_member_name)));

        // Picking a member's cell opens that member's introduction with their phone as friendId.
        pick(grid, 1);
        Intent member = waitForStarted(page, LawyerIntroductionPage.class);
        assertEquals(ME, member.getStringExtra("friendId"));
        click(page, R.id.introduce_title_send_message);
        Intent chat = waitForStarted(page, ChattingPage.class);
        assertEquals(groupId, chat.getStringExtra("userId"));
        // Chat type 2 opens the group chat, with the group id as userId.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        click(page, R.id.law_announcement_layout);
        assertEquals(groupId, waitForStarted(page, AnnouncementPage.class).getStringExtra("groupId"));

        ToggleButton block = page.findViewById(R.id.law_set);
        // Each click toggles blocking of the group's messages, and settle lets the backend call
        // finish before the state is read.
        block.performClick();
        settle();
        assertTrue(block.isChecked());
        block.performClick();
        settle();
        assertTrue(!block.isChecked());
        // Neither the failure toast for blocking nor the one for unblocking was shown.
        assertNotEquals("屏蔽群消息失败", shownToast());
        assertNotEquals("解除屏蔽失败", shownToast());

        click(page, R.id.law_out_btn);
        waitForToast("退出成功！");
        // Leaving closes the page, and only the creator stays in the group.
        assertTrue(page.isFinishing());
        assertEquals(Collections.singletonList(PEER), members(groupId));
    }

    @Test
    public void aMemberInvitesAFriendWhoIsToldOfIt() {
        signIn(FRIEND, "123456");
        signIn(ME, "123456");
        // FRIEND and ME become friends as LawyerIntroductionPage makes them
        ok("POST", "Systemnotice", json("from", ME, "to", FRIEND, "reson", "你好", "type", "0"));
        // The request just posted is the first notice in the table; answering it with status 1
        // accepts it.
        int request = backend.table("Systemnotice").get(0).optInt("notice_id");
        ok("PUT", "Systemnotice?id=" + request + "&status=1", null);
        String groupId = freeGroup(ME);
        LawFirmPage page = openGroup(groupId, ME + "等人的群");

        GridView grid = page.findViewById(R.id.law_member_heads);
        // With one member, cell 1 is the trailing cell, which opens the friends list for inviting
        // into this group.
        pick(grid, 1);
        Intent next = waitForStarted(page, FriendsListPage.class);
        assertEquals(groupId, next.getStringExtra("groupid"));
        FriendsListPage friends = open(FriendsListPage.class, next);
        ListView list = friends.findViewById(R.id.friends_list);
        // Only FRIEND is a friend, so the list has exactly one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, "the friend listed");
        View row = list.getAdapter().getView(0, null, list);
        ((CheckBox) row.findViewById(R.id.cb_addfriend)).performClick();
        click(friends, R.id.friends_determine_btn);
        // The invitation is saved asynchronously, so the test waits for the backend to list
        // FRIEND.
        waitUntil(() -> members(groupId).contains(FRIEND), "the friend in the group");
        assertEquals(Arrays.asList(ME, FRIEND), members(groupId));
        // FRIEND keeps the friend request and gains a type 1 notice sent from the group id that
        // names the inviter and the group.
        assertEquals(Arrays.asList("0:" + ME + ":你好", "1:" + groupId + ":" + ME + "邀请你加入" + ME + "等人的群"), notices(FRIEND));
    }
}
