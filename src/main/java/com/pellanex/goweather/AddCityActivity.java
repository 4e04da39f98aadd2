/*
 * Lets the user add a city to the weather list in three ways: locating the device, searching by
 * name, or opening a popular-city or browse screen from the initial list. A button search first
 * matches the cached cities on a SearchCityThread and then queries the server's search page. Each
 * worker thread reports back by message code to mHandler, which rebuilds the shared lstSearch,
 * templist and lstSearchResult lists and the ListView on the main thread. Location is requested by
 * broadcast, and the replies reach addCityReceiver, which forwards them to mHandler only while
 * isLocationWorking is set. A chosen city is passed to WeatherApp as an ACT_ADD intent by
 * selectCity.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the click, item, key, text and location listener, and as the
 * loading dialog's dismiss listener; several of these callbacks are empty.
 */
public class AddCityActivity extends Activity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		TextWatcher, View.OnKeyListener, LocationAsync.OnLocationConnectListener,
		LocationAsync.OnLocationCompleteListener, LocationAsync.OnLocationErrorListener,
		LocationAsync.OnLocationDisableListener, DialogInterface.OnDismissListener {
	/**
	 * Set only in onDestroy. Handler cases and onLcationDisable check it so that no dialog is
	 * opened for an activity that onDestroy has already run for.
	 */
	private boolean bDestroy = false;
	private static final int MAINPANEL = 1;
	private static final int POPULARPANEL = 2;
	private static final int BROWSEPANEL = 3;

	private final static String TAG = "AddCityActivity";

	/**
	 * Modes of SearchCityThread: SEARCH_LOCAL matches cached cities, SEARCH_LS and SEARCH_MORE
	 * query the server (MORE adds a page value), and SEARCH_GEO runs neither lookup.
	 */
	private static final int SEARCH_GEO = 0;
	private static final int SEARCH_LS = 1;
	private static final int SEARCH_LOCAL = 2;
	private static final int SEARCH_MORE = 3;

	/**
	 * Built on the main thread, so every case runs on the UI thread, and only after the click
	 * handler that started a search has returned. Worker threads only write lstSearchResult or
	 * curCity and then post a code here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reached from GetCityThread or from the receiver's location replies. A missing or
				// empty name means no city was resolved.
				if (curCity == null || curCity.getCityName() == null
						|| curCity.getCityName().length() == 0) {
					progress.setVisibility(View.GONE);
					add_cur_city_target.setVisibility(View.VISIBLE);
					// setOnClickListener also makes the view clickable again, which undoes the
					// setClickable(false) done in onClick.
					cur_city.setOnClickListener(AddCityActivity.this);
					if (!bDestroy) {
						int rid = R.string.add_city_summary;
						// isNetWork_EX is set only by the network-error broadcast. It selects the
						// server message and is then cleared, so the next attempt falls back to
						// the summary text.
						if (isNetWork_EX) {
							rid = R.string.addcity_gps_server_no;
						}
						isNetWork_EX = false;
						Util.showLangMessageDialog(
								AddCityActivity.this,
								null,
								getString(rid), null);
					}
					break;
				}
				cur_city.setOnClickListener(AddCityActivity.this);
				progress.setVisibility(View.GONE);
				add_cur_city_target.setVisibility(View.VISIBLE);
				if (!bDestroy) {					
					// Asks whether to add the resolved city; only the positive button adds it,
					// through selectCity.
					Util.showUpdateInfoDialog(AddCityActivity.this,
							getString(R.string.addcity_title_curcity_label),
							String.format(
									getString(R.string.addcity_gps_result_ok),
									curCity.getCityName()),
							R.string.addcity_gps_add_button, android.R.string.cancel,
							new Util.OnDialogButtonClick() {
								@Override
								public void onButtonClick(int which, Object data) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										if(null != curCity){
											selectCity(curCity.getCityName(),curCity.getYahooCode());
										}																				
									}

								}
							}, false);
				}
				break;
			// Local cache hits are shown at once and also kept in templist. Case 7 can then put
			// them ahead of the server results and drop the server's duplicates.
			case 2:
				lstSearch.clear();

				for (int i = 0; i < lstSearchResult.size(); i++) {
					PlaceInfo item = lstSearchResult.get(i);
					lstSearch.add(item);
					templist.add(item);
				}
				setListContent(lstSearch);
				if (null!= loadingDialog) {
					loadingDialog.dismiss();
				}
				showHideSearchTip(false);
		        search = null;
				// curSearchText was set by onClick before this message could be handled, so the
				// server search uses the same text as the local one.
				search = new SearchCityThread(curSearchText,SEARCH_LS);
				search.start();
				// 使用送出按钮搜索时，弹出搜索框
				if (null != loadingDialog && !bDestroy) {
					loadingDialog.setTitle(getResources().getString(
							R.string.addcity_search_dialog_title));
					loadingDialog.setMessage(getResources().getString(
									R.string.addcity_serach_dialog_content));
					loadingDialog.show();
				}
				break;

			// The server search returned nothing. Either the first search found nothing anywhere,
			// or a "more" page came back empty; in the second case the old "more" row, which is
			// type 6 and always last, is removed.
			case 3:
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				}
				if (lstSearch.size() == 0) {
					setListContent(lstSearch);
					showHideSearchTip(true);
				} else {
					PlaceInfo item = lstSearch.get(lstSearch.size() - 1);
					if (item.iPlaceType == 6) {
						lstSearch.remove(item);
						Toast.makeText(AddCityActivity.this, R.string.no_more_results, Toast.LENGTH_SHORT).show();
					}
					setListContent(lstSearch);
					int idx = lstSearch.size() - 1;
					if (idx >= 0) {
						// Scrolls to the last row so the list ends where paging stopped.
						list.setSelection(idx);
					}
				}
				break;

			// The search failed: results are dropped and the browse list comes back. The dismissal
			// is wrapped in try so that an exception there cannot keep the tips from being hidden.
			case 4:
				lstSearch.clear();
				setListContent(lstBrwoserMode);
				Util.showInfo(AddCityActivity.this, R.string.addcity_search_server_error);
				try {
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				showHideSearchTip(false);
				break;

			// No local hits: the server search starts directly with the text carried in msg.obj.
			case 5:
				String searchText = (String) msg.obj;
				lstSearch.clear(); // no cached hits: an earlier search's rows must not stand for this one's
				setListContent(lstSearch);
				 search = null;
				search = new SearchCityThread(searchText,SEARCH_LS);
				search.start();
				// The dialog is dismissed and then shown again with the server-search title and
				// text.
				if (null != loadingDialog) {
					loadingDialog.dismiss();
				}
			//搜索送出按钮，弹出搜索框
				if (null != loadingDialog && !bDestroy) {
					loadingDialog.setTitle(getResources().getString(R.string.addcity_search_dialog_title));
					loadingDialog.setMessage(getResources().getString(R.string.addcity_serach_dialog_content));
					loadingDialog.show();
				}
				break;

			case 6:
				String name = (String) msg.obj;
				search = null;
				search = new SearchCityThread(name,SEARCH_GEO);
				search.start();
				break;
			// Merge step: server rows whose yahooCode equals a local hit's code, ignoring case,
			// are removed, and j-- keeps the index on the element that slid into the removed slot.
			// Example: local [A] and server [B, a, C], where a matches A, give lstSearch [A, B,
			// C].
			case 7:
				for (int i = 0; i < templist.size(); i++) {
					PlaceInfo item = templist.get(i);
					for (int j = 0; j < lstSearchResult.size(); j++) {
						PlaceInfo temp = lstSearchResult.get(j);
						if (null != temp.yahooCode && temp.yahooCode.equalsIgnoreCase(item.yahooCode)) {
							lstSearchResult.remove(j);
							j--;
						}
					}
				}
			
				lstSearch.clear();
				for (int i = 0; i < templist.size(); i++) {
					PlaceInfo item = templist.get(i);
					lstSearch.add(item);
				}

				for (int i = 0; i < lstSearchResult.size(); i++) {
					PlaceInfo item = lstSearchResult.get(i);
					lstSearch.add(item);
				}
				setListContent(lstSearch);
				// templist is cleared so that a later search cannot reuse these local hits.
				templist.clear();
				try {
					if (null != loadingDialog) {
						loadingDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				showHideSearchTip(false);
				break;

			// Next page: the trailing "more" row is replaced by the new rows, which may end with a
			// fresh "more" row. Example: 11 rows with "more" last become 10, so pos is 10; adding
			// 11 new rows gives 21, and the selection lands on row 9, the last old city.
			case 8:
				if (lstSearch.size() > 0) {
					lstSearch.remove(lstSearch.size() - 1);
					int pos = lstSearch.size();
					appendList(lstSearch, lstSearchResult);
					lstSearchResult.clear();
					setListContent(lstSearch);
					list.setSelection(pos - 1);
					if (null != loadingDialog) {
						loadingDialog.dismiss();
					}
				}
				break;

			// No position was obtained, either from GetCityThread without coordinates or from the
			// receiver's null-location broadcast. The target icon is restored and the user is
			// told.
			case 9:
				progress.setVisibility(View.GONE);
				add_cur_city_target.setVisibility(View.VISIBLE);
				cur_city.setOnClickListener(AddCityActivity.this);				
				if (!bDestroy) {
				
					Util.showLangMessageDialog(AddCityActivity.this, null,
							getString(R.string.addcity_gps_result_no), null);
				}			
				break;

			}
			super.handleMessage(msg);
		}
	};

	private LayoutInflater inflater;

	private ProgressDialog loadingDialog;

	private View cur_city;
	private ImageView add_cur_city_target;
	private ProgressBar progress;
	private EditText search_input;
	private ImageView search_btn;
	private ImageButton search_dummy;
	private ListView list;
	private ListView listV_popular;
	/**
	 * lstSearch is the search list that the view shows; templist holds local hits between cases 2
	 * and 7; lstBrwoserMode is the fixed browse list whose first two rows open the popular and
	 * browse screens.
	 */
	private ArrayList<PlaceInfo> lstSearch;
	private ArrayList<PlaceInfo> lstBrwoserMode;
	private ArrayList<PlaceInfo> templist;
	private ListAdapter list_adapter;
	private ForegroundColorSpan search_filter_span_style;
	private LocationCity curCity;
	private LocationAsync mLocationManager;

	/**
	 * Written only by switchType; starts at -1.
	 */
	private int iType;
	/**
	 * The list currently bound to the adapter. onKeyDown and onItemClick compare it by reference
	 * with lstSearch and lstBrwoserMode to tell which list is showing.
	 */
	private ArrayList<PlaceInfo> lstCur;
	/**
	 * Filled by SearchCityThread on a worker thread and read by mHandler cases 2, 7 and 8.
	 */
	private ArrayList<PlaceInfo> lstSearchResult;

	/**
	 * The "more" row (type 6) of the latest server response, or null when that response had no
	 * "more" key.
	 */
	private PlaceInfo more;
	private PopupWindow loading_layer;
	private View bgView;
	private TextView nocityLabelV;
	private ImageView devideV;
	private TextView tipLabelV;
	private TextView tip1V;
	private TextView tip2V;
	private TextView tip3V;
	private TextView tip4V;
	private TextView tip5V;
	private TextView tip6V;
	private TextView tip7V;
	private TextView tips;
	/**
	 * Text of the last button search; handler case 2 uses it for the server search.
	 */
	private String curSearchText;
	// 网络异常
	private boolean isNetWork_EX = false;

	// 获取地理或搜索操作中
	private boolean isLocationWorking = false;

	private static final void log(String msg) {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Location replies, dialog requests and location-way changes all arrive as broadcasts to
		// addCityReceiver, and onDestroy unregisters it.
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
		Global.registerAppReceiver(this, addCityReceiver, filter);

		inflater = getLayoutInflater();
		mLocationManager = new LocationAsync();
		mLocationManager.setmOnLocationConnectListener(this);
		mLocationManager.setmOnLocationCompleteListener(this);
		mLocationManager.setmOnLocationErrorListener(this);
		mLocationManager.setmOnLocationDisableListener(this);
		setContentView(R.layout.act_add_city_layout);

		View title = findViewById(R.id.title_bg);
		// A non-default, non-empty skin supplies its own backgrounds. Each one is applied only
		// when the theme package has a drawable by that name (id not 0); otherwise the layout's
		// background stays.
		if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")
				&& !Global.strCurrentThemeSkin.equals("")) {
			bgView = findViewById(R.id.act_add_city_root);
			ThemeManager.getInstance(this).resetThemePackage(this, Global.strCurrentThemeSkin);
			int rid = ThemeManager.getInstance(this).getRdrawableId("edit_add_bg", Global.strCurrentThemeSkin);
			if (bgView != null && rid != 0) {
				bgView.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_bg", Global.strCurrentThemeSkin));
			}
			if (ThemeManager.getInstance(this).getRdrawableId("edit_add_title_bg", Global.strCurrentThemeSkin) != 0) {
				title.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_title_bg", Global.strCurrentThemeSkin));
			}
		} else {
			title.setBackgroundResource(R.drawable.edit_add_title_bg);
		}

		cur_city = findViewById(R.id.add_city_title_curcity);
		cur_city.setOnClickListener(this);
		add_cur_city_target = (ImageView) cur_city
				.findViewById(R.id.add_city_target);
		progress = (ProgressBar) cur_city
				.findViewById(R.id.add_city_curcity_progress);
		search_input = (EditText) findViewById(R.id.add_city_search_input);
		search_input.addTextChangedListener(AddCityActivity.this);
		search_input.setOnKeyListener(AddCityActivity.this);
		search_btn = (ImageView) findViewById(R.id.add_city_search_submit);
		search_btn.setOnClickListener(this);
		search_dummy = (ImageButton) findViewById(R.id.add_city_search_dummy);
		list = (ListView) findViewById(R.id.add_city_list);
		// lstCur is still null here, so the list stays empty until setListContent runs below.
		list_adapter = new ListAdapter(lstCur, inflater);
		list.setAdapter(list_adapter);
		list.setOnItemClickListener(this);
		// The hidden dummy button takes the focus so the search box is not focused on start.
		search_dummy.requestFocus();

		nocityLabelV = (TextView) findViewById(R.id.add_city_empty_label);
		devideV = (ImageView) findViewById(R.id.add_city_line_devide);
		tipLabelV = (TextView) findViewById(R.id.add_city_search_tip_label);
		tip1V = (TextView) findViewById(R.id.add_city_search_tip_1);
		tip2V = (TextView) findViewById(R.id.add_city_search_tip_2);
		tip3V = (TextView) findViewById(R.id.add_city_search_tip_3);
		tips = (TextView)findViewById(R.id.add_city_search_tips);
		tips.setOnClickListener(this);
		lstSearch = new ArrayList<PlaceInfo>();
		templist = new ArrayList<PlaceInfo>();
		lstBrwoserMode = new ArrayList<PlaceInfo>();
		// Each browse-mode string becomes a type-3 row. onItemClick maps row 0 to the popular
		// screen and row 1 to the browse screen, so the order of the array matters.
		final String[] modes = getResources().getStringArray(R.array.browsemode);
		for (int i = 0; i < modes.length; i++) {
			PlaceInfo item = new PlaceInfo(3, modes[i]);
			lstBrwoserMode.add(item);
		}

		setListContent(lstBrwoserMode);

		iType = -1;
		lstSearchResult = new ArrayList<PlaceInfo>();

	}

	@Override
	protected void onResume() {
		// lastScreen is 1 while this screen is shown; leaving through back or selectCity sets it
		// to 0.
		WeatherApp.lastScreen = 1;
		super.onResume();
		Global.analyticsOnResume(AddCityActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Global.analyticsOnPause(AddCityActivity.this);
	}

	@Override
	protected void onStop() {

		// A visible spinner means a location request is still running, and the broadcast tells its
		// sender that this screen is leaving.
		if (progress != null && progress.getVisibility() == View.VISIBLE) {			
			sendBroadcast(new Intent("addCityActExit"));
		}
		// Clearing isLocationWorking makes the receiver ignore location replies that arrive after
		// the screen has stopped.
		isNetWork_EX = false;
		isLocationWorking = false;
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true keeps the activity open; false makes it finish below.
		boolean dealed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the loading dialog is showing dismisses the dialog and leaves the screen.
			// With no dialog showing, back from the search list returns to the browse list.
			if (null != loadingDialog) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					dealed = false;
				} else {
					if (lstCur != null && lstCur == lstSearch) {
						dealed = true;
						setListContent(lstBrwoserMode);
					} else {
						dealed = false;
					}
				}
			} else {
				if (lstCur != null) {
					if (lstCur == lstSearch) {
						dealed = true;
						setListContent(lstBrwoserMode);
					} else {
						// From the browse list, back opens WeatherApp on its ACT_SETTING action
						// before this activity finishes.
						if (lstCur == lstBrwoserMode){
							dealed = false;
							Intent intent = new Intent();
							intent.setClass(this, WeatherApp.class);
							intent.putExtra("ACTION", "ACT_SETTING");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							
						}
						else{
							dealed = false;
							}
					}
				} else {
					dealed = false;
				}
			}
			// The tips are hidden on every back press, whichever branch ran.
			showHideSearchTip(false);
		}
		if (!dealed) {
			WeatherApp.lastScreen = 0;			
			// When WeatherApp.fromApp is false, EditCityActivity is opened as this screen
			// finishes.
			if(!WeatherApp.fromApp){
				Intent intent = new Intent(AddCityActivity.this, EditCityActivity.class);
				startActivity(intent);
			}			
			finish();
			return super.onKeyDown(keyCode, event);
		}
		// Non-back keys are passed to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return dealed;
	}

	/**
	 * Hides the keyboard and moves focus back to the dummy button, so the search box loses focus.
	 */
	private void deactivateInputBox() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(search_input.getWindowToken(), 0);
		search_dummy.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v == cur_city) {
			// A visible target icon means no request is running. The icon is swapped for the
			// spinner, further clicks are blocked, and the current location is asked for by
			// broadcast; the reply reaches addCityReceiver.
			if (add_cur_city_target.getVisibility() == View.VISIBLE) {
				cur_city.setClickable(false);
				add_cur_city_target.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				isLocationWorking = true;			
				sendBroadcast(new Intent("addCityActRequestCurLocation"));			
				
			} else {
				// Once a city is known, a click while the spinner is hidden adds curCity directly.
				if (null != curCity) {
					selectCity(curCity.getCityName(), curCity.getYahooCode());
				}
			}
		} else if (v == search_btn) {
			// templist is cleared so that case 7 merges only this search's local hits.
			templist.clear();
			String text = search_input.getText().toString();
			if (null == text || text.length() == 0) {
				Util.showInfo(AddCityActivity.this,
						R.string.addcity_search_input_default, list.getTop());
				return;
			}
		//Google Analytics	‘按钮’搜索点击
			Global.analyticsOnEvent(this,"SEARCH_CLICK");
			search = null;
			// Every button search starts with the cached-city match, and the handler chains on to
			// the server search.
			search = new SearchCityThread(text,SEARCH_LOCAL);
			search.start();

			deactivateInputBox();
			// A new dialog is created for each button search and kept in loadingDialog, which the
			// handler and onItemClick reuse.
			loadingDialog = createLoadingDialog(AddCityActivity.this, getResources()
					.getString(R.string.addcity_search_dialog_title), getResources()
					.getString(R.string.addcity_serach_dialog_content),AddCityActivity.this);
			loadingDialog.show();
			showHideSearchTip(false);
			// Set after start(), but before the handler can run case 2, because both run on the UI
			// thread.
			curSearchText = text;	
			Global.iSearchPvButtonClickNum ++;
		} else if(v==tips){
			 Util.showLangMessageDialog(AddCityActivity.this,
						getString(R.string.search_tip_title),
						" "+getString(R.string.search_tip_content),new Util.OnDialogButtonClick(){
					   @Override
					   public void onButtonClick(int which, Object data) {
				            
					   }});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (lstCur != null && position >= 0 && position < lstCur.size()) {
			PlaceInfo item = lstCur.get(position);
			if (lstCur == lstBrwoserMode) {
				if (position == 0) {
					gotoPopularScreen();
				} else if (position == 1) {
					gotoBrowseScreen();
				}
			} else {
				// A type-6 row is the "more" entry. Its url is cut after the first "p%3D" and the
				// rest is sent as the page value; without that marker the whole url is sent.
				// Example: a url ending in "p%3D2" gives the page "2".
				if (item.iPlaceType == 6) {
					String URLL = item.url;
					int start = URLL.indexOf("p%3D");
					if (start != -1) {
						int len = "p%3D".length();
						URLL = URLL.substring(start + len);
					}
					// The page request uses the box's current text, not curSearchText.
					String keyword = search_input.getText().toString();
					search = new SearchCityThread(keyword, SEARCH_MORE);
					search.setPage(URLL);
					search.start();
					// loadingDialog exists only after a button search; here it is reused rather
					// than created.
					if (null != loadingDialog) {
						loadingDialog.setTitle(getResources().getString(R.string.addcity_search_dialog_title));
						loadingDialog.setMessage(getResources().getString(R.string.addcity_serach_dialog_content));
						loadingDialog.show();
					}
					Global.iSearchPvMoreNum++;
				} else {
					selectCity(item.cityName, item.yahooCode);
					Global.iSearchPvAddCityNum++;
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

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter only hides the keyboard and consumes the key; it does not start a search.
		if (v == search_input && keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(search_input.getWindowToken(),
							0);
			search_input.getText().toString();
			return true;
		}
		return false;
	}

	/**
	 * Binds data as lstCur and builds a fresh adapter over it. Each handler case calls this again
	 * after changing a list, which redraws the view.
	 */
	private void setListContent(ArrayList<PlaceInfo> data, String showMore) {
		lstCur = data;
		list_adapter = new ListAdapter(lstCur, inflater);
		list.setAdapter(list_adapter);
	}

	private void setListContent(ArrayList<PlaceInfo> data) {
		setListContent(data, null);
	}

	private void gotoPopularScreen() {
		Intent intent = new Intent();
		intent.setClass(AddCityActivity.this, PopularcityActivity.class);
		startActivity(intent);
	}

	private void gotoBrowseScreen() {
		Intent intent = new Intent();
		intent.setClass(AddCityActivity.this, BrowseCityActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// bDestroy is set first so that handler messages still queued do not open dialogs; the
		// receiver registered in onCreate is removed below.
		bDestroy = true;
		if (null != loading_layer) {
			loading_layer.dismiss();
			loading_layer = null;
		}
		if (null != loadingDialog) {
			loadingDialog.dismiss();
		}

		unregisterReceiver(addCityReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver addCityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first four actions forward to Global's dialogs, and any exception there is
			// swallowed. The "showToAddCityActD" and select-dialog actions run only when
			// Global.getMyLocationStatus returns true.
			if (action.equals("showToAddCityActS")) {
				int type = intent.getIntExtra("type", 2);
				try {
					Global.showToAddCityActS(AddCityActivity.this, type);
				} catch (Exception e) {				
				}
			} else if (action.equals("showToAddCityActD")) {
				if (Global.getMyLocationStatus(AddCityActivity.this) == true) {
					int type = intent.getIntExtra("type", 2);
					try {
						Global.showToAddCityActD(AddCityActivity.this, type);
					} catch (Exception e) {						
					}
				}
			} else if (action.equals("showSelectCityAlertDialog")) {
				if (Global.getMyLocationStatus(AddCityActivity.this) == true) {
					String[] array = intent.getStringArrayExtra("strings");
					try {
						Global.showSelectAlert(AddCityActivity.this, array);
					} catch (Exception e) {						
					}
				}
			} else if (action.equals("closeTheAlertDialog")) {
				Global.closeAlert();
			} else if (action.equals("addCityActRequestLocationNull")) {
				if (isLocationWorking) {
					mHandler.sendEmptyMessage(9);
					isLocationWorking = false;
				}
			} else if (action.equals("addCityActRequestLocationCityNull")) {
				if (isLocationWorking) {
					curCity = null;
					mHandler.sendEmptyMessage(1);
					isLocationWorking = false;
				}
			} else if (action.equals("addCityActRequestLocationNetWork_EX")) {
				if (isLocationWorking) {
					curCity = null;
					isNetWork_EX = true;
					mHandler.sendEmptyMessage(1);
					isLocationWorking = false;
				}
			} else if (action.equals("addCityActRequestLocationResult")) {
				if (isLocationWorking) {
					String cityname = intent.getStringExtra("city_name");
					String cityCode = intent.getStringExtra("yahoo_code");
					// Only the name and code come with the reply; the other LocationCity text
					// fields are left empty.
					curCity = new LocationCity(cityname, "", "", "", "", cityCode, 1);
					mHandler.sendEmptyMessage(1);
					isLocationWorking = false;
				}
			}
			else if(action.equals("com.pellanex.goweather.ACTION_SWITCH_LOCATION_WAY")){
				// Toasts which location method replaced which; -1 or any other value shows
				// nothing.
				int location_way = intent.getIntExtra("switch_location_way", -1);
				switch (location_way) {
					case 1:
						Toast.makeText(AddCityActivity.this, R.string.cell_to_network, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(AddCityActivity.this, R.string.network_to_gps, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						Toast.makeText(AddCityActivity.this, R.string.cell_to_gps, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
			}		
		}	
		}
	};

	/**
	 * Hands the city to WeatherApp as ACT_ADD with CITYTYPE 2, in a new task; this method does not
	 * finish the activity.
	 */
	private void selectCity(String name, String code) {
		WeatherApp.lastScreen = 0;	
		Intent intent = new Intent();
		intent.setClass(this,WeatherApp.class);	
		intent.putExtra("ACTION", "ACT_ADD");
		intent.putExtra("CITYNAME", name);
		intent.putExtra("CITYCODE", code);
		intent.putExtra("CITYTYPE", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Highlights the first case-insensitive match of input in name. Example: the name "New York"
	 * with the input "york" gives pos 4 and a span over 4..8. The span object is created once and
	 * reused.
	 */
	private void setTextWithHighlight(TextView label, String name, String input) {
		int pos = name.toLowerCase().indexOf(input.toLowerCase());
		if (pos >= 0) {
			if (search_filter_span_style == null) {
				search_filter_span_style = new ForegroundColorSpan(0xFF40FF40);
			}
			SpannableStringBuilder strb = new SpannableStringBuilder(name);
			strb.setSpan(search_filter_span_style, pos, pos + input.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			label.setText(strb);
		} else {
			label.setText(name);
		}
	}

	/**
	 * Only records arg in iType; a repeated value returns early.
	 */
	private void switchType(int arg) {
		if (iType == arg) {
			return;
		}

		iType = arg;
	}

	// Also BrowseCityActivity's list adapter: it draws the list and inflater it is given.
	static class ListAdapter extends BaseAdapter {
		private ArrayList<PlaceInfo> lstCur;
		private LayoutInflater inflater;

		ListAdapter(ArrayList<PlaceInfo> lstCur, LayoutInflater inflater) {
			this.lstCur = lstCur;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return lstCur != null ? lstCur.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the PlaceInfo, so callers read lstCur themselves,
			// as onItemClick does.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Rows are recycled, so the visibility of each part is set for both kinds of row. A
			// type-6 row shows only the "more" title, other rows show their label, and the arrow
			// is hidden for every type except 3.
			if (lstCur != null && lstCur.size() > 0) {
				view = convertView;
				if (view == null) {
					view = inflater.inflate(R.layout.addcity_list_item_layout,
							parent, false);
				}
				PlaceInfo item = lstCur.get(position);
				if (item.iPlaceType == 6) {
					TextView itemTitleV = (TextView) view
							.findViewById(R.id.addcity_list_more_title);
					itemTitleV.setVisibility(View.VISIBLE);
					TextView itemtitle = (TextView) view
							.findViewById(R.id.addcity_list_item_title);
					ImageView itemmore = (ImageView) view
							.findViewById(R.id.addcity_list_item_more);
					itemtitle.setVisibility(View.GONE);
					itemmore.setVisibility(View.GONE);
				} else {
					TextView itemTitleV = (TextView) view
							.findViewById(R.id.addcity_list_more_title);
					itemTitleV.setVisibility(View.GONE);
					TextView itemtitle = (TextView) view
							.findViewById(R.id.addcity_list_item_title);
					ImageView itemmore = (ImageView) view
							.findViewById(R.id.addcity_list_item_more);
					itemtitle.setText(item.label);
					itemtitle.setVisibility(View.VISIBLE);
					if (item.iPlaceType != 3) {
						itemmore.setVisibility(View.GONE);
					}

				}
			}

			return view;
		}

	}

	/**
	 * Coordinates arrive as strings in a map under "lat" and "lng". A missing map or key makes
	 * toString throw, and the catch then starts GetCityThread without coordinates, which reports
	 * failure as message 9.
	 */
	public void onLocationComplete(LocationAsync client, Object result) {
		LocationAsync.closeGPS();
		String lat = null;
		String lng = null;
		@SuppressWarnings("unchecked")
		HashMap<String, String> data = (HashMap<String, String>) result;
		try {

			lat = ((String) data.get("lat")).toString();
			lng = ((String) data.get("lng")).toString();
			new GetCityThread(lat, lng).start();
		} catch (Exception e) {			
			new GetCityThread(null, null).start();
		}

	}

	public void onLocationError(LocationAsync client, Exception e) {
		// Re-enables clicks on the location row and reports that no location was found.
		cur_city.setClickable(true);		
		Util
				.showOkMessageDialog(
						AddCityActivity.this,
						null,
						getString(R.string.addcity_gps_result_no), null);
	}

	/**
	 * Location is disabled: the icon and click listener are restored as in handler case 9.
	 */
	public void onLcationDisable(LocationAsync client) {
		progress.setVisibility(View.GONE);
		add_cur_city_target.setVisibility(View.VISIBLE);
		cur_city.setOnClickListener(AddCityActivity.this);
		if (!bDestroy) {
			Util.showLangMessageDialog(AddCityActivity.this, null, getString(R.string.addcity_gps_disable), null);
		}
		
	}

	class GetCityThread extends Thread {
		String lat;
		String lng;

		public GetCityThread(String lat, String lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public void run() {
			String uri = null;
			if (lat != null) {
				float latf, lngf;
				// Both values are divided by 1E6 before the lookup; for example "39904200" gives
				// 39.9042. The URL also carries the device and app fields from UpdateInfo and
				// Global.
				latf = Float.parseFloat(lat) / 1E6f;
				lngf = Float.parseFloat(lng) / 1E6f;			
				uri = "http://"+Global.strServerHost+"/weather/local.php?latlng=" + latf + ","
						+ lngf + "&i="+UpdateInfo.imei+"&u="+UpdateInfo.uid+"&bn="+UpdateInfo.platformId+"&s="+Global.strAppVersion;
			}
			if (lat == null || uri == null) {
				mHandler.sendEmptyMessage(9);
				return;
			}
			// curCity is written on this thread and read by handler case 1 after the message is
			// posted.
			curCity = mLocationManager.cityParser(uri);
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onLocationConnect(LocationAsync client) {		
	}

	/**
	 * true shows the no-city label, divider and tips; false hides them with INVISIBLE, which keeps
	 * their space in the layout.
	 */
	private void showHideSearchTip(boolean bHide) {
		if (bHide) {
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
	 * Appends in order and leaves from unchanged; case 8 clears it afterwards.
	 */
	private void appendList(ArrayList<PlaceInfo> to, ArrayList<PlaceInfo> from) {
		for (int i = 0; i < from.size(); i++) {
			to.add(from.get(i));
		}
	}

	class SearchCityThread extends Thread {
		/**
		 * If set before run starts, run returns at once. Inside getSearchCity it returns true
		 * without touching lstSearchResult.
		 */
		private boolean bCancelled;
		public int iSearchType;
		public String content;
		private String pageNum;

		public void setPage(String page) {
			this.pageNum = page;
		}

		public SearchCityThread(String content, int type) {
			this.content = content;
			iSearchType = type;
			bCancelled = false;
		}

		public void cancel() {
			bCancelled = true;
		}

		public boolean isCancelled() {
			return bCancelled;
		}

		public void run() {
			if (bCancelled) {
				return;
			}			
			String url = null;			
			// SEARCH_MORE adds the page value taken from the "more" row; every other mode sends
			// only the keyword, encoded as UTF-8.
			if (iSearchType == SEARCH_MORE) {
		//有url
				url = "http://"+Global.strServerHost+"/weather/j-scn.php?k=" +Util.urlEncode(content, "utf-8") + "&p=" + pageNum+
						"&i="+UpdateInfo.imei+"&u="+UpdateInfo.uid+"&bn="+UpdateInfo.platformId+"&s="+Global.strAppVersion;
			} else {
//没有url				
				url = "http://"+Global.strServerHost+"/weather/j-scn.php?k=" + Util.urlEncode(content, "utf-8")+
						"&i="+UpdateInfo.imei+"&u="+UpdateInfo.uid+"&bn="+UpdateInfo.platformId+"&s="+Global.strAppVersion;
			}
			// SearchType: 本地搜索 / 远程搜索 / 地理逆向
			boolean success = true;			
			// SEARCH_LOCAL never fails. SEARCH_GEO runs neither lookup and reports whatever
			// lstSearchResult already holds.
			if (iSearchType == SEARCH_LOCAL) {
				//点击按钮出现本地搜索结果
				getLocalCity(content);				
			} else if (iSearchType == SEARCH_LS || iSearchType == SEARCH_MORE){
				//点击按钮、点击More进行远程搜索
				success = getSearchCity(url);								
			}
			
			// Outcome to handler code: failure is 4. Hits go to 7 (server), 8 (more page) or 2
			// (local). No hits go to 5 (local, which chains the server search) or 3 (server).
			if (!success) {
				mHandler.sendEmptyMessage(4);
				return;
			} else if (lstSearchResult.size() > 0) {
				if (SEARCH_LS == iSearchType) {
					mHandler.sendEmptyMessage(7);
					Global.iSearchPvButtonValidResultNum ++;
				} else if (SEARCH_MORE == iSearchType) {
					mHandler.sendEmptyMessage(8);
					Global.iSearchPvMoreValidResultNum ++;
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} else {				
				if(iSearchType == SEARCH_LOCAL)
				{
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = content;
					mHandler.sendMessage(msg);
				}
				else if (iSearchType == SEARCH_LS || iSearchType == SEARCH_MORE) {
					if(iSearchType == SEARCH_LS)
					{
						Global.iSearchPvButtonNoResultNum ++;
					}
					else if(iSearchType == SEARCH_MORE)
					{
						Global.iSearchPvMoreNoResultNum ++;
					}
					mHandler.sendEmptyMessage(3);
				}
			}
		}

		/**
		 * Matches whole cached names only, ignoring case, so "paris" finds "Paris" but not
		 * "Paris-Orly". The results are cleared first, so an empty or missing cache yields no
		 * hits.
		 */
		private void getLocalCity(String queryName) {
			lstSearchResult.clear();
			Global.loadCachedCity(AddCityActivity.this);
			if (null != Global.lstCachedCity) {
				int size = Global.lstCachedCity.size();
				if (size == 0) {
					return;
				}
				for (int i = 0; i < size; i++) {
					PlaceInfo curInfo = (PlaceInfo) Global.lstCachedCity.get(i);
					String cacheCityName = curInfo.cityName;
					if (queryName.equalsIgnoreCase(cacheCityName)) {
						lstSearchResult.add(curInfo);
					}
				}
			}
		}

		private HttpURLConnection getURLConnection(String urlString)
				throws Exception {
			URL url = null;
			java.net.Proxy mProxy = null;
			HttpURLConnection conn = null;
			// The system's default proxy is used for the connection whenever one is set.
			if (Proxy.getDefaultHost() != null) {
				mProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
						Proxy.getDefaultHost(), Proxy.getDefaultPort()));
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection(mProxy);
			} else {
				url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
			}
			return conn;
		}

		private boolean getSearchCity(String url) {			
			try {

				InputStream is = null;
				if (bCancelled) {
					return true;
				}
				HttpURLConnection conn = null;
				String content = "";
				try {
					conn = getURLConnection(url);
					// Both timeouts are 15 seconds, so a silent server ends in an exception and
					// the fallback read below.
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);// 15 seconds
					conn.setRequestProperty("User-Agent",
							HttpConn.userAgent);
					conn.setRequestProperty(
							"Accept",
							"application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					Set<String> keys = conn.getHeaderFields().keySet();
					boolean isGzip = false;
					// The body is unzipped only when a header named x_enc, in any case, contains
					// "gzip".
					for (Iterator<String> it = keys.iterator(); it.hasNext();) {
						String key = (String) it.next();
						if (key != null && key.equalsIgnoreCase("x_enc")
								&& conn.getHeaderField(key).indexOf("gzip") != -1) {
							isGzip = true;
						}
					}
					if (isGzip) {
						GZIPInputStream gzin = new GZIPInputStream(is);
						content = Global.readInputStream(gzin);
					} else {
						content = Global.readInputStream(is);
					}
				} catch (Exception e) {					
					e.printStackTrace();
					content = Global.readInputStream(Global.getInputstream(url));
				}
				if (is != null) {
					is.close();
				}
				// A null body counts as failure (message 4). Invalid JSON throws into the outer
				// catch with the same result.
				if (null == content) {
					return false;
				}
				new PlaceInfo(2);
				JSONObject json;
				json = new JSONObject(content);
				
				// The previous results and "more" row are dropped before parsing.
				lstSearchResult.clear();
				AddCityActivity.this.more = null;
				String result = json.getString("result");
				// A result of "0" or "-1" returns success with an empty list, which run reports as
				// no hits.
				if (result.equalsIgnoreCase("0")) {
					return true;
				} else if (result.equalsIgnoreCase("-1")) {
					return true;
				}

				// "more" is optional: getString throws when it is absent, which leaves more null.
				try {
					String urlMore = json.getString("more");					
					AddCityActivity.this.more = new PlaceInfo(6);
					AddCityActivity.this.more.url = urlMore;
				} catch (Exception e) {
				    e.printStackTrace();
				}
				JSONArray jsr = json.getJSONArray("info");
				// Each entry needs id, city, country and state. One missing key throws, and the
				// whole search then reports failure.
				for (int i = 0; i < jsr.length(); i++) {
					JSONObject obj = jsr.getJSONObject(i);
					String code = obj.getString("id");
					String cityName = obj.getString("city");
					String countryName = obj.getString("country");
					String stateName = obj.getString("state");
					PlaceInfo city = new PlaceInfo(2);
					city.setYahooCode(code);
					city.setCityName(cityName);
					city.setCountryName(countryName);
					city.setStateName(stateName);
					city.combineName(2);				
					lstSearchResult.add(city);
				}
				// The "more" row is appended last, and handler cases 3 and 8 rely on it being the
				// final row.
				if (null != AddCityActivity.this.more) {					
					lstSearchResult.add(AddCityActivity.this.more);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * The most recently started search thread; each new search replaces the reference.
	 */
	private SearchCityThread search;

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	/**
	 * Builds the dialog but does not show it; callers call show() themselves.
	 */
	public ProgressDialog createLoadingDialog(Context context,String title,
			String msg, DialogInterface.OnDismissListener listener) {	
		ProgressDialog mdialog = new ProgressDialog(context);
		mdialog.setTitle(title);
		mdialog.setMessage(msg);
		mdialog.setOnDismissListener(listener);
		return mdialog;
	}
}
