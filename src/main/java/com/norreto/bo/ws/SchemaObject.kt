/*
 * Request body carrying a token and post id, both defaulted from UserManager values read when the
 * object is built.
 */
package com.norreto.bo.ws

import com.norreto.bl.UserManager
import com.google.gson.annotations.SerializedName

data class SchemaObject(
    val token: String = UserManager.token,
    @SerializedName("post_id")
    val postId:String = UserManager.postId
)
