/*
 * Displays a titled web page. onCreate inflates activity_zweb, sets up the toolbar with an up
 * arrow and a custom title view, and then loads the page into the WebView. The title and the URL
 * come from getScreenTitle and getPageUrl. Both are called during onCreate, so an overriding
 * subclass must be able to answer them before any of its own setup has run. Tapping the up arrow
 * finishes the activity.
 */
package com.zalrabex.consumer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrabex.consumer.model.ZConstants;

/**
 * Shows the help pages in a WebView under a toolbar. ZTermConditionActivity reuses this screen
 * with another title and URL.
 */
public class ZHelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zweb);
        initializeToolbar();
        initializeWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow reports android.R.id.home; other items fall through to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the toolbar_title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView txtTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getScreenTitle());
    }

    private void initializeWebView() {
        WebView webView = (WebView) findViewById(R.id.web_zweb);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getPageUrl());
    }

    protected String getScreenTitle() {
        return "Help";
    }

    protected String getPageUrl() {
        return ZConstants.Z_HELP_URL;
    }
}
