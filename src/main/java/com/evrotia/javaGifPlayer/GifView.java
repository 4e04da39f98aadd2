/*
 * A view that plays an image on its own thread, started by StartPlay. For GIFs the thread copies
 * the current frame into decBitmap, requests a redraw and sleeps for the frame time. It stops at
 * the last frame, when the play time runs out in loop mode, on StopPlay, or on an error. onDraw
 * stretches the latest bitmap over the view bounds, inset by the margins only when a background is
 * set. The listener's onPlayOver is called from the playback thread once the loop ends.
 */
package com.evrotia.javaGifPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.evrotia.ExGifPlayer2.GifPlayListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View implements Runnable {
	
	private GifFrame mGifFrame;
	
	/**
	 * Sleep in milliseconds after each frame is shown; setFrameTime changes it without bounds.
	 */
	private int m_nDefaultFrameTime = 800;
	private Paint mPaint = null;
	private Bitmap decBitmap = null;
	private boolean m_bIsLoopPlay = false;
	/**
	 * Volatile because StopPlay runs on another thread; the loop reads it only at the top, so a
	 * stop takes effect after the current sleep.
	 */
	private volatile boolean m_bStop = false;
	/**
	 * Serves as the total time limit in loop mode and as the wait for still images.
	 */
	private int m_nPlayTime = 3000;
	private int m_nMinPlayTime = 1000;	
	private int m_nMaxPlayTime = 5000;	
	private GifPlayListener m_PlayListener = null;	//回调接口
	private int m_nFileType = 1;//1标识gif，2标识其他文件(如：png,jpg,bmp)
	public static final int ADVFILETYPEGIF = 1;
	public static final int ADVFILETYPEPNG = 2;
	public static final int ADVFILETYPEJPG = 3;
	
	private int m_nLeftMargin = 0;
	private int m_nRightMargin = 0;		
	private int m_nTopMargin = 0;
	private int m_nBottomMargin = 0;

	
	public GifView(Context context) {
		super(context);
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != decBitmap) {
			//图片抗锯齿
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			
			// The whole bitmap is stretched into the target rectangle, so the aspect ratio is not
			// kept.
			Rect srcRect = new Rect(0, 0, decBitmap.getWidth(), decBitmap
					.getHeight());
			Rect dstRect = new Rect();
			getDrawingRect(dstRect);
			if (null != getBackground()) {
				dstRect.set(dstRect.left + m_nLeftMargin, dstRect.top
						+ m_nTopMargin, dstRect.right - m_nRightMargin,
						dstRect.bottom - m_nBottomMargin);
			}
			
			canvas.clipRect(dstRect);//锁定啊
			// Fills the target with the paint's default black before the bitmap is drawn on top.
			canvas.drawRect(dstRect, mPaint);
			canvas.drawBitmap(decBitmap, srcRect, dstRect, mPaint);
		}
	}

	@Override
	public void run() {
		long curTime = SystemClock.elapsedRealtime();
		while (!m_bStop) {
			try {
				// Still images only wait m_nPlayTime, then end the loop.
				if (m_nFileType == ADVFILETYPEPNG){
					Thread.sleep(m_nPlayTime);
					break;
				}
				else {
					decBitmap = mGifFrame.getImage();
					postInvalidate();
					Thread.sleep(m_nDefaultFrameTime);
					
					if (m_bIsLoopPlay){
						// Time is measured from the start of run: with 800 ms frames and a 3000 ms
						// limit, frames are shown at 0, 800, 1600 and 2400 ms, and the check at
						// 3200 ms ends playback.
						if ((SystemClock.elapsedRealtime() - curTime) <= m_nPlayTime)
							mGifFrame.nextFrame();
						else
							break;
					} else if (mGifFrame.isEnd()){
						break;
					} else 
						mGifFrame.nextFrame();
				} 
			} catch (Exception e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (m_PlayListener != null)
			m_PlayListener.onPlayOver();
	}

	/**
	 * 文件在程序中转换
	 * 
	 * @param is
	 *              输入流
	 * @return gif的字节数组
	 */
	public byte[] fileConnect(InputStream is) {
		// Reads one byte at a time until -1 and closes both streams; on IOException it returns
		// null.
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			while (true) {
				int len = is.read();
				if (len == -1)
					break;
				out.write(len);
			}
			byte[] array = out.toByteArray();
			out.close();
			is.close();
			return array;
		} catch (IOException e) {
			e.printStackTrace();
			try { is.close(); } catch (IOException ignored) { }
		}
		return null;
	}
	
	/**
	 * 设置图片播放回调接口
	 * @param playListener
	 */
	public void SetGifPlayListener(GifPlayListener playListener){
		m_PlayListener = playListener;
	}
	
	/**
	 * 设置gif播放设置 ,如果不进行设置采用缺省的3000ms
	 * @param nTime
	 */
	public void setPlayTime(int nTime){
		// Values outside 1000–5000 ms fall back to 3000, e.g. 6000 becomes 3000.
		if (m_nMinPlayTime <= nTime && nTime <= m_nMaxPlayTime)
			m_nPlayTime = nTime;
		else m_nPlayTime = 3000;
	}
	
	/**
	 * 停止播放
	 */
	public void StopPlay()
	{
		m_bStop = true;
	}

	/**
	 * 设置页边距
	 * @param t
	 *              上
	 * @param b
	 *              下
	 * @param l
	 *              左
	 * @param r
	 *              右
	 */
	public void SetMargin(int t, int b, int l, int r) {
		m_nTopMargin = t;
		m_nBottomMargin = b;
		m_nLeftMargin = l;
		m_nRightMargin = r;
	}

	/**
	 * 设置是否是循环播放GIF
	 * @param flag
	 */
	public void SetLoopPlay(boolean flag){
		m_bIsLoopPlay = flag;
	}
	
	/**
	 * 开启文件
	 * @param sPath
	 */
	public void StartPlay(String sPath) {
		// The extension is the text after the last ".", lowercased, so "a/b.GIF" gives "gif";
		// other extensions start no thread and call no listener.
		m_bStop = false;
		String sReg = sPath.substring(sPath.lastIndexOf(".") + 1, sPath.length());
		sReg = sReg.toLowerCase();
		try {
			if (sReg.equals("jpg") || sReg.equals("bmp") || sReg.equals("png")) {
				m_nFileType = ADVFILETYPEPNG;
				mGifFrame = GifFrame
						.CreateGifImage(fileConnect(new FileInputStream(sPath)));
				// Each StartPlay starts a new thread; m_nFileType and mGifFrame are set before the
				// start so that run sees them.
				new Thread(this).start();
			} else if (sReg.equals("gif")) {
				m_nFileType = ADVFILETYPEGIF;
				mGifFrame = GifFrame
						.CreateGifImage(fileConnect(new FileInputStream(sPath)));
				new Thread(this).start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 开启GifView的GIF资源动画
	 * @param pFileBuf 图片数据
	 * @param sRegName	文件类型扩展名
	 */
	public void StartPlay(byte[] pFileBuf, String sRegName) {
		// Still images go through the same GIF decoder; an empty GIF buffer is ignored, and no
		// thread starts.
		m_bStop = false;
		if (sRegName.toLowerCase().equals("jpg") || sRegName.toLowerCase().equals("png")
				|| sRegName.toLowerCase().equals("bmp")) {
			m_nFileType = ADVFILETYPEPNG;
			mGifFrame = GifFrame
					.CreateGifImage(pFileBuf);
			new Thread(this).start();
		} else if (sRegName.toLowerCase().equals("gif")) {
			if (pFileBuf.length > 0) {
				m_nFileType = ADVFILETYPEGIF;
				mGifFrame = GifFrame
						.CreateGifImage(pFileBuf);
				new Thread(this).start();
			}
		}
	}
	
	/**
	 * 设置帧间隔
	 * @param nTime
	 */
	public void setFrameTime(int nTime){
		m_nDefaultFrameTime = nTime;
	}

	
	
}
