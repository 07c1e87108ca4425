/*
 * Plays Android's and React Native's part for the tests. A test starts MainActivity under
 * Robolectric and fetches native modules from its SeldedexPackage, as the bridge would. It calls
 * them with ReadableMaps built here and a Results callback, then awaits answers from background
 * downloads fed by a local HTTP server. Each start gives a new activity, and each module lookup
 * gives new module instances.
 */
package com.cydaren.dearborn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NoSuchKeyException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.seldedex.SeldedexPackage;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Android's and React Native's part: starts MainActivity, and calls its modules as the bridge does. */
class Host {

    static ActivityController<MainActivity> start() {
        // a device always sets it; React Native's SoLoader.init reads it in onCreate
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // setup runs create, start and resume, and the returned controller lets tests reach the
        // current activity.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The modules of the app's own package, as React Native creates them. */
    static List<NativeModule> modules(MainActivity activity) {
        // getPackages is protected; it is reachable here because this class shares MainActivity's
        // package.
        for (ReactPackage reactPackage : activity.getPackages()) {
            if (reactPackage instanceof SeldedexPackage) {
                // A new context for each call, so each call gives new module instances.
                return reactPackage.createNativeModules(new ReactApplicationContext(activity.getApplicationContext()));
            }
        }
        throw new AssertionError("the app's package is not registered");
    }

    @SuppressWarnings("unchecked")
    static <T> T module(MainActivity activity, Class<T> type) {
        for (NativeModule module : modules(activity)) {
            if (type.isInstance(module)) {
                return (T) module;
            }
        }
        throw new AssertionError(type + " is not registered");
    }

    /** Calls back into a list of the arguments of each call. */
    static class Results extends ArrayList<List<Object>> implements Callback {
        @Override
        public void invoke(Object... args) {
            // Arrays.asList keeps null entries, so invoke(null, "4") compares equal to
            // asList(null, "4").
            add(Arrays.asList(args));
        }

        /** Waits for a DownloadTask: its background work, then onPostExecute on the main looper. */
        List<Object> await() throws InterruptedException {
            // Polls up to 500 times at 10 ms, about five seconds; if nothing has arrived by then,
            // get(0) throws IndexOutOfBoundsException.
            for (int i = 0; i < 500 && isEmpty(); i++) {
                Thread.sleep(10);
                // Runs onPostExecute and anything else posted to the main looper in the meantime.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return get(0);
        }
    }

    /** Serves body at /file on a free port of this machine; any other path is 404. */
    static HttpServer serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Paths under /file get the body; other paths, such as /missing, get HttpServer's 404.
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A ReadableMap over keys and values, as the bridge hands JS objects to a @ReactMethod. */
    static ReadableMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new ReadableMap() {
            Object get(String key) {
                if (!map.containsKey(key)) {
                    // An absent key throws, so isNull on an absent key throws too.
                    throw new NoSuchKeyException(key);
                }
                return map.get(key);
            }
            public boolean hasKey(String key) { return map.containsKey(key); }
            public boolean isNull(String key) { return get(key) == null; }
            public boolean getBoolean(String key) { return (Boolean) get(key); }
            // These getters cast, so each value must have the exact boxed type: a metric given as
            // 2 instead of 2.0 would fail here.
            public double getDouble(String key) { return (Double) get(key); }
            public int getInt(String key) { return (Integer) get(key); }
            public String getString(String key) { return (String) get(key); }
            public ReadableArray getArray(String key) { return (ReadableArray) get(key); }
            public ReadableMap getMap(String key) { return (ReadableMap) get(key); }
            // Code that branches on a value's type cannot run against these maps.
            public ReadableType getType(String key) { throw new UnsupportedOperationException(); }
            public ReadableMapKeySetIterator keySetIterator() {
                // Keys come in HashMap order, so the iteration order is not fixed.
                Iterator<String> keys = map.keySet().iterator();
                return new ReadableMapKeySetIterator() {
                    public boolean hasNextKey() { return keys.hasNext(); }
                    public String nextKey() { return keys.next(); }
                };
            }
        };
    }
}
