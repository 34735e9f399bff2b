/*
 * Robolectric tests of the form flow, starting from the schema screen of a signed-in user. They
 * cover new forms rendered from a schema, saving, the preview dialog, submitting in one or two
 * steps, and uploading to BackendServer together with the photo and signature files. Helpers act
 * for the user and for the outside activities: they open a schema, find fields by button text or
 * hint, accept the preview, and answer the camera and signature intents with results built by
 * hand. storeForm writes forms straight into the database and storedForms reads them back across
 * states 0 to 4, so tests can check the stored state after each action. The last two tests build
 * fields and a renderer directly, without the screens.
 */
package com.norreto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dbflow5.config.FlowManager
import com.norreto.backend.BackendServer
import com.norreto.bl.FormManager
import com.norreto.bl.SchemaManager
import com.norreto.bo.Field
import com.norreto.bo.FieldType
import com.norreto.bo.Form
import com.norreto.bo.Schema
import com.norreto.bo.StepType
import com.norreto.bo.VisibilityType
import com.norreto.ui.MainActivity
import com.norreto.ui.SignatureActivity
import com.norreto.ui.elements.AutoCompleteField
import com.norreto.ui.elements.DateElement
import com.norreto.ui.elements.DateField
import com.norreto.ui.elements.DateTimeElement
import com.norreto.ui.elements.DateTimeField
import com.norreto.ui.elements.LongTextField
import com.norreto.ui.elements.PhotoElement
import com.norreto.ui.elements.PhotoField
import com.norreto.ui.elements.PreviewField
import com.norreto.ui.elements.RadioField
import com.norreto.ui.elements.ShortTextElement
import com.norreto.ui.elements.ShortTextField
import com.norreto.ui.elements.SignatureElement
import com.norreto.ui.elements.SignatureField
import com.norreto.ui.elements.SubmitElement
import com.norreto.ui.elements.TimeElement
import com.norreto.ui.elements.TimeField
import com.norreto.ui.fragment.FormFragment
import com.norreto.ui.fragment.ListFragment
import com.norreto.ui.fragment.PreviewFragment
import com.norreto.ui.fragment.SchemaFragment
import com.norreto.util.getAlbumStorageDir
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_signature.*
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.fragment_preview.*
import kotlinx.android.synthetic.main.fragment_schema.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

/**
 * Helpers pick fields by position or by name in the form layout, so the indices and names used
 * here follow the field order of the two schemas listed after sign-in.
 */
class FormTest : AppTest() {

    /**
     * Signs in as anna, runs [before], and opens the schema screen of "Site inspection" (0) or "Incident report" (1);
     * [opened] runs as soon as the screen is shown, before its forms are loaded.
     */
    private fun openSchema(index: Int, before: () -> Unit = {}, opened: MainActivity.() -> Unit = {}): MainActivity {
        val main = startApp().signedIn("anna", "anna123")
        before()
        // Lays the schema list out, so that the row at index exists as a child view.
        main.rv_list.texts(R.id.tv_listitem_schema_name)
        main.rv_list.getChildAt(index).performClick()
        // Runs the fragment transaction now, so the schema screen's views exist when opened runs,
        // before the main looper idles and the forms arrive.
        main.supportFragmentManager.executePendingTransactions()
        main.opened()
        waitFor("schema screen") { main.screen is SchemaFragment }
        return main
    }

    private fun MainActivity.form(): LinearLayout {
        waitFor("form") { screen is FormFragment }
        // The scroll view holds one LinearLayout with one child view per rendered field, in schema
        // order, followed by the buttons; tests index straight into it.
        return screen!!.requireView().findViewById<ScrollView>(R.id.sv_form)!!.getChildAt(0) as LinearLayout
    }

    private fun MainActivity.newForm(): LinearLayout {
        // On the schema screen this button starts a new form; on the form screen the same button
        // leads back, as the stored-forms test shows.
        tv_main_bottom_right.performClick()
        return form()
    }

