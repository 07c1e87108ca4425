/*
 * Lets a native module restart the hosting activity on another bundle id.
 */
package com.seldedex.bundle;

/**
 * Implemented by the activity that runs the JS bundle.
 */
public interface BundleSwitcher {
    void reloadBundle(String bundle);
}
