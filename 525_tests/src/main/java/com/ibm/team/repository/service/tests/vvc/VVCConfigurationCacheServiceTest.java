/*
 * Exercises the configuration cache service through two inherited handles: the public interface
 * (configCacheService) and the internal class (internalConfigCacheService), which has extra
 * lookups with a parent-search flag. Each test builds its own tree of workspaces, snapshots and
 * change sets under ids from getUniqueName. It fills them with concept-to-version mappings through
 * inherited helpers, then asserts what lookups, storage-URL checks, dependency lists, archive
 * flags and unreferenced-version queries return. Together the assertions pin down the model: a
 * snapshot freezes its parent workspace when it is created, a workspace can grow from a snapshot
 * and inherit from it, and a change set overlays its workspace without leaking into it. Archiving
 * runs from the leaves upward and unarchiving runs from the root downward.
 */
package com.ibm.team.repository.service.tests.vvc;

import static com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.CONFIG_TYPE_CHANGE_SET;
import static com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.CONFIG_TYPE_SNAPSHOT;
import static com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.CONFIG_TYPE_WORKSPACE;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.vvc.VVCConfigurationCacheService;
import com.ibm.team.repository.service.vvc.IVVCConfigurationCacheService.VersionAndStorage;
import com.ibm.team.repository.service.vvc.ImmutableConfigurationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Every public test method works only on configurations it names itself through getUniqueName, so
 * the tests share the inherited service fields but not each other's data, and their order does not
 * matter.
 */
@Secure
public class VVCConfigurationCacheServiceTest extends AbstractVVCServiceTest {
    /**
     * Passes the test name straight to the base class; the service fields and helpers used
     * throughout come from that base class, so nothing is set up here.
     */
    public VVCConfigurationCacheServiceTest(String name) {
        super(name);
    }

