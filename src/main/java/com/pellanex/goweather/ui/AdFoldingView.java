/*
 * Draws a page-fold effect over a bitmap: the top page is drawn with one corner folded back along
 * a line, the page beneath shows through the uncovered triangle, and the back of the flap is the
 * top image mirrored across that line and washed nearly white, with gradient shadows along the
 * crease. All geometry follows from one touch point and the chosen corner: gestures or handler
 * messages move touchX/touchY, invalidate leads to onDraw, and onDraw calls update to rebuild the
 * clip paths, mirror matrix and shaders before painting. The handler runs three animations by
 * posting messages to itself, and two of them report to the listener, which must therefore be set
 * first.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class AdFoldingView extends View {

    public static final int DIRLEFT = 1;
    public static final int DIRRIGHT = 2;
    private static final String TAG = "AdFoldingView";
    /**
     * Half-transparent black, the darkest colour in both crease gradients.
     */
    private static final int SHADOWCOLOR = 0x80000000;
    /**
     * Overwritten in init from the default display and used to size prevBmp, and through it
     * flipBmp; static, so every instance shares them.
     */
    public static int SCREENWIDTH = 480;
    public static int SCREENHEIGHT = 480;
    /**
     * Number of steps the NEXTMSG and RESTORE animations take to cover their distance; truncating
     * the step to an int can add one more.
     */
    private static final int FRAME = 6;
    /**
     * Per-message steps of the running animation, computed on the first message while STEPX is
     * zero; static, so shared by all instances. resetValues clears only STEPX, and STEPY is
     * recomputed whenever STEPX is zero.
     */
    private static int STEPX = 0;
    private static int STEPY = 0;
    /**
     * Fraction of width and height at which resetCorner splits the view into four corner
     * quadrants.
     */
    private static final float TOUCHDOWNAREA = 0.5f;
    private static final int NEXTMSG = 1;
    private static final int RESTORE = 2;
    /**
     * Touch coordinates replayed by the scripted page turn: the L arrays on 240 dpi displays, the
     * M arrays otherwise. Each x array pairs with its y array index by index, so the two must stay
     * the same length.
     */
    private static float[] draggxL = {448.28568f, 441.95160f, 434.30290f, 426.65420f, 416.01773f,
            410.04218f, 408.01047f, 409.56412f, 411.95435f, 418.52744f, 421.75424f, 424.14447f,
            425.10056f, 427.72980f, 429.28342f, 432.03220f};
    private static float[] draggyL = {766.1677f, 744.97375f, 714.46920f, 663.26070f, 587.55040f,
            531.31910f, 451.07605f, 357.47960f, 285.32214f, 203.36400f, 139.41460f, 103.76464f,
            74.730140f, 38.7126660f, 20.948942f, 15.803588f};
    private static float[] draggxM = {300.6034f, 289.89578f, 287.78937f, 286.03400f, 284.36642f,
            280.32913f, 280.50467f, 282.2600f, 285.41965f, 287.61383f, 289.54470f, 290.51013f};
    private static float[] draggyM = {475.0570f, 423.77344f, 380.43396f, 324.64877f, 270.71716f,
            204.86943f, 144.49430f, 87.649870f, 30.187569f, 14.917249f, 9.8859870f, 7.2379550f};
    /**
     * Message codes for the scripted turn, distinct from NEXTMSG and RESTORE.
     */
    private static final int STARTPAGETURN = 17;
    private static final int INPAGETURN = STARTPAGETURN + 1;
    private float[] draggx;
    private float[] draggy;
    private PointF mPageTurnCorner = new PointF();// 可以是bottomright，bottomleft，upright，upleft
    private PointF mOppositeCorner = new PointF();
    private PointF clipPoint1 = new PointF();// clip的值需要计算出来
    private PointF clipPoint2 = new PointF();
    private Bitmap prevBmp;// 就是上一页
    private Bitmap nextBmp;// 下一页
    private Bitmap topBmp;// 俯视图
    private Bitmap flipBmp;
    private Canvas flipCanvas;// 用于计算flipbitmap..
    private Paint mPaint;// 用于draw线条
    private Paint flipPaint;// 同样用于绘制
    private Paint shaderPaint1;
    private Paint shaderPaint2;
    private Path clipPath;
    private Path triPath;
    private Path antiClipPath;
    private Matrix flipMatrix;
    private Rect flipRect;
    /**
     * -1 means no fold; 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, as set by
     * resetCorner. onDraw draws the flap only when this is not -1.
     */
    private int mCorner = -1;
    private float touchX = 0;// 当前触摸点
    private float touchY = 0;
    private GestureDetector mDetector;
    /**
     * Every handled message clears this; NEXTMSG sets it again after each step and RESTORE only
     * when it ends, while the scripted turn leaves it false, so a touch then starts the return
     * animation instead.
     */
    private boolean allowTouch = true;
    private boolean allowPre = true;
    private boolean allowNext = true;
    private boolean isAutoScroll = false;
    private FoldingListener mListener;
    private boolean bTopImageClipped = false;
    private boolean bInPageOverAnim = false;
    /**
     * Index into draggx/draggy for the scripted turn, reset by startPageTurnAnim.
     */
    int iAnimCount = 0;
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            allowTouch = false;
            float dx, dy;// 辅助定位的坐标
            int w = getWidth();
            int h = getHeight();
            switch (msg.what) {
                case NEXTMSG:
                    // 下一步
                    if (STEPX == 0) {
                        // Left corners (0 and 3) move the touch right until it reaches twice the
                        // width; any other mCorner moves it left until it passes minus the width.
                        // Example with w = 480 and touchX = 300 on a right corner: STEPX = -(780 /
                        // 6) = -130, giving 170, 40, -90, -220, -350, -480, so six steps end it.
                        if (mCorner == 0 || mCorner == 3) {
                            STEPX = (int) ((w * 2 - touchX) / FRAME);
                            // A step that truncates to zero would never reach the end, so it is
                            // raised to one.
                            STEPX = (STEPX == 0 ? 1 : STEPX);
                        } else {
                            STEPX = (int) ((w + touchX) / FRAME);
                            STEPX = (STEPX == 0 ? 1 : STEPX);
                            STEPX = -STEPX;
                        }
                    }
                    touchX += STEPX;
                    log("still drawing next STEP = " + STEPX + " touchX = " + touchX);
                    // Past the end the fold is cleared; otherwise the next message is posted with
                    // no delay, so the steps run back to back while touchY stays put.
                    if ((STEPX > 0 && touchX >= w * 2) || (STEPX < 0 && touchX <= -w)) {
                        resetValues();
                        invalidate();
                        allowTouch = true;
                    } else {
                        invalidate();
                        allowTouch = true;
                        mHandler.sendEmptyMessage(NEXTMSG);
                    }
                    break;
                case RESTORE:
                    log("RESTORE CALL ... step = " + STEPX);
                    // The return steps move the touch toward the fold corner on both axes. Example
                    // with w = 480, h = 800, corner 2 and touch (300, 500): dx = 180 gives STEPX =
                    // 30 and dy = 300 gives STEPY = 50, so six steps reach (480, 800).
                    if (STEPX == 0) {
                        if (mCorner == 1 || mCorner == 2)
                            dx = w - touchX;// dx为整个右面的宽度
                        else
                            dx = -touchX; // dx为整个左面的宽度
                        STEPX = (int) (dx / FRAME);
                        // A step that truncates to zero keeps the sign of the distance, so the
                        // touch still moves toward the edge.
                        STEPX = (STEPX == 0 ? (dx > 0 ? 1 : -1) : STEPX);
                        if (mCorner == 2 || mCorner == 3)
                            dy = h - touchY;
                        else
                            dy = 0 - touchY; // dy为靠近上面的高度
                        STEPY = (int) (dy / FRAME);
                        STEPY = (STEPY == 0 ? (dy > 0 ? 1 : -1) : STEPY);
                    }
                    touchX += STEPX;
                    touchY += STEPY;
                    // Continues while either coordinate is still strictly inside the view; at
                    // (480, 800) in the example both tests fail, the fold is cleared and the
                    // listener is told.
                    if ((touchX < w && touchX > 0) || (touchY < h && touchY > 0)) {
                        invalidate();
                        mHandler.sendEmptyMessage(RESTORE);
                    } else {
                        resetValues();
                        invalidate();
                        allowTouch = true;
                        mListener.onPagebackAnimFinish();
                    }
                    break;

                case INPAGETURN:
                    iAnimCount++;
                    // Steps through the paired draggx/draggy points, one every 10 ms. After the
                    // last point the position holds and onPageTurnAnimFinish is called once.
                    if (iAnimCount <= (draggx.length - 1)) {
                        touchX = draggx[iAnimCount];
                        touchY = draggy[iAnimCount];
                        mHandler.sendEmptyMessageDelayed(INPAGETURN, 10);
                    } else {
                        mListener.onPageTurnAnimFinish();
                    }
                    invalidate();
                    break;

                case STARTPAGETURN:
                    // The scripted turn starts from a clean state, takes its corner from the first
                    // point via resetCorner, then steps through the rest with INPAGETURN.
                    resetValues();
                    touchX = draggx[0];
                    touchY = draggy[0];
                    // Nudges y 10 pixels off the top and bottom edges, as onDown does: the fold
                    // corner lies on one of them, and a touch at the corner's y would make the
                    // divisor in getGoodValueY zero.
                    if (touchY == 0) {
                        touchY = 10;
                    } else if (touchY == getHeight()) {
                        touchY = getHeight() - 10;
                    }
                    resetCorner(touchX, touchY);
                    invalidate();

                    mHandler.sendEmptyMessageDelayed(INPAGETURN, 10);
                    break;
                default:
                    break;
            }
        };
    };

    public AdFoldingView(Context context) {
        super(context);
        init(context);
    }

    public AdFoldingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdFoldingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setFoldingListener(FoldingListener l) {
        mListener = l;
    }

    private void init(Context context) {
        // The detector calls onDown, onScroll and onFling of MyGestureListener, which set the
        // touch point and the corner.
        mDetector = new GestureDetector(new MyGestureListener());
        flipRect = new Rect();
        flipMatrix = new Matrix();

        clipPath = new android.graphics.Path();
        triPath = new android.graphics.Path();
        antiClipPath = new android.graphics.Path();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setStyle(Paint.Style.STROKE);

        flipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shaderPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint1.setDither(true);
        shaderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint2.setDither(true);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        SCREENWIDTH = wm.getDefaultDisplay().getWidth();
        SCREENHEIGHT = wm.getDefaultDisplay().getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 240 dpi selects the 16-point L path; any other density selects the 12-point M path.
        if (dm.densityDpi == 240) {
            draggx = draggxL;
            draggy = draggyL;
        } else {
            draggx = draggxM;
            draggy = draggyM;
        }

        // A blank screen-sized page until setPreBmp replaces it; flipBmp is sized to match and is
        // the scratch bitmap onDraw paints the flap into.
        prevBmp = Bitmap.createBitmap(SCREENWIDTH, SCREENHEIGHT, Bitmap.Config.ARGB_4444);

        if (flipBmp == null) {
            flipBmp = Bitmap.createBitmap(prevBmp.getWidth(), prevBmp.getHeight(),
                    Bitmap.Config.ARGB_4444);
            flipCanvas = new Canvas(flipBmp);

        }
        // 要注意先设置，然后去invalidate
        invalidate();

    }

    public void setTopImage(Bitmap bmp) {
        this.topBmp = bmp;
        invalidate();
    }

    /**
     * Corners 0 and 3 fold from the left and need allowPre; corners 1 and 2 fold from the right
     * and need allowNext. With mCorner at -1 the press is accepted.
     */
    private boolean touchDownAcceptable() {
        if ((mCorner == 0 || mCorner == 3) && !allowPre) {
            return false;

        }
        if ((mCorner == 1 || mCorner == 2) && !allowNext) {
            return false;

        }
        return true;
    }

    /**
     * Replays draggx/draggy as if a finger dragged the page; the listener's onPageTurnAnimFinish
     * fires after the last point.
     */
    public void startPageTurnAnim() {
        bInPageOverAnim = true;
        iAnimCount = 0;
        mHandler.sendEmptyMessage(STARTPAGETURN);
    }

    /**
     * Moves the current fold back to its corner; the listener's onPagebackAnimFinish fires at the
     * end.
     */
    public void startPageBackAnim() {
        mHandler.sendEmptyMessage(RESTORE);
    }

    public boolean onTouchEvent(MotionEvent event) {
        log("onTouchEvent " + allowTouch);
        // While allowTouch is false, a touch queues the return animation once, unless one is
        // already pending, and the event is refused.
        if (!allowTouch) {
            if (!mHandler.hasMessages(RESTORE)) {
                startPageBackAnim();
            }
            return false;
        }
        // The detector must see the event before touchDownAcceptable, because its onDown is what
        // sets mCorner for this press.
        mDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN && !touchDownAcceptable()) {
            log("touch un acceptable ");
            return false;
        } else {
            int x = -1;
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (!isAutoScroll) {
                    x = (int) event.getX();
                }
            }
            invalidate();
            return true;
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // Nothing is drawn until setTopImage has supplied a page.
        if (topBmp != null) {
            update();
            Bitmap prev = prevBmp;
            canvas.save();
            // With no fold (touch at zero) the top image is drawn whole; otherwise only the
            // outline left after the corner is folded away is drawn.
            if (bTopImageClipped) {
                canvas.clipPath(clipPath);
            }
            // 绘制俯视图
            canvas.drawBitmap(topBmp, 0.0f, 0.0f, null);
            canvas.restore();
            if (prev != null) {
                // 绘制上一页的部分
                canvas.save();
                // The uncovered triangle shows the page beneath; after resetValues triPath is
                // empty, so this clip draws nothing.
                canvas.clipPath(triPath);
                canvas.drawBitmap(prev, 0.0f, 0.0f, null);
                canvas.restore();

            }
            // The crease shadow covers the whole canvas, but its gradient is clear at both ends
            // and clamps, so only the band around the fold line darkens.
            if (shaderPaint1.getShader() != null) {
                canvas.drawPaint(shaderPaint1);
            }
            // 画翻过来的部分
            if (mCorner != -1 && prev != null) {
                // The flap is built off-screen: clear flipBmp, draw the top image mirrored through
                // flipMatrix into the flap triangle, then wash it with mostly opaque white so it
                // reads as the back of the paper.
                flipCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                flipCanvas.save();
                flipCanvas.clipPath(antiClipPath);
                flipCanvas.drawBitmap(topBmp, flipMatrix, flipPaint);
                flipCanvas.drawColor(0xE2FFFFFF);
                flipCanvas.restore();
                canvas.save();
                canvas.clipPath(antiClipPath);
                canvas.drawBitmap(flipBmp, 0.0f, 0.0f, mPaint);
                if (shaderPaint2.getShader() != null) {
                    canvas.drawPaint(shaderPaint2);
                }
                canvas.restore();
            }

        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        log("onLayout changed......" + changed);
        if (changed && mListener != null) {
            log("onLayout changed......");
        }
    }

    private static final void log(String msg) {
    }

    private void update() {
        // A zero coordinate is the reset state from resetValues, so no fold is computed and the
        // top image is drawn unclipped.
        if (touchX == 0 || touchY == 0) {
            bTopImageClipped = false;
            return;
        }
        int h = getHeight();
        int w = getWidth();

        // 初始化值
        clipPoint1.x = mPageTurnCorner.x;// 这个clippoint始终在翻页角的竖边上
        // The fold line is the perpendicular bisector of the corner-to-touch segment: clipPoint1
        // is where it crosses the corner's vertical edge, and clipPoint2 where it crosses the
        // horizontal edge. With corner (480, 800) and touch (400, 720), clipPoint1 = (480, 720)
        // and clipPoint2 = (400, 800).
        clipPoint1.y = getGoodValueY(clipPoint1.x, touchX, touchY, mPageTurnCorner.x,
                mPageTurnCorner.y);

        clipPoint2.y = mPageTurnCorner.y;// 这个clippoint始终在翻页角的横边上
        clipPoint2.x = getGoodValueX(clipPoint2.y, touchX, touchY, mPageTurnCorner.x,
                mPageTurnCorner.y);

        // Outline of the top page minus the folded-off corner, going from the opposite corner
        // round through the two fold points.
        clipPath.reset();
        // In that example the outline runs (0, 0), (480, 0), (480, 720), (400, 800), (0, 800) and
        // back to (0, 0).
        clipPath.moveTo(mOppositeCorner.x, mOppositeCorner.y);
        clipPath.lineTo(mPageTurnCorner.x, mOppositeCorner.y);
        clipPath.lineTo(clipPoint1.x, clipPoint1.y);
        clipPath.lineTo(clipPoint2.x, clipPoint2.y);
        clipPath.lineTo(mOppositeCorner.x, mPageTurnCorner.y);

        clipPath.lineTo(mOppositeCorner.x, mOppositeCorner.y);
        clipPath.setLastPoint(mOppositeCorner.x, mOppositeCorner.y);
        bTopImageClipped = true;

        // The corner cut off by the fold line, where the page beneath shows.
        triPath.reset();
        triPath.moveTo(mPageTurnCorner.x, mPageTurnCorner.y);
        triPath.lineTo(clipPoint1.x, clipPoint1.y);
        triPath.lineTo(clipPoint2.x, clipPoint2.y);
        triPath.lineTo(mPageTurnCorner.x, mPageTurnCorner.y);
        triPath.setLastPoint(mPageTurnCorner.x, mPageTurnCorner.y);

        // The same triangle reflected across the fold: the corner's image lands on the touch
        // point, so the flap lies between the touch point and the two fold points.
        antiClipPath.reset();
        antiClipPath.moveTo(touchX, touchY);
        antiClipPath.lineTo(clipPoint1.x, clipPoint1.y);
        antiClipPath.lineTo(clipPoint2.x, clipPoint2.y);
        antiClipPath.lineTo(touchX, touchY);
        antiClipPath.setLastPoint(touchX, touchY);

        // 将触摸点与拖动点的中间作为折线，旋转轴
        flipMatrix.reset();
        // Midpoint of corner and touch, a point on the fold line; (440, 760) in the example.
        float tempX = (touchX + mPageTurnCorner.x) / 2;
        float tempY = (touchY + mPageTurnCorner.y) / 2;
        // Angle of the corner-to-touch segment. The steps below reflect across the line through
        // the midpoint perpendicular to it, which is the fold line, so the corner maps onto the
        // touch point. If touchX equals the corner's x, the quotient is infinite and atan gives
        // ±90 degrees.
        double tempAngle = Math.atan((touchY - mPageTurnCorner.y) / (touchX - mPageTurnCorner.x));
        float deg = (float) (tempAngle * 180D / Math.PI);
        // 1,移动到轴处
        flipMatrix.postTranslate(-tempX, -tempY);
        // 2，旋转至与x轴重合
        flipMatrix.postRotate(-deg);
        // 3, x轴镜像
        flipMatrix.postScale(-1, 1);
        // 4，旋转至原来位置
        flipMatrix.postRotate(deg);
        // 5，移动回原来位置
        flipMatrix.postTranslate(tempX, tempY);

        flipRect.set(0, 0, w, h);

        float x = mPageTurnCorner.x;
        float y = mPageTurnCorner.y;
        float x2 = touchX;
        float y2 = touchY;
        // 以上是计算翻转矩阵，就是将图片翻转过来
        LinearGradient lg = new LinearGradient(x, y, x2, y2, new int[] {
                0, SHADOWCOLOR, 0
        }, null, Shader.TileMode.CLAMP);
        shaderPaint1.setShader(lg);

        // The flap's shading runs from the fold line to the touch point: shadow at the crease,
        // translucent white halfway, shadow again at the tip.
        lg = new LinearGradient(tempX, tempY, touchX, touchY, new int[] {
                SHADOWCOLOR, 0x80FFFFFF, SHADOWCOLOR
        }, null, Shader.TileMode.CLAMP);
        shaderPaint2.setShader(lg);

    }

    /**
     * Solves |P - touch| = |P - corner| for x at a given y, which gives a point on the fold line;
     * it divides by cornerX - touchX. Example: y = 800, touch (400, 720), corner (480, 800) gives
     * (880 + (-80)(80) / 80) / 2 = 400.
     */
    private float getGoodValueX(float y, float touchX, float touchY, float cornerX, float cornerY) {
        return ((touchX + cornerX) + (touchY - cornerY) * (2 * y - touchY - cornerY)
                / (cornerX - touchX)) / 2;

    }

    /**
     * The same equation solved for y at a given x; it divides by touchY - cornerY. Example: x =
     * 480 gives (1520 + 80 * 80 / -80) / 2 = 720.
     */
    private float getGoodValueY(float x, float touchX, float touchY, float cornerX, float cornerY) {
        return ((touchY + cornerY) + (cornerX - touchX) * (2 * x - touchX - cornerX)
                / (touchY - cornerY)) / 2;

    }

    /**
     * A zero touch makes update skip, mCorner -1 stops the flap being drawn, and empty paths with
     * null shaders leave only the plain top image. A zero STEPX lets the next animation compute
     * fresh steps.
     */
    private void resetValues() {
        touchX = 0;
        touchY = 0;
        STEPX = 0;
        mCorner = -1;
        isAutoScroll = false;
        clipPath.reset();
        triPath.reset();
        antiClipPath.reset();
        flipMatrix.reset();
        shaderPaint2.setShader(null);
        shaderPaint1.setShader(null);

    }

    /**
     * Picks the corner whose quadrant holds the point; in a 480-wide view the split is at x = 240.
     * A point exactly on a split line matches no branch, so mCorner and both corner points keep
     * their earlier values.
     */
    private void resetCorner(float x, float y) {
        int mbottomWidth = (int) (getWidth() * TOUCHDOWNAREA);
        int mbottomHeight = (int) (getHeight() * TOUCHDOWNAREA);
        if (x < mbottomWidth && y < mbottomHeight) {
            mCorner = 0;
            mPageTurnCorner.x = 0;
            mPageTurnCorner.y = 0;
            mOppositeCorner.x = this.getWidth();
            mOppositeCorner.y = this.getHeight();

        } else if (x > getWidth() - mbottomWidth && y < mbottomHeight) {
            mCorner = 1;
            mPageTurnCorner.x = getWidth();
            mPageTurnCorner.y = 0;
            mOppositeCorner.x = 0;
            mOppositeCorner.y = this.getHeight();

        } else if (x > getWidth() - mbottomWidth && y > getHeight() - mbottomHeight) {
            mCorner = 2;
            mPageTurnCorner.x = getWidth();
            mPageTurnCorner.y = this.getHeight();
            mOppositeCorner.x = 0;
            mOppositeCorner.y = 0;

        } else if (x < mbottomWidth && y > getHeight() - mbottomHeight) {
            mCorner = 3;
            mPageTurnCorner.x = 0;
            mPageTurnCorner.y = this.getHeight();
            mOppositeCorner.x = this.getWidth();
            mOppositeCorner.y = 0;

        }
    }

    /**
     * Sets which sides a press may start a fold from; touchDownAcceptable checks these flags.
     */
    public void setAllowPageFolding(boolean allowPre, boolean allowNext) {
        this.allowPre = allowPre;
        this.allowNext = allowNext;

    }

    public void setPreBmp(Bitmap bitmap) {
        this.prevBmp = bitmap;

    }

    public void setNextBmp(Bitmap bitmap) {
        this.nextBmp = bitmap;

    }

    public void setCurBmp(Bitmap bitmap) {
        if (flipBmp == null) {
            flipBmp = Bitmap.createBitmap(topBmp.getWidth(), topBmp.getHeight(),
                    Bitmap.Config.ARGB_8888);
            flipCanvas = new Canvas(flipBmp);

        }
        // 要注意先设置，然后去invalidate
        invalidate();

    }

    /**
     * Callbacks to the host; the handler calls onPageTurnAnimFinish and onPagebackAnimFinish when
     * their animations end.
     */
    public interface FoldingListener {
        public void onPageSizeChange(int w, int h);

        public void onFoldingOver(int dir);

        public void onPageTurnAnimFinish();

        public void onPagebackAnimFinish();

    }

    /**
     * Turns gestures into the touch point: onDown picks the corner, onScroll follows the finger,
     * and a fast horizontal fling hands over to the NEXTMSG animation.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SPEED = 500;

        @Override
        public boolean onDown(MotionEvent e) {
            log("onDown..............");
            // Each press starts from the unfolded state before the new corner is chosen.
            resetValues();
            touchX = e.getX();
            touchY = e.getY();
            if (touchY == 0) {
                touchY = 10;
            } else if (touchY == getHeight()) {
                touchY = getHeight() - 10;
            }

            // 进行一些初始化值
            resetCorner(touchX, touchY);

            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            log("onScroll.....");
            // Unlike onDown and the scripted start, drag positions are not nudged off the top and
            // bottom edges.
            touchX = e2.getX();
            touchY = e2.getY();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            log("on fling vX = " + velocityX);
            // Only horizontal speed counts: above 500 pixels per second, the fold is run
            // off-screen automatically.
            if (Math.abs(velocityX) > SPEED) {
                isAutoScroll = true;
                mHandler.sendEmptyMessage(NEXTMSG);
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

    }

}
