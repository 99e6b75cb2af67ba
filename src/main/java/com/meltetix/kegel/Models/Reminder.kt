/*
 * Room entity for the reminders table; ReminderViewModel splits time into an hour and a minute.
 */
package com.meltetix.kegel.Models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminders")
data class Reminder (
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var time: Int,
    var on: Boolean
)
