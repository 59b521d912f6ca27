/*
 * Checks that a DataSources object reports every stored TRS description paired with its TRS state.
 * This holds whether the object is built before the records are written, after them, or after both
 * caches have been emptied. Each test writes two fixtures through createTestTrs1 and
 * createTestTrs2, which store a description and then a state under the same URL. It then reads
 * getDataSources, matches each key by URL, and passes the pair to validate1 or validate2 to
 * compare every field with the constants. The dbconfig, hashCache and blobCache handles come from
 * AbstractConfigTest and are shared by DataSources, TRSDescription and TRSState in every test.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.entities.OperationEntity;
import com.ibm.team.jis.lqe.config.entities.TRSDescriptionEntity;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * The three tests share the fixture builders and validators and differ only in when DataSources is
 * constructed relative to the writes and the cache clearing.
 */
public class DataSourcesTests extends AbstractConfigTest {

    /**
     * DataSources is constructed before any records exist, so the two entries must still appear
     * when getDataSources is called later; a map captured once at construction would hold zero
     * entries and fail the size check.
     */
    @Test
    public void testDataSourcesBefore() throws IOException {

        IDataSources ds = new DataSources(dbconfig, hashCache, blobCache);

        // Add a couple of TRS entries
        createTestTrs1();
        createTestTrs2();

        // Exactly two entries are expected, one per fixture; a leftover record from another test
        // or a duplicated pair would change the count.
        Map<ITRSDescription, ITRSState> dataSources = ds.getDataSources();
        Assert.assertEquals(2, dataSources.size());

        // Map order is not relied on: each key is routed by its URL, and any URL other than the
        // two fixture URLs fails the test at once.
        for (ITRSDescription key : dataSources.keySet()) {
            if ("https://test.example:9443/test-app/trs".equals(key.getUrl())) {
                validate1(key, dataSources.get(key));
            }
            else if ("https://test.example:9443/test-app2/trs".equals(key.getUrl())) {
                validate2(key, dataSources.get(key));
            }
            else {
                Assert.fail("Unexpected TRS description");  // throws AssertionError
            }
        }

    }

    /**
     * Same checks as testDataSourcesBefore, but the records already exist when DataSources is
     * constructed.
     */
    @Test
    public void testDataSourcesAfter() throws IOException {

        // Add a couple of TRS entries
        createTestTrs1();
        createTestTrs2();

        // Built only after both fixtures are written, so whatever DataSources reads at
        // construction already includes both entries.
        IDataSources ds = new DataSources(dbconfig, hashCache, blobCache);

        Map<ITRSDescription, ITRSState> dataSources = ds.getDataSources();
        Assert.assertEquals(2, dataSources.size());

        for (ITRSDescription key : dataSources.keySet()) {
            if ("https://test.example:9443/test-app/trs".equals(key.getUrl())) {
                validate1(key, dataSources.get(key));
            }
            else if ("https://test.example:9443/test-app2/trs".equals(key.getUrl())) {
                validate2(key, dataSources.get(key));
            }
            else {
                Assert.fail("Unexpected TRS description");  // throws AssertionError
            }
        }

    }

    /**
     * Same fixtures, but hashCache and blobCache are emptied before DataSources is created, so the
     * two entries must be obtained with nothing left in either cache.
     */
    @Test
    public void testDataSourcesCleared() throws IOException {

        // Add a couple of TRS entries
        createTestTrs1();
        createTestTrs2();

        // Both caches are cleared; clearing only one would leave the other able to supply the
        // entries and would weaken the test.
        hashCache.removeAll();
        blobCache.removeAll();

        IDataSources ds = new DataSources(dbconfig, hashCache, blobCache);

        Map<ITRSDescription, ITRSState> dataSources = ds.getDataSources();
        // The count is still two after the caches were cleared, so the records have to come from
        // what dbconfig holds.
        Assert.assertEquals(2, dataSources.size());

        for (ITRSDescription key : dataSources.keySet()) {
            if ("https://test.example:9443/test-app/trs".equals(key.getUrl())) {
                validate1(key, dataSources.get(key));
            }
            else if ("https://test.example:9443/test-app2/trs".equals(key.getUrl())) {
                validate2(key, dataSources.get(key));
            }
            else {
                Assert.fail("Unexpected TRS description");  // throws AssertionError
            }
        }

    }

