/*
 * Gives the tests one way to drive screens under Robolectric. Views are found by id, typed into
 * and clicked, and after each action the main looper is idled so posted work runs. Background
 * replies are awaited with waitFor, which idles and polls until a condition holds or ten seconds
 * pass. Navigation is followed by taking the intent the current screen started and building that
 * activity with it. stub calls a control path on the stub backend directly, to reset its store
 * before every sign-in and to inspect what it holds.
 */
package com.renmevo.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevo.merchant.activity.LoginAty;
import com.renmevo.merchant.activity.MainAty;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Drives the app's screens in Robolectric against the backend stand-in (stubs/backend). */
public final class TestSupport {
    /**
     * Credentials of the merchant seeded into the stub backend's store.
     */
    public static final String MERCHANT = "13800000001", PASSWORD = "123456";

    private TestSupport() {
    }

    /** Calls a stand-in-only path (/_stub/...), with a JSON body when given; returns the reply. */
    public static String stub(String pathAndQuery, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.merchant.example" + pathAndQuery).openConnection();
            // Setting doOutput makes HttpURLConnection send a POST with the body; without a body
            // the call is a GET.
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws on an error status, which ends up as the AssertionError below.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                // Decoding as UTF-8 keeps non-ASCII text intact for contains checks.
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError("backend stand-in not reached: " + e, e);
        }
    }

    /** Signs in as the seeded merchant through LoginAty, after a reset of the stand-in's store. */
    public static MainAty signIn() {
        // Resetting first gives every test the same seeded waiters, tables and shop.
        stub("/_stub/reset", null);
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        type(login, R.id.login_merchant_name, MERCHANT);
        type(login, R.id.login_merchant_password, PASSWORD);
        click(login, R.id.login_btn_login);
        // The login screen finishes only after a successful reply, so its finishing is the signal
        // that the home screen was started.
        waitFor(login::isFinishing);
        return next(login);
    }

    /** Clicks the view and returns the activity that the click started. */
    public static <T extends Activity> T open(Activity from, int viewId) {
        click(from, viewId);
        return next(from);
    }

    /** Builds and shows the activity that `from` started last. */
    @SuppressWarnings("unchecked")
    /** The list once it shows `rows` rows. */
    public static ListView list(Activity a, int listId, int rows) {
        ListView list = a.findViewById(listId);
        // The count must equal rows exactly, so a list still loading, or one that did not shrink
        // after a delete, fails after ten seconds.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The text of view `id` in list row `row`. */
    public static String cell(ListView list, int row, int id) {
        // The row is rendered afresh with a null convertView, so the text reflects the adapter's
        // current data rather than a view on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the swipe-menu button titled `title` of the row. */
    public static void menu(ListView list, int row, String title) {
        ArrayList<View> found = new ArrayList<>();
        list.getAdapter().getView(row, null, list).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a missing or ambiguous title fails instead of clicking
        // the wrong button.
        assertEquals(1, found.size());
        found.get(0).performClick();
        idle();
    }

    /** Taps the row and returns the screen that the tap started. */
    public static <T extends Activity> T tapRow(ListView list, int row) {
        // The row is passed as a freshly rendered view, with its position and an id of 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // The list's context must be the hosting activity, since the started intent is read from
        // it.
        return next((Activity) list.getContext());
    }

    public static <T extends Activity> T next(Activity from) {
        // Idling first lets a startActivity posted to the looper happen before the intent is read.
        idle();
        // This consumes the intent, so each started screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The unchecked cast trusts the caller's T to match the started class; a mismatch
            // surfaces at the caller's assignment.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Passing the intent hands its extras to the new screen, and setup runs it through
            // create, start and resume.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A private field of the screen, for state that no view shows. */
    public static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass idles first, so callbacks that background threads posted to the main
            // looper run before the check.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds on the final pass
            // still passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The short sleep gives background network threads time to deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The text is set directly, without key events, and the view must be an EditText.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view fails with its id rather than a NullPointerException.
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, plain or shown with the loginfail view; null when none. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast shown with a custom view keeps its text in toast_text, which the plain-text
        // accessor would not return.
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
