/*
 * Runs a workout tracker as a foreground Android service. The platform LocationManager delivers
 * position updates into plain fields. A background thread polls those fields every 330 ms: it
 * filters speed and altitude, adds up distance, splits elapsed time into moving, stopped and
 * paused time, and closes laps. From these it derives average speed, pace and calories, and
 * triggers speech, tones and vibration. Bound clients get the instance through MyBinder and drive
 * a workout by calling initService, startService, pauseService/resumeService, then stopService or
 * abortService. These calls move GPST_appMode between 0 (idle), 1 (running) and 2 (paused). Track
 * points and chart rows go to two text files that are opened in startService and closed when the
 * workout ends.
 */
package com.brivorix.android;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own LocationListener and TextToSpeech init listener. The location callback and the
 * polling thread share state only through the fields below.
 */
public class GPSTracker extends Service implements LocationListener, TextToSpeech.OnInitListener {

    /**
     * Notification id passed to startForeground.
     */
    static final int    myID = 1234;
    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.brivorix.notification";

    /**
     * Holds one row per Gender value (0 or 1), so Gender must stay in that range. calcCalBun
     * combines a row as c0*weight + c1*height - c2*age + c3 to get a daily figure, then divides it
     * by 24.
     */
    final double[][] Bco = {{13.75, 5.0, 6.76, 66},{9.56,1.85,4.68,655}};
    /**
     * Each table is rows of {speed, MET}, sorted ascending on the first column, which is compared
     * against the average speed in mph. calcMet interpolates between rows, and the closing 99 row
     * keeps the last value for any higher speed. Two-row tables with equal values, such as
     * HikingMet, give a constant MET.
     */
    final double[][] WalkMet  = {{0,0},{2,2.8},{2.8,3.5},{3.2,3.5},{3.5,4.3},{4,5},{4.5,7},{5,8.3},{5.2,9},{6,9.8},{6.7,10.5},{7,11},{7.5,11.5},{8,11.8},{8.6,12.3},{9,12.8},{10,14.5},{11,16},{12,19},{13,19.8},{14,23},{99,23}};
    final double[][] RunMet  = {{0,0},{2,2.8},{2.8,3.5},{3.2,3.5},{3.5,4.3},{4,6},{4.5,7},{5,8.3},{5.2,9},{6,9.8},{6.7,10.5},{7,11},{7.5,11.5},{8,11.8},{8.6,12.3},{9,12.8},{10,14.5},{11,16},{12,19},{13,19.8},{14,23},{99,23}};
    final double[][] CycMet  = {{0,0},{5.5,3.5},{9.4,5.8},{10,6.8},{11.9,6.8},{12,8},{13.9,8},{14,10},{15.9,10},{16,12},{19,12},{20,15.8},{99,15.8}};
    final double[][] SkiMet  = {{0,0},{2.5,6.8},{4,9},{4.9,9},{5,12.5},{7.9,12.5},{8,15},{99,15}};
    final double[][] MtnBikingMet  = {{0,8.5},{99,8.5}};
    final double[][] HikingMet  = {{0,6},{99,6}};
    final double[][] RowingMet  = {{0,0},{2,2.8},{3.9,2.8},{4,5.8},{5.9,5.8},{6,12.5},{99,12.5}};
    final double[][] RollerSkatMet  = {{0,7},{99,7}};
    final double[][] OtherMet  = {{0,4},{99,4}};
    final double[][] NordicWalkMet  = {{0,0},{2,2.8},{2.8,3.5},{3.2,3.5},{3.5,4.8},{4,4.8},{4.5,7},{5,9.5},{6,9.8},{6.7,10.5},{7,11},{7.5,11.5},{8,11.8},{8.6,12.3},{9,12.8},{10,14.5},{11,16},{12,19},{13,19.8},{14,23},{99,23}};
    final double[][] WheelchairMet  = {{0,0},{2,3.3},{3,4.3},{4,5.3},{99,5.3}};
    final double[][] HandcycleMet  = {{0,0},{5,4.4},{10,7.5},{15,12.5},{99,12.5}};

    /**
     * calorie is recomputed from the whole moving time on every committed distance step, not added
     * up step by step.
     */
    double  calorie=0,hydration=0;
    float   Age,Hight,Weight;
    String Activity;
    int Gender,GPST_appMode=0,GPST_distFilter=0;

    String brivorix_data_directory;

    /**
     * All values are milliseconds from SystemClock.elapsedRealtime. zeroTime adds up time spent
     * stopped, and pauseTime adds up time spent in the paused mode.
     */
    long     startTime,zeroTime,lastZeroTime,curTime,pauseTime,pauseStartTime,timeMiliseconds;
    /**
     * All values are in seconds. timePassed is the elapsed time minus pauses, and timeNeto also
     * subtracts stopped time. The *StartLap values hold these totals at the moment the current lap
     * began.
     */
    double   timePassed,timeNeto,timeNetoStartLap,timeNetoLap,timePassedStartLap,timePassedLap;
    String   timeString;
    String   LapsStr;
    /**
     * lapAudioInfo is a bit mask read by buildTextToSpeachMessage: 0x01 distance, 0x02 total time,
     * 0x04 lap time, 0x08 calories. autopause == 1 makes the shown duration equal to moving time.
     */
    int      autopause,altitudecorrect,lapAudioInfo;
    boolean  SmsEnable;
    String PhoneNumber,SmsMessage;

    private TextToSpeech tts;

    /**
     * nextLap is the whole distance unit (km or mile) at which the current lap closes. It starts
     * at 1 and rises by one per recorded lap.
     */
    int nextLap,lapsCounter,slowLapIndex,fastLapIndex;
    double  speedLap,fastestSpeedLap,slowestSpeedLap,distLap;
    long speedLap_count;
    double actualLapTime,speedMileLap,slowestLap,fastestLap;
    String slowLapStr, fastLapStr;

    /**
     * Deadlines on the curTime clock. Speech waits until smsEndTime has passed, and the
     * distance-based vibration waits until speachEndTime has passed, so the two cues do not
     * overlap.
     */
    long speachEndTime,smsEndTime;

    AudioFocusRequest mFocusRequest;

    /**
     * Indexed by the SmsInterval preference. Values are km, scaled by 1.609344 when miles are
     * selected. Index 0 holds 10000, which handleSMStiming treats as "off".
     */
    final int[] SmsIntervalArray = {10000, 1,2,5,10 };
    int SmsInterval;
    /**
     * At construction SmsInterval is still 0, so this starts at 10000. onCreate and onStartCommand
     * recompute it after reading the preference.
     */
    double distToSMS = SmsIntervalArray[SmsInterval];
    /**
     * The next whole distance unit at which spoken progress is given. It is bumped by one after
     * each announcement.
     */
    int distToSpeach = 1;

	double distCalcSMS=0;
	String SmsSendMessage ="";
 	/**
 	 * GPST_Dtdistance is the km from the last committed point to the current fix.
 	 * GPST_maxDtdistance is the largest such value since the last commit, which is used for turn
 	 * detection.
 	 */
 	double  GPST_distance=0, GPST_Dtdistance=0,GPST_maxDtdistance=0,GPST_updDtDistance=0,GPST_calcDtDist=0,GPST_prevDtDist=0;
 	String  GPST_statusString = "No FIX";
 	boolean GPST_isGPSFix=false;
 	boolean GPST_distCalcEnable=false;
 	boolean GPST_speedDisplay=true;
 	boolean GPST_restore_saveinstance_done=false;
 	int     GPST_GPSfixMode =0;
 	/**
 	 * Counts consecutive new fixes that look stationary. Reaching 3 marks the user as stopped.
 	 * Starting at 3 means the clock begins in the stopped state until movement is seen.
 	 */
 	long     zeroTimeFilter=3;

 	double   GPST_latitude=0, GPST_longitude=0,GPST_lastlat=0,GPST_lastlong=0;
    double   GPST_speedAvg1=0,speedLap1=0,GPST_speedAvg=0,GPST_speedMile=0;
    long     GPST_speadAvg_count=0;
	float    GPST_speed=0,GPST_lastSpeed=0,GPST_prevSpeed=0;
	double   GPST_speedFilter = 0;
	double   GPST_paceAvg=0,pace=0,altCalc=0;
	String   paceString = "--";
 	long     GPST_lastGpsTime=0,GPST_prevGpsTime=0,GPST_updGpsTime = 0;
 	double   GPST_altitude=0,GPST_lastAltitude=0,GPST_prevAltitude=0;
 	float    GPST_accuracy=0;
 	double   GPST_prevLatitude=0,GPST_prevLongitude=0,GPST_lastLongitude=0,GPST_lastLatitude=0;
 	String   GPST_prevProvider="",GPST_lastProvider="",GPST_provider="";

 	long    GPST_gpstime         = 0;
    long    GPST_gpsTimeAtZeroSpeed = 0;
 	double  GPST_BestLatitude    = 0;
    double  GPST_BestLongitude   = 0;
    float   GPST_BestAccuracy    = (float)9999;
    long    GPST_BestGPStime     = 0;
    String  GPST_BestProvider    = null;
    int     speedDiscardCounter = 0;
    int     altDiscardCounter   = 0;
	double  geoid_alt = 0;
	/**
	 * hasStopped and writeForStopped are set by checkZeroTime. calcForUturn is set by
	 * UturnPathHandling. Each forces a distance commit on the next tick, and the first two also
	 * reset the speed filter and flatten the chart.
	 */
	boolean GPST_taskInit=true, GPST_timeinit=true,hasStopped = true,writeForStopped = false,calcForUturn = false ;
	int     UturnCntr=0;
	double  speedCalc = 0;

    /**
     * Nine-sample sliding windows for the median filter. The raw arrays keep arrival order, and
     * the sort arrays are scratch copies sorted on each update.
     */
    final double[] speedRawArray = {0,0,0,0,0,0,0,0,0};
    final double[] speedSortArray = {0,0,0,0,0,0,0,0,0};
    final double[] altRawArray = {0,0,0,0,0,0,0,0,0};
    final double[] altSortArray = {0,0,0,0,0,0,0,0,0};
    final int speedRawArrayLength = speedRawArray.length;
    final int altRawArrayLength = altRawArray.length;
    boolean speedMedianFltrInit=false,altMedianFltrInit=false;

    private final IBinder mBinder    = new MyBinder();

	// flag for GPS status
	boolean isGPSEnabled = false;

	// flag for network status
	boolean isNetworkEnabled = false;

	// flag for GPS status
	boolean canGetLocation = false;

	/**
	 * Set by onLocationChanged and cleared by LocationHasChanged, which gives callers a read-once
	 * "new location" flag.
	 */
	boolean LocationChanged = false;
	
