/*
 * Models a parcelable post whose id and name are both used for equality and hashing.
 */
package com.norreto.bo

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing and reading for the two constructor properties.
 */
@Parcelize
data class Post(val id: String, val name: String) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other is Post) {
            return id == other.id
                    && name == other.name
        }
        return false
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
