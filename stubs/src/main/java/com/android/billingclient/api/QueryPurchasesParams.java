/* Part of the billing stand-in in stubs/: see BillingClient. */
package com.android.billingclient.api;

/** The stand-in finds every recorded purchase, so the product type is taken and not kept. */
public final class QueryPurchasesParams {
    private QueryPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
