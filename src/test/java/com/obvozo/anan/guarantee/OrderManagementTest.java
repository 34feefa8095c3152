/*
 * Checks the order list of one case: ten rows per page, newest first, and a red point on orders
 * flagged hasnew. Pulling up appends the next page, and pulling down reloads the first page alone.
 * pull feeds the list's SpringView one down, move and up touch sequence, then drains the looper so
 * the load it triggers can run. The test also checks that a row opens the detail screen for a
 * result and that create opens the order form with pageType 2.
 */
package com.obvozo.anan.guarantee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.liaoinstan.springview.widget.SpringView;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.tool.CreateOrderPage;
import com.obvozo.anan.activity.tool.OrderDetailPage;
import com.obvozo.anan.activity.tool.OrderManagementPage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 订单管理: the case's orders, ten a page, pulled to load more and to refresh. */
public class OrderManagementTest extends GuaranteeTestBase {

    /** A finger pulling the list from one height to another. */
    private static void pull(SpringView spring, float fromY, float toY) {
        // All three events share one timestamp and x 100. Down sits at fromY, while move and up
        // sit at toY, so 400 to 100 drags upward and 100 to 400 drags downward.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0);
            spring.dispatchTouchEvent(event);
            // Each event is recycled after dispatch, because MotionEvent.obtain hands out pooled
            // objects.
            event.recycle();
        }
        idle();
    }

    @Test
    public void listsTheOrdersLoadsMoreAndRefreshesWithoutRepeatingRows() throws Exception {
        int userId = signIn("13900000001", "123456");
        int noteId = note(userId, "张三", "李四", "民事案件", "一审", COURT);
        String firstOrder = null;
        // Twelve orders fill more than one page of ten; firstOrder keeps the id of the oldest one.
        for (int i = 0; i < 12; i++) {
            String id = order(userId, noteId, "700000", "700");
            firstOrder = firstOrder == null ? id : firstOrder;
        }
        // Index 11 of the Insurance table is the twelfth and newest order; flagging it hasnew
        // should show its red point.
        JSONObject newest = backend.table("Insurance").get(11).put("hasnew", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagementPage.class)
                .putExtra("noteId", noteId).putExtra("ourSide", "张三").putExtra("otherSide", "李四")
                .putExtra("caseType", "民事案件").putExtra("level", "一审").putExtra("jurisdiction", COURT);
        OrderManagementPage page = Robolectric.buildActivity(OrderManagementPage.class, intent).setup().get();
        ListView list = page.findViewById(R.id.order_management_list);
        waitUntil(() -> count(list) == 10 && !text(page.findViewById(R.id.order_management_our)).isEmpty(), "the first page");
        assertEquals("李四", text(page.findViewById(R.id.order_management_other)));
        assertEquals(COURT, text(page.findViewById(R.id.order_management_jurisdiction)));
        // Rows are numbered from 1, newest first, and read 订单, then the order code, then the state
        // name in full-width brackets.
        assertEquals("1、订单" + newest.getString("OrderCode") + "（待提交）", text(row(list, 0).findViewById(R.id.general_content)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.note_red_point).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.note_red_point).getVisibility());

        SpringView spring = page.findViewById(R.id.order_management_spring_view);
        // Pulling up loads the second page, which adds the two oldest orders for a total of 12;
        // the last row is the order placed first.
        pull(spring, 400, 100);
        waitUntil(() -> count(list) == 12, "the second page");
        assertEquals("12、订单" + record("Insurance", "OrderId", firstOrder).getString("OrderCode") + "（待提交）",
                text(row(list, 11).findViewById(R.id.general_content)));

        // Pulling down reloads only the first page. The sleep and the second drain give any late
        // load time to arrive, so the count can be checked again for repeated rows.
        pull(spring, 100, 400);
        waitUntil(() -> count(list) == 10, "the refreshed first page");
        Thread.sleep(200);
        idle();
        assertEquals(10, count(list));

        // A row opens the detail screen for a result, passing the order id, the state and its
        // name, provider archive id "1" and page 3.
        list.performItemClick(row(list, 0), 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(OrderDetailPage.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest.getString("OrderId"), detail.getStringExtra("orderId"));
        assertEquals("0", detail.getStringExtra("orderState"));
        assertEquals("待提交", detail.getStringExtra("orderStateStr"));
        assertEquals("1", detail.getStringExtra("fwArchiveId"));
        assertEquals(3, detail.getIntExtra("page", 0));

        // Create opens the order form for this case with pageType 2.
        click(page, R.id.order_management_create);
        Intent create = shadowOf(page).getNextStartedActivity();
        assertEquals(CreateOrderPage.class.getName(), create.getComponent().getClassName());
        assertEquals(noteId, create.getIntExtra("noteId", 0));
        assertEquals(2, create.getIntExtra("pageType", 0));
    }
}
