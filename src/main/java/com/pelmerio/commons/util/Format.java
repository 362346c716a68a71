package com.pelmerio.commons.util;

/**
 * Formatting of debug messages.
 */
public class Format {

    /**
     * Same placeholders as StringUtil.format: {0}, {1}...
     */
    public static String formatDebug(String fmt, Object... parameters) {
        return StringUtil.format(fmt,parameters);
    }
}
