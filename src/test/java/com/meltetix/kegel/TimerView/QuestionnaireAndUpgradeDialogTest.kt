/*
 * Drives the timer screen's end-of-exercise dialogs through the same broadcasts and clicks a user
 * would cause. Each test opens the timer through TimerScreen and seeds the exercise strings and
 * counters in default preferences. It then sends completion broadcasts and checks which dialog is
 * found by its tag. It also checks how the stored exercises, the reported difficulty and the daily
 * target in the database change. The last test checks that the upgrade dialog survives a tap on
 * its upgrade button and closes only on the purchase-result broadcast.
 */
package com.meltetix.kegel.TimerView

import android.content.Intent
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.meltetix.kegel.appDatabase
import com.meltetix.kegel.R
import com.meltetix.kegel.Settings.ExercisesOnlySettingsFragment
import com.meltetix.kegel.TimerView.TimerScreen.click
import com.meltetix.kegel.TimerView.TimerScreen.complete
import com.meltetix.kegel.TimerView.TimerScreen.dialog
import com.meltetix.kegel.TimerView.TimerScreen.idle
import com.meltetix.kegel.TimerView.TimerScreen.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QuestionnaireAndUpgradeDialogTest {
    private val application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(application)

    private fun exercises() = listOf(prefs.getString("keySlowExercise", null), prefs.getString("keyQuickExercise", null))

    @Test
    fun tooEasyLengthensTheExercisesAndStoresTheNewTarget() {
        val timer = TimerScreen.open()
        // commit() stores synchronously, so the values are in place before complete() sends its
        // broadcast.
        prefs.edit().putString("keySlowExercise", "10,5,5").putString("keyQuickExercise", "5,1,1").putInt("keyGoal", 3).commit()
        complete(timer)
        val questionnaire = dialog(timer, QuestionnaireDialog.tag)!!

        questionnaire.click(R.id.tooEasyButton)
        // Too easy raised the slow reps from 10 to 13 and the quick reps from 5 to 6, leaving
        // squeeze and rest seconds as they were.
        assertEquals(listOf("13,5,5", "6,1,1"), exercises())
        assertEquals("Your personal plan", questionnaire.requireView().findViewById<android.widget.TextView>(R.id.titleLabel).text)
        // single() fails if the questionnaire holds any child fragment besides the exercises-only
        // settings screen.
        val settings = questionnaire.childFragmentManager.fragments.single() as ExercisesOnlySettingsFragment

        // the slow exercise's own dialog, inside the questionnaire
        settings.findPreference<androidx.preference.Preference>("keySlowExercise")!!.performClick()
        idle()
        // The picker opens as a dialog fragment in the settings screen's parent manager; the first
        // dialog fragment there that is not the questionnaire is taken.
        val exerciseDialog = settings.parentFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .first { it !== questionnaire }.dialog as AlertDialog
        // Only the reps picker is changed, so the stored string keeps squeeze and rest at 5.
        exerciseDialog.findViewById<NumberPicker>(R.id.numberPickerReps)!!.value = 12
        exerciseDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("12,5,5", prefs.getString("keySlowExercise", null))

        // The bottom button stores a new daily target and dismisses the questionnaire.
        questionnaire.click(R.id.bottomButton)
        // The target just stored is expected last in getAll()'s list.
        val targets = appDatabase().dailyTargetDao().getAll()
        // (12 x 5 + 6 x 1) x 3
        assertEquals(198, targets.last().target)
        assertNull(dialog(timer, QuestionnaireDialog.tag))
    }

    @Test
    fun aBitToughStopsAtTheFloorAndJustRightKeepsTheExercises() {
        val timer = TimerScreen.open()
        prefs.edit().putString("keySlowExercise", "5,5,5").putString("keyQuickExercise", "1,1,1").commit()
        complete(timer)
        dialog(timer, QuestionnaireDialog.tag)!!.click(R.id.aBitToughButton)
        // A bit tough cut the slow reps from 5 to 2, while the quick reps, already 1, stayed 1.
        assertEquals(listOf("2,5,5", "1,1,1"), exercises())

        dialog(timer, QuestionnaireDialog.tag)!!.click(R.id.bottomButton)
        complete(timer)
        dialog(timer, QuestionnaireDialog.tag)!!.click(R.id.aBitToughButton)
        // A second bit tough leaves 2 and 1 as they are, so both reps stop at their floor.
        assertEquals(listOf("2,5,5", "1,1,1"), exercises())

        dialog(timer, QuestionnaireDialog.tag)!!.click(R.id.bottomButton)
        complete(timer)
        dialog(timer, QuestionnaireDialog.tag)!!.click(R.id.justRightButton)
        assertEquals(listOf("2,5,5", "1,1,1"), exercises())
        // The outcome is kept as its ordinal, the same form the next test seeds.
        assertEquals(QuestionnaireDialog.Outcome.JustRight.ordinal, prefs.getInt("lastReportedDifficulty", -1))
    }

    @Test
    fun completionOffersTheQuestionnaireOrTheUpgrade() {
        val timer = TimerScreen.open()
        // With the difficulty reported as just right and launches at 7, a completion shows neither
        // dialog.
        prefs.edit().putInt("lastReportedDifficulty", QuestionnaireDialog.Outcome.JustRight.ordinal)
            .putInt("numberOfLaunches", 7).commit()
        complete(timer)
        assertNull(dialog(timer, QuestionnaireDialog.tag))
        assertNull(dialog(timer, UpgradeDialog.tag))

        // With launches at 6, the same completion offers the upgrade, and Later dismisses it.
        prefs.edit().putInt("numberOfLaunches", 6).commit()
        complete(timer)
        assertNotNull(dialog(timer, UpgradeDialog.tag))
        dialog(timer, UpgradeDialog.tag)!!.click(R.id.laterButton)
        assertNull(dialog(timer, UpgradeDialog.tag))

        // With 21 rounds since the last adjustment, the questionnaire returns and is shown in
        // place of the upgrade.
        prefs.edit().putInt("roundsSinceLastDifficultyAdjustment", 21).commit()
        complete(timer)
        assertNotNull(dialog(timer, QuestionnaireDialog.tag))
        assertNull(dialog(timer, UpgradeDialog.tag))
    }

    @Test
    fun theUpgradeDialogStaysUnpaidAndClosesOnAPurchaseBroadcast() {
        val timer = TimerScreen.open()
        // Opens the upgrade dialog directly, without a completion.
        timer.showUpgradeView()
        idle()
        dialog(timer, UpgradeDialog.tag)!!.click(R.id.upgradeButton)
        // The dialog stays open and the pro flag stays false, because the billing client here
        // reports every flow as cancelled.
        assertNotNull(dialog(timer, UpgradeDialog.tag))
        assertEquals(false, prefs.getBoolean("proUpgradeUnlocked", false))

        // LocalBroadcastManager delivers on the main looper, so idle() must run before the dialog
        // can be gone.
        LocalBroadcastManager.getInstance(timer).sendBroadcast(
            Intent(TimerViewControllerActivity.upgradePurchaseResultBroadcastFrequency).putExtra("upgradeSuccessful", true))
        idle()
        assertNull(dialog(timer, UpgradeDialog.tag))
    }
}
