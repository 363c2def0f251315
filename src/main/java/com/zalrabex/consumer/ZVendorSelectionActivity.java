/*
 * Lists the providers available for one service and lets the user either open a provider's details
 * or confirm adding that provider to the consumer's service, after which the booking screen opens.
 * onCreate copies intent extras into fields, sets up the toolbar, and loads the service image,
 * then starts a GET for the provider list. serviceNotifier handles both that list and the
 * add-provider POST. Row taps reach checkEvent through VendorSelectionEventListener, and results
 * from the detail screen come back through onActivityResult; every route to booking finishes this
 * activity.
 */
package com.zalrabex.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.adapter.ZVendorSelectionAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZProvider;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZProviderParser;
import com.zalrabex.consumer.parser.ZVendorParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZVendorSelectionActivity extends AppCompatActivity implements ZServiceNotifier {

    /**
     * Points at the most recently created instance. It is set in onCreate and cleared in onDestroy
     * of that instance.
     */
    public static ZVendorSelectionActivity vendorSelectionActivity = null;
    private RecyclerView mRecyclerView;
    private TextView txtEmptyMessage;
    private ZVendorSelectionAdapter vendorAdapter;
    private ImageView imgService;

    private String serviceId;
    private String serviceName;
    private String serviceImageUrl;
    /**
     * Taken from the intent and reused as the path segment of the add-provider POST and as a
     * booking extra.
     */
    private String consumerServiceId;
    /**
     * Row chosen in the confirmation dialog, kept because addProviderToService runs later from the
     * dialog's positive button and reads it back.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zvendor_selection);

        vendorSelectionActivity = this;
        initializeIntentData();
        initializeToolbar();
        findViewById();
        getVendorList();
    }


    /**
     * Returns true without adding any items, so the toolbar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Up navigation just finishes; every item, known or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    private void initializeIntentData() {
        serviceId = getIntent().getStringExtra("ServiceId");
        serviceName = getIntent().getStringExtra("ServiceName");
        // Unlike the other extras, this falls back to an explicit null default when the image URL
        // is absent.
        serviceImageUrl = getIntent().getExtras().getString("ServiceImgUrl", null);
        consumerServiceId = getIntent().getStringExtra("ConsumerServiceId");
    }

    private void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView txtToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        txtToolbarTitle.setText("Select Provider");
    }

    private void findViewById() {
        imgService = findViewById(R.id.img_vendor_selection_slider);
        txtEmptyMessage = findViewById(R.id.txt_vendor_selection_empty_message);
        // imgService is also handed to launchProviderDetail, and its context is used as the
        // activity there.
        ImageLoader.getInstance().displayImage(serviceImageUrl, imgService, ZApplication.getInstance().getDisplayImageOptions());

        mRecyclerView = findViewById(R.id.recycler_view_vendor_selection);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void getVendorList() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(this,
                    ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_SELECTION_LIST);
            // The service id goes in the query string and there is no request body.
            serviceTask.execute("providerservice/providersByServiceIdAndPin?serviceId=" + serviceId);
        } else
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
    }

    private void setDataToAdapter(String jsonResponse) {
        ArrayList<ZProvider> providerList = ZProviderParser.getProviderList(jsonResponse);
        // A null or empty provider list swaps the list for the empty-state message instead of
        // leaving a blank screen.
        if (providerList != null && providerList.size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            txtEmptyMessage.setVisibility(View.GONE);

            vendorAdapter = new ZVendorSelectionAdapter(providerList);
            // Row events are forwarded to checkEvent with the adapter position.
            vendorAdapter.setEventListener(new ZVendorSelectionActivity.VendorSelectionEventListener() {
                @Override
                public void eventListener(int eventId, int position) {
                    checkEvent(eventId, position);
                }
            });
            mRecyclerView.setAdapter(vendorAdapter);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            txtEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Event 0 opens the provider detail and event 1 asks for confirmation; any other id is
     * ignored.
     */
    private void checkEvent(int eventId, int position) {
        switch (eventId) {
            case 0:
                showProviderDetail(position);
                break;
            case 1:
                showVendorSelectionAlert(position);
                break;
        }
    }

    private void showVendorSelectionAlert(int position) {
        this.position = position;
        // For provider name P and service name S, the text reads "The P ", then the alert string,
        // then " S".
        String message = "The " + vendorAdapter.getItem(position).getProviderName() + " " + getResources().getString(R.string.str_vendor_selection_alert_message) + " " + serviceName;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.str_add_service_alert_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is closed before the request starts, so it is gone when the progress
                // dialog appears.
                dialog.cancel();
                addProviderToService();
            }
        });

        builder.setNegativeButton(R.string.str_add_service_alert_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void showProviderDetail(int position) {
        ZProvider provider = vendorAdapter.getItem(position);
        ZService service = new ZService();
        service.setServiceId(serviceId);
        service.setServiceName(serviceName);
        service.setServiceImgUrl(serviceImageUrl);

        // Read at tap time, not stored in onCreate. A missing or empty value leaves the service
        // unbranded, but the raw value, even null, is still passed on.
        String serviceBrandId = getIntent().getExtras().getString("ServiceBrandId", null);
        if (serviceBrandId != null && !"".equals(serviceBrandId)) {
            service.setServiceBrandId(serviceBrandId);
            service.setHasBrand(true);
        }
        // The image view's context is this activity, which the detail launcher expects as an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) imgService.getContext();
        ZProviderDetailActivity.launchProviderDetail(activity, provider, service, consumerServiceId, serviceBrandId, imgService);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode. 101 books with the returned provider only
        // when ProviderId is present, while 102 books with offer details even if ProviderId is
        // null. Any other result code leaves this screen as it is.
        if (101 == resultCode) {
            String providerId = data.getExtras().getString("ProviderId", null);
            if (providerId != null)
                showBookingActivity(providerId);
        } else if (102 == resultCode) {
            String providerId = data.getExtras().getString("ProviderId", null);
            showOfferBookingActivity(data, providerId);
        }
    }

    /**
     * Used after the add-provider POST: the provider id is taken from that response rather than
     * from the selected row.
     */
    private void showBookingForSelectedProvider(String jsonResponse) {
        String providerId = ZVendorParser.getProviderId(jsonResponse);
        showBookingActivity(providerId);
    }

    /**
     * These are the extras shared by every booking launch; callers add ProviderId and, for offers,
     * the offer fields.
     */
    private Intent getBookingIntent() {
        Intent intent = new Intent(getApplicationContext(), ZBookingActivity.class);
        intent.putExtra("ServiceId", serviceId);
        intent.putExtra("ConsumerServiceId", consumerServiceId);
        intent.putExtra("ServiceName", serviceName);
        intent.putExtra("ServiceImgUrl", serviceImageUrl);

        return intent;
    }

    private void showBookingActivity(String providerId) {
        Intent intent = getBookingIntent();
        intent.putExtra("ProviderId", providerId);
        startActivity(intent);
        finish();
    }

    private void showOfferBookingActivity(Intent dataIntent, String providerId) {
        Intent intent = getBookingIntent();
        intent.putExtra("ProviderId", providerId);
        intent.putExtra("OfferPackage", dataIntent.getExtras().getString("OfferPackage"));
        intent.putExtra("OfferId", dataIntent.getExtras().getString("OfferId"));
        // Bundle.getLong returns 0 when OfferExpireDate is absent.
        intent.putExtra("OfferExpireDate", dataIntent.getExtras().getLong("OfferExpireDate"));
        startActivity(intent);
        finish();
    }

    private void addProviderToService() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            // Relies on position having been set by showVendorSelectionAlert for the same adapter.
            JSONObject vendorJsonObject = ZVendorParser.getVendorJsonObject(vendorAdapter.getItem(position).getProviderId(), serviceId);
            ZServiceTask serviceTask = new ZServiceTask(this,
                    ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, vendorJsonObject);
            serviceTask.execute("consumerservice/" + consumerServiceId);
        } else
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int statusCode, String jsonResponse) {
        // A non-2xx status closes the progress dialog with no message. A 2xx body with an error
        // object shows the server's hint instead of proceeding.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {

            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            if (errorJsonObject == null) {
                // The list id fills the adapter, and any other id is treated as the add-provider
                // reply, which goes to booking. Each path hides the progress dialog after its
                // work.
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_SELECTION_LIST) {
                    setDataToAdapter(jsonResponse);
                    ZProgressHandler.hideProgressDialog();
                } else {
                    showBookingForSelectedProvider(jsonResponse);
                    ZProgressHandler.hideProgressDialog();
                }

            } else {
                String userMessage = ZErrorParser.getResponseHint(errorJsonObject);
                ZApplication.getInstance().showMessage(userMessage);
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            ZProgressHandler.hideProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static is cleared only if it still points here, so destroying an older instance
        // cannot null out a newer one.
        if (vendorSelectionActivity == this)
            vendorSelectionActivity = null;
    }

    /**
     * The id is the event id decoded by checkEvent (0 for detail, 1 for selection), and position
     * is the adapter row.
     */
    public interface VendorSelectionEventListener {
        void eventListener(int id, int position);
    }

}
