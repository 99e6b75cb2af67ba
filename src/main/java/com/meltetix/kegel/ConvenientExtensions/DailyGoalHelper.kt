/*
 * Computes the daily exercise goal in seconds from shared preferences and formats durations for
 * display. Each exercise preference is a comma-separated string whose first two numbers are
 * multiplied. One set is the slow plus the quick exercise, and the daily goal is keyGoal sets.
 */
package com.meltetix.kegel.ConvenientExtensions

import android.content.Context
import androidx.preference.PreferenceManager
import com.meltetix.kegel.R

class DailyGoalHelper(context: Context) {

    private var mContext: Context? = context

    /**
     * Splits whole seconds into minutes and remainder: 125 gives 2:05, or with units the minutes,
     * the llm string, a space, then the seconds and the lls string. The m and s fallbacks apply
     * only when there is no context.
     */
    fun minAndSecondsStringFrom(seconds: Int, showUnits: Boolean = false): String {
        val minutes = seconds / 60
        val secondsLeft = seconds % 60
        var finalString = ""
        if(showUnits) {
            val unitLLM = mContext?.resources?.getString(R.string.llm) ?: "m"
            val unitLLS = mContext?.resources?.getString(R.string.lls) ?: "s"
            finalString = minutes.toString() + unitLLM + " " + secondsLeft.toString() + unitLLS
        } else {
            finalString = minutes.toString() +
                    ":" +
                    if (secondsLeft < 10) {
                        "0" + secondsLeft
                    } else secondsLeft.toString()
        }
        return finalString
    }


    fun getSlowSeconds() : Int {
        // With the default 10,5,5 this is 10*5 = 50 and the third part is ignored. A missing or
        // non-numeric part throws.
        var components = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getString("keySlowExercise","10,5,5")!!.split(",")
        return components[0].toInt() * components[1].toInt()
    }

    fun getQuickSeconds() : Int {
        val components = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getString("keyQuickExercise","5,1,1")!!.split(",")
        return components[0].toInt() * components[1].toInt()
    }

    /**
     * With the defaults this is 50 + 5 = 55 seconds per set.
     */
    fun getSecondsForOneSet() = getSlowSeconds() + getQuickSeconds()

    fun getDailyGoalInSeconds(): Int {
        // keyGoal defaults to 0, so an unset goal gives 0 seconds. A goal of 3 gives 165 seconds,
        // shown as 2:45.
        var dailyGoal = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("keyGoal", 0)
        return dailyGoal * getSecondsForOneSet()
    }

    fun getDailyGoalString(showUnits: Boolean = false) : String {
        val goalInSeconds = getDailyGoalInSeconds()
        return minAndSecondsStringFrom(goalInSeconds, showUnits)
    }
}
