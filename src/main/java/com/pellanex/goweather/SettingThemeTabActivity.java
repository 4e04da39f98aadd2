/*
 * Shows a four-tab screen whose tabs each host a ThemeSettingActivity for one theme category, and
 * pops city-selection dialogs when certain broadcasts arrive. onCreate registers the broadcast
 * receiver, installs the custom title, then builds the tabs in a fixed order and selects one. Each
 * setup method writes its category into this activity's own intent under "themetype" and then
 * merges that intent into the tab's content intent. The launching action is kept in the static
 * field from; each tab's intent reuses it, and onKeyDown uses it to decide where Back goes.
 */
package com.pellanex.goweather;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;

public class SettingThemeTabActivity extends TabActivity 
{  
	private TabHost mTabHost;
	LayoutInflater mInflater;
	
	public static final String THEME_VIDEO = "video_theme";
	public static final String THEME_LWP = "lwp_theme";
	public static final String THEME_WIDGET = "widget_theme";
	public static final String THEME_APP = "app_theme";

	/**
	 * Static, so it is shared by every instance of this activity and overwritten by each onCreate;
	 * it may be null when the launching intent has no action.
	 */
	private static String from = "";
	
	/**
	 * Handles four string actions, all on the main thread; exceptions thrown by the Global calls
	 * are swallowed, so a failed dialog just does not appear.
	 */
	private BroadcastReceiver selBugActReceiver = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			if(action.equals("showToAddCityActS"))
			{
				// When the sender sets no "type" extra, 2 is passed on.
				final int what = intent.getIntExtra("type", 2);
				try {   		
					Global.showToAddCityActS(SettingThemeTabActivity.this,what);
		 		} 
		 		catch (Exception e) {}
			}
			else if(action.equals("showToAddCityActD"))
			{
				// The add-city dialog for this action, and the select-city alert below, only
				// appear when Global.getMyLocationStatus reports true; otherwise the broadcast is
				// ignored.
				if(Global.getMyLocationStatus(SettingThemeTabActivity.this)){
					final int what = intent.getIntExtra("type", 2);
					try {   		
						Global.showToAddCityActD(SettingThemeTabActivity.this,what);
			 		} 
			 		catch (Exception e) {}
				}
			}
			else if(action.equals("showSelectCityAlertDialog"))
			{
				if(Global.getMyLocationStatus(SettingThemeTabActivity.this)){
					String[] strings = intent.getStringArrayExtra("strings");
					try {
						Global.showSelectAlert(SettingThemeTabActivity.this,strings);
					} catch (Exception e) {}
				}
			}
			else if(action.equals("closeTheAlertDialog"))
			{
				Global.closeAlert();
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any UI is built, so broadcasts can already arrive while the tabs are
        // set up; onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("showToAddCityActS");
		intentFilter.addAction("showToAddCityActD");
		intentFilter.addAction("showSelectCityAlertDialog");
		intentFilter.addAction("closeTheAlertDialog");
		Global.registerAppReceiver(this, selBugActReceiver, intentFilter);
		
        // Android requires the window feature to be requested before setContentView, and
        // setFeatureInt to be called after it, so these three calls must keep this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.theme_tab);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        setCustomTitle(getResources().getString(R.string.theme_shop_title));

        mTabHost = getTabHost();
        
        mInflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Intent intent = getIntent();
        // Must be read before the setup methods run, because each one copies it onto its tab
        // intent as the action.
        from = intent.getAction();
        
        // Call order fixes the tab indices: video 0, live wallpaper 1, widget 2, app 3.
        setupVideoThemeTab();
        setupLWPThemeTab();
        setupWidgetThemeTab();
        setupAppThemeTab();
        
        // For example, a launching intent with tab_index 2 opens on the widget tab; with no extra
        // it opens on the video tab.
        int tabIndex = intent.getIntExtra("tab_index", 0);
        mTabHost.setCurrentTab(tabIndex);
    }
    
    private void setupVideoThemeTab() {
        TabHost.TabSpec spec = mTabHost.newTabSpec(THEME_VIDEO);
        View tabIndicator = mInflater.inflate(R.layout.theme_video_category_tab, null);
        updateTextVideo(tabIndicator);
        // Zero width with weight 1 makes the four indicators share the tab bar width equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
        		LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(0, 0, 0, 0);
        tabIndicator.setLayoutParams(layoutParams);
        spec.setIndicator(tabIndicator);
        Intent intent = new Intent(this, ThemeSettingActivity.class);
        // The themetype put must come before fillIn, because fillIn merges the current extras into
        // the new intent; the next setup method then overwrites the value for its own tab.
        getIntent().putExtra("themetype", THEME_VIDEO);
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        // Replaces any action that fillIn may have copied, so the hosted activity sees the same
        // launching action as this one.
        intent.setAction(from);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }
    
