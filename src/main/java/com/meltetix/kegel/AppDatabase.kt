/*
 * Declares the Room database holding the Session, DailyTarget and Reminder tables at schema
 * version 1, with Converters applied to column types. Room generates the implementation,
 * KegelApplication builds it as kegel-db, and callers reach each table through its DAO getter.
 */
package com.meltetix.kegel

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.meltetix.kegel.Models.Converters
import com.meltetix.kegel.Models.DailyTarget
import com.meltetix.kegel.Models.DailyTargetDao
import com.meltetix.kegel.Models.Reminder
import com.meltetix.kegel.Models.ReminderDao
import com.meltetix.kegel.Models.Session
import com.meltetix.kegel.Models.SessionDao

@Database(entities = [Session::class, DailyTarget::class, Reminder::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun dailyTargetDao(): DailyTargetDao
    abstract fun reminderDao(): ReminderDao
}
