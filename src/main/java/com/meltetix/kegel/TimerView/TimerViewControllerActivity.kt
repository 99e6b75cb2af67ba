/*
 * The exercise timer screen. It starts and binds TimerSoundService, receives its local broadcasts
 * of seconds, reps, action and speed, and turns them into labels, a circle that shrinks on
 * squeeze, and a background bar that fills during a squeeze and empties during a rest. It also
 * runs play/pause, persisted speaker and vibrate toggles, and a partial wake lock for running in
 * the background. After a run it picks a review or share prompt, the questionnaire, or the upgrade
 * dialog. onCreate sets the theme, views, prefs, wake lock and billing. onResume starts and binds
 * the service and registers the receiver, and the connection auto-starts the first run. onPause
 * unregisters and may pause, and onStop unbinds.
 */
package com.meltetix.kegel.TimerView

import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PersistableBundle
import android.os.PowerManager
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NavUtils
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.android.billingclient.api.ProductDetails
import com.meltetix.kegel.IAPHelpers.IAPHelperViewModel
import com.meltetix.kegel.R
import com.meltetix.kegel.Settings.UpgradeCellDelegate

/**
 * Both helpers use the system display density and truncate toward zero. At density 2.75, getPx(16)
 * is 44 and getDp(100) is 36.
 */
