/*
 * Shows a bundled HTML guide in a WebView, themed by the stored colour scheme, with an up button
 * that closes the screen.
 */
package com.meltetix.kegel

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class GuideActivity : AppCompatActivity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme has to run before setContentView inflates the layout, or the stored scheme is
        // not applied.
        changeTheme()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        setContentView(R.layout.activity_guide)
        webView = findViewById(R.id.webView)
    }

    fun changeTheme() {
        // keyColourScheme values 0, 1 and 2 pick the three themes; any other value leaves the
        // current theme unchanged.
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

    override fun onResume() {
        super.onResume()
        setup()
    }

    fun setup() {
        // The asset file name comes from a string resource, so each locale can point at its own
        // page. It reloads on every resume.
        webView?.loadUrl("file:///android_asset/guide/" + getString(R.string.LLHelpGuide))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
