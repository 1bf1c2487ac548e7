// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): a license that failed validation, with its status.
package org.jkiss.lm;

public class LMValidateException extends LMException {

    private final LMLicenseStatus status;

    public LMValidateException(LMLicense license, LMLicenseStatus status, String message) {
        this(license, status, message, null);
    }

    public LMValidateException(LMLicense license, LMLicenseStatus status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public LMLicenseStatus getStatus() {
        return status;
    }
}
