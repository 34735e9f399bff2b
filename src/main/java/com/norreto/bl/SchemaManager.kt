/*
 * Stores schemas received as SchemaItem through DBFlow and reads them back for the current
 * UserManager.postId. Saving parses each schema's XML into a Schema, stamps it with the post id
 * and the raw XML, and then saves it. Reading selects the schemas of the current post and fills
 * each schema's mOpenedCount from a query on its forms.
 */
package com.norreto.bl

import com.norreto.bo.Form
import com.norreto.bo.Form_Table
import com.norreto.bo.Schema
import com.norreto.bo.Schema_Table
import com.norreto.bo.ws.SchemaItem
import com.dbflow5.config.FlowManager
import com.dbflow5.query.SQLite
import com.stanfy.gsonxml.GsonXmlBuilder
import org.xmlpull.v1.XmlPullParserFactory

object SchemaManager {

    fun saveSchemaList(schemas: List<SchemaItem>) {
        schemas.forEach { saveSchema(it) }
    }

    fun saveSchema(schemaItem: SchemaItem) {
        // A new parser is built on every call instead of being shared.
        val parser = GsonXmlBuilder()
            .setXmlParserCreator {
                XmlPullParserFactory.newInstance().newPullParser()
            }
            .create()
        val schema = parser.fromXml(schemaItem.schema, Schema::class.java)
        // These fields are set after parsing, so they replace whatever the XML mapped into post_id
        // or content.
        schema.apply {
            post_id = UserManager.postId
            content = schemaItem.schema
        }

        FlowManager.getModelAdapter(Schema::class.java).save(schema,
            FlowManager.getDatabaseForTable(Schema::class.java))
    }

    fun getAllSchemaByPostId(): List<Schema> {
        val schemas = SQLite.select().from(Schema::class)
            .where(Schema_Table.post_id.eq(UserManager.postId))
            .queryList(FlowManager.getDatabaseForTable(Schema::class.java))
        // Runs one Form query per schema; for example, with instSubmit true, forms in states 0 and
        // 1 count, and a form in state 2 does not.
        for (schema in schemas) {
            // Counts forms still open: state below 2 for instant-submit schemas, below 4 otherwise
            schema.mOpenedCount = SQLite
                .select()
                .from(Form::class)
                .where(Form_Table.schema_id.eq(schema.id))
                .and(Form_Table.state.lessThan(if (schema.instSubmit) 2 else 4))
                .queryList(FlowManager.getDatabaseForTable(Form::class.java))
                .size
        }

        return schemas
    }

}
