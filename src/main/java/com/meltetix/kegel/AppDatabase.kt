package com.meltetix.kegel

import androidx.room.RoomDatabase
import com.meltetix.kegel.Models.DailyTargetDao
import com.meltetix.kegel.Models.ReminderDao
import com.meltetix.kegel.Models.SessionDao

/**
 * Room builds the concrete class and supplies each DAO getter below.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun dailyTargetDao(): DailyTargetDao
    abstract fun reminderDao(): ReminderDao
}