	boolean isGPSFix         = false;
	
	boolean SelectSettingAlert = false;

	Location mLastLocation = null;
	Location location; // location
	double latitude; // latitude
	double longitude; // longitude
	float speed; // speed
	double altitude; // altitude
	float accuracy; //accuracy
	long Time;  //time
	/**
	 * Counts satellite-status events that arrive while a recent location exists. The listener
	 * needs three in a row before it reports a fix.
	 */
	long GPSfixFilter = 0;
	String provider;  //provider
	long mLastLocationMillis;

	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters
	private static final long MIN_TIME_BW_UPDATES = 0; // 0 milli sec
	String statusString = "No Service";
	
	// global settings
	int MovingAverage_window=5;
	boolean MovingAverageInit=false;
	/**
	 * Assigned in the constructor because it captures this instance's fields.
	 */
	final GpsStatus.Listener listener;
	// The GpsStatus listener API is refused on Android 12 and later; the GNSS status callback
	// hands the same events to listener.
	final GnssStatus.Callback gnssCallback;

	Geocoder geocoder;
	Context mContext;
	private final Geoid_Height geoidHeight = new Geoid_Height();

	// Declaring a Location Manager
	protected LocationManager locationManager;

	int Measurementunits,Voicefeedback,GoalVoicefeedback,AudioCoachIntervals,VoiceLanguage;
	String prevLapDistStr = "1234";

	int workoutGoalMode;
	float workoutGoalVal;
	String speechGoalMessage = "";
	String speechIntervalsMessage = "";
	boolean GoalReachedSpeeched = false,AudioCoachIntervalSpeeched = false;
	boolean tts_first_speech = true;

	/**
	 * Every phrase array is indexed by VoiceLanguage and must keep seven entries. The order
	 * matches the locales chosen in onInit: English, French, Spanish, German, Italian, Brazilian
	 * Portuguese, Russian.
	 */
	static final String[] StartTxt  = { "workout started","début de la séance","comenzando entrenamiento","training gestartet","allenamento iniziato","treino começado","тренировка началась"};
	static final String[] PauseTxt  = { "workout paused","pause de la séance","interrumpiendo entrenamiento","training pausiert","allenamento in pausa","treino pausado","тренировка приостановлена"};
	static final String[] ResumeTxt = { "workout resumed","reprise de la séance","reanudando entrenamiento","training wieder aufgenommen","allenamento ripreso","treino retomado","тренировка возобновлена"};
	static final String[] StopTxt   = { "stop","terminer","terminar","enden","terminare","treminate","стоп"};
	static final String[] HourTxt   = { "hour","heure","hora","stunde","ora","hora","час"};
	static final String[] HourSTxt  = { "hours","heures","horas","stunden","ore","horas","часов"};
	static final String[] MinuteTxt  = { "minute","minute","minuto","minute","minuto","minuto","минута"};
	static final String[] MinuteSTxt = { "minutes","minutes","minutos","minuten","minuti","minutos","минут"};
	static final String[] SecondTxt = { "second","seconde","segundo","sekunde","secondo","segundo","секунда"};
	static final String[] SecondSTxt= { "seconds","secondes","segundos","sekunden","secondi","segundos","секунды"};
	static final String[] KilometerTxt  = { "kilometer","kilomètre","kilómetro","kilometer","chilometro","quilômetro","километр"};
	static final String[] KilometerSTxt = { "kilometers","kilomètres","kilómetros","kilometer","chilometri","quilômetros","километра"};
	static final String[] MileTxt  = { "mile","mile","milla","meile","miglio","mile","миля"};
	static final String[] MileSTxt = { "miles","miles","millas","meilen","miglia","miles","миля"};
	static final String[] LapTimeTxt = { " lap time "," temps du tour "," tiempo de vuelta "," rundenzeit "," tempo sul giro "," tempo de volta "," время круга "};
	static final String[] InTxt = { " in "," en "," en "," in "," in "," em "," за "};
	static final String[] ReachedTimeGoalTxt = { "you have reached your time goal","vous avez atteint votre objectif de temps","has logrado tu meta","sie haben Ihr Ziel erreicht","hai raggiunto il tuo obiettivo","você alcançou seu objetivo","вы достигли своей цели"};
    static final String[] ReachedDistanceGoalTxt = { "you have reached your distance goal","vous avez atteint votre objectif de distance","has logrado tu meta","sie haben Ihr Ziel erreicht","hai raggiunto il tuo obiettivo","você alcançou seu objetivo","вы достигли своей цели"};
    static final String[] ReachedCalorieGoalTxt = { "you have reached your calorie goal","vous avez atteint votre objectif de calories","has logrado tu meta","sie haben Ihr Ziel erreicht","hai raggiunto il tuo obiettivo","você alcançou seu objetivo","вы достигли своей цели"};
    static final String[] ReachedGoalTxt = { "you have reached your goal","vous avez atteint votre objectif","has logrado tu meta","sie haben Ihr Ziel erreicht","hai raggiunto il tuo obiettivo","você alcançou seu objetivo","вы достигли своей цели"};
    static final String[] LowIntensityTxt = { "low intensity","basse intensité","intensidad baja","niedrige Intensität","bassa intensità","baixa intensidade","низкая интенсивность"};
    static final String[] HighIntensityTxt = { "high intensity","haute intensité","intensidad alta","hohe Intensität","ad alta intensità","alta intensidade","высокая интенсивность"};
    static final String[] STxt            = { "s","s","s","n","s","s","s"};
    static final String[] KiloCalorieSTxt = { "kilocalories burned","kilocalories brûlées","kilocalorías quemadas","Kilokalorien verbrannt","chilocalorie bruciate","quilocalorias queimadas","килокалория горели"};

    /**
     * Three Russian plural forms, chosen by the index from handleRussianPlurals. The chosen form
     * is copied into slot 6 of the matching shared phrase array just before a message is built.
     */
    static final String[] russianHourSTxt = { "час","часа","часов"};
    static final String[] russianMinuteSTxt = { "минута","минуты","минут"};
    static final String[] russianSecondSTxt = { "секунда","секунды","секунд"};
    static final String[] russianKilometerSTxt = { "километр","километра","километров"};
    static final String[] russianMileSTxt = { "миля","мили","миль"};
    static final String[] russianKiloCalorieSTxt = { "килокалория горели","килокалории горели","килокалорий горели"};


