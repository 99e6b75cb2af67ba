/*
 * Room entity for the sessions table that records a session's date. For both the main and the
 * finishing phase, it stores the repetitions completed and the squeeze time per repetition.
 */
package com.meltetix.kegel.Models

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "sessions")
data class Session(
        @PrimaryKey(autoGenerate = true)
        var id: Int = 0,
        var date: Date,
        var repetitionsCompleted: Int,
        var squeezeTimePerRep: Int,
        var finishingRepetitionsCompleted: Int,
        var finishingSqueezeTimePerRep: Int
)
