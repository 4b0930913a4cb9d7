/*
 * Drives a RecyclerView watchlist of coins: adapter position 0 is a sort header, and each later
 * position p shows entry p-1 of the display list, which can end in a "footer" entry that carries
 * the edit button. setCoinList and refreshColor pass incoming lists to refreshCoinRowData, which
 * prices them, sorts them by the stored sort setting and, for compare lists, groups them before
 * they are shown. In the advanced display mode, calcDisplayCoinList also fetches chart images for
 * the visible rows. Long-pressing a row reveals an edit overlay tagged with its product code,
 * whose buttons remove the coin, open alerts or edit; a long-press on its edit button starts a
 * manual drag through the ItemTouchHelper installed by addItemTouchHelper, which must have run
 * first. Reordering and removal save the list back to the selected watchlist, and isMoving reports
 * a flag that is raised during gestures and cleared one second after they end.
 */
package com.bradelor.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.ChartImageManager;
import com.bradelor.android.manager.WatchlistPriceManager;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.WatchlistPriceUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchlistRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType: the header only at position 0, and sections and rows
     * only for entries whose sectionType was set by grouping a compare list.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_COMPARE_SECTION = 10;
    private static final int TYPE_COMPARE_ROW = 11;

    private WatchlistEventListener mWatchlistEventListener;
    /**
     * Adapter position of the highlighted row, counted from 1 because position 0 is the header;
     * calcSelectedIndex falls back to 1 when the selected product is not found.
     */
    private int mSelectedIndex;
    private RecyclerView mRecyclerView;
    private int mTriangleRiseResId;
    private int mTriangleFallResId;

    private int mColorRise;
    private int mColorFall;

    private Context mContext;

    /**
     * Entries as last passed to setCoinList, unsorted, ungrouped and never holding the footer;
     * removeCoinData edits and saves this list.
     */
    private List<CoinData> mBaseCoinList = new ArrayList<>();
    /**
     * Display list: priced, sorted, possibly grouped, and ending in a "footer" entry unless the
     * list is fixed; getItem reads it with an offset of one for the header.
     */
    private List<CoinData> mCoinList = new ArrayList<>();

    /**
     * True while refreshCoinRowData runs; the other entry points then take their alternate path,
     * and updateCoinData leaves mCoinList alone. Being a boxed Boolean, it has to be assigned
     * before refreshColor negates it, which the constructor does.
     */
    private Boolean mPricingFlag;
    /**
     * A fixed list gets no footer, no edit overlay and no drag, and hideAllEditLayout does nothing
     * for it.
     */
    private boolean mFixedFlag;
    private boolean mShowDetailView;
    /**
     * Raised by drags, swipes, scroll drags and removals, and cleared through clearMovingFlag;
     * read from outside through isMoving.
     */
    private boolean mMovingFlag;
    private boolean mCompareList;

    private ItemTouchHelper mItemTouchHelper;
    private int mSectionHeight;
    private int mRowHeight;
    private int mDividerHeight;
    private int mEditFrameSize;
    private int mEditButtonSize;
    private int mEditCloseSize;

    public WatchlistRecyclerAdapter(Context context, List<CoinData> coinList) {
        mContext = context;
        mPricingFlag = false;
        mSectionHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_compare_section_height);
        mRowHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_compare_row_height);
        mDividerHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_compare_divider_height);
        mEditFrameSize = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_edit_frame_size);
        mEditButtonSize = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_edit_button_size);
        mEditCloseSize = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_edit_close_size);
        // Shows coinList as given: unlike setCoinList, no footer entry is appended here.
        refreshColor(true, coinList);
    }

    public void refreshColor(boolean updateList, List<CoinData> pList) {
        mColorRise = CoinResource.getInstance().getRiseColor();
        mColorFall = CoinResource.getInstance().getFallColor();

        mTriangleRiseResId = CoinResource.getInstance().getTriangleRiseResId();
        mTriangleFallResId = CoinResource.getInstance().getTriangleFallResId();

        // Outside a pricing pass, either the new list or a copy of the current one is repriced and
        // re-sorted with the new colours; during one, only the chart images for visible rows are
        // fetched again.
        if (!mPricingFlag) {
            List<CoinData> dList = mCoinList == null ? new ArrayList<>() : new ArrayList<>(mCoinList);
            List<CoinData> sList;
            if (updateList) {
                sList = pList == null ? new ArrayList<>() : new ArrayList<>(pList);
            } else {
                sList = dList;
            }
            refreshCoinRowData(sList, false);
        } else {
            if (mCoinList != null) {
                calcDisplayCoinList(new ArrayList<>(mCoinList));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the header at position 0; the footer, when present, is already an entry
        // of mCoinList.
        return (mCoinList == null ? 0 : mCoinList.size()) + 1;
    }

    public void setCoinList(List<CoinData> pList, boolean immediate, boolean fixed, boolean compare) {
        // Re-read on each call, so a change to the chart setting takes effect the next time a list
        // is set.
        mShowDetailView = CoinResource.getInstance().getOthersSettingByKey("CHART_ON_WATCH_LIST") > 0;
        mCompareList = compare;
        // The base copy is taken before the footer is appended, so mBaseCoinList never holds it.
        if (!mPricingFlag) {
            List<CoinData> sList = pList == null ? new ArrayList<>() : new ArrayList<>(pList);
            mBaseCoinList = new ArrayList<>(sList);
            mFixedFlag = fixed;
            if (!mFixedFlag) {
                sList.add(new CoinData("footer"));
            }
            refreshCoinRowData(sList, immediate);
        } else {
            // While another pricing pass runs, the price, sort and group steps are repeated here
            // inline, without a footer and without recomputing the selection.
            if (pList != null) {
                List<CoinData> dList = new ArrayList<>(pList);
                mBaseCoinList = new ArrayList<>(dList);
                WatchlistPriceUtils.calcCoinRowDetail(mContext, dList);
                int sort = CoinResource.getInstance().getSettingSort();
                if (sort > 0) {
                    WatchlistPriceUtils.sortCoinData(sort, dList);
                }

                if (mCompareList) {
                    dList = WatchlistPriceUtils.groupCoinData(dList);
                }
                calcDisplayCoinList(dList);
                mCoinList = dList;
            }
        }
    }

    /**
     * 取得目前所選取的coinData
     *
     * @return coinData | null
     */
    public CoinData getSelectCoinData() {
        // mSelectedIndex is an adapter position, so 1..size maps to list entries 0..size-1; the
        // footer is never reported as the selection.
        if (mCoinList != null && mSelectedIndex > 0 && mSelectedIndex <= mCoinList.size()) {
            CoinData coinData = getItem(mSelectedIndex);
            if (coinData != null && !"footer".equals(coinData.productCode)) {
                return coinData;
            }
        }
        return null;
    }

    public List<String> getSortedProductCodes() {
        List<String> list = new ArrayList<>();
        // Follows the display order, so the codes reflect the current sort and any grouping.
        if (mCoinList != null) {
            List<CoinData> arr = new ArrayList<>(mCoinList);
            for (CoinData d : arr) {
                if (!"footer".equals(d.productCode)) {
                    list.add(d.productCode);
                }
            }
        }
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View v;
            v = inflater.inflate(R.layout.item_watchlist_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = inflater.inflate(R.layout.item_watchlist_footer, parent, false);
            holder = new FooterViewHolder(v);
        } else if (viewType == TYPE_COMPARE_SECTION) {
            View v = inflater.inflate(R.layout.item_compare_section, parent, false);
            holder = new SectionViewHolder(v);
        } else if (viewType == TYPE_COMPARE_ROW) {
            View v = inflater.inflate(R.layout.item_compare_row, parent, false);
            holder = new RowViewHolder(v);
        } else {
            // DISPLAY_COIN_VOLUME picks the row layout: 0 gives simple, 1 or any negative value
            // gives basic, and 2 or more gives advanced.
            int detailMode = CoinResource.getInstance().getOthersSettingByKey("DISPLAY_COIN_VOLUME");
            int layoutResId = R.layout.item_watchlist_row_basic;
            if (detailMode == 0) {
                layoutResId = R.layout.item_watchlist_row_simple;
            } else if (detailMode > 1) {
                layoutResId = R.layout.item_watchlist_row_advance;
            }
            RelativeLayout v = (RelativeLayout) inflater.inflate(layoutResId, parent, false);
            holder = new RecyclerViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The footer's edit button goes to the same listener callback as the overlay's edit
            // button.
            footerHolder.itemView.findViewById(R.id.watchlist_edit).setOnClickListener(view -> {
                if (WatchlistRecyclerAdapter.this.mWatchlistEventListener != null) {
                    WatchlistRecyclerAdapter.this.mWatchlistEventListener.onEditClick();
                }
            });

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            CoinResource resource = CoinResource.getInstance();
            int detailMode = resource.getOthersSettingByKey("DISPLAY_COIN_VOLUME");

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerHolder.changeView.getLayoutParams();
            // Only mode 2 exactly widens the change column; a mode of 3 or more keeps the basic
            // width even though its rows use the advanced layout.
            int changeWidthResId = detailMode == 2 ? R.dimen.coin_jinja_watchlist_header_change_width_advance : R.dimen.coin_jinja_watchlist_header_change_width_basic;
            int changeWidth = mContext.getResources().getDimensionPixelOffset(changeWidthResId);
            layoutParams.width = changeWidth;
            headerHolder.changeView.setLayoutParams(layoutParams);

            List<String> settingList = resource.getSortList();
            boolean builtinFlag = WatchlistResource.getInstance().isWatchlist();
            int sort;
            // Built-in watchlists accept any index into the sort list; others accept 1 to size-3,
            // so with 11 entries a stored 9 falls back to 1, matching the eight entries the dialog
            // offers them.
            if (builtinFlag) {
                sort = resource.getSettingSort();
                if (sort < 0 || sort >= settingList.size()) {
                    sort = 0;
                }
            } else {
                sort = resource.getSettingSort();
                if (sort < 1 || sort >= settingList.size() - 2) {
                    sort = 1;
                }
            }
            // The label is captured here so the dialog can preselect the current choice.
            String sortString = settingList.get(sort);
            headerHolder.reorderView.setOnClickListener(view -> WatchlistRecyclerAdapter.this.showSortSettingDialog(builtinFlag, sortString));
            headerHolder.sortView.setOnClickListener(view -> WatchlistRecyclerAdapter.this.showSortSettingDialog(builtinFlag, sortString));
            headerHolder.sortView.setText(sortString);

        } else {
            CoinData coinData = getItem(position);
            if (coinData == null) {
                return;
            }
            // Packs the row state for WatchlistPriceManager: selected, detail view, rise and fall
            // colours, rise and fall triangle icons, display mode and the converted-currency
            // setting, in that order.
            int[] param = new int[]{mSelectedIndex == position ? 1 : 0, mShowDetailView ? 1 : 0, mColorRise, mColorFall, mTriangleRiseResId, mTriangleFallResId
                    , CoinResource.getInstance().getOthersSettingByKey("DISPLAY_COIN_VOLUME"), CoinResource.getInstance().getOthersSettingByKey("PREFER_CONVERTED_CURRENCY")};
            // The overlay is tagged with the product code so that hideAllEditLayout can find it
            // again by tag.
            RelativeLayout editLayout = holder.itemView.findViewById(R.id.edit_layout);
            editLayout.setTag(coinData.productCode);

            if (holder instanceof RecyclerViewHolder) {
                // Every row after the first has the volume label prefix stripped, and the text is
                // written back into the CoinData itself, so later binds find nothing left to
                // strip.
                if (position > 1) {
                    String text = coinData.volumeText;
                    if (!TextUtils.isEmpty(text)) {
                        text = text.replace(mContext.getString(R.string.coinjinja_watchlist_volume) + " ", "");
                        text = text.replace(mContext.getString(R.string.coinjinja_watchlist_volume_label) + " ", "");
                        coinData.volumeText = text;
                    }
                }
                WatchlistPriceManager.getInstance().bindPriceDetail((RelativeLayout) holder.itemView, coinData, param, false);
            } else if (holder instanceof SectionViewHolder) {
                modifyCompareLayout(coinData, (RelativeLayout) holder.itemView, editLayout);
                WatchlistPriceManager.getInstance().bindPriceToCompareData((RelativeLayout) holder.itemView, coinData, param);
            } else if (holder instanceof RowViewHolder) {
                modifyCompareLayout(coinData, (RelativeLayout) holder.itemView, editLayout);
                WatchlistPriceManager.getInstance().bindPriceToCompareData((RelativeLayout) holder.itemView, coinData, param);
            }
            // Stores the tapped code as the selected product, recomputes mSelectedIndex from it
            // and redraws every row so the highlight moves; overlays are hidden only when a
            // listener is set.
            holder.itemView.setOnClickListener(v -> {
                WatchlistResource.getInstance().setSelectedProduct(coinData.productCode);
                calcSelectedIndex(mCoinList, true);
                WatchlistRecyclerAdapter.this.notifyDataSetChanged();
                if (WatchlistRecyclerAdapter.this.mWatchlistEventListener != null) {
                    hideAllEditLayout(mRecyclerView);
                    WatchlistRecyclerAdapter.this.mWatchlistEventListener.onItemClick(coinData);
                }

            });

            // Returning !mFixedFlag consumes the long-press only when the overlay was shown; a
            // fixed list lets it pass on.
            holder.itemView.setOnLongClickListener(v -> {
                hideAllEditLayout(mRecyclerView);
                if (!mFixedFlag) {
                    editLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = editLayout.findViewById(R.id.close_icon);
                    imageView.setColorFilter(Color.WHITE);
                }
                return !mFixedFlag;
            });

            // Listeners are bound again on each bind, so they always refer to the CoinData and
            // holder currently shown in this view.
            bindEditListener(coinData, holder, editLayout);

        }
    }

    private void showSortSettingDialog(boolean watchlistFlag, String sort) {
        // Needs at least 11 sort entries; non-built-in lists are offered entries 1 to 8, the same
        // range the header accepts for them.
        List<String> list = CoinResource.getInstance().getSortList();
        hideAllEditLayout(mRecyclerView);
        if (list == null || list.size() < 11) {
            return;
        }
        if (!watchlistFlag) {
            list = list.subList(1, 9);
        } else {
            // The built-in list keeps its choice in one digit, so it offers entries 0 to 9.
            list = list.subList(0, 10);
        }
        int titleColor = CoinResource.getInstance().getColorTextPrimary();
        String[] arr = list.toArray(new String[list.size()]);
        // Converts 16 sp to pixels with rounding: at a scaled density of 2.0, 16 * 2 + 0.5 = 32.5,
        // truncated to 32.
        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        int titlePadding = (int) (16 * scale + 0.5f);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        TextView titleTextView = new TextView(mContext);
        titleTextView.setText(R.string.coinjinja_setting_sort);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(16);
        titleTextView.setPadding(titlePadding, titlePadding, titlePadding, 0);
        titleTextView.setTextColor(titleColor);
        ResourcesUtils.setTextAppearance(titleTextView, mContext, R.style.roboto_medium_textview);
        builder.setCustomTitle(titleTextView);

        SelectorAdapter adapter = new SelectorAdapter(mContext, R.layout.item_selector_row);
        adapter.addAll(arr);

        builder.setAdapter(adapter, null);
        AlertDialog selector = builder.create();
        ListView listView = selector.getListView();
        // Index within the offered sublist, or -1 when the current label is absent, in which case
        // every choice counts as a change.
        int selectedIndex = list.indexOf(sort);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position != selectedIndex) {
                // The first field stores the sort choice as a number: the built-in list owns its
                // ones digit and the other list its tens digit. With a stored 23, choosing
                // position 5 in the built-in list gives 25, and position 2 in the other list gives
                // "3" followed by "3", or 33. A parse failure leaves the setting untouched.
                String[] settingArray = CoinResource.getInstance().getWatchlistSetting();
                try {
                    int setting = Integer.parseInt(settingArray[0]);
                    if (watchlistFlag) {
                        settingArray[0] = "" + ((setting / 10) * 10 + position);
                    } else {
                        settingArray[0] = "" + (position + 1) + (setting % 10);
                    }
                    CoinResource.getInstance().setWatchlistSetting(settingArray);
                    // Repricing the current list applies the new sort before the redraw.
                    if (mCoinList != null) {
                        refreshCoinRowData(new ArrayList<>(mCoinList), false);
                        WatchlistRecyclerAdapter.this.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
            // Picking the current entry only dismisses the dialog.
            adapter.notifyDataSetChanged();
            selector.dismiss();
        });

        listView.setDivider(ContextCompat.getDrawable(mContext, R.drawable.alert_setup_divider));
        adapter.setSelectedIndex(selectedIndex);

        selector.show();
        modifyDialogHeight(selector);
        DialogUtils.updateDialogBgColor(selector, R.attr.coin_jinja_bg_float);
        listView.setSelection(selectedIndex);
    }

    /**
     * Sets the window to the fixed height taken from the max-height dimension; any failure leaves
     * the default size.
     */
    private void modifyDialogHeight(AlertDialog dialog) {
        try {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window dialogWindow = dialog.getWindow();
            layoutParams.copyFrom(dialogWindow.getAttributes());
            layoutParams.height = mContext.getResources().getDimensionPixelOffset(R.dimen.coin_jinja_alert_dialog_max_height);
            dialogWindow.setAttributes(layoutParams);
        } catch (Exception ignored) {
        }
    }

    private void modifyCompareLayout(CoinData coinData, RelativeLayout view, RelativeLayout editLayout) {
        // Sections get frame-sized buttons and button-sized icons; compare rows get buttons as
        // tall as the row and close-sized icons.
        boolean isSection = "section".equals(coinData.sectionType);

        View edit = editLayout.findViewById(R.id.edit);
        updateLayoutSize(edit, isSection ? mEditFrameSize : mRowHeight);
        View remove = editLayout.findViewById(R.id.remove);
        updateLayoutSize(remove, isSection ? mEditFrameSize : mRowHeight);
        View alert = editLayout.findViewById(R.id.alert);
        updateLayoutSize(alert, isSection ? mEditFrameSize : mRowHeight);

        View close = editLayout.findViewById(R.id.close);
        updateLayoutSize(close, isSection ? mEditFrameSize : mRowHeight);

        View editIcon = editLayout.findViewById(R.id.edit_icon);
        updateLayoutSize(editIcon, isSection ? mEditButtonSize : mEditCloseSize);
        View removeIcon = editLayout.findViewById(R.id.remove_icon);
        updateLayoutSize(removeIcon, isSection ? mEditButtonSize : mEditCloseSize);
        View alertIcon = editLayout.findViewById(R.id.alert_icon);
        updateLayoutSize(alertIcon, isSection ? mEditButtonSize : mEditCloseSize);

        RecyclerView.LayoutParams pLayoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (isSection) {
            pLayoutParams.height = mSectionHeight;
        } else {
            // The last row of a group also makes room for the divider: with a 48 px row and an 8
            // px divider it gets 56 px.
            int extraHeight = coinData.lastRow ? mDividerHeight : 0;
            pLayoutParams.height = mRowHeight + extraHeight;
        }
        view.setLayoutParams(pLayoutParams);
    }

    private void updateLayoutSize(View view, int size) {
        // The cast assumes the view sits in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        view.setLayoutParams(layoutParams);
    }

    private void bindEditListener(CoinData pData, RecyclerView.ViewHolder holder, RelativeLayout editLayout) {
        // Consumes every touch on the overlay so nothing reaches the row beneath, and turns the
        // release into a click.
        editLayout.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        });

        editLayout.findViewById(R.id.close).setOnClickListener(v -> {
            editLayout.setVisibility(View.GONE);
        });

        editLayout.findViewById(R.id.remove).setOnClickListener(v -> {
            // removeCoinData redraws the list itself; hiding this overlay afterwards only affects
            // the view that was pressed.
            removeCoinData(pData.productCode);
            editLayout.setVisibility(View.GONE);
        });

        editLayout.findViewById(R.id.alert).setOnClickListener(v -> {
            if (mWatchlistEventListener != null) {
                mWatchlistEventListener.onAlertClick(pData);
            }
            editLayout.setVisibility(View.GONE);
        });

        editLayout.findViewById(R.id.edit).setOnClickListener(v -> {
            if (mWatchlistEventListener != null) {
                mWatchlistEventListener.onEditClick();
            }
            editLayout.setVisibility(View.GONE);
        });

        // A drag is allowed only in manual order (sort 0) on a non-compare list; otherwise the
        // long-press acts like a tap on edit. mItemTouchHelper is assigned only in
        // addItemTouchHelper.
        editLayout.findViewById(R.id.edit).setOnLongClickListener(v -> {
            if (!mFixedFlag) {
                if (CoinResource.getInstance().getSettingSort() == 0 && !mCompareList) {
                    mItemTouchHelper.startDrag(holder);
                } else {
                    if (mWatchlistEventListener != null) {
                        mWatchlistEventListener.onEditClick();
                    }
                    editLayout.setVisibility(View.GONE);
                }
            }
            return true;
        });
    }

    public void hideAllEditLayout(RecyclerView parent) {
        // Looks each product code up by tag, since the overlays belong to bound views and not to
        // the adapter.
        if (parent != null && !mFixedFlag) {
            List<CoinData> arr = new ArrayList<>(mCoinList);
            for (CoinData d : arr) {
                if (d != null && !TextUtils.isEmpty(d.productCode)) {
                    View view = parent.findViewWithTag(d.productCode);
                    // Skips any other kind of view that happens to carry the same tag.
                    if (view instanceof RelativeLayout) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            CoinData coinData = getItem(position);
            // A missing entry is treated as a footer, so an out-of-range position still gets a
            // view type.
            if (coinData == null || "footer".equals(coinData.productCode)) {
                return TYPE_FOOTER;
            } else if ("section".equals(coinData.sectionType)) {
                return TYPE_COMPARE_SECTION;
            } else if ("row".equals(coinData.sectionType)) {
                return TYPE_COMPARE_ROW;
            }
            return TYPE_ITEM;
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            CoinData coinData = getItem(position);
            if (coinData != null) {
                // A null product code throws here; the exception is caught and the position is
                // used as the id instead.
                return coinData.productCode.hashCode();
            }
        } catch (Exception ignored) {
        }
        return position;
    }

    public CoinData getItem(int position) {
        try {
            // Position 0, any position past the end and a null list all throw here and yield null.
            return mCoinList.get(position - 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works on the list it is given, in place; synchronized so that two pricing passes do not
     * overlap, and mPricingFlag lets unsynchronized callers see that one is running.
     */
    private synchronized void refreshCoinRowData(List<CoinData> list, boolean immediate) {
        if (list == null) {
            return;
        }
        mPricingFlag = true;
        WatchlistPriceUtils.calcCoinRowDetail(mContext, list);
        int sort = CoinResource.getInstance().getSettingSort();
        if (sort > 0) {
            WatchlistPriceUtils.sortCoinData(sort, list);
        }
        if (mCompareList) {
            list = WatchlistPriceUtils.groupCoinData(list);
        }
        // The selection is computed on the final order so that mSelectedIndex matches the shown
        // positions.
        calcSelectedIndex(list, immediate);
        calcDisplayCoinList(list);

        mCoinList = list;
        mPricingFlag = false;
    }

    private void calcDisplayCoinList(List<CoinData> list) {
        int detailMode = CoinResource.getInstance().getOthersSettingByKey("DISPLAY_COIN_VOLUME");
        // Chart images are fetched only for the advanced layout (mode 2 and above).
        if (detailMode < 2) {
            return;
        }
        if (mRecyclerView != null && list != null) {
            LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            if (manager == null) {
                return;
            }
            try {
                // Covers one row above the first visible one through the last visible one: with
                // rows 3 to 8 visible and 20 entries, i runs from 2 to 8 and reads list entries 1
                // to 7. Index 0 is the header and is skipped.
                int startIndex = Math.max(manager.findFirstVisibleItemPosition() - 1, 0);
                int endIndex = Math.min(list.size(), manager.findLastVisibleItemPosition() + 1);
                List<String> viewList = new ArrayList<>();
                for (int i = startIndex; i < endIndex; i++) {
                    CoinData coinData = i > 0 ? list.get(i - 1) : null;
                    if (coinData != null && !"footer".equals(coinData.productCode)) {
                        viewList.add(coinData.productCode);
                    }
                }
                // Each fetch ends with a full redraw so the images appear in the rows.
                ChartImageManager.getInstance().fetchCoinChartImage(viewList, false, false, imageMap -> {
                    WatchlistRecyclerAdapter.this.notifyDataSetChanged();
                });
            } catch (Exception ignored) {
            }
        }
    }

    private void calcSelectedIndex(List<CoinData> list, boolean selectFirst) {
        if (list == null) {
            return;
        }
        // Counts positions from 1 and skips footer entries: for [A, B, C, footer] with B selected,
        // mSelectedIndex becomes 2.
        String selected = WatchlistResource.getInstance().getSelectedProduct();
        List<CoinData> sList = new ArrayList<>(list);
        if (sList.size() > 0) {
            mSelectedIndex = 1;
            int position = 1;
            for (CoinData d : sList) {
                if (d == null || "footer".equals(d.productCode)) {
                    continue;
                }
                if (selected != null && selected.equals(d.productCode)) {
                    mSelectedIndex = position;
                    break;
                }
                position++;
            }
            // When nothing matched, the first entry becomes the stored selection; this also runs
            // when the match was the first entry, which just stores the same code again.
            if (mSelectedIndex == 1 && selectFirst) {
                String productCode = sList.get(0).productCode;
                if (!TextUtils.isEmpty(productCode) && !"footer".equalsIgnoreCase(productCode)) {
                    WatchlistResource.getInstance().setSelectedProduct(productCode);
                }
            }
        }
    }

    public void setWatchlistEventListener(WatchlistEventListener eventListener) {
        mWatchlistEventListener = eventListener;
    }

    /**
     * 加入重新排序的功能
     */
    public void addItemTouchHelper(RecyclerView rView) {
        // Also keeps the RecyclerView for hideAllEditLayout and calcDisplayCoinList, which skip
        // their work while it is unset.
        mRecyclerView = rView;
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Dragging starts only through startDrag from the overlay's edit button, never
                // from a plain long-press on a row.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only plain rows of a non-fixed list in manual order can move, and only
                // vertically; swiping is never enabled.
                if (viewHolder instanceof HeaderViewHolder || viewHolder instanceof FooterViewHolder
                        || viewHolder instanceof SectionViewHolder || viewHolder instanceof RowViewHolder
                        || mFixedFlag) {
                    return makeMovementFlags(0, 0);
                } else {
                    int sort = CoinResource.getInstance().getSettingSort();
                    if (sort > 0) {
                        return makeMovementFlags(0, 0);
                    } else {
                        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                    }
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                try {
                    // The header and the footer keep their places at the ends.
                    if (target instanceof FooterViewHolder || target instanceof HeaderViewHolder) {
                        return false;
                    }
                    int fromPos = viewHolder.getAdapterPosition();
                    int toPos = target.getAdapterPosition();
                    if (fromPos > 0 && toPos > 0) {
                        // Swaps the two entries rather than shifting the rows between them, which
                        // matches the move when the target is the neighbouring row.
                        notifyItemMoved(fromPos, toPos);
                        modifyCoinDataPosition(fromPos, toPos);
                    } else {
                        notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG || actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // Dimmed while dragged; clearView restores full opacity.
                    mMovingFlag = true;
                    viewHolder.itemView.setAlpha(0.75f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setAlpha(1f);
                hideAllEditLayout(mRecyclerView);
                // The flag stays raised for one more second after the drop.
                clearMovingFlag();
            }
        };

        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Any scroll state change hides the open overlays, since their rows may move away.
        rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideAllEditLayout(recyclerView);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mMovingFlag = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    clearMovingFlag();
                }
            }
        });
    }

    private void modifyCoinDataPosition(int fromPos, int toPos) {
        // Works on a copy, converting adapter positions to list indices; the swapped list is both
        // saved and shown.
        List<CoinData> list = new ArrayList<>(mCoinList);
        CoinData data = list.get(fromPos - 1);
        list.set(fromPos - 1, list.get(toPos - 1));
        list.set(toPos - 1, data);
        updateCoinData(list, list);
    }

    private void removeCoinData(String productCode) {
        // Nothing happens for an empty code or an empty base list. Only the first matching entry
        // is removed from each list.
        if (!TextUtils.isEmpty(productCode) && mBaseCoinList != null && mBaseCoinList.size() != 0) {
            mMovingFlag = true;
            List<CoinData> arr = new ArrayList<>(mCoinList);
            int size = arr.size();
            for (int i = 0; i < size; i++) {
                CoinData tempCoinData = arr.get(i);
                if (productCode.equals(tempCoinData.productCode)) {
                    arr.remove(i);
                    break;
                }
            }
            size = mBaseCoinList.size();
            for (int i = 0; i < size; i++) {
                CoinData tempCoinData = mBaseCoinList.get(i);
                if (productCode.equals(tempCoinData.productCode)) {
                    mBaseCoinList.remove(i);
                    break;
                }
            }

            // Only a compare list is regrouped into compare rows.
            List<CoinData> shownList = mCompareList ? WatchlistPriceUtils.groupCoinData(arr) : arr;
            updateCoinData(shownList, mBaseCoinList);

            // Reads storage back after the save. An empty result is reported to the listener
            // before the selection is recomputed on the shown list.
            List<CoinData> cList = WatchlistResource.getInstance().getCoinList();
            if (cList == null || cList.isEmpty()) {
                if (mWatchlistEventListener != null) {
                    mWatchlistEventListener.onCoinListCleared();
                }
            }
            calcSelectedIndex(shownList, true);

            // The flag raised above clears one second later rather than at once.
            clearMovingFlag();
            WatchlistRecyclerAdapter.this.notifyDataSetChanged();
        }
    }

    private void updateCoinData(List<CoinData> dCoinDataList, List<CoinData> sCoinDataList) {
        // Null entries and the footer are dropped before saving; the shown list is swapped in only
        // when no pricing pass is running, since that pass would overwrite it.
        List<CoinData> sList = new ArrayList<>();
        for (CoinData coinData : sCoinDataList) {
            if (coinData != null && !"footer".equals(coinData.productCode)) {
                sList.add(coinData);
            }
        }
        int wlId = WatchlistResource.getInstance().getSelectedWatchlistId();
        WatchlistResource.getInstance().setCoinData(wlId, sList);
        if (!mPricingFlag) {
            mCoinList = dCoinDataList;
        }
    }

    private void clearMovingFlag() {
        // new Handler() uses the calling thread's Looper, so this has to run on a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> mMovingFlag = false, 1000);
    }

    public void setMovingFlag(boolean movingFlag) {
        mMovingFlag = movingFlag;
    }

    /**
     * True from the start of a drag, scroll or removal until one second after it ends.
     */
    public boolean isMoving() {
        return mMovingFlag;
    }

    /**
     * Views of the header row: the sort label, the reorder button, which opens the same dialog,
     * and the change column, whose width depends on the display mode.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView sortView;
        TextView reorderView;
        TextView changeView;

        HeaderViewHolder(View v) {
            super(v);
            sortView = v.findViewById(R.id.watchlist_header_sort);
            reorderView = v.findViewById(R.id.watchlist_header_reorder);
            changeView = v.findViewById(R.id.watchlist_header_change);
        }
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        RecyclerViewHolder(View v) {
            super(v);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(View v) {
            super(v);
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        SectionViewHolder(View v) {
            super(v);
        }
    }

    class RowViewHolder extends RecyclerView.ViewHolder {

        RowViewHolder(View v) {
            super(v);
        }
    }

    /**
     * onCoinListCleared fires when the saved watchlist is empty after a removal; onEditClick comes
     * from the footer, the overlay's edit button, or a long-press on it when dragging is not
     * allowed.
     */
    public interface WatchlistEventListener {
        void onItemClick(CoinData coinData);

        void onEditClick();

        void onCoinListCleared();

        void onAlertClick(CoinData coinData);
    }
}
