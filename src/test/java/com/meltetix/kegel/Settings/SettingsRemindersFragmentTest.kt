/*
 * Covers the reminders page reached from the settings page. The add button stores one reminder but
 * shows the upgrade alert for a second one, and a row's time dialog, switch and delete button
 * change the stored reminder. Leaving the page enables the boot receiver and schedules alarms only
 * while a reminder is on.
 */
package com.meltetix.kegel.Settings

import android.app.AlarmManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import com.meltetix.kegel.R
import com.meltetix.kegel.appDatabase
import com.meltetix.kegel.Settings.SettingsScreen.latestAlert
import com.meltetix.kegel.Settings.SettingsScreen.page
import com.meltetix.kegel.Settings.SettingsScreen.preferenceDialog
import com.meltetix.kegel.Settings.SettingsScreen.press
import com.meltetix.kegel.Settings.SettingsScreen.rowView
import com.meltetix.kegel.Settings.SettingsScreen.tap
import com.meltetix.kegel.Settings.SettingsScreen.title
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class SettingsRemindersFragmentTest {
    private val application = RuntimeEnvironment.getApplication()
    private val reminderDao = appDatabase().reminderDao()
    /**
     * Names AlarmBootReceiver, whose enabled state the page sets when it is left.
     */
    private val bootReceiver = ComponentName(application, AlarmBootReceiver::class.java)

    private fun openReminders(): SettingsActivity {
        val settings = SettingsScreen.open()
        settings.tap("keyReminders")
        assertTrue(settings.page() is SettingsRemindersFragment)
        return settings
    }

    private fun SettingsActivity.leave() {
        // The reminders page sits on the back stack, so the up arrow pops it, and idling lets the
        // pop run.
        onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        SettingsScreen.idle()
    }

    @Test
    fun remindersAreAddedEditedSwitchedOffAndDeleted() {
        val settings = openReminders()
        settings.fab!!.performClick()
        SettingsScreen.idle()
        assertEquals(1, reminderDao.getAll().size)

        settings.fab!!.performClick()
        SettingsScreen.idle()
        // Without the upgrade only one reminder is allowed.
        assertEquals(settings.getString(R.string.llUpgradedRequired), latestAlert().title())
        assertEquals(1, reminderDao.getAll().size)

        // Reminder rows are keyed by their stored id.
        settings.tap("testReminderKey${reminderDao.getAll()[0].id}")
        // The time picker is the dialog's own view, the first child of the AlertDialog's custom
        // frame.
        val picker = settings.preferenceDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as TimePicker
        picker.hour = 7
        picker.minute = 5
        settings.preferenceDialog().press(AlertDialog.BUTTON_POSITIVE)
        // 7:05 is stored as 425 minutes since midnight, and the row shows it as 7.05.
        assertEquals(7 * 60 + 5, reminderDao.getAll()[0].time)
        assertEquals("7.05", settings.rowView<TextView>(R.id.titleLabel).text)

        settings.rowView<Switch>(R.id.timeSwitch).performClick()
        assertEquals(false, reminderDao.getAll()[0].on)

        settings.rowView<ImageButton>(R.id.deleteButton).performClick()
        SettingsScreen.idle()
        // Deleting waits on a confirm alert, and pressing its positive button removes both the
        // record and the row.
        latestAlert().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, reminderDao.getAll().size)
        assertEquals(null, settings.page().findPreference<ReminderPreference>("testReminderKey1"))

        settings.leave()
        // No reminder is left, so leaving disables the boot receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            application.packageManager.getComponentEnabledSetting(bootReceiver))
    }

    @Test
    fun leavingWithAReminderOnSetsItsAlarmAndTheBootReceiver() {
        val settings = openReminders()
        settings.fab!!.performClick()
        SettingsScreen.idle()
        settings.leave()

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            application.packageManager.getComponentEnabledSetting(bootReceiver))
        val alarms = shadowOf(application.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // The added reminder is on, so leaving sets one alarm.
        assertEquals(1, alarms.size)
    }
}