    /**
     * Description settings shared by both fixtures; REFRESH_RATE is cast to long when stored and
     * compared as a Long when read back.
     */
    private static final int REFRESH_RATE = 10;
    private static final int MAX_THREADS_CHANGE_LOG = 2;
    private static final int MAX_THREADS_BASE = 4;

    /**
     * The URL is the key that joins a description to its state and that the test loops use to pick
     * validate1.
     */
    private static final String TRS_URL = "https://test.example:9443/test-app/trs";
    private static final String TRS_LABEL = "A Test TRS";

    /**
     * Second fixture; its URL and label differ from the first, so the two entries can be told
     * apart in the map.
     */
    private static final String TRS_URL2 = "https://test.example:9443/test-app2/trs";
    private static final String TRS_LABEL2 = "Another Test TRS";

    /**
     * Six OAuth entries given to both descriptions; the validators compare the size and then each
     * key, so an extra or missing entry fails.
     */
    private static final Map<String, String> OAUTH_PROPS = new HashMap<String, String>();
    static {
        OAUTH_PROPS.put("key", "oauthkey");
        OAUTH_PROPS.put("secret", "oauthsecret");
        OAUTH_PROPS.put("request-token-url", "https://test.example:9443/test-app/oauth-request-token");
        OAUTH_PROPS.put("user-authorization-url", "https://test.example:9443/test-app/oauth-authorize");
        OAUTH_PROPS.put("access-token-url", "https://test.example:9443/test-app/oauth-access-token");
        OAUTH_PROPS.put("domains", "https://test.example:9443/test-app");
    };

    /**
     * The {0} placeholder is stored and compared as literal text; no substitution is done here.
     */
    private static final String REWRITE_PATTERN = "https://test.example:9443/jts/jauth-proxy?url={0}";

    private static final String TRS_BASE = "https://test.example:9443/test-app/trs-base";
    private static final String TRS_CHANGE_LOG = "https://test.example:9443/test-app/trs-change-log";

    /**
     * Both non-member errors carry a URL and status 401, while the next two leave URL and status
     * null, so null fields are round-tripped as well.
     */
    private static final IResourceError BASE_NON_MEMBER_ERROR = new BasicResourceError(TRS_BASE, 401, "Base non-member error");
    private static final IResourceError CHANGE_LOG_NON_MEMBER_ERROR = new BasicResourceError(TRS_CHANGE_LOG, 401, "Change log non-member error");
    private static final IResourceError DELETE_PROCESSING_ERROR = new BasicResourceError(null, null, "Delete processing error");
    private static final IResourceError INDEXING_ERROR = new BasicResourceError(null, null, "Indexing error");

    /**
     * Compared with assertEquals, so the stored last-processed entry must be equal to this shared
     * empty entry when read back.
     */
    private static final ChangeLogEntry LAST_PROCESSED = ChangeLogEntry.EMPTY_LOG_ENTRY;

    /**
     * All three flags are true, so a state that came back with any flag false would fail the
     * validators.
     */
    private static final boolean IS_PAUSED = true;
    private static final boolean IS_INITIAL_INDEXING_REQUIRED = true;
    private static final boolean IS_CHANGE_LOG_IN_PROGRESS = true;

    /**
     * Evaluated once when the class loads, so both states and both validators see the same
     * timestamp in milliseconds.
     */
    private static final long REQUESTED_OP_SCHEDULE = System.currentTimeMillis();
    private static final String REQUESTED_OP_STATUS = "SCHEDULED";
    private static final String REQUESTED_OP_TASK = "DELETE";
    private static final String REQUESTED_OP_TYPE = "INITIAL_INDEXING";

    /**
     * Expected member errors and skipped resources are keyed by resource URL, and each error's own
     * URL matches its key.
     */
    private static final Map<String, IResourceError> MEMBER_ERRORS = new HashMap<String, IResourceError>();
    private static final Map<String, IResourceError> SKIPPED = new HashMap<String, IResourceError>();

