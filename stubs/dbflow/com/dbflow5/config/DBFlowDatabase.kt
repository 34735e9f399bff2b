// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.config

import com.dbflow5.adapter.ModelAdapter
import com.dbflow5.annotation.Database
import com.dbflow5.database.AndroidDatabase
import com.dbflow5.database.AndroidSQLiteOpenHelper
import com.dbflow5.database.DatabaseStatement
import com.dbflow5.database.DatabaseWrapper
import com.dbflow5.database.FlowCursor
import com.dbflow5.migration.BaseMigration
import java.util.TreeMap

/**
 * Base of the project's database class. Its concrete generated-style subclass registers the model
 * adapters and migrations in its constructor. Once opened by FlowManager it is also the
 * DatabaseWrapper for its tables, running everything on the open SQLiteDatabase.
 */
abstract class DBFlowDatabase : DatabaseWrapper {
    private val modelAdapters = LinkedHashMap<Class<*>, ModelAdapter<*>>()
    private val migrations = TreeMap<Int, MutableList<BaseMigration>>()
    private var openHelper: AndroidSQLiteOpenHelper? = null

    var databaseName: String = javaClass.simpleName
        private set

    /** The version of the first @Database annotation found on this class or its superclasses. */
    val databaseVersion: Int
        get() {
            var type: Class<*>? = javaClass
            while (type != null) {
                type.getAnnotation(Database::class.java)?.let { return it.version }
                type = type.superclass
            }
            throw IllegalStateException("${javaClass.name} has no @Database annotation")
        }

    protected fun addModelAdapter(adapter: ModelAdapter<*>) {
        modelAdapters[adapter.getTable()] = adapter
    }

    protected fun addMigration(version: Int, migration: BaseMigration) {
        migrations.getOrPut(version) { ArrayList() }.add(migration)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getModelAdapterForTable(table: Class<T>): ModelAdapter<T>? =
        modelAdapters[table] as ModelAdapter<T>?

    internal fun open(config: DatabaseConfig) {
        databaseName = config.databaseName
        val helper = config.openHelperCreator.createHelper(this)
        openHelper = helper
        helper.writableDatabase
    }

    fun close() {
        openHelper?.close()
        openHelper = null
    }

    /** A new database file: creates every registered table. */
    fun onCreate(database: DatabaseWrapper) {
        modelAdapters.values.forEach { database.execSQL(it.getCreationQuery()) }
    }

    /**
     * An older file: creates the tables it lacks (the creation queries are IF NOT EXISTS), then runs
     * the migrations registered for each version in (oldVersion, newVersion], lowest version first.
     */
    fun onUpgrade(database: DatabaseWrapper, oldVersion: Int, newVersion: Int) {
        onCreate(database)
        for (migrationsOfVersion in migrations.subMap(oldVersion, false, newVersion, true).values) {
            for (migration in migrationsOfVersion) {
                migration.onPreMigrate()
                migration.migrate(database)
                migration.onPostMigrate()
            }
        }
    }

    private val writableDatabase: DatabaseWrapper
        get() = AndroidDatabase(
            (openHelper ?: throw IllegalStateException("Database $databaseName is not open")).writableDatabase
        )

    override fun execSQL(query: String) = writableDatabase.execSQL(query)

    override fun compileStatement(rawQuery: String): DatabaseStatement = writableDatabase.compileStatement(rawQuery)

    override fun rawQuery(query: String, selectionArgs: Array<String>?): FlowCursor =
        writableDatabase.rawQuery(query, selectionArgs)

    override fun beginTransaction() = writableDatabase.beginTransaction()

    override fun setTransactionSuccessful() = writableDatabase.setTransactionSuccessful()

    override fun endTransaction() = writableDatabase.endTransaction()
}
