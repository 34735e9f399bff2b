/*
 * Callback that receives a chosen date as separate year, month and day values.
 */
package com.norreto.bl

interface DateSetInterface
{
   fun onDateSet(year: Int, month: Int, day: Int)
}
