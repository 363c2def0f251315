/*
 * Shows one service provider's details and offers for a chosen service, and lets the consumer
 * select, unselect or book that provider or phone them. Two static launch methods put the provider
 * and service ids in an intent with a shared-element transition. onCreate reads them, builds the
 * toolbar and detail view, then requests the provider details. Network results return through
 * serviceNotifier in a chain: the details response fills the view and starts the offers request,
 * and the offers response fills the offers and closes the progress dialog. All three selection
 * requests share one request id, and isRemovedProvider decides whether a success closes the screen
 * or opens booking.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZMyService;
import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZProvider;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZOfferParser;
import com.zalrabex.consumer.parser.ZProviderDetailParser;
import com.zalrabex.consumer.parser.ZVendorParser;
import com.zalrabex.consumer.views.ZProgressHandler;
import com.zalrabex.consumer.views.ZProviderDetailView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * ZProviderDetailActivity:
 * To show detailed information about service provider
 */
public class ZProviderDetailActivity extends AppCompatActivity implements ZServiceNotifier {

    /**
     * Set in initializeProviderView. The back key and the up button both ask it first to close a
     * zoomed image.
     */
    private ZProviderDetailView providerDetailView;

    static final String EXTRA_SERVICE_NAME = "ZProviderDetailActivity:serviceName";
    /**
     * Used both as the intent key for the image URL and as the shared-element transition name of
     * the service image.
     */
    static final String EXTRA_SERVICE_IMG_URL = "ZProviderDetailActivity:serviceImgUrl";
    /**
     * Set in onCreate to the newest instance of this screen, and cleared when that instance is
     * destroyed.
     */
    public static ZProviderDetailActivity providerDetailActivity;
    /**
     * The provider travels to the new screen through this static field, so both launch methods set
     * it before starting the activity, and onCreate reads it at once. They also put it in the
     * intent, from which a screen recreated in a new process takes it.
     */
    static ZProvider provider;
    /**
     * Copied from the intent in initializeIntentData. providerMobileNumber holds the number from
     * callToProvider(String) until the call is placed, which may be after a permission dialog.
     */
    String serviceId, providerId, serviceName, providerMobileNumber;
    String serviceImgUrl, consumerServiceId;

    /**
     * isPreferredProvider picks between removing and selecting on the button, and between booking
     * and selecting in bookTicket. isRemovedProvider tells serviceNotifier which kind of selection
     * request finished. isTicketBooked hides the button and blocks booking.
     */
    boolean isPreferredProvider = false, isRemovedProvider = false, isTicketBooked = false;
    /**
     * Stays null until a result with code 102 arrives. After that, its offer extras are added to
     * the booking intent.
     */
    Intent offerIntent = null;

    /**
     * Opens the screen for a service the consumer already has. The provider is marked preferred,
     * and the caller passes whether a ticket is already booked.
     */
    public static void launch(Activity activity, ZMyService myService, ImageView transitionView,
                              boolean isTicketBooked) {

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                transitionView, EXTRA_SERVICE_IMG_URL);

        Intent intent = new Intent(activity, ZProviderDetailActivity.class);
        // The static field is set before startActivity, so onCreate finds the provider without
        // reading the serialised copy.
        provider = myService.getProvider();
        intent.putExtra("Provider", provider);
        intent.putExtra(EXTRA_SERVICE_NAME, myService.getServiceName());
        intent.putExtra(EXTRA_SERVICE_IMG_URL, myService.getServiceImgUrl());
        intent.putExtra("ServiceId", myService.getServiceId());
        intent.putExtra("ConsumerServiceId", myService.getConsumerServiceId());
        intent.putExtra("ServiceBrandId", myService.getServiceBrandId());
        // Always true on this path, so the button removes the provider and bookTicket goes
        // straight to booking.
        intent.putExtra("IsPreferredProvider", true);
        intent.putExtra("IsTicketBooked", isTicketBooked);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    /**
     * Opens the screen for a provider that is not chosen yet. IsTicketBooked is not put here, so
     * onCreate reads it as false.
     */
    public static void launchProviderDetail(Activity activity, ZProvider providerObj, ZService service,
                                            String consumerServiceId, String brandServiceId, ImageView imgService) {

        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                imgService, EXTRA_SERVICE_IMG_URL);

