package cn.com.melvono.hiayi.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.xutils.HttpManager;

/** Runs the paused main looper until a condition holds (replies arrive from worker threads). */
public final class Waits {
    public interface Condition {
        boolean ok();
    }

    /** Until every request the app sent has had its reply handed to the app on the main thread. */
    public static void replies() {
        final ThreadPoolExecutor http;
        try {
            Field field = HttpManager.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            http = (ThreadPoolExecutor) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        until("the replies", () -> http.getActiveCount() == 0 && http.getQueue().isEmpty(), 10000);
        shadowOf(Looper.getMainLooper()).idle();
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
