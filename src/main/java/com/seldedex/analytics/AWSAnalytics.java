/*
 * React Native module that sends Amazon Mobile Analytics events from JavaScript. init builds
 * Cognito credentials and a MobileAnalyticsManager from a config map. saveEvent runs init again
 * with its own config, then builds one event from the "event" name plus optional string attributes
 * and numeric metrics, records it and submits it. The manager sits in a static field shared by
 * every instance, so the most recent successful init decides where events go. The Activity given
 * to the constructor supplies the application context, so it must be non-null before init runs.
 */
package com.seldedex.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

public class AWSAnalytics extends ReactContextBaseJavaModule {

    private static final String TAG = "AWSAnalytics";

    /**
     * Assigned only in init; saveEvent reads it only after init has returned true.
     */
    private static MobileAnalyticsManager analytics;

    private Activity mActivity = null;


    private String cognitoId;
    private String appId;
    private String regionName;
    private String eventName;

    public AWSAnalytics(ReactApplicationContext context, Activity activity) {
        super(context);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "AWSAnalytics";
    }

    @ReactMethod
    public boolean init(ReadableMap config){
        boolean result = true;

//        From Config object

        cognitoId = config.getString("cognito_id");
        appId = config.getString("app_id");
        regionName = config.getString("region");

        Context applicationContext = mActivity.getApplicationContext();

        try{
            // The region string must match an AWS region name, for example "us-east-1".
            Regions region = Regions.fromName(regionName);

            CognitoCachingCredentialsProvider cognitoProvider =
                    new CognitoCachingCredentialsProvider(applicationContext,cognitoId,region);

            AnalyticsConfig analyticsConfig = new AnalyticsConfig();
            // Allows events to be delivered over mobile data as well as over Wi-Fi.
            analyticsConfig.withAllowsWANDelivery(true);
            analytics = MobileAnalyticsManager.getOrCreateInstance(applicationContext,appId,region,cognitoProvider,analyticsConfig);

        } catch (InitializationException ex) {
            Log.e(TAG, "Failed to intialize Amazon Mobile Analytics", ex);
            result = false;
        }
        return result;
    }

    @ReactMethod
    public boolean saveEvent(ReadableMap event, ReadableMap config){

        boolean result = false;
        Log.d(TAG, " saving event");

        ReadableMap attributes = null;
        ReadableMap metrics = null;

        // Every save passes its config through init, so callers must send the full AWS config with
        // each event.
        if(init(config)) {
            try{
                eventName = event.getString("event");

            }catch (Exception ex){
                Log.e(TAG, " failed to get event from saveEvent", ex);
                return result;
            }

            if(event.hasKey("attributes")){
                attributes = event.getMap("attributes");
            }

            if(event.hasKey("metrics")){
                metrics = event.getMap("metrics");
            }

            // The event is created before its attributes and metrics are added. A failure partway
            // through drops the whole event, including the values already added.
            AnalyticsEvent awsEvent = analytics.getEventClient().createEvent(eventName);

            if(attributes != null){

                final ReadableMapKeySetIterator it = attributes.keySetIterator();

                try {
                    while (it.hasNextKey()) {
                        final String key = it.nextKey();
                        // Attribute values must be strings. For example, {count: 3} makes
                        // getString throw, and the method returns false.
                        String value = attributes.getString(key);
                        awsEvent.addAttribute(key, value);
                    }
                }catch (Exception ex){
                    Log.d(TAG, " failed to add attribute to AWS event", ex);
                    return result;
                }
            }


            if(metrics != null){

                final ReadableMapKeySetIterator it = metrics.keySetIterator();

                try {
                    while (it.hasNextKey()) {
                        final String key = it.nextKey();
                        // Metric values must be numbers. A string value makes getDouble throw, and
                        // the event is discarded.
                        Double value = metrics.getDouble(key);
                        awsEvent.addMetric(key, value);
                    }
                }catch (Exception ex){
                    Log.d(TAG, " failed to add metric to AWS event", ex);
                    return result;
                }

            }

            analytics.getEventClient().recordEvent(awsEvent);
            // Submitting straight after recording sends the queued events now instead of waiting
            // for the next batch.
            analytics.getEventClient().submitEvents();
            Log.d(TAG, " submitted aws event");

            result = true;
        }

        return result;
    }
}
