/*
 * Shows the stored results of one workout, loaded from the database by the id the launching intent
 * or the saved instance state provides. onCreate loads the record and runs parseChart and
 * calculateHydration first, because they fill the maxSpeed, altitude, ascent and hydration fields
 * that the display code then formats in metric or imperial units from the user profile. The
 * formatted strings dist, speed, pace and energy are reused to build workoutdata, the plain-text
 * summary that startTwitter and startGmail send. Pressing Enter in the description box writes the
 * description back and sets backup request flags. The route, chart, laps and share buttons hand
 * the stored route, chart or lap text, or a screenshot file, to other screens and apps.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class WorkoutResultsActivity extends Activity {
	
	/**
	 * Loads this workout by id and writes back its edited description.
	 */
	DatabaseHandler db;
	
	protected TextView title;
	protected ImageButton btnCamera,btnMusic,btnMenu;
	
	protected TextView dateTxt,distTxt,speedTxt,durTxt,paceTxt,enrgyTxt,minaltTxt,maxaltTxt,hydrationTxt,speedMaxTxt,elvGainTxt;
	protected TextView WorkoutId;  
	
	private static final String PERMISSION = "publish_actions";
	private final String PENDING_ACTION_BUNDLE_KEY = "com.brivorix.android:PendingAction";	
	private PendingAction pendingAction = PendingAction.NONE;
	private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
	
	String path = "";
	String lap = "";
	private boolean canPresentShareDialog;
	/**
	 * Nonzero when the screen shows a just-finished workout: the description box keeps its normal
	 * background and back returns to BrivorixActivity. Zero greys the box and uses normal back
	 * navigation.
	 */
	long description_edit;
	protected EditText descTxt;
	Spannable WordtoSpan;

	String dist,energy,speed,speedMax,altMin,altMax,elvGain,pace,path1,Share,description,hydrationS;
	String brivorix_shared = "Brivorix Sports Tracker - ";
	
	/**
	 * workout_id is -1 when no record was requested; the load block and the route and chart
	 * buttons all check for it.
	 */
	int workout_id,index;
	int Measurementunits;
	float Weight;
	
	protected Button btnRoute,btnChart,btnLaps,btnShare;
	
	Workout workout;
	
	String googleurl = "";
	
	String param,cfname,chart1,log,separated[];
    String mark;
    long ll;
    String goomap,maptype,sensor,sizemap,mapkey = "&key=YOUR_API_KEY";
    
 	String brivorix_data_directory;
 	File sdCard =null;
 	String workoutdata;
 	
 	/**
 	 * Filled by parseChart from the chart text. They stay 0 when the workout's chart is empty,
 	 * because parseChart is then not called.
 	 */
 	double maxSpeed=0.0;
	double maxAlt =0;
	double minAlt =0;
	double ascentTotal=0;
	double descentTotal=0;
	double hydration=0;
	String s;
	
	/**
	 * Each row is {speed threshold, rate} with thresholds ascending. calcHyd interpolates a rate
	 * between rows and calcHydration scales it by weight/20 and hours. Every table ends with two
	 * rows of equal rate, so any speed past the second-to-last threshold gets the last rate. The
	 * speed compared is the stored speed times 0.6213762, the factor the imperial display uses for
	 * mph.
	 */
	double[][] WalkHyd ={ {0. , 0.05 }, {2. , .05 }, {3. , .07 }, {4. ,.08 },{99 , .08}};
	double[][] RunHyd ={ {0. , 0.16 }, {5. , 0.16 }, {6. , .2 }, {7. ,.23 }, {8. , .27}, {9. , 0.3 }, {10. , .32 }, {11. ,0.36 }, {99. , .36}};
	double[][] CycHyd ={ {0. , 0.08 }, {10. , 0.08 }, {12. , .12 }, {14. ,.16 }, {16. , 0.2}, {20. , 0.24 }, {22. , .32 }, {99. ,.32}};
	double[][] MtnBikingHyd ={ {0. , 0.17 }, {99. , .17}};
	double[][] HikingHyd ={ {0. , 0.12 }, {99. , .12}};
	double[][] SkiHyd ={ {0. , 0.14}, {99. , .14}};
	double[][] RowingHyd ={ {0. , 0.14}, {99. , .14}};
	double[][] RollerSkatHyd ={{0. , 0.14}, {99. , .14}};
	double[][] OtherHyd ={ {0. , 0.16 }, {99. , .16}};
	double[][] NordicWalkHyd ={ {0. , 0.05 }, {2. , .05 }, {3. , .07 }, {4. ,.08 }, {5. , .16 }, {99. , .16} };
	double[][] WheelchairHyd ={ {0. , 0.07}, {2. , .07 }, {3. , 0.08}, {4. ,.09}, {99. , .09}};	
	double[][] HandcycleHyd ={ {0. , 0.08 }, {10. , 0.08 }, {12. , .13 }, {16. ,.22 }, {99. , .22}};

    @SuppressWarnings("ConstantConditions")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
        // the custom title layout to apply.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.workout_results_new);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        title = (TextView)findViewById(R.id.title);
        title.setClickable(false);
        setTitleColor(0x323331);
        title.setText(" Brivorix workout results");

        btnMusic = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);
        
        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);
        
        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        sdCard = getExternalFilesDir(null);  //Get external files directory

        Resources resources = getResources(); 	// retrieve a reference to an application resources object
        brivorix_data_directory=resources.getString(R.string.brivorix_data_directory); //Get brivorix data directory name
        
        db = new DatabaseHandler(this);
        
        Intent i = getIntent();
        // A restored instance takes the id and edit flag from the bundle written by
        // onSaveInstanceState. Otherwise they come from the intent, with -1 (no workout) and 0
        // (not editing) as defaults.
        if (savedInstanceState != null) {
        	workout_id=(int)savedInstanceState.getLong("workout_id");
        	description_edit=(int)savedInstanceState.getLong("description_edit");
        } else {
        workout_id=(int)i.getLongExtra("param_a",-1);
        description_edit=i.getLongExtra("param_b",0);
        }

        dateTxt = (TextView) findViewById(R.id.date_value);
        durTxt = (TextView) findViewById(R.id.duration_value);
        
        distTxt = (TextView) findViewById(R.id.distance_value1);
        speedTxt = (TextView) findViewById(R.id.speedAvg_value);
        speedMaxTxt = (TextView) findViewById(R.id.speedMax_value);
        paceTxt = (TextView) findViewById(R.id.paceAvg_value);
        elvGainTxt = (TextView) findViewById(R.id.elvGain_value);
        enrgyTxt = (TextView) findViewById(R.id.energy_value);
        WorkoutId = (TextView) findViewById(R.id.workoutid);
         
        btnRoute= (Button) findViewById(R.id.btnRoute);
        btnChart= (Button) findViewById(R.id.btnChart);
        btnLaps= (Button) findViewById(R.id.btnLaps);
        btnShare =  (Button) findViewById(R.id.btnShare);

        descTxt = (EditText) findViewById(R.id.Description);
    	minaltTxt = (TextView) findViewById(R.id.minalt_value);   
    	maxaltTxt = (TextView) findViewById(R.id.maxalt_value); 
        hydrationTxt = (TextView) findViewById(R.id.hydration_value); 
      
        // Measurementunits 0 selects metric display and any other value imperial. Weight defaults
        // to 60 and feeds the hydration estimate.
        SharedPreferences settings = getSharedPreferences("UserProfile", 0);
        Measurementunits = settings.getInt("Measurementunits", 0);
        Weight = settings.getFloat("Weight", 60);

        // Focus and keyboard go to the description so it can be typed at once.
        descTxt.requestFocus();
        //enable the soft keyboard to pop up for input
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.showSoftInput(descTxt, 0);
            inputMgr.showSoftInput(descTxt,InputMethodManager.SHOW_FORCED);
        }

	    descTxt.setOnKeyListener(new View.OnKeyListener() {
	        @Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	// If the event is a key-down event on the "enter" button 
	        	if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER) && workout != null) {
	        		//Save the workout description
	        		description = descTxt.getText().toString();
	        		workout.setDescription(description);
	        		db.updateWorkout(workout);
	        		Toast.makeText(getApplicationContext(), descTxt.getText() + " Saved! ", Toast.LENGTH_SHORT).show(); 
	        		SharedPreferences settings = getSharedPreferences("UserProfile", 0); 
	        		int backup_enabled = settings.getInt("AutoBackup", 0);
	        		// These flags only record a request in the UserProfile preferences; no backup
	        		// or upload is started here.
	        		if(backup_enabled==1) {
	        			SharedPreferences.Editor editor = settings.edit();
	        			editor.putInt("BackupRequest",1);
	        			editor.apply();
	        		}
	        		boolean googleDriveConnect=settings.getBoolean("googleDriveConnect", false);
	        		if(googleDriveConnect) {
	        			SharedPreferences.Editor editor = settings.edit();
	        			editor.putBoolean("DriveSaveRequest",true);
	        			editor.apply();
	        		}
	        		// Grey marks the description as saved, the same look a non-edit screen gets at
	        		// start.
	        		descTxt.setBackgroundColor(0xFFC0C0C0);
	        		return true;
	        	}
	        	return false;
	        }
	    });

	    if (description_edit==0L)
	    	descTxt.setBackgroundColor(0xFFC0C0C0);
	    
	    //Get preferred share option
        Share = settings.getString("Share", "Facebook");
        
        if(workout_id!=-1) {
            // The index into this table selects both the icon and the label below. An unknown
            // activity name leaves activityIndex at -1, and then no icon is set.
            final int[] WORKOUT = new int[] {0,1,2,3,4,5,6,7,8,9,10,11};
		    workout=db.getWorkout(workout_id);
		    int activityIndex = -1;
		    lap=workout.getLap();
		    chart1=workout.getChart();
			// An empty chart becomes a single space and is not parsed, so the speed and altitude
			// fields stay 0. Otherwise parseChart has to run here, before the display code reads
			// its results.
			if (chart1.length()==0) {chart1=" ";}
			else parseChart(chart1);
			path1 = workout.getRoute(); //Original route path
		    // Pipes are percent-encoded for use in a URL. The start marker copies characters 5 to
		    // 23 of the encoded path, so the path needs at least 24 characters.
		    path = path1.replace("|", "%7C"); //Encode pipes for URL
		    if(path.length()>=24) //start marker only when the path is long enough
		    mark = "&markers=color:green%7Clabel:S%7C"+path.substring(5,24);

		    goomap="http://maps.google.com/maps?";
		    sizemap="size=600x600&";
		    //path created above
		    maptype="&maptype=roadmap";
		    sensor="&sensor=false";
		    String language = String.format("&language=%s",Locale.getDefault().getLanguage());
		    // The URL is assembled in the order base, size, path, start marker, map type, sensor,
		    // device language, key.
		    googleurl = goomap + sizemap + path + mark + maptype + sensor + language + mapkey;

		    //Set appropriate activity icon for this workout record
    		String activity = workout.getWorkout();
    		switch(activity) {
				case "Walking":
					activityIndex = WORKOUT[0];
					break;
				case "Running":
					activityIndex = WORKOUT[1];
					break;
				case "Cycling":
					activityIndex = WORKOUT[2];
					break;
		    	case "Skiing":
		    		activityIndex = WORKOUT[3];
		    		break;
		     	case "Mountain biking":
					activityIndex = WORKOUT[4];
					break;
				case "Hiking":
					activityIndex = WORKOUT[5];
					break;
				case "Roller skating":
					activityIndex = WORKOUT[6];
					break;
				case "Rowing":
					activityIndex = WORKOUT[7];
					break;
				case "Other":
					activityIndex = WORKOUT[8];
					break;
				case "Nordic walking":
					activityIndex = WORKOUT[9];
					break;
				case "Wheelchair":
					activityIndex = WORKOUT[10];
					break;
				case "Handcycling":
					activityIndex = WORKOUT[11];
					break;
		    }
		    switch(activityIndex) {
				case 0:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.walking1, 0, 0);
					WorkoutId.setText("Walking");
					break;
		    	case 1:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.running1, 0, 0);
					WorkoutId.setText("Running");
					break;
		    	case 2:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bicycle1, 0, 0);
					WorkoutId.setText("Cycling");
					break;
		    	case 3:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.skiing1, 0, 0);
					WorkoutId.setText("Skiing");
					break;
		    	case 4:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mountain_biking, 0, 0);
					WorkoutId.setText("Mountain biking");
					break;
		    	case 5:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hiking, 0, 0);
					WorkoutId.setText("Hiking");
					break;
		    	case 6:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.roller, 0, 0);
					WorkoutId.setText("Roller skating");
					break;
		    	case 7:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rowing, 0, 0);
					WorkoutId.setText("Rowing");
					break;
		    	case 8:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.other, 0, 0);
					WorkoutId.setText("Other");
					break;
		    	case 9:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nordic_walking1, 0, 0);
					WorkoutId.setText("Nordic walking");
					break;
		    	case 10:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wheelchair1, 0, 0);
					WorkoutId.setText("Wheelchair");
					break;
		    	case 11:
					WorkoutId.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.handcycle1, 0, 0);
					// The stored name "Handcycling" is shown with a space as "Hand cycling".
					WorkoutId.setText("Hand cycling");
					break;
		    }
		    WorkoutId.setGravity(Gravity.CENTER_HORIZONTAL);

		    //Create file name from the workout date/time
		    cfname = (workout.getDateTime() + ".txt").replace("/","_").replace(":","_");
		    
		    //Display workout record date & time etc
		    String myValue = workout.getDateTime();
		    // The positions assume day at 0–1, month at 3–4 and year at 6–9. A shorter or
		    // differently laid out string throws here.
		    final int year = Integer.valueOf(myValue.substring(6, 10));
		    final int month = Integer.valueOf(myValue.substring(3, 5));
		    final int day = Integer.valueOf(myValue.substring(0, 2));
		    Calendar calendar = new GregorianCalendar(year, month-1, day);
		    DateFormat dateFormat = DateFormat.getDateInstance();
		    String myDate = dateFormat.format(calendar.getTime());
		    // The time part starts at index 10 and loses its last three characters, so a trailing
		    // seconds field like ":ss" is dropped.
		    String myTime = myValue.substring(10, myValue.length() -3 );
		    dateTxt.setText(myDate + myTime);
		    durTxt.setText(workout.getDuration());
		    
		    //Calculate Hydration loss (litres) (duration hours)
		    calculateHydration(workout.getWorkout(),Weight,workout.getDuration(),(workout.getSpeed()* 0.6213762));

		    // Each value is followed by a unit whose span is shrunk to 70%. For example, "12.34
		    // km" puts "km" at index 6, so the span covers 6 to 8.
		    if (Measurementunits==0) {
			    dist=String.format("%.2f", workout.getDistance()) + " km";
			    WordtoSpan = new SpannableString(dist);
			    index = dist.indexOf("km");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    distTxt.setText(WordtoSpan);
			   
			    speed=String.format("%.1f", workout.getSpeed()) + " km/h";
			    WordtoSpan = new SpannableString(speed);
			    index = speed.indexOf("km/h");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    speedTxt.setText(WordtoSpan);
		    	
			    speedMax=String.format("%.1f", maxSpeed) + " km/h";
			    WordtoSpan = new SpannableString(speedMax);
			    index = speedMax.indexOf("km/h");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    speedMaxTxt.setText(WordtoSpan);
			    
			    elvGain=String.format("%.0f", ascentTotal) + " m";
			    WordtoSpan = new SpannableString(elvGain);
			    // indexOf("m") finds the unit, because the number before it is only digits.
			    index = elvGain.indexOf("m");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    elvGainTxt.setText(WordtoSpan);
			    
			    altMin=String.format("%.0f", minAlt) + " m";
			    WordtoSpan = new SpannableString(altMin);
			    index = altMin.indexOf("m");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    minaltTxt.setText(WordtoSpan);
		    	
		    	altMax=String.format("%.0f", maxAlt) + " m";
			    WordtoSpan = new SpannableString(altMax);
			    index = altMax.indexOf("m");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    maxaltTxt.setText(WordtoSpan);
			    
		    	hydrationS=String.format("%.2f", hydration) + " L";
			    WordtoSpan = new SpannableString(hydrationS);
			    index = hydrationS.indexOf("L");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    hydrationTxt.setText(WordtoSpan);
		    	
		    } else { //imperial
		    	//Convert km to miles
		    	dist=String.format("%.2f", (workout.getDistance() * 0.6213712)) + " mi";
		    	WordtoSpan = new SpannableString(dist);
			    index = dist.indexOf("mi");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    distTxt.setText(WordtoSpan);
			    
			    speed=String.format("%.1f", (workout.getSpeed() * 0.6213762)) + " mph";
			    WordtoSpan = new SpannableString(speed);
			    index = speed.indexOf("mph");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 3), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    speedTxt.setText(WordtoSpan);
		     	
			    speedMax=String.format("%.1f", (maxSpeed * 0.6213762)) + " mph";
			    WordtoSpan = new SpannableString(speedMax);
			    index = speedMax.indexOf("mph");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 3), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    speedMaxTxt.setText(WordtoSpan);
			    
			    elvGain=String.format("%.0f", ascentTotal * 3.2808399) + " ft";
			    WordtoSpan = new SpannableString(elvGain);
			    index = elvGain.indexOf("ft");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    elvGainTxt.setText(WordtoSpan);
			    
			    altMin=String.format("%.0f", minAlt * 3.2808399) + " ft";
			    WordtoSpan = new SpannableString(altMin);
			    index = altMin.indexOf("ft");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    minaltTxt.setText(WordtoSpan);
		    	
		    	altMax=String.format("%.0f", maxAlt * 3.2808399) + " ft";
			    WordtoSpan = new SpannableString(altMax);
			    index = altMax.indexOf("ft");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    maxaltTxt.setText(WordtoSpan);
			    
		    	// Ounces are rounded to a whole number; Math.round returns a long, which %d
		    	// formats.
		    	hydrationS=String.format("%d", Math.round(hydration * 33.814)) + " oz";
			    WordtoSpan = new SpannableString(hydrationS);
			    index = hydrationS.indexOf("oz");
			    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 2), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    hydrationTxt.setText(WordtoSpan);
		    }
		    
		    // If the duration fails to parse, these defaults leave "00:00" shown without a unit
		    // span.
		    pace="00:00";
		    index = -1;
		    // The pace is total seconds divided by distance. For example, "00:50:00" over 10 km
		    // gives 3000/10 = 300 s, which formatInterval turns into "05:00 min/km".
		    separated = workout.getDuration().split(":");
		    try {
		    	long hours =  Integer.parseInt(separated[0]);
		    	long minutes =  Integer.parseInt(separated[1]);
		    	long seconds =  Integer.parseInt(separated[2]);
			    if (Measurementunits==0) {  //metric
			    	// A zero distance gives pace 0, which shows as "00:00" instead of dividing by
			    	// zero.
			    	if(workout.getDistance()>0)
						ll = (long) ((3600L * hours + 60L * minutes + seconds)/workout.getDistance()); //Calculate pace in M:S
			    	else
			         	ll =0L;		
			  		pace= formatInterval(ll) + " min/km";  //Format pace as MM:SS
				} else { //imperial
					if (workout.getDistance()>0)
						ll = (long) ((3600L * hours + 60L * minutes + seconds)/(workout.getDistance() * 0.6213712)); //Calculate pace in M:S
					else
						ll =0L;		
			  		pace= formatInterval(ll) + " min/mi";  //Format pace as MM:SS
				}
		    	// The span covers 6 characters from "min/", which is exactly "min/km" or "min/mi".
		    	index = pace.indexOf("min/");
			} catch (NumberFormatException e) {e.printStackTrace();}
		    
		    WordtoSpan = new SpannableString(pace);
		    if (index >= 0)
		    	WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 6), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    paceTxt.setText(WordtoSpan);
		    
		    energy=String.format("%.0f", workout.getEnergy()) + " kcal";
		    WordtoSpan = new SpannableString(energy);
		    index = energy.indexOf("kcal");
		    WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), index, (index + 4), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    enrgyTxt.setText(WordtoSpan);
		    
		    description = workout.getDescription();
		    // A stored description is shown. An empty one becomes a single space on a non-edit
		    // screen and stays empty while editing.
		    if(description.length()>=1)
		    	descTxt.setText(description);
		    else if(description_edit==0L)
		    	descTxt.setText(" ");
		    
		    // This uses dist, speed, pace and energy exactly as formatted above, so those must be
		    // set first. The date-time loses its last three characters here too.
		    workoutdata ="";
		    String myDatetime = workout.getDateTime();
		    log="";
		    log += " " + myDatetime.substring(0 ,myDatetime.length() -3 ) + "\n";
	        log += " " + workout.getWorkout() + ": " + "\n";
	        log += " " + workout.getDuration() + ", " + dist + ",";
	        log += " " +  speed + "\n";
	        log += " " +  pace + ", " + energy + "\n" ;
	        workoutdata+=log;   	        

		    db.close();      
        }
        
        // Each click reads the route from the database again, not the copy loaded in onCreate. It
        // passes " " for an empty route, the distance text plus duration, and the file name built
        // from the date.
        btnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	if(workout_id!=-1) {
				    Workout routeWorkout=db.getWorkout(workout_id);
				    path1 = routeWorkout.getRoute();
					if (path1.length()==0) {path1=" ";}
				    Intent myIntent = new Intent(WorkoutResultsActivity.this,Webview1Activity.class);
				    myIntent.putExtra("param_a", path1);
				    myIntent.putExtra("param_b", dist + "," + workout.getDuration());
				    myIntent.putExtra("param_c", cfname);
				    startActivity(myIntent);
				    }
            }
        });
        
        // As with the route, the chart text is read again on each click, and " " is sent when it
        // is empty.
        btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	if(workout_id!=-1) {
				    Workout chartWorkout=db.getWorkout(workout_id);
				    chart1 = chartWorkout.getChart();
					if (chart1.length()==0) {chart1=" ";}
				    Intent myIntent = new Intent(WorkoutResultsActivity.this,SpeedAltitudeChart.class);
				    myIntent.putExtra("param_c", chart1);
				    startActivity(myIntent);
				    }
            }
        });
        
        btnLaps.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	// This button has no id check: with no workout loaded, lap is still "" and an
            	// empty string is passed.
            	Intent lapsIntent = new Intent(WorkoutResultsActivity.this,LapsActivity.class);
                lapsIntent.putExtra("param_a", lap );
                startActivity(lapsIntent);
            }
        });
        
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                //Capture screenshot
            	CaptureScreen();
            	
            	//Create sharing Intent to Share via external apps like Facebook, Twitter, Gmail
                Uri imageUri = Uri.fromFile(new File(sdCard + brivorix_data_directory,"work_results.png"));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.putExtra("com.facebook.platform.extra.APPLICATION_ID","YOUR_FACEBOOK_APP_ID");
                startActivityForResult(Intent.createChooser(intent, "Share"), 1);
            }
        });
    }
    
    @Override
    protected void onResume() 
    {
    	super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values are stored as longs and cast back to int in onCreate.
        savedInstanceState.putLong("workout_id",workout_id);
        savedInstanceState.putLong("description_edit",description_edit);
        
        super.onSaveInstanceState(savedInstanceState);
    }    
    
    /**
     * Shares the text summary and description as plain text. Of the activities that accept it,
     * only one whose class name matches exactly is launched, in a new task. If none matches,
     * nothing happens and the user sees no message.
     */
    public void startTwitter(View v)
    {
  	  Intent tweetIntent = new Intent(Intent.ACTION_SEND);
      tweetIntent.putExtra(Intent.EXTRA_TEXT, brivorix_shared + "\n" + workoutdata + description);
      tweetIntent.setType("text/plain");

      PackageManager packManager = v.getContext().getPackageManager();
      List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, 0);

      for(ResolveInfo resolveInfo: resolvedInfoList){
          if(resolveInfo.activityInfo.name.equals("com.twitter.applib.PostActivity")){
              tweetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
              tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
              tweetIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
              v.getContext().startActivity(tweetIntent);
              break;
          }
      }
    }
    
    public void startGmail(View v) 
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        PackageManager pm = v.getContext().getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
 
        ResolveInfo best = null;
        // The loop does not stop early, so the last activity whose package ends in ".gm" or whose
        // class name contains "gmail" wins. If none matches, no email is started.
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
        if (best != null) {
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, brivorix_shared);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, workoutdata + description);
            startActivity(emailIntent);
        }
    }  
    
    /**
     * Enabling the drawing cache on the window's root view lets getDrawingCache return a bitmap of
     * the whole screen as currently drawn.
     */
    private void CaptureScreen() { //Capture screenshot
        View v = getWindow().getDecorView().getRootView();
        v.setDrawingCacheEnabled(true);
        Bitmap bmp = v.getDrawingCache();
        saveImage(bmp);
    }
    
    /**
     * Any older file is deleted first, then the bitmap is written as PNG. try-with-resources
     * closes the stream, and a failure is only printed, so the share that follows may find no
     * file.
     */
    protected void saveImage(Bitmap bitmap) {
        File f;
	    f = new File(sdCard + brivorix_data_directory,"work_results.png");            	            	
	    if (f.exists()) 
		   f.delete();       	

	    try (FileOutputStream out = new FileOutputStream(f)) {
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
	    } catch (Exception e) 
	    {e.printStackTrace() ; }
	    }
    
    /**
     * Converts seconds to "MM:SS". For example, 300 gives 5 min 0 s, so "05:00". Any value of 3600
     * or more returns "59:59", so slower paces show as that cap.
     */
    private static String formatInterval(final long l) { 	
        final long hr = l / 3600;
        final long rem = l % 3600;
        final long mn = rem / 60;
        final long sec = rem % 60;
                
        if (hr>0) {
        	return "59:59";
        } else 
        return String.format("%02d:%02d", mn , sec);
    }

    /**
     * After a just-finished workout, back returns to BrivorixActivity and clears the activities
     * above it instead of popping to the previous screen.
     */
    public void onBackPressed() {
    	if (description_edit==0L) 
    		super.onBackPressed();
    	//If previous activity workout results displays recently completed workout
    	else {
    		// No finish() is called. This screen leaves the stack only if BrivorixActivity already
    		// sits below it for FLAG_ACTIVITY_CLEAR_TOP to clear back to.
    		Intent intent = new Intent(this, BrivorixActivity.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    startActivity(intent);
    	}
    }
    
    /**
     * Reads the chart as comma-separated triplets, using field 1 as speed and field 2 as altitude,
     * and returns the triplet count. For example, "0,5,100,1,6,110,2,4,120" gives 3 samples,
     * maxSpeed 6, altitudes 110, 110, 120, so minAlt 110, maxAlt 120 and ascentTotal 10.
     */
    public int parseChart(String chart){   //Parse chart triplets and compute max speed, altitude range and total ascent
    	String[] split; // to separate into multiple strings at each comma (",")
		int i,j;
		int strElements = 0;
        maxSpeed=0.0;
  	    // These starting values are overwritten by the first sample. A chart with fewer than three
  	    // fields leaves them in place, and they are what gets displayed.
  	    maxAlt =-500;
  	    minAlt =10000;
  	    ascentTotal=0;
  	    descentTotal=0;
  	 
	    try {
	      split =  chart.split(",");
	 
	      // Integer division drops one or two trailing fields that do not complete a triplet.
	      strElements = (split.length/3);
	      String strThirdArray[][] = new String[strElements][3];  //2D array length = strElements  
	      
	      for(i=0;i<strElements;i++){  //strElements x 3 words
	         for(j=0;j<3;j++){
	            strThirdArray[i][j] = split[(i*3)+j];  //index in the flat array is i*3 + j
	        }
	         if(i<strElements) {
	        	// The first sample's altitude is replaced by the second's, so the first ascent
	        	// step is always zero.
	        	if((i==0)&&(strElements>1)) //first altitude is taken from the second sample
	        		strThirdArray[i][2]	= split[5];
	     		double sp=Double.valueOf(strThirdArray[i][1]);
	    	      if (sp>maxSpeed) {
	    	     	  	maxSpeed=sp;
	    	      }
          	  double al=Double.valueOf(strThirdArray[i][2]);
	    	      if (al>maxAlt) {
	    	     	  	maxAlt=al;
	    	      }
              if (al<minAlt) {
                  minAlt=al;
              }
	    	     // Only rises between consecutive samples add to the ascent; drops are ignored.
	    	     if (i>0){
		              if (al>Double.valueOf(strThirdArray[i-1][2])) {
		                  ascentTotal+=al - Double.valueOf(strThirdArray[i-1][2]);
		              }
	    	      }
            	  }
	       	}
	      return(strElements);
	    } catch (Exception e) {
            e.printStackTrace();
			} 
  	    
	    return(strElements);
    } 
    
    /**
     * Turns "H:M:S" into hours, for example "01:30:00" gives 1 + 30/60 + 0 = 1.5. It then picks
     * the table for the activity name and stores the result in hydration. An empty first field
     * counts as zero hours. An unmatched activity name leaves hydration unchanged, at 0 on first
     * load.
     */
    void calculateHydration(String activity, float weight, String duration, double speed)   {
 		String[] separated;
		separated = duration.split(":");
		float durFrac;
		final int[] HYDRATION = new int[] {0,1,2,3,4,5,6,7,8,9,10,11};
    	int activityIndex = -1;
    	if(!separated[0].equals("")) 
    		durFrac=Integer.valueOf(separated[0])+Integer.valueOf(separated[1])/60.0F+Integer.valueOf(separated[2])/3600.0F;
    	else
    		durFrac=0.0F;
		
    	switch(activity) {
    	case "Walking":
			activityIndex = HYDRATION[0];
			break;
    	case "Running":
			activityIndex = HYDRATION[1];
			break;
    	case "Cycling":
			activityIndex = HYDRATION[2];
			break;
    	case "Skiing":
    		activityIndex = HYDRATION[3];
    		break;
     	case "Mountain biking":
			activityIndex = HYDRATION[4];
			break;
		case "Hiking":
			activityIndex = HYDRATION[5];
			break;
		case "Roller skating":
			activityIndex = HYDRATION[6];
			break;
		case "Rowing":
			activityIndex = HYDRATION[7];
			break;
		case "Other":
			activityIndex = HYDRATION[8];
			break;
		case "Nordic walking":
			activityIndex = HYDRATION[9];
			break;
		case "Wheelchair":
			activityIndex = HYDRATION[10];
			break;
		case "Handcycling":
			activityIndex = HYDRATION[11];
			break;
    }
         switch(activityIndex) {
		 	case 0: //walking
                hydration=calcHydration(WalkHyd,weight,durFrac,speed);
                break;
		 case 1://Running
             hydration=calcHydration(RunHyd,weight,durFrac,speed);
		    	break;
		 case 2: //Cycling
             hydration=calcHydration(CycHyd,weight,durFrac,speed);
		    	break;
		 case 3: //Skiing
             hydration=calcHydration(SkiHyd,weight,durFrac,speed);
		    	break;
		 case 4: //Mountain Biking
             hydration=calcHydration(MtnBikingHyd,weight,durFrac,speed);
		    	break;
		 case 5: //Hiking
             hydration=calcHydration(HikingHyd,weight,durFrac,speed);
		    	break;
		 case 6: //Roller skating
             hydration=calcHydration(RollerSkatHyd,weight,durFrac,speed);
		    	break;
		 case 7: //Rowing
             hydration=calcHydration(RowingHyd,weight,durFrac,speed);
		    	break;
		 case 8: //Other
             hydration=calcHydration(OtherHyd,weight,durFrac,speed);
		    	break;
		 case 9: //Nordic Walking
            hydration=calcHydration(NordicWalkHyd,weight,durFrac,speed);
		    	break;
		 case 10: //Wheelchair
             hydration=calcHydration(WheelchairHyd,weight,durFrac,speed);
		    	break;
		 case 11: //Hand Cycling
             hydration=calcHydration(HandcycleHyd,weight,durFrac,speed);
		    	break;
		 }
    }
    	
    /**
     * Linear interpolation: j advances until a threshold exceeds the speed or the last row is
     * reached, then blends rows j-1 and j. For example, RunHyd at speed 7.5 stops at j=4
     * (threshold 8) and gives .23 + 0.5 × (.27 − .23) = 0.25. The table needs at least two rows.
     */
    double calcHyd(double table[][], double Speed) //calculate hydration based on avg speed and table
    {   
	int j = 0;
	    do {
		    j=j+1;
	    } while (!((Speed < table[j][0]) || j >= table.length-1)); 
		return(table[j-1][1]+ (Speed - table[j-1][0]) / (table[j][0] - table[j-1][0]) * (table[j][1]-table[j-1][1]));
    }
    
    double calcHydration(double table[][],float weight,double durFrac,double speed)
    {
    	double fin_val;
    	
    	fin_val=calcHyd(table, speed);
        // The rate is scaled by weight over 20 and by hours. For example, rate 0.25, weight 60 and
        // 1.5 h give 0.25 × 3 × 1.5 = 1.125, which is shown as litres.
        fin_val=fin_val*weight/20.0*durFrac;
    	return fin_val;
    }
    
}
