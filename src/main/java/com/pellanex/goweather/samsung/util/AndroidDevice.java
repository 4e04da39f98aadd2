/*
 * Gathers device facts for the ad code: platform release, model, SDK level, a per-install random
 * user id and the screen size. getUserId makes the id once, through getRandomUserId and getMD5Str,
 * and keeps it in SharedPreferences. getPhysicalMetrics puts the screen size in portrait order and
 * in some cases scales it by density.
 */
package com.pellanex.goweather.samsung.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class AndroidDevice {
	public static final String PLATVERSION = Build.VERSION.RELEASE;
	public static final String UID = Build.MODEL;

	public static final String getSDKVer() {
		return Build.VERSION.SDK;
	}

	/**
	 * 转换SDK版本号为int
	 * 
	 * @return
	 */
	public static int getSDKVersionNumber() {
		// A SDK string that is not a number gives 0.
		int sdkVersion;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
			return sdkVersion;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 第一次生成一个随机ID(MD5加密了的)，并保存在应用资源文件中
	 * 
	 * @return 返回随机ID
	 */
	public static final String getUserId(Context context) {
		// The first call makes an id and stores it; later calls read the stored one. If commit
		// throws, the new id is still returned but is not kept.
		SharedPreferences myPreference = context.getSharedPreferences( "persion_data", Context.MODE_PRIVATE );
		String userID = myPreference.getString("UserId", null);
		if(userID == null) {
			userID = getRandomUserId();
			SharedPreferences.Editor editor = myPreference.edit();
			editor.putString("UserId", userID);
			try {
				editor.commit();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return userID;
	}
	
	/**
	 * 获取随机ID
	 * @return
	 */
	private static String getRandomUserId() {
		// 使用当前时间和 Random().nextInt() 生成一个随机数
		long randomTime = System.currentTimeMillis();
		// The seed is the millisecond clock followed by the random int, for example 5 and -7 give
		// "5-7".
		int randomInt = new Random().nextInt();
		return getMD5Str(new StringBuffer().append(randomTime).append(randomInt).toString());
	}
	
	private static String getMD5Str(String randomUserID) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(randomUserID.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteMd5 = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();

		// Each digest byte becomes two lowercase hex digits, padded with a leading zero, so byte
		// 0x0A gives "0a".
		for (int i = 0; i < byteMd5.length; i++) {
			if (Integer.toHexString(0xFF & byteMd5[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteMd5[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteMd5[i]));
			}
		}
		// The 16-byte digest gives 32 hex characters; characters 8 to 23 are kept, which is the
		// middle 8 bytes, upper-cased into a 16-character id.
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}
	
	public static class ScreenMetrics {
		private int mMetricsX = 0;
		private int mMetricsY = 0;

		public ScreenMetrics(int x, int y) {
			mMetricsX = x;
			mMetricsY = y;
		}

		public int getMetricsX() {
			return mMetricsX;
		}

		public int getMetricsY() {
			return mMetricsY;
		}
	}
	
	public final static ScreenMetrics getPhysicalMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		// tmpW is the shorter side and tmpH the longer one, so 800x480 and 480x800 both give tmpW
		// 480 and tmpH 800.
		int tmpW = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		int tmpH = dm.widthPixels < dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;

		// density times 160 gives the dpi bucket: 0.75 gives 120, 1.0 gives 160 and 1.5 gives 240.
		switch ((int) (dm.density * 160)) {
		case 120:
			if (tmpW == 320) {
				// Here the size is scaled by density: 0.75*320 is 240, and ceil(239.9) gives 240.
				// The -0.1 stops a float product just above a whole number from rounding up one
				// extra.
				return new ScreenMetrics((int) Math.ceil(dm.density * tmpW
						- 0.1), (int) Math.ceil(dm.density * tmpH - 0.1));
			} else if (tmpW == 240) {
				return new ScreenMetrics(tmpW, tmpH);
			}
			break;
		case 160:
			if (tmpW == 320) {
				return new ScreenMetrics(tmpW, tmpH);
			}
			break;
		case 240:
			// 1.5*320 is 480, so ceil(479.9) gives 480 for the short side.
			if (tmpW == 320) {
				return new ScreenMetrics((int) Math.ceil(dm.density * tmpW
						- 0.1), (int) Math.ceil(dm.density * tmpH - 0.1));
			} else if (tmpW == 480) {
				return new ScreenMetrics(tmpW, tmpH);
			}
		}
		// Every other bucket and size returns the sorted raw size, the same result as the explicit
		// branches that return it.
		return new ScreenMetrics(tmpW, tmpH);
	}
}
