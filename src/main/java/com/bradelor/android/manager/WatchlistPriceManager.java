/*
 * Binds one coin's price data to a row layout, a home-screen widget's RemoteViews, or a comparison
 * row, using colors and spans prepared once and held on a single shared instance. createInstance
 * must run before getInstance returns anything but null, and each call re-runs init, which reads
 * every color from CoinResource. The layout-based and RemoteViews-based paths follow the same
 * steps. They pick Dark or Light colors, set the texts, choose the main and secondary price
 * strings, then build them through setMainPrice, setSubPrice and calcPriceSpannable. A bindParams
 * int array carries per-row flags, colors, background resources, a volume status and a conversion
 * flag.
 */
package com.bradelor.android.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WatchlistPriceManager {
    /**
     * Stays null until createInstance is first called; getInstance does not create it.
     */
    private static WatchlistPriceManager instance;
    /**
     * Replaced on every createInstance call. It is used for text appearances and the no-data
     * string.
     */
    private Context mContext;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Shared secondary-text color spans, attached to the currency prefix by calcPriceSpannable;
     * the Dark one is picked when its mode flag is true.
     */
    private ForegroundColorSpan mForegroundColorSpanLight;
	private ForegroundColorSpan mForegroundColorSpanDark;
	private int mColorTextPrimaryLight;
	private int mColorTextPrimaryDark;
    private int mColorTextSecondaryLight;
    private int mColorTextSecondaryDark;
    private int mColorBgLevel3Light;
	private int mColorBgLevel3Dark;
    private int mColorBgLevel2Light;
    private int mColorBgLevel2Dark;
	/**
	 * One 0.6 scale span reused for every price built here, shrinking either the currency prefix
	 * or the trailing currency code.
	 */
	private RelativeSizeSpan mRelativeSizeSpan;
	/**
	 * A 1x1 fully transparent bitmap, shown in the widget icon slot when no cached icon bitmap
	 * exists.
	 */
	private Bitmap mTransparent;

    private WatchlistPriceManager() {
        
    }

    public static WatchlistPriceManager getInstance() {
        return instance;
    }

    /**
     * Builds the instance only once, but calls init on every call, so a later call replaces the
     * context and reloads every color and span.
     */
    public static void createInstance(Context context) {
        if (null == instance) {
            instance = new WatchlistPriceManager();
        }
        instance.init(context);
    }

    /**
     * Reads both the Light and Dark variant of each theme attribute, so later binds only choose
     * between stored ints; CoinResource must already be usable when this runs.
     */
    private void init(Context context) {
    	mContext =  context;
        // Icons are cached on disk, scaled exactly to the view, faded in over 150 ms and decoded
        // as RGB_565.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mForegroundColorSpanLight = new ForegroundColorSpan(CoinResource.getInstance().getColorLight(R.attr.coin_jinja_text_secondary));
        mForegroundColorSpanDark = new ForegroundColorSpan(CoinResource.getInstance().getColorDark(R.attr.coin_jinja_text_secondary));
        mColorTextPrimaryLight =  CoinResource.getInstance().getColorLight(R.attr.coin_jinja_text_primary);
        mColorTextPrimaryDark =  CoinResource.getInstance().getColorDark(R.attr.coin_jinja_text_primary);
        mColorTextSecondaryLight =  CoinResource.getInstance().getColorLight(R.attr.coin_jinja_text_secondary);
        mColorTextSecondaryDark =  CoinResource.getInstance().getColorDark(R.attr.coin_jinja_text_secondary);
        mColorBgLevel3Light = CoinResource.getInstance().getColorLight(R.attr.coin_jinja_bg_level3);
        mColorBgLevel3Dark = CoinResource.getInstance().getColorDark(R.attr.coin_jinja_bg_level3);
        mColorBgLevel2Light = CoinResource.getInstance().getColorLight(R.attr.coin_jinja_bg_level2);
        mColorBgLevel2Dark = CoinResource.getInstance().getColorDark(R.attr.coin_jinja_bg_level2);
        mRelativeSizeSpan = new RelativeSizeSpan(0.6f);
        mTransparent = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// Drawing TRANSPARENT onto a fresh ARGB_8888 bitmap leaves every pixel fully transparent.
		Canvas canvas = new Canvas(mTransparent);
		canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * In bindParams, index 0 and 1 are the pin and update flags, 2 and 3 the plus and minus text
     * colors, 4 and 5 the plus and minus background resources, and 7 the conversion flag, so the
     * array needs at least eight entries. volumeStatus controls the subtitle (1 or more shows it)
     * and the compact format (exactly 2). mode 1 picks Dark colors, any other value Light.
     */
    public void bindPriceDetail(RelativeLayout itemView, CoinData coinData, int[] bindParams, int volumeStatus, int mode, boolean isSample) {
    	final String curr = CoinResource.getInstance().getSettingCurrency();
        // Views found here may be absent from a given layout; icon, subtitle, price mark and chart
        // are null-checked below, while the others are used directly.
        final ImageView iconImageView = (ImageView) itemView.findViewById(R.id.coin_icon);
        final TextView exchangeTextView = (TextView) itemView.findViewById(R.id.exchange);
        final TextView titleTextView = (TextView) itemView.findViewById(R.id.title);
        final TextView currencyTextView = (TextView) itemView.findViewById(R.id.currency);
        final TextView subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle);
        final TextView priceTextView = (TextView) itemView.findViewById(R.id.coin_price);
        final TextView priceCurrencyTextView = (TextView) itemView.findViewById(R.id.coin_price_curr);
        final TextView planMarkTextView = (TextView) itemView.findViewById(R.id.coin_mark);
        final TextView changePriceTextView = (TextView) itemView.findViewById(R.id.coin_number);
        final TextView priceMarkTextView = (TextView) itemView.findViewById(R.id.coin_price_mark);
        final ImageView chartImageView = (ImageView) itemView.findViewById(R.id.price_chart);
        final boolean isPin = (bindParams[0] == 1);
        final boolean isUpdate = (bindParams[1] == 1);
        final int plusColor = bindParams[2];
        final int minusColor = bindParams[3];
        final int plusBg = bindParams[4];
        final int minusBg = bindParams[5];
        titleTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
        priceTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
        // Only a row that is both pinned and updated gets the level 3 background, medium typeface
        // and primary colors on its secondary texts; every other row gets level 2, regular and
        // secondary colors.
        if (isPin && isUpdate) {
            itemView.setBackgroundColor((1 == mode) ? mColorBgLevel3Dark : mColorBgLevel3Light);
            ResourcesUtils.setTextAppearance(titleTextView, mContext, R.style.roboto_medium_textview);
            currencyTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
            exchangeTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
            ResourcesUtils.setTextAppearance(priceTextView, mContext, R.style.roboto_medium_textview);
            priceCurrencyTextView.setTextColor((1 == mode )? mColorTextPrimaryDark : mColorTextPrimaryLight);
        } else {
            itemView.setBackgroundColor((1 == mode) ? mColorBgLevel2Dark : mColorBgLevel2Light);
            ResourcesUtils.setTextAppearance(titleTextView, mContext, R.style.roboto_regular_textview);
            currencyTextView.setTextColor((1 == mode) ? mColorTextSecondaryDark : mColorTextSecondaryLight);
            exchangeTextView.setTextColor((1 == mode) ? mColorTextSecondaryDark : mColorTextSecondaryLight);
            ResourcesUtils.setTextAppearance(priceTextView, mContext, R.style.roboto_regular_textview);
            priceCurrencyTextView.setTextColor((1 == mode )? mColorTextSecondaryDark: mColorTextSecondaryLight);
        }
        // An empty coinSymbol falls back to symbolCode.
        titleTextView.setText(!TextUtils.isEmpty(coinData.coinSymbol) ? coinData.coinSymbol : coinData.symbolCode);
        currencyTextView.setText(coinData.currencyText);
        exchangeTextView.setText(coinData.exchangeName);
        if (priceMarkTextView != null) {
            priceMarkTextView.setTextColor((1 == mode) ? mColorTextSecondaryDark : mColorTextSecondaryLight);
        }
        if (subtitleTextView != null) {
            subtitleTextView.setTextColor((1 == mode) ? mColorTextSecondaryDark : mColorTextSecondaryLight);
            // With volumeStatus 0 the subtitle is hidden and also cleared, so a recycled row shows
            // no stale volume text.
            if (volumeStatus >= 1) {
                subtitleTextView.setVisibility(View.VISIBLE);
                subtitleTextView.setText(coinData.volumeText);
            } else {
            	subtitleTextView.setVisibility(View.GONE);
            	subtitleTextView.setText("");
            }
        }
        Object tagIcon;
        // ICON
        if (iconImageView != null) {
            final String iconUrl = coinData.coinIcon;
            tagIcon = iconImageView.getTag();
            // The icon view's tag holds the last URL bound to it, and the image is only requested
            // again when that URL differs. For example, rebinding the same coin skips the loader
            // and keeps the current image.
            final boolean sourceDifferent = !((tagIcon instanceof String) && tagIcon.equals(iconUrl));
            if (sourceDifferent) {
                bindIconImage(iconImageView, iconUrl);
            }
            iconImageView.setVisibility(View.VISIBLE);
            // The tag is set after the request so the next bind can compare against this URL, even
            // when the URL is null.
            iconImageView.setTag(iconUrl);
        }
        // Only the exact strings "+" and "-" select the plus or minus styling; anything else,
        // including null, clears the mark's background and uses the primary text color.
        if ("+".equals(coinData.plusMinus)) {
            planMarkTextView.setBackgroundResource(plusBg);
            changePriceTextView.setTextColor(plusColor);
        } else if ("-".equals(coinData.plusMinus)) {
            planMarkTextView.setBackgroundResource(minusBg);
            changePriceTextView.setTextColor(minusColor);
        } else {
            planMarkTextView.setBackground(null);
            changePriceTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
        }

        // The main and secondary prices swap only when index 7 is 1 and a positive converted value
        // exists. Otherwise the raw price stays main even when conversion was requested.
        final boolean useBtc = (bindParams[7] == 1 && coinData.convertPriceValue > 0);
        String mainPriceString = useBtc ? coinData.convertPrice : coinData.price;
        String subPriceString = useBtc ? coinData.price : coinData.convertPrice;

        // setMainPrice has already put the spannable on priceTextView; the returned object is kept
        // so the pinned case below can recolor it.
        Spannable spannable = setMainPrice(priceMarkTextView, priceTextView, mainPriceString, coinData, volumeStatus, useBtc, curr, 1 == mode);
        setSubPrice(priceCurrencyTextView, subPriceString, coinData, volumeStatus, curr, 1 == mode);

        // For a pinned, updated row, a primary-color span over the whole price is added and the
        // text is set again so the shown text carries it. If the price was empty the span covers 0
        // to 0.
        if (isPin && isUpdate) {
            final int len = spannable.length();
            spannable.setSpan(new ForegroundColorSpan((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTextView.setText(spannable);
        }
        String diffValue = coinData.diffValue;
        // In the compact format the change value always gets a sign. For example "2.5%" becomes
        // "-2.5%" when plusMinus is "-", and "+2.5%" for "+" or any other value.
        if (!TextUtils.isEmpty(diffValue) && volumeStatus == 2) {
            if ("-".equals(coinData.plusMinus)) {
                diffValue = coinData.plusMinus + diffValue;
            } else {
                diffValue = "+" + diffValue;
            }
        }
        changePriceTextView.setText(diffValue);
        // Visibility is decided from the unsigned coinData.diffValue, so an empty change hides the
        // mark in every format.
        planMarkTextView.setVisibility(TextUtils.isEmpty(coinData.diffValue) ? View.GONE : View.VISIBLE);
        // The chart is requested whenever the layout has a chart view, whatever the volume status,
        // unlike the widget path.
        if (chartImageView != null) {
        	// CHART BG
            ChartImageManager.getInstance().loadCoinChartImage(chartImageView, coinData, isSample);
        }
    }

    /**
     * Reads mode from the DARK_MODE setting and volumeStatus from bindParams[6], then delegates to
     * the full overload.
     */
    public void bindPriceDetail(RelativeLayout itemView, CoinData coinData, int[] bindParams, boolean isSample) {
    	int mode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
    	int volumeStatus = bindParams[6];
        bindPriceDetail(itemView, coinData, bindParams, volumeStatus, mode, isSample);
    }

    /**
     * Produces the main price text, sets it on priceTextView and returns it. An empty string gives
     * empty text, or the no-data message when the pair is marked invalid. volumeStatus 2 gives the
     * compact "price  code" form, and any other status goes through calcPriceSpannable with a
     * shrunk, secondary-colored currency prefix.
     */
    private Spannable setMainPrice(TextView priceMarkTextView, TextView priceTextView,final String mainPriceString, final CoinData coinData, final int volumeStatus, final boolean useBtc, final String curr, boolean isPrimaryText) {
        Spannable spannable = new SpannableString("");
        if (TextUtils.isEmpty(mainPriceString)) {
            if (volumeStatus == 2 && priceMarkTextView != null) {
                priceMarkTextView.setVisibility(View.GONE);
            }
            spannable = coinData.invalidPair ? new SpannableString(mContext.getString(R.string.coinjinja_watchlist_no_data)) : spannable;
        } else if (volumeStatus == 2) {
            // A leading "≈" marks an approximate value; only then is the separate price mark shown
            // and the first currencyLength characters removed from the string.
            final boolean startsWithBTC = mainPriceString.startsWith("≈");
            if (priceMarkTextView != null) {
                priceMarkTextView.setVisibility(startsWithBTC ? View.VISIBLE : View.GONE);
            }
            // With conversion on, the trailing code is the user's setting currency; otherwise it
            // is the pair's own currency.
            String c = useBtc ? curr : coinData.currency;
            String p = startsWithBTC ? mainPriceString.substring(coinData.currencyLength) : mainPriceString;
            // Two spaces separate price and code, and the size span starts at the end of the price
            // and covers those spaces plus the code. For example p "123.4" and c "USD" give "123.4
            // USD" with the span over 5 to 10.
            spannable = new SpannableString(p + "  " + c);
            spannable.setSpan(mRelativeSizeSpan, p.length(), p.length() + c.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable = calcPriceSpannable(mainPriceString, coinData.currency, coinData.currencyLength, true, isPrimaryText);
        }
         priceTextView.setText(spannable);
         return spannable;
    }

    /**
     * Has three outcomes. An empty secondary string hides the view. If the pair's currency equals
     * the setting currency, or no positive converted value exists, only the compact format shows
     * the raw price with its currency symbol. Otherwise the secondary string is shown.
     */
    private void setSubPrice(TextView priceCurrencyTextView, final String subPriceString, final CoinData coinData, final int volumeStatus, final String curr,  boolean isPrimaryText) {
        CoinResource coinResource = CoinResource.getInstance();
        // The symbol is looked up from the pair's own currency, and an empty currency gives no
        // symbol.
        final String pc = TextUtils.isEmpty(coinData.currency) ? "" : coinResource.getCurrencySymbol(coinData.currency);
        if (TextUtils.isEmpty(subPriceString)) {
            priceCurrencyTextView.setText("");
            priceCurrencyTextView.setVisibility(View.GONE);
        } else if ((coinData.currency != null && coinData.currency.equals(curr)) || coinData.convertPriceValue <= 0) {
            if (volumeStatus == 2 && !TextUtils.isEmpty(coinData.price)) {
                priceCurrencyTextView.setText(pc + coinData.price);
                priceCurrencyTextView.setVisibility(View.VISIBLE);
            } else {
                priceCurrencyTextView.setText("");
                priceCurrencyTextView.setVisibility(View.GONE);
            }
        } else {
            final boolean startsWithBTC = subPriceString.startsWith("≈");
            if (volumeStatus == 2) {
                // In the compact format an approximate value gets two spaces after its first
                // character, so "≈0.0012" becomes "≈  0.0012"; any other value gets the currency
                // symbol prepended.
                priceCurrencyTextView.setText(startsWithBTC ? subPriceString.substring(0,1) + "  " + subPriceString.substring(1) : pc + subPriceString);
            } else {
                // Passes changeSize false, so the secondary price gets its symbol prefix but no
                // color or size spans.
                priceCurrencyTextView.setText(calcPriceSpannable(subPriceString, coinData.currency, coinData.currencyLength, false, isPrimaryText));
            }
            priceCurrencyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns empty text for an empty price. A price starting with "≈" is used as is, and the
     * passed currencyLength marks its prefix. Any other price gets its currency symbol prepended,
     * and currencyLength is replaced by that symbol's length. The mode flag only picks the Dark or
     * Light color span.
     */
    private Spannable calcPriceSpannable(String price, String symbolCurrency, int currencyLength, boolean changeSize, boolean mode) {
        Spannable spannable = new SpannableString("");
        if (!TextUtils.isEmpty(price)) {
            String pc = "";
            if (price.startsWith("≈")) {
                spannable = new SpannableString(price);
            } else {
                pc = (!TextUtils.isEmpty(symbolCurrency) ? CoinResource.getInstance().getCurrencySymbol(symbolCurrency) : pc);
                // Overwrites the parameter so the spans below cover exactly the prepended symbol.
                // For example "$" and "10.5" give "$10.5" with spans over 0 to 1.
                currencyLength = pc.length();
                spannable = new SpannableString(pc + price);
            }
            if (changeSize) {
                // Both spans use the same range, and any exception from setSpan, such as a
                // currencyLength beyond the text length, is swallowed, leaving that text unstyled.
                try {
                    spannable.setSpan((mode ? mForegroundColorSpanDark : mForegroundColorSpanLight), 0, currencyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(mRelativeSizeSpan, 0, currencyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                }
            }
        }
        return spannable;
    }
    
    /**
     * The widget counterpart of bindPriceDetail. It addresses views by id on RemoteViews instead
     * of finding them, takes volumeStatus from bindParams[6], and reads the conversion flag from
     * bindParams[7]. isPrimaryText plays the role of mode 1, choosing Dark colors when true. There
     * is no pinned or updated styling here.
     */
    public void bindPriceToRemoteViews(RemoteViews remoteViews, CoinData coinData, int[] bindParams, boolean isPrimaryText) {
        final int plusColor = bindParams[2];
        final int minusColor = bindParams[3];
        final int plusBg = bindParams[4];
        final int minusBg = bindParams[5];
        // Title
        final int titleColor = isPrimaryText ? mColorTextPrimaryDark : mColorTextPrimaryLight;
        final int subTitleColor = isPrimaryText ? mColorTextSecondaryDark : mColorTextSecondaryLight;
        remoteViews.setTextColor(R.id.title, titleColor);
        remoteViews.setTextColor(R.id.coin_price, titleColor);
        
        final String name = !TextUtils.isEmpty(coinData.coinSymbol) ? coinData.coinSymbol : coinData.symbolCode;
        remoteViews.setTextColor(R.id.currency, subTitleColor);
        remoteViews.setTextColor(R.id.exchange, subTitleColor);
        remoteViews.setTextColor(R.id.coin_price_curr, subTitleColor);
        remoteViews.setTextViewText(R.id.title, name);
        remoteViews.setTextViewText(R.id.currency, coinData.currencyText);
        remoteViews.setTextViewText(R.id.exchange, coinData.exchangeName);
        // Volume Text
        final int volumeStatus = bindParams[6];
        // A failure while setting the subtitle color is ignored, and the text and visibility below
        // are still applied.
        try {
        	remoteViews.setTextColor(R.id.subtitle, subTitleColor);
        } catch (Exception e) {
        } 
        if (volumeStatus >= 1) {
	        remoteViews.setTextViewText(R.id.subtitle, coinData.volumeText);
	        remoteViews.setViewVisibility(R.id.subtitle, View.VISIBLE);
        } else {
        	remoteViews.setTextViewText(R.id.subtitle, "");
	        remoteViews.setViewVisibility(R.id.subtitle, View.GONE);
        }
        // ICON
        remoteViews.setViewVisibility(R.id.coin_icon, View.VISIBLE);
        // The widget cannot use the image loader, so the icon comes from ImageCacheManager keyed
        // by the MD5 of its URL. An empty URL or a cache miss falls back to the transparent
        // bitmap, so a previously shown icon is replaced rather than left in place.
        Bitmap bitmap = null;
        if(!TextUtils.isEmpty(coinData.coinIcon)) {
            bitmap = ImageCacheManager.getInstance().get(StringUtils.md5(coinData.coinIcon));
        }
        if (bitmap == null) {
        	bitmap = mTransparent;
        } 
        remoteViews.setImageViewBitmap(R.id.coin_icon, bitmap);
        // Plan Mark & Number
        if ("+".equals(coinData.plusMinus)) {
            // Background changes go through setInt with a method name, which RemoteViews calls on
            // the target view; setBackgroundColor with 0 clears it to transparent.
            remoteViews.setInt(R.id.coin_mark, "setBackgroundResource", plusBg);
            remoteViews.setTextColor(R.id.coin_number, plusColor);
        } else if ("-".equals(coinData.plusMinus)) {
            remoteViews.setInt(R.id.coin_mark, "setBackgroundResource", minusBg);
            remoteViews.setTextColor(R.id.coin_number, minusColor);
        } else {
            remoteViews.setInt(R.id.coin_mark, "setBackgroundColor", 0);
            remoteViews.setTextColor(R.id.coin_number, isPrimaryText ? mColorTextPrimaryDark : mColorTextPrimaryLight);
        }
        String diffValue = coinData.diffValue;
        // Same signing rule as the layout path: in the compact format a "-" change keeps its
        // minus, and anything else gets a "+".
        if (!TextUtils.isEmpty(diffValue) && volumeStatus == 2) {
        	if ("-".equals(coinData.plusMinus)) {
        		diffValue = coinData.plusMinus + diffValue;
        	} else {
        		diffValue = "+" + diffValue;
        	}
        }
        remoteViews.setTextViewText(R.id.coin_number, diffValue);
        remoteViews.setViewVisibility(R.id.coin_mark, TextUtils.isEmpty(coinData.diffValue) ? View.GONE : View.VISIBLE);
        // Chart
        if (volumeStatus == 2) {
        	ChartImageManager.getInstance().loadCoinChartImage(remoteViews, R.id.price_chart, coinData);
        }

        // The setting currency is read here only for the price helpers, after the rest of the row
        // has been bound.
        final boolean useBtc = (bindParams[7] == 1 && coinData.convertPriceValue > 0);
        final String mainPriceString = useBtc ? coinData.convertPrice : coinData.price;
        final String subPriceString = useBtc ? coinData.price : coinData.convertPrice;
        final String curr = CoinResource.getInstance().getSettingCurrency();
        setMainPrice(remoteViews, mainPriceString, coinData, volumeStatus, useBtc, curr, isPrimaryText);
        setSubPrice(remoteViews, subPriceString, coinData, volumeStatus, curr, isPrimaryText);
    }

    /**
     * Mirrors the layout setMainPrice, writing to coin_price and coin_price_mark by id instead of
     * returning the spannable.
     */
    private void setMainPrice(RemoteViews remoteViews, final String mainPriceString, final CoinData coinData, final int volumeStatus, final boolean useBtc, final String curr, boolean isPrimaryText) {
        if (TextUtils.isEmpty(mainPriceString)) {
            if (volumeStatus == 2) remoteViews.setViewVisibility(R.id.coin_price_mark, View.GONE);
            String text = coinData.invalidPair ? mContext.getString(R.string.coinjinja_watchlist_no_data) : "";
            remoteViews.setTextViewText(R.id.coin_price, text);
        } else if (volumeStatus == 2) {
            final boolean startsWithBTC = mainPriceString.startsWith("≈");
            remoteViews.setViewVisibility(R.id.coin_price_mark, (startsWithBTC ? View.VISIBLE : View.GONE));
            final String c = useBtc ? curr : coinData.currency;
            // As in the layout path, an approximate value loses its first currencyLength
            // characters before the trailing code is added. For example c "BTC" after p "0.5"
            // gives "0.5  BTC", with the size span over 3 to 8.
            final String p = startsWithBTC ? mainPriceString.substring(coinData.currencyLength) : mainPriceString;
            Spannable spannable = new SpannableString(p + "  " + c);
            spannable.setSpan(mRelativeSizeSpan, p.length(), p.length() + c.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remoteViews.setTextViewText(R.id.coin_price, spannable);
        } else {
            Spannable spannable = calcPriceSpannable(mainPriceString, coinData.currency, coinData.currencyLength, true, isPrimaryText);
            remoteViews.setTextViewText(R.id.coin_price, spannable);
        }
    }

    /**
     * Mirrors the layout setSubPrice case by case, writing to coin_price_curr by id.
     */
    private void setSubPrice(RemoteViews remoteViews, final String subPriceString, final CoinData coinData, final int volumeStatus, final String curr, boolean isPrimaryText) {
        final CoinResource coinResource = CoinResource.getInstance();
        final String pc = TextUtils.isEmpty(coinData.currency) ? "" : coinResource.getCurrencySymbol(coinData.currency);
        if (TextUtils.isEmpty(subPriceString)) {
            remoteViews.setTextViewText(R.id.coin_price_curr, "");
            remoteViews.setViewVisibility(R.id.coin_price_curr, View.GONE);
        } else if ((coinData.currency != null && coinData.currency.equals(curr)) || coinData.convertPriceValue <= 0) {
            if (volumeStatus == 2 && !TextUtils.isEmpty(coinData.price)) {
                remoteViews.setTextViewText(R.id.coin_price_curr, pc + coinData.price);
                remoteViews.setViewVisibility(R.id.coin_price_curr, View.VISIBLE);
            } else {
                remoteViews.setTextViewText(R.id.coin_price_curr, "");
                remoteViews.setViewVisibility(R.id.coin_price_curr, View.GONE);
            }
        } else {
            final boolean startsWithBTC = subPriceString.startsWith("≈");
            if (volumeStatus == 2) {
                remoteViews.setTextViewText(R.id.coin_price_curr, startsWithBTC ? subPriceString.substring(0,1) + "  " + subPriceString.substring(1) : pc + subPriceString);
            } else {
                // As in the layout path, changeSize false means only the symbol prefix is added
                // and no spans.
                remoteViews.setTextViewText(R.id.coin_price_curr, calcPriceSpannable(subPriceString, coinData.currency, coinData.currencyLength, false, isPrimaryText));
            }
            remoteViews.setViewVisibility(R.id.coin_price_curr, View.VISIBLE);
        }
    }
    
    
    /**
     * Binds a comparison row. Mode comes from the DARK_MODE setting and only bindParams indices 0
     * to 5 are read. sectionType "row" changes where the background goes, which icon is shown,
     * whether positive values get a sign, and whether the change mark is shown. This path sets no
     * subtitle, chart or secondary price.
     */
    public void bindPriceToCompareData(RelativeLayout itemView, CoinData coinData, int[] bindParams) {
        final int mode = CoinResource.getInstance().getOthersSettingByKey("DARK_MODE");
        final ImageView iconImageView = (ImageView) itemView.findViewById(R.id.coin_icon);
        final TextView exchangeTextView = (TextView) itemView.findViewById(R.id.exchange);
        final TextView titleTextView = (TextView) itemView.findViewById(R.id.title);
        final TextView currencyTextView = (TextView) itemView.findViewById(R.id.currency);
        final TextView priceTextView = (TextView) itemView.findViewById(R.id.coin_price);
        final TextView planMarkTextView = (TextView) itemView.findViewById(R.id.coin_mark);
        final TextView changePriceTextView = (TextView) itemView.findViewById(R.id.coin_number);
        final boolean isPin = (bindParams[0] == 1);
        final boolean isUpdate = (bindParams[1] == 1);
        final int plusColor = bindParams[2];
        final int minusColor = bindParams[3];
        final int plusBg = bindParams[4];
        final int minusBg = bindParams[5];
        final int primaryTextColor = (1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight;
        titleTextView.setTextColor(primaryTextColor);
        priceTextView.setTextColor(primaryTextColor);
        if (isPin && isUpdate) {
        	// For "row" sections the background goes to the row_bg child when the layout has one,
        	// and to the whole item otherwise; every other section type colors the item itself.
        	if ("row".equals(coinData.sectionType)) {
                final View rowExt = itemView.findViewById(R.id.row_bg);
                if (rowExt != null) {
		            rowExt.setBackgroundColor((1 == mode) ? mColorBgLevel3Dark : mColorBgLevel3Light);
                } else {
	                itemView.setBackgroundColor((1 == mode) ? mColorBgLevel3Dark : mColorBgLevel3Light);
                }
            } else {
	            itemView.setBackgroundColor((1 == mode) ? mColorBgLevel3Dark : mColorBgLevel3Light);
            }
            ResourcesUtils.setTextAppearance(titleTextView, mContext, R.style.roboto_medium_textview);
            currencyTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
            exchangeTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
            ResourcesUtils.setTextAppearance(priceTextView, mContext, R.style.roboto_medium_textview);
        } else {
        	if ("row".equals(coinData.sectionType)) {
                final View rowExt = itemView.findViewById(R.id.row_bg);
                if (rowExt != null) {
		            rowExt.setBackgroundColor((1 == mode) ? mColorBgLevel2Dark : mColorBgLevel2Light);
                } else {
	                itemView.setBackgroundColor((1 == mode) ? mColorBgLevel2Dark : mColorBgLevel2Light);
                }
            } else {
            	itemView.setBackgroundColor((1 == mode) ? mColorBgLevel2Dark : mColorBgLevel2Light);
            }
            ResourcesUtils.setTextAppearance(titleTextView, mContext, R.style.roboto_regular_textview);
            currencyTextView.setTextColor((1 == mode) ? mColorTextSecondaryDark : mColorTextSecondaryLight);
            exchangeTextView.setTextColor((1 == mode) ? mColorTextSecondaryDark : mColorTextSecondaryLight);
            ResourcesUtils.setTextAppearance(priceTextView, mContext, R.style.roboto_regular_textview);
        }
        titleTextView.setText(!TextUtils.isEmpty(coinData.coinSymbol) ? coinData.coinSymbol : coinData.symbolCode);
        currencyTextView.setText(coinData.currencyText);
        exchangeTextView.setText(coinData.exchangeName);
        // ICON
        if (iconImageView != null) {
        	// Only the "section" type shows the coin icon; every other type, including "row",
        	// shows the exchange icon. The same tag check as in bindPriceDetail avoids reloading
        	// an unchanged URL.
        	final String iconUrl = ("section".equals(coinData.sectionType)) ? coinData.coinIcon : coinData.exchangeIcon;
            final Object tagIcon = iconImageView.getTag();
            final boolean sourceDifferent = !((tagIcon instanceof String) && tagIcon.equals(iconUrl));
            if (sourceDifferent) {
                bindIconImage(iconImageView, iconUrl);
            }
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setTag(iconUrl);
        }
        // The sign styling here reads comparePlusMinus rather than plusMinus.
        if ("+".equals(coinData.comparePlusMinus)) {
            planMarkTextView.setBackgroundResource(plusBg);
            changePriceTextView.setTextColor(plusColor);
        } else if ("-".equals(coinData.comparePlusMinus)) {
            planMarkTextView.setBackgroundResource(minusBg);
            changePriceTextView.setTextColor(minusColor);
        } else {
            planMarkTextView.setBackground(null);
            changePriceTextView.setTextColor((1 == mode) ? mColorTextPrimaryDark : mColorTextPrimaryLight);
        }
        // Only "row" entries with a positive compare value get a leading "+"; other values are
        // shown as given.
        if ("row".equals(coinData.sectionType) && coinData.comparePriceValue > 0) {
        	priceTextView.setText("+" + coinData.comparePrice);
        } else {
        	priceTextView.setText(coinData.comparePrice);
        }
        // The sign for the diff text is decided by compareDiffPercentValue, while the text shown
        // is compareDiffValue.
        if ("row".equals(coinData.sectionType) && coinData.compareDiffPercentValue > 0) {
        	changePriceTextView.setText("+" + coinData.compareDiffValue);
        } else {
        	changePriceTextView.setText(coinData.compareDiffValue);
        }
        // The change mark is always hidden for "row" entries and always shown for every other
        // type, whatever the change value.
        planMarkTextView.setVisibility(("row".equals(coinData.sectionType) ? View.GONE : View.VISIBLE));
    }
    
    /**
     * Requests the icon asynchronously through the shared ImageLoader with the options built in
     * init. The false flag tells ImageViewAware not to measure the view's actual size.
     */
    private void bindIconImage(final ImageView icon, final String iconUrl) {
        final ImageViewAware imageAware = new ImageViewAware(icon, false);
        ImageLoader.getInstance().displayImage(iconUrl, imageAware, mDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On a failed load the view is set to the transparent color resource, so a
                // recycled row does not keep the previous coin's icon; the other callbacks do
                // nothing.
                icon.setImageResource(android.R.color.transparent);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

}
