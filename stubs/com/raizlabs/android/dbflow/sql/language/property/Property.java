// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column, written without its table name. Comparisons take the value as a bound parameter.
 */
public class Property<T> implements IProperty {
    public static final Property<String> ALL_PROPERTY = new Property<>(null, "*");

    protected final Class<?> table;

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    public Operator eq(T value) {
        return new Operator(getQuery(), toDatabaseValue(value));
    }

    public Operator is(T value) {
        return eq(value);
    }

    protected Object toDatabaseValue(T value) {
        return value;
    }
}
