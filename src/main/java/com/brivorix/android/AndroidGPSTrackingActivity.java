/*
 * Runs the workout screen. It starts and binds a location-tracking service, polls it once a second
 * for position, distance, speed, pace, duration and calories, and paints those values along with
 * progress toward the chosen workout goal or interval program. A three-state appMode (stopped,
 * running, paused) is driven by the start, pause, resume and stop buttons; it decides which
 * service calls are made and whether leaving the screen is allowed, and a lock toggle blocks those
 * buttons while it is closed. Stopping collects the service's laps, samples the route and chart
 * text files under the app's external files directory, inserts one Workout row through
 * DatabaseHandler, sets backup flags in the UserProfile preferences and opens the results screen.
 * Settings are read from the UserProfile preferences in onCreate and again in onResume, so changes
 * made on other screens apply when this one comes back.
 */
package com.brivorix.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AndroidGPSTrackingActivity extends Activity {
    private static final int NO_GRAVITY = 0;
	private PopupWindow pw;
	/**
	 * Carries the one-second status checker posted by GPSTrackTask; onDestroy removes every
	 * callback on it, which ends the loop.
	 */
	Handler mHandler = new Handler();

	private LayoutInflater inflater;
	private View popupView;
	protected TextView title;
	protected ImageButton btnMusic, btnCamera, btnLock, btnMenu;

	final Context mContext = this;
	String Activity;
	int Screenbacklight;
	int Measurementunits;
	int Voicefeedback;
	TextView workoutTitle;
	TextView gpsfxtxt, speedhdrtxt, lattxt, lontxt, distxt, speedtxt, timnetxt, durtxt, timetxt, datetxt, enrgytxt;
	TextView workoutTypetxt1, workoutTypetxt2;
	String ActivityTitle;
	long startTime;
	long GPSfixTime;
	/**
	 * Holds either 0 or the FLAG_KEEP_SCREEN_ON bit, captured from the window at creation.
	 * onResume clears the flag only when this is 0 and the backlight preference is off.
	 */
	int backlight_state;
	boolean btnStartPressed = false;
	boolean taskInit = true;
	boolean timeinit = true;
	/**
	 * True lets pause, resume, stop and back take effect; false turns each of them into a toast.
	 * Every start and every initActivity reset it to open.
	 */
	boolean lockOpen = true;
	String statusString = "No FIX";
	/**
	 * Makes the GPS-provider check in the status checker run only once per screen. It is saved
	 * across recreation so the settings alert is not shown again after a rotation.
	 */
	boolean SettingsAlertShowed = false;
	boolean isGPSEnabled = false;
	/**
	 * Blocks a second startService/bindService on later ticks while the bind is still pending,
	 * because mBound only turns true in the connection callback.
	 */
	boolean GpsServiceStarted = false;
	/**
	 * Stays 0 until the GPS alert is answered. It becomes 1 after returning from location settings
	 * and -1 after choosing No; either nonzero value lets the service start even with the GPS
	 * provider off.
	 */
	int SelectSettingAlert = 0;
	boolean StartRecord = false;
	boolean googleDrive_Connect;
	boolean hasStopped = true;
	boolean writeForStopped = false;
	boolean calcForUturn = false;
	int UturnCntr = 0;
	String WeatherUrlIcon = "http://www.worldweatheronline.com/images/wsymbols01_png_64/wsymbol_0008_clear_sky_night.png";
	ImageView weatherImage;
	private GPSTracker gps = null;
	Button btnStart, btnStop, btnRecord, btnHistory, btnSendSMS;
	double distance = 0;
	double Dtdistance = 0;
	double maxDtdistance = 0;
	double updDtDistance = 0;
	double calcDtDist = 0;
	double prevDtDist = 0;
	int distupdateperiod = 500;
	int backupRequest;
	int autobackup;
	boolean DriveSaveRequest;
	File sdCard = null;
	File gpsfile = null;
	Writer writer = null;
	File chartfile = null;
	File newchartfile = null;
	Writer chartWriter = null;
	private static final int NOTIFICATION_EX = 1;
	/**
	 * 0 is stopped, 1 is running, 2 is paused. The menu items, title and goal screens open only at
	 * 0, and the status checker skips painting at 2.
	 */
	int appMode = 0;
	boolean calcSpeedEnable = false;
	boolean isGPSFix = false;
	boolean distCalcEnable = false;
	boolean speedDisplay = true;		//speed or pace display
	int altitudecorrect;
	/**
	 * Forces one UI refresh after recreation even while paused, because paused ticks otherwise
	 * never repaint the freshly inflated views. The first refresh clears it.
	 */
	boolean restore_saveinstance_done = false;
	int workoutGoalMode;
	/**
	 * Holds the goal in seconds for mode 1, a distance for mode 2 (compared directly with the km
	 * distance) and a calorie count for mode 3. In interval modes 4 to 7 it is reused as the
	 * elapsed second at which the current interval ends, and it is written back to preferences
	 * whenever it changes.
	 */
	float workoutGoalVal;
	/**
	 * Row counts of the matching tables, END row included. The status checker advances a stage
	 * only while it is below count - 1, so the END row is always the last stage reached.
	 */
	static final int STANDARD_INTERVAL_NUM = 14;	// set to Standard interval number!
	static final int PYRAMID_INTERVAL_NUM = 16;		// set to Pyramid interval number!
	static final int HIGH_INTENS_INTERVAL_NUM = 17;	// set to High intensity interval number!
	/**
	 * Number of My_Interval rows in use, counting the END row that onResume appends. It is set
	 * only in mode 7.
	 */
	int intervalsNumber;
	String myIntervals;
	int workoutTypeSelect = 0;
	int GPSfixMode = 0;
	long zeroTimeFilter = 0;

	double latitude = 0, longitude = 0;
	double lastlat = 0, lastlong = 0;
	double speedAvg = 0;
	double speedMile = 0;
	float speed = 0;
	float lastSpeed = 0;
	float prevSpeed = 0;
	double speedFilter = 0;
	double paceAvg = 0;
	String paceString = "--";

	long lastGpsTime = 0, prevGpsTime = 0;
	long updGpsTime = 0;
	double altitude = 0;
	double lastAltitude = 0;
	double prevAltitude = 0;
	float accuracy = 0;

	double prevLatitude = 0, prevLongitude = 0;
	double lastLongitude = 0, lastLatitude = 0;
	String prevProvider = "";
	String lastProvider = "";
	String provider = "";
	long gpstime = 0;
	long gpsTimeAtZeroSpeed = 0;
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	// best location
	double BestLatitude = 0;
	double BestLongitude = 0;
	float BestAccuracy = 9999;
	long BestGPStime = 0;
	String BestProvider = null;

	double timePassed = 0;
	double distCalcTime = 0;
	double speedTime1 = 0;
	double speedTime2 = 0;
	double timeNeto = 0;
	boolean updateDistAtMove = false;
	int speedCalcStage = 0;
	long zeroTime = 0;
	long curTime = 0;
	long timeMiliseconds = 0;
	long pauseTime = 0;
	long pauseStartTime = 0;
	double calorie = 0;
	int distFilter = 0;
	double distToSMS = 10000;
	int pauseSMScount = 0;
	double lastUpdTime = 0;
	double speedCalc = 0;
	double pace = 0;
	double altCalc = 0;
	boolean medianFltrInit = false;
	String LapsStr = "";
	Location location = new Location("point");

	// workout goal
	static final int WARMUP_INTERVAL = -1;
	static final int LOW_INTENSITY_INTERVAL = 1;
	static final int HIGH_INTENSITY_INTERVAL = 2;
	static final int COOLDOWN_INTERVAL = -2;
	static final int END_INTERVAL = 3;
	/**
	 * My_Interval gets MAX_INTERVALS + 1 rows, so up to 20 parsed user intervals plus the END row
	 * fit.
	 */
	static final int MAX_INTERVALS = 20;
	/**
	 * Static, so every instance of this screen serializes its database insert and close on one
	 * shared monitor.
	 */
	static final Object sDataLock = new Object();
	float remainTimeToGoal = 0;
	float remainDistToGoal = 0;
	float remainCalToGoal = 0;
	boolean GoalReachedSpeeched = false;
	float remainTimeToInterval = 0;
	/**
	 * Row index into the active interval table. -1 means not started, and the next tick then
	 * begins at row 0 with a fresh deadline.
	 */
	int intervalStage = -1;
	/**
	 * Set when a workout starts in modes 4 to 7. It lets the first tick with time remaining
	 * announce the opening stage to the service exactly once, after which it is cleared.
	 */
	boolean intervalProgramStarted = false;

	//Standard interval program sequence
	int Standard_Interval[][] = {
			{ WARMUP_INTERVAL,300 },			//5 minutes
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ COOLDOWN_INTERVAL,300 },			//5 minutes
			{ END_INTERVAL,0 } };				//End of program

	//Pyramid interval program sequence
	int Pyramid_Interval[][]= {
			{ WARMUP_INTERVAL,300 },			//5 minutes = 300 seconds
			{ HIGH_INTENSITY_INTERVAL,30 },		//30 seconds
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute - 60 seconds
			{ HIGH_INTENSITY_INTERVAL,45 },		//45 seconds
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,90 },		//1.5 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,60 },		//1 minute
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,45 },		//45 seconds
			{ LOW_INTENSITY_INTERVAL,60 },		//1 minute
			{ HIGH_INTENSITY_INTERVAL,30 },		//30 seconds
			{ COOLDOWN_INTERVAL,300 },			//5 minutes
			{ END_INTERVAL,0 } };				//End of program

	//High Intensity interval program sequence
	int HighIntens_Interval[][] = {
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ HIGH_INTENSITY_INTERVAL,20 },		//20 seconds
			{ LOW_INTENSITY_INTERVAL,10 },		//10 seconds
			{ END_INTERVAL,0 } };				//End of program

	//user defined interval program sequence
	int My_Interval[][] = new int[MAX_INTERVALS+1][2];
	String[] separated;
	boolean SmsEnable = false;
	TextView recordtxt;
	/**
	 * Mirrors the countdown preference. onActivityResult clears it for a single forwarded click so
	 * that start skips the countdown, and the next onResume reads it back from preferences.
	 */
	boolean countDownTime = true;  
	String timeString = "00:00:00";
	String MyRoute = "";
	String MyChart = "";
	String SmsSendMessage = "";
	String PhoneNumber;
	String SmsMessage;
	String MyAddress;
	DatabaseHandler db;
	int countDown;
	static final int COUNT_DOWN_TIMER_REQUEST = 25;
	String brivorix_data_directory;
	private static final int MY_PERMISSIONS_REQUEST_CAMERA =3;
	int SmsInterval;
  AsyncTask<String, Void, Bitmap> dwnImageTask;
  /**
   * True from onServiceConnected until this screen unbinds. Every service call checks it, and
   * nearly all also check that gps is non-null.
   */
  boolean mBound = false;
	/**
	 * Receives the bound GPSTracker. gps and mBound change only here and at the unbind sites.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The bind intent names GPSTracker, so the binder is cast to its MyBinder type to
			// reach the running service instance.
			GPSTracker.MyBinder binder = (GPSTracker.MyBinder) service;
			gps = binder.getService();
			mBound = true;
		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Nulling gps makes the polling and button code skip all service calls until a new
			// bind succeeds.
			gps = null;
			mBound = false;
		}
	};

    static Handler uiHandler;
@SuppressWarnings("static-access")
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The custom title feature has to be requested before setContentView, and its layout set with
	// setFeatureInt after it; otherwise the title layout is not applied.
	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	setContentView(R.layout.main);
	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_workout_title);

	// make sure title layout is handled
	this.title = (TextView) findViewById(R.id.title);

	 btnMusic = (ImageButton) findViewById(R.id.MusicButton);
	 btnCamera = (ImageButton) findViewById(R.id.CameraButton);
	 btnLock = (ImageButton) findViewById(R.id.LockButton);
	 // The lock stays hidden until a workout runs; both the start path and the restore path make
	 // it visible.
	 btnLock.setVisibility(View.GONE);

	workoutTitle = (TextView)findViewById(R.id.WorkoutId);

	speedtxt = (TextView)findViewById(R.id.speed_value);
	speedhdrtxt = (TextView)findViewById(R.id.speed_text);
	durtxt = (TextView)findViewById(R.id.duration_value);
	enrgytxt = (TextView)findViewById(R.id.energy_value);
	timnetxt = (TextView)findViewById(R.id.timeneto);
	timetxt = (TextView)findViewById(R.id.time_value);
	datetxt = (TextView)findViewById(R.id.date_value);
	gpsfxtxt = (TextView)findViewById(R.id.gpsfix);
	workoutTypetxt1 = (TextView)findViewById(R.id.workoutType_text1);
	workoutTypetxt2 = (TextView)findViewById(R.id.workoutType_text2);

	brivorix_data_directory = getResources().getString(R.string.brivorix_data_directory);

	//check camera existence
	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	    btnCamera.setEnabled(false);
	}

	//get user profile data
	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	try {
		// Masking leaves the keep-screen-on bit or 0; onResume uses this to decide whether
		// clearing the flag is allowed.
		backlight_state = getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
		Measurementunits = prefs.getInt("Measurementunits", 0);
		Activity = prefs.getString("Activity", "Walking");
		Screenbacklight = prefs.getInt("Screenbacklight", 0);
		Voicefeedback = prefs.getInt("Voicefeedback", 0);
		altitudecorrect = prefs.getInt("altitudecorrect", 0);
		workoutGoalMode = prefs.getInt("workoutGoalMode", 0);
		workoutGoalVal = prefs.getFloat("WorkoutGoalVal", 0);
        myIntervals = prefs.getString("MyIntervals", "");
        // A missing "countdown" key reads as 0 and turns the countdown off.
        countDown = prefs.getInt("countdown", 0);
	    	if (countDown == 0)
	    		countDownTime = false;
	    	else
	    		countDownTime = true;
		// Backlight preference 1 keeps the screen on for this window. onResume reapplies the same
		// rule on every return.
		if (Screenbacklight == 1)
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SmsEnable = prefs.getBoolean("SmsEnable", false);
		
	} catch (Exception e) {
        e.printStackTrace();
	}

	ActivityTitle = "Brivorix";
	// Maps the stored activity name to the title icon and text. The "Handcycling" key shows "Hand
	// cycling", and a name outside these cases leaves the title as the layout defines it.
	switch (Activity) {
		case "Walking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.walking1);
			workoutTitle.setText("Walking");
			break;
		case "Running":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.running1);
			workoutTitle.setText("Running");
			break;
		case "Cycling":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bicycle1);
			workoutTitle.setText("Cycling");
			break;
		case "Skiing":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.skiing1);
			workoutTitle.setText("Skiing");
			break;
		case "Mountain biking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.mountain_biking);
			workoutTitle.setText("Mountain biking");
			break;
		case "Hiking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.hiking);
			workoutTitle.setText("Hiking");
			break;
		case "Roller skating":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.roller);
			workoutTitle.setText("Roller skating");
			break;
		case "Rowing":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.rowing);
			workoutTitle.setText("Rowing");
			break;
		case "Other":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.other);
			workoutTitle.setText("Other");
			break;
		case "Nordic walking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.nordic_walking1);
			workoutTitle.setText("Nordic walking");
			break;
		case "Wheelchair":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wheelchair1);
			workoutTitle.setText("Wheelchair");
			break;
		case "Handcycling":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.handcycle1);
			workoutTitle.setText("Hand cycling");
			break;
			
		default:
			break;
	}

	workoutTitle.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The workout chooser opens only when stopped, so the activity type cannot change in
			// the middle of a recording.
			if (appMode == 0) {
				Intent intentWorkout = new Intent(AndroidGPSTrackingActivity.this, WorkoutsActivity.class);
				AndroidGPSTrackingActivity.this.startActivity(intentWorkout);
			}
		}
	});

	gpsfxtxt = (TextView)findViewById(R.id.gpsfix);
	gpsfxtxt.setTextColor(Color.RED);
	btnStart = (Button) findViewById(R.id.btnStart);
	btnStop = (Button) findViewById(R.id.btnStop);
	btnStop.setVisibility(View.GONE);

	uiHandler = new Handler();
	btnStartPressed = false;

	if (savedInstanceState != null)
	{
		restore_saveinstance_done = true;
	 	appMode = savedInstanceState.getInt("appMode");
	 	// Only a running or paused workout restores its state; a stopped screen keeps the field
	 	// defaults.
	 	if (appMode != 0)
	 	{
			// reflect previous app mode condition
			if (appMode == 1)		// Run clicked before screen rotated
			{
				btnStart.setText("PAUSE");
				btnStart.setBackgroundResource(R.drawable.pause_button);
				btnStop.setVisibility(View.GONE);
			}
			else if (appMode == 2)		// Pause clicked before screen rotated
			{
				btnStart.setText("RESUME");
				btnStart.setBackgroundResource(R.drawable.start_button);
				btnStop.setVisibility(View.VISIBLE);
			}
	
	
			lockOpen = savedInstanceState.getBoolean("lockOpen");
			if (lockOpen) 
				btnLock.setImageResource(R.drawable.baseline_lock_open_black_24);
			 else 
				btnLock.setImageResource(R.drawable.baseline_lock_black_24);
			btnLock.setVisibility(View.VISIBLE);

			// Resolved again here because a start after recreation skips the start-button branch
			// that normally sets it.
			sdCard = getExternalFilesDir(null);
			SettingsAlertShowed = savedInstanceState.getBoolean("SettingsAlertShowed");
			isGPSEnabled = savedInstanceState.getBoolean("isGPSEnabled");
			GpsServiceStarted = savedInstanceState.getBoolean("GpsServiceStarted");
			SelectSettingAlert = savedInstanceState.getInt("SelectSettingAlert");
			lastlat = savedInstanceState.getDouble("lastlat");
			lastlong = savedInstanceState.getDouble("lastlong");
			distance = savedInstanceState.getDouble("distance");
			calorie = savedInstanceState.getDouble("calorie");
			speedDisplay = savedInstanceState.getBoolean("speedDisplay");
			LapsStr = savedInstanceState.getString("LapsStr");
			GoalReachedSpeeched = savedInstanceState.getBoolean("GoalReachedSpeeched");
			intervalStage = savedInstanceState.getInt("intervalStage");
	 	}
	}

	try {
			Thread.sleep(50);
	} catch (InterruptedException e1) {
			e1.printStackTrace();
	}
	// Starts the one-second polling loop. It reposts itself on mHandler and keeps running until
	// onDestroy removes it.
	GPSTrackTask();

	// Button handlers
	btnStart.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		// appMode 0 starts a workout, 1 pauses it and 2 resumes it, each moving the button to its
		// next label and drawable.
		if (appMode == 0)				//start
		{
			// With the countdown on, starting waits for CountDownTimerActivity. On RESULT_OK,
			// onActivityResult clears countDownTime and clicks this button again, which takes the
			// else branch.
			if (countDownTime)	{
			    Intent intentCountDown = new Intent(AndroidGPSTrackingActivity.this, CountDownTimerActivity.class);
			    AndroidGPSTrackingActivity.this.startActivityForResult(intentCountDown, COUNT_DOWN_TIMER_REQUEST);
			}
			else
			{
				btnStart.setText("PAUSE");
				btnStart.setBackgroundResource(R.drawable.pause_button);
				btnStop.setVisibility(View.GONE);
				lockOpen = true;
				btnLock.setImageResource(R.drawable.baseline_lock_open_black_24);
				btnLock.setVisibility(View.VISIBLE);
				sdCard = getExternalFilesDir(null);
			
			    // Modes 4 to 7 are the interval programs; the flag asks the status checker to
			    // announce the first stage.
			    if (workoutGoalMode >= 4 && workoutGoalMode <= 7)
			    intervalProgramStarted = true;
			    
				if (mBound)
					if (gps != null) {			// gps service in use
						// The service is reset and then started, so a new recording does not carry
						// values over from a previous one.
						gps.initService();
		    			gps.startService();
					}
		
				appMode = 1;
			}
		}
		else if (appMode == 1)		// Run clicked before
		{						// toggle from run to pause
		    // Pausing and resuming require the lock to be open; while locked, the toast is the
		    // only effect.
		    if (lockOpen)
			{
	        	btnStart.setText("RESUME");
	        	btnStart.setBackgroundResource(R.drawable.start_button);
	        	btnStop.setVisibility(View.VISIBLE);
	        	pauseStartTime = SystemClock.elapsedRealtime();
	        	
	            if (mBound){
                    if (gps != null)			// gps service in use
                	    gps.pauseService();
	            }
        		appMode = 2;
		    }
		    else
		    	Toast.makeText(getApplicationContext(), "Touch the Lock button first !!", Toast.LENGTH_SHORT).show();
	    }
		else if(appMode == 2)		//Pause - Resume
		{ 
		    if (lockOpen) 			//toggle from pause to run
			{ 
			 	btnStart.setText("PAUSE");
				btnStart.setBackgroundResource(R.drawable.pause_button);
				btnStop.setVisibility(View.GONE);

		        if (mBound){
                    if (gps != null)			// gps service in use
                	    gps.resumeService();
		        }
				appMode = 1;
			}
		    else
		    	Toast.makeText(getApplicationContext(), "Touch the Lock button first !!", Toast.LENGTH_SHORT).show();				
		}
	}
	});


	btnMusic.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// API 15 and later open the default music app through a selector intent with the music
			// category, while older versions use the legacy music-player action. A missing handler
			// is caught and only logged.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,Intent.CATEGORY_APP_MUSIC);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					startActivity(i);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else {
				Intent i = new Intent("android.intent.action.MUSIC_PLAYER");
		        try
		        {
		        	startActivity(i);
		        } catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
			}
		}
	});

	btnCamera.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// On API 23 and later the camera permission is checked at run time; when it has to be
			// requested, the capture resumes in onRequestPermissionsResult.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			{
				if (ContextCompat.checkSelfPermission(AndroidGPSTrackingActivity.this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) 
				{
					// Camera permission has not been granted
					ActivityCompat.requestPermissions(AndroidGPSTrackingActivity.this,
					new String[]{Manifest.permission.CAMERA},
							MY_PERMISSIONS_REQUEST_CAMERA);
				}
				else // permission granted
				{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 0);
				}
			}
			else
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 0);
			}

		}
	});

	btnLock.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggling only flips the flag and its icon; pause, resume, stop and back read the
			// flag when they are pressed.
			lockOpen = !lockOpen;
			if (lockOpen)
				btnLock.setImageResource(R.drawable.baseline_lock_open_black_24);
			else
				btnLock.setImageResource(R.drawable.baseline_lock_black_24);
		}
	});

	btnStop.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
			// Stop is shown only while paused and still needs the lock open before it saves the
			// workout.
			if (lockOpen) {
				StopButtonPressed();
			} else
				Toast.makeText(getApplicationContext(), "Touch the Lock button first !!", Toast.LENGTH_SHORT).show();
		}
	});
}			//end onCreate


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only the camera request code is handled. A cancelled request arrives with empty results
		// and falls into the denied toast.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA	: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted, open the camera
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, 0);
				} else {
					// permission denied
					Toast.makeText(getApplicationContext(), "Camera permission was denied", Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}
	
	//saves status across configuration changes
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
			// Stores the mode, lock and goal progress so that onCreate can rebuild a running or
			// paused workout after a configuration change.
			savedInstanceState.putInt("appMode", appMode);
			savedInstanceState.putBoolean("lockOpen", lockOpen);
			savedInstanceState.putBoolean("SettingsAlertShowed", SettingsAlertShowed);
			savedInstanceState.putBoolean("isGPSEnabled", isGPSEnabled);
			savedInstanceState.putBoolean("GpsServiceStarted", GpsServiceStarted);
			savedInstanceState.putInt("SelectSettingAlert",SelectSettingAlert);
			savedInstanceState.putDouble("lastlat",lastlat);
			savedInstanceState.putDouble("lastlong",lastlong);
			savedInstanceState.putDouble("distance",distance);
			savedInstanceState.putDouble("calorie",calorie);
			savedInstanceState.putBoolean("speedDisplay",speedDisplay);
			savedInstanceState.putString("LapsStr",LapsStr);
			savedInstanceState.putBoolean("GoalReachedSpeeched",GoalReachedSpeeched);
			savedInstanceState.putInt("intervalStage",intervalStage);
			savedInstanceState.putString("MyIntervals", myIntervals);
			super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Splits the "MyIntervals" text on commas. A token starting with H becomes a high-intensity
	 * row and any other first letter a low-intensity row, and the rest of the token is the
	 * duration in seconds. For example, "H60,L30" fills {2,60} and {1,30} and returns 2. An empty
	 * string throws on the substring and returns 0.
	 */
	public int parseMyIntervals() {
        int k = 0;
        try {
            separated = myIntervals.split(",");
            int count = separated.length;
            if (count > 0) {
                int i;
                String secondsText;
                int seconds;
                for (i = 0; i < count; i++) {
                    if (separated[i].startsWith("H")) {
                        My_Interval[i][0] = HIGH_INTENSITY_INTERVAL;
                    } else {
                        My_Interval[i][0] = LOW_INTENSITY_INTERVAL;
                    }
                    // Drops the type letter, so "H60" leaves "60".
                    secondsText = separated[i].substring(1, separated[i].length());

                    seconds = Integer.parseInt(secondsText);
                    My_Interval[i][1] = seconds;

                }
            }
            // k is assigned only after every token has parsed, so any exception makes the method
            // return 0 and onResume puts END at row 0.
            k = count;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return k;
    }
	@Override
	protected void onStart() {
	    super.onStart();		
	}


	@Override
public void onResume() {
	super.onResume();
	
	final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
	Activity = prefs.getString("Activity", "Walking");
	Measurementunits = prefs.getInt("Measurementunits", 0);
	Screenbacklight = prefs.getInt("Screenbacklight", 0);
	altitudecorrect = prefs.getInt("altitudecorrect", 0);
	workoutGoalMode = prefs.getInt("workoutGoalMode", 0);
	workoutGoalVal = prefs.getFloat("WorkoutGoalVal", 0);
    myIntervals = prefs.getString("MyIntervals", "");
	backupRequest = prefs.getInt("BackupRequest", 0);
	autobackup = prefs.getInt("AutoBackup", 0);
	DriveSaveRequest = prefs.getBoolean("DriveSaveRequest", false);
	googleDrive_Connect = prefs.getBoolean("googleDriveConnect", false);
    countDown = prefs.getInt("countdown", 0);
    if (countDown == 0)
    	countDownTime = false;
    else
    	countDownTime = true;
    
	// Appends the END row after the parsed intervals. With two parsed rows, END goes to row 2 and
	// intervalsNumber becomes 3.
	if (workoutGoalMode == 7){
        intervalsNumber = parseMyIntervals();
	    My_Interval[intervalsNumber][0] = END_INTERVAL;			// add END_INTERVAL at end of My_interval
	    My_Interval[intervalsNumber][1] = 0;
		intervalsNumber++;
	}

	// With the preference off, the flag is cleared only if the window did not already have it at
	// creation.
	if (Screenbacklight == 0 )	{	
		if (backlight_state == 0 )		//backlight off
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	else	//Screenbacklight = 1
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
	   			 android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 
	// The lock icon is shown again only for a running or paused workout.
	if (appMode != 0)
	{
		if (lockOpen)
			btnLock.setImageResource(R.drawable.baseline_lock_open_black_24);
		 else 
			btnLock.setImageResource(R.drawable.baseline_lock_black_24);
		btnLock.setVisibility(View.VISIBLE);
	}

	SmsEnable = prefs.getBoolean("SmsEnable", false);
	ActivityTitle = "Brivorix";
	// A stopped workout unbinds and stops the service, and a destroyed screen unbinds, so an
	// unbound screen lets the status checker start and bind the service again.
	if (!mBound)
		GpsServiceStarted = false;
	switch (Activity) {
		case "Walking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.walking1);
			workoutTitle.setText("Walking");
			break;
		case "Running":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.running1);
			workoutTitle.setText("Running");
			break;
		case "Cycling":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bicycle1);
			workoutTitle.setText("Cycling");
			break;
		case "Skiing":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.skiing1);
			workoutTitle.setText("Skiing");
			break;
		case "Mountain biking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.mountain_biking);
			workoutTitle.setText("Mountain biking");
			break;
		case "Hiking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.hiking);
			workoutTitle.setText("Hiking");
			break;
		case "Roller skating":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.roller);
			workoutTitle.setText("Roller skating");
			break;
		case "Rowing":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.rowing);
			workoutTitle.setText("Rowing");
			break;
		case "Other":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.other);
			workoutTitle.setText("Other");
			break;
		case "Nordic walking":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.nordic_walking1);
			workoutTitle.setText("Nordic walking");
			break;
		case "Wheelchair":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wheelchair1);
			workoutTitle.setText("Wheelchair");
			break;
		case "Handcycling":
			workoutTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.handcycle1);
			workoutTitle.setText("Hand cycling");
			break;
		default:
			break;
	}
}

