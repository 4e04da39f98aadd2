package com.pellanex.goweather.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.pellanex.goweather.data.Global;

/**
 * Looks up resources by name in an installed theme (main screen) or skin (widgets) package. A
 * theme or skin is another apk; its resources are reached through createPackageContext, and every
 * id returned by the getR* and widget lookups belongs to that package, so it must be used with the
 * matching context (getThemeContext, or a RemoteViews of that package). The default theme and the
 * default skin are this app's own resources.
 *
 * Lookups resolve in whichever package was reset last (resetThemePackage for the getR* ones,
 * resetSkinPackage for the widget ones); the package name callers pass along is not read. Before
 * any reset, or after a reset to a package that is not installed, a lookup gives id 0;
 * getRDrawable throws instead.
 */
public class ThemeManager {

	private static final String DEFAULT_THEME = "com.pellanex.goweather.defaulttheme";
	private static final String DEFAULT_SKIN = "com.pellanex.goweather.default";

	private static ThemeManager instance;

	private Context mContext;

	private Context mThemeContext;

	private Context mSkinContext;

	private ThemeManager(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public static synchronized ThemeManager getInstance(Context context) {
		if (instance == null) {
			instance = new ThemeManager(context);
		}
		return instance;
	}

	/**
	 * Loads the main-screen theme package. When it is not installed (or cannot be opened),
	 * getThemeContext returns null until another package is loaded.
	 */
	public void resetThemePackage(Context context, String pkg) {
		mThemeContext = loadPackageContext(context, pkg);
	}

	/**
	 * The context of the theme loaded last, or null when it could not be loaded.
	 */
	public Context getThemeContext() {
		return mThemeContext;
	}

	public int getRViewId(String name, String pkg) {
		return getThemeIdentifier(name, "id", pkg);
	}

	public int getRLayoutId(String name, String pkg) {
		return getThemeIdentifier(name, "layout", pkg);
	}

	public int getRdrawableId(String name, String pkg) {
		return getThemeIdentifier(name, "drawable", pkg);
	}

	public int getRAnimId(String name, String pkg) {
		return getThemeIdentifier(name, "anim", pkg);
	}

	public int getRStringId(String name, String pkg) {
		return getThemeIdentifier(name, "string", pkg);
	}

	public int getRDimenId(String name, String pkg) {
		return getThemeIdentifier(name, "dimen", pkg);
	}

	/**
	 * The named drawable of the theme package. Throws Resources.NotFoundException when the package
	 * cannot be loaded or lacks the drawable, so callers can fall back to the default theme.
	 */
	public Drawable getRDrawable(String name, String pkg) {
		int id = getThemeIdentifier(name, "drawable", pkg);
		if (id == 0 || mThemeContext == null) {
			throw new Resources.NotFoundException("drawable " + name + " not found in " + pkg);
		}
		return mThemeContext.getResources().getDrawable(id);
	}

	/**
	 * The named drawable of the current theme (Global.strCurrentThemeSkin) when it has one,
	 * otherwise this app's drawable defRes.
	 */
	public Drawable getDrawableResource(String name, int defRes) {
		String pkg = Global.strCurrentThemeSkin;
		if (!isDefaultPackage(pkg)) {
			try {
				return getRDrawable(name, pkg);
			} catch (Exception e) {
				// not in the theme: the default drawable below
			}
		}
		return mContext.getResources().getDrawable(defRes);
	}

	/**
	 * Loads the widget skin package. When it is not installed, the skin lookups give 0 until
	 * another package is loaded.
	 */
	public void resetSkinPackage(Context context, String pkg) {
		mSkinContext = loadPackageContext(context, pkg);
	}

	public int getLayoutId(String name, String pkg) {
		return getSkinIdentifier(name, "layout", pkg);
	}

	public int getViewId(String name, String pkg) {
		return getSkinIdentifier(name, "id", pkg);
	}

	public int getdrawableId(String name, String pkg) {
		return getSkinIdentifier(name, "drawable", pkg);
	}

	/**
	 * The named string of the current widget skin (Global.strCurrentWidgetSkin) when it has one,
	 * otherwise this app's string defRes.
	 */
	public String getString(String name, int defRes) {
		String pkg = Global.strCurrentWidgetSkin;
		int id = getSkinIdentifier(name, "string", pkg);
		if (id != 0 && mSkinContext != null) {
			try {
				return mSkinContext.getResources().getString(id);
			} catch (Exception e) {
				// unreadable in the skin: the default string below
			}
		}
		return mContext.getResources().getString(defRes);
	}

	public static int getDefaultSkinDrawableId(Context context, String name) {
		return getOwnIdentifier(context, name, "drawable");
	}

	public static int getDefaultSkinViewId(Context context, String name) {
		return getOwnIdentifier(context, name, "id");
	}

	public static int getDefaultSkinLayoutId(Context context, String name) {
		return getOwnIdentifier(context, name, "layout");
	}

	private static int getOwnIdentifier(Context context, String name, String type) {
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	private int getThemeIdentifier(String name, String type, String pkg) {
		return getIdentifier(mThemeContext, name, type);
	}

	private int getSkinIdentifier(String name, String type, String pkg) {
		return getIdentifier(mSkinContext, name, type);
	}

	private static int getIdentifier(Context context, String name, String type) {
		if (context == null || name == null) {
			return 0;
		}
		try {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		} catch (Exception e) {
			return 0;
		}
	}

	private boolean isDefaultPackage(String pkg) {
		return pkg == null || pkg.length() == 0 || pkg.equals(DEFAULT_THEME) || pkg.equals(DEFAULT_SKIN)
				|| pkg.equals(mContext.getPackageName());
	}

	/**
	 * This app's own context for the default names, the package's context otherwise, or null
	 * when the package is not installed.
	 */
	private Context loadPackageContext(Context context, String pkg) {
		if (isDefaultPackage(pkg)) {
			return mContext;
		}
		try {
			return (context != null ? context : mContext).createPackageContext(pkg,
					Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			return null;
		}
	}
}
