/*
 * Maps Exchange objects to rows of the exchange SQLite table for DBFlow, using the id, code and
 * alias columns, none of which needs a type converter. The bind methods fill the placeholders of
 * the SQL strings at the end of the class, and loadFromCursor turns a cursor row back into an
 * Exchange. Column order must therefore match across ALL_COLUMN_PROPERTIES, the queries and the
 * bind methods. Ids come from SQLite AUTOINCREMENT and are copied into the model by
 * updateAutoIncrement.
 */
package com.bradelor.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class Exchange_Table extends ModelAdapter<Exchange> {
  /**
   * Primary Key.
   */
  public static final Property<Integer> id = new Property<>(Exchange.class, "id");

  public static final Property<String> code = new Property<>(Exchange.class, "code");

  public static final Property<String> alias = new Property<>(Exchange.class, "alias");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,code,alias};

  public Exchange_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Exchange> getModelClass() {
    return Exchange.class;
  }

  @Override
  public final Exchange newInstance() {
    return new Exchange();
  }

  @Override
  public final Property getProperty(String name) {
    // Bare and backtick-quoted names both match; any other name throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`alias`": {
        return alias;
      }
      case "`code`": {
        return code;
      }
      case "`id`": {
        return id;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Exchange model, Number id) {
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Exchange model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<Exchange> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Exchange model) {
    values.put("`code`", model.code);
    values.put("`alias`", model.alias);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Exchange model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Exchange model, int start) {
    statement.bindStringOrNull(start + 1, model.code);
    statement.bindStringOrNull(start + 2, model.alias);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Exchange model) {
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Exchange model) {
    statement.bindLong(1 , model.id);
    statement.bindStringOrNull(2 , model.code);
    statement.bindStringOrNull(3 , model.alias);
    statement.bindLong(4 , model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Exchange model) {
    statement.bindLong(1 , model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Exchange model) {
    model.id = cursor.getIntOrDefault("id");
    model.code = cursor.getStringOrDefault("code");
    model.alias = cursor.getStringOrDefault("alias");
  }

  @Override
  public final boolean exists(Exchange model, DatabaseWrapper wrapper) {
    // A key of 0 or less counts as unsaved without a query; otherwise a COUNT on id = model.id
    // decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Exchange.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Exchange model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and an insert with an id
    // already taken fails.
    return "CREATE TABLE IF NOT EXISTS `exchange`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `code` TEXT, `alias` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `exchange`(`code`,`alias`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The compiled insert includes id, so bindToStatement can write a row with a known key.
    return "INSERT INTO `exchange`(`id`,`code`,`alias`) VALUES (?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `exchange` SET `id`=?,`code`=?,`alias`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `exchange` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`exchange`";
  }
}
