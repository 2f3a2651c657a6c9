/* Stand-in for the billing client's purchase request (see BillingClient): it answers unpaid whatever is asked. */
package com.android.billingclient.api;

public class BillingFlowParams {

    public static class Builder {

        public Builder setType(String type) {
            return this;
        }

        public Builder setSku(String sku) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