    /**
     * Second set under the test-app2 path, so the two states share no keys and a mix-up between
     * them fails the containsKey checks.
     */
    private static final Map<String, IResourceError> MEMBER_ERRORS2 = new HashMap<String, IResourceError>();
    private static final Map<String, IResourceError> SKIPPED2 = new HashMap<String, IResourceError>();
    static {
        // Three member errors, all status 500, with different URLs and descriptions.
        MEMBER_ERRORS.put("https://test.example:9443/test-app/resource1", new BasicResourceError("https://test.example:9443/test-app/resource1", 500, "Internal Server Error 1"));
        MEMBER_ERRORS.put("https://test.example:9443/test-app/resource2", new BasicResourceError("https://test.example:9443/test-app/resource2", 500, "Internal Server Error 2"));
        MEMBER_ERRORS.put("https://test.example:9443/test-app/resource3", new BasicResourceError("https://test.example:9443/test-app/resource3", 500, "Internal Server Error 3"));
        // Three skipped resources with status 404, 410 and 404; only the URL keys make them
        // distinct.
        SKIPPED.put("https://test.example:9443/test-app/resource4", new BasicResourceError("https://test.example:9443/test-app/resource4", 404, "Not Found 4"));
        SKIPPED.put("https://test.example:9443/test-app/resource5", new BasicResourceError("https://test.example:9443/test-app/resource5", 410, "Gone 5"));
        SKIPPED.put("https://test.example:9443/test-app/resource6", new BasicResourceError("https://test.example:9443/test-app/resource6", 404, "Not Found 6"));

        // Same statuses and descriptions as the first set, differing only in URL.
        MEMBER_ERRORS2.put("https://test.example:9443/test-app2/resource1", new BasicResourceError("https://test.example:9443/test-app2/resource1", 500, "Internal Server Error 1"));
        MEMBER_ERRORS2.put("https://test.example:9443/test-app2/resource2", new BasicResourceError("https://test.example:9443/test-app2/resource2", 500, "Internal Server Error 2"));
        MEMBER_ERRORS2.put("https://test.example:9443/test-app2/resource3", new BasicResourceError("https://test.example:9443/test-app2/resource3", 500, "Internal Server Error 3"));
        SKIPPED2.put("https://test.example:9443/test-app2/resource4", new BasicResourceError("https://test.example:9443/test-app2/resource4", 404, "Not Found 4"));
        SKIPPED2.put("https://test.example:9443/test-app2/resource5", new BasicResourceError("https://test.example:9443/test-app2/resource5", 410, "Gone 5"));
        SKIPPED2.put("https://test.example:9443/test-app2/resource6", new BasicResourceError("https://test.example:9443/test-app2/resource6", 404, "Not Found 6"));
    }

    /**
     * Stores the first description and then its state; both use TRS_URL, which is what lets
     * getDataSources return them as one pair.
     */
    private void createTestTrs1() {
        TRSDescriptionEntity entity = new TRSDescriptionEntity();
        entity.setUrl(TRS_URL);
        entity.setLabel(TRS_LABEL);
        entity.setMaxThreadsBase(MAX_THREADS_BASE);
        entity.setMaxThreadsChangeLog(MAX_THREADS_CHANGE_LOG);
        entity.setOAuthProperties(OAUTH_PROPS);
        // The setter takes a long, so the int constant is widened here; the validators read it
        // back as a Long.
        entity.setRefreshRate((long)REFRESH_RATE);
        entity.setRewritePattern(REWRITE_PATTERN);
        // Writes the description through the shared database and caches; the returned object is
        // not needed because the tests read everything back through DataSources.
        TRSDescription.create(entity, dbconfig, hashCache, blobCache);
        createState1();
    }

    /**
     * Same as createTestTrs1 except for the URL, the label and the state built by createState2.
     */
    private void createTestTrs2() {
        TRSDescriptionEntity entity = new TRSDescriptionEntity();
        entity.setUrl(TRS_URL2);
        entity.setLabel(TRS_LABEL2);
        entity.setMaxThreadsBase(MAX_THREADS_BASE);
        entity.setMaxThreadsChangeLog(MAX_THREADS_CHANGE_LOG);
        entity.setOAuthProperties(OAUTH_PROPS);
        entity.setRefreshRate((long)REFRESH_RATE);
        entity.setRewritePattern(REWRITE_PATTERN);
        TRSDescription.create(entity, dbconfig, hashCache, blobCache);
        createState2();
    }

