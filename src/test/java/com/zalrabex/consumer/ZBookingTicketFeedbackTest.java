/*
 * Drives the booking, ticket and feedback screens under Robolectric against the backend reached
 * through ZTestSupport, starting each screen the way the screen before it does. Helpers first
 * create state over the REST API: a fresh logged-in consumer with one consumer service, then
 * optionally a ticket. They keep the resulting ids in fields, and status and consumerService later
 * read the server's view back through them. UI steps follow a fixed order: open or build an
 * activity, wait for its data, advance the main looper so posted work runs, act, then follow the
 * next started activity. Tests that pin the local clock replace the JVM default time zone, and
 * tearDown puts it back.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrabex.consumer.adapter.ZCompleteFeedbackAdapter;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZTicket;
import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZFeedbackParser;
import com.zalrabex.consumer.parser.ZOfferParser;
import com.zalrabex.consumer.parser.ZTicketParser;
import com.zalrabex.consumer.util.ZRateCardCreator;
import com.zalrabex.consumer.wheel.ArrayWheelAdapter;
import com.zalrabex.consumer.wheel.WheelView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a slot, the ticket screen (new and existing) and feedback, each from the screen that starts it. */
@RunWith(RobolectricTestRunner.class)
public class ZBookingTicketFeedbackTest {

    /**
     * Captured when the test instance is made, before any test calls pinLocalTime, so tearDown can
     * restore the JVM default zone that pinning replaces; without it a pinned zone would carry
     * into later tests in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by newConsumer and newTicket and read by status, consumerService and the intent-extra
     * assertions; a second newConsumer call in one test overwrites them with the newer consumer's
     * values.
     */
    private String serviceId, consumerServiceId, ticketId;

    @Before
    public void setUp() {
        ZTestSupport.backend();
    }

    @After
    public void tearDown() {
        // pinLocalTime changes the default zone for the whole JVM, not just for this test.
        TimeZone.setDefault(zone);
    }

    private static String call(String path, JSONObject body) {
        // Posts the JSON body to the backend's base URL plus path and returns the raw response
        // text; callers parse it themselves, for example reading "id" from a created consumer
        // service or ticket.
        return new ZRestClient(ZTestSupport.backend().getBaseUrl() + path).executeRequest("POST", body.toString());
    }

    /** A new consumer with the service and that provider in My Services. */
    private void newConsumer(String service, String providerId, boolean preferred) throws Exception {
        // A fresh phone number makes each call a separate consumer, and the REST calls that follow
        // act as that consumer.
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        serviceId = service;
        JSONObject item = new JSONObject().put("service", service).put("provider", providerId).put("isPreferredProvider", preferred);
        // This id is what the ticket and feedback screens pass on as ConsumerServiceId, so
        // assertions compare against it.
        consumerServiceId = new JSONObject(call("consumerservice/add", new JSONObject().put("arrayOrObject", item))).getString("id");
    }

    /** ...with a ticket booked in days at hh:00 (of an offer when offerId is set). */
    private void newTicket(String service, String providerId, boolean preferred, int days, int hh, String offerId) throws Exception {
        newConsumer(service, providerId, preferred);
        // The calendar follows the current default zone, so under pinLocalTime both the day offset
        // and the hour are local to the pinned clock.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        start.set(Calendar.HOUR_OF_DAY, hh);
        start.set(Calendar.MINUTE, 0);
        // Integer division drops seconds and milliseconds, so a start computed at 9:00:37.512 is
        // sent as exactly 9:00:00.000, matching the whole-hour slots the screens show.
        ZTicket ticket = new ZTicket(service, providerId, null, "Leaking tap", start.getTimeInMillis() / 60000 * 60000, null, null, offerId);
        ticketId = new JSONObject(call("ticket", ZTicketParser.getTicketJsonObject(ticket))).getString("id");
    }

