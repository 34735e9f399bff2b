/*
 * Maps a literal, ignoring its case, to a step kind and its number; unmatched text gives BOTH.
 */
package com.norreto.bo

enum class StepType(val literal : String, val step : Int){
    FIRST("first", 1), SECOND("second", 2), BOTH("both", 0);

    companion object {
        fun find(literal : String) = values().firstOrNull { it.literal == literal.toLowerCase() } ?: BOTH
    }
}
