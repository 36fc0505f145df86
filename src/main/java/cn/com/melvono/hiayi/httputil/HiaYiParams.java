/*
 * Request parameters preset for the app's JSON API. Each instance gets a short cache age, a
 * ten-second connect timeout and JSON content, plus, when one can be built, a socket factory that
 * trusts the bundled certificate. setRequestHeader adds identity, device, location, time and
 * version headers, several of them AES-encrypted. setBodyContent encrypts the body before storing
 * it, so callers pass plain JSON text.
 */
package cn.com.melvono.hiayi.httputil;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.encrypt.AESOperator;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Location;

import javax.net.ssl.SSLContext;

import org.xutils.BuildConfig;
import org.xutils.http.RequestParams;

public class HiaYiParams extends RequestParams {
    public HiaYiParams() {
        // Both values are milliseconds: a 1000 ms cache age and a 10000 ms, or ten-second, connect
        // timeout.
        setCacheMaxAge(1*1000);
        setConnectTimeout(1000 * 10);
        setAsJsonContent(true);
        SSLContext sslContext = SSLCertification.getSSLContext(MyApplication.getInstance());
        // With no context, no socket factory is set here; the failure is logged only when the
        // library's BuildConfig.DEBUG is true.
        if (sslContext == null) {
            if (BuildConfig.DEBUG)
                Log.i("LoadingActivity: ", "Error:Can't Get SSLContext!");
        } else {
            setSslSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     *设置数据的请求头数据
     */
    public void setRequestHeader(Context context, String funName, String userID, int userType) {
        // Headers are set one by one, so an exception part-way leaves the earlier headers set and
        // the later ones absent; the error is only printed.
        try {
            setHeader("funName", AESOperator.getInstance().encrypt(funName));
            // A null or empty user id becomes an empty string before encryption.
            setHeader("userID", AESOperator.getInstance().encrypt(TextUtils.isEmpty(userID)?"":userID));
            setHeader("clientName", Build.MODEL);
            Location location = MyApplication.getInstance().getMyLocation();
            setHeader("log", String.valueOf(location.getmLongitude()));
            setHeader("lat", String.valueOf(location.getmLatitude()));
            setHeader("usertype", AESOperator.getInstance().encrypt(String.valueOf(userType)));
            // token holds the encrypted millisecond clock while requestTime holds plain seconds;
            // each reads the clock separately, so the two can differ slightly.
            setHeader("token", AESOperator.getInstance().encrypt(String.valueOf(System.currentTimeMillis())));
            setHeader("requestTime", String.valueOf(System.currentTimeMillis()/1000L));
            setHeader("ver", String.valueOf(CommonUtils.getVersionCode(context)));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void setBodyContent(String bodyContent) {
        try {
            // If encryption throws, no body is set at all.
            super.setBodyContent(AESOperator.getInstance().encrypt(bodyContent));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
