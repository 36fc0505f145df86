/*
 * Polls one order's payment state from a daemon Timer, starting at once and repeating every
 * INTERVAL ms, with a PayNotice request on each tick. The first response with Status 1 cancels the
 * timer, packs fields of its Content object into a Bundle, posts it on EventBus and stops the
 * service. onDestroy also cancels any timer still running.
 */
package cn.com.melvono.hiayi.pay;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 拉卡拉订单支付结果查询：每2秒向服务器查询一次，已支付时发出Message(what 9, arg1 1, obj Bundle)并停止
 */
public class PayResultService extends Service {

    private static final long INTERVAL = 2000L;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "data" is the order number and "data2" the pay order number. The body is built once and
        // reused on every tick.
        final String orderNo = intent.getStringExtra("data");
        final JSONObject body = new JSONObject();
        try {
            // putOpt skips a null value, so a missing extra leaves its key out of the body.
            body.putOpt("OrderNo", orderNo);
            body.putOpt("PayOrderNo", intent.getStringExtra("data2"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new start command replaces any running poll instead of adding a second one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                queryPayResult(orderNo, body);
            }
        }, 0, INTERVAL);
        // Not restarted after the process is killed; polling resumes only on a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            // Nulling the field makes any response that arrives later return early in onSuccess.
            timer = null;
        }
    }

    private void queryPayResult(final String orderNo, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.example:8707/HYInterface/hy/Pay");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        // Runs once per tick, so several requests may be in flight when one takes longer than
        // INTERVAL. The timer-null check lets only the first paid response act.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // 未支付(Status非1)时继续等待；服务停止后到达的应答不再处理
                if (timer == null || result.getContent() == null || result.getContent().optInt("Status") != 1) {
                    return;
                }
                timer.cancel();
                timer = null;
                // The paid response carries its details in a nested Content object. optString and
                // optLong give "" and 0 for missing keys.
                JSONObject content = result.getContent().optJSONObject("Content");
                Bundle bundle = new Bundle();
                bundle.putInt("resultStatus", 1);
                bundle.putString("order_no", orderNo);
                bundle.putString("total", content.optString("total"));
                bundle.putLong("time_stamp", content.optLong("time_stamp"));
                for (String key : new String[]{"merid", "termid", "batchno", "systraceno"}) {
                    bundle.putString(key, content.optString(key));
                }
                Message message = new Message();
                message.what = 9;
                message.arg1 = 1;
                message.obj = bundle;
                EventBus.getDefault().post(message);
                // Stopping leads to onDestroy, which finds the timer already null.
                stopSelf();
            }

            // A failed query is ignored; the next tick simply asks again.
            @Override
            public void onError(HiaYiResponse response, String message) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
