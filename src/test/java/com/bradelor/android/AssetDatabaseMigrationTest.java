/*
 * Builds a version 1 AssetDB.db file by hand with raw SQLite, then calls FlowManager.init so the
 * ORM opens the file and upgrades it. The test then reads the result two ways: through
 * PortfolioUtils queries, and through a plain read-only reopen. The hand-built database must be
 * closed before init, because the upgrade runs when the ORM opens a file whose stored version is
 * below its own. The checks cover dropped rows, filled code columns, the balance_deduction flag,
 * new columns that take writes, an emptied balance table and the final version of 6.
 */
package com.bradelor.android;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bradelor.android.dbflow.structure.ExchangeTransaction;
import com.bradelor.android.dbflow.structure.ExchangeTransfer;
import com.bradelor.android.dbflow.structure.WalletTransfer;
import com.bradelor.android.react.utils.PortfolioUtils;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs under a plain Application rather than the app's own one, so that only the test decides when
 * FlowManager.init opens the database file.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class AssetDatabaseMigrationTest {

    @Test
    public void version1FileIsMigratedTo6() {
        Context context = RuntimeEnvironment.getApplication();
        // The file sits where the ORM looks for the AssetDB database. mkdirs is needed because the
        // databases directory may not exist yet in a fresh test sandbox.
        File file = context.getDatabasePath("AssetDB.db");
        file.getParentFile().mkdirs();
        // The version 1 schema: the current one without the columns Migration2 to Migration5 add.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `exchange`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT, `alias` TEXT)");
        old.execSQL("CREATE TABLE `wallet`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT, `alias` TEXT, `address` TEXT)");
        old.execSQL("CREATE TABLE `exchange_balance`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `exchange_id` INTEGER, `data` TEXT, `time` INTEGER)");
        old.execSQL("CREATE TABLE `wallet_balance`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `wallet_id` INTEGER, `data` TEXT, `time` INTEGER)");
        old.execSQL("CREATE TABLE `exchange_transaction`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `exchange_id` INTEGER, `transaction_id` TEXT, `base_currency` TEXT, `target_currency` TEXT, `is_buy` INTEGER, `unit_price` TEXT, `quantity` TEXT, `commission` TEXT, `commission_currency` TEXT, `time` INTEGER, `from_api` INTEGER, `created_at` INTEGER)");
        old.execSQL("CREATE TABLE `exchange_transfer`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `exchange_id` INTEGER, `transfer_id` TEXT, `coin` TEXT, `amount` TEXT, `is_in` INTEGER, `commission` TEXT, `commission_currency` TEXT, `time` INTEGER, `from_api` INTEGER, `created_at` INTEGER)");
        old.execSQL("CREATE TABLE `wallet_transfer`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `wallet_id` INTEGER, `transfer_id` TEXT, `coin` TEXT, `amount` TEXT, `is_in` INTEGER, `commission` TEXT, `time` INTEGER, `from_api` INTEGER, `created_at` INTEGER)");
        // Exchange ids 1 and 2 get different codes, so the checks can tell that each row received
        // its own exchange's code and not one shared value.
        old.execSQL("INSERT INTO `exchange`(`id`, `code`, `alias`) VALUES (1, 'BTFL', 'a'), (2, 'ZAIF', 'b')");
        old.execSQL("INSERT INTO `wallet`(`id`, `code`, `alias`, `address`) VALUES (1, 'ETH', 'w', '0x1')");
        // One balance row is seeded so that the later count of zero shows the table was rebuilt,
        // not merely left empty.
        old.execSQL("INSERT INTO `exchange_balance`(`exchange_id`, `data`) VALUES (1, '[]')");
        // The three rows cover each case of the drop rule. t1 is BTFL and from the API, so it is
        // dropped. t2 is BTFL but entered by hand, so it is kept. t3 is from the API but on
        // exchange 2, so it is kept with code ZAIF.
        old.execSQL("INSERT INTO `exchange_transaction`(`exchange_id`, `transaction_id`, `from_api`) VALUES (1, 't1', 1), (1, 't2', 0), (2, 't3', 1)");
        old.execSQL("INSERT INTO `exchange_transfer`(`exchange_id`, `transfer_id`, `from_api`) VALUES (1, 'f1', 1)");
        old.execSQL("INSERT INTO `wallet_transfer`(`wallet_id`, `transfer_id`, `from_api`) VALUES (1, 'w1', 0)");
        // setVersion writes SQLite's user_version, which the opener compares with the current
        // schema version to decide that migrations 2 through 6 must run.
        old.setVersion(1);
        // Closing releases the file, so the ORM's open below is the first one after the downgrade
        // to version 1.
        old.close();

        FlowManager.init(context);

        // Migration6 drops the BTFL transactions from the API; Migration4 fills the codes and
        // Migration5 marks the earlier rows with balance_deduction.
        assertNull(PortfolioUtils.queryExchangeTransactionByUniqueId(1, "t1"));
        ExchangeTransaction kept = PortfolioUtils.queryExchangeTransactionByUniqueId(1, "t2");
        assertEquals("BTFL", kept.exchangeCode);
        // balance_deduction is compared as a Boolean object, so a null left by the migration fails
        // the check just as false would.
        assertEquals(Boolean.TRUE, kept.balanceDeduction);
        // memo is absent from the hand-built schema; after the upgrade the column exists and reads
        // null for old rows.
        assertNull(kept.memo);
        assertEquals("ZAIF", PortfolioUtils.queryExchangeTransactionByUniqueId(2, "t3").exchangeCode);
        ExchangeTransfer exchangeTransfer = PortfolioUtils.queryExchangeTransferByUniqueId(1, "f1");
        assertEquals("BTFL", exchangeTransfer.exchangeCode);
        WalletTransfer walletTransfer = PortfolioUtils.queryWalletTransferByUniqueId(1, "w1");
        assertEquals("ETH", walletTransfer.walletCode);
        // The columns of Migration2 and Migration3 take values.
        walletTransfer.slug = "ethereum";
        walletTransfer.commissionSlug = "ethereum";
        // Saving and then reading slug back shows that the added columns accept writes on a
        // migrated row.
        assertTrue(walletTransfer.save());
        assertEquals("ethereum", PortfolioUtils.queryWalletTransferByUniqueId(1, "w1").slug);

        // Reopened through plain SQLite in read-only mode, so the version check reads the
        // user_version stored in the file itself.
        SQLiteDatabase migrated = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(6, migrated.getVersion());
        // Migration4 rebuilds the balance tables empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(migrated, "exchange_balance"));
        migrated.close();
    }
}
