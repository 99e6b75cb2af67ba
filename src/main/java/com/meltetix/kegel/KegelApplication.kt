/*
 * Sets up process-wide state at app start. It builds the Room database and stores it, with the
 * application context, in the companion object for global access. It also applies the stored
 * theme, clears a demo period still marked on, and counts launches in shared preferences.
 */
package com.meltetix.kegel

import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import androidx.room.Room
import com.meltetix.kegel.ConvenientExtensions.LCDefaults

class KegelApplication : Application() {

    companion object {
        var database : AppDatabase? = null
        var appContext: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        // KegelApplication.database stays null until this assignment runs.
        database = Room.databaseBuilder(
            this@KegelApplication,
            AppDatabase::class.java,
            "kegel-db"
        ).build()
        Log.d("kegel boot", "onCreate")
        changeTheme()
        // This must be set before turnOffProFeatures below, which reads appContext and does
        // nothing while it is null.
        KegelApplication.appContext = applicationContext

        // count the number of times app has been opened
        var preferences = PreferenceManager.getDefaultSharedPreferences(this@KegelApplication)
        val preferencesEditor = preferences.edit()

        var demoPeriodOn = false
        demoPeriodOn = preferences.getBoolean("demoPeriodOn", false)
        // A demoPeriodOn flag still stored at startup is cleared here, along with the settings
        // that turnOffProFeatures resets.
        if(demoPeriodOn) {
            LCDefaults.turnOffProFeatures()
        }

        // The count starts from 0 when unset, so the first launch stores 1.
        var numberOfLaunches = preferences.getInt("numberOfLaunches", 0)

        numberOfLaunches += 1
        preferencesEditor.putInt("numberOfLaunches", numberOfLaunches)

        // commit saves the count synchronously before onCreate returns.
        preferencesEditor.commit()

        println("numberOfLaunches is $numberOfLaunches")
    }

    fun changeTheme() {
        // Uses the same scheme mapping as GuideActivity.changeTheme, applied to the application.
        var theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("keyColourScheme", 0)
        when(theme) {
            0 -> {
                setTheme(R.style.AppTheme)
            }
            1 -> {
                setTheme(R.style.AppTheme_Blue)
            }
            2 -> {
                setTheme(R.style.AppTheme_Grey)
            }
            else -> {
                print("No recognised theme set")
            }
        }
    }
}
