/*
 * Shows a drawer that lists exchanges in groups with sticky headers, and reports which exchange
 * the user taps. initSettings must run first because it creates the adapter. refreshSetting later
 * ends in calcExchangeSections, which hands its result to that adapter. refreshSetting re-reads
 * the theme colors and the exchange table from CoinResource, fills the title-to-icon and
 * title-to-code maps, and rebuilds the sections in this order: watchlist favorites, each non-empty
 * named group, then every exchange. The inner adapter reads the shared color fields and maps when
 * it binds rows, and a tap on a row passes the exchange title to the registered listener.
 */
package com.bradelor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.utils.FirebaseUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zakariya.stickyheaders.SectioningAdapter;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * The state below is rebuilt by refreshSetting. The adapter reads it on every bind, so rows take
 * the colors and maps from the latest refresh.
 */
public class WatchlistSettingDrawer extends RelativeLayout {
    private DisplayImageOptions mDisplayImageOptions;
    private int mColorBorder;
    private int mColorBgLevel2;
    private int mColorTextPrimary;
    private int mColorTextSecondary;
    /**
     * Both maps are keyed by the exchange title, not the code. Binding uses the icon map to find
     * the icon URL, and a row tap uses the code map for the analytics event.
     */
    private HashMap<String, String> mExchangeIcons;
    private HashMap<String, String> mExchangeCodes;
    private ExchangeAdapter mExchangeAdapter;
    private ExchangeSelectedListener mExchangeSelectedListener;

    public WatchlistSettingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Returning true consumes any touch that no child handled, so the touch is not passed up
        // to the parent behind the drawer.
        setOnTouchListener((v, motionEvent) -> true);

        // These options are shared by every icon load: disk caching, exact scaling, a 150 ms
        // fade-in, and RGB_565 bitmaps, which use 2 bytes per pixel instead of 4.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Call this after the layout's children exist and before refreshSetting. calcExchangeSections
     * hands its sections to mExchangeAdapter, which is still null until this method has run.
     */
    public void initSettings() {
        // An empty listener still makes the panel clickable, so taps on blank space are consumed
        // here.
        findViewById(R.id.setting_layout).setOnClickListener(v -> {
        });

        RecyclerView recyclerView = findViewById(R.id.exchange_list);
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(mExchangeAdapter = new ExchangeAdapter());
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void refreshSetting() {
        CoinResource coinResource = CoinResource.getInstance();

        // The colors are cached in fields because the adapter reads them when it binds rows. After
        // a theme change, refreshSetting has to run again, and its final setExchanges call
        // triggers the rebind.
        mColorBorder = coinResource.getColorByCurrentTheme(R.attr.coin_jinja_separator);
        mColorBgLevel2 = coinResource.getColorByCurrentTheme(R.attr.coin_jinja_bg_level2);
        mColorTextPrimary = coinResource.getColorTextPrimary();
        mColorTextSecondary = coinResource.getColorTextSecondary();

        HashMap<String, Integer> othersSetting = coinResource.getOthersSetting();

        int themeResourceId = R.style.AppTheme;
        // A DARK_MODE value of 1 selects AppTheme; any other value selects AppTheme_Light.
        if (othersSetting.get("DARK_MODE") == 1) {
            themeResourceId = R.style.AppTheme;
        } else {
            themeResourceId = R.style.AppTheme_Light;
        }

        // The theme set on the context applies to attributes resolved afterwards, such as views
        // inflated later.
        getContext().setTheme(themeResourceId);

        findViewById(R.id.setting_layout).setBackgroundColor(mColorBgLevel2);

        // Fresh maps are created so that titles missing from the current table do not keep old
        // icons or codes.
        mExchangeIcons = new HashMap<>();
        mExchangeCodes = new HashMap<String, String>();

        // getExchanges returns three parallel lists where index i describes the same exchange:
        // title, icon URL and code. If two entries share a title, the later index wins in both
        // maps.
        List<List<String>> exchanges = coinResource.getExchanges();
        List<String> exchangeTitles = exchanges.get(0);
        List<String> exchangeIcons = exchanges.get(1);
        List<String> exchangeCodes = exchanges.get(2);

        for (int i = 0; i < exchangeTitles.size(); i++) {
            mExchangeIcons.put(exchangeTitles.get(i), exchangeIcons.get(i));
            mExchangeCodes.put(exchangeTitles.get(i), exchangeCodes.get(i));
        }

        calcExchangeSections(exchangeTitles, exchangeCodes);
    }

    /**
     * Builds the section titles and the title lists for each section in matching order. Example:
     * watchlist codes [B, A] and group "X" holding [A, Z], where Z is not in the table, give
     * sections [favorites, X, exchanges] with lists [[B's title, A's title], [A's title], all
     * titles]. The favorites and group sections are left out when empty, but the all-exchanges
     * section is always added last.
     */
    private void calcExchangeSections(List<String> exchangeNames, List<String> exchangeCodes) {
        List<String> watchlistExchanges = filterExchangeCodes(
                WatchlistResource.getInstance().getWatchlistExchanges(), exchangeNames, exchangeCodes);
        List<String> sections = new ArrayList<>();
        List<List<String>> exchanges = new ArrayList<>();

        if (watchlistExchanges.size() > 0) {
            sections.add(getContext().getString(R.string.coinjinja_tab_watchlist_favorites));
            exchanges.add(watchlistExchanges);
        }

        JSONObject groups = CoinResource.getInstance().getGroups();
        Iterator<String> iterator = groups.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONArray exchanges1 = groups.optJSONArray(key);
            // optJSONArray returns null when the value is not an array. Keys that are empty, not
            // arrays, or empty arrays are skipped before any filtering.
            if (!TextUtils.isEmpty(key) && (exchanges1 != null) && (exchanges1.length() > 0)) {
                List<String> filteredExchanges = filterExchangeCodes(exchanges1, exchangeNames, exchangeCodes);
                if (filteredExchanges.size() > 0) {
                    sections.add(key);
                    exchanges.add(filteredExchanges);
                }
            }
        }

        sections.add(getContext().getString(R.string.coinjinja_exchange));
        exchanges.add(exchangeNames);

        mExchangeAdapter.setExchanges(sections, exchanges);
    }

