/*
 * Holds the daily goal count behind a dialog setting, keeping it in mGoal, persisting it as an int
 * and showing it as the summary. When the initial value is set, the goal is loaded from storage
 * with 2 as the fallback. DailyGoalPreferenceDialogFragment reads the goal through getGoal to fill
 * its picker and writes it back through setGoal.
 */
package com.meltetix.kegel.Settings

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.meltetix.kegel.R

class DailyGoalPreference : DialogPreference {
    /**
     * The goal stays 10 until setInitialValue or setGoal replaces it.
     */
    private var mGoal = 10

    private var mDialogLayoutResId = R.layout.pref_dialog_daily_goal

    constructor(context: Context) : this(context, null)

    // default style attribute
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 2130969521)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)


    fun getGoal(): Int {
        return mGoal
    }

    fun setGoal(goalPerDay: Int) {
        // Updates memory, storage and summary together; for example, 4 gives the summary "4 times
        // a day".
        mGoal = goalPerDay
        persistInt(goalPerDay)
        summary = "$mGoal times a day"
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any {
        // This is 1 when the XML default is not an int.
        val defaultGoal = a.getInt(index, 1)
        return defaultGoal
    }

    override fun onSetInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        super.onSetInitialValue(restorePersistedValue, defaultValue)
        setInitialValue(restorePersistedValue, defaultValue)
    }

    // DAILY GOAL

    fun setInitialValue(restorePersistedValue: Boolean, defaultValue: Any?) {
        // Both branches load the stored int with 2 as fallback, and defaultValue decides only
        // whether anything loads; with no restore and a null default, mGoal stays 10 and no
        // summary is set.
        if (restorePersistedValue) {
            // Restore existing state
            setGoal(getPersistedInt(2))
        } else if (defaultValue != null) {
            setGoal(getPersistedInt(2))
        }
    }

    override fun getDialogLayoutResource(): Int {
        return mDialogLayoutResId
    }
}
