/*
 * Submission body pairing a form string with token, post id and two user ids; any field not passed
 * defaults to the UserManager value current when the object is built.
 */
package com.norreto.bo.ws

import com.norreto.bl.UserManager
import com.google.gson.annotations.SerializedName

data class SubmitObject(
    @SerializedName("form")
    val form:String,
    @SerializedName("token")
    val token:String = UserManager.token,
    @SerializedName("post_id")
    val postId:String = UserManager.postId,
    @SerializedName("creation_user_id")
    val creationUser:String = UserManager.id,
    @SerializedName("submitter_user_id")
    val submitterUser:String = UserManager.id
)
