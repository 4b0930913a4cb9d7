// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /** Puts a column or table name in backticks unless it already has them; "*" stays as it is. */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.equals("*") || name.startsWith("`")) {
            return name;
        }
        return "`" + name + "`";
    }
}
