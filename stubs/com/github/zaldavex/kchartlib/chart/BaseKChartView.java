// Stand-in for the k-line chart library (absent from the tree and not served here): only the members this app calls.
package com.github.zaldavex.kchartlib.chart;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.zaldavex.kchartlib.chart.base.IDateTimeFormatter;
import com.github.zaldavex.kchartlib.chart.base.IValueFormatter;
import com.github.zaldavex.kchartlib.chart.formatter.BigValueFormatter;
import com.github.zaldavex.kchartlib.chart.formatter.DateFormatter;
import com.github.zaldavex.kchartlib.chart.formatter.ValueFormatter;
import com.github.zaldavex.kchartlib.utils.ViewUtil;

/**
 * The adapter's points side by side, newest at the right edge of the plot (the view's width less
 * the default margin, which holds the value labels). Dragging scrolls back in time, pinching
 * zooms, and a long press selects the point under the finger until it is lifted.
 */
public abstract class BaseKChartView extends View {

    public interface OnSelectedChangedListener {
        void onSelectedChanged(BaseKChartView view, Object point, int index);
    }

    protected BaseKChartAdapter mAdapter;
    protected IDateTimeFormatter mDateTimeFormatter = new DateFormatter();
    protected IValueFormatter mValueFormatter = new ValueFormatter();
    protected IValueFormatter mVolumeFormatter = new BigValueFormatter();
    protected int mGridRows = 4;
    protected int mGridColumns = 4;
    protected int mSelectedIndex = -1;
    private int mDefaultMargin;
    // Zoom of the point width, and how far (px) the view is scrolled back from the newest point.
    private float mZoom = 1;
    private float mOffset;
    private boolean mScrollEnable = true;
    private boolean mScaleEnable = true;
    private boolean mLongPress;
    private OnSelectedChangedListener mOnSelectedChangedListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }
    };

    public BaseKChartView(Context context) {
        this(context, null);
    }

    public BaseKChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultMargin = dp2px(48);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScrollEnable && !mLongPress) {
                    setOffset(mOffset - distanceX);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (isLongClickable()) {
                    mLongPress = true;
                    select(e.getX());
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mScaleEnable) {
                    setScaleX(mZoom * detector.getScaleFactor());
                }
                return true;
            }
        });
    }

    public void setAdapter(BaseKChartAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(mDataSetObserver);
        onDataChanged();
    }

    protected void onDataChanged() {
        setOffset(mOffset);
    }

    /**
     * A tap that is neither a drag nor a long press.
     */
    protected void onTap(float x, float y) {
    }

    public void setDateTimeFormatter(IDateTimeFormatter formatter) {
        mDateTimeFormatter = formatter;
        invalidate();
    }

    public void setValueFormatter(IValueFormatter formatter) {
        mValueFormatter = formatter;
        invalidate();
    }

    public void setVolumeFormatter(IValueFormatter formatter) {
        mVolumeFormatter = formatter;
        invalidate();
    }

    public void setGridRows(int rows) {
        mGridRows = rows;
        invalidate();
    }

    public void setGridColumns(int columns) {
        mGridColumns = columns;
        invalidate();
    }

    /**
     * Width (px) kept at the right for the value labels.
     */
    public void setDefaultMargin(int margin) {
        mDefaultMargin = margin;
        setOffset(mOffset);
    }

    public int dp2px(float dp) {
        return ViewUtil.Dp2Px(getContext(), dp);
    }

    public int calcTAlignRightTexWidth(String text, Paint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    public void setScaleEnable(boolean enable) {
        mScaleEnable = enable;
    }

    public boolean isLongPress() {
        return mLongPress;
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        mOnSelectedChangedListener = listener;
    }

    /**
     * Sets the chart's own zoom (1 = default point width, kept within 0.5..4); the view itself is
     * not scaled.
     */
    @Override
    public void setScaleX(float scaleX) {
        mZoom = Math.max(0.5f, Math.min(4f, scaleX));
        setOffset(mOffset);
    }

    /**
     * x is how far (px) to scroll back from the newest point; 0 shows the newest.
     */
    @Override
    public void scrollTo(int x, int y) {
        setOffset(x);
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0, Math.min(offset, getCount() * getPointWidth() - getChartRight()));
        invalidate();
    }

    protected int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    protected float getPointWidth() {
        return dp2px(6) * mZoom;
    }

    protected float getChartRight() {
        return getWidth() - mDefaultMargin;
    }

    protected float getItemX(int index) {
        return getChartRight() + mOffset - (getCount() - index - 0.5f) * getPointWidth();
    }

    /**
     * The point drawn nearest to x.
     */
    protected int indexOfX(float x) {
        int index = Math.round(getCount() - 0.5f - (getChartRight() + mOffset - x) / getPointWidth());
        return Math.max(0, Math.min(getCount() - 1, index));
    }

    private void select(float x) {
        if (getCount() == 0) {
            return;
        }
        int index = indexOfX(x);
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mOnSelectedChangedListener != null) {
                mOnSelectedChangedListener.onSelectedChanged(this, mAdapter.getItem(index), index);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mLongPress) {
                    select(event.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLongPress = false;
                mSelectedIndex = -1;
                invalidate();
                break;
        }
        return true;
    }
}
