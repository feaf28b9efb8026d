/*
 * Robolectric tests for the settings screens and for the merchant-manager hub that starts the
 * other screens. Password changes ask for an SMS code, read the code back from the backend's
 * message log for the merchant's phone, submit the form, and then check the stored merchant
 * record. The update check runs from the offer dialog through a download notification to an
 * install intent, and the cache test plants files in the cache directory. The hub test clicks
 * every button in turn and matches each started intent to its activity class, and the report test
 * checks this month's sum and the log lines written for three other screens.
 */
package com.renmevo.merchant;

import static com.renmevo.merchant.TestSupport.click;
import static com.renmevo.merchant.TestSupport.open;
import static com.renmevo.merchant.TestSupport.stub;
import static com.renmevo.merchant.TestSupport.text;
import static com.renmevo.merchant.TestSupport.toastText;
import static com.renmevo.merchant.TestSupport.type;
import static com.renmevo.merchant.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevo.merchant.activity.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings, passwords, update, cache, about us and the merchant-manager hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** Signs in and opens the settings menu the way the app leads there: home, my account, settings. */
    private static SettingAty settings() {
        // Clicks through in the order the app uses: manage_withdraw from home, then settings.
        return open(open(TestSupport.signIn(), R.id.manage_withdraw), R.id.settings);
    }

    /** Asks for a code: the control counts down; returns the code the stand-in texted to the merchant's phone. */
    private static String code(Activity a) throws Exception {
        click(a, R.id.get_verification);
        // Once a code is asked for, the button is hidden and a label shows a 60-second countdown
        // in its place.
        assertEquals(View.GONE, a.findViewById(R.id.get_verification).getVisibility());
        assertEquals("60s后再次获取", text(a, R.id.can_not_get_verification));
        // The text arrives asynchronously, so the test polls the backend's message log for the
        // merchant's phone until it holds a code.
        waitFor(() -> stub("/_stub/sms?phone=" + TestSupport.MERCHANT, null).contains("验证码"));
        // Takes the six digits that follow the code marker in the logged message.
        Matcher m = Pattern.compile("验证码是(\\d{6})").matcher(stub("/_stub/sms?phone=" + TestSupport.MERCHANT, null));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Fills a password form and submits it; a null loginPass leaves the login-password field
     * alone, for the screen where that field is hidden.
     */
    private static void fill(Activity a, String loginPass, String pass, String confirm, String code) {
        if (loginPass != null) type(a, R.id.login_pass, loginPass);
        type(a, R.id.new_pass, pass);
        type(a, R.id.confirm_new_pass, confirm);
        type(a, R.id.verification, code);
        click(a, R.id.sure);
    }

    /**
     * Reads one key of the merchant record from the backend's current state.
     */
    private static String merchant(String key) throws Exception {
        return new JSONObject(stub("/_stub/shop?shop_id=1", null)).getJSONObject("merchant").getString(key);
    }

    @Test
    public void changePayPassword() throws Exception {
        ChangePasswordAty a = open(settings(), R.id.change_withdraw);
        assertEquals("修改提现密码", text(a, R.id.title_text));
        fill(a, TestSupport.PASSWORD, "888888", "888888", code(a));
        // The screen finishes only after the backend accepts the change, so isFinishing marks
        // success.
        waitFor(a::isFinishing);
        assertEquals("888888", merchant("paypass"));
    }

    @Test
    public void payPasswordRefusals() throws Exception {
        ChangePasswordAty a = open(settings(), R.id.change_withdraw);
        click(a, R.id.sure);
        // Submitting an empty form is refused on the device with a toast, with no request.
        assertEquals("信息不完整!", toastText());
        String code = code(a);
        fill(a, TestSupport.PASSWORD, "888888", "888889", code);
        // The mismatch is caught on the device, so the toast is there at once without a wait.
        assertEquals("两次输入的密码不相同!", toastText());
        // Appending a digit makes the code wrong, so the backend refuses it and the refusal toast
        // arrives asynchronously.
        fill(a, TestSupport.PASSWORD, "888888", "888888", code + "0");
        waitFor(() -> "修改失败!".equals(toastText()));
        // The screen stays open after a refusal.
        assertFalse(a.isFinishing());
        assertEquals("654321", merchant("paypass"));
    }

    @Test
    public void forgottenPayPassword() throws Exception {
        ForgetPasswordAty a = open(settings(), R.id.forget_withdraw);
        assertEquals("忘记提现密码", text(a, R.id.title_text));
        fill(a, TestSupport.PASSWORD, "777777", "777777", code(a));
        waitFor(a::isFinishing);
        assertEquals("777777", merchant("paypass"));
    }

    @Test
    public void changeLoginPassword() throws Exception {
        ChangeAccountPasswordAty a = open(settings(), R.id.change_account_pass);
        // The login-password screen hides the block l1, which holds the old-password field, so
        // fill is called with null.
        assertEquals(View.GONE, a.findViewById(R.id.l1).getVisibility());
        fill(a, null, "abc789", "abc789", code(a));
        waitFor(a::isFinishing);
        // Proves the change by signing in with the new password: LoginAty finishes only on a
        // successful sign-in.
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        type(login, R.id.login_merchant_name, TestSupport.MERCHANT);
        type(login, R.id.login_merchant_password, "abc789");
        click(login, R.id.login_btn_login);
        waitFor(login::isFinishing);
    }

    @Test
    public void checkForUpdate() throws Exception {
        SettingAty s = settings();
        click(s, R.id.check_update);
        waitFor(() -> "已是最新版本".equals(toastText()));

        stub("/_stub/shop?shop_id=1", "{\"android\": {\"ver\": \"2.3.0\"}}");
        click(s, R.id.check_update);
        waitFor(() -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing());
        AlertDialog dialog = TestSupport.latestDialog();
        dialog.findViewById(R.id.sure).performClick();
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the download runs, one notification is posted with the downloading title and text.
        Notification running = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("正在下载", running.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("正在下载街觅掌柜", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The install intent is started from the application context, so the wait and the read are
        // made on the application's shadow.
        waitFor(() -> shadowOf(s.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(s.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside an
        // activity.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Reads the downloaded file at the path in the intent's data.
        String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
        // The file starts with the bytes the backend served, so the whole package was written to
        // that path.
        assertTrue(apk.startsWith("PK stand-in package"));
        // The download notification is removed once the install is started.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void clearCache() throws Exception {
        SettingAty s = settings();
        // Plants one file inside the cache's volley folder and one loose file in the cache root,
        // to show that clearing reaches both.
        File volley = new File(s.getCacheDir(), "volley");
        volley.mkdirs();
        File[] cached = {new File(volley, "entry"), new File(s.getCacheDir(), "loose")};
        for (File f : cached) new FileOutputStream(f).close();
        click(s, R.id.delete_rubbish);
        // The toast is checked at once, with no wait, so clearing happens during the click.
        assertEquals("缓存已清理", toastText());
        for (File f : cached) assertFalse(f.exists());
    }

    @Test
    public void aboutUs() {
        AboutUsAty a = open(open(TestSupport.signIn(), R.id.manage_withdraw), R.id.about_us);
        // The phone field is empty until the about-us reply arrives.
        waitFor(() -> text(a, R.id.phone).length() > 0);
        assertEquals("http://www.jiemi.example", text(a, R.id.web));
        // The phone field starts a dial intent and the web field starts a view intent, each with
        // that field's own text as its data.
        click(a, R.id.phone);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
        click(a, R.id.web);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.jiemi.example", web.getDataString());
    }

    @Test
    public void hubStartsItsScreens() {
        MerchantManagerAty hub = Robolectric.buildActivity(MerchantManagerAty.class).setup().get();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(hub.getPackageName());
        boolean listed = false;
        // Asks the package manager for launcher activities of this package; listed is set only
        // from the hub's own entry.
        for (ResolveInfo r : hub.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (r.activityInfo.name.equals(MerchantManagerAty.class.getName())) {
                listed = "商家管理".equals(r.loadLabel(hub.getPackageManager()).toString());
            }
        }
        assertTrue(listed);
        Object[][] targets = {{R.id.mm_manager_waiter, ManageWaiterAty.class}, {R.id.mm_check_yuyue, ReservationAty.class},
                {R.id.mm_check_all_order, OrderAty.class}, {R.id.mm_manager_dishes, ManageFood2Aty.class},
                {R.id.mm_check_table, ManageTableAty.class}, {R.id.mm_manager_menu, ManageFoodCateAty.class},
                {R.id.mm_edit_merchant_info, EditMerchantInfoAty.class}, {R.id.mm_manage_smart_meal, ManageSmartMealAty.class},
                {R.id.mm_manage_service_items, ManageServiceItemsAty.class}, {R.id.manage_report, ManageReportAty.class},
                {R.id.addwithdraw, AddWithdrawAty.class}, {R.id.card, ManageBankCardAty.class}, {R.id.view, ViewAty.class},
                {R.id.statistics, StatisticsAty.class}, {R.id.withdraw_card, ManageWithdrawCardAty.class},
                {R.id.merchant_manager_test, MerchantShow2Aty.class}};
        // getNextStartedActivity consumes each intent, so every click is matched only against the
        // activity it started.
        for (Object[] t : targets) {
            click(hub, (Integer) t[0]);
            assertEquals(((Class<?>) t[1]).getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // After all the clicks the hub is finishing.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void reportAndOverviews() {
        TestSupport.signIn();
        // The current time in seconds, the unit the created fields take.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        // Adds one paid order of 100.00 and one unpaid order of 99.00, both created now.
        stub("/_stub/add?shop_id=1&list=orders", "[{\"created\":\"" + now + "\",\"amount\":\"100.00\",\"pay_state\":\"1\"},"
                + "{\"created\":\"" + now + "\",\"amount\":\"99.00\",\"pay_state\":\"0\"}]");
        stub("/_stub/add?shop_id=1&list=waiter_orders", "{\"created\":\"" + now + "\",\"amount\":\"20.50\"}");
        MerchantManagerAty hub = Robolectric.buildActivity(MerchantManagerAty.class).setup().get();
        ManageReportAty report = open(hub, R.id.manage_report);
        LinearLayout lin = report.findViewById(R.id.report_lin);
        // this year's takings by month: the paid order and the waiter's order of now, not the unpaid one nor the seeded ones of 2023
        waitFor(() -> lin.getChildCount() == 2);
        // The month's line is 100.00 + 20.50 = 120.50: the paid order and the waiter's order,
        // without the unpaid 99.00.
        assertEquals(LocalDate.now().getMonthValue() + "月：120.50元", ((TextView) lin.getChildAt(1)).getText().toString());
        // the other three only ask: their replies arrive (logged by handleMsg) and show nothing
        open(hub, R.id.view);
        open(hub, R.id.statistics);
        open(hub, R.id.withdraw_card);
        // The three screens are checked only through the asker log lines that begin with each
        // reply's state 200.
        waitFor(() -> logged("营业额json{\"state\":\"200\"") && logged("统计信息json{\"state\":\"200\""));
    }

    /**
     * True when any log line under the tag asker starts with the prefix.
     */
    private static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("asker")) {
            if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }
}
