/*
 * Builds a TLS SSLContext whose trust comes from a single X.509 certificate bundled in the app's
 * assets. The certificate goes into an empty default-type KeyStore, a default TrustManagerFactory
 * is initialised from that store, and its trust managers back the context. Any failure along the
 * way is printed and null is returned, which HiaYiParams handles by setting no socket factory.
 */
package cn.com.melvono.hiayi.httputil;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * @Description: 加载证书并创建SSLContext
 */
public class SSLCertification {
    //打印日志的标示
    private static final String TAG = "SSLCertification";

    /**
     * 加载证书流
     * @param context
     * @return
     */
    public static SSLContext getSSLContext(Context context) {
        try {
            //创建 CertificateFactory 实例
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The asset is opened again on each call; the finally block closes it even when
            // parsing fails.
            InputStream cert = context.getAssets().open("certum.cer");

            Certificate ca;
            try {
                //获取证书
                ca = cf.generateCertificate(cert);
                Log.i(TAG, ca.getPublicKey().toString());
            } finally {
                cert.close();
            }

            //创建包含证书的keystore
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store, which is needed before any entry
            // can be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);

            //建立证书管理TrustManager
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; trust comes only
            // from the store built above.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

            return sslContext;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
