// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): gives the keys of a product.
package org.jkiss.lm;

import java.security.Key;

public interface LMKeyProvider {

    Key getEncryptionKey(LMProduct product);

    Key getDecryptionKey(LMProduct product);
}
