/*
 * Binds a list of ThemeListItem objects to rows inflated from one layout, showing each item's
 * title, a preview image, a checked mark and a state badge. Preview files are decoded through a
 * cache keyed by list position that evicts bitmaps far from the position being drawn once it holds
 * ten or more. clear() recycles and drops every cached bitmap. The badge depends on the default
 * locale language and the SIM operator code, both read once in the constructor. Because the cache
 * is keyed by position rather than by item, setArrayList leaves old bitmaps tied to their old
 * positions unless clear() is called.
 */
package com.pellanex.goweather.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanex.goweather.R;
import com.pellanex.goweather.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Adapter class for the <code>ThemeList</code>.
 */
public class ThemeListAdapter extends BaseAdapter {

    public static final String TAG = "ThemeListAdapter";
    /**
     * The constructor and setArrayList store the caller's list itself, so later changes to that
     * list show up in getCount and getView.
     */
    private List<ThemeListItem> mItems;
    private Context mContext;

    private static final int mResource = R.layout.theme_list_item;
    private static final int mDefaultDrawable = R.drawable.ztheme_default;
    private static final int mCheckedDrawable = R.drawable.ztheme_checked;
    private static final int mDownloadDrawable = R.drawable.ztheme_download;
    private static final int mUpdateDrawable = R.drawable.ztheme_update;
    private static final int mZhFreeDrawable = R.drawable.ztheme_free_zh;
    private static final int mZhPaidDrawable = R.drawable.ztheme_paid_zh;
    private static final int mEnFreeDrawable = R.drawable.ztheme_free_en;
    private static final int mEnPaidDrawable = R.drawable.ztheme_paid_en;

    /**
     * These two flags are set only in initLanguageAndCountry and stay false if the checks there
     * fail.
     */
    private boolean mIsChinese;
    private boolean mIsInChina;
    
    /**
     * getBitmap evicts when a new decode finds the cache already holding this many entries.
     */
    private static final int MAX_NUM_CACHE = 10;
    /**
     * Width of each eviction window that clear(int) removes below and above the position.
     */
    private static final int CLEAR_NUM = 2;
    /**
     * Maps list position to its decoded preview bitmap.
     */
    private HashMap<Integer, Bitmap> mBitmaps;
    protected LayoutInflater mInflater;
    /**
     * This field is static, so every adapter instance shares these options; getBitmap sets
     * purgeable and scaled before each decode.
     */
    public static BitmapFactory.Options mOptions = new BitmapFactory.Options();
    
    /**
     * Create a new adapter with the specified context and the specified list
     * of theme list items.
     * @param context The current context.
     * @param list The list of theme list items.
     */
    public ThemeListAdapter(Context context, List<ThemeListItem> list) {
    	mItems=list;
    	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mBitmaps = new HashMap<Integer, Bitmap>();
    	mContext = context;
    	
    	// Runs after mContext is assigned because the SIM lookup needs the context.
    	initLanguageAndCountry();
    }

    private void initLanguageAndCountry() {
    	// A default locale of zh_CN gives "zh" and sets mIsChinese.
    	String language = Locale.getDefault().getLanguage().toLowerCase();
    	if (language.equalsIgnoreCase("zh")) {
    		mIsChinese = true;
    	}
    	
    	TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator string starts with the three-digit country code, so "46001" matches and
        // "31026" does not.
        String operator = manager.getSimOperator();
        // MCC 460 is mainland China
        if(operator != null && operator.length() >= 3 &&(operator.substring(0,3).equals("460"))) {
        	mIsInChina = true;
        } 
    }

    public List<ThemeListItem> getArrayList() {
    	return mItems;
    }
    
    public void setArrayList(List<ThemeListItem> list){
    	mItems = list;
    }
    
    @Override
	public int getCount() {
    	log("getCount " + mItems.size());
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's own id, not its position.
		return mItems.get(position).getId();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; attachToRoot is false, so the parent
        // supplies layout params without the view being added to it.
        if (convertView == null) {
        	convertView = mInflater.inflate(mResource, parent, false);
        }
        
        log("getView " + position);
        ThemeListItem item = mItems.get(position);
        TextView textView = (TextView)convertView.findViewById(R.id.text);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.image_view);
        ImageView selectedView = (ImageView)convertView.findViewById(R.id.selected_view);
        ImageView stateView = (ImageView)convertView.findViewById(R.id.state_view);

        textView.setText(item.getTitle());
        log("themeListItem title "+item.getTitle());
        if(item.getResource() !=null){
        	log("themeListItem resource"+item.getResource());
        }
        	
