/*
 * Exercises the trade screens against the test backend. Trades are posted straight to the backend
 * through trade(), or through PublishTransactionPage. LargeTransactionPage, FilterTransactionPage
 * and MyTransactionPage are then checked for the rows they show, with the newest trades first.
 * Pages started for a result are opened from the captured intent, and their result is handed back
 * by hand. Which user signed in last decides whose screens are shown and whether a trade's detail
 * offers editing.
 */
package com.obvozo.anan.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.liaoinstan.springview.widget.SpringView;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.ApplicationPage;
import com.obvozo.anan.activity.letter.ContactPage;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.activity.letter.transaction.FilterTransactionPage;
import com.obvozo.anan.activity.letter.transaction.LargeTransactionPage;
import com.obvozo.anan.activity.letter.transaction.MyTransactionPage;
import com.obvozo.anan.activity.letter.transaction.PublishTransactionPage;
import com.obvozo.anan.activity.letter.transaction.TransactionDetailPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lawyers' trades: published, listed by area with paging, filtered, read, edited by their publisher, reached from notices. */
public class TradeTest extends CommunitySupport {
    static final String ME = "13800000001";
    static final String PEER = "13800000002";

    /** A trade as PublishTransactionPage sends it; amount 1 = 100万以下, 2 = 100万-1000万. */
    static void trade(int userId, String name, String country, String province, String city, String area,
                      String amount, String type, String isFirst) {
        ok("POST", "Trading", json("TradingID", "0", "TradingType", type, "Country", country, "Province", province,
                "City", city, "Area", area, "Amount", amount, "TradName", name, "Memo", "", "Days", "30",
                "UserID", String.valueOf(userId), "IsFirst", isFirst));
    }

