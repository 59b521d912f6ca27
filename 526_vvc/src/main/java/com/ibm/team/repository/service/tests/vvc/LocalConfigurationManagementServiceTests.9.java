package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutorBulkElement;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Secure
public class LocalConfigurationManagementServiceTests extends
        AbstractVVCServiceTest {
    
    /**
     * Wraps a plain version id so it can go through the bulk checkQueryScopeFor call. It does not
     * override equals, so a contains() check on the result matches only this same instance.
     */
    private static class StringURIWrapper implements IQueryFilterExecutorBulkElement {

        String stringValue;
        
        StringURIWrapper(String value)
        {
            stringValue = value;
        }
        
        public String getStorageURI() {
            return stringValue;
        }
        
    }

    /**
     * Verifies that an item can be deleted in a Workspace/Change Set.
     * 
     * @throws TeamRepositoryException on error
     */
    public void testDeleteInWorkspace() throws TeamRepositoryException {

        String workspaceId = getUniqueName("ConfigurationServiceTest_testDeleteInWorkspace_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteInWorkspace_concept");
        String version = getUniqueName("ConfigurationServiceTest_testDeleteInWorkspace_version");
        
        String component = getUniqueName(getName() + "_component");
        // The id returned by createComponent is what the later calls use, so it replaces the
        // requested name.
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, workspaceId, "");  

        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(conceptId, new VersionInfo(version, version));
        configService.updateConfiguration(stream, "Adding C1V1", updatedVersions, null, null);
        
        // Delete conceptC1.
        List<String> deletedConcepts = new ArrayList<String>(1);
        deletedConcepts.add(conceptId);
        // The versions map is null and the list of deleted concepts sits in the next argument.
        // This call only removes the concept.
        configService.updateConfiguration(stream, "Removing C1", null, deletedConcepts, null);
        
        // Verify that we cannot get the version.
        assertFalse(configService.isVersionInConfiguration(stream, conceptId, version));
        // A deleted concept gives back null rather than throwing.
        assertNull(configService.getVersionInConfiguration(stream, conceptId));
        
        // Verify that we cannot get the concept.
        assertFalse(configService.isConceptInConfiguration(stream, conceptId));
    }
    
    /**
     * Verifies that an item and its versions can be deleted in a child of a snapshot.
     * 
     * @throws TeamRepositoryException on error
     */
    public void testDeleteInLeaf() throws TeamRepositoryException {

        String workspaceId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_baseWorkspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_baseSnapshot");
        String workspaceId2 = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_leafWorkspace");
        String leafSnapshotId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_leafSnapshot");
        
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_concept");
        String version = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_version");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, workspaceId, "");

        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(conceptId, new VersionInfo(version, version));
        configService.updateConfiguration(stream, "Adding C1V1", updatedVersions, null, null);
        
        // Create a snapshot.
        String snapshot = configService.createBaseline(stream, snapshotId, snapshotId);
        
        // Create a child of that snapshot.
        stream = configService.createStreamFromBaseline(snapshot, workspaceId2, null);
        
        // Delete conceptC1.
        List<String> deletedConcepts = new ArrayList<String>(1);
        deletedConcepts.add(conceptId);
        configService.updateConfiguration(stream, "Removing C1", null, deletedConcepts, null);
        
        // Take a snapshot.
        snapshot = configService.createBaseline(stream, leafSnapshotId, leafSnapshotId);
        
        // Verify that we cannot get the version.
        assertFalse(configService.isVersionInConfiguration(stream, conceptId, version));
        assertFalse(configService.isVersionInConfiguration(snapshot, conceptId, version));
        
        // Verify that we cannot get the concept.
        assertFalse(configService.isConceptInConfiguration(stream, conceptId));
        assertFalse(configService.isConceptInConfiguration(snapshot, conceptId));
        
        // Verify that we cannot get version
        assertNull(configService.getVersionInConfiguration(stream, conceptId));
        assertNull(configService.getVersionInConfiguration(snapshot, conceptId)); 
        
    }
    
    /**
     * Verifies that an item can be deleted after taking a snapshot.
     * 
     * @throws TeamRepositoryException on error
     */
    public void testDeleteAfterSnapshot() throws TeamRepositoryException {

        String workspaceId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_snapshot");
        String workspaceId2 = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_leafworkspace");
        
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_concept");
        String version = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_version");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, workspaceId, "");
        
        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(conceptId, new VersionInfo(version, version));
        configService.updateConfiguration(stream, "Adding C1V1", updatedVersions, null, null);
                
        // Create a snapshot.
        String snapshot = configService.createBaseline(stream, snapshotId, snapshotId);
        
        // Create a child of that snapshot.
        String snapshotStream = configService.createStreamFromBaseline(snapshot, workspaceId2, null);
        
        // Delete conceptC1.
        List<String> deletedConcepts = new ArrayList<String>(1);
        deletedConcepts.add(conceptId);
        // This delete runs on the root stream, not on the child. The baseline and the stream built
        // from it must still see the concept, which shows a snapshot is fixed once taken.
        configService.updateConfiguration(stream, "Removing C1", null, deletedConcepts, null);
        
        // Verify that we still have the version.
        assertTrue(configService.isVersionInConfiguration(snapshot, conceptId, version));
        assertTrue(configService.isConceptInConfiguration(snapshot, conceptId));
        assertTrue(configService.isConceptInConfiguration(snapshotStream, conceptId));

        // The snapshot still returns the exact version id stored before the delete.
        assertEquals(version, configService.getVersionInConfiguration(snapshot, conceptId));
        
        // Delete conceptC1.
        configService.updateConfiguration(snapshotStream, "Removing C1", null, deletedConcepts, null);
        
        // Verify that we cannot get the version of the stream.
        assertFalse(configService.isConceptInConfiguration(snapshotStream, conceptId));
        // After the delete, the lookup gives back null rather than throwing.
        assertEquals(null, configService.getVersionInConfiguration(snapshotStream, conceptId));
        
        List<String> conceptIds = new ArrayList<String>(1);
        conceptIds.add(conceptId);
        // The returned map keeps a key for every concept asked for, even a deleted one. So the
        // size is 1 and the value is null, not an empty map.
        Map<String, IVersionInfo> versions = configService.getVersionsInConfiguration(snapshotStream, conceptIds);
        assertEquals(1, versions.size());
        assertEquals(null, versions.get(conceptId));

        // Verify that the deleted version is no longer found.
        assertFalse(configService.isVersionInConfiguration(snapshotStream, conceptId, version));

        List<String> configIds = new ArrayList<String>(1);
        configIds.add(snapshotStream);
        // Builds the query filter over the child stream alone. It is asked about the version id,
        // not the concept id, so it checks version-level scope after the delete.
        IQueryFilterExecutor queryFilter = internalConfigService.getQueryFilterExecutor(configIds);
        assertFalse(queryFilter.checkQueryScopeFor(version));
    }
    

    
    /**
     * Verifies that an item can be deleted after taking a snapshot, per Item347271
     * This test is functionally equivalent to testDeleteAfterSnapshot, with the only difference being
     * testDeleteAfterSnapshot_Batch_Item347271() calls the batched query scope check version.
     * 
     * @throws TeamRepositoryException on error
     */
    public void testDeleteAfterSnapshot_Batch_Item347271() throws TeamRepositoryException {

        String workspaceId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_snapshot");
        String workspaceId2 = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_leafworkspace");
        
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_concept");
        String version = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_version");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, workspaceId, "");
        
        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(conceptId, new VersionInfo(version, version));
        configService.updateConfiguration(stream, "Adding C1V1", updatedVersions, null, null);
                
        // Create a snapshot.
        String snapshot = configService.createBaseline(stream, snapshotId, snapshotId);
        
        // Create a child of that snapshot.
        String snapshotStream = configService.createStreamFromBaseline(snapshot, workspaceId2, null);
        
        // Delete conceptC1.
        List<String> deletedConcepts = new ArrayList<String>(1);
        deletedConcepts.add(conceptId);
        configService.updateConfiguration(stream, "Removing C1", null, deletedConcepts, null);
        
        // Verify that we still have the version.
        assertTrue(configService.isVersionInConfiguration(snapshot, conceptId, version));
        assertTrue(configService.isConceptInConfiguration(snapshot, conceptId));
        assertTrue(configService.isConceptInConfiguration(snapshotStream, conceptId));

        assertEquals(version, configService.getVersionInConfiguration(snapshot, conceptId));
        
        // Delete conceptC1.
        configService.updateConfiguration(snapshotStream, "Removing C1", null, deletedConcepts, null);
        
        // Verify that we cannot get the version of the stream.
        assertFalse(configService.isConceptInConfiguration(snapshotStream, conceptId));
        assertEquals(null, configService.getVersionInConfiguration(snapshotStream, conceptId));
        
        List<String> conceptIds = new ArrayList<String>(1);
        conceptIds.add(conceptId);
        Map<String, IVersionInfo> versions = configService.getVersionsInConfiguration(snapshotStream, conceptIds);
        assertEquals(1, versions.size());
        assertEquals(null, versions.get(conceptId));

        // Verify that the deleted version is no longer found.
        assertFalse(configService.isVersionInConfiguration(snapshotStream, conceptId, version));

        List<String> configIds = new ArrayList<String>(1);
        configIds.add(snapshotStream);
        IQueryFilterExecutor queryFilter = internalConfigService.getQueryFilterExecutor(configIds);
        List<IQueryFilterExecutorBulkElement> versionsIds = new ArrayList<IQueryFilterExecutorBulkElement>();
        StringURIWrapper uriWr = new StringURIWrapper(version);
        versionsIds.add(uriWr);
        // The bulk call returns only the elements that are still in scope. A version deleted from
        // the child stream should leave the result empty rather than list the element with a flag.
        List<IQueryFilterExecutorBulkElement> result = queryFilter.checkQueryScopeFor(versionsIds);
        // Both checks are kept: the wrapper must be absent, and nothing else may come back either.
        assertFalse(result.contains(uriWr));
        assertEquals(0, result.size());
    }


    /**
     * Tests that an old version doesn't show up in the configuration after it is overwritten by a new one.
     * 
     * @throws TeamRepositoryException on error.
     */
    public void testOverwrittenVersionNotFound() throws TeamRepositoryException {

        String baseWorkspace = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_baseWorkspace");
        String baseSnapshot = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_baseSnapshot");
        String leafWorkspace = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_leafWorkspace");
        
        String concept = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_concept");
        String version1 = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_version1");
        String version2 = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_version2");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, baseWorkspace, "");
        
        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(concept, new VersionInfo(version1, version1));
        configService.updateConfiguration(stream, "Adding C1V1", updatedVersions, null, null);
                
        // Create a baseline from the original stream.
        String baseline = configService.createBaseline(stream, baseSnapshot, baseSnapshot);
        
        // Create a child of that baseline.
        String dependentStream = configService.createStreamFromBaseline(baseline, leafWorkspace, null);
        
        // Overwrite the version in the child.
        updatedVersions.put(concept, new VersionInfo(version2, version2));
        // The update goes to the child stream, so the parent baseline keeps version1. Only the
        // child's view must drop it.
        configService.updateConfiguration(dependentStream, "Adding C1V2", updatedVersions, null, null);
        
        // Verify that we can't get the old version.
        assertFalse(configService.isVersionInConfiguration(dependentStream, concept, version1));
    }


    /**
     * Tests that a version created after the creation of a snapshot in that snapshot's predecessor
     * isn't found in the snapshot.
     * 
     * @throws TeamRepositoryException on error.
     */
    public void testNewerVersionNotInSnapshotNotFound() throws TeamRepositoryException {

        String baseWorkspace = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_workspace");
        String baseSnapshot = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_snapshot");
        
        String concept = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_concept");
        String version = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_version");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, baseWorkspace, "");

        // Create a snapshot.
        String snapshot = configService.createBaseline(stream, baseSnapshot, baseSnapshot);
        
        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(concept, new VersionInfo(version, version));
        configService.updateConfiguration(stream, "Adding C1V1", updatedVersions, null, null);

        // Verify that we cannot find the version in the snapshot.
        assertFalse(configService.isVersionInConfiguration(snapshot, concept, version));
        assertNull(configService.getVersionInConfiguration(snapshot, concept));
    }

    
    /**
     * Tests that a version created after the creation of a snapshot in that snapshot's predecessor
     * isn't found in a child of that snapshot.
     * 
     * @throws TeamRepositoryException on error.
     */
    public void testNewerVersionNotInParentSnapshotNotFound() throws TeamRepositoryException {

        String baseWorkspace = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_baseWorkspace");
        String baseSnapshot = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_baseSnapshot");
        String workspace2 = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_leafWorkspace");
        
        String concept = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_concept");
        String version = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_version");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream1 = configService.createRootStream(component, baseWorkspace, "");

        // Create a snapshot.
        String snapshot1 = configService.createBaseline(stream1, baseSnapshot, baseSnapshot);
        
        // Add conceptC1V1 to config.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(concept, new VersionInfo(version, version));
        configService.updateConfiguration(stream1, "Adding C1V1", updatedVersions, null, null);
                
        // Create a child of that snapshot.
        String stream2 = configService.createStreamFromBaseline(snapshot1, workspace2, workspace2);
        
        // Verify that the newer version isn't present in that child.
        assertFalse(configService.isVersionInConfiguration(stream2, concept, version));
        // Neither the concept nor any version of it may appear in the child.
        assertFalse(configService.isConceptInConfiguration(stream2, concept));
        assertNull(configService.getVersionInConfiguration(stream2, concept));
    }
    

    /**
     * Verifies that it is illegal to create illegal configuration hierarchies.
     * 
     * @throws TeamRepositoryException on error.
     */
    public void testIllegalConfigurationHierarchies() throws TeamRepositoryException {
        
        String workspace = getUniqueName("ConfigurationServiceTest_testIllegalConfigurationHierarchies_workspace");
        String snapshot = getUniqueName("ConfigurationServiceTest_testIllegalConfigurationHierarchies_snapshot");

        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        
        // Create a snapshot without a parent.
        try {
            // A baseline needs a stream as its parent. A null parent must be rejected.
            configService.createBaseline(null, "Test", null);
            // fail() throws an assertion error, not a TeamRepositoryException. So the catch below
            // cannot swallow it, and the test fails if the call succeeds.
            fail("Should have thrown exception when creating snapshot with null parent");
        } catch (TeamRepositoryException ex) {
            // Expected
        }
        
        String stream = configService.createRootStream(component, workspace, "");
        
        // Create a workspace from a workspace
        try {
            // A stream can only be created from a baseline. Passing a stream as the parent must be
            // rejected.
            configService.createStreamFromBaseline(stream, "Test", null);
            fail("Should have thrown exception when creating workspace with workspace parent");
        } catch (TeamRepositoryException ex) {
            // Expected
        }
        
        // A real baseline is needed here so the next check can try to use it as a parent.
        String baseline = configService.createBaseline(stream, snapshot, snapshot);
        
        // Create a snapshot from a snapshot
        try {
            // A baseline can only be taken from a stream. Passing a baseline as the parent must be
            // rejected.
            configService.createBaseline(baseline, "Test", snapshot);
            fail("Should have thrown exception when creating snapshot with snapshot parent");
        } catch (TeamRepositoryException ex) {
            // Expected
        }
        
    }
    
    /**
     * Verifies that you cannot add a version to a completed change set.
     * 
     * @throws TeamRepositoryException on error.
     */
    public void testCannotAddVersionToUnopenedChangeSet() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_changeSet");
        
        String conceptId = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_concept");
        String version1 = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_version1");
        String version2 = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_version2");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, workspaceId, "");
        
        // The change set is created on the stream. Versions are then added to the change set, not
        // to the stream.
        String changeSet = configService.createChangeSet(stream, changeSetId, changeSetId);
        
        // Add conceptC1V1 to this change set.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(conceptId, new VersionInfo(version1, version1));
        // This version is added while the change set is still open, so it must be accepted.
        configService.updateConfiguration(changeSet, "Adding C1V1", updatedVersions, null, null);
        
        // Complete the change set.
        configService.completeChangeSet(changeSet);
        
        // Add a version to the change set, which should fail.
        try {
            // The map is cleared first so the update carries only version2. The completed change
            // set must reject the whole update, not just a duplicate of version1.
            updatedVersions.clear();
            updatedVersions.put(conceptId, new VersionInfo(version2, version2));
            configService.updateConfiguration(changeSet, "Adding C1V2", updatedVersions, null, null);
            // Reached only if the update on the completed change set went through.
            fail("Should have thrown exception when adding verison to completed change set");
        } catch (TeamRepositoryException ex) {
            // Expected
        }
    }
    
    
    /**
     * Tests that queries should contain the versions in a change set, even if it hasn't been committed.
     * 
     * @throws TeamRepositoryException on error.
     */
    public void testQueryWithVersionsInUncommittedChangeSet() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_snapshot");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_changeSet");
        
        String conceptIdA = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_conceptA");
        String version1A = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionA1");
        String version2A = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionA2");
        
        String conceptIdB = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_conceptB");
        String versionB = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionB");

        String conceptIdC = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_conceptC");
        String versionC = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionC");
        
        String component = getUniqueName(getName() + "_component");
        component = configService.createComponent(component, component, null);
        String stream = configService.createRootStream(component, workspaceId, "");
        
        // Add conceptAV1, conceptBV1 to stream.
        Map<String, IVersionInfo> updatedVersions = new HashMap<String, IVersionInfo>(1);
        updatedVersions.put(conceptIdA, new VersionInfo(version1A, version1A));
        updatedVersions.put(conceptIdB, new VersionInfo(versionB, versionB));
        configService.updateConfiguration(stream, "Adding new versions", updatedVersions, null, null);
        
        // Create a change set.
        String changeSet = configService.createChangeSet(stream, changeSetId, changeSetId);
        
        // Add conceptAV2 and conceptCV1 to this change set.
        updatedVersions.clear();
        updatedVersions.put(conceptIdA, new VersionInfo(version2A, version2A));
        updatedVersions.put(conceptIdC, new VersionInfo(versionC, versionC));
        // The new versions go only into the change set. The stream keeps version1A and never gains
        // conceptC.
        configService.updateConfiguration(changeSet, "Adding updated versions", updatedVersions, null, null);
        
        // Create a snapshot of the stream.
        String snapshot = configService.createBaseline(stream, snapshotId, snapshotId);
        
        // Verify that the old version is in the stream and the baseline, and the new one in the change set.
        assertEquals(version1A, configService.getVersionInConfiguration(stream, conceptIdA));
        assertEquals(version1A, configService.getVersionInConfiguration(snapshot, conceptIdA));
        assertEquals(version2A, configService.getVersionInConfiguration(changeSet, conceptIdA));
        // conceptB was never touched in the change set, yet it must show there because it is
        // inherited from the stream.
        assertTrue(configService.isConceptInConfiguration(changeSet, conceptIdB));
        assertFalse(configService.isConceptInConfiguration(stream, conceptIdC));
        
        // Complete the change set.
        configService.completeChangeSet(changeSet);

        // Verify that the old version is still in stream, baseline.
        assertEquals(version1A, configService.getVersionInConfiguration(stream, conceptIdA));
        assertEquals(version1A, configService.getVersionInConfiguration(snapshot, conceptIdA));
        // A completed change set still answers reads with its own version.
        assertEquals(version2A, configService.getVersionInConfiguration(changeSet, conceptIdA));
        assertTrue(configService.isConceptInConfiguration(changeSet, conceptIdB));
        assertFalse(configService.isConceptInConfiguration(stream, conceptIdC));
    }

    
}