    /** Taps the first view with that id once shown; starts the screen the tap opens. */
    private static Activity open(final Activity list, final int id) {
        // Each poll runs 50 ms of the main looper, so views added by posted work or by arriving
        // server data can appear between checks.
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return list.findViewById(id) != null;
            }
        });
        // Only the first matching view is clicked, which in these lists is the first item.
        list.findViewById(id).performClick();
        return ZTestSupport.followNext(list);
    }

    private ZBookingActivity openBooking(String service, String providerId) throws Exception {
        newConsumer(service, providerId, true);
        // A consumer made by newConsumer has a single service, so the first My Services item opens
        // its booking screen.
        return loaded((ZBookingActivity) open(Robolectric.buildActivity(ZMyServicesActivity.class).setup().get(),
                R.id.img_my_services_list_item));
    }

    private static ZBookingActivity loaded(final ZBookingActivity booking) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen counts as ready once its date slot list is set; the extra 500 ms lets
                // the wheels and the spinner be filled from it before a test reads them.
                return booking.dateSlotArrayList != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return booking;
    }

    private static ZUpcomingActivity openTicket(Activity list, int id) {
        final ZUpcomingActivity upcoming = (ZUpcomingActivity) open(list, id);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ticket field is filled only once the ticket arrives; callers read it right
                // away and would otherwise see null.
                return upcoming.ticket != null;
            }
        });
        return upcoming;
    }

    private static ZUpcomingActivity fromMyServices() {
        return openTicket(Robolectric.buildActivity(ZMyServicesActivity.class).setup().get(), R.id.img_my_services_list_item);
    }

    /** Drags the wheel by a number of items (positive: to later ones) and holds still before letting go. */
    private static void drag(WheelView wheel, int items) {
        // One item is taken as a third of the wheel's height, and moving the finger up (negative
        // y) scrolls to later items. For a 300-pixel wheel and items = 1, dy is -100, so at step 5
        // the finger is 50 pixels above the centre.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, dy = -items * wheel.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Thirteen events 100 ms apart: DOWN at step 0, MOVEs that reach the full offset by step
        // 10, a MOVE at step 11 that stays put, and UP at step 12. Because Math.min(step, 10)
        // keeps steps 10 and 11 on the same point, the finger is still for the last 200 ms before
        // release.
        for (int step = 0; step <= 12; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, action, x, y + dy * Math.min(step, 10) / 10, 0));
        }
        // One second of looper time lets the wheel finish scrolling and update what depends on it,
        // such as the time wheel after a date change, which
        // todayOffersOnlyTimesMoreThanTwoHoursAhead reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Copies each item's display text so that wheels can be compared as plain strings; times
     * renders them like "[9:00 AM, 12:00 PM]".
     */
    private static String[] items(ArrayWheelAdapter<String> wheel) {
        String[] texts = new String[wheel.getItemsCount()];
        for (int index = 0; index < texts.length; index++) {
            texts[index] = wheel.getItemText(index).toString();
        }
        return texts;
    }

    private static String times(ZBookingActivity booking) {
        return Arrays.toString(items(booking.timeWheelAdapter));
    }

    private static String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        // Uses the same "E : dd MMM" pattern as the date wheel's items, in the current default
        // zone and locale, so day(0) is today's item even under a pinned clock.
        return new SimpleDateFormat("E : dd MMM").format(calendar.getTime());
    }

    /** The device's local time set to hour:minute now, by its time zone. */
    private static void pinLocalTime(int hour, int minute) {
        // Minutes since midnight UTC, in 0..1439, since epoch milliseconds carry no zone.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // The remainder can be negative, so 1440 is added before taking it again, which forces the
        // offset into 0..1439. Example: at 23:00 UTC (1380), pinning 13:20 (800) gives -580 and
        // then 860.
        long offset = ((hour * 60 + minute - utcMinutes) % 1440 + 1440) % 1440;
        // Offsets above 12 hours become negative ones, keeping the zone within -11:59..+12:00: 860
        // becomes -580 minutes, a zone at UTC-9:40 where 23:00 UTC reads 13:20. The pin is exact
        // only to the minute and moves on with real time as the test runs.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "Pinned"));
    }

    private static ZUpcomingActivity book(ZBookingActivity booking) {
        // Without this flag the Book tap opens ZProfileActivity, as the first test shows; with it
        // the tap leads to the ticket screen that the cast below expects.
        ZTestSupport.prefs().edit().putBoolean("isProfileSubmitted", true).commit();
        booking.serviceIssueSpinner.setSelection(0);
        // The 200 ms idle lets the spinner's selection reach the screen before Book is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        booking.btnBook.performClick();
        return (ZUpcomingActivity) ZTestSupport.followNext(booking);
    }

    private static Intent next(Activity activity) {
        // Takes the next recorded started intent and removes it, so each intent is read once;
        // returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ZFeedbackActivity feedback(ZUpcomingActivity upcoming, boolean complete) {
        (complete ? upcoming.txtConfirmDecline : upcoming.txtComplete).performClick();
        final ZFeedbackActivity feedback = (ZFeedbackActivity) ZTestSupport.followNext(upcoming);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The feedback screen counts as ready once its list has an adapter; the 500 ms
                // idle afterwards lets the rows be laid out.
                return list(feedback).getAdapter() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return feedback;
    }

    private static ListView list(Activity feedback) {
        return (ListView) feedback.findViewById(R.id.list_feedback);
    }

    private static void rate(Activity feedback, float stars) {
        ((RatingBar) feedback.findViewById(R.id.rating_agent_info)).setRating(stars);
        // The 1.5 s idle lets the screen react to the new rating before a test checks the question
        // list, which a low rating shows and a higher one hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void submit(Activity feedback) {
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
    }

    /** The view of that id in the popup shown last, once there. */
    private static View popup(final Activity activity, final int id) {
        // A one-slot array, because the anonymous Callable can capture only final locals yet must
        // hand the found view back.
        final View[] view = new View[1];
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Popups are added to the window manager as separate root views, so the newest one
                // is last in this list.
                List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
                view[0] = views.get(views.size() - 1).findViewById(id);
                return view[0] != null;
            }
        });
        return view[0];
    }

    private String status() throws Exception {
        // The ticket's server-side status for ticketId, such as "completed", "declined" or
        // "cancelled" in the tests below.
        return new JSONObject(call("ticket/byId", new JSONObject().put("id", ticketId))).getString("status");
    }

    private JSONObject consumerService() throws Exception {
        // Looked up by serviceId; the tests check its bookedTicket and isPreferredProvider fields.
        return new JSONObject(call("consumerservice/getConsumerServiceId", new JSONObject().put("service", serviceId)));
    }

    private static void assertClosesWith101(ZFeedbackActivity feedback, ZUpcomingActivity upcoming) {
        // Three seconds gives the feedback screen time to finish after its thank-you popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(feedback.isFinishing());
        assertEquals(101, shadowOf(feedback).getResultCode());
        // Results are not routed between these separately built activities, so code 101 is handed
        // to the ticket screen here, and the ticket screen must then finish as well.
        shadowOf(upcoming).receiveResult(feedback.getIntent(), 101, null);
        assertTrue(upcoming.isFinishing());
    }

    @Test
    public void bookingLoadsIssuesRateCardAndSlotsChecksTheIssueAndOpensTheProfileFirst() throws Exception {
        ZBookingActivity booking = openBooking("svc-plumbing", "prov-aquafix");

        // Position 2 is "Other" and the prompt entry is selected at first, so Book has to be
        // refused until a real type is picked.
        assertEquals(3, booking.serviceIssueSpinner.getCount());
        assertEquals("Other", booking.serviceIssueSpinner.getItemAtPosition(2));
        assertEquals("Select service type", booking.serviceIssueSpinner.getSelectedItem());
        String[] dates = items(booking.dateWheelAdapter);
        // The date wheel ends six days from today; whether today itself is offered depends on the
        // remaining time slots, as todayOffersOnlyTimesMoreThanTwoHoursAhead shows.
        assertEquals(day(6), dates[dates.length - 1]);
        assertEquals("[9:00 AM, 12:00 PM, 3:00 PM, 6:00 PM]", times(booking));

        booking.findViewById(R.id.btn_booking_rate_card).performClick();
        assertTrue(booking.popupWindow.isShowing());
        WebView card = (WebView) booking.popupWindow.getContentView().findViewById(R.id.web_booking_rate_card);
        // The rate card is loaded as HTML data into the popup's WebView and must contain the
        // provider's name.
        assertTrue(shadowOf(card).getLastLoadData().data.contains("AquaFix Plumbers"));
        booking.popupWindow.getContentView().findViewById(R.id.btn_booking_rate_card_ok).performClick();
        assertFalse(booking.popupWindow.isShowing());

        // With the prompt still selected, Book only shows a toast and starts nothing.
        booking.btnBook.performClick();
        assertEquals("Please select a service type", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(booking).getNextStartedActivity());
        booking.serviceIssueSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        booking.btnBook.performClick();
        // Without the isProfileSubmitted flag that book sets, booking first goes to the profile
        // screen, which gets the drafted ticket as a parcel and has IsBooking set.
        Intent next = shadowOf(booking).getNextStartedActivity();
        assertEquals(ZProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsBooking", false));
        ZTicket ticket = next.getParcelableExtra("TicketParceLable");
        assertEquals("Blocked drain", ticket.getDescription());
        assertEquals("3:00 PM", ticket.getTime());
        // Wheels left alone rest on their middle items: the date at index length / 2, and 3:00 PM,
        // index 2 of four times.
        assertEquals(dates[dates.length / 2] + " 15:00:00", new SimpleDateFormat("E : dd MMM HH:mm:ss").format(ticket.getUtcStartTime()));
        assertTrue(booking.isFinishing());
    }

    @Test
    public void rateCardShowsATitleWithQuotesAsItsText() throws Exception {
        String title = "Tap & \"washer\" fitting";
        String page = ZRateCardCreator.rateCardContent(title);
        // The page embeds the title as a script literal between "var text = " (11 characters) and
        // ";document". Reading it back as a JSON string and then HTML-decoding it must give the
        // title unchanged, so the quotes and the ampersand have to survive both escapings.
        String text = page.substring(page.indexOf("var text = ") + 11, page.indexOf(";document"));
        assertEquals(title, Html.fromHtml((String) new JSONTokener(text).nextValue(), 0).toString());
    }

    @Test
    public void todayOffersOnlyTimesMoreThanTwoHoursAhead() throws Exception {
        // At 13:20 the cut-off is 15:20, so today's 3:00 PM slot drops out and only 6:00 PM
        // remains.
        pinLocalTime(13, 20);
        ZBookingActivity booking = openBooking("svc-plumbing", "prov-aquafix");
        // Ten items back reaches the first date from any start on a wheel of at most seven dates.
        drag(booking.dateWheelView, -10);
        assertEquals(day(0), items(booking.dateWheelAdapter)[0]);
        assertEquals("[6:00 PM]", times(booking));
        assertEquals("6:00 PM", book(booking).ticket.getTime());

        // Slots read at 11:50, today chosen at 13:20: the time booked is the one the wheel shows.
        pinLocalTime(11, 50);
        // Rebuilt from the same intent so that the slots are fetched under the 11:50 clock, when
        // 3:00 PM is still more than two hours ahead; the assertions then require today's times to
        // be worked out again at 13:20.
        booking = loaded(Robolectric.buildActivity(ZBookingActivity.class, booking.getIntent()).setup().get());
        pinLocalTime(13, 20);
        drag(booking.dateWheelView, -10);
        assertEquals("[6:00 PM]", times(booking));
        assertEquals("6:00 PM", book(booking).ticket.getTime());

        // At 22:30 no slot today is more than two hours ahead, so today is left out while the
        // wheel still holds six dates, the first of them tomorrow.
        pinLocalTime(22, 30);
        booking = loaded(Robolectric.buildActivity(ZBookingActivity.class, booking.getIntent()).setup().get());
        String[] dates = items(booking.dateWheelAdapter);
        assertEquals(6, dates.length);
        assertEquals(day(1), dates[0]);
    }

    @Test
    public void aFirstSlotInfoWithoutBodyOrNoConnectionEndTheWait() throws Exception {
        // Only the intent is kept; it carries the extras that My Services puts for this service.
        Intent intent = openBooking("svc-plumbing", "prov-aquafix").getIntent();
        ActivityController<ZBookingActivity> controller = Robolectric.buildActivity(ZBookingActivity.class, intent);
        // This first screen loads normally and is later paused and resumed while offline.
        loaded(controller.setup().get());

        // A server that answers every call with an empty body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Port 0 on the loopback address lets the system pick a free port.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 200 response with no body at all.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        // With z.base.url aimed at this server, the booking screen built next must end its
        // progress wait even though the answer has no body.
        System.setProperty("z.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v0.4/");
        Robolectric.buildActivity(ZBookingActivity.class, intent).setup();
        ZTestSupport.waitForProgressHidden();
        // stop(0) shuts the server at once, without waiting for open exchanges.
        server.stop(0);

        ZTestSupport.offline();
        // Resuming the loaded screen while offline must show the connection toast and leave the
        // latest dialog hidden.
        controller.pause().resume();
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An offer booking started offline must likewise leave no dialog showing.
        Robolectric.buildActivity(ZBookingActivity.class, new Intent(intent).putExtra("OfferId", "offer-washer-care")).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offerBookingChecksTheDateShowsThePackageAndEndsWithTheOffer() throws Exception {
        // A new consumer whose washer service has prov-coolair as its preferred provider.
        newConsumer("svc-washer", "prov-coolair", true);
        // The second offer in the list is the washer one; its consumer service, service, provider
        // and offer ids feed the intent below.
        ZOffer washer = ZOfferParser.getOfferArrayList(call("consumer/offers", new JSONObject().put("limit", 5))).get(1);
        // The extras ZOfferDetailActivity.showBookingActivity puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZBookingActivity.class)
                .putExtra("ConsumerServiceId", washer.getConsumerServiceId()).putExtra("ServiceId", washer.getService().getServiceId())
                .putExtra("ProviderId", washer.getProvider().getProviderId()).putExtra("ServiceImgUrl", washer.getService().getServiceImgUrl())
                .putExtra("ServiceName", washer.getService().getServiceName()).putExtra("OfferId", washer.getOfferId())
                .putExtra("OfferExpireDate", washer.getOfferEndDate()).putExtra("OfferPackage", "Front load Rs. 399");
        // Only created, not started, so no slot answer has arrived when Book is tapped.
        ActivityController<ZBookingActivity> controller = Robolectric.buildActivity(ZBookingActivity.class, intent).create();
        // Tapped before the slots have arrived: an offer has no issue to choose, only a date.
        controller.get().btnBook.performClick();
        assertEquals("Please select a service date", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Starting, resuming and showing the screen lets the slots load.
        ZBookingActivity booking = loaded(controller.start().resume().visible().get());

        // An offer booking hides the issue spinner, leaves it without an adapter, and puts the
        // package text in the problem label.
        assertEquals(View.GONE, booking.serviceIssueSpinner.getVisibility());
        assertNull(booking.serviceIssueSpinner.getAdapter());
        assertEquals("Front load Rs. 399", ((TextView) booking.findViewById(R.id.txt_booking_driver_select_your_problem)).getText().toString());
        String[] dates = items(booking.dateWheelAdapter);
        // Here the date wheel is expected to end three days ahead, sooner than the six days of an
        // ordinary booking.
        assertEquals(day(3), dates[dates.length - 1]);

        ZTicket ticket = book(booking).ticket;
        // The booked ticket keeps the offer id and uses the package text as its description.
        assertEquals("offer-washer-care", ticket.getOfferId());
        assertEquals("Front load Rs. 399", ticket.getDescription());
    }

    @Test
    public void newTicketShowsTheSlotConfirmBooksItAndDoneCloses() throws Exception {
        // book leads straight to the ticket screen, which holds the ticket before it is confirmed.
        ZUpcomingActivity upcoming = book(openBooking("svc-plumbing", "prov-aquafix"));
        ZTicket ticket = upcoming.ticket;
        // Day of month, month, weekday, time and description sit in five text views; joined with
        // spaces they must match the start formatted as "d MMM EEEE", then "3:00 PM Leaking tap".
        assertEquals(new SimpleDateFormat("d MMM EEEE").format(ticket.getUtcStartTime()) + " 3:00 PM Leaking tap", upcoming.txtServiceDate.getText()
                + " " + upcoming.txtServiceMonth.getText() + " " + upcoming.txtServiceDay.getText() + " " + upcoming.txtServiceTime.getText()
                + " " + upcoming.txtDescription.getText());

        // A second ticket screen built from the same intent; its phone/cancel button simply closes
        // it.
        ZUpcomingActivity other = Robolectric.buildActivity(ZUpcomingActivity.class, upcoming.getIntent()).setup().get();
        other.txtPhoneCancel.performClick();
        assertTrue(other.isFinishing());

        // Confirming books the ticket: the thank-you popup appears and the consumer service then
        // has a bookedTicket.
        upcoming.txtConfirmDecline.performClick();
        TextView thanks = (TextView) popup(upcoming, R.id.txt_thank_you_message);
        assertEquals("Thank you! Your ticket is booked", thanks.getText().toString());
        assertTrue(consumerService().has("bookedTicket"));
        // The popup's button dismisses it and closes the screen.
        popup(upcoming, R.id.btn_thank_you).performClick();
        assertFalse(upcoming.popupWindow.isShowing());
        assertTrue(upcoming.isFinishing());
    }

    @Test
    public void aSlotFilledMeanwhileAnswers500AndIsNoLongerOffered() throws Exception {
        // prov-sparkle's slots are 8:00 AM, 11:00 AM, 2:00 PM and 5:00 PM; the wheel starts on
        // index 2, 2:00 PM, so one item later is 5:00 PM.
        ZBookingActivity booking = openBooking("svc-plumbing", "prov-sparkle");
        drag(booking.timeWheelView, 1);
        ZUpcomingActivity upcoming = book(booking);
        ZTicket ticket = upcoming.ticket;
        assertEquals("5:00 PM", ticket.getTime());
        // The first consumer's session values, saved because newConsumer logs in again and
        // overwrites them.
        String id = ZTestSupport.prefs().getString("id", null), key = ZTestSupport.prefs().getString("myservicekey", null);

        // Meanwhile another consumer takes the slot's only place; then this device is the first one's again.
        newConsumer("svc-plumbing", "prov-sparkle", false);
        // Booked directly through the API at exactly the first ticket's start and with the same
        // provider.
        ZTicket taken = new ZTicket("svc-plumbing", "prov-sparkle", null, "Leaking tap", ticket.getUtcStartTime(), null, null, null);
        call("ticket", ZTicketParser.getTicketJsonObject(taken));
        // Restoring both values makes the app's later requests act as the first consumer again.
        ZTestSupport.prefs().edit().putString("id", id).putString("myservicekey", key).commit();

        // Confirming now fails: a toast explains why, the screen stays open and no thank-you popup
        // is ever created.
        upcoming.txtConfirmDecline.performClick();
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("The Slot is already booked", ShadowToast.getTextOfLatestToast());
        assertFalse(upcoming.isFinishing());
        assertNull(upcoming.popupWindow);

        // A fresh booking screen no longer lists the filled 5:00 PM slot.
        booking = loaded(Robolectric.buildActivity(ZBookingActivity.class, booking.getIntent()).setup().get());
        assertEquals("[8:00 AM, 11:00 AM, 2:00 PM]", times(booking));
    }

    @Test
    public void ticketWithAnAgentShowsItCallsAndLeadsToFeedback() throws Exception {
        // A ticket for tomorrow at 9:00 whose screen shows an agent's name, rating and phone
        // number.
        newTicket("svc-plumbing", "prov-aquafix", false, 1, 9, null);
        ZUpcomingActivity upcoming = fromMyServices();
        assertEquals("Ravi Kumar", upcoming.txtUpcomingTitle.getText().toString());
        assertEquals(4.5f, upcoming.providerRatingBar.getRating(), 0.01f);
        assertEquals("919811111111", upcoming.txtPhoneCancel.getText().toString());

        // Without CALL_PHONE the tap first asks in a dialog; accepting it requests the permission,
        // and no call starts yet.
        upcoming.txtPhoneCancel.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().endsWith("Call Phone Permission"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(upcoming).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(next(upcoming).getAction()));
        // Once the permission is granted, the same tap dials the agent's number with a plus
        // prefix.
        shadowOf(upcoming.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        upcoming.txtPhoneCancel.performClick();
        Intent dial = next(upcoming);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+919811111111", dial.getDataString());

        // With an agent, txtConfirmDecline leads to service-complete feedback carrying the ticket
        // and consumer service ids, and txtComplete leads to decline feedback.
        upcoming.txtConfirmDecline.performClick();
        Intent complete = next(upcoming);
        assertEquals("servicecomplete", complete.getStringExtra("FeedbackType"));
        assertEquals(ticketId, complete.getStringExtra("TicketId"));
        assertEquals(consumerServiceId, complete.getStringExtra("ConsumerServiceId"));
        upcoming.txtComplete.performClick();
        assertEquals("servicedecline", next(upcoming).getStringExtra("FeedbackType"));
    }

    @Test
    public void upcomingTicketWithoutAgentOffersCancelWhichCancelsIt() throws Exception {
        newTicket("svc-plumbing", "prov-sparkle", false, 1, 11, null);
        final ZUpcomingActivity upcoming = fromMyServices();
        // This ticket shows no agent, so the extra buttons are hidden and the phone button becomes
        // Cancel.
        assertEquals(View.GONE, upcoming.linearButtonContainer.getVisibility());
        assertEquals("Cancel", upcoming.txtPhoneCancel.getText().toString());

        upcoming.txtPhoneCancel.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to cancel this booking?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting cancels the ticket on the server and closes the screen; the wait sees the
        // screen finish before the status is read.
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upcoming.isFinishing();
            }
        });
        assertEquals("cancelled", status());

        // The ticket never arrives: the button only closes the screen.
        ZTestSupport.unreachable();
        // A screen whose ticket never loads must still close from the same button once its
        // progress is hidden.
        ZUpcomingActivity empty = Robolectric.buildActivity(ZUpcomingActivity.class, upcoming.getIntent()).setup().get();
        ZTestSupport.waitForProgressHidden();
        empty.txtPhoneCancel.performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void pastTicketWithoutAgentOffersOnlyDecline() throws Exception {
        // Pinned to 13:20 so that a ticket today at 8:00 is in the past, whatever the real time
        // is.
        pinLocalTime(13, 20);
        newTicket("svc-plumbing", "prov-sparkle", false, 0, 8, null);
        ZUpcomingActivity upcoming = fromMyServices();
        // A past ticket without an agent hides the call/cancel and confirm buttons, leaving only
        // decline.
        assertEquals(View.INVISIBLE, upcoming.txtPhoneCancel.getVisibility());
        assertEquals(View.GONE, upcoming.txtConfirmDecline.getVisibility());
        assertEquals("Decline Service", upcoming.txtComplete.getText().toString());
        upcoming.txtComplete.performClick();
        Intent decline = next(upcoming);
        assertEquals("servicedecline", decline.getStringExtra("FeedbackType"));
        assertEquals(ticketId, decline.getStringExtra("TicketId"));
    }

    @Test
    public void completedServiceRatedLowAnswersTheQuestionsAndCloses() throws Exception {
        newTicket("svc-plumbing", "prov-aquafix", false, 1, 12, null);
        ZUpcomingActivity upcoming = fromMyServices();
        ZFeedbackActivity feedback = feedback(upcoming, true);
        ListView list = list(feedback);
        // The question list stays hidden until a rating is set, and submitting without a rating is
        // refused.
        assertEquals(View.GONE, list.getVisibility());
        submit(feedback);
        assertEquals("Please select feedback!", ShadowToast.getTextOfLatestToast());

        // Two stars bring up three questions.
        rate(feedback, 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Did the agent arrive on time?", ((TextView) list.getChildAt(0).findViewById(R.id.img_feedback_list_item_feedback)).getText());
        // Yes on the first question, No on the second, nothing on the third.
        list.getChildAt(0).findViewById(R.id.img_feedback_list_item_yes).performClick();
        list.getChildAt(1).findViewById(R.id.img_feedback_list_item_no).performClick();
        // Scrolled to the last question and back, each row shows its own question's answer.
        list.scrollListBy(list.getHeight());
        // After the scroll, row 2's child index is its position minus the first visible position;
        // the unanswered third question must not show a Yes carried over from another row.
        assertFalse(list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.img_feedback_list_item_yes).isSelected());
        list.scrollListBy(-list.getHeight());
        assertTrue(list.getChildAt(0).findViewById(R.id.img_feedback_list_item_yes).isSelected());
        // The payload built from the adapter lists only the answered questions, Yes as 1 and No as
        // 0; the rating is the first argument.
        JSONObject sent = ZFeedbackParser.feedbackServiceCompleteJSONObject(2, ticketId, (ZCompleteFeedbackAdapter) list.getAdapter());
        assertEquals("[{\"questionId\":\"q-ontime\",\"reply\":1},{\"questionId\":\"q-clean\",\"reply\":0}]",
                sent.getJSONObject("serviceComplete").getJSONArray("replies").toString());
        submit(feedback);

        // Submitting shows the thank-you popup, marks the ticket completed, and closes both
        // screens with 101.
        popup(feedback, R.id.txt_thank_you_message);
        assertEquals("completed", status());
        assertClosesWith101(feedback, upcoming);
    }

    @Test
    public void fromThreeStarsANotPreferredProviderIsOfferedAsPreferred() throws Exception {
        newTicket("svc-plumbing", "prov-aquafix", false, 1, 15, null);
        ZFeedbackActivity feedback = feedback(fromMyServices(), true);
        rate(feedback, 2);
        // Going from two stars to three hides the low-rating questions again.
        rate(feedback, 3);
        assertEquals(View.GONE, list(feedback).getVisibility());
        // A provider that is not yet preferred and gets three stars is offered as preferred; Yes
        // sets isPreferredProvider on the consumer service before the thanks.
        submit(feedback);
        TextView ask = (TextView) popup(feedback, R.id.txt_feedback_popup_message);
        assertEquals("Do you want to add AquaFix Plumbers as your preferred provider?", ask.getText().toString());
        popup(feedback, R.id.btn_feedback_popup_yes).performClick();
        popup(feedback, R.id.txt_thank_you_message);
        assertTrue(consumerService().getBoolean("isPreferredProvider"));

        // A new consumer whose provider is already preferred: a four-star rating ends with the
        // thank-you popup and a completed ticket.
        newTicket("svc-plumbing", "prov-aquafix", true, 1, 9, null);
        feedback = feedback(fromMyServices(), true);
        rate(feedback, 4);
        submit(feedback);
        popup(feedback, R.id.txt_thank_you_message);
        assertEquals("completed", status());
    }

    @Test
    public void declinedServiceTakesOneReasonFromTheList() throws Exception {
        newTicket("svc-plumbing", "prov-aquafix", false, 1, 18, null);
        ZUpcomingActivity upcoming = fromMyServices();
        ZFeedbackActivity feedback = feedback(upcoming, false);
        // Decline feedback shows a titled list of reasons and will not submit until one is chosen.
        assertEquals("Share your feedback", ((TextView) feedback.findViewById(R.id.txt_feedback_title)).getText().toString());
        submit(feedback);
        assertEquals("Please select feedback!", ShadowToast.getTextOfLatestToast());

        // Each reason is a TextView row; the one at index 1 is picked.
        TextView reason = (TextView) list(feedback).getChildAt(1);
        assertEquals("The agent asked for extra money", reason.getText().toString());
        reason.performClick();
        submit(feedback);
        popup(feedback, R.id.txt_thank_you_message);
        // The ticket is then declined on the server, and both screens close with 101.
        assertEquals("declined", status());
        assertClosesWith101(feedback, upcoming);
    }

    @Test
    public void ticketFromTheOfferListsHandsOnItsConsumerService() throws Exception {
        // A ticket booked through offer-ac-tuneup for a consumer who has prov-coolair as preferred
        // provider.
        newTicket("svc-ac", "prov-coolair", true, 1, 10, "offer-ac-tuneup");
        ZOffer offer = ZOfferParser.getOfferArrayList(call("consumer/offers", new JSONObject().put("limit", 5))).get(0);
        assertEquals("offer-ac-tuneup", offer.getOfferId());
        // The provider's screen as ZProviderDetailActivity.launchProviderDetail starts it.
        ZProviderDetailActivity.provider = offer.getProvider();
        // The provider is put in the static field before the screen is built, then the extras
        // follow; IsPreferredProvider is false here.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ZProviderDetailActivity.class)
                .putExtra(ZProviderDetailActivity.EXTRA_SERVICE_NAME, offer.getService().getServiceName())
                .putExtra("ServiceId", "svc-ac").putExtra("ConsumerServiceId", consumerServiceId).putExtra("IsPreferredProvider", false);
        // Opening the offer's ticket from the provider screen passes on the consumer service id,
        // and the ticket screen gets isPreferredProvider true even though the provider screen was
        // started with false.
        ZUpcomingActivity upcoming = openTicket(Robolectric.buildActivity(ZProviderDetailActivity.class, detail).setup().get(), R.id.img_offer_list_item);
        assertEquals(consumerServiceId, upcoming.getIntent().getStringExtra("ConsumerServiceId"));
        assertTrue(upcoming.getIntent().getBooleanExtra("isPreferredProvider", false));

        // Reached from the offers screen instead, confirming leads on to feedback with the same
        // consumer service id.
        upcoming = openTicket(Robolectric.buildActivity(ZOfferActivity.class).setup().get(), R.id.img_offer_list_item);
        upcoming.txtConfirmDecline.performClick();
        assertEquals(consumerServiceId, next(upcoming).getStringExtra("ConsumerServiceId"));
    }
}
