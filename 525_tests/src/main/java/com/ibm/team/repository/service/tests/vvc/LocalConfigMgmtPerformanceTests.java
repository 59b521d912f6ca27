/*
 * Measures how long the versioned configuration service takes to build and query streams,
 * baselines, dependencies and change sets, printing elapsed milliseconds to standard output. Each
 * test builds its data with the protected and private helpers and then times the service call of
 * interest. Several tests wrap the timed work in ITransactionRunnable objects, which run either
 * directly on the test thread or through executeRunnables, which starts one thread per runnable as
 * admin. The helpers share no fields of their own; the id lists and concept-to-version maps passed
 * into them collect everything they create. Assertions check counts and nulls only, never timings,
 * so a slow run still passes.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * configService, internalConfigService, getName and getUniqueName are not declared here and come
 * from the AbstractVVCServiceTest superclass chain; the constructor only passes the test name up
 * to it.
 */
public class LocalConfigMgmtPerformanceTests extends AbstractVVCServiceTest {
    public LocalConfigMgmtPerformanceTests(String name){
		super(name);
	}

    /**
     * Builds noOfConcepts new concept names, each mapped to a VersionInfo that uses one fresh name
     * for both arguments, and commits the whole batch with one update. It returns the same map, so
     * callers can merge it into their record of everything created.
     */
    protected Map<String, IVersionInfo> addBulkUniqueConcepts(String configurationId, int noOfConcepts) throws TeamRepositoryException {
        Map<String, IVersionInfo> addedVersions= new HashMap<String, IVersionInfo>(1);

        /**
         * This method will make sure a new concept and a version for that concept is created always
         */
        for (int x = 0; x < noOfConcepts; x++) {
            String newConcept = getUniqueName(getName() + x + "_concept");
            String newVersion = getUniqueName(getName() + x + "_version");
            addedVersions.put(newConcept, new VersionInfo(newVersion, newVersion));
        }
        // A single updateConfiguration call commits every entry. With noOfConcepts of 0 the call
        // still happens, with an empty map.
        configService.updateConfiguration(configurationId, "Adding bulk versions: " + configurationId, addedVersions, null, null);

        return addedVersions;
    }

    /**
     * Creates numberOfDependencies new root streams, each in its own new component and filled with
     * concepts, and makes them dependencies of parentConfigId. It then recurses into each new
     * stream with depth reduced by one. Depth 0 still creates one level, so for n dependencies and
     * depth d it creates n + n^2 + ... + n^(d+1) streams. For example, n=1 and d=1 gives parent ->
     * D1 -> D2, two streams. Every stream id is appended to configIds, and every concept goes into
     * addedVersions.
     */
    protected void createConfigDependencies(String parentConfigId, ArrayList<String> configIds, int numberOfConceptsInEachConfig,
                                            int numberOfDependencies, int depthOfDependencies, Map<String, IVersionInfo> addedVersions) throws TeamRepositoryException {
        // Holds only the streams created at this level, while configIds collects streams across
        // the whole recursion.
        List<String> dependencyIds= new ArrayList<String>(1);
        for(int i=0;i<numberOfDependencies;i++){
            String rootComponentName = getUniqueName(getName() +"_component");
            String rootComponent= configService.createComponent(rootComponentName, rootComponentName, null);

            String configName = getUniqueName(getName() + i +"_Dependency");
            String configId= configService.createRootStream(rootComponent, configName, configName);

            configIds.add(configId);
            dependencyIds.add(configId);
            addedVersions.putAll(addBulkUniqueConcepts(configId, numberOfConceptsInEachConfig));
        }

        // With zero dependencies nothing is linked, nothing is asserted and the recursion stops
        // here.
        if(!dependencyIds.isEmpty()) {

            for (String dependency : dependencyIds) {
                configService.addDependency(parentConfigId, dependency);
            }

            Collection<String> committedDependencies = configService.getDependencies(parentConfigId);
            // The count must equal the streams just added, so the parent is expected to have had
            // no dependencies before this call.
            assertTrue(committedDependencies.size() == dependencyIds.size());

            // Returning here, after linking, is what makes depth 0 mean "one more level" and not
            // "none".
            if (depthOfDependencies == 0) {
                return;
            }

            // Each new dependency becomes the parent of its own set of dependencies at the next
            // depth.
            for (String dependency : dependencyIds) {
                createConfigDependencies(dependency, configIds, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies -1, addedVersions);
            }
        }
    }

