/*
 * Runs the dialog for a DailyGoalPreference, with a number picker limited to 1 to 12 and seeded
 * from the preference's goal. A footer shows the total daily time, worked out through
 * DailyGoalHelper from the picked count, and it is recomputed on every picker change. Only a
 * positive close writes the picked value back through setGoal.
 */
package com.meltetix.kegel.Settings

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.preference.DialogPreference
import androidx.preference.PreferenceDialogFragmentCompat
import com.meltetix.kegel.ConvenientExtensions.DailyGoalHelper
import com.meltetix.kegel.R

class DailyGoalPreferenceDialogFragment : PreferenceDialogFragmentCompat() {
    private var goalPicker: NumberPicker? = null
    private var totalTimeLabel: TextView? = null

    /**
     * Each picker change prints the new value and recomputes the footer.
     */
    var onValueChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        val text = "New value is $newVal"
        println(text)
        setFooterText()
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        goalPicker = view.findViewById(R.id.numberPickerGoals)
        totalTimeLabel = view.findViewById(R.id.totalTimeLabel)

        goalPicker?.minValue = 1
        goalPicker?.maxValue = 12

        goalPicker?.setOnValueChangedListener(onValueChangeListener)

        val preference: DialogPreference? = getPreference()
        if (preference is DailyGoalPreference) {
            val goal = preference.getGoal()
            goalPicker?.value = goal
        }
        // This runs after the picker is seeded, so the footer matches the current goal before any
        // change.
        setFooterText()
    }

    fun setFooterText() {
        // Returns without changing the label if the picker was never bound.
        val reps = goalPicker?.value ?: return
        val helper = DailyGoalHelper(requireContext())
        // The total is reps times the seconds for one set; for example, 4 reps at 100 seconds a
        // set passes 400 seconds to the formatter.
        val minAndSeconds = helper.minAndSecondsStringFrom(reps * helper.getSecondsForOneSet(), true)
        totalTimeLabel?.text = "$minAndSeconds ${resources.getString(R.string.lladay)}"
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        // A cancelled dialog discards the picker value, so the stored goal stays unchanged.
        if (positiveResult) {
            val preference = getPreference()
            if (preference is DailyGoalPreference) {
                preference.setGoal(goalPicker!!.value)
            }
        }
    }

    companion object {
        fun newInstance(key: String): DailyGoalPreferenceDialogFragment {
            val fragment = DailyGoalPreferenceDialogFragment()
            // PreferenceDialogFragmentCompat uses the "key" argument to find the preference that
            // this dialog edits.
            val b = Bundle()
            b.putString("key", key)
            fragment.arguments = b
            return fragment
        }
    }
}
