// Stand-in for the DBeaver host's platform: the running application object and its workspace.
package org.jkiss.dbeaver.model.app;

public class DBPPlatform {

    private final Object application;
    private final DBPWorkspace workspace;

    public DBPPlatform(Object application, DBPWorkspace workspace) {
        this.application = application;
        this.workspace = workspace;
    }

    public Object getApplication() {
        return application;
    }

    public DBPWorkspace getWorkspace() {
        return workspace;
    }
}
