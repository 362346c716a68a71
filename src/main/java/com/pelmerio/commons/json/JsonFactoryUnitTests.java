/*
 * Wraps another JsonFactory and forwards most calls to it unchanged, altering only a few. Object
 * property names are collected and sorted before being handed out, and the toJson methods pass
 * this wrapper, not the wrapped factory, to JsonGenerator, so any calls the generator makes on the
 * factory it is given reach these overrides. Null, undefined, string, number and boolean values
 * are created and tested locally rather than delegated. The wrapped factory is set once in the
 * constructor and is read by every delegating method.
 */
package com.pelmerio.commons.json;

import com.pelmerio.commons.util.QuickSort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * JSON factory wrapper that returns object property names in sorted order.
 */
public class JsonFactoryUnitTests implements JsonFactory {
	
	/**
	 * Delegate for every forwarded call; the constructor stores it as given, without a null check.
	 */
	private JsonFactory wrapped;
	
	public JsonFactoryUnitTests(JsonFactory wrapped) {
		this.wrapped = wrapped;
	}
	
	@Override
	public boolean isObject(Object obj) throws JsonException {
		return wrapped.isObject(obj);
	}

	
	
	@Override
	public int getPropertyCount(Object parent) throws JsonException {
		return wrapped.getPropertyCount(parent);
	}

	@Override
	public Iterator<String> iterateObjectProperties(Object object) throws JsonException {
		// Collect all the properties and sort them
		ArrayList<String> names = new ArrayList<String>();
		Iterator<String> it = wrapped.iterateObjectProperties(object);
		while(it.hasNext()) {
			names.add(it.next());
		}
        // Sorts the list in place, in the order QuickSort.JavaList defines; for example, names
        // read as "b", "a" come back as "a", "b", whatever order the wrapped factory produced.
        new QuickSort.JavaList(names).sort();
		return names.iterator();
	}

	@Override
	public Object createObject() throws JsonException {
		return wrapped.createObject();
	}

	@Override
	public Object getProperty(Object parent, String propertyName) throws JsonException {
		return wrapped.getProperty(parent, propertyName);
	}

	@Override
	public boolean hasProperty(Object parent, String propertyName) throws JsonException {
		return wrapped.hasProperty(parent, propertyName);
	}

	@Override
	public void setProperty(Object parent, String propertyName, Object value) throws JsonException {
		wrapped.setProperty(parent, propertyName, value);
	}

	@Override
	public void removeProperty(Object value, String propertyName) throws JsonException {
		wrapped.removeProperty(value, propertyName);
	}

	@Override
	public void removeAllProperties(Object value) throws JsonException {
		wrapped.removeAllProperties(value);
	}

	@Override
	public boolean isArray(Object obj) throws JsonException {
		return wrapped.isArray(obj);
	}

	@Override
	public Object createArray() throws JsonException {
		return wrapped.createArray();
	}

	@Override
	public int getArrayCount(Object parent) throws JsonException {
		return wrapped.getArrayCount(parent);
	}

	@Override
	public Object getArrayItem(Object parent, int index) throws JsonException {
		return wrapped.getArrayItem(parent, index);
	}

	@Override
	public void addArrayItem(Object array, Object value) throws JsonException {
		wrapped.addArrayItem(array, value);
	}

	@Override
	public void addAllArrayItems(Object array, Object value) throws JsonException {
		wrapped.addAllArrayItems(array, value);
	}

	@Override
	public void setArrayItem(Object parent, int index, Object value) throws JsonException {
		wrapped.setArrayItem(parent, index, value);
	}

	@Override
	public void removeArrayItem(Object parent, int index) throws JsonException {
		wrapped.removeArrayItem(parent, index);
	}

	@Override
	public void removeArrayAll(Object parent) throws JsonException {
		wrapped.removeArrayAll(parent);
	}

	@Override
	public Iterator<Object> iterateArrayValues(Object array) throws JsonException {
		return wrapped.iterateArrayValues(array);
	}

	@Override
	public Iterator<Object> iterateObjectValues(Object object) throws JsonException {
		return wrapped.iterateObjectValues(object);
	}

	/**
	 * Hands this wrapper to the generator so that property iteration during output goes through
	 * the sorting override above rather than the wrapped factory's order.
	 */
	public String toJson(Object value) throws JsonException {
		try {
			return JsonGenerator.toJson(this, value);
		} catch(IOException ex) {
			// IOException from the generator is rethrown as JsonException, so callers of every
			// toJson variant handle a single exception type.
			throw new JsonException(ex);
		}
	}

	@Override
	public String toJson(Object value, boolean compact) throws JsonException {
		try {
			return JsonGenerator.toJson(this, value, compact);
		} catch(IOException ex) {
			throw new JsonException(ex);
		}
	}

	public void toJson(Writer w, Object value, boolean compact) throws JsonException {
		try {
			JsonGenerator.toJson(this, w, value, compact);
		} catch(IOException ex) {
			throw new JsonException(ex);
		}
	}

