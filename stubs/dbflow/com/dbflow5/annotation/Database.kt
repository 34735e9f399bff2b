// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.annotation

/** Marks the project's database class; version is the schema version the database is opened at. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Database(val version: Int)
