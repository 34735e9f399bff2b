/*
 * Loads, filters and deletes saved Form rows through DBFlow, and turns the XML fields section of a
 * schema into Android views for editing or preview. It also writes edited elements back to field
 * XML and uploads forms in state 4 to the service. Two rendering paths exist. renderForm builds
 * the field classes and gives each submit field every built element. newRender builds element
 * classes into a RenderedForm, and the list extensions below check, flatten and serialize those
 * elements. Every renderer picks the step the same way: state 3, or state 2 when the schema does
 * not submit instantly, gives the second step, and any other state gives the first.
 */
package com.norreto.bl

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.norreto.R
import com.norreto.bc.Executor
import com.norreto.bc.ServiceConnector
import com.norreto.bo.Field
import com.norreto.bo.FieldType
import com.norreto.bo.Form
import com.norreto.bo.Form_Table
import com.norreto.bo.Schema
import com.norreto.bo.StepType
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.SubmitObject
import com.norreto.ui.MainActivity
import com.norreto.ui.elements.AutoCompleteElement
import com.norreto.ui.elements.AutoCompleteField
import com.norreto.ui.elements.BaseElement
import com.norreto.ui.elements.CloneElement
import com.norreto.ui.elements.CloneField
import com.norreto.ui.elements.DateElement
import com.norreto.ui.elements.DateField
import com.norreto.ui.elements.DateTimeElement
import com.norreto.ui.elements.DateTimeField
import com.norreto.ui.elements.Element
import com.norreto.ui.elements.FieldElement
import com.norreto.ui.elements.LongTextElement
import com.norreto.ui.elements.LongTextField
import com.norreto.ui.elements.PhotoElement
import com.norreto.ui.elements.PhotoField
import com.norreto.ui.elements.PreviewElement
import com.norreto.ui.elements.PreviewField
import com.norreto.ui.elements.RadioElement
import com.norreto.ui.elements.RadioField
import com.norreto.ui.elements.ShortTextElement
import com.norreto.ui.elements.ShortTextField
import com.norreto.ui.elements.SignatureElement
import com.norreto.ui.elements.SignatureField
import com.norreto.ui.elements.SubmitElement
import com.norreto.ui.elements.SubmitField
import com.norreto.ui.elements.TimeElement
import com.norreto.ui.elements.TimeField
import com.norreto.util.getAlbumStorageDir
import com.norreto.util.isConnected
import com.norreto.util.showAlertDialog
import com.norreto.util.showNoInternetDialog
import com.dbflow5.config.FlowManager
import com.dbflow5.query.SQLite
import com.google.gson.Gson
import okhttp3.MultipartBody
import java.io.File
import java.util.ArrayList
import java.util.Calendar

/**
 * Holds no state of its own. Every method reads its inputs from its arguments or from the
 * database.
 */
object FormManager {
    /**
     * Keeps forms whose state is below 2 when isInstSubmit is true, or below 4 otherwise, so with
     * false a form in state 3 is kept and one in state 4 is not. Each returned form gets
     * mOpenedCount set to the list size, so three matches each carry 3, and an empty list sets
     * nothing.
     */
    fun getAllFormsBySchemaId(schemaId: Int, isInstSubmit: Boolean): List<Form> {
        val list = SQLite.select()
                .from(Form::class)
                .where(Form_Table.schema_id.eq(schemaId))
                .and(Form_Table.state.lessThan(if (isInstSubmit) 2 else 4))
                .queryList(FlowManager.getDatabaseForTable(Form::class.java))
        list.forEach { it.mOpenedCount = list.size }
        return list
    }

    /**
     * Returns null when no row has this id.
     */
    fun getFormById(formId: Int): Form? {
        return SQLite.select()
                .from(Form::class)
                .where(Form_Table.id.eq(formId))
                .querySingle(FlowManager.getDatabaseForTable(Form::class.java))
    }

    /**
     * Matches the state exactly. submitForms calls it with 4 to find the forms waiting to be sent.
     */
    fun getFormsByState(formState: Int): List<Form> {
        return SQLite.select()
                .from(Form::class)
                .where(Form_Table.state.eq(formState))
                .queryList(FlowManager.getDatabaseForTable(Form::class.java))
    }

    /**
     * Queries every row with the id and deletes them one at a time through the model adapter. When
     * nothing matches, nothing happens.
     */
    fun deleteFormsById(formId: Int) {
        SQLite.select()
                .from(Form::class)
                .where(Form_Table.id.eq(formId))
                .queryList(FlowManager.getDatabaseForTable(Form::class.java))
                .forEach { form ->
                    FlowManager.getModelAdapter(Form::class.java).delete(form, FlowManager.getDatabaseForTable(Form::class.java))
                }
    }

