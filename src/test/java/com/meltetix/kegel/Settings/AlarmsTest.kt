/*
 * Checks how reminder alarms are scheduled, through the shadow AlarmManager. A reminder gets its
 * next time today or tomorrow, and switching one off cancels its alarm. The alarm receiver posts
 * the stored message and books the following day, and the boot receiver restores alarms for
 * reminders that are on.
 */
package com.meltetix.kegel.Settings

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import androidx.preference.PreferenceManager
import com.meltetix.kegel.Models.Reminder
import com.meltetix.kegel.appDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private val application = RuntimeEnvironment.getApplication()
    private val reminderDao = appDatabase().reminderDao()
    private val alarmManager = shadowOf(application.getSystemService(AlarmManager::class.java))

    /** A reminder stored at now plus the given minutes, as minutes since midnight. */
    private fun storedReminder(minutesFromNow: Int, on: Boolean = true): Reminder {
        val time = Calendar.getInstance().apply { add(Calendar.MINUTE, minutesFromNow) }
        val reminder = Reminder(0, time[Calendar.HOUR_OF_DAY] * 60 + time[Calendar.MINUTE], on)
        // Copies the new row's id onto the reminder so that it matches the stored record.
        reminder.id = reminderDao.insertAll(reminder).first().toInt()
        return reminder
    }

    /**
     * single() fails unless exactly one alarm is scheduled, and integer division drops partial
     * minutes.
     */
    private fun minutesUntilTheAlarm() = (alarmManager.scheduledAlarms.single().triggerAtTime - System.currentTimeMillis()) / 60000

    @Test
    fun theAlarmPostsTheReminderAndSetsTheNextOne() {
        shadowOf(application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("keyReminderMessage", "Squeeze now").commit()
        NotificationHelper.scheduleAlarmFor(storedReminder(-5), application)
        val alarm = alarmManager.scheduledAlarms.single()
        // Cancelling this alarm first leaves only the one the receiver sets next.
        application.getSystemService(AlarmManager::class.java).cancel(alarm.operation)

        AlarmReceiver().onReceive(application, shadowOf(alarm.operation).savedIntent)

        val notification = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Squeeze now", shadowOf(notification).contentText)
        // The reminder was 5 minutes ago, so the next alarm is tomorrow, about 23 h 55 min away.
        assertTrue(minutesUntilTheAlarm() in 23 * 60..24 * 60)
    }

    @Test
    fun theNextAlarmIsTodayWhileItsTimeIsAheadElseTomorrowAndOffCancelsIt() {
        val later = storedReminder(3)
        NotificationHelper.scheduleAlarmFor(later, application)
        // Only whole minutes are stored, so the seconds are dropped and the gap is at most 3
        // minutes.
        assertTrue(minutesUntilTheAlarm() in 1..3)

        NotificationHelper.scheduleAlarmFor(storedReminder(-2), application)
        later.on = false
        NotificationHelper.scheduleAlarmFor(later, application)
        // Turning later off must cancel its alarm, which leaves only tomorrow's alarm for the
        // reminder 2 minutes back.
        assertTrue(minutesUntilTheAlarm() in 23 * 60..24 * 60)
    }

    @Test
    fun afterABootEveryReminderOnGetsItsAlarm() {
        storedReminder(10)
        storedReminder(20, on = false)

        AlarmBootReceiver().onReceive(application, Intent(Intent.ACTION_BOOT_COMPLETED))

        // Only the reminder that is on is scheduled.
        assertTrue(minutesUntilTheAlarm() in 9..10)
    }
}
