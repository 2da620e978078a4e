/*
 * Lets the user choose a workout goal and stores it in the "UserProfile" preferences as a mode
 * under "workoutGoalMode" and a number under "WorkoutGoalVal". Mode 0 means plain workouts with
 * value 0, 1 a time in seconds, 2 a distance always kept in kilometres, and 3 a calorie target.
 * onCreate builds three picker dialogs: distance, calories and time. Each click handler loads the
 * stored value back into its pickers before showing the dialog, and each OK button writes the mode
 * and value and then leaves the screen. Interval buttons start another screen and set
 * intervalClicked, so onResume leaves this screen when the user comes back.
 */
package com.brivorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

public class WorkoutGoalActivity extends Activity
{
	SharedPreferences userprofile;
	/**
	 * meas of 1 selects miles and any other value kilometres. workoutGoalMode holds the mode codes
	 * above and is also the index of the checkmark shown.
	 */
	int meas, workoutGoalMode;
	NumberPicker np,np2,npCal,npTime,np1Time,np2Time;
	protected TextView title;
	TextView unitsTv, calUnitsTv, timeUnitsTv, myInterval;
	protected ImageButton btnMusic, btnCamera,btnMenu;
	View npView, calNpView, timeNpView;
	AlertDialog DistalertDialog,CalalertDialog,TimealertDialog;
	/**
	 * The picker fields start at -1 and the listeners update them. Each OK handler reads getValue
	 * again, so the stored result never depends on these listeners.
	 */
	int npValue = -1; 
	/**
	 * Distinteger is the whole part of the distance and Distfraction its thousandths, both in the
	 * unit shown on screen.
	 */
	int Distfraction,Distinteger;
	int  np2Value =-1;
	int calNpValue = -1;
	float distValue = 0, calValue=0;
	int timeValueHours = 0, timeValueMinutes=0, timeValueSeconds=0;
	/**
	 * Time goal in seconds, as stored in the preferences.
	 */
	float timeValue;
	int npTimeValue=-1, np1TimeValue=-1, np2TimeValue=-1;
	/**
	 * Set when an interval screen is started, so the next onResume closes this screen as well.
	 */
	boolean intervalClicked=false;
	/**
	 * One checkmark per choice row, indexed by workoutGoalMode.
	 */
	ImageView imageViewArray[] = new ImageView[8];
	String phonenum, proCode;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.workout_goal);
		// The custom title layout can only be installed after the content view is set.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Set the title and find buttons
		title = (TextView) findViewById(R.id.title);
		title.setClickable(false);
		setTitleColor(0x323331);
		title.setText(" Workout Goal");
		  
		btnMusic = (ImageButton) findViewById(R.id.MusicButton);
		btnMusic.setVisibility(View.GONE);
		btnCamera = (ImageButton) findViewById(R.id.CameraButton);
		btnCamera.setVisibility(View.GONE);
		btnMenu = (ImageButton) findViewById(R.id.MenuButton);
		btnMenu.setClickable(false);
		btnMenu.setVisibility(View.GONE);
		
		userprofile = getSharedPreferences("UserProfile", 0);
		meas = userprofile.getInt("Measurementunits",0);
		workoutGoalMode = userprofile.getInt("workoutGoalMode",0);
		phonenum = userprofile.getString("PhoneNumber", "9999"); 
		proCode = userprofile.getString("ProCode", "0");
		
		// The my-interval row gets its icon only for this exact pro code.
		if (proCode.equals("18121965")){
			myInterval = (TextView) findViewById(R.id.myinterval); 
			Drawable img = getResources().getDrawable( R.drawable.myinterval_36);
			myInterval.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);
		}
		
		final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageViewArray[0] = (ImageView) findViewById(R.id.chkmrk1ImageView);
		imageViewArray[1] = (ImageView) findViewById(R.id.chkmrk2ImageView);
		imageViewArray[2] = (ImageView) findViewById(R.id.chkmrk3ImageView);
		imageViewArray[3] = (ImageView) findViewById(R.id.chkmrk4ImageView);
		imageViewArray[4] = (ImageView) findViewById(R.id.chkmrk5ImageView);
		imageViewArray[5] = (ImageView) findViewById(R.id.chkmrk6ImageView);
		imageViewArray[6] = (ImageView) findViewById(R.id.chkmrk7ImageView);
		imageViewArray[7] = (ImageView) findViewById(R.id.chkmrk8ImageView);

		// Example with meas 1: a stored 8.0 km becomes about 4.97097 miles, so Distinteger is 4
		// and Distfraction is 970.
		distValue = userprofile.getFloat("WorkoutGoalVal", 0);
		if (meas == 1) distValue /= 1.60934;
		Distfraction = (int) ((distValue%1)*1000) ;
		Distinteger = (int) distValue;

		//Distance NumberPicker
		npView = inflater.inflate(R.layout.number_picker_dialog_layout, null);
		unitsTv = (TextView) npView.findViewById(R.id.units);
		if (meas==0) unitsTv.setText(" Kilometers  ");
		else unitsTv.setText("    Miles    ");
		
		// The pickers and dialogs are built only on Honeycomb and later. On older devices they
		// stay null, and the click handlers show a toast instead of opening them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			np = (NumberPicker) npView.findViewById(R.id.numberPicker);

			np.setMinValue(0);
			np.setMaxValue(999);
			if (workoutGoalMode ==2) np.setValue(Distinteger);
			else np.setValue(0);
			
			np.setWrapSelectorWheel(true);
			
			np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
				{ npValue=newVal; }
			});
			
			np2 = (NumberPicker) npView.findViewById(R.id.numberPicker2);
			np2.setMinValue(0);
			// Picker index j shows j*50 thousandths, so the 20 indexes cover 0, 50, ... 950.
			String[] valuesToDisplay = new String[20];
			for (int j=0; j<20; j++) valuesToDisplay[j] = Integer.toString(j*50);
			// This are the corresponding list elements. An element form the list corresponds to the value of the same index in displayedValues array
			if (workoutGoalMode ==2) np2.setValue(Distfraction);
			else np2.setValue(0);
			// The labels are set before the maximum of 19, so the array already covers all 20
			// indexes when the range grows.
			np2.setDisplayedValues(valuesToDisplay);
			np2.setMaxValue(19);
			np2.setWrapSelectorWheel(true);
			np2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal)
				{ np2Value=newVal; }
			});
			
			DistalertDialog = new AlertDialog.Builder(this)
			.setView(npView)
			.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() 
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The fraction index becomes a decimal as index*50/1000. For example, whole 3
					// and index 5 give 3 + 250/1000 = 3.25.
					npValue = np.getValue();
					np2Value = np2.getValue();
					//at least one of the two has to be >0
					if (npValue==0 && np2Value==0) np2Value = 1; 
					distValue = npValue + np2Value*50/1000.0f;
					SharedPreferences.Editor editor = userprofile.edit();
					// Miles are converted back to kilometres before storing: 3.25 miles becomes
					// about 5.2304 km.
					if (meas == 1) distValue *= (1.60934);
					workoutGoalMode = 2;
					editor.putFloat("WorkoutGoalVal", distValue);
					editor.putInt("workoutGoalMode",workoutGoalMode);
					editor.apply();
					// Leaves the goal screen right after saving, through the default back
					// behaviour.
					onBackPressed();
				}
				}
					).create();	
			
			//Calories NumberPicker
			calValue = userprofile.getFloat("WorkoutGoalVal", 0);
			calNpView = inflater.inflate(R.layout.cal_number_picker_layout, null);
			calUnitsTv = (TextView) calNpView.findViewById(R.id.units);
			
			npCal = (NumberPicker) calNpView.findViewById(R.id.numberPicker);
			npCal.setMinValue(0);
			// The index maps to calories. Indexes 0..19 show 50..1000 in steps of 50, and indexes
			// 20..109 show 1100..10000 in steps of 100: (109-20)*100+1100 = 10000.
			String[] valuesToDisplay2 = new String[20+90];   //50,100,.....,1000 => 20 values and 1100-10000 => 90 values
			for (int j=0; j<20; j++) valuesToDisplay2[j] = Integer.toString((j+1)*50);
			
			for (int j=20; j<20+90; j++) valuesToDisplay2[j] = Integer.toString((j-20)*100+1100);
			
			if (workoutGoalMode ==3) npCal.setValue((int) calValue);
			else npCal.setValue(0);
			npCal.setDisplayedValues(valuesToDisplay2);
			npCal.setMaxValue(20+90-1);
			npCal.setWrapSelectorWheel(true);
			npCal.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			npCal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker2, int oldVal, int newVal) 
				{ calValue = newVal;}
			});
			
			CalalertDialog = new AlertDialog.Builder(this)
			.setView(calNpView)
			.setPositiveButton("OK", 
					new DialogInterface.OnClickListener() 
					{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The picker holds an index, not calories. Index 3 stores (3+1)*50 = 200, and
					// index 25 stores (25-20)*100+1100 = 1600.
					calValue = npCal.getValue();
					SharedPreferences.Editor editor = userprofile.edit();
					workoutGoalMode = 3;
					if (calValue<20) editor.putFloat("WorkoutGoalVal", (calValue+1)*50);
					else editor.putFloat("WorkoutGoalVal", (calValue-20)*100+1100);
					editor.putInt("workoutGoalMode",workoutGoalMode);
					editor.apply();
					onBackPressed();
				}
				}).create();	
					
					//Time NumberPicker
					timeValue = userprofile.getFloat("WorkoutGoalVal", 0);
					timeNpView = inflater.inflate(R.layout.time_number_picker_layout, null);
					timeUnitsTv = (TextView) timeNpView.findViewById(R.id.units);
					
					npTime = (NumberPicker) timeNpView.findViewById(R.id.numberPicker);
					npTime.setMinValue(0);
					// The hour picker allows 0..23 and the other two 0..59, so the longest goal is
					// 86399 seconds.
					npTime.setMaxValue(23);
					// The stored seconds are split into hours, minutes and seconds. For example,
					// 3725 gives 1 h, then 125/60 = 2 min, then 3725-3600-120 = 5 s.
					timeValueHours = (int) timeValue/3600;
					timeValueMinutes = (int) (timeValue-timeValueHours*3600)/60;
					timeValueSeconds = (int) (timeValue-timeValueHours*3600 - timeValueMinutes*60);
					if (workoutGoalMode ==1) npTime.setValue(timeValueHours);
					else npTime.setValue(0);
					npTime.setWrapSelectorWheel(true);
					npTime.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
					npTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
						{ npTimeValue = newVal;}
					});

					np1Time = (NumberPicker) timeNpView.findViewById(R.id.numberPicker1);
					np1Time.setMinValue(0);
					np1Time.setMaxValue(59);
					if (workoutGoalMode ==1) np1Time.setValue(timeValueMinutes);
					else np1Time.setValue(0);
					np1Time.setWrapSelectorWheel(true);
					np1Time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
					np1Time.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal)
						{ np1TimeValue=newVal; }
					});

					np2Time = (NumberPicker) timeNpView.findViewById(R.id.numberPicker2);
					np2Time.setMinValue(0);
					np2Time.setMaxValue(59);
					if (workoutGoalMode ==1) np2Time.setValue(timeValueSeconds);
					else np2Time.setValue(0);
					np2Time.setWrapSelectorWheel(true);
					np2Time.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
					np2Time.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
						{ np2TimeValue=newVal; }
					});

					TimealertDialog = new AlertDialog.Builder(this)
					.setView(timeNpView)
					.setPositiveButton("OK", 
							new DialogInterface.OnClickListener() 
							{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							npTimeValue = npTime.getValue();
							np1TimeValue = np1Time.getValue();
							np2TimeValue = np2Time.getValue();
							//at least 1 second have to be >0
							if (npTimeValue==0 && np1TimeValue==0 && np2TimeValue==0) np2TimeValue = 1; 
							timeValue = npTimeValue * 3600 + np1TimeValue * 60 + np2TimeValue;
							SharedPreferences.Editor editor = userprofile.edit();
							workoutGoalMode = 1;
							editor.putFloat("WorkoutGoalVal", timeValue);
							editor.putInt("workoutGoalMode",workoutGoalMode);
							editor.apply();
							onBackPressed();
						}
						}).create();

		}
	}

	/**
	 * Loads the stored goal into the distance pickers only when the current mode is distance, and
	 * otherwise shows zeros. Adding 0.0005 offsets float error: a stored 2.35 read back as
	 * 2.3499999 would give 349 thousandths and index 6 (300). With the offset it gives 350 and
	 * index 7. The fraction index rounds down to a 50 step, so 970 shows as index 19 (950).
	 */
	private void showDistanceDialog()
	{
		if (workoutGoalMode ==2) {
			distValue = userprofile.getFloat("WorkoutGoalVal", 0);
			if (meas == 1) distValue /= 1.60934;
			Distfraction = (int) ((distValue%1 +0.0005)*1000) ;
			Distinteger = (int) (distValue + 0.0005);
			np.setValue(Distinteger); 
			np2.setValue(Distfraction/50);
		} 
		else
		{
			np.setValue(0); 
			np2.setValue(0);
		}
		DistalertDialog.show();
	}

	/**
	 * Click handler. Below Honeycomb only a toast is shown, because no dialog was built.
	 */
	public void clickDistance(View v)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			showDistanceDialog();
		}
		else Toast.makeText(getApplicationContext(), "At least Android HONEYCOMB is required" , Toast.LENGTH_SHORT).show();
	}


	/**
	 * Choosing plain workouts clears the goal: mode 0 with value 0, then leaves the screen.
	 */
	public void clickWorkouts(View v)
	{
		workoutGoalMode = 0;
		SharedPreferences.Editor editor = userprofile.edit();
		editor.putFloat("WorkoutGoalVal", 0);
		editor.putInt("workoutGoalMode",workoutGoalMode);
		editor.apply();
		onBackPressed();
	}

	/**
	 * Turns stored calories back into a picker index, the inverse of the OK handler. 200 gives
	 * 200/50-1 = 3, 1000 gives 19, and 1600 gives (1600-1100)/100+20 = 25.
	 */
	private void showCalDialog()
	{
		if (workoutGoalMode ==3) {
			calValue = userprofile.getFloat("WorkoutGoalVal", 0);
			if (calValue<=1000) npCal.setValue((int) ((calValue/50)-1));
			else npCal.setValue((int) ((calValue-1100)/100+20));
		} 
		else npCal.setValue(0);
		CalalertDialog.show();
	}

	public void clickCalorie(View v)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			showCalDialog();
		}
		else Toast.makeText(getApplicationContext(), "At least Android HONEYCOMB is required" , Toast.LENGTH_SHORT).show();
	}

	/**
	 * Splits the stored seconds the same way as onCreate and loads them into the three time
	 * pickers when the mode is time. Otherwise all three pickers are set to zero.
	 */
	private void showTimeDialog()
	{
		if (workoutGoalMode ==1) {
			timeValue = userprofile.getFloat("WorkoutGoalVal", 0);
			timeValueHours = (int) timeValue/3600;
			timeValueMinutes = (int)(timeValue-timeValueHours*3600)/60;
			timeValueSeconds = (int) (timeValue-timeValueHours*3600 - timeValueMinutes*60);
			npTime.setValue(timeValueHours); 
			np1Time.setValue(timeValueMinutes);
			np2Time.setValue(timeValueSeconds);
		} 
		else {
			npTime.setValue(0); 
			np1Time.setValue(0); 
			np2Time.setValue(0);
		}
		TimealertDialog.show();
	}

	public void clickTime(View v)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			showTimeDialog();
		}
		else Toast.makeText(getApplicationContext(), "At least Android HONEYCOMB is required" , Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each interval button starts its own screen and marks intervalClicked, so this screen closes
	 * when the user returns.
	 */
	public void clickStandardInterval(View v)
	{
		startActivity(new Intent(WorkoutGoalActivity.this, StandardIntervalActivity.class));
		intervalClicked = true;
	}

	public void clickPyramidInterval(View v)
	{
		startActivity(new Intent(WorkoutGoalActivity.this, PyramidIntervalActivity.class));
		intervalClicked = true;
	}

	public void clickHignIntensInterval(View v)
	{
		startActivity(new Intent(WorkoutGoalActivity.this, HighIntensIntervalActivity.class));
		intervalClicked = true;
	}
	
	//myInterval button
	public void clickMyInterval(View v)
	{	final Intent goProPurchase;
	// API level 11 is Honeycomb. A matching phone number or pro code opens the custom interval
	// screen. Any other user goes to the purchase screen without setting intervalClicked, so
	// returning from it stays here.
	if (android.os.Build.VERSION.SDK_INT >= 11) 
	{
		if(phonenum.equals("05061967") || proCode.equals("18121965") || proCode.equals("18121964"))
		{	
			startActivity(new Intent(WorkoutGoalActivity.this, MyIntervalActivity.class));
			intervalClicked = true;
		}
		else {
			goProPurchase = new Intent(WorkoutGoalActivity.this, GoProActivity.class);
			startActivity(goProPurchase);}
	}
	else Toast.makeText(getApplicationContext(), "At least Android HONEYCOMB is required" , Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Hides all eight checkmarks and then shows the one at i. i must lie in 0..7, or the array
	 * index throws.
	 */
	private void setCheckmark(int i)
	{ 
		for (int j=0; j<8; j++)  imageViewArray[j].setVisibility(View.INVISIBLE);
		imageViewArray[i].setVisibility(View.VISIBLE);        // Display the selected checkmark
	}

	/**
	 * Reloads the profile on every return, because the other screens may have changed the goal.
	 * The checkmark then follows the stored mode.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		userprofile = getSharedPreferences("UserProfile", 0);
		meas = userprofile.getInt("Measurementunits",0);
		workoutGoalMode = userprofile.getInt("workoutGoalMode",0);
		phonenum = userprofile.getString("PhoneNumber", "9999");  
		proCode = userprofile.getString("ProCode", "0");
		setCheckmark(workoutGoalMode);   
		// The flag is cleared first, so the screen is left only once per interval choice.
		if (intervalClicked) {
			intervalClicked = false;
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

}
