/*
 * Room DAO for targets that reads every row, inserts rows and returns their new row IDs, and
 * updates rows matched by primary key, returning how many changed.
 */
package com.meltetix.kegel.Models

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface DailyTargetDao {
    @Query("SELECT * FROM targets")
    fun getAll(): List<DailyTarget>

    @Insert
    fun insertAll(vararg target: DailyTarget): List<Long>

    @Update
    fun updateTargets(vararg target: DailyTarget): Int
}
