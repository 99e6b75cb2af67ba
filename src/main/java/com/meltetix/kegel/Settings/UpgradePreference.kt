/*
 * A preference row that sends taps on its upgrade and restore buttons to the delegate, and adds
 * the first product's formatted one-time price to the upgrade button's label. Binding keeps the
 * upgrade button and then tries to add the price at once. addPricesIfAvailable can also be called
 * again once product details arrive, and priceAdded stops the price from being appended twice.
 */
package com.meltetix.kegel.Settings

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.meltetix.kegel.R

class UpgradePreference @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 2130969521, defStyleRes: Int = defStyleAttr)
    : Preference(context, attributeSet, defStyleAttr, defStyleRes) {
    var delegate: UpgradeCellDelegate? = null
    var upgradeButton: Button? = null
    var priceAdded = false

    // Load buttons
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.findViewById(R.id.upgradeButton).apply {
            val upgradeButton : Button = this as Button
            upgradeButton.setOnClickListener {
                delegate?.upgradeButtonTapped()
            }
            Log.d("CONJUU", "onBindViewHolder " + upgradeButton)
            // The local val shadows the property, so the qualified this is needed to store the
            // button where addPricesIfAvailable can later change its text.
            this@UpgradePreference.upgradeButton = upgradeButton
        }

        holder.findViewById(R.id.restoreButton).apply {
            (this as Button).setOnClickListener {
                delegate?.restoreButtonTapped()
            }
        }
        addPricesIfAvailable()
    }

    fun addPricesIfAvailable() {
        Log.d("CONJUU", "add prices if available")
        var price : String? = null

        // This needs a delegate with at least one product and no price added yet. Only the first
        // product is read, and its price is null when that product has no one-time offer.
        if (delegate?.productDetails != null && !priceAdded && delegate!!.productDetails.count() > 0) {
            price = delegate!!.productDetails.first().oneTimePurchaseOfferDetails?.formattedPrice

        }
        // Add price to button title
        if (price != null && this.upgradeButton != null) {
            val button = upgradeButton as Button
            // The price is appended after a space, so "Upgrade" with a price of "€1.99" becomes
            // "Upgrade €1.99".
            button.text = "${button.text} $price"
            priceAdded = true
        }
    }

}
