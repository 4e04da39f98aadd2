/*
 * A View that holds two other views and, while an animation runs, keeps a drawing-cache bitmap of
 * each so that subclasses can draw them. setViews or swapViews choose the pair, and setAnimation
 * or startAnimation link a TransitionAnimation to this view in both directions. onAnimationStart
 * builds the bitmaps, and onAnimationEnd releases them and unlinks the animation. The pair must be
 * set before the animation starts, because the bitmaps are only taken at that moment.
 */
package com.pellanex.goweather.samsung.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class TransitionView extends View {
	
	public TransitionView(Context context) {
		super(context);
	}

	public TransitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransitionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected View mView1;
	protected View mView2;
	protected Bitmap mView1Bitmap;
	protected Bitmap mView2Bitmap;
	protected boolean mViewOpaque = true;
	protected Matrix mMatrix = new Matrix();

	public void setViews(View v1, View v2) {
		mView1 = v1;
		mView2 = v2;
	}

	/**
	 * Swaps the two roles, so the view drawn first is now drawn second.
	 */
	public void swapViews() {
		setViews(mView2, mView1);
	}

	/**
	 * Returns this view's own mMatrix instead of the framework matrix, so any caller holding it
	 * shares and changes the same object.
	 */
	@Override
	public Matrix getMatrix() {
		return mMatrix;
	}
	
	protected TransitionAnimation mAnimation;
	
	/**
	 * With null, only the field is cleared and super is not called.
	 */
	public void setAnimation(TransitionAnimation animation) {
		mAnimation = animation;
		if (animation != null) {
			animation.setTransitonView (this);
			super.setAnimation (animation);
		}
	}
	
	public void startAnimation(TransitionAnimation animation) {
		mAnimation = animation;
		if (animation != null) {
			animation.setTransitonView (this);
			super.startAnimation (animation);
		}
	}
	
	/**
	 * Snapshots are taken before super.onAnimationStart so they already exist when the first frame
	 * is drawn; a view set later gets no bitmap until the next start.
	 */
	@Override
	protected void onAnimationStart() {
		if (mView1 != null) {
			mView1.setDrawingCacheEnabled(true);
			mView1.buildDrawingCache();
			mView1Bitmap = mView1.getDrawingCache();
		}
		
		if (mView2 != null) {
			mView2.setDrawingCacheEnabled(true);
			mView2.buildDrawingCache();
			mView2Bitmap = mView2.getDrawingCache();
		}
		
		super.onAnimationStart();
	}
	
	@Override
	protected void onAnimationEnd() {
		if (mAnimation != null) {
			mAnimation.setTransitonView (null);
			mAnimation = null;
		}
		
		if (mView1 != null) {
			mView1.setDrawingCacheEnabled(false);
			// The bitmap fields are nulled along with destroyDrawingCache because they refer to
			// the caches being released.
			mView1.destroyDrawingCache();
			mView1Bitmap = null;
		}
		
		if (mView2 != null) {
			mView2.setDrawingCacheEnabled(false);
			mView2.destroyDrawingCache();
			mView2Bitmap = null;
		}
		
		super.onAnimationEnd();
	}
	
	/**
	 * Does nothing in this class; subclasses override it.
	 */
	protected void onAnimate (float t) {

	}

	public void setViewOpaque(boolean isOpaque) {
		mViewOpaque = isOpaque;
	}
}
