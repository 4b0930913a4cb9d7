/*
 * Lets the user add, rename, delete and reorder the watchlists held by WatchlistResource.
 * mGroupList is the in-memory model: index 0 holds a header row with id -1 that carries the add
 * button, and the stored watchlists follow in order. The adapter draws rows straight from that
 * list. The ItemTouchHelper reorders the list and saves the new order when a drag ends. Adds and
 * deletes write to WatchlistResource and then rebuild the list through initGroupList. Edits set
 * mModifiedFlag, and onPause then sends an update_watchlists notification.
 */
package com.bradelor.android.activity.watchlist;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.TagData;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The layout id comes from layoutResourceId, and onCreate calls no setContentView itself, so views
 * are looked up only after super.onCreate has run.
 */
public class ManageActivity extends BaseActivity {

    /**
     * A 40-character cap. The same array is set on the new-watchlist dialog field and on every
     * row's name editor.
     */
    private InputFilter[] inputFilters = {new InputFilter.LengthFilter(40)};

    /**
     * Model for the adapter: index 0 is the header row and the stored watchlists follow in saved
     * order.
     */
    private List<TagData> mGroupList;
    private ItemTouchHelper mItemTouchHelper;
    private ManageRecyclerAdapter mManageRecyclerAdapter;

    private Drawable mRemoveBg;
    /**
     * Set by an add, a rename, a move or a successful delete. Only onCreate clears it, so once it
     * is set, every later onPause sends the notification.
     */
    private boolean mModifiedFlag;
    /**
     * Set by onMove during a drag and cleared by clearView after the order is saved, so a drag
     * that moves nothing saves nothing.
     */
    private boolean mPositionModified;

    /**
     * Id of the placeholder header row. clearView keeps only ids of 0 or more, which leaves this
     * row out of the saved order.
     */
    private final int HEADER_ROW_ID = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform action bar is hidden, and setupActionBar styles the layout's own
        // actionbar_manage view instead.
        if (getActionBar() != null) getActionBar().hide();