    /**
     * Returns null when the content has no "<fields>". The text before the first "<fields>"
     * becomes the header, and each SubmitField receives it.
     */
    fun renderForm(schemaContent: String, schema: Schema, formId: Int, formState: Int, closeCallback: FormListener, activity: Activity): LinearLayout? {
        val step: Int
        val fields: List<Field>

        // When "<fields>" appears more than once, only the text between the first and second
        // occurrence is used as the body.
        val sections = schemaContent.split("<fields>")
        if (sections.size < 2) {
            return null
        }

        val (schemaHeader, schemaBody) = sections[0] to sections[1]

        val closingTag = "</fields>"
        val bodySections = schemaBody.split(closingTag)
        // When "</fields>" is missing, bodySections[0] is the whole rest of the body, and the
        // closing tag is still appended so the parser gets a closed section.
        val fieldsXml = "<fields>" + bodySections[0] + closingTag
        fields = FieldParserHelper.parse(fieldsXml)

        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val elements = ArrayList<BaseElement>()
        val submits = ArrayList<SubmitField>()

        // && binds tighter than ||. For example, state 2 with instSubmit false gives 2, state 2
        // with instSubmit true gives 1, state 3 always gives 2, and states 0, 1 and 4 give 1.
        step = if (formState == 2 && !schema.instSubmit || formState == 3) {
            2
        } else {
            1
        }

        for (field in fields) {
            field.currentStep = step
            // The when is used as a value, so it must cover every FieldType. A new type will not
            // compile until it gets a branch here.
            val elem: BaseElement = when (field.type) {
                FieldType.SHORT_TEXT -> ShortTextField(activity, field)
                FieldType.LONG_TEXT -> LongTextField(activity, field)
                FieldType.DATE -> DateField(activity, field)
                FieldType.TIME -> TimeField(activity, field)
                FieldType.DATETIME -> DateTimeField(activity, field)
                FieldType.RADIO -> RadioField(activity, field)
                FieldType.SIGNATURE -> SignatureField(field, activity)
                FieldType.PHOTO -> PhotoField(field, activity)
                FieldType.AUTOCOMPLETE -> AutoCompleteField(activity, field)
                FieldType.SUBMIT, FieldType.SAVE -> {
                    // The SAVE check is passed as a flag, so one class handles both buttons. Each
                    // one is also collected in submits so it can receive the element list after
                    // the loop.
                    val s = SubmitField(field, schemaHeader, schema.name, schema.id, formState, formId, schema.instSubmit,
                            field.type == FieldType.SAVE, closeCallback, activity)
                    submits.add(s)
                    s
                }
            }
            elements.add(elem)
            // LinearLayout.addView gives the child LinearLayout.LayoutParams when it has none.
            // Those params are MarginLayoutParams, so setMarginBottom must run after this call to
            // find params it can change.
            layout.addView(elem.getParentView())
            setMarginBottom(elem.getParentView())

            // A clone control is added only for clonable fields that are visible when the form is
            // built. It goes into the layout and the element list right after its source element.
            if (field.isClonable && field.currentlyVisible) {
                val cloneField = CloneField(activity, elem)
                layout.addView(cloneField.getParentView())
                setMarginBottom(cloneField.getParentView())
                elements.add(cloneField)
            }
        }

        // This runs after the loop so that each submit field also sees elements placed after it.
        // Each submit field gets the full list, which includes clone controls and all the submit
        // fields themselves.
        submits.forEach { it.mElements.addAll(elements) }

        return layout
    }

    /**
     * Writes one preview row per visible field that is not submit or save, in element order. A
     * CloneField contributes one row per clone. A null value is replaced with "" before the row is
     * built.
     */
    fun renderPreview(context: Context, elements: List<BaseElement>): LinearLayout {
        var f: Field
        val parent = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        for (elem in elements) {
            if (elem is CloneField) {
                for ((i, value) in elem.mCloneElements.withIndex()) {
                    // The !! throws when a clone entry or its content is null.
                    f = value!!.getFieldContent()!!
                    if (f.value == null) {
                        f.value = ""
                    }
                    // Only the last clone is marked clonable. For example, with three clones the
                    // one at index 2 gets isClonable set to true.
                    if (i == elem.mCloneElements.size - 1) {
                        f.isClonable = true
                    }
                    if (f.type != FieldType.SUBMIT && f.type != FieldType.SAVE && f.currentlyVisible) {
                        PreviewField(context, f).apply {
                            parent.addView(mParent)
                        }
                    }
                }
            } else {
                f = elem.getFieldContent()!!
                if (f.value == null) {
                    f.value = ""
                }
                if (f.type != FieldType.SUBMIT && f.type != FieldType.SAVE && f.currentlyVisible) {
                    PreviewField(context, f).apply {
                        parent.addView(mParent)
                    }
                }
            }
        }
        return parent
    }

