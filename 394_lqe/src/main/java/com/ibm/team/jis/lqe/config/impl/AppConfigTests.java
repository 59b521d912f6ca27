/*
 * Verifies that application settings written through one AppConfig can be read back, with typed
 * getters, from a fresh AppConfig built on the same stores. This is checked again after the hash
 * cache or the blob cache has been emptied. createTestAppConfig writes a fixed property map, two
 * skippable error types and two retry parameters, and validateAppConfig checks every value. The
 * base class clears the stores before each test, so each test's reads see only what that test
 * wrote.
 */
package com.ibm.team.jis.lqe.config.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class AppConfigTests extends AbstractConfigTest {

    /**
     * Keys map to string values that the typed getters such as getBoolean and getLong are expected
     * to parse, so "60" must read back as the long 60.
     */
    private static final Map<String,String> PROPS = new HashMap<String,String>();

    private static final String CONSUMER_KEY = "consumer_key";
    private static final String CONSUMER_SECRET = "consumer_secret";
    private static final String DISCOVERY = "https://test.example:9443/jts/discovery";
    private static final String ROOT_SERVICES = "https://test.example:9443/jts/rootservices";
    private static final String JTS_ROOT = "https://test.example:9443/jts";
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    /**
     * One value serves three keys (connection, socket and query timeouts), so a getter that read
     * the wrong one of these three keys would still pass.
     */
    private static final String TIMEOUT = "60";
    private static final String LIMIT = "1000";
    private static final String MAX_CONN = "250";
    private static final String MAX_CONN_PER_ROUTE = "50";
    private static final String[] SKIPPABLE_ERRORS = new String[] {"errorType1", "errorType2"};
    private static final Map<String,String> RETRY_PARAMS = new HashMap<String, String>();

    static {
        PROPS.put("jts.consumerKey", CONSUMER_KEY);
        PROPS.put("jts.consumerSecret", CONSUMER_SECRET);
        PROPS.put("jts.discoveryService", DISCOVERY);
        PROPS.put("jts.rootServices", ROOT_SERVICES);
        PROPS.put("jts.rootUrl", JTS_ROOT);
        PROPS.put("lqe.quadFilter.acpCacheEnabled", TRUE);
        PROPS.put("lqe.authtype.delegated", TRUE);
        PROPS.put("lqe.http.connectionTimeoutSeconds", TIMEOUT);
        PROPS.put("lqe.quadFilter.ignoreAccessControl", FALSE);
        PROPS.put("lqe.http.socketTimeoutSeconds", TIMEOUT);
        PROPS.put("lqe.sparql.queryTimeout", TIMEOUT);
        PROPS.put("lqe.sparql.resultSetLimit", LIMIT);
        PROPS.put("lqe.http.maxTotalConnections", MAX_CONN);
        PROPS.put("lqe.http.maxConnectionsPerRoute", MAX_CONN_PER_ROUTE);
        RETRY_PARAMS.put("retry-param1", "retry-value1");
        RETRY_PARAMS.put("retry-param2", "retry-value2");
    }


    @Before
    @Override
    public void initializeTest() throws Exception {
        super.initializeTest();
    }

    @Test
    public void testCreateAppConfig() throws Exception {
        validateAppConfig(createTestAppConfig());
    }

    @Test
    public void testAppConfigInstanceInMemory() throws Exception {
        createTestAppConfig();
        validateAppConfig(new AppConfig(dbconfig, hashCache, blobCache));
    }

    @Test
    public void testAppConfigInstanceInCache() throws Exception {
        createTestAppConfig();
        validateAppConfig(new AppConfig(dbconfig, hashCache, blobCache));
    }

    @Test
    public void testAppConfigInstanceNotInHashCache() throws Exception {
        createTestAppConfig();
        // With the hash cache emptied, the new AppConfig must find the values in the blob cache or
        // the database.
        hashCache.removeAll();
        validateAppConfig(new AppConfig(dbconfig, hashCache, blobCache));
    }

    @Test
    public void testAppConfigInstanceNotInBlobCache() throws Exception {
        createTestAppConfig();
        blobCache.removeAll();
        validateAppConfig(new AppConfig(dbconfig, hashCache, blobCache));
    }


    //utilities
    private AppConfig createTestAppConfig() throws IOException {
        AppConfig ac = new AppConfig(dbconfig, hashCache, blobCache);
        ac.setProperties(PROPS);
        ac.setSkippableErrorTypes(SKIPPABLE_ERRORS);
        ac.setRetryParams(RETRY_PARAMS);
        return ac;
    }

    private void validateAppConfig(AppConfig config) {
        Assert.assertEquals(CONSUMER_KEY, config.getString("jts.consumerKey"));
        Assert.assertEquals(CONSUMER_SECRET, config.getString("jts.consumerSecret"));
        Assert.assertEquals(DISCOVERY, config.getString("jts.discoveryService"));
        Assert.assertEquals(ROOT_SERVICES, config.getString("jts.rootServices"));
        Assert.assertEquals(JTS_ROOT, config.getString("jts.rootUrl"));
        // Booleans are boxed so assertEquals compares objects; for example "true" becomes
        // Boolean.TRUE on both sides.
        Assert.assertEquals(Boolean.valueOf(TRUE), Boolean.valueOf(config.getBoolean("lqe.quadFilter.acpCacheEnabled")));
        Assert.assertEquals(Boolean.valueOf(TRUE), Boolean.valueOf(config.getBoolean("lqe.authtype.delegated")));
        Assert.assertEquals(Long.valueOf(TIMEOUT).longValue(), config.getLong("lqe.http.connectionTimeoutSeconds"));
        Assert.assertEquals(Boolean.valueOf(FALSE), Boolean.valueOf(config.getBoolean("lqe.quadFilter.ignoreAccessControl")));
        Assert.assertEquals(Long.valueOf(TIMEOUT).longValue(), config.getLong("lqe.http.socketTimeoutSeconds"));
        Assert.assertEquals(Long.valueOf(TIMEOUT).longValue(), config.getLong("lqe.sparql.queryTimeout"));
        Assert.assertEquals(Long.valueOf(LIMIT).longValue(), config.getLong("lqe.sparql.resultSetLimit"));
        Assert.assertEquals(Long.valueOf(MAX_CONN).longValue(), config.getLong("lqe.http.maxTotalConnections"));
        Assert.assertEquals(Long.valueOf(MAX_CONN_PER_ROUTE).longValue(), config.getLong("lqe.http.maxConnectionsPerRoute"));

        // Both sides are copied into lists and sorted before comparing, so the stored order of
        // error types does not matter; expected and actual both become [errorType1, errorType2].
        List<String> actualSkippable = new ArrayList<String>();
        for (String err : config.getSkippableErrorTypes()) {
            actualSkippable.add(err);
        }
        List<String> expectedSkippable = new ArrayList<String>();
        for (String err : SKIPPABLE_ERRORS) {
            expectedSkippable.add(err);
        }
        Collections.sort(expectedSkippable);
        Collections.sort(actualSkippable);
        Assert.assertArrayEquals(expectedSkippable.toArray(), actualSkippable.toArray());
        Map<String,String> retry = config.getRetryParams();
        // Equal sizes plus an equal non-null value for every expected key mean the read map holds
        // exactly the expected entries, with no extra key.
        Assert.assertEquals(RETRY_PARAMS.size(), retry.size());
        for (String key : RETRY_PARAMS.keySet()) {
            Assert.assertEquals(RETRY_PARAMS.get(key), retry.get(key));
        }
    }

}
