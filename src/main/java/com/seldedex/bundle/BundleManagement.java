/*
 * React Native module that lets JavaScript switch, track and download app bundles. Reloads go to
 * the BundleSwitcher, and the bookkeeping for the current bundle id, the set of valid bundles and
 * the version values goes to ValidatedBundles. validateBundle and invalidateBundle act on
 * whichever bundle is recorded as current, so reloadBundle or markBundleAsCurrent must come first.
 * installBundle downloads in the background into a directory for the given version.
 */
package com.seldedex.bundle;

import android.os.AsyncTask;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.seldedex.utils.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class BundleManagement extends ReactContextBaseJavaModule {

    private BundleSwitcher mSwitcher;
    private ValidatedBundles mBundles;

    public BundleManagement(ReactApplicationContext context, BundleSwitcher activity) {
        super(context);
        mSwitcher = activity;
        mBundles = new ValidatedBundles(context);
    }

    @Override
    public String getName() {
        return "BundleManagement";
    }

    @ReactMethod
    public void reloadBundle(String bundle, String entryFile) {
        mSwitcher.reloadBundle(bundle);
        mBundles.setCurrentBundle(bundle);
    }

    @ReactMethod
    public void markBundleAsCurrent(String bundle) {
        mBundles.setCurrentBundle(bundle);
    }

    @ReactMethod
    public void validateBundle() {
        mBundles.addToValidBundles(mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void invalidateBundle() {
        mBundles.removeFromValidBundles(mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void installBundle(String url, String version, Callback callback) {
        // Runs on the shared thread pool, so several downloads can run at once. The file is
        // written as main.android.jsbundle inside the directory that ValidatedBundles gives for
        // the version.
        new DownloadTask(callback).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, url, mBundles.getBundleDirectoryWithVersion(version) + "/main.android.jsbundle");
    }

    @ReactMethod
    public void currentBundleWithCallback(Callback callback) {
        // Callbacks follow the error-first convention: the first argument is null and the value
        // comes second.
        callback.invoke(null, mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void shellVersionWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getShellVersion());
    }

    @ReactMethod
    public void buildUUIDWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getBuildUUID());
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put("currentBundle", mBundles.getCurrentBundleId());
        constants.put("shellVersion", mBundles.getShellVersion());
        constants.put("buildUUID", mBundles.getBuildUUID());
        constants.put("appVersion", mBundles.getAppVersion());
        return constants;
    }
}
