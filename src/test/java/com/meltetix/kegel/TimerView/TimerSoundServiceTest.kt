/*
 * Runs the timer service with no activity: each test writes the exercise settings, creates the
 * service and reads its counters and state directly. An exercise string is reps, squeeze seconds
 * and rest seconds, in the order timings() lists them, and the order key picks which exercise runs
 * first.
 */
package com.meltetix.kegel.TimerView

import android.os.Looper
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerSoundServiceTest {

    private fun serviceWith(slow: String, quick: String, order: String): TimerSoundService {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("keySlowExercise", slow).putString("keyQuickExercise", quick)
            .putString("keyExerciseOrder", order).commit()
        // The settings are committed before the service is created, so they are already stored
        // whenever it reads them.
        return Robolectric.buildService(TimerSoundService::class.java).create().get()
    }

    private fun TimerSoundService.timings() = listOf(repetitions, squeezeSeconds, restSeconds)

    @Test
    fun theOrderChoosesTheFirstExercise() {
        val slowFirst = serviceWith("2,3,1", "4,1,2", "0")
        slowFirst.resetExercise()
        assertEquals(listOf(2, 3, 1), slowFirst.timings())

        val quickFirst = serviceWith("2,3,1", "4,1,2", "1")
        quickFirst.resetExercise()
        assertEquals(listOf(4, 1, 2), quickFirst.timings())
        // currentPattern is 0 here even though the quick exercise was chosen first.
        assertEquals(0, quickFirst.currentPattern)
    }

    @Test
    fun theQuickExerciseOffRunsTheSlowOneOnlyInEitherOrder() {
        for (order in listOf("1", "0")) {
            // Quick reps of 0 turn the quick exercise off.
            val service = serviceWith("2,1,1", "0,1,1", order)
            service.startExercise()
            assertEquals(listOf(2, 1, 1), service.timings())

            // 30 s is well past what 2 slow reps of 1 s squeeze and 1 s rest need, so the service
            // must have finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

            assertEquals(TimerSoundService.Companion.State.Finished, service.currentState)
            assertEquals(2, service.sessionDB.repetitionsCompleted)
            // No finishing reps were counted, so the quick exercise never ran in either order.
            assertEquals(0, service.sessionDB.finishingRepetitionsCompleted)
        }
    }

    @Test
    fun destroyingTheServiceStopsTheCountdown() {
        val service = serviceWith("2,1,1", "2,1,1", "0")
        service.startExercise()
        // After onDestroy, 30 s of idling count no rep, so no countdown step ran.
        service.onDestroy()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))

        assertEquals(0, service.completedReps)
    }
}
