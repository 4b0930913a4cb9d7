/*
 * Lets the user manage news tags: add or remove favorites with a per-row button, reorder favorites
 * by dragging a handle, and open a tag in SetupMediaTagActivity. calcTags flattens NewsResource's
 * tag list into mTagList, wrapping it in marker entries with negative ids, and the adapter uses
 * those ids directly as view types. Each inflated row is tagged with its view type, and the
 * ItemTouchHelper reads that tag to allow dragging only between favorite rows. Every swap is
 * written back through updateFavoritedList. The list is rebuilt on "switch_news_tag" events, and
 * pausing sends "refresh_news_tags".
 */
package com.bradelor.android.activity.setup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.datasource.TagData;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.URLRouter;

import java.util.ArrayList;
import java.util.List;

public class SetupTagsActivity extends BaseActivity {

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_setup_tags;
    }


    private List<TagData> mTagList;
    private TagRecyclerAdapter mTagRecyclerAdapter;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Background for the action button: the rise color behind "＋" on non-favorites, the fall color
     * behind "－" on favorites.
     */
    private Drawable mRiseBg;
    private Drawable mFallBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( getActionBar() != null ){
            getActionBar().hide();
        }

        // The second argument is 24 scaled pixels, for example 48 at scaledDensity 2.0.
        float density = getResources().getDisplayMetrics().scaledDensity;
        float con = density * 24;

        int color = CoinResource.getInstance().getRiseColor();
        mRiseBg = ResourcesUtils.createRoundColorShape(color, con);

        color = CoinResource.getInstance().getFallColor();
        mFallBg = ResourcesUtils.createRoundColorShape(color, con);

        // The backgrounds are created before the adapter exists, because onBindViewHolder reads
        // them for every tag row.
        calcTags();
        setupRecyclerView();
    }

    @Override
    protected void onPause() {
        NotificationManager.sendNotification(getApplicationContext(), "refresh_news_tags");
        super.onPause();
    }

    @Override
    protected void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if ("switch_news_tag".equals(event)) {
            calcTags();
            mTagRecyclerAdapter.notifyDataSetChanged();
        }
        super.onNotificationEvent(intent);
    }

    private void calcTags() {
        NewsResource.getInstance().initTagLocalData();
        List<TagData> taglist = NewsResource.getInstance().getTagList();
        mTagList = new ArrayList<>();
        // Example: tags [A favorite, B favorite, C, D] become [-1, A, B, -2, C, D, -3]; with no
        // non-favorites there is no -2 entry, and an empty source list gives [-1, -3].
        mTagList.add(new TagData(-1));
        boolean subHeaderAdded = false;
        for (TagData data : taglist) {
            if (data.favorite) {
                mTagList.add(data);
            } else {
                // The sub header goes in just before the first non-favorite met, so any favorite
                // listed after it in getTagList also lands below it.
                if (!subHeaderAdded) {
                    mTagList.add(new TagData(-2));
                    subHeaderAdded = true;
                }
                mTagList.add(data);
            }
        }
        mTagList.add(new TagData(-3));
    }

    private void setupRecyclerView() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tags_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        mTagRecyclerAdapter = new TagRecyclerAdapter();
        recyclerView.setAdapter(mTagRecyclerAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        Drawable dividerDrawable = getDrawable(R.drawable.alert_setup_divider);
        if (dividerDrawable != null) {
            itemDecoration.setDrawable(dividerDrawable);
        }

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                Object tag = viewHolder.itemView.getTag();
                // The tag is the view type set in onCreateViewHolder, so only favorite rows (1)
                // can move up or down; normal rows, markers and the untagged footer get no flags.
                // Swiping is never enabled.
                if (tag != null && ((int) tag) > 0) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                } else {
                    return makeMovementFlags(0, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // the footer view carries no tag
                Object targetTag = target.itemView.getTag();
                // Dropping onto the header, the sub header, a normal row or the footer is refused,
                // which keeps favorites inside their own block.
                if (targetTag == null || ((int) targetTag) <= 0) {
                    return false;
                }
                int fromIndex = viewHolder.getAdapterPosition();
                int toIndex = target.getAdapterPosition();
                // The adapter move and the list swap both use the same two positions, so the data
                // stays in step with the rows on screen. The whole list, markers included, is then
                // passed on.
                mTagRecyclerAdapter.notifyItemMoved(fromIndex, toIndex);
                TagData tag = mTagList.get(fromIndex);
                mTagList.set(fromIndex, mTagList.get(toIndex));
                mTagList.set(toIndex, tag);
                NewsResource.getInstance().updateFavoritedList(mTagList);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press cannot start a drag; drags start only from the handle's touch
                // listener in onBindViewHolder.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // The row is dimmed while dragged; clearView restores full opacity when the
                // gesture ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG || actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    viewHolder.itemView.setAlpha(0.5F);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0F);
            }

        });

        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }


    @Override
    public void onBackPressed() {
        // Finishes with the pop animations instead of the default transition.
        finish();
        overridePendingTransition( R.anim.pop_in , R.anim.pop );
    }

    public class TagRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These values equal the marker ids from calcTags, so getItemViewType can return a
         * marker's id unchanged.
         */
        private static final int TYPE_HEADER = -1;
        private static final int TYPE_SUB = -2;
        private static final int TYPE_FOOTER = -3;
        private static final int TYPE_NORMAL = 0;
        private static final int TYPE_FAVORITE = 1;

        @Override
        public int getItemCount() {
            return mTagList == null ? 0 : mTagList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

            int layoutid = R.layout.item_tag_setup;
            if (viewType == TYPE_HEADER) {
                layoutid = R.layout.item_tag_setup_header;
            } else if (viewType == TYPE_SUB) {
                layoutid = R.layout.item_tag_setup_sub;
            } else if (viewType == TYPE_FOOTER) {
                // The footer is a transparent spacer 20 scaled pixels tall (40 px at 2.0). It gets
                // no view tag, so the touch callbacks treat it as fixed, and its holder's view
                // fields stay null.
                float density = viewGroup.getResources().getDisplayMetrics().scaledDensity;
                int height = Math.round(density * 20);
                View view = new View(viewGroup.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                view.setBackgroundColor(Color.TRANSPARENT);
                return new RecyclerViewHolder(view);
            }
            View view = layoutInflater.inflate(layoutid, viewGroup, false);
            // This tag is what getMovementFlags and onMove read to tell favorites from other rows.
            view.setTag(viewType);
            return new RecyclerViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            TagData tag = getItem(position);
            if (tag.id < 0) {
                return tag.id;
            } else {
                if (tag.favorite) {
                    return TYPE_FAVORITE;
                } else {
                    return TYPE_NORMAL;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TagData tag = getItem(position);
            if (tag.id < 0) {
                // Marker rows have nothing to bind. Returning here also avoids touching the
                // footer's null holder fields.
                return;
            }
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;
            viewHolder.actionButton.setText(tag.favorite ? "－" : "＋");
            viewHolder.actionBg.setBackground(tag.favorite ? mFallBg : mRiseBg);
            viewHolder.handleView.setVisibility(tag.favorite ? View.VISIBLE : View.GONE);
            // The listener captures this bind's tag. ACTION_DOWN on a favorite starts the drag,
            // ACTION_UP is consumed after performClick, and other actions fall through.
            viewHolder.handleView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (tag.favorite) {
                        mItemTouchHelper.startDrag(viewHolder);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    return true;
                }
                return false;
            });

            viewHolder.actionButton.setOnClickListener(v -> {
                // After updating the tag, the whole list is rebuilt and redrawn, because the row
                // may now belong on the other side of the sub header.
                NewsResource.getInstance().updateTag(tag);
                calcTags();
                mTagRecyclerAdapter.notifyDataSetChanged();
            });

            viewHolder.displayName.setText(tag.displayName);

            viewHolder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), SetupMediaTagActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These extras carry the same keys that SetupMediaTagActivity reads in onCreate.
                intent.putExtra("news_key", tag.name);
                intent.putExtra("news_name", tag.displayName);
                intent.putExtra("favorite", tag.favorite);
                URLRouter.getInstance().startActivity(intent);
            });
        }


        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout actionLayout;
            View actionBg;
            TextView actionButton;
            TextView displayName;
            View handleView;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                actionLayout = (RelativeLayout) itemView.findViewById(R.id.action_layout);
                actionBg = itemView.findViewById(R.id.action_bg);
                actionButton = (TextView) itemView.findViewById(R.id.action_button);
                displayName = (TextView) itemView.findViewById(R.id.display_name);
                handleView = itemView.findViewById(R.id.handle);
            }

        }

        private TagData getItem(int position) {
            return mTagList.get(position);
        }
    }

}
