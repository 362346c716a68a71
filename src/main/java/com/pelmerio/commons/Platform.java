package com.pelmerio.commons;

import java.io.PrintStream;

/**
 * Access to the streams the library prints on.
 */
public class Platform {

    public static PrintStream getOutputStream() {
        return System.out;
    }

    public static PrintStream getErrorStream() {
        return System.err;
    }

    /**
     * Prints the stack trace of an exception on the error stream.
     */
    public static void log(Throwable t) {
        t.printStackTrace(getErrorStream());
    }
}
