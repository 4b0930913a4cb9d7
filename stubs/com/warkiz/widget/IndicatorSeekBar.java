// Stand-in for IndicatorSeekBar (com.github.warkiz.widget, not served here): only the members this app calls.
// A seek bar from 0 to 100 with five tick marks (every 25), a thumb drawable and a track in two colours;
// touch drags report through OnSeekChangeListener, setProgress does not.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IndicatorSeekBar extends View {

    /**
     * The tick count and the 0 to 100 range are fixed in this stub, unlike IndicatorSeekBar, which
     * lets both be set.
     */
    private static final int TICK_COUNT = 5;
    private static final float MAX = 100f;
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_NONE = {};

    // Both colours are set by the app through reflection, under these names.
    private int mBackgroundTrackColor = 0xFFD7D7D7;
    private int mProgressTrackColor = 0xFF009688;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float progress;
    private Drawable tickMarks;
    private Drawable thumb;
    private OnSeekChangeListener listener;

    /**
     * Only View reads attrs here, so isb_ attributes in a layout (such as max, progress or tick
     * count) have no effect in this stub, unlike IndicatorSeekBar, which applies them.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setTickMarksDrawable(Drawable drawable) {
        tickMarks = drawable;
        requestLayout();
        invalidate();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumb = drawable;
        requestLayout();
        invalidate();
    }

    private float thumbRadius() {
        return thumb != null && thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() / 2f : 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.max(2 * thumbRadius(), tickMarks == null ? 0 : tickMarks.getIntrinsicHeight())
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float start() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - thumbRadius() - start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = start() + trackWidth() * progress / MAX;
        paint.setStrokeWidth(2 * density);
        paint.setColor(mBackgroundTrackColor);
        canvas.drawLine(start(), y, start() + trackWidth(), y, paint);
        paint.setColor(mProgressTrackColor);
        canvas.drawLine(start(), y, x, y, paint);
        if (tickMarks != null) {
            for (int i = 0; i < TICK_COUNT; i++) {
                float tickX = start() + trackWidth() * i / (TICK_COUNT - 1);
                tickMarks.setState(MAX * i / (TICK_COUNT - 1) <= progress ? STATE_SELECTED : STATE_NONE);
                drawCentered(canvas, tickMarks.getCurrent(), tickX, y);
            }
        }
        if (thumb != null) {
            drawCentered(canvas, thumb, x, y);
        } else {
            canvas.drawCircle(x, y, thumbRadius(), paint);
        }
    }

    private static void drawCentered(Canvas canvas, Drawable drawable, float x, float y) {
        int w = drawable.getIntrinsicWidth() / 2;
        int h = drawable.getIntrinsicHeight() / 2;
        drawable.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
        drawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                seekTo(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void seekTo(float x) {
        float value = trackWidth() <= 0 ? 0 : Math.max(0, Math.min(MAX, (x - start()) / trackWidth() * MAX));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onSeeking(new SeekParams(progress));
            }
        }
    }
}