    private val LinearLayout.views get() = (0 until childCount).map { getChildAt(it) }
    /**
     * Both lookups take the first match by button text or input hint, and they throw when there is
     * none, which fails the test.
     */
    private fun LinearLayout.button(name: String) = views.filterIsInstance<Button>().first { it.text == name }
    private fun LinearLayout.text(hint: String) = views.filterIsInstance<EditText>().first { it.hint == hint }

    private fun storeForm(name: String, schemaId: Int, state: Int) {
        // Copies the schema content stored after sign-in and writes the name into its first empty
        // value, which later shows in the Inspector field. For example, storeForm("Beta", 101, 1)
        // stores a form of schema 101 in state 1 containing <value>Beta</value>.
        val schema = SchemaManager.getAllSchemaByPostId().first { it.id == schemaId }
        val content = schema.content.replaceFirst("<value></value>", "<value>$name</value>")
        // Saves through the model adapter directly, so the form exists before the schema screen
        // loads, without passing through the UI.
        FlowManager.getModelAdapter(Form::class.java).save(
            Form(schema_id = schemaId, name = name, content = content, state = state), FlowManager.getDatabaseForTable(Form::class.java))
    }

    /**
     * A form in any state outside 0 to 4 would be missing from this list.
     */
    private fun storedForms() = FormManager.getFormsByState(0) + FormManager.getFormsByState(1) +
        FormManager.getFormsByState(2) + FormManager.getFormsByState(3) + FormManager.getFormsByState(4)

