/*
 * Talks to the public license service through PublicServiceClient and turns its replies into
 * results for callers. checkLicenseStatus parses a text reply into a LicenseCheckResult, decodes
 * an attached subscription block and, when the server asks for it, downloads and imports an
 * updated license through the given LMLicenseManager. requestTrialLicense pings the server first
 * and only then submits a LicenseRequest, reporting progress on a two-step monitor. Failures come
 * back as IStatus values rather than as exceptions.
 */
package com.renritor.lm.validate;

import com.renritor.lm.internal.core.LMMessages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMLicenseStatus;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMSubscription;
import org.jkiss.lm.LMUtils;
import org.jkiss.utils.CommonUtils;

/**
 * License manager public API
 */
public class LMPublicAPI
{
    public static final String BUNDLE_SYMBOLIC_NAME = "com.renritor.lm.core";

    private static final Log log = Log.getLog(LMPublicAPI.class);

    /**
     * The timeout and retry counts are handed straight to PublicServiceClient; the status check
     * uses a short timeout and the trial request a much longer one.
     */
    private static final int LICENSE_CHECK_TIMEOUT = 4000;
    private static final int LICENSE_CHECK_RETRIES = 3;
    private static final int TRIAL_LICENSE_REQUEST_TIMEOUT = 60000;
    private static final int TRIAL_LICENSE_REQUEST_RETRIES = 3;

    /**
     * The reply's first line is 'CODE: message', followed by optional sections; any exception
     * along the way yields an error status but still a VALID license status, so a failing check
     * does not by itself reject the license.
     */
    public static LicenseCheckResult checkLicenseStatus(String clientId, LMLicenseManager licenseManager, LMLicense license, LMProduct product) {
        PublicServiceClient client = new PublicServiceClient(clientId, LICENSE_CHECK_TIMEOUT, LICENSE_CHECK_RETRIES);
        try {
            String licenseStatusText = client.checkLicenseStatus(license, product);
            if (CommonUtils.isEmpty(licenseStatusText)) {
                // Empty result, don't take any action
                return new LicenseCheckResult(Status.OK_STATUS, LMLicenseStatus.VALID);
            }
            BufferedReader br = new BufferedReader(new StringReader(licenseStatusText));
            String licenseStatusString = br.readLine();
            // Without a colon the first line cannot be split, so the result is INVALID; a reply
            // that starts with a blank line lands here too, since its first line is empty.
            int divPos = licenseStatusString.indexOf(':');
            if (divPos == -1) {
                return new LicenseCheckResult(
                    GeneralUtils.makeErrorStatus("Bad check status: " + licenseStatusString),
                    LMLicenseStatus.INVALID);
            }
            String statusCode = licenseStatusString.substring(0, divPos).trim();
            String statusMessage = licenseStatusString.substring(divPos + 1).trim();
            LMLicenseStatus licenseStatus;
            try {
                // valueOf is exact and case-sensitive, so 'VALID' matches but 'valid' does not and
                // falls into the catch, which treats it as VALID.
                licenseStatus = LMLicenseStatus.valueOf(statusCode);
            } catch (IllegalArgumentException e) {
                log.debug("Bad license status: [" + statusCode + "]");
                licenseStatus = LMLicenseStatus.VALID;
            }
            LicenseCheckResult checkResult = new LicenseCheckResult(GeneralUtils.makeInfoStatus(statusMessage), licenseStatus);
            // Read license update status
            boolean needsUpdate = false;
            StringBuilder subscriptionInfo = new StringBuilder();
            boolean inSubscription = false;
            // '-- SUBSCRIPTION' opens a block whose lines are collected, and '-- LICENSE_UPDATE'
            // closes it and flags an update; for example the lines '-- SUBSCRIPTION', 'abc',
            // 'def', '-- LICENSE_UPDATE' give subscriptionInfo "abc\ndef\n" and needsUpdate true.
            for (;;) {
                String line = br.readLine();
                if (line == null) break;
                if (CommonUtils.isEmpty(line)) {
                    continue;
                }
                if (line.startsWith("-- LICENSE_UPDATE")) {
                    needsUpdate = true;
                    inSubscription = false;
                } else if (line.startsWith("-- SUBSCRIPTION")) {
                    inSubscription = true;
                } else if (inSubscription) {
                    subscriptionInfo.append(line).append("\n");
                }
            }
            // Subscription data is decoded only for subscription licenses; an IOException while
            // decoding is logged and leaves the subscription null, which makes
            // PublicLicenseValidator check again on its next call.
            if (license.isSubscription() && subscriptionInfo.length() > 0) {
                try {
                    byte[] subEncrypted = LMUtils.readEncryptedString(new StringReader(subscriptionInfo.toString()));
                    LMSubscription subscription = licenseManager.readSubscriptionFromData(product, subEncrypted);
                    checkResult.setSubscription(subscription);
                } catch (IOException e) {
                    log.debug("Error reading subscription info", e);
                }
            }
            if (needsUpdate) {
                // Request for license update
                String licenseUpdate = client.getLicenseUpdate(license, product);
                if (!CommonUtils.isEmpty(licenseUpdate)) {
                    try {
                        LMLicense updatedLicense = licenseManager.readStandardLicense(product, licenseUpdate);
                        if (updatedLicense != null) {
                            licenseManager.importLicense(product, updatedLicense);
                            log.debug("License info was updated from the server");
                        }
                    } catch (LMException e) {
                        log.error("License update read failed", e);
                    }
                }
            }

            return checkResult;
        } catch (Exception e) {
            return new LicenseCheckResult(GeneralUtils.makeErrorStatus("Error checking license status", e), LMLicenseStatus.VALID);
        }
    }

    @NotNull
    public static IStatus requestTrialLicense(
        @NotNull DBRProgressMonitor monitor,
        @NotNull String clientId,
        @NotNull LMProduct product,
        @NotNull LicenseRequest request)
    {
        PublicServiceClient client = new PublicServiceClient(clientId, TRIAL_LICENSE_REQUEST_TIMEOUT, TRIAL_LICENSE_REQUEST_RETRIES);
        try {
            // There are two units of work, one for the ping and one for the request; the finally
            // block calls done on every path, including the early error returns.
            monitor.beginTask("Request trial license", 2);
            try {
                monitor.subTask("Check license server");
                log.debug("Ping license server");
                String pingResult = client.ping();
                log.debug("Ping result: " + pingResult);
                monitor.worked(1);
            } catch (Exception e) {
                return GeneralUtils.makeErrorStatus(
                    NLS.bind(LMMessages.api_trial_license_request_error_ping_failed, PublicServiceClient.PUBLIC_SERVICE_HOST, e.getMessage()));
            }
            try {
                monitor.subTask("Generate license");
                log.debug("Request trial license");
                client.requestTrialLicense(product, request);
                monitor.worked(1);
            } catch (Exception e) {
                return GeneralUtils.makeErrorStatus(
                    NLS.bind(LMMessages.api_trial_license_request_error_request_failed, e.getMessage()));
            }
        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }
}
