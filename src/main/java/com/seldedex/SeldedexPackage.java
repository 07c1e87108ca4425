/*
 * Gives React Native the app's four native modules: bundle management, file system helpers and two
 * analytics clients. It adds no JS modules or view managers. The activity is cast to
 * BundleSwitcher only inside createNativeModules, so an activity that does not implement it fails
 * there with a ClassCastException, not at construction.
 */
package com.seldedex;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.seldedex.analytics.AWSAnalytics;
import com.seldedex.analytics.FlurryAnalytics;
import com.seldedex.bundle.BundleManagement;
import com.seldedex.bundle.BundleSwitcher;
import com.seldedex.fs.FileSystemHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands React Native the app's native modules. The activity must implement BundleSwitcher.
 */
public class SeldedexPackage implements ReactPackage {

    /**
     * Also passed to both analytics modules.
     */
    private Activity mActivity;

    public SeldedexPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext context) {
        // Each call builds new instances, and MainActivityTest expects the module names in exactly
        // this order.
        return Arrays.<NativeModule>asList(
                new BundleManagement(context, (BundleSwitcher) mActivity),
                new FileSystemHelpers(context),
                new AWSAnalytics(context, mActivity),
                new FlurryAnalytics(context, mActivity));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }
}
