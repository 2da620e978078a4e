/*
 * Runs the app's main menu screen. It sums every stored workout into totals and a
 * most-recent-workout card, and sends drawer and card taps to other screens. On installs without
 * the stored pro code it loads banner and interstitial ads, and it shows at most one interstitial
 * per created instance before doing the chosen navigation. It also checks billing inventory to
 * store the pro code, prompts for profile setup and location permission, and on each resume reads
 * preference flags that start a local encrypted zip backup on a background task or hand a Google
 * Drive save or download to GoogleDriveHandler. The "UserProfile" shared preferences carry state
 * between this screen and others, and the static sDataLock guards each DatabaseHandler
 * open-use-close sequence here.
 */
package com.brivorix.android;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;
import com.brivorix.googleDrive.GoogleDriveHandler;
import com.brivorix.util.IabHelper;
import com.brivorix.util.IabResult;
import com.brivorix.util.Inventory;
import com.brivorix.util.Purchase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Many fields are scratch or cached state: workout, dist, speed, pace, energy, description, date
 * and log are overwritten for each workout in displayTotalWorkouts, and the backup and Drive flags
 * are reloaded from "UserProfile" on every onResume.
 */
public class BrivorixActivity extends AppCompatActivity {
	
	/**
	 * Request code passed to requestPermissions in onCreate and matched again in
	 * onRequestPermissionsResult; the two must stay equal.
	 */
	private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;
	static final String TAG = "BrivorixSportsTracker";
	/**
	 * Static, so one lock is shared by every instance of this activity; held around each
	 * DatabaseHandler create, read or export and close in this class.
	 */
	static final Object sDataLock = new Object();
	String ActivityTitle;
	/**
	 * Every navigation branch that checks it proceeds only while it is 0; nothing in this class
	 * assigns another value.
	 */
	int appMode = 0;
	double latitude = 0, longitude = 0;
	long totalTime = 0;
	/**
	 * -10000 is the "no recent workout" sentinel: displayTotalWorkouts sets it when the list is
	 * empty, and the recent-card click and the ad-close handler skip opening results while it
	 * holds.
	 */
	int workoutsNumber = 0, recentWorkoutId = -10000;
    /**
     * 0 selects kilometres and km/h; any other value selects miles, mph and min/mi in
     * displayTotalWorkouts.
     */
    int Measurementunits;
	protected Button btnStartWorkout;
	protected ImageButton btnCamera, btnMusic, btnMenu;
	protected TextView timeValue, distanceValue, energyValue, workoutsValue, goPro;
	protected TextView recentWorkoutValue, recentWorkoutHeader, recentWorkout, recentWorkoutEnergy, title;
	String workout, duration, dist, speed, pace, energy, description;
	String date;
	String log;
	File sdCard = null, data_direct = null;
	DatabaseHandler db;
	double currentDistance, currentSpeed, currentEnergy;
	double totalDistance, totalEnergy ;
	int workoutCount;
	String[] separated;
	String manufacturer;
	String deleteFiles;
	SharedPreferences userprofile;
	/**
	 * Set by handle_age when it stores a new age; onPause consumes it to call requestBackup once
	 * and clears it.
	 */
	boolean prefChanged;
	InterstitialAd mInterstitialAd;
	String url, proCode;
	private PopupWindow pw;
	private LayoutInflater inflater;
	private View popupView;
	String summaryText;
	/**
	 * Rotating counter persisted as "InterstitialAdShowCount"; recomputed once per onCreate on
	 * installs without the pro code.
	 */
	int InterstitialAdShowCount;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10003;
	// The helper object
	IabHelper mHelper;
	/**
	 * Filled in onCreate by joining the four part fields in order, then handed to the IabHelper
	 * constructor.
	 */
	String base64EncodedPublicKey;
	String base64EncodedPublicKey1, base64EncodedPublicKey2, base64EncodedPublicKey3, base64EncodedPublicKey4;
	final static String SKU_PREMIUM = "com.brivorix.premium";
	/**
	 * Set by the inventory listener when the premium purchase exists and its payload matches
	 * brivorix_payload.
	 */
	boolean mIsPremium = false;
	private static final int NOTIFICATION_EX = 1;
    private static final String DATABASE_NAME = "gpsDbManager";
    /**
     * Created in onCreate and consulted in onOptionsItemSelected so the action bar's home button
     * opens and closes the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The theme is applied before super.onCreate so the window is created with it.
	    this.setTheme(R.style.AppTheme);
	    super.onCreate(savedInstanceState);
	    // Runs before setContentView so views inflated from the layout pick up the pinned font
	    // scale.
	    adjustFontScale(getResources().getConfiguration());
		setContentView(R.layout.activity_brivorix);
		SharedPreferences userProfile;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Reset on every create, so one interstitial can be shown per instance; the first
        // successful show sets it back to true.
        InterstitialAdShow = false;

		userProfile = getSharedPreferences("UserProfile", 0);
		// A missing key reads as "0"; any value other than the unlock string is treated as the
		// free version, which enables ads.
		proCode = userProfile.getString("ProCode", "0");
		if (!proCode.equals("18121965")) {
		    // Read with default 3, decremented if positive, and replaced by a random value from 1
		    // to 5 when it reaches 0. Example: a stored 3 becomes 2; a stored 1 becomes 0 and is
		    // then replaced by nextInt(5) + 1.
		    InterstitialAdShowCount = userProfile.getInt("InterstitialAdShowCount", 3);
		    if (InterstitialAdShowCount > 0)
		        InterstitialAdShowCount--;
		    if (InterstitialAdShowCount == 0) {
                InterstitialAdShowCount = new Random().nextInt(5) + 1;
            }
            SharedPreferences.Editor editor2 = userProfile.edit();
            editor2.putInt("InterstitialAdShowCount", InterstitialAdShowCount);
            editor2.apply();
			// Loading starts here so the ad may be ready by the first tap; each tap handler calls
			// isLoaded before show and navigates directly when it is not ready.
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_ad_unit_id));
			Bundle extras = new Bundle();
			// Both ad requests carry a maximum content rating of "G" and child-directed treatment.
			extras.putString("max_ad_content_rating", "G");
			AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .tagForChildDirectedTreatment(true)
                    .build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				// When the interstitial closes, the pending target recorded in buttonClicked is
				// opened: 1 workouts, 2 history, 3 settings, 4 weather, 5 body, 6 the other app's
				// store page, 99 the recent workout. It is then reset to 0 so a later close does
				// not repeat the navigation.
				@Override
				public void onAdClosed() {
					if (buttonClicked == 1) {
                        if (appMode == 0) {
                            Intent act;
							act = new Intent(BrivorixActivity.this, WorkoutsActivity.class);
							startActivity(act);
						}
					}	else if (buttonClicked == 2) {
                        if (appMode == 0) {
                            Intent act;
							act = new Intent(BrivorixActivity.this, HistoryScrollViewActivity.class);
							startActivity(act);
						}
					}	else if (buttonClicked == 3) {
                        if (appMode == 0) {
                            Intent act;
							act = new Intent(BrivorixActivity.this, QuickPrefsActivity.class);
							startActivity(act);
						}
					}	else if (buttonClicked == 4) {
                        if (appMode == 0) {
                            Intent act;
							act = new Intent(BrivorixActivity.this, WeatherActivity.class);
							startActivity(act);
						}
					}	else if (buttonClicked == 5) {
                        if (appMode == 0) {
                            Intent act;
							act = new Intent(BrivorixActivity.this, BodyActivity.class);
							startActivity(act);
						}
                    }   else if (buttonClicked == 6) {
                        if (appMode == 0) {
                            openMoreApps();
                        }
                    } else if (buttonClicked == 99) {
                        if (recentWorkoutId != -10000) {
                            Intent act;
                            act = new Intent(BrivorixActivity.this, WorkoutResultsActivity.class);
                            // WorkoutResultsActivity receives the workout id as a long in
                            // "param_a" and 0 in "param_b", matching the direct path in the
                            // recent-card click handler.
                            act.putExtra("param_a", (long) recentWorkoutId);
                            act.putExtra("param_b", (long) 0);
                            startActivity(act);
                        }
                    }
					buttonClicked = 0;
				}
			});
			// The banner, like the interstitial, is requested only when the pro code is absent.
			AdView mAdView2 = (AdView) findViewById(R.id.adView);
			Bundle extras2 = new Bundle();
			extras2.putString("max_ad_content_rating", "G");
			AdRequest adRequest2 = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras2)
                    .tagForChildDirectedTreatment(true)
                    .build();
			mAdView2.loadAd(adRequest2);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		recentWorkout = (TextView) findViewById(R.id.workoutid);
		prefChanged = false;
		// Updates the stored age before onResume runs the profile-setup check, so a changed age
		// can be picked up for backup in onPause.
		handle_age();
		// Compared in the billing setup step below; billing setup is skipped when this equals the
		// tested manufacturer string.
		manufacturer = android.os.Build.MANUFACTURER;
		base64EncodedPublicKey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjNHEkFjCKoi8ognDRQZawYV/wNAViIKghIwprmHIg6DQu26";
        base64EncodedPublicKey2 = "TPLdjuxx1etIcld8hSZT8IMmfgjvc0PnhlveyOdvDr9ti3Y7lWw+kAbJjTZFTmRIs/A2wlzIeFsaRAQmM9MCf5XUZFwjh+M";
        base64EncodedPublicKey3 = "N8hLejMyEmrmr8o9BNSFTsfOhkQUuuk1nGcwzdewMp3zeciNBTUsdwAVFDyvAdGZcQeHSilBJCF96ke6uVGlyoWTcwxq9";
        base64EncodedPublicKey4 = "NCAJnddN/sPuF1+v4F2wl0p62CNOLj1g90asarN8FWnEoOZRZ2UfQJCDLPs35RP4L9Sb3+oYuJP/YmRtJl4yNB7XMmq32Bq02l6FwLIDDRwIDAQAB";
        // The four parts are concatenated in order; changing or reordering any part changes the
        // key handed to IabHelper.
        base64EncodedPublicKey = base64EncodedPublicKey1 + base64EncodedPublicKey2 + base64EncodedPublicKey3
                + base64EncodedPublicKey4;
		
		// compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // The recent-workout card either shows the interstitial and defers opening results to
        // onAdClosed (code 99), or opens results for recentWorkoutId at once; nothing opens while
        // the id is the -10000 sentinel.
        recentWorkout.setOnClickListener(new View.OnClickListener() { public void onClick(View view)
		{
			boolean displayed;
			displayed = true;
			if (!proCode.equals("18121965")) {
				if (!InterstitialAdShow) {
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
						InterstitialAdShow = true;
						displayed = false;
						buttonClicked = 99;
					}
				}
			}
			if (displayed) {
                if (recentWorkoutId != -10000) {
                    Intent act;
                    act = new Intent(BrivorixActivity.this, WorkoutResultsActivity.class);
                    act.putExtra("param_a", (long) recentWorkoutId);
                    act.putExtra("param_b", (long) 0);
                    startActivity(act);
                }
            }
		}});
		recentWorkoutValue = (TextView) findViewById(R.id.workout_value);
		recentWorkoutHeader = (TextView) findViewById(R.id.workouthdr);
		recentWorkoutEnergy = (TextView) findViewById(R.id.workout_energy_value);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DrawerLayout dl = (DrawerLayout)findViewById(R.id.activity_main);
        // Passing 0 for both description resources keeps the toggle without accessibility text; it
        // is registered as a drawer listener so its icon tracks drawer state, and syncState aligns
        // it with the current state.
        drawerToggle = new ActionBarDrawerToggle(this, dl,0,0);
        dl.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nv);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        boolean displayed;

                        // Every ad-capable item follows the same pattern: if the pro code is
                        // absent, no interstitial was shown yet and one is loaded, show it and
                        // store the item's code in buttonClicked for onAdClosed; otherwise open
                        // the target directly.
                        switch(menuItem.getItemId()){
                            case R.id.activity:
                                displayed = true;
                                if (!proCode.equals("18121965")) {
                                    if (!InterstitialAdShow) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            InterstitialAdShow = true;
                                            displayed = false;
                                            buttonClicked = 1;
                                        }
                                    }
                                }
                                if (displayed) {
                                    if (appMode == 0) {
                                        Intent act;
                                        act = new Intent(BrivorixActivity.this, WorkoutsActivity.class);
                                        startActivity(act);
                                    }
                                }
                                break;
                            case R.id.body:
                                displayed = true;
                                if (!proCode.equals("18121965")) {
                                    if (!InterstitialAdShow) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            InterstitialAdShow = true;
                                            displayed = false;
                                            buttonClicked = 5;
                                        }
                                    }
                                }
                                if (displayed) {
                                    if (appMode == 0) {
                                        Intent act;
                                        act = new Intent(BrivorixActivity.this, BodyActivity.class);
                                        startActivity(act);
                                    }
                                }
                                break;
                            case R.id.weather:
                                displayed = true;
                                if (!proCode.equals("18121965")) {
                                    if (!InterstitialAdShow) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            InterstitialAdShow = true;
                                            displayed = false;
                                            buttonClicked = 4;
                                        }
                                    }
                                }
                                if (displayed) {
                                    if (appMode == 0) {
                                        Intent act;
                                        act = new Intent(BrivorixActivity.this, WeatherActivity.class);
                                        startActivity(act);
                                    }
                                }
                                break;
                            case R.id.history:
                                displayed = true;
                                if (!proCode.equals("18121965")) {
                                    if (!InterstitialAdShow) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            InterstitialAdShow = true;
                                            displayed = false;
                                            buttonClicked = 2;
                                        }
                                    }
                                }
                                if (displayed) {
                                    if (appMode == 0) {
                                        Intent act;
                                        act = new Intent(BrivorixActivity.this, HistoryScrollViewActivity.class);
                                        startActivity(act);
                                    }
                                }
                                break;
                            case R.id.settings:
                                displayed = true;
                                if (!proCode.equals("18121965")) {
                                    if (!InterstitialAdShow) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            InterstitialAdShow = true;
                                            displayed = false;
                                            buttonClicked = 3;
                                        }
                                    }
                                }
                                if (displayed) {
                                    if (appMode == 0) {
                                        Intent act;
                                        act = new Intent(BrivorixActivity.this, QuickPrefsActivity.class);
                                        startActivity(act);
                                    }
                                }
                                break;
                            // The upgrade item never shows an interstitial; it needs API level
                            // HONEYCOMB or higher and tells pro users they already have the
                            // upgrade.
                            case R.id.gopro:
                                if (appMode == 0) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                        Toast.makeText(getApplicationContext(), "At least Android HONEYCOMB is required", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (!proCode.equals("18121965")) {
                                            Intent act;
                                            act = new Intent(BrivorixActivity.this, GoProActivity.class);
                                            startActivity(act);
                                        } else {
                                            Toast.makeText(getApplicationContext(), "You already have PRO version !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                break;
                            case R.id.moreapps:
                                displayed = true;
                                if (!proCode.equals("18121965")) {
                                    if (!InterstitialAdShow) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                            InterstitialAdShow = true;
                                            displayed = false;
                                            buttonClicked = 6;
                                        }
                                    }
                                }
                                if (displayed) {
                                    if (appMode == 0) {
                                        openMoreApps();
                                    }
                                }
                                break;
                            // Unknown items return true without reaching closeDrawer below, so the
                            // drawer stays open.
                            default:
                                return true;
                        }

                        // Reached after any handled case, including ones that deferred navigation
                        // to the ad, so the drawer closes while the interstitial is showing.
                        dl.closeDrawer(Gravity.START);
                        return true;
                    }
                });

		// Starting a workout never goes through the interstitial.
		btnStartWorkout = (Button) findViewById(R.id.btnStartWorkout);
        btnStartWorkout.setOnClickListener(new View.OnClickListener() { public void onClick(View view)
        {
			Intent act;
			act= new Intent(BrivorixActivity.this, AndroidGPSTrackingActivity.class);
			startActivity(act);
        }});

		// Without mounted external storage the activity shows a toast, blocks five seconds,
		// finishes and returns, so the data directory, GPS check, billing setup and permission
		// request below are skipped.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	Toast.makeText(getApplicationContext(), "Error : No External Storage Available", Toast.LENGTH_SHORT).show();
        	SystemClock.sleep(5000);
        	finish();
        	return;
        }
	
        // App-specific directory on external storage
        sdCard = getExternalFilesDir(null);
		brivorix_data_directory = getResources().getString(R.string.brivorix_data_directory);
		// The resource string is appended with no separator, so it must begin with one for
		// data_direct to be a subdirectory of the app's external files directory.
		data_direct = new File(sdCard.getAbsolutePath() + brivorix_data_directory);

		if(!data_direct.exists())
			data_direct.mkdirs();

		// Devices without the GPS feature get an alert and, on API level M and above, no location
		// permission request.
		boolean isGPS = getPackageManager().hasSystemFeature("android.hardware.location.gps");

		if (!isGPS) {
			showGPSreceiverMissingAlert();
		}
		// After a successful setup the inventory is queried asynchronously and handled by
		// mGotInventoryListener; the null check covers the helper having been disposed in
		// onBackPressed or onDestroy before setup finished.
		if (!manufacturer.equals("Amazon")) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        return;
                    }
                    // Hooray, IAB is fully set up!
                    if (mHelper == null) return;
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }

        // Runtime permission is requested only on API level M and above and only when GPS hardware
        // exists; the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isGPS)
                return;
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);

            }
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume the home button before default menu handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// A granted result needs no action; an empty result array (cancelled request) or a
			// denial both produce the long toast.
			case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Permission denied - location permission is essential for the app to function", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is null after dispose, and then even super.onActivityResult is not called.
		if (mHelper == null) return;

		// Let the billing helper handle the result first
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			// Do we have the premium upgrade?
            try {
                if (inventory.hasPurchase(SKU_PREMIUM)) {
                    Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
                    // Premium counts only when the purchase object is present and its developer
                    // payload matches brivorix_payload.
                    mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
                    if (mIsPremium) {
                        // Now you can unlock the premium functionality!
                        userprofile = getSharedPreferences("UserProfile", 0);
                        proCode = userprofile.getString("ProCode", "0");
                        // The pro code is written only if not already stored, so the restart alert
                        // appears once; ads were set up in onCreate from the old value, hence the
                        // request to restart.
                        if (!proCode.equals("18121965")) {
                            SharedPreferences.Editor editor = userprofile.edit();
                            editor.putString("ProCode", "18121965");
                            editor.apply();
                            alert("Please restart the app to finish PRO upgrade.");
                        }
                    }
                }
            } catch (Exception e) {
            }
		}
	};

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        // Returns true only for an exact string match with brivorix_payload.
        String payload = p.getDeveloperPayload();

        if (payload.equals(brivorix_payload))
            return true;
        return false;
    }

    /**
     * Compared by verifyDeveloperPayload against each premium purchase's payload.
     */
    String brivorix_payload = "Mmfgjvc0PnhlveyOdvDr9ti3Y7lWw+kAbJjTZFTmRIs";

