/*
 * Formats one order-book row with a buy level and a sell level: prices become fixed-scale text
 * with the symbol stripped, and amounts become spannables of at most ten characters whose trailing
 * zeros take the given color.
 */
package com.bradelor.android.datasource;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bradelor.android.utils.StringUtils;

import java.math.BigDecimal;

public class OrderBook {
    public double barWidthBuy;
    public double barWidthSell;
    public boolean hasSell;
    public boolean hasBuy;
    public Spannable buyAmount;
    public String buyPrice;
    public String sellPrice;
    public Spannable sellAmount;
    public OrderBook(String buyPrice, double buyAmount, String sellPrice, double sellAmount, int color, int decimal, String symbol) {
        // A side counts as present only when its price text is not exactly "0" and its amount is
        // positive.
        this.hasBuy = !"0".equals(buyPrice) && buyAmount>0;
        this.hasSell = !"0".equals(sellPrice) && sellAmount>0;
        // replaceAll treats symbol as a regular expression, and Double.valueOf throws
        // NumberFormatException on a non-numeric price.
        this.buyPrice =  StringUtils.formatCurrencyFixedScale(Double.valueOf(buyPrice),decimal).replaceAll(symbol,"");
        this.sellPrice = StringUtils.formatCurrencyFixedScale(Double.valueOf(sellPrice),decimal).replaceAll(symbol,"");
        this.barWidthBuy =  buyAmount;
        this.barWidthSell = sellAmount;
        this.buyAmount =calcSpannableAmount(buyAmount,color,symbol);
        this.sellAmount =calcSpannableAmount(sellAmount,color,symbol);
    }

    private Spannable calcSpannableAmount(double buyAmount,int color,String symbol) {
        int scale =8;
        String amountText = StringUtils.formatCurrency(buyAmount,scale).replaceAll(symbol,"");
        // Texts longer than ten characters lose decimals, because scale becomes 18 minus the
        // length: a 14-character text drops from 8 to 4 decimals, rounded half up.
        if(amountText.length()>10){//长度最大为10
            scale  =18-amountText.length();
            buyAmount=new BigDecimal(buyAmount).setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        amountText = StringUtils.formatCurrencyFixedScale(buyAmount,scale).replaceAll(symbol,"");

        //trailing '0's are drawn in the given color
        int amountTextLength = amountText.length();
        int nrLength = amountTextLength;
        char d = "0".charAt(0);
        // Scanning from the end, nrLength settles on the start of the trailing-zero run; for
        // "1.50000000" it stops at 3, leaving 7 zeros to color.
        for (int i = nrLength-1; i >=0 ; i--) {
            if(d==amountText.charAt(i)){
                nrLength=i;
            }else {
                break;
            }
        }
        int grayLength=amountTextLength-nrLength;
        // A text that is still too long is cut to ten characters, or to nrLength when the
        // significant digits run past ten, so only trailing zeros are dropped, and grayLength
        // counts the zeros that are kept.
        if(amountTextLength>10){
            int maxLength=Math.max(10,nrLength);
            grayLength=maxLength-nrLength;
            amountText=amountText.substring(0,maxLength);
        }
        Spannable spannable = new SpannableString(amountText);
        spannable.setSpan(new ForegroundColorSpan(color),amountText.length()-grayLength, amountText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


}
