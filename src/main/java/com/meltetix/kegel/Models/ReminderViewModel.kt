/*
 * Splits a reminder's time into hour and minute for display.
 */
package com.meltetix.kegel.Models

data class ReminderViewModel(val reminder: Reminder) {

    val hour: Int
        get() = reminder.time / 60

    val minute: Int
        get() = reminder.time % 60

    /**
     * Only the minute is zero-padded, so time 545 gives hour 9 and minute 5, shown as 9.05.
     */
    val formattedTime: String
        get() = if(minute < 10) "$hour.0$minute" else "$hour.$minute"

}
