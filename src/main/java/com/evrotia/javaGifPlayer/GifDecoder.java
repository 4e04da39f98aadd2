package com.evrotia.javaGifPlayer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) held in a byte array, frame by frame.
 *
 * The constructor reads the block structure: logical screen, colour tables, graphic control
 * extensions (delay, disposal, transparency) and the image descriptors with their LZW data.
 * decodeImage() then LZW-decodes the current frame and draws it over the previous ones as their
 * disposal methods say, giving a full-screen picture per frame. Use:
 * <pre>
 * while (decoder.moreFrames()) { Bitmap b = decoder.decodeImage(); ... decoder.nextFrame(); }
 * decoder.clear();
 * </pre>
 * Data that is not a GIF gives no frames; a frame cut short keeps the pixels decoded so far.
 */
public class GifDecoder {
	/** largest picture side accepted, against absurd sizes in broken files */
	private static final int MAX_SIDE = 4096;
	private static final int MAX_LZW_CODES = 4096;

	private byte[] mData;
	private int mPos;

	private int mWidth;
	private int mHeight;
	private int[] mGlobalColorTable;

	private List<Frame> mFrames = new ArrayList<Frame>();
	/** frame that decodeImage and getDelay work on */
	private int mIndex = 0;

	/** the picture as drawn up to mLastDrawn, and what mLastDrawn's disposal needs */
	private int[] mCanvas;
	private int[] mSavedCanvas;
	private int mLastDrawn = -1;

	/** one image of the file: where it sits, its colours and where its LZW data are */
	private static class Frame {
		int left, top, width, height;
		boolean interlaced;
		int[] colorTable;
		boolean transparency;
		int transIndex;
		int disposal;
		/** ms */
		int delay;
		int lzwMinCodeSize;
		byte[] lzwData;
	}

	/**
	 * Reads the file's structure; no pixels are decoded yet.
	 * @param data the whole GIF file
	 */
	public GifDecoder(byte[] data) {
		mData = data;
		mPos = 0;
		try {
			readStructure();
		} catch (ArrayIndexOutOfBoundsException e) {
			// cut short: the frames read completely so far stay
		}
		mData = null;
	}

	/**
	 * @return true while the current frame exists
	 */
	public boolean moreFrames() {
		return mIndex < mFrames.size();
	}

	/**
	 * Moves on to the next frame.
	 */
	public void nextFrame() {
		mIndex++;
	}

	/**
	 * @return how long the current frame stays, ms (0 when the file says none)
	 */
	public int getDelay() {
		return moreFrames() ? mFrames.get(mIndex).delay : 0;
	}

	/**
	 * Decodes the current frame and returns the whole picture as it looks while that frame shows.
	 * @return the picture, null when there is no current frame
	 */
	public Bitmap decodeImage() {
		if (!moreFrames()) {
			return null;
		}
		if (mCanvas == null || mLastDrawn >= mIndex) {
			// start again from an empty screen, e.g. after going back
			mCanvas = new int[mWidth * mHeight];
			mSavedCanvas = null;
			mLastDrawn = -1;
		}
		while (mLastDrawn < mIndex) {
			drawFrame(mLastDrawn + 1);
		}
		return Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Lets go of the frames and the picture.
	 */
	public void clear() {
		mFrames.clear();
		mCanvas = null;
		mSavedCanvas = null;
		mGlobalColorTable = null;
		mLastDrawn = -1;
		mIndex = 0;
	}

	// ---- structure ----

	private void readStructure() {
		if (mData == null || mData.length < 13) {
			return;
		}
		String signature = new String(mData, 0, 6);
		if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
			return;
		}
		mPos = 6;
		mWidth = readShort();
		mHeight = readShort();
		int packed = readByte();
		readByte(); // background colour index: disposal 2 clears to transparent instead
		readByte(); // pixel aspect ratio
		if (mWidth <= 0 || mHeight <= 0 || mWidth > MAX_SIDE || mHeight > MAX_SIDE) {
			return;
		}
		if ((packed & 0x80) != 0) {
			mGlobalColorTable = readColorTable(2 << (packed & 7));
		}

		// graphic control of the next image
		boolean transparency = false;
		int transIndex = 0;
		int disposal = 0;
		int delay = 0;
		while (mPos < mData.length) {
			int code = readByte();
			if (code == 0x21) { // extension
				int label = readByte();
				if (label == 0xF9) {
					int size = readByte();
					int start = mPos;
					int gcPacked = readByte();
					delay = readShort() * 10;
					transIndex = readByte();
					disposal = (gcPacked >> 2) & 7;
					transparency = (gcPacked & 1) != 0;
					mPos = start + size;
					skipSubBlocks();
				} else {
					skipSubBlocks();
				}
			} else if (code == 0x2C) { // image
				Frame frame = new Frame();
				frame.left = readShort();
				frame.top = readShort();
				frame.width = readShort();
				frame.height = readShort();
				int imgPacked = readByte();
				frame.interlaced = (imgPacked & 0x40) != 0;
				if ((imgPacked & 0x80) != 0) {
					frame.colorTable = readColorTable(2 << (imgPacked & 7));
				} else {
					frame.colorTable = mGlobalColorTable;
				}
				frame.transparency = transparency;
				frame.transIndex = transIndex;
				frame.disposal = disposal;
				frame.delay = delay;
				frame.lzwMinCodeSize = readByte();
				frame.lzwData = readSubBlocks();
				if (frame.colorTable != null && frame.lzwMinCodeSize >= 1 && frame.lzwMinCodeSize <= 11
						&& frame.width <= MAX_SIDE && frame.height <= MAX_SIDE) {
					mFrames.add(frame);
				}
				transparency = false;
				transIndex = 0;
				disposal = 0;
				delay = 0;
			} else {
				// 0x3B trailer, or something that is not a block: the file ends here
				break;
			}
		}
	}

