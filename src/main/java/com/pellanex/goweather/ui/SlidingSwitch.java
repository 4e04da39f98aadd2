/*
 * The switch keeps one knob offset, iKnobX, that moveKnob, onSizeChanged, onTouchEvent and onDraw
 * all update. moveKnob either places the knob at once or starts a 200 ms Scroller run toward the
 * side held in bLeftOn. onDraw advances that run and redraws until it ends. The knob and both
 * legends come from ThemeManager, so the current theme can replace this app's own drawables.
 * Because the track length depends on the width, a size change snaps the knob back to its side.
 */
package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.pellanex.goweather.R;

/**
 * A two-position switch (day on the left, night on the right). The knob slides over the
 * background; a tap flips it and a drag moves it with the finger, settling on the nearer side.
 * Each change made by the user is reported through onSlidingSwitchSelChanged(leftOn).
 */
public class SlidingSwitch extends View {

	public interface IEventListener {
		public void onSlidingSwitchSelChanged(boolean bLeftOn);
	}

	private IEventListener listener;
	private boolean bLeftOn = true;

	private Drawable drwButton;
	private Drawable drwLegendLeft;
	private Drawable drwLegendRight;

	private Scroller scroller;
	private int iTouchSlop;
	private float fDownX;
	private int iDownKnobX;
	/**
	 * Set once the finger moves past the touch slop; until then a release counts as a tap.
	 */
	private boolean bDragging;
	// Knob offset from the left end of its track; -1 until the view has a size.
	private int iKnobX = -1;

	public SlidingSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		ThemeManager tm = ThemeManager.getInstance(getContext());
		drwButton = tm.getDrawableResource("day_night_btn", R.drawable.day_night_btn);
		drwLegendLeft = tm.getDrawableResource("day_night_legend1", R.drawable.day_night_legend1);
		drwLegendRight = tm.getDrawableResource("day_night_legend2", R.drawable.day_night_legend2);
		scroller = new Scroller(getContext());
		iTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setClickable(true);
	}

	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}

	public IEventListener getEventListener() {
		return listener;
	}

	/**
	 * Puts the switch on the left (bLeftOn) or right side. bImmediate places the knob at once,
	 * otherwise it slides there. bNotify tells the listener.
	 */
	public void setSwitchMode(boolean bLeftOn, boolean bImmediate, boolean bNotify) {
		this.bLeftOn = bLeftOn;
		moveKnob(bImmediate);
		// The touch path passes bNotify only when the side really changed, so a drag that returns
		// to the same side reports nothing.
		if (bNotify && listener != null) {
			listener.onSlidingSwitchSelChanged(bLeftOn);
		}
	}

	/**
	 * The knob's left edge can travel this far: the inner width minus the knob width, never below
	 * 0. For example, width 200 with padding 10 on each side and a 60 px knob gives 120.
	 */
	private int getTrackLength() {
		int knobW = getKnobWidth();
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - knobW);
	}

	/**
	 * Takes the drawable's intrinsic width, capped at the inner width, or half the inner width
	 * when there is no drawable or it reports no size.
	 */
	private int getKnobWidth() {
		int w = drwButton != null ? drwButton.getIntrinsicWidth() : -1;
		int half = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		return w > 0 ? Math.min(w, getWidth() - getPaddingLeft() - getPaddingRight()) : half;
	}

	private int getKnobHeight() {
		int h = drwButton != null ? drwButton.getIntrinsicHeight() : -1;
		int inner = getHeight() - getPaddingTop() - getPaddingBottom();
		return h > 0 ? Math.min(h, inner) : inner;
	}

	private void moveKnob(boolean bImmediate) {
		int target = bLeftOn ? 0 : getTrackLength();
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// Without a width the offset stays -1 for onSizeChanged or onDraw to place later. Without
		// a known position there is nothing to slide from, so the knob jumps.
		if (bImmediate || iKnobX < 0 || getWidth() == 0) {
			iKnobX = getWidth() == 0 ? -1 : target;
		} else {
			// The Scroller only computes positions; onDraw reads them on each frame.
			scroller.startScroll(iKnobX, 0, target - iKnobX, 0, 200);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the offset makes moveKnob snap rather than slide from a position measured
		// against the old width.
		iKnobX = -1;
		moveKnob(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			fDownX = ev.getX();
			// A knob that has not been placed yet counts as the left end.
			iDownKnobX = Math.max(0, iKnobX);
			bDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!bDragging && Math.abs(ev.getX() - fDownX) > iTouchSlop) {
				bDragging = true;
			}
			if (bDragging) {
				// The knob follows the finger's distance from the down point, clamped to the range
				// 0 to track length.
				iKnobX = Math.max(0, Math.min(getTrackLength(), iDownKnobX + (int) (ev.getX() - fDownX)));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP: {
			boolean bNewLeftOn;
			if (bDragging) {
				// With a track of 120, an offset below 60 settles left; exactly 60 goes right.
				bNewLeftOn = iKnobX < getTrackLength() / 2;
			} else {
				bNewLeftOn = !bLeftOn;
			}
			bDragging = false;
			boolean bChanged = bNewLeftOn != bLeftOn;
			setSwitchMode(bNewLeftOn, false, bChanged);
			return true;
		}
		case MotionEvent.ACTION_CANCEL:
			bDragging = false;
			// A cancelled gesture slides the knob back to the side the switch still holds.
			moveKnob(false);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// While the Scroller runs, each frame copies its position and asks for another draw; this
		// loop drives the slide.
		if (scroller.computeScrollOffset()) {
			iKnobX = scroller.getCurrX();
			postInvalidate();
		}
		if (iKnobX < 0) {
			iKnobX = bLeftOn ? 0 : getTrackLength();
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerH = getHeight() - getPaddingTop() - getPaddingBottom();

		int knobW = getKnobWidth();
		int knobH = getKnobHeight();
		if (drwButton != null) {
			int kx = left + iKnobX;
			int ky = top + (innerH - knobH) / 2;
			drwButton.setBounds(kx, ky, kx + knobW, ky + knobH);
			drwButton.draw(canvas);
		}
		// Each legend sits centred in its half, over the knob when the knob is on that side.
		drawCentered(canvas, drwLegendLeft, left, top, innerW / 2, innerH);
		// The right half takes any odd pixel: an inner width of 101 gives halves of 50 and 51.
		drawCentered(canvas, drwLegendRight, left + innerW / 2, top, innerW - innerW / 2, innerH);
	}

	private void drawCentered(Canvas canvas, Drawable d, int x, int y, int w, int h) {
		if (d == null) {
			return;
		}
		// The drawable keeps its own size but shrinks to fit the box, and fills the box when it
		// reports no size.
		int dw = d.getIntrinsicWidth() > 0 ? Math.min(d.getIntrinsicWidth(), w) : w;
		int dh = d.getIntrinsicHeight() > 0 ? Math.min(d.getIntrinsicHeight(), h) : h;
		int dx = x + (w - dw) / 2;
		int dy = y + (h - dh) / 2;
		d.setBounds(dx, dy, dx + dw, dy + dh);
		d.draw(canvas);
	}
}
