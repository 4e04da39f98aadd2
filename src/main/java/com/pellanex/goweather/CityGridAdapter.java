/*
 * Serves a grid of letter cells from the list that BrowseCityActivity.getGridItems returns for the
 * activity, and reads that list again on every call. Each cell's TextView shows the item's label.
 * Only items whose matched flag is true give an enabled cell that takes clicks.
 */
package com.pellanex.goweather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellanex.goweather.data.PlaceInfo;

import java.util.ArrayList;

/**
 * BrowseCityActivity's A-Z grid: one cell per letter of the activity's grid items. Only the letters
 * marked as having cities (PlaceInfo.matched) are enabled.
 */
public class CityGridAdapter extends BaseAdapter {
    private final BrowseCityActivity activity;

    public CityGridAdapter(BrowseCityActivity activity) {
        this.activity = activity;
    }

    public int getCount() {
        ArrayList list = BrowseCityActivity.getGridItems(activity);
        // A null list counts as empty, so the grid shows no cells.
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return BrowseCityActivity.getGridItems(activity).get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        // Returning false makes the grid ask isEnabled for each position.
        return false;
    }

    public boolean isEnabled(int position) {
        return ((PlaceInfo) getItem(position)).matched;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing cell is inflated. A recycled cell is reused, and its text and enabled
        // state are set again below, so nothing stale stays.
        if (convertView == null) {
            convertView = BrowseCityActivity.getInflater(activity).inflate(R.layout.grid_alphabet_item, parent, false);
        }
        PlaceInfo item = (PlaceInfo) getItem(position);
        TextView label = (TextView) convertView.findViewById(R.id.alphabet);
        label.setText(item.label);
        label.setEnabled(item.matched);
        return convertView;
    }
}
