package com.zalrabex.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZCountryParser;
import com.zalrabex.consumer.parser.ZOTPParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZVendorAcceptanceActivityTest {

    @Before
    public void setUp() {
        ZTestSupport.backend();
    }

    /** The screen as ZOTPActivity.showVendorActivity starts it, once its list has arrived. */
    private ZVendorAcceptanceActivity openVendor(String providerCode) {
        // Emptying the queue first makes the later peeks see only what this vendor screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the home screen that the login opened
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZVendorAcceptanceActivity.class).putExtra("ProviderCode", providerCode);
        // Built directly with only the ProviderCode extra. The login before it used no vendor
        // code, so the OTP screen never opened this screen itself.
        return listed(Robolectric.buildActivity(ZVendorAcceptanceActivity.class, intent).setup().get());
    }

    private static ZVendorAcceptanceActivity listed(final ZVendorAcceptanceActivity vendor) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Advancing the looper clock 20 ms on each try also runs delayed posts, which
                // idleMainLooper alone would leave queued.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // Counts laid-out row views, not adapter items, so this stays 0 until the first
                // layout. A missing view throws here, which waitFor treats as not met yet.
                return rows(vendor).getChildCount() > 0;
            }
        });
        return vendor;
    }

    private static RecyclerView rows(Activity vendor) {
        return vendor.findViewById(R.id.recycler_view_vendor_acceptance);
    }

    private static String rowTitle(Activity vendor, int row) {
        // The index is that of a child view on screen, so it matches an adapter position only
        // while the list is not scrolled.
        return ((TextView) rows(vendor).getChildAt(row).findViewById(R.id.txt_vendor_acceptance_list_item_title)).getText().toString();
    }

    private static void tick(Activity vendor, int row) {
        // performClick runs the checkbox's own click handling, as a tap would.
        rows(vendor).getChildAt(row).findViewById(R.id.check_vendor_acceptance_list_item).performClick();
    }

    private static String nextScreen(final Activity activity) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // Peeking leaves the intent queued, so followNext can still start that screen afterwards.
        return shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
    }

    /** The logged-in consumer's services as "serviceId/providerId/preferred", sorted. */
    private static List<String> myServices() throws Exception {
        JSONArray items = new JSONArray(new ZRestClient(ZTestSupport.backend().getBaseUrl() + "consumerservice/myServices").executeRequest("POST", "{}"));
        List<String> services = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            services.add(item.getJSONObject("service").getString("id") + "/" + item.getJSONObject("provider").getString("id") + "/" + item.getBoolean("isPreferredProvider"));
        }
        Collections.sort(services);
        return services;
    }

    @Test
    public void vendorCodeLoginListsTheVendorsServicesAndAddsTheTickedOnes() throws Exception {
        String url = ZTestSupport.backend().getBaseUrl();
        String phone = ZTestSupport.newPhone();
        // Done by hand instead of through ZTestSupport.login, because both the installation and
        // the OTP screen must carry vendor code SPRK01. That code is what sends the OTP screen on
        // to vendor acceptance instead of home.
        ZTestSupport.prefs().edit().putString("countryCode", "91").putString("mobileNumber", phone).commit();
        new ZRestClient(url + "consumer/recordInstallation").executeRequest("POST",
                ZCountryParser.getConsumerCreateJsonObject(null, "91-" + phone, "560001", "SPRK01", "test-registration").toString());
        new ZRestClient(url + "consumer/sendOtp").executeRequest("POST", ZOTPParser.phoneNumberJSONObject("91-" + phone).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZOTPActivity.class).putExtra("Sms__denied", false).putExtra("ProviderCode", "SPRK01");
        ZOTPActivity otp = Robolectric.buildActivity(ZOTPActivity.class, intent).setup().get();
        ((EditText) otp.findViewById(R.id.edt_askotp)).setText(ZTestSupport.backend().getLastOtp("91-" + phone));
        shadowOf(otp).clickMenuItem(R.id.action_otp_go);

        assertEquals(ZVendorAcceptanceActivity.class.getName(), nextScreen(otp));
        // followNext consumes the peeked intent and builds the screen with its extras.
        ZVendorAcceptanceActivity vendor = listed((ZVendorAcceptanceActivity) ZTestSupport.followNext(otp));
        assertEquals("Sparkle Home Services offers these services. Please select the ones you want",
                ((TextView) vendor.findViewById(R.id.txt_vendor_acceptance_message)).getText().toString());
        // Counts all of the vendor's items in the adapter, however many rows are laid out on
        // screen.
        assertEquals(4, rows(vendor).getAdapter().getItemCount());
        assertEquals("Home Cleaning", rowTitle(vendor, 0));

        // Rows 0 and 2 must come out as svc-cleaning and svc-plumbing below, both with Sparkle as
        // the preferred provider. Row 1 is left unticked, so nothing is added for it.
        tick(vendor, 0);
        tick(vendor, 2);
        vendor.findViewById(R.id.btn_vendor_acceptance_accept).performClick();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(vendor));
        List<String> expected = new ArrayList<String>();
        expected.add("svc-cleaning/prov-sparkle/true");
        expected.add("svc-plumbing/prov-sparkle/true");
        assertEquals(expected, myServices());
    }

    @Test
    public void acceptWithoutATickOnlyPromptsAndCancelGoesHome() throws Exception {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZVendorAcceptanceActivity vendor = openVendor("COOL01");
        // Clears toasts left by login, so the latest toast can only be this click's prompt.
        ShadowToast.reset();
        vendor.findViewById(R.id.btn_vendor_acceptance_accept).performClick();
        assertEquals("Please select at least one service", ShadowToast.getTextOfLatestToast());
        // No screen may start while nothing is ticked.
        assertNull(shadowOf(vendor).peekNextStartedActivity());

        vendor.findViewById(R.id.btn_vendor_acceptance_cancel).performClick();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(vendor));
        // Cancel must add nothing, so the consumer's list stays empty.
        assertEquals(Collections.<String>emptyList(), myServices());
    }

    @Test
    public void oneTickIsPostedAloneAsTheSingleObject() throws Exception {
        ZTestSupport.login(ZTestSupport.newPhone(), "560001");
        ZVendorAcceptanceActivity vendor = openVendor("COOL01");
        // A single tick must add exactly one service, with the vendor as preferred provider, as
        // the singleton list below checks.
        tick(vendor, 1);
        vendor.findViewById(R.id.btn_vendor_acceptance_accept).performClick();
        assertEquals(ZHomeActivity.class.getName(), nextScreen(vendor));
        assertEquals(Collections.singletonList("svc-washer/prov-coolair/true"), myServices());
    }
}
