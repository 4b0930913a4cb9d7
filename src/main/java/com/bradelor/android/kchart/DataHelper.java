package com.bradelor.android.kchart;

import com.bradelor.android.kchart.chart.KLineEntity;

import java.util.List;

/**
 * Fills the indicator fields of candles sorted oldest first, in place: MA5/10/20 of the close,
 * MA5/10 of the volume, BOLL(20, 2), MACD(12, 26, 9), KDJ(9, 3, 3) and RSI 6/12/24. A value that
 * needs more candles than precede it is NaN.
 */
public class DataHelper {

    public static void calculate(List<KLineEntity> data) {
        calculateMA(data);
        calculateMACD(data);
        calculateKDJ(data);
        double[] rsi1 = calculateRSI(data, 6);
        double[] rsi2 = calculateRSI(data, 12);
        double[] rsi3 = calculateRSI(data, 24);
        for (int i = 0; i < data.size(); i++) {
            data.get(i).Rsi1 = rsi1[i];
            data.get(i).Rsi2 = rsi2[i];
            data.get(i).Rsi3 = rsi3[i];
        }
    }

    // Moving averages and BOLL: the middle band is MA20, the others lie two population standard
    // deviations of the last 20 closes above and below it.
    private static void calculateMA(List<KLineEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            point.MA5Price = average(data, i, 5, false);
            point.MA10Price = average(data, i, 10, false);
            point.MA20Price = average(data, i, 20, false);
            point.MA5Volume = average(data, i, 5, true);
            point.MA10Volume = average(data, i, 10, true);

            double variance = 0;
            for (int j = Math.max(0, i - 19); j <= i; j++) {
                variance += Math.pow(data.get(j).Close - point.MA20Price, 2) / 20;
            }
            point.Mb = point.MA20Price;
            point.Up = point.Mb + 2 * Math.sqrt(variance);
            point.Dn = point.Mb - 2 * Math.sqrt(variance);
        }
    }

    // Mean close (or volume) of the n candles ending at index.
    private static double average(List<KLineEntity> data, int index, int n, boolean volume) {
        if (index < n - 1) {
            return Double.NaN;
        }
        double sum = 0;
        for (int i = index - n + 1; i <= index; i++) {
            sum += volume ? data.get(i).Volume : data.get(i).Close;
        }
        return sum / n;
    }

    // DIF = EMA12 - EMA26 of the close, DEA = EMA9 of DIF, MACD bar = 2 * (DIF - DEA). The EMAs
    // start at the first close, so DIF and DEA start at 0.
    private static void calculateMACD(List<KLineEntity> data) {
        double ema12 = 0;
        double ema26 = 0;
        double dea = 0;
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            if (i == 0) {
                ema12 = point.Close;
                ema26 = point.Close;
            } else {
                ema12 += (point.Close - ema12) * 2 / 13;
                ema26 += (point.Close - ema26) * 2 / 27;
            }
            double dif = ema12 - ema26;
            dea += (dif - dea) * 2 / 10;
            point.Dif = dif;
            point.Dea = dea;
            point.Macd = (dif - dea) * 2;
        }
    }

    // RSV = where the close lies between the lowest low and highest high of the last 9 candles
    // (fewer at the start), in percent; K and D smooth it by 1/3 starting from 50, J = 3K - 2D.
    private static void calculateKDJ(List<KLineEntity> data) {
        double k = 50;
        double d = 50;
        for (int i = 0; i < data.size(); i++) {
            KLineEntity point = data.get(i);
            double high = point.High;
            double low = point.Low;
            for (int j = Math.max(0, i - 8); j < i; j++) {
                high = Math.max(high, data.get(j).High);
                low = Math.min(low, data.get(j).Low);
            }
            double rsv = high == low ? 50 : (point.Close - low) / (high - low) * 100;
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            point.K = k;
            point.D = d;
            point.J = 3 * k - 2 * d;
        }
    }

    // Wilder's RSI: the first average gain and loss are the means of the first n close changes,
    // later ones are smoothed as (previous * (n - 1) + current) / n.
    private static double[] calculateRSI(List<KLineEntity> data, int n) {
        double[] rsi = new double[data.size()];
        double gain = 0;
        double loss = 0;
        for (int i = 0; i < data.size(); i++) {
            double change = i == 0 ? 0 : data.get(i).Close - data.get(i - 1).Close;
            if (i <= n) {
                gain += Math.max(change, 0) / n;
                loss += Math.max(-change, 0) / n;
            } else {
                gain = (gain * (n - 1) + Math.max(change, 0)) / n;
                loss = (loss * (n - 1) + Math.max(-change, 0)) / n;
            }
            rsi[i] = i < n ? Double.NaN : gain + loss == 0 ? 50 : 100 * gain / (gain + loss);
        }
        return rsi;
    }
}