    /**
     * Builds the entity for the first state, stores it under TRS_URL, and then attaches the errors
     * through the returned TRSState.
     */
    private void createState1() {
        // Create a TRS state
        TRSStateEntity stateEntity = new TRSStateEntity();
        stateEntity.setLastProcessed(LAST_PROCESSED);
        stateEntity.setChangeLogProcessingInProgress(IS_CHANGE_LOG_IN_PROGRESS);
        stateEntity.setInitialIndexingRequired(IS_INITIAL_INDEXING_REQUIRED);
        stateEntity.setPaused(IS_PAUSED);
        // The operation receives its owning state entity as the first argument, followed by the
        // type, status, schedule and task in that order; the validators read each value back
        // through getRequestedOperation.
        stateEntity.setRequestedOperation(new OperationEntity(stateEntity, REQUESTED_OP_TYPE, REQUESTED_OP_STATUS,
                                                              REQUESTED_OP_SCHEDULE, REQUESTED_OP_TASK));

        // The errors are added only after create returns, so the reads in the validators cover
        // values set on an existing state as well as the values in the entity.
        TRSState state = TRSState.create(TRS_URL, stateEntity, dbconfig, hashCache, blobCache);

        // Add the errors
        state.setBaseNonMemberError(new BasicResourceError(BASE_NON_MEMBER_ERROR.getUrl(),
                                                           BASE_NON_MEMBER_ERROR.getStatusCode(),
                                                           BASE_NON_MEMBER_ERROR.getDescription()));
        // Each error is a new BasicResourceError copied from a constant, so the validators compare
        // by content with assertResourceErrorsEqual rather than by identity.
        state.setChangeLogNonMemberError(new BasicResourceError(CHANGE_LOG_NON_MEMBER_ERROR.getUrl(),
                                                                CHANGE_LOG_NON_MEMBER_ERROR.getStatusCode(),
                                                                CHANGE_LOG_NON_MEMBER_ERROR.getDescription()));
        state.setDeleteProcessingError(new BasicResourceError(DELETE_PROCESSING_ERROR.getUrl(),
                                                              DELETE_PROCESSING_ERROR.getStatusCode(),
                                                              DELETE_PROCESSING_ERROR.getDescription()));
        state.setIndexingError(new BasicResourceError(INDEXING_ERROR.getUrl(),
                                                      INDEXING_ERROR.getStatusCode(),
                                                      INDEXING_ERROR.getDescription()));
        // addMemberError receives only the error, yet validate1 looks each one up by the map key;
        // this passes only if the state keys member errors by the error's URL, such as resource1
        // through resource3.
        for (String key : MEMBER_ERRORS.keySet()) {
            state.addMemberError(new BasicResourceError(MEMBER_ERRORS.get(key).getUrl(),
                                                        MEMBER_ERRORS.get(key).getStatusCode(),
                                                        MEMBER_ERRORS.get(key).getDescription()));
        }
        // Skipped resources are added one at a time in the same way and must come back keyed by
        // their URLs, three entries in all.
        for (String key : SKIPPED.keySet()) {
            state.addSkippedResource(new BasicResourceError(SKIPPED.get(key).getUrl(),
                                                            SKIPPED.get(key).getStatusCode(),
                                                            SKIPPED.get(key).getDescription()));
        }
    }

    /**
     * Mirror of createState1 for TRS_URL2, using MEMBER_ERRORS2 and SKIPPED2 so that the expected
     * values differ.
     */
    private void createState2() {
        // Create a TRS state
        TRSStateEntity stateEntity = new TRSStateEntity();
        stateEntity.setLastProcessed(LAST_PROCESSED);
        stateEntity.setChangeLogProcessingInProgress(IS_CHANGE_LOG_IN_PROGRESS);
        stateEntity.setInitialIndexingRequired(IS_INITIAL_INDEXING_REQUIRED);
        stateEntity.setPaused(IS_PAUSED);
        stateEntity.setRequestedOperation(new OperationEntity(stateEntity, REQUESTED_OP_TYPE, REQUESTED_OP_STATUS,
                                                              REQUESTED_OP_SCHEDULE, REQUESTED_OP_TASK));

        // Stored under the second URL; storing under TRS_URL would leave the second description
        // without a matching state.
        TRSState state = TRSState.create(TRS_URL2, stateEntity, dbconfig, hashCache, blobCache);

        // Add the errors
        state.setBaseNonMemberError(new BasicResourceError(BASE_NON_MEMBER_ERROR.getUrl(),
                                                           BASE_NON_MEMBER_ERROR.getStatusCode(),
                                                           BASE_NON_MEMBER_ERROR.getDescription()));
        state.setChangeLogNonMemberError(new BasicResourceError(CHANGE_LOG_NON_MEMBER_ERROR.getUrl(),
                                                                CHANGE_LOG_NON_MEMBER_ERROR.getStatusCode(),
                                                                CHANGE_LOG_NON_MEMBER_ERROR.getDescription()));
        state.setDeleteProcessingError(new BasicResourceError(DELETE_PROCESSING_ERROR.getUrl(),
                                                              DELETE_PROCESSING_ERROR.getStatusCode(),
                                                              DELETE_PROCESSING_ERROR.getDescription()));
        state.setIndexingError(new BasicResourceError(INDEXING_ERROR.getUrl(),
                                                      INDEXING_ERROR.getStatusCode(),
                                                      INDEXING_ERROR.getDescription()));
        // The keys come from test-app2 resource URLs, so validate2 finds them and validate1
        // cannot.
        for (String key : MEMBER_ERRORS2.keySet()) {
            state.addMemberError(new BasicResourceError(MEMBER_ERRORS2.get(key).getUrl(),
                                                        MEMBER_ERRORS2.get(key).getStatusCode(),
                                                        MEMBER_ERRORS2.get(key).getDescription()));
        }
        for (String key : SKIPPED2.keySet()) {
            state.addSkippedResource(new BasicResourceError(SKIPPED2.get(key).getUrl(),
                                                            SKIPPED2.get(key).getStatusCode(),
                                                            SKIPPED2.get(key).getDescription()));
        }
    }

