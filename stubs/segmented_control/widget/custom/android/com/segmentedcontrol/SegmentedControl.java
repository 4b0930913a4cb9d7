// Stand-in for SegmentedControl (RobertApikyan SegmentedControl, not served here): only the members this
// app calls. Segments laid out in rows of columnCount, one selectable at a time, drawn with the set colours.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl<D> extends LinearLayout {

    public interface OnSegmentSelectedListener<D> {
        void onSegmentSelected(SegmentViewHolder<D> segmentViewHolder, boolean isSelected, boolean isReselected);
    }

    private final List<D> segments = new ArrayList<>();
    private final List<SegmentViewHolder<D>> holders = new ArrayList<>();
    private final List<OnSegmentSelectedListener<D>> listeners = new ArrayList<>();
    private int selected = -1;
    private int selectedStrokeColor = Color.BLACK;
    private int unSelectedStrokeColor = Color.BLACK;
    private int selectedBackgroundColor = Color.BLACK;
    private int unSelectedBackgroundColor = Color.TRANSPARENT;
    private int selectedTextColor = Color.WHITE;
    private int unSelectedTextColor = Color.BLACK;
    private int textSize;
    private int radius;
    private int strokeWidth = 1;
    private int textVerticalPadding;
    private int columnCount = 1;
    private boolean distributeEvenly;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSelectedStrokeColor(int color) { selectedStrokeColor = color; }

    public void setUnSelectedStrokeColor(int color) { unSelectedStrokeColor = color; }

    public void setSelectedBackgroundColor(int color) { selectedBackgroundColor = color; }

    public void setUnSelectedBackgroundColor(int color) { unSelectedBackgroundColor = color; }

    public void setSelectedTextColor(int color) { selectedTextColor = color; }

    public void setUnSelectedTextColor(int color) { unSelectedTextColor = color; }

    /** In pixels. */
    public void setTextSize(int textSize) { this.textSize = textSize; }

    public void setRadius(int radius) { this.radius = radius; }

    public void setStrokeWidth(int strokeWidth) { this.strokeWidth = strokeWidth; }

    public void setTextVerticalPadding(int padding) { textVerticalPadding = padding; }

    public void setColumnCount(int columnCount) { this.columnCount = Math.max(1, columnCount); }

    public void setDistributeEvenly(boolean distributeEvenly) { this.distributeEvenly = distributeEvenly; }

    /** Null adds none: SettingsDetailActivity's holders pass their labels only in the watchlist group. */
    public void addSegments(D[] segments) {
        if (segments == null) return;
        for (D segment : segments) {
            this.segments.add(segment);
        }
        notifyConfigIsChanged();
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener<D> listener) {
        listeners.add(listener);
    }

    public SegmentedControl<D> getControllerComponent() {
        return this;
    }

    /** Selects without notifying the listeners. */
    public void setSelectedSegment(int position) {
        selected = position;
        applyStyle();
    }

    public void clearSelection() {
        setSelectedSegment(-1);
    }

    /** Rebuilds the segment views with the current settings. */
    public void notifyConfigIsChanged() {
        removeAllViews();
        holders.clear();
        LinearLayout row = null;
        for (int i = 0; i < segments.size(); i++) {
            if (i % columnCount == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setMaxLines(1);
            view.setText(String.valueOf(segments.get(i)));
            view.setPadding(0, textVerticalPadding, 0, textVerticalPadding);
            if (textSize > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            row.addView(view, distributeEvenly ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            SegmentViewHolder<D> holder = new SegmentViewHolder<>(segments.get(i), i, view);
            view.setOnClickListener(v -> onSegmentClicked(holder));
            holders.add(holder);
        }
        applyStyle();
    }

    private void onSegmentClicked(SegmentViewHolder<D> holder) {
        boolean reselected = holder.absolutePosition == selected;
        setSelectedSegment(holder.absolutePosition);
        for (OnSegmentSelectedListener<D> listener : new ArrayList<>(listeners)) {
            listener.onSegmentSelected(holder, true, reselected);
        }
    }

    private void applyStyle() {
        int rows = (holders.size() + columnCount - 1) / columnCount;
        for (SegmentViewHolder<D> holder : holders) {
            int row = holder.absolutePosition / columnCount;
            int column = holder.absolutePosition % columnCount;
            boolean first = column == 0;
            boolean last = column == columnCount - 1 || holder.absolutePosition == holders.size() - 1;
            float topLeft = row == 0 && first ? radius : 0;
            float topRight = row == 0 && last ? radius : 0;
            float bottomLeft = row == rows - 1 && first ? radius : 0;
            float bottomRight = row == rows - 1 && last ? radius : 0;
            boolean isSelected = holder.absolutePosition == selected;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft});
            background.setColor(isSelected ? selectedBackgroundColor : unSelectedBackgroundColor);
            background.setStroke(strokeWidth, isSelected ? selectedStrokeColor : unSelectedStrokeColor);
            holder.view.setBackground(background);
            holder.view.setTextColor(isSelected ? selectedTextColor : unSelectedTextColor);
        }
    }
}
