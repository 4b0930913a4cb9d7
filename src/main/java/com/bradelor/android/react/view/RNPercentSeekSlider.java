/*
 * Wraps an IndicatorSeekBar as a React Native view. JavaScript sees the value as a fraction from 0
 * to 1, while the bar itself works from 0 to 100. The manager feeds in percent and two colors, and
 * the bar stays disabled until both colors are set. Once they are, the track colors, tick marks
 * and thumb are built from them and the bar is shown and enabled. Touch callbacks keep the bar's
 * progress in mSeekFloat and send it to JavaScript as onChange while dragging and as
 * onEndInteraction on release; on release a short tap first snaps to the nearest quarter tick.
 */
package com.bradelor.android.react.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class RNPercentSeekSlider extends RNBaseView {

    private IndicatorSeekBar mIndicatorSeekBar;

    private int mMarkSize;
    private int mBackgroundColor;

    private float mSeekFloat;
    /**
     * -1 means no percent has been applied yet, so the first non-negative value given to
     * setPercent always passes its change check.
     */
    private double mPercent = -1;
    /**
     * Integer.MIN_VALUE marks a color as not yet set, so a color whose int value is exactly
     * Integer.MIN_VALUE is also treated as unset.
     */
    private int mHighlightColor = Integer.MIN_VALUE;
    private int mPlaceholderColor = Integer.MIN_VALUE;

    private long mTrackingStartTime;
    /**
     * Measured in milliseconds and compared with the difference of two System.currentTimeMillis
     * readings; a touch released sooner than this counts as a tap.
     */
    private static int CLICK_ACTION_THRESH_HOLD = 200;

    public RNPercentSeekSlider(Context context) {
        super(context);
    }

    RNPercentSeekSlider(ThemedReactContext reactContext) {
        this((Context) reactContext);
        inflate(reactContext, R.layout.layout_react_percent_seek_slider, this);
        this.mMarkSize = getResources().getDimensionPixelOffset(R.dimen.coin_jinja_seek_bar_mark_size);
        // Theme background color, passed into the tick-mark bitmaps along with the two prop
        // colors.
        this.mBackgroundColor = CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
        this.mIndicatorSeekBar = findViewById(R.id.percent_seek_slider);
        // Stays disabled until both colors are set; showPercentSeekSlider turns it on.
        this.mIndicatorSeekBar.setEnabled(false);
        this.mIndicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                mSeekFloat = seekParams.progressFloat;
                WritableMap writableMap = Arguments.createMap();
                // Converts the bar's 0–100 progress back to a fraction, so 62.5 becomes 0.625.
                writableMap.putDouble("value", mSeekFloat / 100f);
                onReceiveNativeEvent("onChange", writableMap);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                mTrackingStartTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // a short touch counts as a tap and snaps to the nearest tick
                if (System.currentTimeMillis() - mTrackingStartTime < CLICK_ACTION_THRESH_HOLD) {
                     // The snapped value replaces mSeekFloat before the event below is built, so
                     // JavaScript receives the tick value rather than the raw release point.
                     mSeekFloat = autoAdjust(seekBar);
                }
                WritableMap writableMap = Arguments.createMap();
                writableMap.putDouble("value", mSeekFloat / 100f);
                onReceiveNativeEvent("onEndInteraction", writableMap);
                mTrackingStartTime = 0;
            }
        });

    }

    /**
     * Moves the bar to the tick within 5 units of mSeekFloat and returns that tick, or returns
     * mSeekFloat unchanged if no tick is that close. Ticks are 25 apart, so the windows never
     * overlap and at most one tick matches. For example, 47 snaps to 50 (distance 3), 80 snaps to
     * 75 (distance exactly 5, since the bound is inclusive) and 38 stays at 38.
     */
    private float autoAdjust(IndicatorSeekBar seekBar) {
        List<Float> tickProgresss = Arrays.asList(0f, 25f, 50f, 75f, 100f);
        for (Float tickProgress : tickProgresss) {
            if (Math.abs(tickProgress - mSeekFloat) <= 5f) {
                seekBar.setProgress(tickProgress);
                return tickProgress;
            }
        }
        return mSeekFloat;
    }

    /**
     * Sends the event to JavaScript against this view's id; any exception is logged and swallowed,
     * so the touch callbacks never throw.
     */
    private void onReceiveNativeEvent(String eventName, WritableMap event) {
        try {
            LogUtils.debug("RNPercentSeekSlider", "event: " + eventName, null);
            getReactContext().getJSModule(RCTEventEmitter.class).receiveEvent(getId(), eventName, event);
        } catch (Exception ignore) {
            LogUtils.error("RNPercentSeekSlider", ignore.getLocalizedMessage(), ignore);
        }
    }

    /**
     * Takes a fraction and scales it to the bar's 0–100 range, so 0.3 sets progress 30. Negative
     * values and a repeat of the last applied value are ignored.
     */
    void setPercent(double percent) {
        if (percent >= 0 && percent != mPercent) {
            mPercent = percent;
            mIndicatorSeekBar.setProgress((float) (percent * 100));
        }
    }

    void setHighlightColor(int highlightColor) {
        if (highlightColor != mHighlightColor) {
            mHighlightColor = highlightColor;
            showPercentSeekSlider();
        }
    }

    void setPlaceholderColor(int placeholderColor) {
        if (placeholderColor != mPlaceholderColor) {
            mPlaceholderColor = placeholderColor;
            showPercentSeekSlider();
        }
    }

    /**
     * Runs after either color changes and only shows and enables the bar once both colors hold a
     * set value.
     */
    private void showPercentSeekSlider() {
        if (mHighlightColor != Integer.MIN_VALUE && mPlaceholderColor != Integer.MIN_VALUE) {
            modifyProgressColor();
            mIndicatorSeekBar.setTickMarksDrawable(tickMarksDrawable());
            mIndicatorSeekBar.setThumbDrawable(thumbDrawable());
            mIndicatorSeekBar.setVisibility(VISIBLE);
            mIndicatorSeekBar.setEnabled(true);
        } else {
            mIndicatorSeekBar.setEnabled(false);
            mIndicatorSeekBar.setVisibility(GONE);
        }
    }

    // the library exposes no setters for the track colors, so they are set via reflection
    private void modifyProgressColor() {
        // Each field is set in its own try block, so if one fails the other color still applies.
        // getDeclaredField looks only at fields declared on the bar's runtime class, not at its
        // superclasses.
        try {
            Field mBackgroundTrackColorField = mIndicatorSeekBar.getClass().getDeclaredField("mBackgroundTrackColor");
            mBackgroundTrackColorField.setAccessible(true);
            mBackgroundTrackColorField.set(mIndicatorSeekBar, mPlaceholderColor);
        } catch (Exception e) {
            LogUtils.error("PERCENT_SEEK_SLIDER.PlaceholderColor", e.getLocalizedMessage(), e);
        }
        try {
            Field mProgressTrackColorField = mIndicatorSeekBar.getClass().getDeclaredField("mProgressTrackColor");
            mProgressTrackColorField.setAccessible(true);
            mProgressTrackColorField.set(mIndicatorSeekBar, mHighlightColor);
        } catch (Exception e) {
            LogUtils.error("PERCENT_SEEK_SLIDER.HighlightColor", e.getLocalizedMessage(), e);
        }
    }

    private StateListDrawable tickMarksDrawable() {
        Bitmap[] bitmaps = ResourcesUtils.getSeekBarTickMarks(mBackgroundColor, mPlaceholderColor, mHighlightColor, mMarkSize);
        StateListDrawable drawable = new StateListDrawable();
        // The selected entry must be added before the wildcard, because StateListDrawable uses the
        // first state that matches and the wildcard matches every state.
        drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(getResources(), bitmaps[1]));
        drawable.addState(StateSet.WILD_CARD, new BitmapDrawable(getResources(), bitmaps[0]));
        return drawable;
    }

    private Drawable thumbDrawable() {
        return new BitmapDrawable(getResources(), ResourcesUtils.getSeekBarThumb(mHighlightColor, 204, mMarkSize));
    }
}
