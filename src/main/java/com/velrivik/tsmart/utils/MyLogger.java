package com.velrivik.tsmart.utils;

import android.util.Log;

import com.orhanobut.logger.Logger;

/**
 * Two loggers: commLog() for SDK messages, printed through com.orhanobut.logger (shown only while
 * the SDK log switch set in TSmartEnvironment.init is on), and debugLog() for app debug output,
 * printed with android.util.Log under the tag "TSmartDebug".
 */
public final class MyLogger {
    private static final String COMM_TAG = "TSmartComm";
    private static final String DEBUG_TAG = "TSmartDebug";

    /**
     * A printer holds only its flag, so one instance of each is shared by all callers.
     */
    private static final Printer COMM = new Printer(true);
    private static final Printer DEBUG = new Printer(false);

    private MyLogger() {
    }

    public static Printer commLog() {
        return COMM;
    }

    public static Printer debugLog() {
        return DEBUG;
    }

    /**
     * Prints one message per call; a null message is printed as "null".
     */
    public static final class Printer {
        private final boolean comm;

        private Printer(boolean comm) {
            this.comm = comm;
        }

        public void d(String message) {
            print(Log.DEBUG, message);
        }

        public void i(String message) {
            print(Log.INFO, message);
        }

        public void w(String message) {
            print(Log.WARN, message);
        }

        public void e(String message) {
            print(Log.ERROR, message);
        }

        private void print(int priority, String message) {
            // String.valueOf turns null into "null", so neither logger is ever given a null
            // message.
            String text = String.valueOf(message);
            if (comm) {
                // No format arguments are passed, so '%' in the text is printed as is.
                Logger.log(priority, COMM_TAG, text, null);
            } else {
                // Debug output ignores the SDK log switch and goes straight to logcat.
                Log.println(priority, DEBUG_TAG, text);
            }
        }
    }
}
