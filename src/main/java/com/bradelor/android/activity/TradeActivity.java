/*
 * Runs a trading screen for one exchange: it loads the exchange's configs, lets the user pick a
 * product and a limit or market order type, validates rate and amount input against per-product
 * steps and minimums, and places or cancels orders through TradeManager. A Timer started in
 * onResume re-arms every six seconds and spreads ticker, board, balance and order requests over
 * the main-thread Handler. Each response lands in a responseHandler callback that caches JSON in
 * fields such as mTicker, mBalance, mBoardAsks and mBoardBids. The separately scheduled
 * refreshTradeDetail then redraws the price, balances and order book from those cached fields, so
 * fetching and drawing are decoupled.
 */
package com.bradelor.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bradelor.android.BaseApplication;
import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Order;
import com.bradelor.android.datasource.OrderBook;
import com.bradelor.android.dialog.CMProgressDialog;
import com.bradelor.android.manager.LineChartManager;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.manager.TradeManager;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.ResourcesUtils;
import com.bradelor.android.utils.FabricUtils;
import com.bradelor.android.utils.JSONParser;
import com.bradelor.android.utils.StringUtils;
import com.bradelor.android.widget.BoardRecyclerAdapter;
import com.bradelor.android.widget.OrderRecyclerAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's fields are shared between UI listeners, Handler posts and response callbacks, all
 * of which run on the main thread because callbacks hop through runOnUiThread and the Timer only
 * posts to it.
 */
