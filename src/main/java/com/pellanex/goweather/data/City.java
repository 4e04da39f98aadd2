/*
 * Holds one city's weather: current conditions, a daily forecast list, text detail entries and
 * hourly entries. The data move between three forms: remote XML or JSON read by the nested
 * RemoteInfoParser, a binary .dat file written by serialize and read back by deserialize, and
 * display values that the getters convert to the user's units. The city type picks the stored
 * layout: type 2 keeps integer degrees, types 1 and 7 keep string degrees through the
 * serializeChina variants, and both end with the same shared tail of fields. refresh builds a
 * fresh City copy and gives it to a WeatherInfoLoader, and setData copies a filled City back into
 * this one. The static sContext is what the nested getters check for locale.
 */
package com.pellanex.goweather.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pellanex.goweather.StatusBarService;
import com.pellanex.goweather.service.WeatherInfoLoader;
import com.pellanex.goweather.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public  class City {

	private static final long REFRESH_DISTANCE = 1000 * 60 * 30;
	public String getZmCode() {
		return zmCode;
	}

	public void setZmCode(String zmCode) {
		this.zmCode = zmCode;
	}

	/**
	 * Filled from the "id" key in parseJson or the "zmw" tag in parse. It is written after the
	 * per-forecast dates and carried across refresh, refreshforWidget and setData.
	 */
	private String zmCode;
	/**
	 * Set only by deserialize, when at least one forecast entry was read, or copied from another
	 * City by setData. reset clears it, and none of the parsers here set it.
	 */
	private boolean bValid;
	/**
	 * The copy given to the running loader. cancel drops it, so an abandoned refresh is no longer
	 * referenced from this City.
	 */
	private City city_refresh;
	private WeatherInfoLoader loader;
	/**
	 * These lists are replaced whole by reset and by setData. setData assigns the other City's
	 * list objects, so after that call both Cities share the same lists.
	 */
	private ArrayList<DetailInfo> lstDetail;
	private ArrayList<ForecastInfo> lstForecast;
	private ArrayList<HourInfo> lstHour;
	private NowTimeInfo now;
	/**
	 * Text from the tz_num tag or key. serialize writes "0" when it is null, and deserialize falls
	 * back to "0" when the file ends before this field.
	 */
	private String timeOffset;
	private String name;
	private String code;
	private String updateTime;
	/**
	 * Selects the storage layout in serialize and deserialize: 2 uses integer degrees, 1 and 7 use
	 * string degrees, and any other value stores only the shared fields.
	 */
	private int iCityType;
	/**
	 * Starts true in both context constructors because no loader exists yet. refresh and
	 * refreshforWidget set it false after their own cancel call, and cancel sets it true again.
	 */
	private boolean bCancelled;
	public Context context;

	public City() {}

	/**
	 * Starts with empty data through reset and with updateTime set to Global.strNotAvailable. The
	 * context also overwrites the static sContext, which every City and nested info object shares
	 * for locale checks.
	 */
	public City(String _name, String _code, int _ctype,Context context) {
		name = _name;
		code = _code;
		updateTime = Global.strNotAvailable;
		iCityType = _ctype;
		reset();
		bCancelled = true;
		sContext = context ;
		this.context = sContext;
	}
	/**
	 * Holds the last context given to a context-taking constructor, null included.
	 * HourInfo.getWind, NowTimeInfo.getWind and DetailInfo.getDesp return raw text while it is
	 * null.
	 */
	public static Context sContext;
	private boolean addButton = false;
	private boolean isMyLocationCity = false;
	/**
	 * Same setup as the four-argument constructor, plus the my-location flag. That flag makes
	 * serialize name the file with Global.getLctFileNameStr instead of the code.
	 */
	public City(String _name, String _code, int _ctype,Context context,
			boolean isMyLocationCity) {
		name = _name;
		code = _code;
		updateTime = Global.strNotAvailable;
		iCityType = _ctype;
		reset();
		bCancelled = true;		
		this.context = context;
		sContext = context ;
		this.isMyLocationCity = isMyLocationCity;
	}

	public boolean isAddButton() {
		return addButton;
	}
	public void setAddButton(boolean addButton){
		this.addButton = addButton;
	}
	public String getTimeOffset(){
		return this.timeOffset;
	}

	public boolean isMyLocationCity() {
		return isMyLocationCity;
	}
	
	public void setMyLocationCity(boolean isMyLocationCity){
		this.isMyLocationCity = isMyLocationCity;
	}
	
	/**
	 * Returns the nickname in parentheses when one is present, and the full name otherwise. For
	 * "Paris (Home)", the " (" sits at index 5, so the substring runs from 7 to the last ")" at 11
	 * and gives "Home". A " (" at index 0 is not treated as a nickname.
	 */
	public String getName() {
		if(name.indexOf(" (") > 0)
			return name.substring(name.indexOf(" (")+2, name.lastIndexOf(")"));
		else
			return name;
	}
	
	/**
	 * Compares the base name before " (" with the text inside the parentheses. "Paris (Paris)"
	 * gives false, "Paris (Home)" gives true, and a name with no " (" gives false.
	 */
	public boolean isNameChanged(){
		int index = name.indexOf(" (");
		String realName = name.substring(0, index > 0 ? index : name.length());
		if(index > 0){
			String nickName = name.substring(name.indexOf(" (")+2, name.lastIndexOf(")"));
			if(nickName.equals(realName))
				return false;
			else
				return true;
		}
		else
			return false;
	}

	/**
	 * Always rebuilds the name from the current base name, so calling it twice replaces the
	 * nickname rather than nesting it. On "Paris (Old)", setName("Home") gives "Paris (Home)", and
	 * setName("  ") or null gives "Paris". name must already be non-null.
	 */
	public void setName(String _name) {
		int index = name.indexOf(" (");
		String realName = name.substring(0, index > 0 ? index : name.length());
		if(_name == null || _name.trim().equals(""))
			name = realName;
		else
			name = realName + " ("+_name+")";
	}

	public String getCode() {
		return code;
	}

	public void setCode(String _code) {
		code = _code;
	}

	public int getCityType() { return iCityType; }

	public void setCityType(int _t) { iCityType = _t; }

	public String getUpdateTime() { return updateTime; }
		
	public NowTimeInfo getNow() {
		return now;
	}

	/**
	 * Positions outside 0 to count-1, negative ones included, return null rather than throwing.
	 */
	public ForecastInfo getForecastInfo(int pos) {
		if(pos>=0 && pos<lstForecast.size()) return lstForecast.get(pos);
		else return null;
	}

	public int getForecastInfoCount() {
		return lstForecast.size();
	}

	public DetailInfo getDetailInfo(int pos){
		if(pos>=0 && pos<lstDetail.size()) return lstDetail.get(pos);
		else return null;
	}
	
	public int getDetailInfoCount(){
		return lstDetail.size();
	}

	public HourInfo getHourInfo(int pos){
		if(pos>=0 && pos<lstHour.size() && lstHour != null) return lstHour.get(pos);
		else return null;
	}
	
	public int getHourInfoCount(){
		// Returns 0 for a null list, so callers can loop on it without a null check.
		return lstHour==null ? 0 : lstHour.size();
	}
	
	/**
	 * Installs empty lists and a default NowTimeInfo. That object's degree fields hold the 1000
	 * default, so the string getters show "n/a" until real data arrive.
	 */
	public void reset() {
		now = new NowTimeInfo();
		lstForecast = new ArrayList<ForecastInfo>();
		lstDetail = new ArrayList<DetailInfo>();
		lstHour = new ArrayList<HourInfo>();
		
		bValid = false;
	}

	public boolean isValid() {
		return bValid;
	}

	/**
	 * Saves this city as a byte image under its file name. Any exception, including one from
	 * Util.writeToFile, is swallowed, so the caller gets no sign that the save failed. The write
	 * order here must match the read order in deserialize field for field.
	 */
	public void serialize(Context ctx) {
		try {
			// The my-location city is stored under the Global.getLctFileNameStr name instead of
			// its code, so its file name does not follow the code.
			String sFileName = (isMyLocationCity ?Global.getLctFileNameStr(ctx):code)+".dat";
			
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bao);

			// writeUTF throws on null, so each null string is written as "" and reads back as an
			// empty string, not null.
			dos.writeUTF(name == null ? "" : name);
			dos.writeUTF(code == null ? "" : code);
			dos.writeUTF(updateTime == null ? "" : updateTime);
						
			// Type 2 writes integer degrees through serialize, and types 1 and 7 write string
			// degrees through serializeChina. Any other type writes no block here, and deserialize
			// skips the block for the same types.
			if(iCityType == 2)
			{
				now.serialize(dos);
				dos.writeInt(lstForecast.size());
				for(int i=0;i<lstForecast.size();i++)
				{
					ForecastInfo temp = lstForecast.get(i);
					temp.serialize(dos);
				}
				dos.writeInt(lstDetail.size());
				for(int i=0;i<lstDetail.size();i++)
				{
					DetailInfo temp = lstDetail.get(i);
					temp.serialize(dos);
				}
			}else if(iCityType == 1 || iCityType == 7){
				now.serializeChina(dos);
				dos.writeInt(lstForecast.size());
				for(int i=0;i<lstForecast.size();i++)
				{
					ForecastInfo temp = lstForecast.get(i);
					temp.serializeChina(dos);
				}
				dos.writeInt(lstDetail.size());
				for(int i=0;i<lstDetail.size();i++)
				{
					DetailInfo temp = lstDetail.get(i);
					temp.serialize(dos);
				}
			}
			// From here on the fields are written for every type. deserialize reads each of them
			// in its own try, so a file that stops early still loads.
			dos.writeUTF(timeOffset==null?"0":timeOffset);
			dos.writeBoolean(addButton);
			// ForecastInfo's own serialize methods leave out date2, so one date2 per forecast is
			// appended here. deserialize reads them back using the forecast count it already
			// loaded.
			for(int i=0;i<lstForecast.size();i++)
			{
				ForecastInfo temp = lstForecast.get(i);
				dos.writeUTF(temp.date2 == null ? "" : temp.date2);
			}
			dos.writeUTF(zmCode==null?"":zmCode);
			// The hourly list goes last, as a count followed by that many HourInfo records.
			dos.writeInt(lstHour.size());
			for(int i=0;i<lstHour.size();i++)
			{
				HourInfo temp = lstHour.get(i);
				temp.serialize(dos);
			}
			Util.writeToFile(bao.toByteArray(), sFileName, ctx);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a file written by serialize. The type must equal the iCityType it was written with, or
	 * the reads drift out of step. Failures in the name, code, update time or type block return
	 * null. Failures in the tail leave defaults instead.
	 */
	public static City deserialize(String sfileName,int type, Context ctx) {
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(sfileName);
			DataInputStream dis = new DataInputStream(fis);
			// This constructor also overwrites the static sContext with ctx and sets bCancelled to
			// true.
			City city = new City(null, null, type, ctx);
			city.name = dis.readUTF();
			city.code = dis.readUTF();
			city.updateTime = dis.readUTF();
			// Each block calls the deserialize method that pairs with the serialize method used in
			// serialize, so integer and string degree records are never mixed.
			if(type == 2)
			{
				city.now = NowTimeInfo.deserialize(dis);
				int size = dis.readInt();
				for(int i=0;i<size;i++)
					city.lstForecast.add(ForecastInfo.deserialize(dis));
				// A city counts as valid only when at least one forecast was restored. An empty
				// forecast list leaves bValid false even if the other fields loaded.
				if(size > 0)city.bValid = true;
				size = dis.readInt();
				for(int i=0;i<size;i++)
					city.lstDetail.add(DetailInfo.deserialize(dis));
			}else if(type == 1|| type == 7){
				city.now = NowTimeInfo.deserailizeChina(dis);
				int size = dis.readInt();
				for(int i=0;i<size;i++)
					city.lstForecast.add(ForecastInfo.deserializeChina(dis));
				if(size > 0)city.bValid = true;
				size = dis.readInt();
				for(int i=0;i<size;i++)
					city.lstDetail.add(DetailInfo.deserialize(dis));
			}
			// If this read hits the end of the file, the later reads fail as well, so timeOffset
			// becomes "0", every date2 null, zmCode null and the hour count 0.
			try{
				city.timeOffset = dis.readUTF();
			}catch(Exception e){
				city.timeOffset = "0";
			}
			// the stored flag is read but not restored
			try{
				city.addButton = false;
				dis.readBoolean();
			}catch(Exception e){
				city.addButton =false;
			}
			// One date2 is read per forecast already loaded, matching the loop in serialize. A
			// failed read sets that entry's date2 to null.
			for(int i=0;i<city.lstForecast.size();i++){
				ForecastInfo temp = city.lstForecast.get(i);
				try{
					temp.date2 = dis.readUTF();
				}catch(Exception e){
					temp.date2 = null;
				}
			}
			try{
			city.zmCode = dis.readUTF();
			}catch(Exception e){
				city.zmCode = null;
			}
			
			// size stays 0 when the count cannot be read, so no hourly entries are added. A
			// failure inside the HourInfo loop itself falls through to the outer catch and returns
			// null.
			int size = 0;
			try{
				size = dis.readInt();
			}catch(Exception e){

			}
			for(int i=0;i<size;i++)
				city.lstHour.add(HourInfo.deserialize(dis));
			// The stream is closed here on success, and in the outer catch on failure.
			fis.close();
			
			return city;
		} catch (Exception e) {
			try {
				if(fis != null)fis.close();
			} catch (Exception e1) {
			}
		}
		return null;
	}

	/**
	 * Stops any running loader, then starts a new one on a fresh City. This City's own lists stay
	 * in place while the load runs. setData is the method here that copies a filled City into this
	 * one.
	 */
	public void refresh(boolean bForce, boolean forBackground) {
		SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowStr = yyyyMMdd.format(new Date(System.currentTimeMillis()));
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imiecode =tm.getDeviceId();
		String Phone_Number = tm.getLine1Number();
		int i=tm.getPhoneType();
		String strphonetype = StatusBarService.getPhoneType(i);
		int j=tm.getNetworkType();
		String strnetwork = StatusBarService.getNetWorkType(j);
		// cancel sets bCancelled to true, so it is set back to false only after the old loader has
		// been stopped.
		cancel();
		bCancelled = false;
				
		// The copy gets name, code, type and context from the constructor. The my-location flag,
		// zmCode and addButton are set by hand because the constructor does not take them.
		city_refresh = new City(name, code, iCityType, context);
		city_refresh.isMyLocationCity  = isMyLocationCity;
		city_refresh.zmCode = this.zmCode;
		city_refresh.addButton = this.addButton;
		
		loader = new WeatherInfoLoader(context, forBackground, bForce, city_refresh);
		loader.start();
	}

	/**
	 * Widget version of refresh. It uses ctx instead of the stored context and builds the loader
	 * with its four-argument constructor.
	 */
	public void refreshforWidget(Context ctx, boolean bForce, boolean forBackground) {

		cancel();
		bCancelled = false;
				
		// ctx also replaces the static sContext. A null ctx therefore turns off the unit
		// conversions in the nested getters until another City is built with a context.
		city_refresh = new City(name, code, iCityType, ctx);
		city_refresh.isMyLocationCity  = isMyLocationCity;
		city_refresh.addButton = addButton;
		city_refresh.zmCode = this.zmCode;
		// The analytics event is sent only when a context exists. The loader is created either
		// way.
		if(ctx!=null)Global.analyticsOnEvent(ctx, "WIDGET_REQUEST");
		loader = new WeatherInfoLoader(ctx, bForce, city_refresh,true);
		loader.start();
	}
	
	/**
	 * Safe to call when nothing is running: loader and city_refresh are already null, and only the
	 * flag changes.
	 */
	public void cancel() {
		bCancelled = true;
		city_refresh = null;
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
	}

	public boolean isCancelled() {
		return bCancelled;
	}

	/**
	 * Accepts data only for the same city. A null city, a null incoming code, or a code that
	 * differs from this City's non-null code is ignored; for example, this code "A" with incoming
	 * "B" changes nothing. A blank incoming name keeps the current name. Every other field,
	 * updateTime and addButton included, is overwritten.
	 */
	public void setData(City city) {
		if(city==null || city.code==null || (code!=null &&!code.equals(city.code))) return;		
		if(city.name!=null && city.name.length()>0) name = city.name;		
		updateTime = city.updateTime;
		now = city.now;
		lstForecast = city.lstForecast;
		lstDetail = city.lstDetail;
		lstHour = city.lstHour;
		timeOffset = city.timeOffset;
		bValid = city.bValid;
		addButton = city.addButton;
		zmCode= city.zmCode;
	}
	
	/**
	 * Classifies English condition text into 0 to 5. The first matching group wins, so the order
	 * of the checks decides overlaps. "Snow Showers" gives 4 because snow is checked before
	 * showers. "Light Rain/Windy" gives 3 because rain comes before windy. "Mostly Cloudy" gives 2
	 * and "Partly Cloudy" gives 1.
	 */
	private static int getWeatherType(String strStatus) {
		String s = strStatus.toLowerCase();
		
		int iStatus = 0;
		if(s.indexOf("fog")!=-1 || s.indexOf("smoky")!=-1 || s.indexOf("haze")!=-1) 
			iStatus = 5;
		else if(s.indexOf("drifting snow")!=-1 || s.indexOf("snow")!=-1 || s.indexOf("flurries")!=-1 || s.indexOf("hail")!=-1 || s.indexOf("sleet")!=-1) 
			iStatus = 4;
		else if(s.indexOf("light rain/windy")!=-1 || s.indexOf("rain")!=-1 || s.indexOf("drizzle")!=-1 || s.indexOf("showers")!=-1||s.indexOf("storm")!=-1||s.indexOf("thunder")!=-1) 
			iStatus = 3;
		else if(s.indexOf("mostly cloudy")!=-1 ||s.indexOf("dust")!=-1 ) 
			iStatus = 2;
		else if(s.indexOf("cloud")!=-1||s.indexOf("windy")!=-1) 
			iStatus = 1;
			
		return iStatus;
	}
	
	/**
	 * Same 0 to 5 scale as getWeatherType, for text in Chinese. Five single characters are checked
	 * in a fixed order, and the first one found decides the code.
	 */
	private static int getWeatherTypeChinese(String strStatus)
	{
		int iStatus = 0;
		if(strStatus.indexOf("雾")!=-1) {
			iStatus = 5;
		} else if(strStatus.indexOf("雪")!=-1) {
			iStatus = 4;
		} else if(strStatus.indexOf("雨")!=-1) {
			iStatus = 3;
		} else if(strStatus.indexOf("阴")!=-1) {
			iStatus = 2;
		} else if(strStatus.indexOf("云")!=-1) {
			iStatus = 1;
		} else {
			iStatus = 0;
		}
		return iStatus;
	}
	
	/**
	 * Parses a temperature and returns it as whole Celsius with a "°" suffix. It returns "" on any
	 * parse failure. Integer division truncates toward zero: "40°" gives (40-32)*5/9 = 40/9 = 4,
	 * and "-4°" gives -180/9 = -20.
	 */
	public static String getCDegress(String str)
	{
		String temp = "";
		try{
		int hDegree;
		// The checks run in this order. Any text containing "°", including "50°F", is taken by the
		// second branch, giving (50-32)*5/9 = 10 and "10°". Text with "℃" is already Celsius and
		// is only rounded.
		if(str.indexOf("℃")!=-1)
		{
            hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("℃")).trim()));
		}else if(str.indexOf("°")!=-1){
			hDegree = (Math.round(Float.parseFloat(str.substring(0,str.indexOf("°")).trim()))-32)*5/9;
		}else if(str.indexOf("°F")!=-1)
		{
			hDegree = (Math.round(Float.parseFloat(str.substring(0,str.indexOf("°F")).trim()))-32)*5/9;
		}else if(str.indexOf("&#176;")!=-1){
			hDegree = (Math.round(Float.parseFloat(str.substring(0,str.indexOf("&#176;")).trim()))-32)*5/9;
		}else if(str.indexOf("&deg;")!=-1){
			hDegree = (Math.round(Float.parseFloat(str.substring(0,str.indexOf("&deg;")).trim()))-32)*5/9;
		}else{
			// A bare number with no unit mark is treated as Fahrenheit. "77" gives 25°.
			hDegree = (Math.round(Float.parseFloat(str))-32)*5/9;
		}
		temp = hDegree+"°";
		}catch(Exception e){}
		return temp;
	}
	/**
	 * Returns the rounded number in front of the unit mark with no conversion, or 10000 when
	 * parsing fails. "71.5°" rounds to 72. The 10000 fails the "< 500" checks in the string
	 * getters, so it shows as "n/a".
	 */
	public static int getDegress(String str)
	{
		int hDegree = 10000;
		try{

		if(str.indexOf("℃")!=-1)
		{
            hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("℃")).trim()));
		}else if(str.indexOf("°")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("°")).trim()));
		}else if(str.indexOf("°F")!=-1)
		{
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("°F")).trim()));
		}else if(str.indexOf("&#176;")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("&#176;")).trim()));
		}else if(str.indexOf("&deg;")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("&deg;")).trim()));
		}else{
			hDegree = Math.round(Float.parseFloat(str));
		}
		}catch(Exception e){
			hDegree = 10000;
		}
		return hDegree;
	}
	/**
	 * Same parsing as getDegress, but it returns the rounded value with a "°" suffix, or "" on
	 * failure. "72°F" gives "72°".
	 */
	public static String getDegressStr(String str)
	{
		String temp = "";
		try{
		int hDegree;
		if(str.indexOf("℃")!=-1)
		{
            hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("℃")).trim()));
		}else if(str.indexOf("°")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("°")).trim()));
		}else if(str.indexOf("°F")!=-1)
		{
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("°F")).trim()));
		}else if(str.indexOf("&#176;")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("&#176;")).trim()));
		}else if(str.indexOf("&deg;")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("&deg;")).trim()));
		}else{
			hDegree = Math.round(Float.parseFloat(str));
		}
		temp = hDegree+"°";
		}catch(Exception e){}
		return temp;
	}
	/**
	 * Same parsing as getDegressStr, but with a "℃" suffix. It does not convert, so "72°F" gives
	 * "72℃".
	 */
	public static String getDegressCStr(String str)
	{
		String temp = "";
		try{
		int hDegree;
		if(str.indexOf("℃")!=-1)
		{
            hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("℃")).trim()));
		}else if(str.indexOf("°")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("°")).trim()));
		}else if(str.indexOf("°F")!=-1)
		{
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("°F")).trim()));
		}else if(str.indexOf("&#176;")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("&#176;")).trim()));
		}else if(str.indexOf("&deg;")!=-1){
			hDegree = Math.round(Float.parseFloat(str.substring(0,str.indexOf("&deg;")).trim()));
		}else{
			hDegree = Math.round(Float.parseFloat(str));
		}
		temp = hDegree +"℃";
		}catch(Exception e){}
		return temp;
	}
    /**
     * Ordered Monday first. getAfterDate relies on this order for its index arithmetic.
     */
    static String dayofweek[]={"Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
    /**
     * Matches a signed decimal followed by a degree sign, a degree sign then F, or a bare F, and
     * captures the number in group 1.
     */
    static String s_fahrenheitPattern="([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))\\s*(?:\\xB0F|\\xB0|F)";
    /**
     * Matches an unsigned decimal followed by "mph" in any letter case, and captures the number.
     */
    static String s_milesPerHourPattern="(\\d+(?:\\.\\d*)?|\\.\\d+)\\s*[mM][pP][hH]";
    
    /**
     * Matches a signed decimal followed by s or S, as in "50s". changeFToC rewrites these before
     * the degree pattern runs.
     */
    static String s_fahrenheitPatternT="([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))\\s*[sS]";
    /**
     * Matches a speed range such as "5 to 10 mph", with the two bounds in groups 1 and 2.
     */
    static String s_milesPerHourPatternT="(\\d+(?:\\.\\d*)?|\\.\\d+)\\s*to\\s*(\\d+(?:\\.\\d*)?|\\.\\d+)\\s*[mM][pP][hH]";
    
    /**
     * Returns the abbreviated day that comes dateoffset days after date. ("fri", 3) gives index
     * 4+3 = 7, 7 % 7 = 0, so "Mon". An unrecognized name counts as Monday. index + dateoffset must
     * not be negative, because % keeps the sign and a negative index is out of range for the
     * array.
     */
    static String getAfterDate(String date,int dateoffset)
    {
    	int index = 0;
    	if(date.equalsIgnoreCase("mon")) index = 0;
    	else if(date.equalsIgnoreCase("tue")) index = 1;
    	else if(date.equalsIgnoreCase("wed")) index = 2;
    	else if(date.equalsIgnoreCase("thu")) index = 3;
    	else if(date.equalsIgnoreCase("fri")) index = 4;
    	else if(date.equalsIgnoreCase("sat")) index = 5;
    	else if(date.equalsIgnoreCase("sun")) index = 6;
    	
    	int ii = index+dateoffset;
    	ii = ii%7;
    	return dayofweek[ii];
    	
    }
    /**
     * Rewrites mph speeds in free text as KPH in two passes. Ranges go first, so "5 to 10 mph"
     * becomes "8.0 to 16.0 KPH" instead of having only its second number converted. The second
     * pass then converts any remaining single speeds.
     */
    static public String changeMToK(String str)
    {
    	String out = str;
        
        Pattern pT = Pattern.compile(s_milesPerHourPatternT);
        Matcher mT = pT.matcher(out);
        StringBuffer sbT = new StringBuffer();
        while(mT.find())
        {
            MatchResult mr = mT.toMatchResult();
            // The factor 5280*12*2.54/100000 is 1.609344 km per mile. 10 mph gives 16.09344.
            String t = Float.parseFloat(mr.group(1)) * 5280.f*12.f*2.54/100000.0+"";
            String t2 = Float.parseFloat(mr.group(2)) * 5280.f*12.f*2.54/100000.0+"";
            
            // Each value is cut to one decimal place by slicing the text after the ".". It is not
            // rounded, so 16.09344 becomes "16.0".
            mT.appendReplacement(sbT, t.substring(0, t.indexOf(".")+2)+" to "+t2.substring(0, t2.indexOf(".")+2)+" KPH");
        }
        mT.appendTail(sbT);
        
        Pattern p = Pattern.compile(s_milesPerHourPattern);
        // sbT is empty only when the input was empty, because appendTail copies all unmatched
        // text. In every other case the second pass runs on the output of the first.
        Matcher m = p.matcher(!sbT.toString().equals("")?sbT.toString():out);
        StringBuffer sb = new StringBuffer();
        while(m.find())
        {
            MatchResult mr = m.toMatchResult();
            String t = Float.parseFloat(mr.group(1)) * 5280.f*12.f*2.54/100000.0+"";
            m.appendReplacement(sb, t.substring(0, t.indexOf(".")+2)+" KPH");
        }
        m.appendTail(sb);
        return sb.toString();
    }
    /**
     * Converts Fahrenheit readings in free text to Celsius in two passes. "50s" forms go first,
     * then values marked with a degree sign or F. "High 50s" becomes "High 10.0C", and "77°F"
     * becomes "25.0C". Both results are cut, not rounded, to one decimal place.
     */
    static public String changeFToC(String str)
    {
    	String out = str;
        
        Pattern pT = Pattern.compile(s_fahrenheitPatternT);
        Matcher mT = pT.matcher(out);
        StringBuffer sbT = new StringBuffer();
        while(mT.find())
        {
            MatchResult mr = mT.toMatchResult();
            // The arithmetic is done in float, so (50-32)*5/9 gives 10.0. Its string always has a
            // ".", which the slice below depends on.
            String t = ((Float.parseFloat(mr.group(1)) - 32)*5/9)+"";
            
            mT.appendReplacement(sbT, t.substring(0, t.indexOf(".")+2)+"C");
        }
        mT.appendTail(sbT);
        
        
        Pattern p = Pattern.compile(s_fahrenheitPattern);
        Matcher m = p.matcher(!sbT.toString().equals("")?sbT.toString():out);
        StringBuffer sb = new StringBuffer();
        while(m.find())
        {
            MatchResult mr = m.toMatchResult();
            String t = ((Float.parseFloat(mr.group(1)) - 32)*5/9)+"";
            m.appendReplacement(sb, t.substring(0, t.indexOf(".")+2)+"C");
        }
        m.appendTail(sb);
        return sb.toString();

    }
	/**
	 * One hourly entry. parse and parseJson fill its fields, and deserialize restores them. The
	 * private constructor limits creation to City and its nested classes.
	 */
	public static class HourInfo {
		private HourInfo() {}		
		private String hour 	= Global.strNotAvailable;
		private String min    = Global.strNotAvailable;
		private String status = Global.strNotAvailable;
		private String wind;
		/**
		 * Holds Fahrenheit, or 10000 when the source value could not be parsed.
		 */
		private int temp;
		private int humidity;
		private int status_type;
		
		public String getHour(){	return hour;	}
		public String getMin(){	return min;	}
		public String getStatus(){	return status;}
		/**
		 * A missing wind value is replaced in the field by Global.strNotAvailable. Outside a
		 * Chinese locale, and only when a context is set, mph is converted to KPH: "NW 10 mph"
		 * gives "NW 16.0 KPH".
		 */
		public String getWind(){
			if(wind==null || wind.equals("")) {
				wind = Global.strNotAvailable;
				return wind;
			}
			
			if(sContext != null&& !Global.isChineseLocale(sContext)){
				if(Global.isWindKUnit())
					return changeMToK(wind);
				else
					return wind;
			}else
				return wind;
			}
		/**
		 * The stored value is Fahrenheit. When the Fahrenheit setting is off, it is passed through
		 * Util.getCDegreesShare instead.
		 */
		public int getTemp(){
			return Global.isFahrenheitDegree()?temp:Util.getCDegreesShare(temp);
			}
		public int getHumidity(){return humidity;}
		public int getStatus_type(){return status_type;}
		
		/**
		 * This order must match deserialize below. Null status and wind are written as
		 * Global.strNotAvailable, not "".
		 */
		public void serialize(DataOutputStream dos) throws Exception {
			dos.writeUTF(hour==null?"":hour);
			dos.writeUTF(min==null?"":min);
			dos.writeInt(temp);
			dos.writeInt(humidity);
			dos.writeUTF(status==null?Global.strNotAvailable:status);
			dos.writeInt(status_type);
			dos.writeUTF(wind == null? Global.strNotAvailable:wind);
		}

		public static HourInfo deserialize(DataInputStream dis) throws Exception {
			HourInfo hi = new HourInfo();
			hi.hour = dis.readUTF();
			hi.min = dis.readUTF();
			hi.temp = dis.readInt();
			hi.humidity = dis.readInt();
			hi.status = dis.readUTF();
			hi.status_type = dis.readInt();
			hi.wind = dis.readUTF();
			return hi;
		}
	}
	
	/**
	 * A dated block of forecast text. Only its text passes through the unit converters when read
	 * for display.
	 */
	public static class DetailInfo {
		private DetailInfo() {}		
		private String date;
		private String desp = Global.strNotAvailable;
		
		/**
		 * Blank text is replaced in the field by Global.strNotAvailable. In a non-Chinese locale
		 * with a context set, Celsius output runs changeFToC, and Celsius with KPH runs changeMToK
		 * first, so speeds are converted before temperatures. Fahrenheit output returns the text
		 * unchanged.
		 */
		public String getDesp(){
			if(desp==null || desp.equals("")) {
				desp = Global.strNotAvailable;
				return desp;
			}
			if(sContext != null&& !Global.isChineseLocale(sContext)){
				if(Global.isFahrenheitDegree() && !Global.isWindKUnit())
					return desp;
				else if(!Global.isFahrenheitDegree() && Global.isWindKUnit())
					return changeFToC(changeMToK(desp));
				else if(!Global.isFahrenheitDegree() && !Global.isWindKUnit())
					return changeFToC(desp);
				else {
					return desp;
				}
			}else
				return desp;
		}
		public String getDate(){
			return date;
		}
		
		public void serialize(DataOutputStream dos) throws Exception {
			dos.writeUTF(date==null?"":date);
			dos.writeUTF(desp==null?"":desp);
		}

		public static DetailInfo deserialize(DataInputStream dis) throws Exception {
			DetailInfo di = new DetailInfo();
			di.date = dis.readUTF();
			di.desp = dis.readUTF();
			return di;
		}
	}

	/**
	 * One forecast day. parse and parseJson fill the integer hDegree and lDegree fields.
	 * parseChina and parseChinaJSON fill the string hDegreeC and lDegreeC fields. The matching
	 * serialize variant must be used for each.
	 */
	public static class ForecastInfo {		
		private String date;
		private String date2;
		private String desp;
		private int type;
		private int hDegree;
		private int lDegree;
		
		/**
		 * Kept exactly as the source gives it, with no unit conversion applied by any getter.
		 */
		private String hDegreeC;   //for china
		private String lDegreeC;
		public String getDate2()
		{
			return date2;
		}
		public int getType(){
			return type;
		}
		public String getDesp() { return desp; }
		public int getHDegree() {return Global.isFahrenheitDegree()?hDegree:Util.getCDegreesShare(hDegree) ;}
		/**
		 * Values of 500 or more, such as the 10000 parse-failure value from getDegress, show as
		 * "n/a". Otherwise it shows ℉ or, after conversion, ℃.
		 */
		public String getHDegreeStr() { return Global.isFahrenheitDegree()?(hDegree<500?hDegree+"\u2109":"n/a"):(hDegree<500?Util.getCDegreesShare(hDegree)+"\u2103":"n/a");}
		public String getHDegreeC() { return hDegreeC;}

		public int getLDegree() {return Global.isFahrenheitDegree()?lDegree:Util.getCDegreesShare(lDegree);}
		public String getLDegreeStr() { return Global.isFahrenheitDegree()?(lDegree<500?lDegree+"\u2109":"n/a"):(lDegree<500?Util.getCDegreesShare(lDegree)+"\u2103":"n/a");}
		public String getLDegreeC() {return lDegreeC;}

		public String getDate() { return date; }
		
		/**
		 * Writes the string degrees only. The integer degrees, and date2, which City.serialize
		 * writes separately, are left out.
		 */
		public void serializeChina(DataOutputStream dos) throws Exception {
			dos.writeUTF(date==null?"":date);
			dos.writeUTF(desp==null?"":desp);
			dos.writeInt(type);
			dos.writeUTF(hDegreeC==null?"":hDegreeC);
			dos.writeUTF(lDegreeC==null?"":lDegreeC);
		}
		public void serialize(DataOutputStream dos) throws Exception {
			dos.writeUTF(date==null?"":date);
			dos.writeUTF(desp==null?"":desp);
			
			dos.writeInt(type);
			dos.writeInt(hDegree);
			dos.writeInt(lDegree);
		}

		public static ForecastInfo deserializeChina(DataInputStream dis) throws Exception {
			ForecastInfo fi = new ForecastInfo();
			fi.date = dis.readUTF();
			fi.desp = dis.readUTF();
			fi.type = dis.readInt();
			fi.hDegreeC = dis.readUTF();
			fi.lDegreeC = dis.readUTF();
			return fi;
		}
		public static ForecastInfo deserialize(DataInputStream dis) throws Exception {
			ForecastInfo fi = new ForecastInfo();
			fi.date = dis.readUTF();
			fi.desp = dis.readUTF();
			
			fi.type = dis.readInt();
			fi.hDegree = dis.readInt();
			fi.lDegree = dis.readInt();
			return fi;
		}
	}
	

	/**
	 * Current conditions. The integer degree fields are used by the English parsers and the string
	 * fields by the Chinese ones, and each side has its own serialize and deserialize pair.
	 */
	public static class NowTimeInfo {
		private NowTimeInfo() {}	
		public String getDesp() { return desp; }
		public int getType(){ return type; }
		private String desp = Global.strNotAvailable;
		private String wind	= Global.strNotAvailable;
		private String barometer =Global.strNotAvailable;
		private String humidity = Global.strNotAvailable;
		private String visibility = Global.strNotAvailable;
		private String sunrise = Global.strNotAvailable;
		private String sunset = Global.strNotAvailable;
		private int type;
		/**
		 * The default 1000 stays above the 500 cut-off, so degrees never set by a parser or file
		 * show as "n/a". dewpoint has no such default and starts at 0.
		 */
		private int realDegree=1000;
		private int feelDegree=1000;;
		private int hDegree=1000;;
		private int lDegree=1000;;
		private int dewpoint;
		public int getRealDegree() {return Global.isFahrenheitDegree()?realDegree:Util.getCDegreesShare(realDegree);}
		/**
		 * Real temperature as ℉, as ℃ after conversion, or "n/a" when the value is 500 or more.
		 */
		public String getRealDegreeStr() { 
			
			return Global.isFahrenheitDegree()?(realDegree<500?realDegree+"\u2109":"n/a"):(realDegree<500?Util.getCDegreesShare(realDegree)+"\u2103":"n/a");}
		
		public String getRealTempC(){return realTempC;}
		
		public String getHDegreeC(){return hDegreeC;}
		public int getHDegree() {return Global.isFahrenheitDegree()?hDegree:Util.getCDegreesShare(hDegree);}
		public String getHDegreeStr() { return Global.isFahrenheitDegree()?(hDegree<500?hDegree+"\u2109":"n/a"):(hDegree<500?Util.getCDegreesShare(hDegree)+"\u2103":"n/a");}

		public String getLDegreeC(){return lDegreeC;}
		public int getLDegree() {return Global.isFahrenheitDegree()?lDegree:Util.getCDegreesShare(lDegree);}
		public String getLDegreeStr() { return Global.isFahrenheitDegree()?(lDegree<500?lDegree+"\u2109":"n/a"):(lDegree<500?Util.getCDegreesShare(lDegree)+"\u2103":"n/a");}
		/**
		 * Same rules as HourInfo.getWind: a blank value is stored back as Global.strNotAvailable,
		 * and KPH conversion happens only in a non-Chinese locale with a context set.
		 */
		public String getWind(){
			if(wind==null || wind.equals("")) {
				wind = Global.strNotAvailable;
				return wind;
			}
			if(sContext != null&& !Global.isChineseLocale(sContext)){
				if(Global.isWindKUnit()){
					return changeMToK(wind);
				}else
					return wind;
			}else
				return wind;
			}
		public String getBarometer() { return barometer; }
		public String getHumidity() { return humidity; }
		public String getVisibility() { return visibility; }
		public int getDewPoint() { return dewpoint; }
		/**
		 * Unlike the other degrees, a dewpoint that was never set is 0, which is below 500, so it
		 * shows as a number rather than "n/a".
		 */
		public String getDewPointStr() { return Global.isFahrenheitDegree()?(dewpoint<500?dewpoint+"\u2109":"n/a"):(dewpoint<500?Util.getCDegreesShare(dewpoint)+"\u2103":"n/a");}
		public String getSunrise(){	return sunrise;	}
		public String getSunset(){	return sunset;	}
		
		
		//for china
		public String getZiwaixian(){return ziwaixian;}
		public String getChuanyi(){return chuanyi;}		
		public String getLiangShai(){return liangshai;}		
		public String getGuangjie(){return guangjie;}		
		public String getYundong(){return yundong;}		
		public String getXiche(){return xiche;}
		private String realTempC = Global.strNotAvailable;
		private String hDegreeC = Global.strNotAvailable;
		private String lDegreeC = Global.strNotAvailable;
		private String ziwaixian= Global.strNotAvailable;
		private String chuanyi= Global.strNotAvailable;
		private String liangshai= Global.strNotAvailable;
		private String guangjie= Global.strNotAvailable;
		private String yundong= Global.strNotAvailable;
		private String xiche= Global.strNotAvailable;
		/**
		 * Writes the string-degree fields in the order deserailizeChina reads them. Barometer,
		 * visibility, sunrise, sunset and the integer degrees are not stored in this layout.
		 */
		public void serializeChina(DataOutputStream dos) throws Exception {
			dos.writeUTF(desp==null?"":desp);
			dos.writeInt(type);
			dos.writeUTF(realTempC==null?"":realTempC);
			dos.writeUTF(hDegreeC==null?"":hDegreeC);
			dos.writeUTF(lDegreeC==null?"":lDegreeC);
			dos.writeUTF(wind==null?"":wind);
			dos.writeUTF(humidity==null?"":humidity);
			dos.writeUTF(ziwaixian==null?"":ziwaixian);
			dos.writeUTF(chuanyi==null?"":chuanyi);
			dos.writeUTF(liangshai==null?"":liangshai);
			dos.writeUTF(guangjie==null?"":guangjie);
			dos.writeUTF(yundong==null?"":yundong);
			dos.writeUTF(xiche==null?"":xiche);
		}
		
		/**
		 * Writes the integer-degree layout read by deserialize below. feelDegree is not written,
		 * so after a reload it keeps its 1000 default.
		 */
		public void serialize(DataOutputStream dos) throws Exception {
			dos.writeUTF(desp==null?"":desp);
			dos.writeInt(type);
			dos.writeInt(realDegree);
			dos.writeInt(hDegree);
			dos.writeInt(lDegree);
			dos.writeUTF(wind==null?"":wind);
			dos.writeUTF(barometer==null?"":barometer);
			dos.writeUTF(humidity==null?"":humidity);
			dos.writeUTF(visibility==null?"":visibility);
			dos.writeInt(dewpoint);
			dos.writeUTF(sunrise==null?"":sunrise);
			dos.writeUTF(sunset==null?"":sunset);
			
		}

		/**
		 * Reads the fields in exactly the order serializeChina writes them. The fields it does not
		 * read keep their Global.strNotAvailable defaults.
		 */
		public static NowTimeInfo deserailizeChina(DataInputStream dis) throws Exception {
			NowTimeInfo ni = new NowTimeInfo();
			ni.desp = dis.readUTF();
			ni.type = dis.readInt();
			ni.realTempC = dis.readUTF();
			ni.hDegreeC = dis.readUTF();
			ni.lDegreeC = dis.readUTF();
			ni.wind = dis.readUTF();
			ni.humidity = dis.readUTF();
			ni.ziwaixian = dis.readUTF();
			ni.chuanyi = dis.readUTF();
			ni.liangshai = dis.readUTF();
			ni.guangjie = dis.readUTF();
			ni.yundong = dis.readUTF();
			ni.xiche = dis.readUTF();
			return ni;
		}
		public static NowTimeInfo deserialize(DataInputStream dis) throws Exception {
			NowTimeInfo ni = new NowTimeInfo();
			ni.desp = dis.readUTF();
			ni.type = dis.readInt();
			ni.realDegree = dis.readInt();
			ni.hDegree = dis.readInt();
			ni.lDegree = dis.readInt();
			ni.wind = dis.readUTF();
			ni.barometer = dis.readUTF();
			ni.humidity = dis.readUTF();
			ni.visibility = dis.readUTF();
			ni.dewpoint = dis.readInt();
			ni.sunrise = dis.readUTF();
			ni.sunset = dis.readUTF();
			return ni;
		}
	}	

	/**
	 * Fills the City given to its constructor from one server response. It does so in place: each
	 * parse method writes cityinfo.now and appends to cityinfo's lists. It does not clear them
	 * first, so each instance should parse one response into a fresh City.
	 */
	public static class RemoteInfoParser {
			private static final int STATUS_NONE      = 0;
			private static final int STATUS_NOW = 1;
			private static final int STATUS_FORECAST  = 2;
			private static final int STATUS_DETAIL =3;
			private static final int STATUS_LOOP      = 4;
			private static final int STATUS_HOURLY = 5;
			
			private City cityinfo;
			private boolean bCancelled;
			private boolean bError;

			/**
			 * Tracks which section the XML parsers are in. It is set by a section's start tag and
			 * reset to STATUS_NONE by the matching end tag. Item tags are read only under the
			 * matching state.
			 */
			private int mState;
			private NowTimeInfo nowInfo;
			private ForecastInfo forcastinfo;
			private DetailInfo detailinfo;
			private HourInfo hourinfo;
			private int iType;
			private boolean bDayTime;
			
			public RemoteInfoParser(City c) {
				cityinfo = c;
				bCancelled = false;
				bError = false;
				iType = c.iCityType;
			}

			/**
			 * Only the two XML parsers check this flag, once per parser event. Data already added
			 * stay in the City.
			 */
			public void cancel() {
				bCancelled = true;
			}
			
			public boolean isCancelled() {
				return bCancelled;
			}
			
			public boolean isSuccess() {
				return !bError;
			}
			
			/**
			 * Reads a JSON response into string degree fields. It returns -1 when "result" is
			 * "-1", and 0 otherwise, even when a missing key ends the current-conditions block
			 * early. In that case cityinfo.now keeps its old value and no forecasts or details are
			 * added.
			 */
			public int parseChinaJSON(InputStream is)
			{
				StringBuilder ba = new StringBuilder();
				try{
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				    String line = null;
				    
					// Lines are joined without separators, which JSON does not need. A read error
					// keeps whatever text arrived before it.
					while ((line = reader.readLine()) != null) {
						 ba.append(line);
					}
				}catch(IOException e){}
				JSONObject object;
				JSONArray ja;
				try{
				object = new JSONObject(ba.toString());
				if(object.getString("result").equals("-1")) return -1;
				cityinfo.updateTime = object.getString("update_time");
				
				JSONObject jo = object.getJSONObject("now");
				nowInfo = new NowTimeInfo();
				nowInfo.desp = jo.getString("status");
				try{
				// The server's status_type is 1-based. "3" becomes 2, while "0", a negative value
				// or text that is not a number falls back to classifying the status text.
				nowInfo.type = Integer.parseInt(jo.getString("status_type"))-1;
				if(nowInfo.type<0){
					nowInfo.type = getChinaWeatherType(nowInfo.desp);
				}
				}catch(Exception e){
					nowInfo.type = getChinaWeatherType(nowInfo.desp);
				}
				
				nowInfo.realTempC = Util.getUnknownWeather(jo.getString("realTimeTemperature"));
				nowInfo.hDegreeC = Util.getUnknownWeather(jo.getString("high"));
				nowInfo.lDegreeC = Util.getUnknownWeather(jo.getString("low"));
				
				nowInfo.humidity = Util.getUnknownWeather(jo.getString("realTimeHumidity"));
				nowInfo.wind = Util.getUnknownWeather(jo.getString("realTimeWind"));
				
				nowInfo.ziwaixian = Util.getUnknownWeather(jo.getString("ziwaixian"));
				nowInfo.chuanyi = Util.getUnknownWeather(jo.getString("chuanyi"));
				nowInfo.liangshai = Util.getUnknownWeather(jo.getString("liangshai"));
				nowInfo.guangjie = Util.getUnknownWeather(jo.getString("guangjie"));
				nowInfo.yundong = Util.getUnknownWeather(jo.getString("yundong"));
				nowInfo.xiche = Util.getUnknownWeather(jo.getString("xiche"));
				
				cityinfo.now = nowInfo;
				
				// ja is assigned only when every earlier key was present. Otherwise the method has
				// already returned, so the loop below never sees it unset.
				ja = object.getJSONArray("forcast");
				}catch(Exception e)
				{
					return 0;
				}
				try{
				for(int i=0;i<ja.length();i++)
				{
					JSONObject jData = ja.getJSONObject(i);
					forcastinfo = new ForecastInfo();
					forcastinfo.date2 = jData.getString("date");
					forcastinfo.date = jData.getString("week_date");
					forcastinfo.desp = jData.getString("status");
					forcastinfo.hDegreeC = jData.getString("high");
					forcastinfo.lDegreeC = jData.getString("low");
					
					try{
					forcastinfo.type = Integer.parseInt(jData.getString("status_type"))-1;
					if(forcastinfo.type<0){
						forcastinfo.type = getChinaWeatherType(forcastinfo.desp);
					}

					}catch(Exception e){
						forcastinfo.type = getChinaWeatherType(forcastinfo.desp);
					}
					
					// The forecast list is capped at 6 entries. Any later entries are parsed and
					// then dropped.
					if(cityinfo.lstForecast.size() < 6)
						cityinfo.lstForecast.add(forcastinfo);
					forcastinfo = null; 
				}
				}catch(Exception e){
					
				}
				try{				
				JSONArray ja2 = object.getJSONArray("detail");
				for(int i=0;i<ja2.length();i++)
				{
					JSONObject jData = ja2.getJSONObject(i);
					detailinfo = new DetailInfo();
					detailinfo.date = jData.getString("day");
					detailinfo.desp = jData.getString("msg");
					// The same cap of 6 applies to detail entries. A failure on any entry keeps
					// the entries added before it.
					if(cityinfo.lstDetail.size() < 6)
					{
						cityinfo.lstDetail.add(detailinfo);
						detailinfo = null;	
					}
				}
				}catch(Exception e){
					
				}				
				return 0;
			}	
			
			/**
			 * Streams an XML response into string degree fields. It returns early on a result of
			 * -1, or when cancel is called between events. Item tags must sit inside a loop
			 * element, because fields are set on the object created at that loop's start.
			 * Otherwise a null object throws, and the exception leaves the partial data in place.
			 */
			public void parseChina(InputStream is) throws Exception {
			    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			    XmlPullParser xpp = factory.newPullParser();
			    xpp.setInput(is, "utf-8");

			    int eventType = xpp.getEventType();
			    // nextText moves the parser onto the field's own end tag, so the next call to next
			    // skips it. Only tags that are not read through nextText, such as loop and the
			    // section tags, reach the END_TAG branch.
			    while (!bCancelled && eventType != XmlPullParser.END_DOCUMENT) {
		            if(eventType == XmlPullParser.START_TAG) {
		                String tagName = xpp.getName();
		                // Section tags are checked before the per-state dispatch below. A
		                // section's start tag sets mState and then matches no field in that state.
		                if(tagName.equalsIgnoreCase("result")) {
		                	String str = xpp.nextText().trim();
		                	if(str.equals("-1"))
		                		return;
		                }else if(tagName.equalsIgnoreCase("tz_num")) {
		                	cityinfo.timeOffset	 = xpp.nextText().trim();
		                }else if(tagName.equalsIgnoreCase("update_time")) {
		                	cityinfo.updateTime = xpp.nextText();
		                } else if(tagName.equalsIgnoreCase("city")) {
		                	cityinfo.name = xpp.nextText();
		                } else if(tagName.equalsIgnoreCase("now")) {
		                	nowInfo = new NowTimeInfo();
		                	mState = STATUS_NOW;
		                } else if(tagName.equalsIgnoreCase("forcast")) {
		                	mState = STATUS_FORECAST;
		                }else if(tagName.equalsIgnoreCase("detail")) {
		                	mState = STATUS_DETAIL;
		                } 
		                
		                // A status_type fallback uses the status text read so far. If status comes
		                // after status_type, getChinaWeatherType gets null and returns 0.
		                if(mState==STATUS_NOW) {
		                	if(tagName.equalsIgnoreCase("status")) {
		                		nowInfo.desp = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("status_type")) {
		                		try{
		                		nowInfo.type = Integer.parseInt(xpp.nextText().trim())-1;
		                		if(nowInfo.type<0){
		                			nowInfo.type = getChinaWeatherType(nowInfo.desp);
		                		}
		                		}catch(Exception e){
		                			nowInfo.type = getChinaWeatherType(nowInfo.desp);
		                		}
		                	}else if(tagName.equalsIgnoreCase("realTimeTemperature")) {
		                		nowInfo.realTempC = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("high")) {
		                		nowInfo.hDegreeC = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("low")) {
		                		nowInfo.lDegreeC = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("realTimeHumidity")) {
		                		nowInfo.humidity = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("realTimeWind")) {
		                		nowInfo.wind = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("ziwaixian")) {
		                		nowInfo.ziwaixian = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("chuanyi")) {
		                		nowInfo.chuanyi = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("liangshai")) {
		                		nowInfo.liangshai = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("guangjie")) {
		                		nowInfo.guangjie = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("yundong")) {
		                		nowInfo.yundong = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("xiche")) {
		                		nowInfo.xiche = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("sunrise")) {
		                		nowInfo.sunrise	= xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("sunset")) {
		                		nowInfo.sunset	= xpp.nextText();
		                	}
		                	
		                	
		                }else if(mState==STATUS_FORECAST) {
		                	// The same tag names, such as status, high and low, mean different
		                	// fields in each section. mState decides which object they fill.
		                	if(tagName.equalsIgnoreCase("loop")) {
		                		forcastinfo = new ForecastInfo();
		                	}else if(tagName.equalsIgnoreCase("date")) {
		                		forcastinfo.date2 = xpp.nextText().trim();
		                	}else if(tagName.equalsIgnoreCase("week_date")) {
		                		forcastinfo.date = xpp.nextText();		                		
		                	}else if(tagName.equalsIgnoreCase("status")) {
		                		forcastinfo.desp = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("high")) {
		                		forcastinfo.hDegreeC = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("low")) {
		                		forcastinfo.lDegreeC = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("status_type")) {
		                		try{
		                		forcastinfo.type = Integer.parseInt(xpp.nextText())-1;
		                		if(forcastinfo.type<0){
		                			forcastinfo.type = getChinaWeatherType(forcastinfo.desp);
		                		}
		                		}catch(Exception e){
		                			forcastinfo.type = getChinaWeatherType(forcastinfo.desp);
		                		}
		                	}
		                } else if(mState==STATUS_DETAIL){
		                	if(tagName.equalsIgnoreCase("loop")) {
		                		detailinfo = new DetailInfo();
		                	}else if(tagName.equalsIgnoreCase("day")) {
		                		detailinfo.date = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("msg")) {
		                		detailinfo.desp = xpp.nextText();
		                	}
		                }
		            }
		            else if(eventType == XmlPullParser.END_TAG) {
		            		// The section end tags are checked before the loop handling. A loop
		            		// end tag does not change mState, so it still reaches the append
		            		// below.
		            		String tagName = xpp.getName();
		            		if(tagName.equalsIgnoreCase("now")) {
		            			cityinfo.now = nowInfo;
	                			mState = STATUS_NONE;
	                		}else if(tagName.equalsIgnoreCase("forcast")) {
	                			mState = STATUS_NONE;
	                		}else if(tagName.equalsIgnoreCase("detail")){
	                			mState = STATUS_NONE;
	                		}
		            		
		            		// A forecast loop is added when it closes, subject to the cap of 6.
		            		if(mState==STATUS_FORECAST) {
		            			if(tagName.equalsIgnoreCase("loop")) {				                
		            				if(cityinfo.lstForecast.size() < 6)
		            					cityinfo.lstForecast.add(forcastinfo);
		                			forcastinfo = null;                			                		
			                	}		            			
		            		}else if(mState==STATUS_DETAIL) {
		            			if(tagName.equalsIgnoreCase("loop")) {				                
		            				// A detail loop that arrives after the 6-entry cap is not
		            				// added.
		            				if(cityinfo.lstDetail.size() < 6)
		            				{
		            					cityinfo.lstDetail.add(detailinfo);
		                			detailinfo = null;
		            				}
			                    	
			                	}
		            		}
		            }
			        
			        eventType = xpp.next();
			    }
			}

			/**
			 * Returns 0 for null text, so a missing status gives the default type instead of an
			 * exception.
			 */
			public int getChinaWeatherType(String status_type)
			{
				int s_type = 0;
				if(status_type!=null)
					s_type = getWeatherTypeChinese(status_type);
				return s_type;
			}
			/**
			 * Null-guarded version of getWeatherType for the English parsers. Null text gives type
			 * 0.
			 */
			public int getWeatherTypeInPaser(String desp)
			{
				int s_type = 0;
				if(desp!=null)
				s_type = getWeatherType(desp);
				
				return s_type;
			}
			/**
			 * Reads a JSON response into integer degree fields. Temperatures go through
			 * getDegress, so bad values become 10000. It returns -1 only when result is "-1" and 0
			 * in every other case, including when a missing key ends parsing partway through.
			 */
			public int parseJson(InputStream is)
			{
				StringBuilder ba = new StringBuilder();
				try{
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				    String line = null;
					while ((line = reader.readLine()) != null) {
						 ba.append(line);
					}
				}catch(IOException e){}
					
				try{
					JSONObject object = new JSONObject(ba.toString());
					if(object.getString("result").equals("-1")) return -1;
					object.getString("msg");
					// zmCode comes from the id key here, and timeOffset from tz_num.
					cityinfo.zmCode= object.getString("id");
					cityinfo.updateTime = object.getString("update_time");
					cityinfo.timeOffset	 = object.getString("tz_num");
					JSONObject jo = object.getJSONObject("now");
					nowInfo = new NowTimeInfo();
					nowInfo.desp = jo.getString("status");
					try{
					nowInfo.type = Integer.parseInt(jo.getString("status_type"))-1;
					if(nowInfo.type<0){
						nowInfo.type = getWeatherTypeInPaser(nowInfo.desp);
					}
					}catch(Exception e){
						nowInfo.type = getWeatherTypeInPaser(nowInfo.desp);
					}
					// feelDegree is set here but is not persisted by NowTimeInfo.serialize.
					nowInfo.realDegree = getDegress(jo.getString("real_temp"));
					nowInfo.feelDegree = getDegress(jo.getString("feels_like"));
					nowInfo.hDegree = getDegress(jo.getString("high"));
					nowInfo.lDegree = getDegress(jo.getString("low"));
					nowInfo.barometer = jo.getString("barometer");
					nowInfo.humidity = jo.getString("humidity");
					nowInfo.visibility = jo.getString("visibility");
					nowInfo.dewpoint = getDegress(jo.getString("dewpoint"));
					nowInfo.wind = jo.getString("wind");
					nowInfo.sunrise = jo.getString("sunrise");
					nowInfo.sunset	= jo.getString("sunset");
					
					cityinfo.now = nowInfo;					
					
					// A broken or missing forecast array only ends the forecast loop. Details and
					// hours are still parsed afterward.
					try{
						JSONArray ja = object.getJSONArray("forcast");
						for(int i=0;i<ja.length();i++)
						{
							JSONObject jData = ja.getJSONObject(i);
							forcastinfo = new ForecastInfo();
							String date  = jData.getString("date");
							if(Util.isDayTime())
							{	
								if(Util.isDayStr(date))
								{
									forcastinfo.date = date;
								}else
									forcastinfo.date = date;
							}else
								forcastinfo.date = date;
								
							try{
							// date2 is optional, and entries without a day key keep it null.
							forcastinfo.date2 = jData.getString("day");
							}catch(Exception e){}					
								
							forcastinfo.desp = jData.getString("status");
							int hDegree = getDegress(jData.getString("high"));
							forcastinfo.hDegree = hDegree;
							int lDegree = getDegress(jData.getString("low"));
							forcastinfo.lDegree = lDegree;
							
							try{
							forcastinfo.type = Integer.parseInt(jData.getString("status_type"))-1;
							if(forcastinfo.type<0){
								forcastinfo.type = getWeatherTypeInPaser(forcastinfo.desp);
							}
							}catch(Exception e){
								forcastinfo.type = getWeatherTypeInPaser(forcastinfo.desp);
							}
							// No cap on forecast entries here, unlike the Chinese parsers.
							cityinfo.lstForecast.add(forcastinfo);

							forcastinfo = null; 
						}
					}catch(Exception e)
					{

					}
					// Detail and hourly share one try, so a failure in any detail entry also skips
					// all hourly entries.
					try{					
					JSONArray ja2 = object.getJSONArray("detail");
					for(int i=0;i<ja2.length();i++)
					{
						JSONObject jData = ja2.getJSONObject(i);
						detailinfo = new DetailInfo();
						detailinfo.date = jData.getString("day");
						detailinfo.desp = jData.getString("msg");
						cityinfo.lstDetail.add(detailinfo);
						detailinfo = null;	
					}
					JSONArray ja3 = object.getJSONArray("hourly");
					for(int i=0;i<ja3.length();i++)
					{
						JSONObject jData = ja3.getJSONObject(i);
						hourinfo = new HourInfo();
						hourinfo.hour = jData.getString("hour");
						hourinfo.min = jData.getString("min");

						try{
						// Non-numeric temperatures are stored as 10000. getTemp returns that value
						// without an "n/a" check.
						hourinfo.temp = Integer.parseInt(jData.getString("temp"));
						}catch(Exception e){
							hourinfo.temp = 10000;
						}
						try{
						String humidity = jData.getString("humidity");
						// A trailing percent sign is removed before parsing, so "65%" gives 65.
						// Anything that still fails to parse gives 10000.
						if(humidity.indexOf("%")>=0) humidity = humidity.substring(0,humidity.indexOf("%"));
						hourinfo.humidity = Integer.parseInt(humidity);
						}catch(Exception e){
							hourinfo.humidity = 10000;
						}
						hourinfo.status = jData.getString("status");
						hourinfo.wind = jData.getString("wind");
						try{
						hourinfo.status_type = Integer.parseInt(jData.getString("status_type"))-1;
						if(hourinfo.status_type<0){
							hourinfo.status_type = getWeatherTypeInPaser(hourinfo.status);
						}
						}catch(Exception e){
							hourinfo.status_type = getWeatherTypeInPaser(hourinfo.status);
						}
						
						cityinfo.lstHour.add(hourinfo);
						hourinfo = null;
					}
					}catch(Exception e){
					
					}
						
					}catch(Exception e)
					{
						
					}				
				return 0;
			}

			/**
			 * Streams an English XML response into integer degree fields, hourly entries included.
			 * It follows the same state rules as parseChina, with no cap on list sizes. The loop
			 * ends early on a result of -1 or when cancel is called.
			 */
			public void parse(InputStream is) throws Exception {
			    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			    XmlPullParser xpp = factory.newPullParser();
			    xpp.setInput(is, "utf-8");

			    int eventType = xpp.getEventType();
			    while (!bCancelled && eventType != XmlPullParser.END_DOCUMENT) {
		            if(eventType == XmlPullParser.START_TAG) {
		                String tagName = xpp.getName();
		                if(tagName.equalsIgnoreCase("result")) {
		                	String str = xpp.nextText().trim();
		                	if(str.equals("-1"))
		                		return;
		                }else if(tagName.equalsIgnoreCase("zmw")) {
		                	// The zmw tag is the XML source for zmCode, matching the id key in
		                	// parseJson.
		                	cityinfo.zmCode = xpp.nextText().trim();
		                }else if(tagName.equalsIgnoreCase("tz_num")) {
		                	cityinfo.timeOffset	 = xpp.nextText().trim();
		                }else if(tagName.equalsIgnoreCase("update_time")) {
		                	cityinfo.updateTime = xpp.nextText();
		                } else if(tagName.equalsIgnoreCase("name")) {
		                	// the remote name is ignored
		                } else if(tagName.equalsIgnoreCase("now")) {
		                	nowInfo = new NowTimeInfo();
		                	mState = STATUS_NOW;
		                } else if(tagName.equalsIgnoreCase("forcast")) {
		                	mState = STATUS_FORECAST;
		                } else if(tagName.equalsIgnoreCase("sixtoten")) {
		                	// A sixtoten section is handled exactly like forcast, so its loop
		                	// entries are appended to the same lstForecast after the earlier ones.
		                	mState = STATUS_FORECAST;
		                }else if(tagName.equalsIgnoreCase("detail")) {
		                	 mState = STATUS_DETAIL;
		                }else if(tagName.equalsIgnoreCase("hourly")) {
		                	mState = STATUS_HOURLY;
		                }
		                if(mState==STATUS_NOW) {
		                	if(tagName.equalsIgnoreCase("status")) {
		                		nowInfo.desp = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("status_type")) {
		                		try{
		                		nowInfo.type = Integer.parseInt(xpp.nextText())-1;
		                		if(nowInfo.type<0){
		                			nowInfo.type = getWeatherTypeInPaser(nowInfo.desp);
		                		}
		                		}catch(Exception e){
		                			nowInfo.type = getWeatherTypeInPaser(nowInfo.desp);
		                		}
		                	}else if(tagName.equalsIgnoreCase("real_temp")) {
		                		nowInfo.realDegree = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("feels_like")) {
		                		nowInfo.feelDegree = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("high")) {
		                		nowInfo.hDegree = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("low")) {
		                		nowInfo.lDegree = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("barometer")) {
		                		nowInfo.barometer = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("humidity")) {
		                		nowInfo.humidity = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("visibility")) {
		                		nowInfo.visibility = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("dewpoint")) {
		                		nowInfo.dewpoint = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("wind")) {
		                		nowInfo.wind = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("sunrise")) {
		                		nowInfo.sunrise	= xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("sunset")) {
		                		nowInfo.sunset	= xpp.nextText();
		                	}
		                }else if(mState==STATUS_FORECAST) {
		                	if(tagName.equalsIgnoreCase("loop")) {
		                		forcastinfo = new ForecastInfo();		                		
		                	}else if(tagName.equalsIgnoreCase("date")) {
		                		String date = xpp.nextText();
		                		
		                		// All three branches store the same date text unchanged.
		                		if(Util.isDayTime())
		                		{	
		                			if(Util.isDayStr(date))
		                			{
		                				forcastinfo.date = date;
		                			}else
		                				forcastinfo.date = date;
		                		}else
		                			forcastinfo.date = date;

		                	}else if(tagName.equalsIgnoreCase("status")) {
		                		forcastinfo.desp = xpp.nextText();		                		
		                	}else if(tagName.equalsIgnoreCase("day")) {
		                		// Inside forecasts the day tag fills date2. Inside details the
		                		// same tag fills the entry's date.
		                		forcastinfo.date2 = xpp.nextText().trim();
		                	}else if(tagName.equalsIgnoreCase("high")) {
		                		forcastinfo.hDegree = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("low")) {
		                		forcastinfo.lDegree = getDegress(xpp.nextText());
		                	}else if(tagName.equalsIgnoreCase("status_type")) {
		                		try{
		                		forcastinfo.type = Integer.parseInt(xpp.nextText())-1;
		                		if(forcastinfo.type<0){
		                			forcastinfo.type = getWeatherTypeInPaser(forcastinfo.desp);
		                		}
		                		}catch(Exception e){
		                			forcastinfo.type = getWeatherTypeInPaser(forcastinfo.desp);
		                		}
		                	}
		                } else if(mState==STATUS_DETAIL){
		                	if(tagName.equalsIgnoreCase("loop")) {
		                		detailinfo = new DetailInfo();
		                	}else if(tagName.equalsIgnoreCase("day")) {
		                		detailinfo.date = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("msg")) {
		                		detailinfo.desp = xpp.nextText();
		                	}
		                }else if(mState==STATUS_HOURLY){
		                	// Hourly fields follow the same fallbacks as parseJson: 10000 for bad
		                	// temperature or humidity, and the status text classifier for a bad
		                	// status_type.
		                	if(tagName.equalsIgnoreCase("loop")) {
		                		hourinfo = new HourInfo();
		                	}else if(tagName.equalsIgnoreCase("hour")) {
		                		hourinfo.hour = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("min")) {
		                		hourinfo.min = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("temp")) {
		                		try{
		                		hourinfo.temp = Integer.parseInt(xpp.nextText().trim());
		                		}catch(Exception e){
		                			hourinfo.temp = 10000;
		                		}
		                	}else if(tagName.equalsIgnoreCase("humidity")) {
		                		try{
		                		String humidity = xpp.nextText().trim();
		                		if(humidity.indexOf("%")>=0) humidity = humidity.substring(0,humidity.indexOf("%"));
		                		hourinfo.humidity = Integer.parseInt(humidity);
		                		}catch(Exception e){
		                			hourinfo.humidity = 10000;
		                		}
		                	}else if(tagName.equalsIgnoreCase("status")) {
		                		hourinfo.status = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("wind")) {
		                		hourinfo.wind = xpp.nextText();
		                	}else if(tagName.equalsIgnoreCase("status_type")) {
		                		try{
		                		hourinfo.status_type = Integer.parseInt(xpp.nextText())-1;
		                		if(hourinfo.status_type<0){
		                			hourinfo.status_type = getWeatherTypeInPaser(hourinfo.status);
		                		}
		                		}catch(Exception e){
		                			hourinfo.status_type = getWeatherTypeInPaser(hourinfo.status);
		                		}
		                	}
		                }
		            }
		            else if(eventType == XmlPullParser.END_TAG) {
		            	String tagName = xpp.getName();
		            	if(tagName.equalsIgnoreCase("now")) {
	            			cityinfo.now = nowInfo;
                			mState = STATUS_NONE;
	                	}else if(tagName.equalsIgnoreCase("forcast")) {
	                		mState = STATUS_NONE;
	                	}else if(tagName.equalsIgnoreCase("sixtoten")) {
	            			mState = STATUS_NONE;
	            		}else if(tagName.equalsIgnoreCase("detail")) {
	                		mState = STATUS_NONE;
	                	}else if(tagName.equalsIgnoreCase("hourly")) {
	                		mState = STATUS_NONE;
	                	}
		            	// Forecast, detail and hourly loop end tags append their current object.
		            	// There is no cap here, so every loop in the response is kept.
		            	if(mState==STATUS_FORECAST) {
                			if(tagName.equalsIgnoreCase("loop")) {				                
                    			cityinfo.lstForecast.add(forcastinfo);
                    			forcastinfo = null;                			                		
	                    	}
	                	}else if(mState==STATUS_DETAIL) {
                			if(tagName.equalsIgnoreCase("loop")) {
                				cityinfo.lstDetail.add(detailinfo);
                				detailinfo = null;
	                    	}
	                	} else if(mState==STATUS_HOURLY) {
                			if(tagName.equalsIgnoreCase("loop")) {
                				cityinfo.lstHour.add(hourinfo);
                				hourinfo = null;
	                    	}
	                	} 
	            	}					        
			        // Advances to the next parser event. The cancel flag is checked again before
			        // that event is handled.
			        eventType = xpp.next();
			    }
			}
		}
}
