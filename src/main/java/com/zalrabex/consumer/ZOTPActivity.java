/*
 * Runs the one-time-code screen for the number saved under "mobileNumber" in the "CSP"
 * preferences, and posts the code to consumer/verifyOtp through ZServiceTask, which answers in
 * serviceNotifier. The code comes either from the text field, through updateOTPNumber and
 * verifyOTP, or through the static setOTP, which reaches the current screen through static
 * references set in onCreate and initializeChildComponents. A 60-second timer shows the resend
 * link, which posts to consumer/resendOtp. A successful verify saves the returned account fields
 * in the same preferences, then opens the vendor or home screen depending on the ProviderCode
 * extra.
 */
package com.zalrabex.consumer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.network.ZOTPReceiver;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZOTPParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ZOTPActivity extends AppCompatActivity implements ZServiceNotifier {
    /**
     * Created in onCreate, registered for the SMS broadcast action in onStart and unregistered in
     * onDestroy.
     */
    private ZOTPReceiver otpReceiver;
    /**
     * Static, so it lives for the whole process. It is set back to false when a verify or resend
     * answer arrives, so setOTP starts automatic verification once per code sent.
     */
    private static boolean isVerifiedOTP = false;
    private TextView txtMobileMessage,txtResend,txtEnterOtp,txtManualOTP,txtAllowSmsOtp;
    /**
     * Set in onCreate so the static autoVerifyOTP can reach preferences, resources and the
     * notifier; it refers to the most recently created instance.
     */
    private static ZOTPActivity otpActivity;
    /**
     * Static, like progressBar, so setOTP can fill the field and show the spinner without an
     * instance.
     */
    private static EditText edtOTP;
    static ProgressBar progressBar;
    private Handler handler;
    /**
     * Posted once from initializeTimer to run 60 seconds after onCreate; onDestroy removes it so
     * it does not run after the screen is gone.
     */
    Runnable _runnable = new Runnable() {
        public void run() {
            if(txtResend!=null)
                txtResend.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zotp);
        // Views must exist before showOTPAllow sets their visibility, and initializeTimer creates
        // the handler that onDestroy later uses.
        otpActivity = this;
        initializeToolbar();
        initializeChildComponents();
        initializeTimer();
        // The receiver must exist before onStart registers it.
        initializeReceiver();
        showOTPAllow();
    }
    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_otp);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The country prefix in the title is fixed; with no saved number the title reads just
        // "+91-".
        toolbarTitle.setText("+91-"+getCustomerNumber());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    private String getCustomerNumber(){
        SharedPreferences preferences = getSharedPreferences("CSP", MODE_PRIVATE);
        // Returns an empty string when no number has been saved.
        return preferences.getString("mobileNumber","");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up opens the login screen as a new activity and closes this one.
                startActivity(new Intent(getApplicationContext(), ZLoginActivity.class));
                finish();
                break;
            case R.id.action_otp_go:
                updateOTPNumber();
                break;
        }
        // Reports every item as handled, including ones neither case matches.
        return true;
    }
     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_zotp,menu);
        return true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(otpReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(otpReceiver);
        handler.removeCallbacks(_runnable);
    }

    private void initializeChildComponents(){
        progressBar = (ProgressBar)findViewById(R.id.progressBar_onetime_password);

        edtOTP = (EditText)findViewById(R.id.edt_askotp);
        edtOTP.setTypeface(ZApplication.getInstance().getRegularTypeface());
        edtOTP.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down event counts, so one press of enter sends one request;
                // returning false lets the key still reach the field's own handling.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            updateOTPNumber();
                            break;
                    }
                }
                return false;
            }
        });

        txtMobileMessage = (TextView)findViewById(R.id.txt_otp_phone_number);
        txtAllowSmsOtp = (TextView)findViewById(R.id.txt_allow_otp);
        txtEnterOtp = (TextView)findViewById(R.id.txt_enter_otp);
        // Permission text followed by the same fixed prefix and saved number as the title.
        txtAllowSmsOtp.setText(ZApplication.getInstance().getString(R.string.str_otp_allow_permission) + " +91-" + getCustomerNumber());
        txtMobileMessage.setTypeface(ZApplication.getInstance().getRegularTypeface());
        txtManualOTP = (TextView)findViewById(R.id.txt_manual_otp);
        // Switches from the SMS-permission message to manual entry: shows the field and prompts,
        // hides the permission text, this link and the spinner.
        txtManualOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtOTP.setVisibility(View.VISIBLE);
                txtMobileMessage.setVisibility(View.VISIBLE);
                txtEnterOtp.setVisibility(View.VISIBLE);
                txtAllowSmsOtp.setVisibility(View.GONE);
                txtManualOTP.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
        txtResend = (TextView)findViewById(R.id.txt_otp_resend_msg);
        txtResend.setTypeface(ZApplication.getInstance().getRegularTypeface());

        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // INVISIBLE keeps the link's layout space. _runnable, posted once, makes it visible
                // again, and so does a resend that fails.
                txtResend.setVisibility(View.INVISIBLE);
                sendOTP();
            }
        });
    }
    private void initializeTimer(){
      handler= new Handler();
        // 60000 ms is 60 seconds.
        handler.postDelayed(_runnable,60000L);
    }
    private void initializeReceiver() {
        otpReceiver = new ZOTPReceiver();
    }

     /**
      * Returns false for empty text and otherwise whatever Patterns.PHONE gives, so a code such as
      * 482913 passes while text with letters fails.
      */
     private boolean isValidPassword(CharSequence target) {
        if (TextUtils.isEmpty(target))
            return false;
        else
            return Patterns.PHONE.matcher(target).matches();
    }

    private void updateOTPNumber() {
        String strPassword = edtOTP.getText().toString();
        // An invalid code only shows a message; no request is sent.
        if (!isValidPassword(strPassword))
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_otp_invalid_pswd_msg));
        else
            verifyOTP(strPassword);
    }
    /**
     * Copies fields from the verify answer into the "CSP" preferences. opt calls give an empty
     * string, 0 or null for missing keys, so absent ids or pins are saved as empty or zero. If
     * getString finds no "phoneNumber" it throws, the catch prints the trace, and commit is
     * skipped, so none of these edits is saved.
     */
    private void storeConsumerKey(String jsonResponse) {
        SharedPreferences sharedPreferences = getSharedPreferences("CSP",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            JSONObject consumerKeyJsonObject = new JSONObject(jsonResponse);
            String consumerId = consumerKeyJsonObject.optString("id");
            editor.putString("myservicekey", consumerKeyJsonObject.optString("myServiceKey"));
            editor.putString("id", consumerId);
            editor.putString("countryPin", consumerKeyJsonObject.optString("countryPin"));
            editor.putString("cityPin",consumerKeyJsonObject.optString("cityPin"));
            int pinCode = consumerKeyJsonObject.optInt("pinCode");
            editor.putInt("pincode",pinCode);
            String referralCode = consumerKeyJsonObject.optString("myReferralCode");
            // Only a non-empty referral code is written, so an earlier saved one is kept
            // otherwise.
            if(referralCode!=null && referralCode.length()>0)
                editor.putString("referralCode",referralCode);
            // Expiry and balance are written only when the answer has a "myCredit" object.
            JSONObject creditJsonObject = consumerKeyJsonObject.optJSONObject("myCredit");
            if(creditJsonObject!=null) {
                editor.putLong("creditExpiryDate", creditJsonObject.optLong("expiry"));
                editor.putInt("consumerCredit", creditJsonObject.optInt("balance"));
            }
            String phoneNumber = consumerKeyJsonObject.getString("phoneNumber");
            // Keeps the part after the first dash: "91-9876543210" becomes "9876543210"; with no
            // dash, indexOf gives -1, so the start is 0 and the whole string is kept.
            phoneNumber = phoneNumber.substring(phoneNumber.indexOf("-") + 1, phoneNumber.length());
            String fullName = consumerKeyJsonObject.optString("fullName");
            // The name, the trimmed number and the profile flag are saved only when a non-empty
            // name comes back.
            if(fullName!=null && fullName.length()>0) {
                editor.putString("userName", fullName);
                editor.putString("mobileNumber", phoneNumber);
                editor.putBoolean("isProfileSubmitted",true);
            }
            editor.putBoolean("isOTPSubmitted",true);
            // commit writes synchronously, so the values are stored before serviceNotifier opens
            // the next screen.
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void showVendorActivity(String providerCode){
        Intent vendorIntent = new Intent(getApplicationContext(),ZVendorAcceptanceActivity.class);
        vendorIntent.putExtra("ProviderCode", providerCode);
        startActivity(vendorIntent);
        finish();
    }
    private void showHomeActivity(){
        Intent homeIntent = new Intent(getApplicationContext(),ZHomeActivity.class);
        startActivity(homeIntent);
        finish();
    }
    private void showOTPAllow(){
        // Reads the extras bundle of the starting intent; the flag defaults to false when absent.
        boolean smsDenied = getIntent().getExtras().getBoolean("Sms__denied",false);
        if(smsDenied){
           // Denied: shows the permission text and hides the prompts; the manual link then reveals
           // the entry field.
           txtAllowSmsOtp.setVisibility(View.VISIBLE);
            txtMobileMessage.setVisibility(View.GONE);
            txtEnterOtp.setVisibility(View.GONE);
        }
        else {
            // Allowed: the entry field and prompts show, and the permission text, manual link and
            // spinner are hidden.
            txtAllowSmsOtp.setVisibility(View.GONE);
            txtMobileMessage.setVisibility(View.VISIBLE);
            txtEnterOtp.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            txtManualOTP.setVisibility(View.GONE);
            edtOTP.setVisibility(View.VISIBLE);
        }
    }
    private void showActivity(){
        // A null or empty ProviderCode leads to the home screen; any other value is passed on to
        // the vendor screen.
        String providerCode = getIntent().getExtras().getString("ProviderCode", null);
        if(providerCode!=null && !providerCode.equals(""))
            showVendorActivity(providerCode);
        else
            showHomeActivity();
    }
    /**
     * Same request as verifyOTP but static, working through otpActivity; it hides no keyboard and
     * shows no progress dialog, since setOTP may already have shown the spinner. The number is
     * sent as countryCode, a dash and mobileNumber, so "91" and "9876543210" give "91-9876543210".
     */
    private static void autoVerifyOTP(String oneTimePassword) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            SharedPreferences preferences = otpActivity.getSharedPreferences("CSP", MODE_PRIVATE);
            String countryCode = preferences.getString("countryCode", null);
            JSONObject oneTimePasswordJsonObject = ZOTPParser.oneTimePasswordJSONObject(countryCode + "-" + preferences.getString("mobileNumber", null), oneTimePassword);
            ZServiceTask serviceTask = new ZServiceTask(otpActivity, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_VERIFY_OTP, oneTimePasswordJsonObject);
            serviceTask.execute("consumer/verifyOtp");
        } else {
            ZApplication.getInstance().showMessage(otpActivity.getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }
    private void verifyOTP(String oneTimePassword) {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.relative_one_time_password);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first so it does not cover the progress dialog.
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        if (ZApplication.getInstance().isConnectingToInternet()) {
            // The dialog is hidden in serviceNotifier on every answer path.
            ZProgressHandler.showProgressDialog(this);
            SharedPreferences preferences = getSharedPreferences("CSP", MODE_PRIVATE);
            String countryCode = preferences.getString("countryCode", null);
            JSONObject oneTimePasswordJsonObject = ZOTPParser.oneTimePasswordJSONObject(countryCode+"-"+preferences.getString("mobileNumber", null), oneTimePassword);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_VERIFY_OTP, oneTimePasswordJsonObject);
            serviceTask.execute("consumer/verifyOtp");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }
    /**
     * Asks the server to send a new code to the saved number, built the same way as in verifyOTP.
     */
    private void sendOTP() {
        if (ZApplication.getInstance().isConnectingToInternet()){
            SharedPreferences preferences = getSharedPreferences("CSP", MODE_PRIVATE);
            String phoneNumber = preferences.getString("countryCode",null);
            phoneNumber = phoneNumber+"-"+preferences.getString("mobileNumber",null);
            ZProgressHandler.showProgressDialog(this);
            JSONObject phoneJsonObject = ZOTPParser.phoneNumberJSONObject(phoneNumber);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_CONSUMER_RESEND_OTP, phoneJsonObject);
            serviceTask.execute("consumer/resendOtp");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
            // Without a connection the link comes back at once so the user can try again.
            txtResend.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Puts the code in the field and shows the spinner only while the field is visible. The first
     * call after the last answer starts automatic verification; later calls before the next answer
     * only replace the text.
     */
    public static void setOTP(String otp){
        if(edtOTP!=null) {
            edtOTP.setText("" + otp);
            if(edtOTP.getVisibility()== View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
            if(!isVerifiedOTP) {
                isVerifiedOTP = true;
                autoVerifyOTP(otp);
            }
        }
    }
    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int responseCode, String responseBody) {
        // Cleared before any branch, so every answer, success or failure, lets the next setOTP
        // verify again.
        isVerifiedOTP = false;
        // HTTP 200 or 201 is success at transport level; the body can still carry an error object,
        // which ZErrorParser detects.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(responseBody);
            if (errorJsonObject == null) {
                if (ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_VERIFY_OTP == requestId) {
                    // Preferences are saved before the dialog is hidden and the next screen
                    // opened.
                    storeConsumerKey(responseBody);
                    ZProgressHandler.hideProgressDialog();
                    showActivity();
                } else if (ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_CONSUMER_RESEND_OTP == requestId) {
                    ZProgressHandler.hideProgressDialog();
                    ZApplication.getInstance().showMessage("Successfully resend OTP code!");
                }
            } else {
                ZProgressHandler.hideProgressDialog();
                String errorMessage = ZErrorParser.getResponseHint(errorJsonObject);
                ZApplication.getInstance().showMessage("" + errorMessage);
                // Only a failed resend brings the link back; after a failed verify the user can
                // edit the field and try again.
                if (ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_CONSUMER_RESEND_OTP == requestId)
                    txtResend.setVisibility(View.VISIBLE);
            }
        } else {
            // Every code other than 200 or 201 is reported with this same timeout message.
            ZApplication.getInstance().showMessage("Request Timeout: Server is not responding");
            ZProgressHandler.hideProgressDialog();
            if (ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_CONSUMER_RESEND_OTP == requestId)
                txtResend.setVisibility(View.VISIBLE);
        }
    }
}
