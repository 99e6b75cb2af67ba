/*
 * Shows three number pickers for one exercise preference (repetitions, squeeze length and rest
 * length), loads them from an ExercisePreference when the dialog view is bound, and writes them
 * back only when the dialog closes with a positive result. Every picker change rewrites a subtitle
 * with the whole session's duration. Because the picker fields are filled in onBindDialogView,
 * writeSubtitle and onDialogClosed depend on that binding having run first.
 */
package com.meltetix.kegel.Settings

import android.os.Bundle
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView

import androidx.preference.PreferenceDialogFragmentCompat

import com.meltetix.kegel.ConvenientExtensions.DailyGoalHelper
import com.meltetix.kegel.R

class ExercisePreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    private var repsPicker: NumberPicker? = null
    private var squeezePicker: NumberPicker? = null
    private var restPicker: NumberPicker? = null
    private var subtitleLabel: TextView? = null

    /**
     * Runs once for each inflated dialog view. A missing picker throws here, before any value is
     * set.
     */
    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        repsPicker = view.findViewById(R.id.numberPickerReps) as NumberPicker
        squeezePicker = view.findViewById(R.id.numberPickerSqueeze) as NumberPicker
        restPicker = view.findViewById(R.id.numberPickerRest) as NumberPicker
        subtitleLabel = view.findViewById(R.id.subtitleLabel) as TextView

        val reps = repsPicker
        val squeeze = squeezePicker
        val rest = restPicker

        if (reps == null || squeeze == null || rest == null) {
            throw IllegalStateException("Dialog view must contain number pickers")
        }

        // Set some ranges
        reps.minValue = 1;
        reps.maxValue = 100;
        reps.setOnValueChangedListener(onValueChangeListener)

        squeeze.minValue = 1
        squeeze.maxValue = 99
        squeeze.setOnValueChangedListener(onValueChangeListener)

        rest.minValue = 1
        rest.maxValue = 99
        rest.setOnValueChangedListener(onValueChangeListener)

        val pref = this.preference
        if (pref is ExercisePreference) {
           System.out.println("get preference values " + this.preference.key)
            val exercise = pref.getExercise()
            // Index 0 holds repetitions, 1 holds squeeze length and 2 holds rest length; the same
            // order is used when saving.
            val repsValue = exercise[0]
            val squeezeValue = exercise[1]
            val restValue = exercise[2]

            System.out.println("initial values from preferences $repsValue,$squeezeValue,$restValue")

            repsPicker!!.value = exercise[0]
            squeezePicker!!.value = exercise[1]
            restPicker!!.value = exercise[2]
            writeSubtitle()
        }
    }
    /**
     * This is a property initializer, so it already holds a value during construction, before
     * onBindDialogView attaches it to the pickers.
     */
    public var onValueChangeListener = NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
        writeSubtitle()
    }

    /**
     * The preference key chooses which exercise the pickers stand for. The other exercise's stored
     * seconds come from DailyGoalHelper and are added to repetitions times squeeze. For example,
     * with keySlowExercise, 10 repetitions of 5 seconds and 30 quick seconds, the total is 50 + 30
     * = 80 seconds. Any other key leaves the subtitle as it is.
     */
    fun writeSubtitle() {
        val key = this.preference.key
        val helper = DailyGoalHelper(requireContext())
        val perSession = this.getResources().getString(R.string.llpersession)
        if (key == "keySlowExercise") {
            val quickSeconds = helper.getQuickSeconds()
            val slowTime = repsPicker!!.value * squeezePicker!!.value
            val total = quickSeconds + slowTime
            subtitleLabel?.text = "${helper.minAndSecondsStringFrom(total, true)} ${perSession}"
        } else if (key == "keyQuickExercise"){
            val slowSeconds  = helper.getSlowSeconds()
            val quickTime = repsPicker!!.value * squeezePicker!!.value
            val total = slowSeconds + quickTime
            subtitleLabel?.text = "${helper.minAndSecondsStringFrom(total, true)} ${perSession}"
        }

    }

    /**
     * A negative result, such as cancelling, discards the picker changes because nothing is
     * written back.
     */
    override fun onDialogClosed(positiveResult: Boolean) {
        println("dialog closed")
        if (positiveResult) {
            val pref = this.preference
            if (pref is ExercisePreference) {
                println("Values to save ${repsPicker!!.value},${squeezePicker!!.value},${restPicker!!.value}")
                pref.setExercise(repsPicker!!.value, squeezePicker!!.value, restPicker!!.value)
            }
        }
    }

    companion object {

        /**
         * The base class reads ARG_KEY from the arguments to find the preference this dialog
         * edits, so the key must match a preference on the target fragment.
         */
        fun newInstance(key: String): ExercisePreferenceDialogFragmentCompat {
            val fragment = ExercisePreferenceDialogFragmentCompat()
            val bundle = Bundle()
            bundle.putString(ARG_KEY, key)
            fragment.arguments = bundle

            return fragment
        }
    }
}
