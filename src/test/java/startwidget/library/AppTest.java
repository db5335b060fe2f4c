/*
 * Points the app at a StandInServer through a system property, then runs each test in that setup.
 * After every test it clears the static singletons. It also offers helpers to swap in a server
 * with a fixed answer, or to spin the main looper until a condition holds. startServer sets the
 * property once. withBaseUrl and whileAnswering change it only while their step runs, and always
 * set it back to the shared server's URL, so later tests reach that server again. Checks that
 * depend on background work that posts to the main thread must go through await.
 */
package startwidget.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import startwidget.host.StandInServer;

/**
 * Runs each test in the app as its manifest starts it, with the stand-in server behind every
 * request. Robolectric keeps static fields between tests, so the app's singletons are cleared
 * after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test class in the run: it is created once, never stopped, and its recorded
     * state carries over between tests.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The null check means only the first subclass's @BeforeClass starts the server and sets
        // the property; later classes reuse both.
        if (server == null) {
            server = new StandInServer();
            System.setProperty(StartWidgetApplication.BASE_URL_PROPERTY, server.baseUrl());
        }
    }

    @After
    public void clearSingletons() throws Exception {
        // Nulling these statics makes the next test build its own app instance and image loader
        // instead of reusing this test's.
        clear(StartWidgetApp.class, "instance");
        clear(Picasso.class, "singleton");
    }

    /**
     * Reflection nulls a static field even when it is private; a wrong name throws
     * NoSuchFieldException.
     */
    protected static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the step with every request of the app sent to a server that answers each with 200 and this body. */
    protected static void whileAnswering(String body, ThrowingRunnable step) throws Throwable {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back from getAddress below.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // HttpServer takes -1 to mean no body follows; any other body is sent with its exact
            // byte count, so " " gives 1.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        try {
            withBaseUrl("http://127.0.0.1:" + other.getAddress().getPort(), step);
        } finally {
            // Stopping in finally, with no delay, closes the server even when the step throws.
            other.stop(0);
        }
    }

    /** Runs the step with every request of the app sent to this base URL, then to the stand-in server again. */
    protected static void withBaseUrl(String baseUrl, ThrowingRunnable step) throws Throwable {
        System.setProperty(StartWidgetApplication.BASE_URL_PROPERTY, baseUrl);
        try {
            step.run();
        } finally {
            // This restores the shared server's URL, not whatever value the property held before
            // the call.
            System.setProperty(StartWidgetApplication.BASE_URL_PROPERTY, server.baseUrl());
        }
    }

    /** Runs the main looper, and the clock that delayed messages wait for, until the condition holds, while background work goes on. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // A real wall-clock deadline of 10 seconds, separate from the looper's simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the paused looper's clock on by 20 ms and runs every message due by
            // then, so delayed posts also fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep gives background threads time to finish before the condition is
            // checked again.
            Thread.sleep(20);
        }
    }
}
