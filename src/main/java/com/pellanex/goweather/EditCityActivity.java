/*
 * Screen that lists the saved cities and lets the user delete, rename, drag to reorder and pick a
 * default city, and also switch the automatic location entry on, off or refresh it. Each row is an
 * ItemPack wrapping a City from Global, and setListContent rebuilds the rows from Global's list.
 * Edits go to WeatherApp.instance and Global. The stored wallpaper, notification and widget city
 * indices are then moved to follow the change, and broadcasts tell those components to refresh. A
 * drag works on a copy of the rows, which is committed to lstItem only on drop; a handler message
 * then applies the move to the app's own list. Location lookups are started by broadcast, and
 * locationReceiver restores the location row when a result or error comes back.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.DragList;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.EngLogDebug;
import com.pellanex.goweather.util.Util;
import com.pellanex.goweather.wallpaper.GoWallpaperService;
import com.pellanex.goweather.widget.WeatherMWidgetProvider;
import com.pellanex.goweather.widget.WeatherSWidgetProvider;
import com.pellanex.goweather.widget.WeatherWidgetProvider;

import java.util.ArrayList;

/**
 * The activity is its own listener, so one onClick and one onLongClick serve the toolbar, the
 * location row and every list row; they tell views apart by identity and by view tags.
 */
