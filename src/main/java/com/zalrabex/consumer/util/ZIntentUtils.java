/*
 * Static helpers that build an explicit Intent for one consumer screen, attach the given values as
 * extras under fixed keys, and start that screen from the calling activity. Every string argument
 * is added only when it is non-null and non-empty, so the target screen sees such a value as a
 * missing extra rather than a blank one. Boolean flags are always added, and the ticket-based
 * helpers pass the ZTicket whole under a single key. The key strings are the only link to the
 * receiving activities, so a key renamed here must also be renamed where those screens read it.
 */
package com.zalrabex.consumer.util;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.zalrabex.consumer.ZBookingActivity;
import com.zalrabex.consumer.ZBrandSelectionActivity;
import com.zalrabex.consumer.ZProfileActivity;
import com.zalrabex.consumer.ZProviderOfferDetailActivity;
import com.zalrabex.consumer.ZUpcomingActivity;
import com.zalrabex.consumer.ZVendorSelectionActivity;
import com.zalrabex.consumer.model.ZTicket;

/**
 * Centralized intent utility to start the different activities
 *
 */
public class ZIntentUtils {
    /**
     * Opens ZBookingActivity with the service fields plus ProviderId and ServiceBrandId; for
     * example, a serviceBrandId of "" and a providerId of "p7" yield a ProviderId extra and no
     * ServiceBrandId extra.
     */
    public static void showBookingActivity(AppCompatActivity activity, String serviceId, String serviceName, String serviceImgUrl, String consumerServiceId, String providerId, String serviceBrandId) {
        Intent intent = new Intent(activity, ZBookingActivity.class);
        if (null != serviceId &&!"".equals(serviceId))
            intent.putExtra("ServiceId", serviceId);
        if (null != serviceName &&!"".equals(serviceName))
            intent.putExtra("ServiceName", serviceName);
        if (null != serviceImgUrl &&!"".equals(serviceImgUrl))
            intent.putExtra("ServiceImgUrl", serviceImgUrl);
        if (null != consumerServiceId &&!"".equals(consumerServiceId))
            intent.putExtra("ConsumerServiceId", consumerServiceId);
        if (null != providerId &&!"".equals(providerId))
            intent.putExtra("ProviderId", providerId);
        if (null != serviceBrandId &&!"".equals(serviceBrandId))
            intent.putExtra("ServiceBrandId", serviceBrandId);


        // No result is requested; the new screen simply starts on top of the caller.
        activity.startActivity(intent);
    }

    /**
     * Opens ZVendorSelectionActivity with the service fields and brand id, but this helper never
     * puts a ProviderId extra.
     */
    public static void showProviderActivity(AppCompatActivity activity, String serviceId, String serviceName, String serviceImgUrl, String consumerServiceId, String serviceBrandId) {

        Intent intent = new Intent(activity, ZVendorSelectionActivity.class);
        if (null != serviceId &&!"".equals(serviceId))
            intent.putExtra("ServiceId", serviceId);
        if (null != serviceName &&!"".equals(serviceName))
            intent.putExtra("ServiceName", serviceName);
        if (null != serviceImgUrl &&!"".equals(serviceImgUrl))
            intent.putExtra("ServiceImgUrl", serviceImgUrl);
        if (null != consumerServiceId &&!"".equals(consumerServiceId))
            intent.putExtra("ConsumerServiceId", consumerServiceId);
        if (null != serviceBrandId &&!"".equals(serviceBrandId))
            intent.putExtra("ServiceBrandId", serviceBrandId);
        activity.startActivity(intent);
    }

    /**
     * Opens ZBrandSelectionActivity; IsDetailScreen is always written, so the receiver finds a
     * real true or false rather than an absent key.
     */
    public static void showBrandActivity(AppCompatActivity activity, String serviceId, String serviceName, String serviceImgUrl, String consumerServiceId, String serviceBrandId, String providerId, boolean isDetail) {

        Intent intent = new Intent(activity, ZBrandSelectionActivity.class);
        if (null != serviceId &&!"".equals(serviceId))
            intent.putExtra("ServiceId", serviceId);
        if (null != serviceName &&!"".equals(serviceName))
            intent.putExtra("ServiceName", serviceName);
        if (null != serviceImgUrl &&!"".equals(serviceImgUrl))
            intent.putExtra("ServiceImgUrl", serviceImgUrl);
        if (null != consumerServiceId &&!"".equals(consumerServiceId))
            intent.putExtra("ConsumerServiceId", consumerServiceId);

        if (null != serviceBrandId &&!"".equals(serviceBrandId))
            intent.putExtra("ServiceBrandId", serviceBrandId);
        if (null != providerId &&!"".equals(providerId))
            intent.putExtra("ProviderId", providerId);
        intent.putExtra("IsDetailScreen", isDetail);
        activity.startActivity(intent);
    }


