// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.sql

enum class SQLiteType {
    TEXT,
    INTEGER
}
