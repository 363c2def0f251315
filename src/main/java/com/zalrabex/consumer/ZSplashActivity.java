package com.zalrabex.consumer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZSplashParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sends the user to home or to login, depending on what the "CSP" preferences hold.
 */
public class ZSplashActivity extends AppCompatActivity implements ZServiceNotifier {

    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkScreenNavigation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zsplash);

        // A stored city pin skips the network and goes to navigation after a one-second delay.
        SharedPreferences sharedPrefs = this.getSharedPreferences("CSP", MODE_PRIVATE);
        String cityPin = sharedPrefs.getString("cityPin", null);
        // An empty city pin counts the same as a missing one.
        if (cityPin == null || "".equals(cityPin)) {
            checkBuildVersion();
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back within the delay finishes the splash, and then no screen opens after it.
        handler.removeCallbacks(runnable);
    }

    private void checkBuildVersion(){
        deleteExistingDatabase();
        SharedPreferences sharedPrefs = this.getSharedPreferences("CSP", MODE_PRIVATE);
        // The "id" preference holds the consumer id. When it is present, the pins are
        // fetched from the server; otherwise login is shown.
        String consumerId = sharedPrefs.getString("id", null);
        if (consumerId != null) {
            getPinCode();
        } else {
            showLoginActivity();
        }
    }

    // Drops the local "CSP" database when the installed version code is 26 or higher
    private void deleteExistingDatabase(){
        try {
            int versionCode = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            if(26 <= versionCode){
                this.deleteDatabase("CSP");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ZSplashActivity", ""+e.getMessage());
        }
    }

    private void checkScreenNavigation(){
        SharedPreferences sharedPrefs = this.getSharedPreferences("CSP", MODE_PRIVATE);
        // The OTP flag defaults to false, so a fresh install goes to login.
        boolean isOTPSubmitted = sharedPrefs.getBoolean("isOTPSubmitted", false);
        if(isOTPSubmitted){
            showHomeActivity();
        } else {
            showLoginActivity();
        }
    }

    private void showLoginActivity() {
        Intent intent = new Intent(getApplicationContext(), ZLoginActivity.class);
        startActivity(intent);
        // finish() takes the splash off the back stack, so Back does not return to it.
        finish();
    }

    private void showHomeActivity(){
        Intent intent = new Intent(getApplicationContext(), ZHomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void storePinCode(String responseJson){
        SharedPreferences sharedPrefs = this.getSharedPreferences("CSP", MODE_PRIVATE);
        SharedPreferences.Editor sPrefEdit = sharedPrefs.edit();
        sPrefEdit.putString("countryPin", ZSplashParser.getCountryPin(responseJson));
        sPrefEdit.putString("cityPin",  ZSplashParser.getCityPin(responseJson));
        // commit() writes synchronously, so the pins are on disk before home is started.
        sPrefEdit.commit();
        ZProgressHandler.hideProgressDialog();
        showHomeActivity();
    }

    private void getPinCode(){
        if(ZApplication.getInstance().isConnectingToInternet()){
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_SERVICE_CONSUMER_PINS);
            serviceTask.execute("consumer/pins");
        } else {
            // When offline, a message is shown and the splash goes on to home or login as with a
            // stored city pin; the pins are fetched again on the next start.
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
            checkScreenNavigation();
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int responseCode, String responseJson) {
        // A failure code or an error body hides the dialog and goes on to home or login as with a
        // stored city pin.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorObj = ZErrorParser.getErrorJsonObject(responseJson);
            if (errorObj == null) {
                storePinCode(responseJson);
            } else {
                ZProgressHandler.hideProgressDialog();
                checkScreenNavigation();
            }
        } else {
            ZProgressHandler.hideProgressDialog();
            checkScreenNavigation();
        }
    }
}
