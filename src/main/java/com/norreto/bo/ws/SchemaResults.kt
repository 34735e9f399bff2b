/*
 * Pairs schema entries with document items returned together in one result.
 */
package com.norreto.bo.ws

data class SchemaResults(
    val schemas : List<SchemaItem>,
    val documents: List<DocumentItem>
)