    /**
     * Builds rows as the list shows them: names a and b give "1、a" and "2、b".
     */
    static List<String> numbered(String... names) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            rows.add((i + 1) + "、" + names[i]);
        }
        return rows;
    }

    /** The trade the backend holds under this name. */
    JSONObject held(String name) {
        // Returns the first trade with this name, which the tests keep unique.
        for (JSONObject t : backend.table("Trading")) {
            if (t.optString("TradName").equals(name)) {
                return t;
            }
        }
        throw new AssertionError("no trade " + name);
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Pulls the list up past its end, as a person loads the next page. */
    static void pullUp(SpringView spring) {
        // All three events share downtime t. The move and the release are 200 pixels above the
        // centre, which is an upward drag, and idle lets the list react.
        long t = SystemClock.uptimeMillis();
        float x = spring.getWidth() / 2f;
        float y = spring.getHeight() / 2f;
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
        idle();
    }

    @Test
    public void aTradeIsPublishedAndTheLawyersOfItsAreaFindIt() {
        signIn(PEER, "123456");
        // signIn returns the user id, which trades carry as UserID.
        int me = signIn(ME, "123456");
        PublishTransactionPage publish = open(PublishTransactionPage.class,
                intent(PublishTransactionPage.class).putExtra("pageType", 2).putExtra("tradingID", "0"));
        assertEquals("发布律师周边信息", text(publish.findViewById(R.id.modify_title_name)));
        ((EditText) publish.findViewById(R.id.publish_transaction_name)).setText("天河区写字楼转让");
        ((EditText) publish.findViewById(R.id.publish_transaction_description)).setText("整层，产权清晰");
        choose(publish.findViewById(R.id.publish_transaction_province), "广东省");
        choose(publish.findViewById(R.id.publish_transaction_city), "广州市");
        choose(publish.findViewById(R.id.publish_transaction_county), "天河区");
        choose(publish.findViewById(R.id.publish_transaction_amount), "100万-1000万");
        choose(publish.findViewById(R.id.publish_transaction_type), "房产交易");
        choose(publish.findViewById(R.id.publish_transaction_validity_period), "30天");
        ((CheckBox) publish.findViewById(R.id.publish_transaction_resource)).performClick();
        // Ticking the first-source box alone leaves the confirm button disabled; the second box
        // enables it.
        assertFalse(publish.findViewById(R.id.publish_transaction_determine).isEnabled());
        ((CheckBox) publish.findViewById(R.id.publish_transaction_ensure)).performClick();
        click(publish, R.id.publish_transaction_determine);
        waitUntil(publish::isFinishing, "the publish page to close");
        // 200 is the code that the detail page's receiveResult gets in the edit test.
        assertEquals(200, shadowOf(publish).getResultCode());

        JSONObject held = held("天河区写字楼转让");
        // Country is filled by the page itself. The chosen amount is stored as 2, and the ticked
        // first-source box as IsFirst 1.
        assertEquals("天河区写字楼转让|整层，产权清晰|全国|广东省|广州市|天河区|2|房产交易|30|1|" + me,
                String.join("|", held.optString("TradName"), held.optString("Memo"), held.optString("Country"),
                        held.optString("Province"), held.optString("City"), held.optString("Area"), held.optString("Amount"),
                        held.optString("TradingType"), held.optString("Days"), held.optString("IsFirst"), held.optString("UserID")));

        signIn(PEER, "123456");
        LargeTransactionPage large = open(LargeTransactionPage.class, intent(LargeTransactionPage.class));
        // The large list starts at PEER's county, where the trade was posted.
        assertEquals("天河区", text(large.findViewById(R.id.transaction_county)));
        ListView list = large.findViewById(R.id.large_transaction_list);
        waitForRows(list, R.id.general_content, numbered("天河区写字楼转让"));
        pick(list, 0);
        Intent next = waitForStarted(large, TransactionDetailPage.class);
        // Type 2 marks a trade of someone else; the publisher's own list passes 1.
        assertEquals(2, next.getIntExtra("type", 0));
        TransactionDetailPage detail = open(TransactionDetailPage.class, next);
        waitUntil(() -> text(detail.findViewById(R.id.transaction_detail_publisher_name)).equals(ME), "the publisher");
        assertEquals("天河区写字楼转让", text(detail.findViewById(R.id.transaction_detail_name)));
        assertEquals("广州市天河区", text(detail.findViewById(R.id.transaction_detail_location)));
        assertEquals("100万-1000万", text(detail.findViewById(R.id.transaction_detail_amount)));
        assertEquals("房产交易", text(detail.findViewById(R.id.transaction_detail_type)));
        assertEquals("整层，产权清晰", text(detail.findViewById(R.id.transaction_detail_description)));
        assertTrue(((CheckBox) detail.findViewById(R.id.transaction_detail_resource)).isChecked());
        // For a trade of someone else, the detail hides the modify button.
        assertEquals(View.GONE, detail.findViewById(R.id.modify_title_save).getVisibility());
        click(detail, R.id.transaction_detail_publisher);
        Intent lawyer = waitForStarted(detail, LawyerIntroductionPage.class);
        assertEquals(ME, lawyer.getStringExtra("friendId"));
        // The publisher's row opens their introduction the way member rows do, with type 1.
        assertEquals(1, lawyer.getIntExtra("type", 0));
    }

    @Test
    public void theTradesListFollowsTheChosenAreaAndLoadsPageByPage() {
        int me = signIn(ME, "123456");
        List<String> county = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            trade(me, "天河" + i, "全国", "广东省", "广州市", "天河区", "1", "股权转让", "0");
            // Inserting at the front keeps the expected list newest first: after the loop, it runs
            // from 天河12 down to 天河1.
            county.add(0, "天河" + i);
        }
        trade(me, "越秀", "全国", "广东省", "广州市", "越秀区", "1", "股权转让", "0");
        trade(me, "福田", "全国", "广东省", "深圳市", "福田区", "1", "股权转让", "0");
        trade(me, "西湖", "全国", "浙江省", "杭州市", "西湖区", "1", "股权转让", "0");
        trade(me, "香港", "境外", "不限", "不限", "不限", "1", "股权转让", "0");
        LargeTransactionPage large = open(LargeTransactionPage.class, intent(LargeTransactionPage.class));
        ListView list = large.findViewById(R.id.large_transaction_list);
        // The first page holds ten rows, 天河12 to 天河3.
        waitForRows(list, R.id.general_content, numbered(county.subList(0, 10).toArray(new String[0])));
        // The last row is selected so the list is at its end when pulled up.
        list.setSelection(9);
        idle();
        pullUp(large.findViewById(R.id.large_transaction_content));
        // After the pull, the last two county trades follow on the same list.
        waitForRows(list, R.id.general_content, numbered(county.toArray(new String[0])));

        ((RadioButton) large.findViewById(R.id.transaction_city)).performClick();
        // Each wider area shows its newest trade first and still only a first page of ten rows.
        // The city gains 越秀, the province 福田 and the nation 西湖.
        waitUntil(() -> rows(list, R.id.general_content).size() == 10 && rows(list, R.id.general_content).get(0).equals("1、越秀"), "the city's first page");
        ((RadioButton) large.findViewById(R.id.transaction_province)).performClick();
        waitUntil(() -> rows(list, R.id.general_content).size() == 10 && rows(list, R.id.general_content).get(0).equals("1、福田"), "the province's first page");
        ((RadioButton) large.findViewById(R.id.transaction_national)).performClick();
        waitUntil(() -> rows(list, R.id.general_content).size() == 10 && rows(list, R.id.general_content).get(0).equals("1、西湖"), "the nation's first page");
        ((RadioButton) large.findViewById(R.id.transaction_outside)).performClick();
        // Only the trade posted with country 境外 is listed abroad.
        waitForRows(list, R.id.general_content, numbered("香港"));

        click(large, R.id.note_detail_title_view_right);
        // The title bar's right button opens a popup, read here from the latest popup Robolectric
        // recorded.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup);
        pick(menu, 1);
        Intent publish = waitForStarted(large, PublishTransactionPage.class);
        assertEquals(2, publish.getIntExtra("pageType", 0));
        // Menu item 1 starts a new trade exactly as the publish test opens it.
        assertEquals("0", publish.getStringExtra("tradingID"));
    }

    @Test
    public void theFilterFindsTradesByAreaAmountTypeAndFirstSource() {
        int me = signIn(ME, "123456");
        trade(me, "股权A", "全国", "广东省", "广州市", "天河区", "1", "股权转让", "0");
        trade(me, "股权B", "全国", "广东省", "广州市", "天河区", "1", "股权转让", "1");
        trade(me, "债权C", "全国", "广东省", "广州市", "天河区", "1", "债权转让", "0");
        trade(me, "股权D", "全国", "广东省", "广州市", "海珠区", "1", "股权转让", "0");
        trade(me, "股权E", "全国", "广东省", "广州市", "天河区", "2", "股权转让", "0");
        FilterTransactionPage filter = open(FilterTransactionPage.class, intent(FilterTransactionPage.class));
        CheckBox first = filter.findViewById(R.id.filter_transaction_resource);
        ListView list = filter.findViewById(R.id.filter_transaction_list);
        // At first, 债权C, 股权D and 股权E are left out, so the filter starts at the user's county, the
        // 股权转让 type and amount 1. The newest trade comes first.
        waitForRows(list, R.id.general_content, numbered("股权B", "股权A"));
        Spinner county = filter.findViewById(R.id.filter_transaction_county);
        // The county and city spinners load after the list, set to the signed-in user's area.
        waitUntil(() -> selected(county).equals("天河区"), "the user's county");
        assertEquals("广州市", selected(filter.findViewById(R.id.filter_transaction_city)));

        choose(filter.findViewById(R.id.filter_transaction_type), "债权转让");
        waitForRows(list, R.id.general_content, numbered("债权C"));
        choose(filter.findViewById(R.id.filter_transaction_type), "股权转让");
        waitForRows(list, R.id.general_content, numbered("股权B", "股权A"));
        choose(county, "不限");
        // With any county, 股权D joins ahead of the other two because it was posted later.
        waitForRows(list, R.id.general_content, numbered("股权D", "股权B", "股权A"));
        choose(filter.findViewById(R.id.filter_transaction_amount), "100万-1000万");
        // The county is still any, so only 股权E has amount 2.
        waitForRows(list, R.id.general_content, numbered("股权E"));
        choose(filter.findViewById(R.id.filter_transaction_amount), "100万以下");
        first.performClick();
        // Amount 1 with the first-source box ticked leaves only 股权B, the one posted with IsFirst
        // 1.
        waitForRows(list, R.id.general_content, numbered("股权B"));
    }

    @Test
    public void aPublisherReadsAndEditsTheirTrade() {
        int me = signIn(ME, "123456");
        trade(me, "旧名称", "全国", "广东省", "深圳市", "南山区", "2", "房产交易", "1");
        // PEER's trade is posted under PEER's id. After ME signs in again, it must not appear
        // among ME's trades.
        trade(signIn(PEER, "123456"), "别人的", "全国", "广东省", "广州市", "天河区", "1", "房产交易", "0");
        signIn(ME, "123456");
        MyTransactionPage mine = open(MyTransactionPage.class, intent(MyTransactionPage.class));
        ListView list = mine.findViewById(R.id.my_transaction_list);
        waitForRows(list, R.id.general_content, numbered("旧名称"));
        pick(list, 0);
        Intent next = waitForStarted(mine, TransactionDetailPage.class);
        // Type 1 marks the signed-in user's own trade, and its detail offers the modify button.
        assertEquals(1, next.getIntExtra("type", 0));
        TransactionDetailPage detail = open(TransactionDetailPage.class, next);
        waitUntil(() -> text(detail.findViewById(R.id.transaction_detail_amount)).equals("100万-1000万"), "the trade");
        assertEquals("修改", text(detail.findViewById(R.id.modify_title_save)));

        click(detail, R.id.modify_title_save);
        ShadowActivity.IntentForResult forResult = shadowOf(detail).getNextStartedActivityForResult();
        PublishTransactionPage edit = open(PublishTransactionPage.class, forResult.intent);
        assertEquals("修改律师周边信息", text(edit.findViewById(R.id.modify_title_name)));
        EditText name = edit.findViewById(R.id.publish_transaction_name);
        // The edit page fills its fields from the trade asynchronously, so each is waited for.
        waitUntil(() -> text(name).equals("旧名称"), "the trade's name");
        waitUntil(() -> selected(edit.findViewById(R.id.publish_transaction_county)).equals("南山区"), "the trade's county");
        assertEquals("深圳市", selected(edit.findViewById(R.id.publish_transaction_city)));
        waitUntil(() -> selected(edit.findViewById(R.id.publish_transaction_amount)).equals("100万-1000万"), "the trade's amount");
        waitUntil(() -> selected(edit.findViewById(R.id.publish_transaction_type)).equals("房产交易"), "the trade's type");
        waitUntil(() -> selected(edit.findViewById(R.id.publish_transaction_validity_period)).equals("30天"), "the trade's period");
        // The IsFirst 1 of the posted trade shows as the ticked first-source box.
        assertTrue(((CheckBox) edit.findViewById(R.id.publish_transaction_resource)).isChecked());

        name.setText("新名称");
        choose(edit.findViewById(R.id.publish_transaction_amount), "1亿以上");
        ((CheckBox) edit.findViewById(R.id.publish_transaction_ensure)).performClick();
        // The row count is taken before saving, so the test can prove the edit changed the trade
        // in place.
        int trades = backend.table("Trading").size();
        click(edit, R.id.publish_transaction_determine);
        waitUntil(edit::isFinishing, "the edit page to close");
        JSONObject held = held("新名称");
        // The new amount is stored as 4, while city, area and IsFirst keep their old values.
        assertEquals("新名称|4|深圳市|南山区|1", String.join("|", held.optString("TradName"), held.optString("Amount"),
                held.optString("City"), held.optString("Area"), held.optString("IsFirst")));
        assertEquals(trades, backend.table("Trading").size());

        // Handing back the edit page's result makes the detail reload and show the new name and
        // amount.
        shadowOf(detail).receiveResult(forResult.intent, 200, shadowOf(edit).getResultIntent());
        waitUntil(() -> text(detail.findViewById(R.id.transaction_detail_name)).equals("新名称"), "the edited trade");
        assertEquals("1亿以上", text(detail.findViewById(R.id.transaction_detail_amount)));
    }

    @Test
    public void aNewLawyerInAFirmsAreaReachesItsTradesFromTheNotices() {
        // The user is put straight into the backend with a default area in 福田区; the Address field
        // holds the county.
        backend.users.add(json("UserId", backend.nextId("User"), "UserName", ME, "Password", "123456",
                "Province", "广东省", "City", "深圳市", "Address", "福田区"));
        signIn(ME, "123456");
        ContactPage contacts = open(ContactPage.class, intent(ContactPage.class));
        click(contacts, R.id.contact_application_layout);
        ApplicationPage notices = open(ApplicationPage.class, waitForStarted(contacts, ApplicationPage.class));
        ListView list = notices.findViewById(R.id.application_list);
        // The notices list has one entry for each of the area's three reference trades, in this
        // order.
        waitForRows(list, R.id.application_reason, Arrays.asList("默认地区有新的大宗交易：应收账款债权转让",
                "默认地区有新的大宗交易：科技公司股权转让", "默认地区有新的大宗交易：福田区写字楼整层转让"));
        pick(list, 0);
        LargeTransactionPage large = open(LargeTransactionPage.class, waitForStarted(notices, LargeTransactionPage.class));
        // Picking a notice opens the large list, which shows the same three trades of that area.
        waitForRows(large.findViewById(R.id.large_transaction_list), R.id.general_content,
                numbered("应收账款债权转让", "科技公司股权转让", "福田区写字楼整层转让"));
    }
}
