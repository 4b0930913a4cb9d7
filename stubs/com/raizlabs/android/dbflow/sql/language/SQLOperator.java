// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition of a WHERE clause. */
public interface SQLOperator {
    /** Appends the condition's SQL to query and its values, in order, to args. */
    void appendTo(StringBuilder query, List<Object> args);
}
