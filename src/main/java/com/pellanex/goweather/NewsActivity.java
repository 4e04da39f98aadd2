/*
 * Shows a notices page in a WebView, built from a URL that carries device and user identifiers and
 * the last notice id seen. When online, it loads that URL under a progress dialog. When the page
 * finishes, it caches the WebView in a static field chosen by locale, and it marks the newest
 * notice id as seen in UpdateInfo and saves it. When offline, it shows the cached WebView again;
 * if there is none, it loads a bundled asset page instead. Links on the notice host open in a
 * second WebView inside the activity, while other links go out through Util.gotoUrl. A broadcast
 * receiver also shows or closes city-selection dialogs while this screen is open.
 */
package com.pellanex.goweather;

import java.lang.reflect.Method;
import java.util.Locale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.util.Util;

public class NewsActivity extends Activity implements View.OnCreateContextMenuListener, DownloadListener, DialogInterface.OnKeyListener{
	/**
	 * Set only when offline with no cached view for the current locale, so that the bundled asset
	 * page gets loaded at the end of onCreate.
	 */
	boolean mustLoad = false;
	/**
	 * These static fields outlive each activity instance and are assigned in onPageFinished. The
	 * first serves the Chinese locale and the second every other locale, so a later offline visit
	 * can show the last page loaded online.
	 */
	static WebView lastWebView = null;
	static WebView lastEnWebView = null;
	WebView webView = null;
	/**
	 * Created lazily; it shows notice links that are opened from the page and the asset fallback
	 * after a load error.
	 */
	WebView webView2 = null;
	WebSettings settings = null;
	private ProgressDialog loading_dialog;
	Bitmap mDefaultVideoPoster;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These actions are sent from elsewhere in the app and handled by newsActReceiver below;
        // onDestroy unregisters the receiver again.
        IntentFilter filter = new IntentFilter();
    	filter.addAction("showToAddCityActS");
    	filter.addAction("showToAddCityActD");
    	filter.addAction("showSelectCityAlertDialog");
    	filter.addAction("closeTheAlertDialog");
    	Global.registerAppReceiver(this, newsActReceiver, filter);
    	webView = new WebView(this);
        if(HttpConn.networkAvailable){
        	settings = webView.getSettings();
        	setContentView(webView);
        }else{
        	if(Global.isChineseLocale(this)){
	        	if(lastWebView != null){
	        		webView = lastWebView;
	        		settings = webView.getSettings();
    				// Overview mode is turned off on the reused view, and its page is shown as
    				// already loaded.
    				settings.setLoadWithOverviewMode(false);
	        	}else{
	        		mustLoad = true;
	        		webView = new WebView(this);
	        		settings = webView.getSettings();
	        	}
        	}else{
        		if(lastEnWebView != null){
	        		webView = lastEnWebView;
	        		settings = webView.getSettings();
    				settings.setLoadWithOverviewMode(false);
	        	}else{
	        		mustLoad = true;
	        		webView = new WebView(this);
	        		settings = webView.getSettings();
	        	}
        	}
    		// A cached WebView may still sit in the layout of an earlier NewsActivity, and a view
    		// that has a parent cannot be set as content again, so it is detached here first.
    		if(webView.getParent() != null){
				final ViewGroup parent = ((ViewGroup) webView.getParent());
				parent.removeAllViews();	
    		}    		
        }
        setContentView(webView);  
        webView.setDownloadListener(this); 
    	// These settings apply to whichever view was chosen above, fresh or cached.
    	settings.setJavaScriptEnabled(true);
    	settings.setSaveFormData(true);
    	settings.setSupportZoom(true);
    	settings.setAllowFileAccess(true);
    	webView.setMapTrackballToArrowKeys(false);		
        settings.setAppCacheEnabled(true); 
    	WebViewClient webViewClient = new WebViewClient() {
    	     @Override
    	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	    	 // Returning true tells the WebView that this method has handled the URL itself,
    	    	 // so the view does not navigate.
    	    	 boolean return_value = true;
    	    	 // Notice pages stay inside the app; any other link goes to the external browser
    	    	 if(isNoticeHost(url) && (url.indexOf("http://notices.example/admin/notice/notice_info.php") > 0 
    	    			 || url.indexOf("?i=") > 0 || url.indexOf("&u=") > 0 || url.indexOf("&bn=") > 0 
    	    			 || url.indexOf("&al=") > 0 || url.indexOf("&pid=") > 0 || url.indexOf("&psv=") > 0)){
	            	 if(HttpConn.networkAvailable){
	     				// A link clicked inside webView2 returns false so webView2 follows it
	     				// itself. A link clicked in the main view is loaded into webView2, which
	     				// then replaces the content.
	     				if (webView2 != null && view == webView2){
	     			  		return_value =  false;
	     				}else{
	     					if(webView2 == null)
	     						webView2 = new WebView(NewsActivity.this);
	     					webView2.loadUrl(url);
	     					// Giving webView2 this same client makes its own links go through
	     					// these rules as well.
	     					webView2.setWebViewClient(this);
	     					setContentView(webView2);
	     				}
	            	 }else{
	            		 final int toast_addcity_info_y = (int) getResources().getDimension(R.dimen.addcity_info_toast_y);
	     			     Util.showInfo(NewsActivity.this, R.string.network_excepiton, toast_addcity_info_y);
	            	 }
    	    	 }else{
    	    		 Util.gotoUrl(NewsActivity.this, url); 
    	    	 }
    	    	 return return_value;
    	     }
    	     @Override
    	     public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
    	    	 // Any load error replaces the screen with the bundled notices page for the
    	    	 // current locale, shown in webView2.
    	    	 if(webView2 == null){
    	    		 webView2 = new WebView(NewsActivity.this);
    	    		 webView2.setWebViewClient(this);
    	    	 }
    	    	 if(Global.isChineseLocale(NewsActivity.this))
    	    		 webView2.loadUrl("file:///android_asset/news_cn.html");
    	    	 else
    	    		 webView2.loadUrl("file:///android_asset/news_en.html");
     			 setContentView(webView2);
    	     }
    	     @Override
    	     public void onPageFinished(WebView view, String url){
    	    	 // Any exception from dismissing the dialog is ignored, so the caching and
    	    	 // bookkeeping below still run.
    	    	 try{
		    		 if(loading_dialog != null && loading_dialog.isShowing())
		    			 loading_dialog.dismiss();
	            }catch(Exception e){
	            }
    	    	 // Only the main view, loaded while online, gets cached, so the asset fallback or
    	    	 // webView2 never becomes the offline copy.
    	    	 if(HttpConn.networkAvailable && view == webView){	    		 
		    		 if(Global.isChineseLocale(NewsActivity.this))
		    			 lastWebView = webView;
		    		 else
		    			 lastEnWebView = webView;
		    		 if(Global.isChineseLocale(NewsActivity.this)){
		    			 // Example: last "12" and max "15" gives 12 < 15, so last becomes "15" and
		    			 // the stored title and more text are cleared and saved. Equal ids or the
		    			 // literal text "null" leave everything unchanged.
		    			 if(UpdateInfo.strLastMaxId!=null && UpdateInfo.strMaxId!=null && !UpdateInfo.strLastMaxId.equals("null") && !UpdateInfo.strMaxId.equals("null") 
		    					 && Integer.parseInt(UpdateInfo.strLastMaxId) < Integer.parseInt(UpdateInfo.strMaxId)){
		    				 UpdateInfo.strLastMaxId = UpdateInfo.strMaxId;
			    			 UpdateInfo.strTitle = null;
			    			 UpdateInfo.strMore = null;
			            	 UpdateInfo.saveInfo(NewsActivity.this);		            	
		    			 }	
		    		 }else{
		    			 if(UpdateInfo.strLastEnMaxId!=null && UpdateInfo.strEnMaxId!=null && !UpdateInfo.strLastEnMaxId.equals("null") && !UpdateInfo.strEnMaxId.equals("null") 
		    					 && Integer.parseInt(UpdateInfo.strLastEnMaxId) < Integer.parseInt(UpdateInfo.strEnMaxId)){
		    				 UpdateInfo.strLastEnMaxId = UpdateInfo.strEnMaxId;
			    			 UpdateInfo.strEnTitle = null;
			    			 UpdateInfo.strEnMore = null;
			            	 UpdateInfo.saveInfo(NewsActivity.this);
		    			 }
		    		 }
    	    	 }
    	     }
    	 }; 
    	 webView.setWebViewClient(webViewClient);
    	 // Each override here only calls the default WebChromeClient behaviour.
    	 webView.setWebChromeClient(new WebChromeClient() {
    		 @Override
    		 public boolean onJsAlert(WebView view, String url, String message,  android.webkit.JsResult result){
    			 return super.onJsAlert(view, url, message, result);
    		 }
    		 @Override
    		 public boolean onJsBeforeUnload(WebView view, String url,  String message, android.webkit.JsResult result) {
    			 return super.onJsBeforeUnload(view, url, message, result);
    		 }
    		 @Override
    		 public boolean onJsConfirm(WebView view, String url, String message,  android.webkit.JsResult result) {
    			 return super.onJsConfirm(view, url, message, result);
    		 }
    		 @Override
    		 public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,   android.webkit.JsPromptResult result) {
    			 return super.onJsPrompt(view, url, message, defaultValue, result);
    		 }
    		 @Override	
    		 public void onReceivedIcon(WebView view, Bitmap icon) {
    			 super.onReceivedIcon(view, icon);
    		 }
    		 @Override
    		 public void onReceivedTouchIconUrl(WebView view, String url,  boolean precomposed) {
    			 super.onReceivedTouchIconUrl(view, url, precomposed);
    		 }
    		 @Override
    		 public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    			 super.onShowCustomView(view, callback);
    		 }
    		 
    	 });
    	 // The query keys built here (i, u, bn, al, pid, psv) are the same markers that
    	 // shouldOverrideUrlLoading looks for, so links back to this page stay inside the app.
    	 StringBuffer strBuf = new StringBuffer();
    	 strBuf.append("http://notices.example/admin/notice/notice_info.php");
    	 strBuf.append("?i=");
    	 strBuf.append(UpdateInfo.imei);
    	 strBuf.append("&u=");
    	 strBuf.append(UpdateInfo.uid);
    	 strBuf.append("&bn=");
    	 strBuf.append(UpdateInfo.platformId);
    	 strBuf.append("&al=");
    	 strBuf.append(UpdateInfo.alnum);
    	 strBuf.append("&pid=");
    	 strBuf.append(UpdateInfo.pid);
    	 strBuf.append("&psv=");
    	 strBuf.append(Global.getAppVersion(this));
    	 Locale locale = this.getResources().getConfiguration().locale;
    	 // The country code of the locale, compared case-insensitively, picks the language: "CN"
    	 // gives lang=cn and every other country gives lang=en.
    	 String language = locale.getCountry();
    	 if (language.equalsIgnoreCase("cn")) {
    		 strBuf.append("&lang=");
   	    	 strBuf.append("cn"); 
    	 } else {
    		 strBuf.append("&lang=");
    	     strBuf.append("en"); 
    	 }
    	 strBuf.append("&nid=");
    	 // nid carries the last seen id from the same locale group as lang.
    	 if(language.equalsIgnoreCase("cn"))
    		 strBuf.append(UpdateInfo.strLastMaxId); 
    	 else
    		 strBuf.append(UpdateInfo.strLastEnMaxId);
		 // The dialog is created every time but shown only for an online load; onPageFinished
		 // dismisses it.
		 loading_dialog = new ProgressDialog(this);		     		     
		 // Online loads the remote URL under the dialog. Offline without a cache loads the asset
		 // page. Offline with a cached view loads nothing and keeps that view's page as it is.
		 if(HttpConn.networkAvailable || mustLoad){
			if(HttpConn.networkAvailable){
			    webView.loadUrl(strBuf.toString());
		        loading_dialog.setTitle(R.string.wallpaper_news_title);
		        loading_dialog.setMessage(this.getString(R.string.button_web_loading));
				loading_dialog.setOnKeyListener(this);
		        loading_dialog.show();
			}else{
				if(Global.isChineseLocale(this)){
					webView.loadUrl("file:///android_asset/news_cn.html");
				}else{
					webView.loadUrl("file:///android_asset/news_en.html");
				}
			}
		 }
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Stores 11 while this screen is in front; the back key resets it to 0.
    	WeatherApp.lastScreen = 11;
    	Global.analyticsOnResume(this);
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	Global.analyticsOnPause(this);
    }
    
    @Override
    protected void onDestroy(){
    	// Removes the receiver that onCreate registered, so no dialog broadcasts reach this
    	// activity after it is destroyed.
    	unregisterReceiver(newsActReceiver);
    	super.onDestroy();
    }
    
    /**
     * Download requests from the page are accepted and nothing is done with them.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private static boolean isNoticeHost(String url){
    	if(url == null)
    		return false;
    	Uri uri = Uri.parse(url);
    	Uri notice = Uri.parse("http://notices.example/admin/notice/notice_info.php");
    	return notice.getScheme().equalsIgnoreCase(uri.getScheme())
    			&& notice.getHost().equalsIgnoreCase(uri.getHost());
    }
    
    // Calls the setter reflectively so a missing method is silently ignored
    private void setOverviewMode(WebSettings mWebSettings,boolean value){
    		try{
			Method m = WebSettings.class.getMethod("setLoadWithOverviewMode",new Class[] { boolean.class });  
    		m.invoke(mWebSettings,new Object[] { value });  
    		}catch(Exception e){
    		}   
    	}
    
    /**
     * Each action is turned into a Global dialog call, and any exception from those calls is
     * ignored. Both AddCity actions default "type" to 2; the D variant and the select dialog run
     * only when Global.getMyLocationStatus returns true.
     */
    private BroadcastReceiver newsActReceiver = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent){
    		String action = intent.getAction();
    		if(action.equals("showToAddCityActS")){
    			int type = intent.getIntExtra("type", 2);
    			try{
    				Global.showToAddCityActS(NewsActivity.this, type);
    			}catch (Exception e) {
    			}
    		}else if(action.equals("showToAddCityActD")){
    			if(Global.getMyLocationStatus(NewsActivity.this)){
	    			int type = intent.getIntExtra("type", 2);
	    			try{
	    				Global.showToAddCityActD(NewsActivity.this, type);
	    			}catch (Exception e) {
	    			}
    			}
    		}else if(action.equals("showSelectCityAlertDialog")){
    			if(Global.getMyLocationStatus(NewsActivity.this)){
		    		String[] cityStrings = intent.getStringArrayExtra("strings");
		    		try{
		    			Global.showSelectAlert(NewsActivity.this, cityStrings);
		    		}catch(Exception pEx){
		    		}
    			}
    		}else if(action.equals("closeTheAlertDialog")){
    			Global.closeAlert();
    		}
    	}
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back always finishes the activity and consumes the key, so it never steps back through
    	// WebView history or from webView2 to the main view.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		WeatherApp.lastScreen = 0;
    		finish();
    		return true;
    	}else{
    		return super.onKeyDown(keyCode, event);
    	}
    }

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every key pressed in the progress dialog to the dialog's default
		// handling.
		return false;
	}

	
}
