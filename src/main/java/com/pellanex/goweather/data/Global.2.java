package com.pellanex.goweather.data;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.pellanex.goweather.R;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.util.Util;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Global {
	
	public static int iBugType = -1;
	
    public static int getBugType() {
		return iBugType;
	}

	public static void setButType(int bugType) {
		Global.iBugType = bugType;
	}
	
	// 通知提醒默认城市
    private static int iCurNotificationCity=0;
    private static int iCurEnglishNotificationCity=0;
   

    private static int iCurWallpaperCity=0;
    private static int iCurEnglishWallpaperCity=0;
   

    private static int iCurWidgetCity=0;
    private static int iCurEnglishWidgetCity=0;
    

    private static boolean enableMyLocation=false;
    private static String curCityName="正在定位...";
    private static String curCityYahooCode="";
    private static String curEnCityName="Locating...";
    private static String curEnCityYahooCode="";
    public static int iSettingWidgetForcastNum=4;
    public static String strCurrentBackground = "";
    public static String strCurrentPaperBackground = "";
    static String strSettingTextDisplayPosition="top";
 
    public static String strCurrentWidgetSkin = "";
    public static String strCurrentThemeSkin = "";
 
    static boolean isFirst = true;
    
    public static boolean getMyLocationStatus(Context context){
    	enableMyLocation=Global.loadBooleanSetting(context, "enableMyLocation", false);
    	return enableMyLocation;
    }
    
    public static String getCurCityName(Context context){
    	if(Global.isChineseLocale(context)){
    		curCityName=Global.loadStringSetting(context, "curCityName", "正在定位...");
    		return curCityName;
    	}else{    		
    		curEnCityName=Global.loadStringSetting(context, "curEnCityName", "Locating...");
    		return curEnCityName;
    	}
    	
    }
    
    
    public static void setCurCityName(String name,Context context){
    	if(Global.isChineseLocale(context)){
    		curCityName=name;
    		Global.saveStringSetting(context, "curCityName", curCityName);
    	}else{
    		curEnCityName=name;
    		Global.saveStringSetting(context, "curEnCityName", curEnCityName);
    	}
    }
    
    public static String getCurCityYahooCode(Context context){
    	if(Global.isChineseLocale(context)){
    		curCityYahooCode=Global.loadStringSetting(context, "curCityYahooCode", "");
    		return curCityYahooCode;
    	}else{
    		curEnCityYahooCode=Global.loadStringSetting(context, "curEnCityYahooCode", "");
    		return curEnCityYahooCode;
    	}
    }
    
    public static void setCurCityYahooCode(String code,Context context){
    	if(Global.isChineseLocale(context)){    	
    		curCityYahooCode=code;
    		Global.saveStringSetting(context, "curCityYahooCode", curCityYahooCode);
    	}else{
    		curEnCityYahooCode=code;
    		Global.saveStringSetting(context, "curEnCityYahooCode", curEnCityYahooCode);
    	}
    }
    
    public static int getICurNotificationCity(Context context){
    	if(Global.isChineseLocale(context)){
    		return iCurNotificationCity ;
    	}else{
    		return iCurEnglishNotificationCity;
    	}
    }
    
    public static void setICurNotificationCity(Context context, int index){
    	if(Global.isChineseLocale(context)){
    		Global.iCurNotificationCity = index;
    	}else{
    		iCurEnglishNotificationCity = index;
    	}
    	Global.saveCityList(context);

		
    }
    
    public static int getICurWallpaperCity(Context context){
    	if(Global.isChineseLocale(context)){
    		return iCurWallpaperCity ;
    	}else{
    		return iCurEnglishWallpaperCity;
    	}
    }
    
    public static void setICurWallpaperCity(Context context, int index){
    	if(Global.isChineseLocale(context)){
    		Global.iCurWallpaperCity = index;
    	}else{
    		iCurEnglishWallpaperCity = index;
    	}
		Global.saveCityList(context);

    }
    
    public static int getICurWidgetCity(Context context){
    	if(Global.isChineseLocale(context)){
    		return iCurWidgetCity;
    	}else{
    		return iCurEnglishWidgetCity;
    	}
    }
    
    public static void setICurWidgetCity(Context context,int index){
    	if(Global.isChineseLocale(context)){
    		Global.iCurWidgetCity = index;
    	}else{
    		iCurEnglishWidgetCity = index;
    	}
    	Global.saveCityList(context);

    }
    
    public static int getISettingWidgetForcastNum() {
		return iSettingWidgetForcastNum;
	}

	public static void setISettingWidgetForcastNum(int iSettingWidgetForcastNum,Context mainActivity) {
		Global.iSettingWidgetForcastNum = iSettingWidgetForcastNum;
	    Global.saveIntSetting(mainActivity, "iSettingWidgetForcastNum", Global.iSettingWidgetForcastNum);
	}
	
	public static String getStrSettingTextDisplayPosition() {
		return strSettingTextDisplayPosition;
	}

	public static void setStrSettingTextDisplayPosition(
			Context context, String strSettingTextDisplayPosition) {
		Global.strSettingTextDisplayPosition = strSettingTextDisplayPosition;
	    Global.saveStringSetting(context, "strSettingTextDisplayPosition", Global.strSettingTextDisplayPosition);
	}
	
	// Reference coordinates; longitude[i] pairs with latitude[i]
	static double[] longitude = new double[] {
		116.408, 121.445, 117.246, 106.549, 82.974, 129.611, 130.364,126.991, 123.418, 
		121.576, 122.278, 102.429, 109.809,110.023, 101.07, 114.498, 116.719, 114.42, 112.927, 
		111.454,112.228, 98.424, 107.747 ,106.247, 117.204, 111.983, 107.006, 105.277, 101.228,
		107.909, 113.103, 112.417, 108.591, 108.32 ,115.518, 91.460, 97.081,101.36, 106.681, 
		106.247,119.167,  114.53, 120.749, 115.816, 118.150, 104.727, 116.676, 103.793, 110.277, 
		109.447, 126.979, 139.702, 135.494, 130.407,103.3,101.25,100.18,105.3,106.24,96.6,102.22,
		106.28,51.15,77.7,72.3,73.6,37.1,69.1,79.3,69.7, 
		-114.433, -95.800,  -118.212, -121.113, -117.685, -112.060,-109.248, -111.928, -112.104,
		-111.489, -110.742,  -107.446, -104.018,-99.624, -98.261,-90.483,  -100.898, -102.436, -102.919, 
		-98.349, -94.702, -93.955 ,-97.866, -97.382, -98.569, -92.109, -89.824 ,-91.845,   -89.384, 
		 -89.340, -86.879, -86.308, -86.660,   -84.155, -81.474, -80.859, -75.541,-97.646, -91.406,
		 -75.322,-78.266, -78.090, -75.629,   -69.433, -70.092, -70.795, -72.158, -64.511,
		-54.184,-51.196,-47.900,-42.802,-39.946,-43.901,-53.920,
		15.424,24.038,15.029,-6.547,-2.460,-1.757,2.504,4.877,7.646,8.920,8.041,6.372,-6.811,-3.559,
		-6.679,7.866,13.315,16.655,23.422,27.114,21.005,20.742,27.290,13.710,22.236,32.080,36.035,
		43.769,47.504,51.328,73.168,68.862,65.390,71.586,77.299,73.828,74.267,78.662,86.220,36.518,
		43.593,49.57,54.931,61.831,87.626,
		147.480,148.271,150.732,152.050,151.831,150.864,149.721,145.502,139.306,116.411,
		-7.294,-10.195,3.339,-0.966,8.613,16.435,13.447,20.830,18.369,28.037,18.017,
		15.468,22.763,20.566,29.003,25.224,33.310,28.212,27.949,46.757
	};
	static double[] latitude = new double[] {
		39.904,31.213,39.117,29.581,46.747,44.579,46.796,46.632,41.799,38.944,40.686,
		23.706,40.657,39.825,30.590,38.042,39.524,36.270,37.135,36.629,38.829,38.095,
		35.902,36.093,24.310,27.750,26.498,26.803,25.038,22.049,36.187,39.315,34.328,
		32.320,35.565,29.150,31.387,34.440,35.542,36.093,34.599,30.270,30.758,32.910,
		25.070,31.475,23.355,25.487,25.281,18.289,37.544,35.684,34.687,33.578,1.100,
		3.500,13.270,21.100,10.270,16.280,17.350,-7.540,35.240,28.210,18.340,33.250,
		24.310,41.120,6.33,34.180,54.724,55.924,46.679,43.580,36.031,32.842,
		47.428,43.929,39.130,35.353,30.221,28.420,25.878,23.039,18.895,15.580,46.619,41.442,
		35.317,30.486,45.951,41.771,38.925,33.979,29.113,45.614,42.065,38.754,35.029,30.297,
		41.672,39.266,33.431,33.760,28.459,43.484,41.277,18.437,16.594,6.053,-0.307,-7.362,
		-12.254,-17.644,-27.449,-34.125,-39.977,-32.694,-29.688,-23.322,-15.961,-5.266,
		-13.966,-19.932,-29.764, 
		60.457,61.438,57.207,53.304,53.435,52.429,48.690,45.675,52.214,49.639,46.800,45.767,
		42.293,40.413,37.926,44.933,52.855,45.798,50.345,55.379,47.368,45.026,44.933,42.163,
		41.475,40.044,38.238,39.909,35.889,32.916,42.228,40.145,34.343,30.334,77.299,24.367,
		20.920,14.604,27.215,55.603,54.546,54.851,57.302,55.751,54.444,
		-21.207,-23.684,-26.627,-28.574,-30.372,-32.101,-34.560,-38.065,-34.921,-31.765,
		15.792,10.055,14.093,7.188,11.436,8.233,4.039,6.402,1.493,2.108,0.0,
		-3.951,-0.703,-5.090,-4.302,-9.188,-12.125, -21.779,-29.458,-19.642
	};

	private static ArrayList<City> lstCity;

	public static ArrayList<PlaceInfo> lstCachedCity;

	public static int iDisplayColorFormat;

	public static int iDisplayDensity;

	public static int iAppStatusBarHeight;

	public static String strNotAvailable;

	private static Bitmap[] bmpTypeIcon;

	public static void init(final Context context,final boolean isFromSettings) {
		lstCity = new ArrayList<City>();
		if(isFirst){
			loadCityList(context);
			//默认城市
			if(getDefaultCityIdx()!=0){
				Global.reorderCityInList(Global.getDefaultCityIdx(),0,context);
				setICurWallpaperCity(context, 0);
				context.sendBroadcast(new Intent("com.pellanex.weather.textpositionchanged"));
				setICurNotificationCity(context, 0);
				context.sendBroadcast(new Intent("com.pellanex.goweather.notificationdefcity"));
				saveCityList(context);
			}
			String[] firsts=null;
			try{
				firsts=context.getFilesDir().list();
			    Runtime.getRuntime().exec("chmod 777 data/data/"+context.getPackageName());
				Runtime.getRuntime().exec("chmod 777 "+context.getFilesDir().getAbsolutePath());
			}catch(Exception e){
				
			}
			
			if(firsts!=null&&firsts.length>0){
				try{
					for(int i=0;i<firsts.length;i++){
						File tmpf=new File(context.getFilesDir().getAbsolutePath()+"/"+firsts[i]);
						Util.chModDir(tmpf);
					}					
				}catch(Exception e){
					
				}
			}		
			
			isFirst=false;
			String mCMD_CHMOD_ID_LOW="chmod 777 ";
			try{
			    Runtime.getRuntime().exec(mCMD_CHMOD_ID_LOW+"data/data/"+context.getPackageName()+"/cache");		
			}catch(Exception e){
				
			}
			try{
			    Runtime.getRuntime().exec(mCMD_CHMOD_ID_LOW+"data/data/"+context.getPackageName()+"/databases");		
			}catch(Exception e){
				
			}
			try{
			    Runtime.getRuntime().exec(mCMD_CHMOD_ID_LOW+"data/data/"+context.getPackageName()+"/shared_prefs");		
			}catch(Exception e){
				
			}
			
			context.getSharedPreferences("mobclick_agent_header_com.pellanex.goweather", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
			context.getSharedPreferences("mobclick_agent_state_com.pellanex.goweather", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
			
		}
		strNotAvailable = context.getResources().getString(R.string.data_not_available);
		if(!isFromSettings){
			bmpTypeIcon = new Bitmap[6];
		    bmpTypeIcon[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.sun);
			bmpTypeIcon[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloudsun);
			bmpTypeIcon[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dark_cloud);
			bmpTypeIcon[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.rain);
			bmpTypeIcon[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow);
			bmpTypeIcon[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.fog);
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			iDisplayDensity = dm.densityDpi;
			
			iDisplayColorFormat = wm.getDefaultDisplay().getPixelFormat();

			iAppStatusBarHeight = (int)context.getResources().getDimension(R.dimen.app_statusbar_height);
			getTutorialRes(context);
		}
		try{
			if(!HttpConn.hasNetReceiverRegistered(context))
				HttpConn.registerNetStateReceiver(context);
		} catch(Exception e) {

		}
		boolean r=Global.loadSetting(context);
		if(!r){
			Global.resetSetting(context);
		}
		
		if(!isUseVideoExist(context)){
			strCurrentBackground = "setting_no_night_video";
			Global.saveStringSetting(context, "strCurrentBackground", strCurrentBackground);
		}
		
		
		if(!isWidgetSkinExist(context, strCurrentWidgetSkin)){
			strCurrentWidgetSkin = "com.pellanex.goweather.default";
			Global.saveStringSetting(context, "strCurrentWidgetSkin", strCurrentWidgetSkin);
		}
		if(!isThemeSkinExist(context, strCurrentThemeSkin)){
			strCurrentThemeSkin = "com.pellanex.goweather.defaulttheme";
			Global.saveStringSetting(context, "strCurrentThemeSkin", strCurrentThemeSkin);
		}
		if(strCurrentPaperBackground==null || strCurrentPaperBackground.equals("")){
			strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
			Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
		}else{
			if((Global.isUseAnimateWallpaper()&&!Global.isWallpaperAnimateExist(context, strCurrentPaperBackground))||
			(!Global.isUseAnimateWallpaper()&&(!Global.isWallpaperExist(context, strCurrentPaperBackground)))){
				try {
					// Fall back to the first installed wallpaper listed in the plugin config
					String saveFile="plugins_w_ch.xml";
					if(isChineseLocale(context))
						saveFile="plugins_w_ch.xml";
					else
						saveFile="plugins_w_en.xml";
					
					String defFile="plugins_w_en.xml";
					if(isChineseLocale(context))
						defFile="plugins_w_en.xml";
					else
						defFile="plugins_w_ch.xml";
					
					if(!(new File(context.getFilesDir()+"/" + saveFile)).exists()) {
						saveFile=defFile;
					}
					List<Plugin> arrPlugIn1=ConfigUtils.readPluginInfos(context,saveFile); 					
					if(arrPlugIn1!=null&&arrPlugIn1.size() > 0) {
						for(int i = 0; i < arrPlugIn1.size(); i++) {
							if(Global.isAnimateWallpaperPKG(arrPlugIn1.get(i).getPk_name())){
								if(Global.isWallpaperAnimateExist(context, arrPlugIn1.get(i).getPk_name())){
									strCurrentPaperBackground = arrPlugIn1.get(i).getPk_name();
									Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
									break;
								}
							}else{
								if(Global.isWallpaperExist(context, arrPlugIn1.get(i).getPk_name())){
									strCurrentPaperBackground = arrPlugIn1.get(i).getPk_name();
									Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
									break;
								}
							}
						}
						if((!Global.isWallpaperAnimateExist(context, strCurrentPaperBackground))
							&&(!Global.isWallpaperExist(context, strCurrentPaperBackground))){
							strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
							Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
						}
					}else{
						strCurrentPaperBackground = "com.pellanex.goweather.livewallpaper_1";
						Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
					}
				} catch (Exception e) {
					strCurrentPaperBackground  = "com.pellanex.goweather.livewallpaper_1";
					Global.saveStringSetting(context, "strCurrentPaperBackground", strCurrentPaperBackground);
				}
			}
		}
		
		Global.isChineseLocale(context);
		if(loadSearchPv(context)==false){
			resetSearchPv();
		}

		if(loadGPSPv(context)==false){
			resetGPSPv();
		}	
		
		if(Global.lstCity.size()==0)
			loadCityList(context);
	}
	
	public static void initBMP(final Context context){
		bmpTypeIcon = new Bitmap[6];
	    bmpTypeIcon[0] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.sun);
		bmpTypeIcon[1] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.cloudsun);
		bmpTypeIcon[2] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.dark_cloud);
		bmpTypeIcon[3] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.rain);
		bmpTypeIcon[4] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.snow);
		bmpTypeIcon[5] = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.fog);
	}
	
	public static void loadCachedCity(final Context context) {
		if(lstCachedCity == null || lstCachedCity.size() == 0) {
			lstCachedCity = new ArrayList<PlaceInfo>();
			String[] arrTmp = null;
			try {
				arrTmp = context.getResources().getStringArray(R.array.cached_city);
			}catch (Exception e) {
				try{
					arrTmp = context.getResources().getStringArray(R.array.cached_city);
				} catch (Exception e1) {
					arrTmp = null;
				}
			}
			if(arrTmp != null) {
				for(int i=0; i<arrTmp.length; i++) {
					PlaceInfo pi = PlaceInfo.parse(arrTmp[i], 2);
					if(pi != null)
						lstCachedCity.add(pi);
				}
			}
		}
	}
	
	public static boolean isUseHDVideo() {
		return strCurrentBackground.equalsIgnoreCase("setting_hd_video") || 
		strCurrentBackground.equalsIgnoreCase("com.pellanex.android.VideoResources");
	}
	
	public static boolean isUseNightVideo(Context context) {
		return strCurrentBackground.equalsIgnoreCase("com.pellanex.nightvideo") ||
		strCurrentBackground.equalsIgnoreCase("setting_default_video");
	}

}
