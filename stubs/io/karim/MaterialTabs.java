// Stand-in for MaterialTabs (io.karim:materialtabs, not served here): only the members this app calls.
// A scrollable row of tabs, one per page of a ViewPager, with an indicator under the selected one.
package io.karim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Takes its colours from the theme's accent colour and a fixed 12dp padding, and ignores any
 * styling attributes in attrs, unlike the library's MaterialTabs, which reads its indicator and
 * text styling from XML attributes.
 */
public class MaterialTabs extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private final int padding;
    private ViewPager pager;
    private OnTabSelectedListener listener;
    private int textColorSelected;
    private int textColorUnselected = Color.GRAY;
    private Typeface typefaceUnselected = Typeface.DEFAULT;

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        textColorSelected = accent.data;
        padding = Math.round(12 * getResources().getDisplayMetrics().density);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
                View tab = tabs.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                if (listener != null) {
                    listener.onTabSelected(position);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(1);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    public void setTextColorUnselected(int color) {
        textColorUnselected = color;
        updateTabs();
    }

    public void setTypefaceUnselected(Typeface typeface) {
        typefaceUnselected = typeface;
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    private void updateTabs() {
        int current = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(i == current ? textColorSelected : textColorUnselected);
            tab.setTypeface(i == current ? Typeface.DEFAULT_BOLD : typefaceUnselected);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = pager == null ? null : tabs.getChildAt(pager.getCurrentItem());
        if (tab != null) {
            indicatorPaint.setColor(textColorSelected);
            canvas.drawRect(tab.getLeft(), getHeight() - padding / 4f, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
