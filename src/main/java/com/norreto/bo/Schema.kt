/*
 * Parcelable, Gson-mapped schema record whose custom companion Parceler writes six values, and
 * whose secondary constructor reads them back in the same order. This keeps mOpenedCount, which
 * the primary constructor lacks, across a parcel round trip. Any field added to one side must be
 * added to the other at the same position.
 */
package com.norreto.bo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Schema(@SerializedName("@id") var id: Int = 0,
                  var post_id: String = "",
                  @SerializedName("@name") var name: String = "",
                  @SerializedName("@inst_submit") var inst_submit: String = "",
                  var content : String = "") : Parcelable{

    /**
     * Declared outside the primary constructor, so equals, hashCode, toString and copy ignore it,
     * and a copy starts at 0.
     */
    var mOpenedCount : Int = 0

    /**
     * Reads the values in the order write puts them: id, four strings, then the count; a null
     * string becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
        ) {
        mOpenedCount = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True only when inst_submit is exactly "1"; "true" or " 1" give false.
     */
    val instSubmit get() = inst_submit=="1"

    // Custom parceler so that mOpenedCount, which is outside the primary constructor, is kept
    companion object : Parceler<Schema> {
        override fun Schema.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(post_id)
            parcel.writeString(name)
            parcel.writeString(inst_submit)
            parcel.writeString(content)
            parcel.writeInt(mOpenedCount)
        }

        override fun create(parcel: Parcel): Schema {
            return Schema(parcel)
        }
    }

}
