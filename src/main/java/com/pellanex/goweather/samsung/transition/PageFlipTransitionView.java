/*
 * Draws a page-curl transition in which the page showing mView1 is peeled from one corner of a
 * padding rectangle to reveal mView2 beneath. setAnchor turns a corner offset into fold geometry
 * (clip paths, quadratic fold curves and a reflection matrix) and invalidates. onDraw then replays
 * that cached state in layers: background, fold shadow, turned-back flap, untouched foreground,
 * then edge and corner shadows. setDstAnchor or solveDstAnchor record a start and target anchor,
 * and onAnimate interpolates between them, calling setAnchor each frame. onSizeChanged fills the
 * padding rectangle with the view bounds unless setPaddingRect was called, then rebuilds the
 * geometry.
 */
package com.pellanex.goweather.samsung.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PageFlipTransitionView extends TransitionView {
    /**
     * Anchor components are pushed at least this far from zero, because setAnchor divides by
     * mAnchorX and mAnchorY.
     */
    private static final float Epsilon = 0.1f;
    /**
     * Half-length of the fold shadow rectangle along the fold line, so the band still spans the
     * whole view after rotation.
     */
    private static final float Infinity = 10000;
    /**
     * Height in pixels of the shadow bitmap or fallback gradient, and the upper bound for the
     * edge-shadow length in onDraw.
     */
    private static final int ShadowLength = 50;
    boolean mHasPadding;
    /**
     * Set by setAnchor when either clamped anchor component lies within Epsilon of zero, which
     * happens only when the raw value had magnitude at most Epsilon.
     */
    boolean mIsAnchorReseted = true;
    /**
     * Clip regions rebuilt by each setAnchor call: untouched foreground, revealed background, the
     * flap area on the original page, and the flap outline in pre-flip coordinates.
     */
    final Path mFgClipPath = new Path();
    final Path mBgClipPath = new Path();
    final Path mBottomFlipPagePath = new Path();
    final Path mFlipPagePath = new Path();
    final Path mVerticakShadowPath = new Path();
    final Path mhorizontalShadowPath = new Path();
    /**
     * Mirrors the page across the fold line: it maps the lifted corner (mOriginalX, mOriginalY)
     * onto that corner plus the anchor.
     */
    final Matrix mFlipMatrix = new Matrix();
    /**
     * Area the page occupies; onSizeChanged sets it to the full view unless setPaddingRect was
     * called first.
     */
    final Rect mPaddingRect = new Rect();
    int mBackfaceColor = 0;
    final AnimateInfo mAnimateInfo = new AnimateInfo();
    final Matrix mShaderMatrix = new Matrix();
    final Matrix mShaderMatrix2 = new Matrix();
    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mPaint2 = new Paint();

    /**
     * Second curve set derived from the same control points, bounding the flipped flap's clip path
     * and its edge shadows.
     */
    PointF mScaleEnd1 = new PointF();
    PointF mScaleEnd2 = new PointF();
    PointF mScaleStart1 = new PointF();
    PointF mScaleStart2 = new PointF();
    PointF mScaleVertex1 = new PointF();
    PointF mScaleVertex2 = new PointF();
    /**
     * Control points are where the fold line meets the two page edges through the lifted corner;
     * Start and End bracket each quadratic fold curve, and Vertex is that curve's point at t =
     * 0.5.
     */
    PointF mControl1 = new PointF();
    PointF mControl2 = new PointF();
    PointF mStart1 = new PointF();
    PointF mStart2 = new PointF();
    PointF mEnd1 = new PointF();
    PointF mEnd2 = new PointF();
    PointF mVertex1 = new PointF();
    PointF mVertex2 = new PointF();
    /**
     * Corner of the padding rectangle being lifted, chosen by the sign of each anchor component.
     */
    float mOriginalX;
    float mOriginalY;
    /**
     * Offset of the lifted corner from mOriginalX/mOriginalY; both components always lie at least
     * Epsilon away from zero.
     */
    float mAnchorX;
    float mAnchorY;
    /**
     * Direction of the anchor vector in degrees, from atan2; an anchor of (30, 40) gives about
     * 53.13.
     */
    float mTheta;

    //start x, start y, stop x, stop y
    float mStartX;
    float mStartY;
    float mStopX;
    float mStopY;

    /**
     * Start angle of the quarter-circle corner shadow, plus the signs (1 or -1) that point the
     * edge shadows inward; setAnchor picks them per quadrant.
     */
    int mAngle = 0;
    int mXShadowFlag = 0;
    int mYShadowFlag = 0;

    Drawable mBackfaceDrawable1;
    Drawable mBackfaceDrawable2;
    Bitmap mBitmap;
    Shader mShader;
    int mShadowAlpha;
    float density;
    /**
     * Gradient stop positions paired with mColors: mPoints1 for the fold shadow on the background,
     * mPoints2 for the edge and corner shadows on the flap.
     */
    float[] mPoints1;
    float[] mPoints2;
    private int[] mColors;
    private Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float mShadowLength;
    RectF mShadowOval;

    public PageFlipTransitionView(Context context) {
        super(context);
        mColors = new int[] { 0x44000000, 0x2E000000, 0x11000000, 0x00000000 };
        mPoints1 = new float[]{0.5f, 0.6f, 0.7f, 0.75f};
        mPoints2 = new float[] { 0.00f, 0.22f, 0.43f, 0.72f };
        density = getContext().getResources().getDisplayMetrics().density;
        mShadowOval = new RectF(0,0,0,0);
        mShadowLength = 1;
    }

    public PageFlipTransitionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mColors = new int[] { 0x44000000, 0x2E000000, 0x11000000, 0x00000000 };
        mPoints1 = new float[]{0.5f, 0.6f, 0.7f, 0.75f};
        mPoints2 = new float[] { 0.00f, 0.22f, 0.43f, 0.72f };
        density = getContext().getResources().getDisplayMetrics().density;
        mShadowOval = new RectF(0,0,0,0);
        mShadowLength = 1;

        // Only this constructor builds the shadow bitmap and mShader; if the allocation runs out
        // of memory, a linear gradient of the same height is used instead.
        try {
            mBitmap = Bitmap.createBitmap(1, ShadowLength, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            mBitmap = null;
        }
        if (mBitmap != null) {
            mShadowAlpha = 95;
            // fill a 1px wide column with a gaussian-like alpha falloff
            for (int i = 0; i < ShadowLength; ++i) {
                // Row 0 has t = 1, giving (1 - e^-0.5) * 95 ≈ 37. Row 49 has t = 0.02, giving
                // about 0, so the column fades from darkest at the top.
                float t = 1.0f - (float)i / ShadowLength;
                int alpha  =(int)((1 - Math.exp(-.5 * t * t)) * mShadowAlpha);
                mBitmap.setPixel(0, i, alpha << 24);
            }
            // REPEAT across x stretches the one-pixel column over any width, while CLAMP holds the
            // end rows beyond the bitmap height.
            mShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            mPaint.setFilterBitmap(true);
        } else {
            mShadowAlpha = 95;
            int startColor = mShadowAlpha << 24;
            int endColor = 0;
            mShader = new LinearGradient(0, 0, 0, ShadowLength, startColor, endColor, Shader.TileMode.CLAMP);
        }

        mPaint.setShader(mShader);
        mPaint2.setAntiAlias(true);
        mPaint2.setStyle(Paint.Style.STROKE);
        mPaint2.setStrokeWidth(0.8f);
        mPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mPaint2.setColor(Color.DKGRAY);
    }

    /**
     * Releases the shadow bitmap; afterwards setFoldLineColor derives its alpha from mShadowAlpha
     * instead.
     */
    public void onDestroy() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Draws the cached bitmap of the given view when one exists, else draws the view itself, with
     * no scaling at the canvas origin.
     */
    private void drawView(View v, Canvas canvas) {
        if(v.equals(mView1)) {
            if(mView1Bitmap!=null)
                canvas.drawBitmap(mView1Bitmap, 0, 0, null);
            else
                v.draw(canvas);
        }
        if(v.equals(mView2)) {
            if(mView2Bitmap!=null)
                canvas.drawBitmap(mView2Bitmap, 0, 0, null);
            else
                v.draw(canvas);
        }
    }

    /**
     * Bounds are taken from the current padding rectangle and are not updated on resize, so call
     * this after size and padding are known.
     */
    public void setBackface(Drawable d1, Drawable d2, int color) {
        mBackfaceDrawable1 = d1;
        mBackfaceDrawable2 = d2;
        mBackfaceColor = color;

        if (mBackfaceDrawable1 != null)
            mBackfaceDrawable1.setBounds(0, 0, mPaddingRect.width(), mPaddingRect.height());
        if (mBackfaceDrawable2 != null)
            mBackfaceDrawable2.setBounds(0, 0, mPaddingRect.width(), mPaddingRect.height());
    }

    /**
     * The colour is darkened by an alpha derived from the shadow. With the bitmap, pixel (0, 0)
     * has alpha about 37, so alpha = 255 - 37 - 16 = 202 and a red of 200 becomes 200 * 202 / 255
     * = 158. Without the bitmap, alpha = 255 - 95 - 3 = 157.
     */
    public void setFoldLineColor(int color) {
        int alpha = 0;
        if (mBitmap != null)
            alpha = 255 - (mBitmap.getPixel(0, 0) >>> 24) - 16;
        else
            alpha = 255 - mShadowAlpha - 3;

        int red = (Color.red(color) * alpha) / 255;
        int green = (Color.green(color) * alpha) / 255;
        int blue = (Color.blue(color) * alpha) / 255;
        mPaint2.setColor(Color.rgb(red, green, blue));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Adds anti-aliasing and bitmap filtering to every paint, smoothing clipped curve edges
        // and the mirrored bitmaps.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //first: transition shadow
        mShaderMatrix.setTranslate(mStart1.x, mStart1.y);
        // Puts the origin at mStart1 and rotates so local x runs parallel to the fold line and
        // local y points opposite the anchor.
        mShaderMatrix.preRotate(mTheta + 90);

        float length = (float) Math.hypot(mAnchorX, mAnchorY);
        //second: draw background view
        if (mView2 != null) {
            canvas.save();
            // The background shows only in the region cut off by the fold, toward the lifted
            // corner.
            canvas.clipPath(mBgClipPath);
            canvas.clipRect(mPaddingRect);
            canvas.translate(mPaddingRect.left, mPaddingRect.top);
            drawView(mView2, canvas);
            canvas.restore();
        }

        //third: draw transition shadow
        canvas.save();
        // The fold shadow spans a quarter of the anchor distance; an anchor of (30, 40) gives 50 /
        // 4 = 12.5.
        mShadowLength = (float)Math.sqrt(mAnchorX*mAnchorX+mAnchorY*mAnchorY) / 4;
        Shader shader = new LinearGradient(0, 0, 0, mShadowLength, mColors, mPoints1, Shader.TileMode.CLAMP);
        mShadowPaint.setShader(shader);
        canvas.clipRect(mPaddingRect);
        canvas.concat(mShaderMatrix);

        canvas.drawRect(-Infinity, 0, Infinity, mShadowLength, mShadowPaint);
        canvas.restore();

        //fourth: draw flip page
        if (mView1 != null) {
            //draw bottom flip page
            canvas.save();
            canvas.clipPath(mBottomFlipPagePath);
            canvas.clipRect(mPaddingRect);
            // Backface layers: drawable 1 goes under the view, while drawable 2 and the colour go
            // on top to tint it. The drawables are placed at the canvas origin, not at the padding
            // offset.
            if (mBackfaceDrawable1 != null) mBackfaceDrawable1.draw(canvas);
            canvas.translate(mPaddingRect.left, mPaddingRect.top);
            drawView(mView1, canvas);
            canvas.translate(-mPaddingRect.left, -mPaddingRect.top);
            if (mBackfaceDrawable2 != null) mBackfaceDrawable2.draw(canvas);
            if (mBackfaceColor != 0) canvas.drawColor(mBackfaceColor);
            canvas.restore();

            //draw flip page
            canvas.save();
            // Concatenating the reflection first draws the view mirrored, so it appears as the
            // back of the turned flap.
            canvas.concat(mFlipMatrix);
            canvas.clipPath(mFlipPagePath);
            canvas.clipRect(mPaddingRect);
            if (mBackfaceDrawable1 != null) mBackfaceDrawable1.draw(canvas);
            canvas.translate(mPaddingRect.left, mPaddingRect.top);
            drawView(mView1, canvas);
            canvas.translate(-mPaddingRect.left, -mPaddingRect.top);
            if (mBackfaceDrawable2 != null) mBackfaceDrawable2.draw(canvas);
            if (mBackfaceColor != 0) canvas.drawColor(mBackfaceColor);
            canvas.restore();

            //fifth: draw foreground view
            canvas.save();
            // Rest of the page outside the fold, drawn unchanged.
            canvas.clipPath(mFgClipPath);
            canvas.clipRect(mPaddingRect);
            canvas.translate(mPaddingRect.left, mPaddingRect.top);
            drawView(mView1, canvas);
            canvas.restore();

            canvas.save();
            canvas.concat(mFlipMatrix);
            // Edge and corner shadows are drawn in flipped space with the origin moved to the
            // lifted corner.
            canvas.translate(0, mOriginalY);
            // Capped at ShadowLength; an anchor length of 50 gives min(10, 50) = 10.
            mShadowLength = Math.min(0.2f * length, ShadowLength);

            float scale = 40 * density;
            // Shadow width is 40 dp scaled by the capped length; at density 2 with length 10 this
            // gives 80 * 10 / 50 = 16 px.
            scale *= mShadowLength / ShadowLength;

            // Gradient along y whose sign comes from mYShadowFlag, so it always runs inward from
            // the horizontal edge.
            shader = new LinearGradient(0, 0, 0, mYShadowFlag * scale, mColors, mPoints2, Shader.TileMode.CLAMP);
            mShadowPaint.setShader(shader);
            mhorizontalShadowPath.rewind();
            mhorizontalShadowPath.moveTo(mScaleStart2.x, mScaleStart2.y - mOriginalY);
            mhorizontalShadowPath.quadTo(mControl2.x, mControl2.y - mOriginalY, mScaleEnd2.x, mScaleEnd2.y - mOriginalY);
            mhorizontalShadowPath.lineTo(mOriginalX, 0);
            mhorizontalShadowPath.lineTo(mOriginalX, mYShadowFlag * scale);
            mhorizontalShadowPath.lineTo(mScaleVertex2.x, mYShadowFlag * scale);
            canvas.drawPath(mhorizontalShadowPath, mShadowPaint);

            canvas.translate(mOriginalX, 0);
            mShadowOval.set(0-scale, 0-scale, scale, scale);
            // Quarter arc centred at the corner, starting at mAngle, joins the two edge shadows.
            shader = new RadialGradient(0, 0, scale, mColors, mPoints2, Shader.TileMode.CLAMP);
            mShadowPaint.setShader(shader);
            canvas.drawArc(mShadowOval, mAngle, 90, true, mShadowPaint);

            canvas.translate(0, -mOriginalY);

            shader = new LinearGradient(0, 0, mXShadowFlag * scale, 0, mColors, mPoints2, Shader.TileMode.CLAMP);
            mShadowPaint.setShader(shader);
            mVerticakShadowPath.rewind();
            mVerticakShadowPath.moveTo(mScaleStart1.x - mOriginalX, mScaleStart1.y);
            mVerticakShadowPath.quadTo(mControl1.x - mOriginalX, mControl1.y, mScaleEnd1.x - mOriginalX, mScaleEnd1.y);
            mVerticakShadowPath.lineTo(0, mOriginalY);
            mVerticakShadowPath.lineTo(mXShadowFlag * scale, mOriginalY);
            mVerticakShadowPath.lineTo(mXShadowFlag * scale, mScaleVertex1.y);
            canvas.drawPath(mVerticakShadowPath, mShadowPaint);
            canvas.restore();

            mhorizontalShadowPath.close();
            mVerticakShadowPath.close();
        }
    }

    /**
     * Rebuilds all fold geometry for a corner offset (x, y), where the signs choose the corner: x
     * ≥ 0 lifts the left edge, and y ≥ 0 lifts the top. The fold line is the perpendicular
     * bisector between the corner and the corner plus the anchor.
     */
    public void setAnchor(float x, float y) {
        int w = getWidth();
        int h = getHeight();
        float xStart, xEnd, yStart, yEnd;

        if(x >= 0){
            mAnchorX = Math.max(Epsilon, x);
            mOriginalX = mPaddingRect.left;
            xStart = 0;
            xEnd = w;
        }else{
            mAnchorX = Math.min(-Epsilon, x);
            mOriginalX = mPaddingRect.right;
            xStart = w;
            xEnd = 0;
        }

        if(y >= 0){
            mAnchorY = Math.max(Epsilon, y);
            mOriginalY = mPaddingRect.top;
            yStart = 0;
            yEnd = h;
        }else{
            mAnchorY = Math.min(-Epsilon, y);
            mOriginalY = mPaddingRect.bottom;
            yStart = h;
            yEnd = 0;
        }

        if (x >= 0 && y >= 0) {
            mAngle = 180;
            mXShadowFlag = -1;
            mYShadowFlag = -1;
        } else if (x >= 0 && y < 0) {
            mAngle = 90;
            mXShadowFlag = -1;
            mYShadowFlag = 1;
        } else if (x < 0 && y < 0) {
            mAngle = 0;
            mXShadowFlag = 1;
            mYShadowFlag = 1;
        } else if (x < 0 && y >= 0) {
            mAngle = 270;
            mXShadowFlag = 1;
            mYShadowFlag = -1;
        }

        // Because the components were clamped above, this holds only when a raw component had
        // magnitude at most Epsilon.
        mIsAnchorReseted = (-Epsilon <= mAnchorX && mAnchorX <= Epsilon)
                || (-Epsilon <= mAnchorY && mAnchorY <= Epsilon);

        //controller point 1-2
        float controlX1 = xStart;
        // Where the fold meets the vertical edge. With the rectangle at the origin and an anchor
        // of (30, 40): (900 + 1600) / 80 = 31.25. controlX2 gives 2500 / 60 ≈ 41.67 on the
        // horizontal edge.
        float controlY1 = 0.5f * (mAnchorX * mAnchorX - 2 * mAnchorX * (xStart - mOriginalX))/mAnchorY
                + 0.5f * mAnchorY + mOriginalY;
        float controlX2 = 0.5f * (mAnchorY * mAnchorY - 2 * mAnchorY * (yStart - mOriginalY))/mAnchorX
                + 0.5f * mAnchorX + mOriginalX;
        float controlY2 = yStart;
        mControl1.x = controlX1;
        mControl1.y = controlY1;
        mControl2.x = controlX2;
        mControl2.y = controlY2;

        mStart1.x = controlX1;
        // Curve start lies beyond the fold point along the edge; for the same anchor, 0.25 * 2700
        // / 40 + 30 = 46.875.
        mStart1.y = 0.25f * (3 * mAnchorX * mAnchorX - 4 * mAnchorX * (xStart - mOriginalX))/mAnchorY
                + 0.75f * mAnchorY + mOriginalY;
        mStart2.x = 0.25f * (3 * mAnchorY * mAnchorY - 4 * mAnchorY * (yStart - mOriginalY))/mAnchorX
                + 0.75f * mAnchorX + mOriginalX;
        mStart2.y = controlY2;

        mEnd1.x = 0.5f * mAnchorX + xStart;
        mEnd1.y = 0.5f * (mAnchorY + yStart + controlY1);
        mEnd2.x = 0.5f * (mAnchorX + xStart + controlX2);
        mEnd2.y = 0.5f * mAnchorY + yStart;

        // Quadratic Bézier point at t = 0.5: 0.25 * P0 + 0.5 * P1 + 0.25 * P2.
        mVertex1.x = 0.25f * (mStart1.x + 2 * controlX1 + mEnd1.x);
        mVertex1.y = 0.25f * (mStart1.y + 2 * controlY1 + mEnd1.y);
        mVertex2.x = 0.25f * (mStart2.x + 2 * controlX2 + mEnd2.x);
        mVertex2.y = 0.25f * (mStart2.y + 2 * controlY2 + mEnd2.y);

        mScaleEnd1.x = xStart;
         mScaleEnd1.y = 0.5f * (yStart + controlY1);
        mScaleEnd2.x = 0.5f * (xStart + controlX2);
        mScaleEnd2.y = yStart;

        mScaleStart1.x = controlX1 - (xStart + 0.5f * mAnchorX) + mScaleEnd1.x;
        mScaleStart1.y = controlY1 - (yStart + 0.5f * mAnchorY) + mScaleEnd1.y;
        mScaleStart2.x = controlX2 - (xStart + 0.5f * mAnchorX) + mScaleEnd2.x;
        mScaleStart2.y = controlY2 - (yStart + 0.5f * mAnchorY) + mScaleEnd2.y;

        mScaleVertex1.x = 0.25f * (mScaleStart1.x + 2 * controlX1 + mScaleEnd1.x);
        mScaleVertex1.y = 0.25f * (mScaleStart1.y + 2 * controlY1 + mScaleEnd1.y);
        mScaleVertex2.x = 0.25f * (mScaleStart2.x + 2 * controlX2 + mScaleEnd2.x);
        mScaleVertex2.y = 0.25f * (mScaleStart2.y + 2 * controlY2 + mScaleEnd2.y);

        mFgClipPath.rewind();
        mBgClipPath.rewind();
        mFlipPagePath.rewind();
        mBottomFlipPagePath.rewind();

        // Outline of the untouched area: the far corners, first fold curve, lifted corner, second
        // fold curve, back to the far side.
        mFgClipPath.moveTo(xEnd, yEnd);
        mBgClipPath.moveTo(mStart1.x, mStart1.y);
        mBottomFlipPagePath.moveTo(mStart1.x, mStart1.y);
        mFlipPagePath.moveTo(mScaleVertex1.x, mScaleVertex1.y);

        mTheta = (float)Math.toDegrees(Math.atan2(mAnchorY, mAnchorX));

        mFgClipPath.lineTo(xStart, yEnd);
        mFgClipPath.lineTo(mStart1.x, mStart1.y);
        mFgClipPath.quadTo(controlX1, controlY1, mEnd1.x, mEnd1.y);
        mFgClipPath.lineTo(xStart + mAnchorX, yStart + mAnchorY);
        mFgClipPath.lineTo(mEnd2.x, mEnd2.y);
        mFgClipPath.quadTo(controlX2, controlY2, mStart2.x, mStart2.y);
        mFgClipPath.lineTo(xEnd, yStart);

        mBgClipPath.lineTo(mVertex1.x, mVertex1.y);
        mBgClipPath.lineTo(mVertex2.x, mVertex2.y);
        mBgClipPath.lineTo(mStart2.x, mStart2.y);
        mBgClipPath.lineTo(xStart, yStart);

        mBottomFlipPagePath.quadTo(controlX1, controlY1, mEnd1.x, mEnd1.y);
        mBottomFlipPagePath.lineTo(mAnchorX + xStart, mAnchorY + yStart);
        mBottomFlipPagePath.lineTo(mEnd2.x, mEnd2.y);
        mBottomFlipPagePath.quadTo(controlX2, controlY2, mStart2.x, mStart2.y);
        mBottomFlipPagePath.lineTo(mVertex2.x, mVertex2.y);
        mBottomFlipPagePath.lineTo(mVertex1.x, mVertex1.y);

        mFlipPagePath.lineTo(mScaleVertex2.x, mScaleVertex2.y);
        mFlipPagePath.lineTo(mScaleEnd2.x, mScaleEnd2.y);
        mFlipPagePath.lineTo(xStart, yStart);
        mFlipPagePath.lineTo(mScaleEnd1.x, mScaleEnd1.y);

        mFgClipPath.close();
        mBgClipPath.close();
        mFlipPagePath.close();
        mBottomFlipPagePath.close();

        // Fold endpoints on the two edges through the lifted corner.
        mStartX = xStart;
        mStartY = controlY1;
        mStopX = controlX2;
        mStopY = yStart;

        // Post-translate to the corner plus the anchor, then rotate by 2θ and mirror x, all about
        // the original corner; together this reflects across the line perpendicular to the anchor.
        mFlipMatrix.setTranslate(mAnchorX + mOriginalX, mAnchorY + mOriginalY);
        mFlipMatrix.preRotate(2 * mTheta);
        mFlipMatrix.preScale(-1, 1);
        mFlipMatrix.preTranslate(-mOriginalX, -mOriginalY);
        invalidate();
    }

    /**
     * Marks padding as explicit so onSizeChanged keeps it; the geometry changes only at the next
     * setAnchor.
     */
    public void setPaddingRect(int left, int top, int right, int bottom) {
        mHasPadding = true;
        mPaddingRect.set(left, top, right, bottom);
    }

    /**
     * Records the current anchor as the start and the given target as the end, so onAnimate can
     * interpolate between them.
     */
    public void setDstAnchor(float x, float y) {
        mAnimateInfo.set(mAnchorX, mAnchorY, x, y);
    }

    /**
     * Keeps the direction of (x, y) and scales it by 2 * projection / |v|². With rect (0, 0, 100,
     * 200) and (30, 40): projection is 3000 + 8000 = 11000, and the factor is 22000 / 2500 = 8.8,
     * giving (264, 352). For a rectangle at the origin, the resulting fold passes through the
     * opposite corner.
     */
    public void solveDstAnchor(float x, float y) {
        int w = mPaddingRect.width();
        int h = mPaddingRect.height();
        float startX, startY;

        if(x >= 0){
            x = Math.max(Epsilon, x);
            startX = mPaddingRect.left;
        }else{
            x = Math.min(-Epsilon, x);
            startX = mPaddingRect.right;
        }

        if(y >= 0){
            y = Math.max(Epsilon, y);
            startY = mPaddingRect.top;
        }else{
            y = Math.min(-Epsilon, y);
            startY = mPaddingRect.bottom;
        }

        float projectionLength = (w - 2 * startX) * x + (h - 2 * startY) * y;
        float vectorLength = x * x + y * y;

        float newX = x * (2 * projectionLength) / vectorLength;
        float newY = y * (2 * projectionLength) / vectorLength;
        setDstAnchor(newX, newY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mHasPadding) mPaddingRect.set(0, 0, w, h);
        setAnchor(mAnchorX, mAnchorY);
    }

    @Override
    protected void onAnimate(float progress) {
        mAnimateInfo.onAnimate(progress);
    }

    public final float getAnchorX() {
        return mAnchorX;
    }

    public final float getAnchorY() {
        return mAnchorY;
    }

    public final float getDstAnchorX() {
        return mAnimateInfo.mBeginX + mAnimateInfo.mChangeX;
    }

    public final float getDstAnchorY() {
        return mAnimateInfo.mBeginY + mAnimateInfo.mChangeY;
    }


    /**
     * Stores the start anchor and the delta to the destination.
     */
    class AnimateInfo {
        float mBeginX, mBeginY;
        float mChangeX, mChangeY;

        void set(float bx, float by, float ex, float ey) {
            mBeginX = bx;
            mBeginY = by;
            mChangeX = ex - bx;
            mChangeY= ey - by;
        }

        void onAnimate(float factor) {
            // Linear interpolation: start (30, 40), target (264, 352) at 0.5 gives (147, 196).
            setAnchor(mBeginX + factor * mChangeX, mBeginY + factor * mChangeY);
        }
    }
}
