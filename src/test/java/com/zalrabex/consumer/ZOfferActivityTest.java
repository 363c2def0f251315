/*
 * Robolectric tests of the offer list and the offer detail screens, for a consumer logged in
 * before each test with a new number and pincode 560001. openOffers keeps the list screen's
 * controller and RecyclerView in fields, which row, openDetail, scrollToTheNextPage and
 * snackbarShown then use, so each test must call openOffers before them. Backend state is arranged
 * with direct ZRestClient POSTs that copy what other screens send (addService, book, the provider
 * attach) and is read back with consumerService. Navigation is checked through started-activity
 * intents: forgetStarted drains them first, and waitFor polls because requests finish off the main
 * thread. The backend serves five offers on the first page and one on the second.
 */
package com.zalrabex.consumer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.model.ZTicket;
import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZConsumerServiceParser;
import com.zalrabex.consumer.parser.ZOfferParser;
import com.zalrabex.consumer.parser.ZServiceParser;
import com.zalrabex.consumer.parser.ZTicketParser;
import com.zalrabex.consumer.parser.ZVendorParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer list and the offer detail with its booking chain, for a new Bengaluru consumer. */
@RunWith(RobolectricTestRunner.class)
public class ZOfferActivityTest {

    /**
     * Replaced on every openOffers call, so after a second call the helpers work on the newest
     * list screen.
     */
    private ActivityController<ZOfferActivity> offers;
    private RecyclerView list;

    @Before
    public void setUp() {
        ZTestSupport.backend();
        // A new number per test keeps the consumer services and tickets that tests add from
        // leaking into other tests.
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
    }

    private static void forgetStarted() {
        // Drains the record of started activities, so later waits that peek for a started screen
        // are not satisfied by intents left by login or earlier screens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
    }

