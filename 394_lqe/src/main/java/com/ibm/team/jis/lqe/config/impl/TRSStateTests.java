/*
 * Tests that a TRS state survives creation and reloading through TRSState.instance. The reload is
 * checked with the in-memory instance map purged, and with the hash or blob cache emptied.
 * createTestTrsState sets flags, the last processed entry and a requested operation on a
 * TRSStateEntity, and passes it to TRSState.create with the TRS URL. It then attaches the
 * non-member, delete and indexing errors and the member and skipped resource errors to the
 * returned state. validateTrsState compares every one of these against the static constants, so
 * anything set after create must also be visible after a reload.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.entities.OperationEntity;
import com.ibm.team.jis.lqe.config.entities.TRSStateEntity;
import com.ibm.team.jis.lqe.espresso.trsparser.ChangeLogEntry;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TRSStateTests extends AbstractConfigTest {
    private static final String TRS_URL = "https://test.server.example:9443/test-app/trs";

    private static final String TRS_BASE = "https://test.server.example:9443/test-app/trs-base";
    private static final String TRS_CHANGE_LOG = "https://test.server.example:9443/test-app/trs-change-log";
    /**
     * Both non-member errors carry a URL and status 401, so URL, code and description all get
     * checked after the round trip.
     */
    private static final IResourceError BASE_NON_MEMBER_ERROR = new BasicResourceError(TRS_BASE, 401,
            "Base non-member error");
    private static final IResourceError CHANGE_LOG_NON_MEMBER_ERROR = new BasicResourceError(TRS_CHANGE_LOG, 401,
            "Change log non-member error");
    /**
     * These two errors have null URL and null status, so the round trip must keep null fields
     * rather than reject or replace them.
     */
    private static final IResourceError DELETE_PROCESSING_ERROR = new BasicResourceError(null, null, "Delete processing error");
    private static final IResourceError INDEXING_ERROR = new BasicResourceError(null, null, "Indexing error");
    /**
     * The shared EMPTY_LOG_ENTRY is used as the last processed entry, and validation compares it
     * with assertEquals.
     */
    private static final ChangeLogEntry LAST_PROCESSED = ChangeLogEntry.EMPTY_LOG_ENTRY;
    private static final boolean IS_PAUSED = true;
    private static final boolean IS_INITIAL_INDEXING_REQUIRED = true;
    private static final boolean IS_CHANGE_LOG_IN_PROGRESS = true;

    /**
     * The schedule time is read once, when the class loads, so create and validate see the same
     * millisecond value.
     */
    private static final long REQUESTED_OP_SCHEDULE = System.currentTimeMillis();
    private static final String REQUESTED_OP_STATUS = "SCHEDULED";
    private static final String REQUESTED_OP_TASK = "DELETE";
    private static final String REQUESTED_OP_TYPE = "INITIAL_INDEXING";

    /**
     * Both maps are keyed by the same URL each error holds, because validation looks up the
     * state's maps by these keys.
     */
    private static final Map<String, IResourceError> MEMBER_ERRORS = new HashMap<String, IResourceError>();
    private static final Map<String, IResourceError> SKIPPED = new HashMap<String, IResourceError>();

    static {
        MEMBER_ERRORS.put("https://test.server.example:9443/test-app/resource1",
                new BasicResourceError("https://test.server.example:9443/test-app/resource1", 500, "Internal Server Error 1"));
        MEMBER_ERRORS.put("https://test.server.example:9443/test-app/resource2",
                new BasicResourceError("https://test.server.example:9443/test-app/resource2", 500, "Internal Server Error 2"));
        MEMBER_ERRORS.put("https://test.server.example:9443/test-app/resource3",
                new BasicResourceError("https://test.server.example:9443/test-app/resource3", 500, "Internal Server Error 3"));
        // The skipped resources use 404 and 410 codes; two share 404 but have different URLs, so
        // they stay separate entries.
        SKIPPED.put("https://test.server.example:9443/test-app/resource4", new BasicResourceError(
                "https://test.server.example:9443/test-app/resource4", 404, "Not Found 4"));
        SKIPPED.put("https://test.server.example:9443/test-app/resource5", new BasicResourceError(
                "https://test.server.example:9443/test-app/resource5", 410, "Gone 5"));
        SKIPPED.put("https://test.server.example:9443/test-app/resource6", new BasicResourceError(
                "https://test.server.example:9443/test-app/resource6", 404, "Not Found 6"));
    }

    @Test
    public void testCreateTrsState() {
        validateTrsState(createTestTrsState());
    }

    @Test
    public void testTrsStateInstanceInMemory() throws Exception {
        createTestTrsState();
        validateTrsState(TRSState.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testTrsStateInstanceInCache() throws Exception {
        createTestTrsState();
        // Purging the instance map makes instance rebuild the state rather than return the object
        // made by create.
        TRSState.purgeInstanceMap();
        validateTrsState(TRSState.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testTrsStateInstanceNotInHashCache() throws Exception {
        createTestTrsState();
        TRSState.purgeInstanceMap();
        // With the instance map and hash cache both cleared, the full state, including errors
        // added after create, must still load.
        hashCache.removeAll();
        validateTrsState(TRSState.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }

    @Test
    public void testTrsStateInstanceNotInBlobCache() throws Exception {
        createTestTrsState();
        TRSState.purgeInstanceMap();
        // Same as the hash-cache case, but only the blob cache is emptied.
        blobCache.removeAll();
        validateTrsState(TRSState.instance(TRS_URL, dbconfig, hashCache, blobCache));
    }

    private TRSState createTestTrsState() {
        TRSStateEntity trsState = new TRSStateEntity();
        trsState.setLastProcessed(LAST_PROCESSED);
        trsState.setChangeLogProcessingInProgress(IS_CHANGE_LOG_IN_PROGRESS);
        trsState.setInitialIndexingRequired(IS_INITIAL_INDEXING_REQUIRED);
        trsState.setPaused(IS_PAUSED);
        // The operation is built with the entity as its owner; the arguments run type, status,
        // scheduled time, then task.
        trsState.setRequestedOperation(new OperationEntity(trsState, REQUESTED_OP_TYPE, REQUESTED_OP_STATUS,
                        REQUESTED_OP_SCHEDULE, REQUESTED_OP_TASK));

        // The URL is passed apart from the entity, which has none set here; the instance tests
        // look the state up by this same URL.
        TRSState result = TRSState.create(TRS_URL, trsState, dbconfig, 
                                                hashCache, blobCache);

        // Fresh error objects copied from the constants are stored, so validation checks field
        // values through assertResourceErrorsEqual, not object identity.
        result.setBaseNonMemberError(new BasicResourceError(BASE_NON_MEMBER_ERROR.getUrl(), BASE_NON_MEMBER_ERROR
                .getStatusCode(), BASE_NON_MEMBER_ERROR.getDescription()));
        result.setChangeLogNonMemberError(new BasicResourceError(CHANGE_LOG_NON_MEMBER_ERROR.getUrl(),
                CHANGE_LOG_NON_MEMBER_ERROR.getStatusCode(), CHANGE_LOG_NON_MEMBER_ERROR.getDescription()));
        result.setDeleteProcessingError(new BasicResourceError(DELETE_PROCESSING_ERROR.getUrl(), DELETE_PROCESSING_ERROR
                .getStatusCode(), DELETE_PROCESSING_ERROR.getDescription()));
        result.setIndexingError(new BasicResourceError(INDEXING_ERROR.getUrl(), 
                INDEXING_ERROR.getStatusCode(), INDEXING_ERROR.getDescription()));

        // Each member error is added one by one; validation expects getMemberErrors to hold them
        // keyed by their URL.
        for (String key : MEMBER_ERRORS.keySet()) {
            result.addMemberError(new BasicResourceError(MEMBER_ERRORS.get(key).getUrl(), 
                    MEMBER_ERRORS.get(key).getStatusCode(), MEMBER_ERRORS.get(key).getDescription()));
        }
        // Skipped resources are added the same way and are later looked up by URL in
        // getSkippedResources.
        for (String key : SKIPPED.keySet()) {
            result.addSkippedResource(new BasicResourceError(SKIPPED.get(key).getUrl(), 
                    SKIPPED.get(key).getStatusCode(), SKIPPED.get(key).getDescription()));
        }

        return result;
    }

    private void validateTrsState(TRSState trsState) {
        assertResourceErrorsEqual(BASE_NON_MEMBER_ERROR, trsState.getBaseNonMemberError());
        assertResourceErrorsEqual(CHANGE_LOG_NON_MEMBER_ERROR, trsState.getChangeLogNonMemberError());
        assertResourceErrorsEqual(DELETE_PROCESSING_ERROR, trsState.getDeleteProcessingError());
        assertResourceErrorsEqual(INDEXING_ERROR, trsState.getIndexingError());

        assertEquals(LAST_PROCESSED, trsState.getLastProcessed());
        assertEquals(IS_CHANGE_LOG_IN_PROGRESS, trsState.isChangeLogProcessingInProgress());
        assertEquals(IS_INITIAL_INDEXING_REQUIRED, trsState.isInitialIndexingRequired());
        assertEquals(IS_PAUSED, trsState.isPaused());

        Map<String, IResourceError> memberErrors = trsState.getMemberErrors();
        // Matching sizes plus a containsKey check on each key means the state holds exactly these
        // URLs and no others.
        assertEquals(MEMBER_ERRORS.size(), memberErrors.size());
        for (String key : MEMBER_ERRORS.keySet()) {
            assertTrue(memberErrors.containsKey(key));
            assertResourceErrorsEqual(MEMBER_ERRORS.get(key), memberErrors.get(key));
        }

        // getScheduledTime returns a boxed number; longValue unboxes it so the long overload of
        // assertEquals is used.
        assertEquals(REQUESTED_OP_SCHEDULE, trsState.getRequestedOperation().getScheduledTime().longValue());
        assertEquals(REQUESTED_OP_STATUS, trsState.getRequestedOperation().getOperationStatus());
        assertEquals(REQUESTED_OP_TASK, trsState.getRequestedOperation().getTaskInProgress());
        assertEquals(REQUESTED_OP_TYPE, trsState.getRequestedOperation().getOperationType());

        Map<String, IResourceError> skipped = trsState.getSkippedResources();
        // Skipped resources are checked the same way as member errors: same count, every URL
        // present, fields equal.
        assertEquals(SKIPPED.size(), skipped.size());
        for (String key : SKIPPED.keySet()) {
            assertTrue(skipped.containsKey(key));
            assertResourceErrorsEqual(SKIPPED.get(key), skipped.get(key));
        }
    }
}
