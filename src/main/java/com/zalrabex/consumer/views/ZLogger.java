/*
 * Static logging calls that take a header and a message; every body is empty, so a call has no
 * effect beyond evaluating its arguments.
 */
package com.zalrabex.consumer.views;

/**
 * Logging helper; output is currently switched off, so all methods do nothing.
 */
public class ZLogger {
    private static final boolean isVisibleLogger = false;

    public static void showInfo(String headerText, String infoMessage) {
    }

    public static void showVerbose(String headerText, String infoMessage) {
    }

    public static void showDebug(String headerText, String infoMessage) {
    }

    public static void showError(String headerText, String infoMessage) {
    }


}
