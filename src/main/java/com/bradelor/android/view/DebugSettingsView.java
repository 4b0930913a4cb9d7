/*
 * Sets up a small debug screen in a RecyclerView from a fixed list of seven Setting entries, some
 * shown as text inputs and others as tappable rows. initSettings must run first: it stores the
 * activity and context, builds the list and attaches the adapter. The adapter chooses an input
 * layout or a row layout for each entry. Input rows copy their text into the shared mTagName and
 * mScreenName fields through a TextWatcher. Tapping an action row reads those fields to subscribe
 * to or unsubscribe from a notification topic through MainApplication, or to open a React Native
 * screen, and a toast reports whether it worked.
 */
package com.bradelor.android.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.MainApplication;
import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Setting;
import com.bradelor.android.react.utils.ReactNativeUtils;
import com.bradelor.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that the inner adapter reads and writes; one instance serves one RecyclerView.
 */
public class DebugSettingsView {
    private Activity mActivity;
    private Context mContext;
    /**
     * Converts the 32-unit header height in bindSettingSection into pixels.
     */
    private float mScaledDensity;

    /**
     * Order matters here, because getItemViewType and onBindViewHolder index this list by adapter
     * position.
     */
    private List<Setting> mSettings;

    /**
     * Both fields are filled only by the input rows' watchers and read only by the row click
     * handler, so they hold whatever text was last entered.
     */
    private String mTagName;
    private String mScreenName;

    public void initSettings(Activity activity, Context context, RecyclerView recyclerView) {
        mActivity = activity;
        mContext = context;
        mScaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
        // The list must exist before the adapter is attached; otherwise getItemCount falls back to
        // 0 and nothing is shown.
        calcSettings();
        showSettings(recyclerView);
    }

    private void calcSettings() {
        // Resets the inputs. They stay empty until a watcher fires, either from typing or from a
        // non-empty Setting value being set during binding.
        mTagName = "";
        mScreenName = "";
        mSettings = new ArrayList<>();
        mSettings.add(new Setting("Subscribe Notification Tag","",true,"","",false, false));
        mSettings.add(new Setting("Tag Name","input",false,"","",false, false));
        mSettings.add(new Setting("Subscribe","subscribe",false,"","",false, false));
        mSettings.add(new Setting("Unsubscribe","unsubscribe",false,"","",false, true));
        mSettings.add(new Setting("Open RN Screen","",true,"","",false, false));
        mSettings.add(new Setting("Screen Name","input",false,"EventGem","",false, false));
        mSettings.add(new Setting("Open","open",false,"","",false, true));
    }

