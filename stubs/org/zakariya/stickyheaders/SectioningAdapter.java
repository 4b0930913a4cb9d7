// Stand-in for SectioningAdapter (org.zakariya.stickyheaders, not served here): only the members this app
// calls. A RecyclerView adapter of sections, each an optional header followed by its items.
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    // For each adapter position: its section, and its item index in the section (-1 for the header).
    private int[] sections = new int[0];
    private int[] items = new int[0];

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    /** Headers here are ordinary rows pinned by StickyHeaderLayoutManager, so no ghost header is used. */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int sectionCount = getNumberOfSections();
        for (int s = 0; s < sectionCount; s++) {
            // No footers are counted here, unlike the library's SectioningAdapter, which can add a
            // footer row to each section.
            count += getNumberOfItemsInSection(s) + (doesSectionHaveHeader(s) ? 1 : 0);
        }
        if (count != sections.length) {
            sections = new int[count];
            items = new int[count];
        }
        int position = 0;
        for (int s = 0; s < sectionCount; s++) {
            for (int i = doesSectionHaveHeader(s) ? -1 : 0; i < getNumberOfItemsInSection(s); i++) {
                sections[position] = s;
                items[position++] = i;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return items[position] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always passes type 0, so all headers share one view type and all items share another,
        // while the library's adapter lets sections give their headers and items their own types.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (items[position] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, sections[position], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, sections[position], items[position], 0);
        }
    }

    int getSectionForAdapterPosition(int position) {
        return position >= 0 && position < sections.length ? sections[position] : -1;
    }

    boolean isHeader(int position) {
        return position >= 0 && position < items.length && items[position] < 0;
    }
}
