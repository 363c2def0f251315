/*
 * Shows a promo image and a list of services the consumer can add, fetched from the server when
 * the screen opens. onCreate sets up the toolbar and views, then sends a GET whose reply reaches
 * serviceNotifier, which parses it into a ZServiceAdapter. Tapping a row opens a confirm dialog
 * that saves the row index in the position field. Confirming POSTs that service, and a successful
 * reply removes the same row from the adapter. Each request shows a shared progress dialog that
 * serviceNotifier hides on every reply.
 */
package com.zalrabex.consumer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalrabex.consumer.adapter.ZServiceAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZServiceParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * Passes itself to each ZServiceTask it creates, so replies come back through serviceNotifier.
 */
public class ZAddServiceActivity extends AppCompatActivity implements ZServiceNotifier {
    private ZServiceAdapter serviceAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    /**
     * Index of the row whose confirm dialog was opened last. addServiceToMyServiceList reads it to
     * build the POST body, and removeServiceFromAdapter reads it after the reply, so it must still
     * name the same row when that reply arrives.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zadd_service);
        initializeToolbar();
        // Views are bound before the request is sent, so mRecyclerView exists by the time the
        // reply is handled.
        findViewById();
        getServicesList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so every item counts as handled; only the home arrow closes
        // the screen.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar carries no menu items beside the
        // up arrow.
        return true;
    }

    private void initializeToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Despite its name this takes no arguments. It overloads Activity.findViewById(int), and each
     * call with an id inside it goes to the framework lookup. Besides binding views, it starts the
     * promo image load.
     */
    private void findViewById() {
        final String imgURL = "http://assets.example/images/services/add-service-promo.jpg";
        ImageView imgSliderImg = (ImageView) findViewById(R.id.img_add_service_slider);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // The listener ties the shared progress bar to the image load: shown when loading starts,
        // hidden on either failure or completion.
        ImageLoader.getInstance().displayImage(imgURL, imgSliderImg,
                ZApplication.getInstance().getDisplayImageOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_add_services);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change, such as after a row is removed.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Stores the tapped index before building the dialog, because the Yes handler runs later and
     * reads the field, not this argument. The message puts the service name between "The " and the
     * alert string resource.
     */
    private void showAlert(int position) {
        this.position = position;
        final String message = "The " + serviceAdapter.getItem(position).getServiceName() + " "
                + getResources().getString(R.string.str_add_service_alert_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.str_add_service_alert_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The POST uses the index saved when this dialog was opened.
                addServiceToMyServiceList();
            }
        });

        builder.setNegativeButton(R.string.str_add_service_alert_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * Parses the list reply. With a null or empty list it shows the empty message and hides the
     * list, leaving serviceAdapter null, so no row can be tapped and no add request can follow.
     */
    private void setDataToAdapter(String jsonResponse) {
        List<ZService> serviceList = ZServiceParser.getServiceList(jsonResponse);
        if (serviceList != null && serviceList.size() > 0) {
            serviceAdapter = new ZServiceAdapter(serviceList);
            // Each row tap reaches showAlert through this listener, carrying the adapter position.
            serviceAdapter.setEventListener(new AddServiceEventListener() {
                @Override
                public void eventListener(int position) {
                    showAlert(position);
                }
            });
            mRecyclerView.setAdapter(serviceAdapter);
        } else {
            findViewById(R.id.txt_add_service_message).setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the row at the saved index and refreshes the whole list. It is called only after the
     * server accepts the add without an error object.
     */
    private void removeServiceFromAdapter() {
        serviceAdapter.removeService(position);
        serviceAdapter.notifyDataSetChanged();
    }

    private void addServiceToMyServiceList() {
        // When offline, no request is sent and no progress dialog is shown; only a message
        // appears.
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            // Serializes the adapter item at the saved index to form the POST body.
            JSONObject serviceJsonObject = ZServiceParser.getServiceJsonObject(serviceAdapter.getItem(position));
            // A POST with the serialized service as the body; the list request is a GET with no
            // body.
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_VENDOR_CONSUMER_SERVICE, serviceJsonObject);
            serviceTask.execute("consumerservice/add");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Runs once from onCreate. The reply is tagged Z_API_ADD_SERVICES_LIST so serviceNotifier can
     * tell it apart from the add reply.
     */
    private void getServicesList() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_SERVICES_LIST);
            serviceTask.execute("service/listForConsumer");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Callback the adapter invokes with the tapped row's position; the activity supplies it in
     * setDataToAdapter.
     */
    public interface AddServiceEventListener {
        void eventListener(int position);
    }

    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int code, String jsonResponse) {
        switch (code) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
                if (errorJsonObject == null) {
                    // Any request id other than the list is taken to be the add reply, since those
                    // are the two requests this screen sends.
                    if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_ADD_SERVICES_LIST) {
                        setDataToAdapter(jsonResponse);
                        ZProgressHandler.hideProgressDialog();
                    } else {
                        removeServiceFromAdapter();
                        ZApplication.getInstance().showMessage("Successfully added service!");
                        ZProgressHandler.hideProgressDialog();
                    }
                } else {
                    ZApplication.getInstance().showMessage(ZErrorParser.getResponseHint(errorJsonObject));
                    ZProgressHandler.hideProgressDialog();
                }
                break;
            // Any other status code only hides the progress dialog; no message is shown.
            default:
                ZProgressHandler.hideProgressDialog();
                break;
        }
    }
}
