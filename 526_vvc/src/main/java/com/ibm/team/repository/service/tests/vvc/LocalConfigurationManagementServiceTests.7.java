/*
 * Integration tests for the local configuration management service: change set dependencies,
 * change set lifecycle states, previous-version chains, stream queries and baseline immutability.
 * Each test creates its own component and root stream under names from getUniqueName, so runs do
 * not collide. Each then drives the public configService and the internalConfigService, both
 * inherited from AbstractVVCServiceTest, and checks every step with assertions. Tests that commit
 * change sets first call setTasksinJunitMode(true) and call
 * waitForChangeSetDependenciesToBeCalculated after each commit before reading dependencies or
 * committed versions. They switch the mode back off as their last step.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.VersionInfoInternal;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSet;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetState;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Version;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.ImmutableConfigurationException;
import com.ibm.team.repository.service.vvc.VersionInfo;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Test methods are public void methods named test..., with assertTrue, assertEquals and fail
 * inherited through the base class rather than imported.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    /**
     * Commits two change sets on one stream. The first adds foo and bar, and no earlier change set
     * exists, so its dependency collection must be empty. The second changes foo again and adds
     * baz, and that overlap on foo is what should tie it to the first.
     */
    public void testExplicitChangeSetDependencies() throws Exception
    {
        // Set before any commit so the dependency waits below can be used, and reset at the end of
        // the method.
        setTasksinJunitMode(true);
        
        String componentName = getUniqueName(getName() + "_component");
        String componentId = this.configService.createComponent(componentName, componentName, null);
        String stream1Name = getUniqueName(getName() + "_stream1");
        String stream1Id = this.configService.createRootStream(componentId, stream1Name, "");
        
        String change1Title = getUniqueName(getName() + "_change1");
        // The change set id returned here also serves as the configuration id passed to
        // updateConfiguration and commitChangeSet.
        String change1Id = this.configService.createChangeSet(stream1Id, change1Title, change1Title);
        
        // Keys are concept ids; each VersionInfo pairs a version string with a second string, e.g.
        // foo maps to ("foov1", "foos1").
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>();
        
        String foo = "foo";
        String fooV1 = "foov1";
        String fooS1 = "foos1";        
        IVersionInfo foo1 = new VersionInfo(fooV1, fooS1);
        addedVersions.put(foo, foo1);
        
        String bar = "bar";
        String barV1 = "barv1";
        String barS1 = "bars1";
        IVersionInfo bar1 = new VersionInfo(barV1, barS1);
        addedVersions.put(bar, bar1);
        
        // Only added versions are given; the title, removed-versions and last arguments are null.
        this.configService.updateConfiguration(change1Id, null, addedVersions, null, null);
        
        this.configService.commitChangeSet(change1Id);
        
        // Dependencies are read only after this wait; querying straight after commitChangeSet
        // could see them before calculation finishes.
        waitForChangeSetDependenciesToBeCalculated(Collections.singletonList(change1Id));
        
        Map<String, Collection<ChangeSet>> changeSetInfo = this.internalConfigService
                .getAllChangeSetDependencies(Collections.singletonList(change1Id), true);
        
        // The result is keyed by the queried change set id, so asking for one id must give exactly
        // one entry under change1Id.
        assertTrue(changeSetInfo != null && changeSetInfo.isEmpty() == false 
                && changeSetInfo.size() == 1  && changeSetInfo.containsKey(change1Id));
        
        Collection<ChangeSet> dependencies = changeSetInfo.get(change1Id);
        // Empty because nothing committed before change1 touched foo or bar.
        assertTrue(dependencies.isEmpty());        

        // make another changeset to create a changeset dependency
        String change2Title = getUniqueName(getName() + "_change2");
        String change2Id = this.configService.createChangeSet(stream1Id, change2Title, change2Title);
        
        // Cleared so bar is not submitted again; change2 carries only foo at foov2 and the new
        // baz.
        addedVersions.clear();
        String fooV2 = "foov2";
        String fooS2 = "foos2";        
        IVersionInfo foo2 = new VersionInfo(fooV2, fooS2);
        addedVersions.put(foo, foo2);
        
        String baz = "baz";
        String bazV1 = "bazv1";
        String bazS1 = "bazs1";
        IVersionInfo baz2 = new VersionInfo(bazV1, bazS1);
        addedVersions.put(baz, baz2);
        this.configService.updateConfiguration(change2Id, null, addedVersions, null, null);
        this.configService.commitChangeSet(change2Id);
        
        waitForChangeSetDependenciesToBeCalculated(Collections.singletonList(change2Id));
        
        changeSetInfo = this.internalConfigService.getAllChangeSetDependencies(Collections.singletonList(change2Id), true);
        
        assertTrue(changeSetInfo != null && changeSetInfo.isEmpty() == false 
                && changeSetInfo.size() == 1 && changeSetInfo.containsKey(change2Id));
        // validate is given change2Id as the key and change1Id as the expected dependency, which
        // the shared foo concept should produce.
        assertTrue(validate(changeSetInfo, change2Id, change1Id));        
        
        setTasksinJunitMode(false);      
        
    }
    
    /**
     * Commits C1V1 straight to the stream, then takes a second change set through OPEN, COMPLETED
     * and COMMITTED. It checks that with these flags its versions are reported only after commit,
     * that it depends on the first change set, and that its configuration can no longer be read
     * afterwards while the stream shows C1V2.
     */
    public void testExplicitChangeSetDependencyAndVersions() throws TeamRepositoryException {
        setTasksinJunitMode(true);

        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = this.configService.createComponent(rootComponentName, rootComponentName, null);
        String rootStreamName = getUniqueName(getName() + "_rootStream");
        String rootStream = this.configService.createRootStream(rootComponent, rootStreamName, "");        

        String concept1 = "C1";
        String c1VTitle = "C1S1";
        VersionInfoInternal concept1Info = new VersionInfoInternal("C1V1", c1VTitle);
        Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
        addedVersions.put(concept1, concept1Info);
        
        // Updating a stream directly returns the id of a change set created for that update, which
        // is waited on like an explicit commit.
        String changeSetId = this.internalConfigService.internalUpdateConfiguration(rootStream, addedVersions, null, null, "Adding C1V1");
        ArrayList<String> changeSetIds = new ArrayList<String>(1);
        changeSetIds.add(changeSetId);
        waitForChangeSetDependenciesToBeCalculated(changeSetIds);

        String changeSet2 = this.configService.createChangeSet(rootStream, "ChangeSet2", "ChangeSet2");
        ChangeSet internalChangeSet2 = this.internalConfigService.getInternalChangeSet(changeSet2);
        // A freshly created change set starts in the OPEN state.
        assertTrue(internalChangeSet2 != null && internalChangeSet2.getState().equals(ChangeSetState.OPEN_LITERAL));
        
        Configuration changeSetConfigurationId = this.internalConfigService.getConfiguration(changeSet2);
        // The change set has its own Configuration, and that configuration's id equals the change
        // set id.
        assertTrue (changeSetConfigurationId != null && changeSetConfigurationId.getId().equals(changeSet2));
        
        changeSetIds.clear();
        changeSetIds.add(changeSet2);
        // Nothing has been added to the change set yet, so the mapping must be empty.
        Map<String, VersionInfoInternal> mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
        assertTrue(mappings != null && mappings.size() == 0);

        String itemId;
        concept1Info = new VersionInfoInternal("C1V2", "C1S2");
        addedVersions.clear();
        addedVersions.put(concept1, concept1Info);
        // Updating through the change set's configuration returns the change set id itself, unlike
        // the stream update above, which returned a new id. The title still reads "Adding C1V1"
        // although C1V2 is added.
        itemId = this.internalConfigService.internalUpdateConfiguration(changeSetConfigurationId.getId(), addedVersions, null, null, "Adding C1V1");

        assertTrue(itemId != null && itemId.equals(changeSet2));
        
        // Completion moves the state to COMPLETED, yet the same query still returns no versions,
        // so completing alone does not make them visible here.
        this.configService.completeChangeSet(changeSet2);
        internalChangeSet2 = this.internalConfigService.getInternalChangeSet(changeSet2);
        assertTrue(internalChangeSet2 != null && internalChangeSet2.getState().equals(ChangeSetState.COMPLETED_LITERAL));
        mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
        assertTrue(mappings != null && mappings.size() == 0);

        // Commit and wait in this order; the state check and dependency query below rely on both.
        this.configService.commitChangeSet(changeSet2);
        waitForChangeSetDependenciesToBeCalculated(changeSetIds);
        internalChangeSet2 = this.internalConfigService.getInternalChangeSet(changeSet2);
        assertTrue(internalChangeSet2 != null && internalChangeSet2.getState().equals(ChangeSetState.COMMITTED_LITERAL));
        

        Map<String, Collection<ChangeSet>> changeSetInfo = this.internalConfigService.getAllChangeSetDependencies(changeSetIds, true);
        assertTrue(changeSetInfo != null && changeSetInfo.isEmpty() == false && changeSetInfo.size() == 1);
        // changeSet2 depends on the change set from the direct stream update, because both set
        // concept C1.
        assertTrue(validate(changeSetInfo, changeSet2, changeSetId));

        // With both change set ids queried, the result still has one entry, because both touch
        // concept C1. The value expected is the C1V2 info from changeSet2, compared through
        // VersionInfoInternal equality.
        changeSetIds.add(changeSetId);
        mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, false, true);
        assertTrue(mappings != null && mappings.size() == 1);
        assertTrue(mappings.containsKey(concept1) && mappings.containsValue(concept1Info));

        ArrayList<String> conceptURIs = new ArrayList<String>();
        conceptURIs.add(concept1);
        
        Map<String, IVersionInfo> info = null;
        // After commit, reading versions through the change set's own configuration is expected to
        // throw; any Exception is accepted.
        try {
            info = this.configService.getVersionsInConfiguration(changeSet2, conceptURIs);
            fail("This should not have happened since the changeset confioguration should have been deleted");
        } catch (Exception e) {
            // do nothing
        }
        
        // The committed change is now visible on the stream: a fresh VersionInfoInternal("C1V2",
        // "C1S2") must equal the stored value.
        info = this.configService.getVersionsInConfiguration(rootStream, conceptURIs);
        assertTrue(info != null && info.size() == 1);
        assertTrue(info.containsKey(concept1) && info.containsValue(new VersionInfoInternal("C1V2", "C1S2")));
        
        setTasksinJunitMode(false);
    }

    /**
     * Builds the chain v1, v2, v3 on the stream, then edits the concept three times in a change
     * set while the stream moves on to v7 and v8. It then commits and checks how previous-version
     * links are set before and after the commit.
     */
    public void testChangeSetPreviousVersion() throws Exception {
        
        setTasksinJunitMode(true);
        // The prefix only feeds getUniqueName so every concept and version string is distinct.
        String prefix = "ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_";
        String workspaceId = getUniqueName(prefix + "workspace");
        String concept1 = getUniqueName(prefix + "concept1");
        String version1 = getUniqueName(prefix + "version1");
        String version2 = getUniqueName(prefix + "version2");
        String version3 = getUniqueName(prefix + "version3");
        String version4 = getUniqueName(prefix + "version4");
        String version5 = getUniqueName(prefix + "version5");
        String version6 = getUniqueName(prefix + "version6");
        String version7 = getUniqueName(prefix + "version7");
        String version8 = getUniqueName(prefix + "version8");
        
        String rootComponentName = getUniqueName(getName() + "_component");
        String rootComponent = this.configService.createComponent(rootComponentName, rootComponentName, null);        
        String rootStream = this.configService.createRootStream(rootComponent, workspaceId, workspaceId);
        
        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept1, version1);
        
        ArrayList<String> concepts = new ArrayList<String>(1);
        concepts.add(concept1);
        Map<String, VersionInfoInternal> result = this.internalConfigService.getVersions(rootStream, concepts);
        assertTrue(result != null && result.size() == 1);
        VersionInfoInternal internal = result.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version1));
        UUID version1UUID = internal.getItemId();
        Version version = this.internalConfigService.fetchVersion(version1UUID);
        // The first version of a concept has no previous version.
        assertTrue(version != null && version.getPreviousVersion() == null);

        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept1, version2);
        result = this.internalConfigService.getVersions(rootStream, concepts);
        assertTrue(result != null && result.size() == 1);
        internal = result.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version2));
        UUID version2UUID = internal.getItemId();
        version = this.internalConfigService.fetchVersion(version2UUID);
        // Each stream update links the new version to the one it replaced: v2 points at v1, and
        // below v3 points at v2.
        assertTrue(version != null && version.getPreviousVersion().getItemId().equals(version1UUID));

        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept1, version3);        
        result = this.internalConfigService.getVersions(rootStream, concepts);
        assertTrue(result != null && result.size() == 1);
        internal = result.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version3));
        UUID version3UUID = internal.getItemId();
        version = this.internalConfigService.fetchVersion(version3UUID);
        assertTrue(version != null && version.getPreviousVersion().getItemId().equals(version2UUID));

        // now we start work in the change set
        String changeSet1 = this.configService.createChangeSet(rootStream, "ChangeSet1", "ChangeSet1");
        addSingleVersionToConfigurationUsingLocalConfigMgtService(changeSet1, concept1, version4);
        ArrayList<String> changeSetIds = new ArrayList<String>(1);
        changeSetIds.add(changeSet1);
        Map<String, VersionInfoInternal> mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, true, false);
        assertTrue(mappings != null && mappings.size() == 1);
        internal = mappings.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version4));
        // v4's previous version is v3, the stream version current when the change set was created.
        assertTrue (internal.getPreviousVersion() != null && internal.getPreviousVersion().getItemId().equals(version3UUID));

        addSingleVersionToConfigurationUsingLocalConfigMgtService(changeSet1, concept1, version5);
        mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, true, false);
        assertTrue(mappings != null && mappings.size() == 1);
        internal = mappings.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version5));
        // v5 still points at v3 rather than v4, and the mapping stays at one entry: later edits
        // inside the change set replace its entry but keep the base version.
        assertTrue (internal.getPreviousVersion() != null && internal.getPreviousVersion().getItemId().equals(version3UUID));

        addSingleVersionToConfigurationUsingLocalConfigMgtService(changeSet1, concept1, version6);
        mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, true, false);
        assertTrue(mappings != null && mappings.size() == 1);
        internal = mappings.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version6));
        // Same for v6: three edits, one entry, previous version still v3.
        assertTrue (internal.getPreviousVersion() != null && internal.getPreviousVersion().getItemId().equals(version3UUID));
        
        // meanwhile the stream continues
        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept1, version7);        
        result = this.internalConfigService.getVersions(rootStream, concepts);
        assertTrue(result != null && result.size() == 1);
        internal = result.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version7));
        UUID version7UUID = internal.getItemId();
        version = this.internalConfigService.fetchVersion(version7UUID);
        // v7 points at v3, not at any change set version, because the stream does not see
        // uncommitted change set work.
        assertTrue(version != null && version.getPreviousVersion().getItemId().equals(version3UUID));

        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept1, version8);        
        result = this.internalConfigService.getVersions(rootStream, concepts);
        assertTrue(result != null && result.size() == 1);
        internal = result.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version8));
        UUID version8UUID = internal.getItemId();
        version = this.internalConfigService.fetchVersion(version8UUID);
        // v8 points at v7, continuing the stream's own chain.
        assertTrue(version != null && version.getPreviousVersion().getItemId().equals(version7UUID));
        
        
        // when we commit, the ChangeSets should be resolved
        this.configService.commitChangeSet(changeSet1);
        waitForChangeSetDependenciesToBeCalculated(changeSetIds);
        // Before commit the second flag was false; after commit it is true, and the query is read
        // only after the dependency wait.
        mappings = this.internalConfigService.getVersionsInChangeSet(changeSetIds, true, true);
        assertTrue(mappings != null && mappings.size() == 1);
        internal = mappings.get(concept1);
        assertTrue(internal != null && internal.getVersion().equals(version6));
        // Commit relinks the change set's last version: v6 now points at v8, the stream head at
        // commit time, instead of v3.
        assertTrue ((internal.getPreviousVersion() != null )
                && (internal.getPreviousVersion().getItemId().equals(version8UUID)));
        
        UUID version6UUID = internal.getItemId();
        version = this.internalConfigService.fetchVersion(version6UUID);
        // The stored Version agrees with the mapping and now has a configuration handle.
        assertTrue(version != null && version.getPreviousVersion().getItemId().equals(version8UUID)
                    && version.getConfiguration() != null);
        
        Configuration config = this.internalConfigService.getConfigurationByHandle(version.getConfiguration());
        // That handle resolves to the root stream, so the committed version belongs to the stream.
        assertTrue(config != null && config.getId().equals(rootStream));
        
        setTasksinJunitMode(false);
    }
    
    /**
     * Checks type, concept and version queries on a root stream before any version, after adding
     * one and after removing it. It also checks error cases for configuration ids that do not
     * exist.
     */
    public void testBasicStreamFunctionality() throws TeamRepositoryException
    {
//       ----------------    test workspace functionality    ---------------
       String rootStreamName = getUniqueName("ConfigurationServiceTest_testBasicWorkspaceFunctionality_workspace");
       String concept = getUniqueName("ConfigurationServiceTest_testBasicWorkspaceFunctionality_concept1");
       String version = getUniqueName("ConfigurationServiceTest_testBasicWorkspaceFunctionality_version1");       
       
       // test calls on non-existant workspaces
       try {
    	   // The unique name has not been used as a configuration id, so the lookup is expected to
    	   // throw TeamRepositoryException.
    	   this.configService.getConfigurationType(rootStreamName);
    	   fail("getConfigurationType() on workspace that does not exist should throw exception");
       }
       catch (TeamRepositoryException e) {
       }
       
       String rootComponentName = getUniqueName(getName() + "_component");
       String rootComponent = this.configService.createComponent(rootComponentName, rootComponentName, null);        
       String rootStream = this.configService.createRootStream(rootComponent, rootStreamName, "");
       // A second root stream with the same name gets a numbered title: name "X" becomes "X (1)".
       String rootStream2 = this.configService.createRootStream(rootComponent, rootStreamName, "");
       assertEquals(rootStreamName + " (1)",this.configService.getConfigurationTitle(rootStream2));
       
       // basic calls; no versions yet
       assertEquals(ILocalConfigurationManagementService.CONFIG_TYPE_STREAM, this.configService.getConfigurationType(rootStream));
       assertFalse(this.configService.isVersionInConfiguration(rootStream, concept, version));
       // In assertNull(message, value) the first argument is the failure message, so version is
       // only text here and the concept lookup must return null.
       assertNull(version, this.configService.getVersionInConfiguration(rootStream, concept));
       assertFalse(this.configService.isConceptInConfiguration(rootStream, concept));
       
       // add a version-Concept combo
       Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(1);
       // The same string is used for both parts of the VersionInfo.
       addedVersions.put(concept, new VersionInfo(version, version));
       this.configService.updateConfiguration(rootStream, "Adding C1V1", addedVersions, null, null);
       
       // and do calls again
       assertTrue(this.configService.isVersionInConfiguration(rootStream, concept, version));
       assertEquals(version, this.configService.getVersionInConfiguration(rootStream, concept));
       assertTrue(this.configService.isConceptInConfiguration(rootStream, concept));       
       
       // now remove the element
       Collection<String> removedVersions = new ArrayList<String>(1);
       removedVersions.add(concept);
       // Removal takes concept ids only; afterwards all three queries must answer as they did
       // before the add.
       this.configService.updateConfiguration(rootStream, "Removing C1V1", null, removedVersions, null);
       
       // and do the calls again
       assertFalse(this.configService.isVersionInConfiguration(rootStream, concept, version));
       assertNull(version, this.configService.getVersionInConfiguration(rootStream, concept));
       assertFalse(this.configService.isConceptInConfiguration(rootStream, concept));
       
       // one last test for non-existent workspace 
       try {
    	   // A freshly generated UUID names no configuration, so the update is expected to throw
    	   // ItemNotFoundException.
    	   this.configService.updateConfiguration(UUID.generate().getUuidValue(), "Removing C1V1", null, removedVersions, null);
    	   fail("Should have thrown INF exception");
       }
       catch (ItemNotFoundException e) {     	   
       }
    }

    
    /**
     * Takes a baseline of a stream holding two versions and checks that updates to the baseline
     * throw ImmutableConfigurationException. It then checks that later stream changes leave the
     * baseline as it was. It also checks that a stream created from the baseline can be changed
     * and captured in a new baseline.
     */
    public void testBasicBaselineFunctionality() throws TeamRepositoryException
    {
        // ----------------    test basic snapshot functionality    ---------------
     
       String rootStreamName = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_workspace");
       String snapshotId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_snapshot");
       String childWorkspaceId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_childWorkspace");
       String childSnapsotId = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_childSnapshot");
       String concept1 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_concept1");
       String version1 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_version1");
       String concept2 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_concept2");
       String version2 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_version2");
       String newVersion1 = getUniqueName("ConfigurationServiceTest_testBasicSnapshotFunctionality_newVersion1");
       
       String rootComponentName = getUniqueName(getName() + "_component");
       String rootComponent = this.configService.createComponent(rootComponentName, rootComponentName, null);        
       String rootStream = this.configService.createRootStream(rootComponent, rootStreamName, "");

       // add a couple of versioned files so we have something to snapshot
       Map<String, IVersionInfo> addedVersions = new HashMap<String, IVersionInfo>(3);
       addedVersions.put(concept1, new VersionInfo(version1, version1));
       addedVersions.put(concept2, new VersionInfo(version2, version2));
       this.configService.updateConfiguration(rootStream, "Adding C1V1 and C2V2", addedVersions, null, null);
       
       // create a snapshot
       String baseline1 = this.configService.createBaseline(rootStream, snapshotId, snapshotId);
       
       // basic calls
       assertEquals(ILocalConfigurationManagementService.CONFIG_TYPE_STREAM, this.configService.getConfigurationType(rootStream));
       assertEquals(ILocalConfigurationManagementService.CONFIG_TYPE_BASELINE, this.configService.getConfigurationType(baseline1));
       assertTrue(this.configService.isVersionInConfiguration(baseline1, concept1, version1));
       assertEquals(version1, this.configService.getVersionInConfiguration(baseline1, concept1));
       assertTrue(this.configService.isConceptInConfiguration(baseline1, concept1));
       
       // add and remove a version to the baseline (this wont work)
       addedVersions = new HashMap<String, IVersionInfo>(1);
       // This add map and the removal list below are reused for the rejected baseline updates and
       // later for the stream and child stream updates.
       addedVersions.put(concept1, new VersionInfo(newVersion1, newVersion1));
       Collection<String> removedVersions = new ArrayList<String>(1);
       removedVersions.add(concept2);
       try {
           // An add-only update on the baseline must throw ImmutableConfigurationException.
           this.configService.updateConfiguration(baseline1, "Changing a baseline", addedVersions, null, null);
           fail("attempting to add versions using updateConfiguration() on snapshot should throw exception");
       }
       catch (ImmutableConfigurationException e) {                  
       }
       
       try {
           // A remove-only update is rejected the same way, so neither kind of change gets
           // through.
           this.configService.updateConfiguration(baseline1, "Changing a baseline", null, removedVersions, null);
           fail("attempting to remove versions using updateConfiguration() on snapshot should throw exception");
       }
       catch (ImmutableConfigurationException e) {                  
       }
       
       // alter the parent stream and check baseline
       this.configService.updateConfiguration(rootStream, "Changing a baseline", addedVersions, removedVersions, null);
       assertTrue(this.configService.isVersionInConfiguration(baseline1, concept1, version1));
       assertEquals(version1, this.configService.getVersionInConfiguration(baseline1, concept1));
       // The stream now reports newVersion1 while the baseline still reports version1, so the
       // baseline does not follow its stream.
       assertEquals(newVersion1, this.configService.getVersionInConfiguration(rootStream, concept1));
       assertTrue(this.configService.isConceptInConfiguration(baseline1, concept1));
              
       // create a new stream from the baseline
       String childStream = this.configService.createStreamFromBaseline(baseline1, childWorkspaceId, null);
       
       // now change the new stream
       this.configService.updateConfiguration(childStream, "Changing a child stream", addedVersions, removedVersions, null);

       // create a new baseline on the changed stream
       String childBaseline = this.configService.createBaseline(childStream, childSnapsotId, null);
       
       // do some checks
       assertEquals(newVersion1, this.configService.getVersionInConfiguration(childBaseline, concept1));
       assertTrue(this.configService.isVersionInConfiguration(baseline1, concept1, version1));
       assertEquals(version1, this.configService.getVersionInConfiguration(baseline1, concept1));
       assertTrue(this.configService.isConceptInConfiguration(baseline1, concept1));
    }

     
}
