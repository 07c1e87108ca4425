// Stand-in for the Flurry SDK, whose served versions lack init(Context, String): see README.
// No analytics server is reachable: logged events are written to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static String apiKey;
    private static boolean inSession;

    public static void setLogEnabled(boolean enabled) {
        // the stand-in has no debug log of its own
    }

    /**
     * The context is ignored here; the real init uses it to set the SDK up.
     */
    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        inSession = apiKey != null;
        Log.i(TAG, inSession ? "session started for " + apiKey : "no api key: session not started");
    }

    public static void onEndSession(Context context) {
        inSession = false;
        Log.i(TAG, "session ended");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, inSession ? "event " + eventId + " " + parameters : "no session: event " + eventId + " refused");
    }
}
