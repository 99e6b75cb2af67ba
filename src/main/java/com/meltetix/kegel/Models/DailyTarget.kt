/*
 * Room entity for the targets table, holding a target value with its date; the default id 0 lets
 * Room assign the key on insert.
 */
package com.meltetix.kegel.Models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "targets")
data class DailyTarget(
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0,
        var target: Int,
        var date: Date
)
