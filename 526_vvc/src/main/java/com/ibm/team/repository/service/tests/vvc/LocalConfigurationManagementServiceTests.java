/*
 * Exercises the configuration service: it builds components, root streams, baselines, streams
 * grown from baselines and change sets, then checks parent and child links, titles, listings and
 * rejection of null or repeated input. The recovery test builds a three-level tree of streams and
 * baselines holding versions of the concepts "foo" and "bar". It forces the unreferenced and
 * current flags onto every version, runs recovery, and expects the starting flag pattern back. Two
 * private checkers walk every configuration of the component and load its versions through item
 * queries. A shared helper runs each query and fetches the full items in pages.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseVersionQueryModel;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutorBulkElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each test creates its components and configurations under names from getUniqueName, so tests do
 * not depend on each other's data or on the order they run in.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    public LocalConfigurationManagementServiceTests(String name) {
        super(name);
    }
    
    /**
     * Adapts a plain string to IQueryFilterExecutorBulkElement by handing the same string back as
     * its storage URI.
     */
    private static class StringURIWrapper implements IQueryFilterExecutorBulkElement {
        String stringValue;
        
        StringURIWrapper(String value) {
            stringValue = value;
        }

        public String getStorageURI() {
            return stringValue;
        }
    }

    /**
     * Builds rootStream -> snapshot1 -> {childStream1, childStream2}, with a change set under
     * childStream1, and checks the direct children at each level. The boolean argument decides
     * whether archived configurations are left out: after childStream2 is archived, false still
     * returns both streams, while true returns only childStream1.
     */
    public void testGetChildren() throws TeamRepositoryException {
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot");
        String leafWorkspaceId1 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace1");
        String leafWorkspaceId2 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace2");
        String leafChangesetId = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangeset");
        
        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStream = configService.createRootStream(rootComponent, baseWorkspaceId, baseWorkspaceId);
        String snapshot1 = configService.createBaseline(rootStream, baseSnapshotId, baseSnapshotId);

        String childStream1 = configService.createStreamFromBaseline(snapshot1, leafWorkspaceId1, leafWorkspaceId1);
        String childStream2 = configService.createStreamFromBaseline(snapshot1, leafWorkspaceId2, leafWorkspaceId2);
        String changeSet = configService.createChangeSet(childStream1, leafChangesetId, leafChangesetId);
        
        // A root stream's only child is the baseline taken from it, whichever flag is given.
        Collection<String> children = configService.getChildren(rootStream, true);
        assertTrue((children != null) && (children.size() == 1) && children.contains(snapshot1));
        children = configService.getChildren(rootStream, false);
        assertTrue((children != null) && (children.size() == 1) && children.contains(snapshot1));
        
        children = configService.getChildren(snapshot1, true);
        assertTrue((children != null) && (children.size() == 2) && children.contains(childStream1) && children.contains(childStream2));
        children = configService.getChildren(snapshot1, false);
        assertTrue((children != null) && (children.size() == 2) && children.contains(childStream1) && children.contains(childStream2));
        
        children = configService.getChildren(childStream1, false);
        assertTrue((children != null) && (children.size() == 1) && children.contains(changeSet));
        children = configService.getChildren(childStream1, true);
        assertTrue((children != null) && (children.size() == 1) && children.contains(changeSet));
        
        // A stream that nothing was derived from yields an empty collection, not null.
        children = configService.getChildren(childStream2, true);
        assertTrue((children != null) && children.isEmpty());
        
        // Asking for the children of a change set must throw TeamRepositoryException rather than
        // return an empty result.
        try {
            children = configService.getChildren(changeSet, true);
            fail("Should have failed since changeset is not supported");
        } catch (TeamRepositoryException e) {
            // pass
        }
        
        // Archiving childStream2 is the only change between the two calls on snapshot1 below, so
        // any difference between them comes from the flag.
        configService.archiveConfiguration(childStream2);
        children = configService.getChildren(snapshot1, false);
        assertTrue((children != null) && (children.size() == 2) && children.contains(childStream1) && children.contains(childStream2));
        children = configService.getChildren(snapshot1, true);
        assertTrue((children != null) && (children.size() == 1) && children.contains(childStream1));
    }

    /**
     * Covers root stream creation, the attributes read back from a new stream, a baseline and a
     * stream derived from it, and the rejection of null arguments.
     */
    public void testStreams() throws TeamRepositoryException {
        try {
            configService.createRootStream(null, null, null);
            fail("Should have failed trying to create null stream");
        } catch (TeamRepositoryException e) {
            // pass
        }

        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStreamName = getUniqueName(getName() + "_rootStream");
        // The stream gets an empty description, and its title must still come back as the name
        // given.
        String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
        assertNotNull("Create stream failed to return id", rootStream);

        Collection<String> allConfigs = configService.getAllConfigurations();
        assertTrue(rootStream + " not found", allConfigs.contains(rootStream));
        assertEquals(rootStreamName, configService.getConfigurationTitle(rootStream));
        assertEquals(rootComponent, configService.getComponent(rootStream));
        // The component was created with null as its third argument, and the test expects no
        // associated context for it.
        assertNull(configService.getAssociatedContext(rootComponent));
        Collection<String> streamContents = configService.getExplicitConceptsInConfiguration(rootStream);
        assertTrue("Stream contents should be empty", streamContents.isEmpty());
        // A root stream has no parent; the baseline and the stream made from it below form the
        // lower levels.
        assertNull("Root stream should not have a parent", configService.getParent(rootStream));

        String childBaselineName = getUniqueName(getName() + "_childBaseline");
        String childBaseline = configService.createBaseline(rootStream, childBaselineName, childBaselineName);
        assertNotNull("Child baseline did not return an id", childBaseline);

        String grandChildStreamName = getUniqueName(getName() + "_grandChildStream");
        String grandChildStream = configService.createStreamFromBaseline(childBaseline, grandChildStreamName, grandChildStreamName);
        assertNotNull("Child stream did not return an id", grandChildStream);

        try {
            configService.createStreamFromBaseline(null, null, null);
            fail("Should fail creating null stream from baseline");
        } catch (TeamRepositoryException e) {
            // pass
        }
        // A valid baseline with a null name and description must still be rejected.
        try {
            configService.createStreamFromBaseline(childBaseline, null, null);
            fail("Should fail creating null stream from baseline");
        } catch (TeamRepositoryException e) {
            // pass
        }
        try {
            configService.createRootStream(null, rootStreamName, rootStreamName);
            fail("should fail trying to create duplicate stream");
        } catch (TeamRepositoryException e) {
           // pass
        }

        // Configurations at both ends of the chain must show up in the full listing.
        allConfigs = configService.getAllConfigurations();
        assertTrue(allConfigs.contains(grandChildStream));
        assertTrue(allConfigs.contains(rootStream));
    }

    /**
     * Checks that a baseline keeps its title and its stream's component, and that a repeated title
     * is made unique.
     */
    public void testBaselines() throws TeamRepositoryException {
        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStreamName = getUniqueName(getName() + "_rootStream");
        String rootStream = configService.createRootStream(rootComponent, rootStreamName, "");
        assertNotNull("Create stream failed to return id", rootStream);

        String baselineName = getUniqueName(getName() + "_baseline");
        String baseline = configService.createBaseline(rootStream, baselineName, baselineName);
        assertEquals(baselineName, configService.getConfigurationTitle(baseline));
        assertEquals(rootComponent, configService.getComponent(baseline));
        assertNotNull("Baseline returned is null", baseline);

        Collection<String> allConfigs = configService.getAllConfigurations();
        assertTrue(allConfigs.contains(baseline));
        
        try {
            configService.createBaseline(null, null, null);
            fail("Creating null baseline should fail");
        } catch (TeamRepositoryException e) {
            // pass
        }
        
        // Reusing the same title gives a numbered one instead of an error: a second baseline named
        // "X" on the same stream comes back titled "X (1)".
        String baseline2 = configService.createBaseline(rootStream, baselineName, baselineName);
        assertEquals(baselineName+" (1)", configService.getConfigurationTitle(baseline2));
    }
    
	/*
	 * Test scenario includes grandparent, parent and child baseline with combination of multiple versions of files and multiVersion artifacts.
     */
	public void testRecoverUnreferencedVersions() throws TeamRepositoryException {
		// Turned on before any versions are added and turned off in the finally block, so later
		// tests never run in this mode even when an assertion fails.
		setTasksinJunitMode(true);
		try {
			String rootComponent = createComponent(getUniqueName("component"));
			/*
			 *  root stream.
			 *  @fooVer1
			 *  @barVer1
			 */
			String rootStream = createRootStream(rootComponent, "rootStream");

			// Each add is followed by a wait on its background jobs, so the next step and the
			// later flag checks see settled state.
			UnReferencedVersionsToConsider output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "foo", "foo1");
			waitForBackGroundJobsToBeCompleted(output);
			
			output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "bar", "bar1");
			waitForBackGroundJobsToBeCompleted(output);

			// baseline1 captures rootStream while it holds only foo1 and bar1.
			String baseline1 = configService.createBaseline(rootStream, "baseline1", "baseline1");
			String child1 = createChildStream(baseline1, "childStream1");
			
		    /*
		     *  child steam of parent getting multi version
		     *  
		     * @ fooVer11, fooVer12
		     * @ barVer11, barVer12
		     */
			
			output = addSingleVersionToConfigurationUsingLocalConfigMgtService(child1, "foo", "foo11");
			waitForBackGroundJobsToBeCompleted(output);
			
			output = addSingleVersionToConfigurationUsingLocalConfigMgtService(child1, "bar", "bar11");
			waitForBackGroundJobsToBeCompleted(output);
			
			/* 
			 * parent gets multiversion 
			 * @fooVer2
			 * @barVer2
			 * @barVer3
			 */

			output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "foo", "foo2");
			waitForBackGroundJobsToBeCompleted(output);
			
			output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "bar", "bar2");
			waitForBackGroundJobsToBeCompleted(output);
			
			output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "bar", "bar3");
			waitForBackGroundJobsToBeCompleted(output);

            // baseline2 captures rootStream after foo2, bar2 and bar3, so it sees foo1, bar1,
            // foo2, bar2 and bar3, five versions in all.
            String baseline2 = configService.createBaseline(rootStream, "baseline2", "baseline2");
            String child2 = createChildStream(baseline2, "childStream2");

            /*
             * @ fooVer21
             * @ barVer21
             */
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(child2, "foo", "foo21");
            waitForBackGroundJobsToBeCompleted(output);
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(child2, "bar", "bar21");
			waitForBackGroundJobsToBeCompleted(output);

            /*
             * @ fooVer12
             * @ barVer12
             */
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(child1, "foo", "foo12");
            waitForBackGroundJobsToBeCompleted(output);
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(child1, "bar", "bar12");
			waitForBackGroundJobsToBeCompleted(output);

            // grandBaseline1 is taken after foo12 and bar12, so it sees all four versions of
            // child1.
            String grandBaseline1 = configService.createBaseline(child1, "grandBaseline1", "grandBaseline1");
            String grandChild1 = createChildStream(grandBaseline1, "grandChildStream1");
            /*
             * @ fooVer111
			 * @ barVer111
             */
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(grandChild1, "foo", "foo111");
            waitForBackGroundJobsToBeCompleted(output);
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(grandChild1, "bar", "bar111");
			waitForBackGroundJobsToBeCompleted(output);

            /*
             * parent getting multiversion
             * @fooVer3, @fooVer4
             * @barVer4
             */
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "foo", "foo3");
			waitForBackGroundJobsToBeCompleted(output);
	            
	        output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "bar", "bar4");
			waitForBackGroundJobsToBeCompleted(output);

            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, "foo", "foo4");
			waitForBackGroundJobsToBeCompleted(output);
			
			// Expected version names for each configuration of the component. Every configuration
			// the checkers visit needs an entry here; a missing one leaves assertVersions with a
			// null list. A baseline lists what its parent stream held at its creation time, so
			// foo1 appears under rootStream, baseline1 and baseline2.
			Map<String, List<String>> configToVersions = new HashMap<String, List<String> >();  			
		    configToVersions.put(rootStream, Arrays.asList("foo1", "bar1", "foo2", "bar2", "foo3", "bar3", "foo4", "bar4"));
		    configToVersions.put(baseline1, Arrays.asList("foo1", "bar1"));
		    configToVersions.put(child1, Arrays.asList("foo11", "bar11", "foo12", "bar12"));
		    configToVersions.put(baseline2, Arrays.asList("foo1", "bar1", "foo2", "bar2", "bar3"));
		    configToVersions.put(child2, Arrays.asList("foo21", "bar21"));
		    configToVersions.put(grandBaseline1, Arrays.asList("foo11", "bar11", "foo12", "bar12"));
		    configToVersions.put(grandChild1, Arrays.asList("foo111", "bar111"));
   		    
            // With false, the check expects exactly bar2, foo3, foo11 and bar11 to be unreferenced
            // already. Each of them was replaced in its stream by a later version of the same
            // concept before any baseline was taken. The check returns the ids of all other
            // versions, and the loop marks them unreferenced.
            Set<String> versionList= checkUnreferencedVersions(rootComponent, configToVersions, false);
            for (String v : versionList) {
            	internalConfigService.updateUnreferencedFlag(v, true);
            }
            
            // After the loop every version seen through every configuration must be unreferenced.
            // versionList is a set, so a version reached through both a stream and its baselines
            // is updated only once.
            checkUnreferencedVersions(rootComponent, configToVersions, true);

            // Only the newest version of each concept in each stream is expected to be current.
            // The rest are returned and then forced current, so recovery has a wrong current flag
            // to undo as well.
            versionList= checkCurrentVersions(rootComponent, configToVersions, false);
            System.out.println("VersionList : " + versionList.size());
            for (String v : versionList) {
            	internalConfigService.updateVersionAsCurrent(v, true);
            }
            
            checkCurrentVersions(rootComponent, configToVersions, true);

            // Recovery runs after both flags have been forced on for every version.
            internalConfigService.recoverUnreferencedVersions();
			/*
			 * Ensure that no version associated with a configuration is marked as unreferenced or not current.
			 */
            checkUnreferencedVersions(rootComponent, configToVersions, false);
            checkCurrentVersions(rootComponent, configToVersions, false);
        } finally {
            setTasksinJunitMode(false);
        }
    }

	/**
	 * Visits only streams, since baselines are skipped. It checks that each stream holds the
	 * expected version names and checks the current flag of each version. With the boolean true,
	 * every version must be current. With false, only the eight listed versions may be current,
	 * and the ids of the others are returned.
	 */
	private Set<String> checkCurrentVersions(String rootComponent, Map<String, List<String>> configToVersions, boolean allReferencedVersionsMarkedAsCurrent) throws TeamRepositoryException {
        Collection<String> configurations = configService.getAllConfigurationsForComponent(rootComponent, true, true, false);
		Set<String> versionList = new HashSet<String>();
        List<Version> versions = new ArrayList<Version>();
        String configurationId;
        Object[] params = new Object[0];

        for (Iterator<String> configs = configurations.iterator(); configs.hasNext();) {
            // A new list for each configuration, so assertVersions compares only that
            // configuration's versions.
            versions = new ArrayList<Version>();
            configurationId = configs.next();
            Configuration configuration = internalConfigService.getConfiguration(configurationId);
            if (configuration.isBaseline())
                continue;
            // Binds the three string arguments of the configuration query in their declared order:
            // configuration id, then the two concept values.
            params = new Object[] { configurationId, "foo", "bar" };
            populateItems(getVersionQueryForConfiguration(), versions, params);
            assertVersions(versions, configToVersions.get(configurationId));
            for(Version v : versions){
                if(allReferencedVersionsMarkedAsCurrent){
                    assertTrue(v.isCurrent());
                } else {
                    // These eight are the newest foo and bar in each stream: foo4 and bar4 in
                    // rootStream, foo12 and bar12 in child1, foo21 and bar21 in child2, and foo111
                    // and bar111 in grandChild1.
                    if(!(v.getVersion().equals("bar4") || v.getVersion().equals("foo4")|| v.getVersion().equals("foo12") ||v.getVersion().equals("bar12") || v.getVersion().equals("foo21") || v.getVersion().equals("bar21") || v.getVersion().equals("foo111") || v.getVersion().equals("bar111")) ){
                        assertTrue(!v.isCurrent());
                        versionList.add(v.getItemId().getUuidValue());
                    }else{
                        assertTrue(v.isCurrent());
                    }
                }
            }        
        }
        return versionList;
	}

    /**
     * Same walk as checkCurrentVersions, but baselines are included and the unreferenced flag is
     * checked. With the boolean true, every version must be unreferenced. With false, only bar2,
     * foo3, foo11 and bar11 may be, and the ids of all others are returned.
     */
    private Set<String> checkUnreferencedVersions(String rootComponent, Map<String, List<String>> configToVersions, boolean allVersionsMarkedAsUnreferenced) throws TeamRepositoryException {
        Collection<String> configurations = configService.getAllConfigurationsForComponent(rootComponent, true, true, false);
        Set<String> versionList = new HashSet<String>();
        List<Version> versions = new ArrayList<Version>();
        String configurationId;
        Object[] params = new Object[0];

        for (Iterator<String> configs = configurations.iterator(); configs.hasNext();) {
            versions = new ArrayList<Version>();
            configurationId = configs.next();
            Configuration configuration = internalConfigService.getConfiguration(configurationId);
            if (configuration.isBaseline()) {
                // A baseline is read through its parent: the parent handle and the baseline's
                // creation time fill the handle and date arguments of the baseline query, in that
                // order. For baseline2 that yields the five rootStream versions created up to that
                // moment.
                params = new Object[] { configuration.getParent(), configuration.getCreationTime() };
                populateItems(getVersionQueryforBaseline(), versions, params);
            } else {
                params = new Object[] { configurationId, "foo", "bar" };
                populateItems(getVersionQueryForConfiguration(), versions, params);
            }
            assertVersions(versions, configToVersions.get(configurationId));
            for(Version v : versions){
                if(allVersionsMarkedAsUnreferenced){
                    assertTrue(v.isUnreferenced());
                } else {
                    if(!(v.getVersion().equals("bar2") || v.getVersion().equals("foo3")|| v.getVersion().equals("foo11") ||v.getVersion().equals("bar11")) ){
                        assertTrue(!v.isUnreferenced());
                        versionList.add(v.getItemId().getUuidValue());
                    }else{
                        assertTrue(v.isUnreferenced());
                    }
                }
            }        
        }
        return versionList;
    }
    
    /**
     * Checks that the counts match and that every loaded version name is among the expected names.
     * With distinct names this means the two lists hold the same versions.
     */
    private void assertVersions(List<Version> actuals, List<String> expecteds) {
        assertNotNull(actuals);
        assertEquals(expecteds.size(), actuals.size());
        for (Version v : actuals) {
            assertContains(v.getVersion(), expecteds);
        }
    }

    /**
     * Version query for a configuration given by id, sorted by concept and then by creation time,
     * newest first. It declares three string arguments in order: configuration id and two concept
     * values. Callers must pass exactly three parameters in that order.
     */
    private IItemQuery getVersionQueryForConfiguration() {
        BaseVersionQueryModel.VersionQueryModel versionModel = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(versionModel);
        query.orderByDsc(versionModel.concept()).orderByDsc(versionModel.creationTime());
        IPredicate filter = versionModel.configuration().id()._eq(query.newStringArg());
        IPredicate cfilter = versionModel.concept()._eq(query.newStringArg());
        cfilter = cfilter._or(versionModel.concept()._eq(query.newStringArg()));
        filter._and(cfilter);
        query.filter(filter);
        return query;
    }

    /**
     * Version query for a configuration handle. It keeps only versions created at or before the
     * given time that are not internal, which gives the versions a baseline sees in its parent. It
     * declares a handle argument and then a date-time argument.
     */
    private IItemQuery getVersionQueryforBaseline() {
        BaseVersionQueryModel.VersionQueryModel versionModel = BaseVersionQueryModel.VersionQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(versionModel);
        query.orderByDsc(versionModel.concept()).orderByDsc(versionModel.creationTime());
        IPredicate filter = versionModel.configuration()._eq(query.newItemHandleArg());
        filter = filter._and(versionModel.creationTime()._ltOrEq(query.newDateTimeArg()));
        filter = filter._and(versionModel.internal()._isFalse());
        query.filter(filter);
        return query;
    }
    
    /**
     * Runs the query with the given parameters and adds every fetched item to the caller's
     * collection. The result is read as handles in pages of up to 2048, and each page is fetched
     * as complete items. The cast to T is unchecked, so a wrong element type only fails later,
     * when the caller reads the item.
     */
    private <T> void populateItems(IItemQuery query, Collection<T> items, Object[] params)
            throws TeamRepositoryException {
        IItemQueryResult queryResult = getServerQueryService().queryItems(query, params);
        try {
            while (queryResult.hasNext()) {
                IItemHandle[] componentHandles = queryResult.nextHandles(2048);

                IItem[] allComponents = repositoryItemService.fetchItems(componentHandles,
                        IRepositoryItemService.COMPLETE);
                for (IItem componentItem : allComponents) {
                    @SuppressWarnings("unchecked")
					T item = (T) componentItem;
                    // Null entries from fetchItems are skipped rather than added.
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        } finally {
            // Closing in finally releases the query result even when a fetch or an add throws.
            queryResult.close();
        }

    }
}
