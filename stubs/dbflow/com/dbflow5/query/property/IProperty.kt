// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.query.property

/** A column of a table. */
interface IProperty {
    /** The column name, quoted with backticks. */
    val nameAsQuoted: String
}
