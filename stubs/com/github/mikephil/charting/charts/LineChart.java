// Stand-in for MPAndroidChart (not served here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Draws its data sets as lines (optionally filled) scaled to the axis range, which is the data's
 * range unless the axes set a minimum or maximum. The left axis gives the y range and its limit
 * lines; x labels are drawn below the plot. Borders and the grid background are not drawn.
 */
public class LineChart extends Chart implements LineDataProvider {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis is only held here: it never sets a range and is never drawn, whereas
     * MPAndroidChart draws it by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final float[] mOffsets = new float[4];
    private LineData mData;
    private float mXMin, mXMax, mYMin, mYMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /**
     * Space in px kept free between the view's edges and the plot.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets[0] = left;
        mOffsets[1] = top;
        mOffsets[2] = right;
        mOffsets[3] = bottom;
        invalidate();
    }

    /**
     * Borders are never drawn in this stub whatever is passed, unlike MPAndroidChart, which draws
     * them when enabled.
     */
    public void setDrawBorders(boolean enabled) {
    }

    /**
     * Ignored here, so no grid background ever appears, whereas MPAndroidChart draws one by
     * default.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored here, so pinch gestures never zoom, whereas MPAndroidChart lets them zoom while
     * scaling is enabled.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Works out the plot area and the axis ranges; false when there is no entry to draw.
     */
    private boolean calcRange() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        if (mData == null) {
            return false;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return false;
        }
        mXMin = mXAxis.getAxisMinimum(xMin);
        mXMax = mXAxis.getAxisMaximum(xMax);
        mYMin = mAxisLeft.getAxisMinimum(yMin);
        mYMax = mAxisLeft.getAxisMaximum(yMax);
        // With no offsets set, the plot fills the whole view here, whereas MPAndroidChart works
        // out offsets itself to fit the axis labels and the legend.
        mContent.set(mOffsets[0], mOffsets[1], getWidth() - mOffsets[2], getHeight() - mOffsets[3]);
        return true;
    }

    private float px(float x) {
        return mXMax == mXMin ? mContent.centerX() : mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float py(float y) {
        return mYMax == mYMin ? mContent.centerY() : mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (!calcRange()) {
            return null;
        }
        Highlight nearest = null;
        float distance = Float.MAX_VALUE;
        List<ILineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getEntries()) {
                float d = Math.abs(px(e.getX()) - x);
                if (d < distance) {
                    distance = d;
                    nearest = new Highlight(e.getX(), e.getY(), px(e.getX()), i);
                }
            }
        }
        return nearest;
    }

    @Override
    public Entry getEntryForHighlight(Highlight high) {
        if (mData == null || high.getDataSetIndex() >= mData.getDataSets().size()) {
            return null;
        }
        for (Entry e : mData.getDataSets().get(high.getDataSetIndex()).getEntries()) {
            if (e.getX() == high.getX() && e.getY() == high.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setPathEffect(null);
        if (!calcRange()) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                drawText(canvas, mNoDataText, getWidth() / 2f, getHeight() / 2f, Color.rgb(247, 189, 51), 12f, Paint.Align.CENTER);
            }
            return;
        }
        canvas.save();
        canvas.clipRect(mContent);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restore();
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            drawLimitLine(canvas, line);
        }
        // No y labels, grid lines or legend are drawn here, though MPAndroidChart draws all three
        // by default.
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            drawXLabels(canvas);
        }
        drawHighlights(canvas);
        if (mDescription != null && mDescription.isEnabled() && !TextUtils.isEmpty(mDescription.getText())) {
            drawText(canvas, mDescription.getText(), mContent.right - dp(4), mContent.bottom - dp(4),
                    mDescription.getTextColor(), mDescription.getTextSize(), Paint.Align.RIGHT);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = px(entries.get(i).getX()), y = py(entries.get(i).getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float prevX = px(entries.get(i - 1).getX());
                path.cubicTo((prevX + x) / 2, py(entries.get(i - 1).getY()), (prevX + x) / 2, y, x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = py(set.getFillFormatter() == null ? mYMin : set.getFillFormatter().getFillLinePosition(set, this));
            Path fill = new Path(path);
            fill.lineTo(px(entries.get(entries.size() - 1).getX()), fillY);
            fill.lineTo(px(entries.get(0).getX()), fillY);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
        }
        // Only the line is stroked, with no entry circles or value texts, which MPAndroidChart's
        // line data sets draw by default.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, mPaint);
    }

    private void drawLimitLine(Canvas canvas, LimitLine line) {
        float y = py(line.getLimit());
        if (line.getLineWidth() > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setPathEffect(null);
        }
        if (TextUtils.isEmpty(line.getLabel())) {
            return;
        }
        // Labels above the line sit on it; labels below it hang one text height under it.
        float gap = dp(4);
        boolean below = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
        float textY = below ? y + gap + dp(line.getTextSize()) : y - gap;
        if (line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP) {
            drawText(canvas, line.getLabel(), mContent.right - gap, textY, line.getTextColor(), line.getTextSize(), Paint.Align.RIGHT);
        } else {
            drawText(canvas, line.getLabel(), mContent.left + gap, textY, line.getTextColor(), line.getTextSize(), Paint.Align.LEFT);
        }
    }

    private void drawXLabels(Canvas canvas) {
        int count = mXAxis.getLabelCount();
        float textSize = mXAxis.getTextSize();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mContent.bottom + dp(textSize + 4) : mContent.bottom - dp(4);
        for (int i = 0; i < count; i++) {
            // Labels are spaced evenly from minimum to maximum here, whereas MPAndroidChart rounds
            // label positions to tidy intervals.
            float value = count == 1 ? mXMin : mXMin + (mXMax - mXMin) * i / (count - 1);
            String label = mXAxis.getFormattedLabel(value);
            float x = px(value);
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                mPaint.setTextSize(dp(textSize));
                float half = mPaint.measureText(label) / 2;
                x = Math.max(half, Math.min(getWidth() - half, x));
            }
            drawText(canvas, label, x, y, mXAxis.getTextColor(), textSize, Paint.Align.CENTER);
        }
    }

    private void drawHighlights(Canvas canvas) {
        if (mIndicesToHighlight == null || mData == null) {
            return;
        }
        for (Highlight high : mIndicesToHighlight) {
            Entry e = high == null ? null : getEntryForHighlight(high);
            if (e == null) {
                continue;
            }
            ILineDataSet set = mData.getDataSets().get(high.getDataSetIndex());
            float x = px(e.getX()), y = py(e.getY());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getHighLightColor());
            mPaint.setStrokeWidth(dp(0.5f));
            if (set.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y, int color, float sizeDp, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        mPaint.setTextAlign(align);
        canvas.drawText(text, x, y, mPaint);
    }
}
