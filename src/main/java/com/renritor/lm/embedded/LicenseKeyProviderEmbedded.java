/*
 * Loads the public key that license checks need from a key file for each product, kept in the
 * application's contributing bundle. No encryption key is offered, so this provider serves
 * decryption only. A missing file or any read or parse error is logged and gives null.
 */
package com.renritor.lm.embedded;

import java.io.InputStream;
import java.net.URL;
import java.security.Key;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.lm.LMEncryption;
import org.jkiss.lm.LMKeyProvider;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMUtils;

class LicenseKeyProviderEmbedded implements LMKeyProvider {
    private static final Log log = Log.getLog(LicenseKeyProviderEmbedded.class);

    @Nullable
    @Override
    public Key getEncryptionKey(LMProduct product) {
        return null;
    }

    @Override
    public Key getDecryptionKey(LMProduct product) {
        String productId = product.getId();
        // For product id "abc" the resource path is "keys/abc-public.key".
        String keyFileName = "keys/" + productId + "-public.key";
        URL keyFileURL = ApplicationRegistry.getInstance().getApplication().getContributorBundle().getResource(keyFileName);
        if (keyFileURL != null) {
            try (InputStream keystream = keyFileURL.openStream()) {
                byte[] keyBytesVal = LMUtils.readEncryptedString(keystream);
                return LMEncryption.generatePublicKey(keyBytesVal);
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            log.error("Public key file not found for product " + productId);
        }
        return null;
    }
}