    /**
     * Opens ZUpcomingActivity from separate ids; both flags are always written, and isPreferred
     * goes under the lower-case key isPreferredProvider, unlike the capitalised keys used
     * elsewhere.
     */
    public static void showUpcomingActivity(AppCompatActivity activity, String ticketId, String consumerServiceId, String serviceImgUrl, String providerName, boolean isPreferred, boolean isMyService) {

        Intent intent = new Intent(activity, ZUpcomingActivity.class);
        if (null != ticketId && !"".equals(ticketId)) {
            intent.putExtra("TicketId", ticketId);
        }
        if (null != consumerServiceId && !"".equals(consumerServiceId)) {
            intent.putExtra("ConsumerServiceId", consumerServiceId);
        }
        if (null != serviceImgUrl && !"".equals(serviceImgUrl)) {
            intent.putExtra("ServiceImgUrl", serviceImgUrl);
        }
        if (null != providerName && !"".equals(providerName)) {
            intent.putExtra("ProviderName", providerName);
        }
        intent.putExtra("IsMyService", isMyService);
        intent.putExtra("isPreferredProvider", isPreferred);

        activity.startActivity(intent);
    }

    /**
     * Opens ZProfileActivity in booking mode: IsBooking is fixed to true and the ticket travels
     * under TicketParceLable, even when it is null.
     */
    public static void showProfileActivity(AppCompatActivity activity, ZTicket ticket) {

        Intent profileIntent = new Intent(activity, ZProfileActivity.class);
        profileIntent.putExtra("IsBooking", true);
        profileIntent.putExtra("TicketParceLable", ticket);
        activity.startActivity(profileIntent);
    }


    /**
     * This helper and showFeedbackActivity build identical intents for ZUpcomingActivity with only
     * the ticket extra, so the receiving screen cannot tell from the extras which helper started
     * it.
     */
    public static void showBookingTicketActivity(AppCompatActivity activity, ZTicket ticket) {

        Intent intent = new Intent(activity, ZUpcomingActivity.class);
        intent.putExtra("TicketParceLable", ticket);
        activity.startActivity(intent);
    }

    public static void showFeedbackActivity(AppCompatActivity activity, ZTicket ticket) {

        Intent feedbackIntent = new Intent(activity, ZUpcomingActivity.class);
        feedbackIntent.putExtra("TicketParceLable", ticket);
        activity.startActivity(feedbackIntent);
    }


    /**
     * Same extras and the same empty-value filtering as showBookingActivity, but the target is
     * ZProviderOfferDetailActivity.
     */
    public static void showProviderDetailActivity(AppCompatActivity activity, String serviceId, String serviceName, String serviceImgUrl, String consumerServiceId, String providerId, String serviceBrandId) {
        Intent intent = new Intent(activity, ZProviderOfferDetailActivity.class);
        if (null != serviceId &&!"".equals(serviceId))
            intent.putExtra("ServiceId", serviceId);
        if (null != serviceName &&!"".equals(serviceName))
            intent.putExtra("ServiceName", serviceName);
        if (null != serviceImgUrl &&!"".equals(serviceImgUrl))
            intent.putExtra("ServiceImgUrl", serviceImgUrl);
        if (null != consumerServiceId &&!"".equals(consumerServiceId))
            intent.putExtra("ConsumerServiceId", consumerServiceId);
        if (null != providerId &&!"".equals(providerId))
            intent.putExtra("ProviderId", providerId);
        if (null != serviceBrandId &&!"".equals(serviceBrandId))
            intent.putExtra("ServiceBrandId", serviceBrandId);


        activity.startActivity(intent);
    }
}
