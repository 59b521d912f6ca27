/*
 * Measures delivery-service operations in repeated timed loops, building components, streams,
 * change sets and deliver sessions through inherited helpers and logging totals and averages.
 * setUp first checks log levels, because debug output would distort timings and results are
 * reported at INFO. Each test creates its own sessions and deletes them in a finally block, so a
 * failed assertion or exception does not leave sessions behind. The two private timing helpers
 * wrap one session call in a loop. One returns the elapsed time and the other returns the last
 * result to the calling test.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.DeliveryService;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.DeliverSession;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.sdk.internal.FoundationVVCConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tests for IDeliveryService implementation operations.
 */
@Secure
public class DeliveryServicePerformanceTests extends AbstractDeliveryServiceTests {
    
    /**
     * Constructor.
     * 
     * @param name test method name
     */
    public DeliveryServicePerformanceTests(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        
        // Runs after the base setup so that the logging check happens before any test body starts
        // timing.
        checkLogging();
    }
    
    /** 
     * Check that expected logging configuration is in effect before running tests. 
     * For these tests we want to avoid debug logging which will noticeably distort
     * performance results.
     */
    private void checkLogging() {
        // The two service loggers only produce a warning and keep their level. The test's own
        // logger is raised to INFO instead, because every result line is written with info() and
        // would otherwise be dropped.
        if (Logger.getLogger(DeliveryService.class).isDebugEnabled()) {
            warn("DeliveryService debug logging seems to be enabled");
        }
        if (Logger.getLogger(FoundationVVCConfigurationManager.class).isDebugEnabled()) {
            warn("FoundationVVCConfigurationManager debug logging seems to be enabled");
        }
        if (!logger.isInfoEnabled()) {
            warn("Logger not enabled for INFO; changing logger level to %s", Level.INFO);
            logger.setLevel(Level.INFO);
        }
    }

    /**
     * Verify performance of IDeliveryService.getSession().
     * @throws Exception if an unexpected exception occurs
     */
    public void testGetSession() throws Exception {
        // n is the number of getSession calls per session and t is the wall-clock budget in
        // milliseconds, so the log line prints t / 1000L = 30.
        int n = 4;
        long t = 30 * 1000;  // 30 seconds
        
        info("%s calling getSession() %d times per session for %d sec. ...", getName(), n, t / 1000L);

        String component = createComponent("component");
        String stream = createRootStream(component, "stream1");
        // The change set sets foo to foo1 and bar to bar1, and every session in the test reuses
        // this one change.
        String change = updateConfiguration(stream, "change", false, false, null, 					 
            "foo", "foo1",
			"bar", "bar1"
        );

        // warm up
        timeGetSession(stream, change, n);

        // timed tests
        long totalTime = 0L;
        int sessionCount = 0;
        long start = System.currentTimeMillis();
        long deadline = start + t;
        // Loops until the deadline passes, so the session count depends on speed and the last
        // session may finish after the deadline. Only the interval measured inside timeGetSession
        // is added, so session creation and deletion are not counted.
        while (System.currentTimeMillis() < deadline) {
            totalTime += timeGetSession(stream, change, n);
            sessionCount++;
        }
        
        // report results
        info("  ran %d sessions, total time %d ms, average %f ms/session", 
            sessionCount, totalTime, (double)totalTime / (double)sessionCount);
        // With n = 4, 50 sessions totalling 200 ms report 4 ms per session and 200 ms / 200 calls
        // = 1 ms per call.
        info("  called getSession() %d times, average %f ms/call",
            sessionCount * n, (double)totalTime / (double)(sessionCount * n));
    }

    // Create a deliver session, time n calls of getSession() on it, then delete it
    private long timeGetSession(String stream, String change, int n) throws TeamRepositoryException {
        // Only the loop of n getSession calls is timed; creation and deletion fall outside the
        // interval. The result uses currentTimeMillis resolution, so very fast runs can return 0.
        long totalTime = 0L;
        String sessionId = createSession(DeliverSession.Type.deliver, change, stream, "session");
        try {
            long start = System.currentTimeMillis();
            for(int i = 0; i < n; ++i) {
                deliveryService.getSession(sessionId);
            }
            long end = System.currentTimeMillis();
            totalTime += end - start;
            return totalTime;
        } finally {
            // Deleting in finally removes the session even when a getSession call throws.
            deliveryService.deleteSession(sessionId);
        }
    }

