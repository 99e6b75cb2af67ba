/*
 * Shows a settings row with three toggle buttons that choose a colour code, where 0 is pink, 1 is
 * blue and 2 is grey, and persists that code as an int. Binding wires each button to setColourTo
 * and restores the stored code without notifying anyone. A click persists the code, checks only
 * the matching toggle, applies the matching theme to the context and then asks the delegate to
 * recreate or refresh.
 */
package com.meltetix.kegel.Settings

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ToggleButton
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.meltetix.kegel.R

class ColourPreference : Preference {
    /**
     * This list is empty until the row is bound, so calling setColourTo before binding persists
     * the code and sets the theme but checks no button.
     */
    var toggleButtons: List<ToggleButton> = listOf()
    /**
     * When no delegate is set, a click still persists the colour and sets the theme, but nothing
     * is recreated or refreshed.
     */
    var delegate: ColourCellDelegate? = null

    constructor(context: Context) : this(context, null)

    // default style attribute
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 2130969521)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val toggleButtonPink = holder.findViewById(R.id.toggleButtonPink) as ToggleButton
        toggleButtonPink.setOnClickListener {
            setColourTo(0, refresh = true)
        }
        val toggleButtonBlue = holder.findViewById(R.id.toggleButtonBlue) as ToggleButton
        toggleButtonBlue.setOnClickListener {
            setColourTo(1, refresh = true)
        }
        val toggleButtonGrey = holder.findViewById(R.id.toggleButtonGrey) as ToggleButton
        toggleButtonGrey.setOnClickListener {
            setColourTo(2, refresh = true)
        }
        // The list holds the toggles of the view bound last, so a new or recycled view shows the
        // colour.
        toggleButtons = listOf(toggleButtonPink, toggleButtonBlue, toggleButtonGrey)
        // When nothing is stored yet, colour 0 is used.
        val persistedValue = getPersistedInt(0)
        // Passing false for refresh means binding never calls the delegate.
        setColourTo(persistedValue, false)
    }

    fun setColourTo(colour: Int, refresh: Boolean = false) {
        persistInt(colour)
        // The list position is the colour code: colour 1 checks blue and unchecks pink and grey,
        // while 5 leaves all three unchecked.
        for ((i, toggleButton) in toggleButtons.withIndex()) {
            if (i == colour) {
                toggleButton.isChecked = true
            } else {
                toggleButton.isChecked = false
            }
        }
        // Only codes 0 to 2 change the theme; any other code prints to standard output and keeps
        // the current theme.
        when (colour) {
            0 -> {
                context.setTheme(R.style.AppTheme)
            }
            1 -> {
                context.setTheme(R.style.AppTheme_Blue)
            }
            2 -> {
                context.setTheme(R.style.AppTheme_Grey)
            }
            else -> {
                print("x is neither 1 nor 2")
            }
        }
        // On a click, colour 0 recreates the parent activity, while 1 or 2 only triggers the
        // demo-alert refresh.
        if (refresh) {
            if (colour == 0) {
                delegate?.recreateParentActivity()
            } else {
                delegate?.refreshShowDemoAlertIfNecessary()
            }
        }
    }

    /**
     * The default comes from the XML default value as an int, or 0 when that attribute has no int.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getInt(index, 0)
    }
}
