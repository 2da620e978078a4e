package com.brivorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivorix.util.IabHelper;
import com.brivorix.util.IabResult;
import com.brivorix.util.Inventory;
import com.brivorix.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GoProActivity extends Activity
{
    // Does the user have the premium upgrade?
    boolean mIsPremium = false;
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10003;

    // SKU for the premium upgrade
    static final String SKU_PREMIUM = "com.brivorix.premium";

    static final String TAG = "TrailmarkSportsTracker";

	int Measurementunits;
	String proCode;

	// The helper object
	IabHelper mHelper;


	String base64EncodedPublicKey = "";
	String base64EncodedPublicKey1, base64EncodedPublicKey2, base64EncodedPublicKey3, base64EncodedPublicKey4;

	// Developer payload sent with the purchase and verified when it finishes
	String brivorix_payload =  "Mmfgjvc0PnhlveyOdvDr9ti3Y7lWw+kAbJjTZFTmRIs";

	// Go PRO Button Text
	String brivorixPermiumPrice = "";


	//Sharedpreferences
	SharedPreferences userprofile;

	Context mContext;

	protected TextView title, locationWarning;

    protected ImageButton btnMusic, btnMenu, btnCamera;

    protected Button goProButton;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.go_pro_layout);

		// Restore preferences
		userprofile = getSharedPreferences("UserProfile", MODE_PRIVATE);
		proCode = userprofile.getString("ProCode", "0");
		brivorixPermiumPrice = userprofile.getString("PermiumPrice", " ");

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		//Change Title
        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        setTitleColor(0x323331);
        title.setText("Go PRO");

		//Get Buttons
        btnMusic = (ImageButton)findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton)findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton)findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        //Button Color On Press
        goProButton = (Button)findViewById(R.id.btnGoPRO);
        goProButton.setBackgroundResource(R.color.purple);
		String permiumPrice = String.format("Go PRO (%s)", brivorixPermiumPrice);
		goProButton.setText(permiumPrice);


        // The app's public key is built at runtime from pieces
        base64EncodedPublicKey1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjNHEkFjCKoi8ognDRQZawYV/wNAViIKghIwprmHIg6DQu26";
        base64EncodedPublicKey2 = "TPLdjuxx1etIcld8hSZT8IMmfgjvc0PnhlveyOdvDr9ti3Y7lWw+kAbJjTZFTmRIs/A2wlzIeFsaRAQmM9MCf5XUZFwjh+M";
        base64EncodedPublicKey3 = "N8hLejMyEmrmr8o9BNSFTsfOhkQUuuk1nGcwzdewMp3zeciNBTUsdwAVFDyvAdGZcQeHSilBJCF96ke6uVGlyoWTcwxq9";
        base64EncodedPublicKey4 = "NCAJnddN/sPuF1+v4F2wl0p62CNOLj1g90asarN8FWnEoOZRZ2UfQJCDLPs35RP4L9Sb3+oYuJP/YmRtJl4yNB7XMmq32Bq02l6FwLIDDRwIDAQAB";

        // Base64 encoded public key
        base64EncodedPublicKey = base64EncodedPublicKey1 + base64EncodedPublicKey2 + base64EncodedPublicKey3 + base64EncodedPublicKey4;

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                if (!result.isSuccess())
                {
                    // In-app billing could not be set up
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // IAB is fully set up. Query the premium item to get its price.
                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(SKU_PREMIUM);
                mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items.
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure())
            {
                return;
            }

            //Update The btn Text
            brivorixPermiumPrice = inventory.getSkuDetails(SKU_PREMIUM).getPrice();

            //Update SharedPreferences
            SharedPreferences.Editor editor = userprofile.edit();
            editor.putString("PermiumPrice", brivorixPermiumPrice);
            editor.apply();

            String permiumPrice = String.format("Go PRO (%s)", brivorixPermiumPrice);

            goProButton.setText(permiumPrice);

        }
    };

    //*************************************************************************************************
    // Launch Purchase Process

    public void onGoProButtonClicked (View arg0)
    {
        if (mHelper.isSetupDone())
        {
            mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, brivorix_payload);
        }

    }

    //*************************************************************************************************
    // Results not handled by the billing helper go to the parent

    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled, so hand it off to the super class
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    //*************************************************************************************************

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished (IabResult result, Purchase purchase)
        {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure())
            {
                complain("Error purchasing: " + result);
                return;
            }

            if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                return;
            }

            if (purchase.getSku().equals(SKU_PREMIUM))
            {
                mIsPremium = true;

                //Make Code
                String myCode = "18121965";

                SharedPreferences.Editor editor = userprofile.edit();
                editor.putString("ProCode", myCode );
                editor.apply();

                upgradeFinishedAlert("Thank you for upgrading to Trailmark Sports Tracker PRO!. Please restart the app to finish upgrade.");

            }
        }
    };

    //*************************************************************************************************
    //* Verifies the developer payload of a purchase (only one item now)
    boolean verifyDeveloperPayload(Purchase p)
    {
        return p.getDeveloperPayload().equals(brivorix_payload);
    }

    //*************************************************************************************************

    void complain(String message)
    {
        alert("Error: " + message);
    }

    //*************************************************************************************************

    void alert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    //*************************************************************************************************
    // Shows Alert on Purchase Success

    void upgradeFinishedAlert(String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                onBackPressed();
            }});

        bld.create().show();
    }

    //*************************************************************************************************

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    //*************************************************************************************************

    @Override
    public void onDestroy()
    {

        super.onDestroy();

        //Destroy In-app Purchase
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
