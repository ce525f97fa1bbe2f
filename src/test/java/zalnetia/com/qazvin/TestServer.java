package zalnetia.com.qazvin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * The replacement server (stubs/server) for the tests: started in this JVM once, on the port of
 * the qazvin.server property that surefire sets, with the seed data of stubs/server/seed.json.
 */
public final class TestServer {
    private static boolean started;

    private TestServer() {
    }

    public static synchronized void ensureStarted() {
        if (started) return;
        try {
            PortalServer.start(URI.create(System.getProperty("qazvin.server")).getPort(), "stubs/server/seed.json");
        } catch (BindException e) {
            // already started in this JVM by a test that another Robolectric sandbox loaded
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** Runs the main looper (where Volley answers) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer from the server in time");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Whether each request that the app has sent through Volley has its answer handed to the main
     * looper: all of Volley's dispatchers wait on empty queues.
     */
    public static boolean answered() {
        Thread[] threads = new Thread[Thread.activeCount() + 100];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            if (!(threads[i] instanceof NetworkDispatcher || threads[i] instanceof CacheDispatcher)) continue;
            if (threads[i].getState() != Thread.State.WAITING) return false;
            try {
                for (Field queue : threads[i].getClass().getDeclaredFields())
                    if (BlockingQueue.class.isAssignableFrom(queue.getType())) {
                        queue.setAccessible(true);
                        if (!((BlockingQueue<?>) queue.get(threads[i])).isEmpty()) return false;
                    }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Waits, without running the main looper, until each request sent has its answer waiting there; fails after 20 s. */
    public static void awaitAnswers() {
        long end = System.currentTimeMillis() + 20_000;
        while (!answered())
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer from the server in time");
    }

    /** What the server holds of a record ("users", "messages", ...) by id, as its GET /records gives it. */
    public static JsonObject record(String kind, String id) {
        try (InputStream in = new URL(System.getProperty("qazvin.server") + "/records/" + kind + "/" + id).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
