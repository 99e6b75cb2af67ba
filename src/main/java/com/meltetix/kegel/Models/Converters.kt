/*
 * Lets Room store Date fields as epoch-millisecond Longs and read them back, and null stays null
 * in both directions.
 */
package com.meltetix.kegel.Models

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