    /**
     * Turns codes into titles and keeps the order of the input codes. Empty entries and codes not
     * found in the table are dropped. If the table lists a code more than once, each matching
     * title is added. The cost is codes × exchanges comparisons.
     */
    private List<String> filterExchangeCodes(JSONArray exchangeCodes, List<String> exchangeNames, List<String> exchangeCodes1) {
        int length = exchangeCodes.length();
        List<String> exchanges = new ArrayList<>();

        int exchangeNum = exchangeNames.size();

        for (int i = 0; i < length; i++) {
            // optString turns a non-string entry into its text form, so it can still match a code.
            String exchange = exchangeCodes.optString(i);
            if (!TextUtils.isEmpty(exchange)) {
                for (int j = 0; j < exchangeNum; j++) {
                    if (exchange.equals(exchangeCodes1.get(j))) {
                        exchanges.add(exchangeNames.get(j));
                    }
                }
            }
        }

        return exchanges;
    }

    /**
     * Works the same way as the JSONArray version, but on the watchlist's list of codes.
     */
    private List<String> filterExchangeCodes(List<String> exchangeCodes, List<String> exchangeNames, List<String> exchangeCodes1) {
        List<String> exchanges = new ArrayList<>();

        int exchangeNum = exchangeNames.size();

        for (String exchangeCode : exchangeCodes) {
            if (!TextUtils.isEmpty(exchangeCode)) {
                for (int j = 0; j < exchangeNum; j++) {
                    if (exchangeCode.equals(exchangeCodes1.get(j))) {
                        exchanges.add(exchangeNames.get(j));
                    }
                }
            }
        }

        return exchanges;
    }

    public void setExchangeSelectedListener(ExchangeSelectedListener exchangeSelectedListener) {
        this.mExchangeSelectedListener = exchangeSelectedListener;
    }

    public interface ExchangeSelectedListener {
        void onExchangeSelected(String exchangeName);
    }

    /**
     * mSections and mExchanges are parallel lists, one title list per section. Both are null until
     * the first setExchanges call, so the size and lookup methods treat null as empty.
     */
    public class ExchangeAdapter extends SectioningAdapter {
        private List<String> mSections;
        private List<List<String>> mExchanges;

        void setExchanges(List<String> sections, List<List<String>> exchanges) {
            mSections = sections;
            mExchanges = exchanges;
            // Replaces both lists by reference, then rebinds every header and row.
            notifyAllSectionsDataSetChanged();
        }

        @Override
        public int getNumberOfSections() {
            return mSections == null ? 0 : mSections.size();
        }

        @Override
        public int getNumberOfItemsInSection(int sectionIndex) {
            // An out-of-range section index yields zero items instead of throwing.
            List<String> exchanges = (mExchanges == null || mExchanges.size() <= sectionIndex) ? null :
                    mExchanges.get(sectionIndex);

            return exchanges == null ? 0 : exchanges.size();
        }

        @Override
        public boolean doesSectionHaveHeader(int sectionIndex) {
            // Headers appear only when there is more than one section. When only the all-exchanges
            // section remains, the list shows with no header.
            return getNumberOfSections() > 1;
        }

