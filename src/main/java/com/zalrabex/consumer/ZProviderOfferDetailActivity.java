/*
 * Shows one offer's details and hands the chosen offer and package back to the screen that opened
 * it. launch() stores the offer in a static field and in the Intent, picks an image URL and starts
 * this screen with request code 102. onCreate reads the extras, sets up the toolbar and fills the
 * detail view. When the view reports a chosen package index, the screen either posts a vendor
 * selection first or returns at once. Server replies arrive in serviceNotifier, and a reply with
 * no error body ends the screen with result code 102.
 */
package com.zalrabex.consumer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZPackage;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZConsumerServiceParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZServiceParser;
import com.zalrabex.consumer.parser.ZVendorParser;
import com.zalrabex.consumer.views.ZProgressHandler;
import com.zalrabex.consumer.views.ZProviderOfferDetailView;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Network replies for every request started here come back through serviceNotifier on this
 * instance.
 */
public class ZProviderOfferDetailActivity extends AppCompatActivity implements ZServiceNotifier {

    /**
     * Serves as the shared-element transition name and as the Intent key for the image URL.
     */
    private static final String EXTRA_IMAGE = "ZOfferDetailActivity:image";
    private ZProviderOfferDetailView offerDetailView;
    private String providerId;
    private String serviceId;
    /**
     * Index into the offer's package list, set by the view callback before closeResultActivity
     * reads it; stays 0 until a package is chosen.
     */
    private int offerPackageIndex = 0;
    /**
     * Static so launch() can pass the whole offer; onCreate and every later step read it from here.
     * launch() also puts it in the Intent, from which onCreate restores it after process death.
     */
    private static ZOffer offer;

