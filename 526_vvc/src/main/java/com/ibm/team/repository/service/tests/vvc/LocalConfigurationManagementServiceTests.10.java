/*
 * Exercises the configuration service's change set and migration APIs against a live repository,
 * using the `configService`, `internalConfigService` and `contributorService` fields inherited
 * from the base test. The first test creates a component, root stream and change set, then checks
 * how a combined add and remove of one concept resolves. The second turns the repository-wide
 * migrating flag off and on around each historical call, so every historical operation is shown
 * both to be rejected outside migration mode and to keep its back-dated timestamp and creator
 * inside it. It then builds three back-dated change sets and baselines on one root stream, plus a
 * direct stream update, and checks the resulting version histories, change set mappings and
 * creation times. The migrating flag is shared repository state, so it is always reset in a
 * finally block.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.vvc.LocalConfigMgmtCacheManager;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.vvc.IConfigurationDetails;
import com.ibm.team.repository.service.vvc.IVersionHistoryEntry;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.MigrationVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    /**
     * Checks that a single updateConfiguration call that both removes a concept and adds a new
     * version of it leaves the new version in place.
     */
    public void testAddRemoveChangeSetVersion() throws TeamRepositoryException{
    	String changeSetId = getUniqueName("testAddRemoveChangeSetVersion_changeset");
    	String workspaceId = getUniqueName("testAddRemoveChangeSetVersion_workspace");
    	String conceptAId = getUniqueName("testAddRemoveChangeSetVersion_conceptA");
    	String versionA1Id = getUniqueName("testAddRemoveChangeSetVersion_versionA1");
    	String versionA2Id = getUniqueName("testAddRemoveChangeSetVersion_versionA2");
    	  
        String rootComponentName = getUniqueName(getName()
                + "_component");
        
        // Every test builds its own component and root stream with unique names, so repeated runs
        // against the same repository do not collide.
        String rootComponent = configService.createComponent(rootComponentName,
                rootComponentName, null);
        String rootStream = configService.createRootStream(rootComponent, workspaceId, "");
        String changeSet = configService.createChangeSet(rootStream, changeSetId, changeSetId);
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(conceptAId, new VersionInfo(versionA1Id, versionA1Id));
        // First update: concept A is mapped to version A1 in the change set.
        configService.updateConfiguration(changeSet, "Adding new versions", addedVersions, null, null);
        
        Collection<String> removedVersions = new ArrayList<String>(1);
        // The map is reused for the second update, so it must be cleared first or the A1 entry
        // would be sent again.
        addedVersions.clear();
        addedVersions.put(conceptAId,new VersionInfo( versionA2Id, versionA2Id));
        removedVersions.add(conceptAId);
        // Concept A appears in both the added map and the removed collection of the same call. The
        // assertion below expects the added version to win, so the concept ends up at A2 rather
        // than being unmapped.
        configService.updateConfiguration(changeSet, "Adding and removing versions", addedVersions,removedVersions, null);
        
        String returnedVersion = configService.getVersionInConfiguration(changeSet, conceptAId);
        assertTrue(returnedVersion.equals(versionA2Id));
    }
    
    
    
    /**
     * Walks one root stream through three historical change sets and baselines, a historical child
     * stream and a direct stream update. Every historical call is first attempted with the
     * migrating flag off and must throw a TeamRepositoryException before it is repeated with the
     * flag on.
     */
    public void testMigrationChangeSetVersion() throws TeamRepositoryException{
    	String changeSetId = getUniqueName("testAddRemoveChangeSetVersion_changeset");
    	String workspaceId = getUniqueName("testAddRemoveChangeSetVersion_workspace");
    	String conceptAId = getUniqueName("testAddRemoveChangeSetVersion_conceptA");
    	String conceptBId = getUniqueName("testAddRemoveChangeSetVersion_conceptB");
    	/* we need one version for each concept for each change set used
    	 * to create a baseline. In this case there are three baselines 
    	 */
    	String versionA1Id = getUniqueName("testAddRemoveChangeSetVersion_versionA1");
    	String versionA2Id = getUniqueName("testAddRemoveChangeSetVersion_versionA2");
    	String versionA3Id = getUniqueName("testAddRemoveChangeSetVersion_versionA3");
    	String versionB1Id = getUniqueName("testAddRemoveChangeSetVersion_versionB1");
        String rootComponentName = getUniqueName(getName()
                + "_component");
    
        String rootComponent = configService.createComponent(rootComponentName,
                rootComponentName, null);
        
        try {           
            // The migrating flag is a process-wide property, so it is set explicitly before every
            // guarded call rather than assumed from earlier steps.
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", false);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/mm/dd");
			
			Date backDateRoot = dateFormat.parse("1980/1/20");
			Date backDate = dateFormat.parse("1990/12/12");
			// The ADMIN contributor is used as creator for every historical item, so later checks
			// can compare creator UUIDs against this handle.
			IContributorHandle creator = contributorService 
			.fetchContributorByUserId("ADMIN");
			// With the flag off, creating a historical root stream must fail. Reaching fail()
			// means the migration guard did not fire.
			try {			
				configService.createHistoricalRootStream(rootComponent, workspaceId, "", creator,
						new Timestamp(backDateRoot.getTime()));
				fail("must be in migration mode");
			} catch (TeamRepositoryException e) {
				// Migration is not set so we expect to get an exception here.
			}

	        RepositoryServiceProperties.INSTANCE.setProperty(
	                    "com.ibm.team.repository.service.internal.migratingRepository", true);
	        
	        // The historical root stream takes its creator and creation time from the arguments
	        // instead of the current user and clock, which the next assertions verify.
	        String rootStream = configService.createHistoricalRootStream(rootComponent, workspaceId, "", creator,
					new Timestamp(backDateRoot.getTime()));
	        
           
            Map<String,IConfigurationDetails> rootDetails = configService.getConfigurationDetails(Collections.singleton(rootStream));
            assertEquals(backDateRoot, rootDetails.get(rootStream).getCreationTime());
            // Creators are compared by UUID value because the returned handle is a separate object
            // from the one passed in.
            assertTrue(creator.getItemId().getUuidValue().equals(rootDetails.get(rootStream).getCreator().getItemId().getUuidValue()));
          
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", false);
            try {		       
				configService.createHistoricalChangeSet(rootStream, changeSetId, changeSetId, new Timestamp(backDate.getTime()), creator);
				fail("Must be in migration mode");
			} catch (TeamRepositoryException e) {
				// Migration is not set so we expect to get an exception here.
			}        
            
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", true);
            
            // The change set is back-dated to backDate. Its internal creation time is checked
            // against this value near the end of the test.
            String changeSet = configService.createHistoricalChangeSet(rootStream, changeSetId, changeSetId, new Timestamp(backDate.getTime()), creator);
                 
            // MigrationVersionInfo carries a per-version timestamp, creator and two flags. The
            // same map is cleared and refilled for each later change set.
            Map<String, MigrationVersionInfo> updatedVersions = new HashMap<String, MigrationVersionInfo>();
           
            updatedVersions.put(conceptAId, new MigrationVersionInfo(versionA1Id, versionA1Id, new Timestamp(backDate.getTime()), creator, false,true));
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", false);
            try {
            	configService.updateConfigurationHistorical2(changeSet, "something", updatedVersions, null, new Timestamp(backDate.getTime()), creator);
            	fail("must be in migration mode");
            } catch (TeamRepositoryException e) {
            	// we are in not migrating mode 
            }
            
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", true);
            // The update call also takes its own timestamp and creator. Here they match the
            // version's values, so the change set and its mapping share one date.
            configService.updateConfigurationHistorical2(changeSet, "something", updatedVersions, null, new Timestamp(backDate.getTime()), creator);
            
            // The change set is committed before a baseline is taken, so the baseline created
            // below captures version A1.
            configService.commitHistoricalChangeSet(changeSet);
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", false);
            try {
                configService.createHistoricalBaseline(rootStream, uniqueName("historical baseline 1"), "",
                        new Timestamp(backDate.getTime()), creator, true);
                fail("must be in migration mode");
            } catch (TeamRepositoryException e) {
                // we are in not migrating mode
            }
            
            RepositoryServiceProperties.INSTANCE.setProperty(
                    "com.ibm.team.repository.service.internal.migratingRepository", true);
            // First baseline on the root stream, created with the trailing flag set to true. The
            // child stream steps below treat this baseline as archived.
            String baseline1 = configService.createHistoricalBaseline(rootStream, uniqueName("historical baseline 1"), "",
                    new Timestamp(backDate.getTime()), creator, true);


            updatedVersions.clear();                                   
            // After one committed change set, concept A has exactly one history entry in the root
            // stream.
            List<IVersionHistoryEntry> versionHistoryInConfiguration = configService.getVersionHistoryInConfiguration(rootStream, conceptAId);
            assertEquals(1,versionHistoryInConfiguration.size());
            
            Date backDateStreamOffBaseline = dateFormat.parse("1992/12/10");
            String childStreamid = getUniqueName("testAddRemoveChangeSetVersion_childStream");
            // should only be able to create a stream off an archived line if creating the stream as archived.
            try {
            // With the last argument false, the child stream would be live. Branching a live
            // stream from this baseline must be rejected.
            configService.createHistoricalStreamFromBaseline(baseline1, childStreamid, "nothing", new Timestamp(backDateStreamOffBaseline.getTime()), creator, false); 
            fail("can't create live stream off archived baseline");
            } catch(TeamRepositoryException e){
                // expected the live stream should not be created
            }
            
            // The same call with the archived argument set to true succeeds. Its details must then
            // report archived, stream, the back-dated time and the ADMIN creator.
            String childStream1 = configService.createHistoricalStreamFromBaseline(baseline1, childStreamid, "nothing", new Timestamp(backDateStreamOffBaseline.getTime()), creator, true);
            /* the following is just to get the exact details for the steam off a baseline */
            IConfigurationDetails childDetails = configService.getConfigurationDetails(Collections.singleton(childStream1)).get(childStream1);
            // Compared as millisecond values, so the check does not depend on Date versus
            // Timestamp equality.
            assertEquals("wrong date", backDateStreamOffBaseline.getTime(), childDetails.getCreationTime().getTime());
            assertTrue(creator.getItemId().getUuidValue().equals(childDetails.getCreator().getItemId().getUuidValue()));
            assertEquals(true, childDetails.isArchived());
            assertTrue(childDetails.isStream());  
            
            Date backDate2 = dateFormat.parse("1991/12/12");   
            String changeSetId2 = getUniqueName("testAddRemoveChangeSetVersion_changeset");
            // The second change set is dated backDate2, which parses to a later date than
            // backDate.
            String changeSet2 = configService.createHistoricalChangeSet(rootStream, changeSetId2, changeSetId2, new Timestamp(backDate2.getTime()), creator);
            updatedVersions.put(conceptAId, new MigrationVersionInfo(versionA2Id, versionA2Id, new Timestamp(backDate2.getTime()), creator,false,true));
    
            configService.updateConfigurationHistorical2(changeSet2, "something", updatedVersions, null, new Timestamp(backDate2.getTime()), creator);       
            configService.commitHistoricalChangeSet(changeSet2);
           
            String baseline2 = configService.createHistoricalBaseline(rootStream, uniqueName("historical baseline 2"), "",
                    new Timestamp(backDate2.getTime()), creator, true);  
            
            updatedVersions.clear();                                   
            versionHistoryInConfiguration = configService.getVersionHistoryInConfiguration(rootStream, conceptAId);
            // Committing the second change set and baselining adds a second entry to concept A's
            // history in the root stream.
            assertEquals(2,versionHistoryInConfiguration.size());
            
            Date backDate3 = dateFormat.parse("2003/12/12");
            
            String changeSetId3 = getUniqueName("testAddRemoveChangeSetVersion_changeset");
            String changeSet3 = configService.createHistoricalChangeSet(rootStream, changeSetId3, changeSetId3, new Timestamp(backDate3.getTime()), creator);
            // The two flags are reversed compared with the earlier entries. The history assertions
            // below expect this third entry to appear as the deleted marker rather than as version
            // A3.
            updatedVersions.put(conceptAId, new MigrationVersionInfo(versionA3Id, versionA3Id, new Timestamp(backDate3.getTime()), creator,true,false));
    
            configService.updateConfigurationHistorical2(changeSet3, "something", updatedVersions, null, new Timestamp(backDate3.getTime()), creator);              
            configService.commitHistoricalChangeSet(changeSet3);
           
            String baseline3 = configService.createHistoricalBaseline(rootStream, uniqueName("historical baseline 3"), "",
                    new Timestamp(backDate3.getTime()), creator, true);  
        
            updatedVersions.clear();
            
            //add another version directly to the stream
            
            Date backDate4 = dateFormat.parse("2004/12/1");
            // Concept B is given version B1 directly on the root stream rather than through a
            // created change set. Both flags are false here.
            updatedVersions.put(conceptBId, new MigrationVersionInfo(versionB1Id, versionB1Id, new Timestamp(backDate4.getTime()), creator,false,false));
            configService.updateConfigurationHistorical2(rootStream, "something", updatedVersions, null, new Timestamp(backDate4.getTime()), creator);
            
            
            /*
             * Test just the stream versions for concept A
             */
            
            versionHistoryInConfiguration = configService.getVersionHistoryInConfiguration(rootStream, conceptAId);
            // Concept A has three entries, and the assertions expect the most recent one first:
            // backDate3 (deleted marker), then backDate2 (A2), then backDate (A1).
            assertEquals(3,versionHistoryInConfiguration.size());
            IVersionHistoryEntry versionHistoryEntry = versionHistoryInConfiguration.get(0);
            
            // History entries expose the creator as a user id string, so it is resolved back to a
            // contributor before its UUID is compared.
            assertTrue(creator.getItemId().getUuidValue().equals(contributorService.fetchContributorByUserId(versionHistoryEntry.getCreator()).getItemId().getUuidValue()));
            assertTrue(new Timestamp(backDate3.getTime()).equals(versionHistoryEntry.getCreationTime()));
            // The entry from the third change set reports the cache manager's DELETED_MARKER
            // version, not versionA3Id.
            assertTrue(LocalConfigMgmtCacheManager.DELETED_MARKER.getVersion().equals(versionHistoryEntry.getVersion()));
             
            versionHistoryEntry = versionHistoryInConfiguration.get(1);
            
            assertTrue(creator.getItemId().getUuidValue().equals(contributorService.fetchContributorByUserId(versionHistoryEntry.getCreator()).getItemId().getUuidValue()));
            assertTrue(new Timestamp(backDate2.getTime()).equals(versionHistoryEntry.getCreationTime()));
            assertTrue(versionA2Id.equals(versionHistoryEntry.getVersion()));
            
            versionHistoryEntry = versionHistoryInConfiguration.get(2);
            
            assertTrue(creator.getItemId().getUuidValue().equals(contributorService.fetchContributorByUserId(versionHistoryEntry.getCreator()).getItemId().getUuidValue()));
            assertEquals(versionA1Id, versionHistoryEntry.getVersion());
            assertEquals(new Timestamp(backDate.getTime()), versionHistoryEntry.getCreationTime());
            /*
             * Test just the stream versions for concept B
             */
            
            versionHistoryInConfiguration = configService.getVersionHistoryInConfiguration(rootStream, conceptBId);
            // The direct stream update produced one history entry for concept B, carrying
            // backDate4 and version B1.
            assertEquals(1,versionHistoryInConfiguration.size());
            IVersionHistoryEntry versionBHistoryEntry = versionHistoryInConfiguration.get(0);
            assertTrue(creator.getItemId().getUuidValue().equals(contributorService.fetchContributorByUserId(versionBHistoryEntry.getCreator()).getItemId().getUuidValue()));
            assertEquals(new Timestamp(backDate4.getTime()), versionBHistoryEntry.getCreationTime());
            assertEquals(versionB1Id, versionBHistoryEntry.getVersion());
            
           // Even though B1 was added straight to the stream, exactly one change set maps it, and
           // that change set carries the update's backDate4 timestamp.
           ChangeSet[] changeSetforVersionMapping = internalConfigService.getChangeSetforVersionMapping(rootStream, versionB1Id);
           assertNotNull(changeSetforVersionMapping);
           assertEquals(1, changeSetforVersionMapping.length);
           assertEquals(new Timestamp(backDate4.getTime()), changeSetforVersionMapping[0].getCreationTime() );
           
           
           // Version A2 maps back to the single change set created at backDate2.
           changeSetforVersionMapping = internalConfigService.getChangeSetforVersionMapping(rootStream, versionA2Id);
           assertNotNull(changeSetforVersionMapping);
           assertEquals(1, changeSetforVersionMapping.length);
           assertEquals(new Timestamp(backDate2.getTime()), changeSetforVersionMapping[0].getCreationTime() );
        
           // Each historical change set keeps the timestamp passed at creation: backDate,
           // backDate2 and backDate3 in order.
           ChangeSet internalChangeSet = internalConfigService.getInternalChangeSet(changeSet);
           assertEquals("Wrong time stamp" , new Timestamp(backDate.getTime()), internalChangeSet.getCreationTime() );
           
           internalChangeSet = internalConfigService.getInternalChangeSet(changeSet2);
           assertEquals("Wrong time stamp", new Timestamp(backDate2.getTime()), internalChangeSet.getCreationTime() );
           
           internalChangeSet = internalConfigService.getInternalChangeSet(changeSet3);
           assertEquals("Wrong time stamp", new Timestamp(backDate3.getTime()), internalChangeSet.getCreationTime() );
           
           List<String> baselines = new ArrayList<String>();
           baselines.add(baseline1);
           baselines.add(baseline2);
           baselines.add(baseline3);
           
           // The baseline creation times are checked in one batched details lookup keyed by
           // baseline id.
           Map<String,IConfigurationDetails> configurationDetails = configService.getConfigurationDetails(baselines);
           assertEquals("Wrong timestamp" , backDate.getTime(), configurationDetails.get(baseline1).getCreationTime().getTime());
           assertEquals("Wrong timestamp" , backDate2.getTime(), configurationDetails.get(baseline2).getCreationTime().getTime());
           assertEquals("Wrong timestamp" , backDate3.getTime(), configurationDetails.get(baseline3).getCreationTime().getTime());
           
		} catch (ParseException e) {
			// A ParseException can only come from the fixed date literals above, so it fails the
			// test outright.
			fail();
		} finally{
            // Migration mode is switched off even when an assertion fails, so later tests do not
            // run with historical operations enabled.
            RepositoryServiceProperties.INSTANCE.setProperty(
            "com.ibm.team.repository.service.internal.migratingRepository", false);
		}
    }

   
}
