/*
 * A themed dialog that explains the exercise. Its description comes from a string resource in
 * which starred spans are turned into bold HTML. The learn-more button opens the guide through an
 * intent action. The bottom button restarts the exercise on the host timer activity and records
 * "explanationViewShown", which the timer activity's setup reads to decide whether to show this
 * dialog again.
 */
package com.meltetix.kegel.TimerView

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.meltetix.kegel.R

class ExplanationDialog : DialogFragment() {
    companion object {
        val tag = "explanationDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext())
        val colour = prefs.getInt("keyColourScheme", 0)
        // Index 0 is the default theme, 1 is blue and 2 is grey. Any other stored value leaves the
        // dialog in its default style.
        when (colour) {
            0 -> setStyle(STYLE_NORMAL, R.style.AppTheme)
            1 -> setStyle(STYLE_NORMAL, R.style.AppTheme_Blue)
            2 -> setStyle(STYLE_NORMAL, R.style.AppTheme_Grey)
            else -> print("No recognised theme set")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.explanation_dialog_fragment, container, true)

        val learnMoreButton = view.findViewById<Button>(R.id.learnMoreButton)
        val bottomButton = view.findViewById<Button>(R.id.bottomButton)

        learnMoreButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent("com.meltetix.showGuide")
                startActivity(intent)
            }
        })

        bottomButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The host must be TimerViewControllerActivity, or this cast throws
                // ClassCastException.
                val tcvc: TimerViewControllerActivity = activity as TimerViewControllerActivity
                val myService: TimerSoundService? = tcvc.myService
                if (myService != null) {
                    // Resetting before startExercise makes the run start from the beginning. If
                    // the service is not bound yet, the reset is skipped and startExercise runs on
                    // its own.
                    myService.resetExercise()
                }
                (activity as TimerViewControllerActivity).startExercise()
                val prefs: SharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(getContext())
                val prefsEditor: SharedPreferences.Editor = prefs.edit()
                // commit writes synchronously, so the flag is saved before the dialog goes away.
                prefsEditor.putBoolean("explanationViewShown", true).commit()
                dismiss()
            }
        })

        val descriptionText: TextView = view.findViewById(R.id.descriptionText)
        descriptionText.text = Html.fromHtml(
            boldText(getString(R.string.llexplanation)),
            Html.FROM_HTML_MODE_LEGACY
        )

        return view;
    }

    fun boldText(text: String) : String {
            // This is parsing asterisks into html to be formatted
            val regex = "\\*(.*?)\\*".toRegex()
            // The match is non-greedy, so "Hold *five* then *relax*" becomes "Hold <b>five</b>
            // then <b>relax</b>", and a lone asterisk is left as it is. Newlines become <br/>
            // because Html.fromHtml treats raw newlines as spaces.
            return text.replace(regex, "<b>$1</b>")   // replace *asdf* with <b>asdf</b>
                .replace("\n", "<br/>")                 // HTML uses <br/> for line breaks
    }
}