/**
 * Posts a runnable that repeats every second on mHandler. Each tick checks the GPS provider once,
 * starts and binds the service when allowed, copies the service's current values into fields, and
 * unless the workout is paused repaints distance, speed or pace, duration, calories, date and fix
 * state. It then advances the workout goal or interval program, tells the service when a goal is
 * reached or a stage changes, and reposts itself.
 */
public void GPSTrackTask() {
	Runnable mStatusChecker = new Runnable() {
    @Override
    public void run() {
	    // Checks the GPS provider only on the first tick. When it is off, the settings alert
	    // opens, and the service start below waits until that alert is answered.
	    if (!SettingsAlertShowed) {
	        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		    isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	        if ( !isGPSEnabled ) {
	        	showSettingsAlert();
	        }
	        SettingsAlertShowed = true;
	    }
	
        if (!mBound)
        {
            // The service starts with GPS enabled or once the user has answered the alert either
            // way, so declining settings still lets tracking run on other providers.
            if (isGPSEnabled || (SelectSettingAlert == 1 ) || (SelectSettingAlert == -1))  {
                if (!GpsServiceStarted)  {
                    startService(new Intent(AndroidGPSTrackingActivity.this, GPSTracker.class));
                    bindService(new Intent(AndroidGPSTrackingActivity.this,GPSTracker.class), mConnection, Context.BIND_AUTO_CREATE);
                    GpsServiceStarted = true;
                }
            }
        }
		// All displayed figures come from the service; this screen does no location math of its
		// own.
		if (mBound)
		{
			if (gps != null)			// gps service in use
			{
				isGPSFix = gps.getGPSfix();
    			if (isGPSFix)
    				statusString = "GPS FIX";
    			else
    				statusString = "NO FIX";
    				
    			provider = gps.getProvider();
    			if (provider == null)
    				provider = "";
    			latitude = gps.getLatitude();
    			longitude = gps.getLongitude();
    			distance = gps.getDistance();
				paceString = gps.getPace();
    			timeString = gps.getDuration();
	    		speedCalc = gps.getSpeedCalc();
	    		speedAvg = gps.getSpeedAvg();
	    		speedMile = speedAvg * 0.621376;
	    		timeNeto = gps.getTimeNeto();
	    		calorie = gps.getCalorie();
	    	}
		}
		
		// Paused ticks keep the last painted values, except for the single forced repaint after
		// recreation.
		if ((appMode != 2 ) || restore_saveinstance_done)
		{
			restore_saveinstance_done = false;
			//update GUI
			if (Measurementunits == 0) {
                distxt = (TextView) findViewById(R.id.distance_value);
                String mstr = String.format("%.2f", distance) + " km" ;
                int pos = mstr.indexOf("km");
                Spannable WordtoSpan = new SpannableString(mstr);
                WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                distxt.setText(WordtoSpan);
				if (speedDisplay)
				{   //speedDisplay is true
					mstr = "SPEED/PACE" ;
					WordtoSpan = new SpannableString(mstr);
					// In speed mode the "/PACE" part (characters 5 to 10) is shrunk; in pace mode
					// "SPEED/" (characters 0 to 6) is shrunk, so the active word stays at full
					// size.
					WordtoSpan.setSpan (new RelativeSizeSpan(0.6f), 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					speedhdrtxt.setText(WordtoSpan);
					mstr = String.format("%.1f", speedCalc) + " km/h";
					pos = mstr.indexOf("km/h");
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
				{   //speedDisplay is false
					mstr = "SPEED/PACE" ;
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.6f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					speedhdrtxt.setText(WordtoSpan);
					mstr = paceString + " min/km";
					pos = mstr.indexOf("min/km");
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
                speedtxt.setText(WordtoSpan);
            }
            else
            {
            	//Measurementunits = miles
                distxt = (TextView) findViewById(R.id.distance_value);
                // Converts km to miles with 0.6213712; for example, 5.00 km shows as 3.11 mi.
                String mstr = String.format("%.2f", distance * 0.6213712) + " mi" ;
                int pos = mstr.indexOf("mi");
                Spannable WordtoSpan = new SpannableString(mstr);
                WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                distxt.setText(WordtoSpan);
				if (speedDisplay)
				{
					//speedDisplay is true
					mstr = "SPEED/PACE" ;
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.6f), 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					speedhdrtxt.setText(WordtoSpan);
					mstr = String.format("%.1f", speedCalc * 0.6213762) + " mph" ;
					pos = mstr.indexOf("mph");
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
				{
					//speedDisplay is false
					mstr = "SPEED/PACE" ;
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.6f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					speedhdrtxt.setText(WordtoSpan);
					mstr = paceString + " min/mi";
					pos = mstr.indexOf("min/mi");
					WordtoSpan = new SpannableString(mstr);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

                speedtxt.setText(WordtoSpan);				
            }
		
			durtxt.setText(timeString);

			// Calories are rounded to a whole number, so 123.6 shows as "124 kcal".
			String mstr = String.format("%d", (int)Math.round(calorie)) + " kcal" ;
			int pos = mstr.indexOf("kcal");
			Spannable WordtoSpan = new SpannableString(mstr);
			WordtoSpan.setSpan (new RelativeSizeSpan(0.5f), pos, pos+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			enrgytxt.setText(WordtoSpan);

			//date and time
			String FullDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()); 
			// The "dd/MM/yyyy HH:mm" text is cut at fixed offsets: day 0-2, month 3-5, year 6-10,
			// and " HH:mm" from 10 with its leading space. The date part is then re-rendered in
			// the device's default date format.
			int yearrec = Integer.valueOf(FullDate.substring(6,10)).intValue();
			int monthrec = Integer.valueOf(FullDate.substring(3,5)).intValue();
			int dayrec = Integer.valueOf(FullDate.substring(0,2)).intValue();
			// GregorianCalendar months are zero-based, so the parsed month is reduced by one.
			Calendar cal = new GregorianCalendar(yearrec,monthrec-1,dayrec);
			DateFormat sdf = DateFormat.getDateInstance();
			String formattedDate = sdf.format(cal.getTime());
			datetxt.setText("");
			String FullTime = FullDate.substring(10,FullDate.length());

			timetxt.setText(formattedDate + FullTime);
			//end date and time
				 
			int icondrawabale;
			// The SMS icon sits to the left of the fix indicator only while SMS is enabled; a
			// resource id of 0 means no icon.
			if (SmsEnable) {
				icondrawabale = R.drawable.sms_small;
			}
			else
				icondrawabale = 0;
				if (statusString.equals("GPS FIX")) {
					gpsfxtxt.setText(" ");
					gpsfxtxt.setCompoundDrawablesWithIntrinsicBounds(icondrawabale, 0, R.drawable.gps_green_small, 0);
				} else {
					gpsfxtxt.setText(" ");
					gpsfxtxt.setCompoundDrawablesWithIntrinsicBounds(icondrawabale, 0, R.drawable.gps_red_small, 0);
				}
		
			// This placeholder is shown whenever the remaining value is not positive.
			String goalString = "--:--:--";
			if (workoutGoalMode == 1)	//workout goal is time
			{
				// calculating remaining time  
				String[]  separatedTime  = timeString.split(":");
				// The service duration is "HH:MM:SS". If any part is not a number, all three reset
				// to zero, which shows the full goal as remaining. For example, "00:12:30" gives
				// 750 seconds, and with a 1800-second goal "00:17:30" is left.
				int gethour = 0, getmin = 0, getsec = 0;
				try {
					gethour = Integer.parseInt(separatedTime[0]);
					getmin = Integer.parseInt(separatedTime[1]);
					getsec = Integer.parseInt(separatedTime[2]);
				}
				catch (NumberFormatException e) {
					gethour = 0;
					getmin = 0;
					getsec = 0;
				}
  
    			float timeRun = gethour * 3600 + getmin * 60 + getsec;
				remainTimeToGoal = workoutGoalVal - timeRun;
				//check for alarm when workout goal is reached 
				if (remainTimeToGoal > 0)
					goalString = formatInterval((long)remainTimeToGoal, true);
			else
    		{
    			if (mBound && gps != null)			// gps service in use
    			{
					// The service is told about the reached goal only once per workout;
					// initActivity clears the guard for the next one.
					if (!GoalReachedSpeeched)
					{
					gps.SetTimeGoalIsReached();
    				GoalReachedSpeeched = true;
					}
    			}
    		}

				workoutTypetxt1.setText("TIME LEFT");
				workoutTypetxt1.setTextColor(Color.BLUE);
				workoutTypetxt2.setText(goalString);
				workoutTypetxt2.setTextColor(Color.BLACK);
			}
			else if (workoutGoalMode == 2)	//workout goal is distance
			{
				//calculating remaining distance
				remainDistToGoal = (float) (workoutGoalVal - distance);
            	if(Measurementunits == 1) {
				// Miles are shown by dividing the remaining km by 1.60934; for example, goal 5
				// minus 3.2 gives 1.80 km, shown as 1.12 mi.
				if(remainDistToGoal > 0)
				{
					//change to miles
					goalString = String.format("%.2f", remainDistToGoal / 1.60934) + " mi";
				}
				else
				{
					goalString = "-.-- mi";
					if (mBound && gps != null)			// gps service in use
					{
						if (!GoalReachedSpeeched)
						{
						gps.SetDistGoalIsReached();
    					GoalReachedSpeeched = true;
						}
    				}
				}
        		pos = goalString.indexOf("mi");
        		WordtoSpan = new SpannableString(goalString);
        		WordtoSpan.setSpan (new RelativeSizeSpan(0.8f), pos, pos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				workoutTypetxt1.setText("DIST LEFT");
				workoutTypetxt1.setTextColor(Color.BLUE);
				workoutTypetxt2.setText(WordtoSpan);
				workoutTypetxt2.setTextColor(Color.BLACK);
            	}
           		else {
		           	//Measurementunits is km
           			if (remainDistToGoal > 0 )
					{
						goalString = String.format("%.2f", remainDistToGoal) + " km";
					}
					else
					{
						goalString = "-.-- km";
						if (mBound && gps != null)			// gps service in use
						{
          					if (!GoalReachedSpeeched)
    						{
							gps.SetDistGoalIsReached();
    	        				GoalReachedSpeeched = true;
    						}
						}
    				}

					pos = goalString.indexOf("km");
					WordtoSpan = new SpannableString(goalString);
					WordtoSpan.setSpan (new RelativeSizeSpan(0.8f), pos, pos+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					workoutTypetxt1.setText("DIST LEFT");
					workoutTypetxt1.setTextColor(Color.BLUE);
					workoutTypetxt2.setText(WordtoSpan);
					workoutTypetxt2.setTextColor(Color.BLACK);
				}
			}
			else if (workoutGoalMode == 3)	//workout goal is calorie
			{
				//calculating remaining calorie
				remainCalToGoal = workoutGoalVal - (int)Math.round(calorie);
            	
				// The remaining value is the goal minus the rounded calories, cut to an int for
				// display; with a 300 goal and 120.4 burned, "180 kcal" shows.
				if (remainCalToGoal > 0 )
					goalString =  String.format("%d", (int)remainCalToGoal) + " kcal" ;
				else
				{
					goalString = "--- kcal";
					if (mBound && gps != null)			// gps service in use
					{
						if (!GoalReachedSpeeched)
						{
						gps.SetCalGoalIsReached();
    					GoalReachedSpeeched = true;
						}
    				}
				}

				workoutTypetxt1.setText("CAL LEFT");
				workoutTypetxt1.setTextColor(Color.BLUE);
				//adding calorie
				pos = goalString.indexOf("kcal");
            	WordtoSpan = new SpannableString(goalString);
            	WordtoSpan.setSpan (new RelativeSizeSpan(0.8f), pos, pos+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				workoutTypetxt2.setText(WordtoSpan);
				workoutTypetxt2.setTextColor(Color.BLACK);
			}
			else if (workoutGoalMode == 0)	//workout goal mode is off (basic workout)
			{
				workoutTypetxt1.setText("BASIC");
				workoutTypetxt1.setTextColor(Color.rgb(128, 0, 128)); //purple
				workoutTypetxt2.setText("WORKOUT");
				workoutTypetxt2.setTextColor(Color.rgb(128, 0, 128)); //purple
			}
			else if (workoutGoalMode >= 4 && workoutGoalMode <= 7)	//Interval program
			{
								
				workoutTypetxt1.setTextColor(Color.BLUE);
				//calculating remaining time  
				String[]  separatedTime = timeString.split(":");
				int gethour = 0, getmin = 0, getsec = 0;
				try {
						gethour = Integer.parseInt(separatedTime[0]);
						getmin = Integer.parseInt(separatedTime[1]);
						getsec = Integer.parseInt(separatedTime[2]);
				}
				catch (NumberFormatException e) {
						gethour = 0;
						getmin = 0;
						getsec = 0;
				}
  
				// Elapsed seconds from the service duration, used as the clock for every interval
				// deadline below.
				float timeRun = gethour * 3600 + getmin * 60 + getsec;
				
				// Each new interval deadline is saved to preferences, so the workoutGoalVal that
				// onResume rereads keeps the current deadline rather than an older value.
				SharedPreferences sharedPref = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
				if (workoutGoalMode == 4 )		//standard interval
				{
				
					// Starting the standard program at row 0: with elapsed 0, the deadline is 300,
					// ending the five-minute warm-up.
					if ((intervalStage < 0) || (workoutGoalVal < 0))
					{
						intervalStage = 0;
						workoutGoalVal = Standard_Interval[intervalStage][1] + timeRun;
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putFloat("WorkoutGoalVal", workoutGoalVal);
						editor.apply();
					}
					remainTimeToInterval = workoutGoalVal - timeRun;
					// While time remains, the countdown shows that interval's remaining seconds,
					// and the opening stage is announced once if the workout has just started.
					if (remainTimeToInterval > 0 )
					{
						goalString = formatInterval((long)remainTimeToInterval, true);
						//calling workout interval function
						if (intervalProgramStarted)
						{
							if (mBound && gps != null)			// gps service in use
							{
    							if (Standard_Interval[intervalStage][0]  == WARMUP_INTERVAL)
    							{
        							gps.SetIntervalWarmUp();
    							}
    						}
							intervalProgramStarted = false;
						}
					}
					else
					{
						// When the deadline passes, the stage moves to the next row and the new
						// deadline is the current elapsed time plus that row's duration. For
						// example, at elapsed 300, stage 1 runs to 360 and the service is told
						// high intensity. At the END row nothing advances, and its 0 duration
						// keeps the remaining time at or below zero.
						if (intervalStage < STANDARD_INTERVAL_NUM - 1)		//change interval
						{
						intervalStage++;
						workoutGoalVal = timeRun + Standard_Interval[intervalStage][1] ;
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putFloat("WorkoutGoalVal", workoutGoalVal);
						editor.apply();
						
						if (mBound && gps != null)			// gps service in use
						{
    						if (Standard_Interval[intervalStage][0]  == WARMUP_INTERVAL)
    						{
        						gps.SetIntervalWarmUp();
    						}
    						else if (Standard_Interval[intervalStage][0]  == HIGH_INTENSITY_INTERVAL)
    						{
        						gps.SetIntervalHighIntensity();
    						}
    						else if (Standard_Interval[intervalStage][0]  == LOW_INTENSITY_INTERVAL)
    						{
        						gps.SetIntervalLowIntensity();
			        		}
    						else if (Standard_Interval[intervalStage][0]  == COOLDOWN_INTERVAL)
    						{
        						gps.SetIntervalCoolDown();
			        		}
    						else if (Standard_Interval[intervalStage][0]  == END_INTERVAL)
    						{
        						gps.SetIntervalGoalIsReached();
			        		}
    					}
						}
					}
					// Labels the current stage from the table code; warm-up, cooldown and end all
					// read "LOW INTS".
					if (Standard_Interval[intervalStage][0] == WARMUP_INTERVAL) 		workoutTypetxt1.setText("LOW INTS");			//"WARMUP"
					else if (Standard_Interval[intervalStage][0] == HIGH_INTENSITY_INTERVAL) workoutTypetxt1.setText("HIGH INTS");			//"HIGH"
					else if (Standard_Interval[intervalStage][0] == LOW_INTENSITY_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"LOW"
					else if (Standard_Interval[intervalStage][0] == COOLDOWN_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"COOLDOWN"
					else if (Standard_Interval[intervalStage][0] == END_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"END"
				}
				else if (workoutGoalMode == 5 )		//Pyramid interval
				{
					// Same deadline scheme as the standard program, applied to the pyramid table
					// of 16 rows.
					if ((intervalStage < 0) || (workoutGoalVal < 0))
					{
						intervalStage = 0;
						workoutGoalVal = Pyramid_Interval[intervalStage][1] + timeRun;
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putFloat("WorkoutGoalVal", workoutGoalVal);
						editor.apply();
					}
					remainTimeToInterval = workoutGoalVal - timeRun;
					if (remainTimeToInterval > 0 )
					{
						goalString = formatInterval((long)remainTimeToInterval, true);
						if (intervalProgramStarted)
						{

				        	//calling workout interval function
				        	if (mBound && gps != null)			// gps service in use
							{
    							if (Pyramid_Interval[intervalStage][0] == WARMUP_INTERVAL)
    							{
        							gps.SetIntervalWarmUp();
    							}
    						}
			        		
							intervalProgramStarted = false;
						}
					}
					else
					{
						if (intervalStage < PYRAMID_INTERVAL_NUM - 1 )
						{
							intervalStage++;
							workoutGoalVal =  timeRun + Pyramid_Interval[intervalStage][1];
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putFloat("WorkoutGoalVal", workoutGoalVal);
							editor.apply();

	        				//calling workout interval function
	        				if (mBound && gps != null)			// gps service in use
							{
    							if (Pyramid_Interval[intervalStage][0] == WARMUP_INTERVAL)
    							{
        							gps.SetIntervalWarmUp();
    							}
    							else if (Pyramid_Interval[intervalStage][0]  == HIGH_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalHighIntensity();
    							}
    							else if (Pyramid_Interval[intervalStage][0]  == LOW_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalLowIntensity();
			        			}
    							else if (Pyramid_Interval[intervalStage][0]  == COOLDOWN_INTERVAL)
    							{
        							gps.SetIntervalCoolDown();
			        			}
    							else if (Pyramid_Interval[intervalStage][0]  == END_INTERVAL)
    							{
        							gps.SetIntervalGoalIsReached();
			        			}
    						}
						}	
					}
					if (Pyramid_Interval[intervalStage][0] == WARMUP_INTERVAL) workoutTypetxt1.setText("LOW INTS");			//"WARMUP"
					else if (Pyramid_Interval[intervalStage][0] == HIGH_INTENSITY_INTERVAL) workoutTypetxt1.setText("HIGH INTS");			//"HIGH"
					else if (Pyramid_Interval[intervalStage][0] == LOW_INTENSITY_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"LOW"
					else if (Pyramid_Interval[intervalStage][0] == COOLDOWN_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"COOLDOWN"
					else if (Pyramid_Interval[intervalStage][0] == END_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"END"
				}
				else if (workoutGoalMode == 6 )		//High Intensity interval
				{
					// Same deadline scheme on the 17-row high-intensity table, which has no
					// warm-up and starts on a high row.
					if ((intervalStage < 0) || (workoutGoalVal < 0))
					{
						intervalStage = 0;
						workoutGoalVal = HighIntens_Interval[intervalStage][1] + timeRun;
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putFloat("WorkoutGoalVal", workoutGoalVal);
						editor.apply();
					}
					remainTimeToInterval = workoutGoalVal - timeRun;
					if (remainTimeToInterval > 0 )
					{
						goalString = formatInterval((long)remainTimeToInterval, true);
						if (intervalProgramStarted)
						{

				     		//calling workout interval function
							if (mBound && gps != null)			// gps service in use
							{
    							// The announcement on the first tick checks for a high row because
    							// row 0 of this table is high intensity.
    							if (HighIntens_Interval[intervalStage][0] == HIGH_INTENSITY_INTERVAL) 
								{
        							gps.SetIntervalHighIntensity();
    							}
    						}
			        		
			        		intervalProgramStarted = false;
						}
					}
					else
					{
						if (intervalStage < HIGH_INTENS_INTERVAL_NUM - 1)
						{
							intervalStage++;
							workoutGoalVal = timeRun + HighIntens_Interval[intervalStage][1] ;
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putFloat("WorkoutGoalVal", workoutGoalVal);
							editor.apply();

			        		//calling workout interval function
							if (mBound && gps != null)			// gps service in use
							{
    							if (HighIntens_Interval[intervalStage][0] == WARMUP_INTERVAL)
    							{
        							gps.SetIntervalWarmUp();
    							}
								else if (HighIntens_Interval[intervalStage][0]  == HIGH_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalHighIntensity();
    							}
								else if (HighIntens_Interval[intervalStage][0]  == LOW_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalLowIntensity();
			        			}
								else if (HighIntens_Interval[intervalStage][0]  == COOLDOWN_INTERVAL)
    							{
        							gps.SetIntervalCoolDown();
			        			}
								else if (HighIntens_Interval[intervalStage][0]  == END_INTERVAL)
    							{
        							gps.SetIntervalGoalIsReached();
			        			}
    							
    						}
						}
					}
					if (HighIntens_Interval[intervalStage][0] == WARMUP_INTERVAL) workoutTypetxt1.setText("LOW INTS");			//"WARMUP"
					else if (HighIntens_Interval[intervalStage][0] == HIGH_INTENSITY_INTERVAL) workoutTypetxt1.setText("HIGH INTS");			//"HIGH"
					else if (HighIntens_Interval[intervalStage][0] == LOW_INTENSITY_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"LOW"
					else if (HighIntens_Interval[intervalStage][0] == COOLDOWN_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"COOLDOWN"
					else if (HighIntens_Interval[intervalStage][0] == END_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"END"
				}
				else if (workoutGoalMode == 7)		//My interval
				{
					// Custom programs use the parsed My_Interval rows. These hold only high and
					// low codes plus the appended END row, so the first announcement checks only
					// for those two.
					if ((intervalStage < 0) || (workoutGoalVal < 0))
					{
						intervalStage = 0;
						workoutGoalVal = My_Interval[intervalStage][1] + timeRun;
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putFloat("WorkoutGoalVal", workoutGoalVal);
						editor.apply();
					}
					remainTimeToInterval = workoutGoalVal - timeRun;
					if (remainTimeToInterval > 0 )
					{
						goalString = formatInterval((long)remainTimeToInterval, true);
						if (intervalProgramStarted)
						{
				     		//calling workout interval function
				     		if (mBound && gps != null)			// gps service in use
				     		{
    							if  (My_Interval[intervalStage][0] == HIGH_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalHighIntensity();
    							}
								else if (My_Interval[intervalStage][0] == LOW_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalLowIntensity();
			        			}
    						}

				        	intervalProgramStarted = false;
						}
					}
					else
					{
						// Advancing stops at intervalsNumber - 1, which is the appended END row.
						if (intervalStage < intervalsNumber - 1)			//change interval
						{
							intervalStage++;
							workoutGoalVal = timeRun + My_Interval[intervalStage][1] ;
							SharedPreferences.Editor editor = sharedPref.edit();
							editor.putFloat("WorkoutGoalVal", workoutGoalVal);
							editor.apply();

	        				//calling workout interval function
	        				if (mBound && gps != null)			// gps service in use
							{
    							if (My_Interval[intervalStage][0] == WARMUP_INTERVAL)
    							{
        							gps.SetIntervalWarmUp();
    							}
								else if (My_Interval[intervalStage][0]  == HIGH_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalHighIntensity();
    							}
								else if (My_Interval[intervalStage][0]  == LOW_INTENSITY_INTERVAL)
    							{
        							gps.SetIntervalLowIntensity();
			        			}
								else if (My_Interval[intervalStage][0]  == COOLDOWN_INTERVAL)
    							{
        							gps.SetIntervalCoolDown();
			        			}
								else if (My_Interval[intervalStage][0]  == END_INTERVAL)
    							{
        							gps.SetIntervalGoalIsReached();
			        			}
    						}
						}
					}
					if (My_Interval[intervalStage][0] == WARMUP_INTERVAL) workoutTypetxt1.setText("LOW INTS");			//"WARMUP"
					else if (My_Interval[intervalStage][0] == HIGH_INTENSITY_INTERVAL) workoutTypetxt1.setText("HIGH INTS");			//"HIGH"
					else if (My_Interval[intervalStage][0] == LOW_INTENSITY_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"LOW"
					else if (My_Interval[intervalStage][0] == COOLDOWN_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"COOLDOWN"
					else if (My_Interval[intervalStage][0] == END_INTERVAL)
						workoutTypetxt1.setText("LOW INTS");			//"END"
				}

				else {
					// Reached only for a mode outside 4 to 7, which the enclosing condition rules
					// out.
					goalString = "00:00:00";
				}
				workoutTypetxt2.setText(goalString);
				workoutTypetxt2.setTextColor(Color.BLACK);
		    }
		}	
		// Reposting happens on every tick in every mode, so the loop runs until onDestroy removes
		// it.
		mHandler.postDelayed(this, 1000);
	}
	};
	mHandler.post(mStatusChecker);
}

	/**
	 * Splits seconds into hours, minutes and seconds; for example, 3725 gives "01:02:05" with
	 * hours. Without hours, 0 gives "--", any value of an hour or more gives "59:59", and anything
	 * else gives "MM:SS".
	 */
	private static String formatInterval(long timeRunInSeconds, boolean includeHours) {
		// convert total seconds to hours, minutes, seconds
		long hours = timeRunInSeconds / 3600;
		long remainder = timeRunInSeconds % 3600;
		long minutes = remainder / 60;
		long seconds = remainder % 60;

		// if we want to format as HH:MM:SS
		if (includeHours) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			// otherwise, format as MM:SS
			if (timeRunInSeconds == 0) {
				return "--";
			} else if (hours > 0) {
				return "59:59"; // clamp if an hour or more
			} else {
				return String.format("%02d:%02d", minutes, seconds);
			}
		}
	}

	/**
	 * Saves and ends the workout. The service is stopped and its laps are read first, then the
	 * route and chart files are sampled and one Workout row is inserted with the current totals.
	 * Only after the insert are the backup flags set and the service and screen reset, then the
	 * service is unbound and stopped, and the results screen opens on the new row.
	 */
	public void StopButtonPressed(){
		if (mBound) {
			if (gps != null) {
				gps.stopSpeech();			// stop speak if was speaking
				gps.stopService();
				// Laps have to be read before initService below resets the service.
				LapsStr = gps.getLaps();
			}
		}
		db = new DatabaseHandler(this);

		String myDate1 = getCurrentTimeStamp();
		MyRoute = getRouteFromGpsFile();
		MyChart = getChartFromChartFile();

		long lastInsertedID;
		// Insert and close run under the shared lock so that two instances never touch the
		// database at the same time.
		synchronized(sDataLock) {
			lastInsertedID = db.addWorkout(new Workout(Activity, distance, timeString, calorie, speedAvg, myDate1, MyRoute, LapsStr, MyChart, ""));
			db.close();
		}

		// Sets a preference flag for a later backup; nothing here performs the backup itself.
		if (autobackup == 1) {
			final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("BackupRequest",1);
			editor.apply();
		}

		// Only records the request for a Drive save while a connection is configured; another part
		// of the app acts on the flag.
		if (googleDrive_Connect) {
      		final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
      		SharedPreferences.Editor editor = prefs.edit();
		    // save workout to Google Drive request
		    editor.putBoolean("DriveSaveRequest", true);
	        editor.apply();
		}

		requestBackup();

		if (mBound)
		{
			if (gps != null)			// gps service in use
    			gps.initService();
		}

		// Must follow the insert because it zeroes distance, calories, timeString and laps, which
		// the Workout row reads.
		initActivity();
		btnLock.setVisibility(View.GONE);
		// Unbinding alone would leave a started service running, so the service is also stopped.
		if (mBound){
	   	  	unbindService(mConnection);
            stopService(new Intent(this,GPSTracker.class));
            mBound = false;
		}
		Intent intent = new Intent(this, WorkoutResultsActivity.class);
		// param_a carries the inserted row id and param_b a long flag of 1 for
		// WorkoutResultsActivity.
		intent.putExtra("param_a",lastInsertedID);
		intent.putExtra("param_b",1L);
		startActivity(intent);
	}

	/**
	 * Asks whether to keep the workout. Yes saves exactly as StopButtonPressed does. No aborts the
	 * service's recording and returns to BrivorixActivity with the stack cleared.
	 */
	public void showEndButtonAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (mBound)
		{
			if (gps != null)					// gps service in use
  				gps.stopSpeech();				// stop speech if was speaking
		}
		builder.setMessage("Save Workout?");
        // Yes repeats the stop-and-save sequence with the dialog as context, closing the dialog
        // before unbinding.
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        	if (mBound)
   			{
				if (gps != null)					// gps service in use
     			{
		     		gps.stopService();
		     		LapsStr = gps.getLaps();
     			}
      		}
        	
            db = new DatabaseHandler(AndroidGPSTrackingActivity.this);
		    String myDate1 = getCurrentTimeStamp();
		    MyRoute = getRouteFromGpsFile();
            MyChart = getChartFromChartFile();
            long lastInsertedID;

            synchronized(sDataLock) {
                lastInsertedID = db.addWorkout(new Workout(Activity, distance, timeString, calorie, speedAvg, myDate1, MyRoute, LapsStr, MyChart, ""));
                db.close();
            }

            if (autobackup == 1) {
		        final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
	        	SharedPreferences.Editor editor = prefs.edit();
	        	editor.putInt("BackupRequest",1);
	        	editor.apply();
	        }

		    if (googleDrive_Connect) {
      		    final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
      		    SharedPreferences.Editor editor = prefs.edit();
      		    // save to Google Drive request
		        editor.putBoolean("DriveSaveRequest", true);
	        	editor.apply();
		    }

		    requestBackup();

		    if (mBound)
		    {
		    	if (gps != null)			// gps service in use
    		    	gps.initService();
    		}
		    initActivity();
		    btnLock.setVisibility(View.GONE);
            dialog.cancel();
            if (mBound){
	   	  	    unbindService(mConnection);
                stopService(new Intent(AndroidGPSTrackingActivity.this,GPSTracker.class));
                mBound = false;
            }
            Intent intent = new Intent(AndroidGPSTrackingActivity.this, WorkoutResultsActivity.class);
            intent.putExtra("param_a",lastInsertedID);
            intent.putExtra("param_b",1L);
            startActivity(intent);
        }
      })
      .setNegativeButton("No", new DialogInterface.OnClickListener() {
          // No discards the recording through abortService, resets both sides and returns to
          // BrivorixActivity.
          public void onClick(DialogInterface dialog, int id) {
        	  if (mBound){
        		  gps.abortService();
        		  gps.initService();
        	  }

        	  initActivity();
        	  btnLock.setVisibility(View.GONE);
        	  dialog.cancel();
        	  if (mBound){
        		  unbindService(mConnection);
        		  stopService(new Intent(AndroidGPSTrackingActivity.this,GPSTracker.class));
        		  mBound = false;
        	  }
              Intent intent = new Intent(AndroidGPSTrackingActivity.this, BrivorixActivity.class);
      		  // CLEAR_TOP removes the activities above BrivorixActivity if it is already in the
      		  // stack, so back does not return to this screen.
      		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      		  AndroidGPSTrackingActivity.this.startActivity(intent);
          }
      });
        builder.setCancelable(false);
        builder.show();
	}

	/**
	 * Reads gpsfile.txt, where each line begins with latitude and longitude separated by spaces,
	 * and builds "lat,lon|lat,lon|..." from a sample of lines plus the final line. Any read or
	 * parse failure returns an empty string, and that is what gets stored as the route.
	 */
	private String getRouteFromGpsFile() {
	    String readString = "";
		String strLine = "";
        String myFixStr = "";
		int cnt = 0, total = 0, step = 0, nextCnt = 0;
		//read from gps file
		try {
			sdCard = AndroidGPSTrackingActivity.this.getExternalFilesDir(null);
			// The data directory string is joined straight onto the external files path, so it has
			// to begin with a path separator.
			File f1 = new File((sdCard != null ? sdCard.getAbsolutePath() : null) + brivorix_data_directory);
			gpsfile = new File(f1, "gpsfile.txt");
		
			// total number of lines in gpsfile.txt
			total = getLines(gpsfile);
			FileInputStream fileIS = new FileInputStream(gpsfile);
			BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));

			// skip lines so that about 2200 points at most are kept
			if (total <= 2200)	
			{
				step = 1;
			}
			else
			{
				step = total/2200 + 1;
			}

			while ((readString = buf.readLine()) != null) {	
			    if ((cnt == 0)||(cnt == nextCnt))				
			    {
					String[] separated  = readString.split(" ");
					String lat = removeSpecialMakrs(separated[0]);
					String lon = removeSpecialMakrs(separated[1]);
					myFixStr += cnt == 0 ? lat + "," + lon : "|" + lat + "," + lon;
					nextCnt += step;
			    }
				cnt++;
				strLine = readString;
			} 

			// Appends the last line read unconditionally, so the route always ends at the final
			// recorded point even when sampling skipped it. An empty file leaves strLine empty,
			// the split has no second field and the method returns "".
			if (strLine != null)
			{
				String[] separated  = strLine.split(" ");
				String latlast = removeSpecialMakrs(separated[0]);
				String lonlast = removeSpecialMakrs(separated[1]);
				myFixStr += "|" + latlast + "," + lonlast; 
			}

			fileIS.close();
		} catch (Exception e) {
        	e.printStackTrace();
        	return "";
		}

		return myFixStr;
	}
	
	//get number of lines of the file
	public static int getLines(File input) throws IOException {
	        // Counts lines by reading to the end. Any failure while opening or reading returns -1,
	        // and the reader is closed in finally when it was opened.
	        LineNumberReader reader = null;
	        try {
	            reader = new LineNumberReader(new FileReader(input));
	            while ((reader.readLine()) != null);
	            return reader.getLineNumber();
	        } catch (Exception ex) {
	            return -1;
	        } finally { 
	            if(reader != null) 
	                reader.close();
	        }
    }

	/**
	 * Reads chartfile.txt, where each line has three space-separated fields, and joins the kept
	 * lines into one flat comma list of triples. Lines whose second field is exactly "0.00" are
	 * always kept, while others follow the same every-step sampling as the route, and the last
	 * line is added once if it was not kept already. Failure returns "".
	 */
	private String getChartFromChartFile() {
	    String readString;
        String strLine = "", strLine0 = "";
		String myFixStr = "";
		int cnt = 0, total = 0, step = 0, nextCnt = 0;
		
		//read from chartfile
		try {
			sdCard = AndroidGPSTrackingActivity.this.getExternalFilesDir(null);
			File f1 = new File((sdCard != null ? sdCard.getAbsolutePath() : null) + brivorix_data_directory);
			chartfile = new File(f1, "chartfile.txt");
		
			// total number of lines in chartfile.txt
			total = getLines(chartfile);
			FileInputStream fileIS = new FileInputStream(chartfile);
			BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));

			// skip lines so that about 2200 points at most are kept
			if (total <= 2200)
			{
				step = 1;
			}
			else
			{
				step = total/2200 + 1;
			}
			while ((readString = buf.readLine()) != null) {
					
				String[] separated  = readString.split(" ");				
				String longitude = removeSpecialMakrs(separated[0]);
				String deltaDist = removeSpecialMakrs(separated[1]);
				String altitude = removeSpecialMakrs(separated[2]);
		    	// A kept "0.00" line pushes nextCnt forward by only one, so the sampling grid
		    	// shifts instead of skipping data after stops.
		    	if (( deltaDist.equals("0.00") )||(cnt == 0)||(cnt == nextCnt))				
				{
					myFixStr += cnt == 0 ? longitude + "," + deltaDist + "," + altitude : "," + longitude + "," + deltaDist + "," + altitude;
					if (deltaDist.equals("0.00")) 		
						nextCnt++;
					else	
						nextCnt += step;
					strLine0 = readString;
		    	}
				cnt++;
				strLine = readString;
			} 

			// strLine0 holds the last kept line; a final line that is text-equal to it is not
			// appended twice.
			if (strLine != null)
			{
				//add the last line if it was not added already
				if (strLine0.equals(strLine) == false)
				{
				
					String[] separated  = strLine.split(" ");
					String longitudeLast = removeSpecialMakrs(separated[0]);
					String deltaDistLast = removeSpecialMakrs(separated[1]);
					String altitudeLast = removeSpecialMakrs(separated[2]);
					myFixStr += "," + longitudeLast + "," + deltaDistLast + "," + altitudeLast; 
				}
			}
			fileIS.close();
		} catch (Exception e) {
        	e.printStackTrace();
        	return "";
        }

		return myFixStr;
	}

	/**
	 * Strips the left-to-right and right-to-left marks (U+200E, U+200F) so the fields saved into
	 * the route and chart strings hold no direction marks.
	 */
	private String removeSpecialMakrs(String s) {			//remove LRM,RLM
		String retStr = s;
		retStr = retStr.replace("\u200E","");
		retStr = retStr.replace("\u200F","");
		return retStr;
	}

	/**
	 * Builds a new popup from the menu layout on each call and anchors it below the tapped view;
	 * the clickOne to clickFive handlers dismiss it.
	 */
	public void showPopup(View v) {
	    popupView = getLayoutInflater().inflate(R.layout.popup_menu, null);
	    pw = new PopupWindow(getApplicationContext());
	    pw.setTouchable(true);
	    pw.setFocusable(true);
	    pw.setOutsideTouchable(true);
	    pw.setTouchInterceptor(new OnTouchListener() {

	    	@Override
	    	public boolean onTouch(View v, MotionEvent event) {
	        // A touch outside the popup dismisses it and consumes the event; other touches pass
	        // through to the menu items.
	        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
	            pw.dismiss();
	            return true;
	        }
	        return false;
	    	}
	    });

	    // Width and height are raw pixels, so the popup's on-screen size varies with screen
	    // density.
	    pw.setWidth(230);
	    pw.setHeight(400);
	    pw.setOutsideTouchable(false);
	    pw.setContentView(popupView);   
	    pw.showAsDropDown(v);
	}

	/**
	 * Menu handlers rely on showPopup having created pw. Each one dismisses the popup first and
	 * navigates only while the workout is stopped.
	 */
	public void clickOne(View v){
		pw.dismiss();	
		if (appMode == 0){
			Intent intentWorkout = new Intent(this, WorkoutsActivity.class);
        	startActivity(intentWorkout);
        }
	}
	
	public void clickTwo(View v){
		pw.dismiss();
  		if (appMode == 0){
			Intent intentHistory = new Intent(this, HistoryScrollViewActivity.class);	
        	startActivity(intentHistory);
        }
	}
	
	public void clickThree(View v){
		pw.dismiss();

		if (appMode == 0){
			Intent intentPref = new Intent(this, QuickPrefsActivity.class);
        		startActivity(intentPref);
        }
	}
	
	public void clickFour(View v){
		pw.dismiss();
		if (appMode == 0){
			Intent intentShare = new Intent(this, ShareActivity.class);
        		startActivity(intentShare);
        }
	}
	
	public void clickFive(View v){
		pw.dismiss();
		if (appMode == 0){
			Intent intentWeather = new Intent(this, WeatherActivity.class);
			// Coordinates are passed as six-decimal strings; "%.6f" follows the default locale, so
			// the decimal separator may not be a dot.
			intentWeather.putExtra("param_a",String.format("%.6f", latitude));
			intentWeather.putExtra("param_b",String.format("%.6f", longitude));
			startActivity(intentWeather);
        	}
	}

    /**
     * Only flips the mode; the next one-second tick repaints the header and value.
     */
    public void clickSpeed (View v){		//switch speed or pace display
        speedDisplay = !speedDisplay;
    }

    public void clickWorkoutType(View v){		//switch to workout goal introduction
    	if (appMode == 0)		{				// if workout is stop
			Intent intentWorkoutGoal = new Intent(this, WorkoutGoalActivity.class);
			startActivity(intentWorkoutGoal);
		}
    }

	/**
	 * Resets this screen's workout state to stopped, clears goal and interval progress
	 * (intervalStage -1 restarts the program at row 0) and sets the buttons back to START. The
	 * service has its own reset in initService.
	 */
	public void initActivity() {
		appMode = 0;
		taskInit = true;
		timeinit = true;
		hasStopped = true;
		writeForStopped = false;
		distance = 0;				
		speedAvg = 0;
		calorie = 0;
		timeString = "00:00:00";
		paceAvg = 0;
		speedCalcStage = 0;
		updateDistAtMove = false;
		calcSpeedEnable = false;
		prevDtDist = 0;
		speedCalc = 0;
		altCalc = 0;
		medianFltrInit = false;
		calcForUturn = false;
		lockOpen = true;
		UturnCntr = 0;
		maxDtdistance = 0;
		LapsStr = "";
		pauseTime = 0;
       //workout goal variables
        remainTimeToGoal = 0;
		remainDistToGoal = 0;
		remainCalToGoal = 0;
		GoalReachedSpeeched = false;
       	//workout interval variables
		remainTimeToInterval = 0;
		intervalStage = -1;			//set for WARMUP_INTERVAL
       	intervalProgramStarted = false;
		btnStart.setText("START");
		btnStop.setVisibility(View.GONE);
	}
	
	//save gpsfile on delete activity
	@Override
	protected void onDestroy() {
			// Writers are flushed and closed only if they were opened; an IOException is logged
			// and destruction continues.
			super.onDestroy();	
			// Ends the status checker and leaves the service, which runs on while it is started.
			mHandler.removeCallbacksAndMessages(null);
			if (mBound) {
				unbindService(mConnection);
				mBound = false;
			}
			try {
				if (writer != null) {
					writer.flush();
					writer.close(); 
				}

				if (chartWriter != null) {
					chartWriter.flush();
					chartWriter.close(); 
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	//save the current location for fast location lock in the next run.
	@Override
	protected void onPause()
	{
		// Saves the last position as six-decimal strings for the next run. This happens only for a
		// GPS fix from the gps provider, or a network position while GPS is off, and only when the
		// position is not exactly 0,0.
		super.onPause();

		if ( ((isGPSFix && provider.equals("gps")) || (provider.equals("network") && !gps.isGPSEnabled)) && ((latitude != 0) || (longitude != 0)) )
		{
			String latfile = String.format("%.6f", latitude);
			String lonfile = String.format("%.6f", longitude);
			final SharedPreferences prefs = getSharedPreferences("UserProfile", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Latitude", latfile);
			editor.putString("Longitude", lonfile);
			editor.apply();
		}
	}

	/**
	 * Builds the workout timestamp to the second in "dd/MM/yyyy HH:mm:ss", using the default time
	 * zone.
	 */
	public static String getCurrentTimeStamp() {
	    Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return df.format(c.getTime());
	}

	//Back key was pressed
	@Override
	public void onBackPressed() {
		// While locked, back only shows a toast. A running or paused workout asks first; a stopped
		// one unbinds and stops the service, then leaves.
		if (lockOpen) {
				if (appMode != 0)
					showBackPressedAlert();
				else {
					if (mBound){
		        		unbindService(mConnection);
                        stopService(new Intent(AndroidGPSTrackingActivity.this,GPSTracker.class));
                        mBound = false;
					}
    	    		super.onBackPressed();
				}
		 }
		 else
			 Toast.makeText(getApplicationContext(), "Touch the Lock button first !!", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Yes unbinds and stops the service and finishes the screen without saving anything; No just
	 * closes the dialog.
	 */
	public void showBackPressedAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Stop and exit Workout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            	if (mBound){
            		unbindService(mConnection);
                    stopService(new Intent(AndroidGPSTrackingActivity.this,GPSTracker.class));
                    mBound = false;
            	}
            	// The outer class's super call is required here because this.onBackPressed would
            	// reopen the same dialog.
            	AndroidGPSTrackingActivity.super.onBackPressed();
        	}
      })
      .setNegativeButton("No", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
        	dialog.cancel();
          }
      });
        builder.show();
	}
	
	/**
	 * Opens the location settings on Yes or sets SelectSettingAlert to -1 on No. The dialog cannot
	 * be dismissed any other way, so one of these two answers always arrives before the service
	 * can start with GPS off.
	 */
	public void showSettingsAlert(){
	        AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(mContext);
	        AlertDialogBuilder.setMessage("GPS is disabled. Do you want to go to settings menu?");
	        AlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {                   	
                    // Request code 1234 marks the return from location settings in
                    // onActivityResult.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1234);
	            }
	        });
	        AlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            	SelectSettingAlert = -1;
	            }
	        });
	        AlertDialogBuilder.setCancelable(false);
	        AlertDialogBuilder.show();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Returning from settings counts as answered whatever the user changed there, so the
        // status checker may then start the service.
        if (requestCode == 1234)
        	SelectSettingAlert = 1;
	    else if (requestCode == COUNT_DOWN_TIMER_REQUEST) 
    	{
	        if (resultCode == RESULT_OK) {
	        	countDownTime = false;
	    		// Forwards the original start; with countDownTime false, the click takes the
	    		// direct start branch.
	    		btnStart.performClick();					//start workout
            }
	     }
	    
	}

	/**
	 * Tells the Android backup manager that app data changed, so it can schedule a backup pass;
	 * nothing is copied here.
	 */
	public void requestBackup() {			//tell the backup manager that the data has changed
        BackupManager bmgr = new BackupManager(this);
        bmgr.dataChanged();
	}

    public void testInitData()			//fake test
    {
         latitude = 32.308185;
         longitude = 34.909515;
         altitude = 40;
         speed = 2;
		 accuracy = 10;
		 gpstime = 100;
		 provider = "gps";
		 isGPSFix = true;
		 Dtdistance = 0.01;
	}

	public void testData()			//fake test update
    {
        latitude += 0.0015;
        longitude = 34.909515;
        altitude = 40;
        speed = 2;
		accuracy = 10;
		gpstime = 100;
		provider = "gps";
		isGPSFix = true;
		Dtdistance = 0.01;
	}


      
}
