/*
 * Holds one schema entry as a single string in schema results.
 */
package com.norreto.bo.ws

data class SchemaItem(
    val schema :String)
