package com.zalteza.zapr.basedatasdk.services;

import android.app.IntentService;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.handlers.ConfigHandler;

/**
 * Fetches the SDK's settings when the config alarm starts it, before Android 8; ConfigJobService
 * does the same from Android 8 on.
 */
public class ConfigUpdateService extends IntentService {

    public ConfigUpdateService() {
        super("ConfigUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ConfigHandler.getInstance(getApplicationContext()).handleActionUpdateConfig();
    }
}
