// Stand-in for the DBeaver host's workbench: holds the platform that the host registers.
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.model.app.DBPPlatform;

public class DBWorkbench {

    private static DBPPlatform platform;

    public static DBPPlatform getPlatform() {
        return platform;
    }

    public static void setPlatform(DBPPlatform platform) {
        DBWorkbench.platform = platform;
    }
}
