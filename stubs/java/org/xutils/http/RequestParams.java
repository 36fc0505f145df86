// Stand-in for xUtils3's org.xutils.http.RequestParams: URI, headers, body and connection settings of one request.
package org.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class RequestParams {
    private String uri;
    private int connectTimeout = 15 * 1000;
    private boolean asJsonContent;
    private SSLSocketFactory sslSocketFactory;
    private String bodyContent;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** Replies are not cached by this stand-in. */
    public void setCacheMaxAge(long cacheMaxAge) {
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setAsJsonContent(boolean asJsonContent) {
        this.asJsonContent = asJsonContent;
    }

    public boolean isAsJsonContent() {
        return asJsonContent;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyContent() {
        return bodyContent;
    }
}
