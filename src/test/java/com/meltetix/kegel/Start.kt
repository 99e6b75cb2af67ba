/*
 * Launches whichever activity the manifest marks as the launcher and drives it from create to
 * resume. It then walks the window's view tree depth first and prints the text of every visible
 * text view that is not empty.
 */
package com.meltetix.kegel

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: Robolectric as the host launches the manifest's launcher activity, runs its
 * lifecycle, and the texts of the visible views are printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        // The `!!` fails the test at once if the manifest declares no launcher activity for this
        // package.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Runs work the lifecycle posted to the main looper, so texts set by that work are printed
        // too.
        shadowOf(Looper.getMainLooper()).idle()
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A hidden group is skipped together with all its children, even children that are
        // themselves visible.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
