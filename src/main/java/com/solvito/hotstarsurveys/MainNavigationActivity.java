package com.solvito.hotstarsurveys;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Main navigation of a registered panelist. The bottom navigation puts the main screen, the survey
 * history or the terms into R.id.fragement_container, which MainScreenFragment also replaces.
 */
public class MainNavigationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);

        // The main screen is shown first; after a configuration change the fragment manager
        // restores whichever fragment was shown
        if (savedInstanceState == null) {
            showFragment(new MainScreenFragment());
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.navigation_surveys_history) {
                    showFragment(new SurveysHistoryFragment());
                } else if (item.getItemId() == R.id.navigation_terms) {
                    showFragment(new TermsConditionsFragment());
                } else {
                    showFragment(new MainScreenFragment());
                }
                return true;
            }
        });
    }

    // Same transaction as MainScreenFragment's survey count button: a replace without back stack
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragement_container, fragment).commit();
    }
}
