/*
 * Exercises a provider's offers as reached through vendor selection: choosing a package, the badge
 * on a booked service, recreation after process death, and row rebinding when an offer has no
 * packages. setUp adds plumbing as a consumer service and keeps its id. openProvider passes that
 * id in the extras, and the booking intent must carry it back. openProvider builds the vendor
 * screen, taps the first provider, follows to the detail and waits for its offers. Results are
 * moved by hand: the test keeps the launch intent and delivers the offer detail's result to the
 * provider screen with receiveResult.
 */
package com.zalrabex.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrabex.consumer.adapter.ZProviderOfferAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.model.ZTicket;
import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZConsumerServiceParser;
import com.zalrabex.consumer.parser.ZServiceParser;
import com.zalrabex.consumer.parser.ZTicketParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A provider's offers, reached from provider selection for a service in the consumer's services. */
@RunWith(RobolectricTestRunner.class)
public class ZProviderOfferDetailActivityTest {

    /**
     * The id the server gave the plumbing consumer service in setUp; the booking intent is
     * compared against it.
     */
    private String consumerServiceId;

    @Before
    public void setUp() {
        ZTestSupport.backend();
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZService service = new ZService();
        service.setServiceId("svc-plumbing");
        // The id is parsed from the raw add response by the app's own parser.
        consumerServiceId = ZConsumerServiceParser.getConsumerServiceId(
                call("consumerservice/add", ZServiceParser.getServiceJsonObject(service)));
    }

    private static String call(String path, JSONObject body) {
        return new ZRestClient(ZTestSupport.backend().getBaseUrl() + path).executeRequest("POST", body.toString());
    }

