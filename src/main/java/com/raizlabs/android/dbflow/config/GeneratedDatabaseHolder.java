package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BigDecimalConverter;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.math.BigDecimal;
import java.util.Date;

/**
 * DBFlow's registry of this app, loaded by FlowManager.init. The converters come first because
 * the table adapters of AssetDB fetch them in their constructors.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(BigDecimal.class, new BigDecimalConverter());
        typeConverters.put(Boolean.class, new BooleanConverter());
        putDatabase(new AssetDatabaseAssetDatabase_Database(this));
    }
}
