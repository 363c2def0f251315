/*
 * Robolectric tests for the OTP screen, run against the backend that ZTestSupport provides. Each
 * test first rebuilds what the login screen leaves behind through sendCode: the country code and
 * number in preferences, the installation recorded, and an OTP sent, whose value is read back from
 * the backend. It then opens ZOTPActivity with the extras the login screen passes. A code is
 * either typed and submitted through the go menu item, or delivered in an SMS broadcast built from
 * raw PDUs. Outcomes are read from toasts, the next started activity and shared preferences, and
 * most tests use a fresh number from newPhone.
 */
package com.zalrabex.consumer;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalrabex.consumer.network.ZRestClient;
import com.zalrabex.consumer.parser.ZCountryParser;
import com.zalrabex.consumer.parser.ZOTPParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZOTPActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // The backend is set up before any request is made; sendCode and the tests reach it again
        // through ZTestSupport.backend().
        ZTestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /** What the login screen leaves behind: prefs, the installation recorded and a code sent. */
    private String sendCode(String phone, String providerCode) {
        String url = ZTestSupport.backend().getBaseUrl();
        // commit() writes synchronously, so the values are in place before the OTP screen reads
        // them during setup.
        ZTestSupport.prefs().edit().putString("countryCode", "91").putString("mobileNumber", phone).commit();
        // Every backend call uses the "91-" prefixed number, so the installation, the sent OTP and
        // the later lookup in getLastOtp all key on the same string.
        new ZRestClient(url + "consumer/recordInstallation").executeRequest("POST",
                ZCountryParser.getConsumerCreateJsonObject(null, "91-" + phone, "560001", providerCode, "test-registration").toString());
        new ZRestClient(url + "consumer/sendOtp").executeRequest("POST", ZOTPParser.phoneNumberJSONObject("91-" + phone).toString());
        // Returns the code the backend generated for this number, so a test can type it or put it
        // in an SMS.
        return ZTestSupport.backend().getLastOtp("91-" + phone);
    }

    /** The OTP screen as ZLoginActivity.showOTPActivity starts it. */
    private ZOTPActivity openOtp(boolean smsGranted, String providerCode) {
        // The "Sms__denied" extra receives smsGranted as it stands; the SMS test passes true and
        // expects txt_allow_otp to be visible.
        Intent intent = new Intent(app, ZOTPActivity.class).putExtra("Sms__denied", smsGranted).putExtra("ProviderCode", providerCode);
        // setup() drives the activity through create, start and resume, so its views and menu
        // exist when the test acts.
        return Robolectric.buildActivity(ZOTPActivity.class, intent).setup().get();
    }

    private static void go(ZOTPActivity otp, String code) {
        // Clearing toasts first ensures that the latest toast read afterwards belongs to this
        // attempt.
        ShadowToast.reset();
        ((EditText) otp.findViewById(R.id.edt_askotp)).setText(code);
        // Clicking the menu item runs the activity's options-item handler, as a tap on the toolbar
        // action would.
        shadowOf(otp).clickMenuItem(R.id.action_otp_go);
    }

    private static void waitForToast() {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Verification finishes off the main thread, so the test polls until a toast
                // appears instead of reading it at once.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
    }

    private static String nextScreen(final ZOTPActivity otp) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place; the get below then consumes it, so a later call
                // only sees screens started afterwards.
                return shadowOf(otp).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(otp).getNextStartedActivity().getComponent().getClassName();
    }

    /** A GSM SMS-DELIVER PDU (no SMSC, international sender, 7-bit default alphabet). */
    private static byte[] deliverPdu(String sender, String text) {
        // Bytes are appended in PDU order: the header bytes, then the sender address, then the
        // protocol bytes, then the user-data length and the packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: "918000000000" writes 12.
        pdu.write(sender.length());
        pdu.write(0x91);
        for (int i = 0; i < sender.length(); i += 2) {
            // Digits are stored in swapped pairs: "91" becomes 0x19. With an odd count, the last
            // digit gets 0xF in its high nibble, so a final "5" becomes 0xF5.
            int high = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The user-data length counts characters (septets), not the packed bytes that follow.
        pdu.write(text.length());
        // This is ceil(n*7/8): 8 characters fit in 7 bytes and 9 need 8.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // The compound |= narrows to a byte, so bits pushed past bit 7 are dropped here and
            // written into the next byte below.
            packed[bit / 8] |= text.charAt(i) << (bit % 8);
            // A 7-bit character starting at bit offset 0 or 1 fits inside one byte. For i = 1, bit
            // = 7: the character's lowest bit lands in bit 7 of packed[0], and its remaining six
            // bits (char >> 1) go into packed[1].
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
            }
        }
        pdu.write(packed, 0, packed.length);
        return pdu.toByteArray();
    }

    @Test
    public void typedCodeStoresTheConsumerAndOpensHomeWhereTheSplashThenGoes() throws Exception {
        // A fixed number is used here because the asserted id, keys and pincode are the values
        // this test expects the backend to hold for it.
        String code = sendCode("9000000001", "");
        ZOTPActivity otp = openOtp(false, "");
        go(otp, code);
        assertEquals(ZHomeActivity.class.getName(), nextScreen(otp));

        SharedPreferences prefs = ZTestSupport.prefs();
        assertEquals("cons-asha", prefs.getString("id", null));
        assertFalse(prefs.getString("myservicekey", "").isEmpty());
        assertEquals("country-in", prefs.getString("countryPin", null));
        assertEquals("city-blr", prefs.getString("cityPin", null));
        assertEquals(560001, prefs.getInt("pincode", 0));
        // The stored user name is compared with the consumer record the backend returns, not with
        // a literal.
        JSONObject consumer = new JSONObject(new ZRestClient(ZTestSupport.backend().getBaseUrl() + "consumer/findone").executeRequest("GET", null));
        assertEquals(consumer.getString("fullName"), prefs.getString("userName", null));
        assertTrue(prefs.getBoolean("isOTPSubmitted", false));

        // A fresh splash is built with the preferences the OTP screen just wrote.
        ZSplashActivity splash = Robolectric.buildActivity(ZSplashActivity.class).setup().get();
        // Advancing the main looper by a second lets the splash's pending work run before its
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ZHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndWrongCodesAreRefused() {
        String code = sendCode(ZTestSupport.newPhone(), "");
        ZOTPActivity otp = openOtp(false, "");
        // An empty code is refused without a request, so the toast can be checked at once without
        // waiting.
        go(otp, "");
        assertEquals("Please enter a valid OTP", ShadowToast.getTextOfLatestToast());
        // This picks a code that always differs from the sent one: 654321 if the real code is
        // 123456, and 123456 otherwise.
        go(otp, code.equals("123456") ? "654321" : "123456");
        waitForToast();
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // Neither a refused nor a rejected code may start a screen or mark the OTP as submitted.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(ZTestSupport.prefs().getBoolean("isOTPSubmitted", false));
    }

    @Test
    public void resendAppearsAfterAMinuteAndAsksForANewCode() {
        sendCode(ZTestSupport.newPhone(), "");
        ZOTPActivity otp = openOtp(false, "");
        View resend = otp.findViewById(R.id.txt_otp_resend_msg);
        assertEquals(View.INVISIBLE, resend.getVisibility());
        // Advancing the main-looper clock by 60 seconds runs whatever the screen scheduled for
        // that time, which is what reveals the resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(View.VISIBLE, resend.getVisibility());
        ShadowToast.reset();
        resend.performClick();
        waitForToast();
        assertEquals("Successfully resend OTP code!", ShadowToast.getTextOfLatestToast());
        // After the resend succeeds, the link is hidden again.
        assertEquals(View.INVISIBLE, resend.getVisibility());
    }

    /** The only test of the run that relies on the SMS auto-verify. */
    @Test
    public void smsWithTheCodeFillsTheFieldAndVerifiesIt() {
        String phone = ZTestSupport.newPhone();
        String code = sendCode(phone, "");
        ZOTPActivity otp = openOtp(true, "");
        assertEquals(View.VISIBLE, otp.findViewById(R.id.txt_allow_otp).getVisibility());

        // Two parts; the phone number in the first is not the code.
        Object[] pdus = {deliverPdu("918000000000", "Your OTP for 91-" + phone + " is "),
                deliverPdu("918000000000", code + ". Do not share it.")};
        // The "3gpp" format matches the GSM PDUs built by deliverPdu. Both parts travel in one
        // broadcast, as a multi-part SMS would.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
        // Idling runs the broadcast receiver on the main looper before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the code from the second part must be in the field, even though the first part also
        // holds a string of digits.
        assertEquals(code, ((EditText) otp.findViewById(R.id.edt_askotp)).getText().toString());
        assertEquals(ZHomeActivity.class.getName(), nextScreen(otp));
        assertTrue(ZTestSupport.prefs().getBoolean("isOTPSubmitted", false));
    }
}