        float dp = getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity turns 24 into pixels and includes the user's font scale. With
        // scaledDensity 2.0 the corner radius is 48 px.
        float radius = 24 * dp;
        int color = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_red);
        // Built once and used as the background of every row's delete button.
        mRemoveBg = DrawableUtils.createRoundColorShape(color, radius);

        mModifiedFlag = false;
        mPositionModified = false;
        setupActionBar();
        // initGroupList must run before showGroupList, because the adapter counts and binds
        // straight from mGroupList.
        initGroupList();
        showGroupList();
    }

    private void setupActionBar() {
        View mActionBar = findViewById(R.id.actionbar_manage);
        mActionBar.setBackgroundColor(Color.WHITE);

        TextView title = (TextView) mActionBar.findViewById(R.id.title);
        title.setText(getString(R.string.coinjinja_watchlist_manage_title));
        title.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_blue));
    }

    /**
     * Rebuilds the list from scratch on each call, so after an add or a delete the screen shows
     * whatever WatchlistResource now returns. A null result leaves only the header row.
     */
    private void initGroupList() {
        mGroupList = new ArrayList<>();
        TagData headerRow = new TagData(HEADER_ROW_ID);
        mGroupList.add(headerRow);

        List<HashMap<String, Object>> list = WatchlistResource.getInstance().getWatchlists(getApplicationContext());
        if (list != null) {
            for (HashMap<String, Object> watchlist : list) {
                // Both values are read through toString, so a missing id or name key throws
                // NullPointerException, and a non-numeric id throws NumberFormatException.
                TagData tagData = new TagData(Integer.parseInt(watchlist.get("id").toString()));
                tagData.name = watchlist.get("name").toString();
                mGroupList.add(tagData);
            }
        }
    }

    private void showGroupList() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mManageRecyclerAdapter = new ManageRecyclerAdapter();
        recyclerView.setAdapter(mManageRecyclerAdapter);

        // Drags can begin only from a row's reorder handle, because long press is off, and swiping
        // is disabled because the swipe flags are 0.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The tag is the position the row was last bound at. The header sits at position
                // 0, so it gets tag 0 and no movement flags, and a row without a tag cannot move
                // either.
                if ((viewHolder.itemView.getTag() != null) && ((Integer) viewHolder.itemView.getTag() > 0)) {
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                } else {
                    return makeMovementFlags(0, 0);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                Integer targetTag = (Integer) target.itemView.getTag();
                // Refusing any target whose tag is 0 or less keeps dragged rows from passing above
                // the header.
                if (targetTag <= 0) {
                    return false;
                }

                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // notifyItemMoved only animates the move and does not rebind, so row tags keep the
                // positions they were last bound with.
                mManageRecyclerAdapter.notifyItemMoved(fromPosition, toPosition);

                // Move the entry so mGroupList keeps the same order as the rows on screen.
                // clearView reads this order to save positions.
                mGroupList.add(toPosition, mGroupList.remove(fromPosition));

                mModifiedFlag = true;
                mPositionModified = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // viewHolder is null when the state returns to idle, so it is touched only for
                // drag and swipe. The held row is drawn half transparent until clearView restores
                // it.
                super.onSelectedChanged(viewHolder, actionState);
                if ((actionState == ItemTouchHelper.ACTION_STATE_DRAG) || (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)) {
                    viewHolder.itemView.setAlpha(0.5f);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Runs once when a drag ends, so the order is saved once per drag rather than on
                // every onMove step. Example: [header -1, A 5, B 7] becomes [-1, 7, 5] after B is
                // dragged up, and [7, 5] is saved.
                viewHolder.itemView.setAlpha(1f);

                // get the latest group id list
                if (mPositionModified) {
                    ArrayList<Integer> groupId = new ArrayList<>();
                    for (TagData tagData : mGroupList) {
                        if (tagData.id >= 0) groupId.add(tagData.id);
                    }
                    WatchlistResource.getInstance().modifyWatchlistPosition(groupId);
                    mPositionModified = false;
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // With long press off, the only way to start a drag is the startDrag call in the
                // reorder handle's touch listener.
                return false;
            }

        });

        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    // region Life cycle

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_watchlist_manage;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The notification goes out on a pause, not at the moment each change is made.
        if (mModifiedFlag) {
            NotificationManager.sendNotification(getApplicationContext(), "update_watchlists");
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the present/present_down animation pair instead of the default back
        // transition.
        finish();
        overridePendingTransition(R.anim.present, R.anim.present_down);
    }

    // endregion

    // region Dialogs

    private void showAddDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.coinjinja_watchlist_new_title);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater service is returned, no dialog is shown.
        if (inflater == null) return;

        View newGroupView = inflater.inflate(R.layout.dialog_new_watchlist, null);
        final EditText input = (EditText) newGroupView.findViewById(R.id.watchlist_name);
        input.setFilters(inputFilters);
        mBuilder.setView(newGroupView);
        // The text is read when the positive button is tapped, and addNewWatchlist rejects an
        // empty name.
        mBuilder.setPositiveButton(R.string.coinjinja_watchlist_new_finish, (dialog, which) -> addNewWatchlist(input.getText().toString()));
        mBuilder.setNegativeButton(R.string.coinjinja_watchlist_new_cancel, (dialog1, which) -> dialog1.cancel());
        mBuilder.show();
    }

    /**
     * position and id were captured when the row was bound, so they can be stale by the time the
     * dialog is confirmed.
     */
    private void showDeleteDialog(final int position, final int id) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(R.string.coinjinja_watchlist_manage_delete_title);
        mBuilder.setMessage(R.string.coinjinja_watchlist_manage_delete_desc);
        mBuilder.setPositiveButton(R.string.coinjinja_watchlist_manage_delete, (dialog12, which) -> {
            // Rejects the header position, indexes past the end and default ids, even though
            // default rows already hide the delete button.
            if (mGroupList == null || position <= 0 || position >= mGroupList.size() || isDefaultId(id)) return;

            // The flag is set only when the removal reports success, but the list is reloaded in
            // either case.
            if (WatchlistResource.getInstance().removeWatchlist(id)) {
                mModifiedFlag = true;
            }
            initGroupList();
            mManageRecyclerAdapter.notifyDataSetChanged();
        });
        mBuilder.setNegativeButton(R.string.coinjinja_watchlist_manage_cancel, (dialog1, which) -> dialog1.cancel());
        mBuilder.show();
    }

    // endregion

    private boolean isDefaultId(final int id) {
        // Ids 0 and 1000 count as default: such rows have a disabled name editor, no delete button
        // and no delete path.
        return (id == 0) || (1000 == id);
    }

    private void addNewWatchlist(final String name) {
        // TextUtils.isEmpty checks only for null or zero length, so a name made only of spaces is
        // accepted as typed.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.coinjinja_watchlist_error_empty_name, Toast.LENGTH_SHORT).show();
        } else {
            mModifiedFlag = true;
            WatchlistResource.getInstance().addWatchlist(name);
            // Reloading from WatchlistResource shows the new watchlist wherever the resource
            // placed it.
            initGroupList();
            mManageRecyclerAdapter.notifyDataSetChanged();
        }
    }

    // region Recycler adapter

    public class ManageRecyclerAdapter extends RecyclerView.Adapter<ManageRecyclerAdapter.RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            // The count includes the header row, so with no stored watchlists it is 1.
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_watchlist_manage, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {
            final TagData group = getItem(position);
            // The drag callback reads this position tag to keep the header fixed at the top.
            viewHolder.itemView.setTag(position);

            // A null entry is also drawn as the header.
            if (group == null || HEADER_ROW_ID == group.id) {
                viewHolder.groupHeaderLayout.setVisibility(View.VISIBLE);
                viewHolder.groupRowLayout.setVisibility(View.GONE);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.groupHeaderLayout.findViewById(R.id.add_group_layout).setOnClickListener((View v) -> showAddDialog());
                return;
            }

            final int id = group.id;
            viewHolder.groupHeaderLayout.setVisibility(View.GONE);
            viewHolder.groupRowLayout.setVisibility(View.VISIBLE);

            viewHolder.groupName.setText(group.name);
            viewHolder.groupName.setFilters(inputFilters);
            // Default watchlists get a disabled editor, so they cannot be renamed.
            viewHolder.groupName.setEnabled(!isDefaultId(id));
            viewHolder.groupName.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
                boolean handled = false;
                // Only the Done action is handled; other editor actions return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    v.performClick();
                    String newName = viewHolder.groupName.getText().toString();
                    if (TextUtils.isEmpty(newName)) {
                        Toast.makeText(ManageActivity.this, R.string.coinjinja_watchlist_error_empty_name, Toast.LENGTH_SHORT).show();
                    } else {
                        // Nothing is saved when the name is unchanged, and the keyboard is hidden
                        // only after a save.
                        if ((id > 0) && !isDefaultId(id) && !newName.equals(group.name)) {
                            group.name = newName;
                            mModifiedFlag = true;
                            WatchlistResource.getInstance().modifyWatchlistName(id, newName);

                            try {
                                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            } catch (Exception ignored) {}
                        }
                    }
                    // Done is consumed in every case, including when the empty-name toast is
                    // shown.
                    handled = true;
                }
                return handled;
            });

            View removeButton = viewHolder.groupDelete.findViewById(R.id.group_delete);
            removeButton.setBackground(mRemoveBg);
            // The click listener below checks for a default id again before opening the delete
            // dialog.
            viewHolder.groupDelete.setVisibility(isDefaultId(id) ? View.GONE : View.VISIBLE);
            viewHolder.groupDelete.setOnClickListener((View v) -> {
                if (!isDefaultId(id)) {
                    showDeleteDialog(position, id);
                }
            });

            View reorderView = viewHolder.groupRowLayout.findViewById(R.id.reorder);
            // ACTION_DOWN starts the drag at once and returns false, which leaves the event for
            // other handlers. ACTION_UP is consumed after performClick.
            reorderView.setOnTouchListener((View v, MotionEvent event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelper.startDrag(viewHolder);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    return true;
                }
                return false;
            });
        }

        /**
         * Each row inflates both the header layout and the watchlist layout, and onBindViewHolder
         * shows one and hides the other, so a recycled holder can serve either kind of row.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout groupHeaderLayout;
            RelativeLayout groupRowLayout;
            EditText groupName;
            RelativeLayout groupDelete;

            RecyclerViewHolder(View itemView) {
                super(itemView);
                groupHeaderLayout = (RelativeLayout) itemView.findViewById(R.id.watchlist_group_header);
                groupRowLayout = (RelativeLayout) itemView.findViewById(R.id.watchlist_group_row);

                groupName = (EditText) itemView.findViewById(R.id.group_name);
                groupDelete = (RelativeLayout) itemView.findViewById(R.id.delete_layout);
            }
        }

        /**
         * There is no bounds check, so position must be below getItemCount.
         */
        private TagData getItem(int position) {
            return mGroupList.get(position);
        }
    }

    // endregion

}
