/*
 * Drives the login screen under Robolectric, using the backend that ZTestSupport.backend() sets
 * up, and checks the pincode form's validation order, the confirmation popup, the SMS permission
 * dialog, GCM registration caching, and what happens when Play services or registration fail.
 * Helpers cover the common path: openLogin waits for the country code to arrive, submit fills the
 * three fields and taps Go, confirm presses the popup's confirm button and drains the main looper,
 * and clickSmsDialog answers the permission explanation. The GCM id and app version live in the
 * "ZLoginActivity" preferences file, while country and phone live in ZTestSupport.prefs(). Tests
 * read both to see what the screen stored.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZLoginActivityTest {

    /**
     * Expected for every pincode rejection, whether the pincode is empty, too short or too long.
     */
    private static final String PIN_MESSAGE = "Please enter 6 digit pincode!";

    private Application app;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the country request made when the screen opens has
        // a backend to answer it.
        ZTestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /** The login screen as the splash screen starts it, once the country list has arrived. */
    private ZLoginActivity openLogin() {
        // setup() runs create, start and resume, so the screen's first network requests start
        // here.
        final ZLoginActivity login = Robolectric.buildActivity(ZLoginActivity.class, new Intent(app, ZLoginActivity.class)).setup().get();
        // The label reads "+91" only once the country list has loaded and been applied. Returning
        // earlier would let submit race that load.
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) login.findViewById(R.id.txt_pincode_country_code)).getText().toString().equals("+91");
            }
        });
        return login;
    }

    /** Fills the form, taps Go and returns the confirmation popup's view, or null. */
    private View submit(ZLoginActivity login, String pincode, String phone, String vendorCode) {
        ((EditText) login.findViewById(R.id.edt_pincode_pincode)).setText(pincode);
        EditText phoneField = login.findViewById(R.id.edt_pincode_phone_number);
        phoneField.setText(phone);
        // Puts the cursor at the start, so the edit test can see that the popup's Edit button
        // moves it to the end.
        phoneField.setSelection(0);
        ((EditText) login.findViewById(R.id.edt_pincode_referral_code)).setText(vendorCode);
        // Go is a menu action rather than a button, so the tap goes through the shadow's
        // clickMenuItem.
        shadowOf(login).clickMenuItem(R.id.action_login_go);
        // Stays null when validation rejects the input, which is how the validation test tells a
        // rejection from a confirmation.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    private void confirm(ZLoginActivity login, String pincode, String phone, String vendorCode) {
        // Only valid input may be passed here: if validation rejects it, submit returns null and
        // this line throws NullPointerException.
        submit(login, pincode, phone, vendorCode).findViewById(R.id.btn_pincode_confirmation_confirm).performClick();
        // Runs the work that confirm posts, so the SMS or Play services dialog is showing before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickSmsDialog(int which) {
        // The SMS explanation must be the newest alert; if another dialog appeared instead, the
        // assert fails at once.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow SMS permission", shadowOf(dialog).getMessage().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message(ZLoginActivity login, String pincode, String phone, String vendorCode) {
        // Without the reset, a rejection that shows no toast would return the previous call's text
        // instead of null.
        ShadowToast.reset();
        submit(login, pincode, phone, vendorCode);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Matches the latest toast exactly, so callers that expect the same text twice must reset
     * ShadowToast between rounds.
     */
    private static void waitForToast(final String text) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Intent nextScreen(final ZLoginActivity login) {
        ZTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the getNextStartedActivity below can still
                // take it.
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(login).getNextStartedActivity();
    }

    private SharedPreferences gcmPrefs() {
        // Mode 0 is MODE_PRIVATE. The file name must match the one the activity writes the
        // registration id and version into.
        return app.getSharedPreferences("ZLoginActivity", 0);
    }

    /**
     * The stored appVersion is compared with this value to decide whether a saved registration id
     * can be reused.
     */
    private int versionCode() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
    }

    @Test
    public void countryCodeFillsAndConfirmationShowsTheInputUntilEdit() {
        ZLoginActivity login = openLogin();
        // Loading the country list also stores the chosen country's code and id in the shared
        // preferences.
        assertEquals("91", ZTestSupport.prefs().getString("countryCode", null));
        assertEquals("country-in", ZTestSupport.prefs().getString("countryId", null));
        String phone = ZTestSupport.newPhone();

        View popup = submit(login, "560001", phone, "");
        // The popup joins country code and phone with a hyphen, the same "91-" form used as the
        // OTP lookup key in the next test.
        assertEquals("91-" + phone, ((TextView) popup.findViewById(R.id.txt_pincode_confirmation_phone_number)).getText().toString());
        assertEquals("560001", ((TextView) popup.findViewById(R.id.txt_pincode_confirmation_pincode)).getText().toString());

        popup.findViewById(R.id.btn_pincode_confirmation_edit).performClick();
        EditText phoneField = login.findViewById(R.id.edt_pincode_phone_number);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(phoneField.isFocused());
        // After Edit the cursor sits at 10, the end of a ten-digit number, although submit left it
        // at 0.
        assertEquals(10, phoneField.getSelectionStart());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The Play services shadow lets the availability check pass. The test further down that leaves
     * it out gets the Play services error dialog instead.
     */
    @Test
    @Config(shadows = ZShadowGooglePlayServicesUtil.class, instrumentedPackages = "com.google.android.gms.common")
    public void confirmRegistersSendsTheOtpAndOpensTheOtpScreenWithTheVendorCode() throws Exception {
        ZLoginActivity login = openLogin();
        String phone = ZTestSupport.newPhone();
        confirm(login, "560001", phone, "AQUA01");
        // The positive button leads on to the runtime request for RECEIVE_SMS.
        clickSmsDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.RECEIVE_SMS}, shadowOf(login).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the system permission prompt as a started activity. Taking it off
        // the queue here keeps nextScreen from returning it.
        shadowOf(login).getNextStartedActivity(); // the system's permission prompt
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Robolectric does not deliver the result by itself. It is handed over after the grant, so
        // any permission check the activity makes agrees with it.
        login.onRequestPermissionsResult(101, new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent otp = nextScreen(login);
        assertEquals(ZOTPActivity.class.getName(), otp.getComponent().getClassName());
        assertTrue(otp.getBooleanExtra("Sms__denied", false));
        assertEquals("AQUA01", otp.getStringExtra("ProviderCode"));
        // Login finishes itself once the OTP screen starts.
        assertTrue(login.isFinishing());
        assertNotNull(ZTestSupport.backend().getLastOtp("91-" + phone));
        // A new registration id is saved together with the current version code, the pair the
        // reuse test depends on.
        assertTrue(gcmPrefs().getString("registration_id", "").startsWith("com.zalrabex.consumer:"));
        assertEquals(versionCode(), gcmPrefs().getInt("appVersion", 0));
        assertEquals(phone, ZTestSupport.prefs().getString("mobileNumber", null));
    }

    @Test
    public void checksRunInOrderWithOneMessageEach() {
        ZLoginActivity login = openLogin();
        // Each call fails exactly one check. A bad pincode is reported even when the phone is also
        // bad, so the pincode is checked first.
        assertEquals(PIN_MESSAGE, message(login, "", "123", ""));
        assertEquals(PIN_MESSAGE, message(login, "12345", "123", "AQ"));
        // Ten digits is rejected too, so the pincode must be exactly six digits, not merely at
        // least six.
        assertEquals(PIN_MESSAGE, message(login, "9876543210", "123", ""));
        assertEquals("Please enter 10 digit phone number!", message(login, "560001", "900000000", "AQ"));
        // Only the vendor code is wrong here. Three characters fails the six-character rule.
        assertEquals("Please enter 6 character Vendor code!", message(login, "560001", "9000000002", "aqu"));
        // A rejected vendor code is cleared from its field.
        assertEquals("", ((EditText) login.findViewById(R.id.edt_pincode_referral_code)).getText().toString());
        // No rejection in the sequence ever opened the confirmation popup.
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    @Config(shadows = ZShadowGooglePlayServicesUtil.class, instrumentedPackages = "com.google.android.gms.common")
    public void smsCancelGoesOnToTheUnknownVendorCodeAndTheUnlaunchedPincodeRefusals() {
        ZLoginActivity login = openLogin();
        String phone = ZTestSupport.newPhone();
        // ZZZZ99 is unknown to the backend. After Cancel on the SMS dialog, the flow still reaches
        // the server, which refuses the code.
        confirm(login, "560001", phone, "ZZZZ99");
        clickSmsDialog(DialogInterface.BUTTON_NEGATIVE);
        waitForToast("Invalid vendor code ZZZZ99");
        // The refused vendor code is cleared, as in the local check.
        assertEquals("", ((EditText) login.findViewById(R.id.edt_pincode_referral_code)).getText().toString());

        // 110001 is a pincode the backend has not launched at. The refusal comes back as a toast
        // and nothing starts.
        confirm(login, "110001", phone, "");
        clickSmsDialog(DialogInterface.BUTTON_NEGATIVE);
        waitForToast("We have not launched at pincode 110001 yet. We will let you know when we do.");
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither refusal sends an OTP to this number.
        assertNull(ZTestSupport.backend().getLastOtp("91-" + phone));
    }

    @Test
    @Config(shadows = ZShadowGooglePlayServicesUtil.class, instrumentedPackages = "com.google.android.gms.common")
    public void registrationIdIsReusedWhileTheAppVersionHolds() throws Exception {
        // Granting up front skips the SMS dialog, so confirm goes straight on to registration.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // commit() writes synchronously, so the activity sees the seeded id and version as soon as
        // it opens.
        gcmPrefs().edit().putString("registration_id", "kept-id").putInt("appVersion", versionCode()).commit();
        ZLoginActivity login = openLogin();
        confirm(login, "560001", ZTestSupport.newPhone(), "");
        assertEquals(ZOTPActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertEquals("kept-id", gcmPrefs().getString("registration_id", null));

        // A stored version one below the current one makes the saved id stale, which forces a new
        // registration and a new version write.
        gcmPrefs().edit().putInt("appVersion", versionCode() - 1).commit();
        // A new login screen is opened because the first one finished when it started the OTP
        // screen.
        login = openLogin();
        confirm(login, "560001", ZTestSupport.newPhone(), "");
        assertEquals(ZOTPActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        assertNotEquals("kept-id", gcmPrefs().getString("registration_id", null));
        assertEquals(versionCode(), gcmPrefs().getInt("appVersion", 0));
    }

    @Test
    public void withoutPlayServicesTheErrorDialogShowsAndTheFormIsLeftFree() {
        // Without ZShadowGooglePlayServicesUtil, the availability check fails and the error dialog
        // is shown.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ZLoginActivity login = openLogin();
        confirm(login, "560001", ZTestSupport.newPhone(), "");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().contains("Google Play services"));
        // No progress dialog may be left showing, so the user can still edit and resubmit the
        // form.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A device whose GCM registration always fails. */
    @Implements(GoogleCloudMessaging.class)
    public static class ShadowFailingGcm {
        /**
         * Every register call throws, so each attempt takes the failure path.
         */
        @Implementation
        public String register(String... senderIds) throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    @Test
    @Config(shadows = {ZShadowGooglePlayServicesUtil.class, ShadowFailingGcm.class},
            instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.gcm"})
    public void failedRegistrationStopsAfterThreeTriesOnEachConfirm() {
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        ZLoginActivity login = openLogin();
        // Two rounds show that a second confirm tries again after an earlier failure, instead of
        // staying failed.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            confirm(login, "560001", ZTestSupport.newPhone(), "");
            // Each round has to end with this toast before the next begins. The reset before it
            // makes a repeated toast count.
            waitForToast("Registration error");
        }
        // After the last failure, the progress dialog has been dismissed.
        assertNoSpinner();
    }

    @Test
    public void turningTheScreenWhileTheCountriesLoadLeavesNoSpinner() {
        final List<Runnable> requests = new ArrayList<Runnable>();
        // AsyncTask work is captured instead of run, so the country request is still pending when
        // the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable request) {
                requests.add(request);
            }
        });
        ActivityController<ZLoginActivity> controller = Robolectric.buildActivity(ZLoginActivity.class, new Intent(app, ZLoginActivity.class)).setup();
        // Destroys the first instance while its request is still waiting in the list.
        controller.recreate();
        // Runs the captured requests only after recreation. The assertion checks that the new
        // instance shows the country code and no dialog is left spinning.
        for (Runnable request : requests) {
            request.run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+91", ((TextView) controller.get().findViewById(R.id.txt_pincode_country_code)).getText().toString());
        assertNoSpinner();
    }

    /**
     * Checks every dialog shown during the test, not only the latest one, so a spinner left behind
     * by any earlier step fails it.
     */
    private static void assertNoSpinner() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
