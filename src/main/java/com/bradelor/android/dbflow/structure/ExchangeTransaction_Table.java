/*
 * Maps ExchangeTransaction objects to and from the exchange_transaction table. Static Property
 * fields name each column for building queries. The instance methods copy model fields into
 * ContentValues or prepared-statement slots, and read them back out of a cursor. Boolean,
 * BigDecimal and Date fields pass through converters fetched from the DatabaseHolder in the
 * constructor, and are stored as INTEGER, TEXT and INTEGER columns. Every statement binder must
 * follow the column order of the SQL strings near the end: insert fills slots 1–15 without id, the
 * full insert adds id at slot 1, and update binds id at both ends. The id column is the key that
 * exists, update and delete match rows by.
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

public final class ExchangeTransaction_Table extends ModelAdapter<ExchangeTransaction> {
  /**
   * Auto-increment primary key, and the only column in getPrimaryConditionClause, so update,
   * delete and exists all locate rows by it alone.
   */
  public static final Property<Integer> id = new Property<Integer>(ExchangeTransaction.class, "id");

  /**
   * The one column covered by index_exchangeTransactionIndex below.
   */
  public static final Property<Integer> exchange_id = new Property<Integer>(ExchangeTransaction.class, "exchange_id");

  public static final Property<String> exchange_code = new Property<String>(ExchangeTransaction.class, "exchange_code");

  public static final Property<String> transaction_id = new Property<String>(ExchangeTransaction.class, "transaction_id");

  public static final Property<String> base_currency = new Property<String>(ExchangeTransaction.class, "base_currency");

  public static final Property<String> target_currency = new Property<String>(ExchangeTransaction.class, "target_currency");

  /**
   * Stored as an INTEGER column but typed as Boolean for queries. The getter fetches the converter
   * from the adapter instance registered for the table, because the converters are instance fields
   * that exist only once the constructor has run.
   */
  public static final TypeConvertedProperty<Integer, Boolean> is_buy = new TypeConvertedProperty<Integer, Boolean>(ExchangeTransaction.class, "is_buy", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterBooleanConverter;
      }
    });

  /**
   * The BigDecimal goes into a TEXT column through the converter, so its digits are kept as text
   * instead of a floating-point REAL.
   */
  public static final TypeConvertedProperty<String, BigDecimal> unit_price = new TypeConvertedProperty<String, BigDecimal>(ExchangeTransaction.class, "unit_price", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterBigDecimalConverter;
      }
    });

  /**
   * Shares the single BigDecimal converter instance with unit_price and commission.
   */
  public static final TypeConvertedProperty<String, BigDecimal> quantity = new TypeConvertedProperty<String, BigDecimal>(ExchangeTransaction.class, "quantity", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterBigDecimalConverter;
      }
    });

  public static final TypeConvertedProperty<String, BigDecimal> commission = new TypeConvertedProperty<String, BigDecimal>(ExchangeTransaction.class, "commission", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterBigDecimalConverter;
      }
    });

  /**
   * Plain string column with no converter, bound directly or as SQL NULL.
   */
  public static final Property<String> commission_currency = new Property<String>(ExchangeTransaction.class, "commission_currency");

  public static final Property<String> memo = new Property<String>(ExchangeTransaction.class, "memo");

  /**
   * The Date is stored as the converter's Long value in an INTEGER column.
   */
  public static final TypeConvertedProperty<Long, Date> time = new TypeConvertedProperty<Long, Date>(ExchangeTransaction.class, "time", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterDateConverter;
      }
    });

  /**
   * Uses the same Boolean converter instance as is_buy and balance_deduction.
   */
  public static final TypeConvertedProperty<Integer, Boolean> from_api = new TypeConvertedProperty<Integer, Boolean>(ExchangeTransaction.class, "from_api", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterBooleanConverter;
      }
    });

  public static final TypeConvertedProperty<Integer, Boolean> balance_deduction = new TypeConvertedProperty<Integer, Boolean>(ExchangeTransaction.class, "balance_deduction", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterBooleanConverter;
      }
    });

  /**
   * Converted like time, through the shared Date converter.
   */
  public static final TypeConvertedProperty<Long, Date> created_at = new TypeConvertedProperty<Long, Date>(ExchangeTransaction.class, "created_at", true,
      new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> table) {
        return ((ExchangeTransaction_Table) FlowManager.getInstanceAdapter(table)).global_typeConverterDateConverter;
      }
    });

  /**
   * Lists the columns in the same order as getCreationQuery and getCompiledStatementQuery.
   * getAllColumnProperties hands out this one shared array, so writing into it changes it for
   * every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,exchange_id,exchange_code,transaction_id,base_currency,target_currency,is_buy,unit_price,quantity,commission,commission_currency,memo,time,from_api,balance_deduction,created_at};

  /**
   * Non-unique index (the false flag) named exchangeTransactionIndex, covering exchange_id only.
   */
  public static final IndexProperty<ExchangeTransaction> index_exchangeTransactionIndex = new IndexProperty<ExchangeTransaction>("exchangeTransactionIndex", false, ExchangeTransaction.class, exchange_id);

  /**
   * Each converter is looked up once per adapter and is then shared by every bind and load method
   * below.
   */
  private final DateConverter global_typeConverterDateConverter;

  private final BigDecimalConverter global_typeConverterBigDecimalConverter;

  private final BooleanConverter global_typeConverterBooleanConverter;

  /**
   * Each lookup is cast to a concrete converter class. If the holder registers some other
   * converter for Date, BigDecimal or Boolean, construction throws ClassCastException.
   */
  public ExchangeTransaction_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterBigDecimalConverter = (BigDecimalConverter) holder.getTypeConverterForClass(BigDecimal.class);
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<ExchangeTransaction> getModelClass() {
    return ExchangeTransaction.class;
  }

  @Override
  public final ExchangeTransaction newInstance() {
    return new ExchangeTransaction();
  }

  @Override
  public final Property getProperty(String name) {
    // Wraps a bare name in backticks, so "memo" and "`memo`" both reach the same case. Any
    // unlisted name, such as "amount", falls through to the default and throws.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`id`": {
        return id;
      }
      case "`exchange_id`": {
        return exchange_id;
      }
      case "`exchange_code`": {
        return exchange_code;
      }
      case "`transaction_id`": {
        return transaction_id;
      }
      case "`base_currency`": {
        return base_currency;
      }
      case "`target_currency`": {
        return target_currency;
      }
      case "`is_buy`": {
        return is_buy;
      }
      case "`unit_price`": {
        return unit_price;
      }
      case "`quantity`": {
        return quantity;
      }
      case "`commission`": {
        return commission;
      }
      case "`commission_currency`": {
        return commission_currency;
      }
      case "`memo`": {
        return memo;
      }
      case "`time`": {
        return time;
      }
      case "`from_api`": {
        return from_api;
      }
      case "`balance_deduction`": {
        return balance_deduction;
      }
      case "`created_at`": {
        return created_at;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Writes back the key SQLite assigned on insert. intValue keeps only the low 32 bits of the
   * Number, so for example 4294967297L becomes 1.
   */
  @Override
  public final void updateAutoIncrement(ExchangeTransaction model, Number id) {
    model.id = id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(ExchangeTransaction model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Decimals are TEXT, and booleans and dates are INTEGER, matching the converters' database
   * types. IF NOT EXISTS leaves an existing table and its rows as they are.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `exchange_transaction`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `exchange_id` INTEGER, `exchange_code` TEXT, `transaction_id` TEXT, `base_currency` TEXT, `target_currency` TEXT, `is_buy` INTEGER, `unit_price` TEXT, `quantity` TEXT, `commission` TEXT, `commission_currency` TEXT, `memo` TEXT, `time` INTEGER, `from_api` INTEGER, `balance_deduction` INTEGER, `created_at` INTEGER)";
  }

  @Override
  public final String getTableName() {
    return "`exchange_transaction`";
  }

  /**
   * Saves through the auto-increment saver, which reads and writes the key through the three
   * auto-increment methods above.
   */
  @Override
  public final ModelSaver<ExchangeTransaction> createSingleModelSaver() {
    return new AutoIncrementModelSaver<ExchangeTransaction>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Leaves out id so SQLite picks the key. Each converted field is null-checked first, so a null
   * model value is stored as SQL NULL instead of being handed to the converter.
   */
  @Override
  public final void bindToInsertValues(android.content.ContentValues values, ExchangeTransaction model) {
    values.put("`exchange_id`", model.exchangeId);
    values.put("`exchange_code`", model.exchangeCode);
    values.put("`transaction_id`", model.transactionId);
    values.put("`base_currency`", model.baseCurrency);
    values.put("`target_currency`", model.targetCurrency);
    values.put("`is_buy`", model.isBuy != null ? global_typeConverterBooleanConverter.getDBValue(model.isBuy) : null);
    values.put("`unit_price`", model.unitPrice != null ? global_typeConverterBigDecimalConverter.getDBValue(model.unitPrice) : null);
    values.put("`quantity`", model.quantity != null ? global_typeConverterBigDecimalConverter.getDBValue(model.quantity) : null);
    values.put("`commission`", model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    values.put("`commission_currency`", model.commissionCurrency);
    values.put("`memo`", model.memo);
    values.put("`time`", model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    values.put("`from_api`", model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    values.put("`balance_deduction`", model.balanceDeduction != null ? global_typeConverterBooleanConverter.getDBValue(model.balanceDeduction) : null);
    values.put("`created_at`", model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
  }

  /**
   * Puts id first, then reuses bindToInsertValues for the other fifteen columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values, ExchangeTransaction model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Fills slots start+1 through start+15 in the column order of getInsertStatementQuery. With
   * start 0 it fills that 15-parameter insert; bindToStatement passes 1 to shift every slot past
   * id.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ExchangeTransaction model,
      int start) {
    statement.bindLong(start + 1, model.exchangeId);
    statement.bindStringOrNull(start + 2, model.exchangeCode);
    statement.bindStringOrNull(start + 3, model.transactionId);
    statement.bindStringOrNull(start + 4, model.baseCurrency);
    statement.bindStringOrNull(start + 5, model.targetCurrency);
    statement.bindNumberOrNull(start + 6, model.isBuy != null ? global_typeConverterBooleanConverter.getDBValue(model.isBuy) : null);
    statement.bindStringOrNull(start + 7, model.unitPrice != null ? global_typeConverterBigDecimalConverter.getDBValue(model.unitPrice) : null);
    statement.bindStringOrNull(start + 8, model.quantity != null ? global_typeConverterBigDecimalConverter.getDBValue(model.quantity) : null);
    statement.bindStringOrNull(start + 9, model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    statement.bindStringOrNull(start + 10, model.commissionCurrency);
    statement.bindStringOrNull(start + 11, model.memo);
    statement.bindNumberOrNull(start + 12, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    statement.bindNumberOrNull(start + 13, model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    statement.bindNumberOrNull(start + 14, model.balanceDeduction != null ? global_typeConverterBooleanConverter.getDBValue(model.balanceDeduction) : null);
    statement.bindNumberOrNull(start + 15, model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
  }

  /**
   * Fills the 16-parameter compiled insert: id goes in slot 1, then start 1 puts exchange_id in
   * slot 2 and created_at in slot 16.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, ExchangeTransaction model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Slot 1 is the SET value for id and slot 17 the WHERE id, both taken from model.id, so the row
   * keeps its key. Slots 2–16 repeat bindToInsertStatement with start 1, written out here, so a
   * column change must be made in both places.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ExchangeTransaction model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.exchangeId);
    statement.bindStringOrNull(3, model.exchangeCode);
    statement.bindStringOrNull(4, model.transactionId);
    statement.bindStringOrNull(5, model.baseCurrency);
    statement.bindStringOrNull(6, model.targetCurrency);
    statement.bindNumberOrNull(7, model.isBuy != null ? global_typeConverterBooleanConverter.getDBValue(model.isBuy) : null);
    statement.bindStringOrNull(8, model.unitPrice != null ? global_typeConverterBigDecimalConverter.getDBValue(model.unitPrice) : null);
    statement.bindStringOrNull(9, model.quantity != null ? global_typeConverterBigDecimalConverter.getDBValue(model.quantity) : null);
    statement.bindStringOrNull(10, model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    statement.bindStringOrNull(11, model.commissionCurrency);
    statement.bindStringOrNull(12, model.memo);
    statement.bindNumberOrNull(13, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    statement.bindNumberOrNull(14, model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    statement.bindNumberOrNull(15, model.balanceDeduction != null ? global_typeConverterBooleanConverter.getDBValue(model.balanceDeduction) : null);
    statement.bindNumberOrNull(16, model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
    statement.bindLong(17, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ExchangeTransaction model) {
    // The only parameter is the WHERE `id`=? of getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  /**
   * Plain columns use the OrDefault getters, which tolerate a missing column. Each converted
   * column first checks that the index is not -1 and the value is not NULL before reading the raw
   * int, string or long; otherwise it passes null to the converter.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, ExchangeTransaction model) {
    model.id = cursor.getIntOrDefault("id");
    model.exchangeId = cursor.getIntOrDefault("exchange_id");
    model.exchangeCode = cursor.getStringOrDefault("exchange_code");
    model.transactionId = cursor.getStringOrDefault("transaction_id");
    model.baseCurrency = cursor.getStringOrDefault("base_currency");
    model.targetCurrency = cursor.getStringOrDefault("target_currency");
    int index_isBuy = cursor.getColumnIndex("is_buy");
    if(index_isBuy != -1 && !cursor.isNull(index_isBuy)) {
      model.isBuy = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_isBuy));
    } else  {
      model.isBuy = global_typeConverterBooleanConverter.getModelValue(null);
    }
    int index_unitPrice = cursor.getColumnIndex("unit_price");
    if(index_unitPrice != -1 && !cursor.isNull(index_unitPrice)) {
      // The stored text is turned back into a BigDecimal by the converter, so "12.50" comes back
      // with scale 2.
      model.unitPrice = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_unitPrice));
    } else  {
      model.unitPrice = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    int index_quantity = cursor.getColumnIndex("quantity");
    if(index_quantity != -1 && !cursor.isNull(index_quantity)) {
      model.quantity = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_quantity));
    } else  {
      model.quantity = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    int index_commission = cursor.getColumnIndex("commission");
    if(index_commission != -1 && !cursor.isNull(index_commission)) {
      model.commission = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_commission));
    } else  {
      model.commission = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    model.commissionCurrency = cursor.getStringOrDefault("commission_currency");
    model.memo = cursor.getStringOrDefault("memo");
    int index_time = cursor.getColumnIndex("time");
    if(index_time != -1 && !cursor.isNull(index_time)) {
      // The stored long is turned back into a Date by the same converter that produced it on
      // write.
      model.time = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_time));
    } else  {
      model.time = global_typeConverterDateConverter.getModelValue(null);
    }
    int index_fromAPI = cursor.getColumnIndex("from_api");
    if(index_fromAPI != -1 && !cursor.isNull(index_fromAPI)) {
      model.fromAPI = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_fromAPI));
    } else  {
      model.fromAPI = global_typeConverterBooleanConverter.getModelValue(null);
    }
    int index_balanceDeduction = cursor.getColumnIndex("balance_deduction");
    if(index_balanceDeduction != -1 && !cursor.isNull(index_balanceDeduction)) {
      model.balanceDeduction = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_balanceDeduction));
    } else  {
      model.balanceDeduction = global_typeConverterBooleanConverter.getModelValue(null);
    }
    int index_createdAt = cursor.getColumnIndex("created_at");
    if(index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.createdAt = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt));
    } else  {
      model.createdAt = global_typeConverterDateConverter.getModelValue(null);
    }
  }

  @Override
  public final boolean exists(ExchangeTransaction model, DatabaseWrapper wrapper) {
    // The id > 0 test short-circuits, so a model with id 0 or below is reported absent without
    // running a query. Otherwise it counts rows that match the primary-key clause.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ExchangeTransaction.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ExchangeTransaction model) {
    // Builds the single condition `id` = model.id, which exists uses to find the row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Names all sixteen columns including id, with placeholders filled by bindToStatement.
    return "INSERT INTO `exchange_transaction`(`id`,`exchange_id`,`exchange_code`,`transaction_id`,`base_currency`,`target_currency`,`is_buy`,`unit_price`,`quantity`,`commission`,`commission_currency`,`memo`,`time`,`from_api`,`balance_deduction`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Names the fifteen columns other than id, filled by bindToInsertStatement with start 0, so
    // SQLite assigns the key.
    return "INSERT INTO `exchange_transaction`(`exchange_id`,`exchange_code`,`transaction_id`,`base_currency`,`target_currency`,`is_buy`,`unit_price`,`quantity`,`commission`,`commission_currency`,`memo`,`time`,`from_api`,`balance_deduction`,`created_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Seventeen placeholders, sixteen SET values plus the WHERE id, bound in that order by
    // bindToUpdateStatement.
    return "UPDATE `exchange_transaction` SET `id`=?,`exchange_id`=?,`exchange_code`=?,`transaction_id`=?,`base_currency`=?,`target_currency`=?,`is_buy`=?,`unit_price`=?,`quantity`=?,`commission`=?,`commission_currency`=?,`memo`=?,`time`=?,`from_api`=?,`balance_deduction`=?,`created_at`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // One placeholder, bound by bindToDeleteStatement.
    return "DELETE FROM `exchange_transaction` WHERE `id`=?";
  }
}
