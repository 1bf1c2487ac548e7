/*
 * Declares the license operations of the running application: reading the active license with
 * optional validation, listing, importing and validating licenses, status and subscription
 * lookups, deleting by license or ID, and finding or requesting a trial. requestTrialLicense
 * reports progress through the monitor and returns an IStatus rather than throwing.
 */
package org.jkiss.lm;

import com.renritor.lm.validate.LicenseRequest;

import org.eclipse.core.runtime.IStatus;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * License service of the running application
 */
public interface LMService {

    @Nullable
    LMLicense getActiveProductLicense(boolean validate) throws LMException;

    @NotNull
    LMLicense[] getAllProductLicenses();

    LMLicense importProductLicense(String licenseText) throws LMException;

    boolean invalidateActiveLicense(boolean forceRefresh) throws LMException;

    void validateLicense(LMLicense license) throws LMValidateException;

    String getLicenseStatus(LMLicense license) throws LMException;

    LMProduct getActiveProduct();

    LMSubscription getSubscriptionInfo(LMLicense license) throws LMException;

    void deleteLicense(LMLicense license) throws LMException;

    void deleteLicense(@NotNull String licenseId) throws LMException;

    LMLicense findTrialLicense() throws LMException;

    IStatus requestTrialLicense(@NotNull DBRProgressMonitor monitor, @NotNull LicenseRequest request);
}