        // Any id below -1 always gets the default preview, whatever the item's other image
        // settings.
        if(item.getId() < -1){
        	log("themeListItemnot found"+item.getIsNotFound());
        	//set Default preview Img
        	imageView.setBackgroundResource(mDefaultDrawable);
        }else{
        		if(item.getIsUseDefaultPreImg()){
        			// The item supplies its own drawable resource id here, and no file is read.
        			imageView.setBackgroundResource(item.getPreImgId());
        			  log("themeListItemUseDefaultPreImg");
        		}else{
        				//set preview Img
        			log("themeListItem url = " + item.getResource());
        			// Decoding is tried only when the path is non-null and the file exists;
        			// otherwise the default preview is used.
        			if(item.getResource() != null && Util.isFileExist(item.getResource())){
        				try {
        					log("themeListItemload local image");
        					Bitmap bitmap = getBitmap(position, item.getResource());
        					// A cached bitmap may already have been recycled by clear(), so it
        					// falls back to the default preview instead of being drawn.
        					if (!bitmap.isRecycled()) {
                                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                            } else {
                                imageView.setBackgroundResource(mDefaultDrawable);
                            }	
        				} catch ( OutOfMemoryError e) {
        					// OutOfMemoryError is an Error rather than an Exception, so it needs
        					// its own catch; both paths request GC and show the default preview.
        					System.gc();
        					imageView.setBackgroundResource(mDefaultDrawable);
        				} catch (Exception ex) {
                            System.gc();
                            imageView.setBackgroundResource(mDefaultDrawable);
                      }
        		}else{
        			  log("themeListItemimage not exist or resource paht is null");
        			// Load default image 
        			  imageView.setBackgroundResource(mDefaultDrawable);
        		}
        	}
        }
        
        if (item.getIsChecked()) {
        	//set checked image
        	selectedView.setVisibility(View.VISIBLE);
        	selectedView.setImageResource(mCheckedDrawable);
        } else {
        	//disable checked image
        	selectedView.setVisibility(View.INVISIBLE);
        }
        
        // A not-found item takes priority over an update. Without a 460 SIM it always shows the
        // download badge; with one, a Chinese-language charged item shows the Chinese paid badge,
        // and an English-language free item shows the English free badge.
        if(item.getIsNotFound()) {
        	//set Download Image
        	stateView.setVisibility(View.VISIBLE);
        	if (!mIsInChina) {
        		stateView.setImageResource(mDownloadDrawable);
        	} else {
        		if(mIsChinese) { //is Chinese Language
        			if(item.getIsCharged()) {
        				stateView.setImageResource(mZhPaidDrawable);
        			} else {
        				stateView.setImageResource(mZhFreeDrawable);
        			}
        		} else { //not Chinese Language
        			if(item.getIsCharged()) {
        				stateView.setImageResource(mEnPaidDrawable);
        			} else {
        				stateView.setImageResource(mEnFreeDrawable);
        			}
        		}
        	}
        }else if(item.getIsUpdate()){
        	//set Update Image
        	stateView.setVisibility(View.VISIBLE);
        	stateView.setImageResource(mUpdateDrawable);
        	
        }else{
        	//disabled Download or Update Image
        	stateView.setVisibility(View.INVISIBLE);
        }
        	
        return convertView;
    }

    /**
     * The body is empty, so every log call in this class does nothing.
     */
    void log(String str) {
    }

	/**
	 * Returns the bitmap cached for the position. On a miss it decodes the file, runs eviction if
	 * ten or more entries are already cached, and then stores the new bitmap.
	 */
	private Bitmap getBitmap(int position,String url) {
        Bitmap bitmap = mBitmaps.get(position);
        
        if(bitmap == null){
        	mOptions.inPurgeable = true;
            mOptions.inScaled = true;
        	bitmap =BitmapFactory.decodeFile(url,mOptions);
        	
        	// The size is checked before the put, and eviction may remove nothing, so the cache
        	// can grow past ten entries.
        	if(mBitmaps.size() >= MAX_NUM_CACHE) {
        		clear(position);
        	}
        	
        	mBitmaps.put(position, bitmap);
        }
		return bitmap;
	}
	
    public void clear() {
    	Iterator iterator = mBitmaps.keySet().iterator();
    	while(iterator.hasNext()) {
    		Bitmap bitmap = (Bitmap) mBitmaps.get(iterator.next());
    		if (bitmap != null && !bitmap.isRecycled()) {
    			bitmap.recycle();
    		}
    	}
    	
    	// The map is emptied after every bitmap is recycled, so the next getView decodes again.
    	mBitmaps.clear();
    }
    
    // Evicts cached bitmaps far before and far after the given position
    private void clear(int position) {
    	int i = 0;
    	// For position 15 this loop covers 5 and 6; for position 3 it covers -7 and -6, and both
    	// are skipped. Entries are removed even when no bitmap is present or it is already
    	// recycled.
    	for (i = position - MAX_NUM_CACHE; i < position - MAX_NUM_CACHE + CLEAR_NUM; i++) {
    		if (i >= 0) {
    			Bitmap bitmap = (Bitmap) mBitmaps.get(i);
    			mBitmaps.remove(i);
    			if (bitmap != null && !bitmap.isRecycled()) {
        			bitmap.recycle();
        		}
    		}
    	}
    	
    	// For position 15 this loop covers 23 and 24 when they are below the item count. Unlike
    	// the first loop, it removes an entry only when its bitmap is present and not yet
    	// recycled.
    	for (i = position + MAX_NUM_CACHE - CLEAR_NUM; i < position + MAX_NUM_CACHE; i++) {
    		if (i < mItems.size()) {
    			Bitmap bitmap = (Bitmap) mBitmaps.get(i);
        		if (bitmap != null && !bitmap.isRecycled()) {
        			mBitmaps.remove(i);
        			bitmap.recycle();
        		}
    		}
    		
    	}
    }
}
