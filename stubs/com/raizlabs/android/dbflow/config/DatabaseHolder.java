// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

/** Registry of the type converters, table adapters and databases of the app. */
public abstract class DatabaseHolder {
    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    final Map<String, DatabaseDefinition> databases = new HashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    protected void putDatabase(DatabaseDefinition databaseDefinition) {
        databases.put(databaseDefinition.getDatabaseName(), databaseDefinition);
    }
}
