package org.jaltavia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** For the tests: runs the main looper, whose posts carry the callbacks, while they wait. */
public final class Waiting {
    private Waiting() {
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            // Posts to Robolectric's main looper run only when it is idled, so without this no
            // callback arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short sleep lets other threads make progress between rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the recorded events hold the event. */
    public static void waitFor(List<String> events, String event) {
        try {
            waitFor(event, () -> events.contains(event));
        } catch (AssertionError e) {
            // Adds the recorded events to the failure message.
            throw new AssertionError(e.getMessage() + " in " + events);
        }
    }

    /** Runs the main looper for the given time. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // waitFor gives up at 20 seconds, so a pause of about that length or longer fails.
        waitFor("a while", () -> System.currentTimeMillis() >= end);
    }
}
