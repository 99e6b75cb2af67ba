/*
 * Shows the stored reminders as preference rows loaded from a Room database, lets the floating
 * button add a reminder stamped with the current time, and receives edits and deletes back through
 * the RemindersDelegate callbacks. super.onCreate runs onCreatePreferences, which opens the
 * database and builds the rows before the rest of onCreate runs. onCreate also asks for the
 * notification permission and counts attempts in shared preferences. A warning row is added while
 * exact alarms cannot be scheduled and is removed on resume once they can. On destroy the alarms
 * are rescheduled, the boot receiver is switched to match the stored reminders, and the database
 * is closed.
 */
package com.meltetix.kegel.Settings

import android.Manifest
import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.ContextMenu
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.room.Room

import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.IAPHelpers.IAPHelperViewModel
import com.meltetix.kegel.Models.Reminder
import com.meltetix.kegel.Models.ReminderDao
import com.meltetix.kegel.R

import java.util.Calendar

/**
 * Implements RemindersDelegate so each ReminderPreference row can hand its edited or deleted
 * Reminder back to this fragment.
 */
open class SettingsRemindersFragment : PreferenceFragmentCompat(), RemindersDelegate {

    private lateinit var iapHelperViewModel: IAPHelperViewModel
    /**
     * Mirrors the observed purchase state; while it is false, fabTapped allows only a single
     * reminder.
     */
    var proUpgradePurchased : Boolean = false