    /** Opens the offer list as the home screen does and waits for its first page. */
    private void openOffers() {
        forgetStarted();
        offers = Robolectric.buildActivity(ZOfferActivity.class).setup();
        list = (RecyclerView) offers.get().findViewById(R.id.recycler_offers);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is only set once the first page has arrived, so its presence marks
                // the end of loading.
                return list.getAdapter() != null;
            }
        });
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns only rows that are laid out. Scrolling first
        // and idling 100 ms brings an off-screen row into layout before it is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Activity openDetail(int position) {
        row(position).findViewById(R.id.img_offer_list_item).performClick();
        // Tapping the list image starts the detail; followNext turns that intent into the running
        // detail activity.
        return ZTestSupport.followNext(offers.get());
    }

    /** Taps the first package and waits for the screen the booking chain ends on. */
    private static Intent choosePackage(final Activity detail) {
        forgetStarted();
        // Idling lays out the packages list, so getChildAt(0) finds the first package row.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) detail.findViewById(R.id.recycler_offers_detail_packages)).getChildAt(0).performClick();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        // peek rather than get leaves the intent queued, so a test can still follow it with
        // ZTestSupport.followNext.
        return shadowOf(detail).peekNextStartedActivity();
    }

    private static String call(String path, JSONObject body) {
        // Every call here is a POST with the JSON body as text, and the raw response string is
        // returned.
        return new ZRestClient(ZTestSupport.backend().getBaseUrl() + path).executeRequest("POST", body.toString());
    }

    /** The consumer service as the stand-in keeps it. */
    private static JSONObject consumerService(String serviceId) throws Exception {
        // The record is looked up by the logged-in consumer's id and the service id, so tests can
        // read its id, provider and bookedTicket.
        return new JSONObject(call("consumerservice/getConsumerServiceId",
                ZConsumerServiceParser.getConsumerJsonObject(ZApplication.getInstance().getConsumerId(), serviceId)));
    }

    /** Adds a service to the consumer's services as the add-service screen does. */
    private static String addService(String serviceId) {
        ZService service = new ZService();
        service.setServiceId(serviceId);
        // Returns the consumer-service id parsed from the add response, which tests compare with
        // the ConsumerServiceId extra.
        return ZConsumerServiceParser.getConsumerServiceId(call("consumerservice/add", ZServiceParser.getServiceJsonObject(service)));
    }

    /** Creates a ticket as the ticket screen does, on a slot of the provider. */
    private static void book(String serviceId, String providerId, String offerId, int days, int hour) {
        // Example: days = 1 and hour = 15 give tomorrow at 15:00:00.000, sent with the slot label
        // "15:00".
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ZTicket ticket = new ZTicket(serviceId, providerId, null, "Booked", start.getTimeInMillis(), hour + ":00", null, offerId);
        // Passing null for offerId books the service without tying the ticket to an offer.
        call("ticket", ZTicketParser.getTicketJsonObject(ticket));
    }

    /**
     * The launch Intent as the system gives it to a screen it recreates after killing the process:
     * parcelled, with the screen's static offer gone.
     */
    static Intent afterProcessDeath(Intent launch, Class<?> screen) throws Exception {
        // set(null, null) only works on a static field, so the screen must declare a static field
        // named offer. Otherwise getDeclaredField throws.
        Field offer = screen.getDeclaredField("offer");
        offer.setAccessible(true);
        offer.set(null, null);
        // The round trip keeps only what the Intent parcels, so the screen has to rebuild the
        // offer from its extras.
        Parcel parcel = Parcel.obtain();
        launch.writeToParcel(parcel, 0);
        // The position must be rewound to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return intent;
    }

    /** Scrolls to the end of the list and waits for the second, last page (one offer). */
    private void scrollToTheNextPage() {
        // Scrolling far past the end reaches the last row, which makes the list ask for the next
        // page.
        list.scrollBy(0, 10000);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Five offers from the first page plus one from the second gives six, so reaching
                // this count means the second page was appended.
                return list.getAdapter().getItemCount() == 6;
            }
        });
        assertEquals("Safe Wiring Check", text(row(5), R.id.txt_offer_list_item_service_name));
    }

    private boolean snackbarShown() {
        // A second of idling lets any snackbar show or dismissal settle before its state is read
        // from the screen's snackbar field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return offers.get().snackbar.isShownOrQueued();
    }

    @Test
    public void listShowsAPageOfOffersLoadsTheNextAtTheEndAndOpensTheDetail() {
        openOffers();
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(0);
        assertEquals("Summer AC Tune-up", text(first, R.id.txt_offer_list_item_service_name));
        assertEquals("AC Service", text(first, R.id.offer_service_title));
        TextView original = (TextView) first.findViewById(R.id.txt_offer_list_item_original_price);
        assertEquals("Rs. 799", original.getText().toString());
        // The original price is drawn struck through, next to the offer price.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Rs. 499", text(first, R.id.txt_offer_list_item_offer_price));
        assertEquals(View.VISIBLE, first.findViewById(R.id.relative_provider_logo).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.txt_offer_list_item_booked).getVisibility());

        scrollToTheNextPage();

        // The pest offer has no images: the detail is given the service's image instead.
        row(3).findViewById(R.id.img_offer_list_item).performClick();
        // getNextStartedActivity consumes the intent, so the detail is checked as an intent and is
        // not opened.
        Intent detail = shadowOf(offers.get()).getNextStartedActivity();
        assertEquals(ZOfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The image extra is keyed by the same name the detail gives its shared-element image.
        assertTrue(detail.getStringExtra("ZOfferDetailActivity:image").endsWith("/img/svc-pest.png"));
    }

    @Test
    public void offerBookedMeanwhileShowsItsBadgeAfterTheReloadAndOpensItsTicket() throws Exception {
        openOffers();
        // The plumbing offer starts without a badge, which shows that the badge below comes from
        // the reload.
        assertEquals(View.GONE, row(4).findViewById(R.id.txt_offer_list_item_booked).getVisibility());
        addService("svc-plumbing");
        book("svc-plumbing", "prov-aquafix", "offer-plumb-check", 1, 15);
        // What the ticket screen sets once a ticket is created.
        ZApplication.getInstance().setHasOfferTicketBooked(true);
        // Cycling the lifecycle imitates returning to the list from another screen. With the flag
        // set above, the list reloads and marks the booked offer.
        offers.pause().stop().restart().start().resume();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(4).findViewById(R.id.txt_offer_list_item_booked).getVisibility() == View.VISIBLE;
            }
        });
        // Only the offer the ticket was booked with gets a badge; the AC offer in row 0 stays
        // unmarked.
        assertEquals(View.GONE, row(0).findViewById(R.id.txt_offer_list_item_booked).getVisibility());

        row(4).findViewById(R.id.img_offer_list_item).performClick();
        Intent ticket = shadowOf(offers.get()).getNextStartedActivity();
        assertEquals(ZUpcomingActivity.class.getName(), ticket.getComponent().getClassName());
        // A booked offer opens its ticket instead of the detail, and the ticket id matches the one
        // the backend stores on the consumer service.
        assertEquals(consumerService("svc-plumbing").getString("bookedTicket"), ticket.getStringExtra("TicketId"));
        assertTrue(ticket.getBooleanExtra("IsMyService", false));
    }

    @Test
    public void choosingAPackageAddsTheServiceAttachesTheProviderAndOpensBooking() throws Exception {
        openOffers();
        // The expiry is read from the list item before the detail opens, so the booking extra can
        // be compared with it.
        long expiry = offers.get().offerAdapter.getItem(4).getOfferEndDate();
        Activity detail = openDetail(4);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Plumbing", text(screen, R.id.toolbar_title));
        assertEquals("AquaFix Plumbers", text(screen, R.id.txt_offer_detail_service_title));
        assertEquals("A plumber checks every tap, pipe and drain.", text(screen, R.id.txt_offer_detail_description));
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.linear_offer_detail_highlight_list_container)).getChildCount());
        // The shared-element name the launch gives the list image.
        assertEquals("ZOfferDetailActivity:image", ViewCompat.getTransitionName(detail.findViewById(R.id.img_offer_detail)));
        View pack = ((RecyclerView) detail.findViewById(R.id.recycler_offers_detail_packages)).getChildAt(0);
        assertEquals("Full home check", text(pack, R.id.txt_offer_detail_package_title));
        assertEquals("Rs. 499", text(pack, R.id.txt_offer_detail_package_original_price));
        assertEquals("Rs. 299", text(pack, R.id.txt_offer_detail_package_offer_price));

        Intent booking = choosePackage(detail);
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("offer-plumb-check", booking.getStringExtra("OfferId"));
        // The package extra joins the package title and its offer price.
        assertEquals("Full home check Rs. 299", booking.getStringExtra("OfferPackage"));
        assertEquals(expiry, booking.getLongExtra("OfferExpireDate", 0));
        assertEquals("prov-aquafix", booking.getStringExtra("ProviderId"));
        // Choosing the package added the service and attached the offer's provider to it, as the
        // backend record shows.
        JSONObject added = consumerService("svc-plumbing");
        assertEquals(added.getString("id"), booking.getStringExtra("ConsumerServiceId"));
        assertEquals("prov-aquafix", added.getString("provider"));
        // The detail finishes itself once booking starts.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void serviceWithBrandsAsksForTheBrandAndBookingDatesEndAtTheOfferExpiry() {
        openOffers();
        final Activity detail = openDetail(1);
        // The washer offer's service has brands, so the chain stops at brand selection first
        // instead of booking.
        Intent brandIntent = choosePackage(detail);
        assertEquals(ZBrandSelectionActivity.class.getName(), brandIntent.getComponent().getClassName());
        assertTrue(brandIntent.getBooleanExtra("IsOfferBooking", false));
        final Activity brands = ZTestSupport.followNext(detail);
        // The brand covers sit two levels below the coverflow view; their appearance means the
        // brands have loaded.
        final ViewGroup covers = (ViewGroup) ((ViewGroup) ((ViewGroup) brands.findViewById(R.id.coverflow)).getChildAt(0)).getChildAt(0);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return covers.getChildCount() > 0;
            }
        });
        covers.getChildAt(0).performClick();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return brands.isFinishing();
            }
        });
        Intent chosen = shadowOf(brands).getResultIntent();
        // The brand screen's result code and intent are handed to the detail for the request it
        // started, which lets the detail continue the chain.
        shadowOf(detail).receiveResult(brandIntent, shadowOf(brands).getResultCode(), chosen);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        Intent booking = shadowOf(detail).peekNextStartedActivity();
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(chosen.getStringExtra("ServiceBrandId"), booking.getStringExtra("ServiceBrandId"));
        assertEquals("prov-coolair", booking.getStringExtra("ProviderId"));

        // The washer offer ends in three days, before the seven days of slots.
        final ZBookingActivity screen = (ZBookingActivity) ZTestSupport.followNext(detail);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.dateSlotArrayList != null;
            }
        });
        assertFalse(screen.dateSlotArrayList.isEmpty());
        long lastDay = screen.dateSlotArrayList.get(screen.dateSlotArrayList.size() - 1).getSlotDate();
        // The last offered slot day must not be after the offer's expiry, even though the slot
        // list normally spans seven days.
        assertTrue(lastDay <= booking.getLongExtra("OfferExpireDate", 0));
    }

    @Test
    public void serviceAddedMeanwhileIsLookedUpAndAPreferredProviderBooksAtOnce() throws Exception {
        openOffers();
        Activity detail = openDetail(4);
        String added = addService("svc-plumbing");
        // The service was added after the detail opened, and the detail still finds that existing
        // consumer service instead of adding another.
        assertEquals(added, choosePackage(detail).getStringExtra("ConsumerServiceId"));

        String cleaning = addService("svc-cleaning");
        // Attaches prov-sparkle to the cleaning service with the flag set to true; the detail then
        // books with that provider directly.
        call("consumerservice/" + cleaning, ZVendorParser.getProviderJsonObject("prov-sparkle", "svc-cleaning", true));
        openOffers();
        detail = openDetail(2);
        forgetStarted();
        ((RecyclerView) detail.findViewById(R.id.recycler_offers_detail_packages)).getChildAt(0).performClick();
        // No request is needed: booking is already open.
        Intent booking = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals("prov-sparkle", booking.getStringExtra("ProviderId"));
        assertEquals(cleaning, booking.getStringExtra("ConsumerServiceId"));
    }

    @Test
    public void serviceWithAnOpenTicketOnlyShowsTheBookedMessage() {
        addService("svc-plumbing");
        // The ticket has no offer, so the service is booked but the offer itself is not.
        book("svc-plumbing", "prov-aquafix", null, 2, 9);
        openOffers();
        // Booked, but not with this offer: no badge, and the detail opens.
        assertEquals(View.GONE, row(4).findViewById(R.id.txt_offer_list_item_booked).getVisibility());
        Activity detail = openDetail(4);
        forgetStarted();
        ((RecyclerView) detail.findViewById(R.id.recycler_offers_detail_packages)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The detail refuses a second booking for the same service with a toast and starts
        // nothing.
        assertEquals("A ticket is already booked for this service", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void failedNextPageIsAskedForAgainAndNoConnectionLeavesNoProgressShowing() throws Exception {
        openOffers();
        // From here, requests get no answer, so the next-page request times out.
        ZTestSupport.unreachable();
        list.scrollBy(0, 10000);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Request Timeout: Server is not responding".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A failed page leaves no snackbar showing.
        assertFalse(snackbarShown());
        ZTestSupport.backend();
        // Scrolling up a little and back down reaches the end again. This makes the list repeat
        // the page request that failed, now against a working backend.
        list.scrollBy(0, -100);
        scrollToTheNextPage();

        openOffers();
        ZTestSupport.offline();
        list.scrollBy(0, 10000);
        // With no connection, the end of the list still leaves no snackbar.
        assertFalse(snackbarShown());
        Robolectric.buildActivity(ZOfferActivity.class).setup();
        // A list screen opened with no connection leaves its latest dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offerWithoutPackagesShowsNoPricesOnAReusedRow() {
        openOffers();
        // Clearing the packages of a row that has already been shown checks that a rebound row
        // does not keep the old prices.
        offers.get().offerAdapter.getItem(0).setPackageArrayList(null);
        list.getAdapter().notifyDataSetChanged();
        View first = row(0);
        assertEquals("Summer AC Tune-up", text(first, R.id.txt_offer_list_item_service_name));
        assertEquals("", text(first, R.id.txt_offer_list_item_original_price));
        assertEquals("", text(first, R.id.txt_offer_list_item_offer_price));
    }

    @Test
    public void bookedOfferKeepsItsTicketWhenTheMetaNamesNone() {
        String offer = "[{\"providerServiceOffer\": {\"id\": \"offer-1\"}, \"service\": {}, \"provider\": {},"
                + " \"bookedOffer\": {\"id\": \"ticket-1\"}, \"meta\": {\"consumerServiceId\": \"cs-1\"}}]";
        // The ticket id comes from bookedOffer even though meta only holds a consumerServiceId.
        assertEquals("ticket-1", ZOfferParser.getOfferArrayList(offer).get(0).getTicketId());
    }

    @Test
    public void offerDetailRecreatedAfterTheProcessWasKilledShowsTheOfferAndBooks() throws Exception {
        openOffers();
        row(4).findViewById(R.id.img_offer_list_item).performClick();
        // The launch intent is taken from the list, then rebuilt as it would arrive after the
        // process was killed, with the static offer cleared.
        Intent launch = shadowOf(offers.get()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ZOfferDetailActivity.class,
                afterProcessDeath(launch, ZOfferDetailActivity.class)).setup().get();
        assertEquals("Plumbing", text(detail.getWindow().getDecorView(), R.id.toolbar_title));
        Intent booking = choosePackage(detail);
        assertEquals(ZBookingActivity.class.getName(), booking.getComponent().getClassName());
        // The recreated detail still books the package with its title and price, so everything it
        // needs comes from the parcelled extras.
        assertEquals("Full home check Rs. 299", booking.getStringExtra("OfferPackage"));
    }
}
