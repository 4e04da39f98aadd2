/*
 * Runs a paged tutorial screen. A custom gallery shows one page per title in Global.titleStrArr,
 * with previous and next buttons and a GuideView marking the current page. Selecting a page starts
 * a PictureThread, which looks for a page picture in external or internal storage and downloads it
 * if it is missing, then posts a code to pHandler. pHandler decodes the file into the matching
 * prebuilt view in Global.vList and hides that view's loading text. A MyThread for each selection
 * waits a second, warns through pHandler if there is no network and the picture is still hidden,
 * then tells mHandler to switch the next button's image.
 */
package com.pellanex.goweather.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.R;
import com.pellanex.goweather.ThemeSettingActivity;
import com.pellanex.goweather.WeatherApp;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.service.HttpConn;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class WeatherL extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener{
	
    /**
     * Message code pHandler treats as a request for the no-network toast; it lies above the
     * picture codes 2 to 10, so the switch can tell them apart.
     */
    private static final int NO_NET_WEARN             		    	= 12;
    
    GuideView mGuideView;

	ImageView nextButton;
	ImageView preButton;
	GalleryView learn_context;
	
	
	/**
	 * space and flingSpace are read from dimension resources in onCreate; onClick passes space to
	 * the gallery as a fling velocity, positive to go back and negative to go forward.
	 */
	public static int space=0;
	public static int flingSpace = 0;
	
	/**
	 * Index of the last page, set in onCreate to the title count minus one; with 11 titles it is
	 * 10.
	 */
	public static int length = 0;
	
	public static File folder1 = Environment.getExternalStorageDirectory();
	public static String tootpath = folder1.getAbsolutePath();
	private static File folder = new File(tootpath + "/goweather/tutorial/");
	/**
	 * folderPath ends in a slash, so file names are appended to it directly, while cachePath needs
	 * a "/" added.
	 */
	private static String folderPath = tootpath + "/goweather/tutorial/";
	/**
	 * Current page index. It is static so it outlives the activity instance, which onCreate relies
	 * on to reopen the same page when lastScreen is 8; the back key and the exit button both reset
	 * it to 0.
	 */
	public static int selected = 0;
	
	ContextAdapter contextAdapter;
	
	private View view = null;
	
	ImageView image;
	
	/**
	 * Internal-storage picture folder, empty until a PictureThread saves a download there because
	 * external storage is not mounted; pHandler checks it before folderPath.
	 */
	static String cachePath = "";
	
	private LayoutInflater mInflater;
	
	/**
	 * version and language go into every picture file name,
	 * tutorial_<version>_<language>_<number>, for both lookup and the download URL; onCreate sets
	 * language to zh or en.
	 */
	String version = "1.4.0.10";
	String language = "zh";
	
	/**
	 * One download thread per page slot; a non-null slot means that picture was already requested,
	 * so reselecting a page does not start another download.
	 */
	PictureThread[] pThread = new PictureThread[10];
	
    /**
     * Shared decode options: onCreate sets inPurgeable, and pHandler turns inScaled on only while
     * it decodes.
     */
    private BitmapFactory.Options mOptions = new BitmapFactory.Options();
	
    /**
     * Attempt count per picture, indexed by message code minus 2; a failed download restarts while
     * the count is below 3.
     */
    private int retry[] = new int[10];
	
	int time = 0;
	
	/**
	 * Decoded bitmaps cached by message code minus 2, so each picture is decoded once; bm[0]
	 * belongs to code 2 and vList item 1.
	 */
	private Bitmap[] bm = new Bitmap[10];
	
	/**
	 * Only its networkAvailable flag is read here, by MyThread, to decide on the no-network
	 * warning.
	 */
	private HttpConn conn = new HttpConn();
	
	MotionEvent lastEvent; 
	
	/**
	 * True when onCreate found lastScreen still 8; onItemSelected then fetches the picture for the
	 * selected page itself instead of the page after it.
	 */
	boolean downloadN = false;

	
	/**
	 * Runs on the UI thread and gets MyThread's direction code: 1 after moving left, -1 after
	 * moving right. Moving left off the last page restores the next image; moving right onto the
	 * last page shows the exit image, and onClick treats a press on that image as finish.
	 */
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (selected < length) {
                    nextButton.setImageBitmap(Global.nextB);
                }
                break;

            case -1:
                // 在最后一场景依然向右滑动
                if (selected == length) {
                    nextButton.setImageBitmap(Global.exitB);
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
	
	/**
	 * Receives picture codes 2 to 10 from PictureThread and NO_NET_WEARN from MyThread. For
	 * picture code n it fills the image of vList item n-1 from bitmap slot n-2; codes up to 6 read
	 * file number n and codes 7 and above read n+1, matching PictureThread's numbering that skips
	 * 7.
	 */
	Handler pHandler = new Handler(){
		public void handleMessage(Message msg) {
			// inScaled is on just for these decodes and is reset at the end of the method.
			mOptions.inScaled  = true;
			switch (msg.what) {
			case 2:{
				try{
					ImageView img = (ImageView) Global.vList.get(1).findViewById(R.id.context);
					// A slot is decoded only while it is null. A file in cachePath wins over one
					// in folderPath, and within a folder .dat wins over .jpg; a missing or
					// undecodable file gives a null bitmap.
					if(bm[0]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+2+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+2+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+2+".dat").exists()){
								bm[0] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+2+".dat", mOptions);
							}else{
								bm[0] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+2+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+2+".dat").exists()){
								bm[0] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+2+".dat", mOptions);
							}else{
								bm[0] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+2+".jpg", mOptions);
							}
						}
					}
					// Visibility 0 is View.VISIBLE and 8 is View.GONE, so the picture replaces the
					// loading text. Any exception, for example from a vList with fewer items, is
					// swallowed and the page keeps its loading text.
					img.setImageBitmap(bm[0]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(1).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 3:{
				try{
					ImageView img = (ImageView) Global.vList.get(2).findViewById(R.id.context);
					if(bm[1]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+3+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+3+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+3+".dat").exists()){
								bm[1] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+3+".dat", mOptions);
							}else{
								bm[1] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+3+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+3+".dat").exists()){
								bm[1] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+3+".dat", mOptions);
							}else{
								bm[1] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+3+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[1]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(2).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 4:{
				try{
					ImageView img = (ImageView) Global.vList.get(3).findViewById(R.id.context);
					if(bm[2]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+4+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+4+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+4+".dat").exists()){
								bm[2] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+4+".dat", mOptions);
							}else{
								bm[2] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+4+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+4+".dat").exists()){
								bm[2] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+4+".dat", mOptions);
							}else{
								bm[2] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+4+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[2]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(3).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 5:{
				try{
					ImageView img = (ImageView) Global.vList.get(4).findViewById(R.id.context);
					if(bm[3]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+5+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+5+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+5+".dat").exists()){
								bm[3] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+5+".dat", mOptions);
							}else{
								bm[3] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+5+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+5+".dat").exists()){
								bm[3] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+5+".dat", mOptions);
							}else{
								bm[3] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+5+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[3]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(4).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 6:{
				try{
					ImageView img = (ImageView) Global.vList.get(5).findViewById(R.id.context);
					if(bm[4]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+6+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+6+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+6+".dat").exists()){
								bm[4] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+6+".dat", mOptions);
							}else{
								bm[4] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+6+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+6+".dat").exists()){
								bm[4] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+6+".dat", mOptions);
							}else{
								bm[4] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+6+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[4]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(5).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 7:{
				try{
					// From here on the file number is one above the code: code 7 reads file 8,
					// page view 6 and slot 5.
					ImageView img = (ImageView) Global.vList.get(6).findViewById(R.id.context);
					if(bm[5]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+8+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+8+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+8+".dat").exists()){
								bm[5] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+8+".dat", mOptions);
							}else{
								bm[5] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+8+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+8+".dat").exists()){
								bm[5] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+8+".dat", mOptions);
							}else{
								bm[5] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+8+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[5]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(6).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 8:{
				try{
					ImageView img = (ImageView) Global.vList.get(7).findViewById(R.id.context);
					if(bm[6]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+9+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+9+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+9+".dat").exists()){
								bm[6] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+9+".dat", mOptions);
							}else{
								bm[6] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+9+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+9+".dat").exists()){
								bm[6] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+9+".dat", mOptions);
							}else{
								bm[6] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+9+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[6]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(7).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 9:{
				try{
					ImageView img = (ImageView) Global.vList.get(8).findViewById(R.id.context);
					if(bm[7]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+10+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+10+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+10+".dat").exists()){
								bm[7] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+10+".dat", mOptions);
							}else{
								bm[7] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+10+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+10+".dat").exists()){
								bm[7] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+10+".dat", mOptions);
							}else{
								bm[7] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+10+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[7]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(8).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			case 10:{
				try{
					ImageView img = (ImageView) Global.vList.get(9).findViewById(R.id.context);
					if(bm[8]==null){
						if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+11+".dat").exists()||new File(cachePath+"/tutorial_"+version+"_"+language+"_"+11+".jpg").exists()){
							if(new File(cachePath+"/tutorial_"+version+"_"+language+"_"+11+".dat").exists()){
								bm[8] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+11+".dat", mOptions);
							}else{
								bm[8] = BitmapFactory.decodeFile(cachePath+"/tutorial_"+version+"_"+language+"_"+11+".jpg", mOptions);
							}
						}else{
							if(new File(folderPath+"tutorial_"+version+"_"+language+"_"+11+".dat").exists()){
								bm[8] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+11+".dat", mOptions);
							}else{
								bm[8] = BitmapFactory.decodeFile(folderPath+"tutorial_"+version+"_"+language+"_"+11+".jpg", mOptions);
							}
						}
					}
					img.setImageBitmap(bm[8]);
					img.setVisibility(0);
					TextView load_text = (TextView) Global.vList.get(9).findViewById(R.id.load_text);
					load_text.setVisibility(8);
				}catch(Exception e){
					
				}
	        	break;
			}
			// One Toast is reused: an existing one is cancelled and its text reset before showing,
			// so repeated warnings replace each other instead of queueing.
			case NO_NET_WEARN: {
				if(toast==null){
					toast = Toast.makeText(WeatherL.this, getString(R.string.tutorial_loading_wearn), Toast.LENGTH_SHORT);
				}else{
					toast.cancel();
					toast.setText(getString(R.string.tutorial_loading_wearn));
				}
				toast.show();
				break;
			}
			default:
			}
			mOptions.inScaled  = false;
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle baseBundle) {
		super.onCreate(baseBundle);

		setContentView(R.layout.weather_learn_main);
		
		Global.getTutorialRes(WeatherL.this);
	
		if(Global.isChineseLocale(WeatherL.this)){
			language = "zh";
		}else{
			language = "en";
		}
		
		mInflater = LayoutInflater.from(this);
        
			// A failure to create the external folder is ignored; downloads switch to internal
			// storage only when external storage is reported as not mounted.
			try{
				if(!folder.exists()){
					folder.mkdirs();
				}
			}catch(Exception e){
				
			}
		
		learn_context = (GalleryView) this.findViewById(R.id.learn_context);
		
		length = Global.titleStrArr.length-1;
		
		preButton = (ImageView)this.findViewById(R.id.pre_button);
		nextButton = (ImageView)this.findViewById(R.id.next_button);
		
		// onResume sets lastScreen to 8 and the back key resets it to 0. If it is still 8, the
		// static selected page is kept and onItemSelected works in downloadN mode; otherwise the
		// screen starts at page 0.
		if(WeatherApp.lastScreen!=8){
			selected = 0;
			downloadN = false;
		}else{
			downloadN = true;
		}
		
		learn_context.setSelection(selected);
		
		// Alpha 64 of 255 dims the disabled previous button on the first page.
		if(selected==0){
			preButton.setEnabled(false);
			preButton.setAlpha(64);
		}else{
			preButton.setEnabled(true);
			preButton.setAlpha(255);
			
			if(selected==length){
				nextButton.setImageBitmap(Global.exitB);
			}
		}
		
		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		space = (int)getResources().getDimension(R.dimen.tutorial_anim_space);
		flingSpace = (int)getResources().getDimension(R.dimen.tutorial_anim_fling_space);
		
		mGuideView = (GuideView) findViewById(R.id.guide_view);
		mGuideView.setStartIndex(Global.titleStrArr.length);
		
		mOptions.inPurgeable = true;

		contextAdapter = new ContextAdapter(this);
		
		learn_context.setAdapter(contextAdapter);
		learn_context.setOnItemSelectedListener(this);
		
	}

	@Override 
	protected void onResume() {

		// Marks this screen as the last one shown; onCreate reads the mark when the activity is
		// created again.
		WeatherApp.lastScreen = 8;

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

		super.onDestroy();
	}

	/**
	 * Called on every page change. Normally it requests the picture for the page after the
	 * selected one: page p starts code p+2, shown in vList item p+1. In downloadN mode it requests
	 * code p+1 for the selected page itself and skips page 0, whose picture no code fills.
	 */
	public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
		
		if(!downloadN){
					// Example: selecting page 5 starts PictureThread(7) in slot 5; the thread
					// reads file number 8 and posts code 7.
					if (position < 10 && pThread[position] == null) {
						pThread[position] = new PictureThread(position + 2, 1);
						pThread[position].start();
					}
		}else{
					if (position > 0 && pThread[position - 1] == null) {
						pThread[position - 1] = new PictureThread(position + 1, 1);
						pThread[position - 1].start();
					}
		}
		
		mGuideView.setSelectedId(position);
		
		// Direction code for mHandler: -1 when the new position is right of the old one, and 1
		// otherwise, including a reselection of the same page.
		int what = -1;

		if (selected < position) {
			// 如果选择向右移动
			what = -1;
		} else {
			// 如果选择向左移动
			what = 1;
		}
		
		selected = position;
		
		
		// MyThread is started for every page except the first, so page 0 gets neither the network
		// warning nor a next-button update; the last page gets one so the exit image can appear.
		if (selected != 0 && selected!=length) {
			
			preButton.setEnabled(true);
			preButton.setAlpha(255);
			
			new MyThread(what, position).start();
			
		} else if (selected == 0) {
			
			preButton.setEnabled(false);
			preButton.setAlpha(64);
			
		} else if(selected == length){
			
			new MyThread(what, position).start();
			
			preButton.setEnabled(true);
			
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
	}
	
	/**
	 * The buttons move the gallery with a simulated fling of velocity space, and the new selection
	 * comes back through onItemSelected. On the last page the next button shows the exit image,
	 * and pressing it resets selected and closes the screen.
	 */
	public void onClick(View v) {
		if(v==preButton){
			learn_context.onFling(null, null, space, 0);
		}else if(v==nextButton){
			if(selected==length){
				selected = 0;
				this.finish();
			}else{
				learn_context.onFling(null, null, -space, 0);
			}
		}
	}

	/**
	 * Returning false without calling super skips the default key-down handling, so the back key
	 * is acted on in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		// Back resets lastScreen and selected, so the next opening starts at page 0 in normal
		// mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			WeatherApp.lastScreen = 0;
			
			selected = 0;
			
			this.finish();

		}

		return false;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	
	/**
	 * One item per title. getView ignores convertView: it returns the prebuilt view from
	 * Global.vList when that list has any entries, and otherwise inflates a fresh item on every
	 * call.
	 */
	public class ContextAdapter extends BaseAdapter {

		private Context tContext;

		public ContextAdapter(Context mContext) {
			tContext = mContext;
		}

		public int getCount() {
			return Global.titleStrArr.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View convertView1 = null;
			
			if(Global.vList.size() == 0){

				// The fresh item gets the title, info text and the bundled placeholder image for
				// its position; it is not added to vList here.
				view = mInflater.inflate(R.layout.gallary_item, null);
				
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(Global.titleStrArr[position]);
				TextView info = (TextView) view.findViewById(R.id.title_info);
				info.setText(Global.infoStr[position]);
				ImageView context = (ImageView) view.findViewById(R.id.context);
				
						context.setImageResource(Global.contextImgId[position]);	

				// time counts inflations; only the empty-vList path increments it.
				time++;
				convertView1 = view;
			}else{
				convertView1 = Global.vList.get(position);
			}
			return convertView1;
		}
	}
	
	/**
	 * Delayed follow-up to a page change: it waits about one second, then checks the network and
	 * posts the direction code to mHandler.
	 */
	class MyThread extends Thread {
		int what = -1;
		int position = 0;
		
		public MyThread(int what, int position) {
			this.what = what;
			this.position = position;
		}

		public void run() {
			try{
				Thread thread = new Thread();
				// sleep is static, so this pauses MyThread itself; the new Thread object is never
				// started.
				thread.sleep(1000);
			}catch(Exception e){
				
			}
			if(!conn.networkAvailable){
				// GONE means pHandler has not yet shown this page's picture, and only then is the
				// warning posted. The image field is written from this background thread.
				image = (ImageView) Global.vList.get(position).findViewById(R.id.context);
				if(image.getVisibility()==View.GONE)
					pHandler.sendEmptyMessage(NO_NET_WEARN);
			}
			mHandler.sendEmptyMessage(this.what);
		}
	}
	
	Toast toast;
	
	/**
	 * Fetches one picture by message code. It looks for the .dat or .jpg in the external folder
	 * and at a fixed internal path; if all four are missing it downloads the .dat and saves it. It
	 * posts the code to pHandler after a save, or at once when a file already exists.
	 */
	class PictureThread extends Thread{
		int position = -1;
		public PictureThread(int position,int retry) {
			// The code maps to a file number that skips 7: codes 2 to 6 stay as they are, and 7
			// becomes 8. On the next line position is the constructor argument, which shadows the
			// field, so retry is indexed by code minus 2.
			this.position = position<7 ? position : position+1;
			WeatherL.this.retry[position-2] = retry;
		}
		public void run() {
			String picName = "tutorial_"+version+"_"+language+"_"+this.position+".dat";
			String smallPicName = "tutorial_"+version+"_"+language+"_"+this.position+".jpg";
			String picURL = "tutorial_"+version+"_"+language+"_"+this.position+".dat";
			File filePic = new File(folderPath+picName);
			// Internal copies are looked up at a fixed app-data path, while the fallback save
			// below uses getFilesDir() plus tutorial.
			File cacheDatResult = new File("/data/data/com.pellanex.goweather/files/tutorial/"+picName);
			File fileSmallPic = new File(folderPath+smallPicName);
			File cacheJpgResult = new File("/data/data/com.pellanex.goweather/files/tutorial/"+smallPicName);
			boolean fileExist = filePic.exists();
			boolean cacheExist = cacheDatResult.exists();
			boolean smallFileExist = fileSmallPic.exists();
			boolean cacheJpegExist = cacheJpgResult.exists();
			//重新下载解读图片
			if (!fileExist && !cacheExist && !smallFileExist && !cacheJpegExist) {		

				try {
					InputStream is = null;
					try {
						// getURLConnection routes through the system default proxy when one is
						// set; both timeouts are 15 seconds.
						HttpURLConnection urlConn = getURLConnection("http://downloads.example/tutorial/new2/" + picURL);
						urlConn.setRequestProperty("User-Agent", HttpConn.userAgent);
						urlConn.setRequestProperty("Accept",
				                "application/vnd.wap.xhtml+xml,"
				                + " application/xml,"
				                + " text/vnd.wap.wml,"
				                + " text/html,"
				                + " application/xhtml+xml,"
				                + " image/jpeg;q=0.5,"
				                + " image/png;q=0.5,"
				                + " image/gif;q=0.5,"
				                + " image/*;q=0.6,"
				                + " video/*,"
				                + " audio/*,"
				                + " */*;q=0.6");
						urlConn.setDoInput(true);
						urlConn.setConnectTimeout(15*1000);
						urlConn.setReadTimeout(15*1000);
						urlConn.connect();
						// 查看发回的是不是压缩包
						boolean isZipPath = false;

						// gzip is unwrapped when a Content-Encoding or X_Enc header contains gzip,
						// which also matches x-gzip. If connecting or reading headers throws, the
						// stream comes from Global.getInputstream for the same URL instead.
						Map<String, List<String>> headers = urlConn.getHeaderFields();
						Set<String> keys = headers.keySet();
						for (Iterator<String> i = keys.iterator(); i.hasNext();) {
							String key = i.next();
							if (key != null) {
								if ((key.equalsIgnoreCase("Content-Encoding") || key
										.equalsIgnoreCase("X_Enc"))
										&& (urlConn.getHeaderField(key)
												.indexOf("gzip") != -1 || urlConn
												.getHeaderField(key).indexOf(
														"x-gzip") != -1)) {
									isZipPath = true;
								}
							}
						}


						if (isZipPath) {
							is = new GZIPInputStream(urlConn.getInputStream());
						} else {
							is = urlConn.getInputStream();
						}

					} catch (Exception e) {
						is = Global.getInputstream("http://downloads.example/tutorial/new2/"
										+ picURL);
					}



					// The file is saved to external storage when it is mounted; otherwise it goes
					// to the app's files/tutorial folder, and setting the static cachePath makes
					// pHandler look there first.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						filePic.createNewFile();
						ThemeSettingActivity.saveAsFile(is, new File(folderPath + picName));
					} else {
						File cache = WeatherL.this.getFilesDir();
						File wallpaperFolder = new File(cache.getAbsolutePath(),
								"tutorial");
						if (!wallpaperFolder.exists()) {
							wallpaperFolder.mkdirs();
						}
						cachePath = wallpaperFolder.getAbsolutePath();
						filePic = new File(cachePath + "/" + picName);
						filePic.createNewFile();
						ThemeSettingActivity.saveAsFile(is, new File(cachePath+"/"+picName));
					}
					// The file number is mapped back to the message code, so 8 becomes 7 and 9
					// becomes 8, and pHandler fills the page that requested it.
					if(position<7){
						pHandler.sendEmptyMessage(position);
					}else{
						pHandler.sendEmptyMessage(position-1);
					}

				} catch (Exception e) {
					// On any failure the file is deleted and the code recovered as above. A new
					// thread retries while the count is below 3; counts run 1, 2, 3, so the third
					// failed attempt is the last, and the page keeps its loading text.
					try{
						filePic.delete();
						int arg = position<7 ? position : position-1;
						if(retry[arg-2]<3){
							retry[arg-2]++;
							pThread[arg-2] = new PictureThread(arg,retry[arg-2]);
							pThread[arg-2].start();
						}
					}catch(Exception ex){
						
					}
				}
			}else{
				if(position<7){
					pHandler.sendEmptyMessage(position);
				}else{
					pHandler.sendEmptyMessage(position-1);
				}
			}
		}
		
	}
	
	/**
	 * Builds an HTTP proxy from android.net.Proxy's default host and port when a default host
	 * exists, and opens the connection directly otherwise; the connection is created here but
	 * connected by the caller.
	 */
	private HttpURLConnection getURLConnection(String url) throws Exception{
		HttpURLConnection result = null;

		if (Proxy.getDefaultHost() != null) {
			SocketAddress addr = new InetSocketAddress(Proxy.getDefaultHost(), Proxy.getDefaultPort());
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
			result = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			result = (HttpURLConnection) new URL(url).openConnection();
		}

		return result;

	}

}
