// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** column = value, the value bound as a parameter; a null value compares with NULL. */
public class Operator implements SQLOperator {
    private final String column;

    private final Object value;

    public Operator(String column, Object value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendTo(StringBuilder query, List<Object> args) {
        query.append(column);
        if (value == null) {
            query.append("=NULL");
        } else {
            query.append("=?");
            args.add(value);
        }
    }
}
