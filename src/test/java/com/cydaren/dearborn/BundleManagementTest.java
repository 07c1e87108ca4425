/*
 * Drives the BundleManagement module through a real MainActivity under Robolectric: downloads from
 * a local HTTP server, trial reloads, validation on later starts, and the values reported to JS.
 * Bundles are written straight to files/bundles/<version>/main.android.jsbundle, the path
 * getJSBundleFile looks for. Preferences set through the module are read by activities started
 * later in the same test.
 */
package com.cydaren.dearborn;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seldedex.bundle.BundleManagement;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleManagementTest {

    /**
     * Compared with the buildUUID meta-data that the test app is expected to carry.
     */
    private static final String UUID = "488a034f-229f-4a37-8bf1-8463de6c6087";

    /**
     * Kept as the controller so a test can see the activity replaced after a reload.
     */
    private final ActivityController<MainActivity> controller = Host.start();
    private final BundleManagement bundles = Host.module(controller.get(), BundleManagement.class);

    private File bundleFile(String version) {
        return new File(controller.get().getFilesDir(), "bundles/" + version + "/main.android.jsbundle");
    }

    private File installed(String version) throws Exception {
        File file = bundleFile(version);
        file.getParentFile().mkdirs();
        // Only the file's presence matters to getJSBundleFile, not its contents.
        Files.write(file.toPath(), "bundle".getBytes());
        return file;
    }

    @Test
    public void installBundleDownloadsIntoTheVersionsFolder() throws Exception {
        HttpServer server = Host.serve("bundle".getBytes());
        Host.Results results = new Host.Results();
        bundles.installBundle(Host.url(server, "/file"), "2", results);
        // A successful download calls back with no arguments; await waits for the background work
        // to finish.
        assertEquals(emptyList(), results.await());
        assertArrayEquals("bundle".getBytes(), Files.readAllBytes(bundleFile("2").toPath()));

        results.clear();
        bundles.installBundle(Host.url(server, "/missing"), "3", results);
        assertEquals(asList("Server returned HTTP 404 Not Found"), results.await());
        // A 404 passes the server's status line as the error and leaves no file behind.
        assertFalse(bundleFile("3").exists());
        server.stop(0);
    }

    @Test
    public void reloadBundleRunsTheBundleOnTrial() throws Exception {
        MainActivity before = controller.get();
        File file = installed("4");
        bundles.reloadBundle("4", "index.android");
        // Runs what reloadBundle posted to the main looper, so the recreation has happened before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(before, controller.get());
        // The trial bundle is served even though it was never validated.
        assertEquals(file.getPath(), controller.get().getJSBundleFile());
        Host.Results results = new Host.Results();
        bundles.currentBundleWithCallback(results);
        // reloadBundle also made "4" current; callbacks take (error, value).
        assertEquals(asList(null, "4"), results.get(0));
    }

    @Test
    public void nextStartRunsTheCurrentBundleOnlyWhenValidated() throws Exception {
        File file = installed("5");
        bundles.markBundleAsCurrent("5");
        // The bundle is current but not validated, so a new start loads nothing from files.
        // validateBundle takes no id and acts on the current bundle.
        assertNull(Host.start().get().getJSBundleFile());
        bundles.validateBundle();
        assertEquals(file.getPath(), Host.start().get().getJSBundleFile());
        bundles.invalidateBundle();
        assertNull(Host.start().get().getJSBundleFile());
    }

    @Test
    public void reportsTheBundleAndTheNativeBuild() {
        bundles.markBundleAsCurrent("6");
        Host.Results results = new Host.Results();
        bundles.currentBundleWithCallback(results);
        bundles.shellVersionWithCallback(results);
        bundles.buildUUIDWithCallback(results);
        // Shell version 1 and app version "1.0" come from the test app's package info.
        assertEquals(asList(asList(null, "6"), asList(null, 1), asList(null, UUID)), results);

        Map<String, Object> constants = new HashMap<>();
        constants.put("currentBundle", "6");
        constants.put("shellVersion", 1);
        constants.put("buildUUID", UUID);
        constants.put("appVersion", "1.0");
        assertEquals(constants, bundles.getConstants());
    }
}
