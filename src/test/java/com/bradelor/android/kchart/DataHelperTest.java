/*
 * Builds five one-minute candles whose closes rise from 10 to 14 and checks the five-period
 * averages of close and volume, and the MACD fields, that DataHelper.calculate writes into each
 * entity of the list.
 */
package com.bradelor.android.kchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradelor.android.kchart.chart.KLineEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DataHelperTest {

    @Test
    public void calculateFillsMovingAverageAndMacd() {
        // Closes 10, 11, 12, 13, 14.
        List<KLineEntity> candles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            KLineEntity entity = new KLineEntity();
            entity.timestamp = i * 60000L;
            entity.Open = 10 + i;
            entity.Close = 10 + i;
            entity.High = 11 + i;
            entity.Low = 9 + i;
            entity.Volume = 100;
            candles.add(entity);
        }

        DataHelper.calculate(candles);

        // MA5 needs five closes: (10 + 11 + 12 + 13 + 14) / 5 = 12.
        assertTrue(Double.isNaN(candles.get(3).MA5Price));
        assertEquals(12.0, candles.get(4).MA5Price, 1e-9);
        // Volume is 100 on every candle, so its five-period average is 100 as well.
        assertEquals(100.0, candles.get(4).MA5Volume, 1e-9);

        // Second candle: EMA12 = 10 + 2/13, EMA26 = 10 + 2/27, so DIF = 28/351; DEA = DIF * 2/10;
        // MACD bar = 2 * (DIF - DEA) = 44.8/351.
        KLineEntity second = candles.get(1);
        assertEquals(28.0 / 351, second.Dif, 1e-9);
        assertEquals(5.6 / 351, second.Dea, 1e-9);
        assertEquals(44.8 / 351, second.Macd, 1e-9);
    }
}
