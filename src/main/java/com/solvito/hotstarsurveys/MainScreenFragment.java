/*
 * Shows the main screen of a survey panel app: the panelist's earnings, completed-survey count,
 * level unlock icon, whether a survey is open, and a row of up to seven daily timer icons. When
 * the view is created it first paints cached values from a private SharedPreferences file and sets
 * the survey card to its not-available state. Then, when online, it fires three independent OkHttp
 * requests keyed by the stored panelist ID. Each callback runs on an OkHttp background thread,
 * updates shared fields or preferences there, then switches to the UI thread with runOnUiThread to
 * change views, show a Toast and dismiss its own progress indicator. The latest-survey response
 * body is kept as the URL that the Go button opens.
 */
package com.solvito.hotstarsurveys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenFragment extends Fragment {

    /**
     * Captured in onAttach so preferences and Toasts can use a Context without calling getActivity
     * again.
     */
    Context mContext;

    TextView surveyHeader;
    TextView surveyMessage;
    Button goButton;
    ImageView waitImageView;
    /**
     * Set to true only by a successful latest-survey response and set back to false by a 404. The
     * panelist and timer failure handlers read it so they do not replace an already shown survey
     * card with the not-available state.
     */
    boolean isSurveyAvailable = false;

    TextView amountEarnedDisplay;

    SharedPreferences preferences;
    /**
     * One editor shared by the panelist and timer callbacks, which both call commit on it from
     * OkHttp background threads.
     */
    SharedPreferences.Editor spEditor;

    /**
     * Read from preferences with a default of 0, so a device with no stored ID still sends
     * requests whose path ends in 0.
     */
    int panelistID;
    Button mySurveysButton;
    android.widget.ProgressBar timerRemainingProgressBar;
    TextView timerRemainingTextView;

    // initialized with default values, over-written when data received from server
    int amountEarned;
    int surveyCount;
    int levelNumber;

    /**
     * Raw response body of the latest-survey call, used unchanged as the URI for the Go button. It
     * stays null until a successful response arrives, and the button is only made visible after
     * that.
     */
    private String myResponse_getLatestSurvey;
    Snackbar noInternetSnackbar;
    Snackbar noBrowserForSurveySnackbar;

    /**
     * Built on a background thread by prepareTimerHistoryMap and then read on the UI thread by
     * setWeeklyTimerIcons. A new map replaces it on every successful timer-history response.
     */
    Map<String,Boolean> timerHistoryMap;

    ImageView level1plus_imageView;
    ImageView day1_imageView;
    ImageView day2_imageView;
    ImageView day3_imageView;
    ImageView day4_imageView;
    ImageView day5_imageView;
    ImageView day6_imageView;
    ImageView day7_imageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept before any view work, because onViewCreated reads SharedPreferences through this
        // context.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_screen_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Snackbar is anchored to the activity's content view rather than the fragment view,
        // so it stays on screen if this fragment is replaced.
        noInternetSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry, you're offline!", Snackbar.LENGTH_LONG);
        if (!isOnline()) {
            noInternetSnackbar.show();
        }

        noBrowserForSurveySnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No browser found to open the survey URL web page.", Snackbar.LENGTH_LONG);

        preferences = mContext.getSharedPreferences("com.solvito.hotstarsurveys.panelistdata", Context.MODE_PRIVATE);
        spEditor = preferences.edit();

        // Cached values fill the screen at once. Level defaults to 1, so setLevelIcons leaves the
        // lock icon unchanged on a first run.
        panelistID = preferences.getInt("PanelistID", 0);
        amountEarned = preferences.getInt("Amount_Earned", 0);
        surveyCount = preferences.getInt("Surveys_Completed", 0);
        levelNumber = preferences.getInt("Level", 1);

        surveyHeader = view.findViewById(R.id.survey_available_header_textview);
        surveyMessage = view.findViewById(R.id.survey_available_message_textview);
        goButton = view.findViewById(R.id.go_Survey_Button);
        waitImageView = view.findViewById(R.id.waitImageView);
        amountEarnedDisplay = view.findViewById(R.id.earning_message_amount);
        mySurveysButton = view.findViewById(R.id.mySurveysButton);
        timerRemainingProgressBar = view.findViewById(R.id.timerRemainingProgressBar);
        timerRemainingTextView = view.findViewById(R.id.timerRemainingTextView);
        level1plus_imageView = view.findViewById(R.id.level1plus_image);
        // Called before the day views are found. This is fine because setLevelIcons only touches
        // level1plus_imageView.
        setLevelIcons();

        day1_imageView = view.findViewById(R.id.day1_image);
        day2_imageView = view.findViewById(R.id.day2_image);
        day3_imageView = view.findViewById(R.id.day3_image);
        day4_imageView = view.findViewById(R.id.day4_image);
        day5_imageView = view.findViewById(R.id.day5_image);
        day6_imageView = view.findViewById(R.id.day6_image);
        day7_imageView = view.findViewById(R.id.day7_image);

        amountEarnedDisplay.setText("₹" + amountEarned);

        // Starts from the not-available state so the Go button stays hidden until a survey URL has
        // actually been received.
        surveyNotAvailableRoutines();
        handleProgressUIComponentsInvisibility();

        if (isOnline()) {
            if (noInternetSnackbar.isShown()) {
                noInternetSnackbar.dismiss();
            }

            // The three requests are independent and may finish in any order. Each one only
            // touches its own views and its own progress indicator.
            performGetPanelistProcess();
            performGetLatestSurveyProcess();
            performGetDailyTimerWeeklyHistoryProcess();

        } else {
            noInternetSnackbar.show();
        }

        mySurveysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction does not call addToBackStack, so this fragment is not kept on
                // the back stack and Back does not return to it.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragement_container, new SurveysHistoryFragment()).commit();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any app that handles ACTION_VIEW for the parsed URI can open it. If no such
                    // app is installed, startActivity throws ActivityNotFoundException, which the
                    // catch turns into a Snackbar.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myResponse_getLatestSurvey));
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    noBrowserForSurveySnackbar.show();
                }
            }
        });
    }

    /**
     * Puts the card into the open-survey state. The advertised reward comes from getLevelAmount,
     * so at level 1 the message reads ₹0 and from level 2 it reads ₹225.
     */
    private void surveyAvailableRoutines() {
        waitImageView.setVisibility(View.GONE);
        goButton.setVisibility(View.VISIBLE);
        surveyHeader.setText("New Survey Available! Hurry Up!");
        surveyMessage.setText("Fill the survey immediately to earn INR ₹"  + getLevelAmount() + " on first come first serve basis");
        // The count is refreshed here as well because surveyCount may have changed after the
        // panelist response arrived.
        mySurveysButton.setText("" + surveyCount);
        mySurveysButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void surveyNotAvailableRoutines() {
        goButton.setVisibility(View.GONE);
        waitImageView.setVisibility(View.VISIBLE);
        surveyHeader.setText("No new survey available");
        surveyMessage.setText("Next Survey coming up shortly!");
        mySurveysButton.setText("" + surveyCount);
        mySurveysButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    // API Call to get latest survey URL
    private void performGetLatestSurveyProcess() {
        // This is the project's own ProgressBar class, which takes the activity. It is not the
        // android.widget.ProgressBar type used for the timer field.
        final ProgressBar latestSurveyProgressBar = new ProgressBar(getActivity());
        latestSurveyProgressBar.startLoadingProgressBar();

        // Each of the three request methods builds its own OkHttpClient rather than sharing one.
        OkHttpClient client = new OkHttpClient();
        String getLatestSurveyURL = "https://backend.panel-service.example/Root/Surveys/Android/GetLatestSurvey/Panelist/" + panelistID;
        Request request = new Request.Builder()
                .url(getLatestSurveyURL)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //                Sometimes we navigate from activity before getting a response from server
                //                and this Toast is still called after we leaving the activity
                //                getActivity() will return null if this is the case, runOnUiThread() will crash
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        latestSurveyProgressBar.dismissProgressBar();
                        Toast.makeText(mContext, "Failure when fetching latest Survey URL", Toast.LENGTH_LONG).show();
                        surveyNotAvailableRoutines();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //                Sometimes we navigate from activity before getting a response from server
                //                and this Toast is still called after we leaving the activity
                //                getActivity() will return null if this is the case, runOnUiThread() will crash
                //                It is kept once, so a detach while the body is read cannot null it.
                final Activity activity = getActivity();
                if (activity == null) {
                    response.close();
                    return;
                }

                // body().string() reads the whole body and closes it. That is fine here because
                // OkHttp runs callbacks on a background thread. A connection lost mid-body is a failure.
                if (response.isSuccessful()) {
                    //                unpack response
                    try {
                        // The whole body becomes the survey URL, with no parsing or trimming. A
                        // read error here goes through onFailure, so the user sees the same Toast
                        // and not-available state as for a network failure.
                        myResponse_getLatestSurvey = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set on the UI thread before the card changes, so later
                            // failure handlers in the other two callbacks see it.
                            isSurveyAvailable = true;
                            surveyAvailableRoutines();
                            latestSurveyProgressBar.dismissProgressBar();
                            Toast.makeText(mContext, "A survey is waiting for you!", Toast.LENGTH_LONG).show();
                        }
                    });

                } else if (response.code() == 404) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isSurveyAvailable = false;
                            surveyNotAvailableRoutines();
                            latestSurveyProgressBar.dismissProgressBar();
                            Toast.makeText(mContext, "No active survey found at the moment!", Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (response.code() == 400) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            surveyNotAvailableRoutines();
                            latestSurveyProgressBar.dismissProgressBar();
                            Toast.makeText(mContext, "Bad Request to server when fetching latest survey", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            surveyNotAvailableRoutines();
                            latestSurveyProgressBar.dismissProgressBar();
                            Toast.makeText(mContext, "Internal Server Error when fetching latest survey", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Closing is harmless after string() has already consumed the body, and it
                // releases the connection on the error branches, where the body is never read.
                response.close();
            }
        });
    }

    // API Call to get Panelist Data
    private void performGetPanelistProcess() {
        // Unlike the latest-survey progress indicator, this one is dismissed only after
        // isProgressBarShowing confirms it is still showing.
        final ProgressBar panelistProgressBar = new ProgressBar(getActivity());
        panelistProgressBar.startLoadingProgressBar();

        OkHttpClient client = new OkHttpClient();
        String getPanelistDataURL = "https://backend.panel-service.example/Root/Panelist/" + panelistID;
        Request request = new Request.Builder()
                .url(getPanelistDataURL)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //                Sometimes we navigate from activity before getting a response from server
                //                and this Toast is still called after we leaving the activity
                //                getActivity() will return null if this is the case, runOnUiThread() will crash
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                        if (panelistProgressBar != null && panelistProgressBar.isProgressBarShowing()) {
                            panelistProgressBar.dismissProgressBar();
                        }
                        Toast.makeText(mContext, "Failure when fetching panelist details", Toast.LENGTH_LONG).show();
                        // A survey already shown as available stays so.
                        if (!isSurveyAvailable) {
                            surveyNotAvailableRoutines();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //                Sometimes we navigate from activity before getting a response from server
                //                and this Toast is still called after we leaving the activity
                //                getActivity() will return null if this is the case, .runOnUiThread() will crash
                //                It is kept once, so a detach while the body is read cannot null it.
                final Activity activity = getActivity();
                if (activity == null) {
                    response.close();
                    return;
                }

                String myResponse;
                // If the body breaks off or a key is missing, the catch below takes the failure
                // path, which closes the progress bar.
                if (response.isSuccessful()) {
                    // This runs on the OkHttp thread, so the fields below are written off the UI
                    // thread and only read later inside the runOnUiThread block.
                    try {
                        //                unpack json response
                        myResponse = response.body().string();
                        JSONObject allPanelistDataObject = new JSONObject(myResponse);
                        // The keys are read one after another. If a later key such as level is
                        // missing, the fields assigned before it keep their new values in memory,
                        // the catch runs, and nothing is committed to preferences.
                        amountEarned = allPanelistDataObject.getInt("totalAmountReceived");
                        surveyCount = allPanelistDataObject.getInt("survey_Completed");
                        levelNumber = allPanelistDataObject.getInt("level");

                        // Update values in device memory as well
                        spEditor.putInt("Amount_Earned", amountEarned);
                        // The eligible amount is only saved to preferences; this fragment never
                        // displays it.
                        spEditor.putInt("Amount_Eligible", allPanelistDataObject.getInt("totalAmountEligible"));
                        spEditor.putInt("Surveys_Completed", surveyCount);
                        spEditor.putInt("Level", levelNumber);
                        // commit writes synchronously, which is acceptable here because the code
                        // is already on a background thread. It makes the new values available to
                        // the cached reads at the start of onViewCreated on the next visit.
                        spEditor.commit();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                amountEarnedDisplay.setText("₹" + amountEarned);
                                mySurveysButton.setText(surveyCount + "");
                                // A level of 2 or more swaps in the unlocked icon. A lower level
                                // never puts the locked icon back.
                                setLevelIcons();
                                //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                                if (panelistProgressBar != null && panelistProgressBar.isProgressBarShowing()) {
                                    panelistProgressBar.dismissProgressBar();
                                }
                            }
                        });

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // JSONException is wrapped in an IOException to match the onFailure
                        // signature. onFailure then checks getActivity again before posting to the
                        // UI.
                        onFailure(call, new IOException(e));
                    }

                } else if (response.code() == 400) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                            if (panelistProgressBar != null && panelistProgressBar.isProgressBarShowing()) {
                                panelistProgressBar.dismissProgressBar();
                            }
                            Toast.makeText(mContext, "Bad Request to server when fetching panelist details", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                            if (panelistProgressBar != null && panelistProgressBar.isProgressBarShowing()) {
                                panelistProgressBar.dismissProgressBar();
                            }
                            Toast.makeText(mContext, "Internal Server Error when fetching panelist details", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                response.close();
            }
        });
    }

    private void performGetDailyTimerWeeklyHistoryProcess() {
        // This indicator is created and started on the UI thread before the request is sent. Every
        // outcome below, including the error statuses, dismisses it.
        final ProgressBar timerHistoryProgressBar = new ProgressBar(getActivity());
        timerHistoryProgressBar.startLoadingProgressBar();

        OkHttpClient client = new OkHttpClient();
        String getPanelistTimerHistoryURL = "https://backend.panel-service.example/Root/AppTimer/Android/GetPanelistTimerHistory/" + panelistID;
        Request request = new Request.Builder()
                .url(getPanelistTimerHistoryURL)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //                Sometimes we navigate from activity before getting a response from server
                //                and this Toast is still called after we leaving the activity
                //                getActivity() will return null if this is the case, runOnUiThread() will crash
                if (getActivity() == null) {
                    return;
                }
                // The posting is wrapped in a try, so an exception thrown while posting is only
                // logged and never reaches OkHttp's dispatcher thread.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                            if (timerHistoryProgressBar != null && timerHistoryProgressBar.isProgressBarShowing()) {
                                timerHistoryProgressBar.dismissProgressBar();
                            }
                            Toast.makeText(mContext, "Failure when fetching weekly timer history", Toast.LENGTH_LONG).show();
                            // A survey already shown as available stays so.
                            if (!isSurveyAvailable) {
                                surveyNotAvailableRoutines();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //                Sometimes we navigate from activity before getting a response from server
                //                and this Toast is still called after we leaving the activity
                //                getActivity() will return null if this is the case, runOnUiThread() will crash
                //                It is kept once, so a detach while the body is read cannot null it.
                final Activity activity = getActivity();
                if (activity == null) {
                    response.close();
                    return;
                }

                String myResponse;
                // If the body breaks off or is not a JSON object, the catch below takes the
                // failure path, which closes the progress bar.
                if (response.isSuccessful()) {
                    try {
                        //                unpack json response
                        myResponse = response.body().string();
                        // The top-level value must be a JSON object. An array or plain text throws
                        // JSONException here and goes to the failure path.
                        JSONObject allPanelistTimerHistory = new JSONObject(myResponse);

                        // The map is built and today's submitted flag is stored on this background
                        // thread. Only the icon binding is sent to the UI thread afterwards.
                        prepareTimerHistoryMap(allPanelistTimerHistory);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setWeeklyTimerIcons(timerHistoryMap);
                                //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                                if (timerHistoryProgressBar != null && timerHistoryProgressBar.isProgressBarShowing()) {
                                    timerHistoryProgressBar.dismissProgressBar();
                                }
                            }
                        });

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        onFailure(call, new IOException(e));
                    }

                } else if (response.code() == 400) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                            if (timerHistoryProgressBar != null && timerHistoryProgressBar.isProgressBarShowing()) {
                                timerHistoryProgressBar.dismissProgressBar();
                            }
                            Toast.makeText(mContext, "Bad Request to server when fetching weekly timer history", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //                        Checking for null progressBar first and then isShowing() avoid NULLPOINTEREXCEPTION
                            if (timerHistoryProgressBar != null && timerHistoryProgressBar.isProgressBarShowing()) {
                                timerHistoryProgressBar.dismissProgressBar();
                            }
                            Toast.makeText(mContext, "Internal Server Error when fetching weekly timer history", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                response.close();
            }
        });
    }

    private void handleProgressUIComponentsInvisibility() {
        // This only hides the indicator; it never shows it again. If today's flag is unset, the
        // timer views keep whatever the layout gives them.
        if (isTodaysTimerFinished()) {
            timerRemainingProgressBar.setVisibility(View.INVISIBLE);
            timerRemainingTextView.setText("00:00");
        }
    }

    private void setLevelIcons() {
        if (levelNumber >= 2) {
            level1plus_imageView.setImageResource(R.drawable.ic_unlocked);
        }
    }

    /**
     * Days are filled in sorted key order, so the result does not depend on HashMap iteration
     * order. If the keys share a fixed-width format such as the yyyy-MM-dd used for today's
     * lookup, lexical order is also chronological. Example: keys A, C, B sort to A, B, C and bind
     * to day 1, 2 and 3; the remaining day views keep their layout image.
     */
    private void setWeeklyTimerIcons(Map<String, Boolean> timersHistoryMap) {
//        Get sorted keys into separate array

        String[] sortedKeysArray = new String[timersHistoryMap.size()];
        int i = 0;
        // The loop copies the keys into an array so they can be sorted. An empty map yields an
        // empty array, and no icon is changed.
        for(String key: timersHistoryMap.keySet()) {
            sortedKeysArray[i] = key;
            i++;
        }
        Arrays.sort(sortedKeysArray);

        i = 0;
        // j is the 1-based day number passed to the binder. It is always i + 1 when the binder is
        // called.
        int j = 0;

        while (i < timersHistoryMap.size()) {
            j++;
            String key = sortedKeysArray[i];
            // The stored Boolean is unboxed into the boolean parameter. prepareTimerHistoryMap
            // never stores null, so this cannot throw.
            bindDayTimerHistoryImage(j, timersHistoryMap.get(key));
            i++;
        }

    }

    private void bindDayTimerHistoryImage(int dayNumber, boolean dayTimerBooleanValue) {
        // Only day numbers 1 to 7 match a case. An eighth or later key falls through and changes
        // nothing, so extra history entries are ignored.
        switch (dayNumber) {
            case 1:
                day1_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
            case 2:
                day2_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
            case 3:
                day3_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
            case 4:
                day4_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
            case 5:
                day5_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
            case 6:
                day6_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
            case 7:
                day7_imageView.setImageResource(getImageForTimerBoolean(dayTimerBooleanValue));
                break;
        }
    }

    /**
     * The reward is a flat ₹225 for any level of 2 or more and 0 otherwise. It is only used in the
     * survey-available message.
     */
    private int getLevelAmount() {
        if (levelNumber >= 2) {
            return 225;
        }
        return 0;
    }

    private void prepareTimerHistoryMap(JSONObject timerHistoryJSONDictionary) {
        timerHistoryMap = new HashMap<>();
        // Each key is copied as-is. getBoolean accepts a JSON boolean or the strings true and
        // false in any letter case. Any other value, such as a number, is caught and stored as
        // false, so the map never holds null.
        Iterator<String> keysIterator = timerHistoryJSONDictionary.keys();
        while (keysIterator.hasNext()) {
            String timerDateKeyString = keysIterator.next();
            Boolean isTimerFinished;
            try {
                isTimerFinished = timerHistoryJSONDictionary.getBoolean(timerDateKeyString);
            } catch (JSONException e) {
                isTimerFinished = false;
            }
            timerHistoryMap.put(timerDateKeyString, isTimerFinished);
        }

        // Check if today's timer has been submitted and update SP
        boolean isTimerSubmitted;
        try {
            // Today's key is formatted in India Standard Time, so it matches a server key only if
            // the server uses the same yyyy-MM-dd form.
            isTimerSubmitted = timerHistoryJSONDictionary.getBoolean(getCurrentISTDate());
        } catch (JSONException e) {
            isTimerSubmitted = false;
        }

        // The flag is only ever written as true and only when it is not already set, so a repeat
        // response does not commit again. A false value from the server never clears a stored
        // true.
        if (isTimerSubmitted && !isTodaysTimerSubmitted()) {
            spEditor.putBoolean(getCurrentISTDate() + "_timerSubmitted", true);
            spEditor.commit();
        }

    }

    /**
     * The formatter's time zone is fixed, so the date rolls over at midnight in Asia/Kolkata
     * whatever zone the device uses. A new formatter is created on each call, so no
     * SimpleDateFormat instance is shared between the UI thread and the OkHttp threads.
     */
    private String getCurrentISTDate() {
        Date currentTime = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return dateFormatter.format(currentTime);
    }

    /**
     * Both preference keys are the current IST date plus a suffix. Each day therefore starts with
     * a fresh key, and entries from earlier days are simply never read again.
     */
    private boolean isTodaysTimerFinished() {
        String currentISTDate = getCurrentISTDate();
        // This fragment only reads the finished flag and never writes it.
        return preferences.getBoolean(currentISTDate + "_timerFinished", false);  // if date does not match, timerFinished is automatically false, need not be explicitly false all the times
    }

    private boolean isTodaysTimerSubmitted() {
        String currentISTDate = getCurrentISTDate();
        return preferences.getBoolean(currentISTDate + "_timerSubmitted", false);  // if date does not match, timerSubmitted is automatically false, need not be explicitly false all the times
    }

    private int getImageForTimerBoolean(boolean timerBooleanValue) {
        // True maps to the complete icon. False, including a value the server sent in an
        // unreadable form, maps to the incomplete icon.
        return timerBooleanValue ? R.drawable.ic_timer_complete : R.drawable.ic_timer_incomplete;
    }

    //    Check if there's internet connectivity. API call will never be done if this returns false
    private boolean isOnline() {
        // Returns false when the fragment is detached, so callers treat a missing activity the
        // same as being offline.
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                // getActiveNetwork can return null when there is no network.
                // getNetworkCapabilities then returns null, and the null check below reports
                // offline.
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    // Only cellular or Wi-Fi transport counts as online. Other transports such as
                    // Ethernet or VPN-only fall through to false, and a connected network is
                    // accepted without checking that it is validated.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
