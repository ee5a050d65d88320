/*
 * Serves Play services fused location from the simulated LocationManager's newest last known fix;
 * unlike Play services, each task is already complete and requestLocationUpdates ignores its
 * LocationRequest, posting at most one result.
 */
package com.solvito.hotstarsurveys.stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

/**
 * STAND-IN for Google Play services' fused location, which is not on these machines: a Robolectric
 * shadow answering FusedLocationProviderClient from the simulated LocationManager. Enabled in
 * robolectric.properties.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {

    private static Location lastKnown() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String p : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(p);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    @Implementation
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown());
    }

    @Implementation
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Location l = lastKnown();
        if (l != null) {
            new Handler(looper == null ? Looper.getMainLooper() : looper)
                    .post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(l))));
        }
        return Tasks.forResult(null);
    }

    @Implementation
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
