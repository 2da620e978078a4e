/*
 * Builds the app's settings screen from an XML preference resource and binds each entry to a key
 * in the private "UserProfile" SharedPreferences file. On create, each entry's summary is filled
 * from the stored value; on change, a listener writes the new value back, refreshes the summary
 * and sets prefChanged. Weight and height are always stored in kg and cm, and the shared meas
 * field decides whether they are shown and typed as metric or imperial. Backup and restore move
 * the database through a password-protected zip in a Documents subfolder, while the Google Drive
 * entries hand off to GoogleDriveHandler through an intent extra. After any flagged change,
 * pausing the screen notifies the platform backup service.
 */
package com.brivorix.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.googleDrive.GoogleDriveHandler;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.OneSignal;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Preference screen that is also the DatePickerDialog callback target, so the birth date picked in
 * the dialog opened by showDateDialog comes back through onDateSet. Much of its state lives in
 * fields written by one listener and read by another, such as meas, lapAudioInfo, backupDBfile and
 * the year/month/day triple.
 */
public class QuickPrefsActivity extends PreferenceActivity implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "Preferences";

    protected static final int REQUEST_CODE_RESOLUTION = 1;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 2;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult switches on it.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 3;

    private GoogleApiClient mGoogleApiClient;

    Preference aboutBrivorix_pref, likebartal_pref, gpssetting_pref, batterysettings_pref;
    Preference age_pref;
    EditTextPreference weight_pref, height_pref, smsMsg_pref, phone_pref;
    ListPreference meas_pref, gender_pref, backlight_pref, autopause_pref, smsinterval_pref;
    ListPreference voicefeedback_pref, goalvoicefeedback_pref, audiocoachintervals_pref, voicelanguages_pref;
    ListPreference altcorrect_pref, countdown_pref, pushnotifications_pref, autobackup_pref;
    CheckBoxPreference smsEn_pref, distAudio_pref, durAudio_pref, lapTimeAudio_pref, energyAudio_pref, backupRestore_pref;
    Preference googleDrive_Connect_pref, googleDrive_Disconnect_pref, googleDrive_Download_pref;
    CharSequence[] entries;
    PackageInfo pInfo = null;
    Intent gallery;
    Preference backup_pref, restore_pref, backupDir_pref;
    boolean smsEn, googleDrive_Connect, googleDriveFileExists;
    /**
     * meas is 0 for metric and 1 for imperial. The weight and height listeners read it at the
     * moment a value is entered, so a unit switch changes how the next typed number is converted
     * before it is stored.
     */
    int meas, gender, backlight, countdown, autopause, goalvoicefeedback, autobackup;
    /**
     * Once showDateDialog has run, year, month and day hold today's date, with a zero-based month
     * as Calendar gives it. onDateSet uses them as the reference for the age check and, when it
     * refuses a date, overwrites them with the stored birth date.
     */
    int year, month, day, voicefeedback;
    /**
     * backupFilePath is the folder that holds both the zip and the temporary unzipped database
     * file. It is computed once in onCreate, and every backup and restore path is built from it.
     */
    String versionName, backupFilePath, phonenum;
    Preference ver_pref;
    /**
     * Records whether any listener stored a new value since the last pause; onPause turns it into
     * a single backup request and then clears it.
     */
    boolean prefChanged;
    int smsInterval, pushnotifications, altitudecorrect;
    /**
     * Set by the Backup click just before backupDb runs, and again by the restore dialog. backupDb
     * zips and then deletes whatever this points to, so it must be assigned before backupDb is
     * called.
     */
    File backupDBfile;
    private Toast mToastToShow;
    AsyncTask <String, String, String> ConnectGoogleDriveTask;
    /**
     * Holds the store link last tried by the rating entry; the click handler rewrites it before
     * each use.
     */
    String url = "";
    /**
     * Used both in the store links and as part of the backup folder path, so changing it also
     * moves where backups are written and looked for.
     */
    final String package_name= "com.brivorix.android";

    DatabaseHandler db;
    File sdCard = null;
    File backup_direct = null;
    /**
     * Folder suffix and zip file name, both loaded from string resources in onCreate and combined
     * with backupFilePath wherever the zip is opened.
     */
    String brivorix_backup_directory, brivorix_backup_zip_file;
    /**
     * Set by the Backup click to choose between the overwrite prompt and a direct backup.
     */
    boolean zipFileExists = false;

    /**
     * In-memory copy of the stored "DateOfBirthUpdated" flag. isDateOfBirthUpdated refreshes it
     * and onDateSet sets it, and it decides whether the birth-date summary shows a date.
     */
    boolean DateOfBirthUpdated = false;

    /**
     * lapAudioInfo is a 4-bit mask of audio-coach items: 1 is distance, 2 duration, 4 lap time and
     * 8 energy. Its stored default of 7 means the first three are on and energy is off.
     */
    int voiceslanguages, lapAudioInfo, audiocoachintervals;

    //Enable Back Pressed
    boolean enableBackPressed = true;

    protected ImageButton btnMenu;
    protected ImageButton btnMusic;
    protected TextView title;

    public QuickPrefsActivity() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Entries must be inflated before any findPreference call below, because findPreference
        // returns null for keys that are not in the hierarchy yet.
        addPreferencesFromResource(R.xml.preferences);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every setting on this screen is read from and written to this private file. Each
        // listener reopens it by name instead of sharing this local.
        SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        googleDrive_Connect = sharedpreferences.getBoolean("googleDriveConnect", false);
        googleDriveFileExists = sharedpreferences.getBoolean("DriveFileExists", false);

        prefChanged = false;

        try {
            // The summary of the "version" entry comes from the installed package info of this
            // app, looked up by its own package name.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionName = pInfo.versionName;
        ver_pref = findPreference("version");
        ver_pref.setSummary(versionName);

        meas_pref = (ListPreference) findPreference("measurementunits");
        meas = sharedpreferences.getInt("Measurementunits", 0); //0 is default (metric)

        likebartal_pref = findPreference("likebartal");
        likebartal_pref.setSummary("Google Play");
        likebartal_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {

                // Tries the store app's market: scheme first. If no activity can handle it,
                // startActivity throws, and the catch opens the same listing as a web URL instead.
                try {
                    url = "market://details?id=" + package_name;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QuickPrefsActivity.this.url)));
                } catch (Exception e) {
                    url = "https://play.google.com/store/apps/details?id=" + package_name;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QuickPrefsActivity.this.url)));
                }

                return true;
            }
        });

        aboutBrivorix_pref = findPreference("aboutbartal");
        aboutBrivorix_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent searchAct = new Intent(QuickPrefsActivity.this, AboutBrivorixActivity.class);
                startActivity(searchAct);
                return true;
            }
        });

        gpssetting_pref = findPreference("gpssettings");
        gpssetting_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Opens the system location settings screen; the click counts as handled, so
                // nothing else runs.
                Intent searchAct = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(searchAct);
                return true;
            }
        });

        batterysettings_pref = findPreference("batterysettings");
        batterysettings_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Opens the system battery usage summary screen.
                Intent searchAct = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

                startActivity(searchAct);
                return true;
            }
        });

        gender_pref = (ListPreference) findPreference("gender");
        gender = sharedpreferences.getInt("Gender", 0); //0 is default (Male)
        // List entries store the index of the chosen value, not the value string. For gender,
        // index 0 shows Male, and any other stored index shows Female.
        if (gender == 0)
            gender_pref.setSummary("Male");
        else
            gender_pref.setSummary("Female");

        gender_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                // findIndexOfValue returns the position of the chosen value in the entry-values
                // array, or -1 when it is absent; a -1 would be stored and shown as Female.
                int gender = ((ListPreference) preference).findIndexOfValue(stringValue);
                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("Gender", gender); //Male - 0 / female - 1
                editor.apply();

                if (gender == 0)
                    preference.setSummary("Male");
                else
                    preference.setSummary("Female");

                prefChanged = true;
                return true;
            }
        });

        age_pref = findPreference("birth_date");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        int y = sharedpreferences.getInt("Year", 1995);
        int m = sharedpreferences.getInt("Month", 1);
        int d = sharedpreferences.getInt("Day", 1);
        // Month is stored zero-based, exactly as the DatePicker delivers it, which matches
        // GregorianCalendar's month argument, so no shift is applied when the date is rebuilt for
        // display.
        Calendar calendar = new GregorianCalendar(y, m, d);
        String s_date = DateFormat.getDateInstance().format(calendar.getTime());

        // The summary keeps its XML text until a birth date counts as set. As a side effect,
        // isDateOfBirthUpdated may persist the flag here.
        if (isDateOfBirthUpdated())
            age_pref.setSummary(s_date);


        age_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDateDialog();
                // The dialog has already been shown; returning false leaves any further click
                // handling to the framework.
                return false;
            }
        });

        weight_pref = (EditTextPreference) findPreference("weight");
        // Weight is always stored in kg under "Weight" and only converted for display. In imperial
        // mode the default 60 kg becomes 60 × 2.2046229621 = 132.28, shown as 132.3 lbs.
        if (meas == 1) { //Imperial units are used
            float weight = sharedpreferences.getFloat("Weight", (float) 60.0);
            double d_weight = 2.2046229621 * weight; //Convert from Kg to Pound

            // The edit text uses the US locale so its decimal point parses back through
            // Float.valueOf when the dialog is saved. The summary uses the device locale because
            // it is only displayed.
            String s = String.format(Locale.US, "%.1f", d_weight);
            weight_pref.setText(s);

            String s2 = String.format("%.1f lbs", d_weight);
            weight_pref.setSummary(s2);
        }
        else {
            // In metric mode only the summary is built from the stored kg value; the dialog text
            // is not touched here.
            float weight = sharedpreferences.getFloat("Weight", (float) 60.0);
            String s = String.format("%.1f kg", weight);
            weight_pref.setSummary(s);
        }

        weight_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Text that does not parse as a float lands in the catch, which returns false,
                    // so the preference rejects the change and nothing is stored.
                    float weight = Float.valueOf(newValue.toString());
                    SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    if (meas == 1) { //Imperial units are used
                        double d_weight = weight;
                        // The summary shows the typed pounds, and the value is then turned into kg
                        // for storage: 150 lbs × 0.4535923 = 68.04 kg.
                        String s = String.format("%.1f lbs", weight);
                        weight_pref.setSummary(s);
                        d_weight = 0.4535923 * d_weight; //Convert from lbs to kg
                        weight = (float) d_weight;
                    }
                    else {
                        String s = String.format("%.1f kg", weight);
                        weight_pref.setSummary(s);
                    }
                    editor.putFloat("Weight", weight);
                    editor.apply();
                    prefChanged = true;
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });

        height_pref = (EditTextPreference) findPreference("height");
        if (meas == 1) { //Imperial units are used
            // Height is stored in cm under the key "Hight", and every read and write in this class
            // uses that same key. Imperial display uses decimal feet, so 170 cm × 0.032808399 =
            // 5.577 is shown as 5.6 ft.
            float height = sharedpreferences.getFloat("Hight", (float) 170);
            double d_height = 0.032808399 * (double)height; //Convert from Cm to Ft
            String s = String.format("%.1f", d_height);
            height_pref.setText(s);

            String s2 = String.format("%.1f ft", d_height);
            height_pref.setSummary(s2);

        }
        else {
            float height = sharedpreferences.getFloat("Hight", (float) 170.0);
            String s = String.format("%.0f cm", height);
            height_pref.setSummary(s);
        }

        height_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    String textValue = newValue.toString();
                    // An unparseable entry is rejected through the catch below, before anything is
                    // written.
                    float Height = Float.valueOf(textValue);
                    SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    if (meas == 1) { //Imperial units are used
                        double d_height = (double)Height;
                        String s = String.format("%.1f ft", Height);
                        height_pref.setSummary(s);
                        // The typed value is decimal feet, not feet and inches: 5.6 ft × 30.48 =
                        // 170.688 cm. One decimal of a foot spans 3.048 cm.
                        d_height = d_height * 30.48; //Convert from Ft to Cm
                        Height = (float) d_height;
                        editor.putFloat("Hight", Height);
                    }

                    else {
                        String s = String.format("%.0f cm", Height);
                        height_pref.setSummary(s);
                        editor.putFloat("Hight", Height);
                    }

                    editor.apply();
                    prefChanged = true;

                    // After the height is stored, the raw text is compared with a few fixed codes.
                    // One opens ShowSettingsActivity, two store the typed code under "ProCode",
                    // one stores "0" there, and one sets "Drive1stBackup" to false.
                    if (textValue.equals("05061967")) //Show hidden prefernces screen
                    {
                        Intent syncIntent = new Intent(preference.getContext(), ShowSettingsActivity.class);
                        startActivity(syncIntent);
                    }
                    else if (textValue.equals("18121965") || textValue.equals("18121964")) //Use Pro features
                    {
                        editor.putString("ProCode", textValue);
                        editor.apply();
                    }
                    else if (textValue.equals("18121966")) //Do not use Pro features
                    {
                        editor.putString("ProCode", "0");
                        editor.apply();
                    }
                    else if (textValue.equals("02061937")) //Disable first backup of the database
                    {
                        editor.putBoolean("Drive1stBackup", false);
                        editor.apply();
                    }
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });

        //To change the title according to the measurements
        if (meas == 0) { //Metric units are used
            meas_pref.setSummary("Metric");
            weight_pref.setDialogTitle("Weight (kg):");
            height_pref.setDialogTitle("Height (cm):");
        }
        else {
            meas_pref.setSummary("Imperial");
            weight_pref.setDialogTitle("Weight (lbs):");
            height_pref.setDialogTitle("Height (ft):");
        }

        // Switching units stores the new index and updates meas for the weight and height
        // listeners. It then rewrites both edit texts and summaries from the stored kg and cm
        // values, so the stored numbers themselves are never converted here.
        meas_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                double d;

                meas = ((ListPreference) preference).findIndexOfValue(stringValue);
                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("Measurementunits", meas); //Metric - 0 / Imperial - 1
                editor2.apply();

                if (meas == 0) { //Metric units are used
                    preference.setSummary("Metric");
                    weight_pref.setDialogTitle("Weight (kg):");
                    sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                    // Stored floats are widened into the double d. In metric mode the height text
                    // keeps one decimal, for example "170.0", while its summary rounds to whole
                    // centimetres.
                    d = sharedpreferences.getFloat("Weight", (float) 60.0);
                    String s = String.format("%.1f", d);
                    weight_pref.setText(s);

                    String s2 = String.format("%.1f kg", d);
                    weight_pref.setSummary(s2);
                    height_pref.setDialogTitle("Height (cm):");

                    d = sharedpreferences.getFloat("Hight", (float) 170.0);
                    String s3 = String.format("%.1f", d);
                    height_pref.setText(s3);

                    String s4 = String.format("%.0f cm", d);
                    height_pref.setSummary(s4);
                } else {
                    preference.setSummary("Imperial");
                    weight_pref.setDialogTitle("Weight (lbs):");
                    sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                    d = sharedpreferences.getFloat("Weight", (float) 60.0);
                    d = 2.2046229621 * d; //Convert from Kg to Pound
                    String s = String.format("%.1f", d);
                    weight_pref.setText(s);

                    String s2 = String.format("%.1f lbs", d);
                    weight_pref.setSummary(s2);
                    height_pref.setDialogTitle("Height (ft):");

                    d = sharedpreferences.getFloat("Hight", (float) 170.0);
                    d = 0.032808399 * d; //Convert from Cm to Ft
                    String s3 = String.format("%.1f", d);
                    height_pref.setText(s3);

                    String s4 = String.format("%.1f ft", d);
                    height_pref.setSummary(s4);
                }
                prefChanged = true;
                return true;
            }
        });

        autopause_pref = (ListPreference) findPreference("autopause");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // Each two-state list below follows the same pattern: index 0 is the first state (Off
        // here), and any other index is the second. The listener keeps the field, the stored int
        // and the summary in step.
        autopause = sharedpreferences.getInt("Autopause", 0);
        if (autopause == 0)
            autopause_pref.setSummary("Off");
        else
            autopause_pref.setSummary("On");

        autopause_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                autopause = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("Autopause", autopause); //Off - 0 / On - 1
                editor2.apply();

                if (autopause == 0) {
                    preference.setSummary("Off");
                } else {
                    preference.setSummary("On");
                }
                prefChanged = true;
                return true;
            }
        });


        backlight_pref = (ListPreference) findPreference("screenbacklight");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // 0 shows Automatic and any other index shows Always On, in both this summary and the
        // listener.
        backlight = sharedpreferences.getInt("Screenbacklight", 0);
        if (backlight == 0)
            backlight_pref.setSummary("Automatic");
        else
            backlight_pref.setSummary("Always On");

        backlight_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                backlight = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("Screenbacklight", backlight); //Automatic - 0 / Always On - 1
                editor2.apply();

                if (backlight == 0) {
                    preference.setSummary("Automatic");
                } else {
                    preference.setSummary("Always On");
                }
                prefChanged = true;
                return true;
            }
        });

        voicefeedback_pref = (ListPreference) findPreference("voicefeedback"); //Voice feedback
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // Session voice feedback and goal voice feedback are separate keys with the same mapping:
        // 0 is Off and any other index is On.
        voicefeedback = sharedpreferences.getInt("Voicefeedback", 0);
        if (voicefeedback == 0)
            voicefeedback_pref.setSummary("Audio Feedback is Off");
        else
            voicefeedback_pref.setSummary("Audio Feedback is On");

        voicefeedback_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                voicefeedback = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("Voicefeedback", voicefeedback); //Off - 0 / On - 1
                editor2.apply();

                if (voicefeedback == 0) {
                    preference.setSummary("Audio Feedback is Off");
                } else {
                    preference.setSummary("Audio Feedback is On");
                }
                prefChanged = true;
                return true;
            }
        });

        goalvoicefeedback_pref = (ListPreference) findPreference("goalvoicefeedback"); //Goal Voice feedback
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        goalvoicefeedback = sharedpreferences.getInt("GoalVoicefeedback", 0);
        if (goalvoicefeedback == 0)
            goalvoicefeedback_pref.setSummary("Audio Feedback is Off");
        else
            goalvoicefeedback_pref.setSummary("Audio Feedback is On");

        goalvoicefeedback_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                goalvoicefeedback = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("GoalVoicefeedback", goalvoicefeedback); //Off - 0 / On - 1
                editor2.apply();

                if (goalvoicefeedback == 0) {
                    preference.setSummary("Audio Feedback is Off");
                } else {
                    preference.setSummary("Audio Feedback is On");
                }
                prefChanged = true;
                return true;
            }
        });

        audiocoachintervals_pref = (ListPreference) findPreference("IntervalsAudioCoach"); //Audio Coach feedback
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // The preference key and the stored key share the name "IntervalsAudioCoach"; 0 shows the
        // coach as Off.
        audiocoachintervals = sharedpreferences.getInt("IntervalsAudioCoach", 0);
        if (audiocoachintervals == 0)
            audiocoachintervals_pref.setSummary("Audio Coach is Off");
        else
            audiocoachintervals_pref.setSummary("Audio Coach is On");

        audiocoachintervals_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                audiocoachintervals = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("IntervalsAudioCoach", audiocoachintervals); //Off - 0 / On - 1
                editor2.apply();

                if (audiocoachintervals == 0) {
                    preference.setSummary("Audio Coach is Off");
                } else {
                    preference.setSummary("Audio Coach is On");
                }
                prefChanged = true;
                return true;
            }
        });

        voicelanguages_pref = (ListPreference) findPreference("LanguagesVoices"); //Voice languages
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // Indices 0 to 6 map to English, French, Spanish, German, Italian, Portuguese (Brazilian)
        // and Russian. Any other value, including -1 from an unmatched entry, shows English, but
        // the listener stores the index as it is.
        voiceslanguages = sharedpreferences.getInt("VoiceLanguage", 0);
        if (voiceslanguages == 0)
            voicelanguages_pref.setSummary("English");
        else if (voiceslanguages == 1)
            voicelanguages_pref.setSummary("French");
        else if (voiceslanguages == 2)
            voicelanguages_pref.setSummary("Spanish");
        else if (voiceslanguages == 3)
            voicelanguages_pref.setSummary("German");
        else if (voiceslanguages == 4)
            voicelanguages_pref.setSummary("Italian");
        else if (voiceslanguages == 5)
            voicelanguages_pref.setSummary("Portuguese (Brazilian)");
        else if (voiceslanguages == 6)
            voicelanguages_pref.setSummary("Russian");
        else
            voicelanguages_pref.setSummary("English");

        voicelanguages_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                voiceslanguages = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("VoiceLanguage", voiceslanguages); //English - 0 / France - 1 / Spain - 2
                editor2.apply();

                // This ladder repeats the one used on create, so a language added to one must be
                // mirrored in the other.
                if (voiceslanguages == 0) {
                    voicelanguages_pref.setSummary("English");
                }
                else if (voiceslanguages == 1) {
                    voicelanguages_pref.setSummary("French");
                }
                else if (voiceslanguages == 2) {
                    voicelanguages_pref.setSummary("Spanish");
                }
                else if (voiceslanguages == 3) {
                    voicelanguages_pref.setSummary("German");
                }
                else if (voiceslanguages == 4) {
                    voicelanguages_pref.setSummary("Italian");
                }
                else if (voiceslanguages == 5) {
                    voicelanguages_pref.setSummary("Portuguese (Brazilian)");
                }
                else if (voiceslanguages == 6) {
                    voicelanguages_pref.setSummary("Russian");
                }
                else
                    voicelanguages_pref.setSummary("English");

                prefChanged = true;
                return true;
            }
        });

        //Audio Coach feedback intervals
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // Loaded here only for the field. Each checkbox listener below rereads the stored mask
        // before touching its own bit, so the field does not have to stay current between changes.
        lapAudioInfo = sharedpreferences.getInt("lapAudioInfo", 7);

        distAudio_pref = (CheckBoxPreference) findPreference("Distance"); //Distance Audio Coach feedback
        distAudio_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                // Checkbox preferences pass a Boolean as newValue, so comparing its string form
                // with "true" gives the new checked state.
                boolean enable = stringValue.equals("true");
                SharedPreferences.Editor editor;

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                lapAudioInfo = sharedpreferences.getInt("lapAudioInfo", 7);
                // Changing one bit leaves the others as they were stored. For example, 7 with
                // distance cleared gives 7 & 14 = 6, and 6 with distance set gives 6 | 1 = 7. The
                // clear masks also drop any bit above the fourth.
                if (enable)
                    lapAudioInfo = lapAudioInfo | 1;
                else
                    lapAudioInfo = lapAudioInfo & 14;  //& (14 = 1110)

                editor = sharedpreferences.edit();
                editor.putInt("lapAudioInfo", lapAudioInfo);
                editor.apply();

                prefChanged = true;
                return true;
            }
        });

        durAudio_pref = (CheckBoxPreference) findPreference("Duration"); //Duration Audio Coach feedback
        durAudio_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                boolean enable = stringValue.equals("true");
                SharedPreferences.Editor editor;

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                lapAudioInfo = sharedpreferences.getInt("lapAudioInfo", 7);
                // Duration is bit value 2; clearing it from the default 7 gives 7 & 13 = 5.
                if (enable)
                    lapAudioInfo = lapAudioInfo | 2;
                else
                    lapAudioInfo = lapAudioInfo & 13;   //& (13 = 1101)

                editor = sharedpreferences.edit();
                editor.putInt("lapAudioInfo", lapAudioInfo);
                editor.apply();

                prefChanged = true;
                return true;
            }
        });

        lapTimeAudio_pref = (CheckBoxPreference) findPreference("LapTime"); //Lap time Audio Coach feedback
        lapTimeAudio_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                boolean enable = stringValue.equals("true");
                SharedPreferences.Editor editor;

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                lapAudioInfo = sharedpreferences.getInt("lapAudioInfo", 7);
                // Lap time is bit value 4; enabling it on 3 gives 3 | 4 = 7, and clearing it from
                // 7 gives 7 & 11 = 3.
                if (enable)
                    lapAudioInfo = lapAudioInfo | 4;
                else
                    lapAudioInfo = lapAudioInfo & 11;     //& (11 = 1011)

                editor = sharedpreferences.edit();
                editor.putInt("lapAudioInfo", lapAudioInfo);
                editor.apply();

                prefChanged = true;
                return true;
            }
        });

        energyAudio_pref = (CheckBoxPreference) findPreference("Energy"); //Energy Audio Coach feedback
        energyAudio_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                boolean enable = stringValue.equals("true");
                SharedPreferences.Editor editor;

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                lapAudioInfo = sharedpreferences.getInt("lapAudioInfo", 7);
                // Energy is bit value 8 and is off by default; enabling it turns 7 into 15, and 15
                // & 7 brings it back to 7.
                if (enable)
                    lapAudioInfo = lapAudioInfo | 8;
                else
                    lapAudioInfo = lapAudioInfo & 7;     //& (7 = 0111)

                editor = sharedpreferences.edit();
                editor.putInt("lapAudioInfo", lapAudioInfo);
                editor.apply();

                prefChanged = true;
                return true;
            }
        });

        countdown_pref = (ListPreference) findPreference("countdown");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // Index to countdown: 0 is disabled, and 1 to 4 are 5, 10, 15 and 30 seconds. Any other
        // index, including -1, shows 60 Seconds.
        countdown = sharedpreferences.getInt("countdown", 0);
        if (countdown == 0)
            countdown_pref.setSummary("Disable");
        else if (countdown == 1)
            countdown_pref.setSummary("5 Seconds");
        else if (countdown == 2)
            countdown_pref.setSummary("10 Seconds");
        else if (countdown == 3)
            countdown_pref.setSummary("15 Seconds");
        else if (countdown == 4)
            countdown_pref.setSummary("30 Seconds");
        else
            countdown_pref.setSummary("60 Seconds");

        countdown_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                countdown = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("countdown", countdown); //disable - 0 / 5 seconds - 1
                editor2.apply();

                if (countdown == 0) {
                    preference.setSummary("Disable");
                } else if (countdown == 1) {

                    preference.setSummary("5 Seconds");

                } else if (countdown == 2) {
                    preference.setSummary("10 Seconds");
                } else if (countdown == 3) {
                    preference.setSummary("15 Seconds");
                } else if (countdown == 4) {
                    preference.setSummary("30 Seconds");
                } else {
                    preference.setSummary("60 Seconds");
                }

                prefChanged = true;
                return true;
            }
        });

        altcorrect_pref = (ListPreference) findPreference("altitudecorrect");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // Here 0 means Enable, the reverse of the Off/On lists above, and the listener keeps the
        // same mapping.
        altitudecorrect = sharedpreferences.getInt("altitudecorrect", 0);
        if (altitudecorrect == 0)
            altcorrect_pref.setSummary("Enable");
        else
            altcorrect_pref.setSummary("Disable");

        altcorrect_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                altitudecorrect = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("altitudecorrect", altitudecorrect); //Enable - 0 / Disable - 1
                editor2.apply();

                if (altitudecorrect == 0) {
                    preference.setSummary("Enable");
                } else {
                    preference.setSummary("Disable");
                }
                prefChanged = true;
                return true;
            }
        });

        //Segment Progress Notifications
        pushnotifications_pref = (ListPreference) findPreference("pushnotifications");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // As with altitude correction, 0 means Enable.
        pushnotifications = sharedpreferences.getInt("pushnotifications", 0);
        if (pushnotifications == 0)
            pushnotifications_pref.setSummary("Enable");
        else
            pushnotifications_pref.setSummary("Disable");

        pushnotifications_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                pushnotifications = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("pushnotifications", pushnotifications); //Enable - 0 / Disable - 1
                editor2.apply();

                // The push SDK is switched only when this entry changes. On create the stored
                // value is only shown, and the SDK's push state is not reapplied.
                if (pushnotifications == 0) {
                    preference.setSummary("Enable");
                    OneSignal.disablePush(false);
                } else {
                    preference.setSummary("Disable");
                    OneSignal.disablePush(true);
                }
                prefChanged = true;
                return true;
            }
        });

        //Brivorix Backup
        backupRestore_pref = (CheckBoxPreference) findPreference("BackupRestore");
        // The checkbox is forced unchecked every time the screen opens. Checking it only triggers
        // the storage permission check; unchecking does nothing beyond accepting the change.
        backupRestore_pref.setChecked(false);
        backupRestore_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                boolean enable = stringValue.equals("true");

                if (enable) {
                    isStoragePermissionGranted();
                }
                return true;
            }
        });

        backupDir_pref = findPreference("BackupFolder");
        // Below KitKat the Documents folder is built by hand under external storage, because
        // Environment.DIRECTORY_DOCUMENTS only exists from KitKat on.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sdCard = new File(Environment.getExternalStorageDirectory().toString() + "/Documents");
        } else {
            sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }

        brivorix_backup_directory = getResources().getString(R.string.brivorix_backup_directory);
        brivorix_backup_zip_file = getResources().getString(R.string.brivorix_backup_zip_file);

        // The backup folder is the Documents folder, then "/", then the package name, with the
        // resource suffix appended directly and no separator of its own. Both backup and restore
        // use this path, and the folder entry shows it as its summary.
        backupFilePath = sdCard.getAbsolutePath() + "/" + package_name + brivorix_backup_directory;
        backupDir_pref.setSummary(backupFilePath);

        backup_pref = findPreference("Backup");
        backup_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                try{
                    // The folder is created if needed before any file inside it is referenced.
                    backup_direct = new File(backupFilePath);
                    if(!backup_direct.exists()) {
                        backup_direct.mkdirs();
                    }

                    // backupDBfile is assigned here because backupDb zips and then deletes this
                    // exact file. If a zip already exists, a Yes/No prompt runs first; otherwise
                    // the backup starts at once.
                    backupDBfile = new File(backupFilePath + "/gpsDbManager");
                    File zipFileTargetName = new File(backupFilePath + "/" + brivorix_backup_zip_file);

                    zipFileExists = zipFileTargetName.exists();
                    if (zipFileExists) {
                        showOverwriteFileAlert();
                    } else {
                        backupDb();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return true;
            }

        });

        restore_pref = findPreference("Restore");
        restore_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                try{
                    // The folder is created here too, although a restore only proceeds when the
                    // zip already exists; otherwise the user just sees a toast.
                    backup_direct = new File(backupFilePath);
                    if(!backup_direct.exists()) {
                        backup_direct.mkdirs();
                    }

                    File zipFileTargetName = new File(backupFilePath + "/" + brivorix_backup_zip_file);

                    if (zipFileTargetName.exists()) {
                        showOverwriteDbAlert();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Backup file does not exist", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return true;
            }

        });

        //Auto backup
        autobackup_pref = (ListPreference) findPreference("AutoBackup");
        sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        // 0 shows Off and any other index shows On.
        autobackup = sharedpreferences.getInt("AutoBackup", 0);
        if (autobackup == 0)
            autobackup_pref.setSummary("Off");
        else
            autobackup_pref.setSummary("On");

        autobackup_pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                autobackup = ((ListPreference) preference).findIndexOfValue(stringValue);

                SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("AutoBackup", autobackup); //Off - 0 / On - 1
                editor2.apply();

                if (autobackup == 0) {
                    preference.setSummary("Off");
                } else {
                    preference.setSummary("On");
                }
                prefChanged = true;
                return true;
            }
        });

        googleDrive_Connect_pref = findPreference("googleDriveConnectPref");
        googleDrive_Connect_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Each of the three Drive entries only opens a confirmation dialog; the work
                // happens in GoogleDriveHandler once Yes is chosen.
                showConnectGoogle();
                return true;
            }
        });
        googleDrive_Disconnect_pref = findPreference("googleDriveDisconnectPref");
        googleDrive_Disconnect_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDisconnectGoogle();
                return true;
            }
        });
        googleDrive_Download_pref = findPreference("googleDriveDownloadPref");
        googleDrive_Download_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDownloadFromGoogleDrive();
                return true;
            }
        });
    }

    public boolean isStoragePermissionGranted() {
        // Returns true when write access is already held. From Android M on, a missing grant
        // starts the runtime request and returns false at once, before the user answers. The
        // answer arrives later in onRequestPermissionsResult. Below M the permission was granted
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    //GoogleDriveBackup----------------------------------------------------------------------------
    public void showDownloadFromGoogleDrive() {
        // Asks for confirmation, then starts GoogleDriveHandler with param_a set to "Download".
        // The dialog cannot be dismissed without choosing, and No does nothing.
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Download will overwrite application local Database. Are you sure?");
        d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), "Wait - downloading Database file from Google Drive", Toast.LENGTH_LONG).show();

                Intent syncIntent = new Intent(QuickPrefsActivity.this, GoogleDriveHandler.class);
                syncIntent.putExtra("param_a", "Download");
                startActivity(syncIntent);

            }
        });
        d.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.setCancelable(false);
        d.show();
    }

    public void showConnectGoogle() {
        // On Yes, both Drive entries are disabled so they cannot be tapped again while the request
        // runs. The connect request then goes through ConnectGoogleDriveTask, and the returned
        // task is kept in the field of the same name.
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Enable automatic application Database saving to Google Drive?");
        d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                googleDrive_Disconnect_pref.setEnabled(false);
                googleDrive_Connect_pref.setEnabled(false);

                ConnectGoogleDriveTask = new ConnectGoogleDriveTask("").execute();
            }
        });
        d.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.setCancelable(false);
        d.show();
    }

    public void showDisconnectGoogle() {
        // Same flow as connect, but GoogleDriveHandler is started directly with param_a
        // "Disconnect" instead of through the task.
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Disable automatic application Database saving to Google Drive?");
        d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                googleDrive_Disconnect_pref.setEnabled(false);
                googleDrive_Connect_pref.setEnabled(false);

                Toast.makeText(getApplicationContext(), "Disconnecting.. Please wait.", Toast.LENGTH_LONG).show();
                Intent syncIntent = new Intent(QuickPrefsActivity.this, GoogleDriveHandler.class);
                syncIntent.putExtra("param_a", "Disconnect");
                startActivity(syncIntent);
            }
        });
        d.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        d.setCancelable(false);
        d.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the storage request is handled, and only by logging the first permission and its
        // result code: 0 for granted, -1 for denied. No other code here depends on the outcome.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
            {
                Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
                break;
            }
        }
    }


    /**
     * AsyncTask wrapper for the Drive connect request. onPreExecute shows a waiting toast on the
     * UI thread, doInBackground starts GoogleDriveHandler with param_a "Connect" from the worker
     * thread, and onPostExecute does nothing. The constructor argument is only stored.
     */
    private class ConnectGoogleDriveTask extends AsyncTask <String, String, String>
    {
        public ConnectGoogleDriveTask(String url1) {
            super();
            this.url1 = url1;
        }

        String url1;
        int index1, index2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Toast.makeText(getApplicationContext(), "Connecting.. Please wait a few seconds for Authentication Dialog.", Toast.LENGTH_LONG).show();

        }

        @Override
        protected String doInBackground(String... url) {
            try {
                Intent syncIntent = new Intent(QuickPrefsActivity.this, GoogleDriveHandler.class);
                syncIntent.putExtra("param_a", "Connect");
                startActivity(syncIntent);

            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json)
        {
        }
    }

    /**
     * Adds f as an entry of the zip at backupFilePath plus the resource zip name; zip4j creates
     * the zip if it is missing. The entry is deflated at normal level with standard zip
     * encryption, using the same fixed password that extractZipFile applies. Any exception is
     * printed and reported as false.
     */
    public boolean addZipFile(File f) {
        ZipParameters parameters;
        try {

            ZipFile zipFile = new ZipFile(backupFilePath + "/" +brivorix_backup_zip_file);
            // Initiate Zip Parameters which define various properties
            parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression

            // DEFLATE_LEVEL_FASTEST     - Lowest compression level but higher speed of compression
            // DEFLATE_LEVEL_FAST        - Low compression level but higher speed of compression
            // DEFLATE_LEVEL_NORMAL  - Optimal balance between compression level/speed
            // DEFLATE_LEVEL_MAXIMUM     - High compression level with a compromise of speed
            // DEFLATE_LEVEL_ULTRA       - Highest compression level but low speed
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            // Set the encryption flag to true
            parameters.setEncryptFiles(true);

            // Set the encryption method to standard Zip encryption
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);

            // Set password
            parameters.setPassword("is05061967");
            zipFile.addFile(f, parameters);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Extracts only the named entry from the same zip into backupFilePath, setting the shared
     * password only when the zip reports encryption. A missing zip, a missing entry or a bad
     * password all end in the catch and return false.
     */
    public boolean extractZipFile(String extractFileName) {
        try {
            ZipFile zipFile = new ZipFile(backupFilePath + "/" + brivorix_backup_zip_file);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword("is05061967");
            }
            zipFile.extractFile(extractFileName, backupFilePath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Exports the database next to the zip, adds it to the zip and deletes the exported copy.
    void backupDb() {
        // Export, zip and delete all run synchronously on the calling thread, so the progress
        // toast and any failure toast are queued together.
        Toast.makeText(getApplicationContext(), "Backup in progress", Toast.LENGTH_SHORT).show();
        db = new DatabaseHandler(QuickPrefsActivity.this);
        db.exportDB(backupFilePath);
        db.close();
        // A failed zip still falls through to the delete, so the exported copy is removed beside
        // the zip either way.
        if (!addZipFile(backupDBfile))
            Toast.makeText(getApplicationContext(), "Backup failed", Toast.LENGTH_SHORT).show();
        if(backupDBfile.exists()) {
            backupDBfile.delete(); //Delete the file after we zip it
        }
    }

    public void showOverwriteFileAlert() {
        // Shown when the zip already exists; Yes runs backupDb against that same zip path, and No
        // only closes the dialog.
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Backup file already exist. Do you want to overwrite the file?");
        d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                backupDb();
            }
        });
        d.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        d.show();
    }

    public void showOverwriteDbAlert() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setMessage("Restore will overwrite your current database. Are you sure?");
        d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Toast.makeText(getApplicationContext(), "Restore in progress", Toast.LENGTH_SHORT).show();

                // The entry is extracted into backupFilePath, the same folder passed to importDB.
                // On failure the handler returns before the database is touched.
                if (!extractZipFile("gpsDbManager")) {
                    Toast.makeText(getApplicationContext(), "Restore failed", Toast.LENGTH_SHORT).show();
                    return;
                }

                db = new DatabaseHandler(QuickPrefsActivity.this);
                db.importDB(backupFilePath);
                db.close();

                // backupDBfile is rebuilt here because a restore can run without an earlier Backup
                // click having assigned it.
                backupDBfile = new File(backupFilePath + "/gpsDbManager");
                if(backupDBfile.exists()) {
                    backupDBfile.delete(); //Delete the extracted file after the restore
                }
            }
        });
        d.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        d.show();
    }

    /**
     * Accepts the picked birth date only if the age, measured against today's date saved by
     * showDateDialog, is at least 13 years; otherwise it keeps the stored date and shows a refusal
     * toast.
     */
    @Override
    public void onDateSet(DatePicker view, int selectedYear, int monthOfYear, int dayOfMonth) {

        float currentDateMonths, birthDateMonths;

        //year/month/day hold the current date, set in showDateDialog
        currentDateMonths = year * 12 + (month + 1) + day / 31.0F;
        // Both dates become a month count: year × 12 + (zero-based month + 1) + day / 31. A birth
        // date exactly 13 years before today gives a 156-month gap, and 156 / 12 = 13.0, which
        // passes. One day later gives about 13 − (1/31)/12 ≈ 12.997, which is refused.
        birthDateMonths = selectedYear * 12 + (monthOfYear + 1) + dayOfMonth / 31.0F;

        try
        {
            float ageDifference = (currentDateMonths - birthDateMonths) / 12.0F;
            SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
            Calendar calendar;

            if ( ageDifference >= 13.0 ) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The fractional age is stored under "Age", next to the picked date with its
                // zero-based month and the set flag.
                editor.putFloat("Age", ageDifference);
                editor.putInt("Year", selectedYear);
                editor.putInt("Month", monthOfYear);
                editor.putInt("Day", dayOfMonth);
                DateOfBirthUpdated = true;
                editor.putBoolean("DateOfBirthUpdated", true);
                editor.apply();
                calendar = new GregorianCalendar(selectedYear, monthOfYear, dayOfMonth);
            }
            else {
                // On refusal, the today fields are overwritten with the stored birth date, which
                // is only used to rebuild the summary; the next showDateDialog resets them to
                // today.
                year = sharedpreferences.getInt("Year", 1995);
                month = sharedpreferences.getInt("Month", 1);
                day = sharedpreferences.getInt("Day", 1);
                Toast.makeText(getApplicationContext(), R.string.update_denied, Toast.LENGTH_LONG).show();
                calendar = new GregorianCalendar(year, month, day);
            }

            String s_date = DateFormat.getDateInstance().format(calendar.getTime());
            // The summary only changes when some birth date counts as set, so a refused first pick
            // leaves the XML summary in place.
            if (DateOfBirthUpdated)
                age_pref.setSummary(s_date);
            // The flag is set on refusal as well, so leaving the screen still sends a backup
            // request.
            prefChanged = true;
        }
        catch (NumberFormatException e)
        {}
    }

    /**
     * Saves today's date into year, month and day for onDateSet to compare against. It then opens
     * the picker at the stored birth date, or at today when none counts as set. Above API level
     * LOLLIPOP the dialog is given the AppCompat theme.
     */
    private void showDateDialog() {
        int y_init, m_init, d_init;

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        y_init = sharedpreferences.getInt("Year", 1995);
        m_init = sharedpreferences.getInt("Month", 1);
        d_init = sharedpreferences.getInt("Day", 1);

        if (!isDateOfBirthUpdated()) {
            y_init = year;
            m_init = month;
            d_init = day;
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            new DatePickerDialog(this, R.style.Theme_AppCompat,this, y_init, m_init, d_init).show();
        }
        else {
            new DatePickerDialog(this, this, y_init, m_init, d_init).show();
        }
    }

    /**
     * Reads the stored flag. If the flag is false but the stored date differs from the getInt
     * defaults in any field, the date is treated as set earlier and the flag is written back as
     * true. A stored date equal to all three defaults without the flag counts as not set.
     */
    private boolean isDateOfBirthUpdated() {
        SharedPreferences sharedpreferences = getSharedPreferences("UserProfile", MODE_PRIVATE);
        SharedPreferences.Editor editor;
        DateOfBirthUpdated = sharedpreferences.getBoolean("DateOfBirthUpdated", false);
        if (!DateOfBirthUpdated) {
            int y_init = sharedpreferences.getInt("Year", 1995);
            int m_init = sharedpreferences.getInt("Month", 1);
            int d_init = sharedpreferences.getInt("Day", 1);

            if (y_init!=1995 || m_init!=1 || d_init!=1)
            {
                editor = sharedpreferences.edit();
                DateOfBirthUpdated = true;
                editor.putBoolean("DateOfBirthUpdated", true);
                editor.apply();
            }
        }
        return DateOfBirthUpdated;
    }

    private void getCurrentDate(int year, int month, int day)
    {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Any number of listener changes since the last pause produce a single dataChanged call.
        // The flag is then cleared, so a later pause with no changes sends no request.
        if (prefChanged) {
            requestBackup();
            prefChanged = false;
        }
    }

    public void requestBackup(){
        // Only tells the platform backup service that this app's data has changed; the service
        // decides when the backup actually runs.
        BackupManager bm=new BackupManager(this);
        bm.dataChanged();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
