/*
 * Builds and starts the splash activity with Robolectric, then checks which activity it starts
 * next and that the splash finishes itself. With no stored user it must open MainActivity, and
 * once storeUser has saved one it must open Main2Activity.
 */
package com.welreria.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends ApiTestBase {

    private void opensAfterSplash(Class<?> expected) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Peeking does not remove the queued intent, so getNextStartedActivity below still returns
        // it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensLoginWithoutStoredUser() throws InterruptedException {
        opensAfterSplash(MainActivity.class);
    }

    @Test
    public void opensScreensWithStoredUser() throws InterruptedException {
        storeUser("asha123", "500.00");
        opensAfterSplash(Main2Activity.class);
    }
}
