// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): a status reported for a license.
package org.jkiss.lm;

public class LMStatusDetails {

    private final String message;

    public LMStatusDetails(String title, String message, boolean valid) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
