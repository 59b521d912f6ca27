/*
 * Tests for the configuration management service. They cover internal concept mappings marked
 * through ConceptFilters, and the create, update, commit and discard cycle of change sets. They
 * also check which versions and change sets a baseline or a child configuration can see, when a
 * change set may be committed, and bulk lookup of change set info. Each test builds its own
 * component and root stream under names from getUniqueName, then drives both the public
 * configService and the internalConfigService and asserts on the results.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.vvc.ChangeSetInfo;
import com.ibm.team.repository.service.vvc.ConceptFilters;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {


    /**
     * The internal set and the version map are reused and refilled several times, so every later
     * step depends on what the step before it left behind. The test checks that internal mappings
     * count in the query scope of the configuration that holds them. It also checks that they stay
     * out of baselines and change sets derived from that configuration, and that they alone do not
     * make a change set committable.
     */
    public void testInternalVersion() throws TeamRepositoryException {
        setTasksinJunitMode(true);

        String componentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(componentName, componentName, null);
        String rootName = getUniqueName(getName() + "_rootStream");
        String baseline1Name = getUniqueName(getName() + "_baseline1");
        String stream1Name = getUniqueName(getName() + "_stream1");

        String root = configService.createRootStream(rootComponent, rootName, "");
        String concept1 = getUniqueName(getName() + "_concept1");
        String concept2 = getUniqueName(getName() + "_concept2");
        String concept3 = getUniqueName(getName() + "_concept3");
        String version1 = getUniqueName(getName() + "_version1");
        String version2 = getUniqueName(getName() + "_version2");
        String version3 = getUniqueName(getName() + "_version3");
        // The map starts with two concepts while the internal set names only concept1, so the
        // first update below mixes an internal and a normal mapping and is expected to be
        // rejected.
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
        addedVersions.put(concept1, new VersionInfo(version1, concept1 ));
        addedVersions.put(concept2, new VersionInfo(version2, concept2 ));
        
        Set<String> internal = new HashSet<String>();
        
        internal.add(concept1);
        try {
            // can't make just internal request with a non internal mapping
            internalConfigService.internalUpdateConfiguration(root, addedVersions, null, new ConceptFilters(null, internal), "");
            fail("Should not be able to do update with mix of internal and non internal mappings");
        } catch (Exception e) {
            // expected
        }
        // With concept2 gone, every mapping in the request is internal. The update then succeeds,
        // and the null return shows that no change set id is produced for a purely internal
        // update.
        addedVersions.remove(concept2);
        String cs = internalConfigService.internalUpdateConfiguration(root, addedVersions, null, new ConceptFilters(null, internal), "");
        assertNull(cs);
        // The root's query scope includes concept1 and its history has exactly one entry, so an
        // internal mapping counts within the configuration that holds it.
        IQueryFilterExecutor queryFilterExecutor = internalConfigService.getQueryFilterExecutor(Collections.singleton(root));
        assertTrue(queryFilterExecutor.checkQueryScopeFor(concept1));
        List<IVersionHistoryEntry> concept1History = configService.getVersionHistoryInConfiguration(root, concept1);
        assertFalse(concept1History.isEmpty());
        assertEquals(1, concept1History.size());

        // A baseline taken from the root contains neither the concept nor its version, and its
        // query scope excludes concept1, so internal mappings are left out of the snapshot.
        String baseline1 = configService.createBaseline(root,baseline1Name, baseline1Name);
        assertFalse(configService.isVersionInConfiguration(baseline1, concept1, version1));
        assertFalse(configService.isConceptInConfiguration(baseline1, concept1));
        queryFilterExecutor = internalConfigService.getQueryFilterExecutor(Collections.singleton(baseline1));
        assertFalse(queryFilterExecutor.checkQueryScopeFor(concept1));

        // a stream created from the baseline does not see the internal mapping either
        String stream1 = configService.createStreamFromBaseline(baseline1, stream1Name, stream1Name);
        assertFalse(configService.isVersionInConfiguration(stream1, concept1, version1));
        assertFalse(configService.isConceptInConfiguration(stream1, concept1));
        queryFilterExecutor = internalConfigService.getQueryFilterExecutor(Collections.singleton(baseline1));
        assertFalse(queryFilterExecutor.checkQueryScopeFor(concept1));
        
        // remove concept1 again through an internal update
        List<String> remove = new ArrayList<String>();
        // The internal removal also returns null. Afterwards the root's history for concept1 grows
        // from one entry to two, so the removal is recorded as a second history entry rather than
        // erasing the first.
        remove.add(concept1);
        cs = internalConfigService.internalUpdateConfiguration(root, null, remove, new ConceptFilters(null, internal), "");
        assertNull(cs);
        concept1History = configService.getVersionHistoryInConfiguration(root,concept1);
        assertEquals(2, concept1History.size());

        addedVersions.clear();
        addedVersions.put(concept2, new VersionInfo(version2, concept2 ));
        internal.clear();
        internal.add(concept2);
        // The same internal marking now goes through the public updateConfiguration on a change
        // set. The change set's history and query scope show concept2 just as the root showed
        // concept1.
        String cs1 = configService.createChangeSet(root, getUniqueName(getName() + "_cs2"), "");
        configService.updateConfiguration(cs1, "", addedVersions, null, new ConceptFilters(null, internal));
        List<IVersionHistoryEntry> concept2History = configService.getVersionHistoryInConfiguration(cs1, concept2);
        assertFalse(concept2History.isEmpty());
        assertEquals(1, concept2History.size());
        queryFilterExecutor = internalConfigService.getQueryFilterExecutor(Collections.singleton(cs1));
        assertTrue(queryFilterExecutor.checkQueryScopeFor(concept2));
        
        // a change set holding only internal mappings can't be committed
        try {
        	// At this point cs1 holds only the internal concept2 mapping, so the commit is
        	// expected to throw.
        	configService.commitChangeSet(cs1);
        	fail("Can't commit an empty change set");        	
        } catch (Exception e) {
        	// expected
        }
        // now unset internal for this command
        addedVersions.clear();
        // Passing null filters makes concept3 an ordinary mapping. cs1 then holds two mappings,
        // one internal and one normal, and that is enough for the commit below to succeed.
        addedVersions.put(concept3, new VersionInfo(version3, concept3 ));
        internal.clear();

        configService.updateConfiguration(cs1, "", addedVersions, null, null);

        Configuration tmpCsConfig = internalConfigService.getConfiguration(cs1);
        UUID itemId = tmpCsConfig.getItemId();
        assertEquals(2, internalConfigService.getMappingsForConfiguration(itemId).size());
        
        configService.commitChangeSet(cs1);

        // After the commit the root holds at least one mapping.
        assertFalse(internalConfigService.getMappingsForConfiguration(internalConfigService.getConfiguration(root).getItemId()).isEmpty());

        addedVersions.clear();
        addedVersions.put(concept2, new VersionInfo(version2, concept2 ));
        internal.clear();
        internal.add(concept2);

        // The cs1 variable is reused for a fresh change set that holds only the internal concept2
        // mapping. The count check shows one mapping stored, and the change set is then discarded
        // instead of committed.
        cs1 = configService.createChangeSet(root, getUniqueName(getName() + "_cs3"), "");
        configService.updateConfiguration(cs1, "", addedVersions, null, new ConceptFilters(null, internal));
        tmpCsConfig = internalConfigService.getConfiguration(cs1);
        itemId = tmpCsConfig.getItemId();
        assertEquals(1, internalConfigService.getMappingsForConfiguration(itemId).size());
        configService.discardChangeSet(cs1);

        // cs2 is created before the internal update of the root below, and cs5 (stored in cs1) is
        // created after it. The two checks that follow cover both orders.
        String cs2 = configService.createChangeSet(root, getUniqueName(getName() + "_cs4"), "");

        addedVersions.clear();
        addedVersions.put(concept1, new VersionInfo(version1, concept1 ));
        internal.clear();
        internal.add(concept1);

        // The internal mapping is written straight onto the root stream, not through a change set.
        configService.updateConfiguration(root, "", addedVersions, null, new ConceptFilters(null, internal));

        cs1 = configService.createChangeSet(root, getUniqueName(getName() + "_cs5"), "");

        // dropped in cs2 so won't see it
        queryFilterExecutor = internalConfigService.getQueryFilterExecutor(Collections.singleton(cs2));
        // cs2 predates the root update and does not see concept1 in scope, as a version or as a
        // concept.
        assertFalse(queryFilterExecutor.checkQueryScopeFor(concept1));
        assertFalse(configService.isVersionExplicitInConfiguration(cs2, concept1, version1));
        assertFalse(configService.isConceptInConfiguration(cs2, concept1));

        // This change set was created after the root gained the internal concept1, yet concept1 is
        // still out of its query scope, so the internal mapping is not inherited.
        queryFilterExecutor = internalConfigService.getQueryFilterExecutor(Collections.singleton(cs1));
        assertFalse(queryFilterExecutor.checkQueryScopeFor(concept1));
        assertFalse(configService.isVersionExplicitInConfiguration(cs2, concept1, version1));
        assertFalse(configService.isConceptInConfiguration(cs2, concept1));
    }

    /**
     * The test checks that a version committed after a baseline was taken is not visible through
     * that baseline. It also checks that the version's creation time, read through the internal
     * service, is later than the baseline's creation time.
     */
    public void testChangeSetVersion() throws TeamRepositoryException {

        String componentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(componentName, componentName, null);
        String rootName = getUniqueName(getName() + "_rootStream");
        String root = configService.createRootStream(rootComponent, rootName, "");

        String testChangeSetName = getUniqueName(getName() + "_testChangeSet");
        String testChangeSet = configService.createChangeSet(root, testChangeSetName, testChangeSetName);
        assertNotNull(testChangeSet);

        Collection<String> allConfigs = configService.getAllConfigurations();
        assertTrue(allConfigs.contains(testChangeSet));

        assertEquals(testChangeSetName, configService.getConfigurationTitle(testChangeSet));
        assertEquals(rootComponent, configService.getComponent(testChangeSet));
        assertTrue(configService.getExplicitConceptsInConfiguration(testChangeSet).isEmpty());
        
        
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();

        String concept1 = getUniqueName(getName() + "_concept1");
        String version1 = getUniqueName(getName() + "_version1");
        // The VersionInfo passes version1 as both constructor arguments, and only getVersion is
        // compared later.
        addedVersions.put(concept1, new VersionInfo(version1, version1 ));
        configService.updateConfiguration(testChangeSet, "", addedVersions, null, null);

        String returnedVersion = configService.getVersionInConfiguration(testChangeSet, concept1);
        assertNotNull(returnedVersion);
        assertEquals(version1, returnedVersion);
        // wait so that the baseline is created after the version
        try {
			// The pause keeps the baseline's creation time apart from the version's.
			// Timestamp.before is strict, so equal times would fail the ordering assertion at the
			// end of the test.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			fail(e.getMessage());
		}    

        String testBaselineName = getUniqueName(getName() + "_testBaseline");
        // The baseline is taken from the root while the change set is still uncommitted, so the
        // root's state at this point does not yet contain concept1.
        String testBaseline = configService.createBaseline(root, testBaselineName, testBaselineName);

        IConfigurationDetails baselineDetails = (IConfigurationDetails) configService.getConfigurationDetails(Collections.singleton(testBaseline)).get(testBaseline);
        assertNotNull(baselineDetails);

        // The commit happens only after the baseline exists, which is the order the visibility
        // checks below rely on.
        configService.commitChangeSet(testChangeSet);
        
        Collection<String> versionList = new LinkedList<String>();
        versionList.add(concept1);


        // the version committed after the baseline was created is not returned for the baseline
        Map<String, IVersionInfo> returnedVersions = configService.getVersionsInConfiguration(testBaseline, versionList);
        // The result has one entry for the one requested concept, but its value is null. The key
        // is kept for a concept that has no version in the baseline instead of being dropped.
        assertEquals(1, returnedVersions.size());
        assertNull(returnedVersions.get(concept1));

        // Retrieve the version info for the same mapping from the internal service
        Map<String, VersionInfoInternal> versions = internalConfigService.getVersions(root, versionList);
        assertEquals(1, returnedVersions.size());
        assertTrue(returnedVersions.containsKey(concept1));
        VersionInfoInternal iVersionInfo  = versions.get(concept1);
        assertNotNull(iVersionInfo);

        // Verify that snapshot does exist
        Timestamp baselineCreationTime = baselineDetails.getCreationTime();
        // Both timestamps must be present before they can be compared, so each is checked for null
        // first.
        assertNotNull(baselineCreationTime);
        
        // verify that the changeset version has a snapshot creation time
        Timestamp versionCreationTime = iVersionInfo.getCreationTime();
        assertNotNull(versionCreationTime);
        
        // And finally verify that the baseline snapshot is before the version
        assertTrue("Baseline was created before Version, but version timestamp is before the baseline!", baselineCreationTime.before(versionCreationTime));
        assertTrue(iVersionInfo.getVersion().equals(version1));
    	}

    
    /**
     * The test checks that neither a root stream nor a change set with no changes of its own can
     * be committed. This stays true even after the root itself changes, and only a change made in
     * the change set makes it committable.
     */
    public void testEmptyChangeSet() throws TeamRepositoryException {

        String componentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(componentName, componentName, null);
        String rootName = getUniqueName(getName() + "_rootStream");
        String root = configService.createRootStream(rootComponent, rootName, "");
        
        // The root stream is not a change set, so it is never reported as committable.
        assertFalse(configService.canCommitChangeSet(root));
        String emptyCs = configService.createChangeSet(root, "empty", "");
        assertFalse(configService.canCommitChangeSet(emptyCs));
        
        Map<String, IVersionInfo> added = new HashMap<String, IVersionInfo>();
		added.put("concept1", new VersionInfo("v1", "v1"));
		//change the root
        configService.updateConfiguration(root, "", added, null, null);

        // the HEAD stream has changed and the empty - but both can't be committed
        assertFalse(configService.canCommitChangeSet(root));
        // Changing the root does not give emptyCs any change of its own, so it is still not
        // committable.
        assertFalse(configService.canCommitChangeSet(emptyCs));

        //change the empty
		added.put("concept1", new VersionInfo("v2", "v2"));
        // The reused map now holds only concept1 mapped to v2, because put replaced the v1 entry.
        // The update is the first change inside emptyCs, and it turns canCommitChangeSet to true.
        configService.updateConfiguration(emptyCs, "", added, null, null);
        assertTrue(configService.canCommitChangeSet(emptyCs));
        // The discard removes the uncommitted change set after its committable state has been
        // checked.
        configService.discardChangeSet(emptyCs);
        
    }
    

    /**
     * The test checks argument checks on change set creation, listing committed change sets per
     * stream and per baseline, and what a new change set inherits from its stream compared with
     * what it holds explicitly.
     */
    public void testChangeSets() throws TeamRepositoryException {

        String componentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(componentName, componentName, null);
        String rootName = getUniqueName(getName() + "_rootStream");
        String root = configService.createRootStream(rootComponent, rootName, "");

        String testBaselineName = getUniqueName(getName() + "_testBaseline");
        String testBaseline = configService.createBaseline(root, testBaselineName, testBaselineName);

        
        try {
            // Null stream, name and description are rejected with a TeamRepositoryException.
            configService.createChangeSet(null, null, null);
            fail("Should fail trying to create null changeset");
        } catch (TeamRepositoryException e) {
            // expected failure
        }
        
        
        String testChangeSetName = getUniqueName(getName() + "_testChangeSet");
        try {
			// A baseline cannot be the parent of a change set. Only the root stream is accepted
			// below.
			configService.createChangeSet(testBaseline, testChangeSetName, testChangeSetName);
			fail("Should fail to create changeset on baseline");
        } catch (TeamRepositoryException e) {
        	// expected failure
        }
        
        String testChangeSet = configService.createChangeSet(root, testChangeSetName, testChangeSetName);
        assertNotNull(testChangeSet);

        Collection<String> allConfigs = configService.getAllConfigurations();
        assertTrue(allConfigs.contains(testChangeSet));

        assertEquals(testChangeSetName, configService.getConfigurationTitle(testChangeSet));
        assertEquals(rootComponent, configService.getComponent(testChangeSet));
        assertTrue(configService.getExplicitConceptsInConfiguration(testChangeSet).isEmpty());
        
        
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();

        String concept1 = getUniqueName(getName() + "_concept1");
        String version1 = getUniqueName(getName() + "_version1");
        addedVersions.put(concept1, new VersionInfo(version1, version1 ));
        configService.updateConfiguration(testChangeSet, "", addedVersions, null, null);

        String returnedVersion = configService.getVersionInConfiguration(testChangeSet, concept1);
        assertNotNull(returnedVersion);
        assertEquals(version1, returnedVersion);
        
        configService.commitChangeSet(testChangeSet);
        
        // The second baseline is taken after the commit, so it should include the committed change
        // set, while testBaseline, taken before it, should not.
        String testBaselineName2 = testBaselineName+"2";
        String testBaseline2 = configService.createBaseline(root, testBaselineName2, testBaselineName2);
        
        // the committed changeset is listed for the root stream
        List<String> changeSets = configService.getChangeSets(root, null, Collections.singleton(ChangeSetState.COMMITTED_LITERAL));
        // Filtering on COMMITTED_LITERAL with a null second argument returns exactly the one
        // change set committed so far on this root.
        assertTrue(changeSets.contains(testChangeSet));
        assertEquals(1, changeSets.size());

        // Should return changeset we created for the second baseline
        changeSets = configService.getChangeSets(testBaseline2, null, Collections.singleton(ChangeSetState.COMMITTED_LITERAL));
        assertTrue(changeSets.contains(testChangeSet));
        assertEquals(1, changeSets.size());

        // But not the first baseline we created
        changeSets = configService.getChangeSets(testBaseline, null,Collections.singleton(ChangeSetState.COMMITTED_LITERAL));
        // The first baseline predates the commit, so its committed list is empty.
        assertFalse(changeSets.contains(testChangeSet));
        assertEquals(0, changeSets.size());

        String testChangeSet2Name = getUniqueName(getName() + "_testChangeSet2");
        
        String testChangeSet2 = configService.createChangeSet(root, testChangeSet2Name, testChangeSet2Name);
        Collection<String> versionList = new LinkedList<String>();
        versionList.add(concept1);
        assertNotNull(testChangeSet2);
        // The new change set resolves concept1 to version1, inherited from the committed state of
        // the root. Its explicit concept set is still empty because nothing was written into it
        // yet.
        Map<String, IVersionInfo> returnedVersions = configService.getVersionsInConfiguration(testChangeSet2, versionList);
        assertEquals(1, returnedVersions.size());
        assertTrue(returnedVersions.containsKey(concept1));
        assertTrue(returnedVersions.get(concept1).getVersion().equals(version1));
        assertTrue(configService.getExplicitConceptsInConfiguration(testChangeSet2).isEmpty());

        String version2 = getUniqueName(getName() + "_version2");
        addedVersions.clear();
        addedVersions.put(concept1, new VersionInfo(version2, version2 ));
        // After this update version2 overrides the inherited version1, and concept1 becomes
        // explicit in testChangeSet2.
        configService.updateConfiguration(testChangeSet2, "", addedVersions, null, null);

        returnedVersions = configService.getVersionsInConfiguration(testChangeSet2, versionList);
        assertEquals(1, returnedVersions.size());
        assertTrue(returnedVersions.containsKey(concept1));
        assertTrue(returnedVersions.get(concept1).getVersion().equals(version2));
        Collection<String> returnedConcepts = configService.getExplicitConceptsInConfiguration(testChangeSet2);
        assertFalse(returnedConcepts.isEmpty());
        assertTrue(returnedConcepts.contains(concept1));
    }

    /**
     * Task JUnit mode is switched on for the test and switched off again in the finally block,
     * even when an assertion fails. Each change set's dependencies are awaited before its info is
     * queried.
     */
    public void testChangeSetInfos() throws TeamRepositoryException {
        setTasksinJunitMode(true);
        try {
            try {
                // A null list, an empty list and a list with a null element are each rejected with
                // IllegalArgumentException before any lookup happens.
                configService.getChangeSetInfos(null);
                fail("Expected exception not thrown");
            } catch (IllegalArgumentException e) {
                // expected
            }
            
            try {
                configService.getChangeSetInfos(Collections.<String>emptyList());
                fail("Expected exception not thrown");
            } catch (IllegalArgumentException e) {
                // expected
            }
            
            String component = createComponent("component");
            String stream1 = createRootStream(component, "stream1");
            String change1 = updateConfiguration(stream1, "change1", "foo", "foo1");
            waitForChangeSetDependenciesToBeCalculated(Collections.singletonList(change1));
            
            try {
                configService.getChangeSetInfos(Arrays.asList(change1, null));
                fail("Expected exception not thrown");
            } catch (IllegalArgumentException e) {
                // expected
            }
            
            // The id is expected to name no change set. Mixing it with the valid change1 fails the
            // whole request with ItemNotFoundException instead of returning partial results.
            String bogusChange = getBogusLongId(change1);
            try {
                configService.getChangeSetInfos(Arrays.asList(change1, bogusChange));
                fail("Expected exception not thrown");
            } catch (ItemNotFoundException e) {
                // expected
            }
            
            assertChangeSetInfos(change1);
            
            String change2 = updateConfiguration(stream1, "change2", "bar", "bar2");
            waitForChangeSetDependenciesToBeCalculated(Collections.singletonList(change2));
            
            // Two change sets from the same stream are fetched in a single call.
            assertChangeSetInfos(change1, change2);
            
            String baseline1 = createBaseline(stream1, "baseline1");
            String stream2 = createChildStream(baseline1, "stream2");
            // change3 lives on a child stream created from a baseline of stream1. Querying it
            // together with change1 shows that one call can span change sets from different
            // streams.
            String change3 = updateConfiguration(stream2, "change3", "baz", "baz3");
            waitForChangeSetDependenciesToBeCalculated(Collections.singletonList(change3));
            
            assertChangeSetInfos(change3);
            assertChangeSetInfos(change1, change3);
        } finally {
            setTasksinJunitMode(false);
        }
    }

    /**
     * All ids are looked up in one call to getChangeSetInfos. The size check requires one map
     * entry per argument, so passing the same id twice would fail because the map collapses
     * duplicate keys. Each info must be keyed by its own id and report that id, and then
     * assertChangeSetInfo checks it further.
     */
    private void assertChangeSetInfos(final String... expectedChangeSetIds)
            throws TeamRepositoryException {
        Map<String, ChangeSetInfo> actualInfos = configService.getChangeSetInfos(Arrays.asList(expectedChangeSetIds));
        
        assertEquals(expectedChangeSetIds.length, actualInfos.size());
        for (String expectedChangeSetId: expectedChangeSetIds) {
            ChangeSetInfo actualInfo = actualInfos.get(expectedChangeSetId);
            assertNotNull(actualInfo);
            assertEquals(expectedChangeSetId, actualInfo.getChangeSetId());
            
            assertChangeSetInfo(expectedChangeSetId, actualInfo);
        }
    }
}
