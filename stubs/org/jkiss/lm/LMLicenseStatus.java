// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry).
package org.jkiss.lm;

public enum LMLicenseStatus {
    VALID,
    INVALID,
    EXPIRED
}
