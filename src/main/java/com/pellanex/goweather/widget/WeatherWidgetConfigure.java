/*
 * Runs the configuration screen for a home-screen weather widget. On start it marks the result as
 * canceled, loads settings, and fills a city list and a forecast-count list from Global, then
 * exits if no widget ID arrived. Choices are written straight to Global and announced by
 * broadcasts, and updateListPreference redraws each list because the preference itself is never
 * allowed to store the value. The nickname entry opens a rename dialog that rewrites the city's
 * saved file, rebuilds the lists and notifies the wallpaper, notification and widget. Pressing
 * Back is what returns RESULT_OK with the widget ID.
 */
package com.pellanex.goweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.ui.ThemeManager;
import com.pellanex.goweather.util.Util;

public class WeatherWidgetConfigure extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = "WeatherWidgetConfigure";    
    /**
     * The body is empty, so calls to log have no effect.
     */
    private static final void log(String msg) {
    }
    
    /**
     * Filled by setListContent as parallel arrays, so the same index gives a city's display name
     * and its ID; when my location is shown, index 0 is that entry.
     */
    CharSequence[] cityNameArray = null;
    CharSequence[] cityIDArray = null;
    
    private TextView hintView;
    /**
     * Stays 0 when the intent has no extras, and 0 equals INVALID_APPWIDGET_ID, so onCreate then
     * finishes.
     */
    int mAppWidgetId;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //在用户没有确认之前，默认为取消
        setResult(RESULT_CANCELED);
        // Settings must be loaded first because the list setup below reads the current widget
        // city, forecast count and skin from Global.
        Global.loadSetting(this);

        addPreferencesFromResource(R.xml.widget_configure);
        findPreference("widget_nickname").setOnPreferenceClickListener(this);
        setListContent();
        ListPreference List = (ListPreference) findPreference("widget_configure_forcast");
        ThemeManager tm = ThemeManager.getInstance(this);
        // The skin package is reset before getViewId, so the lookup below checks the widget skin
        // that is currently chosen.
        tm.resetSkinPackage(this, Global.strCurrentWidgetSkin);
        
        //当天气预报不可见的时候，选项无效
        int nMForecast = tm.getViewId("weather_m_forcast", Global.strCurrentWidgetSkin);
        // A positive view ID means the skin has a forecast view; without one the list is pinned to
        // "1" and disabled.
        if (0 < nMForecast) {
            findPreference("widget_configure_forcast").setEnabled(true);
            updateListPreference(List, (Global.getISettingWidgetForcastNum() + ""));
        } else {
            updateListPreference(List, "1");
            findPreference("widget_configure_forcast").setEnabled(false);
        }        
        
        //获取小部件ID
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        //获取失败，退出。
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The lists were already built by this point; finishing here leaves the earlier
            // RESULT_CANCELED, so the host drops the widget.
            finish();
        }
    }
    
    /**
     * <p>
     * 获取城市列表的名称；
     * <p>
     * 当“我的位置”可见时，在数组的第一位添加“我的位置”；
     * 
     * @return  数组
     */
    public CharSequence[] getCityNameArray() {
        int startIndex = 0;
        boolean mylocationStatus = Global.getMyLocationStatus(WeatherWidgetConfigure.this);
        if(mylocationStatus) {
            startIndex ++;
        }
        // For example, with my location shown and 3 cities the array has length 4: the my-location
        // label, then cities 0, 1 and 2.
        CharSequence[] citynames = new CharSequence[startIndex + Global.getCityCount()];
        
        for (int i = 0; i < citynames.length; i++) {
            if (mylocationStatus) {
                if (i == 0) {
                    citynames[i] = getString(R.string.my_location_setting);
                } else {
                    citynames[i] = Global.getCity(i - 1).getName();
                }
            } else {
                citynames[i] = Global.getCity(i).getName();
            }
        }
        
        return citynames;
    }
    
    /**
     * <p>
     * 获取城市列表的ID；
     * <p>
     * 当“我的位置”可见时，在数组的第一位添加“100”，此为“我的位置”的ID；
     * 
     * @return  数组
     */
    public CharSequence[] getCityIdArray() {
        int startIndex = 0;
        boolean mylocationStatus = Global.getMyLocationStatus(WeatherWidgetConfigure.this);
        if(mylocationStatus) {
            startIndex ++;
        }
        // With the same example the IDs are "100", "0", "1", "2": each number is an index into
        // Global's city list, and "100" marks my location.
        CharSequence[] cityids = new CharSequence[startIndex + Global.getCityCount()];
        
        for (int i = 0; i < cityids.length; i++) {
            if (mylocationStatus) {
                if (i == 0) {
                    cityids[i] = "100";
                } else {
                    cityids[i] = "" + (i - 1);
                }
            } else {
                cityids[i] = "" + i;
            }
        }
        
        return cityids;
    }
    
    public void setListContent() {
        // The city list is reloaded first so both arrays and getCityCount agree on the number of
        // entries.
        Global.loadCityList(this);
        cityNameArray = getCityNameArray();
        cityIDArray = getCityIdArray();
        
        ListPreference List = (ListPreference) findPreference("widget_configure_city");
        List.setEntryValues(cityIDArray);
        List.setEntries(cityNameArray);
        // With no location entry and no cities the list would be empty, so both preferences are
        // disabled and the summary asks the user to add a city.
        if(Global.getMyLocationStatus(this) == false && Global.getCityCount() <= 0) {
            List.setEnabled(false);
            findPreference("widget_nickname").setEnabled(false);
            List.setSummary(R.string.addcity_title_alert);
        } else {
            List.setEnabled(true);
            findPreference("widget_nickname").setEnabled(true);
            updateListPreference(List, (Global.getICurWidgetCity(this) + ""));
            // Renaming is turned off for ID 100 because my location is not a stored city that
            // changeCityName can edit.
            if (Global.getICurWidgetCity(this) != 100) {
                findPreference("widget_nickname").setEnabled(true);
            } else {
                findPreference("widget_nickname").setEnabled(false);
            }
        }

    }
    
    private void updateListPreference(Preference pPreference, String pValue) {
        // Registering the listener here means every list set up through this method sends its
        // changes to onPreferenceChange.
        pPreference.setOnPreferenceChangeListener(this);
        
        // For the keys this class uses, the else branch runs; there "100" is found at index 0
        // whenever my location is listed.
        if ("100".equals(pValue)
                && ("setting_notification_city".equals(pPreference.getKey())
                        || "setting_wallpaper_city".equals(pPreference.getKey())
                        || "setting_widget_city".equals(pPreference.getKey()))) {
            
            ((ListPreference) pPreference).setValueIndex(0);
            pPreference.setSummary(R.string.my_location_setting);
        } else {
            // A value not in the list gives -1 from findIndexOfValue, which is clamped to 0; e.g.
            // a saved city 5 with only 3 cities selects the first entry.
            int valueIndex = Math.max(0, ((ListPreference) pPreference).findIndexOfValue(pValue));
            CharSequence[] entries = ((ListPreference) pPreference).getEntries();
            ((ListPreference) pPreference).setValueIndex(valueIndex);
            pPreference.setSummary(entries[valueIndex]);
        }
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        
        if(key.equalsIgnoreCase("widget_configure_city")){
            // newValue is one of the entry value strings, e.g. "2" or "100", so parseInt yields
            // the city index or the my-location ID.
            Global.setICurWidgetCity(this, Integer.parseInt((String) newValue));
            if (Global.getICurWidgetCity(this) != 100) {
                findPreference("widget_nickname").setEnabled(true);
            } else {
                findPreference("widget_nickname").setEnabled(false);
            }
            // The list is redrawn from Global because returning false below stops the
            // ListPreference from applying the new value itself.
            updateListPreference(preference, (Global.getICurWidgetCity(this) + ""));
            Intent intent = new Intent("com.pellanex.goweather.widgetdefcity");
            
            // The extra carries "isMyLocation" for ID 100 and "not" for any other city.
            intent.putExtra("isMyLocation", Integer.parseInt((String) newValue) == 100 ? "isMyLocation" : "not");
            sendBroadcast(intent);
        }else if(key.equalsIgnoreCase("widget_configure_forcast")){
            // The count is stored first so the refresh broadcast sent below sees the new value.
            Global.setISettingWidgetForcastNum(Integer.parseInt((String) newValue), this);
            updateListPreference(preference, (Global.getISettingWidgetForcastNum() + ""));
            sendBroadcast(new Intent("com.medizwoz.weather.widgetrefresh"));
        }
        // Returning false keeps the preference from persisting the value; Global is the only
        // store.
        return false;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        
        //收藏城市|编辑城市名，可编辑城市实际名称
        if(key.equalsIgnoreCase("widget_nickname")) {
            // The current widget city index is passed along; the dialog opens only if Global has a
            // city at that index.
            changeCityName(Global.getICurWidgetCity(this));
        }
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        boolean isBack = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        {
            // Back sets RESULT_OK with the widget ID, which the host needs in order to keep and
            // place the widget.
            Intent intent = new Intent();
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                
            setResult(RESULT_OK, intent);
            finish();
        }
        isBack = true;
        break;
        default:
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        if (isBack) {
            finish();
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    public void changeCityName(final int index) {
        String currentName = "";
        final City city = Global.getCity(index);

        if (city!=null) {
            try {
                City cityFile = null;
                String ccCode = city.getCode();
                String folder = getFilesDir().getAbsolutePath();
                // Appends a slash if needed so the path becomes folder/code.dat.
                if (folder.charAt(folder.length()-1) != '/') {
                    folder += "/";
                }

                // Any failure reading the file is swallowed, leaving the dialog prefilled with an
                // empty name; a stored name is shown only when the city was renamed before.
                cityFile = City.deserialize(folder + ccCode + ".dat", city.getCityType(), this);
                if (cityFile != null && cityFile.isNameChanged()) {
                    currentName = cityFile.getName();
                }
                
            } catch (Exception e) {
            }
        
            Util.showEditInfoDialog(this, currentName, R.string.add_city_name_title, R.string.button_ok, R.string.button_cancel, new Util.OnEditDialogButtonClick() {
                @Override
                public void onButtonClick(int which, String content, boolean isCurrentCity) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The city is fetched again at click time, since the list may have changed
                        // while the dialog was open.
                        City city = Global.getCity(index);
                        if (city!=null) {
                            String ccCode = city.getCode();
                            
                            City cityFile;
                            String folder = getFilesDir().getAbsolutePath();
                            if (folder.charAt(folder.length()-1) != '/') {
                                folder += "/";
                            }

                            cityFile = City.deserialize(folder + ccCode + ".dat", city.getCityType(), WeatherWidgetConfigure.this);
                            // Without a saved file there is nothing to rename, so the dialog
                            // closes with no change.
                            if (cityFile == null) {
                                return;
                            }
                            cityFile.setName(content.trim());
                            // The renamed data is copied into the in-memory city before
                            // saveCityList, so the saved list carries the new name.
                            city.setData(cityFile);
                            Global.saveCityList(WeatherWidgetConfigure.this);

                            // The add-button flag is set before serialize so that it is written
                            // into the city file.
                            cityFile.setAddButton(isCurrentCity);
                            
                            cityFile.serialize(WeatherWidgetConfigure.this);
                            WeatherApp.setBEditChanged(true);
                            
                            WeatherApp.setBThemeChanged(true);
                            // The lists are rebuilt so the city list shows the new name at once.
                            setListContent();
                            
                            // The broadcasts run on a separate thread; each target whose selected
                            // city index matches the renamed one is told to refresh its city.
                            new Thread() {
                                @Override
                                public void run() {
                                    // 刷新 壁纸、通知栏和小部件的城市名显示
                                    if(Global.getICurWallpaperCity(WeatherWidgetConfigure.this) == index){
                                        Intent intent = new Intent("com.pellanex.goweather.wallpaperdefcity");
                                        sendBroadcast(intent);
                                    }

                                    if(Global.getICurNotificationCity(WeatherWidgetConfigure.this) == index){
                                        Intent intent = new Intent("com.pellanex.goweather.notificationdefcity");
                                        sendBroadcast(intent);
                                    }

                                    if(Global.getICurWidgetCity(WeatherWidgetConfigure.this) == index){
                                        Intent intent = new Intent("com.pellanex.goweather.widgetdefcity");
                                        sendBroadcast(intent);
                                    }
                                }
                            }.start();
                        }
                    }
                }
            });
        }
    }
}
