/*
 * Lets an application say whether it needs a license and hand out its license service, with the
 * license product taken by default from the application registry.
 */
package com.renritor.lm.app;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMService;

public interface DBPApplicationLicensed {

    boolean isLicenseRequired();

    @NotNull
    LMService getLicenseService();

    default LMProduct getLicenseProduct() {
        return LMAppUtils.getActiveProduct();
    }

    static DBPApplicationLicensed getLicensedApplication() {
        // A plain cast, so a ClassCastException follows if the running platform application does
        // not implement this interface.
        return (DBPApplicationLicensed) DBWorkbench.getPlatform().getApplication();
    }
}
