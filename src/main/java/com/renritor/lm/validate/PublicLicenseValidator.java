/*
 * Validates a license against the public server, caching each LicenseCheckResult by license id so
 * repeated validations skip the network. validateLicense fetches a result through
 * LMPublicAPI.checkLicenseStatus when none is cached, rejects any non-VALID status, and for
 * subscription licenses also demands subscription data that is present and not expired. The
 * clearLicenseCache methods drop entries so the next validation queries the server again, and
 * getLicenseValidationStatus reads the cache without any network call.
 */
package com.renritor.lm.validate;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.Log;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMLicenseStatus;
import org.jkiss.lm.LMLicenseValidator;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMStatusDetails;
import org.jkiss.lm.LMSubscription;
import org.jkiss.lm.LMUtils;
import org.jkiss.lm.LMValidateException;

public class PublicLicenseValidator implements LMLicenseValidator {

    /**
     * This is a shared instance, so every caller that uses it sees the same cache.
     */
    public final static LMLicenseValidator PUBLIC_LICENSE_VALIDATOR = new PublicLicenseValidator();

    private static final Log log = Log.getLog(LMPublicAPI.class);

    private final Map<String, LicenseCheckResult> validateCache = new HashMap<>();

    @Override
    public void validateLicense(LMLicenseManager licenseManager, String clientId, LMProduct product, LMLicense license) throws LMValidateException {
        // We need to get status from the server
        // The result is cached per license id
        LicenseCheckResult result = validateCache.get(license.getLicenseId());
        // A subscription license cached without subscription data is checked again on each call,
        // because that data may have failed to decode or the server call may have failed.
        if (result == null || (license.isSubscription() && result.getSubscription() == null)) {
            try {
                result = LMPublicAPI.checkLicenseStatus(
                    clientId,
                    licenseManager,
                    license,
                    product);
            } finally {
                if (result != null) {
                    validateCache.put(license.getLicenseId(), result);
                }
            }
        }
        if (result == null) {
            // Impossible
            log.error("Internal error - NULL validation result");
            return;
        }

        // Network and parse errors come back as VALID from checkLicenseStatus, so only a status
        // code sent by the server, or a first line without a colon, throws here.
        if (result.getLicenseStatus() != LMLicenseStatus.VALID) {
            throw new LMValidateException(license, result.getLicenseStatus(),
                result.getCheckStatus().getMessage(),
                result.getCheckStatus().getException());
        }

        if (license.isSubscription()) {
            // Read subscription info
            LMSubscription subscriptionInfo = result.getSubscription();
            // When the server sent no subscription, the locally stored one is used; a fresh one
            // from the server is saved to the local database instead, and a failed save is only
            // logged.
            if (subscriptionInfo == null) {
                subscriptionInfo = licenseManager.getSubscriptionInfo(license);
            } else {
                // Update subscription info in database
                try {
                    licenseManager.updateSubscription(product, subscriptionInfo);
                } catch (LMException e) {
                    log.error("Can't update subscription information in the local database", e);
                }
            }
            String noInternetWarning = "Note: you need internet access to use subscription licenses.\nCheck your internet connection and/or firewall settings and restart application.";
            // Before each throw the license gets a remote status carrying the same text, and both
            // texts end with the internet-access warning.
            if (subscriptionInfo == null) {
                LMStatusDetails remoteStatus = new LMStatusDetails(
                    "Invalid subscription",
                    "Can't find subscription information for license '" + license.getLicenseId() + "'.\n" + noInternetWarning,
                    false);
                license.setRemoteStatus(remoteStatus);
                throw new LMValidateException(
                    license,
                    LMLicenseStatus.INVALID,
                    remoteStatus.getMessage());
            }
            if (subscriptionInfo.isExpired()) {
                LMStatusDetails remoteStatus = new LMStatusDetails(
                    "Expired",
                    "License '" + license.getLicenseId() + "' subscription has been expired (" + LMUtils.HR_DATE_FORMAT.format(subscriptionInfo.getExpirationDate()) + ").\n" + noInternetWarning,
                    false);
                license.setRemoteStatus(remoteStatus);
                throw new LMValidateException(
                    license,
                    LMLicenseStatus.EXPIRED,
                    remoteStatus.getMessage());
            }
        }
    }

    @Override
    public void clearLicenseCache(String id) {
        validateCache.remove(id);
    }

    @Override
    public void clearLicenseCache() {
        validateCache.clear();
    }

    @Override
    public String getLicenseValidationStatus(LMLicense license) {
        LicenseCheckResult checkResult = validateCache.get(license.getLicenseId());
        // Returns null when nothing is cached or the cached status is VALID; otherwise returns the
        // server's message from the last check.
        if (checkResult == null || checkResult.getLicenseStatus() == LMLicenseStatus.VALID) {
            return null;
        }
        return checkResult.getCheckStatus().getMessage();

    }
}
