/*
 * Tests for the configuration service, grouped into four scenarios. The first switches on the
 * migrating-repository property and builds a dated chain: root stream, baseline, child stream,
 * baseline, grandchild stream. Each level gets its own versions of one file. It then checks the
 * version history, the current versions and the change set times seen at every level. The other
 * scenarios check that a discarded change set is shut, that a change set that is only updated
 * leaves its stream's version alone, and that change sets can be filtered by creator and state.
 * Identities are set per call by swapping the current TeamServiceContext.
 */
package com.ibm.team.repository.service.tests.vvc;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.MigrationVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No fields are declared here: every test uses the inherited service objects and builds its own
 * component with getUniqueName, so tests do not share streams or change sets.
 */
@Secure
@SuppressWarnings("nls")
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    /**
     * The chain gives each level a known history length for file1. Root has 2 versions (changes 1
     * and 2). Child1 has 2 inherited through baseline1 plus changes 3 and 4, so 4. Child2 has 4
     * inherited through baseline2 plus change 5, so 5.
     */
    public void testMigrationDeeper() throws TeamRepositoryException {
        // The property is set before any historical create call and reset in the finally block.
        // Later tests then run in normal mode even when an assertion or parse fails.
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.TRUE);
        try {
            // All dates are parsed at local midnight. Lenient digit parsing lets "1980/1/20" with
            // a one-digit month parse the same as "1980/01/20".
            SimpleDateFormat dMYFormat = new SimpleDateFormat("yyyy/MM/dd"); //$NON-NLS-1$
            IContributorHandle creator = contributorService.fetchContributorByUserId("ADMIN");
            String cName = getUniqueName(getName() + "_component");
            String component = configService.createComponent(cName, cName, null);

            Date migrationDate = dMYFormat.parse("1980/1/20");
            String rName = getUniqueName(getName() + "_root");
            // The root stream takes the given past timestamp as its creation time. The asserts
            // below read it back through getConfigurationDetails, keyed by the same id.
            String rootId = configService.createHistoricalRootStream(component, rName, "", creator, new Timestamp(migrationDate.getTime()));
            IConfigurationDetails details = configService.getConfigurationDetails(Collections.singleton(rootId)).get(rootId);
            assertEquals(migrationDate, details.getCreationTime());
            // Creators are compared by UUID value, not by handle object, because the details
            // return a separate handle.
            assertTrue(creator.getItemId().getUuidValue().equals(details.getCreator().getItemId().getUuidValue()));
            assertFalse(details.isArchived());
            
            // add a change set
            Date change1Date = dMYFormat.parse("1990/12/12");
            cName = getUniqueName(getName() + "_change1");
            // A historical change set carries its own creation time, which is checked against
            // change1Date near the end of the test.
            String changeSet1Id = configService.createHistoricalChangeSet(rootId, cName,
                    cName, new Timestamp(change1Date.getTime()), creator);
            final String file1 = getUniqueName(getName() + "_foo");
            // One map is reused for every change set. It is cleared before each refill, so each
            // update adds only that change set's version of file1.
            Map<String, MigrationVersionInfo> added = new HashMap<>();
            String strVersion = getUniqueName(getName() + "_foo1");
            // Each version is dated one millisecond after its change set. For example, midnight
            // 1990/12/12 plus 1 ms. assertVersionHistoryEntry later matches these exact
            // millisecond values.
            Date version1Date = new Date(change1Date.getTime() + 1);
            added.put(file1, new MigrationVersionInfo(strVersion, strVersion, new Timestamp(version1Date.getTime()), creator, false, true));
            configService.updateConfigurationHistorical2(changeSet1Id, "something", added, null, new Timestamp(change1Date.getTime()), creator);
            // The update must come before the commit. Only committed change sets are counted in
            // the history checks that follow.
            configService.commitHistoricalChangeSet(changeSet1Id);
            
            // now add another version of that version
            Date change2Date = dMYFormat.parse("1990/12/13");
            cName = getUniqueName(getName() + "_change2");
            String changeSet2Id = configService.createHistoricalChangeSet(rootId,  cName,
                    cName, new Timestamp(change2Date.getTime()), creator);
            added.clear();
            String strVersion2 = getUniqueName(getName() + "_foo2");
            Date version2Date = new Date(change2Date.getTime() + 1);
            added.put(file1, new MigrationVersionInfo(strVersion2, strVersion2, new Timestamp(version2Date.getTime()), creator, false, true));
            configService.updateConfigurationHistorical2(changeSet2Id, "something", added, null, new Timestamp(change2Date.getTime()), creator);
            configService.commitHistoricalChangeSet(changeSet2Id);
            
            List<IVersionHistoryEntry> history = configService.getVersionHistoryInConfiguration(rootId, file1);
            // Two committed change sets on root, each adding a version of file1, give 2 history
            // entries.
            assertEquals(2, history.size());
            
            // create a baseline from this stream
            Date baseline1Date = dMYFormat.parse("1990/12/14");
            String baseline1 = getUniqueName("baseline1");
            // baseline1 captures root after change2, so its current version of file1 is
            // strVersion2, as the getVersions check confirms.
            String baseline1Id = configService.createHistoricalBaseline(rootId, baseline1, "", new Timestamp(baseline1Date.getTime()), creator, false);

            // now create another stream from that baseline
            Date stream1Date = dMYFormat.parse("1992/12/10");
            String stream1Name = getUniqueName("child1");
            // Change3 and change4 on this stream are dated 1991, before its 1992 creation time.
            // The test only checks that each stored time equals the time it passed in.
            String stream1Id = configService.createHistoricalStreamFromBaseline(baseline1Id, stream1Name, "nothing", new Timestamp(stream1Date.getTime()), creator, false);
            details = configService.getConfigurationDetails(Collections.singleton(stream1Id)).get(stream1Id);            
            // The times are compared as millisecond values, so the assert does not depend on the
            // Date or Timestamp types returned.
            assertEquals("wrong date", stream1Date.getTime(), details.getCreationTime().getTime());
            assertTrue(creator.getItemId().getUuidValue().equals(details.getCreator().getItemId().getUuidValue()));
            assertFalse(details.isArchived());        
            assertTrue(details.isStream());
            
            // add a change set to stream
            Date change3Date = dMYFormat.parse("1991/12/12");
            cName = getUniqueName("change3");
            String changeSet3Id = configService.createHistoricalChangeSet(stream1Id, cName,
                    cName, new Timestamp(change3Date.getTime()), creator);
            added.clear();
            String strVersion3 = getUniqueName("foo3");
            Date version3Date = new Date(change3Date.getTime() + 1);
            added.put(file1, new MigrationVersionInfo(strVersion3, strVersion3, new Timestamp(version3Date.getTime()), creator, false, true));
            configService.updateConfigurationHistorical2(changeSet3Id, "something", added, null, new Timestamp(change3Date.getTime()), creator);
            configService.commitHistoricalChangeSet(changeSet3Id);
            
            // now add another version of that version
            Date change4Date = dMYFormat.parse("1991/12/13");
            cName = getUniqueName("change4");
            String changeSet4Id = configService.createHistoricalChangeSet(stream1Id,  cName,
                    cName, new Timestamp(change4Date.getTime()), creator);
            added.clear();
            String strVersion4 = getUniqueName("foo4");
            Date version4Date = new Date(change4Date.getTime() + 1);
            added.put(file1, new MigrationVersionInfo(strVersion4, strVersion4, new Timestamp(version4Date.getTime()), creator, false, true));
            configService.updateConfigurationHistorical2(changeSet4Id, "something", added, null, new Timestamp(change4Date.getTime()), creator);
            configService.commitHistoricalChangeSet(changeSet4Id);
            
            history = configService.getVersionHistoryInConfiguration(stream1Id, file1);
            // 2 entries inherited through baseline1 plus the 2 added by change3 and change4 make
            // 4.
            assertEquals(4, history.size());
            
            // now create a baseline from child1
            Date baseline2Date = dMYFormat.parse("1991/12/14");
            String baseline2 = getUniqueName("baseline2");
            // baseline2 captures child1 after change4, so its current version of file1 is
            // strVersion4.
            String baseline2Id = configService.createHistoricalBaseline(stream1Id, baseline2, "", new Timestamp(baseline2Date.getTime()), creator, false);

            // now make child2
            Date stream2Date = dMYFormat.parse("1992/12/10");
            String stream2Name = getUniqueName("child2");
            // child2 uses the same 1992/12/10 creation time as child1. The creation check only
            // compares each stream with its own given time.
            String stream2Id = configService.createHistoricalStreamFromBaseline(baseline2Id, stream2Name, "nothing", new Timestamp(stream2Date.getTime()), creator, false);
            details = configService.getConfigurationDetails(Collections.singleton(stream2Id)).get(stream2Id);            
            assertEquals("wrong date", stream2Date.getTime(), details.getCreationTime().getTime());
            assertTrue(creator.getItemId().getUuidValue().equals(details.getCreator().getItemId().getUuidValue()));
            assertFalse(details.isArchived());        
            assertTrue(details.isStream());
            
            // add a change set to child2
            Date change5Date = dMYFormat.parse("2003/12/12");
            cName = getUniqueName("change5");
            String changeSet5Id = configService.createHistoricalChangeSet(stream2Id, cName,
                    cName, new Timestamp(change5Date.getTime()), creator);
            added.clear();
            String strVersion5 = getUniqueName("foo5");
            Date version5Date = new Date(change5Date.getTime() + 1);
            // Unlike the earlier versions, the last flag passed here is false. child2's history
            // still counts this version, giving 5.
            added.put(file1, new MigrationVersionInfo(strVersion5, strVersion5, new Timestamp(version5Date.getTime()), creator, false, false));
            configService.updateConfigurationHistorical2(changeSet5Id, "something", added, null, new Timestamp(change5Date.getTime()), creator);
            configService.commitHistoricalChangeSet(changeSet5Id);

            // now check some things
            history = configService.getVersionHistoryInConfiguration(rootId, file1);
            assertEquals(2, history.size());
            assertVersionHistoryEntry(history.get(0), creator, version2Date, strVersion2);
            assertVersionHistoryEntry(history.get(1), creator, version1Date, strVersion);
            history = configService.getVersionHistoryInConfiguration(stream1Id, file1);
            assertEquals(4, history.size());
            // Only the two newest entries of child1 are checked. The two inherited ones follow
            // them and match root's entries.
            assertVersionHistoryEntry(history.get(0), creator, version4Date, strVersion4);
            assertVersionHistoryEntry(history.get(1), creator, version3Date, strVersion3);
            history = configService.getVersionHistoryInConfiguration(stream2Id, file1);
            // The first entry is change5's version. The other four are inherited through
            // baseline2.
            assertEquals(5, history.size());
            assertVersionHistoryEntry(history.get(0), creator, version5Date, strVersion5);

            // check internal versions
            Map<String, VersionInfoInternal> history2 = internalConfigService.getVersions(rootId, Collections.singletonList(file1));      
            assertEquals(1, history2.size());
            assertEquals(strVersion2, history2.get(file1).version);
            history2 = internalConfigService.getVersions(baseline1Id, Collections.singletonList(file1));      
            assertEquals(1, history2.size());
            assertEquals(strVersion2, history2.get(file1).version);
            history2 = internalConfigService.getVersions(stream1Id, Collections.singletonList(file1));      
            assertEquals(1, history2.size());
            assertEquals(strVersion4, history2.get(file1).version);
            history2 = internalConfigService.getVersions(baseline2Id, Collections.singletonList(file1));      
            assertEquals(1, history2.size());
            assertEquals(strVersion4, history2.get(file1).version);
            history2 = internalConfigService.getVersions(stream2Id, Collections.singletonList(file1));      
            assertEquals(1, history2.size());
            assertEquals(strVersion5, history2.get(file1).version);

            // Each change set keeps the creation time passed to createHistoricalChangeSet, not the
            // time of its update or commit.
            ChangeSet changeset = internalConfigService.getInternalChangeSet(changeSet1Id); 
            assertEquals(change1Date.getTime(), changeset.getCreationTime().getTime());
            changeset = internalConfigService.getInternalChangeSet(changeSet2Id); 
            assertEquals(change2Date.getTime(), changeset.getCreationTime().getTime());
            changeset = internalConfigService.getInternalChangeSet(changeSet3Id); 
            assertEquals(change3Date.getTime(), changeset.getCreationTime().getTime());
            changeset = internalConfigService.getInternalChangeSet(changeSet4Id); 
            assertEquals(change4Date.getTime(), changeset.getCreationTime().getTime());
            changeset = internalConfigService.getInternalChangeSet(changeSet5Id); 
            assertEquals(change5Date.getTime(), changeset.getCreationTime().getTime());
        } catch (ParseException e) {
            // A ParseException can come only from the fixed date strings above, so it fails the
            // test rather than being rethrown.
            fail();
        } finally {
            RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.migratingRepository", Boolean.FALSE);
        }
    }

    /**
     * The history entry stores its creator as a user id string. That id is resolved through
     * contributorService and compared by UUID with the expected handle, and the time is compared
     * as exact milliseconds.
     */
    private void assertVersionHistoryEntry(IVersionHistoryEntry versionHistoryEntry, IContributorHandle creator, Date timestamp, String strVersion) throws TeamRepositoryException {
        assertEquals(creator.getItemId().getUuidValue(), contributorService.fetchContributorByUserId(versionHistoryEntry.getCreator()).getItemId().getUuidValue());
        assertEquals(timestamp.getTime(), versionHistoryEntry.getCreationTime().getTime());
        assertEquals(strVersion, versionHistoryEntry.getVersion());
    }
    
    /**
     * A change set is filled, completed and then discarded. Its concept must then be absent from
     * the stream, and any further update to it must throw.
     */
    public void testDiscardChangeSet() throws TeamRepositoryException
    {       
    	String workspaceId = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_workspace"); //$NON-NLS-1$
        String changeSetId = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_changeSet"); //$NON-NLS-1$	
        String conceptId = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_concept"); //$NON-NLS-1$
        String version1Id = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_version1"); //$NON-NLS-1$
        String version2Id = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_version2"); //$NON-NLS-1$

    	String rootComponentName = getUniqueName(getName() + "_component");
    	String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        // The unique workspace name is used as the root stream's name.
        String rootStream = configService.createRootStream(rootComponent, workspaceId, "");
        String changeSet = configService.createChangeSet(rootStream, changeSetId, changeSetId);    
       	
        // verify the change set can be updated normally
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(conceptId, new VersionInfo(version1Id, version1Id));
		configService.updateConfiguration(changeSet, "Adding new versions", addedVersions, null, null);
		// The change set is completed before it is discarded, so this checks discarding a
		// completed change set.
		configService.completeChangeSet(changeSet);
		
		// discard the changes
		configService.discardChangeSet(changeSet);
		// After the discard, the stream no longer holds the concept added by the discarded change
		// set.
		assertFalse(configService.isConceptInConfiguration(rootStream, conceptId));
		
		//Verify updates can no longer be made to the discarded change set
		try {
			addedVersions.clear();
			addedVersions.put(conceptId, new VersionInfo(version2Id, version2Id));
			configService.updateConfiguration(changeSet, "Adding new versions", addedVersions, null, null);	
			// fail throws an assertion error, not a TeamRepositoryException. It passes through the
			// catch below, so the test fails only if the update succeeds.
			fail("Should not have been able to add to a discarded change set");
		} catch (TeamRepositoryException e) {
			//Expected
		}	
    }
    
    
    /**
     * version1 is written straight into the stream. version2 goes into a change set that is never
     * completed, and the stream must still report version1.
     */
    public void testVersionInChangeSetDoesNotOverrideWorkspace() throws TeamRepositoryException
    {       
    	String workspaceId = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_workspace"); //$NON-NLS-1$
        String changeSetId = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_changeSet"); //$NON-NLS-1$	
        String conceptId = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_concept"); //$NON-NLS-1$
        String version1Id = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_version1"); //$NON-NLS-1$
        String version2Id = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_version2"); //$NON-NLS-1$

    	String rootComponentName = getUniqueName(getName() + "_component");
    	String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStream = configService.createRootStream(rootComponent, workspaceId, "");
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(conceptId, new VersionInfo(version1Id, version1Id));
		// The same updateConfiguration call accepts a stream id, which writes version1 into the
		// stream's configuration without a change set.
		configService.updateConfiguration(rootStream, "Adding new versions", addedVersions, null, null);

        String changeSet = configService.createChangeSet(rootStream, changeSetId, changeSetId);    
       	
		addedVersions.clear();
        addedVersions.put(conceptId, new VersionInfo(version2Id, version2Id));
		configService.updateConfiguration(changeSet, "Adding new versions", addedVersions, null, null);
		// The change set holding version2 was only updated, never completed or committed, and the
		// stream still reports version1.
		assertEquals(version1Id, configService.getVersionInConfiguration(rootStream, conceptId));
    }
    
    /**
     * Three change sets, each made under a different identity, are queried with creator and state
     * lists. A null list means no filter on that field, and a change set matches only if it passes
     * both filters.
     */
    public void testGetChangeSetsUsingFilters() throws TeamRepositoryException
    {   
        // The contributors are created with fixed UUID constants so the contexts below can act as
        // them, and the filter can match them by user id.
        createContributor("TestJazzAdmin1", TEST_JAZZ_ADMIN1_UUID);
        createContributor("TestJazzAdmin2", TEST_JAZZ_ADMIN2_UUID);
        createContributor("TestJazzUser1", TEST_JAZZ_USER1_UUID);

        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = configService.createComponent(rootComponentName,
                rootComponentName, null);
        String rootStream1 = configService.createRootStream(rootComponent, "RootStream1", "RootStream1");//$NON-NLS-1$ //$NON-NLS-2$

        // Create some change sets
        String change1Id;
        String change2Id;
        String change3Id;
        // The current context is copied, the identity is set on the copy, and setCurrent returns
        // the previous context. The finally block restores it, so later calls run as the original
        // user even if createChangeSet throws.
        TeamServiceContext newContext = TeamServiceContext.duplicateContext();
        newContext.setUserid("TestJazzAdmin1");
        newContext.setContributorUUID(TEST_JAZZ_ADMIN1_UUID).setContributorRecordUUID(TEST_JAZZ_ADMIN1_UUID).setContributorIdentities(new UUID[] { TEST_JAZZ_ADMIN1_UUID });
        TeamServiceContext saved = TeamServiceContext.setCurrent(newContext);
        try {
            // The change set's creator is taken from the current context, so change1 belongs to
            // TestJazzAdmin1.
            change1Id = configService.createChangeSet(rootStream1, "Change1", "Change1");
        } finally {
           TeamServiceContext.setCurrent(saved);   
        }

        newContext = TeamServiceContext.duplicateContext();
        newContext.setUserid("TestJazzAdmin2");
        newContext.setContributorUUID(TEST_JAZZ_ADMIN2_UUID).setContributorRecordUUID(TEST_JAZZ_ADMIN2_UUID).setContributorIdentities(new UUID[] { TEST_JAZZ_ADMIN2_UUID });
        saved = TeamServiceContext.setCurrent(newContext);
        try {
            change2Id = configService.createChangeSet(rootStream1, "Change2", "Change2");
        } finally {
           TeamServiceContext.setCurrent(saved);   
        }

        newContext = TeamServiceContext.duplicateContext();
        newContext.setUserid("TestJazzUser1");
        newContext.setContributorUUID(TEST_JAZZ_USER1_UUID).setContributorRecordUUID(TEST_JAZZ_USER1_UUID).setContributorIdentities(new UUID[] { TEST_JAZZ_USER1_UUID });
        saved = TeamServiceContext.setCurrent(newContext);
        try {
            change3Id = configService.createChangeSet(rootStream1, "Change3", "Change3");//$NON-NLS-1$ //$NON-NLS-2$
        } finally {
           TeamServiceContext.setCurrent(saved);   
        }
        
        // Creator filters are lists of user id strings, matching the ids set on the contexts
        // above.
        ArrayList<String> listOfCreatorIds = new ArrayList<String>();
        listOfCreatorIds.add("TestJazzUser1");        
        listOfCreatorIds.add("TestJazzAdmin1"); 
        listOfCreatorIds.add("TestJazzAdmin2");  

        ArrayList<ChangeSetState> listOfCompletionStates = new ArrayList<ChangeSetState>();  
        // All three change sets are still open here, so an OPEN-only state filter excludes none of
        // them.
        listOfCompletionStates.add(ChangeSetState.OPEN_LITERAL);
        
        // Test getChangeSets with null filters
        List<String> listOfChangeSets = configService.getChangeSets(rootStream1, null, null);
        // With both filters null, all three change sets on the stream are returned.
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 3);
        
        // Test getChangeSet with non-null args
        //   -> creator in list AND change state in list
        listOfChangeSets = configService.getChangeSets(rootStream1, listOfCreatorIds, listOfCompletionStates);
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 3);
        assertTrue(listOfChangeSets.contains(change1Id) &&
                listOfChangeSets.contains(change2Id) && listOfChangeSets.contains(change3Id));

        // Removing TestJazzAdmin2 drops change2, leaving change1 and change3.
        listOfCreatorIds.remove("TestJazzAdmin2");
        //   -> creator in list AND change state in list
        listOfChangeSets = configService.getChangeSets(rootStream1, listOfCreatorIds, listOfCompletionStates);
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 2);
        assertTrue(listOfChangeSets.contains(change1Id) &&
                listOfChangeSets.contains(change3Id));

        // Removing TestJazzAdmin1 as well leaves only TestJazzUser1's change3.
        listOfCreatorIds.remove("TestJazzAdmin1");
        //   -> creator in list AND change state in list
        listOfChangeSets = configService.getChangeSets(rootStream1, listOfCreatorIds, listOfCompletionStates);
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 1);
        assertTrue(listOfChangeSets.contains(change3Id));

        // complete change1
        configService.completeChangeSet(change1Id);

        // change default users list
        listOfCreatorIds.clear();
        listOfCreatorIds.add("TestJazzUser1");
        listOfCreatorIds.add("TestJazzAdmin1");
        listOfCreatorIds.add("TestJazzAdmin2");
        // change default change set completion states.
        listOfCompletionStates.clear();
        listOfCompletionStates.add(ChangeSetState.OPEN_LITERAL);
        listOfCompletionStates.add(ChangeSetState.COMPLETED_LITERAL);
        //   -> creator in list AND change state in list
        listOfChangeSets = configService.getChangeSets(rootStream1, listOfCreatorIds, listOfCompletionStates);
        // With all three creators and both states, change1 matches again despite being completed.
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 3);
        assertTrue(listOfChangeSets.contains(change1Id) &&
                listOfChangeSets.contains(change2Id) && listOfChangeSets.contains(change3Id));

        // Removing TestJazzAdmin1 drops the completed change1, leaving change2 and change3.
        listOfCreatorIds.remove("TestJazzAdmin1");
        //   -> creator in list AND change state in list
        listOfChangeSets = configService.getChangeSets(rootStream1, listOfCreatorIds, listOfCompletionStates);
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 2);
        assertTrue(listOfChangeSets.contains(change2Id) &&
                listOfChangeSets.contains(change3Id));

        //   -> any creator AND change state in list
        listOfChangeSets = configService.getChangeSets(rootStream1, null, listOfCompletionStates);
        // A null creator list filters by state alone, so all three are returned.
        assertTrue(listOfChangeSets != null && listOfChangeSets.size() == 3);
        assertTrue(listOfChangeSets.contains(change1Id) &&
                listOfChangeSets.contains(change2Id) && listOfChangeSets.contains(change3Id));
    }      
}
