package com.hiayi.dialog.common;

/** Build switches. */
public class AppConfig {
    /** Debug build: analytics debug mode and SMS codes filled in automatically. */
    public static final boolean DEBUG_ENABLE = false;
}
