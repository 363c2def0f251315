/*
 * Runs a feedback screen for a ticket in one of two modes, picked once from the "FeedbackType"
 * extra: a star rating with a reason list that slides in for low ratings, or a plain list where
 * one reason is tapped. Setup in onCreate fetches the questions through ZServiceTask, and every
 * reply returns through serviceNotifier, which dispatches on the request id and the mode flag. A
 * successful submission leads either to a prompt offering to remove the provider or straight to a
 * thank-you popup that closes the screen after three seconds. The popupWindow field is shared by
 * both popups. The submit button's selected state marks that a choice was made.
 */
package com.zalrabex.consumer;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrabex.consumer.adapter.ZCompleteFeedbackAdapter;
import com.zalrabex.consumer.adapter.ZDeclineFeedbackAdapter;
import com.zalrabex.consumer.components.ZApplication;
import com.zalrabex.consumer.model.ZConstants;
import com.zalrabex.consumer.model.ZFeedback;
import com.zalrabex.consumer.network.ZServiceNotifier;
import com.zalrabex.consumer.network.ZServiceTask;
import com.zalrabex.consumer.parser.ZErrorParser;
import com.zalrabex.consumer.parser.ZFeedbackParser;
import com.zalrabex.consumer.views.ZProgressHandler;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements ZServiceNotifier so the ZServiceTask instances created here can report their
 * responses back to serviceNotifier with this activity as the receiver.
 */
public class ZFeedbackActivity extends AppCompatActivity implements ZServiceNotifier {

