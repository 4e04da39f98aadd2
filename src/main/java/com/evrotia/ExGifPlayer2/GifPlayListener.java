package com.evrotia.ExGifPlayer2;

/**
 * Told when a GIF player has played its time.
 */
public interface GifPlayListener {
	public void onPlayOver();
}
