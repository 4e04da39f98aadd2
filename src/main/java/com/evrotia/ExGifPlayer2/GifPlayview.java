/*
 * Custom view that shows either a still image or an animated GIF, decoding GIF frames on a
 * background thread. Each StartPlay method picks the type from the extension; for a GIF it
 * prepares a LibGifDecode context and an ARGB bitmap of the GIF's size on the calling thread, then
 * starts run on a new thread. run writes each frame into that shared bitmap and calls
 * postInvalidate so onDraw scales it onto the view, then sleeps for the frame delay. Playback ends
 * on an error, on StopPlay, or, when not looping, on the last frame or the 5000 ms cap. run then
 * releases the decode context and the asset descriptor and notifies the listener.
 */
package com.evrotia.ExGifPlayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * GifPlayview, use to play animation
 * @remark non-looping playback is cut off after 5 seconds
 *
 */
public class GifPlayview extends View implements Runnable
{
	/**
	 * File type codes stored in m_nFileType; run treats ADVFILETYPEPNG as a still image and
	 * decodes any other value as a GIF.
	 */
	public static final int	ADVFILETYPEGIF	= 1;
	public static final int	ADVFILETYPEPNG	= 2;
	public static final int	ADVFILETYPEJPG	= 3;

	private Paint			mPaint			= null;
	/**
	 * Holds the current frame: the decode thread writes it through DecodeGifFrame and onDraw reads
	 * it on the UI thread; for still images it holds the decoded picture.
	 */
	private Bitmap			decBitmap		= null;
	
	/**
	 * Per-frame output of DecodeGifFrame; run reads its delaytime and endFlag after each frame.
	 */
	private LibGifDecode.NxtCvtOutput outputParam2_0 = null;

	/**
	 * Decoder context handle returned by the prepare call and passed to every later DecodeGifFrame
	 * and DecodeGifEnd.
	 */
	private int				contextIndex0	= 0;

	private int				m_nFrameCount	= 0;

	/**
	 * Set from the loop XML attribute or SetLoopPlay; when true, neither the last frame nor
	 * m_nMaxPlayTime ends a GIF, so only StopPlay or an error does.
	 */
	private boolean			m_bIsLoopPlay	= false;

	// play over flag
	private boolean			m_bIsPlayOver	= false;
	
	//default frame time of the animation, it's used when the animation has not define it's delay time
	private int				m_nDefaultFrameTime	= 100;
	
	/**
	 * Checked at the top of each run iteration; every StartPlay variant resets it to false.
	 */
	private boolean			m_bStop			= false;
	private Thread			m_decodeThread	= null;
	/**
	 * Kept open while the decoder reads the GIF through its file descriptor; run closes and clears
	 * it once playback finishes.
	 */
	private AssetFileDescriptor	m_AssetFd	= null;

	/**
	 * Insets of the drawn frame from each edge, applied in onDraw only when the view has a
	 * background.
	 */
	private int				m_nLeftMargin	= 0;
	private int				m_nRightMargin	= 0;
	private int				m_nTopMargin	= 0;
	private int				m_nBottomMargin	= 0;

	//time that has played, propose to handle the situation that the animation has defined more than 5 seconds 
	private int				m_nPlayTime		= 0;
	//minmun play time
	private int				m_nMinPlayTime	= 1000;
	//maxmun play time
	private int				m_nMaxPlayTime	= 5000;

	private int				m_nFileType		= ADVFILETYPEGIF;

	/**
	 * Receives onPlayOver on the decode thread, not the UI thread, at the end of run.
	 */
	private GifPlayListener	m_PlayListener;
	
	public GifPlayview(Context context)
	{
		super(context);
	}

