package com.pellanex.goweather.wallpaper;

import android.graphics.Bitmap;

/**
 * One moving sprite of the animated wallpaper (a snow flake, rain drop, cloud, the sun, the moon
 * or the halo). GoWallpaperService fills and moves these fields itself on every frame.
 */
public class DrawItem {
    /** The picture drawn for this sprite. */
    public Bitmap mBmp;
    /** Current left edge, in pixels. */
    public int posX;
    /** Current top edge, in pixels. */
    public int posY;
    /** Pixels moved per frame. */
    public int speed;
    /** Frames drawn so far; drives the sideways swing of a snow flake. */
    public int step;
    /** Width of the sideways swing, in pixels (0 for a straight path). */
    public int radious;
    /** Last drift direction: 0 swing, 1 right, 2 left. */
    public int lastDirect;
}
