package com.evrotia.advsdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an optional background image at the top and a gradient below it. Below that it draws
 * either a centered icon alone or an icon with wrapped text and the ad label.
 */
public class AdBodyText extends View{
	private int mFontSize = 18; //FontSize pixel
	private int m3gFontSize = 15;
	private int mTopMargins = 10;
	private int mTextTopMargins = 21;
	private int m3gBottomMargins = 4;
	
	public int mCurrIndex = 0;
	public int mAdID = 0; //the mAd object ID.
	private String miText = null; //the mAd object text
	public Bitmap miIcon = null; //the mAd object icon
	private Bitmap mBgImage = null; //the mAd object background image
	private int mBgColor1 = 0, mBgColor2 = 0; //the mAd object background color
	private float miRightMargins = 1; //if is relative layout, is right parent the margins value
	private int miAdLenth = 1; //the mAd object text length
	
	private Paint mPaintIcon, mPaintText; 
	private int mFontColor = Color.WHITE; //the mAd object text color
	
	public int mHeight = 0;
	
	public int mWidth = 0; 
	
	
	public AdBodyText(Context context){
		super(context);
	}

	public AdBodyText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setFontSize(int size){
		this.mFontSize = size;
	}
	
	public void set3gFontSize(int size){
		this.m3gFontSize = size;
	}
	
	public void setTopMargins(int topMargins, int textTopMargins, int gBottomMargins){
		this.mTopMargins = topMargins;
		this.mTextTopMargins = textTopMargins;
		this.m3gBottomMargins = gBottomMargins;
	}
	
	public void setBgImage(Bitmap bitmap){
		this.mBgImage = bitmap;
	}
	
	/**
	 * set text string right margins.
	 * @param right is set relative layout, is right parent the margins value;
	 */
	public void setRightMargins(float right){
		this.miRightMargins = right;
	}
	
	/**
	 * set the body text
	 * @param text new text string
	 */
	public void setText(String text){
		this.miText = text;
	}
	
	/** get text length*/
	public  int getLength(){
		return this.miAdLenth;
	}
	
	
	/** set text length*/
	public void setLength(int len){
		this.miAdLenth = len;
	}
	
	// bgColor
	public int getBgColor(int color){
		return color == 0 ? this.mBgColor1 : this.mBgColor2;
	}
	
	public void setBgColor(int bgColor1, int bgColor2){
		this.mBgColor1 = bgColor1;
		this.mBgColor2 = bgColor2;
	}
	// Font Color
	public  int getFontColor(){
		return this.mFontColor;
	}
	public void setFontColor(int color){
		this.mFontColor = color;
	}
	
