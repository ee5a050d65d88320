/*
 * Turns a list of SurveyEntity objects into rows of a list view. Each row's five text columns get
 * the entity's survey date, code, payment status, voucher credit date and rewards. The layout
 * resource passed to the constructor is inflated for every row and must contain the five column
 * ids used in getView.
 */
package com.solvito.hotstarsurveys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SurveyEntityListAdapter extends ArrayAdapter<SurveyEntity> {

    private static final String TAG = "SurveyEntityListAdapter";

    private Context mContext;
    int mResource;

    /**
     * resource is kept as mResource and inflated for each row. objects is handed to ArrayAdapter,
     * which supplies the items for getItem.
     */
    public SurveyEntityListAdapter(Context context, int resource, ArrayList<SurveyEntity> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the survey entity information
        String surveyDate = getItem(position).Survey_Date;
        String surveyCode = getItem(position).Survey_Code;
        String paymentStatus = getItem(position).Payment_Status;
        String voucherCreditDate = getItem(position).Voucher_Credit_Date;
        String rewardsWon = getItem(position).Rewards_Won;

        // Inflate the row view
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated for every position, so the recycled convertView that is passed in
        // is replaced rather than reused. Passing false attaches the row to nothing while still
        // using parent's layout parameters.
        convertView = inflater.inflate(mResource, parent, false);

        // Get the columns information
        TextView tvColumn1 = convertView.findViewById(R.id.surveyHistoryColumn1);   // Survey Date
        TextView tvColumn2 = convertView.findViewById(R.id.surveyHistoryColumn2);   // Survey Code
        TextView tvColumn3 = convertView.findViewById(R.id.surveyHistoryColumn3);   // Payment Status
        TextView tvColumn4 = convertView.findViewById(R.id.surveyHistoryColumn4);   // Voucher Credit Date
        TextView tvColumn5 = convertView.findViewById(R.id.surveyHistoryColumn5);   // Rewards Won

        // Set the text fields of the corresponding columns
        tvColumn1.setText(surveyDate);
        tvColumn2.setText(surveyCode);
        tvColumn3.setText(paymentStatus);
        tvColumn4.setText(voucherCreditDate);
        tvColumn5.setText(rewardsWon);

        return convertView;
    }

}
