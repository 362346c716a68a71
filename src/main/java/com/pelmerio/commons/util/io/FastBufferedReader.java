/*
 * Adds nothing to BufferedReader; the constructor hands the reader straight to it.
 */
package com.pelmerio.commons.util.io;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A buffered Reader.
 */
public class FastBufferedReader extends BufferedReader {

    public FastBufferedReader(Reader in) {
        super(in);
    }
}
