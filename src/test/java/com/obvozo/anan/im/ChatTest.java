/*
 * Screen tests for the chat page and the IM tab's conversation list, driven as a signed-in member
 * through the helpers of ImTestBase. Each test seeds the backend with members or a group, opens
 * ChattingPage with a userId and chatType, and sends through the page's own input. It then checks
 * where the chat shows up and what each tap starts, reading the started Intent's class and extras.
 * The tests pair chatType 1 with a peer's phone and chatType 2 with a group id, and they expect
 * the same pairing back from the conversation list.
 */
package com.obvozo.anan.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.obvozo.anan.MainActivity;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.ChattingPage;
import com.obvozo.anan.activity.letter.ContactPage;
import com.obvozo.anan.activity.letter.FriendsListPage;
import com.obvozo.anan.activity.letter.LawFirmPage;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.fragments.IMFragment;

import org.junit.Test;

import java.util.Arrays;

/** The IM tab's conversation list and the chat page (single, group, assistant). */
public class ChatTest extends ImTestBase {

    /**
     * Builds the Intent ChattingPage is opened with: userId is a member's phone for chatType 1, or
     * a group id for chatType 2 (the assistant test gets "admin" from the contacts page instead).
     */
    private static Intent chat(String userId, int chatType) {
        return intent(ChattingPage.class).putExtra("userId", userId).putExtra("chatType", chatType);
    }

    /**
     * The message list is the first ListView found depth-first under the activity's content view.
     */
    private static ListView messages(ChattingPage page) {
        return first(content(page), ListView.class);
    }

    /**
     * Typing goes into the first EditText on the page, and the send button is found by its exact
     * text, so renaming or hiding that button breaks every caller; idle() runs after the click,
     * before any caller's checks.
     */
    private static void send(ChattingPage page, String text) {
        first(content(page), EditText.class).setText(text);
        withText(content(page), "发送").performClick();
        idle();
    }

    /**
     * Round trip: a sent message produces one IM-tab row reading "<peer phone> <message>" (row
     * texts joined by a space), that row reopens the same chat, and the tab's right title button
     * leads to the contacts.
     */
    @Test
    public void messageSentInAChatShowsInTheImTabWhichOpensTheChatAndTheContacts() throws Exception {
        member("13900000102", "李明");
        signInWithIm("13900000101");
        ChattingPage page = open(ChattingPage.class, chat("13900000102", 1));
        // The title is the peer's real name from the backend, not the phone, so this waits until
        // that lookup has filled it in.
        waitUntil(() -> withText(content(page), "李明") != null, "the peer's name as the chat title");
        send(page, "明天开庭");

        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.main_menu)).check(R.id.main_im);
        // Checking R.id.main_im on the menu switches to the IM tab before its conversation list is
        // read.
        ListView list = main.findViewById(R.id.im_conversation_list);
        assertEquals(Arrays.asList("13900000102 明天开庭"), rows(list));
        clickRow(list, 0);
        Intent opened = nextStarted(main);
        assertEquals(ChattingPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("13900000102", opened.getStringExtra("userId"));
        // getIntExtra defaults to 0 here, so a missing chatType fails rather than passing by
        // accident.
        assertEquals(1, opened.getIntExtra("chatType", 0));

        // The right title button lives in the IM fragment's own view, so it is reached through
        // that fragment, not the activity.
        imFragment(main).getView().findViewById(R.id.title_view_right).performClick();
        assertEquals(ContactPage.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * Finds the IM tab among the fragments MainActivity's support manager holds; an AssertionError
     * names the failure if the tab was never added.
     */
    private static IMFragment imFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IMFragment) {
                return (IMFragment) fragment;
            }
        }
        throw new AssertionError("no IM tab");
    }

    /**
     * The peer logs into IM first and sends to the user, so when the user signs in and opens the
     * chat, message 0 is incoming; its first TextView (the sender's avatar or name) opens the
     * peer's introduction, and "详情" opens FriendsListPage to start a group with the peer.
     */
    @Test
    public void singleChatAvatarOpensTheIntroductionAndTheTitleButtonStartsAGroup() throws Exception {
        member("13900000302", "王芳");
        EMClient.getInstance().login("13900000302", "123456", null);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", "13900000301"));
        signInWithIm("13900000301");
        ChattingPage page = open(ChattingPage.class, chat("13900000302", 1));
        waitUntil(() -> withText(content(page), "王芳") != null, "the chat title");
        // The row is built straight from the adapter with no recycled view, so the test does not
        // depend on the ListView having laid out its children.
        View row = messages(page).getAdapter().getView(0, null, messages(page));
        assertTrue(texts(row).endsWith("在吗"));
        first(row, android.widget.TextView.class).performClick();
        Intent introduction = nextStarted(page);
        assertEquals(LawyerIntroductionPage.class.getName(), introduction.getComponent().getClassName());
        assertEquals("13900000302", introduction.getStringExtra("friendId"));

        withText(content(page), "详情").performClick();
        Intent friends = nextStarted(page);
        assertEquals(FriendsListPage.class.getName(), friends.getComponent().getClassName());
        assertEquals("13900000302", friends.getStringExtra("other"));
        // An empty groupid is asserted alongside other, which is how the single chat hands over
        // "no group yet".
        assertEquals("", friends.getStringExtra("groupid"));
    }

    /**
     * A group chat is titled with the group's name, its IM-tab row carries the group id and
     * chatType 2 back to the chat, and "详情" opens LawFirmPage for that group with type 1.
     */
    @Test
    public void groupChatIsTitledByTheGroupListedInTheImTabAsAGroupAndLeadsToItsPage() throws Exception {
        signInWithIm("13900000401");
        String groupId = group("海珠区律师群", "13900000401");
        ChattingPage page = open(ChattingPage.class, chat(groupId, 2));
        waitUntil(() -> withText(content(page), "海珠区律师群") != null, "the group's name as the chat title");
        send(page, "大家好");
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        ((RadioGroup) main.findViewById(R.id.main_menu)).check(R.id.main_im);
        clickRow((ListView) main.findViewById(R.id.im_conversation_list), 0);
        Intent chat = nextStarted(main);
        assertEquals(groupId, chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
        // The chat page opened before MainActivity is still used here, so its title button is
        // clicked on that earlier page.
        withText(content(page), "详情").performClick();
        Intent opened = nextStarted(page);
        assertEquals(LawFirmPage.class.getName(), opened.getComponent().getClassName());
        assertEquals(groupId, opened.getStringExtra("groupId"));
        assertEquals(1, opened.getIntExtra("type", 0));
    }

    /**
     * The assistant entry on the contacts page starts a chat with userId "admin"; that chat shows
     * the assistant title and no "详情" button.
     */
    @Test
    public void assistantChatFromContactsIsTitledAndHasNoTitleButton() {
        signInWithIm("13900000501");
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        click(contacts, R.id.contact_assistant_layout);
        Intent opened = nextStarted(contacts);
        assertEquals("admin", opened.getStringExtra("userId"));
        ChattingPage page = open(ChattingPage.class, opened);
        waitUntil(() -> withText(content(page), "案案律师助手") != null, "the assistant's title");
        assertNotNull(withText(content(page), "案案律师助手"));
        // withText skips views that are not VISIBLE, so a null here means the button is either
        // absent or hidden.
        assertEquals(null, withText(content(page), "详情"));
    }
}
