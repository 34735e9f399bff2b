// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.config

import android.content.Context

class FlowConfig(val databaseConfigs: List<DatabaseConfig>) {
    class Builder(context: Context) {
        private val databaseConfigs = ArrayList<DatabaseConfig>()

        fun database(databaseConfig: DatabaseConfig): Builder {
            databaseConfigs.add(databaseConfig)
            return this
        }

        fun build(): FlowConfig = FlowConfig(databaseConfigs.toList())
    }
}
