/*
 * Schedules a one-shot reminder alarm for each reminder, or cancels it. Each reminder is read from
 * a Room database that is built afresh on every call. The companion holds the database and DAO as
 * shared state, so setupDatabase must run before any DAO read, and each caller closes the database
 * itself. scheduleAlarmFor works out the next time the reminder's hour and minute occur and
 * registers a broadcast to AlarmReceiver. getNotificationManager makes sure the reminder channel
 * exists before notifications are posted.
 */
package com.meltetix.kegel.Settings

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.room.Room

import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.Models.Reminder
import com.meltetix.kegel.Models.ReminderDao
import com.meltetix.kegel.Models.ReminderViewModel

import java.util.Calendar
import java.util.Date

class NotificationHelper {
    companion object {
        var uriScheme = "kegelReminder://"
        val ALARM_TYPE_RTC = 100

        /**
         * These are shared by every companion method and replaced on each setupDatabase call, so
         * two overlapping callers would share the latest instance.
         */
        private lateinit var database: AppDatabase
        private lateinit var reminderDao: ReminderDao

        val channelId = "com.easykegel.channel"
        val channelName  = "Kegel Reminder"
        val squeezeChannelId = "com.easykegel.channel.squeeze"

        /**
         * A new database is built on every call, and closed by the caller once read. If the build
         * fails before the property was ever set, the next line throws because the property is
         * still uninitialized.
         */
        public fun setupDatabase(context: Context) {
            Log.d("kegel boot", "setupDatabase")
            try {
                database = Room.databaseBuilder(context, AppDatabase::class.java, "sessions").allowMainThreadQueries().build()
            } catch (e: Exception) {
                println("Could not initiate Database")
            }

            reminderDao = database.reminderDao()
        }

        public fun setupAlarms(context: Context)  {
            Log.d("kegel boot", "setupAlarms")
            setupDatabase(context)

            // Runs on the calling thread, which allowMainThreadQueries permits.
            val reminders = reminderDao.getAll()
            for (r in reminders) {
                scheduleAlarmFor(r, context)
            }
            // Closing after the loop is possible because scheduleAlarmFor reads only the passed
            // reminder and never the database.
            database.close()
        }

        public fun setAlarm(context: Context, reminderID: Int) {
            setupDatabase(context)

            val r = reminderDao.getReminderForID(reminderID)
            // The reminder is already loaded, so the database is closed before scheduling.
            database.close()
            scheduleAlarmFor(r, context)
        }

        public fun scheduleAlarmFor(reminder: Reminder, context: Context) {
            Log.d("kegel boot", "scheduleAlarmFor")
            val vm = ReminderViewModel(reminder)
            val hour = vm.hour
            val minute = vm.minute

            // schedule alarm
            val alarmTimeAt = Calendar.getInstance()
            alarmTimeAt.timeInMillis = System.currentTimeMillis()
            alarmTimeAt[Calendar.HOUR_OF_DAY] = hour
            alarmTimeAt[Calendar.MINUTE] = minute
            alarmTimeAt[Calendar.SECOND] = 0
            if (alarmTimeAt.time <= Date()) {
                alarmTimeAt.add(Calendar.DATE, 1)
                Log.d("kegel boot", "scheduleAlarmFor add 24 hours");
            }
            // Intent part
            val alarmIntent = Intent(context, AlarmReceiver::class.java)
            // The reminder id appears both in the data URI and as the request code below. This
            // gives each reminder its own PendingIntent and lets a later call rebuild an identical
            // one to replace or cancel it.
            alarmIntent.data = Uri.parse(uriScheme + reminder.id)
            val pendingIntent = PendingIntent.getBroadcast(context, reminder.id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE or 2)

            // set alarm
            val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Cancelling only works when the PendingIntent matches the one registered earlier,
            // which is why it is built the same way whether the reminder is on or off.
            if (reminder.on) {
                // From Android 12, exact alarms need an extra permission. Without it,
                // setAndAllowWhileIdle still fires during Doze, but the time may not be exact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        Log.d("KEGEL TIMER", "Set Exact")
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTimeAt.timeInMillis, pendingIntent)
                    } else {
                        Log.d("KEGEL TIMER", "Set and allow while idel")
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeAt.timeInMillis, pendingIntent)
                    }
                } else alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTimeAt.timeInMillis, pendingIntent)
            } else {
                // To cancel
                alarmManager.cancel(pendingIntent)
            }
        }


        /**
         * Creating a channel whose id already exists does not reset the importance a user has
         * changed, so calling this before each notification is harmless.
         */
        fun getNotificationManager(context: Context): NotificationManagerCompat {
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val notificationChannel = NotificationChannel(channelId, channelName, importance)
                notificationManager.createNotificationChannel(notificationChannel)
            }

            return notificationManager
        }
    }

}
