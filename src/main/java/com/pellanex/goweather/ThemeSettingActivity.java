/*
 * Shows one category of downloadable theme plugins as a grid: video backgrounds, live wallpapers,
 * widget skins or app themes, chosen by the launching intent's "themetype" extra. onCreate calls
 * initList, which reads the cached plugin XML for the current locale and falls back to built-in
 * entries when it must. initList then builds the rows through show and starts one worker thread in
 * getNewConfigList. That thread rechecks installed packages, fetches the server's JSON list,
 * merges it, caches preview images and posts numbered messages to handler. A tap opens a popup
 * menu whose items all call apply, which either switches the selection kept in Global and saves
 * it, or offers a download or an app update. The fields plugins, list, web_plugins and the image
 * fields are written by the worker and read on the main thread.
 */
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
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.ui.ThemeManager;
import android.content.Context;
import java.util.ArrayList;
import java.util.Vector;
import java.io.File;
import java.io.IOException;
import android.app.Dialog;
import android.net.Proxy;
import android.view.KeyEvent;
import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.ui.PopupMenuItem;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import android.content.BroadcastReceiver;

// Theme settings screen: a grid of video, wallpaper, widget and app themes, with a message
// handler that reacts to download, apply and progress events.
/**
 * Lists installable theme plugins of one kind, chosen by themeType. A tap applies an installed
 * theme or offers its download or an app update. Each selection sets both the current and the last
 * setting, persists them, and refreshes the checked marks in mAdapter.
 *
 * Activity that turns the plugin list into ThemeListItem rows for one theme category. Each row's
 * checked state comes from the current selection kept in Global.
 *
 * Lists theme plugins of one type by merging the cached plugin list, the installed packages and a
 * list fetched from the web, then downloads preview images. All merging runs on worker threads
 * that write the fields below.
 *
 * Back-key presses on dialogs go through onKey, which sets the static stop flag shared by every
 * instance of this activity.
 */
