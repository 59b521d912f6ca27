package com.ibm.team.repository.service.tests.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.service.internal.vvc.UnReferencedVersionsToConsider;
import com.ibm.team.repository.service.vvc.IVersionInfo;
import com.ibm.team.repository.service.vvc.IVersionInfo2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Secure
public class LocalConfigurationManagementServiceTests extends AbstractVVCServiceTest {

    
    /**
     * This test adds elements to streams, creates snapshots etc.
     * It fetches the versions in configurations using getVersionsInConfiguration
     * and validates that the correct versions were returned.
     */ 
    public void testGetVersionsInConfiguration() throws TeamRepositoryException{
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
        String concept1 = getUniqueName("testGetVersionsInConfiguration_concept1");
        String concept2 = getUniqueName("testGetVersionsInConfiguration_concept2");
        String concept3 = getUniqueName("testGetVersionsInConfiguration_concept3");
        String concept4 = getUniqueName("testGetVersionsInConfiguration_concept4");
        String concept5 = getUniqueName("testGetVersionsInConfiguration_concept5");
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
        
        // getName() ties the component to the running test, so each test works in its own
        // component and streams.
        String rootComponentName = getUniqueName(getName() + "_" + "component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
         
        String NW1 = configService.createRootStream(rootComponent, W1, W1);
        
        // add version of concept1 & concept2 to stream W1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept1, C1V1);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept2, C2V1);
        String NW1S1 = configService.createBaseline(NW1, W1S1, W1S1);
        // add version of concept3 & concept4 to stream W1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept3, C3V1);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept4, C4V1);
        String NW1S2 = configService.createBaseline(NW1, W1S2, W1S2);
        // update version of concept1 and concept3 in stream W1 and add new version of concept5
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept1, C1V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept3, C3V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept5, C5V1);
        configService.createBaseline(NW1, W1S3, W1S3);
        // upadate version of concept4 and concept3 in stream W1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept4, C4V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept3, C3V3);
        configService.createBaseline(NW1, W1S4, W1S4);
        // add version of concept4 and new version of concept5 in stream W1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept4, C4V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept5, C5V2);
        // create stream W2 from baseline W1S1
        String NW2 = configService.createStreamFromBaseline(NW1S1, W2, W2);
        // add new version of concept3 and concept2
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept3, C3V1);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept2, C2V2);
        String NW2S1 = configService.createBaseline(NW2, W2S1, W2S1);// W2S1
        // add new version of concept4 and concept5(concept5V1) to stream W2
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept4, C4V1);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept5, C5V1);
        // update version of concept2 to concept2V3
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept2, C2V3);
        configService.createBaseline(NW2, W2S2, W2S2);// W2S2
        // update version of concept4 and concept1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept4, C4V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW2, concept1, C1V2);
        
        // create stream W3 from W1S2
        String NW3 = configService.createStreamFromBaseline(NW1S2, W3, W3);// W3
        // update version of concept1 and add new version of concept4
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW3, concept1, C1V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW3, concept4, C4V2);
        String NW3S1 = configService.createBaseline(NW3, W3S1, W3S1);// W3S1
        // add new version of concept3 and concept5(concept5V1)
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW3, concept3, C3V2);
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW3, concept5, C5V1);
        configService.createBaseline(NW3, W3S2, W3S2);// W3S2
        // add updated version of concept5(concept5V2)
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW3, concept5, C5V2);
        
        // The list is reused for every query below and cleared before each one. Its initial
        // capacity of 1 only affects allocation, since it grows as URIs are added.
        List<String> conceptURIs = new ArrayList<String>(1);
        Map<String, IVersionInfo> result;
        IVersionInfo version1;
        IVersionInfo version2;
        
        // fetch versions of concept1 and concept5 in stream W1
        conceptURIs.add(concept1);
        conceptURIs.add(concept5);
        result = configService.getVersionsInConfiguration(NW1, conceptURIs);
        // Expected values follow from the stream history. W1 last set concept1 to C1V2 and
        // concept5 to C5V2, both after baseline W1S4.
        assertTrue("Size of results is correct", result != null && result.size() == 2);
        version1 = result.get(concept1);
        version2 = result.get(concept5);
        assertTrue("Result has valid values", version1 != null && version2 != null);
        assertEquals(C1V2, version1.getVersion());
        assertEquals(C5V2, version2.getVersion());
        
        // fetch versions of concept1, concept5 & concept3 in stream W2
        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept5);
        conceptURIs.add(concept3);
        // W2 branched from W1S1, which held concept1 and concept2 at version 1. W2 later set
        // concept1 to C1V2 and concept5 to C5V1, and concept3 to C3V1 before W2S1. None of W1's
        // later changes reach W2.
        result = configService.getVersionsInConfiguration(NW2, conceptURIs);
        assertTrue("Size of results is correct",result != null && result.size() == 3);
        version1 = result.get(concept1);
        version2 = result.get(concept5);
        IVersionInfo version3 = result.get(concept3);
        assertTrue("Result has valid values", version1 != null && version2 != null && version3 != null);
        assertEquals(C1V2, version1.getVersion());
        assertEquals(C5V1, version2.getVersion());
        assertEquals(C3V1, version3.getVersion());
        
        // fetch versions of concept1 & concept2 in stream W3
        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept2);
        // W3 branched from W1S2 and changed concept1 to C1V2 itself. concept2 was never changed
        // after W1S1, so C2V1 comes through from the baseline.
        result = configService.getVersionsInConfiguration(NW3, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 2);
        version1 = result.get(concept1);
        version2 = result.get(concept2);
        assertTrue("Result has valid values", version1 != null && version2 != null);
        assertEquals(C1V2, version1.getVersion());
        assertEquals(C2V1, version2.getVersion());
        
        // fetch versions of concept1, concept2, concept3, concept4 & concept5 in baseline W3S1
        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept2);
        conceptURIs.add(concept3);
        conceptURIs.add(concept4);
        conceptURIs.add(concept5);
        result = configService.getVersionsInConfiguration(NW3S1, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 5);
        version1 = result.get(concept1);
        version2 = result.get(concept2);
        version3 = result.get(concept3);
        IVersionInfo version4 = result.get(concept4);
        IVersionInfo version5 = result.get(concept5);
        assertNotNull(version1);
        assertNotNull(version2);
        assertNotNull(version3);
        assertNotNull(version4);
        // W3S1 was cut from W3 after W3 branched from W1S2, where concept5 had no version yet. The
        // key is still present, because the size check expects all 5 requested URIs, but its value
        // is null. A requested concept with no version maps to null rather than being dropped.
        assertNull(version5);
        assertEquals(C1V2, version1.getVersion());
        assertEquals(C2V1, version2.getVersion());
        assertEquals(C3V1, version3.getVersion());
        assertEquals(C4V2, version4.getVersion());
        
        // fetch versions of concept1, concept2, concept3, concept4 & concept5 in baseline W2S1
        conceptURIs.clear();
        conceptURIs.add(concept1);
        conceptURIs.add(concept2);
        conceptURIs.add(concept3);
        conceptURIs.add(concept4);
        conceptURIs.add(concept5);
        result = configService.getVersionsInConfiguration(NW2S1, conceptURIs);
        assertTrue("Size of results is correct", result != null && result.size() == 5);
        version1 = result.get(concept1);
        version2 = result.get(concept2);
        version3 = result.get(concept3);
        version4 = result.get(concept4);
        version5 = result.get(concept5);
        assertNotNull(version1);
        assertNotNull(version2);
        assertNotNull(version3);
        // W2S1 comes from W1S1, so it holds only concept1 and concept2, plus W2's own concept3.
        // concept4 and concept5 were added to W2 after this baseline, so both map to null while
        // still counting toward the size of 5.
        assertNull(version4);
        assertNull(version5);
        assertEquals(C1V1, version1.getVersion());
        assertEquals(C2V2, version2.getVersion());
        assertEquals(C3V1, version3.getVersion());
    }
    
    /**
     * This test adds versions to a stream, creates a baseline and a stream from it,
     * removes concepts from the cache and validates that getVersionsInConfiguration
     * still returns a version for every requested concept.
     */ 
    public void testGetVersionsInConfiguration1() throws TeamRepositoryException{
        try {
            // The try/finally turns this mode off again even when an assertion fails, so later
            // tests do not run with it left on.
            setTasksinJunitMode(true);
            String W1 = getUniqueName("testGetVersionsInConfiguration1_workspace1");
            String W1S1 = getUniqueName("testGetVersionsInConfiguration_W1S1");
            
            String W2 = getUniqueName("testGetVersionsInConfiguration_workspace2");
            
            String rootComponentName = getUniqueName(getName() + "_" + "component");
            String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
            String NW1 = configService.createRootStream(rootComponent, W1, W1);
            
            UnReferencedVersionsToConsider output;
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "foo", "foov1");
            // Each add returns the versions it left unreferenced, and the background jobs for them
            // are waited on before the next add. This way the three versions per concept are
            // processed one after another before the baseline is taken.
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "foo", "foov2");
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "foo", "foov3");
            waitForBackGroundJobsToBeCompleted(output);
            
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "bar", "bar1");
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "bar", "bar2");
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "bar", "bar3");
            waitForBackGroundJobsToBeCompleted(output);

            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "baz", "baz1");
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "baz", "baz2");
            waitForBackGroundJobsToBeCompleted(output);
            output = addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, "baz", "baz3");
            waitForBackGroundJobsToBeCompleted(output);
            
            final String NW1S1 = configService.createBaseline(NW1, W1S1, W1S1);
            final String NW2 = configService.createStreamFromBaseline(NW1S1, W2, W2);
            // Arrays.asList gives a fixed-size list, which is only read from here on.
            final List<String> conceptUris = Arrays.asList("foo", "bar");
            
            // Entries are dropped for both the baseline and the stream derived from it. The lookup
            // on NW2 then cannot be answered from either cache. It must still return a non-null
            // version for each of foo and bar; baz is not queried.
            internalConfigService.removeConceptsFromCache(NW1S1, conceptUris);
            internalConfigService.removeConceptsFromCache(NW2, conceptUris);
            
            Map<String, IVersionInfo> versionInfos = configService.getVersionsInConfiguration(NW2, conceptUris);
            
            // Only the count and non-null values are checked here, not which of the three versions
            // is returned.
            assertEquals(conceptUris.size(), versionInfos.size());
            for (Map.Entry<String, IVersionInfo> entry : versionInfos.entrySet()){
                assertNotNull(entry.getValue());
            }
        } finally {
            setTasksinJunitMode(false);
        }
    }
    
    /**
     * Test getting new mappings from a VVC since a specific time.
     * @throws TeamRepositoryException
     * @throws InterruptedException
     */
    public void testAdvancedGetNewMappingsSince() throws TeamRepositoryException, InterruptedException {
        
        String W1 = getUniqueName("testGetNewMappingsSince_workspace1");
        String W1S1 = getUniqueName("testGetNewMappingsSince_snapshot1");
        String W1C1 = getUniqueName("testGetNewMappingsSince_changeset1");
        
        String concept1 = getUniqueName("testGetNewMappingsSince_concept1");
        String concept2 = getUniqueName("testGetNewMappingsSince_concept2");
        
        String C1V1 = getUniqueName("testGetNewMappingsSince_concept1V1");
        String C1V2 = getUniqueName("testGetNewMappingsSince_concept1V2");
        String C2V1 = getUniqueName("testGetNewMappingsSince_concept2V1");
        String C2V2 = getUniqueName("testGetNewMappingsSince_concept2V2");
        
        String rootComponentName = getUniqueName(getName() + "_" + "component");
        String rootComponent = configService.createComponent(rootComponentName, rootComponentName, null);
        String NW1 = configService.createRootStream(rootComponent, W1, W1);
        
        long firstTimestamp = System.currentTimeMillis();
        // The one-second pause makes sure the first mapping is recorded strictly after
        // firstTimestamp, whatever the clock granularity. Without it, concept1 could fall outside
        // the window and the count of 1 below would fail.
        Thread.sleep(1000);
        Map<String, IVersionInfo2> newMappings = null;
        
        // Add a version of concept 1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept1, C1V1);
        
        // Ensure that only the newly added version is designated "new"
        newMappings = configService.getNewMappingsSince(NW1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V1, newMappings.get(concept1).getVersion());
        // The change set of the first concept1 mapping is kept so that the later update can be
        // shown to come from a different change set.
        String cs1 = newMappings.get(concept1).getChangeSet();
        assertNotNull(cs1);
        
        // Taken after concept1's first version and before concept2's, so this timestamp separates
        // the two adds.
        long secondTimestamp = System.currentTimeMillis();
        // Add a version of concept 2
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept2, C2V1);
        
        // Ensure that both versions of concepts are designated new, when using first timestamp
        newMappings = configService.getNewMappingsSince(NW1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V1, newMappings.get(concept1).getVersion());
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).getVersion());
        assertNotNull(newMappings.get(concept1).getChangeSet());
        assertNotNull(newMappings.get(concept2).getChangeSet());
        
        // Make sure corrent version of concept2 is given back, when using second timestamp
        newMappings = configService.getNewMappingsSince(NW1, secondTimestamp);
        // concept1 was mapped before secondTimestamp, so it is absent from this result: get
        // returns null rather than an entry.
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Version should not be found in mappings", null, newMappings.get(concept1));
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).getVersion());
        assertNotNull(newMappings.get(concept2).getChangeSet());
        
        // Update the version of concept 1
        addSingleVersionToConfigurationUsingLocalConfigMgtService(NW1, concept1, C1V2);
        
        // Ensure that the latest version of concept1 is given back for the first timestamp.
        newMappings = configService.getNewMappingsSince(NW1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V2, newMappings.get(concept1).getVersion());
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).getVersion());
        assertNotNull(newMappings.get(concept1).getChangeSet());
        // The update to C1V2 was recorded in a change set other than the one that added C1V1.
        assertNotEquals(cs1, newMappings.get(concept1).getChangeSet());  // This should be a different change set
        assertNotNull(newMappings.get(concept2).getChangeSet());
        
        // Ensure that the latest version of concept 1 is given back for the second timestamp.
        newMappings = configService.getNewMappingsSince(NW1, secondTimestamp);
        // Updating concept1 makes it new again for secondTimestamp. Each concept appears once,
        // carrying only its latest version, C1V2.
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        assertEquals("Correct version not found in mappings", C1V2, newMappings.get(concept1).getVersion());
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).getVersion());
        assertNotNull(newMappings.get(concept1).getChangeSet());
        assertNotNull(newMappings.get(concept2).getChangeSet());
        
        // Captured after every change so far, so nothing should count as new against it.
        long thirdTimestamp = System.currentTimeMillis();
        
        // Check that no mapping is incorrectly found when using third timestamp
        newMappings = configService.getNewMappingsSince(NW1, thirdTimestamp);
        assertEquals("Incorrect number of new mappings", 0, newMappings.size());
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept1));
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept2));
        
        
        // Remove a concept
        ArrayList<String> removedConcepts = new ArrayList<String>(0);
        removedConcepts.add(concept1);
        
        // The list is passed in the removal position of updateConfiguration. The other change
        // arguments are null.
        configService.updateConfiguration(NW1, "Removing stuff", null, removedConcepts, null);
        
        // Check to make sure removal of the mapping is picked up
        newMappings = configService.getNewMappingsSince(NW1, firstTimestamp);
        assertEquals("Incorrect number of new mappings", 2, newMappings.size());
        // A removal is reported as an entry whose getVersion() is null, not as a missing key. That
        // is why the size stays 2 and get(concept1) must not be null here.
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept1).getVersion());
        assertEquals("Correct version not found in mappings", C2V1, newMappings.get(concept2).getVersion());
        assertNotNull(newMappings.get(concept2).getChangeSet());
        
        // Check to make sure removal of the mapping is picked up
        newMappings = configService.getNewMappingsSince(NW1, thirdTimestamp);
        // Only the removal happened after thirdTimestamp, so concept1's null-version entry is the
        // only mapping.
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept1).getVersion());
        
        //////////////////////////////
        // Create a mutable change set
        //////////////////////////////
        
        String changeSet = configService.createChangeSet(NW1, W1C1, W1C1);
        
        // Check that change set has no new assertions
        newMappings = configService.getNewMappingsSince(changeSet, firstTimestamp);
        // The change set is created from NW1 but starts with no new mappings, even since
        // firstTimestamp. Mappings it inherits from the stream are not reported as new.
        assertEquals("Incorrect number of new mappings", 0, newMappings.size());
        
        // Captured before the change set's first edit, so only later edits to it are counted.
        long fourthTimestamp = System.currentTimeMillis();
        // Add a version of concept 2
        addSingleVersionToConfigurationUsingLocalConfigMgtService(changeSet, concept2, C2V2);
        
        // Check that the affected assertions are found
        newMappings = configService.getNewMappingsSince(changeSet, firstTimestamp);
        // Only concept2 is reported. The stream's earlier removal of concept1 does not show up as
        // a new mapping in the change set.
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        assertEquals("Correct version not found in mappings", C2V2, newMappings.get(concept2).getVersion());
        assertNotNull(newMappings.get(concept2).getChangeSet());
        
        removedConcepts.clear();
        removedConcepts.add(concept2);
        configService.updateConfiguration(changeSet, "Removing Stuff", null, removedConcepts, null);
        
        // Check that the affected assertions are found
        newMappings = configService.getNewMappingsSince(changeSet, fourthTimestamp);
        assertEquals("Incorrect number of new mappings", 1, newMappings.size());
        // The removal replaces the C2V2 mapping added after fourthTimestamp. The change set still
        // reports exactly one entry for concept2, now with a null version.
        assertEquals("Correct version not found in mappings", null, newMappings.get(concept2).getVersion());
        
        // Set change set to immutable
        configService.completeChangeSet(changeSet);
        
        // Check that getNewMappingsSince throws exception when called on immutable change set
        try {
            configService.getNewMappingsSince(changeSet, fourthTimestamp);
            fail("Should have failed calling getNewMappingsSince on immutable configuration");
        } catch (TeamRepositoryException e) {
            // this is expected
        }
        
        // Create baseline
        String snapshot1 = configService.createBaseline(NW1, W1S1, W1S1);
        
        // Check that getNewMappingsSince throws exception when called on baseline
        try {
            configService.getNewMappingsSince(snapshot1, fourthTimestamp);
            fail("Should have failed calling getNewMappingsSince on immutable configuration");
        } catch (TeamRepositoryException e) {
            // this is expected
        }
    }
    
}
