/*
 * Logs an employer in, opens the message list from the old hub's indicator and walks a message
 * through being listed, opened, marked read and deleted. A refused delete is checked before a
 * successful one, and two pull-to-refresh gestures are then made. Every backend answer is queued
 * on the shared StubBackend before the tap that causes the request. Results are awaited with
 * polling, because the answers arrive asynchronously.
 */
package cn.com.melvono.hiayi.profile;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.MessageActivity;
import cn.com.melvono.hiayi.activity.MessageDetailActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Two messages: M1 has Statas 0 and is the one shown as unread, and M2 has Statas 1. AddTime
     * is in seconds, as the detail check at the time field shows.
     */
    private static final String PAGE = "{\"Status\":1,\"Total\":2,\"Content\":["
            + "{\"PID\":\"M1\",\"Title\":\"预约成功\",\"Content\":\"阿姨明天上岗\",\"TypeMeg\":1,\"AddTime\":1500000000,\"Statas\":0},"
            + "{\"PID\":\"M2\",\"Title\":\"账单提醒\",\"Content\":\"请支付本月工资\",\"TypeMeg\":1,\"AddTime\":1500086400,\"Statas\":1}]}";
    /**
     * setUp replaces this with a fresh backend before each test.
     */
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = Fresh.backend();
    }

    /** A finger pulling the list down from its top by 400 px and letting go. */
    private static void pull(ListView list) {
        // Every event carries the same down time and event time t; only the y coordinate changes.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // The moves go y = 60, 110, ... 410, which is eight steps of 50 px, so the finger ends 400
        // px below the down point at y = 10.
        for (int y = 60; y <= 410; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    @Test
    public void messagesAreListedReadDeletedAndRefreshed() {
        EmployerNewMainActivity home = Employer.loggedIn(backend, R.id.profileLayout);
        EmployerMainActivity hub = Nav.hub(home);
        // Queued before the indicator tap, so it is ready for the QueryMeg request the list sends
        // when it opens.
        backend.reply("QueryMeg", PAGE);
        ((ViewGroup) hub.findViewById(R.id.indicator)).getChildAt(2).performClick();
        MessageActivity messages = Nav.next(hub);
        ListView list = messages.findViewById(R.id.pull_refresh_listview);
        // Four rows for PAGE's two messages: the adapter holds two rows beyond the messages, one
        // of them before them, which is why M1 is at position 1.
        Waits.until("the messages", () -> list.getAdapter().getCount() == 4, 5000);
        // The request marks the user type as "1" for this employer login.
        assertEquals("1", Sent.body("QueryMeg").optString("UserType"));
        View first = Employer.row(list, 1);
        assertEquals("预约成功", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        // M1 has Statas 0, so its unread marker is visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.unreadView).getVisibility());

        backend.reply("UpMeg", "{\"Status\":1,\"Meg\":\"ok\"}");
        list.performItemClick(first, 1, 1);
        MessageDetailActivity detail = Nav.next(messages);
        assertEquals("预约成功", ((TextView) detail.findViewById(R.id.titleText)).getText().toString());
        // The detail formats AddTime as milliseconds, so 1500000000 s becomes 1500000000000 ms.
        assertEquals(CommonUtils.formatTimeString(1500000000000L), ((TextView) detail.findViewById(R.id.timeTextView)).getText().toString());
        // The row is laid out again on each poll, because marking M1 read redraws the list only
        // after the UpMeg answer arrives.
        Waits.until("the message read", () -> Employer.row(list, 1).findViewById(R.id.unreadView).getVisibility() != View.VISIBLE, 5000);
        assertEquals("M1", Sent.body("UpMeg").optString("PID"));

        // A DelMeg answer with Status 0 shows its Meg in a dialog and leaves the row in place.
        backend.reply("DelMeg", "{\"Status\":0,\"Meg\":\"消息不存在\"}");
        ((ViewGroup) Employer.row(list, 2)).getChildAt(2).performClick();
        Employer.assertDialog("消息不存在");
        backend.reply("DelMeg", "{\"Status\":1,\"Meg\":\"ok\"}");
        ((ViewGroup) Employer.row(list, 2)).getChildAt(2).performClick();
        // Removing M2 takes the count from 4 to 3.
        Waits.until("the delete", () -> list.getAdapter().getCount() == 3, 5000);
        assertEquals("M2", Sent.body("DelMeg").optString("PID"));

        pull(list);
        // No new QueryMeg reply is queued, yet the list returns to four rows, so PAGE answers the
        // refresh as well and brings M2 back.
        Waits.until("the refresh", () -> backend.count("QueryMeg") == 2 && list.getAdapter().getCount() == 4, 5000);
        pull(list);
        // A second pull after the first refresh has finished must send a third QueryMeg request.
        Waits.until("a second refresh", () -> backend.count("QueryMeg") == 3, 5000);
    }
}
