/*
 * Lets the user pick an activity type from a radio group and saves it as the "Activity" string in
 * the "UserProfile" preferences. onCreate checks the button that matches the stored string, which
 * defaults to "Walking". onCheckedChanged keeps selectedActivity in step with the checked button.
 * The OK button writes that string and closes the screen. When the window gains focus, the list
 * scrolls to the button that was checked at start.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class WorkoutsActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Preference string for the checked button. It is filled by onCheckedChanged, including for
     * the initial check.
     */
    private String selectedActivity;
    /**
     * The button checked when the screen opened, used only to scroll to it.
     */
    private RadioButton btnRadio;
    protected TextView title;
    protected ImageButton btnMusic, btnCamera, btnMenu;
    protected ScrollView scrollV;
    Button btnOk;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.workouts_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        title.setText(" Activity");
        btnMusic = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);
        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);
        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);


        RadioGroup rg = (RadioGroup) findViewById(R.id.radioWorkouts);
        // The listener is registered before rg.check, so the initial check already sets
        // selectedActivity. Pressing OK without a change then saves the stored choice again.
        rg.setOnCheckedChangeListener(this);
        btnOk = (Button) findViewById(R.id.btnOk);
        scrollV = (ScrollView) findViewById(R.id.scrollv1);

        SharedPreferences saved_values = getSharedPreferences("UserProfile", 0);
        String activity = saved_values.getString("Activity", "Walking");
        // Each case string must match a string written by onCheckedChanged, so a saved choice is
        // shown checked when the screen reopens.
        switch (activity) {
            case "Walking": rg.check(R.id.walking);
                break;
            case "Running": rg.check(R.id.running);
                break;
            case "Cycling": rg.check(R.id.cycling);
                break;
            case "Skiing": rg.check(R.id.skiing);
                break;
            case "Mountain biking": rg.check(R.id.mountain_biking);
                break;
            case "Hiking": rg.check(R.id.hiking);
                break;
            case "Roller skating":  rg.check(R.id.roller);
                break;
            case "Rowing":  rg.check(R.id.rowing);
                break;
            case "Nordic walking":  rg.check(R.id.nordic_walking);
                break;
            case "Other":   rg.check(R.id.other);
                break;
            case "Wheelchair":  rg.check(R.id.wheelchair);
                break;
            case "Handcycling": rg.check(R.id.handcycling);
                break;
        }

        //find selected button
        btnRadio = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
        // Registers a callback to be invoked when a view is clicked.
        btnOk.setOnClickListener(new View.OnClickListener() {
            // Stores the current choice and closes the screen without passing back a result.
            public void onClick(View v) {
                SharedPreferences userProfile = getSharedPreferences("UserProfile", 0);
                final SharedPreferences.Editor editor = userProfile.edit();
                editor.putString("Activity", selectedActivity);  //Add selected workout to file
                editor.apply();
                finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on focus gain, after layout, so getTop already holds the button's offset within its
        // parent. The scroll view moves that row to the top.
        if (hasFocus) {
            int bn_idx = btnRadio.getTop();
            scrollV.scrollTo(0, bn_idx);       //scroll to the selected button
        }
    }


    /**
     * The reverse of the switch in onCreate: each radio ID maps to the string saved as "Activity".
     * An unknown ID leaves the previous choice in place.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.walking: selectedActivity = "Walking";
                break;
            case R.id.running: selectedActivity = "Running";
                break;
            case R.id.cycling: selectedActivity = "Cycling";
                break;
            case R.id.skiing: selectedActivity = "Skiing";
                break;
            case R.id.mountain_biking: selectedActivity = "Mountain biking";
                break;
            case R.id.hiking: selectedActivity = "Hiking";
                break;
            case R.id.roller: selectedActivity = "Roller skating";
                break;
            case R.id.rowing: selectedActivity = "Rowing";
                break;
            case R.id.nordic_walking: selectedActivity = "Nordic walking";
                break;
            case R.id.wheelchair: selectedActivity = "Wheelchair";
                break;
            case R.id.handcycling: selectedActivity = "Handcycling";
                break;
            case R.id.other: selectedActivity = "Other";
                break;
            default:
                break;
        }
    }
}