    /**
     * Holds every reminder row currently in the category so delete can find a row by reminder id;
     * each add or remove replaces the list with a new one.
     */
    private var reminderPreferences: List<ReminderPreference> = emptyList()
    private lateinit var database: AppDatabase
    private lateinit var reminderDao: ReminderDao

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as the activity result API requires; the result is only logged.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if(it) {
            Log.d("kegel", "permission granted")
        } else {
            Log.d("kegel", "permission denied")
        }
    }

    /**
     * Set only when insertExactAlarmPreference actually added the warning row, so removal has a
     * row to remove.
     */
    private var exactAlarmWarning : ExactAlarmPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //set the floating action button's delegate
        val fab = (context as SettingsActivity).fab
        // The host must be a SettingsActivity, because the cast throws for any other context.
        fab?.setOnClickListener{
            fabTapped()
        }

        // Scoped to the activity, so this is the same view model instance that other fragments of
        // this activity get; the observer follows this fragment's lifecycle.
        iapHelperViewModel = ViewModelProvider(requireActivity())[IAPHelperViewModel::class.java]
        iapHelperViewModel.proUpgradePurchased.observe(this) { purchased ->
            upgradeStatusChanged(purchased)
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = sharedPreferences.edit()
        // Counts how often the system prompt has been launched from this screen; 0 means it has
        // never been asked.
        val numPermission = sharedPreferences.getInt("numberOfTimesPermissionAsked", 0)

        // A granted permission skips all prompting, and below API 33 (TIRAMISU) nothing is asked
        // at all.
        if ((context as SettingsActivity).checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            Log.d("kegel", "permission granted yay")
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val packageName = this.activity?.packageName

            // True after the user has denied the prompt once but not permanently, so an
            // explanation dialog comes before the system prompt.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                Log.d("kegel", "Show rationale")
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.LLNotificationPermisionTitle))
                    .setMessage(resources.getString(R.string.LLNotificationPermisionMessage))
                    .setPositiveButton(resources.getString(R.string.llok)) { _, _ ->
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        editor.putInt("numberOfTimesPermissionAsked", numPermission + 1)
                        // the editor was already committed when this dialog was shown
                        editor.apply()
                    }
                    .show()
            } else {
                Log.d("kegel", "First request or forever denied case")
                // With no rationale and a count of 0 this is treated as the first request; with a
                // count of 1 or more it is treated as a permanent denial, and the user is offered
                // the app's notification settings instead.
                if (numPermission < 1) {
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    editor.putInt("numberOfTimesPermissionAsked", numPermission + 1)
                } else if (packageName != null) {
                    AlertDialog.Builder(requireContext())
                        .setTitle(resources.getString(R.string.LLNotificationPermisionTitle))
                        .setMessage(resources.getString(R.string.LLNotificationPermisionToGoSettingsMsg))
                        .setPositiveButton(resources.getString(R.string.LLOpen)) { _, _ ->
                            val packageName = this.activity?.packageName
                            // EXTRA_APP_PACKAGE makes the settings screen open directly on this
                            // app's notification page.
                            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            startActivity(intent)
                        }
                        .setNegativeButton(resources.getString(R.string.LLCancel), null)
                        .show()
                }
            }
        }
        // Writes the incremented count synchronously so the next visit sees it; on the rationale
        // path the count only rises once that dialog is confirmed.
        editor.commit()
    }

    override fun onResume() {
        super.onResume()

        val fab = (context as SettingsActivity).fab
        fab?.show()

        // Re-checks on every return, for example after exact alarms were allowed in system
        // settings, and drops the warning row if access is now granted.
        removeExactAlarmPreference()
        Log.d("KEGEl", "On Resume")
    }

    override fun onPause() {
        super.onPause()

        val fab = (context as SettingsActivity).fab
        fab?.hide()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Alarms are rescheduled after all edits on this screen, and the database is closed only
        // afterwards because setupAlarms still reads from it.
        setupAlarms()
        database.close()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The XML must come first because it defines the "keyReminderItems" category the rows go
        // into, and the DAO must exist before the stored reminders are loaded.
        addPreferencesFromResource(R.xml.reminders_preferences)
        setSummaryForReminderText()
        setupDatabase()
        addExistingReminders()

        Log.d("KEGEL", "On create preferences")

        // Added after the stored reminders, so the warning sits at the end of the category.
        insertExactAlarmPreference()
    }

    fun setSummaryForReminderText() {
        // Retrieve the SharedPreferences instance of the preference manager
        val sharedPreferences = preferenceManager.sharedPreferences

        // Find the reminder message Preference
        val reminderMessage = findPreference<EditTextPreference>("keyReminderMessage")

        // Update the summary text based on the reminder message preference value
        reminderMessage?.summary = sharedPreferences!!.getString("keyReminderMessage", resources.getString(R.string.lldefaultremindermessage))

        // Set up a listener for preference changes
        reminderMessage?.setOnPreferenceChangeListener { preference, newValue ->
            // Update the summary text based on the new value
            val message = newValue.toString()
            // Stores the value directly and also returns true, which accepts the change so the
            // preference records it as well.
            sharedPreferences!!.edit().putString("keyReminderMessage", message).apply()
            reminderMessage?.summary = message
            true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A transparent, zero-height divider removes the visible lines between rows.
        setDivider(ColorDrawable(Color.TRANSPARENT))
        setDividerHeight(0)
    }

    fun setupDatabase() {
        try {
            // allowMainThreadQueries lets every DAO call in this fragment run synchronously on the
            // UI thread; "sessions" is the database name.
            database = Room.databaseBuilder(requireContext(), AppDatabase::class.java, "sessions").allowMainThreadQueries().build()
        } catch (error: Exception) {
            println("Could not initiate Database")
        }
        reminderDao = database.reminderDao()

    }

    fun addExistingReminders() {
        // Each stored reminder becomes one row, in the order getAll returns them.
        val reminders = reminderDao.getAll()
        for (reminder in reminders) {
            insertReminderPreference(reminder)
        }
    }

    fun insertExactAlarmPreference() {
        // Only API 31 (S) and later need special access for exact alarms, so below that the
        // warning is never added.
        val alarmManager = getContext()?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            val cat = findPreference<PreferenceCategory>("keyReminderItems")
            exactAlarmWarning = ExactAlarmPreference(requireContext())
            exactAlarmWarning!!.layoutResource = R.layout.pref_custom_cell_exact_alarm_warning
            cat?.addPreference(exactAlarmWarning!!)
        }
    }

    fun removeExactAlarmPreference() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = getContext()?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The row is removed only once access has been granted; otherwise it stays visible.
            if (alarmManager.canScheduleExactAlarms()) {
                val cat = findPreference<PreferenceCategory>("keyReminderItems")
                if (exactAlarmWarning != null) {
                    cat?.removePreference(exactAlarmWarning!!)
                }
            }
        }
    }

    fun insertReminderPreference(reminder: Reminder) {
        val cat = findPreference<PreferenceCategory>("keyReminderItems")

        // Passing this fragment as the delegate means the row reports its changes through update
        // and delete.
        val newReminderPref = ReminderPreference(requireContext(), reminder, this)
        newReminderPref.setPositiveButtonText(resources.getString(android.R.string.ok));
        newReminderPref.setNegativeButtonText(resources.getString(android.R.string.cancel));
        newReminderPref.layoutResource = R.layout.pref_custom_cell_reminder
        reminderPreferences = reminderPreferences + newReminderPref
        cat?.addPreference(newReminderPref)
    }

    fun removeReminderPreference(reminderPref: ReminderPreference) {
        val cat = findPreference<PreferenceCategory>("keyReminderItems")
        cat?.removePreference(reminderPref)
        reminderPreferences = reminderPreferences - reminderPref
    }

    fun fabTapped() {
        println("floating action button tapped")


        // Free users can add a reminder only while the list is empty; with one row and no
        // purchase, the upgrade alert is shown instead.
        if(proUpgradePurchased || reminderPreferences.size == 0) {
            // The time of day is stored as minutes since midnight, for example 14:35 becomes
            // 14*60+35 = 875.
            val currentTime = Calendar.getInstance()
            val hour = currentTime.get(Calendar.HOUR_OF_DAY)
            val minute = currentTime.get(Calendar.MINUTE)

            // this must reflect the total minutes not just the minutes
            val reminder =
                    Reminder(0, (hour * 60 + minute), true)

            // insertAll returns the new row ids; copying the first one into the Reminder lets
            // later updates, deletes and the id lookup in delete match the stored record.
            val result = reminderDao.insertAll(reminder)
            reminder.id = result.first().toInt()
            insertReminderPreference(reminder)
        } else {
                showNeedsUpgradeAlert()
            }
    }

    fun showNeedsUpgradeAlert() {
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.llUpgradedRequired))
            .setMessage(resources.getString(R.string.llRemindersFreeLimit))
            .setPositiveButton(resources.getString(R.string.llok)) { _, _ ->

            }
            .show()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        println("Preference tree clicked")
        return super.onPreferenceTreeClick(preference)
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {

        // Try if the preference is one of our custom Preferences
        var dialogFragment: DialogFragment? = null
        // Only ReminderPreference gets the custom dialog, keyed by the preference key; every other
        // dialog preference falls through to the default handling.
        if (preference is ReminderPreference) {
            // Create a new instance of ReminderPreferenceDialogFragmentCompat with the key of the related
            // Preference
            dialogFragment = ReminderPreferenceDialogFragmentCompat.newInstance(preference.getKey())
        }

        // If it was one of our custom Preferences, show its dialog
        if (dialogFragment != null) {
            // The target fragment lets the dialog look its preference up again in this fragment,
            // and the tag is the same one the library uses for its own preference dialogs.
            dialogFragment.setTargetFragment(this, 0)

            dialogFragment.show(
                    this.requireFragmentManager(),
                    "androidx.PreferenceFragment.DIALOG"
            )
        }
        // Could not be handled here. Try with the super method.
        else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    fun setupAlarms() {
        // for boot start -- need to make sure it happens once all the notifications are set up
        NotificationHelper.setupAlarms(requireContext())

        // The boot receiver is enabled if at least one stored reminder is on, and disabled when
        // none are on or none exist.
        var receiverFlag = false

            //find if a notification is active and then set the receiver on
        for(reminder in reminderDao.getAll()) {
            //if any of the reminders are on then we need to set this on
            if(reminder.on) {
                receiverFlag = true
                break
            }
        }

        if(receiverFlag) {
            System.out.print("turn boot alarm receiver on")
            val receiver = ComponentName(requireContext(), AlarmBootReceiver::class.java)
            // DONT_KILL_APP keeps the app process running while the component state changes.
            getContext()?.packageManager?.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        } else {
            System.out.print("turn boot alarm receiver off")
            val receiver = ComponentName(requireContext(), AlarmBootReceiver::class.java)
            getContext()?.packageManager?.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }

    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        println("on create context menu called")
    }

    override fun update(reminder: Reminder) {
        // Persists the edited Reminder as soon as the row reports it.
        reminderDao.updateReminders(reminder)
    }

    override fun delete(reminder: Reminder) {
        AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.lldeletereminder))
            .setMessage(resources.getString(R.string.lldeleteReminderMsg))
            .setPositiveButton(resources.getString(R.string.llok)) { _, _ ->
                //find the pref

                val preference = reminderPreferences.first {it.reminder.id == reminder.id}
                // The row is removed first, then the reminder is switched off before it is passed
                // to scheduleAlarmFor, so that call sees it as off, and only then is the record
                // deleted; first throws if no row has this id.
                removeReminderPreference(preference)
                reminder.on = false
                NotificationHelper.scheduleAlarmFor(reminder, requireContext())
                reminderDao.delete(reminder)
            }
            .setNegativeButton(resources.getString(R.string.LLCancel), null)
            .show()
    }

    fun upgradeStatusChanged(entitled : Boolean) {
        // Called by the LiveData observer with the current purchase state and again on each
        // change.
        proUpgradePurchased = entitled
    }

}
