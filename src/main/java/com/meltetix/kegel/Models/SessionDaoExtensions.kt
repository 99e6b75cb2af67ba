/*
 * Builds day-based queries on SessionDao, with day bounds taken from TimeUtilities. It finds the
 * sessions on a day, totals their squeezed time, and lists every day from the oldest session up to
 * a given date.
 */
package com.meltetix.kegel.Models

import com.meltetix.kegel.ConvenientExtensions.TimeUtilities
import java.util.Calendar
import java.util.Date

fun SessionDao.getAllSessionsOn(date: Date) = this.getSessionsBetween(TimeUtilities.getStartOfDay(date), TimeUtilities.getEndOf(date))

fun SessionDao.getTotalTimeSqueezedOn(date: Date): Int {
    return this.getAllSessionsOn(date).fold(0, { total, next ->
        total + SessionViewModel(next).getSqueezedTime()
    })
}

fun SessionDao.datesFromOldestSessionTill(date: Date): List<Date> {
    val firstSessions = this.getOldestSession()
    if(firstSessions.isEmpty()) return emptyList()

    val firstDate = firstSessions.first().date
    val startDate = TimeUtilities.getStartOfDay(firstDate)
    val endDate = TimeUtilities.getEndOf(date)
    val calendar = Calendar.getInstance()
    calendar.time = startDate

    // Counts whole days with truncation, so a span of 2 days 23 hours becomes 2 and yields three
    // dates including startDate.
    val differenceInDays = ((endDate.time - startDate.time) / (1000 * 60 * 60 * 24)).toInt()
    var result = listOf(startDate)
    repeat (differenceInDays, {
        // Adding calendar days keeps each entry at startDate's local time of day.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        result += calendar.time
    })
    return result
}
