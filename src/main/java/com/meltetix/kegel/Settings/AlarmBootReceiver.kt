package com.meltetix.kegel.Settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Alarms do not survive a restart, so every stored reminder's alarm is set again after boot.
 * SettingsRemindersFragment turns this receiver on only while a reminder is on.
 */
class AlarmBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            NotificationHelper.setupAlarms(context)
        }
    }
}
