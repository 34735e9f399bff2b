/*
 * Response whose result holds schema and document lists, extending BaseResponse.
 */
package com.norreto.bo.ws

data class SchemaResponse(
    val result: SchemaResults
):BaseResponse()
