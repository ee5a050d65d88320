/*
 * Signs a panelist in by mobile number. On each tap of the register button it checks the
 * microphone and fine-location permissions, the number's length, connectivity and a stored
 * location, then sends the stored AD_ID and the coordinates in a PATCH request whose URL ends with
 * the number. The reply's status code decides what happens next. A success reply's id, gender and
 * name are saved, along with the number, the coordinates and the sign-in time, into the shared
 * preferences file, and the main navigation screen opens. Codes 400, 403 and 404, and any other
 * failure, mark the panelist unregistered and report the problem. The location field is state
 * shared by several parts of the class: getLocation starts asynchronous fused-provider lookups
 * that fill it later, so the click handler and the success handler each read whatever fix has
 * arrived by then. Network callbacks run off the main thread and post their UI work back through
 * runOnUiThread.
 */
package com.solvito.hotstarsurveys;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.zalteza.zapr.acrsdk.Zapr;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileForm extends AppCompatActivity {

    private EditText mobileEditText;
    private Button appRegisterButton;
    private AlertDialog grantSensorPermissionsAlertDialog;
    private Snackbar noInternetSnackbar;
    private PowerManager pm;
    private String packageName;
    /**
     * Set by forceEnableLocation, together with network_enabled below, on every register tap that
     * passes the permission check. If a provider query throws, the field keeps its previous value,
     * which starts as false.
     */
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    private FusedLocationProviderClient client;
    /**
     * Last known position. The callbacks in getLocation write it, and the click and success
     * handlers read it. It stays null until a fix arrives, and the callbacks can overwrite it with
     * null.
     */
    private Location location;
    private TextView unauthorizedTextView;
    private boolean isAccessibilityPermissionGranted;
    private AlertDialog grantAccessibilityPermissionAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_form);

        // SplashScreen and NoInternetActivity read "isRegistered" from the same file name, so the
        // name must match across all three. Every response handler below writes through this one
        // editor.
        SharedPreferences sharedPreferences = getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPreferences.edit();

        // Initializing ProgressBar
        final ProgressBar myProgressBar = new ProgressBar(MobileForm.this);

        // Initializing NoInternet Snackbar
        noInternetSnackbar = Snackbar.make(findViewById(android.R.id.content), "Sorry, you're offline!", Snackbar.LENGTH_LONG);

        mobileEditText = findViewById(R.id.mobileEditText);
        appRegisterButton = findViewById(R.id.appRegisterButton);
        unauthorizedTextView = findViewById(R.id.unauthorizedTextView);
        String unauthorizedLoginMessage = "You are restricted from logging into Stellar Surveys. Please contact us at: " + "support@panel.example" + " for getting in touch with us.";
        unauthorizedTextView.setText(unauthorizedLoginMessage);

        // Initialising the package name
        this.packageName = getPackageName();

        // Initialising the Power Manager
        this.pm = (PowerManager) getSystemService(POWER_SERVICE);

        // Initialising the Fused Location client to get the Location of the Panelist
        client = LocationServices.getFusedLocationProviderClient(MobileForm.this);
        // Started at creation so that a fix may already be stored by the first tap. The value
        // returned here is the field as it stood, normally null, and the listener fills the field
        // later.
        location = getLocation();

        appRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the unauthorized login message
                unauthorizedTextView.setVisibility(View.INVISIBLE);
                // Initializing Zapr Access Layer
                Zapr zapr = new Zapr(MobileForm.this.getApplicationContext());
                // Checking all sensor permissions are granted:
                // Location Permission and Microphone Permission
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {

                    // Getting mobile number that has been enetered and converting it to string
                    final String mobile = mobileEditText.getText().toString();
                    // Checking for internet connectivity
                    final boolean isOnline = isOnline();
                    // Checking for location enabled
                    forceEnableLocation();

                    // The checks run in order and the first failure wins: length, then
                    // connectivity, then location. Only the character count is tested, so an
                    // 11-character entry such as a leading 0 plus ten digits is rejected here.
                    if (mobile.length() != 10) {
                        Toast.makeText(getApplicationContext(), "Not a 10 digit mobile number", Toast.LENGTH_LONG).show();
                    } else if (!isOnline) {
                        noInternetSnackbar.show();
                    } else if (location == null) {
                        // Geting the Location of Panelist
                        location = getLocation();
                        Toast.makeText(getApplicationContext(), "App has not obtained location yet", Toast.LENGTH_LONG).show();
                    } else {
                        // Mobile field is correctly entered;
                        // Start the API Call to verify mobile
                        // Set the Requested URL
                        myProgressBar.startLoadingProgressBar();

                        // The entered text becomes the last path segment of the URL as is, with no
                        // encoding step.
                        final String requestedURL = "https://api.example/Root/Panelist/Android/Mobile/" + mobile;
                        final MediaType JSON = MediaType.get("application/json; charset=utf-8");
                        JSONObject requestedJSONObject = new JSONObject();
                        // When no AD_ID is stored, getString returns null, and put with a null
                        // value leaves the key out of the JSON body.
                        String ad_id = sharedPreferences.getString("AD_ID",null);
                        try {
                            requestedJSONObject.put("AD_ID", ad_id);
                            // put with a double throws JSONException for NaN or infinite values.
                            // That exception is only logged, and the request still goes out with
                            // the fields added so far.
                            requestedJSONObject.put("Latitude", location.getLatitude());
                            requestedJSONObject.put("Longitude", location.getLongitude());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A new client is created on every tap that reaches this branch.
                        final OkHttpClient okHttpClient = new OkHttpClient();
                        final RequestBody requestBody = RequestBody.create(requestedJSONObject.toString(), JSON);
                        // The JSON body is sent with the PATCH method to the number-specific URL.
                        final Request request = new Request.Builder()
                                .url(requestedURL)
                                .patch(requestBody)
                                .build();

                        // Sending the request asynchronously and handling the response on the UI thread
                        okHttpClient.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // OkHttp callbacks run on a background thread, and toasts and
                                // dialogs must be handled on the main thread.
                                MobileForm.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("AppReg_IOException:", e.getMessage());
                                        // Once the activity is destroyed, its dialog is left alone
                                        // and no toasts are shown.
                                        if (MobileForm.this.isDestroyed()) {
                                            return;
                                        }
                                        // Dissmissing the ProgressBar
                                        if (myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                            myProgressBar.dismissProgressBar();
                                        }

                                        Toast.makeText(getApplicationContext(), "Failure in connecting to server." , Toast.LENGTH_LONG).show();
                                        Toast.makeText(getApplicationContext(), "Please assure proper internet." , Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read here on the background thread, because it can
                                // be consumed only once. For 404 and 403, its raw text becomes the
                                // toast message. A connection lost mid-body is a failure.
                                final String myResponse;
                                try {
                                    myResponse = response.body().string();
                                } catch (IOException e) {
                                    onFailure(call, e);
                                    return;
                                }
                                // Specific codes are checked before isSuccessful. 404, 403 and 400
                                // each get their own branch, any 2xx code counts as success, and
                                // everything else falls to the final else.
                                if (response.code() == 404) {
                                    MobileForm.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The flag is committed before the destroyed check, so
                                            // it is stored even if the screen is gone. commit
                                            // writes synchronously, on the main thread here.
                                            spEditor.putBoolean("isRegistered", false);
                                            spEditor.commit();
                                            if (MobileForm.this.isDestroyed()) {
                                                return;
                                            }
                                            // Dissmissing the ProgressBar
                                            if (myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                                myProgressBar.dismissProgressBar();
                                            }

                                            Toast.makeText(getApplicationContext(), myResponse , Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (response.code() == 403) {
                                    MobileForm.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spEditor.putBoolean("isRegistered", false);
                                            spEditor.commit();
                                            if (MobileForm.this.isDestroyed()) {
                                                return;
                                            }
                                            // Dissmissing the ProgressBar
                                            if (myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                                myProgressBar.dismissProgressBar();
                                            }
                                            unauthorizedTextView.setVisibility(View.VISIBLE);
                                            Toast.makeText(MobileForm.this.getApplicationContext(), myResponse, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (response.code() == 400) {
                                    MobileForm.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spEditor.putBoolean("isRegistered", false);
                                            spEditor.commit();
                                            if (MobileForm.this.isDestroyed()) {
                                                return;
                                            }
                                            // Dissmissing the ProgressBar
                                            if (myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                                myProgressBar.dismissProgressBar();
                                            }

                                            Toast.makeText(getApplicationContext(), "Bad Request." , Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else if (response.isSuccessful()) {
                                    MobileForm.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JSONObject resultJSONObject;
                                            try {
                                                // Populating Shared Variables
                                                spEditor.putString("Mobile", mobile);
                                                // The reply must hold integer "id" and "gender" and
                                                // a string "name". If one is missing or has the
                                                // wrong type, the code throws before anything is
                                                // committed, and the screen stays on sign-in.
                                                resultJSONObject = new JSONObject(myResponse);
                                                spEditor.putInt("PanelistID", resultJSONObject.getInt("id"));
                                                // Derived from the same id, so an id of 57 stores
                                                // "Panelist_ID_57".
                                                spEditor.putString("ZaprID", "Panelist_ID_" + resultJSONObject.getInt("id"));
                                                spEditor.putInt("Gender", resultJSONObject.getInt("gender"));
                                                spEditor.putString("Name", resultJSONObject.getString("name"));
                                                // Stored as strings by concatenation, so a latitude
                                                // of 28.6139 becomes "28.6139". The value is read
                                                // from the field when the reply arrives, so it can
                                                // differ from the position sent if a callback
                                                // updated it in between.
                                                spEditor.putString("Latitude", "" + location.getLatitude());
                                                spEditor.putString("Longitude", "" + location.getLongitude());


                                                // Setting Current Date & Time based on IST time-zone
                                                Date myDate = new Date();
                                                // Gives day/month/year followed by 24-hour time,
                                                // formatted in the Asia/Kolkata zone whatever the
                                                // device's own zone is.
                                                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                                requiredFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
                                                String dateString = requiredFormat.format(myDate);
                                                spEditor.putString("CurrentRegistrationDate", dateString);

                                                // Set last and written in the same commit as every
                                                // value above, so a stored true flag always comes
                                                // with the full set of panelist fields.
                                                spEditor.putBoolean("isRegistered", true);
                                                spEditor.commit();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // Here the destroyed check is folded into the
                                                // dismiss condition, and the toast below is shown
                                                // either way.
                                                if (!MobileForm.this.isDestroyed() && myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                                    myProgressBar.dismissProgressBar();
                                                }
                                                Toast.makeText(getApplicationContext(), "Internal Server Error" , Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // Registration is already committed at this point, so
                                            // a destroyed screen skips only the navigation. The
                                            // splash screen will find isRegistered true on the
                                            // next launch.
                                            if (MobileForm.this.isDestroyed()) {
                                                return;
                                            }
                                            // Dissmissing the ProgressBar
                                            if (myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                                myProgressBar.dismissProgressBar();
                                            }
                                            // finish removes this sign-in screen from the back
                                            // stack, so Back cannot return to it.
                                            startActivity(new Intent(MobileForm.this, MainNavigationActivity.class));
                                            finish();
                                        }
                                    });
                                } else {
                                    // Covers every remaining code, for example 500 or a 3xx that
                                    // was not followed.
                                    MobileForm.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            spEditor.putBoolean("isRegistered", false);
                                            spEditor.commit();
                                            if (MobileForm.this.isDestroyed()) {
                                                return;
                                            }
                                            // Dissmissing the ProgressBar
                                            if (myProgressBar != null && myProgressBar.isProgressBarShowing()) {
                                                myProgressBar.dismissProgressBar();
                                            }

                                            Toast.makeText(getApplicationContext(), "Internal Server Error" , Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // Permissions
                    Toast.makeText(MobileForm.this.getApplicationContext(), "Proceed with permissions enabled: Record Audio & Location", Toast.LENGTH_LONG).show();
                    // Call to request for the Sensor Permissions
                    requestSensorPermissions();
                }
            }
        });
    }

    /**
     * Builds a dialog that back presses and outside taps cannot cancel. Its only button closes it
     * and asks the system for both permissions at once.
     */
    private void requestSensorPermissions() {
        // Initializing the AlertDialog box
        final AlertDialog.Builder grantSensorPermissionsAlertDialogBuilder = new AlertDialog.Builder(MobileForm.this)
                .setTitle("Microphone and Location Permissions")
                .setMessage(
                        "\n" + "The app requires Microphone to capture only relevant advertisement audio samples from the surroundings." + "\n" + "\n" +
                        "The app requires Location at time of signing into the app." + "\n" + "\n" +
                        "In case the permission asking pop-up does not appear, please enable manually from the app settings." + "\n" )
                .setPositiveButton("Grant the permissions", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 22022 is the request code that the system hands back with the permission
                        // result.
                        ActivityCompat.requestPermissions(MobileForm.this ,
                                new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.RECORD_AUDIO
                                },
                                22022);
                    }
                })
                .setCancelable(false);

        // Starting the AlertDialog Window
        grantSensorPermissionsAlertDialog = grantSensorPermissionsAlertDialogBuilder.show();
    }

    /**
     * Reads whether the GPS and network providers are on, and asks the panelist to open location
     * settings when both are off. It does not wait for the answer, so the caller goes on at once.
     */
    private void forceEnableLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            this.gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Either provider being on is enough. The dialog appears only when both are off, and each
        // such tap opens another one.
        if (!this.gps_enabled && !this.network_enabled) {
            new AlertDialog.Builder(MobileForm.this)
                    .setTitle("Turn on Location")
                    .setMessage("Please enable GPS/Location through settings.")
                    .setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The app is not notified when the panelist returns from settings; the
                            // next register tap checks again.
                            MobileForm.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Accepts either fine or coarse permission. It returns the location field as it is at call
     * time, and updates it later from the last known location, or, when that is null, from a
     * single fresh high-accuracy request.
     */
    private Location getLocation() {
        try {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(getApplicationContext(), "Proceed with Location/GPS permission enabled", Toast.LENGTH_LONG).show();
                return null;
            } else {

                // Task listeners added without an executor run on the main thread, so this
                // callback and the later location callback both run there.
                client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location currentLocation) {
                        // First getting the retrieved location from the successful location retrieval
                        // process
                        location = currentLocation;

                        // Next check if the location is not null
                        if (location != null) {
                            // Successfully produced a not-null location value
                            Toast.makeText(getApplicationContext(), "App has obtained location successfully!" , Toast.LENGTH_LONG).show();
                        } else {
                            // Creating location request for the new location generation
                            LocationRequest locationRequest = new LocationRequest()
                                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                    .setInterval(10000)
                                    .setInterval(1000)
                                    .setNumUpdates(1);

                            // Initialising the callback strategy call for location update
                            LocationCallback locationCallback = new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    // Getting the location from current location sequence
                                    location = locationResult.getLastLocation();
                                    if (location != null) {
                                        // Successfully produced a not-null location value
                                        Toast.makeText(getApplicationContext(), "App has obtained location successfully!" , Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Failed to obtained location" , Toast.LENGTH_LONG).show();
                                    }
                                }
                            };

                            // Checking if the permissions have been given for location again
                            if ((ActivityCompat.checkSelfPermission(MobileForm.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED)
                                    && (ActivityCompat.checkSelfPermission(MobileForm.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED)) {
                                Toast.makeText(getApplicationContext(), "Proceed with Location/GPS permission enabled", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                // Looper.myLooper() is the main looper here, because this listener
                                // runs on the main thread.
                                client.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        // Usually still the value from before this call, because the success listener has not run
        // yet.
        return location;
    }

    // Auxiliary function to check if there is an internet connection
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capability query needs API 23 or later; older devices skip this block.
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

            // Only Wi-Fi and cellular transports count, so an Ethernet-only connection reports
            // offline. Validated internet access is not checked, so Wi-Fi without a working uplink
            // still counts as online.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
            {
                return true;
            }
        }
        // Also the result for every device below API 23, which is then always treated as offline.
        return false;
    }

}