    /**
     * peek, not get, so the intent stays queued for the caller to take and check.
     */
    private static void waitForStart(final Activity from) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
    }

    /**
     * Opens provider selection with the extras My Services gives it, taps the first provider
     * (AquaFix) and waits for its offers.
     */
    private ZProviderDetailActivity openProvider() {
        // Empties the application's queue of started activities so that followNext below follows
        // the provider tap and not a screen from login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZVendorSelectionActivity.class)
                .putExtra("ServiceId", "svc-plumbing").putExtra("ServiceName", "Plumbing")
                .putExtra("ConsumerServiceId", consumerServiceId);
        Activity vendors = Robolectric.buildActivity(ZVendorSelectionActivity.class, intent).setup().get();
        final RecyclerView providers = (RecyclerView) vendors.findViewById(R.id.recycler_view_vendor_selection);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the adapter is awaited, not its items. The 100 ms idle lets layout create
                // the child views, and getChildAt(0) is null if no row has been laid out.
                return providers.getAdapter() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt(0) is the first row on screen, which is the first provider once the list is
        // laid out from the top.
        providers.getChildAt(0).findViewById(R.id.img_service_list_item).performClick();
        ZProviderDetailActivity provider = (ZProviderDetailActivity) ZTestSupport.followNext(vendors);
        final RecyclerView offers = (RecyclerView) provider.findViewById(R.id.recycler_provider_detail_offers);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offers.getAdapter() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return provider;
    }

    private static View offerRow(Activity provider) {
        // Returns the first offer view on screen; after notifyDataSetChanged the same view can be
        // bound again, which the last test depends on.
        return ((RecyclerView) provider.findViewById(R.id.recycler_provider_detail_offers)).getChildAt(0);
    }

    @Test
    public void packageChosenAttachesTheProviderAndTheProviderDetailOpensBookingWithIt() throws Exception {
        final ZProviderDetailActivity provider = openProvider();
        offerRow(provider).findViewById(R.id.img_offer_list_item).performClick();
        // Both the launch intent and request code 102 are read with peek, so followNext can still
        // start the offer detail.
        Intent launch = shadowOf(provider).peekNextStartedActivityForResult().intent;
        assertEquals(102, shadowOf(provider).peekNextStartedActivityForResult().requestCode);
        final Activity detail = ZTestSupport.followNext(provider);
        assertEquals("Plumbing", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("AquaFix Plumbers", ((TextView) detail.findViewById(R.id.txt_offer_detail_service_title)).getText().toString());

        ((RecyclerView) detail.findViewById(R.id.recycler_offers_detail_packages)).getChildAt(0).performClick();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(102, shadowOf(detail).getResultCode());
        assertEquals("Full home check Rs. 299", shadowOf(detail).getResultIntent().getStringExtra("OfferPackage"));
        // Asks the server which provider the consumer service now has, to show that choosing the
        // package attached the provider.
        JSONObject attached = new JSONObject(call("consumerservice/getConsumerServiceId",
                ZConsumerServiceParser.getConsumerJsonObject(ZApplication.getInstance().getConsumerId(), "svc-plumbing")));
        assertEquals("prov-aquafix", attached.getString("provider"));

        // Delivers the offer detail's result to the provider screen as if returning from it; the
        // screen then starts booking, which may happen later, hence the wait.
        shadowOf(provider).receiveResult(launch, 102, shadowOf(detail).getResultIntent());
        waitForStart(provider);
        Intent booking = shadowOf(provider).getNextStartedActivity();
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("offer-plumb-check", booking.getStringExtra("OfferId"));
        assertEquals("Full home check Rs. 299", booking.getStringExtra("OfferPackage"));
        // The defaults 0 and 1 differ, so the assertion fails if either intent lacks the extra.
        assertEquals(shadowOf(detail).getResultIntent().getLongExtra("OfferExpireDate", 0), booking.getLongExtra("OfferExpireDate", 1));
        assertEquals("prov-aquafix", booking.getStringExtra("ProviderId"));
        assertEquals(consumerServiceId, booking.getStringExtra("ConsumerServiceId"));
    }

    @Test
    public void offerOfABookedServiceShowsTheBadgeAndOpensTheTicket() throws Exception {
        // Three days ahead at 9:00 with seconds and milliseconds cleared, so the time matches the
        // 9:00 AM slot text passed with it.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The ticket is booked before the provider screen opens, so the offers load with the
        // service marked as booked.
        call("ticket", ZTicketParser.getTicketJsonObject(
                new ZTicket("svc-plumbing", "prov-aquafix", null, "Leaking tap", start.getTimeInMillis(), "9:00 AM", null, null)));
        ZProviderDetailActivity provider = openProvider();
        View row = offerRow(provider);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_offer_list_item_booked).getVisibility());

        row.findViewById(R.id.img_offer_list_item).performClick();
        Intent ticket = shadowOf(provider).getNextStartedActivity();
        assertEquals(ZUpcomingActivity.class.getName(), ticket.getComponent().getClassName());
        JSONObject booked = new JSONObject(call("consumerservice/getConsumerServiceId",
                ZConsumerServiceParser.getConsumerJsonObject(ZApplication.getInstance().getConsumerId(), "svc-plumbing")));
        assertEquals(booked.getString("bookedTicket"), ticket.getStringExtra("TicketId"));
        // IsMyService is expected to be true on the ticket intent opened from an offer.
        assertTrue(ticket.getBooleanExtra("IsMyService", false));
    }

    @Test
    public void offerDetailRecreatedAfterTheProcessWasKilledStillReturnsThePackage() throws Exception {
        ZProviderDetailActivity provider = openProvider();
        offerRow(provider).findViewById(R.id.img_offer_list_item).performClick();
        // get, not peek, takes the launch out of the queue; the detail is instead built from the
        // intent as afterProcessDeath rewrites it.
        Intent launch = shadowOf(provider).getNextStartedActivityForResult().intent;
        final Activity detail = Robolectric.buildActivity(ZProviderOfferDetailActivity.class,
                ZOfferActivityTest.afterProcessDeath(launch, ZProviderOfferDetailActivity.class)).setup().get();
        ((RecyclerView) detail.findViewById(R.id.recycler_offers_detail_packages)).getChildAt(0).performClick();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("Full home check Rs. 299", shadowOf(detail).getResultIntent().getStringExtra("OfferPackage"));
    }

    @Test
    public void offerWithoutPackagesLeavesNoTitleOrPricesOnAReusedRow() {
        ZProviderDetailActivity provider = openProvider();
        RecyclerView offers = (RecyclerView) provider.findViewById(R.id.recycler_provider_detail_offers);
        ((ZProviderOfferAdapter) offers.getAdapter()).getItem(0).setPackageArrayList(null);
        offers.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : new int[] {R.id.txt_offer_list_item_service_name, R.id.txt_offer_list_item_original_price,
                R.id.txt_offer_list_item_offer_price}) {
            assertEquals("", ((TextView) offerRow(provider).findViewById(id)).getText().toString());
        }
    }
}
