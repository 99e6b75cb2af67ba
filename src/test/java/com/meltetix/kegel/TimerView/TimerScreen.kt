/*
 * Gathers the steps the timer tests share: opening the timer from the home screen, sending the
 * service's completion broadcast, finding a dialog by tag, tapping a dialog's button and reading a
 * label. Each helper that causes posted work ends with idle(), so views and dialogs have caught up
 * before a test asserts.
 */
package com.meltetix.kegel.TimerView

import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meltetix.kegel.HomeView.HomeViewControllerActivity
import com.meltetix.kegel.R
import com.meltetix.kegel.forgetTheLastTestsApplication
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test helpers that reach the timer screen the way a user does. */
object TimerScreen {
    /**
     * Runs every main-looper task due within the given seconds; with 0 it runs only what is
     * already due, and a test passes seconds to move the countdown on.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the timer from the home screen's start button; the test plays the host's part of binding. */
    fun open(): TimerViewControllerActivity {
        // Robolectric advances its clock through running animations: they end at once here.
        ValueAnimator.setDurationScale(0f)
        // Cleared before any activity starts, so the screens' view models get this test's
        // Application.
        forgetTheLastTestsApplication()
        val application = RuntimeEnvironment.getApplication()
        val serviceIntent = Intent(application, TimerSoundService::class.java)
        // Robolectric does not start the service for bindService: it is created by hand and its
        // binder registered, so the timer's binding connects to this instance.
        val service = Robolectric.buildService(TimerSoundService::class.java, serviceIntent).create().get()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, TimerSoundService::class.java), service.onBind(serviceIntent))
        val home = Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup().get()
        home.findViewById<Button>(R.id.button_start).performClick()
        // The timer is built from the intent the home screen's start button fired, so it receives
        // whatever that intent carries.
        val timer = Robolectric.buildActivity(TimerViewControllerActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        return timer
    }

    /** The service's completion broadcast. */
    fun complete(timer: TimerViewControllerActivity) {
        // Delivered later on the main looper, which is why idle() follows.
        LocalBroadcastManager.getInstance(timer)
            .sendBroadcast(Intent(TimerSoundService.broadcastFrequency).putExtra("exerciseCompleted", true))
        idle()
    }

    /**
     * Gives null when no fragment has the tag, as after the dialog is dismissed.
     */
    fun dialog(timer: TimerViewControllerActivity, tag: String) =
        timer.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    fun DialogFragment.click(id: Int) {
        requireView().findViewById<Button>(id).performClick()
        idle()
    }

    fun TimerViewControllerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
