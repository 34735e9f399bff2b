/*
 * Replaces the locally stored document catalogue with a list from the server and reads it back
 * grouped by category, using DBFlow tables for categories and documents. saveDocumentList first
 * empties both tables through the two private delete helpers. It then writes each category that
 * has documents and links each document to it by category_id. allDocs rebuilds the groups from the
 * database on every read, so it reflects the last completed save.
 */
package com.norreto.bl

import com.norreto.bo.Document
import com.norreto.bo.DocumentCategory
import com.norreto.bo.DocumentGroup
import com.norreto.bo.Document_Table
import com.norreto.bo.ws.DocumentItem
import com.dbflow5.config.FlowManager
import com.dbflow5.database.DatabaseWrapper
import com.dbflow5.query.SQLite
import com.dbflow5.transaction.ProcessModelTransaction

object DocumentManager
{
    private fun deleteDocumentCategories()
    {
        // Loads every category row so that each one can be deleted through the model adapter in a
        // ProcessModelTransaction run on the category table's database.
        val categories = SQLite.select()
            .from(DocumentCategory::class)
            .queryList(FlowManager.getDatabaseForTable(DocumentCategory::class.java))
        
        ProcessModelTransaction.Builder(object : ProcessModelTransaction.ProcessModel<DocumentCategory> {
            override fun processModel(model: DocumentCategory, wrapper: DatabaseWrapper) {
                FlowManager.getModelAdapter<DocumentCategory>(DocumentCategory::class.java).delete(model, wrapper)
            }
        }).addAll(categories)
            .build().execute(FlowManager.getDatabaseForTable(DocumentCategory::class.java))
    }
    
    private fun deleteDocuments()
    {
        // Uses the same pattern as for categories: it loads all document rows, then deletes each
        // one.
        val documents = SQLite.select()
            .from(Document::class)
            .queryList(FlowManager.getDatabaseForTable(Document::class.java))
        
        ProcessModelTransaction.Builder(object : ProcessModelTransaction.ProcessModel<Document> {
            override fun processModel(model: Document, wrapper: DatabaseWrapper) {
                FlowManager.getModelAdapter<Document>(Document::class.java).delete(model, wrapper)
            }
        })
            .addAll(documents)
            .build().execute(FlowManager.getDatabaseForTable(Document::class.java))
    }
    
    fun saveDocumentList(documents: List<DocumentItem>)
    {
        // Old rows are cleared first so that entries missing from the new list do not remain. The
        // saves below run one at a time, so a failure midway leaves the tables partly filled.
        deleteDocumentCategories()
        deleteDocuments()
        //Save
        for (document in documents)
        {
            // A category with no documents is not stored, so it never shows up as an empty group
            // in allDocs.
            if (document.documents.isNotEmpty())
                FlowManager
                    .getModelAdapter<DocumentCategory>(DocumentCategory::class.java)
                    .save(document.category, FlowManager
                        .getDatabaseForTable(DocumentCategory::class.java))
            
            for (doc in document.documents)
            {
                // The foreign key is copied from the enclosing category before saving, and allDocs
                // finds documents only through this column; for example, category id 3 with two
                // documents stores both with category_id 3.
                doc.category_id = document.category.id
                FlowManager
                    .getModelAdapter<Document>(Document::class.java)
                    .save(doc, FlowManager
                        .getDatabaseForTable(Document::class.java))
            }
        }
    }
    
    val allDocs: MutableList<DocumentGroup>
        get() {
            val groups: MutableList<DocumentGroup> = ArrayList()
            val categories = SQLite.select()
                .from(DocumentCategory::class)
                .queryList(FlowManager.getDatabaseForTable(DocumentCategory::class.java))
            
            // This runs one document query per category, so five categories cost six queries. Each
            // access returns a new list, in the order the category query returns its rows.
            for (cat in categories)
            {
                val docs = SQLite.select()
                    .from(Document::class)
                    .where(Document_Table.category_id.eq(cat.id))
                    .queryList(FlowManager.getDatabaseForTable(Document::class.java))
                
                // A group carries only the category name, not its id.
                val group = DocumentGroup(cat.name, docs)
                groups.add(group)
            }
            
            return groups
        }
}