fun getDp(px: Int): Int {
    return (px / Resources.getSystem().displayMetrics.density).toInt()
}
fun getPx(dp: Int): Int {
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

class TimerViewControllerActivity : AppCompatActivity(), UpgradeCellDelegate {

    lateinit var wakeLock: PowerManager.WakeLock

    //UI elements
    private var playPauseButton: ImageButton? = null
    private var returnButton: Button? = null
    private var showChangeButton: Button? = null
    private var reviewButton: Button? = null
    private var toggleSpeakerButton: ToggleButton? = null
    private var toggleVibrateButton: ToggleButton? = null
    private var currentActionLabel: TextView? = null
    private var finishingLabel: TextView? = null
    private var circleView: ImageView? = null
    private var counterLabel: TextView? = null
    private var remainingLabel: TextView? = null
    var bgHeightAnimator: ValueAnimator? = null
    private var constraintLayout: ConstraintLayout? = null

    var secondsRemaining = 7
    var timerActive = true
    /**
     * Held in dp, with 500 used until the first layout measures the real height. animateHeight
     * converts it back to pixels.
     */
    private var screenHeight = 500
    /**
     * The last action drawn. updateUI compares each tick against it.
     */
    var currentAction: TimerSoundService.Companion.Action = TimerSoundService.Companion.Action.Squeeze
    private var speakerOn = true
    private var vibrateOn = true
    /**
     * Cleared when the explanation dialog is pending, or after the first automatic start.
     */
    var shouldAutoStart = true
    var shouldContinueInBackground = true
    /**
     * Set by startExercise and cleared by exerciseCompleted. setup uses it to catch a finish that
     * happened while the receiver was unregistered.
     */
    private var exerciseStarted = false
    /**
     * False after prepareUIForTest, which forces the next updateUI to redraw even if the action is
     * unchanged.
     */
    var uiUpdatedAtLeastOnce: Boolean = false

    private lateinit var iapHelperViewModel: IAPHelperViewModel

    //Sound service connection
    var myService: TimerSoundService? = null
    var isBound = false

    var proUpgradePurchased = false
    /**
     * This overrides the UpgradeCellDelegate property. JvmSuppressWildcards makes Java callers see
     * List<ProductDetails> rather than a wildcard type.
     */
    override var productDetails: List<@JvmSuppressWildcards ProductDetails> = emptyList()
    var soundServiceIntent: Intent? = null

    companion object {
        val upgradePurchaseResultBroadcastFrequency = "upgradePurchaseResult"
    }

    /**
     * This runs before setContentView in onCreate so the chosen theme applies to the inflated
     * views. Values 0, 1 and 2 pick the default, blue and grey themes.
     */
    fun changeTheme() {
        val defaultPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this)
        val colourScheme: Int = defaultPreferences.getInt("keyColourScheme", 0)

        when (colourScheme) {
            0 -> setTheme(R.style.AppTheme)
            1 -> setTheme(R.style.AppTheme_Blue)
            2 -> setTheme(R.style.AppTheme_Grey)
            else -> {
                print("No recognised theme set")
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeTheme()
        setContentView(R.layout.activity_timer_view_controller)

        playPauseButton = findViewById(R.id.playPauseButton)
        returnButton = findViewById(R.id.returnButton)
        showChangeButton = findViewById(R.id.showChangeButton)
        toggleSpeakerButton = findViewById(R.id.toggleSpeakerButton)
        toggleVibrateButton = findViewById(R.id.toggleVibrateButton)
        currentActionLabel = findViewById(R.id.currentActionLabel)
        finishingLabel = findViewById(R.id.finishingLabel)
        circleView = findViewById(R.id.centreCircle)
        counterLabel = findViewById(R.id.counterLabel)
        remainingLabel = findViewById(R.id.remainingLabel)
        reviewButton = findViewById(R.id.reviewButton)
        constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)


        // The height is measured once after the first layout and stored in dp.
        val vto: ViewTreeObserver = constraintLayout!!.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                constraintLayout!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                screenHeight = getDp(constraintLayout!!.measuredHeight)
                }
            })

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)


        speakerOn = preferences.getBoolean("speakerOn",true)
        vibrateOn = preferences.getBoolean("vibrateOn", true)

        toggleSpeakerButton?.isChecked = speakerOn
        toggleVibrateButton?.isChecked = vibrateOn

        // The default is false. In that case onPause pauses the run and startExercise takes no
        // wake lock.
        shouldContinueInBackground = preferences.getBoolean("keyBackgroundCue", false)

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running with the screen off. startExercise acquires it
        // only when background running is allowed, and pauseExercise releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "KegelApp::TimerWakelockTag")

        setupIAP()
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)

        prepareUIForTest()
    }

    override fun onStart() {
       super.onStart()
    }


    override fun onResume() {
        super.onResume()


        // myService stays null until onServiceConnected. The service is started as well as bound,
        // so it keeps running after onStop unbinds.
        if (myService == null) {
            Log.d("KEGEL TimerViewController","Start new service")
            soundServiceIntent = Intent(this, TimerSoundService::class.java)


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                soundServiceIntent?.let { startForegroundService(it) }
            } else {
                soundServiceIntent?.let { startService(it) }
            }
            soundServiceIntent?.let { bindService(it, serviceConnection, Context.BIND_AUTO_CREATE) }


            myService?.stopVibration()
        }

        setup()
    }

    fun setup() {
        // The receiver is registered on every resume and unregistered in onPause, so updates
        // arrive only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                IntentFilter(TimerSoundService.broadcastFrequency)
        )


        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val beenAlertedBefore = preferences.getBoolean("explanationViewShown",false)

        // On first use the explanation is shown and auto-start is cancelled. The explanation's
        // bottom button starts the exercise instead.
        if (beenAlertedBefore == false) {
            showExplanationView()
            shouldAutoStart = false
        }

        setPlayButtonImage()

        // A run that finished while the receiver was unregistered sent its completion broadcast to
        // nobody, so the finished state is applied here.
        if (myService?.currentState == TimerSoundService.Companion.State.Finished && exerciseStarted == true) {
            //The background exercise has already finished. Make sure the UI is up to date.
            exerciseCompleted()
        }
    }

    fun setupIAP() {
        iapHelperViewModel = ViewModelProvider(this).get(IAPHelperViewModel::class.java)
        iapHelperViewModel.connectToGooglePlay()

        // Current values are read first. The lifecycle-bound observers below update them when new
        // data arrives.
        productDetails = iapHelperViewModel.productDetails.value ?: ArrayList()
        proUpgradePurchased = iapHelperViewModel.proUpgradePurchased.value ?: false

        //We want to observe the livedata and update promptly anytime productDetails or proUpgradePurchased are not null
        iapHelperViewModel.productDetails.observe(this, { newProductDetails ->
            if (newProductDetails != null) {
                productDetails = newProductDetails
            }
        })

        iapHelperViewModel.proUpgradePurchased.observe(this, { newProUpgradePurchased ->
            upgradeChanged(newProUpgradePurchased)
        })
    }

    fun upgradeChanged(hasUpgrade: Boolean) {
        proUpgradePurchased = hasUpgrade

        // Only a purchase is broadcast. A false value just updates the field.
        if (hasUpgrade) {
            //Used to update UI in other views of the app after the upgrade is purchased
            val intent = Intent(upgradePurchaseResultBroadcastFrequency).apply {
                val upgradeStatus = hasUpgrade
                putExtra("upgradeSuccessful", upgradeStatus)
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }


    override fun onPause() {
        if (shouldContinueInBackground == false) {
            pauseExercise()
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)

        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // isBound guards unbindService, which throws IllegalArgumentException when the service is
        // not bound.
        if (isBound) {
            unbindService(serviceConnection)
            isBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    val serviceConnection = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as TimerSoundService.LocalTimerBinder
            println("service connected")
            myService = binder.getService()
            isBound = true


            // The exercise auto-starts only on the first connection, because the flag is then
            // cleared and later reconnections do not restart it.
            if (shouldAutoStart == true) {
                startExercise()
                shouldAutoStart = false
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            println("service disconnected")
            isBound = false
        }
    }

    fun showExplanationView() {
        val fragmentManager = supportFragmentManager

        // setup runs on every resume, so this check stops a second explanation dialog being
        // stacked on top.
        if (fragmentManager.findFragmentByTag(ExplanationDialog.tag) != null) {
            //Fragment is already being shown
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            val explanationFragment = ExplanationDialog()
            explanationFragment.show(transaction, ExplanationDialog.tag)
        }
    }

    public fun showQuestionnareView(view: View) {
        showQuestionnareView()
    }

    public fun showQuestionnareView() {
        val transaction = supportFragmentManager.beginTransaction()
        val questionnaireFragment: DialogFragment = QuestionnaireDialog()
        questionnaireFragment.show(transaction, QuestionnaireDialog.tag)
    }

    public fun showUpgradeView() {
        val transaction = supportFragmentManager.beginTransaction()
        val upgradeFragment = UpgradeDialog()
        upgradeFragment.delegate = this
        upgradeFragment.show(transaction, UpgradeDialog.tag)
    }

    public fun playButtonTapped(view: View) {
        // Paused or Finished starts a run. Playing, any other state, or an unbound service pauses
        // instead.
        if (myService?.currentState == TimerSoundService.Companion.State.Paused ||
                myService?.currentState == TimerSoundService.Companion.State.Finished) {
            startExercise()
        } else {
            pauseExercise()
        }
    }


    public fun toggleSpeaker(view: View) {
        // A missing toggle counts as on.
        speakerOn = toggleSpeakerButton?.isChecked ?: true

        myService?.speakerOn = speakerOn

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val prefsEditor = preferences.edit()
        prefsEditor.putBoolean("speakerOn", speakerOn)

        prefsEditor.commit()
    }

    public fun toggleVibrate(view: View) {
        vibrateOn = toggleVibrateButton?.isChecked ?: true

        myService?.vibrateOn = vibrateOn

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val prefsEditor = preferences.edit()
        prefsEditor.putBoolean("vibrateOn", vibrateOn)

        prefsEditor.commit()
    }

    public fun startExercise() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (myService == null) {
            println("service is not connected")
        }

        // A finished run's completion layout is reset to the running layout before restarting.
        if (myService?.currentState == TimerSoundService.Companion.State.Finished) {
            prepareUIForTest()
        }

        myService?.startExercise()
        myService?.speakerOn = speakerOn
        myService?.vibrateOn = vibrateOn

        setPlayButtonImage()

        if (shouldContinueInBackground) {
            // The lock is held until pauseExercise releases it.
            wakeLock.acquire()
        }
        exerciseStarted = true

        println("exercise starts")
    }

    public fun pauseExercise() {
        myService?.pauseExercise()

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The isHeld check matters because releasing a wake lock that is not held throws.
        if (wakeLock.isHeld) {
            wakeLock.release()
        }

        setPlayButtonImage()
    }

    public fun setPlayButtonImage() {
            // For any other state, or with no service, the image and the animator are left as they
            // are.
            if (myService?.currentState == TimerSoundService.Companion.State.Finished) {
                val img = R.drawable.repeat_button
                playPauseButton?.setImageResource(img)
                bgHeightAnimator?.pause()
            } else if (myService?.currentState == TimerSoundService.Companion.State.Paused) {
                val img = R.drawable.play_button
                playPauseButton?.setImageResource(img)
                bgHeightAnimator?.pause()
            } else if (myService?.currentState == TimerSoundService.Companion.State.Playing) {
                val img = R.drawable.pause_button
                playPauseButton?.setImageResource(img)
                bgHeightAnimator?.resume()
            }



    }

    public fun prepareUIForTest() {
        circleView?.visibility = View.VISIBLE
        counterLabel?.visibility = View.VISIBLE
        remainingLabel?.visibility = View.VISIBLE
        remainingLabel?.text = ""
        finishingLabel?.visibility = View.VISIBLE
        reviewButton?.visibility = View.INVISIBLE
        returnButton?.visibility = View.INVISIBLE
        showChangeButton?.visibility = View.INVISIBLE

        uiUpdatedAtLeastOnce = false
    }

    public fun exerciseCompleted() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        val numberOfLaunches = preferences.getInt("numberOfLaunches", 0)

        // Every tenth launch count gives a prompt. At 20 launches it asks for a review unless one
        // was left, then a share unless one was made. When both are done it shows congratulations.
        // numberOfLaunches is only read here.
        val modRemainder = numberOfLaunches % 10

        var reviewCondition = false
        var shareCondition = false

        //Every tenth launch ask for a review, or a share once reviewed
        if (modRemainder == 0) {
            val reviewedOnAppStore = preferences.getBoolean("reviewedOnAppStore", false)
            if (reviewedOnAppStore == false) {
                reviewCondition = true
            } else {
                val sharedWithFriend = preferences.getBoolean("sharedWithFriend", false)
                if (sharedWithFriend == false) {
                    shareCondition = true
                }
            }
        }

        if (reviewCondition == true || shareCondition == true) {
            val encouragement = getString(R.string.llgreatprogress)
            currentActionLabel?.text = encouragement

            val recommendedNumber = getString(R.string.llhelpothers)
            finishingLabel?.text = recommendedNumber

            if (shareCondition == true) {
                val buttonMsg: String = getString(R.string.lltellyourfriends)
                reviewButton?.text = buttonMsg
            }

            reviewButton?.visibility = View.VISIBLE
        } else {
            val congratsMessage = getString(R.string.llcongratulations)
            currentActionLabel?.text = congratsMessage
            finishingLabel?.visibility = View.INVISIBLE
        }

        playPauseButton?.setImageResource(R.drawable.repeat_button)
        circleView?.visibility = View.INVISIBLE
        counterLabel?.visibility = View.INVISIBLE
        remainingLabel?.visibility = View.INVISIBLE

        returnButton?.visibility = View.VISIBLE
        showChangeButton?.visibility = View.VISIBLE

        //Nudge the user to set the correct level, otherwise offer the upgrade
        val roundsSinceLastDifficultyAdjustment = preferences.getInt("roundsSinceLastDifficultyAdjustment", 0)
        val lastReportedDifficulty = preferences.getInt("lastReportedDifficulty",0)

        val chanceOfShowingUpgrade = 6
        // The upgrade can show when the launch count is 0, 6, 12, 18, 24 and so on.
        val shouldShowUpgradeModal = ((numberOfLaunches % chanceOfShowingUpgrade) == 0)

        // The questionnaire comes first. It shows after more than 20 rounds, or when the stored
        // difficulty is not JustRight. The default 0 equals TooEasy's ordinal, so a user who never
        // answered sees it.
        if (roundsSinceLastDifficultyAdjustment > 20 ||
                lastReportedDifficulty != QuestionnaireDialog.Outcome.JustRight.ordinal) {
            showQuestionnareView()
        } else if (proUpgradePurchased == false && shouldShowUpgradeModal) {
            showUpgradeView()
        }

        // This increment commits now. The questionnaire resets the counter only later, when the
        // user answers.
        editor.putInt("roundsSinceLastDifficultyAdjustment", roundsSinceLastDifficultyAdjustment + 1)
        editor.commit()


        val backgroundColorView = findViewById<View>(R.id.background)
        val params = backgroundColorView.layoutParams
        // The background bar collapses to zero height for the finished layout.
        params.height = 0
        backgroundColorView.layoutParams = params

        exerciseStarted = false
    }

    public fun updateUI(secRemaining: Int, repsRemaining: Int, action: TimerSoundService.Companion.Action, speed: TimerSoundService.Speed) {
        // Zero or negative values show as "1", so the counter never shows 0.
        if (secRemaining > 0) {
            counterLabel?.text = secRemaining.toString()
        } else {
            counterLabel?.text = "1"
        }


        // Labels, reps, the bar and the circle redraw only when the action changes or on the first
        // update. Other ticks change only the counter.
        if (action != currentAction || uiUpdatedAtLeastOnce == false) {
            uiUpdatedAtLeastOnce = true

            if (action == TimerSoundService.Companion.Action.Squeeze) {
                val squeezeLabel = getString(R.string.llsqueeze)
                currentActionLabel?.text = squeezeLabel
            } else {
                val rest =  getString(R.string.llrest)
                currentActionLabel?.text = rest
            }

            if (speed == TimerSoundService.Speed.Quick) {
                val quick = getString(R.string.llquick)
                finishingLabel?.text = quick
            } else {
                val slow = getString(R.string.llslow)
                finishingLabel?.text = slow
            }

            val repsLabel = getString(R.string.llrepstogo)
            remainingLabel?.text = "$repsRemaining $repsLabel"

            // The bar's animation lasts the seconds remaining at the moment the action changes.
            animateHeight(secRemaining, action)


            val viewAnimation = circleView?.animate()

            if (action == TimerSoundService.Companion.Action.Squeeze) {
                viewAnimation!!.setDuration(500)
                viewAnimation.scaleY(0.7f)
                viewAnimation.scaleX(0.7f)
                viewAnimation.start()
            } else {
                viewAnimation!!.setDuration(500)
                viewAnimation.scaleY(1.0f)
                viewAnimation.scaleX(1.0f)
                viewAnimation.start()
            }

            currentAction = action
        }
    }

    /**
     * Heights are in dp and converted per frame. With screenHeight 600 and 5 seconds, a squeeze
     * grows 0→600 over 5000 ms and a rest shrinks 600→0.
     */
    fun animateHeight(secondsToAnimate: Int, action: TimerSoundService.Companion.Action) {
        val backgroundColorView = findViewById<View>(R.id.background)

        var startHeight = 0
        var endHeight = screenHeight

        if (action == TimerSoundService.Companion.Action.Squeeze) {
            startHeight = 0
        } else {
            startHeight = screenHeight
            endHeight = 0
        }

        var animator = ValueAnimator.ofInt(startHeight, endHeight)
        val msPerSecond = 1000
        animator.setDuration(secondsToAnimate.toLong() * msPerSecond)
        animator.addUpdateListener { updatedAnimation ->
            val animatedValue: Int = updatedAnimation.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams = backgroundColorView.layoutParams
            layoutParams.height = getPx(animatedValue)
            backgroundColorView.layoutParams = layoutParams
        }
        animator.start()

        // The animator is kept so setPlayButtonImage can pause and resume it.
        bgHeightAnimator = animator

    }

    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast carries either the completion flag or a tick. In a tick, action 1 means
            // Rest, otherwise Squeeze, and speed 1 means Quick, otherwise Slow.
            if (intent.getBooleanExtra("exerciseCompleted",false)) {
                exerciseCompleted()
            } else {

                val repsRemaining = intent.getIntExtra("repsRemaining", 0)
                val secondsRemaining = intent.getIntExtra("secondsRemaining", 0)
                val actionIntValue = intent.getIntExtra("currentAction", 0)
                val speedValue = intent.getIntExtra("currentSpeed", 0)

                var action = TimerSoundService.Companion.Action.Squeeze

                if (actionIntValue == 1) {
                    action = TimerSoundService.Companion.Action.Rest
                }

                var speed = TimerSoundService.Speed.Slow

                if (speedValue == 1) {
                    speed = TimerSoundService.Speed.Quick
                }


                updateUI(secondsRemaining, repsRemaining, action, speed)
            }
        }
    }

    public fun returnHome(view: View) {
        stopService(this.soundServiceIntent)

        NavUtils.navigateUpFromSameTask(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            pauseAndDestroySoundService()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        pauseAndDestroySoundService()

        super.onBackPressed()
    }

    /**
     * Used by both the up button and the back button, so leaving the screen pauses the run and
     * stops the service.
     */
    public fun pauseAndDestroySoundService() {
        pauseExercise()
        stopService(this.soundServiceIntent)
    }


    public fun leaveReview(view: View) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val prefsEditor = preferences.edit()

        val reviewedOnAppStore = preferences.getBoolean("reviewedOnAppStore", false)

        // The first call opens the store review and later calls open a share sheet. Each flag is
        // set before the activity opens, and the single commit at the end saves whichever was set.
        if (reviewedOnAppStore == false) {
            prefsEditor.putBoolean("reviewedOnAppStore", true)

            val uri: Uri = Uri.parse("market://details?id=" + this.packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in its own task.
            goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // This falls back to the web store page when no app handles the market scheme.
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)))
            }
        } else {
            prefsEditor.putBoolean("sharedWithFriend", true)

            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND

            val doubleNewLine = " \n "
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.llsharemessage) + doubleNewLine + getString(R.string.llsharingurl))
            sharingIntent.type = "text/plain"

            startActivity(Intent.createChooser(sharingIntent, "Send"))

        }

        prefsEditor.commit()
    }

    override fun upgradeButtonTapped() {
        //Check to see if the billing flow is ready
        if (iapHelperViewModel.readyToTakeOrders) {
            iapHelperViewModel.launchBillingFlow(this)
        } else {
            Toast.makeText(applicationContext, R.string.LLCannotConnectToPlayStore, Toast.LENGTH_SHORT).show()
        }
    }

    override fun restoreButtonTapped() {
        println("restore button tapped")
    }
}
