package com.solvito.hotstarsurveys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by the splash screen when an unregistered panelist starts the app offline. It stays until
 * checkNetwork finds a Wi-Fi or cellular network.
 */
public class NoInternetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }

    /**
     * The View parameter matches the signature of a layout onClick handler. Once online,
     * registered panelists go to main navigation and all others go back to the terms screen. Both
     * paths finish this screen.
     */
    public void checkNetwork(View v) {
        // Fetching the Shared Preferences
        SharedPreferences sharedPreferences = getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", MODE_PRIVATE);
        boolean isRegistered = sharedPreferences.getBoolean("isRegistered",false);
        // Check if the internet has been enabled or not
        boolean isOnline = isOnline();

        // If the network has started
        if (isOnline) {
            Toast.makeText(getApplicationContext(), "Network is back" , Toast.LENGTH_LONG).show();
            // If panelist is already registered, then they lead to the Main Navigation Screen
            if (isRegistered) {
                startActivity(new Intent(NoInternetActivity.this, MainNavigationActivity.class));
                finish();
            } else {
                // If panelist is not registered, then they need to agree to Terms & Conditions again
                startActivity(new Intent(NoInternetActivity.this, TermsConditions.class));
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No network connected yet" , Toast.LENGTH_LONG).show();
            Toast.makeText(getApplicationContext(), "Please connect to a network" , Toast.LENGTH_LONG).show();
        }
    }

    // Auxiliary function to check if there is an internet connection
    private boolean isOnline() {
        // Same check as in MobileForm and SplashScreen. It returns false below API 23, and also
        // without an active network or without a Wi-Fi or cellular transport.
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