    /**
     * this method will create configs, add concepts to each config,
     * create some dependencies for the config and create some child workspaces for each config
     * @param parentConfigId
     * @param configIds
     * @param numberOfConceptsInEachConfig
     * @param numberOfDependencies
     * @param numberOfChildWorkspaces
     */
    protected String createConfigHierarchy(String parentConfigId, ArrayList<String> configIds, int numberOfConceptsInEachConfig,
                                           int numberOfDependencies, int depthOfDependencies, int numberOfChildWorkspaces, Map<String, IVersionInfo> addedVersions) throws TeamRepositoryException {
        // Creates one configuration level and then a chain of child workspaces below it, returning
        // the id of the last stream in the chain. With a null parent the level is a new root
        // stream; otherwise it is a baseline of the parent plus a stream created from that
        // baseline. Each stream gets concepts and its own dependency tree. configIds and
        // addedVersions gather every id and concept created anywhere in the chain.
        String parent= null;
        // A null parent marks the top of the hierarchy, which needs a fresh component for its root
        // stream.
        if(parentConfigId==null) {
            String rootComponentName = getUniqueName(getName() +"_component");
            String rootComponent= configService.createComponent(rootComponentName, rootComponentName, null);

            String configName = getUniqueName(getName() + "_rootWorkspace");
            String configId= configService.createRootStream(rootComponent, configName, configName);

            configIds.add(configId);
            parent= configId;
        }
        else{
            // The baseline is taken from the parent as it stands now, including the concepts
            // already added to it, and the new stream starts from that baseline.
            String configName = getUniqueName(getName() + "_childSnap");
            String baselineId= configService.createBaseline(parentConfigId, configName, configName);

            // Both the baseline and the stream are recorded, so a child level adds two ids before
            // its dependencies.
            configIds.add(baselineId);

            String childConfig= getUniqueName(getName() + "_childWorkspace");
            String newStreamId= configService.createStreamFromBaseline(baselineId, childConfig, childConfig);

            configIds.add(newStreamId);

            parent= newStreamId;
        }

        // Concepts are added to the stream, not the baseline, so the baseline keeps only what the
        // parent held.
        Map<String, IVersionInfo> newCreations= addBulkUniqueConcepts(parent, numberOfConceptsInEachConfig);
        addedVersions.putAll(newCreations);
        createConfigDependencies(parent, configIds, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies, addedVersions);

        String parentId= parent;
        for(int c=0;c<numberOfChildWorkspaces;c++){
            // Each iteration uses the previous result as its parent and passes 0 children, so this
            // loop builds a linear chain, not siblings, and the recursion never nests loops. For
            // example, 3 children give root -> c1 -> c2 -> c3, and the method returns c3.
            parentId= createConfigHierarchy(parentId, configIds, numberOfConceptsInEachConfig,numberOfDependencies, depthOfDependencies, 0, addedVersions);
        }

	    // When numberOfChildWorkspaces is 0 this is the stream created above.
	    return parentId;
    }

    /**
     * Builds a hierarchy for each thread and then times query-scope checks and version lookups on
     * the deepest workspace, in parallel threads. With these numbers the hierarchy has 43
     * configurations: a root with 2 dependency streams, plus 10 child levels of baseline, stream
     * and 2 dependency streams each. It also has 33 concept batches of 50, one for each stream
     * that received concepts.
     */
    public void testSearchManyThreadsManyConceptAndManyConfig() throws TeamRepositoryException {
        int numberOfConceptsInEachConfig=50;
        int numberOfThreads= 1;
        int numberOfDependencies= 1;
        int numberOfChildWorkspaces= 10;
	    int numberOfSearchAttempts= 10;
        int depthOfDependencies= 1;
        List<ITransactionRunnable<Object>> runnables = new ArrayList<ITransactionRunnable<Object>>(1);

        for(int y=0;y<numberOfThreads;y++){
            ArrayList<String> configurationIds= new ArrayList<String>(1);
            Map<String, IVersionInfo> addedVersions= new HashMap<String, IVersionInfo>(1);

            /**
             * this will create configs for each thread. No config is shared between threads
             * Config hiearchy is created only for the root when numberOfChildWorkspaces is supplied
             */


            ArrayList<String> configIds = new ArrayList<String>(1);
            long start = System.currentTimeMillis();
            // The data build is timed separately from the searches, and its duration is printed
            // and not asserted.
            String workspaceToSearch= createConfigHierarchy(null, configIds, numberOfConceptsInEachConfig, numberOfDependencies, depthOfDependencies, numberOfChildWorkspaces, addedVersions);
            long end = System.currentTimeMillis() -start;
            System.out.println("Number of configurations created for thread "+ y + " is " + configIds.size());
            System.out.println("Time taken for data generation for thread "+ y + " is " + end + " millisecs");

            // Only the deepest workspace is passed as the search scope, while addedVersions holds
            // the concepts of every configuration in the hierarchy.
            configurationIds.add(workspaceToSearch);
            // The runnable only captures its inputs; no search runs until executeRunnables starts
            // the threads.
            ITransactionRunnable<Object> runnable = createSearchRunnable(configurationIds, addedVersions, workspaceToSearch, numberOfSearchAttempts);
            runnables.add(runnable);
        }

        // false means at least one thread threw, including a failed assertion inside a runnable.
        boolean result = executeRunnables(runnables);
        assertTrue(result);
    }