        @Override
        public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watchlist_setting_header, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
            // The ghost header is a plain empty view that takes the header's place in the item
            // flow.
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new GhostHeaderViewHolder(view);
        }

        @Override
        public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watchlist_setting_item, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            String sectionText = (mSections == null || mSections.size() <= sectionIndex) ? null : mSections.get(sectionIndex);

            // If the title is empty, binding stops early, so a recycled header keeps its previous
            // text and colors.
            if (TextUtils.isEmpty(sectionText)) {
                return;
            }
            headerViewHolder.title.setText(sectionText);

            //theme
            headerViewHolder.itemView.setBackgroundColor(mColorBgLevel2);
            headerViewHolder.borderRow.setBackgroundColor(mColorBorder);
            headerViewHolder.title.setTextColor(mColorTextSecondary);
        }

        @Override
        public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            final String exchange = getItem(sectionIndex, itemIndex);

            if (TextUtils.isEmpty(exchange)) {
                return;
            }

            String exchangeIcon = mExchangeIcons.get(exchange);

            // The tag holds the icon URL from the last bind. A recycled row rebound to the same
            // URL skips the reload and avoids refading. A null tag, a non-String tag, or a
            // different URL starts a load.
            Object tag = itemViewHolder.icon.getTag();
            boolean isTagStr = (tag instanceof String);
            boolean isTagEqual = isTagStr && tag.equals(exchangeIcon);
            boolean displayImage = !isTagEqual;

            if (displayImage) {
                ImageViewAware imageAware = new ImageViewAware(itemViewHolder.icon, false);
                ImageLoader.getInstance().displayImage(exchangeIcon, imageAware, mDisplayImageOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed load clears the image and the tag, so the next bind retries
                        // instead of being skipped by the tag check above.
                        itemViewHolder.icon.setImageResource(android.R.color.transparent);
                        itemViewHolder.icon.setTag(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

            itemViewHolder.icon.setVisibility(View.VISIBLE);
            // The tag is set right after the load starts, so a later failure callback can still
            // clear it.
            itemViewHolder.icon.setTag(exchangeIcon);

            itemViewHolder.title.setText(exchange);

            // Each bind resets these views, so a recycled row never keeps settings from an earlier
            // bind.
            itemViewHolder.marginTop.setVisibility(View.GONE);
            itemViewHolder.marginBottom.setVisibility(View.GONE);

            itemViewHolder.borderRow.setVisibility(View.VISIBLE);
            itemViewHolder.checkedIcon.setVisibility(View.GONE);

            // A tap rebinds every row. It then logs the exchange code and notifies the listener,
            // but only when a listener is set; without one, the tap only rebinds.
            itemViewHolder.itemView.setOnClickListener(v -> {
                notifyDataSetChanged();

                if (null != mExchangeSelectedListener) {
                    FirebaseUtils.getInstance().logEvent("exchange_open_from_exchange_list",
                            "exchange_code", mExchangeCodes.get(exchange));
                    mExchangeSelectedListener.onExchangeSelected(exchange);
                }
            });

            //theme
            itemViewHolder.itemView.setBackgroundColor(mColorBgLevel2);
            itemViewHolder.borderRow.setBackgroundColor(mColorBorder);
            itemViewHolder.title.setTextColor(mColorTextPrimary);
        }


        /**
         * Returns null for a missing list or an out-of-range position, and onBindItemViewHolder
         * then skips the row.
         */
        private String getItem(int sectionIndex, int position) {
            List<String> exchanges = (mExchanges == null || mExchanges.size() <= sectionIndex) ? null :
                    mExchanges.get(sectionIndex);

            return exchanges == null || exchanges.size() <= position ? null : exchanges.get(position);
        }

        /**
         * The holder looks up its child views once per inflated header, so each bind avoids
         * repeated findViewById calls.
         */
        class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
            TextView title;
            View marginTop;
            View marginBottom;
            View borderRow;

            HeaderViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                marginTop = itemView.findViewById(R.id.margin_top);
                marginBottom = itemView.findViewById(R.id.margin_bottom);
                borderRow = itemView.findViewById(R.id.border_row);
            }
        }


        /**
         * The holder caches the row's child views. Binding sets their visibility and colors each
         * time.
         */
        class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
            ImageView icon;
            TextView title;
            View checkedIcon;
            View marginTop;
            View marginBottom;
            View borderRow;

            ItemViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                checkedIcon = itemView.findViewById(R.id.checked_icon);
                marginTop = itemView.findViewById(R.id.margin_top);
                marginBottom = itemView.findViewById(R.id.margin_bottom);
                borderRow = itemView.findViewById(R.id.border_row);
            }
        }
    }
}
