/*
 * System tests that fill a project with requirements and links over the server, enable CM and
 * check that the asynchronous removal leaves no links while every removed link appears in backup
 * storage. Each test builds an ArchivedLinksTestProject, creates requirements and random links,
 * snapshots the backup resource list, enables CM, polls the removal status and then compares the
 * storage delta against the link URIs it collected. The multi-project test splits these steps into
 * phases held by TestData so ten projects move through each phase together. The baseline test also
 * records link sets per baseline and later restores them from storage.
 */
package com.ibm.rdm.client.api.tests.links;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.client.api.tests.ServerTestCase;
import com.ibm.rdm.client.api.tests.TestProperties;

import java.util.ArrayList;
import java.util.List;

public class ArchivedLinksTest extends ServerTestCase
{
    /**
     * Static, so a value set by one setUp stays in effect for later instances; it is only
     * overwritten when the property is present.
     */
    static protected boolean LOG_includeAllDetails = false;
    
    /**
     * The timeout value used when polling for the asynchronous link removal
     * process to be complete (also used to wait for link restoring by default!).
     */
    protected final static int DEFAULT_removalComplete = 120;

    
    public ArchivedLinksTest() {
        super();
    }

    public ArchivedLinksTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        // Since this is a set of system tests CM is used. Create project before CM is enabled (by test)
        this.shouldCreateProjectArea = false;

