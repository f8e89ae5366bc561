/*
 * Shows the app name and a fixed description, and closes when the action bar's up arrow is
 * pressed.
 */
package com.calterix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Static "About us" screen opened from the side menu.
 */
public class TBAboutUsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbabout_us);
        setTitle("About Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView aboutText = (TextView) findViewById(R.id.about_text);
        // The name comes from the app_name string resource; the rest is fixed text.
        aboutText.setText(getString(R.string.app_name) + "\n\nThe school's portal for its students and parents: "
                + "attendance, timetable, events, exams, results, fees, library, notes, assignments and messages "
                + "from the school, in one place.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen rather than moving to a parent screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
