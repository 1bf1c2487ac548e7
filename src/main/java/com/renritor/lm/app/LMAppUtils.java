/*
 * Builds the license product for the running application once, when the class loads, from the
 * registered application descriptor. It also gives static helpers that look up the application's
 * license service and test for an active license. That product is held in one shared static field
 * and is returned to every caller of getActiveProduct, so all callers see the same values.
 */
package com.renritor.lm.app;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMProductType;
import org.jkiss.lm.LMService;
import org.osgi.framework.Version;

public class LMAppUtils {

    private static final Log log = Log.getLog(LMAppUtils.class);

    private static final LMProduct activeProduct;

    static {
        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        Version bundleVersion = application.getContributorBundle().getVersion();
        // Only major and minor are kept, so a bundle version 23.1.4 gives "23.1".
        String version = bundleVersion.getMajor() + "." + bundleVersion.getMinor();

        // Server applications get the SERVER product type and all others get DESKTOP.
        activeProduct = new LMProduct(application.getLicenseProductId(),
            application.getProductFamily(),
            application.getName(), application.getDescription(), version,
            application.isServerApplication() ? LMProductType.SERVER : LMProductType.DESKTOP,
            GeneralUtils.getProductReleaseDate(),
            application.getUmbrellaProductIds());
    }

    @NotNull
    public static LMProduct getActiveProduct() {
        return activeProduct;
    }

    public static boolean hasLicense() {
        try {
            LMService licenseService = getLicenseService();
            // A null license counts as unlicensed.
            return licenseService.getActiveProductLicense(false) != null;
        } catch (LMException e) {
            log.debug("Error validating license: " + e.getMessage());
            // Lookup failures are logged at debug level and reported as unlicensed instead of
            // being thrown.
            return false;
        }
    }

    @NotNull
    public static LMService getLicenseService() {
        DBPApplicationLicensed licensedApplication = DBPApplicationLicensed.getLicensedApplication();
        return licensedApplication.getLicenseService();
    }
}
