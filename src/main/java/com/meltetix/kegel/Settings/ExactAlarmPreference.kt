/*
 * Adds a settings row whose button opens the system screen where the user can allow this app to
 * schedule exact alarms.
 */
package com.meltetix.kegel.Settings

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.meltetix.kegel.R

class ExactAlarmPreference(context: Context) : Preference(context) {
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val settingsButton = holder.findViewById(R.id.button_settings) as Button
        // The click starts that settings screen from the preference's own context.
        settingsButton.setOnClickListener {
            val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
            context.startActivity(intent)
        }
    }
}
