/*
 * Callbacks BillingManager fires after handling purchases or finishing restore.
 */
package com.talmelin.htd.htdv2_1.billing;

public interface BillingOverListener {

    public void billingIsOver();

    public void restoreIsOver();

}
