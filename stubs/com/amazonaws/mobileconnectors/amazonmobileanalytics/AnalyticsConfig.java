// Stand-in for Amazon Mobile Analytics, which no served package has: see README.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {

    private boolean allowsWANDelivery;

    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        this.allowsWANDelivery = allowsWANDelivery;
        return this;
    }
}
