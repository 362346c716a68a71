package com.pelmerio.commons.json.util;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonFactory;
import com.pelmerio.commons.json.JsonGenerator;
import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.IOException;

/**
 * Dumps JSON values as indented text.
 */
public class JsonDump {

    /**
     * Writes the value as indented JSON and a line break. A JsonException surfaces as an
     * IOException.
     */
    public static void dumpObject(TextOutputStream out, JsonFactory factory, Object value) throws IOException {
        try {
            JsonGenerator.toJson(factory,out,value,false);
            out.write('\n');
        } catch(JsonException ex) {
            throw new IOException(ex);
        }
    }
}
