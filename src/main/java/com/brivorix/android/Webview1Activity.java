/*
 * Shows a recorded workout route on a Google map, with its duration and distance in the custom
 * title bar. onCreate reads the route string, the workout summary and a third value from the saved
 * state or the launching intent, styles the title, then asks the map fragment for the map.
 * onMapReady stores the map, and setUpMap has parsePath turn the route into a blue polyline with
 * green start and red end markers before fitting the camera to the points. Tapping the map-type
 * image cycles map types, with a longer cycle for profiles whose stored values match fixed
 * strings.
 */
package com.brivorix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;

public class Webview1Activity extends FragmentActivity implements OnMapReadyCallback {
	protected TextView title;
	String param;
	String goomap;
	String brivorix_data_directory;
	/**
	 * Holds the comma-split workout summary after onCreate, then parsePath overwrites it with the
	 * bar-split route segments.
	 */
	String[] separated;
	String language;
	String mark;
	/**
	 * Start of the unit suffix in the title text; the two characters from here are shrunk.
	 */
	int spanIndex;
	String workoutdata;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	Spannable span;
	Spannable span1;
	Spannable span2;
	String phonenum;
	String proCode;
	File sdCard = null;
	int displayWidth, displayHeight;
	String scale;
	String sizemap;
	String sensor;
	protected ImageView mapTypeView;
	/**
	 * Null until onMapReady delivers the map; the tap handler and setUpMapIfNeeded both test it.
	 */
	GoogleMap mMap = null;
    Marker mStart, mEnd;
    Polyline mMutablePolyline;
	/**
	 * Built fresh by setUpMap and filled with route points by parsePath before being added to the
	 * map.
	 */
	PolylineOptions options;
	/**
	 * Collects every parsed point so the camera can be fitted around the whole route.
	 */
	LatLngBounds.Builder boundsBuilder;
	String str;
	/**
	 * Name of the current map type, which the tap handler uses to pick the next one.
	 */
	String maptype;
	int Measurementunits;
	String cfname;
	String Share;
	String path;
	String path1;
	String googleurl = "";
	int urlLength = 0;
	String[] separatedLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Custom title bar
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.webview);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
    	// Force portrait mode
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	title = (TextView) findViewById(R.id.title);
    	title.setClickable(false);
    	// Shared Preferences
    	SharedPreferences mSharedPreferences = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
    	Measurementunits = mSharedPreferences.getInt("Measurementunits", 0);
    	phonenum = mSharedPreferences.getString("PhoneNumber", "9999");
    	proCode = mSharedPreferences.getString("ProCode", "0");
    	btnMusic = (ImageButton) findViewById(R.id.MusicButton);
    	btnMusic.setVisibility(View.GONE);

		btnCamera = (ImageButton) findViewById(R.id.CameraButton);
		btnCamera.setVisibility(View.GONE);
    	btnMenu = (ImageButton) findViewById(R.id.MenuButton);
    	btnMenu.setClickable(false);
    	btnMenu.setVisibility(View.GONE);
    	// Intent that started this activity
    	Intent i = getIntent();
    	// getSize exists only from API 13, so older devices fall back to the deprecated width and
    	// height getters.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    		Display display = getWindowManager().getDefaultDisplay();
    		Point size = new Point();
    		display.getSize(size);
    		displayWidth = size.x;
    		displayHeight = size.y;
    	}
    	else {
    		Display display = getWindowManager().getDefaultDisplay();
    		displayWidth = display.getWidth(); // deprecated
    		displayHeight = display.getHeight(); // deprecated
    	}
    	mapTypeView = (ImageView) findViewById(R.id.imageViewMapType);
    	mapTypeView.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {

 				// Profiles whose stored phone number or pro code equal these fixed values get a
 				// four-step cycle of normal, hybrid, terrain, satellite and back to normal. Others
 				// only toggle between normal and hybrid. The icon alternates between the roadmap
 				// and hybrid images.
 				if (phonenum.equals("05061967") || proCode.equals("18121965")) {
 					// Taps before the map has arrived do nothing.
 					if (mMap != null) {
						if (maptype.equals("normal")) {
							maptype = "hybrid";
							mapTypeView.setImageDrawable(getResources().getDrawable(R.drawable.roadmap));
							mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						}
						else if (maptype.equals("hybrid")) {
							maptype = "terrain";
							mapTypeView.setImageDrawable(getResources().getDrawable(R.drawable.hybrid));
							mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						}
						else if (maptype.equals("terrain")) {
							maptype = "satellite";
							mapTypeView.setImageDrawable(getResources().getDrawable(R.drawable.roadmap));
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						}
						else {
							maptype = "normal";
							mapTypeView.setImageDrawable(getResources().getDrawable(R.drawable.hybrid));
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}

 				}
 				else {
					if (mMap != null) {
						if (maptype.equals("normal")) {
							maptype = "hybrid";
							mapTypeView.setImageDrawable(getResources().getDrawable(R.drawable.roadmap));
							mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						}
						else {
							maptype = "normal";
							mapTypeView.setImageDrawable(getResources().getDrawable(R.drawable.hybrid));
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
 				}
    		}
    	});
    	// A saved state takes precedence over the intent, so a recreated activity uses the values
    	// stored by onSaveInstanceState.
    	if (savedInstanceState != null) {
    		path = savedInstanceState.getString("path");
    		workoutdata = savedInstanceState.getString("workoutdata");
    		cfname = savedInstanceState.getString("cfname");
    	}
    	else {
    		path = i.getStringExtra("param_a");
    		workoutdata = i.getStringExtra("param_b");
    		cfname = i.getStringExtra("param_c");
    	}
		// The summary is expected as distance then duration. For example, "5.2 km,00:30" gives "
		// Dur: 00:30   Dist: 5.2 km". The unit searched for depends on the Measurementunits
		// preference: km for 0, otherwise mi.
		separated = workoutdata.split(",");
	    String strDist = " Dur: "+separated[1]+"   Dist: "+separated[0];
			if (Measurementunits == 0) {
				spanIndex = strDist.indexOf("km");
			} else {
				spanIndex = strDist.indexOf("mi");
			}
			// end Measurement units
			span = new SpannableString(strDist);
			// Shrinks the two unit letters to 70% of the title size.
			span.setSpan(new RelativeSizeSpan(0.7f), spanIndex,
			spanIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.setText(span);
    	
    	// Set after the listener is attached but before any map exists, so the first tap always
    	// starts from normal.
    	maptype = "normal";
    	brivorix_data_directory = this.getResources().getString(R.string.brivorix_data_directory);
    	setUpMapIfNeeded();
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map arrives asynchronously; the route is drawn only once it is available, and only
        // once per map, although onCreate and onResume may both have asked for it.
        if (googleMap == mMap) return;
        mMap = googleMap;

        if (mMap != null) {
            setUpMap();
        }
    }
    
    

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Keeps the route, summary and third value so a recreated activity does not depend on the
    	// intent extras.
    	savedInstanceState.putString("path", path);
    	savedInstanceState.putString("workoutdata", workoutdata);
    	savedInstanceState.putString("cfname", cfname);
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read again because they may have changed while the activity was in the
        // background, and they decide the map-type cycle on the next tap.
        SharedPreferences mSharedPreferences = getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        Measurementunits = mSharedPreferences.getInt("Measurementunits", 0);
        proCode = mSharedPreferences.getString("ProCode", "0");
        phonenum = mSharedPreferences.getString("PhoneNumber", "9999");
        // Requests the map again if it has not arrived yet; onMapReady ignores a map it already
        // holds.
        setUpMapIfNeeded();
    }
    
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
    }


    private void setUpMap() {
//	 Instantiates a new PolylineOptions object and defines the color and width
    	  options = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
          boundsBuilder = new LatLngBounds.Builder();
          
        	// Only a successfully parsed route is drawn. On failure, markers already added stay on
        	// the map, but no line or camera move follows.
        	if (parsePath() != -1) {
        	mMap.addPolyline(options);
        	// Fits all route points into a square with sides of half the screen width, with 5
        	// pixels of padding.
        	mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), displayWidth/2, displayWidth/2, 5));
        	}
    }
    
    
    

	/**
	 * Parses a route of the form "path=lat,lon|lat,lon|...". For "path=1.5,2.5|3.0,4.0", the split
	 * gives two segments and "path=" is stripped from the first. (1.5,2.5) gets the green Start
	 * marker, (3.0,4.0) gets the red End marker, and 2 is returned. Every point goes into the
	 * polyline options and the bounds builder. Any parse error, such as a segment without a comma
	 * or a non-numeric value, is caught and -1 is returned.
	 */
	public int parsePath() {
		try {
			separated = path.split("\\|");
			int len = separated.length;
			if (len > 0) {
				for (int j = 0; j < len; j++) {
					separatedLine = separated[j].split(",");
					// Each segment is checked for the prefix and has it removed when present.
					if (separatedLine[0].startsWith("path=")) {
						int n = separatedLine[0].length();
						separatedLine[0] = separatedLine[0].substring(5, n);
					}
					String lat = separatedLine[0];
					String lon = separatedLine[1];
					options.add(new LatLng(Float.parseFloat(lat), Float.parseFloat(lon)));
					// With a single point only the Start marker is placed, because j is both the
					// first and the last index.
					if (j == 0) {
						mStart = mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(lat), Float.parseFloat(lon))).title("Start").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
					}
					else {
						if (j == len - 1) {
							mEnd = mMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(lat), Float.parseFloat(lon))).title("End").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
						}
					}
					// Coordinates are parsed as float, so they carry float rather than double
					// precision.
					boundsBuilder.include(new LatLng(Float.parseFloat(lat), Float.parseFloat(lon)));
				}
			}
			// Returns the number of segments, which equals the number of points added.
			return len;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	
}
