// Stand-in for Amazon Mobile Analytics, which no served package has: see README.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final EventClient eventClient = new EventClient();

    /**
     * Only appId is used here; the real manager also uses the region, credentials and config.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            Regions region, AWSCredentialsProvider credentialsProvider, AnalyticsConfig config) {
        if (appId == null || appId.isEmpty()) {
            throw new InitializationException("An app id is needed");
        }
        return instances.computeIfAbsent(appId, id -> new MobileAnalyticsManager());
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
