// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): the subscription of a license.
package org.jkiss.lm;

import java.util.Date;

public class LMSubscription {

    private final String licenseId;
    private final Date expirationDate;

    public LMSubscription(String licenseId, Date expirationDate) {
        this.licenseId = licenseId;
        this.expirationDate = expirationDate;
    }

    String getLicenseId() {
        return licenseId;
    }

    public boolean isExpired() {
        return expirationDate.before(new Date());
    }

    public Date getExpirationDate() {
        return expirationDate;
    }
}
