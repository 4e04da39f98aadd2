package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.data.ConfigUtils;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListAdapter;
import com.pellanex.goweather.data.ThemeListItem;
import com.pellanex.goweather.tutorial.WeatherL;
import com.pellanex.goweather.ui.PopupMenu;
import com.pellanex.goweather.util.Util;
import java.util.List;

// Theme settings screen: a grid of video, wallpaper, widget and app themes, with a message
// handler that reacts to download, apply and progress events.
public class ThemeSettingActivity extends Activity
        implements AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
    public static final String TAG = "ThemeSettingActivity";
    
    private static final int VIDEO_THEME = 1;
    private static final int LWP_THEME = 2;
    private static final int WIDGET_THEME = 3;
    private static final int APP_THEME = 4;
    private static boolean isChinese = false;

    static boolean stop = false;
    private ProgressDialog loading_dialog;
	private ProgressDialog loading_dialog2;
    private ProgressDialog loading_video_dialog;
    
    // add gridview
    private GridView mGridView;
    private ThemeListAdapter mAdapter;
	private List<ThemeListItem> list;    // cache for adapter
    // add actionbar menu
    private PopupMenu mPopupMenu;
    private int mPosition;
    private int mItemCount;
    private int mTheme;
    private int mLastPosition = -1;

    private static final int POPUP_MENU_APPLY = 100;
    private static final int POPUP_MENU_DOWNLOAD = 101;
    private static final int POPUP_MENU_UPDATE = 102;
    private static final int POPUP_MENU_RATE = 103;
    private List<PackageInfo> packageInfos;
    private String video_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_image/";
    private String lwp_image_file_filder = WeatherL.tootpath + "/goweather/config/plugin_w_image/";
    private String widget_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_widget_image/";
    private String app_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_theme_image/";
	private String image_dl_url;
	private String image_file_path;
	private List<String> urlList3;
	private List<String> urlList4;
	private List<Plugin> plugins;
	private List<Plugin> plugins2;
	private List<Plugin> web_plugins;
	private int plugins_index;
	private boolean isAdded = false;
	private IntentFilter intentfilter;
	private AppChangeBroadcastReceiver receiver;
	Toast toast1;

	String strVersion = "1.8";
	String animatePkNameList[] = {
			"com.pellanex.goweather.animate1",
			"com.pellanex.goweather.animateforhd"
	};
	
	String themeType = "video_theme";
	String from = "";
	
	private int count=0;
	private int downloadcount = 0;
	private String title=null;

	/**
	 * Reads the theme type and action from the launching intent before building the list. The
	 * handler calls equalsIgnoreCase on themeType, so the caller must supply a "themetype" extra.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		log("tab_child onCreate");		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_setting_view);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(this);
		// init data
		final Intent intent = getIntent();
		themeType = intent.getStringExtra("themetype");
		from = intent.getAction();
		log("themetype "+themeType);
        initList(themeType);
        
        // add actionbar menu
        mPopupMenu = new PopupMenu(this, mGridView);
        // Apply, download and update all call apply() with the position and theme saved when the
        // item was picked. POPUP_MENU_RATE has no case here, so choosing it does nothing.
        PopupMenu.PopupMenuItemClickListner onPopupMenuListner = new PopupMenu.PopupMenuItemClickListner() {
            @Override
            public void OnPopupMenuItemClick(int menuItemId) {
                switch (menuItemId) {
                case POPUP_MENU_APPLY:
                    apply(mPosition, mTheme);
                    break;
				case POPUP_MENU_DOWNLOAD:
					apply(mPosition, mTheme);
					break;
				case POPUP_MENU_UPDATE:
					apply(mPosition, mTheme);
					break;
                }
            }
        };
        mPopupMenu.setPopupMenuItemClickLisnter(onPopupMenuListner);
    }

	private boolean bDownloadNight = false;
	
	/**
	 * Created while the activity is being constructed, so messages run on that thread. Codes: 1
	 * shows the list, 2 opens a download dialog, 3 reports progress or a finished download, 4
	 * finishes a video download or opens a check dialog, 5 opens or closes the check dialog, 6
	 * closes the loading dialog, 7 closes it and shows an error.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// use listadapter to wrap url datas and show them on gridview
				mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
				if (mGridView!=null) {
					mGridView.setAdapter(mAdapter);
					int len = 0;
					if (list!=null)
						len = list.size();
					// Every checked item is selected in turn, so when several are checked the last
					// one stays selected.
					for (int i=0; i<len; i++) {
						ThemeListItem item = list.get(i);
						if (item.getIsChecked()) {
							mGridView.setSelection(i);
						}
					}
				}
				break;
			case 2:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
					// Each new video download starts the click counter from zero.
					count = 0;
					loading_video_dialog = new ProgressDialog(ThemeSettingActivity.this);
					loading_video_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The title is kept in the field because the cancel prompt and the finish
					// dialog reuse it. The remastered title is used only when plugins_index points
					// at the last plugin.
					if (bDownloadNight == true)
						title = getString(R.string.night_video_download_title);
					else
						title = getString(plugins_index == plugins.size() - 1 ?
								R.string.remastered_video_download_title : R.string.hd_video_download_title);
					loading_video_dialog.setTitle(title);
					loading_video_dialog.setMessage(getString(R.string.button_night_video_loading));
					loading_video_dialog.setProgress(100);
					// The back key cannot close this dialog; the only way out is the cancel
					// button.
					loading_video_dialog.setCancelable(false);
					loading_video_dialog.setButton(getString(R.string.night_video_download_cancel),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
											// cancel: ask whether to stop the download
											LayoutInflater inflater = LayoutInflater
													.from(ThemeSettingActivity.this);
											AlertDialog.Builder builder = new AlertDialog.Builder(
													ThemeSettingActivity.this);
											builder.setIcon(R.drawable.icon);
											View mView = inflater.inflate(R.layout.upgradeinfo_layout, null);
											builder.setView(mView);
											TextView tvText = (TextView)mView.findViewById(R.id.upgrade_text);
											// Passes the same divisors, 7 and 13, that the
											// progress calculation uses.
											tvText.setText(getString(R.string.night_video_download_title_wearn, 
												bDownloadNight ? 7 : 13));
											builder.setTitle(title);
											builder.setPositiveButton(R.string.night_video_download_comform,
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															// stop is static, so every instance of this activity
															// shares the flag. It is cleared again after a
															// wallpaper, widget or app theme finishes.
															if (!stop)
																stop = true;
														}
												   });
											builder.setNegativeButton(R.string.night_video_download_cancel,
												   new android.content.DialogInterface.OnClickListener() {
													   public void onClick(DialogInterface dialog,
														   int which) {
														   // An AlertDialog closes when one of its buttons is
														   // pressed, so declining the cancel shows the
														   // progress dialog again. Progress is rebuilt from
														   // the last count reported by message 3.
														   if (loading_video_dialog != null) {
															   count = count + 1;
															   int downloadProgress = 0;
															   if (bDownloadNight == true)
																   downloadProgress = ((downloadcount) - 1) * 100 / 7;
															   else
																   downloadProgress = ((downloadcount) - 1) * 100 / 13;
															   loading_video_dialog.setProgress(downloadProgress);
															   loading_video_dialog
																	   .setMessage(getString(R.string.button_night_video_loading)
																			   + " " + getString(R.string.video_text)
																			   + (downloadcount));
															   loading_video_dialog.show();
														   }
													   }
											   });
											AlertDialog alertDialog = builder.create();
											alertDialog.show();
										}
								  });
					loading_video_dialog.setOnKeyListener(ThemeSettingActivity.this);
					loading_video_dialog.show();
				}
				else if (themeType.equalsIgnoreCase("lwp_theme"))
				{
					loading_dialog = new ProgressDialog(ThemeSettingActivity.this);
						loading_dialog.setTitle(R.string.wallpaper_download_title);
						loading_dialog.setMessage(getString(R.string.button_wallpaper_loading));
						loading_dialog.setOnKeyListener(ThemeSettingActivity.this);
						loading_dialog.show();
				}
				else if (themeType.equalsIgnoreCase("widget_theme"))
				{
					loading_dialog = new ProgressDialog(ThemeSettingActivity.this);
					loading_dialog.setTitle(R.string.widget_download_title);
					loading_dialog.setMessage(getString(R.string.button_wallpaper_loading));
					loading_dialog.setOnKeyListener(ThemeSettingActivity.this);
					loading_dialog.show();
				}
				else if (themeType.equalsIgnoreCase("app_theme"))
				{
					loading_dialog = new ProgressDialog(ThemeSettingActivity.this);
					loading_dialog.setTitle(R.string.theme_download_title);
					loading_dialog.setMessage(getString(R.string.button_wallpaper_loading));
					loading_dialog.setOnKeyListener(ThemeSettingActivity.this);
					loading_dialog.show();
				}
				break;
			case 3:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
					// arg1 is the running count of the current video. Integer division: with a
					// count of 4, night gives 3*100/7 = 42 and other videos give 3*100/13 = 23; a
					// count of 1 gives 0.
					int cmds = msg.arg1;
					downloadcount = cmds;
					if (loading_video_dialog != null) {
						count = count + 1;
						int downloadProgress = 0;
						if (bDownloadNight == true)
							downloadProgress = (cmds - 1) * 100 / 7;
						else
							downloadProgress = (cmds - 1) * 100 / 13;
						loading_video_dialog.setProgress(downloadProgress);
						loading_video_dialog.setMessage(getString(R.string.button_night_video_loading)
								+ " " + getString(R.string.video_text) + (cmds));
					}
				}
				else if (themeType.equalsIgnoreCase("lwp_theme"))
				{
					try {
						// If the first dismiss throws, it is tried once more and any second
						// failure is ignored.
						loading_dialog.dismiss();
					} catch (Exception e) {
						try{
							loading_dialog.dismiss();
						}
						catch (Exception e2)
						{}
					}
					
					// Applies the new wallpaper at once if none is set, the current one is
					// missing, or the current one is the one just downloaded. Otherwise the user
					// is asked before switching.
					if(Global.strCurrentPaperBackground.equals("") == true 
							|| Global.isWallpaperExist(ThemeSettingActivity.this, Global.strCurrentPaperBackground) == false
							|| Global.strCurrentPaperBackground.equals(plugins.get(msg.arg1).getPk_name()))
					{
						for (int i = 0; i < list.size(); i++) {
							ThemeListItem massage = list.get(i);
							if (massage.getIsNotFound() == false) {
								massage.setIsChecked(false);
							}
						}
						ThemeListItem hit = list.get(msg.arg1);
						hit.setIsChecked(true);
						Global.strCurrentPaperBackground = plugins.get(msg.arg1).getPk_name();
	        			Global.strLastPaperBackground = plugins.get(msg.arg1).getPk_name();

						// Other components are told about the change before the new value is
						// saved.
						Intent intent = new Intent("com.pellanex.weather.wallpaperchanged");
						sendBroadcast(intent);
						try{
							Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentPaperBackground", Global.strCurrentPaperBackground);
							Global.saveStringSetting(ThemeSettingActivity.this, "strLastPaperBackground", Global.strLastPaperBackground);
						}
						catch (Exception e2)
						{}
					}
					else
					{
						final ThemeListItem massage = list.get(msg.arg1);
						final int index = msg.arg1;
						// The item stays unchecked until the user confirms the switch.
						massage.setIsChecked(false);

						LayoutInflater inflater = LayoutInflater.from(ThemeSettingActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSettingActivity.this);
						builder.setIcon(R.drawable.icon);
						View mView = inflater.inflate(R.layout.upgradeinfo_layout, null);
						builder.setView(mView);
						TextView tvText = (TextView)mView.findViewById(R.id.upgrade_text);
						tvText.setText(getString(R.string.comfirm_use_theme, "“" + plugins.get(index).getApp_name() + "” "));
						builder.setTitle(R.string.wallpaper_download_title);
						builder.setPositiveButton(R.string.night_video_download_comform,
								   new android.content.DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,int which) {
										   for (int i = 0; i < list.size(); i++) {
											   ThemeListItem massage = list.get(i);
											   if (massage.getIsNotFound()) {
												   massage.setIsChecked(false);
											   }
										   }
										   ThemeListItem hit = list.get(index);
										   hit.setIsChecked(true);
										   Global.strCurrentPaperBackground = plugins.get(index).getPk_name();
										   Global.strLastPaperBackground = plugins.get(index).getPk_name();
										   try{
											   Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentPaperBackground", Global.strCurrentPaperBackground);
											   Global.saveStringSetting(ThemeSettingActivity.this, "strLastPaperBackground", Global.strLastPaperBackground);
										   }
										   catch (Exception e2)
										   {}
										   
										   mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
										   mGridView.setAdapter(mAdapter);
										   if (list != null) {
											   int len = 0;
											   len = list.size();
											   for (int i=0; i<len; i++) {
												   ThemeListItem item = list.get(i);
												   if (item.getIsChecked()) {
													   mGridView.setSelection(i);
												   }
											   }
										   }
									   }
							   }
						);
						builder.setNegativeButton(R.string.night_video_download_cancel,
									   new android.content.DialogInterface.OnClickListener() {
										   public void onClick(DialogInterface dialog,
												   int which) {
										   }
								}
						);
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					
					// Rebuilt after both branches so the changed check marks appear. The confirm
					// button rebuilds again once it changes them.
					mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
					mGridView.setAdapter(mAdapter);
					stop = false;
					
					if (plugins!=null && plugins.size()>0)
					{
						try{
							// Marks the plugin at plugins_index, not at arg1, as already
							// downloaded. It is saved back to the config file that matches the
							// current locale.
							Plugin mPlugin = plugins.get(plugins_index);
							mPlugin.setIshad(true);
							ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, 
									Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_w_ch.xml":"plugins_w_en.xml");
						}
						catch (Exception e2)
						{}
					}
				}
				else if (themeType.equalsIgnoreCase("widget_theme"))
				{
					loading_dialog.dismiss();

					if(Global.strCurrentWidgetSkin.equals("") == true 
							|| Global.isWidgetSkinExist(ThemeSettingActivity.this, Global.strCurrentWidgetSkin) == false
							|| Global.strCurrentWidgetSkin.equals(plugins.get(msg.arg1 - 1).getPk_name()))
					{
						for (int i = 0; i < list.size(); i++) {
							ThemeListItem massage = list.get(i);
							if (massage.getIsNotFound()) {
								massage.setIsChecked(false);
							}
						}
						ThemeListItem hit = list.get(msg.arg1);
						hit.setIsChecked(true);
						Global.strCurrentWidgetSkin = plugins.get(msg.arg1 - 1).getPk_name();
	        			Global.strLastWidgetSkin = plugins.get(msg.arg1 - 1).getPk_name();

						Intent intent = new Intent("com.pellanex.weather.widgetchanged");
						sendBroadcast(intent);
	        			// Both the current and the last skin are saved, so the choice is kept.
	        			Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
	        			Global.saveStringSetting(ThemeSettingActivity.this, "strLastWidgetSkin", Global.strLastWidgetSkin);
					}
					else
					{
						final ThemeListItem massage = list.get(msg.arg1);
						final int index = msg.arg1;
						massage.setIsChecked(false);

						LayoutInflater inflater = LayoutInflater.from(ThemeSettingActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSettingActivity.this);
						builder.setIcon(R.drawable.icon);
						View mView = inflater.inflate(R.layout.upgradeinfo_layout, null);
						builder.setView(mView);
						TextView tvText = (TextView)mView.findViewById(R.id.upgrade_text);
						tvText.setText(getString(R.string.comfirm_use_skin, "“" + plugins.get(index - 1).getApp_name() + "” "));
						builder.setTitle(R.string.widget_download_title);
						builder.setPositiveButton(R.string.night_video_download_comform,
							    new android.content.DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog,int which) {
							    	for (int i = 0; i < list.size(); i++) {
										ThemeListItem massage = list.get(i);
										if (massage.getIsNotFound()) {
											massage.setIsChecked(false);
										}
									}
									ThemeListItem hit = list.get(index);
									hit.setIsChecked(true);
							    	Global.strCurrentWidgetSkin = plugins.get(index - 1).getPk_name();
						        	Global.strLastWidgetSkin = plugins.get(index - 1).getPk_name();
						        	Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
						        	Global.saveStringSetting(ThemeSettingActivity.this, "strLastWidgetSkin", Global.strLastWidgetSkin);
						        	mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
				        			mGridView.setAdapter(mAdapter);
				        			Intent intent = new Intent("com.pellanex.weather.widgetchanged");
									sendBroadcast(intent);
							     }
							}
					  );
					  builder.setNegativeButton(R.string.night_video_download_cancel,
						    new android.content.DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int which) {
						     }
						});
					  AlertDialog alertDialog = builder.create();
					  // A failed show() is ignored, so the download result is still saved below.
					  try{
						  alertDialog.show();
					  }
					  catch (Exception e2)
					  {}
					}
					
					
					mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
					mGridView.setAdapter(mAdapter);
					stop = false;
					
					if (plugins!=null && plugins.size()>0)
					{
						try{
							// Here the plugin marked as downloaded is taken from arg1 - 1, the
							// same offset used above.
							Plugin mPlugin = plugins.get(msg.arg1 - 1);
							mPlugin.setIshad(true);
							ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, 
									Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_widget_ch.xml":"plugins_widget_en.xml");
						}
						catch (Exception e2)
						{}
					}
				}
				else if (themeType.equalsIgnoreCase("app_theme"))
				{
					loading_dialog.dismiss();

					if(Global.strCurrentThemeSkin.equals("") == true 
							|| Global.isThemeSkinExist(ThemeSettingActivity.this, Global.strCurrentThemeSkin) == false
							|| Global.strCurrentThemeSkin.equals(plugins.get(msg.arg1 - 1).getPk_name()))
					{
						for (int i = 0; i < list.size(); i++) {
							ThemeListItem massage = list.get(i);
							if (massage.getIsNotFound()) {
								massage.setIsChecked(false);
							}
						}
						ThemeListItem hit = list.get(msg.arg1);
						hit.setIsChecked(true);
						Global.strCurrentThemeSkin = plugins.get(msg.arg1 - 1).getPk_name();
	        			Global.strLastThemeSkin = plugins.get(msg.arg1 - 1).getPk_name();

	        			// Raises the app-wide flag that the theme changed before the setting is
	        			// saved.
	        			WeatherApp.setBThemeChanged(true);
	        			Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentThemeSkin", Global.strCurrentThemeSkin);
	        			Global.saveStringSetting(ThemeSettingActivity.this, "strLastThemeSkin", Global.strLastThemeSkin);
					}
					else
					{
						final ThemeListItem massage = list.get(msg.arg1);
						final int index = msg.arg1;
						massage.setIsChecked(false);
						LayoutInflater inflater = LayoutInflater.from(ThemeSettingActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSettingActivity.this);
						builder.setIcon(R.drawable.icon);
						View mView = inflater.inflate(R.layout.upgradeinfo_layout, null);
						builder.setView(mView);
						TextView tvText = (TextView)mView.findViewById(R.id.upgrade_text);
						tvText.setText(getString(R.string.comfirm_use_skin, "“" + plugins.get(index - 1).getApp_name() + "” "));
						builder.setTitle(R.string.theme_download_title);
						builder.setPositiveButton(R.string.night_video_download_comform,
							    new android.content.DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog,int which) {
							    	for (int i = 0; i < list.size(); i++) {
										ThemeListItem massage = list.get(i);
										if (massage.getIsNotFound()) {
											massage.setIsChecked(false);
										}
									}
									ThemeListItem hit = list.get(index);
									hit.setIsChecked(true);
							    	Global.strCurrentThemeSkin = plugins.get(index - 1).getPk_name();
						        	Global.strLastThemeSkin = plugins.get(index - 1).getPk_name();
						        	Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentThemeSkin", Global.strCurrentThemeSkin);
						        	Global.saveStringSetting(ThemeSettingActivity.this, "strLastThemeSkin", Global.strLastThemeSkin);
					    			mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
					    			mGridView.setAdapter(mAdapter);
					    			WeatherApp.setBThemeChanged(true);
							     }
							}
					  );
					  builder.setNegativeButton(R.string.night_video_download_cancel,
						    new android.content.DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int which) {
						     }
						});
					  AlertDialog alertDialog = builder.create();
					  try{
						  alertDialog.show();
					  }
					  catch (Exception e2)
					  {}
					}
					
					mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
	    			mGridView.setAdapter(mAdapter);
					stop = false;
					
					if (plugins!=null && plugins.size()>0)
					{
						try{
							Plugin mPlugin = plugins.get(msg.arg1 - 1);
							mPlugin.setIshad(true);

							ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, 
									Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_theme_ch.xml":"plugins_theme_en.xml");
						}
						catch (Exception e2)
						{}
					}
				}
				break;
			case 4:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
					int downloadProgress = 100;
					// Sets the bar to full before the dialog is closed.
					loading_video_dialog.setProgress(downloadProgress);
					
					try {
						loading_video_dialog.dismiss();
					} catch (Exception e) {

					}

					try{
						if (bDownloadNight) {
							// If the night video is downloaded while the default video is current,
							// only a toast is shown. The return also skips super.handleMessage.
							if (Global.strCurrentBackground.equals("setting_default_video") == true) {
								toast1.cancel();
				    			toast1.setText(getString(R.string.night_video_download_downloaded));
				    			toast1.show();
				    			return;
							}
							else
							{
								list.get(1).setIsChecked(false);

								mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
				    			mGridView.setAdapter(mAdapter);
							}
				        } else {
				        	// Video entries in list are also shifted by one from plugins, so
				        	// plugins_index + 1 is the item for plugins_index.
				        	list.get(plugins_index + 1).setIsChecked(false);

				        	mAdapter = new ThemeListAdapter(ThemeSettingActivity.this, list);
				        	mGridView.setAdapter(mAdapter);
				        }

						LayoutInflater inflater = LayoutInflater.from(ThemeSettingActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(ThemeSettingActivity.this);
						builder.setIcon(R.drawable.icon);
						View mView = inflater.inflate(R.layout.upgradeinfo_layout, null);
						builder.setView(mView);
						TextView tvText = (TextView)mView.findViewById(R.id.upgrade_text);
						tvText.setText(R.string.night_video_downloaded_title_wearn);
						builder.setTitle(title);
						builder.setPositiveButton(R.string.night_video_download_comform,
								   new android.content.DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,int which) {
										   if (bDownloadNight) {
											   // The remastered set being left is logged as
											   // disabled before the background is replaced.
											   if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
												   Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", "Disable");
											   }
											   Global.strCurrentBackground = "com.pellanex.nightvideo";
											   Global.strLastBackground = "com.pellanex.nightvideo";

											   for (int i = 0; i < list.size(); i++) {
												   ThemeListItem massage = list.get(i);
												   if (massage.getIsNotFound() == false) {
													   massage.setIsChecked(false);
												   }
											   }
											   ThemeListItem hit = list.get(1);
											   hit.setIsChecked(false);

				    						Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentBackground", Global.strCurrentBackground);
				    						Global.saveStringSetting(ThemeSettingActivity.this, "strLastBackground", Global.strLastBackground);
				    						mAdapter = new ThemeListAdapter(ThemeSettingActivity.this, list);
				    	        			mGridView.setAdapter(mAdapter);
				    	        		} else {
				    	        			if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
				    	        				Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", "Disable");
				    	        			}
				    	        			Global.strCurrentBackground = plugins.get(plugins_index).getPk_name();
				    	        			Global.strLastBackground = plugins.get(plugins_index).getPk_name();
				    	        			// Logged as enabled only when the newly chosen
				    	        			// background is the remastered set.
				    	        			if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
				    	        				Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", "Enable");
				    	        			}
				    	        			for (int i = 0; i < list.size(); i++) {
												 ThemeListItem massage = list.get(i);
												 if (massage.getIsNotFound() == false) {
													 massage.setIsChecked(false);
												 }
											 }
											 ThemeListItem hit = list.get(plugins_index + 1);
											 hit.setIsChecked(true);

				    						Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentBackground", Global.strCurrentBackground);
				    						Global.saveStringSetting(ThemeSettingActivity.this, "strLastBackground", Global.strLastBackground);

				    						mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
				    	        			mGridView.setAdapter(mAdapter);
				    	        		}
				    	        		// Raises the app-wide flag that the background changed, in
				    	        		// both branches.
				    	        		WeatherApp.setBChanged(true);
				    	        	}
							  }
							);

						builder.setNegativeButton(R.string.night_video_download_cancel,
								   new android.content.DialogInterface.OnClickListener() {
									   public void onClick(DialogInterface dialog,
											   int which) {
										   
								   }
								}
						  );
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
					catch (Exception e2)
					{}
				}
				else if (themeType.equalsIgnoreCase("lwp_theme"))
				{
					try {
						// Uses the second dialog field so that loading_dialog from message 2 is
						// not overwritten. Message 5 closes it.
						loading_dialog2 = new ProgressDialog(ThemeSettingActivity.this);
							loading_dialog2.setMessage(getString(R.string.button_wallpaper_check_loading));
							loading_dialog2.setOnKeyListener(ThemeSettingActivity.this);
							loading_dialog2.show();	
					} catch (Exception e2) {

					}
				}
				else if (themeType.equalsIgnoreCase("widget_theme"))
				{
					try {
						loading_dialog2 = new ProgressDialog(ThemeSettingActivity.this);
						loading_dialog2.setMessage(getString(R.string.button_wallpaper_check_loading));
						loading_dialog2.setOnKeyListener(ThemeSettingActivity.this);
						loading_dialog2.show();	
					} catch (Exception e1) {

					}
				}
				else if (themeType.equalsIgnoreCase("app_theme"))
				{
					try {
				     	loading_dialog2 = new ProgressDialog(ThemeSettingActivity.this);
				     	loading_dialog2.setMessage(getString(R.string.button_wallpaper_check_loading));
				     	loading_dialog2.setOnKeyListener(ThemeSettingActivity.this);
				     	loading_dialog2.show();	
				     } catch (Exception e3) {

				     }
				}
				break;
			case 5:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
	                log(themeType + "case 5");
	                try {
						// For videos the check dialog goes into loading_dialog, which message 6 or
						// 7 closes.
						loading_dialog = new ProgressDialog(ThemeSettingActivity.this);
						loading_dialog.setMessage(getString(R.string.button_wallpaper_check_loading));
						loading_dialog.setOnKeyListener(ThemeSettingActivity.this);
						loading_dialog.show();	
					} catch (Exception e1) {

					}
				}
				else if (themeType.equalsIgnoreCase("lwp_theme"))
				{
					
					try {
						loading_dialog2.dismiss();
					} catch (Exception e1) {

					}
				}
				else if (themeType.equalsIgnoreCase("widget_theme"))
				{
					try {
					   	loading_dialog2.dismiss();
					} catch (Exception e2) {

					}
				}
				else if (themeType.equalsIgnoreCase("app_theme"))
				{
					try {
					   	loading_dialog2.dismiss();
					  } catch (Exception e3) {

					  }
				}
				break;
			case 6:
				try{
					loading_dialog.dismiss();
				}
				catch (Exception e2)
				{}
				break;
			case 7:
				try
				{
					loading_dialog.dismiss();
					// The error dialog is shown only if the dismiss above did not throw.
					Util.showOkMessageDialog(ThemeSettingActivity.this, getString(R.string.download_theme), 
							getString(R.string.download_error), null);
				}
				catch (Exception e2)
				{}
				break;
			}
			// Reached by every code except the early return in message 4.
			super.handleMessage(msg);
		}
	};
   
}
