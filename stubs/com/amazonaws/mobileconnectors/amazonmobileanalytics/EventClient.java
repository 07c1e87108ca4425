// Stand-in for Amazon Mobile Analytics, which no served package has: see README.
// No analytics server is reachable: submitted events are written to the log.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {

    private final List<AnalyticsEvent> recorded = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    public void submitEvents() {
        for (AnalyticsEvent event : recorded) {
            Log.i("MobileAnalytics", "submitted " + event);
        }
        recorded.clear();
    }
}
