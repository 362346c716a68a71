/*
 * Adds JSON helpers on top of the shared test base: parsing and printing JSON, loading JSON from
 * class resources or from the per-class test output tree, and assertions on values read by JSON
 * path or on whole documents. Most helpers go through getJsonFactory, which wraps the instance
 * from _getJsonFactoryInstance in a new JsonFactoryUnitTests on each call, so a subclass swaps the
 * factory by overriding that one method. The resource loaders, saveJsonObject and both dump
 * overloads use JsonJavaFactory.instance directly instead. Whole-document comparison goes through
 * compareJSON in the base class, which serializes both sides with the sorted factory.
 */
package com.pelmerio.junit;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonFactory;
import com.pelmerio.commons.json.JsonFactoryUnitTests;
import com.pelmerio.commons.json.JsonGenerator;
import com.pelmerio.commons.json.JsonJavaFactory;
import com.pelmerio.commons.json.JsonParser;
import com.pelmerio.commons.json.jsonpath.JsonPath;
import com.pelmerio.commons.json.jsonpath.JsonPathFactory;
import com.pelmerio.commons.json.util.JsonDump;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.StreamUtil;
import com.pelmerio.commons.util.io.TextOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

public class AbstractJsonTestCase extends AbstractTestCase {
	
    /**
     * A new wrapper is built on every call, so keep the result in a local when several steps must
     * act on the same factory object.
     */
    public final JsonFactory getJsonFactory() {
    	return new JsonFactoryUnitTests(_getJsonFactoryInstance());
    }
    
    /**
     * Override point for the factory under test; the default is the shared
     * JsonJavaFactory.instance.
     */
    protected JsonFactory _getJsonFactoryInstance() {
    	return JsonJavaFactory.instance;
    }

    /**
     * For tests that cannot declare JsonException: any parse failure surfaces as an unchecked
     * RuntimeException, with the JsonException as its cause.
     */
    public Object fromJsonNoEx(String text) {
		try {
			return getJsonFactory().fromJson(text);
		} catch (JsonException e) {
			throw new RuntimeException("Unexpected exception",e);
		}
	}
    
    public Object loadJsonObject(String name) throws Exception {
		// The name resolves against the runtime class, so a subclass looks in its own package; the
		// text is decoded as UTF-8 and parsed with JsonJavaFactory.instance, not with the
		// overridable factory.
		Reader reader = new InputStreamReader(getClass().getResourceAsStream(name),"utf-8");
		try {
			return JsonParser.fromJson(JsonJavaFactory.instance, reader);
		} finally {
			// Closing in finally releases the resource stream even when parsing throws.
			StreamUtil.close(reader);
		}
	}
    public void dumpJson( Object value ) throws JsonException, IOException {
    	dumpJson(getJsonFactory(),value);
    }
	protected void dumpJson( JsonFactory factory, Object value ) throws IOException {
		TextOutputStream tx = new TextOutputStream(System.out);
		JsonDump.dumpObject(tx, factory, value);
		// Flushing pushes the buffered text to standard output before returning; the wrapper is
		// not closed, so System.out stays open.
		tx.flush();
	}

    /**
     * Prints each row as its index followed by its JSON text, with the flag set to true; the
     * single-map overload below passes false.
     */
    protected void dump(List<Map<String, Object>> rows) throws Exception {
    	for (int i = 0; i < rows.size(); i++) {
			Map<String, Object> map = rows.get(i);
			print("{0}: {1}", i, JsonJavaFactory.instance.toJson(map, true));
		}
    }
    
    protected void dump(Map<String, Object> map) throws Exception {
		print("{0}", JsonJavaFactory.instance.toJson(map, false));
    }
    
    // ===========================================================
    // JSON Resources reading/writing
    // ===========================================================
    
	public Object loadJsonObject(Class<?> clazz, String name) throws Exception {
    	// Reads from the test results tree that saveJsonObject writes, tests/<class name as
    	// path>/name; a missing file gives null instead of an error, and no directories are
    	// created.
    	File file = resourceFile(clazz, name, false);
		if(file.exists()) {
			return JsonJavaFactory.instance.fromJson(StreamUtil.readString(file, "utf-8"));
		}
		return null;
    }
	public void saveJsonObject(Class<?> clazz, String name, Object json) throws Exception {
    	// Passing true creates the class directory first, so the write also works on a first run.
    	File file = resourceFile(clazz, name, true);
    	String text = JsonGenerator.toJson(JsonJavaFactory.instance, json);
		StreamUtil.writeString(file, text, "utf-8");
    }
	public Object loadJsonClassResource(String name) throws Exception {
    	return loadJsonClassResource(getClass(), name);
    }
    public Object loadJsonClassResource(Class<?> clazz, String name) throws Exception {
    	InputStream stream = clazz.getResourceAsStream(name);
    	// Unlike loadJsonObject(String), a missing resource fails here with a message naming both
    	// the resource and the class.
    	if(stream==null) {
    		throw new IllegalStateException(StringUtil.format("Class resource {0} does not exist for class {1}",name,clazz.getName()));
    	} else {
			Reader reader = new InputStreamReader(stream,"utf-8");
			try {
				return JsonParser.fromJson(JsonJavaFactory.instance, reader);
			} finally {
				StreamUtil.close(reader);
			}
    	}
    }

