// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.config

import com.dbflow5.adapter.ModelAdapter

object FlowManager {
    private val databases = ArrayList<DBFlowDatabase>()

    /**
     * For each configured database class C, instantiates C + "_Database" by reflection and opens it
     * (creating or upgrading the file). Databases of an earlier init are closed and forgotten first.
     */
    @JvmStatic
    fun init(flowConfig: FlowConfig) {
        destroy()
        for (config in flowConfig.databaseConfigs) {
            val databaseClass = config.databaseClass.java
            val database = Class.forName(databaseClass.name + "_Database", true, databaseClass.classLoader)
                .getDeclaredConstructor()
                .newInstance() as DBFlowDatabase
            // Registered before opening, so migrations can look up model adapters during an upgrade.
            databases.add(database)
            database.open(config)
        }
    }

    /** Closes every open database and forgets them. */
    @JvmStatic
    fun destroy() {
        databases.forEach { it.close() }
        databases.clear()
    }

    @JvmStatic
    fun getDatabaseForTable(table: Class<*>): DBFlowDatabase =
        databases.firstOrNull { it.getModelAdapterForTable(table) != null }
            ?: throw IllegalStateException("No database holds ${table.name}; was FlowManager.init called?")

    @JvmStatic
    fun <T : Any> getModelAdapter(modelClass: Class<T>): ModelAdapter<T> =
        getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass)!!
}
