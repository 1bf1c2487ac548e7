/*
 * Acts as the licensed application inside a platform it registers itself, then runs one license
 * command chosen by the first argument. start() installs an application descriptor and a platform
 * built around a new instance of this class only when no platform is set yet, and then asks
 * LMAppUtils for the license service. main takes that service and runs import, trial or delete, or
 * for any other or no argument lists the active product and its licenses. LMException is printed,
 * not rethrown.
 */
package com.renritor.lm.example;

import com.renritor.lm.app.DBPApplicationLicensed;
import com.renritor.lm.app.LMAppUtils;
import com.renritor.lm.embedded.LicenseServiceEmbedded;
import com.renritor.lm.validate.LicenseRequest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.lm.LMException;
import org.jkiss.lm.LMLicense;
import org.jkiss.lm.LMProduct;
import org.jkiss.lm.LMService;
import org.osgi.framework.Version;

/**
 * Does the host's part for the license manager plug-in, and drives its jobs from the command line:
 * no command (the product and its licenses), {@code import FILE}, {@code trial EMAIL FIRST LAST COMPANY}, {@code delete ID}.
 */
public class LicenseManagerExample implements DBPApplicationLicensed {

    /**
     * Each instance creates its own embedded service; the instance handed to the platform in start
     * is the one whose service getLicenseService returns.
     */
    private final LMService licenseService = new LicenseServiceEmbedded();

    @Override
    public boolean isLicenseRequired() {
        return true;
    }

    @NotNull
    @Override
    public LMService getLicenseService() {
        return licenseService;
    }

    /**
     * Registers the application descriptor and the platform once, and returns the application's license service.
     */
    public static synchronized LMService start() {
        // The null check together with the synchronized modifier registers only once, even under
        // concurrent calls; later calls go straight to the service lookup.
        if (DBWorkbench.getPlatform() == null) {
            ApplicationRegistry.getInstance().setApplication(new ApplicationDescriptor(
                "renritor-ee", "renritor", "Renritor Enterprise", "Renritor database tool", false, new String[0], new Version(24, 1, 0)));
            // The workspace folder sits under the user.home system property, so a home of
            // /home/user gives /home/user/.renritor-lm-example.
            DBWorkbench.setPlatform(new DBPPlatform(new LicenseManagerExample(),
                new DBPWorkspace(Path.of(System.getProperty("user.home"), ".renritor-lm-example"))));
        }
        return LMAppUtils.getLicenseService();
    }

    public static void main(String[] args) throws IOException {
        LMService service = start();
        try {
            // A missing first argument becomes the empty string, which matches no case and falls
            // through to the default listing.
            switch (args.length > 0 ? args[0] : "") {
                // The second argument is a file path whose whole text is passed as the license;
                // the printed ID comes from the license the service returns.
                case "import" -> System.out.println("Imported license "
                    + service.importProductLicense(Files.readString(Path.of(args[1]))).getLicenseId());
                case "trial" -> {
                    // Arguments two to five go into the request in the order email, first name,
                    // last name, company, with the last flag false; the console monitor echoes
                    // task names.
                    IStatus status = service.requestTrialLicense(new ConsoleMonitor(), new LicenseRequest(args[1], args[2], args[3], args[4], false));
                    // Failure here arrives as a non-OK status rather than as an LMException.
                    System.out.println(status.isOK() ? "Trial license requested" : "Error: " + status.getMessage());
                }
                case "delete" -> {
                    service.deleteLicense(args[1]);
                    System.out.println("Deleted license " + args[1]);
                }
                default -> {
                    LMProduct product = service.getActiveProduct();
                    LMLicense[] licenses = service.getAllProductLicenses();
                    System.out.println("Product: " + product.getId() + " (" + product.getName() + " " + product.getVersion() + ")");
                    // The active-license answer comes from LMAppUtils, not from the licenses
                    // listed below.
                    System.out.println("Active license: " + (LMAppUtils.hasLicense() ? "yes" : "none"));
                    System.out.println("Licenses held: " + licenses.length);
                    for (LMLicense license : licenses) {
                        System.out.println("  " + license.getLicenseId() + " (" + license.getLicenseType() + ")");
                    }
                }
            }
        } catch (LMException e) {
            // The cause's message is appended when there is one, so a failure with cause Y prints
            // "Error: X: Y".
            System.out.println("Error: " + e.getMessage() + (e.getCause() == null ? "" : ": " + e.getCause().getMessage()));
        }
    }

    /**
     * Prints task names and indented subtask names, and ignores work amounts and completion.
     */
    public static class ConsoleMonitor implements DBRProgressMonitor {
        @Override
        public void beginTask(String name, int totalWork) {
            System.out.println(name);
        }

        @Override
        public void subTask(String name) {
            System.out.println("  " + name);
        }

        @Override
        public void worked(int work) {
        }

        @Override
        public void done() {
        }
    }
}