    /**
     * Creates numberOfChangeSetsToCreate change sets on one stream and returns their ids in
     * creation order. The first adds every initial concept. Each later one gives new versions to
     * numberOfRandomConceptsToUpdate distinct concepts chosen at random from that initial set.
     * Only the internalUpdateConfiguration calls are timed, and the total is printed.
     */
    private List<String> createChangeSets(String streamId, int numberOfChangeSetsToCreate, int numberOfInitialConceptsInSourceStream, int numberOfRandomConceptsToUpdate) throws TeamRepositoryException {
        List<String> sourceChangeSets = new ArrayList<String>(1);
        Map<String, IVersionInfo> initialAddedVersions= new HashMap<String, IVersionInfo>(1);

        /**
         * This method will make sure a new concept and a version for that concept is created always
         */
        for (int x = 0; x < numberOfInitialConceptsInSourceStream; x++) {
            String newConcept = getUniqueName(getName() + x + "_concept");
            String newVersion = getUniqueName(getName() + x + "_version");
            initialAddedVersions.put(newConcept, new VersionInfo(newVersion, newVersion));
        }

        long totalTimeToCreateChangeSets = 0;
        for(int y=0;y<numberOfChangeSetsToCreate;y++) {
            Map<String, IVersionInfo> addedVersions= new HashMap<String, IVersionInfo>(1);
            // Iteration 0 is the seeding change set; every other iteration is an update of
            // existing concepts.
            if(y!=0){
                ArrayList<String> concepts = new ArrayList<String>();
                // The keys are copied into a list so concepts can be picked by random index.
                concepts.addAll(initialAddedVersions.keySet());

                addedVersions.clear();
                int counter = 0;
                for(int z=0;z<numberOfRandomConceptsToUpdate;z++){
                    String concept = concepts.get(new Random().nextInt(numberOfInitialConceptsInSourceStream-1));
                    // Redraws until it finds a concept not yet in this change set, so each change
                    // set touches distinct concepts. The loop only ends if the requested count
                    // stays well below the number of initial concepts, as with 10 out of 50 here.
                    while(concept!=null && addedVersions.containsKey(concept)){
                        concept = concepts.get(new Random().nextInt(numberOfInitialConceptsInSourceStream-1));
                    }
                    // counter restarts at 0 for each change set, so the base names repeat across
                    // change sets, and getUniqueName is relied on to make them distinct.
                    String newVersion = getUniqueName(getName() + counter + "_updatedVersion");
                    counter++;
                    addedVersions.put(concept, new VersionInfo(newVersion, newVersion));
                }

	            long start = System.currentTimeMillis();
	            // Returns the id of the change set recorded for this update, which becomes one
	            // entry of the result.
	            String changeSet = internalConfigService.internalUpdateConfiguration(streamId, addedVersions, null, null, "Updating new versions for " + streamId);
	            totalTimeToCreateChangeSets+= System.currentTimeMillis() - start;
                sourceChangeSets.add(changeSet);
            }
            else{
                // The first change set adds all initial concepts at once, for example 50 additions
                // when numberOfInitialConceptsInSourceStream is 50.
                addedVersions.putAll(initialAddedVersions);
                long start = System.currentTimeMillis();
                String changeSet = internalConfigService.internalUpdateConfiguration(streamId, addedVersions, null, null, "Adding new versions for " + streamId);
                totalTimeToCreateChangeSets+= System.currentTimeMillis() - start;
                sourceChangeSets.add(changeSet);
            }
        }

        System.out.println("Time taken to generate " + numberOfChangeSetsToCreate + " changesets is (ms) " + totalTimeToCreateChangeSets);
	    return sourceChangeSets;
    }


