/*
 * Drives the home screen under Robolectric after a ZTestSupport login, started as the OTP screen
 * would start it: the offer slider, the four-cell grid, the help page, the navigation drawer and
 * the support call. startHome waits until home has stored the support number in preferences, which
 * marks its data chain as loaded. It then empties the started-activity list, so each test sees
 * only the intents its own taps produce. The drawer and the slider move only when the main looper
 * is advanced by hand.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZProfile;
import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZProfileParser;
import com.zalrabex.consumer.views.ZCirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZHomeActivityTest {

    /**
     * Runs parallel to CELL_TITLES: index i holds the image and the title of the i-th grid cell in
     * layout order.
     */
    private static final int[] CELL_IMAGES = {R.id.img_home_grid_cell_first, R.id.img_home_grid_cell_second,
            R.id.img_home_grid_cell_third, R.id.img_home_grid_cell_fourth};
    private static final int[] CELL_TITLES = {R.id.txt_home_grid_cell_first, R.id.txt_home_grid_cell_second,
            R.id.txt_home_grid_cell_third, R.id.txt_home_grid_cell_fourth};

    @Before
    public void setUp() {
        ZTestSupport.backend();
    }

    /** A new consumer logged in, then home as the OTP screen starts it, with its chain loaded. */
    private ActivityController<ZHomeActivity> openHome() {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        return startHome();
    }

    private ActivityController<ZHomeActivity> startHome() {
        ActivityController<ZHomeActivity> controller = Robolectric.buildActivity(ZHomeActivity.class).setup();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // CallSupport is written to preferences once home's chain has loaded, so its
                // presence marks the screen as ready.
                return ZTestSupport.prefs().contains("CallSupport");
            }
        });
        // Each call removes one recorded start; looping until null drains the list, so later next
        // calls see only intents started after this point.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the OTP screen's start of home is left on the shared list
        }
        return controller;
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String next(ZHomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // An intent that names a component gives its class name, an implicit one such as the
        // support call gives its action, and null means nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private static void tap(View parent, View child) {
        // Left and top are relative to the parent, so this is the child's centre in the
        // coordinates the parent's dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN/UP pair 50 ms apart sent through the parent, so the tap goes through the list's
        // own touch handling rather than a direct click on the row.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the drawer's slide, frame by frame: the host here draws no frames of its own. */
    private void settle(DrawerLayout drawerLayout) {
        // Fifty 20 ms steps give the slide one second; each computeScroll call moves the drawer's
        // scroller on by one frame.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void homeShowsRotatingSlidersAndGridAndStoresSupportNumber() {
        ActivityController<ZHomeActivity> controller = openHome();
        final ZHomeActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager_vendor_offer);
        ZCirclePageIndicator indicator = (ZCirclePageIndicator) home.findViewById(R.id.indicator_vendor_offers);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // Each page stays five seconds: after 5 s page 1 shows and the indicator follows, and ten
        // more seconds pass page 2 and wrap back to page 0.
        idle(5);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(indicator, "currentPage"));
        idle(10);
        assertEquals(0, pager.getCurrentItem());
        // Pausing stops the rotation, so ten paused seconds leave the slider on page 0.
        controller.pause();
        idle(10);
        assertEquals(0, pager.getCurrentItem());

        String[] titles = {"My Services", "Offers", "Add Service", "Help"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) home.findViewById(CELL_TITLES[i])).getText().toString());
        }
        // The wait ends only when all four cell images hold a bitmap that differs from this
        // placeholder.
        final android.graphics.Bitmap placeholder = BitmapFactory.decodeResource(home.getResources(), R.drawable.add_service_default);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int id : CELL_IMAGES) {
                    ImageView image = (ImageView) home.findViewById(id);
                    if (!(image.getDrawable() instanceof BitmapDrawable)
                            || ((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(placeholder)) {
                        return false;
                    }
                }
                return true;
            }
        });
        assertEquals("918000000000", ZTestSupport.prefs().getString("CallSupport", null));
    }

    @Test
    public void gridCellsOpenTheirScreensAndAnyOtherNameCallsSupport() {
        ZHomeActivity home = openHome().get();
        // Granted up front so that a cell with an unknown screen name dials at once instead of
        // asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Class<?>[] screens = {ZMyServicesActivity.class, ZOfferActivity.class, ZAddServiceActivity.class, ZHelpActivity.class};
        for (int i = 0; i < 4; i++) {
            // In order, the cells open My Services, Offers, Add Service and Help.
            home.findViewById(CELL_IMAGES[i]).performClick();
            assertEquals(screens[i].getName(), next(home));
        }
        // A next screen name outside these four makes the cell call support.
        home.gridCellArrayList.get(2).setNextScreenName("wallet");
        home.findViewById(CELL_IMAGES[2]).performClick();
        assertEquals(Intent.ACTION_CALL, next(home));
    }

    @Test
    public void helpShowsTheHelpPage() {
        ZHomeActivity home = openHome().get();
        home.findViewById(R.id.img_home_grid_cell_fourth).performClick();
        ZHelpActivity help = (ZHelpActivity) ZTestSupport.followNext(home);
        assertEquals("Help", ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(ZConstants.Z_HELP_URL, shadowOf((WebView) help.findViewById(R.id.web_zweb)).getLastLoadedUrl());
    }

    @Test
    public void drawerShowsProfileAndItemsOpensTappedRowAndRefreshesProfile() {
        // A returning consumer with a saved name: the OTP screen stores it for the drawer.
        String phone = ZTestSupport.newPhone();
        ZTestSupport.login(phone, "560001");
        ZProfile saved = new ZProfile();
        saved.setUserName("Kabir Shah");
        // The name is saved on the server for the logged-in consumer, and the second login picks
        // it up.
        new ZRestClient(ZTestSupport.backend().getBaseUrl() + "consumer/update")
                .executeRequest("POST", ZProfileParser.userProfileJsonObject(saved).toString());
        ZTestSupport.login(phone, "560001");
        ZHomeActivity home = startHome().get();
        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_drawer_list);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The toolbar's navigation button is its ImageButton child; clicking it opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Row 0 shows the saved name as its title and the phone number below it; the other rows
        // are fixed items, whose icons are checked by source resource id.
        String[] titles = {"Kabir Shah", "Offers", "Help", "Call support"};
        int[] icons = {R.drawable.profile, R.drawable.offer, R.drawable.help, R.drawable.call};
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txt_drawer_title)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.img_drawer_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        TextView mobile = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_drawer_mobile_number);
        assertEquals(phone, mobile.getText().toString());
        assertEquals(View.VISIBLE, mobile.getVisibility());

        // Tapping Offers starts its screen, marks the row activated and closes the drawer.
        tap(list, list.findViewHolderForAdapterPosition(1).itemView);
        settle(drawerLayout);
        assertEquals(ZOfferActivity.class.getName(), next(home));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isActivated());
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        // Tapping the profile row starts the profile screen for a result, not as a booking, and
        // clears the Offers row's activation.
        tap(list, list.findViewHolderForAdapterPosition(0).itemView);
        idle(1);
        Intent profile = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ZProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertFalse(profile.getBooleanExtra("IsBooking", true));
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.isActivated());
        // The profile screen stores the new name, then home gets its result.
        ZTestSupport.prefs().edit().putString("userName", "Meera Iyer").commit();
        // Result code 102, delivered after the name changed, makes home rebuild the profile row
        // from preferences.
        shadowOf(home).receiveResult(profile, 102, null);
        idle(1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Meera Iyer", ((TextView) row.findViewById(R.id.txt_drawer_title)).getText().toString());
    }

    @Test
    public void callSupportDialsWithPermissionAndAsksForItWithout() {
        ZHomeActivity home = openHome().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_drawer_list);
        // Denied so that the support row asks before calling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        tap(list, list.findViewHolderForAdapterPosition(3).itemView);
        idle(1);
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow Phone Call Permission", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 101 with -1, PackageManager.PERMISSION_DENIED, shows the denial toast.
        home.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1});
        assertEquals("Phone Call permission is denied!", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With 0, PERMISSION_GRANTED, the same callback dials the stored support number with a
        // plus prefix.
        home.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+918000000000", call.getData().toString());
    }
}
