/*
 * Helpers for the ad code. They build the URL-encoded device parameter string from AndroidDevice
 * and AdConstants, apply XOR-and-Base64 encoding to text, and make MD5 hex digests. They also read
 * a stream fully, write and delete files on external storage, and format the current time.
 */
package com.pellanex.goweather.samsung.util;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util{
	
	/**LOG开关方式*/
	public static final boolean LOGSWITCH=false;
	
	/**
	 * 获取可用参数串
	 * @param context
	 * @return
	 */
	public static String getVps(Context context) {
		AndroidDevice.ScreenMetrics metrics = AndroidDevice.getPhysicalMetrics(context);
		// Fields are joined by "#", with the size written as width_height; getUserId is called for
		// two of the fields.
		String str = "1#" + AndroidDevice.PLATVERSION + "#" + AndroidDevice.UID
			+ "#" + AndroidDevice.getUserId(context) + "#" + AdConstants.APP_ID
			+ "#" + metrics.getMetricsX() + "_" + metrics.getMetricsY() 
			+ "#01.01.00"
			+ "#" + AndroidDevice.getUserId(context);
		try {
			// Encoding turns "#" into "%23" and so on, so the string fits in one query value. If
			// UTF-8 is unsupported, the raw string is returned.
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	private static byte[] xor(byte[] data, byte secret)
	{
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; ++i)
		{
			result[i] = (byte)(data[i] ^ secret);
		}
		return result;
	}
	
	/**
	 * XORs the whole array once for each key byte. The net effect is one XOR with all key bytes
	 * combined: key "ab" gives 0x61^0x62 = 0x03, which is applied to every byte. An empty key
	 * returns data unchanged.
	 */
	private static byte[] xor(byte[] data, byte[] secret)
	{
		for (int i = 0; i < secret.length; ++i)
		{
			data = xor(data, secret[i]);
		}
		return data;
	}
	
	//加密一下
	public static String encrypt(String clearText, String secretKey)
	{
		// Null text gives null, and a null key returns the text unchanged. Any encoding failure
		// gives null.
		if(null != clearText){
			if(null != secretKey)
			{
				try {
					clearText = Base64.encodeToString(xor(clearText.getBytes("utf-8"), secretKey.getBytes("utf-8")), Base64.NO_WRAP);
				} catch (Exception e) {
					clearText = null;
					e.printStackTrace();
				}
			}
		}
		return clearText;
	}
	
	/**
	 * A null charCode means the platform default charset is used. The result is 32 lowercase hex
	 * characters, or null if hashing fails.
	 */
	private static String to32BitString(String source, String charCode) {
		String desBit32 = null;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			if(null != charCode){
				md5.update(source.getBytes(charCode));
			}else{
				md5.update(source.getBytes());
			}
			byte[] m2 = md5.digest();
			StringBuffer sbuffer = new StringBuffer();
			for (int i = 0; i < m2.length; i++) {
				String temp = Integer.toHexString(0xFF & m2[i]);
				if(temp.length()==1)
				sbuffer.append("0").append(temp);
				else
				sbuffer.append(temp);
			}
			desBit32 = sbuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return desBit32;
	}
	
	public static final String mD5generator(String str) {
		return to32BitString(str, null);
	}
	
	public static final String mD5generator(String str, String coding) {
		return to32BitString(str, coding);
	}

	/**日志输出，空实现
	 */
	public static final void writeLog(String content, String file) {
	}
	
	/**
	 * 删除日志文件
	 * @param file
	 * @return
	 */
	public boolean delLog(String file) {
		boolean result = false;
		// Acts only when external storage is mounted, and returns true only if the file existed
		// and was deleted. A null or empty name means the default log file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
			try {
				File target = Environment.getExternalStorageDirectory();
				String targetfile;
				if(null != file && file.length() > 0) {
					targetfile = file;
				}else {
					targetfile = "AdSDK_Log.txt";
				}
				File logfile = new File(target.getAbsolutePath() + File.separator + targetfile);
				if (logfile.exists()) {
					result = logfile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static byte[] fileConnect(InputStream inputStream) {
	    ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
	    int bt;
	    byte[] byt = null;
	    try {
	      // Reads one byte at a time until -1, and the input stream is always closed in the
	      // finally block. An IOException makes the method return null.
	      while (true) {
	        bt = inputStream.read();
	        if (bt != -1)
	          bOutStream.write(bt);
	        else
	          break;
	      }
	      byt = bOutStream.toByteArray();

	      bOutStream.close();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      try {
	        inputStream.close();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }

	    return byt;
	}
	
	/**
	 * 获取当前时间
	 * @param pattern	时间格式	
	 * @param poor		与当前时差，按 poor * 3600 毫秒计算
	 * @return
	 */
	public static String getCurrentDateTime(String pattern, int poor) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		long currentTime = System.currentTimeMillis();
		// The offset is poor*3600 milliseconds, so poor 1 moves the time back by 3.6 seconds.
		String timeString = format.format(new Date(currentTime - poor * 3600));
		return timeString;
	}
	
	/**将byte[]转换成文件：默认放在SDcard下
	 * @param bytes
	 * @param file
	 */
	public static final void writeFile(byte[] bytes, String file) {
		// Does nothing unless external storage is mounted. Any existing file is deleted and made
		// again, so append mode writes into an empty file and the file ends up holding just these
		// bytes.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				File target = Environment.getExternalStorageDirectory();
				String targetfile;
				if(null != file && file.length() > 0) {
					targetfile = file;
				}else {
					targetfile = "AdSDK_Log.txt";
				}
				File logfile = new File(target.getAbsolutePath()
						+ File.separator + targetfile);
				if (logfile.exists()) {
					logfile.delete();
				}
				logfile.createNewFile();
				FileOutputStream fos = new FileOutputStream(logfile, true);
				try {
					fos.write(bytes);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean DeleteFile(String strFile) {
        File delFile;
        delFile = new File(strFile);
        // Returns false if the file is missing or cannot be deleted.
        return delFile.delete();
	}
}
