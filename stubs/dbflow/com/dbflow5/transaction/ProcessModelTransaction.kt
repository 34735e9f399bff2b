// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.transaction

import com.dbflow5.database.DatabaseWrapper

/** Runs processModel on each model, all in one database transaction. */
class ProcessModelTransaction<T>(private val models: List<T>, private val processModel: ProcessModel<T>) {

    fun interface ProcessModel<T> {
        fun processModel(model: T, wrapper: DatabaseWrapper)
    }

    /** Commits if every model was processed; an exception rolls all of them back and is rethrown. */
    fun execute(wrapper: DatabaseWrapper) {
        wrapper.beginTransaction()
        try {
            for (model in models) processModel.processModel(model, wrapper)
            wrapper.setTransactionSuccessful()
        } finally {
            wrapper.endTransaction()
        }
    }

    class Builder<T>(private val processModel: ProcessModel<T>) {
        private val models = ArrayList<T>()

        fun addAll(models: Collection<T>): Builder<T> {
            this.models.addAll(models)
            return this
        }

        fun build(): ProcessModelTransaction<T> = ProcessModelTransaction(models.toList(), processModel)
    }
}
