/*
 * Drives the profile screen under Robolectric against the backend from ZTestSupport. It covers a
 * first save from the drawer, every validation message, a returning consumer's prefilled form, the
 * booking path on to the ticket, the terms link, and a profile read whose body cannot be parsed.
 * Each test logs in, opens the screen through open(), which blocks until the city spinner has an
 * adapter, and then acts like a user through pick, type and submit. setUp copies everything
 * printed to System.out into requests, so assertions can check which backend routes were called,
 * and tearDown puts stdout and the spinner property back.
 */
package com.zalrabex.consumer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZProfile;
import com.zalrabex.consumer.model.ZTicket;
import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZProfileParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZProfileActivityTest {

    /**
     * Keeps the real System.out so tearDown can restore it; without that, every later test would
     * keep printing through this test's wrapper and into a buffer nobody reads.
     */
    private PrintStream out;
    /**
     * Filled anew for each test because setUp replaces it; assertions only search it with
     * contains, so they check whether a route appeared, never how many times.
     */
    private ByteArrayOutputStream requests;

    @Before
    public void setUp() {
        // The same call the tests make after ZTestSupport.unreachable() to get the working backend
        // back, so every test starts against it whatever an earlier test left.
        ZTestSupport.backend();
        // Spinners tell their listener once, as on a device (Robolectric's default tells it twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The stand-in logs each request it answers; a copy of that log shows which calls were made.
        out = System.out;
        requests = new ByteArrayOutputStream();
        // Autoflush is on so each copied line reaches the buffer as soon as it is printed.
        final PrintStream copy = new PrintStream(requests, true);
        // Only println(String) is overridden: text written with print, printf or println of
        // another type still reaches the console but never lands in requests.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                copy.println(line);
            }
        });
    }

    @After
    public void tearDown() {
        System.setOut(out);
        // Clearing the property sends later test classes back to Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * setup() runs the activity through create, start and resume; waiting for any city list here
     * means every test begins with both spinners filled.
     */
    private ZProfileActivity open(Intent intent) {
        final ZProfileActivity profile = Robolectric.buildActivity(ZProfileActivity.class, intent).setup().get();
        waitForCities(profile, null);
        return profile;
    }

    /**
     * IsBooking false is the drawer path, where submit expects the screen to finish rather than go
     * on to a ticket.
     */
    private Intent fromDrawer() {
        return new Intent(RuntimeEnvironment.getApplication(), ZProfileActivity.class).putExtra("IsBooking", false);
    }

    /**
     * With first null any city adapter satisfies the wait. With a name, the wait holds until item
     * 0 equals it, which is how pick knows the list for the newly chosen state has replaced the
     * old one.
     */
    private void waitForCities(final ZProfileActivity profile, final String first) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner city = (Spinner) profile.findViewById(R.id.spinner_profile_city);
                return city.getAdapter() != null && (first == null || first.equals(city.getAdapter().getItem(0)));
            }
        });
        // Runs the main-looper work that the adapter change queued before the caller touches the
        // spinner.
        idle(0);
    }

    private void idle(int seconds) {
        // Moves the main clock seconds*1000+100 ms: idle(0) is 100 ms and idle(3) is 3100 ms, so
        // tasks posted exactly on the boundary still run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
    }

    private Spinner spinner(ZProfileActivity profile, int id) {
        return (Spinner) profile.findViewById(id);
    }

    private void type(ZProfileActivity profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    /**
     * The order matters: if the city were set before the new state's list arrived, the index would
     * select from the previous state's cities.
     */
    private void pick(ZProfileActivity profile, int state, String firstCity, int city) {
        spinner(profile, R.id.spinner_profile_state).setSelection(state);
        idle(0);
        waitForCities(profile, firstCity);
        spinner(profile, R.id.spinner_profile_city).setSelection(city);
        idle(0);
    }

    private void submit(final ZProfileActivity profile) {
        // The next menu item is the submit action. The popup is read by reflection and polled
        // until it shows, because it only appears after the server answers.
        shadowOf(profile).clickMenuItem(R.id.action_next);
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = ReflectionHelpers.getField(profile, "popupMessage");
                return popup != null && popup.isShowing();
            }
        });
        PopupWindow popup = ReflectionHelpers.getField(profile, "popupMessage");
        assertEquals("Thank you! Your profile is saved",
                ((TextView) popup.getContentView().findViewById(R.id.txt_thank_you_message)).getText().toString());
        // Advances the clock 3.1 s after the popup shows; by then the screen must be finishing.
        idle(3);
        assertTrue(profile.isFinishing());
    }

    /**
     * Reads the stored consumer back with a GET that has no body, so tests check what the server
     * kept and not only what the screen shows.
     */
    private JSONObject savedConsumer() throws Exception {
        return new JSONObject(new ZRestClient(ZTestSupport.backend().getBaseUrl() + "consumer/findone").executeRequest("GET", null));
    }

    @Test
    public void firstProfileFromDrawerIsSavedWithTermsAndReturnsToHome() throws Exception {
        // A new phone gives a consumer with no profile yet; the pincode passed at login is
        // expected to show up prefilled on the form.
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZProfileActivity profile = open(fromDrawer());
        assertEquals("560001", ((EditText) profile.findViewById(R.id.edt_profile_pincode)).getText().toString());
        // State 0 and city 1 by index; the server checks below show which names those indexes
        // sent.
        pick(profile, 0, "Bengaluru", 1);
        type(profile, R.id.edt_profile_name, "Meera Iyer");
        type(profile, R.id.edt_profile_address, "4 Lake Road, Gokulam");
        ((CheckBox) profile.findViewById(R.id.check_term_condition)).setChecked(true);
        submit(profile);

        assertTrue(requests.toString().contains("POST /api/v0.4/consumer/update"));
        assertTrue(requests.toString().contains("POST /api/v0.4/consumer/setTerms"));
        // 102 is the result code the screen sets before finishing on this path.
        assertEquals(102, shadowOf(profile).getResultCode());
        assertTrue(ZTestSupport.prefs().getBoolean("isProfileSubmitted", false));
        assertEquals("Meera Iyer", ZTestSupport.prefs().getString("userName", null));
        JSONObject saved = savedConsumer();
        assertEquals("Meera Iyer", saved.getString("fullName"));
        assertEquals("Karnataka", saved.getString("state"));
        assertEquals("Mysuru", saved.getString("city"));
    }

    @Test
    public void eachCheckShowsItsMessageAndNothingIsSent() {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZProfileActivity profile = open(fromDrawer());
        // Each row holds a name, an address and the toast expected. The rows follow the order of
        // the screen's checks, because each row leaves every later field invalid. For example, the
        // second row has a non-empty name that the screen rejects before it ever looks at the
        // address.
        String[][] steps = {
                {"", "", "Please enter your name"},
                {"R2 D2", "", "Please enter a valid name"},
                {"Meera Iyer", "", "Please enter your address"},
                {"Meera Iyer", "4 Lake Road #2", "Please enter a valid address"},
                {"Meera Iyer", "4 Lake Road", "Please select your state"}};
        // No state is chosen during the loop, so the last row gets as far as the state check.
        for (String[] step : steps) {
            type(profile, R.id.edt_profile_name, step[0]);
            type(profile, R.id.edt_profile_address, step[1]);
            shadowOf(profile).clickMenuItem(R.id.action_next);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // After city index 2 the screen still asks for a city, while index 0 passes that check
        // below.
        pick(profile, 0, "Bengaluru", 2);
        shadowOf(profile).clickMenuItem(R.id.action_next);
        assertEquals("Please select your city", ShadowToast.getTextOfLatestToast());
        spinner(profile, R.id.spinner_profile_city).setSelection(0);
        idle(0);
        // The pincode arrives prefilled from login, so it has to be emptied to reach the pincode
        // check.
        type(profile, R.id.edt_profile_pincode, "");
        shadowOf(profile).clickMenuItem(R.id.action_next);
        assertEquals("Please enter 6 digit pincode!", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.edt_profile_pincode, "560001");
        shadowOf(profile).clickMenuItem(R.id.action_next);
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        // Gives the clock 1.1 s so that a request sent by mistake would already be in the log when
        // it is searched.
        idle(1);
        assertFalse(requests.toString().contains("consumer/update"));
    }

    @Test
    public void returningConsumerSeesSavedCityAndSavesWithoutTermsStep() throws Exception {
        // The phone is kept so that the same consumer can log in again after the profile is
        // stored.
        String phone = ZTestSupport.newPhone();
        ZTestSupport.login(phone, "400001");
        ZProfile saved = new ZProfile();
        saved.setUserName("Kabir Shah");
        saved.setAddress("7 FC Road");
        saved.setPinCode(400001);
        saved.setState("Maharashtra");
        saved.setCity("Pune");
        // Stores the profile on the server directly, before the screen exists, so the screen must
        // load it rather than receive it from the test.
        new ZRestClient(ZTestSupport.backend().getBaseUrl() + "consumer/update")
                .executeRequest("POST", ZProfileParser.userProfileJsonObject(saved).toString());
        ZTestSupport.login(phone, "400001");

        ZProfileActivity profile = open(fromDrawer());
        assertEquals("Kabir Shah", ((EditText) profile.findViewById(R.id.edt_profile_name)).getText().toString());
        assertEquals("Maharashtra", spinner(profile, R.id.spinner_profile_state).getSelectedItem());
        assertEquals("Pune", spinner(profile, R.id.spinner_profile_city).getSelectedItem());
        // A returning consumer sees no terms block, and the assertions after submit show that no
        // setTerms call is made either.
        assertEquals(View.GONE, profile.findViewById(R.id.layout_profile_term_and_condition).getVisibility());

        type(profile, R.id.edt_profile_address, "9 FC Road");
        submit(profile);
        assertTrue(requests.toString().contains("POST /api/v0.4/consumer/update"));
        assertFalse(requests.toString().contains("consumer/setTerms"));
        // Each savedConsumer call is a fresh GET, so both fields are read from the server after
        // the save.
        assertEquals("9 FC Road", savedConsumer().getString("address"));
        assertEquals("Pune", savedConsumer().getString("city"));
    }

    @Test
    public void openedFromBookingGoesOnToTheTicket() {
        ZTestSupport.login(ZTestSupport.newPhone(), "560034");
        ZTicket ticket = new ZTicket("svc-plumbing", "prov-aquafix", null, "Tap leaking", 1700000000000L, "10:00 AM", "", null);
        // The ticket travels in TicketParceLable and is expected to come out unchanged in the
        // intent that follows the save.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZProfileActivity.class)
                .putExtra("IsBooking", true).putExtra("TicketParceLable", ticket);
        ZProfileActivity profile = open(intent);
        pick(profile, 0, "Bengaluru", 0);
        type(profile, R.id.edt_profile_name, "Meera Iyer");
        type(profile, R.id.edt_profile_address, "4 Lake Road");
        ((CheckBox) profile.findViewById(R.id.check_term_condition)).setChecked(true);
        submit(profile);
        // On the booking path the save goes on to the upcoming screen instead of only finishing.
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ZUpcomingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Tap leaking", ((ZTicket) next.getParcelableExtra("TicketParceLable")).getDescription());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZProfileActivity profile = open(fromDrawer());
        profile.findViewById(R.id.txt_profile_term_and_condition).performClick();
        // peek leaves the intent queued so that followNext can still launch it; the URL extra is
        // read from it first and compared with what the web view loaded.
        Intent next = shadowOf(profile).peekNextStartedActivity();
        ZTermConditionActivity terms = (ZTermConditionActivity) ZTestSupport.followNext(profile);
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(next.getStringExtra("TermAndCondition"),
                shadowOf((WebView) terms.findViewById(R.id.web_zweb)).getLastLoadedUrl());
    }

    @Test
    public void returningConsumerWhoseProfileCannotBeReadStillGetsStatesAndCities() throws Exception {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        // Marks the profile as already submitted, so the screen takes the returning consumer's
        // path.
        ZTestSupport.prefs().edit().putBoolean("isProfileSubmitted", true).commit();
        // With the backend unreachable, the screen's own requests fail, and the wait below lets
        // them end. The screen is built directly, not through open(), because no city list would
        // ever arrive.
        ZTestSupport.unreachable();
        ZProfileActivity profile = Robolectric.buildActivity(ZProfileActivity.class, fromDrawer()).setup().get();
        ZTestSupport.waitForProgressHidden();
        // The find-one answer arrives with a body that is not a profile.
        ZTestSupport.backend();
        // Delivers the find-one answer by hand: request id, status 200 and an empty body that
        // parses to no profile. The screen must still load states and cities and select the first
        // state.
        profile.serviceNotifier(ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_FIND_ONE, 200, "");
        waitForCities(profile, "Bengaluru");
        assertEquals("Karnataka", spinner(profile, R.id.spinner_profile_state).getSelectedItem());
    }
}
