/*
 * Declares the DBFlow database at schema version 6, together with the migration that reaches that
 * version. The migration adds a TEXT filename column and an INTEGER category_id column to the
 * Document table.
 */
package com.norreto.bc

import com.norreto.bo.Document
import com.dbflow5.annotation.Database
import com.dbflow5.annotation.Migration
import com.dbflow5.config.DBFlowDatabase
import com.dbflow5.database.DatabaseWrapper
import com.dbflow5.migration.AlterTableMigration
import com.dbflow5.migration.BaseMigration
import com.dbflow5.sql.SQLiteType

@Database(
    version = AppDatabase.VERSION
)
abstract class AppDatabase : DBFlowDatabase() {
    companion object {
        const val VERSION = 6
        const val NAME = "NorreToDatabase"
    }

    @Migration(
        version = 6,
        database = AppDatabase::class
    )
    class DocumentMigration : BaseMigration() {
        /**
         * Created lazily, on first use in onPreMigrate, so the same instance collects the columns
         * and then applies them.
         */
        val alterMigration: AlterTableMigration<Document> by lazy {
            AlterTableMigration<Document>(Document::class.java)
        }

        override fun onPreMigrate() {
            super.onPreMigrate()
            alterMigration.onPreMigrate()
        }

        override fun migrate(database: DatabaseWrapper) {
            // addColumn only queues the columns; nothing reaches the table until
            // alterMigration.migrate runs on the next line.
            alterMigration.addColumn(SQLiteType.TEXT, "filename")
            alterMigration.addColumn(SQLiteType.INTEGER, "category_id")
            alterMigration.migrate(database)
        }

        /**
         * Forwarding the post hook lets the alter migration finish after its changes are applied.
         */
        override fun onPostMigrate() {
            super.onPostMigrate()
            alterMigration.onPostMigrate()
        }
    }
}
