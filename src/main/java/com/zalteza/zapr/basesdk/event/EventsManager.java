/*
 * Writes SDK events into the events table of the SDK database through one shared instance.
 * getInstance builds that instance on its first call from the application context and the shared
 * ConfigDbHelper. logEvent maps an Event's four fields to columns and inserts one row. logCrash
 * builds the event from a builder, attaches the throwable's stack trace, and then goes through
 * logEvent.
 */
package com.zalteza.zapr.basesdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalteza.zapr.basesdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.datamodels.Event;

/**
 * Keeps the SDK's events, one row each, in the events table of the SDK's database.
 */
public class EventsManager {

    /**
     * Set lazily by getInstance. Tests clear it by reflection in TestSupport.freshSdk, so the next
     * call builds a new instance for that test's application.
     */
    private static EventsManager instance;
    private final ConfigDbHelper dbHelper;

    private EventsManager(Context context) {
        dbHelper = ConfigDbHelper.getInstance(context);
    }

    public static synchronized EventsManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventsManager(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put("event", event.getEvent());
        values.put("action", event.getAction());
        values.put("time", event.getTime());
        values.put("stack_trace", event.getStackTrace());
        dbHelper.getWritableDatabase().insert(ConfigDbHelper.TABLE_EVENTS, null, values);
    }

    /**
     * Logs the builder's event with the throwable's stack trace.
     */
    public void logCrash(Throwable throwable, Event.EventBuilder eventBuilder) {
        Event event = eventBuilder.buildEventForDebug();
        event.setStackTrace(Log.getStackTraceString(throwable));
        logEvent(event);
    }
}
