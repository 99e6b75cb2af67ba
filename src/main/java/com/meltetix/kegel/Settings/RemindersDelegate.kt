package com.meltetix.kegel.Settings

import com.meltetix.kegel.Models.Reminder

/**
 * Implemented by the owner of the reminder cells, which stores their changes.
 */
interface RemindersDelegate {
    fun update(reminder: Reminder)
    fun delete(reminder: Reminder)
}
