/*
 * Carries the outcome of one license status check: the IStatus describing the check and the
 * license status are fixed at construction, while the subscription is set afterwards only when the
 * reply held subscription data, so it may stay null.
 */
package com.renritor.lm.validate;

import org.eclipse.core.runtime.IStatus;
import org.jkiss.lm.LMLicenseStatus;
import org.jkiss.lm.LMSubscription;

public class LicenseCheckResult {
    private IStatus checkStatus;
    private LMLicenseStatus licenseStatus;
    private LMSubscription subscription;

    public LicenseCheckResult(IStatus checkStatus, LMLicenseStatus licenseStatus) {
        this.checkStatus = checkStatus;
        this.licenseStatus = licenseStatus;
    }

    public IStatus getCheckStatus() {
        return checkStatus;
    }

    public LMLicenseStatus getLicenseStatus() {
        return licenseStatus;
    }

    public LMSubscription getSubscription() {
        return subscription;
    }

    public void setSubscription(LMSubscription subscription) {
        this.subscription = subscription;
    }
}
