/*
 * Drives the set-meal and service-item screens end to end under Robolectric. Each test signs in
 * and opens a manage screen from the main screen. It then checks both the list rows the screens
 * show and what the stub backend holds, which is read back from the shop document through
 * stub("/_stub/shop?shop_id=1", null). Private helpers wrap the recurring gestures: clicking rows,
 * working the food chooser and dish dialogs, waiting for a save to start the next screen, and
 * dismissing failure dialogs. The tests rely on the backend starting with two meals (ids 51 and
 * 52) and two service items, the first of them global.
 */
package com.renmevo.merchant;

import static com.renmevo.merchant.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevo.merchant.activity.AddServiceItemsAty;
import com.renmevo.merchant.activity.AddSmartMealAty;
import com.renmevo.merchant.activity.EditServiceItemsAty;
import com.renmevo.merchant.activity.EditSmartMealAty;
import com.renmevo.merchant.activity.EditSmartMealAty2;
import com.renmevo.merchant.activity.ManageServiceItemsAty;
import com.renmevo.merchant.activity.ManageSmartMealAty;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Set meals and service items: list, add, edit, delete, through the screens MainAty opens. */
@RunWith(RobolectricTestRunner.class)
public class MealTest {

    /**
     * Renders a new row from the adapter without a recycled view. The result reflects the
     * adapter's current data but is not the view attached to the list.
     */
    private static View row(ListView list, int row) {
        return list.getAdapter().getView(row, null, list);
    }

    /**
     * The row's position is passed and the id is always 0. idle then runs what the click posted
     * before the caller asserts.
     */
    private static void tap(ListView list, int row) {
        list.performItemClick(row(list, row), row, 0);
        idle();
    }

