/*
 * Keeps one gesture's state between touch events: the down point and its position, whether the
 * press landed on a handle, and the row being swiped. Every ACTION_DOWN resets that state. A
 * gesture ends as a drag (passed to the list's startDrag, moveDrag and stopDrag), as a sideways
 * swipe that moves the row itself, or as nothing. In that last case every event returns false and
 * the list handles the touch as usual.
 */
package com.zenbefen.android.factory.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * Reads the touches on a DragSortListView (set as its OnTouchListener). A press on a row's drag
 * handle view starts dragging that row: at once in ON_DOWN mode, else once the finger moves. In
 * FLING_REMOVE mode a row moved sideways by more than a third of the list's width is removed.
 * As the list's float view manager it makes the picture of the dragged row.
 */
public class DragSortController implements View.OnTouchListener {

	/**
	 * setDragInitMode accepts any int; any value other than ON_DOWN waits for a vertical move past
	 * the touch slop. Removal happens only when the remove mode equals FLING_REMOVE.
	 */
	public static final int ON_DOWN = 0;
	public static final int FLING_REMOVE = 1;

	private final DragSortListView list;
	/**
	 * A distance in pixels, scaled for the screen, that a finger may travel before it counts as a
	 * move; both drag and swipe wait for it.
	 */
	private final int touchSlop;
	private int dragHandleId;
	private boolean removeEnabled;
	private boolean sortEnabled = true;
	private int dragInitMode = ON_DOWN;
	private int removeMode = FLING_REMOVE;

	private int downX;
	private int downY;
	/**
	 * INVALID_POSITION when the press hit no row; in that case neither a drag nor a swipe can
	 * start.
	 */
	private int downPos = AdapterView.INVALID_POSITION;
	private boolean onHandle;
	/**
	 * Non-null only from the start of a swipe until the following up or cancel.
	 */
	private View swipeRow;

	public DragSortController(DragSortListView dslv) {
		list = dslv;
		touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			swipeRow = null;
			downPos = list.pointToPosition(x, y);
			// Computed once per press: it needs sorting turned on, a row under the finger and the
			// point inside that row's visible handle.
			onHandle = sortEnabled && downPos != AdapterView.INVALID_POSITION && onDragHandle(x, y);
			// Returns true only when the drag really started; otherwise the list keeps the press,
			// for example for item clicks.
			return onHandle && dragInitMode == ON_DOWN && list.startDrag(downPos, y);
		case MotionEvent.ACTION_MOVE:
			// An active drag takes priority over a swipe, and once either one is running the slop
			// tests below are skipped.
			if (list.isDragging()) {
				list.moveDrag(y);
				return true;
			}
			if (swipeRow != null) {
				// The row follows the finger by its horizontal offset from the down point: down at
				// x=100 and now at 160 moves it 60 px right.
				swipeRow.setTranslationX(x - downX);
				return true;
			}
			int dx = Math.abs(x - downX);
			int dy = Math.abs(y - downY);
			// Only vertical travel past the slop starts a drag from the handle. If startDrag
			// refuses (drag disabled, no drop listener), the code falls through to the swipe test.
			if (onHandle && dy > touchSlop && list.startDrag(downPos, y)) {
				cancelListTouch(ev);
				return true;
			}
			// A swipe needs horizontal travel that passes the slop and is also larger than the
			// vertical travel. With a slop of 8, dx=20 and dy=5 start a swipe; dx=20 and dy=25 do
			// not.
			if (removeEnabled && removeMode == FLING_REMOVE && downPos != AdapterView.INVALID_POSITION
					&& dx > touchSlop && dx > dy) {
				// The child index is the adapter position minus the first visible position; it is
				// null when the row has scrolled out of the list.
				swipeRow = list.getChildAt(downPos - list.getFirstVisiblePosition());
				cancelListTouch(ev);
				return swipeRow != null;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (list.isDragging()) {
				list.stopDrag(y);
				return true;
			}
			if (swipeRow != null) {
				swipeRow.setTranslationX(0);
				swipeRow = null;
				// A row is removed only on a real up and only beyond a third of the list's width.
				// For a 1080 px list that means more than 360 px; a cancel or a shorter swipe just
				// snaps the row back.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(x - downX) > list.getWidth() / 3) {
					list.removeItem(downPos);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/** Whether (x, y) in list coordinates falls on the shown drag handle of the pressed row. */
	private boolean onDragHandle(int x, int y) {
		// The row is looked up from the press position stored at ACTION_DOWN, so this must run
		// after downPos is set.
		View row = list.getChildAt(downPos - list.getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(dragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// getDrawingRect gives the handle's bounds in its own coordinates; this shifts them into
		// list coordinates so they can be compared with the touch point.
		list.offsetDescendantRectToMyCoords(handle, r);
		return r.contains(x, y);
	}

	/** The list stops its own press and scroll once this controller takes the gesture over. */
	private void cancelListTouch(MotionEvent ev) {
		// A copy is used so the caller's event keeps its own action; recycle returns the copy to
		// the pool.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		list.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** The picture of the dragged row: the row drawn on a light grey ground. */
	Bitmap createFloatBitmap(View row) {
		// createBitmap throws for a zero width or height, so null is returned instead, and the
		// list then drags without a picture.
		if (row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		// ARGB_8888 takes four bytes per pixel, so a 1080 × 150 row needs 648,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The ground is painted first so that transparent parts of the row show grey instead of
		// the list behind them.
		canvas.drawColor(0xffe0e0e0);
		row.draw(canvas);
		return bitmap;
	}
}
