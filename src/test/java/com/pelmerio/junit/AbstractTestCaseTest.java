/*
 * Tests the AbstractTestCase lifecycle and file helpers: time zone and profiler handling in setUp
 * and tearDown, resource and result directories, class resources, saved files and checkResult.
 * captureOutput swaps System.out for a buffer so printed reports can be asserted.
 */
package com.pelmerio.junit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import com.pelmerio.commons.util.io.StreamUtil;

public class AbstractTestCaseTest extends AbstractTestCase {

    /**
     * Lets lambdas that throw checked exceptions be passed to captureOutput and assertFails.
     */
    public interface Block {
        void run() throws Exception;
    }

    /**
     * Runs the block and returns what it printed on System.out.
     */
    public static String captureOutput(Block block) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "utf-8"));
        try {
            block.run();
        } finally {
            // Restored in finally so a failing block does not leave System.out pointing at the
            // buffer.
            System.setOut(out);
        }
        return bytes.toString("utf-8");
    }

    public void testLifecycle() throws Exception {
        // During a test the zone is US/Eastern; the UTC set below checks that another case's
        // tearDown restores the zone it found.
        assertEquals("US/Eastern", TimeZone.getDefault().getID());
        final AbstractTestCase other = new AbstractTestCase() {};
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TEST_PROFILER_DUMP = true;
        try {
            String out = captureOutput(() -> {
                other.setUp();
                assertEquals("US/Eastern", TimeZone.getDefault().getID());
                other.tearDown();
            });
            assertTrue(out, out.startsWith("Profiler: "));
        } finally {
            // The flag is static, so it is reset in finally to keep other tests from printing
            // profiler lines.
            TEST_PROFILER_DUMP = false;
        }
        assertEquals("UTC", TimeZone.getDefault().getID());
    }

    public void testDirectoriesAndClassResources() throws Exception {
        File root = new File(System.getProperty("user.dir"));
        assertEquals(new File(root, "src/test/resources"), getTestResourcesDirectory());
        assertEquals(new File(root, "tests"), getTestResultsDirectory());
        assertEquals("{\"name\": \"sample\", \"items\": [1, 2]}\n", loadClassResourceText("sample.json"));
        InputStream stream = loadClassResourceStream("sample.json", false);
        try {
            assertTrue(StreamUtil.readString(stream).startsWith("{\"name\""));
        } finally {
            stream.close();
        }
        assertNull(loadClassResourceText("missing.txt", true));
        // With true a missing resource yields null; without it an IllegalStateException is thrown.
        assertNull(loadClassResourceStream("missing.txt", true));
        try {
            loadClassResourceText("missing.txt");
            fail();
        } catch(IllegalStateException ex) {
            assertEquals("Class resource missing.txt does not exist", ex.getMessage());
        }
    }

    public void testResultFiles() throws Exception {
        // The {0} is stored literally, and null saves under this class's own folder.
        saveText(null, "saved.txt", "caf\u00e9 {0}");
        assertTrue(resourceExists(getClass(), "saved.txt"));
        assertEquals("caf\u00e9 {0}", loadText(getClass(), "saved.txt"));
        assertTrue(new File(getTestResultsDirectory(), "com/pelmerio/junit/AbstractTestCaseTest/saved.txt").isFile());
        assertNull(loadText(getClass(), "never-saved.txt"));
        assertEquals(new File(getTestResultsDirectory(), "com/pelmerio/junit/AbstractTestCaseTest.json"),
                resourceFileForClass(null, ".json", false));
    }

    public void testCheckResult() throws Exception {
        resourceFile(null, "check.txt", false).delete();
        // With no reference file the check passes and stores the result as the reference.
        assertTrue(checkResult(new StringResult("a\nb\nX"), "check.txt"));
        assertEquals("a\nb\nX", loadText(getClass(), "check.txt"));
        // CRLF line ends still match the LF reference.
        assertTrue(checkResult(new StringResult("a\r\nb\r\nX"), "check.txt"));
        String out = captureOutput(() -> assertFalse(checkResult(new StringResult("a\nb\nY"), "check.txt")));
        // Position 4 is the zero-based index of Y in a\nb\nY; the report escapes newlines and
        // marks the first difference with @@@@ in both texts.
        assertTrue(out, out.contains("Error found in position: 4"));
        assertTrue(out, out.contains("a\\nb\\n@@@@Y"));
        assertTrue(out, out.contains("a\\nb\\n@@@@X"));
        // With the third argument true the check passes and overwrites the reference with the new
        // text.
        assertTrue(checkResult(new StringResult("a\nb\nY"), "check.txt", true));
        assertEquals("a\nb\nY", loadText(getClass(), "check.txt"));
    }
}
