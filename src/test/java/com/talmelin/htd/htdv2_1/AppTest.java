/*
 * Robolectric tests that walk the app's screens the way a user would: the launcher start, the
 * start screen, folders, lessons, drawing and help, then billing while offline and stepping past a
 * lesson's ends. Most tests reach their screen through the helpers start, lessons and drawing.
 * Each helper clicks a control and then builds the started activity with follow, so it relies on
 * that click starting exactly one activity. Assertions read what Robolectric's shadows record of
 * toasts, dialogs, popup menus and started intents.
 */
package com.talmelin.htd.htdv2_1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talmelin.htd.htdv2_1.billing.BillingManager;
import com.talmelin.htd.htdv2_1.dto.LessObj;
import com.talmelin.htd.htdv2_1.dto.Odb;
import com.talmelin.htd.htdv2_1.lib.ImgDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.talmelin.htd.htdv2_1.StartApp.follow;
import static com.talmelin.htd.htdv2_1.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's screens from the launcher on, then what it does offline and at a lesson's ends. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launchStoresAssetsAndOpensStartScreen() {
        Activity main = launch();
        SharedPreferences sp = main.getSharedPreferences("Htd private", Context.MODE_PRIVATE);
        // MainActivity stores the resource ids, not the strings, and the asset lists as text; the
        // two contains checks sample one entry of each.
        assertEquals(R.string.app_name, sp.getInt("App name", 0));
        assertEquals(R.string.app_key, sp.getInt("App key", 0));
        assertTrue(sp.getString("App list", "").contains("\"name\": \"sport_Ball\""));
        assertTrue(sp.getString("App folder", "").contains("\"img\": \"cars.png\""));
        // The launcher activity finishes at once and hands over to the start screen.
        assertTrue(main.isFinishing());
        assertEquals(FreeVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startScreen() throws Exception {
        FreeVipActivity a = start();
        assertEquals(a.getString(R.string.app_name), text(a, R.id.bar_title));
        // The first launch restores purchases; finding none keeps the remove-ads button.
        assertEquals(a.getString(R.string.restore_is_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ads_btn).getVisibility());

        a.findViewById(R.id.free_btn).performClick();
        assertEquals(FolderActivity.class.getName(), next(a).getComponent().getClassName());
        // next consumes one started intent per call, so each key click pairs with one check.
        for (int key : new int[]{R.id.key_1, R.id.key_2, R.id.key_3}) {
            a.findViewById(key).performClick();
            assertEquals(a.getString(R.string.url_site), next(a).getDataString());
        }
        // Back on its own does not finish the start screen.
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }

    @Test
    public void removeAds() throws Exception {
        FreeVipActivity a = start();
        View ads = a.findViewById(R.id.ads_btn);
        // The billing stub answers every purchase flow as unavailable, so a click only shows the
        // error toast and grants nothing.
        ads.performClick();
        assertEquals("Sorry, some purchase error", ShadowToast.getTextOfLatestToast());
        assertFalse(BillingManager.isNoAdsGranted(a));
        assertEquals(View.VISIBLE, ads.getVisibility());

        // A paid answer, built here, as the store would give it.
        new BillingManager(a, a).onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase("ads", "token-1", "order-1")));
        // A grant stores the token under ads_token in billing_settings, toasts vip_is_ready and
        // hides the button at once.
        assertTrue(BillingManager.isNoAdsGranted(a));
        assertEquals("token-1", a.getSharedPreferences("billing_settings", Context.MODE_PRIVATE).getString("ads_token", null));
        assertEquals(a.getString(R.string.vip_is_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ads.getVisibility());

        // A fresh start screen reads the stored grant: the button stays hidden, every lesson of
        // Sport is unlocked and the drawing screen hides its no-ads text button.
        FreeVipActivity again = Robolectric.buildActivity(FreeVipActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.ads_btn).getVisibility());
        GridView grid = lessons(again).findViewById(R.id.grid);
        for (int i = 0; i < grid.getCount(); i++) assertFalse(((LessObj) grid.getItemAtPosition(i)).lock);
        assertEquals(View.GONE, drawing(again).findViewById(R.id.no_ads_text_btn).getVisibility());
    }

    @Test
    public void exitShowsExitAndRatingDialogs() throws Exception {
        FreeVipActivity a = start();
        // Exit shows two dialogs: the first one shown is the exit question, and the latest is a
        // separate rating dialog.
        a.findViewById(R.id.exit_btn).performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(a.getString(R.string.txt_exit), shadowOf(exit).getTitle().toString());
        assertEquals(a.getString(R.string.txt_exit1), shadowOf(exit).getMessage().toString());
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(exit, rating);
        assertTrue(rating.isShowing());

        // Idling the main looper lets any work posted by the click run before isFinishing is
        // checked.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void barMenuOnStartFolderAndLessonScreens() throws Exception {
        FreeVipActivity a = start();
        a.findViewById(R.id.free_btn).performClick();
        FolderActivity f = follow(a);
        ((GridView) f.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        HtdActivity h = follow(f);
        // The same three bar-menu items work on the start, folder and lesson screens: two open web
        // pages and FAQ opens HelpActivity.
        for (Activity screen : new Activity[]{a, f, h}) {
            assertEquals(a.getString(R.string.url_fb), menu(screen, R.id.menu_fb).getDataString());
            assertEquals(a.getString(R.string.url_vk), menu(screen, R.id.menu_vk).getDataString());
            assertEquals(HelpActivity.class.getName(), menu(screen, R.id.menu_faq).getComponent().getClassName());
        }
    }

    @Test
    public void foldersSortedByNameOpenTheirLessons() throws Exception {
        FreeVipActivity a = start();
        a.findViewById(R.id.free_btn).performClick();
        FolderActivity f = follow(a);
        GridView grid = f.findViewById(R.id.grid);
        // Two folders in name order, Cars then Sport; a non-zero pixel at (48, 48) shows the
        // folder picture is not blank.
        assertEquals(2, grid.getCount());
        assertEquals("Cars", ((LessObj) grid.getItemAtPosition(0)).title);
        assertEquals("Sport", ((LessObj) grid.getItemAtPosition(1)).title);
        assertNotEquals(0, ((LessObj) grid.getItemAtPosition(1)).bitmap.getPixel(48, 48));

        // Position 1 is Sport, and its intent carries the lower-case folder key under App folder
        // name.
        grid.performItemClick(null, 1, 1);
        Intent open = next(f);
        assertEquals(HtdActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sport", open.getStringExtra("App folder name"));
        f.findViewById(R.id.bar_back).performClick();
        assertTrue(f.isFinishing());
    }

    @Test
    public void lessonsOfTheFolderSortedByTitleOpenThroughTheDialog() throws Exception {
        HtdActivity h = lessons(start());
        GridView grid = h.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());
        LessObj ball = (LessObj) grid.getItemAtPosition(0);
        assertEquals("Ball", ball.title);
        assertEquals("Whistle", ((LessObj) grid.getItemAtPosition(1)).title);
        assertNotEquals(0, ball.bitmap.getPixel(128, 128));

        grid.performItemClick(null, 0, 0);
        ImgDialog dialog = (ImgDialog) ShadowDialog.getLatestDialog();
        View go = dialog.findViewById(R.id.id_go);
        View unlock = dialog.findViewById(R.id.id_unlock);
        // Which dialog button shows depends on the lesson's lock, so the test reads lock and
        // clicks whichever one is visible; either click must start a screen with an Odb.
        assertEquals(ball.lock ? View.VISIBLE : View.GONE, unlock.getVisibility());
        assertEquals(ball.lock ? View.GONE : View.VISIBLE, go.getVisibility());
        (ball.lock ? unlock : go).performClick();
        // For Ball, the Odb's folder is ball and its len is 2.
        Odb odb = (Odb) next(h).getSerializableExtra("Ex obj");
        assertEquals("ball", odb.folder);
        assertEquals(2, odb.len);
    }

    @Test
    public void drawingStepsPanAndZoom() throws Exception {
        ImageActivity i = drawing(start());
        ProgressBar pb = i.findViewById(R.id.img_pb);
        ImageView img = i.findViewById(R.id.img_image);
        assertEquals("Ball", text(i, R.id.bar_title));
        // The progress bar counts steps from 1: max 2, progress 1 on the first step.
        assertEquals(2, pb.getMax());
        assertEquals(1, pb.getProgress());
        Bitmap step1 = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertNotEquals(0, step1.getPixel(512, 512));
        // Right moves to step 2 and swaps the picture, which shows as a changed centre pixel; left
        // returns to step 1.
        i.findViewById(R.id.img_right).performClick();
        assertEquals(2, pb.getProgress());
        assertNotEquals(step1.getPixel(512, 512), ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(512, 512));
        i.findViewById(R.id.img_left).performClick();
        assertEquals(1, pb.getProgress());

        // The expected matrix is a copy of the view's, so the gestures below must change the
        // view's matrix by exactly the transforms applied to the copy.
        Matrix expected = new Matrix(img.getImageMatrix());
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // A drag from (100, 100) to (150, 120) adds exactly a (50, 20) translation.
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 120));
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 120));
        expected.postTranslate(50, 20);
        assertEquals(expected, img.getImageMatrix());

        img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is shifted into the action, so the second finger, at (200, 100), is the
        // one going down; the spacing is 100 px and the midpoint is (150, 100).
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Moving the fingers to 50 and 250 doubles the spacing to 200 px, hence scale 2 about
        // (150, 100), on top of the dragged matrix.
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
        expected.postScale(2, 2, 150, 100);
        assertEquals(expected, img.getImageMatrix());

        // The drawing screen's no-ads button starts the same purchase, so the stub's error toast
        // comes back.
        i.findViewById(R.id.no_ads_text_btn).performClick();
        assertEquals("Sorry, some purchase error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPagesStayWithinSix() throws Exception {
        FreeVipActivity a = start();
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, menu(a, R.id.menu_faq)).setup().get();
        assertEquals(a.getString(R.string.h_1), text(h, R.id.help_text));
        // Back on page 1 stays on page 1, and six nexts starting from page 1 stop at page 6
        // instead of going past it.
        h.findViewById(R.id.help_back).performClick();
        assertEquals(a.getString(R.string.h_1), text(h, R.id.help_text));
        for (int n = 0; n < 6; n++) h.findViewById(R.id.help_next).performClick();
        assertEquals(a.getString(R.string.h_6), text(h, R.id.help_text));
        h.findViewById(R.id.bar_back).performClick();
        assertTrue(h.isFinishing());
    }

    @Test
    public void offlineNeitherRestoresNorBuys() throws Exception {
        // With no active network, the app neither restores purchases on start nor buys on click,
        // so not even an error toast appears.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FreeVipActivity a = start();
        a.findViewById(R.id.ads_btn).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void steppingPastEitherEndGoesBack() throws Exception {
        ImageActivity first = drawing(start());
        // Left on the first step finishes the drawing screen.
        first.findViewById(R.id.img_left).performClick();
        assertTrue(first.isFinishing());

        // From step 1 of Ball, the first right moves to step 2, and only the second right, past
        // the end, finishes the screen.
        ImageActivity last = drawing(Robolectric.buildActivity(FreeVipActivity.class).setup().get());
        last.findViewById(R.id.img_right).performClick();
        assertFalse(last.isFinishing());
        last.findViewById(R.id.img_right).performClick();
        assertTrue(last.isFinishing());
    }

    /*------------------------------ helpers ------------------------------*/
    private static FreeVipActivity start() throws Exception {
        // Launches the app and builds the screen that MainActivity started, the start screen.
        return follow(launch());
    }

    private static Intent next(Activity a) {
        // Consumes the intent: each call gives the next one started, in start order, and null once
        // none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The lesson screen of the folder "Sport", reached from the start screen. */
    private static HtdActivity lessons(FreeVipActivity a) throws Exception {
        a.findViewById(R.id.free_btn).performClick();
        FolderActivity f = follow(a);
        ((GridView) f.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        return follow(f);
    }

    /** The drawing screen of the lesson "Ball", reached from the start screen. */
    private static ImageActivity drawing(FreeVipActivity a) throws Exception {
        HtdActivity h = lessons(a);
        ((GridView) h.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        ImgDialog dialog = (ImgDialog) ShadowDialog.getLatestDialog();
        // Clicks whichever of the two buttons the lesson's lock makes visible.
        dialog.findViewById(dialog.lessObj.lock ? R.id.id_unlock : R.id.id_go).performClick();
        return follow(h);
    }

    /** Picks an item of the screen's bar menu; gives what that started. */
    private static Intent menu(Activity screen, int item) {
        screen.findViewById(R.id.bar_menu).performClick();
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked through its view; its listener is called directly with the
        // chosen menu item.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(item));
        return next(screen);
    }

    /**
     * Builds an event with one pointer for each (x, y) pair in xy, with ids 0, 1 and so on; an odd
     * last value is dropped.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int p = 0; p < n; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = xy[2 * p];
            coords[p].y = xy[2 * p + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; the other arguments give zero meta and button
        // state, 1-pixel precision, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
