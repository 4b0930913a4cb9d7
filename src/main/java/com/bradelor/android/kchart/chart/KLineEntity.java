/*
 * A plain data object that the kchart library reads through its candle, volume, MACD, KDJ, RSI and
 * BOLL interfaces. Every getter returns its public field unchanged, so whatever writes the fields
 * decides what is drawn.
 */
package com.bradelor.android.kchart.chart;

import com.github.zaldavex.kchartlib.chart.entity.IBOLL;
import com.github.zaldavex.kchartlib.chart.entity.ICandle;
import com.github.zaldavex.kchartlib.chart.entity.IKDJ;
import com.github.zaldavex.kchartlib.chart.entity.IMACD;
import com.github.zaldavex.kchartlib.chart.entity.IRSI;
import com.github.zaldavex.kchartlib.chart.entity.IVolume;

/**
 * One candle. The price fields come from the klines API; the indicator fields are filled by
 * DataHelper.calculate and are NaN where too few candles precede this one.
 */
public class KLineEntity implements ICandle, IVolume, IMACD, IKDJ, IRSI, IBOLL {

    // Epoch milliseconds
    public long timestamp;
    public String Date;
    public double Open;
    public double High;
    public double Low;
    public double Close;
    public double Volume;

    /**
     * Five-, ten- and twenty-candle moving averages of Close, and five- and ten-candle averages of
     * Volume, as DataHelper fills them.
     */
    public double MA5Price;
    public double MA10Price;
    public double MA20Price;
    public double MA5Volume;
    public double MA10Volume;
    /**
     * Dif is EMA12 minus EMA26, Dea is its nine-period EMA, and Macd is twice their difference;
     * for example, Dif 3 and Dea 1 give Macd 4.
     */
    public double Dif;
    public double Dea;
    public double Macd;
    /**
     * J is 3K minus 2D, so it can leave the range of K and D; for example, K 90 and D 60 give J
     * 150.
     */
    public double K;
    public double D;
    public double J;
    /**
     * RSI over 6, 12 and 24 candles. Once enough candles precede it, a window with no price change
     * yields 50, not NaN.
     */
    public double Rsi1;
    public double Rsi2;
    public double Rsi3;
    /**
     * Mb equals MA20Price, and Up and Dn lie two standard deviations above and below it; for
     * example, Mb 100 with a deviation of 3 gives 106 and 94.
     */
    public double Up;
    public double Mb;
    public double Dn;

    @Override
    public double getOpenPrice() {
        return Open;
    }

    @Override
    public double getClosePrice() {
        return Close;
    }

    @Override
    public double getHighPrice() {
        return High;
    }

    @Override
    public double getLowPrice() {
        return Low;
    }

    @Override
    public double getMA5Price() {
        return MA5Price;
    }

    @Override
    public double getMA10Price() {
        return MA10Price;
    }

    @Override
    public double getMA20Price() {
        return MA20Price;
    }

    @Override
    public double getVolume() {
        return Volume;
    }

    @Override
    public double getMA5Volume() {
        return MA5Volume;
    }

    @Override
    public double getMA10Volume() {
        return MA10Volume;
    }

    @Override
    public double getDif() {
        return Dif;
    }

    @Override
    public double getDea() {
        return Dea;
    }

    @Override
    public double getMacd() {
        return Macd;
    }

    @Override
    public double getK() {
        return K;
    }

    @Override
    public double getD() {
        return D;
    }

    @Override
    public double getJ() {
        return J;
    }

    @Override
    public double getRsi1() {
        return Rsi1;
    }

    @Override
    public double getRsi2() {
        return Rsi2;
    }

    @Override
    public double getRsi3() {
        return Rsi3;
    }

    @Override
    public double getUp() {
        return Up;
    }

    @Override
    public double getMb() {
        return Mb;
    }

    @Override
    public double getDn() {
        return Dn;
    }
}
