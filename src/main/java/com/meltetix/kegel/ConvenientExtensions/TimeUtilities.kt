/*
 * Computes a local day's first and last millisecond; getEndOf starts from getStartOfDay, so both
 * bounds fall on the same calendar day.
 */
package com.meltetix.kegel.ConvenientExtensions

import java.util.Calendar
import java.util.Date

/**
 * Day bounds in the device's time zone: a day runs from 00:00:00.000 to 23:59:59.999.
 */
object TimeUtilities {
    fun getStartOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    fun getEndOf(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = getStartOfDay(date)
        // Stepping to the next midnight before taking off 1 ms keeps the end correct on days with
        // a clock change.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.MILLISECOND, -1)
        return calendar.time
    }
}
