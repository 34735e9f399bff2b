/*
 * Maps Document objects to the Document SQLite table: an integer primary key id, the text columns
 * name, description and filename, and an integer category_id. Queries use the static Property
 * columns. The bind methods fill the placeholders of the insert, save, update and delete SQL in
 * the column order of ALL_COLUMN_PROPERTIES, and loadFromCursor rebuilds a Document from a row.
 * Each of exists, delete and update identifies a row by id alone.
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

public final class Document_Table extends ModelAdapter<Document> {
  public static final Property<Integer> id = new Property<>(Document.class, "id");

  public static final Property<String> name = new Property<>(Document.class, "name");

  public static final Property<String> description = new Property<>(Document.class, "description");

  public static final Property<String> filename = new Property<>(Document.class, "filename");

  /**
   * A plain integer column; the creation SQL declares no constraint tying it to a DocumentCategory
   * row, so nothing here checks that the category exists.
   */
  public static final Property<Integer> category_id = new Property<>(Document.class, "category_id");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] {
      id, name, description, filename, category_id };

  public Document_Table(DBFlowDatabase databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Document> getTable() {
    return Document.class;
  }

  @Override
  public final String getTableName() {
    return "`Document`";
  }

  @Override
  @SuppressWarnings("CheckResult")
  public final Property getProperty(String columnName) {
    // Unquoted names are quoted before matching, and an unknown column throws instead of returning
    // null.
    columnName = StringUtils.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`description`": {
        return description;
      }
      case "`filename`": {
        return filename;
      }
      case "`category_id`": {
        return category_id;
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
  public final void bindToInsertStatement(DatabaseStatement database, Document model) {
    database.bindLong(1, model.getId());
    // Name and description turn null into an empty string, while filename below is bound with
    // bindStringOrNull and so can stay SQL NULL. That makes filename the only text column that can
    // tell "no value" apart from an empty value.
    if (model.getName() != null) {
      database.bindString(2, model.getName());
    } else {
      database.bindString(2, "");
    }
    if (model.getDescription() != null) {
      database.bindString(3, model.getDescription());
    } else {
      database.bindString(3, "");
    }
    database.bindStringOrNull(4, model.getFilename());
    database.bindLong(5, model.getCategory_id());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement database, Document model) {
    database.bindLong(1, model.getId());
    if (model.getName() != null) {
      database.bindString(2, model.getName());
    } else {
      database.bindString(2, "");
    }
    if (model.getDescription() != null) {
      database.bindString(3, model.getDescription());
    } else {
      database.bindString(3, "");
    }
    database.bindStringOrNull(4, model.getFilename());
    database.bindLong(5, model.getCategory_id());
    // Index 6 is the WHERE id and is bound to the same id as index 1, so an update cannot move a
    // document to a different id.
    database.bindLong(6, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement database, Document model) {
    database.bindLong(1, model.getId());
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Document`(`id`,`name`,`description`,`filename`,`category_id`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getSaveStatementQuery() {
    // Saving a document whose id already exists replaces the whole row, category_id included,
    // rather than failing on the primary key.
    return "INSERT OR REPLACE INTO `Document`(`id`,`name`,`description`,`filename`,`category_id`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Document` SET `id`=?,`name`=?,`description`=?,`filename`=?,`category_id`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Document` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    // The id is a plain INTEGER primary key without AUTOINCREMENT, and no nullif appears in the
    // insert SQL, so callers supply every document id themselves.
    return "CREATE TABLE IF NOT EXISTS `Document`(`id` INTEGER, `name` TEXT, `description` TEXT, `filename` TEXT, `category_id` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final Document loadFromCursor(FlowCursor cursor, DatabaseWrapper wrapper) {
    Document model = new Document();
    model.setId(cursor.getIntOrDefault("id"));
    model.setName(cursor.getStringOrDefault("name", ""));
    model.setDescription(cursor.getStringOrDefault("description", ""));
    // Unlike name and description, filename is read without a supplied fallback string, matching
    // the NULL it may have been stored as.
    model.setFilename(cursor.getStringOrDefault("filename"));
    model.setCategory_id(cursor.getIntOrDefault("category_id"));
    return model;
  }

  @Override
  public final boolean exists(Document model, DatabaseWrapper wrapper) {
    // Counts rows matching getPrimaryConditionClause, so only the id decides whether the document
    // is treated as present.
    return SQLite.selectCountOf()
    .from(Document.class)
    .where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Document model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