    /**
     * Returns the header and the rebuilt "<fields>…</fields>" section, or two empty strings when
     * the content has no "<fields>". An unclosed section keeps the rest of the content, as in
     * renderForm.
     */
    private fun splitAsSchema(content: String): Pair<String, String> {
        val sections = content.split("<fields>")
        if (sections.size < 2) {
            return "" to ""
        }

        val (schemaHeader: String, schemaBody: String) = sections[0] to sections[1]
        val closingTag = "</fields>"
        val bodySections = schemaBody.split(closingTag)
        return schemaHeader to "<fields>${bodySections[0]}$closingTag"
    }

    /***
     * Builds the elements and their parent view for the schema, or returns null if it has no fields section
     */
    fun newRender(activity: MainActivity, schema: Schema, schemaContent: String, formState: Int, submitListener: SubmitElement.SubmitListener): RenderedForm? {
        val step: StepType
        // The header is blank when the content starts with "<fields>" or has only whitespace
        // before it, so that case also gives null.
        val (schemaHeader, schemaBody) = splitAsSchema(schemaContent)

        if (schemaHeader.isBlank() || schemaBody.isBlank()) {
            return null
        }

        val fields = FieldParserHelper.parse(schemaBody)

        val parent = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Same rule as renderForm, but as a StepType. Its numeric step is stored on each field
        // before its element is built.
        step = if (formState == 2 && !schema.instSubmit || formState == 3) {
            StepType.SECOND
        } else {
            StepType.FIRST
        }

        // One element per field in schema order, each given the same parent. The when must cover
        // every FieldType because its value is assigned.
        val elements = fields.map { field ->
            field.currentStep = step.step
            val element: FieldElement<*> = when (field.type) {
                FieldType.SHORT_TEXT -> ShortTextElement(activity, parent, field)
                FieldType.LONG_TEXT -> LongTextElement(activity, parent, field)
                FieldType.DATE -> DateElement(activity, parent, field)
                FieldType.TIME -> TimeElement(activity, parent, field)
                FieldType.DATETIME -> DateTimeElement(activity, parent, field)
                FieldType.RADIO -> RadioElement(activity, parent, field)
                FieldType.SIGNATURE -> SignatureElement(activity, parent, field)
                FieldType.PHOTO -> PhotoElement(activity, parent, field)
                FieldType.AUTOCOMPLETE -> AutoCompleteElement(activity, parent, field)
                FieldType.SUBMIT, FieldType.SAVE -> SubmitElement(activity, parent, field, submitListener)
            }
            element
        }

        // The step travels with the elements so the caller can pass it to getStringRepresentation.
        return RenderedForm(elements, parent, step)
    }

    /**
     * Parses each string in the list as field XML and returns a Preview. Its name joins the
     * display values of title fields with ", ", so titles "A" and "B" give "A, B", and the name is
     * empty when no field is a title.
     */
    fun renderPreview2(
            context: Context, fields: List<String>,
            formState: Int, instSubmit: Boolean
    ): Preview {
        val name = StringBuilder()
        val parsed = FieldParserHelper.parse(fields)
        val preview = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Same step rule as the renderers. For example, state 2 with instSubmit false gives 2.
        val currentStep = if (formState == 2 && !instSubmit || formState == 3) 2 else 1

        parsed.forEach { field ->
            field.currentStep = currentStep
            if (field.isTitle) {
                if (name.isNotEmpty()) {
                    name.append(", ")
                }

                name.append(field.displayValue)
            }
            // Every parsed field is passed to PreviewElement. No type or visibility filter is
            // applied here.
            preview.addView(PreviewElement(context, preview, field).view)
        }
        return Preview(name.toString(), preview)
    }

