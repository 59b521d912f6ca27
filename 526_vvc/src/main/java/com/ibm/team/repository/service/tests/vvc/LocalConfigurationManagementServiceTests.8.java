/*
 * Exercises the configuration service held in the inherited field configService. Each test builds
 * its own new component and then adds configurations to it: root streams, baselines (called
 * snapshots here), streams created from baselines, change sets and dependencies. Every creation
 * call takes the id returned by an earlier call, so the steps inside a test must run in the order
 * written. The assertions check three things: parent links, the listing and filtering of
 * configurations, and how a version added in one configuration can be seen through snapshots,
 * derived streams and dependencies.
 */
package com.ibm.team.repository.service.tests.vvc;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Test class whose public test methods each create their own component and names, so no method
 * depends on data made by another.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest
{
    /**
     * Builds the chain root stream, snapshot, stream from snapshot, change set, and checks that
     * getParent steps back one link at a time. workspace1 has no parent (null), the snapshot
     * points to workspace1, workspace2 points to the snapshot and the change set points to
     * workspace2.
     */
    public void testGetParent() throws TeamRepositoryException
    {
        // Each public id or name reuses the unique string just made, so the names stored in the
        // repository match the ids passed below.
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace"); //$NON-NLS-1$
        String workspacePublicId1 = workspaceName1;
        
        String workspaceName3 = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot"); //$NON-NLS-1$
        String snapshotName = workspaceName3;
        
        String workspaceName2 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace"); //$NON-NLS-1$
        String workspacePublicId2 = workspaceName2;
        
        String workspaceName4 = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangeset"); //$NON-NLS-1$
        String changeSetName = workspaceName4;

        // The component name comes from the running test's name (getName) plus a suffix, and is
        // then passed through getUniqueName like the others.
        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        // The root stream is the first configuration of the component and the only one in this
        // chain with no parent. Everything created after it hangs from it.
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        // Create a snapshot on the workspace
        String snapshot = configService.createBaseline(workspace1, snapshotName, snapshotName);
        // Create a workspace on the snapshot
        String workspace2 = configService.createStreamFromBaseline(snapshot, workspacePublicId2, null);
        // Create a changeSet on top of the workspace2
        String cs = configService.createChangeSet(workspace2, workspaceName4, changeSetName);
       
        // Check the parent workspace of each configuration
        // The first stream should not have a parent
        assertEquals(null, configService.getParent(workspace1)); 
        // The snapshot parent is the first workspace before branching off
        assertEquals(workspace1, configService.getParent(snapshot));
        // The second workspace has the snapshot as a parent
        assertEquals(snapshot, configService.getParent(workspace2));
        // The changeset's parent is stream 2
        assertEquals(workspace2, configService.getParent(cs));
    }

    /**
     * Creates the same four-item chain as testGetParent and checks that getAllConfigurations lists
     * all four. It then checks that discarding the change set removes it from the listing and that
     * archiving a stream does not. Every check uses containsAll rather than an exact size, so it
     * still holds when the listing also contains configurations made elsewhere.
     */
    public void testGetAllConfigurations() throws TeamRepositoryException
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace"); //$NON-NLS-1$
        String workspacePublicId1 = workspaceName1;
        
        String workspaceName3 = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot"); //$NON-NLS-1$
        String snapshotName = workspaceName3;
        
        String workspaceName2 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace"); //$NON-NLS-1$
        String workspacePublicId2 = workspaceName2;
        
        String workspaceName4 = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangesetId"); //$NON-NLS-1$
        String changeSetName = workspaceName4;
        
        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        // Create a snapshot on the workspace
        String snapshot = configService.createBaseline(workspace1, snapshotName, snapshotName);
        // Create a workspace on the snapshot
        String workspace2 = configService.createStreamFromBaseline(snapshot, workspacePublicId2, null);
        // Create a changeSet on top of the workspace2
        String cs = configService.createChangeSet(workspace2, workspaceName4, changeSetName);
        
        // The expected ids are kept in a mutable list so the discarded change set can be taken out
        // of it before the next check.
        ArrayList<String> configIds = new ArrayList<String>();
        configIds.add(workspace1);
        configIds.add(snapshot);
        configIds.add(workspace2);
        configIds.add(cs);
        // getAllConfigurations takes no component argument, so its result is not narrowed to this
        // test's component.
        Collection<String> configs = configService.getAllConfigurations();
        // The null check comes first so that a null result fails the assertion instead of throwing
        // a NullPointerException.
        assertTrue(configs != null && configs.containsAll(configIds));
        
        // Discard the changeSet: it should no longer be returned
        configService.discardChangeSet(cs);
        // The change set is removed from the expected list so the next containsAll no longer
        // requires it, while the separate contains check requires that it is absent.
        configIds.remove(cs);
        configs = configService.getAllConfigurations();
        assertTrue(configs != null && configs.containsAll(configIds) && !configs.contains(cs));
        
        // Archive the second workspace: it should still be returned
        configService.archiveConfiguration(workspace2);
        // After workspace2 is archived, the same three ids (workspace1, snapshot, workspace2) are
        // still expected. Archived configurations stay in the full listing, unlike the discarded
        // change set.
        configs = configService.getAllConfigurations();
        assertTrue(configs != null && configs.containsAll(configIds));
    }
    
    /**
     * Checks the three boolean filters of getAllConfigurationsForComponent on a new component that
     * holds exactly two streams, one snapshot and one change set. The assertions show that the
     * first flag selects streams, the second snapshots and the third change sets. The result size
     * is the sum of the selected groups. Because the component is new, exact sizes can be asserted
     * here, unlike in testGetAllConfigurations.
     */
    public void testGetAllConfigurationsOfAComponent() throws TeamRepositoryException
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace"); //$NON-NLS-1$
        String workspacePublicId1 = workspaceName1;
        
        String workspaceName3 = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot"); //$NON-NLS-1$
        String snapshotName = workspaceName3;
        
        String workspaceName2 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace"); //$NON-NLS-1$
        String workspacePublicId2 = workspaceName2;
        
        String workspaceName4 = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangesetId"); //$NON-NLS-1$
        String changeSetName = workspaceName4;
        
        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        // Create a snapshot on the workspace
        String snapshot = configService.createBaseline(workspace1, snapshotName, snapshotName);
        // Create a workspace on the snapshot
        String workspace2 = configService.createStreamFromBaseline(snapshot, workspacePublicId2, null);
        // Create a changeSet on top of the workspace2
        String cs = configService.createChangeSet(workspace2, workspaceName4, changeSetName);
        
        ArrayList<String> configIds = new ArrayList<String>();
        configIds.add(workspace1);
        configIds.add(snapshot);
        configIds.add(workspace2);
        configIds.add(cs);
        
        // Test with all parameters to true
        Collection<String> configs = configService.getAllConfigurationsForComponent(component, true, true, true);
        // Only this first result is checked for null; the later calls use size() directly.
        assertNotNull(configs);
        assertTrue(configs.containsAll(configIds));
        assertEquals(4, configs.size());
        
        // Test with the last parameter to false: the changeset is left out
        configs = configService.getAllConfigurationsForComponent(component, true, true, false);
        // The call above (true, true, false) gives 2 + 1 + 0 = 3, so only the change set is
        // missing.
        assertEquals(3, configs.size());
        assertTrue(configs.contains(snapshot));
        assertFalse(configs.contains(cs));
        assertTrue(configs.contains(workspace1));
        assertTrue(configs.contains(workspace2));
        
        // Streams and change sets only: 2 + 0 + 1 = 3, so the snapshot is missing.
        configs = configService.getAllConfigurationsForComponent(component, true, false, true);
        assertEquals(3, configs.size());
        assertFalse(configs.contains(snapshot));
        assertTrue(configs.contains(cs));
        assertTrue(configs.contains(workspace1));
        assertTrue(configs.contains(workspace2));
        
        // Streams only: 2 + 0 + 0 = 2, the two workspaces.
        configs = configService.getAllConfigurationsForComponent(component, true, false, false);
        assertEquals(2, configs.size());
        assertFalse(configs.contains(snapshot));
        assertFalse(configs.contains(cs));
        assertTrue(configs.contains(workspace1));
        assertTrue(configs.contains(workspace2));
        
        // Test with all streams to false
        configs = configService.getAllConfigurationsForComponent(component, false, true, true);
        assertEquals(2, configs.size());
        assertTrue(configs.contains(snapshot));
        assertTrue(configs.contains(cs));
        assertFalse(configs.contains(workspace1));
        assertFalse(configs.contains(workspace2));
        
        // Snapshots only: the single snapshot.
        configs = configService.getAllConfigurationsForComponent(component, false, true, false);
        assertEquals(1, configs.size());
        assertTrue(configs.contains(snapshot));
        assertFalse(configs.contains(cs));
        assertFalse(configs.contains(workspace1));
        assertFalse(configs.contains(workspace2));
        
        // Change sets only: the single change set cs.
        configs = configService.getAllConfigurationsForComponent(component, false, false, true);
        assertEquals(1, configs.size());
        assertFalse(configs.contains(snapshot));
        assertTrue(configs.contains(cs));
        assertFalse(configs.contains(workspace1));
        assertFalse(configs.contains(workspace2));
        
        // With no group selected, the call returns an empty collection rather than null, since
        // size() is called on the result directly.
        configs = configService.getAllConfigurationsForComponent(component, false, false, false);
        assertEquals(0, configs.size());
    }
    
    /**
     * A version added to the root stream is found through the snapshot in the
     * stream created from it and in that stream's own snapshot.
     * @throws TeamRepositoryException
     */
    public void testVersionFoundInParent() throws TeamRepositoryException
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace");
        String workspacePublicId1 = workspaceName1;

        String workspaceName3 = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot"); //$NON-NLS-1$
        String snapshotName = workspaceName3;

        String workspaceName2 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace"); //$NON-NLS-1$
        String workspacePublicId2 = workspaceName2;

        String workspaceName4 = getUniqueName("ConfigurationServiceTest_testGetParent_leafSnapshotSet"); //$NON-NLS-1$
        String snapshotName2 = workspaceName4;

        String workspaceName5 = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_concept");
        String conceptName1 = workspaceName5;

        String workspaceName6 = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_version");
        String versionName1 = workspaceName6;

        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        
        // Add concept C1 V1 to workspace
        Map<String /*concept id*/, IVersionInfo /*version info*/> addedConcepts = new HashMap<String, IVersionInfo>(1);
        // VersionInfo is built with versionName1 for both arguments, and getVersionInConfiguration
        // later returns that same string.
        IVersionInfo ci = new VersionInfo(versionName1, versionName1);
        addedConcepts.put(conceptName1, ci);
        // updateConfiguration takes a map from concept id to version info. Here the map holds one
        // entry, concept C1 at version V1, recorded on workspace1 with the given message. The two
        // trailing arguments are passed as null.
        configService.updateConfiguration(workspace1, "Adding C1V1", addedConcepts, null, null);
        
        // Take a snapshot
        String snapshot = configService.createBaseline(workspace1, snapshotName, snapshotName);
        
        // workspace2 and snapshot2 never receive a change of their own. A lookup of conceptName1
        // in them can only succeed by following snapshot2, workspace2, snapshot, workspace1, which
        // is two snapshot levels up from snapshot2.
        String workspace2 = configService.createStreamFromBaseline(snapshot, workspacePublicId2, null);
        String snapshot2 = configService.createBaseline(workspace2, snapshotName2, snapshotName2);
        
        // Check if getVersionInConfiguration for both snapshot and stream can find the version
        assertEquals(versionName1, configService.getVersionInConfiguration(snapshot2, conceptName1)); 
        // The same lookup works on the stream itself, one level closer to where the version was
        // added.
        assertEquals(versionName1, configService.getVersionInConfiguration(workspace2, conceptName1)); 
        
        // Now check if isVersionInConfiguration for both snapshot and stream can find the version
        assertTrue(configService.isVersionInConfiguration(snapshot2, conceptName1, versionName1));
        assertTrue(configService.isVersionInConfiguration(workspace2, conceptName1, versionName1));

        // Check if isConceptInConfiguration for both snapshot and stream can find the concept
        assertTrue(configService.isConceptInConfiguration(workspace2, conceptName1));
        // isConceptInConfiguration needs only the concept to be present, whatever its version, and
        // it is checked on the leaf snapshot too.
        assertTrue(configService.isConceptInConfiguration(snapshot2, conceptName1));
    }
    
    /**
     * Gives workspace2 content from three sources and checks which of them count as explicit.
     * workspace1 gets C1V1 and C3V4 and is snapshotted. workspace2 is created from that snapshot
     * and then sets C1 to V3 itself. A second root stream, workspace3, gets C2V2 and becomes a
     * dependency of workspace2. workspace2 sees C1V3, C2V2 and C3V4, but only its own change,
     * C1V3, is explicit.
     */
    public void testisVersionExplicitInConfiguration() throws TeamRepositoryException 
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_baseWorkspace");
        String workspacePublicId1 = workspaceName1;

        String workspaceName5 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_baseSnapshot");
        String snapshotName = workspaceName5;

        String workspaceName2 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_leafWorkspace"); //$NON-NLS-1$
        String workspacePublicId2 = workspaceName2;

        String workspaceName6 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_leafWorkspaceDependency");
        String publicId4 = workspaceName6;

        String workspaceName7 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String conceptName1 = workspaceName7;

        String workspaceName8 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName1 = workspaceName8;
        
        // The three concept names and the four version names each share a prefix. The assertions
        // below treat them as distinct concepts and distinct versions.
        String workspaceName9 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName3 = workspaceName9;
        
        String workspaceName10 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String conceptName2 = workspaceName10;

        String workspaceName11 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName2 = workspaceName11;

        String workspaceName12 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String conceptName3 = workspaceName12;

        String workspaceName13 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName4 = workspaceName13;

        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        
        // Add C1V1 and C3V4 to the stream
        Map<String /*concept id*/, IVersionInfo /*version info*/> addedConcepts = new HashMap<String, IVersionInfo>(1);
        // A single map carries both entries, so C1V1 and C3V4 reach workspace1 in one update.
        IVersionInfo ci1 = new VersionInfo(versionName1, versionName1);
        addedConcepts.put(conceptName1, ci1);
        IVersionInfo ci2 = new VersionInfo(versionName4, versionName4);
        addedConcepts.put(conceptName3, ci2);
        configService.updateConfiguration(workspace1, "Adding C1V1 and C3V4", addedConcepts, null, null);
        
        // Take a snapshot
        String snapshot = configService.createBaseline(workspace1, snapshotName, snapshotName);

        // Create new stream and add a change
        String workspace2 = configService.createStreamFromBaseline(snapshot, workspacePublicId2, null);
        // The map is cleared before reuse so that only the new entry is sent. Without clear() the
        // map would still hold C3V4 and send it to workspace2 as its own change, which would make
        // C3V4 explicit there.
        addedConcepts.clear();
        IVersionInfo ci3 = new VersionInfo(versionName3, versionName3);
        addedConcepts.put(conceptName1, ci3);
        configService.updateConfiguration(workspace2, "Adding C1V3", addedConcepts, null, null);
        
        // Create a stream and add a change to it
        String workspace3 = configService.createRootStream(component, publicId4, publicId4);
        // workspace3 is a second root stream of the same component, outside the snapshot chain.
        // C2V2 can therefore reach workspace2 only through the dependency added below.
        addedConcepts.clear();
        IVersionInfo ci4 = new VersionInfo(versionName2, versionName2);
        addedConcepts.put(conceptName2, ci4);
        configService.updateConfiguration(workspace3, "Adding C2V2", addedConcepts, null, null);
        
        // Add a dependency 
        configService.addDependency(workspace2, workspace3);
       
        // Check if each version is in the configuration as expected
        
        // The snapshot should have C1V1 but neither the dependency change nor C1V3
        assertTrue(configService.isVersionInConfiguration(snapshot, conceptName1, versionName1));
        // The dependency and C1V3 were added to workspace2 after the snapshot was taken, so the
        // snapshot still answers with only its own contents.
        assertFalse(configService.isVersionInConfiguration(snapshot, conceptName2, versionName2));
        assertFalse(configService.isVersionInConfiguration(snapshot, conceptName1, versionName3));
        
        // First stream should only have first change
        assertFalse(configService.isVersionInConfiguration(workspace1, conceptName1, versionName3));
        // Setting C1 to V3 in workspace2 does not flow back to workspace1, the stream the snapshot
        // came from.
        assertTrue(configService.isVersionInConfiguration(workspace1, conceptName1, versionName1));
        
        // Second stream should have 2 changes and dependency
        assertTrue(configService.isVersionInConfiguration(workspace2, conceptName1, versionName3));
        // workspace2 gets C1 at V3 from its own change, which overrides V1 from the snapshot. It
        // gets C2V2 through the dependency on workspace3 and C3V4 through the snapshot.
        assertTrue(configService.isVersionInConfiguration(workspace2, conceptName2, versionName2));
        assertTrue(configService.isVersionInConfiguration(workspace2, conceptName3, versionName4));
        
        // Check for explicitInclusion
        // C2V2 should not be explicit
        assertFalse(configService.isVersionExplicitInConfiguration(workspace2, conceptName2, versionName2));
        // C3V4 should not be explicit
        assertFalse(configService.isVersionExplicitInConfiguration(workspace2, conceptName3, versionName4));
        // C1V3 should be explicit
        assertTrue(configService.isVersionExplicitInConfiguration(workspace2, conceptName1, versionName3));
    }
    
    /**
     * Builds the same three-stream setup as testisVersionExplicitInConfiguration and checks
     * getExplicitConceptsInConfiguration. workspace1 yields C1 and C3, workspace2 only C1 (C3
     * comes from the snapshot and C2 from the dependency), and workspace3 only C2. A snapshot id
     * makes the call throw a TeamRepositoryException, and an unknown id an ItemNotFoundException.
     */
    public void testGetExplicitConceptsInConfiguration() throws TeamRepositoryException 
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_baseWorkspace");
        String workspacePublicId1 = workspaceName1;

        String workspaceName5 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_baseSnapshot");
        String snapshotName = workspaceName5;

        String workspaceName2 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_leafWorkspace"); //$NON-NLS-1$
        String workspacePublicId2 = workspaceName2;

        String workspaceName6 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_leafWorkspaceDependency");
        String publicId4 = workspaceName6;

        String workspaceName7 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String conceptName1 = workspaceName7;

        String workspaceName8 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName1 = workspaceName8;
        
        String workspaceName9 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName3 = workspaceName9;
        
        String workspaceName10 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String conceptName2 = workspaceName10;

        String workspaceName11 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName2 = workspaceName11;

        String workspaceName12 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String conceptName3 = workspaceName12;

        String workspaceName13 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String versionName4 = workspaceName13;

        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        
        // Add C1V1 and C3V4 to the stream
        Map<String /*concept id*/, IVersionInfo /*version info*/> addedConcepts = new HashMap<String, IVersionInfo>(1);
        IVersionInfo ci1 = new VersionInfo(versionName1, versionName1);
        addedConcepts.put(conceptName1, ci1);
        IVersionInfo ci2 = new VersionInfo(versionName4, versionName4);
        addedConcepts.put(conceptName3, ci2);
        configService.updateConfiguration(workspace1, "Adding C1V1 and C3V4", addedConcepts, null, null);
        
        // Take a snapshot
        String snapshot = configService.createBaseline(workspace1, snapshotName, snapshotName);

        // Create new stream and add a change
        String workspace2 = configService.createStreamFromBaseline(snapshot, workspacePublicId2, null);
        addedConcepts.clear();
        IVersionInfo ci3 = new VersionInfo(versionName3, versionName3);
        addedConcepts.put(conceptName1, ci3);
        configService.updateConfiguration(workspace2, "Adding C1V3", addedConcepts, null, null);
        
        // Create a stream and add a change to it
        String workspace3 = configService.createRootStream(component, publicId4, publicId4);
        addedConcepts.clear();
        IVersionInfo ci4 = new VersionInfo(versionName2, versionName2);
        addedConcepts.put(conceptName2, ci4);
        configService.updateConfiguration(workspace3, "Adding C2V2", addedConcepts, null, null);
        
        // Add a dependency 
        configService.addDependency(workspace2, workspace3);
      
        
        // The stream should have 2 explicit concepts C1 and C3
        Collection<String> explicitConcepts = configService.getExplicitConceptsInConfiguration(workspace1);
        // Exactly two are expected because both concepts were sent in workspace1's single update.
        // The result holds concept ids, not version ids.
        assertTrue(explicitConcepts != null && explicitConcepts.size() == 2 && explicitConcepts.contains(conceptName1) && explicitConcepts.contains(conceptName3));
        
        // Check that getting explicit concepts on a snapshot returns an exception.
        try
        {
            // Any TeamRepositoryException is accepted here; reaching fail() means the call
            // returned normally for a snapshot.
            explicitConcepts = configService.getExplicitConceptsInConfiguration(snapshot);
            fail("Should have thrown exception when getting explicit concepts for a snapshot");
        } catch (TeamRepositoryException e)
        {
            // expected
        }
        
        explicitConcepts = configService.getExplicitConceptsInConfiguration(workspace2);
        // workspace2 also inherits C1 at V1 from the snapshot, yet C1 appears and the size is 1.
        // Its own V3 change is what makes C1 explicit.
        assertTrue(explicitConcepts != null && explicitConcepts.size() == 1 && explicitConcepts.contains(conceptName1));
        
        explicitConcepts = configService.getExplicitConceptsInConfiguration(workspace3);
        // workspace3 lists only C2, its single change, even though it is the target of
        // workspace2's dependency.
        assertTrue(explicitConcepts != null && explicitConcepts.size() == 1 && explicitConcepts.contains(conceptName2));

        
        // A freshly generated UUID value names none of the configurations created here, so the
        // lookup is expected to fail with ItemNotFoundException. Any other TeamRepositoryException
        // leaves the method and fails the test.
        try
        {
            configService.getExplicitConceptsInConfiguration(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e)
        {
            // expected
        }
    }
    
    /**
     * Two successive updates on the same stream set one concept first to version 1 and then to
     * version 2. The checks show the later change wins: the stream reports version 2 for the
     * concept, and the concept is present.
     */
    public void testMultipleVersionsInWorkspace() throws TeamRepositoryException 
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_workspace");
        String workspacePublicId1 = workspaceName1;
        
        String porcelainConcept1 = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_concept");
        String porcelainVersion1 = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_version1");
        String porcelainVersion2 = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_version2");
        
        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        
        // Add C1V1 to the stream
        Map<String /*concept id*/, IVersionInfo /*version info*/> addedConcepts = new HashMap<String, IVersionInfo>(1);
        IVersionInfo ci1 = new VersionInfo(porcelainVersion1, porcelainVersion1);
        addedConcepts.put(porcelainConcept1, ci1);
        configService.updateConfiguration(workspace1, "Adding C1V1", addedConcepts, null, null); // Change set for V1
        
        // Each updateConfiguration call is a separate change set, as the trailing comments note.
        // The second one changes the concept's version in the stream rather than adding another
        // concept.
        addedConcepts.clear();
        IVersionInfo ci2 = new VersionInfo(porcelainVersion2, porcelainVersion2);
        addedConcepts.put(porcelainConcept1, ci2);
        configService.updateConfiguration(workspace1, "Adding C1V2", addedConcepts, null, null); // Change set for V2      
        
        // Only the current version, V2, is asserted here; this test does not check whether V1
        // still counts as in the stream.
        assertTrue(configService.isVersionInConfiguration(workspace1, porcelainConcept1, porcelainVersion2));
        assertEquals(porcelainVersion2, configService.getVersionInConfiguration(workspace1, porcelainConcept1));
        assertTrue(configService.isConceptInConfiguration(workspace1, porcelainConcept1));
        
    }
    
    /**
     * Interleaves three updates of one concept with two snapshots of the same stream, in the order
     * V1, snapshot1, V2, snapshot2, V3. Each snapshot keeps the version that was current when it
     * was taken: snapshot1 holds V1, snapshot2 holds V2 and the stream holds V3. Each
     * configuration answers true for its own version and false for the other two.
     */
    public void testMultipleSnapshotsInWorkspace() throws TeamRepositoryException 
    {
        String workspaceName1 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_workspace");
        String workspacePublicId1 = workspaceName1;
        
        String snapshotName1 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_snapshot1");
        
        String snapshotName2 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_snapshot2");
        
        String porcelainConcept1 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_concpet");
        String porcelainVersion1 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_version1");
        String porcelainVersion2 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_version2");
        String porcelainVersion3 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_version3");
        
        String componentName = getUniqueName(getName() + "_component"); //$NON-NLS-1$
        
        // Create a component along with a stream
        String component = configService.createComponent(componentName, componentName, null);
        String workspace1 = configService.createRootStream(component, workspacePublicId1, ""); //$NON-NLS-1$
        
        // Add C1V1 to the stream
        Map<String /*concept id*/, IVersionInfo /*version info*/> addedConcepts = new HashMap<String, IVersionInfo>(1);
        IVersionInfo ci1 = new VersionInfo(porcelainVersion1, porcelainVersion1);
        addedConcepts.put(porcelainConcept1, ci1);
        configService.updateConfiguration(workspace1, "Adding C1V1", addedConcepts, null, null); // Change set for V1
        
        // Take the first snapshot
        String snapshot1 = configService.createBaseline(workspace1, snapshotName1, snapshotName1);
        
        // Moving to V2 after snapshot1 must leave snapshot1 at V1; the assertions at the end
        // confirm this.
        addedConcepts.clear();
        IVersionInfo ci2 = new VersionInfo(porcelainVersion2, porcelainVersion2);
        addedConcepts.put(porcelainConcept1, ci2);
        configService.updateConfiguration(workspace1, "Adding C1V2", addedConcepts, null, null); // Change set for V2      
        
        // Take a second snapshot
        String snapshot2 = configService.createBaseline(workspace1, snapshotName2, snapshotName2);
        
        // V3 is the last change, so only the stream reaches it, not either snapshot.
        addedConcepts.clear();
        IVersionInfo ci3 = new VersionInfo(porcelainVersion3, porcelainVersion3);
        addedConcepts.put(porcelainConcept1, ci3);
        configService.updateConfiguration(workspace1, "Adding C1V3", addedConcepts, null, null); // Change set for V3      

        // Grouped by version. For V1 only snapshot1 answers true, and getVersionInConfiguration on
        // snapshot1 returns V1.
        assertFalse(configService.isVersionInConfiguration(workspace1, porcelainConcept1, porcelainVersion1));
        assertTrue(configService.isVersionInConfiguration(snapshot1, porcelainConcept1, porcelainVersion1));
        assertFalse(configService.isVersionInConfiguration(snapshot2, porcelainConcept1, porcelainVersion1));
        assertEquals(porcelainVersion1, configService.getVersionInConfiguration(snapshot1, porcelainConcept1));
        
        // For V2 only snapshot2 answers true, because it was taken after the V2 update and before
        // the V3 one.
        assertFalse(configService.isVersionInConfiguration(workspace1, porcelainConcept1, porcelainVersion2));
        assertFalse(configService.isVersionInConfiguration(snapshot1, porcelainConcept1, porcelainVersion2));
        assertTrue(configService.isVersionInConfiguration(snapshot2, porcelainConcept1, porcelainVersion2));
        assertEquals(porcelainVersion2, configService.getVersionInConfiguration(snapshot2, porcelainConcept1));
        
        // For V3 only the stream answers true, and it reports V3 as its current version.
        assertTrue(configService.isVersionInConfiguration(workspace1, porcelainConcept1, porcelainVersion3));
        assertFalse(configService.isVersionInConfiguration(snapshot1, porcelainConcept1, porcelainVersion3));
        assertFalse(configService.isVersionInConfiguration(snapshot2, porcelainConcept1, porcelainVersion3));
        assertEquals(porcelainVersion3, configService.getVersionInConfiguration(workspace1, porcelainConcept1));
        
        // The concept itself is present in all three configurations, whichever version each one
        // holds.
        assertTrue(configService.isConceptInConfiguration(workspace1, porcelainConcept1));
        assertTrue(configService.isConceptInConfiguration(snapshot1, porcelainConcept1));
        assertTrue(configService.isConceptInConfiguration(snapshot2, porcelainConcept1));
    }
}
