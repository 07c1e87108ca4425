// Stand-in for Amazon Mobile Analytics, which no served package has: see README.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.TreeMap;

/**
 * Holds an event type with attributes and metrics kept sorted by name, all printed together by
 * toString.
 */
public class AnalyticsEvent {

    private final String eventType;
    private final TreeMap<String, String> attributes = new TreeMap<>();
    private final TreeMap<String, Double> metrics = new TreeMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        metrics.put(name, value);
    }

    @Override
    public String toString() {
        return eventType + " " + attributes + " " + metrics;
    }
}
