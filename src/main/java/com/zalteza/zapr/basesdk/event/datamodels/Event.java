package com.zalteza.zapr.basesdk.event.datamodels;

/**
 * One SDK event: what happened (event), the action within it, when, and for a crash its stack
 * trace.
 */
public class Event {

    private final String event;
    private final String action;
    private final long time;
    private String stackTrace;

    private Event(String event, String action, long time) {
        this.event = event;
        this.action = action;
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public String getAction() {
        return action;
    }

    public long getTime() {
        return time;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public static class EventBuilder {
        private String event;
        private String action;

        public EventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Builds the event stamped with the current time.
         */
        public Event buildEventForDebug() {
            return new Event(event, action, System.currentTimeMillis());
        }
    }
}
