package com.norreto.bc;

import com.norreto.bo.DocumentCategory_Table;
import com.norreto.bo.Document_Table;
import com.norreto.bo.Form_Table;
import com.norreto.bo.Schema_Table;

/**
 * The concrete {@link AppDatabase}, in the style of a generated class: registers the four table
 * adapters and the migrations. FlowManager finds it by name (AppDatabase + "_Database") and
 * instantiates it by reflection.
 */
public final class AppDatabase_Database extends AppDatabase {
  public AppDatabase_Database() {
    addModelAdapter(new Document_Table(this));
    addModelAdapter(new DocumentCategory_Table(this));
    addModelAdapter(new Form_Table(this));
    addModelAdapter(new Schema_Table(this));
    addMigration(6, new AppDatabase.DocumentMigration());
  }
}
