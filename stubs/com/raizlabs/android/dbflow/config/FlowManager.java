// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Loads the app's GeneratedDatabaseHolder and gives out its adapters and databases. A further
 * init closes the open databases and starts over with the given context.
 */
public final class FlowManager {
    private static Context context;

    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static synchronized void init(Context ctx) {
        if (holder != null) {
            for (DatabaseDefinition databaseDefinition : holder.databases.values()) {
                databaseDefinition.close();
            }
        }
        context = ctx.getApplicationContext();
        holder = new GeneratedDatabaseHolder();
    }

    static Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) holder.modelAdapters.get(table);
    }

    public static ModelAdapter<?> getInstanceAdapter(Class<?> table) {
        return holder.modelAdapters.get(table);
    }

    public static DatabaseWrapper getWritableDatabase(String databaseName) {
        return holder.databases.get(databaseName).getWritableDatabase();
    }
}
