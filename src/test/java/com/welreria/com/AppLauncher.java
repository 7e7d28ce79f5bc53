/*
 * Walks the app's activities under Robolectric, starting at the splash screen and following each
 * started intent. For each activity it runs the main looper for up to four seconds while waiting
 * for a next intent, then prints the title and the view tree. It then builds the activity that the
 * intent names. The chain ends at the first screen that starts nothing within that time.
 */
package com.welreria.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host, Robolectric (it stands in for an Android device): SplashActivity, then each
 * activity that the app starts, printing each screen's title and texts. Not run by mvn test; run it with
 * mvn -B test -Dtest=AppLauncher (the API replacement in stubs/api serves the screens that call it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            Intent next = null;
            for (long end = System.currentTimeMillis() + 4000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            if (next == null) return;
            // The class is resolved by name from the intent, and the intent itself is passed on so
            // its extras reach the next activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text views print their hint in brackets, so input fields still show what they
            // ask for.
            System.out.println("   " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
