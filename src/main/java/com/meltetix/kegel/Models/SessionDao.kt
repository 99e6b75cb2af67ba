/*
 * Room DAO for sessions that reads all rows or those in a date range, inserts and updates rows,
 * and fetches the oldest session.
 */
package com.meltetix.kegel.Models

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import java.util.Date

@Dao
interface SessionDao {
    @Query("SELECT * FROM sessions")
    fun getAll(): List<Session>

    /**
     * BETWEEN includes both bounds, so sessions exactly at from or to are returned.
     */
    @Query("SELECT * FROM sessions WHERE date BETWEEN :from AND :to")
    fun getSessionsBetween(from: Date, to: Date): List<Session>

    @Insert
    fun insertAll(vararg sessions: Session): List<Long>

    @Update
    fun updateSessions(vararg sessions: Session): Int

    /**
     * Yields a list of at most one session, which is empty when the table has no rows.
     */
    @Query("SELECT * FROM sessions ORDER BY date ASC LIMIT 1")
    fun getOldestSession(): List<Session>
}
