// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** Entry point of the query builders. */
public class SQLite {
    /** Selects the given columns, or every column when none is given. */
    public static Select select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(", ");
            }
            columns.append(property.getQuery());
        }
        return new Select(columns.length() == 0 ? "*" : columns.toString());
    }

    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }

    public static Delete delete() {
        return new Delete();
    }
}
