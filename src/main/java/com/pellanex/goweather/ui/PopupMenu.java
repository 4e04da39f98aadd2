package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.pellanex.goweather.R;
import com.pellanex.goweather.data.PopupMenuAdapter;

import java.util.ArrayList;

/**
 * A small menu that pops up over a point of its anchor view (layout popup_menu, whose grid_view
 * lists the items through PopupMenuAdapter). Choosing an item closes the menu and reports the
 * item's id.
 */
public class PopupMenu {

	public interface PopupMenuItemClickListner {
		public void OnPopupMenuItemClick(int menuItemId);
	}

	private View mAnchor;
	private PopupWindow mPopupWindow;
	private View mContentView;
	private ArrayList<PopupMenuItem> mItems = new ArrayList<PopupMenuItem>();
	private PopupMenuAdapter mAdapter;
	private PopupMenuItemClickListner mListener;
	private int mPosX;
	private int mPosY;

	public PopupMenu(Context context, View anchor) {
		mAnchor = anchor;
		mContentView = LayoutInflater.from(context).inflate(R.layout.popup_menu, null);
		mAdapter = new PopupMenuAdapter(context, mItems);
		AbsListView list = (AbsListView) mContentView.findViewById(R.id.grid_view);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupWindow.dismiss();
				if (mListener != null) {
					mListener.OnPopupMenuItemClick(mItems.get(position).getId());
				}
			}
		});

		mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close the menu.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.popupmenu);
	}

	public void setPopupMenuItemClickLisnter(PopupMenuItemClickListner listener) {
		mListener = listener;
	}

	/**
	 * The point, in the anchor's coordinates, that the menu is centred on.
	 */
	public void setPos(int x, int y) {
		mPosX = x;
		mPosY = y;
	}

	public void removeAllItems() {
		mItems.clear();
		mAdapter.notifyDataSetChanged();
	}

	public void addMenuItem(PopupMenuItem item) {
		mItems.add(item);
		mAdapter.notifyDataSetChanged();
	}

	public void show() {
		if (mItems.isEmpty() || mAnchor.getWindowToken() == null) {
			return;
		}
		mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int[] loc = new int[2];
		mAnchor.getLocationInWindow(loc);
		int x = loc[0] + mPosX - mContentView.getMeasuredWidth() / 2;
		int y = loc[1] + mPosY - mContentView.getMeasuredHeight() / 2;
		if (mPopupWindow.isShowing()) {
			mPopupWindow.update(x, y, -1, -1);
		} else {
			mPopupWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, x, y);
		}
	}
}
