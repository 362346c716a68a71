/*
 * Turns a JSON value into text by recursing through write, which asks the factory what kind each
 * value is and emits it, so the same code serves any JsonFactory. Every public toJson overload
 * ends in write at level 0, with a StringBuilder, a Writer or a UTF-8 stream as the target. Level
 * counts nesting depth and sets indentation when not compact. Keys come out in whatever order the
 * factory's iterateObjectProperties gives.
 */
package com.pelmerio.commons.json;

import com.pelmerio.commons.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes JSON text, walking the value through a JsonFactory. Compact text has no white space;
 * otherwise each property or item stands on a line of its own, indented.
 */
public class JsonGenerator {

    private static final String INDENT = "    ";

    /**
     * Compact JSON text.
     */
    public static String toJson(JsonFactory factory, Object value) throws IOException, JsonException {
        return toJson(factory,value,true);
    }

    public static String toJson(JsonFactory factory, Object value, boolean compact) throws IOException, JsonException {
        StringBuilder b = new StringBuilder();
        toJson(factory,b,value,compact);
        return b.toString();
    }

    public static void toJson(JsonFactory factory, Writer w, Object value, boolean compact) throws IOException, JsonException {
        write(factory,w,value,compact,0);
    }

    /**
     * Writes the text as UTF-8; the stream is flushed, not closed.
     */
    public static void toJson(JsonFactory factory, OutputStream os, Object value, boolean compact) throws IOException, JsonException {
        Writer w = new OutputStreamWriter(os,"utf-8");
        toJson(factory,w,value,compact);
        // The writer buffers, so without this flush part of the text could stay unwritten; the
        // caller still owns and closes the stream.
        w.flush();
    }

    public static void toJson(JsonFactory factory, StringBuilder b, Object value, boolean compact) throws IOException, JsonException {
        write(factory,b,value,compact,0);
    }

    private static void write(JsonFactory factory, Appendable out, Object value, boolean compact, int level) throws IOException, JsonException {
        // Null is tested first because a factory's null may be a Java null; the order also means a
        // date held as a String is written as a quoted string.
        if(factory.isNull(value)) {
            out.append("null");
        } else if(factory.isString(value)) {
            writeString(out,factory.getString(value));
        } else if(factory.isNumber(value)) {
            // The bound keeps the long cast exact, being below 2^53: 3.0 gives "3" and 12.5 gives
            // "12.5", while 1e20 is whole but too large and gives "1.0E20".
            double d = factory.getNumber(value);
            // Whole numbers are written without a fraction, so 3 and 3.0 give the same text
            out.append(d==Math.rint(d) && Math.abs(d)<1e15 ? Long.toString((long)d) : Double.toString(d));
        } else if(factory.isBoolean(value)) {
            out.append(Boolean.toString(factory.getBoolean(value)));
        } else if(factory.isJavaScriptCode(value)) {
            out.append(factory.getJavaScriptCode(value));
        } else if(factory.isObject(value) || factory.isArray(value)) {
            boolean object = factory.isObject(value);
            out.append(object ? '{' : '[');
            Iterator<?> it = object ? factory.iterateObjectProperties(value) : factory.iterateArrayValues(value);
            // An empty object or array is written as {} or [] with no line break, even when not
            // compact.
            boolean empty = !it.hasNext();
            while(it.hasNext()) {
                Object item = it.next();
                // Each item starts a new line one level deeper and the closing bracket returns to
                // the parent's level: {"a":1} not compact becomes three lines, the middle one
                // indented four spaces.
                newLine(out,compact,level+1);
                if(object) {
                    writeString(out,(String)item);
                    out.append(compact ? ":" : ": ");
                    item = factory.getProperty(value,(String)item);
                }
                write(factory,out,item,compact,level+1);
                // The comma goes only between items, so there is never a trailing comma.
                if(it.hasNext()) {
                    out.append(',');
                }
            }
            if(!empty) {
                newLine(out,compact,level);
            }
            out.append(object ? '}' : ']');
        } else {
            throw new JsonException(StringUtil.format("Cannot write a {0} as JSON",value.getClass().getName()));
        }
    }

    private static void newLine(Appendable out, boolean compact, int level) throws IOException {
        if(!compact) {
            out.append('\n');
            for(int i=0; i<level; i++) {
                out.append(INDENT);
            }
        }
    }

    private static void writeString(Appendable out, String s) throws IOException {
        out.append('"');
        for(int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if(c<0x20) {
                        out.append(String.format("\\u%04x",(int)c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
