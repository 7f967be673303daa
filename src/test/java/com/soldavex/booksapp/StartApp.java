/*
 * Robolectric run that looks up the manifest's launcher activity, drives it through setup, and
 * prints the visible text of its view tree. It asserts nothing. Its output is one line for each
 * non-empty visible TextView, in tree order.
 */
package com.soldavex.booksapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command, not a test: starts the manifest's launcher activity in its host,
 * Robolectric, and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names the class only as a string, so the class is loaded reflectively,
        // and the unchecked cast relies on the manifest pointing at an Activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, INVISIBLE as well as GONE.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
