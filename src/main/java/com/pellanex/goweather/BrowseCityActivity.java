/*
 * Runs a four-level place browser. Level 1 comes from a string-array resource, and each later
 * level is loaded by a CityFetchTask built from a query string that gathers the earlier picks
 * under the keys cu, coun and pro. Fetched results go back into the level lists, the letter grid
 * and the selection fields through the static accessors, on behalf of BrowseHandler, the broadcast
 * receiver and CityGridAdapter. The back button and the Back key climb one level, found by which
 * list object is on screen. A final pick launches WeatherApp to add that city.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.pellanex.goweather.PopularcityActivity.ActionReceiver;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.ui.ThemeManager;

/**
 * Acts as its own listener for the back button, the list and letter-grid clicks, and the progress
 * dialog's dismissal, so every user action is routed through the methods below.
 */
public class BrowseCityActivity extends Activity implements DialogInterface.OnDismissListener, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private View addBgView;
    private ImageView backButton;
    private TextView titleView;
    private ListView listView;
    private AddCityActivity.ListAdapter listAdapter;
    private CityFetchTask fetchTask;
    private ProgressDialog progressDialog;
    /**
     * Public so fetch code can post results to the UI thread; it gets this activity as its
     * constructor argument.
     */
    public Handler handler = new BrowseHandler(this);

    /**
     * Level-1 entries, built once in onCreate and never cleared, so going back to level 1 needs no
     * new fetch.
     */
    private ArrayList topLevelItems;
    /**
     * The list now shown. Navigation compares it by reference (==) with the level lists, so
     * showList must get the exact field objects, and a copy would break back handling.
     */
    private ArrayList currentList;
    /**
     * Depth of the browse, from 1 to 4. onItemClick reads it to decide which query to build and
     * which list comes next.
     */
    private int browseLevel;
    /**
     * Each lower level list is cleared and shown empty before its fetch starts, and cleared again
     * when the user backs out of it.
     */
    private ArrayList level2Items;
    private ArrayList level3Items;
    private ArrayList level4Items;

    /**
     * The label picked at each level. They are kept so deeper queries can repeat the whole path
     * and back navigation can restore the title.
     */
    private String selectedCountry;
    private String selectedRegion;
    private String selectedProvince;
    /**
     * Letter chosen in the grid. When set, it is added as the ch parameter to letter and page
     * requests.
     */
    private String selectedSubCode;
    private PlaceInfo selectedItem;
    /**
     * Reached only through getDefaultItems and getPendingItems.
     */
    private ArrayList defaultItems;
    private ArrayList pendingItems;
    private GridView cityGrid;
    private CityGridAdapter gridAdapter;
    /**
     * One PlaceInfo of type 3 per letter, A to Z. markCity and clearCityMatches toggle their
     * matched flags.
     */
    private ArrayList letterItems;
    /**
     * Whatever list the grid shows now; the grid branch of onItemClick indexes into it.
     */
    private ArrayList gridItems;
    private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Receives the four custom actions registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver(this);

    // Accessors used by the handler, the receiver and the adapters.
    public static int getBrowseLevel(BrowseCityActivity activity) {
        return activity.browseLevel;
    }

    public static ProgressDialog getProgressDialog(BrowseCityActivity activity) {
        return activity.progressDialog;
    }

    public static LayoutInflater getInflater(BrowseCityActivity activity) {
        return activity.inflater;
    }

    public static ListView getListView(BrowseCityActivity activity) {
        return activity.listView;
    }

    public static CityFetchTask getFetchTask(BrowseCityActivity activity) {
        return activity.fetchTask;
    }

    public static PlaceInfo getSelectedItem(BrowseCityActivity activity) {
        return activity.selectedItem;
    }

    /**
     * Returns the stored value so a caller can assign and use it in one expression.
     */
    public static PlaceInfo setSelectedItem(BrowseCityActivity activity, PlaceInfo item) {
        activity.selectedItem = item;
        return item;
    }

    public static String setSelectedSubCode(BrowseCityActivity activity, String subCode) {
        activity.selectedSubCode = subCode;
        return subCode;
    }

    public static ArrayList getDefaultItems(BrowseCityActivity activity) {
        return activity.defaultItems;
    }

    public static void showListFor(BrowseCityActivity activity, ArrayList list) {
        activity.showList(list);
    }

    /**
     * Appends without clearing, as copyItems does.
     */
    public static void copyItemsFor(BrowseCityActivity activity, ArrayList dstList, ArrayList srcList) {
        activity.copyItems(dstList, srcList);
    }

    /**
     * True if any letter entry matched the name, and that entry is flagged as well.
     */
    public static boolean markCityFor(BrowseCityActivity activity, String name) {
        return activity.markCity(name);
    }

    public static ArrayList getPendingItems(BrowseCityActivity activity) {
        return activity.pendingItems;
    }

    public static void setGridItemsFor(BrowseCityActivity activity, ArrayList list) {
        activity.setGridItems(list);
    }

    public static ArrayList getLevel2Items(BrowseCityActivity activity) {
        return activity.level2Items;
    }

    public static ArrayList getLevel3Items(BrowseCityActivity activity) {
        return activity.level3Items;
    }

    public static ArrayList getLetterItems(BrowseCityActivity activity) {
        return activity.letterItems;
    }

    public static ArrayList getLevel4Items(BrowseCityActivity activity) {
        return activity.level4Items;
    }

    public static ArrayList getGridItems(BrowseCityActivity activity) {
        return activity.gridItems;
    }

    public static ArrayList getCurrentList(BrowseCityActivity activity) {
        return activity.currentList;
    }

    /**
     * Registers the receiver first, then applies the theme, wires the widgets, builds the level-1
     * and letter lists, and creates the progress dialog once, with this activity as its dismiss
     * listener.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("showToAddCityActS");
        localIntentFilter.addAction("showToAddCityActD");
        localIntentFilter.addAction("showSelectCityAlertDialog");
        localIntentFilter.addAction("closeTheAlertDialog");
        Global.registerAppReceiver(this, this.actionReceiver, localIntentFilter);
        inflater = getLayoutInflater();
        setContentView(R.layout.browsecity_layout);
        View titleBgView = findViewById(R.id.browse_title);
        // A custom skin is used only when the skin name is neither the default package nor empty.
        // Each themed drawable is applied only when its resource id is nonzero, so a skin missing
        // one keeps the layout background.
        if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme") && !Global.strCurrentThemeSkin.equals("")) {
            addBgView = findViewById(R.id.act_add_city_browse_layout);
            ThemeManager.getInstance(this).resetThemePackage(this, Global.strCurrentThemeSkin);
            int addViewArgbResID = ThemeManager.getInstance(this).getRdrawableId("edit_add_bg", Global.strCurrentThemeSkin);
            if (this.addBgView != null && addViewArgbResID != 0) {
                this.addBgView.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_bg", Global.strCurrentThemeSkin));
            }
            int titleViewArgbResID = ThemeManager.getInstance(this).getRdrawableId("edit_add_title_bg", Global.strCurrentThemeSkin);
            if (titleViewArgbResID != 0) {
                titleBgView.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_title_bg", Global.strCurrentThemeSkin));
            }
        } else {
            titleBgView.setBackgroundResource(R.drawable.edit_add_title_bg);
        }
        backButton = (ImageView) findViewById(R.id.add_city_title_back);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.add_city_browse_list);
        titleView = (TextView) findViewById(R.id.browse_title_label);

        // Starts with no data; showList just below swaps in an adapter for the level-1 list.
        listAdapter = new AddCityActivity.ListAdapter(null, inflater);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        topLevelItems = new ArrayList();
        initTopLevelItems();
        showList(topLevelItems);

        level2Items = new ArrayList();
        level3Items = new ArrayList();
        level4Items = new ArrayList();
        defaultItems = new ArrayList();
        pendingItems = new ArrayList();

        browseLevel = 1;

        letterItems = new ArrayList();
        PlaceInfo cityItem;
        // Every letter item starts unmatched; markCity flags the ones the fetched data confirms.
        for (int i = 0; i < letters.length; i++) {
            cityItem = new PlaceInfo(3, letters[i]);
            letterItems.add(cityItem);
        }
        cityGrid = (GridView) findViewById(R.id.browse_city_alphabet_grid);
        gridAdapter = new CityGridAdapter(this);
        cityGrid.setAdapter(gridAdapter);
        cityGrid.setOnItemClickListener(this);

        if (progressDialog == null) {
            progressDialog = createProgressDialog(BrowseCityActivity.this, getResources().getString(R.string.addcity_search_dialog_title), getResources().getString(R.string.addcity_serach_dialog_content), BrowseCityActivity.this);
        }
    }

    protected void onResume() {
        // Records this screen in WeatherApp's shared state.
        WeatherApp.lastScreen = 3;
        super.onResume();
        Global.analyticsOnResume(this);
    }

    protected void onPause() {
        super.onPause();
        Global.analyticsOnPause(this);
    }

    protected void onDestroy() {
        unregisterReceiver(this.actionReceiver);
        super.onDestroy();
    }

    public ProgressDialog createProgressDialog(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        ProgressDialog localProgressDialog = new ProgressDialog(context);
        localProgressDialog.setTitle(title);
        localProgressDialog.setMessage(message);
        localProgressDialog.setOnDismissListener(listener);
        return localProgressDialog;
    }

    /**
     * Title back button, with the same steps as the Back key except at level 1, where it opens
     * AddCityActivity without finishing this one. Dismissing the dialog first fires onDismiss,
     * which cancels any unfinished fetch.
     */
    public void onClick(View v) {
        if (backButton == v) {
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
            if ((this.currentList != null) && (this.currentList == this.topLevelItems)) {
                openAddCity();

            } else if ((this.currentList != null) && (this.currentList == this.level2Items)) {
                this.level2Items.clear();

                showList(this.topLevelItems);
                this.browseLevel = 1;
                this.titleView.setText(getString(R.string.browse_locations_title));
                // 8 is View.GONE. The letter grid appears only at level 4 for provinces that have
                // a letter index.
                this.cityGrid.setVisibility(8);
            } else if ((this.currentList != null) && (this.currentList == this.level3Items)) {
                this.level3Items.clear();

                showList(this.level2Items);
                this.browseLevel = 2;
                this.titleView.setText(this.selectedCountry);
                this.cityGrid.setVisibility(8);
            } else if ((this.currentList != null) && ((this.currentList == this.level4Items) || (this.browseLevel == 4))) {
                this.level4Items.clear();

                // Resets the letter flags so the next province's grid does not show matches left
                // from the last one.
                clearCityMatches();
                showList(this.level3Items);
                this.browseLevel = 3;
                this.titleView.setText(this.selectedRegion);
                this.cityGrid.setVisibility(8);
            }
        }
    }

    /**
     * Handles both the list and the letter grid, told apart by the parent's type. Each list level
     * clears the next list, shows it empty, raises browseLevel, starts a fetch whose query repeats
     * the full path, and shows the progress dialog. Out-of-range positions and a null list are
     * ignored.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String encParams = null;
        PlaceInfo cityItem;
        if ((parent instanceof ListView)) {
            if ((this.currentList != null) && (position >= 0) && (position < this.currentList.size())) {
                cityItem = (PlaceInfo) this.currentList.get(position);
                if (this.browseLevel == 1) {
                    this.level2Items.clear();
                    showList(this.level2Items);
                    this.browseLevel = 2;
                    try {
                        // URLEncoder form-encodes the label; a country "New Zealand" becomes
                        // "cu=New+Zealand". UTF-8 is always supported, so the catch is not
                        // expected to run.
                        encParams = "cu=" + URLEncoder.encode(cityItem.label, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    this.fetchTask = new CityFetchTask(this, encParams);
                    this.fetchTask.start();
                    this.selectedCountry = cityItem.label;
                    this.titleView.setText(this.selectedCountry);
                    if (this.progressDialog != null) {
                        this.progressDialog.show();
                    }
                } else if (this.browseLevel == 2) {
                    this.level3Items.clear();
                    showList(this.level3Items);
                    this.browseLevel = 3;
                    try {
                        // The country comes from the stored field and only the new pick is read
                        // from the clicked item. For "Chile" then "Biobio" this gives
                        // "cu=Chile&coun=Biobio".
                        encParams = "cu=" + URLEncoder.encode(this.selectedCountry, "utf-8") + "&coun=" + URLEncoder.encode(cityItem.label, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    this.fetchTask = new CityFetchTask(this, encParams);
                    this.fetchTask.start();
                    this.selectedRegion = cityItem.label;
                    this.titleView.setText(this.selectedRegion);
                    if (this.progressDialog != null) {
                        this.progressDialog.show();
                    }
                } else if (this.browseLevel == 3) {
                    this.level4Items.clear();
                    showList(this.level4Items);
                    this.browseLevel = 4;
                    this.selectedProvince = cityItem.label;
                    try {
                        encParams = "cu=" + URLEncoder.encode(this.selectedCountry, "utf-8") + "&coun=" + URLEncoder.encode(this.selectedRegion, "utf-8") + "&pro=" + URLEncoder.encode(cityItem.label, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // Provinces flagged with a letter index show the A to Z grid and use the
                    // constructor that takes a boolean. The others use the plain query.
                    if (cityItem.hasLetterIndex) {
                        clearCityMatches();
                        this.cityGrid.setVisibility(0);
                        setGridItems(this.letterItems);
                        this.fetchTask = new CityFetchTask(this, encParams, true);
                        this.fetchTask.start();
                    } else {
                        this.fetchTask = new CityFetchTask(this, encParams);
                        this.fetchTask.start();
                    }
                    this.selectedProvince = cityItem.label;
                    this.titleView.setText(this.selectedProvince);
                    if (this.progressDialog != null) {
                        this.progressDialog.show();
                    }
                } else if (this.browseLevel == 4) {
                    // Type 6 items link to another page of results
                    if (cityItem.iPlaceType == 6) {
                        // "page%3D" is the URL-encoded "page=", 7 characters long, so the
                        // substring after it is the page value. A url ending in "page%3D3" yields
                        // "3". With no match the whole url is sent as the page.
                        String pageNumber = cityItem.url;
                        int equalsIndex = pageNumber.indexOf("page%3D");
                        if (equalsIndex != -1) {
                            pageNumber = pageNumber.substring(equalsIndex + 7);
                        }
                        try {
                            // Keeps a letter filter chosen in the grid across page requests;
                            // selectedSubCode is added without URLEncoder.
                            if ((this.selectedSubCode != null) && (this.selectedSubCode.length() > 0)) {
                                encParams = "cu=" + URLEncoder.encode(this.selectedCountry, "utf-8") + "&coun=" + URLEncoder.encode(this.selectedRegion, "utf-8") + "&pro=" + URLEncoder.encode(this.selectedProvince, "utf-8") + "&ch=" + this.selectedSubCode + "&page=" + pageNumber;
                            } else {
                                encParams = "cu=" + URLEncoder.encode(this.selectedCountry, "utf-8") + "&coun=" + URLEncoder.encode(this.selectedRegion, "utf-8") + "&pro=" + URLEncoder.encode(this.selectedProvince, "utf-8") + "&page=" + pageNumber;
                            }
                        } catch (UnsupportedEncodingException e) {
                        }
                        this.fetchTask = new CityFetchTask(this, encParams, 2);
                        this.fetchTask.start();
                        if (this.progressDialog != null) {
                            this.progressDialog.show();
                        }
                    } else {
                        // Any level-4 item that is not a page link is a city. It is retyped and
                        // handed to WeatherApp with its name and code.
                        cityItem.iPlaceType = 2;
                        openWeatherForCity(cityItem.cityName, cityItem.yahooCode);
                    }
                }
            }
        } else if (((parent instanceof GridView)) && (this.gridItems != null) && (position >= 0) && (position < this.gridItems.size())) {
            PlaceInfo selectedItem = (PlaceInfo) this.gridItems.get(position);
            this.selectedSubCode = selectedItem.label;
            try {
                encParams = "cu=" + URLEncoder.encode(this.selectedCountry, "utf-8") + "&coun=" + URLEncoder.encode(this.selectedRegion, "utf-8") + "&pro=" + URLEncoder.encode(this.selectedProvince, "utf-8") + "&ch=" + this.selectedSubCode;
            } catch (UnsupportedEncodingException e) {
            }
            this.fetchTask = new CityFetchTask(this, encParams, 1);
            this.fetchTask.start();
            if (this.progressDialog != null) {
                this.progressDialog.show();
            }
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * At a lower level, Back climbs one step and returns true, keeping the activity open. At level
     * 1 it opens AddCityActivity, then finishes this activity and defers to the default handling.
     * All other keys go straight to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean supportResult = false;
        boolean justBack = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
            if ((this.currentList != null) && (this.currentList == this.topLevelItems)) {
                openAddCity();
                this.cityGrid.setVisibility(8);
            } else if ((this.currentList != null) && (this.currentList == this.level2Items)) {
                this.level2Items.clear();

                showList(this.topLevelItems);
                this.browseLevel = 1;
                this.titleView.setText(getString(R.string.browse_locations_title));
                this.cityGrid.setVisibility(8);
                supportResult = true;
            } else if ((this.currentList != null) && (this.currentList == this.level3Items)) {
                this.level3Items.clear();

                showList(this.level2Items);
                this.browseLevel = 2;
                this.titleView.setText(this.selectedCountry);
                this.cityGrid.setVisibility(8);
                supportResult = true;
            } else if ((this.currentList != null) && ((this.currentList == this.level4Items) || (this.browseLevel == 4))) {
                this.level4Items.clear();

                clearCityMatches();
                showList(this.level3Items);
                this.browseLevel = 3;
                this.titleView.setText(this.selectedRegion);
                this.cityGrid.setVisibility(8);
                supportResult = true;
            }
            // Only true when a level step was taken, meaning the current list was not a lower
            // level list.
            if (supportResult == false) {
                finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        // Non-back keys are passed to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return justBack;
    }

    /**
     * Builds a new adapter on each call instead of refreshing the old one. Fetched items added
     * later to the same list show up only when the adapter is told or replaced.
     */
    private void showList(ArrayList list) {
        this.currentList = list;
        listAdapter = new AddCityActivity.ListAdapter(list, inflater);
        listView.setAdapter(listAdapter);
    }

    private void initTopLevelItems() {
        // Each array string becomes a type-4 PlaceInfo; its label is sent later as the cu
        // parameter.
        String[] countries = getResources().getStringArray(R.array.continent);
        PlaceInfo cityItem;
        for (int i = 0; i < countries.length; i++) {
            cityItem = new PlaceInfo(4, countries[i]);
            topLevelItems.add(cityItem);
        }
    }

    private void openAddCity() {
        Intent intent = new Intent();
        intent.setClass(this, AddCityActivity.class);
        startActivity(intent);
    }

    /**
     * Resets the screen marker to 0 and sends the city name, code and type 2 under the "ACT_ADD"
     * action. FLAG_ACTIVITY_NEW_TASK starts WeatherApp in a new task or brings its task forward.
     */
    private void openWeatherForCity(String cityName, String locationID) {
        WeatherApp.lastScreen = 0;
        Intent intent = new Intent();
        intent.setClass(this, WeatherApp.class);
        intent.putExtra("ACTION", "ACT_ADD");
        intent.putExtra("CITYNAME", cityName);
        intent.putExtra("CITYCODE", locationID);
        intent.putExtra("CITYTYPE", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Compares without case against every letter label and skips entries with a null label. More
     * than one letter can be flagged, and earlier flags are never cleared here.
     */
    private boolean markCity(String paramString) {
        boolean countryExist = false;
        for (int j = 0; j < this.letterItems.size(); j++) {
            PlaceInfo cityItem = (PlaceInfo) this.letterItems.get(j);
            if (cityItem.label != null) {
                if (paramString.equalsIgnoreCase(cityItem.label)) {
                    cityItem.matched = true;
                    countryExist = true;
                }
            }
        }
        return countryExist;
    }

    /**
     * Appends to dstList without clearing it first. The same PlaceInfo objects end up in both
     * lists.
     */
    private void copyItems(ArrayList dstList, ArrayList srcList) {
        for (int i = 0; i < srcList.size(); i++) {
            PlaceInfo citem = (PlaceInfo) srcList.get(i);
            dstList.add(citem);
        }
    }

    /**
     * Setting the same adapter again makes the grid rebuild its views from the new gridItems.
     */
    private void setGridItems(ArrayList newItems) {
        this.gridItems = newItems;
        cityGrid.setAdapter(this.gridAdapter);
    }

    private void clearCityMatches() {
        for (int i = 0; i < this.letterItems.size(); i++) {
            PlaceInfo citem = (PlaceInfo) this.letterItems.get(i);
            citem.matched = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.fetchTask != null && !this.fetchTask.isFinished()) {
            this.fetchTask.cancel();
        }
    }
}
