package com.mt.airad;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the banner and full-screen images named in the online reply into AdConfig's bitmaps,
 * and keeps the image version (FV) they belong to.
 */
class AdImageStore {
    private static AdImageStore instance = null;
    private final SettingsStore settings;

    private AdImageStore(Context context) {
        settings = SettingsStore.getInstance(context);
    }

    static synchronized AdImageStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdImageStore(context);
        }
        return instance;
    }

    /**
     * RL is a JSON object naming an image path, under HN, per image key.
     */
    void parseImageResponse(String version, String paths, String host) {
        HashMap<String, String> urls = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(paths);
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                // Each path is appended to HN as given. Example: HN "h/" with path "bg.png" gives
                // "h/bg.png".
                urls.put(key, host + json.getString(key));
            }
        } catch (JSONException e) {
            AdLogger.logException(e.toString());
            // A reply that fails to parse leaves the bitmaps and FV unchanged.
            return;
        }
        HashMap<String, Bitmap> images = HttpApiClient.getInstance().downloadImages(urls);
        if (images.isEmpty())
            return;
        String[] keys = AdConfig.getInstance().imageKeys;
        AdConfig.backgroundBitmap = images.get(keys[0]);
        AdConfig.closeBitmap = images.get(keys[1]);
        AdConfig.closeIcon = images.get(keys[2]);
        AdConfig.logoBitmap = images.get(keys[3]);
        AdConfig.bannerBackgroundBitmap = images.get(keys[4]);
        // FV is saved last, and only when at least one image arrived.
        settings.setValue("FV", version);
    }
}
