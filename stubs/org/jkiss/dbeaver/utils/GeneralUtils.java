// Stand-in for the DBeaver host's general utilities: product title and statuses (real Eclipse Status).
package org.jkiss.dbeaver.utils;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;

public class GeneralUtils {

    public static final String UTF8_ENCODING = "UTF-8";

    private static final String PLUGIN_ID = "org.jkiss.dbeaver.model";

    public static String getProductTitle() {
        ApplicationDescriptor application = ApplicationRegistry.getInstance().getApplication();
        return application.getName() + " " + application.getContributorBundle().getVersion();
    }

    /**
     * The stand-in host has no build record: no release date is known.
     */
    public static Date getProductReleaseDate() {
        return null;
    }

    public static IStatus makeErrorStatus(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    public static IStatus makeErrorStatus(String message, Throwable error) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message, error);
    }

    public static IStatus makeInfoStatus(String message) {
        return new Status(IStatus.INFO, PLUGIN_ID, message);
    }
}