    String brivorixPermiumPrice = "";
	String brivorix_data_directory;
	String brivorix_backup_directory;
	File backup_direct;
	String brivorix_backup_zip_file;
	String backupFilePath;
	int backupRequest;
    File backupDBfile;
    final String package_name = "com.brivorix.android";
	/**
	 * Holds the most recently started backup task from onResume.
	 */
	AsyncTask<String, String, String> BackupDbTask;
	boolean googleDrive_Connect;
	boolean DriveDbLoaded;
	boolean DriveSaveRequest;
	int DriveBackupRetry;
	boolean googleDriveFileExists;
	boolean Drive1stBackup;
	/**
	 * Pending navigation code for onAdClosed; 0 means nothing pending.
	 */
	int buttonClicked = 0;
	boolean InterstitialAdShow = false;

	/**
	 * Builds the backup folder as the public Documents directory plus '/' plus package_name plus
	 * the backup-directory resource (before KITKAT, the external root plus "/Documents"), exports
	 * the database there under sDataLock, adds the exported file to the encrypted zip and deletes
	 * the plain copy. Returns the zip result; any exception yields false.
	 */
	boolean backupDb () {
        File dir;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            dir = new File(Environment.getExternalStorageDirectory().toString() + "/Documents");
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }
        brivorix_backup_directory = getResources().getString(R.string.brivorix_backup_directory);
        brivorix_backup_zip_file = getResources().getString(R.string.brivorix_backup_zip_file);
        backupFilePath = dir.getAbsolutePath() + '/' + package_name + brivorix_backup_directory;
        try {
            backup_direct = new File(backupFilePath);
            if (!backup_direct.exists())
                backup_direct.mkdirs();

            backupDBfile = new File(backupFilePath + '/' + DATABASE_NAME);
            // Exporting under the shared lock keeps it from overlapping with displayTotalWorkouts'
            // read, which takes the same lock.
            synchronized (sDataLock) {
                db = new DatabaseHandler(this);
                db.exportDB(backupFilePath);
                db.close();
            }
            boolean zipped = addZipFile(backupDBfile);
            // The plain export is deleted whether or not zipping succeeded, so only the zip
            // remains in the backup folder.
            if (backupDBfile.exists ()) {
                backupDBfile.delete ();
            }
            return zipped;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * Adds the given file to the archive named by brivorix_backup_zip_file inside backupFilePath,
	 * using deflate at normal level with standard zip encryption and a fixed password.
	 * backupFilePath must already be set, which backupDb does before calling; any exception
	 * returns false.
	 */
	public boolean addZipFile(File file) {
		try {
			String PASSWORD = "is05061967";

			ZipFile zipFile = new ZipFile (backupFilePath + '/' + brivorix_backup_zip_file);
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression

			//DEFLATE_LEVEL_FASTEST     - Lowest compression level but higher speed of compression
			//DEFLATE_LEVEL_FAST        - Low compression level but higher speed of compression
			//DEFLATE_LEVEL_NORMAL  - Optimal balance between compression level/speed
			//DEFLATE_LEVEL_MAXIMUM     - High compression level with a compromise of speed
			//DEFLATE_LEVEL_ULTRA       - Highest compression level but low speed
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // setting compression level

			// Set the encryption flag to true
			parameters.setEncryptFiles(true);

			// Set the encryption method to standard Zip encryption
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);

			// Set password
			parameters.setPassword(PASSWORD);

			zipFile.addFile(file, parameters);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Opens the other app's store page, or its web page when no store app is there.
	void openMoreApps() {
		// The market: URI throws when no app handles it, and the catch then opens the same package
		// id over https.
		try {
			url = "market://details?id=" + getResources().getString(R.string.bmi_calculator_plus_package_name);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e){
			url = "https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.bmi_calculator_plus_package_name);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * Only a toast and a GoogleDriveHandler launch with "param_a" set to "Save"; the upload itself
	 * happens in that handler.
	 */
	void backupDbToGoogleDrive() {
        Toast.makeText(getApplicationContext(),"Saving Database changes to Google Drive. Please Wait.", Toast.LENGTH_LONG).show();
		Intent act;
		act= new Intent(getBaseContext(), GoogleDriveHandler.class);
        act.putExtra("param_a", "Save");
        startActivity(act);
	}

	/**
	 * Same as backupDbToGoogleDrive but sends "Download" in "param_a".
	 */
	void downloadDbFromGoogleDrive() {
        Toast.makeText(getApplicationContext(),"Downloading Database from Google Drive. Please wait.", Toast.LENGTH_LONG).show();
		Intent act;
		act= new Intent(getBaseContext(), GoogleDriveHandler.class);
        act.putExtra("param_a", "Download");
        startActivity(act);
	}

    /**
     * Runs backupDb off the UI thread: a toast before starting, the backup in doInBackground, and
     * a toast afterwards only when an error message comes back.
     */
    private class BackupDbTask extends AsyncTask<String, String, String> {
        private WeakReference<BrivorixActivity> activityReference;
        String url1;
        int index1;
        int index2;


        // only retain a weak reference to the activity
        private BackupDbTask(BrivorixActivity context, String _url) {
            activityReference = new WeakReference<BrivorixActivity>(context);
            url1 = _url;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), "Backup in progress", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // A false return becomes the "Backup failed" message; an exception is printed and
                // yields null, so no toast follows.
                if (!backupDb())
                    return "Backup failed";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null)
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
        }


    }

    @Override
	public void onResume() {
	    super.onResume();

		ActivityTitle = "Menu";

		displayTotalWorkouts();
	
		if (NeedforUserProfileSetup()) {
			showSetupUserProfileAlert ();
		}

		SharedPreferences userProfile2;
		userProfile2 = getSharedPreferences("UserProfile", 0);
		backupRequest = userProfile2.getInt("BackupRequest", 0);
		googleDrive_Connect = userProfile2.getBoolean("googleDriveConnect", false);
		DriveSaveRequest = userProfile2.getBoolean("DriveSaveRequest", false);
		googleDriveFileExists = userProfile2.getBoolean("DriveFileExists", false);
		DriveDbLoaded = userProfile2.getBoolean("DriveDbLoaded", false);
		Drive1stBackup = userProfile2.getBoolean("Drive1stBackup", false);
		DriveBackupRetry = userProfile2.getInt("DriveBackupRetry", 0);
		googleDriveHandle();
		if (backupRequest == 1) {
            // The request flag is cleared right after starting the task, before it finishes, so a
            // failed backup is not started again by the next resume.
            BackupDbTask = new BackupDbTask(this, "").execute();
			SharedPreferences userProfile = getSharedPreferences("UserProfile", 0);
			SharedPreferences.Editor editor = userProfile.edit();
			editor.putInt("BackupRequest", 0);
			editor.apply();
		}
	}

	/**
	 * With Drive connected but the first backup not yet recorded, it saves when no remote file is
	 * known and otherwise downloads, then counts the attempt. After the first backup it saves only
	 * when a save was requested, clearing that request, and resets any retry count.
	 */
	void googleDriveHandle() {
		if (googleDrive_Connect) {
			if (!Drive1stBackup) {
				if (!googleDriveFileExists) {
					backupDbToGoogleDrive ();
				} else {
					downloadDbFromGoogleDrive();
				}
				googleDriveBackupErrorHandle();

			} else {
				if (DriveSaveRequest) {
					backupDbToGoogleDrive();
					SharedPreferences userProfile = getSharedPreferences("UserProfile", 0);
					SharedPreferences.Editor editor = userProfile.edit();
					editor.putBoolean("DriveSaveRequest", false);
					editor.apply();
				}
				if (DriveBackupRetry > 0) {
					SharedPreferences userProfile = getSharedPreferences("UserProfile", 0);
					SharedPreferences.Editor editor = userProfile.edit();
					editor.putInt("DriveBackupRetry", 0);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Counts attempts in "DriveBackupRetry" and disconnects past three. Example from 0: four calls
	 * store 1, 2, 3 and 4; the fifth sees 4 > 3, clears the Drive flags and counter and shows the
	 * reconnect toast. The Drive attempt in googleDriveHandle has already been started by then.
	 */
	void googleDriveBackupErrorHandle() {
		SharedPreferences userProfile = getSharedPreferences("UserProfile", 0);
		DriveBackupRetry = userProfile.getInt("DriveBackupRetry", 0);
		if (DriveBackupRetry > 3) {
			SharedPreferences.Editor editor = userProfile.edit();
			editor.putInt("DriveBackupRetry", 0);
			editor.putBoolean("googleDriveConnect", false);
			editor.putBoolean("DriveFileExists", false);
			editor.putBoolean("Drive1stBackup", false);
			editor.putBoolean("DriveDbLoaded", false);
			editor.putBoolean("DriveSaveRequest", false);
			editor.apply();
			Toast.makeText(getApplicationContext(), "Google Drive connection has failed. Please connect again.", Toast.LENGTH_LONG).show();
		} else {
			DriveBackupRetry++;
			SharedPreferences.Editor editor = userProfile.edit();
			editor.putInt("DriveBackupRetry", DriveBackupRetry);
			editor.apply();
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    	SharedPreferences userProfile;
        userProfile = getSharedPreferences("UserProfile", 0);
        deleteFiles = userProfile.getString("DeleteFiles", "Delete Files");
    	if (deleteFiles.equals("Delete Files")) {
    		sdCard = getExternalFilesDir (null);
			File gpsFile = new File(sdCard.getAbsolutePath() + brivorix_data_directory, "gpsfile.txt");
			if(gpsFile.exists())
	        	gpsFile.delete();	
			File chartDataFile = new File(sdCard.getAbsolutePath() + brivorix_data_directory, "chartfile.txt");
			if(chartDataFile.exists())
	        	chartDataFile.delete();	
    	}
    	if (mHelper != null) mHelper.dispose();
		mHelper = null;
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    	// A preference change from handle_age triggers one Android backup request, then the flag
    	// is cleared.
    	if (prefChanged) {
    		requestBackup();
    		prefChanged = false;
    	}
    }

	@Override
	public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) mHelper.dispose();
    	mHelper = null;
    }

	/**
	 * Computes the age in years from today's date and the stored birth date "Year", "Month" and
	 * "Day" (defaults 1995, 1, 1), stores it as "Age" and sets prefChanged only when it exceeds
	 * the stored age (default 20) by at least one year.
	 */
	void handle_age () {
		final Calendar cal = Calendar.getInstance();
		int iyear = cal.get(Calendar.YEAR);
		int imonth = cal.get(Calendar.MONTH);
		int iday = cal.get(Calendar.DAY_OF_MONTH);
		float current_age;
		SharedPreferences userProfile;
		userProfile = getSharedPreferences("UserProfile", 0);

		// Calendar.MONTH is zero-based, hence + 1; the day adds a fraction of a month. The same +
		// 1 is added to the stored month below, so it cancels. Example: a birth date one year and
		// two months earlier gives 14 months, which divides to about 1.17 years.
		current_age = 12 * iyear + (imonth + 1) + iday / 31F;
   		current_age -= 	(12 * userProfile.getInt ("Year", 1995) + (userProfile.getInt ("Month", 1) + 1) + userProfile.getInt ("Day", 1) / 31F);
		current_age /= 12F;
    	if (current_age - userProfile.getFloat ("Age", 20) >= 1.0F) {
    		SharedPreferences.Editor editor;    		
    		
		   	editor = userProfile.edit();
		   	editor.putFloat ("Age", current_age);
		   	editor.apply();
		   	prefChanged = true;
    	}

	}

	/**
	 * Returns true when gender, year, day, weight and height still equal the defaults listed here.
	 * Weight and height are read as floats and compared with doubles: 60.0 and 170.0 are exact in
	 * float, so untouched defaults match.
	 */
	public boolean NeedforUserProfileSetup() {
		int year, month, day;
		SharedPreferences userProfile;
		userProfile = getSharedPreferences("UserProfile", 0);
		
		int Gender = userProfile.getInt ("Gender", 0);		
        final int Year = 1995;
        final int Month = 1;
        final int Day = 1;
        final float Age = 20.0F;
        final double Hight = 170.0;
        final double Weight = 60.0;
		year = userProfile.getInt ("Year", Year);
		month = userProfile.getInt ("Month", Month);
		day = userProfile.getInt ("Day", Day);
		float age = userProfile.getFloat ("Age", Age);
		double weight = userProfile.getFloat ("Weight", (float) Weight);
		double hight = userProfile.getFloat ("Hight", (float) Hight);
		if ((Gender != 0) || (year != Year) || (day != Day) || (weight != Weight) || (hight != Hight) )
			return false;

		SharedPreferences.Editor editor;    		
		editor = userProfile.edit();
		// Nudging both values by 0.0001 makes the next call see 60.0001 and 170.0001, which no
		// longer equal the defaults, so the prompt appears once even if the user leaves the
		// profile unchanged.
		editor.putFloat ("Hight", (float) Hight + 0.0001F);
		editor.putFloat ("Weight", (float) Weight + 0.0001F);
		editor.apply();
		return true;

	}

    public void requestBackup(){
    	// dataChanged tells the Android backup service that this app's data changed so it
    	// schedules a backup pass.
    	BackupManager backupManager = new BackupManager(this);
    	backupManager.dataChanged();
    }

    /**
     * The OK button dismisses the dialog and opens QuickPrefsActivity, only while appMode is 0.
     */
    public void showSetupUserProfileAlert () {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String message;
    	message = "Please set up your personal profile.\n";
    	message += "Calorie calculation is based on your personal profile.";
    	builder.setMessage(message);
    	 
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int id) {
    	        	dialog.cancel();
					if (appMode == 0) {
						Intent act;
						act = new Intent(BrivorixActivity.this,QuickPrefsActivity.class);
						startActivity(act);
					} 
    	        }
    	});
    	
    	AlertDialog alert1 = builder.create();
    	alert1.show();  	
    }
    
	/**
	 * Informational only; dismissing it leaves the activity running.
	 */
	public void showGPSreceiverMissingAlert () {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String message;
    	builder.setTitle("ERROR");
    	message = "GPS is missing in this device.\n";
    	message += "Location data is mandatory for this application.";
    	builder.setMessage(message);
    	 
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int id) {
    	        	dialog.cancel();
    	        }
    	});
    	