    /**
     * Compares every description field, every state field and the requested operation of the first
     * fixture with the constants used to build it.
     */
    private void validate1(ITRSDescription trsDesc, ITRSState trsState) {
        Assert.assertEquals(TRS_URL, trsDesc.getUrl());
        Assert.assertEquals(TRS_LABEL, trsDesc.getLabel());
        // The expected value is cast to long so that it is compared as a long with the thread
        // count that was read back.
        Assert.assertEquals((long)MAX_THREADS_BASE, trsDesc.getMaxThreadsBase());
        Assert.assertEquals((long)MAX_THREADS_CHANGE_LOG, trsDesc.getMaxThreadsChangeLog());

        // Checks the size first, then each key, so both missing and extra OAuth entries are
        // caught.
        Map<String, String> oauth = trsDesc.getOAuthProperties();
        Assert.assertEquals(OAUTH_PROPS.size(), oauth.size());
        for (String key : OAUTH_PROPS.keySet()) {
            Assert.assertEquals(OAUTH_PROPS.get(key), oauth.get(key));
        }

        // The refresh rate is compared as a boxed Long, so the expected int is boxed to the same
        // type to make equals succeed.
        Assert.assertEquals(new Long(REFRESH_RATE), trsDesc.getRefreshRate());
        Assert.assertEquals(REWRITE_PATTERN, trsDesc.getRewritePattern());

        // Singular errors go through assertResourceErrorsEqual, which also covers the two errors
        // whose URL and status are null.
        assertResourceErrorsEqual(BASE_NON_MEMBER_ERROR, trsState.getBaseNonMemberError());
        assertResourceErrorsEqual(CHANGE_LOG_NON_MEMBER_ERROR, trsState.getChangeLogNonMemberError());
        assertResourceErrorsEqual(DELETE_PROCESSING_ERROR, trsState.getDeleteProcessingError());
        assertResourceErrorsEqual(INDEXING_ERROR, trsState.getIndexingError());
        Assert.assertEquals(LAST_PROCESSED, trsState.getLastProcessed());
        Assert.assertEquals(IS_CHANGE_LOG_IN_PROGRESS, trsState.isChangeLogProcessingInProgress());
        Assert.assertEquals(IS_INITIAL_INDEXING_REQUIRED, trsState.isInitialIndexingRequired());
        Assert.assertEquals(IS_PAUSED, trsState.isPaused());

        // The equal size plus containsKey for every expected key means the returned map holds
        // exactly the expected URLs, no more.
        Map<String, IResourceError> memberErrors = trsState.getMemberErrors();
        Assert.assertEquals(MEMBER_ERRORS.size(), memberErrors.size());
        for (String key : MEMBER_ERRORS.keySet()) {
            Assert.assertTrue(memberErrors.containsKey(key));
            assertResourceErrorsEqual(MEMBER_ERRORS.get(key), memberErrors.get(key));
        }

        // getScheduledTime returns a boxed value, so it is unboxed with longValue before being
        // compared with the class-load timestamp.
        Assert.assertEquals(REQUESTED_OP_SCHEDULE, trsState.getRequestedOperation().getScheduledTime().longValue());
        Assert.assertEquals(REQUESTED_OP_STATUS, trsState.getRequestedOperation().getOperationStatus());
        Assert.assertEquals(REQUESTED_OP_TASK, trsState.getRequestedOperation().getTaskInProgress());
        Assert.assertEquals(REQUESTED_OP_TYPE, trsState.getRequestedOperation().getOperationType());

        // Skipped resources are checked the same way as member errors: first the count of three,
        // then each URL and its error.
        Map<String, IResourceError> skipped = trsState.getSkippedResources();
        Assert.assertEquals(SKIPPED.size(), skipped.size());
        for (String key : SKIPPED.keySet()) {
            Assert.assertTrue(skipped.containsKey(key));
            assertResourceErrorsEqual(SKIPPED.get(key), skipped.get(key));
        }
    }

