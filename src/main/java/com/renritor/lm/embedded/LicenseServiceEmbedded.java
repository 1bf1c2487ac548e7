/*
 * Implements the license service on one shared license manager, built when the class loads. That
 * manager gets the product's purchase and archive URLs, the embedded key provider, the public
 * validator and a root license folder. An optional productLicense product property points the
 * manager at a custom license file. Making an instance with workspace storage moves the shared
 * manager's config file into the workspace metadata folder. Service methods delegate to the
 * manager, most passing the workspace id as client id and the active product as subject.
 */
package com.renritor.lm.embedded;

import com.renritor.lm.app.DBPApplicationLicensed;
import com.renritor.lm.app.LMAppUtils;
import com.renritor.lm.validate.LMPublicAPI;
import com.renritor.lm.validate.LicenseRequest;
import com.renritor.lm.validate.PublicLicenseValidator;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.RuntimeUtils;
import org.jkiss.lm.LMEnvironment;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMLicenseManager;
import org.jkiss.lm.LMLicenseStatus;
import org.jkiss.lm.LMLicenseType;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMService;
import org.jkiss.lm.LMSubscription;
import org.jkiss.lm.LMUtils;
import org.jkiss.lm.LMValidateException;
import org.jkiss.utils.CommonUtils;

public class LicenseServiceEmbedded implements LMService {

    private static final Log log = Log.getLog(LicenseServiceEmbedded.class);
    public static final String LICENSE_FILE_NAME = ".lm";

    private static final LMLicenseManager licenseManager;
    private static final LMEnvironment lmEnvironment = new LMEnvironment();

    static {
        IProduct product = Platform.getProduct();
        if (product != null) {
            lmEnvironment.setProductPurchaseURL(product.getProperty("productPurchaseURL"));
            lmEnvironment.setArchiveURL(product.getProperty("archiveURL"));
        }
        // getLicenceRootFolder runs here during static initialisation, so folder creation and its
        // fallback happen at class load.
        licenseManager = new LMLicenseManager(lmEnvironment, new LicenseKeyProviderEmbedded(), PublicLicenseValidator.PUBLIC_LICENSE_VALIDATOR, getLicenceRootFolder());

        // Set license path to custom file
        if (product != null) {
            final String pathToLicenseFile = product.getProperty("productLicense");
            if (!CommonUtils.isEmpty(pathToLicenseFile)) {
                try {
                    // FileLocator turns a platform URL into a local file URL; any failure, a
                    // malformed URL included, is only logged and no custom path is set.
                    URL url = FileLocator.toFileURL(new URL(pathToLicenseFile));
                    File localFile = new File(url.getFile());
                    LMLicenseManager.setLicenseCustomPath(localFile.getAbsolutePath());
                } catch (Throwable e) {
                    log.warn("Error opening product license", e);
                }
            }
        }
    }

    public LicenseServiceEmbedded() {
        this(false);
    }

    public LicenseServiceEmbedded(boolean workspaceStorage) {
        log.debug("\tInitialize license manager for " + LMAppUtils.getActiveProduct().getId());

        if (workspaceStorage) {
            // licenseManager is static, so this changes the config path for every instance, using
            // a file named .lm under the workspace metadata folder.
            licenseManager.setConfigPath(DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve(LICENSE_FILE_NAME).toFile());
        }
    }

    ///////////////////////////////////////////////////////////////
    // LMService

    @Override
    @Nullable
    public LMLicense getActiveProductLicense(boolean validate) {
        try {
            // With validate false a null client id is passed; validation errors are logged and
            // give null instead of being thrown.
            return licenseManager.getValidProductLicense(validate ? getClientId() : null, LMAppUtils.getActiveProduct());
        } catch (LMValidateException e) {
            log.error("Internal error while checking active license", e);
        }
        return null;
    }

    @NotNull
    @Override
    public LMLicense[] getAllProductLicenses() {
        // Uses the application's getLicenseProduct rather than LMAppUtils, which only differ if
        // the application overrides that default.
        return licenseManager.getProductLicenses(DBPApplicationLicensed.getLicensedApplication().getLicenseProduct());
    }

