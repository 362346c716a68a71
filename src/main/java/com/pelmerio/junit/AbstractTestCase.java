/*
 * Base class for the project's JUnit tests: it pins the default time zone to US/Eastern for each
 * test and restores it afterwards, can profile each test, and locates project directories from the
 * JVM working directory. Resource helpers read classpath resources relative to a class, and read
 * or write files under the tests directory laid out by class name. Template checking ties these
 * together: checkResult turns a Result into text, writes it as the template when forced or absent,
 * reloads and normalizes the template, then compares through checkText. checkText prints a diff
 * and returns false rather than failing, so callers must assert on the outcome.
 */
package com.pelmerio.junit;

import com.pelmerio.commons.Platform;
import com.pelmerio.commons.json.JsonException;
import com.pelmerio.commons.json.JsonJavaFactory;
import com.pelmerio.commons.util.DebugFinalize;
import com.pelmerio.commons.util.Format;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.StreamUtil;
import com.pelmerio.commons.util.profiler.Profiler;
import com.pelmerio.commons.util.profiler.ProfilerAccessor;
import com.pelmerio.commons.util.profiler.ProfilerDump;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.TimeZone;

import junit.framework.TestCase;

/*
 * This is the base class for all project test cases. It defines utility functions
 * useful across most tests.
 */
public class AbstractTestCase extends TestCase {
	
    public static final boolean DUMP = false;
    /**
     * FORCE_TEMPLATE_SAVE is only read through forceTemplateSave, which subclasses can override to
     * change template saving per test class.
     */
    public static final boolean FORCE_TEMPLATE_SAVE = false;

    /**
     * Returning true makes checkResult overwrite each template with the current result before
     * comparing, so every check then passes against its own output.
     */
    public boolean forceTemplateSave() { return FORCE_TEMPLATE_SAVE; }
    
    
    /**
     * Saved in setUp and put back in tearDown so the forced zone does not carry over into later
     * tests or other code in the same JVM.
     */
    private TimeZone origTimeZone;
    /**
     * Per-test profiling runs only when TEST_PROFILER_DUMP is on and SUITE_PROFILER_DUMP is off;
     * the static block below sets both to false when the class loads.
     */
    public static boolean TEST_PROFILER_DUMP = false;
    public static boolean SUITE_PROFILER_DUMP = false;

    @Override
    protected void setUp() throws Exception {
        // The profiler is reset before it starts so data from earlier tests is not included in
        // this test's dump.
        super.setUp();
        if (TEST_PROFILER_DUMP && !SUITE_PROFILER_DUMP) {
        	Profiler.resetProfiler();
        	Profiler.startProfiler();
        }
        origTimeZone = TimeZone.getDefault();
        // A fixed zone keeps formatted dates in results and templates the same on every machine
        // that runs the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("US/Eastern"));
    }
 
    @Override
    protected void tearDown() throws Exception {
        if (TEST_PROFILER_DUMP && !SUITE_PROFILER_DUMP) {
        	Profiler.stopProfiler();
        	try {
        		ProfilerDump pd = new ProfilerDump();
        		// A failed dump only prints its stack trace, so profiling problems never fail the
        		// test.
        		pd.dump(ProfilerAccessor.readData());
        	} catch (IOException ex) {
        		ex.printStackTrace();
        	}
        }
        // Restored before super.tearDown, the reverse of the order used in setUp.
        TimeZone.setDefault(origTimeZone);
        super.tearDown();
    }


	/*
	 * Static initializing block That enable some debug features.
	 */
	static {
		// Always report objects uniquely identifiable when reporting a leaked object
		DebugFinalize.DEBUG_FINALIZE = true;
		// Check valueType on JSON object modifications
		JsonJavaFactory.CHECK_VALUETYPE = true;
		// Dump the profiler data after each test
		TEST_PROFILER_DUMP = false;
		SUITE_PROFILER_DUMP = false;
	}

    
    
    // ===========================================================
    // Files
    // ===========================================================

    private File projectRoot = null;
    
    public synchronized File findProjectRoot() {
        // Computed once per test instance from the user.dir system property, the JVM working
        // directory; synchronized so concurrent first calls agree on one value.
        if(projectRoot==null) {
        	String userDir = System.getProperties().getProperty("user.dir");
        	projectRoot = new File(userDir);
        }
        return projectRoot;
    }
    
    /**
     * Static caches shared by every instance: the first call to each getter fixes that path for
     * the rest of the JVM, resolved against the calling instance's project root.
     */
    private static File _MAINJAVA_BASEDIR;
    private static File _MAINRESOURCES_BASEDIR;
    private static File _TESTJAVA_BASEDIR;
    private static File _TESTRESOURCES_BASEDIR;
    private static File _TESTRESULTS_BASEDIR;
    private static File _TARGET_BASEDIR;
    private static File _TARGETTEMP_BASEDIR;

