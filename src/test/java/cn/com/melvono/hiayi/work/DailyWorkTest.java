/*
 * Tests the nanny's daily-work screens against a stub backend, each opened from the nanny home by
 * Nanny.tile with a tile number. It covers the duty order list built from QueryContract and the
 * duty confirmation showing the SubmitConfirm message. It also covers the call for help with its
 * six-character minimum and the sign-in board with its month calendar. Replies are queued before
 * the action that sends the request, and dialog texts are read through Nanny.dialogText. The two
 * tree walkers at the end find the month picker's wheels and its 确定 button.
 */
package cn.com.melvono.hiayi.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.NannyCallForHelpActivity;
import cn.com.melvono.hiayi.activity.NannyDutyConfirmActivity;
import cn.com.melvono.hiayi.activity.NannyMainActivity;
import cn.com.melvono.hiayi.activity.NannyMountGuardOrderActivity;
import cn.com.melvono.hiayi.activity.SignBoardActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

/** Duty orders and duty confirmation, the call for help, the sign-in calendar. */
@RunWith(RobolectricTestRunner.class)
public class DailyWorkTest {
    /**
     * One day in seconds, 86400, since contract times are Unix seconds.
     */
    private static final long DAY = 24 * 3600;
    private StubBackend backend;
    private NannyMainActivity home;

    @Before
    public void setUp() {
        // Each test starts from a fresh backend and a newly opened nanny home.
        backend = Fresh.backend();
        home = Nanny.home();
    }

