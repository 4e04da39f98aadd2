/*
 * Holds the metadata of one downloadable plugin, filled either by the constructor or field by
 * field by the XML reader in ConfigUtils. It also offers a static helper that compares dotted
 * version strings.
 */
package com.pellanex.goweather.data;

import java.util.List;

public class Plugin {
	
	private String app_name;
	private String pk_name;
	private int    id;
	private List<String> apk_download_url;   
	private String image_download_url;   
	private String size;
	/**
	 * These defaults stand whenever a caller never sets the field: ishad and hasUpdate false,
	 * version 1.0, minVersion "1.7" and mustPay "0".
	 */
	private boolean  ishad = false; 
	private float    version = 1.0f;
	private String   minVersion="1.7";
	private String mustPay = "0";
	private boolean  hasUpdate = false;
	
	private String previewimg_path;
	private String previewimg_url;
	
	private boolean bPreImgDefault;
	private int     iDefaultPreImgId;
	
	public Plugin(){
		
	}
	
	/**
	 * Sets only the eight passed fields; version, mustPay, hasUpdate and the preview fields keep
	 * their defaults.
	 */
	public Plugin(String app_name, String pk_name, int id,
			List<String> apk_download_url, String image_download_url,
			String size, boolean ishad, String minVersion) {
		super();
		this.app_name = app_name;
		this.pk_name = pk_name;
		this.id = id;
		this.apk_download_url = apk_download_url;
		this.image_download_url = image_download_url;
		this.size = size;
		this.ishad = ishad;
		this.minVersion = minVersion;
	}
	
	public String getMustPay() {
		return mustPay;
	}
	public void setMustPay(String mustPay) {
		this.mustPay = mustPay;
	}
	
	public String getPreviewImgUrl() {
		return previewimg_url;
	}
	public void setPreviewImgUrl(String url) {
		this.previewimg_url = url;
	}
	
	public String getPreviewImgPath() {
		return previewimg_path;
	}
	
	public void setPreviewImgPath(String path) {
		this.previewimg_path = path;
	}	
	
	public void setIsPreImgDefault(boolean isDefault){
		this.bPreImgDefault = isDefault;
	}
	public void setPreImgId(int id){
		this.iDefaultPreImgId = id;
	}
	public boolean getIsPreImgDefault(){
		return bPreImgDefault;
	}

	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getApp_name() {
		return app_name;
	}
	public void setApp_name(String appName) {
		app_name = appName;
	}
	public String getPk_name() {
		return pk_name;
	}
	public void setPk_name(String pkName) {
		pk_name = pkName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns the stored list itself, so changes made through it are seen by every holder of this
	 * Plugin.
	 */
	public List<String> getApk_download_urlList() {
		return apk_download_url;
	}
	public void setApk_download_url(List<String> apkDownloadUrl) {
		apk_download_url = apkDownloadUrl;
	}
	public String getImage_download_url() {
		return image_download_url;
	}
	public void setImage_download_url(String imageDownloadUrl) {
		image_download_url = imageDownloadUrl;
	}
	public boolean isIshad() {
		return ishad;
	}
	public void setIshad(boolean ishad) {
		this.ishad = ishad;
	}
	public float getVersion() {
		return version;
	}
	public void setVersion(float version) {
		this.version = version;
	}
	public String getMinVersion() {
		return minVersion;
	}
	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}
	
	
	public boolean isHasUpdate() {
		return hasUpdate;
	}
	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}




	/**
	 * Returns true only when current is strictly greater than min. It compares the first two
	 * dotted parts as integers, then a third part when current has one. E.g. ("1.8", "1.7.5") is
	 * true at the second part, ("1.7.1", "1.7") is true because 1 > 0, and ("1.7", "1.7.1") or
	 * equal strings give false.
	 */
	public static boolean isBiger(String current,String min)
	{
		if(current== null || min == null){
			return false;
		}
		min = min.trim();
		current = current.trim();
		
		if(current.equals("") || min.equals("")){
			return false;
		}
		// split takes a regular expression, so the dot is escaped; a part that is not an integer,
		// or fewer than two parts, raises an exception that the catch turns into false.
		String[] cu = current.split("\\.");
		String[] mi = min.split("\\.");
		
		try{
		 if(Integer.parseInt( cu[0]) > Integer.parseInt(mi[0])){
			return true;
		}else if(Integer.parseInt( cu[0]) < Integer.parseInt(mi[0])){
			return false;
		}
		if(Integer.parseInt( cu[1]) > Integer.parseInt(mi[1])){
			return true;
		}else if(Integer.parseInt( cu[1]) < Integer.parseInt(mi[1])){
			return false;
		}
		
		// A current version with four parts matches neither third-part check and falls through to
		// false.
		if(cu.length == 3 && mi.length >= 3)
		{
			if(Integer.parseInt( cu[2]) > Integer.parseInt(mi[2])){
				return true;
			}	
		}
		
		if(cu.length == 3 && mi.length == 2)
		{
			return Integer.parseInt( cu[2]) > 0;
		}
		
		}catch (Exception e) {
			return false;
		}
		
		
		return false;
	}
}
