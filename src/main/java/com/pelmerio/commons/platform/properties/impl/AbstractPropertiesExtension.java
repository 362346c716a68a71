package com.pelmerio.commons.platform.properties.impl;

import com.pelmerio.commons.Platform;
import com.pelmerio.commons.util.io.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Base of the extensions that supply properties. A subclass loads its files in initProperties,
 * which runs once, when a property is first read.
 */
public abstract class AbstractPropertiesExtension {

    private Properties properties = new Properties();
    private boolean initialized;

    /**
     * Loads the properties, usually through addPropertiesFromFile.
     */
    abstract protected boolean initProperties();

    /**
     * Adds the properties of a file; a later file overrides the values of an earlier one.
     */
    protected void addPropertiesFromFile(File file) {
        try {
            InputStream is = new FileInputStream(file);
            try {
                properties.load(is);
            } finally {
                StreamUtil.close(is);
            }
        } catch(IOException ex) {
            Platform.log(ex);
        }
    }

    public synchronized String getProperty(String name) {
        if(!initialized) {
            initialized = true;
            initProperties();
        }
        return properties.getProperty(name);
    }
}
