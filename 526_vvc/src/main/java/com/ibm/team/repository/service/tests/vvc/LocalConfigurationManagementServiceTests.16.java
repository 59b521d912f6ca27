/*
 * Tests a configuration management service through the configService and internalConfigService
 * fields it inherits. The first test checks which version URIs a query filter executor for one
 * stream lets through as a dependency on another stream's baseline is added and removed. Other
 * tests rename streams, baselines (including archived ones) and change sets before and after
 * commit, and compute common ancestors of version pairs across root streams, baselines and child
 * streams. Two private helpers feed the ancestor test: one packs concept/version triples into the
 * pair map the service expects, the other reads a concept's current version in a configuration and
 * asserts it.
 */
package com.ibm.team.repository.service.tests.vvc;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutorBulkElement;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("nls")
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    /**
     * Wraps a plain string so a version URI can be passed to checkQueryScopeFor. equals is not
     * overridden, so contains on a result list matches by reference, and the asserts must use the
     * same wrapper instances that went into the input list.
     */
    private static class StringURIWrapper implements IQueryFilterExecutorBulkElement {
    	

    	/**
    	 * Returned unchanged by getStorageURI; set once in the constructor.
    	 */
    	String stringValue;
    	
    	StringURIWrapper(String stringValue) {
    		this.stringValue = stringValue;
    	}
    	
    	public String getStorageURI() {
    		return stringValue;
    	}
    	
    }
    
    /**
     * The scenario runs in order: NW1 starts empty; NW1 gains a dependency on a baseline of NW2;
     * NW1 gets its own C1 version; the dependency is removed. The executor and the version map are
     * both checked after each step.
     */
    public void testDependencySearches__Batch_Item347271() throws Exception {
    		/* This will test how the IQueryFilterExecutor and the internal search filters that
    		 * use it work.
    		 * 
    		 * This will by testing the NW1 depends on NW2Baseline1 (setup as a contribution) scenario
    		 * 
    		 * We have 2 concepts C1 and C2 in NW2. These have versions V1 and V2 respectively
    		 * 
    		 * The QueryFilter Instance will be created on NW1. Since there are no dependencies and the versions
    		 * are not in the configuration NW1, this query will fail for both V1 and V2.
    		 * 
    		 * Now we will call NW1.addDependency(NW2Baseline1) and get a new instance of the QueryfilterExecutor
    		 * and check that V1 and V2 are now in scope.
    		 */
    	
    	final String W1 = getUniqueName("testDependencySearches_workspace1");
    	// W1S1 names the baseline of NW2, and W1 names NW2 itself. NW1 is built from
    	// testWorkspace.
    	final String W1S1 = getUniqueName("testDependencySearches_snapshot1");
    	
    	final String C1 = getUniqueName("testDependencySearches_concept1");
    	final String C2 = getUniqueName("testDependencySearches_concept2");
    	
    	// V3 is used only in NW1, to shadow the V1 that NW1 gets through the dependency.
    	final String V1 = getUniqueName("testDependencySearches_version1");
    	final String V2 = getUniqueName("testDependencySearches_version2");
    	final String V3 = getUniqueName("testDependencySearches_version3");

    	String testWorkspace = getUniqueName("testDependencySearches_testWorkspace");

        final String rootComponentName = getUniqueName(getName() + "_component"); 
        final String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        
        // Both streams hang off the same root component; NW1 is the configuration whose scope is
        // checked.
        String NW1 = configService.createRootStream(rootComponent, testWorkspace, testWorkspace);
        
        String NW2 = configService.createRootStream(rootComponent, W1, W1);
        
        // The versions go into NW2 before the baseline is taken, so NW2S1 captures C1->V1 and
        // C2->V2.
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, C1, V1);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, C2, V2);
        
        String NW2S1 = configService.createBaseline(NW2, W1S1, W1S1);
        
        // Input list for checkQueryScopeFor; it holds V1 and V2 now, and V3 is appended later,
        // after the dependency is removed.
        List<IQueryFilterExecutorBulkElement> versionsToCheck = new ArrayList<IQueryFilterExecutorBulkElement>();
        StringURIWrapper V1Elem = new StringURIWrapper(V1);
        StringURIWrapper V2Elem = new StringURIWrapper(V2);
        versionsToCheck.add(V1Elem);
        versionsToCheck.add(V2Elem);
        
        // The executor is built for NW1 only, so its scope is NW1 plus whatever NW1 depends on.
        List<String> configurations = new ArrayList<String>(1);
        configurations.add(NW1);
        
        // with no dependencies in NW1, V1 and V2 shouldn't be allowed by the filter
        IQueryFilterExecutor executor = internalConfigService.getQueryFilterExecutor(configurations);
        // The returned list holds only the input elements that are in scope; NW1 is empty here, so
        // the expected size is 0.
        List<IQueryFilterExecutorBulkElement> result = executor.checkQueryScopeFor(versionsToCheck);
        assertFalse(result.contains(V1Elem));
        assertFalse(result.contains(V2Elem));
        assertEquals(0, result.size());

        List<String> conceptURIs = new ArrayList<String>(2);
        conceptURIs.add(C1);
        conceptURIs.add(C2);        
        // getVersionsInConfiguration returns a map from concept to version info; a concept with no
        // version in NW1 reads back as null.
        Map<String, IVersionInfo> versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
        
        assertEquals(null, versionsInConfiguration.get(C1));
        assertEquals(null, versionsInConfiguration.get(C2));                

        // add the dependency
        {
        	// After this call, NW1 resolves both concepts through NW2S1, so V1 and V2 come into
        	// scope.
        	configService.addDependency(NW1, NW2S1);
        
	        // now the filter on NW1 should allow V1 and V2
	        executor = internalConfigService.getQueryFilterExecutor(configurations);
	        result = executor.checkQueryScopeFor(versionsToCheck);
	        assertTrue(result.contains(V1Elem));
	        assertTrue(result.contains(V2Elem));
	        assertEquals(2, result.size());
	        
	        versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
	        assertTrue(versionsInConfiguration.containsKey(C1));
	        assertTrue(versionsInConfiguration.get(C1).getVersion().equals(V1));
	        
	        assertTrue(versionsInConfiguration.containsKey(C2));
	        assertTrue(versionsInConfiguration.get(C2).getVersion().equals(V2));
	        
	        // add a version 3
	        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, C1, V3);            
	        // C1 now has V3 in NW1 itself. The local version takes precedence over the V1 from the
	        // baseline, so V1 drops out of scope while V2, still reached only through NW2S1, stays
	        // in: the expected size is 1.
	        addSingleVersionToConfiguration(NW1, C1, V3);
	        
	        //now check V1 is no longer allowed
	        executor = internalConfigService.getQueryFilterExecutor(configurations);
	        result = executor.checkQueryScopeFor(versionsToCheck);
	        assertFalse(result.contains(V1Elem));
	        assertTrue(result.contains(V2Elem));
	        assertEquals(1, result.size());
	        
	        versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
	        assertTrue(versionsInConfiguration.containsKey(C1));
	        // The version map agrees with the filter: C1 resolves to V3 locally, and C2 still
	        // resolves to V2 from the dependency.
	        assertTrue(versionsInConfiguration.get(C1).getVersion().equals(V3));
	        
	        assertTrue(versionsInConfiguration.containsKey(C2));
	        assertTrue(versionsInConfiguration.get(C2).getVersion().equals(V2));
	        
	        // disconnect
	        configService.removeDependency(NW1, NW2S1);
	        
	        // Added after the dependency is removed, so this last check covers three inputs: V1,
	        // V2 and V3.
	        StringURIWrapper V3Elem = new StringURIWrapper(V3);
	        versionsToCheck.add(V3Elem);
	        
	        // just version V3 should be allowed
	        executor = internalConfigService.getQueryFilterExecutor(configurations);
	        // Only V3 lives in NW1, so V2, which came only through the baseline, is now out of
	        // scope, and V1 stays shadowed.
	        result = executor.checkQueryScopeFor(versionsToCheck);
	        assertFalse(result.contains(V1Elem));
	        assertFalse(result.contains(V2Elem));        
	        assertTrue(result.contains(V3Elem));        
	        assertEquals(1, result.size());
	        
	        versionsInConfiguration = configService.getVersionsInConfiguration(NW1, conceptURIs);
	        assertTrue(versionsInConfiguration.containsKey(C1));
	        assertEquals(V3, versionsInConfiguration.get(C1).getVersion());
	        
	        // With the dependency gone, C2 has no version in NW1 and maps to null again.
	        assertEquals(null, versionsInConfiguration.get(C2));  
        
        }        
    }

    /**
     * Test renaming a configuration
     * @throws Exception 
     */
    public void testUpdateConfigurationDetails() throws Exception {
        final String rootComponentName = getUniqueName(getName() + "_component");
        // This component gets a generated UUID as its third argument, where the other tests pass
        // null.
        final String rootComponent = configService.createComponent(rootComponentName, rootComponentName, UUID.generate());
        
        // First test changing the name of a configuration
        
        // create a root stream
        final String configName = getUniqueName(getName() + "_rootStream");
        final String configId = configService.createRootStream(rootComponent, configName, configName);
        // The update names come from configName with a suffix, so they differ from the created
        // title.
        final String configIdAfterUpdate1 = configName + "_updated1";
        final String configIdAfterUpdate2 = configName + "_updated2";

        // Show that the original configuration title matches the name it was created with.
        String configurationTitle = configService.getConfigurationTitle(configId);
        assertEquals(configName, configurationTitle);
        
        try {
        	// Null name and description are rejected with TeamRepositoryException.
        	internalConfigService.updateConfigurationNameAndDescription(configId, null, null);
        	fail();        	
        }
        catch(TeamRepositoryException e) {
        	//expected
        }
        
        try {
        	// Passing the current name and description unchanged is rejected as well.
        	internalConfigService.updateConfigurationNameAndDescription(configId, configName, configName);
        	fail();        	
        }    
        catch(TeamRepositoryException e) {
	       //expected	        	
        }
         
        try {
        	// Changing only the name succeeds. After this call the title is configIdAfterUpdate1
        	// and the description is still configName.
        	internalConfigService.updateConfigurationNameAndDescription(configId, configIdAfterUpdate1, configName);        	
        }
        catch(TeamRepositoryException e) {
      		fail();
        }
        	
        // This changes only the description, since the name is already configIdAfterUpdate1. An
        // update is accepted when either field differs.
        internalConfigService.updateConfigurationNameAndDescription(configId, configIdAfterUpdate1, configIdAfterUpdate1);
        
        // Look for our updated configuration with multiple configuration details using a configuration's id.
        Map<String, IConfigurationDetails> configurationDetails = configService.getConfigurationDetails(Collections.singleton(configId));
        IConfigurationDetails configuration = configurationDetails.get(configId);
        assertEquals(configIdAfterUpdate1, configuration.getTitle());
        assertEquals(configIdAfterUpdate1, configuration.getDescription());
        
        internalConfigService.updateConfigurationNameAndDescription(configId, configIdAfterUpdate2, configIdAfterUpdate2);
                
        // Look for our updated configuration with multiple configuration details using a configuration's id.
        configurationDetails = configService.getConfigurationDetails(Collections.singleton(configId));        
        configuration = configurationDetails.get(configId);
        assertEquals(configIdAfterUpdate2, configuration.getTitle());
        assertEquals(configIdAfterUpdate2, configuration.getDescription());
        
        // Now repeat the update using the same name and description of the previous
        try {
        	// An exact repeat of the previous update must throw; any Exception type is accepted
        	// here.
        	internalConfigService.updateConfigurationNameAndDescription(configId, configIdAfterUpdate2, configIdAfterUpdate2);
        	fail("Can't update with same name/description");
        }
        catch(Exception e) {
		//expect this    		
        }
        
        // Verify baseline renaming
        
        String baselineName = uniqueName("baseline");
        String bdescription = uniqueName("desc1");
        
        // now create a baseline called baselineName 
        String baseline = configService.createBaseline(configId, baselineName, bdescription);
        
        configurationDetails = configService.getConfigurationDetails(Collections.singleton(baseline));        
        configuration = configurationDetails.get(baseline);
        
        // Make sure that it has what we expected
        assertEquals(baselineName, configuration.getTitle());
        assertEquals(bdescription, configuration.getDescription());
        
        String baselineName2 = uniqueName("baseline2");
        String bdescription2 = uniqueName("desc2");
        
        // rename it
        internalConfigService.updateConfigurationNameAndDescription(baseline, baselineName2, bdescription2);
        
        configurationDetails = configService.getConfigurationDetails(Collections.singleton(baseline));        
        configuration = configurationDetails.get(baseline);
        
        // Make sure that it was renamed to what we expected
        assertEquals(baselineName2, configuration.getTitle());
        assertEquals(bdescription2, configuration.getDescription());
        
        // archive it
        configService.archiveConfiguration(baseline);
        
        // now try to rename the archived one
        internalConfigService.updateConfigurationNameAndDescription(baseline, baselineName, bdescription);
        
        configurationDetails = configService.getConfigurationDetails(Collections.singleton(baseline));        
        configuration = configurationDetails.get(baseline);
                
        assertEquals(baselineName, configuration.getTitle());
        assertEquals(bdescription, configuration.getDescription());
    }
    

    /**
     * Test renaming a change set
     * @throws Exception 
     */
    public void testUpdateChangeSetInfo() throws Exception {
        final String rootComponentName = getUniqueName(getName() + "_component");
        final String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        
        // create a root stream
        final String rootStreamName = getUniqueName(getName() + "_rootStream");
        // The stream gets an empty description; only the change set's name is checked in this
        // test.
        final String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
        final String testChangeSetName = getUniqueName(getName() + "_testChangeSet");
        final String testChangeSetNameUpdated1 = testChangeSetName + "_updated1";
        final String testChangeSetNameUpdated2 = testChangeSetName + "_updated2";
        final String testChangeSetNameUpdated3 = testChangeSetName + "_updated3";

        // create a change set
        final String testChangeSet = configService.createChangeSet(rootStream, testChangeSetName, testChangeSetName);
        
        try {
        	// A null change set name is rejected with TeamRepositoryException.
        	configService.updateChangeSetName(testChangeSet, null);
        	fail();        	
        } catch(TeamRepositoryException e) {
        	//expected	        	
        }
        	 
        
        try {
        	// Renaming to the current name is rejected too.
        	configService.updateChangeSetName(testChangeSet, testChangeSetName);
        	fail();        	
        } catch(TeamRepositoryException e) {
	       //expected	        	
        }
        
	
        configService.updateChangeSetName(testChangeSet, testChangeSetNameUpdated1);
        
        // Verify title and configuration
        
        assertEquals(testChangeSetNameUpdated1, internalConfigService.getChangeSetTitle(testChangeSet));
        
        Configuration changeSetConfiguration = internalConfigService.getConfiguration(testChangeSet);
        assertEquals(testChangeSetNameUpdated1, changeSetConfiguration.getName());
        
        // Verify title and configuration
        assertEquals(testChangeSetNameUpdated1, configService.getConfigurationTitle(testChangeSet));
        
        Map<String, IConfigurationDetails> details = configService.getConfigurationDetails(Collections.singletonList(testChangeSet));
        
        assertEquals(testChangeSetNameUpdated1, details.get(testChangeSet).getTitle());
        
        
        configService.updateChangeSetName(testChangeSet, testChangeSetNameUpdated2);
        
        // Verify title and configuration
        assertEquals(testChangeSetNameUpdated2, internalConfigService.getChangeSetTitle(testChangeSet));
        
        changeSetConfiguration = internalConfigService.getConfiguration(testChangeSet);
        
        assertEquals(testChangeSetNameUpdated2, changeSetConfiguration.getName());
       
        // Verify title and configuration
        assertEquals(testChangeSetNameUpdated2, configService.getConfigurationTitle(testChangeSet));
        
        details = configService.getConfigurationDetails(Collections.singletonList(testChangeSet));
        
        assertEquals(testChangeSetNameUpdated2, details.get(testChangeSet).getTitle());
        
        // Now check that it can still be renamed after calling commitChangeSet()
        
        setTasksinJunitMode(true);
        
        try {        
    		drainChangeEvents();  
    		
    		// add a couple of versions to the change set
    		UnReferencedVersionsToConsider update = addSingleVersionToConfigurationUsingLocalConfigMgtService(testChangeSet, "M", "M0"); 
    		waitForBackGroundJobsToBeCompleted(update);
    		
    		update = addSingleVersionToConfigurationUsingLocalConfigMgtService(testChangeSet, "S", "S0");
    		waitForBackGroundJobsToBeCompleted(update);
    		
    		// commit the change set
    		configService.commitChangeSet(testChangeSet);
	        
	        List<String> changeSetIds = new ArrayList<String>();  
	        changeSetIds.add(testChangeSet);
	        
	        // The test waits until dependency calculation for the committed change set has
	        // finished before it queries details.
	        this.waitForChangeSetDependenciesToBeCalculated(changeSetIds);
	    
	        Map<String, IConfigurationDetails> detailsList = configService.getConfigurationDetails(Collections.singletonList(testChangeSet));
	        
	        // there shouldn't be any configuration details for testChangeSet as it has been committed
	        assertEquals(0, detailsList.size());
    	}
        finally {
    		setTasksinJunitMode(false);
    	}    	
        // Renaming still works after commit. It is checked only through getChangeSetTitle, since
        // the details map no longer lists the change set.
        configService.updateChangeSetName(testChangeSet, testChangeSetNameUpdated3);
        
        // Verify title and configuration
        assertEquals(testChangeSetNameUpdated3, internalConfigService.getChangeSetTitle(testChangeSet));
        
    }
    
    /**
     * Tests getCommonAncestors();
     * also tests getVersions(), and getVersionsInConfiguration() indirectly
     * @throws Exception 
     */
    public void testGetCommonAncestors() throws Exception {
    	String component = createComponent("component");
    	
    	String root = createRootStream(component, "root");
    	
    	try {
    		// A null pair map is rejected with TeamRepositoryException.
    		internalConfigService.getCommonAncestors(null);	
    		fail("Expected TeamRepositoryException not thrown");
    	} catch (TeamRepositoryException e) {
    		// test passed.
    	}
    	
    	// updateConfiguration takes concept/version pairs after a change name; here one change
    	// puts foo1, bar1 and baz1 on root.
    	updateConfiguration(root, "change1", 
    		    			"foo", "foo1", 
			    			"bar", "bar1", 
			    			"baz", "baz1");
    	
    	// Each lookup asserts the expected version string and keeps the returned info object as an
    	// input for the ancestor queries.
    	VersionInfoInternal foo1 = getExpectedVersionInfoInternal(root, "foo", "foo1");
		VersionInfoInternal bar1 = getExpectedVersionInfoInternal(root, "bar", "bar1");
		VersionInfoInternal baz1 = getExpectedVersionInfoInternal(root, "baz", "baz1");
    	
    	// Each of these three calls has a null version info in one pair: first slot, second slot,
    	// and both slots. Each must throw TeamRepositoryException.
    	try {
    		getCommonAncestors("foo", null, foo1,
    	    				   "bar", bar1, bar1,
    	    				   "baz", baz1, baz1);		
    		fail("Expected TeamRepositoryException not thrown");
    	} catch (TeamRepositoryException e) {
    		// test passed
    	}
    	
    	try {
    		getCommonAncestors("foo", foo1, foo1,
    	    				   "bar", bar1, null,
    	    				   "baz", baz1, baz1);
    		fail("Expected TeamRepositoryException not thrown");
    	} catch (TeamRepositoryException e) {
    		// test passed
    	}
    	
    	try {
    		getCommonAncestors("foo", foo1, foo1,
    	    				   "bar", bar1, bar1,
    	    				   "baz", null, null);
    		fail("Expected TeamRepositoryException not thrown");
    	} catch (TeamRepositoryException e) {
    		// test passed
    	}
    	
    	// no concepts at all
		assertCommonAncestors();

		// each version is the common ancestor of itself
		assertCommonAncestors("foo", foo1, foo1, foo1,
				"bar", bar1, bar1, bar1,
				"baz", baz1, baz1, baz1);
		
		// now check where child streams are used
		//
		String baseline1 = createBaseline(root, "baseline1");
		// child1 starts from baseline1, which captured foo1, bar1 and baz1.
		String child1 = createChildStream(baseline1, "child1");



		// Root moves to the next versions after the baseline, so child1 does not see them. The
		// foo2 result is only asserted, because no later check uses foo2.
		updateConfiguration(root, "change2", "foo", "foo2", "bar", "bar2", "baz", "baz2");
		
		// now it doesnt matter whats on child1, the common ancestors will only change
		// if values on root change
		
		getExpectedVersionInfoInternal(root, "foo", "foo2");
		VersionInfoInternal bar2 = getExpectedVersionInfoInternal(root, "bar", "bar2");
		VersionInfoInternal baz2 = getExpectedVersionInfoInternal(root, "baz", "baz2");

		// bar1 and bar2 both lie on root, and bar2 replaced bar1, so their ancestor is bar1.
		assertCommonAncestors("foo", foo1, foo1, foo1,
				"bar", bar1, bar1, bar2,
				"baz", baz2, baz2, baz2);

		// version deletions on child1
		updateConfiguration(child1, "change3", 
				"foo", null, 
				"bar", null, 
				"baz", null);	
		
		// foo, bar, baz should all now be deleted on child1
		VersionInfoInternal foo3 = getExpectedVersionInfoInternal(child1, "foo", DELETED_VERSION);
		VersionInfoInternal bar3 = getExpectedVersionInfoInternal(child1, "bar", DELETED_VERSION);
		VersionInfoInternal baz3 = getExpectedVersionInfoInternal(child1, "baz", DELETED_VERSION);
				
		// Repeating the root-only checks shows that child1's deletions leave ancestors among root
		// versions unchanged.
		assertCommonAncestors("foo", foo1, foo1, foo1,
				"bar", bar1, bar1, bar2,
				"baz", baz2, baz2, baz2);

		// The deletion foo3 on child1 branched from baseline1's foo1, so foo1 vs foo3 gives foo1.
		// Likewise bar2 (root) vs bar3 (child1) gives bar1, and baz3 with itself gives baz3.
		assertCommonAncestors("foo", foo1, foo1, foo3,
				"bar", bar1, bar2, bar3,
				"baz", baz3, baz3, baz3);
		
		// now add another child stream on top of the deletions made on child1
		String baseline2 = createBaseline(child1, "baseline2");
		String child2 = createChildStream(baseline2, "child2");
		
		updateConfiguration(child2, "change4", "foo", "foo4", "bar", "bar4", "baz", "baz4");
		
		VersionInfoInternal foo4 = getExpectedVersionInfoInternal(child2, "foo", "foo4");
		VersionInfoInternal bar4 = getExpectedVersionInfoInternal(child2, "bar", "bar4");
		VersionInfoInternal baz4 = getExpectedVersionInfoInternal(child2, "baz", "baz4");

		assertCommonAncestors("foo", foo1, foo1, foo1,
				"bar", bar1, bar1, bar2,
				"baz", baz2, baz2, baz2);

		assertCommonAncestors("foo", foo1, foo1, foo3,
				"bar", bar1, bar2, bar3,
				"baz", baz3, baz3, baz3);

		// foo4 on child2 descends from foo3, which descends from foo1, so foo1 vs foo4 gives foo1.
		// baz3 vs baz4 gives baz3, the deletion child2 inherited.
		assertCommonAncestors("foo", foo1, foo1, foo4,
				"bar", bar1, bar2, bar4,
				"baz", baz3, baz3, baz4);

		assertCommonAncestors("foo", foo4, foo4, foo4);
		
		// now update child stream 1 with new versions
		updateConfiguration(child1, "change5", "foo", "foo5", "bar", "bar5", "baz", "baz5");
		
		VersionInfoInternal foo5 = getExpectedVersionInfoInternal(child1, "foo", "foo5");
		VersionInfoInternal bar5 = getExpectedVersionInfoInternal(child1, "bar", "bar5");
		VersionInfoInternal baz5 = getExpectedVersionInfoInternal(child1, "baz", "baz5");
		
		assertCommonAncestors("foo", foo1, foo1, foo1,
				"bar", bar1, bar1, bar2,
				"baz", baz2, baz2, baz2);

		assertCommonAncestors("foo", foo1, foo1, foo3,
				"bar", bar1, bar2, bar3,
				"baz", baz3, baz3, baz3);

		assertCommonAncestors("foo", foo1, foo1, foo4,
				"bar", bar1, bar2, bar4,
				"baz", baz3, baz3, baz4);


		assertCommonAncestors("foo", foo4, foo4, foo4);

		assertCommonAncestors("foo", foo1, foo1, foo5,
				"bar", bar1, bar2, bar5,
				"baz", baz3, baz3, baz5);

		// foo4 (child2, via baseline2) and foo5 (child1, after the deletion) meet at foo3, the
		// deletion both branches share.
		assertCommonAncestors("foo", foo3, foo4, foo5,
				"bar", bar5, bar5, bar5);
		
		// now create a second root stream
		String root2 = createRootStream(component, "root2");
		
		// and modify objects on the second root stream
		updateConfiguration(root2, "change6", "foo", "foo6", "bar", "bar6", "baz", "baz6");
		
		VersionInfoInternal foo6 = getExpectedVersionInfoInternal(root2, "foo", "foo6");
		VersionInfoInternal bar6 = getExpectedVersionInfoInternal(root2, "bar", "bar6");
		VersionInfoInternal baz6 = getExpectedVersionInfoInternal(root2, "baz", "baz6");
		
		assertCommonAncestors("foo", foo1, foo1, foo1,
				"bar", bar1, bar1, bar2,
				"baz", baz2, baz2, baz2);

		assertCommonAncestors("foo", foo1, foo1, foo3,
				"bar", bar1, bar2, bar3,
				"baz", baz3, baz3, baz3);

		assertCommonAncestors("foo", foo1, foo1, foo4,
				"bar", bar1, bar2, bar4,
				"baz", baz3, baz3, baz4);


		assertCommonAncestors("foo", foo4, foo4, foo4);

		assertCommonAncestors("foo", foo1, foo1, foo5,
				"bar", bar1, bar2, bar5,
				"baz", baz3, baz3, baz5);

		assertCommonAncestors("foo", foo3, foo4, foo5,
				"bar", bar5, bar5, bar5);
		
		// now they have no common ancestor
		assertCommonAncestors("foo", null, foo1, foo6,
				"bar", null, bar2, bar6,
				"baz", null, baz3, baz6);

		assertCommonAncestors("foo", null, foo4, foo6,
				"bar", bar6, bar6, bar6);
		
	}
    
	// arguments are triples of concept, first version info and second version info
	private Map<String, IVersionInfo> getCommonAncestors(Object... conceptsAndVersionInfos)
	throws TeamRepositoryException
	{
		// Builds one VersionInfoPair per concept from (concept, first info, second info) triples.
		// A concept repeated later overwrites its earlier pair. Null infos pass the casts
		// unchanged, which is how the negative cases reach the service. An argument count that is
		// not a multiple of three makes the index run past the array.
		final Map<String, IInternalConfigurationManagementService.VersionInfoPair> versionInfoPairs = new HashMap<String, IInternalConfigurationManagementService.VersionInfoPair>();
		
		// The index moves by three per triple: for nine arguments it takes the values 0, 3 and 6.
		for (int i = 0; i < conceptsAndVersionInfos.length; i+=3)
		{
			final String concept = (String)conceptsAndVersionInfos[i];
			
			final VersionInfoInternal info1 = (VersionInfoInternal)conceptsAndVersionInfos[i+1];
			final VersionInfoInternal info2 = (VersionInfoInternal)conceptsAndVersionInfos[i+2];
					
			final IInternalConfigurationManagementService.VersionInfoPair pair = new IInternalConfigurationManagementService.VersionInfoPair(info1, info2);
			
			versionInfoPairs.put(concept, pair);
		}
		
		// Returns the service's result directly; it throws TeamRepositoryException for the null
		// cases checked above.
		return internalConfigService.getCommonAncestors(versionInfoPairs);
	}

	
	/**
	 * The shared marker that getVersions returns for a concept deleted in a configuration.
	 */
	private static final VersionInfoInternal DELETED_MARKER = LocalConfigMgmtCacheManager.DELETED_MARKER;
	/**
	 * The marker's version string, passed as an expected version so that deleted concepts are
	 * checked through the string comparison.
	 */
	private static final String DELETED_VERSION = DELETED_MARKER.version;
	
	private VersionInfoInternal getExpectedVersionInfoInternal(String configurationId,
    													       String concept,
    													       String expectedVersion)
	throws TeamRepositoryException
    {
    	// Queries a single concept and casts the result, so the returned map must hold a
    	// VersionInfoInternal under that concept.
    	VersionInfoInternal info = (VersionInfoInternal)internalConfigService.getVersions(configurationId, Arrays.asList(concept)).get(concept);

    	// Only a null expectedVersion compares the whole info object with the marker;
    	// DELETED_VERSION and ordinary names compare just the version field.
    	if (expectedVersion == null)
    	{
    		assertEquals(DELETED_MARKER, info);
    	}
    	else
    	{
	    	assertEquals(expectedVersion, info.version);    	
    	}
    	// The info is returned so callers can use it as an input or expected value in later
    	// ancestor checks.
    	return info;
    }
}
