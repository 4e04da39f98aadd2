/*
 * Keeps user and update state in static fields shared by the whole process. The state is persisted
 * as a binary record in "user.dat" under the private directory. loadInfo reads the fields in a
 * fixed order with a DataInputStream, falling back to defaults per field or for everything on
 * failure. It then fills imei from telephony when empty and alnum from a raw resource. saveInfo
 * writes the same sequence, so the field order in both methods must stay in step.
 */
package com.pellanex.goweather.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pellanex.goweather.R;
import com.pellanex.goweather.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpdateInfo {
    /**
     * Stays -1 until a file is read, and goes back to -1 whenever loading fails.
     */
    public static int uid = -1;
    public static int versionCode;
    public static String strAppVersion;
    public static String imei = "";
    public static String platformId = "172";
    public static String alnum = "100";
    public static String pid = "800001";
    public static String updateTime;
    public static String updateDesp;
    public static String updateUrl;
    public static String strTitle = null;
    public static String strEnTitle = null;
    public static String strMaxId = null;
    public static String strEnMaxId = null;
    public static String strLastMaxId = null;
    public static String strLastEnMaxId = null;
    public static String strMore = null;
    public static String strEnMore = null;
    public static int net = 0;
    public static int up = 0;
    public static boolean unNotice = false;

    /**
     * Holds one of the four codes below; nothing in this class assigns it.
     */
    public static int updatetype;
    public static final int FORCEUPDATE = 1;
    public static final int UPDATED = 2;
    public static final int NOUPDATE = 3;
    public static final int NEWFEATURE = 4;

    public static String lastVersion = null;
    public static String newVersion = null;

    public static void loadInfo(Context context) {
        // Runs first, whether or not the file can be read.
        Global.getAppVersion(context);

        FileInputStream file = null;
        try {

            String name = Global.getPrivateDir(context) + "user.dat";
            file = new FileInputStream(name);
            DataInputStream in = new DataInputStream(file);

            // These three reads have no fallback of their own, so a missing or short file goes
            // straight to the outer catch.
            uid = in.readInt();
            imei = in.readUTF();
            pid = in.readUTF();

            try {
                strLastMaxId = in.readUTF();
            } catch (Exception e) {
                strLastMaxId = "1";
            }

            try {
                strMaxId = in.readUTF();
            } catch (Exception e) {
                strMaxId = "1";
            }

            try {
                strLastEnMaxId = in.readUTF();
            } catch (Exception e) {
                strLastEnMaxId = "1";
            }

            try {
                strEnMaxId = in.readUTF();
            } catch (Exception e) {
                strEnMaxId = "1";
            }

            // two unused int fields
            in.readInt();
            // These reads are unguarded as well, so a file ending before them reaches the outer
            // catch and resets even the ids already read.
            in.readInt();

            // From here on each read has its own fallback. A file that ends right after up keeps
            // its earlier values, and gives unNotice false and both versions "1.0.0".
            try {
                net = in.readInt();
            } catch (Exception e) {
                net = 0;
            }

            try {
                up = in.readInt();
            } catch (Exception e) {
                up = 0;
            }
            
            try{
            	unNotice = in.readBoolean();
            }catch(Exception e){
            	unNotice = false;
            }
            
            try {
				lastVersion = in.readUTF();
			} catch (Exception e) {
				lastVersion = "1.0.0";
			}
			
			try {
				newVersion = in.readUTF();
			} catch (Exception e) {
				newVersion = "1.0.0";
			}

            // Closing the FileInputStream is enough here because the DataInputStream holds no
            // separate resource.
            file.close();
        } catch (Exception e) {
            try {
                if (file != null)
                    file.close();
            } catch (Exception ignored) {
            }
            // Any unguarded failure resets every persisted field, discarding whatever was read
            // before it.
            uid = -1;
            imei = "";
            pid = "800001";
            strMaxId = "1";
            strLastMaxId = "1";
            strEnMaxId = "1";
            strLastEnMaxId = "1";
            net = 0;
            up = 0;
            unNotice = false;
            lastVersion = "1.0.0";
			newVersion = "1.0.1";
        }

        try {

            // The device is queried only when no usable imei was stored. If getDeviceId returns
            // null, imei stays null, and saveInfo then writes it as empty.
            if (null == imei || imei.equals("")) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            // Used when the telephony lookup throws.
            imei = "11111111111111111";
        }
        
        try {
			// Only the first line of the raw resource is kept. An empty resource makes readLine
			// return null, which sets alnum to null.
			InputStream inputStream = context.getResources().openRawResource(R.raw.uid);
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader bufferReader = new BufferedReader(reader);
			alnum = bufferReader.readLine();
			inputStream.close();
		} catch(Exception e) {
			alnum = "100";
		}
    }

    /**
     * Null ids and versions are written as their defaults, and a null imei is written as empty.
     * A null pid makes writeUTF throw, the exception is swallowed, and nothing is written.
     */
    public static void saveInfo(Context context) {
        try {

            // The whole record is built in memory first, so an exception before writeToFile leaves
            // the stored file untouched.
            ByteArrayOutputStream bf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bf);

            // Writes follow loadInfo's read order exactly; any change must be mirrored there.
            out.writeInt(uid);
            out.writeUTF(imei != null ? imei : "");
            out.writeUTF(pid);
            if (strLastMaxId != null)
                out.writeUTF(strLastMaxId);
            else
                out.writeUTF("1");
            if (strMaxId != null)
                out.writeUTF(strMaxId);
            else
                out.writeUTF("1");
            if (strLastEnMaxId != null)
                out.writeUTF(strLastEnMaxId);
            else
                out.writeUTF("1");
            if (strEnMaxId != null)
                out.writeUTF(strEnMaxId);
            else
                out.writeUTF("1");

            // two unused int fields
            out.writeInt(0);
            // These placeholders keep the positions that loadInfo skips with its two discarded
            // readInt calls.
            out.writeInt(0);

            out.writeInt(net);
            out.writeInt(up);
            out.writeBoolean(unNotice);
            if(lastVersion != null){
				out.writeUTF(lastVersion);
			}else{
				out.writeUTF("1.0.0");
			}
			if(newVersion != null){
				out.writeUTF(newVersion);
			}else{
				out.writeUTF("1.0.0");
			}
            byte[] buffer = bf.toByteArray();
            // Util.writeToFile receives the file name without the private-directory prefix that
            // loadInfo builds.
            Util.writeToFile(buffer, "user.dat", context);

        } catch (Exception e) {
        }

    }

}
