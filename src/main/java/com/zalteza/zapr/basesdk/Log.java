package com.zalteza.zapr.basesdk;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger. Static calls go to logcat, gated by the log level; an instance also appends to
 * its own log file in the app's files folder while shouldWriteToLogFile is set.
 */
public class Log {

    private static final String SDK_TAG = "ZaprSDK";

    /**
     * Ordered from quiet to verbose; the names are the values the config stores under log_level.
     */
    public enum LOG_LEVEL {
        none, debug, verbose
    }

    private static volatile LOG_LEVEL logLevel = LOG_LEVEL.none;
    public static volatile boolean shouldWriteToLogFile = false;

    private final File logFile;

    public Log(Context context, String name) {
        logFile = new File(context.getFilesDir(), name + ".log");
    }

    public void writeLogToFile(String tag, String msg) {
        if (!shouldWriteToLogFile) {
            return;
        }
        // Instances for the same name share one file, so appends are serialised across them
        synchronized (Log.class) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
                printStackTrace(e);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel != LOG_LEVEL.none) {
            android.util.Log.e(SDK_TAG, tag + ": " + msg);
        }
    }

    public static void printStackTrace(Throwable throwable) {
        if (logLevel != LOG_LEVEL.none) {
            android.util.Log.e(SDK_TAG, "Exception", throwable);
        }
    }

    public static void setLogLevel(LOG_LEVEL level) {
        logLevel = level;
    }

    /**
     * Unknown or missing names give none, the default log level.
     */
    public static LOG_LEVEL getLogLevelValueForString(String level) {
        for (LOG_LEVEL value : LOG_LEVEL.values()) {
            if (value.name().equals(level)) {
                return value;
            }
        }
        return LOG_LEVEL.none;
    }

    /**
     * Turns debug logging on where the device asks for it with "setprop log.tag.ZaprSDK DEBUG".
     */
    public static void checkAndSetOnDeviceLogLevel(Context context) {
        if (android.util.Log.isLoggable(SDK_TAG, android.util.Log.DEBUG)) {
            setLogLevel(LOG_LEVEL.debug);
            shouldWriteToLogFile = true;
        }
    }
}
