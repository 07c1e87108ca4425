/*
 * React Native module that manages the app's SQLite database file and answers simple file queries
 * from JavaScript. Databases live in <dataDir>/databases/, and the data directory is looked up
 * through the package manager inside getConstants. A shipped asset can be copied straight to
 * platform.sqlite. Otherwise a download lands in temp.sqlite through loadDatabaseFromURL, and
 * makeTemporaryDatabaseActive then copies it over platform.sqlite, so these two must be called in
 * that order. Callbacks receive a message string or an error map on failure, and no value or
 * (null, result) on success.
 */
package com.seldedex.fs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.seldedex.utils.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileSystemHelpers extends ReactContextBaseJavaModule {

    private static final String TAG = "FileSystemHelpers";

    /**
     * Key in the constants map under which the data directory path is stored.
     */
    private static final String DocumentDirectoryPath = "DocumentDirectoryPath";
    private static final String THREADED_DOWNLOAD_TASK = "threadedDownloadTask";

    public FileSystemHelpers(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "FileSystemHelpers";
    }

    /**
     * Copies in 1 KB chunks until read returns no more bytes. It neither flushes nor closes either
     * stream; the callers close them.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    @ReactMethod
    public void installShippedDatabase(String shippedDatabaseId, Callback callback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        String exception = null;
        try
        {
            final Context applicationContext = getReactApplicationContext();

            inputStream = applicationContext.getAssets().open(shippedDatabaseId + ".sqlite");
            File targetFile = new File(getInstalledDatabasePath() + "platform.sqlite");
            outputStream = new FileOutputStream(targetFile);
            copy(inputStream, outputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            exception = e.getMessage();
        }
        finally
        {
            // Errors are reported as a bare message string, unlike isFilePresent and
            // hasFullAccessToFile, which send a map.
            if (exception != null) {
                callback.invoke(exception);
            } else {
                callback.invoke();
            }
            // The result has already gone to the callback, so errors while closing are ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException ignored) {
            }
        }
    }

    @ReactMethod
    public void loadDatabaseFromURL(String url, Callback callback) {
        // Writes to temp.sqlite, so the active platform.sqlite stays untouched until
        // makeTemporaryDatabaseActive runs.
        new DownloadTask(callback).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, url, this.getInstalledDatabasePath() + "temp.sqlite");
    }

    @ReactMethod
    public void makeTemporaryDatabaseActive(Callback callback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        String exception = null;
        try
        {
            // If temp.sqlite does not exist, this throws FileNotFoundException before anything is
            // deleted, so platform.sqlite is kept.
            inputStream = new FileInputStream(new File(getInstalledDatabasePath() + "temp.sqlite"));

            File targetFile = new File(getInstalledDatabasePath() + "platform.sqlite");

            // The old database is removed before the copy. temp.sqlite itself is left in place
            // afterwards.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            outputStream = new FileOutputStream(targetFile);
            copy(inputStream, outputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            exception = e.getMessage();
        }
        finally
        {
            if (exception != null) {
                callback.invoke(exception);
            } else {
                callback.invoke();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException ignored) {
            }
        }
    }

    /**
     * Rebuilds the constants map on every call and creates the directory when it is missing. The
     * trailing slash lets callers append a file name directly. If the data directory lookup
     * failed, the key is absent and the path starts with "null".
     */
    private String getInstalledDatabasePath() {
        String path = getConstants().get(DocumentDirectoryPath) + "/databases/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * Reads dataDir from this package's PackageInfo. NameNotFoundException is thrown if the
     * package cannot be found.
     */
    private String getDataDir() throws Exception {
        String packageName = getReactApplicationContext().getPackageName();
        return getReactApplicationContext().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir;
    }


    @ReactMethod
    public void isFilePresent(String path, Callback callback) {
        try {
            File file = new File(path);
            // Reports (null, exists); on an exception it sends an error map carrying only a
            // message.
            callback.invoke(null, file.exists());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.invoke(makeErrorPayload(ex));
        }
    }

    @ReactMethod
    public void hasFullAccessToFile(String path, Callback callback) {
        try {
            File file = new File(path);
            // True only when the file is both readable and writable; a missing file gives false.
            callback.invoke(null, file.canRead() && file.canWrite());
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.invoke(makeErrorPayload(ex));
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        // Built fresh on every call. DocumentDirectoryPath is left out whenever the data directory
        // lookup throws, while the threaded download flag is always present as the string "true".
        final Map<String, Object> constants = new HashMap<>();
        constants.put(THREADED_DOWNLOAD_TASK, "true");
        try {
            constants.put(DocumentDirectoryPath, getDataDir());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("RNFileSystemHelpers", "Error Package name not found ", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return constants;
    }

    /**
     * The error map holds only a "message" key; the exception type and stack trace are not
     * included.
     */
    private WritableMap makeErrorPayload(Exception ex) {
        WritableMap error = Arguments.createMap();
        error.putString("message", ex.getMessage());
        return error;
    }
}
