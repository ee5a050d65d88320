package com.solvito.hotstarsurveys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Terms screen that a new panelist sees before sign-in. It shows TermsConditionsFragment, and the
 * agree button leads to MobileForm and finishes this screen.
 */
public class TermsConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);

        // The fragment manager restores the fragment itself after a configuration change
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.termsFragmentContainer, new TermsConditionsFragment()).commit();
        }

        Button agreeButton = findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panelist agreed to the terms, so they go on to sign in by mobile number
                startActivity(new Intent(TermsConditions.this, MobileForm.class));
                finish();
            }
        });
    }
}
