/*
 * Lets an upgrade cell hold product details and report upgrade or restore taps.
 */
package com.meltetix.kegel.Settings

import com.android.billingclient.api.ProductDetails

interface UpgradeCellDelegate {
    var productDetails: List<ProductDetails>
    fun upgradeButtonTapped()
    fun restoreButtonTapped()
}