    	AlertDialog alert1 = builder.create();
    	alert1.show();  	
    }
	
    // Formats a number of seconds as hh:mm:ss
    private static String formatInterval(final long l)
    {
        // Hours are not wrapped at 24. Example: 3725 seconds gives 1 hour, 125 remaining, 2
        // minutes and 5 seconds, so "01:02:05"; 360000 seconds gives "100:00:00".
        final long hr = l / 3600;
        final long rest = l % 3600;
        final long min = rest / 60;
        final long sec = rest % 60;
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

	/**
	 * Reads every workout under sDataLock, adds up distance, energy and duration, fills the
	 * recent-workout card from the first workout in the returned list and writes the totals to
	 * their views. Returns the workout count.
	 */
	private int displayTotalWorkouts () {
		List<Workout> workoutList;
		SharedPreferences userProfile;

		userProfile = getSharedPreferences("UserProfile", 0);
		Measurementunits = userProfile.getInt("Measurementunits", 0);
		// Reading all workouts from DB
		synchronized (sDataLock) {
			db = new DatabaseHandler(this);
			workoutList = db.getAllWorkouts();
			db.close();
		}
		log = "";
		workoutCount = 0;
		totalTime = 0;
		totalDistance = 0;
		totalEnergy = 0;
		for (Workout cn : workoutList) {
			date = cn.getDateTime();
			int i = date.length ();
			// log holds the date without its last three characters; it is rebuilt from scratch for
			// each workout.
			log = " " + date.substring(0, i-3) + "\n";
	        log += " " + cn.getWorkout() + ": \n";
	        workout = cn.getWorkout();
	        currentDistance = cn.getDistance();
	        totalDistance += currentDistance;
	        currentEnergy = cn.getEnergy();
	        totalEnergy += currentEnergy;
			currentSpeed = cn.getSpeed();
			if (Measurementunits == 0) {
		        dist = String.format ("%.2f", currentDistance);
				dist += " km";
				speed = String.format ("%.1f", currentSpeed);
				speed += " km/h";
			} else {
		        // Distance is converted from kilometres to miles for display with factor
		        // 0.6213712; totals stay in kilometres.
		        dist = String.format ("%.2f", currentDistance * 0.6213712);
				dist += " mi";
				speed = String.format ("%.1f", currentSpeed * 0.6213762);
				speed += " mph";
			}
			// Duration is expected as "h:m:s"; if a part is not a number, the exception is caught,
			// pace stays "00:00" and that workout adds nothing to totalTime.
			separated = cn.getDuration().split(":");
    		pace = "00:00";
			try {
				long hours = Integer.parseInt(separated[0]);
				long minutes = Integer.parseInt(separated[1]);
				long seconds = Integer.parseInt(separated[2]);
				totalTime += (hours*3600+minutes*60+seconds);
				if (Measurementunits == 0) {
					if (currentDistance > 0) {
						// Pace is seconds per kilometre, truncated. Example: "0:30:0" over 5 km
						// gives 1800 / 5 = 360, formatted "00:06:00 min/km". A zero distance gives
						// "00:00:00" instead of dividing.
						long lng = (long) ((hours*3600+minutes*60+seconds) / currentDistance);
						pace = formatInterval(lng);
						pace += " min/km";
					} else {
						long lng = 0;
						pace = formatInterval(lng);
						pace += " min/km";
					}
				} else {
					if (currentDistance > 0) {
						// Same pace computation per mile. Example: 1800 seconds over 5 km =
						// 3.106856 mi gives 579.36, truncated to 579, formatted "00:09:39 min/mi".
						long lng = (long) ((hours*3600+minutes*60+seconds) / (currentDistance * 0.6213712));
						pace = formatInterval(lng);
						pace += " min/mi";
					} else {
						long lng = 0;
						pace = formatInterval(lng);
						pace += " min/mi";
					}
				}
			} catch(NumberFormatException e) {
				  e.printStackTrace();
			}
            energy = String.format("%.0f", currentEnergy);
	        energy += " kcal";
	        description = cn.getDescription();
            log += " " + cn.getDuration() + ", " + dist + ",";
            log += " " + speed + "\n";
            log += " " + pace + ", " + energy + "\n";
            log += " " + description;
            // Only the first workout in the list reaches this block; its id becomes the
            // recent-card target.
            if (workoutCount == 0) {
		        recentWorkoutId = cn.getID();
				// Workout types not listed here leave the card's previous drawable in place.
				switch  (cn.getWorkout())  {
				case "Walking":
	            	recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.walking1);
					break;
				case "Running":
	            	recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.running1);
					break;
				case "Cycling":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bicycle1);
					break;
				case "Skiing":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.skiing1);
					break;
				case "Mountain biking":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.mountain_biking);
					break;
				case "Hiking":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.hiking);
					break;
				case "Roller skating":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.roller);
					break;
				case "Rowing":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.rowing);
					break;
				case "Nordic walking":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.nordic_walking1);
					break;
				case "Other":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.other);
					break;
				case "Wheelchair":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.wheelchair1);
					break;
				case "Handcycling":
		            recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.handcycle1);
					break;
				}

	            summaryText = " Distance:   " + dist;
	            Spannable span = new SpannableString(summaryText);
				// The date is parsed at fixed positions: day from characters 0-1, month from 3-4
				// and year from 6-9, so the stored format must put them there.
				int year    = Integer.valueOf(date.substring(6,10));
				int month   = Integer.valueOf(date.substring(3,5));
				int day     = Integer.valueOf(date.substring(0,2));

				Calendar cal = new GregorianCalendar(year,month-1,day);
				// Re-formatted in the device's default date style.
				String dateFormatted = DateFormat.getDateInstance().format(cal.getTime());
				recentWorkout.setText(dateFormatted);

				int i1;
				if (Measurementunits == 0) {
					// Finds the unit so it can be drawn at 70% size. Example: " Distance:   12.34
					// km" has "km" at index 19, so characters 19 to 20 are shrunk.
					i1 = summaryText.indexOf("km");
				} else {
					i1 = summaryText.indexOf("mi");
				}
	            span.setSpan(new RelativeSizeSpan(0.7f), i1, i1+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            recentWorkoutValue.setText(span);
	            recentWorkoutValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_straighten_black_18, 0, 0, 0);     
	            
	            duration = String.format(" Duration:   %s", cn.getDuration());
				recentWorkoutHeader.setText(duration);	 
	            recentWorkoutHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_schedule_black_18, 0, 0, 0);
	            
	            summaryText = " Energy:      " + energy;
	            Spannable span2 = new SpannableString(summaryText);
	            int i2 = summaryText.indexOf("kcal");
	            span2.setSpan(new RelativeSizeSpan(0.7f), i2, i2+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            recentWorkoutEnergy.setText(span2);
	            recentWorkoutEnergy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.baseline_local_fire_department_black_18, 0, 0, 0);
            }
            workoutCount ++;
        }
		// With no workouts the card shows a placeholder, its drawable is cleared and the id
		// returns to the sentinel so taps do nothing.
		if (workoutCount == 0) {
			recentWorkout.setText("No workouts yet");
			recentWorkoutValue.setText("");
			recentWorkoutHeader.setText("");
			recentWorkoutEnergy.setText("");
			recentWorkout.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			recentWorkoutId = -10000;
		}
		workoutsNumber = workoutCount;
		workoutsValue = (TextView) findViewById(R.id.workouts_value);
		workoutsValue.setText(String.format("%d", workoutsNumber));
		timeValue = (TextView) findViewById(R.id.time_value);
		// totalTime is the sum in seconds of every duration that parsed.
		timeValue.setText(formatInterval(totalTime));
		
		distanceValue = (TextView) findViewById(R.id.distance_value1);
		String s;
		Spannable span;
		if (Measurementunits == 0) {
			s = String.format ("%.2f", totalDistance);
			s += " km";
			int i1;
			i1 = s.indexOf("km");
			span = new SpannableString(s);
            span.setSpan(new RelativeSizeSpan(0.7f), i1, i1+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		} else {
			// The total, summed in kilometres, is converted to miles only here for display.
			s = String.format ("%.2f", totalDistance * 0.6213712);
			s += " mi";
			int i1;
			i1 = s.indexOf("mi");
			span = new SpannableString(s);
            span.setSpan(new RelativeSizeSpan(0.7f), i1, i1+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		distanceValue.setText(span);
		
		energyValue = (TextView) findViewById(R.id.energy_value);		
		s = String.format ("%.0f", totalEnergy);
		s += " kcal";
		span = new SpannableString(s);
		int i3 = s.indexOf("kcal");
        span.setSpan(new RelativeSizeSpan(0.7f), i3, i3+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		energyValue.setText(span);	
		
		return workoutsNumber;
    }

// Pin the font scale to 1 regardless of accessibility settings
    public void adjustFontScale(Configuration configuration) {
        // Setting scaledDensity to fontScale times density makes sp equal dp, so the system
        // text-size setting has no effect. Example: density 2.0 gives scaledDensity 2.0 whatever
        // the user's scale is; the configuration and metrics are then pushed to the base context's
        // resources.
        configuration.fontScale = 1f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

}
