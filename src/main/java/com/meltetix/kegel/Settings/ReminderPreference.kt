/*
 * Shows one Reminder as a settings row with an on/off switch, a time title and a delete button.
 * Toggles, time edits and deletions go to a RemindersDelegate, which persists them. The
 * reminder-based constructor must be used before the row is bound, because the listeners and
 * updateCell read the lateinit reminder, view model and delegate.
 */
package com.meltetix.kegel.Settings

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView

import androidx.preference.DialogPreference
import androidx.preference.PreferenceViewHolder

import com.meltetix.kegel.Models.Reminder
import com.meltetix.kegel.Models.ReminderViewModel
import com.meltetix.kegel.R

class ReminderPreference : DialogPreference {
    var switch: Switch? = null
    var deleteButton: ImageButton? = null
    var titleLabel: TextView? = null
    lateinit var reminderViewModel: ReminderViewModel
    lateinit var reminder: Reminder
    lateinit var delegate: RemindersDelegate

    /**
     * The key includes the reminder id so that rows for different reminders do not collide. The
     * summary joins hour and minute without padding, so 9 and 5 gives "9.5".
     */
    constructor(context: Context, reminder: Reminder, delegate: RemindersDelegate) : this(context) {
        this.reminder = reminder
        this.reminderViewModel = ReminderViewModel(reminder)
        this.delegate = delegate

        this.title = "test reminder"
        this.summary = "${reminderViewModel.hour}.${reminderViewModel.minute}"
        this.key = "testReminderKey${reminder.id}"
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.preference.R.attr.dialogPreferenceStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The time dialog inflates this layout, which it gets through getDialogLayoutResource.
     */
    private var mDialogLayoutResId = R.layout.pref_dialog_time

    override fun getDialogLayoutResource(): Int {

        return mDialogLayoutResId
    }

    /**
     * Rows can be bound again when they are recycled, so the view references and listeners are
     * refreshed on every bind.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        switch = holder.findViewById(R.id.timeSwitch) as Switch
        titleLabel = holder.findViewById(R.id.titleLabel) as TextView
        deleteButton = holder.findViewById(R.id.deleteButton) as ImageButton
        deleteButton?.setOnClickListener() { delegate.delete(reminder) }
        switch?.setOnClickListener() { switchToggled() }

        updateCell()
    }

    /**
     * Reads the switch's state after the click and persists it. The null check covers a call made
     * before any bind.
     */
    fun switchToggled() {
        if (switch != null) {
            reminder.on = switch!!.isChecked
            delegate.update(reminder)
        }
    }

    public fun getTime(): Int {
        return reminder.time
    }

    /**
     * The reminder is updated and persisted first, and then the row is redrawn.
     */
    public fun setTime(time: Int) {
        reminder.time = time
        delegate.update(reminder)

        updateCell()
    }

    fun updateCell() {
        titleLabel?.text = reminderViewModel.formattedTime
        switch?.isChecked = reminder.on
    }

}
