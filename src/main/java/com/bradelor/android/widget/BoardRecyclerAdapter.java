/*
 * Binds order-book rows, each with a buy side and a sell side showing price, amount and a coloured
 * bar. A bar's width is its row value divided by the shared mBoardBase, capped at 1, times the
 * space the measured amount text leaves inside mLeftWidth. Tapping any part of a side that has
 * data copies its price into the shared mTradeRate view. setOrderBooks swaps the data and the base
 * together and redraws every row, because each bar depends on the base.
 */
package com.bradelor.android.widget;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradelor.android.R;
import com.bradelor.android.datasource.OrderBook;

import java.util.List;

public class BoardRecyclerAdapter extends RecyclerView.Adapter<BoardRecyclerAdapter.RecyclerViewHolder> {

    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView buyPrice;
        TextView sellPrice;
        View buyBar;
        View sellBar;
        TextView buyAmount;
        TextView sellAmount;

        RecyclerViewHolder(View view) {
            super(view);
            buyPrice = (TextView) view.findViewById(R.id.buy_price);
            sellPrice = (TextView) view.findViewById(R.id.sell_price);
            buyBar = view.findViewById(R.id.buy_bar);
            sellBar = view.findViewById(R.id.sell_bar);
            buyAmount = (TextView) view.findViewById(R.id.buy_amount);
            sellAmount = (TextView) view.findViewById(R.id.sell_amount);
        }
    }

    private List<OrderBook> mOrderBooks;
    /**
     * Divisor for every row's bar value; a row whose value equals it gets the full remaining
     * width.
     */
    private double mBoardBase;
    /**
     * Pixel width shared by one side's bar and its amount text.
     */
    private int mLeftWidth;
    private int mBuyColor;
    private int mSellColor;
    private TextView mTradeRate;

    public BoardRecyclerAdapter(TextView tradeRate, int leftWidth, int buyColor, int sellColor) {
        this.mTradeRate = tradeRate;
        this.mLeftWidth = leftWidth;
        this.mBuyColor = buyColor;
        this.mSellColor = sellColor;
    }

    /**
     * Stores the caller's list reference as is and redraws all rows, since a new base changes
     * every bar.
     */
    public void setOrderBooks(List<OrderBook> orderBooks, double boardBase) {
        mOrderBooks = orderBooks;
        mBoardBase = boardBase;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mOrderBooks == null ? 0 : mOrderBooks.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_order_book, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
        final OrderBook orderBook = getItem(position);

        // The listeners check hasBuy and hasSell at tap time, so tapping an empty side leaves
        // mTradeRate unchanged.
        View.OnClickListener buyClickListener = v -> {
            if (orderBook.hasBuy) {
                mTradeRate.setText(orderBook.buyPrice);
            }
        };
        View.OnClickListener sellClickListener = v -> {
            if (orderBook.hasSell) {
                mTradeRate.setText(orderBook.sellPrice);
            }
        };

        // 买入
        if (orderBook.hasBuy) {
            viewHolder.buyAmount.setText(orderBook.buyAmount);
            viewHolder.buyPrice.setText(orderBook.buyPrice);
        } else {
            // Holders are reused, so an empty side must be cleared or it would keep the previous
            // row's text.
            viewHolder.buyAmount.setText("");
            viewHolder.buyPrice.setText("");
        }
        viewHolder.buyPrice.setTextColor(mBuyColor);
        RelativeLayout.LayoutParams buyParams = (RelativeLayout.LayoutParams) viewHolder.buyBar.getLayoutParams();
        // Runs after the amount text is set, so the measurement uses this row's text rather than a
        // recycled one.
        buyParams.width = calcVarWidth(viewHolder.buyAmount, orderBook.barWidthBuy / mBoardBase);
        viewHolder.buyBar.setBackgroundColor(mBuyColor);
        viewHolder.buyBar.setLayoutParams(buyParams);
        viewHolder.buyAmount.setOnClickListener(buyClickListener);
        viewHolder.buyPrice.setOnClickListener(buyClickListener);
        // The row click is added only when the bar's parent is a RelativeLayout, which widens the
        // tap area to the whole side.
        if (viewHolder.buyBar.getParent() instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) viewHolder.buyBar.getParent();
            relativeLayout.setOnClickListener(buyClickListener);
        }

        // 卖出
        if (orderBook.hasSell) {
            viewHolder.sellAmount.setText(orderBook.sellAmount);
            viewHolder.sellPrice.setText(orderBook.sellPrice);
        } else {
            viewHolder.sellAmount.setText("");
            viewHolder.sellPrice.setText("");
        }
        viewHolder.sellPrice.setTextColor(mSellColor);
        RelativeLayout.LayoutParams sellParams = (RelativeLayout.LayoutParams) viewHolder.sellBar.getLayoutParams();
        sellParams.width = calcVarWidth(viewHolder.sellAmount, orderBook.barWidthSell / mBoardBase);
        viewHolder.sellBar.setLayoutParams(sellParams);
        viewHolder.sellBar.setBackgroundColor(mSellColor);
        viewHolder.sellAmount.setOnClickListener(sellClickListener);
        viewHolder.sellPrice.setOnClickListener(sellClickListener);
        if (viewHolder.sellBar.getParent() instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) viewHolder.sellBar.getParent();
            relativeLayout.setOnClickListener(sellClickListener);
        }
    }

    /**
     * Measures the text with no size limit, then scales the leftover width. Example: leftWidth 300
     * and text 60 give 120 for rate 0.5, and 240 for rate 1.4 because the rate is capped at 1.
     */
    private int calcVarWidth(TextView textView, double rate) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textWidth = textView.getMeasuredWidth();
        return (int) Math.round(Math.min(1, rate) * (mLeftWidth - textWidth));
    }

    /**
     * Positions come from RecyclerView within getItemCount, so no bounds check is made here.
     */
    private OrderBook getItem(int position) {
        return mOrderBooks.get(position);
    }
}
