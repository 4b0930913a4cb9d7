/*
 * Shows the user's watchlists so they can be renamed, reordered, added and deleted. onCreate
 * builds mGroupList from WatchlistResource, with a header row (id -1) first and a footer row (id
 * -2) last, then binds it to a RecyclerView through ManageRecyclerAdapter. An ItemTouchHelper
 * reorders rows when the user drags a row's reorder handle. Renames, adds, deletes and new orders
 * are written to WatchlistResource as they happen. Adds and deletes then rebuild mGroupList from
 * the store, while drags reorder it in place. Any change sets mModifiedFlag, and onPause then
 * sends an "update_watchlists" notification.
 */
package com.bradelor.android.activity.watchlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.TagData;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.FirebaseUtils;
import com.bradelor.android.utils.FontUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.SystemUIBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatchlistsEditActivity extends BaseActivity {

    /**
     * A single filter array is shared by the new-watchlist dialog and every row's name field, so
     * both cap names at 40 characters.
     */
    private InputFilter[] inputFilters = new InputFilter[] { new InputFilter.LengthFilter(40) };
    private ManageRecyclerAdapter mManageRecyclerAdapter;
    private ItemTouchHelper mItemTouchHelper;

    private List<TagData> mGroupList;
    /**
     * Negative ids mark the header and footer rows. The drag callback treats any row tag below
     * zero as fixed, and clearView saves only ids of zero or more.
     */
    private final int HEADER_ROW_ID = -1;
    private final int FOOTER_ROW_ID = -2;
    /**
     * Set by a rename, an add, a successful delete or a move. Nothing after onCreate resets it, so
     * once set, every later onPause sends the notification again.
     */
    private boolean mModifiedFlag;
    /**
     * True from the first onMove of a drag until clearView saves the new order, so a drag is saved
     * once when it ends and not on every step.
     */
    private boolean mPositionModified;
    /**
     * One drawable instance serves as the background of every row's delete button.
     */
    private Drawable mRemoveBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUIBarUtils.hideActionBar(this);

        // Converts 24 scaled pixels to pixels for the corner radius. For example, a scaledDensity
        // of 3 gives a 72 px radius.
        float radius = 24 * getResources().getDisplayMetrics().scaledDensity;
        int red = ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_red);
        mRemoveBg = ResourcesUtils.createRoundColorShape(red, radius);

        mModifiedFlag = false;
        mPositionModified = false;

        // initGroupList must fill mGroupList before showGroupList attaches the adapter, because
        // the adapter and the drag callback index into that list.
        setupActionBar();
        initGroupList();
        showGroupList();
    }

    private void setupActionBar() {
        View actionbar = findViewById(R.id.actionbar_manage);
        actionbar.setBackgroundColor(ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_bg_level2));
        TextView title = (TextView) actionbar.findViewById(R.id.title);
        title.setText(getString(R.string.coinjinja_watchlist_manage_title));
        title.setTextColor(ResourcesUtils.getColorByTheme(getTheme(), R.attr.coin_jinja_brand));
    }

    /**
     * Rebuilds the list from scratch on each call, so any order held only in memory is replaced by
     * the store's order. Each map must have "id", "key" and "name" entries: a missing one throws a
     * NullPointerException at toString, and a non-numeric id throws a NumberFormatException. When
     * the store returns null, the list holds just the header and footer.
     */
    private void initGroupList() {
        mGroupList = new ArrayList<>();

        TagData header = new TagData(HEADER_ROW_ID);
        mGroupList.add(header);

        List<HashMap<String, Object>> watchlists = WatchlistResource
                .getInstance().getWatchlists(getApplicationContext());
        if (watchlists != null) {
            for (HashMap<String, Object> item : watchlists) {
                TagData group = new TagData(Integer.parseInt(item.get("id").toString()));
                group.key = item.get("key").toString();
                group.name = item.get("name").toString();
                mGroupList.add(group);
            }
        }

        TagData footer = new TagData(FOOTER_ROW_ID);
        mGroupList.add(footer);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showGroupList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mManageRecyclerAdapter = new ManageRecyclerAdapter();
        recyclerView.setAdapter(mManageRecyclerAdapter);

        // Long-press dragging is turned off here. Drags start only from the touch listener on each
        // row's reorder handle.
        ItemTouchHelper.Callback itemTouchHelperCallback = new ItemTouchHelper.Callback() {

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The tag is set to the row's id in onBindViewHolder. Rows with no tag or a
                // negative tag get no movement flags, so the header and footer cannot be dragged.
                // The swipe flags are always 0.
                int flag;
                if (viewHolder.itemView.getTag() != null && ((Integer) viewHolder.itemView.getTag()) >= 0) {
                    flag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    flag = 0;
                }
                return makeMovementFlags(flag, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Refuses to drop a row onto the header or footer, which keeps them at the two
                // ends of the list.
                if ((Integer) target.itemView.getTag() < 0) {
                    return false;
                }
                // For example, with [H, A, B, C, F], moving from 1 to 2 removes A to give [H, B,
                // C, F], then inserts it at 2 to give [H, B, A, C, F].
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                mManageRecyclerAdapter.notifyItemMoved(from, to);

                // Moving the entry in the backing list alongside notifyItemMoved keeps mGroupList
                // in the order the adapter shows.
                mGroupList.add(to, mGroupList.remove(from));

                mModifiedFlag = true;
                mPositionModified = true;
                return true;
            }

            // Left empty because getMovementFlags never grants swipe directions, so no swipe can
            // finish.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Dims the lifted row to 75% opacity. clearView restores full opacity when the
                // gesture ends.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG
                        || actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    viewHolder.itemView.setAlpha(0.75f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                viewHolder.itemView.setAlpha(1f);

                // Runs when the drag ends. Only when a move happened does it collect the real ids
                // in their current order and save them. For example, [-1, 7, 3, -2] is saved as
                // [7, 3].
                if (mPositionModified) {
                    List<Integer> groupIds = new ArrayList<>();
                    for (TagData grp : mGroupList) {
                        if (grp.id >= 0) {
                            groupIds.add(grp.id);
                        }
                    }
                    WatchlistResource.getInstance().modifyWatchlistPosition(groupIds);
                    mPositionModified = false;
                }
            }
        };

        mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells other listeners to reload the watchlists whenever this screen changed any of them,
        // including each time it is paused after the first change.
        if (mModifiedFlag) {
            NotificationManager.sendNotification(getApplicationContext(), "update_watchlists");
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with a custom exit animation instead of the default back transition.
        finish();
        overridePendingTransition(R.anim.present, R.anim.present_down);
    }

    /**
     * The dialog's finish button passes the raw text to addNewWatchlist, which does the empty
     * check. If no inflater is available, the method returns before anything is shown or logged.
     */
    private void showAddDialog() {
        // dialog to add new group
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WatchlistsEditActivity.this);
        DialogUtils.setupDialog(alertDialogBuilder,
                getString(R.string.coinjinja_watchlist_new_title),
                "");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View newGroupView = inflater.inflate(R.layout.dialog_new_watchlist, null);

        final EditText groupName = (EditText) newGroupView.findViewById(R.id.watchlist_name);
        groupName.setFilters(inputFilters);

        alertDialogBuilder.setView(newGroupView);

        alertDialogBuilder.setPositiveButton(R.string.coinjinja_watchlist_new_finish,
                (dialog, id) -> {
                    String name = groupName.getText().toString();
                    addNewWatchlist(name);
                });
        alertDialogBuilder.setNegativeButton(R.string.coinjinja_watchlist_new_cancel,
                (dialog, id) -> dialog.cancel());

        DialogUtils.showDialog(alertDialogBuilder, R.attr.coin_jinja_bg_float);

        FirebaseUtils.getInstance().setCurrentScreen(this, "watchlistCreate", "Activity");
    }

    /**
     * groupPosition is the adapter position captured when the row was bound, and the confirm
     * handler checks that it is still within range.
     */
    private void showDeleteDialog(final int groupPosition, final int groupId, final String key) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WatchlistsEditActivity.this);
        DialogUtils.setupDialog(alertDialogBuilder,
                getString(R.string.coinjinja_watchlist_manage_delete_title),
                getString(R.string.coinjinja_watchlist_manage_delete_desc));

        alertDialogBuilder.setPositiveButton(R.string.coinjinja_watchlist_manage_delete,
                (dialog, id) -> {
                    // Position 0 is the header row, so it and any index past the end of the list
                    // are rejected.
                    if (mGroupList == null || groupPosition <= 0 || groupPosition >= mGroupList.size()) {
                        return;
                    }

                    if (isDefaultData(key)) {
                        return;
                    }

                    // The list is rebuilt and redrawn even if the removal fails, but mModifiedFlag
                    // is set only on success.
                    if (WatchlistResource.getInstance().removeWatchlist(groupId)) {
                        mModifiedFlag = true;
                    }
                    initGroupList();
                    mManageRecyclerAdapter.notifyDataSetChanged();
                });
        alertDialogBuilder.setNegativeButton(R.string.coinjinja_watchlist_manage_cancel,
                (dialog, id) -> dialog.cancel());
        DialogUtils.showDialog(alertDialogBuilder, R.attr.coin_jinja_bg_float);
    }

    /**
     * These three built-in keys mark watchlists whose names cannot be edited and whose delete
     * buttons are hidden. The delete dialog and the rename handler check the key again.
     */
    private boolean isDefaultData(String key) {
        return "com.bradelor.Favorites".equals(key)
                || "com.bradelor.Compare".equals(key)
                || "com.bradelor.Portfolio".equals(key);
    }

    private void addNewWatchlist(String name) {
        // TextUtils.isEmpty is true for null or "", so a name made only of spaces still counts as
        // valid.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.coinjinja_watchlist_error_empty_name, Toast.LENGTH_SHORT).show();
        } else {
            mModifiedFlag = true;
            WatchlistResource.getInstance().addWatchlist(name);
            // Reloads from the store so the new watchlist appears in the store's order, between
            // the header and footer.
            initGroupList();
            mManageRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_watchlist_manage;
    }

    @Override
    protected String getScreenName() {
        return "watchlistsEdit";
    }


    /**
     * Every row inflates the same layout and shows either its header, data or footer section by
     * visibility, so viewType is never used.
     */
    public class ManageRecyclerAdapter extends RecyclerView.Adapter<ManageRecyclerAdapter.RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, @SuppressWarnings("unused") int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_watchlist_manage, parent, false);
            return new RecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
            final TagData item = getItem(position);
            if (item == null) {
                return;
            }
            // The tag stores the row's id for the drag callback's movement and drop checks.
            holder.itemView.setTag(item.id);

            if (HEADER_ROW_ID == item.id) {
                holder.groupHeaderLayout.setVisibility(View.VISIBLE);
                holder.groupRowLayout.setVisibility(View.GONE);
                holder.groupFooterLayout.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else if (FOOTER_ROW_ID == item.id) {
                holder.groupHeaderLayout.setVisibility(View.GONE);
                holder.groupRowLayout.setVisibility(View.GONE);
                holder.groupFooterLayout.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);

                // The footer's click area opens the add dialog. The listener is set again on each
                // bind because the views are recycled.
                holder.groupFooterLayout.findViewById(R.id.add_group_layout).setOnClickListener(v -> showAddDialog());

                TextView add = (TextView) holder.groupFooterLayout.findViewById(R.id.new_watchlist);
                add.setTypeface(FontUtils.getCustomFont());
                add.setText("\uE66F");
            } else {
                final int groupId = item.id;
                final String key = item.key;

                holder.groupHeaderLayout.setVisibility(View.GONE);
                holder.groupRowLayout.setVisibility(View.VISIBLE);
                holder.groupFooterLayout.setVisibility(View.GONE);

                holder.groupName.setText(item.name);
                holder.groupName.setFilters(inputFilters);
                holder.groupName.setEnabled(!isDefaultData(key));
                // Saves a rename when the keyboard's Done action is used. An empty name shows a
                // toast and leaves the store unchanged. The name is saved only when groupId is
                // above zero, the key is not a built-in one and the text differs from item.name.
                // Updating item.name stops a second Done from writing the same name again. The
                // keyboard is hidden only after a rename is saved, and returning true consumes the
                // Done action.
                holder.groupName.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        v.performClick();
                        String name = holder.groupName.getText().toString();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(WatchlistsEditActivity.this,
                                    R.string.coinjinja_watchlist_error_empty_name,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (groupId > 0 && !isDefaultData(key) && !name.equals(item.name)) {
                                item.name = name;
                                mModifiedFlag = true;
                                WatchlistResource.getInstance().modifyWatchlistName(groupId, name);
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        return true;
                    }
                    return false;
                });

                // The delete button is hidden for built-in watchlists. The click handler checks
                // the key again before opening the confirm dialog.
                holder.groupDelete.findViewById(R.id.group_delete).setBackground(mRemoveBg);
                holder.groupDelete.setVisibility(isDefaultData(key) ? View.GONE : View.VISIBLE);
                holder.groupDelete.setOnClickListener(v -> {
                    if (!isDefaultData(key)) {
                        showDeleteDialog(position, groupId, key);
                    }
                });

                // A touch down on the reorder handle starts the drag directly, since long-press
                // dragging is off. A touch up is consumed after performClick, and other events are
                // passed on.
                holder.groupRowLayout.findViewById(R.id.reorder).setOnTouchListener((v, event) -> {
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
         * No bounds check is needed because RecyclerView only asks for positions below
         * getItemCount, which is the size of mGroupList.
         */
        private TagData getItem(int position) {
            return mGroupList.get(position);
        }

        /**
         * Looks up every section of the row layout once, so binding only switches visibility and
         * fills in values.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout groupHeaderLayout;
            RelativeLayout groupRowLayout;
            RelativeLayout groupFooterLayout;
            EditText groupName;
            RelativeLayout groupDelete;

            public RecyclerViewHolder(View itemView) {
                super(itemView);
                groupHeaderLayout = itemView.findViewById(R.id.watchlist_group_header);
                groupRowLayout = itemView.findViewById(R.id.watchlist_group_row);
                groupFooterLayout = itemView.findViewById(R.id.watchlist_group_footer);
                groupName = itemView.findViewById(R.id.group_name);
                groupDelete = itemView.findViewById(R.id.delete_layout);
            }
        }
    }
}
