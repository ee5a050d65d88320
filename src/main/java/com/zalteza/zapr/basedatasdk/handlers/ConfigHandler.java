/*
 * Fetches the SDK's settings from the settings server and copies them into ConfigDbHelper, where
 * other SDK parts read them back with the opt getters. One instance is kept per process and bound
 * to the application context. ConfigUpdateService drives handleActionUpdateConfig before Android
 * 8, and ConfigJobService's worker thread drives it from Android 8 on. Both run it off the main
 * thread, because the request blocks.
 */
package com.zalteza.zapr.basedatasdk.handlers;

import android.content.Context;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the SDK's settings from the settings server and stores them in the config database,
 * where the receivers read them.
 */
public class ConfigHandler {

    private static final String TAG = "ConfigHandler";
    private static ConfigHandler instance;
    private final Context context;

    private ConfigHandler(Context context) {
        this.context = context;
    }

    public static synchronized ConfigHandler getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton never
            // holds an activity or service beyond its life.
            instance = new ConfigHandler(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the request on the calling thread, so it is called off the main thread. Each setting is
     * stored under its own key, the whole reply under settings_json.
     */
    public void handleActionUpdateConfig() {
        Log log = new Log(context, BaseDataSDKConst.LogFileName.CONFIG_LOG);
        try {
            Request.Builder requestBuilder = new Request.Builder().url(BaseDataSDKConst.Urls.URL_SETTING);
            // The same device values that go to the sync server are sent here as request headers,
            // one per key; getString turns numbers into their text.
            JSONObject headers = BaseDataSDKUtility.getDeviceParams(context);
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                requestBuilder.header(key, headers.getString(key));
            }
            try (Response response = BaseDataSDKUtility.getHttpClient().newCall(requestBuilder.build()).execute()) {
                // A non-2xx reply leaves the stored config untouched, and try-with-resources still
                // closes the response.
                if (!response.isSuccessful()) {
                    log.writeLogToFile(TAG, "Config server answered " + response.code());
                    return;
                }
                // string() reads the whole body once; it is kept as text so the unchanged reply
                // can be saved under settings_json below.
                String settingsJson = response.body().string();
                JSONObject settings = new JSONObject(settingsJson);
                ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
                Iterator<String> settingKeys = settings.keys();
                while (settingKeys.hasNext()) {
                    String key = settingKeys.next();
                    // Values are stored as text, so a nested object or array is kept as its JSON
                    // string; keys absent from this reply keep their earlier values.
                    configDbHelper.put(key, settings.get(key));
                }
                configDbHelper.put(BaseDataSDKConst.ConfigDbKeys.SETTING_SETTINGS_JSON, settingsJson);
                // The access time is written only after every setting from a parsed reply is
                // stored.
                configDbHelper.put(BaseDataSDKConst.ConfigDbKeys.CONFIG_SERVER_ACCESS_TIME, System.currentTimeMillis());
                log.writeLogToFile(TAG, "Config updated");
            }
        } catch (IOException | JSONException e) {
            // On a network failure or malformed JSON, nothing is stored and the previous config
            // stays in force until the next scheduled run.
            log.writeLogToFile(TAG, "Error while updating config");
            Log.printStackTrace(e);
        }
    }
}
