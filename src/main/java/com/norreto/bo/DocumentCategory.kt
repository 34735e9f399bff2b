/*
 * Models a document category as an id and a name, compared and hashed by both fields.
 */
package com.norreto.bo

/**
 * A DocumentCategory object
 */
data class DocumentCategory(var id: Int = 0, var name: String = "") {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other is DocumentCategory) {
            return id == other.id
                    && name == other.name
        }
        return false
    }

    override fun hashCode(): Int {
        // Combines the id with the name's hash using multiplier 31, matching the fields that
        // equals compares.
        var result = id
        result = 31 * result + name.hashCode()
        return result
    }
}
