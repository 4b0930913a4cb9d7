// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** One step of a database upgrade; onPreMigrate runs right before migrate. */
public interface Migration {
    void onPreMigrate();

    void migrate(DatabaseWrapper database);
}
