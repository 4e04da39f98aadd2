package com.pellanex.goweather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose items can be reordered by dragging. A press that the listener accepts in
 * onDragListMouseDown (it returns the pressed drag handle) takes the gesture from the list; the
 * first move starts the drag (onDragListStartScroll gives the dragged position). A copy of the
 * pressed item then follows the finger over the drag background, each move reports the copy's
 * rectangle to onDragListItemDragOver (so the listener can reorder its items), the list scrolls
 * when the finger nears its top or bottom, and the release calls onDragListItemDrop.
 */
public class DragList extends ListView {

	public interface IDragEventListener {
		/**
		 * The drag handle pressed at mousedown (list coordinates), or null to leave the press to
		 * the list.
		 */
		public View onDragListMouseDown(DragList drag, Point mousedown);

		/**
		 * The drag starts; returns the position of the dragged item, below 0 for no drag.
		 */
		public int onDragListStartScroll(DragList drag, Point action, Point mouse);

		/**
		 * The dragged copy is over range; returns true when the items were reordered.
		 */
		public boolean onDragListItemDragOver(DragList drag, int iDragItem, Rect range);

		public void onDragListItemDrop(DragList drag);
	}

	private static final int AUTO_SCROLL_DELAY = 30;

	private IDragEventListener listener;
	private Drawable drwDragItemBg;

	private View vPressDragRegion;
	private Point ptDown = new Point();
	private Point ptMouse = new Point();
	private boolean bPressed;
	private boolean bDragging;
	private int iDragItem = -1;

	private Bitmap bmpDragItem;
	private int iDragItemOffsetY;
	private Rect rcDragItem = new Rect();

	private int iAutoScrollStep;
	private Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (bDragging && iAutoScrollStep != 0) {
				smoothScrollBy(iAutoScrollStep, AUTO_SCROLL_DELAY);
				dragOver();
				postDelayed(this, AUTO_SCROLL_DELAY);
			}
		}
	};

	public DragList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragEventListener(IDragEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The background drawn under the dragged copy of an item.
	 */
	public void setDragItemBg(Drawable drawable) {
		drwDragItemBg = drawable;
	}

	/**
	 * The drag handle of the current press, as onDragListMouseDown returned it.
	 */
	public View getPressDragRegion() {
		return vPressDragRegion;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
			resetDrag();
			ptDown.set((int) ev.getX(), (int) ev.getY());
			ptMouse.set(ptDown.x, ptDown.y);
			vPressDragRegion = listener.onDragListMouseDown(this, new Point(ptDown));
			if (vPressDragRegion != null) {
				bPressed = true;
				captureItemAt(ptDown.y);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!bPressed) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			ptMouse.set((int) ev.getX(), (int) ev.getY());
			if (!bDragging) {
				iDragItem = listener != null ? listener.onDragListStartScroll(this, new Point(ptDown), new Point(ptMouse)) : -1;
				if (iDragItem < 0 || bmpDragItem == null) {
					// nothing to drag: the press ends here
					resetDrag();
					return true;
				}
				bDragging = true;
			}
			moveDragItem();
			dragOver();
			updateAutoScroll();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean bDropped = bDragging;
			resetDrag();
			if (bDropped && listener != null) {
				listener.onDragListItemDrop(this);
			}
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (bDragging && bmpDragItem != null) {
			if (drwDragItemBg != null) {
				drwDragItemBg.setBounds(rcDragItem);
				drwDragItemBg.draw(canvas);
			}
			canvas.drawBitmap(bmpDragItem, rcDragItem.left, rcDragItem.top, null);
		}
	}

	/**
	 * Copies the look of the item under y, before the listener hides it for the drag.
	 */
	private void captureItemAt(int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			if (y >= item.getTop() && y < item.getBottom() && item.getWidth() > 0 && item.getHeight() > 0) {
				bmpDragItem = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
				item.draw(new Canvas(bmpDragItem));
				iDragItemOffsetY = y - item.getTop();
				rcDragItem.set(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
				return;
			}
		}
	}

	private void moveDragItem() {
		int h = rcDragItem.height();
		// The copy keeps the grab point under the finger and stays inside the list.
		int top = ptMouse.y - iDragItemOffsetY;
		top = Math.max(-h / 2, Math.min(getHeight() - h / 2, top));
		rcDragItem.offsetTo(rcDragItem.left, top);
	}

	private void dragOver() {
		if (listener != null && bDragging) {
			listener.onDragListItemDragOver(this, iDragItem, new Rect(rcDragItem));
		}
	}

	private void updateAutoScroll() {
		int edge = getHeight() / 6;
		int step = 0;
		if (ptMouse.y < edge) {
			step = -Math.max(1, (edge - ptMouse.y) / 3);
		} else if (ptMouse.y > getHeight() - edge) {
			step = Math.max(1, (ptMouse.y - (getHeight() - edge)) / 3);
		}
		boolean bWasScrolling = iAutoScrollStep != 0;
		iAutoScrollStep = step;
		if (step != 0 && !bWasScrolling) {
			postDelayed(autoScroll, AUTO_SCROLL_DELAY);
		}
	}

	private void resetDrag() {
		removeCallbacks(autoScroll);
		iAutoScrollStep = 0;
		bPressed = false;
		bDragging = false;
		iDragItem = -1;
		if (bmpDragItem != null) {
			bmpDragItem.recycle();
			bmpDragItem = null;
		}
	}
}
