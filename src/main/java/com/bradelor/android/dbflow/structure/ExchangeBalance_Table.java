/*
 * Generated DBFlow adapter that turns ExchangeBalance objects into rows of exchange_balance and
 * back. Static Property objects name each column for queries, while the instance methods supply
 * fixed SQL text and bind model fields into statements or ContentValues in the exact placeholder
 * order of that text. The time column goes through a DateConverter taken from the database holder
 * at construction, so a Date becomes a long on write and a Date again on read. Saving uses an
 * auto-increment saver that writes the generated row id back into the model.
 */
package com.bradelor.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IndexProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class ExchangeBalance_Table extends ModelAdapter<ExchangeBalance> {
  public static final Property<Integer> id = new Property<Integer>(ExchangeBalance.class, "id");

  public static final Property<Integer> exchange_id = new Property<Integer>(ExchangeBalance.class, "exchange_id");

  public static final Property<String> exchange_code = new Property<String>(ExchangeBalance.class, "exchange_code");

  public static final Property<String> data = new Property<String>(ExchangeBalance.class, "data");

  /**
   * The getter looks up the adapter registered for the given class when the query runs and borrows
   * its DateConverter, so conversions use the same instance as binding.
   */
  public static final TypeConvertedProperty<Long, Date> time = new TypeConvertedProperty<Long, Date>(ExchangeBalance.class,
      "time", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> databaseType) {
          return ((ExchangeBalance_Table)FlowManager.getInstanceAdapter(databaseType)).global_typeConverterDateConverter;
        }
      });

  /**
   * Column order matches the creation and compiled insert queries: id, exchange_id, exchange_code,
   * data, time.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, exchange_id, exchange_code, data, time};

  public static final IndexProperty<ExchangeBalance> index_exchangeBalanceIndex = new IndexProperty<ExchangeBalance>("exchangeBalanceIndex", false, ExchangeBalance.class, exchange_id);

  /**
   * Composite index over exchange_id then time, so a lookup filtered by exchange and ranged or
   * ordered by time can use a single index.
   */
  public static final IndexProperty<ExchangeBalance> index_exchangeBalanceTimeIndex = new IndexProperty<ExchangeBalance>("exchangeBalanceTimeIndex", false, ExchangeBalance.class, exchange_id,time);

  private final DateConverter global_typeConverterDateConverter;

  public ExchangeBalance_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast assumes the holder registers a DateConverter for Date; any other converter type
    // throws ClassCastException here.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<ExchangeBalance> getModelClass() {
    return ExchangeBalance.class;
  }

  @Override
  public final ExchangeBalance newInstance() {
    return new ExchangeBalance();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Column names may arrive bare or quoted. quoteIfNeeded wraps a bare name in backticks, so
    // time becomes `time` and both forms match the cases below; any other name throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`exchange_id`": {
        return exchange_id;
      }
      case "`exchange_code`": {
        return exchange_code;
      }
      case "`data`": {
        return data;
      }
      case "`time`": {
        return time;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ExchangeBalance model, Number id) {
    // The saver calls this after an insert with the new row id, and the Number is narrowed to int.
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(ExchangeBalance model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getTableName() {
    return "`exchange_balance`";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `exchange_balance`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `exchange_id` INTEGER, `exchange_code` TEXT, `data` TEXT, `time` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `exchange_balance`(`exchange_id`,`exchange_code`,`data`,`time`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `exchange_balance`(`id`,`exchange_id`,`exchange_code`,`data`,`time`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `exchange_balance` SET `id`=?,`exchange_id`=?,`exchange_code`=?,`data`=?,`time`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `exchange_balance` WHERE `id`=?";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ExchangeBalance model) {
    values.put("`exchange_id`", model.exchangeId);
    values.put("`exchange_code`", model.exchangeCode);
    values.put("`data`", model.data);
    // A null Date is stored as NULL instead of going through the converter.
    values.put("`time`", model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ExchangeBalance model) {
    values.put("`id`", model.id);
    // Puts id first and then reuses the insert bindings, so the full and insert-only values stay
    // in step.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ExchangeBalance model,
      int start) {
    statement.bindLong(1 + start, model.exchangeId);
    statement.bindStringOrNull(2 + start, model.exchangeCode);
    statement.bindStringOrNull(3 + start, model.data);
    // Placeholders are shifted by start: with start 0 they fill positions 1 to 4 of the insert
    // query, and with start 1 they fill 2 to 5 after id.
    statement.bindNumberOrNull(4 + start, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ExchangeBalance model) {
    statement.bindLong(1, model.id);
    // Binding id at 1 and then calling with start 1 fills all five placeholders of the compiled
    // query.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ExchangeBalance model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.exchangeId);
    statement.bindStringOrNull(3, model.exchangeCode);
    statement.bindStringOrNull(4, model.data);
    statement.bindNumberOrNull(5, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    // id is bound twice: position 1 rewrites the key in SET, and position 6 selects the row in
    // WHERE.
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ExchangeBalance model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(ExchangeBalance model, DatabaseWrapper wrapper) {
    // An id of 0 or below means the row was never saved, so the count query is skipped and false
    // is returned.
    return model.id > 0 && SQLite.selectCountOf().from(ExchangeBalance.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ExchangeBalance model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ExchangeBalance model) {
    // The OrDefault getters fall back to a default when the column is absent or NULL, so a partial
    // projection still loads.
    model.id = cursor.getIntOrDefault("id");
    model.exchangeId = cursor.getIntOrDefault("exchange_id");
    model.exchangeCode = cursor.getStringOrDefault("exchange_code");
    model.data = cursor.getStringOrDefault("data");
    int index_time = cursor.getColumnIndex("time");
    // Index -1 means the query did not select time. In that case, and when the value is NULL, the
    // converter receives null instead of a long.
    if(index_time != -1  && !cursor.isNull(index_time)) {
      model.time = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_time));
    } else {
      model.time = global_typeConverterDateConverter.getModelValue(null);
    }
  }

  @Override
  public final ModelSaver<ExchangeBalance> createSingleModelSaver() {
    return new AutoIncrementModelSaver<ExchangeBalance>();
  }
}
