/*
 * Runs the app from its launcher activity against the backend replacement and walks through its
 * start. Each screen is printed, the main looper gets two seconds, and then the activity that
 * screen started is opened and printed in turn. The walk ends at the first screen that starts
 * nothing.
 */
package com.client.xrxs.com.xrxsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.client.xrxs.com.xrxsapp.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the backend replacement, then the launcher activity on Robolectric; lets the
 * splash run, follows each activity that is started and prints each screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @BeforeClass
    public static void backend() {
        // Makes the backend replacement exist before any test builds the splash, and start()
        // reuses it to print its url.
        Robo.server();
    }

    @Test
    public void start() {
        System.out.println("backend replacement: " + Robo.server().url());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        while (activity != null) {
            print(activity);
            Robo.settle(2000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, so each started page is
            // followed only once, and a null intent ends the loop.
            activity = next == null ? null : Robo.open(next);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Robo.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
