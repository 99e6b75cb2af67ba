/*
 * Handles a reminder alarm broadcast by reading which reminder fired from the intent's data URI,
 * posting a notification whose text comes from shared preferences and whose tap opens the home
 * screen, and then passing the same index back to NotificationHelper.setAlarm. NotificationHelper
 * supplies the URI scheme, the channel id, the id used both as request code and notification id,
 * and the notification manager, so parsing and posting both depend on it.
 */
package com.meltetix.kegel.Settings

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager
import com.meltetix.kegel.HomeView.HomeViewControllerActivity
import com.meltetix.kegel.R

class AlarmReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val uri = intent.data.toString()
        // The index is whatever follows the scheme prefix: data of uriScheme followed by "3" gives
        // 3, and any non-numeric remainder makes toInt throw.
        val index = uri.substring(NotificationHelper.uriScheme.length).toInt()
        Log.d("kegel - AlarmReceiver", "onReceive $index")
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)

        val defaultMessage = "Practice Time"
        // If the user never set a reminder message, the default text is used.
        val message = prefs.getString("keyReminderMessage", defaultMessage)
        val icon = R.drawable.ic_small_notification_icon

        val homeActivityIntent = Intent(context, HomeViewControllerActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing home activity and closes anything stacked
        // above it, rather than adding another copy.
        homeActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // FLAG_UPDATE_CURRENT makes a pending intent that already matches this request code take
        // the new intent's extras.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val contentIntent = PendingIntent.getActivity(context, NotificationHelper.ALARM_TYPE_RTC, homeActivityIntent, flags)

        // The builder keeps the last value set, so the priority that takes effect is
        // PRIORITY_HIGH.
        val builder = NotificationCompat.Builder(context, NotificationHelper.channelId)
            .setSmallIcon(icon)
            .setContentTitle("KPFL")
            .setContentText(message!!)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setNumber(1)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, com.meltetix.kegel.R.mipmap.ic_launcher))

        val nm = NotificationHelper.getNotificationManager(context)
        // Without the notification permission the method returns here, so neither notify nor
        // setAlarm runs for this broadcast.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Each reminder reuses the same notification id, so it replaces any earlier reminder that
        // is still shown.
        nm.notify(NotificationHelper.ALARM_TYPE_RTC, builder.build())

        NotificationHelper.setAlarm(context, index)
    }
}
