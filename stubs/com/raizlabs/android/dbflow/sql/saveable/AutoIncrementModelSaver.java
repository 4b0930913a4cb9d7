// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * For tables with an autoincrement id: a model with an id above 0 is inserted under that id,
 * otherwise SQLite picks the id and it is written back to the model.
 */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(ModelAdapter<T> adapter, T model, DatabaseWrapper database) {
        Number id = adapter.getAutoIncrementingId(model);
        if (id != null && id.longValue() > 0) {
            return super.insert(adapter, model, database);
        }
        DatabaseStatement statement = database.compileStatement(adapter.getInsertStatementQuery());
        try {
            adapter.bindToInsertStatement(statement, model, 0);
            long rowId = statement.executeInsert();
            if (rowId > 0) {
                adapter.updateAutoIncrement(model, rowId);
            }
            return rowId;
        } finally {
            statement.close();
        }
    }
}
