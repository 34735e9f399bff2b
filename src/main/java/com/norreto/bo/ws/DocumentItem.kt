/*
 * Pairs one document category with its documents, read from the JSON keys "DocumentCategory" and
 * "Document".
 */
package com.norreto.bo.ws

import com.norreto.bo.Document
import com.norreto.bo.DocumentCategory
import com.google.gson.annotations.SerializedName

data class DocumentItem(@SerializedName("DocumentCategory") val category: DocumentCategory, @SerializedName("Document") val documents : List<Document> )