    @Override
    public LMLicense importProductLicense(String licenseText) throws LMException {
        try {
            // Surrounding whitespace is trimmed before decoding, and any decoding or import error
            // is wrapped in an LMException.
            byte[] licenseBinary = LMUtils.readEncryptedString(new StringReader(licenseText.trim()));
            return licenseManager.importLicense(DBPApplicationLicensed.getLicensedApplication().getLicenseProduct(), licenseBinary);
        } catch (Exception e) {
            throw new LMException("Error importing license", e);
        }
    }

    @Override
    public boolean invalidateActiveLicense(boolean forceRefresh) throws LMException {
        if (forceRefresh) {
            licenseManager.clearLicenseCache();
        }
        try {
            LMLicense license = licenseManager.getValidProductLicense(getClientId(), LMAppUtils.getActiveProduct());
            if (license != null) {
                return true;
            } else {
                log.error("No license found for " + LMAppUtils.getActiveProduct().getName());
                return false;
            }
        } catch (LMValidateException lmException) {
            // something went wrong, but license still can be valid
            log.error(lmException.getMessage(), lmException);
            // A validation exception that still carries VALID status counts as licensed, and any
            // other status gives false.
            if (lmException.getStatus() == LMLicenseStatus.VALID) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Other failures, unlike validation ones, propagate wrapped in an LMException.
            throw new LMException("Error reading valid license info", e);
        }
    }

    @NotNull
    private String getClientId() {
        // The workspace id serves as the client id in every call that passes one.
        return DBWorkbench.getPlatform().getWorkspace().getWorkspaceId();
    }

    @Override
    public void validateLicense(LMLicense license) throws LMValidateException {
        licenseManager.validateLicense(getClientId(), LMAppUtils.getActiveProduct(), license);
    }

    @Override
    public String getLicenseStatus(LMLicense license) throws LMException {
        return licenseManager.getLicenseValidationStatus(LMAppUtils.getActiveProduct(), license);
    }

    @Override
    public LMProduct getActiveProduct() {
        return DBPApplicationLicensed.getLicensedApplication().getLicenseProduct();
    }

    @Override
    public LMSubscription getSubscriptionInfo(LMLicense license) throws LMException {
        return licenseManager.getSubscriptionInfo(license);
    }

    @Override
    public void deleteLicense(LMLicense license) throws LMException {
        // Trial licenses are refused before the manager is asked to delete anything.
        if (license.getLicenseType() == LMLicenseType.TRIAL) {
            throw new LMException("You can't delete trial license.");
        }
        licenseManager.deleteLicense(LMAppUtils.getActiveProduct(), license);
    }

    @Override
    public void deleteLicense(@NotNull String licenseId) throws LMException {
        // Searches the licenses of the application's product and deletes the first one whose id
        // matches; no match raises an LMException naming the id.
        final LMLicense lmLicense = Arrays.stream(getAllProductLicenses())
            .filter(l -> licenseId.equals(l.getLicenseId()))
            .findFirst()
            .orElseThrow(() -> new LMException("Cannot find any license with id '" + licenseId + "'"));
        deleteLicense(lmLicense);
    }

    @Override
    public LMLicense findTrialLicense() throws LMException {
        return licenseManager.findTrialLicense(getClientId(), LMAppUtils.getActiveProduct());
    }

    @Override
    public IStatus requestTrialLicense(@NotNull DBRProgressMonitor monitor, @NotNull LicenseRequest request) {
        return LMPublicAPI.requestTrialLicense(monitor, getClientId(), LMAppUtils.getActiveProduct(), request);
    }

    @NotNull
    public static File getLicenceRootFolder() {
        // The first choice is a .jkiss-lm directory under the runtime working directory.
        final String desktopLicenseDirName = RuntimeUtils.getWorkingDirectory(".jkiss-lm");
        File rootLicenseFolder = Path.of(desktopLicenseDirName).toFile();
        // An existing folder is returned as it is; only a missing one triggers creation.
        if (!rootLicenseFolder.exists()) {
            if (!rootLicenseFolder.mkdirs()) {
                final File backupDir = new File(System.getProperty("user.home"), ".jkiss-lm");
                log.warn("Can't create License folder in " + rootLicenseFolder.getAbsolutePath() +
                    "\n Using backup destination: " + backupDir.getAbsolutePath());
                // If the backup under the user home cannot be created either, only an error is
                // logged and the backup path is still returned.
                if (!backupDir.exists() && !backupDir.mkdirs()) {
                    log.error("Can't create LM config directory");
                }
                rootLicenseFolder = backupDir;
            }
        }
        return rootLicenseFolder;
    }
}
