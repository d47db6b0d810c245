/*
 * STAND-IN for the AdBuddiz ads SDK: shows nothing. Each call is only logged (tag "AdBuddiz"), so
 * that a run can tell when the app asks for an ad.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public final class AdBuddiz {

    public static void setPublisherKey(String publisherKey) {
        Log.i("AdBuddiz", "setPublisherKey");
    }

    public static void cacheAds(Activity activity) {
        Log.i("AdBuddiz", "cacheAds");
    }

    public static void showAd(Activity activity) {
        Log.i("AdBuddiz", "showAd");
    }
}