	public File getMainJavaDirectory() {
        if(_MAINJAVA_BASEDIR==null) {
            _MAINJAVA_BASEDIR = new File(findProjectRoot(),"src/main/java");
        }
        return _MAINJAVA_BASEDIR;
	}
	public File getMainResourcesDirectory() {
        if(_MAINRESOURCES_BASEDIR==null) {
            _MAINRESOURCES_BASEDIR = new File(findProjectRoot(),"src/main/resources");
        }
        return _MAINRESOURCES_BASEDIR;
	}
	public File getTestJavaDirectory() {
        if(_TESTJAVA_BASEDIR==null) {
            _TESTJAVA_BASEDIR = new File(findProjectRoot(),"src/test/java");
        }
        return _TESTJAVA_BASEDIR;
	}
	public File getTestResourcesDirectory() {
        if(_TESTRESOURCES_BASEDIR==null) {
            _TESTRESOURCES_BASEDIR = new File(findProjectRoot(),"src/test/resources");
        }
        return _TESTRESOURCES_BASEDIR;
	}
	public File getTestResultsDirectory() {
        if(_TESTRESULTS_BASEDIR==null) {
            // Template and saved output files live under tests/ in the project root, reached
            // through resourceFile.
            _TESTRESULTS_BASEDIR = new File(findProjectRoot(),"tests");
        }
        return _TESTRESULTS_BASEDIR;
	}
	public File getTargetDirectory() {
        if(_TARGET_BASEDIR==null) {
            _TARGET_BASEDIR = new File(findProjectRoot(),"target");
        }
        return _TARGET_BASEDIR;
	}
	public File getTargetTempDirectory() {
        if(_TARGETTEMP_BASEDIR==null) {
            _TARGETTEMP_BASEDIR = new File(findProjectRoot(),"target/temp");
        }
        return _TARGETTEMP_BASEDIR;
	}

    // ===========================================================
    // Class Resources
    // ===========================================================
	
    public String loadClassResourceText(String name) throws Exception {
        return loadClassResourceText(name, false);
    }
    public String loadClassResourceText(Class<?> clazz, String name) throws Exception {
        return loadClassResourceText(clazz, name, false);
    }
    public String loadClassResourceText(String name, boolean nullIfNotExist) throws Exception {
        return loadClassResourceText(getClass(), name, nullIfNotExist);
    }
    /**
     * Class.getResourceAsStream treats a name with a leading slash as absolute on the classpath
     * and any other name as relative to clazz's package; the text is decoded as UTF-8.
     */
    public String loadClassResourceText(Class<?> clazz, String name, boolean nullIfNotExist) throws Exception {
    	InputStream stream = clazz.getResourceAsStream(name);
    	if(stream==null) {
    		if(nullIfNotExist) {
    			return null;
    		} else {
    			throw new IllegalStateException(StringUtil.format("Class resource {0} does not exist",name));
    		}
    	} else {
			Reader reader = new InputStreamReader(stream,"utf-8");
			try {
				return StreamUtil.readString(reader);
			} finally {
				StreamUtil.close(reader);
			}
    	}
    }
    public InputStream loadClassResourceStream(String name, boolean nullIfNotExist) throws Exception {
        return loadClassResourceStream(getClass(), name, nullIfNotExist);
    }
    public InputStream loadClassResourceStream(Class<?> clazz, String name, boolean nullIfNotExist) throws Exception {
    	// The stream is returned open; the caller owns it and must close it.
    	InputStream stream = clazz.getResourceAsStream(name);
    	if(stream==null) {
    		if(nullIfNotExist) {
    			return null;
    		} else {
    			throw new IllegalStateException(StringUtil.format("Class resource {0} does not exist",name));
    		}
    	} else {
			return stream;
    	}
    }
    public File getResourceFile(String name, boolean nullIfNotExist) throws Exception {
    	return getResourceFile(getClass(), name, nullIfNotExist);
    }
    public File getResourceFile(Class<?> clazz, String name, boolean nullIfNotExist) throws Exception {
        // Get the package as a directory
        String cpath = clazz.getPackage().getName().replace('.', '/');
        // Looks on disk under src/main/resources, not on the classpath: for class com.a.B and name
        // x.json the file is src/main/resources/com/a/x.json under the project root.
        File file = new File(new File(getMainResourcesDirectory(),cpath),name);
        if(!file.exists()) {
    		if(nullIfNotExist) {
    			return null;
    		} else {
    			throw new IllegalStateException(StringUtil.format("Resource {0} does not exist",name));
    		}
        }
        return file;
    }

	// ===========================================================
    // File Resources
    // ===========================================================
    
