/*
 * Exposes localized message strings as public static fields, which the static block fills from the
 * LMResources bundle through Eclipse NLS by matching each field's name to a key.
 */
package com.renritor.lm.internal.core;

import org.eclipse.osgi.util.NLS;

public class LMMessages extends NLS {
    private static final String BUNDLE_NAME = "com.renritor.lm.internal.core.LMResources"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LMMessages.class);
    }

    private LMMessages() {
    }
    
    public static String api_trial_license_request_error_ping_failed;
    public static String api_trial_license_request_error_request_failed;
}
