/*
 * Tests the local configuration management service by building components, root streams, change
 * sets, baselines and streams derived from baselines, adding concept versions to them, and then
 * querying what each configuration holds. The first two tests put background tasks into JUnit mode
 * and wait for background jobs after each change. They then check which storage URLs the internal
 * service reports as unreferenced in a time window bracketed by buffered clock readings. The other
 * two tests check version and concept membership across a tree of configurations, where a baseline
 * freezes the versions current in its stream at that moment. A stream created from a baseline
 * starts from those frozen versions and then changes on its own. All four tests work through the
 * shared configService and internalConfigService fields and create fresh names with getUniqueName,
 * so runs do not collide.
 */
package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.vvc.ILocalConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each test method is self-contained: it creates its own component and configurations under unique
 * names and asserts only on those.
 */
@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {
    /**
     * Adds one version only to a change set on a new root stream, then discards that change set.
     * The test expects that version to be the single storage URL reported as unreferenced, because
     * nothing else ever referenced it.
     */
    public void testGetUnreferencedStorageURLsDiscardedChangeSet() throws TeamRepositoryException, InterruptedException {
        final String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_workspace");
        final String changeSetId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_changeSet");
        final String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_concept");
        final String versionId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsDiscardedChangeSet_version");
        // Switches background tasks to JUnit mode for this test. The finally block switches it
        // back, so a failed assertion does not leave the mode on for later tests.
        setTasksinJunitMode(true);
        try {
            // Clears change events already pending, so the zero-events assertion at the end counts
            // only events raised after this point.
            drainChangeEvents();
            // The window start is read before any configuration is created, so the query covers
            // both the add and the discard. The window end is read again at query time.
            long startTime = getBufferedCurrentTimeMillis();
            final String rootComponentName = getUniqueName(getName() + "_component");
            final String rootComponent = configService.createComponent(rootComponentName, rootComponentName,  null);
            final String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);
            final String childChangeSet = configService.createChangeSet(rootStream, changeSetId, changeSetId);
            // The helper returns the unreferenced-version work produced by the add. It is passed
            // to the wait so that work finishes before the change set is discarded.
            UnReferencedVersionsToConsider output = addSingleVersionToConfigurationUsingLocalConfigMgtService(childChangeSet, conceptId, versionId);
            waitForBackGroundJobsToBeCompleted(output);
            // Discarding the change set is what leaves versionId without any configuration that
            // references it.
            configService.discardChangeSet(childChangeSet);
            // The discard hands back no output object, so null is passed. The wait still has to
            // happen before the query, so the query runs after the jobs that the discard set off.
            waitForBackGroundJobsToBeCompleted(null);
            IDataQueryResult result = internalConfigService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
            // The drained list holds version ids in this setup, which is why its first entry is
            // compared directly with versionId.
            List<String> storageAreas = drainResult(result);
            assertEquals(1, storageAreas.size());
            assertEquals(versionId, storageAreas.get(0));
            // The whole sequence, including the discard, is expected to raise no change events
            // after the initial drain.
            assertEquals(0, getAllNewChangeEvents().size());
        }finally {
            setTasksinJunitMode(false);
        }
    }

    /**
     * Trace: version1 is replaced by version2, the baseline captures version2, and then version3
     * replaces version2 in the stream. Only version1 ends up referenced by nothing, so it is the
     * single expected URL. Version2 is still held by the baseline and version3 is current in the
     * stream.
     */
    public void testGetUnreferencedStorageURLsSnapshot() throws TeamRepositoryException, InterruptedException {
        final String workspaceId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_workspace");
        final String snapshotId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_snapshot");
        final String conceptId = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_concept");
        final String version1Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_version1");
        final String version2Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_version2");
        final String version3Id = getUniqueName("ConfigurationServiceTest_testGetUnreferencedStorageURLsSnapshot_version3");
        setTasksinJunitMode(true);
        try {
            drainChangeEvents();
            long startTime = getBufferedCurrentTimeMillis();
            final String rootComponentName = getUniqueName(getName() + "_component");
            final String rootComponent = configService.createComponent(rootComponentName, rootComponentName,  null);
            final String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);
            // Each add waits for its own background output before the next add, so the replacement
            // of the earlier version is fully processed in order.
            UnReferencedVersionsToConsider output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version1Id);
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId, version2Id);
            waitForBackGroundJobsToBeCompleted(output);
            // The baseline is taken while version2 is current. This is what keeps version2
            // referenced after version3 replaces it in the stream.
            configService.createBaseline(rootStream, snapshotId, snapshotId);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream,conceptId, version3Id);
            waitForBackGroundJobsToBeCompleted(output);
            IDataQueryResult result = internalConfigService.getUnreferencedStorageURLsSince(startTime, getBufferedCurrentTimeMillis());
            List<String> storageAreas = drainResult(result);
            // One URL, not two: version2 is excluded only because the baseline still holds it.
            assertEquals(1, storageAreas.size());
            assertEquals(version1Id, storageAreas.get(0));
            assertEquals(0, getAllNewChangeEvents().size());
        }finally {
            // Restores normal task mode even when an assertion above has failed.
            setTasksinJunitMode(false);
        }
    }

    /**
     * Checks that each concept keeps its own current version. Adding concept2's version leaves
     * concept1's version in place, and neither version is found before it has been added.
     */
    public void testBasicIsVersionInConfiguration() throws TeamRepositoryException  {
        final String workspaceId = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_workspace");

        final String concept1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept1");
        final String version1 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version1");
        final String concept2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_concept2");
        final String version2 = getUniqueName("ConfigurationServiceTest_testBasicIsStorageURLInConfiguration_version2");
        final String rootComponentName = getUniqueName(getName() + "_component");
        final String rootComponent = configService.createComponent(rootComponentName, rootComponentName,  null);
        final String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);

        // A configuration made by createRootStream reports the stream configuration type.
        assertEquals(ILocalConfigurationManagementService.CONFIG_TYPE_STREAM, configService.getConfigurationType(rootStream));

        // no storage URls exist yet
        assertFalse(configService.isVersionInConfiguration(rootStream, concept1, version1));
        assertFalse(configService.isVersionInConfiguration(rootStream, concept2, version2));

        // The return value is ignored here, and this test does not wait for background jobs; only
        // the membership queries matter.
        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept1, version1);
        assertTrue(configService.isVersionInConfiguration(rootStream, concept1, version1));
        assertFalse(configService.isVersionInConfiguration(rootStream, concept2, version2));

        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, concept2, version2);
        assertTrue(configService.isVersionInConfiguration(rootStream, concept1, version1));
        assertTrue(configService.isVersionInConfiguration(rootStream, concept2, version2));
    }

    /**
     * Builds this tree. rootStream gets c1=v1 and c3=v6, and baseline1 freezes those. rootStream
     * then moves c1 to v2 and later gets c2=v4. stream2 starts from baseline1 and adds c2=v5;
     * baseline2 freezes that. stream2 then moves c1 to v3; baseline3 freezes it. stream3 starts
     * from baseline3, and baseline4 copies it. After that, stream2 sets c4=v1 and stream3 sets
     * c4=v2, and baseline5 freezes stream3.
     */
    public void testAdvancedIsVersionInConfiguration() throws TeamRepositoryException  {
        final String workspaceId = getUniqueName("testIsStorageURLInConfiguration_workspace1");
        final String workspace2Id = getUniqueName("testIsStorageURLInConfiguration_workspace2");
        final String workspace3Id = getUniqueName("testIsStorageURLInConfiguration_workspace3");

        final String snapshot1Id = getUniqueName("testIsStorageURLInConfiguration_snapshot1");
        final String snapshotId2 = getUniqueName("testIsStorageURLInConfiguration_snapshot2");
        final String snapshotId3 = getUniqueName("testIsStorageURLInConfiguration_snapshot3");
        final String snapshotId4 = getUniqueName("testIsStorageURLInConfiguration_snapshot4");
        final String snapshotId5 = getUniqueName("testIsStorageURLInConfiguration_snapshot5");

        final String conceptId1 = getUniqueName("testIsStorageURLInConfiguration_concept1");
        final String conceptId2 = getUniqueName("testIsStorageURLInConfiguration_concept2");
        final String conceptId3 = getUniqueName("testIsStorageURLInConfiguration_concept3");
        final String conceptId4 = getUniqueName("testIsStorageURLInConfiguration_concept4");
        final String changeSetId = getUniqueName("testIsStorageURLInConfiguration_changeSet");

        final String version1Id = getUniqueName("testIsStorageURLInConfiguration_version1");
        final String version2Id = getUniqueName("testIsStorageURLInConfiguration_version2");
        final String version3Id = getUniqueName("testIsStorageURLInConfiguration_version3");
        final String version4Id = getUniqueName("testIsStorageURLInConfiguration_version4");
        final String version5Id = getUniqueName("testIsStorageURLInConfiguration_version5");
        final String version6Id = getUniqueName("testIsStorageURLInConfiguration_version6");
        final String version7Id = getUniqueName("testIsStorageURLInConfiguration_version7");
        final String rootComponentName = getUniqueName(getName() + "_component");
        final String rootComponent = configService.createComponent(rootComponentName, rootComponentName,  null);
        final String rootStream = configService.createRootStream(rootComponent, workspaceId, workspaceId);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId1, version1Id);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId3, version6Id);


        // baseline1 captures c1=v1 and c3=v6. Later changes to rootStream must not alter it, as
        // the snapshot1 checks further down confirm.
        final String baseline1 = configService.createBaseline(rootStream, snapshot1Id, snapshot1Id);
        assertTrue("Version1 found in workspace1", configService.isVersionInConfiguration(rootStream, conceptId1, version1Id));
        assertTrue("Version1 found in snapshot1", configService.isVersionInConfiguration(baseline1,conceptId1, version1Id));
        assertTrue("Version6 found in snapshot1", configService.isVersionInConfiguration(baseline1,conceptId3, version6Id));

        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId1, version2Id);
        assertTrue("Version2 found in workspace1", configService.isVersionInConfiguration(rootStream, conceptId1, version2Id));

        // Adding v2 for concept1 replaces v1 as the current version, so the stream no longer holds
        // v1 even though baseline1 still does.
        assertFalse("Version1 should not be found in workspace1, as it is not current", configService.isVersionInConfiguration(rootStream, conceptId1, version1Id));


        // stream2 starts from baseline1's contents. It therefore sees v1 for concept1, not
        // rootStream's newer v2.
        final String stream2 = configService.createStreamFromBaseline(baseline1, workspace2Id, workspace2Id);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(stream2, conceptId2, version5Id);

        final String baseline2 = configService.createBaseline(stream2, snapshotId2, snapshotId2);

        assertTrue("Version1 found in workspace2", configService.isVersionInConfiguration(stream2, conceptId1, version1Id));
        assertTrue("Version6 found in workspace2", configService.isVersionInConfiguration(stream2, conceptId3, version6Id));
        assertTrue("Version5 found in workspace2", configService.isVersionInConfiguration(stream2, conceptId2, version5Id));

        // Both changes come after stream2 was derived. stream2's move to v3 stays out of
        // rootStream, and rootStream's v4 stays out of stream2.
        addSingleVersionToConfigurationUsingLocalConfigMgtService(stream2, conceptId1, version3Id);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(rootStream, conceptId2, version4Id);


        // baseline3 freezes stream2 as c1=v3, c2=v5, c3=v6. stream3 and baseline4 inherit exactly
        // that set.
        final String baseline3 = configService.createBaseline(stream2, snapshotId3, snapshotId3);
        // short pause between configuration creations
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }
        final String stream3 = configService.createStreamFromBaseline(baseline3, workspace3Id, workspace3Id);

        // short pause between configuration creations
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
        }

        final String baseline4 = configService.createBaseline(stream3, snapshotId4, snapshotId4);

        // version1Id is reused here as a version of concept4. Membership is therefore checked per
        // concept and version pair, not by version id alone.
        addSingleVersionToConfigurationUsingLocalConfigMgtService(stream2, conceptId4, version1Id);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(stream3, conceptId4, version2Id);

        // baseline5 is taken after stream3 gained c4=v2, unlike baseline4, which was taken before.
        final String baseline5 = configService.createBaseline(stream3, snapshotId5, snapshotId5);

        // All four configurations hold c1=v3, c2=v5 and c3=v6. stream2 also has c4=v1, but the
        // loop does not check concept4.
        String contexts[] = new String[] { stream2, baseline3, stream3, baseline4};
        for (String id : contexts) {
            String title = configService.getConfigurationTitle(id);

            // This is false even for stream2, which holds version1Id under concept4, because the
            // lookup is tied to concept1.
            assertFalse("Version1 found in " + title, configService.isVersionInConfiguration(id, conceptId1, version1Id));
            assertTrue("Version6 not found in " + title, configService.isVersionInConfiguration(id, conceptId3, version6Id));
            assertFalse("Version2 found in " + title, configService.isVersionInConfiguration(id, conceptId1, version2Id));
            // v4 was added only to rootStream after stream2 was derived, so it reaches none of
            // these configurations.
            assertFalse("Version4 found in " + title, configService.isVersionInConfiguration(id, conceptId2, version4Id));
            assertTrue("Version3 not found in " + title, configService.isVersionInConfiguration(id, conceptId1, version3Id));
            assertTrue("Version5 not found in " + title, configService.isVersionInConfiguration(id, conceptId2, version5Id));
        }

        // check concept4 across configurations
        assertTrue("Version2 not found in stream3", configService.isVersionInConfiguration(stream3, conceptId4, version2Id));
        assertTrue("Concept4 should be in stream 3", configService.isConceptInConfiguration(stream3, conceptId4));
        assertFalse("Concept4 should not be in stream1", configService.isConceptInConfiguration(rootStream, conceptId4));
        // baseline4 was taken before concept4 existed in stream3. Both the version and the concept
        // are therefore absent there, while baseline5 has them.
        assertFalse("Version2 found in stream3", configService.isVersionInConfiguration(baseline4, conceptId4, version2Id));
        assertFalse("Concept4 should not be in baseline 4", configService.isConceptInConfiguration(baseline4, conceptId4));
        assertTrue("Version2 not found in stream3", configService.isVersionInConfiguration(baseline5, conceptId4, version2Id));
        assertTrue("Concept4 should be in baseline 5", configService.isConceptInConfiguration(baseline5, conceptId4));
        assertTrue("Version1 not found in stream3", configService.isVersionInConfiguration(stream2, conceptId4, version1Id));

        // Asks for all four concepts at once, so each map below also shows which concepts are
        // absent from a configuration.
        List<String> concepts = new ArrayList<String>();
        concepts.add(conceptId1);
        concepts.add(conceptId2);
        concepts.add(conceptId3);
        concepts.add(conceptId4);

        // getVersionsInConfiguration maps each requested concept to the version current in the
        // configuration. A concept the configuration lacks yields null from get, as the baseline4,
        // baseline2 and baseline1 checks show.
        Map<String, IVersionInfo> versionsInConfiguration = configService.getVersionsInConfiguration(stream3, concepts);
        assertEquals(version3Id, versionsInConfiguration.get(conceptId1).getVersion());
        assertEquals(version5Id, versionsInConfiguration.get(conceptId2).getVersion());
        assertEquals(version6Id, versionsInConfiguration.get(conceptId3).getVersion());
        assertEquals(version2Id, versionsInConfiguration.get(conceptId4).getVersion());


        versionsInConfiguration = configService.getVersionsInConfiguration(baseline4, concepts);
        assertEquals(version3Id, versionsInConfiguration.get(conceptId1).getVersion());
        assertEquals(version5Id, versionsInConfiguration.get(conceptId2).getVersion());
        assertEquals(version6Id, versionsInConfiguration.get(conceptId3).getVersion());
        assertEquals(null, versionsInConfiguration.get(conceptId4));

        versionsInConfiguration = configService.getVersionsInConfiguration(baseline5, concepts);
        assertEquals(version3Id, versionsInConfiguration.get(conceptId1).getVersion());
        assertEquals(version5Id, versionsInConfiguration.get(conceptId2).getVersion());
        assertEquals(version6Id, versionsInConfiguration.get(conceptId3).getVersion());
        assertEquals(version2Id, versionsInConfiguration.get(conceptId4).getVersion());

        // stream2 reports v1 for concept4, its own later addition, while stream3 reports v2.
        // Sibling streams keep separate histories.
        versionsInConfiguration = configService.getVersionsInConfiguration(stream2, concepts);
        assertEquals(version3Id, versionsInConfiguration.get(conceptId1).getVersion());
        assertEquals(version5Id, versionsInConfiguration.get(conceptId2).getVersion());
        assertEquals(version6Id, versionsInConfiguration.get(conceptId3).getVersion());
        assertEquals(version1Id, versionsInConfiguration.get(conceptId4).getVersion());

        // baseline2 still reports v1 for concept1 even though stream2 later moved to v3, which
        // shows a baseline is not affected by later changes to its stream.
        versionsInConfiguration = configService.getVersionsInConfiguration(baseline2, concepts);
        assertEquals(version1Id, versionsInConfiguration.get(conceptId1).getVersion());
        assertEquals(version5Id, versionsInConfiguration.get(conceptId2).getVersion());
        assertEquals(version6Id, versionsInConfiguration.get(conceptId3).getVersion());
        assertEquals(null, versionsInConfiguration.get(conceptId4));

        // baseline1 predates concept2 and concept4, so both come back null.
        versionsInConfiguration = configService.getVersionsInConfiguration(baseline1, concepts);
        assertEquals(version1Id, versionsInConfiguration.get(conceptId1).getVersion());
        assertEquals(null, versionsInConfiguration.get(conceptId2));
        assertEquals(version6Id, versionsInConfiguration.get(conceptId3).getVersion());
        assertEquals(null, versionsInConfiguration.get(conceptId4));


        // check workspace1
        assertFalse("Version1 not found in workspace1", configService.isVersionInConfiguration(rootStream, conceptId1, version1Id));
        // rootStream ends with c1=v2, c3=v6 and c2=v4. None of stream2's later additions appear in
        // it.
        assertTrue("Version6 found in workspace1", configService.isVersionInConfiguration(rootStream, conceptId3, version6Id));
        assertTrue("Version2 found in workspace1", configService.isVersionInConfiguration(rootStream, conceptId1, version2Id));
        assertTrue("Version4 found in workspace1", configService.isVersionInConfiguration(rootStream, conceptId2, version4Id));

        // check snapshot2
        assertTrue("Version1 found in snapshot2", configService.isVersionInConfiguration(baseline2, conceptId1, version1Id));
        assertTrue("Version5 found in snapshot2", configService.isVersionInConfiguration(baseline2, conceptId2, version5Id));
        assertTrue("Version6 found in snapshot2", configService.isVersionInConfiguration(baseline2, conceptId3, version6Id));
        // Neither rootStream's v2 and v4 nor stream2's later v3 leak into baseline2.
        assertFalse("Version2 should not found in snapshot2", configService.isVersionInConfiguration(baseline2, conceptId1, version2Id));
        assertFalse("Version3 should not be found in snapshot2", configService.isVersionInConfiguration(baseline2, conceptId1, version3Id));
        assertFalse("Version4 should not be found in snapshot2", configService.isVersionInConfiguration(baseline2, conceptId2, version4Id));

        // check snapshot1
        assertTrue("Version1 found in snapshot1", configService.isVersionInConfiguration(baseline1, conceptId1, version1Id));
        assertTrue("Version6 found in snapshot1", configService.isVersionInConfiguration(baseline1, conceptId3, version6Id));
        assertFalse("Version2 not found in snapshot1", configService.isVersionInConfiguration(baseline1, conceptId1, version2Id));
        assertFalse("Version4 not found in snapshot1", configService.isVersionInConfiguration(baseline1, conceptId2, version4Id));


        // A change set on stream2 sees stream2's current versions. Its own addition of v7 for
        // concept2 then takes the place of stream2's v5 within the change set.
        final String changeSet1 = configService.createChangeSet(stream2, changeSetId, changeSetId);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(changeSet1, conceptId2, version7Id);
        assertTrue("Version7 found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId2, version7Id));
        // Versions the change set did not touch, here v6 and v3, are still visible through
        // stream2.
        assertTrue("Version6 found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId3, version6Id));
        assertTrue("Version3 found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId1, version3Id));
        assertFalse("Version1 should not be found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId1, version1Id));
        // v5 is hidden because v7 replaced it for concept2 inside the change set.
        assertFalse("Version5 should not be found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId2, version5Id));
        // v2 and v4 belong only to rootStream, and v1 was replaced in stream2, so none of them are
        // visible from the change set.
        assertFalse("Version2 should not be found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId1, version2Id));
        assertFalse("Version4 should not be found in changeset", configService.isVersionInConfiguration(changeSet1, conceptId2, version4Id));
    }

}
