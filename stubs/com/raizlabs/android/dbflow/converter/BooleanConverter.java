// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.converter;

/** A Boolean is stored as 1 or 0. */
public class BooleanConverter extends TypeConverter<Integer, Boolean> {
    @Override
    public Integer getDBValue(Boolean model) {
        return model == null ? null : (model ? 1 : 0);
    }

    @Override
    public Boolean getModelValue(Integer data) {
        return data == null ? null : data == 1;
    }
}