	public void setPaint(Paint paint) {
		mPaintIcon = paint;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaintIcon = new Paint();
		int topY = 0;
		
		if (mBgImage != null) {
			canvas.drawBitmap(this.mBgImage, 0, 0, mPaintIcon);
			topY = mBgImage.getHeight();
		}
		
		// The gradient starts under the background image, going from mBgColor1 at topY to
		// mBgColor2 at the bottom.
		LinearGradient shader = new LinearGradient(0, topY, 0, this.getHeight(),
				mBgColor1, mBgColor2, Shader.TileMode.CLAMP);
		mPaintIcon.setShader(shader);
		Rect rect = new Rect();
		this.getDrawingRect(rect);
		rect.top = topY; // set the text region
		canvas.drawRect(rect, mPaintIcon);
		// Integer division comes first: a width of 350 gives 350/100*2 = 6. Widths under 100 give
		// 0, which falls back to mTopMargins.
		int leftX = this.getWidth() / 100 * 2;
		leftX = leftX > 0 ? leftX : mTopMargins;
		
		
		//draw ad icon and text string
		if (miText == null && miIcon != null) {
			int h, w, vh, vw;
			h = miIcon.getHeight();
			w = miIcon.getWidth();
			vh = this.getHeight();
			vw = this.getWidth();
			
			// Scaling keeps the aspect ratio: a 100x50 icon in 40 px of space is drawn 80x40 and
			// centered horizontally.
			if (h > vh - topY) {
				// scale the icon down to the space below the background image
				Rect src = new Rect(0, 0, w, h);
				int realHeight = vh - topY;
				int realWidth = (realHeight * w) / h;
				int interval = (vw - realWidth) / 2;
				Rect dst = new Rect(interval, topY,  interval + realWidth, topY + realHeight);
				canvas.drawBitmap(miIcon, src, dst, mPaintIcon);
			} else {
				int interval = (vw - w) / 2;
				int intervalH = (vh - topY - h) / 2;
				
				canvas.drawBitmap(miIcon, interval, intervalH + topY, mPaintIcon);
			}
			
			
		} else if(miText != null){
			mPaintText = new Paint(); 
			mPaintText.setAntiAlias(true);
			mPaintText.setColor(mFontColor);
			mPaintText.setStyle(Paint.Style.FILL);  
			mPaintText.setTextSize(mFontSize);
			mPaintText.setTypeface(Typeface.DEFAULT);
			if (miIcon != null) {
				canvas.drawBitmap(miIcon, leftX, (this.getHeight() - mTopMargins - miIcon.getHeight()) / 2 + mTopMargins, mPaintIcon);
				// The text starts after the icon with the same gap on both sides: a gap of 6 and
				// an icon 48 wide gives 6*2 + 48 = 60.
				leftX = leftX * 2 + miIcon.getWidth();
			}
			List<String> list = matchText(miText, leftX, miRightMargins);

			if (list != null) {
				int y = 0;
				Paint.FontMetrics fm = mPaintText.getFontMetrics();
				int textHeight = (int) Math.ceil(fm.descent - fm.top);
				// Recomputed on every draw to center the text block below mTopMargins, replacing
				// any value from setTopMargins.
				mTextTopMargins = (this.getHeight() - mTopMargins
						- (list.size() * textHeight)) / 2 + mTopMargins;
				for (String line : list) {
					// matchText returns at most three entries, so every entry is drawn. The third
					// holds the unwrapped remainder and may run past the view edge.
					if (y <= 2) {
						canvas.drawText(line, leftX,
								(mTextTopMargins + y * textHeight + mPaintText.getTextSize()),
								mPaintText);
						y++;
					}
				}
			}
			
			//draw the ad label string.
			mPaintText.setTextSize(m3gFontSize);
			// The label is measured at m3gFontSize so it can be right-aligned, inset by
			// m3gBottomMargins from the right and bottom edges.
			float len = mPaintText.measureText("示例推广广告");
			canvas.drawText("示例推广广告", this.getWidth() - len - m3gBottomMargins, this.getHeight() - m3gBottomMargins, mPaintText); 
		
		}
	}
	
	
	
	
	
	/**
	 * @param line a row max text string.
	 * @return String List
	 */
	private List<String> matchText(String line, float leftX, float right){
		// Wraps greedily into at most two full-width rows, then adds the rest as one entry. Null
		// input gives null, and an empty string gives an empty list.
		int len = 0;
		int rows = 0; 
		List<String> list = new ArrayList<String>();
		float padding = leftX + right;
		int lines = 2; //max line 2
		float viewWidth = this.getWidth() - padding; 
		if(line != null){
			// Extends the measured span one char at a time from len. When it overflows, the row
			// ends before the char that overflowed.
			for(int maxBytes = 1; maxBytes <= line.length() && rows < lines;maxBytes++){
				float length = 0; 
				length = mPaintText.measureText(line, len, maxBytes);
				
				if(length > viewWidth){ 
					String strLineAdd = line.substring(len, maxBytes - 1); 
					len = maxBytes - 1; 
		    		list.add(strLineAdd); 
		    		rows++; 
				}

			}
			
			if(len < line.length()){
				list.add(line.substring(len, line.length())); 
			}
			
			return list;
		}else{
			return null;
		}
	}
}
