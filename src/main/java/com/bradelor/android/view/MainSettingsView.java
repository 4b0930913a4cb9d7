/*
 * Builds the app's settings list and shows it in a RecyclerView. initSettings stores the context
 * and font scale, looks up the title for the current news language, fills a fixed list of Setting
 * entries and attaches the inner adapter. refreshSettings later reads the language again and
 * redraws the list. The adapter draws each entry either as a section header or as a row, and opens
 * SettingDetailActivity for rows that are neither sections nor switches. initSettings must run
 * first, because refreshSettings does nothing until the list view and adapter exist.
 */
package com.bradelor.android.view;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.setting.SettingDetailActivity;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.NewsResource;
import com.bradelor.android.datasource.Setting;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.utils.URLRouter;

import java.util.ArrayList;
import java.util.List;

public class MainSettingsView {

    private Context mContext;
    /**
     * Used to turn the sizes for the arrow width and section height into pixels.
     */
    private float mScaledDensity;
    private RecyclerView mSettingsListView;
    private SettingRecyclerAdapter mSettingRecyclerAdapter;

    /**
     * Display title of the news language, shown as the value of the language row.
     */
    private String mLanguage;
    private List<Setting> mSettings;

    public void initSettings(Context context, RecyclerView settingsListView) {
        this.mContext = context;
        this.mScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        String newsLanguage = NewsResource.getInstance().getNewsLanguage();
        mLanguage = CoinResource.getInstance().calcLanguageTitle(newsLanguage);

        mSettingsListView = settingsListView;
        // The list must be filled before the adapter is attached, because the adapter reads
        // mSettings directly.
        calcSettings();
        showSettings();
    }

    private void calcSettings() {
        mSettings = new ArrayList<>();
        // Section entry with an empty title; bindSettingSection gives it zero height.
        mSettings.add(new Setting("", "", true, "", "", false, false));
        // watchlist
        mSettings.add(new Setting("watchlist", "watchlist", false, "", "", false, false));

        // notifications
        mSettings.add(new Setting("notifications", "notifications", false, "", "", false, false));
        // news_language
        mSettings.add(new Setting("news_language", "news_language", false, "language", "", false, false));
        // Each entry's title is also the key for its display strings and for the setting_key extra
        // sent on click.
        mSettings.add(new Setting("advanced", "advanced", false, "", "", false, true));

        // about
        mSettings.add(new Setting("about", "", true, "", "", false, false));
        mSettings.add(new Setting("official_account", "official_account", false, "", "", false, true));

        // marker
        mSettings.add(new Setting("", "", true, "", "", false, true));

    }

    private void showSettings() {
        mSettingsListView.setHasFixedSize(false);
        mSettingsListView.setVerticalScrollBarEnabled(false);
        mSettingsListView.setVerticalFadingEdgeEnabled(false);
        mSettingsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mSettingRecyclerAdapter = new SettingRecyclerAdapter();
        mSettingsListView.setAdapter(mSettingRecyclerAdapter);
        mSettingRecyclerAdapter.notifyDataSetChanged();
    }