    /**
     * Verify performance of delivering a change set to a stream via a deliver session.
     * @throws TeamRepositoryException if an unexpected exception occurs
     */
    public void testDeliverChangeSetToStream() throws TeamRepositoryException {
        int n = 4;
        long duration = 10 * 1000; // 10 seconds
        info("%s calling getSession() %d times per delivery for %d sec. ...", getName(), n, duration / 1000);
        
        String component = createComponent("component");
        String stream = createRootStream(component, "stream1");

        // commit one version of three concepts
        long totalDeliveryTime = 0;
        long totalCommitTime = 0;
        int commitCount = 0;
        // Each pass commits a fresh change set whose values carry the pass count, e.g. pass 3 sets
        // foo3, bar3 and baz3, so every delivery changes all three versions and assertVersions can
        // tell the deliveries apart.
        long deadline = System.currentTimeMillis() + duration;
        while(System.currentTimeMillis() < deadline) {
            String foov = "foo" + commitCount;
        	String barv = "bar" + commitCount;
        	String bazv = "baz" + commitCount;
                
            String change = updateConfiguration(stream, "change", false, false, null,  
        		"foo", foov,
        		"bar", barv,
        		"baz", bazv
            );

            String session = createSession(DeliverSession.Type.deliver, change, stream, "session");
            try {
                // Delivery time spans the n getSession calls plus the commit, while commit time
                // covers only commitSession, so totalDeliveryTime is never less than
                // totalCommitTime.
                long deliverStart = System.currentTimeMillis();
                for(int i = 0; i < n; ++i) {
                    deliveryService.getSession(session);
                }
                long commitStart = System.currentTimeMillis();
                String deliveredChange = deliveryService.commitSession(session, null);
                long commitEnd = System.currentTimeMillis();
                totalDeliveryTime += commitEnd - deliverStart;
                totalCommitTime += commitEnd - commitStart;
                ++commitCount;
                // The checks run after the timestamps are taken, so assertion cost stays out of
                // the measurements. commitSession must return the id of the change that was
                // delivered.
                assertEquals(change, deliveredChange);
                assertVersions(stream, "foo", foov, "bar", barv, "baz", bazv);
            } finally {
                deleteSession(session);
            }
        }
        
        // report results
        info("  %d deliveries, deliveries: %d ms, average %f ms, commits: %d ms, average %f ms", 
            commitCount, totalDeliveryTime, (double)totalDeliveryTime / commitCount,
            totalCommitTime, (double)totalCommitTime / commitCount);
    }


    /**
     * Verify performance of IDeliveryService.getSessionSelectedVersionInfos().
     * @throws TeamRepositoryException if an unexpected exception occurs
     */
    public void testGetSessionSelectedVersionInfos() throws TeamRepositoryException {
        String component = createComponent("component");
        String stream1 = createRootStream(component, "stream1");
        String stream2 = createRootStream(component, "stream2");
        
        long totalTime = 0L;
        
        int numIterations = 10;
        
        // Each of the ten iterations builds a new 100-concept change set on stream1 and a session
        // delivering stream1 to stream2. Only the single getSessionSelectedVersionInfos call is
        // timed.
        for (int j = 0; j < numIterations; j++) {
            // create change set with versions for 100 concepts
            List<String> cav = new ArrayList<String>();
            int k = 100;
            for (int i = 0; i < k; i++) {
                // Concept names embed the iteration and index, e.g. j = 3, i = 7 gives
                // "concept03.07", so each iteration adds new concepts. Version names repeat as
                // version0 to version99.
                String concept = String.format("concept%02d.%02d", j, i);
                String version = "version" + i;
                cav.add(concept);
                cav.add(version);
            }
            // cav alternates concept and version entries, which is the pair form
            // updateConfiguration takes as varargs.
            String change = updateConfiguration(stream1, "change", cav.toArray(new String[cav.size()]));
            
            // create a session to deliver this change
            String session = createSession(DeliverSession.Type.deliver, stream1, stream2, "session");
            
            try {
                // select the delivered change
                deliveryService.setSessionSelectedChangeSets(session, Collections.singletonList(change));

                // time getSessionSelectedVersionInfos()
                long start = System.nanoTime();
                
                // code under test
                deliveryService.getSessionSelectedVersionInfos(session);
                
                long end = System.nanoTime();
                
                totalTime += end - start;
                // The nanoTime difference divided by 1,000,000 is logged as whole milliseconds,
                // truncated.
                debug("iteration %d: %d ms", j, (end - start)/1000000);
            } finally {
                deleteSession(session);
            }
        }
        
        // Total nanoseconds / 10 / 1e6 gives the mean, e.g. 250,000,000 ns gives 25.0 ms. It is
        // logged at debug level only and nothing is asserted on it.
        double meanMillis = totalTime / (double)numIterations / 1000000;
        debug("mean: %f ms", meanMillis);
    }
    
