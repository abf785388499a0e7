/*
 * Utilities the tests share for the stub server and for waiting. startServer routes plain http
 * through the stub as a proxy and starts it, and server wraps that in a JUnit rule so each test
 * gets a running server that is stopped afterwards. call sends requests straight to the server.
 * remoteConfig uses call, then makes the app fetch and activate the values. await drives the main
 * looper while background threads answer, and restart replays the application's start.
 */
package net.zalralio.moon;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import stubs.server.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stub server on the port the remote-config defaults name, plain calls to
 * it, and waiting on the main looper while answers come from other threads.
 */
public final class TestSupport {

    /**
     * Must match the port that startServer binds and the proxy port it sets.
     */
    public static final String SERVER = "http://127.0.0.1:8089";

    /** Starts the stub server, which also stands in for the outside hosts that plain http reaches through the proxy. */
    public static HttpServer startServer() throws IOException {
        // System properties hold for the whole JVM and stay set after the server stops. Only the
        // http.* properties are set, so https connections are not sent through this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8089");
        return StubServer.start(8089);
    }

    /** The stub server for each test of a class: {@code @Rule public final ExternalResource server = TestSupport.server();} */
    public static ExternalResource server() {
        return new ExternalResource() {
            private HttpServer server;

            @Override
            protected void before() throws IOException {
                server = startServer();
            }

            @Override
            protected void after() {
                // stop(0) closes the server at once, without waiting for open exchanges.
                server.stop(0);
            }
        };
    }

    /** Runs the main looper until the condition holds, failing after 20 seconds. */
    public static void await(BooleanSupplier condition) {
        // The condition is tested first, so a condition that already holds returns without running
        // the looper. Otherwise each round runs the main-looper work that is due, then sleeps 20
        // ms so other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
            // idle runs only what is due now and does not advance the looper clock, so delayed
            // messages keep waiting.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Puts remote-config values on the stub server, then fetches and activates them as the app does. */
    public static void remoteConfig(String values) throws IOException {
        call("PUT", "/remoteconfig", values);
        // A cache expiration of 0 makes the fetch go to the server even when values were fetched
        // before.
        Task<Void> fetch = FirebaseRemoteConfig.getInstance().fetch(0);
        await(fetch::isComplete);
        // Fetched values take effect only after activation.
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /**
     * A new start of the app in a new process: what the process held (the user, the Firebase
     * instances, the app's singletons) is gone, what the device stored stays.
     */
    public static void restart() throws ReflectiveOperationException {
        // Clearing FirebaseApp's component map drops the process's Firebase instances so onCreate
        // creates them anew; stored preferences and files are left alone.
        Field components = FirebaseApp.class.getDeclaredField("sComponents");
        components.setAccessible(true);
        ((Map<?, ?>) components.get(null)).clear();
        // Calls onCreate again on the existing application object, which in tests runs
        // TestMoonphasesApplication's reset before the app's own start.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Sends a request to the stub server and answers its body. */
    public static String call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        // With a null body nothing is written and no content type is set.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and above are read from the error stream, so error bodies come back as
        // text instead of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes the whole body a single token, and an empty body returns the
            // empty string.
            return s.hasNext() ? s.next() : "";
        }
    }
}
