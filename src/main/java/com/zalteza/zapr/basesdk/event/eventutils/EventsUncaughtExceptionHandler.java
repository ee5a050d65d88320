package com.zalteza.zapr.basesdk.event.eventutils;

import android.content.Context;

import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

/**
 * Logs an uncaught exception as a crash event, then hands it on to the default handler that was in
 * place when this one was first made.
 */
public class EventsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static EventsUncaughtExceptionHandler instance;
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private EventsUncaughtExceptionHandler(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized EventsUncaughtExceptionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new EventsUncaughtExceptionHandler(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            EventsManager.getInstance(context).logCrash(throwable,
                    new Event.EventBuilder().setEvent("base_data").setAction("uncaught_exception"));
        } catch (Throwable ignored) {
            // the crash is still handed on below
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