    private void setupLWPThemeTab() {
        TabHost.TabSpec spec = mTabHost.newTabSpec(THEME_LWP);
        View tabIndicator = mInflater.inflate(R.layout.theme_lwp_category_tab, null);
        updateTextLWP(tabIndicator);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
        		LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(0, 0, 0, 0);
        tabIndicator.setLayoutParams(layoutParams);
        spec.setIndicator(tabIndicator);
        Intent intent = new Intent(this, ThemeSettingActivity.class);
        getIntent().putExtra("themetype", THEME_LWP);
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        intent.setAction(from);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }
    
    private void setupWidgetThemeTab() {
        TabHost.TabSpec spec = mTabHost.newTabSpec(THEME_WIDGET);
        View tabIndicator = mInflater.inflate(R.layout.theme_widget_category_tab, null);
        updateTextWidget(tabIndicator);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
        		LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(0, 0, 0, 0);
        tabIndicator.setLayoutParams(layoutParams);
        spec.setIndicator(tabIndicator);
        Intent intent = new Intent(this, ThemeSettingActivity.class);
        getIntent().putExtra("themetype", THEME_WIDGET);
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        intent.setAction(from);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }
    
    private void setupAppThemeTab() {
        TabHost.TabSpec spec = mTabHost.newTabSpec(THEME_APP);
        View tabIndicator = mInflater.inflate(R.layout.theme_app_category_tab, null);
        updateTextApp(tabIndicator);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
        		LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.setMargins(0, 0, 0, 0);
        tabIndicator.setLayoutParams(layoutParams);
        spec.setIndicator(tabIndicator);
        Intent intent = new Intent(this, ThemeSettingActivity.class);
        getIntent().putExtra("themetype", THEME_APP);
        intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
        intent.setAction(from);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }
    
    private void updateTextVideo(View view) {
    	if (view != null) {
    		// The indicator layout's root view must be a Button, or this cast throws.
    		Button text = (Button)view;
    		text.setText(R.string.theme_video_category);
    	}
    }
    
    private void updateTextLWP(View view) {
    	if (view != null) {
    		Button text = (Button)view;
    		text.setText(R.string.theme_lwp_category);
    	}
    }
    
    private void updateTextWidget(View view) {
    	if (view != null) {
    		Button text = (Button)view;
    		text.setText(R.string.theme_widget_category);
    	}
    }
    
    private void updateTextApp(View view) {
    	if (view != null) {
    		Button text = (Button)view;
    		text.setText(R.string.theme_app_category);
    	}
    }
    
    private void setCustomTitle(String title) {
    	// Depends on the custom title layout being installed in onCreate; before that, the title
    	// view would not be found.
    	TextView titleTextView = (TextView) findViewById(android.R.id.title);
    	titleTextView.setText(title);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Recorded before super.onResume on every return to this screen; onKeyDown resets it to 0
		// when leaving for the weather screen.
		WeatherApp.lastScreen=12;
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		this.unregisterReceiver(selBugActReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void gotoWeatherScreen() {
    	
    	Intent intent = new Intent();
    	intent.setClass(this, WeatherApp.class);
    	intent.putExtra("ACTION", "ACT_SETTING");
    	// NEW_TASK is set before startActivity; the extra ACTION=ACT_SETTING goes to WeatherApp.
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean breaked = false;
		
		System.out.println("from : " + from + " keyCode : " + keyCode);
		
		// Only when the screen was launched with the action "com.pellanex.fromapp" does Back open
		// the weather screen and finish this one; with any other action, or none, the key goes to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && from != null && from.trim().equals("com.pellanex.fromapp")){
			
			WeatherApp.lastScreen = 0;
			gotoWeatherScreen();
			finish();
			
			// Returning true marks the key as consumed, so the default Back handling does not also
			// run.
			breaked = true;
		}
		
		if (!breaked)
			breaked = super.onKeyDown(keyCode, event);
		
		return breaked;
	}
}