public class EditCityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener, DragList.IDragEventListener, SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "EditCityActivity";
	
	private static EngLogDebug logger = EngLogDebug.getInstance();
	
	private static final void log(String s) {
	}
	
	// TAGs for list items
	private static int TAG_ITEM_DELETE = 1;		
	/**
	 * These starting values are replaced in onCreate with resource ids before any row is bound,
	 * because View.setTag(int, Object) only accepts keys that are application resource ids.
	 */
	private static int TAG_ITEM_FAV	= 2;
	
	private DragList list;
	private ListAdapter list_adapter;
	private LayoutInflater inflater;
	
	private View add_city;
	
	private View del_city;
	private TextView del_counter;
	
	/**
	 * Rows in display order; setListContent builds them so that index i wraps Global.getCity(i).
	 */
	private ArrayList<ItemPack> lstItem;
	/**
	 * Non-null only while a drag is in progress: a copy of lstItem that is reordered live, which
	 * the adapter reads instead of lstItem.
	 */
	private ArrayList<ItemPack> lstItemReorder;
	/**
	 * Drag start row and current row of the dragged item inside lstItemReorder; resetReorderVars
	 * sets both to -1 between drags.
	 */
	private int iDragStartPos;
	private int iDragReorderPos;
	
	private RelativeLayout location_rly;
	private ImageButton location_refresh;
	private TextView location_address_tv;
	private ProgressBar location_loading;
	
	/**
	 * Decoded once in onCreate and shared by every row's delete and default icons.
	 */
	private Bitmap bmpDeleteOn;
	private Bitmap bmpDeleteOff;
	private Bitmap bmpFavOn;
	private Bitmap bmpFavOff;

	private View bgView = null;
	
    AssetManager am = null;
    AssetFileDescriptor afd = null;
    
    private String cityCode = "";
    
    // Message 1 applies the reorder after a drop
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			changeOrder();
    			break;
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// Two reusable toasts, so a repeated tap cancels the previous message and replaces it
		// instead of queuing another one.
		lc_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		name_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		
		// The receiver is registered here and removed in onDestroy, so location replies update the
		// row for the activity's whole lifetime, including while it is paused.
		IntentFilter filter = new IntentFilter();
		filter.addAction("myLocationCityInfoIsChanged");
		filter.addAction("removeViewForMyLocation");
		filter.addAction("showToAddCityActS");
		filter.addAction("showToAddCityActD");
		filter.addAction("showSelectCityAlertDialog");
		filter.addAction("closeTheAlertDialog");
		filter.addAction("myLocationCityInfoIsNotChangedAndThreadOver");
		filter.addAction("com.pellanex.goweather.nonetwork");
		filter.addAction("com.pellanex.goweather.generalerror");
		filter.addAction("com.pellanex.goweather.updatedweather");
		filter.addAction("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY");
	    Global.registerAppReceiver(this, locationReceiver, filter);
	    
		// Get tag ids for list items
		TAG_ITEM_DELETE= R.integer.edit_item_delete;
		TAG_ITEM_FAV= R.integer.edit_item_fav;
		
		inflater= getLayoutInflater();
	    
	    setContentView(R.layout.act_edit_city_layout);
	    View bar = findViewById(R.id.title_bg);
		
		// An empty skin name counts as the default theme. For any other skin, each themed drawable
		// is applied only when its id lookup returns non-zero; otherwise the layout's own
		// background stays.
		if (!(Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) && 
				!(Global.strCurrentThemeSkin.equals(""))) {
			// it's not a default theme

			bgView = (View)findViewById(R.id.act_edit_city_root);
			ThemeManager tm = ThemeManager.getInstance(this);
			tm.resetThemePackage(this, Global.strCurrentThemeSkin);
			int bgId = tm.getRdrawableId("edit_add_bg", Global.strCurrentThemeSkin);
			if (bgView != null && bgId != 0) {
				bgView.setBackgroundDrawable(tm.getRDrawable("edit_add_bg", Global.strCurrentThemeSkin));

			}
			int titleBgId = tm.getRdrawableId("edit_add_title_bg", Global.strCurrentThemeSkin);
			if(titleBgId != 0){
				bar.setBackgroundDrawable(tm.getRDrawable("edit_add_title_bg", Global.strCurrentThemeSkin));
			}
		} else {
			// default theme: use the original title background
			bar.setBackgroundResource(R.drawable.edit_add_title_bg);
		}
	    
		bmpDeleteOn= BitmapFactory.decodeResource(getResources(), R.drawable.edit_delete_on);
		bmpDeleteOff= BitmapFactory.decodeResource(getResources(), R.drawable.edit_delete_off);
		bmpFavOn= BitmapFactory.decodeResource(getResources(), R.drawable.edit_fav_on);
		bmpFavOff= BitmapFactory.decodeResource(getResources(), R.drawable.edit_fav_off);

		add_city= (View)findViewById(R.id.edit_city_add);
		add_city.setOnClickListener(this);
		
		del_city= (View)findViewById(R.id.edit_city_delete);
		del_city.setOnClickListener(this);
		del_counter= (TextView)findViewById(R.id.edit_city_delete_count);
		
		// DragList reports touch, drag, over and drop events to the IDragEventListener methods
		// further down; the translucent dark ColorDrawable is passed as its drag item background.
		list= (DragList)findViewById(R.id.edit_city_list);
		list_adapter= new ListAdapter();
		list.setOnItemClickListener(this);
		list.setDragEventListener(this);
		list.setDragItemBg(new ColorDrawable(0xB0202020));
		
		location_rly= (RelativeLayout) findViewById(R.id.my_location_rly);
		location_rly.setOnClickListener(this);
		location_rly.setOnLongClickListener(this);
		location_refresh= (ImageButton)findViewById(R.id.my_location_refresh);
		// The refresh button shows the on or off icon for the saved location status and can be
		// clicked only while location is enabled.
		location_refresh.setImageResource(Global.getMyLocationStatus(EditCityActivity.this) ? R.drawable.location_on : R.drawable.location_off);
		location_refresh.setOnClickListener(this);
		location_refresh.setClickable(Global.getMyLocationStatus(EditCityActivity.this));
		location_address_tv= (TextView)findViewById(R.id.my_location_address);
		location_loading= (ProgressBar) findViewById(R.id.my_location_progress);
		if(Global.getMyLocationStatus(EditCityActivity.this)){
			location_address_tv.setText(""+(Global.getCurCityName(this).equals("") ? "" : Global.getCurCityName(this)));
			// While a lookup is still running, the stored current-city name equals one of these
			// two literals. The row then shows the spinner and blocks long-click until
			// locationReceiver restores it.
			if("正在定位...".equals(Global.getCurCityName(this)) || "Locating...".equals(Global.getCurCityName(this))){
				location_rly.setLongClickable(false);
				location_refresh.setVisibility(View.GONE);
				location_loading.setVisibility(View.VISIBLE);
			}
		}else{
			location_address_tv.setText(R.string.disable);
		}
		
		// lstItem must exist before setAdapter, because the adapter's getCount reads it.
		lstItem= new ArrayList<ItemPack>();
		list.setAdapter(list_adapter);
		
		// The list is also rebuilt in onStart and onResume, so cities added on the add-city
		// screens show up when the user comes back.
		setListContent();
	}
	

	/**
	 * The media-player and surface callbacks required by the implemented interfaces all have empty
	 * bodies.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
	}
	
	/**
	 * Set by the OK button of the settings prompt just before the system location-source settings
	 * open, so that the next onResume finishes enabling location.
	 */
	private boolean gps_network_setting = false;
	
	@Override
	protected void onResume() {
		
		// Returning from the location source settings
		if (gps_network_setting) {
			// On return, location is enabled whether or not the user actually turned a provider
			// on. The steps mirror getMyLocationInfo, except that the label keeps the stored city
			// name and the city list is saved when it is empty.
			WeatherApp.setBChanged(true);
			Global.saveBooleanSetting(EditCityActivity.this, "enableMyLocation", true);
			WeatherApp.setBThemeChanged(true);
			sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
			
			location_address_tv.setText(""+(Global.getCurCityName(this).equals("") ? "" : Global.getCurCityName(this)));
			
			isOpeningMyLocation = true;
			Global.saveBooleanSetting(EditCityActivity.this, "isOpeningMyLocation", true);
			
			Global.analyticsOnEvent(EditCityActivity.this, "MY_LOCATION_STATUS", "EditAct Open MyLocation");
			Global.analyticsOnEvent(EditCityActivity.this, "MY_LOCATION_STATUS", "_MyLocation Enable");
			
			Intent addViewIntent = new Intent("addViewForMyLocation");
			sendBroadcast(addViewIntent);
			
			Intent bIntent= new Intent("getMyLocationCityInfo");
			bIntent.putExtra("request_type", "5");
			sendBroadcast(bIntent);
			
			// With no saved cities, the wallpaper, notification and widget indices are all set to
			// 100. The disable path later moves any index equal to 100 back to 0.
			if (Global.getCityCount()<=0) {
				Global.setICurNotificationCity(EditCityActivity.this, 100);
				Global.setICurWallpaperCity(EditCityActivity.this, 100);
				Global.setICurWidgetCity(EditCityActivity.this, 100);
				Global.saveCityList(EditCityActivity.this);
			}
			location_rly.setLongClickable(false);
			location_refresh.setImageResource(R.drawable.location_on);
			location_refresh.setVisibility(View.GONE);
			location_loading.setVisibility(View.VISIBLE);
		}
		// Cleared on every resume, so the block above runs only once per trip to the settings
		// screen.
		gps_network_setting = false;
		
		// WeatherApp.lastScreen holds 5 while this screen is showing; Back sets it to 0.
		WeatherApp.lastScreen = 5;
		super.onResume();
		Global.analyticsOnResume(this);
		setListContent();
	}

	@Override
	protected void onPause() {
		// Cancels a pending long-press hint so that it does not remain on screen after the
		// activity is left.
		try {
			lc_toast.cancel();
		} catch (Exception e2) {
		}
		super.onPause();
		Global.analyticsOnPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setListContent();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it starts WeatherApp in a new task with the ACT_SETTING extra and
		// finishes this activity. Every other key falls through to the default handling.
		boolean bDone= true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			WeatherApp.lastScreen = 0;
			
			gotoWeatherScreen();
			finish();
			break;
		default:
			bDone = super.onKeyDown(keyCode, event);
			break;
		}
		
		return bDone;
	}

	private Toast lc_toast;
	private  Toast name_toast;
	
	/**
	 * Handles the two-item location menu opened from onLongClick: item 0 enables location and item
	 * 1 disables it. Each branch does nothing when location is already in the requested state.
	 */
	private DialogInterface.OnClickListener dia_list_clickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			switch (which) {
			case 0:
				//Enable MyLocation
				if(!Global.getMyLocationStatus(EditCityActivity.this)){
					// When neither the GPS nor the network provider is on, the user is offered the
					// system settings. OK sets gps_network_setting so that onResume completes
					// enabling on return, while Cancel enables location at once anyway.
					if(!Global.gpsIsEnabled(EditCityActivity.this) && !Global.networkIsEnabled(EditCityActivity.this)){//no gps and no net
						Global.saveBooleanSetting(EditCityActivity.this, "enableMyLocation", false);
						AlertDialog dialog_set = new AlertDialog.Builder(EditCityActivity.this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.to_setting)
						.setMessage(R.string.to_setting_summary)
						.setCancelable(false)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								gps_network_setting = true;
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getMyLocationInfo();
							}
						})
						.show();
					}else{
						getMyLocationInfo();
					}
				}
				break;
			case 1:
				//Disable MyLocation
				if(Global.getMyLocationStatus(EditCityActivity.this)){
					// Disabling is allowed only when at least one saved city exists; otherwise a
					// toast reports that the list is empty and nothing changes.
					if(Global.getCityCount()>0){
						Global.analyticsOnEvent(EditCityActivity.this, "MY_LOCATION_STATUS", "_MyLocation Disable");
						
						Intent removeViewIntent = new Intent("removeViewForMyLocation");
						sendBroadcast(removeViewIntent);
						WeatherApp.setBChanged(true);
						Global.saveBooleanSetting(EditCityActivity.this, "enableMyLocation", false);
						
						Intent widget_intent = new Intent("com.medizwoz.weather.widgetrefresh");
						sendBroadcast(widget_intent);
						
						Global.resetLocationMsg(EditCityActivity.this);
						
						location_refresh.setClickable(false);
						location_refresh.setImageResource(R.drawable.location_off);
						location_address_tv.setText(R.string.disable);
						boolean wallpaperenable = Global.loadBooleanSetting(EditCityActivity.this, "wp_enable", true);
						boolean wgenable = Global.loadBooleanSetting(EditCityActivity.this, "wg_enable", true);
						boolean swgenable = Global.loadBooleanSetting(EditCityActivity.this, "swg_enable", true);
						boolean mwgenable = Global.loadBooleanSetting(EditCityActivity.this, "mwg_enable", true);
						// Each of the wallpaper, widget and notification indices that still equals
						// 100 is moved to 0. Its refresh broadcast, marked with isMyLocation
						// "not", is sent only when that component is enabled.
						if (Global.getICurWallpaperCity(EditCityActivity.this)==100) {
							Global.setICurWallpaperCity(EditCityActivity.this, 0);
							if (wallpaperenable) {
								Intent intent2 = new Intent("com.pellanex.goweather.wallpaperdefcity");
								intent2.putExtra("isMyLocation", "not");
					            sendBroadcast(intent2);
							}
			            }
						if (Global.getICurWidgetCity(EditCityActivity.this)==100) {
							Global.setICurWidgetCity(EditCityActivity.this, 0);
							if (wgenable || swgenable || mwgenable) {
								Intent intent3 = new Intent("com.pellanex.goweather.widgetdefcity");
								intent3.putExtra("isMyLocation", "not");
					            sendBroadcast(intent3);
							}
			            }
						if (Global.getICurNotificationCity(EditCityActivity.this)==100) {
							Global.setICurNotificationCity(EditCityActivity.this, 0);
							if (Global.bNotifacationEnable) {
								Intent intent4 = new Intent("com.pellanex.goweather.notificationdefcity");
								intent4.putExtra("isMyLocation", "not");
					            sendBroadcast(intent4);
							}
			            }
					}else{
						Toast.makeText(EditCityActivity.this, R.string.editcity_content_empty, Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * A long press on the location row opens the enable/disable menu. A long press on a city row,
	 * which ItemPack.updateView tags with its position, opens the rename dialog. Returning true
	 * consumes the long press, so no click follows it.
	 */
	public boolean onLongClick(View v) {
		if(v == location_rly){
			String[] items = {getString(R.string.enable_my_location_title), getString(R.string.disable_my_location_title)};
			new AlertDialog.Builder(EditCityActivity.this)
			.setTitle(R.string.my_location_setting)
			.setCancelable(true)
			.setItems(items, dia_list_clickListener)
			.show();
			
		}else{
			// Rename the city
			if (v.getTag() != null) {
					final int index = (Integer)v.getTag();
					City city = Global.getCity(index);
					if (city != null) {
						String strCurrentCityName = "";
						// The dialog is prefilled only with a name the user set earlier
						// (isNameChanged). Any exception while reading the city file, including a
						// null result, leaves the field empty.
						try {
							// City data files are stored as <files dir>/<city code>.dat; a slash
							// is added only when the path does not already end with one.
							String root= getFilesDir().getAbsolutePath();
							if(root.charAt(root.length() - 1) != '/'){
					    		root += "/";
					    	}
							City cityweather= City.deserialize(root +
									city.getCode() + ".dat", city.getCityType(), EditCityActivity.this);
							if (cityweather.isNameChanged()) 
								strCurrentCityName = cityweather.getName();
							else
								strCurrentCityName = "";
						} catch (Exception ex) {
							strCurrentCityName = "";
						}
						Util.showEditInfoDialog(EditCityActivity.this, strCurrentCityName, R.string.add_city_name_title, R.string.button_ok, R.string.button_cancel, new Util.OnEditDialogButtonClick() {
							public void onButtonClick(int button, String strNewCityName,
									boolean hostUpdate) {
								if (button == DialogInterface.BUTTON_POSITIVE) {
									// The city is looked up again by index when OK is pressed, so
									// the rename applies to whatever sits at that position at
									// confirm time. If the file cannot be read, nothing is saved.
									City city = Global.getCity(index);
									if (city != null) {
										String root= EditCityActivity.this.getFilesDir().getAbsolutePath();
										if(root.charAt(root.length() - 1) != '/'){
								    		root += "/";
								    	}
										City cityweather= City.deserialize(root +
												city.getCode() + ".dat", city.getCityType(), EditCityActivity.this);
										if (cityweather == null) {
											return;
										}
										// The trimmed name goes into the file copy, which is
										// copied into the listed city. The list is then saved, the
										// host-update choice from the dialog is stored, and the
										// file is rewritten.
										cityweather.setName(strNewCityName.trim());
										city.setData(cityweather);
										
										Global.saveCityList(EditCityActivity.this);
										cityweather.setAddButton(hostUpdate);
										cityweather.serialize(EditCityActivity.this);
										WeatherApp.setBEditChanged(true);
										WeatherApp.setBThemeChanged(true);
										EditCityActivity.this.setListContent();
										// When the renamed city is the wallpaper, notification or
										// widget city, a new thread sends that component its
										// refresh broadcast.
										new Thread() {
											public void run() {
												if (Global.getICurWallpaperCity(EditCityActivity.this) == index) {
										            Intent intent = new Intent("com.pellanex.goweather.wallpaperdefcity");
										            sendBroadcast(intent);
										        }
												if (Global.getICurNotificationCity(EditCityActivity.this) == index) {
										            Intent intent1 = new Intent("com.pellanex.goweather.notificationdefcity");
										            sendBroadcast(intent1);
										        }
												if (Global.getICurWidgetCity(EditCityActivity.this) == index) {
										            Intent intent2 = new Intent("com.pellanex.goweather.widgetdefcity");
										            sendBroadcast(intent2);
										        }
											};
										}.start();
							        }
								}
							}
						});
					}
			}
		}
		return true;
	}
	
	/**
	 * Set to true when this screen starts a lookup and set back to false only by a
	 * removeViewForMyLocation broadcast; it is also saved in settings under the same key.
	 */
	private boolean isOpeningMyLocation = false;//是否开始定位
	/**
	 * Switches location on. It saves the setting, asks widgets to refresh, shows the locating
	 * text, broadcasts the view-add and a type-5 request, and swaps the refresh button for the
	 * spinner until locationReceiver answers. The city list is reloaded before the empty check, so
	 * stored cities are counted even when Global held none.
	 */
	private void getMyLocationInfo(){
		WeatherApp.setBChanged(true);
		WeatherApp.setBThemeChanged(true);
		Global.saveBooleanSetting(EditCityActivity.this, "enableMyLocation", true);
		Intent widget_intent = new Intent("com.medizwoz.weather.widgetrefresh");
		sendBroadcast(widget_intent);
		
		location_address_tv.setText(getString(R.string.locating));
		
		isOpeningMyLocation = true;
		Global.saveBooleanSetting(EditCityActivity.this, "isOpeningMyLocation", true);
		
		Global.analyticsOnEvent(EditCityActivity.this, "MY_LOCATION_STATUS", "EditAct Open MyLocation");
		Global.analyticsOnEvent(EditCityActivity.this, "MY_LOCATION_STATUS", "_MyLocation Enable");
		
		Intent addViewIntent = new Intent("addViewForMyLocation");
		sendBroadcast(addViewIntent);
		
    	Intent bIntent= new Intent("getMyLocationCityInfo");
    	bIntent.putExtra("request_type", "5");
		sendBroadcast(bIntent);
		Global.loadCityList(EditCityActivity.this);
		if (Global.getCityCount()<=0) {
			Global.setICurNotificationCity(EditCityActivity.this, 100);
			Global.setICurWallpaperCity(EditCityActivity.this, 100);
			Global.setICurWidgetCity(EditCityActivity.this, 100);
		}
		location_rly.setLongClickable(false);
		location_refresh.setImageResource(R.drawable.location_on);
		location_refresh.setVisibility(View.GONE);
		location_loading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Receives lookup results, errors and UI requests from the location code; actions outside the
	 * registered filter never arrive here.
	 */
	private BroadcastReceiver locationReceiver= new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Finishing events restore the location row. The no-network, general-error and
			// updated-weather events count only when their extra marks them as being for the
			// location city, and nothing changes if location was turned off in the meantime.
			if (action.equals("myLocationCityInfoIsNotChangedAndThreadOver")
					|| action.equals("myLocationCityInfoIsChanged")
					|| action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")//当网络出错的时候也要做相关清除
					|| action.equalsIgnoreCase("com.pellanex.goweather.generalerror")
					|| action.equals("com.pellanex.goweather.updatedweather")) {
				if(action.equalsIgnoreCase("com.pellanex.goweather.nonetwork")
						|| action.equalsIgnoreCase("com.pellanex.goweather.generalerror")
						|| action.equals("com.pellanex.goweather.updatedweather")){
					if(!intent.getBooleanExtra("com.pellanex.goweather.isMyLocationCity", false)){
						return;
					}
				}
				if(!Global.getMyLocationStatus(EditCityActivity.this)){
					return;
				}
				
				// Settings are reloaded before the current city name is read for the label.
				Global.loadSetting(EditCityActivity.this);
				
				location_rly.setClickable(true);
				location_rly.setLongClickable(true);
				location_refresh.setClickable(true);
				location_refresh.setVisibility(View.VISIBLE);
				location_loading.setVisibility(View.GONE);
				location_address_tv.setText(""+(Global.getCurCityName(EditCityActivity.this).equals("") ? "" : Global.getCurCityName(EditCityActivity.this)));
				
				// When the location city has changed, the saved city that findCityInList matches
				// to city_id is removed and the rows are rebuilt; -1 means there is no match and
				// nothing is removed.
				if (action.equals("myLocationCityInfoIsChanged")) {
					int idx2 = Global.findCityInList(intent.getStringExtra("city_id"));
					if (idx2 != -1) {
						Global.removeCityFromList(Global.getCity(idx2), EditCityActivity.this);
						setListContent();
					}
				}
				return;
			} else if (action.equals("removeViewForMyLocation")) {
				// The row is reverted only when this screen started the lookup; the saved setting
				// is switched off as well.
				if (isOpeningMyLocation) {
					isOpeningMyLocation = false;
					
					location_rly.setLongClickable(true);
					location_refresh.setClickable(false);
					location_refresh.setVisibility(View.VISIBLE);
					location_refresh.setImageResource(R.drawable.location_off);
					location_loading.setVisibility(View.GONE);
					location_address_tv.setText(R.string.disable);
					
					Global.saveBooleanSetting(EditCityActivity.this, "enableMyLocation", false);
				}
				return;
			} else if (action.equals("showToAddCityActS")) {
				// type defaults to 2 when the extra is missing, and any exception while showing
				// the screen is ignored. The D variant and the select dialog below run only while
				// location is enabled.
				int type = intent.getIntExtra("type", 2);
				try {
	            	Global.showToAddCityActS(EditCityActivity.this, type);
				} catch (Exception e) {
				}
			} else if (action.equals("showToAddCityActD")) {
				if(Global.getMyLocationStatus(EditCityActivity.this)){
					int type = intent.getIntExtra("type", 2);
					try {
		            	Global.showToAddCityActD(EditCityActivity.this, type);
					} catch (Exception e) {
					}
				}
			} else if (action.equals("showSelectCityAlertDialog")) {
				if(Global.getMyLocationStatus(EditCityActivity.this)){
					String[] strCity = intent.getStringArrayExtra("strings");
					try {
			            Global.showSelectAlert(EditCityActivity.this, strCity);
					} catch (Exception e) {
					}
		        }
			} else if (action.equals("closeTheAlertDialog")) {
				Global.closeAlert();
			}
			else if (action.equals("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY")) {
				// Values 1, 2 and 3 each show their own short toast; a missing extra (-1) or any
				// other value is ignored.
				switch (intent.getIntExtra("switch_location_way", -1)) {
				case 1:
					Toast.makeText(EditCityActivity.this, R.string.cell_to_network, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(EditCityActivity.this, R.string.network_to_gps, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(EditCityActivity.this, R.string.cell_to_gps, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				return;
			}
		}
	};
	
	// Listener for Buttons
	public void onClick(View v) {
		// fromApp is cleared first. Chinese locales go to AddChinaCityActivity and all others go
		// to AddCityActivity.
		if (v == add_city) {
			WeatherApp.fromApp = false;
			if (Global.isChineseLocale(EditCityActivity.this))  
			{
				gotoAddChinaCityScreen();
			
			}
			else
				gotoAddCityScreen();
		} else if (v == del_city) {
			// Do Delete
			int iDelete= getMarkDeleteCount();
			
			// Deletion is refused when every row is marked and location is off, so at least one
			// city stays.
			if (iDelete >= lstItem.size() && !Global.getMyLocationStatus(EditCityActivity.this)) {
				// Cannot delete all
				Util.showInfo(EditCityActivity.this, R.string.editcity_delete_not_all, list.getTop());
			} else if (iDelete > 0) {
				// The wallpaper, notification and widget cities are captured as City objects
				// before deleting, because their stored indices go stale once rows are removed;
				// afterwards each one is found again by its code.
				City tmpCityWallpaper = Global.getCity(Global.getICurWallpaperCity(EditCityActivity.this));
		        City tmpCityNotification = Global.getCity(Global.getICurNotificationCity(EditCityActivity.this));
		        City tmpCityWidget = Global.getCity(Global.getICurWidgetCity(EditCityActivity.this));
				// i advances only when a row is kept, because remove(i) shifts the next row into
				// slot i. Example with rows 0 to 3 and marks on 1 and 2: i=0 keeps, i=1 removes,
				// i=1 removes old row 2, i=1 keeps old row 3, and the loop ends.
				for (int i= 0; i < lstItem.size();) {
					ItemPack ip= lstItem.get(i);
					
					if (ip.bMarkDelete) {
						lstItem.remove(i);
						
						WeatherApp.instance.setCurSel(0);
						String strCityCode = ip.city.getCode();
						WeatherApp.instance.deleteCity(strCityCode);
						
						WeatherApp.instance.resetVideoBgForRestart();
					} else {
						i++;
					}
				}
				
				// If the captured city was deleted, its index falls back to 0, or to 100 when no
				// cities remain. If it survived, its index is found again by code; for example, a
				// wallpaper city at 3 becomes 2 after row 1 is deleted. Notification and widget
				// follow the same rule, each only while it is enabled.
				if (GoWallpaperService.enable) {
		            if (tmpCityWallpaper != null && Global.findCityInList(tmpCityWallpaper.getCode()) < 0) {
		            	Global.setICurWallpaperCity(EditCityActivity.this, Global.getCityCount() > 0 ? 0 : 100);
		            	
		                Intent intent1 = new Intent("com.pellanex.weather.textpositionchanged");
		                sendBroadcast(intent1);
		            } else if (tmpCityWallpaper != null && Global.findCityInList(tmpCityWallpaper.getCode()) >= 0) {
		            	int idx = Global.findCityInList(tmpCityWallpaper.getCode());
		            	Global.setICurWallpaperCity(EditCityActivity.this, idx);
		                Intent intent1 = new Intent("com.pellanex.weather.textpositionchanged");
		                sendBroadcast(intent1);
		            }
		        }
			    if (Global.bNotifacationEnable) {
			    	if (tmpCityNotification != null && Global.findCityInList(tmpCityNotification.getCode()) < 0) {
			    		Global.setICurNotificationCity(EditCityActivity.this, Global.getCityCount() > 0 ? 0 : 100);
			            Intent intent2 = new Intent("com.pellanex.goweather.notificationdefcity");
			            sendBroadcast(intent2);
			        } else if (tmpCityNotification != null && Global.findCityInList(tmpCityNotification.getCode()) >= 0) {
			            int idx= Global.findCityInList(tmpCityNotification.getCode());
			            Global.setICurNotificationCity(EditCityActivity.this, idx);
			            Intent intent2 = new Intent("com.pellanex.goweather.notificationdefcity");
			            sendBroadcast(intent2);
			        }
			    }
			    if (WeatherWidgetProvider.isEnable || WeatherSWidgetProvider.isEnable || WeatherMWidgetProvider.isEnable) {
			        if (tmpCityWidget != null && Global.findCityInList(tmpCityWidget.getCode()) < 0) {
			        	Global.setICurWidgetCity(EditCityActivity.this, Global.getCityCount() > 0 ? 0 : 100);
			            Intent intent3 = new Intent("com.pellanex.goweather.widgetdefcity");
			            sendBroadcast(intent3);
			        } else if (tmpCityWidget != null && Global.findCityInList(tmpCityWidget.getCode()) >= 0) {
			            int idx= Global.findCityInList(tmpCityWidget.getCode());
			            Global.setICurWidgetCity(EditCityActivity.this, idx);
			            Intent intent3 = new Intent("com.pellanex.goweather.widgetdefcity");
			            sendBroadcast(intent3);
			        }
			    }

				// The adapter is refreshed before the shortened list is saved.
				list_adapter.notifyDataSetChanged();
				
				Global.saveCityList(EditCityActivity.this);
			}
			
			// The delete bar is hidden after every press, whether or not anything was deleted.
			del_city.setVisibility(View.GONE);
		}else if(v==location_rly){
			// A plain tap on the location row only shows a hint to long-press, and only while
			// long-click is enabled, which is not the case during a lookup.
			if(location_rly.isLongClickable()){
				try {
					lc_toast.cancel();
				} catch (Exception e) {
				}
				if(!Global.getMyLocationStatus(EditCityActivity.this)){//off now
					lc_toast.setText(R.string.please_long_click_open);
				}else{//on now
					lc_toast.setText(R.string.please_long_click_close);
				}
				lc_toast.show();
			}
		}else if(v == location_refresh) {
			// A manual refresh sends a type-6 request and shows the spinner until locationReceiver
			// gets an answer.
			Global.analyticsOnEvent(EditCityActivity.this, "MY_LOCATION_STATUS", "EditAct Refresh MyLocation");
			Intent bIntent= new Intent("getMyLocationCityInfo");
			bIntent.putExtra("request_type", "6");
			sendBroadcast(bIntent);
			
			location_rly.setLongClickable(false);
			location_refresh.setVisibility(View.GONE);
			location_loading.setVisibility(View.VISIBLE);
		} else if (v.getTag(TAG_ITEM_DELETE) != null) {
			// Toggles one row's delete mark. The count is recomputed, adjusted for this tap, and a
			// new mark is refused if it would reach lstItem.size() while location is off. Example:
			// with 3 rows and 2 marked, tapping the third gives 3 >= 3, so it is refused.
			int iDelete= getMarkDeleteCount();
			
			ItemPack ip= (ItemPack)v.getTag(TAG_ITEM_DELETE);
			if (ip.bMarkDelete) {
				ip.bMarkDelete= false;
				iDelete--;
			} else {
				iDelete++;
				
				if (iDelete >= lstItem.size() && !Global.getMyLocationStatus(EditCityActivity.this)) {
					// Cannot delete all
					Util.showInfo(EditCityActivity.this, R.string.editcity_delete_not_all, list.getTop());
					return;
				}
				ip.bMarkDelete= true;
			}
			
			((ImageView)v).setImageBitmap(ip.bMarkDelete ? bmpDeleteOn : bmpDeleteOff);
			// The counter shows the adjusted count, and the delete bar is visible only while at
			// least one row is marked.
			del_counter.setText(Integer.toString(iDelete));
			del_city.setVisibility(iDelete > 0 ? View.VISIBLE : View.GONE);
		} else if (v.getTag(TAG_ITEM_FAV) != null) {
			ItemPack ip= (ItemPack)v.getTag(TAG_ITEM_FAV);
			
			// Marking a new default clears every mark in the data and on the visible rows, marks
			// this row, then looks up its position by code and stores it as both the default index
			// and the current selection.
			if (ip.bMarkDefault) {
				// Already the default city
				Util.showInfo(EditCityActivity.this, R.string.editcity_fav_already, list.getTop());
			} else {
				// Cancel old, set new
				clearDefaultMark();
				ip.bMarkDefault= true;
				((ImageView)v).setImageBitmap(bmpFavOn);
				
				Util.showInfo(EditCityActivity.this,
						String.format(Global.getString(EditCityActivity.this, R.string.editcity_fav_change), ip.city.getName()),
						list.getTop());
				
				int idx = Global.findCityInList(ip.city.getCode());
				if (idx >= 0) {
					Global.setDefaultCityIdx(idx, EditCityActivity.this);
					WeatherApp.instance.setCurSel(idx);
					WeatherApp.instance.resetVideoBgForRestart();
				}
			}
			
		} else if(v.getTag() != null){
			// Any other view with a plain tag is a city row body; a short tap only shows a help
			// toast.
			try {
				name_toast.cancel();
			} catch (Exception e) {
				
			}
			
			name_toast.setText(R.string.add_city_name_title_help2);
			name_toast.show();
		}
	}
	
	// Listener for List Items
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row taps are handled in onClick, because each row has its own click listener; this
		// callback only drops list focus.
		list.clearFocus();
		return;
	}

	// Listener for item drag
	public View onDragListMouseDown(DragList drag, Point mousedown) {
		// Finds the row whose reorder handle contains the touch point, using the handle's bounds
		// offset by the row's top so both are in list coordinates. The handle is tagged with its
		// adapter position (first visible + child index) and returned; null means the touch missed
		// every handle and no drag starts.
		Rect rt= new Rect();
		View vRt= null;
		
		for (int i= 0; i < drag.getChildCount(); i++) {
			View item= drag.getChildAt(i);
			View re= item.findViewById(R.id.editcity_list_item_reorder);
			rt.set(re.getLeft(), item.getTop() + re.getTop(),
					re.getRight(), item.getTop() + re.getBottom());
			if (rt.contains(mousedown.x, mousedown.y)) {
				// Get drag region
				vRt= re;
				vRt.setTag(new Integer(drag.getFirstVisiblePosition() + i));
				break;
			}
		}
		
		return vRt;
	}
	
	/**
	 * Resets drag state, then, when there are at least two children and a pressed handle, copies
	 * lstItem into lstItemReorder, records the start position and hides the dragged row. It
	 * returns that position, or -1 when no drag started.
	 */
	public int onDragListStartScroll(DragList drag, Point action, Point mouse) {
		resetReorderVars();
		if (drag.getChildCount() > 1) {
			View v = drag.getPressDragRegion();
			int	idx	= -1;
			if (v != null) {
				idx = (Integer)v.getTag();
				// The tag holds an adapter position, so the first visible position is subtracted
				// to get the child index.
				View child = drag.getChildAt(idx - drag.getFirstVisiblePosition());
				lstItemReorder = new ArrayList<ItemPack>();
				for(int i = 0;i < lstItem.size();i++){
					lstItemReorder.add(lstItem.get(i));
				}
				iDragReorderPos = idx;
				iDragStartPos = idx;
				child.setVisibility(View.INVISIBLE);
			}
		}

		return iDragReorderPos;
	}

	/**
	 * Uses the centre of the dragged rectangle; the first visible row containing it, other than
	 * the current slot, is the target. The item is removed from its slot and inserted at the
	 * target. Example: rows A B C D, dragging B from 1 with the centre over row 3, gives A C D B.
	 * It returns true when the order changed.
	 */
	public boolean onDragListItemDragOver(DragList drag, int iDragItem, Rect range) {
		boolean bReorderMoved= false;
		
		if (lstItemReorder != null) {
			// Check if we need to resort
			int iDrop= -1;
			// The do/while(false) lets the empty-range check leave the block with break, keeping
			// iDrop at -1.
			do {
				if (range.width() <= 0 || range.height() <= 0)
					break;
				
				Rect rt= new Rect();
				int midx= range.left + range.width() / 2;
				int midy= range.top + range.height() / 2;
				
				for (int i= 0; i < drag.getChildCount(); i++) {
					View item= drag.getChildAt(i);
					rt.set(item.getLeft(), item.getTop(),
							item.getRight(), item.getBottom());
					
					if (rt.contains(midx, midy)) {
						// Dropped in this item
						iDrop= drag.getFirstVisiblePosition() + i;
						if(iDrop!=iDragReorderPos){
							break;
						}
					}
				}
				
				
			} while (false);
			
			// iDragReorderPos is -1 when no drag started, so this branch also guards the get and
			// remove calls.
			if (iDrop >= 0  && iDrop != iDragReorderPos && iDragReorderPos >= 0) {
				ItemPack ip = lstItemReorder.get(iDragReorderPos);
				lstItemReorder.remove(iDragReorderPos);
				lstItemReorder.add(iDrop, ip);
				iDragReorderPos = iDrop;
				list_adapter.notifyDataSetChanged();
				bReorderMoved = true;
			}
		}
		
		return bReorderMoved;
	}

	/**
	 * Commits the reordered copy into lstItem and keeps the start and end positions in iDS and iDR
	 * for changeOrder. Resetting the drag state switches the adapter back to lstItem, and message
	 * 1 runs changeOrder after this callback returns.
	 */
	public void onDragListItemDrop(DragList drag) {
		// Reorder here
		if (lstItemReorder != null) {
			lstItem.clear();
			for(int i= 0;i < lstItemReorder.size();i++){
				lstItem.add(lstItemReorder.get(i));
			}
			iDS = iDragStartPos;
			iDR = iDragReorderPos;
			
			resetReorderVars();
			
			list_adapter.notifyDataSetChanged();
			
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * Start and end of the last committed drop; changeOrder reads them and resets both to -1.
	 */
	int iDS = -1;
	int iDR = -1;
	/**
	 * Applies the move iDS to iDR to the app's list and shifts stored indices. The moved city
	 * takes iDR. Moving up, cities in [iDR, iDS) shift by +1; moving down, cities in (iDS, iDR]
	 * shift by -1. Example: a move from 4 to 1 with the widget city at 2 gives 3; a move from 1 to
	 * 4 with the notification city at 3 gives 2. Only enabled components are updated.
	 */
	public void changeOrder(){
		if(iDS >=0 && iDR >=0 && iDS != iDR){
			WeatherApp.instance.reorderCity(iDS, iDR);
			int iCurNC = Global.getICurNotificationCity(EditCityActivity.this);
	        int iCurWW = Global.getICurWallpaperCity(EditCityActivity.this);
	        int iCurWC = Global.getICurWidgetCity(EditCityActivity.this);
	        if (iDS > iDR) {
	            //向前拖动
	        	if(Global.bNotifacationEnable){
		        	if (iCurNC == iDS) {
		        		Global.setICurNotificationCity(EditCityActivity.this, iDR);
		                Intent intent2 = new Intent("com.pellanex.goweather.notificationdefcity");
		                sendBroadcast(intent2);
		            } else if (iCurNC >= iDR && iCurNC < iDS) {
		                iCurNC += 1;
		                Global.setICurNotificationCity(EditCityActivity.this, iCurNC);
		                Intent intent2 = new Intent("com.pellanex.goweather.notificationdefcity");
		                sendBroadcast(intent2);
		            }
	        	}
	            if(GoWallpaperService.enable){
	            	if (iCurWW == iDS) {
	            		Global.setICurWallpaperCity(EditCityActivity.this, iDR);
	                    Intent intent3 = new Intent("com.pellanex.weather.textpositionchanged");
		                sendBroadcast(intent3);
		            } else if (iCurWW >= iDR && iCurWW < iDS) {
		                Global.setICurWallpaperCity(EditCityActivity.this, iCurWW + 1);
		                Intent intent3 = new Intent("com.pellanex.weather.textpositionchanged");
		                sendBroadcast(intent3);
		            }
	            }
	            if (WeatherWidgetProvider.isEnable || WeatherSWidgetProvider.isEnable || WeatherMWidgetProvider.isEnable) {
		            if (iCurWC == iDS) {
		            	Global.setICurWidgetCity(EditCityActivity.this, iDR);
		                Intent intent4 = new Intent("com.pellanex.goweather.widgetdefcity");
		                sendBroadcast(intent4);
		            } else if (iCurWC >= iDR && iCurWC < iDS) {
		            	Global.setICurWidgetCity(EditCityActivity.this, iCurWC + 1);
		                Intent intent4 = new Intent("com.pellanex.goweather.widgetdefcity");
		                sendBroadcast(intent4);
		            }
	            }
	        } else if (iDS < iDR) {
	            //向后拖动
	        	if(Global.bNotifacationEnable){
		        	if (iCurNC == iDS) {
		        		Global.setICurNotificationCity(EditCityActivity.this, iDR);
		                Intent intent2 = new Intent("com.pellanex.goweather.notificationdefcity");
		                sendBroadcast(intent2);
		            } else if (iCurNC <= iDR && iCurNC > iDS) {
		                iCurNC -= 1;
		                Global.setICurNotificationCity(EditCityActivity.this, iCurNC);
		                Intent intent2 = new Intent("com.pellanex.goweather.notificationdefcity");
		                sendBroadcast(intent2);
		            }
	        	}
	            if(GoWallpaperService.enable){
	            	if (iCurWW == iDS) {
	            		Global.setICurWallpaperCity(EditCityActivity.this, iDR);
	                    Intent intent3 = new Intent("com.pellanex.weather.textpositionchanged");
		                sendBroadcast(intent3);
		            } else if (iCurWW <= iDR && iCurWW > iDS) {
		                Global.setICurWallpaperCity(EditCityActivity.this, iCurWW - 1);
		                Intent intent3 = new Intent("com.pellanex.weather.textpositionchanged");
		                sendBroadcast(intent3);
		            }
	            }
	            if (WeatherWidgetProvider.isEnable || WeatherSWidgetProvider.isEnable || WeatherMWidgetProvider.isEnable) {
		            if (iCurWC == iDS) {
		            	Global.setICurWidgetCity(EditCityActivity.this, iDR);
		                Intent intent4 = new Intent("com.pellanex.goweather.widgetdefcity");
		                sendBroadcast(intent4);
		            } else if (iCurWC <= iDR && iCurWC > iDS) {
		            	Global.setICurWidgetCity(EditCityActivity.this, iCurWC - 1);
		                Intent intent4 = new Intent("com.pellanex.goweather.widgetdefcity");
		                sendBroadcast(intent4);
		            }
	            }
	        }
            WeatherApp.instance.resetVideoBgForRestart();
		}
		// Cleared even when nothing moved, so a repeated message cannot apply the same move twice.
		iDS = -1;
		iDR = -1;
	}
	
	/**
	 * Marks the row at Global's default index, or the first row when that index is outside the
	 * list. It then refreshes the list and shows the empty hint when there are no rows and
	 * location is off.
	 */
	private void resetDefaultCity() {
		// Reset default city
		
		boolean bFoundDefault= false;
		for (int i= 0; i < lstItem.size(); i++) {
			ItemPack ip= lstItem.get(i);
			
			if (i == Global.getDefaultCityIdx()) {
				bFoundDefault= true;
				ip.bMarkDefault= true;
			}
		}
		
		if (!bFoundDefault && lstItem.size() > 0) {
			lstItem.get(0).bMarkDefault= true;
		}
		
		list_adapter.notifyDataSetChanged();
		
		if (lstItem.size() == 0 && !Global.getMyLocationStatus(EditCityActivity.this)) {
			// No city in the list
			Util.showInfo(EditCityActivity.this, R.string.editcity_content_empty, list.getTop());
		}
	}
	
	/**
	 * Rebuilds the rows from Global, with fresh ItemPacks, so any pending delete marks are
	 * dropped. The row at the default index gets the default mark.
	 */
	private void setListContent() {
		lstItem.clear();
		
		// The saved list is read from storage only when Global holds no cities.
		if (Global.getCityCount() == 0) {
			Global.loadCityList(EditCityActivity.this);
		}
		
		for (int i= 0; i < Global.getCityCount(); i++) {
			ItemPack ip= new ItemPack(Global.getCity(i));
			lstItem.add(ip);
			
			if (i == Global.getDefaultCityIdx()) {
				ip.bMarkDefault= true;
			}
		}
		
		list_adapter.notifyDataSetChanged();
		
		if (lstItem.size() == 0 && !Global.getMyLocationStatus(EditCityActivity.this)) {
			// No city in the list
			Util.showInfo(EditCityActivity.this, R.string.editcity_content_empty, list.getTop());
		}
	}
	
	private int getMarkDeleteCount() {
		int cnt= 0;
		for (int i= 0; i < lstItem.size(); i++) {
			ItemPack ip= lstItem.get(i);
			if (ip.bMarkDelete) {
				cnt++;
			}
		}
		
		return cnt;
	}
	
	/**
	 * Clears the marks in the data and repaints the icon on each visible child directly; the
	 * caller then sets the tapped icon on without a full rebind.
	 */
	private void clearDefaultMark() {
		for (int i= 0; i < lstItem.size(); i++) {
			ItemPack ip= lstItem.get(i);
			ip.bMarkDefault= false;
		}
		
		for (int i= 0; i < list.getChildCount(); i++) {
			View item= list.getChildAt(i);
			((ImageView)item.findViewById(R.id.editcity_list_item_fav)).setImageBitmap(bmpFavOff);
		}
	}
	
	/**
	 * Returns the first row marked as default, or -1 when none is marked.
	 */
	private int getDefaultIdx() {
		for (int i= 0; i < lstItem.size(); i++) {
			ItemPack ip= lstItem.get(i);
			if (ip.bMarkDefault) return i;
		}
		
		return -1;
	}
	
	/**
	 * Per-row state: the city plus its delete and default marks. They live here rather than in the
	 * view, so a recycled view is repainted from this object on every bind.
	 */
	private class ItemPack {
		private City city;
		
		private boolean bMarkDelete= false;
		private boolean bMarkDefault= false;
		
		private ItemPack(City city) {
			this.city = city;
		}
		
		/**
		 * Binds a view that may be recycled; a null view is skipped.
		 */
		private void updateView(View v, int i) {
			if (v == null) return;
			
			// City name
			((TextView)v.findViewById(R.id.editcity_list_item_title)).setText(city.getName());
			
			// City view
			v.setBackgroundResource(R.drawable.menu_item_bg_config);
			v.setOnClickListener(EditCityActivity.this);
			v.setOnLongClickListener(EditCityActivity.this);
			
			// The plain tag is the row position, which onLongClick reads. The icons carry this
			// ItemPack under the keyed tags, and that is how onClick tells them apart from the row
			// body.
			v.setTag(Integer.valueOf(i));
			
			// City delete
			ImageView del= (ImageView)v.findViewById(R.id.editcity_list_item_delete);
			del.setImageBitmap(bMarkDelete ? bmpDeleteOn : bmpDeleteOff);
			del.setOnClickListener(EditCityActivity.this);
			del.setTag(TAG_ITEM_DELETE, this);
			
			// Favorite
			ImageView fav= (ImageView)v.findViewById(R.id.editcity_list_item_fav);
			fav.setImageBitmap(bMarkDefault ? bmpFavOn : bmpFavOff);
			fav.setOnClickListener(EditCityActivity.this);
			fav.setTag(TAG_ITEM_FAV, this);
		}
	}

	/**
	 * During a drag it serves lstItemReorder and keeps the row at iDragReorderPos invisible;
	 * otherwise it serves lstItem. Recycled views are made visible again because a hidden dragged
	 * row may be reused.
	 */
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (lstItemReorder != null) {
				return lstItemReorder.size();
			}
			return lstItem.size();
		}

		@Override
		public Object getItem(int idx) {
			// Returns the position itself, not the row's data.
			return new Integer(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			if (v == null) {
				v= inflater.inflate(R.layout.editcity_list_item_layout, parent, false);
			}
			
			ItemPack ip = null;
			// lstItemReorder being non-null is the only signal that a drag is in progress.
			if (lstItemReorder != null) {
				ip = lstItemReorder.get(i);
				if (i == iDragReorderPos) {
					v.setVisibility(View.INVISIBLE);
				}
				else {
					if (v.getVisibility() != View.VISIBLE) {
						v.setVisibility(View.VISIBLE);
					}
				}
			}
			else {
				ip = lstItem.get(i);
				if (v.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.VISIBLE);
				}
			}
			
			ip.updateView(v, i);
			
			return v;
		}
		
	}

	/**
	 * Opens WeatherApp in a new task with ACTION set to ACT_SETTING; onKeyDown calls finish right
	 * after it.
	 */
	private void gotoWeatherScreen() {
		Intent intent = new Intent();
		intent.putExtra("ACTION", "ACT_SETTING");
        intent.setClass(EditCityActivity.this, WeatherApp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
     }
	
	private void gotoAddCityScreen() {
		Intent intent = new Intent();
        intent.setClass(EditCityActivity.this, AddCityActivity.class);
        startActivity(intent);
     }
	
	private void gotoAddChinaCityScreen()
    {
		Intent intent = new Intent();
        intent.setClass(EditCityActivity.this, AddChinaCityActivity.class);
        startActivity(intent);
    }
	
	
	private void resetReorderVars2() {
		iDragStartPos= -1;
		iDragReorderPos= -1;
	}
	
	/**
	 * Ends drag mode: clearing and nulling lstItemReorder switches the adapter back to lstItem,
	 * and both positions go to -1.
	 */
	private void resetReorderVars() {
		if (lstItemReorder != null) {
			lstItemReorder.clear();
		}
		lstItemReorder= null;
		
		resetReorderVars2();
	}

}
