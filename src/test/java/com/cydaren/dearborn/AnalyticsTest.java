/*
 * Checks the AWS and Flurry analytics modules by what the SDK classes they call write to the
 * Android log, which Robolectric's ShadowLog keeps per tag. JUnit makes a new instance for each
 * test, so every test gets a fresh MainActivity and fresh modules.
 */
package com.cydaren.dearborn;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;
import com.seldedex.analytics.AWSAnalytics;
import com.seldedex.analytics.FlurryAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final MainActivity activity = Host.start().get();
    private final AWSAnalytics aws = Host.module(activity, AWSAnalytics.class);
    private final ReadableMap config = Host.map(
            "cognito_id", "us-east-1:00000000-0000-0000-0000-000000000000", "app_id", "dearborn", "region", "us-east-1");

    /**
     * Returns the messages of one tag in logging order, ready to compare as a list.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void awsInitSetsUpMobileAnalyticsUnlessRefused() {
        assertTrue(aws.init(config));
        // An empty app_id makes MobileAnalyticsManager throw InitializationException, and init
        // reports that as false.
        assertFalse(aws.init(Host.map("cognito_id", "us-east-1:0", "app_id", "", "region", "us-east-1")));
    }

    @Test
    public void awsSaveEventSubmitsTheEventWithItsAttributesAndMetrics() {
        assertTrue(aws.saveEvent(Host.map("event", "open",
                "attributes", Host.map("screen", "home"), "metrics", Host.map("count", 2.0)), config));
        // The event is already logged, so saveEvent submits as well as records it; attributes and
        // metrics print in key order.
        assertEquals(asList("submitted open {screen=home} {count=2.0}"), logged("MobileAnalytics"));

        // Without an event key, saveEvent refuses and returns false.
        assertFalse(aws.saveEvent(Host.map("attributes", Host.map("screen", "home")), config));
    }

    @Test
    public void flurryLogsEventsInItsSession() {
        FlurryAnalytics flurry = Host.module(activity, FlurryAnalytics.class);
        flurry.init(Host.map("api_key", "KEY"));
        flurry.saveEvent(Host.map("event", "open", "attributes", Host.map("screen", "home")), Host.map());
        flurry.stopSession();
        // init starts the session itself, since its log line comes first; stopSession ends it.
        assertEquals(asList("session started for KEY", "event open {screen=home}", "session ended"), logged("FlurryAgent"));
    }
}
