// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): RSA keys.
package org.jkiss.lm;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class LMEncryption {

    public static PublicKey generatePublicKey(byte[] keyData) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyData));
    }
}
