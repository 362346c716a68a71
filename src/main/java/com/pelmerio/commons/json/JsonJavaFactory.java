/*
 * Implements JsonFactory directly on collections and boxed values, so parsed JSON can be used as
 * ordinary Maps and Lists and any such tree can be given to JsonGenerator. Most methods are a cast
 * plus one collection call, so a wrong type surfaces as a ClassCastException rather than a
 * JsonException. Dates go to and from offset text through DATE_FORMAT and OffsetDateTime.parse.
 * Text work is delegated to JsonGenerator and JsonParser, passing this factory so they build and
 * walk these same classes. SortedFactory changes only the order of property names.
 */
package com.pelmerio.commons.json;

import com.pelmerio.commons.util.QuickSort;
import com.pelmerio.commons.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * JSON factory on plain Java values: an object is a LinkedHashMap, an array an ArrayList, then
 * String, Number, Boolean and null. Parsed numbers are Double. JSON has no date type: a date is
 * held as its ISO-8601 text with offset.
 */
public class JsonJavaFactory implements JsonFactory {

    public static final JsonJavaFactory instance = new JsonJavaFactory();

    /**
     * When true, setProperty, addArrayItem and setArrayItem throw for a value that isValidValue
     * refuses.
     */
    public static boolean CHECK_VALUETYPE = false;

    /**
     * Milliseconds and an XXX offset, which prints Z for offset zero and a form such as -05:00
     * otherwise; OffsetDateTime.parse reads this text back, so a date keeps its instant to the
     * millisecond.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /**
     * The same factory, iterating property names in sorted order, so toJson writes sorted keys.
     */
    public static class SortedFactory extends JsonJavaFactory {
        public static final SortedFactory instance = new SortedFactory();

        @Override
        public Iterator<String> iterateObjectProperties(Object object) throws JsonException {
            // The names are copied so that sorting leaves the map's insertion order untouched;
            // iterateObjectValues is not overridden and still follows that insertion order.
            List<String> names = new ArrayList<String>(asMap(object).keySet());
            new QuickSort.JavaList(names).sort();
            return names.iterator();
        }
    }

