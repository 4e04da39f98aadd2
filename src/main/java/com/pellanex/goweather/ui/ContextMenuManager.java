/*
 * Drives two bottom-anchored popup grids of context menu items, built from
 * ContextMenuItem.CONTEXTMENU, which the constructor fills first. The first grid shows
 * WEATHER_MORES and its popup is created anew on each showContextAtPosition call. The second shows
 * WEATHER_MORE_ITEMS in a popup made once here. Item clicks from either grid reach the caller's
 * OnContextListener as ContextMenuItem ids. StartAnim, dismiss and the first-popup checks expect
 * showContextAtPosition to have run, since mDialog1 stays null until then.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.WeatherApp;

public class ContextMenuManager {
	
	private LayoutInflater mInflater;
	
	private GridView mGridView1,mGridView2;
	private GridAdapter mAdapter1,mAdapter2;
	
	private PopupWindow mDialog1,mDialog2;
	
	/**
	 * Title and url from the latest showContextAtPosition call, returned by the two getters.
	 */
	private String linkUrl;
	private String linkTitle;
	private Context lastContext;
	private OnContextListener mContextListener;
	
/**
 * Menu supplies the slide-out animation played when menu or back is pressed over the second popup.
 */
public ContextMenuManager(final Context context, final WeatherApp Menu) {
		
		ContextMenuItem.createContextMenu(context);
		
		mInflater = LayoutInflater.from(context);
		
		mGridView1 = (GridView)mInflater.inflate(R.layout.context_menu_grid, null);
		mGridView1.setOnItemClickListener(mItemClickListener); 
		mGridView1.setFocusable(false);
		
		mAdapter1 = new GridAdapter(context, ContextMenuItem.WEATHER_MORES);
		mGridView1.setAdapter(mAdapter1);
		mGridView1.setSelector(R.drawable.white);
		
		mGridView2 = (GridView)mInflater.inflate(R.layout.context_menu_grid, null);
		mGridView2.setOnItemClickListener(mItemClickListener);
		mGridView2.setOnKeyListener(new View.OnKeyListener() {  

	        public boolean onKey(View v, int keyCode, KeyEvent event) {  
	        	
	            if(event.getAction()==KeyEvent.ACTION_DOWN){  
	                switch(keyCode){  
	                // menu and back both animate the open popup away
	                case KeyEvent.KEYCODE_MENU:  
	                case KeyEvent.KEYCODE_BACK:
	                	if(mDialog2.isShowing())
	                	{
	                		mGridView2.startAnimation(Menu.getToBottomAnim());
		                	
		                	return true;
	                	}
	                	break;
	                default:  
	                    break;
	                }
	            }
	            // Unhandled keys and key-up events are not consumed, so normal key handling still
	            // runs.
	            return false;  
	        }  
	});
		mAdapter2 = new GridAdapter(context, ContextMenuItem.WEATHER_MORE_ITEMS);
		mGridView2.setSelector(R.drawable.white);
		mGridView2.setAdapter(mAdapter2);
		
		// Height comes from the menu_height dimension; the popup is focusable so the grid receives
		// the key events handled above.
		mDialog2 = new PopupWindow(mGridView2, ViewGroup.LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(R.dimen.menu_height), true);
        mDialog2.setBackgroundDrawable(new ColorDrawable(0));
        mDialog2.setOutsideTouchable(true);
	}
	
	public void showContextAtPosition(Context context, int[] location, int screenWidth, int screenHeight, 
			String title, String url, OnContextListener listener) {
		
		// Listener, title and url are stored even when this call only closes an open popup.
		mContextListener = listener;
		linkTitle = title;
		linkUrl = url;
		// A second call while the first popup is open acts as a toggle and closes it.
		if (mDialog1 != null && mDialog1.isShowing()) {
			mDialog1.dismiss();
			return;
		}
		mGridView1.setAdapter(mAdapter1);
		mDialog1 = new PopupWindow(mGridView1, ViewGroup.LayoutParams.FILL_PARENT, (int) context.getResources().getDimension(R.dimen.menu_height), true);
        mDialog1.setBackgroundDrawable(new ColorDrawable(0));
        mDialog1.setOutsideTouchable(true);
        mDialog1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				// rebuild the grid so it can be attached to the next popup
				mGridView1=null;
				mGridView1 = (GridView) mInflater.inflate(R.layout.context_menu_grid, null);
				mGridView1.setOnItemClickListener(mItemClickListener); 
				mGridView1.setFocusable(false);
				mGridView1.setAdapter(mAdapter1);
				mGridView1.setSelector(R.drawable.white);
				
			}
        });
        
        if (!mDialog1.isShowing()){
        	// screenWidth and screenHeight are used as x and y offsets from the bottom-centre
        	// anchor.
        	mDialog1.showAtLocation(mGridView1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, screenWidth,screenHeight);
        } else
        	mDialog1.dismiss();
        
     	
	}
	


	
	public String getCurrentUrl() {
		return linkUrl;
	}
	
	public String getCurrentTitle() {
		return linkTitle;
	} 
	
	public boolean isShowing() {
		// Looks only at the first popup; getDisplay also covers the second.
		if(mDialog1 == null || mDialog1.isShowing() == false)
			return false;
		else 
			return true;
	}

	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The id comes from GridAdapter.getItemId, so it is a menu constant, not a grid
			// position.
			int contextId = (int)id;
			// A listener returning true marks the click handled and closes the first popup; with
			// no listener, or a false result, the popup stays open.
			if (mContextListener != null && mContextListener.onContextClick(contextId)) {
				mDialog1.dismiss();
				return;
			}
			switch(contextId) {
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Maps grid positions to menu ids through the given array; identity comparison with
	 * WEATHER_MORE_ITEMS selects the rules for the secondary list.
	 */
	private class GridAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int[] contextId;
		
		public GridAdapter(Context context, int[] items) {
			mInflater = LayoutInflater.from(context);
			contextId = items;
		}
		
		
		@SuppressWarnings("unused")
		public void setContextId(int[] items) {
			contextId = items;
		}
		public int getCount() {
			// Both id arrays hold 8 entries; a shorter array would make getItemId and getView
			// throw.
			return 8;
		}
		public boolean isEnabled(int arg0)
        {
                // Only positions above 7 of the secondary list are disabled; with a count of 8
                // every shown position is enabled.
                if((contextId==ContextMenuItem.WEATHER_MORE_ITEMS)&&(arg0>6))
                	if(arg0==7)
                   	 return true;
                	else return false;
                else
                   return true;
        }

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			// Example: position 7 of the secondary list returns its last element, WEATHER_BACK, so
			// id 9; position 3 of the main list returns WEATHER_THEME, so id 15.
			if(contextId==ContextMenuItem.WEATHER_MORE_ITEMS)
			{
				if(position>ContextMenuItem.WEATHER_MORE_ITEMS.length-2)
				{
					if(position==7){
						return contextId[ContextMenuItem.WEATHER_MORE_ITEMS.length-1];
					}
					else return 0;
				}
				else
					return contextId[position];
			}
			else
				return contextId[position];
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new item view is inflated on every call instead of reusing convertView.
			convertView = mInflater.inflate(R.layout.context_menu_item, null);
			TextView text = (TextView)convertView.findViewById(R.id.text);
			ImageView image = (ImageView)convertView.findViewById(R.id.image);
			if(contextId==ContextMenuItem.WEATHER_MORE_ITEMS)
			{
				// In the secondary list only position 7 gets a label and icon; any higher position
				// would stay blank.
				if(position>ContextMenuItem.WEATHER_MORE_ITEMS.length-2)
				{
					if(position==7){
						text.setText(ContextMenuItem.CONTEXTMENU[contextId[ContextMenuItem.WEATHER_MORE_ITEMS.length-1]].name);
						image.setImageDrawable(ContextMenuItem.CONTEXTMENU[contextId[ContextMenuItem.WEATHER_MORE_ITEMS.length-1]].mDrawable);
					}
				}
				else
				{
				text.setText(ContextMenuItem.CONTEXTMENU[contextId[position]].name);
				image.setImageDrawable(ContextMenuItem.CONTEXTMENU[contextId[position]].mDrawable);
				}
			}
			else
			{
			text.setText(ContextMenuItem.CONTEXTMENU[contextId[position]].name);
			image.setImageDrawable(ContextMenuItem.CONTEXTMENU[contextId[position]].mDrawable);
			}
			return convertView;
		}
		
		
	}

	public interface OnContextListener {
		boolean onContextClick(int id);
	}

	private void addDownloadTask(String filename, String url) {

		
	}

	/**
	 * i picks the popup: 1 is the first, 2 the second, any other value does nothing. Case 1 needs
	 * mDialog1 to exist.
	 */
	public void StartAnim(Animation Myanim,int i) {
		
		switch (i)
        {
        case 1:
        	if (!mDialog1.isShowing()){
        		// After a dismiss, onDismiss has put a new grid in mGridView1, so the content view
        		// is reset to that current instance before showing.
        		mDialog1.setContentView(mGridView1);
        		mDialog1.showAtLocation(mGridView1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        	} 
        	mGridView1.startAnimation(Myanim);
            break;
            
        case 2:
        	if (!mDialog2.isShowing()){
        		mDialog2.showAtLocation(mGridView2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        	} 
        	mGridView2.startAnimation(Myanim);
            break;
            
        default:
            break;
        }
	}
	
	public boolean getDisplay() {
		// The bitwise OR checks both popups; mDialog2 exists from the constructor on.
		if(mDialog1== null) 
			return false;
		else
			return mDialog1.isShowing()|mDialog2.isShowing();
	}
	
	
	/**
	 * 1 closes the first popup and 2 the second; other values are ignored.
	 */
	public void dismiss(int i)
	{
		switch (i)
        {
        case 1:
        	mDialog1.dismiss();
            break;
            
        case 2:
        	mDialog2.dismiss();
            break;
            
        default:
            break;
        }
	}

	public void setDisplay(int i) {
		switch (i)
        {
        case 1:
        	mGridView1.setAdapter(mAdapter1);
            break;
            
        case 2:
        	// Both cases change only the first grid: 2 puts the secondary item list into it.
        	mGridView1.setAdapter(mAdapter2);
            break;
            
        default:
            break;
        }
	}

	public void changeDisplay() {
		
		// Toggles the first grid between the two lists; with mAdapter2 in place, its position 7
		// reports id 9.
		if(mGridView1.getAdapter()==mAdapter2){
			mGridView1.setAdapter(mAdapter1);
			}
		else{
			mGridView1.setAdapter(mAdapter2);
			}
	}
}
