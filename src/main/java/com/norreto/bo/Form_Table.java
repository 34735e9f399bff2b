/*
 * Maps Form objects to the Form SQLite table, whose id is an AUTOINCREMENT primary key, together
 * with schema_id, creator_id, name, content and state. A new Form with id 0 is inserted through
 * nullif(?, 0), which turns the 0 into NULL so that SQLite generates the id. updateAutoIncrement
 * then copies the generated id back into the model. After that, the id identifies the row for
 * update, delete, exists and getPrimaryConditionClause.
 */
package com.norreto.bo;

import com.dbflow5.StringUtils;
import com.dbflow5.adapter.ModelAdapter;
import com.dbflow5.config.DBFlowDatabase;
import com.dbflow5.database.DatabaseStatement;
import com.dbflow5.database.DatabaseWrapper;
import com.dbflow5.database.FlowCursor;
import com.dbflow5.query.OperatorGroup;
import com.dbflow5.query.SQLite;
import com.dbflow5.query.property.IProperty;
import com.dbflow5.query.property.Property;

public final class Form_Table extends ModelAdapter<Form> {
  public static final Property<Integer> id = new Property<>(Form.class, "id");

  public static final Property<Integer> schema_id = new Property<>(Form.class, "schema_id");

  /**
   * Unlike the integer schema_id, creator_id is a text column.
   */
  public static final Property<String> creator_id = new Property<>(Form.class, "creator_id");

  public static final Property<String> name = new Property<>(Form.class, "name");

  public static final Property<String> content = new Property<>(Form.class, "content");

  public static final Property<Integer> state = new Property<>(Form.class, "state");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] {
      id, schema_id, creator_id, name, content, state };

  public Form_Table(DBFlowDatabase databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Form> getTable() {
    return Form.class;
  }

  @Override
  public final String getTableName() {
    return "`Form`";
  }

  @Override
  @SuppressWarnings("CheckResult")
  public final Property getProperty(String columnName) {
    columnName = StringUtils.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`schema_id`": {
        return schema_id;
      }
      case "`creator_id`": {
        return creator_id;
      }
      case "`name`": {
        return name;
      }
      case "`content`": {
        return content;
      }
      case "`state`": {
        return state;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Receives the row id SQLite generated for an insert and narrows it to int to fit the model's id
   * field. Without this call, a newly inserted Form keeps id 0 and later updates or deletes by id
   * miss its row.
   */
  @Override
  public final void updateAutoIncrement(Form model, Number id) {
    model.setId(id.intValue());
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement database, Form model) {
    // Index 1 feeds nullif(?, 0) in the insert and save SQL. An id of 0 becomes NULL and a fresh
    // id is generated, while an id of 7 is inserted as 7.
    database.bindLong(1, model.getId());
    database.bindLong(2, model.getSchema_id());
    // creator_id, name and content store null as an empty string. schema_id and state are bound
    // directly as numbers.
    if (model.getCreator_id() != null) {
      database.bindString(3, model.getCreator_id());
    } else {
      database.bindString(3, "");
    }
    if (model.getName() != null) {
      database.bindString(4, model.getName());
    } else {
      database.bindString(4, "");
    }
    if (model.getContent() != null) {
      database.bindString(5, model.getContent());
    } else {
      database.bindString(5, "");
    }
    database.bindLong(6, model.getState());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement database, Form model) {
    database.bindLong(1, model.getId());
    database.bindLong(2, model.getSchema_id());
    if (model.getCreator_id() != null) {
      database.bindString(3, model.getCreator_id());
    } else {
      database.bindString(3, "");
    }
    if (model.getName() != null) {
      database.bindString(4, model.getName());
    } else {
      database.bindString(4, "");
    }
    if (model.getContent() != null) {
      database.bindString(5, model.getContent());
    } else {
      database.bindString(5, "");
    }
    database.bindLong(6, model.getState());
    // Index 7 is the WHERE id and repeats the model's id, so an update keeps the row's id. A model
    // still at id 0 matches no row inserted through this adapter, because those inserts never
    // store 0.
    database.bindLong(7, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement database, Form model) {
    database.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Form`(`id`,`schema_id`,`creator_id`,`name`,`content`,`state`) VALUES (nullif(?, 0),?,?,?,?,?)";
  }

  @Override
  public final String getSaveStatementQuery() {
    // Saving with id 0 always adds a new row because of nullif. With a non-zero id, save replaces
    // the row holding that id, or inserts a new row with that id if none exists.
    return "INSERT OR REPLACE INTO `Form`(`id`,`schema_id`,`creator_id`,`name`,`content`,`state`) VALUES (nullif(?, 0),?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Form` SET `id`=?,`schema_id`=?,`creator_id`=?,`name`=?,`content`=?,`state`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Form` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so a generated id always
    // exceeds every id used before.
    return "CREATE TABLE IF NOT EXISTS `Form`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `schema_id` INTEGER, `creator_id` TEXT, `name` TEXT, `content` TEXT, `state` INTEGER)";
  }

  @Override
  public final Form loadFromCursor(FlowCursor cursor, DatabaseWrapper wrapper) {
    Form model = new Form();
    model.setId(cursor.getIntOrDefault("id"));
    model.setSchema_id(cursor.getIntOrDefault("schema_id"));
    model.setCreator_id(cursor.getStringOrDefault("creator_id", ""));
    model.setName(cursor.getStringOrDefault("name", ""));
    model.setContent(cursor.getStringOrDefault("content", ""));
    // state is read as an integer with the cursor's default, so a NULL state loads as that default
    // rather than throwing.
    model.setState(cursor.getIntOrDefault("state"));
    return model;
  }

  @Override
  public final boolean exists(Form model, DatabaseWrapper wrapper) {
    // An id of 0 or below returns false without running a query, since such a form has not yet
    // received a generated id.
    return model.getId() > 0 && SQLite.selectCountOf()
    .from(Form.class)
    .where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Form model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