    /**
     * Tests basic functionality of workspaces
     */
    public void testBasicWorkspaceFunctionality() throws TeamRepositoryException {
        // Uses one root workspace, one concept and one version. The flow is: look up a type before
        // the workspace exists, create it, reject a duplicate, add one mapping, remove it, then
        // update an id that was never created. Each step checks both lookup paths, so a later
        // change to either path shows up here.
        String workspaceId = getUniqueName("ConfigurationServiceTest_testBasicWorkspaceFunctionality_workspace");
        String concept = getUniqueName("ConfigurationServiceTest_testBasicWorkspaceFunctionality_concept1");
        String version = getUniqueName("ConfigurationServiceTest_testBasicWorkspaceFunctionality_version1");

        try {
            // The type lookup runs before creation on purpose: an unknown id must raise a
            // TeamRepositoryException rather than return some default type, and the empty catch
            // block is the expected outcome.
            configCacheService.getConfigurationType(workspaceId);
            fail("getConfigurationType() on workspace that does not exist should throw exception");
        } catch (TeamRepositoryException e) {
        }

        // A null parent makes this a root workspace. The second create with the same id must
        // throw, so configuration ids are unique across the cache and creation does not overwrite.
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        try {
            configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
            fail("Should not be able to create duplicate configurations");
        } catch (TeamRepositoryException e) {

        }

        // The type recorded at creation is returned unchanged, so the CONFIG_TYPE_* constant
        // passed in is what later type checks in the service work from.
        assertEquals(CONFIG_TYPE_WORKSPACE, configCacheService.getConfigurationType(workspaceId));

        // The last argument of the internal lookups turns the parent search on (true) or off
        // (false). For a root workspace with no ancestors both settings must agree, so every check
        // is made with both values, here on an empty workspace and below after an add and a
        // remove.
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, concept, version, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, concept, version, true));
        assertNull(version, configCacheService.getVersionInConfiguration(workspaceId, concept));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, concept, false));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, concept, true));

        // updateConfiguration takes a map from concept id to VersionAndStorage for additions and a
        // collection of concept ids for removals, and either side may be null, as the two calls
        // here show. getVS wraps the version string so it fits the map.
        Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
        addedVersions.put(concept, getVS(version));
        doUpdateConfiguration(workspaceId, addedVersions, null);

        assertTrue(internalConfigCacheService.isVersionInConfiguration(workspaceId, concept, version, false));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(workspaceId, concept, version, true));
        assertEquals(version, configCacheService.getVersionInConfiguration(workspaceId, concept));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(workspaceId, concept, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(workspaceId, concept, true));

        // Removal is by concept id, not by version: naming the concept drops whatever version the
        // workspace holds for it. Afterwards every lookup reports the concept as absent, and
        // getVersionInConfiguration returns null rather than throwing.
        Collection<String> removedVersions = new ArrayList<String>(1);
        removedVersions.add(concept);
        doUpdateConfiguration(workspaceId, null, removedVersions);

        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, concept, version, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, concept, version, true));
        assertNull(version, configCacheService.getVersionInConfiguration(workspaceId, concept));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, concept, false));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, concept, true));

        // Should fail with INF exception
        try {
            // A freshly generated UUID names no configuration, so the update must fail with
            // ItemNotFoundException, which is narrower than the TeamRepositoryException caught in
            // other blocks. The removal list from the step before is passed again unchanged.
            doUpdateConfiguration(UUID.generate().getUuidValue(), null, removedVersions);
            fail("Should have thrown INF exception");
        } catch (ItemNotFoundException e) {
        }
    }

    /**
     * Tests basic functionality of snapshots
     */
    public void testBasicSnapshotFunctionality() throws TeamRepositoryException {
        // Builds workspace, snapshot, child workspace from that snapshot, then a snapshot of the
        // child. The test shows that a snapshot copies its parent's mappings when it is created
        // and then stays the same, whether the source workspace changes or a workspace built on
        // the snapshot changes.
        String workspaceId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_snapshot");
        String childWorkspaceId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_childWorkspace");
        String childSnapsotId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_childSnapshot");
        String concept1 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_concept1");
        String version1 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_version1");
        String concept2 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_concept2");
        String version2 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_version2");
        String newVersion1 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_newVersion1");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        // The workspace gets concept1 mapped to version1 and concept2 mapped to version2 before
        // any snapshot exists, so both mappings are part of what the snapshot captures.
        Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(3);
        addedVersions.put(concept1, getVS(version1));
        addedVersions.put(concept2, getVS(version2));
        doUpdateConfiguration(workspaceId, addedVersions, null);

        // Creating a snapshot with the workspace as parent is what freezes the state. The two type
        // checks confirm that the parent keeps CONFIG_TYPE_WORKSPACE and the new id gets
        // CONFIG_TYPE_SNAPSHOT.
        configCacheService.createConfiguration(snapshotId, workspaceId, CONFIG_TYPE_SNAPSHOT);
        assertEquals(CONFIG_TYPE_WORKSPACE, configCacheService.getConfigurationType(workspaceId));
        assertEquals(CONFIG_TYPE_SNAPSHOT, configCacheService.getConfigurationType(snapshotId));

        // Assert that everything got added to the snapshot
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, version1, false));
        // The snapshot answers true even with the parent search off (false), unlike a workspace
        // that only inherits. This shows that the snapshot holds the mappings as entries of its
        // own, not as references to the workspace.
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, version1, true));
        assertEquals(version1, configCacheService.getVersionInConfiguration(snapshotId, concept1));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, concept1, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, concept1, true));

        // Prepares two edits: move concept1 to newVersion1 and drop concept2. They are tried first
        // on the snapshot, where they must fail, and then applied to the workspace and to a child
        // workspace.
        addedVersions = new HashMap<String, VersionAndStorage>(1);
        addedVersions.put(concept1, getVS(newVersion1));
        Collection<String> removedVersions = new ArrayList<String>(1);
        removedVersions.add(concept2);

        // Should be unable to modify immutable snapshot
        try {
            // Additions and removals are tried in separate calls, so each path on its own must
            // raise ImmutableConfigurationException and not just a general repository error.
            doUpdateConfiguration(snapshotId, addedVersions, null);
            fail("attempting to add versions using updateConfiguration() on snapshot should throw exception");
        } catch (ImmutableConfigurationException e) {

        }

        // Should be unable to modify immutable snapshot
        try {
            // Only the removal side is filled here. Since the add-only call above has already
            // failed, this checks that a snapshot refuses removals without relying on the
            // additions being rejected first.
            doUpdateConfiguration(snapshotId, null, removedVersions);
            fail("attempting to remove versions using updateConfiguration() on snapshot should throw exception");
        } catch (ImmutableConfigurationException e) {
        }

        // Modify workspace, and check that the change does not get cascaded into the
        // snapshot
        doUpdateConfiguration(workspaceId, addedVersions, removedVersions);
        // The workspace has now moved concept1 to newVersion1 and dropped concept2. The snapshot
        // must still report version1 with and without the parent search, and never newVersion1,
        // which proves that edits to the source workspace are not copied into snapshots taken
        // earlier.
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, version1, false));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, version1, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, newVersion1, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, newVersion1, true));
        assertEquals(version1, configCacheService.getVersionInConfiguration(snapshotId, concept1));
        // The workspace side of the same edit: it now reports newVersion1. So the two lookups
        // differ only because of when the snapshot was taken, not because the edit failed.
        assertEquals(newVersion1, configCacheService.getVersionInConfiguration(workspaceId, concept1));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, concept1, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, concept1, true));

        // Create a child workspace off the snapshot, update it, and check that
        // the original snapshot is unaffected
        configCacheService.createConfiguration(childWorkspaceId, snapshotId, CONFIG_TYPE_WORKSPACE);
        // The child workspace hangs off the snapshot and applies the same edits to its own
        // entries. Its snapshot then reports newVersion1, so the child's own mapping wins over the
        // version1 it would inherit, while the snapshot it grew from is checked below to still
        // hold version1.
        doUpdateConfiguration(childWorkspaceId, addedVersions, removedVersions);

        configCacheService.createConfiguration(childSnapsotId, childWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        assertEquals(newVersion1, configCacheService.getVersionInConfiguration(childSnapsotId, concept1));

        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, version1, false));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, concept1, version1, true));
        assertEquals(version1, configCacheService.getVersionInConfiguration(snapshotId, concept1));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, concept1, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, concept1, true));
    }

    /**
     * Tests that getParent will return the correct parent, or null if there is none
     */
    public void testGetParent() throws TeamRepositoryException {
        // Builds a four-level chain in which each parent has a type the service accepts: root
        // workspace, snapshot of it, workspace from that snapshot, change set on that workspace.
        // getParent must return exactly the id given as parent at creation, and null for the root.
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace");
        String leafChangesetId = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangeset");
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(leafChangesetId, leafWorkspaceId, CONFIG_TYPE_CHANGE_SET);

        // The root has no parent, so null is the expected answer and not an exception;
        // assertEquals with null also accepts a null return from the service.
        assertEquals(null, configCacheService.getParent(baseWorkspaceId));
        assertEquals(baseWorkspaceId, configCacheService.getParent(baseSnapshotId));
        assertEquals(baseSnapshotId, configCacheService.getParent(leafWorkspaceId));
        assertEquals(leafWorkspaceId, configCacheService.getParent(leafChangesetId));
    }

    /**
     * Tests that getAllConfigurations will correctly return all configurations
     */
    public void testGetAllConfigurations() throws TeamRepositoryException {
        // Builds the same four-level chain as the getParent test. getAllConfigurations lists ids
        // across the whole cache, which also holds configurations from other tests, so the checks
        // use containsAll rather than equality.
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace");
        String leafChangesetId = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangeset");
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(leafChangesetId, leafWorkspaceId, CONFIG_TYPE_CHANGE_SET);

        ArrayList<String> configs = new ArrayList<String>();
        configs.add(baseWorkspaceId);
        configs.add(baseSnapshotId);
        configs.add(leafWorkspaceId);
        configs.add(leafChangesetId);

        Collection<String> configIds = configCacheService.getAllConfigurations();
        // The null check sits inside the same assertTrue, so a null return fails the test instead
        // of raising a NullPointerException at containsAll.
        assertTrue(configIds != null && configIds.containsAll(configs));

        // An archived change set still appears in the listing: archiving does not remove a
        // configuration from the set of known ids.
        configCacheService.archiveConfiguration(leafChangesetId);
        configIds = configCacheService.getAllConfigurations();
        assertTrue(configIds != null && configIds.containsAll(configs));

        // Deleting does remove it. The expected list drops the change set, and the assertion
        // checks that the other three remain and that the deleted id is gone.
        configCacheService.deleteConfiguration(leafChangesetId);
        configs.remove(leafChangesetId);
        configIds = configCacheService.getAllConfigurations();
        assertTrue(configIds != null && configIds.containsAll(configs) && !configIds.contains(leafChangesetId));
    }

    /**
     * Tests that a version added to a base workspace is found through the snapshot and workspace hierarchy below it
     */
    public void testVersionFoundInParent() throws TeamRepositoryException {

        // Chain: the base workspace holds the only mapping, the base snapshot freezes it, the leaf
        // workspace grows from that snapshot, and the leaf snapshot freezes the leaf. Nothing is
        // added after the base workspace, so every answer below comes from that one mapping,
        // reached by copying or by inheritance.
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_leafWorkspace");
        String leafSnapshotId = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_leafSnapshot");
        String conceptId = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_concept");
        String versionId = getUniqueName("ConfigurationServiceTest_testVersionFoundInParent_version");

        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId, versionId);

        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);

        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(leafSnapshotId, leafWorkspaceId, CONFIG_TYPE_SNAPSHOT);

        // getVersionInConfiguration takes no search flag and follows the parent chain, so both
        // leaves resolve to versionId even though neither was given a mapping directly.
        assertEquals(versionId, configCacheService.getVersionInConfiguration(leafSnapshotId, conceptId));
        assertEquals(versionId, configCacheService.getVersionInConfiguration(leafWorkspaceId, conceptId));

        // The false cases show the two kinds of holder. The leaf snapshot copied the mapping when
        // it was created, so it answers true with or without the parent search. The leaf workspace
        // only reaches the mapping through its parent snapshot, so it answers false without the
        // parent search and true with it.
        assertTrue(internalConfigCacheService.isVersionInConfiguration(leafSnapshotId, conceptId, versionId, true));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId, true));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(leafSnapshotId, conceptId, versionId, false));
        // This false is the key case: if inherited mappings were copied into a new workspace the
        // way snapshots copy, this assertion would flip to true.
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(leafSnapshotId, conceptId, true));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, true));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(leafSnapshotId, conceptId, false));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, false));

    }

    /**
     * Compares the public isVersionInConfiguration, which counts inherited and dependency-supplied
     * mappings, with isVersionExplicitInConfiguration, which counts only mappings added directly
     * to the configuration. The leaf workspace gets one mapping of each kind, so the two checks
     * can disagree on it.
     */
    public void testisVersionExplicitInConfiguration() throws TeamRepositoryException {
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_leafWorkspace");
        String leafWorkspaceDependency = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_leafWorkspaceDependency");
        String conceptId1 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String versionId1 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        // Several ids are built from the same base string; each getUniqueName call must still
        // yield a distinct value, otherwise versionId1 and versionId3 would collide and the
        // override checks below would mean nothing.
        String versionId3 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String conceptId2 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String versionId2 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");
        String conceptId3 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_concept");
        String versionId4 = getUniqueName("ConfigurationServiceTest_testisVersionExplicitInConfiguration_version");

        // Create a worksapce, and add two versions
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        // The base workspace maps conceptId1 to versionId1 and conceptId3 to versionId4 before the
        // snapshot, so the snapshot and everything below it start with both mappings.
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId1, versionId1);
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId3, versionId4);

        // Take a snapshot of the workspace
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);

        // Create a leaf workspace off the snapshot, and make it depend on a separate workspace
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        // The leaf overrides conceptId1 with versionId3 in its own entries and leaves conceptId3
        // to inheritance, so the leaf sees one explicit and one inherited mapping.
        addSingleVersionToConfiguration(leafWorkspaceId, conceptId1, versionId3);
        // The dependency is a separate root workspace that holds conceptId2 mapped to versionId2.
        // Once it is attached to the leaf through addDependencies, the leaf can see that mapping,
        // but the mapping is not one of the leaf's own entries.
        configCacheService.createConfiguration(leafWorkspaceDependency, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(leafWorkspaceDependency, conceptId2, versionId2);
        ArrayList<String> dependencies = new ArrayList<String>(1);
        dependencies.add(leafWorkspaceDependency);
        configCacheService.addDependencies(leafWorkspaceId, dependencies);

        // The parent snapshot should have access to conceptId1 only
        assertTrue(configCacheService.isVersionInConfiguration(baseSnapshotId, conceptId1, versionId1));
        // The snapshot was taken before the leaf and the dependency existed, so it sees neither
        // conceptId2 nor the leaf's versionId3; only its frozen versionId1 counts.
        assertFalse(configCacheService.isVersionInConfiguration(baseSnapshotId, conceptId2, versionId2));
        assertFalse(configCacheService.isVersionInConfiguration(baseSnapshotId, conceptId1, versionId3));

        // The base workspace should not have access to the version added in the leaf workspace
        assertFalse(configCacheService.isVersionInConfiguration(baseWorkspaceId, conceptId1, versionId3));
        // Changes in a workspace built on a snapshot do not travel upward: the base workspace
        // still has versionId1 and never sees versionId3.
        assertTrue(configCacheService.isVersionInConfiguration(baseWorkspaceId, conceptId1, versionId1));

        // The leaf workspace should have access to both verions, as well as conceptId3 through inheritance
        assertTrue(configCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId1, versionId3));
        // The leaf draws on three sources at once: its own entry (conceptId1 mapped to
        // versionId3), the dependency (conceptId2 mapped to versionId2) and inheritance through
        // the base snapshot (conceptId3 mapped to versionId4).
        assertTrue(configCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId2, versionId2));
        assertTrue(configCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId3, versionId4));

        // However, isVersionExplicit should return false for conceptId2 and conceptId3
        assertFalse(configCacheService.isVersionExplicitInConfiguration(leafWorkspaceId, conceptId2, versionId2));
        // Of the leaf's three visible mappings, only the one it set itself counts as explicit:
        // mappings from a dependency and from inheritance are excluded.
        assertFalse(configCacheService.isVersionExplicitInConfiguration(leafWorkspaceId, conceptId3, versionId4));

        // but true for conceptId1, as it is explicitly in the workspace
        assertTrue(configCacheService.isVersionExplicitInConfiguration(leafWorkspaceId, conceptId1, versionId3));

    }

    /**
     * Builds the same tree as the explicit-version test and queries it with
     * getExplicitConceptsInConfiguration, which lists the concept ids a configuration holds in its
     * own entries. The size checks make sure that no inherited or dependency concept slips in.
     */
    public void testGetExplicitConceptsInConfiguration() throws TeamRepositoryException {
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_leafWorkspace");
        String leafWorkspaceDependency = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_leafWorkspaceDependency");
        String conceptId1 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_concept");
        String versionId1 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_version");
        String versionId3 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_version");
        String conceptId2 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_concept");
        String versionId2 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_version");
        String conceptId3 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_concept");
        String versionId4 = getUniqueName("ConfigurationServiceTest_getExplicitConceptsInConfiguration_version");

        // Create a worksapce, and add two versions
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId1, versionId1);
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId3, versionId4);

        // Take a snapshot of the workspace
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);

        // Create a leaf workspace off the snapshot, and make it depend on a separate workspace
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(leafWorkspaceId, conceptId1, versionId3);
        configCacheService.createConfiguration(leafWorkspaceDependency, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(leafWorkspaceDependency, conceptId2, versionId2);
        ArrayList<String> dependencies = new ArrayList<String>(1);
        dependencies.add(leafWorkspaceDependency);
        configCacheService.addDependencies(leafWorkspaceId, dependencies);

        // The base workspace returns exactly two concepts, conceptId1 and conceptId3. The size
        // check also rules out the leaf's conceptId1 override or the dependency's conceptId2 being
        // counted here.
        Collection<String> concepts = configCacheService.getExplicitConceptsInConfiguration(baseWorkspaceId);
        assertTrue(concepts != null && concepts.size() == 2 && concepts.contains(conceptId1) && concepts.contains(conceptId3));

        try {
            // A snapshot is refused with a TeamRepositoryException, even though it holds its
            // mappings as its own copies, so this call does not accept snapshots as arguments.
            concepts = configCacheService.getExplicitConceptsInConfiguration(baseSnapshotId);
            fail("Should have thrown exception when getting explicit concepts for a snapshot");
        } catch (TeamRepositoryException e) {

        }

        // The leaf returns only conceptId1. conceptId3 reaches it through inheritance and
        // conceptId2 through the dependency, and neither counts as explicit.
        concepts = configCacheService.getExplicitConceptsInConfiguration(leafWorkspaceId);
        assertTrue(concepts != null && concepts.size() == 1 && concepts.contains(conceptId1));

        // The dependency workspace is an ordinary root workspace, so its one own concept is
        // listed; being someone's dependency does not change how its own entries are reported.
        concepts = configCacheService.getExplicitConceptsInConfiguration(leafWorkspaceDependency);
        assertTrue(concepts != null && concepts.size() == 1 && concepts.contains(conceptId2));

        try {
            // An id that was never created fails with ItemNotFoundException, so callers can tell a
            // missing configuration apart from a refused configuration type.
            configCacheService.getExplicitConceptsInConfiguration(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
    }

    /**
     * Two additions for the same concept in one workspace: the second replaces the first, so a
     * concept maps to at most one current version in a configuration. version1 is gone even with
     * the parent search on.
     */
    public void testMultipleVersionsInWorkspace() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_concept");
        String version1 = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_version1");
        String version2 = getUniqueName("ConfigurationServiceTest_testMultipleVersionsInWorkspace_version2");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version1);
        addSingleVersionToConfiguration(workspaceId, conceptId, version2);
        // The true flag is used on purpose: the root workspace has no parent, so even the widest
        // search must not find the replaced version1 anywhere.
        assertTrue(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version2, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version1, true));
        assertEquals(version2, configCacheService.getVersionInConfiguration(workspaceId, conceptId));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptId, true));
    }

    /**
     * Interleaves three versions of one concept with two snapshots: add version1, take snapshot1,
     * add version2, take snapshot2, add version3. Each snapshot keeps exactly the version that was
     * current when it was taken, and the workspace ends on version3.
     */
    public void testMultipleSnapshotsInWorkspace() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_workspace");
        String snapshot1Id = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_snapshot1");
        String snapshot2Id = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_snapshot2");
        String conceptId = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_concpet");
        String version1 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_version1");
        String version2 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_version2");
        String version3 = getUniqueName("ConfigurationServiceTest_testMultipleSnapshotsInWorkspace_version3");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version1);
        configCacheService.createConfiguration(snapshot1Id, workspaceId, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspaceId, conceptId, version2);
        configCacheService.createConfiguration(snapshot2Id, workspaceId, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspaceId, conceptId, version3);

        // Expected grid for the nine version-by-configuration pairs: version1 only in snapshot1,
        // version2 only in snapshot2, version3 only in the workspace. Every other pair is false
        // for both flag values, so a replaced version is not kept in the workspace even as history
        // visible to these lookups.
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version1, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version1, false));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshot1Id, conceptId, version1, true));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshot1Id, conceptId, version1, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot2Id, conceptId, version1, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot2Id, conceptId, version1, false));
        assertEquals(version1, configCacheService.getVersionInConfiguration(snapshot1Id, conceptId));

        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version2, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version2, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot1Id, conceptId, version2, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot1Id, conceptId, version2, false));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshot2Id, conceptId, version2, true));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshot2Id, conceptId, version2, false));
        assertEquals(version2, configCacheService.getVersionInConfiguration(snapshot2Id, conceptId));

        // Only the workspace, the one mutable member of the three, follows every later add; both
        // snapshots stay where they were cut.
        assertTrue(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version3, true));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version3, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot1Id, conceptId, version3, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot1Id, conceptId, version3, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot2Id, conceptId, version3, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshot2Id, conceptId, version3, false));
        assertEquals(version3, configCacheService.getVersionInConfiguration(workspaceId, conceptId));

        // The concept itself is present in all three configurations, each with a different
        // version, so isConceptInConfiguration is true everywhere, whatever the flag.
        assertTrue(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptId, true));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptId, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshot1Id, conceptId, true));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshot1Id, conceptId, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshot2Id, conceptId, true));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshot2Id, conceptId, false));
    }

    /**
     * Removing the only mapping for a concept leaves a workspace with no trace of it. After that
     * the parent-search lookups answer false and getVersionInConfiguration returns null.
     */
    public void testDeleteInWorkspace() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testDeleteInWorkspace_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteInWorkspace_concept");
        String version = getUniqueName("ConfigurationServiceTest_testDeleteInWorkspace_version");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version);
        deleteSingleConceptFromConfiguration(workspaceId, conceptId);
        assertFalse(internalConfigCacheService.isVersionInConfiguration(workspaceId, conceptId, version, true));
        // Absence is reported as null rather than as an exception, the same as for a concept that
        // was never added.
        assertNull(configCacheService.getVersionInConfiguration(workspaceId, conceptId));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptId, true));
        // deleteConfiguration on an unknown id fails with ItemNotFoundException, the same as the
        // other calls that take a configuration id.
        try {
            configCacheService.deleteConfiguration(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
    }

    /**
     * Removes, in the leaf workspace, a concept that the leaf only inherits from the base
     * snapshot. The removal hides the inherited mapping: with the parent search on, the leaf still
     * answers false, and the leaf snapshot taken afterwards copies this hidden state.
     */
    public void testDeleteInLeaf() throws TeamRepositoryException {
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_leafWorkspace");
        String leafSnapshotId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_leafSnapshot");
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_concept");
        String versionId = getUniqueName("ConfigurationServiceTest_testDeleteInLeaf_version");
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId, versionId);
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        // The leaf has no entry of its own for conceptId, yet the removal is accepted. The
        // assertions below show it acts as a mask over the mapping the leaf would otherwise
        // inherit from baseSnapshotId.
        deleteSingleConceptFromConfiguration(leafWorkspaceId, conceptId);
        configCacheService.createConfiguration(leafSnapshotId, leafWorkspaceId, CONFIG_TYPE_SNAPSHOT);

        // All eight checks are false, so the mask wins over inheritance for the workspace and
        // carries into its snapshot for both flag values.
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafSnapshotId, conceptId, versionId, false));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafSnapshotId, conceptId, versionId, true));

        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, false));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, true));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafSnapshotId, conceptId, false));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafSnapshotId, conceptId, true));

        assertNull(configCacheService.getVersionInConfiguration(leafWorkspaceId, conceptId));
        assertNull(configCacheService.getVersionInConfiguration(leafSnapshotId, conceptId));
    }

    /**
     * Deleting a concept in the source workspace after a snapshot leaves the snapshot unchanged.
     * The leaf workspace built on that snapshot still sees the concept through it, and only a
     * delete in the leaf itself hides it there.
     */
    public void testDeleteAfterSnapshot() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_snapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_leafworkspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_concept");
        String versionId = getUniqueName("ConfigurationServiceTest_testDeleteAfterSnapshot_version");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, versionId);
        configCacheService.createConfiguration(snapshotId, workspaceId, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(leafWorkspaceId, snapshotId, CONFIG_TYPE_WORKSPACE);
        // This removes the concept from workspaceId alone. Neither snapshotId nor anything built
        // on it is affected, because the snapshot holds its own copy.
        deleteSingleConceptFromConfiguration(workspaceId, conceptId);
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, conceptId, versionId, false));
        assertTrue(internalConfigCacheService.isVersionInConfiguration(snapshotId, conceptId, versionId, true));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, conceptId, false));
        assertTrue(internalConfigCacheService.isConceptInConfiguration(snapshotId, conceptId, true));
        // With the parent search on, the leaf reaches the mapping through the snapshot, untouched
        // by the delete in workspaceId.
        assertTrue(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, true));
        assertEquals(versionId, configCacheService.getVersionInConfiguration(snapshotId, conceptId));
        deleteSingleConceptFromConfiguration(leafWorkspaceId, conceptId);
        // The leaf's own delete masks the concept it inherited, so even the parent search now
        // returns false and the single-concept lookup returns null.
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, true));
        assertEquals(null, configCacheService.getVersionInConfiguration(leafWorkspaceId, conceptId));
        List<String> concepts = new ArrayList<String>(1);
        concepts.add(conceptId);
        // getVersionsInConfiguration answers every requested concept, even a masked one: the map
        // has one entry whose value is null. Callers must therefore look at the values and not
        // just the keys or the size.
        Map<String, VersionAndStorage> versions = configCacheService.getVersionsInConfiguration(leafWorkspaceId, concepts);
        assertEquals(1, versions.size());
        assertEquals(null, versions.get(conceptId));

        // Both public checks agree with the mask. As elsewhere in this class, the version string
        // also serves as the storage URL, so versionId is neither current for the concept nor a
        // storage URL referenced from the leaf.
        assertFalse(configCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId));
        assertFalse(configCacheService.isStorageURLInConfiguration(leafWorkspaceId, versionId));
    }

    /**
     * The leaf inherits version1Id through the snapshot and then sets version2Id itself. With the
     * parent search on, the inherited version must not show through once the leaf has its own
     * mapping for the same concept.
     */
    public void testOverwrittenVersionNotFound() throws TeamRepositoryException {
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_leafWorkspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testOverwrittenVersionNotFound_version2");
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId, version1Id);
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(leafWorkspaceId, conceptId, version2Id);
        // The true flag makes this a real override check: a search that merged own and inherited
        // entries per version, instead of resolving per concept, would find version1Id here.
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, version1Id, true));
    }

    /**
     * The snapshot is taken of an empty workspace before the version is added, so it must see
     * nothing of that version: a snapshot does not follow its parent after it is created.
     */
    public void testNewerVersionNotInSnapshotNotFound() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_snapshot");
        String conceptId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_concept");
        String versionId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInSnapshotNotFound_version");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        // The order is the point: the snapshot exists before the add. Swapping these two steps
        // would make the snapshot hold the version and turn every assertion below.
        configCacheService.createConfiguration(snapshotId, workspaceId, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspaceId, conceptId, versionId);

        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshotId, conceptId, versionId, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(snapshotId, conceptId, versionId, false));
        assertNull(configCacheService.getVersionInConfiguration(snapshotId, conceptId));
    }

    /**
     * The same order one level further down. The version is added to the base workspace after the
     * base snapshot was taken, and the leaf built on that snapshot must not see it, because
     * inheritance goes through the snapshot and not straight to the workspace it was taken from.
     */
    public void testNewerVersionNotInParentSnapshotNotFound() throws TeamRepositoryException {
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_baseSnapshot");
        String leafWorkspaceId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_leafWorkspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_concept");
        String versionId = getUniqueName("ConfigurationServiceTest_testNewerVersionNotInParentSnapshotNotFound_version");
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        // Added after baseSnapshotId exists, so this mapping lives only in baseWorkspaceId. The
        // leaf created next reaches the base workspace only through the earlier snapshot.
        addSingleVersionToConfiguration(baseWorkspaceId, conceptId, versionId);
        configCacheService.createConfiguration(leafWorkspaceId, baseSnapshotId, CONFIG_TYPE_WORKSPACE);

        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId, true));
        assertFalse(internalConfigCacheService.isVersionInConfiguration(leafWorkspaceId, conceptId, versionId, false));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, true));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(leafWorkspaceId, conceptId, false));
        assertNull(configCacheService.getVersionInConfiguration(leafWorkspaceId, conceptId));
    }

    /**
     * Checks the parent-type rules enforced when a configuration is created: a snapshot needs a
     * workspace parent, a workspace cannot have a workspace parent, and a snapshot cannot have a
     * snapshot parent. Each refused create throws a TeamRepositoryException, while the legal
     * creates between them succeed.
     */
    public void testIllegalConfigurationHierarchies() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testIllegalConfigurationHierarchies_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testIllegalConfigurationHierarchies_snapshot");

        // Shouldn't be able to add a snapshot without a workspace parent
        try {
            // Plain literal ids are used because these creates are expected to fail and leave
            // nothing behind.
            configCacheService.createConfiguration("illegalSnapWithNullParent", null, CONFIG_TYPE_SNAPSHOT);
            fail("Should have thrown exception when creating snapshot with null parent");
        } catch (TeamRepositoryException e) {
        }

        // Shouldn't be able to add a workspace with a workspace parent
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        try {
            // A workspace may be a root (null parent) or grow from a snapshot, as other tests
            // show, but never directly from another workspace.
            configCacheService.createConfiguration("illegalWorkspaceWithWorkspaceParent", workspaceId, CONFIG_TYPE_WORKSPACE);
            fail("Should have thrown exception when creating workspace with workspace parent");
        } catch (TeamRepositoryException e) {
        }

        // Shouldn't be able to add a snapshot with a snapshot parent
        configCacheService.createConfiguration(snapshotId, workspaceId, CONFIG_TYPE_SNAPSHOT);
        try {
            // Snapshots can only be cut from workspaces; taking a snapshot of a snapshot is
            // refused.
            configCacheService.createConfiguration("illegalSnapWithSnapshotParent", snapshotId, CONFIG_TYPE_SNAPSHOT);
            fail("Should have thrown exception when creating snapshot with snapshot parent");
        } catch (TeamRepositoryException e) {
        }
    }

    /**
     * A change set under a workspace accepts mappings until makeConfigurationImmutable is called,
     * and after that the same add must throw. Marking a never-created id immutable fails with
     * ItemNotFoundException.
     */
    public void testCannotAddVersionToUnopenedChangeSet() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_changeSet");
        String conceptId = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testCannotAddVersionToUnopenedChangeSet_version2");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);
        addSingleVersionToConfiguration(changeSetId, conceptId, version1Id);
        // From here on the change set is fixed. Later calls elsewhere in this class show that it
        // still answers lookups and can still be deleted or archived.
        configCacheService.makeConfigurationImmutable(changeSetId);

        // Should not be able to modify completed change set
        try {
            // The same concept is given a new version, so the failure comes from the change set
            // being immutable and not from any limit on what can be added.
            addSingleVersionToConfiguration(changeSetId, conceptId, version2Id);
            fail("Should have thrown exception when adding verison to completed change set");
        } catch (TeamRepositoryException e) {

        }

        try {
            // The immutable marking also checks existence first: an unknown id gives
            // ItemNotFoundException rather than a general failure.
            configCacheService.makeConfigurationImmutable(UUID.generate().getUuidValue());
            fail("Should have thrown INF exception");
        } catch (ItemNotFoundException e) {
        }
    }

    /**
     * Tests that a version in an uncommitted change set does not appear in queries on its workspace
     */
    public void testQueryWithVersionsInUncommittedChangeSet() throws TeamRepositoryException {
        // The workspace holds A mapped to A1 and B mapped to B. Its change set sets A to A2 and
        // adds C. The snapshot is taken afterwards, yet it and the workspace both still see A1.
        // All checks are repeated after the change set is made immutable, with the same results.
        String workspaceId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_snapshot");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_changeSet");
        String conceptAId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_conceptA");
        String versionA1Id = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionA1");
        String versionA2Id = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionA2");
        String conceptBId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_conceptB");
        String versionBId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionB");
        String conceptCId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_conceptC");
        String versionCId = getUniqueName("ConfigurationServiceTest_testQueryWithVersionsInUncommittedChangeSet_versionC");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptAId, versionA1Id);
        addSingleVersionToConfiguration(workspaceId, conceptBId, versionBId);
        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);
        addSingleVersionToConfiguration(changeSetId, conceptAId, versionA2Id);
        addSingleVersionToConfiguration(changeSetId, conceptCId, versionCId);
        // Because the snapshot is created after the change set is filled, any leak of change-set
        // entries into the workspace would show up here as A2 instead of A1.
        configCacheService.createConfiguration(snapshotId, workspaceId, CONFIG_TYPE_SNAPSHOT);

        // Workpace and snapshot should both have access to the version of concept A from the workspace
        assertEquals(versionA1Id, configCacheService.getVersionInConfiguration(workspaceId, conceptAId));
        assertEquals(versionA1Id, configCacheService.getVersionInConfiguration(snapshotId, conceptAId));

        // The change set should report the most up-to-date verison
        assertEquals(versionA2Id, configCacheService.getVersionInConfiguration(changeSetId, conceptAId));

        // Concept B should only be visible to the change set through its parent
        assertTrue(internalConfigCacheService.isConceptInConfiguration(changeSetId, conceptBId, true));
        // B is not in the change set's own entries and is reached only through the parent search,
        // so a change set starts empty and grows only through its own additions.
        assertFalse(internalConfigCacheService.isConceptInConfiguration(changeSetId, conceptBId, false));

        // Concept C should not appear in the workspace
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptCId, true));

        // Commit the change set
        configCacheService.makeConfigurationImmutable(changeSetId);

        // Workpace and snapshot should both have access to the version of concept A from the workspace
        assertEquals(versionA1Id, configCacheService.getVersionInConfiguration(workspaceId, conceptAId));
        // Making the change set immutable does not publish its entries: the workspace and the
        // snapshot still answer A1 afterwards, and the change set itself still answers A2.
        assertEquals(versionA1Id, configCacheService.getVersionInConfiguration(snapshotId, conceptAId));

        // The change set should report the most up-to-date verison
        assertEquals(versionA2Id, configCacheService.getVersionInConfiguration(changeSetId, conceptAId));

        // Concept B should only be visible to the change set through its parent
        assertTrue(internalConfigCacheService.isConceptInConfiguration(changeSetId, conceptBId, true));
        assertFalse(internalConfigCacheService.isConceptInConfiguration(changeSetId, conceptBId, false));

        // Concept C should not appear in the workspace
        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptCId, true));

    }

    /**
     * Sends, in a single updateConfiguration call, an addition (A mapped to A2) and a removal for
     * the same concept in a change set that already holds A1. The final version is A2, so the
     * removal listed in the same call does not undo that call's addition.
     */
    public void testAddRemoveChangeSetVersion() throws TeamRepositoryException {
        String changeSetId = getUniqueName("testAddRemoveChangeSetVersion_changeset");
        String workspaceId = getUniqueName("testAddRemoveChangeSetVersion_workspace");

        String conceptAId = getUniqueName("testAddRemoveChangeSetVersion_conceptA");
        String versionA1Id = getUniqueName("testAddRemoveChangeSetVersion_versionA1");
        String versionA2Id = getUniqueName("testAddRemoveChangeSetVersion_versionA2");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);

        addSingleVersionToConfiguration(changeSetId, conceptAId, versionA1Id);

        Map<String, VersionAndStorage> addedVersions = new HashMap<String, VersionAndStorage>(1);
        Collection<String> removedVersions = new ArrayList<String>(1);

        addedVersions.put(conceptAId, getVS(versionA2Id));
        removedVersions.add(conceptAId);

        // Both collections name the same concept, so the outcome depends on how one call combines
        // the two lists. The assertion below fixes that outcome.
        doUpdateConfiguration(changeSetId, addedVersions, removedVersions);

        String returnedVersion = configCacheService.getVersionInConfiguration(changeSetId, conceptAId);

        assertTrue(returnedVersion.equals(versionA2Id));
    }

    /**
     * Deleting before the change set exists must raise ItemNotFoundException. After a change set
     * has been filled, made immutable and deleted, its entries do not appear in the workspace, and
     * it can no longer take mappings.
     */
    public void testDiscardChangeSet() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_changeSet");
        String conceptId = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testDiscardChangeSet_version2");

        // Runs before anything is created, so this ItemNotFoundException comes from the id being
        // unknown; the same id is created a few steps later.
        try {
            configCacheService.deleteConfiguration(changeSetId);
            fail("Should have failed trying to delete non-existent item");
        } catch (ItemNotFoundException e) {
            // Expected
        }

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);
        addSingleVersionToConfiguration(changeSetId, conceptId, version1Id);
        configCacheService.makeConfigurationImmutable(changeSetId);

        // Deletion works even on an immutable change set. The workspace never had a mapping for
        // conceptId, so the false result below confirms that nothing reached it during the delete.
        configCacheService.deleteConfiguration(changeSetId); // Discard the change set

        assertFalse(internalConfigCacheService.isConceptInConfiguration(workspaceId, conceptId, true));

        try {
            // After the delete the id is unknown again, so adding to it fails; the broad
            // TeamRepositoryException catch accepts either a not-found error or a refusal.
            addSingleVersionToConfiguration(changeSetId, conceptId, version2Id);
            fail("Should not have been able to add to a discarded change set");
        } catch (TeamRepositoryException e) {

        }
    }

    /**
     * Tests that having a version in an uncommmitted change set does not cause it to override a version in the workspace
     */
    public void testVersionInChangeSetDoesNotOverrideWorkspace() throws TeamRepositoryException {
        // The workspace gets its mapping first and the open change set gets version2Id second. If
        // lookups took the newest entry across a workspace and its children, the workspace would
        // wrongly report version2Id.
        String workspaceId = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_changeSet");
        String conceptId = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testVersionInChangeSetDoesNotOverrideWorkspace_version2");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version1Id);

        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);
        addSingleVersionToConfiguration(changeSetId, conceptId, version2Id);

        // The workspace lookup still returns version1Id: children of a workspace never feed into
        // its own answers, whatever their order of creation.
        assertEquals(version1Id, configCacheService.getVersionInConfiguration(workspaceId, conceptId));
    }

    /**
     * Turns on the base class's JUnit mode for the service and its background tasks, records a
     * start time, and then replaces version1Id with version2Id in one workspace, waiting after
     * each change. Exactly one storage URL is expected as unreferenced in the window: the replaced
     * version1Id, because the current version2Id is still referenced.
     */
    public void testGetUnreferencedStorageURLsWithinWorkspace() throws TeamRepositoryException, InterruptedException {
        setVVCServiceAndBackgroundTasksinJunitMode(true);

        long startTime = getBufferedCurrentTimeMillis();
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLWithinWorkspace_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinWorkspace_version2");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version1Id);
        waitForUnReferencedVersionUpdates();
        addSingleVersionToConfiguration(workspaceId, conceptId, version2Id);
        waitForUnReferencedVersionUpdates();
        // Window: from before the first add to the current time. Both adds fall inside it, so the
        // count of 1 comes from the referencing rule and not from the time bounds.
        IDataQueryResult result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
        List<String> storageAreas = drainResult(result);
        assertEquals(1, storageAreas.size());
        assertEquals(version1Id, storageAreas.get(0));
        assertEquals(0, getAllNewChangeEvents().size());
        setVVCServiceAndBackgroundTasksinJunitMode(false);
    }

    /**
     * The same sequence inside an open change set. Replacing version1Id with version2Id there also
     * leaves exactly version1Id unreferenced, so change-set entries take part in reference
     * tracking just as workspace entries do.
     */
    public void testGetUnreferencedStorageURLsWithinChangeSet() throws TeamRepositoryException, InterruptedException {
        setVVCServiceAndBackgroundTasksinJunitMode(true);
        long startTime = getBufferedCurrentTimeMillis();
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_changeSet");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsWithinChangeSet_version2");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);

        addSingleVersionToConfiguration(changeSetId, conceptId, version1Id);
        waitForUnReferencedVersionUpdates();
        addSingleVersionToConfiguration(changeSetId, conceptId, version2Id);
        waitForUnReferencedVersionUpdates();
        // Both adds are in the change set and none in the workspace, so the single result can only
        // come from the change set's own replacement.
        IDataQueryResult result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
        List<String> storageAreas = drainResult(result);
        assertEquals(1, storageAreas.size());
        assertEquals(version1Id, storageAreas.get(0));
        assertEquals(0, getAllNewChangeEvents().size());
        setVVCServiceAndBackgroundTasksinJunitMode(false);
    }

    /**
     * Three versions of one concept are added in turn, with wall-clock cutoffs taken after
     * version1Id and after version2Id. Only version2Id is expected. version1Id became unreferenced
     * inside the window but was added before beginCutoff. version2Id was added inside the window
     * and was replaced after endCutoff. So the result fits a window on when each version was
     * added, not on when it was replaced.
     */
    public void testGetUnreferencedStorageURLsTimeRestricted() throws TeamRepositoryException {
        setVVCServiceAndBackgroundTasksinJunitMode(true);
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_workspace");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLTimeRestricted_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_version2");
        String version3Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsTimeRestricted_version3");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version1Id);
        waitForUnReferencedVersionUpdates();
        long beginCutoff = System.currentTimeMillis();
        addSingleVersionToConfiguration(workspaceId, conceptId, version2Id);
        waitForUnReferencedVersionUpdates();
        long endCutoff = System.currentTimeMillis();
        addSingleVersionToConfiguration(workspaceId, conceptId, version3Id);
        waitForUnReferencedVersionUpdates();

        // Worked trace: version1Id is added before beginCutoff and so falls outside; version2Id is
        // added between the cutoffs and is unreferenced by the time of the query, so it is
        // included; version3Id is added after endCutoff and is still current. The result is one
        // URL, version2Id.
        IDataQueryResult result = internalConfigCacheService.getUnreferencedStorageURLsSince(beginCutoff, endCutoff);
        List<String> storageAreas = drainResult(result);
        assertEquals(1, storageAreas.size());
        assertEquals(version2Id, storageAreas.get(0));
        assertEquals(0, getAllNewChangeEvents().size());
        setVVCServiceAndBackgroundTasksinJunitMode(false);
    }

    /**
     * The only version lives in an open change set. Deleting the change set removes its last
     * reference, so versionId is reported as unreferenced even though it was never replaced.
     */
    public void testGetUnreferencedStorageURLsDiscardedChangeSet() throws TeamRepositoryException, InterruptedException {
        setVVCServiceAndBackgroundTasksinJunitMode(true);
        long startTime = getBufferedCurrentTimeMillis();
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_changeSet");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_concept");
        String versionId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_version");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);

        addSingleVersionToConfiguration(changeSetId, conceptId, versionId);
        waitForUnReferencedVersionUpdates();
        // The discard is the only event between the two waits, so the single result must come from
        // the delete and not from a replacement.
        configCacheService.deleteConfiguration(changeSetId);
        waitForUnReferencedVersionUpdates();

        IDataQueryResult result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
        List<String> storageAreas = drainResult(result);
        assertEquals(1, storageAreas.size());
        assertEquals(versionId, storageAreas.get(0));
        assertEquals(0, getAllNewChangeEvents().size());
        setVVCServiceAndBackgroundTasksinJunitMode(false);
    }

    /**
     * version1Id is replaced before the snapshot; version2Id is captured by the snapshot and then
     * replaced; version3Id is current. Only version1Id comes back, because the snapshot still
     * references version2Id, so replacing it in the workspace does not free it.
     */
    public void testGetUnreferencedStorageURLsSnapshot() throws TeamRepositoryException, InterruptedException {
        setVVCServiceAndBackgroundTasksinJunitMode(true);
        long startTime = getBufferedCurrentTimeMillis();
        String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_workspace");
        String snapshotId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_snapshot");
        String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_concept");
        String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_version1");
        String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_version2");
        String version3Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_version3");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptId, version1Id);

        waitForUnReferencedVersionUpdates();

        addSingleVersionToConfiguration(workspaceId, conceptId, version2Id);

        waitForUnReferencedVersionUpdates();

        // Taking the snapshot between the second and third adds is what keeps version2Id
        // referenced. Without this step the expected count would be 2.
        configCacheService.createConfiguration(snapshotId, workspaceId, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(workspaceId, conceptId, version3Id);
        waitForUnReferencedVersionUpdates();

        IDataQueryResult result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
        List<String> storageAreas = drainResult(result);
        assertEquals(1, storageAreas.size());
        assertEquals(version1Id, storageAreas.get(0));
        assertEquals(0, getAllNewChangeEvents().size());
        setVVCServiceAndBackgroundTasksinJunitMode(false);
    }

    /**
     * Shows that the version string also serves as the storage URL. After concept1 is mapped to
     * version1, the workspace reports version1 as referenced, and version2 only once its own
     * mapping is added; both stay referenced because they belong to different concepts.
     */
    public void testBasicIsStorageURLInConfiguration() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_workspace");
        String concept1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept1");
        String version1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version1");
        String concept2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept2");
        String version2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version2");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        assertEquals(CONFIG_TYPE_WORKSPACE, configCacheService.getConfigurationType(workspaceId));

        assertFalse(configCacheService.isStorageURLInConfiguration(workspaceId, version1));
        assertFalse(configCacheService.isStorageURLInConfiguration(workspaceId, version1));

        // Before this add neither URL is referenced. Adding one mapping turns on only its own
        // version, so a storage URL is tied to the mapping that holds it.
        addSingleVersionToConfiguration(workspaceId, concept1, version1);
        assertTrue(configCacheService.isStorageURLInConfiguration(workspaceId, version1));
        assertFalse(configCacheService.isStorageURLInConfiguration(workspaceId, version2));
        addSingleVersionToConfiguration(workspaceId, concept2, version2);
        assertTrue(configCacheService.isStorageURLInConfiguration(workspaceId, version1));
        assertTrue(configCacheService.isStorageURLInConfiguration(workspaceId, version2));
    }

    /**
     * Tree: workspaceId (concept1 mapped to v1, concept3 to v6), snapshot1, workspace2 grown from
     * snapshot1 (adding concept2 to v5), snapshotId2 of workspace2, and at the end a change set on
     * workspace2. isStorageURLInConfigurations takes a list of configurations, always one entry
     * here, plus the same parent-search flag as the other internal lookups.
     */
    public void testIsStorageURLInConfiguration() throws TeamRepositoryException {
        String workspaceId = getUniqueName("testIsStorageURLInConfiguration_workspace1");
        String workspace2Id = getUniqueName("testIsStorageURLInConfiguration_workspace2");
        String snapshot1Id = getUniqueName("testIsStorageURLInConfiguration_snapshot1");
        String snapshotId2 = getUniqueName("testIsStorageURLInConfiguration_snapshot2");
        String conceptId1 = getUniqueName("testIsStorageURLInConfiguration_concept1");
        String conceptId2 = getUniqueName("testIsStorageURLInConfiguration_concept2");
        String conceptId3 = getUniqueName("testIsStorageURLInConfiguration_concept3");
        String changeSetId = getUniqueName("testIsStorageURLInConfiguration_changeSet");
        String version1Id = getUniqueName("testIsStorageURLInConfiguration_version1");
        String version2Id = getUniqueName("testIsStorageURLInConfiguration_version2");
        String version3Id = getUniqueName("testIsStorageURLInConfiguration_version3");
        String version4Id = getUniqueName("testIsStorageURLInConfiguration_version4");
        String version5Id = getUniqueName("testIsStorageURLInConfiguration_version5");
        String version6Id = getUniqueName("testIsStorageURLInConfiguration_version6");
        String version7Id = getUniqueName("testIsStorageURLInConfiguration_version7");

        // One list is reused throughout. Each block adds a single configuration, asserts, and
        // removes it again, so every check concerns exactly one configuration.
        List<String> configurations = new ArrayList<String>(1);

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);

        addSingleVersionToConfiguration(workspaceId, conceptId1, version1Id);
        addSingleVersionToConfiguration(workspaceId, conceptId3, version6Id);

        configCacheService.createConfiguration(snapshot1Id, workspaceId, CONFIG_TYPE_SNAPSHOT);

        configurations.add(workspaceId);
        // The root workspace holds v1 in its own entries, so the narrow search (false) is enough.
        assertTrue("Version1 not found in workspace1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id, false));

        configurations.remove(workspaceId);
        configurations.add(snapshot1Id);
        assertTrue("Version1 not found in snapshot1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id, false));
        assertTrue("Version6 not found in snapshot1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, false));

        configurations.remove(snapshot1Id);

        // Giving concept1 the new version v2 means v1 is no longer current in workspace1, so even
        // its own entries no longer reference v1. Only current mappings count as references.
        addSingleVersionToConfiguration(workspaceId, conceptId1, version2Id);
        configurations.add(workspaceId);
        assertTrue("Version2 not found in workspace1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version2Id, false));
        assertFalse("Version1 should not be found in workspace1, as it is not current", internalConfigCacheService.isStorageURLInConfigurations(
                configurations, version1Id, false));

        configurations.remove(workspaceId);

        // workspace2 is created on snapshot1, so with the parent search on it reaches v1 and v6
        // from the snapshot as well as its own v5.
        configCacheService.createConfiguration(workspace2Id, snapshot1Id, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspace2Id, conceptId2, version5Id);
        configCacheService.createConfiguration(snapshotId2, workspace2Id, CONFIG_TYPE_SNAPSHOT);
        configurations.add(workspace2Id);
        assertTrue("Version1 not found in workspace2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id, true));
        assertTrue("Version5 not found in workspace2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version5Id, true));
        assertTrue("Version6 not found in workspace2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, true));
        configurations.remove(workspace2Id);

        // Now workspace2 overrides concept1 with v3, and workspace1 adds concept2 mapped to v4.
        // For workspace2 the expected answers are: v3 and v5 found; v1 and v6 not among its own
        // entries (false flag); v2 and v4 not found even with parents, because they reached
        // workspace1 after snapshot1 was taken.
        addSingleVersionToConfiguration(workspace2Id, conceptId1, version3Id);
        addSingleVersionToConfiguration(workspaceId, conceptId2, version4Id);
        configurations.add(workspace2Id);
        assertFalse("Version1 found in workspace2 without parents", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id,
                false));
        assertFalse("Version6 found in workspace2 without parents", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id,
                false));
        assertFalse("Version2 found in workspace2 when not in parent snapshot", internalConfigCacheService.isStorageURLInConfigurations(configurations,
                version2Id, true));
        assertFalse("Version4 found in workspace2 when not in parent snapshot", internalConfigCacheService.isStorageURLInConfigurations(configurations,
                version4Id, true));
        assertTrue("Version3 not found in workspace2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version3Id, false));
        assertTrue("Version5 not found in workspace2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version5Id, true));
        assertTrue("Version6 not found in workspace2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, true));
        configurations.remove(workspace2Id);

        // workspace1 now maps concept1 to v2, concept2 to v4 and concept3 to v6, so v1, replaced
        // earlier, is the only one of its versions that is not found.
        configurations.add(workspaceId);
        assertFalse("Version1 found in workspace1, but it is not current", internalConfigCacheService.isStorageURLInConfigurations(configurations,
                version1Id, false));
        assertTrue("Version2 not found in workspace1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version2Id, true));
        assertTrue("Version4 not found in workspace1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version4Id, true));
        assertTrue("Version6 not found in workspace1", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, true));
        configurations.remove(workspaceId);

        // snapshotId2 copied workspace2 when it was created: its own v5, and v1 and v6 through
        // snapshot1. v3 came later, and v2 and v4 never reached workspace2's chain, so all three
        // are absent.
        configurations.add(snapshotId2);
        assertTrue("Version5 not found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version5Id, false));
        assertTrue("Version1 not found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id, true));
        assertTrue("Version6 not found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, true));
        assertFalse("Version2 should not found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version2Id, true));
        assertFalse("Version3 should not be found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version3Id, true));
        assertFalse("Version4 should not be found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version4Id, true));

        configurations.remove(snapshotId2);

        // snapshot1 is unchanged since its creation: v1 and v6 are found with the narrow search
        // because they are its own copies, while v2 and v4 arrived in workspace1 only afterwards.
        configurations.add(snapshot1Id);
        assertTrue("Version1 not found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id, false));
        assertTrue("Version6 not found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, false));
        assertFalse("Version2 found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version2Id, false));
        assertFalse("Version4 found in snapshot2", internalConfigCacheService.isStorageURLInConfigurations(configurations, version4Id, false));

        configurations.remove(snapshot1Id);

        // The change set on workspace2 maps concept2 to v7. Its own entries hold only v7. With
        // parents it sees workspace2's current v3 and v6 (through snapshot1), but not v5, which
        // its own concept2 entry overrides, nor v1, which workspace2 replaced. v2 and v4 never
        // reach it.
        configCacheService.createConfiguration(changeSetId, workspace2Id, CONFIG_TYPE_CHANGE_SET);
        addSingleVersionToConfiguration(changeSetId, conceptId2, version7Id);
        configurations.add(changeSetId);
        assertTrue("Version7 not found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version7Id, false));
        assertTrue("Version3 not found in changeset with parents", internalConfigCacheService.isStorageURLInConfigurations(configurations, version3Id, true));
        assertTrue("Version6 not found in changeset with parents", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, true));
        assertFalse("Version3 should not be found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version3Id, false));
        assertFalse("Version6 should not be found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version6Id, false));
        assertFalse("Version1 should not be found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version1Id, true));
        assertFalse("Version5 should not be found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version5Id, true));
        assertFalse("Version2 should not be found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version2Id, true));
        assertFalse("Version4 should not be found in changeset", internalConfigCacheService.isStorageURLInConfigurations(configurations, version4Id, true));

        configurations.remove(changeSetId);

    }

    /**
     * W1 is the root, and four snapshots cut its history at four points. W2 grows from W1S1 and W3
     * from W1S2, each with two snapshots of its own. getVersionsInConfiguration returns one entry
     * per requested concept, null where none is visible, and resolves each concept first through
     * the configuration's own entries and then through its parent chain.
     */
    public void testGetVersionsInConfiguration() throws TeamRepositoryException {

        // Worksapces and snapshots.
        String W1 = getUniqueName("testGetVersionsInConfiguration_workspace1");
        String W1S1 = getUniqueName("testGetVersionsInConfiguration_W1S1");
        String W1S2 = getUniqueName("testGetVersionsInConfiguration_W1S2");
        String W1S3 = getUniqueName("testGetVersionsInConfiguration_W1S3");
        String W1S4 = getUniqueName("testGetVersionsInConfiguration_W1S4");

        String W2 = getUniqueName("testGetVersionsInConfiguration_workspace2");
        String W2S1 = getUniqueName("testGetVersionsInConfiguration_W2S1");
        String W2S2 = getUniqueName("testGetVersionsInConfiguration_W2S2");

        String W3 = getUniqueName("testGetVersionsInConfiguration_workspace3");
        String W3S1 = getUniqueName("testGetVersionsInConfiguration_W3S1");
        String W3S2 = getUniqueName("testGetVersionsInConfiguration_W3S2");

        // Concepts
        String concept1 = getUniqueName("testGetVersionsInConfiguration_concept1");
        String concept2 = getUniqueName("testGetVersionsInConfiguration_concept2");
        String concept3 = getUniqueName("testGetVersionsInConfiguration_concept3");
        String concept4 = getUniqueName("testGetVersionsInConfiguration_concept4");
        String concept5 = getUniqueName("testGetVersionsInConfiguration_concept5");

        // Versions
        String C1V1 = getUniqueName("testGetVersionsInConfiguration_concept1V1");
        String C1V2 = getUniqueName("testGetVersionsInConfiguration_concept1V2");

        String C2V1 = getUniqueName("testGetVersionsInConfiguration_concept2V1");
        String C2V2 = getUniqueName("testGetVersionsInConfiguration_concept2V2");
        String C2V3 = getUniqueName("testGetVersionsInConfiguration_concept2V3");

        String C3V1 = getUniqueName("testGetVersionsInConfiguration_concept3V1");
        String C3V2 = getUniqueName("testGetVersionsInConfiguration_concept3V2");
        String C3V3 = getUniqueName("testGetVersionsInConfiguration_concept3V3");

        String C4V1 = getUniqueName("testGetVersionsInConfiguration_concept4V1");
        String C4V2 = getUniqueName("testGetVersionsInConfiguration_concept4V2");

        String C5V1 = getUniqueName("testGetVersionsInConfiguration_concept5V1");
        String C5V2 = getUniqueName("testGetVersionsInConfiguration_concept5V2");

        // Workspace 1
        configCacheService.createConfiguration(W1, null, CONFIG_TYPE_WORKSPACE);

        // State captured by W1S1: concept1 mapped to C1V1 and concept2 mapped to C2V1.
        addSingleVersionToConfiguration(W1, concept1, C1V1);
        addSingleVersionToConfiguration(W1, concept2, C2V1);

        // Snapshot 1
        configCacheService.createConfiguration(W1S1, W1, CONFIG_TYPE_SNAPSHOT);

        // W1S2 captures W1S1's state plus concept3 mapped to C3V1 and concept4 mapped to C4V1.
        addSingleVersionToConfiguration(W1, concept3, C3V1);
        addSingleVersionToConfiguration(W1, concept4, C4V1);

        // Snapshot 2
        configCacheService.createConfiguration(W1S2, W1, CONFIG_TYPE_SNAPSHOT);

        // W1S3 sees concept1 moved to C1V2, concept3 moved to C3V2 and a first version C5V1 for
        // concept5, on top of the W1S2 state.
        addSingleVersionToConfiguration(W1, concept1, C1V2);
        addSingleVersionToConfiguration(W1, concept3, C3V2);
        addSingleVersionToConfiguration(W1, concept5, C5V1);

        // Snapshot 3
        configCacheService.createConfiguration(W1S3, W1, CONFIG_TYPE_SNAPSHOT);

        // W1S4 sees concept4 moved to C4V2 and concept3 moved to C3V3, so W1S4 holds C1V2, C2V1,
        // C3V3, C4V2 and C5V1.
        addSingleVersionToConfiguration(W1, concept4, C4V2);
        addSingleVersionToConfiguration(W1, concept3, C3V3);

        // Snapshot 4
        configCacheService.createConfiguration(W1S4, W1, CONFIG_TYPE_SNAPSHOT);

        // After W1S4, W1 ends on concept5 mapped to C5V2. Adding C4V2 again leaves concept4 where
        // it already was, so W1's final state is C1V2, C2V1, C3V3, C4V2 and C5V2.
        addSingleVersionToConfiguration(W1, concept4, C4V2);
        addSingleVersionToConfiguration(W1, concept5, C5V2);

        // Workspace 2
        configCacheService.createConfiguration(W2, W1S1, CONFIG_TYPE_WORKSPACE);

        // W2 grows from W1S1, so it inherits C1V1 and C2V1. It sets concept3 to C3V1 (the same
        // version W1 used, now as W2's own entry) and overrides concept2 with C2V2.
        addSingleVersionToConfiguration(W2, concept3, C3V1);
        addSingleVersionToConfiguration(W2, concept2, C2V2);

        // Snapshot 1
        configCacheService.createConfiguration(W2S1, W2, CONFIG_TYPE_SNAPSHOT);

        // After W2S1 is taken, W2 adds concept4 mapped to C4V1, concept5 mapped to C5V1, and moves
        // concept2 to C2V3; none of these reach W2S1.
        addSingleVersionToConfiguration(W2, concept4, C4V1);
        addSingleVersionToConfiguration(W2, concept5, C5V1);

        addSingleVersionToConfiguration(W2, concept2, C2V3);

        // Snapshot 2
        configCacheService.createConfiguration(W2S2, W2, CONFIG_TYPE_SNAPSHOT);

        // After W2S2, W2 moves concept4 to C4V2 and overrides the inherited concept1 with C1V2, so
        // W2 ends on C1V2, C2V3, C3V1, C4V2 and C5V1.
        addSingleVersionToConfiguration(W2, concept4, C4V2);
        addSingleVersionToConfiguration(W2, concept1, C1V2);

        // Workspace 3
        configCacheService.createConfiguration(W3, W1S2, CONFIG_TYPE_WORKSPACE);

        // W3 grows from W1S2 (C1V1, C2V1, C3V1, C4V1) and overrides concept1 with C1V2 and
        // concept4 with C4V2 before W3S1 is taken.
        addSingleVersionToConfiguration(W3, concept1, C1V2);
        addSingleVersionToConfiguration(W3, concept4, C4V2);

        // Snapshot 1
        configCacheService.createConfiguration(W3S1, W3, CONFIG_TYPE_SNAPSHOT);

        // After W3S1, W3 adds concept3 mapped to C3V2 and concept5 mapped to C5V1; W3S2 then
        // captures these, and W3 finally moves concept5 to C5V2.
        addSingleVersionToConfiguration(W3, concept3, C3V2);
        addSingleVersionToConfiguration(W3, concept5, C5V1);

        // Snapshot 2
        configCacheService.createConfiguration(W3S2, W3, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W3, concept5, C5V2);

        // Test cases

        List<String> conceptURIs = new ArrayList<String>(1);
        conceptURIs.add(concept1);
        conceptURIs.add(concept5);

        // W1's final state gives concept1 mapped to C1V2 and concept5 mapped to C5V2; only the two
        // requested concepts appear, so the size is exactly 2.
        Map<String, VersionAndStorage> result = configCacheService.getVersionsInConfiguration(W1, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 2);
        VersionAndStorage version1 = result.get(concept1);
        VersionAndStorage version2 = result.get(concept5);
        assertTrue("Result has valid values", version1 != null && version2 != null);
        assertEquals(C1V2, version1.version);
        assertEquals(C5V2, version2.version);

        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept5);
        conceptURIs.add(concept3);

        // W2 resolves concept1 to C1V2 and concept5 to C5V1 from its own late entries, and
        // concept3 to C3V1 from its own entry rather than from W1S1, which did not hold concept3
        // at all.
        result = configCacheService.getVersionsInConfiguration(W2, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 3);
        version1 = result.get(concept1);
        version2 = result.get(concept5);
        VersionAndStorage version3 = result.get(concept3);

        assertTrue("Result has valid values", version1 != null && version2 != null && version3 != null);
        assertEquals(C1V2, version1.version);
        assertEquals(C5V1, version2.version);
        assertEquals(C3V1, version3.version);

        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept2);

        // W3 resolves concept1 from its own entry (C1V2) and concept2 through its parent W1S2
        // (C2V1), so the result mixes own and inherited mappings.
        result = configCacheService.getVersionsInConfiguration(W3, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 2);
        version1 = result.get(concept1);
        version2 = result.get(concept2);

        assertTrue("Result has valid values", version1 != null && version2 != null);
        assertEquals(C1V2, version1.version);
        assertEquals(C2V1, version2.version);

        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept2);
        conceptURIs.add(concept3);
        conceptURIs.add(concept4);
        conceptURIs.add(concept5);

        // W3S1 holds C1V2 and C4V2 (W3's overrides) and C2V1 and C3V1 (from W1S2). concept5
        // reached W3 only after this snapshot, so its entry exists but is null, which is why the
        // size is 5.
        result = configCacheService.getVersionsInConfiguration(W3S1, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 5);
        version1 = result.get(concept1);
        version2 = result.get(concept2);
        version3 = result.get(concept3);
        VersionAndStorage version4 = result.get(concept4);
        VersionAndStorage version5 = result.get(concept5);

        assertTrue("Result has valid values", version1 != null && version2 != null && version3 != null && version4 != null && version5 == null);
        assertEquals(C1V2, version1.version);
        assertEquals(C2V1, version2.version);
        assertEquals(C3V1, version3.version);
        assertEquals(C4V2, version4.version);

        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept2);
        conceptURIs.add(concept3);
        conceptURIs.add(concept4);
        conceptURIs.add(concept5);

        // W2S1 holds C1V1 from W1S1, W2's own C2V2 and C3V1. concept4 and concept5 came to W2
        // after this snapshot, and W1S1 never had them, so both values are null while the size
        // stays 5.
        result = configCacheService.getVersionsInConfiguration(W2S1, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 5);
        version1 = result.get(concept1);
        version2 = result.get(concept2);
        version3 = result.get(concept3);
        version4 = result.get(concept4);
        version5 = result.get(concept5);

        assertTrue("Result has valid values", version1 != null && version2 != null && version3 != null && version4 == null && version5 == null);
        assertEquals(C1V1, version1.version);
        assertEquals(C2V2, version2.version);
        assertEquals(C3V1, version3.version);
    }

    /**
     * getNewMappingsSince returns, per concept, the mapping changes a configuration made after a
     * timestamp. An added or replaced mapping maps to its VersionAndStorage, and a removal maps to
     * null but still counts toward the size. Change sets start with no history, and immutable
     * configurations refuse the call.
     */
    public void testGetNewMappingsSince() throws TeamRepositoryException, InterruptedException {
        // Worksapces and snapshots.
        String W1 = getUniqueName("testGetNewMappingsSince_workspace1");
        String W1S1 = getUniqueName("testGetNewMappingsSince_snapshot1");
        String W1C1 = getUniqueName("testGetNewMappingsSince_changeset1");

        // Concepts
        String concept1 = getUniqueName("testGetNewMappingsSince_concept1");
        String concept2 = getUniqueName("testGetNewMappingsSince_concept2");

        // Versions
        String C1V1 = getUniqueName("testGetNewMappingsSince_concept1V1");
        String C1V2 = getUniqueName("testGetNewMappingsSince_concept1V2");

        String C2V1 = getUniqueName("testGetNewMappingsSince_concept2V1");
        String C2V2 = getUniqueName("testGetNewMappingsSince_concept2V2");

        // The one-second pause after firstTimestamp separates it clearly from the changes that
        // follow, so every later change has a later time than this reference point.
        long firstTimestamp = System.currentTimeMillis();
        Thread.sleep(1000);

        Map<String, VersionAndStorage> newMappings = null;

        configCacheService.createConfiguration(W1, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(W1, concept1, C1V1);

        newMappings = configCacheService.getNewMappingsSince(W1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V1, newMappings.get(concept1).version);

        // secondTimestamp falls between concept1's first add and concept2's add, so a query from
        // it sees only concept2, while a query from firstTimestamp sees both.
        long secondTimestamp = System.currentTimeMillis();
        addSingleVersionToConfiguration(W1, concept2, C2V1);

        newMappings = configCacheService.getNewMappingsSince(W1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V1, newMappings.get(concept1).version);
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).version);

        newMappings = configCacheService.getNewMappingsSince(W1, secondTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Version should not be found in mappings", null, newMappings.get(concept1));
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).version);

        // Replacing concept1 with C1V2 moves its change time past secondTimestamp, so from then on
        // it appears in both windows with the new version; only the latest change per concept is
        // reported.
        addSingleVersionToConfiguration(W1, concept1, C1V2);

        newMappings = configCacheService.getNewMappingsSince(W1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V2, newMappings.get(concept1).version);
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).version);

        newMappings = configCacheService.getNewMappingsSince(W1, secondTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V2, newMappings.get(concept1).version);
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).version);

        // Nothing changes after thirdTimestamp, so the result is empty, and get returns null for
        // both concepts simply because they are missing.
        long thirdTimestamp = System.currentTimeMillis();
        newMappings = configCacheService.getNewMappingsSince(W1, thirdTimestamp);
        assertEquals("Incorrect number of new mappings", 0, newMappings.size());
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept1));
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept2));

        ArrayList<String> removedConcepts = new ArrayList<String>(0);
        removedConcepts.add(concept1);

        // updateConfiguration is called directly with null additions. Removing concept1 leaves an
        // entry keyed by concept1 whose value is null, which is why the sizes stay at 2 and go up
        // to 1, instead of shrinking.
        configCacheService.updateConfiguration(W1, null, removedConcepts);

        newMappings = configCacheService.getNewMappingsSince(W1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept1));
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).version);

        newMappings = configCacheService.getNewMappingsSince(W1, thirdTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept1));

        // A new change set has no changes of its own, so even from firstTimestamp it reports 0;
        // the workspace's history is not counted for its children.
        configCacheService.createConfiguration(W1C1, W1, CONFIG_TYPE_CHANGE_SET);
        newMappings = configCacheService.getNewMappingsSince(W1C1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 0, newMappings.size());

        long fourthTimestamp = System.currentTimeMillis();
        // fourthTimestamp is taken just before the change set's first add, so the removal below is
        // the only change after it.
        addSingleVersionToConfiguration(W1C1, concept2, C2V2);
        newMappings = configCacheService.getNewMappingsSince(W1C1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", C2V2, newMappings.get(concept2).version);

        removedConcepts.clear();
        removedConcepts.add(concept2);
        // The removal of concept2 in the change set replaces its C2V2 entry with a null mapping,
        // and that null still counts as one new mapping.
        configCacheService.updateConfiguration(W1C1, null, removedConcepts);
        newMappings = configCacheService.getNewMappingsSince(W1C1, fourthTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept2));

        // Once the change set is made immutable, getNewMappingsSince throws; a snapshot, which is
        // immutable from creation, is refused the same way below.
        configCacheService.makeConfigurationImmutable(W1C1);
        try {
            configCacheService.getNewMappingsSince(W1C1, fourthTimestamp);
            fail("Should have failed calling getNewMappingsSince on immutable configuration");
        } catch (TeamRepositoryException e) {
        }

        // W1S1 is first created here, after all the changes, which shows the refusal comes from
        // the snapshot type and not from the time window.
        configCacheService.createConfiguration(W1S1, W1, CONFIG_TYPE_SNAPSHOT);
        try {
            configCacheService.getNewMappingsSince(W1S1, fourthTimestamp);
            fail("Should have failed calling getNewMappingsSince on immutable configuration");
        } catch (TeamRepositoryException e) {
        }

    }

    /**
     * Archiving is refused while any descendant, child or grandchild, is still unarchived, and an
     * archived configuration accepts no new children. So archiving must run from the leaves: in
     * the last tree the order workspace2, snapshot1, workspace1 succeeds after the top-down
     * attempts fail.
     */
    public void testArchiveWorkspaceAndSnapshot() throws TeamRepositoryException {
        String workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1a");
        String workspace2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace2");
        String snapshot1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot1");
        String snapshot2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot2");
        String conceptId = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_concpet");
        String version1 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version1");
        String version2 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version2");
        String version3 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version3");

        // Test that an archived workspace can't get new children
        configCacheService.createConfiguration(workspace1Id, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version1);
        assertFalse(configCacheService.isConfigurationArchived(workspace1Id));
        configCacheService.archiveConfiguration(workspace1Id);
        assertTrue(configCacheService.isConfigurationArchived(workspace1Id));
        try {
            // Refused because the parent is archived. Since the create fails, snapshot1Id stays
            // free and is used again below for a legal snapshot.
            configCacheService.createConfiguration(snapshot1Id, workspace1Id, CONFIG_TYPE_SNAPSHOT);
            fail("Should have failed to add child to archived configuration.");
        } catch (TeamRepositoryException e) {
        }

        // A new workspace replaces the archived one, because the archived workspace can no longer
        // take children.
        workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1b");
        configCacheService.createConfiguration(workspace1Id, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version1);
        configCacheService.createConfiguration(snapshot1Id, workspace1Id, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version2);
        configCacheService.createConfiguration(snapshot2Id, workspace1Id, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version3);

        // Try to archive the workspace, expecting failure
        try {
            // Two unarchived snapshots hang under workspace1, so archiving it must throw; the same
            // refusal is checked again after only one of them is archived.
            configCacheService.archiveConfiguration(workspace1Id);
            fail("Should have failed trying to archive configuration with unarchived children");
        } catch (TeamRepositoryException e) {
        }

        // Archive the first snapshot, and check that the workspace still cannot be archived
        configCacheService.archiveConfiguration(snapshot1Id);
        try {
            configCacheService.archiveConfiguration(workspace1Id);
            fail("Should have failed trying to archive configuration with unarchived children");
        } catch (TeamRepositoryException e) {
        }

        // Archive the second snapshot, after which the workspace can be archived
        configCacheService.archiveConfiguration(snapshot2Id);

        // The try turns an unexpected exception into a readable failure message: with both
        // snapshots archived, archiving the workspace must now succeed.
        try {
            configCacheService.archiveConfiguration(workspace1Id);
        } catch (TeamRepositoryException e) {
            fail("Should not have failed when archiving configuration with no unarchived children");
        }
        assertTrue(configCacheService.isConfigurationArchived(workspace1Id));

        workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1b");
        configCacheService.createConfiguration(workspace1Id, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version1);
        snapshot1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot1b");
        configCacheService.createConfiguration(snapshot1Id, workspace1Id, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version2);
        // workspace2 grows from snapshot1Id, which gives workspace1 a grandchild; the next checks
        // show that the rule applies across more than one level.
        configCacheService.createConfiguration(workspace2Id, snapshot1Id, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspace2Id, conceptId, version3);

        // Should not be able to archive workspace with a child, and child's child
        try {
            // workspace1's direct child snapshot1Id is unarchived and so is its grandchild
            // workspace2, so the refusal here does not depend on which of the two the check looks
            // at.
            configCacheService.archiveConfiguration(workspace1Id);
            fail("Should have failed trying to archive configuration with unarchived grandchildren");
        } catch (TeamRepositoryException e) {
        }

        try {
            // snapshot1Id has one unarchived child, workspace2, so it cannot be archived yet
            // either.
            configCacheService.archiveConfiguration(snapshot1Id);
            fail("Should have failed trying to archive configuration with unarchived child");
        } catch (TeamRepositoryException e) {
        }

        configCacheService.archiveConfiguration(workspace2Id);
        assertTrue(configCacheService.isConfigurationArchived(workspace2Id));
        configCacheService.archiveConfiguration(snapshot1Id);
        assertTrue(configCacheService.isConfigurationArchived(snapshot1Id));
        configCacheService.archiveConfiguration(workspace1Id);
        assertTrue(configCacheService.isConfigurationArchived(workspace1Id));
    }

    /**
     * A change set with no children can be archived and unarchived directly, and
     * isConfigurationArchived follows each step; the immutability rules for change sets play no
     * part here because this change set is never made immutable.
     */
    public void testArchiveUnarchiveChangeset() throws TeamRepositoryException {
        String workspaceId = getUniqueName("ConfigurationServiceTest_testUnarchiveChangeset_workspace");
        String changeSetId = getUniqueName("ConfigurationServiceTest_testUnarchiveChangeset_changeSet");
        String conceptAId = getUniqueName("ConfigurationServiceTest_testUnarchiveChangeset_conceptA");
        String versionA1Id = getUniqueName("ConfigurationServiceTest_testUnarchiveChangeset_versionA1");
        String versionA2Id = getUniqueName("ConfigurationServiceTest_testUnarchiveChangeset_versionA2");

        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspaceId, conceptAId, versionA1Id);

        configCacheService.createConfiguration(changeSetId, workspaceId, CONFIG_TYPE_CHANGE_SET);
        addSingleVersionToConfiguration(changeSetId, conceptAId, versionA2Id);

        assertFalse(configCacheService.isConfigurationArchived(changeSetId));

        // Archive the change set, then unarchive it again
        configCacheService.archiveConfiguration(changeSetId);
        assertTrue(configCacheService.isConfigurationArchived(changeSetId));

        configCacheService.unArchiveConfiguration(changeSetId);
        assertFalse(configCacheService.isConfigurationArchived(changeSetId));
    }

    /**
     * Builds the chain workspace1, snapshot1, workspace2, snapshot2 and archives it bottom-up, the
     * only order archiving allows. Unarchiving must then run top-down: any configuration whose
     * parent is still archived is refused, and the refused attempts leave all four flags set.
     */
    public void testUnArchiveWorkspaceAndSnapshot() throws TeamRepositoryException {
        String workspace1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace1a");
        String workspace2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace2");
        String snapshot1Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot1");
        String snapshot2Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_snapshot2");
        String conceptId = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_concpet");
        String version1 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version1");
        String version2 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version2");
        String version3 = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_version3");

        configCacheService.createConfiguration(workspace1Id, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version1);
        configCacheService.createConfiguration(snapshot1Id, workspace1Id, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(workspace1Id, conceptId, version2);
        configCacheService.createConfiguration(workspace2Id, snapshot1Id, CONFIG_TYPE_WORKSPACE);

        addSingleVersionToConfiguration(workspace2Id, conceptId, version1);
        configCacheService.createConfiguration(snapshot2Id, workspace2Id, CONFIG_TYPE_SNAPSHOT);
        addSingleVersionToConfiguration(workspace1Id, conceptId, version3);

        // Archive order runs from the leaf snapshot2 to the root workspace1, each one archived
        // only after everything below it is archived.
        configCacheService.archiveConfiguration(snapshot2Id);
        configCacheService.archiveConfiguration(workspace2Id);
        configCacheService.archiveConfiguration(snapshot1Id);
        configCacheService.archiveConfiguration(workspace1Id);

        // Try to unarchive configurations with archived parents
        try {
            // All three non-root configurations have an archived parent, so each unarchive attempt
            // must throw; the flag checks that follow confirm that a refused attempt leaves
            // nothing changed.
            configCacheService.unArchiveConfiguration(snapshot2Id);
            fail("Should have failed trying to unarchive snapshot2Id with archived parents");
        } catch (TeamRepositoryException e) {
        }

        try {
            configCacheService.unArchiveConfiguration(workspace2Id);
            fail("Should have failed trying to unarchive workspace2Id with archived parents");
        } catch (TeamRepositoryException e) {
        }

        try {
            configCacheService.unArchiveConfiguration(snapshot1Id);
            fail("Should have failed trying to unarchive snapshot1Id with archived parents");
        } catch (TeamRepositoryException e) {
        }

        assertTrue(configCacheService.isConfigurationArchived(workspace1Id));
        assertTrue(configCacheService.isConfigurationArchived(snapshot1Id));
        assertTrue(configCacheService.isConfigurationArchived(workspace2Id));
        assertTrue(configCacheService.isConfigurationArchived(snapshot2Id));

        // Unarchive from the top down,
        configCacheService.unArchiveConfiguration(workspace1Id);
        assertFalse(configCacheService.isConfigurationArchived(workspace1Id));

        configCacheService.unArchiveConfiguration(snapshot1Id);
        assertFalse(configCacheService.isConfigurationArchived(snapshot1Id));

        configCacheService.unArchiveConfiguration(workspace2Id);
        assertFalse(configCacheService.isConfigurationArchived(workspace2Id));

        configCacheService.unArchiveConfiguration(snapshot2Id);
        assertFalse(configCacheService.isConfigurationArchived(snapshot2Id));

        // workspace3 is a root workspace that is archived at once. Adding the now-unarchived
        // snapshot1Id as its dependency must still fail, because the target of addDependencies is
        // archived.
        String workspace3Id = getUniqueName("ConfigurationServiceTest_testArchiveWorkspace_workspace3");
        List<String> testDependencies = new LinkedList<String>();
        testDependencies.add(snapshot1Id);

        // Ensure that we cannot add dependencies to an archived workspace
        configCacheService.createConfiguration(workspace3Id, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.archiveConfiguration(workspace3Id);
        try {
            configCacheService.addDependencies(workspace3Id, testDependencies);
            fail("should have failed trying to archive a configuration with dependencies");
        } catch (TeamRepositoryException e) {
        }

        // Unknown ids give ItemNotFoundException from archive, unarchive and the archive-flag
        // lookup alike, so callers can tell a missing configuration apart from a refused one.
        try {
            configCacheService.archiveConfiguration(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
        try {
            configCacheService.unArchiveConfiguration(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
        try {
            configCacheService.isConfigurationArchived(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
    }

    /**
     * Rebuilds the same tree as the getVersionsInConfiguration test and checks it with
     * isStorageURLInConfigurations, one configuration at a time and with the parent search on.
     * Each block asserts which version of each concept is visible there and that earlier or later
     * versions are not.
     */
    public void testMultiLevelHierarchy() throws TeamRepositoryException {

        // Workspaces and snapshots.
        String W1 = getUniqueName("testMultiLevelHierarchy_workspace1");
        String W1S1 = getUniqueName("testMultiLevelHierarchy_W1S1");
        String W1S2 = getUniqueName("testMultiLevelHierarchy_W1S2");
        String W1S3 = getUniqueName("testMultiLevelHierarchy_W1S3");
        String W1S4 = getUniqueName("testMultiLevelHierarchy_W1S4");

        String W2 = getUniqueName("testMultiLevelHierarchy_workspace2");
        String W2S1 = getUniqueName("testMultiLevelHierarchy_W2S1");
        String W2S2 = getUniqueName("testMultiLevelHierarchy_W2S2");

        String W3 = getUniqueName("testMultiLevelHierarchy_workspace3");
        String W3S1 = getUniqueName("testMultiLevelHierarchy_W3S1");
        String W3S2 = getUniqueName("testMultiLevelHierarchy_W3S2");

        // Concepts
        String concept1 = getUniqueName("testMultiLevelHierarchy_concept1");
        String concept2 = getUniqueName("testMultiLevelHierarchy_concept2");
        String concept3 = getUniqueName("testMultiLevelHierarchy_concept3");
        String concept4 = getUniqueName("testMultiLevelHierarchy_concept4");
        String concept5 = getUniqueName("testMultiLevelHierarchy_concept5");

        // Versions
        String C1V1 = getUniqueName("testMultiLevelHierarchy_concept1V1");
        String C1V2 = getUniqueName("testMultiLevelHierarchy_concept1V2");

        String C2V1 = getUniqueName("testMultiLevelHierarchy_concept2V1");
        String C2V2 = getUniqueName("testMultiLevelHierarchy_concept2V2");
        String C2V3 = getUniqueName("testMultiLevelHierarchy_concept2V3");

        String C3V1 = getUniqueName("testMultiLevelHierarchy_concept3V1");
        String C3V2 = getUniqueName("testMultiLevelHierarchy_concept3V2");
        String C3V3 = getUniqueName("testMultiLevelHierarchy_concept3V3");

        String C4V1 = getUniqueName("testMultiLevelHierarchy_concept4V1");
        String C4V2 = getUniqueName("testMultiLevelHierarchy_concept4V2");

        String C5V1 = getUniqueName("testMultiLevelHierarchy_concept5V1");
        String C5V2 = getUniqueName("testMultiLevelHierarchy_concept5V2");

        // Workspace 1
        configCacheService.createConfiguration(W1, null, CONFIG_TYPE_WORKSPACE);

        addSingleVersionToConfiguration(W1, concept1, C1V1);
        addSingleVersionToConfiguration(W1, concept2, C2V1);

        // Snapshot 1
        configCacheService.createConfiguration(W1S1, W1, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W1, concept3, C3V1);
        addSingleVersionToConfiguration(W1, concept4, C4V1);

        // Snapshot 2
        configCacheService.createConfiguration(W1S2, W1, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W1, concept1, C1V2);
        addSingleVersionToConfiguration(W1, concept3, C3V2);
        addSingleVersionToConfiguration(W1, concept5, C5V1);

        // Snapshot 3
        configCacheService.createConfiguration(W1S3, W1, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W1, concept4, C4V2);
        addSingleVersionToConfiguration(W1, concept3, C3V3);

        // Snapshot 4
        configCacheService.createConfiguration(W1S4, W1, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W1, concept4, C4V2);
        addSingleVersionToConfiguration(W1, concept5, C5V2);

        // Workspace 2
        configCacheService.createConfiguration(W2, W1S1, CONFIG_TYPE_WORKSPACE);

        addSingleVersionToConfiguration(W2, concept3, C3V1);
        addSingleVersionToConfiguration(W2, concept2, C2V2);

        // Snapshot 1
        configCacheService.createConfiguration(W2S1, W2, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W2, concept4, C4V1);
        addSingleVersionToConfiguration(W2, concept5, C5V1);

        addSingleVersionToConfiguration(W2, concept2, C2V3);

        // Snapshot 2
        configCacheService.createConfiguration(W2S2, W2, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W2, concept4, C4V2);
        addSingleVersionToConfiguration(W2, concept1, C1V2);

        // Workspace 3
        configCacheService.createConfiguration(W3, W1S2, CONFIG_TYPE_WORKSPACE);

        addSingleVersionToConfiguration(W3, concept1, C1V2);
        addSingleVersionToConfiguration(W3, concept4, C4V2);

        // Snapshot 1
        configCacheService.createConfiguration(W3S1, W3, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W3, concept3, C3V2);
        addSingleVersionToConfiguration(W3, concept5, C5V1);

        // Snapshot 2
        configCacheService.createConfiguration(W3S2, W3, CONFIG_TYPE_SNAPSHOT);

        addSingleVersionToConfiguration(W3, concept5, C5V2);

        // Test cases

        List<String> configurations;

        // Snapshot 1 of workspace 1

        configurations = new ArrayList<String>(1);
        // W1S1 froze W1 at C1V1 and C2V1, so both are found in its own copy (false flag). Nothing
        // added to W1 later (C3V1, C1V2, C4V2, C5V2) is found, even with the parent search on.
        configurations.add(W1S1);

        assertTrue("C1V1 not found in W1S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, false));
        assertTrue("C2V1 not found in W1S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, false));

        assertFalse("C3V1 should not be found in W1S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertFalse("C1V2 should not be found in W1S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertFalse("C4V2 should not be found in W1S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertFalse("C5V2 should not be found in W1S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 2 of workspace 1

        configurations.clear();
        // W1S2 holds C1V1, C2V1, C3V1 and C4V1. The versions that W1 received after this snapshot
        // (C1V2, C4V2, C5V2) are absent.
        configurations.add(W1S2);

        assertTrue("C1V1 not found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertTrue("C2V1 not found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertTrue("C3V1 not found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertTrue("C4V1 not found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));

        assertFalse("C1V2 should not be found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertFalse("C4V2 should not be found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertFalse("C5V2 should not be found in W1S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 3 of workspace 1

        configurations.clear();
        // W1S3 holds C1V2, C2V1, C3V2, C4V1 and C5V1. C1V1 and C3V1 were replaced before it was
        // taken, and C5V2 came after.
        configurations.add(W1S3);

        assertTrue("C1V2 not found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertTrue("C2V1 not found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertTrue("C3V2 not found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertTrue("C4V1 not found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertTrue("C5V1 not found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V1, true));

        assertFalse("C1V1 should not be found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertFalse("C3V1 should not be found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertFalse("C5V2 should not be found in W1S3", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 4 of workspace 1

        configurations.clear();
        // W1S4 holds C1V2, C2V1, C3V3, C4V2 and C5V1. C3V2 and C4V1 were replaced before it, and
        // C5V2 came after.
        configurations.add(W1S4);

        assertTrue("C1V2 not found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertTrue("C2V1 not found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertTrue("C3V3 not found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V3, true));
        assertTrue("C4V2 not found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertTrue("C5V1 not found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V1, true));

        assertFalse("C1V1 should not be found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertFalse("C3V2 should not be found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertFalse("C4V1 should not be found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertFalse("C5V2 should not be found in W1S4", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 1 of workspace 2

        configurations.clear();
        // W2S1 holds C1V1 (from W1S1), C2V2 and C3V1. C2V1 is overridden by W2, C4V1 came to W2
        // after this snapshot, and C3V2 and C5V2 never reached W2's chain.
        configurations.add(W2S1);

        assertTrue("C1V1 not found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertTrue("C2V2 not found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V2, true));
        assertTrue("C3V1 not found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));

        assertFalse("C2V1 should not be found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertFalse("C3V2 should not be found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertFalse("C4V1 should not be found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertFalse("C5V2 should not be found in W2S1", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 2 of workspace 2

        configurations.clear();
        // W2S2 holds C1V1, C2V3, C3V1, C4V1 and C5V1. The overridden C2V2 and the later C4V2 are
        // absent, as are C3V2 and C5V2, which only W1 or W3 ever held.
        configurations.add(W2S2);

        assertTrue("C1V1 not found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertTrue("C2V3 not found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V3, true));
        assertTrue("C3V1 not found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertTrue("C4V1 not found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertTrue("C5V1 not found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V1, true));

        assertFalse("C2V2 should not be found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V2, true));
        assertFalse("C3V2 should not be found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertFalse("C4V2 should not be found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertFalse("C5V2 should not be found in W2S2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Workspace 2

        configurations.clear();
        // W2's final state is C1V2, C2V3, C3V1, C4V2 and C5V1; each replaced or foreign version
        // (C1V1, C2V2, C3V2, C4V1, C5V2) is absent.
        configurations.add(W2);

        assertTrue("C1V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertTrue("C2V3 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V3, true));
        assertTrue("C3V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertTrue("C4V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertTrue("C5V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V1, true));

        assertFalse("C1V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertFalse("C2V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V2, true));
        assertFalse("C3V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertFalse("C4V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertFalse("C5V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 1 of workspace 3

        configurations.clear();
        // W3S1 holds C1V2 and C4V2 (W3's own) and C2V1 and C3V1 (through W1S2). concept5 had no
        // version yet, so neither C5 version may appear.
        configurations.add(W3S1);

        assertTrue("C1V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertTrue("C2V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertTrue("C3V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertTrue("C4V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));

        assertFalse("C1V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertFalse("C2V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V2, true));
        assertFalse("C3V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertFalse("C4V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertFalse("C5V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Snapshot 2 of workspace 3

        configurations.clear();
        // W3S2 holds C1V2, C2V1, C3V2, C4V2 and C5V1. W3's own C3V2 hides the inherited C3V1.
        configurations.add(W3S2);

        assertTrue("C1V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertTrue("C2V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertTrue("C3V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertTrue("C4V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertTrue("C5V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V1, true));

        assertFalse("C1V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertFalse("C2V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V2, true));
        assertFalse("C3V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertFalse("C4V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertFalse("C5V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        // Workspace 3

        configurations.clear();
        // W3's final state matches W3S2 except that concept5 has moved to C5V2, so C5V1 is now
        // absent from the workspace while W3S2 still holds it.
        configurations.add(W3);

        assertTrue("C1V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V2, true));
        assertTrue("C2V1 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V1, true));
        assertTrue("C3V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V2, true));
        assertTrue("C4V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V2, true));
        assertTrue("C5V2 not found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V2, true));

        assertFalse("C1V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C1V1, true));
        assertFalse("C2V2 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C2V2, true));
        assertFalse("C3V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C3V1, true));
        assertFalse("C4V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C4V1, true));
        assertFalse("C5V1 should not be found in W2", internalConfigCacheService.isStorageURLInConfigurations(configurations, C5V1, true));

    }

    /**
     * Works on dependency lists rather than mappings. An empty list is refused; add and remove
     * affect only the named ids. A new snapshot copies its workspace's dependencies and keeps them
     * after the workspace drops them. A child workspace inherits its parent snapshot's
     * dependencies until it gets its own, which then replace the inherited set; removing its own
     * brings the inherited set back.
     */
    public void testDependencies() throws Exception {
        // Workspaces and snapshots.
        String W1 = getUniqueName("testDependencies_workspace1");
        String W2 = getUniqueName("testDependencies_workspace2");
        String W1S1 = getUniqueName("testDependencies_snapshot1");
        String W1S2 = getUniqueName("testDependencies_snapshot2");
        String W1S3 = getUniqueName("testDependencies_snapshot13");
        String W2S1 = getUniqueName("testDependencies_snapshot3");
        String W2S2 = getUniqueName("testDependencies_snapshot4");
        String archivedWorkspace = getUniqueName("testDependencies_archivedWorkspace");

        configCacheService.createConfiguration(W1, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(W1S1, W1, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(W1S2, W1, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(W2, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(W2S1, W2, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(W2S2, W2, CONFIG_TYPE_SNAPSHOT);

        List<String> dependencies = new LinkedList<String>();

        // Should not be able to add with empty list
        try {
            // The empty list is refused with IllegalArgumentException, an unchecked exception
            // distinct from the TeamRepositoryException used for state errors.
            configCacheService.addDependencies(W1, dependencies);
            fail("Should have thrown an exception with empty dependencies");
        } catch (IllegalArgumentException e) {
        }

        // Add simple dependency
        dependencies.add(W2S1);
        // After a single add, getDependencies on W1 reports W2S1; the later checks use contains
        // rather than exact size, so other entries are allowed.
        configCacheService.addDependencies(W1, dependencies);
        assertTrue(configCacheService.getDependencies(W1).contains(W2S1));

        // Add a second dependency, then remove it
        dependencies.remove(W2S1);
        // The shared list is edited between calls so that each call names exactly the ids meant
        // for it: here only W2S2, so the removal that follows leaves W2S1 in place.
        dependencies.add(W2S2);
        configCacheService.addDependencies(W1, dependencies);
        assertTrue(configCacheService.getDependencies(W1).contains(W2S2));
        // Removing W2S2 removes only that id; W2S1 is removed in its own step next.
        configCacheService.removeDependencies(W1, dependencies);
        assertFalse(configCacheService.getDependencies(W1).contains(W2S2));

        // Remove the first dependency
        dependencies.remove(W2S2);
        dependencies.add(W2S1);
        configCacheService.removeDependencies(W1, dependencies);
        assertFalse(configCacheService.getDependencies(W1).contains(W2S1));

        // Add both at once
        dependencies.add(W2S2);
        // Both ids in one call: a single addDependencies accepts several entries.
        configCacheService.addDependencies(W1, dependencies);
        assertTrue(configCacheService.getDependencies(W1).contains(W2S1));
        assertTrue(configCacheService.getDependencies(W1).contains(W2S2));

        // Create snapshot and check that the dependencies cascade
        configCacheService.createConfiguration(W1S3, W1, CONFIG_TYPE_SNAPSHOT);
        // W1S3 is taken while W1 depends on W2S1 and W2S2, so it copies both.
        assertTrue(configCacheService.getDependencies(W1S3).contains(W2S1));
        assertTrue(configCacheService.getDependencies(W1S3).contains(W2S2));

        // Remove, and check that the snapshot keeps its dependencies
        configCacheService.removeDependencies(W1, dependencies);
        // W1 drops both dependencies, but W1S3 keeps its copies, just as snapshots keep their
        // mappings.
        assertFalse(configCacheService.getDependencies(W1).contains(W2S1));
        assertFalse(configCacheService.getDependencies(W1).contains(W2S2));
        assertTrue(configCacheService.getDependencies(W1S3).contains(W2S1));
        assertTrue(configCacheService.getDependencies(W1S3).contains(W2S2));

        dependencies.remove(W2S1);
        dependencies.remove(W2S2);

        // Create child workspace and check that dependencies cascade
        String W3 = getUniqueName("testDependencies_workspace3");
        // W3 grows from W1S3 and has no dependencies of its own yet, so it reports the two it
        // inherits from the snapshot.
        configCacheService.createConfiguration(W3, W1S3, CONFIG_TYPE_WORKSPACE);
        assertTrue(configCacheService.getDependencies(W3).contains(W2S1));
        assertTrue(configCacheService.getDependencies(W3).contains(W2S2));

        // Add snapshot, and workspace dependency
        String W2S3 = getUniqueName("testDependencies_snapshot23");
        // W2S3 is a fresh snapshot of W2 that becomes W3's own dependency, so the inherited and
        // the own dependency sets can be told apart.
        configCacheService.createConfiguration(W2S3, W2, CONFIG_TYPE_SNAPSHOT);
        dependencies.add(W2S3);
        configCacheService.addDependencies(W3, dependencies);

        // Workspace should only depend on new snapshot
        assertFalse(configCacheService.getDependencies(W3).contains(W2S1));
        // Once W3 has any dependency of its own, the inherited ones are no longer reported: its
        // own set replaces the inherited set instead of being merged with it.
        assertFalse(configCacheService.getDependencies(W3).contains(W2S2));
        assertTrue(configCacheService.getDependencies(W3).contains(W2S3));

        // Snapshot should only depend on new snapshot
        String W3S1 = getUniqueName("testDependencies_snapshot31");
        // W3S1 copies W3's effective set, which is only W2S3.
        configCacheService.createConfiguration(W3S1, W3, CONFIG_TYPE_SNAPSHOT);
        assertFalse(configCacheService.getDependencies(W3S1).contains(W2S1));
        assertFalse(configCacheService.getDependencies(W3S1).contains(W2S2));
        assertTrue(configCacheService.getDependencies(W3S1).contains(W2S3));

        // Remove new dependency
        configCacheService.removeDependencies(W3, dependencies);

        // Workspace should only depend on old snapshots
        assertTrue(configCacheService.getDependencies(W3).contains(W2S1));
        // Removing W3's only own dependency brings back the set inherited from W1S3, so
        // inheritance is recomputed and not lost.
        assertTrue(configCacheService.getDependencies(W3).contains(W2S2));
        assertFalse(configCacheService.getDependencies(W3).contains(W2S3));

        String W3S2 = getUniqueName("testDependencies_snapshot32");
        // W3S2 copies the restored inherited set, W2S1 and W2S2, without W2S3.
        configCacheService.createConfiguration(W3S2, W3, CONFIG_TYPE_SNAPSHOT);
        assertTrue(configCacheService.getDependencies(W3S2).contains(W2S1));
        assertTrue(configCacheService.getDependencies(W3S2).contains(W2S2));
        assertFalse(configCacheService.getDependencies(W3S2).contains(W2S3));

        dependencies.remove(W2S3);

        String W4 = getUniqueName("testDependencies_workspace4");
        String W5 = getUniqueName("testDependencies_workspace5");
        String W5S1 = getUniqueName("testDependencies_snapshot51");
        configCacheService.createConfiguration(W4, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(W5, null, CONFIG_TYPE_WORKSPACE);

        dependencies.add(W3S2);
        // W5 is a new root workspace that depends on W3S2; the list is emptied again right after
        // the call so it does not carry W3S2 into later steps.
        configCacheService.addDependencies(W5, dependencies);
        dependencies.remove(W3S2);
        configCacheService.createConfiguration(W5S1, W5, CONFIG_TYPE_SNAPSHOT);
        // W5S1 reports W3S2 and also W2S1 and W2S2, which are W3S2's own dependencies, so
        // getDependencies follows dependencies through more than one level.
        assertTrue(configCacheService.getDependencies(W5S1).contains(W3S2));
        assertTrue(configCacheService.getDependencies(W5S1).contains(W2S1));
        assertTrue(configCacheService.getDependencies(W5S1).contains(W2S2));

        dependencies.add(W2S1);

        configCacheService.createConfiguration(archivedWorkspace, null, CONFIG_TYPE_WORKSPACE);
        // This workspace is archived straight after creation to show the refusal that follows.
        configCacheService.archiveConfiguration(archivedWorkspace);

        // Should not be able to add dependencies to an archived configuration
        try {
            // Adding dependencies to an archived configuration must fail even though the
            // dependency itself, W2S1, is a live snapshot.
            configCacheService.addDependencies(archivedWorkspace, dependencies);
            fail("Should have failed trying to add a dependency to an archived configuration");
        } catch (TeamRepositoryException e) {
        }

        dependencies.remove(W2S1);

        // As in other tests, the archive-flag lookup gives ItemNotFoundException for an id that
        // was never created.
        try {
            configCacheService.isConfigurationArchived(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
    }

    /**
     * Tests that versions from a snapshot dependency are found in a workspace, until the workspace overrides them or the
     * dependency is removed
     */
    public void testDependencySearches() throws Exception {
        // Workspaces and snapshots.
        String W1 = getUniqueName("testDependencySearches_workspace1");
        // testWorkspace starts empty and unrelated to W1. Attaching W1S1 as a dependency makes V1
        // and V2 visible even with the parent search off, so dependency mappings count toward the
        // workspace's own answer. A local mapping for C1 then hides V1, and removing the
        // dependency leaves only the local V3.
        String W1S1 = getUniqueName("testDependencySearches_snapshot1");

        // Concepts
        String C1 = getUniqueName("testDependencySearches_concept1");
        String C2 = getUniqueName("testDependencySearches_concept2");

        // Versions
        String V1 = getUniqueName("testDependencySearches_version1"); // Added to W1
        String V2 = getUniqueName("testDependencySearches_version2"); // Added to W1
        String V3 = getUniqueName("testDependencySearches_version3"); // Added to testWorkspace

        String testWorkspace = getUniqueName("testDependencySearches_testWorkspace");

        // testWorkspace is a root workspace with no mappings, so before the dependency is attached
        // every check on it must come back empty.
        configCacheService.createConfiguration(testWorkspace, null, CONFIG_TYPE_WORKSPACE);

        configCacheService.createConfiguration(W1, null, CONFIG_TYPE_WORKSPACE);
        addSingleVersionToConfiguration(W1, C1, V1);
        addSingleVersionToConfiguration(W1, C2, V2);
        configCacheService.createConfiguration(W1S1, W1, CONFIG_TYPE_SNAPSHOT);

        List<String> configurations = new ArrayList<String>(1);
        configurations.add(testWorkspace);

        // Before the dependency exists the workspace references neither URL, and
        // getVersionsInConfiguration returns null for both requested concepts.
        assertFalse(internalConfigCacheService.isStorageURLInConfigurations(configurations, V1, false));
        assertFalse(internalConfigCacheService.isStorageURLInConfigurations(configurations, V2, false));
        List<String> conceptURIs = new ArrayList<String>(2);
        conceptURIs.add(C1);
        conceptURIs.add(C2);
        Map<String, VersionAndStorage> versionsInConfiguration = configCacheService.getVersionsInConfiguration(testWorkspace, conceptURIs);
        assertEquals(null, versionsInConfiguration.get(C1));
        assertEquals(null, versionsInConfiguration.get(C2));

        List<String> addedDependencies = new ArrayList<String>(1);
        addedDependencies.add(W1S1);
        configCacheService.addDependencies(testWorkspace, addedDependencies);

        // With W1S1 attached, both V1 and V2 are found with the narrow search (false), and both
        // concepts resolve to W1's versions.
        assertTrue(internalConfigCacheService.isStorageURLInConfigurations(configurations, V1, false));
        assertTrue(internalConfigCacheService.isStorageURLInConfigurations(configurations, V2, false));
        versionsInConfiguration = configCacheService.getVersionsInConfiguration(testWorkspace, conceptURIs);
        assertTrue(versionsInConfiguration.containsKey(C1));
        assertTrue(versionsInConfiguration.get(C1).version.equals(V1));
        assertTrue(versionsInConfiguration.containsKey(C2));
        assertTrue(versionsInConfiguration.get(C2).version.equals(V2));

        addSingleVersionToConfiguration(testWorkspace, C1, V3);

        // The local V3 for C1 overrides the dependency's V1, so V1 is no longer referenced by the
        // workspace while V2 still is.
        assertFalse(internalConfigCacheService.isStorageURLInConfigurations(configurations, V1, false));
        assertTrue(internalConfigCacheService.isStorageURLInConfigurations(configurations, V2, false));
        versionsInConfiguration = configCacheService.getVersionsInConfiguration(testWorkspace, conceptURIs);
        assertTrue(versionsInConfiguration.containsKey(C1));
        assertTrue(versionsInConfiguration.get(C1).version.equals(V3));
        assertTrue(versionsInConfiguration.containsKey(C2));
        assertTrue(versionsInConfiguration.get(C2).version.equals(V2));

        configCacheService.removeDependencies(testWorkspace, addedDependencies);

        // Without the dependency only the workspace's own V3 remains; V2, which came only from the
        // dependency, is gone.
        assertFalse(internalConfigCacheService.isStorageURLInConfigurations(configurations, V1, false));
        assertFalse(internalConfigCacheService.isStorageURLInConfigurations(configurations, V2, false));
        assertTrue(internalConfigCacheService.isStorageURLInConfigurations(configurations, V3, false));

        // C1 still resolves to the local V3 and C2 to null, matching the storage-URL checks above.
        versionsInConfiguration = configCacheService.getVersionsInConfiguration(testWorkspace, conceptURIs);
        assertTrue(versionsInConfiguration.containsKey(C1));
        assertEquals(V3, versionsInConfiguration.get(C1).version);
        assertEquals(null, versionsInConfiguration.get(C2));

    }

    public void testGetChildren() throws TeamRepositoryException {
        // getChildren returns direct children only, and when its boolean is true it leaves out
        // archived children. Tree: base workspace, base snapshot, two leaf workspaces, and a
        // change set under the first leaf. Before any archiving both flag values agree; a change
        // set is refused as an argument; after leafWorkspaceId2 is archived only the true call
        // drops it.
        String baseWorkspaceId = getUniqueName("ConfigurationServiceTest_testGetParent_baseWorkspace");
        String baseSnapshotId = getUniqueName("ConfigurationServiceTest_testGetParent_baseSnapshot");
        String leafWorkspaceId1 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace1");
        String leafWorkspaceId2 = getUniqueName("ConfigurationServiceTest_testGetParent_leafWorkspace2");
        String leafChangesetId = getUniqueName("ConfigurationServiceTest_testGetParent_leafChangeset");
        configCacheService.createConfiguration(baseWorkspaceId, null, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(baseSnapshotId, baseWorkspaceId, CONFIG_TYPE_SNAPSHOT);
        configCacheService.createConfiguration(leafWorkspaceId1, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(leafWorkspaceId2, baseSnapshotId, CONFIG_TYPE_WORKSPACE);
        configCacheService.createConfiguration(leafChangesetId, leafWorkspaceId1, CONFIG_TYPE_CHANGE_SET);

        // Only direct children are listed: the base workspace returns 1, its snapshot, and not the
        // leaves further down.
        Collection<String> children = configCacheService.getChildren(baseWorkspaceId, true);
        assertTrue(children != null && children.size() == 1 && children.contains(baseSnapshotId));
        children = configCacheService.getChildren(baseWorkspaceId, false);
        assertTrue(children != null && children.size() == 1 && children.contains(baseSnapshotId));

        // A snapshot can have several workspace children; both leaves are reported, so the result
        // is a collection and not a single parent link turned around.
        children = configCacheService.getChildren(baseSnapshotId, true);
        assertTrue(children != null && children.size() == 2 && children.contains(leafWorkspaceId1) && children.contains(leafWorkspaceId2));
        children = configCacheService.getChildren(baseSnapshotId, false);
        assertTrue(children != null && children.size() == 2 && children.contains(leafWorkspaceId1) && children.contains(leafWorkspaceId2));

        // A workspace's children include its change set, so change sets are counted as children
        // even though they cannot be asked for children themselves.
        children = configCacheService.getChildren(leafWorkspaceId1, false);
        assertTrue(children != null && children.size() == 1 && children.contains(leafChangesetId));
        children = configCacheService.getChildren(leafWorkspaceId1, true);
        assertTrue(children != null && children.size() == 1 && children.contains(leafChangesetId));

        // A workspace without children should return an empty collection
        children = configCacheService.getChildren(leafWorkspaceId2, true);
        // A configuration with no children gives an empty collection rather than null.
        assertTrue(children != null && children.isEmpty());

        // Should throw an error when using getChildren on an unsupported configuration type
        try {
            // Passing a change set is refused with a TeamRepositoryException, so callers walking a
            // tree must stop at change sets.
            children = configCacheService.getChildren(leafChangesetId, true);
            fail("Should have failed since changeset is not supported");
        } catch (TeamRepositoryException e) {
        }

        configCacheService.archiveConfiguration(leafWorkspaceId2);

        // Should still be able to get archived children here
        children = configCacheService.getChildren(baseSnapshotId, false);
        // With false, archived children are still listed, so the size stays at 2 after archiving.
        assertTrue(children != null && children.size() == 2 && children.contains(leafWorkspaceId1) && children.contains(leafWorkspaceId2));

        // Shouldn't be able to get archived children here
        children = configCacheService.getChildren(baseSnapshotId, true);
        // With true, the archived leafWorkspaceId2 is left out and only leafWorkspaceId1 remains.
        assertTrue(children != null && children.size() == 1 && children.contains(leafWorkspaceId1));
    }

    /**
     * Three marking calls are each refused outside migration mode and run inside it, bracketed by
     * setMigrationMode and disableMigrationMode. The workspace holds A1, A2 and A3 in turn for one
     * concept, so A3 is current, and every query window starts before the first add.
     */
    public void testMarkAsUnreferenced() throws TeamRepositoryException {
        String workspaceId = getUniqueName("testSetUnReferencedFlag_workspace");
        String conceptAId = getUniqueName("testSetUnReferencedFlag_conceptA");
        String versionA1Id = getUniqueName("testSetUnReferencedFlag_versionA1");
        String versionA2Id = getUniqueName("testSetUnReferencedFlag_versionA2");
        String versionA3Id = getUniqueName("testSetUnReferencedFlag_versionA3");
        String versionA4Id = getUniqueName("testSetUnReferencedFlag_versionA4");
        configCacheService.createConfiguration(workspaceId, null, CONFIG_TYPE_WORKSPACE);
        // startTime is taken after the workspace is created and before the first add, so all
        // versions added below fall inside every query window.
        long startTime = System.currentTimeMillis();
        addSingleVersionToConfiguration(workspaceId, conceptAId, versionA1Id);
        addSingleVersionToConfiguration(workspaceId, conceptAId, versionA2Id);
        addSingleVersionToConfiguration(workspaceId, conceptAId, versionA3Id);

        // Throw exception when server is not in migration mode
        try {
            // Outside migration mode the call must throw; the same call inside the mode then marks
            // the non-current versions.
            configCacheService.markNonCurrentVersionsAsUnReferenced(workspaceId);
            fail("Should have failed since server is not in migration mode");
        } catch (TeamRepositoryException e) {
        }
        setMigrationMode();
        // Non-current here means A1 and A2, the two versions replaced by later adds. A3, the
        // current one, is left alone.
        configCacheService.markNonCurrentVersionsAsUnReferenced(workspaceId);
        disableMigrationMode();

        IDataQueryResult result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, System.currentTimeMillis());
        List<String> storageURLs = drainResult(result);
        assertEquals(2, storageURLs.size());
        assertTrue(storageURLs.contains(versionA2Id) && storageURLs.contains(versionA1Id));

        try {
            // markAllVersionsAsUnReferenced also includes the current A3, so the query count rises
            // from 2 to 3.
            configCacheService.markAllVersionsAsUnReferenced(workspaceId);
            fail("Should have failed since server is not in migration mode");
        } catch (TeamRepositoryException e) {
        }
        setMigrationMode();
        configCacheService.markAllVersionsAsUnReferenced(workspaceId);
        disableMigrationMode();

        result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, System.currentTimeMillis());
        storageURLs = drainResult(result);
        assertEquals(3, storageURLs.size());
        assertTrue(storageURLs.contains(versionA2Id) && storageURLs.contains(versionA1Id) && storageURLs.contains(versionA3Id));

        try {
            // After setUnReferencedFlag with scope allVersions and true, the query returns 0, so
            // with these arguments all three versions leave the unreferenced result; this call
            // obeys the same migration-mode rule as the public ones.
            internalConfigCacheService.setUnReferencedFlag(
                    workspaceId,
                    VVCConfigurationCacheService.UnReferencedActionScope.allVersions, true);
            fail("Should have failed since server is not in migration mode");
        } catch (TeamRepositoryException e) {
        }
        setMigrationMode();
        internalConfigCacheService.setUnReferencedFlag(workspaceId,
                VVCConfigurationCacheService.UnReferencedActionScope.allVersions, true);
        disableMigrationMode();

        result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, System.currentTimeMillis());
        storageURLs = drainResult(result);
        assertEquals(0, storageURLs.size());

        // Pick up new version A4
        addSingleVersionToConfiguration(workspaceId, conceptAId, versionA4Id);
        // A4 is added outside migration mode before the specified marking. The result below counts
        // only the two versions named in the list, A1 and A2; A3, replaced by A4, is not among
        // them here.
        ArrayList<String> versions = new ArrayList<String>();
        versions.add(versionA1Id);
        versions.add(versionA2Id);

        try {
            // The specified-version call follows the same rule: refused outside migration mode,
            // accepted inside it.
            configCacheService.markSpecifiedVersionsAsUnReferenced(workspaceId, versions);
            fail("Should have failed since server is not in migration mode");
        } catch (TeamRepositoryException e) {
        }
        setMigrationMode();
        configCacheService.markSpecifiedVersionsAsUnReferenced(workspaceId, versions);
        disableMigrationMode();

        // versions A1 and A2 should be unreferenced now.
        result = internalConfigCacheService.getUnreferencedStorageURLsSince(startTime, System.currentTimeMillis());
        // Only the listed A1 and A2 are reported, so markSpecifiedVersionsAsUnReferenced touches
        // exactly the versions it is given and nothing else.
        storageURLs = drainResult(result);
        assertEquals(2, storageURLs.size());
        assertTrue(storageURLs.contains(versionA2Id) && storageURLs.contains(versionA1Id));

        // Migration mode is switched on before the unknown-id calls, so each ItemNotFoundException
        // comes from the missing configuration and not from the mode check, which would otherwise
        // fail first with a different error.
        setMigrationMode();
        try {
            configCacheService.markAllVersionsAsUnReferenced(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
        try {
            configCacheService.markNonCurrentVersionsAsUnReferenced(UUID.generate().getUuidValue());
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
        try {
            configCacheService.markSpecifiedVersionsAsUnReferenced(UUID.generate().getUuidValue(), versions);
            fail("Should have thrown an INF Exception");
        } catch (ItemNotFoundException e) {
        }
        disableMigrationMode();
    }

}
