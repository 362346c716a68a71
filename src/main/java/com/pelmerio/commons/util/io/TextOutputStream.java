package com.pelmerio.commons.util.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * A text stream that writes UTF-8 to an OutputStream.
 */
public class TextOutputStream extends OutputStreamWriter {

    public TextOutputStream(OutputStream out) {
        super(out,StandardCharsets.UTF_8);
    }
}