    public File resourceFile( Class<?> clazz, String name, boolean mkdirs ) throws Exception {
        // A null class means the running test class.
        if(clazz==null) {
            clazz = getClass();
        }
        File baseDir = getTestResultsDirectory();
        // Use the full class name as a path
        String path = StringUtil.replace(clazz.getName(),'.','/');
        // The full class name becomes the directory, so com.a.B with name t.json maps to
        // tests/com/a/B/t.json.
        File classDir = new File(baseDir,path);
        if(mkdirs) {
	        // Only the class directory is created, never the file; the boolean result of mkdirs is
	        // ignored, so an existing directory is no problem.
	        classDir.mkdirs();
        }
        return new File(classDir,name);
    }
    public File resourceFileForClass( Class<?> clazz, String name, boolean mkdirs ) throws Exception {
        if(clazz==null) {
            clazz = getClass();
        }
        File baseDir = getTestResultsDirectory();
        // Use the package name as a path
        String dir = clazz.getName().substring(0, clazz.getName().lastIndexOf('.'));
        String path = StringUtil.replace(dir,'.','/');
        File classDir = new File(baseDir,path);
        if(mkdirs) {
	        classDir.mkdirs();
        }
        // The file name is the simple class name followed by name, so com.a.B with .json gives
        // tests/com/a/B.json, and a null name gives tests/com/a/B.
        return new File(classDir,clazz.getSimpleName()+(name!=null?name:""));
    }

    public boolean resourceExists(Class<?> clazz, String name) throws Exception {
        File file = resourceFile(clazz, name, false);
        return file.exists();
    }


    // ===========================================================
    // Resource I/O
    // ===========================================================
    
    public String loadText(Class<?> clazz, String name) throws Exception {
        // Reads without creating directories; an absent file gives null rather than an error.
        File file = resourceFile(clazz, name, false);
        if (file.exists()) {
            return StreamUtil.readString(file, "utf-8");
        }
        return null;
    }

	public void saveText(Class<?> clazz, String name, String text) throws Exception {
        // Creates the class directory first, then writes the text as UTF-8.
        File file = resourceFile(clazz, name, true);
		StreamUtil.writeString(file, text, "utf-8");
    }

    // ===========================================================
    // String printing utilities
    // ===========================================================
    
    public static void print( String fmt, Object... parameters ) {
    	// Placeholders such as {0} and {1} are filled from parameters by Format.formatDebug before
    	// the line goes to the platform's output stream.
    	String s = Format.formatDebug(fmt,parameters);
    	Platform.getOutputStream().println(s);
    }
    public static void error( String fmt, Object... parameters ) {
    	String s = Format.formatDebug(fmt,parameters);
    	Platform.getErrorStream().println(s);
    }
    

    // ===========================================================
    // Generic Templating
    // ===========================================================

    public static abstract class Result {
       	/**
       	 * Text that checkResult compares against the stored template.
       	 */
       	public abstract String asString() throws Exception;
    	/**
    	 * Applied to the loaded template before comparison; the default leaves it unchanged, so
    	 * only line breaks are normalized later, in checkText.
    	 */
    	protected String normalizeTemplate( String text ) throws Exception {return text;}
    }
    
    public static class StringResult extends Result {
    	private String s;
    	public StringResult( String value ) {
    		this.s = StringUtil.nonNull(value);
    	}
    	@Override
        public String asString() throws Exception {
    		return this.s;
    	}
    }
    
    public static class JsonResult extends Result {
    	
    	private Object value;
    	public JsonResult( Object value ) {
    		this.value = value;
    	}
        @Override
        public String asString() throws Exception {
    		// Sorted keys and the same indentation, so map key order and formatting never affect
    		// the comparison.
    		return JsonJavaFactory.SortedFactory.instance.toJson(value,false);
        }
        /**
         * Parsing the template means a template that is not valid JSON throws instead of being
         * compared.
         */
        @Override
        public String normalizeTemplate( String text ) throws Exception {
        	// Convert to an object and back to Json to get rid of spaces, etc
    		return JsonJavaFactory.SortedFactory.instance.toJson(JsonJavaFactory.SortedFactory.instance.fromJson(text),false);
        }
    }

    public Class<?> getTemplateClass() {
    	// Only the load step in checkResult uses this class; saving still uses getClass, so an
    	// override reads templates from another class's directory while new templates are written
    	// under the test's own.
    	return getClass();
    }
    public void dumpResult( Result result ) throws Exception {
        String s = result.asString();
        print("{0}",s);
    }

    /**
     * Override this method to change the behavior when a result is validated.
     */
    public boolean checkResult( Result result, String templateName ) throws Exception {
    	return checkResult(result,templateName,false);
    }

