/*
 * Static entry points that send xUtils HTTP requests and translate xUtils callbacks into the app's
 * three-method XUtils3Callback. When the device is offline, no request is made, null is returned
 * and the callback gets a NETWORK_CONTECT_FAIL error. Otherwise the returned Cancelable can be
 * handed to interrupt. On cancel or error the caller sees onError followed by onFinished; offline,
 * onFinished comes first.
 */
package cn.com.melvono.hiayi.httputil;

import android.util.Log;

import cn.com.melvono.hiayi.MyApplication;

import com.ta.utdid2.android.utils.NetworkUtils;

import javax.net.ssl.SSLContext;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpXUtils3Manager {
   //打印日志的标示
    private static final String TAG = "HttpXUtils3Manager";
    private HttpXUtils3Manager() {
    }

    private static SSLContext s_sSLContext = null;

    public static Callback.Cancelable getHttpRequest(RequestParams params, XUtils3Callback mCallback) {
        return sendHttpRequest(HttpMethod.GET, params, mCallback);
    }

    public static Callback.Cancelable postHttpRequest(RequestParams params, XUtils3Callback mCallback) {
        return sendHttpRequest(HttpMethod.POST, params, mCallback);
    }

    /**
     *发送网络请求
     */
    public static Callback.Cancelable sendHttpRequest(HttpMethod method, RequestParams params, final XUtils3Callback mCallback) {
        Callback.Cancelable cancelable = null;

        // Connectivity is checked before sending; in this branch onFinished fires before onError,
        // so callers must not assume onError has already run when onFinished does.
        if(!NetworkUtils.isConnected(MyApplication.getInstance())) {
            mCallback.onFinished();
            mCallback.onError(new HiaYiResponse(HiaYiResponse.NetWorkStatus.NETWORK_CONTECT_FAIL),"网络连接失败，请重试");
        } else {
            RequestParams mRequestParams = params;
            // A null params falls back to a default HiaYiParams, which carries the timeout and SSL
            // settings but no URI.
            if(mRequestParams==null) {
                mRequestParams = new HiaYiParams();
            }
            cancelable = x.http().request(method, mRequestParams, new Callback.CommonCallback<HiaYiResponse>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    mCallback.onError(new HiaYiResponse(HiaYiResponse.NetWorkStatus.NETWORK_CONTECT_CANCEL), cex.getMessage());
                    mCallback.onFinished();
                }
                @Override
                public void onSuccess(HiaYiResponse hiaYiResponse) {
                    // A null parsed result calls neither onSuccess nor onFinished on the app
                    // callback.
                    if (hiaYiResponse != null) {
                        Log.i(TAG, "==> RequestCallBack.onSuccess()");
                        // Exceptions thrown by the app's onSuccess are caught and printed so that
                        // onFinished still runs.
                        try {
                            mCallback.onSuccess(hiaYiResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCallback.onFinished();
                    }
                }
                @Override
                public void onError(Throwable throwable, boolean fromCallback) {
                    Log.i(TAG, "==> RequestCallBack.onError()");
                    Log.e(TAG, "==> response："+throwable.getMessage()+"\n==> error："+fromCallback);
                    mCallback.onError(new HiaYiResponse(HiaYiResponse.NetWorkStatus.NETWORK_CONTECT_ERRO), throwable.getMessage());
                    mCallback.onFinished();
                }
                // Left empty because the branches above call the app's onFinished themselves.
                @Override
                public void onFinished() {
                }
            });
        }
        return cancelable;
    }

    /**
     * 取消请求
     */
    public static <T> void interrupt(Callback.Cancelable mCancelable) {
        // Null or already-cancelled handles are ignored, such as the null returned for an offline
        // request.
        if (mCancelable != null && !mCancelable.isCancelled()) {
            mCancelable.cancel();
        }
    }
}
