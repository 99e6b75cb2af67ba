/*
 * Exercises the timer screen end to end under Robolectric: the countdown labels over time, pause
 * and resume, the sound toggles, the one-time explanation, the prompts shown on frequent launches
 * and the guide reached by its action. Settings are seeded in default preferences before
 * TimerScreen.open(). Time moves only through idle(seconds), which runs the countdown on the main
 * looper. A finished exercise is then checked in the Room database the screens share.
 */
package com.meltetix.kegel.TimerView

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.Button
import org.robolectric.Robolectric
import android.widget.ToggleButton
import android.webkit.WebView
import androidx.core.app.NavUtils
import androidx.preference.PreferenceManager
import com.meltetix.kegel.appDatabase
import com.meltetix.kegel.GuideActivity
import com.meltetix.kegel.HomeView.HomeViewControllerActivity
import com.meltetix.kegel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import com.meltetix.kegel.TimerView.TimerScreen.click
import com.meltetix.kegel.TimerView.TimerScreen.dialog
import com.meltetix.kegel.TimerView.TimerScreen.idle
import com.meltetix.kegel.TimerView.TimerScreen.text

@RunWith(RobolectricTestRunner::class)
class TimerViewControllerActivityTest {
    private val application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(application)

    @Test
    fun aWholeExerciseIsTimedCountedAndStored() {
        // Two slow reps of 1 s squeeze and 1 s rest, then one quick rep of the same timings.
        prefs.edit().putString("keySlowExercise", "2,1,1").putString("keyQuickExercise", "1,1,1").commit()
        val timer = TimerScreen.open()

        // On a first visit the explanation dialog is open, and its bottom button dismisses it
        // before the timing checks.
        dialog(timer, ExplanationDialog.tag)!!.click(R.id.bottomButton)
        assertEquals("Squeeze", timer.text(R.id.currentActionLabel))
        assertEquals("Slow", timer.text(R.id.finishingLabel))
        assertEquals("2 reps to go", timer.text(R.id.remainingLabel))
        idle(2)
        assertEquals("Rest", timer.text(R.id.currentActionLabel))
        idle(3)
        // By now both slow reps are over, and the finishing label names the quick exercise.
        assertEquals("Quick", timer.text(R.id.finishingLabel))
        // Ten more seconds run well past the last quick rep, so the exercise has finished.
        idle(10)

        assertEquals("Well done! Exercise complete.", timer.text(R.id.currentActionLabel))
        assertEquals(View.VISIBLE, timer.findViewById<View>(R.id.returnButton).visibility)
        assertEquals(View.VISIBLE, timer.findViewById<View>(R.id.showChangeButton).visibility)
        // Only rows with reps done are kept, leaving out any session row with none.
        val sessions = appDatabase().sessionDao().getAll().filter { it.repetitionsCompleted > 0 }
        assertEquals(1, sessions.size)
        assertEquals(2, sessions[0].repetitionsCompleted)
        // The quick reps are stored as finishing repetitions.
        assertEquals(1, sessions[0].finishingRepetitionsCompleted)

        timer.findViewById<Button>(R.id.returnButton).performClick()
        // returnHome stops the service and goes up to the manifest's parent, the home screen
        assertEquals(TimerSoundService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
        assertEquals(HomeViewControllerActivity::class.java.name, NavUtils.getParentActivityIntent(timer)!!.component!!.className)
    }

    @Test
    fun pauseKeepsTheSecondsAndPlayResumesThem() {
        // explanationViewShown skips the dialog, so the countdown starts as soon as the screen
        // opens.
        prefs.edit().putString("keySlowExercise", "1,5,5").putString("keyQuickExercise", "1,1,1")
            .putBoolean("explanationViewShown", true).commit()
        val timer = TimerScreen.open()
        idle(2)
        // The squeeze lasts 5 s, so after 2 s the counter reads 5 − 2 = 3.
        assertEquals("3", timer.text(R.id.counterLabel))

        timer.findViewById<View>(R.id.playPauseButton).performClick()
        // Ten paused seconds leave the counter, the action label and the service state unchanged.
        idle(10)
        assertEquals(TimerSoundService.Companion.State.Paused, timer.myService!!.currentState)
        assertEquals("3", timer.text(R.id.counterLabel))
        assertEquals("Squeeze", timer.text(R.id.currentActionLabel))
        // Notification id 1 is the service's, and its text follows the pause.
        val notification = shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(1)
        assertEquals("Paused", shadowOf(notification).contentText.toString())

        timer.findViewById<View>(R.id.playPauseButton).performClick()
        idle(2)
        // Resumed at 3, two seconds give 1; two more end the 5 s squeeze and rest begins.
        assertEquals("1", timer.text(R.id.counterLabel))
        idle(2)
        assertEquals("Rest", timer.text(R.id.currentActionLabel))
    }

    @Test
    fun theSpeakerAndVibrateTogglesAreKept() {
        val timer = TimerScreen.open()
        timer.findViewById<View>(R.id.toggleSpeakerButton).performClick()
        timer.findViewById<View>(R.id.toggleVibrateButton).performClick()

        // Both reads default to true, so false proves a false value was stored.
        assertEquals(false, prefs.getBoolean("speakerOn", true))
        assertEquals(false, prefs.getBoolean("vibrateOn", true))
        // The toggles also reach the bound service at once, and a newly opened screen reads the
        // stored value back.
        assertEquals(false, timer.myService!!.speakerOn)
        assertEquals(false, timer.myService!!.vibrateOn)
        val again = TimerScreen.open()
        assertEquals(false, again.findViewById<ToggleButton>(R.id.toggleSpeakerButton).isChecked)
    }

    @Test
    fun theExplanationIsShownOnlyOnTheFirstVisit() {
        val first = TimerScreen.open()
        dialog(first, ExplanationDialog.tag)!!.click(R.id.bottomButton)
        assertEquals(true, prefs.getBoolean("explanationViewShown", false))

        // With the flag stored, a reopened timer shows no dialog and the service is already
        // playing.
        val second = TimerScreen.open()
        assertNull(dialog(second, ExplanationDialog.tag))
        assertEquals(TimerSoundService.Companion.State.Playing, second.myService!!.currentState)
    }

    @Test
    fun everyTenthLaunchAsksForAReviewThenAShare() {
        // Launches at 10 make the first completion show the review prompt, the second the share
        // prompt and the third the usual message.
        prefs.edit().putInt("numberOfLaunches", 10).commit()
        val timer = TimerScreen.open()
        val review = timer.findViewById<Button>(R.id.reviewButton)
        fun complete() = TimerScreen.complete(timer)

        complete()
        assertEquals("Great progress!", timer.text(R.id.currentActionLabel))
        assertEquals("Leave a review", review.text.toString())
        review.performClick()
        // A review click opens the store page for the app's package.
        assertEquals("market://details?id=com.meltetix.kegel", shadowOf(timer).nextStartedActivity.dataString)

        complete()
        assertEquals("Tell your friends", review.text.toString())
        review.performClick()
        // Share opens a chooser rather than a given app.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(timer).nextStartedActivity.action)

        complete()
        assertEquals("Well done! Exercise complete.", timer.text(R.id.currentActionLabel))
        // By the third completion the usual message returns and the finishing label is hidden.
        assertEquals(View.INVISIBLE, timer.findViewById<View>(R.id.finishingLabel).visibility)
    }

    @Test
    fun learnMoreOpensTheGuideByItsAction() {
        val timer = TimerScreen.open()
        dialog(timer, ExplanationDialog.tag)!!.click(R.id.learnMoreButton)
        val intent = shadowOf(timer).nextStartedActivity
        assertEquals("com.meltetix.showGuide", intent.action)
        // Resolving the implicit action through the package manager checks that the manifest's
        // intent filter leads to GuideActivity.
        val resolved = application.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(GuideActivity::class.java.name, resolved)

        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        val url = shadowOf(guide.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("file:///android_asset/guide/guide.html", url)
        // Opening and closing the asset fails the test if the page is not packaged.
        application.assets.open(url.removePrefix("file:///android_asset/")).close()
        // Home as up finishes the guide.
        guide.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(guide.isFinishing)
    }
}
