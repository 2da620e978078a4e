/*
 * Builds a fixed help screen held in portrait. onCreate requests a custom title bar, inflates the
 * about layout and installs the title layout. It then finds each text view and fills it with
 * hard-coded help text. It hides the music, camera and menu buttons, so only the title text shows
 * in the bar. The one button opens the open source licenses activity. No state is kept beyond the
 * view references, and they are set only inside onCreate.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Static help screen reached from the app menu; it fills the text views of about_brivorix from
 * string literals and links to the open source licenses screen.
 */
public class AboutBrivorixActivity extends Activity {

	/**
	 * View references cached in onCreate; none of them is read again anywhere else in this class
	 * after it is set.
	 */
	protected TextView title, startWorkoutText, viewMoreInfoText, tapCameraMusicText, 
	lockWorkoutScreenText, editDeleteWorkoutText, backupWorkoutsText, aboutbartalText, disclaimerText;
	
	/**
	 * Title bar icon buttons; onCreate hides all three, so none of them is shown or can be tapped
	 * on this screen.
	 */
	protected ImageButton btnMusic, btnCamera, btnMenu;
	
	
	protected Button btnOpenSourceLicenses;

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView; requesting FEATURE_CUSTOM_TITLE
    	// after content is added makes Android throw an AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about_brivorix);

        Window window = getWindow();
        // The custom title layout can only be installed after setContentView, so this call has to
        // follow it; R.id.title below lives in this title layout, not in about_brivorix.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        // Pins the screen to portrait whatever way the device is turned, so the long text blocks
        // always lay out in the portrait arrangement.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        title = (TextView) findViewById(R.id.title);
        // The title is display only here, so it is made non-clickable and given this screen's
        // heading text.
        title.setClickable(false);
        title.setText(" About Brivorix");
        
        // Music Icon button
        btnMusic = (ImageButton) findViewById(R.id.MusicButton); 
        // GONE, unlike INVISIBLE, also frees the space the button would take, so hidden icons
        // leave no gap in the title bar.
        btnMusic.setVisibility(View.GONE);
        
    	// Camera Icon
    	btnCamera = (ImageButton) findViewById(R.id.CameraButton);
    	btnCamera.setVisibility(View.GONE);
    	 
        //Main Menu Icon button
    	btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);
        
        // Each lookup is cast and used at once; if an id is absent from the inflated views,
        // findViewById returns null and the setText call throws a NullPointerException, so the ids
        // and the layout must stay in step.
        startWorkoutText = (TextView) findViewById(R.id.startworkout_text);
        startWorkoutText.setText("Press \"Start Workout\". Turn on the GPS if it is not already turned on. " +
        		"Make sure you are outdoors with a direct line of sight to the sky. Press the activity icon, select your activity from the menu and press \"OK\". " +
        		"Select Workout Goal from Basic Workout, Time Goal, Distance Goal, Calorie Goal or one of the predefined intervals programs. " +
        		"Wait for GPS strength icon to change from red to green before pressing \"START\".");
        
        
        viewMoreInfoText = (TextView) findViewById(R.id.viewmoreinfo_text);
        viewMoreInfoText.setText("During your workout, you can tap \"SPEED/pace\" to switch between \"SPEED\" to \"PACE\" and vice versa.");        
        
        tapCameraMusicText = (TextView) findViewById(R.id.cameramusic_text);
        tapCameraMusicText.setText("During your workout, you can tap the Camera or Music " +
        		"icons on the upper bar of the workout screen to take photos or to listen to music, respectively.");
        
        lockWorkoutScreenText = (TextView) findViewById(R.id.lockscreen_text);
        lockWorkoutScreenText.setText("When not using the screen, tap the screen lock icon on the upper bar of the workout screen " +
        		"to lock the screen. This will prevent accidental button presses during your workout. Tap the lock icon again to unlock the screen.");
        
        editDeleteWorkoutText = (TextView) findViewById(R.id.edit_delete_workout_text);
        editDeleteWorkoutText.setText("To edit workout description, first open the \"History\" screen. Tap the workout you'd like to edit which will open the workout details. Then tap on the workout description area. " +
        		"You will then be able to edit description. " +
        		"Press the Keyboard \"Enter\" key to save. " +
        		"You can delete a workout by going to \"History\" screen. " + 
        		"Long Press on the workout you'd like to delete and then a delete option pops up. " +
        		"Notice that once you delete the workout, it will be deleted from the \"Google Drive/Local Backup\" as well.");
        
        backupWorkoutsText = (TextView) findViewById(R.id.backworkouts_text);
        backupWorkoutsText.setText("Once in a while, it is advisable to perform \"Backup Database\" manually or simply select \"Auto Backup\". This will save your workouts " +
        		"into backup file located in the internal memory \"Documents/com.brivorix.android/backup\" directory. " +
        		"Before installing the application on a new device, copy \"com.brivorix.android/backup\" directory into \"Documents\" directory of the new device. " +
        		"After installing the application on the new device, perform \"Restore Database\" to restore all workouts.");
       
        aboutbartalText = (TextView) findViewById(R.id.aboutbartal_text);
        aboutbartalText.setText("Brivorix application tracks and analyzes your performance, " +
        		"enables you to record workouts and share them via Facebook, Twitter, Gmail and others. " +
        		"Brivorix uses GPS to track distance, speed, altitude of sport activities such as walking, running, cycling and more. ");
        
        disclaimerText = (TextView) findViewById(R.id.disclaimer_text);
        // Unlike the other blocks, the disclaimer uses explicit newlines so that each sentence
        // starts on its own line instead of relying on wrapping.
        disclaimerText.setText("Brivorix Sports Tracker application provides it’s calculators and assessments for information purposes only. \n" +
        		"It is not a substitute for professional medical advice, and may not represent your true individual medical situation. \n" +
        		"Should you have any health care related questions, please call or see your physician or other qualified health care provider promptly. \n" +
        		"Always consult with your physician or other qualified health care provider before embarking on a new treatment, diet or fitness program. \n" );
        btnOpenSourceLicenses  = (Button) findViewById(R.id.btnOpenSourceLicenses);
        		// Listening to button event
        btnOpenSourceLicenses.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) {
            // Explicit intent naming the licenses activity; that activity must be declared in the
            // manifest, or startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(AboutBrivorixActivity.this, OpenSourceLisActivity.class);
            // Inside the anonymous listener, plain this is the listener, so the outer activity is
            // named explicitly both as the intent's context and to start it.
            AboutBrivorixActivity.this.startActivity(intent);
            }
        });
      
       
    }

}
