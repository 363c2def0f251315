/*
 * Reuses the help screen as it is, changing only the title text and taking the page URL from the
 * launching intent.
 */
package com.zalrabex.consumer;

/**
 * Shows the terms and conditions page whose URL comes in the "TermAndCondition" extra.
 */
public class ZTermConditionActivity extends ZHelpActivity {

    @Override
    protected String getScreenTitle() {
        return "Terms and Conditions";
    }

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("TermAndCondition");
    }
}
