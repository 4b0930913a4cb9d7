/*
 * Declares the DBFlow database that holds exchange and wallet asset records, and carries its
 * schema upgrades. DBFlow runs each nested @Migration class whose version lies above the stored
 * one, up to VERSION, in ascending order. The private static helpers serve only the version 4
 * step. Every step after version 2 wraps its work in a try block that logs and swallows any
 * exception, so a failed statement skips the rest of that step while the upgrade moves on to the
 * next version.
 */
package com.bradelor.android.dbflow;

import com.bradelor.android.dbflow.structure.ExchangeBalance;
import com.bradelor.android.dbflow.structure.ExchangeBalance_Table;
import com.bradelor.android.dbflow.structure.ExchangeTransaction;
import com.bradelor.android.dbflow.structure.ExchangeTransaction_Table;
import com.bradelor.android.dbflow.structure.ExchangeTransfer;
import com.bradelor.android.dbflow.structure.WalletBalance;
import com.bradelor.android.dbflow.structure.WalletBalance_Table;
import com.bradelor.android.dbflow.structure.WalletTransfer;
import com.bradelor.android.utils.LogUtils;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

@Database(name = AssetDatabase.DB_NAME, version = AssetDatabase.VERSION)
public class AssetDatabase {
    public static final String LOG_TAG = "coin-db-flow";

    /**
     * Schema version. A new migration needs a class with the next version number and this value
     * raised to match, or DBFlow will not run it.
     */
    static final int VERSION = 6;

    public static final String DB_NAME = "AssetDB";

    public static final String TABLE_EXCHANGE = "exchange";

    public static final String TABLE_WALLET = "wallet";

    public static final String TABLE_WALLET_BALANCE = "wallet_balance";

    public static final String TABLE_WALLET_TRANSFER = "wallet_transfer";

    public static final String TABLE_EXCHANGE_BALANCE = "exchange_balance";

    public static final String TABLE_EXCHANGE_TRANSACTION = "exchange_transaction";

    public static final String TABLE_EXCHANGE_TRANSFER = "exchange_transfer";

    @Migration(version = 2, database = AssetDatabase.class)
    public static class Migration2 extends AlterTableMigration<WalletTransfer>{

        /**
         * DBFlow supplies the model class when it builds this migration, and AlterTableMigration
         * derives the table to alter from it.
         */
        public Migration2(Class<WalletTransfer> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            LogUtils.warn(LOG_TAG, "do migrate 2", null);
            // Columns are only queued here. The ADD COLUMN statements run afterwards, one per
            // column, when the migration's migrate step executes.
            addColumn(SQLiteType.TEXT, "commission_currency");
            addColumn(SQLiteType.TEXT, "slug");
            addColumn(SQLiteType.TEXT, "contract_address");
        }
    }

    @Migration(version = 3, database = AssetDatabase.class)
    public static class Migration3 extends BaseMigration{