    /**
     * Tries to send each form in state 4. While there is no connection, a form stays in the
     * database, and a dialog appears only when showError is true. A failed call always shows the
     * generic error dialog.
     */
    fun submitForms(context: Context, showError: Boolean = false) {
        val allFormList = ArrayList<Form>()
        // The forms are read once at the start. The loop works on this snapshot while successful
        // calls delete rows.
        allFormList.addAll(getFormsByState(4))

        for (form in allFormList) {
            //split headers and body of the forms
            val sections = form.content.split("<fields>")
            // The content must contain "<fields>", or sections[1] throws and the remaining forms in
            // this call are not sent. Without "</fields>", the whole rest of the content is taken
            // as the body.
            val schemaBody = "<fields>" + sections[1].split("</fields>")[0] + "</fields>"
            val fields = FieldParserHelper.parse(schemaBody)

            //get all images
            val parts = ArrayList<MultipartBody.Part>()
            val filesToRemove = ArrayList<String>()
            for (field in fields) {
                // A photo or signature value is taken as a file name. It becomes an upload part,
                // and after success it is deleted from the album directory.
                if ((field.type == FieldType.PHOTO || field.type == FieldType.SIGNATURE) && !field.value.isEmpty()) {
                    parts.add(ServiceConnector.prepareFilePart(field.value))
                    filesToRemove.add(field.value)
                }
            }

            //strip the value tags from the form content
            form.content = form.content.replace("<value>", "")
            form.content = form.content.replace("</value>", "")

            //create json object out of form
            val submitObject = SubmitObject(form.content)
            // The request is wrapped with the method name "submit", turned into JSON with Gson,
            // and sent as a string part next to the file parts.
            val submit = CallObject("submit", submitObject)
            val formJson = ServiceConnector.createPartFromString(Gson().toJson(submit))

            if (isConnected(context)) {
                // On success the row is deleted by id, and then each collected file under the
                // album directory. On failure the row and files stay, so a later call retries
                // them.
                Executor.launchService(ServiceConnector.instance.submitForm(formJson, parts))
                        .success {
                            deleteFormsById(form.id)
                            for (f in filesToRemove) {
                                val file = File(getAlbumStorageDir(), f)
                                file.delete()
                            }
                        }
                        .failure { ex ->
                            ex.printStackTrace()
                            showAlertDialog(context, context.getString(R.string.error_unknown))
                        }
            } else if (showError) {
                showNoInternetDialog(context)
            }
        }
    }

    /**
     * Sets a bottom margin of 25 pixels, because MarginLayoutParams margins are in pixels. Nothing
     * happens when the view has no params or they are not MarginLayoutParams. Setting layoutParams
     * again makes the view lay itself out with the new margin.
     */
    fun setMarginBottom(v: View) {
        val params = v.layoutParams
        (params as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = 25
            v.layoutParams = params
        }
    }

    /**
     * Expands each CloneElement into its clones and marks the last clone clonable. Each
     * FieldElement is kept as is. The two checks are separate, so an element that is both
     * contributes its clones and then itself.
     */
    @Suppress("UNCHECKED_CAST")
    val List<Element<*>>.flatten: List<FieldElement<*>>
        get() {
            val result = ArrayList<FieldElement<*>>()
            forEach {
                if (it is CloneElement<*>) {
                    for (j in it.cloneElements) {
                        if (j == it.cloneElements.last()) {
                            j.field.isClonable = true
                        }
                        result.add(j)
                    }
                }

                if (it is FieldElement<*>) {
                    result.add(it)
                }
            }

            return result
        }

    @Suppress("UNCHECKED_CAST")
    fun List<Element<*>>.isBusy(): Boolean {
        var busy = false
        forEach {
            if (it is CloneElement<*> && it.cloneElements.any { it.field.isBusy }) {
                busy = true
                return@forEach
            }

            if (it is FieldElement<*> && it.field.isBusy) {
                busy = true
                return@forEach
            }
        }

        return busy
    }

    /**
     * Lists the names of fields that are required, visible and empty, each preceded by "\r\n". For
     * example, missing A and B give "\r\nA\r\nB", and the result is empty when nothing is missing.
     */
    fun List<Element<*>>.missingList(): String {
        val sb = StringBuilder()
        for (element in this) {
            if (element is CloneElement<*>) {
                for (it in element.cloneElements) {
                    if (it.field.isRequired && it.field.value.isEmpty() && it.field.currentlyVisible) {
                        sb.append("\r\n${it.field.fieldName}")
                    }
                }
                // For a clone element only its clones are checked, never the element itself.
                continue
            }

            if (element !is FieldElement<*>) continue
            if (element.field.isRequired && element.field.value.isEmpty() && element.field.currentlyVisible) {
                sb.append("\r\n${element.field.fieldName}")
            }
        }

        return sb.toString()
    }

