package com.ibm.team.lpa.tests.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Class holding the values of the configuration properties used in the LPA tests.
 * <p>
 * The location of the properties file to be loaded is specified as a VM arg when launching the tests. The value should
 * be a full URL to the file, e.g.:
 * 
 * <pre>
 * -Dlpa.config.file=file:/some/file/path/lpa.test.properties
 * </pre>
 * 
 * </p>
 * <p>
 * Property file syntax (at least these properties must be present):
 * 
 * <pre>
 *  lpa.test.admin.id = _blah_
 *  lpa.test.admin.password = _blah_
 *  com.ibm.team.jfs.app.context.frontside.url = http://localhost:xxxx
 * </pre>
 * 
 * Properties file is loaded the first time a property value is requested.
 */
public class TestConfig {

    // Name of the VM arg passed to indicate the location
    // of the property file to be loaded
    private static final String PROP_CONFIG_FILE_LOCATION = "lpa.config.file"; //$NON-NLS-1$

    // property keys
    private static final String PROP_TEST_ADMIN_ID = "lpa.test.admin.id"; //$NON-NLS-1$
    private static final String PROP_TEST_ADMIN_PASSWORD = "lpa.test.admin.password"; //$NON-NLS-1$
    private static final String PROP_TEST_USER_ID = "lpa.test.user.id"; //$NON-NLS-1$
    private static final String PROP_TEST_USER_PASSWORD = "lpa.test.user.password"; //$NON-NLS-1$
    private static final String PROP_LPA_FRONTSIDE_URL = "com.ibm.team.jfs.app.context.frontside.url"; //$NON-NLS-1$

    /**
     * Each key here must be in the file or loading fails, and only these keys are copied into
     * loadedProps.
     */
    private static final String[] REQUIRED_PROPS = new String[] { PROP_TEST_ADMIN_ID, PROP_TEST_ADMIN_PASSWORD,
            PROP_LPA_FRONTSIDE_URL, };

    /**
     * Created eagerly, but the file is not read until the first getter call.
     */
    public static final TestConfig INSTANCE;
    static {
        INSTANCE = new TestConfig();
    }

    private Map<String, String> loadedProps;

    private TestConfig() {
        // Sized at twice the required count, e.g. 3 keys give an initial capacity of 6, so the
        // loaded entries fit without a rehash.
        loadedProps = new HashMap<String, String>(REQUIRED_PROPS.length * 2);
    }

    /** Property holding the user ID to authenticate in property 'lpa.test.admin.id' */
    public String getTestAdminId() {
        return getProperty(PROP_TEST_ADMIN_ID);
    }

    /** Property holding the user password to authenticate in property 'lpa.test.admin.password' */
    public String getTestAdminPassword() {
        return getProperty(PROP_TEST_ADMIN_PASSWORD);
    }

    /** Property holding the user ID of the non-admin test user in property 'lpa.test.user.id' */
    public String getTestUserId() {
        return getProperty(PROP_TEST_USER_ID);
    }

    /** Property holding the password of the non-admin test user in property 'lpa.test.user.password' */
    public String getTestUserPassword() {
        return getProperty(PROP_TEST_USER_PASSWORD);
    }

    /**
     * Property holding the full URL to the LPA-aware app server frontside listener of the test server in property
     * 'com.ibm.team.jfs.app.context.frontside.url'
     */
    public String getLpaFrontsideUrl() {
        return getProperty(PROP_LPA_FRONTSIDE_URL);
    }

    /**
     * Get the property with the given name from the memory-cached properties loaded from the LPA test properties file.
     * Loads the properties file first if the properties have not yet been loaded.
     * @param propName - name of the property to return
     * @return the String property value, or null if not found
     */
    private String getProperty(String propName) {
        // An empty map means not yet loaded; a failed load leaves it empty, so every later call
        // retries and throws again.
        synchronized (loadedProps) {
            if (loadedProps.isEmpty())
                loadProps();
        }

        return loadedProps.get(propName);
    }

    private void loadProps() {
        // The value must be a full URL such as file:/path; without it the first getter throws
        // IllegalStateException.
        String propFileLocation = System.getProperty(PROP_CONFIG_FILE_LOCATION);
        if (propFileLocation == null)
            throw new IllegalStateException("Could not load LPA test config properties because no config file "
                    + "was specified; please set the property '" + PROP_CONFIG_FILE_LOCATION + "'"); //$NON-NLS-1$ //$NON-NLS-2$

        Properties props = new Properties();
        try {
            // A value that is not a valid URL throws MalformedURLException, a subclass of
            // IOException, and lands in the second catch.
            URL fileUrl = new URL(propFileLocation);
            props.load(fileUrl.openStream());
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(
                    "Could not load LPA test config properties because no file was found at location: " //$NON-NLS-1$
                            + propFileLocation);
        } catch (IOException e) {
            throw new IllegalStateException("Error opening LPA test config file " + propFileLocation + //$NON-NLS-1$
                    " (Message: " + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Build up a temp map and only add all values to the real map if all
        // the required props were found in the file
        Map<String, String> tempMap = new HashMap<String, String>(11);
        for (String propName : REQUIRED_PROPS) {
            String propValue = props.getProperty(propName);
            if (propValue == null)
                throw new IllegalStateException("Missing required property '" + propName + "' in " //$NON-NLS-1$ //$NON-NLS-2$
                        + "LPA test config file " + propFileLocation); //$NON-NLS-1$
            tempMap.put(propName, propValue);
        }

        // Copied only after every required key was found, so a file missing one leaves the cache
        // empty rather than partly filled.
        loadedProps.putAll(tempMap);
    }
}