    /**
     * questionId is set only by a tap in the decline list; feedbackType is also sent as the
     * question category; ticketId goes into both kinds of submission.
     */
    private String questionId, feedbackType, ticketId;
    private ListView listFeedback;
    private ZCompleteFeedbackAdapter feedbackAdapter;
    private ZDeclineFeedbackAdapter declineFeedbackAdapter;
    private TextView txtPoorRating, txtGoodRating;
    private RatingBar ratingbar;
    private Button btnSubmit;
    /**
     * Holds whichever popup was shown last, so closeActivity dismisses the thank-you popup that
     * showMessage stored here just before.
     */
    private PopupWindow popupWindow;
    /**
     * isServiceCompleteFeedback is fixed once in initializeData; isFeedbackListShown records
     * whether the reason list has slid in.
     */
    private boolean isServiceCompleteFeedback = false, isFeedbackListShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zfeedback);

        // Order matters: initializeData sets the mode flag and findViewById fills the view fields,
        // and initializeComponent reads both; getFeedback comes last because its query uses
        // feedbackType.
        initializeToolbar();
        initializeData();
        findViewById();
        initializeComponent();
        getFeedback();
    }

    /**
     * The home arrow finishes without calling setResult, so the caller sees a cancelled result
     * rather than ZUpcomingActivity.RESULT_CODE.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * No menu is inflated; returning true still lets the (empty) options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The toolbar's own title is blanked so only the custom toolbar_title text view shows the
     * "Feedback" text.
     */
    private void initializeToolbar() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView textView=(TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText("Feedback");
    }

    private void initializeData() {
        feedbackType = getIntent().getStringExtra("FeedbackType");
        ticketId = getIntent().getStringExtra("TicketId");

        // The intent must carry FeedbackType, since equals is called on it; any value other than
        // "servicecomplete" selects decline mode.
        if (feedbackType.equals("servicecomplete"))
            isServiceCompleteFeedback = true;
    }

    /**
     * Takes no arguments, so it overloads rather than overrides Activity.findViewById(int); the
     * calls inside with an id still reach the Activity version.
     */
    private void findViewById() {
        Typeface typeface = ZApplication.getInstance().getRegularTypeface();

        TextView txtFeedbackTitle = (TextView) findViewById(R.id.txt_feedback_title);
        txtFeedbackTitle.setTypeface(typeface);

        listFeedback = (ListView) findViewById(R.id.list_feedback);
        txtPoorRating = (TextView) findViewById(R.id.txt_feedback_rating_poor);
        txtGoodRating = (TextView) findViewById(R.id.txt_feedback_rating_good);
        txtGoodRating.setTypeface(typeface);
        txtPoorRating.setTypeface(typeface);
        ratingbar = (RatingBar) findViewById(R.id.rating_agent_info);
        btnSubmit = (Button) findViewById(R.id.btn_feedback_submit);
        // Starting unselected makes submitFeedback refuse to send until a rating or a list tap
        // selects the button.
        btnSubmit.setSelected(false);
        btnSubmit.setTypeface(typeface);
    }

    private void initializeComponent() {

        // Decline mode hides the rating bar and shows the list at once; the rating labels become
        // INVISIBLE so they keep their space. Service mode instead starts with the list gone until
        // a low rating.
        if (!isServiceCompleteFeedback) {
            ratingbar.setVisibility(View.GONE);
            // Same view as txtFeedbackTitle in findViewById, now retitled for decline mode.
            TextView txtSubTitle = (TextView) findViewById(R.id.txt_feedback_title);
            txtSubTitle.setText("Share your feedback");
            txtSubTitle.setTypeface(ZApplication.getInstance().getRegularTypeface());
            txtPoorRating.setVisibility(View.INVISIBLE);
            txtGoodRating.setVisibility(View.INVISIBLE);
        } else {
            listFeedback.setVisibility(View.GONE);
        }

        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating of 0 disables and deselects submit; any positive rating enables and
                // selects it. In decline mode the bar is hidden, so only list taps enable submit.
                if (rating == 0){
                    btnSubmit.setEnabled(false);
                    btnSubmit.setSelected(false);
                } else {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setSelected(true);
                }

                // Low ratings slide the feedback list in, higher ones slide it out
                if (rating <= 2) {
                    // isFeedbackListShown keeps a move from 1 to 2 stars from replaying the slide,
                    // and a move from 4 to 5 from sliding out again.
                    if (!isFeedbackListShown) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                        // The duration is forced to one second whatever the animation resource
                        // declares.
                        animation.setDuration(1000);
                        listFeedback.setVisibility(View.VISIBLE);
                        listFeedback.startAnimation(animation);
                        isFeedbackListShown = true;
                    }
                } else {
                    if (isFeedbackListShown) {
                        isFeedbackListShown = false;
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
                        animation.setDuration(1000);
                        listFeedback.setVisibility(View.GONE);
                        listFeedback.startAnimation(animation);
                    }
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * Both modes apply the same selected check and differ only in which request is sent; for
     * example 3 stars in service mode leaves the button selected and calls
     * serviceCompleteFeedback.
     */
    private void submitFeedback() {
        if (isServiceCompleteFeedback) {
            if (btnSubmit.isSelected()) {
                serviceCompleteFeedback();
            } else {
                ZApplication.getInstance().showMessage("Please select feedback!");
            }
        } else {
            if (btnSubmit.isSelected()) {
                declineFeedback();
            } else {
                ZApplication.getInstance().showMessage("Please select feedback!");
            }
        }
    }

    /**
     * Shown after a rated submission of 3 or more stars for a provider that is not preferred; Yes
     * dismisses and sends the removal request, whose success reply leads to showMessage, while No
     * goes straight to the thank-you popup.
     */
    private void showProviderMessage() {
        Typeface typeface = ZApplication.getInstance().getRegularTypeface();
        View popUpView = getLayoutInflater().inflate(R.layout.layout_feedback_provider_alert, null);
        popupWindow = new PopupWindow(popUpView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.DialogAnimationOutUpInUp);
        // On Lollipop and later the popup is lifted from the bottom edge by the action bar height;
        // older versions place it flush at the bottom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, getActionBarHeight());
        } else {
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // Outside touch, focus and background are set after showAtLocation, on the already-showing
        // window.
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        String providerName = getIntent().getStringExtra("ProviderName");
        TextView txtMessage = (TextView) popUpView.findViewById(R.id.txt_feedback_popup_message);
        txtMessage.setTypeface(typeface);
        String message = getResources().getString(R.string.str_feedback_popup_message_first) + " " + providerName + " " + getResources().getString(R.string.str_feedback_popup_message_second);
        txtMessage.setText(message);

        Button btnYes = (Button) popUpView.findViewById(R.id.btn_feedback_popup_yes);
        btnYes.setTypeface(typeface);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                removeProvider();
            }
        });
        Button btnNo = (Button) popUpView.findViewById(R.id.btn_feedback_popup_no);
        btnNo.setTypeface(typeface);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showMessage();
            }
        });
    }

    /**
     * Both modes parse the reply the same way and differ in adapter, row layout and click
     * handling; only the decline list records taps here.
     */
    private void setDataToAdapter(String jsonResponse) {
        if (isServiceCompleteFeedback) {
            ArrayList<ZFeedback> feedbackArrayList = ZFeedbackParser.getFeedbackList(jsonResponse);
            feedbackAdapter = new ZCompleteFeedbackAdapter(this, R.layout.layout_feedback_list_item, feedbackArrayList);
            listFeedback.setAdapter(feedbackAdapter);
            listFeedback.setSelected(false);
            listFeedback.setChoiceMode(ListView.CHOICE_MODE_NONE);
        } else {
            ArrayList<ZFeedback> feedbackArrayList = ZFeedbackParser.getFeedbackList(jsonResponse);
            declineFeedbackAdapter = new ZDeclineFeedbackAdapter(this, R.layout.layout_decline_feedback_list_item, feedbackArrayList);
            listFeedback.setAdapter(declineFeedbackAdapter);
            listFeedback.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap overwrites questionId, so the last tapped reason is the one
                    // submitted.
                    questionId = declineFeedbackAdapter.getItem(position).getFeedbackId();
                    btnSubmit.setEnabled(true);
                    btnSubmit.setSelected(true);
                }
            });
        }
    }

    /**
     * Converts the theme's actionBarSize into pixels and subtracts 10 on Honeycomb and later; for
     * example 56dp at density 2.0 gives 112 px, returned as 102. If the attribute doesn't resolve
     * the result stays 0.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) - 10;
            }
        } else {
            // Here tv was never filled, so its data is 0 and the conversion yields 0.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * The Handler is bound to the calling thread's looper, so the closing runnable runs there
     * three seconds later, dismissing whatever popupWindow then refers to.
     */
    private void closeActivity() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
                // This result code reports to the ticket screen that feedback was completed.
                setResult(ZUpcomingActivity.RESULT_CODE);
                finish();
            }
        }, 3000);
    }

    private void showMessage() {
        // Both application flags are set on every path that reaches the thank-you popup, including
        // after provider removal and after a No.
        ZApplication.getInstance().setHasTicketBooked(true);
        ZApplication.getInstance().setHasOfferTicketBooked(true);
        View popUpView = getLayoutInflater().inflate(R.layout.layout_thank_you_message, null);
        popupWindow = new PopupWindow(popUpView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.DialogAnimationOutUpInUp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, getActionBarHeight());
        } else {
            popupWindow.showAtLocation(popUpView, Gravity.BOTTOM, 0, 0);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        TextView txtMessage = (TextView) popUpView.findViewById(R.id.txt_thank_you_message);
        txtMessage.setTypeface(ZApplication.getInstance().getRegularTypeface());
        txtMessage.setText(getResources().getString(R.string.str_feedback_thank_you_message));

        // Closing is scheduled right after showing, so the thank-you popup stays on screen for
        // about three seconds.
        closeActivity();
    }

    /**
     * The rating is read back from the view and truncated, so 2.5 stars becomes 2 and skips the
     * provider prompt; 4 stars with isPreferredProvider false shows the removal prompt instead.
     */
    private void checkUserRating() {
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_agent_info);
        int rating = (int) ratingBar.getRating();

        if (rating <= 2) {
            showMessage();
        } else {
            boolean isPreferredProvider = getIntent().getBooleanExtra("isPreferredProvider", false);
            if (isPreferredProvider) {
                showMessage();
            } else {
                showProviderMessage();
            }
        }
    }

    /**
     * Sends a PUT to consumerservice/ plus the ConsumerServiceId extra, built from the ProviderId
     * extra; its success reply arrives as Z_API_ADD_VENDOR_SELECTION. When offline only a message
     * appears and no thank-you follows.
     */
    private void removeProvider() {
        if(ZApplication.getInstance().isConnectingToInternet()){
            String consumerServiceId = getIntent().getStringExtra("ConsumerServiceId");
            String providerId = getIntent().getStringExtra("ProviderId");

            JSONObject providerJsonObject = ZFeedbackParser.removeProviderJSONObject(providerId);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_PUT, ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION, providerJsonObject);
            serviceTask.execute("consumerservice/" + consumerServiceId);
        }else{
            ZApplication.getInstance().showMessage(this.getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    private void serviceCompleteFeedback() {
        if(ZApplication.getInstance().isConnectingToInternet()){
            // The cast truncates fractional stars before they are sent.
            int rating = (int) ((RatingBar) findViewById(R.id.rating_agent_info)).getRating();
            ZProgressHandler.showProgressDialog(this);
            // The adapter is passed so the parser can read the reasons picked in the list
            // alongside the rating.
            JSONObject feedbackJsonObject = ZFeedbackParser.feedbackServiceCompleteJSONObject(rating, ticketId, feedbackAdapter);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_FEEDBACK_SERVICE_COMPLETE, feedbackJsonObject);
            serviceTask.execute("feedback/create");
        }else{
            ZApplication.getInstance().showMessage(this.getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    private void declineFeedback() {
        if(ZApplication.getInstance().isConnectingToInternet()){
            ZProgressHandler.showProgressDialog(this);
            // Submit is selected in decline mode only by a list tap, which sets questionId before
            // this runs; the concatenation passes it as a String.
            JSONObject feedbackJsonObject = ZFeedbackParser.feedbackDeclineJSONObject(ticketId, "" + questionId);
            // Uses the same request id as the service-complete submission, so serviceNotifier
            // tells the two apart by the mode flag.
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_POST, ZConstants.Z_API_REQUEST_ID.Z_API_FEEDBACK_SERVICE_COMPLETE, feedbackJsonObject);
            serviceTask.execute("feedback/create");
        }else{
            ZApplication.getInstance().showMessage(this.getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Requests the questions for the current category; offline, only a message is shown and the
     * list stays empty.
     */
    private void getFeedback() {
        if(ZApplication.getInstance().isConnectingToInternet()){
            ZProgressHandler.showProgressDialog(this);
            ZServiceTask serviceTask = new ZServiceTask(this, ZConstants.Z_SERVICES_REQUEST_GET, ZConstants.Z_API_REQUEST_ID.Z_API_QUESTION_FIND);
            serviceTask.execute("question?category=" + feedbackType);
        }else{
            ZApplication.getInstance().showMessage(this.getResources().getString(R.string.str_check_internet_connection_msg));
        }
    }

    /**
     * Only HTTP 200 or 201 with no error object in the body moves the screen on; every branch
     * hides the progress dialog, and failures do nothing more.
     */
    @Override
    public void serviceNotifier(ZConstants.Z_API_REQUEST_ID requestId, int code, String jsonResponse) {
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED){
            JSONObject errorJsonObject = ZErrorParser.getErrorJsonObject(jsonResponse);
            if(errorJsonObject == null){
                if (requestId == ZConstants.Z_API_REQUEST_ID.Z_API_QUESTION_FIND) {
                    setDataToAdapter(jsonResponse);
                    ZProgressHandler.hideProgressDialog();
                }else if(requestId == ZConstants.Z_API_REQUEST_ID.Z_API_ADD_VENDOR_SELECTION){
                    ZProgressHandler.hideProgressDialog();
                    showMessage();
                } else {
                    // Both feedback submissions share this request id, so the mode decides the
                    // follow-up: service mode checks the rating for the provider prompt, decline
                    // mode thanks the user directly.
                    if (isServiceCompleteFeedback) {
                        ZProgressHandler.hideProgressDialog();
                        checkUserRating();
                    } else {
                        ZProgressHandler.hideProgressDialog();
                        showMessage();
                    }
                }
            }else{
                ZProgressHandler.hideProgressDialog();
            }
        }else{
            ZProgressHandler.hideProgressDialog();
        }
    }
}