public class TradeActivity extends BaseActivity {
    private LineChart mCoinChart;
    private LineChartManager mLineChartManager;
    /**
     * Chart points as {milliseconds since mChartStartTime, price}, kept sorted by time and trimmed
     * to the newest 60 by the ticker callback.
     */
    private List<Float[]> mChartData;
    /**
     * Reset whenever the product changes, so ticker times older than the switch are never plotted
     * against the new product.
     */
    private long mChartStartTime;
    private TextView mCoinPrice;
    private Spinner mCoinProductSpinner;
    private Spinner mTradeTypeSpinner;
    private String mTitle;
    private String mExchangeCode;
    private String mInitProduct;
    private String mInitSymbol;
    private String mProductCode;
    private CoinData mCoinData;
    private EditText mTradeRate;
    private EditText mTradeAmount;
    private TextView mOrderCost;
    private TextView mMaxBuy;
    private TextView mAvailableSrc;
    private TextView mAvailableSrcLabel;
    private TextView mAvailableDst;
    private TextView mAvailableDstLabel;
    private TextView mBuyOrder;
    private TextView mSellOrder;
    private String mOrderSide;
    private View mSellOrderBg;
    private Drawable mBuyBackground;
    private Drawable mSellBackground;
    private int mBuyColor;
    private int mSellColor;
    private int mOrderTabBuy;
    private int mOrderTabSell;
    private RecyclerView mOrderBooksRecyclerView;
    private BoardRecyclerAdapter mAdapter;
    /**
     * Set while an order book redraw is in progress and cleared 100 ms later, which throttles
     * redraws that arrive in quick succession.
     */
    private boolean mBoardRefreshing;
    /**
     * True from the moment the user drags the order book until it comes to rest; order book
     * updates are skipped meanwhile so rows do not jump under the finger.
     */
    private boolean mBoardScrolling;
    private int mBoardGrayColor;
    private TextView mOrderBookLoading;
    private TradeManager mTradeManager;
    private JSONObject mBalance;
    private JSONArray mTicker;
    private JSONArray mBoardAsks;
    private JSONArray mBoardBids;
    /**
     * Last ticker price, read from index 2 of the ticker array; zero or below means no usable
     * price yet, and several branches test for that.
     */
    private double mLastTicker;
    private Timer mTimer;
    /**
     * Lets initByConfigs start polling only when the activity is in the foreground, because
     * configs can arrive after onResume or after onPause.
     */
    private boolean mResumed;
    /**
     * Order amount times the symbol's rate from CoinResource, passed to the FabricUtils checkout
     * and purchase calls; it stays 0 when the rate or amount cannot be read.
     */
    private Double mPurchasePrice;
    private CMProgressDialog mProgressDialog;
    private List<String> mProducts;
    private List<String> mTradeTypeCodes;
    private String mTradeType;
    /**
     * Per product, the unit values from configs (quoteStep, baseStep, baseMin, quoteDigits) parsed
     * into BigDecimals by Gson.
     */
    private HashMap<String, HashMap<String, BigDecimal>> mProductAllUnits;
    /**
     * Balance display digits per upper-cased symbol from configs; symbols not listed fall back to
     * CoinResource.getDoubleScale.
     */
    private HashMap<String, Integer> mBalanceDigits;
    private Handler mDelayedHandler;
    private DecimalFormatSymbols mDecimalFormatSymbols;
    /**
     * Holds the locale's grouping and decimal separators in regex-ready form, because they are
     * used with replaceAll and split, where a bare "." would match any character.
     */
    private String mGroupingSeparator;
    private String mDecimalSeparator;
    private int mQuoteDigits;
    /**
     * True while the open-orders list is shown instead of the order book; it decides whether the
     * polling loop fetches orders or the board.
     */
    private boolean mOrderShowing;
    private RecyclerView mOpenOrdersRecyclerView;
    private OrderRecyclerAdapter mOrderAdapter;
    /**
     * Per API method, whether a failure has already been reported, so repeated polling errors are
     * reported at most once for each method.
     */
    private HashMap<String, Boolean> mErrorMessageToasted;
    private TradeTextWatcher mRateTextWatcher;
    private TradeTextWatcher mAmountTextWatcher;
    private RelativeLayout mBoardsLayout;
    private NumberFormat mNumberFormat;
    // Order amount that fills a full bar in the order book, per product
    private HashMap<String, Double> mAmountForFullBar = new HashMap<String, Double>() {
        {
            put("BTC_JPY", 10.0);
            put("BCH_JPY", 10.0);
            put("ETH_JPY", 100.0);
            put("XEM_JPY", 10000.0);
            put("MONA_JPY", 5000.0);
            put("BCH_BTC", 10.0);
            put("ETH_BTC", 30.0);
            put("XEM_BTC", 100000.0);
            put("MONA_BTC", 5000.0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is assumed to inflate layoutResourceId() here, so every findViewById
        // below depends on this call coming first.
        super.onCreate(savedInstanceState);

        // Buy and sell colours and tab backgrounds come from CoinResource and must be read before
        // setupRecyclerView, which passes both colours to the board adapter.
        mSellColor = CoinResource.getInstance().getSellColor();
        mBuyColor = CoinResource.getInstance().getBuyColor();
        int[] orderTabResIds = CoinResource.getInstance().getOrderTabResIds();
        mOrderTabBuy = orderTabResIds[0];
        mOrderTabSell = orderTabResIds[1];

        mCoinChart = (LineChart) findViewById(R.id.coin_chart);
        mLineChartManager = new LineChartManager(mCoinChart);
        mLineChartManager.setTouchEnabled(false);
        mLineChartManager.hideAxis();
        mCoinChart.setNoDataText("");
        mCoinChart.setVisibility(View.GONE);
        mChartData = new ArrayList<>();
        mCoinProductSpinner = (Spinner) findViewById(R.id.coin_product);
        mTradeTypeSpinner = (Spinner) findViewById(R.id.trade_type);
        mCoinPrice = (TextView) findViewById(R.id.coin_price);
        mTradeRate = (EditText) findViewById(R.id.text_trade_rate);
        mTradeAmount = (EditText) findViewById(R.id.text_trade_amount);
        mOrderCost = (TextView) findViewById(R.id.order_cost);
        mMaxBuy = (TextView) findViewById(R.id.max_buy);
        mAvailableSrc = (TextView) findViewById(R.id.available_src);
        mAvailableSrcLabel = (TextView) findViewById(R.id.available_src_label);
        mAvailableDst = (TextView) findViewById(R.id.available_dst);
        mAvailableDstLabel = (TextView) findViewById(R.id.available_dst_label);
        mBuyOrder = (TextView) findViewById(R.id.buy_order_value);
        mSellOrder = (TextView) findViewById(R.id.sell_order_value);
        mSellOrderBg = findViewById(R.id.sell_order_bg);
        mOrderBookLoading = (TextView) findViewById(R.id.order_book_loading);
        mBoardsLayout = (RelativeLayout) findViewById(R.id.boards_layout);

        setupRecyclerView();

        // Corner radius of 4 scaled pixels; for example, a scaledDensity of 3 gives a 12 px radius
        // for the buy, sell and extend-order buttons.
        float radius = getResources().getDisplayMetrics().scaledDensity * 4;
        mSellOrderBg.setBackgroundColor(mSellColor);
        mBuyBackground = ResourcesUtils.createRoundColorShape(mBuyColor, radius);
        mSellBackground = ResourcesUtils.createRoundColorShape(mSellColor, radius);
        findViewById(R.id.order_label).setBackground(mBuyBackground);
        ((TextView) findViewById(R.id.order_label)).setText(R.string.coinjinja_trade_buy);
        findViewById(R.id.buy_order_bg).setBackgroundColor(mBuyColor);

        int bgColor = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_blue);
        findViewById(R.id.extends_order_button).setBackground(ResourcesUtils.createRoundColorShape(bgColor, radius));
        // Toggles between the open-orders list and the order book layout; polling follows the
        // flag, so only the visible one keeps being fetched.
        findViewById(R.id.extends_order_button).setOnClickListener((View view) -> {
            mOrderShowing = !mOrderShowing;
            mOpenOrdersRecyclerView.setVisibility(mOrderShowing ? View.VISIBLE : View.GONE);
            mBoardsLayout.setVisibility(mOrderShowing ? View.GONE : View.VISIBLE);
        });

        mBoardRefreshing = false;
        mBoardScrolling = false;
        mBoardGrayColor = ContextCompat.getColor(this, R.color.coin_jinja_gray);

        // The Handler is bound to the looper of the thread running onCreate, the main thread, so
        // every delayed fetch and redraw posted through it runs on the UI thread.
        mDelayedHandler = new Handler(Looper.myLooper());
        mProgressDialog = new CMProgressDialog(this);
        mProgressDialog.setCancelable(false);

        // mNumberFormat parses user input in the default locale; the separators read next are kept
        // for reformatting and splitting that same input.
        mNumberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        mDecimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        mGroupingSeparator = String.valueOf(mDecimalFormatSymbols.getGroupingSeparator());
        // Escapes a dot so that later replaceAll calls remove only literal grouping dots; for
        // example, "1.234,5" with grouping "." becomes "1234,5".
        if (".".equals(mGroupingSeparator)) {
            mGroupingSeparator = "\\.";
        }
        mDecimalSeparator = String.valueOf(mDecimalFormatSymbols.getDecimalSeparator());
        if (".".equals(mDecimalSeparator)) {
            mDecimalSeparator = "\\.";
        }

        setupOrderButton();

        // Exchange code, key, secret and the initial product or symbol arrive as intent extras;
        // initTradeDetail closes the screen when no exchange code is given.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        initTradeDetail(extras);
    }

    /**
     * Builds two lists that share one area: the order book, fed from cached board data, and the
     * open-orders list, whose rows can be tapped to confirm a cancel.
     */
    private void setupRecyclerView() {
        mOrderBooksRecyclerView = (RecyclerView) findViewById(R.id.order_books_recycler_view);
        mOrderBooksRecyclerView.setHasFixedSize(true);
        mOrderBooksRecyclerView.setVerticalScrollBarEnabled(false);
        mOrderBooksRecyclerView.setVerticalFadingEdgeEnabled(false);
        mOrderBooksRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mOrderBooksRecyclerView.setLayoutManager(layoutManager);
        mOrderBooksRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // SCROLL_STATE_SETTLING leaves the flag unchanged, so a fling after a drag keeps
                // updates suppressed until the list reaches IDLE.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mBoardScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mBoardScrolling = false;
                }
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Horizontal position for the price column handed to the board adapter: half the screen
        // width minus 70 scaled pixels, for example 1080 / 2 - 210 = 330 px when scaledDensity is
        // 3.
        int priceCenter = metrics.widthPixels / 2 - Math.round(70 * metrics.scaledDensity);
        mAdapter = new BoardRecyclerAdapter(mTradeRate, priceCenter, mBuyColor, mSellColor);
        mOrderBooksRecyclerView.setAdapter(mAdapter);
        // Starts with an empty book; 10000 is the same default full-bar amount that
        // refreshOrderBooks uses when no product-specific value applies.
        mAdapter.setOrderBooks(new ArrayList<>(), 10000);

        mOpenOrdersRecyclerView = (RecyclerView) findViewById(R.id.orders_layout);
        mOpenOrdersRecyclerView.setHasFixedSize(true);
        mOpenOrdersRecyclerView.setVerticalScrollBarEnabled(false);
        mOpenOrdersRecyclerView.setVerticalFadingEdgeEnabled(false);
        mOpenOrdersRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager orderLayoutManager = new LinearLayoutManager(this);
        mOpenOrdersRecyclerView.setLayoutManager(orderLayoutManager);
        mOrderAdapter = new OrderRecyclerAdapter(getApplicationContext());
        mOpenOrdersRecyclerView.setAdapter(mOrderAdapter);
        // Tapping an open order asks for confirmation and then cancels it by openOrderId; the
        // progress dialog stays up until the cancel callback's delayed refresh or the failure
        // callback dismisses it.
        mOrderAdapter.setOnItemClickListener((final Order order) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.cancel_confirm_dialog_title))
                    .setMessage(getString(R.string.cancel_confirm_dialog_message))
                    .setPositiveButton(getString(R.string.cancel_confirm_dialog_ok), (DialogInterface dialog, int which) -> {
                mProgressDialog.show();
                APIClientResponseHandler responseHandler = responseHandler("cancel", mProductCode);
                mTradeManager.cancelOrder(mProductCode, order.openOrderId, responseHandler);
            }).setNegativeButton(getString(R.string.cancel_confirm_dialog_cancel), (DialogInterface dialog, int which) -> {
                        // cancel
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        });
        mOrderShowing = false;
    }

    /**
     * Starts on the buy side and wires both side tabs and the order button, which builds a
     * confirmation list from the current inputs before posting the order.
     */
    private void setupOrderButton() {
        mOrderSide = "BUY";

        int color = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_gray);
        switchOrderSide(color);

        // Any tab click that is not the buy tab is treated as sell, and clicking the side that is
        // already active does nothing.
        View.OnClickListener orderSideClickListener = (View view) -> {
            int buttonId = view.getId();
            String newSide = R.id.buy_order_tab == buttonId ? "BUY" : "SELL";
            if (!mOrderSide.equals(newSide)) {
                mOrderSide = newSide;
                switchOrderSide(color);
            }
        };

        findViewById(R.id.buy_order_tab).setOnClickListener(orderSideClickListener);
        findViewById(R.id.sell_order_tab).setOnClickListener(orderSideClickListener);

        // Ignored until configs have set a product; clearing focus first runs the focus listeners,
        // which reformat the inputs and raise values below the minimum before they are read.
        findViewById(R.id.order_label).setOnClickListener((View view) -> {
            if (TextUtils.isEmpty(mProductCode)) {
                return;
            }

            mTradeRate.clearFocus();
            mTradeAmount.clearFocus();

            // Reads the cost label that refreshLimitValue formats as "<value> <currency>", so its
            // first space-separated token is the numeric cost.
            String orderCost = mOrderCost.getText().toString();

            String orderRate = mTradeRate.getText().toString() + " " + mCoinData.currency;
            String orderAmount = mTradeAmount.getText().toString() + " " + mCoinData.symbolCode;
            if ("market".equalsIgnoreCase(mTradeType)) {
                orderCost = getString(R.string.coinjinja_trade_order_unknown);
                orderRate = getString(R.string.coinjinja_trade_type_market);
            }
            // A cost of "0" means the rate or amount is missing and nothing is confirmed; market
            // orders are not blocked here because their cost text was just replaced.
            if ("0".equals(orderCost.split(" ")[0])) {
                return;
            }

            // Any failure, such as a missing rate for the symbol or unparsable amount text, leaves
            // the tracked purchase value at 0 instead of stopping the order.
            mPurchasePrice = 0d;
            try {
                Map<String, Double> exRates = CoinResource.getInstance().getCurrencyRate();
                Double exRate = (Double) exRates.get(mCoinData.symbolCode);
                mPurchasePrice = parseDecimalValue(mTradeAmount.getText().toString()).doubleValue() * exRate;
            } catch (Exception ex) {
            }

            int resId = "buy".equalsIgnoreCase(mOrderSide) ? R.string.coinjinja_trade_buy : R.string.coinjinja_trade_sell;
            Spannable messageSide = calcConfirmMessage(getString(R.string.coinjinja_trade_order_side) + "  ", getString(resId));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.order_confirm_dialog_title);
            ArrayAdapter arrayAdapter = new ArrayAdapter<Spannable>(getApplicationContext(), R.layout.item_order_confirm);
            arrayAdapter.add(messageSide);
            DialogInterface.OnClickListener dialogInterfaceCancelListener = null;
            arrayAdapter.add(calcConfirmMessage(getString(R.string.coinjinja_trade_order_rate) + "  ", orderRate));
            arrayAdapter.add(calcConfirmMessage(getString(R.string.coinjinja_trade_order_amount) + "  ", orderAmount));
            arrayAdapter.add(calcConfirmMessage(getString(R.string.coinjinja_trade_order_cost) + "  ", orderCost));

            // The dialog is only built and shown when rate and amount both parse, so unparsable
            // input silently shows no confirmation.
            try {
                double rate;
                if ("market".equalsIgnoreCase(mTradeType)) {
                    // Market orders send the last ticker as the rate, or 0 when no ticker has
                    // arrived; the rate field is disabled for them.
                    rate = mLastTicker > 0 ? mLastTicker : 0;
                } else {
                    rate = parseDecimalValue(mTradeRate.getText().toString()).doubleValue();
                }
                double amount = parseDecimalValue(mTradeAmount.getText().toString()).doubleValue();

                // The list items are passed with a null click listener, so tapping a row has no
                // effect; only the two buttons act.
                builder.setAdapter(arrayAdapter, dialogInterfaceCancelListener);
                builder.setPositiveButton(getString(R.string.order_confirm_dialog_ok), (DialogInterface dialog, int which) -> {
                    mProgressDialog.show();
                    try {
                        FabricUtils.logStartCheckout(mPurchasePrice, Currency.getInstance("USD"), mOrderSide.toLowerCase());
                    } catch (Exception ignored) {
                    }
                    APIClientResponseHandler responseHandler = responseHandler("order", mProductCode);
                    mTradeManager.postOrder(mProductCode, mOrderSide, rate, amount, mTradeType.toUpperCase(), responseHandler);
                }).setNegativeButton(getString(R.string.order_confirm_dialog_cancel), (DialogInterface dialog, int which) -> {
                        // cancel
                });
                AlertDialog dialog = builder.create();
                ListView listView = dialog.getListView();
                listView.setDivider(ContextCompat.getDrawable(getApplicationContext(), R.drawable.alert_setup_divider));
                dialog.show();
            } catch (ParseException ex) {
            }

            // Records the place-order intent whenever the button passes the checks above, even if
            // parsing then kept the dialog from showing.
            try {
                HashMap<String, String> attributes = new HashMap<>();
                attributes.put("Side", mOrderSide);
                attributes.put("Exchange", mTitle);
                FabricUtils.logCustomEvent("Place Order", attributes);
                FabricUtils.logAddToCart(mPurchasePrice, Currency.getInstance("USD"),
                        mCoinData.productCode, mCoinData.exchangeName, mCoinData.productCode, mOrderSide.toLowerCase());
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Builds "label + value" text with only the label span tinted gray; for example, a label "Rate
     * " of length 6 covers characters 0 to 5.
     */
    private Spannable calcConfirmMessage(String label, String rate) {
        Spannable message = new SpannableString(label + rate);
        message.setSpan(new ForegroundColorSpan(mBoardGrayColor), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return message;
    }

    /**
     * Recolours both tabs and the order button for mOrderSide; the inactive tab gets a transparent
     * background and the supplied gray text colour.
     */
    private void switchOrderSide(int color) {
        TextView buySide = (TextView) findViewById(R.id.buy_order_tab);
        TextView sellSide = (TextView) findViewById(R.id.sell_order_tab);

        if ("BUY".equals(mOrderSide)) {
            buySide.setBackgroundResource(mOrderTabBuy);
            buySide.setTextColor(mBuyColor);
            sellSide.setBackgroundColor(Color.TRANSPARENT);
            sellSide.setTextColor(color);
            findViewById(R.id.order_label).setBackground(mBuyBackground);
            ((TextView) findViewById(R.id.order_label)).setText(R.string.coinjinja_trade_buy);
        } else {
            buySide.setBackgroundColor(Color.TRANSPARENT);
            buySide.setTextColor(color);
            sellSide.setBackgroundResource(mOrderTabSell);
            sellSide.setTextColor(mSellColor);
            findViewById(R.id.order_label).setBackground(mSellBackground);
            ((TextView) findViewById(R.id.order_label)).setText(R.string.coinjinja_trade_sell);
        }
    }

    /**
     * Resets the per-method error flags, reads the launch extras and requests configs; rate and
     * amount stay disabled until initByConfigs re-enables them.
     */
    private void initTradeDetail(Bundle extras) {
        mErrorMessageToasted = new HashMap<>();
        mErrorMessageToasted.put("balance", false);
        mErrorMessageToasted.put("board", false);
        mErrorMessageToasted.put("ticker", false);

        mExchangeCode = "";
        mInitProduct = "";
        mInitSymbol = "";
        String key = "", secret = "";
        if (extras != null) {
            mExchangeCode = extras.getString("exchange_code");
            key = extras.getString("key");
            secret = extras.getString("secret");
            mInitProduct = extras.getString("product");
            mInitSymbol = extras.getString("symbol");
        }
        // Without an exchange code nothing can be requested, so the screen leaves immediately.
        if (TextUtils.isEmpty(mExchangeCode)) {
            onBackPressed();
            return;
        }
        mTitle = CoinResource.getInstance().getExchangeCode(mExchangeCode);
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.coinjinja_tab_trade);
        }
        mCoinPrice.setText("-");

        mTradeManager = TradeManager.getInstance();
        // Key and secret default to empty strings when there are no extras, but that path has
        // already returned because the exchange code is empty too.
        mTradeManager.initExchange(mExchangeCode, key, secret);

        // The product code is still null at this point; the configs callback does not use it.
        mTradeRate.setEnabled(false);
        mTradeAmount.setEnabled(false);
        APIClientResponseHandler responseHandler = responseHandler("configs", mProductCode);
        mTradeManager.getConfigs(mExchangeCode, responseHandler);
    }

    /**
     * Runs in order: digits, units, then products (which fixes mProductCode), so initByProductCode
     * can look up the chosen product's units.
     */
    private void initByConfigs(JSONObject configs) {
        FabricUtils.logLogin(mTitle, true, "channel", "ExchangeList");
        calcBalanceDigits(configs);
        calcProductUnits(configs);
        calcProducts(configs);
        initByProductCode();

        mTradeRate.setEnabled(true);
        mTradeAmount.setEnabled(true);

        // onResume has already started the timer, but this restart makes the first fetch happen 50
        // ms after configs load instead of waiting for the next six-second tick.
        if (mResumed) {
            refreshLatestInfo();
        }
    }

    /**
     * Failure to read "balanceDigits" leaves an empty map, so every symbol falls back to
     * CoinResource.getDoubleScale.
     */
    private void calcBalanceDigits(JSONObject configs) {
        mBalanceDigits = new HashMap<>();
        try {
            JSONObject json = configs.getJSONObject("balanceDigits");
            Iterator<String> ite = json.keys();
            while (ite.hasNext()) {
                String symbol = ite.next();
                mBalanceDigits.put(symbol.toUpperCase(), json.getInt(symbol));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * A missing "units" object leaves the map empty and initByProductCode uses its defaults: rate
     * step 1, amount step and minimum 0.001.
     */
    private void calcProductUnits(JSONObject configs) {
        mProductAllUnits = new HashMap<>();
        try {
            JSONObject units = configs.getJSONObject("units");
            Iterator<String> ite = units.keys();
            while (ite.hasNext()) {
                String product = ite.next();
                mProductAllUnits.put(product, parseJSONToMap(units.getJSONObject(product)));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Sorts product codes, picks the starting product, and fills both spinners; an empty product
     * list closes the screen.
     */
    private void calcProducts(JSONObject configs) {
        mProducts = new ArrayList<>();
        try {
            JSONArray productArray = configs.getJSONArray("products");
            for (int index = 0, size = productArray.length(); index < size; ++index) {
                String product = productArray.getString(index);
                mProducts.add(product);
            }
            // Plain lexicographic order, so, for example, "BCH_BTC" sorts before "BTC_JPY".
            Collections.sort(mProducts, (String set1, String set2) -> set1.compareTo(set2));
        } catch (JSONException ignored) {
        }
        if (mProducts.isEmpty()) {
            onBackPressed();
            return;
        }

        // Match order: the exact initial product, then symbol plus the exchange's remembered
        // quote, then the first product starting with the symbol, otherwise position 0. For
        // example, symbol "ETH" with quote "BTC" looks for "ETH_BTC" before any other "ETH"
        // product.
        int matchedPosition = -1;
        if (!TextUtils.isEmpty(mInitProduct)) {
            matchedPosition = mProducts.indexOf(mInitProduct);
        } else if (!TextUtils.isEmpty(mInitSymbol)) {
            int index = 0;
            String tradeQuote = CoinResource.getInstance().getTradeQuote(mExchangeCode);
            if (!TextUtils.isEmpty(tradeQuote)) {
                String shouldContain = mInitSymbol + "_" + tradeQuote;
                for (String tempProduct : mProducts) {
                    if (shouldContain.equals(tempProduct)) {
                        matchedPosition = index;
                        break;
                    }
                    ++index;
                }
            }
            // The prefix fallback also runs when no quote is stored for the exchange.
            if (matchedPosition < 0) {
                index = 0;
                for (String tempProduct : mProducts) {
                    if (tempProduct.startsWith(mInitSymbol)) {
                        matchedPosition = index;
                        break;
                    }
                    ++index;
                }
            }
        }
        if (matchedPosition < 0) {
            matchedPosition = 0;
        }

        // Spinner labels show "BTC/JPY" style text, while mProducts keeps the underscore codes
        // used in requests; both lists share positions.
        List<String> productList = new ArrayList<>();
        for (String product : mProducts) {
            productList.add(product.replace("_", "/"));
        }
        ArrayAdapter productAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_spinner_dropdown_code_view, productList);
        productAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_code);
        // Choosing a different product remembers its quote for this exchange, then resets inputs,
        // chart and watchers through initByProductCode.
        mCoinProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < mProducts.size()) {
                    String newProductCode = mProducts.get(position);
                    if (!newProductCode.equals(mProductCode)) {
                        setTradeQuote(newProductCode);
                        mProductCode = newProductCode;

                        initByProductCode();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mCoinProductSpinner.setAdapter(productAdapter);
        // The selection callback fires after this method returns; because mProductCode is set to
        // the same code below, that callback finds no change and does not reset again.
        mCoinProductSpinner.setSelection(matchedPosition);
        // Set directly because initByConfigs calls initByProductCode right after this method and
        // needs the chosen code.
        mProductCode = mProducts.get(matchedPosition);

        List<String> tradeTypeList = new ArrayList<>();
        mTradeTypeCodes = new ArrayList<>();
        mTradeType = "limit";
        mTradeTypeCodes.add(mTradeType);
        // "limit" is always offered first and "market" only when configs say the exchange supports
        // it; labels come from string resources named after each code.
        if (configs.optBoolean("market_order", false)) {
            mTradeTypeCodes.add("market");
        }
        for (String typeCode : mTradeTypeCodes) {
            // Resolves a string resource by name, so each type code needs a matching
            // "coinjinja_trade_type_<code>" string.
            int stringId = getResources().getIdentifier("coinjinja_trade_type_" + typeCode, "string", getPackageName());
            tradeTypeList.add(getResources().getString(stringId));
        }
        mTradeTypeCodes.add(mTradeType);
        ArrayAdapter tradeTypeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.item_spinner_dropdown_type, tradeTypeList);
        tradeTypeAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_type);
        mTradeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner positions line up with mTradeTypeCodes; the position check ignores
                // anything beyond that list.
                if (position < mTradeTypeCodes.size()) {
                    mTradeType = mTradeTypeCodes.get(position);

                    if ("limit".equalsIgnoreCase(mTradeType)) {
                        findViewById(R.id.rate_layout).setEnabled(true);
                        findViewById(R.id.rate_layout).setAlpha(1f);
                        mTradeRate.setEnabled(true);
                        findViewById(R.id.trade_rate_step_1).setClickable(true);
                        findViewById(R.id.trade_rate_step_2).setClickable(true);
                    } else {
                        // Market orders grey out and lock the rate controls and prefill the rate
                        // with the last ticker, which the confirmation and order post then use.
                        findViewById(R.id.rate_layout).setEnabled(false);
                        findViewById(R.id.rate_layout).setAlpha(0.5f);
                        mTradeRate.setEnabled(false);
                        if (mLastTicker > 0) {
                            mTradeRate.setText(parseBigDecimal(new BigDecimal(mLastTicker), false));
                        }
                        findViewById(R.id.trade_rate_step_1).setClickable(false);
                        findViewById(R.id.trade_rate_step_2).setClickable(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mTradeTypeSpinner.setAdapter(tradeTypeAdapter);
    }

    /**
     * Stores the part after the underscore, for example "JPY" from "BTC_JPY", as the exchange's
     * quote so the next launch with only a symbol can match the same quote.
     */
    private void setTradeQuote(String product) {
        if (!TextUtils.isEmpty(product)) {
            String[] snippets = product.split("_");
            if (snippets.length > 1) {
                CoinResource.getInstance().setTradeQuote(mExchangeCode, snippets[1]);
            }
        }
    }

    /**
     * Resets everything tied to the current product: chart, labels at zero, last price, input
     * hints, text watchers, focus listeners and step buttons, all using the product's units or the
     * defaults.
     */
    private void initByProductCode() {
        mCoinChart.setVisibility(View.GONE);
        mChartData = new ArrayList<>();
        mChartStartTime = System.currentTimeMillis();

        // CoinData is built from "<product>_<exchange>" and supplies the currency (quote) and
        // symbolCode (base) used in every label.
        mCoinData = new CoinData(mProductCode + "_" + mExchangeCode);
        mOrderCost.setText(String.format("%s %s", 0, mCoinData.currency));
        mMaxBuy.setText(String.format("%s %s", 0, mCoinData.symbolCode));
        mAvailableSrc.setText(String.format("%s %s", 0, mCoinData.currency));
        mAvailableDst.setText(String.format("%s %s", 0, mCoinData.symbolCode));
        mAvailableSrcLabel.setText(getString(R.string.coinjinja_trade_available_label, mCoinData.currency));
        mAvailableDstLabel.setText(getString(R.string.coinjinja_trade_available_label, mCoinData.symbolCode));
        mLastTicker = 0;
        mCoinPrice.setText("-");
        String quoteStepDisplay = "1";
        String baseMinDisplay = "0.001";
        String quoteStepText = "1";
        String baseMinText = "0.001";
        BigDecimal quoteStepValue = new BigDecimal("1");
        BigDecimal baseStepValue = new BigDecimal("0.001");
        mQuoteDigits = 0;
        // Each unit is formatted twice: a locale form for hints and a dot-decimal form that
        // BigDecimal's constructor accepts.
        if (mProductAllUnits != null && !mProductAllUnits.isEmpty() && mProductAllUnits.containsKey(mProductCode)) {
            HashMap<String, BigDecimal> map = mProductAllUnits.get(mProductCode);
            if (map != null) {
                if (map.containsKey("quoteStep") && map.get("quoteStep") != null) {
                    quoteStepDisplay = parseBigDecimal(map.get("quoteStep"), false);
                    quoteStepText = parseBigDecimal(map.get("quoteStep"), true);
                }
                if (map.containsKey("baseMin") && map.get("baseMin") != null) {
                    baseMinDisplay = parseBigDecimal(map.get("baseMin"), false);
                    baseMinText = parseBigDecimal(map.get("baseMin"), true);
                }

                if (map.containsKey("quoteStep") && map.get("quoteStep") != null) {
                    quoteStepValue = new BigDecimal(parseBigDecimal(map.get("quoteStep"), true));
                }
                if (map.containsKey("baseStep") && map.get("baseStep") != null) {
                    baseStepValue = new BigDecimal(parseBigDecimal(map.get("baseStep"), true));
                }
                if (map.containsKey("quoteDigits") && map.get("quoteDigits") != null) {
                    mQuoteDigits = map.get("quoteDigits").intValue();
                }
            }
        }
        // Re-parsed from the dot-decimal text, so the step and minimum match what the user sees at
        // up to the eight digits requested from formatCurrency.
        BigDecimal quoteStep = new BigDecimal(quoteStepText);
        BigDecimal baseMin = new BigDecimal(baseMinText);
        mTradeRate.setText("");
        mTradeRate.setHint(getString(R.string.coinjinja_trade_rate_unit, quoteStepDisplay));
        mTradeAmount.setText("");
        mTradeAmount.setHint(getString(R.string.coinjinja_trade_amount_minimal, baseMinDisplay));

        // Watchers must be removed before new ones are added, or the old product's step would keep
        // rewriting the fields.
        if (mRateTextWatcher != null) {
            mTradeRate.removeTextChangedListener(mRateTextWatcher);
        }
        if (mAmountTextWatcher != null) {
            mTradeAmount.removeTextChangedListener(mAmountTextWatcher);
        }

        // The rate watcher uses the quote step and the amount watcher the base step; each rewrites
        // only its own field.
        mRateTextWatcher = new TradeTextWatcher(quoteStep, mTradeRate);
        mAmountTextWatcher = new TradeTextWatcher(baseStepValue, mTradeAmount);

        mTradeRate.addTextChangedListener(mRateTextWatcher);
        setOnFocusChangeListener(mTradeRate, quoteStepValue);

        mTradeAmount.addTextChangedListener(mAmountTextWatcher);
        setOnFocusChangeListener(mTradeAmount, baseMin);

        // Rate buttons step down and up by one quote step with a floor of 0, so a decrement can
        // reach 0 but never go below it.
        findViewById(R.id.trade_rate_step_1).setOnClickListener((View view) -> modifyInputValue(mTradeRate, quoteStep.multiply(new BigDecimal(-1)), new BigDecimal(0)));
        findViewById(R.id.trade_rate_step_2).setOnClickListener((View view) -> modifyInputValue(mTradeRate, quoteStep, new BigDecimal(0)));

        BigDecimal amountStep = baseStepValue;
        // Amount buttons step by the base step with baseMin as the floor; the first press on an
        // empty or zero field jumps straight to baseMin.
        findViewById(R.id.trade_amount_step_1).setOnClickListener((View view) -> modifyInputValue(mTradeAmount, amountStep.multiply(new BigDecimal(-1)), baseMin));
        findViewById(R.id.trade_amount_step_2).setOnClickListener((View view) -> modifyInputValue(mTradeAmount, amountStep, baseMin));
    }

    /**
     * Formats a value with up to eight digits in the locale style and removes grouping separators;
     * with isForText it also turns the decimal separator into "." so BigDecimal can parse the
     * result.
     */
    private String parseBigDecimal(BigDecimal bigDecimal, boolean isForText) {
        String decimalSeparator = String.valueOf(mDecimalFormatSymbols.getDecimalSeparator());
        // formatCurrency is given 8 as its digit argument; stripping grouping keeps the text
        // parseable by mNumberFormat later.
        String formattedValue = StringUtils.formatCurrency(bigDecimal.doubleValue(), 8).replaceAll(mGroupingSeparator, "");
        // Only non-dot separators need converting; for example, "1234,5" becomes "1234.5" in a
        // comma-decimal locale.
        if (!".".equals(decimalSeparator) && isForText) {
            formattedValue = formattedValue.replace(mDecimalSeparator, ".");
        }
        return formattedValue;
    }

    /**
     * Gaining focus on an empty rate prefills the last price; losing focus reformats the value and
     * raises it to the minimum. Both paths end by recomputing cost and maximum buy.
     */
    private void setOnFocusChangeListener(EditText editText, BigDecimal minValue) {
        editText.setOnFocusChangeListener((View view, boolean hasFocus) -> {
            if (hasFocus) {
                // Uses the ticker's index 2, the same price field refreshTradeDetail shows, and
                // only for the rate field.
                if (editText.getId() == mTradeRate.getId() && TextUtils.isEmpty(editText.getText().toString()) && mTicker != null) {
                    try {
                        editText.setText(parseBigDecimal(new BigDecimal(mTicker.optString(2)), false));
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else {
                String value = editText.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    return;
                }
                try {
                    // For the rate field the floor is one quote step; for example, with a step of
                    // 1 a rate of 0.5 becomes 1 on blur.
                    BigDecimal curValue = parseDecimalValue(value);
                    if (curValue.compareTo(minValue) < 0) {
                        curValue = minValue;
                    }
                    editText.setText(parseBigDecimal(curValue, false));
                    editText.setSelection(editText.getText().length());
                } catch (ParseException ex) {
                    // A lone decimal separator does not parse; it is completed to "0," or "0."
                    // instead of being left invalid.
                    String commaValue = String.valueOf(mDecimalFormatSymbols.getDecimalSeparator());
                    if (commaValue.equals(value)) {
                        editText.setText(String.format("0%s", commaValue));
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
            // Runs on both focus gain and loss, after any text change above.
            refreshLimitValue();
        });
    }

    /**
     * Adds a signed step to a field, treating empty text as 0. For example, with baseMin 0.01 and
     * step 0.001, 0.012 minus one step gives 0.011, while 0.010 minus one step gives 0.009 and is
     * then raised back to 0.01.
     */
    private void modifyInputValue(EditText view, BigDecimal increment, BigDecimal minValue) {
        String txtValue = view.getText().toString();
        if (TextUtils.isEmpty(txtValue)) {
            txtValue = "0";
        }
        try {
            BigDecimal curValue = parseDecimalValue(txtValue);
            BigDecimal newValue = curValue.add(increment);
            // From zero, the first press sets the minimum instead of one step, so the field never
            // shows a nonzero amount below the minimum.
            if (curValue.doubleValue() == 0.0 && minValue.doubleValue() > 0) {
                newValue = curValue.add(minValue);
            }
            // Negative results are dropped and the field keeps its old text, which is why a rate
            // of 0 stays 0 when decremented.
            if (newValue.doubleValue() >= 0) {
                view.setText(parseBigDecimal(newValue, false));
                view.setSelection(view.getText().length());
            }
            // Only decrements are clamped; an increment that still lands below the minimum is
            // written as is.
            if (increment.doubleValue() < 0 && minValue.doubleValue() > 0 && newValue.compareTo(minValue) < 0) {
                view.setText(parseBigDecimal(minValue, false));
                view.setSelection(view.getText().length());
            }
        } catch (ParseException ignored) {
        }
    }

    /**
     * Converts one product's unit object into a BigDecimal map with Gson; any failure returns
     * null, which initByProductCode treats like missing units.
     */
    private HashMap<String, BigDecimal> parseJSONToMap(JSONObject json) {
        HashMap<String, BigDecimal> rateFields = null;
        try {
            String gsonText = json.toString();
            Type gsonType = new TypeToken<HashMap<String, BigDecimal>>() {
            }.getType();
            rateFields = new Gson().fromJson(gsonText, gsonType);
        } catch (Exception ignored) {
        }
        return rateFields;
    }

    /**
     * Puts mTitle into the action bar's custom view; when configs have not loaded yet the title is
     * whatever initTradeDetail set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.setActionBarMargin();

        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        MenuItem item = menu.findItem(R.id.action_title);
        if (item != null) {
            int textColor = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_cyan);
            View actionView = item.getActionView();
            actionView.setTag(item);
            TextView textView = (TextView) actionView.findViewById(R.id.title);
            textView.setText(mTitle);
            textView.setTextColor(textColor);
            actionView.findViewById(R.id.action_bar_layout).
                    setBackgroundColor(Color.WHITE);
        }
        return true;
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_trade;
    }

    /**
     * Cancelling drops the timer, but Handler posts already queued by earlier ticks still run.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * A non-daemon timer fires 50 ms after start and then every 6000 ms; each tick hops to the UI
     * thread to schedule that cycle's fetches and redraws.
     */
    private void refreshLatestInfo() {
        cancelTimer();

        mTimer = new Timer(false);
        // Cancelling first means repeated calls from onResume and initByConfigs never leave two
        // timers running.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> fetchExchangeDetail());
            }
        }, 50, 6000);
    }

    @Override
    public void onResume() {
        // The flag is set before the timer starts so a configs response arriving later knows
        // polling is allowed.
        mResumed = true;
        refreshLatestInfo();
        super.onResume();

        Application application = getApplication();
        if (application instanceof BaseApplication) {
            // After a background stint a "close_activity" notification is sent;
            // onNotificationEvent reacts to that event by stopping the timer and leaving the
            // screen.
            if (((BaseApplication) application).isEnterBackground()) {
                NotificationManager.sendNotification(getApplicationContext(), "close_activity");
            }
            ((BaseApplication) application).onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        // Stops polling while hidden; onResume restarts it.
        mResumed = false;
        cancelTimer();
        super.onPause();
        Application application = getApplication();
        if (application instanceof BaseApplication) {
            ((BaseApplication) application).onActivityPause();
        }
    }

    /**
     * Reports the pause to BaseApplication when the user leaves via home or a similar action,
     * ahead of onPause.
     */
    @Override
    public void onUserLeaveHint() {
        Application application = getApplication();
        if (application instanceof BaseApplication) {
            ((BaseApplication) application).onActivityPause();
        }
    }

    /**
     * Only "close_activity" is handled here; all other events go to the base class.
     */
    @Override
    protected void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if ("close_activity".equals(event)) {
            cancelTimer();
            onBackPressed();
        } else {
            super.onNotificationEvent(intent);
        }
    }

    /**
     * One six-second cycle: five redraws 1200 ms apart, five ticker requests, three board
     * requests, one balance request and one orders request, offset so each redraw follows fresh
     * data. Redraws are queued even while the progress dialog blocks requests.
     */
    private void fetchExchangeDetail() {
        mDelayedHandler.postDelayed(this::refreshTradeDetail, 950);
        mDelayedHandler.postDelayed(this::refreshTradeDetail, 2150);
        mDelayedHandler.postDelayed(this::refreshTradeDetail, 3350);
        mDelayedHandler.postDelayed(this::refreshTradeDetail, 4550);
        mDelayedHandler.postDelayed(this::refreshTradeDetail, 5750);

        // While an order or cancel is in progress no new requests are sent, keeping polling
        // responses from interleaving with it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }

        if (!TextUtils.isEmpty(mProductCode)) {
            // Tickers at 50, 1250, 2450, 3650 and 4850 ms, each about 900 ms before a redraw.
            mDelayedHandler.postDelayed(this::fetchTicker, 50);
            mDelayedHandler.postDelayed(this::fetchTicker, 1250);
            mDelayedHandler.postDelayed(this::fetchTicker, 2450);
            mDelayedHandler.postDelayed(this::fetchTicker, 3650);
            mDelayedHandler.postDelayed(this::fetchTicker, 4850);

            // The board is fetched every 2000 ms within the cycle, but fetchBoard sends nothing
            // while open orders are shown.
            mDelayedHandler.postDelayed(this::fetchBoard, 500);
            mDelayedHandler.postDelayed(this::fetchBoard, 2500);
            mDelayedHandler.postDelayed(this::fetchBoard, 4500);

            // Balance is read once per cycle at 275 ms and open orders once at 950 ms.
            mDelayedHandler.postDelayed(this::fetchBalance, 275);
            mDelayedHandler.postDelayed(this::fetchOrders, 950);
        }
    }

    /**
     * Each request carries the product code current at send time, which the ticker callback
     * compares against the product current on arrival.
     */
    private void fetchTicker() {
        APIClientResponseHandler responseHandler = responseHandler("ticker", mProductCode);
        mTradeManager.getTicker(mProductCode, responseHandler);
    }

    private void fetchBalance() {
        APIClientResponseHandler responseHandler = responseHandler("balance", mProductCode);
        mTradeManager.getBalance(mProductCode, responseHandler);
    }

    /**
     * Fetches only while the open-orders list is visible; the board fetch below has the opposite
     * condition.
     */
    private void fetchOrders() {
        if (mOrderShowing) {
            APIClientResponseHandler responseHandler = responseHandler("orders", mProductCode);
            mTradeManager.getOrders(mProductCode, responseHandler);
        }
    }

    /**
     * Mirrors fetchOrders: the board is fetched only when it is the list on screen.
     */
    private void fetchBoard() {
        if (!mOrderShowing) {
            APIClientResponseHandler responseHandler = responseHandler("board", mProductCode);
            mTradeManager.getBoard(mProductCode, responseHandler);
        }
    }

    /**
     * Draws from cached data only: price from mTicker, balances from mBalance and the order book
     * from the cached asks and bids. Nothing happens until a product is set.
     */
    private void refreshTradeDetail() {
        if (TextUtils.isEmpty(mProductCode)) {
            return;
        }
        int srcDecimals;
        if (mBalanceDigits != null && mBalanceDigits.containsKey(mCoinData.currency)) {
            srcDecimals = mBalanceDigits.get(mCoinData.currency);
            // USDT always shows four digits, whatever configs say.
            if ("USDT".equals(mCoinData.currency)) {
                srcDecimals = 4;
            }
        } else {
            srcDecimals = CoinResource.getInstance().getDoubleScale(mCoinData.currency);
        }
        int dstDecimals;
        if (mBalanceDigits != null && mBalanceDigits.containsKey(mCoinData.symbolCode)) {
            dstDecimals = mBalanceDigits.get(mCoinData.symbolCode);
            if ("USDT".equals(mCoinData.symbolCode)) {
                dstDecimals = 4;
            }
        } else {
            dstDecimals = CoinResource.getInstance().getDoubleScale(mCoinData.symbolCode);
        }

        // A ticker price of 0 or below, or a missing index 2 read as NaN, fails the check and
        // shows "-" instead of a number.
        if (mTicker != null) {
            mLastTicker = mTicker.optDouble(2);
            if (mLastTicker > 0) {
                mCoinPrice.setText(parseValue(mLastTicker, srcDecimals));
            } else {
                mCoinPrice.setText("-");
            }
        }
        // Missing currency entries show 0 available; a JSON error keeps whatever was read before
        // it.
        if (mBalance != null) {
            double availableSrc = 0;
            double availableDst = 0;
            try {
                if (mBalance.has(mCoinData.currency)) {
                    availableSrc = mBalance.getJSONObject(mCoinData.currency).optDouble("available", 0);
                }
                if (mBalance.has(mCoinData.symbolCode)) {
                    availableDst = mBalance.getJSONObject(mCoinData.symbolCode).optDouble("available", 0);
                }
            } catch (JSONException ignored) {
            }
            mAvailableSrc.setText(parseValue(availableSrc, srcDecimals));
            mAvailableDst.setText(parseValue(availableDst, dstDecimals));
        }
        // The book is redrawn only when both sides are cached and the book is the visible list.
        if (mBoardAsks != null && mBoardBids != null && !mOrderShowing) {
            refreshOrderBooks(mBoardAsks, mBoardBids);
        }
    }

    /**
     * A negative digit count means no scale is known: values above 10000 in magnitude get 0
     * digits, others 8; for example, 25000 shows no decimals and 0.5 shows eight.
     */
    private String parseValue(double value, int decimals) {
        int usedDecimals;
        if (decimals < 0) {
            if (Math.abs(value) > 10000d) {
                usedDecimals = 0;
            } else {
                usedDecimals = 8;
            }
        } else {
            usedDecimals = decimals;
        }
        return StringUtils.formatCurrency(value, usedDecimals);
    }

    /**
     * Pairs the i-th bid (head) with the i-th ask (tail) row by row, sums each side for the buy
     * and sell ratio, and picks the amount that fills a full bar.
     */
    private void refreshOrderBooks(final JSONArray asks, final JSONArray bids) {
        if (mBoardRefreshing || TextUtils.isEmpty(mProductCode)) {
            return;
        }
        // The flag is cleared 100 ms later at the end, so a redraw reaching this point within that
        // window is dropped.
        mBoardRefreshing = true;

        List<OrderBook> orderBookList = new ArrayList<>();
        int maxCount = Math.max(asks.length(), bids.length());
        // At most 200 rows; the shorter side fills its missing rows with price "0" and amount 0.
        int length = Math.min(maxCount, 200);
        double headExchangeAmount = 0;
        double tailExchangeAmount = 0;
        // A malformed entry skips only that row, and its amounts were not yet added to the totals.
        for (int index = 0; index < length; ++index) {
            double tailAmount = 0;
            double headAmount = 0;
            String headPrice = "0";
            String tailPrice = "0";
            try {
                if (index < asks.length()) {
                    JSONArray entry = asks.getJSONArray(index);
                    tailPrice = entry.optString(0, "0");
                    tailAmount = entry.optDouble(1, 0);
                }
                if (index < bids.length()) {
                    JSONArray entry = bids.getJSONArray(index);
                    headPrice = entry.optString(0, "0");
                    headAmount = entry.optDouble(1, 0);
                }

                // Totals cover only the rows shown, so depth beyond 200 levels is ignored in the
                // buy and sell ratio.
                headExchangeAmount += headAmount;
                tailExchangeAmount += tailAmount;

                OrderBook orderBook = new OrderBook(headPrice, headAmount, tailPrice, tailAmount, mBoardGrayColor, mQuoteDigits, mGroupingSeparator);
                orderBookList.add(orderBook);
            } catch (JSONException ignored) {
            }
        }

        // The first book that arrives with a known price hides the loading text and shows the
        // list.
        if (orderBookList.size() > 0 && mLastTicker > 0) {
            if (mOrderBookLoading.getVisibility() == View.VISIBLE) {
                mOrderBookLoading.setVisibility(View.GONE);
                mOrderBooksRecyclerView.setVisibility(View.VISIBLE);
            }

            // Product-specific values come first; otherwise a quote-currency constant is divided
            // by the last price. For example, a JPY quote with price 2,000,000 gives 10,000,000 /
            // 2,000,000 = 5 units for a full bar. Unlisted currencies keep 10000.
            double baseAmount = 10000d;
            if (mAmountForFullBar.containsKey(mProductCode)) {
                baseAmount = mAmountForFullBar.get(mProductCode);
            } else {
                switch (mCoinData.currency) {
                    case "JPY":
                        baseAmount = 10000000 / mLastTicker;
                        break;
                    case "BTC":
                        baseAmount = 5 / mLastTicker;
                        break;
                    case "BCH":
                        baseAmount = 200000 / mLastTicker;
                        break;
                    case "ETH":
                        baseAmount = 100000 / mLastTicker;
                        break;
                    case "BNB":
                        baseAmount = 1000000 / mLastTicker;
                        break;
                    case "USDT":
                        baseAmount = 100000 / mLastTicker;
                        break;
                    case "EOS":
                        baseAmount = 10000 / mLastTicker;
                        break;
                    case "QTUM":
                        baseAmount = 10000 / mLastTicker;
                        break;
                }
            }

            // While dragging, neither the ratio bar nor the rows change; the next poll retries.
            if (!mBoardScrolling) {
                refreshBuySellOrder(headExchangeAmount, tailExchangeAmount);

                mAdapter.setOrderBooks(orderBookList, baseAmount);
            }
        } else {
            double baseAmount = 10000d;
            // An empty book shows 50% / 50%, since equal totals split evenly in
            // refreshBuySellOrder.
            if (orderBookList.size() == 0) {
                headExchangeAmount = 50;
                tailExchangeAmount = 50;
            } else if (mLastTicker <= 0) {
                if (mOrderBookLoading.getVisibility() == View.VISIBLE) {
                    mOrderBookLoading.setVisibility(View.GONE);
                    mOrderBooksRecyclerView.setVisibility(View.VISIBLE);
                }
                // Without a price only the fixed table can apply, because the per-currency
                // formulas divide by the price.
                if (mAmountForFullBar.containsKey(mProductCode)) {
                    baseAmount = mAmountForFullBar.get(mProductCode);
                }
            }

            if (!mBoardScrolling) {
                refreshBuySellOrder(headExchangeAmount, tailExchangeAmount);

                mAdapter.setOrderBooks(orderBookList, baseAmount);
            }
        }

        // Clears the refresh flag after 100 ms, on every path that got past the guard.
        mDelayedHandler.postDelayed(() -> mBoardRefreshing = false, 100);
    }

    /**
     * Turns bid and ask totals into percentages rounded half-up to two places and widens the sell
     * bar to its share of the screen. For example, totals 30 and 70 give 30.00% buy, 70.00% sell
     * and a 756 px bar on a 1080 px screen.
     */
    @SuppressLint("SetTextI18n")
    private void refreshBuySellOrder(double headExchangeAmount, double tailExchangeAmount) {
        double buyOrderPercent = new BigDecimal(100 * headExchangeAmount / (headExchangeAmount + tailExchangeAmount))
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        double sellOrderPercent = 100 - buyOrderPercent;
        mBuyOrder.setText(StringUtils.formatCurrencyFixedScale(buyOrderPercent, 2) + "%");
        mSellOrder.setText(StringUtils.formatCurrencyFixedScale(sellOrderPercent, 2) + "%");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSellOrderBg.getLayoutParams();
        // The sell background is resized from the full screen width, so the buy colour shows in
        // the remaining share.
        params.width = (int) Math.round(getResources().getDisplayMetrics().widthPixels * sellOrderPercent / 100d);
        mSellOrderBg.setLayoutParams(params);
    }

    /**
     * Recomputes the maximum buy (available quote / rate) and the order cost (rate × amount); both
     * show 0 while the rate is empty or a lone separator. For example, 50,000 available at rate
     * 2,500,000 allows 0.02.
     */
    @SuppressLint("SetTextI18n")
    private void refreshLimitValue() {
        try {
            String txtRate = mTradeRate.getText().toString();
            String txtAmount = mTradeAmount.getText().toString();

            String maxBuy = "0";
            String orderCost = "0";

            // The lone-separator text would not parse, so it is treated like empty input instead
            // of failing the whole calculation.
            String commaValue = String.valueOf(mDecimalFormatSymbols.getDecimalSeparator());
            if (!TextUtils.isEmpty(txtRate) && !txtRate.equals(commaValue)) {
                int srcDecimals;
                double availableSrc = 0;
                if (mBalanceDigits != null && mBalanceDigits.containsKey(mCoinData.currency)) {
                    srcDecimals = mBalanceDigits.get(mCoinData.currency);
                    if ("USDT".equals(mCoinData.currency)) {
                        srcDecimals = 4;
                    }
                } else {
                    srcDecimals = CoinResource.getInstance().getDoubleScale(mCoinData.currency);
                }
                int dstDecimals;
                if (mBalanceDigits != null && mBalanceDigits.containsKey(mCoinData.symbolCode)) {
                    dstDecimals = mBalanceDigits.get(mCoinData.symbolCode);
                    if ("USDT".equals(mCoinData.symbolCode)) {
                        dstDecimals = 4;
                    }
                } else {
                    dstDecimals = CoinResource.getInstance().getDoubleScale(mCoinData.symbolCode);
                }
                // Only the quote currency's balance matters, since maximum buy is quote funds
                // divided by rate; a missing entry leaves 0.
                if (mBalance != null) {
                    try {
                        availableSrc = mBalance.getJSONObject(mCoinData.currency).optDouble("available", 0);
                    } catch (JSONException ignored) {
                    }
                }
                // A zero rate leaves maximum buy at "0" instead of dividing by zero.
                if (parseDecimalValue(txtRate).doubleValue() != 0) {
                    maxBuy = StringUtils.formatCurrency(availableSrc / parseDecimalValue(txtRate).doubleValue(), dstDecimals);
                }

                if (!TextUtils.isEmpty(txtAmount) && !txtAmount.equals(commaValue)) {
                    // Cost is shown at the quote currency's digits; for example, rate 2,500,000
                    // times amount 0.01 gives 25,000.
                    orderCost = StringUtils.formatCurrency(parseDecimalValue(txtRate).doubleValue() * parseDecimalValue(txtAmount).doubleValue(), srcDecimals);
                }
            }

            if (!TextUtils.isEmpty(mProductCode)) {
                mMaxBuy.setText(String.format("%s %s", maxBuy, mCoinData.symbolCode));
                String orderCostString = String.format("%s %s", orderCost, mCoinData.currency);
                // Long cost strings over 18 characters drop to text size 10 so they fit the label.
                mOrderCost.setTextSize(orderCostString.length() > 18 ? 10 : 12);
                mOrderCost.setText(orderCostString);
            }
        } catch (ParseException ignored) {
        }
    }

    /**
     * Parses locale-formatted input with the default-locale NumberFormat and rejects it unless
     * every character was consumed. For example, "12.5x" stops at index 4 and throws, so partial
     * or trailing garbage never counts as a number.
     */
    private BigDecimal parseDecimalValue(String amount) throws ParseException {
        ParsePosition parsePosition = new ParsePosition(0);
        Number amountNumber = mNumberFormat.parse(amount, parsePosition);
        // NumberFormat stops at the first character it cannot use instead of failing, so the index
        // check is what rejects mixed input.
        if (parsePosition.getIndex() != amount.length() || amountNumber == null) {
            throw new ParseException("Invalid input", parsePosition.getIndex());
        }

        // The result is built from the parsed double, so callers get a BigDecimal even when the
        // input was a whole number.
        return new BigDecimal(amountNumber.doubleValue());
    }

    /**
     * Creates a callback for one API method; both outcomes move to the UI thread and dispatch on
     * the method name, so the same factory serves configs, polling, order and cancel.
     */
    private APIClientResponseHandler responseHandler(final String method, final String productCode) {
        return new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // All activity state is touched only on the UI thread; the JSONException catch
                // covers malformed board, ticker and balance bodies, which leave the previous
                // cache in place.
                runOnUiThread(() -> {
                    try {
                        if ("configs".equals(method)) {
                            boolean failed = true;
                            try {
                                JSONObject jsonConfigs = new JSONObject(content);
                                // Account identifiers are removed before the configs reach any
                                // other method.
                                if (jsonConfigs.has("account_id")) {
                                    jsonConfigs.remove("account_id");
                                }
                                if (jsonConfigs.has("accountId")) {
                                    jsonConfigs.remove("accountId");
                                }
                                initByConfigs(jsonConfigs);
                                failed = false;
                            } catch (JSONException ignored) {
                            }
                            if (failed) {
                                FabricUtils.logLogin(mTitle, false, "channel", "ExchangeList");
                            }
                        } else if ("board".equals(method)) {
                            // Board data is only cached here; it appears on screen at the next
                            // scheduled refreshTradeDetail.
                            JSONObject jsonBoard = new JSONObject(content);
                            mBoardAsks = jsonBoard.getJSONArray("asks");
                            mBoardBids = jsonBoard.getJSONArray("bids");
                        } else if ("ticker".equals(method)) {
                            mTicker = new JSONArray(content);
                            // Responses for a product the user has since left are not charted,
                            // though mTicker itself is still replaced above.
                            if (productCode != null && productCode.equalsIgnoreCase(mProductCode)) {
                                if (mChartData == null) {
                                    mChartData = new ArrayList<>();
                                }
                                // Ticker index 4 is read as the time in milliseconds; only times
                                // after the product was chosen are plotted, at an x of elapsed
                                // milliseconds since then.
                                long millTime = mTicker.optLong(4);
                                if (millTime > mChartStartTime) {
                                    mChartData.add(new Float[]{(float) (millTime - mChartStartTime), (float) mTicker.optDouble(2)});
                                    Collections.sort(mChartData, (Float[] set1, Float[] set2) -> Float.compare(set1[0], set2[0]));
                                    // Sorting before trimming makes the removed point the oldest,
                                    // keeping at most 60 points.
                                    if (mChartData.size() > 60) {
                                        mChartData.remove(0);
                                    }
                                    showCoinChart();
                                }
                            }
                        } else if ("balance".equals(method)) {
                            mBalance = new JSONObject(content);
                        } else if ("orders".equals(method)) {
                            // An orders response is ignored if the user switched back to the board
                            // while it was in flight.
                            if (mOrderShowing) {
                                List<Order> orderList = JSONParser.parseOrderJSON(content);
                                if (orderList != null && !TextUtils.isEmpty(mProductCode)) {
                                    // An empty Order is inserted ahead of the parsed orders as the
                                    // adapter's first row.
                                    orderList.add(0, new Order());
                                    mOrderAdapter.setOrderList(orderList, mCoinData);
                                }
                            }
                        } else if ("order".equals(method)) {
                            Toast.makeText(TradeActivity.this, getString(R.string.order_success_message), Toast.LENGTH_LONG).show();
                            FabricUtils.logTradeSucceededEvent(mTitle, "order is placed");
                            if ("order".equals(method)) {
                                try {
                                    FabricUtils.logPurchase(mPurchasePrice, Currency.getInstance("USD"), true,
                                            mCoinData.productCode, mCoinData.exchangeName, mCoinData.productCode, mOrderSide.toLowerCase());
                                } catch (Exception ignored) {
                                }
                            }
                            // After a successful order the open-orders list is shown and
                            // refreshed; after a cancel only the progress dialog is closed, 500 ms
                            // later.
                            refreshBalanceAndOrders(true);
                        } else if ("cancel".equals(method)) {
                            Toast.makeText(TradeActivity.this, getString(R.string.cancel_success_message), Toast.LENGTH_LONG).show();
                            // The cancel toast appears before the delayed refresh, and orders are
                            // refetched by the regular poll.
                            refreshBalanceAndOrders(false);
                            FabricUtils.logTradeSucceededEvent(mTitle, "Order is cancelled");
                        }
                    } catch (JSONException ignored) {
                    }
                });
            }

            // Pulls "error_message" out of a JSON error body; a non-JSON body gives an empty
            // message, and a null or empty body stays as is.
            @Override
            public void onFailure(Throwable error, String content) {
                runOnUiThread(() -> {
                    String errMessage = content;
                    // When the body cannot be parsed the message ends up empty, so the fallback
                    // texts below are used.
                    if (!TextUtils.isEmpty(content)) {
                        errMessage = "";
                        try {
                            errMessage = new JSONObject(content).optString("error_message");
                        } catch (JSONException ignored) {
                        }
                    }

                    if ("configs".equals(method)) {
                        FabricUtils.logLogin(mTitle, false, "channel", "ExchangeList");
                    }

                    // Order and cancel failures always show a toast: the server message, if any,
                    // on one line followed by the generic failure text.
                    if ("order".equals(method) || "cancel".equals(method)) {
                        int stringId = "order".equals(method) ?
                                R.string.order_failed_message : R.string.cancel_failed_message;
                        String orderMessage = (!TextUtils.isEmpty(errMessage) ? errMessage + "\n" : "") + getString(stringId);
                        Toast.makeText(TradeActivity.this, orderMessage, Toast.LENGTH_LONG).show();

                        if (!TextUtils.isEmpty(errMessage)) {
                            FabricUtils.logTradeFailedEvent(mTitle, errMessage);
                        }
                        if ("order".equals(method)) {
                            try {
                                FabricUtils.logPurchase(mPurchasePrice, Currency.getInstance("USD"), false,
                                        mCoinData.productCode, mCoinData.exchangeName, mCoinData.productCode, mOrderSide.toLowerCase());
                            } catch (Exception ignored) {
                            }
                        }
                    } else if (!TextUtils.isEmpty(errMessage)) {
                        // Reporting for polling methods happens once per method for the life of
                        // this screen; later repeats return early and also skip the dismiss at the
                        // end.
                        if (mErrorMessageToasted.containsKey(method) && mErrorMessageToasted.get(method)) {
                            return;
                        }

                        // Nonce-increment messages and 502 or Bad Gateway responses are neither
                        // reported nor marked as reported.
                        if (!isNonceError(errMessage) && !errMessage.startsWith("502") && !errMessage.contains("Bad Gateway")) {
                            try {
                                HashMap<String, String> attributes = new HashMap<>();
                                attributes.put("exchange", mTitle);
                                attributes.put("method", method);
                                attributes.put("message", errMessage);
                                FabricUtils.logExchangeAPIFailedEvent(attributes);
                            } catch (Exception ignored) {
                            }
                            // Marked only after a report, so the suppressed transient errors never
                            // block a later report for that method.
                            mErrorMessageToasted.put(method, true);
                        }
                    }
                    // Closes the dialog shown for an order or cancel; it is not showing for
                    // polling failures.
                    mProgressDialog.dismiss();
                });
            }
        };
    }

    /**
     * A message counts as a nonce error when it contains both "nonce" and "incremented",
     * case-insensitive, for example "Nonce must be incremented".
     */
    private boolean isNonceError(String errMessage) {
        boolean match = false;
        if (!TextUtils.isEmpty(errMessage) && errMessage.toLowerCase().contains("nonce")
                && errMessage.toLowerCase().contains("incremented")) {
            Log.i("coin-trade", "nonce error(" + errMessage + ")");
            match = true;
        }
        return match;
    }

    /**
     * Waits 500 ms, closes the progress dialog, and when asked switches to the open-orders list
     * and fetches it at once instead of waiting for the next poll.
     */
    private void refreshBalanceAndOrders(boolean showOrders) {
        mDelayedHandler.postDelayed(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (showOrders) {
                if (!mOrderShowing) {
                    mOrderShowing = true;
                    mOpenOrdersRecyclerView.setVisibility(View.VISIBLE);
                    mBoardsLayout.setVisibility(View.GONE);
                }
                fetchOrders();
            }
        }, 500);
    }

    /**
     * Plots the cached ticker history: positive points only, Y padded by an eighth of the range, X
     * spanning at least 60 seconds, with limit lines labelled at the low and high prices.
     */
    private void showCoinChart() {
        List<Float[]> chartData = null;
        if (mChartData != null) {
            // A copy is plotted so the ticker callback can keep changing mChartData.
            chartData = new ArrayList<>(mChartData);
        }
        if (chartData == null || chartData.size() == 0) {
            return;
        }

        float minX = Float.MAX_VALUE;
        float maxX = 0;
        float minY = Float.MAX_VALUE;
        float maxY = 0;
        ArrayList<Entry> values = new ArrayList<>();
        for (Float[] array : chartData) {
            // Points with a non-positive time or price are skipped and do not affect the axis
            // bounds.
            if (array[0] != null && array[0] > 0 && array[1] != null && array[1] > 0) {
                values.add(new Entry(array[0], array[1]));
                if (array[0] < minX) {
                    minX = array[0];
                }
                if (array[0] > maxX) {
                    maxX = array[0];
                }
                if (array[1] < minY) {
                    minY = array[1];
                }
                if (array[1] > maxY) {
                    maxY = array[1];
                }
            }
        }
        // A single timestamp would draw nothing, so a second point 1000 ms later at the lowest
        // price is added; for example, x=3000 gets a partner at x=4000.
        if (minX == maxX && values.size() < 30) {
            maxX = minX + 1000;
            values.add(new Entry(maxX, minY));
        }

        // Label digits follow the same rule as the price display, including four digits for USDT.
        int decimals;
        if (mBalanceDigits != null && mBalanceDigits.containsKey(mCoinData.currency)) {
            decimals = mBalanceDigits.get(mCoinData.currency);
            if ("USDT".equals(mCoinData.currency)) {
                decimals = 4;
            }
        } else {
            decimals = CoinResource.getInstance().getDoubleScale(mCoinData.currency);
        }

        int primaryColor = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_cyan);
        if (values.size() == 0) {
            mCoinChart.setVisibility(View.GONE);
        } else {
            if (mCoinChart.getVisibility() == View.GONE) {
                mCoinChart.setVisibility(View.VISIBLE);
            }
            // 60 matches the number of points kept in mChartData.
            mLineChartManager.showLineChart(values, 60, getDrawable(R.drawable.line_chart_fade_blue), primaryColor);
            mLineChartManager.setDescription("");

            // Pads the Y range by an eighth on each side; for example, prices 100 to 108 give axis
            // bounds 99 and 109.
            float axisMax = (float) (maxY + (maxY - minY) / 8.0);
            float axisMin = (float) (minY - (maxY - minY) / 8.0);
            int axisCount = 10;
            // A flat price gives zero range, so ±10% of the price is used instead; for example,
            // 200 gives bounds 180 and 220.
            if (maxY == minY) {
                axisMax = (float) (maxY + maxY / 10.0);
                axisMin = (float) (minY - minY / 10.0);
                axisCount = 20;
            }
            mLineChartManager.setYAxis(axisMax, axisMin, axisCount);

            // The X axis always spans at least 60,000 ms from the first point, so a short history
            // draws only on the left part of the chart.
            maxX = Math.max(60000 + minX, maxX);
            mLineChartManager.setXAxis(maxX, minX, 60,
                    new ValueFormatter() {
                        @Override
                        public String getAxisLabel(float value, AxisBase axis) {
                            return "";
                        }
                    }, android.R.color.transparent);

            // With a real range the limit lines sit on the actual low and high; a flat price keeps
            // the padded bounds.
            if (maxY != minY) {
                axisMin = minY;
                axisMax = maxY;
            }

            String limitMax;
            String limitMin;
            // Without known digits the scale follows parseValue's rule, decided here by the lower
            // bound: above 10000 shows 0 digits, otherwise 8.
            if (decimals >= 0) {
                limitMax = StringUtils.formatCurrency(axisMax, decimals);
                limitMin = StringUtils.formatCurrency(axisMin, decimals);
            } else {
                int limitScale;
                if (Math.abs(axisMin) > 10000) {
                    limitScale = 0;
                } else {
                    limitScale = 8;
                }
                limitMax = StringUtils.formatCurrency(axisMax, limitScale);
                limitMin = StringUtils.formatCurrency(axisMin, limitScale);
            }
            mLineChartManager.setLimitLineWithPosition(axisMax, limitMax, primaryColor, LimitLine.LimitLabelPosition.LEFT_BOTTOM);
            mLineChartManager.setLimitLineWithPosition(axisMin, limitMin, primaryColor, LimitLine.LimitLabelPosition.LEFT_TOP);
        }
    }

    /**
     * Keeps one input field within bounds as the user types and refreshes cost and maximum buy
     * after every change; one instance is bound to one field and its step.
     */
    public class TradeTextWatcher implements TextWatcher {
        private BigDecimal step;
        private EditText view;

        TradeTextWatcher(BigDecimal step, EditText view) {
            this.step = step;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Clamps typed values to 0 through 9,999,999,999 and cuts fractions longer than 10 digits,
         * rewriting the field and moving the cursor to the end. Text that does not parse is left
         * alone unless it is a lone separator, which becomes "0" plus the separator.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txtValue = s.toString();
            if (TextUtils.isEmpty(txtValue)) {
                refreshLimitValue();
                return;
            }
            // Compared with raw text, so it is the locale separator, not the regex-escaped form.
            String commaValue = String.valueOf(mDecimalFormatSymbols.getDecimalSeparator());
            try {
                BigDecimal curValue = parseDecimalValue(txtValue);

                BigDecimal newValue = parseDecimalValue(txtValue);
                // Values at or above 10,000,000,000 become 9,999,999,999; for example, typing
                // 12,000,000,000 rewrites the field to 9999999999.
                if (newValue.doubleValue() < 0) {
                    newValue = new BigDecimal(0);
                } else if (newValue.doubleValue() >= 10000000000d) {
                    newValue = new BigDecimal(9999999999L);
                }
                if (newValue.toString().endsWith(commaValue)) {
                    newValue = new BigDecimal(newValue.toString().replace(mDecimalSeparator, ""));
                }
                // The field is rewritten when the clamp above changed the value; setText re-enters
                // this watcher, which then finds the value in range and leaves it.
                if (curValue.compareTo(newValue) != 0 || (!curValue.equals(newValue) && step.doubleValue() >= 1)) {
                    view.setText(parseBigDecimal(newValue, false));
                    view.setSelection(view.getText().length());
                } else {
                    // Splits on the regex-escaped separator; for example, "0.123456789012" keeps
                    // only "0.1234567890".
                    String[] data = txtValue.split(mDecimalSeparator);
                    if (data.length == 2 && data[1].length() > 10) {
                        view.setText(data[0] + commaValue + data[1].substring(0, 10));
                        view.setSelection(view.getText().length());
                    }
                }
            } catch (ParseException ex) {
                // Empty text already returned earlier, so this only completes a lone separator;
                // other unparsable text is kept for the user to fix.
                if (commaValue.equals(txtValue)) {
                    view.setText(String.format("0%s", commaValue));
                    view.setSelection(view.getText().length());
                }
            }
            // Runs after every parsed or unparsed change so cost and maximum buy follow the
            // current text.
            refreshLimitValue();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
