package com.pelmerio.commons.util;

/**
 * Debug switch for reporting leaked objects.
 */
public class DebugFinalize {

    /**
     * When true, leaked objects are reported so that each one can be identified.
     */
    public static boolean DEBUG_FINALIZE = false;
}
