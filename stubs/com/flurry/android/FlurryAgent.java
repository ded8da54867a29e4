/*
 * Stand-in for the Flurry analytics SDK, which is not served with init(Context, String): the four
 * members the app calls, each only logging its call with android.util.Log under the tag
 * "FlurryAgent". Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "logEvent " + eventId);
    }
}
