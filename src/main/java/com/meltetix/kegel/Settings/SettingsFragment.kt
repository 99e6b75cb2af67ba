/*
 * Backs the app's settings screen, built from a preference XML resource, with summaries, in-app
 * purchase state and a local Room database. The fragment gets its billing state from an
 * activity-scoped view model, seeding fields from the current LiveData values and then observing
 * them to show or remove the upgrade section. When preferences change, it refreshes summaries,
 * resets the colour scheme, stores a recomputed daily target or offers the trial. It also routes
 * custom preference types to their own dialogs, and handles reminder, share, upgrade and restore
 * taps.
 */
package com.meltetix.kegel.Settings

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import androidx.room.Room

import com.android.billingclient.api.ProductDetails
import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.ConvenientExtensions.LCDefaults
import com.meltetix.kegel.IAPHelpers.IAPHelperViewModel
import com.meltetix.kegel.Models.DailyTarget
import com.meltetix.kegel.Models.DailyTargetDao
import com.meltetix.kegel.Models.ReminderDao
import com.meltetix.kegel.R

import java.util.Date

/**
 * Acts as delegate for the upgrade and colour cells and listens to shared preference changes while
 * resumed; the host activity must be a SettingsActivity, since the fab lookups cast to it.
 */
open class SettingsFragment : PreferenceFragmentCompat(),UpgradeCellDelegate, ColourCellDelegate,
    SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var iapHelperViewModel: IAPHelperViewModel

    /**
     * Delegate property, replaced whenever the view model publishes a non-null product list, so
     * the upgrade cell can show prices.
     */
    override var productDetails: List<ProductDetails> = emptyList()
    /**
     * Mirrors the view model's purchase flag; both trial alert methods offer the trial only while
     * it is false.
     */
    var proUpgradePurchased = false
    private lateinit var database: AppDatabase
    private lateinit var reminderDao: ReminderDao
    private lateinit var targetDao: DailyTargetDao
    /**
     * Set when the reminders row is tapped, so the next onResume recreates the activity.
     */
    var returnFromReminders = false


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // onCreatePreferences runs during onCreate, before onResume, so the database and DAOs set
        // up below exist before setSummaries first reads them.
        addPreferencesFromResource(R.xml.app_preferences)
        val fab = (context as SettingsActivity).fab
        if (fab != null) {
            fab.hide()
        }
        val colourPreference = findPreference("keyColourScheme") as ColourPreference?
        if (colourPreference != null) {
            colourPreference.delegate = this
        }
        setupIAP()
        setupDatabase()


    }


    /**
     * The recreation also hides the fab again and asks the preference list to redraw.
     */
    override fun recreateParentActivity() {
        activity?.recreate()
        val fab = (activity as SettingsActivity).fab
        if (fab != null) {
            fab.hide()
        }
        listView.adapter?.notifyDataSetChanged()
    }

    /**
     * The "sessions" database allows main-thread queries because setSummaries and the daily-target
     * insert call the DAOs synchronously from UI callbacks.
     */
    fun setupDatabase() {
            try {
                database = Room.databaseBuilder(
                    requireContext(),
                    AppDatabase::class.java,
                    "sessions"
                ).allowMainThreadQueries()
                    .build()
            } catch (exception: Exception) {
                println("Could not initiate Database")
            }
            reminderDao = database.reminderDao()
            targetDao = database.dailyTargetDao()

    }




    override fun onResume() {
        super.onResume()
        setSummaries()
        // Registered here and unregistered in onPause, so preference changes are handled only
        // while the fragment is in the foreground.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        if (returnFromReminders) {
            returnFromReminders = false
            recreateParentActivity()
        }
    }

    override fun onPause() {
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // ExercisesOnlySettingsFragment opens no database
        if (::database.isInitialized) database.close()
    }

    /**
     * Open so that subclasses can supply their own summaries.
     */
    open fun setSummaries() {
        val reminderPreference = findPreference("keyReminders") as Preference?
        val reminders = reminderDao.getAll()
        println("reminders count " + reminders.size)
        // The reminders summary shows the stored reminder count, e.g. "3", or the not-set string
        // when the table is empty.
        if (reminders.size > 0) {
            reminderPreference?.summary = reminders.size.toString()
        } else {
            reminderPreference?.summary = resources.getString(R.string.llnotset)
        }

        val preference = findPreference("keyExerciseOrder") as ListPreference?
        if (preference?.value.equals("0")) {
            preference?.summary = resources.getString(R.string.llslowfirst)
        } else {
            preference?.summary = resources.getString(R.string.llquickfirst)
        }
    }


    fun setupIAP() {
        // Scoped to the activity, so the fragment shares billing state with its host instead of
        // owning a separate connection.
        iapHelperViewModel =
            ViewModelProvider(requireActivity()).get(IAPHelperViewModel::class.java)
        iapHelperViewModel.connectToGooglePlay()
        // Seeds the fields from whatever the LiveData already holds, falling back to an empty list
        // and false until the observers below deliver values.
        productDetails = iapHelperViewModel.productDetails.value ?: mutableListOf()
        proUpgradePurchased = iapHelperViewModel.proUpgradePurchased.value ?: false
        showUpgradeSection(proUpgradePurchased)
        // The observers are tied to the fragment's lifecycle and keep the upgrade cell's prices
        // and visibility current.
        iapHelperViewModel.productDetails.observe(this) {
            if (it != null) {
                productDetails = it
                val upgradePreference = findPreference("keyUpgradeCell") as UpgradePreference?
                if (upgradePreference != null) {
                    upgradePreference.addPricesIfAvailable()
                }
            }
        }
        iapHelperViewModel.proUpgradePurchased.observe(this) {
            showUpgradeSection(it)
        }
        val upgradePreference = findPreference("keyUpgradeCell") as UpgradePreference?
        if (upgradePreference != null) {
            upgradePreference.delegate = this
        }

    }

    fun showUpgradeSection(hasUpgrade: Boolean) {
        if (hasUpgrade) {
            println("has upgrade")
            val category = findPreference("keyUpgrade") as PreferenceCategory?
            val upgradePreference = findPreference("keyUpgradeCell") as UpgradePreference?
            if (upgradePreference != null) {
                category?.removePreference(upgradePreference)
                preferenceScreen.removePreference(category!!)
            }
            proUpgradePurchased = true
            val proCategory = findPreference("keyProFeatures") as PreferenceCategory?
            proCategory?.title = resources.getString(R.string.llprofeatures)

        } else {
            println("no upgrade")
            // Without the purchase, the upgrade cell stays and gets this fragment as its delegate
            // for the buy and restore buttons.
            val proCategory = findPreference("keyUpgradeCell") as UpgradePreference?
            if (proCategory != null) {
                proCategory.delegate = this
            }
        }
    }


    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.key == "keyReminders") {
            println("on preference truu clicked")
            // The reminders row itself opens a screen from the base class handling; this flag only
            // schedules a refresh for when the user returns.
            returnFromReminders = true
        } else if (preference.key == "keySharingCell") {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, getString(R.string.llsharemessage) + " \n " + getString(R.string.llsharingurl))
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, "Send")
            startActivity(shareIntent)
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Each custom preference type is mapped to a dialog fragment built from its key; any other
        // type falls back to the default dialog below.
        val dialogFragment: DialogFragment? = when (preference) {
            is ReminderPreference -> {
                ReminderPreferenceDialogFragmentCompat.newInstance(preference.key)
            }
            is ExercisePreference -> {
                ExercisePreferenceDialogFragmentCompat.newInstance(preference.key)
            }
            is DailyGoalPreference -> {
                DailyGoalPreferenceDialogFragment.newInstance(preference.key)
            }
            else -> {
                null
            }
        }

        if (dialogFragment != null) {
            // Setting the target fragment links the dialog back to this fragment.
            dialogFragment.setTargetFragment(this, 0)
            dialogFragment.show(this.requireFragmentManager(),"android.support.v7.preference.PreferenceFragment.DIALOG")
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }


    override fun upgradeButtonTapped() {
        // Purchases are attempted only once the view model reports it is ready to take orders;
        // otherwise a toast says the Play Store cannot be reached.
        if (iapHelperViewModel.readyToTakeOrders) {
            iapHelperViewModel.launchBillingFlow(requireActivity())
        } else {
            Toast.makeText(
                context,
                R.string.LLCannotConnectToPlayStore,
                Toast.LENGTH_SHORT
            ).show()
        }
    }



    override fun restoreButtonTapped() {
        println("restore button tapped")
        // Restoring looks up past purchases, with the same readiness check and toast as upgrading.
        if (iapHelperViewModel.readyToTakeOrders) {
            iapHelperViewModel.getPastPurchases()
        } else {
            Toast.makeText(
                context,
                R.string.LLCannotConnectToPlayStore,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun disconnectFromRepository() {

    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when(key){
            "keyExerciseOrder" -> {
                setSummaries()
            }
            "keyColourScheme" -> {
                val colourScheme =
                    PreferenceManager.getDefaultSharedPreferences(requireContext())
                        .getInt("keyColourScheme", 0)
                // A stored scheme of 0 makes the colour cell apply scheme 0 itself, passing true
                // as the second argument.
                if (colourScheme == 0) {
                    (findPreference("keyColourScheme") as ColourPreference?)?.setColourTo(
                        0,
                        true
                    )
                }
            }
            "keyGoal","keySlowExercise","keyQuickExercise" -> {
                // Daily target = (slow exercise time + quick exercise time) * daily goal
                val slowExercisePreference: ExercisePreference? = findPreference("keySlowExercise") as ExercisePreference?
                val quickExercisePreference: ExercisePreference? = findPreference("keyQuickExercise") as ExercisePreference?
                val goalsPreference: DailyGoalPreference? = findPreference("keyGoal") as DailyGoalPreference?
                val slowExercise: List<Int>? = slowExercisePreference?.getExercise()
                val quickExercise: List<Int>? = quickExercisePreference?.getExercise()
                // Each exercise list's first two entries are multiplied, e.g. slow [10, 3] gives
                // 30 and quick [5, 2] gives 10, so 40 seconds with goal 3 stores a target of 120.
                // A new row dated now is inserted on every change to any of the three keys.
                val slowExerciseSeconds = (slowExercise!![0] * slowExercise[1])
                val quickExerciseSeconds =
                    (quickExercise!![0] * quickExercise[1])
                val seconds: Int = slowExerciseSeconds + quickExerciseSeconds
                val goal: Int = goalsPreference?.getGoal()!!
                val dailyTarget = DailyTarget(0, seconds * goal, Date())
                targetDao.insertAll(dailyTarget)
            }
            "keyBackgroundCue" -> {
                // Reads the value just saved, offers the trial when it is on, then keeps the
                // switch in line with the stored value.
                val shouldShowCue: Boolean = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("keyBackgroundCue", false)
                if (shouldShowCue) {
                    showDemoAlertIfNecessary()
                }
                (findPreference("keyBackgroundCue") as SwitchPreferenceCompat?)?.isChecked = shouldShowCue
            }
        }
    }


    override  fun showDemoAlertIfNecessary() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = prefs.edit()
        val demoPeriodOn = prefs.getBoolean("demoPeriodOn", false)

        // The trial alert appears only if the upgrade is not owned, no trial is running yet and
        // the fragment is still attached.
        if (!proUpgradePurchased && !demoPeriodOn && context != null) {
            AlertDialog.Builder(requireContext())
                .setTitle(resources.getString(R.string.lltrialtitle))
                .setMessage(resources.getString(R.string.lltrialdescription))
                .setPositiveButton(
                    resources.getString(R.string.llok),
                    DialogInterface.OnClickListener { dialog, which ->
                        editor.putBoolean("demoPeriodOn", true)
                        // commit writes the flag before the trial timer starts, so later reads
                        // already see the trial as running.
                        editor.commit()
                        LCDefaults.startTrialTimer()
                    }).show()
        }
    }

    /**
     * Unlike showDemoAlertIfNecessary, this variant always ends by recreating the activity: right
     * away when no alert is needed, or after the user accepts the trial. If the fragment is
     * detached, it does nothing.
     */
    override fun refreshShowDemoAlertIfNecessary() {

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = prefs.edit()
        var demoPeriodOn = prefs.getBoolean("demoPeriodOn", false)

        if (!proUpgradePurchased && !demoPeriodOn) {
            if (context != null) {
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.lltrialtitle))
                    .setMessage(resources.getString(R.string.lltrialdescription))
                    .setPositiveButton(
                        resources.getString(R.string.llok),
                        DialogInterface.OnClickListener { dialog, which ->
                            demoPeriodOn = true
                            editor.putBoolean("demoPeriodOn", demoPeriodOn)
                            editor.commit()
                            LCDefaults.startTrialTimer()
                            recreateParentActivity()
                        }).show()
            }

        } else {
            recreateParentActivity()
        }
    }


}
