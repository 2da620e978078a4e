/*
 * Downloads a static map image for fixed coordinates and shows it in img1. onCreate reads the
 * service base address from the StaticMapUrl preference into the static staticMapUrl, then starts
 * SendTask. SendTask calls getGoogleMapThumbnail in doInBackground, off the main thread, and sets
 * the bitmap on the UI thread in onPostExecute. staticMapUrl must hold its value before the task
 * runs, which the order of steps in onCreate ensures.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShareActivity  extends Activity 
{
	private ImageView iv;
	protected ImageButton btnMusic;
	protected ImageButton btnCamera;
	protected ImageButton btnMenu;
	private String Share,str;
	private RadioGroup mode;
	protected TextView title;
	Button btnOk;
	static String staticMapUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       setContentView(R.layout.share_layout);
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
       
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
       // system title bar
       title = (TextView) findViewById(R.id.title);
       title.setClickable(false);

       setTitleColor(0x323331);
    	 title.setText("Share");

        btnMusic  = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);
        btnCamera  = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu  = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);
     
    // A stored StaticMapUrl replaces the default base address; getGoogleMapThumbnail appends the
    // query parameters to whichever is used.
    staticMapUrl = getSharedPreferences("UserProfile", 0).getString("StaticMapUrl", "http://maps.googleapis.com/maps/api/staticmap");
    iv = (ImageView) findViewById(R.id.img1); 
    new SendTask(this).execute();
    }

/**
 * Builds the request from staticMapUrl plus center, zoom 15, scale 2 and a 400x400 size, performs
 * a blocking GET and decodes the body. It returns null after any caught exception or when the body
 * can't be decoded, so callers must accept null. Being blocking network I/O, it is run from
 * doInBackground.
 */
public static Bitmap getGoogleMapThumbnail(double lati, double longi)
      {
          String URL = staticMapUrl + "?center=" +
                        lati + "," + longi + "&zoom=15&scale=2&size=400x400&sensor=false&key=YOUR_API_KEY";

       InputStream inputStream = null;
        Bitmap bm = null;

       try 
       {
            HttpClient httpclient = new DefaultHttpClient();
            
          HttpGet request = new HttpGet(URL);

         HttpResponse response = httpclient.execute(request);
          HttpEntity entity = response.getEntity();
           inputStream = entity.getContent();
         // decodeStream returns null when the data is not a decodable image.
         bm = BitmapFactory.decodeStream(inputStream);
             inputStream.close();
        } catch (IllegalStateException e) {
           e.printStackTrace();
      } catch (ClientProtocolException e) {
           e.printStackTrace();
      } catch (IOException e) {
           e.printStackTrace();
      }

      return bm;
 }
 
private class SendTask extends AsyncTask<Bitmap, String, Bitmap> {

	
	@Override
protected void onPostExecute(Bitmap result) 
{
	// The WeakReference lets the activity be collected if it closes during the download; a cleared
	// reference or a finishing activity skips the view update.
	ShareActivity activity = activityReference.get();
	// before accessing views, check if the activity is still running
	if (activity != null && !activity.isFinishing())
	{
		iv = (ImageView) activity.findViewById(R.id.img1);
		// A null result leaves img1 without an image.
		iv.setImageBitmap(result);
	}
}


private WeakReference<ShareActivity> activityReference;
  
 private SendTask(ShareActivity activity) {
     activityReference = new WeakReference<ShareActivity>(activity);
 }

@Override
protected Bitmap doInBackground(Bitmap... params) {

	// The params are ignored; the map center is always these coordinates.
	return getGoogleMapThumbnail(18.975,72.8258);
}


}  
}