	private int readByte() {
		return mData[mPos++] & 0xFF;
	}

	private int readShort() {
		int low = readByte();
		return low | (readByte() << 8);
	}

	private int[] readColorTable(int count) {
		int[] table = new int[256];
		for (int i = 0; i < count; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void skipSubBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			mPos += size;
		}
	}

	private byte[] readSubBlocks() {
		int start = mPos;
		int total = 0;
		int size;
		// first pass: measure
		while (mPos < mData.length && (size = readByte()) > 0) {
			total += size;
			mPos += size;
		}
		byte[] out = new byte[total];
		int p = start;
		int o = 0;
		while (o < total && p < mData.length) {
			size = mData[p++] & 0xFF;
			int n = Math.min(size, Math.min(total - o, mData.length - p));
			if (n <= 0) {
				break;
			}
			System.arraycopy(mData, p, out, o, n);
			o += n;
			p += size;
		}
		return out;
	}

	// ---- pixels ----

	private void drawFrame(int index) {
		Frame frame = mFrames.get(index);
		// the previous frame's disposal first
		if (mLastDrawn >= 0) {
			Frame previous = mFrames.get(mLastDrawn);
			if (previous.disposal == 2) {
				fillRect(previous, 0);
			} else if (previous.disposal == 3 && mSavedCanvas != null) {
				System.arraycopy(mSavedCanvas, 0, mCanvas, 0, mCanvas.length);
			}
		}
		if (frame.disposal == 3) {
			mSavedCanvas = mCanvas.clone();
		}

		int pixelCount = frame.width * frame.height;
		byte[] pixels = new byte[pixelCount];
		int decoded = decodeLzw(frame.lzwMinCodeSize, frame.lzwData, pixels);

		int[] colors = frame.colorTable;
		int pass = 0;
		int step = frame.interlaced ? 8 : 1;
		int line = 0;
		for (int row = 0; row < frame.height; row++) {
			int targetRow = row;
			if (frame.interlaced) {
				while (line >= frame.height && pass < 3) {
					pass++;
					switch (pass) {
					case 1:
						line = 4;
						break;
					case 2:
						line = 2;
						step = 4;
						break;
					default:
						line = 1;
						step = 2;
						break;
					}
				}
				targetRow = line;
				line += step;
				if (targetRow >= frame.height) {
					continue;
				}
			}
			int y = frame.top + targetRow;
			if (y >= mHeight) {
				continue;
			}
			int source = row * frame.width;
			for (int col = 0; col < frame.width; col++) {
				int s = source + col;
				if (s >= decoded) {
					break;
				}
				int x = frame.left + col;
				if (x >= mWidth) {
					break;
				}
				int colorIndex = pixels[s] & 0xFF;
				if (frame.transparency && colorIndex == frame.transIndex) {
					continue;
				}
				mCanvas[y * mWidth + x] = colors[colorIndex];
			}
		}
		mLastDrawn = index;
	}

	/** fills the frame's rectangle (clipped to the screen) with a colour */
	private void fillRect(Frame frame, int color) {
		int right = Math.min(frame.left + frame.width, mWidth);
		int bottom = Math.min(frame.top + frame.height, mHeight);
		for (int y = frame.top; y < bottom; y++) {
			if (frame.left < right) {
				Arrays.fill(mCanvas, y * mWidth + frame.left, y * mWidth + right, color);
			}
		}
	}

	/**
	 * Variable-length LZW decoding as GIF uses it (codes up to 12 bits, clear and end codes).
	 * @return how many pixels were decoded
	 */
	private static int decodeLzw(int minCodeSize, byte[] data, byte[] out) {
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int[] prefix = new int[MAX_LZW_CODES];
		byte[] suffix = new byte[MAX_LZW_CODES];
		byte[] stack = new byte[MAX_LZW_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int oldCode = -1;
		int first = 0;
		int datum = 0;
		int bits = 0;
		int count = 0;
		int pos = 0;
		while (count < out.length) {
			if (bits < codeSize) {
				if (pos >= data.length) {
					break;
				}
				datum |= (data[pos++] & 0xFF) << bits;
				bits += 8;
				continue;
			}
			int code = datum & codeMask;
			datum >>>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				codeMask = (1 << codeSize) - 1;
				available = clear + 2;
				oldCode = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (oldCode == -1) {
				if (code >= clear) {
					break; // broken data
				}
				out[count++] = suffix[code];
				oldCode = code;
				first = code;
				continue;
			}
			int inCode = code;
			int top = 0;
			if (code >= available) {
				if (code > available) {
					break; // broken data
				}
				stack[top++] = (byte) first;
				code = oldCode;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[top++] = (byte) first;
			if (available < MAX_LZW_CODES) {
				prefix[available] = oldCode;
				suffix[available] = (byte) first;
				available++;
				if ((available & codeMask) == 0 && available < MAX_LZW_CODES) {
					codeSize++;
					codeMask = (1 << codeSize) - 1;
				}
			}
			oldCode = inCode;
			while (top > 0 && count < out.length) {
				out[count++] = stack[--top];
			}
		}
		return count;
	}
}