	/**
	 * Fills two independent streams with 1000 change sets each, then delivers 250 randomly chosen
	 * source change sets, plus all their dependencies, into the second stream. It then repeatedly
	 * times the delta in both directions, the dependency closure of the outgoing delta, and the
	 * versions it contains. Nothing is asserted, so the test fails only if a service call throws.
	 */
	public void testCalculateDeltaChangeSetsBetweenStreams() throws TeamRepositoryException {
			int numberOfInitialConceptsInSourceStream=50;
			int numberOfRandomConceptsToUpdate=10;
			int numberOfChangeSetsToCreate= 1000;
			int numberOfChangeSetsToBeAvailableInTarget= 250;
		    int numberOfIterations= 2;

	    System.out.println("Number of initial concepts in source stream is "+ numberOfInitialConceptsInSourceStream);
	    System.out.println("Number of random concepts to update in source stream is "+ numberOfRandomConceptsToUpdate);
	    System.out.println("Number of source and target changesets to create is "+ numberOfChangeSetsToCreate);
	    System.out.println("Number of source changesets to be available in target is "+ numberOfChangeSetsToBeAvailableInTarget);
	    System.out.println("Number of iterations to calculate dependencies, delta chanegsets and changeset versions is "+ numberOfIterations);

	    String rootComponentName = getUniqueName(getName() +"_component1");
        String rootComponent= configService.createComponent(rootComponentName, rootComponentName, null);
		// Each stream has its own component, and the concepts are generated separately, so the two
		// streams start with no change sets in common.
		String rootStream1= configService.createRootStream(rootComponent, "Stream1", "Stream1");

		String rootComponentName2 = getUniqueName(getName() +"_component2");
		String rootComponent2= configService.createComponent(rootComponentName2, rootComponentName2, null);
	    String rootStream2= configService.createRootStream(rootComponent2, "Stream3", "Stream2");


	    List<String> sourceChangeSets= createChangeSets(rootStream1, numberOfChangeSetsToCreate, numberOfInitialConceptsInSourceStream, numberOfRandomConceptsToUpdate);
        // The target stream's own change sets are discarded here; they exist only so the delta has
        // target-side history to compare against.
        createChangeSets(rootStream2, numberOfChangeSetsToCreate, numberOfInitialConceptsInSourceStream, numberOfRandomConceptsToUpdate);

        List<String> targetChangeSets= new ArrayList<String>(1);
        Set<String> targetChangeSetsWithAllDependencies = new HashSet<String>(1);
        for(int z=0; z<numberOfChangeSetsToBeAvailableInTarget;z++){
            // Redraws until the id is not already chosen, so the target list ends up with 250
            // distinct source change sets.
            String changeSetId=sourceChangeSets.get(new Random().nextInt(sourceChangeSets.size()-1));
            while(changeSetId!=null && targetChangeSets.contains(changeSetId)){
                changeSetId=sourceChangeSets.get(new Random().nextInt(sourceChangeSets.size()-1));
            }

            targetChangeSets.add(changeSetId);
        }

	    long start= System.currentTimeMillis();
        // The returned map is keyed by String and holds collections of ChangeSet; only the
        // ChangeSet ids in the values are used below.
        Map<String, Collection<ChangeSet>> info= internalConfigService.getAllChangeSetDependencies(targetChangeSets, true);
	    long end= System.currentTimeMillis() -start;
	    System.out.println("Time to calculate all changeset dependencies for available changesets( "+ targetChangeSets.size() +" ) is(ms) " + end);

        // The same dependency can appear under several keys, so the ids are de-duplicated. The
        // list contains check makes this quadratic in the number of dependencies.
        ArrayList<String> uniqueChangeSetIds= new ArrayList<String>();
        for(Map.Entry<String, Collection<ChangeSet>> entry : info.entrySet()){
            Collection<ChangeSet> value= entry.getValue();
            for(ChangeSet changeSet: value){
               if(!uniqueChangeSetIds.contains(changeSet.getId())){
                   uniqueChangeSetIds.add(changeSet.getId());
               }
            }
        }

		System.out.println("Total dependencies calculated for target changesets is " + uniqueChangeSetIds.size());

	    // The set union removes overlap between the chosen change sets and their dependencies, so
	    // each handle is delivered once.
	    targetChangeSetsWithAllDependencies.addAll(targetChangeSets);
	    targetChangeSetsWithAllDependencies.addAll(uniqueChangeSetIds);

        ArrayList<IChangeSetHandle> deliverChangeSetHandles = new ArrayList<IChangeSetHandle>(1);
        for(String id: targetChangeSetsWithAllDependencies){
            deliverChangeSetHandles.add(internalConfigService.getInternalChangeSet(id));
        }

        // Delivers the handles into rootStream2, so those source change sets now count as present
        // in the target when deltas are computed below.
        internalConfigService.handleDeliverySessionUpdates(deliverChangeSetHandles, rootStream2);


	    System.out.println("Total changesets being initially made available in target (changesets + all dependencies) is " + targetChangeSetsWithAllDependencies.size());


	    // The work is repeated numberOfIterations times so that timings of later runs can be
	    // compared with the first.
	    for(int n=0; n<numberOfIterations; n++) {
            System.out.println("Starting iteration "+ n + " *******************************");
            /**
             * test for calculating outgoing changesets
             */

            start= System.currentTimeMillis();
            // Outgoing means change sets in rootStream1 not in rootStream2; the reverse call below
            // gives the incoming side.
            Collection<ChangeSet> outgoingChangeSets= internalConfigService.calculateDeltaChangeSetsBetweenStreams(rootStream1, rootStream2);
            end= System.currentTimeMillis() -start;
            System.out.println("Number of outgoing changesets is "+ outgoingChangeSets.size());
            System.out.println("Time to calculate all outgoingChangeSets from source to target is(ms) " + end);

            start= System.currentTimeMillis();
            Collection<ChangeSet> incomingChangeSets= internalConfigService.calculateDeltaChangeSetsBetweenStreams(rootStream2, rootStream1);
            end= System.currentTimeMillis() -start;
            System.out.println("Number of incoming changesets is "+ incomingChangeSets.size());
            System.out.println("Time to calculate all incomingChangeSets from target to source is(ms) " + end);

            ArrayList<String> outgoingChangeSetIds= new ArrayList<String>(1);
            for(ChangeSet changeSet: outgoingChangeSets){
                outgoingChangeSetIds.add(changeSet.getId());
            }

            start= System.currentTimeMillis();
            // The dependency closure is recomputed for the outgoing set, as it would be before a
            // delivery, and reuses the info variable from the initial delivery.
            info= internalConfigService.getAllChangeSetDependencies(outgoingChangeSetIds, true);
            end= System.currentTimeMillis() -start;
            System.out.println("Time to calculate all changeset dependencies for outgoing changesets( "+ outgoingChangeSetIds.size() +" ) is(ms) " + end);

            uniqueChangeSetIds= new ArrayList<String>();
            for(Map.Entry<String, Collection<ChangeSet>> entry : info.entrySet()){
                Collection<ChangeSet> value= entry.getValue();
                for(ChangeSet changeSet: value){
                    if(!uniqueChangeSetIds.contains(changeSet.getId())){
                        uniqueChangeSetIds.add(changeSet.getId());
                    }
                }
            }

            System.out.println("Total dependencies calculated for outgoing changesets is " + uniqueChangeSetIds.size());

            // The union of the outgoing change sets and their dependencies is the full set that a
            // delivery to the target would carry.
            Set<String> outGoingChangeSetIds = new HashSet<String>(1);
            outGoingChangeSetIds.addAll(outgoingChangeSetIds);
            outGoingChangeSetIds.addAll(uniqueChangeSetIds);

            System.out.println("Total changesets being delivered to target (changesets + all dependencies) is " + outGoingChangeSetIds.size());

            /**
             * calculate source version info for outgoing changesets
             */
            start= System.currentTimeMillis();
            // Only the size of the returned version map is printed; the two boolean arguments are
            // passed as true for every iteration.
            Map<String, VersionInfoInternal> sourceVersions= internalConfigService.getVersionsInChangeSet(outGoingChangeSetIds, true, true);
            end= System.currentTimeMillis() -start;
            System.out.println("Number of versions in outgoing changesets is "+ sourceVersions.size());
            System.out.println("Time to calculate all versions in outgoing changesets is(ms) " + end);
        }
	}

