/*
 * Lets the user pick a brand for a service from a cover-flow carousel, then routes onward
 * depending on how the screen was started. Intent extras supply the service, consumer service and
 * provider context. onResume fetches the brand list with a GET, and serviceNotifier hands the
 * reply to setDataToAdapter, which fills the carousel and scrolls to a preselected brand. Tapping
 * a cover POSTs the chosen brand id to the consumer service. On success, showActivity either
 * finishes with a result for the caller or starts the vendor selection or booking screen.
 */
package com.zalrabex.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelrora.components.ui.containers.FeatureCoverFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZBrand;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZBrandParser;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZBrandSelectionActivity extends AppCompatActivity implements ZServiceNotifier {

    private FeatureCoverFlow _carousel = null;
    private DisplayImageOptions _options = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String _serviceId;
    /**
     * Id of the brand tapped last, set just before the save request is sent.
     */
    private String _selectedBrandId = null;
    /**
     * Result code returned to the caller once a brand is saved, with the brand service id placed
     * in the result intent.
     */
    private static final int Z_BRAND_SELECTED_STATUS = 101;
    /**
     * Stays null until a list reply is parsed. onResume treats null as its cue to fetch, so the
     * list is fetched once per activity instance unless parsing yields null.
     */
    private ArrayList<ZBrand> brandArrayList;
    private String consumerServiceId;
    /**
     * True when started for offer booking; the screen then returns a result instead of moving on
     * to another screen.
     */
    private boolean isOfferBooked = false;
    private String serviceName;
    /**
     * Brand service id passed in by the caller, used to choose the carousel's starting cover.
     */
    private String serviceBrandId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zbrand_selection);

        initializeToolbar();
        initializeComponents();
    }

    private void initializeToolbar() {
        // ServiceName is read here and reused for the title and for the extras passed to the next
        // screen.
        serviceName = getIntent().getStringExtra("ServiceName");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title joins the two string resources around the service name with no spaces added.
        String title = getResources().getString(R.string.str_brand_selection_select) + serviceName + getResources().getString(R.string.str_brand_selection_brand);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void initializeComponents() {

        // These reads go through getExtras(), so the caller must start this screen with extras
        // attached.
        serviceBrandId = getIntent().getExtras().getString("ServiceBrandId", null);
        isOfferBooked = getIntent().getExtras().getBoolean("IsOfferBooking", false);

        _options = ZApplication.getInstance().getDisplayImageOptions();
        _serviceId = getIntent().getStringExtra("ServiceId");
        consumerServiceId = getIntent().getStringExtra("ConsumerServiceId");
        _carousel = (FeatureCoverFlow) findViewById(R.id.coverflow);
        _carousel.setSpacing(0.2f);
        // Cover size follows the screen: on a 1080 by 1920 pixel display the cover height is 540
        // and the cover width is 960.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        _carousel.setCoverHeight(width / 2);
        _carousel.setCoverWidth(height / 2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check means returning to the screen after the list has loaded sends no second
        // fetch.
        if (brandArrayList == null)
            getBrandList(_serviceId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // In offer booking, the up arrow returns result code 102, which is distinct from
                // both the saved-brand code 101 and RESULT_CANCELED.
                if (isOfferBooked) {
                    setResult(102);
                    finish();
                    break;

                }
                setResult(RESULT_CANCELED);
                if (_carousel != null) {
                    _carousel = null;
                }
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Unlike the up arrow, back sets no result code here, even during offer booking.
        super.onBackPressed();
        if (_carousel != null) {
            _carousel = null;
        }
        finish();
    }

    /**
     * Called after the brand save succeeds. Coming from the detail screen, it only flags a booking
     * and closes, ignoring the reply. Otherwise it reads the brand service id from the reply and
     * picks the next step.
     */
    private void showActivity(String jsonResponse) {

        if (getIntent().getBooleanExtra("IsDetailScreen", false)) {
            ZApplication.getInstance().setHasTicketBooked(true);
            finish();
        } else {
            String serviceBrandId = ZBrandParser.getBrandServiceId(jsonResponse);

            // Offer booking hands the id back through the incoming intent with result 101 instead
            // of starting another screen.
            if (isOfferBooked) {
                Intent resultIntent = getIntent();
                resultIntent.putExtra("ServiceBrandId", serviceBrandId);
                setResult(ZBrandSelectionActivity.Z_BRAND_SELECTED_STATUS, resultIntent);
                finish();
            } else if (getIntent().getExtras().getBoolean("ProviderId", false)) {
                Intent resultIntent = getIntent();
                resultIntent.putExtra("ServiceBrandId", serviceBrandId);
                setResult(ZBrandSelectionActivity.Z_BRAND_SELECTED_STATUS, resultIntent);
                finish();

            } else {

                // With a ProviderId string, the booking screen opens with that provider; without
                // one, vendor selection opens next.
                String providerId = getIntent().getExtras().getString("ProviderId", null);
                if (providerId != null) {
                    showBookingActivity(serviceBrandId, providerId);
                } else {
                    showVendorSelectionActivity(serviceBrandId);
                }
            }
        }
    }

    /**
     * Forwards the service, consumer service, image URL, brand service id and name so the vendor
     * screen has the same context. It then closes this screen, so back skips over it.
     */
    private void showVendorSelectionActivity(String serviceBrandId) {

        Intent intent = new Intent(getApplicationContext(), ZVendorSelectionActivity.class);
        intent.putExtra("ServiceId", _serviceId + "");
        intent.putExtra("ConsumerServiceId", consumerServiceId + "");
        intent.putExtra("ServiceImgUrl", getIntent().getExtras().getString("ServiceImgUrl", null));
        intent.putExtra("ServiceBrandId", serviceBrandId);
        intent.putExtra("ServiceName", serviceName);
        startActivity(intent);
        finish();
    }

    private void showBookingActivity(String serviceBrandId, String providerId) {

        Intent intent = new Intent(getApplicationContext(), ZBookingActivity.class);
        intent.putExtra("ConsumerServiceId", consumerServiceId);
        intent.putExtra("ServiceId", _serviceId);
        intent.putExtra("ProviderId", providerId);
        intent.putExtra("ServiceName", serviceName);
        intent.putExtra("ServiceImgUrl", getIntent().getExtras().getString("ServiceImgUrl", null));
        // The brand id is forwarded only when it is non-empty, so the booking screen sees no extra
        // at all rather than an empty string.
        if (serviceBrandId != null && !("".equals(serviceBrandId)))
            intent.putExtra("ServiceBrandId", serviceBrandId);
        startActivity(intent);
        ZApplication.getInstance().setHasTicketBooked(true);
        finish();
    }


    /**
     * Fills the carousel and picks its starting cover. For example, with brand ids a, b, c and
     * serviceBrandId b, the loop stops at position 1; with no match or no preset id, it stays at
     * 0. A null or empty list leaves the carousel without an adapter. The progress dialog is
     * hidden in every case, which is why serviceNotifier does not hide it for the list reply.
     */
    private void setDataToAdapter(String jsonResponse) {
        brandArrayList = ZBrandParser.getBrandList(jsonResponse);
        if (brandArrayList != null && brandArrayList.size() > 0) {
            ZBrandAdapter brandAdapter = new ZBrandAdapter(brandArrayList);
            int position = 0;
            if (serviceBrandId != null && !("".equals(serviceBrandId))) {
                int i = 0;
                for (ZBrand zBrand : brandArrayList) {
                    if (serviceBrandId.equals(zBrand.getId())) {
                        position = i;
                        break;
                    }
                    i++;
                }
            }

            _carousel.setAdapter(brandAdapter);
            _carousel.scrollToPosition(position);
        }
        ZProgressHandler.hideProgressDialog();
    }

    /**
     * Backs the carousel with one ImageView per brand logo; item ids are simply the positions.
     */
    private class ZBrandAdapter extends BaseAdapter {

        private ArrayList<ZBrand> brandArrayList = null;

        public ZBrandAdapter(ArrayList<ZBrand> brandArrayList) {
            this.brandArrayList = brandArrayList;
        }

        @Override
        public int getCount() {
            return brandArrayList.size();
        }

        @Override
        public ZBrand getItem(int position) {
            return brandArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new ImageView is built on every call, and convertView is not reused.
            ImageView image = new ImageView(parent.getContext());

            final ZBrand brand = getItem(position);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps go through the connectivity check before the save request, using the
                    // position captured for this cover.
                    checkInternetConnectivity(position);
                }
            });
            imageLoader.displayImage(brand.getLogoUrls(), image, _options);
            return image;
        }
    }

    private void getBrandList(String serviceId) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_GET_BRAND_LIST);
            // The service id is placed in the query string as given.
            serviceTask.execute("servicebrand/brands?service=" + serviceId);
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    private void checkInternetConnectivity(final int position) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            setBrandSelection(position);
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Saves the chosen brand's id on the consumer service, as a POST with a JSON body.
     */
    private void setBrandSelection(int position) {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            // The id is kept in _selectedBrandId and wrapped into the JSON body, while the request
            // path carries consumerServiceId.
            _selectedBrandId = brandArrayList.get(position).getId();
            JSONObject jsonObject = ZBrandParser.brandJSONObject(_selectedBrandId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST,
                    ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SERVICE_CREATE, jsonObject);
            serviceTask.execute("consumerservice/" + consumerServiceId);
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int code, String jsonResponse) {
        switch (code) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
                if (errorJsonObject == null) {
                    if (ZConstants.Z_API_REQUEST_ID.Z_API_CONSUMER_SERVICE_CREATE == requestId) {
                        ZApplication.getInstance().showMessage("Successfully added Brand");
                        showActivity(jsonResponse);
                        ZProgressHandler.hideProgressDialog();
                    } else if (ZConstants.Z_API_REQUEST_ID.Z_API_GET_BRAND_LIST == requestId) {
                        setDataToAdapter(jsonResponse);
                    }
                } else {
                    ZProgressHandler.hideProgressDialog();
                    // Concatenating with "" turns a null hint into the text null instead of
                    // passing null to showMessage.
                    ZApplication.getInstance().showMessage("" + ZErrorParser.getResponseHint(errorJsonObject));
                }
                break;
            default:
                ZProgressHandler.hideProgressDialog();
                break;
        }
    }
}
