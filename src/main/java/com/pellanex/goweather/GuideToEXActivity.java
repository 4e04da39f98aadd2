/*
 * The button opens an app download and then closes the screen. Users that Util.isInternalUser
 * accepts get the direct APK link; everyone else gets the store page. When launched with
 * isFromNotify true, the screen shows different text.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellanex.goweather.util.Util;

public class GuideToEXActivity extends Activity implements View.OnClickListener{

    private View mButton;
    private boolean misFromNotify;
    private TextView mContent;
    private static String DOWNLOAD_URL_FTP = "https://download.example/" +
            "goweatherex/goweatherex_414.apk";
    private static String DOWNLOAD_URL_MARKET = "market://details?id="
    		+ "com.gau.go.launcherex.gowidget.weatherwidget&referrer="
    		+ "utm_source%3DGOWeather_upgrade%26utm_medium%3DHyperlink%26utm_campaign%3DGOWeather_upgrade";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_to_ex_layout);
        mButton = findViewById(R.id.button);
        mButton.setOnClickListener(this);
        mContent = (TextView) findViewById(R.id.content);
        Intent it = getIntent();
        misFromNotify = false;
        // A missing intent or extra leaves the layout's default text.
        if(it != null) {
            misFromNotify = it.getBooleanExtra("isFromNotify", false);
        }
        if(misFromNotify) {
            mContent.setText(R.string.guide_content_from_notify);
        }
    }

    public void onClick(View v) {
        if(v.equals(mButton)) {
            if (Util.isInternalUser(this)) {
                downFormFTP();
            } else {
                downFromMarket();
            }
            // Finishes whichever path was taken, even if the download intent failed.
            finish();
        }
    }
    private void downFormFTP(){
        try {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL_FTP));
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void downFromMarket(){
    	Uri uri = Uri.parse(DOWNLOAD_URL_MARKET);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Pins the intent to the store app. If that app is missing, startActivity throws
		// ActivityNotFoundException and the direct link is tried instead; other exceptions are
		// only printed.
		intent.setPackage("com.android.vending");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			downFormFTP();
		} catch (Exception e) {
            e.printStackTrace();
        }
    }
}
