/*
 * Tests the contributor manager of a logged-in repository session: saving, deleting, listing and
 * looking up contributors, replacing contributor details and their photo content, and edit
 * permissions. Most tests build a contributor whose name, user ID and email are one freshly
 * generated UUID string, so each run works with a contributor no earlier run created. A save
 * returns a new object, and the tests then check that the item manager's fetch and shared-item
 * lookups hand back that same saved instance. Two tests log in as a second user through Helper and
 * log that session out in a finally block.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

@SuppressWarnings("nls")
public class ContributorManagerTest extends AbstractAutoLoginClientTest {

    public ContributorManagerTest(String name) {
        super(name);
    }

    /**
     * The first 4 bytes of a JFIF JPEG file.
     */
    public final static byte[] JPEG_SIGNATURE = {
        (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0
    };

    /**
     * Saves a new contributor, then saves a working copy of it again; after each save the fetched
     * item must be the very object that save returned, not the one passed in.
     */
    public void testContributorSave() throws Exception {
        IContributor newContrib = (IContributor)
                IContributor.ITEM_TYPE.createItem();
        newContrib.setName(UUID.generate().getUuidValue());
        newContrib.setUserId(newContrib.getName());
        newContrib.setEmailAddress(newContrib.getName());

        IContributor savedContrib = repo.contributorManager().saveContributor(
                newContrib, null);
        IContributor fetchedContrib = (IContributor)
                repo.itemManager().fetchCompleteItem(savedContrib, 0, null);

        assertNotSame(newContrib, savedContrib);
        assertSame(savedContrib, fetchedContrib);

        // The second round saves a working copy of the stored contributor, and only after it does
        // the test expect the saved result to have a predecessor state.
        newContrib = (IContributor) fetchedContrib.getWorkingCopy();
        savedContrib = repo.contributorManager().saveContributor(
                newContrib, null);
        fetchedContrib = (IContributor)
                repo.itemManager().fetchCompleteItem(savedContrib, 0, null);

        assertNotSame(newContrib, savedContrib);
        assertSame(savedContrib, fetchedContrib);

        assertNotNull(savedContrib.getPredecessorState());
    }

    /**
     * After deletion the item manager must no longer know a shared copy of the contributor, so
     * getSharedItemIfKnown has to return null.
     */
    public void testContributorDelete() throws Exception {
        IContributor newContrib = (IContributor)
                IContributor.ITEM_TYPE.createItem();
        newContrib.setName(UUID.generate().getUuidValue());
        newContrib.setUserId(newContrib.getName());
        newContrib.setEmailAddress(newContrib.getName());

        IContributor savedContrib = repo.contributorManager().saveContributor(
                newContrib, null);
        repo.contributorManager().deleteContributor(
                savedContrib, null);

        IContributor sharedContrib = (IContributor)
                repo.itemManager().getSharedItemIfKnown(savedContrib);
        assertNull(sharedContrib);
    }

    public void testContributorFetchAll() throws Exception {
        IContributor newContrib = (IContributor)
                IContributor.ITEM_TYPE.createItem();
        newContrib.setName(UUID.generate().getUuidValue());
        newContrib.setUserId(newContrib.getName());
        newContrib.setEmailAddress(newContrib.getName());

        IContributor savedContrib = repo.contributorManager().saveContributor(
                newContrib, null);
        // The list from fetchAllContributors must contain the object just saved; contains compares
        // with equals, not identity.
        List contributors = repo.contributorManager().fetchAllContributors(null);
        assertTrue(contributors.contains(savedContrib));
    }

    public void testContributorFetchByUser() throws Exception {
        IContributorManager contributorManager = repo.contributorManager();

        try {
            // A null user ID must fail; any Exception type is accepted here.
            contributorManager.fetchContributorByUserId(null, null);
            fail();
        } catch (Exception e) {
            // expected
        }

        try {
            // A user ID made unique with a fresh UUID matches no contributor, so the lookup must
            // throw ItemNotFoundException rather than return null.
            contributorManager.fetchContributorByUserId("some random" + UUID.generate().getUuidValue(), null);
            fail();
        } catch (ItemNotFoundException e) {
            // expected
        }

        IContributor newContrib = (IContributor)
                IContributor.ITEM_TYPE.createItem();
        // Only the user ID is unique here; the name "Joe" repeats across runs, so the lookup must
        // find this contributor by user ID alone.
        newContrib.setUserId(UUID.generate().getUuidValue());
        newContrib.setName("Joe");
        newContrib.setEmailAddress(newContrib.getName());

        IContributor savedContrib = contributorManager.saveContributor(newContrib, null);
        IContributor fetchedContrib = contributorManager.fetchContributorByUserId(newContrib.getUserId(), null);
        // Only equality is required between the saved item and the looked-up result, not the same
        // instance.
        assertEquals(savedContrib, fetchedContrib);
    }

    // Test setting contributor details on a contributor
    public void testSetContributorDetails() throws Exception {
        IContributor newContrib = (IContributor)
                IContributor.ITEM_TYPE.createItem();
        newContrib.setName(UUID.generate().getUuidValue());
        newContrib.setUserId(newContrib.getName());
        newContrib.setEmailAddress(newContrib.getName());
        // save to the repository
        IContributor savedContrib = repo.contributorManager().saveContributor(
                newContrib, null);
        // A freshly saved contributor must already have a details handle, and the details fetched
        // through it start with no photo.
        assertNotNull(savedContrib.getDetails());

        // fetch contributor details
        IContributorDetails fetchedDetails = (IContributorDetails) repo.itemManager().fetchCompleteItem(
                savedContrib.getDetails(), 0, null);
        assertNull(fetchedDetails.getPhoto());

        // set contributor details on repository
        IContributorDetails workingDetails = (IContributorDetails)
                fetchedDetails.getWorkingCopy();
        byte[] expectedBytes1 = JPEG_SIGNATURE;
        // The photo bytes are stored as content first; the resulting IContent is then attached to
        // the details working copy.
        IContent photo1 = repo.contentManager()
                .storeContent(new ByteArrayInputStream(expectedBytes1), null);
        workingDetails.setPhoto(photo1);
        // After this call the test reads the photo from the earlier fetchedDetails object, so it
        // expects that object to show the stored photo.
        repo.contributorManager().setContributorDetails(
                (IContributorHandle) newContrib.getItemHandle(),
                workingDetails, null);

        // verify content of photo1
        assertNotNull(fetchedDetails.getPhoto());
        IContent savedPhoto1 = fetchedDetails.getPhoto();

        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
        repo.contentManager().retrieveContent(savedPhoto1, out1, null);
        byte[] actualBytes1 = out1.toByteArray();
        // Resolves to the private byte-array overload below rather than JUnit's object comparison.
        assertEquals("photo details match", expectedBytes1, actualBytes1);

        // update contributor details
        byte[] expectedBytes2 = JPEG_SIGNATURE;
        IContent photo2 = repo.contentManager()
                .storeContent(new ByteArrayInputStream(expectedBytes2), null);
        // The second update starts from a new working copy of fetchedDetails, which by now carries
        // photo1, and swaps in photo2.
        IContributorDetails workingDetails2 = (IContributorDetails)
                fetchedDetails.getWorkingCopy();
        workingDetails2.setPhoto(photo2);
        repo.contributorManager().setContributorDetails(
                (IContributorHandle) newContrib.getItemHandle(),
                workingDetails2, null);

        // verify content of photo2
        assertNotNull(fetchedDetails.getPhoto());
        IContent savedPhoto2 = fetchedDetails.getPhoto();

        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        repo.contentManager().retrieveContent(savedPhoto2, out2, null);
        byte[] actualBytes2 = out2.toByteArray();
        assertEquals("photo details match", expectedBytes2, actualBytes2);

        // delete the contributor
        repo.contributorManager().deleteContributor(savedContrib, null);
        // Deleting the contributor must also drop the shared copies of both the contributor and
        // its details.
        assertNull(repo.itemManager().getSharedItemIfKnown(savedContrib));
        assertNull(repo.itemManager().getSharedItemIfKnown(workingDetails));

        // verify contributor is gone
        try {
            // Both items must be gone from the repository as well, so fetching either one throws
            // ItemNotFoundException.
            repo.itemManager().fetchCompleteItem(savedContrib.getItemHandle(), 1, null);
            fail();
        } catch (ItemNotFoundException e) {
            // contributor was deleted
        }

        // verify contributor details are gone
        try {
            repo.itemManager().fetchCompleteItem(workingDetails.getItemHandle(), 1, null);
            fail();
        } catch (ItemNotFoundException e) {
            // contributor details were deleted
        }
    }

    // compare byte arrays
    private void assertEquals(String message, byte[] expected, byte[] actual) {
        // Lengths are compared first so the loop cannot index past the end of actual; a byte
        // mismatch then names its index, e.g. "photo details match: byte 2".
        assertEquals(message + ": lengths match", expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(message + ": byte " + i, expected[i], actual[i]);
        }
    }

    /**
     * Clearing the details on a working copy and saving must give the contributor a new, distinct
     * details item, and the old details item must then be gone.
     */
    public void testSetContributorDetailsToNull() throws Exception {
        IContributor createdContrib = createContributor();
        IContributorDetailsHandle oldDetailsHandle = createdContrib.getDetails();
        assertNotNull(oldDetailsHandle);
        IContributor workingCopy = (IContributor) createdContrib.getWorkingCopy();
        workingCopy.setDetails(null);
        IContributor savedContrib = repo.contributorManager().saveContributor(workingCopy, null);
        IContributorDetailsHandle newDetailsHandle = savedContrib.getDetails();
        assertFalse(oldDetailsHandle.getItemId().equals(newDetailsHandle.getItemId())); // should have a new details instance created
        IContributorDetails fetchedDetails = (IContributorDetails) repo.itemManager().fetchCompleteItem(newDetailsHandle, 1, null);
        assertNotNull(fetchedDetails); // the new details item exists
        try {
            // The old details handle must no longer resolve to an item.
            repo.itemManager().fetchCompleteItem(oldDetailsHandle, 1, null);
            fail();
        } catch (ItemNotFoundException e) {
            // old details were deleted
        }
    }

    // test that a user can edit own contributor instance
    public void testUserCanEditHerself() throws Exception {
        // Opens a separate session for the test user; the finally block logs it out even when an
        // assertion or save fails.
        ITeamRepository userRepo = Helper.login(true, "TestJazzUser1", "TestJazzUser1");
        try {
            IContributorHandle userContribHandle = userRepo.contributorManager().fetchContributorByUserId("TestJazzUser1", null);
            IContributor userContrib = (IContributor) userRepo.itemManager().fetchCompleteItem(userContribHandle, 2, null);
            // Kept so the second save can restore it; if that second save throws, the changed
            // email stays on the contributor.
            String origEmail = userContrib.getEmailAddress();
            userContrib = (IContributor) userContrib.getWorkingCopy();
            userContrib.setEmailAddress("ContributorManagerTest@testUserCanEditHerself.com");
            userContrib = userRepo.contributorManager().saveContributor(userContrib, null);
            
            // reset email to original
            userContrib = (IContributor) userContrib.getWorkingCopy();
            userContrib.setEmailAddress(origEmail);
            userContrib = userRepo.contributorManager().saveContributor(userContrib, null);
        } finally {
            userRepo.logout();
        }
    }
    
    // test that a user cannot edit another contributor instance
    public void testCannotEditOtherContributor() throws Exception {
        // this test requires that there be at least one contributor
        // other than the test user
        IContributor otherContrib = createContributor();
        // The other contributor is created through the test's own session before the second user
        // logs in.
        String otherUserId = otherContrib.getUserId();
        
        ITeamRepository userRepo = Helper.login(true, "TestJazzUser1", "TestJazzUser1");
        try {
            // The second user may look up and fetch the other contributor; only saving the change
            // must be refused with PermissionDeniedException.
            IContributorHandle userContribHandle = userRepo.contributorManager().fetchContributorByUserId(otherUserId, null);
            IContributor userContrib = (IContributor) userRepo.itemManager().fetchCompleteItem(userContribHandle, 2, null);
            userContrib = (IContributor) userContrib.getWorkingCopy();
            userContrib.setName("testCannotEditOtherContributor modified");
            try {
                userRepo.contributorManager().saveContributor(userContrib, null);
                fail("Above should throw PermissionDeniedException");
            } catch (PermissionDeniedException e) {
                // expected result
            }
        } finally {
            userRepo.logout();
        }
    }

    /**
     * Name, user ID and email are all one fresh UUID string; callers get the saved copy the
     * manager returns, not the object built here.
     */
    private IContributor createContributor() throws TeamRepositoryException {
        IContributor contrib = (IContributor) IContributor.ITEM_TYPE.createItem();
        contrib.setName(UUID.generate().getUuidValue());
        contrib.setUserId(contrib.getName());
        contrib.setEmailAddress(contrib.getName());
        return repo.contributorManager().saveContributor(contrib, null);
        
    }
}
