/*
 * Groups documents under a title, and two groups are equal when their titles match and their item
 * lists hold equal documents in the same order.
 */
package com.norreto.bo

/**
 * A titled group of Documents
 */
data class DocumentGroup(val title: String, val items: MutableList<Document>) {
    fun getItemCount(): Int {
        return items.size
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        return if (other is DocumentGroup)
            title == other.title
                    && items == other.items
        else
            false
    }

    override fun hashCode(): Int {
        // Mixes the title and list hashes, so equal groups hash alike.
        var result = title.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }
}