        @Override
        public void migrate(DatabaseWrapper database) {
            try {
                LogUtils.warn(LOG_TAG, "do migrate 3", null);
                // Each AlterTableMigration is built and run directly against the open wrapper. If
                // one ADD COLUMN fails, for instance because the column already exists, the catch
                // block skips every alteration after it.
                AlterTableMigration<ExchangeTransaction> mySqlMigration1 = new AlterTableMigration<>(ExchangeTransaction.class);
                mySqlMigration1.addColumn(SQLiteType.TEXT, "memo");
                mySqlMigration1.migrate(database);
                AlterTableMigration<ExchangeTransfer> mySqlMigration2 = new AlterTableMigration<>(ExchangeTransfer.class);
                mySqlMigration2.addColumn(SQLiteType.TEXT, "memo");
                mySqlMigration2.migrate(database);
                AlterTableMigration<WalletTransfer> mySqlMigration3 = new AlterTableMigration<>(WalletTransfer.class);
                mySqlMigration3.addColumn(SQLiteType.TEXT, "commission_slug");
                mySqlMigration3.addColumn(SQLiteType.TEXT, "memo");
                mySqlMigration3.migrate(database);
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    @Migration(version = 4, database = AssetDatabase.class)
    public static class Migration4 extends BaseMigration{

        @Override
        public void migrate(DatabaseWrapper database) {
            try {
                LogUtils.warn(LOG_TAG, "do migrate 4", null);
                // Order matters here. Both balance tables are rebuilt first, then the code columns
                // are added and backfilled, and all three calls share one try block.
                migrateExchangeBalance(database);
                migrateWalletBalance(database);
                addColumnsForMigration4(database);
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    @Migration(version = 5, database = AssetDatabase.class)
    public static class Migration5 extends BaseMigration{

        @Override
        public void migrate(DatabaseWrapper database) {
            try {
                LogUtils.warn(LOG_TAG, "do migrate 5", null);
                AlterTableMigration<ExchangeTransaction> mySqlMigration = new AlterTableMigration<>(ExchangeTransaction.class);
                mySqlMigration.addColumn(SQLiteType.INTEGER, "balance_deduction");
                mySqlMigration.migrate(database);

                // Marks every pre-existing transaction row as deducting balance by storing 1,
                // which DBFlow reads back as true for the Boolean field. Rows inserted later take
                // their value from the model.
                String sqlUpdate = "UPDATE exchange_transaction SET balance_deduction = 1";
                database.execSQL(sqlUpdate);
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    @Migration(version = 6, database = AssetDatabase.class)
    public static class Migration6 extends BaseMigration{

        @Override
        public void migrate(DatabaseWrapper database) {
            try {
                LogUtils.warn(LOG_TAG, "do migrate 6", null);
                // Removes transactions stored with from_api true whose exchange_code column equals
                // the given code. Rows from other exchanges, and rows without the API flag, are
                // kept.
                SQLite.delete()
                        .from(ExchangeTransaction.class)
                        .where(ExchangeBalance_Table.exchange_code.is("BTFL"))
                        .and(ExchangeTransaction_Table.from_api.is(true))
                        .execute(database);
            } catch (Exception e) {
                LogUtils.error(LOG_TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Rebuilds the exchange balance table by dropping it and recreating it from the adapter's
     * current creation query, so every stored balance row is discarded. Nothing runs if the
     * registered adapter is not the generated ExchangeBalance_Table.
     */
    private static void migrateExchangeBalance(DatabaseWrapper database) {
        ModelAdapter adapter = FlowManager.getModelAdapter(ExchangeBalance.class);
        if(adapter instanceof ExchangeBalance_Table) {
            ExchangeBalance_Table table = (ExchangeBalance_Table)adapter;
            String dropSql = String.format("DROP TABLE IF EXISTS %s", table.getTableName());
            database.execSQL(dropSql);
            database.execSQL(table.getCreationQuery());
        }
    }

    /**
     * Same rebuild for the wallet balance table, with the same loss of existing rows.
     */
    private static void migrateWalletBalance(DatabaseWrapper database) {
        ModelAdapter adapter = FlowManager.getModelAdapter(WalletBalance.class);
        if(adapter instanceof WalletBalance_Table) {
            WalletBalance_Table table = (WalletBalance_Table)adapter;
            String dropSql = String.format("DROP TABLE IF EXISTS %s", table.getTableName());
            database.execSQL(dropSql);
            database.execSQL(table.getCreationQuery());
        }
    }

    /**
     * Adds code columns to both exchange tables and to the wallet transfer table, then fills each
     * one from its parent table through a correlated subquery on the stored id. For example, a
     * transaction with exchange_id 3 takes the code of exchange row 3, and a row whose id matches
     * no parent gets NULL.
     */
    private static void addColumnsForMigration4(DatabaseWrapper database) {
        AlterTableMigration<ExchangeTransaction> mySqlMigration1 = new AlterTableMigration<>(ExchangeTransaction.class);
        mySqlMigration1.addColumn(SQLiteType.TEXT, "exchange_code");
        mySqlMigration1.migrate(database);
        String sqlUpdate1 = "UPDATE exchange_transaction SET exchange_code = (SELECT e.code FROM exchange e WHERE e.id = exchange_transaction.exchange_id)";
        database.execSQL(sqlUpdate1);

        AlterTableMigration<ExchangeTransfer> mySqlMigration2 = new AlterTableMigration<>(ExchangeTransfer.class);
        mySqlMigration2.addColumn(SQLiteType.TEXT, "exchange_code");
        mySqlMigration2.migrate(database);
        String sqlUpdate2 = "UPDATE exchange_transfer SET exchange_code = (SELECT e.code FROM exchange e WHERE e.id = exchange_transfer.exchange_id)";
        database.execSQL(sqlUpdate2);

        AlterTableMigration<WalletTransfer> mySqlMigration3 = new AlterTableMigration<>(WalletTransfer.class);
        mySqlMigration3.addColumn(SQLiteType.TEXT, "wallet_code");
        mySqlMigration3.migrate(database);
        String sqlUpdate3 = "UPDATE wallet_transfer SET wallet_code = (SELECT w.code FROM wallet w WHERE w.id = wallet_transfer.wallet_id)";
        database.execSQL(sqlUpdate3);
    }
}
