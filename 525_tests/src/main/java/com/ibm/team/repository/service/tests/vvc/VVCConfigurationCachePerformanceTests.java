/*
 * Performance and load tests for the VVC configuration cache service. They generate a hierarchy of
 * workspace and snapshot configurations holding versions of named concepts, read that data back,
 * and time several operations: bulk adds, version replacements, change-set overrides, removals and
 * query-scope checks. Work is packaged as ITransactionRunnable objects. These either run directly
 * on the test thread or go to executeRunnables, which starts one thread per runnable under
 * TeamServiceContext.runAsAdmin and joins them all. The generation and validation tests share the
 * static sizing fields and the naming scheme of getConfigurationNameForLocation and
 * getVersionNameForLocation, so validation looks up exactly the names generation wrote. Timings
 * and memory figures are printed to standard output and are not asserted.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.vvc.IInternalVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

@Secure
public class VVCConfigurationCachePerformanceTests extends AbstractVVCServiceTest {

    public VVCConfigurationCachePerformanceTests(String name) {
        super(name);
    }
    
    /**
     * Builds the suite by reflection over this class. JUnit 3 includes only public no-argument
     * methods whose names start with "test", so every method prefixed with an underscore is left
     * out and runs only when called directly.
     */
    public static Test suite() {
        return new TestSuite(VVCConfigurationCachePerformanceTests.class);
    }


    /**
     * Derives the version name a fixed concept should have in the workspace at a given root and
     * depth. For rootNumber 1, depth 2 and concept 3 it yields
     * "concept_3_version_ENTERPRISE_TEST_workspace_H1_D2_3". The workspace name is always
     * embedded, even for snapshot checks, because snapshots are expected to hold the workspace's
     * versions.
     */
    protected String getVersionNameForLocation(int rootNumber, int depth, int concept) {
        String parentName = getConfigurationNameForLocation(rootNumber, depth, false);
        StringBuilder builder = new StringBuilder("concept_");
        builder.append(concept);
        builder.append("_version_");
        builder.append(parentName);
        builder.append("_");
        builder.append(concept);
        String versionURI = builder.toString();
        return versionURI;
    }


    /**
     * Builds a deterministic configuration name from root index and depth, so separate runs and
     * separate tests address the same configurations. For rootNumber 1 and depth 2 it returns
     * "ENTERPRISE_TEST_workspace_H1_D2", or "ENTERPRISE_TEST_snapshot_H1_D2" when snapshot is
     * true.
     */
    protected String getConfigurationNameForLocation(int rootNumber, int depth, boolean snapshot) {
        if (snapshot) {
            StringBuilder builder = new StringBuilder("ENTERPRISE_TEST_snapshot_H");
            builder.append(rootNumber);
            builder.append("_D");
            builder.append(depth);
            return builder.toString();
        }
        StringBuilder builder = new StringBuilder("ENTERPRISE_TEST_workspace_H");
        builder.append(rootNumber);
        builder.append("_D");
        builder.append(depth);
        return builder.toString();
    }

    /**
     * Tallies what one generation runnable created. Each runnable gets its own instance and is the
     * only writer to it, and testGenerateEnterpriseConfigurationData reads it only after
     * executeRunnables has joined every thread.
     */
    private static class CreationCounter {
        public int snapshots = 0;
        public int workspaces = 0;
        public int versionConcepts = 0;
    }
    /**
     * Sizing shared by generation and validation; it gives the number of root hierarchies, and so
     * the number of generation threads.
     */
    private static int maxRootConfigurations = 5;
    /**
     * Loops run depth from 0 to maxHierarchyDepth - 2, so the default of 25 gives 24 levels, 0
     * through 23.
     */
    private static int maxHierarchyDepth = 25;
    /**
     * Count of randomly named concepts added per new workspace. It is also subtracted from
     * numberOfEnterpriseConcepts, so the default 10 - 1 leaves concepts 0 to 8 as the fixed,
     * checkable concepts.
     */
    private static int newVersionsPerConfiguration = 1;
    private static int numberOfEnterpriseConcepts = 10;
    /**
     * Pending versions are flushed once the map holds more than this many entries, i.e. at 201
     * entries with the default of 200.
     */
    private static int bulkVersionSaves = 200;
    /**
     * Number of extra concepts with a fresh per-call name added to each new workspace; their
     * version names reuse those of concepts 0 and 1 at the same location.
     */
    private static int newConceptsPerConfiguration = 2;
    public void testGenerateEnterpriseConfigurationData() throws TeamRepositoryException {
        // Guards against a negative fixed-concept count, which would make the checking loops below
        // run zero times and silently check nothing.
        assertTrue("New versions cannot exceed total number of concepts",
                newVersionsPerConfiguration <= numberOfEnterpriseConcepts);
        long startTime = System.currentTimeMillis();
        int snapshotCount = 0;
        int workspaceCount = 0;
        int versionConceptCount = 0;

        // Runnables and counters are added at the same index, so counters.get(conf) below belongs
        // to the thread that built root conf.
        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(
                maxRootConfigurations);
        List<CreationCounter> counters = new ArrayList<CreationCounter>(maxRootConfigurations);
        for (int configuration = 0; configuration < maxRootConfigurations; configuration++) {
            CreationCounter counter = new CreationCounter();
            ITransactionRunnable<Object> generationRunnable = createGenerationRunnable(
                    configuration, counter);
            runnables.add(generationRunnable);
            counters.add(counter);
        }
        // Blocks until every generation thread has finished. It returns false if any runnable
        // threw or a join was interrupted; the thread's stack trace has already been printed by
        // then.
        boolean completed = executeRunnables(runnables);
        if (!completed) {
            fail("Not all generation threads completed successfully");
        }
        
        // Summation happens only after all threads are joined, so the plain int fields of each
        // counter are read without racing their writers.
        for (int conf = 0; conf < maxRootConfigurations; conf++) {
            CreationCounter counter = counters.get(conf);
            snapshotCount += counter.snapshots;
            workspaceCount += counter.workspaces;
            versionConceptCount += counter.versionConcepts;
            // sanity
            String rootConfName = getConfigurationNameForLocation(conf, 0, false);
            // Checks concepts 0 to 8 at depth 0 of each root. This holds even when the data
            // already existed, because then nothing was created and the earlier run's versions
            // should still be there.
            for (int concept = 0; concept < numberOfEnterpriseConcepts
                    - newVersionsPerConfiguration; concept++) {
                String lastConceptURI = "concept_" + concept;
                String lastVersionURI = getVersionNameForLocation(conf, 0, concept);
                assertTrue(lastVersionURI + " not found in " + lastConceptURI,
                        configCacheService.isVersionExplicitInConfiguration(rootConfName, lastConceptURI,
                                lastVersionURI));
            }
        }
        long endTime = System.currentTimeMillis();
        // Elapsed wall-clock time covers thread start, all generation and the sanity checks.
        System.out.println("Creation time: " + (endTime - startTime) + " milliseconds.");
        System.out.println("Created " + workspaceCount + " workspaces and " + snapshotCount
                + " snapshots with " + versionConceptCount + " versions");
    }

    /**
     * Returns a runnable that walks one root's hierarchy level by level. At each depth it creates
     * a parentless workspace, fills it with versions only if it was newly created, and then
     * creates a snapshot whose parent is that workspace. The counter is returned as the run result
     * and is also updated in place.
     */
    public ITransactionRunnable<Object> createGenerationRunnable(final int configuration,
            final CreationCounter counter) {
        return new ITransactionRunnable<Object>() {
            public CreationCounter run() throws TeamRepositoryException {
                boolean created = false;
                // With the default depth of 25 this makes at most 24 workspaces and 24 snapshots
                // per root, 240 configurations over 5 roots.
                for(int depth = 0; depth < maxHierarchyDepth-1; depth++) {
                    String configName = getConfigurationNameForLocation(configuration, depth, false);
                    // Skipping existing configurations lets the test be re-run against an already
                    // populated repository without duplicate creation; the counters then count
                    // only what this run added.
                    created = createPossiblyExistingConfiguration(configName, null,
                            IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
                    if (created) {
                        counter.workspaces++;
                        try {
                            // Versions go in before the snapshot of this level is created, so the
                            // snapshot is made from a populated workspace.
                            counter.versionConcepts += addVersionsToConfiguration(configuration, depth, configName);
                        } catch (InterruptedException e) {
                            // run() may only throw TeamRepositoryException, so the interrupt from
                            // the flush sleeps is wrapped.
                            throw new TeamRepositoryException(e);
                        }
                    }
                    String snapshotName = VVCConfigurationCachePerformanceTests.this.getConfigurationNameForLocation(configuration, depth, true);
                    // A snapshot that already exists is left as is, even if its workspace was just
                    // recreated.
                    created = createPossiblyExistingConfiguration(snapshotName, configName, 
                            IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT);
                    if (created) {
                        counter.snapshots++;
                    }
                }
                return counter;
            }
        };
    }
    
    /**
     * Creates nothing and only reads. It therefore depends on the configurations and versions
     * having already been stored under the same names and sizing, as
     * testGenerateEnterpriseConfigurationData writes them.
     */
    public void testValidateEnterpriseConfigurationData() throws Exception {
        Set<String> uniqueConcepts = new HashSet<String>();
        int totalVersions = 0;
        //Validate data for all configurations
        for (int conf = 0; conf < maxRootConfigurations; conf++) {
            //Validate all concepts at each level
            //number of enterprise concepts - 1, because we added 1 concept extra
            for (int concept = 0; concept < numberOfEnterpriseConcepts
                    - newVersionsPerConfiguration; concept++) {
                String lastConceptURI = "concept_" + concept;
                uniqueConcepts.add(lastConceptURI);
                //checking data readiness at all heirarchy levels
                for (int depth = 0; depth < maxHierarchyDepth - 1; depth++) {
                    String workspaceName = getConfigurationNameForLocation(conf, depth, false);
                    String snapshotName = getConfigurationNameForLocation(conf, depth, true); 
                    String lastworkspaceVersionURI = getVersionNameForLocation(conf, depth, concept);
                    // The workspace check accepts any visible version, while the snapshot check
                    // below requires the version to be recorded explicitly in the snapshot itself.
                    assertTrue(lastworkspaceVersionURI + " not found in " + workspaceName,
                            configCacheService.isVersionInConfiguration(workspaceName, lastConceptURI,
                                    lastworkspaceVersionURI));
                    totalVersions++;
                    assertTrue(lastworkspaceVersionURI + " not found in " + snapshotName,
                            configCacheService.isVersionExplicitInConfiguration(snapshotName, 
                                    lastConceptURI, lastworkspaceVersionURI));
                    totalVersions++;
                }
            }            
        }
        // A collection is requested before sampling, so free memory reflects retained data more
        // than leftover garbage; used memory is total minus free.
        System.gc();
        long endingTotalMemory = Runtime.getRuntime().totalMemory();
        long endingFreeMemory = Runtime.getRuntime().freeMemory();

        System.out.println("Unique concepts checked: " + uniqueConcepts.size());
        System.out.println("Total versions checked: " + totalVersions);
        System.out.println("Ending free memory: " + endingFreeMemory);
        System.out.println("Ending total memory: " + endingTotalMemory);
        System.out.println("Used memory: " + (endingTotalMemory - endingFreeMemory));

    }


    /**
     * A single-thread version of the search load test with larger sizes. The loop builds one
     * independent hierarchy and search runnable per thread, then runs them all concurrently as
     * admin.
     */
    public void _testSearchManyThreadsManyConceptAndManyConfig() throws TeamRepositoryException {
        int numberOfConceptsInEachConfig = 300;
        int numberOfThreads = 1;
        int numberOfDependencies = 0;
        int numberOfChildWorkspaces = 10;
        int numberOfSearchAttempts = 20;
        int depthOfDependencies = 0;
        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(1);
        
        for (int y = 0; y < numberOfThreads; y++) {
            ArrayList<String> configurationIds = new ArrayList<String>(1);
            Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
            // createHierarchy is given the sizes and the addedVersions map. Its returned name is
            // both the workspace searched and the only entry of configurationIds.
            String workspaceToSearch = createHierarchy(null, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies, numberOfChildWorkspaces, addedVersions);
            configurationIds.add(workspaceToSearch);
            runnables.add(createSearchRunnable(configurationIds, addedVersions, workspaceToSearch, numberOfSearchAttempts));
        }
        assertTrue(executeRunnables(runnables));
    }
    
    /**
     * Same search scenario on the test thread, with a small hierarchy of 50 concepts per
     * configuration, 2 dependencies, depth 2 and 2 child workspaces, checked over 10 timed
     * attempts.
     */
    public void testSearchOneThreadManyConceptAndManyConfig() throws TeamRepositoryException {
        int numberOfConceptsInEachConfig = 50;
        int numberOfDependencies = 2;
        int numberOfChildWorkspaces = 2;
        int numberOfSearchAttempts = 10;
        int depthOfDependencies = 2;
            ArrayList<String> configurationIds = new ArrayList<String>(1);
            Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
            String workspaceToSearch = createHierarchy(null, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies, numberOfChildWorkspaces, addedVersions);
            configurationIds.add(workspaceToSearch);
            ITransactionRunnable<Object> runnable = createSearchRunnable(configurationIds, addedVersions, workspaceToSearch, numberOfSearchAttempts);
            // run() is called directly here, without runAsAdmin or a new thread, and must return
            // Boolean.TRUE to pass.
            Boolean result = (Boolean) runnable.run();
            assertTrue(result != null && result.booleanValue());
    }


    /**
     * Times 1000 consecutive single-concept updates to one fresh root workspace, each followed by
     * a read-back check.
     */
    public void testUpdateOneThreadUniqueConceptAndConfig() throws TeamRepositoryException {
        int numberOfVersions = 1000;

        String configId = getUniqueName(getName() + "_config");
        String newConcept = getUniqueName(getName() + "_concept");
        configCacheService.createConfiguration(configId, null,
                IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);

        ITransactionRunnable<Object> runnable = createRunnable(configId, newConcept,
                numberOfVersions);
        Boolean result = (Boolean) runnable.run();
        assertTrue(result != null && result.booleanValue());
    }
    
    /**
     * Runs one bulk runnable over 5 fresh workspaces with 500 concepts each, on the test thread.
     */
    public void testUpdateOneThreadManyConceptAndManyConfig() throws TeamRepositoryException {
        int numberOfConfigs = 5;
        int numberOfConcepts = 500;
        
        ITransactionRunnable<Object> runnable = createBulkRunnable(numberOfConfigs, numberOfConcepts);
        Boolean result = (Boolean) runnable.run();
        assertTrue(result != null && result.booleanValue());
    }

    
    
    /**
     * Two threads each create their own 2 workspaces with 2 concepts. Names come from
     * getUniqueName, so the threads' configurations are separate.
     */
    public void _testUpdateManyThreadsManyConceptAndManyConfig() {
        int numberOfConfigs = 2;
        int numberOfConcepts = 2;
        int numberOfThreads = 2;

        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(1);
        for (int y = 0; y < numberOfThreads; y++) {
            runnables.add(createBulkRunnable(numberOfConfigs, numberOfConcepts));
        }
        assertTrue(executeRunnables(runnables));
    }

    
    /**
     * Each of the 3 threads gets its own workspace and concept, so updates never share a key.
     */
    public void _testUpdateManyThreadsUniqueConceptAndConfig() throws TeamRepositoryException {
        int numberOfVersions = 5;
        int numberOfThreads = 3;

        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(1);
        for (int y = 0; y < numberOfThreads; y++) {
            String configId = getUniqueName(getName() + "_config");
            String newConcept = getUniqueName(getName() + "_concept");
            configCacheService.createConfiguration(configId, null,
                    IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
            runnables.add(createRunnable(configId, newConcept, numberOfVersions));
        }
        assertTrue(executeRunnables(runnables));
    }

    /**
     * All 10 threads update the same concept in the same workspace, 1000 times each. Each runnable
     * reads back the version it just wrote while others are writing.
     */
    public void _testUpdateManyThreadsSameConceptAndConfig() throws TeamRepositoryException {
        int numberOfVersions = 1000;
        int numberOfThreads = 10;

        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(1);
        String configId = getUniqueName(getName() + "_config");
        String newConcept = getUniqueName(getName() + "_concept");
        configCacheService.createConfiguration(configId, null,
                IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
        for (int y = 0; y < numberOfThreads; y++) {
            runnables.add(createRunnable(configId, newConcept, numberOfVersions));
        }
        assertTrue(executeRunnables(runnables));
    }

    /**
     * All 10 threads write to one shared workspace, each using its own concept.
     */
    public void _testUpdateManyThreadsUniqueConceptAndSameConfig() throws TeamRepositoryException {
        int numberOfVersions = 1000;
        int numberOfThreads = 10;

        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(1);
        String configId = getUniqueName(getName() + "_config");
        configCacheService.createConfiguration(configId, null,
                IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);

        for (int y = 0; y < numberOfThreads; y++) {
            String newConcept = getUniqueName(getName() + "_concept");
            runnables.add(createRunnable(configId, newConcept, numberOfVersions));
        }
        assertTrue(executeRunnables(runnables));
    }

    /**
     * Treats any TeamRepositoryException from getConfigurationType as "not present" and creates
     * the configuration. It returns true only when it created one, which tells the caller whether
     * to add versions and count it.
     */
    private boolean createPossiblyExistingConfiguration(String configId, String parentId, String type) throws TeamRepositoryException {
        try {
            // The returned type is discarded; the call only serves as an existence probe.
            configCacheService.getConfigurationType(configId);
            return false;
        } catch (TeamRepositoryException e) {
            configCacheService.createConfiguration(configId, parentId, type);
            return true;
        }
    }

    /**
     * Fills a newly created workspace in three passes: random concepts, the fixed concepts 0 to 8
     * with location-based version names, and fresh concepts. It returns the number of entries
     * queued. With the defaults that is at most 1 + 9 + 2 = 12, which stays under the flush
     * threshold, so one updateConfiguration at the end writes everything.
     */
    private int addVersionsToConfiguration(int configuration, int depth, String configName)
            throws TeamRepositoryException, InterruptedException {
        Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
        int totalVersions = 0;

        // Each pass adds a concept only if that exact version is not already explicit in the
        // configuration. A second call on the same workspace then queues nothing for the fixed
        // concepts.
        for (int newConcept = 0; newConcept < newVersionsPerConfiguration; newConcept++) {
            UUID randomizer = UUID.generate();
            String newConceptName = "concept_" + randomizer;
            String newVersionName = newConceptName + "_" + randomizer;
            if (!configCacheService.isVersionExplicitInConfiguration(configName, newConceptName,
                    newVersionName)) {
                addedVersions.put(newConceptName, getVS(newVersionName));
                totalVersions++;
                // Entries are keyed by concept name, so a repeated concept overwrites its pending
                // version instead of growing the map.
                if (addedVersions.size() > bulkVersionSaves) {
                    configCacheService.updateConfiguration(configName, addedVersions, null);
                    addedVersions.clear();
                }
            }
        }
        // These are the concepts that testValidateEnterpriseConfigurationData and the sanity loop
        // later look up.
        int remainingConcepts = numberOfEnterpriseConcepts - newVersionsPerConfiguration;
        for (int oldConcept = 0; oldConcept < remainingConcepts; oldConcept++) {
            String oldConceptName = "concept_" + oldConcept;
            String newVersionName = getVersionNameForLocation(configuration, depth, oldConcept);
            if (!configCacheService.isVersionExplicitInConfiguration(configName, oldConceptName, newVersionName)) {
                addedVersions.put(oldConceptName, getVS(newVersionName));
                totalVersions++;
                if (addedVersions.size() > bulkVersionSaves) {
                    configCacheService.updateConfiguration(configName, addedVersions, null);
                    Thread.sleep(100);
                    addedVersions.clear();
                }
            }
        }
        // One UUID value serves the whole pass, so the names differ only by the suffix index, e.g.
        // "concept_<uuid>_0" and "concept_<uuid>_1".
        String randomizer = UUID.generate().getUuidValue();
        for (int newConcept = 0; newConcept < newConceptsPerConfiguration; newConcept++) {
            String newConceptName = "concept_" + randomizer + "_" + newConcept;
            String newVersionName = getVersionNameForLocation(configuration, depth, newConcept);
            // No explicitness check here, because the concept names are new on every call.
            addedVersions.put(newConceptName, getVS(newVersionName));
            totalVersions++;
            if (addedVersions.size() > bulkVersionSaves) {
                    configCacheService.updateConfiguration(configName, addedVersions, null);
                    Thread.sleep(100);
                    addedVersions.clear();
                }
        }

        // Writes whatever is still pending after the last threshold flush; an empty map is not
        // sent.
        if (addedVersions.size() > 0)
            configCacheService.updateConfiguration(configName, addedVersions, null);
        return totalVersions;

    }

    /**
     * Returns a runnable that creates numberOfConfigs parentless workspaces and then, for each
     * one, goes through add, replace, read, change-set override and remove. It asserts the
     * read-back state after each step and returns Boolean.TRUE if every assertion passes.
     */
    private ITransactionRunnable<Object> createBulkRunnable(final int numberOfConfigs,
            final int numberOfConcepts) {
        return new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
                long time, expiredTime, createsum, updatesum, getsum, deletesum, changesetCreateSum;
                createsum = updatesum = getsum = deletesum = changesetCreateSum = 0;

                List<String> configurationIds = new ArrayList<String>(numberOfConfigs);

                // The workspace names come from getUniqueName on the test name plus the index.
                for (int x = 0; x < numberOfConfigs; x++) {
                    String configName = getUniqueName(getName() + x);
                    configurationIds.add(configName);
                    configCacheService.createConfiguration(configName, null,
                            IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE);
                }

                for (String config : configurationIds) {
                    addedVersions.clear();
                    // Sums are reset per configuration, so each printed figure is the elapsed
                    // milliseconds of the single timed call for that configuration.
                    createsum = updatesum = getsum = deletesum = changesetCreateSum = 0;
                    for (int x = 0; x < numberOfConcepts; x++) {
                        String newConcept = getUniqueName(getName() + x + "_concept");
                        String newVersion = getUniqueName(getName() + x + "_version");
                        addedVersions.put(newConcept, getVS(newVersion));
                    }
                    time = System.currentTimeMillis();
                    doUpdateConfiguration(config, addedVersions, null);
    
                    expiredTime = System.currentTimeMillis();
                    createsum += expiredTime - time;
                    // The read-back must return one non-null entry per concept added;
                    // numberOfConcepts is compared against the map size.
                    Map<String, VersionAndStorage> getVersions = configCacheService.getVersionsInConfiguration(
                            config, addedVersions.keySet());
                    // This assertion is meaningful only if getUniqueName gave distinct concept
                    // names, since duplicates would shrink the map below numberOfConcepts.
                    assertTrue(getVersions.size() == numberOfConcepts && !getVersions.values().contains(null));
    
                    Collection<String> concepts = new ArrayList<String>();
                    concepts.addAll(addedVersions.keySet());
                    addedVersions.clear();
    
                    // The counter only makes the new version names differ across concepts; the
                    // concepts themselves are reused, so this step replaces the existing versions
                    // instead of adding concepts.
                    int counter = 0;
                    for (String concept : concepts) {
                        String newVersion = getUniqueName(getName() + counter + "_updatedVersion");
                        counter++;
                        addedVersions.put(concept, getVS(newVersion));
                    }
                    time = System.currentTimeMillis();
                    doUpdateConfiguration(config, addedVersions, null);
                    expiredTime = System.currentTimeMillis();
                    updatesum += (expiredTime - time);
    
                    time = System.currentTimeMillis();
                    getVersions = configCacheService.getVersionsInConfiguration(config, concepts);
                    expiredTime = System.currentTimeMillis();
                    getsum += expiredTime - time;
                    assertTrue(getVersions.size() == numberOfConcepts
                            && !getVersions.values().contains(null));
    
                    // The change set is created with the workspace as parent, and the new versions
                    // below are written into the change set, not the workspace.
                    String changeset = getUniqueName(getName() + config + "changeset");
                    configCacheService.createConfiguration(changeset, config,
                            IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET);
    
                    addedVersions.clear();
                    // Every concept maps to null here, to match the expected state after removal.
                    Map<String, VersionAndStorage> nullValues = new HashMap<String, VersionAndStorage>(1);
                    counter = 0;
                    for (String concept : concepts) {
                        String newVersion = getUniqueName(getName() + counter + "_changesetVersion");
                        counter++;
                        addedVersions.put(concept, getVS(newVersion));
                        nullValues.put(concept, null);
                    }
     
                    time = System.currentTimeMillis();
                    // The change-set write is timed separately as changesetCreateSum.
                    doUpdateConfiguration(changeset, addedVersions, null);
                    expiredTime = System.currentTimeMillis();
                    changesetCreateSum += expiredTime - time;
    
                    getVersions = configCacheService.getVersionsInConfiguration(changeset, concepts);
                    assertTrue(getVersions.size() == numberOfConcepts
                            && !getVersions.values().contains(null));
    
                    // The identical read is repeated; its result is asserted the same way as the
                    // first.
                    getVersions = configCacheService.getVersionsInConfiguration(changeset, concepts);
                    assertTrue(getVersions.size() == numberOfConcepts
                            && !getVersions.values().contains(null));
    
                    time = System.currentTimeMillis();
                    // A null additions map with the concept collection removes those concepts from
                    // the workspace.
                    doUpdateConfiguration(config, null, concepts);
                    expiredTime = System.currentTimeMillis();
                    deletesum += expiredTime - time;
    
                    getVersions = configCacheService.getVersionsInConfiguration(config, concepts);
                    // Since every value of nullValues is null, containsAll only requires that at
                    // least one returned value is null.
                    assertTrue(getVersions.size() == numberOfConcepts
                            && getVersions.values().containsAll(nullValues.values()));
    
                    // Output is per configuration and per thread id, so concurrent runs can be
                    // told apart.
                    System.out.println("Average taken for operations in configuration " + config);
                    System.out.println("Average taken to add " + numberOfConcepts
                            + " resources in thread " + Thread.currentThread().getId() + " is="
                            + createsum);
                    System.out.println("Average taken to update " + numberOfConcepts
                            + " resources in thread " + Thread.currentThread().getId() + " is="
                            + updatesum);
                    System.out.println("Average taken to get " + numberOfConcepts
                            + " resources in thread " + Thread.currentThread().getId() + " is="
                            + getsum);
                    System.out.println("Average taken to add " + numberOfConcepts
                            + " resources in thread " + Thread.currentThread().getId()
                            + "for changeset is=" + changesetCreateSum);
                    System.out.println("Average taken to remove " + numberOfConcepts
                            + " resources in thread " + Thread.currentThread().getId() + " is="
                            + deletesum);
                    System.out.println();
                }

                return Boolean.TRUE;
            }
        };
    }

    /**
     * Starts one thread per runnable, each running it through TeamServiceContext.runAsAdmin, and
     * then joins all of them in start order. It returns true only when no runnable threw and no
     * join was interrupted. An empty list returns true without starting anything.
     */
    private boolean executeRunnables(List<ITransactionRunnable<Object>> runnables) {
        final List<Throwable> failures = new ArrayList<Throwable>(1);
        final List<Thread> threads = new ArrayList<Thread>(1);
        for (int i = 0; i < runnables.size(); i++) {
            final int index = i;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Any Throwable, including assertion errors from the runnable, is caught
                        // and recorded, because an exception thrown inside a thread would not
                        // reach the test method.
                        TeamServiceContext.runAsAdmin(runnables.get(index));
                    } catch (Throwable e) {
                        failures.add(e);
                    }
                }
            });
            thread.start();
            threads.add(thread);
        }
        // Joining every thread before looking at failures makes sure all work has finished and all
        // failures have been recorded.
        for (Thread next : threads) {
            try {
                next.join();
            } catch (InterruptedException e) {
                failures.add(e);
            }
        }

        // Only the first recorded failure is printed before the loop stops. Either way, a
        // non-empty list gives false.
        boolean result = true;
        for (Throwable failure : failures) {
            failure.printStackTrace();
            result = false;
            break;
        }
        return result;
    }

    /**
     * Returns a runnable that writes numberOfVersions successive versions of one concept into one
     * configuration, one update per version. After each write it asserts that the configuration
     * now reports that version.
     */
    private ITransactionRunnable<Object> createRunnable(final String configurationId, final String conceptName, final int numberOfVersions) {
        return new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                long time, expiredTime, updatesum;
                updatesum = 0;
                Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
                // The map is cleared each round, so every update carries exactly one entry.
                for (int x = 0; x < numberOfVersions; x++) {
                    addedVersions.clear();
                    String newVersion = getUniqueName(getName() + x + "_version");
                    addedVersions.put(conceptName, getVS(newVersion));
                    time = System.currentTimeMillis();
                    doUpdateConfiguration(configurationId, addedVersions, null);
                    expiredTime = System.currentTimeMillis();
                    updatesum += expiredTime - time;

                    // The read-back happens right after the write, so another thread writing the
                    // same concept can replace the version before it is read.
                    String currentVersion = configCacheService.getVersionInConfiguration(
                            configurationId, conceptName);
                    assertTrue(currentVersion != null && currentVersion.equals(newVersion));
                   
                }

                // Long division truncates, e.g. 1000 updates taking 2500 ms in total print 2.
                System.out.println("Average taken to update one resource in thread "
                        + Thread.currentThread().getId() + " and config " + configurationId + " is="
                        + updatesum / numberOfVersions);
                System.out.println();
                return Boolean.TRUE;
            }
        };
    }

    /**
     * Returns a runnable that measures query-scope checks and version lookups over
     * configurationIds. Two untimed passes run first, then noOfTries timed attempts. Each attempt
     * builds a fresh STRUCTURED query executor, checks every stored version's storage and reads
     * all concepts from workspaceToSearch.
     */
    private ITransactionRunnable<Object> createSearchRunnable(final List<String> configurationIds,
            final Map<String, VersionAndStorage> addedVersions, final String workspaceToSearch,
            final int noOfTries) {
        return new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {

                long time, expiredTime, getsum, querysum;
                getsum = querysum = 0;
                // Concepts and their VersionAndStorage values are copied into lists once, so every
                // attempt works on the same items.
                ArrayList<String> testConcepts = new ArrayList<String>(1);
                testConcepts.addAll(addedVersions.keySet());
                ArrayList<VersionAndStorage> items = new ArrayList<VersionAndStorage>(1);
                items.addAll(addedVersions.values());
                // This first pass and the one after it discard their results and only warm up the
                // executor and cache paths before timing starts.
                IQueryFilterExecutor queryExecutor = internalConfigCacheService
                        .getQueryFilterExecutor(configurationIds,
                                IInternalVVCConfigurationCacheService.QueryExecutorContext.STRUCTURED);
                for (VersionAndStorage storage : items) {
                    queryExecutor.checkQueryScopeFor(storage.storage);
                }
                Map<String, VersionAndStorage> getVersions = configCacheService
                        .getVersionsInConfiguration(workspaceToSearch, testConcepts);
               
                queryExecutor = internalConfigCacheService
                        .getQueryFilterExecutor(configurationIds,
                                IInternalVVCConfigurationCacheService.QueryExecutorContext.STRUCTURED);
                for (VersionAndStorage storage : items) {
                    queryExecutor.checkQueryScopeFor(storage.storage);
                }
               
                getVersions = configCacheService.getVersionsInConfiguration(workspaceToSearch,
                        testConcepts);
               
                // Each attempt times two parts: building the executor (configuration and cache
                // gathering) and checking all storages. Both are added to querysum.
                for (int x = 0; x < noOfTries; x++) {
                    ArrayList<Boolean> results = new ArrayList<Boolean>(1);
                    time = System.currentTimeMillis();
                    queryExecutor = internalConfigCacheService
                            .getQueryFilterExecutor(configurationIds,
                                    IInternalVVCConfigurationCacheService.QueryExecutorContext.STRUCTURED);
                    expiredTime = System.currentTimeMillis();
                    long timeToGatherConfigsAndCaches = (expiredTime - time);
                    time = System.currentTimeMillis();
                    for (VersionAndStorage storage : items) {
                        // Each storage is checked against the executor's scope, and the boolean
                        // outcome is kept for the assertion below.
                        boolean result = queryExecutor.checkQueryScopeFor(storage.storage);
                        results.add(Boolean.valueOf(result));
                    }
                    expiredTime = System.currentTimeMillis();
                    long timeToRunQuery = (expiredTime - time);
                    querysum += (timeToRunQuery + timeToGatherConfigsAndCaches);

                    System.out.println(" Total configs to search is " + configurationIds.size());
                    System.out.println("Time for gathering relevant configs and caches is " + timeToGatherConfigsAndCaches);
                    System.out.println("Time for query for run " + x + " for " + addedVersions.size()
                            + " storage URLs in thread " + Thread.currentThread().getId() + " is="
                            + (timeToRunQuery ));
                    // The attempt passes if at least one storage is in scope; it does not require
                    // all of them.
                    assertTrue(results.contains(Boolean.TRUE));

                    time = System.currentTimeMillis();
                    getVersions = configCacheService.getVersionsInConfiguration(workspaceToSearch,
                            testConcepts);
                    expiredTime = System.currentTimeMillis();
                    getsum += expiredTime - time;
                    System.out.println("Time for get for run " + x + " for " + testConcepts.size()
                            + " in thread " + Thread.currentThread().getId() + " is="
                            + (expiredTime - time));
                    // Only the number of returned entries is compared with the number of concepts,
                    // not the versions themselves.
                    assertTrue(getVersions.size() == testConcepts.size());
                }

                // Both averages use long division by noOfTries, e.g. a querysum of 95 ms over 10
                // tries prints 9.
                System.out.println("Average time query in thread " + Thread.currentThread().getId()
                        + " and configs " + configurationIds.size() + " is=" + querysum / noOfTries);
                System.out.println("Average taken for getting versions in thread "
                        + Thread.currentThread().getId() + " for deepest config is=" + getsum
                        / noOfTries);
                System.out.println();
                return Boolean.TRUE;
            }
        };
    }
}
