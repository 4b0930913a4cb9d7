/*
 * Shows trade orders as rows of date, side, price and size. The header row is any Order whose id
 * is empty. The constructor seeds the list with one blank Order and a default CoinData, so the
 * header shows its empty state until setOrderList supplies real data. The header counts itself as
 * one element, so the column headings appear only when the list holds more than one element. A row
 * click passes its Order to the registered OnItemClickListener, if there is one.
 */
package com.bradelor.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.CoinData;
import com.bradelor.android.datasource.CoinResource;
import com.bradelor.android.datasource.Order;
import com.bradelor.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for an order row; the fields are filled from item_order_row.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView price;
        TextView size;
        TextView side;

        RecyclerViewHolder(View view) {
            super(view);

            date = (TextView) view.findViewById(R.id.date);
            side = (TextView) view.findViewById(R.id.side);
            price = (TextView) view.findViewById(R.id.price);
            size = (TextView) view.findViewById(R.id.size);
        }
    }


    /**
     * The header shows either headerLayout or headerEmpty, never both.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerLayout;
        TextView headerEmpty;

        HeaderViewHolder(View view) {
            super(view);
            headerLayout =(RelativeLayout)view.findViewById(R.id.header_layout);
            headerEmpty = (TextView)view.findViewById(R.id.header_empty);
        }
    }


    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Order> mOrderList;

    private int mColorBuy;
    private int mColorSell;

    private OnItemClickListener mItemClickListener;

    private String mPriceCurrency;
    private String mCoinCurrency;

    /**
     * The newline splits the date and the time onto two lines of the cell. No zone is set, so the
     * device default applies.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDefaultDateFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm:ss");

    public OrderRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mColorBuy =  CoinResource.getInstance().getBuyColor();
        mColorSell =  CoinResource.getInstance().getSellColor();

        List<Order> orderList = new ArrayList<>();
        orderList.add(new Order());

        // A single blank Order has an empty id, so the list holds just the header and the header
        // binds its empty state.
        setOrderList(orderList, new CoinData("BTC_JPY_CCJP"));
    }

    @Override
    public int getItemCount() {
        return mOrderList == null ? 0 : mOrderList.size();
    }

    /**
     * The coin's currency is the suffix for prices and symbolCode is the suffix for sizes. Both
     * are shared by every row, hence the full refresh.
     */
    public void setOrderList(List<Order> orderList, CoinData coinData) {
        mOrderList = orderList;
        mPriceCurrency = coinData.currency;
        mCoinCurrency = coinData.symbolCode;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_order_row, parent, false);
            viewHolder = new RecyclerViewHolder(view);
        } else {
            View view =  mInflater.inflate(R.layout.item_order_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewHolder) {
            Order order = getItem(position);
            RecyclerViewHolder viewHolder = (RecyclerViewHolder) holder;

            Calendar calendar = Calendar.getInstance();

            // order.date is taken as epoch milliseconds.
            calendar.setTimeInMillis(order.date);

            viewHolder.date.setText(mDefaultDateFormat.format(calendar.getTime()));
            viewHolder.side.setText(parseSideString(order.side));
            viewHolder.price.setText(parseDoubleValue(order.price, mPriceCurrency));
            viewHolder.size.setText(parseDoubleValue(order.size, mCoinCurrency));

            // Only "sell", in any case, gets the sell colour; every other side, including unknown
            // ones, gets the buy colour.
            viewHolder.side.setTextColor("sell".equalsIgnoreCase(order.side) ? mColorSell : mColorBuy);

            viewHolder.itemView.setOnClickListener(v -> {
                if (null != mItemClickListener) mItemClickListener.onItemClick(order);
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // More than one element means at least one order besides the header. Example: header
            // plus 3 orders gives size 4, and the headings show.
            boolean nonEmpty = mOrderList.size() > 1;

            viewHolder.headerLayout.setVisibility(nonEmpty ? View.VISIBLE : View.GONE);
            viewHolder.headerEmpty.setVisibility(nonEmpty ? View.GONE : View.VISIBLE);
        }
    }

    private String parseSideString(String side) {
        // Builds the string resource name from the lowercased side, for example "BUY" becomes
        // coinjinja_trade_buy. getIdentifier returns 0 when no such string exists, and
        // getString(0) then throws Resources.NotFoundException.
        int resId = mContext.getResources().getIdentifier("coinjinja_trade_" + side.toLowerCase(), "string", mContext.getPackageName());

        return mContext.getString(resId);
    }

    private String parseDoubleValue(double value, String currency) {

        // A negative scale means CoinResource has none for this currency. The fallback is 0
        // decimals above 10000 in magnitude and 8 otherwise: 12500.5 gets 0 decimals, 0.25 gets 8.
        int doubleScale = CoinResource.getInstance().getDoubleScale(currency);

        if (doubleScale < 0) {
            doubleScale = Math.abs(value) > 10000 ? 0 : 8;
        }

        return StringUtils.formatCurrency(value, doubleScale) + " " + currency;
    }


    @Override
    public int getItemViewType(int position) {

        Order order = getItem(position);

        // An empty id, as on the constructor's blank Order, marks the header.
        return TextUtils.isEmpty(order.id) ? TYPE_HEADER : TYPE_ITEM;
    }

    private Order getItem(int position) {
        return mOrderList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }


    /**
     * Receives the Order bound to the clicked row.
     */
    public interface OnItemClickListener {
        void onItemClick(Order order);
    }
}
