// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One database: its tables and migrations. It is opened on first use as the file
 * "<name>.db". A new file gets every table's creation query and then all migrations; an older
 * file gets the creation queries (they only create missing tables) and then the migrations above
 * its version, in version order.
 */
public abstract class DatabaseDefinition {
    private final List<ModelAdapter<?>> modelAdapters = new ArrayList<>();

    private final Map<Integer, List<Migration>> migrations = new TreeMap<>();

    private SQLiteOpenHelper helper;

    private DatabaseWrapper database;

    protected void addModelAdapter(ModelAdapter<?> modelAdapter, DatabaseHolder holder) {
        modelAdapters.add(modelAdapter);
        holder.modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addMigration(int version, Migration migration) {
        List<Migration> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            helper = new SQLiteOpenHelper(FlowManager.getContext(), getDatabaseName() + ".db", null, getDatabaseVersion()) {
                @Override
                public void onConfigure(SQLiteDatabase db) {
                    db.setForeignKeyConstraintsEnabled(isForeignKeysSupported());
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    // DBFlow starts a new file's migrations from version -1, so migrations added
                    // at version 0 also run there; this stub starts from 0 and skips them.
                    onUpgrade(db, 0, getDatabaseVersion());
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    migrate(new DatabaseWrapper(db), oldVersion, newVersion);
                }
            };
            database = new DatabaseWrapper(helper.getWritableDatabase());
        }
        return database;
    }

    private void migrate(DatabaseWrapper db, int oldVersion, int newVersion) {
        for (ModelAdapter<?> modelAdapter : modelAdapters) {
            db.execSQL(modelAdapter.getCreationQuery());
        }
        for (Map.Entry<Integer, List<Migration>> entry : migrations.entrySet()) {
            if (entry.getKey() > oldVersion && entry.getKey() <= newVersion) {
                for (Migration migration : entry.getValue()) {
                    // DBFlow also runs SQL files from the assets' migrations folder, wraps the
                    // migrations in one transaction and calls onPostMigrate after each migrate;
                    // this stub does none of these.
                    migration.onPreMigrate();
                    migration.migrate(db);
                }
            }
        }
    }

    synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }
}
