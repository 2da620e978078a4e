package com.brivorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/** The phone's GPS: the tracking service as Android hosts it, and fixes through the location shadow. */
public class Gps {
    final ShadowLocationManager location;
    final GPSTracker service;
    double lat = 32.0, lon = 34.8;

    /** Enables the GPS provider and hosts GPSTracker, so that the workout screen can start and bind it. */
    public Gps() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        location = shadowOf(lm);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.buildService(GPSTracker.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSTracker.class), service.onBind(null));
    }

    /** Lets seconds pass on the device clock, running the screens' timers. */
    public static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Gives the service thread time to act on a button. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(800);
    }

    /** A fix metres north of the last one, after seconds, moving at speed m/s; the service thread then reads it. */
    public void move(double metres, int seconds, float speed) throws InterruptedException {
        pass(seconds);
        lat += metres / 111195.0;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(100);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.simulateLocation(fix);
        for (int i = 0; i < 3; i++) location.simulateGnssStatus(new GnssStatus.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(800);
    }
}
