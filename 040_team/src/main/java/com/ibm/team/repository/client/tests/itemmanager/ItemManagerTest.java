/*
 * Exercises the client item manager against a live repository. Each test builds contributor items
 * with random UUID names, saves them, and fetches them back. Fetches go by handle or by Location
 * (named, item, state, path and virtual forms), singly and in batches. Results are checked for
 * object identity, field values, state ids and having no EMF container. Access goes through the
 * inherited repo field; a few tests log in a second client with login() to get a separate item
 * manager. Other tests drive the shared-item cache directly through applyItemUpdates,
 * applyItemDeletes, refreshSharedItems and getImmutableState, and one test saves and deletes over
 * a thousand contributors through the log service.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.TestRunMode;
import com.ibm.team.repository.common.tests.utils.TestMode;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.ILogRecord;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Every test method here creates its own contributors or log items with fresh random names, so the
 * tests don't rely on data left by one another; only the logged-in repository session from the
 * base class is common to them.
 */
public class ItemManagerTest extends AbstractAutoLoginClientTest {
    
    /**
     * Evaluates to 1024 + 100 = 1124, so the massive-fetch batch is 100 items larger than 1024;
     * that test then gives a second state to 1025 of them, leaving the last 99 with only their
     * first state.
     */
    private final int COUNT = Math.max(1024, 1024) + 100;
    
    /**
     * Passes the test name unchanged to the auto-login base class; this class adds no constructor
     * logic of its own.
     */
    public ItemManagerTest(String name) {
	super(name);
    }
    
    /**
     * Only delegates; the repo used by every test is not declared in this class, so it comes from
     * the superclass. Any per-test setup added here must follow the super call so that repo is
     * ready.
     */
    @Override
    protected void setUp() throws Exception {
	super.setUp();
    }

    /**
     * Only delegates to the base class teardown; none of the tests remove the contributors they
     * save, except testImmutableState and the massive-fetch test, which delete theirs explicitly.
     */
    @Override
    protected void tearDown() throws Exception {
	super.tearDown();
    }

    /**
     * Checks that a complete fetch with the value 2 hands back a fresh root object on each call:
     * distinct from the saved item and distinct from a second fetch, while carrying the same name
     * and email.
     */
    public void testCompleteItem() throws Exception {
        // create a contributor item
        IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
        // The user id reuses the random name, so both are unique per run and a save doesn't run
        // into a contributor left from an earlier run.
        c1.setName(EcoreUtil.generateUUID());
        c1.setUserId(c1.getName());
        c1.setEmailAddress(EcoreUtil.generateUUID());
        // c1 is replaced by the object saveContributor returns; the later identity assertions
        // compare against this saved instance, not the unsaved working copy built above.
        c1 = repo.contributorManager().saveContributor(c1, null);

        // retrieve the complete item
        IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
        // A null eContainer means the fetched EMF object stands alone as a root rather than
        // sitting inside another object; every fetch in this file checks this.
        assertNull(((EObject) c2).eContainer());

        // c2 and c1 have distinct copies of the data
        assertNotSame(c1, c2);
        // Equality of fields is what is required here; the objects themselves were shown distinct
        // by the previous assertion.
        assertEquals(c2.getName(), c1.getName());
        assertEquals(c2.getEmailAddress(), c1.getEmailAddress());
        
        // make sure this copy is not shared
        IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
        assertNull(((EObject) c3).eContainer());
        assertNotSame(c2, c3);
    }

    /**
     * Resolves a contributor through its named location in both absolute and relative URI form.
     * With the value 0 both forms return the very instance saveContributor returned; with 2 the
     * result is a separate copy of the same state.
     */
    public void testNamedLocation01() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	// The cast is redundant for the compiler here but harmless; c1 must hold the saved result for
	// the assertSame checks that follow.
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete item using a contributor Url
	Location loc = Location.namedLocation(c1, repo.getRepositoryURI());
	// Converting to an absolute URI and parsing it back means the fetch resolves a location built
	// from a URI string rather than the location object made directly from the item.
	loc = Location.location(loc.toAbsoluteUri());
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(loc, 0, null);
	// assertSame, not assertEquals: the fetch at 0 must yield the identical cached object, so any
	// change that returns a copy here fails this test.
	assertSame(c1, c2);
	assertNull(((EObject) c2).eContainer());

