package com.pellanex.goweather;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;
import com.pellanex.goweather.service.HttpConn;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import org.xmlpull.v1.XmlPullParserException;

public class WeatherApp extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
		View.OnClickListener, Animation.AnimationListener, Handler.Callback,
		ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
		WeatherNow.IEventListener, WeatherForecast.IEventListener,
		ContextMenuManager.OnContextListener, AdFoldingView.FoldingListener {
	private boolean isClickCheck = false;
	class RegAndUpdateThread extends Thread{
		ProfileParser parser;
		int iType = 0;
		public RegAndUpdateThread(int iType) {
			super();
			this.iType = iType;
		}

		@Override
		public void run() {
			StringBuffer sb = new StringBuffer();
			try{
				sb.append("http://update.example/xmedia/j-check_anwth.php?");
				sb.append("i=");
				sb.append(UpdateInfo.imei);
				sb.append("&u=");
				sb.append(UpdateInfo.uid);
				sb.append("&bn=");
				sb.append(UpdateInfo.platformId);
				sb.append("&al=");
				sb.append(UpdateInfo.alnum);
				sb.append("&pid=");
				sb.append(UpdateInfo.pid);
				sb.append("&psv=");
				sb.append(Global.getAppVersion(WeatherApp.this));
				if (Global.isChineseLocale(WeatherApp.this)) {
					sb.append("&lang=");
					sb.append("cn");
				} else {
					sb.append("&lang=");
					sb.append("en");
				}
				sb.append("&spv=");
				sb.append(Global.iSearchPvButtonClickNum);
				sb.append("|");
				sb.append(Global.iSearchPvMoreNum);
				sb.append("|");
				sb.append(Global.iSearchPvButtonValidResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvMoreValidResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvButtonNoResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvMoreNoResultNum);
				sb.append("|");
				sb.append(Global.iSearchPvAddCityNum);
				sb.append("|");
				sb.append("&nid=");
				if (Global.isChineseLocale(WeatherApp.this)) {
					sb.append(UpdateInfo.strLastMaxId);
				} else {
					sb.append(UpdateInfo.strLastEnMaxId);
				}
				sb.append("&updateerrorpv=");
				sb.append(UpdateInfo.net);
				sb.append("|");
				sb.append(UpdateInfo.up);
				
				sb.append("&gpspv=");
				sb.append("|");
				sb.append(Global.iGPSLocateSucNum);
				sb.append("|");
				sb.append(Global.iGPSGoogleSucNum);
				sb.append("|");
				sb.append(Global.iGPSGoogleFailNum);
				sb.append("|");
				sb.append(Global.iGPSCoordFailNum);
				sb.append("|");
				sb.append(Global.iGPSNetworkFailNum);
				sb.append("|");
				sb.append(Global.iGPSServerFailNum);
				
				HttpConn.checkNetwork(WeatherApp.this);
				if (!HttpConn.networkAvailable) {
					hActionDelay.sendEmptyMessage(7);
					return;
				}
				
				try {
					HttpURLConnection con = getURLConnection(sb.toString());
					con.setRequestProperty("User-Agent", HttpConn.userAgent);
					con.setRequestProperty("Accept", "application/vnd.wap.xhtml+xml, "
						      + "application/xml, text/vnd.wap.wml, text/html,"
						      + " application/xhtml+xml, image/jpeg;q=0.5, "
						      + "image/png;q=0.5, image/gif;q=0.5, image/*;q=0.6, "
						      + "video/*, audio/*, */*;q=0.6");
					con.setDoInput(true);
					con.connect();
					InputStream in = con.getInputStream();
					// the response is gzipped if any encoding header names gzip
					boolean gzip = false;
					for (Iterator<String> it = con.getHeaderFields().keySet().iterator(); it.hasNext();) {
						String key = it.next();
						if (key != null && (key.equalsIgnoreCase("Content-Encoding")
								|| key.equalsIgnoreCase("X_Enc"))) {
							String value = con.getHeaderField(key);
							if (value.indexOf("gzip") != -1 || value.indexOf("x-gzip") != -1) {
								gzip = true;
							}
						}
					}
					parser = new ProfileParser();
					if (gzip) {
						parser.parser(new GZIPInputStream(in));
					} else {
						parser.parser(in);
					}
				}catch(Exception e){
					if (parser == null) {
						parser = new ProfileParser();
					}
					parser.parser(Global.getInputstream(sb.toString()));
				}
					//重置GPS统计PV
					Global.resetGPSPv();
					Global.saveGPSPv(WeatherApp.this);
					//重置升级出错数据
					UpdateInfo.net = 0;
					UpdateInfo.up = 0;
			}catch(Exception e){
				boolean isSRSucc = false;
				if (e instanceof XmlPullParserException) {
					try {
						HttpConn conn = new HttpConn();
						InputStream in = conn.doRequest(sb.toString(),
								"GET", null, null, null, null, null);
						parser = new ProfileParser();
						parser.parser(in);
					} catch (Exception ex) {
						
					} 
					isSRSucc = true;
				}	
				if(iType == 0 && !isSRSucc){
					hActionDelay.sendEmptyMessage(7);
				}
			}
			UpdateInfo.saveInfo(WeatherApp.this);
			if(UpdateInfo.updatetype == 2){
				if ((UpdateInfo.unNotice
						&& UpdateInfo.lastVersion.equals(UpdateInfo.newVersion)
						&& !isClickCheck)) {
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = UpdateInfo.updateDesp;
					hActionDelay.sendMessage(msg);
					if (!UpdateInfo.lastVersion.equals(UpdateInfo.newVersion)) {
						UpdateInfo.unNotice = false;
					}
					UpdateInfo.lastVersion = UpdateInfo.newVersion;
					UpdateInfo.saveInfo(WeatherApp.this);
					isClickCheck = false;
				}
			//强制升级
			}else if (UpdateInfo.updatetype == 1) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = UpdateInfo.updateDesp;
				hActionDelay.sendMessage(msg);
				Global.setForceExit(true);
			} else if(UpdateInfo.updatetype == 3){
				if (iType == 0) {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = Global.getString(WeatherApp.this, R.string.no_newverson);
					hActionDelay.sendMessage(msg);
				}else{
					if(Global.isForceExit()){
						Intent intent = new Intent("com.pellanex.goweather.unforceexit");
						sendBroadcast(intent);
						Global.setForceExit(false);
					}
				}
			}else{
				hActionDelay.sendEmptyMessage(14);
			}
		}
		
	}
	
	private ServiceConnection connection;

	private Handler hActionDelay;
	
}
