/*
 * Collects a pincode, a ten-character phone number and an optional six-character vendor code, then
 * drives a chain of server calls that ends by opening the OTP screen. The country list is
 * requested on create. After validation and a confirmation popup, the device gets a GCM
 * registration id, cached per app version. Then the recordInstallation, isZoboLaunchedForPin and
 * sendOtp requests run one after another. Every response arrives in serviceNotifier, which
 * dispatches on the request id to the step that starts the next request. The "CSP" preferences
 * keep the phone number, pincode, country and consumer data between launches.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZCountry;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZCountryParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZLoginParser;
import com.zalrabex.consumer.parser.ZOTPParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the first argument of every ZServiceTask it builds, so each HTTP result comes
 * back through serviceNotifier on this activity.
 */
public class ZLoginActivity extends AppCompatActivity implements ZServiceNotifier {

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key for the stored registration id. It is saved together with PROPERTY_APP_VERSION so that
     * getRegistrationId can discard an id stored by a different app version.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Matched in onRequestPermissionsResult to recognise the RECEIVE_SMS request made from the
     * confirmation popup.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 101;

    private EditText edtPincode;
    private EditText edtPhoneNumber;
    private EditText edtVendorCode;
    private TextView txtCountryCode;
    /**
     * Set only by getCountryDetails from the country-list response. checkValidation refuses to
     * continue while it is null, and every later step reads its phone code or short code without
     * checking again.
     */
    private ZCountry country;
    /**
     * Set from the recordInstallation response by ZLoginParser.isReInstallApp just before the
     * pincode check starts.
     */
    private boolean isExistingUser = false;
    /**
     * True once RECEIVE_SMS is granted through the permission callback, or always on pre-M
     * devices. It is forwarded to ZOTPActivity as the "Sms__denied" extra.
     */
    private boolean isGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zlogin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText("Customer Info");
        txtTitle.setTypeface(ZApplication.getInstance().getRegularTypeface());
        toolbar.setTitleTextColor(Color.WHITE);
        // Blanks the toolbar's own title so only the custom title view set above is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        initializeChildComponent();
        // Starts the country request right away so that country is usually filled by the time the
        // user confirms. Without a connection only a message appears and country stays null.
        getCountryList();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the go item runs validation; returning true marks every item as handled.
        switch (item.getItemId()) {
            case R.id.action_login_go:
                checkValidation();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zlogin, menu);
        return true;
    }

    private void initializeChildComponent() {

        edtPincode = (EditText) findViewById(R.id.edt_pincode_pincode);
        edtPhoneNumber = (EditText) findViewById(R.id.edt_pincode_phone_number);
        edtVendorCode = (EditText) findViewById(R.id.edt_pincode_referral_code);
        txtCountryCode = (TextView) findViewById(R.id.txt_pincode_country_code);
        Typeface typeface = ZApplication.getInstance().getRegularTypeface();
        edtPincode.setTypeface(typeface);
        edtPhoneNumber.setTypeface(typeface);
        edtVendorCode.setTypeface(typeface);
        txtCountryCode.setTypeface(typeface);

        //Restore data after Stop and Start again
        SharedPreferences appPref = getSharedPreferences("CSP", Context.MODE_PRIVATE);

        // The phone number saved by storePhoneNumber is put back with the cursor at its end, ready
        // for editing.
        String phoneNumber = appPref.getString("mobileNumber", null);
        if (phoneNumber != null) {
            edtPhoneNumber.setText(phoneNumber);
            edtPhoneNumber.setSelection(phoneNumber.length());
        }

        // The default of 0 means a missing pincode leaves the field empty. A pincode of 0 written
        // by storeConsumerKey is also not shown.
        int myPincode = appPref.getInt("pincode", 0);
        if (myPincode > 0) {
            edtPincode.setText("" + myPincode);
        }

        // The filters force upper case and cap the code at six characters, so checkValidation only
        // has to reject lengths one to five.
        edtVendorCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});
        edtPhoneNumber.setRawInputType(Configuration.KEYBOARD_12KEY);


        SharedPreferences preferences = getSharedPreferences("CSP", MODE_PRIVATE);
        String mobileNumber = preferences.getString("mobileNumber", null);
        if (mobileNumber != null) {
            edtPhoneNumber.setText("" + mobileNumber);
        }

        // Enter or D-pad centre on the vendor field runs the same validation as the menu item.
        // Returning false lets the key event continue to its default handling.
        edtVendorCode.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        checkValidation();
                    }
                }
                return false;
            }
        });

    }


    private void checkValidation() {
        // The checks run in order, and each later check requires isValidData to still be true, so
        // only the first failure shows a message. Example: pincode "560001" passes, phone "98765"
        // fails the length test, and the vendor code is never checked.
        boolean isValidData = true;
        String strPinCode = edtPincode.getText().toString();

        // More than nine digits would overflow Integer.parseInt, so they get the pincode message.
        if (strPinCode != null && strPinCode.length() > 0 && strPinCode.length() < 10) {

            // Leading zeros are dropped by the parse, so "012345" becomes 12345 and fails the
            // six-digit test.
            int pinCode = Integer.parseInt(strPinCode);
            if (!isValidPinCode(pinCode)) {
                isValidData = false;
                ZApplication.getInstance().showMessage("Please enter 6 digit pincode!");
            }
        } else {
            isValidData = false;
            ZApplication.getInstance().showMessage("Please enter 6 digit pincode!");
        }


        String strPhoneNumEntered = edtPhoneNumber.getText().toString();
        if (isValidData && !isValidPhoneNumber(strPhoneNumEntered)) {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_askphonenumber_validation));
            isValidData = false;
        }


        String referralCode = edtVendorCode.getText().toString();
        // An empty vendor code is accepted; only a partial code of one to five characters is
        // cleared and rejected.
        if (isValidData && referralCode != null && referralCode.length() > 0 && referralCode.length() < 6) {
            edtVendorCode.setText("");
            isValidData = false;
            ZApplication.getInstance().showMessage("Please enter 6 character Vendor code!");
        }

        if (isValidData) {

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.relative_pincode);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before the popup or message appears.
            imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            // A null country means the country list has not arrived or could not be parsed, so the
            // connection message is shown instead of the popup.
            if (country != null) {
                showConfirmationView();
            } else {
                ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
            }
        }
    }


    private boolean isValidPinCode(int pincode) {
        boolean check = false;
        // Accepts any value above 99999. Because checkValidation parses up to nine digits, values
        // from 100000 through 999999999 pass, for example 1234567.
        if (pincode > 99999) {
            check = true;
        } else {
            check = false;
        }
        return check;
    }

    private boolean isValidPhoneNumber(String phonenumber) {
        boolean check = false;

        // Only the character count is tested: exactly 10 characters pass, and 9 or 11 fail.
        if (phonenumber.length() == 10) {
            check = true;
        } else {
            check = false;
        }
        return check;
    }


    /**
     * Shows a message dialog with Ok and Cancel buttons.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        // Both buttons call listeners supplied by the caller, and the dialog uses
        // AlertDialogStyle.
        new AlertDialog.Builder(ZLoginActivity.this, R.style.AlertDialogStyle).setMessage(message).setPositiveButton("Ok", okListener).setNegativeButton("Cancel", cancelListener).create().show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);

                // Copies each returned result into the map by permission name, replacing any
                // seeded entry with the same name.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // A cancelled request delivers empty arrays
                Integer smsResult = perms.get(Manifest.permission.RECEIVE_SMS);
                // A missing RECEIVE_SMS entry leaves smsResult null, which counts as denied.
                if (smsResult != null && smsResult == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                } else {
                    isGranted = false;
                }

                // Registration goes ahead whether or not the permission was granted; isGranted
                // only records the outcome for the OTP screen.
                ZProgressHandler.showProgressDialog(ZLoginActivity.this);
                registerGCM();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * This pop up view contain user phone number and its pincode.
     */
    private void showConfirmationView() {
        View popUpView = getLayoutInflater().inflate(R.layout.layout_login_confirmation, null);
        // The popup fills the screen and is created focusable, then is made non-focusable after it
        // is shown.
        final PopupWindow _popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        _popupWindow.setAnimationStyle(R.style.Rate_Card_DialogAnimationFade);
        _popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        _popupWindow.setFocusable(false);
        // A 1×1 bitmap background, together with setOutsideTouchable, lets a touch outside the
        // content dismiss the popup.
        _popupWindow.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        _popupWindow.setOutsideTouchable(true);
        _popupWindow.getContentView().setFocusableInTouchMode(true);

        Typeface typeface = ZApplication.getInstance().getRegularTypeface();

        TextView txtConfirmationMessage = (TextView) popUpView.findViewById(R.id.txt_pincode_confirmation_message);
        txtConfirmationMessage.setTypeface(typeface);

        TextView txtMessage = (TextView) popUpView.findViewById(R.id.txt_pincode_confirmation_title);
        TextView txtMobileNumber = (TextView) popUpView.findViewById(R.id.txt_pincode_confirmation_phone_number);
        TextView txtPincode = (TextView) popUpView.findViewById(R.id.txt_pincode_confirmation_pincode);


        txtMessage.setTypeface(typeface);
        txtMobileNumber.setTypeface(typeface, Typeface.BOLD);
        txtPincode.setTypeface(typeface, Typeface.BOLD);

        // Shows the number as "<phone code>-<digits>". checkReinstallApp and sendOTP send the
        // number to the server in this same format.
        txtMobileNumber.setText(country.getCountryPhoneCode() + "-" + edtPhoneNumber.getText().toString());
        txtPincode.setText(edtPincode.getText().toString());


        Button btnEdit = (Button) popUpView.findViewById(R.id.btn_pincode_confirmation_edit);
        Button btnConfirmation = (Button) popUpView.findViewById(R.id.btn_pincode_confirmation_confirm);
        btnEdit.setTypeface(typeface);
        btnConfirmation.setTypeface(typeface);

        // Edit only closes the popup and returns the cursor to the end of the phone field; nothing
        // is sent.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_popupWindow != null) {
                    _popupWindow.dismiss();
                }
                edtPhoneNumber.requestFocus();
                edtPhoneNumber.setSelection(edtPhoneNumber.getText().toString().length());
            }
        });


        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_popupWindow != null) {
                    _popupWindow.dismiss();
                }

                // Runtime permissions exist only from API 23. On earlier devices the permission is
                // granted at install, so isGranted is set directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                    if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                        ZProgressHandler.showProgressDialog(ZLoginActivity.this);
                        registerGCM();
                    } else {


                        // OK asks for RECEIVE_SMS, and the result reaches
                        // onRequestPermissionsResult, which then registers. Cancel registers
                        // without asking and leaves isGranted unchanged.
                        showMessageOKCancel(getResources().getString(R.string.str_check_sms_permission_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ZProgressHandler.showProgressDialog(ZLoginActivity.this);
                                registerGCM();
                            }
                        });
                    }

                } else {
                    isGranted = true;
                    ZProgressHandler.showProgressDialog(ZLoginActivity.this);
                    registerGCM();
                }
            }
        });
    }

    /**
     * Registers the device with GCM, then records the installation.
     */
    private GoogleCloudMessaging googleCloudMessaging;
    /**
     * Holds the id read from preferences or returned by GCM, and is sent with recordInstallation.
     * It is written on the background thread in registerInBackground and read in onPostExecute.
     */
    private String _gcmRegistrationId;
    /**
     * Counts consecutive failed registrations and is set back to zero after the third failure.
     */
    private int _registrationCount = 0;

    /**
     * A stored id that is still valid for the current version skips registration. Both paths
     * continue with checkReinstallApp. Without Play Services a log entry is written and the
     * progress dialog is closed.
     */
    private void registerGCM() {
        Context context = getApplicationContext();
        if (checkPlayServices()) {
            googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
            // An empty result means no id is stored, or the stored id belongs to another app
            // version; either way a fresh registration runs.
            _gcmRegistrationId = getRegistrationId(context);

            if (_gcmRegistrationId.isEmpty()) {
                registerInBackground();
            } else {
                checkReinstallApp();
            }
        } else {
            Log.i("CSPLoginActivity", "No valid Google Play Services APK found.");
            ZProgressHandler.hideProgressDialog();
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it does not, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            // Any result other than SUCCESS returns false, whether or not a resolution dialog was
            // shown.
            return false;
        }
        return true;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // Registration data lives in its own preferences file, named after this class's simple
        // name, separate from "CSP".
        return getSharedPreferences(ZLoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * If result is empty, the registration has failed.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code is what ties a stored registration id to the build that obtained
            // it.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // The GCM register call blocks, so it runs in doInBackground. The follow-up request starts
        // from onPostExecute on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    if (googleCloudMessaging == null) {
                        googleCloudMessaging = GoogleCloudMessaging.getInstance(ZLoginActivity.this);
                    }
                    // On IOException the field keeps its previous value. That value is always
                    // empty here, because registerGCM only calls this method after reading an
                    // empty id.
                    _gcmRegistrationId = googleCloudMessaging.register("YOUR_GCM_SENDER_ID");
                    // Saves the id with the current version code, so the next confirm skips
                    // registration until the app is updated.
                    storeRegistrationId(ZLoginActivity.this, _gcmRegistrationId);
                } catch (IOException ex) {
                    Log.e("CSPPincodeActivity", "Error :" + ex.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String msg) {
                if (_gcmRegistrationId != null && _gcmRegistrationId.length() > 0) {
                    checkReinstallApp();
                } else {
                    // Each failure calls registerGCM again. When the count reaches 3, the flow
                    // stops, an error is shown and the count starts again for the next confirm.
                    _registrationCount++;

                    // Example: the first and second failures raise the count to 1 and 2 and retry.
                    // The third failure reaches 3, resets the count and shows the error, making
                    // three register calls in all.
                    if (_registrationCount == 3) {
                        _registrationCount = 0;
                        ZProgressHandler.hideProgressDialog();
                        ZApplication.getInstance().showMessage("Registration error");
                    } else {
                        registerGCM();
                    }
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, getAppVersion(context));
        // commit writes synchronously; here it runs on the background thread inside
        // doInBackground.
        editor.commit();
    }

    /**
     * Store Phone in shared preference
     */
    private void storePhoneNumber() {
        final SharedPreferences preferences = getSharedPreferences("CSP", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // Uses the same "CSP" keys that initializeChildComponent reads to refill the fields.
        editor.putString("mobileNumber", edtPhoneNumber.getText().toString() + "");
        int pincode = Integer.parseInt(edtPincode.getText().toString());
        editor.putInt("pincode", pincode);
        editor.commit();
    }


    /**
     * Stores the entered data and checks whether Zobo is launched for the pincode.
     */
    private void checkExistingUser(String jsonResponse) {
        // Saves the inputs before the next request, so they are restored if the screen is
        // reopened.
        storePhoneNumber();
        isExistingUser = ZLoginParser.isReInstallApp(jsonResponse);
        checkZoboLaunchedInArea();
    }

    /**
     * check zobo launched or not.
     *
     * @param jsonResponse
     */
    private void checkZoboAvailableForPincode(String jsonResponse) {
        // A launched pincode continues the chain with sendOTP. Otherwise the server's message is
        // shown and the chain stops.
        if (ZLoginParser.isZoboLaunchedForPinJsonObject(jsonResponse)) {
            sendOTP();
        } else {
            ZApplication.getInstance().showMessage("" + ZLoginParser.getZoboLaunchedForPinMessageJsonObject(jsonResponse));
            ZProgressHandler.hideProgressDialog();
        }
    }


    /**
     * Check otp code successfully send or not, and show next otp activity
     * to authenticate phone number and pincode.
     */
    private void checkOTPSendSuccessfully(String jsonResponse) {
        // Reads the status code from the JSON body; the HTTP status itself was already checked in
        // serviceNotifier.
        int responseCode = ZErrorParser.getHttpStatusCode(jsonResponse);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            showOTPActivity();
        } else {
            ZProgressHandler.hideProgressDialog();
        }
    }

    /**
     * Start new activity to authenticate OTP code.
     */
    private void showOTPActivity() {
        Intent intent = new Intent(getApplicationContext(), ZOTPActivity.class);
        intent.putExtra("Sms__denied", isGranted);
        String providerCode = edtVendorCode.getText().toString();
        if (providerCode == null || providerCode.equals("")) {
            intent.putExtra("ProviderCode", "");
        } else {
            intent.putExtra("ProviderCode", providerCode);
        }
        startActivity(intent);
        // Finishing this screen keeps Back on the OTP screen from returning to it.
        finish();
    }

    /**
     * Hides the progress dialog and closes this screen.
     */
    private void showActivity() {
        // Used for responses whose request id matches none of the named steps, after
        // storeConsumerKey has saved the consumer data.
        ZProgressHandler.hideProgressDialog();
        finish();
    }


    private void storeConsumerKey(String jsonResponse) {
        final SharedPreferences preferences = getSharedPreferences("CSP", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject consumerKeyJsonObject = new JSONObject(jsonResponse);
            // optString and optInt return "" and 0 for missing keys, so absent fields overwrite
            // stored values with those defaults. An absent pinCode therefore stores 0.
            editor.putString("myservicekey", consumerKeyJsonObject.optString("myServiceKey"));
            editor.putString("id", consumerKeyJsonObject.optString("id"));

            int pinCode = consumerKeyJsonObject.optInt("pinCode");
            editor.putInt("pincode", pinCode);

            String referralCode = consumerKeyJsonObject.optString("myReferralCode");
            // The referral code is written only when non-empty, and the credit fields only when a
            // myCredit object is present; otherwise the earlier values stay.
            if (referralCode != null && referralCode.length() > 0) {
                editor.putString("referralCode", referralCode);
            }

            JSONObject creditJsonObject = consumerKeyJsonObject.optJSONObject("myCredit");
            if (creditJsonObject != null) {
                editor.putLong("creditExpiryDate", creditJsonObject.optLong("expiry"));
                editor.putInt("consumerCredit", creditJsonObject.optInt("balance"));
            }


            editor.commit();
        } catch (JSONException e) {
            // Only malformed JSON reaches here, and then nothing is committed.
            e.printStackTrace();
        }
    }


    /**
     * Call country list api , to get country zee phone code
     */
    private void getCountryList() {
        boolean isInternetConnected = ZApplication.getInstance().isConnectingToInternet();
        if (isInternetConnected) {
            // The progress dialog opened here is closed in serviceNotifier and again in
            // getCountryDetails.
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_COUNTRY_LIST);
            serviceTask.execute("country/list");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }


    private void getCountryDetails(String jsonResponse) {
        // When the parser returns null, country stays null and checkValidation keeps blocking
        // confirmation.
        country = ZCountryParser.getUserCountryDetails(jsonResponse);
        if (country != null) {
            if (country.getCountryPhoneCode() != null) {
                // The "+" prefix is only for display; the stored and sent phone code does not
                // include it.
                txtCountryCode.setText("+" + country.getCountryPhoneCode());
            }

            SharedPreferences.Editor preferenceEditor = getSharedPreferences("CSP", MODE_PRIVATE).edit();
            preferenceEditor.putString("countryId", country.getId());
            preferenceEditor.putString("countryCode", country.getCountryPhoneCode());
            preferenceEditor.commit();
        }
        ZProgressHandler.hideProgressDialog();
    }

    /**
     * call record installtion apt to get consumer key
     */
    private void checkReinstallApp() {
        boolean isInternetConnected = ZApplication.getInstance().isConnectingToInternet();
        if (isInternetConnected) {
            String phoneNumber = country.getCountryPhoneCode() + "-" + edtPhoneNumber.getText().toString();
            // Builds the payload from the country short code, the "<code>-<digits>" number, the
            // raw pincode text, the vendor code and the GCM registration id.
            JSONObject consumerJsonObject = ZCountryParser.getConsumerCreateJsonObject(country.getCountryShortCode(), phoneNumber, edtPincode.getText().toString(), edtVendorCode.getText().toString(), _gcmRegistrationId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_RECORD_INSTALLATION, consumerJsonObject);

            serviceTask.execute("consumer/recordInstallation");
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * check zobo available for pincode
     */
    private void checkZoboLaunchedInArea() {
        boolean isInternetConnected = ZApplication.getInstance().isConnectingToInternet();
        if (isInternetConnected) {

            // Only the pincode text goes into this request; its response is handled by
            // checkZoboAvailableForPincode.
            JSONObject launchZoboJsonObject = ZLoginParser.getZoboLaunchedForPinJsonObject(edtPincode.getText().toString());
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_LAUNCH_ZOBO_LAUNCHED_FOR_PIN, launchZoboJsonObject);

            serviceTask.execute("launch/isZoboLaunchedForPin");
        } else {
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Calls the api to send an otp to the entered phone number
     */
    private void sendOTP() {
        boolean isInternetAvailable = ZApplication.getInstance().isConnectingToInternet();
        if (isInternetAvailable) {
            // Sends the number in the same "<code>-<digits>" form used for recordInstallation.
            JSONObject jsonOTP = ZOTPParser.phoneNumberJSONObject(country.getCountryPhoneCode() + "-" + edtPhoneNumber.getText().toString());
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SEND_OTP, jsonOTP);
            serviceTask.execute("consumer/sendOtp");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
            ZProgressHandler.hideProgressDialog();
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID request, int statuscode, String response) {
        ZProgressHandler.hideProgressDialog();
        // Only HTTP 200 and 201 continue the flow. Any other status just hides the dialog, so the
        // chain ends without a message.
        if (statuscode == HttpURLConnection.HTTP_OK || statuscode == HttpURLConnection.HTTP_CREATED) {
            // An error object in the body takes precedence over the request type, even with a 200
            // status.
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(response);
            if (errorJsonObject == null) {
                if (request == ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_COUNTRY_LIST) {
                    getCountryDetails(response);
                } else if (request == ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_RECORD_INSTALLATION) {
                    checkExistingUser(response);
                } else if (request == ZConstants.Z_API_REQUEST_ID.Z_API_LAUNCH_ZOBO_LAUNCHED_FOR_PIN) {
                    checkZoboAvailableForPincode(response);
                } else if (request == ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SEND_OTP) {
                    checkOTPSendSuccessfully(response);
                } else {
                    // Any request id not named above falls here, and its body is checked for app
                    // availability before consumer data is stored.
                    if (ZLoginParser.isAppAvailable(response)) {
                        storeConsumerKey(response);
                        showActivity();
                    } else {
                        ZApplication.getInstance().showMessage(getResources().getString(R.string.str_pincode_error_message));
                    }
                }
            } else {
                // Any error response, whichever request produced it, clears the vendor code and
                // shows the server's hint.
                edtVendorCode.setText("");
                ZApplication.getInstance().showMessage("" + ZErrorParser.getResponseHint(errorJsonObject));
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            ZProgressHandler.hideProgressDialog();
        }
    }


}
