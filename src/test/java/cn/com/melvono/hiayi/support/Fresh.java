package cn.com.melvono.hiayi.support;

import com.alipay.sdk.app.PayTask;
import com.android.hiayi.AndroidImagePicker;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.db.DbOpenHelper;
import cn.com.melvono.hiayi.utils.SharePreferenceHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import stub.backend.StubBackend;

/**
 * A clean host for each test, as after a new start of the app: the backend without replies or records,
 * a new default EventBus (screens of earlier tests stay subscribed to the old one), the app's
 * singletons (preferences, database, file cache) let go, the image picker without the listeners and
 * picks of earlier screens, and the billing stand-ins' unpaid answers.
 */
public final class Fresh {
    public static StubBackend backend() {
        try {
            set(EventBus.class, "defaultInstance", null);
            set(SharePreferenceHelper.class, "instance", null);
            set(DbOpenHelper.class, "instance", null);
            Constructor<FileManager> fileManager = FileManager.class.getDeclaredConstructor();
            fileManager.setAccessible(true);
            set(FileManager.class, "fileManager", fileManager.newInstance());
            for (String name : new String[] {"cropListeners", "selectedImages"}) {
                Field field = AndroidImagePicker.class.getDeclaredField(name);
                field.setAccessible(true);
                ((List<?>) field.get(AndroidImagePicker.getInstance())).clear();
            }
            AndroidImagePicker.getInstance().setOnPictureTakeCompleteListener(null);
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

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