    /**
     * Mirror of validate1 for the second fixture, checked against TRS_URL2, TRS_LABEL2 and the
     * second error maps.
     */
    private void validate2(ITRSDescription trsDesc, ITRSState trsState) {
        Assert.assertEquals(TRS_URL2, trsDesc.getUrl());
        Assert.assertEquals(TRS_LABEL2, trsDesc.getLabel());
        Assert.assertEquals((long)MAX_THREADS_BASE, trsDesc.getMaxThreadsBase());
        Assert.assertEquals((long)MAX_THREADS_CHANGE_LOG, trsDesc.getMaxThreadsChangeLog());

        Map<String, String> oauth = trsDesc.getOAuthProperties();
        Assert.assertEquals(OAUTH_PROPS.size(), oauth.size());
        for (String key : OAUTH_PROPS.keySet()) {
            Assert.assertEquals(OAUTH_PROPS.get(key), oauth.get(key));
        }

        Assert.assertEquals(new Long(REFRESH_RATE), trsDesc.getRefreshRate());
        Assert.assertEquals(REWRITE_PATTERN, trsDesc.getRewritePattern());

        assertResourceErrorsEqual(BASE_NON_MEMBER_ERROR, trsState.getBaseNonMemberError());
        assertResourceErrorsEqual(CHANGE_LOG_NON_MEMBER_ERROR, trsState.getChangeLogNonMemberError());
        assertResourceErrorsEqual(DELETE_PROCESSING_ERROR, trsState.getDeleteProcessingError());
        assertResourceErrorsEqual(INDEXING_ERROR, trsState.getIndexingError());
        Assert.assertEquals(LAST_PROCESSED, trsState.getLastProcessed());
        Assert.assertEquals(IS_CHANGE_LOG_IN_PROGRESS, trsState.isChangeLogProcessingInProgress());
        Assert.assertEquals(IS_INITIAL_INDEXING_REQUIRED, trsState.isInitialIndexingRequired());
        Assert.assertEquals(IS_PAUSED, trsState.isPaused());

        Map<String, IResourceError> memberErrors = trsState.getMemberErrors();
        // The count and keys are taken from MEMBER_ERRORS2; test-app resource URLs appearing here
        // would fail the containsKey checks.
        Assert.assertEquals(MEMBER_ERRORS2.size(), memberErrors.size());
        for (String key : MEMBER_ERRORS2.keySet()) {
            Assert.assertTrue(memberErrors.containsKey(key));
            assertResourceErrorsEqual(MEMBER_ERRORS2.get(key), memberErrors.get(key));
        }

        // Both states were built from the same operation constants, so the expected values match
        // those in validate1.
        Assert.assertEquals(REQUESTED_OP_SCHEDULE, trsState.getRequestedOperation().getScheduledTime().longValue());
        Assert.assertEquals(REQUESTED_OP_STATUS, trsState.getRequestedOperation().getOperationStatus());
        Assert.assertEquals(REQUESTED_OP_TASK, trsState.getRequestedOperation().getTaskInProgress());
        Assert.assertEquals(REQUESTED_OP_TYPE, trsState.getRequestedOperation().getOperationType());

        Map<String, IResourceError> skipped = trsState.getSkippedResources();
        Assert.assertEquals(SKIPPED2.size(), skipped.size());
        for (String key : SKIPPED2.keySet()) {
            Assert.assertTrue(skipped.containsKey(key));
            assertResourceErrorsEqual(SKIPPED2.get(key), skipped.get(key));
        }
    }

}