	public void toJson(OutputStream os, Object value, boolean compact) throws JsonException {
		try {
			JsonGenerator.toJson(this, os, value, compact);
		} catch(IOException ex) {
			throw new JsonException(ex);
		}
	}

	public void toJson(StringBuilder b, Object value, boolean compact) throws JsonException {
		try {
			JsonGenerator.toJson(this, b, value, compact);
		} catch(IOException ex) {
			throw new JsonException(ex);
		}
	}

	@Override
	public Object fromJson(String json) throws JsonException {
		return wrapped.fromJson(json);
	}

	@Override
	public Object fromJson(Reader r) throws JsonException {
		return wrapped.fromJson(r);
	}

	@Override
	public Object fromJson(InputStream is) throws JsonException {
		return wrapped.fromJson(is);
	}

	@Override
	public Object fromJson(InputStream is, Charset encoding) throws JsonException {
		return wrapped.fromJson(is, encoding);
	}

	@Override
	public Object fromJson(InputStream is, String encoding) throws JsonException {
		return wrapped.fromJson(is, encoding);
	}

	/**
	 * Reports no optional feature as supported, whatever feature code is asked for.
	 */
	public boolean supportFeature(int feature) throws JsonException {
		return false;
	}

	/**
	 * Null is represented by Java null; isNull below checks exactly this.
	 */
	public Object createNull() throws JsonException {
		return null;
	}

	/**
	 * Undefined is also represented by Java null, and isUndefined always answers false, so a value
	 * created here reads back as null, not as undefined.
	 */
	public Object createUndefined() throws JsonException {
		return null;
	}

	/**
	 * Returned values can be null, but other types => return String
	 */
	public Object createString(String value) throws JsonException {
		// The string is returned as is, not converted by the wrapped factory, so a null argument
		// comes back as null.
		return value;
	}

	/**
	 * Returned values can be null, but other types => return java.lang.Double
	 */
	public Object createNumber(double value) throws JsonException {
		// The double is autoboxed to a java.lang.Double; for example, createNumber(2) returns
		// Double 2.0.
		return value;
	}

	/**
	 * Returned values can be null, but other types => return Boolean
	 */
	public Object createBoolean(boolean value) throws JsonException {
		// The boolean is autoboxed to Boolean.TRUE or Boolean.FALSE.
		return value;
	}

	@Override
	public Object createDate(Date value) throws JsonException {
		return wrapped.createDate(value);
	}

	@Override
	public Object createJavaScriptCode(String code) throws JsonException {
		return wrapped.createJavaScriptCode(code);
	}

	public boolean isValidValue(Object value) throws JsonException {
		// Accepts any value, including null, without asking the wrapped factory.
		return true;
	}

	public boolean isNull(Object value) throws JsonException {
		// Only a Java null counts as null here; any other object, even one the wrapped factory
		// treats as its own null, returns false.
		if (value==null) {
			return true;
		}
		return false;
	}

	public boolean isUndefined(Object value) throws JsonException {
		// Always false, matching createUndefined, which yields plain null.
		return false;
	}

	@Override
	public boolean isString(Object value) throws JsonException {
		return wrapped.isString(value);
	}

	@Override
	public String getString(Object value) throws JsonException {
		return wrapped.getString(value);
	}

	public CharSequence getCharSequence(Object value) throws JsonException {
		// Goes through getString, so the sequence is whatever String the wrapped factory returns
		// for the value.
		return getString(value);
	}

	@Override
	public boolean isDate(Object value) throws JsonException {
		return wrapped.isDate(value);
	}

	@Override
	public boolean isJavaScriptCode(Object value) throws JsonException {
		return wrapped.isJavaScriptCode(value);
	}

	@Override
	public Date getDate(Object value) throws JsonException {
		return wrapped.getDate(value);
	}

	@Override
	public String getJavaScriptCode(Object value) throws JsonException {
		return wrapped.getJavaScriptCode(value);
	}

	@Override
	public boolean isNumber(Object value) throws JsonException {
		return wrapped.isNumber(value);
	}

	@Override
	public double getNumber(Object value) throws JsonException {
		return wrapped.getNumber(value);
	}

	@Override
	public boolean isBoolean(Object value) throws JsonException {
		return wrapped.isBoolean(value);
	}

	@Override
	public boolean getBoolean(Object value) throws JsonException {
		return wrapped.getBoolean(value);
	}

	@Override
	public Object javaToJsonPrimitive(Object o) throws JsonException {
		return wrapped.javaToJsonPrimitive(o);
	}

	@Override
	public Object javaToJsonPrimitive(Object o, TimeZone tz) throws JsonException {
		return wrapped.javaToJsonPrimitive(o, tz);
	}

	@Override
	public Object jsonPrimitiveToJava(Object o) throws JsonException {
		return wrapped.jsonPrimitiveToJava(o);
	}

	@Override
	public Object jsonPrimitiveToJava(Object o, TimeZone tz) throws JsonException {
		return wrapped.jsonPrimitiveToJava(o, tz);
	}
}
