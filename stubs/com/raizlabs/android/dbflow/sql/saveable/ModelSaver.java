// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Writes one model through its adapter's statements. */
public class ModelSaver<T> {
    /** Updates the row when it exists, else inserts it. */
    public boolean save(ModelAdapter<T> adapter, T model, DatabaseWrapper database) {
        return adapter.exists(model, database) ? update(adapter, model, database) : insert(adapter, model, database) > 0;
    }

    public boolean update(ModelAdapter<T> adapter, T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.getUpdateStatementQuery());
        try {
            adapter.bindToUpdateStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    /** Inserts the row with all its columns, id included; returns the row id. */
    public long insert(ModelAdapter<T> adapter, T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.getCompiledStatementQuery());
        try {
            adapter.bindToStatement(statement, model);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /** Deletes the row; when one was deleted the model's id goes back to 0. */
    public boolean delete(ModelAdapter<T> adapter, T model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(adapter.getDeleteStatementQuery());
        try {
            adapter.bindToDeleteStatement(statement, model);
            boolean deleted = statement.executeUpdateDelete() > 0;
            if (deleted) {
                adapter.updateAutoIncrement(model, 0);
            }
            return deleted;
        } finally {
            statement.close();
        }
    }
}
