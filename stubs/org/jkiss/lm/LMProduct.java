// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): a licensed product.
package org.jkiss.lm;

import java.util.Date;

public class LMProduct {

    private final String id;
    private final String name;
    private final String version;

    public LMProduct(String id, String family, String name, String description, String version,
                     LMProductType type, Date releaseDate, String[] umbrellaProductIds) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
