package com.pellanex.goweather.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Plays the weather picture of the wallpaper: a list of layers, each a bitmap moved by a view
 * animation (R.anim), drawn frame by frame onto the wallpaper's canvas. The wallpaper calls draw
 * once per frame and keeps asking for frames while draw returns true.
 */
public class AnimPlayer {
    private final Context mContext;
    private Animation[] mAnims = new Animation[0];
    private Bitmap[] mBmps = new Bitmap[0];
    /** Milliseconds between a (re)start and the first moving frame. */
    private int mDelay = 0;
    /** True when the animations must be (re)started on the next frame. */
    private boolean mRestart = true;
    private int mParentWidth = -1;
    private int mParentHeight = -1;
    private final Transformation mTransformation = new Transformation();
    private final Paint mLayerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public AnimPlayer(Context context) {
        mContext = context;
    }

    /**
     * Loads the layers: animIds[i] moves the bitmap bmpIds[i]. A missing animation leaves its
     * bitmap still; a drawable that is not a bitmap draws nothing. The new layers start on the
     * next frame, delay milliseconds later.
     */
    public synchronized void setAnimAndBmp(int delay, int[] animIds, int[] bmpIds) {
        int count = bmpIds == null ? 0 : bmpIds.length;
        Animation[] anims = new Animation[count];
        Bitmap[] bmps = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            bmps[i] = BitmapFactory.decodeResource(mContext.getResources(), bmpIds[i]);
            if (animIds != null && i < animIds.length && animIds[i] != 0) {
                anims[i] = AnimationUtils.loadAnimation(mContext, animIds[i]);
            }
        }
        mAnims = anims;
        mBmps = bmps;
        mDelay = delay;
        mParentWidth = -1;
        mParentHeight = -1;
        mRestart = true;
    }

    /** Plays the current layers again from their first frame. */
    public synchronized void restartAnimation() {
        mRestart = true;
    }

    /**
     * Draws the current frame of every layer at the canvas origin and tells whether any layer is
     * still moving (or has yet to start), that is, whether more frames follow.
     */
    public synchronized boolean draw(Canvas canvas, Paint paint) {
        if (canvas == null || mBmps.length == 0) {
            return false;
        }
        final long now = AnimationUtils.currentAnimationTimeMillis();
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        final boolean resize = width != mParentWidth || height != mParentHeight;
        mParentWidth = width;
        mParentHeight = height;

        boolean more = false;
        for (int i = 0; i < mBmps.length; i++) {
            Bitmap bmp = mBmps[i];
            if (bmp == null || bmp.isRecycled()) {
                continue;
            }
            Animation anim = mAnims[i];
            if (anim == null) {
                canvas.drawBitmap(bmp, 0, 0, paint);
                continue;
            }
            if (resize || !anim.isInitialized()) {
                anim.initialize(bmp.getWidth(), bmp.getHeight(), width, height);
            }
            if (mRestart) {
                anim.reset();
                anim.setStartTime(now + mDelay);
            }
            mTransformation.clear();
            if (anim.getTransformation(now, mTransformation)) {
                more = true;
            }

            int saveCount = canvas.save();
            canvas.concat(mTransformation.getMatrix());
            float alpha = mTransformation.getAlpha();
            if (paint != null) {
                mLayerPaint.set(paint);
            } else {
                mLayerPaint.reset();
                mLayerPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
            }
            mLayerPaint.setAlpha(Math.round(mLayerPaint.getAlpha() * alpha));
            canvas.drawBitmap(bmp, 0, 0, mLayerPaint);
            canvas.restoreToCount(saveCount);
        }
        mRestart = false;
        return more;
    }
}
