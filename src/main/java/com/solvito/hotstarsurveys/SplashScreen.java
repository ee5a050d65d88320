package com.solvito.hotstarsurveys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Routes at launch. Registered panelists go to main navigation whatever the network state. New
 * panelists go to terms when online and to NoInternetActivity when offline.
 */
public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checking if the panelist is already registered or not
        SharedPreferences sharedPreferences = getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", MODE_PRIVATE);
        // Registration and network state are both sampled once here, not when the delay ends.
        final boolean isRegistered = sharedPreferences.getBoolean("isRegistered",false);

        // Checking if there is an internet connectivity
        final boolean networkState = isOnline();

        // The no-argument Handler uses this thread's looper, which is the main thread. The three
        // branches cover every combination, so exactly one runs after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // if panelist is already registered, then leading them to the main navigation screen
                if (isRegistered) {
                    startActivity(new Intent(SplashScreen.this, MainNavigationActivity.class));
                    finish();
                } else if (!isRegistered && networkState) {
                    // If Panelist is new, then they are leaded to T&C screen
                    // Taking them directly to T&C screen where the internet is connected
                    startActivity(new Intent(SplashScreen.this, TermsConditions.class));
                    finish();
                } else if (!isRegistered && !networkState) {
                    // taking them to No Internet Activity
                    Toast.makeText(getApplicationContext(), "No network connected" , Toast.LENGTH_LONG).show();
                    Toast.makeText(getApplicationContext(), "Please restart app with Wifi/Mobile Data" , Toast.LENGTH_LONG).show();

                    startActivity(new Intent(SplashScreen.this, NoInternetActivity.class));
                    finish();
                }
            } }, 1000);
    }

    // Auxiliary function to check if there is an internet connection
    private boolean isOnline() {
        // Same check as the other screens. It returns false below API 23, and also without an
        // active network or without a Wi-Fi or cellular transport.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (cm == null)
            {
                return false;
            }

            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

            if (networkCapabilities == null)
            {
                return false;
            }

            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            {
                return true;
            }
        }
        return false;
    }

}
