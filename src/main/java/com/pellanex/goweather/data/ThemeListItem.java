package com.pellanex.goweather.data;

/**
 * Row model for ThemeListAdapter. The no-arg constructor leaves id 0, all strings null and every
 * flag false.
 */
public class ThemeListItem{
	private int mId;
	private boolean mIsChecked;
	private String mTitle;
	private String mResource;
	private String mSize;
	private boolean mIsNotFound;
	private boolean mIsUpdate;
	private boolean mIsCharged;   
	/**
	 * When true, the adapter shows the resource from getPreImgId instead of the file at mResource.
	 * This applies only to ids of -1 or above.
	 */
	private boolean bUseDefaultPreImg;
	private int iDefaultImgId;
	    
    public ThemeListItem(){
    	
    }
    
    /**
     * Leaves the default-preview flag false and the preview image id 0, so the preview comes from
     * resource.
     */
    public ThemeListItem(int id,String title,String resource,boolean isChecked,boolean isNotFound,boolean isUpdate,boolean isCharged){
    	mId = id;
    	mResource = resource;
    	mTitle = title;
    	mIsChecked = isChecked;
    	mIsNotFound  = isNotFound;
    	mIsUpdate = isUpdate;
    	mIsCharged = isCharged;
    }
	/**
	 * @return the mId
	 */
	public int getId() {
		return mId;
	}
	
	public void setIsUseDefaultPreImg(boolean isUse){
		bUseDefaultPreImg = isUse;
	}
	
	public boolean getIsUseDefaultPreImg(){
		return bUseDefaultPreImg;
	}
	
	public void setPreImgId(int iId){
		iDefaultImgId = iId;
	}
	
	public int getPreImgId(){
		return iDefaultImgId;
	}
	

	/**
	 * @return the mTitle
	 */
	public String getTitle() {
		return mTitle;
	}
	/**
	 * @param mTitle the mTitle to set
	 */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * @return the mResource
	 */
	public String getResource() {
		return mResource;
	}
	/**
	 * @param mResource the mResource to set
	 */
	public void setResource(String mResource) {
		this.mResource = mResource;
	}
	/**
	 * @return the mIsChecked
	 */
	public boolean getIsChecked() {
		return mIsChecked;
	}
	/**
	 * @param mIsChecked the mIsChecked to set
	 */
	public void setIsChecked(boolean mIsChecked) {
		this.mIsChecked = mIsChecked;
	}
	/**
	 * @param mSize the mSize to set
	 */
	public void setSize(String mSize) {
		this.mSize = mSize;
	}
	/**
	 * @return the mIsNotFound
	 */
	public boolean getIsNotFound() {
		return mIsNotFound;
	}
	/**
	 * @param mIsNotFound the mIsNotFound to set
	 */
	public void setIsNotFound(boolean mIsNotFound) {
		this.mIsNotFound = mIsNotFound;
	}
	/**
	 * @return the mIsUpdate
	 */
	public boolean getIsUpdate() {
		return mIsUpdate;
	}
	/**
	 * @param mIsUpdate the mIsUpdate to set
	 */
	public void setIsUpdate(boolean mIsUpdate) {
		this.mIsUpdate = mIsUpdate;
	}
	/**
	 * @return the mIsCharged
	 */
	public boolean getIsCharged() {
		return mIsCharged;
	}
	/**
	 * @param mIsCharged the mIsCharged to set
	 */
	public void setIsCharged(boolean mIsCharged) {
		this.mIsCharged = mIsCharged;
	}
    
}
