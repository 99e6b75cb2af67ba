/*
 * Room DAO for reminders that lists all rows, fetches one by id, and inserts rows, returning their
 * new row IDs. It also updates or deletes rows matched by primary key and returns how many were
 * affected.
 */
package com.meltetix.kegel.Models

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ReminderDao {
    @Query("SELECT * FROM reminders")
    fun getAll(): List<Reminder>

    @Query("SELECT * FROM reminders WHERE id=:reminderID")
    fun getReminderForID(reminderID: Int): Reminder

    @Insert
    fun insertAll(vararg reminder: Reminder): List<Long>

    @Update
    fun updateReminders(vararg reminder: Reminder): Int

    @Delete
    fun delete(vararg reminder: Reminder): Int
}