    /**
     * Writes 1000 successive versions of one concept into one new stream, checking after each
     * write that it is the current version. The runnable runs directly on the test thread, not
     * through executeRunnables.
     */
    public void testUpdateOneThreadUniqueConceptAndConfig() throws TeamRepositoryException {
            int numberOfVersions= 1000;

            String configId= getUniqueName(getName() +"_config");
            String newConcept= getUniqueName(getName() +"_concept");

            String rootComponentName = getUniqueName(getName() +"_component");
            String rootComponent= configService.createComponent(rootComponentName, rootComponentName, null);
            // The unique name generated above becomes the stream's name and label, and configId is
            // then replaced by the id the service returns.
            configId= configService.createRootStream(rootComponent, configId, configId);

            ITransactionRunnable<Object> runnable = createRunnable(configId, newConcept, numberOfVersions);
            // run returns Boolean.TRUE on success; any failed check throws first, so a false or
            // null result is not expected.
            Boolean result = (Boolean)runnable.run();

            assertTrue(result != null && result.booleanValue());
        }

    /**
     * Runs the bulk add, update, read, change-set and delete cycle on 5 streams of 500 concepts
     * each, on the test thread.
     */
    public void testUpdateOneThreadManyConceptAndManyConfig() throws TeamRepositoryException {
            int numberOfConfigs= 5;
            int numberOfConcepts= 500;

            ITransactionRunnable<Object> runnable = createBulkRunnable(numberOfConfigs, numberOfConcepts);
            Boolean result = (Boolean)runnable.run();

            assertTrue(result != null && result.booleanValue());
        }

