/*
 * Maps WalletTransfer objects to and from rows of the SQLite table wallet_transfer for the DBFlow
 * ORM. Static Property constants name each column for queries; the type-converted ones look up
 * this adapter's shared converters through FlowManager when they are used. The constructor takes
 * the Date, BigDecimal and Boolean converters from the DatabaseHolder, and every bind and load
 * method passes those fields through them, so decimals are stored as TEXT and flags and dates as
 * INTEGER. Each bind method must fill placeholders in the exact column order of its matching SQL
 * string: the plain insert leaves out id, the compiled insert puts id first, and the update binds
 * id both first and again for its WHERE clause.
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

public final class WalletTransfer_Table extends ModelAdapter<WalletTransfer> {
  /**
   * Autoincrementing primary key; the same column drives exists, the primary condition clause,
   * delete and the update WHERE clause.
   */
  public static final Property<Integer> id = new Property<Integer>(WalletTransfer.class, "id");

  public static final Property<Integer> wallet_id = new Property<Integer>(WalletTransfer.class, "wallet_id");

  public static final Property<String> wallet_code = new Property<String>(WalletTransfer.class, "wallet_code");

  public static final Property<String> transfer_id = new Property<String>(WalletTransfer.class, "transfer_id");

  public static final Property<String> coin = new Property<String>(WalletTransfer.class, "coin");

  /**
   * The getter finds the converter through the registered adapter instance rather than a static
   * field, because these static properties are built before any adapter is constructed; the cast
   * holds only while WalletTransfer stays mapped to this adapter class.
   */
  public static final TypeConvertedProperty<String, BigDecimal> amount = new TypeConvertedProperty<String, BigDecimal>(WalletTransfer.class, "amount", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        WalletTransfer_Table adapter = (WalletTransfer_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterBigDecimalConverter;
      }
    });

  /**
   * Stored as an INTEGER column and surfaced as a Boolean through the holder's shared
   * BooleanConverter, the same one used by from_api.
   */
  public static final TypeConvertedProperty<Integer, Boolean> is_in = new TypeConvertedProperty<Integer, Boolean>(WalletTransfer.class, "is_in", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        WalletTransfer_Table adapter = (WalletTransfer_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterBooleanConverter;
      }
    });

  /**
   * Uses the same BigDecimal converter as amount, so both money columns are written as TEXT and
   * read back by the same rules.
   */
  public static final TypeConvertedProperty<String, BigDecimal> commission = new TypeConvertedProperty<String, BigDecimal>(WalletTransfer.class, "commission", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        WalletTransfer_Table adapter = (WalletTransfer_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterBigDecimalConverter;
      }
    });

  public static final Property<String> memo = new Property<String>(WalletTransfer.class, "memo");

  /**
   * Kept as a Long in the database and as a Date on the model, sharing its converter with
   * created_at.
   */
  public static final TypeConvertedProperty<Long, Date> time = new TypeConvertedProperty<Long, Date>(WalletTransfer.class, "time", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        WalletTransfer_Table adapter = (WalletTransfer_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final TypeConvertedProperty<Integer, Boolean> from_api = new TypeConvertedProperty<Integer, Boolean>(WalletTransfer.class, "from_api", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        WalletTransfer_Table adapter = (WalletTransfer_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterBooleanConverter;
      }
    });

  public static final TypeConvertedProperty<Long, Date> created_at = new TypeConvertedProperty<Long, Date>(WalletTransfer.class, "created_at", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        WalletTransfer_Table adapter = (WalletTransfer_Table)
            FlowManager.getInstanceAdapter(modelClass);
        return adapter.global_typeConverterDateConverter;
      }
    });

  public static final Property<String> commission_currency = new Property<String>(WalletTransfer.class, "commission_currency");

  public static final Property<String> slug = new Property<String>(WalletTransfer.class, "slug");

  public static final Property<String> commission_slug = new Property<String>(WalletTransfer.class, "commission_slug");

  public static final Property<String> contract_address = new Property<String>(WalletTransfer.class, "contract_address");

  /**
   * Order matches the column order of the creation query and the compiled insert, with id first.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,wallet_id,wallet_code,transfer_id,coin,amount,is_in,commission,memo,time,from_api,created_at,commission_currency,slug,commission_slug,contract_address};

  /**
   * Non-unique index over wallet_id alone, so many transfers may share one wallet while lookups by
   * wallet stay indexed.
   */
  public static final IndexProperty<WalletTransfer> index_walletTransferIndex = new IndexProperty<WalletTransfer>("walletTransferIndex", false, WalletTransfer.class, wallet_id);

  /**
   * One converter instance per type, filled once in the constructor and reused by every bind and
   * load call and by the static property getters.
   */
  private final DateConverter global_typeConverterDateConverter;

  private final BigDecimalConverter global_typeConverterBigDecimalConverter;

  private final BooleanConverter global_typeConverterBooleanConverter;

  /**
   * The casts need the holder to register exactly these converter classes for Date, BigDecimal and
   * Boolean; any other registered type makes construction throw ClassCastException.
   */
  public WalletTransfer_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterBigDecimalConverter = (BigDecimalConverter) holder.getTypeConverterForClass(BigDecimal.class);
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  @Override
  public final Class<WalletTransfer> getModelClass() {
    return WalletTransfer.class;
  }

  @Override
  public final WalletTransfer newInstance() {
    return new WalletTransfer();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both id and `id` reach the same case, since every case label is in
    // backtick form; for example wallet_id becomes `wallet_id` and returns that property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`wallet_id`": {
        return wallet_id;
      }
      case "`wallet_code`": {
        return wallet_code;
      }
      case "`transfer_id`": {
        return transfer_id;
      }
      case "`coin`": {
        return coin;
      }
      case "`amount`": {
        return amount;
      }
      case "`is_in`": {
        return is_in;
      }
      case "`commission`": {
        return commission;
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
      case "`created_at`": {
        return created_at;
      }
      case "`commission_currency`": {
        return commission_currency;
      }
      case "`slug`": {
        return slug;
      }
      case "`commission_slug`": {
        return commission_slug;
      }
      case "`contract_address`": {
        return contract_address;
      }
      default: {
        // Reached for any name that is not one of this table's sixteen columns, including names
        // from another table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(WalletTransfer model, Number id) {
    // Narrowing with intValue means a row id above Integer.MAX_VALUE would wrap when stored in the
    // int field.
    model.id =  id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(WalletTransfer model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getTableName() {
    return  "`wallet_transfer`";
  }

  @Override
  public final ModelSaver<WalletTransfer> createSingleModelSaver() {
    // An autoincrement saver fits the AUTOINCREMENT key; updateAutoIncrement above is the path by
    // which a newly assigned row id reaches the model.
    return new AutoIncrementModelSaver<WalletTransfer>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, WalletTransfer model) {
    // id is left out so SQLite assigns the key on insert; bindToContentValues adds it for the full
    // row.
    values.put("`wallet_id`", model.walletId);
    values.put("`wallet_code`", model.walletCode);
    values.put("`transfer_id`", model.transferId);
    values.put("`coin`", model.coin);
    // A null field is stored as SQL NULL and never handed to the converter, and the same pattern
    // holds for each converted field below.
    values.put("`amount`", model.amount != null ? global_typeConverterBigDecimalConverter.getDBValue(model.amount) : null);
    values.put("`is_in`", model.isIn != null ? global_typeConverterBooleanConverter.getDBValue(model.isIn) : null);
    values.put("`commission`", model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    values.put("`memo`", model.memo);
    values.put("`time`", model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    values.put("`from_api`", model.fromAPI != null ? global_typeConverterBooleanConverter.getDBValue(model.fromAPI) : null);
    values.put("`created_at`", model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
    values.put("`commission_currency`", model.commissionCurrency);
    values.put("`slug`", model.slug);
    values.put("`commission_slug`", model.commissionSlug);
    values.put("`contract_address`", model.contractAddress);
  }

  @Override
  public final void bindToContentValues(ContentValues values, WalletTransfer model) {
    // id goes in first, then the shared insert values, so the result covers all sixteen columns.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, WalletTransfer model,
      int start) {
    // Positions are offset by start: the insert query calls this with 0, so wallet_id lands at 1,
    // while bindToStatement passes 1 so wallet_id lands at 2 after id.
    statement.bindLong(1  + start, model.walletId);
    statement.bindStringOrNull(2 + start, model.walletCode);
    statement.bindStringOrNull(3 + start, model.transferId);
    statement.bindStringOrNull(4 + start, model.coin);
    statement.bindStringOrNull(5 + start, model.amount != null ? global_typeConverterBigDecimalConverter.getDBValue(model.amount) : null);
    // Converted numeric fields cannot use the inline null check of the string fields, so a null
    // Boolean is bound as NULL explicitly.
    if (model.isIn != null) {
      statement.bindNumberOrNull(6 + start, global_typeConverterBooleanConverter.getDBValue(model.isIn));
    } else {
      statement.bindNull(6 + start);
    }
    statement.bindStringOrNull(7 + start, model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    statement.bindStringOrNull(8 + start, model.memo);
    // Dates become the converter's Long value; a missing date binds NULL instead of calling the
    // converter.
    if (model.time != null) {
      statement.bindNumberOrNull(9 + start, global_typeConverterDateConverter.getDBValue(model.time));
    } else {
      statement.bindNull(9 + start);
    }
    if (model.fromAPI != null) {
      statement.bindNumberOrNull(10 + start, global_typeConverterBooleanConverter.getDBValue(model.fromAPI));
    } else {
      statement.bindNull(10 + start);
    }
    if (model.createdAt != null) {
      statement.bindNumberOrNull(11 + start, global_typeConverterDateConverter.getDBValue(model.createdAt));
    } else {
      statement.bindNull(11 + start);
    }
    statement.bindStringOrNull(12 + start, model.commissionCurrency);
    statement.bindStringOrNull(13 + start, model.slug);
    statement.bindStringOrNull(14 + start, model.commissionSlug);
    statement.bindStringOrNull(15 + start, model.contractAddress);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, WalletTransfer model) {
    statement.bindLong(1, model.id);
    // Start 1 shifts the fifteen insert values to positions 2 to 16 behind id, matching the
    // compiled query.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, WalletTransfer model) {
    // Sixteen SET values come first and the seventeenth binds the WHERE id; both are model.id, so
    // the row keeps its key while every other column is overwritten.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.walletId);
    statement.bindStringOrNull(3, model.walletCode);
    statement.bindStringOrNull(4, model.transferId);
    statement.bindStringOrNull(5, model.coin);
    statement.bindStringOrNull(6, model.amount != null ? global_typeConverterBigDecimalConverter.getDBValue(model.amount) : null);
    if (model.isIn != null) {
      statement.bindNumberOrNull(7, global_typeConverterBooleanConverter.getDBValue(model.isIn));
    } else {
      statement.bindNull(7);
    }
    statement.bindStringOrNull(8, model.commission != null ? global_typeConverterBigDecimalConverter.getDBValue(model.commission) : null);
    statement.bindStringOrNull(9, model.memo);
    if (model.time != null) {
      statement.bindNumberOrNull(10, global_typeConverterDateConverter.getDBValue(model.time));
    } else {
      statement.bindNull(10);
    }
    if (model.fromAPI != null) {
      statement.bindNumberOrNull(11, global_typeConverterBooleanConverter.getDBValue(model.fromAPI));
    } else {
      statement.bindNull(11);
    }
    if (model.createdAt != null) {
      statement.bindNumberOrNull(12, global_typeConverterDateConverter.getDBValue(model.createdAt));
    } else {
      statement.bindNull(12);
    }
    statement.bindStringOrNull(13, model.commissionCurrency);
    statement.bindStringOrNull(14, model.slug);
    statement.bindStringOrNull(15, model.commissionSlug);
    statement.bindStringOrNull(16, model.contractAddress);
    statement.bindLong(17, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, WalletTransfer model) {
    // Single placeholder for the `id`=? condition of the delete query.
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, WalletTransfer model) {
    // Plain columns use the cursor's default-returning getters, so a column missing from the
    // projection or holding NULL still leaves the model with a value.
    model.id = cursor.getIntOrDefault("id");
    model.walletId = cursor.getIntOrDefault("wallet_id");
    model.walletCode = cursor.getStringOrDefault("wallet_code");
    model.transferId = cursor.getStringOrDefault("transfer_id");
    model.coin = cursor.getStringOrDefault("coin");
    // getColumnIndex gives -1 when the cursor's projection lacks the column; both that case and a
    // SQL NULL send null to the converter, so the converter decides what an absent amount becomes.
    int index_amount = cursor.getColumnIndex("amount");
    if (index_amount != -1 && !cursor.isNull(index_amount)) {
      model.amount = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_amount));
    } else {
      model.amount = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    int index_isIn = cursor.getColumnIndex("is_in");
    if (index_isIn != -1 && !cursor.isNull(index_isIn)) {
      // The stored INTEGER is read with getInt and turned back into a Boolean, mirroring
      // bindToInsertStatement.
      model.isIn = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_isIn));
    } else {
      model.isIn = global_typeConverterBooleanConverter.getModelValue(null);
    }
    int index_commission = cursor.getColumnIndex("commission");
    if (index_commission != -1 && !cursor.isNull(index_commission)) {
      model.commission = global_typeConverterBigDecimalConverter.getModelValue(cursor.getString(index_commission));
    } else {
      model.commission = global_typeConverterBigDecimalConverter.getModelValue(null);
    }
    model.memo = cursor.getStringOrDefault("memo");
    int index_time = cursor.getColumnIndex("time");
    if (index_time != -1 && !cursor.isNull(index_time)) {
      // Read as a Long, the same form the Date converter produced when the row was written.
      model.time = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_time));
    } else {
      model.time = global_typeConverterDateConverter.getModelValue(null);
    }
    int index_fromAPI = cursor.getColumnIndex("from_api");
    if (index_fromAPI != -1 && !cursor.isNull(index_fromAPI)) {
      model.fromAPI = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_fromAPI));
    } else {
      model.fromAPI = global_typeConverterBooleanConverter.getModelValue(null);
    }
    int index_createdAt = cursor.getColumnIndex("created_at");
    if (index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.createdAt = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt));
    } else {
      model.createdAt = global_typeConverterDateConverter.getModelValue(null);
    }
    model.commissionCurrency = cursor.getStringOrDefault("commission_currency");
    model.slug = cursor.getStringOrDefault("slug");
    model.commissionSlug = cursor.getStringOrDefault("commission_slug");
    model.contractAddress = cursor.getStringOrDefault("contract_address");
  }

  @Override
  public final boolean exists(WalletTransfer model, DatabaseWrapper wrapper) {
    // The id check short-circuits: a model that was never saved still has id 0, so this returns
    // false without running the count query.
    return model.id > 0 && SQLite.selectCountOf()
    .from(WalletTransfer.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(WalletTransfer model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Identity rests on id alone; no other column takes part in matching a row.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Fifteen placeholders, one per non-key column, filled by bindToInsertStatement with start 0.
    return "INSERT INTO `wallet_transfer`(`wallet_id`,`wallet_code`,`transfer_id`,`coin`,`amount`,`is_in`,`commission`,`memo`,`time`,`from_api`,`created_at`,`commission_currency`,`slug`,`commission_slug`,`contract_address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Sixteen placeholders with id first, filled by bindToStatement.
    return "INSERT INTO `wallet_transfer`(`id`,`wallet_id`,`wallet_code`,`transfer_id`,`coin`,`amount`,`is_in`,`commission`,`memo`,`time`,`from_api`,`created_at`,`commission_currency`,`slug`,`commission_slug`,`contract_address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Seventeen placeholders: sixteen SET values and one for the WHERE id, in the order
    // bindToUpdateStatement writes them.
    return "UPDATE `wallet_transfer` SET `id`=?,`wallet_id`=?,`wallet_code`=?,`transfer_id`=?,`coin`=?,`amount`=?,`is_in`=?,`commission`=?,`memo`=?,`time`=?,`from_api`=?,`created_at`=?,`commission_currency`=?,`slug`=?,`commission_slug`=?,`contract_address`=? WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // Money columns are TEXT so BigDecimal values round-trip without floating-point rounding;
    // flags and dates are INTEGER to match the converters, and ON CONFLICT FAIL makes an insert
    // with a duplicate id fail instead of replacing the row.
    return "CREATE TABLE IF NOT EXISTS `wallet_transfer`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `wallet_id` INTEGER, `wallet_code` TEXT, `transfer_id` TEXT, `coin` TEXT, `amount` TEXT, `is_in` INTEGER, `commission` TEXT, `memo` TEXT, `time` INTEGER, `from_api` INTEGER, `created_at` INTEGER, `commission_currency` TEXT, `slug` TEXT, `commission_slug` TEXT, `contract_address` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes exactly the row whose id matches the value bound by bindToDeleteStatement.
    return "DELETE FROM `wallet_transfer` WHERE `id`=?";
  }
}
