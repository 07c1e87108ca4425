/*
 * Starts MainActivity and checks that its own package gives React Native exactly the four expected
 * native modules, in order, each exposing at least one method to JS.
 */
package com.cydaren.dearborn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAndHandsReactNativeTheAppsModules() throws Exception {
        MainActivity activity = Host.start().get();

        List<String> names = new ArrayList<>();
        for (NativeModule module : Host.modules(activity)) {
            names.add(module.getName());
            // getMethods lists a module's @ReactMethod methods.
            assertFalse(((BaseJavaModule) module).getMethods().isEmpty());
        }
        assertEquals(Arrays.asList("BundleManagement", "FileSystemHelpers", "AWSAnalytics", "FlurryAnalytics"), names);
    }
}