        super.setUp();
        // Boolean.valueOf gives true only for "true" in any letter case; any other text sets the
        // flag to false, and a missing property leaves the static unchanged.
        String sTestArchivedLinksOutputDetails = TestProperties.getInstance().getProperties().getProperty("testArchivedLinksOutputDetails");
        if (sTestArchivedLinksOutputDetails != null)
            LOG_includeAllDetails = Boolean.valueOf(sTestArchivedLinksOutputDetails).booleanValue();
    }
    
    @Override
    protected boolean isUseOneProjectPerTestFixture() {
        // Answers false to the base class hook, opting out of a shared project per fixture.
        return false;
    }
    
    public void test_SingleProjectOptInTransformation() throws Exception {
        ArchivedLinksTestProject testProject = new ArchivedLinksTestProject(this);
        testProject.log("Creating requirements", 30);
        // Checking with limit 0 before any data exists confirms that no removal is pending when
        // the test starts.
        testProject.verifyEmptyRemovalStatus(0);
        List<String> liRequirementUris = testProject.createRequirements(30);
        testProject.log("Creating random links in requirements via OSLC");
        int nLinksAmount = testProject.createRandomLinksInRequirements(liRequirementUris);
        // Pauses through the base think() before reading back, so retrieval follows creation with
        // a delay.
        think();
        testProject.log("Collecting existing link URIs");
        List<String> liCreatedLinkUris = testProject.retrieveLinks(liRequirementUris);
        // An exact match means each link the project reported as created can be read back, which
        // the backup check relies on.
        assertEquals("The amount of created and retrieved links does not match", nLinksAmount, liCreatedLinkUris.size());
        testProject.log("Enabling CM for the project");
        testProject.verifyEmptyRemovalStatus(0); // Sanity check
        // The snapshot must be taken before enableCm; the delta computed later is measured against
        // it, so a snapshot taken afterwards would already contain the backups and the delta would
        // come out empty.
        Model modelStorageListBefore = testProject.getBackupResourceList();
        testProject.enableCm();
        // Removal runs asynchronously after enableCm, so this polls for up to
        // DEFAULT_removalComplete before links are counted.
        testProject.verifyEmptyRemovalStatus(DEFAULT_removalComplete);
        testProject.log("Checking for no links after enabling CM");
        assertEquals("There are CLM links remaining after removal process", 0, testProject.countLinks());
        
        testProject.log("Verifying all created links are backed up");
        List<String> liNewStorageResources = testProject.calculateMembersDeltaAgainst(modelStorageListBefore);
        assertFalse("No new resources added to the backup storage", liNewStorageResources.isEmpty());
        testProject.verifyAllLinksAreBackedUp(liNewStorageResources, liCreatedLinkUris);
    }
    
    /**
     * Create project data in several projects first and then enable CM in those projects.
     */
    public void test_MultiProjectOptInTransformation() throws Exception {
        // Each TestData creates its own project, numbered 1 to 10.
        TestData arrTestData[] = new TestData[10];
        for (int nTest = 0; nTest < 10; nTest++) {
            arrTestData[nTest] = new TestData(this, nTest+1);
        }
        // Separate loops keep the phases in step: all ten projects are populated before any
        // enables CM, and all are enabled before any result is checked, so the removals can run at
        // the same time.
        for (int nTest = 0; nTest < 10; nTest++) {
            arrTestData[nTest].populateProject(30);
        }
        for (int nTest = 0; nTest < 10; nTest++) {
            arrTestData[nTest].enableCm();
        }
        for (int nTest = 0; nTest < 10; nTest++) {
            arrTestData[nTest].checkResults();
        }
    }

    /**
     * The same as test_SingleProjectOptInTransformation, but instead of new links,
     * the ones created in CM Baselines and later removed are used.
     *  
     * @throws Exception
     */
    public void test_BaselinesAndRestore() throws Exception {
        
        ArchivedLinksTestProject testProject = new ArchivedLinksTestProject(this);
        // Capacity 3 matches the two baselines recorded in the loop plus the final entry for the
        // current state.
        ArrayList<ArchivedLinksTestProject.LinksInConfiguration> liLinkInConfigUrls =
            new ArrayList<ArchivedLinksTestProject.LinksInConfiguration>(3);
        
        testProject.log("Creating initial requirements with random links");
        testProject.verifyEmptyRemovalStatus(0);
        List<String> liRequirementUris = testProject.createRequirements(10);
        testProject.createRandomLinksInRequirements(liRequirementUris);
        List<String> liLinkUris = testProject.retrieveLinks(liRequirementUris);
        
        for (int nBaselineNum = 1; nBaselineNum <= 2; nBaselineNum++) {
            testProject.log("Creating baseline #%d and modifying requirements and links", nBaselineNum);
            String sBaselineUri = testProject.createBaseline(nBaselineNum);
            // Records the links that exist at the moment the baseline is taken, before this
            // round's deletions.
            liLinkInConfigUrls.add(
                    new ArchivedLinksTestProject.LinksInConfiguration(sBaselineUri, liLinkUris));
            
            List<String> liLinkUris_ToDelete = new ArrayList<String>();
            // Deletes every third link by 1-based position; passing null discards the rest, so
            // with 10 links the ones at positions 3, 6 and 9 go.
            separateList(liLinkUris, 3, liLinkUris_ToDelete, null);
            testProject.deleteLinks(liLinkUris_ToDelete);
            // NOTE: all requirements have at least one link - no need to check which
            // requirements are deleted with regards to links
            List<String> liRequirementUris_Remaining = new ArrayList<String>();
            List<String> liRequirementUris_ToDelete = new ArrayList<String>();
            // With 10 requirements, positions 3, 6 and 9 are deleted and 7 remain; after adding 4
            // new ones the next round works on 11.
            separateList(liRequirementUris, 3, liRequirementUris_ToDelete, liRequirementUris_Remaining);
            testProject.deleteRequirements(liRequirementUris_ToDelete);

            // Some more requirements and links
            List<String> liRequirementUris_Created = testProject.createRequirements(4);
            // The remaining list becomes the working list, so the new requirements are appended to
            // it rather than to the old list.
            liRequirementUris = liRequirementUris_Remaining;
            liRequirementUris.addAll(liRequirementUris_Created);
            testProject.createRandomLinksInRequirements(liRequirementUris);
            liLinkUris = testProject.retrieveLinks(liRequirementUris);
        }
        
        // A null baseline URI marks the link set of the current project state, after both
        // baselines.
        liLinkInConfigUrls.add(new ArchivedLinksTestProject.LinksInConfiguration(null, liLinkUris));

        testProject.log("Enabling CM for the project");
        testProject.verifyEmptyRemovalStatus(0); // Sanity check
        Model modelStorageListBefore = testProject.getBackupResourceList();
        testProject.enableCm();
        testProject.verifyEmptyRemovalStatus(DEFAULT_removalComplete);
        testProject.log("Checking for no links after enabling CM and verifying all links are backed up");

        assertEquals("There are CLM links remaining after removal process", 0, testProject.countLinks());
        List<String> liNewStorageResources = testProject.calculateMembersDeltaAgainst(modelStorageListBefore);
        assertFalse("No new resources added to the backup storage", liNewStorageResources.isEmpty());
        // Backup verification uses the union of all three link sets, because links deleted after a
        // baseline must also be archived.
        liLinkUris = combineAllLinks(liLinkInConfigUrls);
        testProject.verifyAllLinksAreBackedUp(liNewStorageResources, liLinkUris);
        
        testProject.log("Restoring removed links");
        testProject.restoreLinksFromStorage();
        // Waits for the restored links to appear in each recorded configuration, using the same
        // limit as removal.
        testProject.verifyAllLinksAreRestored(liLinkInConfigUrls, DEFAULT_removalComplete);
    }
    
    /**
     * The first list is copied whole, while later lists add only URIs not yet present, so [a,b]
     * then [b,c] gives [a,b,c]; contains is a linear scan, making this quadratic in the total
     * size.
     */
    private static List<String> combineAllLinks(List<ArchivedLinksTestProject.LinksInConfiguration> liLinkInConfigUrls) {
        ArrayList<String> liLinkUris = new ArrayList<String>();
        for (ArchivedLinksTestProject.LinksInConfiguration linksInConfig : liLinkInConfigUrls) {
            if (liLinkUris.isEmpty()) {
                liLinkUris.addAll(linksInConfig.getLinkUris());
            } else {
                for (String sUri : linksInConfig.getLinkUris())
                    if (!liLinkUris.contains(sUri))
                        liLinkUris.add(sUri);
            }
        }
        return liLinkUris;
    }
    
    /**
     * Counts positions from 1 and puts every element whose position is a multiple of nModulus into
     * liSeparated; for [a,b,c,d] with modulus 3, c is separated and a, b, d go to liRemaining when
     * it is not null. A modulus of 0 throws ArithmeticException at the remainder.
     */
    private static void separateList(List<String> liSource,
            int nModulus,
            List<String> liSeparated, List<String> liRemaining)
    {
        int nIndex = 0;
        for (String sUri : liSource) {
            nIndex++;
            if ((nIndex % nModulus) == 0)
                liSeparated.add(sUri);
            else if (liRemaining != null)
                liRemaining.add(sUri);
        }
    }
    
    /**
     * Holds one project's state between phases: populateProject fills the created link URIs and
     * enableCm the storage snapshot, and checkResults uses both.
     */
    private static final class TestData {
        private final ArchivedLinksTest testCase;
        private final ArchivedLinksTestProject testProject;
        private List<String> liCreatedLinkUris;
        private Model modelStorageListBefore;
                
        protected TestData(ArchivedLinksTest testCase, int nProjectNo) throws Exception {
            this.testCase = testCase;
            this.testProject = new ArchivedLinksTestProject(this.testCase, nProjectNo);
            this.liCreatedLinkUris = null;
            this.modelStorageListBefore = null;
        }
        
        protected void populateProject(int nAmountOfRequirements) throws Exception {
            this.testProject.log("Creating %d requirements", nAmountOfRequirements);
            this.testProject.verifyEmptyRemovalStatus(0);
            List<String> liRequirementUris = this.testProject.createRequirements(nAmountOfRequirements);
            this.testProject.log("Creating random links in requirements via OSLC");
            int nLinksAmount = this.testProject.createRandomLinksInRequirements(liRequirementUris);
            ArchivedLinksTest.think();
            this.testProject.log("Collecting existing link URIs");
            this.liCreatedLinkUris = this.testProject.retrieveLinks(liRequirementUris);
            ArchivedLinksTest.assertEquals("The amount of created and retrieved links does not match",
                    nLinksAmount, this.liCreatedLinkUris.size());
            this.testProject.verifyEmptyRemovalStatus(0);
        }
        
        protected void enableCm() throws Exception {
            this.testProject.log("Enabling CM for the project");
            // Snapshot taken immediately before enabling CM, for the same reason as in the
            // single-project test.
            this.modelStorageListBefore = this.testProject.getBackupResourceList();
            // Returns without waiting; the wait for removal happens in checkResults, so removal in
            // each project can overlap the others.
            this.testProject.enableCm();
        }
        
        protected void checkResults() throws Exception {
            this.testProject.log("Checking for no links after enabling CM");
            this.testProject.verifyEmptyRemovalStatus(DEFAULT_removalComplete);
            assertEquals("There are CLM links remaining after removal process", 0, this.testProject.countLinks());
            // If either earlier phase did not run, the fields are still null and only the
            // empty-links check is made.
            if (this.modelStorageListBefore != null && this.liCreatedLinkUris != null) {
                this.testProject.log("Verifying all created links are backed up");
                List<String> liNewStorageResources = this.testProject.calculateMembersDeltaAgainst(this.modelStorageListBefore);
                assertFalse("No new resources added to the backup storage", liNewStorageResources.isEmpty());
                this.testProject.verifyAllLinksAreBackedUp(liNewStorageResources, this.liCreatedLinkUris);
            }
        }
    }
    
    public void test_LinksOnBaselines() throws Exception {
        ArchivedLinksTestProject testProject = new ArchivedLinksTestProject(this);
        
        testProject.log("Creating initial requirements with random links");
        testProject.verifyEmptyRemovalStatus(0);
        List<String> requirementsList = testProject.createRequirements(10);
        int createdLinks = testProject.createRandomLinksInRequirements(requirementsList);
        
        testProject.log("Creating baseline and modifying requirements and links");
        String baselineUrl = testProject.createBaseline(1);
        // Reading with the baseline URL gives the links as they exist in that baseline.
        List<String> linksInBaseline = testProject.retrieveLinks(requirementsList, baselineUrl);
        // Right after the baseline, it must hold exactly the links just created.
        assertEquals(createdLinks, linksInBaseline.size());

        testProject.log("Creating more random links");
        testProject.createRandomLinksInRequirements(requirementsList);
        List<String> linksInProject = testProject.retrieveLinks(requirementsList);
        
        testProject.log("Verifying the first links in baseline again");
        // Read again after new links were added to the project, to compare baseline and current
        // state.
        linksInBaseline = testProject.retrieveLinks(requirementsList, baselineUrl);
        
        boolean assertLinks = false;
        
        // Passes only if the project now holds strictly more links than the baseline, which fails
        // if the second round created no links.
        if(linksInProject.size() > linksInBaseline.size()){
            assertLinks = true;
        }
        
        assertTrue(assertLinks);
        
    }
 
}
