/*
 * Holds a form's ids, creator, name, content and state. A form can also be started from a schema's
 * content, and only the constructor fields count for equality.
 */
package com.norreto.bo

/**
 * A Form object
 */
data class Form (
         var id: Int = 0, var schema_id: Int = 0,
         var creator_id: String = "", var name: String = "", var content: String = "", var state: Int = 0
) {
    /**
     * This is kept out of equals and hashCode, so opening a form more often leaves its identity
     * unchanged.
     */
    var mOpenedCount: Int = 0

    /**
     * Every other field stays at its default, so the id is 0 and the name is empty.
     */
    constructor(schema: Schema) : this() {
        content = schema.content
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        return if (other is Form)
            id == other.id
                    && schema_id == other.schema_id
                    && creator_id == other.creator_id
                    && name == other.name
                    && content == other.content
                    && state == other.state
        else
            false
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + schema_id
        result = 31 * result + creator_id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + content.hashCode()
        return 31 * result + state
    }
}
