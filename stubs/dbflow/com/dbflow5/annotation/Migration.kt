// Stand-in for DBFlow 5 (com.dbflow5) written for this project from its callers; not the library's code.
package com.dbflow5.annotation

import kotlin.reflect.KClass

/** Marks a migration class; the generated-style database class registers it for this version. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Migration(val version: Int, val database: KClass<*>)
