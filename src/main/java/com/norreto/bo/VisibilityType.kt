/*
 * Maps a literal, ignoring its case, to a visibility kind; unmatched text gives VISIBLE.
 */
package com.norreto.bo

enum class VisibilityType(val literal : String){
    VISIBLE("visible"), HIDDEN("hidden"), FIRST("first"), SECOND("second");

    companion object {
        fun find(literal : String) = values().firstOrNull { it.literal == literal.toLowerCase() } ?: VISIBLE
    }
}
