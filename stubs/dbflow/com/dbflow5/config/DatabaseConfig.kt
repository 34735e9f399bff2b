// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.config

import com.dbflow5.database.OpenHelperCreator
import kotlin.reflect.KClass

/** databaseClass is the project's abstract database class; its concrete class is <name>_Database. */
class DatabaseConfig(
    val databaseClass: KClass<*>,
    val openHelperCreator: OpenHelperCreator,
    val databaseName: String
) {
    class Builder(private val databaseClass: KClass<*>, private val openHelperCreator: OpenHelperCreator) {
        private var databaseName: String = databaseClass.java.simpleName

        fun databaseName(name: String): Builder {
            databaseName = name
            return this
        }

        fun build(): DatabaseConfig = DatabaseConfig(databaseClass, openHelperCreator, databaseName)
    }
}
