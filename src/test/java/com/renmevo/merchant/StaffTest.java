/*
 * Exercises the waiter and table management screens end to end. Each test signs in afresh, which
 * resets the stub backend's store, then opens a management screen from the home screen and waits
 * for its list to reach an expected row count before reading cells. Adds, edits and deletes go
 * through the form screens. A successful save is detected by the form starting its next activity,
 * which next then builds so the reloaded list can be checked. While waiting, tests use
 * peekNextStartedActivity so that next can still consume that intent.
 */
package com.renmevo.merchant;

import static com.renmevo.merchant.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.renmevo.merchant.activity.AddTableAty;
import com.renmevo.merchant.activity.AddWaiterAty;
import com.renmevo.merchant.activity.EditTableAty;
import com.renmevo.merchant.activity.EditWaiterAty;
import com.renmevo.merchant.activity.ManageTableAty;
import com.renmevo.merchant.activity.ManageWaiterAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


/** Waiters and tables: list, add, edit, delete, through the screens MainAty opens. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    /** Waits until the screen got the waiter list (it logs every reply), then picks the waiter `name`. */
    private static void pickWaiter(Activity a, String name) {
        // The picker is filled from a reply that arrives asynchronously. Clicking before a log
        // line under the asker tag mentions the waiters key would open an empty or stale dialog.
        waitFor(() -> ShadowLog.getLogsForTag("asker").stream().anyMatch(l -> l.msg.contains("\"waiters\"")));
        click(a, R.id.waiter);
        AlertDialog d = latestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every item equal to name is clicked. If none matches, nothing is clicked and the
            // assertion below fails.
            if (name.equals(items.getItemAtPosition(i))) shadowOf(d).clickOnItem(i);
        }
        // The pick is confirmed through the form's label rather than the dialog, so a picker that
        // closes without updating the form fails here.
        assertEquals(name, text(a, R.id.waiter_name));
    }

    @Test
    public void listsWaiters() {
        // Two seeded waiters are expected, in this order, right after the reset done by signIn.
        ManageWaiterAty screen = open(signIn(), R.id.manage_waiter);
        ListView list = list(screen, R.id.waiter_list, 2);
        assertEquals("xiaowang", cell(list, 0, R.id.agentNo));
        assertEquals("王小明", cell(list, 0, R.id.waiterName));
        assertEquals("李红", cell(list, 1, R.id.waiterName));
    }

    @Test
    public void addsWaiterAfterRefusals() {
        ManageWaiterAty screen = open(signIn(), R.id.manage_waiter);
        // Waiting for the two seeded rows first means a later count of three shows exactly one
        // addition.
        list(screen, R.id.waiter_list, 2);
        AddWaiterAty add = open(screen, R.id.title_right);
        type(add, R.id.job_num, "003");
        type(add, R.id.username, "xiaowang");
        type(add, R.id.pass, "w33333");
        // The name field is still empty, so the form refuses on the spot: it shows a toast and
        // starts no activity.
        click(add, R.id.sure);
        assertEquals("信息不完整!", toastText());
        assertTrue(shadowOf(add).getNextStartedActivity() == null);

        type(add, R.id.name, "赵强");
        // The form is now complete, but the username repeats the first seeded waiter's, so the
        // backend refuses and a dialog appears instead of navigation.
        click(add, R.id.sure);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());   // username taken: add_fail
        // Dismissing through the know button keeps the dialog from lingering over the form during
        // the retry.
        latestDialog().findViewById(R.id.know).performClick();

        // Only the username changes; the other fields keep their typed values, so this third
        // attempt is accepted.
        type(add, R.id.username, "xiaozhao");
        click(add, R.id.sure);
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        ListView list = list(next(add), R.id.waiter_list, 3);
        assertEquals("xiaozhao", cell(list, 2, R.id.agentNo));
        assertEquals("赵强", cell(list, 2, R.id.waiterName));
        // Checks storage directly: shop 1's record must hold the job number typed into job_num
        // under a name key, a value the list itself never shows.
        assertTrue(stub("/_stub/shop?shop_id=1", null).contains("\"name\":\"003\""));
    }

    @Test
    public void editsWaiter() {
        ManageWaiterAty screen = open(signIn(), R.id.manage_waiter);
        // Row 1 is the second seeded waiter, and the edit form must arrive prefilled with that
        // waiter's job number, username, password and name.
        EditWaiterAty edit = tapRow(list(screen, R.id.waiter_list, 2), 1);
        assertEquals("002", text(edit, R.id.job_num));
        assertEquals("xiaoli", text(edit, R.id.username));
        assertEquals("w22222", text(edit, R.id.pass));
        assertEquals("李红", text(edit, R.id.name));
        type(edit, R.id.name, "李红梅");
        click(edit, R.id.sure);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // The row count stays at two, so the save updated the waiter in place instead of adding
        // one.
        ListView list = list(next(edit), R.id.waiter_list, 2);
        assertEquals("李红梅", cell(list, 1, R.id.waiterName));
    }

    @Test
    public void deletesWaiterBySwipeMenuAndEditScreen_staleDeleteRefused() {
        ManageWaiterAty screen = open(signIn(), R.id.manage_waiter);
        ListView list = list(screen, R.id.waiter_list, 2);
        // The swipe-menu delete reloads this same screen's list, so the same ListView is awaited
        // at one row.
        menu(list, 0, "删除");
        list(screen, R.id.waiter_list, 1);
        assertEquals("xiaoli", cell(list, 0, R.id.agentNo));

        // The remaining waiter is deleted from its edit screen through title_right, after which a
        // fresh management screen lists none.
        EditWaiterAty edit = tapRow(list, 0);
        click(edit, R.id.title_right);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        list(next(edit), R.id.waiter_list, 0);

        // the first list still shows xiaoli, who is gone: the stand-in refuses, the list shows delete_fail
        menu(list, 0, "删除");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // The know button marks this as the failure dialog rather than some other dialog.
        assertTrue(latestDialog().findViewById(R.id.know) != null);
    }

    @Test
    public void listsTables() {
        ManageTableAty screen = open(signIn(), R.id.manage_table);
        ListView list = list(screen, R.id.table_list, 2);
        assertEquals("1", cell(list, 0, R.id.table_no));
        // The waiter column shows the waiter's job number, not a person's name.
        assertEquals("001", cell(list, 0, R.id.waiter_name));
        assertEquals("4", cell(list, 0, R.id.people_number));
    }

    @Test
    public void addsTableWithPickedWaiter() {
        ManageTableAty screen = open(signIn(), R.id.manage_table);
        list(screen, R.id.table_list, 2);
        AddTableAty add = open(screen, R.id.title_right);
        type(add, R.id.table_number, "3");
        type(add, R.id.people_number, "6");
        // Location and waiter are still missing, so the form refuses with the toast and stays
        // open.
        click(add, R.id.sure);
        assertEquals("信息不完整!", toastText());

        type(add, R.id.table_location, "窗边");
        // The picker lists waiters by job number, the same value the table list shows in its
        // waiter column.
        pickWaiter(add, "002");
        click(add, R.id.sure);
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        ListView list = list(next(add), R.id.table_list, 3);
        assertEquals("3", cell(list, 2, R.id.table_no));
        assertEquals("002", cell(list, 2, R.id.waiter_name));
        assertEquals("6", cell(list, 2, R.id.people_number));
    }

    @Test
    public void editsTableWithAnotherWaiter() {
        ManageTableAty screen = open(signIn(), R.id.manage_table);
        // Row 0 is table 1, so the form must arrive prefilled with its number, seats, location and
        // waiter.
        EditTableAty edit = tapRow(list(screen, R.id.table_list, 2), 0);
        assertEquals("1", text(edit, R.id.table_number));
        assertEquals("4", text(edit, R.id.people_number));
        assertEquals("大厅", text(edit, R.id.table_location));
        assertEquals("001", text(edit, R.id.waiter_name));
        type(edit, R.id.people_number, "5");
        pickWaiter(edit, "002");
        click(edit, R.id.sure);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // Still two rows: the table was updated in place at position 0.
        ListView list = list(next(edit), R.id.table_list, 2);
        assertEquals("5", cell(list, 0, R.id.people_number));
        assertEquals("002", cell(list, 0, R.id.waiter_name));
    }

    @Test
    public void deletesTableBySwipeMenuAndEditScreen() {
        ManageTableAty screen = open(signIn(), R.id.manage_table);
        ListView list = list(screen, R.id.table_list, 2);
        menu(list, 0, "删除");
        list(screen, R.id.table_list, 1);
        // After the swipe delete only table 2 remains, now at row 0.
        assertEquals("2", cell(list, 0, R.id.table_no));

        EditTableAty edit = tapRow(list, 0);
        click(edit, R.id.title_right);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        // Deleting the last table from its edit screen leaves the reopened list empty.
        list(next(edit), R.id.table_list, 0);
    }
}
