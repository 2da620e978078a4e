/*
 * Offers a pyramid interval workout whose one button stores workoutGoalMode 5 and a WorkoutGoalVal
 * of -1 in the UserProfile preferences, then leaves the screen. The rest of onCreate sets up the
 * custom title bar and hides the music, camera and menu buttons.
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

public class PyramidIntervalActivity extends Activity
{
	protected TextView title;
	protected Button btnUseInterval;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	int workoutGoalMode;
	SharedPreferences userprofile;		

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title layout to take effect.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pyramid_interval_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        
        // portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // system title bar
        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);

        title.setText(" Pyramid Interval");
        
        btnMusic  = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);
        btnCamera  = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu  = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

       // use this interval button
       btnUseInterval = (Button) findViewById(R.id.btnUseInterval);
       btnUseInterval.setOnClickListener(new View.OnClickListener() 
       {
           public void onClick(View v) 
           {                 
          	 // Unlike the use-program button in MyIntervalActivity, nothing is checked first; the
          	 // goal is written on every click.
          	 workoutGoalMode = 5;
             SharedPreferences.Editor editor = getSharedPreferences("UserProfile", 0).edit();
             editor.putFloat("WorkoutGoalVal", -1);
             editor.putInt("workoutGoalMode", workoutGoalMode);
             // apply writes to disk in the background but updates the in-memory preferences at
             // once, so the activity shown after onBackPressed can read the new mode.
             editor.apply();
             PyramidIntervalActivity.this.onBackPressed();	
           } 
        });
    }

    /**
     * Only delegates to the default behavior, which finishes this activity.
     */
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();           
     } 
}
