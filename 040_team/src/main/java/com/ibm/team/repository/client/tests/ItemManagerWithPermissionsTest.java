/*
 * Checks that the client item manager enforces read permissions on every fetch variant: by handle,
 * by location, single item, batch, complete and partial, current item and specific state. Each
 * test stores items whose context is a project area id, a user's own contributor id or the public
 * context. It then fetches them as the user named in the test's annotation and expects readable
 * items back and unreadable ones as a PermissionDeniedException, a null list slot or a
 * permission-denied count. setUp logs in, switches on the library service's read-permission
 * override and resolves both users' ids before any helper runs; tearDown passes null to that
 * override before logging out.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.internal.tests.ReadAccessAuditableStruct;
import com.ibm.team.repository.internal.tests.ReadAccessTestStruct;
import com.ibm.team.repository.internal.tests.readaccess.Book;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;
import com.ibm.team.repository.tests.common.service.ILibraryService;
import com.ibm.team.repository.tests.common.service.IReadAccessTestStructService;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test builds on the same split: TestJazzUser2 may read project 2, the public project,
 * public items and its own private items but not project 1, while TestJazzUser1 may read project 1
 * but not project 2.
 */
public class ItemManagerWithPermissionsTest extends AbstractClientTest {

    /**
     * Context ids of two project areas; each test gives one user read access to only one of them,
     * so items placed here are readable or denied depending on the caller.
     */
    public static final UUID READ_ACCESS_TEST_PROJECT1_UUID = UUID.valueOf("_A4ZSsM0IEd2QZMpdHsqrtA"); //$NON-NLS-1$
    public static final UUID READ_ACCESS_TEST_PROJECT2_UUID = UUID.valueOf("_ApFrYM0IEd2QZMpdHsqrtA"); //$NON-NLS-1$
    /**
     * Context id of a project area that TestJazzUser2 is expected to read, so items placed here
     * must always be fetched in that user's tests.
     */
    public static final UUID READ_ACCESS_TEST_PROJECT_PUB_UUID = UUID.valueOf("_RjH1IO7qEd2nrZiZxh56-w"); //$NON-NLS-1$

    /**
     * Contributor item ids resolved in setUp; used as context ids so that an item is private to
     * that user.
     */
    UUID user1;
    UUID user2;
    private ITeamRepository repo;
    /**
     * Service proxies stay null until first use and are then cached for the rest of the test,
     * because the lookup needs the logged-in repo.
     */
    private IReadAccessTestStructService ratsService;
    private ILibraryService libraryService;

    public ItemManagerWithPermissionsTest(String name) {
        super(name);
    }
    
    protected void setUp() throws Exception {
        super.setUp();
        // Login must come first: the service getters and the contributor lookups below all go
        // through this repository.
        this.repo = login();
        // Switches the read-permission configuration override on for this test; tearDown passes
        // null to the same call so the setting does not carry over to later tests.
        getLibraryService().overrideReadPermissionConfiguration(true);
        // The contributor item ids, not the user id strings, are what createBook and
        // createTestStruct take as a context for private items.
        user1 = repo.contributorManager().fetchContributorByUserId("TestJazzUser1", null).getItemId();  //$NON-NLS-1$
        user2 = repo.contributorManager().fetchContributorByUserId("TestJazzUser2", null).getItemId(); //$NON-NLS-1$
    }

    protected void tearDown() throws Exception {
        // The override is reset while still logged in, because the service proxy is reached
        // through the live repository connection; logout follows only after that.
        getLibraryService().overrideReadPermissionConfiguration(null);
        repo.logout();
        super.tearDown();
    }
    
    private IReadAccessTestStructService getRatsService() {
        if (ratsService == null) {
            // Relies on the repository object also implementing IClientLibraryContext; the cast
            // fails otherwise.
            ratsService = (IReadAccessTestStructService) ((IClientLibraryContext) repo)
                    .getServiceInterface(IReadAccessTestStructService.class); 
        }
        return ratsService;
    }
    
    private ILibraryService getLibraryService() {
        if (libraryService == null) {
            libraryService = (ILibraryService) ((IClientLibraryContext) repo)
                    .getServiceInterface(ILibraryService.class); 
        }
        return libraryService;
    }
    
