/*
 * Tests the login screen against the local server. A correct login stores the server's profile and
 * opens Main2Activity. Empty or wrong input keeps the user on the screen with no stored user. A
 * stopped server gives the no-connection toast.
 */
package com.welreria.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ApiTestBase {

    /**
     * Fills both fields and clicks. Any request is only queued at this point, so callers wait for
     * its effect.
     */
    private MainActivity logIn(String mobile, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void goodLoginStoresUserAndOpensScreens() throws InterruptedException {
        MainActivity activity = logIn("9876543210", "asha123");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        User user = new LocalDatabase(activity).GetUserData();
        assertEquals("Asha", user.getFirstname());
        // The balance matches the server's seed data, which shows that the stored user is the
        // server's profile.
        assertEquals("500.00", user.getBalance());
    }

    @Test
    public void wrongPasswordAndEmptyFieldStay() throws InterruptedException {
        MainActivity activity = logIn("9876543210", "");
        // The empty-field check runs at once on click, so no wait is needed.
        assertEquals("Enter your mobile number and password", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.password)).setText("nope");
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new LocalDatabase(activity).userisloggedin());
    }

    @Test
    public void serverDownShowsNoConnection() throws InterruptedException {
        // Stopped before the click so the connection is refused and ShowError gets a
        // NoConnectionError.
        server.stop(0);
        logIn("9876543210", "asha123");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No connection: check your internet and try again", ShadowToast.getTextOfLatestToast());
    }
}
