/*
 * Reads the countdown setting from the UserProfile preferences and turns it into seconds through a
 * lookup table. It then runs a CountDownTimer with one-second ticks that rewrites the on-screen
 * number, and its finish reports RESULT_OK to the caller and closes the screen.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down the seconds that the "countdown" setting stands for (1 - 5, 2 - 10, 3 - 15,
 * 4 - 30, else 60) on screen, then finishes with RESULT_OK so that the workout starts.
 */
public class CountDownTimerActivity extends Activity {

	/**
	 * Indexed by the stored setting, so index 0 gives 0 seconds; 0 is also the value read when no
	 * setting is stored.
	 */
	static final int[] COUNTDOWN_SECONDS = { 0, 5, 10, 15, 30, 60 };

	TextView countDownValue;
	CountDownTimer countDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_down_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		countDownValue = (TextView) findViewById(R.id.countdown_value);

		SharedPreferences userProfile = getSharedPreferences("UserProfile", MODE_PRIVATE);
		int countdown = userProfile.getInt("countdown", 0);
		// Clamping to the last index sends any setting above 5 to the 60-second entry instead of
		// reading past the table.
		int seconds = COUNTDOWN_SECONDS[Math.min(countdown, COUNTDOWN_SECONDS.length - 1)];
		countDownValue.setText(String.valueOf(seconds));

		countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds the remaining milliseconds up to whole seconds, so 4,200 ms left shows 5
				// and 1 ms left shows 1; the final 0 is written by onFinish.
				countDownValue.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				countDownValue.setText("0");
				// The result is set before finish() so that it is delivered to the activity that
				// started this screen.
				setResult(RESULT_OK);
				finish();
			}
		}.start();
	}
}
