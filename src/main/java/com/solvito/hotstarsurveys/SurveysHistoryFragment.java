/*
 * Shows a panelist's survey history as a table whose first row is a fixed header, with the stored
 * total reward amount shown above it. onViewCreated reads the panelist ID and total from shared
 * preferences and builds the header-only list. When offline it shows that list at once; otherwise
 * it calls getSurveysAndPrepareTable. That method sends an asynchronous OkHttp GET and, on
 * success, parses the JSON array body with addSurveyEntitiesFromAPI. Each posted outcome sets a
 * new adapter over surveyEntityArrayList on the UI thread and dismisses the progress bar.
 * mContext, captured in onAttach, is used by every adapter and toast.
 */
package com.solvito.hotstarsurveys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveysHistoryFragment extends Fragment {

    /**
     * Carries the raw body from the OkHttp worker thread, where it is read, to the UI-thread
     * runnable that parses it.
     */
    private String myResponse_getSurveysList;

    // table list to display surveys and rewards won
    ArrayList<SurveyEntity> surveyEntityArrayList;
    /**
     * Set in onAttach, which runs before onViewCreated, so preference reads, adapters and toasts
     * below can rely on it.
     */
    private Context mContext;
    /**
     * Anchored to the activity's content view rather than this fragment's view, so it appears over
     * the whole screen.
     */
    Snackbar noInternetSnackbar;

    private TextView surveyHistoryAmountDisplay;
    /**
     * panelistID is appended to the request path and amountEarned is only displayed; both fall
     * back to 0 when their preference keys are absent.
     */
    private int panelistID, amountEarned;
    ListView surveyHistoryListView;

    public SurveysHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Passes false because the fragment manager adds the returned view to container itself;
     * attaching here would add it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history_surveys, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment is attached while its view is being created, so getActivity() returns the
        // host here.
        noInternetSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                "Sorry, you're offline!", Snackbar.LENGTH_LONG);

        // This check only warns the user; the second isOnline call below decides whether a request
        // is sent.
        if(!isOnline())
            noInternetSnackbar.show();

        // fetch shared preferences to show rewards earned
        SharedPreferences sharedPref = mContext.getSharedPreferences(
                "com.solvito.hotstarsurveys.panelistdata", Context.MODE_PRIVATE);
        sharedPref.getString("RegistrationDate", null);
        // With no stored ID the request path ends in /Panelist/0.
        panelistID = sharedPref.getInt("PanelistID",0);
        amountEarned = sharedPref.getInt("Amount_Earned", 0);

        surveyHistoryAmountDisplay = view.findViewById(R.id.surveyHistoryAmount);
        // For example, amountEarned 250 shows the label followed by the rupee sign and 250.
        surveyHistoryAmountDisplay.setText("Total rewards earned: \u20B9" + amountEarned);


        surveyHistoryListView = view.findViewById(R.id.surveyHistoryListView);

        // header row of the table; surveys from the API are appended after it
        SurveyEntity surveyEntity =
                new SurveyEntity("Survey Date", "Survey Code", "Payment Status",
                        "Voucher Credit Date", "Rewards Won");
        // A fresh list each time the view is created, so a recreated view does not keep rows from
        // an earlier fetch; the header is always at index 0.
        surveyEntityArrayList = new ArrayList<>();
        surveyEntityArrayList.add(surveyEntity);

        // Offline, the table shows only the header row and no request is made.
        if(!isOnline()) {
            SurveyEntityListAdapter adapter = new SurveyEntityListAdapter(mContext,
                    R.layout.layout_view_adapter, surveyEntityArrayList);
            surveyHistoryListView.setAdapter(adapter);
        }
        else
        {
            getSurveysAndPrepareTable();
        }

    }

    /**
     * Starts the spinner, then enqueues the request so the UI thread is not blocked. OkHttp runs
     * the callbacks on a worker thread, so every view change is posted with runOnUiThread, and
     * each posted branch sets the adapter and dismisses the spinner.
     */
    private void getSurveysAndPrepareTable()
    {
        final ProgressBar myProgressBar = new ProgressBar(getActivity());
        myProgressBar.startLoadingProgressBar();

        // Builds a new client for each call; nothing is shared between fetches.
        OkHttpClient client = new OkHttpClient();
        String url_list = "https://api.example/Root/Surveys/Android/GetPanelistSurveys/Panelist/"
                + panelistID;

        Request request = new Request.Builder()
                .url(url_list)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                // After a detach there is no activity to post to, so the callback returns without
                // touching views.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // show the table without the updated surveys list if request fails
                        SurveyEntityListAdapter adapter = new SurveyEntityListAdapter(mContext,
                                R.layout.layout_view_adapter, surveyEntityArrayList);
                        surveyHistoryListView.setAdapter(adapter);

                        myProgressBar.dismissProgressBar();

                        Toast.makeText(mContext, "Failure when fetching latest surveys list",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Kept once, so a detach while the body is read cannot null it before the post.
                final Activity activity = getActivity();
                if (activity == null) {
                    response.close();
                    return;
                }

                // isSuccessful is true for any 2xx code.
                if(response.isSuccessful()) {
                    // Read here, off the UI thread, because string() blocks on network I/O; the
                    // body can be consumed only once. A connection lost mid-body is a failure.
                    try {
                        myResponse_getSurveysList = response.body().string();
                    } catch (IOException e) {
                        // Reuses the failure path, which checks for an activity again and shows
                        // the header-only table with the failure toast.
                        onFailure(call, e);
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends to the existing list, so the header stays first: a
                            // two-element array gives three rows.
                            surveyEntityArrayList = addSurveyEntitiesFromAPI(myResponse_getSurveysList, surveyEntityArrayList);
                            SurveyEntityListAdapter adapter = new SurveyEntityListAdapter(mContext,
                                    R.layout.layout_view_adapter, surveyEntityArrayList);
                            surveyHistoryListView.setAdapter(adapter);

                            myProgressBar.dismissProgressBar();

                            Toast.makeText(mContext, "Latest Surveys List fetched!",
                                    Toast.LENGTH_LONG).show();

                        }
                    });
                } // response received and bad request
                else if (response.code() == 400){
                    // A 400 gets its own message; every other non-2xx code, such as 404 or 500,
                    // falls to the else branch and is reported as an internal server error.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show the table without the updated surveys list if request fails
                            SurveyEntityListAdapter adapter = new SurveyEntityListAdapter(mContext,
                                    R.layout.layout_view_adapter, surveyEntityArrayList);
                            surveyHistoryListView.setAdapter(adapter);

                            myProgressBar.dismissProgressBar();

                            Toast.makeText(mContext, "Bad Request to server " +
                                            "when fetching latest surveys list", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
                else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show the table without the updated surveys list if request fails
                            SurveyEntityListAdapter adapter = new SurveyEntityListAdapter(mContext,
                                    R.layout.layout_view_adapter, surveyEntityArrayList);
                            surveyHistoryListView.setAdapter(adapter);

                            myProgressBar.dismissProgressBar();

                            Toast.makeText(mContext, "Internal Server Error when " +
                                            "fetching latest surveys list", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
                // Safe to close after posting because the success branch already copied the body
                // into a string.
                response.close();
            }
        });


    }



    /**
     * Parses surveysJsonListString as a JSON array of objects, each needing the five string keys
     * below, and appends one SurveyEntity per object to the list it is given, which it changes and
     * returns. On a JSONException, rows added before the bad element stay, later ones are skipped,
     * and a toast is shown; the toast requires this to run on the UI thread. "[]" adds nothing.
     */
    private ArrayList<SurveyEntity> addSurveyEntitiesFromAPI(String surveysJsonListString, ArrayList<SurveyEntity> surveyEntityArrayList) {
        JSONObject jsonObject = null;

        try {
            JSONArray surveysJArray = new JSONArray(surveysJsonListString);
            for (int count = 0; count < surveysJArray.length(); count++) {
                jsonObject = surveysJArray.getJSONObject(count);
                String survey_Date = jsonObject.getString("survey_Date");
                String survey_Code = jsonObject.getString("survey_Code");
                String payment_Status = jsonObject.getString("payment_Status");
                String voucher_Credit_Date = jsonObject.getString("voucher_Credit_Date");
                String rewards_Won = jsonObject.getString("rewards_Won");

                surveyEntityArrayList.add(new SurveyEntity
                        (survey_Date, survey_Code, payment_Status, voucher_Credit_Date, rewards_Won));

            }
        }
        catch (JSONException je)
        {
            Toast.makeText(mContext, "Problem in converting " +
                    "incoming response from server", Toast.LENGTH_LONG).show();
        }
        return surveyEntityArrayList;
    }

    /**
     * Returns true only when the active network has Wi-Fi or cellular transport; a detached
     * fragment, a missing service or no active network gives false.
     */
    private boolean isOnline() {
        Activity activity = getActivity();
        if (activity == null) return false;
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) return false;
            NetworkCapabilities actNW = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (actNW == null) return false;
            return actNW.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    actNW.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        }
        return false;
    }
}
