/*
 * Loads the services that one provider offers, shows them as a selectable list headed by the
 * provider's name, and posts the user's choice back to the server. The provider code comes from
 * the launching intent; onCreate binds views and listeners and then starts the list request. Both
 * requests report to serviceNotifier, which uses the request id to either build the adapter or
 * return to the home screen. The Accept button reads selections from the adapter, so it does
 * nothing until the list response has arrived; Cancel goes straight home.
 */
package com.zalrabex.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrabex.consumer.adapter.ZVendorAcceptanceAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZVendorAcceptance;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZProviderAcceptanceParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class ZVendorAcceptanceActivity extends AppCompatActivity implements ZServiceNotifier {

    private TextView txtMessage;
    private RecyclerView mRecyclerView;
    private Button btnAccept, btnCancel;
    /**
     * Null until setDataToAdapter runs on a successful list response; the Accept handler checks
     * for this.
     */
    private ZVendorAcceptanceAdapter mAdapter;
    private List<ZVendorAcceptance> vendorAcceptanceList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zvendor_acceptance);

        findViewById();
        setEventListener();

        // A missing ProviderCode extra is sent as the empty string rather than skipping the
        // request.
        String providerCode = getIntent().getExtras().getString("ProviderCode", "");
        getVendorServices(providerCode);
    }

    /**
     * Takes no arguments, so it overloads rather than overrides the Activity's findViewById(int),
     * which it calls for each view.
     */
    private void findViewById() {
        txtMessage = findViewById(R.id.txt_vendor_acceptance_message);
        mRecyclerView = findViewById(R.id.recycler_view_vendor_acceptance);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        btnAccept = findViewById(R.id.btn_vendor_acceptance_accept);
        btnCancel = findViewById(R.id.btn_vendor_acceptance_cancel);
    }

    private void setEventListener() {

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the list has loaded are ignored, since there is nothing to select
                // yet.
                if (mAdapter != null) {
                    List<ZVendorAcceptance> providerServiceList = mAdapter.getUserSelectedServices();
                    // The loop counts ticked items, and isServiceSelected is true exactly when
                    // selectedCount is above zero; for example, two ticked rows give selectedCount
                    // 2.
                    boolean isServiceSelected = false;
                    int selectedCount = 0;
                    for (ZVendorAcceptance vendorAcceptance : providerServiceList) {
                        if (vendorAcceptance.isUserSelected()) {
                            isServiceSelected = true;
                            selectedCount++;
                        }
                    }
                    // One ticked item is sent as a single JSON object, and two or more are sent in
                    // the array form; both go to the same endpoint and request id. The whole list
                    // is passed to the parser, ticked or not.
                    if (isServiceSelected) {
                        if (selectedCount == 1)
                            postSelectedServices(providerServiceList, true);
                        else
                            postSelectedServices(providerServiceList, false);
                    } else
                        ZApplication.getInstance().showMessage("Please select at least one service");
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomeActivity();
            }
        });
    }

    /**
     * Finishing here removes this screen from the back stack, so Back from home does not return to
     * it.
     */
    private void showHomeActivity() {
        startActivity(new Intent(getApplicationContext(), ZHomeActivity.class));
        finish();
    }

    /**
     * Called for each successful list response; it rebuilds the adapter and replaces the header
     * text, e.g. provider name P gives "P " followed by the acceptance string.
     */
    private void setDataToAdapter(String jsonResponse) {
        String providerName = ZProviderAcceptanceParser.getProviderName(jsonResponse);
        txtMessage.setText(providerName + " " + getResources().getString(R.string.str_vendor_acceptance_message));

        vendorAcceptanceList = ZProviderAcceptanceParser.getProviderServiceList(jsonResponse);
        mAdapter = new ZVendorAcceptanceAdapter(vendorAcceptanceList);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * The progress dialog is shown only when a request actually starts; without a connection the
     * user just sees the message.
     */
    private void postSelectedServices(List<ZVendorAcceptance> providerServiceList, boolean isSingleServiceSelected) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);

            if (isSingleServiceSelected) {
                JSONObject providerJsonObject = ZProviderAcceptanceParser.getProviderServiceJsonObject(providerServiceList);
                ZServiceTask serviceTask = new ZServiceTask(this,
                        ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE, providerJsonObject);
                serviceTask.execute("consumerservice/add");
            } else {
                JSONObject providerJsonArray = ZProviderAcceptanceParser.getProviderServiceJsonArray(providerServiceList);
                ZServiceTask serviceTask = new ZServiceTask(this,
                        ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE, providerJsonArray);
                serviceTask.execute("consumerservice/add");
            }

        } else
            ZApplication.getInstance().showMessage(getString(R.string.str_check_internet_connection_msg));
    }

    /**
     * Sends the provider code in a POST body built by the parser; the reply arrives in
     * serviceNotifier under Z_API_VENDOR_SERVICES_LIST.
     */
    private void getVendorServices(String providerCode) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            JSONObject providerJsonObject = ZProviderAcceptanceParser.getProviderAcceptance(providerCode);
            ZServiceTask serviceTask = new ZServiceTask(this,
                    ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_SERVICES_LIST, providerJsonObject);
            serviceTask.execute("providerservice/servicesByProviderCodeAndPin");
        } else
            ZApplication.getInstance().showMessage(getString(R.string.str_check_internet_connection_msg));
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int statusCode, String jsonResponse) {
        // Only 200 and 201 count as success; any other status just closes the progress dialog
        // without a message.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {

            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            // A successful status can still carry an error object in the body, which takes
            // priority. Without one, the list id fills the adapter and any other id, here only the
            // add call, navigates home.
            if (errorJsonObject == null) {
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_SERVICES_LIST)
                    setDataToAdapter(jsonResponse);
                else
                    showHomeActivity();
            } else {
                String userMessage = ZErrorParser.getResponseHint(errorJsonObject);
                // Appending an empty string makes the argument a String even when no hint is
                // found.
                ZApplication.getInstance().showMessage(userMessage + "");
            }
            ZProgressHandler.hideProgressDialog();
        } else {
            ZProgressHandler.hideProgressDialog();
        }
    }
}
