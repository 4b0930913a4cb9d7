/*
 * Maps ExchangeTransfer objects to rows of the exchange_transfer SQLite table for DBFlow, and
 * back. Static Property fields name each column for building queries. The three converters fetched
 * in the constructor turn BigDecimal into TEXT, Boolean into INTEGER and Date into INTEGER before
 * binding, and loadFromCursor turns them back. Each bind method fills the placeholders of one SQL
 * string at the end of the class, so the column order in those strings, in ALL_COLUMN_PROPERTIES
 * and in the bind methods must stay in step. Ids come from SQLite AUTOINCREMENT and are written
 * back to the model through updateAutoIncrement.
 */
package com.bradelor.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BigDecimalConverter;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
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

import java.math.BigDecimal;
import java.util.Date;

public final class ExchangeTransfer_Table extends ModelAdapter<ExchangeTransfer> {
  /**
   * Primary Key.
   */
  public static final Property<Integer> id = new Property<>(ExchangeTransfer.class, "id");

  public static final Property<Integer> exchange_id = new Property<>(ExchangeTransfer.class, "exchange_id");

  public static final Property<String> exchange_code = new Property<>(ExchangeTransfer.class, "exchange_code");

  public static final Property<String> transfer_id = new Property<>(ExchangeTransfer.class, "transfer_id");

  public static final Property<String> coin = new Property<>(ExchangeTransfer.class, "coin");

