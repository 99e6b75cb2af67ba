/*
 * Checks the pro upgrade against the purchases BillingClient records or delivers. Restoring or
 * buying sets proUpgradeUnlocked, which removes the upgrade row and allows more than one reminder.
 * Nothing recorded, or a pending state, unlocks nothing.
 */
package com.meltetix.kegel.IAPHelpers

import android.widget.Button
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.meltetix.kegel.R
import com.meltetix.kegel.appDatabase
import com.meltetix.kegel.Settings.SettingsScreen
import com.meltetix.kegel.Settings.SettingsScreen.page
import com.meltetix.kegel.Settings.SettingsScreen.rowView
import com.meltetix.kegel.Settings.SettingsScreen.tap
import com.meltetix.kegel.TimerView.TimerScreen
import com.meltetix.kegel.TimerView.UpgradeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PurchasesTest {
    private val application = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(application)

    @Before
    fun noPurchasesYet() = BillingClient.reset()

    /**
     * Reads the unlock flag and treats a missing key as locked.
     */
    private fun unlocked() = prefs.getBoolean("proUpgradeUnlocked", false)

    @Test
    fun upgradeAndRestoreStayUnpaid() {
        val settings = SettingsScreen.open()
        settings.rowView<Button>(R.id.upgradeButton).performClick()
        settings.rowView<Button>(R.id.restoreButton).performClick()
        // Lets any work the clicks posted finish before checking.
        SettingsScreen.idle()

        assertEquals(false, unlocked())
        assertNotNull(settings.page().findPreference("keyUpgradeCell"))
    }

    @Test
    fun restoreUnlocksARecordedPurchase() {
        // The last argument is the acknowledged flag, already true for a purchase being restored.
        BillingClient.recordPurchase(Purchase(IAPProductNames.proUpgrade, "token", Purchase.PurchaseState.PURCHASED, true))
        val settings = SettingsScreen.open()
        settings.rowView<Button>(R.id.restoreButton).performClick()
        SettingsScreen.idle()

        assertTrue(unlocked())
        assertNull(settings.page().findPreference("keyUpgrade"))
        settings.tap("keyReminders")
        // Two clicks give two reminders here; without the upgrade the second is refused, as
        // SettingsRemindersFragmentTest checks.
        settings.fab!!.performClick()
        settings.fab!!.performClick()
        assertEquals(2, appDatabase().reminderDao().getAll().size)
    }

    @Test
    fun aPurchaseIsAcknowledgedThenUnlocksAndClosesTheUpgradeDialog() {
        val timer = TimerScreen.open()
        timer.showUpgradeView()
        TimerScreen.idle()
        val purchase = Purchase(IAPProductNames.proUpgrade, "token", Purchase.PurchaseState.PURCHASED, false)

        // Billing reports a new purchase while the upgrade dialog is open.
        BillingClient.deliverPurchaseUpdate(listOf(purchase))
        TimerScreen.idle()

        // The purchase arrived unacknowledged, so this acknowledgement was made by the app.
        assertTrue(purchase.isAcknowledged)
        assertTrue(unlocked())
        // Unlocking also dismisses the dialog found by UpgradeDialog.tag.
        assertNull(TimerScreen.dialog(timer, UpgradeDialog.tag))
    }

    @Test
    fun aPendingPurchaseUnlocksNothing() {
        TimerScreen.open()
        // A pending purchase has not been paid yet, so it must not unlock the upgrade.
        BillingClient.deliverPurchaseUpdate(listOf(Purchase(IAPProductNames.proUpgrade, "token", Purchase.PurchaseState.PENDING, false)))
        TimerScreen.idle()

        assertEquals(false, unlocked())
    }
}
