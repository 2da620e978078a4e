/*
 * Shows a body summary screen built from the saved user profile. onCreate only sets up the
 * portrait layout and the custom title bar, with its three title buttons hidden, and onResume
 * calls displayBmiData each time the screen comes to the front, so profile edits made elsewhere
 * show without recreating the activity. displayBmiData reads gender, age, weight and height from
 * the "UserProfile" preferences, then computes BMI, the ideal weight range and an estimated body
 * fat percentage. It writes each value to its view, with a background color picked from fixed
 * bands. Values are treated as metric, and feet and pounds are produced only for display.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class BodyActivity  extends Activity{

	
	/**
	 * Read again on every resume; 0 shows cm and kg, and any other value shows feet and pounds.
	 */
	int Measurementunits;
	String ActivityTitle;
	/**
	 * Weight is in kilograms and height in centimetres, as the BMI formula and the display
	 * conversions assume.
	 */
	float Weight;
	float Hight;
	// 0 for male  1 - for female
	int Gender;
	/**
	 * Shown rounded to whole years and used by the body fat formula, where 15 or under picks the
	 * child formula.
	 */
	float Age;
	float Bmi;
	float BodyFatPercent;
	float IdealWeightHigh;
	float IdealWeightLow;

	protected TextView title;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	protected TextView heightUnitsTxt;
	protected TextView heightTxt;
	protected TextView weightUnitsTxt;
	protected TextView weightTxt;
	protected TextView ageTxt;
	private ImageView genderImage;
	protected TextView bmiTxt;
	protected TextView bmiIdealTxt;
	protected TextView fatPercentageTxt;
	protected TextView LowBodyFatTxt;
	protected TextView FitnessBodyFatTxt;
	protected TextView NormalBodyFatTxt;
	protected TextView ObesityBodyFatTxt;
	/**
	 * Rebuilt on each resume; the first two hold the two ends of the ideal weight range and
	 * FinishSpan joins them.
	 */
	Spannable WordtoSpan;
	Spannable WordtoSpan1;
	Spannable WordtoSpan2;
	Spanned FinishSpan;

	
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The custom title feature must be requested before setContentView, or the framework throws;
    // setFeatureInt then installs the title layout.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    setContentView(R.layout.body_interval_layout);
	//set the custom title
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

    // forece portrait view
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	title = (TextView) findViewById(R.id.title);
	title.setClickable(false);
	ActivityTitle =  " Body";
    title.setText(ActivityTitle);

      
	btnMusic=(ImageButton)findViewById(R.id.MusicButton);
	btnMusic.setVisibility(View.GONE);
	
	btnCamera=(ImageButton)findViewById(R.id.CameraButton);
	btnCamera.setVisibility(View.GONE);
	
	btnMenu=(ImageButton)findViewById(R.id.MenuButton);
	btnMenu.setClickable(false);
	btnMenu.setVisibility(View.GONE);
	
	
    }
    
/**
 * Runs after onCreate and after every return to this screen, so the numbers always reflect the
 * current preferences.
 */
@Override
protected void onResume(){
    super.onResume();

    displayBmiData();
}



