package com.meltetix.kegel.IAPHelpers

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.meltetix.kegel.ConvenientExtensions.LCDefaults

class IAPHelperViewModel: AndroidViewModel {
    ///In App Purchase Helper Functions
    ///communicates with Google Play API
    private var billingClient: BillingClient
    var proUpgradePurchased : MutableLiveData<Boolean>
    var readyToTakeOrders = false
    private val preferenceManager : SharedPreferences
    private val reconnectMilliseconds = 1000L


    val productIdentifiers = listOf(IAPProductNames.proUpgrade)
    var productDetails : MutableLiveData<List<ProductDetails>>
    private val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
        .setProductList(getListOfProducts())
        .build()



    constructor(application: Application) : super(application) {

        //set default value
        proUpgradePurchased = MutableLiveData<Boolean>()
        productDetails = MutableLiveData<List<ProductDetails>>()

        preferenceManager = PreferenceManager.getDefaultSharedPreferences(application.applicationContext)
        val proUnlocked = preferenceManager.getBoolean(LCDefaults.propertyProUnlocked, false)
        proUpgradePurchased.value = proUnlocked
        Log.d("CONJUU", "proUnlocked " +proUpgradePurchased.value)

        //initiate billing client
        billingClient = BillingClient.newBuilder(application.applicationContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

    }

    fun getListOfProducts() : List<Product> {
        val products = ArrayList<Product>()
        for (productID in productIdentifiers) {
            val product = Product.newBuilder()
                .setProductId(productID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            products.add(product)
        }

        return products

    }

    ///IAP connect to google play store
    ///Connect view models to play store, handle reconnecting in the event of failure
   fun connectToGooglePlay() {
        Log.d("CONJUU", "connectToGooglePlay")
        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    //The BillingClient is ready, load the products
                    loadAvailableProducts()
                } else {
                    //It didn't work, attempt to reconnect
                    retryConnectingToPlayStore()
                }
            }
            override fun onBillingServiceDisconnected() {
                Log.d("CONJUU", "onBillingServiceDisconnected")
            }
        })
    }

    fun retryConnectingToPlayStore() {
        Handler(Looper.getMainLooper()).postDelayed({
            this.connectToGooglePlay()
        }, 10 * reconnectMilliseconds)

    }

    ///IAP load available products
    ///Check the google play store for available products
    fun loadAvailableProducts() {
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) {
                billingResult,
                productDetailsList ->
            // check billingResult
            // process returned productDetailsList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                this.readyToTakeOrders = true
                this.productDetails.postValue(productDetailsList)
            } else {
                Log.d("CONJUU", "result not ok")
            }
        }

    }


    ///IAP activate the view to allow purchase
    ///Use the billing client instance to activate the in app purchase view
    ///Require an activity instance to attach view to
    fun launchBillingFlow(parentActivity : Activity) {
        if (!readyToTakeOrders){
            Toast.makeText(parentActivity.applicationContext, "Unable to show purchase view at the moment", Toast.LENGTH_LONG).show()
        }

        //retrieve a value for productDetails.
        val details = productDetails.value?.first()
        if (details != null) {
            // set the product details params
            val productDetailsParamsList = listOf(
                ProductDetailsParams.newBuilder()
                    .setProductDetails(details)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()


            // Launch the billing flow
            val billingResult = billingClient.launchBillingFlow(parentActivity, billingFlowParams)
        }


    }


    ///IAP Product Received Listener
    ///Call the subscription received listener
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // nothing is done when the purchase flow fails or is cancelled
        }
    }


    ///IAP process the new purchase
    ///Acknowledge and process the newly received products
    fun handlePurchase(purchase: Purchase) {

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) {
                    if (it.responseCode == BillingClient.BillingResponseCode.OK) {

                        // Grant entitlement to the user
                        // This updates the Shared Prefs

                        if (purchase.products.contains(IAPProductNames.proUpgrade)) {
                            releaseProduct()
                        }


                    } else{
                        Log.d("CONJUU", "Billing cancelled")
                    }
                }

            }
        }
    }

    ///IAP manually check for unlocked products
    fun getPastPurchases() {

        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()

        billingClient.queryPurchasesAsync(queryPurchasesParams) {
                billingResult,
                purchaseHistoryRecordList ->
            // check purchaseHistoryRecordList
            for (purchase in purchaseHistoryRecordList) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                    && purchase.products.contains(IAPProductNames.proUpgrade)) {
                    releaseProduct()
                }
            }
        }
    }

    ///IAP release the product
    ///finish transaction and update values
    fun releaseProduct() {
        if (proUpgradePurchased.value == false) {
            this.proUpgradePurchased.postValue(true)
            val editor = preferenceManager.edit()
            editor.putBoolean(LCDefaults.propertyProUnlocked, true)
            editor.apply()
            Log.d("CONJUU", "(release product) proUnlocked " +proUpgradePurchased.value)
        }
    }

}
