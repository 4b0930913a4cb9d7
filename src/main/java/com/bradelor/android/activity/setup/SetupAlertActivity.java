/*
 * Edits price alert thresholds for one product. onCreate reads a JSON alert payload from the
 * "coin_alert" extra and builds one Object[] row per key of CoinData.COIN_ALERTS into mAlertList.
 * AlertRecyclerAdapter binds those rows to editable views and writes edits back through a
 * TextWatcher and a switch listener. While the screen is resumed, a Timer polls /api/coin-prices
 * every 2 s and redraws the coin header row, and onPause stops it. The Save item in the action bar
 * collects every row, posts it to /api/push-config/alerts, broadcasts the response and closes the
 * screen.
 */
package com.bradelor.android.activity.setup;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.activity.BaseActivity;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.manager.NotificationManager;
import com.bradelor.android.utils.APIClient;
import com.bradelor.android.utils.APIClientResponseHandler;
import com.bradelor.android.utils.StringUtils;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupAlertActivity extends BaseActivity {
	/**
	 * Each row is Object[5]: [0] title, [1] Double value or null, [2] unit "%" or "", [3] Boolean
	 * enabled, [4] alert key. Rows are added only while iterating COIN_ALERTS, so index i matches
	 * COIN_ALERTS.get(i), which saveCoinAlertInfo relies on.
	 */
	private List<Object[]> mAlertList;
	private CoinData mCoinData;
	private String mProductCode;
	/**
	 * True when the quote currency, the part of the product code after "_", is "JPY". Non-percent
	 * rows then allow only 2 decimals instead of 8.
	 */
	private boolean mIsJPY;
	private RecyclerView mRecyclerView;
	/**
	 * Polling timer; replaced on each resume and cancelled on pause.
	 */
	private Timer mTimer;
	private RelativeLayout mCoinRow;
	private int mColorRise, mColorFall, mColorText, mTriangleRiseResId, mTriangleFallResId;
	private NumberFormat mNumberFormat;
	private DecimalFormat mDecimalFormat;
	/**
	 * Locale decimal separator, used as the regex argument of String.split when counting typed
	 * decimals.
	 */
	private String mDecimalSeparator;

	/**
	 * Created during field initialisation, so the runnable runs on the thread that built the
	 * activity. hideProgressBar removes a pending post, so a show that has not run yet cannot
	 * reveal the bar after a hide.
	 */
	private Handler mDelayedHandler = new Handler();
	private Runnable mProgressRunnable = () -> {
		runOnUiThread(() -> {
			View processBar = findViewById(R.id.progress_bar);
			if (processBar != null) {
				processBar.setVisibility(View.VISIBLE);
			}
		});
	};

	private void showProgressBar() {
		mDelayedHandler.post(mProgressRunnable);
	}

	private void hideProgressBar() {
		mDelayedHandler.removeCallbacks(mProgressRunnable);
		View processBar = findViewById(R.id.progress_bar);
		if (processBar != null) {
			processBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The overlay starts hidden. Its spinner is tinted cyan with a MULTIPLY filter.
		RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.progress_bar);
		progressLayout.setVisibility(View.GONE);
		ProgressBar indicator = (ProgressBar) progressLayout.findViewById(R.id.indicator);
		int colorCyan = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_cyan);
		Drawable drawable = indicator.getIndeterminateDrawable();
		drawable.setColorFilter(colorCyan, PorterDuff.Mode.MULTIPLY);

		mCoinRow = (RelativeLayout) findViewById(R.id.item_coin_row);
		mColorRise = CoinResource.getInstance().getRiseColor();
		mColorFall = CoinResource.getInstance().getFallColor();
		mColorText = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_gray);
		mTriangleRiseResId = CoinResource.getInstance().getTriangleRiseResId();
		mTriangleFallResId = CoinResource.getInstance().getTriangleFallResId();
		// mNumberFormat parses user input in the device locale. mDecimalFormat prints without
		// grouping and with up to 10 fraction digits and no trailing zeros, e.g. 1234.50 becomes
		// "1234.5". It is used only to count decimals.
		mNumberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		mDecimalFormat = new DecimalFormat("###0.##########", otherSymbols);
		mDecimalSeparator = String.valueOf(otherSymbols.getDecimalSeparator());

		// split treats its argument as a regex, where a bare "." matches any character, so it is
		// escaped to "\\.". A "," separator needs no escaping and is kept as is.
		if (".".equals(mDecimalSeparator)) {
			mDecimalSeparator = "\\" + mDecimalSeparator;
		}

		showRecyclerView(getIntent().getExtras());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.setActionBarMargin();
		getMenuInflater().inflate(R.menu.actionbar_menu, menu);
		MenuItem titleItem = menu.findItem(R.id.action_title);
		if (titleItem != null) {
			View actionBarView = titleItem.getActionView();
			actionBarView.setTag(titleItem);
			// Adds a bold cyan "Save" label at index 1 of the title layout; tapping it starts
			// saveCoinAlertInfo.
			TextView saveText = new TextView(getBaseContext());
			saveText.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout linearLayout = (LinearLayout) actionBarView.findViewById(R.id.actionbar_title);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
			);
			saveText.setPadding(5, 0, 5, 0);
			layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.action_title_margin);
			linearLayout.addView(saveText, 1, layoutParams);

			int colorCyan = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_cyan);
			int colorGray = ContextCompat.getColor(getApplicationContext(), R.color.coin_jinja_text_gray);

			saveText.setTextColor(colorCyan);
			saveText.setText(getString(R.string.coinjinja_action_save));
			saveText.setTypeface(Typeface.DEFAULT_BOLD);
			saveText.setOnClickListener(v-> {
				saveCoinAlertInfo();
			});

			TextView titleView = (TextView) actionBarView.findViewById(R.id.title);
			titleView.setText(getString(R.string.coinjinja_title_alert));
			titleView.setTextColor(colorGray);
			actionBarView.findViewById(R.id.action_bar_layout).setBackgroundColor(Color.WHITE);
		}
		return true;
	}

	@Override
	public void onResume() {
		// Restarts price polling on every resume; onPause cancels it.
		refreshLatestInfo();
		super.onResume();
	}

	@Override
	protected void onPause() {
		cancelTimer();
		super.onPause();
	}

	/**
	 * Does nothing when no timer exists. Setting the field to null marks polling as stopped.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Any previous timer is cancelled first, so only one poll loop runs. The first tick fires
	 * after 100 ms and then every 2000 ms, and each tick hops to the UI thread before fetching.
	 */
	private void refreshLatestInfo() {
		cancelTimer();
		mTimer = new Timer(false);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(() -> {
					fetchCoinPrice();
				});
			}
		}, 100, 2 * 1000);
	}

	private void fetchCoinPrice() {
		// An empty code, for example when the payload had no product_id, skips the request
		// entirely.
		if (TextUtils.isEmpty(mProductCode)) return;
		try {
			JSONObject json = new JSONObject();
			JSONArray productCodes = new JSONArray();
			// Request body is {"product_codes":[<encoded code>]}.
			productCodes.put(StringUtils.encodeProductCode(mProductCode));
			json.put("product_codes", productCodes);

			APIClient.postSignatureRequest("/api/coin-prices", null, json.toString(), "application/json", new APIClientResponseHandler() {
				@Override
				public void onSuccess(int code, String res) {
					try {
						JSONObject coinData = new JSONObject(res);
						// Only a response with success=true and a data array is used. Prices are
						// keyed by product_code, calcCoinDetail updates mCoinData from them, and
						// the header is redrawn. A malformed body is dropped silently, and
						// transport failures are only logged.
						if (coinData.has("data") && coinData.optBoolean("success", false)) {
							JSONArray prices = coinData.getJSONArray("data");
							HashMap<String, JSONObject> coinPrices = new HashMap<>();
							JSONObject coinPrice;
							for (int i = 0, length = prices.length(); i < length; i++) {
								coinPrice = prices.getJSONObject(i);
								coinPrices.put(coinPrice.optString("product_code"), coinPrice);
							}

							CoinResource.getInstance().calcCoinDetail(mCoinData, coinPrices);
							refreshCoinDetail();
						}
					} catch (JSONException e) {
						// ignored
					}
				}

				@Override
				public void onFailure(Throwable throwable, String res) {
					super.onFailure(throwable, res);
					Log.e("coin-prices", throwable != null ? throwable.getMessage() : res);
				}
			});
		} catch (UnsupportedEncodingException | JSONException e) {
			Log.e("coin-prices", e.getLocalizedMessage(), e);
		}

	}

	@SuppressLint("SetTextI18n")
	private void refreshCoinDetail() {
		RelativeLayout row = mCoinRow;
		// Skips the redraw when the layout has no coin row.
		if (row == null) return;

		try {
			((TextView) mCoinRow.findViewById(R.id.exchange)).setText(mCoinData.exchangeName);
			((TextView) mCoinRow.findViewById(R.id.currency)).setText("/" + mCoinData.currency);
			((TextView) mCoinRow.findViewById(R.id.title)).setText(!TextUtils.isEmpty(mCoinData.coinSymbol) ? mCoinData.coinSymbol : mCoinData.symbolCode);
			((TextView) mCoinRow.findViewById(R.id.coin_price)).setText(mCoinData.price);

			// "+" shows the rise triangle and rise color, "-" shows the fall ones, and any other
			// value removes the triangle and uses gray text.
			if ("+".equals(mCoinData.plusMinus)) {
				View triangle = mCoinRow.findViewById(R.id.coin_mark);
				triangle.setBackgroundResource(mTriangleRiseResId);
				((TextView) mCoinRow.findViewById(R.id.coin_number)).setTextColor(mColorRise);
			} else if ("-".equals(mCoinData.plusMinus)) {
				View triangle = mCoinRow.findViewById(R.id.coin_mark);
				triangle.setBackgroundResource(mTriangleFallResId);
				((TextView) mCoinRow.findViewById(R.id.coin_number)).setTextColor(mColorFall);
			} else {
				View triangle = mCoinRow.findViewById(R.id.coin_mark);
				triangle.setBackground(null);
				((TextView) mCoinRow.findViewById(R.id.coin_number)).setTextColor(mColorText);
			}

			// Shows diffPercent with "%" appended, or blank when empty. Any exception above is
			// swallowed, so fields after the failing one keep their previous text.
			String s = TextUtils.isEmpty(mCoinData.diffPercent) ? "" : mCoinData.diffPercent + "%";
			((TextView) mCoinRow.findViewById(R.id.coin_number)).setText(s);
		} catch (Exception ignored) {
		}
	}

	private void showRecyclerView(Bundle extras) {
		// Without extras there is nothing to edit, so the screen closes right away.
		if (extras == null) {
			onBackPressed();
		} else {
			// The payload may be the alert object itself or wrapped as
			// {"success":true,"data":{...}}; both forms are accepted.
			String coinAlertString = extras.getString("coin_alert");
			JSONObject coinAlertInfo = null;
			mAlertList = new ArrayList<>();
			try {
				coinAlertInfo = new JSONObject(coinAlertString);
				if (coinAlertInfo.has("data") && coinAlertInfo.optBoolean("success", false)) {
					coinAlertInfo = coinAlertInfo.optJSONObject("data");
				}
				// A product_id such as "BTC_JPY" gives quote currency "JPY".
				mProductCode = coinAlertInfo.optString("product_id");
				mCoinData = new CoinData(mProductCode);
				mIsJPY = "JPY".equals(getQuoteCurrency());
			} catch (JSONException e) {
				// ignored
			}
			// When parsing failed or the object is empty, no rows are added and the list shows
			// nothing.
			if (coinAlertInfo != null && coinAlertInfo.length() > 0) {
				Resources resources = getResources();
				int resId;
				for (String key : CoinData.COIN_ALERTS) {
					// Each row title comes from the string resource "coinjinja_alert_" + key,
					// formatted with the upper-cased quote currency.
					resId = resources.getIdentifier("coinjinja_alert_" + key, "string", getPackageName());
					Object[] alertDetail = new Object[5];
					String currency = getQuoteCurrency();
					double alertValue = coinAlertInfo.optDouble(key + "_value");
					alertDetail[0] = resources.getString(resId, TextUtils.isEmpty(currency) ? "" : currency.toUpperCase());
					// optDouble yields NaN for a missing value. NaN or infinite values are stored
					// as null, so the field shows empty.
					alertDetail[1] = Double.isNaN(alertValue) || Double.isInfinite(alertValue) ? null : alertValue;
					// Keys containing "percent" get a "%" unit. enabled defaults to false when
					// absent.
					alertDetail[2] = key.contains("percent") ? "%" : "";
					alertDetail[3] = coinAlertInfo.optBoolean(key + "_enabled", false);
					alertDetail[4] = key;
					mAlertList.add(alertDetail);
				}
			}

			mRecyclerView = (RecyclerView) findViewById(R.id.alert_recycler_view);
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setVerticalScrollBarEnabled(false);
			mRecyclerView.setVerticalFadingEdgeEnabled(false);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			mRecyclerView.setAdapter(new AlertRecyclerAdapter());

			DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
					linearLayoutManager.getOrientation());
			mRecyclerView.addItemDecoration(dividerItemDecoration);
			// Rows are separated by the alert_setup_divider drawable instead of the default
			// divider.
			dividerItemDecoration.setDrawable(getDrawable(R.drawable.alert_setup_divider));
		}
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_setup_alert;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.pop_in, R.anim.pop);
	}

	private void saveCoinAlertInfo() {
		// Shows the overlay before the request; both response callbacks hide it.
		showProgressBar();
		try {
			HashMap<String, Object> alertInfo = new HashMap<>();
			alertInfo.put("product_id", mProductCode);
			Double value;
			AlertRecyclerAdapter.RecyclerViewHolder viewHolder;
			int i = 0;
			for (int length = mAlertList.size();i < length;i ++) {
                String key = CoinData.COIN_ALERTS.get(i);
				// Values are taken from the row views; a row that is not laid out uses the value
				// and flag last stored in mAlertList.
				viewHolder = (AlertRecyclerAdapter.RecyclerViewHolder) mRecyclerView.findViewHolderForLayoutPosition(i);
				value = viewHolder != null ? getAlertValue(viewHolder.alertValue) : (Double) mAlertList.get(i)[1];
				alertInfo.put(key + "_value", value);

				// A missing or unparsable value always goes out disabled, whatever the switch
				// shows.
				if (value == null){
					alertInfo.put(key + "_enabled", false);
				} else{
					alertInfo.put(key + "_enabled", viewHolder != null ? viewHolder.alertSwitch.isChecked() : mAlertList.get(i)[3]);
				}
			}

			Map<String, String> headerParams = new HashMap<>();
			// The device id is sent as a header with the alert body.
			headerParams.put("device-id", StringUtils.deviceUID(getApplicationContext()));
			// serializeNulls makes empty values go out as explicit JSON null instead of being
			// omitted.
			APIClient.postSignatureRequest("/api/push-config/alerts", headerParams, new GsonBuilder().serializeNulls().create().toJson(alertInfo),
					"application/json", new APIClientResponseHandler() {
						@Override
						public void onSuccess(int code, String res) {
							Map<String, String> params = new HashMap<>();
							params.put("coin_alert", res);
							NotificationManager.sendNotification(SetupAlertActivity.this, "alert_saved", params);
							hideProgressBar();
							CoinResource.getInstance().setLastAlertString(res);
							onBackPressed();
						}

						@Override
						public void onFailure(Throwable throwable, String res) {
							super.onFailure(throwable, res);
							hideProgressBar();
							Log.e("coin-push", throwable != null ? throwable.getMessage() : res);
						}
					});
		} catch (UnsupportedEncodingException e) {
			Log.e("coin-push", e.getMessage());
		}
	}

	/**
	 * Returns null for empty text or text that does not fully parse.
	 */
	private Double getAlertValue(EditText alertValue) {
		String text = alertValue.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			try {
				return parseAlertValue(text);
			} catch (ParseException e) {
				// ignored
			}
		}
		return null;
	}

	/**
	 * The whole string must be consumed. With a "." locale, "12abc" stops at index 2, not 5, and
	 * is rejected, while "1,234.5" parses to 1234.5.
	 */
	private double parseAlertValue(String value) throws ParseException {
		ParsePosition parsePosition = new ParsePosition(0);
		Number number = mNumberFormat.parse(value, parsePosition);
		if (parsePosition.getIndex() != value.length() || number == null) {
			throw new ParseException("Invalid input", parsePosition.getIndex());
		}

		return number.doubleValue();
	}

	private String formatCurrencyWithoutSeparator(double value){
		return mDecimalFormat.format(value);
	}

	/**
	 * Requires mProductCode to be set. "BTC_JPY" gives "JPY"; a code without "_" gives "".
	 */
	private String getQuoteCurrency() {
		String[] parts = mProductCode.split("_");
		return parts.length > 1 ? parts[1] : "";
	}

	/**
	 * Refuses edits that would make the value reach max or exceed scale decimals, and keeps the
	 * row switch in step with whether the text is empty.
	 */
	public class InputFilterMax implements InputFilter {
		private double max;
		private int scale;
		private Switch alertSwitch;

		InputFilterMax(double max, int scale, Switch alertSwitch) {
			this.max = max;
			this.scale = scale;
			this.alertSwitch = alertSwitch;
		}

        /**
         * Builds the text as it would look with source replacing dest from destStart to destEnd. Returning null
         * accepts the edit and "" drops it. For a deletion source is already empty, so returning
         * "" still lets the deletion through.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
			try {
				String inputValue = dest.toString().substring(0, destStart) + source.toString() + dest.toString().substring(destEnd);
				// Runs before validation and on programmatic setText too: non-empty text checks
				// the switch and empty text unchecks it.
				alertSwitch.setChecked(!TextUtils.isEmpty(inputValue));

				// Unparsable results such as "1.2.3", or empty text, throw here and return "".
				double input = parseAlertValue(inputValue);
				// With scale 8, "0.123456789" formats to "0.123456789", splits into
				// ["0","123456789"] and has 9 decimals, so it is refused.
				String[] s = formatCurrencyWithoutSeparator(input).split(mDecimalSeparator);
				int inputScale = 0;
				if (s.length == 2){
					inputScale = s[1].length();
				}
				// The comparison is strict, so a value equal to max is refused.
				if (input < max && inputScale <= scale)
					return null;
			} catch (ParseException nfe) { }
			return "";
        }
    }

	public class AlertRecyclerAdapter extends RecyclerView.Adapter<AlertRecyclerAdapter.RecyclerViewHolder> {

		@Override
		public int getItemCount() {
			return mAlertList == null ? 0 : mAlertList.size();
		}

		@Override
		public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View itemView = LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.item_alert_setup, viewGroup, false);
			return new RecyclerViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(final RecyclerViewHolder viewHolder, int position) {
			Object[] alertDetail = getItem(position);
			String key = (String) alertDetail[4];
			viewHolder.alertTitle.setText((String) alertDetail[0]);
			Object alertValue = alertDetail[1];
			// The old watcher and switch listener are detached before the text and switch are
			// reset, so a recycled holder does not write into its previous row.
			if (viewHolder.textWatcher != null) {
				viewHolder.alertValue.removeTextChangedListener(viewHolder.textWatcher);
			}
			viewHolder.alertSwitch.setOnCheckedChangeListener(null);
			viewHolder.alertValue.setText("");

			// JPY and percent rows allow 2 decimals, and all other rows allow 8. The hint and max
			// follow the same choice.
			int scale = 2;
			if (!mIsJPY && !key.toLowerCase().contains("percent")) {
				scale = 8;
				viewHolder.alertValue.setHint("0.00000000");
				viewHolder.alertValue.setFilters(new InputFilter[]{new InputFilterMax(99999999.99999999D, scale, viewHolder.alertSwitch)});
			} else {
				viewHolder.alertValue.setHint("0.00");
				viewHolder.alertValue.setFilters(new InputFilter[]{new InputFilterMax(99999999.99D, scale, viewHolder.alertSwitch)});
			}
			if (alertValue instanceof Double) {
				viewHolder.alertValue.setText(StringUtils.formatCurrency((Double) alertValue, scale));
			}
			// Attached after the initial setText, so loading the stored value does not fire it.
			viewHolder.textWatcher = new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					String inputValue = editable.toString();
					// Stores the parsed value, or null, in the row. Clearing the text unchecks the
					// switch, and the switch listener then records false.
					getItem(position)[1] = getAlertValue(viewHolder.alertValue);
					if (TextUtils.isEmpty(inputValue)) {
						viewHolder.alertSwitch.setChecked(false);
					}
				}
			};
			viewHolder.alertValue.addTextChangedListener(viewHolder.textWatcher);

			viewHolder.alertUnit.setText((String) alertDetail[2]);
			// Must follow setText, because the filter checked the switch while the stored text
			// passed through it; this restores the saved flag.
			viewHolder.alertSwitch.setChecked((boolean) alertDetail[3]);
			// Writes every toggle into the row for the position captured at bind time.
			viewHolder.alertSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> getItem(position)[3] = isChecked);
		}

		private Object[] getItem(int position) {
			return mAlertList.get(position);
		}

		/**
		 * Keeps the current watcher so the next bind can remove it.
		 */
		class RecyclerViewHolder extends RecyclerView.ViewHolder {
			TextView alertTitle, alertUnit;
			EditText alertValue;
			Switch alertSwitch;
			TextWatcher textWatcher;

			RecyclerViewHolder(View itemView) {
				super(itemView);
				alertTitle = (TextView) itemView.findViewById(R.id.alert_title);
				alertValue = (EditText) itemView.findViewById(R.id.alert_value);
				alertUnit = (TextView) itemView.findViewById(R.id.alert_unit);
				alertSwitch = (Switch) itemView.findViewById(R.id.alert_switch);
			}
		}
	}
}
