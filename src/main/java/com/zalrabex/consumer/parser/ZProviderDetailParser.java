/*
 * Fills an existing ZProvider in place from a provider detail response and returns it, and builds
 * the body that clears a preferred provider. getAboutProvider and getProviderMedia read the about
 * text and the mediaFiles list the same way, and getAboutProvider also reads the profile image
 * URL. On a parse error getAboutProvider still returns the given provider, while getProviderMedia
 * returns null.
 */
package com.zalrabex.consumer.parser;

import android.util.Log;

import com.zalrabex.consumer.model.ZProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to fetch the parsed data from the Json Response Object.
 *
 */
public class ZProviderDetailParser {
    /**
     * Method that accepts the {@param provider}, {@param jsonResponse} and converts it into About Provider.
     */
    public static ZProvider getAboutProvider(ZProvider provider, String jsonResponse) {

        try {

            // A malformed response fails here, before any setter runs, so the caller's provider
            // comes back unchanged.
            JSONObject providerJsonObject = new JSONObject(jsonResponse);

            provider.setAboutProvider(providerJsonObject.optString("about"));

            provider.setProviderProfileUrl(providerJsonObject.optString("profileImageUrl"));

            JSONArray photoJsonArray = providerJsonObject.optJSONArray("mediaFiles");

            // Photos are replaced only when mediaFiles has entries; for example two URLs give a
            // two-slot array. A missing or empty array keeps the photos already set.
            if (photoJsonArray != null && photoJsonArray.length() > 0) {
                String[] photosUrl = new String[photoJsonArray.length()];

                for (int photoIndex = 0; photoIndex < photoJsonArray.length(); photoIndex++) {
                    photosUrl[photoIndex] = photoJsonArray.getString(photoIndex);
                }

                provider.setProviderPhotos(photosUrl);

            }

            provider.setAboutProvider(providerJsonObject.optString("about"));

        } catch (JSONException e) {
            Log.e("ZProviderDetailParser", "" + e.getMessage());
        }

        return provider;

    }

    /**
     * Method that accepts the {@param provider}, {@param jsonResponse} and converts it into ProviderMedia.
     */
    public static ZProvider getProviderMedia(ZProvider provider, String jsonResponse) {

        try {

            JSONObject providerJsonObject = new JSONObject(jsonResponse);

            provider.setAboutProvider(providerJsonObject.optString("about"));

            JSONArray photoJsonArray = providerJsonObject.optJSONArray("mediaFiles");

            if (photoJsonArray != null && photoJsonArray.length() > 0) {
                String[] photosUrl = new String[photoJsonArray.length()];

                for (int photoIndex = 0; photoIndex < photoJsonArray.length(); photoIndex++) {
                    photosUrl[photoIndex] = photoJsonArray.getString(photoIndex);
                }

                provider.setProviderPhotos(photosUrl);

            }

            provider.setAboutProvider(providerJsonObject.optString("about"));

        } catch (JSONException e) {
            Log.e("ZProviderDetailParser", "" + e.getMessage());
            // Returning null here differs from getAboutProvider, so callers must check the result.
            // Any setters that already ran stay applied to the passed object.
            provider = null;
        }

        return provider;

    }

    /**
     * Method that builds the RemoveProviderJSONObject.
     */

    public static JSONObject removeProviderJSONObject() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            // The provider value is the text "null", not JSON null, and the preferred flag is
            // false.
            jsonObject.put("provider", "null");
            jsonObject.put("isPreferredProvider", false);
        } catch (JSONException je) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
