package com.pellanex.goweather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import com.pellanex.goweather.ui.AdFoldingView;
import com.pellanex.goweather.ui.ContextMenuManager;
import com.pellanex.goweather.ui.ScrollGroup;
import com.pellanex.goweather.ui.SlidingSwitch;
import com.pellanex.goweather.ui.WeatherForecast;
import com.pellanex.goweather.ui.WeatherNow;

/**
 * A single activity acts as listener for surface lifecycle, video playback and errors, clicks,
 * animations, handler messages, context menus and the custom widgets, so all of these callbacks
 * arrive on this one object.
 */
public class WeatherApp extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnErrorListener, View.OnClickListener,
		Animation.AnimationListener, Handler.Callback,
		ScrollGroup.IEventListener, SlidingSwitch.IEventListener,
		WeatherNow.IEventListener, WeatherForecast.IEventListener,
		ContextMenuManager.OnContextListener,
		AdFoldingView.FoldingListener {

	/**
	 * Six rows of two ints; new int[2] yields {0, 0}. This differs from the other two tables only
	 * at index 3, which is {0, 0} here. Index 2 is {0, 0} in all three tables.
	 */
	private static final int[][] iDefaultOrDefaultNightOrIphoneNightVideoFontColor = {
			{ 1, 0 }, { 1, 0 }, new int[2], new int[2], { 1, 0 }, { 1, 0 } };

	/**
	 * Same shape as the table above, but with index 3 set to {1, 0}.
	 */
	private static final int[][] iWindmillRemastereOrHDVideoFontColor = {
			{ 1, 0 }, { 1, 0 }, new int[2], { 1, 0 }, { 1, 0 }, { 1, 0 } };

	/**
	 * Holds the same values as iWindmillRemastereOrHDVideoFontColor. They are separate arrays, so
	 * editing one leaves the other unchanged.
	 */
	private static final int[][] iStaticBgColorTheme = {
			{ 1, 0 }, { 1, 0 }, new int[2], { 1, 0 }, { 1, 0 }, { 1, 0 } };

	/**
	 * A single Options instance shared by every caller. A field set on it carries over to every
	 * later decode that passes it.
	 */
	public static BitmapFactory.Options mOptions = new BitmapFactory.Options();
	/**
	 * These static fields outlive any one activity instance. They keep their values while the
	 * process lives and return to these initial values only when a new process starts.
	 */
	public static int lastScreen = 0;
	public static boolean fromApp = true;
	/**
	 * The four change flags all start false in each new process.
	 */
	private static boolean bChanged = false;
	private static boolean bThemeChanged = false;
	private static boolean bEditChanged = false;
	private static boolean needRefresh = false;
	public static int sys_version = 0;
	/**
	 * Static, so a Bundle stored here stays reachable after this activity instance is destroyed,
	 * until the process ends.
	 */
	static Bundle InstanceState = null;
	/**
	 * Starts true in every new process, not in every new activity instance.
	 */
	public static boolean IS_FIRST_START = true;
	static Intent service = null;

	public static boolean showTheMyLocationGpsGif = false;
	public static boolean addViewForMyLocation = false;

	/**
	 * Each row names the same eleven columns in the same order, with every value, coordinates
	 * included, written as a quoted literal. The _id values rise from 2498 to 2555 with gaps and
	 * must stay distinct. Place names are Unicode escapes, so the source file's encoding cannot
	 * change them.
	 */
	private static String[] insertSQL = new String[] { // 中国
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2498','\u9655\u897f','\u6986\u6797','\u7ee5\u5fb7','Suide','0912','718000','110.386','37.510','101110410','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2499','\u9655\u897f','\u6986\u6797','\u5434\u5821','Wubu','0912','718200','110.430','37.310','101110411','1')",
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2500','\u9655\u897f','\u6e2d\u5357','\u6e2d\u5357','Weinan','0913','714000','109.574','34.526','101110501','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2501','\u9655\u897f','\u6e2d\u5357','\u534e\u53bf','Huaxian','0913','714100','109.440','34.310','101110502','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2502','\u9655\u897f','\u6e2d\u5357','\u6f7c\u5173','Tongguan','0913','714300','110.294','34.519','101110503','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2503','\u9655\u897f','\u6e2d\u5357','\u5927\u8354','Dali','0913','715100','109.999','34.803','101110504','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2504','\u9655\u897f','\u6e2d\u5357','\u5408\u9633','Heyang','0913','715300','110.204','35.212','101110509','1')",
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2505','\u9655\u897f','\u5546\u6d1b','\u5546\u6d1b','Shangluo','0914','726000','109.580','33.520','101110601','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2506','\u9655\u897f','\u5546\u6d1b','\u5546\u5dde','Shangzhou','0914','726000','109.800','33.800','101110604','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2507','\u9655\u897f','\u5546\u6d1b','\u5546\u5357','Shangnan','0914','726300','110.712','33.425','101110607','1')",
			// Shaanxi
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2508','\u9655\u897f','\u5b89\u5eb7','\u5b89\u5eb7','Ankang','0915','725000','109.014','32.684','101110701','1')",
			// Xizang
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2511','\u897f\u85cf','\u5c71\u5357','\u9519\u90a3','Cuona','0893','856700','91.570','27.590','101140306','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2512','\u897f\u85cf','\u5c71\u5357','\u6cfd\u5f53','Zedang','0893','856000','91.460','29.150','101140308','1')",
			// Hunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2519','\u6e56\u5357','\u6000\u5316','\u9756\u5dde','Jingzhou','0745','418400','109.400','26.340','101251205','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2520','\u6e56\u5357','\u6000\u5316','\u901a\u9053','Tongdao','0745','418500','109.470','26.100','101251207','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2521','\u6e56\u5357','\u6000\u5316','\u9ebb\u9633','Mayang','0745','419400','109.480','27.530','101251208','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2522','\u6e56\u5357','\u6000\u5316','\u6e86\u6d66','Xupu','0745','419300','110.360','27.550','101251211','1')",
			// Hunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2525','\u6e56\u5357','\u6c38\u5dde','\u4e1c\u5b89','Dongan','0746','425900','111.170','26.240','101251403','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2526','\u6e56\u5357','\u6c38\u5dde','\u9053\u53bf','Daoxian','0746','425300','111.360','25.320','101251405','1')",

			// guizhou
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2527','\u8d35\u5dde','\u9ed4\u5357','\u7f57\u7538','Luodian','0854','550100','106.730','25.415','101260408','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2528','\u8d35\u5dde','\u9ed4\u5357','\u72ec\u5c71','Dushan','0854','558200','107.568','25.613','101260410','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2529','\u8d35\u5dde','\u51ef\u91cc','\u5c91\u5de9','Cengong','0855','557800','108.684','27.343','101260502','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2530','\u8d35\u5dde','\u51ef\u91cc','\u9547\u8fdc','Zhenyuan','0855','557700','108.250','27.030','101260504','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2531','\u8d35\u5dde','\u51ef\u91cc','\u9ebb\u6c5f','Majiang','0855','557600','107.604','26.450','101260507','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2532','\u8d35\u5dde','\u51ef\u91cc','\u4e39\u5be8','Danzhai','0855','557500','107.933','26.253','101260508','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2533','\u8d35\u5dde','\u51ef\u91cc','\u4e09\u7a57','Sansui','0855','556500','108.795','26.933','101260509','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2534','\u8d35\u5dde','\u51ef\u91cc','\u53f0\u6c5f','Taijiang','0855','556300','108.303','26.626','101260510','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2535','\u8d35\u5dde','\u51ef\u91cc','\u96f7\u5c71','Leishan','0855','557100','108.125','26.301','101260512','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2536','\u8d35\u5dde','\u51ef\u91cc','\u5929\u67f1','Tianzhu','0855','556600','109.232','26.931','101260514','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2537','\u8d35\u5dde','\u51ef\u91cc','\u6995\u6c5f','Rongjiang','0855','557200','108.400','26.038','101260516','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2538','\u8d35\u5dde','\u51ef\u91cc','\u4ece\u6c5f','Congjiang','0855','557400','108.709','25.680','101260517','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2539','\u8d35\u5dde','\u94dc\u4ec1','\u6c5f\u53e3','Jiangkou','0856','554400','108.790','27.716','101260602','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2540','\u8d35\u5dde','\u94dc\u4ec1','\u7389\u5c4f','Yuping','0856','554000','108.530','27.140','101260603','1')",
			// Yunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2545','\u4e91\u5357','\u5927\u7406','\u5927\u7406','Dali','0872','671000','100.153','25.698','101290201','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2546','\u4e91\u5357','\u5927\u7406','\u6f3e\u6fde','Yangbi','0872','672500','99.570','25.410','101290203','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2547','\u4e91\u5357','\u5927\u7406','\u6c38\u5e73','Yongping','0872','672600','99.611','25.400','101290204','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2548','\u4e91\u5357','\u5927\u7406','\u5bbe\u5ddd','Binchuan','0872','671600','100.626','25.874','101290205','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2549','\u4e91\u5357','\u5927\u7406','\u5f25\u6e21','Midu','0872','675600','100.559','25.156','101290206','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2550','\u4e91\u5357','\u5927\u7406','\u7965\u4e91','Xiangyun','0872','672100','100.350','25.290','101290207','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2551','\u4e91\u5357','\u5927\u7406','\u6d31\u6e90','Eryuan','0872','671200','99.947','26.119','101290210','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2552','\u4e91\u5357','\u5927\u7406','\u9e64\u5e86','Heqing','0872','671500','100.264','26.328','101290211','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2553','\u4e91\u5357','\u5927\u7406','\u5357\u6da7','Nanjian','0872','675700','100.320','25.030','101290212','1')",
			// Yunan
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2554','\u4e91\u5357','\u7ea2\u6cb3','\u77f3\u5c4f','Shiping','0873','662200','102.429','23.706','101290302','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2555','\u4e91\u5357','\u7ea2\u6cb3','\u7eff\u6625','Lvchun','0873','662500','102.240','23.000','101290306','1')"
	};

	/**
	 * Ids are held as strings, the same form the insert rows use when quoting _id. None of them
	 * appear among the ids in insertSQL or insertSQL2.
	 */
	private static String[] delSQLId = new String[] { "2301", "438",
			"609" };

	/**
	 * Rows for the city table kept apart from insertSQL. Their ids, 2513 and 2514, fill the gap
	 * between 2512 and 2519 in that list, so any new row in either list needs an _id not used in
	 * both.
	 */
	private static String[] insertSQL2 = new String[] { // qinghai
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2513','\u9752\u6d77','\u683c\u5c14\u6728','\u683c\u5c14\u6728','Geermu','0979','816000','94.54','36.25','101150901','1')",
			"insert into city (_id,root,parent,name,pinyin,phone_code,area_code,x,y,posID,url) values ('2514','\u9752\u6d77','\u683c\u5c14\u6728','\u90fd\u5170','Dulan','0979','816100','97.296','36.223','101150902','1')" };

}
