/*
 * Turns XML describing form fields into Field objects using GsonXml. Both parse overloads first
 * read the XML into private ParseField records, which mirror the XML as strings, and toField then
 * converts each record into a typed Field. One lazily built parser is shared by both overloads.
 * The list overload reads one whole document as a list of fields, while the other parses each
 * string as a single field.
 */
package com.norreto.bl

import com.norreto.bo.Field
import com.norreto.bo.FieldType
import com.norreto.bo.StepType
import com.norreto.bo.VisibilityType
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.stanfy.gsonxml.GsonXml
import com.stanfy.gsonxml.GsonXmlBuilder
import org.xmlpull.v1.XmlPullParserFactory
import java.lang.reflect.Type

object FieldParserHelper {

    /**
     * Built on first use and then reused; the creator lambda asks XmlPullParserFactory for a new
     * pull parser whenever GsonXml needs one.
     */
    private val parser: GsonXml by lazy {
        GsonXmlBuilder()
            .setSameNameLists(true)
            .setPrimitiveArrays(true)
            .setXmlParserCreator {
                XmlPullParserFactory.newInstance().newPullParser()
            }
            .create()
    }

    /**
     * A new TypeToken is made on each read; the anonymous subclass keeps the List<ParseField>
     * element type, which a plain class literal would lose.
     */
    private val typeToken: Type get() = object : TypeToken<List<ParseField>>() {}.type

    /**
     * The whole document yields all fields.
     */
    fun parse(xml: String): List<Field> {
        return parser.fromXml<List<ParseField>>(xml, typeToken).map { toField(it) }
    }

    /**
     * Returns one Field per input string in the same order, so an empty list gives an empty
     * result.
     */
    fun parse(xmls: List<String>): List<Field> {
        return xmls.map { toField(parser.fromXml(it, ParseField::class.java)) }
    }

    /**
     * Only the exact string "1" makes a flag true, so "0", "true" or "yes" all give false; a
     * missing value becomes "" and missing suggestions become a new AutoSuggestValue.
     */
    private fun toField(parseField: ParseField): Field {
        return Field(
            parseField.id,
            parseField.name,
            FieldType.find(parseField.type),
            parseField.readonly == "1",
            parseField.autofill == "1",
            parseField.defaultValue,
            parseField.required == "1",
            VisibilityType.find(parseField.visibility),
            StepType.find(parseField.step),
            parseField.isTitle == "1",
            parseField.isCloneable == "1",
            parseField.value ?: "",
            parseField.suggests ?: Field.AutoSuggestValue()
        )
    }

    /**
     * Names starting with "@" read XML attributes of the field element; value and suggestions read
     * child elements.
     */
    private data class ParseField(
        @SerializedName("@field_id")
        val id: Int,
        @SerializedName("@name")
        val name: String,
        @SerializedName("@type")
        val type: String,
        @SerializedName("@readonly")
        val readonly: String,
        @SerializedName("@autofill")
        val autofill: String,
        @SerializedName("@default_value")
        val defaultValue: String,
        @SerializedName("@required")
        val required: String,
        @SerializedName("@is_visible")
        val visibility: String,
        @SerializedName("@step")
        val step: String,
        @SerializedName("@is_title")
        val isTitle: String,
        @SerializedName("@is_cloneable")
        var isCloneable: String,
        @SerializedName("value")
        val value: String?,
        @SerializedName("suggestions")
        val suggests: Field.AutoSuggestValue?
    )

}