    /**
     * Saving screens start their follow-up screen asynchronously, so this polls until the shadow
     * records a started activity and only then lets next take it.
     */
    private static <T extends Activity> T afterSave(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /**
     * Waits until the latest dialog is showing, taps its know button and asserts it closed. Each
     * call thus proves that a failure dialog appeared and clears it for the next one.
     */
    private static void failDialogShown() {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(R.id.know).performClick();
        assertFalse(latestDialog().isShowing());
    }

    /** Opens the chooser, waits for the on-sale foods, filters by `name`, picks the one match, adds it with `qty`. */
    private static void addDish(Activity a, String name, String qty) {
        click(a, R.id.choose);
        AlertDialog d = latestDialog();
        ListView foods = d.findViewById(R.id.choose_food_list);
        waitFor(() -> foods.getAdapter().getCount() == 3);   // 水煮鱼 is off sale
        ((EditText) d.findViewById(R.id.find_food)).setText(name);
        // The count is asserted right after setText with no wait, so the filter must take effect
        // within the text change; exactly one of the three foods must remain.
        assertEquals(1, foods.getAdapter().getCount());
        // The click passes a null view and position 0, which is the right row only because the
        // filter left a single match.
        foods.performItemClick(null, 0, 0);
        assertEquals(name, text(a, R.id.food_name));
        type(a, R.id.food_qty, qty);
        click(a, R.id.add);
    }

    /** The dialog a dish row opens (quantity list, typed quantity, delete). */
    private static AlertDialog dishDialog(ListView dishes, int row) {
        tap(dishes, row);
        return latestDialog();
    }

    /** The stand-in's meal `id`: its dishes as "food_id×qty" in order, plus name and enabled. */
    private static String storedMeal(String id) throws Exception {
        // Fetches the whole shop document on every call, so the result reflects what the backend
        // holds now, not what any screen shows.
        JSONArray meals = new JSONObject(stub("/_stub/shop?shop_id=1", null)).getJSONObject("shop").getJSONArray("smart_meals");
        for (int i = 0; i < meals.length(); i++) {
            JSONObject m = meals.getJSONObject(i);
            // A null id selects the last meal in the array, which the create test uses for the
            // meal it just saved. A given id selects the first meal whose id string equals it.
            // With no match or an empty array the method returns null, which the delete test uses
            // to prove no meal is left.
            if (id == null ? i == meals.length() - 1 : m.getString("id").equals(id)) {
                // Example: name 午市套餐, number 3, enabled 0 and items 21×2 and 23×5 give "午市套餐 3 0
                // 21×2 23×5".
                StringBuilder s = new StringBuilder(m.getString("name") + " " + m.getString("number") + " " + m.getString("enabled"));
                JSONArray items = m.getJSONArray("items");
                for (int k = 0; k < items.length(); k++) {
                    s.append(" ").append(items.getJSONObject(k).getString("food_id")).append("×").append(items.getJSONObject(k).getString("qty"));
                }
                return s.toString();
            }
        }
        return null;
    }

    @Test
    public void listsMeals() {
        // The backend starts with two meals: the first enabled with number 2, the second not
        // enabled.
        ManageSmartMealAty screen = open(signIn(), R.id.manage_smart_meal);
        ListView list = list(screen, R.id.smart_meal_list, 2);
        assertEquals("双人套餐", cell(list, 0, R.id.name));
        assertEquals("2", cell(list, 0, R.id.number));
        assertEquals("已启用", cell(list, 0, R.id.is_used));
        assertEquals("家庭套餐", cell(list, 1, R.id.name));
        assertEquals("未启用", cell(list, 1, R.id.is_used));
    }

    @Test
    public void createsMealWithTwoDishesEachKeepingItsQuantity() throws Exception {
        ManageSmartMealAty screen = open(signIn(), R.id.manage_smart_meal);
        list(screen, R.id.smart_meal_list, 2);
        AddSmartMealAty add = open(screen, R.id.title_right);
        click(add, R.id.add);                                  // no food picked
        assertEquals("信息不完整!", toastText());

        addDish(add, "鱼香肉丝", "2");
        addDish(add, "拍黄瓜", "3");
        addDish(add, "宫保鸡丁", "1");
        ListView dishes = list(add, R.id.smart_meal_list, 3);
        // Three distinct dishes made three rows. Adding 鱼香肉丝 a second time is refused with a
        // toast, and the row count stays 3.
        addDish(add, "鱼香肉丝", "1");
        assertEquals("菜品已存在!", toastText());
        assertEquals(3, dishes.getAdapter().getCount());

        AlertDialog d = dishDialog(dishes, 1);                 // 拍黄瓜: pick 5份
        ListView numbers = d.findViewById(R.id.choose_food_number_list);
        // Row 4 of the quantity list reads 5份, so position n stands for n + 1 portions. Clicking
        // it changes the dish row's quantity at once.
        assertEquals("5份", ((TextView) numbers.getAdapter().getView(4, null, numbers)).getText().toString());
        numbers.performItemClick(null, 4, 0);
        assertEquals("5份", cell(dishes, 1, R.id.food_qty));
        dishDialog(dishes, 2).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // remove 宫保鸡丁
        idle();
        assertEquals(2, dishes.getAdapter().getCount());

        click(add, R.id.sure);                                 // no name or number yet
        assertEquals("信息不完整!", toastText());
        // No started activity proves that the refused save did not move on to the manage screen.
        assertNull(shadowOf(add).peekNextStartedActivity());
        type(add, R.id.edit_smart_name, "午市套餐");
        type(add, R.id.edit_smart_number, "3");
        click(add, R.id.wiperSwitch);                          // starts on: now off
        click(add, R.id.sure);
        // afterSave returns the manage screen the add screen started, where the new meal is the
        // third row and shows as not enabled.
        ListView list = list(afterSave(add), R.id.smart_meal_list, 3);
        assertEquals("午市套餐", cell(list, 2, R.id.name));
        assertEquals("未启用", cell(list, 2, R.id.is_used));
        // Dishes are stored in row order with their final quantities: food 21 keeps 2, food 23 was
        // changed to 5, and the removed third dish (food 22) is absent. The typed number 3 and
        // enabled 0 follow the name.
        assertEquals("午市套餐 3 0 21×2 23×5", storedMeal(null));
    }

    @Test
    public void editsMeal() throws Exception {
        ManageSmartMealAty screen = open(signIn(), R.id.manage_smart_meal);
        // Row 0 is 双人套餐, which the stored-meal check below finds under id 51.
        EditSmartMealAty edit = tapRow(list(screen, R.id.smart_meal_list, 2), 0);
        assertEquals("双人套餐", text(edit, R.id.edit_smart_name));
        assertEquals("2", text(edit, R.id.edit_smart_number));
        ListView dishes = list(edit, R.id.smart_meal_list, 2);
        assertEquals("鱼香肉丝", cell(dishes, 0, R.id.food_name));
        assertEquals("1份", cell(dishes, 0, R.id.food_qty));

        // The added dish is appended after the meal's two existing dishes.
        addDish(edit, "宫保鸡丁", "3");
        AlertDialog d = dishDialog(dishes, 0);                 // 鱼香肉丝: type 4
        ((EditText) d.findViewById(R.id.enter_number)).setText("4");
        // The positive button applies the typed quantity, 4 here, to the row the dialog was opened
        // from.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        dishDialog(dishes, 1).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();   // remove 拍黄瓜
        idle();
        type(edit, R.id.edit_smart_name, "双人特惠套餐");
        click(edit, R.id.wiperSwitch);
        click(edit, R.id.sure);

        ListView list = list(afterSave(edit), R.id.smart_meal_list, 2);
        assertEquals("双人特惠套餐", cell(list, 0, R.id.name));
        assertEquals("未启用", cell(list, 0, R.id.is_used));
        // The stored order follows the rows after the removal: 21 at the typed 4, then the added
        // 22 at 3. The number stays 2 because it was not retyped.
        assertEquals("双人特惠套餐 2 0 21×4 22×3", storedMeal("51"));
        // Reopening the saved meal checks that the edit screen loads the quantities from the
        // backend as saved.
        EditSmartMealAty again = tapRow(list, 0);
        dishes = list(again, R.id.smart_meal_list, 2);
        assertEquals("4份", cell(dishes, 0, R.id.food_qty));
        assertEquals("宫保鸡丁", cell(dishes, 1, R.id.food_name));
        assertEquals("3份", cell(dishes, 1, R.id.food_qty));
    }

    @Test
    public void secondEditScreenSavesATypedDishAsItself() throws Exception {
        ManageSmartMealAty screen = open(signIn(), R.id.manage_smart_meal);
        Intent intent = tapRow(list(screen, R.id.smart_meal_list, 2), 1).getIntent();   // 家庭套餐: 宫保鸡丁×2
        // Copies the first edit screen's intent and points it at EditSmartMealAty2, so the second
        // screen starts from the same extras for meal 52.
        EditSmartMealAty2 edit = Robolectric.buildActivity(EditSmartMealAty2.class,
                new Intent(intent).setClass(screen, EditSmartMealAty2.class)).setup().get();
        addDish(edit, "鱼香肉丝", "2");
        type(edit, R.id.food_name, "拍黄瓜");                   // typed, not picked
        type(edit, R.id.food_qty, "3");
        click(edit, R.id.add);
        type(edit, R.id.food_name, "麻婆豆腐");                 // no such dish
        click(edit, R.id.add);
        assertEquals("菜品不存在!", toastText());
        list(edit, R.id.smart_meal_list, 3);
        click(edit, R.id.sure);
        list(afterSave(edit), R.id.smart_meal_list, 2);
        // Result: the existing 22×2 first, then the picked 21×2, then the typed 23×3. The unknown
        // name added nothing, and the number 4 comes from the stored meal.
        assertEquals("家庭套餐 4 0 22×2 21×2 23×3", storedMeal("52"));
    }

    @Test
    public void deletesMealBySwipeMenuAndEditScreen_staleDeleteRefused() throws Exception {
        ManageSmartMealAty screen = open(signIn(), R.id.manage_smart_meal);
        ListView list = list(screen, R.id.smart_meal_list, 2);
        // The swipe-menu delete of row 1 leaves one row. list still refers to this first screen's
        // ListView, which the end of the test reuses.
        menu(list, 1, "删除");
        list(screen, R.id.smart_meal_list, 1);

        EditSmartMealAty edit = tapRow(list, 0);
        // title_right on the edit screen deletes the meal. The follow-up manage screen then has no
        // rows.
        click(edit, R.id.title_right);
        list(afterSave(edit), R.id.smart_meal_list, 0);
        // storedMeal(null) returns null only when the backend holds no meals at all.
        assertNull(storedMeal(null));

        // the first list still shows 双人套餐, which is gone: the stand-in refuses, the list shows delete_fail
        menu(list, 0, "删除");
        failDialogShown();
    }

    @Test
    public void listsServiceItems_globalOnesGreyAndLocked() {
        ManageServiceItemsAty screen = open(signIn(), R.id.manage_service);
        ListView list = list(screen, R.id.service_list, 2);
        // The longer name is cut short and ends in "...", while the second name fits and shows
        // whole.
        assertEquals("免费无线网络服...", cell(list, 0, R.id.service_name));
        assertTrue(cell(list, 0, R.id.created_time).startsWith("2023/11/1"));
        assertEquals("免费停车", cell(list, 1, R.id.service_name));
        // The global item's row background is the grey3 colour and the shop's own item's is not.
        // Both backgrounds must be ColorDrawables for the casts to succeed.
        int grey = screen.getResources().getColor(R.color.grey3);
        assertEquals(grey, ((ColorDrawable) row(list, 0).findViewById(R.id.ll).getBackground()).getColor());
        assertTrue(grey != ((ColorDrawable) row(list, 1).findViewById(R.id.ll).getBackground()).getColor());

        menu(list, 0, "通用服务项目无法删除修改");                  // sends nothing
        tap(list, 0);                                          // opens nothing
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // The full name still being in the backend shows that the refused delete sent nothing.
        assertTrue(stub("/_stub/shop?shop_id=1", null).contains("免费无线网络服务"));
    }

    @Test
    public void addsEditsAndDeletesServiceItem() {
        ManageServiceItemsAty screen = open(signIn(), R.id.manage_service);
        list(screen, R.id.service_list, 2);
        AddServiceItemsAty add = open(screen, R.id.title_right);
        // An empty name is refused with a toast before anything is sent.
        click(add, R.id.sure);
        assertEquals("信息不完整!", toastText());
        type(add, R.id.service_name, "儿童座椅");
        click(add, R.id.sure);
        // The added item becomes the third row of the manage screen the add screen starts.
        ListView list = list(afterSave(add), R.id.service_list, 3);
        assertEquals("儿童座椅", cell(list, 2, R.id.service_name));

        EditServiceItemsAty edit = tapRow(list, 1);
        assertEquals("免费停车", text(edit, R.id.service_name));
        // A name made only of a space is refused like an empty one.
        type(edit, R.id.service_name, " ");
        click(edit, R.id.sure);
        assertEquals("信息不完整!", toastText());
        type(edit, R.id.service_name, "代客停车");
        click(edit, R.id.sure);
        ManageServiceItemsAty again = afterSave(edit);
        list = list(again, R.id.service_list, 3);
        assertEquals("代客停车", cell(list, 1, R.id.service_name));

        // Deletes 儿童座椅 through the swipe menu, then 代客停车 from its edit screen, leaving only the
        // global item.
        menu(list, 2, "删除");
        list(again, R.id.service_list, 2);
        EditServiceItemsAty edit2 = tapRow(list, 1);
        click(edit2, R.id.title_right);
        list(afterSave(edit2), R.id.service_list, 1);
    }

    @Test
    public void refusedServiceChangesShowFailDialogs() {
        ManageServiceItemsAty screen = open(signIn(), R.id.manage_service);
        ListView list = list(screen, R.id.service_list, 2);
        // The edit screen for 免费停车 is opened first and the item is then deleted from the list
        // behind it. The edit screen therefore holds an item the backend no longer has, which
        // makes both its save and its delete fail.
        EditServiceItemsAty edit = tapRow(list, 1);
        menu(list, 1, "删除");                                 // gone meanwhile
        list(screen, R.id.service_list, 1);
        click(edit, R.id.sure);
        failDialogShown();                                     // edit_fail
        click(edit, R.id.title_right);
        failDialogShown();                                     // delete_fail

        AddServiceItemsAty add = open(screen, R.id.title_right);
        stub("/_stub/reset", null);                            // the session expired: the stand-in refuses
        type(add, R.id.service_name, "儿童座椅");
        click(add, R.id.sure);
        failDialogShown();                                     // add_fail
    }
}