    /**
     * The pass or fail expectations below hold only for the user named in the annotation, which
     * has no read access to project 1.
     */
    @Secure(userid="TestJazzUser2")
    public void testFetchCompleteItem() throws TeamRepositoryException {
        // One item per kind of context: project 1 (denied), project 2, the caller's own private
        // context, and public.
        IItemHandle st1 = createTestStruct("struct1", READ_ACCESS_TEST_PROJECT1_UUID);
        IItemHandle st2 = createTestStruct("struct2", READ_ACCESS_TEST_PROJECT2_UUID);
        IItemHandle privateSt2 = createTestStruct("privateStruct2", user2);
        IItemHandle stPub = createTestStruct("stPub", IContext.PUBLIC);
        
        // do not have permission for st1, but for st2, privateSt2, and stPub
        repo.itemManager().fetchCompleteItem(st2, 0, null);
        repo.itemManager().fetchCompleteItem(privateSt2, 0, null);
        repo.itemManager().fetchCompleteItem(stPub, 0, null);
        try {
            // A single-item fetch reports denial by throwing, unlike the batch fetches, which
            // leave a null slot; reaching fail() means the check was skipped.
            repo.itemManager().fetchCompleteItem(st1, 0, null);
            fail("Expected PermissionDeniedException");
        } catch (PermissionDeniedException pde) {
        }
        
        // do the same with locations
        Location st1Loc = Location.itemLocation(st1, repo.getRepositoryURI());
        Location st2Loc = Location.itemLocation(st2, repo.getRepositoryURI());
        Location privateSt2Loc = Location.itemLocation(privateSt2, repo.getRepositoryURI());
        Location stPubLoc = Location.itemLocation(stPub, repo.getRepositoryURI());
        
        // do not have permission for st1, but for st2, privateSt2, and stPub
        repo.itemManager().fetchCompleteItem(st2Loc, 0, null);
        repo.itemManager().fetchCompleteItem(privateSt2Loc, 0, null);
        repo.itemManager().fetchCompleteItem(stPubLoc, 0, null);
        try {
            repo.itemManager().fetchCompleteItem(st1Loc, 0, null);
            fail("Expected PermissionDeniedException");
        } catch (PermissionDeniedException pde) {
        }
    }
    
    @Secure(userid="TestJazzUser2")
    public void testFetchCompleteItems() throws TeamRepositoryException {
        // TestJazzUser2 has permission for all but Project 1
        IItemHandle protected2 = createTestStruct("protected2", READ_ACCESS_TEST_PROJECT2_UUID);
        IItemHandle private2 = createTestStruct("privateStruct2", user2);
        IItemHandle pub = createTestStruct("public", IContext.PUBLIC);
        IItemHandle pubProj = createTestStruct("publicProject", READ_ACCESS_TEST_PROJECT_PUB_UUID);
        IItemHandle protected1 = createTestStruct("protected1", READ_ACCESS_TEST_PROJECT1_UUID);
        List fetchItems = new ArrayList();
        fetchItems.add(protected2);
        fetchItems.add(private2);
        fetchItems.add(pub);
        fetchItems.add(pubProj);
        fetchItems.add(protected1);
        // The plain batch fetch does not throw on a denial: it returns a list of the same length
        // and order as the input, with null where access was refused; here 5 in, 5 out, slot 4
        // null.
        List result = repo.itemManager().fetchCompleteItems(fetchItems, 0, null);
        assertEquals("Wrong result size", fetchItems.size(), result.size());
        // all but index 4 should be fetched
        assertTrue("Result contains wrong item", protected2.sameStateId((IItem) result.get(0)));
        assertTrue("Result contains wrong item", private2.sameStateId((IItem) result.get(1)));
        assertTrue("Result contains wrong item", pub.sameStateId((IItem) result.get(2)));
        assertTrue("Result contains wrong item", pubProj.sameStateId((IItem) result.get(3)));
        assertNull("Should not have fetched illegal item", result.get(4));
        
        // The permission-aware variant sorts outcomes instead of leaving nulls: of the 5 inputs, 4
        // retrieved plus 1 denied plus 0 not found gives back all 5.
        IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(fetchItems, 0, null);
        assertEquals("Did not retrieve correct amount of items", 4, fetchResult.getRetrievedItems().size());
        assertEquals("Did not get correct number of permission denials", 1, fetchResult.getPermissionDeniedItems().size());
        assertEquals("Should not have any not found errors", 0, fetchResult.getNotFoundItems().size());

        Location protected2Loc = Location.itemLocation(protected2, repo.getRepositoryURI());
        Location private2Loc = Location.itemLocation(private2, repo.getRepositoryURI());
        Location pubLoc = Location.itemLocation(pub, repo.getRepositoryURI());
        Location pubProjLoc = Location.itemLocation(pubProj, repo.getRepositoryURI());
        Location protected1Loc = Location.itemLocation(protected1, repo.getRepositoryURI());
        List fetchItemLocs = new ArrayList();
        fetchItemLocs.add(protected2Loc);
        fetchItemLocs.add(private2Loc);
        fetchItemLocs.add(pubLoc);
        fetchItemLocs.add(pubProjLoc);
        fetchItemLocs.add(protected1Loc);
        // The same five items fetched by location must give the same slots and the same null at
        // index 4 as the handle-based fetch.
        result = repo.itemManager().fetchCompleteItemsByLocation(fetchItemLocs, 0, null);
        assertEquals("Wrong result size", fetchItems.size(), result.size());
        // all but index 4 should be fetched
        assertTrue("Result contains wrong item", protected2.sameStateId((IItem) result.get(0)));
        assertTrue("Result contains wrong item", private2.sameStateId((IItem) result.get(1)));
        assertTrue("Result contains wrong item", pub.sameStateId((IItem) result.get(2)));
        assertTrue("Result contains wrong item", pubProj.sameStateId((IItem) result.get(3)));
        assertNull("Should not have fetched illegal item", result.get(4));
        
        fetchResult = repo.itemManager().fetchCompleteItemsByLocationPermissionAware(fetchItemLocs, 0, null);
        assertEquals("Did not retrieve correct amount of items", 4, fetchResult.getRetrievedItems().size());
        assertEquals("Did not get correct number of permission denials", 1, fetchResult.getPermissionDeniedItems().size());
        assertEquals("Should not have any not found errors", 0, fetchResult.getNotFoundItems().size());
    }
    
