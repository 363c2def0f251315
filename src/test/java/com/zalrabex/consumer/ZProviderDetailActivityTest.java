/*
 * Checks the provider choice and provider detail screens as reached from my services: listing and
 * attaching a provider, the detail's content and photo zoom, the call permission and booking,
 * failures, recreation in a new process, preferred toggling, and offer taps once a ticket exists.
 * Each test logs in a new consumer, seeds consumer services through post() against backend routes,
 * then opens my services with tapInMyServices and moves on with ZTestSupport.followNext. Server
 * state is checked again through myService(), which reads the first of the consumer's services, so
 * the tests depend on the service they added being first.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Provider choice and provider detail as my services opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZProviderDetailActivityTest {

    /**
     * Application used to drain and inspect started activities and to grant permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        ZTestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Every test starts as a fresh consumer; one test logs in again with another pincode to
        // get a different provider list.
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
    }

    /**
     * Every backend call here is a POST with a JSON body, and the raw response text is returned
     * for the caller to parse.
     */
    private static String post(String route, JSONObject body) {
        return new ZRestClient(ZTestSupport.backend().getBaseUrl() + route).executeRequest("POST", body.toString());
    }

    /**
     * The ZService carries only a service id. The returned id is the consumer-service id, which
     * tests append to consumerservice/ to update that service.
     */
    private static String addService(String serviceId) throws Exception {
        ZService service = new ZService();
        service.setServiceId(serviceId);
        return new JSONObject(post("consumerservice/add", ZServiceParser.getServiceJsonObject(service))).getString("id");
    }

    /**
     * Sends an empty body and takes element 0; it throws JSONException if the consumer has no
     * services.
     */
    private static JSONObject myService() throws Exception {
        return new JSONArray(post("consumerservice/myServices", new JSONObject())).getJSONObject(0);
    }

    /**
     * Waits until the adapter has at least one item, then idles the main looper so layout runs.
     * Before layout, findViewHolderForAdapterPosition(0) returns null and the itemView access
     * would throw.
     */
    private static View firstRow(Activity activity, int listId) {
        final RecyclerView list = (RecyclerView) activity.findViewById(listId);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * Drains the application's queue of started activities first, so the only start left to follow
     * is the one the tap makes.
     */
    private Activity tapInMyServices(int viewId) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens login started
        }
        ZMyServicesActivity myServices = Robolectric.buildActivity(ZMyServicesActivity.class,
                new Intent(app, ZMyServicesActivity.class)).setup().get();
        // viewId chooses the path: the provider logo opens the provider detail, and the vendor
        // selection image opens provider choice.
        firstRow(myServices, R.id.recycler_view_my_services).findViewById(viewId).performClick();
        return ZTestSupport.followNext(myServices);
    }

    private ZProviderDetailActivity fromMyServices() {
        return (ZProviderDetailActivity) tapInMyServices(R.id.img_my_services_list_item_provider_logo);
    }

    private ZProviderDetailActivity fromProviderChoice(Activity providers) {
        firstRow(providers, R.id.recycler_view_vendor_selection).findViewById(R.id.img_service_list_item).performClick();
        return (ZProviderDetailActivity) ZTestSupport.followNext(providers);
    }

    /**
     * Returns null when the activity only finished and started nothing, and one test relies on
     * that null. peek keeps the intent in the queue until the final get takes it.
     */
    private static Intent waitForNext(final Activity activity) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing();
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void providerChoiceListsTheCityProvidersAndAttachesTheChosenOneBeforeBooking() throws Exception {
        // After logging in with this pincode, the provider list for the service holds exactly one
        // provider.
        ZTestSupport.login(ZTestSupport.newPhone(), "400001");
        addService("svc-electrical");
        Activity providers = tapInMyServices(R.id.img_my_services_vendor_selection);
        View row = firstRow(providers, R.id.recycler_view_vendor_selection);
        assertEquals(1, ((RecyclerView) providers.findViewById(R.id.recycler_view_vendor_selection)).getAdapter().getItemCount());
        assertEquals("VoltEdge Electricals", text(row, R.id.txt_service_list_item_title));
        assertEquals("21 Hill Road, Mumbai", text(row, R.id.txt_service_list_item_description));
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.rating_service_list_item)).getRating(), 0.01f);

        // The add icon shows a confirmation dialog; confirming attaches the provider on the server
        // and then opens booking.
        row.findViewById(R.id.img_service_list_item_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The VoltEdge Electricals "));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Booking starts only after the attach request returns, so the test polls instead of
        // reading the queue at once.
        Intent booking = waitForNext(providers);
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("prov-voltedge", booking.getStringExtra("ProviderId"));
        assertEquals("prov-voltedge", myService().getJSONObject("provider").getString("id"));
    }

    @Test
    public void showsTheProviderAboutPhotosAndOffersAndBackClosesAZoomedPhoto() throws Exception {
        // Updating the consumer service with a brand, a provider and the preferred flag makes the
        // my services row open that provider's detail.
        post("consumerservice/" + addService("svc-ac"), new JSONObject().put("brand", "brand-lg")
                .put("provider", "prov-coolair").put("isPreferredProvider", true));
        ZProviderDetailActivity detail = fromMyServices();
        View screen = detail.getWindow().getDecorView();
        assertEquals("CoolAir Care", text(screen, R.id.txt_provider_detail_name));
        assertEquals("3 Linking Road, Mumbai", text(screen, R.id.txt_provider_detail_address));
        assertEquals(4.2f, ((RatingBar) detail.findViewById(R.id.rating_provider_detail)).getRating(), 0.01f);

        View offer = firstRow(detail, R.id.recycler_provider_detail_offers);
        assertEquals("Summer AC Tune-up", text(offer, R.id.txt_offer_list_item_service_name));
        assertEquals("Air conditioner and washing machine servicing by brand-trained technicians.", text(screen, R.id.txt_provider_detail_about));
        // The photos view's first child is the container of photo views; this provider has exactly
        // one.
        ViewGroup photos = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.view_provider_detail_photos)).getChildAt(0);
        assertEquals(1, photos.getChildCount());

        photos.getChildAt(0).performClick();
        View zoom = detail.findViewById(R.id.img_provider_detail_zoom);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        // Back returns true and hides the zoomed photo instead of closing the screen.
        assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, zoom.getVisibility());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void callAsksForThePermissionAndBookOpensBookingForThePreferredProvider() throws Exception {
        post("consumerservice/" + addService("svc-ac"), new JSONObject().put("brand", "brand-lg")
                .put("provider", "prov-coolair").put("isPreferredProvider", true));
        ZProviderDetailActivity detail = fromMyServices();

        // Call asks for confirmation first; only the positive button leads to the CALL_PHONE
        // request, which idle lets run.
        detail.findViewById(R.id.btn_provider_detail_call).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // An interrupted request answers with empty arrays.
        detail.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertEquals("Phone call permission is denied!", ShadowToast.getTextOfLatestToast());
        // The permission is granted in the shadow before the grant result is delivered with the
        // same request code, 101. The screen then dials the provider's number as a tel: URI.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(101, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+919800000002", shadowOf(detail).getNextStartedActivity().getDataString());

        // The provider is already preferred here, so book starts booking at once, without a server
        // round trip to wait for.
        detail.findViewById(R.id.btn_provider_detail_book).performClick();
        Intent booking = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("prov-coolair", booking.getStringExtra("ProviderId"));
        assertEquals("brand-lg", booking.getStringExtra("ServiceBrandId"));
    }

    @Test
    public void theDetailClosesItsProgressAndSaysWhyWhenTheServerFailsOrTheConnectionGoes() throws Exception {
        addService("svc-plumbing");
        Activity providers = tapInMyServices(R.id.img_my_services_vendor_selection);
        firstRow(providers, R.id.recycler_view_vendor_selection);
        // Made unreachable after provider choice has loaded, so only the detail's own requests
        // fail; the detail must close its progress and show the timeout toast.
        ZTestSupport.unreachable();
        fromProviderChoice(providers);
        ZTestSupport.waitForProgressHidden();
        assertEquals("Request Timeout: Server is not responding", ShadowToast.getTextOfLatestToast());

        // The connection goes after the details are asked for and before the offers are.
        ZTestSupport.backend();
        // Async tasks now wait in this executor until runAll. offline() is set between queuing and
        // running, so the detail's requests run with no connection.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        fromProviderChoice(providers);
        ZTestSupport.offline();
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the detail's progress, and it has to be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenRecreatedInANewProcessStillHasItsProvider() throws Exception {
        addService("svc-plumbing");
        Activity providers = tapInMyServices(R.id.img_my_services_vendor_selection);
        firstRow(providers, R.id.recycler_view_vendor_selection).findViewById(R.id.img_service_list_item).performClick();
        // The intent is taken from the queue without launching it, then used to build the detail
        // by hand after the static field is cleared.
        Intent intent = shadowOf(providers).getNextStartedActivity();
        // A new process starts without the provider that the launch left in the static field.
        ZProviderDetailActivity.provider = null;
        Activity detail = Robolectric.buildActivity(ZProviderDetailActivity.class, intent).setup().get();
        assertEquals("AquaFix Plumbers", text(detail.getWindow().getDecorView(), R.id.txt_provider_detail_name));
    }

    @Test
    public void bookingAProviderFromProviderChoiceAttachesItFirst() throws Exception {
        addService("svc-plumbing");
        ZProviderDetailActivity detail = fromProviderChoice(tapInMyServices(R.id.img_my_services_vendor_selection));

        detail.findViewById(R.id.btn_provider_detail_book).performClick();
        // Booking follows the attach request, so the test polls. The server checks below show the
        // provider attached but not preferred.
        Intent booking = waitForNext(detail);
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("prov-aquafix", booking.getStringExtra("ProviderId"));
        assertEquals("prov-aquafix", myService().getJSONObject("provider").getString("id"));
        assertFalse(myService().getBoolean("isPreferredProvider"));
    }

    @Test
    public void theProviderCanBeMadePreferredAndRemovedAgain() throws Exception {
        addService("svc-plumbing");
        ZProviderDetailActivity detail = fromProviderChoice(tapInMyServices(R.id.img_my_services_vendor_selection));
        // This is the label the button shows while the provider is not preferred.
        assertEquals("Set as Preferred Provider", text(detail.getWindow().getDecorView(), R.id.btn_provider_detail_favourite));
        detail.findViewById(R.id.btn_provider_detail_favourite).performClick();
        waitForNext(detail);
        assertTrue(myService().getBoolean("isPreferredProvider"));
        assertEquals("prov-aquafix", myService().getJSONObject("provider").getString("id"));

        // The flag is reset to false so that the last assertion shows that removing the provider
        // sets it to true.
        ZApplication.getInstance().setHasTicketBooked(false);
        detail = fromMyServices();
        detail.findViewById(R.id.btn_provider_detail_favourite).performClick();
        // From my services the same button removes the provider; the screen finishes without
        // starting anything, so waitForNext returns null.
        assertNull(waitForNext(detail));
        assertFalse(myService().has("provider"));
        assertFalse(myService().getBoolean("isPreferredProvider"));
        assertTrue(ZApplication.getInstance().hasTicketBooked());
    }

    @Test
    public void anOfferOpensItsDetailOrItsBookedTicketUnlessTheScreenWasToldOfTheTicket() throws Exception {
        // The service gets a brand but no provider, so the offer tap below takes the no-ticket
        // path to the offer detail.
        post("consumerservice/" + addService("svc-ac"), new JSONObject().put("brand", "brand-lg"));
        Activity providers = tapInMyServices(R.id.img_my_services_vendor_selection);
        ZProviderDetailActivity detail = fromProviderChoice(providers);
        firstRow(detail, R.id.recycler_provider_detail_offers).findViewById(R.id.img_offer_list_item).performClick();
        assertEquals(ZProviderOfferDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Booked meanwhile, while provider choice is still open.
        Calendar start = Calendar.getInstance();
        // The start is three days ahead at 13:00. Seconds are not cleared, so /60000*60000 drops
        // them: 13:00:27.500 becomes 13:00:00.000. The value is sent as a string, and the answer
        // must not contain an error.
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 13);
        start.set(Calendar.MINUTE, 0);
        assertFalse(post("ticket", new JSONObject().put("serviceId", "svc-ac").put("providerId", "prov-coolair")
                .put("utcStartTime", "" + start.getTimeInMillis() / 60000 * 60000)).contains("error"));
        // A new detail from the same provider choice now finds the booked ticket, and tapping an
        // offer opens it with the service's bookedTicket id.
        detail = fromProviderChoice(providers);
        firstRow(detail, R.id.recycler_provider_detail_offers).findViewById(R.id.img_offer_list_item).performClick();
        Intent ticket = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZUpcomingActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals(myService().getString("bookedTicket"), ticket.getStringExtra("TicketId"));

        // Opened from my services, which knows of the ticket.
        detail = fromMyServices();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_provider_detail_favourite).getVisibility());
        firstRow(detail, R.id.recycler_provider_detail_offers).findViewById(R.id.img_offer_list_item).performClick();
        assertEquals("Please cancel the earlier ticket and then book a ticket from offer.", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_provider_detail_book).performClick();
        assertEquals("A ticket is already booked for this service", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
