/*
 * An Android screen for editing the selected watchlist. It copies the coin list from
 * WatchlistResource, puts a header row in front, and shows the rows in a RecyclerView where they
 * can be checked, selected in bulk, deleted, or dragged by a handle to reorder them. mCoinDataList
 * and mCoinCheckedList are parallel by index, so each delete or move must change both. Each delete
 * or move writes the list back, without the header, through updateCoinData. onCreate runs
 * initDisplayImageOption and initCoinList before showCoinList because binding reads their fields,
 * and the add button sets a flag so that onResume reloads the list.
 */
package com.bradelor.android.activity.watchlist;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.WatchlistResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity {


    /**
     * Working copy of the watchlist with the header placeholder at index 0; the adapter binds rows
     * by their index here.
     */
    private List<CoinData> mCoinDataList;
    /**
     * Per-row state parallel to mCoinDataList: 0 marks the header, 1 a checked row and -1 an
     * unchecked one; resetCoinCheckedList rebuilds it whenever the list is rebuilt or shrinks.
     */
    private int[] mCoinCheckedList;
    private EditRecyclerAdapter mEditRecyclerAdapter;
    /**
     * When true, the next press of select-all clears the rows instead of checking them;
     * setRowChecked keeps it in step with manual toggles.
     */
    private boolean mAllSelected = false;
    /**
     * Set when the search screen is opened, so that onResume reloads the list the user may have
     * added to there.
     */
    private boolean mShouldRefresh = false;

    /**
     * Image options and drawables are built once in initDisplayImageOption and reused on every
     * bind.
     */
    private DisplayImageOptions mDisplayImageOptions;
    private Drawable mCheckedDrawable;
    private Drawable mNormalBgDrawable;
    private Drawable mCheckedBgDrawable;
    private int mCoinBgGray;

    /**
     * Kept in a field so the reorder handle's touch listener can start drags by hand, since
     * long-press dragging is off.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * productCode of the placeholder row; rows are told apart from coins by comparing against it
     * with equals.
     */
    private final String HEADER_ROW = "header";

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_watchlist_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform action bar is hidden because the layout supplies its own bar, which
        // setupActionBar fills.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);


        // Without extras there is no title to show, so the screen closes at once and none of the
        // list state is set up.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();

            setupActionBar(bundle);

            // Toggles every coin row and skips the header, whose flag stays 0. Example: flags
            // [0,-1,1,-1] with mAllSelected false become [0,1,1,1] and the flag turns true.
            footerLayout.findViewById(R.id.select_all).setOnClickListener(view -> {
                int checkedState = 1;
                if (mAllSelected) {
                    checkedState = -1;
                }

                for (int i = 0, len = mCoinCheckedList.length; i < len; i++) {
                    if (mCoinCheckedList[i] != 0) {
                        mCoinCheckedList[i] = checkedState;
                    }
                }

                mAllSelected = !mAllSelected;
                mEditRecyclerAdapter.notifyDataSetChanged();
            });

            footerLayout.findViewById(R.id.delete).setOnClickListener(view -> {

                boolean shouldDelete = false;

                // The dialog opens only if at least one row is checked; otherwise the button does
                // nothing.
                for (int check : mCoinCheckedList) {
                    if (check == 1) {
                        shouldDelete = true;
                    }
                }

                if (shouldDelete) {

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.coinjinja_watchlist_edit_delete_title)
                            .setMessage(R.string.coinjinja_watchlist_edit_delete_desc)
                            .setPositiveButton(
                                    R.string.coinjinja_watchlist_edit_delete,
                                    (dialog, whichButton) -> deleteSelectedCoins()
                            )
                            .setNegativeButton(R.string.coinjinja_watchlist_edit_cancel, null)
                            .show();
                }
            });

            initDisplayImageOption();
            initCoinList();
            showCoinList();
        } else {
            finish();
        }
    }

    /**
     * Walks backward so that each removal shifts only indices already examined. Example: rows
     * [header,A,B,C] with flags [0,1,-1,1] remove C at i=4, keep B, remove A at i=2, leaving
     * [header,B].
     */
    private void deleteSelectedCoins() {
        for (int i = mCoinDataList.size(); i > 0; i--) {
            if (mCoinCheckedList[i - 1] == 1) {
                mCoinDataList.remove(i - 1);
            }
        }

        // Removals broke the index pairing, so the flags are rebuilt (all unchecked) before the
        // trimmed list is written back and redrawn.
        resetCoinCheckedList();
        updateCoinData();
        mEditRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * The title comes from the "title" extra; the add button is inflated and inserted at index 1
     * of the title layout.
     */
    private void setupActionBar(Bundle bundle) {
        View actionBar = findViewById(R.id.actionbar_edit);
        actionBar.setBackgroundColor(Color.WHITE);

        TextView title = (TextView) actionBar.findViewById(R.id.title);
        title.setText(bundle.getString("title"));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_blue));

        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        LinearLayout titleLayout = (LinearLayout) actionBar.findViewById(R.id.actionbar_title);
        RelativeLayout coinAddBtn = (RelativeLayout) layoutInflater.inflate(R.layout.btn_coin_add, titleLayout, false);
        LinearLayout.LayoutParams coinAddBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleLayout.addView(coinAddBtn, 1, coinAddBtnParams);
        coinAddBtn.setOnClickListener(v -> {
            Context context = getApplicationContext();
            Intent homeIntent = new Intent(context, SearchActivity.class);
            // The search screen is started from the application context, which is not an activity,
            // so Android requires FLAG_ACTIVITY_NEW_TASK.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent, ActivityOptions.makeCustomAnimation(context, R.anim.present, R.anim.present).toBundle());
            mShouldRefresh = true;
        });
    }

    private void initDisplayImageOption() {
        mCoinBgGray = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_gray_coin);
        mCheckedDrawable = getDrawable(R.drawable.icon_added_white);
        mCheckedBgDrawable = getDrawable(R.drawable.bg_coin_checked);
        mNormalBgDrawable = getDrawable(R.drawable.bg_coin_normal);
        // Icons are cached on disk, scaled to the view and decoded as RGB_565, which uses two
        // bytes per pixel and has no alpha; they fade in over 150 ms.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * A new list is made, so reordering and removals leave the resource's list alone until
     * updateCoinData writes back; a null source gives a list holding only the header.
     */
    private void initCoinList() {
        List<CoinData> coinDataList = WatchlistResource.getInstance().getCoinList();
        if (coinDataList == null) {
            mCoinDataList = new ArrayList<>();
        } else {
            mCoinDataList = new ArrayList<>(coinDataList);
        }
        mCoinDataList.add(0, new CoinData(HEADER_ROW));
        resetCoinCheckedList();
    }

    /**
     * Every coin row starts unchecked, and calcCoinMeta runs on each coin (not the header) each
     * time the array is rebuilt.
     */
    private void resetCoinCheckedList() {
        mCoinCheckedList = new int[mCoinDataList.size()];
        int index = 0;
        for (CoinData coinData : mCoinDataList) {
            if (HEADER_ROW.equals(coinData.productCode)) {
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
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Stable ids come from getItemId, and the item animator is removed so changes are redrawn
        // without animation.
        mEditRecyclerAdapter = new EditRecyclerAdapter();
        mEditRecyclerAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mEditRecyclerAdapter);
        recyclerView.setItemAnimator(null);

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The target's tag holds its bound position, and the header's is 0, so nothing can
                // be dropped above the header.
                if ((int) target.itemView.getTag() <= 0) {
                    return false;
                }

                int fromPos = viewHolder.getAdapterPosition();
                int toPos = target.getAdapterPosition();

                mEditRecyclerAdapter.notifyItemMoved(fromPos, toPos);

                // Example: fromPos=1, toPos=3, flags [0,1,-1,-1]: the arraycopy shifts indices
                // 2..3 down to 1..2, giving [0,-1,-1,-1], then index 3 gets the saved 1, so the
                // result is [0,-1,-1,1], matching the list move.
                int checkedTemp = mCoinCheckedList[fromPos];

                // Move the row in both the list and the check array, so selections travel with
                // their coins.
                mCoinDataList.add(toPos, mCoinDataList.remove(fromPos));
                if (fromPos < toPos) {
                    System.arraycopy(mCoinCheckedList, fromPos + 1, mCoinCheckedList, fromPos, toPos - fromPos);
                } else {
                    System.arraycopy(mCoinCheckedList, toPos, mCoinCheckedList, toPos + 1, fromPos - toPos);
                }
                mCoinCheckedList[toPos] = checkedTemp;
                // Each single-step move is saved at once, so the stored order follows the drag as
                // it happens.
                updateCoinData();

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only views tagged with a positive position, meaning coin rows, may be dragged up
                // or down; the header and untagged views get no movement.
                if (viewHolder.itemView.getTag() != null && (int) viewHolder.itemView.getTag() > 0)
                    return makeMovementFlags(
                            ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                            0
                    );
                else
                    return makeMovementFlags(0, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start only from the reorder handle's touch listener in onBindViewHolder.
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Dims the row while it is held; clearView restores full opacity once it is
                // released.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG ||
                        actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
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

    private void updateCoinData() {
        List<CoinData> coinDataList = new ArrayList<>();
        for (CoinData coinData : mCoinDataList) {
            if (coinData != null && !HEADER_ROW.equals(coinData.productCode)) {
                coinDataList.add(coinData);
            }
        }
        int watchlistId = WatchlistResource.getInstance().getSelectedWatchlistId();
        WatchlistResource.getInstance().setCoinData(watchlistId, coinDataList);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    public void onResume() {
        // The adapter is null if onCreate finished early. initCoinList rebuilds both the list and
        // the flags, so any selections made before opening search are lost.
        if (mShouldRefresh) {
            if (mEditRecyclerAdapter != null) {
                initCoinList();
                mEditRecyclerAdapter.notifyDataSetChanged();
            }
            mShouldRefresh = false;
        }
        super.onResume();
    }

    /**
     * Binds mCoinDataList by position and reads or changes mCoinCheckedList directly; it shows the
     * header and coin rows with one layout, switching between them by visibility.
     */
    public class EditRecyclerAdapter extends RecyclerView.Adapter<EditRecyclerAdapter.RecyclerViewHolder> {

        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout coinHeaderLayout;
            RelativeLayout coinRowLayout;
            ImageView coinChecked;
            ImageView coinIcon;
            TextView exchange;
            TextView title;
            TextView currency;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                coinHeaderLayout = (RelativeLayout) itemView.findViewById(R.id.watchlist_coin_header);
                coinRowLayout = (RelativeLayout) itemView.findViewById(R.id.watchlist_coin_row);
                coinChecked = (ImageView) itemView.findViewById(R.id.coin_checked);
                coinIcon = (ImageView) itemView.findViewById(R.id.coin_icon);
                exchange = (TextView) itemView.findViewById(R.id.exchange);
                title = (TextView) itemView.findViewById(R.id.title);
                currency = (TextView) itemView.findViewById(R.id.currency);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the header row as well, so an empty watchlist still shows one item.
            return mCoinDataList == null ? 0 : mCoinDataList.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watchlist_edit, parent, false);
            return new RecyclerViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {

            // getItem returns null instead of throwing for a bad position, and such a view is left
            // as it was.
            CoinData coinData = getItem(position);
            if (coinData != null) {
                // Records the position at bind time for the drag callbacks; the header gets 0.
                viewHolder.itemView.setTag(position);
                if (HEADER_ROW.equals(coinData.productCode)) {
                    viewHolder.coinHeaderLayout.setVisibility(View.VISIBLE);
                    viewHolder.coinRowLayout.setVisibility(View.GONE);
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.itemView.setOnClickListener(null);
                } else {
                    viewHolder.coinHeaderLayout.setVisibility(View.GONE);
                    viewHolder.coinRowLayout.setVisibility(View.VISIBLE);

                    String iconUrl = coinData.coinIcon;
                    Object tag = viewHolder.coinIcon.getTag();
                    // Skips the fetch when the icon view already carries this URL, so rebinding
                    // the same row does not reload it; on failure the listener clears the image
                    // and tag so the next bind tries again.
                    boolean shouldLoadImage = (tag == null || !(tag instanceof String)) || !tag.equals(iconUrl);
                    if (shouldLoadImage) {
                        ImageAware imageAware = new ImageViewAware(viewHolder.coinIcon, false);
                        ImageLoader.getInstance().displayImage(iconUrl, imageAware, mDisplayImageOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                viewHolder.coinIcon.setImageResource(android.R.color.transparent);
                                viewHolder.coinIcon.setTag(null);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    }
                    viewHolder.coinIcon.setTag(iconUrl);

                    // Check state is read by bound position, which matches the list because moves
                    // update both arrays together.
                    setRowChecked(viewHolder, mCoinCheckedList[position] == 1);

                    viewHolder.exchange.setText(coinData.exchangeName);

                    // coinSymbol may be null so we should check.
                    String coinName = !TextUtils.isEmpty(coinData.coinSymbol) ? coinData.coinSymbol : coinData.symbolCode;
                    viewHolder.title.setText(coinName);
                    viewHolder.currency.setText("/" + coinData.currency);

                    viewHolder.itemView.setOnClickListener(view -> {
                        // rows may have been dragged since binding, so use the current position
                        int currentPosition = viewHolder.getAdapterPosition();
                        if (currentPosition >= 0 && currentPosition < mCoinCheckedList.length) {
                            if (mCoinCheckedList[currentPosition] == 1) {
                                mCoinCheckedList[currentPosition] = -1;
                                setRowChecked(viewHolder, false);
                            } else {
                                mCoinCheckedList[currentPosition] = 1;
                                setRowChecked(viewHolder, true);
                            }
                        }
                    });

                    // Pressing the handle starts a drag at once. Release is handled through
                    // performClick and consumed; other events return false.
                    viewHolder.itemView.findViewById(R.id.reorder).setOnTouchListener((view, motionEvent) -> {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            mItemTouchHelper.startDrag(viewHolder);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            view.performClick();
                            return true;
                        }
                        return false;
                    });
                }
            }
        }

        /**
         * Redraws one row, then scans all flags to update mAllSelected: all-unchecked makes it
         * false and all-checked makes it true. A mix such as [0,1,-1] leaves it unchanged, and the
         * header's 0 is ignored.
         */
        private void setRowChecked(RecyclerViewHolder viewHolder, boolean isChecked) {
            // When called on the UI thread, as from bind or a click, runOnUiThread runs the block
            // at once, before the scan below.
            runOnUiThread(() -> {
                viewHolder.itemView.setBackgroundColor(isChecked ? mCoinBgGray : Color.WHITE);
                viewHolder.coinChecked.setBackground(isChecked ? mCheckedBgDrawable : mNormalBgDrawable);
                viewHolder.coinChecked.setImageDrawable(isChecked ? mCheckedDrawable : null);
            });

            boolean hasChecked = false;
            boolean hasNormal = false;

            for (int check : mCoinCheckedList) {
                if (check == 1) {
                    hasChecked = true;
                } else if (check == -1) {
                    hasNormal = true;
                }
            }

            if (hasNormal && !hasChecked) {
                mAllSelected = false;
            } else if (!hasNormal && hasChecked) {
                mAllSelected = true;
            }
        }

        /**
         * Uses the hash of productCode as the stable id, so the header's id is the hash of
         * "header"; a missing item or any exception, such as a null productCode, falls back to the
         * position.
         */
        @Override
        public long getItemId(int position) {
            try {
                CoinData coinData = getItem(position);
                if (coinData != null) {
                    return coinData.productCode.hashCode();
                }
            } catch (Exception ignored) {
            }

            return position;
        }

        /**
         * Catches any failure, such as an index out of range, and returns null instead, so callers
         * must check for null.
         */
        private CoinData getItem(int position) {
            CoinData coinData = null;
            try {
                coinData = mCoinDataList.get(position);
            } catch (Exception ignored) {
            }

            return coinData;
        }
    }
}
