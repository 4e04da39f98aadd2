/*
 * Holds display data for one theme skin, filled through setters: name, version, download count,
 * size, thumbnail, rating and status. Getters exist only for name, version, size and thumbnail.
 */
package com.pellanex.goweather.data;

import android.graphics.Bitmap;

public class ThemeSkinData {
    /**
     * Theme type codes; no field in this class stores a type.
     */
    public static final int THEMETYPE_VIDEO = 1;
    public static final int THEMETYPE_LWP = 2;
    public static final int THEMETYPE_WIDGET = 3;
    public static final int THEMETYPE_APP = 4;

    /**
     * setStatus accepts any int, and nothing here checks it against these codes.
     */
    public static final int THEMESTATUS_INSTALLED = 1;
    public static final int THEMESTATUS_DOWNLOAD = 2;
    public static final int THEMESTATUS_UPDATE = 3;

    private String name;
    private String version;
    private String downloadNum;
    private String size;
    /**
     * The bitmap is stored by reference, so recycling it elsewhere also affects what getBitmap
     * returns.
     */
    private Bitmap thumbImg;
    private int rate;
    private int status;
    
    

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDownloadNum(String downloadNum) {
        this.downloadNum = downloadNum;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBitmap(Bitmap bit) {
        this.thumbImg = bit;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public Bitmap getBitmap() {
        return thumbImg;
    }

}
