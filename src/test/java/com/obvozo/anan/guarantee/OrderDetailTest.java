/*
 * Drives the order detail screen through an order's states. Each test places an order through the
 * backend and forces its OrderState before opening the screen. The states used are 0 待提交, 1 待审核, 2
 * 待支付, 3 已支付, 4 已出函, 5 已评价, 6 审核未通过 and 7 已取消, and each test checks both what the screen shows and
 * the record the backend keeps. placeOrder must run before open, because open reads the noteId and
 * orderId that placeOrder stores.
 */
package com.obvozo.anan.guarantee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.tool.CreateOrderPage;
import com.obvozo.anan.activity.tool.OrderDetailPage;
import com.obvozo.anan.activity.tool.OrderManagementPage;
import com.obvozo.anan.activity.tool.PhotoManagementPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 订单详情: submit, cancel, pay, urge the letter, evaluate, order again. */
public class OrderDetailTest extends GuaranteeTestBase {

    /**
     * Set by placeOrder and read by open and by the intent assertions, so each test places its own
     * order first.
     */
    private int noteId;
    private String orderId;

    /** An order of 700000元 at 粤安 (700元), moved by its provider to the given state. */
    private JSONObject placeOrder(String state) throws Exception {
        int userId = signIn("13900000001", "123456");
        noteId = note(userId, "张三", "李四", "民事案件", "一审", COURT);
        orderId = order(userId, noteId, "700000", "700");
        // record returns the table's own object, and put returns that same object. The state is
        // therefore forced in the backend, and the caller keeps a live view of the record, so
        // later assertions see the screen's updates without a fresh lookup.
        return record("Insurance", "OrderId", orderId).put("OrderState", state);
    }

    /** Opened from the order list, as OrderManagementPage opens it. */
    private OrderDetailPage open(String state, String stateName) {
        // The extras match those the order list sends: page 3, list position 0, and provider
        // archive id "1", the provider that order() uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailPage.class)
                .putExtra("noteId", noteId).putExtra("page", 3).putExtra("position", 0).putExtra("orderId", orderId)
                .putExtra("orderState", state).putExtra("orderStateStr", stateName).putExtra("fwArchiveId", "1");
        OrderDetailPage page = Robolectric.buildActivity(OrderDetailPage.class, intent).setup().get();
        // The order loads asynchronously; a filled case name shows that it has been displayed.
        waitUntil(() -> !text(page.findViewById(R.id.order_detail_our)).isEmpty(), "the order");
        return page;
    }

