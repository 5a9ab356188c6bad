package com.zenbefen.android.factory.ui.views.indexlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A list with a column of its adapter's sections (SectionIndexer.getSections, e.g. first letters)
 * down its right edge. Touching or sliding along the column jumps the list to that section's
 * first row and shows the section's letter large in the middle of the list.
 */
public class IndexableListView extends ListView {

    private SectionIndexer mIndexer;
    private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPreviewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPreviewBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final float mBarWidth;
    private boolean mIndexing = false;
    private int mCurrentSection = -1;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        mBarWidth = 24 * mDensity;
        mIndexPaint.setColor(Color.DKGRAY);
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
        mIndexPaint.setTextSize(12 * mDensity);
        mPreviewPaint.setColor(Color.WHITE);
        mPreviewPaint.setTextAlign(Paint.Align.CENTER);
        mPreviewPaint.setTextSize(48 * mDensity);
        mPreviewBoxPaint.setColor(0x99000000);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        Object[] sections = mIndexer != null ? mIndexer.getSections() : null;
        return sections != null ? sections : new Object[0];
    }

    private float getSectionHeight(int count) {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        float x = getWidth() - mBarWidth / 2;
        float rowHeight = getSectionHeight(sections.length);
        for (int i = 0; i < sections.length; i++) {
            float y = getPaddingTop() + rowHeight * i + (rowHeight + mIndexPaint.getTextSize()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, mIndexPaint);
        }
        if (mIndexing && mCurrentSection >= 0 && mCurrentSection < sections.length) {
            float size = 80 * mDensity;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawRoundRect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2, 8 * mDensity, 8 * mDensity, mPreviewBoxPaint);
            canvas.drawText(String.valueOf(sections[mCurrentSection]), cx, cy + mPreviewPaint.getTextSize() / 3, mPreviewPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && inIndexBar(ev.getX())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!inIndexBar(ev.getX())) {
                    break;
                }
                mIndexing = true;
                selectSectionAt(ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIndexing) {
                    selectSectionAt(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIndexing) {
                    mIndexing = false;
                    mCurrentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean inIndexBar(float x) {
        return getSections().length > 0 && x >= getWidth() - mBarWidth;
    }

    private void selectSectionAt(float y) {
        Object[] sections = getSections();
        int section = (int) ((y - getPaddingTop()) / getSectionHeight(sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section != mCurrentSection) {
            mCurrentSection = section;
            setSelection(mIndexer.getPositionForSection(section) + getHeaderViewsCount());
        }
        invalidate();
    }
}
