/*
 * Maps Wallet objects to rows of the `wallet` SQLite table for DBFlow's ModelAdapter. The static
 * Property fields name the four columns for query building. The SQL strings define how the table
 * is created and how rows are inserted, updated and deleted, and each bind method fills its
 * statement's placeholders in the same column order. loadFromCursor reads a row back into a
 * Wallet. id is the autoincrement key: updateAutoIncrement writes a newly assigned id into the
 * model, and getPrimaryConditionClause, exists and the update and delete statements all match rows
 * by it.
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

public final class Wallet_Table extends ModelAdapter<Wallet> {
  /**
   * Primary Key ID
   */
  public static final Property<Integer> id =
      new Property<Integer>(Wallet.class, "id");

  public static final Property<String> code =
      new Property<String>(Wallet.class, "code");

  public static final Property<String> alias =
      new Property<String>(Wallet.class, "alias");

  public static final Property<String> address =
      new Property<String>(Wallet.class, "address");

  /**
   * Lists the columns in table order (id, code, alias, address); getAllColumnProperties returns
   * this same shared array each time.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,code,alias,address};

  public Wallet_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Wallet> getModelClass() {
    return Wallet.class;
  }

  @Override
  public final Wallet newInstance() {
    return new Wallet();
  }

  @Override
  public final Property getProperty(String name) {
    // Adds backticks to a bare name when needed, so both "id" and "`id`" reach the `id` case; any
    // other name throws.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`":  {
        return id;
      }
      case "`code`":  {
        return code;
      }
      case "`alias`":  {
        return alias;
      }
      case "`address`":  {
        return address;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(Wallet model, Number id) {
    // Stores the key the database assigned, narrowed to int because the model's id field is an
    // int.
    model.id =  id.intValue();
  }

  @Override
  public final Number getAutoIncrementingId(Wallet model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getTableName() {
    return "`wallet`";
  }

  @Override
  public final ModelSaver<Wallet> createSingleModelSaver() {
    // Pairs with the autoincrement id column, so an insert leaves the key for SQLite to assign.
    return new AutoIncrementModelSaver<Wallet>();
  }

  @Override
  public final String getCreationQuery() {
    // UNIQUE ON CONFLICT FAIL makes an insert with an id that already exists fail that statement.
    return "CREATE TABLE IF NOT EXISTS `wallet`(`id` INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ON CONFLICT FAIL, `code` TEXT, `alias` TEXT, `address` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so SQLite assigns it; bindToInsertStatement with start 0 fills placeholders 1
    // to 3.
    return "INSERT INTO `wallet`(`code`,`alias`,`address`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes id; bindToStatement binds id at 1, then calls bindToInsertStatement with start 1 so
    // code, alias and address land at 2, 3 and 4.
    return "INSERT INTO `wallet`(`id`,`code`,`alias`,`address`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has five placeholders: the first four set every column, including id, and the fifth is the
    // WHERE key. Both come from model.id, so the key is rewritten with its own value.
    return "UPDATE `wallet` SET `id`=?,`code`=?,`alias`=?,`address`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `wallet` WHERE `id`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, Wallet model) {
    // Keys are backticked column names, matching the quoting used in the SQL strings.
    contentValues.put("`code`", model.code);
    contentValues.put("`alias`", model.alias);
    contentValues.put("`address`", model.address);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, Wallet model) {
    // Adds id first, then reuses the insert binding, so the result holds all four columns.
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, Wallet model, int start) {
    // start offsets the positions: start 0 gives 1, 2, 3 for the insert query, and start 1 gives
    // 2, 3, 4 for the compiled query. A null string is bound as SQL NULL.
    sqLiteStatement.bindStringOrNull(start + 1, model.code);
    sqLiteStatement.bindStringOrNull(start + 2, model.alias);
    sqLiteStatement.bindStringOrNull(start + 3, model.address);
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, Wallet model) {
    // id must be bound at 1 before the shifted insert bindings fill 2 to 4.
    sqLiteStatement.bindLong(1, model.id);
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, Wallet model) {
    // Order must follow getUpdateStatementQuery: four SET values, then the WHERE id at position 5.
    sqLiteStatement.bindLong(1, model.id);
    sqLiteStatement.bindStringOrNull(2, model.code);
    sqLiteStatement.bindStringOrNull(3, model.alias);
    sqLiteStatement.bindStringOrNull(4, model.address);
    sqLiteStatement.bindLong(5, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, Wallet model) {
    sqLiteStatement.bindLong(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Wallet model) {
    // Each getter falls back to a default (0 for id, null for strings) when the column is absent
    // or null.
    model.id = cursor.getIntOrDefault("id");
    model.code = cursor.getStringOrDefault("code");
    model.alias = cursor.getStringOrDefault("alias");
    model.address = cursor.getStringOrDefault("address");
  }

  @Override
  public final boolean exists(Wallet model, DatabaseWrapper wrapper) {
    // Short-circuits: an id of 0 or below, such as an unsaved model's, returns false without a
    // query; otherwise it counts rows whose id matches.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Wallet.class).where(getPrimaryConditionClause(model)).hasData(wrapper );
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Wallet model) {
    // Builds the single-column key condition `id` = model.id, used by exists and by callers that
    // locate this row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }
}
