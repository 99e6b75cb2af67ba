/*
 * A dialog that asks how hard the last exercise felt, changes the stored exercise lengths to match
 * the answer, then slides the answers away to show an embedded settings fragment with the new
 * plan. onCreate applies the theme and opens the Room database, which onDestroy closes.
 * onCreateView wires the buttons now and sizes the containers after the first layout pass. An
 * answer runs makeNewExerciseRoutines (JustRight only records itself), then addSettingsFragment
 * and showNewSettings. The bottom button computes a daily target from the saved exercises, inserts
 * it and dismisses.
 */
package com.meltetix.kegel.TimerView

import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.room.Room
import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.Models.DailyTarget
import com.meltetix.kegel.Models.DailyTargetDao
import com.meltetix.kegel.R
import com.meltetix.kegel.Settings.ExercisesOnlySettingsFragment
import java.util.Date

class QuestionnaireDialog : DialogFragment() {
    companion object {
        val tag = "questionnaireDialog"
    }

    /**
     * The ordinal is stored in "lastReportedDifficulty" and compared with JustRight.ordinal by the
     * timer activity. Reordering these constants changes the meaning of values already stored.
     */
    enum class Outcome {
        TooEasy,
        JustRight,
        ABitHard,
    }

    private lateinit var database : AppDatabase
    private lateinit var targetDao: DailyTargetDao
    private var viewMeasuredWidth : Int = 0
    /**
     * This is null until adjustLinearViews runs after the first layout. scrollToNewSettings
     * animates its left margin.
     */
    private var answersContainer : LinearLayout? = null
    private var titleLabel : TextView? = null
    private var subHeaderLabel : TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext())
        val colour = prefs.getInt("keyColourScheme", 0)
        when (colour) {
            0 -> setStyle(STYLE_NORMAL, R.style.AppTheme)
            1 -> setStyle(STYLE_NORMAL, R.style.AppTheme_Blue)
            2 -> setStyle(STYLE_NORMAL, R.style.AppTheme_Grey)
            else -> print("No recognised theme set")
        }
        setupDatabase()
    }

    override fun onDestroy() {
        super.onDestroy()
        database.close()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.questionnaire_layout, container, true)
        view.viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so the sizing runs once. Without that, every
                // later layout pass would resize the containers again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                adjustLinearViews(view)
            }
        })
        setupView(view)

        return view
    }

    fun setupDatabase() {
        try {
            // Main-thread queries are allowed because targetDao.insertAll is called directly from
            // a click handler.
            database = Room.databaseBuilder(
                requireContext(),
                AppDatabase::class.java, "sessions"
            ).allowMainThreadQueries().build()
        } catch (e: Exception) {
            println("Could not initiate Database")
        }
        targetDao = database.dailyTargetDao()
    }

    fun adjustLinearViews(view: View) {
        val horizontalContainer = view.findViewById<LinearLayout>(R.id.horizontalLinearContainer)
        answersContainer = view.findViewById<LinearLayout>(R.id.anwersContainer)     // save buttons container for scrolling
        val newSettingsSection = view.findViewById<LinearLayout>(R.id.newSettingsSection)

        // Size the horizontal container to the measured view width less 16dp
        val params = horizontalContainer?.layoutParams
        // The width is the measured dialog width less 16dp in pixels. With 1080px and density
        // 2.625 that is 1080 - 42 = 1038px.
        params?.width = view.measuredWidth - getPx(16)
        horizontalContainer?.setLayoutParams(params)
        viewMeasuredWidth = view.measuredWidth

        val answersParams = answersContainer?.layoutParams
        // The answers container and the new settings section both take the horizontal container's
        // width.
        answersParams?.width = params!!.width
        answersContainer?.setLayoutParams(answersParams)

        val newSettingsParams = newSettingsSection?.layoutParams
        newSettingsParams?.width = params!!.width
        newSettingsSection.setLayoutParams(newSettingsParams)
    }

    fun setupView(view: View) {
        titleLabel = view.findViewById<TextView>(R.id.titleLabel)
        subHeaderLabel = view.findViewById<TextView>(R.id.subHeaderLabel)
        val tooEasyButton = view.findViewById<Button>(R.id.tooEasyButton)
        val justRightButton = view.findViewById<Button>(R.id.justRightButton)
        val aBitToughButton = view.findViewById<Button>(R.id.aBitToughButton)
        val bottomButton = view.findViewById<Button>(R.id.bottomButton)

        tooEasyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                makeNewExerciseRoutines(Outcome.TooEasy)
                addSettingsFragment()
                showNewSettings()
            }
        })

        justRightButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val prefs: SharedPreferences =
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
                val prefsEditor: SharedPreferences.Editor = prefs.edit()

                // JustRight only records the difficulty. Exercise lengths stay the same and
                // "roundsSinceLastDifficultyAdjustment" is not reset, unlike the other two
                // answers.
                prefsEditor.putInt("lastReportedDifficulty", Outcome.JustRight.ordinal).commit()
                addSettingsFragment()
                showNewSettings()
            }
        })

        aBitToughButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                makeNewExerciseRoutines(Outcome.ABitHard)
                addSettingsFragment()
                showNewSettings()
            }
        })

        bottomButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val prefs: SharedPreferences =
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
                val slowExerciseStr = prefs.getString("keySlowExercise", null)
                val quickExerciseStr = prefs.getString("keyQuickExercise", null)
                val goalSetting = prefs.getInt("keyGoal", 1)

                // Both prefs must already hold comma-separated values, or the !! throws. The parts
                // are read as length, rest, clenches, in the order makeNewExerciseRoutines writes
                // them.
                val slowComponents = slowExerciseStr!!.split(",")
                val quickComponents = quickExerciseStr!!.split(",")

                // The goal is (slow length × slow rest + quick length × quick rest) × keyGoal. For
                // example, "5,5,10" and "1,1,10" with keyGoal 2 give (25 + 1) × 2 = 52.
                val goal = ((slowComponents[0].toInt() * slowComponents[1].toInt() + quickComponents[0].toInt() * quickComponents[1].toInt()) * goalSetting);
                val newDailyTarget = DailyTarget(0, goal, Date())
                targetDao.insertAll(newDailyTarget)

                dismiss()
            }
        })

    }

    // Adjusts the exercise lengths according to the reported difficulty
    fun makeNewExerciseRoutines(outcome: Outcome) {
        val prefs: SharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
        val prefsEditor: SharedPreferences.Editor = prefs.edit()
        // One editor holds every write. The first commit in the loop below also saves this
        // difficulty and the counter reset.
        prefsEditor.putInt("lastReportedDifficulty", outcome.ordinal)
        prefsEditor.putInt("roundsSinceLastDifficultyAdjustment", 0)  // reset

        // exercise prefs
        listOf("keySlowExercise", "keyQuickExercise").forEach { exercise ->
            val string = prefs.getString(exercise, null)
            val components = string!!.split(",")  // comma separated
            var length = components[0].toInt()
            val restLength = components[1].toInt()
            val numberOfClenches = components[2].toInt()

            // TooEasy adds 3 to the slow length and 1 to the quick length. ABitHard subtracts the
            // same amounts only while the result stays at least 1: slow 4 becomes 1 but 3 stays 3,
            // and quick 2 becomes 1 but 1 stays 1. Rest and clench counts are written back
            // unchanged.
            if (outcome == Outcome.TooEasy) {  // lengthen exercise
                if (exercise == "keySlowExercise") {
                    length += 3
                } else if (exercise == "keyQuickExercise") {
                    length += 1
                }
            } else if (outcome == Outcome.ABitHard) {  // shorten exercise
                if (exercise == "keySlowExercise" && length > 3) {
                    length -= 3
                } else if (exercise == "keyQuickExercise" && length > 1) {
                    length -= 1
                }
            }
            // save pref
            val exerciseValue: String = "${length},$restLength,$numberOfClenches"
            prefsEditor.putString(exercise, exerciseValue).commit()
        }
    }

    fun addSettingsFragment() {
        val settingsFrameworkFragment = ExercisesOnlySettingsFragment()
        val fragmentTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
        // The settings fragment is placed in pref_container as a child of this dialog, so it goes
        // away with it.
        fragmentTransaction.add(R.id.pref_container, settingsFrameworkFragment)
        fragmentTransaction.commit()
    }

    fun showNewSettings() {
        titleLabel?.text = getString(R.string.llyourpersonalplan)
        subHeaderLabel?.text = getString(R.string.llfeelfreetochange)

        scrollToNewSettings()
    }

    fun scrollToNewSettings() {
        answersContainer?.let {
            // The left margin animates from 0 to minus the container's width over 700 ms. A 1038px
            // container ends at -1038, fully off to the left. The cast below needs the container's
            // parent to be a LinearLayout.
            val anim = ValueAnimator.ofInt(0, it.measuredWidth * -1)
            anim.setDuration(700)
            anim.addUpdateListener { updatedAnimation ->
                // Slide the answers out by moving the left margin
                val animatedValue = updatedAnimation.animatedValue as Int
                val params = answersContainer!!.layoutParams as LinearLayout.LayoutParams
                params.leftMargin = animatedValue
                answersContainer?.setLayoutParams(params)
            }
            anim.start()
        }
    }
}