  /**
   * Stored as TEXT. The getter asks FlowManager for the registered adapter of the model class and
   * borrows its BigDecimal converter, so it works only once DBFlow has built this adapter.
   */
  public static final TypeConvertedProperty<String, BigDecimal> amount = new TypeConvertedProperty<String, BigDecimal>(ExchangeTransfer.class, "amount", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          ExchangeTransfer_Table adapter = (ExchangeTransfer_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterBigDecimalConverter;
        }
      });

  /**
   * Stored as INTEGER through the shared Boolean converter, which is fetched from the adapter the
   * same way as for amount.
   */
  public static final TypeConvertedProperty<Integer, Boolean> is_in = new TypeConvertedProperty<Integer, Boolean>(ExchangeTransfer.class, "is_in", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          ExchangeTransfer_Table adapter = (ExchangeTransfer_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterBooleanConverter;
        }
      });

  public static final TypeConvertedProperty<String, BigDecimal> commission = new TypeConvertedProperty<String, BigDecimal>(ExchangeTransfer.class, "commission", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          ExchangeTransfer_Table adapter = (ExchangeTransfer_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterBigDecimalConverter;
        }
      });

  public static final Property<String> commission_currency = new Property<>(ExchangeTransfer.class, "commission_currency");

  public static final Property<String> memo = new Property<>(ExchangeTransfer.class, "memo");

  /**
   * Stored as INTEGER through the Date converter held by the adapter.
   */
  public static final TypeConvertedProperty<Long, Date> time = new TypeConvertedProperty<Long, Date>(ExchangeTransfer.class, "time", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          ExchangeTransfer_Table adapter = (ExchangeTransfer_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterDateConverter;
        }
      });

  public static final TypeConvertedProperty<Integer, Boolean> from_api = new TypeConvertedProperty<Integer, Boolean>(ExchangeTransfer.class, "from_api", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          ExchangeTransfer_Table adapter = (ExchangeTransfer_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterBooleanConverter;
        }
      });

  public static final TypeConvertedProperty<Long, Date> created_at = new TypeConvertedProperty<Long, Date>(ExchangeTransfer.class, "created_at", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          ExchangeTransfer_Table adapter = (ExchangeTransfer_Table) FlowManager.getInstanceAdapter(modelClass);
          return adapter.global_typeConverterDateConverter;
        }
      });

  /**
   * Every column in table order, the same order as the column list of the creation and compiled
   * insert queries.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,exchange_id,exchange_code,transfer_id,coin,amount,is_in,commission,commission_currency,memo,time,from_api,created_at};

  /**
   * Non-unique index (the false flag) named exchangeTransferIndex, covering exchange_id only.
   */
  public static final IndexProperty<ExchangeTransfer> index_exchangeTransferIndex = new IndexProperty<>("exchangeTransferIndex", false, ExchangeTransfer.class, exchange_id);

  /**
   * Converters shared by all properties and bind methods; the constructor sets them once from the
   * database holder.
   */
  private final DateConverter global_typeConverterDateConverter;

  private final BigDecimalConverter global_typeConverterBigDecimalConverter;

  private final BooleanConverter global_typeConverterBooleanConverter;

  public ExchangeTransfer_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Each converter is looked up by its Java type, and the casts assume the holder registered
    // exactly these converter classes; any other converter for Date, BigDecimal or Boolean makes
    // the constructor throw ClassCastException.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterBigDecimalConverter = (BigDecimalConverter) holder.getTypeConverterForClass(BigDecimal.class);
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<ExchangeTransfer> getModelClass() {
    return ExchangeTransfer.class;
  }

  @Override
  public final ExchangeTransfer newInstance() {
    return new ExchangeTransfer();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so both amount and `amount` reach the same
    // case; the match is exact, so letter case must agree.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`is_in`": {
        return is_in;
      }
      case "`from_api`": {
        return from_api;
      }
      case "`coin`": {
        return coin;
      }
      case "`memo`": {
        return memo;
      }
      case "`exchange_code`": {
        return exchange_code;
      }
      case "`time`": {
        return time;
      }
      case "`amount`": {
        return amount;
      }
      case "`created_at`": {
        return created_at;
      }
      case "`exchange_id`": {
        return exchange_id;
      }
      case "`commission_currency`": {
        return commission_currency;
      }
      case "`transfer_id`": {
        return transfer_id;
      }
      case "`id`": {
        return id;
      }
      case "`commission`": {
        return commission;
      }
      // Any name that is not a column of this table, including one from another table, ends here
      // instead of returning null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ExchangeTransfer model, Number id) {
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(ExchangeTransfer model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<ExchangeTransfer> createSingleModelSaver() {
    // The saver for a model with an autoincrementing key; getAutoIncrementingId and
    // updateAutoIncrement are how it reads and sets that key.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ExchangeTransfer model) {
    values.put("`exchange_id`", model.exchangeId);
    values.put("`exchange_code`", model.exchangeCode);
    values.put("`transfer_id`", model.transferId);
    values.put("`coin`", model.coin);
    values.put("`amount`", model.amount != null ? global_typeConverterBigDecimalConverter.getDBValue(model.amount) : null);
    values.put("`is_in`", model.isIn != null ? global_typeConverterBooleanConverter.getDBValue(model.isIn) : null);
    values.put("`commission`", model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    values.put("`commission_currency`", model.commissionCurrency);
    values.put("`memo`", model.memo);
    values.put("`time`", model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    values.put("`from_api`", model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    values.put("`created_at`", model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ExchangeTransfer model) {
    // Puts the key first and then the same values as an insert, for writes that must keep an
    // existing id.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ExchangeTransfer model, int start) {
    statement.bindLong(start + 1, model.exchangeId);
    statement.bindStringOrNull(start + 2, model.exchangeCode);
    statement.bindStringOrNull(start + 3, model.transferId);
    statement.bindStringOrNull(start + 4, model.coin);
    // BigDecimal values are bound as strings to match the TEXT column.
    statement.bindStringOrNull(start + 5, model.amount != null ? global_typeConverterBigDecimalConverter.getDBValue(model.amount) : null);
    statement.bindNumberOrNull(start + 6, model.isIn != null ? global_typeConverterBooleanConverter.getDBValue(model.isIn) : null);
    statement.bindStringOrNull(start + 7, model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    statement.bindStringOrNull(start + 8, model.commissionCurrency);
    statement.bindStringOrNull(start + 9, model.memo);
    // Dates go in as numbers for the INTEGER time column.
    statement.bindNumberOrNull(start + 10, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    statement.bindNumberOrNull(start + 11, model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    statement.bindNumberOrNull(start + 12, model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ExchangeTransfer model) {
    // Position 1 is id in getCompiledStatementQuery, which lists id before the other twelve
    // columns.
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ExchangeTransfer model) {
    statement.bindLong(1 , model.id);
    statement.bindLong(2 , model.exchangeId);
    statement.bindStringOrNull(3 , model.exchangeCode);
    statement.bindStringOrNull(4 , model.transferId);
    statement.bindStringOrNull(5 , model.coin);
    statement.bindStringOrNull(6 , model.amount != null ? global_typeConverterBigDecimalConverter.getDBValue(model.amount) : null);
    statement.bindNumberOrNull(7 , model.isIn != null ? global_typeConverterBooleanConverter.getDBValue(model.isIn) : null);
    statement.bindStringOrNull(8 , model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    statement.bindStringOrNull(9 , model.commissionCurrency);
    statement.bindStringOrNull(10 , model.memo);
    statement.bindNumberOrNull(11 , model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    statement.bindNumberOrNull(12 , model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    statement.bindNumberOrNull(13 , model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
    statement.bindLong(14 , model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ExchangeTransfer model) {
    // The single placeholder of getDeleteStatementQuery.
    statement.bindLong(1 , model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ExchangeTransfer model) {
    model.id = cursor.getIntOrDefault("id");
    model.exchangeId = cursor.getIntOrDefault("exchange_id");
    model.exchangeCode = cursor.getStringOrDefault("exchange_code");
    model.transferId = cursor.getStringOrDefault("transfer_id");
    model.coin = cursor.getStringOrDefault("coin");
    final int index_amount = cursor.getColumnIndex("amount");
    // A column absent from the cursor gives index -1. Both that and a SQL NULL take the else
    // branch, which hands null to the converter instead of reading the cell.
    if(index_amount != -1 && !cursor.isNull(index_amount)) {
      model.amount = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_amount));
    } else {
      model.amount = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    final int index_is_in = cursor.getColumnIndex("is_in");
    if(index_is_in != -1 && !cursor.isNull(index_is_in)) {
      model.isIn = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_is_in));
    } else {
      model.isIn = global_typeConverterBooleanConverter.getModelValue(null);
    }
    final int index_commission = cursor.getColumnIndex("commission");
    if(index_commission != -1 && !cursor.isNull(index_commission)) {
      model.commission = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_commission));
    } else {
      model.commission = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    model.commissionCurrency = cursor.getStringOrDefault("commission_currency");
    model.memo = cursor.getStringOrDefault("memo");
    final int index_time = cursor.getColumnIndex("time");
    if(index_time != -1 && !cursor.isNull(index_time)) {
      model.time = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_time));
    } else {
      model.time = global_typeConverterDateConverter.getModelValue(null);
    }
    final int index_from_api = cursor.getColumnIndex("from_api");
    if(index_from_api != -1 && !cursor.isNull(index_from_api)) {
      model.fromAPI = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_from_api));
    } else {
      model.fromAPI = global_typeConverterBooleanConverter.getModelValue(null);
    }
    final int index_created_at = cursor.getColumnIndex("created_at");
    if(index_created_at != -1 && !cursor.isNull(index_created_at)) {
      model.createdAt = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_created_at));
    } else {
      model.createdAt = global_typeConverterDateConverter.getModelValue(null);
    }
  }

  @Override
  public final boolean exists(ExchangeTransfer model, DatabaseWrapper wrapper) {
    // A key of 0 or less, as on a model never saved, returns false with no query; otherwise a
    // COUNT query on the id clause decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ExchangeTransfer.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ExchangeTransfer model) {
    // Key clause id = model.id, used by exists above.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and ON CONFLICT FAIL makes an
    // insert with an id already taken fail.
    return "CREATE TABLE IF NOT EXISTS `exchange_transfer`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `exchange_id` INTEGER, `exchange_code` TEXT, `transfer_id` TEXT, `coin` TEXT, `amount` TEXT, `is_in` INTEGER, `commission` TEXT, `commission_currency` TEXT, `memo` TEXT, `time` INTEGER, `from_api` INTEGER, `created_at` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so SQLite assigns it; pairs with bindToInsertStatement.
    return "INSERT INTO `exchange_transfer`(`exchange_id`,`exchange_code`,`transfer_id`,`coin`,`amount`,`is_in`,`commission`,`commission_currency`,`memo`,`time`,`from_api`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes id; pairs with bindToStatement.
    return "INSERT INTO `exchange_transfer`(`id`,`exchange_id`,`exchange_code`,`transfer_id`,`coin`,`amount`,`is_in`,`commission`,`commission_currency`,`memo`,`time`,`from_api`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `exchange_transfer` SET `id`=?,`exchange_id`=?,`exchange_code`=?,`transfer_id`=?,`coin`=?,`amount`=?,`is_in`=?,`commission`=?,`commission_currency`=?,`memo`=?,`time`=?,`from_api`=?,`created_at`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `exchange_transfer` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted, ready to drop into SQL.
    return "`exchange_transfer`";
  }
}
