/*
 * Shows one service ticket in one of two modes, chosen by the "IsMyService" launch extra. In
 * new-ticket mode the ticket comes in as a parcelable extra, the views are filled at once, and
 * Confirm posts the ticket to the server. In my-services mode only the ticket id comes in, and
 * onCreate sends a "ticket/byId" request whose response reaches serviceNotifier, which calls
 * setTicketData to fill the views and pick a layout from the provider and start time. Every
 * request passes this activity as its notifier, and serviceNotifier chooses what to do by request
 * id, using the shared ticket and isMyServices fields.
 */
package com.zalrabex.consumer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZProvider;
import com.zalrabex.consumer.model.ZTicket;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZTicketParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Acts as the ZServiceNotifier for its own ticket/cancel, ticket and ticket/byId requests, so
 * every server reply returns through serviceNotifier below.
 */
public class ZUpcomingActivity extends AppCompatActivity implements ZServiceNotifier {
	
	/**
	 * Request code sent with the CALL_PHONE runtime permission request in callToAgent.
	 */
	private static int REQUEST_CODE_ASK_PERMISSIONS = 101;
	
	/** Request and result code of the feedback activity */
	static final int RESULT_CODE = 101;
	
    /** Layout which holds the bottom buttons */
    LinearLayout linearButtonContainer;

    TextView txtServiceDay, txtServiceDate, txtServiceMonth, txtDescription, txtServiceTime;
    TextView txtUpcomingTitle,txtUpcomingTitleBG, txtPhoneCancel, txtConfirmDecline, txtComplete;
    
    RatingBar providerRatingBar;
    
    ImageView imgAgentProfile, imgOffer;

    /**
     * Set once from the launch intent, before the views are built; every later branch that chooses
     * between the two modes reads it.
     */
    boolean isMyServices = false;

    /**
     * In new-ticket mode this comes from the intent during onCreate. In my-services mode it stays
     * null until setTicketData parses the server reply, which is why checkEvent tests it for null.
     */
    ZTicket ticket;

    /**
     * Only assigned in my-services mode; it is sent in the ticket/byId request and passed on to
     * the feedback screen.
     */
    String ticketId;

    /**
     * Assigned by showMessage; closeActivity dismisses it only when it has been created.
     */
    PopupWindow popupWindow;

    LinearLayout linearService;

