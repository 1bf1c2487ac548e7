// Stand-in for the DBeaver host's application registry: holds the descriptor that the host registers.
package org.jkiss.dbeaver.model.impl.app;

public class ApplicationRegistry {

    private static final ApplicationRegistry instance = new ApplicationRegistry();

    private ApplicationDescriptor application;

    public static ApplicationRegistry getInstance() {
        return instance;
    }

    public ApplicationDescriptor getApplication() {
        return application;
    }

    public void setApplication(ApplicationDescriptor application) {
        this.application = application;
    }
}
