// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.converter;

import java.util.Date;

/** A Date is stored as epoch milliseconds. */
public class DateConverter extends TypeConverter<Long, Date> {
    @Override
    public Long getDBValue(Date model) {
        return model == null ? null : model.getTime();
    }

    @Override
    public Date getModelValue(Long data) {
        return data == null ? null : new Date(data);
    }
}