    // ===========================================================
    // JSON Assertions
    // ===========================================================

	public boolean jsonValueEquals(Object o1, Object o2) {
		// Two nulls match and a single null never does. Otherwise the runtime classes must be
		// identical before equals is tried, so Integer 1 and Long 1 give false even though they
		// hold the same number.
		if (o1 == null && o2 == null) {
			return true;
		}
		if (o1 != null && o2 != null) {
			Class<? extends Object> cls1 = o1.getClass();
			Class<? extends Object> cls2 = o2.getClass();
			if (cls1 == cls2) {
				return o1.equals(o2);
			}
		}
		return false;
	}

	public Object asJsonArray(Object... items) throws Exception {
		// Each getJsonFactory call builds a separate wrapper, so the array made by the first is
		// filled through the second.
		Object array = getJsonFactory().createArray();
		getJsonFactory().addAllArrayItems(array, items);
		return array;
	}
	
    public void assertJsonValueEquals(Object o, String path, String value) throws JsonException {
		// Passing needs a String at the path equal to value, or null on both sides: a number 5
		// fails against "5", and a missing value fails against any non-null string.
		JsonPath jsonPath = JsonPathFactory.get(path);
		Object res = jsonPath.read(getJsonFactory(), o);
		if (value == null && res == null) {
			return;
		}
		if (res instanceof String) {
			String s = (String) res;
			if (!StringUtil.equals(s, value)) {
				failNotEquals(null, value, res);
			}
		} else {
			failNotEquals(null, value, res);
		}
	}
	public void assertJsonValueEquals(Object o, String path, double value) throws JsonException {
		JsonPath jsonPath = JsonPathFactory.get(path);
		Object res = jsonPath.read(getJsonFactory(), o);
		// Any Number is widened to double before comparing, so Integer 3 passes against 3.0; a
		// non-number or missing value fails, and a NaN expectation never passes because NaN !=
		// NaN.
		if (res instanceof Number) {
			Number number = (Number) res;
			if (number.doubleValue() != value) {
				failNotEquals(null, value, res);
			}
		} else {
			failNotEquals(null, value, res);
		}
	}
	public void assertJsonValueEquals(Object o, String path, boolean value) throws JsonException {
		JsonPath jsonPath = JsonPathFactory.get(path);
		Object res = jsonPath.read(getJsonFactory(), o);
		// Only a Boolean result can pass; the string "true" at the path fails.
		if (res instanceof Boolean) {
			Boolean b = (Boolean) res;
			if (b.booleanValue() != value) {
				failNotEquals(null, value, res);
			}
		} else {
			failNotEquals(null, value, res);
		}
	}

    public void assertJsonEquals(Object o1, Object o2) throws JsonException {
    	// A String argument is always parsed as JSON text rather than compared as a string value,
    	// and a parse error surfaces as JsonException.
    	if(o1 instanceof String) {o1 = getJsonFactory().fromJson((String)o1);}
    	if(o2 instanceof String) {o2 = getJsonFactory().fromJson((String)o2);}
    	assertJsonObjectEquals(o1, o2);
    }
    
	/**
     * Compares 2 json objects (List, Map, or scalar) through their sorted JSON text
     * and fails if they differ.
     * 
     * @param expected expected object (can be any object in json format)
     * @param result result of the code tested (can be any object in json format).
     */
    public void assertJsonObjectEquals(Object expected, Object result) throws JsonException {
		// compareJSON compares key-sorted text, so map key order never matters. Only on failure
		// are both sides written, compactly, for the message.
		if (!compareJSON(expected, result)) {
			// failNotEquals throws, so nothing after the comparison runs on a mismatch; the
			// position-marked diff was already printed by checkText inside compareJSON.
			String expectedJson = getJsonFactory().toJson(expected, true);
			String resultJson = getJsonFactory().toJson(result, true);
			failNotEquals("JSON comparison error", expectedJson, resultJson);
		}
	}

}
