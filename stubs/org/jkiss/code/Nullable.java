// Stand-in for the maker's annotation org.jkiss.code.Nullable (not served by any registry).
package org.jkiss.code;

import java.lang.annotation.Documented;

@Documented
public @interface Nullable {
}
