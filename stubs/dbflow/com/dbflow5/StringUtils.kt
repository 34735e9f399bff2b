// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5

object StringUtils {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()

    /** Wraps a column or table name in backticks unless it already is. */
    @JvmStatic
    fun quoteIfNeeded(name: String): String =
        if (name.startsWith("`") && name.endsWith("`") && name.length > 1) name else "`$name`"
}
