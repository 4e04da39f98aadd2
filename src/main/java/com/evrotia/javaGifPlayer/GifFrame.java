/*
 * Holds the decoded frames of one image as bitmaps and a cursor to the current frame, which
 * nextFrame advances and wraps. CreateGifImage fills a new instance from a byte array through
 * GifDecoder, and GifView reads getImage and isEnd during playback.
 */
package com.evrotia.javaGifPlayer;

import android.graphics.Bitmap;

import java.util.Vector;

public class GifFrame {
	private Vector frames = new Vector(1);
	//记录当前播放帧
	private int  index = 0;
	
	private Bitmap bitMap;
	
	/**
	 * 获取当前帧图片资源
	 * @return
	 */
	public Bitmap getCurBitMap() {
		// With no frames, this returns the bitmap cached by an earlier call, or null if there was
		// none.
		if(frames != null && frames.size() > 0) {
			bitMap = (Bitmap) frames.get(index);
		}
		return bitMap;
	}
	
	/**
	 * 获取当前帧图片宽度
	 * @return
	 */
	public int getCurWidth() {
		int w = 0;
		if(getCurBitMap() != null) {
			w =  getCurBitMap().getWidth();
		}
		return w;
	}

	/**
	 * 添加图片
	 * @param image
	 */
	public void addImage(Bitmap image) {
		frames.addElement(image);
	}
	/**
	 * 图片数量
	 * @return
	 */
	public int size() {
		return frames.size();
	}
	/**
	 * 当前播放帧
	 * @return
	 */
	public Bitmap getImage() {
		return (size() == 0) ? null : (Bitmap) frames.elementAt(index);
	}

	/**
	 * 下一帧
	 */
	public void nextFrame() {
		// With 3 frames the index goes 0, 1, 2, then wraps to 0.
		if (((index + 1) < size())) {
			index++;
		} else {
			index = 0;
		}
	}

	/* 从字节数组创建GIF图片 */
	public static GifFrame CreateGifImage(byte[] inputStream) {
		try {
			Bitmap bitmap = null;
			
			GifFrame multAction = new GifFrame();
			GifDecoder gitDecoder = new GifDecoder(inputStream);
			// A decode exception keeps the frames decoded so far and stops; null frames are
			// skipped, and any other failure returns null.
			while (gitDecoder.moreFrames()) {
				try{
					bitmap = gitDecoder.decodeImage();
					if(multAction != null &&bitmap!= null){
						multAction.addImage(bitmap);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					break;
				}
				gitDecoder.nextFrame();
			}
			gitDecoder.clear();
			return multAction;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean isEnd()
	{
		
		// True on the last frame, and at once when there are no frames.
		return (index >=  (size()-1));
	}
}