    @Test
    public void dutyOrdersListTheContracts() {
        // Seconds, to match AddTime, StartTime and EndTime in the reply.
        long now = System.currentTimeMillis() / 1000;
        // The contract began ten days ago and ends in twenty, so it runs now. Its row is expected
        // to show the mountguard_status2 text.
        backend.reply("QueryContract", "{\"Status\":1,\"Content\":[{\"PID\":\"1\",\"OrderNo\":\"HT001\",\"AddTime\":" + now
                + ",\"EmName\":\"张先生\",\"WorkCity\":\"北京\",\"Period\":1,\"StartTime\":" + (now - 10 * DAY) + ",\"EndTime\":" + (now + 20 * DAY) + "}]}");
        NannyMountGuardOrderActivity orders = Nanny.tile(home, 3);
        ListView list = orders.findViewById(R.id.listView);
        Waits.until("the orders", () -> list.getAdapter().getCount() == 1, 5000);
        // Builds the first row from the adapter, as the list would, to read its texts.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订单号：HT001", ((TextView) row.findViewById(R.id.orderNoTextView)).getText().toString());
        assertEquals("雇主：张先生", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(orders.getString(R.string.mountguard_status2), ((TextView) row.findViewById(R.id.buttonTextView)).getText().toString());
        // QueryContract goes out with usertype 0.
        assertEquals("0", backend.last("QueryContract").headers.get("usertype"));
    }

    @Test
    public void dutyConfirmShowsTheServerAnswer() {
        NannyDutyConfirmActivity duty = Nanny.tile(home, 5);
        // The refusal comes first: Status 0 still shows the server's Meg, and that dialog must be
        // dismissed before the second try.
        backend.reply("SubmitConfirm", "{\"Status\":0,\"Meg\":\"暂无需要确认的订单\"}");
        duty.findViewById(R.id.bt_dutyconfirm).performClick();
        Waits.until("the refusal", () -> "暂无需要确认的订单".equals(Nanny.dialogText()), 5000);
        Nanny.confirm();
        backend.reply("SubmitConfirm", "{\"Status\":1,\"Meg\":\"上岗确认成功\"}");
        duty.findViewById(R.id.bt_dutyconfirm).performClick();
        Waits.until("the confirmation", () -> "上岗确认成功".equals(Nanny.dialogText()), 5000);
        // SubmitConfirm carries the user id N1 in a header.
        assertEquals("N1", backend.last("SubmitConfirm").headers.get("userID"));
    }

    @Test
    public void callForHelpNeedsSixCharacters() throws Exception {
        backend.reply("AddCall", "{\"Status\":1,\"Meg\":\"成功\"}");
        NannyCallForHelpActivity help = Nanny.tile(home, 6);
        EditText content = help.findViewById(R.id.et_help_content);
        // Four characters, under the six needed, so a dialog refuses and no AddCall request is
        // sent.
        content.setText("家里有事");
        help.findViewById(R.id.bt_now_commit).performClick();
        assertEquals("欢，您输入的驰援内容字数小于6个", Nanny.dialogText());
        Nanny.confirm();
        assertEquals(0, backend.count("AddCall"));

        // Fourteen characters pass. A successful AddCall clears the field, which the wait watches,
        // and shows a message starting with 意见反馈成功.
        content.setText("雇主家中老人突发疾病需要帮助");
        help.findViewById(R.id.bt_now_commit).performClick();
        Waits.until("the thanks", () -> "".equals(content.getText().toString()), 5000);
        assertEquals("雇主家中老人突发疾病需要帮助", Sent.body("AddCall").getString("CallContent"));
        assertTrue(Nanny.dialogText().startsWith("意见反馈成功"));
    }

    @Test
    public void signBoardSignsTodayAndShowsEveryDayOfAMonth() throws Exception {
        SignBoardActivity sign = Nanny.tile(home, 7);
        // Robolectric's ViewAnimator shadow leaves a child added at index 0 hidden; Android shows it
        ((ViewFlipper) sign.findViewById(R.id.flipper)).setDisplayedChild(0);
        // Opening the board asks once for the month's signs, with TaskType 0.
        Waits.until("the month query", () -> backend.count("QueryTaskSign") == 1, 5000);
        assertEquals("0", Sent.body("QueryTaskSign").getString("TaskType"));

        backend.reply("AddTaskSign", "{\"Status\":1,\"Meg\":\"成功\"}");
        // Signing today shows the success hint and switches the flag image to signboard_finish.
        sign.findViewById(R.id.signCommit).performClick();
        Waits.until("the sign reply", () -> sign.getString(R.string.hint_sign_success).equals(Nanny.dialogText()), 5000);
        assertEquals(R.drawable.signboard_finish, shadowOf(((ImageView) sign.findViewById(R.id.signboard_flag)).getDrawable()).getCreatedFromResId());
        Nanny.confirm();
        // A second sign the same day is refused on the device with hint_signed2, so AddTaskSign
        // stays at one request.
        sign.findViewById(R.id.signCommit).performClick();
        assertEquals(sign.getString(R.string.hint_signed2), Nanny.dialogText());
        assertEquals(1, backend.count("AddTaskSign"));

        // a month of six calendar rows (Monday first): its last day and its signed days still show
        Calendar month = Calendar.getInstance();
        // Starts at January 1 of last year and steps forward one month at a time.
        month.set(month.get(Calendar.YEAR) - 1, Calendar.JANUARY, 1, 12, 0, 0);
        // (DAY_OF_WEEK + 5) % 7 is the number of blank cells before day 1 in a Monday-first week:
        // Sunday (1) gives 6, Monday (2) gives 0. When blanks plus days exceed 35, five rows are
        // too few. A 31-day month starting on a Saturday gives 5 + 31 = 36 and ends the loop.
        while ((month.get(Calendar.DAY_OF_WEEK) + 5) % 7 + month.getActualMaximum(Calendar.DAY_OF_MONTH) <= 35) {
            month.add(Calendar.MONTH, 1);
        }
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The signed day is the month's last, which then lands in the sixth row.
        month.set(Calendar.DAY_OF_MONTH, last);
        // AddTime in seconds marks that day as signed in the reply to the picked month's query.
        backend.reply("QueryTaskSign", "{\"Status\":1,\"Content\":[{\"AddTime\":" + month.getTimeInMillis() / 1000 + "}]}");
        sign.findViewById(R.id.select_month).performClick();
        Dialog picker = Nanny.dialog();
        NumberPicker[] wheels = new NumberPicker[2];
        findWheels(picker.getWindow().getDecorView(), wheels);
        // The year wheel steps back from its current value by the years between now and the found
        // month. The month wheel takes the Calendar month number, which counts January as 0.
        wheels[0].setValue(wheels[0].getValue() - (Calendar.getInstance().get(Calendar.YEAR) - month.get(Calendar.YEAR)));
        wheels[1].setValue(month.get(Calendar.MONTH));
        // Confirming the pick sends the second QueryTaskSign.
        clickText(picker.getWindow().getDecorView(), "确定");
        Waits.until("the picked month's query", () -> backend.count("QueryTaskSign") == 2, 5000);
        // The flipper's first child is the shown month grid, whose day cells carry the day number
        // as their tag.
        GridView grid = (GridView) ((ViewFlipper) sign.findViewById(R.id.flipper)).getChildAt(0);
        Waits.until("the last day marked signed", () -> grid.findViewWithTag(String.valueOf(last)) != null
                && shadowOf(((TextView) grid.findViewWithTag(String.valueOf(last))).getBackground()).getCreatedFromResId() == R.drawable.flag_signed, 5000);
    }

    private static void findWheels(View view, NumberPicker[] wheels) {
        if (view instanceof NumberPicker) {
            // The first picker found fills slot 0 and every later one slot 1, so two wheels land
            // in drawing order.
            wheels[wheels[0] == null ? 0 : 1] = (NumberPicker) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findWheels(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    /**
     * Searches depth first and stops at the first matching TextView whose click was handled. An
     * unhandled match lets the search go on.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        // No matching view in this subtree handled a click.
        return false;
    }
}
