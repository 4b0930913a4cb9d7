// Stand-in for the k-line chart library (absent from the tree and not served here): only the members this app calls.
package com.github.zaldavex.kchartlib.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.zaldavex.kchartlib.chart.base.IValueFormatter;
import com.github.zaldavex.kchartlib.chart.entity.IBOLL;
import com.github.zaldavex.kchartlib.chart.entity.ICandle;
import com.github.zaldavex.kchartlib.chart.entity.IKDJ;
import com.github.zaldavex.kchartlib.chart.entity.IMACD;
import com.github.zaldavex.kchartlib.chart.entity.IRSI;
import com.github.zaldavex.kchartlib.chart.entity.IVolume;

/**
 * Draws candles with their MA5/10/20 lines, a date row, and up to two sub-charts below, each
 * scaled to the visible points. Sub-chart ids: 0 VOL, 1 MACD, 2 KDJ, 3 RSI, 4 BOLL, -1 hidden.
 * A tap on a sub-chart offers the next id through OnChildDrawClickedListener. While a point is
 * selected a box shows its date and prices.
 */
public class KChartView extends BaseKChartView {

    public interface OnChildDrawClickedListener {
        void onChildDrawClicked(int position, int index);
    }

    private static final String[] CHILD_NAMES = {"VOL", "MACD", "KDJ", "RSI", "BOLL"};
    private static final int MAIN = -2;
    private static final int[] LINE_COLORS = {0xFFF6DC93, 0xFF61D1C0, 0xFFCB92FE};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mRiseColor = 0xFF00B07C;
    private int mFallColor = 0xFFFF5353;
    private int mTextColor = Color.GRAY;
    private int mGridColor = Color.LTGRAY;
    private int mSelectorLineColor = Color.GRAY;
    private int mSelectorTextColor = Color.WHITE;
    private int mSelectorBgColor = 0xCC000000;
    private String[] mSelectorLabels = {"H", "L", "O", "C", "D", "P", "V"};
    private final int[] mChildDraws = {0, -1};
    private final RectF[] mChildRects = new RectF[2];
    private OnChildDrawClickedListener mOnChildDrawClickedListener;
    private boolean mLoading;

    public KChartView(Context context) {
        super(context);
    }

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * gridColor also draws the grid lines.
     */
    public void setChartColors(int riseColor, int fallColor, int textColor, int gridColor) {
        mRiseColor = riseColor;
        mFallColor = fallColor;
        mTextColor = textColor;
        mGridColor = gridColor;
        invalidate();
    }

    public void setSelectorColor(int lineColor, int textColor, int backgroundColor) {
        mSelectorLineColor = lineColor;
        mSelectorTextColor = textColor;
        mSelectorBgColor = backgroundColor;
        invalidate();
    }

    /**
     * Labels of the selection box rows: high, low, open, close, change from the previous close,
     * change in percent, volume.
     */
    public void setSelectorLabels(String... labels) {
        mSelectorLabels = labels;
    }

    public void setChild1Draw(int position) {
        mChildDraws[0] = position;
        invalidate();
    }

    public void setChild2Draw(int position) {
        mChildDraws[1] = position;
        invalidate();
    }

    public void setOnChildDrawClickedListener(OnChildDrawClickedListener listener) {
        mOnChildDrawClickedListener = listener;
    }

    /**
     * Nothing is drawn from here until refreshEnd or new data.
     */
    public void showLoading() {
        mLoading = true;
        invalidate();
    }

    public void refreshEnd() {
        mLoading = false;
        invalidate();
    }

    @Override
    protected void onDataChanged() {
        mLoading = false;
        super.onDataChanged();
    }

    @Override
    protected void onTap(float x, float y) {
        for (int k = 0; k < 2; k++) {
            RectF rect = mChildRects[k];
            if (rect != null && y >= rect.top - textHeight() && y <= rect.bottom) {
                int next = (mChildDraws[k] + 1) % CHILD_NAMES.length;
                if (mOnChildDrawClickedListener != null) {
                    mOnChildDrawClickedListener.onChildDrawClicked(next, k + 1);
                } else {
                    mChildDraws[k] = next;
                    invalidate();
                }
                return;
            }
        }
    }

    private float textHeight() {
        return dp2px(10) * 1.5f;
    }

