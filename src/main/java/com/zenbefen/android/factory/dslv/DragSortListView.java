/*
 * All drag state (dragPos, dragRow, floatBitmap, floatTop, touchOffset) is set together by
 * startDrag and cleared together by stopDrag; isDragging reads only dragPos. The list never moves
 * rows itself. It hides the lifted row and draws its bitmap at floatTop above the children. On a
 * drop it reports the two positions to the DropListener, which must change the adapter.
 */
package com.zenbefen.android.factory.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place and removed. Its DragSortController reads
 * the touches and calls startDrag / moveDrag / stopDrag and removeItem; while a row is dragged it
 * is hidden and its picture (made by the float view manager) follows the finger. The DropListener
 * and RemoveListener change the adapter's data.
 */
public class DragSortListView extends ListView {

	/** The row at from was dropped where the row at to stands. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** The row at which was removed by the user. */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	/**
	 * Its only job here is to make the bitmap; when it is null, a drag still works but shows no
	 * picture.
	 */
	private DragSortController floatViewManager;
	private boolean dragEnabled = true;

	/**
	 * INVALID_POSITION means that no drag is in progress.
	 */
	private int dragPos = INVALID_POSITION;
	private View dragRow;
	private Bitmap floatBitmap;
	private int floatTop;
	/**
	 * The distance from the row's top to the finger, kept so the picture does not jump to put its
	 * top edge under the finger.
	 */
	private int touchOffset;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setFloatViewManager(DragSortController manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragging() {
		return dragPos != INVALID_POSITION;
	}

	/** Lifts the row at position, the finger at y (list coordinates); false when it can't be dragged. */
	public boolean startDrag(int position, int y) {
		View row = getChildAt(position - getFirstVisiblePosition());
		// The drop listener is required because stopDrag calls it without a check. A second drag
		// is refused, and so is a row that is not on screen.
		if (!dragEnabled || dropListener == null || isDragging() || row == null) {
			return false;
		}
		dragPos = position;
		dragRow = row;
		touchOffset = y - row.getTop();
		floatTop = row.getTop();
		floatBitmap = floatViewManager != null ? floatViewManager.createFloatBitmap(row) : null;
		// INVISIBLE, not GONE, keeps the row's gap, so the other rows don't shift while it is
		// dragged.
		row.setVisibility(INVISIBLE);
		invalidate();
		return true;
	}

	public void moveDrag(int y) {
		// Valid only while dragging, since dragRow is null otherwise. The top is clamped inside
		// the list. With a height of 1000, a row of 150 and an offset of 40: y=20 gives 0, and
		// y=1100 gives 850.
		floatTop = Math.max(0, Math.min(y - touchOffset, getHeight() - dragRow.getHeight()));
		invalidate();
	}

	/** Drops the dragged row on the position under y. */
	public void stopDrag(int y) {
		// Valid only while dragging. from is saved before the state is cleared, and the listener
		// is called last, so it sees a finished drag and can change the adapter.
		int from = dragPos;
		dragRow.setVisibility(VISIBLE);
		dragPos = INVALID_POSITION;
		dragRow = null;
		floatBitmap = null;
		invalidate();
		dropListener.drop(from, dropPosition(y));
	}

	public void removeItem(int which) {
		if (removeListener != null) {
			removeListener.remove(which);
		}
	}

	/** The row whose bottom is below y; above the first row the first, below the last the last. */
	private int dropPosition(int y) {
		// Children run top to bottom. With bottoms at 100, 200 and 300 and first visible position
		// 5, y=150 gives 6.
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		// Below every row, the last visible position is used, capped at the last adapter position.
		return Math.min(getLastVisiblePosition(), getCount() - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first so the picture lies on top; the dragged row's left edge
		// keeps the picture in line horizontally.
		super.dispatchDraw(canvas);
		if (floatBitmap != null) {
			canvas.drawBitmap(floatBitmap, dragRow.getLeft(), floatTop, null);
		}
	}
}
