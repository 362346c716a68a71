package com.pelmerio.commons;

import com.pelmerio.commons.platform.properties.impl.AbstractPropertiesExtension;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.Base64Util;
import com.pelmerio.commons.util.io.FastBufferedReader;
import com.pelmerio.commons.util.io.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

/**
 * Specialization of the initialize extension for Unit Tests.
 * <p>
 * It defines a connection for tests and add a place for local properties.
 * </p>
 */
public class UnitTestPropertiesExtension extends AbstractPropertiesExtension {

	/**
	 * Always reports success. When user.home is empty, no file is read or created. Both files live
	 * in the .pelmerio folder under the user's home directory.
	 */
	@Override
	protected boolean initProperties() {
        String userHome = System.getProperty("user.home"); //$NON-NLS-1$
        if(StringUtil.isNotEmpty(userHome)) {
            File pelmerioDir = new File(userHome,".pelmerio"); //$NON-NLS-1$

            // The local file is added last, so that it overrides values from the remote file
            File httpFile = loadRemoteFile(pelmerioDir);
            if (httpFile!=null) {
            	addPropFile(httpFile);
            }
            File localFile = loadLocalFile(pelmerioDir);
            if (localFile!=null) {
            	addPropFile(localFile);
            }
        }
		return true;
	}
	
    /**
     * A file can be missing here because createEmptyFile only prints its IOException, so absent
     * files are skipped rather than read.
     */
    private void addPropFile(File propFile) {
    	if (propFile.exists()) {
           addPropertiesFromFile(propFile);        
    	}
    }

    /**
     * Get the user local properties file, creating it if it doesn't exist.
     */
    private File loadLocalFile(File pelmerioDir) {
        File localFile = new File(pelmerioDir,"unittest-pelmerio.local.properties"); //$NON-NLS-1$
        // The created file holds only comment lines, so it adds no properties until edited.
        if (!localFile.exists()) {
            // If not found, touch it so that it exists for later user
            createEmptyFile(localFile, StringUtil.format("Auto created local file"));
        }
        return localFile;
    }

    /**
     * Download the remote properties file and cache it locally for a day.
     * @param pelmerioDir directory holding the properties files
     * @return the local copy of the remote file
     */
    private File loadRemoteFile(File pelmerioDir) {
        File httpFile = new File(pelmerioDir,"unittest-pelmerio.remote.properties"); //$NON-NLS-1$
        
        boolean load = true;
        boolean exists = httpFile.exists(); 
        if(exists) {
            long date = httpFile.lastModified();
            // This is 24 hours in milliseconds: 1000*60*60*24 = 86,400,000. That fits int
            // arithmetic before being added to the long timestamp. A file modified at time T is
            // reused until T + 86,400,000.
            long expDate = date + 1000*60*60*24; // One day
            if(System.currentTimeMillis() <= expDate) {
                // The file already exists and is valid
                load = false;
            }
        }
        if(load) {
        	// Never null. With no junit-connect.properties the set is empty, url is null and the
        	// else branch below reports it.
        	Properties connectProps = readConnectProperties(pelmerioDir);
        	String url = connectProps.getProperty("url");
        	if (StringUtil.isNotEmpty(url)) {
        		String user = connectProps.getProperty("user");
        		String password = connectProps.getProperty("password");
	            try {
	                URL targetUrl = new URL(url);
	                HttpURLConnection urlConnection = (HttpURLConnection)targetUrl.openConnection();
	                // Basic authentication is sent only when both user and password are non-empty;
	                // otherwise the request carries no credentials.
	                if(StringUtil.isNotEmpty(user) && StringUtil.isNotEmpty(password)) {
	                    String auth = Base64Util.encodeBase64(user + ":" + password);
	                    urlConnection.setRequestProperty("Authorization", "Basic " + auth); 
	                }
	                String contentType = urlConnection.getContentType();
	                // Only a 200 response that is not HTML is accepted, so an HTML page never
	                // replaces the cached properties.
	                if(urlConnection.getResponseCode()==HttpURLConnection.HTTP_OK && !StringUtil.startsWithIgnoreCase(contentType, "text/html")) {
	                    InputStream inputStream = urlConnection.getInputStream();
	                    try {
	                        String content = StreamUtil.readString(inputStream);
	                        Properties fileProps = new Properties();
	                        fileProps.load(new StringReader(content));
	                        // The cache is rewritten only when the body parses to at least one
	                        // property. load becomes false only after that write, so every other
	                        // outcome falls through to the retry delay below.
	                        if(!fileProps.isEmpty()) {
	                            httpFile.getParentFile().mkdirs();
	                            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(httpFile));
	                            try {
	                                writer.write(StringUtil.format("# Remote file read from {0} on {1}\n#\n\n\n", url, new Date().toString()));
	                                writer.write(content);
	                                writer.flush();
	                                load = false;
	                            } finally {
	                                StreamUtil.close(writer);
	                            }
	                        } else {
	                            // Otherwise touch the file, so that it won't be loaded again for a while
	                            if(httpFile.exists()) {
	                                httpFile.setLastModified(System.currentTimeMillis());
	                            }
	                        }
	                        System.out.println("Created HTTP properties file, " + url + ", " + httpFile.getCanonicalPath());
	                    } finally {
	                        StreamUtil.close(inputStream);
	                    }
	                } 
	            } catch(IOException ex) {
	                ex.printStackTrace();
	            }
        	} else {
        		System.out.println("junit-connect.properties is missing url properties");
        	}
            // Reached after no url, a non-200 or HTML response, an empty body or an IOException.
            // exists was taken before the download, so a cache present at the start is kept and
            // only its timestamp renewed, pushing the next attempt a day later.
            if(load) {
                // There was an error... create or touch the file so that the next attempt is delayed
                if(!exists) {
                    createEmptyFile(httpFile, StringUtil.format("Url {0} cannot be loaded, time: {1}", url, new Date().toString()));
                } else {
                    touchFile(httpFile);
                }
            }
        }
        
        // Returned even when nothing could be written; addPropFile skips it if it does not exist.
        return httpFile;
    }

    /**
     * Create an empty properties file
     */
    private void createEmptyFile(File f, String msg) {
        try {
            f.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(f);
            try {
                writer.write(StringUtil.format("# Generated empty properties on {0}\n#\n\n\n", new Date().toString()));
                if(StringUtil.isNotEmpty(msg)) {
                    writer.write(StringUtil.format("# {0}\n", msg));
                }
                System.out.println("Created empty properties file, " + f.getCanonicalPath());
            } finally {
                StreamUtil.close(writer);
            }
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Touch a file, to say that it is in its current state
     */
    private void touchFile(File f) {
        if(f.exists()) {
            f.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * Read the file that holds connection information
     */
    private Properties readConnectProperties(File pelmerioDir) {
        // Keys read are url, user and password. A missing or unreadable file yields an empty set,
        // never null.
        Properties props = new Properties();
        File propsFile = new File(pelmerioDir,"junit-connect.properties"); //$NON-NLS-1$
        
        if(propsFile.exists()) {
            try {
                Reader reader = new FastBufferedReader(new FileReader(propsFile));
                try {
                    props.load(reader);
                } finally {
                    StreamUtil.close(reader);                    
                }
            } catch(IOException ex) {
                Platform.log(ex);
            }
        } else {
            System.out.println("Cannot load junit connection file, "+propsFile);
        }
        return props;
    }

}
