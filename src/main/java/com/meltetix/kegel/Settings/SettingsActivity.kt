/*
 * Sets the stored theme before inflating the layout, then places SettingsFragment in rootContainer
 * once and exposes the add button as fab for the pages to use.
 */
package com.meltetix.kegel.Settings

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.meltetix.kegel.R

/**
 * Hosts SettingsFragment, and SettingsRemindersFragment above it, whose add button is fab.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Null until onCreate has run.
     */
    var fab: FloatingActionButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme only affects views inflated after it is set, so this must come before
        // setContentView.
        changeTheme()
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fab = findViewById(R.id.floating_action_button)

        // After a recreation the fragment manager restores the page itself, so the page is added
        // only on a first start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rootContainer, SettingsFragment())
                .commit()
        }
    }

    fun changeTheme() {
        val scheme = PreferenceManager.getDefaultSharedPreferences(this).getInt("keyColourScheme", 0)
        // Values outside 0 to 2 leave the activity's existing theme in place.
        when (scheme) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.AppTheme_Blue)
            2 -> setTheme(R.style.AppTheme_Grey)
            else -> print("No recognised theme set")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow leaves the reminders page first, then the settings screen.
        if (item.itemId == android.R.id.home) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
