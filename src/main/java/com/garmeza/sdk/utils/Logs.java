package com.garmeza.sdk.utils;

import android.util.Log;

import com.garmeza.sdk.callbacks.ILogData;

/*
 * Class to handle the logging through the android.util.Log class so that the log entries
 * can easily be disabled by setting the LOG_LEVEL variable.
 * The disable is achieved by setting LOG_LEVEL to WARN.
 */
public class Logs {

    final static String TAG = Logs.class.getName();

    /**
     * Higher values log more, but e and w ignore LOG_LEVEL, so WARN leaves only those two.
     */
    final static int WARN = 1;
    final static int INFO = 1 + WARN;
    final static int DEBUG = 1 + INFO;
    final static int VERB = 1 + DEBUG;

    public static int LOG_LEVEL = VERB;

    // circular buffer holding the most recent 150 log entries
    private static CircularFifoBuffer buf = new CircularFifoBuffer(150);
    private static ILogData logCallback = null;

    public static void e(final String tag, final String message) {
        Log.e(tag, message);

        logDataToBuffer(message);
    }

    public static void w(final String tag, final String message) {
        Log.w(tag, message);

        logDataToBuffer(message);
    }

    public static void i(final String tag, final String message) {
        if (LOG_LEVEL >= INFO) {
            Log.i(tag, message);

            logDataToBuffer(message);
        }
    }

    public static void d(final String tag, final String message) {
        if (LOG_LEVEL >= DEBUG) {
            Log.d(tag, message);

            logDataToBuffer(message);
        }
    }

    public static void v(final String tag, final String message) {
        if (LOG_LEVEL >= VERB) {
            Log.v(tag, message);

            logDataToBuffer(message);
        }
    }

    // Stores the entry in the circular buffer and forwards it to the callback, if any
    private static void logDataToBuffer(final String message) {
        // Only the message is buffered, not the tag.
        if (logCallback != null) {
            try {
                buf.enqueue(message);

                // The entry is enqueued before the callback runs, so it stays buffered even if the
                // callback throws.
                logCallback.onLogEvent(message);
            } catch (Exception e) {
                // Reports through android.util.Log directly, so a failing callback does not loop
                // back into logDataToBuffer.
                Log.e(TAG, "logDataToBuffer: Exception " + e.getMessage());
            }
        } else {
            // The 150-slot buffer keeps 149 entries; past that each call evicts the oldest.
            buf.enqueue(message);
        }
    }

    public static String getBufferDump() {
        return buf.getBufferDump();
    }

    public static void setLogCallback(ILogData callback) {
        logCallback = callback;
    }
}
