/*
 * Shows the raw values of the UserProfile preferences, one per line, and toggles the DeleteFiles
 * preference. onCreate reads each key with a default, so a profile missing a key shows that
 * default, and joins the values into settings_text_view in a fixed order. The delete-files button
 * flips the stored value between "Delete Files" and "Save Files" on each click.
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

public class ShowSettingsActivity extends Activity{
	

	protected TextView title;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	SharedPreferences userprofile;
	Button btnDeleteFiles;
	String deleteF;
	   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       setContentView(R.layout.show_settings_layout);
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
       title = (TextView) findViewById(R.id.title);

       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      
      title.setText(" Settings");
   	   
   btnMusic  = (ImageButton) findViewById(R.id.MusicButton);
   btnMusic.setVisibility(View.GONE);
   btnCamera  = (ImageButton) findViewById(R.id.CameraButton);
   btnCamera.setVisibility(View.GONE);

   btnMenu  = (ImageButton) findViewById(R.id.MenuButton);
   btnMenu.setVisibility(View.GONE);
    

   // Mode 0 is MODE_PRIVATE, and the same "UserProfile" file name is used by the other activities.
   userprofile = getSharedPreferences("UserProfile", 0); 
   btnDeleteFiles = (Button) findViewById(R.id.delFilesEnablebutton);
   
 // load data from shared preferences
  	int  gender = 0;
  	float  Age = 0;
  	float  Weight = 0;
  	float  Hight = 0;
  	String  Activity = "";
  	int  Measurementunits = 0;
  	int  Screenbacklight = 0;
  	String Share = "";
  	boolean SmsEnable = false;
  	int SmsInterval = 0;
  	String SmsMessage = "";
  	String PhoneNumber = "";
    String Latitude = "";
    String Longitude = "";
    int  Voicefeedback = 0;
    int  Autopause = 0;
    int  Altitudecorrect = 0;
    String DeleteFiles = "";
    
    // google drive flags
    boolean  googleDriveConnect = false;
	boolean  googleDriveFileExists = false;
	boolean  googleDriveSaveRequest = false;
	boolean  googleDriveDBLoaded = false;
	boolean  google1stBackup = false;
	int  googleDriveRetries = 0;
	
  		// A default applies only when the key is absent; for example, a profile without Age shows
  		// 20.0, since the float value is concatenated with its decimal part.
  		gender = userprofile.getInt("Gender",0);
  		Age = userprofile.getFloat("Age", 20);
  			Weight = userprofile.getFloat("Weight", 60);
  			Hight = userprofile.getFloat("Hight", 170);
  			Activity = userprofile.getString("Activity", "Walking");
  			Measurementunits = userprofile.getInt("Measurementunits", 0);
  			Screenbacklight = userprofile.getInt("Screenbacklight", 0);
  			Share = userprofile.getString("Share", "Facebook");
  			SmsEnable = userprofile.getBoolean("SmsEnable", false);
  		    SmsInterval = userprofile.getInt("SmsInterval", 0);
  			SmsMessage =  userprofile.getString("SmsMessage", "");
  			PhoneNumber = userprofile.getString("PhoneNumber", "9999");
  			Latitude = userprofile.getString("Latitude", "0");
  			Longitude = userprofile.getString("Longitude", "0");
  			Voicefeedback= userprofile.getInt("Voicefeedback",0);
  			Autopause = userprofile.getInt("Autopause",0);
  			// The key is the lowercase "altitudecorrect"; keys must match the writer's spelling
  			// exactly or the default is returned.
  			Altitudecorrect = userprofile.getInt("altitudecorrect", 0);
  			DeleteFiles = userprofile.getString("DeleteFiles","Delete Files");
  			// google drive settings
  			googleDriveConnect = userprofile.getBoolean("googleDriveConnect",false);
  		    // These keys (DriveFileExists, DriveSaveRequest and so on) differ from the local
  		    // variable names; renaming a key on either side makes the read fall back to false or
  		    // 0.
  		    googleDriveFileExists = userprofile.getBoolean("DriveFileExists",false);
  		    googleDriveSaveRequest = userprofile.getBoolean("DriveSaveRequest",false);
  		    googleDriveDBLoaded = userprofile.getBoolean("DriveDbLoaded",false);
  		    google1stBackup = userprofile.getBoolean("Drive1stBackup",false);
  		    googleDriveRetries = userprofile.getInt("DriveBackupRetry", 0);
  			
        // Get a handle to the TextView by id. 
        TextView settingsTextView =     (TextView) findViewById(R.id.settings_text_view);
        // Each value is preceded by "\n", so the text begins with a blank line and then one value
        // per line; reordering the terms changes which line each value appears on.
        settingsTextView.setText(
        	"\n" + gender + 		 		         
        	"\n" + Age +  	 		         
        	"\n" + Weight +  	 		        
        	"\n" + Hight +  		        
        	"\n" + Activity +  		       
        	"\n" + Measurementunits +  		        
        	"\n" + Screenbacklight +  		       
        	"\n" + Share +  		        
        	"\n" + SmsEnable +  		       
        	"\n" + SmsInterval +  		        
        	"\n" + SmsMessage +  		       
        	"\n" + PhoneNumber +  		       
            "\n" + Latitude +  		       
            "\n" + Longitude +  		       
            "\n" + Voicefeedback +  		     
            "\n" + Autopause +  		     
            "\n" + Altitudecorrect +  		    
            "\n" + DeleteFiles +
            // google drive flags
            "\n" + googleDriveConnect +  		    
            "\n" + googleDriveFileExists +
            "\n" + googleDriveSaveRequest +
            "\n" + googleDriveDBLoaded +
            "\n" + google1stBackup +
            "\n" + googleDriveRetries
            
            );
        
        // The current value is read from preferences on every click rather than from the local
        // DeleteFiles, so repeated clicks alternate. The text view above is built once in onCreate
        // and keeps the value read then.
        btnDeleteFiles.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {   			   
            	deleteF = userprofile.getString("DeleteFiles", "Delete Files");
         	   // Any stored value other than "Delete Files", including an unexpected one, is
         	   // replaced by "Delete Files".
         	   if(deleteF.equals("Delete Files"))
    	       	{
    	    	   SharedPreferences.Editor editor = userprofile.edit();
    	    	   deleteF = "Save Files";	
    	           editor.putString("DeleteFiles", deleteF);
    	           editor.apply();
      	       	}
         	   else {
         		   SharedPreferences.Editor editor = userprofile.edit();
         		   deleteF = "Delete Files";	
        	       editor.putString("DeleteFiles", deleteF);
        	       editor.apply();
                  	}
            } 
        });
   }
   
}
