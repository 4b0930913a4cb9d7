// Stand-in for StickyHeaderLayoutManager (org.zakariya.stickyheaders, not served here): only the members
// this app calls. A vertical list whose current section's header stays drawn at the top, pushed up by the
// next section's header.
package org.zakariya.stickyheaders;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paints the pinned header as a picture over a LinearLayoutManager list; in the library the
 * manager lays out headers itself as child views, so the pinned one takes touches.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    private final RecyclerView.ItemDecoration pinnedHeader = new RecyclerView.ItemDecoration() {
        private SectioningAdapter.HeaderViewHolder holder;

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (!(parent.getAdapter() instanceof SectioningAdapter) || getChildCount() == 0) {
                return;
            }
            SectioningAdapter adapter = (SectioningAdapter) parent.getAdapter();
            int section = adapter.getSectionForAdapterPosition(getPosition(getChildAt(0)));
            if (section < 0 || !adapter.doesSectionHaveHeader(section)) {
                return;
            }
            if (holder == null) {
                // User type is fixed at 0 here; the library passes each section's header user
                // type.
                holder = adapter.onCreateHeaderViewHolder(parent, 0);
            }
            adapter.onBindHeaderViewHolder(holder, section, 0);
            View header = holder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, width, header.getMeasuredHeight());

            float top = parent.getPaddingTop();
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int position = getPosition(child);
                if (adapter.isHeader(position) && adapter.getSectionForAdapterPosition(position) > section) {
                    top = Math.min(top, child.getTop() - header.getHeight());
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    };

    public StickyHeaderLayoutManager() {
        super(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(pinnedHeader);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(pinnedHeader);
        super.onDetachedFromWindow(view, recycler);
    }
}
