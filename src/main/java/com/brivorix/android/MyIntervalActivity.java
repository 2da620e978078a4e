/*
 * Shows the interval program stored in the UserProfile preference MyIntervals as a list of rows,
 * and lets the user add, edit, delete or adopt it. Each onResume calls refreshScreen, which reads
 * the comma-separated string and has parseMyIntervals fill My_Interval with an intensity and a
 * duration in seconds per entry. refreshScreen then rebuilds one colored row plus a divider per
 * interval, and the total time. Clicking a row or the add button starts AddIntervalActivity, with
 * param_a 1 or 0 and an index in param_b. The delete dialog clears My_Interval, the list and the
 * stored string together, while the use-program button writes workoutGoalMode 7 only when the
 * string is not empty.
 */
package com.brivorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorix.database.DatabaseHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MyIntervalActivity extends Activity
{
	protected TextView title;
	protected TextView totalTime;
	protected Button btnCancel;
	protected Button btnDelete;
	protected Button btnUseProgram;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	String myIntervals;
	String workout;
	
	String[] separated;
	String TimeInterval = "";

	LinearLayout ll;		
	SharedPreferences userprofile;		
	double e = 0, f = 0,d = 0;
    int i = 0, index, viewindex;
    String dist;
    int workoutGoalMode;
    
    String brivorix_data_directory;
    
    static final int WARMUP_INTERVAL = -1;
    static final int COOLDOWN_INTERVAL = -2;
    static final int LOW_INTENSITY_INTERVAL = 1;
    static final int HIGH_INTENSITY_INTERVAL = 2;
    static final int END_INTERVAL = 3;
    
 	// maximum number of intervals
 	static final int MAX_INTERVALS = 20;
 	
 	final int N = 99;
 	
 	/**
 	 * Row views by interval index, so a row's click handler can map the clicked view back to its
 	 * position; capacity is N, above MAX_INTERVALS.
 	 */
 	final TextView[] myTextViews = new TextView[N]; // create an empty array;
 	final ImageView[] myImageViews = new ImageView[N];
     
    int myIntervalMode = 0; // for intervals tab
    int myIntervalIndex = 0;
    String s;
    String path = ""; 
    String date,log,energy,speed,description,pace;
    
   // global variables for interval logged entry
    int Measurementunits;
    /**
     * Row i holds interval i: column 0 is LOW_INTENSITY_INTERVAL or HIGH_INTENSITY_INTERVAL and
     * column 1 its length in seconds. Rows past intervalsNumber may keep older values, which
     * refreshScreen never reads because it stops at intervalsNumber.
     */
    int[][] My_Interval = new int[MAX_INTERVALS][2];
    /**
     * Count returned by parseMyIntervals; it bounds the row loop and the add limit in
     * clickAddInterval, and the delete dialog resets it to 0.
     */
    int intervalsNumber = 0;
    long totalTimeSum = 0;
    DatabaseHandler db;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.my_interval_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        
        // portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // system title bar
        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);

        title.setText(" My Interval");
        
        btnMusic  = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);
        btnCamera  = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu  = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

     // cancel button
         btnCancel = (Button) findViewById(R.id.btnCancel);
         btnCancel.setOnClickListener(new View.OnClickListener() 
         {
             public void onClick(View v) 
             {
            	 MyIntervalActivity.this.onBackPressed();
             } 
          });

         // delete button
         btnDelete = (Button) findViewById(R.id.btnDelete);
         btnDelete.setOnClickListener(new View.OnClickListener() 
         {
             public void onClick(View v) 
             {
            	 showDeleteButtonAlert(v);
             } 
          });

        
         // use program button
         btnUseProgram = (Button) findViewById(R.id.btnUseProgram);
         btnUseProgram.setOnClickListener(new View.OnClickListener() 
         {
             public void onClick(View v) 
             {                 
            	 // myIntervals is loaded by refreshScreen from onResume, which runs before any
            	 // click. The written values go to the same UserProfile file, and apply updates
            	 // the in-memory preferences at once, so the screen returned to can read the new
            	 // mode.
            	 if( !myIntervals.equals( "" ) ){
                	 workoutGoalMode = 7;
                     SharedPreferences.Editor editor = getSharedPreferences("UserProfile", 0).edit();
                     editor.putFloat("WorkoutGoalVal", -1);
                     editor.putInt("workoutGoalMode", workoutGoalMode);
                     editor.apply();
                     MyIntervalActivity.this.onBackPressed();	
            	 } else {
                     Toast.makeText(getApplicationContext(),"No intervals exists",
                             Toast.LENGTH_SHORT).show();
            	 }
             } 
          });
                  		
       totalTime = (TextView) findViewById(R.id.TotalTime);  
       
       // brivorix data directory location
       Resources res = this.getResources();
       brivorix_data_directory = res.getString( R.string.brivorix_data_directory ); 
	}
	
    /**
     * Rebuilds the whole list from preferences rather than from the current My_Interval contents.
     * Example: "H90,L60" gives rows {2,90} and {1,60}, two visible rows and a total of 02:30.
     */
    public void refreshScreen( ) 
    {
    	userprofile = getSharedPreferences("UserProfile", 0);
		myIntervals = userprofile.getString("MyIntervals", "");
		
		// separate the intervals
		intervalsNumber = parseMyIntervals();
		
		// setup linearlayouts and text labels
		ll = (LinearLayout) findViewById(R.id.LinearLayout01);
		// clear interval list
   		ll.removeAllViews();
   		       		
   		// create row parameters
   		LinearLayout.LayoutParams tableRowParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
    	   		
   		ll.setOrientation(LinearLayout.VERTICAL);  
   		// The field survives between refreshes, so without this reset every onResume would add
   		// onto the previous total.
   		totalTimeSum = 0;
   		
   		for (int i = 0; i < intervalsNumber; i++) 
	 	{
   			// add rows to list
			TextView tv = new TextView(this);
			tv.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
			    {				
					// With the default 0, a view not found in myTextViews opens interval 0 for
					// editing.
					viewindex = 0;  // find index of view clicked
			    	
			    	for (int i = 0; i < N; i++) 
			    	{
			    		// Reference comparison against the views stored at the end of each loop
			    		// pass; myTextViews is rewritten on each refresh, so positions match the
			    		// current list.
			    		if ( view == myTextViews[ i ] ) 
			    		{
			    			viewindex = i;
			    			break;
			    		}
			   		} 
			    	
					// param_a 1 selects editing and param_b carries the clicked row's index.
					Intent tab3 = new Intent( MyIntervalActivity.this , AddIntervalActivity.class );

					// edit an existing interval
					tab3.putExtra( "param_a", 1 );
	    	 		// interval index
					tab3.putExtra( "param_b", viewindex );
	    	 		
					startActivity(tab3);  
			    } 
			});
	
			tv.setId( (int) SystemClock.elapsedRealtime());
			tv.setTextSize(28);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextColor(Color.parseColor("#000000"));
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								
			tv.setLayoutParams( tableRowParams );
			
			String listIndex;
		    // Every index gets a 5-character prefix, keeping the time column aligned.
		    listIndex = String.format("%5d", i);
		    
			// format time interval
	    	DecimalFormat dff = new DecimalFormat("##");
	    	// For "H90,L60" the sum goes 90, then 150.
	    	totalTimeSum += My_Interval[ i ][ 1 ];
	    	
   			// Any intensity other than LOW, HIGH included, falls to the red branch.
   			if ( My_Interval[ i ][ 0 ] == LOW_INTENSITY_INTERVAL ) 
   			{
   				TimeInterval = formatInterval( My_Interval[ i ][ 1 ] );
   		    	// For index 1 of 60 seconds the row reads "    1  01:00            LOW", the index
   		    	// right-aligned in five characters.
   		    	listIndex += ( String.format("  %s            LOW", TimeInterval ));  
   				Spannable WordtoSpan = new SpannableString( listIndex );  
   				// Offset 21 is the width of the 5-character index, two spaces, the 5-character
   				// mm:ss and twelve spaces, so only the LOW/HIGH label is colored.
   				WordtoSpan.setSpan( new ForegroundColorSpan( Color.BLUE ), 21, listIndex.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);        
   		        // None of the emoticon keys occur in these digits, spaces and labels, so
   		        // getSmiledText returns the text with only the color span.
   		        tv.setText( getSmiledText( this.getBaseContext(), WordtoSpan ));
   			} else	// red for high intensity
   			{
			
   				TimeInterval = formatInterval( My_Interval[ i ][ 1 ] );
   		    	listIndex += ( String.format("  %s            HIGH", TimeInterval ));  
   				Spannable WordtoSpan = new SpannableString( listIndex );  
   				WordtoSpan.setSpan( new ForegroundColorSpan( Color.RED ), 21, listIndex.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);        
   		        tv.setText( getSmiledText( this.getBaseContext(), WordtoSpan ));
   		    }
              
          // Each interval adds two children to ll, the text row and a one-pixel dark divider.
          ll.addView( tv );

            // horizontal line
            View v = new View(this);
			v.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT, 1));
			v.setBackgroundColor(Color.rgb( 51, 51, 51));
			ll.addView(v);       
			// keep text views to find the clicked interval
            if ( i < N ) 
				 myTextViews[ i ] = tv;
   		} // end for intervals loop	
   	
   		// Above 3599 seconds in total, formatInterval shows 59:59.
   		totalTime.setText( formatInterval( totalTimeSum ));
    }
			    
    /**
     * Does nothing below Honeycomb or once MAX_INTERVALS intervals exist; otherwise it starts
     * AddIntervalActivity in add mode (param_a 0) with param_b 5.
     */
    public void clickAddInterval( View v ) 
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
    	{
	    	// limited number of intervals
	        if ( intervalsNumber  >= MAX_INTERVALS )
	        {
	        	return;
	        }
	        Intent tab2 = new Intent( MyIntervalActivity.this , AddIntervalActivity.class );
	        // add new interval
	        tab2.putExtra( "param_a", 0 );
	    	// interval index
			tab2.putExtra( "param_b", 5 );
			 
			startActivity( tab2 );
    	}
    }
    
    /**
     * Confirmation before wiping the program; with setCancelable(false), only Yes or No closes the
     * dialog.
     */
    public void showDeleteButtonAlert(View v)
    {
	    	// add two ui buttons
	        AlertDialog.Builder builder = new AlertDialog.Builder(MyIntervalActivity.this);
	        builder.setMessage( "Delete all intervals?" );
	
	        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) 
	                {  
	        			// Clears all MAX_INTERVALS rows, not only the ones shown.
	        			for ( int j = 0; j < MAX_INTERVALS; j++)
	        			{
	        				My_Interval[ j ][ 0 ] = 0;
	        				My_Interval[ j ][ 1 ] = 0;
	        			}
	             	
	        			// clear interval list
	        			ll.removeAllViews();
	        			intervalsNumber = 0;
	        			totalTime.setText( formatInterval( 0 ));
	        			
	        			// Storing an empty string keeps the list empty: on the next refresh
	        			// "".split(",") yields one empty element, whose duration fails to parse, so
	        			// parseMyIntervals returns 0, as set above.
	        			myIntervals = "";

	                    userprofile = getSharedPreferences("UserProfile", 0);
	                    
	                    // Writes to the same key refreshScreen reads, so the next onResume also
	                    // finds nothing to list.
	                    SharedPreferences.Editor editor = userprofile.edit();
	                    editor.putString("MyIntervals", myIntervals);
	                    editor.apply();
	                	
	                } // end onclick
	            });   
	        // cancel  button
	        builder.setNegativeButton("No", new DialogInterface.OnClickListener() 
	        {   
	        	public void onClick(DialogInterface dialog, int id) 
	        	{      
	        		// user cancelled the dialog
	        		dialog.cancel();   	                
	        	}
	        });  
	        builder.setCancelable( false );
	        builder.show();
    }
 
    // formats a duration in seconds as mm:ss
    private static String formatInterval( long l ) 
    {
        // Example: 150 gives hr 0, min 2, sec 30, hence "02:30"; 3725 gives hr 1, hence "59:59".
        final long hr = l / 3600;
        final long min = (l % 3600) / 60;
        final long sec = l % 60;

        if ( hr > 0 ) // capped at one hour
        	return "59:59";
       else
        	return String.format("%02d:%02d", min, sec);
    }
		
    /**
     * Maps literal substrings to drawable ids; getSmiledText overlays each occurrence with the
     * matching image.
     */
    public static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
    static {
        emoticons.put("ddd", R.drawable.clock_36_bck);
        emoticons.put("didi", R.drawable.dist_36_bck);
        emoticons.put("eee", R.drawable.energy_36_bck);
   }	

    /**
     * Scans positions left to right and tries every key at each one; on the first match it
     * attaches an ImageSpan over the key's characters and skips past them. The text itself never
     * changes, only spans are added. Example: "a eee b" gets one energy image over "eee". Keys are
     * tried in HashMap order, so where two keys could match at one position this code does not fix
     * which wins.
     */
    public static Spannable getSmiledText(Context context, Spannable text) 
    {

        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (int i = 0; i < builder.length(); i++) 
        {
            for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
                int length = entry.getKey().length();

                if (i + length > builder.length()) {
                    continue;
                }

                if (builder.subSequence(i, i + length).toString().equals(entry.getKey())) {
                    builder.setSpan(new ImageSpan(context, entry.getValue()), i,
                            i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Together with the loop's i++, this moves i to the first character after the
                    // match, so matched characters are not scanned again.
                    i += length - 1;
                    break;
                }
            }
        }

        return builder;
    }
  
    private static final String HTML_FORMAT = "<html><body style=\"text-align: center; background-color: black; vertical-align: center;\"><img src = \"%s\" /></body></html>";    
   
    // parse the comma separated interval list, returns the number of intervals
 	public int parseMyIntervals()
 	{
 		// Stays 0 if anything in the try throws, so one malformed entry makes the whole list count
 		// as empty, although rows before it were already written.
 		int len=0;
 		try
 		{ 
 			// String.split drops trailing empty strings, so "H90," yields one element.
 			separated = myIntervals.split(",");
 			int count = separated.length;
 	 		if (count > 0 ) 
 	 		{
 	 			
 	 			for (int i = 0; i < count; i++) 
 	 			{
 	 				// first character of string determines the interval intensity
 	 				if ( separated[ i ].startsWith("H")) 
 	                {
 	                	My_Interval[i][0] = HIGH_INTENSITY_INTERVAL;
 	                } else
 	                {	// low intensity interval
 	                	My_Interval[i][0] = LOW_INTENSITY_INTERVAL;
 	                }

 	 				// remove first character
 					String s = separated[i].substring(1,separated[i].length());
 	 				// Non-digit text such as "Lx" makes parseInt throw NumberFormatException,
 	 				// which the catch below turns into a count of 0.
 	 				int x = Integer.parseInt( s );  
 	 				My_Interval[i][1] = x;
 	 			} 	 		
 	 		}   
 	 		len = count;
 		} catch (Exception e)
 		{
 			 e.printStackTrace();
 		}
 		return len;
 	}
 	
    @Override
    public void onResume() 
    {
        super.onResume();
        // Reloading here means changes to MyIntervals made while another activity was in front
        // appear on return.
        refreshScreen();
    }
      
}
