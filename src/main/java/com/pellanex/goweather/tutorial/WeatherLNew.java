/*
 * Shows a swipeable tutorial gallery whose page images are fetched in the background, stored on
 * external storage or in the app's files directory, and then decoded into the pages on the main
 * thread. Selecting a page runs onItemSelected, which starts a PictureThread for a page. That
 * thread either finds the image file already present or downloads it, and then posts the page's
 * message code to pHandler, which decodes the bitmap once into bm and reveals it. The same
 * selection starts a MyThread that waits a second, posts an offline warning if the page image is
 * still hidden, and posts the move direction to mHandler, which swaps the next button between its
 * next and exit images. The static selected and the shared WeatherApp.lastScreen value, set to 8
 * in onResume, let a new instance resume on the last page shown; Back resets both, and the exit
 * button resets selected.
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
import java.net.URL;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

public class WeatherLNew extends Activity implements android.widget.AdapterView.OnItemSelectedListener, View.OnClickListener{
	/**
	 * Horizontal velocity passed to the gallery's onFling by the arrow buttons, read from a
	 * dimension resource in onCreate; the positive value is used for the previous page and the
	 * negative one for the next.
	 */
	public static int space = 0 ;
	public static int flingSpace = 0 ; 
	/**
	 * Index of the last page, titleNewStrArr.length - 1; with six titles it is 5. On that page the
	 * next button shows the exit image and finishes the activity.
	 */
	public static int length = 0;
	/**
	 * Index of the page now shown. Being static it outlives the activity, so onCreate keeps it
	 * only when WeatherApp.lastScreen still holds this screen's value 8.
	 */
	public static int selected = 0;
		
	/**
	 * Message code pHandler treats as the offline warning; it is above the page codes 2 to 5, so
	 * the two never clash.
	 */
	private static final int NO_NET_WEARN = 8;

	private View view = null;

	ContextAdapter contextAdapter;
	GalleryView learn_context;
	
	GuideView mGuideView;
	
	ImageView preButton;
	ImageView nextButton;
	
	Toast toast;
	
	private LayoutInflater mInflater;
	
	/**
	 * Downloads go to goweather/tutorial under external storage when it is mounted; folder and
	 * folderPath name the same directory.
	 */
	public static File  folder1 = Environment.getExternalStorageDirectory();
	public static String tootpath = folder1.getAbsolutePath();
	private static File  folder = new File(tootpath + "/goweather/tutorial/");
	private static String folderPath = tootpath + "/goweather/tutorial/";
	
	/**
	 * version and language are part of every image file name, tutorial_<version>_<language>_<n>,
	 * where n is the page index plus 8.
	 */
	String version = "1.4.0.10";
	String language = "zh";
	
	/**
	 * One download thread per page from page 1 upward: slot i serves page i + 1. A non-null slot
	 * stops onItemSelected from starting a second download for that page.
	 */
	PictureThread []pThread = new PictureThread[6];
	private BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/**
	 * Attempt count per pThread slot, starting at 1. A failed download restarts while the count is
	 * below 3, so a page gets at most three attempts.
	 */
	private int []retry = new int[6];
	
	MotionEvent lastEvent;	
	int time = 0;
	
	ImageView image;
	/**
	 * Decoded images for pages 1 to 4, kept so pHandler decodes each file only once.
	 */
	private Bitmap []bm = new Bitmap[5];
	
	private HttpConn conn = new HttpConn();
	/**
	 * Set to the app-private tutorial directory when a download is saved there because external
	 * storage is not mounted; pHandler looks there before folderPath.
	 */
	static String cachePath = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_learn_main);
		Global.getTutorialRes(this);
		Global.getNewTutorialRes(this); // this screen's own pages (titleNewStrArr, vNewList)

		// Any locale that is not Chinese uses the en image set.
		if(Global.isChineseLocale(this))
		{
			language = "zh";
		}else{
			language = "en";
		}
		mInflater = LayoutInflater.from(this);
		// A failure to create the directory is ignored here; File.createNewFile in PictureThread
		// then throws, and the retry path runs.
		try {
			if(!folder.exists()){
				folder.mkdirs();
			}
		}catch (Exception e) {
		}	
		learn_context = (GalleryView) findViewById(R.id.learn_context);

		contextAdapter = new ContextAdapter(this);
		learn_context.setAdapter(contextAdapter);
		learn_context.setOnItemSelectedListener(this);	
		
		length = Global.titleNewStrArr.length - 1;
		
		preButton = (ImageView)findViewById(R.id.pre_button);
		nextButton =(ImageView) findViewById(R.id.next_button);
			
		// lastScreen is 8 only if this screen's onResume ran last. A fresh visit starts at page 0
		// and downloads ahead (downloadN false), while a return resumes at selected and downloads
		// the current page (downloadN true).
		if(WeatherApp.lastScreen  != 8)
		{
			selected = 0;
			downloadN = false;
		}else{
			downloadN = true;
		}
	
		// The arrow states are set here for the restored page: the back arrow is dimmed on page 0,
		// and the next arrow shows the exit image on the last page.
		learn_context.setSelection(selected);		
		if(selected == 0)
		{
			preButton.setEnabled(false);
			preButton.setAlpha(64);
		}else{
			preButton.setEnabled(true);
			preButton.setAlpha(255);
			if(selected == length)
			{
				nextButton.setImageBitmap(Global.exitB);
			}
		}
		
		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		space = (int) getResources().getDimension(R.dimen.tutorial_anim_space);
		flingSpace = (int) getResources().getDimension(R.dimen.tutorial_anim_fling_space);
		
		mGuideView = (GuideView) findViewById(R.id.guide_view);
		mGuideView.setStartIndex(Global.titleNewStrArr.length);
		// Purgeable lets the system reclaim the pixel memory of bitmaps decoded with these
		// options.
		mOptions.inPurgeable = true;
	}
    
	@Override
	protected void onResume() {
		// Marks this screen as the last one shown; onCreate of a later instance checks this to
		// decide whether to resume at selected.
		WeatherApp.lastScreen = 8;
		super.onResume();
		com.pellanex.goweather.data.Global.analyticsOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.pellanex.goweather.data.Global.analyticsOnPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * When false, each selection downloads the next page's image ahead of time; when true, it
	 * downloads the image of the page just selected.
	 */
	boolean downloadN = false;

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position,
         long id) {
	   if(downloadN == false){
			// Page p is 0 to 3 here, so slot p fetches image p + 9 for page p + 1. For example,
			// showing page 0 fetches image 9 and posts code 2, which fills page 1.
			if(position < 4 && pThread[position] == null)
			{
				pThread[position] = new PictureThread(position + 2, 1);
				pThread[position].start();
			}
	   }else{
			// Slot p - 1 fetches image p + 8 for page p itself. For example, page 2 uses slot 1,
			// image 10 and code 3. Page 0 has no downloaded image.
			if(position > 0 && pThread[position - 1] == null)
			{
				pThread[position - 1] = new PictureThread(position + 1, 1);
				pThread[position - 1].start();
			}
	   }
	   mGuideView.setSelectedId(position);
	   int pos;
	   // Compared before selected is updated: moving forward gives -1, and moving back or staying
	   // gives 1. This is the code MyThread later posts to mHandler.
	   if(selected < position)
	   {
		   pos = -1;
	   }else{
		   pos = 1;
	   }
	   selected = position;
	   
		// No MyThread runs on page 0, so the offline warning and the next-button update apply only
		// to later pages.
		if(selected != 0 && selected != length)
		{
			preButton.setEnabled(true);				
			preButton.setAlpha(255);
			new MyThread(pos, position).start();
		}else{			
			if(selected == 0)
			{
				preButton.setEnabled(false);
				preButton.setAlpha(64);
			}else if(selected == length){
				new MyThread(pos, position).start();
				preButton.setEnabled(true);
			}
		}
   }
    
  public void onNothingSelected(AdapterView<?> parent) {
      
  }
  
    @Override
    protected void onStart() {
      super.onStart();
    }

	public void onClick(View v) {
		if(v == preButton)
		{
			// onFling gets null events and only a horizontal velocity of plus or minus space.
			learn_context.onFling(null, null, space, 0);
		}else if(v == nextButton){
			// On the last page the next button exits, and selected is reset so the next visit
			// starts at page 0.
			if(selected == length)
			{
				selected = 0;
				finish();
			}else{
				learn_context.onFling(null, null, -space, 0);
			}
		}
	}
   
	/**
	 * Returns false for every key without calling the superclass, so Back is handled only in
	 * onKeyUp below.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
	    	// Clearing lastScreen and selected makes the next visit start over at page 0 with
	    	// look-ahead downloads.
	    	WeatherApp.lastScreen = 0;
			selected = 0;
			finish();
		}
		return false;
	}	
	
	public void onContentChanged (){
		super.onContentChanged ();
	}
	
	
	/**
	 * Runs once for each selection of a page other than 0, carrying the move direction and the
	 * page index.
	 */
	class MyThread extends Thread{
		int position;
		int direction;
		
		public MyThread(int direction, int position){
			this.direction = direction;
			this.position = position;
		}
		
		public void run(){
			try{
				// The one-second pause delays both the offline check and the button update after
				// each selection; an interrupt only cuts it short.
				new java.lang.Thread();
				java.lang.Thread.sleep(1000);
			}catch (Exception e) {
			}
			// Warn when offline and the page image has not been loaded yet
			if(HttpConn.networkAvailable == false){
				image = (ImageView)(Global.vNewList.get(position)).findViewById(R.id.context);
				if(image.getVisibility() == View.GONE){
					pHandler.sendEmptyMessage(NO_NET_WEARN);
				}
			}
			// The direction goes through mHandler, which was created on the main thread, so the
			// next button is changed there rather than on this thread.
			mHandler.sendEmptyMessage(direction);
		}
	}

	/**
	 * Handles MyThread's direction codes: 1 (moved back) restores the next image unless on the
	 * last page, and -1 (moved forward) shows the exit image once the last page is reached.
	 */
	Handler mHandler = new Handler(){
	
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
				case 1:
					if(selected < length)
					{
						nextButton.setImageBitmap(Global.nextB);
					}
					break;
				case -1:
					
					if(selected == length)
					{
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
	 * Runs on the main thread. Codes 2 to 5 load and show the images of pages 1 to 4, and
	 * NO_NET_WEARN shows the offline toast.
	 */
	Handler pHandler = new Handler(){
		
		public void handleMessage(Message msg){
			// Scaling is on only while this message decodes; it is turned off again after the
			// switch.
			mOptions.inScaled = true;
			// The page views may not be built yet, so they are requested once more before the
			// message is handled.
			if(Global.vNewList == null)
			{
				Global.getNewTutorialRes(WeatherLNew.this);
			}
			
			if(Global.vNewList != null){
				switch(msg.what){
				case 2:
					try{
						ImageView imageView = (ImageView) Global.vNewList.get(1).findViewById(R.id.context);
						// Decodes only the first time; later messages for this page reuse bm[0].
						if(bm[0] == null)
						{
							// If cachePath holds neither the .dat nor the .jpg for image 9, the
							// file is read from folderPath, .dat first; otherwise it is read from
							// cachePath, .dat first.
							if(!new File(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".dat").exists() 
									&& ! new File(cachePath + "/" + "tutorial_" + version + "_" + language + "_" + (2+7)+ ".jpg").exists())
							{
								if(new File(folderPath + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".dat").exists())
								{
									 bm[0] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".dat", mOptions);
								}else{
									 bm[0] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".jpg", mOptions);
								}								
							}else{
								if(new File(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".dat").exists() )
								{
									 bm[0] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".dat", mOptions);
								}else{
									 bm[0] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (2+7)+ ".jpg", mOptions);
								}
							}
																		
						}
						// Showing the image and hiding load_text ends the loading state; MyThread
						// treats a GONE image as not loaded yet.
						imageView.setImageBitmap(bm[0]);
						imageView.setVisibility(View.VISIBLE);

						TextView tv = (TextView) Global.vNewList.get(1).findViewById(R.id.load_text);
						tv.setVisibility(View.GONE);
					}catch (Exception e) {
					}
					break;
				case 3:
					try{
						ImageView imageView = (ImageView) Global.vNewList.get(2).findViewById(R.id.context);
						if(bm[1] == null)
						{
							if(!new File(cachePath + "/" + "tutorial_" + version + "_" + language + "_" + (3+7)+ ".dat").exists() 
									&& ! new File(cachePath + "/" + "tutorial_" + version + "_" + language + "_" + (3+7)+ ".jpg").exists())
							{
								if(new File(folderPath + "tutorial_" +version + "_" + language + "_" + (3+7)+ ".dat").exists())
								{
									 bm[1] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (3+7)+ ".dat", mOptions);
								}else{
									 bm[1] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (3+7)+ ".jpg", mOptions);
								}
								
							}else{
								if(new File(cachePath + "/" +"tutorial_" +version + "_" + language + "_" + (3+7)+ ".dat").exists() )
								{
									 bm[1] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (3+7)+ ".dat", mOptions);
								}else{
									 bm[1] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (3+7)+ ".jpg", mOptions);
								}
							}
								
						}						
						
						imageView.setImageBitmap(bm[1]);
						imageView.setVisibility(View.VISIBLE);
						
						TextView tv = (TextView) Global.vNewList.get(2).findViewById(R.id.load_text);
						tv.setVisibility(View.GONE);
					
					}catch (Exception e) {
					}
			
					break;
				case 4:
					try{
						ImageView imageView = (ImageView) Global.vNewList.get(3).findViewById(R.id.context);
						if(bm[2] == null)
						{
							// Page 3 looks only for the .dat file: in cachePath if it is there,
							// otherwise in folderPath.
							if(new File(cachePath + "/" + "tutorial_" + version + "_" + language + "_" + (4+7)+ ".dat").exists())
							{
								 bm[2] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (4+7)+ ".dat", mOptions);
							}else{
								 bm[2] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (4+7)+ ".dat", mOptions);
							}							
						}
						imageView.setImageBitmap(bm[2]);
						imageView.setVisibility(View.VISIBLE);
						
						TextView tv = (TextView) Global.vNewList.get(3).findViewById(R.id.load_text);
						tv.setVisibility(View.GONE);
					
					}catch (Exception e) {
					}

					break;
				case 5:
					try{
						ImageView imageView = (ImageView) Global.vNewList.get(4).findViewById(R.id.context);
						if(bm[3] == null)
						{
					
							if(!new File(cachePath + "/" + "tutorial_" + version + "_" + language + "_" + (5+7)+ ".dat").exists() 
									&& ! new File(cachePath + "/" + "tutorial_" + version + "_" + language + "_" + (5+7)+ ".jpg").exists())
							{
								if(new File(folderPath + "tutorial_" +version + "_" + language + "_" + (5+7)+ ".dat").exists())
								{
									 bm[3] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (5+7)+ ".dat", mOptions);
								}else{
									 bm[3] = BitmapFactory.decodeFile(folderPath + "tutorial_" +version + "_" + language + "_" + (5+7)+ ".jpg", mOptions);
								}								
							}else{
								if(new File(cachePath + "/" +"tutorial_" +version + "_" + language + "_" + (5+7)+ ".dat").exists() )
								{
									 bm[3] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (5+7)+ ".dat", mOptions);
								}else{
									 bm[3] = BitmapFactory.decodeFile(cachePath + "/" + "tutorial_" +version + "_" + language + "_" + (5+7)+ ".jpg", mOptions);
								}
							}
						}
						imageView.setImageBitmap(bm[3]);
						imageView.setVisibility(View.VISIBLE);
						
						TextView tv = (TextView) Global.vNewList.get(4).findViewById(R.id.load_text);
						tv.setVisibility(View.GONE);
					
					}catch (Exception e) {
					}

					break;
				case NO_NET_WEARN:
	  	    		// A single Toast is kept; an earlier one is cancelled and its text reset, so
	  	    		// repeated warnings replace each other rather than queue.
	  	    		if(toast == null){
	  	    			toast = Toast.makeText(WeatherLNew.this, getString(R.string.tutorial_loading_wearn), Toast.LENGTH_SHORT);
	  	    		}else{
	  	    			toast.cancel();
	  	    			toast.setText(getString(R.string.tutorial_loading_wearn));
	  	    		}
		  	  		toast.show();
					break;
				default:
					break;
				}
				mOptions.inScaled = false;
				super.handleMessage(msg);
			}		
		}
	};

	
    /**
     * Opens the connection through the system default HTTP proxy when android.net.Proxy reports a
     * host, and directly otherwise. Nothing is connected yet; the caller sets headers and calls
     * connect.
     */
    private HttpURLConnection getURLConnection(String url) throws Exception {
		HttpURLConnection conn = null ;
		if(Proxy.getDefaultHost() != null)
		{
			java.net.Proxy proxy = new java.net.Proxy(
				java.net.Proxy.Type.HTTP,
				new InetSocketAddress(Proxy.getDefaultHost(), 
				Proxy.getDefaultPort() ));
			conn = (HttpURLConnection)new URL(url).openConnection(proxy);
		}
		else
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
		}		
		return conn ;
	}
	
	// Downloads a tutorial image unless it is already stored on external storage or in the app files
	class PictureThread extends java.lang.Thread
	{
		/**
		 * Image number, the page index plus 8. The constructor receives page + 1, which is the
		 * same value as the message code later sent to pHandler.
		 */
		int position = -1;
		public PictureThread(int position, int retryCount)
		{
			this.position = position + 7;
			// Records the attempt count in this page's slot, the argument minus 2; for example,
			// argument 3 (page 2) writes retry[1].
			retry[position - 2] = retryCount;
		}
		
		public void run()
		{
			InputStream is = null;
	
			String fileName1 = "tutorial_" + version + "_" + language + "_" + position + ".dat";
			String fileName2 = "tutorial_" + version + "_" + language + "_" + position + ".jpg";
			String fileName  = "tutorial_" + version + "_" + language + "_" + position + ".dat";
			File f = new File(folderPath + fileName1);
			File f22 = new File("/data/data/com.pellanex.goweather/files/tutorial/" + fileName1);
			File f2 = new File(folderPath + fileName2);
			File f44 = new File("/data/data/com.pellanex.goweather/files/tutorial/" + fileName2);

			// A copy already present in either directory, as .dat or .jpg, skips the download and
			// posts the page code at once.
			if(f.exists() || f22.exists() || f2.exists() || f44.exists())
			{
				pHandler.sendEmptyMessage(position - 7);
			}else{
				try{
					try {
						// The image is always requested and saved under the .dat name.
						HttpURLConnection urlCon = getURLConnection("http://store.tutorial.example/tutorial/new2/" + fileName);
						urlCon.setRequestProperty("User-Agent", HttpConn.userAgent);
				  		urlCon.setRequestProperty("Accept",
				  		"application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml, text/html," +
				  		" application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
				  		urlCon.setDoInput(true);
				  		urlCon.setConnectTimeout(15000);
				  		urlCon.setReadTimeout(15000);
				  		urlCon.connect();
						boolean isGZipped = false;
		    		    // Scans the response header names, case-insensitively, for
		    		    // Content-Encoding or X_Enc; a value containing gzip turns on GZIP
		    		    // decoding of the body. The null check skips the status line, which
		    		    // HttpURLConnection lists under a null key.
		    		    for (Iterator<String> iterator = urlCon.getHeaderFields().keySet().iterator(); iterator.hasNext();)
		    		    {
		    		      String header = iterator.next();
		    		      String content = null;
		    		      if ((header != null) && ((header.equalsIgnoreCase("Content-Encoding")) || (header.equalsIgnoreCase("X_Enc")))) {
		    		        content = urlCon.getHeaderField(header);
		    		        if ((content.indexOf("gzip") != -1) || (content.indexOf("x-gzip") != -1)) {
		    		          isGZipped = true;
		    		        }
		    		      }
		    		    }
		    		    if (isGZipped) {
		    		       is = new GZIPInputStream(urlCon.getInputStream());
		    		    }else{
		    		    	is = urlCon.getInputStream();
		    		    }

					}catch (Exception e) {
						is = Global.getInputstream("http://store.tutorial.example/tutorial/new2/" + fileName);
					}
				  		// is comes from the direct connection or, when that threw, from
				  		// Global.getInputstream. With external storage mounted the file is saved
				  		// to folderPath; otherwise it goes to files/tutorial, and cachePath is
				  		// pointed there for pHandler.
				  		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				  		  f.createNewFile();
				  		  ThemeSettingActivity.saveAsFile(is, new File(folderPath + fileName));
				  		} else {
				  		     File filesDir = getFilesDir();
				  		     File currentDir = new File(filesDir.getAbsolutePath(), "tutorial");
				  		     if (!currentDir.exists()) {
				  		      currentDir.mkdirs();
				  		    }
				  		    cachePath = currentDir.getAbsolutePath();
				  		    f = new File(cachePath + "/" + fileName);
				  		    f.createNewFile();
				  		   ThemeSettingActivity.saveAsFile(is, new File(cachePath + "/" + fileName));		  		   	
				  		}

						// Posted only after the save returns without an exception.
						pHandler.sendEmptyMessage(position - 7);

				}catch (Exception e) {
					try{				
						// The file is deleted so the existence check of the next attempt does not
						// skip the download. For example, slot 1 at count 1 restarts at count 2,
						// then at 3, and stops after the third failure.
						f.delete();
						if(retry[position - 9] < 3)
						{
							retry[position - 9] = retry[position - 9] + 1;
							// position - 7 rebuilds the constructor argument, so the retry fetches
							// the same image into the same slot.
							pThread[position - 9] = new PictureThread(position - 7, retry[position - 9]);
							pThread[position - 9].start();
						}
					}catch (Exception e2) {
					}
				}	
			}	
		}
	}
    /**
     * Supplies one gallery page per entry of titleNewStrArr.
     */
    public class ContextAdapter extends BaseAdapter
    {
        private Context tContext;

        public ContextAdapter(Context tContext){
            this.tContext = tContext;
        }
        public int getCount(){
            return Global.titleNewStrArr.length;
        }
        public Object getItem(int position){
            return position;
        }
        public long getItemId(int position){
            return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View curView = null;
			// When Global has no prebuilt page views, a plain page is inflated with the title,
			// info text and bundled image for this position. Otherwise Global's view for the
			// position is returned, which is the view pHandler later fills.
			if(Global.vNewList.size() == 0)
			{
				view = mInflater.inflate(R.layout.gallary_item, null);
	
				TextView titleView = (TextView) view.findViewById(R.id.title);
				titleView.setText(Global.titleNewStrArr[position]);
				TextView infoView = (TextView) view.findViewById(R.id.title_info);
				infoView.setText(Global.infoStr[position]);

				ImageView iv = (ImageView) view.findViewById(R.id.context);
				iv.setImageResource(Global.contextImgId[position]);
				
				// Counts the pages inflated this way.
				time++;
				
				curView = view;
			}
			else
			{
				curView = Global.vNewList.get(position);
			}			
			return curView;
            
        }
    }
}
