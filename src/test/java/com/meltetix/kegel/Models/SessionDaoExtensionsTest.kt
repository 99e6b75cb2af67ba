/*
 * Runs the day-bound helpers and the SessionDao extensions against an in-memory Room database,
 * with times built in the device's zone as TimeUtilities uses. Sessions one millisecond outside a
 * day must not count, while those on its first and last millisecond must.
 */
package com.meltetix.kegel.Models

import androidx.room.Room
import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.ConvenientExtensions.TimeUtilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class SessionDaoExtensionsTest {
    private val sessionDao = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().build().sessionDao()

    private fun at(day: Int, hour: Int, minute: Int = 0, second: Int = 0, ms: Int = 0): Date {
        val calendar = GregorianCalendar(2024, Calendar.MARCH, day, hour, minute, second)
        calendar[Calendar.MILLISECOND] = ms
        return calendar.time
    }

    @Test
    fun dayBoundsTakeBothEndsOfTheDayOnly() {
        assertEquals(at(10, 0), TimeUtilities.getStartOfDay(at(10, 15, 30)))
        assertEquals(at(10, 23, 59, 59, 999), TimeUtilities.getEndOf(at(10, 0)))

        sessionDao.insertAll(
            Session(0, at(9, 23, 59, 59, 999), 100, 1, 0, 0),
            Session(0, at(10, 0), 10, 5, 5, 1),
            Session(0, at(10, 23, 59, 59, 999), 2, 3, 4, 2),
            Session(0, at(11, 0), 100, 1, 0, 0)
        )
        // 10 x 5 + 5 x 1, plus 2 x 3 + 4 x 2
        assertEquals(69, sessionDao.getTotalTimeSqueezedOn(at(10, 12)))
        assertEquals(0, sessionDao.getTotalTimeSqueezedOn(at(12, 12)))
    }

    @Test
    fun datesRunFromTheOldestSessionsDayToTheGivenDay() {
        assertEquals(emptyList<Date>(), sessionDao.datesFromOldestSessionTill(at(10, 12)))

        // The newest session is inserted first, so the oldest must be found by its date, not by
        // insert order.
        sessionDao.insertAll(Session(0, at(9, 8), 1, 1, 0, 0), Session(0, at(7, 23), 1, 1, 0, 0))

        // The start is day 7 at 00:00 and the end is day 10 at 23:59:59.999, which is 3 whole days
        // plus a part; that gives 3 added days after the start, so four dates.
        assertEquals(listOf(at(7, 0), at(8, 0), at(9, 0), at(10, 0)), sessionDao.datesFromOldestSessionTill(at(10, 0)))
    }
}