    /**
     * Holds JavaScript code, which the generator writes unquoted.
     */
    public static class JavaScriptCode {
        private String code;
        /**
         * The constructor is private, so instances come only from createJavaScriptCode.
         */
        private JavaScriptCode(String code) {
            this.code = code;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String,Object> asMap(Object object) {
        return (Map<String,Object>)object;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object array) {
        return (List<Object>)array;
    }

    /**
     * A JSON value of this factory: null, String, Number, Boolean, Map, List or JavaScript code.
     */
    public boolean isValidValue(Object value) throws JsonException {
        // Any Number subclass passes, but a Date or Character does not; pass such values through
        // javaToJsonPrimitive first.
        return value==null || value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Map || value instanceof List || value instanceof JavaScriptCode;
    }

    private void checkValue(Object value) throws JsonException {
        // While this is off, any object can be stored, and an unsupported one fails only when
        // JsonGenerator tries to write it. A null value passes isValidValue, so getClass is never
        // called on null.
        if(CHECK_VALUETYPE && !isValidValue(value)) {
            throw new JsonException(StringUtil.format("{0} is not a JSON value",value.getClass().getName()));
        }
    }

    // Objects

    @Override
    public boolean isObject(Object obj) throws JsonException {
        return obj instanceof Map;
    }

    @Override
    public Object createObject() throws JsonException {
        // LinkedHashMap keeps insertion order, so parsed text is written back with its properties
        // in the same order; a name repeated in parsed text keeps its first position but takes the
        // last value.
        return new LinkedHashMap<String,Object>();
    }

    @Override
    public int getPropertyCount(Object parent) throws JsonException {
        return asMap(parent).size();
    }

    @Override
    public Iterator<String> iterateObjectProperties(Object object) throws JsonException {
        return asMap(object).keySet().iterator();
    }

    @Override
    public Iterator<Object> iterateObjectValues(Object object) throws JsonException {
        return asMap(object).values().iterator();
    }

    @Override
    public Object getProperty(Object parent, String propertyName) throws JsonException {
        // Returns null both for a missing name and for a stored JSON null; hasProperty tells them
        // apart, as JsonPath.read does.
        return asMap(parent).get(propertyName);
    }

    @Override
    public boolean hasProperty(Object parent, String propertyName) throws JsonException {
        return asMap(parent).containsKey(propertyName);
    }

    @Override
    public void setProperty(Object parent, String propertyName, Object value) throws JsonException {
        checkValue(value);
        asMap(parent).put(propertyName,value);
    }

    @Override
    public void removeProperty(Object value, String propertyName) throws JsonException {
        // A missing name is ignored.
        asMap(value).remove(propertyName);
    }

    @Override
    public void removeAllProperties(Object value) throws JsonException {
        asMap(value).clear();
    }

    // Arrays

    @Override
    public boolean isArray(Object obj) throws JsonException {
        return obj instanceof List;
    }

    @Override
    public Object createArray() throws JsonException {
        return new ArrayList<Object>();
    }

    @Override
    public int getArrayCount(Object parent) throws JsonException {
        return asList(parent).size();
    }

    @Override
    public Iterator<Object> iterateArrayValues(Object array) throws JsonException {
        return asList(array).iterator();
    }

    @Override
    public Object getArrayItem(Object parent, int index) throws JsonException {
        // An index out of range throws IndexOutOfBoundsException from the list.
        return asList(parent).get(index);
    }

    @Override
    public void addArrayItem(Object array, Object value) throws JsonException {
        checkValue(value);
        asList(array).add(value);
    }

    @Override
    public void addAllArrayItems(Object array, Object value) throws JsonException {
        // An Object[] is wrapped as a list and anything else is cast to List. Each item goes
        // through addArrayItem, so CHECK_VALUETYPE applies to every item and a failure leaves the
        // earlier items added.
        for(Object item : value instanceof Object[] ? Arrays.asList((Object[])value) : asList(value)) {
            addArrayItem(array,item);
        }
    }

    @Override
    public void setArrayItem(Object parent, int index, Object value) throws JsonException {
        checkValue(value);
        asList(parent).set(index,value);
    }

    @Override
    public void removeArrayItem(Object parent, int index) throws JsonException {
        // The int argument selects List.remove by index, so later items move down by one.
        asList(parent).remove(index);
    }

    @Override
    public void removeArrayAll(Object parent) throws JsonException {
        asList(parent).clear();
    }

    // Primitives

    @Override
    public Object createNull() throws JsonException {
        // JSON null is Java null, so a null stored in a map or list is a real JSON value.
        return null;
    }

    @Override
    public boolean isNull(Object value) throws JsonException {
        return value==null;
    }

    @Override
    public Object createString(String value) throws JsonException {
        return value;
    }

    @Override
    public boolean isString(Object value) throws JsonException {
        return value instanceof String;
    }

    @Override
    public String getString(Object value) throws JsonException {
        return (String)value;
    }

    @Override
    public Object createNumber(double value) throws JsonException {
        // Autoboxed to a Double, the same type the parser produces.
        return value;
    }

    @Override
    public boolean isNumber(Object value) throws JsonException {
        return value instanceof Number;
    }

    @Override
    public double getNumber(Object value) throws JsonException {
        // Any Number is read as a double, so a Long beyond 2^53 loses precision.
        return ((Number)value).doubleValue();
    }

    @Override
    public Object createBoolean(boolean value) throws JsonException {
        return value;
    }

    @Override
    public boolean isBoolean(Object value) throws JsonException {
        return value instanceof Boolean;
    }

    @Override
    public boolean getBoolean(Object value) throws JsonException {
        return (Boolean)value;
    }

    @Override
    public Object createDate(Date value) throws JsonException {
        // Goes through javaToJsonPrimitive in the default time zone, so the result is a String,
        // for which isString is true as well as isDate.
        return javaToJsonPrimitive(value);
    }

    /**
     * True for ISO-8601 text with an offset, such as 2020-01-31T10:00:00.000-05:00.
     */
    @Override
    public boolean isDate(Object value) throws JsonException {
        // Each call runs a full parse; the text must carry an offset, so one ending in 10:00:00
        // alone is not a date.
        return parseDate(value)!=null;
    }

    @Override
    public Date getDate(Object value) throws JsonException {
        Date date = parseDate(value);
        if(date==null) {
            throw new JsonException(StringUtil.format("{0} is not a date",value));
        }
        return date;
    }

    private static Date parseDate(Object value) {
        if(value instanceof String) {
            try {
                return Date.from(OffsetDateTime.parse((String)value).toInstant());
            } catch(DateTimeParseException ex) {
                // Not a date
            }
        }
        return null;
    }

    @Override
    public Object createJavaScriptCode(String code) throws JsonException {
        return new JavaScriptCode(code);
    }

    @Override
    public boolean isJavaScriptCode(Object value) throws JsonException {
        return value instanceof JavaScriptCode;
    }

    @Override
    public String getJavaScriptCode(Object value) throws JsonException {
        // Throws ClassCastException for a value that isJavaScriptCode rejects.
        return ((JavaScriptCode)value).code;
    }

    // Conversions

    @Override
    public Object javaToJsonPrimitive(Object o) throws JsonException {
        // The text depends on the JVM's default zone, but the instant it encodes does not.
        return javaToJsonPrimitive(o,TimeZone.getDefault());
    }

    /**
     * A Date becomes its ISO-8601 text in the time zone tz, another Number a Double and a
     * Character a String.
     */
    @Override
    public Object javaToJsonPrimitive(Object o, TimeZone tz) throws JsonException {
        if(o instanceof Date) {
            return OffsetDateTime.ofInstant(((Date)o).toInstant(),tz.toZoneId()).format(DATE_FORMAT);
        }
        // A Double is left as it is; an Integer 3 becomes 3.0, matching what createNumber and the
        // parser produce.
        if(o instanceof Number && !(o instanceof Double)) {
            return ((Number)o).doubleValue();
        }
        if(o instanceof Character) {
            return o.toString();
        }
        // Strings, Booleans, Doubles, null and containers are returned unchanged.
        return o;
    }

    @Override
    public Object jsonPrimitiveToJava(Object o) throws JsonException {
        return jsonPrimitiveToJava(o,TimeZone.getDefault());
    }

    /**
     * Date text becomes a Date; the offset in the text fixes the instant, whatever tz is.
     */
    @Override
    public Object jsonPrimitiveToJava(Object o, TimeZone tz) throws JsonException {
        // Any String that parses as an offset date becomes a Date, even one meant as plain text;
        // tz is not used.
        Date date = parseDate(o);
        return date!=null ? date : o;
    }

    // Text

    @Override
    public String toJson(Object value, boolean compact) throws JsonException {
        try {
            // Writing to a StringBuilder goes through Appendable, which declares IOException; any
            // such exception is wrapped.
            return JsonGenerator.toJson(this,value,compact);
        } catch(IOException ex) {
            throw new JsonException(ex);
        }
    }

    @Override
    public Object fromJson(String json) throws JsonException {
        return fromJson(new StringReader(json));
    }

    @Override
    public Object fromJson(Reader r) throws JsonException {
        return JsonParser.fromJson(this,r);
    }

    @Override
    public Object fromJson(InputStream is) throws JsonException {
        return fromJson(is,StandardCharsets.UTF_8);
    }

    @Override
    public Object fromJson(InputStream is, Charset encoding) throws JsonException {
        // The reader is not closed here, so the caller keeps ownership of the stream.
        return fromJson(new InputStreamReader(is,encoding));
    }

    @Override
    public Object fromJson(InputStream is, String encoding) throws JsonException {
        // An unknown charset name throws Charset.forName's unchecked exception, not a
        // JsonException.
        return fromJson(is,Charset.forName(encoding));
    }
}
