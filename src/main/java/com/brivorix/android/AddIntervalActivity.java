package com.brivorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Adds or edits one entry of the "MyIntervals" preference. The preference is a comma-separated
 * list such as "L90,H60", where L or H is the intensity and the number is the duration in seconds.
 * The whole list is held in My_Interval while the screen is open.
 */
public class AddIntervalActivity extends Activity {

	
	
	
	protected Button btnCancel;
	protected Button btnSave;
	
	// intrval editor for every interval
	private RadioButton RadioLowIntensity;
	
	private RadioButton RadioHighIntensity;

	private TextView IntervalNumber;
	
	private RadioGroup radioIntervalGroup;

	protected TextView title;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	
	// the "My Intervals" mode - 0: Add Interval. 1: Modify Interval. inlitaed to 0 - Add interval
	int myIntervalMode = 0;
	
	// the inndex of the modofing interval if myIntervalMode = 1
	int myIntervalIndex = 0;

	SharedPreferences userprofile;
	String myIntervals;
	
	// my intervals: the array size is 20. 0 - no interval 1 - LOW intense walking 2 - HIGH intense 3 - END   (0-1st column   1-2nd col)
	int[][] My_Interval = new int[MAX_INTERVALS][2];

	 // intervals number read: 1 - for ONE Interval   2 - for TWO Intervals ....
	int intervalsNumber = 0;
	 // from My Intervals string into string array
	String[] separated;

	
		NumberPicker npMinutes;
		NumberPicker npSeconds;
		int npMinutesValue;
		int npSecondsValue;
		int npTotalSecTime;
	 
	

	// interval type constants
	static final int  END_INTERVAL = 3 ;
	static final int  HIGH_INTENSITY_INTERVAL = 2 ;
	static final int LOW_INTENSITY_INTERVAL = 1;

