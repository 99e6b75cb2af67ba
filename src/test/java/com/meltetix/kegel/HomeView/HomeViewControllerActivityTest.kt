/*
 * Drives the home screen through Robolectric. Each test stores sessions or reminders, builds the
 * activity and drains the main looper so posted work finishes, then checks the target label, the
 * daily progress bars, alarms and notifications. A session's squeezed time is its third field
 * times the fourth plus the fifth times the sixth, and the day's goal is 110 s.
 */
package com.meltetix.kegel.HomeView

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.meltetix.kegel.appDatabase
import com.meltetix.kegel.Models.Reminder
import com.meltetix.kegel.Models.Session
import com.meltetix.kegel.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeViewControllerActivityTest {
    /**
     * The assertions hold only if the activity reads the same database these inserts go to.
     */
    private val db = appDatabase()

    @Test
    fun firstRunWritesDefaultsAndShowsTheTarget() {
        val activity = Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup().get()
        // Runs the tasks the activity posted to the main looper during setup, before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals("10,5,5", prefs.getString("keySlowExercise", null))
        assertEquals("5,1,1", prefs.getString("keyQuickExercise", null))
        assertEquals(2, prefs.getInt("keyGoal", 0))
        // With no earlier target, first run writes a single entry of 55.
        assertEquals(listOf(55), db.dailyTargetDao().getAll().map { it.target })
        assertEquals("Daily target: 1m 50s", activity.findViewById<TextView>(R.id.dailyTargetLabel).text.toString())
        // With no sessions there are no dates from an oldest session onward, so the list starts
        // empty.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.progressRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun oneBarPerDayAndTheGoalReachedOnceTodayPassesIt() {
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time
        // yesterday 30 s, under the 110 s goal; today 10 x 10 + 5 x 3 = 115 s, over it
        db.sessionDao().insertAll(Session(0, yesterday, 6, 5, 0, 1), Session(0, Date(), 10, 10, 5, 3))

        val activity = Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Daily goal reached!", activity.findViewById<TextView>(R.id.dailyTargetLabel).text.toString())
        val recyclerView = activity.findViewById<RecyclerView>(R.id.progressRecyclerView)
        // Measuring and laying out the list makes it create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 1000, 1000)
        assertEquals(2, recyclerView.adapter!!.itemCount)
        fun barColour(position: Int) = (recyclerView.findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<android.view.View>(R.id.barFill).background as ColorDrawable).color
        // Bars run oldest day first: yesterday's 30 s misses the goal and stays grey, while
        // today's 115 s turns purple.
        assertEquals(ContextCompat.getColor(activity, R.color.LightGrey), barColour(0))
        assertEquals(ContextCompat.getColor(activity, R.color.Purple), barColour(1))
    }

    @Test
    fun returningHomeAfterAnExerciseShowsItsTotal() {
        val home = Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Pausing and resuming stands for leaving to exercise and coming back, and the resumed
        // screen has to pick up the new session.
        home.pause()
        // 10 x 10 + 5 x 3 = 115 s, over the 110 s goal
        db.sessionDao().insertAll(Session(0, Date(), 10, 10, 5, 3))
        home.resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Daily goal reached!", home.get().findViewById<TextView>(R.id.dailyTargetLabel).text.toString())
        val cell = home.get().findViewById<RecyclerView>(R.id.progressRecyclerView).getChildAt(0)
        // the first bar drawn is sized against the measured bar container
        val containerHeight = cell.findViewById<android.view.View>(R.id.barContainer).height
        // The bar can grow past its container: 115 / 110 times the container height, truncated to
        // whole pixels.
        assertEquals((115f / 110f * containerHeight).toInt(), cell.findViewById<android.view.View>(R.id.barFill).height)
    }

    @Test
    fun theHomeScreenSetsTheAlarmsAndClearsTheNotifications() {
        val application = RuntimeEnvironment.getApplication()
        db.reminderDao().insertAll(Reminder(0, 9 * 60, true))
        val notifications = application.getSystemService(NotificationManager::class.java)
        // A notification already on screen, which opening the home screen is expected to clear.
        notifications.notify(1, Notification.Builder(application, "channel").setSmallIcon(R.drawable.ic_small_notification_icon).build())

        Robolectric.buildActivity(HomeViewControllerActivity::class.java).setup()

        // One reminder switched on at 9 x 60 minutes, that is 09:00, gives exactly one scheduled
        // alarm.
        assertEquals(1, shadowOf(application.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }
}
