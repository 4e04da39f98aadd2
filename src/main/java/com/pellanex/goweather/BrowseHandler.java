package com.pellanex.goweather;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.util.Util;

import java.util.ArrayList;

/**
 * BrowseCityActivity's handler: applies a CityFetchTask's result to the activity's lists on the UI
 * thread, through the activity's static accessors, then closes the progress dialog.
 */
public class BrowseHandler extends Handler {
    private final BrowseCityActivity activity;

    public BrowseHandler(BrowseCityActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        CityFetchTask task = (CityFetchTask) msg.obj;
        // Only the activity's current fetch counts, and only while the level it was started for is
        // still shown: a fetch the user has left (back key, another row) is dropped.
        if (task == null || task != BrowseCityActivity.getFetchTask(activity) || task.isCancelled()
                || task.getLevel() != BrowseCityActivity.getBrowseLevel(activity)) {
            return;
        }
        if (msg.what == CityFetchTask.MSG_DONE) {
            apply(task);
        } else {
            Util.showInfo(activity, R.string.addcity_search_server_error);
        }
        ProgressDialog dialog = BrowseCityActivity.getProgressDialog(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void apply(CityFetchTask task) {
        ArrayList<PlaceInfo> items = task.getItems();
        int level = task.getLevel();
        if (level == 2) {
            ArrayList countries = BrowseCityActivity.getLevel2Items(activity);
            BrowseCityActivity.copyItemsFor(activity, countries, items);
            BrowseCityActivity.showListFor(activity, countries);
        } else if (level == 3) {
            ArrayList provinces = BrowseCityActivity.getLevel3Items(activity);
            BrowseCityActivity.copyItemsFor(activity, provinces, items);
            BrowseCityActivity.showListFor(activity, provinces);
        } else if (level == 4) {
            ArrayList cities = BrowseCityActivity.getLevel4Items(activity);
            int selection = -1;
            if (task.getMode() == CityFetchTask.MODE_PAGE) {
                // The next page takes the place of the "more" row it was asked from.
                PlaceInfo oldMore = BrowseCityActivity.getSelectedItem(activity);
                if (oldMore != null) {
                    cities.remove(oldMore);
                }
                selection = cities.size() - 1;
                if (items.size() == 0) {
                    Toast.makeText(activity, R.string.no_more_results, Toast.LENGTH_SHORT).show();
                }
            } else if (task.getMode() == CityFetchTask.MODE_LETTER) {
                // A letter's cities replace the list.
                cities.clear();
            } else {
                // A new province starts without a letter, so its pages carry no ch=.
                BrowseCityActivity.setSelectedSubCode(activity, null);
            }
            if (task.isLetterIndex()) {
                String letters = task.getLetters();
                for (int i = 0; i < letters.length(); i++) {
                    BrowseCityActivity.markCityFor(activity, String.valueOf(letters.charAt(i)));
                }
                BrowseCityActivity.setGridItemsFor(activity, BrowseCityActivity.getLetterItems(activity));
            }
            BrowseCityActivity.copyItemsFor(activity, cities, items);
            PlaceInfo more = task.getMore();
            if (more != null) {
                cities.add(more);
            }
            BrowseCityActivity.setSelectedItem(activity, more);
            BrowseCityActivity.showListFor(activity, cities);
            if (selection >= 0) {
                BrowseCityActivity.getListView(activity).setSelection(selection);
            }
        }
    }
}
