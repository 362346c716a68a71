/*
 * Exercises the JSON helpers inherited from AbstractJsonTestCase: the sorted factory, parsing and
 * writing, path and equality assertions, templates, JSON files and dumps. Each test feeds sample
 * text to a helper and checks the exact text or value it yields; assertFails and captureOutput
 * wrap helpers meant to fail or print.
 */
package com.pelmerio.junit;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonFactory;
import com.pelmerio.commons.json.JsonFactoryUnitTests;
import com.pelmerio.commons.json.JsonJavaFactory;
import com.pelmerio.junit.AbstractTestCaseTest.Block;

import junit.framework.AssertionFailedError;

public class AbstractJsonTestCaseTest extends AbstractJsonTestCase {

    /**
     * Passes only on AssertionFailedError; other exceptions propagate, and the error thrown after
     * the try is outside it, so a block that does not fail makes the caller fail.
     */
    private static void assertFails(Block block) throws Exception {
        try {
            block.run();
        } catch(AssertionFailedError ex) {
            return;
        }
        throw new AssertionFailedError("No assertion failed");
    }

    public void testSortedFactory() throws Exception {
        Object object = JsonJavaFactory.instance.fromJson("{\"b\":1,\"a\":{\"d\":2,\"c\":3}}");
        JsonFactoryUnitTests factory = (JsonFactoryUnitTests)getJsonFactory();
        // Names come back sorted, a before b, while the map itself keeps parse order, b first.
        Iterator<String> names = factory.iterateObjectProperties(object);
        assertEquals("a", names.next());
        assertEquals("b", names.next());
        assertEquals("b", ((Map<?,?>)object).keySet().iterator().next());
        String sorted = "{\"a\":{\"c\":3,\"d\":2},\"b\":1}";
        assertEquals(sorted, factory.toJson(object));
        StringWriter writer = new StringWriter();
        // Writer, OutputStream and StringBuilder targets must give the same compact text as
        // toJson, nested keys sorted too; the bytes are read back as UTF-8.
        factory.toJson(writer, object, true);
        assertEquals(sorted, writer.toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        factory.toJson(bytes, object, true);
        assertEquals(sorted, bytes.toString("utf-8"));
        StringBuilder builder = new StringBuilder();
        factory.toJson(builder, object, true);
        assertEquals(sorted, builder.toString());
    }

    public void testParseAndWrite() throws Exception {
        JsonFactory factory = getJsonFactory();
        String text = "{\"s\":\"q\\\"\\\\\\n\\u00e9/\",\"n\":[-1.5,200,0.25],\"o\":{\"t\":true,\"f\":false,\"z\":null},\"e\":[]}";
        // Spaces, tabs and newlines are put around every comma and at both ends to show the parser
        // skips them; the string value has no comma, so it is untouched.
        Object value = factory.fromJson(" " + text.replace(",", " ,\n\t") + " ");
        assertEquals("q\"\\\n\u00e9/", ((Map<?,?>)value).get("s"));
        // Numbers parse as Double, so 200 becomes 200.0, yet the writer prints it back as 200.
        assertEquals(Arrays.asList(-1.5, 200.0, 0.25), ((Map<?,?>)value).get("n"));
        // With true the output is compact with sorted keys, and é and / are written raw, not
        // escaped.
        assertEquals("{\"e\":[],\"n\":[-1.5,200,0.25],\"o\":{\"f\":false,\"t\":true,\"z\":null},\"s\":\"q\\\"\\\\\\n\u00e9/\"}",
                factory.toJson(value, true));
        assertEquals("{\n    \"a\": [\n        1\n    ],\n    \"b\": {}\n}", factory.toJson(factory.fromJson("{\"b\":{},\"a\":[1]}"), false));
        assertEquals(value, factory.fromJson(factory.toJson(value, false)));
        try {
            factory.fromJson("{\"a\":}");
            fail();
        } catch(JsonException ex) {
            // Position 5 is the zero-based index of the closing brace, where a value was due.
            assertEquals("Expected a value at position 5", ex.getMessage());
        }
        for(String malformed : new String[] {"[1,2", "[1] 2", "\"\\x\"", "tru", "{a:1}", "-"}) {
            try {
                fromJsonNoEx(malformed);
                fail(malformed);
            } catch(RuntimeException ex) {
                assertTrue(malformed, ex.getCause() instanceof JsonException);
            }
        }
        try {
            factory.setProperty(value, "d", new Date());
            fail();
        } catch(JsonException ex) {
            assertEquals("java.util.Date is not a JSON value", ex.getMessage());
        }
    }

    public void testJsonAssertions() throws Exception {
        final Object value = getJsonFactory().fromJson("{\"a\":{\"s\":\"text\",\"d\":2.5,\"b\":true,\"l\":[\"x\",\"y\"]}}");
        assertJsonValueEquals(value, "$.a.s", "text");
        assertJsonValueEquals(value, "a['l'][1]", "y");
        // A path through a missing key resolves to null instead of failing.
        assertJsonValueEquals(value, "$.a.missing[3]", (String)null);
        assertJsonValueEquals(value, "$.a.d", 2.5);
        assertJsonValueEquals(value, "$.a.b", true);
        assertFails(() -> assertJsonValueEquals(value, "$.a.s", "other"));
        // Matching is strict on type: the number 2.5 does not equal the string 2.5, nor a number
        // the boolean true.
        assertFails(() -> assertJsonValueEquals(value, "$.a.d", "2.5"));
        assertFails(() -> assertJsonValueEquals(value, "$.a.d", 3));
        assertFails(() -> assertJsonValueEquals(value, "$.a.s", 2.5));
        assertFails(() -> assertJsonValueEquals(value, "$.a.b", false));
        assertFails(() -> assertJsonValueEquals(value, "$.a.d", true));
        try {
            assertJsonValueEquals(value, "$.a..s", "text");
            fail();
        } catch(JsonException ex) {
            assertEquals("Malformed JSON path $.a..s", ex.getMessage());
        }
        // Key order in objects is ignored; the failing check below shows element order in arrays
        // is not.
        assertJsonEquals("{\"x\":1,\"y\":[1,2]}", "{\"y\":[1,2],\"x\":1}");
        // An Integer 1 in a Java map matches 1.0 in the text, yet jsonValueEquals below treats
        // Integer 1 and Long 1 as different.
        assertJsonEquals(Collections.singletonMap("x", 1), "{\"x\":1.0}");
        assertFails(() -> assertJsonEquals("{\"x\":1,\"y\":[1,2]}", "{\"x\":1,\"y\":[2,1]}"));
        assertTrue(jsonValueEquals(1, 1));
        assertFalse(jsonValueEquals(1, 1L));
        assertEquals(Arrays.asList(1, "a"), asJsonArray(1, "a"));
    }

    public void testTemplates() throws Exception {
        resourceFile(null, "template.json", false).delete();
        Object value = getJsonFactory().fromJson("{\"b\":[1,2],\"a\":\"x\"}");
        // With the template deleted the check passes; the saved template then differs only in
        // spacing and key order and still matches, while a changed array element does not.
        assertTrue(checkJsonFromTemplate(value, "template.json"));
        saveText(getClass(), "template.json", "{ \"a\" : \"x\",\n \"b\" : [ 1, 2 ] }");
        assertTrue(checkJsonFromTemplate(value, "template.json"));
        assertFalse(checkJsonFromTemplate(getJsonFactory().fromJson("{\"b\":[1,3],\"a\":\"x\"}"), "template.json"));
    }

    public void testJsonFiles() throws Exception {
        Object sample = loadJsonClassResource("sample.json");
        assertJsonValueEquals(sample, "$.items[1]", 2);
        assertEquals(sample, loadJsonObject("sample.json"));
        try {
            loadJsonClassResource("missing.json");
            fail();
        } catch(IllegalStateException ex) {
            assertEquals("Class resource missing.json does not exist for class " + getClass().getName(), ex.getMessage());
        }
        saveJsonObject(getClass(), "saved.json", sample);
        assertEquals(sample, loadJsonObject(getClass(), "saved.json"));
    }

    @SuppressWarnings("unchecked")
    public void testDumps() throws Exception {
        final Map<String, Object> map = (Map<String, Object>)getJsonFactory().fromJson("{\"b\":1,\"a\":[true]}");
        String out = AbstractTestCaseTest.captureOutput(() -> dumpJson(map));
        assertEquals("{\n    \"a\": [\n        true\n    ],\n    \"b\": 1\n}\n", out);
        out = AbstractTestCaseTest.captureOutput(() -> dump(Arrays.asList(map, map)));
        // dump prints each list item as index, colon and compact JSON in insertion order; carriage
        // returns are stripped so the text matches whatever line separator println uses.
        assertEquals("0: {\"b\":1,\"a\":[true]}\n1: {\"b\":1,\"a\":[true]}\n", out.replace("\r", ""));
        out = AbstractTestCaseTest.captureOutput(() -> dump(map));
        // dump of a map keeps insertion order, b before a, whereas dumpJson above sorts the keys.
        assertEquals("{\n    \"b\": 1,\n    \"a\": [\n        true\n    ]\n}\n", out.replace("\r", ""));
    }
}
