package com.solvito.hotstarsurveys;

/**
 * Plain holder for one survey-history row. Every field is a string and is shown exactly as given.
 */
public class SurveyEntity {

    // Creating the public fields of the Survey_Entity
    public String Survey_Date;
    public String Survey_Code;
    public String Payment_Status;
    public String Voucher_Credit_Date;
    public String Rewards_Won;

    // Creating the constructor of the Survey_Entity
    public SurveyEntity(String Survey_Date, String Survey_Code, String Payment_Status, String Voucher_Credit_Date, String Rewards_Won){
        this.Survey_Date = Survey_Date;
        this.Survey_Code = Survey_Code;
        this.Payment_Status = Payment_Status;
        this.Voucher_Credit_Date = Voucher_Credit_Date;
        this.Rewards_Won = Rewards_Won;
    }

}
