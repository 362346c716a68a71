import com.pelmerio.junit.AbstractJsonTestCase;
import com.pelmerio.junit.AbstractTestSuite;

import junit.textui.TestRunner;

/**
 * A test case of a library user: it parses JSON, checks values and checks a result against a
 * template saved under tests/ExampleTest/ on the first run.
 */
public class ExampleTest extends AbstractJsonTestCase {

    public void testOrder() throws Exception {
        Object order = getJsonFactory().fromJson("{\"id\": \"A-1\", \"total\": 12.5, \"paid\": true, \"lines\": [{\"sku\": \"pen\"}]}");
        assertJsonValueEquals(order, "$.id", "A-1");
        assertJsonValueEquals(order, "$.total", 12.5);
        assertJsonValueEquals(order, "$.lines[0].sku", "pen");
        assertJsonEquals("{\"paid\": true, \"total\": 12.5, \"id\": \"A-1\", \"lines\": [{\"sku\": \"pen\"}]}", order);
        assertTrue(checkJsonFromTemplate(order, "order.json"));
    }

    public static void main(String[] args) {
        AbstractTestSuite suite = new AbstractTestSuite("Example");
        suite.addTestSuite(ExampleTest.class);
        System.exit(TestRunner.run(suite).wasSuccessful() ? 0 : 1);
    }
}
