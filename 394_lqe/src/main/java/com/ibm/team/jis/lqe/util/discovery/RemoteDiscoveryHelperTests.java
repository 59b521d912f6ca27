/*
 * Integration tests for the discovery helper that TestUtils supplies, run against a live server
 * found through discovery. initialize runs once before all tests and stores the helper and the
 * server root in static fields that every test reads. The helper and its cache are therefore
 * shared across tests, in whatever order JUnit runs them. Each test builds a map from service type
 * to expected properties, asks the helper, and passes the result to checkServiceResources. The
 * cache tests add identity checks on the returned objects, and one test sets the static refresh
 * interval of Discovery to zero, then restores it afterwards.
 */
package com.ibm.team.jis.lqe.util.discovery;

import com.ibm.team.jis.lqe.jazz.discovery.Discovery;
import com.ibm.team.jis.lqe.jazz.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.jazz.discovery.IServiceResource;
import com.ibm.team.jis.lqe.jazz.discovery.IServiceResourceProperty;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteDiscoveryHelperTests {

	/**
	 * Maps each service type to the path appended to the server root to form its expected service
	 * URL. The multi-type tests iterate over this map, so adding an entry here adds a type to all
	 * of them.
	 */
	private static final Map<String, String> SERVICE_ALIASES = new HashMap<String, String>();
	static {
		SERVICE_ALIASES.put("http://galbenia.net/xmlns/foundation/1.0/Query", "/query"); //$NON-NLS-1$ //$NON-NLS-2$
		SERVICE_ALIASES.put("http://galbenia.net/xmlns/foundation/1.0/Storage", "/storage"); //$NON-NLS-1$ //$NON-NLS-2$
		SERVICE_ALIASES.put("http://galbenia.net/xmlns/foundation/1.0/Users", "/users"); //$NON-NLS-1$ //$NON-NLS-2$
	}

    /**
     * Set by initialize from an Application context root. It stays null if no Application has one,
     * and then string concatenation makes every expected URL start with the text null.
     */
    private static String jtsServerRoot;
    /**
     * Shared by all tests, so a service fetched by one test may already be cached when another
     * test runs.
     */
    private static IDiscoveryHelper jtsDiscoveryHelper;
    
    @Test
    public void testGetSingleServiceType() throws IOException {
        IServiceResource sr = jtsDiscoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/Storage", null); //$NON-NLS-1$
        Assert.assertNotNull(sr);
        Map<String, String> expectedProperties = new HashMap<String, String>();
        // For a server root R, the expected service property is R followed by /storage.
        // checkServiceResources compares it with the property's resource URI, not its literal.
        expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + SERVICE_ALIASES.get("http://galbenia.net/xmlns/foundation/1.0/Storage")); //$NON-NLS-1$ //$NON-NLS-2$
        checkServiceResource(sr, "http://galbenia.net/xmlns/foundation/1.0/Storage", expectedProperties); //$NON-NLS-1$
    }
     
    @Test
    public void testGetMultipleServiceTypes() throws IOException {
        Map<String, Map<String, String>> expectedResults = new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> entry : SERVICE_ALIASES.entrySet()) {
            String serviceType = entry.getKey();
            String serviceAlias = entry.getValue();
            Map<String, String> expectedProperties = new HashMap<String, String>();
            expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + serviceAlias); //$NON-NLS-1$
            expectedResults.put(serviceType, expectedProperties);
        }

         // The HashMap key order decides the request order. checkServiceResources matches results
         // by type, so order does not affect the outcome.
         String[] serviceTypes = expectedResults.keySet().toArray(new String[expectedResults.size()]);
        IServiceResource[] srs = jtsDiscoveryHelper.getServices(serviceTypes, null);
        Assert.assertNotNull(srs);
        checkServiceResources(srs, expectedResults);
    }

    @Test
    public void testGetSingleCachedServiceType() throws IOException {
        Map<String, String> expectedProperties = new HashMap<String, String>();
        expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + SERVICE_ALIASES.get("http://galbenia.net/xmlns/foundation/1.0/Storage")); //$NON-NLS-1$ //$NON-NLS-2$
        IServiceResource sr = jtsDiscoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/Storage", null); //$NON-NLS-1$
        Assert.assertNotNull(sr);
        checkServiceResource(sr, "http://galbenia.net/xmlns/foundation/1.0/Storage", expectedProperties); //$NON-NLS-1$
        // A second call for the same type must return the very same object, which shows it came
        // from the cache rather than a fresh lookup.
        IServiceResource cachedSr = jtsDiscoveryHelper.getService("http://galbenia.net/xmlns/foundation/1.0/Storage", null); //$NON-NLS-1$
        Assert.assertNotNull(cachedSr);
        Assert.assertTrue("cached service resource object returned", cachedSr == sr);
    }
    
    @Test
    public void testGetMultipleCachedServiceTypes() throws IOException {
        Map<String, Map<String, String>> expectedResults = new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> entry : SERVICE_ALIASES.entrySet()) {
            String serviceType = entry.getKey();
            String serviceAlias = entry.getValue();
            Map<String, String> expectedProperties = new HashMap<String, String>();
            expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + serviceAlias); //$NON-NLS-1$
            expectedResults.put(serviceType, expectedProperties);
        }

         String[] serviceTypes = expectedResults.keySet().toArray(new String[expectedResults.size()]);
        IServiceResource[] srs = jtsDiscoveryHelper.getServices(serviceTypes, null);
        Assert.assertNotNull(srs);
        checkServiceResources(srs, expectedResults);

        // Repeats the identical type array. Each object from the first call must reappear, by
        // identity, somewhere in the second result.
        IServiceResource[] cachedSrs = jtsDiscoveryHelper.getServices(serviceTypes, null);
        Assert.assertNotNull(cachedSrs);
        checkServiceResources(cachedSrs, expectedResults);
        for (IServiceResource sr : srs) {
            boolean found = false;
            for (IServiceResource cachedSr : cachedSrs) {
                if (cachedSr == sr) {
                    found = true;
                }
            }
            Assert.assertTrue("cached service resource object returned", found);
        }
    }

    @Test
    public void testGetMultipleServiceTypesWithCacheMiss() throws IOException {
        Map<String, Map<String, String>> expectedResults = new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> entry : SERVICE_ALIASES.entrySet()) {
            String serviceType = entry.getKey();
            String serviceAlias = entry.getValue();
            Map<String, String> expectedProperties = new HashMap<String, String>();
            expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + serviceAlias); //$NON-NLS-1$
            expectedResults.put(serviceType, expectedProperties);
        }

         String[] serviceTypes = expectedResults.keySet().toArray(new String[expectedResults.size()]);
        IServiceResource[] srs = jtsDiscoveryHelper.getServices(serviceTypes, null);
        Assert.assertNotNull(srs);
        checkServiceResources(srs, expectedResults);
        
        // Add a service Type to the list of service types that we will check.. this should result in a cache miss.
        Map<String, String> expectedProperties = new HashMap<String, String>();
        expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + "/search"); //$NON-NLS-1$ //$NON-NLS-2$
        expectedResults.put("http://galbenia.net/xmlns/foundation/1.0/Search", expectedProperties); //$NON-NLS-1$

        serviceTypes = expectedResults.keySet().toArray(new String[expectedResults.size()]);
        // With four types instead of three, the request no longer matches the cached one. None of
        // the earlier objects may be reused, even for the three types that were already fetched.
        IServiceResource[] uncachedSrs = jtsDiscoveryHelper.getServices(serviceTypes, null);
        Assert.assertNotNull(uncachedSrs);
        checkServiceResources(uncachedSrs, expectedResults);
        for (IServiceResource sr : srs) {
            boolean found = false;
            for (IServiceResource cachedSr : uncachedSrs) {
                if (cachedSr == sr) {
                    found = true;
                }
            }
            Assert.assertFalse("cached service resource object returned", found);
        }
    }

    @Test
    public void testGetMultipleServiceTypesWithCachingDisabled() throws IOException {
        Map<String, Map<String, String>> expectedResults = new HashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> entry : SERVICE_ALIASES.entrySet()) {
            String serviceType = entry.getKey();
            String serviceAlias = entry.getValue();
            Map<String, String> expectedProperties = new HashMap<String, String>();
            expectedProperties.put("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service", jtsServerRoot + serviceAlias); //$NON-NLS-1$
            expectedResults.put(serviceType, expectedProperties);
        }

        // The refresh interval is static state in Discovery, and zero is expected to turn caching
        // off. The finally block restores the old value so that later tests still see caching.
        int oldRefreshInterval = Discovery.getRefreshInterval();
        Discovery.setRefreshInterval(0);
        try {
            String[] serviceTypes = expectedResults.keySet().toArray(new String[expectedResults.size()]);
            IServiceResource[] srs = jtsDiscoveryHelper.getServices(serviceTypes, null);
            Assert.assertNotNull(srs);
            checkServiceResources(srs, expectedResults);

            serviceTypes = expectedResults.keySet().toArray(new String[expectedResults.size()]);
            IServiceResource[] uncachedSrs = jtsDiscoveryHelper.getServices(serviceTypes, null);
            Assert.assertNotNull(uncachedSrs);
            checkServiceResources(uncachedSrs, expectedResults);
            // Every object from the first call must be absent from the second, because with
            // caching off each call builds fresh resources.
            for (IServiceResource sr : srs) {
                boolean found = false;
                for (IServiceResource cachedSr : uncachedSrs) {
                    if (cachedSr == sr) {
                        found = true;
                    }
                }
                Assert.assertFalse("cached service resource object returned", found);
            }
        } finally {
            Discovery.setRefreshInterval(oldRefreshInterval);
        }
    }
    
    @Test
    public void testGetApplicationRootProperties() throws IOException {
        String[] roots = jtsDiscoveryHelper.getPropertyValues("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot", null); //$NON-NLS-1$ //$NON-NLS-2$
        // Copied into a list only so contains can be used. The test passes if any Application
        // context root equals the root picked in initialize.
        List<String> rootList = new ArrayList<String>(roots.length);
        for (String root : roots) {
            rootList.add(root);
        }
        Assert.assertTrue(rootList.contains(jtsServerRoot));
    }

    @BeforeClass
    public static void initialize() throws ClientProtocolException, IOException, ConfigurationException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            jtsDiscoveryHelper = TestUtils.getDiscoveryHelper();
            jtsDiscoveryHelper.getService("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null); //$NON-NLS-1$
            IServiceResource[] applications = jtsDiscoveryHelper.getServices("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application", null); //$NON-NLS-1$
            // Walks all Application services and keeps the last non-null context root literal, but
            // stops at the first one ending in jts, so a root with that suffix is preferred.
            // Otherwise the order of the array decides which root wins.
            for (IServiceResource application : applications) {
                IServiceResourceProperty jtsRoot = application.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/contextRoot"); //$NON-NLS-1$
                if (jtsRoot != null) {
                    jtsServerRoot = jtsRoot.getLiteral();
                    if (jtsServerRoot.endsWith("jts")) { //$NON-NLS-1$
                        break;
                    }
                }
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    /**
     * Wraps a single resource and its type in the array and map shapes that checkServiceResources
     * expects.
     */
    private void checkServiceResource(IServiceResource sr, String type, Map<String, String> expectedProperties) {
        Map<String, Map<String, String>> expectedResults = new HashMap<String, Map<String, String>>();
        expectedResults.put(type, expectedProperties);
        checkServiceResources(new IServiceResource[] { sr }, expectedResults);
    }

    /**
     * Fails if a returned resource has a null type or a type not in expectedResults, if an
     * expected property is missing, or if its resource URI differs. It also fails if any expected
     * type never appears. A type may repeat among the resources, and properties that are not
     * listed are ignored.
     */
    private void checkServiceResources(IServiceResource[] srs, Map<String, Map<String, String>> expectedResults) {
        Set<String> checkedTypes = new HashSet<String>();
        for (IServiceResource sr : srs) {
            String serviceType = sr.getType();
            Assert.assertNotNull(serviceType);
            Map<String, String> expectedProperties = expectedResults.get(serviceType);
            Assert.assertNotNull(expectedProperties);
            for (Map.Entry<String, String> entry : expectedProperties.entrySet()) {
                String propertyName = entry.getKey();
                String expectedValue = entry.getValue();
                IServiceResourceProperty prop = sr.getProperty(propertyName);
                Assert.assertNotNull(prop);
                Assert.assertEquals(expectedValue, prop.getResourceURI());
            }
            checkedTypes.add(serviceType);
        }
        // Copies the key set so that removing checked types does not change the caller's map. For
        // example, expecting Query and Storage but receiving only Storage leaves size 1, and the
        // assertion fails.
        Set<String> expectedTypes = new HashSet<String>(expectedResults.keySet());
        expectedTypes.removeAll(checkedTypes);
        Assert.assertEquals(0, expectedTypes.size());
    }
}
