package com.zalteza.zapr.acrsdk;

import android.content.Context;
import android.content.Intent;

import com.zalteza.zapr.basedatasdk.constants.BaseDataSDKConst;
import com.zalteza.zapr.basedatasdk.receivers.BaseSDKBroadcastReceiver;
import com.zalteza.zapr.basedatasdk.util.BaseDataSDKUtility;
import com.zalteza.zapr.basesdk.db.ConfigDbHelper;

/**
 * The app's entry to the SDK: marks the SDK alive and starts it through its own receiver, with a
 * registration on an unregistered device and the initial start on a registered one.
 */
public class Zapr {

    public Zapr(Context context) {
        ConfigDbHelper configDbHelper = ConfigDbHelper.getInstance(context);
        configDbHelper.put(BaseDataSDKConst.ConfigDbKeys.IS_SDK_ALIVE, true);
        boolean isDeviceRegistered = configDbHelper.optBoolean(BaseDataSDKConst.ConfigDbKeys.IS_DEVICE_REGISTERED, false);
        BaseDataSDKUtility.sendImplicitActionBroadcast(context, new Intent(isDeviceRegistered
                ? BaseSDKBroadcastReceiver.ACTION_INITIAL_START : BaseSDKBroadcastReceiver.ACTION_DELAYED_REGISTRATION));
    }
}
