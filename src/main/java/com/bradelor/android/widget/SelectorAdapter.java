/*
 * Binds plain strings to rows inflated from the layout given at construction and marks the single
 * selected index with a check icon. Items are added through ArrayAdapter's own methods, and
 * setSelectedIndex moves the mark.
 */
package com.bradelor.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;

/**
 * Single-choice rows for AlertDialog.Builder.setAdapter: each row shows its text in "title" and
 * the selected row shows "checked_icon".
 */
public class SelectorAdapter extends ArrayAdapter<String> {

    private final int mLayoutRes;
    /**
     * -1 matches no position, so no row is checked until an index is set.
     */
    private int mSelectedIndex = -1;

    public SelectorAdapter(Context context, @LayoutRes int layoutRes) {
        super(context, layoutRes);
        mLayoutRes = layoutRes;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        // Rebinds the visible rows so the check icon moves to the new index.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row still holds the previous row's text and icon state, so every field is set
        // again on each bind.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutRes, parent, false);
        TextView title = view.findViewById(R.id.title);
        title.setText(getItem(position));
        title.setTextColor(CoinResource.getInstance().getColorTextPrimary());
        view.findViewById(R.id.checked_icon).setVisibility(position == mSelectedIndex ? View.VISIBLE : View.GONE);
        return view;
    }
}
