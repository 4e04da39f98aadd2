/*
 * Lists popular cities from the hot_location resource. Tapping one starts WeatherApp in a new task
 * with an ACT_ADD request carrying its name, code and type 2. The title and background are skinned
 * from ThemeManager when the current theme is not the default one. onCreate fills lstPopular once,
 * and both the adapter and the click handler read it. Back, or the title's back image, opens
 * AddCityActivity, and a shared ActionReceiver relays four app broadcasts into Global's dialogs
 * over this activity.
 */
package com.pellanex.goweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.ui.ThemeManager;

import java.util.ArrayList;

public class PopularcityActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnKeyListener {
    private static final String TAG = "PopularcityActivity";
    private ArrayList<PlaceInfo> lstPopular;
    
    private ListView list;
    private ListAdapter list_adapter;
    private ImageView backImg;
    
    private LayoutInflater inflater;
    private View bgView;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter aIntentFilter = new IntentFilter();

        aIntentFilter.addAction("showToAddCityActS");
        aIntentFilter.addAction("showToAddCityActD");
        aIntentFilter.addAction("showSelectCityAlertDialog");
        aIntentFilter.addAction("closeTheAlertDialog");

        Global.registerAppReceiver(this, pplActReceiver, aIntentFilter);

        inflater = getLayoutInflater();
        setContentView(R.layout.popular_city_layout);
        View title = findViewById(R.id.popular_title);

