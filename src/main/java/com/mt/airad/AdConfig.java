package com.mt.airad;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide ad settings, images and state: the stack of live AirAD views (the newest on top)
 * and the ads waiting to be shown.
 */
class AdConfig {
    private static AdConfig instance = null;

    static boolean enabled = true;
    static String appKey;
    static boolean online = false;
    static boolean adShowing = false;
    static boolean simCardAvailable = false;
    /**
     * In milliseconds.
     */
    static final int SHORT_TIMEOUT = 10000;

    static Bitmap backgroundBitmap;
    static Bitmap closeBitmap;
    static Bitmap closeIcon;
    static Bitmap logoBitmap;
    static Bitmap bannerBackgroundBitmap;

    /** Wait between failed config requests, in ms. */
    int retryInterval = 20000;
    /** Period of the banner cycle, in ms. */
    int bannerInterval = 30000;
    HashMap<String, String> locationData;
    /** RL keys of the images, in the order of the bitmaps above. */
    String[] imageKeys = { "BG", "CB", "CI", "LG", "BB" };

    /**
     * push, peek and poll all work at the head, so this behaves as a stack.
     */
    private final LinkedList<AirAD> ads = new LinkedList<AirAD>();
    private final LinkedList<HashMap<String, String>> pendingAds = new LinkedList<HashMap<String, String>>();

    static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    synchronized AirAD peekAd() {
        return ads.peek();
    }

    synchronized AirAD popAd() {
        return ads.poll();
    }

    synchronized void pushAd(AirAD ad) {
        ads.push(ad);
    }

    /** Empties the ad stack and the pending ads. */
    synchronized void release() {
        ads.clear();
        pendingAds.clear();
    }

    synchronized void setPendingAds(List<HashMap<String, String>> adList) {
        // Replaces the pending ads rather than appending to them.
        pendingAds.clear();
        pendingAds.addAll(adList);
    }

    synchronized HashMap<String, String> pollPendingAd() {
        // Returns null once no ad is pending.
        return pendingAds.poll();
    }
}
