package com.pelmerio.commons.util;

/**
 * String utilities.
 */
public class StringUtil {

    /**
     * Puts the text of each parameter in place of {0}, {1}... A placeholder with no matching
     * parameter stays as it is. Numbers are not grouped and quotes stay literal.
     */
    public static String format(String fmt, Object... parameters) {
        StringBuilder b = new StringBuilder(fmt.length());
        int pos = 0;
        while(pos<fmt.length()) {
            char c = fmt.charAt(pos);
            int close = c=='{' ? fmt.indexOf('}',pos) : -1;
            if(close>pos+1) {
                String index = fmt.substring(pos+1,close);
                if(index.matches("\\d{1,9}") && Integer.parseInt(index)<parameters.length) {
                    b.append(parameters[Integer.parseInt(index)]);
                    pos = close+1;
                    continue;
                }
            }
            b.append(c);
            pos++;
        }
        return b.toString();
    }

    public static String replace(String s, char oldChar, char newChar) {
        return s.replace(oldChar,newChar);
    }

    public static String replace(String s, String oldText, String newText) {
        return s.replace(oldText,newText);
    }

    /**
     * Returns an empty string for null.
     */
    public static String nonNull(String s) {
        return s!=null ? s : "";
    }

    public static boolean isNotEmpty(String s) {
        return s!=null && s.length()>0;
    }

    /**
     * Equality where two nulls are equal.
     */
    public static boolean equals(String s1, String s2) {
        return s1==null ? s2==null : s1.equals(s2);
    }

    /**
     * False when either string is null.
     */
    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s!=null && prefix!=null && s.regionMatches(true,0,prefix,0,prefix.length());
    }
}
