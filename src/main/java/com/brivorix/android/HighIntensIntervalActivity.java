/*
 * Shows a portrait screen with a custom title bar whose music, camera and menu buttons are hidden,
 * plus one button. Tapping that button writes an interval goal into the "UserProfile" preferences
 * and leaves the screen. Pressing back without tapping it leaves the screen without saving
 * anything.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class HighIntensIntervalActivity extends Activity {

    protected TextView title;
    protected Button btnUseInterval;
    protected ImageButton btnMusic, btnMenu, btnCamera;
    int workoutGoalMode;

    //Sharedpreferences
    SharedPreferences userprofile;

    //************************************************************************************************
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android throws once the content has been
        // added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.high_ints_interval_layout);

        // The custom title is filled from window_title, and that layout holds the title and button
        // views found below.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Get Title
        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        title.setText(" High Intensity Interval");

        //Get Buttons
        btnMusic = (ImageButton)findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton)findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton)findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        // Use Interval Btn
        btnUseInterval = (Button) findViewById(R.id.btnUseInterval);

        btnUseInterval.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                workoutGoalMode = 6;

                //Update SharedPreferences
                SharedPreferences.Editor editor = getSharedPreferences("UserProfile", MODE_PRIVATE).edit();
                // Any earlier goal value is replaced with -1 in the same edit as the mode, so both
                // change together.
                editor.putFloat("WorkoutGoalVal", -1);
                editor.putInt("workoutGoalMode", workoutGoalMode);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the new values can be read straight after leaving.
                editor.apply();

                // Saving and then going back closes this screen in one tap.
                onBackPressed();

            }
        });
    }

    //************************************************************************************************

    @Override
    public void onBackPressed()
    {
        // The override only delegates, so back keeps its default behaviour of finishing the
        // activity.
        super.onBackPressed();
    }

    //************************************************************************************************

}
