// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.query.property

import com.dbflow5.StringUtils
import com.dbflow5.query.Operator

/** A typed column of the table of model class table; its conditions bind their value as a parameter. */
class Property<T>(val table: Class<*>, columnName: String) : IProperty {
    override val nameAsQuoted: String = StringUtils.quoteIfNeeded(columnName)

    fun eq(value: T): Operator = Operator(nameAsQuoted, "=", value)

    fun lessThan(value: T): Operator = Operator(nameAsQuoted, "<", value)
}