    /**
     * Line values first (MA5/10/20, volume MA5/10, DIF/DEA, K/D/J, RSI 1-3, BOLL up/mid/down),
     * then the candle's high and low, or the bar value and its zero base.
     */
    private static double[] values(int type, Object item) {
        switch (type) {
            case MAIN:
                ICandle c = (ICandle) item;
                return new double[]{c.getMA5Price(), c.getMA10Price(), c.getMA20Price(), c.getHighPrice(), c.getLowPrice()};
            case 0:
                IVolume v = (IVolume) item;
                return new double[]{v.getMA5Volume(), v.getMA10Volume(), v.getVolume(), 0};
            case 1:
                IMACD m = (IMACD) item;
                return new double[]{m.getDif(), m.getDea(), m.getMacd(), 0};
            case 2:
                IKDJ k = (IKDJ) item;
                return new double[]{k.getK(), k.getD(), k.getJ()};
            case 3:
                IRSI r = (IRSI) item;
                return new double[]{r.getRsi1(), r.getRsi2(), r.getRsi3()};
            default:
                IBOLL b = (IBOLL) item;
                return new double[]{b.getUp(), b.getMb(), b.getDn()};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (mLoading || count == 0) {
            return;
        }
        mPaint.setTextSize(dp2px(10));
        float textH = textHeight();
        float right = getChartRight();
        int shown = (mChildDraws[0] >= 0 ? 1 : 0) + (mChildDraws[1] >= 0 ? 1 : 0);
        // The main chart takes three shares of the height, each shown sub-chart one.
        float share = (getHeight() - textH) / (3 + shown);
        RectF main = new RectF(0, textH, right, 3 * share);
        float top = 3 * share + textH;
        for (int k = 0; k < 2; k++) {
            mChildRects[k] = mChildDraws[k] < 0 ? null : new RectF(0, top + textH, right, top + share);
            top += mChildDraws[k] < 0 ? 0 : share;
        }
        int from = indexOfX(0);
        int to = indexOfX(right);

        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(1);
        for (int r = 0; r <= mGridRows; r++) {
            float y = main.top + main.height() * r / Math.max(1, mGridRows);
            canvas.drawLine(0, y, right, y, mPaint);
        }
        for (int c = 0; c <= mGridColumns; c++) {
            float x = right * c / Math.max(1, mGridColumns);
            canvas.drawLine(x, main.top, x, top, mPaint);
            mPaint.setTextAlign(c == 0 ? Paint.Align.LEFT : c == mGridColumns ? Paint.Align.RIGHT : Paint.Align.CENTER);
            drawText(canvas, mDateTimeFormatter.format(mAdapter.getDate(indexOfX(x))), x, main.bottom + textH * 0.8f, mTextColor);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);

        drawPanel(canvas, MAIN, main, from, to);
        for (int k = 0; k < 2; k++) {
            if (mChildRects[k] != null) {
                drawPanel(canvas, mChildDraws[k], mChildRects[k], from, to);
            }
        }
        if (mSelectedIndex >= 0 && mSelectedIndex < count) {
            drawSelector(canvas, main, top);
        }
    }

    private void drawPanel(Canvas canvas, int type, RectF rect, int from, int to) {
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            for (double v : values(type, mAdapter.getItem(i))) {
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    max = Math.max(max, v);
                    min = Math.min(min, v);
                }
            }
        }
        if (max < min) {
            return;
        }
        int lines = type == 0 || type == 1 ? 2 : 3;
        float barHalf = getPointWidth() * 0.35f;
        canvas.save();
        canvas.clipRect(0, rect.top, rect.right, rect.bottom);
        for (int i = from; i <= to; i++) {
            Object item = mAdapter.getItem(i);
            double[] v = values(type, item);
            float x = getItemX(i);
            if (type == MAIN) {
                ICandle c = (ICandle) item;
                mPaint.setColor(c.getClosePrice() >= c.getOpenPrice() ? mRiseColor : mFallColor);
                canvas.drawLine(x, y(c.getHighPrice(), rect, max, min), x, y(c.getLowPrice(), rect, max, min), mPaint);
                drawBar(canvas, x, barHalf, y(c.getOpenPrice(), rect, max, min), y(c.getClosePrice(), rect, max, min));
            } else if (lines == 2) {
                boolean rise = type == 0 ? ((IVolume) item).getClosePrice() >= ((IVolume) item).getOpenPrice() : v[2] >= 0;
                mPaint.setColor(rise ? mRiseColor : mFallColor);
                drawBar(canvas, x, barHalf, y(v[2], rect, max, min), y(0, rect, max, min));
            }
            if (i > from) {
                double[] prev = values(type, mAdapter.getItem(i - 1));
                for (int k = 0; k < lines; k++) {
                    if (!Double.isNaN(prev[k]) && !Double.isNaN(v[k])) {
                        mPaint.setColor(LINE_COLORS[k]);
                        canvas.drawLine(getItemX(i - 1), y(prev[k], rect, max, min), x, y(v[k], rect, max, min), mPaint);
                    }
                }
            }
        }
        canvas.restore();

