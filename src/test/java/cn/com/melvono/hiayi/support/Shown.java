package cn.com.melvono.hiayi.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the app shows on top of its screens, read and used the way a user does. */
public final class Shown {
    /** The message of the SweetAlertDialog shown last, while it shows (else null). */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.sweet_content);
        return content == null ? null : String.valueOf(content.getText());
    }

    /** Turns the wheels of the picker shown last to these texts, as a finger does (listeners told), and presses 确定. */
    public static void pick(String... values) {
        Waits.until("a picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        try {
            Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            turn.setAccessible(true);
            List<NumberPicker> wheels = all(root, NumberPicker.class);
            for (int i = 0; i < values.length; i++) {
                turn.invoke(wheels.get(i), Arrays.asList(wheels.get(i).getDisplayedValues()).indexOf(values[i]), true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (Button button : all(root, Button.class)) if ("确定".contentEquals(button.getText())) button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view of this type in the tree, in drawing order. */
    public static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** Drags a finger over the view by dy: down (dy > 0) or up (dy < 0). */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }
}
