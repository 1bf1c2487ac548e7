// Stand-in for the DBeaver host's runtime utilities.
package org.jkiss.dbeaver.utils;

import java.nio.file.Path;

public class RuntimeUtils {

    public static String getWorkingDirectory(String name) {
        return Path.of(System.getProperty("user.home"), name).toString();
    }
}
