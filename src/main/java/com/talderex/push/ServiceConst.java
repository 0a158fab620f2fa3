package com.talderex.push;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Constants shared by the push client and service.
 */
public interface ServiceConst {

    /**
     * Used wherever bytes and text convert, such as message payloads and the device id hash.
     */
    Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * Locale.US keeps the digits and separators the same whatever the device locale is.
     */
    DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