    /**
     * Verify getSessionCommonAncestors()
     * @throws Exception
     */
    public void testGetSessionCommonAncestors() throws Exception {
        // depth 20 yields 19 levels of child streams on each side, v is the number of concepts,
        // and iterations is the number of timed calls.
        final int depth = 20;
        final int v = 100;
        final int iterations = 100;
        
        info("Starting test: %d depth, %d versions, %d iterations", depth, v, iterations);
        info("Creating configuration hierarchies and change sets");

        // create two hierarchy of change sets
        String component = createComponent("component");
        String root = createRootStream(component, "root");
        String stream1 = root;
        String stream2 = root;
        
        String [] cav = new String[2*v];
        Map<String, String> expected = new HashMap<String, String>();
        // i steps over pairs while j counts concepts, so cav[2j] is concept j and cav[2j+1] is its
        // version. The UUID makes each version unique, and expected keeps the root versions that
        // the test later requires as common ancestors.
        for (int i = 0, j = 0; i < cav.length; i+=2, ++j) {
            String concept = String.format("concept%d", j);
            String version = String.format("version%d_%s", j, UUID.generate().getUuidValue());
            cav[i] = concept;
            cav[i+1] = version;
            expected.put(concept, version);
        }
        // the root stream versions are the expected common ancestors
        updateConfiguration(root, "change0", cav);
        assertVersions(root, cav);
        
        String [] change = new String[depth-1];
        // Each pass branches both chains from a baseline of their current tip and commits new
        // versions of all v concepts in each child, so the two chains share only the root's
        // versions. Only the chain-1 change-set ids are kept, giving depth-1 = 19 entries.
        for (int i = 1; i < depth; i++) {
            
            String baseline1 = createBaseline(stream1, "baseline1");
            String child1 = createChildStream(baseline1, "child1");
            for (int j = 0; j < cav.length; j+=2) {
                cav[j+1] = String.format("version%d_%s", j/2, UUID.generate().getUuidValue());
            }
            String change1 = updateConfiguration(child1, "change1_"+i, cav);
            assertVersions(child1, cav);
            change[i-1] = change1;

            String baseline2 = createBaseline(stream2, "baseline2");
            String child2 = createChildStream(baseline2, "child2");
            for (int j = 0; j < cav.length; j+=2) {
                cav[j+1] = String.format("version%d_%s", j/2, UUID.generate().getUuidValue());
            }
            updateConfiguration(child2, "change2_"+i, cav);
            assertVersions(child2, cav);

            // Advancing both tips makes the next baseline come from the child just updated, which
            // deepens each chain by one level per pass.
            stream1 = child1;
            stream2 = child2;
        }
        
        // create a session
        String session = createSession(DeliverSession.Type.deliver, stream1, stream2, "session1");
        try {
            info("getting deliverables");
            assertAsyncTaskCalculatesDependencies(change);
            
            // check getDeliverableChangeSets()
            Collection<ChangeSetInfo> deliverables = deliveryService.getSessionDeliverableChangeSets(session);
            // Exactly the 19 chain-1 change sets must be deliverable, and assertChangeSetInfos
            // matches them against the recorded ids.
            assertEquals(depth-1, deliverables.size());
            assertChangeSetInfos(deliverables, change);
            
            info("setting selected change sets");
            
            // select all of them by default. there will be conflicts
            List<String> deliverIds = new ArrayList<String>();
            for (ChangeSetInfo cs : deliverables) {
               deliverIds.add(cs.getChangeSetId());
            }
            deliveryService.setSessionSelectedChangeSets(session, deliverIds);
            
            info("timing getSessionCommonAncestors()");
            
            // check common ancestors()
            String [] testCa = new String[v];
            // Concept names sit in the even slots of cav and never change across passes (only
            // versions are rewritten), so testCa lists all v concepts.
            for (int i = 0, k = 0; i < cav.length; i+=2, ++k) {
                testCa[k] = cav[i];
            }
            
            Map<String, IVersionInfo> result = timeGetSessionCommonAncestors(iterations, session, testCa);
            
            // Every concept must resolve to the version committed on the root, because the chains
            // diverge right after change0.
            assertEquals(testCa.length, result.size());
            for (int j = 0, k = 0; j < cav.length; j+=2, ++k) {
                String concept = cav[j];
                String version = result.get(testCa[k]).getVersion();
                assertEquals(expected.get(concept), version);
            }
        } finally {
            deleteSession(session);
        }
    }

    /**
     * Calls getSessionCommonAncestors n times, sums the nanoTime intervals and returns only the
     * last result. n must be positive, since the mean divisions below divide by n.
     */
    private Map<String, IVersionInfo> timeGetSessionCommonAncestors(int n, String session, String ... concepts) throws TeamRepositoryException {
        assert (n > 0);
        Map<String, IVersionInfo> result = null;
        List<String> conceptList = Arrays.asList(concepts);
        long totalTime = 0L;
        for (int i = 0; i < n; ++i) {
            long start = System.nanoTime();
            result = deliveryService.getSessionCommonAncestors(session, conceptList); // code under test
            long end = System.nanoTime();
            totalTime += end - start;
        }
        // Everything is integer arithmetic, and the mean in milliseconds comes from the truncated
        // total. For example, 150,700,000 ns over 100 calls logs 150 ms total and a 1 ms mean,
        // while the nanosecond mean is 1,507,000.
        long totalMillis = totalTime / 1000000;
        long meanNanos = totalTime / n;
        long meanMillis = totalMillis / n;
        info("IDeliveryService.getSessionCommonAncestors() x %d: total %d ns, %d ms; mean %d ns, %d ms", n, totalTime, totalMillis, meanNanos, meanMillis);
        return result;
    }
}
