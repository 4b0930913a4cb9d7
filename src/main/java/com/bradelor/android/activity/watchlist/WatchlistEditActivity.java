/*
 * Lets the user edit the selected watchlist: tick coin rows, tick or clear them all, delete the
 * ticked ones after a confirmation dialog, drag rows by a handle to reorder them, and open the
 * coin search screen to add more. The coins are copied from WatchlistResource into mCoinDataList,
 * with a header entry at index 0 and a footer entry at the end, and mCoinCheckedList holds a check
 * state for every index of that list. Every move or delete must keep the two index-aligned, and
 * each is written back through updateCoinData, which drops the header and footer. The inner
 * adapter draws all three row kinds from one layout by toggling section visibility, and tags each
 * row view so the drag callback can tell coin rows from the header and footer.
 */
package com.bradelor.android.activity.watchlist;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.FontUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SystemUIBarUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class WatchlistEditActivity extends BaseActivity {
    /**
     * Marker productCode values for the header and footer entries in mCoinDataList; every loop
     * that treats entries as coins filters on them.
     */
    private final String HEADER_ROW = "header";
    private final String FOOTER_ROW = "footer";

    private EditRecyclerAdapter mEditRecyclerAdapter;
    /**
     * Drives drag reordering; the adapter's reorder handle calls startDrag on it, since long-press
     * drag is turned off.
     */
    private ItemTouchHelper mItemTouchHelper;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Working copy of the watchlist plus the header and footer entries; edits here reach
     * WatchlistResource only through updateCoinData.
     */
    private List<CoinData> mCoinDataList;
    // 1 = checked, -1 = unchecked, 0 = header/footer row
    private int[] mCoinCheckedList;
    /**
     * Check-mark image and the two backgrounds a coin's check box switches between in
     * setRowChecked; loaded once in initDisplayImageOption.
     */
    private Drawable mCheckedDrawable;
    private Drawable mCheckedBgDrawable;
    private Drawable mNormalBgDrawable;
    /**
     * Theme colours for a ticked and an unticked coin row.
     */
    private int mCoinCheckedBg;
    private int mCoinNormalBg;

    /**
     * Direction of the next select-all tap: false means it ticks every coin, true means it clears
     * them. setRowChecked keeps it in step with single taps.
     */
    private boolean mAllSelected = false;
    /**
     * Set when the search screen is opened so that onResume reloads the watchlist, which that
     * screen may have changed.
     */
    private boolean mShouldRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUIBarUtils.hideActionBar(this);

        final RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);

        Intent intent = getIntent();
        // Without extras there is no title to show, so the screen closes before any listener,
        // adapter or list is set up.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }

        setupActionBar(intent.getExtras());
        // Select all sets every coin entry to 1 or -1 according to mAllSelected, skipping the 0
        // entries of the header and footer, then flips the flag and redraws all rows.
        footerLayout.findViewById(R.id.select_all).setOnClickListener(v -> {
            final int size = mCoinCheckedList.length;
            final int checked = mAllSelected ? -1 : 1;
            for (int i = 0; i < size; i++) {
                if (mCoinCheckedList[i] != 0) {
                    mCoinCheckedList[i] = checked;
                }
            }
            mAllSelected = !mAllSelected;
            mEditRecyclerAdapter.notifyDataSetChanged();
        });

        // Delete does nothing unless at least one coin is ticked; otherwise it asks for
        // confirmation, and only the positive button removes anything.
        footerLayout.findViewById(R.id.delete).setOnClickListener(v -> {
            //no selected pairs
            boolean hasChecked = false;
            for (int state : mCoinCheckedList) {
                if (state == 1) {
                    hasChecked = true;
                    break;
                }
            }
            if (!hasChecked) {
                return;
            }
            //warning dialog
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogUtils.setupDialog(builder, getString(R.string.coinjinja_watchlist_edit_delete_title), getString(R.string.coinjinja_watchlist_edit_delete_desc));
            builder.setPositiveButton(R.string.coinjinja_watchlist_edit_delete, (dialog, which) -> deleteSelectedCoins())
                    .setNegativeButton(R.string.coinjinja_watchlist_edit_cancel, null);
            DialogUtils.showDialog(builder, R.attr.coin_jinja_bg_float);
        });

        // Order matters: the drawables, colours and check-state array must exist before the
        // adapter binds its first row.
        initDisplayImageOption();
        initCoinList();
        showCoinList();
    }

    /**
     * Walks the list from the end so that removing an entry does not shift indices still to be
     * checked; for example, with states [0,1,-1,1,0] it removes index 3 and then index 1. The
     * header and footer are never removed because their state is 0.
     */
    private void deleteSelectedCoins() {
        //remove checked item
        for (int i = mCoinDataList.size(); i > 0; i--) {
            if (mCoinCheckedList[i - 1] == 1) {
                mCoinDataList.remove(i - 1);
            }
        }
        //update
        resetCoinCheckedList();
        updateCoinData();
        mEditRecyclerAdapter.notifyDataSetChanged();
    }

    private void setupActionBar(Bundle extras) {
        final View actionBar = findViewById(R.id.actionbar_edit);
        final int color = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2);
        actionBar.setBackgroundColor(color);
        TextView title = actionBar.findViewById(R.id.title);
        // The title comes from the "title" extra; a missing key leaves the text empty.
        title.setText(extras.getString("title"));
        final int textColor = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_brand);
        title.setTextColor(textColor);
    }

    private void gotoAddPairs() {
        FirebaseUtils.getInstance().logEvent("search_open", "source_view", "watchlist_edit");
        // Started from the application context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed; the custom animation bundle is passed along.
        final Context context = getApplicationContext();
        final Intent intent = new Intent(context, CoinSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.present, R.anim.present).toBundle();
        context.startActivity(intent, bundle);
        // The next onResume sees this flag and reloads the list.
        mShouldRefresh = true;
    }

    private void initDisplayImageOption() {
        mCoinCheckedBg = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level1);
        mCoinNormalBg = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2);
        mCheckedDrawable = getDrawable(R.drawable.icon_added_white);
        mCheckedBgDrawable = getDrawable(R.drawable.bg_coin_checked);
        mNormalBgDrawable = getDrawable(R.drawable.bg_coin_normal);

        // Icons are cached on disk, scaled exactly to the view, faded in over 150 ms and decoded
        // as RGB_565, which uses two bytes per pixel.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void initCoinList() {
        // A null list gives an editor holding only the header and footer. The list is copied, so
        // adding the marker entries or removing and moving rows leaves the list WatchlistResource
        // returned unchanged.
        List<CoinData> list = WatchlistResource.getInstance().getCoinList();
        if (list == null) {
            mCoinDataList = new ArrayList<>();
        } else {
            mCoinDataList = new ArrayList<>(list);
        }
        // The header takes index 0 and the footer the last index, so coin indices run from 1 to
        // size - 2.
        mCoinDataList.add(0, new CoinData(HEADER_ROW));
        mCoinDataList.add(mCoinDataList.size(), new CoinData(FOOTER_ROW));
        resetCoinCheckedList();
    }

    /**
     * Builds a fresh array matching mCoinDataList, with 0 for the header and footer and -1 for
     * every coin, so all ticks are lost. It also calls calcCoinMeta on each coin before that coin
     * is shown.
     */
    private void resetCoinCheckedList() {
        mCoinCheckedList = new int[mCoinDataList.size()];
        int index = 0;
        for (CoinData coinData : mCoinDataList) {
            if (HEADER_ROW.equals(coinData.productCode) || FOOTER_ROW.equals(coinData.productCode)) {
                mCoinCheckedList[index] = 0;
            } else {
                coinData.calcCoinMeta();
                mCoinCheckedList[index] = -1;
            }
            index++;
        }
    }

    private void showCoinList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Ids come from getItemId, and with the item animator removed, changes appear without
        // animation.
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEditRecyclerAdapter = new EditRecyclerAdapter();
        mEditRecyclerAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mEditRecyclerAdapter);
        recyclerView.setItemAnimator(null);

        // Allows vertical drags only, never swipes; the row tags set in onBindViewHolder decide
        // which rows may move.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // only coin rows (tag > 0) can be dragged
                final Object tag = viewHolder.itemView.getTag();
                // The header is tagged 0 and the footer -1, so both stay fixed.
                if (tag != null && (Integer) tag > 0) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                }
                return makeMovementFlags(0, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // A coin may not be dropped onto the header or footer, so it always stays between
                // them.
                if ((Integer) target.itemView.getTag() <= 0) {
                    return false;
                }
                final int fromPosition = source.getAdapterPosition();
                final int toPosition = target.getAdapterPosition();
                mEditRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);

                // Moves the list entry and its check state together, as notifyItemMoved does,
                // so the two stay index-aligned. The new order is saved on every move.
                final int tempState = mCoinCheckedList[fromPosition];
                mCoinDataList.add(toPosition, mCoinDataList.remove(fromPosition));
                // Moving from 2 to 4 with states [0,a,b,c,d,0]: the entry at 2 is removed and
                // reinserted at 4, arraycopy shifts the states at 3 and 4 down to 2 and 3, and b
                // is written at 4, giving [0,a,c,d,b,0].
                if (fromPosition < toPosition) {
                    System.arraycopy(mCoinCheckedList, fromPosition + 1, mCoinCheckedList, fromPosition, toPosition - fromPosition);
                } else {
                    // Moving from 4 to 2 shifts the states at 2 and 3 up to 3 and 4, and then the
                    // saved state is written at 2.
                    System.arraycopy(mCoinCheckedList, toPosition, mCoinCheckedList, toPosition + 1, fromPosition - toPosition);
                }
                mCoinCheckedList[toPosition] = tempState;

                updateCoinData();
                return true;
            }

            // Swipe is never enabled in getMovementFlags, so there is nothing to handle here.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder source, int actionState) {
                super.onSelectedChanged(source, actionState);
                // The lifted row is dimmed, and clearView restores full opacity when it is
                // released.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG || actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    source.itemView.setAlpha(0.75F);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1.0F);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Saves the coin order and membership to the watchlist currently selected in
     * WatchlistResource, leaving out the header, the footer and any null entry.
     */
    private void updateCoinData() {
        List<CoinData> coinDataList = new ArrayList<>();
        for (CoinData data : mCoinDataList) {
            //remove header and footer
            if (data == null || HEADER_ROW.equals(data.productCode) || FOOTER_ROW.equals(data.productCode)) {
                continue;
            }
            coinDataList.add(data);
        }
        final int selectedWatchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
        WatchlistResource.getInstance().setCoinData(selectedWatchlistId, coinDataList);
    }

    @Override
    public void onResume() {
        // Reloads only after gotoAddPairs; initCoinList rebuilds the list from WatchlistResource
        // and clears every tick before all rows are redrawn.
        if (mShouldRefresh) {
            if (mEditRecyclerAdapter != null) {
                initCoinList();
                mEditRecyclerAdapter.notifyDataSetChanged();
            }
            mShouldRefresh = false;
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Closing uses the pop animations instead of the default transition.
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    protected String getScreenName() {
        return "watchlistEdit";
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_watchlist_edit;
    }

    public class EditRecyclerAdapter extends RecyclerView.Adapter<EditRecyclerAdapter.RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            // The count includes the header and footer rows.
            return mCoinDataList == null ? 0 : mCoinDataList.size();
        }

        @Override
        public EditRecyclerAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watchlist_edit, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            final CoinData item = getItem(position);
            if (item == null) {
                return;
            }

            // This tag is read by the drag callback: the footer gets -1 and every other row gets
            // its bound position, so the header at 0 gets 0 and coins get 1 or more.
            holder.itemView.setTag(FOOTER_ROW.equals(item.productCode) ? -1 : position);
            boolean checked;

            if (HEADER_ROW.equals(item.productCode)) {
                holder.coinHeaderLayout.setVisibility(View.VISIBLE);
                holder.coinRowLayout.setVisibility(View.GONE);
                holder.coinFooterLayout.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                // Listeners are cleared because a recycled holder may have been bound as a coin
                // row before.
                holder.itemView.setOnClickListener(null);
            } else if (FOOTER_ROW.equals(item.productCode)) {
                holder.coinHeaderLayout.setVisibility(View.GONE);
                holder.coinRowLayout.setVisibility(View.GONE);
                holder.coinFooterLayout.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.itemView.setOnClickListener(null);
                // The add entry opens the search screen; its icon is text drawn with the custom
                // font.
                holder.coinFooterLayout.findViewById(R.id.add_group_layout).setOnClickListener(v -> gotoAddPairs());
                TextView addIcon = holder.coinFooterLayout.findViewById(R.id.add_pairs);
                addIcon.setTypeface(FontUtils.getCustomFont());
                addIcon.setText("\ue66f");
            } else {
                holder.coinHeaderLayout.setVisibility(View.GONE);
                holder.coinRowLayout.setVisibility(View.VISIBLE);
                holder.coinFooterLayout.setVisibility(View.GONE);

                //refresh the image only when icon url changed
                final String iconUrl = item.coinIcon;
                // The icon view's tag remembers the URL last requested for it, so rebinding the
                // same coin, as notifyDataSetChanged does after select all, does not fetch the
                // icon again.
                final boolean reload = !(holder.coinIcon.getTag() instanceof String && holder.coinIcon.getTag().equals(iconUrl));
                if (reload) {
                    final ImageViewAware imageViewAware = new ImageViewAware(holder.coinIcon, false);
                    ImageLoader.getInstance().displayImage(iconUrl, imageViewAware, mDisplayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On failure the tag is cleared, so the next bind of this holder
                            // requests the URL again.
                            holder.coinIcon.setImageResource(android.R.color.transparent);
                            holder.coinIcon.setTag(null);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
                }
                holder.coinIcon.setTag(iconUrl);

                // The check state is read by position from the parallel array;
                // notifyDataSetChanged after select all or delete rebinds every row with the new
                // states.
                checked = mCoinCheckedList[position] == 1;
                setRowChecked(holder, checked);

                holder.exchange.setText(item.exchangeName);
                holder.title.setText(!TextUtils.isEmpty(item.coinSymbol) ? item.coinSymbol : item.symbolCode);
                holder.currency.setText("/" + item.currency);
                holder.itemView.setOnClickListener(v -> {
                    // The row's current position: a drag moves rows after they were bound. The
                    // state array can be shorter, for example after a delete; then the tap is
                    // ignored.
                    int current = holder.getAdapterPosition();
                    if (current < 0 || current >= mCoinCheckedList.length) {
                        return;
                    }
                    if (mCoinCheckedList[current] == 1) {
                        mCoinCheckedList[current] = -1;
                        setRowChecked(holder, false);
                    } else {
                        mCoinCheckedList[current] = 1;
                        setRowChecked(holder, true);
                    }
                });
                // Pressing the handle starts a drag at once; the release is reported as a click
                // and consumed, and other events are passed on.
                holder.itemView.findViewById(R.id.reorder).setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mItemTouchHelper.startDrag(holder);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                        return true;
                    }
                    return false;
                });
            }
        }

        /**
         * Paints the row for the given state, then recomputes mAllSelected from the whole array:
         * all coins ticked sets it true, none ticked sets it false, and a mix leaves it unchanged.
         * For example, [0,1,1,0] makes it true, so the next select-all tap clears both coins.
         */
        private void setRowChecked(final EditRecyclerAdapter.RecyclerViewHolder holder, boolean checked) {
            // runOnUiThread runs the block at once when called on the UI thread, as it is from
            // binding and clicks; from any other thread it is posted.
            runOnUiThread(() -> {
                holder.coinRowLayout.setBackgroundColor(checked ? mCoinCheckedBg : mCoinNormalBg);
                holder.coinChecked.setBackground(checked ? mCheckedBgDrawable : mNormalBgDrawable);
                holder.coinChecked.setImageDrawable(checked ? mCheckedDrawable : null);
            });

            //check all selected
            boolean hasChecked = false;
            boolean hasUnChecked = false;
            for (int state : mCoinCheckedList) {
                if (state == 1) {
                    hasChecked = true;
                } else if (state == -1) {
                    hasUnChecked = true;
                }
            }
            if (hasUnChecked && !hasChecked) {
                mAllSelected = false;
            } else if (!hasUnChecked && hasChecked) {
                mAllSelected = true;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are the product code's hash, so a moved coin keeps its id; a null item or any
            // exception, such as one from a null productCode, falls back to the position.
            try {
                final CoinData item = getItem(position);
                return item != null ? item.productCode.hashCode() : position;
            } catch (Exception e) {
                return position;
            }
        }

        /**
         * Returns null instead of throwing for an index outside the list, and callers skip such
         * rows.
         */
        private CoinData getItem(int position) {
            try {
                return mCoinDataList.get(position);
            } catch (Exception ignore) {
            }
            return null;
        }

        /**
         * Holds the views of all three sections of the shared row layout, looked up once when the
         * holder is created.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout coinHeaderLayout, coinRowLayout, coinFooterLayout;

            ImageView coinChecked, coinIcon;
            TextView exchange, title, currency;

            RecyclerViewHolder(View view) {
                super(view);

                coinHeaderLayout = view.findViewById(R.id.watchlist_coin_header);
                coinRowLayout = view.findViewById(R.id.watchlist_coin_row);
                coinFooterLayout = view.findViewById(R.id.watchlist_coin_footer);

                coinChecked = view.findViewById(R.id.coin_checked);
                coinIcon = view.findViewById(R.id.coin_icon);
                exchange = view.findViewById(R.id.exchange);
                title = view.findViewById(R.id.title);
                currency = view.findViewById(R.id.currency);
            }
        }
    }
}
