// Stand-in for the maker's common utilities (org.jkiss.utils), the members the plug-in calls.
package org.jkiss.utils;

public class CommonUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean toBoolean(Object value) {
        return value != null && Boolean.parseBoolean(value.toString().trim());
    }
}