    public void refreshSettings() {
        // Before initSettings has run, both fields are null and the call does nothing.
        if (mSettingsListView != null && mSettingRecyclerAdapter != null) {
            String newsLanguage = NewsResource.getInstance().getNewsLanguage();
            mLanguage = CoinResource.getInstance().calcLanguageTitle(newsLanguage);
            // Rebinds every row so the language row picks up the new mLanguage.
            mSettingRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public class SettingRecyclerAdapter extends RecyclerView.Adapter<SettingRecyclerAdapter.RecyclerViewHolder> {

        @Override
        public int getItemCount() {
            // mSettings is null before calcSettings runs, which gives an empty list.
            return mSettings == null ? 0 : mSettings.size();
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_row, parent, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

            final Setting setting = getItem(position);

            if (setting.section) {
                bindSettingSection(holder, setting);

            } else {
                bindSettingRow(holder, setting);
            }

            // Only plain rows navigate. The entry's title is passed as the "setting_key" extra.
            holder.settingLayout.setOnClickListener(v -> {
                if (!setting.section
                        && !setting.isSwitch) {

                    Intent intent = new Intent(mContext, SettingDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("setting_key", setting.title);
                    URLRouter.getInstance().startActivity(intent);
                }
            });
        }

        /**
         * Every view's visibility is set on each bind, because RecyclerView reuses holders that
         * may last have drawn a section.
         */
        private void bindSettingRow(RecyclerViewHolder holder, Setting setting) {
            holder.settingSection.setVisibility(View.GONE);
            holder.sectionDivider.setVisibility(View.GONE);
            holder.settingTitleLayout.setVisibility(View.VISIBLE);
            holder.settingStyleLayout.setVisibility(View.GONE);
            holder.titleDivider.setVisibility(View.VISIBLE);
            // The divider under a row is hidden when the entry is flagged as last.
            holder.marginDivider.setVisibility(setting.isLast ? View.GONE : View.VISIBLE);
            holder.settingSwitch.setVisibility(setting.isSwitch ? View.VISIBLE : View.GONE);

            // angle right image
            int angleWidth = 0;
            // Switch rows get a zero-width arrow, which hides it even though it stays VISIBLE.
            // Other rows get 20 scaled units, e.g. a scaledDensity of 3.0 gives round(60.5) = 61
            // px.
            if(!setting.isSwitch) {
                angleWidth = Math.round(20 * mScaledDensity + 0.5f);
            }
            holder.angleRight.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams angleLayoutParams = (RelativeLayout.LayoutParams) holder.angleRight.getLayoutParams();
            angleLayoutParams.width = angleWidth;
            holder.angleRight.setLayoutParams(angleLayoutParams);

            holder.settingValue.setVisibility(View.VISIBLE);
            // The value is cleared first so a recycled holder does not keep old text; only an
            // entry whose value is "language" shows mLanguage.
            holder.settingValue.setText("");
            if ("language".equalsIgnoreCase(setting.value)) {
                holder.settingValue.setText(mLanguage);
                holder.settingValue.setAlpha(1f);
            }
            holder.settingTitle.setText(StringUtils.getTextBySettingTitle(mContext, setting.title));
            String subTitle = StringUtils.getTextBySettingSubTitle(mContext, setting.title);
            // Rows without a subtitle string hide that view.
            if(TextUtils.isEmpty(subTitle)) {
                holder.settingSubTitle.setText("");
                holder.settingSubTitle.setVisibility(View.GONE);
            } else {
                holder.settingSubTitle.setText(subTitle);
                holder.settingSubTitle.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Turns the holder into a section header. Only the section text stays visible, plus its
         * divider unless the entry is last.
         */
        private void bindSettingSection(RecyclerViewHolder holder, Setting setting) {
            holder.settingSection.setVisibility(View.VISIBLE);
            holder.sectionDivider.setVisibility(setting.isLast ? View.GONE : View.VISIBLE);
            holder.settingTitleLayout.setVisibility(View.GONE);
            holder.settingStyleLayout.setVisibility(View.GONE);
            holder.titleDivider.setVisibility(View.GONE);
            holder.marginDivider.setVisibility(View.GONE);
            holder.settingSwitch.setVisibility(View.GONE);
            holder.angleRight.setVisibility(View.GONE);
            holder.settingValue.setVisibility(View.GONE);
            RelativeLayout.LayoutParams sectionLayoutParams = (RelativeLayout.LayoutParams) holder.settingSection.getLayoutParams();
            // section title
            int sectionHeight = 0;
            // Sections with an empty title get height 0. Titled ones get 32 scaled units, e.g. a
            // scaledDensity of 2.0 gives round(64.5) = 65 px.
            if(!TextUtils.isEmpty(setting.title)) {
                sectionHeight = Math.round(32 * mScaledDensity + 0.5f);
            }
            sectionLayoutParams.height = sectionHeight;
            holder.settingSection.setLayoutParams(sectionLayoutParams);
            holder.settingSection.setGravity(Gravity.BOTTOM);
            holder.settingSection.setText(StringUtils.getTextBySettingTitle(mContext, setting.title));
        }

        private Setting getItem(int position) {
            return mSettings.get(position);
        }

        /**
         * Looks up the row's child views once per inflated row, so later binds do not search the
         * view tree again.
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
            ImageView angleRight;

            RecyclerViewHolder(View itemView) {
                super(itemView);

                settingLayout = (RelativeLayout) itemView.findViewById(R.id.setting_layout);
                settingTitleLayout = (RelativeLayout) itemView.findViewById(R.id.setting_title_layout);
                settingStyleLayout = (RelativeLayout) itemView.findViewById(R.id.setting_style_layout);
                settingTitle = (TextView) itemView.findViewById(R.id.setting_title);
                settingSubTitle = (TextView) itemView.findViewById(R.id.setting_sub_title);
                settingSection = (TextView) itemView.findViewById(R.id.setting_section);
                titleDivider = itemView.findViewById(R.id.setting_title_divider);
                marginDivider = itemView.findViewById(R.id.setting_divider_margin);
                sectionDivider = itemView.findViewById(R.id.setting_section_divider);
                settingValue = (TextView) itemView.findViewById(R.id.setting_value);
                settingSwitch = (Switch) itemView.findViewById(R.id.setting_switch);
                angleRight = (ImageView) itemView.findViewById(R.id.setting_angle_right);
            }
        }
    }


}