    private void showSettings(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setVerticalFadingEdgeEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        SettingRecyclerAdapter mAdapter = new SettingRecyclerAdapter();
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Serves two view types over mSettings: editable inputs and plain rows, which double as
     * section headers or action buttons.
     */
    public class SettingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * One holder type covers both headers and rows, so the bind methods must set the
         * visibility of every shared view on each bind.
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

        class InputViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            EditText inputText;
            /**
             * The holder keeps its current watcher so a recycled holder can detach it before it is
             * bound to another entry.
             */
            TextWatcher watcher;

            InputViewHolder(View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.setting_title);
                inputText = itemView.findViewById(R.id.setting_input);
            }
        }

        @Override
        public int getItemCount() {
            // Guards against the adapter being queried before calcSettings has built the list.
            return mSettings == null ? 0 : mSettings.size();
        }

        @Override
        public int getItemViewType(int position) {
            Setting setting = getItem(position);
            // Type 0 selects the input layout and type 1 the row layout. Only entries that are not
            // sections and whose action is "input" get type 0.
            if (!setting.section && "input".equals(setting.action)) {
                return 0;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            if(viewType == 1) {
                v = inflater.inflate(R.layout.item_setting_row, parent, false);
                return new RecyclerViewHolder(v);
            } else {
                v = inflater.inflate(R.layout.item_setting_input, parent, false);
                return new InputViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Setting setting = getItem(position);

            if(holder instanceof InputViewHolder) {
                final InputViewHolder vh = (InputViewHolder) holder;
                vh.label.setText(setting.title);
                // Without this removal, a recycled holder would keep its old watcher, and a single
                // edit could then update both mTagName and mScreenName.
                if (vh.watcher != null) {
                    vh.inputText.removeTextChangedListener(vh.watcher);
                }
                // The watcher is attached before setText, so a preset value reaches the shared
                // field and recolours the label right away.
                vh.watcher = textWatcher(vh, setting.title);
                vh.inputText.addTextChangedListener(vh.watcher);
                if (!TextUtils.isEmpty(setting.value)) {
                    vh.inputText.setText(setting.value);
                }
            } else {
                RecyclerViewHolder vh = (RecyclerViewHolder) holder;
                if (setting.section) {
                    bindSettingSection(vh, setting);
                } else {
                    bindSettingRow(vh, setting);
                }

                // Rebinding replaces the listener. The lambda captures the entry for this
                // position.
                vh.settingLayout.setOnClickListener(view -> {
                    hideKeyboard();
                    // Section headers and switch rows do nothing on click except hide the
                    // keyboard.
                    if (!setting.section && !setting.isSwitch) {
                        boolean bRet = false;
                        if (null != mActivity) {
                            Application application = mActivity.getApplication();
                            if (application instanceof MainApplication) {
                                // The current tag text is passed as it is, even when empty. Any
                                // exception from subscribeTopic is counted as a failure.
                                if ("subscribe".equals(setting.action)) {
                                    try {
                                        bRet = ((MainApplication) application).subscribeTopic(true, mTagName);
                                    } catch (Exception e) {
                                        bRet = false;
                                    }
                                } else if ("unsubscribe".equals(setting.action)) {
                                    try {
                                        bRet = ((MainApplication) application).subscribeTopic(false, mTagName);
                                    } catch (Exception e) {
                                        bRet = false;
                                    }
                                }
                            }
                            // This check sits outside the MainApplication test. A successful open
                            // returns early, so no toast is shown. With an empty Screen Name the
                            // code falls through with bRet false, so tapping Open shows "Open
                            // Failed!!!".
                            if ("open".equals(setting.action) && !TextUtils.isEmpty(mScreenName)) {
                                ReactNativeUtils.showTargetScreen(mActivity, mScreenName);
                                return;
                            }
                        }
                        // The message is built from the row title, for example "Subscribe
                        // Succeed!!!" or "Unsubscribe Failed!!!".
                        if (!bRet) {
                            Toast.makeText(mActivity, setting.title + " Failed!!!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, setting.title + " Succeed!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        private TextWatcher textWatcher(InputViewHolder vh, String title) {
            return new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String input = s.toString();
                    // The target field is chosen by matching the entry title, ignoring case. An
                    // input with any other title only recolours its label.
                    if ("Tag Name".equalsIgnoreCase(title)) {
                        mTagName = input;
                    } else if ("Screen Name".equalsIgnoreCase(title)) {
                        mScreenName = input;
                    }

                    // The label turns the brand colour while the field holds text and returns to
                    // the primary text colour once it is cleared.
                    if (TextUtils.isEmpty(input)) {
                        vh.label.setTextColor(CoinResource.getInstance().getColorTextPrimary());
                    } else {
                        vh.label.setTextColor(CoinResource.getInstance().getColorByCurrentTheme(R.attr.coin_jinja_brand));
                    }
                }
            };
        }

        /**
         * Configures a holder as a normal row. Every view is reset here because the same holder
         * may have been a section header before.
         */
        private void bindSettingRow(final RecyclerViewHolder vh, Setting setting) {
            vh.settingSection.setVisibility(View.GONE);

            vh.sectionDivider.setVisibility(View.GONE);
            vh.settingTitleLayout.setVisibility(View.VISIBLE);
            vh.settingStyleLayout.setVisibility(View.GONE);

            vh.titleDivider.setVisibility(View.VISIBLE);
            // The divider is hidden for the entry marked last in its group.
            vh.marginDivider.setVisibility(setting.isLast ? View.GONE : View.VISIBLE);

            vh.settingSwitch.setVisibility(setting.isSwitch ? View.VISIBLE : View.GONE);

            vh.arrowRight.setVisibility(View.VISIBLE);
            // A zero width keeps the arrow VISIBLE but makes it take up no space, so it does not
            // show.
            RelativeLayout.LayoutParams arrowRightLp = (RelativeLayout.LayoutParams) vh.arrowRight.getLayoutParams();
            arrowRightLp.width = 0;
            vh.arrowRight.setLayoutParams(arrowRightLp);
            vh.settingValue.setVisibility(View.VISIBLE);
            vh.settingValue.setText("");

            // The shown title and subtitle come from StringUtils lookups keyed by the entry title.
            // When the subtitle lookup is empty, its view is removed from the layout.
            vh.settingTitle.setText(StringUtils.getTextBySettingTitle(mContext, setting.title));
            String subTitle = StringUtils.getTextBySettingSubTitle(mContext, setting.title);
            if (TextUtils.isEmpty(subTitle)) {
                vh.settingSubTitle.setText("");
                vh.settingSubTitle.setVisibility(View.GONE);
            } else {
                vh.settingSubTitle.setText(subTitle);
                vh.settingSubTitle.setVisibility(View.VISIBLE);
            }
            // Only the three action rows get a centred title.
            if ("subscribe".equals(setting.action)
                    || "unsubscribe".equals(setting.action)
                    || "open".equals(setting.action)) {
                vh.settingTitle.setGravity(Gravity.CENTER);
            }
        }

        /**
         * Configures a holder as a section header: only the section label and, unless this is the
         * last entry, its divider are shown.
         */
        private void bindSettingSection(RecyclerViewHolder vh, Setting setting) {
            vh.settingSection.setVisibility(View.VISIBLE);

            vh.sectionDivider.setVisibility(setting.isLast ? View.GONE : View.VISIBLE);
            vh.settingTitleLayout.setVisibility(View.GONE);
            vh.settingStyleLayout.setVisibility(View.GONE);

            vh.titleDivider.setVisibility(View.GONE);
            vh.marginDivider.setVisibility(View.GONE);

            vh.settingSwitch.setVisibility(View.GONE);

            vh.arrowRight.setVisibility(View.GONE);
            vh.settingValue.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.settingSection.getLayoutParams();
            int height = 0;
            if (!TextUtils.isEmpty(setting.title)) {
                // Converts 32 units to pixels. At a scaledDensity of 2.0, 32 × 2.0 + 0.5 = 64.5,
                // which rounds to 65 px. An empty title gives height 0, which collapses the
                // header.
                height = Math.round(32 * mScaledDensity + 0.5f);
            }
            params.height = height;
            vh.settingSection.setLayoutParams(params);
            // Bottom gravity places the header text just above the rows that follow it.
            vh.settingSection.setGravity(Gravity.BOTTOM);

            String title = StringUtils.getTextBySettingTitle(mContext, setting.title);
            vh.settingSection.setText(title);
        }

        private Setting getItem(int position) {
            return mSettings.get(position);
        }
    }

    /**
     * Called on every row tap so the keyboard opened by an input field closes before the action
     * runs.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = mActivity.getCurrentFocus();

        if (null == v) {
            // When nothing has focus, a new unattached View is used; it has no window token, so
            // the hide request may do nothing.
            v = new View(mActivity);
        }

        if (inputManager != null) {
            try {
                // Any exception from the input method service is ignored, so a failure to hide the
                // keyboard never stops the click handler.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

}
