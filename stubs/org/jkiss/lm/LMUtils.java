// Stand-in for the maker's license library (org.jkiss.lm, not served by any registry): reading base64 license text.
package org.jkiss.lm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;

public class LMUtils {

    public static final DateFormat HR_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static byte[] readEncryptedString(InputStream stream) throws IOException {
        return readEncryptedString(new InputStreamReader(stream, StandardCharsets.US_ASCII));
    }

    public static byte[] readEncryptedString(Reader reader) throws IOException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        return Base64.getDecoder().decode(text.toString().replaceAll("\\s+", ""));
    }
}