    /**
     * Runs as TestJazzUser1, the reverse case: project 1 is readable and project 2 is denied.
     */
    @Secure(userid="TestJazzUser1")
    public void testFetchPartialItem() throws TeamRepositoryException {
        Book b1 = createBook("1984", "George Orwell", READ_ACCESS_TEST_PROJECT1_UUID);
        Book b2 = createBook("Animal Farm", "George Orwell", READ_ACCESS_TEST_PROJECT2_UUID);
        try {
            // The property name comes from the model package's title feature, so the requested
            // property always matches the stored attribute's name.
            String titleProperty = ReadaccessPackage.eINSTANCE.getBook_Title().getName();
            List<String> reqdProps = new ArrayList<String>();
            reqdProps.add(titleProperty);
            // The cast selects the handle overload; the result must have the one requested
            // property set.
            IItem fetchedBook = repo.itemManager().fetchPartialItem((IItemHandle)b1, 0, reqdProps, null);
            assertTrue("should have returned title", fetchedBook.isPropertySet(titleProperty));
            
            try {
                repo.itemManager().fetchPartialItem((IItemHandle)b2, 0, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                // expected
            }
            
            Location b1Loc = Location.itemLocation(b1, repo.getRepositoryURI());
            fetchedBook = repo.itemManager().fetchPartialItem(b1Loc, 0, reqdProps, null);
            assertTrue("should have returned title", fetchedBook.isPropertySet(titleProperty));
            
            Location b2Loc = Location.itemLocation(b2, repo.getRepositoryURI());
            try {
                repo.itemManager().fetchPartialItem(b2Loc, 0, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                // expected
            }
            
        } finally {
            // Books are deleted in finally so a failed assertion does not leave them stored;
            // deletion is in reverse order of creation.
            deleteLibraryItem(b2);
            deleteLibraryItem(b1);
        }
    }
    
    @Secure(userid="TestJazzUser1")
    public void testConnectionErrorStatus() throws Exception {
        String titleProperty = ReadaccessPackage.eINSTANCE.getBook_Title().getName();
        List<String> reqdProps = new ArrayList<String>();
        reqdProps.add(titleProperty);
        // A generated UUID makes the title unique, so leftovers from an earlier run cannot be
        // confused with this book.
        Book book = createBook("Animal Farm" + UUID.generate(), "George Orwell", READ_ACCESS_TEST_PROJECT2_UUID);
        try {
            try {
                repo.itemManager().fetchPartialItem((IItemHandle)book, 0, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                // expected
            }
            
            // fetch through a location built from an absolute URI
            Location bookLoc = Location.namedLocation(book, repo.getRepositoryURI());
            Location bookLocWithAbsURI = Location.location(bookLoc.toAbsoluteUri());
            
            try {
                repo.itemManager().fetchPartialItem(bookLocWithAbsURI, 0, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                // The denial must leave the connection's error state at 0, the value the assertion
                // treats as no error.
                assertTrue("Must not set Auth error state on connection", repo.getErrorState() == 0);
            }
            
            ((TeamRepository) repo).setErrorState(1, null);
            try {
                repo.itemManager().fetchPartialItem(bookLocWithAbsURI, 0, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                assertTrue("Must not set Auth error state on connection", repo.getErrorState() == 0);
            }
                
        } finally {
            deleteLibraryItem(book);
        }
    }
    
    /**
     * Same five-context layout as testFetchCompleteItems, but with books so a single property can
     * be requested.
     */
    @Secure(userid="TestJazzUser2")
    public void testFetchPartialItems() throws TeamRepositoryException {
        // TestJazzUser2 has permission for all but Project 1
        IItemHandle protected2 = createBook("protected2", "Author", READ_ACCESS_TEST_PROJECT2_UUID);
        IItemHandle private2 = createBook("privateStruct2", "Author", user2);
        IItemHandle pub = createBook("public", "Author", IContext.PUBLIC);
        IItemHandle pubProj = createBook("publicProject", "Author", READ_ACCESS_TEST_PROJECT_PUB_UUID);
        IItemHandle protected1 = createBook("protected1", "Author", READ_ACCESS_TEST_PROJECT1_UUID);
        try {
            List fetchItems = new ArrayList();
            fetchItems.add(protected2);
            fetchItems.add(private2);
            fetchItems.add(pub);
            fetchItems.add(pubProj);
            fetchItems.add(protected1);
            String titleProperty = ReadaccessPackage.eINSTANCE.getBook_Title().getName();
            List<String> reqdProps = new ArrayList<String>();
            reqdProps.add(titleProperty);
            // Partial batch fetch keeps input order and size like the complete one: slot 4, the
            // project 1 book, is null.
            List result = repo.itemManager().fetchPartialItems(fetchItems, 0, reqdProps, null);
            assertEquals("Wrong result size", fetchItems.size(), result.size());
            // all but index 4 should be fetched
            assertTrue("Result contains wrong item", protected2.sameStateId((IItem) result.get(0)));
            assertTrue("Result contains wrong item", private2.sameStateId((IItem) result.get(1)));
            assertTrue("Result contains wrong item", pub.sameStateId((IItem) result.get(2)));
            assertTrue("Result contains wrong item", pubProj.sameStateId((IItem) result.get(3)));
            assertNull("Should not have fetched illegal item", result.get(4));
            // Only the first result is checked for the title, which confirms that partial fetches
            // carry the requested property.
            assertTrue("should have returned title", ((IItem) result.get(0)).isPropertySet(titleProperty));
            
            // Expected split: 4 retrieved, 1 denied, 0 not found, adding up to the 5 inputs.
            IFetchResult fetchResult = repo.itemManager().fetchPartialItemsPermissionAware(
                    fetchItems, 0, reqdProps, null);
            assertEquals("Did not retrieve correct amount of items", 4, fetchResult.getRetrievedItems().size());
            assertEquals("Did not get correct number of permission denials", 1, fetchResult.getPermissionDeniedItems().size());
            assertEquals("Should not have any not found errors", 0, fetchResult.getNotFoundItems().size());
            assertTrue("should have returned title", ((IItem) fetchResult.getRetrievedItems().get(0)).isPropertySet(titleProperty));
            
            Location protected2Loc = Location.itemLocation(protected2, repo.getRepositoryURI());
            Location private2Loc = Location.itemLocation(private2, repo.getRepositoryURI());
            Location pubLoc = Location.itemLocation(pub, repo.getRepositoryURI());
            Location pubProjLoc = Location.itemLocation(pubProj, repo.getRepositoryURI());
            Location protected1Loc = Location.itemLocation(protected1, repo.getRepositoryURI());
            List fetchItemLocs = new ArrayList();
            fetchItemLocs.add(protected2Loc);
            fetchItemLocs.add(private2Loc);
            fetchItemLocs.add(pubLoc);
            fetchItemLocs.add(pubProjLoc);
            fetchItemLocs.add(protected1Loc);
            // Location-based partial fetch must match the handle-based result slot for slot.
            result = repo.itemManager().fetchPartialItemsByLocation(fetchItemLocs, 0, reqdProps, null);
            assertEquals("Wrong result size", fetchItems.size(), result.size());
            // all but index 4 should be fetched
            assertTrue("Result contains wrong item", protected2.sameStateId((IItem) result.get(0)));
            assertTrue("Result contains wrong item", private2.sameStateId((IItem) result.get(1)));
            assertTrue("Result contains wrong item", pub.sameStateId((IItem) result.get(2)));
            assertTrue("Result contains wrong item", pubProj.sameStateId((IItem) result.get(3)));
            assertNull("Should not have fetched illegal item", result.get(4));
            assertTrue("should have returned title", ((IItem) result.get(0)).isPropertySet(titleProperty));
            
            fetchResult = repo.itemManager().fetchPartialItemsByLocationPermissionAware(
                    fetchItemLocs, 0, reqdProps, null);
            assertEquals("Did not retrieve correct amount of items", 4, fetchResult.getRetrievedItems().size());
            assertEquals("Did not get correct number of permission denials", 1, fetchResult.getPermissionDeniedItems().size());
            assertEquals("Should not have any not found errors", 0, fetchResult.getNotFoundItems().size());
            assertTrue("should have returned title", ((IItem) fetchResult.getRetrievedItems().get(0)).isPropertySet(titleProperty));
        } finally {
            // Cleanup deletes in reverse creation order; deleteLibraryItem skips a handle left
            // null if creation failed partway.
            deleteLibraryItem(protected1);
            deleteLibraryItem(pubProj);
            deleteLibraryItem(pub);
            deleteLibraryItem(private2);
            deleteLibraryItem(protected2);
        }
    }
    
    /**
     * State fetches work on auditable items, which have states, so the structs come from the
     * auditable factory rather than createTestStruct.
     */
    @Secure(userid="TestJazzUser2")
    public void testFetchCompleteState() throws TeamRepositoryException {
        IAuditableHandle st1 = createAuditableTestStruct("struct1", READ_ACCESS_TEST_PROJECT1_UUID);
        IAuditableHandle st2 = createAuditableTestStruct("struct2", READ_ACCESS_TEST_PROJECT2_UUID);
        IAuditableHandle privateSt2 = createAuditableTestStruct("privateStruct2", user2);
        IAuditableHandle stPub = createAuditableTestStruct("stPub", IContext.PUBLIC);
        
        // do not have permission for st1, but for st2, privateSt2, and stPub
        repo.itemManager().fetchCompleteState(st2, null);
        repo.itemManager().fetchCompleteState(privateSt2, null);
        repo.itemManager().fetchCompleteState(stPub, null);
        try {
            // As with single items, a denied state fetch throws rather than returning null.
            repo.itemManager().fetchCompleteState(st1, null);
            fail("Expected PermissionDeniedException");
        } catch (PermissionDeniedException pde) {
        }
        
        // do the same with locations
        Location st1Loc = Location.stateLocation(st1, repo.getRepositoryURI());
        Location st2Loc = Location.stateLocation(st2, repo.getRepositoryURI());
        Location privateSt2Loc = Location.stateLocation(privateSt2, repo.getRepositoryURI());
        Location stPubLoc = Location.stateLocation(stPub, repo.getRepositoryURI());
        
        // do not have permission for st1, but for st2, privateSt2, and stPub
        repo.itemManager().fetchCompleteState(st2Loc, null);
        repo.itemManager().fetchCompleteState(privateSt2Loc, null);
        repo.itemManager().fetchCompleteState(stPubLoc, null);
        try {
            repo.itemManager().fetchCompleteState(st1Loc, null);
            fail("Expected PermissionDeniedException");
        } catch (PermissionDeniedException pde) {
        }
    }
    
    /**
     * Here the denied item comes first, so the null slot is index 0; this checks that a denial
     * does not shift the later results.
     */
    @Secure(userid="TestJazzUser2")
    public void testFetchCompleteStates() throws TeamRepositoryException {
        // TestJazzUser2 has permission for all but Project 1
        IAuditableHandle st1 = createAuditableTestStruct("struct1", READ_ACCESS_TEST_PROJECT1_UUID);
        IAuditableHandle st2 = createAuditableTestStruct("struct2", READ_ACCESS_TEST_PROJECT2_UUID);
        IAuditableHandle privateSt2 = createAuditableTestStruct("privateStruct2", user2);
        IAuditableHandle stPub = createAuditableTestStruct("stPub", IContext.PUBLIC);
        List fetchItems = new ArrayList();
        fetchItems.add(st1);
        fetchItems.add(st2);
        fetchItems.add(privateSt2);
        fetchItems.add(stPub);
        // Four inputs give four slots: null at index 0 and st2, privateSt2, stPub at 1 to 3.
        List result = repo.itemManager().fetchCompleteStates(fetchItems, null);
        assertEquals("Wrong result size", fetchItems.size(), result.size());
        // all item but st1 should be fetched
        assertNull("Should not have fetched illegal item", result.get(0));
        assertTrue("Result contains wrong item", st2.sameStateId((IItem) result.get(1)));
        assertTrue("Result contains wrong item", privateSt2.sameStateId((IItem) result.get(2)));
        assertTrue("Result contains wrong item", stPub.sameStateId((IItem) result.get(3)));
        
        // Expected split: 3 retrieved, 1 denied, 0 not found, adding up to the 4 inputs.
        IFetchResult fetchResult = repo.itemManager().fetchCompleteStatesPermissionAware(fetchItems, null);
        assertEquals("Did not retrieve correct amount of items", 3, fetchResult.getRetrievedItems().size());
        assertEquals("Did not get correct number of permission denials", 1, fetchResult.getPermissionDeniedItems().size());
        assertEquals("Should not have any not found errors", 0, fetchResult.getNotFoundItems().size());
    }
    
    /**
     * Runs as TestJazzUser1, so b1 in project 1 is readable and b2 in project 2 is denied.
     */
    @Secure(userid="TestJazzUser1")
    public void testFetchPartialState() throws TeamRepositoryException {
        Book b1 = createBook("1984", "George Orwell", READ_ACCESS_TEST_PROJECT1_UUID);
        Book b2 = createBook("Animal Farm", "George Orwell", READ_ACCESS_TEST_PROJECT2_UUID);
        try {
            String titleProperty = ReadaccessPackage.eINSTANCE.getBook_Title().getName();
            List<String> reqdProps = new ArrayList<String>();
            reqdProps.add(titleProperty);
            // No cast is needed here: the book is passed straight to the state overload.
            IItem fetchedBook = repo.itemManager().fetchPartialState(b1, reqdProps, null);
            assertTrue("should have returned title", fetchedBook.isPropertySet(titleProperty));
            
            try {
                repo.itemManager().fetchPartialState(b2, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                // expected
            }
            
            Location b1Loc = Location.stateLocation(b1, repo.getRepositoryURI());
            fetchedBook = repo.itemManager().fetchPartialState(b1Loc, reqdProps, null);
            assertTrue("should have returned title", fetchedBook.isPropertySet(titleProperty));
            
            Location b2Loc = Location.stateLocation(b2, repo.getRepositoryURI());
            try {
                repo.itemManager().fetchPartialState(b2Loc, reqdProps, null);
                fail("Expected PermissionDeniedException");
            } catch (PermissionDeniedException pde) {
                // expected
            }
            
        } finally {
            deleteLibraryItem(b2);
            deleteLibraryItem(b1);
        }
    }
    
    /**
     * Adds a sixth book private to TestJazzUser1, so two inputs are denied: project 1 at index 4
     * and the other user's private item at index 5.
     */
    @Secure(userid="TestJazzUser2")
    public void testFetchPartialStates() throws TeamRepositoryException {
        // TestJazzUser2 has permission for all but Project 1 and the private items of TestJazzUser1
        IItemHandle protected2 = createBook("protected2", "Author", READ_ACCESS_TEST_PROJECT2_UUID);
        IItemHandle private2 = createBook("privateStruct2", "Author", user2);
        IItemHandle pub = createBook("public", "Author", IContext.PUBLIC);
        IItemHandle pubProj = createBook("publicProject", "Author", READ_ACCESS_TEST_PROJECT_PUB_UUID);
        IItemHandle protected1 = createBook("protected1", "Author", READ_ACCESS_TEST_PROJECT1_UUID);
        
        // Its context is TestJazzUser1's contributor id, which TestJazzUser2 must not be able to
        // read.
        IItemHandle private1 = createBook("privateStruct1", "Author", user1);
        try {
            List fetchItems = new ArrayList();
            fetchItems.add(protected2);
            fetchItems.add(private2);
            fetchItems.add(pub);
            fetchItems.add(pubProj);
            fetchItems.add(protected1);
            fetchItems.add(private1);
            String titleProperty = ReadaccessPackage.eINSTANCE.getBook_Title().getName();
            List<String> reqdProps = new ArrayList<String>();
            reqdProps.add(titleProperty);
            // Six inputs give six slots, the last two null.
            List result = repo.itemManager().fetchPartialStates(fetchItems, reqdProps, null);
            assertEquals("Wrong result size", fetchItems.size(), result.size());
            // all but index 4 and 5 should be fetched
            assertTrue("Result contains wrong item", protected2.sameStateId((IItem) result.get(0)));
            assertTrue("Result contains wrong item", private2.sameStateId((IItem) result.get(1)));
            assertTrue("Result contains wrong item", pub.sameStateId((IItem) result.get(2)));
            assertTrue("Result contains wrong item", pubProj.sameStateId((IItem) result.get(3)));
            assertNull("Should not have fetched illegal item", result.get(4));
            assertNull("Should not have fetched illegal item", result.get(5));
            assertTrue("should have returned title", ((IItem) result.get(0)).isPropertySet(titleProperty));
            
            // Expected split: 4 retrieved, 2 denied, 0 not found, adding up to the 6 inputs.
            IFetchResult fetchResult = repo.itemManager().fetchPartialStatesPermissionAware(fetchItems, reqdProps, null);
            assertEquals("Did not retrieve correct amount of items", 4, fetchResult.getRetrievedItems().size());
            assertEquals("Did not get correct number of permission denials", 2, fetchResult.getPermissionDeniedItems().size());
            assertEquals("Should not have any not found errors", 0, fetchResult.getNotFoundItems().size());
            assertTrue("should have returned title", ((IItem) fetchResult.getRetrievedItems().get(0)).isPropertySet(titleProperty));
        } finally {
            // Deletes all six books in reverse creation order, including the one TestJazzUser2
            // could not read.
            deleteLibraryItem(private1);
            deleteLibraryItem(protected1);
            deleteLibraryItem(pubProj);
            deleteLibraryItem(pub);
            deleteLibraryItem(private2);
            deleteLibraryItem(protected2);
        }
    }
    
    private IItemHandle createTestStruct(String data, UUID context)
            throws TeamRepositoryException {
        // The service returns a stored struct; getWorkingCopy gives an editable copy whose context
        // can be changed before it is saved.
        ReadAccessTestStruct st = (ReadAccessTestStruct) getRatsService().createTestStruct(data).getWorkingCopy();
        // The context must be set before saving, since it is the stored context that read
        // permission is checked against.
        st.setContextId(context);
        // Saving returns the handle of the stored struct, which the tests then fetch.
        return getRatsService().saveTestStruct(st);
    }
    
    private Book createBook(String title, String author, UUID context)
            throws TeamRepositoryException {
        // Unlike the structs, a book gets its context at creation through the service, so no
        // working copy step is needed.
        return getLibraryService().createBook(title, author, context);
    }

    private void deleteLibraryItem(IItemHandle itemHandle)
            throws TeamRepositoryException {
        // The null check lets the finally blocks call this for every handle without failing on one
        // that was never assigned.
        if (itemHandle != null)
            getLibraryService().delete(itemHandle);
    }
    
    private IAuditableHandle createAuditableTestStruct(String data, UUID context)
            throws TeamRepositoryException {
        // Same create, set context, save order as createTestStruct, using the auditable variant so
        // the state fetch methods can be tested.
        ReadAccessAuditableStruct st = (ReadAccessAuditableStruct) getRatsService().createAuditableStruct(data).getWorkingCopy();
        st.setContextId(context);
        return getRatsService().saveAuditableStruct(st);
    }
    
}
