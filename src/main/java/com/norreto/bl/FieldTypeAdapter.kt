/*
 * Declares the class FieldTypeAdapter, which has no members or body.
 */
package com.norreto.bl

class FieldTypeAdapter
