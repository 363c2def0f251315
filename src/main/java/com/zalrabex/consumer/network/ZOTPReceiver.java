/*
 * Works in three steps. It reads the pdus and format from the broadcast extras, then decodes each
 * PDU with that format and appends the non-null bodies in arrival order. Finally it searches the
 * joined text once. A broadcast with no extras, no pdus or no qualifying code ends without calling
 * ZOTPActivity.
 */
package com.zalrabex.consumer.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.zalrabex.consumer.ZOTPActivity;
import com.zalrabex.consumer.views.ZLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered at runtime by ZOTPActivity for SMS_RECEIVED. Joins the message parts, takes the
 * first run of 4 to 6 digits as the code and hands it to ZOTPActivity.setOTP.
 */
public class ZOTPReceiver extends BroadcastReceiver {

    private static final String TAG = "ZOTPReceiver";
    // A run of exactly 4 to 6 digits, so longer numbers such as phone numbers are skipped.
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    public ZOTPReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        String format = bundle.getString("format");
        if (pdus == null) {
            return;
        }
        StringBuilder messageBody = new StringBuilder();
        for (Object pdu : pdus) {
            // The format extra tells createFromPdu which PDU encoding to use. A long message
            // arrives as several PDUs, which are joined in order here.
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
            // A part that fails to decode or has no body is skipped, and the remaining parts are
            // still joined.
            if (smsMessage != null && smsMessage.getMessageBody() != null) {
                messageBody.append(smsMessage.getMessageBody());
            }
        }
        ZLogger.showDebug(TAG, "SMS is -> " + messageBody);
        // The lookarounds stop a match inside a longer number. In "Ref 1234567, code 482913" the
        // seven-digit run gives no match, so find returns 482913.
        Matcher matcher = OTP_PATTERN.matcher(messageBody.toString());
        // Only the first match is used, so a message containing two codes delivers the earlier
        // one.
        if (matcher.find()) {
            ZOTPActivity.setOTP(matcher.group());
        }
    }
}
