package cn.com.melvono.hiayi.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs the paused main looper until a condition holds (replies arrive from worker threads). */
public final class Waits {
    public interface Condition {
        boolean ok();
    }

    public static void until(Condition condition, long timeoutMs) {
        until("condition", condition, timeoutMs);
    }

    public static void until(String what, Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.ok()) return;
            if (System.currentTimeMillis() > end) fail("timed out after " + timeoutMs + " ms waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
