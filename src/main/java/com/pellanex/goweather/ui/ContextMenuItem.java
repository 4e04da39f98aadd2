/*
 * Describes the weather context menu entries. Integer ids 0 to 15 double as indexes into parallel
 * icon tables and into the static CONTEXTMENU array, which createContextMenu fills from a
 * string-array resource. Each entry takes its label from that resource and its icon from
 * ThemeManager, so createContextMenu must run before anything reads CONTEXTMENU.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pellanex.goweather.R;

public class ContextMenuItem {	
	public static final int WEATHER_ADD = 0;
	public static final int WEATHER_UPDATE = 1;
	public static final int WEATHER_EDIT = 2;
	public static final int WEATHER_SHARE = 3;
	public static final int WEATHER_SETTING = 4;
	public static final int WEATHER_MORE = 5;
	public static final int WEATHER_ABOUT = 6;
	public static final int WEATHER_HELP = 7;
	public static final int WEATHER_EXIT = 8;
	public static final int WEATHER_BACK = 9;
	public static final int WEATHER_DETAIL = 10;
	public static final int WEATHER_FEEDBACK = 11;
	public static final int WEATHER_CHECK = 12;
	public static final int WEATHER_NEWS = 13;
	public static final int WEATHER_OTHER = 14;
	public static final int WEATHER_THEME = 15;
	
	/**
	 * Two eight-entry layouts, one for the main grid and one for the secondary grid whose last
	 * slot is WEATHER_BACK; the manager's adapter reports a fixed count of 8 for both.
	 */
	public static final int[] WEATHER_MORES = {WEATHER_ADD,WEATHER_UPDATE,WEATHER_EDIT,WEATHER_THEME,WEATHER_SHARE,WEATHER_FEEDBACK,WEATHER_SETTING,WEATHER_MORE};
	public static final int[] WEATHER_MORE_ITEMS = {WEATHER_ABOUT,WEATHER_HELP,WEATHER_CHECK,WEATHER_EXIT,WEATHER_DETAIL,WEATHER_NEWS,WEATHER_OTHER,WEATHER_BACK};
	
	/**
	 * Indexed by item id, so the order must follow the constants above; index 13, for example, is
	 * the icon for WEATHER_NEWS.
	 */
	private static final int[] CONTEXT_BITMAP = {
		R.drawable.weather_add, R.drawable.weather_update, R.drawable.weather_edit, R.drawable.weather_share,
		R.drawable.weather_setting, R.drawable.weather_more, R.drawable.weather_about, R.drawable.weather_help,
		R.drawable.weather_exit, R.drawable.weather_back, R.drawable.weather_detailed, R.drawable.weather_feeback,
		R.drawable.weather_check, R.drawable.wwwwnews, R.drawable.wwwwother, R.drawable.wwwwtheme
	};
	
	/**
	 * Resource names in the same order as CONTEXT_BITMAP, passed with it to ThemeManager for the
	 * same id.
	 */
	private static final String[] CONTEXT_BMP_STR = {
		"weather_add", "weather_update", "weather_edit", "weather_share",
		"weather_setting", "weather_more", "weather_about", "weather_help",
		"weather_exit", "weather_back", "weather_detailed", "weather_feedback",
		"weather_check", "wwwwnews", "wwwwother", "wwwwtheme"
	};
	
	public boolean visiblity = true;
	public String name;
	public int id;
	public Drawable mDrawable;
	
	public static ContextMenuItem[] CONTEXTMENU = null ;
	public ContextMenuItem (Context context, String name, int resId, int id ) {
		this.name = name;
		this.id = id;
		// id must be below 16, the table length, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		this.mDrawable = ThemeManager.getInstance(context).getDrawableResource(CONTEXT_BMP_STR[id], CONTEXT_BITMAP[id]);
	}
	public static void createContextMenu(Context context) {
	
		String names [] = context.getResources().getStringArray(R.array.context_menu_name);
		// One slot per label; if the resource holds more than 16 names, slots 16 and up stay null
		// because no icon exists for them.
		CONTEXTMENU = new ContextMenuItem[names.length];
		for(int i = 0; i < CONTEXTMENU.length; i ++) {
			if(i < CONTEXT_BITMAP.length){
				CONTEXTMENU[i] = new ContextMenuItem(context, names[i], CONTEXT_BITMAP[i], i);
			}
		}
	}
}
