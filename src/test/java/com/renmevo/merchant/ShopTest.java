/*
 * Robolectric tests for the shop profile form and the shop photo screens. The photo flows go from
 * a chooser dialog to the gallery, then to a crop activity whose output file the test writes, then
 * to an upload whose result is checked in the backend's stored shop. setUp signs in and marks
 * external storage as mounted for each test; pickWithoutCard switches it to unmounted to test the
 * refusal. Photo grids show the photos plus an add tile, and tile counts are used as the signal
 * that a reply has arrived.
 */
package com.renmevo.merchant;

import static com.renmevo.merchant.TestSupport.click;
import static com.renmevo.merchant.TestSupport.field;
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.volley.NetworkDispatcher;
import com.renmevo.merchant.activity.EditMerchantInfoAty;
import com.renmevo.merchant.activity.MainAty;
import com.renmevo.merchant.activity.MerchantShow2Aty;
import com.renmevo.merchant.activity.MerchantShowAty;
import com.renmevo.merchant.activity.MerchantShowSingle2Aty;
import com.renmevo.merchant.adapter.MerchantShow2Adapter;
import com.renmevo.merchant.adapter.MerchantShowAdapter;
import com.renmevo.merchant.tools.MyImgLoader;
import com.renmevo.merchant.tools.PostUpload;
import com.renmevo.merchant.tools.SharedTools;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Base64;

