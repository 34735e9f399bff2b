/*
 * Maps DocumentCategory objects to the DocumentCategory SQLite table, which has an integer primary
 * key id and a text name. Queries refer to columns through the static Property objects, and
 * getProperty resolves a column name to one of them. The bind methods fill the placeholders of the
 * SQL strings that the matching get...Query methods return. exists, delete and update find a row
 * by id alone.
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

public final class DocumentCategory_Table extends ModelAdapter<DocumentCategory> {
  public static final Property<Integer> id = new Property<>(DocumentCategory.class, "id");

  public static final Property<String> name = new Property<>(DocumentCategory.class, "name");

  /**
   * Listed in the same order as the columns in the insert and save SQL, id first and then name.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] {
      id, name };

  public DocumentCategory_Table(DBFlowDatabase databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DocumentCategory> getTable() {
    return DocumentCategory.class;
  }

  @Override
  public final String getTableName() {
    return "`DocumentCategory`";
  }

  @Override
  @SuppressWarnings("CheckResult")
  public final Property getProperty(String columnName) {
    // Bare names are quoted first, so "name" and "`name`" both reach the `name` case. Any other
    // name throws, including a column that belongs to a different table.
    columnName = StringUtils.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement database, DocumentCategory model) {
    database.bindLong(1, model.getId());
    // A null name is stored as an empty string, never as SQL NULL, so a category reloaded through
    // loadFromCursor has "" rather than null.
    if (model.getName() != null) {
      database.bindString(2, model.getName());
    } else {
      database.bindString(2, "");
    }
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement database, DocumentCategory model) {
    database.bindLong(1, model.getId());
    if (model.getName() != null) {
      database.bindString(2, model.getName());
    } else {
      database.bindString(2, "");
    }
    // The third placeholder is the WHERE id and repeats the model's own id, so the update can only
    // rewrite the row that already has that id.
    database.bindLong(3, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement database, DocumentCategory model) {
    database.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DocumentCategory`(`id`,`name`) VALUES (?,?)";
  }

  @Override
  public final String getSaveStatementQuery() {
    // Save replaces any existing row with the same id instead of failing on the primary key.
    return "INSERT OR REPLACE INTO `DocumentCategory`(`id`,`name`) VALUES (?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `DocumentCategory` SET `id`=?,`name`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DocumentCategory` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DocumentCategory`(`id` INTEGER, `name` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final DocumentCategory loadFromCursor(FlowCursor cursor, DatabaseWrapper wrapper) {
    DocumentCategory model = new DocumentCategory();
    model.setId(cursor.getIntOrDefault("id"));
    model.setName(cursor.getStringOrDefault("name", ""));
    return model;
  }

  @Override
  public final boolean exists(DocumentCategory model, DatabaseWrapper wrapper) {
    // Counts rows matching getPrimaryConditionClause, so a category is found whenever a row with
    // its id exists, whatever its name.
    return SQLite.selectCountOf()
    .from(DocumentCategory.class)
    .where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DocumentCategory model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
