// Stand-in for xUtils3's org.xutils.HttpManager: sends a request on a worker thread and reports on the main thread.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpResponse;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public final class HttpManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    HttpManager() {
    }

    public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
        Task<T> task = new Task<>(method, params, callback);
        task.future = EXECUTOR.submit(task);
        return task;
    }

    private static final class Task<T> implements Runnable, Callback.Cancelable {
        private final HttpMethod method;
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private final AtomicBoolean done = new AtomicBoolean();
        private volatile boolean cancelled;
        volatile Future<?> future;

        Task(HttpMethod method, RequestParams params, Callback.CommonCallback<T> callback) {
            this.method = method;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void run() {
            Object result = null;
            Throwable error = null;
            try {
                result = parse(send());
            } catch (Throwable t) {
                error = t;
            }
            final Object r = result;
            final Throwable e = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    if (!done.compareAndSet(false, true)) {
                        return;
                    }
                    if (e == null) {
                        try {
                            callback.onSuccess((T) r);
                        } catch (Throwable t) {
                            callback.onError(t, true);
                        }
                    } else {
                        callback.onError(e, false);
                    }
                    callback.onFinished();
                }
            });
        }

        private String send() throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
            try {
                if (conn instanceof HttpsURLConnection && params.getSslSocketFactory() != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(params.getSslSocketFactory());
                }
                conn.setConnectTimeout(params.getConnectTimeout());
                conn.setReadTimeout(params.getConnectTimeout());
                conn.setRequestMethod(method.name());
                for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
                String body = params.getBodyContent();
                if (method == HttpMethod.POST && body != null) {
                    byte[] bytes = body.getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            params.isAsJsonContent() ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                int code = conn.getResponseCode();
                // Any status of 300 or more fails as a plain IOException, where xUtils3 raises its
                // HttpException, which carries the response code.
                if (code >= 300) {
                    throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                return buf.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        }

        private Object parse(String text) throws Throwable {
            Type type = resultType();
            Class<?> cls = type instanceof ParameterizedType
                    ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
            // Only String and classes marked with @HttpResponse are handled here. xUtils3 also
            // returns JSONObject, JSONArray, byte[] and File results, and these fail in this stub.
            if (cls == String.class) {
                return text;
            }
            HttpResponse annotation = cls.getAnnotation(HttpResponse.class);
            if (annotation == null) {
                throw new IllegalArgumentException("no @HttpResponse parser for " + cls.getName());
            }
            ResponseParser parser = annotation.parser().getDeclaredConstructor().newInstance();
            // The parser gets a fresh, empty UriRequest, where xUtils3 passes the request that was
            // actually sent.
            parser.checkResponse(new UriRequest());
            return parser.parse(type, cls, text);
        }

        private Type resultType() {
            for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
                for (Type t : c.getGenericInterfaces()) {
                    if (t instanceof ParameterizedType
                            && ((ParameterizedType) t).getRawType() == Callback.CommonCallback.class) {
                        return ((ParameterizedType) t).getActualTypeArguments()[0];
                    }
                }
            }
            return Object.class;
        }

        @Override
        public void cancel() {
            if (!done.compareAndSet(false, true)) {
                return;
            }
            cancelled = true;
            if (future != null) {
                future.cancel(true);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancelled(new Callback.CancelledException("cancelled by user"));
                    callback.onFinished();
                }
            });
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
