/*
 * Checks FileSystemHelpers against a real MainActivity in three areas: copying a shipped SQLite
 * asset into the databases folder, swapping in a database downloaded from a local HTTP server, and
 * file and constant queries. Host.Results records the callback arguments in call order.
 */
package com.cydaren.dearborn;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.seldedex.fs.FileSystemHelpers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSystemHelpersTest {

    private final MainActivity activity = Host.start().get();
    private final FileSystemHelpers files = Host.module(activity, FileSystemHelpers.class);
    private final String dataDir = activity.getApplicationInfo().dataDir;
    /**
     * This is where installShippedDatabase("platform") puts the asset platform.sqlite.
     */
    private final File platform = new File(dataDir, "databases/platform.sqlite");

    @Test
    public void installShippedDatabaseCopiesTheAsset() throws Exception {
        Host.Results results = new Host.Results();
        files.installShippedDatabase("platform", results);
        files.installShippedDatabase("missing", results);

        // Success calls back with no arguments; a missing asset gives its file name,
        // "missing.sqlite".
        assertEquals(asList(emptyList(), asList("missing.sqlite")), results);
        assertArrayEquals(activity.getAssets().open("platform.sqlite").readAllBytes(),
                Files.readAllBytes(platform.toPath()));
    }

    @Test
    public void downloadedDatabaseReplacesTheActiveOne() throws Exception {
        // Installs a database first so that the download has an active one to replace.
        files.installShippedDatabase("platform", new Host.Results());
        HttpServer server = Host.serve("downloaded".getBytes());
        Host.Results results = new Host.Results();
        files.loadDatabaseFromURL(Host.url(server, "/file"), results);
        assertEquals(emptyList(), results.await());
        server.stop(0);

        files.makeTemporaryDatabaseActive(results);
        // Index 1, because index 0 holds the download's result; after this call the active file
        // holds the downloaded bytes.
        assertEquals(emptyList(), results.get(1));
        assertArrayEquals("downloaded".getBytes(), Files.readAllBytes(platform.toPath()));
    }

    @Test
    public void reportsFilesAndConstants() throws Exception {
        File present = new File(dataDir, "present");
        present.createNewFile();
        Host.Results results = new Host.Results();
        files.isFilePresent(present.getPath(), results);
        files.isFilePresent(dataDir + "/missing", results);
        files.hasFullAccessToFile(present.getPath(), results);
        files.hasFullAccessToFile(dataDir + "/missing", results);
        // Each query answers (null, boolean), and a missing path gives false for both.
        assertEquals(asList(asList(null, true), asList(null, false), asList(null, true), asList(null, false)), results);

        assertEquals(dataDir, files.getConstants().get("DocumentDirectoryPath"));
        // The flag is reported as the string "true", not as a boolean.
        assertEquals("true", files.getConstants().get("threadedDownloadTask"));
    }
}
