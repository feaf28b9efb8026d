/*
 * Exercises the account, withdrawal and feedback screens under Robolectric. setUp signs in and
 * opens the account screen for every test, and most tests continue to the withdrawal hub through
 * hub(). Backend data is shaped beforehand by stub calls that carry a JSON body and is read back
 * afterwards from the shop document. The tests cover the amounts shown, input checks that must
 * refuse without sending or starting anything, adding and deleting bank and alipay accounts, the
 * withdrawal history, detail and timeline screens, and logout. Private helpers bundle the
 * recurring steps: tapping sure, entering the pay password, pressing swipe-menu buttons and
 * comparing row texts or icons.
 */
package com.renmevo.merchant;

import static com.renmevo.merchant.TestSupport.click;
import static com.renmevo.merchant.TestSupport.latestDialog;
import static com.renmevo.merchant.TestSupport.next;
import static com.renmevo.merchant.TestSupport.open;
import static com.renmevo.merchant.TestSupport.text;
import static com.renmevo.merchant.TestSupport.toastText;
import static com.renmevo.merchant.TestSupport.type;
import static com.renmevo.merchant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevo.merchant.activity.AddAlipayAty;
import com.renmevo.merchant.activity.AddBankCardAty;
import com.renmevo.merchant.activity.AddWithdrawAty;
import com.renmevo.merchant.activity.AlreadyWithdrawAty;
import com.renmevo.merchant.activity.ApplyWithDrawAty;
import com.renmevo.merchant.activity.ChooseCardAty;
import com.renmevo.merchant.activity.LoginAty;
import com.renmevo.merchant.activity.MainAty;
import com.renmevo.merchant.activity.ManageAlipayAty;
import com.renmevo.merchant.activity.ManageBankCardAty;
import com.renmevo.merchant.activity.MoneyStateAty;
import com.renmevo.merchant.activity.MyAccountAty;
import com.renmevo.merchant.activity.ReportAty;
import com.renmevo.merchant.activity.WithdrawDetailAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Kept so the logout test can check that logging out also finishes the main screen.
     */
    private MainAty main;
    private MyAccountAty account;

    @Before
    public void setUp() {
        main = TestSupport.signIn();
        account = open(main, R.id.manage_withdraw);
    }

    @Test
    public void accountShowsShopNameAndWithdrawableAmount() {
        // The amount is filled in after the screen opens, so the test waits for the text to become
        // non-empty.
        waitFor(() -> text(account, R.id.withdraw_amount).length() > 0);
        assertEquals("老街小馆", text(account, R.id.shop_name));
        // 15000.00 - 0 pending - 1234.50 withdrawn
        assertEquals("可提现：￥13,765.50", text(account, R.id.withdraw_amount));
    }

    @Test
    public void hubShowsAmountsAndTheHistoryGroupsTheWithdrawnAmountOnce() {
        AddWithdrawAty hub = hub();
        // The hub shows the same figures as the account screen, with thousands separators but
        // without the currency prefix.
        assertEquals("13,765.50", text(hub, R.id.enable_amount));
        assertEquals("1,234.50", text(hub, R.id.already_amount));
        assertEquals("1,234.50", text(open(hub, R.id.check_withdraw), R.id.already_withdraw_amount));
        assertTrue(open(hub, R.id.manage_bank_card) instanceof ManageBankCardAty);
        assertTrue(open(hub, R.id.manage_alipay) instanceof ManageAlipayAty);
        assertTrue(open(hub, R.id.application) instanceof ChooseCardAty);
        // Built directly with an already_withdraw_amount extra of "0", the history screen shows
        // exactly that value, so it takes the figure from the intent extra.
        Intent shortAmount = new Intent().putExtra("already_withdraw_amount", "0");
        assertEquals("0", text(Robolectric.buildActivity(AlreadyWithdrawAty.class, shortAmount).setup().get(),
                R.id.already_withdraw_amount));
    }

    @Test
    public void aBankOutsideTheIconSetShowsNoIconInARecycledRow() {
        // Replaces the bank list with two cards. The test expects the second card's bank to get no
        // icon.
        TestSupport.stub("/_stub/add?shop_id=1&list=banks", "[{\"id\":\"71\",\"bank\":\"工商银行\",\"bankID\":"
                + "\"6222021234567894\",\"bank_name\":\"王芳\"},{\"id\":\"73\",\"bank\":\"平安银行\",\"bankID\":"
                + "\"6230580000000000\",\"bank_name\":\"王芳\"}]");
        AddWithdrawAty hub = hub();
        // The same check runs on the bank-card management list and on the withdrawal card chooser.
        for (ListView rows : new ListView[]{TestSupport.list(open(hub, R.id.manage_bank_card), R.id.bank_card_list, 2),
                TestSupport.list(open(hub, R.id.application), R.id.bank_card_list, 2)}) {
            // Row 0 is rendered first and passed as convertView for row 1. Any icon left over from
            // row 0 would show unless the adapter clears it, and the null drawable proves that it
            // does.
            View recycled = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
            assertEquals(null, ((ImageView) recycled.findViewById(R.id.bank_icon)).getDrawable());
        }
    }

    @Test
    public void applyWithdrawSubmitsTheChosenCardAndAmount() throws Exception {
        // Posts one card as a bare object, where the icon test posts an array. The wait below
        // expects exactly one loaded card.
        TestSupport.stub("/_stub/add?shop_id=1&list=banks",
                "{\"id\":\"71\",\"bank\":\"工商银行\",\"bankID\":\"6222021234567894\",\"bank_name\":\"王芳\"}");
        ApplyWithDrawAty apply = Robolectric.buildActivity(ApplyWithDrawAty.class).setup().get();
        // Waits on the private listBank field, read through TestSupport.field, so that the card
        // dialog opened below already has its entry.
        waitFor(() -> ((List<?>) TestSupport.field(apply, "listBank")).size() == 1);
        type(apply, R.id.withdraw_amount, "200");
        click(apply, R.id.withdraw_card_id);
        // Picks the only card from the dialog's list, passing a null view.
        latestDialog().getListView().performItemClick(null, 0, 0);
        click(apply, R.id.withdraw_btn_submit);
        // Polls the shop document until a withdrawal of "200.00" appears, which also shows the
        // typed 200 being stored with two decimals.
        waitFor(() -> TestSupport.stub("/_stub/shop?shop_id=1", null).contains("\"amount\":\"200.00\""));
        // Index 1 because the backend already holds one withdrawal, the completed one the history
        // tests list.
        assertPending(withdraws().getJSONObject(1), "200.00", "bank", "6222021234567894");
    }

    @Test
    public void bankCardIsCheckedAddedListedAndDeleted() {
        ManageBankCardAty cards = open(hub(), R.id.manage_bank_card);
        AddBankCardAty add = open(cards, R.id.add_bank_card);
        assertEquals("添加银行卡", text(add, R.id.title_text));
        type(add, R.id.bank_name, "王芳");
        type(add, R.id.bank_id, "6222021234567894");
        type(add, R.id.bank_phone, "13900000002");
        // assertToast taps sure, checks the toast and checks that no activity started; every field
        // is filled except the bank.
        assertToast(add, "信息不完整!"); // no bank chosen
        click(add, R.id.choose_card);
        ((ListView) latestDialog().findViewById(R.id.bank_list)).performItemClick(null, 11, 11);
        assertEquals("光大银行", text(add, R.id.bank));
        // This number differs from the accepted one only in its last digit and is refused. The
        // seven-digit phone below is refused too.
        type(add, R.id.bank_id, "6222021234567891");
        assertToast(add, "银行账号无效!");
        type(add, R.id.bank_id, "6222021234567894");
        type(add, R.id.bank_phone, "1390000");
        assertToast(add, "电话号码无效!");
        type(add, R.id.bank_phone, "13900000002");
        click(add, R.id.sure);
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        ManageBankCardAty list = next(add);
        ListView rows = list.findViewById(R.id.bank_card_list);
        waitFor(() -> rows.getAdapter().getCount() == 1); // the refused tries sent nothing
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("光大银行", ((TextView) row.findViewById(R.id.bank_name)).getText().toString());
        assertEquals("6222021234567894", ((TextView) row.findViewById(R.id.bank_id)).getText().toString());
        // The icon is compared by the resource id the drawable was created from.
        assertIcon(R.drawable.cebb, row.findViewById(R.id.bank_icon));
        // Pressing the row's delete button sends the removal, after which the list must reload
        // empty.
        swipeMenu(rows, 0, "删除");
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void alipayAccountIsCheckedAddedListedAndDeleted() {
        ManageAlipayAty accounts = open(hub(), R.id.manage_alipay);
        AddAlipayAty add = open(accounts, R.id.add_alipay);
        assertEquals("添加支付宝", text(add, R.id.title_text));
        // With every field empty, the incomplete toast comes first.
        assertToast(add, "信息不完整!");
        type(add, R.id.alipay_name, "王芳");
        type(add, R.id.alipay_number, "wangfang@example.com");
        type(add, R.id.alipay_phone, "13900000003");
        // An email-shaped account is refused here, while a phone-number account is accepted below.
        assertToast(add, "账号不正确!");
        type(add, R.id.alipay_number, "13900000002");
        click(add, R.id.sure);
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        ManageAlipayAty list = next(add);
        ListView rows = list.findViewById(R.id.alipay_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("王芳", ((TextView) row.findViewById(R.id.alipay_name)).getText().toString());
        assertEquals("13900000002", ((TextView) row.findViewById(R.id.alipay_number)).getText().toString());
        swipeMenu(rows, 0, "删除");
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void withdrawalToBankAndAlipayWithFloorAndPayPassword() throws Exception {
        TestSupport.stub("/_stub/add?shop_id=1&list=banks",
                "{\"id\":\"71\",\"bank\":\"工商银行\",\"bankID\":\"6222021234567894\",\"bank_name\":\"王芳\"}");
        TestSupport.stub("/_stub/add?shop_id=1&list=alipays",
                "{\"id\":\"72\",\"alipay\":\"13900000002\",\"alipay_name\":\"王芳\",\"alipay_phone\":\"13900000003\"}");
        // The chooser starts with the single stubbed bank card. The stubbed alipay account is used
        // after switching tabs.
        ChooseCardAty choose = open(hub(), R.id.application);
        ListView rows = choose.findViewById(R.id.bank_card_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        type(choose, R.id.money, "99.99");
        // Amounts under 100 are refused, and so is a lone "." that is no number. Both get the same
        // minimum-amount toast.
        assertToast(choose, "提现金额不能少于100！");
        type(choose, R.id.money, ".");
        assertToast(choose, "提现金额不能少于100！");
        type(choose, R.id.money, "200");
        // A wrong pay password gets the failure toast and stores nothing. The retry with the right
        // password shows alertDialog2.
        withdraw(choose, "000000");
        waitFor(() -> "提现失败！".equals(toastText()));
        withdraw(choose, "654321");
        waitFor(() -> choose.alertDialog2 != null && choose.alertDialog2.isShowing());
        click(choose, R.id.alipay);
        assertEquals("选择支付宝", text(choose, R.id.choose_card_or_alipay_text));
        // Clearing alertDialog2 makes the wait below succeed only after the next withdrawal shows
        // the dialog again.
        choose.alertDialog2 = null;
        // Exactly 100 is the minimum and is accepted.
        type(choose, R.id.money, "100");
        withdraw(choose, "654321");
        waitFor(() -> choose.alertDialog2 != null);

        JSONArray all = withdraws();
        // Three withdrawals: the existing completed one plus the two just made, which confirms
        // that the wrong password added none.
        assertEquals(3, all.length());
        assertPending(all.getJSONObject(1), "200.00", "bank", "6222021234567894");
        assertPending(all.getJSONObject(2), "100.00", "alipay", "13900000002");
    }

    @Test
    public void historyShowsBankAndAlipayRowsAndCancelsOnlyPendingOnes() {
        // Two pending withdrawals are stubbed, one to alipay and one to a bank card. They follow
        // the existing completed one, so the list shows three rows.
        TestSupport.stub("/_stub/add?shop_id=1&list=withdraws", "["
                + "{\"amount\":\"300.00\",\"state\":\"0\",\"style\":\"alipay\",\"created\":\"1704283200\",\"apply_time\":\"0\","
                + "\"trade_no\":\"\",\"to\":{\"alipay\":\"13900000002\",\"alipay_name\":\"王芳\",\"alipay_phone\":\"13900000003\"}},"
                + "{\"amount\":\"150.00\",\"state\":\"0\",\"style\":\"bank\",\"created\":\"1704283200\",\"apply_time\":\"0\","
                + "\"trade_no\":\"\",\"to\":{\"bank\":\"华夏银行\",\"bankID\":\"6230200012345678\",\"bank_name\":\"王芳\"}}]");
        AlreadyWithdrawAty history = open(hub(), R.id.check_withdraw);
        ListView rows = history.findViewById(R.id.already_withdraw_list);
        waitFor(() -> rows.getAdapter().getCount() == 3);
        View bank = rows.getAdapter().getView(0, null, rows);
        // The completed bank row masks the card number to its first and last four digits around
        // six asterisks. It shows the amount without thousands separators.
        assertRow(bank, "王芳", "6226******6789", "1234.50", "2024-01-01", "已完成");
        assertIcon(R.drawable.cebb, bank.findViewById(R.id.bank_icon));
        View alipay = rows.getAdapter().getView(1, null, rows);
        // The alipay row shows the account's alipay_phone in the number column and gets the alipay
        // icon.
        assertRow(alipay, "王芳", "13900000003", "300.00", "2024-01-03", "待完成");
        assertIcon(R.drawable.alipay_icon, alipay.findViewById(R.id.bank_icon));
        // The third row, the pending bank withdrawal, gets the icon of its own bank.
        assertIcon(R.drawable.huahang, rows.getAdapter().getView(2, null, rows).findViewById(R.id.bank_icon));

        swipeMenu(rows, 0, "已完成无法删除"); // refused by the screen: no request
        swipeMenu(rows, 1, "删除");
        // Deleting the pending alipay row leaves the completed row first and the pending bank row
        // second.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("已完成", rowText(rows.getAdapter().getView(0, null, rows), R.id.state));
        assertEquals("150.00", rowText(rows.getAdapter().getView(1, null, rows), R.id.amount));
    }

    @Test
    public void detailAndMoneyTimelineOfACompletedWithdrawal() {
        AlreadyWithdrawAty history = open(hub(), R.id.check_withdraw);
        ListView rows = history.findViewById(R.id.already_withdraw_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        // Clicking the completed withdrawal opens its detail screen, which next returns.
        rows.performItemClick(null, 0, 0);
        WithdrawDetailAty detail = next(history);
        assertEquals("光大银行", text(detail, R.id.style_name));
        assertIcon(R.drawable.cebb, detail.findViewById(R.id.icon));
        assertEquals("1,234.50", text(detail, R.id.amount));
        assertEquals("王芳", text(detail, R.id.user_name));
        assertEquals("6226******6789", text(detail, R.id.number));
        assertEquals("提现到银行卡", text(detail, R.id.withdraw_type));
        assertEquals("已完成", text(detail, R.id.status));
        assertEquals("T20240102001", text(detail, R.id.trade_no));
        // Only the date part of create_time is compared, not the clock time.
        assertTrue(text(detail, R.id.create_time).startsWith("2024/01/01 "));

        // The timeline shows the creation and completion dates and the solid_round drawable on the
        // finish mark of a completed withdrawal.
        MoneyStateAty timeline = open(detail, R.id.give_money_or_not);
        assertEquals("2024/01/01", text(timeline, R.id.date1));
        assertEquals("2024/01/02", text(timeline, R.id.date2));
        assertIcon(R.drawable.solid_round, timeline.findViewById(R.id.finish));
    }

    @Test
    public void feedbackIsAcknowledged() {
        ReportAty report = open(account, R.id.report);
        type(report, R.id.report, "希望增加导出报表");
        click(report, R.id.sure);
        // Submitting feedback shows an acknowledgement and finishes the screen. Nothing here
        // checks the backend.
        assertEquals("意见已提交", toastText());
        assertTrue(report.isFinishing());
    }

    @Test
    public void logoutClosesMainAndShowsSignIn() {
        // Logout asks for confirmation first. Tapping sure in that dialog finishes both the
        // account screen and the main screen and starts LoginAty from the account screen.
        click(account, R.id.logout);
        latestDialog().findViewById(R.id.sure).performClick();
        TestSupport.idle();
        assertTrue(account.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginAty.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the withdrawal hub and waits until enable_amount differs from "0.00", so callers see
     * the loaded figures.
     */
    private AddWithdrawAty hub() {
        AddWithdrawAty hub = open(account, R.id.withdraw);
        waitFor(() -> !text(hub, R.id.enable_amount).equals("0.00"));
        return hub;
    }

    /**
     * Used for input that must be refused. It taps sure, checks the toast and asserts that no
     * activity started, which is how these tests show that nothing moved on.
     */
    private static void assertToast(Activity a, String expected) {
        click(a, R.id.sure);
        assertEquals(expected, toastText());
        assertEquals(null, shadowOf(a).peekNextStartedActivity());
    }

    /** Taps 确认提现 and enters the pay password in its dialog. */
    private static void withdraw(ChooseCardAty choose, String paypass) {
        // The sure tap opens the pay-password dialog, and really_sure submits it. Nothing here
        // idles or waits, so callers wait for the outcome themselves.
        click(choose, R.id.sure);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.input_pass)).setText(paypass);
        dialog.findViewById(R.id.really_sure).performClick();
    }

    /** Taps the swipe-menu button titled so (View.findViewsWithText) on the row at position. */
    private static void swipeMenu(ListView list, int position, String title) {
        // Renders a new, detached row and collects every view whose text contains title. The last
        // match is clicked, and found.get throws IndexOutOfBoundsException when nothing matches.
        ArrayList<View> found = new ArrayList<>();
        list.getAdapter().getView(position, null, list).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        TestSupport.idle();
    }

    private static void assertIcon(int drawable, View image) {
        // getCreatedFromResId comes from Robolectric's drawable shadow and gives the resource id
        // the drawable was loaded from.
        assertEquals(drawable, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Joins the five texts on both sides, so one assertEquals shows the whole row on a mismatch.
     */
    private static void assertRow(View row, String name, String number, String amount, String date, String state) {
        assertEquals(name + number + amount + date + state, rowText(row, R.id.name) + rowText(row, R.id.number)
                + rowText(row, R.id.amount) + rowText(row, R.id.time) + rowText(row, R.id.state));
    }

    private static JSONArray withdraws() throws Exception {
        return new JSONObject(TestSupport.stub("/_stub/shop?shop_id=1", null)).getJSONObject("shop").getJSONArray("withdraws");
    }

    /**
     * Checks amount, style, pending state "0" and destination in one comparison. The destination
     * is bankID for style bank and otherwise alipay. optString returns an empty value instead of
     * throwing when the key is missing, so a wrong destination fails the comparison.
     */
    private static void assertPending(JSONObject w, String amount, String style, String card) throws Exception {
        assertEquals(amount + style + "0" + card, w.getString("amount") + w.getString("style") + w.getString("state")
                + w.getJSONObject("to").optString("bank".equals(style) ? "bankID" : "alipay"));
    }
}
