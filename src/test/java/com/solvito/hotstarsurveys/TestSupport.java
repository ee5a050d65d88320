/*
 * Shared helpers for the Robolectric tests: the application context, the local HTTP servers and
 * extra handlers on them, the simulated network state, a polling wait on the main looper, a reset
 * of the SDK singletons, and running a scheduled job through its service. Tests call startServers,
 * and freshSdk where the SDK is used, in setUp before building activities. setOnline must come
 * before an activity reads connectivity. waitFor is how tests let replies from other threads reach
 * the main looper.
 */
package com.solvito.hotstarsurveys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvito.hotstarsurveys.stubs.StubServers;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalteza.zapr.basedatasdk.handlers.ConfigHandler;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

/** Shared test steps: the network state, waiting for OkHttp and SDK threads, and a fresh SDK. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void startServers() throws Exception {
        StubServers.start();
    }

    /** Answers one path with the test's own handler, beside the stand-in servers. */
    public static void serve(String path, HttpHandler handler) {
        ((HttpServer) ReflectionHelpers.getStaticField(StubServers.class, "server")).createContext(path, handler);
    }

    /** Answers one path with a 2xx reply whose connection drops partway through the body. */
    public static void serveBrokenOff(String path) {
        // Announces a 100-byte body but sends one byte before throwing, so the client sees the
        // body end early on a 2xx status.
        serve(path, exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('[');
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline leaves the capabilities with no transport; online adds Wi-Fi.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        // Sets the capabilities on the current active network, so the app sees them on its next
        // query.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Idles the main looper until the condition holds, for up to 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        // Idles first and then checks, so a condition already true after pending main-thread work
        // returns without sleeping. Between tries it sleeps 20 ms so background threads can post
        // their results. For example, a reply posted after 300 ms is seen on about the 15th pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each test gets its own application, so the SDK's singletons are made anew for it. */
    public static ConfigDbHelper freshSdk() {
        // Clears each static instance field by name, so every following getInstance builds against
        // the current test's application. ConfigDbHelper is rebuilt only after all four are
        // cleared.
        ReflectionHelpers.setStaticField(ConfigDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(EventsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(EventsUncaughtExceptionHandler.class, "instance", null);
        return ConfigDbHelper.getInstance(context());
    }

    /**
     * Returns the job scheduled under this id, or null when none is pending.
     */
    public static JobInfo pendingJob(int id) {
        return ((JobScheduler) context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
    }

    /** Runs a scheduled job the way the system would, through its JobService. */
    public static void runJob(Class<? extends JobService> serviceClass, JobInfo job) throws Exception {
        JobService service = Robolectric.setupService(serviceClass);
        // Uses the first JobParameters constructor whose third and fourth parameters are an int
        // and a PersistableBundle, and fills them with the job id and extras. Every other boolean
        // becomes false, every other int 0, and all other types null.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length < 4 || types[2] != int.class || types[3] != PersistableBundle.class) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == boolean.class ? Boolean.FALSE : types[i] == int.class ? Integer.valueOf(0) : null;
            }
            args[2] = job.getId();
            args[3] = job.getExtras();
            constructor.setAccessible(true);
            // onStartJob is called directly and the method returns; nothing calls onStopJob.
            service.onStartJob((JobParameters) constructor.newInstance(args));
            return;
        }
        throw new AssertionError("no JobParameters constructor");
    }

    /** True when a shown TextView under the activity's window holds exactly this text. */
    public static boolean showsText(Activity activity, String text) {
        return showsText(activity.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first search that prunes any view not shown, so text in a hidden view or under a
     * hidden parent never matches.
     */
    private static boolean showsText(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
