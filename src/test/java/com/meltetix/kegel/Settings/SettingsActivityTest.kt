/*
 * Works the settings page through its rows and dialogs as a user would, then checks what reached
 * the shared preferences, the daily target table and the summaries. The defaults are the slow
 * exercise 10,5,5 and a goal of 2, and each stored change appends a new daily target instead of
 * replacing the last one. Pro colours and the background cue start a five-minute demo, whose end
 * is reached by moving the main looper clock forward.
 */
package com.meltetix.kegel.Settings

import android.content.Intent
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.meltetix.kegel.R
import com.meltetix.kegel.appDatabase
import com.meltetix.kegel.Settings.SettingsScreen.idle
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * Lists the target values of all stored rows, in the order the DAO returns them.
     */
    private fun targets() = appDatabase().dailyTargetDao().getAll().map { it.target }

    @Test
    fun theExerciseOrderSummaryFollowsTheChoice() {
        val settings = SettingsScreen.open()
        val order = settings.page().findPreference<androidx.preference.ListPreference>("keyExerciseOrder")!!
        assertEquals("Slow first", order.summary)

        settings.tap("keyExerciseOrder")
        val list = settings.preferenceDialog().listView
        // Clicks the second entry, whose stored value is "1".
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        idle()

        assertEquals("1", prefs.getString("keyExerciseOrder", null))
        assertEquals("Quick first", order.summary)

        settings.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // The back stack is empty on the settings page, so the up arrow finishes the activity.
        assertTrue(settings.isFinishing)
    }

    @Test
    fun theExerciseDialogStoresOnOkOnly() {
        val settings = SettingsScreen.open()
        fun pickReps(reps: Int, button: Int) {
            settings.tap("keySlowExercise")
            val dialog = settings.preferenceDialog()
            dialog.findViewById<NumberPicker>(R.id.numberPickerReps)!!.value = reps
            (settings.page().parentFragmentManager.fragments.last() as ExercisePreferenceDialogFragmentCompat).writeSubtitle()
            // For 13 reps: 13 x 5 + 5 = 70 s, shown as 1m 10s; this template only fits totals from
            // 60 to 119 s.
            assertEquals("1m ${reps * 5 + 5 - 60}s per session", dialog.findViewById<TextView>(R.id.subtitleLabel)!!.text)
            dialog.press(button)
        }

        pickReps(13, AlertDialog.BUTTON_NEGATIVE)
        // Cancel leaves both the stored exercise and the target list unchanged.
        assertEquals("10,5,5", prefs.getString("keySlowExercise", null))
        assertEquals(listOf(55), targets())

        pickReps(12, AlertDialog.BUTTON_POSITIVE)
        assertEquals("12,5,5", prefs.getString("keySlowExercise", null))
        assertEquals("12 reps, 5s, 5s", settings.page().findPreference<ExercisePreference>("keySlowExercise")!!.summary)
        // goal 2 x (12 x 5 + 5 x 1)
        assertEquals(listOf(55, 130), targets())
    }

    @Test
    fun theGoalDialogStoresTheGoalAndItsTarget() {
        val settings = SettingsScreen.open()
        settings.tap("keyGoal")
        val dialog = settings.preferenceDialog()
        // The defaults give 2 x 55 = 110 s.
        assertEquals("1m 50s a day", dialog.findViewById<TextView>(R.id.totalTimeLabel)!!.text)
        dialog.findViewById<NumberPicker>(R.id.numberPickerGoals)!!.value = 4
        dialog.press(AlertDialog.BUTTON_POSITIVE)

        assertEquals(4, prefs.getInt("keyGoal", 0))
        assertEquals("4 times a day", settings.page().findPreference<DailyGoalPreference>("keyGoal")!!.summary)
        // 4 x (10 x 5 + 5 x 1)
        assertEquals(listOf(55, 220), targets())
    }

    @Test
    fun aProColourStartsTheFiveMinuteDemoThatThenEnds() {
        val settings = SettingsScreen.open()
        // Blue is scheme 1, a pro colour, so choosing it asks about the trial.
        settings.rowView<ToggleButton>(R.id.toggleButtonBlue).performClick()
        idle()
        assertEquals(1, prefs.getInt("keyColourScheme", 0))

        assertEquals(settings.getString(R.string.lltrialtitle), latestAlert().title())
        latestAlert().press(AlertDialog.BUTTON_POSITIVE)
        assertTrue(prefs.getBoolean("demoPeriodOn", false))
        // The cue is turned on during the demo so that its end can be seen switching it back off.
        prefs.edit().putBoolean("keyBackgroundCue", true).commit()

        // Runs the demo's delayed end by moving the looper clock forward five minutes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(0, prefs.getInt("keyColourScheme", -1))
        assertEquals(false, prefs.getBoolean("keyBackgroundCue", true))
        assertEquals(false, prefs.getBoolean("demoPeriodOn", true))
    }

    @Test
    fun aColourRowBoundToNewViewsShowsTheColour() {
        val settings = SettingsScreen.open()
        // The first call lays out the rows, so there are view holders to discard.
        settings.rowView<ToggleButton>(R.id.toggleButtonPink)
        val list = settings.page().listView
        // Swapping in the same adapter with removal drops the current holders, and clearing the
        // pool forces new views, so the row must set its toggle when it is bound.
        list.swapAdapter(list.adapter, true)
        list.recycledViewPool.clear()

        // With no scheme changed, the pink toggle is the checked one.
        assertTrue(settings.rowView<ToggleButton>(R.id.toggleButtonPink).isChecked)
    }

    @Test
    fun theBackgroundCueAsksForTheDemo() {
        val settings = SettingsScreen.open()
        settings.tap("keyBackgroundCue")
        // The switch still turns on while the trial alert is shown.
        assertTrue(settings.page().findPreference<SwitchPreferenceCompat>("keyBackgroundCue")!!.isChecked)
        assertEquals(settings.getString(R.string.lltrialtitle), latestAlert().title())
    }

    @Test
    fun shareOpensAChooserWithTheShareText() {
        val settings = SettingsScreen.open()
        settings.tap("keySharingCell")
        // The share row starts a chooser that wraps the send intent, whose text begins with the
        // share message.
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(settings.getString(R.string.llsharemessage)))
    }
}
