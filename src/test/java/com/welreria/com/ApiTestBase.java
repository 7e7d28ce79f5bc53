/*
 * Base for Robolectric tests that run the app against a local HTTP server. A fresh server starts
 * before each test, so changes made by one test do not carry into the next. waitFor repeatedly
 * runs the main looper until a condition holds, which is how Volley responses reach their
 * listeners in these tests. api reads server state directly, and storeUser seeds the local
 * database.
 */
package com.welreria.com;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.ApiServer;

/** Starts the API replacement with its seed data for each test, and waits for Volley's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    /**
     * Form body for the seeded account, passed to api to query the server as that user.
     */
    static final String ASHA = "mobile=9876543210&password=asha123";

    HttpServer server;

    @Before
    public void startApi() throws IOException {
        server = ApiServer.start(8080);
    }

    @After
    public void stopApi() {
        // A zero delay stops the server at once without waiting for exchanges to finish.
        server.stop(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up with an AssertionError after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs the tasks posted to the main thread, such as responses that Volley delivers, so
            // listeners fire during the wait.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The server's answer to a plain form POST, to see what the app changed there. */
    static String api(String name, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(new AppConfig().getServerurl() + "api/" + name + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** Stores a user as a login does; password and balance may differ from the server's. */
    static void storeUser(String password, String balance) {
        // Only first name, mobile number, password and balance are set; the other columns stay
        // null.
        User user = new User();
        user.setFirstname("Asha");
        user.setMobile("9876543210");
        user.setPassword(password);
        user.setBalance(balance);
        new LocalDatabase(RuntimeEnvironment.getApplication()).AddUser(user);
    }
}
