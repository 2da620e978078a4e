/*
 * Shows a fixed, hand-written list of bundled libraries and their licences under a custom window
 * title. The title is made unclickable and the title bar's music, camera and menu buttons are
 * hidden.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Lists the open source packages that the app ships with and their licences.
 */
public class OpenSourceLisActivity extends Activity {

	protected TextView title, licensesText;
	protected ImageButton btnMusic, btnCamera, btnMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView and its layout set after it;
		// Android rejects a feature request made once content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.open_source_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		title = (TextView) findViewById(R.id.title);
		title.setClickable(false);
		title.setText(" Open Source Licenses");

		btnMusic = (ImageButton) findViewById(R.id.MusicButton);
		btnMusic.setVisibility(View.GONE);
		btnCamera = (ImageButton) findViewById(R.id.CameraButton);
		btnCamera.setVisibility(View.GONE);
		btnMenu = (ImageButton) findViewById(R.id.MenuButton);
		btnMenu.setClickable(false);
		btnMenu.setVisibility(View.GONE);

		licensesText = (TextView) findViewById(R.id.licenses_text);
		// The licence list is a string literal, so adding or removing a bundled library means
		// editing it here; AboutBodyTest checks this text for the Zip4j entry.
		licensesText.setText("AndroidX (AppCompat, Core, Fragment, DrawerLayout) and Material Components for Android\n" +
				"Apache License 2.0\n\n" +
				"Apache HttpComponents HttpClient\n" +
				"Apache License 2.0\n\n" +
				"Zip4j\n" +
				"Apache License 2.0\n");
	}
}
