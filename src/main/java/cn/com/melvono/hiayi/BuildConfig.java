package cn.com.melvono.hiayi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
