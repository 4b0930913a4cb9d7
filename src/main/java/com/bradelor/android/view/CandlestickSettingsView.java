/*
 * Shows a short list of candlestick chart settings in a RecyclerView and lets the user choose
 * which indicator each of two sub-chart slots displays. initSettings must run first: it stores the
 * activity, context and font density, reads each slot's current indicator code from
 * ReactNativeSource, builds the rows and attaches the adapter. The adapter binds each row either
 * as a section header or as a titled value row. Tapping a sub-indicator row opens a single-choice
 * dialog for that slot, which is built once and then reused. A pick saves a changed code back to
 * ReactNativeSource and sends a chart_params_updated notification.
 */
package com.bradelor.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Setting;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.react.utils.ReactNativeSource;
import com.bradelor.android.utils.DialogUtils;
import com.bradelor.android.utils.LogUtils;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.widget.SelectorAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CandlestickSettingsView {

    private Context mContext;
    private Activity mActivity;
    private float mScaledDensity;
    /**
     * Rows in display order, filled by calcSettings; the adapter reads this list directly.
     */
    private List<Setting> mSettings;
    private AlertDialog mSelector1;
    private AlertDialog mSelector2;
    private SelectorAdapter mSelectorAdapter1;
    private SelectorAdapter mSelectorAdapter2;
    /**
     * Indicator codes (first column of SUB_INDICATORS) currently chosen for slot 1 and slot 2; the
     * adapter's dialog handlers update them.
     */
    private int mSubIndicator1;
    private int mSubIndicator2;
    /**
     * Table of {indicator code, string resource}; its list order is also the row order in both
     * selection dialogs, so code 0 is row 0 and code -1 (the hide entry) is the last row, index 5.
     */
    private final List<Integer[]> SUB_INDICATORS = Arrays.asList(
            new Integer[]{0, R.string.coinjinja_klines_series_vol},
            new Integer[]{1, R.string.coinjinja_klines_series_macd},
            new Integer[]{2, R.string.coinjinja_klines_series_kdj},
            new Integer[]{3, R.string.coinjinja_klines_series_rsi},
            new Integer[]{4, R.string.coinjinja_klines_series_boll},
            new Integer[]{-1, R.string.coinjinja_klines_series_hide}
    );

    /**
     * Both ReactNativeSource reads happen before the rows are bound, so the first bind already
     * shows the saved choices.
     */
    public void initSettings(Activity activity, Context context, RecyclerView recyclerView) {
        mActivity = activity;
        mContext = context;
        mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        mSubIndicator1 = ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(1);
        mSubIndicator2 = ReactNativeSource.getInstance().getKlinesChartPositionBySubIndex(2);
        // Must run before showSettings, because the adapter's row count and binding read
        // mSettings.
        calcSettings();
        showSettings(recyclerView);
    }

    private void calcSettings() {
        mSettings = new ArrayList<>();
        // The action strings given to these rows must match the ones compared in onBindViewHolder
        // and calcIndicatorText; otherwise a row shows no value and ignores taps. A section entry
        // with an empty title is bound with zero height.
        mSettings.add(new Setting("", "", true, "", "", false, false));
        mSettings.add(new Setting("main_indicator", "main_indicator", false, "", "", false, false));
        mSettings.add(new Setting("sub_indicator1", "sub_indicator1", false, "", "", false, false));
        mSettings.add(new Setting("sub_indicator2", "sub_indicator2", false, "", "", false, true));
    }

    private void showSettings(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        SettingRecyclerAdapter adapter = new SettingRecyclerAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.RecyclerViewHolder> {

        /**
         * Before initSettings builds the list, the adapter reports no rows instead of failing on a
         * null list.
         */
        @Override
        public int getItemCount() {
            return null == mSettings ? 0 : mSettings.size();
        }

        @NonNull
        @Override
        public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_row, parent, false);
            return new RecyclerViewHolder(rowView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
            final Setting item = getItem(position);
            if (item.section) {
                bindSettingSection(holder, item);
            } else {
                bindSettingRow(holder, item);
            }
            // The listener is set again on every bind, so a recycled holder always acts for the
            // item now at its position. Taps on section and switch rows do nothing, chart_reset is
            // only logged, and main_indicator matches no branch, so only the two sub-indicator
            // rows open a dialog.
            holder.settingLayout.setOnClickListener(v -> {
                if (item.section || item.isSwitch) {
                    return;
                }
                if ("chart_reset".equals(item.action)) {
                    LogUtils.info("CandlestickSettings", item.action, null);
                    return;
                }
                if ("sub_indicator1".equals(item.action) || "sub_indicator2".equals(item.action)) {
                    modifySubIndicator(holder.settingValue, item.action);
                }
            });
        }

        private void bindSettingRow(RecyclerViewHolder holder, Setting item) {
            holder.settingSection.setVisibility(View.GONE);
            holder.sectionDivider.setVisibility(View.GONE);
            holder.settingTitleLayout.setVisibility(View.VISIBLE);
            holder.settingStyleLayout.setVisibility(View.GONE);
            holder.titleDivider.setVisibility(View.VISIBLE);
            // Only the last row hides its bottom margin divider, so the list does not end with a
            // stray line.
            holder.marginDivider.setVisibility(item.isLast ? View.GONE : View.VISIBLE);
            holder.settingSwitch.setVisibility(item.isSwitch ? View.VISIBLE : View.GONE);
            holder.arrowRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) holder.arrowRight.getLayoutParams();
            // Switch rows keep the arrow view but give it zero width, so it takes no space. Other
            // rows get 16 scaled pixels, e.g. scaledDensity 3.0 gives Math.round(48.5) = 49 px.
            arrowParams.width = item.isSwitch ? 0 : Math.round(16 * mScaledDensity + 0.5f);
            holder.arrowRight.setLayoutParams(arrowParams);

            holder.settingValue.setVisibility(View.VISIBLE);
            // Cleared first so a recycled holder never keeps the previous row's value; only the
            // indicator branches below set text again.
            holder.settingValue.setText("");
            holder.settingTitle.setText(StringUtils.getTextBySettingTitle(mContext, item.title));
            String subTitleString = StringUtils.getTextBySettingSubTitle(mContext, item.title);
            if (TextUtils.isEmpty(subTitleString)) {
                holder.settingSubTitle.setText("");
                holder.settingSubTitle.setVisibility(View.GONE);
            } else {
                holder.settingSubTitle.setText(subTitleString);
                holder.settingSubTitle.setVisibility(View.VISIBLE);
            }
            if ("main_indicator".equals(item.action)) {
                holder.settingValue.setText(calcIndicatorText(item.action));
                // The main indicator value is fixed (always the MA string) and tapping it does
                // nothing, so it is drawn at 60% opacity, while the tappable sub-indicator values
                // use full opacity.
                holder.settingValue.setAlpha(0.6f);
            } else if ("sub_indicator1".equals(item.action) || "sub_indicator2".equals(item.action)) {
                holder.settingValue.setText(calcIndicatorText(item.action));
                holder.settingValue.setAlpha(1f);
            } else if ("chart_reset".equals(item.action)) {
                holder.settingTitle.setGravity(Gravity.CENTER);
            }
        }

        /**
         * Resolves the label shown on the right of a row: the MA string for the main row, the
         * current code's label for each sub row, and "" for any other action.
         */
        private String calcIndicatorText(String action) {
            if ("main_indicator".equals(action)) {
                return mContext.getString(R.string.coinjinja_klines_series_ma);
            }
            if ("sub_indicator1".equals(action)) {
                return getIndicatorTextByPosition(mSubIndicator1);
            }
            if ("sub_indicator2".equals(action)) {
                return getIndicatorTextByPosition(mSubIndicator2);
            }
            return "";
        }

        /**
         * Takes an indicator code, not a list index, and scans the table for it. Code -1 resolves
         * to the hide label, and a code that is not in the table gives "". Comparing an Integer
         * element to the int argument unboxes it, so values are compared rather than object
         * identity.
         */
        private String getIndicatorTextByPosition(int indicator) {
            for (Integer[] subIndicator : SUB_INDICATORS) {
                if (subIndicator[0] == indicator && subIndicator[1] > 0) {
                    return mContext.getString(subIndicator[1]);
                }
            }
            return "";
        }

        /**
         * Converts an indicator code to its dialog row index, e.g. code 3 gives 3 and code -1
         * gives 5. An unknown code such as 7 also gives 5, the last row, so the dialog marks the
         * hide entry.
         */
        private int parseIndicatorToPosition(int indicator) {
            int position = 0;
            for (Integer[] subIndicator : SUB_INDICATORS) {
                if (subIndicator[0] == indicator) {
                    return position;
                }
                ++position;
            }
            return SUB_INDICATORS.size() - 1;
        }

        /**
         * Inverse of parseIndicatorToPosition for valid rows. Indexes outside 0..5 map to -1, the
         * hide code.
         */
        private int parsePositionToIndicator(int position) {
            if (position < 0 || position > (SUB_INDICATORS.size() - 1)) {
                return -1;
            }
            return SUB_INDICATORS.get(position)[0];
        }

        private void modifySubIndicator(TextView settingValue, String action) {
            if ("sub_indicator1".equals(action)) {
                modifySubIndicator1(settingValue);
            } else if ("sub_indicator2".equals(action)) {
                modifySubIndicator2(settingValue);
            }
        }

        /**
         * The current row index is computed on every call so that the reused dialog marks the
         * present choice. The dialog, its adapter and its click handler are created only on the
         * first call, so the handler keeps writing to the settingValue passed in on that call.
         */
        private void modifySubIndicator1(TextView settingValue) {
            int index = parseIndicatorToPosition(mSubIndicator1);
            if (null == mSelector1) {
                CoinResource resource = CoinResource.getInstance();
                int textColor = resource.getColorTextPrimary();
                int sectionSize = SUB_INDICATORS.size();
                String[] items = new String[sectionSize];
                for (int i = 0; i < sectionSize; ++i) {
                    // Labels are built in table order, so a dialog position is the same as a
                    // SUB_INDICATORS index, which parsePositionToIndicator depends on.
                    items[i] = getIndicatorTextByPosition(SUB_INDICATORS.get(i)[0]);
                }
                // 16 scaled pixels of title padding, e.g. scaledDensity 2.0 gives 32 px; the
                // bottom padding is 0, so the list starts directly under the title.
                int padding = Math.round(mActivity.getResources().getDisplayMetrics().scaledDensity * 16);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                TextView title = new TextView(mContext);
                title.setText(R.string.coinjinja_selector);
                title.setTextSize(18);
                title.setPadding(padding, padding, padding, 0);
                title.setTextColor(textColor);
                ResourcesUtils.setTextAppearance(title, mContext, R.style.roboto_medium_textview);
                builder.setCustomTitle(title);

                mSelectorAdapter1 = new SelectorAdapter(mContext, R.layout.item_selector_row);
                mSelectorAdapter1.addAll(items);
                // No builder listener is given. Selection is handled by the ListView listener set
                // after create(), which replaces the list's click handling, so that handler has to
                // dismiss the dialog itself.
                builder.setAdapter(mSelectorAdapter1, null);
                mSelector1 = builder.create();
                ListView listView = mSelector1.getListView();
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The code is changed, displayed and saved only when a different row is
                    // picked. Refreshing the adapter, sending the notification and dismissing
                    // happen on every pick, including re-picking the current entry.
                    if (position != parseIndicatorToPosition(mSubIndicator1)) {
                        mSubIndicator1 = parsePositionToIndicator(position);
                        settingValue.setText(getIndicatorTextByPosition(mSubIndicator1));
                        ReactNativeSource.getInstance().setKlinesChartPositionBySubIndex(1, mSubIndicator1);
                    }
                    mSelectorAdapter1.notifyDataSetChanged();
                    NotificationManager.sendNotification(mContext, "chart_params_updated");
                    mSelector1.dismiss();
                });
                listView.setDivider(ContextCompat.getDrawable(mActivity, R.drawable.alert_setup_divider));
            }
            // Set before each show so the highlighted row matches mSubIndicator1, even if the code
            // was changed elsewhere since the last opening.
            mSelectorAdapter1.setSelectedIndex(index);
            mSelector1.show();
            DialogUtils.updateDialogBgColor(mSelector1, R.attr.coin_jinja_bg_float);
        }

        /**
         * Same flow as modifySubIndicator1 for slot 2, with its own dialog, adapter and field, and
         * saved under sub index 2.
         */
        private void modifySubIndicator2(TextView settingValue) {
            int index = parseIndicatorToPosition(mSubIndicator2);
            if (null == mSelector2) {
                CoinResource resource = CoinResource.getInstance();
                int textColor = resource.getColorTextPrimary();
                int sectionSize = SUB_INDICATORS.size();
                String[] items = new String[sectionSize];
                for (int i = 0; i < sectionSize; ++i) {
                    items[i] = getIndicatorTextByPosition(SUB_INDICATORS.get(i)[0]);
                }
                int padding = Math.round(mActivity.getResources().getDisplayMetrics().scaledDensity * 16);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                TextView title = new TextView(mContext);
                title.setText(R.string.coinjinja_selector);
                title.setTextSize(18);
                title.setPadding(padding, padding, padding, 0);
                title.setTextColor(textColor);
                ResourcesUtils.setTextAppearance(title, mContext, R.style.roboto_medium_textview);
                builder.setCustomTitle(title);

                mSelectorAdapter2 = new SelectorAdapter(mContext, R.layout.item_selector_row);
                mSelectorAdapter2.addAll(items);
                builder.setAdapter(mSelectorAdapter2, null);
                mSelector2 = builder.create();
                ListView listView = mSelector2.getListView();
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    if (position != parseIndicatorToPosition(mSubIndicator2)) {
                        mSubIndicator2 = parsePositionToIndicator(position);
                        settingValue.setText(getIndicatorTextByPosition(mSubIndicator2));
                        ReactNativeSource.getInstance().setKlinesChartPositionBySubIndex(2, mSubIndicator2);
                    }
                    mSelectorAdapter2.notifyDataSetChanged();
                    NotificationManager.sendNotification(mContext, "chart_params_updated");
                    mSelector2.dismiss();
                });
                listView.setDivider(ContextCompat.getDrawable(mActivity, R.drawable.alert_setup_divider));
            }
            mSelectorAdapter2.setSelectedIndex(index);
            mSelector2.show();
            DialogUtils.updateDialogBgColor(mSelector2, R.attr.coin_jinja_bg_float);
        }

        /**
         * Hides every part of a value row and shows only the section label. An empty title gives
         * zero height, which makes the first row an invisible spacer. Otherwise the height is 32
         * scaled pixels, e.g. scaledDensity 2.0 gives Math.round(64.5) = 65 px, with the text at
         * the bottom.
         */
        private void bindSettingSection(RecyclerViewHolder holder, Setting item) {
            holder.settingSection.setVisibility(View.VISIBLE);
            holder.sectionDivider.setVisibility(item.isLast ? View.GONE : View.VISIBLE);
            holder.settingTitleLayout.setVisibility(View.GONE);
            holder.settingStyleLayout.setVisibility(View.GONE);
            holder.titleDivider.setVisibility(View.GONE);
            holder.marginDivider.setVisibility(View.GONE);
            holder.settingSwitch.setVisibility(View.GONE);
            holder.arrowRight.setVisibility(View.GONE);
            holder.settingValue.setVisibility(View.GONE);
            RelativeLayout.LayoutParams sectionParams = (RelativeLayout.LayoutParams) holder.settingSection.getLayoutParams();
            sectionParams.height = TextUtils.isEmpty(item.title) ? 0 : Math.round(32 * mScaledDensity + 0.5f);
            holder.settingSection.setLayoutParams(sectionParams);
            holder.settingSection.setGravity(Gravity.BOTTOM);
            holder.settingSection.setText(StringUtils.getTextBySettingTitle(mContext, item.title));
        }

        /**
         * No bounds check: this relies on RecyclerView only passing positions below getItemCount.
         */
        private Setting getItem(int position) {
            return mSettings.get(position);
        }

        /**
         * Looks up every child of item_setting_row once, so each bind only toggles visibility and
         * text on views it already holds.
         */
        class RecyclerViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout settingLayout;
            RelativeLayout settingTitleLayout;
            RelativeLayout settingStyleLayout;
            TextView settingTitle;
            TextView settingSubTitle;
            TextView settingSection;
            View titleDivider;
            View marginDivider;
            View sectionDivider;
            TextView settingValue;
            Switch settingSwitch;
            ImageView arrowRight;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                settingLayout = itemView.findViewById(R.id.setting_layout);
                settingTitleLayout = itemView.findViewById(R.id.setting_title_layout);
                settingStyleLayout = itemView.findViewById(R.id.setting_style_layout);
                settingTitle = itemView.findViewById(R.id.setting_title);
                settingSubTitle = itemView.findViewById(R.id.setting_sub_title);
                settingSection = itemView.findViewById(R.id.setting_section);
                titleDivider = itemView.findViewById(R.id.setting_title_divider);
                marginDivider = itemView.findViewById(R.id.setting_divider_margin);
                sectionDivider = itemView.findViewById(R.id.setting_section_divider);
                settingValue = itemView.findViewById(R.id.setting_value);
                settingSwitch = itemView.findViewById(R.id.setting_switch);
                arrowRight = itemView.findViewById(R.id.setting_arrow_right);
            }
        }
    }
}
