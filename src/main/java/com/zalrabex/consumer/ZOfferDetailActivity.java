/*
 * Shows one offer's details and takes the user from picking a package to the booking screen,
 * creating any missing server-side records along the way. launch() stores the offer in a static
 * field and in the Intent, and onCreate() restores it before building the toolbar and detail view.
 * Tapping a package records its index and calls showBooking(). That either refuses because a
 * booking exists, or moves through the brand, provider and booking stages, adding the consumer
 * service on the server first when it has no id. Each network reply comes back through
 * serviceNotifier(), which chooses the next stage, and brand selection resumes in
 * onActivityResult().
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
import com.zalrabex.consumer.views.ZOfferDetailView;
import com.zalrabex.consumer.views.ZProgressHandler;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Each ZServiceTask created here is given this activity as its notifier, so all three requests
 * report to serviceNotifier() and are told apart only by their request id.
 */
public class ZOfferDetailActivity extends AppCompatActivity implements ZServiceNotifier {


    /**
     * Callback from ZOfferDetailView; index is the tapped package's position in
     * offer.getPackageArrayList(), which showBookingActivity() later reads.
     */
    public interface OfferEventListener{
        public void offerEventListener(int index);
    }

    private ZOfferDetailView offerDetailView;
    /**
     * Passed through this static field, so the last launched offer wins. launch() also puts it in
     * the Intent, from which onCreate() restores it after process death.
     */
    private static ZOffer offer;

    /**
     * One key serves two purposes: it is the shared-element transition name and the Intent key for
     * the image URL.
     */
    private static final String EXTRA_IMAGE = "ZOfferDetailActivity:image";
    private static final String EXTRA_OTHER_SERVICE = "OtherService";
    /**
     * Starts at 0, so the first package is used unless the listener sets another; it must be a
     * valid index into the package list.
     */
    private int selectedPackageIndex = 0;
    private boolean isOtherServiceBooked=false;
    /**
     * Request code for the brand selection screen started by showBrandActivity().
     */
    private static int REQUEST_CODE_BRAND_SELECTION = 101;

