/* Part of the billing stand-in in stubs/: see BillingClient. */
package com.android.billingclient.api;

/** A product as the stand-in answers it: one for each product asked for, with no price offered. */
public final class ProductDetails {
    ProductDetails() {}

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return null;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