    /**
     * Builds the GPS status listener. A GPS fix is declared only when location callbacks are
     * recent, several status events agree, and the reported accuracy is at most 51 metres.
     */
    public GPSTracker() {
        listener=new GpsStatus.Listener() {

            @Override
            public void onGpsStatusChanged(int event) {
                switch( event ) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        if (GPST_accuracy <= 51) isGPSFix = true;
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        // A location counts as current only if onLocationChanged ran within the
                        // last 3000 ms of elapsed real time.
                        boolean isOnefix = mLastLocation != null && SystemClock.elapsedRealtime() - mLastLocationMillis < 3000;
                        if( isOnefix ) {
                            // For example, a run of events with recent locations raises
                            // GPSfixFilter to 1 and then 2. The third such event sets isGPSFix,
                            // provided accuracy is at most 51.
                            if (GPSfixFilter < 2)
                                GPSfixFilter++;
                            else {
	                        	if (GPST_accuracy <= 51)
                                    isGPSFix = true;
                            }
                        } else {
                            // One stale event clears both the counter and the fix, so the
                            // three-event run has to start over.
                            GPSfixFilter = 0;
                            isGPSFix = false;
                        }
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        break;
                }

            }
        };
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
    }

    /**
     * Returned from onBind so that bound components can call the service's public methods
     * directly.
     */
    public class MyBinder extends Binder {
        GPSTracker getService() {
            return GPSTracker.this;
        }
    }

    /**
     * Order matters. The service goes to the foreground first, then settings are read, then TTS is
     * created. Location updates are registered before the polling thread starts, so the thread
     * finds a LocationManager already in place.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        geocoder = new Geocoder(this, Locale.getDefault());

        Intent notificationIntent = new Intent(this, AndroidGPSTrackingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, 0);

        // Notification Channel ID passed as a parameter here will be ignored for all the Android versions below 8.0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O, and the builder below must name an existing
            // channel there.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, "App Service", NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID_SERVICE)
                        .setSmallIcon(R.drawable.brivorix_launcher_notification)
                        .setContentIntent(pendingIntent)
                        .setContentTitle("Pacefield Sports Tracker")
                        .setWhen(System.currentTimeMillis())
                        .setContentText("Application is running")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setDefaults(32);

        // Running in the foreground keeps the tracking service alive while the activity is not
        // visible.
        startForeground(myID, notification.build());

        brivorix_data_directory = getResources().getString(R.string.brivorix_data_directory);

		SharedPreferences UserPrefs = getSharedPreferences("UserProfile",0);
		
		Activity = UserPrefs.getString("Activity","Walking");
        Measurementunits = UserPrefs.getInt("Measurementunits", 0);
		Voicefeedback = UserPrefs.getInt("Voicefeedback", 0);
		GoalVoicefeedback = UserPrefs.getInt("GoalVoicefeedback", 0);
		AudioCoachIntervals = UserPrefs.getInt("IntervalsAudioCoach", 0);
		VoiceLanguage = UserPrefs.getInt("VoiceLanguage", 0);
		SmsEnable = UserPrefs.getBoolean("SmsEnable",false);
		SmsInterval = UserPrefs.getInt("SmsInterval", 0);
		altitudecorrect = UserPrefs.getInt("altitudecorrect", 0);
		autopause = UserPrefs.getInt("Autopause", 0);
		// For example, SmsInterval 2 gives 2 km in metric mode, or 3.218688 km when miles are
		// selected, because distances are always added up in km.
		distToSMS = SmsIntervalArray[SmsInterval];
        if (Measurementunits == 1)
        	distToSMS *= 1.609344;
        PhoneNumber = UserPrefs.getString("PhoneNumber","9999");
        SmsMessage = UserPrefs.getString("SmsMessage","Hello Pacefield");
        Gender = UserPrefs.getInt("Gender", 0);
		Age    = UserPrefs.getFloat("Age",20);
		Weight = UserPrefs.getFloat("Weight",60);
		Hight  = UserPrefs.getFloat("Hight",170);
		workoutGoalMode = UserPrefs.getInt("workoutGoalMode", 0);
		workoutGoalVal  = UserPrefs.getFloat("WorkoutGoalVal", 0);
		// The default 0x07 announces distance, total time and lap time, but not calories.
		lapAudioInfo  = UserPrefs.getInt("lapAudioInfo", 0x07);

        // The TextToSpeech engine reports readiness asynchronously through onInit. speakOut relies
        // on tts being non-null, not on init having finished.
        tts = new TextToSpeech(this, this);

        mContext = getApplicationContext();

		getLocation();

		ServiceMainThread();


    }
    /**
     * Re-reads the same preferences on every start request, so changed settings apply to the
     * running service. The TTS language, however, is only set in onInit. START_STICKY asks the
     * system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

		SharedPreferences UserPrefs = getSharedPreferences("UserProfile",0);

		Activity = UserPrefs.getString("Activity","Walking");
		Measurementunits = UserPrefs.getInt("Measurementunits", 0);
		Voicefeedback = UserPrefs.getInt("Voicefeedback", 0);
		VoiceLanguage = UserPrefs.getInt("VoiceLanguage", 0);
		GoalVoicefeedback = UserPrefs.getInt("GoalVoicefeedback", 0);
		AudioCoachIntervals = UserPrefs.getInt("IntervalsAudioCoach", 0);
		SmsEnable = UserPrefs.getBoolean("SmsEnable", false);
		SmsInterval = UserPrefs.getInt("SmsInterval",0);
		altitudecorrect = UserPrefs.getInt("altitudecorrect", 0);
		autopause = UserPrefs.getInt("Autopause", 0);
		distToSMS = SmsIntervalArray[SmsInterval];
		if (Measurementunits == 1)
			distToSMS *= 1.609344;
		PhoneNumber = UserPrefs.getString("PhoneNumber","9999");
		SmsMessage = UserPrefs.getString("SmsMessage","Hello Pacefield");
		Gender = UserPrefs.getInt("Gender", 0);
		Age    = UserPrefs.getFloat("Age",20);
		Weight = UserPrefs.getFloat("Weight",60);
		Hight  = UserPrefs.getFloat("Hight",170);
        workoutGoalMode = UserPrefs.getInt("workoutGoalMode", 0);
        workoutGoalVal  = UserPrefs.getFloat("WorkoutGoalVal", 0);
        lapAudioInfo  = UserPrefs.getInt("lapAudioInfo", 0x07);


        return START_STICKY;
    }
    
    Thread pollingThread;

    /**
     * Starts the polling loop. Each pass copies the newest fix into the GPST_ fields, updates
     * distance and timing according to GPST_appMode, fires cues, and then sleeps 330 ms.
     */
    private void ServiceMainThread() {
	       Runnable task = new Runnable()
	       {

	          public void run()
	          {
	          	// onDestroy interrupts the thread, and the sleep's catch then sets end.
	          	boolean end = false;

	          	while (!end)
		        {
	  	 	 	    	try {
						// If GPS was off when the service started and has since been turned on,
						// GPS updates are registered here. After that isGPSEnabled becomes true
						// and this check stops running.
						if ( ! isGPSEnabled) {
							if(getGPSProviderEnabled()) {
	 	 	 	    	    	setGPSLocationService();
	 	 	 	    	    	GPST_GPSfixMode = 0;
	 	 	 	    	    }
	  	 	 	         }

	  	 	 	    	    
	  	 	 	    	    // A newer fix timestamp marks new data. Repeated polls of the same fix
	  	 	 	    	    // leave the position, speed and altitude fields untouched.
	  	 	 	    	    GPST_lastGpsTime = GPST_gpstime;
		 	 	        GPST_gpstime = gettime();
		 	 	        if (GPST_gpstime > GPST_lastGpsTime) {
		 	 	        	GPST_lastProvider = GPST_provider;
		 	 	        	GPST_provider     = getProvider();
		 	 	        	if (GPST_provider == null) GPST_provider = "";
	
		 	 	        	// Only GPS fixes move the working position. A network fix changes only
		 	 	        	// GPST_provider, and that in turn disables distance calculation below.
		 	 	        	if (GPST_provider.equals("gps")) {
		 	 	        		GPST_lastLatitude   = GPST_latitude;
		 	 	        		GPST_latitude       = getLatitude();
		 	 	        		GPST_lastLongitude  = GPST_longitude;
		 	 	        		GPST_longitude      = getLongitude();
			 	 	            GPST_lastAltitude   = GPST_altitude;	
                                // With altitudecorrect 0, the geoid height at the current position
                                // is subtracted from the reported altitude. Any other value keeps
                                // the raw altitude.
                                geoid_alt = geoidHeight.getGeoidHeight(GPST_latitude,GPST_longitude);
                                if (altitudecorrect == 0)
                                    GPST_altitude       = getAltitude() - geoid_alt;
                                else
                                    GPST_altitude       = getAltitude();
			 	 	            GPST_accuracy       = getAccuracy();

	 	 	        		GPST_lastSpeed      = GPST_speed;
		 	 	    			GPST_speed          = getSpeed();

	 	 	 	    	    	// The prev* fields hold the values from before this fix.
	 	 	 	    	    	// checkZeroTime compares them with the current ones to decide
	 	 	 	    	    	// whether the user moved.
	 	 	 	    	    	GPST_prevGpsTime    = GPST_lastGpsTime;
			 	 	    		GPST_prevSpeed      = GPST_lastSpeed;
			 	 	    		GPST_prevAltitude   = GPST_lastAltitude;
			 	 	    		GPST_prevLatitude   = GPST_lastLatitude;
			 	 	    		GPST_prevLongitude  = GPST_lastLongitude;
			 	 	    		GPST_prevProvider   = GPST_lastProvider;
		 	 	        	}
		 	 	        }

                         GPST_isGPSFix = getGPSfix();

		 	 	         if (GPST_isGPSFix) {
		 	 	        	 GPST_statusString = "GPS FIX";
		 	 	         } else {
		 	 	        	 GPST_statusString = "NO FIX" ;
		 	 	         }

                        // Distance is added up only for an accurate GPS fix (at most 51 m) with a
                        // non-zero position. Otherwise the step is skipped, but the timers still
                        // advance.
                        if ( (GPST_accuracy <= 51) && GPST_isGPSFix && GPST_provider.equals("gps") && ((GPST_latitude != 0) || (GPST_longitude != 0)))
		 	 	         	GPST_distCalcEnable = true;
	 	 	    	     else
	 	 	    		    GPST_distCalcEnable = false;

	 	 	   	     if (GPST_distCalcEnable) {

                         speedAltCalculation();

		 	 	    	 // While stopped, the speed reads as 0 and the median filter is reprimed,
		 	 	    	 // so old fast samples do not leak into speed once movement resumes.
		 	 	    	 if (hasStopped) {
                             speedCalc = 0;
                             speedMedianFltrInit = false;
                         }

	 	 	        	 // The first valid fix after startService sets the anchor point for
	 	 	        	 // distance and writes the first track point. While idle (mode 0), this
	 	 	        	 // waits.
	 	 	        	 if (GPST_taskInit) {
	 	 	        		 if (GPST_appMode != 0) {
		 	 	            	GPST_lastlat    = GPST_latitude;
		 	 	                GPST_lastlong   = GPST_longitude;
		 	 	                writeGpsFileToInternalStorage(false);
		 	 	                GPST_Dtdistance = 0;
		 	 	                GPST_maxDtdistance = 0;
		 	 	                calcForUturn    = false;
		 	 	                GPST_calcDtDist = 0;
		
		 	 	                GPST_taskInit   = false;
	 	 	        		 }
	 	 	        	 } else { 
	 	 	        		 // In pause mode GPST_Dtdistance is not recomputed. resumeService
	 	 	        		 // moves the anchor to the current position, so ground covered while
	 	 	        		 // paused is never counted.
	 	 	        		 GPST_prevDtDist = GPST_Dtdistance;
	 	 			         if (GPST_appMode != 2) {
	 	 			        	GPST_Dtdistance = calcDistance(GPST_latitude, GPST_longitude, GPST_lastlat,  GPST_lastlong);
	 	 			         }

	 	 			         //Uturn or similar course changes
		                     UturnPathHandling();

	 	 	        	 }
	
	 	 	    	 }
						
	 	 	    	 if (GPST_timeinit) {
	 	 	    		 if (GPST_appMode != 0) {
                             startTime = SystemClock.elapsedRealtime();
                             lastZeroTime = SystemClock.elapsedRealtime();
                             curTime   = startTime;
		 	 	    		 timeNetoStartLap = 0;
		 	 	    		 timePassedStartLap = 0;
		 	 	    			 
			 	 	    	 GPST_timeinit = false;
	 	 	    		 }
	 	 	    	 } else if (GPST_appMode == 2) { //paused
                         // pauseTime grows by the time since the previous tick. pauseStartTime is
                         // then re-anchored so the next tick adds only its own interval. Moving
                         // lastZeroTime keeps the pause from also counting as stopped time.
                         pauseTime = pauseTime + SystemClock.elapsedRealtime() - pauseStartTime;
                         pauseStartTime = SystemClock.elapsedRealtime();
                         curTime  = SystemClock.elapsedRealtime();
                         lastZeroTime = SystemClock.elapsedRealtime();
	 	    		 } else {
                         // checkZeroTime must run before lastZeroTime is reset, because it adds
                         // the interval since the previous tick to zeroTime.
                         checkZeroTime();
                         curTime  = SystemClock.elapsedRealtime();
                         lastZeroTime = SystemClock.elapsedRealtime();
                         // For example, 600000 ms since start with 60000 ms paused gives
                         // timePassed 540 s. With 30000 ms stopped as well, timeNeto is 510 s.
                         timeMiliseconds = curTime - startTime - pauseTime;
	 	    			 timePassed = timeMiliseconds*0.001;
                         timeNeto = timePassed - (zeroTime)*0.001;
                         if (autopause == 1) {
                             timePassed = timeNeto;
                         }

	 	    			 timeString = formatInterval((long)timePassed, true);
	 	    			 timeNetoLap = timeNeto - timeNetoStartLap;
	 	    			 timePassedLap = timePassed - timePassedStartLap;
	 	    		 }
	 	    		 
					 // A step is committed when it is 10 to 80 m long. A longer jump is held back
					 // once, and it is accepted on the next tick (GPST_distFilter >= 1). A stop or
					 // turn also forces a commit, so short legs are not lost.
					 if (GPST_distCalcEnable && (((GPST_Dtdistance >= 0.01) && (GPST_Dtdistance <= 0.08)) || (GPST_distFilter >= 1) || writeForStopped || calcForUturn)) {
					    GPST_distFilter = 0;
					    
					    // Distance goes to the total and to the current lap, then the anchor moves
					    // to the current fix, so each step is measured from the last committed
					    // point.
					    GPST_distance += GPST_Dtdistance;
					    distLap += GPST_Dtdistance;
					    
     		 			GPST_lastlat = GPST_latitude;
     		 			GPST_lastlong = GPST_longitude;
		 				GPST_updDtDistance   = GPST_Dtdistance;
		 				GPST_maxDtdistance   = 0;
		 	 	        calcForUturn = false;
		 	 	        GPST_calcDtDist = 0;
					 
					    if (timeNeto > 0) {
 							// Under 0.9 km, distance divided by time is still noisy. A running
 							// mean of filtered speeds is kept, and distance/time is used only when
 							// it lies within 0.8 to 1.25 times that mean. For example, a mean of
 							// 10 km/h with 0.5 km in 200 s gives 9 km/h, a ratio of 0.9, so 9 is
 							// used.
 							if (GPST_distance < 0.9) {
 					 			GPST_speadAvg_count++;
					 		    GPST_speedAvg1 = GPST_speedAvg1*(GPST_speadAvg_count-1)/GPST_speadAvg_count + speedCalc/GPST_speadAvg_count;
					 		    if ((GPST_speedAvg1 > 0) && (timeNeto > 0)) {
					 		    	double SpeedCalcAverage = GPST_distance*3600/timeNeto;
					 		    	if (((SpeedCalcAverage / GPST_speedAvg1) > 0.8) && ((SpeedCalcAverage / GPST_speedAvg1) <=  1.25))
					 		    		GPST_speedAvg = GPST_distance*3600/timeNeto;
					 		    	else
					 		    		GPST_speedAvg = GPST_speedAvg1;
					 		    } else {
					 		    	GPST_speedAvg = GPST_speedAvg1;					 		    	
					 		    }
 							} else {
 							    // From 0.9 km on, the average is plain distance over moving time:
 							    // km * 3600 / seconds gives km/h.
 							    GPST_speedAvg = GPST_distance*3600/timeNeto;
 							}
 							GPST_speedMile = GPST_speedAvg*0.621376;  
					 	    // Seconds per km of moving time. calculateCalorie and LapsHandling
					 	    // then use the values updated above.
					 	    GPST_paceAvg = timeNeto/GPST_distance ;
					 	    
					 	    calculateCalorie();
					 	    
	                        LapsHandling(false);	
                        }
 
					    if (Voicefeedback == 1) {
					    	handleTextToSpeach();
						}
					    
					    if (SmsEnable ) {
		             		handleSMStiming(GPST_Dtdistance);
	                    }
					    
					    // The step is cleared once it is committed. A stop commit makes the write
					    // below add two zero-speed chart rows, and then the flag is cleared.
					    GPST_Dtdistance = 0;
					    writeGpsFileToInternalStorage(writeForStopped);
					    writeForStopped = false;
					 } else if (GPST_Dtdistance > 0.08) {
					    // An over-80 m jump is not committed on its first sighting. The counter
					    // lets the next tick accept it if it persists.
					    GPST_distFilter++;
					 }

                     if (GoalVoicefeedback == 1) {
                         handleGoalReachedTextToSpeach();
					 }

                     if (AudioCoachIntervals == 1) {
                         handleIntervalsTextToSpeach();
                     }

                     // Sets the polling rate. Location callbacks arrive on their own schedule, and
                     // new fixes are detected by their timestamp.
                     Thread.sleep(330);
	             }
	          	  catch(InterruptedException e){
                    e.printStackTrace();
                    end = true;
                    }
            }          
	          }
	       };
	       pollingThread = new Thread(task);
	       pollingThread.start();

	}

    /**
     * Pace is minutes per km, or per mile after converting km/h to mph. For example, 12 km/h gives
     * 5 minutes, so paceString is "05:00". A speed of 0 gives pace 0, shown as "--".
     */
    private void speedAltCalculation() {
	    median1DnOrderFilter();

	    if (speedCalc > 0) {
	        if (Measurementunits == 0)
                pace = 60/speedCalc;
            else
                pace = 60/(speedCalc*0.6213762);
        }
        else
            pace = 0;
        paceString = formatInterval((long)(pace*60),false);
    }

    /**
     * Splits a count of seconds into h:m:s. For example, 3725 s becomes "01:02:05" with hasHours.
     * Without hours, 0 gives "--" and anything of an hour or more is capped at "59:59".
     */
    private static String formatInterval(final long l, boolean hasHours)
    {
        final long hr = l/3600;
        final long min = (l-hr*3600)/60;
        final long sec = (l-hr*3600)%60;
        if (hasHours)
            return String.format("%02d:%02d:%02d", hr, min, sec);

        if (l == 0)
            return "--";

        if (hr > 0)
            return "59:59";

        return String.format("%02d:%02d", min, sec);
    }

	/**
	 * The filter primes only after two consecutive positive speeds, by filling the first eight
	 * slots with their average (converted to km/h) and the current altitude. Until then raw values
	 * pass through. After priming, each new fix timestamp pushes one sample and reads the median.
	 */
	private void median1DnOrderFilter() {
        if (speedMedianFltrInit && altMedianFltrInit) {
            // sliding window: newest sample goes to the last slot, median taken from a sorted copy
            if (GPST_gpstime > GPST_updGpsTime) {
                speedRawArray[speedRawArrayLength-1] = GPST_speed*3.6;
                for (int i = 0; i < speedRawArrayLength; i++)
                    speedSortArray[i] = speedRawArray[i];
                Arrays.sort(speedSortArray);
                // With nine samples, index 4 of the sorted copy is the median, so up to four
                // outliers on either side are ignored.
                speedCalc = speedSortArray[(speedRawArrayLength-1)/2];

                // Shifts the window left. The last slot is overwritten by the next sample, so the
                // raw array always holds the most recent values in order.
                for (int i = 0; i < speedRawArrayLength-1; i++)
                    speedRawArray[i] = speedRawArray[i+1];

                altRawArray[altRawArrayLength-1] = GPST_altitude;
                for (int i = 0; i < altRawArrayLength; i++)
                    altSortArray[i] = altRawArray[i];
                Arrays.sort(altSortArray);
                altCalc = altSortArray[(altRawArrayLength-1)/2];

                for (int i = 0; i < altRawArrayLength-1; i++)
                    altRawArray[i] = altRawArray[i+1];

                GPST_updGpsTime = GPST_gpstime;
            }
        }
        else {
            if ((GPST_speed > 0) && (GPST_prevSpeed > 0)) {

                if (!speedMedianFltrInit) {
                    double speed = (GPST_speed + GPST_prevSpeed)/2;
                    for (int i = 0; i < speedRawArrayLength-1; i++)
                        speedRawArray[i] = speed*3.6;
                    speedCalc = speed*3.6;
                    speedMedianFltrInit = true;
                }

                if (!altMedianFltrInit) {
                    double alt = GPST_altitude;
                    for( int i=0; i < altRawArrayLength-1; i++)
                        altRawArray[i] = alt;
                    altCalc = alt;
                    altMedianFltrInit = true;
                }

                GPST_updGpsTime = GPST_gpstime;
            } else {
                if  (!speedMedianFltrInit)
                    speedCalc = GPST_speed*3.6;
                if  (!altMedianFltrInit)
                    altCalc = GPST_altitude;
            }
        }

    }

    /**
     * Detects the path bending back towards the anchor. Once the distance from the anchor has
     * reached 6.6 m and then falls at least 3 m below its maximum, a commit is forced. For
     * example, a max of 0.010 km and a current 0.006 km differ by 0.004, which sets calcForUturn.
     */
    private void UturnPathHandling() {
		final double turnDetDist     = 0.0066;

	    if (GPST_Dtdistance >= GPST_maxDtdistance)
    	 GPST_maxDtdistance = GPST_Dtdistance;
         else {
        if ((GPST_maxDtdistance >= turnDetDist) && (GPST_maxDtdistance - GPST_Dtdistance) >= 0.003) {
    	calcForUturn = true;
    	UturnCntr++;
         }
        }
	}

    /**
     * For Walking, Running and Hiking, a speed above 10 is rejected, and speedDiscardCounter
     * counts the rejections. Once the counter reaches 10, values pass. The counter is cleared by
     * initService.
     */
    private boolean speedDiscard(double val) {
        switch(Activity) {
            case "Walking":
            case "Running":
            case "Hiking": {
                if (val > 10) {
                    if (speedDiscardCounter < 10) {
                        speedDiscardCounter++;
                        return true;
                    }
                }
            }
            default:
                return false;
        }
    }

    /**
     * Rejects altitude jumps of more than 100 between samples, up to ten times in a row. On the
     * eleventh, or when a small change arrives, the value is accepted and the counter resets.
     */
    private boolean altitudeDiscard(double val, double lastVal) {

        if (Math.abs(val-lastVal) > 100) {
            if (altDiscardCounter < 10) {
                altDiscardCounter++;
                return true;
            }
            else {
                altDiscardCounter = 0;
                return false;
            }
        }
        else {
            altDiscardCounter = 0;
            return false;
        }
    }

    /**
     * Updates lap speed and closes a lap when the distance in the user's unit reaches nextLap, or
     * when lastLap is set. Each closed lap appends ",distance,time,speed" to LapsStr and ranks the
     * lap as slowest or fastest. The final call prepends a summary header.
     */
    private void LapsHandling(boolean lastLap) {
    	double dist = 0;

    	if (Measurementunits == 1) {
    		dist = GPST_distance*0.6213712;
    	} else {
    		dist = GPST_distance;
    	}
    // lap calculations
        if (timeNetoLap > 0) {
            // Same blend as the overall average: under 0.9 km of lap distance, the running mean of
            // filtered speed is preferred unless distance/time agrees with it within 0.8 to 1.25.
            if (distLap < 0.9) {
                speedLap_count++;
                speedLap1 = speedLap1 * (speedLap_count - 1) / speedLap_count + speedCalc / speedLap_count;
                if ((speedLap1 > 0) && (timeNetoLap > 0)) {
                    double SpeedCalcLapAverage = distLap * 3600 / timeNetoLap;
                    if (((SpeedCalcLapAverage / speedLap1) > 0.8) && ((SpeedCalcLapAverage / speedLap1) <= 1.25))
                        speedLap = distLap * 3600 / timeNetoLap;
                    else
                        speedLap = speedLap1;
                } else {
                    speedLap = speedLap1;
                }
            } else {
                speedLap = distLap * 3600 / timeNetoLap;
            }
        }
    	speedMileLap = speedLap*0.621376;
    	
    	if ((dist >= nextLap) || lastLap) {
    		if (lastLap && (dist >= 1) && (lapsCounter != 0)) { //final partial lap is not ranked once a full lap exists
    		} else {
                // Laps are ranked by whole seconds. On an equal second count, the lower speed is
                // taken as slowest and the higher speed as fastest. The sentinels from initService
                // make the first lap win both.
                if ((long) timePassedLap >= (long) slowestLap) {
                    if (((long) timePassedLap > (long) slowestLap) || (speedLap <= slowestSpeedLap)) {
                        slowestLap = timePassedLap;
                        slowestSpeedLap = speedLap;
                        slowLapStr = formatInterval((long) slowestLap, true);
                        slowLapIndex = lapsCounter;
                    }
                }

                if ((long) timePassedLap <= (long) fastestLap) {
                    if (((long) timePassedLap < (long) fastestLap) || (speedLap >= fastestSpeedLap)) {
                        fastestLap = timePassedLap;
                        fastestSpeedLap = speedLap;
                        fastLapStr = formatInterval((long) fastestLap, true);
                        fastLapIndex = lapsCounter;
                    }
                }

            }
    		
		    String distString = "";
		    // A normal lap is labelled with its target mark, for example "2.00 km". The final
		    // partial lap is labelled with the actual distance, for example "2.37 km".
		    if (!lastLap) {
                if (Measurementunits == 0)
		            distString = String.format("%.2f km", (float) nextLap);
                else
		            distString = String.format("%.2f mi", (float) nextLap);
		    } else {
                if (Measurementunits == 0)
		            distString = String.format("%.2f km", (float) dist);
                else
		            distString = String.format("%.2f mi", (float) dist);
		    }
		    double timeLap   = timePassedLap;
            String timeString = formatInterval((long) timeLap, true);
            actualLapTime = timePassedLap;
		    String speedString;
            if (Measurementunits == 0)
                speedString = String.format("%.1f km/h", speedLap);
            else
                speedString = String.format("%.1f mph", speedMileLap);

            // Blocks a second entry with the same distance label. The initial "1234" never matches
            // a formatted label, so the first lap is always recorded.
            if (!distString.equals(prevLapDistStr)) {
                LapsStr = LapsStr + "," + distString + "," + timeString + "," + speedString;
                nextLap++;
                lapsCounter++;
            }
		    prevLapDistStr = distString;
		    
    		// Resets the lap accumulators and records the current totals as the new lap start. The
    		// timing block in the polling thread subtracts these to get the lap time.
    		distLap = 0 ;
    		speedLap_count = 0;
    		speedLap = 0;
	 	    timeNetoLap  = 0;
	 	    timeNetoStartLap  = timeNeto;
	 	    timePassedLap  = 0;
	 	    timePassedStartLap  = timePassed;
	 	    
            if (lastLap) {
	    		String lapsCounterStr = String.format("%d", lapsCounter);
	    		String fastLapIndexStr = String.format("%d", fastLapIndex);
	    		String slowLapIndexStr = String.format("%d",slowLapIndex);
	    		// The result reads, for example, "2,0,00:05:10,1,00:05:40,1.00 km,00:05:10,11.6
	    		// km/h,2.00 km,00:05:40,10.6 km/h". That is the lap count, the fastest and slowest
	    		// lap indices with their times, then one triple per lap.
	    		LapsStr = lapsCounterStr + ","+fastLapIndexStr+","+fastLapStr+","+slowLapIndexStr+","+slowLapStr+LapsStr;
	    	}
	    } //Lap handling

    }
    
    /**
     * Appends one track line and chart data to the writers opened in startService. If they are not
     * open, the resulting exception is caught and printed, and nothing is written.
     */
    private void writeGpsFileToInternalStorage(boolean uturnDetect) {
    	
        String line = System.getProperty("line.separator");
        
        try 
        {
        	String dataStr;
        	// Track line: latitude, longitude, raw speed in m/s, accuracy in metres, fix time in
        	// ms and provider, separated by spaces.
        	dataStr = String.format("%.6f ", GPST_latitude) + String.format("%.6f ", GPST_longitude) + String.format("%.2f ",GPST_speed) + String.format("%.1f ",GPST_accuracy) + String.format("%d ",GPST_gpstime) + String.format("%s",GPST_provider);
        	writer.append(dataStr);
        	writer.append(line);

			if ( ! uturnDetect) {
				// Chart line: total km, filtered km/h and filtered altitude.
				dataStr = String.format("%.2f ", GPST_distance) + String.format("%.2f ", speedCalc) + String.format("%.1f", altCalc);
	        	chartWriter.append(dataStr);
	        	chartWriter.append(line);
			} else {
				// Flat the path for the stopped condition
				dataStr = String.format("%.4f ", Math.round(GPST_distance*100)/100f+0.0001) + "0.00 " + String.format("%.1f", altCalc);
	        	chartWriter.append(dataStr);
	        	chartWriter.append(line);
	        	dataStr = String.format("%.4f ", Math.round(GPST_distance*100)/100f+0.0002) + "0.00 " + String.format("%.1f", altCalc);
	        	chartWriter.append(dataStr);
	        	chartWriter.append(line);
			}
        	
        } catch (Exception e) {
            e.printStackTrace();
        }    
        
    }
    
	/**
	 * Starts the stopped-time counter over, in the stopped state. The timestamps are set to now,
	 * so no earlier interval is added.
	 */
	void resetZeroTime() {
        zeroTime = 0;
        zeroTimeFilter = 3;
	    curTime = SystemClock.elapsedRealtime();
        lastZeroTime = SystemClock.elapsedRealtime();
	}

    /**
     * Movement means a speed of at least 0.3 m/s together with a position or provider change.
     * Otherwise, each fix with a new timestamp raises zeroTimeFilter. From 3 onwards, every tick
     * adds its interval to zeroTime, and the first such tick raises the stop flags once.
     */
    void checkZeroTime() {
		if ((GPST_speed >= 0.3) && (( (GPST_latitude - GPST_prevLatitude) != 0) || ( (GPST_longitude - GPST_prevLongitude)!=0) || !isSameProvider(GPST_provider,GPST_prevProvider))) {
			hasStopped = false;
			writeForStopped = false;
			zeroTimeFilter = 0;
		} else {
			if (zeroTimeFilter == 0) {
				zeroTimeFilter++;
				GPST_gpsTimeAtZeroSpeed  = GPST_gpstime;
			} else {
				if (GPST_gpstime > GPST_gpsTimeAtZeroSpeed) {
					zeroTimeFilter++;
					GPST_gpsTimeAtZeroSpeed = GPST_gpstime;
				}
			}

			if (zeroTimeFilter >= 3) {
                // The caller resets lastZeroTime after each call, so this adds only the interval
                // since the previous tick, about 330 ms.
                zeroTime += SystemClock.elapsedRealtime() - lastZeroTime;
				if (!hasStopped) {
					hasStopped = true;
					writeForStopped = true;
				}
			}
		}
	}

	/**
	 * Two nulls count as equal. Otherwise String.equals decides.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		   if (provider1 == null) {
		     return provider2 == null;
		   }
		   return provider1.equals(provider2);
		}

	/**
	 * Must run before startService for each workout. It puts distance, time, lap, filter and cue
	 * state back to their starting values and returns to idle mode. slowestSpeedLap and fastestLap
	 * start at 100000 so that any real lap replaces them.
	 */
	public void initService() {
        GPST_appMode  =	0;
        GPST_taskInit = true;
        GPST_timeinit = true;
        hasStopped      = true;
        writeForStopped = false;
        GPST_distance = 0;
        GPST_speedAvg = 0;
        GPST_speedAvg1 = 0;
        speedLap1 = 0;
        GPST_speadAvg_count = 0;
        timeString = "00:00:00";
        distCalcSMS = 0;
        GPST_paceAvg = 0;
        GPST_prevDtDist = 0;
        speedCalc = 0;
        altCalc = 0;
        speedMedianFltrInit = false;
        altMedianFltrInit = false;
        MovingAverageInit = false;
        calcForUturn = false;
        UturnCntr = 0;
        GPST_maxDtdistance = 0;
        GPST_distFilter = 0;
        distToSpeach=1;

        resetZeroTime();

        LapsStr = "";
        nextLap = 1;
        lapsCounter = 0;
        slowLapIndex = 0;
        fastLapIndex = 0;
        speedLap = 0;
        fastestSpeedLap = 0;
        slowestSpeedLap = 100000;
        distLap = 0 ;
        speedLap_count = 0;
        timeNetoLap  = 0;
	 	timeNetoStartLap = 0;
	 	timePassedLap  = 0;
        timePassedStartLap = 0;
        speedMileLap = 0;
        slowestLap = 0;
        fastestLap = 100000;
        slowLapStr = "";
        fastLapStr = "";
        pauseTime = 0;
	 	speachEndTime = 0;
        smsEndTime = 0;
        speedDiscardCounter = 0;
        altDiscardCounter = 0;

        prevLapDistStr = "1234";
        calorie = 0;hydration = 0;

        GoalReachedSpeeched = false;
        AudioCoachIntervalSpeeched = false;
        speechGoalMessage = "";
        speechIntervalsMessage = "";
     }

	/**
	 * Acts only from idle mode. It switches to running and reloads the activity type. It then
	 * opens both files under the app's external files directory plus the configured subdirectory,
	 * and FileWriter without append truncates any previous content.
	 */
	public void startService() {
		
		if (GPST_appMode == 0) {
		
			GPST_appMode = 1;

			if (Voicefeedback == 1) {
				speakOut(StartTxt[VoiceLanguage],"FINISHED PLAYING");
			}

			SharedPreferences UserPrefs = getSharedPreferences("UserProfile", 0);
			Activity = UserPrefs.getString("Activity","Walking");
			
			//open file for write
	        try {
	        	sdCard = this.getExternalFilesDir(null);
				gpsfile = new File(((sdCard!=null)?sdCard.getAbsolutePath():null) + brivorix_data_directory, "gpsfile.txt");
				if (!gpsfile.exists())
					gpsfile.createNewFile();
				writer = new BufferedWriter(new FileWriter(gpsfile));	
				
				chartfile = new File(sdCard.getAbsolutePath() + brivorix_data_directory, "chartfile.txt");
				if (!chartfile.exists())
					chartfile.createNewFile();
				chartWriter = new BufferedWriter(new FileWriter(chartfile));	
			} catch (IOException e) {
				e.printStackTrace();
			}		

	        // When SMS is enabled, a start message is built and passed to sendSMS.
	        if ((SmsEnable)) {
	 			buildSMSsendMessage(false);
				if (PhoneNumber.length() > 0) {	
	      	   		if (SmsSendMessage.length() > 0)	            	
	      	   			sendSMS(PhoneNumber, SmsSendMessage);
	   			}
	        }
		}
	
	}
	
	/**
	 * Acts only while running. pauseStartTime anchors the pause time that the polling thread adds
	 * up each tick.
	 */
	public void pauseService() {
		
		if (GPST_appMode == 1) {
			if (Voicefeedback == 1) {
				speakOut(PauseTxt[VoiceLanguage],"FINISHED PLAYING");
			}
            pauseStartTime = SystemClock.elapsedRealtime();
			GPST_appMode = 2;
		}
	
	}
	
	/**
	 * Acts only while paused. Moving the anchor to the current position means the gap covered
	 * during the pause is never added to the distance.
	 */
	public void resumeService() {
		
		if (GPST_appMode == 2) {
			if (Voicefeedback == 1) {
				speakOut(ResumeTxt[VoiceLanguage],"FINISHED PLAYING");
			}
			
			GPST_lastlat    = GPST_latitude;
		    GPST_lastlong   = GPST_longitude;
			GPST_appMode = 1;
		}
		
	}
	
	/**
	 * Flushes and closes both files first, then adds the pending step, closes the final lap with
	 * its summary, and sends the finish message. GPST_appMode is left as it was.
	 */
	public void stopService() {
		
		    //close file
	        try {
		    	if (writer != null) {
		        	writer.flush();
		        	writer.close();
		        	writer = null;
		    	} 
		    	if (chartWriter != null) {
		        	chartWriter.flush();
		        	chartWriter.close();
		        	chartWriter = null;
		    	}	    	

            	// Adds the pending step to the total only. The final lap label uses this updated
            	// total, while distLap does not include the step.
            	GPST_distance += GPST_Dtdistance;
                LapsHandling(true);

	        	if ((SmsEnable)) {
		 			buildSMSsendMessage(true);
					if (PhoneNumber.length() > 0) {	
						if (SmsSendMessage.length() > 0) {	
	              	   		sendSMS(PhoneNumber, SmsSendMessage);
						}
					}
		        }
	        	  
	        	// Gives speech in progress a short 350 ms head start before returning.
	        	if (isSpeaking()) {
	                  try {
	        	         Thread.sleep(350);
	        	      }
	        	      catch(InterruptedException e){
	        	         e.printStackTrace();
	        	      }
	    	   }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		
	}
	
	/**
	 * Ends a workout without the final lap, summary or finish message; only the files are closed.
	 */
	public void abortService() {
		
	    //close file
        try {
	    	if (writer != null) {
	        	writer.flush();
	        	writer.close();
	        	writer = null;
	    	} 
	    	if (chartWriter != null) {
	        	chartWriter.flush();
	        	chartWriter.close();
	        	chartWriter = null;
	    	}	    	

        } catch (IOException e) {
	            e.printStackTrace();
        }
		
	}

	/**
	 * Blocks the caller for 400 ms when voice feedback is on, giving queued speech time to play.
	 * TTS itself is not stopped here.
	 */
	public void stopSpeech() {
		
		if (Voicefeedback == 1) {
		  try {
		         Thread.sleep(400);
		  }
		  catch(InterruptedException e) {
		         e.printStackTrace();
		  }	      
		}
	}
   
	
    /**
     * Stays null until startService opens the files. stopService and abortService set the writers
     * back to null.
     */
    Writer writer = null;
    Writer chartWriter = null;
    File sdCard = null;
    File gpsfile = null;
    File chartfile = null;
    File newchartfile = null;
    
    /**
     * Closes the writers if still open, leaves the foreground, removes location updates and shuts
     * down TTS before the base class cleanup.
     */
    @Override
	public void onDestroy() {
    	//close file
        try {
	    	if (writer != null) {
	        	writer.flush();
	        	writer.close();
	    	} 
	    	if (chartWriter != null) {
	        	chartWriter.flush();
	        	chartWriter.close();
	    	}	
        } catch (IOException e) {
	            e.printStackTrace();
        }

        stopForeground(true);

		if (pollingThread != null)
			pollingThread.interrupt();
		stopUsingGPS();

        if (tts != null) {
        	tts.stop();
            tts.shutdown();
         }
		
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	
	/**
	 * Without fine location permission on API 23+, returns at once and registers nothing.
	 * Otherwise it registers the status listener and updates from the network and GPS providers,
	 * with zero minimum time and distance. It seeds the plain fields from the last known location,
	 * and the GPS location overrides the network one.
	 */
	public Location getLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
		try {
            mContext = getApplicationContext();
			locationManager = (LocationManager) mContext
					.getSystemService(LOCATION_SERVICE);

            try {
                locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
            } catch (SecurityException e) {

            }


			// getting GPS status
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With neither provider enabled, canGetLocation stays false and nothing is registered.
			// The polling thread will later register GPS if it becomes enabled.
			if (!isGPSEnabled && !isNetworkEnabled) {
				// no network provider is enabled
			} else {
				this.canGetLocation = true;
				// First get location from Network Provider
				if (isNetworkEnabled) {
                    try {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    } catch (SecurityException e) {

                    }
					Log.d("Network", "Network");
					if (locationManager != null) {
                        try {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        } catch (SecurityException e) {

                        }
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							if (location.hasAltitude())
								altitude  = location.getAltitude();
							if (location.hasSpeed())
								speed     = location.getSpeed();
							if (location.hasAccuracy())
								accuracy  = location.getAccuracy();
						}
					}
				}
				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
                    try {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    } catch (SecurityException e) {

                    }

					Log.d("GPS Enabled", "GPS Enabled");
					if (locationManager != null) {
                        try {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        } catch (SecurityException e) {

                        }
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							if (location.hasAltitude())
								altitude  = location.getAltitude();
							if (location.hasSpeed())
								speed     = location.getSpeed();
							if (location.hasAccuracy())
								accuracy  = location.getAccuracy();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

    /**
     * Registers GPS updates again and seeds the fields from the last known GPS location. Unlike
     * getLocation, it also copies Time and provider, so the polling thread may treat that cached
     * location as a new fix.
     */
    public Location setGPSLocationService() {
        try {
            mContext = getApplicationContext();
            locationManager = (LocationManager) mContext
                    .getSystemService(LOCATION_SERVICE);

            try {
                locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
            } catch (SecurityException e) {

            }


            // getting GPS status
            this.canGetLocation = true;

            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // get lat/long using GPS Services
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            } catch (SecurityException e) {

            }

            Log.d("GPS Enabled", "GPS Enabled");
            if (locationManager != null) {
                try {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException e) {

                }
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    if (location.hasAltitude())
                        altitude  = location.getAltitude();
                    if (location.hasSpeed())
                        speed     = location.getSpeed();
                    if (location.hasAccuracy())
                        accuracy  = location.getAccuracy();
                    Time = location.getTime();
                    provider = location.getProvider();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
	 * Stop using GPS listener
	 * Calling this function will stop using GPS in your app
	 * */
	public void stopUsingGPS(){
		// Removes this listener from all providers it was registered with, and the GNSS status
		// callback.
		if(locationManager != null){
            try {
                locationManager.removeUpdates(GPSTracker.this);
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            } catch (SecurityException e) {

            }
		}		
	}
     
    /**
     * Returns true once for each batch of location callbacks, then clears the flag.
     */
    public boolean LocationHasChanged (){

        if (LocationChanged) {
        	LocationChanged = false;
        	return true;
        } else {
        	return false;
        }
        
    }
    
    /**
     * Location.distanceBetween gives metres; the result is returned in km, matching every distance
     * field here.
     */
    double calcDistance(double lat1, double lng1, double lat2, double lng2) {
    	float[] dist = new float[1];
    	Location.distanceBetween( lat1,  lng1, lat2, lng2, dist);
    	return (double)dist[0]*0.001;
    }
    
    /**
     * Uses total moving hours and the average speed in mph. An Activity value not listed leaves
     * calorie unchanged.
     */
    void calculateCalorie() {
        // kcal = daily BMR (coefficients in Bco) / 24 x MET of the activity at the current speed x hours
    	
    	switch(Activity) {
    	case "Walking":
    		calorie = calcCalBun(WalkMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Running":
    		calorie = calcCalBun(RunMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Cycling":
    		calorie = calcCalBun(CycMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Skiing":
    		calorie = calcCalBun(SkiMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Mountain biking":
    		calorie = calcCalBun(MtnBikingMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Hiking":
    		calorie = calcCalBun(HikingMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Roller skating":
    		calorie = calcCalBun(RollerSkatMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Rowing":
    		calorie = calcCalBun(RowingMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Other":
    		calorie = calcCalBun(OtherMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Nordic walking":
    		calorie = calcCalBun(NordicWalkMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Wheelchair":
    		calorie = calcCalBun(WheelchairMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	case "Handcycling":
    		calorie = calcCalBun(HandcycleMet,Gender,Age,Weight,Hight,timeNeto/3600,GPST_speedMile);
    		break;
    	}
    }
    
    /**
     * Stops at the first row whose speed exceeds the input and interpolates linearly from the row
     * before it. For example, WalkMet at 2.4 stops at {2.8,3.5}, so the result is 2.8 + 0.4/0.8 *
     * 0.7 = 3.15. Speed 0 interpolates from the first two rows.
     */
    double calcMet( double MetList[][], double speed) {
        int i=0;
    	do {
            i++;
        }
        while ((speed >= MetList[i][0]) && (i < MetList.length-1));

        // Speeds past the last row still stop at the final index, and because each table's last
        // two rows share the same MET value, the result stays at that value.
        return MetList[i-1][1]+(speed-MetList[i-1][0])/(MetList[i][0]-MetList[i-1][0])*(MetList[i][1]-MetList[i-1][1]);
    }
    
    double calcCalBun( double MetList[][], int gener, float age, float weight, float hight, double time, double speed) {
    	double met = calcMet(MetList,speed);
        // For example, Gender 0, 60 kg, 170 cm, age 20 gives 1605.8 per day, or about 66.9 per
        // hour. With MET 3.15 over 0.5 h, that is about 105.4 kcal.
        return (Bco[gener][0]*weight+Bco[gener][1]*hight-Bco[gener][2]*age+Bco[gener][3])/24*met*time;
    }
    
    /**
     * Only stores the phrase and raises the flag. The polling thread speaks it through
     * handleGoalReachedTextToSpeach when GoalVoicefeedback is 1.
     */
    public void SetTimeGoalIsReached() {
        speechGoalMessage = ReachedTimeGoalTxt[VoiceLanguage];
        GoalReachedSpeeched = true;
    }

    public void SetDistGoalIsReached() {
        speechGoalMessage = ReachedDistanceGoalTxt[VoiceLanguage];
        GoalReachedSpeeched = true;
    }

    public void SetCalGoalIsReached() {
        speechGoalMessage = ReachedCalorieGoalTxt[VoiceLanguage];
        GoalReachedSpeeched = true;
    }

    /**
     * Plays the tone at once on the caller's thread, blocking for about 300 ms. The spoken phrase
     * is queued for the polling thread.
     */
    public void SetIntervalLowIntensity() {
        if (AudioCoachIntervals == 1)
            genLowTone();
        speechIntervalsMessage = LowIntensityTxt[VoiceLanguage];
        AudioCoachIntervalSpeeched = true;
    }

    public void SetIntervalHighIntensity() {
        if (AudioCoachIntervals == 1)
            genHighTone();
        speechIntervalsMessage = HighIntensityTxt[VoiceLanguage];
        AudioCoachIntervalSpeeched = true;
    }

    /**
     * Warm-up and cool-down share the low tone and the low-intensity phrase.
     */
    public void SetIntervalWarmUp() {
        if (AudioCoachIntervals == 1)
            genLowTone();
        speechIntervalsMessage = LowIntensityTxt[VoiceLanguage];
        AudioCoachIntervalSpeeched = true;
    }

    public void SetIntervalCoolDown() {
        if (AudioCoachIntervals == 1)
            genLowTone();
        speechIntervalsMessage = LowIntensityTxt[VoiceLanguage];
        AudioCoachIntervalSpeeched = true;
    }

    /**
     * Queues the goal phrase for the intervals channel with no tone.
     */
    public void SetIntervalGoalIsReached() {
        speechIntervalsMessage = ReachedGoalTxt[VoiceLanguage];
        AudioCoachIntervalSpeeched = true;
    }

    /**
     * The getters below return values computed by the polling thread; all distances are km and
     * speeds are km/h.
     */
    public double getCalorie() {
        return calorie;
    }

    public double getHydration() {
        return hydration;
    }

    /**
     * Moving time in seconds, that is, elapsed time minus pauses and stops.
     */
    public double getTimeNeto() {
		return timeNeto;
	}

    public double getSpeedAvg() {
        return GPST_speedAvg;
    }

    public String getPace() {
		return paceString;
	}

    public String getDuration() {
		return timeString;
	}

    public String getLaps() {
        return LapsStr;
    }

    public double getSpeedCalc() {
        return speedCalc;
    }

    public double getDistance() {
        return GPST_distance;
    }

	/**
	 * These return the raw values last written by the location callback, not the filtered GPST_
	 * copies.
	 */
	public double getLatitude(){
		return latitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public float getSpeed(){
		return speed;
	}
	
	public double getAltitude(){
		return altitude;
	}
	
	public float getAccuracy(){
		return accuracy;
	}
	
	/**
	 * Reflects the status listener's decision, which requires recent callbacks, three agreeing
	 * events and an accuracy of at most 51 m.
	 */
	public boolean getGPSfix(){
		return isGPSFix;
	}
	
    /**
     * Fix time in milliseconds. The polling thread compares it with the previous value to detect
     * new data.
     */
    public long gettime(){
		return Time;
	}
	
	public String getProvider(){
		return provider;
	}
	 
	/**
	 * Asks LocationManager live each time. It returns false before any location setup has run.
	 */
	public boolean getGPSProviderEnabled() {
		if (locationManager != null){
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return false;
	}
	
	public boolean getGPSEnabled() {
		return isGPSEnabled;
	}
	
	public boolean canGetLocation() {
		return this.canGetLocation;
	}
	
	/**
	 * Becomes true after either button of the settings dialog is pressed.
	 */
	public boolean getSettingAlert() {
		return this.SelectSettingAlert;
	}
   
	/**
	 * Function to show settings alert dialog
	 * On pressing Settings button will lauch Settings Options
	 * */
	public void showSettingsAlert(){
		// Builds the dialog with mContext, the application context assigned during location setup.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		// Setting Dialog Message
		alertDialog.setMessage("GPS is disabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				SelectSettingAlert = true;
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	SelectSettingAlert = true;
		        dialog.cancel();
		    }
		});

		alertDialog.setCancelable(false);
		// Showing Alert Message
		alertDialog.show();
	}

    /**
     * When the new location has no altitude, speed or accuracy, the earlier value is kept, so
     * these fields can mix data from different locations.
     */
    @Override
    public void onLocationChanged(Location newLocation) {
    	
        if (newLocation!=null) {
    	    latitude = newLocation.getLatitude();
    	    longitude = newLocation.getLongitude();
            if (newLocation.hasAltitude())
                altitude = newLocation.getAltitude();
            if (newLocation.hasSpeed())
                speed = newLocation.getSpeed();
            if (newLocation.hasAccuracy())
                accuracy = newLocation.getAccuracy();
    	    Time = newLocation.getTime();
    	    provider = newLocation.getProvider();

    	   // set last active time to the current time
            mLastLocationMillis = SystemClock.elapsedRealtime();
    	
    	   // update the location data
    	   mLastLocation = newLocation;
    	   
    	   LocationChanged = true;
    	}
    	
    }

	/**
	 * Returns the address lines of the first geocoder result, one per line after an "Address:"
	 * heading. If the lookup fails, fixed text is returned instead.
	 */
	public String getAddress(double lat, double lng){
        String retAdd = "Cannot get Address!";
            try {
                List<Address> addresses = geocoder.getFromLocation(lat, lng,1);
                if(addresses != null && !addresses.isEmpty()) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("Address:\n");
                    for(int i=0; i <= returnedAddress.getMaxAddressLineIndex(); i++){
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                    }
                    retAdd = strReturnedAddress.toString();
                }
                else{
                    retAdd = "No Address returned!";
                }
            } catch (IOException e) {
                e.printStackTrace();
                retAdd = "Canont get Address!";
            }
        return retAdd;
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

    /**
     * Runs once when the engine is ready. It installs a completion listener that gives up audio
     * focus, and picks the voice locale from VoiceLanguage. A later language change needs a new
     * TextToSpeech instance to take effect.
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {

                    // Only the final part of a message carries this id. Focus therefore stays held
                    // across all parts and their pauses, and is released once at the end.
                    if (utteranceId.equals("FINISHED PLAYING")) {
                        // Releasing the audio focus
                        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            am.abandonAudioFocusRequest(mFocusRequest);
                        else
                            am.abandonAudioFocus(null);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
            else tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                @Override
                public void onUtteranceCompleted(String utteranceId) {

                    if (utteranceId.equals("FINISHED PLAYING")) {
                        // Releasing the audio focus
                        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            am.abandonAudioFocusRequest(mFocusRequest);
                        else
                            am.abandonAudioFocus(null);
                    }
                }
            });

            int result=-1;
            if (VoiceLanguage == 0)
               result = tts.setLanguage(Locale.US);
            else if (VoiceLanguage == 1)
               result = tts.setLanguage(Locale.FRENCH);
            else if (VoiceLanguage == 2)
               result = tts.setLanguage(new Locale( "es" , "ES" ));
            else if (VoiceLanguage == 3)
               result = tts.setLanguage(Locale.GERMAN);
            else if (VoiceLanguage == 4)
               result = tts.setLanguage(Locale.ITALIAN);
            else if (VoiceLanguage == 5)
               result = tts.setLanguage(new Locale( "pt" , "BR" ));
            else if (VoiceLanguage == 6)
               result = tts.setLanguage(new Locale( "ru" ));
            else
               result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
            // The next speech will flush anything queued before it.
            tts_first_speech = true;
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    /**
     * Asks for transient focus that lets other audio duck, and speaks only if focus is granted.
     * Otherwise the text is dropped. The first utterance after init flushes the queue, and later
     * ones are appended, so multi-part messages play in order.
     */
    private void speakOut(String text, String id) {

        AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        int result =0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(playbackAttributes)
                    .build();
            result = am.requestAudioFocus(mFocusRequest);
        }
        else
           result = am.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (tts != null) {
                final HashMap<String, String> myHash = new HashMap<>();
                myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
                if (tts_first_speech) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null ,id);
                    else
                        tts.speak(text, TextToSpeech.QUEUE_FLUSH, myHash);
                    tts_first_speech = false;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        tts.speak(text, TextToSpeech.QUEUE_ADD, null ,id);
                    else
                        tts.speak(text, TextToSpeech.QUEUE_ADD, myHash);
                }
            }
        }
    }

    /**
     * Returns false when TTS was never created.
     */
    public boolean isSpeaking() {
		if (tts != null)
			return tts.isSpeaking();
        return false;
	}

    /**
     * Holds the message while a vibration window is active, retrying on later ticks. When spoken,
     * it extends the speech window by 4000 ms, either from now or from the end of the current
     * window.
     */
    private void handleGoalReachedTextToSpeach () {
        if (GoalReachedSpeeched) {
            if (curTime > smsEndTime) {
                if (speachEndTime > curTime)
                    speachEndTime += 4000;
                else
                    speachEndTime = curTime + 4000;

                speakOut(speechGoalMessage,"FINISHED PLAYING");
                GoalReachedSpeeched = false;
            }
        }
    }

    /**
     * Same timing rules as the goal message, but for interval cues.
     */
    private void handleIntervalsTextToSpeach () {
        if (AudioCoachIntervalSpeeched) {
            if (curTime > smsEndTime) {
                if (speachEndTime > curTime)
                    speachEndTime += 4000;
                else
                    speachEndTime = curTime + 4000;

                speakOut(speechIntervalsMessage,"FINISHED PLAYING");
                AudioCoachIntervalSpeeched = false;
            }
        }
    }


	/**
	 * Fires when distance in the user's unit reaches the next whole unit. For example, at 1.02 km
	 * with distToSpeach 1 it announces, then waits for 2. If it is blocked by a vibration window,
	 * it retries at the next commit. The speech window is extended by 9000 ms.
	 */
	private void handleTextToSpeach () {
	   double distVal = 0;
	   
	   if (Measurementunits == 0) {
		   distVal = GPST_distance;
	   } else {
		   distVal = GPST_distance*0.6213712;
	   }
	   
		   if (distVal >= distToSpeach) {
			   if (curTime > smsEndTime) {
				   if (speachEndTime > curTime)
					  speachEndTime += 9000;
				   else
					  speachEndTime = curTime + 9000;

                   String message = buildTextToSpeachMessage(Measurementunits);
                   // comma separated parts are spoken with a short silence between them
                   if (message.contains(",")) {
                       String[] messages = message.split(",");
                       int cntr = 0;
                       for (String msg : messages) {
                           if (cntr == messages.length-1) {
                               speakOut(msg, "FINISHED PLAYING");
                           } else {
                               // Intermediate parts get no completion id, so focus is not released
                               // between them.
                               speakOut(msg, null);

                               // Focus is requested again before each 300 ms silence, and the
                               // silence is queued only if focus is granted.
                               AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                               int result = 0;
                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                   AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                                           .setUsage(AudioAttributes.USAGE_GAME)
                                           .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                           .build();
                                   mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                                           .setAudioAttributes(playbackAttributes)
                                           .build();
                                   result = am.requestAudioFocus(mFocusRequest);
                               }
                               else
                                   result = am.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

                               if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                       tts.playSilentUtterance(300, TextToSpeech.QUEUE_ADD, null);
                                   else
                                       tts.playSilence(300, TextToSpeech.QUEUE_ADD, null);
                               }
                           }
                           cntr++;
                       }
                   } else {
                       speakOut(message, "FINISHED PLAYING");
                   }

                   // Rises by one per announcement, so if two units are crossed at once, the next
                   // commit announces again.
                   distToSpeach++;
			   }
		   }
		
	}
	
    /**
     * Builds a phrase from the enabled bits of lapAudioInfo. For example, 0x07 at 3.4 km, 1000 s
     * and a 300 s lap in English gives "3 kilometers in 16 minutes 40 seconds , lap time  5
     * minutes ". The comma later splits it into two utterances.
     */
    private String buildTextToSpeachMessage(int units) {
        String msg;
        long hourPassed,minutePassed,secondPassed;
        int distInt = (int) GPST_distance;

        hourPassed = (long)timePassed / 3600;
        minutePassed = ((long)timePassed % 3600) / 60;
        secondPassed = ((long)timePassed % 3600) % 60;

        String hourStr = String.format("%d ",hourPassed);
        String minuteStr = String.format("%d ",minutePassed);
        String secondStr = String.format("%d ",secondPassed);
        String inTxt = InTxt[VoiceLanguage];
        boolean distDone = false, timeDone = false, energyDone = false;

        // the linking word is only used when the time follows the distance
        if ((lapAudioInfo & 0x01) == 0x01) {
            if ((lapAudioInfo & 0x02) == 0x02)
                inTxt = InTxt[VoiceLanguage];
            else
                inTxt = " ";
        }

        if ((lapAudioInfo & 0x01) == 0x01) {
            if (units == 0) {
                String distStr = String.format("%d ", distInt);
                if (VoiceLanguage == 6)
                    handleRussianPluralsDist(distInt);
                if (distInt > 0) {
                    if (distInt == 1)
                        msg = distStr + KilometerTxt[VoiceLanguage] + inTxt;
                    else
                        msg = distStr + KilometerSTxt[VoiceLanguage] + inTxt;
                } else
                    msg = " ";
            } else {
                distInt = (int) (GPST_distance * 0.6213712);
                String distStr = String.format("%d ", distInt);
                if (VoiceLanguage == 6)
                    handleRussianPluralsDist(distInt);
                if (distInt > 0) {
                    if (distInt == 1)
                        msg = distStr + MileTxt[VoiceLanguage] + inTxt;
                    else
                        msg = distStr + MileSTxt[VoiceLanguage] + inTxt;
                } else
                    msg = " ";
            }
            distDone = true;
        } else
            msg = " ";

        // Hours, minutes and seconds of zero are left out, so 0 s gives no time words at all.
        if ((lapAudioInfo & 0x02) == 0x02) {
            if (VoiceLanguage == 6)
                handleRussianPluralsTime(hourPassed,minutePassed,secondPassed);
            if (hourPassed > 0) {
                if (hourPassed == 1)
                    msg += hourStr + HourTxt[VoiceLanguage] + " ";
                else
                    msg += hourStr + HourSTxt[VoiceLanguage] + " ";
            }

            if (minutePassed > 0) {
                if (minutePassed == 1)
                    msg += minuteStr + MinuteTxt[VoiceLanguage] + " ";
                else
                    msg += minuteStr + MinuteSTxt[VoiceLanguage] + " ";
            }

            if (secondPassed > 0) {
                if (secondPassed == 1)
                    msg += secondStr + SecondTxt[VoiceLanguage] + " ";
                else
                    msg += secondStr + SecondSTxt[VoiceLanguage] + " ";
            }
            timeDone = true;
        }

        // Calories follow as a separate comma-delimited part, spoken after a pause.
        if ((lapAudioInfo & 0x08) == 0x08) {
            if (distDone || timeDone)
                msg += ",";
            String energyStr = String.format("%d ", (int) Math.round(calorie));
            if (VoiceLanguage == 6)
                handleRussianPluralsEnergy((int) Math.round(calorie));
            msg += energyStr + KiloCalorieSTxt[VoiceLanguage] + " ";
            energyDone = true;
        }

        if ((lapAudioInfo & 0x04) == 0x04) {

            if (distDone || timeDone || energyDone)
                msg += ",";

            msg += LapTimeTxt[VoiceLanguage];

            // The lap time is the duration of the last closed lap, stored by LapsHandling.
            hourPassed = (long)actualLapTime / 3600;
            minutePassed = ((long)actualLapTime % 3600) / 60;
            secondPassed = ((long)actualLapTime % 3600) % 60;

            hourStr = String.format("%d ",hourPassed);
            minuteStr = String.format("%d ",minutePassed);
            secondStr = String.format("%d ",secondPassed);

            if (VoiceLanguage == 6)
                handleRussianPluralsTime(hourPassed,minutePassed,secondPassed);

            if (hourPassed > 0) {
                if (hourPassed == 1)
                    msg += hourStr + HourTxt[VoiceLanguage] + " ";
                else
                    msg += hourStr + HourSTxt[VoiceLanguage] + " ";
            }

            if (minutePassed > 0) {
                if (minutePassed == 1)
                    msg += minuteStr + MinuteTxt[VoiceLanguage] + " ";
                else
                    msg += minuteStr + MinuteSTxt[VoiceLanguage] + " ";
            }

            if (secondPassed > 0) {
                if (secondPassed == 1)
                    msg += secondStr + SecondTxt[VoiceLanguage] + " ";
                else
                    msg += secondStr + SecondSTxt[VoiceLanguage] + " ";
            }

        }

        return msg;
    }

    /**
     * Picks a Russian plural form: 0 for one, 1 for few, 2 for many. For example, 21 gives 0, 23
     * gives 1, 25 and 12 give 2. Values of 1 or less give 0.
     */
    private int handleRussianPlurals (int val) {
        int index;

        if (val > 1) {
            if (((val >= 11) && (val <= 19)) || (((val % 10) >= 5) && ((val % 10) <= 9)) || ((val % 10) == 0))
                index = 2;
            else if (((val % 10) == 1))
                index = 0;
            else if (((val % 10) >= 2) && ((val % 10) <= 4))
                index = 1;
            else
                index = 0;
        } else
            index = 0;

        return index;
    }

    /**
     * Writes the chosen form into slot 6 of the shared static array, which the message builder
     * reads right afterwards.
     */
    private void handleRussianPluralsDist (int val) {
        int index;

        if (VoiceLanguage == 6) {
            index = handleRussianPlurals(val);

            if (Measurementunits == 0) //km
                KilometerSTxt[6] = russianKilometerSTxt[index];
            else
                MileSTxt[6] = russianMileSTxt[index];
        }
    }

    /**
     * Chooses each unit's form separately, so "1 hour 22 minutes" uses different plural forms for
     * the two units.
     */
    private void handleRussianPluralsTime (long hrs, long mins, long secs) {
        int index;
        if (VoiceLanguage == 6) {
            index = handleRussianPlurals((int)hrs);
            HourSTxt[6] = russianHourSTxt[index];
            index = handleRussianPlurals((int)mins);
            MinuteSTxt[6] = russianMinuteSTxt[index];
            index = handleRussianPlurals((int)secs);
            SecondSTxt[6] = russianSecondSTxt[index];
        }
    }

    private void handleRussianPluralsEnergy (int val) {
        int index;

        if (VoiceLanguage == 6) {
            index = handleRussianPlurals(val);
            KiloCalorieSTxt[6] = russianKiloCalorieSTxt[index];
        }
    }


    /**
     * Adds up committed km and, at the configured interval, builds the message and passes it to
     * sendSMS. A 5000 ms window then keeps speech quiet. The counter is kept while a speech window
     * is active or the position is zero, so the trigger retries on the next step.
     */
    public void handleSMStiming (double distVal) {
    	if (distToSMS < 10000) { //don't perform calculations by default for turn SMS OFF option 
		    distCalcSMS += distVal;
		    if (distCalcSMS >= distToSMS) {
			    if (curTime > speachEndTime) {
				  if ((latitude != 0) && (longitude != 0)) {
					  buildSMSsendMessage(false);
					  
					  if (PhoneNumber.length() > 0) {
				      	   if (SmsSendMessage.length() > 0) {
				      		   sendSMS(PhoneNumber, SmsSendMessage);
				      		   smsEndTime = curTime + 5000;
				      	   }
						}
					  distCalcSMS = 0;
				  }
			    }
		    }
    	}
    }
    
    /**
     * Result, for example: "Hello Pacefield\nDur: 00:25:00\nDist: 5 km\nCal: 300 kcal". Distance
     * is rounded to a whole number during the workout and shown with one decimal in the finish
     * message.
     */
    private void buildSMSsendMessage (boolean finishMsg) {
    	
		//build SMS message
		SmsSendMessage = SmsMessage;
		SmsSendMessage = SmsSendMessage + "\n";
		
		String distFormatStr = "Dist: ";
		String energyFormatStr = "Cal: ";
		String timeFormatStr = "Dur: ";

    	if (Measurementunits == 0) {
    		if (finishMsg)
			 distFormatStr += String.format("%.1f",GPST_distance) + " km";
    		else
    		 distFormatStr += String.format("%.0f",GPST_distance) + " km";
    	} else {
    		if (finishMsg)
			 distFormatStr += String.format("%.1f",GPST_distance*0.6213712) + " mi";
    		else
           	 distFormatStr += String.format("%.0f",GPST_distance*0.6213712) + " mi";
    	}

	    timeFormatStr += timeString;
	    energyFormatStr += String.format("%d",(int)Math.round(calorie)) + " kcal";
    		    
	    SmsSendMessage = SmsSendMessage + timeFormatStr + "\n" + distFormatStr + "\n" + energyFormatStr ;
    	
    }
    
    private void sendSMS(String phoneNumber, String message){  
        PendingIntent pi = PendingIntent.getActivity(this, 0,  
            new Intent(this, Object.class), 0);                
        // no message is actually sent; the device only vibrates
        Vibrator vb = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        vb.vibrate(1000);
    }    

    /**
     * Creates a ToneGenerator at full volume on the music stream for each call. It starts a 700 ms
     * tone, blocks the caller for 300 ms, then releases the generator.
     */
    private void genTone(int toneSelect){

        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, (int)(100));

        toneGen.startTone(toneSelect, 700);

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        toneGen.release();
    }

    private void genLowTone(){

        // Passed as the ToneGenerator tone type; genHighTone passes a different type.
        int LOW_BEEP = 88;
        genTone(LOW_BEEP);
    }

    private void genHighTone(){

        int HIGH_BEEP = 73;
        genTone(HIGH_BEEP);
    }

}
