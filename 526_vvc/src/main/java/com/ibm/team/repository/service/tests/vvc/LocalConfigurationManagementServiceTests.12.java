/*
 * Exercises the local configuration management service against real components, streams, baselines
 * and change sets. Each test builds its own uniquely named fixtures through configService and
 * inspects results through internalConfigService. The query filter tests add versions to a root
 * stream step by step and check which storage URIs an executor reports as inside the
 * configuration, both one URI at a time and in bulk. Other tests cover change set deltas and
 * delivery between a child stream and its root, reading a version back right after an update,
 * configuration details, and unreferenced storage URLs found within a time window. The
 * unreferenced-URL tests switch tasks into JUnit mode, drain pending change events first, wait on
 * background jobs after each update, and restore the mode in a finally block.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutorBulkElement;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Secure
@SuppressWarnings({"nls","deprecation"})
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {
	
	// Adapts a bare string to the bulk element interface so the batch executor can be fed storage
	// URIs directly. Since equals is not overridden, list contains checks on results match only
	// the same wrapper instances that were passed in.
	private static class StringURIWrapper implements IQueryFilterExecutorBulkElement {

		/**
		 * Returned unchanged as the storage URI. The batch test sets it to the version string,
		 * which is also used as that version's storage URI.
		 */
		String stringValue;
		
		StringURIWrapper(String s) {
			this.stringValue=s;
		}

		@Override
		public String getStorageURI() {
			return stringValue;
		}
	}

	// Checks the bulk form of the scope check. The same growing list of wrappers is passed after
	// each update, and the result must hold exactly the wrappers whose storage URI is now in the
	// root stream. Trace: the empty stream gives 0 results, adding concept1 gives 1 (version1),
	// and adding concept2 gives 2.
	public void testBasicQueryFilterExecutor_Batch_Item347271() throws TeamRepositoryException {
		// Create a real component/root stream.
        String workspaceId = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_workspace");
        String concept1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept1");
        String version1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version1");
        String concept2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept2");
        String version2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version2");
        String rootComponentName = getUniqueName(getName()+"_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStream = configService.createRootStream(rootComponent, workspaceId, "");

        List<String> configIds = new ArrayList<String>();
        configIds.add(rootStream);

        // The executor is built from a list holding only the root stream, so scope means that one
        // configuration.
        IQueryFilterExecutor executor = internalConfigService.getQueryFilterExecutor(configIds);

        // the filter executor only returns storage urls that appear in the configuration
        ArrayList<IQueryFilterExecutorBulkElement> versions = new ArrayList<IQueryFilterExecutorBulkElement>();
 
        StringURIWrapper version1Elem = new StringURIWrapper(version1);
        versions.add(version1Elem);
        List<IQueryFilterExecutorBulkElement> result = executor.checkQueryScopeFor(versions);
        assertFalse(result.contains(version1Elem));
        // The size of 0 matters as well as the missing element: a brand new root stream must
        // report nothing at all.
        assertEquals(0, result.size());
        
        // add a new version

        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        // Both VersionInfo arguments are version1, so the recorded storage URI is the same string
        // the wrapper returns. The first argument is the version and the second the storage URI,
        // as in the loop test below.
        addedVersions.put(concept1, new VersionInfo(version1, version1));

        configService.updateConfiguration(rootStream, "Adding new versions", addedVersions, null, null);    

        // A new executor is fetched after the update, so every assertion is made against an
        // executor created after the change it checks.
        executor = internalConfigService.getQueryFilterExecutor(configIds);

        StringURIWrapper version2Elem = new StringURIWrapper(version2);
        // version2 joins the list before its concept is in the stream, so this pass checks an
        // in-scope and an out-of-scope element at once.
        versions.add(version2Elem);
        result = executor.checkQueryScopeFor(versions);
        assertTrue(result.contains(version1Elem));
        assertFalse(result.contains(version2Elem));
        assertEquals(1, result.size());
        
        // now add a second version to the configuration

        addedVersions.clear();
        // Clearing and reusing the map means this update adds only concept2, while concept1 keeps
        // its version from the earlier update.
        addedVersions.put(concept2, new VersionInfo(version2, version2));

        configService.updateConfiguration(rootStream, "Adding new versions", addedVersions, null, null);    

        executor = internalConfigService.getQueryFilterExecutor(configIds);

        result = executor.checkQueryScopeFor(versions);
        assertTrue(result.contains(version1Elem));
        assertTrue(result.contains(version2Elem));
        assertEquals(2, result.size());
	}

    // Runs the same scenario as the batch test but through the single-string overload, which
    // returns a boolean for one storage URI.
    public void testBasicQueryFilterExecutor() throws TeamRepositoryException {
        // Create a real component/root stream.
        String workspaceId = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_workspace");
        String concept1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept1");
        String version1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version1");
        String concept2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept2");
        String version2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version2");
        String rootComponentName = getUniqueName(getName()+"_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStream = configService.createRootStream(rootComponent, workspaceId, "");

        List<String> configIds = new ArrayList<String>();
        configIds.add(rootStream);

        IQueryFilterExecutor executor = internalConfigService.getQueryFilterExecutor(configIds);

        // the filter executor only accepts storage urls that appear in the configuration
        assertFalse(executor.checkQueryScopeFor(version1));

        // add a new version

        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(concept1, new VersionInfo(version1, version1));

        configService.updateConfiguration(rootStream, "Adding new versions", addedVersions, null, null);    

        executor = internalConfigService.getQueryFilterExecutor(configIds);

        assertTrue(executor.checkQueryScopeFor(version1));
        assertFalse(executor.checkQueryScopeFor(version2));

        // now add a second version to the configuration

        addedVersions.clear();
        addedVersions.put(concept2, new VersionInfo(version2, version2));

        configService.updateConfiguration(rootStream, "Adding new versions", addedVersions, null, null);    

        executor = internalConfigService.getQueryFilterExecutor(configIds);

        assertTrue(executor.checkQueryScopeFor(version1));
        assertTrue(executor.checkQueryScopeFor(version2));
    }
    
    // Builds a root stream, baselines it, branches a child stream, and checks which of the child's
    // change sets are missing from the root before and after a delivery.
    public void testDeltaChangeSetsBetweenSrcAndTargetStreams() throws TeamRepositoryException {
    	setTasksinJunitMode(true);
    	// create rootStream
        String rootComponentName = getUniqueName(getName()+"_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStreamName = getUniqueName(getName()+"_rootStream");
        String rootStream = configService.createRootStream(rootComponent, rootStreamName, ""); 
        
        // add a version to root stream
        String concept1 = "C1";
        VersionInfo concept1Info = new VersionInfo("C1V1","C1S1");
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(concept1, concept1Info);
        // The internal update returns a change set id, which is then waited on so its dependency
        // data is calculated before any delta or dependency query.
        String changeSet1 = internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, null, "Adding C1V1");
        ArrayList<String> changeSetIds = new ArrayList<String>(1);
        changeSetIds.add(changeSet1);
        waitForChangeSetDependenciesToBeCalculated(changeSetIds);
        
        // create baseline
        String baseline1 = configService.createBaseline(rootStream, "baseline1", null);
        
        // calculate deltas between baseline and stream in both directions
        Collection<ChangeSet> collection = internalConfigService.calculateDeltaChangeSetsBetweenStreams(baseline1, rootStream);
        // Right after baselining, the stream and the baseline hold the same change sets, so the
        // delta is empty in both directions.
        assertEquals(0, collection.size());
        collection = internalConfigService.calculateDeltaChangeSetsBetweenStreams(rootStream, baseline1);
        assertEquals(0, collection.size());
        
        // create childStream
        String childStream1 = configService.createStreamFromBaseline(baseline1, "childStream1", null);

        // add 2 versions to child stream
        String concept2 = "C2";
        VersionInfo concept2Info = new VersionInfo("C2V1","C2S1");
        // The child replaces concept C1 with C1V3 in the same change set that adds C2, so
        // changeSet2 touches both concepts.
        concept1Info = new VersionInfo("C1V3","C1S3");
        addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(concept2, concept2Info);
        addedVersions.put(concept1, concept1Info);
        String changeSet2 = internalConfigService.internalUpdateConfiguration(childStream1, addedVersions, null, null, "Adding C2V1");
        changeSetIds.clear();
        changeSetIds.add(changeSet2);
        waitForChangeSetDependenciesToBeCalculated(changeSetIds);
    	
        // getAllChangeSetDependenciesNotInStream - changeSet2 does not have any dependencies
        Map<String, Collection<ChangeSet>> info = internalConfigService.getAllChangeSetDependenciesNotInStream(rootStream, changeSetIds, true);
        // The map has one entry per requested change set. An empty collection for changeSet2 means
        // none of its dependencies are missing from the root stream.
        assertTrue(info.size() == 1 && info.containsKey(changeSet2) && info.get(changeSet2).size() == 0);
        
        // deliver changeset2 to rootstream
        ArrayList<IChangeSetHandle> deliverChangeSetHandles = new ArrayList<IChangeSetHandle>(1);
        deliverChangeSetHandles.add(internalConfigService.getInternalChangeSet(changeSet2));
        // Delivering changeSet2 puts it into the root stream, so it must not show up in the later
        // delta.
        internalConfigService.handleDeliverySessionUpdates(deliverChangeSetHandles, rootStream);
        
        // add versions to childstream that supersede those in the rootstream
        concept1Info = new VersionInfo("C1V2","C1S2");
        concept2Info = new VersionInfo("C2V2","C2S2");
        addedVersions.clear();
        addedVersions.put(concept1, concept1Info);
        addedVersions.put(concept2, concept2Info);
        // changeSet3 replaces both concepts again in the child, after changeSet2 has been
        // delivered.
        String changeSet3 = internalConfigService.internalUpdateConfiguration(childStream1, addedVersions, null, null, "Adding C1V2 and C2V2");
        changeSetIds.clear();
        changeSetIds.add(changeSet3);
        waitForChangeSetDependenciesToBeCalculated(changeSetIds); 
        
        // calculate delta - now there should be 1 changeset in the delta, changeset3
        collection = internalConfigService.calculateDeltaChangeSetsBetweenStreams(childStream1, rootStream);
        // Only changeSet3 should be in the child-to-root delta, because changeSet2 now lives in
        // both streams. The loop below confirms by id that the single entry is changeSet3.
        assertTrue(collection != null && collection.size() == 1);
        boolean doesExist = false;
        for (ChangeSet change : collection) {
        	if (change.getId().equals(changeSet3)) {
        		doesExist = true;
        		break;
        	}
        }
        assertTrue(doesExist);
        
        // getAllChangeSetDependenciesNotInStream
        // changeset3 has no dependencies that are not in the rootstream
        info = internalConfigService.getAllChangeSetDependenciesNotInStream(rootStream, changeSetIds, true);
        // An empty entry means every dependency of changeSet3 is already in the root stream after
        // the delivery.
        assertTrue(info.size() == 1 && info.containsKey(changeSet3) && info.get(changeSet3).size() == 0);
    }
    
	// Each pass replaces the version of one concept and reads it back at once, checking that the
	// read sees the update with no waiting. The concept URI stays fixed at the V0 URI while the
	// version and storage URIs change per pass. For i = 2, the version URI ends in RV2, and so
	// does the storage URI under the storage prefix.
	public void testSimpleUpdateAndWaitBeforeQueryingForVersion() throws TeamRepositoryException {
		 // create rootStream
        String rootComponentName = getUniqueName(getName()+"_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStreamName = getUniqueName(getName()+"_rootStream");
        String rootStream = configService.createRootStream(rootComponent, rootStreamName, ""); 
        String configurationUri = rootStream;
		String title = "junit";
		String fronting = "https://rm.example:9444/rdm/resources/";
		String storage = "https://rm.example:9444/rdm/storage/com.ibm.rdm.resources/";
		String res = "R";
		String conceptUri = fronting + res + "V0";
		for(int i=0;i<4;i++){
			String versionUri = fronting + res + "V" +i ;
			String storageVersionUri =storage + res + "V" +i ;
			Map<String, IVersionInfo> addRefConceptToVersionAndStorageMap = new HashMap<String, IVersionInfo>(1);
			addRefConceptToVersionAndStorageMap.put(conceptUri, new VersionInfo(versionUri,storageVersionUri));

			this.configService.updateConfiguration(configurationUri, title, addRefConceptToVersionAndStorageMap, null, null);

			String cacheVersionUri = this.configService.getVersionInConfiguration(configurationUri, conceptUri);

			// Must equal the version just written, not an earlier pass's version.
			assertTrue(cacheVersionUri.equals(versionUri));
		}
	}
    
    // Creates one configuration of each kind (root stream, baseline, child stream and change set)
    // and checks that a single details query returns complete details for all four.
    public void testConfigurationDetails() throws TeamRepositoryException {

        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace");    
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot");    
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace");    
        String leafChangesetId = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangesetId");    

        String rootComponentName = getUniqueName(getName()+"_component");    
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, UUID.generate());    
        // The name and description arguments are the same string, so the later description check
        // compares against that string.
        String rootStream = configService.createRootStream(rootComponent, baseWorkspaceId, baseWorkspaceId);

        String baseline1 = configService.createBaseline(rootStream, baseSnapshotId, baseSnapshotId);
        String childStream = configService.createStreamFromBaseline(baseline1, leafWorkspaceId, leafWorkspaceId);        
        String childChangeSet = configService.createChangeSet(childStream, leafChangesetId, leafChangesetId);        

        ArrayList<String> configs = new ArrayList<String>();
        configs.add(rootStream);
        configs.add(baseline1);
        configs.add(childStream);
        configs.add(childChangeSet);

        Map<String,IConfigurationDetails> configDetails = configService.getConfigurationDetails(configs);

        // Requires exactly one entry per requested id, with no ids dropped or added.
        assertTrue(configDetails != null && configDetails.size() == configs.size() && configDetails.keySet().containsAll(configs));

        for (Map.Entry<String,IConfigurationDetails> entry : configDetails.entrySet()) {
            IConfigurationDetails value = entry.getValue();
            assertTrue(value != null && value.getDescription() != null && value.getCreationTime() != null && value.getCreator() != null);
            // The map key is passed as the assertion message, so a failure names the configuration
            // lacking a modifier or a modification time.
            assertNotNull(entry.getKey(), value.getModifiedBy());
            assertNotNull(entry.getKey(), value.getLastModified());
        }

        // Make sure the descriptions are correct, too.
        IConfigurationDetails details = configDetails.get(rootStream);
        assertTrue(details.getDescription().equals(baseWorkspaceId));

        details = configDetails.get(baseline1);
        assertTrue(details.getDescription().equals(baseSnapshotId));

        details = configDetails.get(childStream);
        assertTrue(details.getDescription().equals(leafWorkspaceId));

        details = configDetails.get(childChangeSet);
        assertTrue(details.getDescription().equals(leafChangesetId));
        
    }
    
    // Loops until no new change events remain, waiting for unreferenced-version updates between
    // passes, so a test starts its time window with no leftover events from earlier work. For
    // example, 3 events on pass 0 lead to a wait, and 0 events on pass 1 return. If events still
    // remain after 10 passes, the test fails.
    private void drainChangeEvents() throws TeamRepositoryException {
        final int maxTries = 10;
        for (int i = 0; i < maxTries; i++) {
            // The count is re-read on each pass, since the wait in between can change it.
            int eventCount = getAllNewChangeEvents().size();
            if (eventCount == 0) {
                debug("Found no events (pass %d)", i);
                return;
            }
            debug("Found %d events (pass %d)", eventCount, i);
            waitForUnReferencedVersionUpdates();
        }
        fail(String.format("Events remain after %d passes", maxTries));
    }
    
    // Adds three versions of one concept in turn, two straight into the root stream and one
    // through a committed change set. After each stage it checks which storage URLs the service
    // reports as no longer referenced since startTime.
    public void testGetUnreferencedStorageURLsWithinWorkspace() throws TeamRepositoryException, InterruptedException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLWithinWorkspace_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_version2");
        String version3Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_version3");
        
        setTasksinJunitMode(true);
        try {
            // Draining first keeps events from earlier tests out of the window and out of the
            // zero-event assertions below.
            drainChangeEvents();
            
            // Taken before any fixtures exist, so the window covers every version this test
            // displaces.
            long startTime = getBufferedCurrentTimeMillis();
            
            String rootComponentName = getUniqueName(getName()+"_component");    
            String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
            String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);

            UnReferencedVersionsToConsider output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version1Id);
            waitForBackGroundJobsToBeCompleted(output);

            IDataQueryResult result = internalConfigService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
            List<String> storageAreas = drainResult(result);
            // The first version replaces nothing, so no storage URL is unreferenced yet.
            assertEquals(0, storageAreas.size());
            assertEquals(0, getAllNewChangeEvents().size());
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version2Id);
            waitForBackGroundJobsToBeCompleted(output);

            result = internalConfigService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
            
            storageAreas = drainResult(result);
            // version2 replaced version1 for the same concept, leaving exactly version1
            // unreferenced.
            assertEquals(1, storageAreas.size());
            assertEquals(version1Id, storageAreas.get(0));
            assertEquals(0, getAllNewChangeEvents().size());
            
            // Versions added to change3 reach the root stream only when change3 is committed
            // below.
            String change3 = configService.createChangeSet(rootStream, "change3", null);
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(change3, conceptId, version3Id);
            assertEquals(change3, output.changeSetId);
            waitForBackGroundJobsToBeCompleted(output);
            // The commit returns its own background job data, which must be waited on before the
            // query so version2's displacement by version3 is counted.
            output = internalConfigService.internalCommitThatReturnsBackgroundJobData(change3, false, null);
            assertEquals(change3, output.changeSetId);
            waitForBackGroundJobsToBeCompleted(output);
            
            result = internalConfigService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
            
            storageAreas = drainResult(result);
            // version1 and version2 are both reported, while version3 is current and stays
            // referenced.
            assertEquals(2, storageAreas.size());
            assertTrue(storageAreas.contains(version1Id));
            assertTrue(storageAreas.contains(version2Id));
            assertEquals(0, getAllNewChangeEvents().size());
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    // Checks that replacing a version inside an uncommitted change set also counts: version1 is
    // superseded by version2 within childChangeSet and must be the only URL reported.
    public void testGetUnreferencedStorageURLsWithinChangeSet() throws TeamRepositoryException, InterruptedException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_changeSet");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_version2");
        
        setTasksinJunitMode(true);
        try {
            drainChangeEvents();

            long startTime = getBufferedCurrentTimeMillis();
            
            String rootComponentName = getUniqueName(getName()+"_component");    
            String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
            String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);
            String childChangeSet = configService.createChangeSet(rootStream, changeSetId, changeSetId);        

            UnReferencedVersionsToConsider output = addSingleVersionToConfigurationUsingLocalConfigMgtService(childChangeSet, conceptId, version1Id);
            waitForBackGroundJobsToBeCompleted(output);
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(childChangeSet, conceptId, version2Id);
            waitForBackGroundJobsToBeCompleted(output);
            
            IDataQueryResult result = internalConfigService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
            
            List<String> storageAreas = drainResult(result);
            assertEquals(1, storageAreas.size());
            assertEquals(version1Id, storageAreas.get(0));
            assertEquals(0, getAllNewChangeEvents().size());
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    // Checks that the query honours its window. version1 is added before beginCutoff, version2
    // between the cutoffs, and version3 after endCutoff, and the result must be version2's storage
    // URL alone.
    public void testGetUnreferencedStorageURLsTimeRestricted() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLTimeRestricted_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_version2");
        String version3Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_version3");
        
        setTasksinJunitMode(true);
        try {
            drainChangeEvents();
            
            String rootComponentName = getUniqueName(getName()+"_component");    
            String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
            String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);

            UnReferencedVersionsToConsider output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version1Id);
            waitForBackGroundJobsToBeCompleted(output);
            
            // Taken after version1's background jobs finish, so version1's addition falls before
            // the window.
            long beginCutoff = System.currentTimeMillis();
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version2Id);
            waitForBackGroundJobsToBeCompleted(output);
            
            // cutoff taken before version three is added
            long endCutoff = System.currentTimeMillis();
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version3Id);
            waitForBackGroundJobsToBeCompleted(output);
            
            // Queries only between the two cutoffs rather than from a start time up to now.
            IDataQueryResult result = internalConfigService.getUnreferencedStorageURLsSince(beginCutoff, endCutoff);
            
            List<String> storageAreas = drainResult(result);
            assertEquals(1, storageAreas.size());
            assertEquals(version2Id, storageAreas.get(0));
            assertEquals(0, getAllNewChangeEvents().size());
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
}
