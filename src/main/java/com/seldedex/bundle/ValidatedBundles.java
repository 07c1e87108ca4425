/*
 * Stores in private preferences which bundle id is current and which ids are validated, and maps
 * an id to its folder under files/bundles. It also reads the app's version name, version code and
 * buildUUID meta-data. Nothing is cached, so separate instances see the same state, including the
 * one MainActivity creates for each lookup.
 */
package com.seldedex.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the current bundle and the set of validated bundles in the app's SharedPreferences.
 */
public class ValidatedBundles {

    private static final String CURRENT_BUNDLE = "currentBundle";
    private static final String VALID_BUNDLES = "validBundles";

    private Context mContext;
    private SharedPreferences mPreferences;

    public ValidatedBundles(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences("ValidatedBundles", Context.MODE_PRIVATE);
    }

    public void setCurrentBundle(String bundle) {
        // commit writes synchronously, so the next start reads the new value; the id does not have
        // to be validated.
        mPreferences.edit().putString(CURRENT_BUNDLE, bundle).commit();
    }

    public String getCurrentBundleId() {
        return mPreferences.getString(CURRENT_BUNDLE, null);
    }

    public boolean isValidBundle(String bundle) {
        return getValidBundles().contains(bundle);
    }

    public void addToValidBundles(String bundle) {
        Set<String> bundles = getValidBundles();
        bundles.add(bundle);
        mPreferences.edit().putStringSet(VALID_BUNDLES, bundles).commit();
    }

    public void removeFromValidBundles(String bundle) {
        Set<String> bundles = getValidBundles();
        bundles.remove(bundle);
        mPreferences.edit().putStringSet(VALID_BUNDLES, bundles).commit();
    }

    private Set<String> getValidBundles() {
        // Copied because the set returned by getStringSet must not be modified, and storing that
        // same instance back may not be saved.
        return new HashSet<>(mPreferences.getStringSet(VALID_BUNDLES, new HashSet<String>()));
    }

    public File getBundleDirectoryWithVersion(String version) {
        // Example: version "4" gives files/bundles/4, and the folder is created even when it is
        // only looked up.
        File directory = new File(mContext.getFilesDir(), "bundles/" + version);
        directory.mkdirs();
        return directory;
    }

    public String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public int getShellVersion() {
        return getPackageInfo().versionCode;
    }

    public String getBuildUUID() {
        return getPackageInfo().applicationInfo.metaData.getString("buildUUID");
    }

    private PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers need not handle a checked exception.
            throw new IllegalStateException(e);
        }
    }
}
