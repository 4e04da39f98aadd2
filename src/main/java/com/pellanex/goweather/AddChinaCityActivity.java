/*
 * Lets the user pick a city to add in three ways: a grid of popular cities from a string resource
 * that drills down into sub-cities from a bundled SQLite city database, prefix search of that
 * database as the user types, and a current-location button that asks for a location by broadcast
 * and offers the city it finds. Location replies come in through the broadcast receiver or a
 * background thread, and search steps run on SearchCityThread; all of them post codes to mHandler,
 * which updates views and dialogs on the UI thread. The list and grid adapters read whichever list
 * lstCur or lstGridCur points at, so setListContent or setGridContent must run before a view can
 * show new data. Every way of choosing a city ends in selectCity, which starts WeatherApp with the
 * city's name, code and type and finishes this activity.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.LocationCity;
import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.service.LocationAsync;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own listener for clicks, item taps, text changes, keys, location events and
 * dialog dismissal, so each callback checks which view or source fired before acting.
 */
public class AddChinaCityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher, View.OnKeyListener,
		LocationAsync.OnLocationConnectListener,
		LocationAsync.OnLocationCompleteListener,
		LocationAsync.OnLocationErrorListener,
		LocationAsync.OnLocationDisableListener,
		DialogInterface.OnDismissListener {
	private static final String TAG = "AddChinaCityActivity";

	/**
	 * The current-city row holds the target icon and the progress bar; onClick uses the icon's
	 * visibility to choose between starting a location request and selecting the city already
	 * found.
	 */
	private View cur_city;
	private ImageView add_cur_city_target;
	private ProgressBar progress;
	private EditText search_input;
	private ImageView search_btn;
	private ImageButton search_dummy;
	private ListView list;
	private GridView grid;

	private LayoutInflater inflater;
	private LocationCity curCity;
	private LocationAsync mLocationManager;
	/**
	 * Points at the list the ListView adapter shows; onKeyDown compares it by reference with
	 * lstPopular.
	 */
	private ArrayList<PlaceInfo> lstCur; // list
	/**
	 * Holds the first pass of server results between handler code 2 and code 7, which merges it
	 * with the second pass and then empties it.
	 */
	private ArrayList<PlaceInfo> templist;// temp list
	/**
	 * Points at the list the grid adapter shows; whether it is lstPopular or lstPopularSub decides
	 * if a grid tap drills down or selects a city.
	 */
	private ArrayList<PlaceInfo> lstGridCur; // grid
	private ArrayList<PlaceInfo> lstPopular;
	private ArrayList<PlaceInfo> lstSearch;
	/**
	 * Rebuilt from the database on every tap of a popular entry.
	 */
	private ArrayList<PlaceInfo> lstPopularSub;
	/**
	 * Filled by SearchCityThread.getSearchCity from server XML and read on the UI thread by
	 * handler codes 2 and 7.
	 */
	private ArrayList<PlaceInfo> lstSearchResult;
	private ListAdapter list_adapter;
	private GridAdapter grid_adapter;

	private TextView lstLable;
	private ProgressDialog loadingDialog;

	private View loading;
	/**
	 * These three search types decide which handler code SearchCityThread.run posts.
	 */
	private static final int SEARCH_GEO = 0;
	private static final int SEARCH_LS = 1;
	private static final int SEARCH_LOCAL = 2;
	private String curSearchText;
	private SearchCityThread search;
	private PopupWindow loading_layer;
	/**
	 * Set in onDestroy so that handler messages arriving late do not open dialogs on a finishing
	 * activity.
	 */
	private boolean bDestroy = false;
	/**
	 * Opened lazily through openDatabase on the first query, reopened if it has been closed, and
	 * closed in onDestroy.
	 */
	private SQLiteDatabase database;

	/**
	 * Runs every UI update for location and search results on the main thread; background threads
	 * and the broadcast receiver post message codes here instead of touching views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A non-empty city name means a location was resolved and a confirm dialog offers to
			// add it; otherwise a failure message is shown. Both branches hide the progress bar,
			// show the target icon again, and re-setting the click listener also makes the row
			// clickable after onClick disabled it.
			case 1: // result of the current location request
				if (curCity != null && curCity.getCityName() != null
						&& curCity.getCityName().length() != 0) {
					cur_city.setOnClickListener(AddChinaCityActivity.this);
					progress.setVisibility(View.GONE);
					add_cur_city_target.setVisibility(View.VISIBLE);
					if (!bDestroy) {
						Util.showUpdateInfoDialog(AddChinaCityActivity.this,
								getString(R.string.addcity_title_curcity_label),
								String.format(getString(R.string.addcity_gps_result_ok),
										curCity.getCityName()),
								R.string.addcity_gps_add_button, android.R.string.cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int which, Object data) {
										// curCity is checked again because a later broadcast can
										// set it to null before the user presses the button.
										if (which == DialogInterface.BUTTON_POSITIVE && curCity != null) {
											selectCity(curCity.getCityName(),
													curCity.getYahooCode(), 1);
										}
									}
								}, false);
					}
				} else {
					progress.setVisibility(View.GONE);
					add_cur_city_target.setVisibility(View.VISIBLE);
					cur_city.setOnClickListener(AddChinaCityActivity.this);
					if (!bDestroy) {
						// The server-error text is chosen only when the receiver flagged a server
						// failure, and the flag is cleared so the next attempt starts with the
						// generic message.
						int msgId = isNetWork_EX ? R.string.addcity_gps_server_no
								: R.string.add_city_summary;
						isNetWork_EX = false;
						Util.showLangMessageDialog(AddChinaCityActivity.this, null,
								getString(msgId), null);
					}
				}
				break;
			// First server pass: results go to both the shown list and templist, then a second
			// SEARCH_LS pass starts for curSearchText with the loading dialog shown again, so that
			// code 7 can merge both passes.
			case 2:
				lstSearch.clear();
				for (int i = 0; i < lstSearchResult.size(); i++) {
					PlaceInfo pi = lstSearchResult.get(i);
					lstSearch.add(pi);
					templist.add(pi);
				}
				setListContent(lstSearch);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showHideSearchTip(false);
				search = null;
				search = new SearchCityThread(curSearchText, SEARCH_LS);
				search.start();
				if (loadingDialog != null) {
					loadingDialog.setTitle(getResources().getString(
							R.string.addcity_search_dialog_title));
					loadingDialog.setMessage(getResources().getString(
							R.string.addcity_serach_dialog_content));
					loadingDialog.show();
				}
				break;
			// No result: the list empties, which makes the adapter show its single placeholder
			// row, and the search tips become visible.
			case 3:
				lstSearch.clear();
				setListContent(lstSearch);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showHideSearchTip(true);
				break;
			case 4:// server error 
				// Clears the list and hides the tips so that only the error toast remains.
				lstSearch.clear();
				setListContent(lstSearch);
				Util.showInfo(AddChinaCityActivity.this,
						R.string.addcity_search_server_error);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showHideSearchTip(false);
				break;
			// msg.obj carries the search text from a SEARCH_LOCAL pass that found nothing; the
			// dialog is dismissed and then shown again with the search title and message while the
			// SEARCH_LS pass runs.
			case 5:
				String content = (String) msg.obj;
				search = null;
				log("search ls server " + content);
				search = new SearchCityThread(content, SEARCH_LS);
				search.start();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (loadingDialog != null) {
					loadingDialog.setTitle(getResources().getString(
							R.string.addcity_search_dialog_title));
					loadingDialog.setMessage(getResources().getString(
							R.string.addcity_serach_dialog_content));
					loadingDialog.show();
				}
				break;
			// Starts a SEARCH_GEO pass for the text in msg.obj without changing the dialog.
			case 6:
				String contentGeo = (String) msg.obj;
				search = null;
				search = new SearchCityThread(contentGeo, SEARCH_GEO);
				search.start();
				break;
			// Removes from the second pass every entry whose yahooCode equals, ignoring case, the
			// code of any entry in templist; j-- keeps the index on the element that slid into the
			// removed slot. Example: templist codes [A, B] and results [B, C, b] leave results
			// [C], so lstSearch becomes [A, B, C].
			case 7:
				for (int i = 0; i < templist.size(); i++) {
					PlaceInfo pi = templist.get(i);
					log("7 place = " + pi.cityName);
					for (int j = 0; j < lstSearchResult.size(); j++) {
						if (lstSearchResult.get(j).yahooCode
								.equalsIgnoreCase(pi.yahooCode)) {
							lstSearchResult.remove(j);
							j--;
						}
					}
				}
				lstSearch.clear();
				for (int i = 0; i < templist.size(); i++) {
					PlaceInfo pi = templist.get(i);
					log("777 place = " + pi.cityName);
					lstSearch.add(pi);
				}
				for (int i = 0; i < lstSearchResult.size(); i++) {
					PlaceInfo pi = lstSearchResult.get(i);
					lstSearch.add(pi);
				}
				setListContent(lstSearch);
				// Removes from the end until templist is empty, so the next search starts without
				// stale first-pass entries.
				while (templist.size() > 0) {
					templist.remove(templist.size() - 1);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				showHideSearchTip(false);
				break;
			// Location failed: restores the row and shows the no-result message; there is no
			// break, so control falls into default, which only breaks.
			case 8:
            	progress.setVisibility(View.GONE);
				add_cur_city_target.setVisibility(View.VISIBLE);
				cur_city.setOnClickListener(AddChinaCityActivity.this);
				if (!bDestroy) {
					Util.showLangMessageDialog(AddChinaCityActivity.this, null,
							getString(R.string.addcity_gps_result_no), null);
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Set by the receiver when the location server fails, read and cleared by handler code 1, and
	 * cleared again in onStop.
	 */
	private boolean isNetWork_EX = false;
    /**
     * True only between the user's location tap and the first reply broadcast; each reply branch
     * acts only while it is true and then clears it, so duplicate replies and replies after onStop
     * are ignored.
     */
    private boolean isLocationWorking = false;
	
	/**
	 * 接收 service 的广播信息
	 */

	private BroadcastReceiver addChinaCityReceiver = new BroadcastReceiver() {
		// Dispatches on the action string; every action tested here is registered in onCreate.
		// Exceptions from the Global dialog helpers are swallowed so a failed dialog cannot crash
		// the receiver.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 显示对话框实现需要的方法
			if (action.equals("showToAddCityActS")) {

				// 显示 一般 输入对话框
				int selectedLocationWay = intent.getIntExtra("type", 2);
				try {
					Global.showToAddCityActS(
							AddChinaCityActivity.this, selectedLocationWay);
				} catch (Exception exception) {
				}

			} else if (action.equals("showToAddCityActD")) {

				// The dialog is shown only when Global.getMyLocationStatus reports true.
				if (Global.getMyLocationStatus(AddChinaCityActivity.this)) {

					// 显示 d判斷 輸入對話框
					int selectedLocationWay = intent.getIntExtra("type", 2);

					try {
						Global.showToAddCityActD(AddChinaCityActivity.this,
								selectedLocationWay);
					} catch (Exception exception) {
					}

				}

			} else if (action.equals("showSelectCityAlertDialog")) {
				if (Global.getMyLocationStatus(AddChinaCityActivity.this)) {
					// 多小地点对话框显示

					String[] nameArray = intent.getStringArrayExtra("strings");
					try {
						Global.showSelectAlert(AddChinaCityActivity.this,
								nameArray);
					} catch (Exception e) {

					}

				}
			} else if (action.equals("closeTheAlertDialog")) {
				Global.closeAlert();

			}

			
			else if (action.equals("addCityActRequestLocationNull")) {
				
				// No location at all leads to handler code 8 and its no-result message.
				if (isLocationWorking) {
					
					mHandler.sendEmptyMessage(8);
					
					isLocationWorking = false;
					
				}

			}
			else if (action.equals("addCityActRequestLocationCityNull")) {
				
				// goweather服务器上没有此城市信息
                if (isLocationWorking) {
					
					// Setting curCity to null makes handler code 1 take its failure branch with
					// the generic message.
					curCity = null;
					
					mHandler.sendEmptyMessage(1);
					
					isLocationWorking = false;
					
				}
				
			}
			else if (action.equals("addCityActRequestLocationNetWork_EX")) {
				
				//服务器异常
				
				if (isLocationWorking) {
					
					// Same as the branch above, but isNetWork_EX makes code 1 show the
					// server-error message.
					curCity = null;
					isNetWork_EX = true;
					mHandler.sendEmptyMessage(1);
					
					isLocationWorking = false;
					
				}
				
			}
			
		    else if (action.equals("addCityActRequestLocationResult")) {
				
		    	if (isLocationWorking) {
		    		
		    		// The located city is built with type 1 from the name and code extras; handler
		    		// code 1 then offers it in a confirm dialog.
		    		String city_name = intent.getStringExtra("city_name");
					
					String yahoo_code = intent.getStringExtra("yahoo_code");
					
		    		curCity =  new LocationCity(city_name, "", "", "","",yahoo_code,1);
		    		
					mHandler.sendEmptyMessage(1);
					
					isLocationWorking = false;
					
				}
				
			}
//通知切换
            
            else if (action.equals("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY")) {
            	
            	// The default of -1 matches no case, so no toast is shown when the extra is
            	// missing.
            	int location_way = intent.getIntExtra("switch_location_way", -1);
            	
            	switch(location_way){
            	
            	case 1:
            		
            		 Toast.makeText(AddChinaCityActivity.this, R.string.cell_to_network, Toast.LENGTH_SHORT).show();
            		
            	    break;
            	case 2:
            	
            		
            		Toast.makeText(AddChinaCityActivity.this, R.string.network_to_gps, Toast.LENGTH_SHORT).show();
            		
            		break;
            		
            	case 3:
            		Toast.makeText(AddChinaCityActivity.this, R.string.cell_to_gps, Toast.LENGTH_SHORT).show();
            		
            		break;	
            	}
            }
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver is registered before the views are built so that location replies can never
		// find it unregistered; onDestroy removes it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("showToAddCityActS");
		
		filter.addAction("showToAddCityActD");
		
		filter.addAction("showSelectCityAlertDialog");

		filter.addAction("closeTheAlertDialog");
		
		filter.addAction("addCityActRequestLocationNull");
		
		
		filter.addAction("addCityActRequestLocationNetWork_EX");
		
		filter.addAction("addCityActRequestLocationCityNull");
		
		filter.addAction("addCityActRequestLocationResult");		
		
		filter.addAction("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
		
		Global.registerAppReceiver(this, addChinaCityReceiver, filter);
		

		
		inflater = this.getLayoutInflater();
		setContentView(R.layout.act_add_china_city_layout);
		View titleBack = findViewById(R.id.title_bg);
		
       
        // A theme other than the default and the empty name loads its drawables from the theme
        // package; each drawable is applied only when its id is non-zero, so otherwise the
        // layout's own background stays.
        if(!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme") && !(Global.strCurrentThemeSkin.equals(""))){
        	
        	bgView=findViewById(R.id.act_add_china_city_root);
        	
            ThemeManager.getInstance(this).resetThemePackage( this,Global.strCurrentThemeSkin);
        	
        	int imgId=ThemeManager.getInstance(this).getRdrawableId("edit_add_bg",Global.strCurrentThemeSkin);

            if(bgView!=null && imgId!=0){
            	bgView.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_bg",Global.strCurrentThemeSkin));
        	}

            //增加背景图设置
            int titleBgId=ThemeManager.getInstance(this).getRdrawableId("edit_add_title_bg",Global.strCurrentThemeSkin);
            if(titleBgId != 0){
            	titleBack.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_title_bg",Global.strCurrentThemeSkin));
            }
        	
		}
		else{
			titleBack.setBackgroundResource(R.drawable.edit_add_title_bg);
			
		}
		
		// All four location listeners point back at this activity.
		mLocationManager = new LocationAsync();
		mLocationManager.setmOnLocationConnectListener(this);
		mLocationManager.setmOnLocationCompleteListener(this);
		mLocationManager.setmOnLocationErrorListener(this);
		mLocationManager.setmOnLocationDisableListener(this);
		cur_city = findViewById(R.id.add_china_city_title_curcity);
		cur_city.setOnClickListener(this);
		add_cur_city_target = (ImageView) cur_city
				.findViewById(R.id.add_china_city_target);
		progress = (ProgressBar) cur_city
				.findViewById(R.id.add_china_city_curcity_progress);
		search_input = (EditText) findViewById(R.id.add_china_city_search_input);
		search_input.addTextChangedListener(this);
		search_input.setOnKeyListener(this);
		search_btn = (ImageView) findViewById(R.id.add_china_city_search_submit);

		search_btn.setOnClickListener(this);
		search_dummy = (ImageButton) findViewById(R.id.add_china_city_search_dummy);

		list = (ListView) findViewById(R.id.add_china_city_list);
		list_adapter = new ListAdapter();
		list.setAdapter(list_adapter);
		list.setOnItemClickListener(this);
		// 失去焦点
		search_dummy.requestFocus();
		grid = (GridView) findViewById(R.id.add_china_city_grid);
		grid_adapter = new GridAdapter();
		grid.setAdapter(grid_adapter);
		grid.setOnItemClickListener(this);

		lstLable = (TextView) findViewById(R.id.china_popular_city_label);
		lstLable.setText(getResources().getString(
				R.string.addcity_popular_city_label));
		// The lists must exist before switchType(0) fills the popular grid below.
		lstPopular = new ArrayList<PlaceInfo>();
		lstSearch = new ArrayList<PlaceInfo>();
		lstPopularSub = new ArrayList<PlaceInfo>();
		templist = new ArrayList<PlaceInfo>();
		// set popular city

		iType = -1;

		nocityLabelV = (TextView) findViewById(R.id.add_china_city_empty_label);

		devideV = (ImageView) findViewById(R.id.add_china_city_line_devide);

		tipLabelV = (TextView) findViewById(R.id.add_china_city_search_tip_label);
		tip1V = (TextView) findViewById(R.id.add_china_city_search_tip_1);
		tip2V = (TextView) findViewById(R.id.add_china_city_search_tip_2);
		tip3V = (TextView) findViewById(R.id.add_china_city_search_tip_3);

		// Created before any search thread can run, since SearchCityThread reads its size.
		lstSearchResult = new ArrayList<PlaceInfo>();

		// iType was set to -1 above, so this call sees a change and loads the popular grid.
		switchType(0);
       
	}

	@Override
	protected void onResume() {
		// Records 4 as the last screen; leaving through onKeyDown or selectCity sets it back to 0.
		WeatherApp.lastScreen = 4;
		super.onResume();
		Global.analyticsOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.analyticsOnPause(this);
	}

	/**
	 * A visible progress bar means a location request is still running, so addCityActExit is
	 * broadcast; clearing isLocationWorking makes any later reply ignored.
	 */
	protected void onStop() {
		if (progress != null && progress.getVisibility() == View.VISIBLE) {
			sendBroadcast(new Intent("addCityActExit"));
		
		}
		
		isNetWork_EX = false;
		
		isLocationWorking = false;
		
		super.onStop();
	}

	

	/**
	 * Back undoes one level of navigation when it can: with no loading dialog, a sub-grid returns
	 * to the popular grid and a shown result list returns to the grid. Dismissing a showing
	 * loading dialog does not mark the key handled, so the activity still exits in that case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyHandled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isKeyHandled = false;
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					
				} else {
					if (lstCur != null) {
						log("lstcur = ........");
						if (lstCur != lstPopular) {
							setListContent(lstPopular);
							isKeyHandled = true;
						}
					}
				}
			} else {
				if (grid.getVisibility() == View.VISIBLE) {
					if (lstGridCur != null) {
						if (lstGridCur != lstPopular) {
							setGridContent(lstPopular);
							isKeyHandled = true;
						}
					}
				}
				if (list.getVisibility() == View.VISIBLE) {
					lstSearch.clear();
					list.setVisibility(View.GONE);
					grid.setVisibility(View.VISIBLE);
					setGridContent(lstPopular);
					isKeyHandled = true;
				}
			}
			break;
		}
		// Leaving resets lastScreen, opens EditCityActivity unless WeatherApp.fromApp is set, and
		// finishes.
		if (!isKeyHandled) {
			
			WeatherApp.lastScreen = 0;
			if (!WeatherApp.fromApp) {
				Intent intent = new Intent(this, EditCityActivity.class);
				startActivity(intent);
			}
			finish();
			
			return super.onKeyDown(keyCode, event);
		}
		// Non-back keys are passed to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Moving focus to the dummy button takes focus off the search field once the keyboard is
	 * hidden.
	 */
	private void deactivateInputBox() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
		search_dummy.requestFocus();
	}

	/**
	 * The body is empty, so every log call in this class has no effect.
	 */
	private static final void log(String msg) {
	}

	/**
	 * When the target icon is visible, a tap disables the row, shows progress and broadcasts
	 * addCityActRequestCurLocation, and the reply arrives through the receiver. Otherwise a tap
	 * selects the city already found, if any.
	 */
	@Override
	public void onClick(View v) {
		if (v == cur_city) {
			if (add_cur_city_target.getVisibility() == View.VISIBLE) {
				log("target clicked......");

				cur_city.setClickable(false);
				add_cur_city_target.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				
				isLocationWorking = true;
				
				sendBroadcast(new Intent("addCityActRequestCurLocation"));
								
			}else 
				{
				if (curCity != null) {
					selectCity(curCity.getCityName(), curCity.getYahooCode(), 1);
				}
			}
		} else if (v == search_btn) {
			log("Add city activity pressed button.......");
			// Clearing the text triggers onTextChanged with an empty string, which empties the
			// search list before the grid returns to popular cities.
			search_input.setText("");
			deactivateInputBox();
			grid.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			setGridContent(lstPopular);

		}

		
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		// A tap on a popular entry lists the database rows whose parent starts with that entry's
		// label as the sub-grid, and a tap on a sub-grid entry selects it. The label is bound as a
		// query argument with % appended for prefix matching.
		if (l instanceof GridView) {
			log("gridview click .......");
			if (lstGridCur != null) {
				if (lstGridCur.size() > 0 && position >= 0
						&& position < lstGridCur.size()) {
					PlaceInfo pi = lstGridCur.get(position);

					if (database == null || !database.isOpen()) {
						database = openDatabase();
					}
					if (pi == null) {
						log("pi is null");
					}
					if (database != null) {
						
						Cursor cursor = null;
						try{
							cursor = database
									.rawQuery("select * from city where parent like ?",
									       	new String[] { pi.label + "%" });
						}catch(IllegalStateException e)
						{
							e.printStackTrace();
							// An IllegalStateException from the query abandons the tap with no
							// change to the grid.
							return;
						}
						
						if (lstGridCur == lstPopular) {
							lstPopularSub.clear();

							while (cursor.moveToNext()) {
								String name = cursor.getString(cursor
										.getColumnIndex("name"));

								String yahoocode = cursor.getString(cursor
										.getColumnIndex("posID"));

								String parent = cursor.getString(cursor
										.getColumnIndex("parent"));
								String root = cursor.getString(cursor
										.getColumnIndex("root"));

								// Database rows map to type 1 with name as city, parent as area
								// and root as state; combineName(1) builds the display label from
								// these.
								PlaceInfo place = new PlaceInfo(1);
								place.cityName = name;
								place.areaName = parent;
								place.stateName = root;
								place.yahooCode = yahoocode;
								place.combineName(1);
								lstPopularSub.add(place);
							}

							cursor.close();
							setGridContent(lstPopularSub);
						} else if (lstGridCur == lstPopularSub) {
							// The query above also runs for sub-grid taps, and its cursor is
							// closed here without being read.
							cursor.close();
							selectCity(pi.cityName, pi.yahooCode, 1);
						}
					}
				}
			}
		} else if (l instanceof ListView) {
			if (lstCur != null) {
				if (position >= 0 && position < lstCur.size()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search_input.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					PlaceInfo pi = lstCur.get(position);
					log("select city name = " + pi.cityName
							+ " yahoocode =" + pi.yahooCode);
					// For database rows areaName holds the row's name column (see onTextChanged),
					// so the row's own name is passed with its code and type.
					selectCity(pi.areaName, pi.yahooCode, pi.iPlaceType);
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Empty text returns to the popular grid with an empty list. Any other text runs a prefix
	 * match on name, pinyin, parent and root, so typing "sh" returns every row where any of those
	 * columns starts with "sh". The list is rebuilt on each keystroke.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		log("s.toString().length() =  s " + s.toString() + " "
				+ s.toString().length());
		if (s.toString().length() == 0) {
			lstSearch.clear();
			list.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			setListContent(lstSearch);
			if (lstLable != null) {
				lstLable.setText(getResources().getString(
						R.string.addcity_popular_city_label));
			}
		} else {

			if (grid.getVisibility() == View.VISIBLE) {
				grid.setVisibility(View.GONE);
			}
			if (list.getVisibility() == View.GONE) {
				list.setVisibility(View.VISIBLE);
			}

			Cursor cursor = null;
			try {

				if (database == null || !database.isOpen()) {
					database = openDatabase();
				}
				cursor = database
						.rawQuery(
								"select * from city where name like ? or pinyin like ? or parent like ? or root like ?",
								new String[] { s.toString() + "%",
										s.toString() + "%",
										s.toString() + "%",
										s.toString() + "%" });
			} catch (Exception e) {
			}
			lstSearch.clear();
			if (cursor != null) {
				log("cursor count = " + cursor.getCount());
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor
							.getColumnIndex("name"));

					String yahoocode = cursor.getString(cursor
							.getColumnIndex("posID"));

					String parent = cursor.getString(cursor
							.getColumnIndex("parent"));
					String root = cursor.getString(cursor
							.getColumnIndex("root"));
					String id = cursor.getString(cursor
							.getColumnIndex("_id"));

					// Rows with _id up to 5000 become type 1 and higher ids type 7; for example,
					// 5000 gives 1 and 5001 gives 7. The type decides the label format and is
					// passed on as CITYTYPE.
					int cur_id = Integer.parseInt(id);
					PlaceInfo place;
					if (cur_id <= 5000) {
						place = new PlaceInfo(1);
					} else {
						place = new PlaceInfo(7);
					}
					// Here parent goes to cityName and name to areaName, the reverse of the grid
					// mapping in onItemClick.
					place.cityName = parent;
					place.areaName = name;
					place.stateName = root;
					place.yahooCode = yahoocode;

					if (cur_id <= 5000) {
						place.combineName(1);
					} else {
						place.combineName(7);
					}

					lstSearch.add(place);
				}
				cursor.close();
			}
			setListContent(lstSearch);
		}

	}

	@Override
	public boolean onKey(View v, int key, KeyEvent event) {
		// Enter pressed in the search field hides the keyboard and returns true to consume the
		// event; any other key returns false for default handling.
		boolean isDeal = false;
		if ((v == search_input) && (key == KeyEvent.KEYCODE_ENTER)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
			String content = search_input.getText().toString();

			isDeal = true;
		}
		return isDeal;
	}

	private void setGridContent(ArrayList<PlaceInfo> city) {
		setGridContent(city, null);
	}

	/**
	 * Setting the same adapter again makes the grid rebuild from the new lstGridCur; the heading
	 * always returns to the popular-city text.
	 */
	private void setGridContent(ArrayList<PlaceInfo> city, String label) {
		lstGridCur = city;
		if (lstLable != null) {

			lstLable.setText(getResources().getString(
					R.string.addcity_popular_city_label));
		}

		grid.setAdapter(grid_adapter);
	}

	private void setListContent(ArrayList<PlaceInfo> city) {
		setListContent(city, null);
	}

	/**
	 * 设置list content
	 * 
	 * @param city
	 * @param label
	 */
	private void setListContent(ArrayList<PlaceInfo> city, String label) {
		// Works like setGridContent, but for the ListView and with the search-result heading.
		lstCur = city;

		if (lstLable != null) {

			lstLable.setText(getResources().getString(
					R.string.addcity_search_result_label));
		}

		list.setAdapter(list_adapter);

	}

	/**
	 * 显示中国的热点城市
	 */

	private void setPopularCityContent() {
		// Filling happens only when the list is empty, so repeated calls add no duplicates;
		// switchType clears the list first to force a reload. Entries that PlaceInfo.parse returns
		// as null are skipped.
		if (lstPopular.size() == 0) {
			String[] region = getResources().getStringArray(
					R.array.hot_location);
			for (int k = 0; k < region.length; k++) {
				PlaceInfo pi = PlaceInfo.parse(region[k], 1);
				if (pi != null) {
					lstPopular.add(pi);
				}
			}
		}
	}

	private int iType;
	private ImageView devideV;
	private TextView tipLabelV;
	private TextView tip1V;
	private TextView tip2V;
	private TextView tip3V;
	private ForegroundColorSpan search_filter_span_style;
	private TextView nocityLabelV;
	private View bgView;

	@Override
	protected void onDestroy() {
		// Setting the flag first stops handler messages that arrive during teardown from opening
		// dialogs.
		bDestroy = true;
		if (loading_layer != null) {
			loading_layer.dismiss();
			loading_layer = null;
		}
	
		try { 
			// Close errors are ignored so that teardown always reaches unregisterReceiver.
			if (database != null && database.isOpen()) {
				database.close();
			}
		} catch (Exception e) {

		}
		unregisterReceiver(addChinaCityReceiver);
		super.onDestroy();
	}

	/**
	 * Hands the choice to WeatherApp as an ACT_ADD request with the name, code and type extras,
	 * then finishes so this screen does not stay on the back stack.
	 */
	private void selectCity(	String cityName, String yahooCode, int type) {

		WeatherApp.lastScreen = 0;
		Intent intent = new Intent();
		intent.setClass(this, WeatherApp.class);
		intent.putExtra("ACTION", "ACT_ADD");
		intent.putExtra("CITYNAME", cityName);
		intent.putExtra("CITYCODE", yahooCode);
		intent.putExtra("CITYTYPE", type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		

		finish();
	}

	/**
	 * Turns coordinates into a city: the server names the city through
	 * mLocationManager.cityParser, the local database supplies the matching row's name and posID,
	 * and handler code 1 or 8 reports the outcome.
	 */
	class GetCityThread extends Thread {
		String lat;
		String lng;

		public GetCityThread(String lat, String lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public void run() {
			String url = null;
			if (lat != null) {

				float flat, flng;
				// Each coordinate string is divided by 1000000 before it goes into the URL; for
				// example, "31230000" becomes about 31.23.
				float fFactor = Float.parseFloat("1000000");
				flat = Float.parseFloat(lat) / fFactor;
				flng = Float.parseFloat(lng) / fFactor;

				lat = String.valueOf(flat);
				lng = String.valueOf(flng);

				url  = "http://" + Global.strServerHost + "/weather/local.php?latlng=" + lat
						+ "," + lng + "&i=" + UpdateInfo.imei + "&u="+ UpdateInfo.uid +"&bn=" + UpdateInfo.platformId + "&s="
						+ Global.strAppVersion;
			}
			// The database is opened only when a URL was built; null coordinates skip to handler
			// code 8.
			SQLiteDatabase cityDb = (lat != null && url != null) ? openDatabase() : null;
			if (lat != null && url != null && cityDb != null) {
				curCity = mLocationManager.cityParser(url);
				if (curCity != null) {
					{
						// Matches rows whose name equals the lower-cased server name or whose
						// pinyin starts with it.
						Cursor cursor = cityDb
								.rawQuery(
										"select * from city where name=? or pinyin like ?",
										new String[] {
												curCity.getCityName()
														.toLowerCase(),
												curCity.getCityName()
														.toLowerCase() + "%" });
						// With one row its name and posID replace the server values. With no rows,
						// curCity keeps the server's name and code.
						if (cursor.getCount() > 0) {
							if (cursor.getCount() == 1) {
								cursor.moveToFirst();
								String name = cursor.getString(cursor
										.getColumnIndex("name"));
								String posID = cursor.getString(cursor
										.getColumnIndex("posID"));
								log("success" + name);
								curCity.setCityName(name);
								curCity.setYahooCode(posID);
								cursor.close();

							} else {
								// pick the first row whose coordinates match the integer part of the location
								int position_pot_x, position_pot_y;
								position_pot_x = lat.indexOf(".");
								position_pot_y = lng.indexOf(".");
								String x1 = lat.substring(0, position_pot_x);
								String y1 = lng.substring(0, position_pot_y);
								cursor.moveToFirst();
								String y = cursor.getString(cursor
										.getColumnIndex("y"));
								String x = cursor.getString(cursor
										.getColumnIndex("x"));

								while (!cursor.isLast()
										&& (y.indexOf(x1) < 0 || (x.indexOf(y1) < 0))) {
									cursor.moveToNext();
									y = cursor.getString(cursor
											.getColumnIndex("y"));
									x = cursor.getString(cursor
											.getColumnIndex("x"));

								}
								String name = cursor.getString(cursor
										.getColumnIndex("name"));
								String posID = cursor.getString(cursor
										.getColumnIndex("posID"));
								log("success" + name);
								curCity.setCityName(name);
								curCity.setYahooCode(posID);
								cursor.close();

							}

						} else {
							cursor.close();
						}

						// Code 1 is sent even when no row matched; the handler decides success
						// from the city name.
						mHandler.sendEmptyMessage(1);
					}

				} else {
					log("curCity = .... is null");
					mHandler.sendEmptyMessage(1);
				}

			} else {
				log("gps error = .... is null");
					mHandler.sendEmptyMessage(8);

			}
			// This handle is the thread's own connection from openDatabase, separate from the
			// activity's database field, so the thread closes it.
			if (cityDb != null) {
				cityDb.close();
			}
		}
	}

	@Override
	public void onLocationComplete(LocationAsync source, Object obj) {
		// The location provider is closed before the result is used; a result without lat or lng
		// throws inside the try, and the thread then runs with nulls and reports failure through
		// code 8.
		LocationAsync.closeGPS();
		@SuppressWarnings("unchecked")
		HashMap<String, String> location = (HashMap<String, String>) obj;
		try {
			new GetCityThread(location.get("lat").toString(), location.get("lng")
					.toString()).start();
		} catch (Exception e) {
			new GetCityThread(null, null).start();
		}
	}

	@Override
	public void onLocationConnect(LocationAsync source) {

	}

	@Override
	public void onLocationError(LocationAsync source, Exception e) {
		// Makes the row clickable again and reports no result with an OK dialog.
		cur_city.setClickable(true);
		Util.showOkMessageDialog(this, null, getString(R.string.addcity_gps_result_no), null);
	}

	@Override
	public void onLcationDisable(LocationAsync source) {
		// Restores the row as in handler code 8, but with the location-disabled message.
		progress.setVisibility(View.GONE);
		add_cur_city_target.setVisibility(View.VISIBLE);
		cur_city.setOnClickListener(this);
		if (!bDestroy) {
			Util.showLangMessageDialog(this, null,
					getString(R.string.addcity_gps_disable), null);
		}
	}

	/**
	 * Runs one search step; bCancelled is checked before the work starts and on each parser event,
	 * so cancel stops it without waiting for the network.
	 */
	class SearchCityThread extends Thread {
		private static final int STATUS_NONE = 0;
		private static final int STATUS_LOOP = 1;

		public String content;
		public int iSearchType;
		private HttpConn conn;
		private int mState;
		private boolean bCancelled;

		public SearchCityThread(String content, int iSearchType) {
			this.content = content;
			this.iSearchType = iSearchType;
			this.bCancelled = false;

		}

		public void cancel() {
			bCancelled = true;
		}

		public boolean isCancelled() {
			return bCancelled;
		}

		/**
		 * Chooses the next step from the current state of lstSearchResult: with results, SEARCH_LS
		 * posts 7 and the other types post 2; with none, SEARCH_LOCAL posts 5 carrying its text,
		 * SEARCH_LS posts 3, and SEARCH_GEO posts nothing.
		 */
		public void run() {
			if (bCancelled)
				return;

			// The search text is URL-encoded as UTF-8 into the k parameter.
			String strUrl = "http://" + Global.strServerHost + "/weather/search_city.php?k="
					+ Util.urlEncode(content, "utf-8") + "&i="
					+ UpdateInfo.imei +"&u="+ UpdateInfo.uid + "&bn=" + UpdateInfo.platformId + "&s="
					+ Global.strAppVersion;

			// 显示 列表类别

			if (lstSearchResult.size() > 0) {

				if (SEARCH_LS == iSearchType)
					mHandler.sendEmptyMessage(7);
				else
					mHandler.sendEmptyMessage(2);
			} else {
				if (iSearchType == SEARCH_LOCAL) {
					Message mess = Message.obtain();
					mess.what = 5;
					mess.obj = content;
					mHandler.sendMessage(mess);
				} else if (iSearchType == SEARCH_LS) {
					mHandler.sendEmptyMessage(3);
				}

			}

		}

		/**
		 * Routes the connection through the system's default HTTP proxy when android.net.Proxy
		 * reports one, and otherwise connects directly.
		 */
		private HttpURLConnection getURLConnection(String url) throws Exception {
			HttpURLConnection URLConn = null;
			if (Proxy.getDefaultHost() != null) {
				java.net.Proxy p = new java.net.Proxy(
						java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy
								.getDefaultHost(), Proxy.getDefaultPort()));
				URL Url = new URL(url);
				URLConn = (HttpURLConnection) Url.openConnection(p);
			} else {
				URL Url = new URL(url);
				URLConn = (HttpURLConnection) Url.openConnection();
			}
			return URLConn;
		}

		/**
		 * <xweather><result>city = 1...result = -1</result></xweather>
		 * 
		 * @param url
		 */
		private boolean getSearchCity(String url) {
			boolean bret = false;
			InputStream in = null;
			HttpURLConnection conn = null;
			boolean isGzip = false;
			try {
				if (bCancelled)
					return true;
				mState = STATUS_NONE;
				XmlPullParser pullParser;
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				pullParser = factory.newPullParser();

				conn = getURLConnection(url);

				conn.setRequestProperty("User-Agent", HttpConn.userAgent); // User-Agent
				conn
						.setRequestProperty("Accept",
								"application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6"); // Accept

				conn.setDoInput(true);
				conn.connect();
				in = conn.getInputStream();
				// The body is gzip-compressed when any header named x_enc, ignoring case, contains
				// "gzip"; null keys are skipped.
				Set hfields = conn.getHeaderFields().keySet();
				for (Iterator it = hfields.iterator(); it.hasNext();) {
					String key = (String) it.next();

					if (key != null
							&& key.equalsIgnoreCase("x_enc")
							&& conn.getHeaderField(key).indexOf("gzip") != -1) {
						isGzip = true;
					}
				}
				if (isGzip) {
					pullParser.setInput(new GZIPInputStream(in), "utf-8");
				} else {
					pullParser.setInput(in, "utf-8");
				}
				int eventType = pullParser.getEventType();
				PlaceInfo city = new PlaceInfo(2);
				in = null;
				lstSearchResult.clear();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (bCancelled)
						return true;
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.END_DOCUMENT:
						break;
					case XmlPullParser.TEXT:

						break;
					case XmlPullParser.START_TAG:
						String nodeName = pullParser.getName();
						if (nodeName.equalsIgnoreCase("result")) {
							String content = pullParser.nextText();
							if (content.equalsIgnoreCase("0")) {
								// 服务器上没有对应城市
								log("0 result from server not city found");
								return true;
							} else if (content.equalsIgnoreCase("-1")) {
								log("-1 result from server not city found");
								return true;
							}
						}
						// A loop start tag begins a new entry only when none is open, and the
						// child tags id, city, country, county, state and zip fill it. Example:
						// loop with id A and city B yields one entry with code A and name B.
						if (nodeName.equalsIgnoreCase("loop")) {
							if (mState == STATUS_NONE) {
								mState = STATUS_LOOP;
								city = new PlaceInfo(2);
							}
						}
						if (mState == STATUS_LOOP) {
							if (nodeName.equalsIgnoreCase("id")) {
								city.setYahooCode(pullParser.nextText());

							} else if (nodeName.equalsIgnoreCase("city")) {
								city.setCityName(pullParser.nextText());
							} else if (nodeName.equalsIgnoreCase("country")) {
								city.setCountryName(pullParser.nextText());
							} else if (nodeName.equalsIgnoreCase("county")) {
								city.setCountyName(pullParser.nextText());
							} else if (nodeName.equalsIgnoreCase("state")) {
								city.setStateName(pullParser.nextText());
							} else if (nodeName.equalsIgnoreCase("zip")) {
								city.setZipCode(pullParser.nextText());
							}

						}
						break;

					case XmlPullParser.CDSECT:

						break;
					case XmlPullParser.ENTITY_REF:

						break;
					case XmlPullParser.IGNORABLE_WHITESPACE:

						break;
					case XmlPullParser.PROCESSING_INSTRUCTION:

						break;
					// At the end of a loop element the label is built with combineName(2) and the
					// entry is stored; resetting mState lets the next loop tag start a fresh
					// entry.
					case XmlPullParser.END_TAG:
						nodeName = pullParser.getName();
						if (nodeName.equalsIgnoreCase("loop")) {
							mState = STATUS_NONE;
							city.combineName(2);
							lstSearchResult.add(city);
						}
						break;
					default:
						break;
					}

					eventType = pullParser.next();

				}
				bret = true;
			} catch (Exception e) {
				log("getSearchCity try catch.......");

			}

			return bret;
		}

	}

	private class ListAdapter extends BaseAdapter {
		/**
		 * A null list gives no rows, an empty list gives one placeholder row, and otherwise one
		 * row per entry.
		 */
		@Override
		public int getCount() {
			return lstCur != null ? (lstCur.size() > 0 ? lstCur.size() : 1) : 0;
		}

		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The placeholder row is disabled so it cannot be tapped; onItemClick also checks the
		 * position against the list's bounds.
		 */
		@Override
		public boolean isEnabled(int position) {
			return (lstCur != null && lstCur.size() > 0) ? true : false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (lstCur != null && lstCur.size() > 0) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.addcity_list_item_layout, parent, false);
				}

				PlaceInfo pi = lstCur.get(position);
				TextView textV = (TextView) convertView
						.findViewById(R.id.addcity_list_item_title);
				ImageView more = (ImageView) convertView
						.findViewById(R.id.addcity_list_item_more);
				// Everything after the first ", " is drawn gray. Example: "Foo, Bar" gives index
				// 3, so characters 5 to 8 ("Bar") turn gray; without ", " the index is -1 and
				// graying starts at character 1.
				int keywordLen = pi.label.indexOf(", ");
				SpannableStringBuilder builder = new SpannableStringBuilder(
						pi.label);
				ForegroundColorSpan HighlightSpan = new ForegroundColorSpan(
						Color.GRAY);
				builder.setSpan(HighlightSpan, keywordLen + 2,
						pi.label.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				textV.setText(builder);
				more.setVisibility(View.GONE);
			} else if (lstCur != null && lstCur.size() == 0) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.addcity_list_item_layout, parent, false);
				}

				TextView textV = (TextView) convertView
						.findViewById(R.id.addcity_list_item_title);
				ImageView more = (ImageView) convertView
						.findViewById(R.id.addcity_list_item_more);

				// The placeholder shows this fixed string, all in gray.
				String content_no_found = new String("没有找到, 请重新尝试搜索");
				SpannableStringBuilder builderNullResult = new SpannableStringBuilder(
						content_no_found);
				ForegroundColorSpan highlightSpanNullResult = new ForegroundColorSpan(
						Color.GRAY);
				builderNullResult.setSpan(highlightSpanNullResult, 0,
						content_no_found.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				textV.setText(builderNullResult);
				more.setVisibility(View.GONE);
			} else {
				// Reached only when lstCur is null, and then getCount returns 0, so no row asks
				// for a view.
				convertView = null;
			}
			return convertView;
		}
	}

	/**
	 * Popular entries show their label and sub-grid entries show their city name; grid cells are
	 * recycled through convertView.
	 */
	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return lstGridCur != null ? lstGridCur.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (lstGridCur != null && lstGridCur.size() > 0) {

				if (convertView == null) {
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.grid_city_item,
								parent, false);
					}
				}
				TextView label = (TextView) convertView
						.findViewById(R.id.text);
				PlaceInfo pi = lstGridCur.get(position);
				log("position = " + position);
				if (lstGridCur == lstPopular) {
					label.setText(pi.label);
				} else if (lstGridCur == lstPopularSub) {
					label.setText(pi.cityName);
				}
			} else {
				convertView = null;
			}

			return convertView;
		}

	}

	/**
	 * INVISIBLE keeps the tip views' layout space, so hiding them does not shift the screen.
	 */
	private void showHideSearchTip(boolean isShow) {
		if (isShow) {

			nocityLabelV.setVisibility(View.VISIBLE);
			devideV.setVisibility(View.VISIBLE);
			tipLabelV.setVisibility(View.VISIBLE);
			tip1V.setVisibility(View.VISIBLE);
			tip2V.setVisibility(View.VISIBLE);
			tip3V.setVisibility(View.VISIBLE);
		} else {
			nocityLabelV.setVisibility(View.INVISIBLE);
			devideV.setVisibility(View.INVISIBLE);
			tipLabelV.setVisibility(View.INVISIBLE);
			tip1V.setVisibility(View.INVISIBLE);
			tip2V.setVisibility(View.INVISIBLE);
			tip3V.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Highlights the first case-insensitive match of keyword in green. Example: "Shanghai" with
	 * keyword "hai" has its match at index 5, so characters 5 to 8 are colored; without a match
	 * the text is set plain.
	 */
	private void setTextWithHighlight(TextView tv, String content,
			String keyword) {
		int keywordLen = content.toLowerCase().indexOf(keyword.toLowerCase());
		if (keywordLen >= 0) {
			if (search_filter_span_style == null) {
				search_filter_span_style = new ForegroundColorSpan(0xff40ff40);
			}
			SpannableStringBuilder builder = new SpannableStringBuilder(content);

			builder.setSpan(search_filter_span_style, keywordLen, keywordLen
					+ keyword.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(builder);
		} else {
			tv.setText(content);
		}
	}

	/**
	 * Builds the dialog with the title, message and dismiss listener but does not show it.
	 */
	public ProgressDialog createLoadingDialog(Context context, String title,
			String msg, DialogInterface.OnDismissListener dismissListener) {
		ProgressDialog loadingDlog = new ProgressDialog(context);
		loadingDlog.setTitle(title);
		loadingDlog.setMessage(msg);
		loadingDlog.setOnDismissListener(dismissListener);
		return loadingDlog;
	}

	/**
	 * Reloads the popular list only when the type changes, so repeated calls with the same type
	 * keep the current grid.
	 */
	private void switchType(int type) {
		if (iType != type) {
			iType = type;
			lstPopular.clear();
			setPopularCityContent();
			setGridContent(lstPopular);
		}
	}

    @Override
    public void onDismiss(DialogInterface arg0) {
        
    }

    /**
     * Deletes the file at the given path only when the installed package's versionCode equals 55;
     * openDatabase then copies a fresh database in because the file is missing.
     */
    private void deleteOldCityDB(String oldCityDBFile)
    {
        PackageManager packageManager = this.getPackageManager();
        try
        {
            if (packageManager.getPackageInfo(this.getPackageName(), 0).versionCode == 55)
            {
                File dbFile = new File(oldCityDBFile);
                if (dbFile.exists())
                {
                    dbFile.delete();
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
	
	/**
	 * Synchronized because both the UI thread and GetCityThread call it. It creates the files/city
	 * directory, deletes another database file there, copies R.raw.go_city when go_city.db is
	 * missing, and opens that file. Each call returns a new handle that the caller must close, or
	 * null after any exception.
	 */
	private synchronized SQLiteDatabase openDatabase() {
		SQLiteDatabase db = null;
		try {
			String basePath = this.getFilesDir() + "/city";
			String path = basePath + "/" + "go_city.db";
			File basePathFile = new File(basePath);
			if (!basePathFile.exists()) {
				basePathFile.mkdir();
			}
			
			File miuiCityFile = new File(basePath + "/" + "miui_city.db");
            if (miuiCityFile.exists())
            {
                miuiCityFile.delete();
            }
            deleteOldCityDB(path);
			
			File f = new File(path);
			if (!f.exists()) {
				// copy the bundled city database on first use
				Global.copyRawResource(this, R.raw.go_city, f);
			}
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
}
