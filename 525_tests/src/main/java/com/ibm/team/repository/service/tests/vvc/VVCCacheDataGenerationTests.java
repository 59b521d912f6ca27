/*
 * Fills the VVC configuration cache with a grid of workspace and snapshot configurations, then
 * times random version lookups against that data. The generation test builds one transaction
 * runnable per root number. Each runnable walks the hierarchy levels, creates a workspace
 * configuration if it is missing, loads it with versions in batches, and snapshots it. The read
 * tests build runnables that pick random configurations and concepts by the same naming scheme and
 * return ReadTimeData. Both kinds run through executeRunnables, which uses a fixed-size pool and
 * TeamServiceContext.runAsAdmin, records failures, and prints aggregate timings; the read tests
 * find data only if generation has already run with the same settings.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VVCCacheDataGenerationTests extends AbstractVVCServiceTest {
    
    public VVCCacheDataGenerationTests(String name) {
        super(name);
    }
    
    /**
     * All five counters share VVC_DATA_GEN_SERVICE_GROUP. They must exist before any runnable
     * increments them, so setUp creates them before each test body runs.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        createCounters();
    }
    
    private void createCounters() {
        workspaceCounter = getCounterService().createScalarCounter(VVC_DATA_GEN_SERVICE_GROUP, "Workspaces", "Count");
        snapshotCounter = getCounterService().createScalarCounter(VVC_DATA_GEN_SERVICE_GROUP, "Snapshots", "Count");
        conceptCounter = getCounterService().createScalarCounter(VVC_DATA_GEN_SERVICE_GROUP, "Concepts", "Count");
        versionCounter = getCounterService().createScalarCounter(VVC_DATA_GEN_SERVICE_GROUP, "Versions", "Count");
        executionCounter = getCounterService().createScalarCounter(VVC_DATA_GEN_SERVICE_GROUP, "Data Gen Executions", "Count");
    }
    
    private ICounterService getCounterService() {
        return getService(ICounterService.class);
    }
    
    
    /**
     * These parts are joined by the three static name builders below; generation and reads both
     * use those builders, so the names they produce must line up.
     */
    private static final String VERSION_TAG = "_version";
    private static final String CONCEPT_TAG = "concept";
    private static final String UNDERSCORE = "_";
    
    private static final String SNAPSHOT_ROOT = "ENTERPRISE_TEST_snapshot";
    private static final String WORKSPACE_ROOT = "ENTERPRISE_TEST_workspace";
    
    private static final String ROOT_NUM_TAG = "_R";
    private static final String DEPTH_NUM_TAG = "_D";
    private static final String CONCEPT_NUM_TAG = "_C";
    
    /**
     * Seconds that executeRunnables waits for the pool to finish, which is one hour.
     */
    private static final int GENERATION_TIMEOUT = 3600;
    
    public static final String VVC_DATA_GEN_SERVICE_GROUP = "VVC Cache Test Data Generation";
    
    /**
     * Example: concept "concept_R3_D0_C7", configuration "ENTERPRISE_TEST_workspace_R3_D0" and
     * version 7 give "concept_R3_D0_C7__version_ENTERPRISE_TEST_workspace_R3_D0_7". The double
     * underscore appears because VERSION_TAG already begins with one.
     */
    public static String getVersionNameForLocation(String configuration, String concept, int version) {
        StringBuilder sb = new StringBuilder();
        sb.append(concept);
        sb.append(UNDERSCORE);
        sb.append(VERSION_TAG);
        sb.append(UNDERSCORE);
        sb.append(configuration);
        sb.append(UNDERSCORE);
        sb.append(version);
        return sb.toString();
    }
    
    /**
     * Example: root 3, depth 0 and concept 7 give "concept_R3_D0_C7".
     */
    public static String getConceptNameForLocation(int rootNumber, int depth, int conceptNum) {
        StringBuilder sb = new StringBuilder();
        sb.append(CONCEPT_TAG);
        sb.append(ROOT_NUM_TAG);
        sb.append(rootNumber);
        sb.append(DEPTH_NUM_TAG);
        sb.append(depth);
        sb.append(CONCEPT_NUM_TAG);
        sb.append(conceptNum);
        return sb.toString();
    }
    
    /**
     * Example: root 3, depth 0 gives "ENTERPRISE_TEST_workspace_R3_D0", or
     * "ENTERPRISE_TEST_snapshot_R3_D0" when snapshot is true.
     */
    public static String getConfigurationNameForLocation(int rootNumber, int depth, boolean snapshot) {
        StringBuilder sb = new StringBuilder();
        if (snapshot) {
            sb.append(SNAPSHOT_ROOT);
        }
        else sb.append(WORKSPACE_ROOT);
        sb.append(ROOT_NUM_TAG);
        sb.append(rootNumber);
        sb.append(DEPTH_NUM_TAG);
        sb.append(depth);
        return sb.toString();
    }
    
    /**
     * Number of root configurations to generate.
     */
    private int rootConfigurations = 500;
    
    /**
     * Number of hierarchy levels per root configuration. Each level gets a workspace configuration
     * and a snapshot of that workspace.
     */
    private int hierarchyDepth = 1;
    
    /**
     * Number of concepts that each configuration should have
     */
    private int numberOfConcepts = 5000;
    /**
     * If TRUE, this indicates that all configurations in the hierarchy should contain the same concepts,
     * otherwise they all have unique concepts.
     */
    private boolean updateConcepts = false;
    
    /**
     * When saving concepts in bulk there are many parameters that contribute to when the config is flushed
     * and the db is updated. This value is the number of concepts to send to the cache service
     * per configuration before clearing the config map and flushing to the cache service to be flushed to the db.
     */
    private int bulkVersionSaves = 200;
    
    /**
     * Maximum number of threads used for data generation
     */
    private int threadCap = 16;
    
    private IScalarCounter workspaceCounter;
    private IScalarCounter snapshotCounter;
    private IScalarCounter conceptCounter;
    private IScalarCounter versionCounter;
    private IScalarCounter executionCounter;
    
    public int getRootConfigurations() {
        return rootConfigurations;
    }
    
    public void setRootConfigurations(int rootConfigurations) {
        this.rootConfigurations = rootConfigurations;
    }
    
    public int getHierarchyDepth() {
        return hierarchyDepth;
    }
    
    public void setHierarchyDepth(int hierarchyDepth) {
        this.hierarchyDepth = hierarchyDepth;
    }
    
    public int getNumberOfConcepts() {
        return numberOfConcepts;
    }
    
    public void setNumberOfConcepts(int numberOfConcepts) {
        this.numberOfConcepts = numberOfConcepts;
    }
    
    public boolean isUpdateConcepts() {
        return updateConcepts;
    }
    
    public void setUpdateConcepts(boolean updateConcepts) {
        this.updateConcepts = updateConcepts;
    }
    
    public int getBulkVersionSaves() {
        return bulkVersionSaves;
    }
    
    public void setBulkVersionSaves(int bulkVersionSaves) {
        this.bulkVersionSaves = bulkVersionSaves;
    }
    
    public int getThreadCap() {
        return threadCap;
    }
    
    public void setThreadCap(int threadCap) {
        this.threadCap = threadCap;
    }
    
    public void testGenerateEnterpriseConfigurationData() throws InterruptedException {
        // One runnable is built for each root number from 0 to rootConfigurations-1. That number
        // becomes the _R part of every name the runnable creates, so no two runnables share
        // configuration names.
        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(rootConfigurations);
        for (int configuration = 0; configuration < rootConfigurations; ++configuration) {
            ITransactionRunnable<Object> generationRunnable = createGenerationRunnable(configuration);
            runnables.add(generationRunnable);
        }
        
        // Adds the runnable count before any runnable runs. Each runnable that finishes adds one
        // more at its end, so after a full successful run this counter has grown by twice
        // rootConfigurations.
        getCounterService().incrementCounter(executionCounter, runnables.size());
        boolean completed = executeRunnables(runnables, threadCap);
        if (!completed)
            fail("Not all generation threads completed successfully");
    }
    
    /**
     * Creates a transaction runnable for a particular configuration.
     * <br> When executed, for each level of the hierarchy it creates a workspace configuration filled with
     * versions (if it does not exist yet) and a snapshot of that workspace.
     * 
     * @param configuration - number of the configuration to create
     */
    public ITransactionRunnable<Object> createGenerationRunnable(final int configuration) {
        final ICounterService counterService = getCounterService();
        // The runnable reads hierarchyDepth, numberOfConcepts, bulkVersionSaves and updateConcepts
        // when it runs, not when it is built, so setter calls made before execution take effect.
        return new ITransactionRunnable<Object>() {
            @Override
            public Object run() throws TeamRepositoryException {
                boolean created = false;
                // Levels are built in order from 0 to hierarchyDepth-1; with the default depth of
                // 1, only level 0 is built.
                for (int depth = 0; depth <= (hierarchyDepth - 1); ++depth) {
                    String configName = getConfigurationNameForLocation(configuration, depth, false);
                    // An existing workspace is left as it is and gets no new versions, so a rerun
                    // only creates what is still missing.
                    boolean exists = configCacheService.doesConfigurationExist(configName);
                    if (!exists) {
                        //The configuration does not exist, create it
                        created = createPossiblyExistingConfiguration(configName, null, IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
                        if (created) counterService.incrementCounter(workspaceCounter, 1);
                        try {
                            addVersionsToConfiguration(configuration, depth, configName);
                        } catch (InterruptedException e) {
                            // Wrapping lets the interruption leave run(), which only declares
                            // TeamRepositoryException; executeRunnables then records it as a
                            // failure.
                            throw new TeamRepositoryException(e);
                        }
                    }
                    // Depth stays below hierarchyDepth inside the loop, so this condition holds on
                    // every pass and a snapshot is attempted at each level, created only if
                    // absent.
                    if (depth != hierarchyDepth) {
                        String snapshotName = getConfigurationNameForLocation(configuration, depth, true);
                        created = createPossiblyExistingConfiguration(snapshotName, configName, IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
                        if (created) counterService.incrementCounter(snapshotCounter, 1);
                    }
                }
                // Reached only if no level threw.
                getCounterService().incrementCounter(executionCounter, 1);
                return null;
            }
        };
    }
    
    /**
     * Creates a configuration only if it does not exist.
     * 
     * @return true if the configuration was created
     * @throws TeamRepositoryException
     */
    private boolean createPossiblyExistingConfiguration(String configId, String parentId, String type) throws TeamRepositoryException {
        // The check and the create are separate calls with no locking here; this works because
        // each runnable owns distinct names.
        if (!configCacheService.doesConfigurationExist(configId)) {
            configCacheService.createConfiguration(configId, parentId, type);
            return true;
        }
        return false;
    }
    
    private void addVersionsToConfiguration(int configuration, int depth, String configName) throws TeamRepositoryException, InterruptedException {
        ICounterService counterService = getCounterService();
        
        // Keyed by concept name. Within one configuration each concept index gives a distinct
        // name, so no entry is overwritten before a flush.
        Map<String, IVVCConfigurationCacheService.VersionAndStorage> addedVersions = new HashMap<String, IVVCConfigurationCacheService.VersionAndStorage>(1);
        for (int newConcept = 0; newConcept < numberOfConcepts; ++newConcept) {
            // With updateConcepts every level reuses the level-0 concept names, so concepts are
            // counted once per root, at level 0, while versions are counted at every level.
            if (!updateConcepts || depth == 0) {
                //Add a new concept to the cache. if updateConcepts == true then we use the depth 0 concepts to drive the other configurations
                //that will use the same concepts (ie, they might be at a different version number
                getCounterService().incrementCounter(conceptCounter, 1);
            }
            String newConceptName = getConceptNameForLocation(configuration, updateConcepts ? 0 : depth, newConcept);
            // The concept index doubles as the version number. The configuration name in the
            // version name makes versions differ per level even when the concepts are shared.
            String newVersionName = getVersionNameForLocation(configName, newConceptName, newConcept);
            addedVersions.put(newConceptName, getVS(newVersionName));
            counterService.incrementCounter(versionCounter, 1);
            // Flushes once the batch exceeds bulkVersionSaves, which is at 201 entries with the
            // default of 200. For 5000 concepts that gives 24 flushes of 201 (4824 versions) and a
            // final flush of 176 below. Each flush is followed by a 100 ms pause, and the map is
            // emptied for reuse.
            if (addedVersions.size() > bulkVersionSaves) {
                configCacheService.updateConfiguration(configName, addedVersions, null);
                Thread.sleep(100);
                addedVersions.clear();
            }
        }
        //catch any straggling versions
        if (addedVersions.size() > 0)
            configCacheService.updateConfiguration(configName, addedVersions, null);
    }
    
    
    /**
     * Returns false when any runnable threw; timings are only printed. The list must be non-empty
     * and threadPoolSize positive, because LinkedBlockingQueue rejects a capacity of zero and
     * ThreadPoolExecutor rejects a non-positive pool size.
     */
    private boolean executeRunnables(List<ITransactionRunnable<Object>> runnables, int threadPoolSize) throws InterruptedException {
        // Both result lists are synchronized because pool threads append to them concurrently.
        final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>(1));
        
        // Queue capacity equals the task count, so every submission fits in the queue and none is
        // rejected while the fixed core threads are busy.
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(runnables.size());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 60, TimeUnit.SECONDS, queue);
        final List<Object> runnableReturns = Collections.synchronizedList(new LinkedList<Object>());
        
        for (ITransactionRunnable<Object> runnable : runnables) {
            final ITransactionRunnable<Object> theRunnable = runnable;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Every Throwable, errors included, is caught and kept, so one bad
                        // runnable does not stop the others and its failure still reaches the
                        // calling thread.
                        runnableReturns.add(TeamServiceContext.runAsAdmin(theRunnable));
                    } catch (Throwable e) {
                        failures.add(e);
                    }
                }
            });
        }
        
        runnables = null;
        
        // shutdown lets queued tasks finish but accepts no new ones; awaitTermination then blocks
        // for up to GENERATION_TIMEOUT seconds.
        executor.shutdown();
        executor.awaitTermination(GENERATION_TIMEOUT, TimeUnit.SECONDS);

        boolean result = true;
        // Only the first failure is printed; any single failure makes the result false.
        for (Throwable failure : failures) {
            failure.printStackTrace();
            result = false;
            break;
        }
        
        // Generation runnables return null, so all of them are skipped below and the printout
        // stays at max 0, min 100000, avg 0. The average divides by all returns, nulls included.
        if (runnableReturns.size() > 0) {
            long avgTime = 0;
            long maxTime = 0;
            long minTime = 100000;
            for (Object obj : runnableReturns) {
                if (obj == null) continue;
                // Every non-null return must be a ReadTimeData, or this cast fails.
                ReadTimeData data = (ReadTimeData)obj;
                avgTime += data.avgReadTime;
                if (data.maxReadTime > maxTime) maxTime = data.maxReadTime;
                if (data.minReadTime < minTime) minTime = data.minReadTime;
            }
            avgTime /= runnableReturns.size();
            System.out.println("Max time: " + maxTime);
            System.out.println("Min time: " + minTime);
            System.out.println("Avg time: " + avgTime);
            return result;
        }
        return result;
    }
    
    /**
     * The warmup test uses 2 threads and the performance test 10. Each thread makes readLoops
     * calls of conceptsPerCall concepts, so the performance test issues up to 1000 lookups of 10
     * concepts each.
     */
    public static final int warmupThreads = 2;
    public static final int readThreadCount = 10;
    public static final int readLoops = 100; //How many times to read per thread
    public static final int conceptsPerCall = 10; //How many concepts to request per read call
    public void testWarmupReadTest() throws InterruptedException {
        runReadThreads(warmupThreads);
    }
    
    public void testRandomReadPerformance() throws InterruptedException {
        runReadThreads(readThreadCount);
    }
    
    /**
     * Builds one read runnable per thread and sizes the pool to match, so all of them run at once.
     */
    public void runReadThreads(int threadCount) throws InterruptedException {
        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(threadCount);
        for (int configuration = 0; configuration < threadCount; ++configuration) {
            ITransactionRunnable<Object> generationRunnable = createRandomReadRunnable(readLoops);
            runnables.add(generationRunnable);
        }
        
        boolean completed = executeRunnables(runnables, threadCount);
        if (!completed)
            fail("Runnables failed to execute");
    }
    
    /**
     * Per-runnable timings in milliseconds, measured with System.currentTimeMillis.
     */
    public static class ReadTimeData {
        public long avgReadTime;
        public long minReadTime;
        public long maxReadTime;
    }
    
    public ITransactionRunnable<Object> createRandomReadRunnable(final int readTimes) {
        return new ITransactionRunnable<Object>() {
            @Override
            public Object run() throws TeamRepositoryException {
                long maxTime = 0;
                // The starting minimum of 10000 ms stays if no lookup happened, for example when
                // none of the chosen configurations exists.
                long minTime = 10000;
                long avgTime = 0;
                Random rand = new Random();
                for (int index = 0; index < readTimes; ++index) {
                    // nextInt needs a positive bound, so hierarchyDepth, rootConfigurations and
                    // numberOfConcepts must all be at least 1. They must also match the values
                    // used during generation, or lookups miss.
                    int randomConfigDepth = rand.nextInt(hierarchyDepth);
                    int randomRoot = rand.nextInt(rootConfigurations);
                    // Picks 0 or 1 with equal odds: 1 selects the snapshot and 0 the workspace, at
                    // the same root and level.
                    int baseline = rand.nextInt(2);
                    String randomConfig = getConfigurationNameForLocation(randomRoot, randomConfigDepth, baseline == 1);
                    if (configCacheService.doesConfigurationExist(randomConfig)) {
                        List<String> conceptList = new ArrayList<String>(conceptsPerCall);
                        for (int conceptNum = 0; conceptNum < conceptsPerCall; ++conceptNum) {
                            // Concepts are drawn independently, so one call may request the same
                            // concept twice.
                            int randomConcept = rand.nextInt(numberOfConcepts);
                            String concept =
                                    getConceptNameForLocation(randomRoot, updateConcepts ? 0 : randomConfigDepth, randomConcept);
                            conceptList.add(concept);
                        }
                        
                        // Only the getVersionsInConfiguration call is timed; the existence check
                        // and list building are left out.
                        long startTime = System.currentTimeMillis();
                        configCacheService.getVersionsInConfiguration(randomConfig, conceptList);
                        long endTime = System.currentTimeMillis();
                        long totalTime = endTime - startTime;
                        if (totalTime > maxTime) maxTime = totalTime;
                        if (totalTime < minTime) minTime = totalTime;
                        avgTime += totalTime;
                    }
                    else System.out.println("config does not exist: " + randomConfig);
                }
                // Divides by all loops, including misses that added no time, so misses lower the
                // average. readTimes must be positive to avoid a long division by zero.
                avgTime /= readTimes;
                ReadTimeData returnData = new ReadTimeData();
                returnData.avgReadTime = avgTime;
                returnData.maxReadTime = maxTime;
                returnData.minReadTime = minTime;
                return returnData;
            }
        };
    }
}
