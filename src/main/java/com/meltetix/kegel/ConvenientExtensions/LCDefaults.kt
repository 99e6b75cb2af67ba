/*
 * Holds process-wide state for one 300000 ms CountDownTimer and the preference reset that runs
 * when it finishes. The first startTrialTimer call creates and starts the timer, and later calls
 * do nothing while it runs. Once onFinish resets the pro-related preferences and sets
 * timerStopper, the next call restarts the same timer.
 */
package com.meltetix.kegel.ConvenientExtensions

import android.os.CountDownTimer
import android.util.Log
import androidx.preference.PreferenceManager
import com.meltetix.kegel.KegelApplication

object LCDefaults {
    var propertyProUnlocked = "proUpgradeUnlocked"
    var countDownTimer: CountDownTimer? = null
    var timerStopper = true

    fun startTrialTimer() {
        if(countDownTimer == null) {
            println("set up timer")
            // The tick interval equals the whole duration, so the timer does its work only in
            // onFinish.
            countDownTimer = object : CountDownTimer(300000, 300000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    println("turn off pro features")
                    LCDefaults.turnOffProFeatures()
                    timerStopper = true
                }
            }
            countDownTimer!!.start()
            timerStopper = false
        }
        // timerStopper is true here only after a finish, so a running timer is never restarted.
        if(timerStopper) countDownTimer?.start()
    }

    fun turnOffProFeatures() {
        // KegelApplication must set appContext first; while it is null, nothing is written.
        var appContext = KegelApplication.appContext
        Log.d("kegel", "turnOffProFeatures")
        if(appContext != null) {
            Log.d("kegel", "turnOffProFeatures success")

            val preferences = PreferenceManager.getDefaultSharedPreferences(appContext)

            var preferencesEditor = preferences.edit()
            preferencesEditor.putBoolean("demoPeriodOn", false)
            preferencesEditor.putBoolean("keyBackgroundCue", false)
            preferencesEditor.putInt("keyColourScheme", 0)
            // commit writes synchronously, so the reset theme and flags are stored before this
            // returns.
            preferencesEditor.commit()
        }

    }
}
