// Stand-in for xUtils3's org.xutils.http.annotation.HttpResponse: names the parser for a result class.
package org.xutils.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.xutils.http.app.ResponseParser;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpResponse {
    Class<? extends ResponseParser> parser();
}
