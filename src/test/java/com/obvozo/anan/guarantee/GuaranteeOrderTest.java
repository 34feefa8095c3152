/*
 * Drives the guarantee flow screen by screen under Robolectric: the case list that offers only
 * civil cases, the order form that checks the amount, the agreement and the court's providers, and
 * the provider list that prices each offer and places the order. Most tests sign in and seed their
 * cases through note before building a screen, then wait for the screen's asynchronous loads
 * before touching any view. Screens hand their state on as intent extras, so most assertions read
 * the extras of the next started activity rather than that screen itself.
 */
package com.obvozo.anan.guarantee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.obvozo.anan.R;
import com.obvozo.anan.activity.note.NewNoteAty;
import com.obvozo.anan.activity.tool.CreateOrderPage;
import com.obvozo.anan.activity.tool.GuaranteePage;
import com.obvozo.anan.activity.tool.OrderDetailPage;
import com.obvozo.anan.activity.tool.ServiceProviderPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 财产保全担保: choosing a civil case, the order form, the providers and placing the order. */
public class GuaranteeOrderTest extends GuaranteeTestBase {

    /**
     * Three cases are seeded but only the two 民事案件 are expected in the list; the criminal case
     * must be left out.
     */
    @Test
    public void guaranteePageListsCivilCasesAndOpensTheOrderFormForTheChosenOne() throws Exception {
        int userId = signIn("13900000001", "123456");
        note(userId, "王五", "", "刑事案件", "", COURT);
        int civil = note(userId, "张三", "李四", "民事案件", "一审", COURT);
        // This case's other side is stored as the text "null", and its row is expected to show our
        // side alone, with no joining 、.
        note(userId, "赵六", "null", "民事案件", "", COURT);
        GuaranteePage page = Robolectric.buildActivity(GuaranteePage.class).setup().get();
        ListView list = page.findViewById(R.id.property_guarantee_case);
        // The list fills after an asynchronous load, so the test waits until exactly two rows are
        // shown.
        waitUntil(() -> count(list) == 2, "the civil cases");
        // Rows run newest first: the case seeded last is row 0, and the case with id civil is row
        // 1, where both sides are joined with 、.
        assertEquals("赵六", text(row(list, 0).findViewById(R.id.guarantee_item)));
        assertEquals("张三、李四", text(row(list, 1).findViewById(R.id.guarantee_item)));
        Button create = page.findViewById(R.id.property_guarantee_create);
        // No case is chosen yet, so create starts out disabled.
        assertFalse(create.isEnabled());

        // Clicking the row's radio button and draining the looper checks it and enables create.
        row(list, 1).findViewById(R.id.guarantee_item).performClick();
        idle();
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.guarantee_item)).isChecked());
        assertTrue(create.isEnabled());
        create.performClick();
        // Create hands the chosen case to the order form with pageType 1 and closes the case list.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateOrderPage.class.getName(), next.getComponent().getClassName());
        assertEquals(civil, next.getIntExtra("noteId", 0));
        assertEquals(1, next.getIntExtra("pageType", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void newCaseButtonOpensTheCivilCaseForm() {
        signIn("13900000001", "123456");
        GuaranteePage page = Robolectric.buildActivity(GuaranteePage.class).setup().get();
        // The new-case button needs no seeded case; it opens the note form with item 6.
        click(page, R.id.property_guarantee_new);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(NewNoteAty.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("item", 0));
    }

    /**
     * Opens the order form for a case as the guarantee page does, with pageType 1. It returns only
     * once both asynchronous loads are shown: the guarantee types in the spinner and the case's
     * jurisdiction in its field. Callers must seed the note first.
     */
    private CreateOrderPage createOrder(int noteId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOrderPage.class)
                .putExtra("noteId", noteId).putExtra("pageType", 1);
        CreateOrderPage page = Robolectric.buildActivity(CreateOrderPage.class, intent).setup().get();
        Spinner types = page.findViewById(R.id.create_order_type);
        waitUntil(() -> types.getAdapter() != null && !text(page.findViewById(R.id.create_order_jurisdiction)).isEmpty(),
                "the case and the guarantee types");
        return page;
    }

    @Test
    public void createOrderShowsTheCaseAndPassesTypeAndAmountToTheProviderList() throws Exception {
        int userId = signIn("13900000001", "123456");
        int noteId = note(userId, "张三", "李四", "民事案件", "一审", COURT);
        CreateOrderPage page = createOrder(noteId);
        // The form copies the sides, the case type, the level and the court from the seeded note.
        assertEquals("张三", text(page.findViewById(R.id.create_order_our)));
        assertEquals("李四", text(page.findViewById(R.id.create_order_other)));
        assertEquals("民事案件", text(page.findViewById(R.id.create_order_case_type)));
        assertEquals("一审", text(page.findViewById(R.id.create_order_level)));
        assertEquals(COURT, text(page.findViewById(R.id.create_order_jurisdiction)));

        Spinner types = page.findViewById(R.id.create_order_type);
        // Two guarantee types are offered. Position 1 is the one passed on below, as id "1" with
        // the name 诉讼前的财产保全.
        assertEquals(2, types.getAdapter().getCount());
        types.setSelection(1);
        idle();
        ((EditText) page.findViewById(R.id.create_order_amount)).setText("700000");
        // An amount is typed but the agreement is not ticked, so commit stays disabled; ticking
        // the agreement enables it.
        assertFalse(page.findViewById(R.id.create_order_commit).isEnabled());
        click(page, R.id.create_order_agreement);
        assertTrue(page.findViewById(R.id.create_order_commit).isEnabled());
        click(page, R.id.create_order_commit);
        // Commit starts the provider list only after an asynchronous step, so the test waits for
        // the start instead of reading it at once.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null, "the provider list");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ServiceProviderPage.class.getName(), next.getComponent().getClassName());
        assertEquals(noteId, next.getIntExtra("noteId", 0));
        assertEquals(1, next.getIntExtra("pageType", 0));
        // The type id, the type name and the amount all travel as strings; the amount is the typed
        // text, unchanged.
        assertEquals("1", next.getStringExtra("guaranteeTypeId"));
        assertEquals("诉讼前的财产保全", next.getStringExtra("guaranteeType"));
        assertEquals("700000", next.getStringExtra("guaranteeAmount"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void createOrderRefusesWithoutAmountOrWithoutProviderForTheCourt() throws Exception {
        int userId = signIn("13900000001", "123456");
        // This court is expected to have no guarantee provider, which the second commit reports.
        int noteId = note(userId, "张三", "李四", "民事案件", "一审", "上海市浦东新区人民法院");
        CreateOrderPage page = createOrder(noteId);
        click(page, R.id.create_order_agreement);
        // The agreement is ticked but the amount is empty, so the amount check answers first, with
        // a toast.
        click(page, R.id.create_order_commit);
        assertEquals("请输入担保金额！", shownToast());

        ((EditText) page.findViewById(R.id.create_order_amount)).setText("700000");
        click(page, R.id.create_order_commit);
        // With an amount entered, the provider check for this court fails with a toast, and no
        // screen is started.
        waitUntil(() -> "很抱歉，您所选择的管辖机关还没有保函服务机构。".equals(shownToast()), "the no-provider toast");
        assertNull(shadowOf(page).getNextStartedActivity());

        // A second click unticks the agreement, and commit becomes disabled again.
        click(page, R.id.create_order_agreement);
        assertFalse(page.findViewById(R.id.create_order_commit).isEnabled());
    }

    @Test
    public void serviceProviderPageListsPricesByRuleAndPlacesTheChosenOrder() throws Exception {
        int userId = signIn("13900000001", "123456");
        int noteId = note(userId, "张三", "李四", "民事案件", "一审", COURT);
        // The provider list is opened as the order list would open it (pageType 2), for type id
        // "0" and an amount of 700000.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceProviderPage.class)
                .putExtra("noteId", noteId).putExtra("pageType", 2).putExtra("guaranteeTypeId", "0")
                .putExtra("guaranteeType", "诉讼中的财产保全").putExtra("guaranteeAmount", "700000");
        ServiceProviderPage page = Robolectric.buildActivity(ServiceProviderPage.class, intent).setup().get();
        ListView list = page.findViewById(R.id.service_provider_list);
        // Two providers serve COURT. The header shows the case name joined with its level, the
        // court, and the amount followed by 元.
        waitUntil(() -> count(list) == 2, "the providers for the court");
        assertEquals("张三、李四-一审", text(page.findViewById(R.id.service_provider_name)));
        assertEquals(COURT, text(page.findViewById(R.id.service_provider_org)));
        assertEquals("700000元", text(page.findViewById(R.id.service_provider_amount)));
        // 粤安: 700000 x 0.1% = 700 (above its 500 minimum); with invoice +6% = 742.
        // 华信: 700000 x 0.08% = 560, below its minimum 800; with invoice 848. Cheapest first.
        View first = row(list, 0);
        assertEquals("粤安担保有限公司", text(first.findViewById(R.id.provider_name)));
        assertEquals("700元", text(first.findViewById(R.id.provider_amount_before)));
        assertEquals("742元", text(first.findViewById(R.id.provider_amount_include)));
        // Each row's status and score come from the provider's data as text.
        assertEquals("空闲", text(first.findViewById(R.id.provider_status)));
        assertEquals("4.8", text(first.findViewById(R.id.provider_score)));
        View second = row(list, 1);
        assertEquals("华信保险经纪有限公司", text(second.findViewById(R.id.provider_name)));
        assertEquals("800元", text(second.findViewById(R.id.provider_amount_before)));
        assertEquals("848元", text(second.findViewById(R.id.provider_amount_include)));
        Button choice = first.findViewById(R.id.provider_choice_btn);
        // No price option is picked yet, so the row's choice button is disabled.
        assertFalse(choice.isEnabled());

        // Picking the invoice-inclusive price enables the button and relabels it 完成.
        first.findViewById(R.id.provider_radio_include).performClick();
        idle();
        // The row is looked up again after the click, because the list may have rebuilt its views.
        choice = row(list, 0).findViewById(R.id.provider_choice_btn);
        assertEquals("完成", text(choice));
        choice.performClick();
        // Placing the order is asynchronous; the start of the order detail screen marks its end.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null, "the order detail");

        // The stored order keeps the invoice-inclusive price 742, the chosen type id as OrderType,
        // the case name with its level, and state 0.
        JSONObject order = record("Insurance", "NoteId", String.valueOf(noteId));
        assertEquals("742", order.getString("OrderPrice"));
        assertEquals("700000", order.getString("EnsureRMB"));
        assertEquals("0", order.getString("OrderType"));
        assertEquals("一审", order.getString("TrialLevel"));
        assertEquals("张三、李四-一审", order.getString("OrderName"));
        assertEquals(COURT, order.getString("Jurisdiction"));
        assertEquals("0", order.getString("OrderState"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OrderDetailPage.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the new OrderId and state 0 with its name 待提交, plus page 2
        // and from 1.
        assertEquals(order.getString("OrderId"), next.getStringExtra("orderId"));
        assertEquals("0", next.getStringExtra("orderState"));
        assertEquals("待提交", next.getStringExtra("orderStateStr"));
        assertEquals(2, next.getIntExtra("page", 0));
        assertEquals(1, next.getIntExtra("from", 0));
    }
}
