package com.zalteza.zapr.basedatasdk.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseDataSDKUtility {

    /**
     * The SDK version that the priority broadcast also carries.
     */
    public static final int SDK_VERSION = 224;

    private static OkHttpClient httpClient;

    /**
     * The SDK's one HTTP client, shared by the sync and config calls, with the CONNECTION_TIMEOUT
     * and READ_TIMEOUT defaults.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(BaseDataSDKConst.DefaultValues.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(BaseDataSDKConst.DefaultValues.READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the action to this app alone. An intent scoped to the package still reaches manifest
     * receivers on Android 8 and later.
     */
    public static void sendImplicitActionBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Sends the intent to every installed app that has a receiver for its action, one explicit
     * broadcast each, as implicit broadcasts no longer reach manifest receivers.
     */
    public static void sendImplicitPriorityBroadcast(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(explicitIntent);
        }
    }

    /**
     * The device and app values that both the sync server and the config server are sent, under
     * the keys that SyncServerParam and ConfigServerHeaderParam share.
     */
    public static JSONObject getDeviceParams(Context context) throws JSONException {
        JSONObject params = new JSONObject();
        params.put(BaseDataSDKConst.SyncServerParam.ANDROID_API_LEVEL_INT, Build.VERSION.SDK_INT);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put(BaseDataSDKConst.SyncServerParam.APP_VERSION_NAME, packageInfo.versionName);
            params.put(BaseDataSDKConst.SyncServerParam.APP_VERSION_NUMBER_INT, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
        params.put(BaseDataSDKConst.SyncServerParam.SDK_VERSION_INT, SDK_VERSION);
        params.put(BaseDataSDKConst.SyncServerParam.DEVICE_MAKE, Build.MANUFACTURER);
        params.put(BaseDataSDKConst.SyncServerParam.DEVICE_MODEL, Build.MODEL);
        params.put(BaseDataSDKConst.SyncServerParam.DEVICE_MAKE_AND_MODEL, Build.MANUFACTURER + " " + Build.MODEL);
        params.put(BaseDataSDKConst.SyncServerParam.DEVICE_BUILD_ID, Build.ID);
        params.put(BaseDataSDKConst.SyncServerParam.DEVICE_BUILD_FINGERPRINT, Build.FINGERPRINT);
        params.put(BaseDataSDKConst.SyncServerParam.DEVICE_BUILD_INCREMENTAL_VERSION, Build.VERSION.INCREMENTAL);
        params.put(BaseDataSDKConst.SyncServerParam.PACKAGE_NAME, context.getPackageName());
        params.put(BaseDataSDKConst.SyncServerParam.SUPPORTED_ABI, TextUtils.join(",", Build.SUPPORTED_ABIS));
        return params;
    }
}
