/*
 * Test helpers that drive SettingsActivity through Robolectric. open, tap and press each end by
 * draining the main looper, so callers see dialogs, page changes and preference writes already
 * applied.
 */
package com.meltetix.kegel.Settings

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.meltetix.kegel.HomeView.HomeViewControllerActivity
import com.meltetix.kegel.R
import com.meltetix.kegel.forgetTheLastTestsApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test helpers that reach the settings screen the way a user does. */
object SettingsScreen {
    /**
     * Runs every task now due on the main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the settings from the home screen's settings button. */
    fun open(): SettingsActivity {
        forgetTheLastTestsApplication()
        val home = Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup().get()
        home.findViewById<Button>(R.id.button_settings).performClick()
        // Starts the settings with the exact intent the home screen fired, so it opens as it would
        // from that button.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        return settings
    }

    /**
     * The fragment in rootContainer: the settings page, or the reminders page pushed over it.
     */
    fun SettingsActivity.page() = supportFragmentManager.findFragmentById(R.id.rootContainer) as PreferenceFragmentCompat

    fun SettingsActivity.tap(key: String) {
        // Throws if the current page has no preference with this key.
        page().findPreference<Preference>(key)!!.performClick()
        idle()
    }

    /** A view inside the page's rows, laid out tall enough to hold them all. */
    fun <T : View> SettingsActivity.rowView(id: Int): T {
        val list = page().listView
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        // Without an exact measure and layout the RecyclerView binds no rows, and findViewById
        // finds nothing.
        list.layout(0, 0, 1000, 5000)
        return list.findViewById(id)
    }

    fun Dialog.title(): CharSequence = findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text

    /** The preference dialog the page opened last. */
    fun SettingsActivity.preferenceDialog() =
        page().parentFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog as AlertDialog

    /**
     * The dialog Robolectric saw shown last, of any kind.
     */
    fun latestAlert(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Fails with a cast error unless the dialog is an AlertDialog; idling lets the click's effects
     * finish.
     */
    fun Dialog.press(button: Int) {
        (this as AlertDialog).getButton(button).performClick()
        idle()
    }
}
