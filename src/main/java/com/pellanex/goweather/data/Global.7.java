package com.pellanex.goweather.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pellanex.goweather.R;
import com.pellanex.goweather.util.Util;
import com.mobclick.android.MobclickAgent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Global {
	public static List<View> vList = new Vector<View>(0);
	public static String[] titleStrArr = null;
	public static String[] infoStr;
	public static int[] contextImgId = new int[] { R.drawable.image_one,
			R.drawable.image_two };
	public static Bitmap exitB, nextB;
	public static String strAppVersion;
	public static int iGPSLocateSucNum;
	public static int iGPSGoogleFailNum;
	public static int iGPSGoogleSucNum;
	public static int iGPSCoordFailNum;
	public static int iGPSNetworkFailNum;
	public static int iGPSServerFailNum;
	public static int iSearchPvButtonClickNum;
	public static int iSearchPvButtonValidResultNum;
	public static int iSearchPvAddCityNum;
	public static int iSearchPvMoreNum;
	public static int iSearchPvMoreValidResultNum;
	public static int iSearchPvButtonNoResultNum;
	public static int iSearchPvMoreNoResultNum;

	public static String strSettingDegreeMark;
	public static String strSettingWindMark;
	public static String strSettingTimeFormat;
	public static String strSettingDateFormat;
	public static String strSettingBackgroundStyle;

	private static Bitmap[] bmpTypeIcon;
	private static int iCurWallpaperCity;
	private static int iCurNotificationCity;
	private static int iCurWidgetCity;

	/**
	 * Builds the tutorial pages into vList and loads the exit and next bitmaps.
	 */
	public static void getTutorialRes(Context c) {
		if (vList == null) {
			vList = new Vector<View>(0);
		}
		// The list is cleared first, so repeated calls rebuild the pages instead of appending to
		// them.
		if (vList.size() > 0) {
			vList.clear();
		}
		Global.exitB = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.quit);
		Global.nextB = BitmapFactory.decodeResource(c.getResources(),
				R.drawable.next);
		Global.infoStr = c.getResources().getStringArray(R.array.title_info);
		titleStrArr = c.getResources().getStringArray(R.array.title_text);
		LayoutInflater inflater = LayoutInflater.from(c);
		// One page per title string. infoStr needs at least as many entries as titleStrArr.
		for (int i = 0; i < Global.titleStrArr.length; i++) {
			View v = inflater.inflate(R.layout.gallary_item, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			title.setText(Global.titleStrArr[i]);
			((TextView) v.findViewById(R.id.title_info)).setText(Global.infoStr[i]);
			// Only the first page shows its image and hides the loading text; the other pages keep
			// their layout defaults.
			if (i == 0) {
				ImageView iv = (ImageView) v.findViewById(R.id.context);
				iv.setImageResource(Global.contextImgId[i]);
				iv.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.load_text)).setVisibility(View.GONE);
			}
			Global.vList.add(v);
		}
	}

	public static void saveGPSPv(Context c) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			// This write order is the file layout: six big-endian ints, 24 bytes, read back in the
			// same order by loadGPSPv.
			out.writeInt(Global.iGPSLocateSucNum);
			out.writeInt(Global.iGPSGoogleFailNum);
			out.writeInt(Global.iGPSGoogleSucNum);
			out.writeInt(Global.iGPSCoordFailNum);
			out.writeInt(Global.iGPSNetworkFailNum);
			out.writeInt(Global.iGPSServerFailNum);
			// Any failure while writing is dropped without notice, and the counters are left as
			// they are.
			Util.writeToFile(bos.toByteArray(), "gpspv.dat", c);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when the file is missing or shorter than 24 bytes. Counters read before the
	 * failure keep their new values.
	 */
	static boolean loadGPSPv(Context c) {
		boolean success = false;
		try {
			String fn = getPrivateDir(c) + "gpspv.dat";
			FileInputStream in = new FileInputStream(fn);
			DataInputStream dis = new DataInputStream(in);
			Global.iGPSLocateSucNum = dis.readInt();
			Global.iGPSGoogleFailNum = dis.readInt();
			Global.iGPSGoogleSucNum = dis.readInt();
			Global.iGPSCoordFailNum = dis.readInt();
			Global.iGPSNetworkFailNum = dis.readInt();
			Global.iGPSServerFailNum = dis.readInt();
			in.close();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	public static void resetGPSPv() {
		Global.iGPSLocateSucNum = 0;
		Global.iGPSGoogleFailNum = 0;
		Global.iGPSGoogleSucNum = 0;
		Global.iGPSCoordFailNum = 0;
		Global.iGPSNetworkFailNum = 0;
		Global.iGPSServerFailNum = 0;
	}

	static void saveSearchPv(Context c) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			// Seven big-endian ints, 28 bytes, in the order loadSearchPv reads them.
			out.writeInt(Global.iSearchPvButtonClickNum);
			out.writeInt(Global.iSearchPvButtonValidResultNum);
			out.writeInt(Global.iSearchPvAddCityNum);
			out.writeInt(Global.iSearchPvMoreNum);
			out.writeInt(Global.iSearchPvMoreValidResultNum);
			out.writeInt(Global.iSearchPvButtonNoResultNum);
			out.writeInt(Global.iSearchPvMoreNoResultNum);
			Util.writeToFile(bos.toByteArray(), "searchpv.dat", c);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when the file is missing or shorter than 28 bytes. Counters read before the
	 * failure keep their new values.
	 */
	static boolean loadSearchPv(Context c) {
		boolean success = false;
		try {
			String fn = getPrivateDir(c) + "searchpv.dat";
			FileInputStream in = new FileInputStream(fn);
			DataInputStream dis = new DataInputStream(in);
			Global.iSearchPvButtonClickNum = dis.readInt();
			Global.iSearchPvButtonValidResultNum = dis.readInt();
			Global.iSearchPvAddCityNum = dis.readInt();
			Global.iSearchPvMoreNum = dis.readInt();
			Global.iSearchPvMoreValidResultNum = dis.readInt();
			Global.iSearchPvButtonNoResultNum = dis.readInt();
			Global.iSearchPvMoreNoResultNum = dis.readInt();
			in.close();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	static void resetSearchPv() {
		Global.iSearchPvButtonClickNum = 0;
		Global.iSearchPvButtonValidResultNum = 0;
		Global.iSearchPvAddCityNum = 0;
		Global.iSearchPvMoreNum = 0;
		Global.iSearchPvMoreValidResultNum = 0;
		Global.iSearchPvButtonNoResultNum = 0;
		Global.iSearchPvMoreNoResultNum = 0;
	}

	public static boolean isSettingStaticBg() {
		// strSettingBackgroundStyle must be set before this call. A "static:" prefix marks a
		// static background.
		if (strSettingBackgroundStyle.startsWith("static:")) {
			return true;
		}
		return false;
	}

	public static boolean isFahrenheitDegree() {
		// An unset degree mark counts as Fahrenheit. Once set, only U+2109 (case ignored) counts.
		if (strSettingDegreeMark != null) {
			if (strSettingDegreeMark.equalsIgnoreCase("\u2109")) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	public static boolean is12Hour() {
		// An unset time format counts as 12-hour.
		if (strSettingTimeFormat != null) {
			if (strSettingTimeFormat.equalsIgnoreCase("12")) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	public static String getDateFormat() {
		// A null or empty date format falls back to "2".
		if (strSettingDateFormat == null || strSettingDateFormat.equals("")) {
			return "2";
		} else {
			return strSettingDateFormat;
		}
	}

	public static boolean isWindKUnit() {
		// An unset wind mark means not kph.
		if (strSettingWindMark == null) {
			return false;
		}
		if (strSettingWindMark.equalsIgnoreCase("kph")) {
			return true;
		}
		return false;
	}

	public static boolean isChineseLocale(Context c) {
		Resources res = c.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;

		if (loc != null) {
			// Both parts must match: a country containing "CN" and the language "zh". zh with
			// another country, or en with CN, does not count.
			if (loc.getCountry().indexOf("CN") != -1
					&& loc.getLanguage().equalsIgnoreCase("zh")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEnglishLanguage(Context c) {
		Resources res = c.getResources();
		Configuration config = res.getConfiguration();
		Locale loc = config.locale;
		if (loc.getLanguage().equalsIgnoreCase("en")) {
			return true;
		}
		return false;
	}

	public static void analyticsOnResume(Context c) {
		// Analytics calls are skipped when the context is null. analyticsSetReportPolicy passes
		// its context on unchecked.
		if (c != null) {
			MobclickAgent.onResume(c);
		}
	}

	public static void analyticsOnPause(Context c) {
		if (c != null) {
			MobclickAgent.onPause(c);
		}
	}

	public static void analyticsOnEvent(Context c, String event) {
		if (c != null) {
			MobclickAgent.onEvent(c, event);
		}
	}

	public static void analyticsOnEvent(Context c, String event, String key) {
		if (c != null) {
			MobclickAgent.onEvent(c, event, key);
		}
	}

	public static void analyticsSetReportPolicy(Context c, int policy) {
		MobclickAgent.setDefaultReportPolicy(c, policy);
	}

	public static void analyticsOnError(Context c) {
		if (c != null) {
			MobclickAgent.onError(c);
		}
	}

	public static String getAppVersion(Context c) {
		// The version name is looked up once and cached. After a failed lookup "1.5" is cached and
		// never retried.
		if (strAppVersion == null) {
			try {
				PackageManager manager = c.getPackageManager();
				PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
				strAppVersion = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				strAppVersion = "1.5";
			}
		}
		return strAppVersion;
	}

	public static Bitmap getTypeIcon(int type) {
		// Null until the icon array has been filled. Types 0 to 5 map directly; any other type,
		// such as 7 or -1, gets icon 0.
		if (bmpTypeIcon == null) {
			return null;
		}
		if (type >= 0 && type < 6) {
			return bmpTypeIcon[type];
		} else {
			return bmpTypeIcon[0];// try default image
		}
	}
	
	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getDefaultCityNameCode(Context c) {
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				cityConfig = Math.max(0, cityConfig);
				cityConfig = Math.min(cityNum - 1, cityConfig);
				if (cityNum > 0) {
					boolean isLoc = isChineseLocale(c);
					String cn = in1.readUTF();
					String cc = in1.readUTF();
					if (isLoc) {
						try {
							if (in2 != null) {
								type = in2.readInt();
							} else {
								type = 1;
							}
						} catch (Exception e3) {
							type = 1;
						}
					} else {
						type = 2;
					}
					nameCode = new String[] { cn, cc, String.valueOf(type) };
				}
			}
			try {
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	
	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getWallpaperCityNameCode(Context c) {
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				int currentCity = getICurWallpaperCity(c);
				if (currentCity >= 0) {
					for (int i = 0; i < cityNum; i++)
					{
						
						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (currentCity == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}

	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getNotificationCityNameCode(Context c) {
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				int currentCity = getICurNotificationCity(c);
				if (currentCity >= 0) {
					for (int i = 0; i < cityNum; i++)
					{
						
						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (currentCity == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	
	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getWidgetCityNameCode(Context c) {
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				int currentCity = getICurWidgetCity(c);
				if (currentCity >= 0) {
					for (int i = 0; i < cityNum; i++)
					{
						
						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (currentCity == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}
	

	/**
	 * @return String[0]=city name, String[1]=city code, String[2]=city type
	 */
	public static String[] getCityNameCode(Context c, int index) {
		String[] nameCode = null;
		int type;
		try {
			String f;
			String typeF = null;
			if (isChineseLocale(c)) {
				f = getPrivateDir(c) + "listcn.dat";
				typeF = getPrivateDir(c) + "tlistcn.dat";
			} else {
				f = getPrivateDir(c) + "list.dat";
			}
			FileInputStream in = new FileInputStream(f);
			DataInputStream in1 = new DataInputStream(in);
			DataInputStream in2 = null;
			// The type file holds one int per city, in list order. If it cannot be opened or runs
			// out, the type falls back to 1; outside the Chinese locale the type is always 2.
			if (typeF != null) {
				try {
					FileInputStream in3 = new FileInputStream(typeF);
					in2 = new DataInputStream(in3);
				} catch (Exception e2) {
				}
			}
			// The list file starts with the city count. Only when it is positive does another int
			// follow, and then one name/code UTF pair per city.
			int cityNum = in1.readInt();
			if (cityNum > 0) {
				int cityConfig = in1.readInt();
				// A negative index, or one at or past cityNum, leaves the result null.
				if (index >= 0) {
					// Every record before the wanted one is still read in full (name, code and,
					// when present, the type int), so the list and type files stay in step. An
					// index of 2 reads records 0 and 1, then returns the third.
					for (int i = 0; i < cityNum; i++) {
						

						boolean isLoc = isChineseLocale(c);
						String cn = in1.readUTF();
						String cc = in1.readUTF();
						if (isLoc) {
							try {
								if (in2 != null) {
									type = in2.readInt();
								} else {
									type = 1;
								}
							} catch (Exception e3) {
								type = 1;
							}
						} else {
							type = 2;
						}
						if (index == i) {
							nameCode = new String[] { cn, cc,
									String.valueOf(type) };
							break;
						}
					}
				}
			}
			try {
				in1.readInt();
				in1.readInt();
				in1.readInt();
			} catch (Exception e1) {
			}
			in.close();
		} catch (Exception e) {
			nameCode = null;
		}
		return nameCode;
	}

}
