/*
 * Maps the text literals for field types to enum constants.
 */
package com.norreto.bo

enum class FieldType(val literal: String) {
    SHORT_TEXT("short_text"),
    LONG_TEXT("long_text"),
    DATE("date"),
    DATETIME("datetime"),
    TIME("time"),
    PHOTO("photo"),
    SIGNATURE("signature"),
    RADIO("radio"),
    AUTOCOMPLETE("autocomplete"),
    SUBMIT("submit"),
    SAVE("save");

    companion object {
        /**
         * Matches against the lowercased literal, so unknown text such as "dropdown" falls back to
         * SHORT_TEXT instead of failing.
         */
        fun find(literal: String) =
                FieldType.values().firstOrNull { it.literal == literal.toLowerCase() }
                        ?: SHORT_TEXT
    }
}