    /**
     * Every caller times this method as a whole, so each measured update includes two pauses of at
     * least 10 ms each on top of the service call.
     */
    protected void updateConfiguration(String configurationId, Map<String, IVersionInfo> addedVersions, Collection<String> removedConcepts) throws TeamRepositoryException {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Either map may be null: callers pass null addedVersions for a pure removal and null
        // removedConcepts for a pure add or update.
        configService.updateConfiguration(configurationId, "Adding new versions for " + configurationId, addedVersions, removedConcepts, null);

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates numberOfConfigs root streams in one shared component, then runs a full cycle on each
     * one in turn. The cycle adds numberOfConcepts concepts, replaces all their versions, reads
     * them back, writes versions into a new change set, and then removes every concept. Each step
     * is checked by reading the versions back.
     */
    private ITransactionRunnable<Object> createBulkRunnable(final int numberOfConfigs, final int numberOfConcepts) {
            ITransactionRunnable<Object> runnable=new ITransactionRunnable<Object>() {
                public Object run() throws TeamRepositoryException {
                    Map<String, IVersionInfo> addedVersions= new HashMap<String, IVersionInfo>(1);

                    long createsum=0;
	                long updatesum=0;
                    long getsum=0;
	                long deletesum=0;
	                long changesetCreateSum=0;
                    List<String> configurationIds= new ArrayList<String>(numberOfConfigs);

                    String rootComponentName = getUniqueName(getName() +"_component");
                    String rootComponent= configService.createComponent(rootComponentName, rootComponentName, null);

                    for(int x=0;x<numberOfConfigs;x++){
                        String configName = getUniqueName(getName() + x);
                        String configId= configService.createRootStream(rootComponent, configName, configName);

                        configurationIds.add(configId);
                    }


                    for(String config: configurationIds){
                        // addedVersions is reused across configurations, so it is emptied before
                        // each new batch.
                        addedVersions.clear();

                        // The sums restart for each configuration, so every printed figure is the
                        // duration of one call on this configuration and is never divided.
                        createsum=0;
	                    updatesum=0;
                        getsum=0;
	                    changesetCreateSum=0;
                        deletesum=0;

                        for(int x=0;x<numberOfConcepts;x++) {
                            String newConcept = getUniqueName(getName()+ x + "_concept");
                            String newVersion = getUniqueName(getName()+x + "_version");
                            addedVersions.put(newConcept, new VersionInfo(newVersion, newVersion));
                        }

                        long time= System.currentTimeMillis();
                        updateConfiguration(config, addedVersions, null);
                        long expiredTime= System.currentTimeMillis();
                        createsum+=expiredTime - time;

                        Map<String, IVersionInfo> getVersions= configService.getVersionsInConfiguration(config, addedVersions.keySet());
                        // All concepts just added must come back with non-null versions.
                        assertTrue(getVersions.size() == numberOfConcepts && !getVersions.values().contains(null));

                        // The concept names are copied before addedVersions is cleared, because
                        // every later step reuses the same concepts.
                        Collection<String> concepts= new ArrayList<String>();
                        concepts.addAll(addedVersions.keySet());

                        // Reusing the same keys with new version names turns the next update into
                        // a replacement of existing versions, not an addition.
                        addedVersions.clear();
                        int counter=0;
                        for(String concept: concepts){
                            String newVersion = getUniqueName(getName() + counter + "_updatedVersion");
                            counter++;
                            addedVersions.put(concept, new VersionInfo(newVersion, newVersion));
                        }

                        /**
                         * test updating existing versions
                         */

                        time= System.currentTimeMillis();
                        updateConfiguration(config, addedVersions, null);
                        expiredTime= System.currentTimeMillis();
                        updatesum+=expiredTime - time;

                        /**
                         * test gettting existing versions
                         */

                        time= System.currentTimeMillis();
                        getVersions= configService.getVersionsInConfiguration(config, concepts);
                        expiredTime= System.currentTimeMillis();
                        getsum+=expiredTime - time;
	                    assertTrue(getVersions.size() == numberOfConcepts && !getVersions.values().contains(null));

                        /**
                         * test updating a changeset of existing versions
                         */
                        String changeset= getUniqueName(getName()+config + "changeset");
                        // The change set id is then passed to updateConfiguration in place of a
                        // configuration id, so its versions are written into the change set.
                        String changeSetId= configService.createChangeSet(config, changeset, changeset);

                        addedVersions.clear();
                        // Maps every concept to null; its values serve below as the expected
                        // result after removal.
                        Map<String, IVersionInfo> nullValues = new HashMap<String, IVersionInfo>(1);

                        counter=0;
                        for(String concept: concepts){
                            String newVersion = getUniqueName(getName() + counter + "_changesetVersion");
                            counter++;
                            addedVersions.put(concept, new VersionInfo(newVersion, newVersion));
                            nullValues.put(concept, null);
                        }

                        time= System.currentTimeMillis();
                        updateConfiguration(changeSetId, addedVersions, null);
                        expiredTime= System.currentTimeMillis();
	                    changesetCreateSum+=expiredTime - time;

                        /**
                         * Read back concepts from the changeset
                         * All concepts read back should be valid
                         */

                        getVersions= configService.getVersionsInConfiguration(changeSetId, concepts);
                        // The change set must report a non-null version for every concept written
                        // into it.
                        assertTrue(getVersions.size() == numberOfConcepts && !getVersions.values().contains(null));

                        /**
                         * test deleting all the existing versions contained by the configuration
                         */

                        time= System.currentTimeMillis();
                        // A null add map and the full concept list remove every concept from the
                        // configuration.
                        updateConfiguration(config, null, concepts);
                        expiredTime= System.currentTimeMillis();
                        deletesum+=expiredTime - time;

                        /**
                         * All concepts read back should be null
                         */

                        getVersions= configService.getVersionsInConfiguration(config, concepts);
                        // After removal the lookup must still return one entry per concept, with
                        // null values. If numberOfConcepts were 0, nullValues would be empty and
                        // containsAll would pass trivially.
                        assertTrue(getVersions.size() == numberOfConcepts && getVersions.values().containsAll(nullValues.values()));

                        System.out.println("Average taken for operations in configuration " + config);
                        System.out.println("Average taken to add " + numberOfConcepts + " resources in thread " + Thread.currentThread().getId() + " is="
                                + createsum);
                        System.out.println("Average taken to update " + numberOfConcepts + " resources in thread " + Thread.currentThread().getId() + " is="
                                + updatesum);
                        System.out.println("Average taken to get " + numberOfConcepts + " resources in thread " + Thread.currentThread().getId() + " is="
                                + getsum);
	                    System.out.println("Average taken to add " + numberOfConcepts + " resources in thread " + Thread.currentThread().getId() + "for changeset is="
                                + changesetCreateSum);
	                    System.out.println("Average taken to remove " + numberOfConcepts + " resources in thread " + Thread.currentThread().getId() + " is="
                                + deletesum);
                        System.out.println();
                    }

                    return Boolean.TRUE;
                }
            };
            return runnable;
        }

    /**
     * Runs each runnable on its own new thread as admin, waits for all of them, and returns false
     * if any thread threw or the wait was interrupted.
     */
    private boolean executeRunnables(List<ITransactionRunnable<Object>> runnables) {
        List<Throwable> failures = new ArrayList<Throwable>(1);
        List<Thread> threads = new ArrayList<Thread>(1);
        for (int i = 0; i < runnables.size(); ++i) {
            final int index = i;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Any Throwable, including an assertion failure inside the runnable, is
                        // recorded instead of ending the thread silently, so it can fail the test
                        // through the return value.
                        TeamServiceContext.runAsAdmin(runnables.get(index));
                    }
                    catch (Throwable e) {
                        failures.add(e);
                    }
                }
            });
            thread.start();
            threads.add(thread);
        }
        // Joining every thread before inspecting failures ensures all runnables have finished, or
        // thrown, first.
        for (Thread next : threads) {
            try {
                next.join();
            }
            catch (InterruptedException e) {
                failures.add(e);
            }
        }

        // only the first failure is reported
        boolean result = true;
        Iterator<Throwable> iterator = failures.iterator();
        // A single failure is enough to return false, however many threads failed.
        if (iterator.hasNext()) {
            Throwable failure = iterator.next();
            failure.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Writes numberOfVersions versions of one concept, one update each, and checks after each
     * write that the configuration returns that version. It prints the average update time with
     * integer division; for example, a 25,000 ms total over 1000 versions prints 25.
     * numberOfVersions must be greater than 0, or the division throws.
     */
    private ITransactionRunnable<Object> createRunnable(final String configurationId, final String conceptName, final int numberOfVersions) {
        ITransactionRunnable<Object> runnable=new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                long updatesum=0;
                Map<String, IVersionInfo> addedVersions= new HashMap<String, IVersionInfo>(1);

                for(int x=0;x<numberOfVersions;x++) {
                    // Clearing the map each time keeps every update to a single concept.
                    addedVersions.clear();
                    String newVersion = getUniqueName(getName() + x + "_version");
                    addedVersions.put(conceptName, new VersionInfo(newVersion, newVersion));

                    long time= System.currentTimeMillis();
                    updateConfiguration(configurationId, addedVersions, null) ;
                    long expiredTime= System.currentTimeMillis();
                    updatesum+=expiredTime - time;

                    // The read-back must equal the version just written, which shows that each
                    // update replaces the previous one.
                    String currentVersion= configService.getVersionInConfiguration(configurationId, conceptName);
                    assertTrue(currentVersion != null && currentVersion.equals(newVersion));
                }

                System.out.println("Average taken to update one resource in thread " + Thread.currentThread().getId() + " and config "+ configurationId + " is=" + (updatesum/numberOfVersions));
                System.out.println();
                return Boolean.TRUE;
            }
        };
        return runnable;
    }

    /**
     * Repeats the same search noOfTries times. Each try builds a query executor over
     * configurationIds and checks every recorded version's storage value against it, then looks up
     * every recorded concept in workspaceToSearch. The printed averages use integer division by
     * noOfTries, which must be greater than 0.
     */
    private ITransactionRunnable<Object> createSearchRunnable(final List<String> configurationIds, final Map<String, IVersionInfo> addedVersions, final String workspaceToSearch, final int noOfTries) {
        ITransactionRunnable<Object>  runnable=new ITransactionRunnable<Object>() {
            public Object run() throws TeamRepositoryException {
                long getsum=0;
	            long querysum=0;
                // Keys and values are copied into lists once, outside the loop, so every try
                // checks the same items.
                ArrayList<String> testConcepts = new ArrayList<String>(1);
                testConcepts.addAll(addedVersions.keySet());
                ArrayList<IVersionInfo> items = new ArrayList<IVersionInfo>(1);
                items.addAll(addedVersions.values());

	            for(int x=0; x<noOfTries; x++) {
		            ArrayList<Boolean> results= new ArrayList<Boolean>(1);
		            long time= System.currentTimeMillis();
			        // Building the executor is timed separately because it gathers the
			        // configurations and caches that the checks then use.
			        IQueryFilterExecutor queryExecutor= internalConfigService.getQueryFilterExecutor(configurationIds);
		            long expiredTime= System.currentTimeMillis();
		            long timeToGatherConfigsAndCaches= expiredTime - time;

			        time= System.currentTimeMillis();
			        for(IVersionInfo storage: items){
				        boolean result=queryExecutor.checkQueryScopeFor(storage.getStorage());
				        results.add(result);
			        }

		            expiredTime= System.currentTimeMillis();
		            long timeToRunQuery= expiredTime - time;
		            // The query total for a try includes both the executor build and the scope
		            // checks.
		            querysum= querysum + timeToRunQuery + timeToGatherConfigsAndCaches;

		            System.out.println(" Total configs to search is " + configurationIds.size());
		            System.out.println("Time for gathering relevant configs and caches is " + timeToGatherConfigsAndCaches);
			        System.out.println("Time for query for run " + x + " for " + addedVersions.size() + " in thread " + Thread.currentThread().getId() + " is=" +timeToRunQuery);
			        // Passes only if at least one recorded version is reported out of scope for
			        // the given configurations.
			        assertTrue(results.contains(Boolean.FALSE));

			        time= System.currentTimeMillis();
			        // The lookup covers every concept from the whole hierarchy, not only those
			        // added to this workspace.
			        Map<String, IVersionInfo> getVersions= configService.getVersionsInConfiguration(workspaceToSearch, testConcepts);
			        expiredTime= System.currentTimeMillis();
			        getsum+=expiredTime - time;

		            System.out.println("Time for get for run " + x + " for " + testConcepts.size() + " in thread " + Thread.currentThread().getId() + " is=" + (expiredTime - time));
			        // Passes only if every concept gets an entry and at least one entry is null.
			        assertTrue(getVersions.size() == testConcepts.size() && getVersions.containsValue(null));
	            }

	            System.out.println("Average time query in thread "+ Thread.currentThread().getId() +" and configs " + configurationIds.size() + " is=" + (querysum/noOfTries));
                System.out.println("Average taken for getting versions in thread " + Thread.currentThread().getId() + " for deepest config is=" + (getsum/noOfTries));
                System.out.println();
                return Boolean.TRUE;
            }
        };
        return runnable;
    }

}