private void displayBmiData() {
	
	 
    // Missing keys fall back to metric, male, 20 years, 60 kg and 170 cm, which gives a BMI of 60
    // / (170*170/10000) = 60 / 2.89 = 20.76.
    SharedPreferences userprofile = getSharedPreferences("UserProfile",0);
    Measurementunits = userprofile.getInt("Measurementunits", 0);
    Gender = userprofile.getInt("Gender", 0);
    Age = userprofile.getFloat("Age", 20);
    Weight = userprofile.getFloat("Weight", 60);
    Hight = userprofile.getFloat("Hight", 170);
    
	// age
	ageTxt = (TextView) findViewById(R.id.AgeNum);
	// round
	ageTxt.setText(String.format("%2d", (int)(Age+0.5)));
	
	genderImage = (ImageView)findViewById(R.id.Gender);
     if(Gender == 0)
     {
         // craete a drawable object from resource 
         Drawable im = getResources().getDrawable( R.drawable.male );
         // finally set new icon to the imageview
         genderImage.setImageDrawable(im);
    } 
   else
 {
        // craete a drawable object from resource 
        Drawable im = getResources().getDrawable( R.drawable.female );
        // finally set new icon to the imageview
        genderImage.setImageDrawable(im);
   } 
   
   
   // if Measurementunits = 1 then text in ft and lbs - need to calculate and set the txt units
    // if Measurementunits = 0  then text in cm and kg
	heightTxt = (TextView) findViewById(R.id.HeightNum);
	heightUnitsTxt = (TextView) findViewById(R.id.HeightUnits);
	weightTxt = (TextView) findViewById(R.id.WeightNum);
	weightUnitsTxt = (TextView) findViewById(R.id.WeightUnits);
	bmiIdealTxt = (TextView) findViewById(R.id.IdealId);
	// bmi algo
	Bmi = ((Weight)/((Hight*Hight)/10000));
	// formula for weight ref
	IdealWeightLow = 18.5f*((Hight*Hight)/10000);
	// The range is the weight at BMI 18.5 and 24.99 for the stored height; for 170 cm that is 53.5
	// and 72.2 kg, shown as 53 and 72.
	IdealWeightHigh = 24.99f*((Hight*Hight)/10000);
	if (Measurementunits == 0)
	{
		// Adding 0.5 before the int cast rounds positive values half up, so 170.6 shows as 171.
		heightTxt.setText(String.format("%3d", (int)(Hight+0.5)));
		heightUnitsTxt.setText("cm");
		weightTxt.setText(String.format("%3d",(int)(Weight+0.5)));
		weightUnitsTxt.setText("kg");
	 	// The unit is found with indexOf, so the 80% size span lands on " kg" whatever width the
	 	// number takes.
	 	String s ="Ideal Weight: " + String.format("%-3d",(int)(IdealWeightLow+0.5)) + " kg - ";
	    WordtoSpan1 = new SpannableString(s);
	    int startKg = s.indexOf(" kg");
	    int endKg = startKg + (" kg").length();
	    WordtoSpan1.setSpan(new RelativeSizeSpan(0.8f), startKg, endKg,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    s = String.format("%-3d kg",(int)(IdealWeightHigh+0.5));
	    WordtoSpan2 = new SpannableString(s);
	    startKg = s.indexOf(" kg");
	    endKg = startKg + (" kg").length();
	    WordtoSpan2.setSpan(new RelativeSizeSpan(0.8f), startKg, endKg,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// concat keeps the spans of both pieces, so both units stay reduced in the joined text.
		FinishSpan = (Spanned) TextUtils.concat(WordtoSpan1,WordtoSpan2);
	 	bmiIdealTxt.setText(FinishSpan);
	}
		
	else
	{
		// Height is shown in decimal feet, not feet and inches: 170 cm times 0.0328 is 5.58, shown
		// as 5.6.
		double tempfeet = Hight*0.032808399;
		heightTxt.setText(String.format("%.1f", tempfeet));
		heightUnitsTxt.setText("ft");
		// Kilograms to pounds: 60 kg is 132.28, and adding 0.5 then truncating shows 132.
		weightTxt.setText(String.format("%3d",(int)(Weight*2.2046229621+0.5)));
		weightUnitsTxt.setText("lbs");
	 	String s ="Ideal Weight: " + String.format("%-3d",(int)(IdealWeightLow*2.2046229621+0.5)) + " lbs - ";
	    WordtoSpan1 = new SpannableString(s);
	    int startLbs = s.indexOf(" lbs");
	    int endLbs = startLbs + (" lbs").length();
	    WordtoSpan1.setSpan(new RelativeSizeSpan(0.8f), startLbs, endLbs,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    s = String.format("%-3d lbs",(int)(IdealWeightHigh*2.2046229621+0.5));
	    WordtoSpan2 = new SpannableString(s);
	    startLbs = s.indexOf(" lbs");
	    endLbs = startLbs + (" lbs").length();
	    WordtoSpan2.setSpan(new RelativeSizeSpan(0.8f), startLbs, endLbs,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		FinishSpan = (Spanned) TextUtils.concat(WordtoSpan1,WordtoSpan2);
	 	bmiIdealTxt.setText(FinishSpan);
 	
		
	}

	bmiTxt = (TextView) findViewById(R.id.BmiDescId);
	bmiTxt.setText(String.format("BMI: %.2f", Bmi));
	
	
	// Bands are below 18.5, 18.5 to under 25, 25 to under 30, 30 to under 35, 35 to 40 inclusive,
	// and above 40; the default BMI of 20.76 gets the green band.
	if (Bmi < (float)18.5) 
	{
		// blue
		bmiTxt.setBackgroundColor(Color.parseColor("#5CB3FF"));
	}
	else if ((Bmi >= (float)18.5) && (Bmi < (float)25))
	{
		//green
		bmiTxt.setBackgroundColor(Color.parseColor("#008000"));
	}
	else if ((Bmi >= (float)25) && (Bmi < (float)30))
	{
		// yellow
		bmiTxt.setBackgroundColor(Color.parseColor("#FFD500"));
	}
	else if ((Bmi >= (float)30) && (Bmi < (float)35))
	{
		// orange
		bmiTxt.setBackgroundColor(Color.parseColor("#F88017"));
	}
	else if ((Bmi >= (float)35) && (Bmi <= (float)40))
	{
		// red
		bmiTxt.setBackgroundColor(Color.parseColor("#ff0000"));
	}
	else if (Bmi > (float)40)
	{
		// brown
		bmiTxt.setBackgroundColor(Color.parseColor("#7E3117"));
	}
		
	
	// body fat
	if (Age <= (float)15)
		BodyFatPercent = (1.51f*Bmi)-(0.7f*Age)-(3.6f*(1-Gender))+1.4f;
	else
		BodyFatPercent = (1.20f*Bmi)+(0.23f*Age)-(10.8f*(1-Gender))-5.4f;
	// set body fat txt
	fatPercentageTxt = (TextView) findViewById(R.id.BfatDescId);
	// With the defaults the adult formula gives 1.20*20.76 + 0.23*20 - 10.8 - 5.4 = 13.31, shown
	// as "Body Fat: 13.31 %", since "%%" prints a literal percent sign.
	fatPercentageTxt.setText(String.format("Body Fat: %.2f %%", BodyFatPercent));
		
	// These four labels describe the ranges and are filled with gender-specific text below.
	LowBodyFatTxt = (TextView) findViewById(R.id.LowBodyFatIdtextView);
	FitnessBodyFatTxt = (TextView) findViewById(R.id.FitnessBodyFatTextView);
	NormalBodyFatTxt = (TextView) findViewById(R.id.NormalBodyFatTextView);
	ObesityBodyFatTxt = (TextView) findViewById(R.id.ObesityBodyFatTextView);
	
		// Male bands split at 14, 18 and 25 percent, so the default 13.31 gets the blue Low color.
		if (Gender == 0)
		{
			if (BodyFatPercent < (float)14)
			{
				// blue (Low)
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#5CB3FF"));
			}
			else if ((BodyFatPercent >= (float)14) && (BodyFatPercent < (float)18))
			{
				//Green (Fitness)
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#99FF00"));
			}
			else if ((BodyFatPercent >= (float)18) && (BodyFatPercent <= (float)25))
			{
				//Normal(Average)
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#008000"));
			}
			else if (BodyFatPercent > (float)25 )
			{
				// orange OBESITY
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#F88017"));
			}
			
			LowBodyFatTxt.setText(getResources().getString(R.string.man_body_fat_low));
			FitnessBodyFatTxt.setText(getResources().getString(R.string.man_body_fat_fitness));
			NormalBodyFatTxt.setText(getResources().getString(R.string.man_body_fat_average));
			ObesityBodyFatTxt.setText(getResources().getString(R.string.man_body_fat_obesity));

		}
		else // woman - Gender = 1
		{

			// For Gender 1 the term (1-Gender) is 0, so no 10.8 is subtracted; the defaults then
			// give 24.11, which falls in the 21 to under 25 Fitness band.
			if (BodyFatPercent < (float)21)
			{
				// blue (Low)
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#5CB3FF"));
			}
			else if ((BodyFatPercent >= (float)21) && (BodyFatPercent < (float)25))
			{
				//Green (Fitness)
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#99FF00"));
			}
			else if ((BodyFatPercent >= (float)25) && (BodyFatPercent <= (float)32))
			{
				//Normal(Average)
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#008000"));
			}
			else if (BodyFatPercent > (float)32 )
			{
				// orange OBESITY
				fatPercentageTxt.setBackgroundColor(Color.parseColor("#F88017"));
			}
			
			LowBodyFatTxt.setText(getResources().getString(R.string.woman_body_fat_low));
			FitnessBodyFatTxt.setText(getResources().getString(R.string.woman_body_fat_fitness));
			NormalBodyFatTxt.setText(getResources().getString(R.string.woman_body_fat_average));
			ObesityBodyFatTxt.setText(getResources().getString(R.string.woman_body_fat_obesity));

		}

}



}
