package cn.com.melvono.hiayi.support;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import stub.backend.StubBackend;

/**
 * A clean host for each test: the backend without replies or records, a new default EventBus (screens
 * of earlier tests stay subscribed to the old one), and the billing stand-ins' unpaid answers.
 */
public final class Fresh {
    public static StubBackend backend() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PayTask.testResultStatus = "6001";
        WXAPIFactory.testPayErrCode = null;
        UPPayAssistEx.testPayResult = "cancel";
        StubBackend backend = StubBackend.start();
        backend.reset();
        return backend;
    }
}
