/*
 * Saves an exchange and one transaction through the ORM, edits the transaction and saves it again,
 * then calls FlowManager.init again and reads both back through PortfolioUtils. It checks that the
 * second save updated the same row rather than adding one. It also checks that Boolean, BigDecimal
 * and Date fields come back with their exact values.
 */
package com.bradelor.android;

import android.app.Application;
import android.content.Context;

import com.bradelor.android.dbflow.structure.Exchange;
import com.bradelor.android.dbflow.structure.ExchangeTransaction;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// A plain Application: only the portfolio database is under test here.
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PortfolioDatabaseTest {

    @Test
    public void savedItemIsReadBackAfterReopen() {
        Context context = RuntimeEnvironment.getApplication();
        FlowManager.init(context);

        Exchange exchange = new Exchange("BTFL", "main");
        assertTrue(exchange.save());
        // A positive id shows that save filled in the generated autoincrement key.
        assertTrue(exchange.id > 0);

        ExchangeTransaction transaction = new ExchangeTransaction();
        transaction.exchangeId = exchange.id;
        transaction.exchangeCode = exchange.code;
        transaction.transactionId = "tx-1";
        transaction.isBuy = true;
        transaction.fromAPI = false;
        // A value with eleven fraction digits checks that quantity keeps its full precision
        // through storage.
        transaction.quantity = new BigDecimal("0.12345678901");
        transaction.time = new Date(1500000000000L);
        assertTrue(transaction.save());
        transaction.memo = "edited";
        // The second save must update the existing row, which the id and memo checks after the
        // reopen confirm.
        assertTrue(transaction.save());

        // Reopens the database file.
        FlowManager.init(context);

        assertEquals(exchange.id, PortfolioUtils.queryExchangeByCode("BTFL").id);
        assertTrue(PortfolioUtils.hasDataInDB());
        ExchangeTransaction stored = PortfolioUtils.queryExchangeTransactionByUniqueId(exchange.id, "tx-1");
        // Matching ids show that the edit updated the first row rather than inserting a second one
        // under tx-1.
        assertEquals(transaction.id, stored.id);
        assertEquals("edited", stored.memo);
        assertEquals(Boolean.TRUE, stored.isBuy);
        // Both flags are compared as Boolean objects, so a null read back fails the checks as well
        // as a wrong value.
        assertEquals(Boolean.FALSE, stored.fromAPI);
        assertEquals(new BigDecimal("0.12345678901"), stored.quantity);
        // The 1500000000000 ms timestamp must come back unchanged, with no loss of its millisecond
        // part.
        assertEquals(1500000000000L, stored.time.getTime());
        assertEquals(1, PortfolioUtils.queryExchanges().size());
    }
}