	static final int WARMUP_INTERVAL = -1 ;
	static final int COOLDOWN_INTERVAL = -2 ; 
	static final int MAX_INTERVALS = 20;

	
	
@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.add_interval_layout);
    	//set the custom title
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	    
	    // forece portrait view
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
		title = (TextView) findViewById(R.id.title);
    	title.setClickable(false);
    	setTitleColor(0x323331);

		      
    	btnMusic=(ImageButton)findViewById(R.id.MusicButton);
    	btnMusic.setVisibility(View.GONE);
    	
    	btnCamera=(ImageButton)findViewById(R.id.CameraButton);
    	btnCamera.setVisibility(View.GONE);
    	
    	btnMenu=(ImageButton)findViewById(R.id.MenuButton);
    	btnMenu.setClickable(false);
    	btnMenu.setVisibility(View.GONE);
    	    
    	// body
    	btnCancel=(Button)findViewById(R.id.btnCancel);
    	
    	btnSave=(Button)findViewById(R.id.btnSave);
    	    	    	
	  	radioIntervalGroup=(RadioGroup)findViewById(R.id.radioInterval);
	  	RadioLowIntensity=(RadioButton)findViewById(R.id.radioLowIntensity);
	  	RadioHighIntensity=(RadioButton)findViewById(R.id.radioHighIntensity);
	  	IntervalNumber = (TextView)findViewById(R.id.IntervalNumber);
	  	
    	// get the parameters from bundle 
    	Intent intent = getIntent();
    	
    	
    	// Saved state wins over the intent extras, so the mode and index survive re-creation. Both
    	// fall back to 0, meaning add mode at index 0.
    	if (savedInstanceState != null)
    	{
    		// implied orientation change - get values from SaveInstanceState
    		myIntervalMode = savedInstanceState.getInt("myIntervalMode");
    		myIntervalIndex = savedInstanceState.getInt("myIntervalIndex");	
    		
    	}
    	else
    	{
    		// get values from plain bundle (intent)
        	// the "My Intervals" mode - 0: Add Iterval. 1: Modify Interval. inlitaed to 0 - Add interval
    		myIntervalMode = intent.getIntExtra("param_a", 0);
    		// the inndex of the modofing interval if myIntervalMode = 1
        	myIntervalIndex =  intent.getIntExtra("param_b", 0);
    	}
    	
    	if (myIntervalMode == 0)
    		{
    		title.setText("Add Interval");
    		btnCancel.setBackgroundResource(R.drawable.pause_button);
    		btnCancel.setText("Cancel");
    		}
    	else
    		{
    		title.setText("Update Interval");
    		btnCancel.setBackgroundResource(R.drawable.stop_button);
    		btnCancel.setText("Delete");
    		}
                	
		 // read  from prefs
		 userprofile = getSharedPreferences("UserProfile",0);
		 // An empty string means no intervals are stored yet.
		 myIntervals = userprofile.getString("MyIntervals", ""); // from prefferences 
		 
		 
		    // Time picker minutes
		 npMinutes = (NumberPicker) findViewById(R.id.numberPickerMin);
		 npMinutes.setMinValue(0);
		 npMinutes.setMaxValue(10);
		 npMinutes.setWrapSelectorWheel(true);
		 npMinutes.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		 
		    // Time picker seconds
		 npSeconds = (NumberPicker)findViewById(R.id.numberPickerSec);
		 npSeconds.setMinValue(0);
		 npSeconds.setMaxValue(59);
		 npSeconds.setWrapSelectorWheel(true);
		 npSeconds.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		 	// parse from string and set the array
         	intervalsNumber = parseMyIntervals(); // in order to set the IntervalNumber editor
    	 
    	
    	
		 // update MODE: set title interval ACtivity - PARSE myINYERVALS and igure out the number
         // of intervals into interval axtiviti interval nder.
         // set the Exact values into the objects
		 // update mode get poarameters
        if (myIntervalMode == 1)
    	{
   		IntervalNumber.setText(String.format("Interval Number: %2d", myIntervalIndex));
   		
		// set the radio bottons
   		if (My_Interval[myIntervalIndex][0] == LOW_INTENSITY_INTERVAL )
   		{
   			RadioLowIntensity.setChecked(true);
   		}
   		else
   			RadioHighIntensity.setChecked(true);
   		int minutes,seconds;
   		// The stored value is total seconds, split for the pickers: 125 gives 2 minutes and 5
   		// seconds.
   		minutes = My_Interval[myIntervalIndex][1] / 60;
   		seconds = My_Interval[myIntervalIndex][1] - (minutes*60);
   		npMinutes.setValue(minutes); 
   		npSeconds.setValue(seconds);
    	}
    	else
    		{
    	    	IntervalNumber.setText(String.format("Interval Number: %2d", intervalsNumber));
    	    	RadioLowIntensity.setChecked(true);
    	   		npMinutes.setValue(0); 
    	   		npSeconds.setValue(0);
   	} 

		 
        btnCancel.setOnClickListener(
        new View.OnClickListener() {
        
        public void onClick(View v) {

        	// update a case - means delete button 
        	if (myIntervalMode == 1)
        		showDeleteButtonAlert();
        	// cancel button
        	else
        		onBackPressed();
        }
        
    });

        btnSave.setOnClickListener(
        new View.OnClickListener() {
        
        public void onClick(View v) {

        
			// GET RADIO BUTTON AND TIME INFORMTION AND TYRANSLATE IT TO ARRAY [0] AND [1]
		    int selected = radioIntervalGroup.getCheckedRadioButtonId();
		    
		    // Identify which radio button, stored by the viewid in the rgroup, was selected
		    View radioButton = radioIntervalGroup.findViewById(selected);
		    int radioId = radioIntervalGroup.indexOfChild(radioButton);
			npMinutesValue = npMinutes.getValue();
			npSecondsValue = npSeconds.getValue();

			// This is the reverse of the split done on load: 2 minutes and 5 seconds gives 125.
			npTotalSecTime = (npMinutesValue * 60) + npSecondsValue;
			
			// need to add an interval at the end of the Intervals of Lateset Interval

				int index;
			if (myIntervalMode == 0)
			{
				// Add mode writes into the first slot after the parsed entries, which appends to
				// the list.
				index =  intervalsNumber;
			}
			else
			{
				index = myIntervalIndex;

			}
			My_Interval[index][1] = npTotalSecTime;
				
			// radioId is the checked button's position within the group. Position 0 is stored as
			// low intensity and any other position as high.
			if (radioId == 0)
				My_Interval[index][0] = LOW_INTENSITY_INTERVAL;
			else
				My_Interval[index][0] = HIGH_INTENSITY_INTERVAL;
			
			// The array must be serialised back into myIntervals before it is written to the
			// preferences.
			setMyIntervals(); // from My_Intervals to myINtervals
			// myInterval variable string setting
	        userprofile = getSharedPreferences("UserProfile",0);
	        SharedPreferences.Editor editor = userprofile.edit();
	        editor.putString("MyIntervals", myIntervals);
	        // apply() writes asynchronously, so leaving the screen right afterwards does not wait
	        // on disk.
	        editor.apply();
	        
			onBackPressed();
        } //onclick
    });

        
        
}			// oncreate

	  // SAVE EDITS EVEN WITH ORIENTION CHANGE

