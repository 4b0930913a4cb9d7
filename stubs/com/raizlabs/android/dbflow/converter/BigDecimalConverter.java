// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.converter;

import java.math.BigDecimal;

/** A BigDecimal is stored as its text so every digit is kept. */
public class BigDecimalConverter extends TypeConverter<String, BigDecimal> {
    @Override
    public String getDBValue(BigDecimal model) {
        return model == null ? null : model.toString();
    }

    @Override
    public BigDecimal getModelValue(String data) {
        return data == null ? null : new BigDecimal(data);
    }
}
