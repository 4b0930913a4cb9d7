// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    private final String columns;

    Select(String columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + columns + " FROM ", table);
    }
}
