/*
 * Stand-in for the Flurry analytics SDK, whose service can't be reached here and whose served
 * releases lack onStartSession(Context, String). It sends nothing: each call writes a log line
 * naming the call and what it was given.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context)
    {
        Log.i(TAG, "onEndSession");
    }

    public static void logEvent(String eventId)
    {
        Log.i(TAG, "logEvent " + eventId);
    }
}
