/*
 * Maps WalletBalance objects to and from rows of the SQLite table `wallet_balance` for DBFlow: it
 * supplies the table's SQL, binds model fields to statement parameters, and fills models from
 * cursor rows. The column properties and indexes are static so queries can name them, while the
 * Date converter is per-instance state taken from the DatabaseHolder in the constructor. Each bind
 * method fills parameters in the same order as the columns in its matching SQL string, so changing
 * a column means changing both the SQL and the binding.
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

public final class WalletBalance_Table extends ModelAdapter<WalletBalance> {
  /**
   * Converts the model's {@link Date} values to and from their database representation.
   */
  private final DateConverter global_typeConverterDateConverter;

  public static final Property<Integer> id=new Property<Integer>(WalletBalance.class,"id");

  public static final Property<Integer> wallet_id=new Property<Integer>(WalletBalance.class,"wallet_id");

  public static final Property<String> wallet_code=new Property<String>(WalletBalance.class,"wallet_code");

  public static final Property<String> data=new Property<String>(WalletBalance.class,"data");

  /**
   * The converter is looked up on each request by fetching the registered adapter instance from
   * FlowManager and reading its field. This only works once that adapter has been constructed and
   * registered.
   */
  public static final TypeConvertedProperty<Long,Date> time=new TypeConvertedProperty<Long,Date>(WalletBalance.class,"time",true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> dbTypeConverterClazz) {
          return ((WalletBalance_Table)FlowManager.getInstanceAdapter(dbTypeConverterClazz)).global_typeConverterDateConverter;
        }
      });

  public static final IProperty[] ALL_COLUMN_PROPERTIES={id,wallet_id,wallet_code,data,time};

  /**
   * Non-unique index on wallet_id alone. The next index covers wallet_id together with time.
   */
  public static final IndexProperty<WalletBalance> index_walletBalanceIndex=new IndexProperty<WalletBalance>("walletBalanceIndex",false,WalletBalance.class,wallet_id);

  public static final IndexProperty<WalletBalance> index_walletBalanceTimeIndex=new IndexProperty<WalletBalance>("walletBalanceTimeIndex",false,WalletBalance.class,wallet_id,time);

  @Override
  public final Class<WalletBalance> getModelClass() {
    return WalletBalance.class;
  }

  @Override
  public final Property getProperty(String name) {
    // The cases are compared against the backtick-quoted form, so "wallet_id" and "`wallet_id`"
    // both match. Any other name throws.
    final String quoted=QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`wallet_id`": {
        return wallet_id;
      }
      case "`wallet_code`": {
        return wallet_code;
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

  public WalletBalance_Table(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The cast expects the holder's converter for Date to be a DateConverter. Every time
    // conversion in this adapter goes through this field.
    global_typeConverterDateConverter=(DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final void updateAutoIncrement(WalletBalance model,
      Number id) {
    // The generated key arrives as a Number and is narrowed with intValue to fit the int field.
    model.id=id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(WalletBalance model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getTableName() {
    return "`wallet_balance`";
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is left out so SQLite's AUTOINCREMENT assigns it. The four placeholders are filled by
    // bindToInsertStatement with start 0.
    return "INSERT INTO `wallet_balance`(`wallet_id`,`wallet_code`,`data`,`time`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same insert but with id as the first parameter. bindToStatement binds id at position 1 and
    // then calls bindToInsertStatement with start 1, which fills positions 2 to 5.
    return "INSERT INTO `wallet_balance`(`id`,`wallet_id`,`wallet_code`,`data`,`time`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // There are six parameters: id appears both in SET and in WHERE, which is why
    // bindToUpdateStatement binds model.id at positions 1 and 6.
    return "UPDATE `wallet_balance` SET `id`=?,`wallet_id`=?,`wallet_code`=?,`data`=?,`time`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `wallet_balance` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `wallet_balance`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `wallet_id` INTEGER, `wallet_code` TEXT, `data` TEXT, `time` INTEGER)";
  }

  @Override
  public final ModelSaver<WalletBalance> createSingleModelSaver() {
    // This saver writes the key generated on insert back into the model through
    // updateAutoIncrement.
    return new AutoIncrementModelSaver<WalletBalance>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, WalletBalance model) {
    values.put("`wallet_id`", model.walletId);
    values.put("`wallet_code`", model.walletCode);
    values.put("`data`", model.data);
    // A null time is stored as SQL NULL instead of being passed to the converter.
    values.put("`time`", model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, WalletBalance model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      WalletBalance model, int start) {
    // Positions are 1-based plus start. With start 0, walletId is at 1 and time at 4. With start
    // 1, they shift to 2 through 5.
    statement.bindLong(1 + start, model.walletId);
    statement.bindStringOrNull(2 + start, model.walletCode);
    statement.bindStringOrNull(3 + start, model.data);
    statement.bindNumberOrNull(4 + start, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      WalletBalance model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      WalletBalance model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.walletId);
    statement.bindStringOrNull(3, model.walletCode);
    statement.bindStringOrNull(4, model.data);
    statement.bindNumberOrNull(5, model.time != null ? global_typeConverterDateConverter.getDBValue(model.time) : null);
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      WalletBalance model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, WalletBalance model) {
    // The OrDefault getters return the cursor's default value when the column is absent or NULL,
    // so a partial projection still loads.
    model.id=cursor.getIntOrDefault("id");
    model.walletId=cursor.getIntOrDefault("wallet_id");
    model.walletCode=cursor.getStringOrDefault("wallet_code");
    model.data=cursor.getStringOrDefault("data");
    final int index_time=cursor.getColumnIndex("time");
    // A missing column (index -1) or a NULL value both hand null to the converter instead of
    // reading a long.
    if(index_time != -1 && !cursor.isNull(index_time)) {
      model.time = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_time));
    } else {
      model.time = global_typeConverterDateConverter.getModelValue(null);
    }
  }

  @Override
  public final boolean exists(WalletBalance model, DatabaseWrapper wrapper) {
    // An id of 0 or less counts as not stored and returns false without running the count query.
    // For example, a new model with id 0 never reaches the database here.
    return model.id > 0 && SQLite.selectCountOf()
    .from(WalletBalance.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(WalletBalance model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The primary key is id alone. The same clause drives exists and keyed lookups.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final WalletBalance newInstance() {
    return new WalletBalance();
  }
}