	/**
	 * Read in initializeTicketData, so it is already set when initializeComponent applies it to
	 * the text views.
	 */
	Typeface regularTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zupcoming);

        // Order matters: initializeComponent reads isMyServices, ticket and regularTypeface, which
        // initializeTicketData sets, and setTicketData later writes to the views that
        // initializeComponent looks up.
        initializeToolbar();
        initializeTicketData();
        initializeComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the toolbar's up arrow, which closes the screen; every item is
        // reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
		        break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true without adding items, so the toolbar shows no menu entries beside the up arrow.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) { return true; }

    /** Initialize toolbar */
    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Turns on the up arrow whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /** Initialize ticket data */
    private void initializeTicketData() {
        // getExtras() must not be null here. A missing "IsMyService" key reads as false, which
        // selects new-ticket mode.
        isMyServices = getIntent().getExtras().getBoolean("IsMyService", false);

        if(isMyServices) {
            ticketId = getIntent().getStringExtra("TicketId");
            // Only starts the id lookup; the ticket field and the mode-specific texts are filled
            // when the reply reaches serviceNotifier.
            getTicketData();
        } else {
            // The parcelable must be present, because initializeComponent reads its start time
            // right away in this mode.
            ticket = getIntent().getParcelableExtra("TicketParceLable");
        }
		regularTypeface = ZApplication.getInstance().getRegularTypeface();
    }

    /** initialize the components */
    private void initializeComponent() {
        linearButtonContainer = (LinearLayout) findViewById(R.id.linear_upcoming_bottom_button_container);

        txtDescription = (TextView) findViewById(R.id.txt_agent_description);
        txtServiceDay = (TextView) findViewById(R.id.txt_agent_day);
        txtServiceDate = (TextView) findViewById(R.id.txt_agent_date);
        txtServiceMonth = (TextView) findViewById(R.id.txt_agent_month);
        txtServiceTime = (TextView) findViewById(R.id.txt_agent_time);

        txtUpcomingTitle = (TextView) findViewById(R.id.txt_upcoming_title);
        txtUpcomingTitleBG = (TextView) findViewById(R.id.txt_upcoming_title_bg);
        imgAgentProfile = (ImageView) findViewById(R.id.img_agent_profile);
        imgOffer = (ImageView) findViewById(R.id.img_upcoming_offer);

		// Kept local because both branches set its image only once and nothing else touches it.
		ImageView imgService = (ImageView) findViewById(R.id.img_upcoming_service);
		
		txtPhoneCancel = (TextView) findViewById(R.id.txt_agent_cancel);
		txtComplete = (TextView) findViewById(R.id.txt_upcoming_confirm_msg);
		txtConfirmDecline = (TextView) findViewById(R.id.txt_upcoming_confirm_service_decline);

        providerRatingBar = (RatingBar) findViewById(R.id.rating_agent_info);

        linearService = (LinearLayout) findViewById(R.id.linear_service_complete);

		txtServiceDay.setTypeface(regularTypeface);
		txtServiceDate.setTypeface(regularTypeface);
		txtServiceMonth.setTypeface(regularTypeface);
		txtServiceTime.setTypeface(regularTypeface);

		txtUpcomingTitle.setTypeface(regularTypeface);
		txtPhoneCancel.setTypeface(regularTypeface);
		txtDescription.setTypeface(regularTypeface);
		txtConfirmDecline.setTypeface(regularTypeface);
		txtComplete.setTypeface(regularTypeface);
		
        // In my-services mode these views are only made visible here; their texts, rating and
        // click handlers come later from setTicketData. The service image URL comes from a
        // separate extra because the ticket has not loaded yet.
        if(isMyServices) {
            txtUpcomingTitle.setVisibility(View.VISIBLE);
			providerRatingBar.setVisibility(View.VISIBLE);
            txtPhoneCancel.setVisibility(View.VISIBLE);
            imgAgentProfile.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("ServiceImgUrl"), imgService,ZApplication.getInstance().getDisplayImageOptions());
        }
        else {
            // The UTC millisecond start time is read into a calendar in the device's default time
            // zone, so the day, date and month shown are local.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(ticket.getUtcStartTime());

            txtDescription.setVisibility(View.VISIBLE);
			txtComplete.setVisibility(View.GONE);
            txtConfirmDecline.setBackgroundColor(getResources().getColor(R.color.color_upcoming_confirm));

			ImageLoader.getInstance().displayImage(ticket.getServiceImgUrl(), imgService, ZApplication.getInstance().getDisplayImageOptions());
            txtDescription.setText(ticket.getDescription());
            txtConfirmDecline.setText("Confirm");
            // In this mode the Cancel button goes through checkEvent, which just finishes the
            // screen because isMyServices is false.
            txtPhoneCancel.setText("Cancel");
            txtUpcomingTitle.setText("Upcoming");
            imgAgentProfile.setBackgroundResource(R.drawable.ope_profile);
            linearService.setVisibility(View.VISIBLE);
            // DATE is the day of the month, for example 7. "MMM" gives a short month such as
            // "Mar", and "EEEE" gives the full weekday such as "Tuesday", both in the
            // default locale.
            txtServiceDate.setText(""+calendar.get(Calendar.DATE));
            txtServiceMonth.setText(""+new SimpleDateFormat("MMM").format(calendar.getTime()));
            txtServiceDay.setText(""+new SimpleDateFormat("EEEE").format(calendar.getTime()));
			// The time string from the ticket is shown as it is, whereas setTicketData builds its
			// own "hh:mm a" text from the start time.
			txtServiceTime.setText(""+ticket.getTime());

            // The offer badge appears only for an offer id that is neither null nor empty; the
            // same test is repeated in setTicketData, closeActivity and onActivityResult.
            String offerId = ticket.getOfferId();
            if(offerId != null && !"".equals(offerId))
                imgOffer.setVisibility(View.VISIBLE);

            // Confirm is wired here only for new tickets; in my-services mode setTicketData gives
            // this view its own listener.
            txtConfirmDecline.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    createTicket();
                }
            });

        }
	
		// Set in both modes; checkEvent decides at click time whether to call, ask about
		// cancelling, or close.
		txtPhoneCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				checkEvent();
			}
		});
        
    }

    
    /** Method will perform call to support or cancel booking ticket*/ 
    private void checkEvent() {
        // In my-services mode, a ticket with an assigned provider gets a phone call and one
        // without gets the cancel prompt. In new-ticket mode, or while no ticket has arrived, the
        // button only closes the screen.
        if(isMyServices && ticket != null) {
            if(ticket.getProvider() != null) {
                callToAgent();
            } else {
                showCancelAlert();
            }
        } else finish();
    }

    /**
     * Calls the provider's second number directly. On API 23 and above the CALL_PHONE permission
     * must be granted at runtime. If it is not, an explanation dialog is shown, and its OK button
     * only requests the permission without placing a call.
     */
    private void callToAgent() {
        String supportNumber = ticket.getProvider().getSecondProviderNumber();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // The stored number gets "tel:+" in front, so it must not already start with a
                // plus. For example, "12345" becomes "tel:+12345".
                supportNumber = "tel:+" + supportNumber;
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(supportNumber));
                startActivity(callIntent);
            } else {
                showMessageOKCancel(getResources().getString(R.string.str_check_call_permission_msg)+" Call Phone Permission", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[] {Manifest.permission
                                    .CALL_PHONE},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    }
                });
            }
        } else{
            // Below API 23 the manifest permission is granted at install time, so the call starts
            // without a runtime check.
            supportNumber = "tel:+" + supportNumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(supportNumber));
            startActivity(callIntent);
        }
    }
    
    /**
     * A null negative listener means Cancel just dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    
    
    
    /** Method will perform cancel booking ticket */
    private void cancelBookingTicket() {
        // With isMyServices true the server cancel request is sent and the screen closes only when
        // it succeeds; otherwise the screen closes at once.
        if(isMyServices) {
            cancelTicket();
        } else {
            finish();
        }
    }

    /** Method will show the alert box */
    private void showCancelAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogStyle);
        builder.setMessage(R.string.str_upcoming_alert_message);
        // Back or a touch outside dismisses the dialog without cancelling anything.
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.str_upcoming_alert_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed before the request starts, so the progress dialog shown
                // by cancelTicket is not covered by it.
                dialog.cancel();
                cancelBookingTicket();
            }
        });

        builder.setNegativeButton(R.string.str_upcoming_alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Get ActionBar height
     * @return int
     */
    private int getActionBarHeight() {
        // Resolves the theme's actionBarSize to pixels and subtracts 10. For example, 56dp at
        // density 2 gives 112 px, so 102 is returned.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                actionBarHeight = actionBarHeight - 10;
            }
        } else {
            // This TypedValue was never resolved, so its data stays 0 and the conversion gives 0.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
    
    /*Show info message when ticket is booked successfully */
    @SuppressWarnings("deprecation")
	private void showMessage() {
        // Shows the thank-you popup after a ticket is created; its Done button is the way this
        // flow closes the screen.
        View popUpView = getLayoutInflater().inflate(R.layout.layout_thank_you_message, null);

        // The popup fills the screen width and wraps its content height.
        popupWindow = new PopupWindow(popUpView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.DialogAnimationOutUpInUp);

        /** Show at bottom of the screen */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, getActionBarHeight());
        else
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);

        /** To hide popup window on click of outside area or hardware back button pressed */
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        TextView txtMessage = (TextView) popUpView.findViewById(R.id.txt_thank_you_message);
		txtMessage.setTypeface(ZApplication.getInstance().getRegularTypeface());
		txtMessage.setText(getResources().getString(R.string.str_upcoming_thank_you_message));

        Button btnDone = (Button) popUpView.findViewById(R.id.btn_thank_you);
        btnDone.setVisibility(View.VISIBLE);
		btnDone.setTypeface(ZApplication.getInstance().getRegularTypeface());
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done dismisses the popup and finishes the activity.
				closeActivity();
			}
		});

    }
    
    private void closeActivity(){
        // The popup is dismissed before finish so its window is not left attached to a finished
        // activity.
        if (popupWindow != null)
        popupWindow.dismiss();

        // This relies on ticket being set, which holds in new-ticket mode, the only mode that
        // shows the popup.
        String offerId = ticket.getOfferId();
        if(offerId != null && !"".equals(offerId))
            ZApplication.getInstance().setHasOfferTicketBooked(true);

        finish();
    }

    /** Set apt data about the ticket */
    private void setTicketData(String jsonResponse) {
        // Replaces whatever ticket was held before with the parsed server reply; the views below
        // are all driven by this new object.
        ticket = ZTicketParser.getTicket(jsonResponse);
        Calendar calendar = Calendar.getInstance();
        // A start time of 0 skips the date fields, so the calendar keeps the moment it was
        // created, and the past-or-future test below compares against that moment.
        if(ticket.getUtcStartTime() != 0) {
            calendar.setTimeInMillis(ticket.getUtcStartTime());
            txtDescription.setText(""+ticket.getDescription());
            txtServiceDate.setText(""+calendar.get(Calendar.DATE));
            txtServiceMonth.setText(""+new SimpleDateFormat("MMM").format(calendar.getTime()));
            txtServiceDay.setText(""+new SimpleDateFormat("EEEE").format(calendar.getTime()));
            // Twelve-hour time with a marker; for example 14:05 is shown as "02:05 PM" in an
            // English locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            txtServiceTime.setText(""+sdf.format(calendar.getTime()));

            String offerId = ticket.getOfferId();
            if(offerId != null && !"".equals(offerId))
                imgOffer.setVisibility(View.VISIBLE);
        }


        // Three layouts: with a provider, a call button plus confirm and decline; with no provider
        // and a start time already past, decline only; with no provider and a future start, the
        // cancel button.
        if(isMyServices) {
            if(ticket.getProvider() != null) {
                ZProvider provider = ticket.getProvider();

                LinearLayout llCallBg = (LinearLayout) findViewById(R.id.layout_upcoming_cancel_call_bg);

                txtUpcomingTitle.setText(""+provider.getProviderName());
                txtUpcomingTitleBG.setText(""+provider.getProviderName());
                providerRatingBar.setRating((float)provider.getProviderRating());
                // The phone button shows the provider's number; tapping it reaches callToAgent
                // through checkEvent, because the provider is not null.
                txtPhoneCancel.setText(""+provider.getSecondProviderNumber());
                llCallBg.setBackgroundResource(R.color.color_upcoming_confirm);
                txtPhoneCancel.setCompoundDrawablesWithIntrinsicBounds( getResources
                        ().getDrawable(R.drawable.call_upcoming), null, null, null);
                
                ImageLoader.getInstance().displayImage(provider.getProviderLogoUrl(),
						imgAgentProfile, ZApplication.getInstance().getCircleDisplayImageOptions());

                txtComplete.setText("Decline Service");
                txtComplete.setBackgroundResource(R.color.color_decline);

                // Decline opens the feedback screen as "servicedecline".
                txtComplete.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { showFeedbackActivity(false); }
                });

                // Confirm opens the feedback screen as "servicecomplete", which also passes
                // provider and service details.
                txtConfirmDecline.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        showFeedbackActivity(true);
                    }
                });

                linearService.setVisibility(View.VISIBLE);
            } else if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis()) {
                txtDescription.setPadding(10,15, 0,0);
                linearButtonContainer.setVisibility(View.VISIBLE);
                providerRatingBar.setVisibility(View.GONE);
                txtComplete.setVisibility(View.VISIBLE);
                txtConfirmDecline.setVisibility(View.GONE);
                linearService.setVisibility(View.GONE);
                txtComplete.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) { showFeedbackActivity(false); }
                });

				// INVISIBLE rather than GONE keeps the button's space in the layout.
				txtPhoneCancel.setVisibility(View.INVISIBLE);
                txtComplete.setText("Decline Service");
                txtComplete.setBackgroundResource(R.color.color_decline);
                linearService.setVisibility(View.GONE);
                imgAgentProfile.setBackgroundResource(R.drawable.ope_profile);
            } else {
                txtDescription.setPadding(10,15, 0,0);
                linearButtonContainer.setVisibility(View.GONE);
                providerRatingBar.setVisibility(View.GONE);
                txtComplete.setVisibility(View.GONE);
                txtConfirmDecline.setVisibility(View.GONE);
                linearService.setVisibility(View.GONE);
				
				// With no provider, checkEvent shows the cancel confirmation for this button.
				txtPhoneCancel.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						checkEvent();
					}
				});

                linearService.setVisibility(View.VISIBLE);
                imgAgentProfile.setBackgroundResource(R.drawable.ope_profile);
            }

            String offerId = ticket.getOfferId();
            if(offerId != null && !"".equals(offerId))
                imgOffer.setVisibility(View.VISIBLE);

            // This runs after all three branches, so txtComplete ends up visible even in the
            // future-start branch that set it to GONE.
            txtComplete.setVisibility(View.VISIBLE);

        }
    }

    /** Show feedback activity
     * @param isServiceComplete - boolean variable */
    private void showFeedbackActivity(boolean isServiceComplete) {
        // Only the provider layouts in setTicketData call this, so ticketId holds the id this
        // screen was opened with.
        Intent intent = new Intent(getApplicationContext(), ZFeedbackActivity.class);

        intent.putExtra("TicketId", ticketId);

        if(isServiceComplete) {
            // These values are copied from this activity's own launch extras; only the provider id
            // comes from the loaded ticket.
            String consumerServiceId = getIntent().getStringExtra("ConsumerServiceId");
			String providerName = getIntent().getStringExtra("ProviderName");
			boolean isPreferredProvider = getIntent().getBooleanExtra("isPreferredProvider", false);
            intent.putExtra("FeedbackType","servicecomplete");
            intent.putExtra("ProviderId", ticket.getProviderId());
            intent.putExtra("ConsumerServiceId", consumerServiceId);
			intent.putExtra("ProviderName", providerName);
			intent.putExtra("isPreferredProvider", isPreferredProvider);
        }
        else intent.putExtra("FeedbackType","servicedecline");

        // Started for a result so that onActivityResult can close this screen when the feedback
        // finishes.
        startActivityForResult(intent, RESULT_CODE);
    }

    /** On activity result */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This compares the result code, not the request code, with 101. The feedback screen must
        // return exactly 101; any other result, such as back giving RESULT_CANCELED, leaves this
        // screen open.
        if(resultCode == RESULT_CODE) {
            String offerId = ticket.getOfferId();
            if(offerId != null && !"".equals(offerId))
                ZApplication.getInstance().setHasOfferTicketBooked(true);
            finish();
        }
    }

    //-----------------------------//-----REST API CALLS--//------------------------------------//
    /** Method used to perform ticket cancel operation */
    private void cancelTicket() {
        // When offline, only a message is shown: no request is sent and no progress dialog
        // appears.
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            // Only the ticket id is sent in the cancel request body.
            JSONObject deleteJsonObject = ZTicketParser.getIdJSONObject(ticket.getTicketId());
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_TICKET_CANCEL, deleteJsonObject);
            serviceTask.execute("ticket/cancel");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /** Method for create new ticket */
    private void createTicket() {
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            // Sends the whole parcelled ticket, serialized to JSON, to the "ticket" endpoint.
            JSONObject ticketJsonObject = ZTicketParser.getTicketJsonObject(ticket);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST,
                    ZConstants.Z_API_REQUEST_ID.Z_API_TICKET_CREATE, ticketJsonObject);
            serviceTask.execute("ticket");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /** Method for getting data for given ticket id */
    private void getTicketData() {
        // When offline, the ticket stays null and the views keep their layout defaults.
        if (ZApplication.getInstance().isConnectingToInternet()) {
            ZProgressHandler.showProgressDialog(this);
            JSONObject ticketJsonObject = ZTicketParser.getIdJSONObject(ticketId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_TICKET_ID, ticketJsonObject);
            serviceTask.execute("ticket/byId");
        } else {
            ZApplication.getInstance().showMessage(getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int statusCode, String jsonResponse) {
        // A 200 or 201 can still carry an error object in its body, so the body is checked before
        // the reply is treated as success.
        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            if (errorJsonObject == null) { /** No server side error */
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_TICKET_CREATE) {
                    showMessage();
                    // A successful create sets both application flags, then waits for the popup's
                    // Done button to close the screen.
                    ZApplication.getInstance().setHasOfferTicketBooked(true);
					ZApplication.getInstance().setHasTicketBooked(true);
                    ZProgressHandler.hideProgressDialog();
                } else if(requestId == ZConstants.Z_API_REQUEST_ID.Z_API_TICKET_ID) {
                    // Fills the views and chooses the my-services layout from the fetched ticket.
                    setTicketData(jsonResponse);
                    ZProgressHandler.hideProgressDialog();
                } else if(requestId == ZConstants.Z_API_REQUEST_ID.Z_API_TICKET_CANCEL) {
                    ZProgressHandler.hideProgressDialog();
                    // A successful cancel sets the same two flags as a create and then closes the
                    // screen.
                    ZApplication.getInstance().setHasTicketBooked(true);
					ZApplication.getInstance().setHasOfferTicketBooked(true);
                    finish();
                }
            } else { 	/** Some server side error may occurred */
                // The server's hint text is shown, and the screen stays open with its current
                // state.
                ZApplication.getInstance().showMessage(""+ ZErrorParser.getResponseHint(errorJsonObject));
            }
            // Hides the progress dialog on every 200 or 201 reply, including those that carry an
            // error object.
            ZProgressHandler.hideProgressDialog();
        } else if(statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // A 500 status is always reported as a slot conflict, whatever the request was.
            ZApplication.getInstance().showMessage("The Slot is already booked");
            ZProgressHandler.hideProgressDialog();
        } else {
            // Any other status, such as 404 or a failure code from the task, gets the timeout
            // message.
            ZApplication.getInstance().showMessage("Request Timeout: Server is not responding");
            ZProgressHandler.hideProgressDialog();
        }
    }
}
