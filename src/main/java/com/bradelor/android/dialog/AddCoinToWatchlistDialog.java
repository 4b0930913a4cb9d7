/*
 * Shows a dialog that lists the user's watchlists, checks the ones already holding a product code
 * and lets the user toggle them. On Done it saves the selection through WatchlistResource and
 * reports to CoinAddedListener. The constructor builds the view, adapter, two divider styles and
 * Done handler once. showWatchlistAddDialog must run before each display to load the watchlists,
 * the product code and its current ids into fields that the inner adapter reads. Row clicks change
 * mAddedWatchlistIds in place, so Done saves that same list.
 */
package com.bradelor.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.view.MaxHeightRecyclerView;

import java.util.HashMap;
import java.util.List;

/**
 * AddCoinToWatchlistDialog
 *
 */
public class AddCoinToWatchlistDialog {
    private Context mContext;
    private LayoutInflater mInflater;
    private View mDialogView;

    private DividerItemDecoration mDividerDark;
    private DividerItemDecoration mDividerLight;

    /**
     * Each row map is read for its "id" and "name" entries; while this is null the adapter reports
     * zero rows.
     */
    private List<HashMap<String, Object>> mWatchlists;

    private AddRecyclerAdapter mAddRecyclerAdapter;

    private AlertDialog mAlertDialog;

    private String mProductCode;
    /**
     * Mutable selection list: row clicks add and remove ids here, and Done saves it as the
     * product's new watchlist set.
     */
    private List<Integer>  mAddedWatchlistIds;
    /**
     * Refreshed on every show and applied to the title, the message and each bound row.
     */
    private int mColorTextPrimary;

    private CoinAddedListener mCoinAddedListener;

    /**
     * isUpdated is true when the saved selection has at least one watchlist, not when it differs
     * from before.
     */
    public interface CoinAddedListener {
        void onCoinAdded(boolean isUpdated);
    }

    public AddCoinToWatchlistDialog(Context context, CoinAddedListener coinAddedListener) {
        mContext = context;
        mCoinAddedListener = coinAddedListener;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog hosts it through setView.
        mDialogView = mInflater.inflate(R.layout.dialog_add_coin_to_watchlist, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(mDialogView);

        MaxHeightRecyclerView recyclerView = mDialogView.findViewById(R.id.watchlist_recycler_view);
        // The row count changes between shows, so the list is not treated as fixed size.
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        mAddRecyclerAdapter = new AddRecyclerAdapter();
        recyclerView.setAdapter(mAddRecyclerAdapter);

        // Both dividers are built once here and show picks one per theme; a null drawable leaves
        // the default divider in place.
        mDividerDark = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        Drawable darkDrawable = CoinResource.getInstance().getDrawableDark(R.drawable.alert_setup_divider);
        if (darkDrawable != null) {
            mDividerDark.setDrawable(darkDrawable);
        }

        mDividerLight = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        Drawable lightDrawable = CoinResource.getInstance().getDrawableLight(R.drawable.alert_setup_divider);
        if (lightDrawable != null) {
            mDividerLight.setDrawable(lightDrawable);
        }

        mAlertDialog = alertDialogBuilder.create();

        View doneButton = mDialogView.findViewById(R.id.done_button);
        // Uses mProductCode and mAddedWatchlistIds as last set by showWatchlistAddDialog. It saves
        // even without changes, then calls the listener before dismissing.
        doneButton.setOnClickListener(v -> {
            WatchlistResource.getInstance().setCoinToWatchlists(mProductCode, mAddedWatchlistIds);
            if (mCoinAddedListener != null) {
                mCoinAddedListener.onCoinAdded(mAddedWatchlistIds != null && mAddedWatchlistIds.size() > 0);
            }

            mAlertDialog.dismiss();
        });
    }

    public void showWatchlistAddDialog(String productCode) {

        mColorTextPrimary = CoinResource.getInstance().getColorTextPrimary();

        TextView titleView = mDialogView.findViewById(R.id.title);
        titleView.setTextColor(mColorTextPrimary);

        TextView messageView = mDialogView.findViewById(R.id.message);
        messageView.setTextColor(mColorTextPrimary);

        MaxHeightRecyclerView recyclerView = mDialogView.findViewById(R.id.watchlist_recycler_view);
        // Removes the divider left by a previous show, so repeated shows do not stack decorations.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        // A DARK_MODE setting of 1 selects the dark divider; any other value selects the light
        // one.
        recyclerView.addItemDecoration(((Integer) CoinResource.getInstance().getOthersSetting().get("DARK_MODE")).intValue() == 1 ? mDividerDark : mDividerLight);

        mWatchlists = WatchlistResource.getInstance().getWatchlists(mContext);
        mProductCode = productCode;
        // Fetched after the product code is set; this list becomes the selection that the rows
        // toggle.
        mAddedWatchlistIds = WatchlistResource.getInstance().addedWatchlistIds(mProductCode);

        // Rebinds every row after the fields are replaced, so check marks reflect the new product.
        mAddRecyclerAdapter.notifyDataSetChanged();

        mAlertDialog.setCancelable(true);
        mAlertDialog.show();

        // Runs after show() and recolors the dialog background with the theme's
        // coin_jinja_bg_float colour.
        DialogUtils.updateDialogBgColor(mAlertDialog, R.attr.coin_jinja_bg_float);
    }

    /**
     * Adapter
     */
    class AddRecyclerAdapter extends RecyclerView.Adapter<AddRecyclerAdapter.RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 until the first show loads the watchlists.
            return mWatchlists == null ? 0 : mWatchlists.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = mInflater.inflate(R.layout.item_selector_row, parent, false);
            RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {
            HashMap<String, Object> rowData = getItem(i);
            // Parses the id from its string form, so a stored Integer, Long or String all yield
            // the int, e.g. "7" becomes 7.
            final int watchlistId = Integer.parseInt(rowData.get("id").toString());

            viewHolder.title.setText(rowData.get("name").toString());
            viewHolder.title.setTextColor(mColorTextPrimary);

            // The int is boxed to an Integer, so contains compares by value against the list's
            // Integers.
            boolean isChecked = mAddedWatchlistIds.contains(watchlistId);
            viewHolder.checkIcon.setVisibility(isChecked ? View.VISIBLE: View.GONE);

            // Reads the current state on each click rather than the captured isChecked, because
            // the state flips after every tap.
            viewHolder.itemView.setOnClickListener(v -> {
                boolean hasSelected = mAddedWatchlistIds.contains(watchlistId);
                if (hasSelected) {
                    // Removes by index on purpose, because remove(watchlistId) with an int would
                    // be taken as a position. For ids [5, 2] and watchlistId 2, indexOf gives 1
                    // and removes 2, whereas remove(2) would be out of bounds.
                    int removeIndex = mAddedWatchlistIds.indexOf(watchlistId);
                    mAddedWatchlistIds.remove(removeIndex);
                    viewHolder.checkIcon.setVisibility(View.GONE);
                } else {
                    mAddedWatchlistIds.add(watchlistId);
                    viewHolder.checkIcon.setVisibility(View.VISIBLE);
                }
            });
        }

        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            View checkIcon;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                this.title = itemView.findViewById(R.id.title);
                this.checkIcon = itemView.findViewById(R.id.checked_icon);
            }
        }

        /**
         * Assumes mWatchlists is loaded, which holds whenever getItemCount reported this position.
         */
        private HashMap<String, Object> getItem(int position) {
            return mWatchlists.get(position);
        }
    }
}
