/*
 * Builds ZOffer models from offer JSON. getOfferArrayList expects each array element to hold a
 * providerServiceOffer object, service and provider objects (parsed by ZServiceParser and
 * ZProviderParser), and optional booking and meta data. getProviderOfferList expects the offer
 * objects directly. Both pass the offer fields to getProviderOffer, which builds the highlight and
 * image arrays and the package list. Parsing errors are logged, and the offers read before the
 * failing element are returned, so callers may get a shorter list but never null.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZOffer;
import com.zalrabex.consumer.model.ZPackage;
import com.zalrabex.consumer.model.ZProvider;
import com.zalrabex.consumer.model.ZService;
import com.zalrabex.consumer.views.ZLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to parse offer json.
 */
public class ZOfferParser {
    public static ArrayList<ZOffer> getOfferArrayList(String jsonResponse) {
        ArrayList<ZOffer> offerArrayList = new ArrayList<>();
        try {
            JSONArray offerJsonArray = new JSONArray(jsonResponse);

            for (int offerIndex = 0; offerIndex < offerJsonArray.length(); offerIndex++) {
                JSONObject offerJsonObject = offerJsonArray.getJSONObject(offerIndex);
                ZLogger.showInfo("ZOfferParser", "" + offerJsonObject.toString());
                // providerServiceOffer, service and provider are required. getJSONObject throws
                // when any of them is missing, which ends the loop and keeps only the offers
                // already added.
                ZOffer offer = getProviderOffer(offerJsonObject.getJSONObject("providerServiceOffer"));

                ZService service = ZServiceParser.getService(offerJsonObject.getJSONObject("service"));
                offer.setService(service);
                ZProvider provider = ZProviderParser.getProvider(offerJsonObject.getJSONObject("provider"));
                offer.setProvider(provider);

                JSONObject ticketJsonObject = offerJsonObject.optJSONObject("bookedOffer");
                if (ticketJsonObject != null) {
                    offer.setTicketId(ticketJsonObject.optString("id"));
                }

                JSONObject metaDataJsonObject = offerJsonObject.optJSONObject("meta");
                if (metaDataJsonObject != null) {
                    offer.setConsumerServiceId(metaDataJsonObject.optString("consumerServiceId"));
                    offer.setIsPreferredProvider(metaDataJsonObject.optBoolean("isPreferredProvider"));
                    // The explicit null fallback leaves the offer ticket id null, not empty, when
                    // bookedOfferTicketId is absent.
                    offer.setOfferTicketId(metaDataJsonObject.optString("bookedOfferTicketId", null));
                    // Runs after the "bookedOffer" branch, so when "meta" has a "bookedTicketId" it
                    // wins; without one the ticket id set above is kept.
                    offer.setTicketId(metaDataJsonObject.optString("bookedTicketId", offer.getTicketId()));
                }
                offerArrayList.add(offer);
            }
        } catch (JSONException je) {
            // Only the message is logged and the exception is not rethrown, so callers cannot tell
            // a full list from a truncated one.
            ZLogger.showError("ZOfferParser", "" + je.getMessage());
        }
        return offerArrayList;
    }

    public static ArrayList<ZOffer> getProviderOfferList(String jsonResponse) {
        ArrayList<ZOffer> offerArrayList = new ArrayList<>();
        try {
            JSONArray offerJsonArray = new JSONArray(jsonResponse);

            // Unlike getOfferArrayList, each element here is the offer object itself, so the
            // service, provider and ticket fields stay unset.
            for (int offerIndex = 0; offerIndex < offerJsonArray.length(); offerIndex++) {
                JSONObject offerJsonObject = offerJsonArray.getJSONObject(offerIndex);
                ZLogger.showInfo("ZOfferParser", "" + offerJsonObject.toString());
                if (offerJsonObject != null) {
                    ZOffer offer = getProviderOffer(offerJsonObject);
                    offerArrayList.add(offer);
                }
            }
        } catch (JSONException je) {
            ZLogger.showError("ZOfferParser", "" + je.getLocalizedMessage());
        }
        return offerArrayList;
    }

    private static ZOffer getProviderOffer(JSONObject serviceOfferJsonObject) {

        ZOffer offer = new ZOffer();
        offer.setOfferId(serviceOfferJsonObject.optString("id"));
        offer.setOfferBookingCount(serviceOfferJsonObject.optInt("bookingCount"));
        offer.setOfferEndDate(serviceOfferJsonObject.optLong("utcEndTime"));
        offer.setOfferStartDate(serviceOfferJsonObject.optLong("utcStartTime"));
        offer.setOfferTitle(serviceOfferJsonObject.optString("title"));
        offer.setDescription(serviceOfferJsonObject.optString("description"));

        // Highlights are copied position by position, and optString converts any element that is
        // not a string; for example ["Free visit", 2] gives {"Free visit", "2"}. A missing or
        // empty array leaves the highlights unset rather than setting an empty array.
        JSONArray highLightsJsonArray = serviceOfferJsonObject.optJSONArray("highLights");
        if (highLightsJsonArray != null && highLightsJsonArray.length() > 0) {
            String[] highLightStrings = new String[highLightsJsonArray.length()];
            for (int highLightIndex = 0; highLightIndex < highLightsJsonArray.length(); highLightIndex++) {
                highLightStrings[highLightIndex] = highLightsJsonArray.optString(highLightIndex);
            }
            offer.setHighlights(highLightStrings);
        }

        // Image URLs follow the same rule: three entries give a three-slot array, and none leave
        // the field unset.
        JSONArray imageUrlsJsonArray = serviceOfferJsonObject.optJSONArray("imageUrls");
        if (imageUrlsJsonArray != null && imageUrlsJsonArray.length() > 0) {
            String[] offerImgUrls = new String[imageUrlsJsonArray.length()];
            for (int imageIndex = 0; imageIndex < imageUrlsJsonArray.length(); imageIndex++) {
                offerImgUrls[imageIndex] = imageUrlsJsonArray.optString(imageIndex);
            }
            offer.setOfferImgURLs(offerImgUrls);
        }

        // Packages are kept in array order. With no packages, the offer's package list stays at
        // the model's default.
        JSONArray packagesJsonArray = serviceOfferJsonObject.optJSONArray("packages");
        if (packagesJsonArray != null && packagesJsonArray.length() > 0) {
            ArrayList<ZPackage> packageArrayList = new ArrayList<>();
            for (int packageIndex = 0; packageIndex < packagesJsonArray.length(); packageIndex++) {
                JSONObject packageJsonObject = packagesJsonArray.optJSONObject(packageIndex);
                ZPackage zPackage = getPackage(packageJsonObject);
                packageArrayList.add(zPackage);
            }
            offer.setPackageArrayList(packageArrayList);
        }

        return offer;
    }

    /**
     * Prices are read as ints, so a missing price becomes 0 and a fractional one is truncated; for
     * example 499.9 gives 499.
     */
    private static ZPackage getPackage(JSONObject packageJsonObject) {
        ZPackage zPackage = new ZPackage();
        zPackage.setPackageTitle(packageJsonObject.optString("title"));
        zPackage.setPackageDescription(packageJsonObject.optString("details"));
        zPackage.setPackageOriginalPrice(packageJsonObject.optInt("originalPrice"));
        zPackage.setPackageOfferPrice(packageJsonObject.optInt("offerPrice"));
        return zPackage;
    }

}