/** Shop profile (EditMerchantInfoAty) and shop photos (MerchantShow2Aty, MerchantShowSingle2Aty). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** a 7 x 6 PNG, as the crop app writes it */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAcAAAAGCAYAAAAPDoR2AAAAEklEQVR42mMwTjvzHxdmGGySAOdjZGkErcyuAAAAAElFTkSuQmCC");

    /**
     * The home screen from which the profile and photo screens are opened.
     */
    private MainAty main;

    @Before
    public void setUp() {
        // With storage mounted, the photo flows go on to crop; pickWithoutCard unmounts it to test
        // the refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = TestSupport.signIn();
    }

    // ---- shop profile

    @Test
    public void loadsTheProfile() throws Exception {
        // a poster uploaded before
        File f = File.createTempFile("poster", ".png");
        // Uploads the PNG through PostUpload.formUpload with the signed-in token, then stores the
        // returned file name as the profile's poster so the screen has a poster to load.
        Files.write(f.toPath(), PNG);
        String upload = PostUpload.formUpload("http://api.merchant-service.example/shopapi/upload?style=shop&token="
                + SharedTools.getToken(main), null, Collections.singletonMap("img", f.getPath()));
        TestSupport.stub("/_stub/shop?shop_id=1",
                "{\"profile\": {\"poster\": \"" + new JSONObject(upload).getString("file") + "\"}}");

        EditMerchantInfoAty a = openProfile();
        assertEquals("老街小馆", text(a, R.id.merchant_info_et_name));
        assertEquals("三十年老店", text(a, R.id.merchant_info_et_jianjie));
        // The evaluate field shows the same text as the introduction field.
        assertEquals("三十年老店", text(a, R.id.merchant_info_et_evaluate));
        assertEquals("老街12号", text(a, R.id.merchant_info_et_address));
        assertEquals("王明", text(a, R.id.merchant_info_et_manager));
        assertEquals("02888886666", text(a, R.id.merchant_info_et_phone));
        assertEquals("20150601", text(a, R.id.merchant_info_et_opentime));
        assertEquals("家常菜", text(a, R.id.merchant_info_et_business));
        // Loaded hours are shown without zero-padded minutes, as in 9:0; hours picked on the
        // device are padded, as in 9:30 - 22:05.
        assertEquals("9:0 - 21:0", text(a, R.id.merchant_info_et_do_business));
        assertEquals("510100000012345", text(a, R.id.merchant_info_et_charter));
        assertEquals("中餐", text(a, R.id.merchant_info_et_type));
        assertEquals("川菜,湘菜", text(a, R.id.merchant_info_et_category));
        assertPoster(a);
    }

    @Test
    public void picksTheShopType() {
        EditMerchantInfoAty a = openProfile();
        click(a, R.id.merchant_info_et_type);
        // Taps the third shop type in the list dialog.
        shadowOf(TestSupport.latestDialog()).clickOnItem(2);
        assertEquals("快餐", text(a, R.id.merchant_info_et_type));
    }

    @Test
    public void picksCategoriesStartingFromTheField() {
        EditMerchantInfoAty a = openProfile();
        click(a, R.id.merchant_info_et_category);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The dialog's checkboxes start from the field's current text, so its first two categories
        // are ticked.
        assertTrue(checked(list, 0));
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 2));
        // Clicking item 0 unticks it and clicking item 2 ticks it, so {0, 1} becomes {1, 2}.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        assertFalse(checked(list, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        assertEquals("湘菜,粤菜", text(a, R.id.merchant_info_et_category));
    }

    @Test
    public void picksTheOpeningDateAndBusinessHours() throws Exception {
        EditMerchantInfoAty a = openProfile();
        click(a, R.id.merchant_info_et_opentime);
        // Cancelling the date dialog leaves the field unchanged.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("20150601", text(a, R.id.merchant_info_et_opentime));
        click(a, R.id.merchant_info_et_opentime);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month in updateDate starts from zero, so 4 means May, and the field then shows month
        // 5.
        date.updateDate(2020, 4, 8);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("2020年5月8日", text(a, R.id.merchant_info_et_opentime));

        click(a, R.id.merchant_info_et_do_business);
        AlertDialog hours = TestSupport.latestDialog();
        TimePicker end = (TimePicker) hours.findViewById(R.id.pop_end_timePicker);
        // Each picker updates the field as soon as it changes, so the end part still shows the end
        // picker's starting value.
        setTime((TimePicker) hours.findViewById(R.id.pop_start_timePicker), 9, 30);
        assertEquals(String.format("9:30 - %d:%02d", end.getHour(), end.getMinute()),
                text(a, R.id.merchant_info_et_do_business));
        setTime(end, 22, 5);
        assertEquals("9:30 - 22:05", text(a, R.id.merchant_info_et_do_business));
        click(a, R.id.edit_merchant_submit);
        waitFor(() -> "修改成功".equals(toastText()));
        // The stored open time is in yyyyMMdd form, even though the field shows the date in words.
        assertEquals("20200508", profile().getString("open_time"));
    }

    @Test
    public void picksANewPosterPhoto() {
        EditMerchantInfoAty a = openProfile();
        pickPoster(a, PNG);
        Drawable d = ((ImageView) a.findViewById(R.id.merchant_img)).getDrawable();
        // The poster view now holds the cropped 7-pixel-wide bitmap.
        assertEquals(7, ((BitmapDrawable) d).getBitmap().getWidth());
    }

    @Test
    public void savesTheProfileWithANewPhoto() throws Exception {
        EditMerchantInfoAty a = openProfile();
        pickPoster(a, PNG);
        type(a, R.id.merchant_info_et_name, "新街小馆");
        type(a, R.id.merchant_info_et_charter, "510100000099999");
        click(a, R.id.merchant_info_et_type);
        // Item 1 of the type dialog is the type checked after reopening.
        shadowOf(TestSupport.latestDialog()).clickOnItem(1);
        click(a, R.id.edit_merchant_submit);
        waitFor(() -> "修改成功".equals(toastText()));

        JSONObject stored = profile();
        // The poster saved is the uploaded file's name, which ends in .png.
        assertTrue(stored.getString("poster").endsWith(".png"));
        EditMerchantInfoAty again = openProfile();
        assertEquals("新街小馆", text(again, R.id.merchant_info_et_name));
        assertEquals("510100000099999", text(again, R.id.merchant_info_et_charter));
        assertEquals("西餐", text(again, R.id.merchant_info_et_type));
        // Categories that were not touched come back unchanged.
        assertEquals("川菜,湘菜", text(again, R.id.merchant_info_et_category));
        assertPoster(again);
    }

    @Test
    public void refusesAnEmptyFieldAndGoesOnWhenTheUploadIsRefused() throws Exception {
        EditMerchantInfoAty a = openProfile();
        // A manager name of one space counts as empty.
        type(a, R.id.merchant_info_et_manager, " ");
        click(a, R.id.edit_merchant_submit);
        assertEquals("请完善资料", toastText());
        // Lets any posted work run, then checks that the backend still holds the old manager, so
        // no save request was sent.
        TestSupport.idle();
        assertEquals("王明", profile().getString("manager"));

        // an empty photo file is refused by the upload: "图片上传失败", then the profile is saved without a poster
        type(a, R.id.merchant_info_et_manager, "李强");
        pickPoster(a, new byte[0]);
        click(a, R.id.edit_merchant_submit);
        waitFor(() -> "修改成功".equals(toastText()));
        assertTrue(ShadowToast.showedToast("图片上传失败"));
        assertEquals("李强", profile().getString("manager"));
        // With the upload refused, the profile is saved without a poster.
        assertFalse(profile().has("poster"));
    }

    @Test
    public void aCancelledCameraOrCropKeepsThePoster() {
        EditMerchantInfoAty a = openProfile();
        // A cancelled crop, then a cancelled result delivered directly under request code 1:
        // neither may start a crop or an upload.
        pickPoster(a, null);
        shadowOf(a).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNoCrop(a);
        click(a, R.id.edit_merchant_submit);
        waitFor(() -> "修改成功".equals(toastText()));
        // No upload-failure toast shows that no upload was tried.
        assertFalse(ShadowToast.showedToast("图片上传失败"));

        a = openProfile();
        click(a, R.id.merchant_add_img);
        // The chooser is left open from the click on merchant_add_img, and pickWithoutCard picks
        // from it.
        pickWithoutCard(a);
    }

    @Test
    public void savesAProfileTypedInWhenNothingLoaded() throws Exception {
        // Takes the network away while the screen opens and gives it back right after, so nothing
        // is loaded and the form starts empty.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        EditMerchantInfoAty a = TestSupport.open(main, R.id.edit_shop);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The type and category pickers have to open even with no loaded lists; the category
        // dialog is then confirmed empty.
        click(a, R.id.merchant_info_et_type);
        click(a, R.id.merchant_info_et_category);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // Every field is typed with x so the empty-field check lets the save go through.
        for (int id : new int[] {R.id.merchant_info_et_address, R.id.merchant_info_et_business, R.id.merchant_info_et_category,
                R.id.merchant_info_et_charter, R.id.merchant_info_et_do_business, R.id.merchant_info_et_evaluate,
                R.id.merchant_info_et_jianjie, R.id.merchant_info_et_manager, R.id.merchant_info_et_opentime,
                R.id.merchant_info_et_phone, R.id.merchant_info_et_type}) {
            type(a, id, "x");
        }
        type(a, R.id.merchant_info_et_name, "新街小馆");
        click(a, R.id.edit_merchant_submit);
        waitFor(() -> "修改成功".equals(toastText()));
        assertEquals("新街小馆", profile().getString("shop_name"));
    }

    // ---- shop photos

    @Test
    public void showsUpToSixPhotosAndAnAddTile() {
        // Three tiles are the two seeded photos plus the add tile at index 2.
        MerchantShow2Aty show = openPhotos(3);
        assertEquals(R.drawable.merchant_show_add_img, shownRes(tile(show, 2)));

        // Five more photos make seven, but only six tiles are shown, and the last of them is a
        // photo rather than the add tile.
        TestSupport.stub("/_stub/add?shop_id=1&list=show_images",
                "[{\"file\":\"a.png\"},{\"file\":\"b.png\"},{\"file\":\"c.png\"},{\"file\":\"d.png\"},{\"file\":\"e.png\"}]");
        show = openPhotos(6);
        assertTrue(shownRes(tile(show, 5)) != R.drawable.merchant_show_add_img);
        // every image load goes through one request queue
        long dispatchers = dispatchers();
        tile(show, 0);
        tile(show, 1);
        MyImgLoader.getImg(main, new ImageView(main), "http://api.merchant-service.example/upload/images/shop/thumb/31.png");
        assertEquals(dispatchers, dispatchers());
    }

    @Test
    public void aGridWithoutAListShowsTheAddTile() {
        GridView grid = new GridView(main);
        // Both adapters, given a null list, report one item: the add tile.
        for (BaseAdapter ad : new BaseAdapter[] {new MerchantShowAdapter(null, main), new MerchantShow2Adapter(null, main)}) {
            assertEquals(1, ad.getCount());
            ImageView iv = ad.getView(0, null, grid).findViewById(R.id.merchant_show_item_iv);
            assertEquals(R.drawable.merchant_show_add_img, shownRes(iv));
        }
    }

    @Test
    public void addsAPhoto() throws Exception {
        MerchantShow2Aty show = openPhotos(3);
        clickTile(show, 2);
        pick(show, PNG);
        // The fourth tile appears once the upload reply arrives.
        waitFor(() -> grid(show).getAdapter().getCount() == 4);
        // The new photo is third in the backend's list.
        assertTrue(photos().getJSONObject(2).getString("file").endsWith(".png"));

        // a cancelled crop or camera adds nothing
        clickTile(show, 3);
        pick(show, null);
        shadowOf(show).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNoCrop(show);
        // Waits two seconds for any reply before checking that the backend still holds three
        // photos.
        settle();
        assertEquals(3, photos().length());

        // A fresh screen shows three photos plus the add tile at index 3.
        MerchantShow2Aty other = openPhotos(4);
        clickTile(other, 3);
        pickWithoutCard(other);
    }

    @Test
    public void addsAPhotoOnTheOlderScreen() throws Exception {
        MerchantShowAty show = Robolectric.buildActivity(MerchantShowAty.class).setup().get();
        GridView grid = (GridView) show.findViewById(R.id.merchant_show_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 2, 2);
        pick(show, PNG);
        // Four tiles: the two seeded photos, the one just added, and the add tile; so the backend
        // holds three photos.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        assertEquals(3, photos().length());

        grid.performItemClick(null, 3, 3);
        pick(show, null);
        shadowOf(show).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNoCrop(show);
        settle();
        assertEquals(3, photos().length());

        show = Robolectric.buildActivity(MerchantShowAty.class).setup().get();
        GridView again = (GridView) show.findViewById(R.id.merchant_show_gridview);
        // Reopened, the screen shows the three stored photos plus the add tile.
        waitFor(() -> again.getAdapter().getCount() == 4);
        again.performItemClick(null, 3, 3);
        TestSupport.idle();
        pickWithoutCard(show);
    }

    @Test
    public void browsesAPhoto() {
        MerchantShow2Aty show = openPhotos(3);
        clickTile(show, 1);
        MerchantShowSingle2Aty single = TestSupport.next(show);
        ViewPager pager = (ViewPager) single.findViewById(R.id.merchant_show_viewpager);
        ViewGroup dots = (ViewGroup) single.findViewById(R.id.merchant_show_single_point_group);
        assertEquals(2, dots.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.white_point, shownRes((ImageView) dots.getChildAt(1)));
        click(single, R.id.single_img_arrows_left);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.white_point, shownRes((ImageView) dots.getChildAt(0)));
        assertEquals(R.drawable.point_gray, shownRes((ImageView) dots.getChildAt(1)));
        click(single, R.id.single_img_arrows_right);
        assertEquals(1, pager.getCurrentItem());
        click(single, R.id.merchant_show_view_pager_delete);
        // The pager's delete control finishes the single-photo screen.
        assertTrue(single.isFinishing());
    }

    @Test
    public void deletesAndReplacesAPhoto() throws Exception {
        MerchantShow2Aty show = openPhotos(3);
        clickTile(show, 0);
        MerchantShowSingle2Aty single = TestSupport.next(show);
        click(single, R.id.merchant_show_single_btn_delete);
        // The grid drops to two tiles and the remaining photo is the one with id 32.
        waitFor(() -> single.isFinishing() && grid(show).getAdapter().getCount() == 2);
        assertEquals("32", photos().getJSONObject(0).getString("id"));

        // Keeps the current adapter so the wait below can spot the new one the grid gets after the
        // replace.
        Object shown = grid(show).getAdapter();
        clickTile(show, 0);
        MerchantShowSingle2Aty other = TestSupport.next(show);
        // a cancelled crop and a refused upload keep the photo
        click(other, R.id.merchant_show_single_btn_replace);
        pick(other, null);
        click(other, R.id.merchant_show_single_btn_replace);
        // An empty photo file is refused by the upload; settle then gives any late reply time to
        // show that the photo was kept.
        pick(other, new byte[0]);
        settle();
        assertEquals("32", photos().getJSONObject(0).getString("id"));
        click(other, R.id.merchant_show_single_btn_replace);
        pick(other, PNG);
        waitFor(other::isFinishing);
        JSONArray photos = photos();
        assertEquals(1, photos.length());
        // A replace stores a new photo under a new id rather than rewriting photo 32.
        assertTrue(!"32".equals(photos.getJSONObject(0).getString("id")));
        assertTrue(photos.getJSONObject(0).getString("file").endsWith(".png"));
        waitFor(() -> grid(show).getAdapter() != shown && grid(show).getAdapter().getCount() == 2);

        // the last photo deleted: the add tile alone
        clickTile(show, 0);
        MerchantShowSingle2Aty last = TestSupport.next(show);
        click(last, R.id.merchant_show_single_btn_delete);
        waitFor(() -> last.isFinishing() && grid(show).getAdapter().getCount() == 1);
        assertEquals(0, photos().length());
        // With no photos left, tile 0 is the add tile.
        assertEquals(R.drawable.merchant_show_add_img, shownRes(tile(show, 0)));
    }

    @Test
    public void replacesNoPhotoWithoutAStorageCard() {
        MerchantShow2Aty show = openPhotos(3);
        clickTile(show, 0);
        MerchantShowSingle2Aty single = TestSupport.next(show);
        click(single, R.id.merchant_show_single_btn_replace);
        pickWithoutCard(single);
    }

    // ---- helpers

    private EditMerchantInfoAty openProfile() {
        // Opened from home after sign-in, like the app does.
        EditMerchantInfoAty a = TestSupport.open(main, R.id.edit_shop);
        // the profile, the shop types and the categories come in three requests
        waitFor(() -> field(a, "info") != null && ((String[]) field(a, "classes")).length > 0
                && ((boolean[]) field(a, "catesBoo")).length > 0);
        return a;
    }

    private static void pickPoster(EditMerchantInfoAty a, byte[] photo) {
        click(a, R.id.merchant_add_img);
        pick(a, photo);
    }

    /**
     * In the open chooser: the gallery (the camera's file:// output can't be started under Robolectric: it asks
     * the media provider), then the crop app writes photo to its output; with no photo the crop is cancelled.
     */
    private static void pick(Activity a, byte[] photo) {
        shadowOf(TestSupport.latestDialog()).clickOnItem(0);
        // The gallery is asked for with ACTION_PICK, and an image content URI is returned to it.
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is given its output file in EXTRA_OUTPUT; the test writes to that path as the
        // crop app would.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // With no photo the stream opens in append mode and writes nothing, so the file is left as
        // it was.
        try (FileOutputStream o = new FileOutputStream(out, photo == null)) {
            o.write(photo == null ? new byte[0] : photo); // a cancelled crop leaves the file as it was
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The crop result is OK when a photo was written and cancelled otherwise; idle then runs
        // what the screen posts in reply.
        shadowOf(a).receiveResult(crop, photo == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        TestSupport.idle();
    }

    /** In the open chooser, with no storage card: the gallery's image is not cropped, and the screen says why. */
    private static void pickWithoutCard(Activity a) {
        // Unmounts storage first, so the screen's check after the gallery result finds no card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        shadowOf(TestSupport.latestDialog()).clickOnItem(0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("未找到sd卡", toastText());
        assertNoCrop(a);
    }

    private static void assertNoCrop(Activity a) {
        // Consumes the next started activity, if any, and fails only if it is a crop.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(next == null || !"com.android.camera.action.CROP".equals(next.intent.getAction()));
    }

    /** Runs the main looper for two seconds, for replies that must not come. */
    private static void settle() {
        // The deadline is taken before polling, so waitFor runs the looper until two seconds have
        // passed.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static long dispatchers() {
        // Counts live threads that are Volley NetworkDispatcher instances; each request queue
        // starts its own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void assertPoster(EditMerchantInfoAty a) {
        ImageView poster = (ImageView) a.findViewById(R.id.merchant_img);
        // Volley's ImageLoader hands images over in batches, 100 ms later
        waitFor(() -> {
            // Moves the main looper on by 100 ms on each poll so that the next batch is handed
            // over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return poster.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 7;
        });
    }

    private static void setTime(TimePicker p, int hour, int minute) {
        // Moves the minute off its target first, so the last setMinute is always a change, even
        // when the picker already shows it (for 30: 31, then 30).
        p.setMinute((minute + 1) % 60);
        p.setHour(hour);
        p.setMinute(minute);
    }

    private static boolean checked(ListView list, int i) {
        return ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.checkBox)).isChecked();
    }

    private static JSONObject profile() throws Exception {
        // The stored profile inside the shop object of the backend's state.
        return new JSONObject(TestSupport.stub("/_stub/shop?shop_id=1", null)).getJSONObject("shop").getJSONObject("profile");
    }

    private static JSONArray photos() throws Exception {
        // The stored photo list inside the shop object of the backend's state.
        return new JSONObject(TestSupport.stub("/_stub/shop?shop_id=1", null)).getJSONObject("shop").getJSONArray("show_images");
    }

    private MerchantShow2Aty openPhotos(int tiles) {
        MerchantShow2Aty show = TestSupport.open(main, R.id.show_shop);
        // The tile count includes the add tile, so 3 means two photos.
        waitFor(() -> grid(show).getAdapter().getCount() == tiles);
        return show;
    }

    private static GridView grid(MerchantShow2Aty show) {
        return (GridView) show.findViewById(R.id.merchant_show_gridview);
    }

    private static ImageView tile(MerchantShow2Aty show, int i) {
        GridView grid = grid(show);
        // Builds a fresh view for tile i and returns its image view.
        return (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.merchant_show_item_iv);
    }

    private static void clickTile(MerchantShow2Aty show, int i) {
        GridView grid = grid(show);
        // Passes the freshly built tile view, then idles so the click's dialog or activity start
        // is in place.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        TestSupport.idle();
    }

    private static int shownRes(ImageView iv) {
        // The resource id the shown drawable was created from, used to tell the add tile and the
        // dot images apart.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }
}
