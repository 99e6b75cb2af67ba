/*
 * Runs a timed squeeze-and-rest exercise session as a bound Android service that can go to the
 * foreground, and records progress in a Room database. It cues each phase with a sound and a
 * vibration. A client binds, gets the instance through the binder, and calls startExercise,
 * pauseExercise or resetExercise. countDown then chains CountDownTimers (squeeze, then rest, for
 * each repetition) through a first and a second exercise whose timings come from shared
 * preferences. On every tick it updates the shared counters, broadcasts the state, refreshes the
 * notification and, from Android O, reissues a vibration waveform covering the remaining time.
 */
package com.meltetix.kegel.TimerView

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.meltetix.kegel.AppDatabase
import com.meltetix.kegel.Models.Session
import com.meltetix.kegel.Models.SessionDao
import com.meltetix.kegel.R
import com.meltetix.kegel.Settings.NotificationHelper
import java.util.Date
import kotlin.math.roundToLong

class TimerSoundService: Service() {

    private val logTag = "TimerSoundService"

    private val binder: LocalTimerBinder = LocalTimerBinder()

    /**
     * Hands bound clients this running service instance, so they can call its methods and read its
     * public fields directly instead of sending intents.
     */
    inner class LocalTimerBinder: Binder() {

        fun getService(): TimerSoundService = this@TimerSoundService

    }

    /**
     * Timings of the exercise that is running now; resetExercise and the pattern switch in
     * onFinish overwrite them from preferences.
     */
    var repetitions: Int = 20
    var completedReps: Int = 0
    var squeezeSeconds: Int = 5
    var restSeconds: Int = 5
    /**
     * Written on every tick and kept while paused, so startExercise can resume the phase from
     * where it stopped.
     */
    var secondsRemaining: Int = 0

    companion object {
        /**
         * Intent action used for every local broadcast this service sends, both the per-tick
         * updates and the completion message.
         */
        val broadcastFrequency = "soundServiceBroadCastFrequency"

        enum class Action{
            Squeeze, Rest
        }

        enum class State{
            Paused, Playing, Finished
        }
    }

    enum class Speed{
        Slow, Quick
    }

    /**
     * Starts as Finished, so the first startExercise also runs resetExercise and creates a session
     * row.
     */
    var currentState = State.Finished

    var slowThenFast = true // "0" represents slowThenFast

    var currentPattern = 0 //0 is the first exercise, 1 is the second exercise

    /**
     * Both resetExercise and the pattern switch in onFinish decide which exercise runs; this flag
     * is only written here.
     */
    var slowExerciseInProgress = true

    /**
     * Per-speed repetition tallies copied into the session row after each completed rep.
     */
    var totalSlowReps: Int = 0
    var totalQuickReps: Int = 0

    var currentAction: Action = Action.Rest


    /**
     * Created once in onCreate and reused for every cue; onDestroy releases them.
     */
    private var squeezeSoundPlayer: MediaPlayer? = null
    private var restSoundPlayer: MediaPlayer? = null

    /**
     * Read at each cue and each tick, so a change made by a bound client takes effect on the next
     * second.
     */
    var speakerOn = true
    var vibrateOn = true
    /**
     * True while a waveform started by startTimedVibration may still be playing; lets a tick
     * cancel it once vibrateOn is switched off.
     */
    var vibrationPatternSet = false

    private var notificationBuilder: NotificationCompat.Builder? = null

    private lateinit var database: AppDatabase
    private lateinit var sessionDao: SessionDao
    /**
     * Row for the session in progress; resetExercise assigns it, and onFinish writes the rep
     * totals back into it.
     */
    lateinit var sessionDB: Session

    var countDownTimer: CountDownTimer? = null

