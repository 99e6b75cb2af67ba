/*
 * Home screen that shows a horizontal list of per-day squeeze totals with daily targets, a label
 * comparing today's total with the daily goal, and buttons that open the timer and settings.
 * onCreate sets up alarms, may finish a duplicate launcher start, applies the stored colour
 * scheme, inflates the layout and calls setup, which opens the Room database, writes default
 * preferences, loads dates and totals, and builds the adapter. onResume recreates the activity if
 * the scheme changed, reloads everything through refreshProgressView and clears notifications. The
 * fields dates, squeezeTimes and targets are replaced on each fetch and handed to the same
 * adapter, and all database calls run on the main thread.
 */
package com.meltetix.kegel.HomeView

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.ConvenientExtensions.DailyGoalHelper
import com.meltetix.kegel.Models.DailyTarget
import com.meltetix.kegel.Models.DailyTargetDao
import com.meltetix.kegel.Models.Session
import com.meltetix.kegel.Models.SessionDao
import com.meltetix.kegel.Models.datesFromOldestSessionTill
import com.meltetix.kegel.Models.getTotalTimeSqueezedOn
import com.meltetix.kegel.R
import com.meltetix.kegel.Settings.NotificationHelper
import com.meltetix.kegel.Settings.SettingsActivity
import com.meltetix.kegel.TimerView.TimerViewControllerActivity

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class HomeViewControllerActivity : AppCompatActivity() {

    private lateinit var database: AppDatabase
    private lateinit var sessionDao: SessionDao
    private lateinit var dailyTargetDao: DailyTargetDao

    internal lateinit var progressViewAdapter: ProgressRecyclerViewAdapter

    private lateinit var dailyTargetLabel: TextView

    /**
     * Replaced on each refresh with the rows from dailyTargetDao.getAll() and passed to the
     * adapter with the dates.
     */
    private lateinit var targets: List<DailyTarget>
    /**
     * Every date from the oldest session up to now, as returned by the DAO; the last entry is
     * treated as today.
     */
    internal lateinit var dates: List<Date>
    /**
     * Maps each date in dates to its total squeeze time. It is rebuilt from empty by fetchDates,
     * so it never keeps entries for dates that were dropped.
     */
    private lateinit var squeezeTimes: MutableMap<Date, Int>

    /**
     * Holds the style id last passed to setTheme, so onResume can tell whether the stored scheme
     * still matches the running theme.
     */
    private var themeID = 0

    /**
     * ******************************************************************************************
     * Main lifecycle functions
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Alarms are set before the duplicate-launch check, so they are set even when this
        // instance finishes right away.
        NotificationHelper.setupAlarms(this)

        // Finish if launched from the launcher while the app's task already exists
        if (!isTaskRoot &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null &&
            intent.action!!.equals(Intent.ACTION_MAIN)) {

            finish()
            return
        }

        // The theme has to be applied before setContentView so the inflated views pick up its
        // attributes.
        changeTheme()

        setContentView(R.layout.activity_home_view_controller)

        // Refresh the progress view once the layout is done
        val v = findViewById<ConstraintLayout>(R.id.containerView)
        v.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Make sure it's only called once
                v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // progressViewAdapter is assigned in setup below, which runs before the first
                // layout pass, so it is initialised when this listener fires.
                progressViewAdapter.notifyDataSetChanged()
            }

        })

        setup()
    }

    /**
     * Maps keyColourScheme 0, 1 and 2 to the three app styles; any other value only prints a
     * message and leaves themeID unchanged.
     */
    fun changeTheme() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val scheme = prefs.getInt("keyColourScheme", 0)
        when(scheme) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.AppTheme_Blue)
            2 -> setTheme(R.style.AppTheme_Grey)
            else -> print("No recognised theme set")
        }
    }

    /**
     * Every theme change goes through here, which keeps themeID in step with the style actually
     * applied.
     */
    override fun setTheme(resid: Int) {
        super.setTheme(resid)
        themeID = resid
    }

    override fun onResume() {
        super.onResume()

        // Recreate if the colour scheme has changed
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val scheme = prefs.getInt("keyColourScheme", 0)
        // Uses the same mapping as changeTheme. For example, if the activity started with scheme 1
        // (Blue) and settings now store 2, theme becomes AppTheme_Grey, which differs from
        // themeID, and recreate reruns onCreate with the new style.
        var theme = R.style.AppTheme
        when(scheme) {
            0 -> theme = R.style.AppTheme
            1 -> theme = R.style.AppTheme_Blue
            2 -> theme = R.style.AppTheme_Grey
            else -> print("No recognised theme set")
        }
        if (theme != themeID) { recreate() }

        // Update the view
        refreshProgressView()

        // Cancel all notifications
        val notificationManager = NotificationHelper.getNotificationManager(this)
        notificationManager.cancelAll()
    }

    /**
     * ********************************************************************************************
     * Helper functions to start up the page
     */

    // Build the view
    fun setup() {
        // The database has to come first: writeFactoryPreferenceSettings inserts through
        // dailyTargetDao, and fetchDates must fill dates and squeezeTimes before the adapter is
        // built from them.
        setupDatabase()
        writeFactoryPreferenceSettings() // Write default settings if missing
        fetchDates()
        targets = dailyTargetDao.getAll()

        val recyclerView = findViewById<RecyclerView>(R.id.progressRecyclerView)
        progressViewAdapter = ProgressRecyclerViewAdapter(dates, squeezeTimes, targets, this)

        recyclerView.adapter = progressViewAdapter
        // Scrolling waits for the first layout so the list has its size. With 21 dates it scrolls
        // to position 20, today.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Make sure it's only called once
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Scroll to last date, which is current date
                recyclerView.scrollToPosition(dates.size - 1)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
    }



    /**
     * Gets the goal in seconds, re-fetches the per-day totals, then sets the label and pushes
     * fresh dates, totals and targets into the adapter.
     */
    fun refreshProgressView() {
        val dailyGoalHelper = DailyGoalHelper(this)
        val dailyGoal = dailyGoalHelper.getDailyGoalInSeconds()

        // Show the Daily Target Label
        dailyTargetLabel = findViewById(R.id.dailyTargetLabel)

        // Refresh the data source first, so today's total includes the latest sessions
        fetchDates()

        // Today's total is taken from the last fetched date. With no sessions the map is empty,
        // so this gives 0.
        val todaysTotalTime = squeezeTimes[dates.lastOrNull() ?: Date()] ?: 0

        // The comparison is strict: with a goal of 120 seconds, a total of 130 shows the reached
        // message, while exactly 120 still shows the remaining target.
        if (todaysTotalTime > dailyGoal) {
            dailyTargetLabel.text = resources.getString(R.string.lcdailygoalreached)
        }
        else {
            // Keep track of Daily Target
            val dailyTarget = resources.getString(R.string.lldailytarget)
            val dailyTargetValue = dailyGoalHelper.getDailyGoalString(true)
            dailyTargetLabel.text = "$dailyTarget $dailyTargetValue"
        }

        // Tell adapter to refresh
        targets = dailyTargetDao.getAll()
        progressViewAdapter.updateValues(dates, squeezeTimes, targets)
        progressViewAdapter.notifyDataSetChanged()
    }

    /**
     * Writes a default only for each missing key. A missing keySlowExercise marks a first run,
     * which also sets the colour scheme to 0 and stores an initial daily target of 55.
     */
    fun writeFactoryPreferenceSettings() {
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
        val prefEditor = prefs.edit()

        // Preference Settings
        var isFirstTime = false
        if (prefs.getString("keySlowExercise", null) == null)
        {
            prefEditor.putString("keySlowExercise", "10,5,5")
            isFirstTime = true
        }
        if (prefs.getString("keyQuickExercise", null) == null)
        {
            prefEditor.putString("keyQuickExercise", "5,1,1")
        }
        // A stored goal of 0 counts as missing and is replaced by 2.
        if (prefs.getInt("keyGoal", 0) == 0)
        {
            prefEditor.putInt("keyGoal", 2)
        }
        // Write defaults, if first time setting app up
        if (isFirstTime)
        {
            prefEditor.putInt("keyColourScheme", 0) // default theme
            val initialDailyTarget = DailyTarget(0, 55, Date())
            dailyTargetDao.insertAll(initialDailyTarget)
        }
        // commit writes synchronously, so the defaults are stored before the data is loaded and
        // the goal is read.
        prefEditor.commit()
    }

    fun setupDatabase() {
        try {
            // The database file is named "sessions", and allowMainThreadQueries is what lets the
            // DAO calls in this activity run on the UI thread.
            database = Room.databaseBuilder(this, AppDatabase::class.java, "sessions").allowMainThreadQueries().build()
        } catch (e: Exception) {
            println("Could not initiate Database")
        }
        sessionDao = database.sessionDao()
        dailyTargetDao = database.dailyTargetDao()
    }

    /**
     * Inserts 21 sessions, one for each of days 2 to 22 of one month, plus one target dated the
     * first day of that month.
     */
    fun addTestData() {
        // MARK: Fill db with test data
        // Sessions
        (2..22).forEach {
            val date = GregorianCalendar(2019, Calendar.MARCH, it).time
            println("insert text session $date")
            val sess = Session(0, date, 10, 10, 10, 10)
            sessionDao.insertAll(sess)
        }

        // Target
        val target = DailyTarget(0, 10, GregorianCalendar(2019, Calendar.MARCH,1).time)
        dailyTargetDao.insertAll(target)
    }

    // Helper functions
    fun fetchDates() {
        // Runs one total query per date after the date query, so 3 dates mean 4 queries. Both
        // fields get new objects, which is why refreshProgressView passes them to the adapter
        // again.
        dates = sessionDao.datesFromOldestSessionTill(Date())
        squeezeTimes = mutableMapOf()

        dates.forEach { date ->
            val time = sessionDao.getTotalTimeSqueezedOn(date)
            squeezeTimes[date] = time
        }
    }

    /***********************************************************************************************
     * UI
     */

    fun startButtonTapped(view: View) {
        // When the timer activity closes, this activity resumes and onResume refreshes the totals
        // and label.
        val intent = Intent(this, TimerViewControllerActivity::class.java)
        startActivity(intent)
    }

    fun settingsButtonTapped(view: View) {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent)
    }
}
