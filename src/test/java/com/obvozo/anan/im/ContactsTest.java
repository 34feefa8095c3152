/*
 * Screen tests for the contacts page and the pages it leads to: friend and group lists, member
 * search, the notice list and the province, city and county picker. Each test first writes
 * members, friendships, groups or notices into the fake backend tables through ImTestBase and
 * local helpers. It then opens ContactPage, waits for rows that load after opening, and checks
 * both the row texts and the Intent each tap starts. The group-message test signs in as two
 * members in turn, so it needs the first member's send to be stored before the second sign-in.
 */
package com.obvozo.anan.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.SelectCity;
import com.obvozo.anan.activity.SelectCounty;
import com.obvozo.anan.activity.SelectProvince;
import com.obvozo.anan.activity.letter.AnnouncementPage;
import com.obvozo.anan.activity.letter.ApplicationPage;
import com.obvozo.anan.activity.letter.AreaSearchPage;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.ContactPage;
import com.obvozo.anan.activity.letter.LawFirmPage;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.activity.letter.MemberListPage;
import com.obvozo.anan.activity.letter.transaction.LargeTransactionPage;
import com.obvozo.anan.data.CommonTypeData;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Contacts: friends and groups (a group's chat shared by its members), search, applications and notices, search by area. */
public class ContactsTest extends ImTestBase {

    /**
     * Only befriended members appear as friends, and only groups the user belongs to appear as
     * groups: "别人的群" has a single member who is not the user, so it is left out; a friend opens
     * the introduction with type 2, and a group opens its chat as chatType 2.
     */
    @Test
    public void contactsListFriendsAndGroupsWhichOpenTheIntroductionAndTheGroupChat() throws Exception {
        member("13900001102", "李明");
        member("13900001103", "赵六");
        signInWithIm("13900001101");
        befriend("13900001101", "13900001102");
        // The user is the second member, not the owner (members[0]), so the group list must come
        // from membership rather than ownership.
        String groupId = group("海珠区律师群", "13900001103", "13900001101");
        group("别人的群", "13900001103");
        ContactPage page = open(ContactPage.class, intent(ContactPage.class));
        ListView friends = page.findViewById(R.id.contact_friends_list);
        ListView groups = page.findViewById(R.id.contact_group_list);
        waitUntil(() -> rows(friends).size() == 1, "the friends");
        // The group list is read right after the friends list has filled, with no wait of its own.
        assertEquals(Arrays.asList("李明"), rows(friends));
        assertEquals(Arrays.asList("海珠区律师群"), rows(groups));

        clickRow(friends, 0);
        Intent introduction = nextStarted(page);
        assertEquals(LawyerIntroductionPage.class.getName(), introduction.getComponent().getClassName());
        assertEquals("13900001102", introduction.getStringExtra("friendId"));
        assertEquals(2, introduction.getIntExtra("type", 0));
        clickRow(groups, 0);
        Intent chat = nextStarted(page);
        assertEquals(ChattingPage.class.getName(), chat.getComponent().getClassName());
        assertEquals(groupId, chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }

    /** A member opens the group's chat from the contacts' group list. */
    private static ChattingPage openGroupChat() {
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        ListView groups = contacts.findViewById(R.id.contact_group_list);
        waitUntil(() -> rows(groups).size() == 1, "the group");
        clickRow(groups, 0);
        return open(ChattingPage.class, nextStarted(contacts));
    }

    /**
     * One member posts in a shared group and the other then sees it: the message ends the group
     * chat's rows, and the IM tab lists the group by its id followed by the last message.
     */
    @Test
    public void aGroupMessageIsSeenByAnotherMemberInTheGroupsChatAndImTab() throws Exception {
        member("13900001502", "李明");
        signInWithIm("13900001501");
        String groupId = group("番禺区律师群", "13900001501", "13900001502");
        ChattingPage mine = openGroupChat();
        first(content(mine), EditText.class).setText("周五开会");
        withText(content(mine), "发送").performClick();

        signInWithIm("13900001502");
        ListView messages = first(content(openGroupChat()), ListView.class);
        // The rows are joined with "|" so the check is simply that the very last text of the last
        // row is the message.
        assertTrue(String.join("|", rows(messages)).endsWith("周五开会"));
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.main_menu)).check(R.id.main_im);
        assertEquals(Arrays.asList(groupId + " 周五开会"), rows((ListView) main.findViewById(R.id.im_conversation_list)));
    }

    /**
     * A search for "王" returns members whose names match, labelled by friendship, followed by
     * matching groups even when the user is not in them: 王芳 is not a friend, 王强 is, and 王府井律师群
     * belongs to someone else; 张三 does not match.
     */
    @Test
    public void searchListsMembersWithTheirFriendshipAndGroups() throws Exception {
        member("13900001202", "王芳");
        member("13900001203", "王强");
        member("13900001204", "张三");
        signInWithIm("13900001201");
        befriend("13900001201", "13900001203");
        String groupId = group("王府井律师群", "13900001204");
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        // The search button starts disabled while the search field is empty.
        assertFalse(contacts.findViewById(R.id.contact_search_btn).isEnabled());
        ((EditText) contacts.findViewById(R.id.contact_search_et)).setText("王");
        click(contacts, R.id.contact_search_btn);
        Intent search = nextStarted(contacts);
        assertEquals(MemberListPage.class.getName(), search.getComponent().getClassName());

        MemberListPage page = open(MemberListPage.class, search);
        ListView list = page.findViewById(R.id.member_list);
        waitUntil(() -> rows(list).size() == 3, "the search results");
        assertEquals(Arrays.asList("王芳（非好友）", "王强（好友）", "王府井律师群"), rows(list));
        clickRow(list, 0);
        // A non-friend opens with type 1, while a friend opens with type 2 below; both go to a
        // page keyed by friendId.
        assertEquals(1, nextStarted(page).getIntExtra("type", 0));
        clickRow(list, 1);
        Intent friend = nextStarted(page);
        assertEquals("13900001203", friend.getStringExtra("friendId"));
        assertEquals(2, friend.getIntExtra("type", 0));
        clickRow(list, 2);
        Intent groupPage = nextStarted(page);
        assertEquals(LawFirmPage.class.getName(), groupPage.getComponent().getClassName());
        assertEquals(groupId, groupPage.getStringExtra("groupId"));
    }

    /**
     * Adds one row to the Systemnotice table in the column names it is read by (including
     * "reson"); notice_id comes from the backend's counter for that table.
     */
    private void notice(String from, String to, String reason, int type, int status, int groupId) throws Exception {
        backend.table("Systemnotice").add(new JSONObject().put("notice_id", backend.nextId("Systemnotice"))
                .put("from", from).put("to", to).put("reson", reason).put("type", type).put("status", status)
                .put("groupId", groupId));
    }

    /**
     * Seven notices are added, six addressed to this user; the one to 13900001309 must not appear.
     * The list shows the last-added notice first: type 3 (announcement), type 2 (large
     * transaction), the two type 1 group notices, then the accepted and the open friend requests.
     * A status of 1 on a friend request adds "已同意" to its row.
     */
    @Test
    public void applicationsShowEachNoticeAndOpenWhatItIsAbout() throws Exception {
        signInWithIm("13900001301");
        String groupId = group("越秀区律师群", "13900001302");
        notice("13900001302", "13900001301", "我是李明", 0, 0, 0);
        notice("13900001303", "13900001301", "老同学", 0, 1, 0);
        notice(groupId, "13900001301", "邀请你加入越秀区律师群", 1, 0, Integer.parseInt(groupId));
        notice(groupId, "13900001301", "申请加入越秀区律师群", 1, 0, Integer.parseInt(groupId));
        notice("13900001305", "13900001301", "股权转让", 2, 0, 0);
        notice(groupId, "13900001301", "开会通知", 3, 0, Integer.parseInt(groupId));
        notice("13900001302", "13900001309", "别人的申请", 0, 0, 0);
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        click(contacts, R.id.contact_application_layout);
        ApplicationPage page = open(ApplicationPage.class, nextStarted(contacts));
        ListView list = page.findViewById(R.id.application_list);
        waitUntil(() -> rows(list).size() == 6, "the six notices of this user");
        List<String> shown = rows(list);
        assertEquals(groupId + " 发布了新的公告：开会通知", shown.get(0));
        assertEquals("13900001305 默认地区有新的大宗交易：股权转让", shown.get(1));
        assertEquals("13900001303 请求加为好友，验证消息：老同学 已同意", shown.get(4));
        assertEquals("13900001302 请求加为好友，验证消息：我是李明", shown.get(5));
        ListAdapter rowsOf = list.getAdapter();
        // Row 4 is bound into a view first built for row 0, and row 2 into one built for row 4;
        // each must match its fresh rendering, so the adapter has to reset every field, such as
        // the "已同意" status, rather than keep what the recycled view showed.
        assertEquals("a recycled row shows its own status", shown.get(4), texts(rowsOf.getView(4, rowsOf.getView(0, null, list), list)));
        assertEquals(shown.get(2), texts(rowsOf.getView(2, rowsOf.getView(4, null, list), list)));

        clickRow(list, 5);
        Intent request = nextStarted(page);
        assertEquals(LawyerIntroductionPage.class.getName(), request.getComponent().getClassName());
        assertEquals("13900001302", request.getStringExtra("friendId"));
        // A friend request opens the introduction with type 3 and the notice id as nid, which
        // starts above 0.
        assertEquals(3, request.getIntExtra("type", 0));
        assertTrue(request.getIntExtra("nid", 0) > 0);
        // Rows 2 and 3 are the invitation and the join request; the notice stores groupId as an
        // int, yet the page is expected to receive the group id as a string.
        for (int row : new int[]{2, 3}) {
            clickRow(list, row);
            Intent invitation = nextStarted(page);
            assertEquals(LawFirmPage.class.getName(), invitation.getComponent().getClassName());
            assertEquals("the group is opened by its id", groupId, invitation.getStringExtra("groupId"));
        }
        clickRow(list, 1);
        assertEquals(LargeTransactionPage.class.getName(), nextStarted(page).getComponent().getClassName());
        clickRow(list, 0);
        Intent announcements = nextStarted(page);
        assertEquals(AnnouncementPage.class.getName(), announcements.getComponent().getClassName());
        assertEquals(groupId, announcements.getStringExtra("groupId"));
    }

    /**
     * Picks a row by its item's type name rather than by position, since province, city and county
     * order comes from loaded data; an AssertionError lists what was shown if the name is missing.
     */
    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CommonTypeData) list.getAdapter().getItem(i)).getTypeName().equals(name)) {
                clickRow(list, i);
                return;
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    /**
     * Walks the picker chain from contacts: the chosen province opens the city page, the chosen
     * city the county page, and the chosen county opens AreaSearchPage, which lists the law firms
     * of 天河区.
     */
    @Test
    public void areaSearchPicksProvinceCityAndCountyAndListsItsLawFirms() {
        signInWithIm("13900001401");
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        click(contacts, R.id.contact_area_search_layout);
        Intent intent = nextStarted(contacts);
        assertEquals(SelectProvince.class.getName(), intent.getComponent().getClassName());
        SelectProvince province = open(SelectProvince.class, intent);
        ListView provinces = province.findViewById(R.id.province_select_list);
        // The adapter is set only once the data has loaded, so both null and an empty adapter mean
        // "not yet".
        waitUntil(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() > 0, "the provinces");
        pick(provinces, "广东省");
        SelectCity city = open(SelectCity.class, nextStarted(province));
        // The city and county pages reuse the province page's list id.
        ListView cities = city.findViewById(R.id.province_select_list);
        waitUntil(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0, "the cities");
        pick(cities, "广州市");
        SelectCounty county = open(SelectCounty.class, nextStarted(city));
        ListView counties = county.findViewById(R.id.province_select_list);
        waitUntil(() -> counties.getAdapter() != null && counties.getAdapter().getCount() > 0, "the counties");
        pick(counties, "天河区");

        AreaSearchPage page = open(AreaSearchPage.class, nextStarted(county));
        ListView firms = page.findViewById(R.id.area_search_list);
        waitUntil(() -> rows(firms).size() == 2, "the law firms of 天河区");
        assertEquals(Arrays.asList("天河正平律师事务所", "珠江明德律师事务所"), rows(firms));
    }
}
