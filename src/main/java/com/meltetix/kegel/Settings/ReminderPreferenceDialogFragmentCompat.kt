/*
 * Shows a reminder's time in a time picker and writes the picked time back to its
 * ReminderPreference. onBindDialogView fills timePicker and onDialogClosed later reads it, so
 * binding must come first.
 */
package com.meltetix.kegel.Settings

import android.os.Bundle
import android.view.View
import android.widget.TimePicker
import androidx.preference.PreferenceDialogFragmentCompat

/**
 * Edits a reminder's time; pref_dialog_time is the time picker itself.
 */
class ReminderPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    private var timePicker: TimePicker? = null

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        // The cast fails unless the dialog layout's root view is the picker.
        timePicker = view as TimePicker
        val pref = this.preference
        if (pref is ReminderPreference) {
            timePicker!!.hour = pref.reminderViewModel.hour
            timePicker!!.minute = pref.reminderViewModel.minute
        }
    }

    /**
     * Only a positive result saves, as minutes since midnight.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val pref = this.preference
            if (pref is ReminderPreference) {
                // For example, 7:05 is stored as 7 x 60 + 5 = 425.
                pref.setTime(timePicker!!.hour * 60 + timePicker!!.minute)
            }
        }
    }

    companion object {
        fun newInstance(key: String): ReminderPreferenceDialogFragmentCompat {
            val fragment = ReminderPreferenceDialogFragmentCompat()
            val bundle = Bundle()
            // The base dialog class reads this key back to find its preference.
            bundle.putString(ARG_KEY, key)
            fragment.arguments = bundle

            return fragment
        }
    }
}
