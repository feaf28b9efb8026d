package com.renmevo.merchant;

import static com.renmevo.merchant.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renmevo.merchant.activity.AddFoodAty;
import com.renmevo.merchant.activity.AddFoodCateAty;
import com.renmevo.merchant.activity.EditFoodAty;
import com.renmevo.merchant.activity.EditFoodCateAty;
import com.renmevo.merchant.activity.ManageFood2Aty;
import com.renmevo.merchant.activity.MainAty;
import com.renmevo.merchant.activity.ManageFoodCateAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Foods and food categories: list, search, add with a photo, edit, delete, through the screens MainAty opens. */
@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    private static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(cell(list, i, id));
        return names;
    }

    /** The screen's food list once it shows exactly these names */
    private static ListView foods(Activity a, String... names) {
        ListView list = a.findViewById(R.id.food_list);
        waitFor(() -> names(list, R.id.food_name).equals(List.of(names)));
        return list;
    }

    private static ListView cates(Activity a, String... names) {
        ListView list = a.findViewById(R.id.category_list);
        waitFor(() -> names(list, R.id.category_name).equals(List.of(names)));
        return list;
    }

    private static <T extends Activity> T afterSure(Activity a) {
        click(a, R.id.sure);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** Waits for the dialog whose text is the string `res` */
    private static void dialog(int res) {
        waitFor(() -> {
            AlertDialog d = latestDialog();
            if (d == null || !d.isShowing()) return false;
            ArrayList<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText(found, RuntimeEnvironment.getApplication().getString(res),
                    View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        latestDialog().findViewById(R.id.know).performClick();
    }

    /** Once the screen has its category list (it logs it under "byc"), picks `name` in the category dialog. */
    private static void pickCategory(Activity a, String name) {
        waitFor(() -> !ShadowLog.getLogsForTag("byc").isEmpty());
        click(a, R.id.food_cate_rel);
        AlertDialog d = latestDialog();
        for (int i = 0; i < d.getListView().getCount(); i++) {
            if (name.equals(d.getListView().getItemAtPosition(i))) shadowOf(d).clickOnItem(i);
        }
        assertEquals(name, text(a, R.id.food_category_text));
    }

    /**
     * Picks a photo in the gallery; the crop app writes a w x h PNG where it is told. (The camera choice can't
     * run here: Android 15 hands its file output to the media scanner, which Robolectric lacks.)
     */
    private static void photo(Activity a, int w, int h) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent crop = gallery(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame).getVisibility());
    }

    /** Picks a picture in the gallery; returns the crop request that follows, or null */
    private static Intent gallery(Activity a) {
        click(a, R.id.food_add);
        shadowOf(latestDialog()).clickOnItem(0);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until the edit screen shows the food's image, loaded from the URL the list gave */
    private static void shownImageWidth(Activity a, int w) {
        ImageView img = a.findViewById(R.id.food_img);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // Volley's ImageLoader hands out images in batches
            return ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == w;
        });
    }

    @Test
    public void listsFoodsOnSaleAndOffSale() {
        ManageFood2Aty screen = open(signIn(), R.id.manage_food);
        ListView list = foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜");
        assertEquals("26.00", cell(list, 0, R.id.food_price));
        click(screen, R.id.down);
        foods(screen, "水煮鱼");
        assertEquals("58.00", cell(list, 0, R.id.food_price));
        click(screen, R.id.can_order);
        foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜");
    }

    @Test
    public void listsCategoriesAndTheFoodsOfOne() {
        ManageFoodCateAty screen = open(signIn(), R.id.manage_food_category);
        ListView list = cates(screen, "热菜", "凉菜", "酒水");   // 旧菜单 is deleted
        assertEquals("2", cell(list, 1, R.id.sort));
        ManageFood2Aty foods = tapRow(list, 1);
        foods(foods, "拍黄瓜");
    }

    @Test
    public void searchesTheShownTab_opensAndDeletesTheFoodFound() {
        MainAty main = signIn();
        ManageFood2Aty screen = open(main, R.id.manage_food);
        ListView list = foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜");
        type(screen, R.id.search_content, "鸡");
        click(screen, R.id.search_action);
        foods(screen, "宫保鸡丁");
        EditFoodAty edit = tapRow(list, 0);
        assertEquals("宫保鸡丁", text(edit, R.id.add_food_name));
        menu(list, 0, "删除");
        foods(screen, "鱼香肉丝", "拍黄瓜");
        foods(open(main, R.id.manage_food), "鱼香肉丝", "拍黄瓜");

        click(screen, R.id.down);
        foods(screen, "水煮鱼");
        type(screen, R.id.search_content, "鱼");
        click(screen, R.id.search_action);
        foods(screen, "水煮鱼");   // 鱼香肉丝 is on the other tab
        type(screen, R.id.search_content, "肉");
        click(screen, R.id.search_action);
        foods(screen);
        type(screen, R.id.search_content, "");
        foods(screen, "水煮鱼");
    }

    @Test
    public void addsFoodWithPhoto_sameNameRefused() throws Exception {
        ManageFood2Aty screen = open(signIn(), R.id.manage_food);
        foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜");
        AddFoodAty add = open(screen, R.id.add_food);
        type(add, R.id.add_food_name, "鱼香肉丝");
        type(add, R.id.add_food_price, "18");
        type(add, R.id.food_introduction, "下饭");
        pickCategory(add, "凉菜");
        photo(add, 70, 60);
        click(add, R.id.sure);
        dialog(R.string.add_fail);   // the stand-in refuses a second food of that name

        type(add, R.id.add_food_name, "麻婆豆腐");
        ManageFood2Aty after = afterSure(add);
        ListView list = foods(after, "鱼香肉丝", "宫保鸡丁", "拍黄瓜", "麻婆豆腐");
        assertEquals("18.00", cell(list, 3, R.id.food_price));
        EditFoodAty edit = tapRow(list, 3);
        assertEquals("凉菜", text(edit, R.id.food_category_text));
        assertEquals("下饭", text(edit, R.id.food_introduction));
        shownImageWidth(edit, 70);
    }

    @Test
    public void editsFood_takenNameRefused() throws Exception {
        ManageFood2Aty screen = open(signIn(), R.id.manage_food);
        EditFoodAty edit = tapRow(foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜"), 0);
        assertEquals("鱼香肉丝", text(edit, R.id.add_food_name));
        assertEquals("26.00", text(edit, R.id.add_food_price));
        assertEquals("微辣", text(edit, R.id.food_introduction));
        assertEquals("热菜", text(edit, R.id.food_category_text));
        type(edit, R.id.add_food_name, "宫保鸡丁");
        click(edit, R.id.sure);
        dialog(R.string.edit_fail);

        type(edit, R.id.add_food_name, "鱼香茄子");
        type(edit, R.id.add_food_price, "22.5");
        pickCategory(edit, "凉菜");
        click(edit, R.id.wiperSwitch);   // off sale
        photo(edit, 140, 120);
        ManageFood2Aty after = afterSure(edit);
        foods(after, "宫保鸡丁", "拍黄瓜");
        click(after, R.id.down);
        ListView list = foods(after, "鱼香茄子", "水煮鱼");
        assertEquals("22.50", cell(list, 0, R.id.food_price));
        EditFoodAty again = tapRow(list, 0);
        assertEquals("凉菜", text(again, R.id.food_category_text));
        shownImageWidth(again, 140);
    }

    @Test
    public void deletesFoodBySwipeMenuAndEditScreen_staleDeleteRefused() {
        ManageFood2Aty screen = open(signIn(), R.id.manage_food);
        ListView list = foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜");
        menu(list, 2, "删除");
        foods(screen, "鱼香肉丝", "宫保鸡丁");
        EditFoodAty edit = tapRow(list, 0);
        click(edit, R.id.title_right);
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        foods(next(edit), "宫保鸡丁");

        // the first list still shows 鱼香肉丝, which is gone: the stand-in refuses, the list shows delete_fail
        menu(list, 0, "删除");
        dialog(R.string.delete_fail);
    }

    @Test
    public void addsEditsAndDeletesCategory_takenNamesRefused() {
        ManageFoodCateAty screen = open(signIn(), R.id.manage_food_category);
        cates(screen, "热菜", "凉菜", "酒水");
        AddFoodCateAty add = open(screen, R.id.title_right);
        type(add, R.id.category_name, "热菜");
        type(add, R.id.sort, "5");
        click(add, R.id.sure);
        dialog(R.string.add_fail);
        type(add, R.id.category_name, "主食");
        ListView list = cates(afterSure(add), "热菜", "凉菜", "酒水", "主食");
        assertEquals("5", cell(list, 3, R.id.sort));

        menu(list, 3, "编辑");
        EditFoodCateAty edit = next((Activity) list.getContext());
        assertEquals("主食", text(edit, R.id.category_name));
        assertEquals("5", text(edit, R.id.sort));
        type(edit, R.id.category_name, "凉菜");
        click(edit, R.id.sure);
        dialog(R.string.edit_fail);
        type(edit, R.id.category_name, "面点");
        type(edit, R.id.sort, "6");
        ManageFoodCateAty after = afterSure(edit);
        list = cates(after, "热菜", "凉菜", "酒水", "面点");
        assertEquals("6", cell(list, 3, R.id.sort));
        menu(list, 3, "删除");
        cates(after, "热菜", "凉菜", "酒水");
    }

    @Test
    public void deletesCategoryFromEditScreen_refusedWhileItHoldsFoods() {
        ManageFoodCateAty screen = open(signIn(), R.id.manage_food_category);
        ListView list = cates(screen, "热菜", "凉菜", "酒水");
        menu(list, 0, "删除");
        dialog(R.string.cannot_delete);
        menu(list, 1, "编辑");
        EditFoodCateAty edit = next(screen);
        click(edit, R.id.title_right);
        dialog(R.string.delete_fail);

        menu(list, 2, "编辑");
        EditFoodCateAty empty = next(screen);
        click(empty, R.id.title_right);
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        cates(next(empty), "热菜", "凉菜");
    }

    @Test
    public void cancelledCameraOrCropTakesNoPhoto_noStorageNoCrash() throws Exception {
        ManageFood2Aty screen = open(signIn(), R.id.manage_food);
        EditFoodAty edit = tapRow(foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜"), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(gallery(edit));
        assertEquals("未找到sd卡", toastText());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(edit).receiveResult(gallery(edit), Activity.RESULT_CANCELED, null);
        assertEquals(false, field(edit, "isChanged"));   // else a missing file is uploaded on save

        AddFoodAty add = open(screen, R.id.add_food);
        shadowOf(add).callOnActivityResult(1, Activity.RESULT_CANCELED, null);   // the camera, cancelled
        assertNull(shadowOf(add).getNextStartedActivity());
        shadowOf(add).receiveResult(gallery(add), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, add.findViewById(R.id.frame).getVisibility());
        assertEquals(false, field(add, "isChanged"));
    }

    /** A click on `sure` with a blank field: the toast, no request, no screen change */
    private static void refusedAsIncomplete(Activity a) {
        int toasts = ShadowToast.shownToastCount();
        click(a, R.id.sure);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("信息不完整!", toastText());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(latestDialog());
    }

    @Test
    public void blankFieldsAreRefusedOnEveryForm() {
        MainAty main = signIn();
        ManageFood2Aty screen = open(main, R.id.manage_food);
        EditFoodAty edit = tapRow(foods(screen, "鱼香肉丝", "宫保鸡丁", "拍黄瓜"), 0);
        type(edit, R.id.add_food_price, " ");
        refusedAsIncomplete(edit);
        AddFoodAty add = open(screen, R.id.add_food);
        type(add, R.id.add_food_price, "18");
        type(add, R.id.food_introduction, "下饭");
        refusedAsIncomplete(add);

        ManageFoodCateAty cates = open(main, R.id.manage_food_category);
        ListView list = cates(cates, "热菜", "凉菜", "酒水");
        AddFoodCateAty addCate = open(cates, R.id.title_right);
        type(addCate, R.id.category_name, "主食");
        refusedAsIncomplete(addCate);
        menu(list, 0, "编辑");
        EditFoodCateAty editCate = next(cates);
        type(editCate, R.id.sort, "");
        refusedAsIncomplete(editCate);
        assertEquals("26.00", cell(foods(open(main, R.id.manage_food), "鱼香肉丝", "宫保鸡丁", "拍黄瓜"), 0, R.id.food_price));
        assertEquals("1", cell(cates(open(main, R.id.manage_food_category), "热菜", "凉菜", "酒水"), 0, R.id.sort));
    }
}
