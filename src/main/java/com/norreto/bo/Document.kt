package com.norreto.bo

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Document object
 */
@Parcelize
data class Document constructor(
        var id: Int = 0, var name: String = "", var description: String = "", var filename: String? = "",
        @SerializedName("document_category_id")
        var category_id: Int = 0
) : Parcelable {

    /**
     * @return filename that stored on local storage
     */
    fun getFileNameOnStorage(): String? {
        // Keeps only the text after the last slash. With no slash, lastIndexOf gives -1, so the
        // whole filename is returned; a null filename stays null.
        return filename?.substring(filename!!.lastIndexOf("/") + 1)
    }

    /**
     * Two documents are equal when their ids match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        // Only ids are compared; name, description, filename and category may differ.
        return (other as? Document)?.id == id
    }

    override fun hashCode(): Int {
        // Built from the id alone, as equals compares only ids.
        return id
    }
}