    public boolean checkResult( Result result, String templateName, boolean forceSave ) throws Exception {
        String s = result.asString();
        // A null text fails the test at once.
        assertNotNull(s);
        if(StringUtil.isNotEmpty(templateName)) {
	        // Should we create the template?
	        if(forceSave || forceTemplateSave() || !resourceExists(getClass(), templateName)) {
	            // On a first run the template is written from the result itself, so the comparison
	            // that follows passes.
	            saveText(getClass(), templateName, s);
	        }
	        // JsonResult re-serializes the loaded template here, so whitespace and key order in
	        // the file do not matter.
	        String templateText = result.normalizeTemplate(loadText(getTemplateClass(), templateName));
	        if(!checkText(s,templateText,templateName)) {
	        	// A mismatch returns false instead of failing; callers must assert on the returned
	        	// value to fail the test.
	        	return false;
	        }
        } else {
	        // With no template name the result is only printed and the check always passes.
	        print("{0}",s);
        }
        return true;
    }

    public boolean checkJsonFromTemplate( Object json, String templateName ) throws Exception {
       	Result r = new JsonResult(json);
       	return checkResult(r,templateName);
    }

    public boolean compareJSON( Object expected, Object result ) throws JsonException {
    	// Both sides use sorted keys and the same indentation, so only content can differ.
    	String expectedJson = JsonJavaFactory.SortedFactory.instance.toJson(expected,false);
    	String resultJson = JsonJavaFactory.SortedFactory.instance.toJson(result,false);
    	// Argument order only affects the printout: the result text is labelled Result Document
    	// and the expected text Expected Result.
    	return checkText(resultJson,expectedJson);
    }

    /**
     * Compare text.
     */
    public boolean checkText( String resultText, String templateText ) {
    	return checkText(resultText,templateText,null);
    }
    public boolean checkText( String resultText, String templateText, String templateName ) {
        // Both sides are normalized first, so differences in CR/LF line endings alone never cause
        // a mismatch.
        resultText = normalizeLineBreaks(resultText);
        templateText = normalizeLineBreaks(templateText);
        
        if(!StringUtil.equals(templateText,resultText)) {
            int templateLength = templateText.length();
            int resultLength = resultText.length();
            // Starting at the shorter length means a pure prefix reports the position just past
            // it: abc against abcd gives 3, while abXd against abcd gives 2.
            int errorPos = Math.min(templateLength,resultLength);
            for(int i=0; i<errorPos; i++) {
                char templateChar = templateText.charAt(i);
                char resultChar = resultText.charAt(i);
                if(templateChar!=resultChar) {
                    errorPos = i;
                    break;
                }
            }
            
            print("!!!!!!! Failed when comparing text with !!!!!!!!!!!!!!!!!!!!!!!!!!");
            if(StringUtil.isNotEmpty(templateName)) {
                print("    Template name: {0}",templateName);
            }
            print("");
            print("**** Result Document:");
            print("{0}\n",resultText);

            print("**** Expected Result:");
            print("{0}\n",templateText);

            print("**** Error found in position: {0}",errorPos);

            print("Result:");
            print("{0}\n",extractError(resultText, errorPos));
            print("");
            print("Expected:");
            print("{0}\n",extractError(templateText, errorPos));
            print("");
            
            print("");
            print("!!!!!!! End !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            print("");
            print("");
            print("");

            // Returns false without throwing; the printed report is the only detail a caller gets.
            return false;
        }
        return true;
    }
    
    protected String normalizeLineBreaks( String text ) {
        // Order matters: the two-character pairs are collapsed before a lone \r is replaced,
        // otherwise \r\n would become two line breaks; a\r\nb becomes a\nb.
        text = StringUtil.replace(text,"\n\r","\n");
        text = StringUtil.replace(text,"\r\n","\n");
        text = StringUtil.replace(text,"\r","\n");
        return text;
    }
    
    protected String extractError( String text, int pos ) {
        // Keeps up to 60 characters before pos and 80 after, clipped to the text: pos 100 in a
        // 500-character text keeps 40 to 180, pos 10 keeps 0 to 90, with @@@@ inserted at pos.
        int start = Math.max(0,pos-60);
        int end = Math.min(text.length(),pos+80);
        String before = text.substring(start,pos);
        String after = text.substring(pos,end);
        text = before+"@@@@"+after;
        // Escaping after the cut keeps the excerpt on one line and @@@@ at pos.
        text = StringUtil.replace(text,"\n","\\n");
        text = StringUtil.replace(text,"\r","\\r");
        text = StringUtil.replace(text,"\t","\\t");
        return text;
    }
    
    // =========================================================================
	// Utilities
	// =========================================================================

    public void sleep() throws Exception {
        // Fixed pause of 20 ms when no length is given.
        Thread.sleep(20);
    }
    public void sleep( int ms ) throws Exception {
        Thread.sleep(ms);
    }
    
}
