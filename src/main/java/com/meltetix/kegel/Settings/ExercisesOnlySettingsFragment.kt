/*
 * Shows only the exercise preferences; the change handling and summaries inherited from
 * SettingsFragment are overridden with empty bodies.
 */
package com.meltetix.kegel.Settings

import android.content.SharedPreferences
import android.os.Bundle

import com.meltetix.kegel.R

class ExercisesOnlySettingsFragment : SettingsFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.exercises_preferences)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    override fun setSummaries() {
    }
}
