package com.pellanex.goweather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Proxy;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.PlaceInfo;
import com.pellanex.goweather.data.Plugin;
import com.pellanex.goweather.data.ThemeListAdapter;
import com.pellanex.goweather.data.ThemeListItem;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.ui.PopupMenu;
import com.pellanex.goweather.ui.PopupMenuItem;
import com.pellanex.goweather.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Back-key presses on dialogs go through onKey, which sets the static stop flag shared by every
 * instance of this activity.
 */
public class ThemeSettingActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnKeyListener {
    private ThemeListAdapter mAdapter;
    private GridView mGridView;

    private PopupMenu mPopupMenu;
    static boolean stop=false;
    private List<ThemeListItem> list;
    private List<PackageInfo> packageInfos;
    private List<Plugin> web_plugins;
    private List<Plugin> plugins;
    private List<Plugin> plugins2;
    private List<String> urlList3;
    private List<String> urlList4;
    private int mTheme;
    private int mPosition;
    private ProgressDialog loading_dialog;
    private ProgressDialog loading_dialog2;
    private ProgressDialog loading_video_dialog;
    private AppChangeBroadcastReceiver receiver;
    
    Toast toast1;
    
    String themeType="video_theme";

    /**
     * Only one action is offered per theme. A missing theme gets Download (101) even if it is also
     * marked for update. An installed theme gets Update (102) when flagged, otherwise Apply (100).
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        
        ThemeListItem item = (ThemeListItem) mAdapter.getItem(position);
        if (item != null) {
            mPopupMenu.setPos(view.getLeft() + view.getWidth() / 2,
                    view.getTop() + view.getHeight() / 2);
            mPopupMenu.removeAllItems();
            // The position and id are kept so the popup menu's later selection can refer to the
            // tapped theme. The id is narrowed to int.
            mPosition = position;
            mTheme = (int) id;
            if (item.getIsNotFound()) {
                mPopupMenu.addMenuItem(new PopupMenuItem(101,
                        R.drawable.zpopupmenu_download, R.string.theme_download));
            } else if (!item.getIsUpdate()){
                mPopupMenu.addMenuItem(new PopupMenuItem(100,
                        R.drawable.zpopupmenu_apply, R.string.theme_apply));
            } else {
                mPopupMenu.addMenuItem(new PopupMenuItem(102,
                        R.drawable.zpopupmenu_update, R.string.theme_update_shop));
            }
            mPopupMenu.show();
        }
    }
    

    /**
     * When the platform reports a default proxy host, the connection is routed through it as an
     * HTTP proxy.
     */
    private HttpURLConnection getURLConnection(String url) throws Exception {
        java.net.Proxy proxy = null;
        HttpURLConnection con;
        if (Proxy.getDefaultHost() != null) {
            proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy
                    .getDefaultHost(), Proxy.getDefaultPort()));
            con = (HttpURLConnection) new URL(url).openConnection(proxy);
        } else {
            con = (HttpURLConnection) new URL(url).openConnection();
        }
        return con;
    }


	/**
	 * Returns an empty list when every fetch attempt fails. A missing JSON key, or a non-numeric
	 * id or version, throws instead of being skipped.
	 */
	public List<Plugin> getPlugins(String url) throws Exception {
		List<Plugin> list=new ArrayList<Plugin>();		
		String s = null;
		XmlPullParserFactory.newInstance().newPullParser();

		InputStream is = null;
		Exception error = null;
		try {
			HttpConn.checkNetwork(this);
		} catch (Exception e) {
			error = e;
		}
		// The direct request runs only if the network check passed. If it fails,
		// Global.getInputstream is tried, and its failure is kept in error.
		if (error == null) {
			try {
				HttpURLConnection con = getURLConnection(url);
				con.setRequestProperty("User-Agent", HttpConn.userAgent);
				con.setRequestProperty("Accept","application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml," 
								   		+" text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, " 
								   		+"image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				boolean bgzip = false;
				// HttpURLConnection lists the status line under a null key, so null keys are
				// skipped. Either the standard header or X_Enc can announce gzip.
				Iterator<String> iter = con.getHeaderFields().keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key != null) {
						if (key.equalsIgnoreCase("Content-Encoding")
								|| key.equalsIgnoreCase("X_Enc")) {
							if (con.getHeaderField(key).indexOf("gzip") != -1
									|| con.getHeaderField(key).indexOf("x-gzip") != -1) {
								bgzip = true;
							}
						}
					}
				}
				if (bgzip)
					s = Global.readInputStream(new GZIPInputStream(is));
				else
					s = Global.readInputStream(is);

			} catch (Exception e) { /* Just go another way */
				try {
					s = Global.readInputStream(Global.getInputstream(url));
				} catch (Exception ex) {
					error = ex;
				}
			}
		}
		// A third attempt through HttpConn.doRequest is made only for an XmlPullParserException;
		// its failure leaves s unchanged.
		if (error instanceof XmlPullParserException) {
			try {
				is = new HttpConn().doRequest(url, "GET", null, null, null, null, null);
				s = Global.readInputStream(is);
			} catch (Exception e1) { /* No error deal */
			}
		}
		if (is != null)
			is.close();
		
		if (s != null) {
	            new PlaceInfo(2);
	            JSONObject result = new JSONObject(s);
	        	// Each element of "info" becomes one Plugin with a single download URL. The values
	        	// are read as strings and parsed, e.g. "3" becomes id 3 and "1.2" becomes version
	        	// 1.2f.
	        	JSONArray jsonArray = result.getJSONArray("info");	        	
	        	for (int i = 0; i < jsonArray.length(); ++i) {
	        		JSONObject o = jsonArray.getJSONObject(i);
	            	List<String> list_4=new Vector<String>();
		        	Plugin plugin=new Plugin();
		        	plugin.setId(Integer.parseInt(o.getString("id")));
		        	plugin.setApp_name(o.getString("app_name"));
		        	plugin.setPk_name(o.getString("pk_name"));
		        	plugin.setVersion(Float.parseFloat(o.getString("version")));
		        	list_4.add(o.getString("url"));
		        	plugin.setImage_download_url(o.getString("img"));
		        	plugin.setSize(o.getString("space"));
		        	plugin.setMustPay(o.getString("payable"));
		        	plugin.setPreviewImgUrl(o.getString("previewimg"));
		        	plugin.setMinVersion(o.getString("browser_version"));
		        	plugin.setApk_download_url(list_4);
		        	list.add(plugin);
	        	}
        } /* load sucess end. */
		return list;
	}
	/**
	 * Uses the same fallback order as getPlugins but streams the body straight into file.
	 */
	public void getImage(String url, String file) throws Exception {
		InputStream is = null;
		Exception error = null;
		try {
			HttpConn.checkNetwork(this);
		} catch (Exception e) {
			error = e;
		}
		if (error == null) {
			try {
				HttpURLConnection con = getURLConnection(url);
				con.setRequestProperty("User-Agent", HttpConn.userAgent);
				con.setRequestProperty("Accept","application/vnd.wap.xhtml+xml, application/xml, text/vnd.wap.wml," 
								   		+" text/html, application/xhtml+xml, image/jpeg;q=0.5, image/png;q=0.5, " 
								   		+"image/gif;q=0.5, image/*;q=0.6, video/*, audio/*, */*;q=0.6");
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				boolean bgzip = false;
				Iterator<String> iter = con.getHeaderFields().keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					if (key != null) {
						if (key.equalsIgnoreCase("Content-Encoding")
								|| key.equalsIgnoreCase("X_Enc")) {
							if (con.getHeaderField(key).indexOf("gzip") != -1
									|| con.getHeaderField(key).indexOf("x-gzip") != -1) {
								bgzip = true;
							}
						}
					}
				}
				if (bgzip)
					saveAsFile(new GZIPInputStream(is),new File(file));
				else
					saveAsFile(is, new File(file));

			} catch (Exception e) { /* Just go another way */
				try {
					saveAsFile(Global.getInputstream(url),new File(file));
				} catch (Exception ex) {
					error = ex;
				}
			}
		}
		if (error instanceof XmlPullParserException) {
			try {
				is = new HttpConn().doRequest(url, "GET", null, null, null, null, null);
				saveAsFile(is, new File(file));
			} catch (Exception e1) { 
				// A file left partly written by the failed last attempt is removed so no truncated
				// image remains.
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		if (is != null)
			is.close();
	}
	/**
	 * Save InputStream to file.
	 * @param is
	 * @param file
	 * @throws Exception
	 */
	public static void saveAsFile(InputStream is, File file) throws Exception {
		FileOutputStream os = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int r = 0;
		while((r = is.read(buffer)) != -1) {
			os.write(buffer, 0, r);
		}
		os.close();
		is.close();
	}
	/**
	 * Opens url in a browser when no Play Store activity can handle the package; otherwise opens
	 * its Play Store details page.
	 */
	public void market(String packname, String url){
		if(!hasMarket(packname)){
			Util.gotoUrl(this, url);
		}else{
			downAPK(packname);
		}
	}
	public boolean hasMarket(String packname){
	     String desc = "market://search?q=" + packname;
	     Uri uri = Uri.parse(desc);
	     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	     intent.setPackage("com.android.vending");//The GooglePlay's  package name is "com.android.vending".
	     intent.addCategory(Intent.CATEGORY_DEFAULT);
	     // True only if the Play Store package has at least one activity resolving a market search
	     // for this package.
	     List<ResolveInfo> localList = getPackageManager().queryIntentActivities(intent, 0);
	     if ((localList == null) || (localList.size() == 0))
	     {
	       return false;
	     }else
	    	 return true;
	}
	private void downAPK(String packname) 
    {
        String uri = "market://details?id=" + packname;
        Uri localUri = Uri.parse(uri);
        Intent intent = new Intent("android.intent.action.VIEW", localUri);
		final Activity a = this;
        if (a != null) 
        {
            try
            {
                intent.setPackage("com.android.vending");//The GooglePlay's  package name is "com.android.vending".
                // Any failure to start the Play Store is swallowed, so the user gets no feedback.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                a.startActivity(intent);
            }
             catch (Exception localException){}
        }        
    }
    @Override    
    protected void onStart() 
    {        
        super.onStart();        
    }
    @Override
    protected void onResume() {        
        log("tab_child onResume");
        super.onResume();
        // The theme type is re-read on every resume, so a changed launch intent is picked up
        // before show runs.
        themeType = getIntent().getStringExtra("themetype");

        // Plugins installed while the user was away are marked as present. The flag is only ever
        // set here, never cleared.
        if(plugins!=null)
        for (int i = 0; i < plugins.size(); i++) {
        	if(!plugins.get(i).isIshad())
        		if(Global.isApkExist(this, plugins.get(i).getPk_name())){
        			plugins.get(i).setIshad(true);
        		}
        }
        show(themeType);
    }

    
    
	@Override
	protected void onDestroy() {
		log("tab_child onDestroy");

		unregReceiver(this);
		if(mAdapter!=null)
			mAdapter.clear();
		if(list!=null){
			list.clear();
			list=null;
		}
		if(loading_dialog!=null){
			loading_dialog.dismiss();
			loading_dialog=null;
		}
		if(loading_dialog2!=null){
			loading_dialog2.dismiss();
			loading_dialog2=null;
		}
		if(loading_video_dialog!=null){
			loading_video_dialog.dismiss();
			loading_video_dialog=null;
		}
		if(mGridView!=null){
			mGridView=null;
		}
		if(packageInfos!=null){
			packageInfos.clear();
			packageInfos=null;
		}
		if(plugins!=null){
			plugins.clear();
			plugins=null;
		}
		if(plugins2!=null){
			plugins2.clear();
			plugins2=null;
		}
		if(toast1!=null){
			toast1.cancel();
			toast1=null;
		}

		if(urlList3!=null){
			urlList3.clear();
			urlList3=null;
		}
		if(urlList4!=null){
			urlList4.clear();
			urlList4=null;
		}
		if(web_plugins!=null){
			web_plugins.clear();
			web_plugins=null;
		}
		System.gc();
		super.onDestroy();
	}
    @Override
    protected void onStop() {        
        log("tab_child onStop");
        super.onStop();
    }
    @Override
    protected void onPause() {        
        log("tab_child onPause");
        super.onPause();
    }
    
    void log(String msg){
    }

    
    public void unregReceiver(Context c) {
       c.unregisterReceiver(receiver);       
    }
    
     
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	// Only the first back press dismisses the dialog, because stop stays true afterwards.
    	// Returning false lets the default key handling continue.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		if (!stop) {
    			stop = true;
    			dialog.dismiss();
    		}
    	} 
    	return false;
    }
	public boolean isExistInList(List<Plugin> plugins ,String pk_name){
		// A null or empty list counts as not found. Matching is exact, case-sensitive package name
		// equality.
		if(plugins==null||plugins.size()<=0) return false;
		for(int i=0;i<plugins.size();i++){
			if(plugins.get(i).getPk_name().equals(pk_name))
				return true;
		}
		return false;
	}
	
	
	public void show_dialog(int p,int titl,int res_text1,int res_text2,final String currentBackground){
    	LayoutInflater factory = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		View view2 = factory.inflate(R.layout.upgradeinfo_layout, null);  
		builder.setView(view2);
		TextView version_info = (TextView) view2.findViewById(R.id.upgrade_text);  
		// p is a string resource id, not literal text.
		version_info.setText(p);
		builder.setTitle(this.getString(titl));
		builder.setPositiveButton(res_text1,new DialogInterface.OnClickListener(){
			// Confirming sets the current and the last background to the same value and flags the
			// app so the change is applied.
			public void onClick(DialogInterface arg0,int arg1){ 
				Global.strCurrentBackground=currentBackground;
				Global.strLastBackground=currentBackground;
				WeatherApp.setBChanged(true);
			}
		});
		builder.setNegativeButton(res_text2,new DialogInterface.OnClickListener(){    
			public void onClick(DialogInterface dialog, int whichButton){
			}
		}); 
		Dialog d=builder.create();
		d.show();
    }
}