@Override
public void  onSaveInstanceState(Bundle savedInstanceState) {
 // Only the mode and the index are kept across re-creation. Picker and radio choices are rebuilt
 // from the stored preference.
 savedInstanceState.putInt("myIntervalMode",myIntervalMode);
 savedInstanceState.putInt("myIntervalIndex",myIntervalIndex);
 super.onSaveInstanceState(savedInstanceState);
}


public void showDeleteButtonAlert()
{
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
    builder.setMessage("Delete this Interval?");
    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        
    	@Override
        public void onClick(DialogInterface arg0, int arg1) {
     
        	// remove from place myIntervalIndex and shift one left myInterval array
        	
        	for (int i= myIntervalIndex; i < MAX_INTERVALS; i++)
        		{
        		// Every entry after the deleted one moves one slot left. The last slot is zeroed,
        		// so the list stays contiguous and ends with a type-0 slot.
        		if (i < (MAX_INTERVALS - 1) )
	        		{
	        		My_Interval[i][1] = My_Interval[i+1][1];
	        		My_Interval[i][0] = My_Interval[i+1][0];
	        		}
        		else
	        		{
	        		My_Interval[i][1] = 0;
	        		My_Interval[i][0] = 0;
	        		}
        		} // for i
        	
        	
			setMyIntervals(); // from My_Intervals to myINtervals
			// myInterval variable string setting
	        userprofile = getSharedPreferences("UserProfile",0);
	        SharedPreferences.Editor editor = userprofile.edit();
	        editor.putString("MyIntervals", myIntervals);
	        editor.apply();
	        
        	onBackPressed();
        	
        	}        
    });
    
    // No button
    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int id) {
        
        
            dialog.cancel();
        }
    });
    // The dialog cannot be dismissed by back or an outside touch. The user must answer Yes or No.
    builder.setCancelable(false);
    builder.show();
    
}




/**
 * Parses myIntervals into My_Interval and returns the number of entries. An entry starting with
 * "H" is high intensity and anything else is low; the rest of the entry is parsed as seconds. On
 * any exception the method returns 0, although rows parsed before the failure stay filled. An
 * empty string splits into one empty entry, and substring(1, 0) on it throws, so the result is 0.
 */
public int parseMyIntervals()
{
	// string by , delimiter
	int temparraynum = 0;
	
	try
		{ 
		
		separated = myIntervals.split(",");
		
		int length = separated.length;
		
		if (length > 0)
		{
		    for (int i=0; i<length; i++) 
		       {
				
				if (separated[i].startsWith("H"))
				{
					My_Interval[i][0] = HIGH_INTENSITY_INTERVAL;
				}
				else
				{
					My_Interval[i][0] = LOW_INTENSITY_INTERVAL;
				}
				// The first character is skipped. For "H60" this yields 60.
				int parsedInt = Integer.parseInt(separated[i].substring(1,separated[i].length()));
				My_Interval[i][1] = parsedInt;		
		     } // for
		    
		} // if
		// only counted once every entry parsed
		temparraynum = length;
	}
	catch (Exception e)
		{
		e.printStackTrace();
		}
	return temparraynum;
}



/**
 * Rebuilds myIntervals from My_Interval. It stops at the first slot whose type is 0, so every
 * entry after a gap is dropped. Type 1 becomes "L" and every other non-zero type becomes "H".
 */
public void setMyIntervals()
{
	myIntervals = "";
	
	for(int i=0; i<MAX_INTERVALS ; i++)
	{
	String  temp_string;
	
	if (My_Interval[i][0] == 0) // empty scan linear
		break;
	if (My_Interval[i][0] == LOW_INTENSITY_INTERVAL)
		temp_string = "L" + String.format("%3d", My_Interval[i][1]).trim();
	else
		temp_string = "H" + String.format("%3d", My_Interval[i][1]).trim();

	// Commas go only between entries, never after the last one. The 20th slot has no successor to
	// check.
	if (i == MAX_INTERVALS-1)   // last slot of the array
		myIntervals += temp_string;
	else
		{
		if (My_Interval[i+1][0] != 0)   // more intervals follow - add a comma
			myIntervals += temp_string + ",";
		else
			myIntervals += temp_string; // NO ,
		}
	} // for

}


@Override
public void onBackPressed() {

    super.onBackPressed();
    
}

}
