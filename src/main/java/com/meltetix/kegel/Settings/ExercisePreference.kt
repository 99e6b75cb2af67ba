/*
 * Stores an exercise as reps, squeeze seconds and rest seconds, keeping them in three fields and
 * persisting them as one comma-separated string in that order. setExercise updates the fields, the
 * stored string and the summary together. When the initial value is set, the stored string is
 * split and parsed, and 1,1,1 is used when it has fewer than three parts. getExercise returns the
 * values in the same order.
 */
package com.meltetix.kegel.Settings

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.meltetix.kegel.R

class ExercisePreference : DialogPreference {
    private var mReps: Int = 10
    private var mSqueezeSeconds: Int = 5
    private var mRestSeconds: Int = 5

    private var mDialogLayoutResId = R.layout.pref_dialog_number_pickers

    /**
     * Callers read index 0 as reps, 1 as squeeze seconds and 2 as rest seconds.
     */
    fun getExercise(): List<Int> {
        return listOf(mReps, mSqueezeSeconds, mRestSeconds)
    }

    fun setExercise(reps: Int, squeeze: Int, rest: Int) {
        mReps = reps
        mSqueezeSeconds = squeeze
        mRestSeconds = rest

        // For example, 10, 5 and 5 store "10,5,5" and show the summary "10 reps, 5s, 5s".
        persistString("$reps,$squeeze,$rest")

        summary = "$reps reps, ${squeeze}s, ${rest}s"
    }

    constructor(context: Context) : this(context, null)

    // default style attribute
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 2130969521)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)


    // override onGetDefaultValue()
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        val defaultValueString = a.getString(index)
        println("default value is ?{defaultValueString}")
        return defaultValueString!!
    }

    // override onSetInitialValue()
    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        super.onSetInitialValue(restorePersistedValue, defaultValue)
        setInitialValue(restorePersistedValue, defaultValue)
    }

    fun setInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        // When restoring, the fallback is "10,5,5" if nothing is stored; otherwise, with a
        // non-null default, the fallback is "5,1,1", and the default's own content is never
        // parsed.
        if (restorePersistedValue) {
            // Restore existing state
            val persistedString = this.getPersistedString("10,5,5")
            val components = persistedString.split(",")
            // "8,3" has two parts and becomes 1,1,1; with "8,3,2,9", only the first three parts
            // are used.
            if (components.size < 3) {
                this.setExercise(1,1,1)
            } else {
                // A part that is not a whole number, such as "8,x,2", makes toInt throw.
                this.setExercise(components[0].toInt(), components[1].toInt(), components[2].toInt())
            }
        } else if (defaultValue != null) {
            // No state to restore, fall back to "5,1,1"
            val persistedString = this.getPersistedString("5,1,1")
            val components = persistedString.split(",")
            if (components.size < 3) {
                this.setExercise(1,1,1)
            } else {
                this.setExercise(components[0].toInt(), components[1].toInt(), components[2].toInt())
            }
        }
    }

    override fun getDialogLayoutResource(): Int {
        return mDialogLayoutResId
    }
}
