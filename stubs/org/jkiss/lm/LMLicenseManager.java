// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): the license manager.
// Licenses are kept in memory per product; validation is handed to the given validator. License and
// subscription data are RSA-decrypted with the product's public key from the key provider and read as
// properties (licenseId, licenseType, subscription, expirationDate as yyyy-MM-dd); with no key, they are refused.
package org.jkiss.lm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;

public class LMLicenseManager {

    private static String licenseCustomPath;
    private static File configPath;

    private final LMKeyProvider keyProvider;
    private final LMLicenseValidator validator;
    private final Map<String, List<LMLicense>> licenses = new HashMap<>();
    private final Map<String, LMSubscription> subscriptions = new HashMap<>();

    public LMLicenseManager(LMEnvironment environment, LMKeyProvider keyProvider, LMLicenseValidator validator, File rootFolder) {
        this.keyProvider = keyProvider;
        this.validator = validator;
    }

    public static void setLicenseCustomPath(String path) {
        licenseCustomPath = path;
    }

    public static void setConfigPath(File path) {
        configPath = path;
    }

    public synchronized LMLicense[] getProductLicenses(LMProduct product) {
        return licenses.getOrDefault(product.getId(), List.of()).toArray(new LMLicense[0]);
    }

    public LMLicense getValidProductLicense(String clientId, LMProduct product) throws LMValidateException {
        LMLicense[] productLicenses = getProductLicenses(product);
        if (productLicenses.length == 0) {
            return null;
        }
        if (clientId != null) {
            validateLicense(clientId, product, productLicenses[0]);
        }
        return productLicenses[0];
    }

    public LMLicense findTrialLicense(String clientId, LMProduct product) {
        for (LMLicense license : getProductLicenses(product)) {
            if (license.getLicenseType() == LMLicenseType.TRIAL) {
                return license;
            }
        }
        return null;
    }

    public LMLicense importLicense(LMProduct product, byte[] licenseData) throws LMException {
        return importLicense(product, readLicense(product, licenseData));
    }

    public synchronized LMLicense importLicense(LMProduct product, LMLicense license) {
        List<LMLicense> productLicenses = licenses.computeIfAbsent(product.getId(), id -> new ArrayList<>());
        productLicenses.removeIf(l -> l.getLicenseId().equals(license.getLicenseId()));
        productLicenses.add(license);
        return license;
    }

    public synchronized void deleteLicense(LMProduct product, LMLicense license) {
        licenses.getOrDefault(product.getId(), new ArrayList<>()).remove(license);
    }

    public synchronized LMSubscription getSubscriptionInfo(LMLicense license) {
        return subscriptions.get(license.getLicenseId());
    }

    public synchronized void updateSubscription(LMProduct product, LMSubscription subscription) throws LMException {
        subscriptions.put(subscription.getLicenseId(), subscription);
    }

    public void validateLicense(String clientId, LMProduct product, LMLicense license) throws LMValidateException {
        validator.validateLicense(this, clientId, product, license);
    }

    public String getLicenseValidationStatus(LMProduct product, LMLicense license) {
        return validator.getLicenseValidationStatus(license);
    }

    public void clearLicenseCache() {
        validator.clearLicenseCache();
    }

    public LMLicense readStandardLicense(LMProduct product, String licenseText) throws LMException {
        try {
            return readLicense(product, LMUtils.readEncryptedString(new StringReader(licenseText)));
        } catch (IOException e) {
            throw new LMException("Can't read license text", e);
        }
    }

    public LMSubscription readSubscriptionFromData(LMProduct product, byte[] data) throws LMException {
        Properties properties = decrypt(product, data);
        try {
            return new LMSubscription(properties.getProperty("licenseId"), LMUtils.HR_DATE_FORMAT.parse(properties.getProperty("expirationDate")));
        } catch (ParseException e) {
            throw new LMException("Bad subscription expiration date", e);
        }
    }

    private LMLicense readLicense(LMProduct product, byte[] data) throws LMException {
        Properties properties = decrypt(product, data);
        return new LMLicense(
            properties.getProperty("licenseId"),
            LMLicenseType.valueOf(properties.getProperty("licenseType")),
            Boolean.parseBoolean(properties.getProperty("subscription")),
            data);
    }

    private Properties decrypt(LMProduct product, byte[] data) throws LMException {
        Key key = keyProvider.getDecryptionKey(product);
        if (key == null) {
            throw new LMException("No public key to read license data of product '" + product.getId() + "'");
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, key);
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(cipher.doFinal(data)));
            return properties;
        } catch (GeneralSecurityException | IOException e) {
            throw new LMException("Can't decrypt license data of product '" + product.getId() + "'", e);
        }
    }
}
