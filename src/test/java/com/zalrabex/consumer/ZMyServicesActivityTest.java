/*
 * Exercises the my-services list, the add-service screen and the brand carousel for a consumer
 * logged in at pincode 560001, setting up server state with direct REST calls before opening each
 * screen. add and post build the same requests the app sends through ZRestClient and
 * ZServiceParser, and mine reads the consumer's services back. rows, row, item, click and text
 * wait for the RecyclerView adapter and reach into a bound row. open first drains activities that
 * login started, then waits for an exact row count, so assertions see the list the test built.
 * ZApplication's ticket-booked flag is process-wide state that decides whether the list reloads on
 * restart.
 */
package com.zalrabex.consumer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrora.components.ui.containers.FeatureCoverFlow;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZServiceParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My services, add service and brand choice for a new Bengaluru consumer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZMyServicesActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // The backend is prepared before login, which signs in with a new phone number so each
        // test's list holds only the services it adds.
        ZTestSupport.backend();
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        app = RuntimeEnvironment.getApplication();
    }

    private static String post(String route, JSONObject body) {
        // Returns the raw response body. Callers either look for "error" in it or parse it as
        // JSON.
        return new ZRestClient(ZTestSupport.backend().getBaseUrl() + route).executeRequest("POST", body.toString());
    }

    /** Adds a service with the body the add-service screen sends; returns the consumer service id. */
    private static String add(String serviceId, JSONObject update) throws Exception {
        // A ZService with only its id set, serialised by ZServiceParser, gives the same body the
        // add screen sends.
        ZService service = new ZService();
        service.setServiceId(serviceId);
        // The response id is the consumer service id, which differs from serviceId. Updates and
        // later screens use this id.
        String id = new JSONObject(post("consumerservice/add", ZServiceParser.getServiceJsonObject(service))).getString("id");
        // A second POST to consumerservice/<id> sets provider, preferred flag or brand, which the
        // add call alone cannot.
        if (update != null) {
            assertFalse(post("consumerservice/" + id, update).contains("error"));
        }
        return id;
    }

    private static JSONObject preferred(String providerId) throws Exception {
        // Tests chain .put("brand", ...) onto this object to set a brand in the same update.
        return new JSONObject().put("provider", providerId).put("isPreferredProvider", true);
    }

    private static JSONObject mine(int index) throws Exception {
        // Tests rely on the server listing services in the order they were added, so index 0 is
        // the first add.
        return new JSONArray(post("consumerservice/myServices", new JSONObject())).getJSONObject(index);
    }

    private static RecyclerView rows(Activity activity, int listId, final int count) {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only once data arrives. Waiting for an exact count, not just
                // any rows, catches a list that has loaded only part of its pages.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }

    private static View row(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // A row off screen has no view holder. Scrolling and then idling lays it out, so
        // findViewHolderForAdapterPosition does not return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private ActivityController<ZMyServicesActivity> open(int count) {
        // Empties the application's queue of started activities, so they cannot be mistaken for
        // the screens tests look for later.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens login started
        }
        ActivityController<ZMyServicesActivity> controller = Robolectric.buildActivity(ZMyServicesActivity.class,
                new Intent(app, ZMyServicesActivity.class)).setup();
        rows(controller.get(), R.id.recycler_view_my_services, count);
        return controller;
    }

    private static View item(Activity myServices, int position, int viewId) {
        return row(myServices, R.id.recycler_view_my_services, position, viewId);
    }

    private static Intent click(Activity myServices, int position, int viewId) {
        item(myServices, position, viewId).performClick();
        // Null when the click started nothing, as in the no-brands case.
        return shadowOf(myServices).getNextStartedActivity();
    }

    private static String text(Activity myServices, int position, int viewId) {
        return ((TextView) item(myServices, position, viewId)).getText().toString();
    }

    @Test
    public void listsServicesWithProviderTicketAndBrandButton() throws Exception {
        add("svc-plumbing", null);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 5);
        start.set(Calendar.HOUR_OF_DAY, 15);
        start.set(Calendar.MINUTE, 0);
        // The start is five days ahead at 15:00. Integer division by 60000 and multiplying back
        // drops seconds and milliseconds, for example 1000059999 becomes 1000020000.
        assertFalse(post("ticket", new JSONObject().put("serviceId", "svc-plumbing").put("providerId", "prov-aquafix")
                .put("utcStartTime", "" + start.getTimeInMillis() / 60000 * 60000).put("description", "Leak")).contains("error"));
        // The AC service gets a preferred provider and a brand, so its row shows that provider and
        // an enabled brand button.
        add("svc-ac", preferred("prov-coolair").put("brand", "brand-lg"));
        add("svc-cleaning", null);
        ZMyServicesActivity activity = open(3).get();

        assertEquals("Plumbing", text(activity, 0, R.id.txt_my_services_list_item_title));
        assertEquals("AquaFix Plumbers", text(activity, 0, R.id.txt_my_services_list_item_provider_name));
        // The booked ticket shows the booked label on the plumbing row and disables its brand
        // button.
        assertEquals(View.VISIBLE, item(activity, 0, R.id.txt_my_services_booked_list_item).getVisibility());
        assertFalse(item(activity, 0, R.id.img_my_services_add_brand).isEnabled());
        assertEquals("CoolAir Care", text(activity, 1, R.id.txt_my_services_list_item_provider_name));
        assertTrue(item(activity, 1, R.id.img_my_services_add_brand).isEnabled());
        // The cleaning service has no provider, so its provider logo area is hidden.
        assertEquals(View.GONE, item(activity, 2, R.id.relative_provider_logo).getVisibility());

        // Opens the booked ticket.
        Intent ticket = click(activity, 0, R.id.img_my_services_list_item);
        assertEquals(ZUpcomingActivity.class.getName(), ticket.getComponent().getClassName());
        // The ticket screen receives the server's bookedTicket id for that consumer service.
        assertEquals(mine(0).getString("bookedTicket"), ticket.getStringExtra("TicketId"));
    }

    @Test
    public void continuingOpensProviderChoiceOrBooking() throws Exception {
        // A provider that is not marked preferred still sends Continue to provider choice.
        add("svc-cleaning", new JSONObject().put("provider", "prov-sparkle"));
        add("svc-ac", preferred("prov-coolair").put("brand", "brand-lg"));
        ZMyServicesActivity activity = open(2).get();

        Intent provider = click(activity, 0, R.id.img_my_services_list_item);
        assertEquals(ZVendorSelectionActivity.class.getName(), provider.getComponent().getClassName());
        assertEquals("svc-cleaning", provider.getStringExtra("ServiceId"));
        // A preferred provider with a brand goes straight to booking, carrying both ids.
        Intent booking = click(activity, 1, R.id.img_my_services_list_item);
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("prov-coolair", booking.getStringExtra("ProviderId"));
        assertEquals("brand-lg", booking.getStringExtra("ServiceBrandId"));
    }

    @Test
    public void callDialsTheProviderOrElseSupport() throws Exception {
        // The support number from the preferences is dialled with a "+" in front, as the tel: URI
        // shows.
        ZTestSupport.prefs().edit().putString("CallSupport", "918000000000").commit();
        // With the permission already held, tapping Call starts ACTION_CALL directly instead of
        // asking first.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        add("svc-cleaning", null);
        add("svc-ac", preferred("prov-coolair"));
        ZMyServicesActivity activity = open(2).get();

        Intent support = click(activity, 0, R.id.img_my_services_provider_call);
        assertEquals(Intent.ACTION_CALL, support.getAction());
        assertEquals("tel:+918000000000", support.getDataString());
        // The row with a preferred provider dials that provider's own number from the backend
        // data.
        assertEquals("tel:+919800000002", click(activity, 1, R.id.img_my_services_provider_call).getDataString());
        // An interrupted permission request answers with empty arrays.
        activity.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedOrOfflineLoadClosesItsProgressAndAFailedPageIsAskedForAgain() throws Exception {
        // Six services, one more than the first page shows, so a second page has to be fetched.
        for (String service : new String[]{"svc-plumbing", "svc-electrical", "svc-ac", "svc-washer", "svc-cleaning", "svc-pest"}) {
            add(service, null);
        }
        // The first load fails. The wait below checks that the failure still hides the progress.
        ZTestSupport.unreachable();
        ActivityController<ZMyServicesActivity> controller = Robolectric.buildActivity(ZMyServicesActivity.class,
                new Intent(app, ZMyServicesActivity.class)).setup();
        ZTestSupport.waitForProgressHidden();
        ZTestSupport.backend();
        // Setting the flag makes the restart below reload the list instead of keeping the empty
        // one.
        ZApplication.getInstance().setHasTicketBooked(true);
        controller.pause().stop().restart().start().resume();
        final ZMyServicesActivity activity = controller.get();
        // The first page shows five of the six services.
        RecyclerView list = rows(activity, R.id.recycler_view_my_services, 5);
        ZTestSupport.unreachable();
        // Scrolling to the bottom while unreachable asks for the next page, and that request
        // fails.
        list.scrollBy(0, 10000);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.snackbar.isShownOrQueued();
            }
        });
        ZTestSupport.backend();
        // Scrolling up and back down with the backend restored asks for the failed page again. The
        // sixth row then appears.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        rows(activity, R.id.recycler_view_my_services, 6);

        // Offline is a separate case from unreachable. A fresh screen shows the connection toast
        // and still closes its progress.
        ZTestSupport.offline();
        Robolectric.buildActivity(ZMyServicesActivity.class, new Intent(app, ZMyServicesActivity.class)).setup();
        ZTestSupport.waitForProgressHidden();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadsOnRestartOnlyAfterABookingOrProviderChange() throws Exception {
        add("svc-cleaning", null);
        ActivityController<ZMyServicesActivity> controller = open(1);
        // Added after the list loaded, so only a reload can show it.
        add("svc-pest", null);

        // A plain restart leaves the single loaded row as it is.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler_view_my_services);
        assertEquals(1, list.getAdapter().getItemCount());
        // After a booking is flagged, the same restart cycle reloads the list and picks up the
        // second service.
        ZApplication.getInstance().setHasTicketBooked(true);
        controller.pause().stop().restart().start().resume();
        rows(controller.get(), R.id.recycler_view_my_services, 2);
    }

    @Test
    public void addServiceConfirmsAddsAndDropsIt() throws Exception {
        // With plumbing already added, the add screen lists five services. Adding one drops it to
        // four.
        add("svc-plumbing", null);
        ZAddServiceActivity activity = Robolectric.buildActivity(ZAddServiceActivity.class,
                new Intent(app, ZAddServiceActivity.class)).setup().get();
        rows(activity, R.id.recycler_view_add_services, 5);
        // Position 1 is the AC service, which the dialog text and the later lookup confirm.
        row(activity, R.id.recycler_view_add_services, 1, R.id.img_service_list_item_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The AC Service "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows(activity, R.id.recycler_view_add_services, 4);
        assertEquals("Successfully added service!", ShadowToast.getTextOfLatestToast());
        // The new service is second in the list, after the plumbing added first.
        assertEquals("svc-ac", mine(1).getJSONObject("service").getString("id"));
    }

    private static LinearLayout covers(Activity brands, final int count) {
        // The covers sit in a LinearLayout inside the HorizontalScrollView that is the carousel's
        // first child. This lookup depends on that nesting.
        FeatureCoverFlow carousel = (FeatureCoverFlow) brands.findViewById(R.id.coverflow);
        final LinearLayout covers = (LinearLayout) ((HorizontalScrollView) carousel.getChildAt(0)).getChildAt(0);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return covers.getChildCount() == count;
            }
        });
        // Idling lets the covers be laid out, so their positions can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return covers;
    }

    /** Taps the brand cover at index and returns what the screen started once the brand is saved. */
    private static Intent choose(final Activity brands, int index) {
        // Every brand test expects three covers.
        covers(brands, 3).getChildAt(index).performClick();
        // The brand screen finishes once the brand is saved. Only then is its started intent, if
        // any, read.
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return brands.isFinishing();
            }
        });
        return shadowOf(brands).getNextStartedActivity();
    }

    private Activity brandsFromMyServices() {
        ZMyServicesActivity myServices = open(1).get();
        // Continue on a service with no brand opens the brand screen first.
        item(myServices, 0, R.id.img_my_services_list_item).performClick();
        return ZTestSupport.followNext(myServices);
    }

    @Test
    public void brandButtonSaysThereAreNoneOrShowsTheChosenBrandAndSavesANewOne() throws Exception {
        add("svc-ac", new JSONObject().put("brand", "brand-daikin"));
        add("svc-pest", null);
        ZMyServicesActivity myServices = open(2).get();
        // The pest service has no brands. The button starts nothing and shows a toast.
        assertNull(click(myServices, 1, R.id.img_my_services_add_brand));
        assertEquals("Service has no brands!", ShadowToast.getTextOfLatestToast());
        item(myServices, 0, R.id.img_my_services_add_brand).performClick();
        Activity brands = ZTestSupport.followNext(myServices);

        LinearLayout covers = covers(brands, 3);
        HorizontalScrollView scroller = (HorizontalScrollView) covers.getParent();
        // The carousel opens centred on the service's chosen brand, index 2 here. The view's
        // middle, scrollX plus half the width, must fall between that cover's left and right
        // edges.
        int centre = scroller.getScrollX() + scroller.getWidth() / 2;
        assertTrue(covers.getChildAt(2).getLeft() < centre && centre < covers.getChildAt(2).getRight());

        // Picking from the brand button saves brand-voltas and only finishes the screen. It also
        // sets the ticket-booked flag, which makes my services reload on return.
        assertNull(choose(brands, 1));
        assertEquals("brand-voltas", mine(0).getJSONObject("brand").getString("id"));
        assertTrue(ZApplication.getInstance().hasTicketBooked());
    }

    @Test
    public void savedBrandGoesToProviderChoiceBookingOrBackToTheOffer() throws Exception {
        String id = add("svc-washer", null);
        // With no provider, the saved brand leads to provider choice, passing the brand and
        // consumer service ids.
        Intent providers = choose(brandsFromMyServices(), 0);
        assertEquals(ZVendorSelectionActivity.class.getName(), providers.getComponent().getClassName());
        assertEquals("brand-lg", providers.getStringExtra("ServiceBrandId"));
        assertEquals(id, providers.getStringExtra("ConsumerServiceId"));

        // Sets a preferred provider and sends the brand as the string "null", so Continue opens
        // the brand screen again.
        post("consumerservice/" + id, preferred("prov-coolair").put("brand", "null"));
        // With a preferred provider, the saved brand leads straight to booking.
        Intent booking = choose(brandsFromMyServices(), 2);
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("prov-coolair", booking.getStringExtra("ProviderId"));
        assertEquals("brand-bosch", booking.getStringExtra("ServiceBrandId"));
        assertEquals("brand-bosch", mine(0).getJSONObject("brand").getString("id"));

        // As the offer detail starts it, for a result.
        Intent offer = new Intent(app, ZBrandSelectionActivity.class).putExtra("ServiceId", "svc-washer")
                .putExtra("ServiceName", "Washing Machine Repair").putExtra("ConsumerServiceId", id)
                .putExtra("ServiceBrandId", "null").putExtra("IsDetailScreen", false).putExtra("IsOfferBooking", true);
        // Started with the extras the offer detail sends, including IsOfferBooking.
        Activity brands = Robolectric.buildActivity(ZBrandSelectionActivity.class, offer).setup().get();
        assertNull(choose(brands, 1));
        // From the offer, the brand goes back as a result with code 101 instead of starting a
        // screen.
        assertEquals(101, shadowOf(brands).getResultCode());
        assertEquals("brand-samsung", shadowOf(brands).getResultIntent().getStringExtra("ServiceBrandId"));
    }
}
