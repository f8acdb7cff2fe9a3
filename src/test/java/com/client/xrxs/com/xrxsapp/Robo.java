/*
 * Helpers for Robolectric tests: one backend kept in a static field and started on first use,
 * waits that drive the main looper while real threads run, launching activities from the intents
 * they started, and reading views. waitUntil and settle both advance the looper's clock and sleep
 * in wall-clock time, so work done on background threads and delivered through the looper can
 * finish. serverDown depends on server() to restore the URL, and next() depends on open() to build
 * the captured intent.
 */
package com.client.xrxs.com.xrxsapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helpers: the backend replacement, waiting on the main looper, following started activities, reading screens. */
public final class Robo {
    /**
     * Shared by every test class in the JVM; only server() assigns it, under the class lock, and
     * tests also lock on the returned object while they edit its state.
     */
    private static BackendServer server;

    private Robo() {
    }

    /** The backend replacement for this JVM, started once and set as the app's backend (each test class in @BeforeClass, before any application is created). */
    public static synchronized BackendServer server() {
        // The null check runs under synchronization, so the backend is started and installed once
        // even if several threads ask at the same time.
        if (server == null) {
            server = BackendServer.start();
            server.useAsBackend();
        }
        return server;
    }

    /** Runs the step with the API host out of reach (a closed loopback port), then points the app back at the backend replacement. */
    public static void serverDown(Runnable step) {
        // The finally block restores the real URL even when the step throws, so a failed assertion
        // inside does not leave later tests pointed at the dead port.
        System.setProperty("xrxs.api.url", "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            System.setProperty("xrxs.api.url", server().url());
        }
    }

    /** Runs the main looper in 20 ms steps (the clock moves with it) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 15 s deadline is wall-clock time, so there are at most about 375 rounds of 20 ms
        // idle plus 20 ms sleep; the condition is only checked after an idle, never before the
        // first one.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restoring the flag makes each later sleep throw at once, so the loop keeps
                // polling without pausing until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper and the background requests run for about the given time. */
    public static void settle(long millis) {
        // Has no condition and always runs the whole span; zero or negative millis runs no round
        // at all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits for the activity to start another one and builds that one. */
    public static Activity next(Activity from) {
        // A one-element array lets the lambda store the intent in the same call that tests it,
        // because getNextStartedActivity removes the intent it returns.
        final Intent[] started = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Builds, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // The class comes from the intent's explicit component, so an implicit intent (no
            // component) fails here; setup() takes the activity through create, start and resume.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * T is inferred from the caller's target type, so a wrong type shows up as a
     * ClassCastException at the call site; a missing id fails the assertion.
     */
    public static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    public static void type(Activity activity, int id, String text) {
        EditText editText = view(activity, id);
        editText.setText(text);
    }

    public static void click(Activity activity, int id) {
        view(activity, id).performClick();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * An invisible or gone view hides its whole subtree; TextView subclasses such as EditText and
     * Button count too, and whitespace-only texts are dropped; the walk is depth-first, parent
     * before children.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