public class ThemeSettingActivity extends Activity
        implements AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
    public static final String TAG = "ThemeSettingActivity";
    
    private static final int VIDEO_THEME = 1;
    private static final int LWP_THEME = 2;
    private static final int WIDGET_THEME = 3;
    private static final int APP_THEME = 4;
    /**
     * Set from Global.isChineseLocale in initList. Only the live wallpaper and widget fallbacks
     * read it, to choose between two download URL lists for the same plugin.
     */
    private static boolean isChinese = false;

    /**
     * Static, so every instance shares it. onKey and the positive button of the video cancel
     * prompt set it to true. Message 3 for the live wallpaper, widget and app types, and a
     * package-added broadcast for a live wallpaper, set it back to false.
     */
    static boolean stop = false;
    /**
     * Indeterminate dialog used for the non-video download opened by message 2 and for the video
     * check opened by message 5; messages 3, 6 and 7 dismiss it. Each show replaces the reference,
     * so only the latest dialog can be dismissed through this field.
     */
    private ProgressDialog loading_dialog;
	/**
	 * Check dialog for the live wallpaper, widget and app types. Message 4 creates it when their
	 * worker starts, and message 5 dismisses it once the merged list has been shown.
	 */
	private ProgressDialog loading_dialog2;
    /**
     * Horizontal progress dialog for video downloads. Message 2 creates it, message 3 advances it,
     * and message 4 sets it to 100 and dismisses it.
     */
    private ProgressDialog loading_video_dialog;
    
    // add gridview
    private GridView mGridView;
    /**
     * Rebuilt from list by message 1 and after each selection made in the handler. apply edits the
     * rows through getArrayList, then either calls notifyDataSetChanged or reassigns list and
     * posts message 1.
     */
    private ThemeListAdapter mAdapter;
	/**
	 * Row mapping: for the video, widget and app types, row 0 is the built-in entry and row i+1
	 * shows plugins.get(i). For live wallpapers, row i shows plugins.get(i) directly. show
	 * replaces the whole list each time it runs.
	 */
	private List<ThemeListItem> list;    // cache for adapter
    // add actionbar menu
    private PopupMenu mPopupMenu;
    /**
     * Set by onItemClick before the popup opens, then passed to apply when a menu item is chosen.
     * mPosition is the grid row and mTheme is the row id cast to int.
     */
    private int mPosition;
    private int mItemCount;
    private int mTheme;
    private int mLastPosition = -1;

    /**
     * onItemClick builds its menu items with the literal ids 100, 101 and 102. These constants
     * must stay equal to those literals for the listener in onCreate to reach apply.
     */
    private static final int POPUP_MENU_APPLY = 100;
    private static final int POPUP_MENU_DOWNLOAD = 101;
    private static final int POPUP_MENU_UPDATE = 102;
    private static final int POPUP_MENU_RATE = 103;
    /**
     * Installed-package snapshot taken in initList; getNewConfigList reloads it only when it is
     * null. Workers match plugin package names against it and copy the installed versionCode.
     * Packages added later are therefore picked up through the broadcast receiver and onResume,
     * not through this list.
     */
    private List<PackageInfo> packageInfos;
    /**
     * Per-type cache folders for preview images under WeatherL.tootpath. Each image is stored as
     * the plugin's app name followed by "_pre.dat", so two plugins with the same app name share
     * one file.
     */
    private String video_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_image/";
    private String lwp_image_file_filder = WeatherL.tootpath + "/goweather/config/plugin_w_image/";
    private String widget_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_widget_image/";
    private String app_image_file_folder = WeatherL.tootpath + "/goweather/config/plugin_theme_image/";
	/**
	 * Written by the worker thread's image loop for each plugin in turn. They hold only the last
	 * URL and file handled, not a value per plugin.
	 */
	private String image_dl_url;
	private String image_file_path;
	/**
	 * Download URL lists for the remastered video entry that show appends. The Chinese locale uses
	 * urlList3 and every other locale urlList4. Only the video branch of initList fills them.
	 */
	private List<String> urlList3;
	private List<String> urlList4;
	/**
	 * The working plugin list for the current type. initList seeds it from the locale's XML cache
	 * or from built-in entries, and the worker replaces its contents with the merged server list.
	 * apply, show and the handler all index into it.
	 */
	private List<Plugin> plugins;
	/**
	 * Cached plugin list from the other locale's XML file. During the merge it decides whether a
	 * newer server version counts as an update; it is never written back.
	 */
	private List<Plugin> plugins2;
	/**
	 * List parsed by getPlugins from the server JSON. After the merge its entries are copied into
	 * plugins.
	 */
	private List<Plugin> web_plugins;
	/**
	 * Set by apply to the plugin behind the tapped row: the row index minus one for videos, and
	 * the row index itself for the other types, where the widget and app code subtracts one again.
	 * The handler reads it later to title and mark the downloaded plugin.
	 */
	private int plugins_index;
	/**
	 * Set by show while it scans plugins for the remastered video package; it decides whether show
	 * appends that entry.
	 */
	private boolean isAdded = false;
	private IntentFilter intentfilter;
	private AppChangeBroadcastReceiver receiver;
	/**
	 * Kept so that a new toast can cancel the previous one before it is shown.
	 */
	Toast toast1;

	/**
	 * Starts as a fixed value and is replaced by the installed version name in initList. It is
	 * sent to the server as the "s" query parameter and passed to Plugin.isBiger against each
	 * plugin's minimum version.
	 */
	String strVersion = "1.8";
	//the two apk names for animation wallpaper theme 
	String animatePkNameList[] = {
			"com.pellanex.goweather.animate1",
			"com.pellanex.goweather.animateforhd"
	};
	
	/**
	 * One of "video_theme", "lwp_theme", "widget_theme" or "app_theme", compared ignoring case.
	 * Any other value makes apply do nothing.
	 * The theme type decides how plugins map to list entries and which XML file stores them.
	 */
	String themeType = "video_theme";
	/**
	 * Action of the launching intent. from.trim() in onKeyDown needs an intent that carries an
	 * action.
	 */
	String from = "";
	
	/**
	 * Reset to 0 when the video dialog is created and incremented on each progress refresh.
	 */
	private int count=0;
	/**
	 * Last video number reported by message 3 in arg1. The cancel prompt's negative button uses it
	 * to restore the progress bar.
	 */
	private int downloadcount = 0;
	/**
	 * Title of the video download dialog. The cancel prompt and the completion prompt in message 4
	 * reuse it, so it keeps the value from the last download.
	 */
	private String title=null;

	/**
	 * The layout must be set before findViewById can find the grid. initList reads the type,
	 * builds the first rows and starts the background refresh; the popup menu is built afterwards
	 * and is used only once a row is tapped.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		log("tab_child onCreate");		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_setting_view);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mGridView.setOnItemClickListener(this);
		// init data
		final Intent intent = getIntent();
		// initList calls equalsIgnoreCase on this value, so the launching intent must carry the
		// "themetype" extra. An unrecognized value leaves the grid empty and makes apply do
		// nothing.
		themeType = intent.getStringExtra("themetype");
		from = intent.getAction();
		log("themetype "+themeType);
        initList(themeType);
        
        // add actionbar menu
        mPopupMenu = new PopupMenu(this, mGridView);
        // All three menu ids call apply with the same arguments. apply itself tells apply,
        // download and update apart from the row's not-found and update flags.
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

	/**
	 * Separates the night video download from the other video downloads. It picks the dialog
	 * titles, the 7 or 13 divisor of the progress bar, and the row that message 4 marks. apply
	 * sets it just before a download starts.
	 */
	private boolean bDownloadNight = false;
	
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by worker
	 * threads are handled there. Message codes: 1 rebuilds the adapter from list; 2 opens a
	 * download dialog; 3 reports progress or a finished non-video install; 4 reports a finished
	 * video download or opens a check dialog; 5 and 6 open or close check dialogs; 7 reports a
	 * download error. Every branch keys off themeType.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A new adapter is built on every message, so it always wraps the current list object,
			// which workers and apply may have replaced.
			case 1:
				// use listadapter to wrap url datas and show them on gridview
				mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
				if (mGridView!=null) {
					mGridView.setAdapter(mAdapter);
					int len = 0;
					if (list!=null)
						len = list.size();
					// Every checked row calls setSelection, so the last checked row wins. For
					// example, if rows 0 and 3 are both checked, the grid scrolls to row 3.
					for (int i=0; i<len; i++) {
						ThemeListItem item = list.get(i);
						if (item.getIsChecked()) {
							mGridView.setSelection(i);
						}
					}
				}
				break;
			// Shows the download dialog that matches themeType. Videos get a non-cancelable
			// horizontal bar set to 100 until message 3 sets the real value. The other types get
			// an indeterminate dialog with a title for their type.
			case 2:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
					count = 0;
					loading_video_dialog = new ProgressDialog(ThemeSettingActivity.this);
					loading_video_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The remastered title is used when plugins_index points at the last plugin,
					// because show appends the remastered entry at the end when it is missing.
					// With 3 plugins, plugins_index 2 gets the remastered title, while 0 or 1 gets
					// the HD title.
					if (bDownloadNight == true)
						title = getString(R.string.night_video_download_title);
					else
						title = getString(plugins_index == plugins.size() - 1 ?
								R.string.remastered_video_download_title : R.string.hd_video_download_title);
					loading_video_dialog.setTitle(title);
					loading_video_dialog.setMessage(getString(R.string.button_night_video_loading));
					loading_video_dialog.setProgress(100);
					loading_video_dialog.setCancelable(false);
					// Pressing this button stops nothing by itself. It opens a confirmation whose
					// positive button sets stop and whose negative button redraws and reshows the
					// progress dialog.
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
											tvText.setText(getString(R.string.night_video_download_title_wearn, 
												bDownloadNight ? 7 : 13));
											builder.setTitle(title);
											builder.setPositiveButton(R.string.night_video_download_comform,
													new android.content.DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															if (!stop)
																stop = true;
														}
												   });
											builder.setNegativeButton(R.string.night_video_download_cancel,
												   new android.content.DialogInterface.OnClickListener() {
													   public void onClick(DialogInterface dialog,
														   int which) {
														   // Clicking the progress dialog's button has
														   // dismissed it, so the progress is recomputed from
														   // downloadcount and the dialog is shown again. For
														   // example, downloadcount 4 for the night video gives
														   // (4 - 1) * 100 / 7 = 42.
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
					// The key listener routes back presses to onKey, which sets stop and dismisses
					// the dialog. setCancelable(false) alone would make back do nothing.
					loading_video_dialog.setOnKeyListener(ThemeSettingActivity.this);
					loading_video_dialog.show();
				}
				else if (themeType.equalsIgnoreCase("lwp_theme"))
				{
					// The live wallpaper, widget and app branches differ only in the title, and
					// each replaces loading_dialog.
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
			// The meaning of arg1 depends on the type. For videos it is the number of the video
			// being downloaded. For live wallpapers it is a plugin index equal to its row. For
			// widgets and apps it is a grid row, and the plugin sits one position lower.
			case 3:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
					// Progress is (cmds - 1) * 100 / divisor in integer arithmetic. For example,
					// cmds 5 with divisor 13 gives 400 / 13 = 30, and cmds 1 gives 0.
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
					// A failing dismiss is tried once more, and a second failure is ignored.
					try {
						loading_dialog.dismiss();
					} catch (Exception e) {
						try{
							loading_dialog.dismiss();
						}
						catch (Exception e2)
						{}
					}
					
					// The downloaded wallpaper is selected at once when no wallpaper is set, when
					// the set one no longer exists, or when it is this same package. Otherwise the
					// user is asked first.
					if(Global.strCurrentPaperBackground.equals("") == true 
							|| Global.isWallpaperExist(ThemeSettingActivity.this, Global.strCurrentPaperBackground) == false
							|| Global.strCurrentPaperBackground.equals(plugins.get(msg.arg1).getPk_name()))
					{
						// Not-found rows keep their flags; every other row is unchecked before the
						// new row is checked.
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

						// Other components learn about the change through this action. The
						// settings are saved afterwards, and a failed save is ignored.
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
						// The new row is shown unchecked while the prompt is open. Only the
						// positive button moves the check mark, saves both settings and rebuilds
						// the adapter.
						final ThemeListItem massage = list.get(msg.arg1);
						final int index = msg.arg1;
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
											   if (massage.getIsNotFound() == false) {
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
					
					// The adapter is rebuilt here as well, so the new selection or the unchecked
					// state shows at once, whichever branch ran.
					mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
					mGridView.setAdapter(mAdapter);
					stop = false;
					
					// The plugin at plugins_index is marked as installed and the list is saved to
					// the locale's wallpaper XML, so the cached file that initList reads records
					// it.
					if (plugins!=null && plugins.size()>0)
					{
						try{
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
					// Rows are shifted by the built-in skin at row 0, so the plugin is
					// plugins.get(arg1 - 1); for example, arg1 2 names plugins.get(1). The checks
					// and the prompt text use the same offset.
					loading_dialog.dismiss();

					// Same rule as for wallpapers: select at once when no skin is set, when the
					// set skin is gone, or when it is this package; otherwise ask.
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

						// Widgets are told about the new skin through this action. The settings
						// here are saved without a try block, unlike the wallpaper branch.
						Intent intent = new Intent("com.pellanex.weather.widgetchanged");
						sendBroadcast(intent);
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
										if (massage.getIsNotFound() == false) {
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
							// Marks the downloaded plugin, found through arg1 - 1, and saves the
							// widget XML for the locale.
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
					// Same flow as widgets, using the theme skin settings, with each plugin one
					// row below its index. Instead of a broadcast it calls
					// WeatherApp.setBThemeChanged(true).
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
										if (massage.getIsNotFound() == false) {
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
			// For videos this message means a download has ended. The bar is set to 100 and the
			// dialog is closed before anything else, and any failure in the rest of the branch is
			// swallowed.
			case 4:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
					int downloadProgress = 100;
					loading_video_dialog.setProgress(downloadProgress);
					
					try {
						loading_video_dialog.dismiss();
					} catch (Exception e) {

					}

					try{
						if (bDownloadNight) {
							// If the night video finished while the current background is
							// "setting_default_video", only a toast is shown. The method then
							// returns without the prompt and without calling super.handleMessage.
							if (Global.strCurrentBackground.equals("setting_default_video") == true) {
								if (toast1 != null)
									toast1.cancel();
								toast1 = Toast.makeText(ThemeSettingActivity.this, "", Toast.LENGTH_SHORT);
				    			toast1.setText(getString(R.string.night_video_download_downloaded));
				    			toast1.show();
				    			return;
							}
							else
							{
								// Row 1 is the first plugin, the position the night video takes in
								// the built-in list. It stays unchecked until the user confirms.
								list.get(1).setIsChecked(false);

								mAdapter = new ThemeListAdapter(ThemeSettingActivity.this,list);
				    			mGridView.setAdapter(mAdapter);
							}
				        } else {
				        	// For other videos the row is plugins_index + 1, which adds back the
				        	// offset apply took off.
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
										   // Confirming switches the background. The night video
										   // uses a fixed package name and row 1; other videos use
										   // the plugin at plugins_index and its row. Both paths
										   // save the current and last setting and call
										   // setBChanged.
										   if (bDownloadNight) {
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
											   hit.setIsChecked(true);

				    						Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentBackground", Global.strCurrentBackground);
				    						Global.saveStringSetting(ThemeSettingActivity.this, "strLastBackground", Global.strLastBackground);
				    						mAdapter = new ThemeListAdapter(ThemeSettingActivity.this, list);
				    	        			mGridView.setAdapter(mAdapter);
				    	        		} else {
				    	        			// In the plugin branch, "Disable" is sent for an old
				    	        			// remastered background before the value changes, and
				    	        			// "Enable" after it when the new one is remastered.
				    	        			// Switching between two other videos sends nothing.
				    	        			if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
				    	        				Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", "Disable");
				    	        			}
				    	        			Global.strCurrentBackground = plugins.get(plugins_index).getPk_name();
				    	        			Global.strLastBackground = plugins.get(plugins_index).getPk_name();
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
					// For the other types, message 4 is sent when their worker starts and opens a
					// check dialog. Exceptions while showing it are ignored.
					try {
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
			// Message 5 opens the check dialog for videos but closes it for the other types, whose
			// workers send 4 first. The video worker closes its own dialog with message 6.
			case 5:
				if (themeType.equalsIgnoreCase("video_theme"))
				{
	                log(themeType + "case 5");
	                try {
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
			// Dismisses loading_dialog. The video worker sends this message after the merged list
			// has been shown.
			case 6:
				try{
					loading_dialog.dismiss();
				}
				catch (Exception e2)
				{}
				break;
			// Closes the download dialog and shows a download error; errors in either step are
			// ignored.
			case 7:
				try
				{
					loading_dialog.dismiss();
					Util.showOkMessageDialog(ThemeSettingActivity.this, getString(R.string.download_theme), 
							getString(R.string.download_error), null);
				}
				catch (Exception e2)
				{}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Applies, downloads or updates the plugin behind grid row index. Each type keeps its own
	 * row-to-plugin mapping, its own selection fields in Global and its own XML file. A switch
	 * sets both the current and last values in Global, saves them, and moves the check mark to the
	 * chosen row.
	 */
	private void apply(int index, int position) {
		if (themeType.equalsIgnoreCase("video_theme")) {
			// entry 0 is "no video", plugins start at entry 1
			plugins_index = index - 1;
			
			if (index == 0) {
				// Row 0 switches to no video only when the current value is neither that key nor
				// empty. With an empty value nothing changes.
				if ((!Global.strCurrentBackground
						.equals("setting_no_night_video"))
						&& (!Global.strCurrentBackground.equals(""))) {

					if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
						
						Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", 
								"Disable");
					}
					Global.strCurrentBackground = "setting_no_night_video";

					Global.strLastBackground = "setting_no_night_video";

					WeatherApp.setBChanged(true);
					// The mark moves only among found rows; not-found rows keep their checked
					// flag.
					for (int i = 0; i < mAdapter.getArrayList().size(); i++) {
						if (!mAdapter.getArrayList().get(i).getIsNotFound())
							mAdapter.getArrayList().get(i).setIsChecked(false);
					}
					mAdapter.getArrayList().get(index).setIsChecked(true);
					list = mAdapter.getArrayList();
					handler.sendEmptyMessage(1);
					Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
					Global.saveStringSetting(this,"strLastBackground", Global.strLastBackground);
				}
			} else if (index <= mAdapter.getArrayList().size() - 1) {
				// A not-found row means the plugin is not on the device, so this branch offers a
				// download instead of applying.
				if (mAdapter.getArrayList().get(index).getIsNotFound()) {
					// Guards the plugins.get calls below when plugins has fewer entries than the
					// grid has rows.
					if (plugins_index >= plugins.size())
						return;
					// A plugin with version 0 is skipped silently. The first and last plugins are
					// exempt and always go on to the checks below.
					if (plugins_index > 0 
							&& plugins_index < plugins.size() - 1
							&& plugins.get(index-1).getVersion()==0f){
						// plugin without a version: nothing to offer
					} else if (Plugin
							.isBiger(plugins.get(index-1).getMinVersion(),
									strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(index - 1).getApp_name()
												+"” ",
										plugins.get(index - 1)
												.getMinVersion() + ""),
								R.string.update_now, R.string.button_cancel,
								new Util.OnDialogButtonClick() {

									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										// The app update goes through WeatherApp.downAPK when the
										// store app can handle a search intent; otherwise it opens
										// the update URL in UpdateInfo.
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setPackage("com.android.vending");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						// A paid plugin (payable not "0") gets only a message when the store app
						// is missing. Free plugins, and any plugin when the store app is present,
						// go on to the download prompt.
						if (!hasMarket(plugins.get(index-1).getPk_name()) && plugins.get(index-1)
								.getMustPay() != null
								&& !plugins.get(index-1).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_video),
									getString(R.string.payment_download_alert_message),
									null);
						} else {
							// The remastered package gets an extra note before the prompt text and
							// a newline after it. plugins.get(plugins_index) names the same plugin
							// as index - 1.
							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_video),
									(plugins.get(index-1).getPk_name()
											.equals("com.pellanex.defaultVideosRemastered")? getString(R.string.special_note): "")
											+getString(
													R.string.comfirm_download_theme,
													"“ " + plugins.get(plugins_index).getApp_name()+" ” ")
											+(plugins.get(index-1).getPk_name()
														.equals("com.pellanex.defaultVideosRemastered") ? "\n": ""),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,
												Object objs) {
											// Each built-in video package is downloaded only when
											// its content is absent. If the content is present,
											// show_dialog offers to switch to it with a fixed
											// background key instead. Any other package is
											// downloaded when its APK is not installed; otherwise
											// nothing happens.
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												plugins.get(index - 1)
														.getApk_download_urlList();
												Plugin plugins = ThemeSettingActivity.this.plugins.get(index - 1);
												String pkgName = plugins.getPk_name();
												if (pkgName.equals("com.pellanex.nightvideo")) {
													if (!Global
															.isNightVideoExist(ThemeSettingActivity.this)) {
														// bDownloadNight is set before market, so the
														// dialogs and the progress bar use the night values.
														bDownloadNight = true;
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													} else {
														show_dialog(
																R.string.select_night_video_text,
																R.string.night_video_download_title,
																R.string.night_video_download_comform,
																R.string.night_video_download_cancel,
																"download_night_video");
													}
												} else if(pkgName.equals("com.pellanex.android.VideoResources")) {
													if (!Global
															.isHDVideoExist(ThemeSettingActivity.this)) {
														bDownloadNight = false;
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													} else {
														show_dialog(R.string.select_hd_video_text,
																R.string.hd_video_download_title,
																R.string.night_video_download_comform,
																R.string.night_video_download_cancel,
																"setting_hd_video");
													}
												} else if(pkgName.equals("com.pellanex.defaultVideosRemastered")) {
													if (!Global
															.isRemasteredVideoExist(ThemeSettingActivity.this)) {
														bDownloadNight = false;
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													} else {
														show_dialog(R.string.select_remastered_video_text,
																R.string.remastered_video_download_title,
																R.string.night_video_download_comform,
																R.string.night_video_download_cancel,
																"com.pellanex.defaultVideosRemastered");
													}
												} else {
													if (!Global
															.isApkExist(
																	ThemeSettingActivity.this,
																	pkgName)) {
														market(pkgName,
																plugins.getApk_download_urlList()
																		.get(0));
													}
												}
											}
										}
									}, false);
						}
					}
				} else if (plugins_index < plugins.size()&&plugins_index>=0){
					

					if (!Global.strCurrentBackground
							.equals(plugins.get(plugins_index).getPk_name())) {
						// Analytics for the remastered video: "Disable" when leaving it and
						// "Enable" when choosing it.
						if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
							Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", 
									"Disable");
						}
						Global.strCurrentBackground = plugins.get(
								plugins_index).getPk_name();

						Global.strLastBackground = plugins.get(plugins_index)
								.getPk_name();
						if ("com.pellanex.defaultVideosRemastered".equals(Global.strCurrentBackground)) {
							Global.analyticsOnEvent(ThemeSettingActivity.this, "REMASTERED_VIDEO_USE_STATUS", 
									"Enable");
						}

						WeatherApp.setBChanged(true);
						Global.saveStringSetting(this,"strCurrentBackground", Global.strCurrentBackground);
						Global.saveStringSetting(this,"strLastBackground", Global.strLastBackground);
						for (int i = 0; i < mAdapter.getArrayList().size(); i++) {
							if (!mAdapter.getArrayList().get(i).getIsNotFound())
								mAdapter.getArrayList().get(i)
										.setIsChecked(false);
						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						handler.sendEmptyMessage(1);
					}

				}

			}

		} else if (themeType.equalsIgnoreCase("lwp_theme")) {
			// Live wallpapers have no built-in row, so the row index and the plugin index are
			// equal.
			plugins_index = index;

			if (index <= list.size() - 1) {
				// Applies directly only when the row is found and the plugin has no pending
				// update. Otherwise the update and download branch below runs.
				if (!list.get(index).getIsNotFound()
						&& !plugins.get(plugins_index).isHasUpdate()) {
					if (!Global.strCurrentPaperBackground.equals(plugins.get(
							plugins_index).getPk_name())) {
						Global.strCurrentPaperBackground = plugins.get(
								plugins_index).getPk_name();

						Global.strLastPaperBackground = plugins.get(
								plugins_index).getPk_name();

						Intent i = new Intent(
								"com.pellanex.weather.wallpaperchanged");
						sendBroadcast(i);
						// Rows whose plugin has the package name "null" are left alone.
						// plugins.get(j) is the plugin of row j because this type has no built-in
						// row.
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {
							if ((!mAdapter.getArrayList().get(j)
									.getIsNotFound())
									&& (!plugins.get(j).getPk_name()
											.equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}

						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						handler.sendEmptyMessage(1);
						try {
							Global.saveStringSetting(ThemeSettingActivity.this,
									"strCurrentPaperBackground",Global.strCurrentPaperBackground);

							Global.saveStringSetting(ThemeSettingActivity.this,
									"strLastPaperBackground",Global.strLastPaperBackground);
						} catch (Exception e) {
							// saving the setting is best effort
						}
					}
				} else {
					// A plugin with version 0 is never offered.
					if (plugins.get(index).getVersion() == 0f)
							return;
					if (Plugin.isBiger(plugins.get(index).getMinVersion(),
							strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(plugins_index).getApp_name()
												+" ” ",
										plugins.get(plugins_index)
												.getMinVersion() + ""),
								R.string.update_now,
								R.string.button_cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setPackage("com.android.vending");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						if (!hasMarket(plugins.get(plugins_index).getPk_name())
								&& plugins.get(plugins_index).getMustPay() != null
								&& !plugins.get(plugins_index).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_wallpaper),
									getString(R.string.payment_download_alert_message),
									null);
						} else {

							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_wallpaper),
									getString(
											R.string.comfirm_download_theme,
											"“ "
													+ plugins.get(plugins_index)
															.getApp_name()+" ” "),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,
												Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												// Confirming starts the download through market with
												// the first download URL.
												market(plugins
														.get(plugins_index)
														.getPk_name(), plugins
														.get(plugins_index)
														.getApk_download_urlList()
														.get(0));
											} else {
												// Declining still switches to the plugin when it is
												// installed, which happens when the row was offered
												// for its update. The steps match the direct apply
												// above.
												if (plugins.get(plugins_index)
														.isIshad()) {
													if (!Global.strCurrentPaperBackground
															.equals(plugins
																	.get(plugins_index)
																	.getPk_name())) {
														Global.strCurrentPaperBackground = plugins
																.get(plugins_index)
																.getPk_name();
														Global.strLastPaperBackground = plugins
																.get(plugins_index)
																.getPk_name();
														Intent i = new Intent(
																"com.pellanex.weather.wallpaperchanged");
														sendBroadcast(i);
														for (int j = 0; j < mAdapter
																.getArrayList()
																.size(); j++) {

															if ((!mAdapter
																	.getArrayList()
																	.get(j)
																	.getIsNotFound())
																	&& (!plugins
																			.get(j)
																			.getPk_name()
																			.equals("null"))) {
																mAdapter.getArrayList()
																		.get(j)
																		.setIsChecked(
																				false);
															}

														}

														mAdapter.getArrayList()
																.get(plugins_index)
																.setIsChecked(
																		true);
														list = mAdapter
																.getArrayList();
														handler.sendEmptyMessage(1);
														try {
															Global.saveStringSetting(ThemeSettingActivity.this,
																	"strCurrentPaperBackground",Global.strCurrentPaperBackground);
															Global.saveStringSetting(ThemeSettingActivity.this,
																	"strLastPaperBackground",Global.strLastPaperBackground);
														} catch (Exception e) {
															// saving the setting is best effort
														}
													}

												}
											}
										}
									}, false);
						}

					}
				}
			}

		} else if (themeType.equalsIgnoreCase("widget_theme")) {

			// entry 0 is the built-in widget skin, plugins start at entry 1
			plugins_index = index;
			// Also requires index <= plugins.size(), so index - 1 names an existing plugin; row 0
			// stands for the built-in skin.
			if (index <= mAdapter.getArrayList().size() - 1 && index <= plugins.size()) {
				// Found rows apply at once unless their plugin (index - 1) has an update. Row 0
				// has no plugin, so it never counts as having an update.
				if (!mAdapter.getArrayList().get(index).getIsNotFound()
						&& (!((plugins_index > 0) && (plugins_index-1 < plugins
								.size())  && 
						plugins.get(plugins_index-1).isHasUpdate()))){
					// Row 0 switches to the built-in skin when another skin is current.
					if (plugins_index == 0&&
							!Global.strCurrentWidgetSkin
							.equals("com.pellanex.goweather.default")) {

						Global.strCurrentWidgetSkin = "com.pellanex.goweather.default";
						Global.strLastWidgetSkin = "com.pellanex.goweather.default";
						Intent i = new Intent(
								"com.pellanex.weather.widgetchanged");
						sendBroadcast(i);

						// Besides unchecking rows, this loop marks as not found every row that
						// already was, and every row whose plugin's package name is "null". Row j
						// maps to plugins.get(j - 1).
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {
							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}
						}

						mAdapter.getArrayList().get(0).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
						Global.saveStringSetting(this,"strLastWidgetSkin", Global.strLastWidgetSkin);
						// The adapter wraps this same list object, so notifyDataSetChanged is
						// enough and no new adapter is built.
						mAdapter.notifyDataSetChanged();
					} else if (plugins_index > 0  && plugins_index-1 < plugins.size()
							&& !mAdapter.getArrayList().get(plugins_index).getIsNotFound()
							&& !Global.strCurrentWidgetSkin
									.equals(plugins.get(plugins_index-1).getPk_name())) {

						// A plugin row switches when it is found and not already current.
						Global.strCurrentWidgetSkin = plugins.get(plugins_index-1)
								.getPk_name();
						Global.strLastWidgetSkin = plugins.get(plugins_index-1)
								.getPk_name();
						
						Intent i = new Intent(
								"com.pellanex.weather.widgetchanged");
						sendBroadcast(i);
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {

							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}

						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
						Global.saveStringSetting(this,"strLastWidgetSkin", Global.strLastWidgetSkin);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (plugins_index > 0
							&& plugins.get(index-1).getVersion() == 0f)
						return;
					if (Plugin.isBiger(plugins.get(index-1).getMinVersion(),
							strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(plugins_index - 1).getApp_name()
												+"” " ,
										plugins.get(plugins_index - 1)
												.getMinVersion() + ""),
								R.string.update_now,
								R.string.button_cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setPackage("com.android.vending");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						if (!hasMarket(plugins.get(plugins_index - 1).getPk_name())
								&& plugins.get(plugins_index - 1).getMustPay() != null
								&& !plugins.get(plugins_index - 1).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_widget),
									getString(R.string.payment_download_alert_message),
									null);
						} else {

							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_widget),
									getString(
											R.string.comfirm_download_theme,
											"“ "
													+ plugins.get(
															plugins_index - 1)
															.getApp_name()+" ” "),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												market(plugins.get(plugins_index - 1).getPk_name(),
														plugins.get(plugins_index - 1).getApk_download_urlList().get(0));
											} else {
												// Declining the update changes something only when
												// the plugin still exists, is installed, its row is
												// found, and it is not the current skin.
												if (plugins_index <= 0 || plugins_index-1 >= plugins.size())
													return;
												if (plugins.get(plugins_index - 1).isIshad()
														&& !mAdapter.getArrayList().get(plugins_index).getIsNotFound()
														&& !Global.strCurrentWidgetSkin.equals(plugins.get(plugins_index - 1).getPk_name())) {
													// Before switching, each skin package is loaded in
													// ThemeManager and asked for its "weather_m_forcast"
													// view id. The forecast count changes only when one
													// of them lacks it (id 0): it becomes 4 if the new
													// skin has the view and 1 otherwise. For example,
													// source 0 and target 57 gives 4, source 57 and
													// target 0 gives 1, and two nonzero ids leave the
													// count as it was.
													ThemeManager tm = ThemeManager
															.getInstance(ThemeSettingActivity.this);
													tm.resetSkinPackage(
															ThemeSettingActivity.this,
															Global.strCurrentWidgetSkin);
													int sourceid = tm
															.getViewId(
																	"weather_m_forcast",
																	Global.strCurrentWidgetSkin);
													tm.resetSkinPackage(
															ThemeSettingActivity.this,
															plugins.get(
																	plugins_index - 1)
																	.getPk_name());
													int targetid = tm
															.getViewId(
																	"weather_m_forcast",
																	plugins.get(
																			plugins_index - 1)
																			.getPk_name());
													// adjust the forecast count when one of the skins lacks the forecast layout
													if (sourceid == 0 || targetid == 0) {
														if (targetid > 0) {
															Global.setISettingWidgetForcastNum(
																	4,
																	ThemeSettingActivity.this);
														} else {
															Global.setISettingWidgetForcastNum(
																	1,
																	ThemeSettingActivity.this);
														}
													}

													Global.strCurrentWidgetSkin = plugins
															.get(plugins_index - 1)
															.getPk_name();
													Global.strLastWidgetSkin = plugins
															.get(plugins_index - 1)
															.getPk_name();

													Intent i = new Intent(
															"com.pellanex.weather.widgetchanged");
													sendBroadcast(i);

													for (int j = 0; j < mAdapter
															.getArrayList()
															.size(); j++) {

														if ((!mAdapter
																.getArrayList()
																.get(j)
																.getIsNotFound())) {
															mAdapter.getArrayList()
																	.get(j)
																	.setIsChecked(
																			false);
														}

													}

													mAdapter.getArrayList()
															.get(plugins_index)
															.setIsChecked(true);
													list = mAdapter
															.getArrayList();
													Global.saveStringSetting(ThemeSettingActivity.this,"strCurrentWidgetSkin", Global.strCurrentWidgetSkin);
													Global.saveStringSetting(ThemeSettingActivity.this,"strLastWidgetSkin", Global.strLastWidgetSkin);
													handler.sendEmptyMessage(1);
												}
											}
										}
									}, false);
						}
					}
				}
			}

		} else if(themeType.equalsIgnoreCase("app_theme")) {
			// entry 0 is the built-in app theme, plugins start at entry 1
			plugins_index = index;
			// Same layout as widgets: row 0 is the built-in app theme, and row i shows
			// plugins.get(i - 1).
			if (index <= mAdapter.getArrayList().size() - 1) {
				// The row-0 test comes first, so plugins.get(-1) is never evaluated for the
				// built-in row.
				if (!mAdapter.getArrayList().get(index).getIsNotFound()
						&& (plugins_index <= 0 || !plugins.get(plugins_index-1).isHasUpdate())){
					// Row 0 restores the built-in theme when another theme is current, and flags
					// the change through WeatherApp.setBThemeChanged.
					if (plugins_index == 0&&
							!Global.strCurrentThemeSkin
							.equals("com.pellanex.goweather.defaulttheme")) {

						Global.strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
						Global.strLastThemeSkin = "com.pellanex.goweather.defaulttheme";

						WeatherApp.setBThemeChanged(true);
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {
							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}
						}

						mAdapter.getArrayList().get(0).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentThemeSkin", Global.strCurrentThemeSkin);
						Global.saveStringSetting(this,"strLastThemeSkin", Global.strLastThemeSkin);
						mAdapter.notifyDataSetChanged();
					} else if (plugins_index > 0  && plugins_index-1 < plugins.size()
							&& !mAdapter.getArrayList().get(plugins_index).getIsNotFound()
							&& !Global.strCurrentThemeSkin
									.equals(plugins.get(plugins_index-1).getPk_name())) {

						Global.strCurrentThemeSkin = plugins.get(plugins_index-1)
								.getPk_name();
						Global.strLastThemeSkin = plugins.get(plugins_index-1)
								.getPk_name();
						WeatherApp.setBThemeChanged(true);
						
						for (int j = 0; j < mAdapter.getArrayList().size(); j++) {

							if ((mAdapter.getArrayList().get(j)
									.getIsNotFound())|| (j!=0&&plugins.get(j-1).getPk_name().equals("null"))) {
								mAdapter.getArrayList().get(j)
										.setIsNotFound(true);
							} else {
								mAdapter.getArrayList().get(j)
										.setIsChecked(false);
							}
						}

						mAdapter.getArrayList().get(index).setIsChecked(true);
						list = mAdapter.getArrayList();
						Global.saveStringSetting(this,"strCurrentThemeSkin", Global.strCurrentThemeSkin);
						Global.saveStringSetting(this,"strLastThemeSkin", Global.strLastThemeSkin);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					if (plugins_index > 0
							&& plugins.get(index-1).getVersion() == 0f)
						return;
					if (Plugin.isBiger(plugins.get(index-1).getMinVersion(),
							strVersion))

						Util.showUpdateInfoDialog(this, getString(
								R.string.update_title,
								Global.getAppVersion(this)),
								getString(R.string.comfirm_download_new_theme,
										"“ " + plugins.get(plugins_index - 1).getApp_name()
												+"” " ,
										plugins.get(plugins_index - 1)
												.getMinVersion() + ""),
								R.string.update_now,
								R.string.button_cancel,
								new Util.OnDialogButtonClick() {
									@Override
									public void onButtonClick(int whitch,
											Object objs) {
										if (whitch == DialogInterface.BUTTON_POSITIVE) {

											Uri uri = Uri
													.parse("market://search?q=com.pellanex.goweather");
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											intent.setAction(Intent.ACTION_VIEW);
											intent.setPackage("com.android.vending");
											intent.addCategory(Intent.CATEGORY_DEFAULT);
											List<ResolveInfo> resolveInfos = ThemeSettingActivity.this
													.getPackageManager()
													.queryIntentActivities(
															intent,
															0);
											if (resolveInfos != null
													&& resolveInfos.size() != 0) {
												WeatherApp.downAPK(ThemeSettingActivity.this);
											} else {
												String stUri = UpdateInfo.updateUrl;
												Util.gotoUrl(ThemeSettingActivity.this,
														stUri);
											}
										}
									}
								}, true);

					else {
						if (!hasMarket(plugins.get(plugins_index - 1).getPk_name())
								&& plugins.get(plugins_index - 1).getMustPay() != null
								&& !plugins.get(plugins_index - 1).getMustPay()
										.equals("0")) {

							Util.showOkMessageDialog(
									this,
									getString(R.string.download_theme_main),
									getString(R.string.payment_download_alert_message),
									null);
						} else {

							Util.showUpdateInfoDialog(
									this,
									getString(R.string.download_theme_main),
									getString(
											R.string.comfirm_download_theme,
											"“ "
													+ plugins.get(
															plugins_index - 1)
															.getApp_name()+" ” "),
									R.string.button_ok,
									R.string.button_cancel,
									new Util.OnDialogButtonClick() {
										@Override
										public void onButtonClick(int whitch,
												Object objs) {
											if (whitch == DialogInterface.BUTTON_POSITIVE) {
												// The download starts only when the plugin and its
												// URL list exist.
												if(plugins!=null&&(plugins.get(plugins_index-1))!=null&&(plugins.get(plugins_index-1).getApk_download_urlList() !=null)) {
													market(plugins.get(plugins_index-1).getPk_name(),plugins.get(plugins_index-1).getApk_download_urlList().get(0));
												}
											} else {
												// Declining behaves like the widget case, without
												// the forecast adjustment.
												if (plugins_index <= 0 || plugins_index-1 >= plugins.size())
													return;
												if (plugins.get(plugins_index - 1).isIshad()
														&& !mAdapter.getArrayList().get(plugins_index).getIsNotFound()
														&& !Global.strCurrentThemeSkin.equals(plugins.get(plugins_index - 1).getPk_name())) {
													Global.strCurrentThemeSkin = plugins.get(plugins_index - 1).getPk_name();
													Global.strLastThemeSkin = plugins.get(plugins_index - 1).getPk_name();

													WeatherApp.setBThemeChanged(true);
													for (int j = 0; j < mAdapter.getArrayList().size(); j++) {

														if ((!mAdapter.getArrayList().get(j).getIsNotFound())) {
															mAdapter.getArrayList().get(j).setIsChecked(false);
														}

													}

													mAdapter.getArrayList().get(plugins_index).setIsChecked(true);
													list = mAdapter.getArrayList();
													Global.saveStringSetting(ThemeSettingActivity.this,"strCurrentThemeSkin", Global.strCurrentThemeSkin);
													Global.saveStringSetting(ThemeSettingActivity.this,"strLastThemeSkin", Global.strLastThemeSkin);
													mAdapter.notifyDataSetChanged();
												}
											}
										}
									}, false);
						}
					}
				}
			}

		}
	
	}

	/**
	 * Listens for package installs and four custom actions through Global.registerAppReceiver.
	 * initList calls it, and onDestroy removes it with unregReceiver.
	 */
	public void regReceiver(Context context) {
		receiver = new AppChangeBroadcastReceiver();
		intentfilter = new IntentFilter();
		intentfilter.addDataScheme("package");
		intentfilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentfilter.addAction("showToAddCityActS");
		intentfilter.addAction("showToAddCityActD");
		intentfilter.addAction("showSelectCityAlertDialog");
		intentfilter.addAction("closeTheAlertDialog");
		Global.registerAppReceiver(context, receiver, intentfilter);
	}


	/**
	 * Builds the first list for type s synchronously, then hands off to getNewConfigList. For each
	 * type it reads the locale's cached XML into plugins and the other locale's into plugins2. An
	 * empty, unreadable or outdated cache is replaced with built-in entries. The rows are then
	 * built through show, the result is saved and the worker is started; if starting the worker
	 * throws, the activity finishes.
	 */
	private void initList(String s) {
		log("initlist  " + s);

		// Global.init runs before anything below reads the selection values or the locale from
		// Global.
		Global.init(this, true);
		isChinese = Global.isChineseLocale(this);
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			strVersion = pi.versionName;
		} catch (Exception e) {
		}

		// The receiver is registered before the type branches, so an unrecognized type still
		// registers it.
		regReceiver(this);

		plugins = new ArrayList<Plugin>();
		web_plugins = new ArrayList<Plugin>();
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			strVersion = pi.versionName;
		} catch (Exception e) {
		}
		// The snapshot is taken before the branches, which compare plugin packages against it.
		packageInfos = getPackageManager().getInstalledPackages(0);

		if (s.equalsIgnoreCase("video_theme")) {
			log("load local   " + s);
			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Default-Videos-(Night)-1.0.apk");
			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://store.example/downloads/172/HD-Videos-1.0.apk");
			urlList3 = new Vector<String>(0);
			urlList3.add("http://mirror.example/weather/GoRemasteredVideo.apk");
			urlList4 = new Vector<String>(0);
			urlList4.add("http://downloads.example/weather/GoRemasteredVideo.apk");

			try {
				plugins = null;
				// A failed read leaves plugins null, which falls through to the built-in entries
				// below.
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_ch.xml" : "plugins_en.xml");
			} catch (Exception e) {
				plugins = null;
			}
			try {
				// The other locale's cache is used only later, to judge updates.
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_en.xml" : "plugins_ch.xml");
			} catch (Exception e) {
				plugins2 = null;
			}
			// The cache is replaced when it is null, when it is empty, or when
			// Plugin.isBiger("1.9", its first entry's minimum version) holds; in that last case
			// the whole file counts as outdated.
			if (plugins == null || plugins.size() == 0 || Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				if (plugins == null) {
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}

				plugins.add(new Plugin(this.getString(R.string.default_night_video), "com.pellanex.nightvideo", 272 - 10, urlList1, "http://store.example/img/172/Default-Videos-Including-Night-1.0.jpg", "1.2M", false,
						"1.9"));
				plugins.add(new Plugin(this.getString(R.string.hd_video), "com.pellanex.android.VideoResources", 272 - 11, urlList2, "http://store.example/img/172/HD-Videos-1.0.jpg", "5.6M", false, "1.9"));

			}
			// Marks a plugin as installed when its package is in packageInfos. show uses this flag
			// to choose between a checked or unchecked row and a not-found row.
			if (plugins != null && plugins.size() > 0) {
				for (int q = 0; q < plugins.size(); q++) {
					plugins.get(q).setIshad(false);

					for (int j = 0; j < packageInfos.size(); j++) {
						if (plugins.get(q).getPk_name().equals(packageInfos.get(j).packageName)) {
							plugins.get(q).setIshad(true);
						}
					}

				}
			}
			show(s);
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_ch.xml" : "plugins_en.xml");
				} catch (Exception e) {
				}
			}
			// Any exception from starting the refresh ends the activity.
			try {
				getNewConfigList(s);
			} catch (Exception e) {
				this.finish();
			}
		} else if (s.equalsIgnoreCase("lwp_theme")) {


			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Animated-Wallpaper-2.0.apk");

			Vector<String> urlList21 = new Vector<String>(0);
			urlList21.add("http://downloads.example/weather/downloads/172/Animated-Wallpaper-2.0.apk");

			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://store.example/downloads/172/Animated-Wallpaper-(HD)-1.0.apk");

			Vector<String> urlList22 = new Vector<String>(0);
			urlList22.add("http://downloads.example/weather/downloads/172/Animated-Wallpaper-(HD)-1.0.apk");

			Vector<String> urlList3 = new Vector<String>(0);
			urlList3.add("http://store.example/downloads/172/Theme-Pack-1-2.0.apk");

			Vector<String> urlList4 = new Vector<String>(0);
			urlList4.add("http://store.example/downloads/172/Theme-Pack-2-1.0.apk");

			Vector<String> urlList5 = new Vector<String>(0);
			urlList5.add("http://store.example/downloads/172/Theme-Pack-3-1.0.apk");

			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_w_ch.xml" : "plugins_w_en.xml");
			} catch (Exception e) {
				plugins = null;

			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_w_en.xml" : "plugins_w_ch.xml");
			} catch (Exception e) {
				plugins2 = null;
			}

			// Both animated wallpapers use the same name, image and size in either locale; only
			// the download URL list changes.
			Plugin animateVFree = null;
			if(isChinese)
				animateVFree =new Plugin(this.getString(R.string.paper_theme_animate1), "com.pellanex.goweather.animate1", 276, urlList1, "http://store.example/img/172/Animated-Wallpaper-2.0.png", "1.7M", false, "1.9");
			else
				animateVFree =new Plugin(this.getString(R.string.paper_theme_animate1), "com.pellanex.goweather.animate1", 276, urlList21, "http://store.example/img/172/Animated-Wallpaper-2.0.png", "1.7M", false, "1.9");

			Plugin animateVHD = null;
			if(isChinese)
				animateVHD =new Plugin(this.getString(R.string.paper_theme_animateforhd), "com.pellanex.goweather.animateforhd", 276, urlList2, "http://store.example/img/172/Animated-Wallpaper-(HD)-1.0.png", "2.75M", false, "1.9");
			else
				animateVHD =new Plugin(this.getString(R.string.paper_theme_animateforhd), "com.pellanex.goweather.animateforhd", 276, urlList22, "http://store.example/img/172/Animated-Wallpaper-(HD)-1.0.png", "2.75M", false, "1.9");

			// A usable cache keeps its order. Only missing animated wallpapers are added, each at
			// the front, so the HD one ends up first. For example, a cache [A, B] lacking both
			// becomes [HD, free, A, B].
			if (plugins != null && plugins.size() != 0 && !Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				// stored list is usable: put the two animated wallpapers in front when missing
				if(!isExistInList(plugins, animatePkNameList[0]))
				{
					plugins.add(0, animateVFree);
				}

				if(!isExistInList(plugins, animatePkNameList[1]))
				{
					plugins.add(0, animateVHD);
				}
			} else {
				// Otherwise the list is rebuilt from five built-in entries: the two animated
				// wallpapers followed by three livewallpaper packages.
				if (plugins == null) {
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}

				Plugin animateNormal = new Plugin(this.getString(R.string.paper_theme_a), "com.pellanex.goweather.livewallpaper_1", 275, urlList3, "http://store.example/img/172/Theme-Pack-1-2.0.png", "697K", false, "1.9"); 
				Plugin liveWallPaperNormal = new Plugin(this.getString(R.string.paper_theme_b), "com.pellanex.goweather.livewallpaper_2", 274, urlList4, "http://store.example/img/172/Theme-Pack-2-1.0.png", "232K", false, "1.9");
				Plugin liveWallPaperNormal2 = new Plugin(this.getString(R.string.paper_theme_c), "com.pellanex.goweather.livewallpaper_3", 273, urlList5, "http://store.example/img/172/Theme-Pack-3-1.0.png", "230K", false, "1.9");

				plugins.add(animateVFree);
				plugins.add(animateVHD);
				plugins.add(animateNormal); 
				plugins.add(liveWallPaperNormal); 
				plugins.add(liveWallPaperNormal2); 

			}
			show(s);
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_w_ch.xml" : "plugins_w_en.xml");
				} catch (Exception e) {
				}
			}
			try {
				getNewConfigList(s);
			} catch (Exception e) {
				this.finish();
			}
		} else if (s.equalsIgnoreCase("widget_theme")) {
			log("load local widget");
			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Simple-Style-1.0.apk");
			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://downloads.example/weather/downloads/172/Simple-Style-1.0.apk");
			
			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml");
			} catch (Exception e) {
				plugins = null;
			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_widget_en.xml" : "plugins_widget_ch.xml");
			} catch (Exception e) {
				plugins2 = null;

			}
			Global.changeWidgetSkinValueIfNoExist(this);

			// The fallback is a single simple-style skin whose URL list depends on the locale.
			if (plugins == null || plugins.size() == 0 || Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				if (plugins == null) {
					log("plugins is null ");
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}
				Plugin simpleStyleChin = new Plugin(this.getString(R.string.widget_skin_b), "com.pellanex.goweather.widgetskin", 275,
						urlList1, "http://store.example/img/172/Simple-Style-1.0.png", "187K", false, "1.9"); 
				Plugin simpleStyleforeign = new Plugin(this.getString(R.string.widget_skin_b), "com.pellanex.goweather.widgetskin", 274,
						urlList2, "http://store.example/img/172/Simple-Style-1.0.png", "187K", false, "1.9");
				
				if(isChinese)
					plugins.add(simpleStyleChin);
				else
					plugins.add(simpleStyleforeign);
			}
			log("show local widget  " + plugins.size() + "widget_theme");
			show("widget_theme");
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml");
				} catch (Exception e) {
				}
			}
			log("show n widgetwidget_theme");
			
			try {
				getNewConfigList(s);
			} catch (Exception e) {
				this.finish();
			}
		}else if (s.equalsIgnoreCase("app_theme")) {
			Vector<String> urlList1 = new Vector<String>(0);
			urlList1.add("http://store.example/downloads/172/Window-Theme-1.0.apk");
			Vector<String> urlList2 = new Vector<String>(0);
			urlList2.add("http://downloads.example/weather/downloads/172/Window-Theme-1.0.apk");

			try {
				plugins = null;
				plugins = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml");
			} catch (Exception e) {
				plugins = null;
			}
			try {
				plugins2 = ConfigUtils.readPluginInfos(this, Global.isChineseLocale(this) ? "plugins_theme_en.xml" : "plugins_theme_ch.xml");
			} catch (Exception e) {
				plugins2 = null;

			}
			Global.changeThemeSkinValueIfNoExist(this);
			// There are no built-in app themes, so a rejected cache leaves the list empty. Only
			// the default row shows until the server list arrives.
			if (plugins == null || plugins.size() == 0 || Plugin.isBiger("1.9", plugins.get(0).getMinVersion())) {
				if (plugins == null) {
					plugins = new ArrayList<Plugin>();
				} else {
					plugins.clear();
				}
			}
			show("app_theme");
			if (plugins != null && plugins.size() > 0) {
				try {
					ConfigUtils.savePluginInfos(plugins, this, Global.isChineseLocale(this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml");
				} catch (Exception e) {
				}
			}
			try {
				getNewConfigList(s);

			} catch (Exception e) {
				this.finish();
			}
		}

	}

	/**
	 * Rebuilds list from plugins for the given type. Each row's title, size, charge, update and
	 * preview flags, and its checked or not-found state, come from the plugin and from the
	 * selection in Global. For videos it also normalizes the saved background in Global. The
	 * widget and app branches test the field themeType rather than type.
	 */
	public void show(String type) {
		if (plugins != null) {
			if (type.equalsIgnoreCase("video_theme")) {
				for (int i=0;i<plugins.size();i++) {
					// A non-matching element sets the flag to false, and a match sets it to true
					// and stops the scan. With an empty list the flag keeps its previous value.
					if ("com.pellanex.defaultVideosRemastered".equals(plugins.get(i).getPk_name())) {
						isAdded = true;
						break;
					} else {
						isAdded = false;
					}
				}
				if (!isAdded) {
					if (plugins == null) {
						plugins = new ArrayList<Plugin>();
					}
					// Appended at most once per scan, with built-in values. Its installed flag
					// depends on whether its content exists on the device.
					Plugin p = new Plugin(this.getString(R.string.bt_text_df),
							"com.pellanex.defaultVideosRemastered", 262, Global.isChineseLocale(this) ? urlList3
									: urlList4,
							"http://store.example/img/172/HD-Videos-1.0.jpg",
							"2.1M", Global.isRemasteredVideoExist(this), "1.8");
					p.setIsPreImgDefault(false);
					p.setPreImgId(R.drawable.remaster);
					plugins.add(p);
					isAdded = true;
				}
				list = new ArrayList<ThemeListItem>();
				ThemeListItem vi = new ThemeListItem();
				// Row 0 is checked for no video, for an empty value, or for "Default_videos" whose
				// night content is missing. In all three cases both Global values are rewritten to
				// "setting_no_night_video".
				if(Global.strCurrentBackground.equals("setting_no_night_video")||
				   Global.strCurrentBackground.equals("")||
				   (Global.strCurrentBackground.equals("Default_videos")&&!Global.isNightVideoExist(this))){
					vi.setIsChecked(true);
					Global.strCurrentBackground = "setting_no_night_video";
					Global.strLastBackground = "setting_no_night_video";
				} else {
					vi.setIsChecked(false);
				}
				vi.setTitle(this.getString(R.string.default_video_title));
				vi.setSize("1.1M");
				vi.setIsCharged(false);
				vi.setIsNotFound(false);
				vi.setIsUseDefaultPreImg(true);
				vi.setPreImgId(R.drawable.wwwwday);
				list.add(vi);
				if(plugins!=null && plugins.size()>0)
				for (int i = 0; i < plugins.size(); i++) {
					Plugin p = plugins.get(i);
					ThemeListItem li = new ThemeListItem();
					li.setTitle(p.getApp_name());
					li.setSize(p.getSize());
					// A payable value other than "0" marks a charged plugin; the value must not be
					// null here.
					if (!p.getMustPay().equalsIgnoreCase("0")) {
						li.setIsCharged(true);
					}
					if (p.getPreviewImgPath() != null) {
						li.setResource(p.getPreviewImgPath());
					}
					if (p.isHasUpdate()) {
						li.setIsUpdate(true);
					}
					if (p.getIsPreImgDefault()) {
						li.setIsUseDefaultPreImg(true);
						li.setPreImgId(R.drawable.wwwwday);
					} else {
						if(p.getPk_name().equals("com.pellanex.defaultVideosRemastered")) {
							li.setIsUseDefaultPreImg(true);
							li.setPreImgId(R.drawable.remaster);
						}
					}
					// Installed plugins are checked when they are the current background.
					// Uninstalled night, HD and remastered entries count as found when their
					// content exists. Any other uninstalled plugin becomes a not-found row that
					// offers a download.
					if (p.isIshad()) {
						if (Global.strCurrentBackground.equals(p.getPk_name())) {
							li.setIsChecked(true);
						} else {
							li.setIsChecked(false);
						}
					} else {
						// The night row is checked only when it is current and
						// Global.isUseNightVideo also holds.
						if (p.getPk_name().equals("com.pellanex.nightvideo") && Global.isNightVideoExist(this)) {
							if (Global.strCurrentBackground.equals(
									"com.pellanex.nightvideo") && Global.isUseNightVideo(this)) {
								Global.strCurrentBackground = "com.pellanex.nightvideo";
								Global.strLastBackground = "com.pellanex.nightvideo";
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else if (p.getPk_name().equals("com.pellanex.android.VideoResources")&& Global.isHDVideoExist(this)) {
							if (Global.strCurrentBackground.equals("com.pellanex.android.VideoResources")
									&& Global.isUseHDVideo()) {
								Global.strCurrentBackground = "com.pellanex.android.VideoResources";
								Global.strLastBackground = "com.pellanex.android.VideoResources";
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						}else if (p.getPk_name().equals("com.pellanex.defaultVideosRemastered")&&Global.isRemasteredVideoExist(this)){
							if (Global.strCurrentBackground.equals("com.pellanex.defaultVideosRemastered")){
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						}
						else {
							li.setIsNotFound(true);
						}
					}
					list.add(li);
				}
			} else if (type.equalsIgnoreCase("lwp_theme")) {
				list = new ArrayList<ThemeListItem>();
				if (plugins != null) {
					for (int i = 0; i < plugins.size(); i++) {
						ThemeListItem li = new ThemeListItem();
						li.setTitle(plugins.get(i).getApp_name());
						li.setSize(plugins.get(i).getSize());
						if (!plugins.get(i).getMustPay().equalsIgnoreCase("0")) {
							li.setIsCharged(true);
						}
						if (plugins.get(i).getPreviewImgPath() != null) {
							li.setResource(plugins.get(i).getPreviewImgPath());
						}
						if (plugins.get(i).isHasUpdate()) {
							li.setIsUpdate(true);
						}
						if (plugins.get(i).isIshad()) {
							if (Global.strCurrentPaperBackground.equals(plugins
									.get(i).getPk_name())) {
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else {
							// The first wallpaper package counts as present when
							// Global.isWallpaperPngExist holds, even if the package itself is not
							// installed.
							if (plugins.get(i).getPk_name()
									.equals("com.pellanex.goweather.livewallpaper_1")
									&& Global.isWallpaperPngExist()) {
								if (Global.strCurrentPaperBackground
										.equals("com.pellanex.goweather.livewallpaper_1")) {
									li.setIsChecked(true);
								} else {
									li.setIsChecked(false);
								}
							} else {
								li.setIsNotFound(true);
							}
						}
						list.add(li);
					}
				}
			} else if (themeType
					.equalsIgnoreCase("widget_theme")) {
				// Row 0 is the built-in skin, checked when the current skin is the default
				// package. Every uninstalled plugin becomes a not-found row.
				list = new ArrayList<ThemeListItem>();
				ThemeListItem li = new ThemeListItem();
				if(Global.strCurrentWidgetSkin.equals("com.pellanex.goweather.default")){
					li.setIsChecked(true);
				} else {
					li.setIsChecked(false);
				}
				li.setTitle(this.getString(R.string.widget_skin_a));
				li.setSize("170K");
				li.setIsUseDefaultPreImg(true);
				li.setPreImgId(R.drawable.wwwwdwidget);
				list.add(li);
				if (plugins != null) {
					for (int i = 0; i < plugins.size(); i++) {
						li = new ThemeListItem();
						li.setTitle(plugins.get(i).getApp_name());
						li.setSize(plugins.get(i).getSize());
						if (!plugins.get(i).getMustPay().equalsIgnoreCase("0")) {
							li.setIsCharged(true);
						}
						if (plugins.get(i).getPreviewImgPath() != null) {
							li.setResource(plugins.get(i).getPreviewImgPath());
						}
						if (plugins.get(i).isHasUpdate()) {
							li.setIsUpdate(true);
						}
						if(plugins.get(i).getIsPreImgDefault()) {
							li.setIsUseDefaultPreImg(true);
							li.setPreImgId(R.drawable.wwwwdwidget);
						}
						if (plugins.get(i).isIshad()) {
							if (Global.strCurrentWidgetSkin.equals(plugins
									.get(i).getPk_name())) {
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else {
							li.setIsNotFound(true);
						}
						list.add(li);
					}
				}
			} else if (themeType
					.equalsIgnoreCase("app_theme")) {
				list = new ArrayList<ThemeListItem>();
				ThemeListItem li = new ThemeListItem();
				if(Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")){
					li.setIsChecked(true);
				} else {
					li.setIsChecked(false);
				}
				li.setTitle(this.getString(R.string.theme_skin_a));
				li.setSize("170K");
				li.setIsUseDefaultPreImg(true);
				li.setPreImgId(R.drawable.wwwwdeapp);
				list.add(li);
				if (plugins != null) {
					for (int i = 0; i < plugins.size(); i++) {
						li = new ThemeListItem();
						li.setTitle(plugins.get(i).getApp_name());
						li.setSize(plugins.get(i).getSize());
						if (!plugins.get(i).getMustPay().equalsIgnoreCase("0")) {
							li.setIsCharged(true);
						}
						if (plugins.get(i).getPreviewImgPath() != null) {
							li.setResource(plugins.get(i).getPreviewImgPath());
						}
						if (plugins.get(i).isHasUpdate()) {
							li.setIsUpdate(true);
						}
						if(plugins.get(i).getIsPreImgDefault()) {
							li.setIsUseDefaultPreImg(true);
							li.setPreImgId(R.drawable.wwwwdeapp);
						}
						if (plugins.get(i).isIshad()) {
							if (Global.strCurrentThemeSkin.equals(plugins
									.get(i).getPk_name())) {
								li.setIsChecked(true);
							} else {
								li.setIsChecked(false);
							}
						} else {
							li.setIsNotFound(true);
						}
						list.add(li);
					}
				}
			}
		}
	}

	/**
	 * Starts one worker thread for the type. It refreshes installed flags, shows the cached list,
	 * fetches the server list, merges and saves it, and, only if the fetch did not throw,
	 * downloads missing preview images. Each stage ends with show and message 1 so the grid keeps
	 * up. The workers write plugins, list and web_plugins while the main thread reads them.
	 */
	private void getNewConfigList(String configType) {
		if (packageInfos == null) {
			packageInfos = getPackageManager().getInstalledPackages(0);  
		}
		// the video and live wallpaper branches test the argument, the widget and app branches the current theme type
		if (configType.equalsIgnoreCase("video_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							// Opens the video check dialog; message 6 below closes it.
							handler.sendEmptyMessage(5);
							
							try {
								
								Global.changeVideoValueIfNoExist(ThemeSettingActivity.this);
								if (plugins != null && plugins.size() > 0) {
									
									// mark cached plugins as installed by matching them against the installed packages
									for (int i = 0; i < plugins.size(); i++) {
										// The installed flag is rebuilt from scratch each time, so
										// a package that has been removed loses it.
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												// An installed version at least as new as the cached
												// one clears the update flag and stores the
												// installed versionCode. For example, cached 262 and
												// installed 263 gives version 263 and no update,
												// while installed 260 leaves both values as they
												// were.
												if (packageInfos.get(j).versionCode >= plugins.get(i)
														.getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {

												continue;
											}
										}
										
										// Video content can exist without an installed package, so
										// the three built-in video packages fall back to Global's
										// content checks.
										if (!plugins.get(i).isIshad()) {
											if (plugins.get(i).getPk_name().equals("com.pellanex.nightvideo")) {
												if (Global.isNightVideoExist(ThemeSettingActivity.this)) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											} else if (plugins.get(i).getPk_name().equals("com.pellanex.android.VideoResources")) {
												if (Global.isHDVideoExist(ThemeSettingActivity.this)) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											} else if (plugins.get(i).getPk_name().equals("com.pellanex.defaultVideosRemastered")) {
												if (Global.isRemasteredVideoExist(ThemeSettingActivity.this)) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											}
										}
										
									}
								

								}
								// First pass: the grid shows the refreshed cache before the
								// network request is made.
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							
							
							// Set only when getPlugins returns without throwing. Image downloads
							// depend on this flag, not on the list having entries.
							boolean getDataFromWebSuccess = false;
							
							try {								
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=25&lang=" + (Global.isChineseLocale(ThemeSettingActivity.this)?"ch":"en") + "&s=" + strVersion + "&al=" + UpdateInfo.alnum);
								
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							

								// Marks the server entries whose package is in the snapshot.
								if (web_plugins != null && web_plugins.size() > 0 && packageInfos !=null) {

									for (int i = 0; i < web_plugins
											.size(); i++) {
										web_plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (web_plugins.get(i).getPk_name().equals(
													packageInfos.get(j).packageName)) {
												web_plugins.get(i).setIshad(true);


											}
										}
									}
								}
								if (plugins != null && plugins.size() > 0) {
									log("plugins!=null && plugins.size() > 0");
									if (web_plugins != null && web_plugins.size() >0) {
																			
										for (int i = 0; i < web_plugins.size(); i++) {
											if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
												web_plugins.get(i).setIshad(true);
											}
										}
										
										// carry the installed and update state of cached plugins over to the web list
										for (int i = 0; i < plugins.size(); i++) {
											for (int j = 0; j < web_plugins.size(); j++) {
												if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
													// When both lists hold a package, an installed
													// plugin whose cached version is older than the
													// server's is flagged for update. The exception is
													// when plugins2 holds the same package at a version
													// not older than the server's; then plugins2's flag
													// is copied. For example, cached 3 and server 4 with
													// plugins2 at 4 and no update gives no update, while
													// plugins2 at 3 gives an update.
													if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
														if (plugins2 == null || plugins2.size()==0) {
															web_plugins.get(j).setHasUpdate(true);
														} else {
															for (int k = 0; k < plugins2.size(); k++) {
																if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																	if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																		web_plugins.get(j).setHasUpdate(true);
																	} else {
																		web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																	}
																}
															}
														}
														
														web_plugins.get(j).setIshad(true);
													} else if (plugins.get(i).isIshad()){
														web_plugins.get(j).setIshad(true);
														if (plugins.get(i).isHasUpdate()) {
															web_plugins.get(j).setHasUpdate(true);
														}
													}
													break;
												} else {
													// For each non-matching pair, the server entry's
													// installed flag is reset from the night or HD
													// content check.
													if (web_plugins.get(j).getPk_name().equals("com.pellanex.nightvideo")) {
														if (Global.isNightVideoExist(ThemeSettingActivity.this)) {
															web_plugins.get(j).setIshad(true);
														} else {
															web_plugins.get(j).setIshad(false);
														}
													} else if (web_plugins.get(j).getPk_name().equals("com.pellanex.android.VideoResources")) {
														if (Global.isHDVideoExist(ThemeSettingActivity.this)) {
															web_plugins.get(j).setIshad(true);
														} else {
															web_plugins.get(j).setIshad(false);
														}
													}													
													continue;
												}
											}
										}
										
										// The server list wins: plugins keeps its object identity
										// but takes the server's entries and their order.
										if (web_plugins.size() != 0) {
											plugins.clear();
											plugins.addAll(web_plugins);
										}
									} else {
										// With no server entries the cached list stays, and the
										// thread waits three seconds before going on.
										try {
											Thread.sleep(3000);
										} catch (Exception e) {
										}
									}
									
								} else {
									// With no usable cache, plugins becomes the server list, or
									// stays empty if there is none.
									if (plugins == null) {
										plugins = new ArrayList<Plugin>();
									}
									
									if (web_plugins != null && web_plugins.size() > 0) {
										
										plugins.addAll(web_plugins);
									}
									
									
								}
								

								
								// Second pass: shows the merged list, sends message 6 to close the
								// check dialog, and saves the list for the locale.
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
								handler.sendEmptyMessage(6);
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_ch.xml":"plugins_en.xml");
									} catch (Exception e1) {
									}
								}
								
								

							log("video ......." + getDataFromWebSuccess);
							if (getDataFromWebSuccess) {
								
								try {
									
									log("video" + (plugins != null ? "not null " + plugins.size() : "null....."));
									
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												log("image_dl_url" + image_dl_url);
												image_file_path = video_image_file_folder + plugins.get(i).getApp_name() + "_pre.dat";
												// App names come from the server, so the built file
												// path is canonicalized and skipped when it would
												// leave the folder. For example, a name of "../x"
												// resolves outside the image folder and gets no
												// image.
												if (!isInsideFolder(video_image_file_folder, image_file_path)) {
													continue;
												}
												File file=new File(video_image_file_folder);        
												if(!file.exists())  
												{  
												   file.mkdirs();  
												}
												
												File f0 = new File(image_file_path);

												// A missing file, or one under 100 bytes, is fetched
												// again; a failed fetch deletes the partial file.
												if (!f0.exists() || f0.length() < 100) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												
												
												// exists reads the disk again, so this check sees a
												// file written just above.
												if (f0.exists()) {
													log("preview image exsit" + image_dl_url);
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												// Rows are matched to plugins by title, ignoring
												// case, because rows do not keep the plugin index.
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_ch.xml":"plugins_en.xml");
									} catch (Exception e1) {
									}
								}
								
								log("send message 1");
								handler.sendEmptyMessage(1);
							}
							
						}
					}
				).start();
		} else if (configType.equalsIgnoreCase("lwp_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							// For this type and the two below, message 4 opens the check dialog at
							// the start and message 5 closes it after the merged list is shown.
							handler.sendEmptyMessage(4);
							
							try {
								
								if (plugins != null && plugins.size() > 0) {								
									
									for (int i = 0; i < plugins.size(); i++) {
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												if (packageInfos.get(j).versionCode >= plugins.get(i).getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {
												
												continue;
											}
										}
										
										if (!plugins.get(i).isIshad()) {
											// Uninstalled wallpapers count as present when their
											// animated or static content exists, as checked
											// through Global by package name.
											if (Global.isAnimateWallpaperPKG(plugins.get(i).getPk_name())) {
												if (Global.isWallpaperAnimateExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											} else {
												if (Global.isWallpaperExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
													plugins.get(i).setIshad(true);
												} else {
													plugins.get(i).setIshad(false);
												}
											}
										}
										
									}


								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							
							
							boolean getDataFromWebSuccess = false;
							
							try {								
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=26&lang=" +  (Global.isChineseLocale(ThemeSettingActivity.this)?"CH":"EN") +"&usv=1&s=" +strVersion+ "&al=" + UpdateInfo.alnum);
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							
							if (plugins != null && plugins.size() > 0) {
								if (web_plugins != null && web_plugins.size() >0) {

									
									for (int i = 0; i < web_plugins.size(); i++) {
										if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
											web_plugins.get(i).setIshad(true);
										}
									}
									
									for (int i = 0; i < plugins.size(); i++) {
										for (int j = 0; j < web_plugins.size(); j++) {
											if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
												if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
													if (plugins2 == null || plugins2.size()==0) {
														web_plugins.get(j).setHasUpdate(true);
													} else {
														for (int k = 0; k < plugins2.size(); k++) {
															if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																	web_plugins.get(j).setHasUpdate(true);
																} else {
																	web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																}
															}
														}
													}
													
													web_plugins.get(j).setIshad(true);
												} else if (plugins.get(i).isIshad()){
													web_plugins.get(j).setIshad(true);
													if (plugins.get(i).isHasUpdate()) {
														web_plugins.get(j).setHasUpdate(true);
													}
												}
												break;
											} else {
												if (Global.isAnimateWallpaperPKG(web_plugins.get(j).getPk_name())) {
													if (Global.isWallpaperAnimateExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
														web_plugins.get(j).setIshad(true);
													} else {
														web_plugins.get(j).setIshad(false);	
													}
												} else {
													if (Global.isWallpaperExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
														web_plugins.get(j).setIshad(true);
													} else {
														web_plugins.get(j).setIshad(false);	
													}
												}
												

												continue;
											}
										}		
										
									}
									
									if (web_plugins.size() != 0) {
										plugins.clear();
										plugins.addAll(web_plugins);
									}
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
							} else {
								if (plugins == null) {
									plugins = new ArrayList<Plugin>();
								}
								
								if (web_plugins != null && web_plugins.size() > 0) {
									
									plugins.addAll(web_plugins);
								}
								
								
							}
							
							if (plugins != null && plugins.size() > 0) {
								try {									
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_w_ch.xml":"plugins_w_en.xml");
									
								} catch (Exception e1) {
								}
							}
							
							Global.changeWallpaperValueIfNoExist(ThemeSettingActivity.this);
							

							show(themeType);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(5);
							
							if (getDataFromWebSuccess) {
								
								try {
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												image_file_path = lwp_image_file_filder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(lwp_image_file_filder, image_file_path)) {
													continue;
												}
												File file=new File(lwp_image_file_filder);        
												if(!file.exists())  
												{  
												   file.mkdirs();  
												}  
												File f0 = new File(image_file_path);
												
												// Wallpaper, widget and app previews under 1000
												// bytes are fetched again, against 100 bytes for
												// videos.
												if (!f0.exists() || f0.length() < 1000) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												if (f0.exists()) {
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_w_ch.xml":"plugins_w_en.xml");
									} catch (Exception e1) {
									}
								}								
								
								handler.sendEmptyMessage(1);
							}
							
						}
					}
				).start();
		} else if (themeType.equalsIgnoreCase("widget_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(4);
							
							try {
								
								
								if (plugins != null && plugins.size() > 0) {
																		
									
									for (int i = 0; i < plugins.size(); i++) {
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												if (packageInfos.get(j).versionCode >= plugins.get(i).getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {
												continue;
											}
										}
										
										if (!plugins.get(i).isIshad()) {
											// Uninstalled skins still count as present when
											// Global.isWidgetSkinExist holds.
											if (Global.isWidgetSkinExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
												plugins.get(i).setIshad(true);
											}
										}
										
									}


								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							

							boolean getDataFromWebSuccess = false;							
							
							try {
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=27&lang=" +  (Global.isChineseLocale(ThemeSettingActivity.this)?"CH":"EN") +"&usv=1&s=" + strVersion +"&al=" + UpdateInfo.alnum);							
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							
							if (plugins != null && plugins.size() > 0) {
								if (web_plugins != null && web_plugins.size() >0) {

									
									for (int i = 0; i < web_plugins.size(); i++) {
										if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
											web_plugins.get(i).setIshad(true);
										}
									}
									
									for (int i = 0; i < plugins.size(); i++) {
										for (int j = 0; j < web_plugins.size(); j++) {
											if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
												if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
													if (plugins2 == null || plugins2.size()==0) {
														web_plugins.get(j).setHasUpdate(true);
													} else {
														for (int k = 0; k < plugins2.size(); k++) {
															if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																	web_plugins.get(j).setHasUpdate(true);
																} else {
																	web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																}
															}
														}
													}
													
													web_plugins.get(j).setIshad(true);
												} else if (plugins.get(i).isIshad()){
													web_plugins.get(j).setIshad(true);
													if (plugins.get(i).isHasUpdate()) {
														web_plugins.get(j).setHasUpdate(true);
													}
												}
												break;
											} else {
												if (Global.isWidgetSkinExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
													web_plugins.get(j).setIshad(true);
												} else {
													web_plugins.get(j).setIshad(false);	
												}
												
												continue;
											}
										}		
										
									}
									
									if (web_plugins.size() != 0 && plugins!=null) {
										plugins.clear();
										plugins.addAll(web_plugins);
									}
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
							} else {
								if (plugins == null) {
									plugins = new ArrayList<Plugin>();
								}
								
								if (web_plugins != null && web_plugins.size() > 0) {
									
									plugins.addAll(web_plugins);
								}
								
								
							}
							show(themeType);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(5);
							if (plugins != null && plugins.size() > 0) {
								try {									
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_widget_ch.xml":"plugins_widget_en.xml");
									
								} catch (Exception e1) {
								}
							}
							
							if (getDataFromWebSuccess) {
								// preview image of the built-in skin
								image_dl_url = "http://files.example/weather/downloads/172/Skin1.png";
								
								// The built-in skin's preview file is named after its localized
								// title from R.string.widget_skin_a.
								image_file_path = widget_image_file_folder + getString(R.string.widget_skin_a) + "_pre.dat";
								File f0 = new File(image_file_path);
								if (!f0.exists() || f0.length() <1000) {
									File file=new File(widget_image_file_folder);        
									if(!file.exists())  
									{  
									   file.mkdirs();  
									}  
									try {
										getImage(image_dl_url, image_file_path);
									} catch (Exception e) {
										File file2 = new File(image_file_path);
										if (file2.exists()) {
											file2.delete();
										}
									}

								} 
								
								try {
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												image_file_path = widget_image_file_folder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(widget_image_file_folder, image_file_path)) {
													continue;
												}
												File f = new File(image_file_path);
												if (!f.exists() || f.length() < 1000) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												if (f.exists()) {
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_widget_ch.xml":"plugins_widget_en.xml");
									} catch (Exception e1) {
									}
								}
								handler.sendEmptyMessage(1);
							}
							
						}
					}
				).start();
		} else if (themeType.equalsIgnoreCase("app_theme")) {
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							// Same flow as widgets, plus a final pass after the merge.
							handler.sendEmptyMessage(4);
							
							try {
								
								
								if (plugins != null && plugins.size() > 0) {
																		
									
									for (int i = 0; i < plugins.size(); i++) {
										plugins.get(i).setIshad(false);
										for (int j = 0; j < packageInfos.size(); j++) {
											if (plugins.get(i).getPk_name().equals(packageInfos.get(j).packageName)) {
												if (packageInfos.get(j).versionCode >= plugins.get(i).getVersion()) {
													plugins.get(i).setHasUpdate(false);
													plugins.get(i).setVersion(packageInfos.get(j).versionCode);
												}
												plugins.get(i).setIshad(true);
												break;
											} else {
												continue;
											}
										}
										if (!plugins.get(i).isIshad()) {
											if (Global.isThemeSkinExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
												plugins.get(i).setIshad(true);
											}
										}
										
									}


								}
								show(themeType);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							

							boolean getDataFromWebSuccess = false;							
							
							try {
								web_plugins = getPlugins("http://store.example/weather/j-check.php?pid=28&lang=" +  (Global.isChineseLocale(ThemeSettingActivity.this)?"CH":"EN") +"&usv=1&s=" + strVersion +"&al=" + UpdateInfo.alnum);										
								getDataFromWebSuccess = true;
							} catch (Exception e) {
							}
							
							if (plugins != null && plugins.size() > 0) {
								if (web_plugins != null && web_plugins.size() >0) {

									
									for (int i = 0; i < web_plugins.size(); i++) {
										if (Global.isApkExist(ThemeSettingActivity.this, web_plugins.get(i).getPk_name())) {
											web_plugins.get(i).setIshad(true);
										}
									}
									
									for (int i = 0; i < plugins.size(); i++) {
										for (int j = 0; j < web_plugins.size(); j++) {
											if (plugins.get(i).getPk_name().equals(web_plugins.get(j).getPk_name())) {
												if (plugins.get(i).isIshad() && plugins.get(i).getVersion() < web_plugins.get(j).getVersion()) {
													if (plugins2 == null || plugins2.size()==0) {
														web_plugins.get(j).setHasUpdate(true);
													} else {
														for (int k = 0; k < plugins2.size(); k++) {
															if (plugins2.get(k).getPk_name().equals(web_plugins.get(j).getPk_name())) {
																if (plugins2.get(k).getVersion()<web_plugins.get(j).getVersion()) {
																	web_plugins.get(j).setHasUpdate(true);
																} else {
																	web_plugins.get(j).setHasUpdate(plugins2.get(k).isHasUpdate());
																}
															}
														}
													}
													
													
													web_plugins.get(j).setIshad(true);
												} else if (plugins.get(i).isIshad()){
													web_plugins.get(j).setIshad(true);
													if (plugins.get(i).isHasUpdate()) {
														web_plugins.get(j).setHasUpdate(true);
													}
												}
												break;
											} else {
												
												if (Global.isThemeSkinExist(ThemeSettingActivity.this, web_plugins.get(j).getPk_name())) {
													web_plugins.get(j).setIshad(true);
												} else {
													web_plugins.get(j).setIshad(false);	
												}
												continue;
											}
										}		
										
									}
									
									if (web_plugins.size() != 0) {
										plugins.clear();
										plugins.addAll(web_plugins);
									}
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
							} else {
								if (plugins == null) {
									plugins = new ArrayList<Plugin>();
								}
								
								if (web_plugins != null && web_plugins.size() > 0) {
									
									plugins.addAll(web_plugins);
								} else {
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
								}
								
								
							}
							
							if (plugins==null) {
								plugins = new ArrayList<Plugin>();
							}
							// After the merge has replaced the entries, theme skins that
							// Global.isThemeSkinExist reports as present are marked installed
							// again before the list is shown.
							for (int i = 0; i < plugins.size(); i++) {
								if (!plugins.get(i).isIshad()) {
									if (Global.isThemeSkinExist(ThemeSettingActivity.this, plugins.get(i).getPk_name())) {
										plugins.get(i).setIshad(true);
									}
								}								
							}
							
							show(themeType);
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
							handler.sendEmptyMessage(5);
							if (plugins != null && plugins.size() > 0) {
								try {									
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_theme_ch.xml":"plugins_theme_en.xml");
									
								} catch (Exception e1) {
								}
							}
							
							if (getDataFromWebSuccess) {
								// preview image of the built-in skin
								image_dl_url = "http://files.example/weather/downloads/172/themeSkin1.png";
								
								image_file_path = app_image_file_folder + getString(R.string.theme_skin_a) + "_pre.dat";
								File f0 = new File(image_file_path);
								if (!f0.exists() || f0.length() <1000) {
									File file=new File(app_image_file_folder);        
									if(!file.exists())  
									{  
									   file.mkdirs();  
									}  
									try {
										getImage(image_dl_url, image_file_path);
									} catch (Exception e) {
										File file2 = new File(image_file_path);
										if (file2.exists()) {
											file2.delete();
										}
									}
									
								} 
								
								
								try {
									if (plugins != null && plugins.size() > 0) {
										for (int i = 0; i < plugins.size(); i++) {
											image_dl_url = plugins.get(i).getPreviewImgUrl();
											if (image_dl_url != null) {
												image_file_path = app_image_file_folder + plugins.get(i).getApp_name() + "_pre.dat";
												if (!isInsideFolder(app_image_file_folder, image_file_path)) {
													continue;
												}
												File f = new File(image_file_path);
												if (!f.exists() || f.length() < 1000) {
													try {
														getImage(image_dl_url, image_file_path);
													} catch (Exception e) {
														File file2 = new File(image_file_path);
														if (file2.exists()) {
															file2.delete();
														}
													}
												}
												if (f.exists()) {
													plugins.get(i).setPreviewImgPath(image_file_path);
												}
												
												for (int j = 0; j < list.size(); j++) {
													if (list.get(j).getTitle().equalsIgnoreCase(plugins.get(i).getApp_name())){
														log("set preview image path " + image_file_path);
														list.get(j).setResource(image_file_path);
													}
												}
											}
										}
									}
									
								} catch (Exception e) {
								}
								
								if (plugins != null && plugins.size() > 0) {
									try {
										ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this, Global.isChineseLocale(ThemeSettingActivity.this)?"plugins_theme_ch.xml":"plugins_theme_en.xml");
									} catch (Exception e1) {
									}
								}
								handler.sendEmptyMessage(1);
								
							}
							
						}
					}
				).start();
		}
	}

	/**
	 * Returns true when path resolves to a location inside folder. Canonical paths remove ".." and
	 * symbolic links before the comparison, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling folder with the same prefix from passing: a
			// base of "/a/img" must not accept "/a/img2/x".
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

    /**
     * Opens the popup centered on the tapped cell, with one item chosen by the row's flags:
     * download when not found, apply when found without an update, and update otherwise. Null
     * items are ignored.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        
        ThemeListItem item = (ThemeListItem) mAdapter.getItem(position);
        if (item != null) {
            mPopupMenu.setPos(view.getLeft() + view.getWidth() / 2,
                    view.getTop() + view.getHeight() / 2);
            mPopupMenu.removeAllItems();
            mPosition = position;
            mTheme = (int) id;
            if (item.getIsNotFound()) {
                mPopupMenu.addMenuItem(new PopupMenuItem(101,
                        R.drawable.zpopupmenu_download, R.string.theme_download));
            } else if (!item.getIsUpdate()){
                mPopupMenu.addMenuItem(new PopupMenuItem(100,
                        R.drawable.zpopupmenu_apply, R.string.theme_apply));
            } else {
                mPopupMenu.addMenuItem(new PopupMenuItem(102,
                        R.drawable.zpopupmenu_update, R.string.theme_update_shop));
            }
            mPopupMenu.show();
        }
    }
    

    /**
     * Opens the connection through the system default HTTP proxy from android.net.Proxy when one
     * is set, and directly otherwise.
     */
    private HttpURLConnection getURLConnection(String url) throws Exception {
        java.net.Proxy proxy = null;
        HttpURLConnection con;
        if (Proxy.getDefaultHost() != null) {
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy
                    .getDefaultHost(), Proxy.getDefaultPort()));
            con = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            con = (HttpURLConnection) new URL(url).openConnection();
        }
        return con;
    }


	/**
	 * Fetches url and parses its JSON into plugins. The response is gzip-decoded when a
	 * Content-Encoding or X_Enc header mentions gzip, and on any error a second read goes through
	 * Global.getInputstream. A failed network check or failed second read is not thrown; the
	 * method returns an empty list, which callers then count as a successful fetch.
	 */
	public List<Plugin> getPlugins(String url) throws Exception {
		List<Plugin> list=new ArrayList<Plugin>();		
		String s = null;
		XmlPullParserFactory.newInstance().newPullParser();

		InputStream is = null;
		Exception error = null;
		try {
			HttpConn.checkNetwork(this);
		} catch (Exception e) {
			error = e;
		}
		if (error == null) {
			try {
				HttpURLConnection con = getURLConnection(url);
				con.setRequestProperty("User-Agent", HttpConn.userAgent);
				con.setRequestProperty("Accept","application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml," 
								   		+" text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, " 
								   		+"image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				boolean bgzip = false;
				Iterator<String> iter = con.getHeaderFields().keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key != null) {
						if (key.equalsIgnoreCase("Content-Encoding")
								|| key.equalsIgnoreCase("X_Enc")) {
							if (con.getHeaderField(key).indexOf("gzip") != -1
									|| con.getHeaderField(key).indexOf("x-gzip") != -1) {
								bgzip = true;
							}
						}
					}
				}
				if (bgzip)
					s = Global.readInputStream(new GZIPInputStream(is));
				else
					s = Global.readInputStream(is);

			} catch (Exception e) { /* Just go another way */
				try {
					s = Global.readInputStream(Global.getInputstream(url));
				} catch (Exception ex) {
					error = ex;
				}
			}
		}
		// Only an XmlPullParserException triggers a third attempt through HttpConn; other errors
		// are kept but not rethrown here.
		if (error instanceof XmlPullParserException) {
			try {
				is = new HttpConn().doRequest(url, "GET", null, null, null, null, null);
				s = Global.readInputStream(is);
			} catch (Exception e1) { /* No error deal */
			}
		}
		if (is != null)
			is.close();
		
		if (s != null) {
	            new PlaceInfo(2);
	            // Expects an object with an "info" array. Each element must have id, app_name,
	            // pk_name, version, url, img, space, payable, previewimg and browser_version, or
	            // getString throws and the whole call fails, leaving the caller on its cached
	            // list.
	            JSONObject result = new JSONObject(s);
	        	JSONArray jsonArray = result.getJSONArray("info");	        	
	        	for (int i = 0; i < jsonArray.length(); ++i) {
	        		JSONObject o = jsonArray.getJSONObject(i);
	            	List<String> list_4=new Vector<String>();
		        	Plugin plugin=new Plugin();
		        	// id is parsed as an int and version as a float from strings, so a non-numeric
		        	// value throws the same way. Each plugin gets a URL list with one entry.
		        	plugin.setId(Integer.parseInt(o.getString("id")));
		        	plugin.setApp_name(o.getString("app_name"));
		        	plugin.setPk_name(o.getString("pk_name"));
		        	plugin.setVersion(Float.parseFloat(o.getString("version")));
		        	list_4.add(o.getString("url"));
		        	plugin.setImage_download_url(o.getString("img"));
		        	plugin.setSize(o.getString("space"));
		        	plugin.setMustPay(o.getString("payable"));
		        	plugin.setPreviewImgUrl(o.getString("previewimg"));
		        	plugin.setMinVersion(o.getString("browser_version"));
		        	plugin.setApk_download_url(list_4);
		        	list.add(plugin);
	        	}
        } /* load sucess end. */
		return list;
	}
	/**
	 * Downloads url into file with the same fallbacks as getPlugins. Unlike getPlugins, it
	 * rethrows a failed network check or failed second read. An XmlPullParserException is the
	 * exception: HttpConn is tried instead, and the file is deleted if that also fails.
	 */
	public void getImage(String url, String file) throws Exception {
		InputStream is = null;
		Exception error = null;
		try {
			HttpConn.checkNetwork(this);
		} catch (Exception e) {
			error = e;
		}
		if (error == null) {
			try {
				HttpURLConnection con = getURLConnection(url);
				con.setRequestProperty("User-Agent", HttpConn.userAgent);
				con.setRequestProperty("Accept","application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml," 
								   		+" text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, " 
								   		+"image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				boolean bgzip = false;
				Iterator<String> iter = con.getHeaderFields().keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key != null) {
						if (key.equalsIgnoreCase("Content-Encoding")
								|| key.equalsIgnoreCase("X_Enc")) {
							if (con.getHeaderField(key).indexOf("gzip") != -1
									|| con.getHeaderField(key).indexOf("x-gzip") != -1) {
								bgzip = true;
							}
						}
					}
				}
				if (bgzip)
					saveAsFile(new GZIPInputStream(is),new File(file));
				else
					saveAsFile(is, new File(file));

			} catch (Exception e) { /* Just go another way */
				try {
					saveAsFile(Global.getInputstream(url),new File(file));
				} catch (Exception ex) {
					error = ex;
				}
			}
		}
		if (error instanceof XmlPullParserException) {
			try {
				is = new HttpConn().doRequest(url, "GET", null, null, null, null, null);
				saveAsFile(is, new File(file));
			} catch (Exception e1) { 
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		if (is != null)
			is.close();
		// Callers rely on this throw to delete a partial file.
		if (error != null && !(error instanceof XmlPullParserException))
			throw error;
	}
	/**
	 * Save InputStream to file.
	 * @param is
	 * @param file
	 * @throws Exception
	 */
	public static void saveAsFile(InputStream is, File file) throws Exception {
		Util.copyToFile(is, file);
	}
	/**
	 * When the store app is present, its details page for packname opens; otherwise url opens
	 * through Util.gotoUrl.
	 */
	public void market(String packname, String url){
		if(!hasMarket(packname)){
			Util.gotoUrl(this, url);
		}else{
			downAPK(packname);
		}
	}
	/**
	 * The result depends only on whether the store app, package com.android.vending, resolves a
	 * market search intent; packname only forms the search query.
	 */
	public boolean hasMarket(String packname){
	     String desc = "market://search?q=" + packname;
	     Uri uri = Uri.parse(desc);
	     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	     intent.setPackage("com.android.vending");//The GooglePlay's  package name is "com.android.vending".
	     intent.addCategory(Intent.CATEGORY_DEFAULT);
	     List<ResolveInfo> localList = getPackageManager().queryIntentActivities(intent, 0);
	     if ((localList == null) || (localList.size() == 0))
	     {
	       return false;
	     }else
	    	 return true;
	}
	/**
	 * Opens the store details page in a new task; a failure to start it is ignored.
	 */
	private void downAPK(String packname) 
    {
        String uri = "market://details?id=" + packname;
        Uri localUri = Uri.parse(uri);
        Intent intent = new Intent("android.intent.action.VIEW", localUri);
		final Activity a = this;
        if (a != null) 
        {
            try
            {
                intent.setPackage("com.android.vending");//The GooglePlay's  package name is "com.android.vending".
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                a.startActivity(intent);
            }
             catch (Exception localException){}
        }        
    }
    @Override    
    protected void onStart() 
    {        
        super.onStart();        
    }
    @Override
    protected void onResume() {        
        log("tab_child onResume");
        super.onResume();
        // The type is read again from the intent.
        themeType = getIntent().getStringExtra("themetype");

        // Marks plugins that were installed while the activity was away. show then rebuilds list,
        // and the grid takes it over on the next message 1.
        if(plugins!=null)
        for (int i = 0; i < plugins.size(); i++) {
        	if(!plugins.get(i).isIshad())
        		if(Global.isApkExist(this, plugins.get(i).getPk_name())){
        			plugins.get(i).setIshad(true);
        		}
        }
        show(themeType);
    }

    
    
	/**
	 * Unregisters the receiver, dismisses the three dialogs, and clears and nulls the shared lists
	 * before calling super.
	 */
	@Override
	protected void onDestroy() {
		log("tab_child onDestroy");

		unregReceiver(this);
		if(mAdapter!=null)
			mAdapter.clear();
		if(list!=null){
			list.clear();
			list=null;
		}
		if(loading_dialog!=null){
			loading_dialog.dismiss();
			loading_dialog=null;
		}
		if(loading_dialog2!=null){
			loading_dialog2.dismiss();
			loading_dialog2=null;
		}
		if(loading_video_dialog!=null){
			loading_video_dialog.dismiss();
			loading_video_dialog=null;
		}
		if(mGridView!=null){
			mGridView=null;
		}
		if(packageInfos!=null){
			packageInfos.clear();
			packageInfos=null;
		}
		if(plugins!=null){
			plugins.clear();
			plugins=null;
		}
		if(plugins2!=null){
			plugins2.clear();
			plugins2=null;
		}
		if(toast1!=null){
			toast1.cancel();
			toast1=null;
		}

		if(urlList3!=null){
			urlList3.clear();
			urlList3=null;
		}
		if(urlList4!=null){
			urlList4.clear();
			urlList4=null;
		}
		if(web_plugins!=null){
			web_plugins.clear();
			web_plugins=null;
		}
		System.gc();
		super.onDestroy();
	}
    @Override
    protected void onStop() {        
        log("tab_child onStop");
        super.onStop();
    }
    @Override
    protected void onPause() {        
        log("tab_child onPause");
        super.onPause();
    }
    
    /**
     * The body is empty, so every log call in this class does nothing.
     */
    void log(String msg){
    }

    
    /**
     * Must pair with regReceiver from initList, because unregisterReceiver throws for a receiver
     * that was never registered.
     */
    public void unregReceiver(Context c) {
       c.unregisterReceiver(receiver);       
    }
    
     
    /**
     * Handles back presses on the download and check dialogs. The first press sets the shared stop
     * flag and dismisses the dialog; once stop is true, presses are left to the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		if (!stop) {
    			stop = true;
    			dialog.dismiss();
    		}
    	} 
    	// Returning false lets the dialog handle the key as well, so back does what the dialog
    	// allows. The video dialog is not cancelable.
    	return false;
    }
	/**
	 * Linear search by package name; a null or empty list gives false.
	 */
	public boolean isExistInList(List<Plugin> plugins ,String pk_name){
		if(plugins==null||plugins.size()<=0) return false;
		for(int i=0;i<plugins.size();i++){
			if(plugins.get(i).getPk_name().equals(pk_name))
				return true;
		}
		return false;
	}
	
	
	/**
	 * p is the message resource and titl the title. The positive button only sets both background
	 * values in Global and calls setBChanged; it neither saves them nor rechecks rows.
	 */
	public void show_dialog(int p,int titl,int res_text1,int res_text2,final String currentBackground){
    	LayoutInflater factory = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		View view2 = factory.inflate(R.layout.upgradeinfo_layout, null);  
		builder.setView(view2);
		TextView version_info = (TextView) view2.findViewById(R.id.upgrade_text);  
		version_info.setText(p);
		builder.setTitle(this.getString(titl));
		builder.setPositiveButton(res_text1,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0,int arg1){ 
				Global.strCurrentBackground=currentBackground;
				Global.strLastBackground=currentBackground;
				WeatherApp.setBChanged(true);
			}
		});
		builder.setNegativeButton(res_text2,new DialogInterface.OnClickListener(){    
			public void onClick(DialogInterface dialog, int whichButton){
			}
		}); 
		Dialog d=builder.create();
		d.show();
    }

    /**
     * Opens the main weather screen in a new task, with "ACT_SETTING" as the ACTION extra.
     */
    private void gotoWeatherScreen(){
		Intent intent = new Intent();
		intent.setClass(this, WeatherApp.class);
		intent.putExtra("ACTION", "ACT_SETTING");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only when "from" is "com.pellanex.fromapp"; it returns to the
		// weather screen with lastScreen reset to 0.
		if(keyCode == KeyEvent.KEYCODE_BACK  &&  from.trim().equals("com.pellanex.fromapp")){
			WeatherApp.lastScreen = 0;
			gotoWeatherScreen();
			finish();
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    
	
	
	/**
	 * Handles package installs for the current type and forwards four custom actions to Global's
	 * city and alert helpers.
	 */
	public class AppChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// getDataString returns "package:" followed by the package name, so "package:com.a.b"
			// yields "com.a.b".
			String action = intent.getAction();
			// strip the "package:" prefix of the data URI
			String pkg = intent.getDataString().substring(8);
			
			log("++++++++++++++++------:"+pkg);
			// On an install, the loop finds the plugin with that package and stops at the first
			// match. The plugin's row (i + 1 for video, widget and app, i for wallpapers) loses
			// its not-found flag, the plugin is marked installed with no update, and the XML is
			// saved.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) ) {
				if(themeType.equalsIgnoreCase("video_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								// A row that was not found is unchecked before it becomes found.
								if(list.get(i+1).getIsNotFound()){
									list.get(i+1).setIsChecked(false); 
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i+1).setIsNotFound(false); 

								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_ch.xml" : "plugins_en.xml");
								} catch (Exception e) {}
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}		
					}
				} else if(themeType.equalsIgnoreCase("lwp_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								// A newly installed wallpaper becomes current unless a different,
								// existing wallpaper is already set; in that case its row is only
								// unchecked.
								if(list.get(i).getIsNotFound()){
									if(!Global.strCurrentPaperBackground.equals("") && (
											(Global.isWallpaperAnimateExist(ThemeSettingActivity.this, Global.strCurrentPaperBackground) 
													|| Global.isWallpaperExist(ThemeSettingActivity.this, Global.strCurrentPaperBackground)
													) && !Global.strCurrentPaperBackground.equals(plugins.get(i).getPk_name()))
										){
										list.get(i).setIsChecked(false);
									} else {
										for(int j = 0; j < list.size(); j ++) {
											if(!list.get(j).getIsNotFound()) {
												list.get(j).setIsChecked(false); 
											} 
										}
										list.get(i).setIsChecked(true);
	
										Global.strCurrentPaperBackground = plugins.get(i).getPk_name();
										Global.strLastPaperBackground = plugins.get(i).getPk_name();
	
										Intent intent1 = new Intent("com.pellanex.weather.wallpaperchanged");
										sendBroadcast(intent1);
										
										try {
											Global.saveStringSetting(ThemeSettingActivity.this, "strCurrentPaperBackground",Global.strCurrentPaperBackground);
											Global.saveStringSetting(ThemeSettingActivity.this, "strLastPaperBackground",Global.strLastPaperBackground);
										} catch (Exception e) {}
									}
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i).setIsNotFound(false);
								
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
	
								stop = false;
								
								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_w_ch.xml" : "plugins_w_en.xml"
											);
								} catch (Exception e) {}
								
								break;
							}
						}		
					}
				} else if(themeType.equalsIgnoreCase("widget_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								// If the list has no row yet for this plugin, show and message 1
								// rebuild it first. show replaces list, so the lookups below run
								// on the new rows.
								if((i+1) >= list.size()){
									show(ThemeSettingActivity.this.themeType);
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									if(plugins != null && plugins.size() > 0) {
										try {
											ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
													Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml"
													);
										} catch (Exception e) {}
									}
								}
								if(list.get(i+1).getIsNotFound()){
									list.get(i+1).setIsChecked(false); 
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i+1).setIsNotFound(false); 
								
								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_widget_ch.xml" : "plugins_widget_en.xml"
											);
								} catch (Exception e) {}
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}		
					}
				} else if(themeType.equalsIgnoreCase("app_theme")){
					if(plugins != null) {
						for(int i = 0;i < plugins.size(); i ++) {
							if(pkg.equals(plugins.get(i).getPk_name())) {
								if((i+1) >= list.size()){
									show(ThemeSettingActivity.this.themeType);
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									if(plugins != null && plugins.size() > 0) {
										try {
											ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
													Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml"
													);
										} catch (Exception e) {}
									} 
								}
								if(list.get(i+1).getIsNotFound()){
									list.get(i+1).setIsChecked(false); 
								}
								plugins.get(i).setHasUpdate(false);
								plugins.get(i).setIshad(true);
								list.get(i+1).setIsNotFound(false); 
								
								try {
									ConfigUtils.savePluginInfos(plugins, ThemeSettingActivity.this,
											Global.isChineseLocale(ThemeSettingActivity.this) ? "plugins_theme_ch.xml" : "plugins_theme_en.xml"
											);
								} catch (Exception e) {}
								if(mAdapter != null){
									mAdapter.setArrayList(list);  
									mAdapter.notifyDataSetChanged();
								}
								break;
							}
						}		
					}
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			} else if (action.equals("showToAddCityActS")){
				// type defaults to 2 when the extra is missing.
				int type = intent.getIntExtra("type", 2);
				try {
					Global.showToAddCityActS(ThemeSettingActivity.this, type);
				} catch (Exception e) {}
			} else if (action.equals("showToAddCityActD")){
				// The add-city screen and the select dialog open only when
				// Global.getMyLocationStatus is true.
				if(Global.getMyLocationStatus(ThemeSettingActivity.this)){
					int type = intent.getIntExtra("type", 2);
					try {
						Global.showToAddCityActD(ThemeSettingActivity.this, type);
					} catch (Exception e) {}	
				}
			} else if (action.equals("showSelectCityAlertDialog")){
				if(Global.getMyLocationStatus(ThemeSettingActivity.this)){
					String[] alerts = intent.getStringArrayExtra("strings");
					try {
						Global.showSelectAlert(ThemeSettingActivity.this,alerts);
					} catch (Exception e) {}	
				}
			} else if (action.equals("closeTheAlertDialog")){
				Global.closeAlert();
			}
		}
	}
}
