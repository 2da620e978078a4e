/*
 * Shows current weather for the user's position. onCreate sets up the custom title bar, hides
 * unused buttons, may request a banner ad and blanks the value fields. Each onResume reads the
 * units setting and the stored coordinates from the UserProfile preferences, refreshes the
 * coordinates from the location providers when permission and a last-known fix allow it, builds
 * the request URL and starts DownloadUrlTask. The task fetches the response off the main thread.
 * Back on the main thread it checks that eleven keys are present, cuts each value out at fixed
 * offsets from its key, fills the views and calls display_weather_icon, which reads the parsed
 * strings kept in this activity's fields.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WeatherActivity extends Activity implements LocationListener {

	protected TextView locationWarning;
	protected TextView title;
    protected ImageButton btnMenu;
    protected ImageButton btnMusic;
    protected ImageButton btnCamera;

    /**
     * Looked up in onCreate and looked up again in onPostExecute before being filled.
     * tempMaxTextView and weatherTextView are never set to parsed values here.
     */
    TextView        tempCvalueTextView;
    TextView        tempMaxTextView;
    TextView        weatherDescTextView;
    TextView        humidityValueTextView;
    TextView        windValueTextView;
    TextView        weatherTextView;
    ImageView       weatherImage;

    String CurrentDate;
    String brivorix_data_directory;
    String weatherUrl;
    String weatherIconFile;

	/**
	 * Parsed strings written by DownloadUrlTask.onPostExecute. They stay null until a response
	 * parses, so display_weather_icon, which reads isDay, must only run after a successful parse.
	 */
	String tempC;
	String tempF;
    String tempMaxC;
	String isDay;
    /**
     * Starts as a fixed icon URL and is overwritten by the parsed weather_icons value.
     * display_weather_icon searches it for weather words.
     */
    String weatherUrlIcon = "http://www.worldweatheronline.com/images/wsymbols01_png_64/wsymbol_0008_clear_sky_night.png";
    String weatherDesc;
	String humidity;
	String windspeedKmph;
    String windspeedMiles;
	String windDir;	
    Context mContext;
    Location location;

	AsyncTask<String, Void, String> dwnUrlTask;

	SharedPreferences userprofile;
    String proCode ;
   	String latitude;
    String longitude;
    /**
     * 0 selects Celsius and km/h on screen. Any other value selects Fahrenheit and mph.
     */
    int    Measurementunits;

    String weatherBaseUrl;
    String weatherModeUrl = "fx=no&";
    String weatherFormatUrl = "format=xml";
    String  weatherResponse;

	protected LocationManager locationManager = null;
    /**
     * Set by getLocation: true when the GPS or network provider is enabled, even if no fix was
     * found.
     */
    boolean canGetLocation = false;     // GPS Status
    /**
     * Latest fix from getLocation or onLocationChanged. Both stay at 0.0 until a fix arrives, and
     * onResume treats 0.0/0.0 as "no fix".
     */
    double  Latitude_new= 0.0;
    double  Longitude_new= 0.0;
    float Accuracy =  0.0f;

	//--------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A custom title must be requested before setContentView. The matching setFeatureInt call
        // further down must come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.weather);

       	userprofile = getSharedPreferences("UserProfile", Activity.MODE_PRIVATE);
        proCode = userprofile.getString("ProCode", "0");
        // Unless the stored ProCode equals the fixed value, the AdView loads an ad limited to
        // G-rated, child-directed content. With no ProCode stored, the default "0" makes the ad
        // load.
        if ( !proCode.equals("18121965")) {
            AdView mAdView = this.findViewById(R.id.adView);
            Bundle bundle = new Bundle();
            bundle.putString("max_ad_content_rating", "G");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                    .tagForChildDirectedTreatment(true)
                    .build();
            mAdView.loadAd(adRequest);
        }


        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        
		title = (TextView) findViewById(R.id.title);
		title.setClickable(false);		
		title.setText(" Weather");

		btnMusic = (ImageButton) findViewById(R.id.MusicButton);
		btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
		btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        // Value fields start empty, so nothing stale shows until onPostExecute fills them.
        tempCvalueTextView      = (TextView)findViewById(R.id.tempCvalueTextView);
        tempCvalueTextView.setText("");
        weatherDescTextView      = (TextView)findViewById(R.id.weatherDescTextView);
        weatherDescTextView.setText("");
        humidityValueTextView    = (TextView)findViewById(R.id.humidityValueTextView);
        humidityValueTextView.setText("");
        windValueTextView        = (TextView)findViewById(R.id.windValueTextView);
        windValueTextView.setText("");
        weatherImage = (ImageView)findViewById(R.id.weatherimageView);
        weatherTextView   = (TextView)findViewById(R.id.weathertextView);

        locationWarning = (TextView) findViewById(R.id.location_warning);

        latitude = userprofile.getString("Latitude", "0");
        longitude = userprofile.getString("Longitude", "0");
        // The warning stays visible only when both stored coordinates are still the default "0".
        // Any saved coordinate hides it.
        if (!latitude.equals("0") || !longitude.equals("0")) {
            locationWarning.setVisibility(View.GONE);
        }
	}

	//--------------------------------------------------------------------
	@Override
	public void onResume() {
	    super.onResume();

        userprofile = getSharedPreferences("UserProfile", Activity.MODE_PRIVATE);
        // Preferences are reread on every resume, so units or coordinates changed elsewhere take
        // effect when the user returns.
        Measurementunits = userprofile.getInt("Measurementunits", 0);

        latitude = userprofile.getString("Latitude", "0");
        longitude = userprofile.getString("Longitude", "0");

        // A usable fix replaces the stored coordinates and is saved for later runs. When there is
        // no permission, no provider or a 0.0/0.0 fix, the stored strings are used as they are.
        if (getLocation()) {
            if (Latitude_new != 0.0 || Longitude_new != 0.0) {
                // Locale.US keeps a dot as the decimal separator, so the URL stays the same on
                // devices whose locale uses a comma. For example 48.8566 becomes "48.856600".
                latitude = String.format(Locale.US, "%.6f", Latitude_new);
                longitude = String.format(Locale.US, "%.6f", Longitude_new);

                SharedPreferences.Editor editor = userprofile.edit();
                editor.putString("Latitude", latitude);
                editor.putString("Longitude", longitude);
                editor.apply();
            }
        }
		
		brivorix_data_directory = getResources().getString(R.string.brivorix_data_directory);

		CurrentDate = getCurrentDate();

        weatherModeUrl = "fx=no&";
        weatherFormatUrl = "format=xml";

        // ** Where to get weather data (Latitude, Longitude)
        weatherBaseUrl = userprofile.getString("WeatherBaseUrl", "http://api.weatherstack.com/current?access_key=YOUR_ACCESS_KEY&query=");
        // The query is "latitude,longitude" appended to the base URL kept in preferences, with a
        // default base used when none is stored. A fresh download starts on every resume.
        weatherUrl = weatherBaseUrl + latitude + "," + longitude;

        Toast.makeText(getApplicationContext(), "Wait - downloading Weather data !!", Toast.LENGTH_SHORT).show();
        dwnUrlTask = new DownloadUrlTask(this, weatherUrlIcon).execute(weatherUrl);
	}

	//--------------------------------------------------------------------------------
	public static String getCurrentDate() {
		// Formats the current time in the default time zone as year-month-day with the default
		// locale.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(c.getTime());
	}

	//--------------------------------------------------------------------------------
	// display weather icon according to weather type
	private void display_weather_icon()
	{
		// Each flag is a substring test on the icon text, mostly in lower and capitalised forms.
		// The checks below apply them in a fixed order: mist, then fog, then the night or day
		// branch. So an icon mentioning both fog and rain shows the fog image.
		boolean mist 	 = (weatherUrlIcon.contains("mist") || weatherUrlIcon.contains("Mist")) ;
		boolean fog  	 = (weatherUrlIcon.contains("fog")  || weatherUrlIcon.contains("Fog")) ;
		// isDay holds the two characters parsed after the is_day key. Text containing "no" selects
		// the night images.
		boolean dayorNight = isDay.contains("no");
		boolean rain 	 = (weatherUrlIcon.contains("rain") || weatherUrlIcon.contains("Rain") || weatherUrlIcon.contains("drizzle")) ;
		boolean sleet 	 = (weatherUrlIcon.contains("sleet")|| weatherUrlIcon.contains("Sleet")) ;
		boolean snow 	 = (weatherUrlIcon.contains("snow") || weatherUrlIcon.contains("Snow") || weatherUrlIcon.contains("Blizzard") || weatherUrlIcon.contains("Ice pellets")) ;
		boolean thunder	 = (weatherUrlIcon.contains("thunder")|| weatherUrlIcon.contains("Thunder")) ;
		boolean cloud    = (weatherUrlIcon.contains("cloud")|| weatherUrlIcon.contains("Cloud") || weatherUrlIcon.contains("Overcast")) ;
		boolean showers	 = (weatherUrlIcon.contains("showers") || weatherUrlIcon.contains("Showers")) ;
		boolean light    = (weatherUrlIcon.contains("light")|| weatherUrlIcon.contains("Light")) ;
		boolean sunny	 = (weatherUrlIcon.contains("sunny")   || weatherUrlIcon.contains("Sunny")) ;
		boolean intervals= (weatherUrlIcon.contains("intervals")   || weatherUrlIcon.contains("Intervals")) ;
		boolean black= (weatherUrlIcon.contains("black") || weatherUrlIcon.contains("Black")) ;
		if (mist)
			weatherImage.setImageResource(R.drawable.wsymbol_0006_mist);
		else if (fog)
			weatherImage.setImageResource(R.drawable.wsymbol_0007_fog);
		else if (dayorNight) // if night
		{
			// Within night, rain comes before sleet, snow, thunder and cloud. "light" only picks
			// the light variant within rain or snow. With no match, the clear night sky is shown.
			if (rain)
			{
				if (light)
					weatherImage.setImageResource(R.drawable.wsymbol_0025_light_rain_showers_night);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0026_heavy_rain_showers_night);
			}
			else if (sleet)
			{
				if (showers)
					weatherImage.setImageResource(R.drawable.wsymbol_0029_sleet_showers_night);
				else if (cloud)
					weatherImage.setImageResource(R.drawable.wsymbol_0037_cloudy_with_sleet_night);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0037_cloudy_with_sleet_night);
			}
			else if (snow)
			{
				if (light)
					weatherImage.setImageResource(R.drawable.wsymbol_0027_light_snow_showers_night);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0028_heavy_snow_showers_night);
			}
			else if (thunder)
				weatherImage.setImageResource(R.drawable.wsymbol_0032_thundery_showers_night);
			else if (cloud)
			{
				if (black)
					weatherImage.setImageResource(R.drawable.wsymbol_0004_black_low_cloud);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0003_white_cloud);
			}
			else 
				weatherImage.setImageResource(R.drawable.wsymbol_0008_clear_sky_night);
		}
		else  // if day
		{
			// The day branch has the same order as night, plus a sunny case. When nothing matches,
			// including sunny, no image is set and weatherImage keeps whatever it showed before.
			if (rain)
			{
				if (light)
					weatherImage.setImageResource(R.drawable.wsymbol_0009_light_rain_showers);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0010_heavy_rain_showers);
			}
			else if (sleet)
			{
				if (showers)
					weatherImage.setImageResource(R.drawable.wsymbol_0013_sleet_showers);
				else if (cloud)
					weatherImage.setImageResource(R.drawable.wsymbol_0021_cloudy_with_sleet);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0021_cloudy_with_sleet);
			}
			else if (snow)
			{
				if (light)
					weatherImage.setImageResource(R.drawable.wsymbol_0011_light_snow_showers);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0012_heavy_snow_showers);
			}
			else if (thunder)
				weatherImage.setImageResource(R.drawable.wsymbol_0016_thundery_showers);
			else if (cloud)
			{
				if (black)
					weatherImage.setImageResource(R.drawable.wsymbol_0004_black_low_cloud);
				else
					weatherImage.setImageResource(R.drawable.wsymbol_0003_white_cloud);
			}
			else if (sunny)
			{
				// "intervals" only matters once "sunny" has matched.
				if (intervals)
					weatherImage.setImageResource(R.drawable.wsymbol_0002_sunny_intervals);
				else 
					weatherImage.setImageResource(R.drawable.wsymbol_0001_sunny);
			}	
		}
	}

	/**
	 * Checks only that each of the eleven keys appears somewhere in weatherResponse. It does not
	 * check their order or values, so a response that passes can still fail in the parsing step.
	 * It must not be called with weatherResponse null.
	 */
	private boolean is_weather_message_valid()
	{
	int[] 	index = new int[11];

        index[0] = weatherResponse.indexOf("temperature");
        index[1] = weatherResponse.indexOf("weather_code");
        index[2] = weatherResponse.indexOf("weather_icons");
        index[3] = weatherResponse.indexOf("weather_descriptions");
        index[4] = weatherResponse.indexOf("wind_speed");
        index[5] = weatherResponse.indexOf("humidity");
        index[6] = weatherResponse.indexOf("cloudcover");
        index[7] = weatherResponse.indexOf("wind_degree");
        index[8] = weatherResponse.indexOf("is_day");
        index[9] = weatherResponse.indexOf("wind_dir");
        index[10] = weatherResponse.indexOf("pressure");

		boolean is_valid = true;
		for (int i=0; i<11; ++i)
		{
			if (index[i] == -1)
			{
				is_valid = false;
			}
		}
		return is_valid;
	}

	//-----------------------------------------------------------------------
	private class DownloadUrlTask extends AsyncTask<String, Void, String> 
	{
	  
		/**
		 * Key positions reused by each parsing step in onPostExecute.
		 */
		int index1, index2;
	    private WeakReference<WeatherActivity> activityReference;
	    String url1;
	  
	    // only retain a weak reference to the activity 
	    private DownloadUrlTask(WeatherActivity activity, String url) 
	    {
	    	// The task holds the activity only weakly. onPostExecute does nothing once the
	    	// activity is collected or finishing.
	    	activityReference = new WeakReference<WeatherActivity>(activity);
	     	this.url1 = url;
	    }
	  
	    @Override
	    protected String doInBackground(String... params) 
	    {
	    // Sends a POST to the URL and returns the body as a string. On any protocol or I/O error
	    // the trace is printed and null is returned, which onPostExecute treats as "no data".
	    String content = null;
		String urlStr = params[0];
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse response;

	        try {
                httppost = new HttpPost(urlStr);
                httpclient = new DefaultHttpClient();

                response = httpclient.execute(httppost);
                HttpEntity ent = response.getEntity();

                content = EntityUtils.toString(ent);

		    } catch (UnsupportedEncodingException e1) {
	    		e1.printStackTrace();
	    	} catch (ClientProtocolException e1) {
	    		e1.printStackTrace();
	    	} catch (IOException e1) {
	        	e1.printStackTrace();
	    	}
	        return content;
	    }
	  
	    
		@Override
		protected void onPostExecute(String result) {
		int endIndex;

		   WeatherActivity activity = activityReference.get();
		   if (activity == null || activity.isFinishing()) return;

		   // Stored in the activity field because is_weather_message_valid and the parsing read it
		   // from there.
		   weatherResponse = result;
		               
		   if (weatherResponse != null ) {
		       if ( is_weather_message_valid())
		       {
				   // Parse message to retrieve weather parameters. An answer whose keys come in
				   // another order, or with text where a number belongs, is dropped like one
				   // without the keys.
				   try {
                   index1 = weatherResponse.indexOf("temperature");
                   index2 = weatherResponse.indexOf("weather_code");
                   // The start offset skips the key plus the two characters after it, and the end
                   // stops two characters before the next key. For
                   // ...temperature":12,"weather_code... this yields "12".
                   tempC = weatherResponse.substring(index1 + 13, index2 - 2);
                   float tc = Float.parseFloat(tempC);
                   // Converts to Fahrenheit and adds 0.5 before truncating, which rounds
                   // non-negative results. For example 12 gives 21.6 + 32 + 0.5 = 54.1, shown as
                   // "54".
                   tempF = Integer.toString((int) ((tc * 1.8f + 32) + 0.5));

                   index1 = weatherResponse.indexOf("weather_icons");
                   index2 = weatherResponse.indexOf("weather_descriptions");
                   // The +17 and -4 offsets also skip the opening and closing array brackets and
                   // quotes around the first icon entry. The same pattern with +24 is used for the
                   // description below.
                   weatherUrlIcon = weatherResponse.substring(index1 + 17, index2 - 4);

                   index1 = weatherResponse.indexOf("weather_descriptions");
                   index2 = weatherResponse.indexOf("wind_speed");
                   weatherDesc = weatherResponse.substring(index1 + 24, index2 - 4);

                   index1 = weatherResponse.indexOf("humidity");
                   index2 = weatherResponse.indexOf("cloudcover");
                   humidity = weatherResponse.substring(index1 + 10, index2 - 2);

                   index1 = weatherResponse.indexOf("wind_speed");
                   index2 = weatherResponse.indexOf("wind_degree");
                   windspeedKmph = weatherResponse.substring(index1 + 12, index2 - 2);
                   float wsk = Float.parseFloat(windspeedKmph);
                   // Converts km/h to mph with the same round-by-adding-0.5 trick. For example 20
                   // km/h gives 12.43 + 0.5 = 12.93, shown as "12".
                   windspeedMiles = Integer.toString((int) ((wsk * 0.6213712f) + 0.5));

                   index1 = weatherResponse.indexOf("wind_dir");
                   index2 = weatherResponse.indexOf("pressure");
                   // The +11 and -3 offsets skip the quotes around the text value of wind_dir.
                   windDir = weatherResponse.substring(index1 + 11, index2 - 3);

                   index1 = weatherResponse.indexOf("is_day");
                   // Takes exactly the two characters after the quoted value starts, not the whole
                   // value.
                   isDay = weatherResponse.substring(index1 + 9, index1 + 11);
				   } catch (RuntimeException e) {
					   e.printStackTrace();
					   return;
				   }

				   // update screen with weather data
				   tempCvalueTextView 			= (TextView)activity.findViewById(R.id.tempCvalueTextView);
                   weatherDescTextView      	= (TextView)activity.findViewById(R.id.weatherDescTextView);
                   humidityValueTextView    	= (TextView)activity.findViewById(R.id.humidityValueTextView);
                   windValueTextView      		= (TextView)activity.findViewById(R.id.windValueTextView);
                   weatherImage 					= (ImageView)activity.findViewById(R.id.weatherimageView);

                   // Measurementunits comes from the value read in onResume, so the temperature
                   // and wind units always match each other.
                   if (Measurementunits == 0 )
                       tempCvalueTextView.setText(tempC + "\u00b0C");
                   else
                       tempCvalueTextView.setText(tempF + "\u00b0F");

                   weatherDescTextView.setText(weatherDesc);
                   humidityValueTextView.setText(humidity + "%");

                   if (Measurementunits == 0 ) {
                       String  kmph = windspeedKmph + " km/h";
                       // The unit suffix is drawn at 60% size. For "20 km/h", indexOf gives 3, so
                       // characters 3 to 7 are shrunk.
                       endIndex = kmph.indexOf("km/h");
                       Spannable kmphSpan = new SpannableString(kmph);
                       kmphSpan.setSpan(new RelativeSizeSpan(0.6f), endIndex, endIndex + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
                       windValueTextView.setText(kmphSpan);
                   }
                   else {
                       String  mph = windspeedMiles + " mph";
                       endIndex = mph.indexOf("mph");
                       Spannable mphSpan = new SpannableString(mph);
                       mphSpan.setSpan(new RelativeSizeSpan(0.6f), endIndex, endIndex + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
                       windValueTextView.setText(mphSpan);
                   }

                   getExternalFilesDir(null);

                   // Runs last, after isDay and weatherUrlIcon have been parsed, since it reads
                   // both.
                   display_weather_icon();
		       }		   			
		   }       
		}
	}

    /**
     * Keeps the newest fix in the same fields getLocation fills. Accuracy is only replaced when
     * the fix reports one.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            this.location = location;
            Latitude_new = location.getLatitude();
            Longitude_new = location.getLongitude();
            if(location.hasAccuracy()){
                Accuracy = location.getAccuracy();
            }
        }
    }

    /**
     * Provider state changes are ignored. getLocation checks provider status itself on each call.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    //--------------------------------------------------------------------------------------------
    private boolean getLocation() {
        // Reset first, so a missing permission or a thrown exception reports false unless a
        // provider was already found enabled.
        canGetLocation = false;

        // without location permission no location is read
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, fine-location permission must be granted at runtime.
            // Without it, no provider is queried and the stored coordinates stay in use.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return canGetLocation;
            }
        }

        try {
            mContext = this.getApplicationContext();
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // Get GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // Get is network enabled
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers disabled, canGetLocation stays false and the last fix fields
            // keep their previous values.
            if (!isGPSEnabled && !isNetworkEnabled) {
                //  Can't get Location
            } else {
                this.canGetLocation = true;

                // First we will get Location By Network Provider
                if (isNetworkEnabled) {
                    // The network provider is read first, so when GPS is also enabled its
                    // last-known fix below overwrites the network one.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            Latitude_new = location.getLatitude();
                            Longitude_new = location.getLongitude();
                            if (location.hasAccuracy()) {
                                Accuracy = location.getAccuracy();
                            }
                        }
                    }
                }

                // Then we will get Location By GPS Provider
                if (isGPSEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    Log.d("GPS Enabled", "GPS Enabled");

                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            Latitude_new = location.getLatitude();
                            Longitude_new = location.getLongitude();
                            if (location.hasAccuracy()) {
                                Accuracy = location.getAccuracy();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener registered above is removed before returning, so the coordinates onResume
        // reads are the last-known fixes gathered here.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        return canGetLocation;
    }
}