	// retrieve the complete item using the fetched contributor
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c2, 2, null);
	assertNotSame(c1, c3);
	assertEquals(c1.getName(), c3.getName());
	assertEquals(c1.getEmailAddress(), c3.getEmailAddress());
	// sameStateId confirms the copy reflects exactly the saved state, beyond the name and email
	// matching.
	assertTrue(c1.sameStateId(c3));
	
	// retrieve a contributor - and ensure that it is the same one retrieved by Url
	loc = Location.location(loc.toRelativeUri());
	c2 = (IContributor) repo.itemManager().fetchCompleteItem(loc, 0, null);
	assertNull(((EObject) c2).eContainer());
	assertSame(c1, c2);
	
    }
    
    /**
     * Same named-location resolution as the previous test but through partial fetches, with one
     * property list that is changed between the three calls.
     */
    public void testNamedLocation02() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the partial item using a contributor Url
	Location loc = Location.namedLocation(c1, repo.getRepositoryURI());
	loc = Location.location(loc.toAbsoluteUri());
        // The raw List is reused: EMAIL_ADDRESS is added before the second fetch and removed
        // before the third, so each fetch sees the list's contents at the moment of its call.
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// The location passed here is the absolute-URI form; the relative form is only used from the
	// second fetch on.
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialItem(loc, 2, properties, null);
	assertNull(((EObject) c2).eContainer());
	assertEquals(c2.getName(), c1.getName());
	assertEquals(c2.getEmailAddress(), c1.getEmailAddress());
	
	// retrieve the partial item using a relative contributor Url
	loc = Location.location(loc.toRelativeUri());
        // After this add the list holds two properties, NAME then EMAIL_ADDRESS.
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialItem(loc, 2, properties, null);
	assertNull(((EObject) c3).eContainer());
	// A partial fetch with the value 2 must give a new object on each call, even for the same
	// item.
	assertNotSame(c3, c2);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

	// retrieve the partial item again with fewer properties
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialItem(loc, 2, properties, null);
	assertNull(((EObject) c4).eContainer());
	assertNotSame(c4, c2);
	assertEquals(c4.getName(), c1.getName());
	assertEquals(c4.getEmailAddress(), c1.getEmailAddress());
    }

    /**
     * The monitor is marked cancelled before the call, so the fetch is expected to end in
     * OperationCanceledException, either thrown directly or as the direct cause of another
     * throwable. Note that c1 is never saved here; only its location is built.
     */
    public void testCancellableLocation01() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	
	// retrieve the complete item using a contributor Url
	Location loc = Location.namedLocation(c1, repo.getRepositoryURI());
	loc = Location.location(loc.toAbsoluteUri());
	// Each call to getProgressMonitor returns a new monitor, so cancelling this one affects only
	// this fetch.
	IProgressMonitor monitor = getProgressMonitor();
	monitor.setCanceled(true);
	// If the fetch returns normally, the error thrown by fail is itself a Throwable and lands in
	// the second catch. Its cause is not an OperationCanceledException, so fail runs again, and
	// the test still fails with the reformatted message.
	try {
	    repo.itemManager().fetchCompleteItem(loc, 0, monitor);
	    fail("Unexpected successful fetch");
	} catch (OperationCanceledException e) {
	    // OK
	} catch (Throwable ex) {
	    // Only one level of wrapping is accepted: a cancellation nested two causes deep would
	    // still fail the test.
	    Throwable cause = ex.getCause();
	    if (! (cause instanceof OperationCanceledException)) {
		String msg = String.format("Unexpected exception \"%s\" thrown: %s", ex.getClass().getName(), ex.getMessage());
		fail(msg);
	    }
	}
    }
    
    /**
     * An item location resolved with the value 0 must return the same instance that
     * saveContributor produced, matching the named-location behaviour above.
     */
    public void testItemLocation01() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete item using an item location
	Location loc = Location.itemLocation(c1, repo.getRepositoryURI());
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(loc, 0, null);
	assertNull(((EObject) c2).eContainer());
	assertSame(c1, c2);
    }

    /**
     * Same item location as the previous test, but with the value 2 the result must be a distinct
     * copy whose state id matches the saved item.
     */
    public void testItemLocation02() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete item using an ItemId Url

	Location loc = Location.itemLocation(c1, repo.getRepositoryURI());
	IContributor contrib = (IContributor) repo.itemManager().fetchCompleteItem(loc, 2, null);
	assertNull(((EObject) contrib).eContainer());
	assertNotSame(c1, contrib);
	assertEquals(c1.getName(), contrib.getName());
	assertEquals(c1.getEmailAddress(), contrib.getEmailAddress());
	assertTrue(c1.sameStateId(contrib));
	
    }
    
    /**
     * Alternates location-based and handle-based complete fetches at 2, checking that each call
     * produces its own object whichever way the item is addressed.
     */
    public void testItemLocation03() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete item using an ItemId Url
	Location loc = Location.itemLocation(c1, repo.getRepositoryURI());
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(loc, 2, null);
	assertNull(((EObject) c2).eContainer());
	assertNotSame(c1, c2);
	assertEquals(c2.getName(), c1.getName());
	assertEquals(c2.getEmailAddress(), c1.getEmailAddress());
	
	// retrieve the complete item using the contributor
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
	assertNull(((EObject) c3).eContainer());
	assertNotSame(c2, c3);
	
	// retrieve the complete item using a relative ItemId Url
	loc = Location.location(loc.toRelativeUri());
	IContributor c4 = (IContributor) repo.itemManager().fetchCompleteItem(loc, 2, null);
	assertNull(((EObject) c4).eContainer());
	assertNotSame(c1, c4);
	assertEquals(c4.getName(), c1.getName());
	assertEquals(c4.getEmailAddress(), c1.getEmailAddress());
	
	// retrieve the complete item using the contributor
	IContributor c5 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
	assertNull(((EObject) c5).eContainer());
	assertNotSame(c2, c5);
    }

    /**
     * Partial fetches by item location, first with the repository URI and then with null, growing
     * and shrinking the requested properties as in testNamedLocation02.
     */
    public void testItemLocation04() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the partial item using an ItemId Url
	Location loc = Location.itemLocation(c1, repo.getRepositoryURI());
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialItem(loc, 2, properties, null);
	assertNull(((EObject) c2).eContainer());
	assertEquals(c2.getName(), c1.getName());
	
	// retrieve the partial item using an item location without a repository
	loc = Location.itemLocation(c1, null);
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialItem(loc, 2, properties, null);
	assertNull(((EObject) c3).eContainer());
	assertNotSame(c3, c2);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

	// retrieve the partial item again with fewer properties
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialItem(loc, 2, properties, null);
	assertNull(((EObject) c4).eContainer());
	assertNotSame(c4, c2);
	assertEquals(c4.getName(), c1.getName());
    }
    
    /**
     * Fetches a complete state by state location twice; each result must be a copy distinct from
     * the saved item, with the same name and email.
     */
    public void testStateLocation01() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete state using a StateId Url
	Location loc = Location.stateLocation(c1, repo.getRepositoryURI());
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteState(loc, null);
	assertNull(((EObject) c2).eContainer());
	assertNotSame(c1, c2);
	assertEquals(c2.getName(), c1.getName());
	assertEquals(c2.getEmailAddress(), c1.getEmailAddress());
	
	// retrieve the complete state again using a new StateId Url
	loc = Location.stateLocation(c1, repo.getRepositoryURI());
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteState(loc, null);
	assertNull(((EObject) c3).eContainer());
	assertNotSame(c1, c3);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());
    }
    
    /**
     * Takes the immutable state of a saved contributor, saves a new state with a changed name,
     * then fetches the old state by state location. Matching names prove the old state, not the
     * current one, was read.
     */
    public void testStateLocation02() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// get the immutable state now
	c1 = (IContributor) repo.itemManager().getImmutableState(c1);
	
	// make a change
        IContributor c1w = (IContributor) c1.getWorkingCopy();
        // Only the name changes, so the saved state now has a name different from c1's; the name
        // comparisons below can then tell the old state from the new.
        c1w.setName(EcoreUtil.generateUUID());
	// The saved result is discarded on purpose: c1 must keep pointing at the pre-change state that
	// the state location is built from.
	repo.contributorManager().saveContributor(c1w, null);
	
	// retrieve the partial state of the original state using a StateId Url
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// Built from c1, which holds the immutable pre-change state, so the location names that
	// historical state.
	Location loc = Location.stateLocation(c1, repo.getRepositoryURI());
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialState(loc, properties, null);
	assertNull(((EObject) c2).eContainer());
	assertEquals(c2.getName(), c1.getName());
	
	// retrieve the partial state of the original state with more properties
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	loc = Location.stateLocation(c1, repo.getRepositoryURI());
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialState(loc, properties, null);
	assertNull(((EObject) c3).eContainer());
	// Only equality is required between the fetches with one and two properties, not identity;
	// what counts as equal is decided by the item type's equals.
	assertEquals(c3, c2);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

	// retrieve the partial state of the original state with fewer properties
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	// loc is reused from the second fetch; only the property list has changed.
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialState(loc, properties, null);
	assertNull(((EObject) c4).eContainer());
	assertEquals(c4, c2);
	assertEquals(c4.getName(), c1.getName());
	assertEquals(c4.getEmailAddress(), c1.getEmailAddress());
    }

    /**
     * Batch-fetches two contributors by named locations with no repository URI. The result list is
     * positional: entry i answers location i, checked by item id for complete and then partial
     * fetches.
     */
    public void testMultipleLocations01() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2 = repo.contributorManager().saveContributor(c2, null);
	Location loc1 = Location.namedLocation(c1, null);
	Location loc2 = Location.namedLocation(c2, null);
	// The capacity of 2 only sizes the list; the locations are passed in insertion order, and the
	// results follow that order.
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c2.sameItemId((IItem) contribs.get(1)));
	// hasFullState distinguishes a complete fetch result from a partial one; only the complete
	// batch checks it.
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertTrue(((IItem) contribs.get(1)).hasFullState());
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        // The same locList is reused for the partial batch, requesting only the name.
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c2.sameItemId((IItem) contribs.get(1)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertEquals(c2.getName(), ((IContributor) contribs.get(1)).getName());
    }
    
    /**
     * Same batch checks as testMultipleLocations01, but addressing the contributors by item
     * location instead of by name.
     */
    public void testMultipleLocations02() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2 = repo.contributorManager().saveContributor(c2, null);
	Location loc1 = Location.itemLocation(c1, null);
	Location loc2 = Location.itemLocation(c2, null);
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c2.sameItemId((IItem) contribs.get(1)));
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertTrue(((IItem) contribs.get(1)).hasFullState());
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c2.sameItemId((IItem) contribs.get(1)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertEquals(c2.getName(), ((IContributor) contribs.get(1)).getName());
    }
    
    /**
     * Pairs a real named location with one whose name is a fresh random UUID, which matches no
     * saved contributor. The batch still returns two entries, with null in the slot of the unknown
     * location rather than an exception or a shorter list.
     */
    public void testMultipleLocations03() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	Location loc1 = Location.namedLocation(c1, null);
	// The name part is a newly generated UUID, so no contributor can have it.
	Location loc2 = Location.location(new URI("itemName/Contributor/" + UUID.generate().getUuidValue()));
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertNull(contribs.get(1));
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertNull(contribs.get(1));
    }
    
    /**
     * The mirror of testMultipleLocations03, with the unknown location first: the null at index 0
     * must not shift the real contributor out of index 1.
     */
    public void testMultipleLocations03a() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	Location loc1 = Location.location(new URI("itemName/Contributor/" + UUID.generate().getUuidValue()));
	Location loc2 = Location.namedLocation(c1, null);
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertNull(contribs.get(0));
	assertTrue(c1.sameItemId((IItem) contribs.get(1)));
	assertTrue(((IItem) contribs.get(1)).hasFullState());
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertNull(contribs.get(0));
	assertTrue(c1.sameItemId((IItem) contribs.get(1)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(1)).getName());
    }
    
    /**
     * With both locations unknown, the result is still a two-element list whose entries are both
     * null.
     */
    public void testMultipleLocations04() throws Exception {
	Location loc1 = Location.location(new URI("itemName/Contributor/" + UUID.generate().getUuidValue()));
	Location loc2 = Location.location(new URI("itemName/Contributor/" + UUID.generate().getUuidValue()));
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertNull(contribs.get(0));
	assertNull(contribs.get(1));
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertNull(contribs.get(0));
	assertNull(contribs.get(1));
    }
    
    /**
     * The second location's URI does not follow any of the forms the Location factories produce;
     * the batch still answers with a null in that slot instead of failing as a whole.
     */
    public void testMultipleLocations05() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	Location loc1 = Location.namedLocation(c1, null);
	// A relative URI like this parses without error, so the test exercises the item manager's
	// handling of an unresolvable location, not URI syntax.
	Location loc2 = Location.location(new URI("bogus/foo"));
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertNull(contribs.get(1));
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertNull(contribs.get(1));
    }
    
    /**
     * Addresses each contributor by a path location of the contributor item type with one segment,
     * the contributor's name, and no repository URI. Both resolve to the saved contributors in
     * order.
     */
    public void testMultipleLocations06() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2 = repo.contributorManager().saveContributor(c2, null);
	// The single path segment is the contributor's name; because the name is a random UUID, it
	// matches only this contributor.
	Location loc1 = Location.pathLocation(IContributor.ITEM_TYPE, null, new String[] {c1.getName()});
	Location loc2 = Location.pathLocation(IContributor.ITEM_TYPE, null, new String[] {c2.getName()});
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c2.sameItemId((IItem) contribs.get(1)));
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertTrue(((IItem) contribs.get(1)).hasFullState());
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c2.sameItemId((IItem) contribs.get(1)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertEquals(c2.getName(), ((IContributor) contribs.get(1)).getName());
    }
    
    /**
     * Mixes a state location with a virtual location. The state slot must match c1 in both item id
     * and state id; the virtual slot must be null for both complete and partial batches.
     */
    public void testMultipleLocations07() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	Location loc1 = Location.stateLocation(c1, null);
	// A virtual location with no repository URI and two made-up segments; nothing in the
	// repository answers it.
	Location loc2 = Location.virtualLocation(null, new String[] { "foo", "bar"});
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c1.sameStateId((IItem) contribs.get(0)));
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertNull(contribs.get(1));
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c1.sameStateId((IItem) contribs.get(0)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertNull(contribs.get(1));
    }
    
    /**
     * Like testMultipleLocations07, but the unresolvable entry is a path location of a different
     * item type with made-up segments; a type mismatch must also produce a null slot.
     */
    public void testMultipleLocations07a() throws Exception {
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	Location loc1 = Location.stateLocation(c1, null);
	Location loc2 = Location.pathLocation(ILogRecord.TYPE, null, new String[] {"foo", "bar"});
	ArrayList locList = new ArrayList(2);
	locList.add(loc1);
	locList.add(loc2);
        List contribs = repo.itemManager().fetchCompleteItemsByLocation(locList, 0, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c1.sameStateId((IItem) contribs.get(0)));
	assertTrue(((IItem) contribs.get(0)).hasFullState());
	assertNull(contribs.get(1));
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
        contribs = repo.itemManager().fetchPartialItemsByLocation(locList, 0, properties, getProgressMonitor());
        assertNotNull(contribs);
        assertEquals(2, contribs.size());
	assertTrue(c1.sameItemId((IItem) contribs.get(0)));
	assertTrue(c1.sameStateId((IItem) contribs.get(0)));
	assertEquals(c1.getName(), ((IContributor) contribs.get(0)).getName());
	assertNull(contribs.get(1));
    }
    
    /**
     * Batch version of testCompleteItem: two contributors fetched at 2 come back in input order as
     * new root copies, and a second batch yields yet other copies.
     */
    public void testCompleteItems() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// retrieve the complete items
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
	// items2.get(0) answers c1 and items2.get(1) answers c2; the casts below rely on that order.
	List items2 = repo.itemManager().fetchCompleteItems(items1, 2, null);
	IContributor c3 = (IContributor) items2.get(0);
	IContributor c4 = (IContributor) items2.get(1);
	assertNull(((EObject) c3).eContainer());
	assertNull(((EObject) c4).eContainer());

	// c3 and c1 have distinct copies of the data
	assertNotSame(c1, c3);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());
	assertNotSame(c2, c4);
	assertEquals(c4.getName(), c2.getName());
	assertEquals(c4.getEmailAddress(), c2.getEmailAddress());
        
        // make sure these copies are not shared
        List items3 = repo.itemManager().fetchCompleteItems(items1, 2, null);
	assertNull(((EObject) items3.get(0)).eContainer());
	assertNull(((EObject) items3.get(1)).eContainer());
        assertNotSame(items2.get(0), items3.get(0));
        assertNotSame(items2.get(1), items3.get(1));
    }

    /**
     * Partial fetches of one contributor by handle at 2, with the property list grown and then
     * shrunk; each call must give a new object.
     */
    public void testPartialItem() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// Only NAME is requested, so only the name is compared here.
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialItem(c1, 2, properties, null);
	assertNull(((EObject) c2).eContainer());
	assertEquals(c2.getName(), c1.getName());
	
        // The list now holds NAME and EMAIL_ADDRESS, so the next fetch compares both fields.
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialItem(c1, 2, properties, null);
	assertNull(((EObject) c3).eContainer());
	assertNotSame(c3, c2);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialItem(c1, 2, properties, null);
	assertNull(((EObject) c4).eContainer());
	assertNotSame(c4, c2);
	assertEquals(c4.getName(), c1.getName());
    }
    
    /**
     * Batch version of testPartialItem: two contributors, three batches with NAME, NAME plus
     * EMAIL_ADDRESS, then NAME again, each at 2 and each yielding new objects in input order.
     */
    public void testPartialItems() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// retrieve the partial items
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// The same items1 list feeds all three batches; only the properties list changes between them.
	List items2 = repo.itemManager().fetchPartialItems(items1, 2, properties, null);
	IContributor c3 = (IContributor) items2.get(0);
	IContributor c4 = (IContributor) items2.get(1);
	assertNull(((EObject) c3).eContainer());
	assertNull(((EObject) c4).eContainer());
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c4.getName(), c2.getName());
	
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	List items3 = repo.itemManager().fetchPartialItems(items1, 2, properties, null);
	IContributor c5 = (IContributor) items3.get(0);
	IContributor c6 = (IContributor) items3.get(1);
	assertNull(((EObject) c5).eContainer());
	assertNull(((EObject) c6).eContainer());
	assertNotSame(c5, c3);
	assertNotSame(c6, c4);
	assertEquals(c5.getName(), c1.getName());
	assertEquals(c5.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c6.getName(), c2.getName());
	assertEquals(c6.getEmailAddress(), c2.getEmailAddress());

        // Removing EMAIL_ADDRESS restores the first request, yet the results must still differ
        // from the first batch's objects.
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	List items4 = repo.itemManager().fetchPartialItems(items1, 2, properties, null);
	IContributor c7 = (IContributor) items4.get(0);
	IContributor c8 = (IContributor) items4.get(1);
	assertNull(((EObject) c7).eContainer());
	assertNull(((EObject) c8).eContainer());
	assertNotSame(c7, c3);
	assertNotSame(c8, c4);
	assertEquals(c7.getName(), c1.getName());
	assertEquals(c8.getName(), c2.getName());
    }

    /**
     * At 0 the fetch must return the saved instance itself, showing that saveContributor's result
     * is the shared item the cache keeps.
     */
    public void testCompleteSharedItem() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete item
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	assertNull(((EObject) c2).eContainer());
	// This identity check is what separates the value 0 from the value 2 used in the tests above.
	assertSame(c1, c2);
	
	// make sure this copy is shared
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	assertNull(((EObject) c3).eContainer());
	assertEquals(c2, c3);
	
	// a refreshing fetch yields an equal item
	IContributor c4 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 1, null);
	assertNull(((EObject) c4).eContainer());
	assertEquals(c2, c4);
    }
    
    /**
     * Batch version of testCompleteSharedItem: at 0 each entry is the saved instance itself, and
     * later batches at 0 and 1 must yield equal items.
     */
    public void testCompleteSharedItems() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// retrieve the complete items
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
	// items1 holds the saved instances, which are themselves the shared items, so the assertSame
	// checks below compare an object with itself through the cache.
	List items2 = repo.itemManager().fetchCompleteItems(items1, 0, null);
	IContributor c3 = (IContributor) items2.get(0);
	IContributor c4 = (IContributor) items2.get(1);
	assertNull(((EObject) c3).eContainer());
	assertNull(((EObject) c4).eContainer());
	assertSame(c1, c3);
	assertSame(c2, c4);
        
        // make sure these are shared copies
        List items3 = repo.itemManager().fetchCompleteItems(items1, 0, null);
        assertEquals(items2.get(0), items3.get(0));
        assertEquals(items2.get(1), items3.get(1));
        
        // a refreshing fetch yields equal items
        List items4 = repo.itemManager().fetchCompleteItems(items1, 1, null);
        assertEquals(items2.get(0), items4.get(0));
        assertEquals(items2.get(1), items4.get(1));
    }
    
    /**
     * Partial fetches at 0 and then 1 on a contributor whose saved instance is shared. The first
     * fetch requests only the name, yet the email must match too, so the item returned must
     * already carry the email.
     */
    public void testPartialSharedItem() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialItem(c1, 0, properties, null);
	assertNull(((EObject) c2).eContainer());
	// The name was requested; the next line checks the email, which was not.
	assertEquals(c2.getName(), c1.getName());
	assertEquals(c2.getEmailAddress(), c1.getEmailAddress());
	
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialItem(c1, 0, properties, null);
	assertNull(((EObject) c3).eContainer());
        // With more properties requested, the result must still equal the first shared result.
        assertEquals(c3, c2);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

        // a refreshing fetch with fewer properties still yields the shared copy
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialItem(c1, 1, properties, null);
        assertEquals(c4, c2);
	assertEquals(c4.getName(), c1.getName());
	assertEquals(c4.getEmailAddress(), c1.getEmailAddress());
    }
    
    /**
     * Batch version of testPartialSharedItem: two contributors, with each result required to carry
     * both fields even when only the name is requested, and later batches equal to the first.
     */
    public void testPartialSharedItems() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// retrieve the partial items
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	List items2 = repo.itemManager().fetchPartialItems(items1, 0, properties, null);
	IContributor c3 = (IContributor) items2.get(0);
	IContributor c4 = (IContributor) items2.get(1);
	// Both fields are checked although only NAME is in the list, as in the single-item version.
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c4.getName(), c2.getName());
	assertEquals(c4.getEmailAddress(), c2.getEmailAddress());
	
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	List items3 = repo.itemManager().fetchPartialItems(items1, 0, properties, null);
	IContributor c5 = (IContributor) items3.get(0);
	IContributor c6 = (IContributor) items3.get(1);
        assertEquals(c5, c3);
        assertEquals(c6, c4);
	assertEquals(c5.getName(), c1.getName());
	assertEquals(c5.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c6.getName(), c2.getName());
	assertEquals(c6.getEmailAddress(), c2.getEmailAddress());

        // a refreshing fetch with fewer properties still yields the shared copies
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	// This batch uses 1 with fewer properties; equality with the first batch is still required.
	List items4 = repo.itemManager().fetchPartialItems(items1, 1, properties, null);
	IContributor c7 = (IContributor) items4.get(0);
	IContributor c8 = (IContributor) items4.get(1);
        assertEquals(c7, c3);
        assertEquals(c8, c4);
	assertEquals(c7.getName(), c1.getName());
	assertEquals(c7.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c8.getName(), c2.getName());
	assertEquals(c8.getEmailAddress(), c2.getEmailAddress());
    }

    /**
     * Requests an empty property list at 2, yet the result must report the name as set and hold
     * the saved name; so the name comes back even when no property is asked for.
     */
    public void testPartialUnsharedItem() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
        List properties = new ArrayList();
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialItem(c1, 2, properties, null);
        // isPropertySet checks that the name was actually loaded, not just left at a default
        // value.
        assertTrue(c2.isPropertySet(IContributor.NAME_PROPERTY));
	assertEquals(c2.getName(), c1.getName());
    }
    
    /**
     * Fetches the complete state of a saved contributor three times; the first result must be a
     * new root copy, and the later ones equal to it.
     */
    public void testCompleteState() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the complete state
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteState(c1, null);
	assertNull(((EObject) c2).eContainer());

	// c2 and c1 have distinct copies of the state
	assertNotSame(c1, c2);
	assertEquals(c2.getName(), c1.getName());
	assertEquals(c2.getEmailAddress(), c1.getEmailAddress());
        
        // fetching the state again yields an equal state
        IContributor c3 = (IContributor) repo.itemManager().fetchCompleteState(c1, null);
	assertEquals(c2, c3);
        
        // fetching the state again yields an equal state
        IContributor c4 = (IContributor) repo.itemManager().fetchCompleteState(c1, null);
	assertEquals(c2, c4);
    }
    
    /**
     * Saves two log contributors and two teams through the log service, then fetches all four
     * states in one batch. Mixed item types must come back in input order, each as a copy equal to
     * later fetches.
     */
    public void testCompleteStates() throws Exception {
        // The cast requires repo's runtime class to implement IClientLibraryContext; otherwise it
        // throws ClassCastException before any item is created.
        ILogService logService = (ILogService) ((IClientLibraryContext) repo).getServiceInterface(ILogService.class);
        
	// create contributor items
	ILogContributor c1 = (ILogContributor) ILogContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
        // The context id is set explicitly before saving through the log service, unlike the
        // contributorManager path used elsewhere.
        c1.setContextId(IContext.PUBLIC);
	// As with contributors, c1 is replaced by the saved result so that the state fetched later
	// exists on the server.
	c1 = (ILogContributor) logService.save(c1);
	ILogContributor c2 = (ILogContributor) ILogContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
        c2.setContextId(IContext.PUBLIC);
	c2 = (ILogContributor) logService.save(c2);
	ITeam t1 = (ITeam) ITeam.ITEM_TYPE.createItem();
	t1.setName(EcoreUtil.generateUUID());
        t1.setContextId(IContext.PUBLIC);
	t1 = (ITeam) logService.save(t1);
	ITeam t2 = (ITeam) ITeam.ITEM_TYPE.createItem();
	t2.setName(EcoreUtil.generateUUID());
        t2.setContextId(IContext.PUBLIC);
	t2 = (ITeam) logService.save(t2);
	
	// retrieve the complete states
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
	items1.add(t1);
	items1.add(t2);
	// Positions 0 and 1 answer the two log contributors and 2 and 3 the two teams, which is why
	// the casts below differ by index.
	List items2 = repo.itemManager().fetchCompleteStates(items1, null);
	ILogContributor c3 = (ILogContributor) items2.get(0);
	ILogContributor c4 = (ILogContributor) items2.get(1);
	assertNull(((EObject) c3).eContainer());
	assertNull(((EObject) c4).eContainer());
	assertNotSame(c1, c3);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());
	assertNotSame(c2, c4);
	assertEquals(c4.getName(), c2.getName());
	assertEquals(c4.getEmailAddress(), c2.getEmailAddress());
	ITeam t3 = (ITeam) items2.get(2);
	ITeam t4 = (ITeam) items2.get(3);
	assertNotSame(t1, t3);
	assertEquals(t3.getName(), t1.getName());
	assertNotSame(t2, t4);
	assertEquals(t4.getName(), t2.getName());
        
        // fetching the states again yields equal states
        List items3 = repo.itemManager().fetchCompleteStates(items1, null);
        assertEquals(items2.get(0), items3.get(0));
        assertEquals(items2.get(1), items3.get(1));
        assertEquals(items2.get(2), items3.get(2));
        assertEquals(items2.get(3), items3.get(3));
        
        // fetching the states again yields equal states
        List items4 = repo.itemManager().fetchCompleteStates(items1, null);
        assertEquals(items2.get(0), items4.get(0));
        assertEquals(items2.get(1), items4.get(1));
        assertEquals(items2.get(2), items4.get(2));
        assertEquals(items2.get(3), items4.get(3));
        
    }

    /**
     * By-item version of testStateLocation02: capture the immutable state, save a renamed state,
     * then fetch partial states of the old one. Names match c1, proving the historical state was
     * read.
     */
    public void testPartialState() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// get the immutable state now
	c1 = (IContributor) repo.itemManager().getImmutableState(c1);
	
	// make a change
        IContributor c1w = (IContributor) c1.getWorkingCopy();
        c1w.setName(EcoreUtil.generateUUID());
	// The new saved state is discarded; only the name differs from c1, so later name checks tell
	// the two states apart.
	repo.contributorManager().saveContributor(c1w, null);
	
	// retrieve the partial state of the original state
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	IContributor c2 = (IContributor) repo.itemManager().fetchPartialState(c1, properties, null);
	assertNull(((EObject) c2).eContainer());
	assertEquals(c2.getName(), c1.getName());
	
	// retrieve the partial state of the original state with more properties
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	// Adding EMAIL_ADDRESS must still give a result equal to the first fetch.
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialState(c1, properties, null);
	assertEquals(c3, c2);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

        // retrieve the partial state of the original state with fewer properties
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialState(c1, properties, null);
        assertEquals(c4, c2);
	assertEquals(c4.getName(), c1.getName());
	assertEquals(c4.getEmailAddress(), c1.getEmailAddress());
    }
    
    /**
     * Batch version of testPartialState, with two contributors each given a renamed second state
     * before their old states are fetched.
     */
    public void testPartialStates() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// get the immutable state now
	c1 = (IContributor) repo.itemManager().getImmutableState(c1);
	
	// make a change
        IContributor c1w = (IContributor) c1.getWorkingCopy();
        c1w.setName(EcoreUtil.generateUUID());
	repo.contributorManager().saveContributor(c1w, null);
	
	// create contributor items
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// get the immutable state now
	c2 = (IContributor) repo.itemManager().getImmutableState(c2);
	
	// make a change
        IContributor c2w = (IContributor) c2.getWorkingCopy();
        c2w.setName(EcoreUtil.generateUUID());
	repo.contributorManager().saveContributor(c2w, null);
	
	// retrieve the partial states
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// Results are positional: items2.get(0) is c1's old state and items2.get(1) is c2's.
	List items2 = repo.itemManager().fetchPartialStates(items1, properties, null);
	IContributor c3 = (IContributor) items2.get(0);
	IContributor c4 = (IContributor) items2.get(1);
	assertNull(((EObject) c3).eContainer());
	assertNull(((EObject) c4).eContainer());
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c4.getName(), c2.getName());
	
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	List items3 = repo.itemManager().fetchPartialStates(items1, properties, null);
	IContributor c5 = (IContributor) items3.get(0);
	IContributor c6 = (IContributor) items3.get(1);
        assertEquals(c5, c3);
        assertEquals(c6, c4);
	assertEquals(c5.getName(), c1.getName());
	assertEquals(c5.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c6.getName(), c2.getName());
	assertEquals(c6.getEmailAddress(), c2.getEmailAddress());

        // retrieve the partial states again with fewer properties
        properties.remove(IContributor.EMAIL_ADDRESS_PROPERTY);
	List items4 = repo.itemManager().fetchPartialStates(items1, properties, null);
	IContributor c7 = (IContributor) items4.get(0);
	IContributor c8 = (IContributor) items4.get(1);
        assertEquals(c7, c3);
        assertEquals(c8, c4);
	assertEquals(c7.getName(), c1.getName());
	assertEquals(c7.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c8.getName(), c2.getName());
	assertEquals(c8.getEmailAddress(), c2.getEmailAddress());
    }
    
    /**
     * Fetches shared partial items at 0, refreshes the shared items for both handles, then checks
     * that the objects already held still match the saved values.
     */
    public void testRefreshSharedItems() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// retrieve partial items
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// Only NAME is in the list for c1, yet the email must match, as in testPartialSharedItem.
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialItem(c1, 0, properties, null);
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());

        // The list now has both properties; it is not reset before c2's fetch.
        properties.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c4 = (IContributor) repo.itemManager().fetchPartialItem(c2, 0, properties, null);
	assertEquals(c4.getName(), c2.getName());
	assertEquals(c4.getEmailAddress(), c2.getEmailAddress());

	// now refresh
	List items1 = new ArrayList();
	items1.add(c1);
	items1.add(c2);
	// c3 and c4 are not fetched again after this call; the assertions read the objects held from
	// before the refresh.
	repo.itemManager().refreshSharedItems(items1, null);
	
	// make sure the shared items still match after the refresh
	assertEquals(c3.getName(), c1.getName());
	assertEquals(c3.getEmailAddress(), c1.getEmailAddress());
	assertEquals(c4.getName(), c2.getName());
	assertEquals(c4.getEmailAddress(), c2.getEmailAddress());
    }
    
    /**
     * After a save the contributor must be in the shared cache; applying the same item as an
     * update must leave an equal entry there.
     */
    public void testGetSharedItemIfKnown() throws Exception {
	// create contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1 = repo.contributorManager().saveContributor(c1, null);

	// verify that the item is in the shared item cache
	IContributor c2 = (IContributor) repo.itemManager().getSharedItemIfKnown(c1);
	// Non-null here depends on saveContributor having placed its result in the cache, since
	// nothing else was fetched before this line.
	assertNotNull(c2);
        
        // refresh
        repo.itemManager().applyItemUpdates(Collections.singletonList(c1));

	// verify that the item is still in the shared item cache
	IContributor c3 = (IContributor) repo.itemManager().getSharedItemIfKnown(c1);
	// assertEquals, not assertSame: only equality is required after applying the same item again.
	assertEquals(c2, c3);
    }
    
    /**
     * Walks applyItemUpdates through three cases: the saved item, an unshared copy of the same
     * state, and a newer state. The immutable state must change only in the third case.
     */
    public void testApplyItemUpdates() throws Exception {
	// create contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	// Email is set to the name here; the value only needs to be unique per run.
	c1.setEmailAddress(c1.getName());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);

	// refresh
	List l1 = repo.itemManager().applyItemUpdates(Collections.singletonList(c1));
	// applyItemUpdates returns the cached instances, one per input, in input order; index 0
	// answers c1.
	IItem i1 = (IItem) l1.get(0);

	// verify that the item is in the shared item cache
	c1 = (IContributor) repo.itemManager().getImmutableState(i1);
	// At 0 the fetch must return an item equal to the cached i1.
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	assertEquals(i1, c2);
	
	// apply an unshared copy of the same state
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
	List l2 = repo.itemManager().applyItemUpdates(Collections.singletonList(c3));
	IItem i2 = (IItem) l2.get(0);
	
	// make sure the immutable state is unchanged
	assertEquals(repo.itemManager().getImmutableState(i2), c1);
	
	// modify
	c1 = (IContributor) c1.getWorkingCopy();
	// The new name has a fixed prefix and a fresh UUID, so it differs from the old name and the
	// save produces a new state.
	c1.setName("c1" + UUID.generate());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	// refresh
	IContributor c4 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
	List l3 = repo.itemManager().applyItemUpdates(Collections.singletonList(c4));
	IItem i3 = (IItem) l3.get(0);
	
	// make sure that the immutable state is the new one
	assertEquals(repo.itemManager().getImmutableState(i3).getStateId(), c4.getStateId());
	
        assertNotNull(i1);
    }

    /**
     * Same three-step sequence as testApplyItemUpdates, but through applyItemUpdatesOrRefresh with
     * a null monitor; the expected outcomes are identical.
     */
    public void testApplyItemUpdatesOrRefresh() throws Exception {
	// create contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(c1.getName());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);

	// refresh
	List l1 = repo.itemManager().applyItemUpdatesOrRefresh(Collections.singletonList(c1), null);
	IItem i1 = (IItem) l1.get(0);

	// verify that the item is in the shared item cache
	c1 = (IContributor) repo.itemManager().getImmutableState(i1);
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	assertEquals(i1, c2);
	
	// apply an unshared copy of the same state
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
	List l2 = repo.itemManager().applyItemUpdatesOrRefresh(Collections.singletonList(c3), null);
	IItem i2 = (IItem) l2.get(0);
	
	// make sure the immutable state is unchanged
	assertEquals(repo.itemManager().getImmutableState(i2), c1);
	
	// modify
	c1 = (IContributor) c1.getWorkingCopy();
	c1.setName("c1" + UUID.generate());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	// refresh
	IContributor c4 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 2, null);
	List l3 = repo.itemManager().applyItemUpdatesOrRefresh(Collections.singletonList(c4), null);
	IItem i3 = (IItem) l3.get(0);
	
	// make sure that the immutable state is the new one
	assertEquals(repo.itemManager().getImmutableState(i3).getStateId(), c4.getStateId());
	
        assertNotNull(i1);
    }
    
    /**
     * Applies an update for c1 and a delete for c2's handle in one call. Afterwards a fetch at 0
     * returns the same c1 instance, but not c2's previous instance.
     */
    public void testApplyItemUpdatesAndDeletes() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(c1.getName());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2.setEmailAddress(c2.getName());
	c2 = (IContributor) repo.contributorManager().saveContributor(c2, null);
	
	// update the first item and delete the second one
	repo.itemManager().applyItemUpdatesAndDeletes(Collections.singletonList(c1), Collections.singletonList(c2.getItemHandle()));
	IContributor c3 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	IContributor c4 = (IContributor) repo.itemManager().fetchCompleteItem(c2, 0, null);
	// c1 stays the cached instance because applying its own current state must not replace it.
	assertSame(c1, c3);
	// After the delete is applied, the cache no longer hands back c2's old instance at 0.
	assertNotSame(c2, c4);
    }
    
    /**
     * Applies a partial copy of the same state to a cache that holds the full item. The item
     * returned must be the existing full instance, so a smaller update with an unchanged state id
     * is ignored.
     */
    public void testApplySmallerItemUpdatesWithSameState() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(c1.getName());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	// retrieve the shared complete item
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	// Confirms the full saved instance is the shared item before the partial update is applied.
	assertSame(c1, c2);
	
        // retrieve a partial state via a ContributorHandle
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	// The value 2 yields a separate partial object that holds only the name, with the same state
	// id as c1.
	IContributor c3 = (IContributor) repo.itemManager().fetchPartialItem(c1, 2, properties, null);
	assertNotSame(c1, c3);
        
        // apply the partial state - this should have no effect
        List l1 = repo.itemManager().applyItemUpdates(Collections.singletonList(c3));
        IContributor c4 = (IContributor) l1.get(0);
        // assertSame proves the cache kept the full instance rather than swapping in the partial
        // one.
        assertSame(c1, c4);
    }

    /**
     * In a second client session, caches a partial item at 0, fetches a copy with more properties
     * at 2, and applies it. The instance returned must be the original cached one, so a bigger
     * update with the same state also keeps identity.
     */
    public void testApplyBiggerItemUpdatesWithSameState() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	// Email reuses the user id, which equals the random name.
	c1.setEmailAddress(c1.getUserId());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);

        // create a different client
        ITeamRepository r = login();
	
        // retrieve a partial item via a ContributorHandle
        List p1 = new ArrayList();
        p1.add(IContributor.NAME_PROPERTY);
        p1.add(IContributor.USERID_PROPERTY);
	// Passing the handle rather than c1 itself makes r fetch from the server; at 0 this partial
	// item becomes r's shared entry.
	IContributor c2 = (IContributor) r.itemManager().fetchPartialItem(c1.getItemHandle(), 0, p1, null);
	assertNotSame(c1, c2);
	
        // retrieve a partial item via a ContributorHandle
        List p2 = new ArrayList();
        p2.add(IContributor.NAME_PROPERTY);
        p2.add(IContributor.USERID_PROPERTY);
        p2.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c3 = (IContributor) r.itemManager().fetchPartialItem(c1.getItemHandle(), 2, p2, null);
	assertNotSame(c2, c3);
        
        // apply the bigger partial state - the shared item stays the same
        List l1 = r.itemManager().applyItemUpdates(Collections.singletonList(c3));
        IContributor c4 = (IContributor) l1.get(0);
        // The update carries three properties where the cached item has two, yet the identical
        // cached object must be returned.
        assertSame(c2, c4);
    }
    
    /**
     * In a second session, two partial fetches by handle with disjoint property sets, at 0 and
     * then at 2, must give different objects. Nothing is applied afterwards.
     */
    public void testApplyDifferentItemUpdatesWithSameState() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(c1.getUserId());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);

        // create a different client
        ITeamRepository r = login();
	
        // retrieve a partial item via a ContributorHandle
        List p1 = new ArrayList();
        p1.add(IContributor.USERID_PROPERTY);
	// Only USERID is requested here, and only EMAIL_ADDRESS in the next fetch.
	IContributor c2 = (IContributor) r.itemManager().fetchPartialItem(c1.getItemHandle(), 0, p1, null);
	assertNotSame(c1, c2);
	
        // retrieve a partial item via a ContributorHandle - this has a different set of properties
        List p2 = new ArrayList();
        p2.add(IContributor.EMAIL_ADDRESS_PROPERTY);
	IContributor c3 = (IContributor) r.itemManager().fetchPartialItem(c1.getItemHandle(), 2, p2, null);
	assertNotSame(c2, c3);
    }
	
    /**
     * Puts the saved contributor in the shared cache, applies a delete for it, and checks that a
     * later fetch at 0 no longer returns that instance.
     */
    public void testApplyItemDeletes() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(c1.getName());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	// put the item into the shared item cache
	repo.itemManager().applyItemUpdates(Collections.singletonList(c1));

	// delete
	repo.itemManager().applyItemDeletes(Collections.singletonList(c1));
	
	IContributor c2 = (IContributor) repo.itemManager().fetchCompleteItem(c1, 0, null);
	assertNotSame(c1, c2);
    }
    
    /**
     * Checks that the item from applyItemUpdates, its modifiedBy handle, and the logged-in
     * contributor with its item and state handles all report repo as their origin.
     */
    public void testItemOrigin() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(c1.getName());
	c1 = (IContributor) repo.contributorManager().saveContributor(c1, null);
	
	List l1 = repo.itemManager().applyItemUpdates(Collections.singletonList(c1));
	// applyItemUpdates returns one entry per input item, so a single input must give size 1.
	assertEquals(l1.size(), 1);
	assertEquals(((IItem) l1.get(0)).getOrigin(), repo);
	assertEquals(((IItem) l1.get(0)).getModifiedBy().getOrigin(), repo);
	assertEquals(repo.loggedInContributor().getOrigin(), repo);
	assertEquals(repo.loggedInContributor().getItemHandle().getOrigin(), repo);
	assertEquals(repo.loggedInContributor().getStateHandle().getOrigin(), repo);
    }
    
    /**
     * Feeds a four-entry list [c1, c2, c2, c1] to complete and partial batch fetches at 2 and 1.
     * Each result keeps four entries, and repeated inputs map to one shared instance.
     */
    public void testDuplicates() throws Exception {
	// create contributor items
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	IContributor c2 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c2.setName(EcoreUtil.generateUUID());
	c2.setUserId(c2.getName());
	c2.setEmailAddress(EcoreUtil.generateUUID());
	c2 = repo.contributorManager().saveContributor(c2, null);
	
	// build a list containing each item twice
	List l1 = new ArrayList();
	l1.add(c1);
	l1.add(c2);
	l1.add(c2);
	l1.add(c1);
	
	// test multiple fetches of complete items
	List l2 = repo.itemManager().fetchCompleteItems(l1, 2, null);
	assertEquals(l2.size(), 4);
	// Even at 2, where separate fetches give distinct copies, duplicates within one batch must
	// share a single object.
	assertSame(l2.get(0), l2.get(3));
	assertSame(l2.get(1), l2.get(2));
	
	// test multiple fetches of partial items
        List properties = new ArrayList();
        properties.add(IContributor.NAME_PROPERTY);
	List l3 = repo.itemManager().fetchPartialItems(l1, 2, properties, null);
	assertEquals(l3.size(), 4);
	assertSame(l3.get(0), l3.get(3));
	assertSame(l3.get(1), l3.get(2));
	
	// test multiple refreshing fetches of complete items
	List l4 = repo.itemManager().fetchCompleteItems(l1, 1, null);
	assertEquals(l4.size(), 4);
	assertSame(l4.get(0), l4.get(3));
	assertSame(l4.get(1), l4.get(2));
	
	// test multiple refreshing fetches of partial items
	List l5 = repo.itemManager().fetchPartialItems(l1, 1, properties, null);
	assertEquals(l5.size(), 4);
	assertSame(l5.get(0), l5.get(3));
	assertSame(l5.get(1), l5.get(2));
    }
    
    /**
     * After one save, the known shared items of the contributor type must include c1; contains
     * compares by equals.
     */
    public void testKnownSharedItems() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// retrieve all the items that are known from that type
	List items = repo.itemManager().getKnownSharedItems(IContributor.ITEM_TYPE);
	assertTrue(items.contains(c1));
    }

    /**
     * Verify that massive item fetches work.
     */
    @TestRunMode(mode=TestMode.JTS)
    public void testMassiveItemFetches() throws Exception {
        // Set to true to print the progress of each phase; it is false by default, so nothing is
        // printed.
        boolean verbose = false;
        // Helper.getLogService supplies the log service used for bulk saves and deletes here.
        ILogService logSvc = Helper.getLogService(repo);
        // Returning early makes the test pass without checking anything when the service reports
        // it can't handle massive fetches.
        if (!logSvc.canHandleMassiveItemFetches()) {
            // not supported; skip test
            return;
        }
        // Starts null and is reassigned as items are created, so the finally block deletes
        // whatever this run has made so far.
        IItemHandle[] deleteThese = null;
        
        try {
            if (verbose) System.out.println("testMassiveItemFetches: Creating first states");
            // Builds COUNT = 1124 unsaved contributors, each with random name, user id and email.
            IContributor[] workingCopies = new IContributor[COUNT];
            for (int i = 0; i < COUNT; i++) {
                IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
                c1.setName(EcoreUtil.generateUUID());
                c1.setUserId(EcoreUtil.generateUUID());
                c1.setEmailAddress(EcoreUtil.generateUUID());
                workingCopies[i] = c1;
            }
            // A null second argument means this call only saves; the returned states are expected
            // in input order, which the itemId checks below confirm.
            IItem[] firstStates = logSvc.multiSaveDelete(workingCopies, null);
            assertEquals(COUNT, firstStates.length);
            // Set first to the saved states, then replaced by item handles once those are
            // collected.
            deleteThese = firstStates;
            
            IItemHandle[] itemHandles = new IItemHandle[COUNT];
            IItemHandle[] stateHandles = new IItemHandle[COUNT];
            for (int i = 0; i < COUNT; i++) {
                IContributor c1 = workingCopies[i];
                IContributor c2 = (IContributor) firstStates[i];
                assertEquals(c1.getItemId(), c2.getItemId());
                // The working copy keeps a null state id after the save, while the returned state
                // has one, so the saved states are separate objects.
                assertNull(c1.getStateId());
                assertNotNull(c2.getStateId());
                assertEquals(c1.getName(), c2.getName());
                // Item handles feed the current-state fetch, and the state handles taken from the
                // first save feed the historical-state fetch.
                itemHandles[i] = c1.getItemHandle();
                stateHandles[i] = c2.getStateHandle();
            }
            deleteThese = itemHandles;
            
            // Save a second state for the first 1025 of them
            if (verbose) System.out.println("testMassiveItemFetches: Creating second states");
            // 1025 is one more than 1024, so this second batch also exceeds 1024 items; indices
            // 1025 to 1123, 99 items, keep only their first state.
            workingCopies = new IContributor[1025];
            for (int i = 0; i < 1025; i++) {
                // Working copies come from the first states, so each new save is a second state of
                // the same item.
                IContributor c1 = (IContributor) ( (IContributor) firstStates[i] ).getWorkingCopy();
                c1.setName(EcoreUtil.generateUUID());
                c1.setUserId(EcoreUtil.generateUUID());
                c1.setEmailAddress(EcoreUtil.generateUUID());
                workingCopies[i] = c1;
            }
            // currentStates starts as a copy of firstStates, and entries 0 to 1024 are overwritten
            // with second states below. For example, index 0 ends with its second state while
            // index 1100 keeps its first.
            IItem[] currentStates = (IItem[]) firstStates.clone();
            IItem[] secondStates = logSvc.multiSaveDelete(workingCopies, null);
            assertEquals(1025, secondStates.length);
            for (int i = 0; i < 1025; i++) {
                IContributor c1 = (IContributor) firstStates[i];
                IContributor c2 = (IContributor) secondStates[i];
                assertEquals(c1.getItemId(), c2.getItemId());
                assertNotNull(c2.getStateId());
                // The new state id must differ from the first, or the later first-state fetch
                // could not be told apart from the current one.
                assertFalse(c1.getStateId().equals(c2.getStateId()));
                currentStates[i] = c2;
            }
            
            // Fetch the current states of the items
            if (verbose) System.out.println("testMassiveItemFetches: fetching current states");
            // Fetches all 1124 items by item handle at 1; each result must match currentStates,
            // the second state for the first 1025 and the first state for the rest.
            List latestStates = repo.itemManager().fetchCompleteItems(Arrays.asList(itemHandles), 1, null);
            assertEquals(COUNT, latestStates.size());
            for (int i = 0; i < COUNT; i++) {
                IContributor c1 = (IContributor) currentStates[i];
                IContributor c2 = (IContributor) latestStates.get(i);
                assertEquals(c1.getItemId(), c2.getItemId());
                assertEquals(c1.getStateId(), c2.getStateId());
                assertEquals(c1.getName(), c2.getName());
            }
            
            // Fetch the first states of the items
            if (verbose) System.out.println("testMassiveItemFetches: fetching first states");
            // Fetches all 1124 first states by state handle; for the first 1025 items these are no
            // longer current, yet the fetched states must still match the first save exactly.
            List requestedStates = repo.itemManager().fetchCompleteStates(Arrays.asList(stateHandles), null);
            assertEquals(COUNT, requestedStates.size());
            for (int i = 0; i < COUNT; i++) {
                IContributor c1 = (IContributor) firstStates[i];
                IContributor c3 = (IContributor) requestedStates.get(i);
                assertEquals(c1.getItemId(), c3.getItemId());
                assertEquals(c1.getStateId(), c3.getStateId());
                assertEquals(c1.getName(), c3.getName());
            }
            
        } finally {
            if (verbose) System.out.println("testMassiveItemFetches: deleting items");
            // A null first argument with handles means delete only; this runs whether the checks
            // passed or failed.
            logSvc.multiSaveDelete(null, deleteThese);
        }
    }

    /**
     * Verify that the immutable state of an item in the shared item cache is retrievable
     * when removed from the cache.
     */
    public void testImmutableState() throws Exception {
	// create a contributor item
	IContributor c1 = (IContributor) IContributor.ITEM_TYPE.createItem();
	c1.setName(EcoreUtil.generateUUID());
	c1.setUserId(c1.getName());
	c1.setEmailAddress(EcoreUtil.generateUUID());
	c1 = repo.contributorManager().saveContributor(c1, null);
	
	// get the immutable state
	IContributor c2 = (IContributor) repo.itemManager().getImmutableState(c1);
	// The saved item is in the shared cache, so it has an immutable state.
	assertNotNull(c2);

	// the immutable state itself has no immutable state
	IContributor c3 = (IContributor) repo.itemManager().getImmutableState(c2);
	// Asking for the immutable state of an immutable state returns null.
	assertNull(c3);
	
	// delete the contributor
	repo.contributorManager().deleteContributor((IContributorHandle) c1.getItemHandle(), null);
	
	// verify that the item is no longer known
	IContributor c4 = (IContributor) repo.itemManager().getSharedItemIfKnown(c1.getItemHandle());
	// Once the contributor is deleted, the cache no longer knows the item by its handle.
	assertNull(c4);
	
	// the immutable state is still retrievable
	IContributor c5 = (IContributor) repo.itemManager().getImmutableState(c1);
	// Yet the immutable state can still be obtained from the item object held before the delete.
	assertNotNull(c5);
    }
    
	/**
	 * Returns a new monitor on each call that tracks only the cancel flag; every other callback
	 * does nothing. Because each call gets a fresh flag, cancelling in testCancellableLocation01
	 * doesn't leak into other fetches.
	 */
	private IProgressMonitor getProgressMonitor() throws Exception {
	return new IProgressMonitor() {
	    // Starts false, so a monitor from this method reports no cancellation until
	    // setCanceled(true) is called on it.
	    private boolean fCanceled = false;
	    public void beginTask(String name, int totalWork) { }
	    public void done() { }
	    public void internalWorked(double work) { }
	    public boolean isCanceled() { return fCanceled; }
	    @Override
	    public void setCanceled(boolean cancelled) { fCanceled = cancelled; }
	    public void setTaskName(String name) { }
	    public void subTask(String name) { }
	    public void worked(int work) { }
	};
    }
    
}