    /**
     * Joins the field XML of every element and builds a title from the title fields, joined with
     * ", ". This clone branch has no continue, so an element that is both a clone element and a
     * field element is written after its clones.
     */
    fun List<Element<*>>.getStringRepresentation(step: StepType): ElementsRepresentation {
        val fields = StringBuilder()
        val name = StringBuilder()

        for (i in this) {
            if (i is CloneElement<*>) {
                for (j in i.cloneElements) {
                    // The last clone is set clonable before it is written, so its is_cloneable
                    // attribute becomes 1.
                    if (j == i.cloneElements.last()) {
                        j.field.isClonable = true
                    }
                    fields.append(j.getStringRepresentation(step))
                    if (j.field.isTitle) {
                        if (name.isNotEmpty()) {
                            name.append(", ")
                        }
                        name.append(j.field.displayValue)
                    }
                }
            }
            if (i !is FieldElement<*>) {
                continue
            }

            fields.append(i.getStringRepresentation(step))
            if (i.field.isTitle) {
                if (name.isNotEmpty()) {
                    name.append(", ")
                }
                name.append(i.field.displayValue)
            }
        }

        return ElementsRepresentation(name.toString(), fields.toString())
    }

    /**
     * The list version above calls this once per element, in order. It returns the same XML as
     * stringRepresentation, after the optional autofill overwrite.
     */
    fun FieldElement<*>.getStringRepresentation(step: StepType): String {
        // Read-only autofill fields belonging to the current step, or to BOTH, are overwritten
        // with the current clock before serializing. Date and DateTime get epoch seconds. For
        // example, 1700000000123 ms becomes "1700000000".
        if (field.autoFill && field.isReadonly && (field.step == step || field.step == StepType.BOTH)) {
            // Calendar.getInstance uses the default time zone, so the hour and minute below are
            // local time.
            val cal = Calendar.getInstance()
            if (this is DateElement) {
                field.value = (cal.timeInMillis / 1000).toString()
            } else if (this is DateTimeElement) {
                field.value = (cal.timeInMillis / 1000).toString()
            } else if (this is TimeElement) {
                // This stores seconds since midnight, as TimeElement reads it. For example, 14:30
                // gives 14*3600 + 30*60 = 52200.
                field.value = ((cal[Calendar.HOUR_OF_DAY] * 60 * 60) + (cal[Calendar.MINUTE] * 60)).toString()
            }
        }
        return stringRepresentation
    }

    /**
     * Builds one <field> element from the content of getFieldContent(). Only the name,
     * default_value, value and suggestions are HTML-encoded. The id, type, visibility and step
     * literals are written as they are.
     */
    val FieldElement<*>.stringRepresentation: String
        get() {
            return getFieldContent().run {
                // Boolean attributes are written as 1 or 0. The name, default_value, value and
                // suggestions are HTML-encoded.
                val sb = StringBuilder("<field field_id=\"${this.id}\" ")
                        .append("name=\"${TextUtils.htmlEncode(this.fieldName)}\" ")
                        .append("type=\"${this.type.literal}\" ")
                        .append("readonly=\"${if (this.isReadonly) 1 else 0}\" ")
                        .append("autofill=\"${if (this.autoFill) 1 else 0}\" ")
                        .append("default_value=\"${TextUtils.htmlEncode(this.defaultValue)}\" ")
                        .append("required=\"${if (this.isRequired) 1 else 0}\" ")
                        .append("is_visible=\"${this.visibility.literal}\" ")
                        .append("step=\"${this.step.literal}\" ")
                        .append("is_title=\"${if (this.isTitle) 1 else 0}\" ")
                        .append("is_cloneable=\"${if (!this.isClonable) 0 else 1}\"")
                        .append("><value>${TextUtils.htmlEncode(this.value)}</value>")
                // The suggestions block is written only when there are suggestions: the parser
                // can't read an empty "<suggestions></suggestions>".
                val suggests = if (this.suggests.values.isEmpty()) "" else this.suggests.values.joinToString(prefix = "<suggestions>", postfix = "</suggestions>",
                        separator = "", transform = { "<suggest>${TextUtils.htmlEncode(it)}</suggest>" })
                sb.append(suggests)

                sb.append("</field>")
                sb.toString()
            }
        }

    /**
     * name holds the joined title values, and content holds the concatenated <field> XML.
     */
    data class ElementsRepresentation(val name: String, val content: String)

    /**
     * Holds the elements in schema order, the container they were built with, and the step the
     * form was rendered for.
     */
    data class RenderedForm(
            val elements: List<Element<*>>,
            val view: ViewGroup,
            val step: StepType
    )

    /**
     * name holds the joined title values, and preview holds the container with one view per parsed
     * field.
     */
    data class Preview(val name: String, val preview: ViewGroup)
}
