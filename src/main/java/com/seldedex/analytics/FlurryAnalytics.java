/*
 * React Native module that wraps the Flurry agent for JavaScript. init sets the API key and opens
 * a session, saveEvent logs a named event with string parameters, and stopSession closes the
 * session. Unlike the AWS module, saveEvent ignores its config and never calls init, so init has
 * to run first. Every method returns true without checking what Flurry did.
 */
package com.seldedex.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryAnalytics extends ReactContextBaseJavaModule {

    private static final String TAG = "FlurryAnalytics";

    private Activity mActivity = null;

    private String apiKey;

    public FlurryAnalytics(ReactApplicationContext context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "FlurryAnalytics";
    }

    @ReactMethod
    public boolean init(ReadableMap config){

        Log.d(TAG, "init flurry module");

        apiKey = config.getString("api_key");
        Context applicationContext = mActivity.getApplicationContext();

        // configure Flurry
        FlurryAgent.setLogEnabled(false);
        // init Flurry
        FlurryAgent.init(applicationContext, apiKey);
        FlurryAgent.onStartSession(applicationContext);

        return true;
    }

    @ReactMethod
    public boolean saveEvent(ReadableMap event, ReadableMap config){

        Log.d(TAG, "save flurry event");

        // The map stays empty when there are no attributes, so logEvent always receives a non-null
        // parameter map.
        Map<String, String> params = new HashMap<>();

        if(event.hasKey("attributes")){
            final ReadableMap attributes = event.getMap("attributes");
            final ReadableMapKeySetIterator it = attributes.keySetIterator();
            while (it.hasNextKey()) {
                final String key = it.nextKey();
                params.put(key, attributes.getString(key));
            }
        }

        FlurryAgent.logEvent(event.getString("event"), params);

        Log.d(TAG, "submitted flurry event");

        return true;
    }

    @ReactMethod
    public boolean stopSession(){

        Log.d(TAG, "stop flurry session");

        Context applicationContext = mActivity.getApplicationContext();
        FlurryAgent.onEndSession(applicationContext);

        return true;
    }
}
