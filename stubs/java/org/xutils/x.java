// Stand-in for xUtils3's org.xutils.x: entry point to the HTTP and image managers.
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;
    private static final HttpManager HTTP = new HttpManager();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static Application app() {
        // Gives null before Ext.init, where xUtils3 throws.
        return app;
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static final class Ext {
        private Ext() {
        }

        public static void init(Application application) {
            app = application;
        }
    }
}
