/*
 * Tests that a TRS description built from an entity keeps its settings, both when read back
 * directly and when fetched through TRSDescription.instance. The lookups are also checked after
 * the in-memory instance map is purged, and after either the hash or the blob cache is emptied.
 * Each round-trip test first calls createTestTrsDescription, which fills a TRSDescriptionEntity
 * from the constants and passes it, with the inherited dbconfig and caches, to
 * TRSDescription.create. validateTrsDescription then compares the getters against those same
 * constants. One more test covers the skippable and retryable error-type arrays and the skip-all
 * flag.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.entities.TRSDescriptionEntity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TRSDescriptionTests extends AbstractConfigTest {
    private static final int REFRESH_RATE = 10;

    private static final int MAX_THREADS_CHANGE_LOG = 2;
	private static final int MAX_THREADS_BASE = 4;

	private static final String TRS_URL = "https://test.server.example:9443/test-app/trs";
	private static final String TRS_LABEL = "A Test TRS";
	/**
	 * These static maps are filled once, in the static block, and shared by every test; the
	 * description is handed these map instances rather than copies.
	 */
	private static final Map<String, String> RETRY_PARAMS = new HashMap<String, String>();

	private static final Map<String,String> OAUTH_PROPS = new HashMap<String, String>();
	
	private static final String REWRITE_PATTERN = "https://test.server.example:9443/jts/jauth-proxy?url={0}";
	
	static {
		// The OAuth and retry entries are fixed sample values; validation compares only what is
		// put here, so any added key must also be readable back.
		OAUTH_PROPS.put("key", "oauthkey");
		OAUTH_PROPS.put("secret", "oauthsecret");
		OAUTH_PROPS.put("request-token-url" ,"https://test.server.example:9443/test-app/oauth-request-token");
		OAUTH_PROPS.put("user-authorization-url","https://test.server.example:9443/test-app/oauth-authorize");
		OAUTH_PROPS.put("access-token-url", "https://test.server.example:9443/test-app/oauth-access-token");
		OAUTH_PROPS.put("domains","https://test.server.example:9443/test-app");

		RETRY_PARAMS.put("retry-param1", "retry-value1");
		RETRY_PARAMS.put("retry-param2", "retry-value2");
	}
	

    @Test
    public void testCreateTrsDescription() {
        validateTrsDescription(createTestTrsDescription());
    }

    @Test
    public void testTrsDescriptionInstanceInMemory() throws Exception {
        createTestTrsDescription();
        // With no purge first, this lookup can be answered from the instance just created by
        // createTestTrsDescription.
        validateTrsDescription(TRSDescription.instance(TRS_URL, 
                                                    dbconfig, hashCache, blobCache));
    }

    @Test
    public void testTrsDescriptionInstanceInCache() throws Exception {
        createTestTrsDescription();
        // Purging the instance map means instance cannot return the object made by create, so it
        // must rebuild the description from storage.
        TRSDescription.purgeInstanceMap();
        validateTrsDescription(TRSDescription.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testTrsDescriptionInstanceNotInHashCache() throws Exception {
        createTestTrsDescription();
        TRSDescription.purgeInstanceMap();
        // After both the instance map and the hash cache are cleared, the test still expects the
        // full description back, so instance must recover it from the remaining sources.
        hashCache.removeAll();
        validateTrsDescription(TRSDescription.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testTrsDescriptionInstanceNotInBlobCache() throws Exception {
        createTestTrsDescription();
        TRSDescription.purgeInstanceMap();
        // Same as the hash-cache case, but only the blob cache is emptied before the lookup.
        blobCache.removeAll();
        validateTrsDescription(TRSDescription.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }
    
    @Test
    public void testTrsDescriptionSkippables() {
    	ITRSDescription desc = createTestTrsDescription();
    	Integer[] skipped = desc.getSkippableErrorTypes();
    	List<Integer> asList = Arrays.asList(skipped);
    	// A new description with no skippable types set returns an empty array, not null, so
    	// Arrays.asList and length work at once.
    	assertEquals(0, skipped.length);
    	assertFalse(asList.contains(400));
    	Integer[] newSkipped = new Integer[]{404, 410, 500, 600, 700};
    	// Setting {404, 410, 500, 600, 700} must give back exactly those five codes; 800 and 405
    	// are checked as values that were never set.
    	desc.setSkippableErrorTypes(newSkipped);
    	skipped = desc.getSkippableErrorTypes();
    	asList = Arrays.asList(skipped);
    	assertEquals(5, skipped.length);
    	assertTrue(asList.contains(404));
    	assertTrue(asList.contains(410));
    	assertTrue(asList.contains(500));
    	assertTrue(asList.contains(600));
    	assertTrue(asList.contains(700));
    	assertFalse(asList.contains(800));
    	assertFalse(asList.contains(405));
    	
    	// The skip-all flag starts false and is toggled on its own, apart from the error-type
    	// array.
    	assertEquals(false, desc.isSkipAll());
    	desc.setSkipAll(true);
    	assertEquals(true, desc.isSkipAll());
    	
    	// Setting null resets the list: the getter must then return a non-null empty array rather
    	// than null.
    	desc.setSkippableErrorTypes(null);
    	skipped = desc.getSkippableErrorTypes();
    	assertNotNull(skipped);
    	assertEquals(0, skipped.length);
    	
    	// The retryable types reuse the same five-code array, to check that they are stored apart
    	// from the skippable ones, which were just cleared.
    	Integer[] retry = newSkipped;
    	Integer[] retryErrorTypes = desc.getRetryableErrorTypes();
    	asList = Arrays.asList(retryErrorTypes);
    	assertEquals(0, retryErrorTypes.length);
        assertFalse(asList.contains(400));
        desc.setRetryableErrorTypes(retry);
        retryErrorTypes = desc.getRetryableErrorTypes();
        asList = Arrays.asList(retryErrorTypes);
        assertEquals(5, retryErrorTypes.length);
        assertTrue(asList.contains(404));
        assertTrue(asList.contains(410));
        assertTrue(asList.contains(500));
        assertTrue(asList.contains(600));
        assertTrue(asList.contains(700));
        assertFalse(asList.contains(800));
        assertFalse(asList.contains(405));
    	
        // Retryable types follow the same null rule: null in, empty array out.
        desc.setRetryableErrorTypes(null);
        retryErrorTypes = desc.getRetryableErrorTypes();
        assertNotNull(retryErrorTypes);
        assertEquals(0, retryErrorTypes.length);
    	
    }

    private ITRSDescription createTestTrsDescription() {
        TRSDescriptionEntity trsDesc = new TRSDescriptionEntity();
        trsDesc.setUrl(TRS_URL);
        trsDesc.setLabel(TRS_LABEL);
        
        trsDesc.setMaxThreadsBase(MAX_THREADS_BASE);
        trsDesc.setMaxThreadsChangeLog(MAX_THREADS_CHANGE_LOG);
        trsDesc.setOAuthProperties(OAUTH_PROPS);
        trsDesc.setRefreshRate(REFRESH_RATE);
        trsDesc.setRewritePattern(REWRITE_PATTERN);
        trsDesc.setRetryParams(RETRY_PARAMS);
        
        
        // The instance tests depend on create storing the description under TRS_URL in dbconfig
        // and the caches, since they look it up by that URL.
        return TRSDescription.create(trsDesc, dbconfig, hashCache, blobCache);
    }

    private void validateTrsDescription(ITRSDescription trsDesc) {
        assertEquals(TRS_URL, trsDesc.getUrl());
        assertEquals(TRS_LABEL, trsDesc.getLabel());
        assertEquals(MAX_THREADS_BASE, trsDesc.getMaxThreadsBase());
        assertEquals(MAX_THREADS_CHANGE_LOG, trsDesc.getMaxThreadsChangeLog());
        
        Map<String,String> oauthProps = trsDesc.getOAuthProperties();
        // Comparing sizes first makes any extra key in the result fail the test; the loop then
        // checks each expected value.
        assertEquals(OAUTH_PROPS.size(), oauthProps.size());
        for (String key : OAUTH_PROPS.keySet()) {
        	assertEquals(OAUTH_PROPS.get(key), oauthProps.get(key));
        }
        
        // getRefreshRate returns a Long, so the int constant is boxed as a Long; an Integer 10
        // would not equal a Long 10 under assertEquals(Object, Object).
        assertEquals(new Long(REFRESH_RATE), trsDesc.getRefreshRate());
        assertEquals(REWRITE_PATTERN, trsDesc.getRewritePattern());
       
        // Only the number of retry parameters is compared, not their keys or values.
        assertEquals(RETRY_PARAMS.size(), trsDesc.getRetryParams().size());
    }

}
