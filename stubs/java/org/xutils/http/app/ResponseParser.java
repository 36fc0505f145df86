// Stand-in for xUtils3 (3.3.x)'s org.xutils.http.app.ResponseParser: turns reply text into the callback's result type.
package org.xutils.http.app;

import java.lang.reflect.Type;

import org.xutils.http.request.UriRequest;

public interface ResponseParser {
    void checkResponse(UriRequest request) throws Throwable;

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}
