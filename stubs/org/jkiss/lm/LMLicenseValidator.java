// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): checks licenses for the license manager.
package org.jkiss.lm;

public interface LMLicenseValidator {

    void validateLicense(LMLicenseManager licenseManager, String clientId, LMProduct product, LMLicense license) throws LMValidateException;

    void clearLicenseCache(String id);

    void clearLicenseCache();

    String getLicenseValidationStatus(LMLicense license);
}
