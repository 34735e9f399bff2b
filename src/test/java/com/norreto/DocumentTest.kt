/*
 * Robolectric tests of the documents screen after sign-in. Categories show as collapsed groups
 * that expand to list their documents. A tapped document is downloaded into the app's files folder
 * and shown in the viewer dialog, and offline the stored copy is read instead. A second sign-in as
 * another user checks that the new document list replaces the stored one. The last test builds a
 * version 5 database by hand to check that starting the app upgrades it. The helpers reach rows
 * only after the list has been laid out.
 */
package com.norreto

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dbflow5.config.FlowManager
import com.dbflow5.query.SQLite
import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.norreto.bc.AppDatabase
import com.norreto.bo.Document
import com.norreto.ui.MainActivity
import com.norreto.ui.fragment.DocumentViewerFragment
import com.norreto.ui.fragment.ListFragment
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_document.*
import kotlinx.android.synthetic.main.fragment_list.*
import kotlinx.android.synthetic.main.fragment_post.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class DocumentTest : AppTest() {

    /**
     * Waits until the adapter has rows, then lays the list out once through texts, so that
     * getChildAt and group can reach the row views.
     */
    private fun MainActivity.openDocuments(): RecyclerView {
        tv_main_documents.performClick()
        waitFor("documents") { (rv_document?.adapter?.itemCount ?: 0) > 0 }
        rv_document.texts(R.id.tv_listitem_group_name)
        return rv_document
    }

    /**
     * Returns the expandable part of row i that holds that category's documents; the !! fails the
     * test when the row has none.
     */
    private fun RecyclerView.group(i: Int): ExpandableLinearLayout = getChildAt(i).findViewById(R.id.expandable_layout)!!

    private fun ExpandableLinearLayout.names() =
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_listitem_document_name)!!.text.toString() }

    /**
     * The viewer is a dialog fragment under the tag "dialog", so this returns null while none is
     * shown.
     */
    private fun MainActivity.viewer() = supportFragmentManager.findFragmentByTag("dialog") as DocumentViewerFragment?

    @Test
    fun documentsAreGroupedDownloadedAndReadFromTheCacheOffline() {
        val main = startApp().signedIn("anna", "anna123")
        val list = main.openDocuments()
        assertEquals(listOf("Safety rules", "Manuals"), list.texts(R.id.tv_listitem_group_name))
        val safety = list.group(0)
        assertFalse(safety.isExpanded)
        // Tapping the group header expands it and makes its document rows visible.
        list.getChildAt(0).findViewById<View>(R.id.document_group_container)!!.performClick()
        assertEquals(View.VISIBLE, safety.visibility)
        assertEquals(listOf("Fire safety", "First aid"), safety.names())
        assertEquals(listOf("Forklift manual", "Scanner guide"), list.group(1).names())

        // The second manual must end in the document_not_exists alert rather than open a viewer.
        list.group(1).getChildAt(1).performClick()
        assertEquals(context.getString(R.string.document_not_exists), alertMessage())

        safety.getChildAt(0).performClick()
        waitFor("download") { main.viewer()?.loaded == true }
        // The saved bytes must equal the served file, stored under documents/cat_1 with the file's
        // own name.
        assertArrayEquals(File("stubs/backend/data/documents/fire-safety.pdf").readBytes(),
            File(context.filesDir, "documents/cat_1/fire-safety.pdf").readBytes())
        assertEquals(View.VISIBLE, main.viewer()!!.requireView().findViewById<View>(R.id.pdfView)!!.visibility)
        main.viewer()!!.dismiss()

        // Offline, the downloaded document still opens from its stored copy and shows a toast,
        // while the second one, never downloaded, ends in the not-connected alert.
        setOnline(false)
        safety.getChildAt(0).performClick()
        waitFor("cached copy") { main.viewer()?.loaded == true }
        assertEquals(context.getString(R.string.document_loaded_from_cache), ShadowToast.getTextOfLatestToast())
        main.viewer()!!.dismiss()
        safety.getChildAt(1).performClick()
        waitFor("alert") { alertMessage() == context.getString(R.string.not_connected) }
    }

    @Test
    fun aNewListReplacesTheStoredDocuments() {
        val main = startApp().signedIn("anna", "anna123")
        // Logging out and signing in as boris leads to the posts screen; picking the second post
        // loads its schema list, after which the documents are read again.
        main.tv_main_logout.performClick()
        main.signedIn("boris", "boris456")
        main.rv_post.texts(R.id.tv_listitem_post_name)
        main.rv_post.getChildAt(1).performClick()
        waitFor("schema list") { main.screen is ListFragment && main.rv_list.adapter!!.itemCount > 0 }

        // Only boris's single category and document remain, so the list stored for anna was
        // replaced, not merged.
        val list = main.openDocuments()
        assertEquals(listOf("Safety rules"), list.texts(R.id.tv_listitem_group_name))
        assertEquals(listOf("First aid"), list.group(0).names())
    }

    @Test
    fun aVersion5DatabaseIsUpgradedWithTheDocumentColumns() {
        // Closes the databases, so that the file can be deleted and rebuilt as an old version 5
        // file that has one Document row and only the first three columns.
        FlowManager.destroy()
        val path = context.getDatabasePath(AppDatabase.NAME)
        SQLiteDatabase.deleteDatabase(path)
        SQLiteDatabase.openOrCreateDatabase(path, null).use {
            it.execSQL("CREATE TABLE `Document`(`id` INTEGER, `name` TEXT, `description` TEXT, PRIMARY KEY(`id`))")
            it.execSQL("INSERT INTO `Document` VALUES (7, 'Site map', 'kept')")
            it.version = 5
        }

        (context as ApplicationObject).onCreate()
        // onCreate reopens the file, and AppDatabase_Database has registered the migration for
        // version 6, which must add filename and category_id.
        val db = FlowManager.getDatabaseForTable(Document::class.java)
        val columns = db.rawQuery("PRAGMA table_info(`Document`)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndex("name")) else null }.toList()
        }
        // The columns keep their order, with the two new ones appended after the old three.
        assertEquals(listOf("id", "name", "description", "filename", "category_id"), columns)
        val doc = SQLite.select().from(Document::class).querySingle(db)!!
        // The old row survives the upgrade with its values; the new columns read back as null and
        // 0.
        assertEquals(listOf<Any?>(7, "Site map", "kept", null, 0), listOf(doc.id, doc.name, doc.description, doc.filename, doc.category_id))
    }
}
