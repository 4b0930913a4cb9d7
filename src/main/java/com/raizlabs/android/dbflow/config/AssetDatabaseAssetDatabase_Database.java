/*
 * Registers the seven table adapters of the asset database and its schema migrations with the
 * shared DatabaseHolder when constructed. The getters then report the fixed settings for this
 * database: version 6, the name "AssetDB", and foreign keys, consistency checks and backup all
 * switched off.
 */
package com.raizlabs.android.dbflow.config;

public final class AssetDatabaseAssetDatabase_Database extends DatabaseDefinition {

    public AssetDatabaseAssetDatabase_Database(DatabaseHolder holder) {
        // Each adapter is registered against both this definition and the shared holder;
        // Exchange_Table and Wallet_Table are built from the definition alone, the other five also
        // get the holder.
        addModelAdapter(new com.bradelor.android.dbflow.structure.ExchangeBalance_Table(holder, this), holder);
        addModelAdapter(new com.bradelor.android.dbflow.structure.ExchangeTransaction_Table(holder, this), holder);
        addModelAdapter(new com.bradelor.android.dbflow.structure.ExchangeTransfer_Table(holder, this), holder);
        addModelAdapter(new com.bradelor.android.dbflow.structure.Exchange_Table(this), holder);
        addModelAdapter(new com.bradelor.android.dbflow.structure.WalletBalance_Table(holder, this), holder);
        addModelAdapter(new com.bradelor.android.dbflow.structure.WalletTransfer_Table(holder, this), holder);
        addModelAdapter(new com.bradelor.android.dbflow.structure.Wallet_Table(this), holder);

        // Migrations are keyed by the schema version they apply to, covering versions 2 through 6;
        // the highest key equals the value returned by getDatabaseVersion.
        addMigration(6, new com.bradelor.android.dbflow.AssetDatabase.Migration6());
        addMigration(5, new com.bradelor.android.dbflow.AssetDatabase.Migration5());
        addMigration(4, new com.bradelor.android.dbflow.AssetDatabase.Migration4());
        addMigration(3, new com.bradelor.android.dbflow.AssetDatabase.Migration3());
        addMigration(2, new com.bradelor.android.dbflow.AssetDatabase.Migration2(com.bradelor.android.dbflow.structure.WalletTransfer.class));

    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return com.bradelor.android.dbflow.AssetDatabase.class;
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final int getDatabaseVersion() {
        return 6;
    }

    @Override
    public final String getDatabaseName() {
        return "AssetDB";
    }

}
