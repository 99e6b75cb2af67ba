/*
 * Checks the application's start-up work: each onCreate raises numberOfLaunches, and a demo left
 * on is ended by setting the colour scheme to 0 and turning the background cue off.
 */
package com.meltetix.kegel

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KegelApplicationTest {

    @Test
    fun launchCountsAndEndsADemoLeftOn() {
        val application = RuntimeEnvironment.getApplication() as KegelApplication
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        // Robolectric already created the application once before the test, hence 1.
        assertEquals(1, prefs.getInt("numberOfLaunches", 0))
        prefs.edit().putBoolean("demoPeriodOn", true).putInt("keyColourScheme", 2)
            .putBoolean("keyBackgroundCue", true).commit()

        // Calling onCreate again stands for a second launch.
        application.onCreate()

        assertEquals(2, prefs.getInt("numberOfLaunches", 0))
        assertFalse(prefs.getBoolean("demoPeriodOn", true))
        assertEquals(0, prefs.getInt("keyColourScheme", -1))
        assertFalse(prefs.getBoolean("keyBackgroundCue", true))
    }
}
