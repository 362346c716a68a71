/*
 * Named JUnit suite that passes its name straight to TestSuite.
 */
package com.pelmerio.junit;

import junit.framework.TestSuite;

public class AbstractTestSuite extends TestSuite {
    
    public AbstractTestSuite(String name) {
        super(name);
    }

}