        IValueFormatter formatter = type == 0 ? mVolumeFormatter : mValueFormatter;
        float textH = textHeight();
        mPaint.setTextAlign(Paint.Align.RIGHT);
        drawText(canvas, formatter.format(max), getWidth() - dp2px(2), rect.top + textH * 0.7f, mTextColor);
        drawText(canvas, formatter.format(min), getWidth() - dp2px(2), rect.bottom, mTextColor);
        mPaint.setTextAlign(Paint.Align.LEFT);
        // Title row: the indicator name and its values at the selected (else the newest shown) point.
        double[] v = values(type, mAdapter.getItem(mSelectedIndex >= 0 ? mSelectedIndex : to));
        float x = dp2px(4);
        float y = rect.top - textH * 0.3f;
        x += drawText(canvas, type == MAIN ? "MA" : CHILD_NAMES[type], x, y, mTextColor) + dp2px(6);
        for (int k = 0; k < lines; k++) {
            x += drawText(canvas, formatter.format(v[k]), x, y, LINE_COLORS[k]) + dp2px(6);
        }
    }

    private static float y(double value, RectF rect, double max, double min) {
        return max == min ? rect.centerY() : rect.top + (float) ((max - value) / (max - min)) * rect.height();
    }

    private void drawBar(Canvas canvas, float x, float half, float y1, float y2) {
        canvas.drawRect(x - half, Math.min(y1, y2), x + half, Math.max(Math.max(y1, y2), Math.min(y1, y2) + 1), mPaint);
    }

    private void drawSelector(Canvas canvas, RectF main, float bottom) {
        ICandle c = (ICandle) mAdapter.getItem(mSelectedIndex);
        float x = getItemX(mSelectedIndex);
        mPaint.setColor(mSelectorLineColor);
        canvas.drawLine(x, main.top, x, bottom, mPaint);

        double prevClose = mSelectedIndex > 0 ? ((ICandle) mAdapter.getItem(mSelectedIndex - 1)).getClosePrice() : c.getOpenPrice();
        double change = c.getClosePrice() - prevClose;
        String[] values = {mValueFormatter.format(c.getHighPrice()), mValueFormatter.format(c.getLowPrice()),
                mValueFormatter.format(c.getOpenPrice()), mValueFormatter.format(c.getClosePrice()),
                mValueFormatter.format(change), String.format("%.2f%%", prevClose == 0 ? 0 : change * 100 / prevClose),
                mVolumeFormatter.format(c.getVolume())};
        String title = mDateTimeFormatter.format(mAdapter.getDate(mSelectedIndex));
        float pad = dp2px(4);
        float textH = textHeight();
        float width = mPaint.measureText(title);
        for (int i = 0; i < values.length; i++) {
            width = Math.max(width, mPaint.measureText(mSelectorLabels[i]) + pad * 2 + mPaint.measureText(values[i]));
        }
        width += pad * 2;
        // The box sits in the half of the chart away from the selected point.
        float left = x > getChartRight() / 2 ? pad : getChartRight() - width - pad;
        mPaint.setColor(mSelectorBgColor);
        canvas.drawRect(left, main.top, left + width, main.top + textH * (values.length + 1) + pad, mPaint);
        drawText(canvas, title, left + pad, main.top + textH, mSelectorTextColor);
        for (int i = 0; i < values.length; i++) {
            float y = main.top + textH * (i + 2);
            drawText(canvas, mSelectorLabels[i], left + pad, y, mSelectorTextColor);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            drawText(canvas, values[i], left + width - pad, y, mSelectorTextColor);
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Draws with the paint's current alignment and returns the text width.
     */
    private float drawText(Canvas canvas, String text, float x, float y, int color) {
        mPaint.setColor(color);
        canvas.drawText(text, x, y, mPaint);
        return mPaint.measureText(text);
    }
}
