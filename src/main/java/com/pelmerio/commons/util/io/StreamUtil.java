package com.pelmerio.commons.util.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream utilities.
 */
public class StreamUtil {

    /**
     * Reads all the remaining text; the reader is not closed.
     */
    public static String readString(Reader reader) throws IOException {
        StringBuilder b = new StringBuilder();
        char[] buffer = new char[8192];
        for(int n=reader.read(buffer); n>=0; n=reader.read(buffer)) {
            b.append(buffer,0,n);
        }
        return b.toString();
    }

    /**
     * Reads all the remaining bytes as UTF-8 text; the stream is not closed.
     */
    public static String readString(InputStream is) throws IOException {
        return readString(new InputStreamReader(is,"utf-8"));
    }

    public static String readString(File file, String encoding) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file),encoding);
        try {
            return readString(reader);
        } finally {
            close(reader);
        }
    }

    public static void writeString(File file, String text, String encoding) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file),encoding);
        try {
            writer.write(text);
        } finally {
            close(writer);
        }
    }

    /**
     * Closes quietly: null is ignored, and so is an IOException.
     */
    public static void close(Closeable c) {
        if(c!=null) {
            try {
                c.close();
            } catch(IOException ex) {
                // Ignored
            }
        }
    }
}
