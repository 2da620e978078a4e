/*
 * Shows the standard interval screen locked to portrait, with the shared custom title bar and its
 * music, camera and menu buttons hidden. Pressing the use-interval button stores workout goal mode
 * 4 and a goal value of -1 in the "UserProfile" preferences, then leaves the screen through the
 * normal back action so the caller can read the new settings.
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

public class StandardIntervalActivity extends Activity {

	protected Button btnUseInterval;
	SharedPreferences userprofile;

	int workoutGoalMode;

	protected TextView title;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.standard_interval_layout);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        title.setText(" Standard Interval");

        btnMusic = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

		btnUseInterval = (Button) findViewById(R.id.btnUseInterval);
		btnUseInterval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 4 is stored together with a goal value of -1 in the same edit, so both keys
				// change in one commit.
				workoutGoalMode = 4;
				SharedPreferences userprofileNew = getSharedPreferences("UserProfile", 0);
				SharedPreferences.Editor profileeditor1 = userprofileNew.edit();
				profileeditor1.putFloat("WorkoutGoalVal", -1);
				profileeditor1.putInt("workoutGoalMode", workoutGoalMode);
				// apply writes the preferences asynchronously, so the activity can close
				// immediately after.
				profileeditor1.apply();
				// Finishes the activity the same way the back key does.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