	/**
	 * Matches the loop and defaultframetime attributes by name only; a non-numeric
	 * defaultframetime makes Integer.parseInt throw NumberFormatException here.
	 */
	public GifPlayview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int i = 0; i < attrs.getAttributeCount(); i++)
		{
			if (attrs.getAttributeName(i).equals("loop"))
			{
				m_bIsLoopPlay = Boolean.parseBoolean(attrs.getAttributeValue(i));
			} else if (attrs.getAttributeName(i).equals("defaultframetime"))
			{
				m_nDefaultFrameTime = Integer.parseInt( attrs.getAttributeValue(i));
			}
		}
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (decBitmap != null)
		{
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			// The source is the whole bitmap and the destination is the drawing rect, so the frame
			// is stretched to fill the view without keeping its aspect ratio.
			Rect outRect = new Rect(0, 0, decBitmap.getWidth(), decBitmap.getHeight());
			Rect rect = new Rect();
			this.getDrawingRect(rect);
			if (getBackground() != null)
			{
				rect.set(rect.left + m_nLeftMargin, rect.top + m_nTopMargin, rect.right - m_nRightMargin, rect.bottom
						- m_nBottomMargin);
			}
			canvas.clipRect(rect);
			// A new Paint fills the target rect with its default colour first, so transparent
			// frame pixels show that fill.
			canvas.drawRect(rect, mPaint);
			canvas.drawBitmap(decBitmap, outRect, rect, mPaint);
		}
	}

	//a thread to display the animation frame by frame
	public void run()
	{
		boolean bDecodeEnded = false;
		while (!m_bStop)
		{
			try
			{
				// Still images need no decoding: the thread only waits for whatever m_nPlayTime
				// holds, then falls through to the listener.
				if (m_nFileType == ADVFILETYPEPNG)
				{
					Thread.sleep(m_nPlayTime);
					break;
				} else
				{
					// Decodes the next frame into decBitmap and fills outputParam2_0;
					// postInvalidate queues onDraw on the UI thread.
					LibGifDecode.DecodeGifFrame(this, decBitmap, contextIndex0, outputParam2_0);
					postInvalidate();
					int nFrameTime = m_nDefaultFrameTime;
					if (outputParam2_0.delaytime > 0)
					{
						// GIF delays count hundredths of a second, so a delaytime of 5 becomes 50
						// ms; a delay of 0 keeps m_nDefaultFrameTime.
						nFrameTime = outputParam2_0.delaytime * 10;
					}
					Log.i("pl", "delaytime is " + nFrameTime);
					// Cap for non-looping playback: with 4950 ms played and a 100 ms frame, 5050
					// exceeds 5000, so the thread sleeps only the remaining 50 ms and ends the
					// decode.
					if (m_bIsLoopPlay == false && m_nPlayTime + nFrameTime > m_nMaxPlayTime)
					{
						Thread.sleep(m_nMaxPlayTime - m_nPlayTime);
						m_nPlayTime = m_nMaxPlayTime;
						bDecodeEnded = true;
						Log.i("pl", "gif decode end");
						LibGifDecode.DecodeGifEnd(this, contextIndex0);
						break;
					} else
					{
						Thread.sleep(nFrameTime);
					}
					// Counted only after a full sleep; an interrupt during the sleep skips this
					// and lands in the catch.
					m_nPlayTime += nFrameTime;
					// endFlag marks the last frame; looping playback ignores it and keeps calling
					// DecodeGifFrame.
					if (m_bIsLoopPlay == false && outputParam2_0.endFlag)
					{
						bDecodeEnded = true;
						Log.i("pl", "gif decode end");
						LibGifDecode.DecodeGifEnd(this, contextIndex0);
						break;
					}
				}
			} catch (Exception e)
			{
				// end playback on any error; the interrupt from StopPlay also ends it here
				e.printStackTrace();
				break;
			}
		}
		// release the decode context if playback ended before the decoder did
		if (m_nFileType == ADVFILETYPEGIF && !bDecodeEnded)
		{
			LibGifDecode.DecodeGifEnd(this, contextIndex0);
		}
		// The descriptor has to outlive decoding, so it is closed only here, after the decode
		// context is released.
		if (m_AssetFd != null)
		{
			try
			{
				m_AssetFd.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			m_AssetFd = null;
		}
		// m_bIsPlayOver is set only when a listener exists; once set, StopPlay no longer
		// interrupts the finished thread.
		if (m_PlayListener != null)
		{
			m_bIsPlayOver = true;
			m_PlayListener.onPlayOver();
		}
	}

	public int GetFrameCount()
	{
		return m_nFrameCount;
	}

	public void SetLoopPlay(boolean bIsLoopPlay)
	{
		m_bIsLoopPlay = bIsLoopPlay;
	}
	
	/**
	 * Takes the lower-cased text after the last dot; a name without a dot uses the whole name, and
	 * an unknown extension starts nothing.
	 */
	public void StartPlay(String FileName)
	{
		m_bStop = false;
		String fileExt = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length()).toLowerCase();
		if (fileExt.equals("jpg") || fileExt.equals("bmp") || fileExt.equals("png"))
		{
			m_nFileType = ADVFILETYPEPNG;
			decBitmap = BitmapFactory.decodeFile(FileName);
			m_decodeThread = new Thread(this);
			m_decodeThread.start();
		} else if (fileExt.equals("gif"))
		{
			m_nFileType = ADVFILETYPEGIF;
			// m_nPlayTime doubles as the GIF elapsed-time counter, so resetting it here discards
			// any value from SetPlayTime.
			m_nPlayTime = 0;
			LibGifDecode.FuncAOutput outputParam = new LibGifDecode.FuncAOutput();
			outputParam2_0 = new LibGifDecode.NxtCvtOutput();
			long nTime = SystemClock.elapsedRealtime();
			LibGifDecode.DecodeGifPrepare(this, FileName, null, outputParam);
			Log.i("pl", "time is " + (SystemClock.elapsedRealtime() - nTime));
			contextIndex0 = outputParam.contextIndex;
			Log.i("ExGifView", "width is " + outputParam.width + ", height is " + outputParam.height + "index is "
					+ outputParam.contextIndex);
			// Sized from the dimensions the prepare call reports, so each decoded frame fills it.
			decBitmap = Bitmap.createBitmap(outputParam.width, outputParam.height, Bitmap.Config.ARGB_8888);
			m_decodeThread = new Thread(this);
			m_decodeThread.start();
		}
	}

	/**
	 * Works like the file variant but takes the extension separately and decodes from memory; an
	 * empty GIF buffer starts nothing.
	 */
	public void StartPlay(byte[] buffer, String fileExtName)
	{
		m_bStop = false;
		if (fileExtName.toLowerCase().equals("jpg") || fileExtName.toLowerCase().equals("png")
				|| fileExtName.toLowerCase().equals("bmp"))
		{
			m_nFileType = ADVFILETYPEPNG;
			decBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			m_decodeThread = new Thread(this);
			m_decodeThread.start();
		} else if (fileExtName.toLowerCase().equals("gif"))
		{
			if (buffer.length > 0)
			{
				m_nFileType = ADVFILETYPEGIF;
				m_nPlayTime = 0;
				LibGifDecode.FuncAOutput outputParam = new LibGifDecode.FuncAOutput();
				outputParam2_0 = new LibGifDecode.NxtCvtOutput();
				LibGifDecode.DecodeGifPrepare2(this, buffer, outputParam);
				contextIndex0 = outputParam.contextIndex;
				Log.i("ExGifView", "width is " + outputParam.width + ", height is " + outputParam.height + "index is "
						+ outputParam.contextIndex);
				decBitmap = Bitmap.createBitmap(outputParam.width, outputParam.height, Bitmap.Config.ARGB_8888);
				m_decodeThread = new Thread(this);
				m_decodeThread.start();
			}
		}
	}

	/**
	 * Returns true once playback has started, and false when the asset cannot be opened or its
	 * extension is not jpg, bmp, png or gif.
	 */
	public boolean StartPlayAssetFile(String FileName)
	{
		m_bStop = false;
		String fileExt = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length()).toLowerCase();
		if (fileExt.equals("jpg") || fileExt.equals("bmp") || fileExt.equals("png"))
		{
			m_nFileType = ADVFILETYPEPNG;
			try
			{
				// The stream is only needed for decoding, so it is closed before the thread
				// starts, unlike the GIF path's descriptor.
				InputStream assetStream = this.getResources().getAssets().open(FileName);
				try
				{
					decBitmap = BitmapFactory.decodeStream(assetStream);
				} finally
				{
					assetStream.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
			m_decodeThread = new Thread(this);
			m_decodeThread.start();
			return true;
		} else if (fileExt.equals("gif"))
		{
			m_nFileType = ADVFILETYPEGIF;
			m_nPlayTime = 0;
			LibGifDecode.FuncAOutput outputParam = new LibGifDecode.FuncAOutput();
			outputParam2_0 = new LibGifDecode.NxtCvtOutput();
			AssetFileDescriptor fileDescriptor = null;
			try
			{
				fileDescriptor = this.getResources().getAssets().openFd(FileName);
				if (fileDescriptor == null)
				{
					return false;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}

			long nTime = SystemClock.elapsedRealtime();
			FileDescriptor fdObj = fileDescriptor.getFileDescriptor();
			// An asset can sit inside a larger file, so the decoder gets the descriptor plus a
			// start offset and length; both longs are narrowed to int.
			int startPos = (int) fileDescriptor.getStartOffset();
			int nLen = (int) fileDescriptor.getLength();
			Log.i("ExGifView", "len is " + nLen + " time is " + (SystemClock.elapsedRealtime() - nTime));
			LibGifDecode.DecodeGifPrepare3(this, fdObj, startPos, nLen, outputParam);
			contextIndex0 = outputParam.contextIndex;
			Log.i("ExGifView", "width is " + outputParam.width + ", height is " + outputParam.height + "index is "
					+ outputParam.contextIndex);
			decBitmap = Bitmap.createBitmap(outputParam.width, outputParam.height, Bitmap.Config.ARGB_8888);
			// The descriptor now belongs to the view, and run closes it.
			m_AssetFd = fileDescriptor;
			m_decodeThread = new Thread(this);
			m_decodeThread.start();
			return true;
		}
		return false;
	}
	
	public void SetDefaultFrameTime(int nTime)
	{
		m_nDefaultFrameTime = nTime;
	}

	/**
	 * Interrupting ends a sleeping frame wait at once through the catch in run; a thread already
	 * marked over is not interrupted.
	 */
	public void StopPlay()
	{
		m_bStop = true;
		if (!m_bIsPlayOver)
		{
			if (m_decodeThread != null)
				m_decodeThread.interrupt();
		}
	}

	public void SetMargin(int nTopMargin, int nBottomMargin, int nLeftMargin, int nRightMargin)
	{
		m_nTopMargin = nTopMargin;
		m_nBottomMargin = nBottomMargin;
		m_nLeftMargin = nLeftMargin;
		m_nRightMargin = nRightMargin;
	}

	/**
	 * Listener for finished play
	 * @param playListener
	 */
	public void SetGifPlayListener(GifPlayListener playListener)
	{
		m_PlayListener = playListener;
	}

	/**
	 * Accepts 1000 to 5000 ms inclusive, and anything else, such as 500 or 6000, becomes 3000. For
	 * still images this is the display time; a GIF start resets it to 0.
	 */
	public void SetPlayTime(int nTime)
	{
		if (m_nMinPlayTime <= nTime && nTime <= m_nMaxPlayTime)
			m_nPlayTime = nTime;
		else
		{
			//nTime out of range, fall back to 3000 ms
			m_nPlayTime = 3000;
		}
	}
}
