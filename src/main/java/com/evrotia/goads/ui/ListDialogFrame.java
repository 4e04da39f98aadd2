/*
 * Shows a list of ad entries in a dialog and tracks per-ad usage counts. showDialog hands the
 * elements to the inner adapter, which builds one row per element that has an icon and saves a
 * usage record for each row in the "userData" preferences before the dialog appears. A row tap
 * raises that item's touch count, saves its record again and opens its link in a browser or a
 * store app, depending on the action code. Dismissal empties the adapter's rows and recycles each
 * element's bitmaps, so the elements are unusable after the dialog closes.
 */
package com.evrotia.goads.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.goads.AdHttpAdapter;
import com.evrotia.advsdk.adcommon.AdElement;

import java.util.ArrayList;

public class ListDialogFrame implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

	private static final String TAG = "goads";

	private Context mContext = null;
	/**
	 * Created once per frame and reused; loadData appends to its row list, which only onDismiss
	 * empties.
	 */
	private DiySetAdapter mAdapter = null;
	
	public ListDialogFrame(Context context) {
		mContext = context;
		// mContext must be set first, because the adapter's constructor reads the outer mContext,
		// not its own parameter, to get the display density.
		mAdapter = new DiySetAdapter(mContext);
	}
	
	/**
	 * Loads the rows first, which also writes one usage record per row, so the list is filled when
	 * the dialog is built; returns the shown dialog so callers can dismiss it.
	 */
	public Dialog showDialog(ArrayList<AdElement> elements) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(InternationalUtil.getInstance().getValue(PublicDefine.TITLE));
		mAdapter.loadData(elements);
		// Row taps arrive in onClick with the row position, which indexes the adapter's row list.
		builder.setAdapter(mAdapter, this);
		builder.setInverseBackgroundForced(true);
		
		AlertDialog alert = builder.create();
		
		alert.setOnCancelListener(this);
		alert.setOnDismissListener(this);
		alert.show();
		
		return alert;
	}
	@Override
	public void onCancel(DialogInterface arg0) {
	}
	/**
	 * Runs on every dismissal, including the one that follows a row tap; it clears the rows and
	 * drops the element fields. The element list itself stays referenced by the adapter, holding
	 * the emptied elements.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.e(TAG, "dismiss,release resource");
		if(mAdapter != null) {
			ArrayList<DiySetAdapter.ListItem> items = mAdapter.getItems();
			//recycle listItem new obj
			if(items != null && items.size() > 0) {
				for(DiySetAdapter.ListItem item : items) {
					item.mText = null;
					item.mIcon = null;
					item.mAdOptData = null;
				}
				items.clear();
			}
			
			//recycle adElement link obj,decode obj
			ArrayList<AdElement> adElements = mAdapter.getAdElements();
			if(adElements != null && adElements.size() > 0) {
				for(AdElement adElement : adElements) {
					adElement.mAdName = null;
					adElement.mAppID = null;
					adElement.mIconData = null;
					adElement.mAdText = null;
					adElement.mAdOptData = null;
					// The isRecycled check keeps a bitmap from being recycled twice if an element
					// repeats in the list or dismissal runs again.
					if(adElement.mIcon != null && !adElement.mIcon.isRecycled()) {
						adElement.mIcon.recycle();
						adElement.mIcon = null;
					}
					if(adElement.mShowIcon != null && !adElement.mShowIcon.isRecycled()) {
						adElement.mShowIcon.recycle();
						adElement.mShowIcon = null;
					}
				}
			}
		}
		System.gc();
		Log.e(TAG, "System.gc()");
	}
	
	/**
	 * The count is raised before saving, so the stored record includes this tap; only then is the
	 * link opened.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		DiySetAdapter.ListItem info = (DiySetAdapter.ListItem)mAdapter.getItem(which);
		Log.e(TAG, "Click one record");
		Log.e(TAG, "text:"+info.mText);
		Log.e(TAG, "actionTag:"+info.mActionTag);
		Log.e(TAG, "adOptData:"+info.mAdOptData);
		Log.e(TAG, "adID:"+info.mAdID);
		String optData = info.mAdOptData;
		int action = info.mActionTag;
		
		info.mTouchCount = info.mTouchCount + 1;
		
		savaUserData(info);
		downAPK(action, optData);
		
	}
	
	/**
	 * Does nothing when there is no context or the link data is null or blank, and nothing for
	 * action codes other than 1 and 5; launch failures are caught and logged.
	 */
	private void downAPK(int action, String optData) {
		if(mContext != null && optData != null && !"".equals(optData.trim())) {
			Log.e(TAG, "open browser or link to 3Gmarket");
			optData = optData.trim();
			if(action == 1) {
				Log.e(TAG, "action:1,open browser");
				Uri browserUri = Uri.parse(optData);
				Log.e(TAG, "browserUri:"+browserUri);
				if(browserUri != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, browserUri);
					// NEW_TASK lets the launch work when mContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}	
				}
			} else if(action == 5) {
				Log.e(TAG, "action:5,link to 3Gmarket");
				int firstIdx = optData.lastIndexOf("/");
				int secondIdx = optData.lastIndexOf("_");
				if(firstIdx >= 0 && secondIdx > firstIdx) {
					Uri marketUri = Uri.parse("market://details?id="+optData.substring(firstIdx+1, secondIdx));
					Log.e(TAG, "marketUri:"+marketUri);
					Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
					// Limits the intent to the store app; if it is missing,
					// ActivityNotFoundException sends control to the browser fallback below.
					intent.setPackage("com.android.vending");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "action:5,not install 3Gmarket，try to open browser");
						Uri uri = Uri.parse(optData);
						if(uri != null) {
							Intent openurl = new Intent(Intent.ACTION_VIEW, uri);
							openurl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								mContext.startActivity(openurl);
							} catch (ActivityNotFoundException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Joins the values with "_", e.g. day 0, pid "p1", ad 7, shown 1, touched 0, installed 0 gives
	 * "0_p1_7_1_0_0".
	 */
	private String makeOneUserDataRecord(int day, String pid, int adID, int showCount, int touchCount, int installCount) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append(day).append("_");
		sBuilder.append(pid).append("_");
		sBuilder.append(adID).append("_");
		sBuilder.append(showCount).append("_");
		sBuilder.append(touchCount).append("_");
		sBuilder.append(installCount);
		return sBuilder.toString();
	}
	
	private void savaUserData(ArrayList<DiySetAdapter.ListItem> items) {
		if(mContext != null && items != null && items.size() > 0) {
			SharedPreferences sp = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = sp.edit();
			for(DiySetAdapter.ListItem item : items) {
				String optData = item.mAdOptData;
				int firstIdx = optData.lastIndexOf("/");
				int secondIdx = optData.lastIndexOf(".apk");
				if(firstIdx >= 0 && secondIdx >= 0) {
					mEditor.putString(
							optData.substring(firstIdx+1, secondIdx), 
							makeOneUserDataRecord(item.mDay, 
													AdHttpAdapter.mPId, 
													item.mAdID, 
													item.mShowCount, 
													item.mTouchCount, 
													item.mInstallCount));	
				} else {
					// An item without "/" or ".apk" is skipped, and the rest of the batch is
					// still saved.
					continue;
				}
			}
			mEditor.commit();
		}
	}
	
	/**
	 * Tries the ".apk" key first, as in the batch version, then a key taken from the link's query;
	 * if neither pattern matches, nothing is saved.
	 */
	private void savaUserData(DiySetAdapter.ListItem item) {
		if(mContext != null && item != null) {
			SharedPreferences sp = mContext.getSharedPreferences("userData", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = sp.edit();
			String optData = item.mAdOptData;
			int firstIdx = optData.lastIndexOf("/");
			int lastIdx = optData.lastIndexOf(".apk");
			String result = "";
			if(firstIdx >= 0 && lastIdx >= 0) {
				result = optData.substring(firstIdx + 1, lastIdx);
			} else {
				firstIdx = optData.indexOf("id=");
				lastIdx = optData.indexOf("&refer");
				if(firstIdx >= 0 && lastIdx >= 0) {
					result = optData.substring(firstIdx + 2 + 1, lastIdx);
				} else {
					return;
				}
			}
			mEditor.putString(
					result, 
					makeOneUserDataRecord(item.mDay, AdHttpAdapter.mPId, 
										item.mAdID, 
										item.mShowCount, 
										item.mTouchCount, 
										item.mInstallCount));	
			mEditor.commit();
		}
	}
	
	/**
	 * List adapter whose rows are text labels with an icon scaled to screen density; it also keeps
	 * the element list so onDismiss can release it.
	 */
	class DiySetAdapter extends BaseAdapter {
        private ArrayList<ListItem> mItems = new ArrayList<ListItem>();
        private ArrayList<AdElement> mAdElements = null;
        private float mScale = 1.0f;
        
        public DiySetAdapter(Context context) {
        	int densityDPI = mContext.getResources().getDisplayMetrics().densityDpi;
        	Log.e(TAG, "densityDpi:" + densityDPI);
        	// 240 dpi is the reference density: at 160 dpi the scale is about 0.667, at 480 dpi it
        	// is 2.0.
        	mScale = (float)densityDPI / (float)240;
        	Log.e(TAG, "mScale:" + mScale);
        }

        public void loadData(ArrayList<AdElement> elements) {
        	mAdElements = elements;
        	// Null elements and elements without an icon get no row, so row positions need not
        	// match element indexes.
        	for(AdElement elem : elements) {
        		if(elem != null) {
        			if(elem.mIcon != null) {
        				// A 72×72 icon at scale 0.667 becomes 48×48; the scaled copy is kept on
        				// the element so onDismiss can recycle it.
        				elem.mShowIcon = Bitmap.createScaledBitmap(elem.mIcon, (int)(elem.mIcon.getWidth()*mScale), (int)(elem.mIcon.getHeight()*mScale), false);
        				BitmapDrawable bd = new BitmapDrawable(elem.mShowIcon);
        				bd.setTargetDensity(mContext.getResources().getDisplayMetrics());
        				mItems.add(new ListItem(elem.mAdName, 
        						bd, elem.mAdOptCode, elem.mAdOptData, elem.mAdID));	
        			}
        		}
        	}
        	// Each load writes records for all current rows with the initial counts, replacing any
        	// record saved earlier under the same key, touch counts included.
        	savaUserData(mItems);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
        	ListItem info = (ListItem) getItem(position);

	        TextView item = null;
	        // Padding, text size and icon gap are set only on new views; recycled views already
	        // carry them.
	        if(convertView == null) {
	            item = new TextView(mContext);
	            item.setPadding(15, 5, 15, 5);
	            item.setGravity(Gravity.CENTER_VERTICAL);
	            // enlarge the font according to screen density
	            item.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize() + 12*mScale);
	            
	            item.setCompoundDrawablePadding(10);
	        } else {
	            item = (TextView) convertView;
	        }
	        
	        // Only the text, color, tag and icon are reset on each call, since a recycled view may
	        // hold another row's values.
	        item.setTag(info);
	        item.setTextColor(Color.BLACK);
	        item.setText(info.mText);
	        item.setCompoundDrawablesWithIntrinsicBounds(info.mIcon, null, null, null);
	        return item;
        }
        
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the action code, not the position, so rows with the same action share an id.
            return mItems.get(position).mActionTag;
        }
        
        public ArrayList<ListItem> getItems() {
        	return mItems;
        }
        
        public ArrayList<AdElement> getAdElements() {
        	return mAdElements;
        }
        
        /**
         * One row's display data and usage counters; onClick mutates the counters and onDismiss
         * clears the references.
         */
        public class ListItem {

            public String mText;
            public Drawable mIcon;
            public int mActionTag;
            public String mAdOptData;
            public int mAdID;
            
            /**
             * ad show day,initialize 0
             */
            public int mDay = 0;
            /**
             * ad show time count,initialize 1,if show one time,add 1 
             */
            public int mShowCount = 1;
            /**
             * ad touch time count,initialize 0,if touch one time,add 1
             */
            public int mTouchCount = 0;
            /**
             * ad install count,initialize 0,if ad is installed,add 1
             */
            public int mInstallCount = 0;

            public ListItem(String text, Drawable d, int tag, String optData, int adID) {
                super();
                mText = text;
                mIcon = d;
                mActionTag = tag;
                mAdOptData = optData;
                mAdID = adID;
            }
        }
        
    }

}
