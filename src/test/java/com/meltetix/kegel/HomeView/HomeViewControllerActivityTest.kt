package com.meltetix.kegel.HomeView

import android.os.Looper
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeViewControllerActivityTest {

    @Test
    fun firstRunWritesDefaultsAndShowsTheTarget() {
        val activity = Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals("10,5,5", prefs.getString("keySlowExercise", null))
        assertEquals("5,1,1", prefs.getString("keyQuickExercise", null))
        assertEquals(2, prefs.getInt("keyGoal", 0))
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "sessions")
            .allowMainThreadQueries().build()
        assertEquals(listOf(55), db.dailyTargetDao().getAll().map { it.target })
        assertEquals("Daily target: 1m 50s", activity.findViewById<TextView>(R.id.dailyTargetLabel).text.toString())
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.progressRecyclerView).adapter!!.itemCount)
    }
}
