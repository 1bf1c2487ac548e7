// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): where the product is bought and archived.
package org.jkiss.lm;

public class LMEnvironment {

    private String productPurchaseURL;
    private String archiveURL;

    public void setProductPurchaseURL(String productPurchaseURL) {
        this.productPurchaseURL = productPurchaseURL;
    }

    public void setArchiveURL(String archiveURL) {
        this.archiveURL = archiveURL;
    }
}
