/*
 * Decides which of several apps that embed this SDK gets to start its data service. onReceive
 * passes each intent to one shared background thread, and the runnable reads its config flags from
 * ConfigDbHelper and then branches on the action. A priority broadcast from another package stores
 * that package's priority in shared preferences and re-announces this app's own priority if it is
 * higher. A priority broadcast from this app's own package schedules the alarm, at most once per
 * delay window. When the alarm action arrives, the app's priority is compared against every stored
 * entry, the stored state is wiped, and either a start or a stop action is broadcast.
 */
package com.zalteza.zapr.basedatasdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.handlers.BaseDataSDKAlarmsHandler;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;
import com.zalteza.zapr.basesdk.event.EventsManager;
import com.zalteza.zapr.basesdk.event.datamodels.Event;
import com.zalteza.zapr.basesdk.event.eventutils.EventsUncaughtExceptionHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PriorityReceiver extends BroadcastReceiver {

  private static final String TAG = "PriorityReceiver";
  public static final String PRIORITY_START_DATA_SDK_SERVICE_ACTION =
      "z.service.action." + "PR_DATA_SDK_SERVICE_START";
  /**
   * Key for the time the priority alarm was last scheduled, kept in the time preferences file.
   */
  private static final String PREF_ALARM_SET_TIME = "alarm_set_timestamp";
  /**
   * Preferences file holding one int per competing package, keyed by package name.
   */
  private static final String PRIORITY_PREF_PACKAGES_NAME = "priority_prefs_packages";
  private static final String PRIORITY_PREF_TIME_NAME = "priority_prefs_time";
  private static final String INFO_BUNDLE_PACKAGE_NAME = "packageName";
  private static final String INFO_BUNDLE_PRIORITY = "priority";

  /**
   * Shared by all receiver instances and created lazily in startAsync; its single thread runs
   * intents one at a time, in the order they were queued.
   */
  private static ExecutorService executorService;
  /**
   * Assigned whenever a runnable is constructed; run() shadows it with a local, so only the outer
   * catch in run() reads this field.
   */
  private Log log;

  @Override public void onReceive(final Context context, final Intent intent) {
    try {
      if (context != null && intent != null && intent.getAction() != null) {
        // The actual work runs on the executor thread, so onReceive returns without touching
        // preferences or the config database.
        startAsync(new PriorityReceiverRunnable(context.getApplicationContext(), intent));
      }
    } catch (Exception | Error e) {
      Log.e(TAG, "Error in onReceive");
      Log.printStackTrace(e);
    }
  }

  /**
   * Declared as an inner class so it can call the receiver's instance helpers and set the
   * receiver's log field.
   */
  class PriorityReceiverRunnable implements Runnable {
    private Context appContext;
    private Intent appIntent;

    public PriorityReceiverRunnable(Context context, Intent intent) {
      this.appContext = context.getApplicationContext();
      this.appIntent = intent;
      log = new Log(appContext, "priority");
    }

    @Override public void run() {
      try {
        if (appContext != null && appIntent != null) {
          Log log = new Log(appContext, "priority");

          ConfigDbHelper db = ConfigDbHelper.getInstance(appContext);
          String logLevel = db.optString("log_level", "none");
          // Through operator precedence the verbose test stands apart from the isEmpty check; with
          // the default "none" neither test matches and the log level is left unchanged.
          if ((!TextUtils.isEmpty(logLevel) && logLevel.equals(Log.LOG_LEVEL.debug.name())) || logLevel
              .equals(Log.LOG_LEVEL.verbose.name())) {
            Log.setLogLevel(Log.getLogLevelValueForString(logLevel));
            Log.shouldWriteToLogFile = true;
          }

          Log.checkAndSetOnDeviceLogLevel(appContext.getApplicationContext());
          boolean isSdkLive = db.optBoolean("is_sdk_alive", false);
          // Both branches require is_sdk_alive, and any other action is ignored.
          if (isSdkLive && PRIORITY_BROADCAST_ACTION.equals(appIntent.getAction())) {
            if (isSdkLive
                && appContext != null
                && appContext.getApplicationContext() != null) {
              // set uncaught exception handler from Events SDK only if the SDK is alive
              Thread.setDefaultUncaughtExceptionHandler(
                  EventsUncaughtExceptionHandler.getInstance(appContext));
            }

            appContext.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO");

            // Missing extras fall back to defaults: the priority reads as 0 and the package as
            // null.
            String receivedPackage = appIntent.getStringExtra(PARAM_PACKAGE);
            int receivedPriority = appIntent.getIntExtra(PARAM_PRIORITY, 0);
            log.writeLogToFile(TAG, "PriorityBroadcast received from: "
                + " Package: "
                + receivedPackage
                + "  Priority: "
                + receivedPriority
                + "  SdkVer: "
                + appIntent.getIntExtra(PARAM_SDK_VERSION, 0));

            boolean isUserOptedIn =
                db.optBoolean("is_user_opted_in", true);

            boolean isStopService =
                db.optBoolean("stop_service", false);

            boolean isRegistered =
                db.optBoolean("registered", false);

            // This app's own priority, taken from config or from the SDK default.
            int priority =
                db.optInt("sdk_priority", BaseDataSDKConst.DefaultValues.SDK_PRIORITY);

            log.writeLogToFile(TAG, "Current app:   Priority: "
                + priority
                + "  Package: "
                + appContext.getPackageName()
                + "  SdkVer: "
                + BaseDataSDKUtility.SDK_VERSION);

            // Registration, no stop flag and user opt-in must all hold; otherwise the broadcast is
            // only logged.
            if (isRegistered && !isStopService && isUserOptedIn) {
              SharedPreferences prefs =
                  appContext.getSharedPreferences(PRIORITY_PREF_TIME_NAME, Context.MODE_PRIVATE);
              long prevAlarmSetTime = prefs.getLong(PREF_ALARM_SET_TIME, 0L);
              // For example, if the alarm was set at t0 and the delay is D, isAlarmSet stays true
              // until t0 + D. A stored 0 (never set) makes it true only while the current time is
              // at most D.
              boolean isAlarmSet = (prevAlarmSetTime
                  + BaseDataSDKConst.DefaultValues.DATA_SDK_SERVICE_START_DELAY_FROM_PRIORITY_RECEIVER)
                  >= System.currentTimeMillis();
              // Only this app's own announcement arms the alarm. TextUtils.equals treats a null
              // received package as unequal, so that case goes to the else branch.
              if (TextUtils.equals(receivedPackage, appContext.getPackageName())) {
                if (!isAlarmSet) {
                  BaseDataSDKAlarmsHandler.setPriorityReceiverAlarm(appContext, log);
                  SharedPreferences.Editor editor = prefs.edit();
                  editor.putLong(PREF_ALARM_SET_TIME, System.currentTimeMillis());
                  editor.commit();
                  log.writeLogToFile(TAG, "Alarm set for PriorityReceiver as broadcast is " +
                      "received from same app");
                } else {
                  log.writeLogToFile(TAG, "Alarm is set already for PriorityReceiver");
                }
              } else {
                // A newer broadcast from the same package overwrites its earlier stored priority.
                saveBroadcastInfoInSharedPrefs(appContext, receivedPackage, receivedPriority);
                // For example, own 5 against received 3 gives true, and this app announces itself
                // again; own 3 against 5 gives false, and the final decision is left to the alarm.
                if (comparePriority(appContext.getPackageName(), priority, receivedPackage,
                    receivedPriority)) {
                  log.writeLogToFile(TAG, "App have HIGHER priority than other app:"
                      + receivedPackage
                      + " Priority:"
                      + receivedPriority);

                  // Broadcast our priority when we are in higher priority.
                  sendPriorityBroadcast(priority, appContext, log);
                } else {
                  log.writeLogToFile(TAG, "App have LOWER priority than other app:"
                      + receivedPackage
                      + " Priority:"
                      + receivedPriority);
                }
              }
            }
          } else if (isSdkLive
              && PRIORITY_START_DATA_SDK_SERVICE_ACTION.equals(appIntent.getAction())) {
            try {
              log.writeLogToFile(TAG, "PriorityBroadcast alarm triggered");
              // A null result means no competitor was recorded, so the loop below is skipped and
              // only the three config gates decide.
              List<Bundle> storedAppPriorities = getBroadcastInfoFromSharedPref(appContext);
              boolean isUserOptedIn =
                  db.optBoolean("is_user_opted_in", true);

              boolean isStopService =
                  db.optBoolean("stop_service", false);

              boolean isRegistered =
                  db.optBoolean("registered", false);

              int priority =
                  db.optInt("sdk_priority", BaseDataSDKConst.DefaultValues.SDK_PRIORITY);

              String currentAppPackage = appContext.getPackageName();

              // Stays false when any gate fails, which leads to the stop broadcast.
              boolean canDataSDKServiceBeStarted = false;
              if (isUserOptedIn && isRegistered && !isStopService) {
                canDataSDKServiceBeStarted = true;
                if (storedAppPriorities != null) {
                  for (Bundle appPriority : storedAppPriorities) {
                    // A single stored package that outranks this app is enough to block the start.
                    // The loop keeps running, but the result cannot turn back to true.
                    if (!comparePriority(currentAppPackage, priority,
                        appPriority.getString(INFO_BUNDLE_PACKAGE_NAME),
                        appPriority.getInt(INFO_BUNDLE_PRIORITY))) {
                      canDataSDKServiceBeStarted = false;
                    }
                  }
                }
              }

              // Clears both the stored competitors and the alarm timestamp before acting, so the
              // next self-broadcast can arm a fresh alarm and the next round starts empty.
              clearPriorityInfoSharedPref(appContext);
              if (canDataSDKServiceBeStarted) {
                Intent startDataSdkIntent = new Intent("z.broadcast.action.START");

                startDataSdkIntent.setAction("z.broadcast.action.START");
                // Sent through BaseDataSDKUtility as an implicit start action, after which a debug
                // event is logged.
                BaseDataSDKUtility.sendImplicitActionBroadcast(appContext, startDataSdkIntent);
                log.writeLogToFile(TAG, "Sending base action broadcast to start data sdk.");
                EventsManager eventsManager = EventsManager.getInstance(appContext);
                Event.EventBuilder eventBuilder = new Event.EventBuilder();
                eventBuilder.setEvent("base_data")
                    .setAction("action_start");
                if (eventsManager != null) {
                  eventsManager.logEvent(eventBuilder.buildEventForDebug());
                }
              } else {
                // Also reached when the opt-in, registration or stop-service gates fail, not only
                // when this app loses on priority.
                stopDataSDKService(appContext, log);
              }
            } catch (Exception | Error e) {
              log.writeLogToFile(TAG, "Error while starting Data SDK Service from Priority " +
                  "Broadcast alarm trigger");
              Log.printStackTrace(e);
            }
          }
        }
      } catch (Throwable e) {
        // The local log declared inside the try is out of scope here, so this uses the field set
        // by the runnable's constructor.
        log.writeLogToFile(TAG, "Error starting Data SDK Service from Priority Broadcast alarm "
            + "trigger");
        Log.e(TAG, "Error starting Data SDK Service from Priority Broadcast");
        Log.printStackTrace(e);
      }
    }
  }

  public static final String PRIORITY_BROADCAST_ACTION =
      "com.zalteza.zaprSdkBase.PRIORITY_ACTION";
  public static final String PARAM_PRIORITY_CHANGE = "PriorityChange";
  public static final String PARAM_PACKAGE = "PackageName";
  public static final String PARAM_PRIORITY = "Priority";
  public static final String PARAM_SDK_VERSION = "SdkVersion";

  private void stopDataSDKServiceAndClearPrioritySharedPref(final Context context, Log log) {
    stopDataSDKService(context, log);
    clearPriorityInfoSharedPref(context);
  }

  /**
   * Broadcasts the stop action and logs an "action_destroy" debug event when an EventsManager
   * instance is available.
   */
  private static void stopDataSDKService(final Context context, Log log) {
    final Intent stopIntent = new Intent("z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM");
    stopIntent.setAction("z.broadcast.action.ACTION_LOW_PRIORITY_OR_NO_PERM");

    BaseDataSDKUtility.sendImplicitActionBroadcast(context.getApplicationContext(), stopIntent);
    log.writeLogToFile(TAG, "Sending base action broadcast to destroy Service.");
    EventsManager eventsManager = EventsManager.getInstance(context.getApplicationContext());
    Event.EventBuilder eventBuilder = new Event.EventBuilder();
    eventBuilder.setEvent("base_data")
        .setAction("action_destroy");
    if (eventsManager != null) {
      eventsManager.logEvent(eventBuilder.buildEventForDebug());
    }
  }

  /**
   * This method saves the priority received from another SDK/App in SharedPreferences.
   */
  private synchronized void saveBroadcastInfoInSharedPrefs(final Context context,
      final String packageName, final int priority) {
    // A null or empty package is skipped, so every stored key is a real package name.
    if (context != null && !TextUtils.isEmpty(packageName)) {
      SharedPreferences prefs =
          context.getSharedPreferences(PRIORITY_PREF_PACKAGES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(packageName, priority);
      // commit() writes synchronously; it runs on the executor thread, not in onReceive.
      editor.commit();
    }
  }

  /**
   * This method returns a list of SDK/App bundle in which the packageName and priority is present.
   * Packagenames with their priority will be stored and when PriorityReceiver is triggered, this
   * method will provide the list containing packagename and their priority which was broadcasted.
   * Returns null when nothing is stored.
   */
  private List<Bundle> getBroadcastInfoFromSharedPref(final Context context) {
    if (context != null) {
      SharedPreferences prefs =
          context.getSharedPreferences(PRIORITY_PREF_PACKAGES_NAME, Context.MODE_PRIVATE);
      Map<String, ?> prefsMap = prefs.getAll();
      if (prefsMap != null && prefsMap.size() > 0) {
        List<Bundle> appPriorityList = new ArrayList<>();
        Set<String> packages = prefsMap.keySet();
        for (String packageName : packages) {
          // Every value was written with putInt by saveBroadcastInfoInSharedPrefs; 0 is the
          // fallback.
          int priority = prefs.getInt(packageName, 0);
          Bundle data = new Bundle();
          data.putString(INFO_BUNDLE_PACKAGE_NAME, packageName);
          data.putInt(INFO_BUNDLE_PRIORITY, priority);
          appPriorityList.add(data);
        }
        return appPriorityList;
      }
    }
    return null;
  }

  /**
   * When PriorityReceiver is triggered, the stored broadcast information from sharedpreferences
   * should be cleared.
   */
  private void clearPriorityInfoSharedPref(final Context context) {
    if (context != null) {
      SharedPreferences prefsPackages =
          context.getSharedPreferences(PRIORITY_PREF_PACKAGES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor prefsEditor = prefsPackages.edit();
      prefsEditor.clear();
      prefsEditor.commit();

      SharedPreferences prefsTime =
          context.getSharedPreferences(PRIORITY_PREF_TIME_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor prefsTimeEditor = prefsTime.edit();
      prefsTimeEditor.clear();
      prefsTimeEditor.commit();
    }
  }

  /**
   * Used to check if the package name and its priority is higher than the given packagename and
   * its priority in the parameter.
   *
   * @return true/false
   */
  public static boolean comparePriority(final String mPackageName, final int mPriority,
      String packageName, final int priority) {
    // Higher priority wins outright; only a tie falls through to the package-name comparison.
    if (mPriority > priority) {
      return true;
    } else if (mPriority < priority) {
      return false;
    } else {
      // equal priorities; the package name that does not sort before the other one wins
      if (mPackageName.compareTo(packageName) < 0) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Broadcast our priority when we are in higher priority.
   */
  public static void sendPriorityBroadcast(final int priority, final Context context, Log log) {
    try {
      // Carries the priority, SDK version and package extras that run() reads back on the
      // receiving side.
      Intent priorityIntent = new Intent(PriorityReceiver.PRIORITY_BROADCAST_ACTION);
      priorityIntent.setAction(PriorityReceiver.PRIORITY_BROADCAST_ACTION);
      priorityIntent.putExtra(PriorityReceiver.PARAM_PRIORITY, priority);
      priorityIntent.putExtra(PriorityReceiver.PARAM_SDK_VERSION, BaseDataSDKUtility.SDK_VERSION);
      priorityIntent.putExtra(PriorityReceiver.PARAM_PACKAGE, context.getPackageName());

      BaseDataSDKUtility.sendImplicitPriorityBroadcast(context, priorityIntent);
    } catch (Exception e) {
      Log.e(TAG, "Error while sending priority broadcast");
      Log.printStackTrace(e);
    }
  }

  private void startAsync(Runnable runnable) {
    // The executor is created under the class lock so that concurrent calls build only one;
    // execute() runs outside the lock.
    synchronized (PriorityReceiver.class) {
      if (executorService == null) {
        executorService = Executors.newSingleThreadExecutor();
      }
    }

    executorService.execute(runnable);
  }
}