        Intent intent = new Intent(activity, ZProviderDetailActivity.class);
        provider = providerObj;
        intent.putExtra("Provider", provider);
        intent.putExtra(EXTRA_SERVICE_NAME, service.getServiceName());
        intent.putExtra(EXTRA_SERVICE_IMG_URL, service.getServiceImgUrl());
        intent.putExtra("ServiceId", service.getServiceId());
        intent.putExtra("ConsumerServiceId", consumerServiceId);
        intent.putExtra("ServiceBrandId", brandServiceId);
        intent.putExtra("IsPreferredProvider", false);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zvendor_detail);
        // Registered first, so the reference exists before the network request goes out.
        providerDetailActivity = this;
        initializeIntentData();
        initializeToolbar();
        initializeProviderView();
        // Runs last because its response fills providerDetailView and the request path uses
        // providerId, and both are set by the calls above.
        getProviderDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // closeZoomImage returns true when it closed a zoomed image; then the up press
                // only does that. Otherwise result code 100 is set and the screen closes.
                if (!providerDetailView.closeZoomImage()) {
                    setResult(100);
                    finish();
                    return true;
                } else {
                    return false;
                }
        }
        // Any other item is reported as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar gets no extra items.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not auto-repeats, may close a zoomed image. Otherwise the
        // default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (providerDetailView.closeZoomImage())
                return true;
            else
                return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void initializeIntentData() {
        serviceId = getIntent().getStringExtra("ServiceId");
        // Neither launch method puts ProviderId, so for them the id always comes from the
        // provider.
        providerId = getIntent().getExtras().getString("ProviderId", null);
        // Both launch methods put extras, so getExtras is non-null for them.
        isTicketBooked = getIntent().getExtras().getBoolean("IsTicketBooked", false);
        // If the static field is empty, the serialised provider from the intent is used.
        if (provider == null)
            provider = (ZProvider) getIntent().getSerializableExtra("Provider");
        if (providerId == null)
            providerId = provider.getProviderId();
        serviceName = getIntent().getStringExtra(EXTRA_SERVICE_NAME);
        serviceImgUrl = getIntent().getStringExtra(EXTRA_SERVICE_IMG_URL);
        consumerServiceId = getIntent().getStringExtra("ConsumerServiceId");
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(serviceName);
    }

    private void initializeProviderView() {
        providerDetailView = (ZProviderDetailView) findViewById(R.id.view_provider_detail);
        providerDetailView.setProviderData(this, provider, serviceImgUrl);
        Button btnFavourite = (Button) findViewById(R.id.btn_provider_detail_favourite);
        isPreferredProvider = getIntent().getBooleanExtra("IsPreferredProvider", false);
        // With a ticket booked, the button is removed from the layout and gets no listener.
        // Otherwise a preferred provider gets the remove label, and any other provider gets the
        // confirm colour.
        if (!isTicketBooked) {
            if (isPreferredProvider) {
                btnFavourite.setText(getResources().getString(R.string.str_provider_detail_remove_provider));
            } else {
                btnFavourite.setBackgroundColor(getResources().getColor(R.color.color_upcoming_confirm));
            }

            btnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read at click time, so a change made later by setProvider
                    // affects the next click.
                    if (isPreferredProvider)
                        removeProvider();
                    else
                        setPreferredProvider(true);
                }
            });
        } else {
            btnFavourite.setVisibility(View.GONE);
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's call permission request.
     */
    static int REQUEST_CODE_ASK_PERMISSIONS = 101;

    /**
     * From Android M on, the call starts at once only if CALL_PHONE is already granted. If not, an
     * OK/Cancel dialog explains why, OK requests the permission, and onRequestPermissionsResult
     * places the call when it is granted. Below M, the permission is fixed at install time, so the
     * call starts at once.
     */
    public void callToProvider(String providerMobileNumber) {
        this.providerMobileNumber = providerMobileNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) ==
                    PackageManager.PERMISSION_GRANTED)
                callToProvider();
            else
                showMessageOKCancel(getResources().getString(R.string.str_check_call_permission_msg) +
                        " Phone Call Permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                    }
                });
        } else
            callToProvider();
    }

    private void callToProvider() {
        // Builds a tel URI with a leading plus, for example "15550100" becomes "tel:+15550100".
        // The result is written back into the field.
        providerMobileNumber = "tel:" + "+" + providerMobileNumber;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(providerMobileNumber));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                startActivity(callIntent);
            else
                startActivity(callIntent);
        } else
            startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // The map is seeded with CALL_PHONE as denied, so if the result arrays come back
            // empty (an interrupted request) the seeded value stands and no call is made.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_DENIED);
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);

            // Placing the call reuses the number stored by callToProvider(String) before the
            // dialog was shown.
            if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                callToProvider();
            else
                ZApplication.getInstance().showMessage("Phone call permission is denied!");
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no permission is requested.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * If a ticket is booked, only a message is shown. For a preferred provider, booking opens
     * directly with the stored ids, and the brand id is added only when non-empty. Otherwise
     * setProvider sends a selection request, and booking opens from serviceNotifier when that
     * request succeeds.
     */
    public void bookTicket() {
        if (!isTicketBooked) {
            if (isPreferredProvider) {
                Intent intent = new Intent(getApplicationContext(), ZBookingActivity.class);
                intent.putExtra("ServiceId", serviceId);
                intent.putExtra("ProviderId", providerId);
                intent.putExtra("ServiceImgUrl", serviceImgUrl);
                intent.putExtra("ServiceName", serviceName);
                intent.putExtra("IsProviderActivity", true);
                String serviceBrandId = getIntent().getExtras().getString("ServiceBrandId", null);
                if (serviceBrandId != null && !"".equals(serviceBrandId))
                    intent.putExtra("ServiceBrandId", serviceBrandId);
                startActivity(intent);
            } else
                setProvider();
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_offer_ticket_booked_message));
        }
    }

    private void setProviderDetailView(String jsonResponse) {
        // The parser gets the current provider and the response, and what it returns replaces the
        // static field that the view and later requests read.
        provider = ZProviderDetailParser.getAboutProvider(provider, jsonResponse);
        providerDetailView.setProviderMedia(provider);
        // Offers are requested only after the details succeed, so the progress dialog from
        // getProviderDetails stays open across both requests.
        getProviderOffers();
    }

    private void setProviderOffers(String jsonResponse) {
        ArrayList<ZOffer> providerOfferList = ZOfferParser.getOfferArrayList(jsonResponse);
        // The provider name comes from the provider just updated by the details response.
        providerDetailView.setProviderOffers(providerOfferList, consumerServiceId, serviceId, providerId, provider.getProviderName(), serviceName, isTicketBooked);
    }

    private void showBookingActivity(String jsonResponse) {
        String providerId = ZVendorParser.getProviderId(jsonResponse);
        Intent intent = new Intent(getApplicationContext(), ZBookingActivity.class);
        intent.putExtra("ServiceId", serviceId);
        intent.putExtra("ConsumerServiceId", consumerServiceId);
        intent.putExtra("ProviderId", providerId);
        intent.putExtra("ServiceName", serviceName);
        intent.putExtra("ServiceImgUrl", serviceImgUrl);
        startActivity(intent);
        if (!isPreferredProvider)
            setResult(101);
        finish();
    }

    /**
     * The provider id comes from the selection response, not the field. Offer extras, and then a
     * non-empty brand id, are added only when a 102 result stored offerIntent. This screen stays
     * open under the booking screen.
     */
    private void showBookingForSelectedProvider(String jsonResponse) {
        String providerId = ZVendorParser.getProviderId(jsonResponse);
        Intent intent = getBookingIntent();
        intent.putExtra("ProviderId", providerId);
        if (offerIntent != null) {
            intent.putExtra("OfferId", offerIntent.getExtras().getString("OfferId", null));
            // A missing expiry date is passed as 0.
            intent.putExtra("OfferExpireDate", offerIntent.getExtras().getLong("OfferExpireDate", 0));
            intent.putExtra("OfferPackage", offerIntent.getExtras().getString("OfferPackage", null));
            String serviceBrandId = getIntent().getExtras().getString("ServiceBrandId", null);
            if (serviceBrandId != null && !"".equals(serviceBrandId))
                intent.putExtra("ServiceBrandId", serviceBrandId);
        }
        startActivity(intent);
    }

    /**
     * Holds the extras shared by every booking launch from a selection. Callers add ProviderId and
     * any offer extras.
     */
    private Intent getBookingIntent() {
        Intent intent = new Intent(getApplicationContext(), ZBookingActivity.class);
        intent.putExtra("ServiceId", serviceId);
        intent.putExtra("ConsumerServiceId", consumerServiceId);
        intent.putExtra("ServiceName", serviceName);
        intent.putExtra("ServiceImgUrl", serviceImgUrl);
        intent.putExtra("IsProviderActivity", true);
        return intent;
    }

    /**
     * Keeps the offer intent so that showBookingForSelectedProvider can copy its offer extras once
     * the selection request succeeds.
     */
    private void showOfferBookingActivity(Intent intent) {
        offerIntent = intent;
        // The current preferred flag goes into the selection request, so the server gets true for
        // a preferred provider and false otherwise.
        if (isPreferredProvider)
            setPreferredProvider(true);
        else
            setPreferredProvider(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 102 is handled, whatever the request code. data is kept as the offer
        // intent that starts a selection and then booking.
        if (resultCode == 102) {
            showOfferBookingActivity(data);
        }
    }

    private void getProviderDetails() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            // GET on providerdetails/<providerId>. The dialog shown here is hidden after the
            // offers response, on an error, or by getProviderOffers when offline.
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_PROVIDER_DETAILS);
            serviceTask.execute("providerdetails/" + providerId);
        } else
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
    }

    private void getProviderOffers() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            // The POST body is built from the provider and service ids.
            JSONObject offerJsonObject = ZVendorParser.getVendorJsonObject(providerId, serviceId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_PROVIDER_OFFERS, offerJsonObject);
            serviceTask.execute("consumer/providerServiceOffers");
        } else {
            // The dialog left open by the details request closes here, as no offers will arrive.
            ZProgressHandler.hideProgressDialog();
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * POSTs a selection with the given preferred flag to the consumer service. Clearing
     * isRemovedProvider makes a success open booking instead of closing the screen.
     */
    private void setPreferredProvider(boolean isPreferredProvider) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            isRemovedProvider = false;
            ZProgressHandler.showProgressDialog(this);
            JSONObject vendorJsonObject = ZVendorParser.getProviderJsonObject(providerId, serviceId, isPreferredProvider);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, vendorJsonObject);
            serviceTask.execute("consumerservice/" + consumerServiceId);
        } else
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
    }

    /**
     * Sends the same request id and path as setPreferredProvider, but the body has no preferred
     * flag. isPreferredProvider is set to false before the request goes out.
     */
    private void setProvider() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            isPreferredProvider = false;
            ZProgressHandler.showProgressDialog(this);
            JSONObject vendorJsonObject = ZVendorParser.getVendorJsonObject(providerId, serviceId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, vendorJsonObject);
            serviceTask.execute("consumerservice/" + consumerServiceId);
        } else
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
    }

    /**
     * A PUT to the same consumer service path. The flag is set before sending, so a success
     * finishes the screen.
     */
    private void removeProvider() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            isRemovedProvider = true;
            ZProgressHandler.showProgressDialog(this);
            JSONObject providerJsonObject = ZProviderDetailParser.removeProviderJSONObject();
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_PUT, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, providerJsonObject);
            // Reads ConsumerServiceId straight from the intent, the same value
            // initializeIntentData stored in consumerServiceId.
            serviceTask.execute("consumerservice/" + getIntent().getStringExtra("ConsumerServiceId"));
        } else
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int statusCode, String jsonResponse) {
        // Only 200 and 201 count as success. A success body that still parses to an error object
        // only hides the progress dialog; any other status also tells the user.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            if (errorJsonObject == null) {
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_PROVIDER_DETAILS) {
                    setProviderDetailView(jsonResponse);
                } else if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_PROVIDER_OFFERS) {
                    setProviderOffers(jsonResponse);
                    ZProgressHandler.hideProgressDialog();
                } else if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION) {
                    // Every successful selection request, removal included, sets this app-wide
                    // flag.
                    ZApplication.getInstance().setHasTicketBooked(true);
                    if (isRemovedProvider) {
                        ZProgressHandler.hideProgressDialog();
                        // A removal closes the screen without setting a result code.
                        finish();
                    } else {
                        ZProgressHandler.hideProgressDialog();
                        // The dialog is hidden before booking opens, so it does not stay over this
                        // screen.
                        showBookingForSelectedProvider(jsonResponse);
                    }
                }
            } else {
                ZProgressHandler.hideProgressDialog();
            }
        } else {
            ZProgressHandler.hideProgressDialog();
            // The same timeout text is shown for every non-success status, whatever the real
            // cause.
            ZApplication.getInstance().showMessage("Request Timeout: Server is not responding");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance, destroyed after a newer one was created,
        // from clearing the newer reference.
        if (providerDetailActivity == this)
            providerDetailActivity = null;
    }
}
