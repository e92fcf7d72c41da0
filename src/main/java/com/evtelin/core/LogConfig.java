/*
 * Holds fixed logging settings: the minimum severity Logger.log prints, and a debug flag.
 */
package com.evtelin.core;

public class LogConfig {
    private static int logLevel = 10;

    static int getLogLevel() {
        return logLevel;
    }

    private static boolean debugEnabled = false;
    public static boolean isDebugEnabled() {return debugEnabled; }
}
