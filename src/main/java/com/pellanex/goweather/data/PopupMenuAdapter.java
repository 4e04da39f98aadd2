/*
 * Supplies popup menu rows to a list widget, one per PopupMenuItem, each showing the item's image
 * resource and text.
 */
package com.pellanex.goweather.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.ui.PopupMenuItem;

import java.util.ArrayList;

public class PopupMenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<PopupMenuItem> mPopupMenuItems;
	private Context mContext;
	/**
	 * Keeps the caller's list itself, so the row count follows later changes to that list.
	 */
	public PopupMenuAdapter(Context context, ArrayList<PopupMenuItem> pos) {
		mPopupMenuItems = pos;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mPopupMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mPopupMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from each item's own id rather than from its position.
		return mPopupMenuItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PopupMenuItem pos;
		// A recycled row view is reused with only its image and text rebound; a new row is
		// inflated without a parent.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.popupmenu_item, null);
		}
		pos = mPopupMenuItems.get(position);

		ImageView imageView = (ImageView)convertView.findViewById(R.id.item_image);
		imageView.setImageResource(pos.getResource());
		TextView textView = (TextView)convertView.findViewById(R.id.item_text);
		textView.setText(pos.getText());
		
		return convertView;
	}

}
