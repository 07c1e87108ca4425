/*
 * Hosts the React Native UI and picks which downloaded JS bundle it runs. reloadBundle stores a
 * trial bundle id and recreates the activity, and the instance state carries that id across the
 * recreation. getJSBundleFile then serves the trial bundle first; otherwise it serves the current
 * bundle, but only once ValidatedBundles lists it as validated.
 */
package com.cydaren.dearborn;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.seldedex.SeldedexPackage;
import com.seldedex.bundle.BundleSwitcher;
import com.seldedex.bundle.ValidatedBundles;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends ReactActivity implements BundleSwitcher {

    private static final String TRIAL_BUNDLE = "trialBundle";

    // The bundle that reloadBundle runs on trial, before it is validated
    private String mTrialBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super.onCreate, because that is where React Native starts and reads
            // getJSBundleFile.
            mTrialBundle = savedInstanceState.getString(TRIAL_BUNDLE);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TRIAL_BUNDLE, mTrialBundle);
    }

    @Override
    protected String getMainComponentName() {
        return "Dearborn";
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new MainReactPackage(), new SeldedexPackage(this));
    }

    @Override
    protected String getJSBundleFile() {
        ValidatedBundles bundles = new ValidatedBundles(this);
        String bundle = mTrialBundle;
        // Example: if "5" is current but not yet validated, bundle stays null here, so the method
        // returns null below.
        if (bundle == null && bundles.isValidBundle(bundles.getCurrentBundleId())) {
            bundle = bundles.getCurrentBundleId();
        }
        if (bundle == null) {
            return null;
        }
        File file = new File(bundles.getBundleDirectoryWithVersion(bundle), "main.android.jsbundle");
        // getBundleDirectoryWithVersion creates the folder, but a missing file still yields null.
        return file.exists() ? file.getPath() : null;
    }

    @Override
    public void reloadBundle(String bundle) {
        mTrialBundle = bundle;
        // recreate has to run on the UI thread; it saves mTrialBundle through onSaveInstanceState.
        runOnUiThread(this::recreate);
    }
}
