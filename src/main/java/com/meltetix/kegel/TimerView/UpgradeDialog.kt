package com.meltetix.kegel.TimerView

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.ProductDetails
import com.meltetix.kegel.R
import com.meltetix.kegel.Settings.UpgradeCellDelegate

class UpgradeDialog : DialogFragment() {

    companion object {
        val tag = "upgradeDialog"
    }

    var priceAdded = false

    var delegate: UpgradeCellDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect when called here, before the dialog is built; an unrecognised
        // scheme value keeps the default dialog style.
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Get the theme choice
        when (preferences.getInt("keyColourScheme", 0)) {
            0 -> {
                // Default theme
                setStyle(STYLE_NORMAL, R.style.AppTheme)
            }
            1 -> {
                // Blue theme
                setStyle(STYLE_NORMAL, R.style.AppTheme_Blue)
            }
            2 -> {
                // Grey theme
                setStyle(STYLE_NORMAL, R.style.AppTheme_Grey)
            }
            else -> {
                print("No recognised theme set")
            }
        }

        // Register a broadcast receiver to watch for updates to the upgrade status
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver,
            IntentFilter(TimerViewControllerActivity.upgradePurchaseResultBroadcastFrequency)
        )
    }

    override fun onDestroy() {
        // Stop listening once the dialog is gone so a late result can't dismiss a detached fragment
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(mMessageReceiver) }
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.upgrade_dialog_fragment, container, true)

        val upgradeButton = view.findViewById<Button>(R.id.upgradeButton)

        // Show the price on the button if it has already been fetched
        addPricesIfAvailable(upgradeButton)

        upgradeButton.setOnClickListener {
            // With no delegate set, tapping does nothing.
            delegate?.upgradeButtonTapped()
        }
        view.findViewById<Button>(R.id.laterButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@UpgradeDialog.dismiss()
            }
        })
        return view
    }

    fun addPricesIfAvailable(upgradeButton: Button) {
        // Skips when there is no delegate or product list, or the price is already on the button,
        // so the price is never appended twice.
        if (delegate?.productDetails == null || priceAdded) return

        // An empty list leaves priceAdded false, so a later call can still add the price.
        if (delegate!!.productDetails.count() > 0) {
            val offerDetails = delegate!!.productDetails.first().oneTimePurchaseOfferDetails

            var priceString: String? = null

            if (offerDetails != null) {
                priceString = offerDetails.formattedPrice
            }

            if (priceString != null) {
                // Appends to the existing label, e.g. "Upgrade" becomes "Upgrade $1.99".
                upgradeButton.text = upgradeButton.text.toString() + " " + priceString
            }
            // Marked done even when no formatted price was found, so the label is not touched
            // again.
            priceAdded = true
        }
    }

    // Our handler for received Intents. This will be called whenever the
    // upgrade purchase result is broadcast.
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Only a success dismisses; a failed or missing result leaves the dialog open.
            if (intent.getBooleanExtra("upgradeSuccessful", false)) {
                // Upgrade was successful! Dismiss dialog
                this@UpgradeDialog.dismiss()
            }

        }
    }
}
