/*
 * Static helpers for a weather app: bitmap flips and rotations, toasts and alert dialogs, day-name
 * and ordinal text, day/night detection from sunrise and sunset, stream and file I/O, zip
 * extraction with permission setting, and device, locale and channel queries. Shared state lives
 * only in static fields: a cached device ID, one reused Toast with its default placement, and one
 * dialog slot used by showOkMessageDialog. Dialog helpers report presses through the two callback
 * interfaces, passing the dialog's button id. The file helpers build on one another: copyFile and
 * copyAssetFileToSD go through copyToFile, unzipFully through readFully, and UnZipFolder through
 * isInsideDir, chModDir and runChmod.
 */
package com.pellanex.goweather.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellanex.goweather.R;
import com.pellanex.goweather.data.City;
import com.pellanex.goweather.data.Global;
import com.pellanex.goweather.data.UpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util
{
	/**
	 * Callback for the plain dialogs; which is the DialogInterface button id, and every call in
	 * this class passes null for obj.
	 */
	public static interface OnDialogButtonClick
	{
		public void onButtonClick(int which, Object obj);
	}
	
	/**
	 * Callback for the edit dialog; result is the typed text, and this class always passes false
	 * for changed.
	 */
	public static interface OnEditDialogButtonClick
	{
		public void onButtonClick(int which, String result, boolean changed);
	}

	/**
	 * Flip modes for flipBitmap; any other value leaves the bitmap unchanged.
	 */
	public final static int FLIP_NONE = 0;
	public final static int FLIP_MIRROR_ROT180 = 1;
	public final static int FLIP_MIRROR = 2;
	public final static int FLIP_ROT180 = 3;
	public final static int FLIP_MIRROR_ROT270 = 4;
	public final static int FLIP_ROT90 = 5;
	public final static int FLIP_ROT270 = 6;
	public final static int FLIP_MIRROR_ROT90 = 7;

	/**
	 * Device ID cached by getImei after the first lookup.
	 */
	private static String strImei = null;
	/**
	 * Single Toast reused by every showInfo call, so a new message replaces the one on screen
	 * instead of queuing behind it.
	 */
	private static Toast info = null;
	
	/**
	 * Gravity and offsets the Toast had when first created, restored whenever showInfo is called
	 * with an offset of 0 or less.
	 */
	private static int iInfoGravityBackup;
	private static int iInfoOffsetXBackup;
	private static int iInfoOffsetYBackup;

	/**
	 * Dialog slot shared only by showOkMessageDialog, which uses it to dismiss its previous
	 * dialog; the other dialog helpers declare their own local variable of the same name.
	 */
	static AlertDialog mDialog = null;

	/**
	 * Copies the pixels into an int array, writes each one to its new index for the chosen mode,
	 * and builds an ARGB_8888 bitmap from the result. A null bitmap returns null, FLIP_NONE
	 * returns the same object, and an unknown mode also returns the source. The four rotating
	 * modes swap width and height: a 3x2 source under FLIP_ROT90 becomes 2 wide and 3 tall, and
	 * source pixel (x=2, y=0) lands at dst[2*2+1], row 2, column 1, the bottom-right corner.
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, int flip)
	{
		Bitmap target = null;
		if (bitmap != null)
		{
			if (flip != FLIP_NONE)
			{
				int iSrcW;
				int iSrcH;
				int iTargetW;
				int iTargetH;

				iSrcW = bitmap.getWidth();
				iSrcH = bitmap.getHeight();
				// Pixels are read row by row with stride iSrcW, so source pixel (x=k, y=i) sits at
				// index i*iSrcW+k.
				int[] src = new int[iSrcW * iSrcH];
				bitmap.getPixels(src, 0, iSrcW, 0, 0, iSrcW, iSrcH);

				iTargetW = iSrcW;
				iTargetH = iSrcH;
				int[] dst = new int[iSrcW * iSrcH];

				int iSrcPos;
				int iTargetPos;
				
				if (flip == FLIP_MIRROR_ROT180)
				{
					// Rows are copied whole in reverse order: the first source row goes to the
					// last target row, and the picture is turned upside down.
					iSrcPos = 0;
					iTargetPos = iSrcW * iSrcH - iSrcW;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[iTargetPos+k] = src[iSrcPos + k];
						}
						iSrcPos += iSrcW;
						iTargetPos -= iSrcW;
					}
				}
				else if (flip == FLIP_MIRROR)
				{
					// Each row is reversed in place, so x=k moves to x=W-1-k: a left-right mirror.
					iSrcPos = 0;
					iTargetPos = 0;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[iTargetPos+iSrcW-1-k] = src[iSrcPos + k];
						}
						iSrcPos += iSrcW;
						iTargetPos += iSrcW;
					}
				}
				else if (flip == FLIP_ROT180)
				{
					// Rows go in reverse order and each row is also reversed, turning the image by
					// 180 degrees.
					iSrcPos = 0;
					iTargetPos = iSrcW * iSrcH - iSrcW;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[iTargetPos+iSrcW-1-k] = src[iSrcPos + k];
						}
						iSrcPos += iSrcW;
						iTargetPos -= iSrcW;
					}
				}
				else if (flip == FLIP_MIRROR_ROT270)
				{
					// Target row k, column i takes source (x=k, y=i), a transpose across the
					// top-left diagonal.
					iSrcPos = 0;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[k*iSrcH+i] = src[iSrcPos+k];
						}
						iSrcPos += iSrcW;
					}
					iTargetW = iSrcH;
					iTargetH = iSrcW;
				}
				else if (flip == FLIP_ROT90)
				{
					// Target row k, column H-1-i takes source (x=k, y=i): the source top-left ends
					// up top-right, a 90 degree clockwise turn.
					iSrcPos = 0;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[k*iSrcH+iSrcH-1-i] = src[iSrcPos+k];
						}
						iSrcPos += iSrcW;
					}
					iTargetW = iSrcH;
					iTargetH = iSrcW;
				}
				else if (flip == FLIP_ROT270)
				{
					// Target row W-1-k, column i takes source (x=k, y=i): the source top-left ends
					// up bottom-left, a 90 degree counter-clockwise turn.
					iSrcPos = 0;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[(iSrcW-1-k)*iSrcH+i] = src[iSrcPos+k];
						}
						iSrcPos += iSrcW;
					}
					iTargetW = iSrcH;
					iTargetH = iSrcW;
				}
				else if (flip == FLIP_MIRROR_ROT90)
				{
					// Target row W-1-k, column H-1-i takes source (x=k, y=i): the source top-left
					// ends up bottom-right, a transpose across the other diagonal.
					iSrcPos = 0;
					for (int i=0;i<iSrcH;i++)
					{
						for (int k=0;k<iSrcW;k++)
						{
							dst[(iSrcW-1-k)*iSrcH+iSrcH-1-i] = src[iSrcPos+k];
						}
						iSrcPos += iSrcW;
					}
					iTargetW = iSrcH;
					iTargetH = iSrcW;
				}
				else
				{
					iTargetW = 0;
					iTargetH = 0;
				}

				// The unknown-mode branch sets both sizes to 0, and that is the only way to skip
				// building a new bitmap.
				if (iTargetW != 0 && iTargetH != 0)
				{
					target = Bitmap.createBitmap(dst, iTargetW, iTargetH, Bitmap.Config.ARGB_8888);
				}
				else
				{
					// unknown flip mode: keep the source bitmap
					target = bitmap;
				}
			}
			else
			{
				target = bitmap;
			}
		}
		return target;
	}

	/**
	 * True only when every pixel has an alpha byte of zero, meaning fully transparent; the scan
	 * stops at the first pixel with any alpha. A null bitmap gives false.
	 */
	public static boolean isEmptyBitmap(Bitmap check)
	{
		boolean isEmpty = false;
		
		if (check != null)
		{
			int width = check.getWidth();			
			int height = check.getHeight();			
			int[] pixels = new int[width * height];
			
			check.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int i=0;i<pixels.length;i++)
			{
				if ((pixels[i] & 0xFF000000) != 0)
					return false;
			}
			isEmpty = true;
		}
		
		return isEmpty;
	}
	
	/**
	 * Gives an int from 0 to range-1 for a positive range: with range 7, random()*7 stays below 7,
	 * so the floor is at most 6.
	 */
	public static int randInRange(int range)
	{
		return (int) Math.floor(Math.random()*range);
	}
	
	/**
	 * The first call queries TelephonyManager and stores the answer; later calls return the stored
	 * value whatever context they pass.
	 */
	public static String getImei(Context context)
	{
		if (strImei == null)
		{
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			strImei = manager.getDeviceId();
		}
		return strImei;
	}
	
	/**
	 * Shows a string resource at the default Toast position.
	 */
	public static void showInfo(Context context, int result)
	{
		showInfo(context, result, 0);
	}
	
	/**
	 * Resolves the resource through Global.getString, then shows it as text.
	 */
	public static void showInfo(Context context, int result, int offset)
	{
		showInfo(context, Global.getString(context, result), offset);
	}

	/**
	 * The first call creates the Toast and records its default placement. Later calls cancel the
	 * one on screen and reuse the same object with new text. An offset above 0 puts it at top
	 * centre, offset pixels down; otherwise the recorded defaults are restored, so an earlier
	 * offset never carries over.
	 */
	public static void showInfo(Context context, String result, int offset)
	{
		if (info == null)
		{
			info = Toast.makeText(context, result, Toast.LENGTH_LONG);
			
			iInfoGravityBackup = info.getGravity();
			iInfoOffsetXBackup = info.getXOffset();
			iInfoOffsetYBackup = info.getYOffset();
		}
		else
		{
			info.cancel();
			info.setText(result);
			info.setDuration(Toast.LENGTH_LONG);
		}
		
		if (offset > 0)
		{
			info.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
		}
		else
		{
			info.setGravity(iInfoGravityBackup, iInfoOffsetXBackup, iInfoOffsetYBackup);
		}
		info.show();
	}
	
	/**
	 * Same as the three-argument text version, but with a caller-chosen duration, such as
	 * Toast.LENGTH_SHORT, instead of LENGTH_LONG.
	 */
	public static void showInfo(Context context, String result, int offset, int duraiton)
	{
		if (info == null)
		{
			info = Toast.makeText(context, result, duraiton);

			iInfoGravityBackup = info.getGravity();
			iInfoOffsetXBackup = info.getXOffset();
			iInfoOffsetYBackup = info.getYOffset();
		}
		else
		{
			info.cancel();
			info.setText(result);
			info.setDuration(duraiton);
		}

		if (offset > 0)
		{
			info.setGravity(Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, offset);
		}
		else
		{
			info.setGravity(iInfoGravityBackup, iInfoOffsetXBackup,
					iInfoOffsetYBackup);
		}
		info.show();
	}

	/**
	 * Adds an English ordinal suffix by looking at the last character of the decimal text. Numbers
	 * 4 through 20 always take "th", so 11, 12 and 13 give "11th", "12th" and "13th". Otherwise a
	 * last digit of 1, 2 or 3 gives "st", "nd" or "rd" (21 gives "21st", 22 gives "22nd"), and
	 * anything else, including 0, gives "th".
	 */
	public static String getNumString(int num)
	{
		String result = Integer.toString(num);
		if (num > 3 && num <= 20)
		{
			result += "th";
		}
		else if (result.lastIndexOf("1") == result.length() - 1)
		{
			result += "st";
		}
		else if (result.lastIndexOf("2") == result.length() - 1)
		{
			result += "nd";
		}
		else if (result.lastIndexOf("3") == result.length() - 1)
		{
			result += "rd";
		}
		else
		{
			result = Integer.toString(num) + "th";
		}

		return result;
	}

	/**
	 * Appends the Chinese day-of-month marker to the number, for example 5 becomes "5号".
	 */
	public static String getNumChineseString(int num)
	{
		String result = Integer.toString(num);
		result += "号";
		return result;
	}
	
	/**
	 * Shares a text summary of today's weather and the forecast at index 1 through an ACTION_SEND
	 * chooser. Returns false without sharing for a null or invalid city, missing current or
	 * forecast data, or a missing cache file. The day of month in the text comes from the cache
	 * file's last-modified time, not from the clock.
	 */
	public static boolean shareCityInfo(Context context, City city)
	{
		boolean bRet = true;
		if (city != null)
		{
			if (!city.isValid() || city.getNow() == null || city.getForecastInfo(1) == null)
			{
				bRet = false;
			}
			else
			{
				// The cache file is named after the location file name for the my-location city,
				// and after the city code for any other city, plus ".dat".
				String filename = Global.getPrivateDir(context) + (city.isMyLocationCity() ? Global.getLctFileNameStr(context) : city.getCode()) + ".dat";	
				long lastmodifiy = (new File(filename)).lastModified();
				// File.lastModified returns 0 for a file that does not exist, so a city with no
				// cache file is not shared.
				if (lastmodifiy > 0)
				{
					String content;
					Date date = new Date();
					date.setTime(lastmodifiy);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// The non-Chinese text picks the Fahrenheit or the plain template and replaces
					// any degree of 500 or more with placeholder text. The Chinese text uses the
					// Celsius getters directly.
					if (!Global.isChineseLocale(context))
					{
						content = String.format(Global.isFahrenheitDegree() ? 
								Global.getString(context, R.string.share_city_info_message_f) : 
								Global.getString(context, R.string.share_city_info_message), 
								city.getName(), 
								Util.getNumString(cal.get(Calendar.DATE)), 
								city.getNow().getDesp(), 
								city.getNow().getWind(), 
								city.getNow().getHDegree() < 500 ? ""+Util.getDegreesShare(city.getNow().getHDegree()) : "unkonwn", 
								city.getNow().getLDegree() < 500 ? ""+Util.getDegreesShare(city.getNow().getLDegree()) : "unkonwn",
								city.getForecastInfo(1).getDesp(),
								city.getForecastInfo(1).getHDegree() < 500 ? ""+Util.getDegreesShare(city.getForecastInfo(1).getHDegree()) : "unkonwn",
								city.getForecastInfo(1).getLDegree() < 500 ? ""+Util.getDegreesShare(city.getForecastInfo(1).getLDegree()) : "unkonwn");
					}
					else
					{
						content = String.format(Global.getString(context, R.string.share_city_info_message), 
								city.getName(), 
								Util.getNumChineseString(cal.get(Calendar.DATE)), 
								city.getNow().getDesp(), 
								city.getNow().getWind(), 
								city.getNow().getHDegreeC(), 
								city.getNow().getLDegreeC(),
								city.getForecastInfo(1).getDesp(),
								city.getForecastInfo(1).getHDegreeC(),
								city.getForecastInfo(1).getLDegreeC());
					}
					
					Intent sharedIntent = new Intent();  
					// NEW_TASK lets a non-Activity context start the share activity.
					sharedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sharedIntent.setAction(Intent.ACTION_SEND);  
					sharedIntent.putExtra(Intent.EXTRA_TEXT, content);  
					sharedIntent.setType("text/plain");  
					context.startActivity(sharedIntent);
				}
				else
				{
					bRet = false;
				}
			}
		}
		else
		{
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Opens the URL with ACTION_VIEW. A null activity or URL does nothing, and any exception, such
	 * as no app handling the link, is ignored.
	 */
	public static void gotoUrl(Activity context, String url)
	{
		if (context != null && url != null)
		{
			try {
				Uri uri = Uri.parse(url);
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Three-button dialog showing msg inside the update layout. All three buttons forward only the
	 * which id to the listener, so the caller tells them apart by the DialogInterface button
	 * constant. Failures while inflating or showing are ignored.
	 */
	public static void showUpdateInfoDialog(final Context context,
			String title, String msg, int positive, int neutral, int negative,
			final OnDialogButtonClick listener) {

		try {
			View updateInfoView = LayoutInflater.from(context).inflate(
					R.layout.updateinfo_layout, null);
			TextView tvContent = (TextView) updateInfoView
					.findViewById(R.id.update_text);
			tvContent.setText(msg);

			AlertDialog mDialog = new AlertDialog.Builder(context).setIcon(
					R.drawable.icon).setTitle(title).setView(updateInfoView)
					.setPositiveButton(positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (listener != null)
										listener.onButtonClick(which, null);
								}
							}).setNeutralButton(neutral,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (listener != null)
										listener.onButtonClick(which, null);
								}
							}).setNegativeButton(negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (listener != null)
										listener.onButtonClick(which, null);
								}
							}).create();
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Two-button variant. It loads UpdateInfo before building the dialog so the negative button
	 * can save that state afterwards. When negative is the exit-app string, touching outside does
	 * not close the dialog and Back broadcasts the force-exit action.
	 */
	public static void showUpdateInfoDialog(final Context context,
			String title, String msg, int positive, final int negative,
			final OnDialogButtonClick listener, final boolean isUpdate) {
		try {
			View updateInfoView = LayoutInflater.from(context).inflate(
					R.layout.updateinfo_layout, null);
			UpdateInfo.loadInfo(context);
			TextView tvContent = (TextView) updateInfoView
					.findViewById(R.id.update_text);
			tvContent.setText(" " + msg);

			AlertDialog mDialog = new AlertDialog.Builder(context)
					.setIcon(R.drawable.icon)
					.setTitle(title)
					.setView(updateInfoView)
					.setPositiveButton(positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (listener != null)
										listener.onButtonClick(which, null);
								}
							})
					.setNegativeButton(negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the update form of the dialog records unNotice and
									// saves it; the listener is called in both forms.
									if (isUpdate) {
										UpdateInfo.unNotice = true;
										UpdateInfo.saveInfo(context);
									}

									if (listener != null)
										listener.onButtonClick(which, null);
								}
							}).create();
			if (negative == R.string.exitapp) {
				mDialog.setCanceledOnTouchOutside(false);
			} else {
				mDialog.setCanceledOnTouchOutside(true);
			}

			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Acting on ACTION_DOWN alone keeps the broadcast from firing twice, once for
					// the press and once for the release.
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (negative == R.string.exitapp) {
								dialog.dismiss();
								Intent intent = new Intent("com.pellanex.goweather.forceexit");
								context.sendBroadcast(intent);
							}
							break;
						default:
							break;
						}
					}
					// Returning false leaves Back to the dialog's normal handling as well.
					return false;
				}
			});
			mDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Edit dialog, pre-filled only when content is not null or blank. The positive button passes
	 * the current text to the listener; the negative button only closes the dialog.
	 */
	public static void showEditInfoDialog(final Context context, String content, int title, int positive, int negative,
			final OnEditDialogButtonClick listener)
	{

		try
		{
			View editInfoView = LayoutInflater.from(context).inflate(R.layout.editinfo_layout, null);
			final EditText editText = (EditText)editInfoView.findViewById(R.id.edit_text);

			if (content != null && !content.trim().equals(""))
				editText.setText(content);

			AlertDialog mDialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(title).setView(editInfoView)
					.setPositiveButton(positive, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (listener != null)
								listener.onButtonClick(which, editText.getText().toString(), false);
						}
					}).setNegativeButton(negative, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).create();
			mDialog.show();

		} catch (Exception e)
		{
		}
	}

	/**
	 * Uses the static dialog slot: a dialog still shown from an earlier call is dismissed first,
	 * so this method keeps at most one of its own on screen.
	 */
	public static void showOkMessageDialog(final Context context, String title, String msg, final OnDialogButtonClick listener)
	{
		try
		{
			View updateInfoView = LayoutInflater.from(context).inflate(R.layout.upgradeinfo_layout, null);
			TextView tvContent = (TextView)updateInfoView.findViewById(R.id.upgrade_text);
			tvContent.setText(msg);

			if (mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
			}
			{
				mDialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(title).setView(updateInfoView)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (listener != null)
									listener.onButtonClick(which, null);
							}
						}).create();
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.show();
			}
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Single OK-button message dialog built like the update dialog, but without an icon.
	 */
	public static void showLangMessageDialog(final Context context, String title, String msg, final OnDialogButtonClick listener)
	{
		try
		{
			View langInfoView = LayoutInflater.from(context).inflate(R.layout.updateinfo_layout, null);
			TextView tvContent = (TextView)langInfoView.findViewById(R.id.update_text);
			tvContent.setText(msg);

			AlertDialog mDialog = new AlertDialog.Builder(context).setTitle(title).setView(langInfoView).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (listener != null)
						listener.onButtonClick(which, null);
				}
			}).create();
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Degree text for display; a value of 500 or more, which the sharing code treats as unknown,
	 * gives an empty string.
	 */
	public static String getDegrees(int degrees)
	{
		String ret = "";
		if (degrees < 500)
		{
			ret = (Global.isFahrenheitDegree() ? Integer.toString(degrees) + "°" : Integer.toString(degrees) + "°");
		}
		return ret;
	}
	
	public static int getDegreesShare(int degrees)
	{ 
		return (Global.isFahrenheitDegree() ? degrees : degrees);
	}
	
	/**
	 * Converts Fahrenheit to Celsius in integer math, truncating toward zero: 100 gives 68*5/9 =
	 * 37, 32 gives 0, and 0 gives -160/9 = -17.
	 */
	public static int getCDegreesShare(int fdegrees)
	{
		return (fdegrees-32)*5/9;
	}
	
	/**
	 * Uses the numbering of Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday; any other
	 * value gives Global.strNotAvailable.
	 */
	public static String getDayofWeek(int timeid)
	{
		String week = Global.strNotAvailable;
		if (timeid == 1)
		{
			week = "Sun";
		}
		else if (timeid == 2)
		{
			week = "Mon";
		}
		else if (timeid == 3)
		{
			week = "Tue";
		}
		else if (timeid == 4)
		{
			week = "Wed";
		}
		else if (timeid == 5)
		{
			week = "Thu";
		}
		else if (timeid == 6)
		{
			week = "Fri";
		}
		else if (timeid == 7)
		{
			week = "Sat";
		}
		return week;
	}

	/**
	 * Same 1 to 7 numbering as getDayofWeek, giving Chinese day names.
	 */
	public static String getChineseDay(int timeid)
	{
		String week = Global.strNotAvailable;
		if (timeid == 1)
		{
			week = "周日";
		}
		else if (timeid == 2)
		{
			week = "周一";
		}
		else if (timeid == 3)
		{
			week = "周二";
		}
		else if (timeid == 4)
		{
			week = "周三";
		}
		else if (timeid == 5)
		{
			week = "周四";
		}
		else if (timeid == 6)
		{
			week = "周五";
		}
		else if (timeid == 7)
		{
			week = "周六";
		}
		return week;
	}

	/**
	 * True when the lower-cased text contains any three-letter English day abbreviation anywhere,
	 * so "Monday" and "WED" both match. A null argument throws.
	 */
	public static boolean isDayStr(String day)
	{
		String ioday = day.toLowerCase();
		if ((ioday.indexOf("sun") == -1) && 
				(ioday.indexOf("mon") == -1) && 
				(ioday.indexOf("tue") == -1) && 
				(ioday.indexOf("wed") == -1) && 
				(ioday.indexOf("thu") == -1) && 
				(ioday.indexOf("fri") == -1) && 
				(ioday.indexOf("sat") == -1))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Returns the abbreviation of the following day, testing sun through sat in that order, so the
	 * first match wins: "SAT" gives "Sun". Text with no day abbreviation gives null.
	 */
	public static String getDelayDay(String day)
	{
		String ioday = day.toLowerCase();
		String nextday = null;
		
		if (ioday.indexOf("sun") != -1)
		{
			nextday = "Mon";
		}
		else if (ioday.indexOf("mon") != -1)
		{
			nextday = "Tue";
		}
		else if (ioday.indexOf("tue") != -1)
		{
			nextday = "Wed";
		}
		else if (ioday.indexOf("wed") != -1)
		{
			nextday = "Thu";
		}
		else if (ioday.indexOf("thu") != -1)
		{
			nextday = "Fri";
		}
		else if (ioday.indexOf("fri") != -1)
		{
			nextday = "Sat";
		}
		else if (ioday.indexOf("sat") != -1)
		{
			nextday = "Sun";
		}
		return nextday;
	}
	
	/**
	 * Device-clock fallback: hours 6 through 18 count as day, so 18:59 is day and 19:00 is night.
	 */
	public static boolean isDayTime()
	{
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return (hour>=6 && hour<=18);
	}
	
	/**
	 * Decides day or night from the city's sunrise and sunset strings, shifting the device clock
	 * to the city's time offset. Missing colons, a null city, or any parse or null error falls
	 * back to the plain hour check. The result is false when now is before sunrise or at or after
	 * sunset.
	 */
	public static boolean isDayTime(City city)
	{
		boolean bRet = true;
		try
		{
			if (city != null)
			{
				if (city.getNow().getSunrise().indexOf(":") <= 0 ||
						city.getNow().getSunset().indexOf(":") <= 0)
				{
					bRet = isDayTime();
				}
				else
				{
					String sunrise = city.getNow().getSunrise().trim();
					String sunset = city.getNow().getSunset().trim();
					// Minutes are taken as the two characters after the colon, so "6:05" parses as
					// hour 6 and minute 5.
					int sunriseHour = Integer.parseInt(sunrise.substring(0, sunrise.indexOf(":")));
					int sunriseMin = Integer.parseInt(sunrise.substring(sunrise.indexOf(":")+1,sunrise.indexOf(":")+3));
					int sunsetHour = Integer.parseInt(sunset.substring(0, sunset.indexOf(":")));
					int sunsetMin = Integer.parseInt(sunset.substring(sunset.indexOf(":")+1,sunset.indexOf(":")+3));
					// A sunset hour below 12 is read as 12-hour PM time, so "7:30" becomes 19:30.
					if (sunsetHour < 12)
					{
						sunsetHour += 12;
					}
					Date sunriseTime = new Date();
					sunriseTime.setHours(sunriseHour);
					sunriseTime.setMinutes(sunriseMin);
					sunriseTime.setSeconds(0);
					Date sunsetTime = new Date();
					sunsetTime.setHours(sunsetHour);
					sunsetTime.setMinutes(sunsetMin);
					sunsetTime.setSeconds(0);
					Date nowTime = new Date();
					
					String timeoffset = (city.getTimeOffset() == null) ? "0" : city.getTimeOffset().trim();
					
					// The offset text is a sign followed by hours, with two minute digits when it
					// is longer than four characters: "+0530" gives 5 hours 30 minutes, and "+5"
					// gives 5 hours. totalMin is the city offset minus the device zone offset.
					// With "+0530" on a device at UTC+8 (480 minutes), totalMin is 330-480 = -150,
					// or -2 hours and -30 minutes.
					if (!timeoffset.equals("0"))
					{
						Calendar calendar = Calendar.getInstance();
						int tzoffset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
						
						int iTZMinute = tzoffset/60000;
						int iWrap = "+".equals(timeoffset.charAt(0)+"")? 1:-1;
						int iOffsetHour = Integer.parseInt(timeoffset.length()>4?timeoffset.substring(1, 3):timeoffset.substring(1));
						int iOffsetMin = Integer.parseInt(timeoffset.length()>4?timeoffset.substring(3):"0");
						int totalMin = (iOffsetHour * 60 + iOffsetMin)*iWrap - iTZMinute;
						
						int iDstOffsetHrs = totalMin/60;
						int iDstOffsetMins = totalMin%60;
						// Minutes are shifted first, carrying into the hour. Continuing the
						// example, 10:20 plus -30 minutes gives -10, so the hour becomes 9 and the
						// minutes 20+60-30 = 50. The hour step then subtracts 2, giving 7:50.
						if (((nowTime.getMinutes()+iDstOffsetMins)<0))
						{
							nowTime.setHours(nowTime.getHours()-1);
							nowTime.setMinutes(nowTime.getMinutes()+60+iDstOffsetMins);
						}
						else if ((nowTime.getMinutes()+iDstOffsetMins)>60)
						{
							nowTime.setHours(nowTime.getHours()+1);
							nowTime.setMinutes(nowTime.getMinutes()+iDstOffsetMins-60);
						}
						else
						{
							nowTime.setMinutes(nowTime.getMinutes()+iDstOffsetMins);
						}
						// Hours are kept within the same calendar day by adding or subtracting 24,
						// because the comparison below uses today's date for sunrise and sunset.
						if ((nowTime.getHours()+iDstOffsetHrs)<0)
						{
							nowTime.setHours(nowTime.getHours()+iDstOffsetHrs+24);
						}
						else if ((nowTime.getHours()+iDstOffsetHrs)>24)
						{
							nowTime.setHours(nowTime.getHours()+iDstOffsetHrs-24);
						}
						else
						{
							nowTime.setHours(nowTime.getHours()+iDstOffsetHrs);
						}
					}
					
					if (nowTime.compareTo(sunriseTime)<0 || sunsetTime.compareTo(nowTime)<=0)
					{
						bRet = false;
					}
				}
			}
			else
			{
				bRet = isDayTime();
			}
		}
		catch (Exception e)
		{
			bRet = isDayTime();
		}
		
		return bRet;
	}
	
	/**
	 * Reads bytes one at a time up to a newline or end of stream and decodes them with the
	 * platform default charset. Everything from the last carriage return onward is dropped, so
	 * "abc\r" gives "abc". An empty line and end of stream both return null, so callers cannot
	 * tell them apart.
	 */
	public static String readLine(InputStream input) throws Exception
	{
		String line = null;
		int c;
		ByteArrayOutputStream line_buf = null;
		line_buf = new ByteArrayOutputStream();

		while ((c = input.read()) != -1 && c != '\n')
		{
			line_buf.write(c);
		}
		line = new String(line_buf.toByteArray());
		if (line != null && line.length() > 0 &&
				(line.lastIndexOf('\r') != -1))
		{
			line = line.substring(0, line.lastIndexOf('\r'));
		}
		if (line == null || line.length() <= 0)
		{
			line = null;
		}
		return line;
	}

	/**
	 * Reads until end of stream and decodes with the platform default charset; the stream is left
	 * open.
	 */
	public static String readFullText(InputStream input) throws Exception
	{
		String text = null;
		int c;
		ByteArrayOutputStream full_buf = null;
		full_buf = new ByteArrayOutputStream();

		while ((c = input.read()) != -1)
		{
			full_buf.write(c);
		}
		text = new String(full_buf.toByteArray());

		return text;
	}

	/**
	 * Finds key, then the first '=' after it, and returns the text after that '=' up to the next
	 * newline or the end. For "a=1\nb=2\n" and key "b", the '=' at index 5 gives "2". A missing
	 * key, or a null argument, gives null.
	 */
	public static String getValue(String content, String key)
	{
		String value = null;
		if (content != null && key != null)
		{
			int iindex = content.indexOf(key);
			int ieindex = content.indexOf((byte) '=', iindex + key.length());
			if (iindex >= 0)
			{
				value = content.substring(ieindex + 1);
				ieindex = value.indexOf((byte) '\n');
				if (ieindex != -1)
				{
					value = value.substring(0, ieindex);
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns the URL unchanged if encoding fails, for example with an unsupported charset name.
	 */
	public static String urlEncode(String url, String encode)
	{
		String encodedUrl;
		try
		{
			encodedUrl = URLEncoder.encode(url, encode);
		}
		catch (Exception e)
		{
			encodedUrl = url;
		}
		return encodedUrl;
	}

	/**
	 * Expands a three-letter day abbreviation, ignoring case, to the full English name. Null gives
	 * an empty string, and any other text is returned as it is.
	 */
	public static String makeFullDowName(String downam)
	{
		String down = "";
		down = downam;
		if (down == null)
		{
			down = "";
		}
		else if (down.equalsIgnoreCase("Mon"))
		{
			down = "Monday";
		}
		else if (down.equalsIgnoreCase("Tue"))
		{
			down = "Tuesday";
		}
		else if (down.equalsIgnoreCase("Wed"))
		{
			down = "Wednesday";
		}
		else if (down.equalsIgnoreCase("Thu"))
		{
			down = "Thursday";
		}
		else if (down.equalsIgnoreCase("Fri"))
		{
			down = "Friday";
		}
		else if (down.equalsIgnoreCase("Sat"))
		{
			down = "Saturday";
		}
		else if (down.equalsIgnoreCase("Sun"))
		{
			down = "Sunday";
		}
		return down;
	}

	/**
	 * Index of the first element above zero at or after start, for example 2 for [0,0,3] from 0. A
	 * start outside the array, or no positive element, gives -1.
	 */
	private static int helperFirstNoneZeroDigit(int[] arr, int start)
	{
		int i = start;
		if (i < 0 || i >= arr.length)
		{
			i = -1;
		}
		else
		{
			for (; i < arr.length; i++)
			{
				if (arr[i] > 0)
				{
					break;
				}
			}
			if (i >= arr.length)
			{
				i = -1;
			}
		}
		return i;
	}

	/**
	 * Reads in 1 KB chunks until end of stream and returns all the bytes; input is not closed. A
	 * read error propagates after the output buffer is closed.
	 */
	public static byte[] readFully(InputStream input) throws Exception
	{
		ByteArrayOutputStream output = null;
		byte[] ret = null;
		try
		{
			output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) != -1)
			{
				if (len > 0)
				{
					output.write(buf, 0, len);
				}
			}
			ret = output.toByteArray();
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
				output = null;
			}
			catch (Exception e)
			{
			}
		}
		return ret;
	}
	
	/**
	 * Discards a leading 4-byte big-endian int, then gunzips the rest. Input shorter than 4 bytes,
	 * or with no valid gzip data after them, throws.
	 */
	public static byte[] unzipFully(InputStream input) throws Exception
	{
		DataInputStream dis = new DataInputStream(input);
		dis.readInt();
		GZIPInputStream gis = new GZIPInputStream(dis);

		return readFully(gis);
	}
	
	/**
	 * mkdirs also creates missing parent folders; whether it succeeded is not checked.
	 */
	public static void ensurePath(String path) 
	{ 
		File destDir = new File(path); 
		if (!destDir.exists()) destDir.mkdirs();
	} 

	/**
	 * Writes the buffer with the platform default charset. FileOutputStream truncates an existing
	 * file, and any failure is ignored.
	 */
	public static void writeToFile(StringBuffer buffer, String filename)
	{
		try
		{
			File file = new File(filename);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try
			{
				fos.write(buffer.toString().getBytes());
				fos.flush();
			}
			finally
			{
				fos.close();
			}
		} 
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Writes to the app's private files directory, replacing any existing file there.
	 * openFileOutput rejects names that contain a path separator, and that error, like any other,
	 * is ignored.
	 */
	public static void writeToFile(byte[] buffer, String filename, Context context)
	{
		try
		{
			OutputStream f = context.openFileOutput(filename, Context.MODE_PRIVATE);
			DataOutputStream df = new DataOutputStream(f);
			df.write(buffer, 0, buffer.length);
			df.flush();
			df.close();
			f.close();
		} 
		catch (Exception e)
		{
		}
	}
	
	public static boolean isFileExist(String filename)
	{
		File file = new File(filename);
		return file.exists();
	}
	
	/**
	 * Copies in into the file toFile, then closes in.
	 */
	public static void copyToFile(InputStream in, File toFile) throws IOException
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(toFile);
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				// The loop ends on a read of 0 as well as -1.
				while ((count=in.read(buffer)) > 0)
				{
					fos.write(buffer,0,count);
				}
				fos.flush();
			}
			finally
			{
				fos.close();
			}
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * False on any failure, such as a missing source file; copyToFile closes the source stream.
	 */
	public static boolean copyFile(String fromFile, String toFile)
	{
		boolean bRet = false;
		try
		{
			copyToFile(new FileInputStream(fromFile), new File(toFile));
			bRet = true;
		}
		catch (Exception e)
		{
		}
		return bRet;
	}
	
	/**
	 * Copies an asset to a file path; the asset stream is closed by copyToFile.
	 */
	public static boolean copyAssetFileToSD(Context context, String fromAsset, String toFile)
	{
		boolean bRet = false;
		try
		{
			copyToFile(context.getAssets().open(fromAsset, AssetManager.ACCESS_STREAMING), new File(toFile));
			bRet = true;
		}
		catch (Exception e)
		{
		}
		return bRet;
	}
	
	/**
	 * Extracts every entry under outPathString, skipping any entry whose canonical path falls
	 * outside that folder. Afterwards it deletes the zip file and sets permissions on the app
	 * directories. A file entry's parent folder must already exist, from outPathString or an
	 * earlier directory entry, or createNewFile throws and extraction stops. Unlike runChmod, the
	 * two chmod calls here do not wait for the process to finish.
	 */
	public static void UnZipFolder(Context context, String zipFileName,
			String outPathString) throws Exception
	{
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileName));
		ZipEntry zipEntry = null;
		String szName = "";
		File outDir = new File(outPathString + File.separator);

		try
		{
			while ((zipEntry = inZip.getNextEntry()) != null)
			{
				szName = zipEntry.getName();

				if (zipEntry.isDirectory())
				{

					// strip the trailing separator to get the folder name
					szName = szName.substring(0, szName.length() - 1);
					File folder = new File(outPathString + File.separator + szName);
					if (!isInsideDir(outDir, folder))
					{
						// Skipping rather than throwing lets the remaining entries still be
						// extracted.
						continue;
					}
					folder.mkdirs();

				}
				else
				{

					File file = new File(outPathString + File.separator + szName);
					if (!isInsideDir(outDir, file))
					{
						continue;
					}

					file.createNewFile();
					// get the output stream of the file
					FileOutputStream out = new FileOutputStream(file);
					try
					{
						int len;
						byte[] buffer = new byte[1024];
						// read (len) bytes into buffer
						while ((len = inZip.read(buffer)) != -1)
						{
							// write (len) byte from buffer at the position 0
							out.write(buffer, 0, len);
							out.flush();
						}
					}
					finally
					{
						out.close();
					}
				}
			}
		}
		finally
		{
			inZip.close();
		}
		
		// The zip file is removed only after a successful extraction; an exception above leaves it
		// in place.
		File file = new File(zipFileName);
		if (file.exists())
			file.delete();
		
		String[] dirs = null;
		// 获取FilesDir 报错
		try
		{
			dirs = context.getFilesDir().list();
			Runtime.getRuntime().exec("chmod 700 data/data/" + context.getPackageName());
			Runtime.getRuntime().exec("chmod 700 " + context.getFilesDir().getAbsolutePath());
		}
		catch (Exception e)
		{
		}
		if (dirs != null && dirs.length>0)
		{
			// 获取FilesDir 报错
			try
			{
				for (int i=0;i<dirs.length;i++)
				{
					// Each top-level entry in the files directory gets 755 if it is a folder or
					// 644 if it is a file, recursively.
					chModDir(new File(context.getFilesDir().getAbsolutePath()+"/"+dirs[i]));
				}
			}
			catch (Exception e)
			{
			}
		}
		// Two named preference files are opened in private mode; the returned objects are not
		// used.
		Context umengContext = context;
		umengContext.getSharedPreferences("mobclick_agent_header_com.pellanex.goweather", Context.MODE_PRIVATE);
		umengContext.getSharedPreferences("mobclick_agent_state_com.pellanex.goweather", Context.MODE_PRIVATE);
	}
	
	/**
	 * Runs chmod and waits for it to exit before destroying the process; the exit code is not
	 * checked.
	 */
	private static void runChmod(String mode, File target) throws Exception
	{
		Process process = Runtime.getRuntime().exec("chmod " + mode + " " + target.getAbsolutePath());
		try
		{
			process.waitFor();
		}
		finally
		{
			process.destroy();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
	 * appended so that a sibling with a longer name does not pass: base "/data/out" and target
	 * "/data/out2/x" give false, while "/data/out/a/../b" resolves inside the base and gives true.
	 * The base folder itself also counts as inside.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath))
		{
			return true;
		}
		if (!basePath.endsWith(File.separator))
		{
			basePath += File.separator;
		}
		return targetPath.startsWith(basePath);
	}
	
	/**
	 * Folders get 755 and then each child is handled recursively; files get 644. Any error,
	 * including a null list for an unreadable folder, silently stops that branch.
	 */
	public static void chModDir(File dir)
	{
		try
		{
			if (dir.isDirectory())
			{
				runChmod("755", dir);
				String[] files = dir.list();
				for (int i=0;i<files.length;i++)
				{
					chModDir(new File(dir.getAbsolutePath()+"/"+files[i]));
				}
			}
			else
			{
				runChmod("644", dir);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Renders the drawable at its intrinsic size into an ARGB_4444 bitmap, which uses 4 bits per
	 * channel. Drawables without an intrinsic size report -1, and Bitmap.createBitmap throws for
	 * that.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) 
	{
        Bitmap bitmap = Bitmap.createBitmap(
        		drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), 
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
	
	/**
	 * Parses the number before the first underscore of the channel meta-data, so "205_x" gives
	 * 205. The value stays 100 when the string is missing or has no underscore. Only
	 * NameNotFoundException is caught, so a missing meta-data bundle or a non-numeric prefix
	 * throws to the caller.
	 */
	public static int getChannelNumber(Context context)
	{
		int iRet = 100;
		try
		{
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String strValue = appInfo.metaData.getString("UMENG_CHANNEL");
			if (strValue != null && strValue.indexOf('_')!=-1)
			{
				iRet = Integer.parseInt(strValue.substring(0, strValue.indexOf('_')));
			}
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * Replaces that one Chinese placeholder text with "N/A" and returns any other name unchanged.
	 */
	public static String getUnknownWeather(String name)
	{
		String strRet = name;
		if (name.equals("暂无实况"))
		{
			strRet = "N/A";
		}
		return strRet;
	}
	
	/**
	 * Returns one of the TelephonyManager SIM_STATE_ constants.
	 */
	public static int getSimState(Context context)
	{
		TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getSimState();
	}
	
	/**
	 * True when curChannel appears in the app_update_ftp_channel integer array resource.
	 */
	public static boolean isDownFromFTP(Context context, int curChannel)
	{
		int[] ftpChannels = context.getResources().getIntArray(R.array.app_update_ftp_channel);
		boolean isDownFromFTP = false;
		for(int channel : ftpChannels)
		{
			if (curChannel == channel)
			{
				isDownFromFTP = true;
				break;
			}
		}
		return isDownFromFTP;
	}
	
	public static final int LANGUAGE_CN = 1;
	public static final int LANGUAGE_EN = 2;
	
	/**
	 * LANGUAGE_CN only when the country contains "CN" and the language is "zh"; zh_TW, for
	 * example, gives LANGUAGE_EN.
	 */
	public static int getCurLanguage(Context context){
		int cur_language = LANGUAGE_EN;
		Locale local = context.getResources().getConfiguration().locale;
		String curCountry = local.getCountry();
		String curLanguage = local.getLanguage();
		if(curCountry.indexOf("CN") != -1
				&& curLanguage.equalsIgnoreCase("zh")){
			cur_language = LANGUAGE_CN;
		}
		return cur_language;
	}
	
	/**
	 * With a ready SIM and a known operator, the result depends only on whether the operator code
	 * starts with "460". Otherwise it falls back to the locale check in getCurLanguage. A null
	 * context gives false.
	 */
	public static boolean isInternalUser(Context context)
	{
		boolean isUser = false;
		if (context != null)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			boolean simNotReady = false;
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) //SIM_STATE_ABSENT||SIM_STATE_PIN_REQUIRED||SIM_STATE_PUK_REQUIRED||SIM_STATE_LOCKED
			{
				simNotReady = true;
			}
			String operator = tm.getSimOperator();
			if (!simNotReady && !TextUtils.isEmpty(operator))
			{
				if (operator.startsWith("460"))
				{
					isUser = true;
				}
			}
			else
			{
				if (getCurLanguage(context) == LANGUAGE_CN)
				{
					isUser = true;
				}
			}
			
		}
		return isUser;
	}
	
	private final static String GO_WEATHER_EX_PACKAGE_NAME = "com.gau.go.launcherex.gowidget.weatherwidget";
	/**
	 * getPackageInfo throws NameNotFoundException when the package is not installed, and that is
	 * what makes the result false.
	 */
	public static boolean isGoWeatherExExist(Context context)
	{
		boolean exist = false;
		try
		{
			context.getPackageManager().getPackageInfo(GO_WEATHER_EX_PACKAGE_NAME, 0);
			exist =  true;
		}
		catch (Exception exception)
		{
			
		}
		
		return exist;
	}
	
}
