// Stand-in for xUtils3's org.xutils.BuildConfig (release build of the library).
package org.xutils;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