    /** Accepts the preview dialog that the submit button opened. */
    private fun MainActivity.accept() {
        waitFor("preview") { supportFragmentManager.findFragmentByTag("dialog") is PreviewFragment }
        (supportFragmentManager.findFragmentByTag("dialog") as PreviewFragment).tv_preview_accept.performClick()
        // Runs the work posted by the click, so that the alert it shows can be read right after.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Plays the camera: writes a JPG where the photo field's intent asks for it, and answers OK. */
    private fun MainActivity.takePhoto(form: LinearLayout): Uri {
        (form.views.first { it is RelativeLayout && it.findViewById<View>(R.id.btn_photo_button) != null } as RelativeLayout)
            .findViewById<Button>(R.id.btn_photo_button)!!.performClick()
        // The photo field must have started an activity for a result, with ACTION_IMAGE_CAPTURE
        // and an EXTRA_OUTPUT Uri.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes an 8 by 8 JPEG in the album folder, named by the Uri's last path segment, as the
        // camera would fill the output; the photo test later finds that same name stored as the
        // field's value.
        File(getAlbumStorageDir(), uri.lastPathSegment!!).outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A camera writing to EXTRA_OUTPUT returns no data intent, so the result carries only
        // RESULT_OK and null.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, null)
        return uri
    }

    /** Opens the signature screen from the field, draws a stroke, saves, and hands its result back. */
    private fun MainActivity.sign(form: LinearLayout): SignatureActivity {
        (form.views.first { it is RelativeLayout && it.findViewById<View>(R.id.btn_signature_button) != null } as RelativeLayout)
            .findViewById<Button>(R.id.btn_signature_button)!!.performClick()
        val started = shadowOf(this).nextStartedActivityForResult
        // The signature screen is built from the very intent the field sent, so it gets the same
        // extras.
        val pad = Robolectric.buildActivity(SignatureActivity::class.java, started.intent).setup().get()
        val t = SystemClock.uptimeMillis()
        // Draws one diagonal stroke: down at (10, 10), moves to (60, 60) and (120, 120), and up at
        // (150, 150), each event 20 ms after the one before, so the pad has something to save.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 150f)
            .forEachIndexed { i, (action, x) ->
                pad.sp_signature_signature_pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, x, 0))
            }
        pad.btn_signature_save.performClick()
        val result = shadowOf(pad)
        // Hands the pad's result code and intent back to MainActivity, as the system would once
        // the pad finishes.
        shadowOf(this).receiveResult(started.intent, result.resultCode, result.resultIntent)
        return pad
    }

    @Test
    fun aNewFormRendersEveryFieldTypeWithItsStepRulesClonesAndSaves() {
        val main = openSchema(0)
        val form = main.newForm()
        // Classifies each field view. AutoCompleteTextView is tested before EditText because it is
        // an EditText too, and the other layouts are told apart by the id of a child view.
        val kinds = form.views.map {
            val kind = when (it) {
                is AutoCompleteTextView -> "suggest"
                is EditText -> "text"
                is Button -> "button"
                is RelativeLayout -> if (it.findViewById<View>(R.id.iv_photo) != null) "photo" else "signature"
                else -> listOf(R.id.tv_date_fieldname, R.id.tv_time_fieldname, R.id.ll_clone_panel, R.id.tv_radio_fieldname, R.id.tv_datetime_fieldname)
                    .zip(listOf("date", "time", "clone", "radio", "datetime")).first { (id, _) -> it.findViewById<View>(id) != null }.second
            }
            // Hidden views are put in parentheses, so kind and visibility are checked in a single
            // list.
            if (it.visibility == View.VISIBLE) kind else "($kind)"
        }
        // step first is shown, hidden and step second fields are not
        assertEquals(listOf("text", "suggest", "date", "time", "text", "clone", "radio", "text", "photo", "signature", "datetime",
            "(text)", "(date)", "(text)", "(signature)", "button", "button"), kinds)
        // The autocomplete field offers three suggestions.
        assertEquals(3, (form.views[1] as AutoCompleteTextView).adapter.count)
        // The date-time field at index 10 is read-only and shows its read-only icon.
        assertEquals(View.VISIBLE, form.views[10].findViewById<View>(R.id.iv_datetime_readonly)!!.visibility)

        val clones = form.views[5].findViewById<LinearLayout>(R.id.ll_clone_panel)!!
        // Two adds make two clone rows and one remove leaves one; the remaining row is then
        // filled, so its value must appear in the saved content.
        repeat(2) { form.views[5].findViewById<Button>(R.id.btn_clone_add)!!.performClick() }
        assertEquals(2, clones.childCount)
        form.views[5].findViewById<Button>(R.id.btn_clone_remove)!!.performClick()
        assertEquals(1, clones.childCount)
        (clones.getChildAt(0) as EditText).setText("Second crack")

        form.text("Inspector").setText("Ann")
        // the read-only clock is stamped when saved
        Thread.sleep(1100)
        // The sleep moves now at least one whole second past the render, so a stamp taken at
        // render time would fall below now. For example, a render at 1000.9 s gives 1000, while
        // now is then at least 1002.
        val now = System.currentTimeMillis() / 1000
        form.button("Save").performClick()
        // Saving shows the info_detail_save alert and returns to the schema screen, where the form
        // is listed under its Inspector value.
        assertEquals(context.getString(R.string.info_detail_save), alertMessage())
        waitFor("schema screen") { main.screen is SchemaFragment && main.rv_schema.adapter!!.itemCount == 1 }
        assertEquals(listOf("Ann"), main.rv_schema.texts(R.id.tv_listitem_form_name))
        val saved = storedForms().single()
        // A form saved from the new-form screen is stored in state 1.
        assertEquals(1, saved.state)
        assertTrue(saved.content, saved.content.contains("<value>Ann</value>") && saved.content.contains("<value>Second crack</value>"))
        // Reads the digits of the value of the field named Recorded at in the stored XML.
        val stamp = Regex("name=\"Recorded at\"[^>]*><value>(\\d+)<").find(saved.content)!!.groupValues[1].toLong()
        assertTrue("$stamp < $now", stamp >= now)
    }

    @Test
    fun theSchemaScreenListsSearchesAndOpensStoredForms() {
        // Stores three forms of schema 101 in states 0, 1 and 3, and one of schema 102 that this
        // screen must not list.
        val main = openSchema(0, {
            storeForm("Alpha", 101, 0)
            storeForm("Beta", 101, 1)
            storeForm("Alpine", 101, 3)
            storeForm("Gamma", 102, 0)
        }) {
            // typed before the forms are loaded
            et_schema_search.setText("alp")
            // Clearing the search before the forms arrive must still leave the whole list once
            // they load.
            et_schema_search.setText("")
        }
        waitFor("forms") { main.rv_schema.adapter!!.itemCount == 3 }
        // States 0, 1 and 3 are all listed in the order they were stored, and the counter shows 3.
        assertEquals(listOf("Alpha", "Beta", "Alpine"), main.rv_schema.texts(R.id.tv_listitem_form_name))
        assertEquals("3", main.tv_schema_opened_count.text.toString())
        // The search ignores case: alp finds Alpha and Alpine but not Beta.
        main.et_schema_search.setText("alp")
        assertEquals(listOf("Alpha", "Alpine"), main.rv_schema.texts(R.id.tv_listitem_form_name))
        main.et_schema_search.setText("")
        assertEquals(3, main.rv_schema.texts(R.id.tv_listitem_form_name).size)

        main.rv_schema.getChildAt(1).performClick()
        // The second row opens Beta, with its stored name back in the Inspector field.
        assertEquals("Beta", main.form().text("Inspector").text.toString())
        main.tv_main_bottom_right.performClick()
        waitFor("schema screen") { main.screen is SchemaFragment }
        // The arrow on the schema screen returns to the schema list.
        main.iv_schema_arrow.performClick()
        waitFor("list") { main.screen is ListFragment }
    }

    @Test
    fun aTwoStepFormIsSubmittedOnceForEachStepThenUploaded() {
        // Beta starts in state 1, the state a form has after a plain save.
        val main = openSchema(0) { storeForm("Beta", 101, 1) }
        waitFor("forms") { main.rv_schema.adapter!!.itemCount == 1 }
        main.rv_schema.texts(R.id.tv_listitem_form_name)
        main.rv_schema.getChildAt(0).performClick()
        // The first submit goes through the preview, shows info_detail_new and moves the form to
        // state 2, keeping it stored.
        main.form().button("Submit").performClick()
        main.accept()
        assertEquals(context.getString(R.string.info_detail_new), alertMessage())
        assertEquals(2, storedForms().single().state)

        waitFor("schema screen") { main.screen is SchemaFragment && main.rv_schema.adapter!!.itemCount == 1 }
        main.rv_schema.texts(R.id.tv_listitem_form_name)
        main.rv_schema.getChildAt(0).performClick()
        // Opened again, the form shows its second step: the first-step Inspector field is gone and
        // Follow-up notes is shown.
        val second = main.form()
        assertEquals(View.GONE, second.text("Inspector").visibility)
        assertEquals(View.VISIBLE, second.text("Follow-up notes").visibility)
        second.text("Follow-up notes").setText("All fixed")
        second.button("Submit").performClick()
        main.accept()
        // The second submit shows info_detail_submit and uploads the form, which is then deleted
        // from the database.
        assertEquals(context.getString(R.string.info_detail_submit), alertMessage())
        waitFor("upload") { storedForms().isEmpty() }
        // The uploaded XML holds each value as the text of a field element, unlike the value
        // elements of the stored content, and it keeps the values of both steps.
        val sent = File(BackendServer.lastSubmission(), "form.xml").readText()
        assertTrue(sent, sent.contains(">Beta</field>") && sent.contains(">All fixed</field>"))
    }

    @Test
    fun submitChecksRequiredFieldsPreviewsAndUploadsTheFormWithItsFiles() {
        val main = openSchema(1)
        val form = main.newForm()
        // While the required Reporter is empty, the submit stops at an alert that lists the field
        // after a CR LF.
        form.button("Submit").performClick()
        assertEquals("\r\nReporter", alertMessage())

        form.text("Reporter").setText("Rita")
        form.text("What happened").setText("Slipped on ice")
        val photo = File(getAlbumStorageDir(), main.takePhoto(form).lastPathSegment!!)
        val signature = File(getAlbumStorageDir(), main.sign(form).fileName)
        form.button("Submit").performClick()
        waitFor("preview") { main.supportFragmentManager.findFragmentByTag("dialog") is PreviewFragment }
        // Each preview row pairs a name ending in a colon with the value shown; an unanswered
        // radio field shows the no string.
        val rows = (main.supportFragmentManager.findFragmentByTag("dialog") as PreviewFragment).sv_preview.getChildAt(0) as LinearLayout
        val shown = rows.views.associate {
            it.findViewById<TextView>(R.id.tv_element_preview_name)!!.text.toString() to it.findViewById<TextView>(R.id.tv_element_preview_value)!!.text.toString()
        }
        assertEquals("Rita", shown["Reporter:"])
        assertEquals(context.getString(R.string.no), shown["Anyone injured:"])

        main.accept()
        // After the upload, form.xml and both files are on the server under their own names, and
        // the local copies in the album are deleted.
        assertEquals(context.getString(R.string.info_detail_submit), alertMessage())
        waitFor("upload") { storedForms().isEmpty() }
        val sent = BackendServer.lastSubmission()
        assertTrue(File(sent, "form.xml").readText().contains(">Rita</field>"))
        assertTrue(File(sent, photo.name).exists() && File(sent, signature.name).exists())
        assertFalse(photo.exists() || signature.exists())
    }

    @Test
    fun aPreviewRecreatedWithTheScreenClosesAndTheFormIsSubmittedAgain() {
        val main = openSchema(1)
        main.newForm().text("Reporter").setText("Rita")
        main.form().button("Submit").performClick()
        waitFor("preview") { main.supportFragmentManager.findFragmentByTag("dialog") is PreviewFragment }
        // the system writes the saved state to a Parcel when the app leaves the screen
        Parcel.obtain().apply { writeBundle(Bundle().also { mainController.saveInstanceState(it) }) }.recycle()
        // The Parcel written above throws for any saved value that cannot be parcelled. After
        // recreation the preview closes itself and the form screen is back; Reporter is typed
        // again before a second submit, which must succeed.
        val again = mainController.recreate().get()
        waitFor("preview closed") { again.supportFragmentManager.findFragmentByTag("dialog") == null }
        val form = again.form()
        form.text("Reporter").setText("Rita")
        form.button("Submit").performClick()
        again.accept()
        assertEquals(context.getString(R.string.info_detail_submit), alertMessage())
    }

    @Test
    fun aFailedUploadKeepsTheFormAndItsFilesUntilTheNextSignIn() {
        val main = openSchema(1)
        val form = main.newForm()
        form.text("Reporter").setText("Rita")
        val photo = File(getAlbumStorageDir(), main.takePhoto(form).lastPathSegment!!)
        // With the server stopped the upload fails: the error_unknown alert shows, the form stays
        // in state 4 and its photo stays in the album.
        BackendServer.stop()
        form.button("Submit").performClick()
        main.accept()
        waitFor("error") { alertMessage() == context.getString(R.string.error_unknown) }
        assertEquals(4, storedForms().single().state)
        assertTrue(photo.exists())

        // Once the server is back, the next sign-in sends the pending form; afterwards the form
        // and its photo are gone locally and the photo is on the server.
        BackendServer.start()
        main.tv_main_back.performClick()
        waitFor("list") { main.screen is ListFragment }
        main.tv_main_logout.performClick()
        main.signedIn("anna", "anna123")
        waitFor("upload") { storedForms().isEmpty() && !photo.exists() }
        assertTrue(File(BackendServer.lastSubmission(), photo.name).exists())
    }

    @Test
    fun theSignatureIsDrawnSavedIntoTheAlbumAndShown() {
        val main = openSchema(1)
        val form = main.newForm()
        val pad = main.sign(form)
        // Saving sets the pad's result and finishes it, the signature file in the album is not
        // empty, and the field shows it as a bitmap.
        assertEquals("Signature", pad.tv_signature_title.text.toString())
        assertTrue(pad.isFinishing)
        assertTrue(File(getAlbumStorageDir(), pad.fileName).length() > 0)
        val field = form.views.first { it.findViewById<View>(R.id.iv_signature) != null }
        assertTrue(field.findViewById<ImageView>(R.id.iv_signature)!!.drawable is BitmapDrawable)

        form.views.first { it.findViewById<View>(R.id.btn_signature_button) != null }.findViewById<Button>(R.id.btn_signature_button)!!.performClick()
        // Opened again and left with the back button, the pad returns RESULT_CANCELED.
        val back = Robolectric.buildActivity(SignatureActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        back.btn_signature_back.performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).resultCode)
    }

    @Test
    fun thePhotoComesFromTheCameraThroughTheFileProviderAndIsKept() {
        val main = openSchema(1)
        val form = main.newForm()
        val uri = main.takePhoto(form)
        // The output Uri carries the app's FileProvider authority, while the file itself lies in
        // the album folder under the Uri's last segment.
        assertEquals("com.norreto.provider", uri.authority)
        assertTrue(File(getAlbumStorageDir(), uri.lastPathSegment!!).length() > 0)
        val field = form.views.first { it.findViewById<View>(R.id.iv_photo) != null }
        assertTrue(field.findViewById<ImageView>(R.id.iv_photo)!!.drawable is BitmapDrawable)

        form.text("Reporter").setText("Rita")
        // Saving stores that file name as the photo field's value.
        form.button("Save").performClick()
        assertTrue(storedForms().single().content.contains("<value>${uri.lastPathSegment}</value>"))
    }

    @Test
    fun aCloneIsOfItsKindWithItsOwnFieldAndThePreviewShowsTheStoredValues() {
        val main = startApp()
        // Every field is built with the same arguments except its type and value.
        fun field(type: FieldType, value: String) = Field(1, "When", type, false, false, "", false, VisibilityType.VISIBLE,
            StepType.BOTH, false, true, value)
        // Copying a time field gives another TimeField.
        assertTrue(TimeField(main, field(FieldType.TIME, "07:05")).copyElement() is TimeField)
        for (element in listOf(ShortTextField(main, field(FieldType.SHORT_TEXT, "a")), LongTextField(main, field(FieldType.LONG_TEXT, "a")),
                AutoCompleteField(main, field(FieldType.AUTOCOMPLETE, "a")), RadioField(main, field(FieldType.RADIO, "1")),
                DateField(main, field(FieldType.DATE, "100")), TimeField(main, field(FieldType.TIME, "07:05")),
                DateTimeField(main, field(FieldType.DATETIME, "100")), PhotoField(field(FieldType.PHOTO, "a.jpg"), main),
                SignatureField(field(FieldType.SIGNATURE, "a.jpg"), main))) {
            val value = element.field.value
            // For each kind, copying leaves the original's value as it was, keeps the original
            // clonable and makes the copy not clonable.
            val clone = element.copyElement()!!
            assertEquals(listOf(value, "true", "false"), listOf(element.field.value, "${element.field.isClonable}", "${clone.field.isClonable}"))
        }

        // PreviewField shows the stored value as text: a time as stored, and dates and date-times
        // from epoch seconds.
        fun preview(type: FieldType, value: String) = PreviewField(main, field(type, value)).mValueTextView.text.toString()
        assertEquals("07:05", preview(FieldType.TIME, "07:05"))
        val day = Calendar.getInstance().apply { set(2001, Calendar.MARCH, 4, 9, 7) }
        val month = day.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.getDefault())
        // For 4 March 2001 at 09:07, the date reads 2001, the month, 4, each followed by a dot,
        // with a trailing space, and the date-time adds 09:07; the month name comes from the
        // default locale.
        assertEquals("2001.$month.4. ", preview(FieldType.DATE, (day.timeInMillis / 1000).toString()))
        assertEquals("2001.$month.4. 09:07", preview(FieldType.DATETIME, (day.timeInMillis / 1000).toString()))
    }

    @Test
    fun theSecondRendererShowsStoredValuesClonesApartAndKeepsEachClockEncoding() {
        val main = startApp()
        // Writes one field element in the stored schema format; flags sets both readonly and
        // autofill.
        fun field(id: Int, name: String, type: String, value: String = "", flags: String = "0", suggest: String = "") =
            "<field field_id=\"$id\" name=\"$name\" type=\"$type\" readonly=\"$flags\" autofill=\"$flags\" default_value=\"\" required=\"0\" " +
                "is_visible=\"visible\" step=\"both\" is_title=\"0\" is_cloneable=\"0\"><value>$value</value>$suggest</field>"
        val photo = File(getAlbumStorageDir(), "Photo_1.jpg")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Builds eight fields: a date and a date-time with stored values, a read-only time and a
        // read-only date-time left empty, an autocomplete with an escaped suggestion, a photo
        // naming the file just written, a signature and a short text.
        val content = "<schema id=\"9\" name=\"Check\" inst_submit=\"0\"><fields>" + field(1, "Day", "date", "1000000000") +
            field(2, "At", "datetime", "1000000000") + field(3, "Clock", "time", flags = "1") + field(4, "Stamp", "datetime", flags = "1") +
            field(5, "Area", "autocomplete", suggest = "<suggestions><suggest>A &amp; B</suggest></suggestions>") + field(6, "Photo", "photo", photo.name) +
            field(7, "Sign", "signature") + field(8, "Note", "short_text", "kept") + "</fields></schema>"
        // Renders the XML as schema 9 at step 0, with a listener that ignores submit and save.
        val rendered = FormManager.newRender(main, Schema(9, name = "Check", inst_submit = "0"), content, 0, object : SubmitElement.SubmitListener {
            override fun submitElements() {}
            override fun saveElements() {}
        })!!
        val elements = rendered.elements

        // stored values and titles are shown
        val year = Calendar.getInstance().apply { timeInMillis = 1000000000000 }[Calendar.YEAR].toString()
        // The stored 1000000000 seconds shows as the year of that instant in the default zone, and
        // the date-time field hands its value back unchanged.
        assertEquals(year, (elements[0] as DateElement).year.text.toString())
        assertEquals(year, (elements[1] as DateTimeElement).year.text.toString())
        assertEquals("1000000000", (elements[1] as DateTimeElement).getFieldContent().value)
        assertEquals("Clock", (elements[2] as TimeElement).title.text.toString())
        // The photo field loads the existing file named by its value.
        assertTrue((elements[5] as PhotoElement).image.drawable is BitmapDrawable)
        // a clone leaves the original's value, photos and signatures keep file names
        val note = elements[7] as ShortTextElement
        // The clone starts empty while the original keeps its value.
        assertEquals(listOf("kept", ""), listOf(note.field.value, note.copyElement().field.value))
        (elements[6] as SignatureElement).onSignatureReady("Sign_1.jpg")
        // The signature field stores the file name it is handed.
        assertEquals("Sign_1.jpg", (elements[6] as SignatureElement).field.value)
        val taken = elements[5] as PhotoElement
        taken.photo.performClick()
        taken.onPhotoReady()
        // After the click, onPhotoReady stores the name of the file at currentPath as the value.
        assertEquals(File(taken.currentPath).name, taken.field.value)

        // a read-only clock is stamped as its element reads it: time in seconds of the day, date-time in epoch seconds
        val written = with(FormManager) { elements.getStringRepresentation(StepType.FIRST) }.content
        fun value(name: String) = Regex("name=\"$name\"[^>]*><value>([^<]*)<").find(written)!!.groupValues[1]
        // Read-only clocks are stamped when written: the time field below 86400, as seconds within
        // a day, and the date-time above 1000000000, as epoch seconds.
        assertTrue(value("Clock").toLong() < 86400 && value("Stamp").toLong() > 1000000000)
        // The suggestion is written back escaped exactly once.
        assertTrue(written, written.contains("<suggest>A &amp; B</suggest>"))
        // and its preview reads what it wrote, a row a field
        val strings = with(FormManager) { elements.flatten.map { it.stringRepresentation } }
        // The preview built from those strings has one row for each element.
        assertEquals(elements.size, FormManager.renderPreview2(main, strings, 0, false).preview.childCount)
    }
}