    /**
     * Presses the positive button of the most recent alert dialog, then drains the looper so the
     * confirmed action runs. A dialog must already have been shown.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void newOrderIsSubmittedWithTheCaseDetailsThenCancelled() throws Exception {
        // The order was placed for 700000元 at 700元 under provider 1 with OrderType "1", which the
        // screen shows as 诉讼前的财产保全, adding 元 to each amount.
        JSONObject order = placeOrder("0");
        OrderDetailPage page = open("0", "待提交");
        assertEquals("张三、李四-一审", text(page.findViewById(R.id.order_detail_our)));
        assertEquals(COURT, text(page.findViewById(R.id.order_detail_jurisdiction)));
        assertEquals("诉讼前的财产保全", text(page.findViewById(R.id.order_detail_type)));
        assertEquals("700000元", text(page.findViewById(R.id.order_detail_amount)));
        assertEquals("700元", text(page.findViewById(R.id.order_detail_money)));
        assertEquals("粤安担保有限公司（服务商）", text(page.findViewById(R.id.order_detail_fw)));
        assertEquals("陈经理", text(page.findViewById(R.id.order_clerk_name)));
        assertEquals("13800000901", text(page.findViewById(R.id.order_clerk_phone)));
        // A fresh order shows a count of zero in parentheses.
        assertEquals("(0)", text(page.findViewById(R.id.tv_count)));

        ((EditText) page.findViewById(R.id.order_detail_number)).setText("(2024)粤0106民初100号");
        ((EditText) page.findViewById(R.id.order_detail_judge)).setText("王法官");
        ((EditText) page.findViewById(R.id.order_detail_secretary)).setText("李书记");
        // Submitting saves the case number, judge and clerk into the record and moves it to state
        // 1, shown as 待审核.
        click(page, R.id.order_detail_commit);
        waitUntil(() -> "待审核".equals(text(page.findViewById(R.id.order_detail_status))), "the submitted state");
        assertEquals("订单已提交，请等待审核", shownToast());
        assertEquals("1", order.getString("OrderState"));
        assertEquals("(2024)粤0106民初100号", order.getString("CaseNo"));
        assertEquals("王法官", order.getString("Judge"));
        assertEquals("李书记", order.getString("CourtClerk"));
        // After submitting, the commit row is hidden and the case number can no longer be edited.
        assertEquals(View.GONE, page.findViewById(R.id.order_detail_commit_layout).getVisibility());
        assertFalse(page.findViewById(R.id.order_detail_number).isEnabled());

        click(page, R.id.note_detail_title_view_right);
        // The title's right button opens a popup list whose first entry is 取消订单; clicking it
        // raises a confirmation dialog.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
        assertEquals("取消订单", menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        idle();
        confirm();
        waitUntil(() -> "已取消".equals(text(page.findViewById(R.id.order_detail_status))), "the cancelled state");
        // Cancelling stores state 7 and shows no toast of its own.
        assertEquals("7", order.getString("OrderState"));
        assertEquals(1, ShadowToast.shownToastCount()); // the submit's alone
        // the menu and the photos close
        assertEquals(View.GONE, page.findViewById(R.id.note_detail_title_view_right).getVisibility());
        // A cancelled order loses its menu, and taking photos is disabled.
        assertFalse(page.findViewById(R.id.order_detail_take_photo).isEnabled());
    }

    @Test
    public void approvedOrderShowsThePayAccountsTakesThePaymentAndUrgesTheLetter() throws Exception {
        // In state 2 (待支付) the screen loads the provider's three pay accounts, with the first one
        // checked by default.
        JSONObject order = placeOrder("2");
        OrderDetailPage page = open("2", "待支付");
        RadioGroup accounts = page.findViewById(R.id.order_detail_pay_group);
        waitUntil(() -> accounts.getChildCount() == 3, "the pay accounts");
        assertEquals("微信", text(accounts.getChildAt(0)));
        assertTrue(((RadioButton) accounts.getChildAt(0)).isChecked());
        assertEquals("微信号：", text(page.findViewById(R.id.order_detail_account)));
        assertEquals("yuean_db", text(page.findViewById(R.id.order_detail_account_text)));
        // The first account shows only a label and an account id; the bank block stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.order_detail_account_bank_layout).getVisibility());

        // Choosing the third account, a bank, swaps in its number, holder and branch and makes the
        // bank block visible.
        accounts.getChildAt(2).performClick();
        assertEquals("银行账号：", text(page.findViewById(R.id.order_detail_account)));
        assertEquals("6222000000000901", text(page.findViewById(R.id.order_detail_account_text)));
        assertEquals("粤安担保有限公司", text(page.findViewById(R.id.order_detail_account_name_text)));
        assertEquals("中国工商银行广州天河支行", text(page.findViewById(R.id.order_detail_account_bank_text)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_detail_account_bank_layout).getVisibility());

        // Pay asks for confirmation. Once it is confirmed, the record moves to state 3 and PayType
        // stores the third account's choice as "3".
        click(page, R.id.order_detail_pay);
        confirm();
        waitUntil(() -> "已支付".equals(text(page.findViewById(R.id.order_detail_status))), "the paid state");
        assertEquals("3", order.getString("OrderState"));
        assertEquals("3", order.getString("PayType"));
        // After payment, pay is hidden and the account choice is locked.
        assertEquals(View.GONE, page.findViewById(R.id.order_detail_pay).getVisibility());
        assertFalse(accounts.getChildAt(0).isEnabled());

        // Urging the letter raises UrgeCount in the record but leaves the state at 3.
        click(page, R.id.order_detail_urge_letter);
        waitUntil(() -> order.optInt("UrgeCount") == 1, "the urge");
        assertEquals("3", order.getString("OrderState"));

        // An order opened directly in state 3 still offers urging, and the count rises to 2.
        OrderDetailPage paid = open("3", "已支付");
        click(paid, R.id.order_detail_urge_letter);
        waitUntil(() -> order.optInt("UrgeCount") == 2, "the urge from the paid order opened again");
    }

    @Test
    public void issuedLetterIsShownAndEvaluatedThenShownReadOnly() throws Exception {
        // The letter's time, receiver and phone are put on the record before the screen opens, and
        // the screen shows them exactly as stored.
        JSONObject order = placeOrder("4").put("LetterTime", "2024-05-06T10:00:00")
                .put("LetterReceiver", "天河区法院立案庭").put("ReceiverTel", "020-12345678");
        OrderDetailPage page = open("4", "已出函");
        assertEquals("2024-05-06T10:00:00", text(page.findViewById(R.id.order_detail_letter_time)));
        assertEquals("天河区法院立案庭", text(page.findViewById(R.id.order_detail_receiver_name)));
        assertEquals("020-12345678", text(page.findViewById(R.id.order_detail_receiver_phone)));

        // Evaluating with an empty comment is refused with a toast and leaves the state at 4.
        click(page, R.id.order_detail_evaluation);
        assertEquals("请填写评语！", shownToast());
        assertEquals("4", order.getString("OrderState"));

        Spinner score = page.findViewById(R.id.order_detail_evaluation_score);
        // The score spinner starts at position 4. The stored score is the position plus one, so
        // position 3 is saved as "4".
        assertEquals(4, score.getSelectedItemPosition());
        score.setSelection(3);
        idle();
        ((EditText) page.findViewById(R.id.order_detail_evaluation_text)).setText("出函及时");
        click(page, R.id.order_detail_evaluation);
        // The evaluation moves the record to state 5 and stores Score and Comment; the evaluation
        // button is then hidden.
        waitUntil(() -> "已评价".equals(text(page.findViewById(R.id.order_detail_status))), "the evaluated state");
        assertEquals("5", order.getString("OrderState"));
        assertEquals("4", order.getString("Score"));
        assertEquals("出函及时", order.getString("Comment"));
        assertEquals(View.GONE, page.findViewById(R.id.order_detail_evaluation).getVisibility());

        // When reopened in state 5, the screen shows the saved score and comment, and the comment
        // can no longer be edited.
        OrderDetailPage again = open("5", "已评价");
        assertEquals("4", text(again.findViewById(R.id.order_detail_score_text)));
        assertEquals("出函及时", text(again.findViewById(R.id.order_detail_evaluation_text)));
        assertFalse(again.findViewById(R.id.order_detail_evaluation_text).isEnabled());
    }

    @Test
    public void rejectedOrderIsOrderedAgainAndOnlyTheBackKeyLeavesForTheOrderList() throws Exception {
        // State 6 (审核未通过) offers to order again, which opens the order form for the same case.
        placeOrder("6");
        OrderDetailPage page = open("6", "审核未通过");
        click(page, R.id.order_detail_again_btn);
        Intent again = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateOrderPage.class.getName(), again.getComponent().getClassName());
        assertEquals(noteId, again.getIntExtra("noteId", 0));

        // Photos remain reachable in this state and open the photo screen for this order.
        click(page, R.id.order_detail_take_photo);
        Intent photos = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoManagementPage.class.getName(), photos.getComponent().getClassName());
        assertEquals(orderId, photos.getStringExtra("orderId"));

        // Keys other than back are ignored: nothing is started and the screen stays open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        // Back opens the case's order list and finishes the detail screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderManagementPage.class.getName(), back.getComponent().getClassName());
        assertEquals(noteId, back.getIntExtra("noteId", 0));
        assertTrue(page.isFinishing());
    }
}
