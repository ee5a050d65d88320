/*
 * Posts device and app values to the sync server. Below Android 8 an explicit service start drives
 * it, and from 8 on SyncJobService's worker thread does; both reach the blocking handleActionSync.
 * Type 0 is the registration sync: on success it records IS_DEVICE_REGISTERED, which Zapr reads on
 * its next start, and broadcasts ACTION_DELAYED_START. Type 1 reports and changes no state.
 * Failures only log, leaving any retry to the next alarm or job run.
 */
package com.zalteza.zapr.basedatasdk.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Syncs with the SDK's sync server before Android 8; SyncJobService runs the same sync from
 * Android 8 on. Sync type 0 registers the device, type 1 syncs again.
 */
public class SyncService extends IntentService {

    private static final String TAG = "SyncService";
    public static final String ACTION_SYNC = "ACTION_SYNC";
    public static final String SYNC_TYPE = "SYNC_TYPE";

    public SyncService() {
        super(TAG);
    }

    /**
     * On Android 8 and later startService throws while the app is in the background;
     * SyncJobService covers that case.
     */
    public static void startSyncAction(Context context, int syncType) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_SYNC);
        intent.putExtra(SYNC_TYPE, syncType);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents without ACTION_SYNC are ignored; a missing SYNC_TYPE defaults to 1, so only an
        // explicit 0 registers.
        if (intent != null && ACTION_SYNC.equals(intent.getAction())) {
            handleActionSync(getApplicationContext(), intent.getIntExtra(SYNC_TYPE, 1));
        }
    }

    /**
     * Posts the device's values to the sync server. Once a type-0 sync is answered with 2xx, the
     * device is registered and the delayed start follows.
     */
    public static void handleActionSync(Context context, int syncType) {
        Log log = new Log(context, BaseDataSDKConst.LogFileName.SYNC_LOG);
        JSONObject syncJson;
        try {
            syncJson = BaseDataSDKUtility.getDeviceParams(context);
            syncJson.put(BaseDataSDKConst.SyncServerParam.TIMEZONE_ID, TimeZone.getDefault().getID());
            // getRawOffset is in milliseconds and leaves out daylight saving; e.g. UTC+5:30 gives
            // 19800000 / 60000 = 330 minutes.
            syncJson.put(BaseDataSDKConst.SyncServerParam.TIMEZONE, TimeZone.getDefault().getRawOffset() / 60000);
            syncJson.put(BaseDataSDKConst.SyncServerParam.DEVICE_LANG, Locale.getDefault().getLanguage());
            // Only a boolean for whether this app holds the permission is sent; with no IPC call
            // in progress, checkCallingOrSelfPermission checks the app's own grant.
            syncJson.put(BaseDataSDKConst.SyncServerParam.AUDIO_PERMISSION,
                    context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
            syncJson.put(BaseDataSDKConst.SyncServerParam.LOCATION_PERMISSION,
                    context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            syncJson.put(BaseDataSDKConst.SyncServerParam.DEVICE_TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException e) {
            // A JSON error skips the request entirely, so nothing is sent and the registration
            // state stays as it was.
            log.writeLogToFile(TAG, BaseDataSDKConst.Errors.SYNC_SERV_JSON_ERROR);
            Log.printStackTrace(e);
            return;
        }

        Request request = new Request.Builder()
                .url(BaseDataSDKConst.Urls.URL_SYNC_SERVER)
                .post(RequestBody.create(syncJson.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        // Only the status code counts, the body is never read, and try-with-resources closes the
        // response.
        try (Response response = BaseDataSDKUtility.getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                log.writeLogToFile(TAG, BaseDataSDKConst.Errors.SYNC_SERV_API_CALL_ERROR + ": " + response.code());
                return;
            }
            log.writeLogToFile(TAG, "Sync type " + syncType + " done");
            // Registration is stored before the broadcast, so a receiver of ACTION_DELAYED_START
            // already sees the device as registered; a repeated type-0 success writes true again
            // and resends the broadcast.
            if (syncType == 0) {
                ConfigDbHelper.getInstance(context).put(BaseDataSDKConst.ConfigDbKeys.IS_DEVICE_REGISTERED, true);
                BaseDataSDKUtility.sendImplicitActionBroadcast(context,
                        new Intent(BaseSDKBroadcastReceiver.ACTION_DELAYED_START));
            }
        } catch (IOException e) {
            // This includes timeouts from the shared client's connect and read limits; after a
            // failed type-0 sync the device stays unregistered.
            log.writeLogToFile(TAG, BaseDataSDKConst.Errors.SYNC_SERV_CALL_ERROR);
            Log.printStackTrace(e);
        }
    }
}
