/*
 * STAND-IN for Google Analytics' Tracker: takes the hits the app sends and logs each one (tag
 * "Tracker"), with the screen name last set. Nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String name;
    private String screenName;

    public Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> logged = new TreeMap<String, String>(hit);
        logged.put("screen", screenName);
        Log.i("Tracker", name + " " + logged);
    }
}