    override fun onCreate() {
        super.onCreate()

        // The players are prepared once here; playSoundOrVibrate only calls start on them.
        squeezeSoundPlayer = MediaPlayer.create(applicationContext, R.raw.squeeze)
        restSoundPlayer = MediaPlayer.create(applicationContext, R.raw.rest)
        setupDatabase()

        // Below Android O the service does not go to the foreground and notificationBuilder stays
        // null, so updateNotification does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotification()
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun setupNotification(){
        // The channel id is shared with the notification builder below; the channel is registered
        // before startForeground posts on it.
        val channel = NotificationChannel(NotificationHelper.squeezeChannelId, "My Foreground Service", NotificationManager.IMPORTANCE_DEFAULT)
        channel.lightColor = Color.MAGENTA
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        // Tapping the notification opens the timer screen; FLAG_IMMUTABLE is needed for
        // PendingIntents on newer Android versions.
        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, TimerViewControllerActivity::class.java), PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(this, NotificationHelper.squeezeChannelId)
            .setSmallIcon(R.drawable.ic_small_notification_icon)
            .setContentTitle("KPFL")
            .setContentText("Ready")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setCategory(Notification.CATEGORY_WORKOUT)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setSilent(true)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))

        NotificationHelper.getNotificationManager(this).createNotificationChannel(channel)
        // Kept so updateNotification can change only the text and rebuild the same notification.
        notificationBuilder = builder
        val notification = builder.build()
        // This id must match the one in updateNotification, so updates replace the foreground
        // notification instead of adding a new one.
        startForeground(1, notification)

    }

    /**
     * Every bind returns the same binder, so all clients share one service instance and one
     * session state.
     */
    override fun onBind(intent: Intent): IBinder {
        Log.i(logTag, "onBind")
        System.out.println("onBind")
        return binder
    }

    override fun onRebind(intent: Intent?) {
        Log.i(logTag, "onRebind")
        super.onRebind(intent)

    }

    override fun onUnbind(intent: Intent?): Boolean {
        Log.i(logTag, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        Log.i(logTag, "onDestroy")
        // The timer is cancelled first, so no later tick or finish callback touches the players
        // after they are released.
        countDownTimer?.cancel()
        stopVibration()
        squeezeSoundPlayer?.release()
        restSoundPlayer?.release()
        super.onDestroy()
    }

    fun setupDatabase(){

        try{
            // Main-thread queries are allowed because the DAO is called synchronously from timer
            // callbacks and from resetExercise.
            database = Room.databaseBuilder(this, AppDatabase::class.java, "sessions")
                .allowMainThreadQueries()
                .build()
        } catch (e: Exception) {
            println("Could not initiate Database")
        }

        // Runs even when the builder threw; database is lateinit, so this line then throws.
        sessionDao = database.sessionDao()
    }

    /**
     * From Paused it resumes the saved phase: for example Squeeze with 3 of 5 seconds left calls
     * countDown(3, Squeeze), and no cue plays because 3 is not squeezeSeconds.
     */
    fun startExercise(){

        if (currentState == State.Finished) {
            resetExercise()
        }

        currentState = State.Playing

        countDown(secondsToCount = secondsRemaining, action = currentAction)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (vibrateOn) {
                // Starts the waveform at once instead of waiting for the first tick.
                startTimedVibration()
            }
        }

    }

    fun pauseExercise(){

        currentState = State.Paused
        // Cancelling keeps secondsRemaining and currentAction as the last tick left them; those
        // values are the resume point.
        countDownTimer?.cancel()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopVibration()
            updateNotification(secondsRemaining, currentAction)
        }
    }

    fun resetExercise(){

        println("reset exercise called")

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Any stored value other than "0" means the quick exercise comes first; a missing key
        // counts as "0".
        var sessionOrder = sharedPreferences.getString("keyExerciseOrder", "0")!!

        if (sessionOrder == "0") {
            slowThenFast = true
            println("slow first")
        } else {
            slowThenFast = false
            println("fast first")
        }

        // fast first only when the quick exercise is enabled, otherwise start with the slow one
        val firstExerciseSpeed =
            if (slowThenFast || getExerciseTimingsFor(Speed.Quick)[0] == 0) {
                Speed.Slow
            } else {
                Speed.Quick
            }
        var startValues = getExerciseTimingsFor(firstExerciseSpeed)

        repetitions = startValues[0]
        squeezeSeconds = startValues[1]
        restSeconds = startValues[2]

        currentPattern = 0 //starts with pattern 1

        // fast first but the quick exercise is disabled: go straight to the second pattern with the slow exercise
        if (!slowThenFast && getExerciseTimingsFor(Speed.Quick)[0] == 0) {
            // Pattern 1 with slowThenFast false maps to Speed.Slow in both onTick and onFinish, so
            // the reps are labelled and tallied as slow, and the run ends after them without a
            // second pattern.
            currentPattern = 1
            slowExerciseInProgress = true
        }

        completedReps = 0

        currentAction = Action.Squeeze

        // The first countdown starts a full squeeze, so the first tick matches squeezeSeconds and
        // plays the squeeze cue.
        secondsRemaining = squeezeSeconds

        totalSlowReps = 0
        totalQuickReps = 0

        val currentDate = Date()

        // Index 1 is the squeeze length of each exercise; both are stored in the new session row.
        val slowExerciseSeconds = getExerciseTimingsFor(Speed.Slow)[1]
        val quickExerciseSeconds = getExerciseTimingsFor(Speed.Quick)[1]

        sessionDB = Session(
            0,
            currentDate,
            0,
            slowExerciseSeconds,
            0,
            quickExerciseSeconds)

        // insertAll returns the new row ids; the first one is written back into sessionDB so later
        // updateSessions calls target this row.
        val newId = sessionDao.insertAll(sessionDB).first().toInt()

        sessionDB.id = newId
        }



    /**
     * Preferences hold each exercise as "reps,squeeze,rest", for example "10,5,5" gives [10, 5,
     * 5]. A missing key fails on the !! and a non-numeric part fails in toInt.
     */
    fun getExerciseTimingsFor(speed: Speed): List<Int> {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        if (speed == Speed.Slow) {
            val slowValuesRawString = sharedPreferences.getString("keySlowExercise", null)
            var slowValues = slowValuesRawString?.split(",")
            return listOf(slowValues!![0].toInt(), slowValues[1].toInt(), slowValues[2].toInt())
        }

        val quickValuesRawString = sharedPreferences.getString("keyQuickExercise", null)
        var quickValues = quickValuesRawString?.split(",")
        return listOf(quickValues!![0].toInt(), quickValues[1].toInt(), quickValues[2].toInt())
    }

    fun countDown(secondsToCount: Int, action: Action){

        // Int to Long before multiplying, so long counts cannot overflow.
        val millisecondsToCount: Long = secondsToCount.toLong() * 1000

        // The extra 100 ms makes the first tick round to the full count: for 5 s the timer runs
        // 5100 ms, 5100/1000 = 5.1 rounds to 5, which equals squeezeSeconds, so the cue fires on
        // that first tick.
        countDownTimer = object : CountDownTimer(millisecondsToCount + 100, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {

                        // Rounding to whole seconds absorbs the few milliseconds of drift in each
                        // tick, so for example 3980 ms shows as 4 rather than 3.
                        var roundedMillisUntilFinished = (millisUntilFinished / 1000.0).roundToLong() * 1000

                        secondsRemaining = (roundedMillisUntilFinished / 1000).toInt()
                        println("roundedMillisUntilFinished $roundedMillisUntilFinished")
                        println("secondsRemaining $secondsRemaining")

                        //When we are squeezing
                        if (action == Action.Squeeze) {
                            println("Squeeze $secondsRemaining, $roundedMillisUntilFinished")

                    // start the sound as soon as possible
                            if (secondsRemaining == squeezeSeconds) {
                                playSoundOrVibrate(action)
                            }

                        //When we are resting
                        } else {
                            println("Rest $secondsRemaining, $roundedMillisUntilFinished")

                            if (secondsRemaining == restSeconds) {
                                playSoundOrVibrate(action)
                            }
                        }

                        // Maps pattern and order to the speed shown: with slowThenFast, pattern 0
                        // is Slow and pattern 1 is Quick; otherwise the reverse.
                        var speedToUpdate = Speed.Slow

                        if (currentPattern == 0) {
                            speedToUpdate = if (slowThenFast) Speed.Slow else Speed.Quick
                        } else if (currentPattern == 1) {
                            speedToUpdate = if (slowThenFast) Speed.Quick else Speed.Slow
                        }

                        requestUIUpdate(secondsRemaining, action, speedToUpdate)

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            if (vibrateOn) {
                                if (secondsRemaining > 0) {
                                    // Each tick issues a fresh waveform built from
                                    // secondsRemaining, replacing the previous one, so the
                                    // vibration stays in step with the timer after a pause or
                                    // drift.
                                    startTimedVibration()
                                }
                            } else {
                                if (vibrationPatternSet) {
                                    stopVibration()
                                }
                            }
                        }

                    }

                    override fun onFinish() {
                        println("finished one tick")

                        if (action == Action.Squeeze) {
                            // currentAction is set before the next countdown starts, so a pause
                            // during rest resumes with rest.
                            currentAction = Action.Rest
                            countDown(secondsToCount = restSeconds, action = Action.Rest)
                        } else {

                            // A rep counts only after its rest ends, so during the fourth squeeze
                            // of 10 the UI still shows 7 reps remaining.
                            completedReps += 1

                            if (currentPattern == 0)
                            {
                                if (slowThenFast) {totalSlowReps += 1} else { totalQuickReps += 1}
                            }
                            else if (currentPattern == 1)
                            {
                                if (slowThenFast) {totalQuickReps += 1} else { totalSlowReps += 1}
                            }

                            // The totals are saved after every rep, so a session stopped part way
                            // still keeps its progress.
                            sessionDB.repetitionsCompleted = totalSlowReps
                            sessionDB.finishingRepetitionsCompleted = totalQuickReps

                            val updatedRows = sessionDao.updateSessions(sessionDB)
                            println("sessionDB.repetitionsCompleted ${sessionDB.repetitionsCompleted} updatedRows: $updatedRows sessionDB.id: ${sessionDB.id}")

                            // we still have more reps to do
                            if (completedReps < repetitions) {
                                currentAction = Action.Squeeze
                                countDown(secondsToCount = squeezeSeconds, action = Action.Squeeze)
                            }
                            //we are still doing the first exercise, and the second one has reps
                            else if (currentPattern == 0 && getExerciseTimingsFor(if (slowThenFast) Speed.Quick else Speed.Slow)[0] > 0) {
                                //the second exercise always follows the first exercise

                                println("Start Pattern 1")

                                // These checks repeat the condition above, so exactly one branch
                                // loads the second exercise's timings.
                                if (slowThenFast && getExerciseTimingsFor(Speed.Quick)[0] > 0) {
                                    var startValues = getExerciseTimingsFor(Speed.Quick)

                                    repetitions = startValues[0]
                                    squeezeSeconds = startValues[1]
                                    restSeconds = startValues[2]
                                } else if(!slowThenFast && getExerciseTimingsFor(Speed.Slow)[0] > 0) {
                                    var startValues = getExerciseTimingsFor(Speed.Slow)

                                    repetitions = startValues[0]
                                    squeezeSeconds = startValues[1]
                                    restSeconds = startValues[2]
                                }

                                completedReps = 0
                                currentPattern = 1

                                currentAction = Action.Squeeze
                                countDown(secondsToCount = squeezeSeconds, action = Action.Squeeze)
                            }
                            //both exercises are done, or the second one is switched off
                            else {
                                println("finished")
                                // Reached when pattern 1 ends, or when pattern 0 ends and the
                                // second exercise has no reps.
                                finishExercise()
                            }

                        }
                    }
                }.start()

    }

    /**
     * Builds a one-shot waveform covering the rest of the workout. Android reads the timings as
     * alternating off and on spans, starting with off, so in each four-slot group for a rep the
     * odd slots (the adjustments) are buzz lengths and the even slots are silences. A full 5 s
     * phase becomes a 500 ms buzz followed by 4600 ms of silence, 5100 ms in all to match
     * countDown; the phase already in progress gets a 0 ms buzz and secondsRemaining*1000+100 ms
     * of silence.
     */
    fun generateWaveformForRemainingTimes(): VibrationEffect? {
        //Pattern paramater is: delay, vibrate, sleep, vibrate, sleep

        val slowExercise = getExerciseTimingsFor(Speed.Slow)

        var slowReps = slowExercise[0]
        var slowSqueeze = slowExercise[1].toLong()
        var slowRest = slowExercise[2].toLong()

        val quickExercise = getExerciseTimingsFor(Speed.Quick)

        var quickReps = quickExercise[0]
        var quickSqueeze = quickExercise[1].toLong()
        var quickRest = quickExercise[2].toLong()

        var firstExerciseReps = if (slowThenFast) slowReps else quickReps
        var firstSqueeze = if (slowThenFast) slowSqueeze else quickSqueeze
        var firstRest = if (slowThenFast) slowRest else quickRest

        var secondExerciseReps = if (!slowThenFast) slowReps else quickReps
        // From here slowSqueeze and slowRest hold the second exercise's timings, whatever its
        // speed.
        slowSqueeze = if (!slowThenFast) slowSqueeze else quickSqueeze
        slowRest = if (!slowThenFast) slowRest else quickRest

        // One leading slot plus four slots per rep of both exercises; slots that are never written
        // stay 0, which gives zero-length spans.
        var waveform : LongArray = LongArray(((firstExerciseReps + secondExerciseReps) * 4) + 1)
        waveform[0] = 0L // delay, not really useful to have one

        var vibrateDuration = 0L

        var timingAdjustment = 100L
        var sleepTimingAdjustment = 500L

        if (currentPattern == 0) {
            for (i in 0 until firstExerciseReps - completedReps) {
                // the squeeze of the current rep is already over while resting
                if (i != 0 || currentAction != Action.Rest) {
                    var squeezeDuration = if (i == 0 && currentAction == Action.Squeeze) secondsRemaining.toLong() else firstSqueeze
                    // Only a full-length phase gets the 500 ms buzz, so reissuing the waveform
                    // mid-phase on every tick does not buzz again.
                    timingAdjustment = if(squeezeDuration < firstSqueeze) 0L else 500L
                    vibrateDuration = ((1000L * squeezeDuration) + 100L) - timingAdjustment
                    waveform[(i*4) + 1] = timingAdjustment
                    waveform[(i*4) + 2] = vibrateDuration
                }

                var restDuration = if (i == 0 && currentAction == Action.Rest) secondsRemaining.toLong() else firstRest
                timingAdjustment = if(restDuration < firstRest) 0L else 500L
                vibrateDuration = ((1000L * restDuration) + 100L) - timingAdjustment
                waveform[(i*4) + 3] = timingAdjustment
                waveform[(i*4) + 4] = vibrateDuration
            }

            sleepTimingAdjustment = 500L
            // The second exercise has not started yet, so every one of its reps uses full
            // durations with the 500 ms buzz.
            vibrateDuration = (100L + (1000L * slowSqueeze)) - sleepTimingAdjustment

            for (i in 0 until secondExerciseReps) {
                waveform[firstExerciseReps * 4 + (i*4) + 1] = sleepTimingAdjustment
                waveform[firstExerciseReps * 4 + (i*4) + 2] = vibrateDuration
                waveform[firstExerciseReps * 4 + (i*4) + 3] = sleepTimingAdjustment
                waveform[firstExerciseReps * 4 + (i*4) + 4] = (100L + (1000L * slowRest)) - sleepTimingAdjustment
            }

        } else if (currentPattern == 1) {
            // Pattern 1 fills the array from slot 1 with only the second exercise, since the first
            // is over.
            for (i in 0 until secondExerciseReps - completedReps) {
                // the squeeze of the current rep is already over while resting
                if (i != 0 || currentAction != Action.Rest) {
                    var squeezeDuration = if (i == 0 && currentAction == Action.Squeeze) secondsRemaining.toLong() else slowSqueeze
                    timingAdjustment = if(squeezeDuration < slowSqueeze) 0L else 500L
                    vibrateDuration = ((1000L * squeezeDuration) + 100L) - timingAdjustment
                    waveform[(i*4) + 1] = timingAdjustment
                    waveform[(i*4) + 2] = vibrateDuration
                }

                var restDuration = if (i == 0 && currentAction == Action.Rest) secondsRemaining.toLong() else slowRest
                timingAdjustment = if(restDuration < slowRest) 0L else 500L
                vibrateDuration = ((1000L * restDuration) + 100L) - timingAdjustment
                waveform[(i*4) + 3] = timingAdjustment
                waveform[(i*4) + 4] = vibrateDuration
            }
        }

        var effect: VibrationEffect? = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // -1: do not repeat the waveform
            effect = VibrationEffect.createWaveform(waveform, -1)
        }

        return effect
    }

    fun startTimedVibration() {

        // From Android S the vibrator comes from VibratorManager; earlier versions use the older
        // system service.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }

        val effectToPlay = generateWaveformForRemainingTimes()

        if (effectToPlay != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Alarm usage is requested so the vibration is treated as an alarm rather than as
                // notification feedback.
                var attributes = VibrationAttributes.createForUsage(VibrationAttributes.USAGE_ALARM)
                vibrator.vibrate(effectToPlay, attributes)

                vibrationPatternSet = true
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(effectToPlay, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM).build())

                vibrationPatternSet = true
            }

        }
    }

    fun stopVibration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Cancels whatever waveform this app has started, then clears the flag so ticks stop
            // cancelling.
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

            vibrator.cancel()

            vibrationPatternSet = false

        }
    }

    /**
     * Called once per phase, on the tick whose seconds equal the phase length.
     */
    fun playSoundOrVibrate(action: Action){
        if (speakerOn) {
            if (action == Action.Squeeze) {
                squeezeSoundPlayer?.start()
            } else {
                restSoundPlayer?.start()
            }
        }

        // from Android O on the timed waveform handles the vibration
        if (vibrateOn && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            @Suppress("DEPRECATION")
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

            @Suppress("DEPRECATION")
            vibrator.vibrate(500)
        }
    }

    fun finishExercise(){

        // The state is set before updateNotification, so the notification shows the finished text
        // instead of a countdown.
        currentState = State.Finished

        stopVibration()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateNotification(secondsRemaining, currentAction)
        }

        val intent = Intent(broadcastFrequency)

        // Receivers can tell this completion message from tick updates by this extra.
        intent.putExtra("exerciseCompleted", true)

        LocalBroadcastManager.getInstance(this@TimerSoundService).sendBroadcast(intent)
    }

    fun requestUIUpdate(remainingSeconds: Int, action: Action, speed: Speed) {

        val intent = Intent(broadcastFrequency)

        // Example: repetitions 10 and completedReps 3 send 7.
        var remainingReps = repetitions - completedReps

        intent.putExtra("repsRemaining", remainingReps)
        intent.putExtra("secondsRemaining", remainingSeconds)
        // Enums are sent as ordinals, so receivers must decode them with the same enum order.
        intent.putExtra("currentAction", action.ordinal)
        intent.putExtra("currentSpeed", speed.ordinal)

        LocalBroadcastManager.getInstance(this@TimerSoundService).sendBroadcast(intent)

        updateNotification(remainingSeconds, action)
    }

    fun updateNotification(remainingSeconds: Int, action: Action){
        if (notificationBuilder != null) {

            // The last tick rounds to 0; showing "1" means the notification never reads zero while
            // the phase is still active.
            val secondsText = if (remainingSeconds > 0) remainingSeconds.toString() else "1"
            val messageText = if (action == Action.Squeeze) getString(R.string.llsqueeze) else  getString(R.string.llrest)
            var builderText = messageText  + " " + secondsText

            if (currentState == State.Finished) {
                builderText = getString(R.string.llfinished)
            } else if (currentState == State.Paused) {
                builderText = getString(R.string.llpaused)
            }

            val mNotificationManager = NotificationHelper.getNotificationManager(this)
            notificationBuilder!!.setContentText(builderText)
            // Id 1 matches startForeground, so this replaces the foreground notification; below
            // Android O the builder is null and nothing is posted.
            mNotificationManager.notify(1, notificationBuilder!!.build())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; the session
        // state held in these fields is not restored.
        return START_STICKY
    }

}
