// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Describes an index of a table. Indexes are created only by an index migration, and this app
 * has none, so the description is not kept.
 */
public class IndexProperty<T> {
    public IndexProperty(String indexName, boolean unique, Class<T> table, IProperty... properties) {
    }
}
