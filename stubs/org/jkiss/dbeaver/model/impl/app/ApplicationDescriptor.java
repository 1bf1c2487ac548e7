// Stand-in for the DBeaver host's application descriptor; its contributor bundle is a small type of its own
// whose resources are looked up on the class path.
package org.jkiss.dbeaver.model.impl.app;

import java.net.URL;

import org.osgi.framework.Version;

public class ApplicationDescriptor {

    public static class ContributorBundle {
        private final Version version;

        ContributorBundle(Version version) {
            this.version = version;
        }

        public Version getVersion() {
            return version;
        }

        public URL getResource(String name) {
            return ApplicationDescriptor.class.getClassLoader().getResource(name);
        }
    }

    private final String licenseProductId;
    private final String productFamily;
    private final String name;
    private final String description;
    private final boolean serverApplication;
    private final String[] umbrellaProductIds;
    private final ContributorBundle contributorBundle;

    public ApplicationDescriptor(String licenseProductId, String productFamily, String name, String description,
                                 boolean serverApplication, String[] umbrellaProductIds, Version version) {
        this.licenseProductId = licenseProductId;
        this.productFamily = productFamily;
        this.name = name;
        this.description = description;
        this.serverApplication = serverApplication;
        this.umbrellaProductIds = umbrellaProductIds;
        this.contributorBundle = new ContributorBundle(version);
    }

    public String getLicenseProductId() {
        return licenseProductId;
    }

    public String getProductFamily() {
        return productFamily;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isServerApplication() {
        return serverApplication;
    }

    public String[] getUmbrellaProductIds() {
        return umbrellaProductIds;
    }

    public ContributorBundle getContributorBundle() {
        return contributorBundle;
    }
}
