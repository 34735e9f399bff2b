// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.migration

import com.dbflow5.database.DatabaseWrapper

abstract class BaseMigration {
    open fun onPreMigrate() {}

    abstract fun migrate(database: DatabaseWrapper)

    open fun onPostMigrate() {}
}
