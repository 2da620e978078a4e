/*
 * Checks the weather screen against a local WeatherServer, and the share screen's map thumbnail
 * against a local StaticMapServer. The settings helper seeds the profile together with a stored
 * location and the weather base URL. weatherScreen opens Weather from the main menu drawer and
 * polls until a temperature shows, then returns the screen even if it is still blank. The negative
 * tests rely on that blank result. The weather server is created before each test and stopped
 * after it.
 */
package com.brivorix.android;

import static com.brivorix.android.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.standin.LoopbackServer;
import org.standin.staticmap.StaticMapServer;
import org.standin.weather.WeatherServer;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WeatherShareTest {
    WeatherServer weather;

    @Before
    public void startWeather() throws Exception {
        // Port 0 lets the server choose a free port, which base() reads back for the URL.
        weather = new WeatherServer(0);
    }

    @After
    public void stopWeather() {
        weather.stop();
    }

    /**
     * The units argument becomes the profile's last value: 0 gives °C and km/h, 1 gives °F and mph
     * in these tests. The pair "0","0" serves as the stored location when none is known.
     */
    void settings(String lat, String lon, int units, String base) {
        Device.profile(0, 80, 180, 35, units);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit()
                .putString("Latitude", lat).putString("Longitude", lon).putString("WeatherBaseUrl", base).commit();
    }

    String base() {
        // The URL ends in "query=" so the screen can append the location. The access_key text is
        // sent exactly as written.
        return "http://127.0.0.1:" + weather.getPort() + "/current?access_key=YOUR_ACCESS_KEY&query=";
    }

    static WeatherActivity weatherScreen() throws InterruptedException {
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.weather);
        WeatherActivity screen = Device.follow(menu);
        // Polls up to 50 times with 100 ms sleeps, idling the main looper, and stops as soon as
        // the temperature field is filled.
        for (int i = 0; i < 50 && text(screen, R.id.tempCvalueTextView).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void weatherOfTheStoredLocation() throws Exception {
        settings("51.49", "-0.2", 0, base());
        WeatherActivity screen = weatherScreen();
        assertEquals(View.GONE, screen.findViewById(R.id.location_warning).getVisibility());
        // These values come from the server's canned answer for the stored location, which is why
        // the location warning is hidden.
        assertEquals("9\u00b0C", text(screen, R.id.tempCvalueTextView));
        assertEquals("Light rain", text(screen, R.id.weatherDescTextView));
        assertEquals("87%", text(screen, R.id.humidityValueTextView));
        assertEquals("19 km/h", text(screen, R.id.windValueTextView));
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.wsymbol_0009_light_rain_showers, shadowOf(((ImageView) screen.findViewById(R.id.weatherimageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void weatherOfTheDevicesLocationIsStoredAndShownInImperial() throws Exception {
        // The stored location is "0","0", but a GPS fix is known. The screen uses the fix and
        // stores its latitude with six decimals, "64.100000".
        settings("0", "0", 1, base());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(64.1);
        here.setLongitude(-21.9);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        WeatherActivity screen = weatherScreen();
        assertEquals("64.100000", screen.getSharedPreferences("UserProfile", 0).getString("Latitude", ""));
        // Imperial units show Fahrenheit and mph.
        assertEquals("34\u00b0F", text(screen, R.id.tempCvalueTextView));
        assertEquals("25 mph", text(screen, R.id.windValueTextView));
        assertEquals(R.drawable.wsymbol_0032_thundery_showers_night, shadowOf(((ImageView) screen.findViewById(R.id.weatherimageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noLocationWarnsAndAnAnswerWithoutTheKeysChangesNothing() throws Exception {
        // This URL ends in "&q=" instead of "&query=", and together with the zero location and no
        // fix the screen shows the warning and leaves every weather field blank.
        settings("0", "0", 0, "http://127.0.0.1:" + weather.getPort() + "/current?access_key=YOUR_ACCESS_KEY&q=");
        WeatherActivity screen = weatherScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.location_warning).getVisibility());
        assertEquals("Your location is not known yet, so this weather may not be for where you are."
                + " Turn on location (GPS) and open Weather again.", text(screen, R.id.location_warning));
        assertEquals("", text(screen, R.id.tempCvalueTextView));
        assertEquals("", text(screen, R.id.weatherDescTextView));
    }

    @Test
    public void anAnswerWithTheKeysInAnotherOrderChangesNothing() throws Exception {
        // Answers with the same fields as a full reply but in another key order; the test expects
        // the screen to fill nothing from it.
        LoopbackServer reordered = new LoopbackServer(0) {
            protected void answer(HttpExchange exchange) throws IOException {
                send(exchange, "application/json", ("{\"current\":{\"weather_code\":296,\"temperature\":9,"
                        + "\"weather_icons\":[\"x.png\"],\"weather_descriptions\":[\"Light rain\"],\"wind_speed\":19,"
                        + "\"wind_degree\":250,\"wind_dir\":\"WSW\",\"pressure\":1010,\"humidity\":87,"
                        + "\"cloudcover\":75,\"is_day\":\"yes\"}}").getBytes());
            }
        };
        try {
            settings("51.49", "-0.2", 0, "http://127.0.0.1:" + reordered.getPort() + "/current?query=");
            WeatherActivity screen = weatherScreen();
            assertEquals("", text(screen, R.id.tempCvalueTextView));
            assertEquals("", text(screen, R.id.humidityValueTextView));
        } finally {
            reordered.stop();
        }
    }

    @Test
    public void shareShowsTheMapThumbnail() throws Exception {
        StaticMapServer maps = new StaticMapServer(0);
        try {
            Device.profile(0, 80, 180, 35, 0);
            RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit()
                    .putString("StaticMapUrl", "http://127.0.0.1:" + maps.getPort() + "/maps/api/staticmap").commit();
            BrivorixActivity menu = Device.launch();
            new Gps();
            menu.findViewById(R.id.btnStartWorkout).performClick();
            AndroidGPSTrackingActivity workout = Device.follow(menu);
            workout.findViewById(R.id.MenuButton).performClick();
            // Device.tap picks the "Share" entry of the popup opened by the title bar menu button.
            Device.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Share");
            ShareActivity share = Device.follow(workout);
            ImageView image = share.findViewById(R.id.img1);
            // The map loads after the screen opens, so the loop polls until the image has a
            // drawable, then checks it is 800 × 800.
            for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Bitmap map = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertNotNull(map);
            assertEquals(800, map.getWidth());
            assertEquals(800, map.getHeight());
        } finally {
            maps.stop();
        }
    }
}
