/*
 * Defines the one contract through which JsonParser builds values and JsonGenerator walks them, so
 * neither depends on the Java classes that represent JSON. Every value passes as a plain Object.
 * Callers test its kind with the isX methods and only then call the matching get, iterate or
 * modify method, as JsonGenerator.write does. Objects and arrays are changed in place, while
 * primitives are created and then read back. Dates and JavaScript code are kinds beyond plain
 * JSON, and the conversion methods map ordinary Java values to this factory's primitives and back.
 */
package com.pelmerio.commons.json;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * Creates, reads and modifies JSON values, whatever Java objects represent them.
 */
public interface JsonFactory {

    // Objects
    public boolean isObject(Object obj) throws JsonException;
    public Object createObject() throws JsonException;
    public int getPropertyCount(Object parent) throws JsonException;
    /**
     * Names and values are iterated separately. JsonGenerator uses only the names and fetches each
     * value with getProperty, so an implementation may reorder the names without touching
     * iterateObjectValues.
     */
    public Iterator<String> iterateObjectProperties(Object object) throws JsonException;
    public Iterator<Object> iterateObjectValues(Object object) throws JsonException;
    public Object getProperty(Object parent, String propertyName) throws JsonException;
    public boolean hasProperty(Object parent, String propertyName) throws JsonException;
    public void setProperty(Object parent, String propertyName, Object value) throws JsonException;
    public void removeProperty(Object value, String propertyName) throws JsonException;
    public void removeAllProperties(Object value) throws JsonException;

    // Arrays
    public boolean isArray(Object obj) throws JsonException;
    public Object createArray() throws JsonException;
    public int getArrayCount(Object parent) throws JsonException;
    public Iterator<Object> iterateArrayValues(Object array) throws JsonException;
    public Object getArrayItem(Object parent, int index) throws JsonException;
    public void addArrayItem(Object array, Object value) throws JsonException;
    /**
     * Adds each item of value, an Object[] or a List.
     */
    public void addAllArrayItems(Object array, Object value) throws JsonException;
    public void setArrayItem(Object parent, int index, Object value) throws JsonException;
    public void removeArrayItem(Object parent, int index) throws JsonException;
    public void removeArrayAll(Object parent) throws JsonException;

    // Primitives
    public Object createNull() throws JsonException;
    public boolean isNull(Object value) throws JsonException;
    public Object createString(String value) throws JsonException;
    public boolean isString(Object value) throws JsonException;
    public String getString(Object value) throws JsonException;
    public Object createNumber(double value) throws JsonException;
    public boolean isNumber(Object value) throws JsonException;
    public double getNumber(Object value) throws JsonException;
    public Object createBoolean(boolean value) throws JsonException;
    public boolean isBoolean(Object value) throws JsonException;
    public boolean getBoolean(Object value) throws JsonException;
    /**
     * A date may share its representation with another kind: in JsonJavaFactory it is a String,
     * for which isString and isDate are both true.
     */
    public Object createDate(Date value) throws JsonException;
    public boolean isDate(Object value) throws JsonException;
    public Date getDate(Object value) throws JsonException;
    public Object createJavaScriptCode(String code) throws JsonException;
    public boolean isJavaScriptCode(Object value) throws JsonException;
    public String getJavaScriptCode(Object value) throws JsonException;

    // Conversions between Java values and JSON primitives
    public Object javaToJsonPrimitive(Object o) throws JsonException;
    public Object javaToJsonPrimitive(Object o, TimeZone tz) throws JsonException;
    public Object jsonPrimitiveToJava(Object o) throws JsonException;
    public Object jsonPrimitiveToJava(Object o, TimeZone tz) throws JsonException;

    // Text
    /**
     * @param compact true writes no white space, false one property or item a line, indented
     */
    public String toJson(Object value, boolean compact) throws JsonException;
    /**
     * All fromJson forms return the root value built through this factory's create and set
     * methods.
     */
    public Object fromJson(String json) throws JsonException;
    public Object fromJson(Reader r) throws JsonException;
    public Object fromJson(InputStream is) throws JsonException;
    public Object fromJson(InputStream is, Charset encoding) throws JsonException;
    public Object fromJson(InputStream is, String encoding) throws JsonException;
}
