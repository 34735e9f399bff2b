/*
 * Login data: user id and full name from "user_id" and "full_name", a token, posts and document
 * groups.
 */
package com.norreto.bo.ws

import com.norreto.bo.Post
import com.google.gson.annotations.SerializedName

data class LoginResults(@SerializedName("user_id") val id: String, @SerializedName("full_name") val name : String, val token: String, val posts: List<Post>, val documents : List<DocumentItem>)
