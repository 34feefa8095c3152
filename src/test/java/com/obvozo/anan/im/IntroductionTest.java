/*
 * Drives the lawyer-introduction page through three flows: a friend request with a reason that the
 * other member agrees to from their application list, a friend's introduction used to start a chat
 * or remove the friend, and the introduction of a non-friend or an unknown member. Each test signs
 * in as one member and opens pages with intents built here. It waits for results that arrive later
 * by checking view text or toasts, then checks the friendship on both sides. The first test
 * switches the signed-in member partway through, so the request must already be stored when the
 * second member opens their applications.
 */
package com.obvozo.anan.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.ApplicationPage;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.ContactPage;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;

import org.junit.Test;

import java.util.Arrays;

/** A lawyer's introduction: a friend request with a reason, agreeing to it, chatting, removing the friend. */
public class IntroductionTest extends ImTestBase {

    /**
     * Builds the intent the page reads: friendId names the member to show and type picks the entry
     * point. The tests pass 1 for the request flow and 0 for the flow reached from a chat avatar.
     */
    private static Intent introduction(String friendId, int type) {
        return intent(LawyerIntroductionPage.class).putExtra("friendId", friendId).putExtra("type", type);
    }

    /**
     * The page fills its views asynchronously, so checks on its other fields must first wait until
     * the name view holds the expected name.
     */
    private static void waitShown(LawyerIntroductionPage page, String name) {
        waitUntil(() -> text(page.findViewById(R.id.introduction_name)).equals(name), "the introduction of " + name);
    }

    @Test
    public void friendRequestIsStoredForTheOtherWhoAgreesFromTheApplications() throws Exception {
        member("13900002102", "李明");
        member("13900002101", "周律师");
        signInWithIm("13900002101");
        LawyerIntroductionPage page = open(LawyerIntroductionPage.class, introduction("13900002102", 1));
        waitShown(page, "李明");
        assertEquals("注册律师", text(page.findViewById(R.id.introduction_member_type)));
        assertEquals("广东省广州市天河区", text(page.findViewById(R.id.introduction_work_area)));
        // The first tap leaves the reason empty, and the page must refuse it with a toast before
        // any request is sent.
        click(page, R.id.introduction_add);
        assertEquals("请填写加好友的理由！", shownToast());
        ((EditText) page.findViewById(R.id.introduction_reason)).setText("我是周律师");
        click(page, R.id.introduction_add);
        waitUntil(() -> "发送请求成功,等待对方验证".equals(shownToast()), "the request sent");
        // Sending only stores a pending request, so the two members are not yet friends.
        assertFalse(friends("13900002101", "13900002102"));

        signInWithIm("13900002102");
        ApplicationPage applications = open(ApplicationPage.class, intent(ApplicationPage.class));
        ListView list = applications.findViewById(R.id.application_list);
        // The list loads asynchronously, and exactly one row is expected because only one request
        // was sent.
        waitUntil(() -> rows(list).size() == 1, "the request among the other's notices");
        assertEquals(Arrays.asList("13900002101 请求加为好友，验证消息：我是周律师"), rows(list));
        clickRow(list, 0);
        // Tapping the row starts the requester's introduction; nextStarted returns that intent so
        // it can be opened as a page.
        LawyerIntroductionPage agree = open(LawyerIntroductionPage.class, nextStarted(applications));
        waitShown(agree, "周律师");
        assertEquals(View.VISIBLE, agree.findViewById(R.id.introduction_agree_layout).getVisibility());
        click(agree, R.id.introduction_agree);
        waitUntil(() -> "添加好友成功！".equals(shownToast()), "the request agreed");
        // Agreeing must make the friendship hold in both directions, and the page then closes
        // itself.
        assertTrue(friends("13900002101", "13900002102") && friends("13900002102", "13900002101"));
        assertTrue(agree.isFinishing());
    }

    @Test
    public void friendsIntroductionOffersChatAndRemoval() throws Exception {
        member("13900002202", "李明");
        signInWithIm("13900002201");
        // befriend sets up the friendship beforehand, so the contact list has a row to tap.
        befriend("13900002201", "13900002202");
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        ListView friends = contacts.findViewById(R.id.contact_friends_list);
        waitUntil(() -> rows(friends).size() == 1, "the friend");
        clickRow(friends, 0);
        LawyerIntroductionPage page = open(LawyerIntroductionPage.class, nextStarted(contacts));
        waitShown(page, "李明");
        assertEquals(View.VISIBLE, page.findViewById(R.id.introduction_set_layout).getVisibility());
        assertEquals("发消息", text(page.findViewById(R.id.introduce_title_send_message)));
        click(page, R.id.introduce_title_send_message);
        // The started intent must open the chat with the friend's id as userId and chatType 1, as
        // the asserts below check.
        Intent chat = nextStarted(page);
        assertEquals(ChattingPage.class.getName(), chat.getComponent().getClassName());
        assertEquals("13900002202", chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));

        click(page, R.id.introduction_delete);
        waitUntil(() -> "删除好友成功！".equals(shownToast()), "the friend removed");
        // Removal must clear the friendship on both sides.
        assertFalse(friends("13900002201", "13900002202") || friends("13900002202", "13900002201"));
    }

    @Test
    public void introductionFromAChatAvatarOffersTheAddFormToANonFriendAndRefusesAnUnknownMember() throws Exception {
        member("13900002302", "李明");
        signInWithIm("13900002301");
        LawyerIntroductionPage page = open(LawyerIntroductionPage.class, introduction("13900002302", 0));
        waitShown(page, "李明");
        assertEquals("a non-friend is offered the add form",
                View.VISIBLE, page.findViewById(R.id.introduction_add_layout).getVisibility());
        // This id was never registered through member, so the page must refuse it with a toast.
        open(LawyerIntroductionPage.class, introduction("13900002399", 0));
        waitUntil(() -> "该用户不存在".equals(shownToast()), "the unknown member refused");
    }
}
