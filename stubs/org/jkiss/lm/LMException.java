// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): its checked exception.
package org.jkiss.lm;

public class LMException extends Exception {

    public LMException(String message) {
        super(message);
    }

    public LMException(String message, Throwable cause) {
        super(message, cause);
    }
}
