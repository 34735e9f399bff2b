/*
 * Maps Schema objects to and from a SQLite table named Schema through DBFlow's ModelAdapter
 * contract. The static Property fields name the five columns, and getProperty and
 * ALL_COLUMN_PROPERTIES expose them for building queries. Each SQL string declares positional
 * placeholders that the matching bindTo method fills in the same column order, so reordering one
 * side without the other binds values to the wrong columns. loadFromCursor turns a row back into a
 * model, and exists and getPrimaryConditionClause identify a row by id alone.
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

/**
 * Model adapter for the {@link Schema} table.
 */
public final class Schema_Table extends ModelAdapter<Schema> {
  /**
   * id is the table's primary key in getCreationQuery and the only column used by the delete, the
   * update WHERE clause and the existence check.
   */
  public static final Property<Integer> id =
      new Property<Integer>(Schema.class, "id");

  public static final Property<String> post_id =
      new Property<String>(Schema.class, "post_id");

  public static final Property<String> name =
      new Property<String>(Schema.class, "name");

  public static final Property<String> inst_submit =
      new Property<String>(Schema.class, "inst_submit");

  public static final Property<String> content =
      new Property<String>(Schema.class, "content");

  /**
   * Creates a Table for {@link Schema}
   *
   * @param databaseDefinition The databaseDefinition.
   */
  public Schema_Table(DBFlowDatabase databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Schema> getTable() {
    return Schema.class;
  }

  @Override
  public final String getTableName() {
    return "`Schema`";
  }

  @Override
  public final Property getProperty(String columnName) {
    // The switch cases are backtick-quoted, so a plain name such as "id" only matches once
    // quoteIfNeeded has produced the quoted form "`id`".
    final String quoted = StringUtils.quoteIfNeeded(columnName);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`post_id`": {
        return post_id;
      }
      case "`name`": {
        return name;
      }
      case "`inst_submit`": {
        return inst_submit;
      }
      case "`content`": {
        return content;
      }
      default:
        // Any name outside the five cases throws instead of returning null, so callers must pass a
        // column of this table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
  }

  /**
   * Order matches the column order in the insert, save and update statements.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,post_id,name,inst_submit,content};

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Schema model) {
    // Each null string is bound as empty text, not SQL NULL. loadFromCursor also reads missing
    // text as "", so a null field read back comes out as "".
    statement.bindLong(1, model.getId());
    if (model.getPost_id() != null) {
      statement.bindString(2, model.getPost_id());
    } else {
      statement.bindString(2, "");
    }
    if (model.getName() != null) {
      statement.bindString(3, model.getName());
    } else {
      statement.bindString(3, "");
    }
    if (model.getInst_submit() != null) {
      statement.bindString(4, model.getInst_submit());
    } else {
      statement.bindString(4, "");
    }
    if (model.getContent() != null) {
      statement.bindString(5, model.getContent());
    } else {
      statement.bindString(5, "");
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Schema model) {
    // Parameters 1 to 5 fill the SET list in column order.
    statement.bindLong(1, model.getId());
    if (model.getPost_id() != null) {
      statement.bindString(2, model.getPost_id());
    } else {
      statement.bindString(2, "");
    }
    if (model.getName() != null) {
      statement.bindString(3, model.getName());
    } else {
      statement.bindString(3, "");
    }
    if (model.getInst_submit() != null) {
      statement.bindString(4, model.getInst_submit());
    } else {
      statement.bindString(4, "");
    }
    if (model.getContent() != null) {
      statement.bindString(5, model.getContent());
    } else {
      statement.bindString(5, "");
    }
    // Parameter 6 fills the WHERE placeholder with the same id, so an update can rewrite the other
    // columns but is matched by the model's current id.
    statement.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Schema model) {
    // The delete statement has a single placeholder, the id.
    statement.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Schema`(`id`,`post_id`,`name`,`inst_submit`,`content`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getSaveStatementQuery() {
    // Unlike getInsertStatementQuery, INSERT OR REPLACE overwrites an existing row with the same
    // primary key id instead of failing.
    return "INSERT OR REPLACE INTO `Schema`(`id`,`post_id`,`name`,`inst_submit`,`content`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Schema` SET `id`=?,`post_id`=?,`name`=?,`inst_submit`=?,`content`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Schema` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Schema`(`id` INTEGER, `post_id` TEXT, `name` TEXT, `inst_submit` TEXT, `content` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final Schema loadFromCursor(FlowCursor cursor, DatabaseWrapper wrapper) {
    Schema model = new Schema();
    // Column values are read by name, so this does not depend on the cursor's column order.
    model.setId(cursor.getIntOrDefault("id"));
    model.setPost_id(cursor.getStringOrDefault("post_id",""));
    model.setName(cursor.getStringOrDefault("name",""));
    model.setInst_submit(cursor.getStringOrDefault("inst_submit",""));
    model.setContent(cursor.getStringOrDefault("content",""));
    return model;
  }

  @Override
  public final boolean exists(Schema model, DatabaseWrapper wrapper) {
    // Runs a count query restricted to the model's id and reports whether it yields data.
    return SQLite.selectCountOf()
    .from(Schema.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Schema model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id is compared; differences in the other fields do not affect matching.
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