    public static void launch(Activity activity, ZOffer offerObj, ImageView transitionImageView, boolean isOtherServiceBooked) {

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,transitionImageView, EXTRA_IMAGE);
        Intent intent = new Intent(activity, ZOfferDetailActivity.class);
        offer = offerObj;
        String offerImgUrl = null;
        // Uses the first offer image when the array is non-empty. For example, {"a","b"} gives
        // "a", while a null array, an empty array or a null first entry falls back to the service
        // image URL.
        if(offer.getOfferImgURLs() != null && offer.getOfferImgURLs().length>0){
            offerImgUrl = offer.getOfferImgURLs()[0];
        }
        if(offerImgUrl == null) {
            offerImgUrl = offer.getService().getServiceImgUrl();
        }
        intent.putExtra(EXTRA_IMAGE, offerImgUrl);
        intent.putExtra(EXTRA_OTHER_SERVICE, isOtherServiceBooked);
        // Stored as a Serializable extra so onCreate() can rebuild the offer when the static field
        // is null.
        intent.putExtra("Offer", offer);
        ActivityCompat.startActivity(activity,intent,options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoffer_detail);
        // The static field wins. The Intent copy is read only when the field is null, such as in a
        // fresh process.
        if (offer == null) {
            offer = (ZOffer) getIntent().getSerializableExtra("Offer");
        }
        // Both steps read offer, so it must be restored before them.
        initializeToolbar();
        setOfferDetailView();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home/up acts, by closing the screen, but every item is reported as handled.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    private void initializeToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked because the service name goes into the custom
        // toolbar_title view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // String concatenation turns a null service name into the text "null" instead of throwing.
        txtTitle.setText(""+offer.getService().getServiceName()) ;

    }

    private void setOfferDetailView() {

        // Defaults to false when the caller did not pass the flag.
        isOtherServiceBooked = getIntent().getExtras().getBoolean(EXTRA_OTHER_SERVICE,false);
        offerDetailView = (ZOfferDetailView) findViewById(R.id.view_offer_detail);
        String offerImgUrl = getIntent().getExtras().getString(EXTRA_IMAGE, null);
        offerDetailView.setDataToView(offer, offerImgUrl);

        offerDetailView.setOfferEventListener(new OfferEventListener() {
            @Override
            public void offerEventListener(int index) {
                // The index must be stored before showBooking(), because showBookingActivity()
                // reads it to pick the package.
                selectedPackageIndex = index;
                showBooking();
            }
        });

    }

    private void showBooking() {

        String ticketId = offer.getTicketId();

        // && binds tighter than ||, so the message shows when the ticket id is non-empty or when
        // another service is booked. For example, ticket "" with the flag true still shows it.
        if(ticketId!=null && !"".equals(ticketId) || isOtherServiceBooked){

            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_offer_ticket_booked_message));
        }else{

            String consumerServiceId = offer.getConsumerServiceId();
            // A non-empty id lets the flow skip ahead to brand and provider. Otherwise the service
            // is added first, and its reply continues in serviceNotifier().
            if (consumerServiceId != null && !"".equals(consumerServiceId)) {

                showBrandProviderActivity();
            }else{

                addServiceToMyServiceList();
            }
        }
    }

    private void showBrandProviderActivity() {

        String brandServiceId = offer.getBrandServiceId();
        // A brand is asked for only when the service has brands and the id is null; an empty
        // string counts as already chosen here.
        if (brandServiceId == null && offer.getService().isHasBrand()) {

            // Closes any dialog left open by an earlier request before leaving this screen's flow.
            ZProgressHandler.hideProgressDialog();
            showBrandActivity(false);
        } else {

            if(!offer.isPreferredProvider()) {

                // The reply to this request falls into serviceNotifier()'s last success branch,
                // which opens the booking screen.
                addProviderToService();
            }else{

                ZProgressHandler.hideProgressDialog();
                showBookingActivity();
            }
        }


    }

    private String getServiceImageUrl() {

        String offerImgUrl = null;
        // Uses the same image choice as launch().
        if(offer.getOfferImgURLs() != null && offer.getOfferImgURLs().length>0){
            offerImgUrl = offer.getOfferImgURLs()[0];
        }
        if(offerImgUrl == null) {
            offerImgUrl = offer.getService().getServiceImgUrl();
        }
        return offerImgUrl;
    }

    private void showBrandActivity(boolean isOfferScreen) {

        Intent intent = new Intent(getApplicationContext(),ZBrandSelectionActivity.class);
        // Concatenation makes every value a string, so null ids arrive as "null".
        intent.putExtra("ServiceId", "" + offer.getService().getServiceId());
        intent.putExtra("ServiceName", ""+offer.getService().getServiceName());
        intent.putExtra("ConsumerServiceId", ""+offer.getConsumerServiceId());
        intent.putExtra("ServiceBrandId", ""+offer.getBrandServiceId());
        // Always false on the only call path, showBrandProviderActivity().
        intent.putExtra("IsDetailScreen", isOfferScreen);
        intent.putExtra("ServiceImgUrl", getServiceImageUrl());
        intent.putExtra("IsOfferBooking",true);
        if(offer.isPreferredProvider()) {
            // The provider id is passed only for a preferred provider, because getProvider() is
            // read only in that case.
            intent.putExtra("ProviderId", offer.getProvider().getProviderId());
        }
        // The chosen brand comes back through onActivityResult().
        startActivityForResult(intent,REQUEST_CODE_BRAND_SELECTION);
    }

    private void showBookingActivity() {

        Intent intent = new Intent(getApplicationContext(),ZBookingActivity.class);
        intent.putExtra("ConsumerServiceId", offer.getConsumerServiceId());
        intent.putExtra("ServiceId", offer.getService().getServiceId());
        intent.putExtra("ProviderId", offer.getProvider().getProviderId());
        intent.putExtra("ServiceImgUrl", getServiceImageUrl());
        intent.putExtra("ServiceName", ""+offer.getService().getServiceName());
        intent.putExtra("OfferId", ""+offer.getOfferId());
        intent.putExtra("OfferExpireDate", offer.getOfferEndDate());

        // Builds the package label from its title and offer price; for example, "Gold" and 499
        // give "Gold Rs. 499".
        ZPackage packageObj = offer.getPackageArrayList().get(selectedPackageIndex);
        String offerTitle = packageObj.getPackageTitle()+" Rs. "+packageObj.getPackageOfferPrice();
        intent.putExtra("OfferPackage", offerTitle);
        String brandServiceId = offer.getBrandServiceId();
        // The brand id extra is left out when it is null or empty.
        if(brandServiceId!=null && !"".equals(brandServiceId)) {
            intent.putExtra("ServiceBrandId", brandServiceId);
        }
        startActivity(intent);
        // Finishing means that pressing back on the booking screen skips this screen.
        finish();


    }

    /**
     * Add service to MyList of consumerServices
     */
    private void addServiceToMyServiceList() {

        if (ZApplication.getInstance().isConnectingToInternet()) {
            // Initiate the request to the server
            ZProgressHandler.showProgressDialog(ZOfferDetailActivity.this);
            // The service is sent as the JSON body, and the reply returns with id
            // Z_API_VENDOR_CONSUMER_SERVICE.
            JSONObject jsonObject = ZServiceParser.getServiceJsonObject(offer.getService());
            ZServiceTask task = new ZServiceTask(ZOfferDetailActivity.this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE, jsonObject);
            task.execute("consumerservice/add");
        }else{
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * This method is invoked to add preferred provider to selected service
     */
    private void addProviderToService() {

        if (ZApplication.getInstance().isConnectingToInternet()) {

            // The body pairs the provider with the service, and the path includes the consumer
            // service id, so that id must be set before this call.
            JSONObject providerJsonObject = ZVendorParser.getVendorJsonObject(offer.getProvider().getProviderId(),offer.getService().getServiceId());
            ZServiceTask providerTask = new ZServiceTask(ZOfferDetailActivity.this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, providerJsonObject);
            providerTask.execute("consumerservice/" + offer.getConsumerServiceId());
        }else{
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Asks the server for the consumer service id that belongs to this consumer and service, then
     * stores it in the offer when the reply arrives.
     */
    private void getConsumerServiceId () {

        if (ZApplication.getInstance().isConnectingToInternet()) {

            String consumerId = ZApplication.getInstance().getConsumerId();
            JSONObject consumerServiceIdJsonObject = ZConsumerServiceParser.getConsumerJsonObject(consumerId,offer.getService().getServiceId());
            ZServiceTask consumerServiceTask = new ZServiceTask(ZOfferDetailActivity.this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_GET_CONSUMER_SERVICE_ID, consumerServiceIdJsonObject);
            consumerServiceTask.execute("consumerservice/getConsumerServiceId");
        }else{
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 101 brings back the chosen brand id, which is stored before the
        // provider step. A missing id is stored as null.
        if(resultCode == 101){
            offer.setBrandServiceId(data.getExtras().getString("ServiceBrandId",null));
            addProviderToService();
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestID, int code, String response) {

        // Only 200 and 201 count as success. Any other code hides the progress dialog and says
        // the server is not responding.
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {

            // A 200 or 201 body can still carry an error object; only a null result counts as real
            // success.
            JSONObject errorObject = ZErrorParser.getErrorJsonObject(response);
            if (errorObject == null) {

                if (requestID == ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE) {

                    // The parser fills in the offer from the reply, and the returned object
                    // replaces the field.
                    offer = ZConsumerServiceParser.getOfferService(offer, response);
                    showBrandProviderActivity();

                } else if (requestID == ZConstants.Z_API_REQUEST_ID.Z_API_GET_CONSUMER_SERVICE_ID) {

                    String consumerServiceId = ZConsumerServiceParser.getConsumerServiceId(response);
                    offer.setConsumerServiceId(consumerServiceId);
                    showBrandProviderActivity();
                } else {
                    // This branch handles the Z_API_ADD_VENDOR_SELECTION reply, the only other
                    // request id this class sends.
                    ZProgressHandler.hideProgressDialog();
                    showBookingActivity();
                }
            } else if(requestID == ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE){

                // An error reply to the add-service request does not stop the flow; the consumer
                // service id is looked up instead.
                getConsumerServiceId();
            }else{

                // Any other error shows the server's hint and ends the flow with the dialog
                // closed.
                ZApplication.getInstance().showMessage(ZErrorParser.getResponseHint(errorObject));
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            ZApplication.getInstance().showMessage("Request Timeout: Server is not responding");
            ZProgressHandler.hideProgressDialog();
        }
    }
}
