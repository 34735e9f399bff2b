/*
 * Callback interface that receives a chosen time as hour and minute integers.
 */
package com.norreto.bl

interface TimeSetInterface {

    fun onTimeSet(hour: Int, min: Int)

}
