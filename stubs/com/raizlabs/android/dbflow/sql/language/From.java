// Stand-in for DBFlow (not served here): only the members this app calls.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT or DELETE on one table with its WHERE and ORDER BY parts. Without a DatabaseWrapper
 * it runs on the database the table belongs to.
 */
public class From<T> {
    /**
     * A single class stands here for DBFlow's From and Where. It writes ? placeholders and binds
     * the values, whereas DBFlow writes the values into the SQL text.
     */
    private final String statement;

    private final ModelAdapter<T> adapter;

    private final OperatorGroup conditions = OperatorGroup.clause();

    private String orderBy = "";

    From(String statement, Class<T> table) {
        this.statement = statement;
        this.adapter = FlowManager.getModelAdapter(table);
    }

    public From<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            conditions.and(operator);
        }
        return this;
    }

    public From<T> and(SQLOperator operator) {
        conditions.and(operator);
        return this;
    }

    /**
     * Each call replaces the previous ORDER BY in this stub, whereas in DBFlow each call adds one
     * more ordering term.
     */
    public From<T> orderBy(IProperty property, boolean ascending) {
        orderBy = " ORDER BY " + property.getQuery() + (ascending ? " ASC" : " DESC");
        return this;
    }

    /**
     * Unlike DBFlow, no LIMIT 1 is sent here; query just stops reading after the first row.
     */
    public T querySingle() {
        List<T> models = query(true);
        return models.isEmpty() ? null : models.get(0);
    }

    public List<T> queryList() {
        return query(false);
    }

    public long count() {
        return count(defaultDatabase());
    }

    public boolean hasData(DatabaseWrapper database) {
        return count(database) > 0;
    }

    public void execute() {
        execute(defaultDatabase());
    }

    public void execute(DatabaseWrapper database) {
        DatabaseStatement databaseStatement = compile(database);
        try {
            databaseStatement.executeUpdateDelete();
        } finally {
            databaseStatement.close();
        }
    }

    private long count(DatabaseWrapper database) {
        DatabaseStatement databaseStatement = compile(database);
        try {
            return databaseStatement.simpleQueryForLong();
        } finally {
            databaseStatement.close();
        }
    }

    private List<T> query(boolean single) {
        List<Object> args = new ArrayList<>();
        String query = toSql(args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        List<T> models = new ArrayList<>();
        try (FlowCursor cursor = defaultDatabase().rawQuery(query, selectionArgs)) {
            while ((!single || models.isEmpty()) && cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        }
        return models;
    }

    private DatabaseStatement compile(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        DatabaseStatement databaseStatement = database.compileStatement(toSql(args));
        for (int i = 0; i < args.size(); i++) {
            databaseStatement.bindObject(i + 1, args.get(i));
        }
        return databaseStatement;
    }

    private String toSql(List<Object> args) {
        StringBuilder query = new StringBuilder(statement).append(adapter.getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendTo(query, args);
        }
        return query.append(orderBy).toString();
    }

    private DatabaseWrapper defaultDatabase() {
        return adapter.getDatabaseDefinition().getWritableDatabase();
    }
}