        // Any skin other than the default theme package loads drawables from that package;
        // resetThemePackage runs first so the lookups below use it.
        if (!Global.strCurrentThemeSkin.equals("com.pellanex.goweather.defaulttheme")) {
            bgView = findViewById(R.id.act_add_city_popular_layout);
            ThemeManager.getInstance(this).resetThemePackage(this, Global.strCurrentThemeSkin);

            // A value of 0 means the skin has no edit_add_bg, including when the lookup throws; in
            // that case the skin drawable is not applied here.
            int bgId = 0;
            try {
                bgId = ThemeManager.getInstance(this).getRdrawableId("edit_add_bg", Global.strCurrentThemeSkin);
            } catch (Exception e) {
            }
            if (bgView != null && bgId != 0) {
                bgView.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_bg",
                        Global.strCurrentThemeSkin));
            }

            // Sets the background again from getDrawableResource, passing the bundled edit_add_bg
            // as the fallback resource.
            if (bgView != null) {
                bgView.setBackgroundDrawable(ThemeManager.getInstance(this).getDrawableResource("edit_add_bg",
                        R.drawable.edit_add_bg));
            }
            // The title takes the skin's drawable only when the skin defines edit_add_title_bg;
            // otherwise it keeps the layout's background.
            if (ThemeManager.getInstance(this).getRdrawableId("edit_add_title_bg", Global.strCurrentThemeSkin) != 0) {
                title.setBackgroundDrawable(ThemeManager.getInstance(this).getRDrawable("edit_add_title_bg",
                        Global.strCurrentThemeSkin));
            }
        } else {
                title.setBackgroundResource(R.drawable.edit_add_title_bg);
        }

        backImg = ((ImageView) findViewById(R.id.add_city_title_back));
        backImg.setOnClickListener(this);
        
        list = (ListView) findViewById(R.id.add_city_popular_list);
        // The adapter is attached before lstPopular exists, so getCount's null check returns 0
        // until the list is assigned.
        list_adapter = new ListAdapter();
        list.setAdapter(list_adapter);
        list.setOnItemClickListener(this);
        lstPopular = new ArrayList<PlaceInfo> ();
        setPopularCityContent();
    }

    
    @Override
    protected void onResume() {
        WeatherApp.lastScreen = 2;
        super.onResume();
        Global.analyticsOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Global.analyticsOnPause(this);
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(pplActReceiver);
        super.onDestroy();
    }
    
    private void setPopularCityContent() {
        // Fills only an empty list, so a repeated call adds no duplicates. Each hot_location entry
        // is parsed as type 2, the same type selectCity sends. Entries that PlaceInfo.parse
        // returns as null are skipped, so list positions follow the parsed entries, not the
        // resource indices.
        if (lstPopular.size() == 0) {
            String[] cities = getResources().getStringArray(R.array.hot_location);
            for (int i = 0; i < cities.length; i++) {
                PlaceInfo info = PlaceInfo.parse(cities[i], 2);
                if (info != null) {
                    lstPopular.add(info);
                }
            }
        } else {
            return;
        }
    }

    public void onClick(View v) {
        if (backImg == v) {
            gotoAddCityScreen();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checks the position against the list bounds before reading the place.
        if (lstPopular != null && position >= 0 && position < lstPopular.size()) {
            PlaceInfo place = (PlaceInfo) lstPopular.get(position);
            selectCity(place.cityName, place.yahooCode);
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        boolean finish = false;
        // Back opens AddCityActivity, finishes this screen and returns the superclass's result;
        // any other key goes straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoAddCityScreen();
            finish = true;
        }
        if (finish) {
            finish();
            result = super.onKeyDown(keyCode, event);
        }
        return finish ? result : super.onKeyDown(keyCode, event);
    }
    
    private class ListAdapter extends BaseAdapter {
        public int getCount() {
            return lstPopular != null ? lstPopular.size() : 0;
        }

        /**
         * Returns the boxed position, not the PlaceInfo; onItemClick looks the place up in
         * lstPopular itself.
         */
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given, otherwise inflates the shared add-city row; the row's
         * more image is hidden for every entry.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (lstPopular != null && lstPopular.size() > 0) {
                view = convertView;
                if (view == null) {
                    view = inflater.inflate(R.layout.addcity_list_item_layout, parent, false);
                }
                PlaceInfo info = lstPopular.get(position);
                TextView text = (TextView) view.findViewById(R.id.addcity_list_item_title);
                ImageView img = (ImageView) view.findViewById(R.id.addcity_list_item_more);
                text.setText(info.label);
                img.setVisibility(View.GONE);
            } else {
                view = null;
            }
            return view;
        }

    }

    /**
     * Marks screen 0 and opens AddCityActivity but does not finish this activity; onKeyDown does
     * that for Back.
     */
    private void gotoAddCityScreen() {
        WeatherApp.lastScreen = 0;
        Intent intent = new Intent();
        intent.setClass(this, AddCityActivity.class);
        startActivity(intent);
    }
    /**
     * Hands the choice to WeatherApp as ACT_ADD with name, code and CITYTYPE 2 in a new task; this
     * activity is not finished here.
     */
    private void selectCity(String city, String yahooCode) {
        WeatherApp.lastScreen = 0;
        Intent intent = new Intent();
        intent.setClass(this, WeatherApp.class);
        intent.putExtra("ACTION", "ACT_ADD");
        intent.putExtra("CITYNAME", city);
        intent.putExtra("CITYCODE", yahooCode);
        intent.putExtra("CITYTYPE", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver pplActReceiver =  new ActionReceiver(this);

    // Also BrowseCityActivity's receiver: the same four actions, shown over the activity it is given.
    static class ActionReceiver extends BroadcastReceiver {
        /**
         * The activity the dialogs are shown over; the receiver holds it for its own lifetime.
         */
        private final Activity activity;

        ActionReceiver(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The direction extra defaults to 2 when absent. The D action and the city-select
            // dialog act only when Global.getMyLocationStatus returns true, exceptions from
            // Global's helpers are ignored, and unknown actions do nothing.
            if (action.equals("showToAddCityActS")) {
                int direction = intent.getIntExtra("type", 2);
                try{
                    Global.showToAddCityActS(activity, direction);
                } catch(Exception e){}
            } else if (action.equals("showToAddCityActD")) {
                if (Global.getMyLocationStatus(activity)) {
                    int direction = intent.getIntExtra("type", 2);
                    try{
                        Global.showToAddCityActD(activity, direction);
                    } catch(Exception e){}
                }
            } else if (action.equals("showSelectCityAlertDialog")) {
                if (Global.getMyLocationStatus(activity)) {
                    String[] strings = intent.getStringArrayExtra("strings");
                    try{
                        Global.showSelectAlert(activity, strings);
                    } catch(Exception e){}
                }
            } else if (action.equals("closeTheAlertDialog")) {
                Global.closeAlert();
            }
        }
    }
}
