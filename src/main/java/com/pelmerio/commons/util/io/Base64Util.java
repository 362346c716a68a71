package com.pelmerio.commons.util.io;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding.
 */
public class Base64Util {

    /**
     * Base64 of the UTF-8 bytes of the text.
     */
    public static String encodeBase64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
