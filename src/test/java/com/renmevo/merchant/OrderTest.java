/*
 * Robolectric tests that walk the merchant app's order and reservation screens against the seeded
 * backend that TestSupport serves. Each test signs in, opens screens by clicking through them,
 * then polls with TestSupport.waitFor until the asynchronous reply shows up in an adapter count, a
 * view's text or a private field read by reflection. Every list here puts a refresh header at
 * adapter position 0, so row n is position n and a list of n rows has a count of n + 1.
 * TestSupport.stub with a body appends a record to the seed, and with null returns the backend's
 * current state as text for the tests to search.
 */
package com.renmevo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renmevo.merchant.TestSupport.cell;
import static com.renmevo.merchant.TestSupport.tapRow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevo.merchant.activity.ChooseOrderAty;
import com.renmevo.merchant.activity.MainAty;
import com.renmevo.merchant.activity.MerchantManagerAty;
import com.renmevo.merchant.activity.OrderAty;
import com.renmevo.merchant.activity.OrderDetailsAty;
import com.renmevo.merchant.activity.ReservationAty;
import com.renmevo.merchant.activity.ReservationDetailsAty;
import com.renmevo.merchant.activity.UserOrderAty;
import com.renmevo.merchant.activity.WaiterOrderAty;
import com.renmevo.merchant.activity.WaiterOrderDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Orders, waiters' orders and reservations against the seed of stubs/backend/seed/order.json. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Waits until the list shows n rows below its refresh header. */
    private static void waitRows(ListView list, int n) {
        // The null check keeps the condition from throwing before the list has an adapter; for n =
        // 2 it waits for a count of 3.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 1);
    }

    /**
     * Shared starting point: sign in, go through ChooseOrderAty to the all-orders tab of
     * UserOrderAty, and return once its two seeded rows are shown.
     */
    private static UserOrderAty userOrders() {
        ChooseOrderAty choose = TestSupport.open(TestSupport.signIn(), R.id.manage_order);
        UserOrderAty orders = TestSupport.open(choose, R.id.all_order);
        waitRows(list(orders, R.id.order), 2);
        return orders;
    }

    /** The text of the shown pay_fail / delete_fail dialog; clicks its `know` button, which must close it. */
    private static String dialogTextThenKnow() {
        AlertDialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's custom layout keeps the message in its first child, which is why child 0 is
        // read as a TextView.
        ViewGroup view = (ViewGroup) shadowOf(dialog).getView();
        String text = ((TextView) view.getChildAt(0)).getText().toString();
        view.findViewById(R.id.know).performClick();
        // Runs the looper so the dismiss from the click has taken effect before isShowing is
        // checked.
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        return text;
    }

    @Test
    public void overviewCountsAndSumsBothKindsOfOrders() {
        ChooseOrderAty choose = TestSupport.open(TestSupport.signIn(), R.id.manage_order);
        // The amount field is empty until the reply arrives, so a non-empty amount shows the
        // figures are in.
        TestSupport.waitFor(() -> TestSupport.text(choose, R.id.user_order_amount).length() > 0);
        assertEquals("4", TestSupport.text(choose, R.id.user_order_total_number));
        // Amounts are shown with a thousands separator and two decimals, as in 1,422.50.
        assertEquals("1,422.50", TestSupport.text(choose, R.id.user_order_amount));
        assertEquals("2", TestSupport.text(choose, R.id.waiter_order_total_number));
        assertEquals("108.00", TestSupport.text(choose, R.id.waiter_order_amount));
        // a sum with no decimals, as for a shop with no orders
        choose.onComplete(21001, "{\"state\":\"200\",\"customers\":{\"count\":0,\"sum\":\"0\"},\"shop\":{\"count\":0,\"sum\":\"0\"}}");
        // Runs the UI work posted by onComplete, which was called directly with request code 21001
        // and no network.
        TestSupport.idle();
        // A sum of "0" comes out as "0", not "0.00".
        assertEquals("0", TestSupport.text(choose, R.id.user_order_amount));
    }

    @Test
    public void customersOrdersPaidAndUnpaidNewestFirst() {
        UserOrderAty orders = userOrders();
        ListView list = list(orders, R.id.order);
        assertEquals("5", cell(list, 1, R.id.table_no));
        assertEquals("13900000002", cell(list, 1, R.id.name)); // no real name: the phone
        assertEquals("¥1200.00", cell(list, 1, R.id.amount));
        assertEquals("2023-11-15", cell(list, 1, R.id.date));
        assertEquals("李雷", cell(list, 2, R.id.name));
        // The header at position 0 is disabled, so a tap cannot open it as an order.
        assertFalse(list.getAdapter().isEnabled(0)); // the refresh header is not a row

        TestSupport.click(orders, R.id.unpay_order);
        // Both tabs happen to show two rows (count 3), so the count alone cannot tell the old list
        // from the new one; the first row's name is checked as well.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && "王五".equals(cell(list, 1, R.id.name)));
        assertEquals("¥58.00", cell(list, 1, R.id.amount));
        assertEquals("韩梅梅", cell(list, 2, R.id.name));
    }

    @Test
    public void anOrderWithNoCreationTimeIsListedLast() {
        MainAty main = TestSupport.signIn();
        TestSupport.stub("/_stub/add?shop_id=1&list=orders", "{\"id\":\"106\",\"table_no\":\"1\","
                + "\"truename\":\"新客\",\"amount\":\"10.00\",\"pay_state\":\"0\",\"dishes\":[]}");
        // MerchantManagerAty is built on its own rather than reached through MainAty, and OrderAty
        // is opened from it.
        OrderAty all = TestSupport.open(Robolectric.buildActivity(MerchantManagerAty.class).setup().get(), R.id.mm_check_all_order);
        // Five rows: the four seeded customer orders plus 106.
        waitRows(list(all, R.id.order), 5);
        assertEquals("新客", cell(list(all, R.id.order), 5, R.id.order_name));
        // listOrder2 is OrderAty's unpaid list, read by reflection; three entries are the two
        // seeded unpaid orders plus 106.
        TestSupport.waitFor(() -> ((List<?>) TestSupport.field(all, "listOrder2")).size() == 3);

        UserOrderAty orders = TestSupport.open(TestSupport.open(main, R.id.manage_order), R.id.all_order);
        TestSupport.click(orders, R.id.unpay_order);
        waitRows(list(orders, R.id.order), 3);
        // In the unpaid tab 106 is row 3, below the two seeded unpaid orders.
        assertEquals("新客", cell(list(orders, R.id.order), 3, R.id.name));
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        UserOrderAty orders = userOrders();
        ListView list = list(orders, R.id.order);
        // Adds paid order 109 with a creation time later than the seeded ones, so after the reload
        // it must sort to row 1.
        TestSupport.stub("/_stub/add?shop_id=1&list=orders", "{\"id\":\"109\",\"created\":\"1700481600\",\"table_no\":\"9\","
                + "\"truename\":\"新客\",\"amount\":\"10.00\",\"pay_state\":\"1\",\"dishes\":[]}");
        // Builds the header view at position 0 to read the tip text that the refresh changes.
        TextView tips = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.head_tipsTextView);
        // Press at y 10, move to y 400 and release there: a 390-pixel pull, with event times of 0,
        // 10 and 20 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
        // The header shows its refreshing text as soon as the finger is lifted, before any reply
        // arrives.
        assertEquals("正在刷新...", tips.getText().toString());
        // Three rows: the two seeded paid orders plus 109.
        waitRows(list, 3);
        // Once the reload has finished, the header goes back to its pull-down tip.
        TestSupport.waitFor(() -> "下拉刷新".equals(tips.getText().toString()));
        assertEquals("新客", cell(list, 1, R.id.name));
    }

    @Test
    public void orderDetailsShowTheOrderAndItsDishes() {
        UserOrderAty orders = userOrders();
        // Opens the details of the second paid row.
        OrderDetailsAty detail = tapRow(list(orders, R.id.order), 2);
        // The amount field holds 6 only after the detail reply has been shown, so it marks the
        // load as done.
        TestSupport.waitFor(() -> "6".equals(TestSupport.text(detail, R.id.amount)));
        assertTrue(TestSupport.text(detail, R.id.order_detail_date).startsWith("2023/11/14"));
        assertEquals("李雷", TestSupport.text(detail, R.id.order_detail_name));
        assertEquals("13900000001", TestSupport.text(detail, R.id.order_detail_phone));
        assertEquals("128.50", TestSupport.text(detail, R.id.order_detail_amount));
        assertEquals("微信支付", TestSupport.text(detail, R.id.order_detail_payway));
        assertEquals("少放辣", TestSupport.text(detail, R.id.order_detail_remark));
        assertEquals("128.50", TestSupport.text(detail, R.id.price));
        ListView dishes = list(detail, R.id.dishes_list);
        // One adapter entry for each of the order's three dishes; this list has no header.
        assertEquals(3, dishes.getAdapter().getCount());
        View dish = dishes.getAdapter().getView(0, null, dishes);
        assertEquals("宫保鸡丁", ((TextView) dish.findViewById(R.id.dish_name)).getText().toString());
        assertEquals("2", ((TextView) dish.findViewById(R.id.dish_amount)).getText().toString());
        assertEquals("76.00", ((TextView) dish.findViewById(R.id.dish_price)).getText().toString());
        // a paid order can be neither paid nor deleted
        assertEquals(View.GONE, detail.findViewById(R.id.bottom).getVisibility());
        // title_right is the delete control, as the unpaid-order test below shows.
        assertEquals(View.GONE, detail.findViewById(R.id.title_right).getVisibility());
    }

    @Test
    public void unpaidOrderIsPaidOrDeletedFromItsDetails() {
        UserOrderAty orders = userOrders();
        ListView list = list(orders, R.id.order);
        TestSupport.click(orders, R.id.unpay_order);
        waitRows(list, 2);
        OrderDetailsAty detail = tapRow(list, 1); // 王五
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom).getVisibility());
        TestSupport.click(detail, R.id.set_pay);
        // The pay goes through the backend first, so the test waits until the detail screen has
        // started its next activity.
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        UserOrderAty after = TestSupport.next(detail);
        // Three paid rows: the two seeded ones plus the order just paid.
        waitRows(list(after, R.id.order), 3);

        TestSupport.click(after, R.id.unpay_order);
        // Only one unpaid order is left after the pay.
        waitRows(list(after, R.id.order), 1);
        OrderDetailsAty detail2 = tapRow(list(after, R.id.order), 1); // 韩梅梅
        TestSupport.click(detail2, R.id.title_right);
        TestSupport.waitFor(() -> shadowOf(detail2).peekNextStartedActivity() != null);
        waitRows(list(TestSupport.next(detail2), R.id.order), 3);
        // Reads the backend's state and checks that the deleted customer's order is gone from it.
        assertFalse(TestSupport.stub("/_stub/shop?shop_id=1", null).contains("韩梅梅"));
    }

    @Test
    public void payingOrDeletingAnOrderNoLongerUnpaidIsRefused() {
        UserOrderAty orders = userOrders();
        ListView list = list(orders, R.id.order);
        TestSupport.click(orders, R.id.unpay_order);
        waitRows(list, 2);
        OrderDetailsAty first = tapRow(list, 1);
        OrderDetailsAty second = tapRow(list, 1); // the same order, opened twice
        TestSupport.click(first, R.id.set_pay);
        // getNextStartedActivity, unlike peek, consumes the intent, so it is not left over for the
        // check at the end.
        TestSupport.waitFor(() -> shadowOf(first).getNextStartedActivity() != null); // paid: UserOrderAty

        TestSupport.click(second, R.id.set_pay);
        TestSupport.waitFor(() -> TestSupport.latestDialog() != null);
        assertEquals("结账失败", dialogTextThenKnow());
        TestSupport.click(second, R.id.title_right);
        // latestDialog is still the closed pay dialog until the delete dialog appears, so the wait
        // must be on isShowing and not just on non-null.
        TestSupport.waitFor(() -> TestSupport.latestDialog().isShowing());
        assertEquals("删除失败", dialogTextThenKnow());
        // A refused pay or delete starts no activity.
        assertEquals(null, shadowOf(second).peekNextStartedActivity());
    }

    @Test
    public void waitersOrdersAndTheirDishes() {
        ChooseOrderAty choose = TestSupport.open(TestSupport.signIn(), R.id.manage_order);
        WaiterOrderAty orders = TestSupport.open(choose, R.id.waiter_order);
        ListView list = list(orders, R.id.waiter_order);
        waitRows(list, 2);
        assertEquals("6", cell(list, 1, R.id.table_no));
        assertEquals("", cell(list, 1, R.id.name)); // no waiter known
        assertEquals("¥20.00", cell(list, 1, R.id.amount));
        assertEquals("001", cell(list, 2, R.id.name));
        assertEquals("2023-11-18", cell(list, 2, R.id.date));

        WaiterOrderDetailAty detail = tapRow(list, 2);
        // The waiter_amount field reading 3 marks the detail reply as shown.
        TestSupport.waitFor(() -> "3".equals(TestSupport.text(detail, R.id.waiter_amount)));
        assertTrue(TestSupport.text(detail, R.id.waiter_order_detail_date).startsWith("2023/11/18"));
        assertEquals("88.00", TestSupport.text(detail, R.id.waiter_order_detail_amount));
        assertEquals("加一副碗筷", TestSupport.text(detail, R.id.waiter_order_detail_remark));
        assertEquals("88.00", TestSupport.text(detail, R.id.waiter_price));
        ListView dishes = list(detail, R.id.waiter_dishes_list);
        assertEquals(2, dishes.getAdapter().getCount());
        // Builds the view for the second dish line.
        View dish = dishes.getAdapter().getView(1, null, dishes);
        assertEquals("清炒时蔬", ((TextView) dish.findViewById(R.id.dish_name)).getText().toString());
        assertEquals("40.00", ((TextView) dish.findViewById(R.id.dish_price)).getText().toString());

        orders.onComplete(22001, "{\"state\":\"200\",\"items\":[]}"); // no waiters' orders (any more)
        // A count of 1 means only the header is left.
        waitRows(list, 0);
    }

    @Test
    public void allAndUnpaidOrdersWithPayAndDeleteFromTheRowSwipe() {
        TestSupport.signIn();
        // added before OrderAty opens, so both of its unpaid-list replies hold 105, whichever lands last
        TestSupport.stub("/_stub/add?shop_id=1&list=orders", "{\"id\":\"105\",\"created\":\"1700481600\",\"table_no\":\"1\","
                + "\"truename\":\"新客\",\"amount\":\"10.00\",\"pay_state\":\"0\",\"dishes\":[]}");
        MerchantManagerAty hub = Robolectric.buildActivity(MerchantManagerAty.class).setup().get();
        OrderAty orders = TestSupport.open(hub, R.id.mm_check_all_order);
        ListView list = list(orders, R.id.order);
        // Five rows: the four seeded orders plus 105, which sorts to row 1 as the newest.
        waitRows(list, 5);
        assertEquals("王五", cell(list, 2, R.id.order_name));
        assertEquals("58.00", cell(list, 2, R.id.order_money));
        assertTrue(cell(list, 2, R.id.order_date).startsWith("2023/11/17"));

        // the unpaid list was asked for on opening and is asked for again by the tab: wait for the first reply,
        // then for the tab's, so that no reply from before the pay can put the paid order back
        TestSupport.waitFor(() -> !((List<?>) TestSupport.field(orders, "listOrder2")).isEmpty());
        // Keeps the current list object so the wait below can spot the tab's reply by identity,
        // since the reply puts in a new list.
        Object opened = TestSupport.field(orders, "listOrder2");
        TestSupport.click(orders, R.id.unpay_order); // refetches
        TestSupport.waitFor(() -> TestSupport.field(orders, "listOrder2") != opened);
        // Three unpaid rows: the two seeded ones plus 105.
        waitRows(list, 3);
        assertEquals("新客", cell(list, 1, R.id.order_name));
        // Clicks the pay control in a freshly built view of row 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.pay).performClick();
        // Paying 105 removes it from the unpaid list, leaving two rows.
        waitRows(list, 2);
        assertEquals("王五", cell(list, 1, R.id.order_name));
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete).performClick();
        // Deleting the order in row 1 leaves one unpaid row.
        waitRows(list, 1);
        assertEquals("韩梅梅", cell(list, 1, R.id.order_name));

        TestSupport.click(orders, R.id.all_order); // 105 paid, 104 gone; the tab shows its old rows until the reply
        // A count of 5 is four rows: the five from before less the deleted one, with 105 now paid
        // and still in row 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5 && "新客".equals(cell(list, 1, R.id.order_name)));
        assertEquals("韩梅梅", cell(list, 2, R.id.order_name));
    }

    @Test
    public void reservationsNewestFirstAndTheirDetails() {
        MainAty main = TestSupport.signIn();
        // Adds reservation 303 with an older creation time, so it lists last, and a three-digit
        // time that is not in HHmm form.
        TestSupport.stub("/_stub/add?shop_id=1&list=reservations", "{\"id\":\"303\",\"date\":\"20231110\",\"time\":\"930\","
                + "\"created\":\"1699600000\",\"username\":\"13900000008\",\"phone\":\"13900000008\",\"table_no\":\"1\"}");
        ReservationAty reservations = TestSupport.open(main, R.id.manage_reserve);
        ListView list = list(reservations, R.id.reservation);
        // Three rows: the two seeded reservations plus 303.
        waitRows(list, 3);
        assertEquals("2", cell(list, 1, R.id.reserve_table_number));
        assertEquals("13900000007", cell(list, 1, R.id.reserve_name));
        assertEquals("2023/11/25 12:00", cell(list, 1, R.id.reserve_date));

        ReservationDetailsAty detail = tapRow(list, 2);
        assertEquals("2023/11/20 18:30", TestSupport.text(detail, R.id.reserve_date));
        assertTrue(TestSupport.text(detail, R.id.reserve_created).startsWith("2023/11/16"));
        assertEquals("赵六", TestSupport.text(detail, R.id.reserve_name));
        assertEquals("13900000006", TestSupport.text(detail, R.id.reserve_phone));
        // the last row, a time not in HHmm form, shows no date, not that of the row its view was recycled from
        View recycled = list.getAdapter().getView(1, null, list);
        assertEquals("", ((TextView) list.getAdapter().getView(3, recycled, list).findViewById(R.id.reserve_date)).getText().toString());
    }
}