    /**
     * offerObj must not be null, since its image URLs are read at once.
     */
    public static void launch(
            Activity activity,
            ZOffer offerObj,
            ImageView transitionView,
            String serviceId,
            String providerId,
            String providerName,
            String serviceName)
    {
        ActivityOptionsCompat options = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, transitionView, EXTRA_IMAGE);
        Intent intent = new Intent(activity, ZProviderOfferDetailActivity.class);
        offer = offerObj;
        String offerImgUrl = null;
        // The first offer image wins when the array is non-empty, e.g. {a, b} gives a; a null or
        // empty array, or a null first entry, falls back to the service image.
        if(offer.getOfferImgURLs() != null && offer.getOfferImgURLs().length > 0){
            offerImgUrl = offer.getOfferImgURLs()[0];
        }
        if(offerImgUrl == null){
            offerImgUrl =  offer.getService().getServiceImgUrl();
        }
        intent.putExtra(EXTRA_IMAGE, offerImgUrl);
        intent.putExtra("ProviderId", providerId);
        intent.putExtra("ProviderName", providerName);
        intent.putExtra("ServiceName", serviceName);
        intent.putExtra("ServiceId", serviceId);
        intent.putExtra("Offer", offer);
        // Code 102 matches the result code set in closeResultActivity.
        ActivityCompat.startActivityForResult(activity, intent, 102, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zprovider_offer_detail);
        providerId = this.getIntent().getExtras().getString("ProviderId", null);
        serviceId = this.getIntent().getExtras().getString("ServiceId", null);
        // The static copy set by launch() takes precedence; the serialized Intent copy is used
        // only when the static is null, as after the process is recreated.
        if (offer == null) {
            offer = (ZOffer) getIntent().getSerializableExtra("Offer");
        }
        initializeToolbar();
        setOfferDetailView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so all menu events count as handled, not only home.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The default title is cleared so that only the custom toolbar_title view shows the
        // service name.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        String serviceName = this.getIntent().getExtras().getString("ServiceName", null);
        // A service name passed by the caller is preferred over the one on the offer.
        if(serviceName != null){
            txtTitle.setText(""+serviceName);
        } else {
            txtTitle.setText(""+offer.getService().getServiceName());
        }
    }

    /**
     * Called by the detail view with the index of the package the user picked.
     */
    public interface ProviderOfferEventListener {
        void offerEventListener(int index);
    }

    private void setOfferDetailView() {
        offerDetailView = (ZProviderOfferDetailView) findViewById(R.id.view_offer_detail);
        // May be null when launch() found neither an offer image nor a service image.
        String offerImgUrl = this.getIntent().getExtras().getString(EXTRA_IMAGE, null);
        String providerName = this.getIntent().getExtras().getString("ProviderName", null);
        if(providerName == null){
            providerName = offer.getProvider().getProviderName();
        }
        offerDetailView.setDataToView(offer, offerImgUrl, providerName);
        offerDetailView.setOfferEventListener(new ProviderOfferEventListener() {
            @Override
            public void offerEventListener(int index) {
                 offerPackageIndex = index;
                // With a known provider, the provider is added to the service first; otherwise the offer is returned directly
                if (providerId != null && !"".equals(providerId)) {
                    addProviderToService();
                } else {
                    closeResultActivity();
                }
            }
        });
    }

    private void showBooking(){
        offer.getConsumerServiceId();
    }

    /**
     * Reuses the launching Intent as the result and adds the offer id, end date and a package
     * label; e.g. title "Gold" with offer price 499 gives "Gold Rs. 499". offerPackageIndex must
     * be within the package list.
     */
    private void closeResultActivity(){
        Intent intent = getIntent();
        intent.putExtra("OfferId", offer.getOfferId());
        intent.putExtra("OfferExpireDate", offer.getOfferEndDate());
        ZPackage packageObj = offer.getPackageArrayList().get(offerPackageIndex);
        String offerTitle = packageObj.getPackageTitle()+" Rs. "+packageObj.getPackageOfferPrice();
        intent.putExtra("OfferPackage", offerTitle);
        setResult(102, intent);
        finish();
    }

    /**
     * Reads the provider id from the reply and hides the progress dialog before the screen
     * finishes.
     */
    private void closeWithSelectedProvider(String responseJson){
        providerId = ZVendorParser.getProviderId(responseJson);
        ZProgressHandler.hideProgressDialog();
        closeResultActivity();
    }

    /**
     * Posts the offer's service as JSON to consumerservice/add; an error body in its reply leads
     * serviceNotifier to getConsumerServiceId.
     */
    private void addServiceToMyServiceList() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            JSONObject serviceJsonObject = ZServiceParser.getServiceJsonObject(offer.getService());
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE, serviceJsonObject);
            serviceTask.execute("consumerservice/add");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Posts the providerId and serviceId pair to a path that ends in the offer's consumer service
     * id, e.g. id 42 gives consumerservice/42. The dialog shown here is hidden in serviceNotifier.
     */
    private void addProviderToService() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            JSONObject vendorJsonObject = ZVendorParser.getVendorJsonObject(providerId, serviceId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, vendorJsonObject);
            serviceTask.execute("consumerservice/" + offer.getConsumerServiceId());
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * No progress dialog is shown here, because the one from the add request is still showing when
     * serviceNotifier calls this.
     */
    private void getConsumerServiceId() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            String consumerId = ZApplication.getInstance().getConsumerId();
            JSONObject consumerJsonObject = ZConsumerServiceParser.getConsumerJsonObject(consumerId, offer.getService().getServiceId());
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_GET_CONSUMER_SERVICE_ID, consumerJsonObject);
            serviceTask.execute("consumerservice/getConsumerServiceId");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 is handled: the brand id from its result is stored on the offer,
        // then the provider is added.
        if(requestCode == 101){
            offer.setBrandServiceId(data.getExtras().getString("ServiceBrandId", null));
            addProviderToService();
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int responseCode, String responseJson) {
        // Only 200 and 201 count as success; any other code closes the progress dialog and says
        // the server is not responding.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
            // A success code can still carry an error body, which is then handled as a failure.
            JSONObject errorObj = ZErrorParser.getErrorJsonObject(responseJson);
            if (errorObj == null) {
                // A reply with no error body, for any request id, ends the screen.
                closeWithSelectedProvider(responseJson);

            } else {
                // For the add-service request an error body leads to a lookup of the consumer
                // service id; the return skips the hide, so the dialog stays up until that reply
                // arrives.
                if(requestId == ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE){
                    getConsumerServiceId();
                    return;
                }
                ZApplication.getInstance().showMessage(ZErrorParser.getResponseHint(errorObj));
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            ZApplication.getInstance().showMessage("Request Timeout: Server is not responding");
            ZProgressHandler.hideProgressDialog();
        }
    }
}
