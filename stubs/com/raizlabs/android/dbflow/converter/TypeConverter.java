// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.converter;

/**
 * Converts a model field to the value stored in its column and back. Both directions pass null
 * through.
 */
public abstract class TypeConverter<DataClass, ModelClass> {
    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
