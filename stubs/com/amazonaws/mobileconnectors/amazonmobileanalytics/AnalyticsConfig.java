// Stand-in for Amazon Mobile Analytics, which no served package has: see README.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {

    // The stand-in delivers events to the log alone, on any network
    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        return this;
    }
}
