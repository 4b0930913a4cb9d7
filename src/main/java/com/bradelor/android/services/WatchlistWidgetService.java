/*
 * Supplies the rows of a home-screen watchlist collection widget: the service hands the launcher a
 * factory, and the factory copies the widget coin list from WatchlistResource on create and on
 * every data-set change, first recomputing shared binding parameters from preferences. Each row
 * picks one of three layouts from those parameters and fills in a lazily loaded exchange title
 * when the coin lacks one. It then hands price binding to WatchlistPriceManager and attaches a
 * fill-in intent carrying the product code for clicks. mBindParams is set only by calcBindParams,
 * so that must have run before getViewAt reads it.
 */
package com.bradelor.android.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.WatchlistResource;
import com.bradelor.android.manager.WatchlistPriceManager;
import com.bradelor.android.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WatchlistWidgetService extends RemoteViewsService {


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        LogUtils.info("coin-widget", "onGetViewFactory", null);
        return new WatchlistWidgetFactory(this, intent);
    }


    /**
     * One factory is created per onGetViewFactory call; it keeps its own copy of the coin list,
     * the bind parameters and the exchange-title cache.
     */
    private class WatchlistWidgetFactory implements RemoteViewsFactory {

        private SharedPreferences mPreferences;

        private Context mContext;
        private List<CoinData> mCoinList;
        /**
         * Layout: index 2 up color, 3 down color, 4 up arrow drawable, 5 down arrow drawable, 6
         * the DISPLAY_COIN_VOLUME setting (which also chooses the row layout), 7 the
         * converted-price flag, 8 the reverse green/red flag; indexes 0 and 1 are always 0.
         */
        private int[] mBindParams;
        /**
         * True when the widget color setting is above 2, recomputed on each calcBindParams call.
         */
        private boolean mDarkMode;
        /**
         * Exchange code to display title, built lazily from a JSON asset plus a fixed TOKEN entry.
         */
        private HashMap<String, String> mExchanges;

        WatchlistWidgetFactory(Context context, Intent intent) {
            this.mContext = context;
            mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        /**
         * The map is rebuilt whenever it is null or holds fewer than two entries. If the asset
         * could not be opened or parsed, only TOKEN was stored, so the load is tried again on the
         * next call. Unknown codes yield "".
         */
        private String getExchangeName(String exCode) {
            if (mExchanges == null || mExchanges.size() < 2) {
                mExchanges = new HashMap<>();
                mExchanges.put("TOKEN", mContext.getString(R.string.coinjinja_exchange_token));
                try {
                    String asset = mContext.getString(R.string.coinjinja_exchanges_json);
                    InputStream is = mContext.getAssets().open(asset);
                    // available() is taken as the whole asset size, and the bytes are decoded with
                    // the platform default charset.
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();

                    JSONArray exchangesJson = new JSONArray(new String(buffer));
                    if (exchangesJson.length() > 0) {
                        for (int i = 0; i < exchangesJson.length(); i++) {
                            // A malformed entry missing name or title is skipped on its own
                            // without dropping the rest of the array.
                            try {
                                String name = exchangesJson.getJSONObject(i).getString("name");
                                String title = exchangesJson.getJSONObject(i).getString("title");
                                mExchanges.put(name, title);
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                } catch (IOException | JSONException ignored) {
                }
            }
            return mExchanges.containsKey(exCode) ? mExchanges.get(exCode) : "";
        }

        /**
         * Loads only when no list exists yet. Any exception is swallowed, so mCoinList may stay
         * null and getCount then reports 0.
         */
        @Override
        public void onCreate() {
            try {
                if (mCoinList == null) {
                    calcBindParams();
                    List<CoinData> coinList = WatchlistResource.getInstance().getWidgetCoinList();
                    // A new ArrayList copies the element references, so later changes to the
                    // resource's list do not resize this one while rows are served.
                    mCoinList = coinList == null ? new ArrayList<>() : new ArrayList<>(coinList);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Runs on every widget refresh and always reloads. If calcBindParams or the fetch throws,
         * the error is logged and the previous list is kept.
         */
        @Override
        public void onDataSetChanged() {
            try {
                calcBindParams();
                List<CoinData> coinList = WatchlistResource.getInstance().getWidgetCoinList();
                mCoinList = coinList == null ? new ArrayList<>() : new ArrayList<>(coinList);
            } catch (Exception e) {
                LogUtils.error("coin-widget", e.getLocalizedMessage(), e);
            }
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return mCoinList == null ? 0 : mCoinList.size();
        }

        /**
         * Returns null when the position is past the end of the list or the list is missing.
         */
        @Override
        public RemoteViews getViewAt(int position) {

            CoinData data = null;
            try {
                if (mCoinList != null && mCoinList.size() > position) {
                    data = mCoinList.get(position);
                }
            } catch (Exception ignored) {
            }
            if (data == null) {
                return null;
            }

            // Example: mBindParams[6] of 1 gives the basic row, 2 the advanced row, and 0 or any
            // other value the simple row; these three layouts match getViewTypeCount.
            int layoutRes = R.layout.widget_item_row_simple;
            if (mBindParams[6] == 1) {
                layoutRes = R.layout.widget_item_row_basic;
            } else if (mBindParams[6] == 2) {
                layoutRes = R.layout.widget_item_row_advance;
            }
            RemoteViews row = new RemoteViews(mContext.getPackageName(), layoutRes);

            try {
                // The resolved title is written back onto the CoinData so later binds skip the
                // lookup. An unknown code stores "", which is still empty and so is looked up
                // again next time.
                if (TextUtils.isEmpty(data.exchangeName)) {
                    data.exchangeName = getExchangeName(data.exchangeCode);
                }
                // Binding errors are logged and the row is still returned with its layout defaults
                // and click intent.
                WatchlistPriceManager.getInstance().bindPriceToRemoteViews(row, data, mBindParams, mDarkMode);
            } catch (Exception e) {
                LogUtils.error("coin-widget", e.getLocalizedMessage(), e);
            }

            // The fill-in extras are merged into the pending-intent template set on the widget's
            // collection view, so only the product code varies per row.
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putString("product_code", data.productCode);
            fillInIntent.putExtras(extras);
            // Make it possible to distinguish the individual on-click
            // action of a given item
            row.setOnClickFillInIntent(R.id.market_ico_row, fillInIntent);
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the launcher show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and hasStableIds is false, so ids do not follow a coin when
            // the list order changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


        /**
         * Posts an exchange-rate fetch to the main looper and continues without waiting, so new
         * rates may only show on a later refresh. It then builds mDarkMode and mBindParams from
         * the color preference and the coin settings.
         */
        private void calcBindParams() {

            new Handler(Looper.getMainLooper()).post(() -> {
                CoinResource.getInstance().fetchExRate(false);
            });

            // The default of 2 means light mode; any stored value of 3 or more selects dark mode.
            int colorSettingValue = mPreferences.getInt("APP_WIDGET_SETTING_COLOR", 2);
            mDarkMode = colorSettingValue > 2;

            CoinResource.getInstance().setContextForWidget(mContext);

            int reverseGreenRed;
            // Settings missing from this map default to 0 below.
            HashMap<String, Integer> coinSettings = CoinResource.getInstance().getOthersSettingByPreference(mPreferences);
            if (coinSettings.containsKey("REVERSE_GREEN_RED")) {
                reverseGreenRed = coinSettings.get("REVERSE_GREEN_RED");
            } else {
                reverseGreenRed = 0;
            }


            // With reverseGreenRed 0, rises use green and falls red; any nonzero value swaps both
            // the colors and the arrow drawables.
            int upColor = ContextCompat.getColor(mContext, reverseGreenRed == 0 ? R.color.coin_jinja_green_light : R.color.coin_jinja_red_light);
            int downColor = ContextCompat.getColor(mContext, reverseGreenRed == 0 ? R.color.coin_jinja_red_light : R.color.coin_jinja_green_light);

            int upRes = reverseGreenRed == 0 ? R.drawable.triangle_widget_up_green : R.drawable.triangle_widget_up_red;
            int downRes = reverseGreenRed == 0 ? R.drawable.triangle_widget_down_red : R.drawable.triangle_widget_down_green;

            int usingConvertedPrice = 0;
            if (coinSettings.containsKey("PREFER_CONVERTED_CURRENCY")) {
                usingConvertedPrice = coinSettings.get("PREFER_CONVERTED_CURRENCY");
            }
            int displayCoinVolume = 0;
            if (coinSettings.containsKey("DISPLAY_COIN_VOLUME")) {
                displayCoinVolume = coinSettings.get("DISPLAY_COIN_VOLUME");
            }

            mBindParams = new int[]{0, 0, upColor, downColor, upRes, downRes, displayCoinVolume, usingConvertedPrice, reverseGreenRed};
        }
    }
}
