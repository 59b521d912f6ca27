/*
 * Tests a friends service and a pending-friends service that share friend entries. Tests add
 * friends through newFriend or newPendingFriend, which assert the friend can then be found by id
 * and record it in friendsToRemove. tearDown removes each recorded friend by title. Two tests call
 * restoreDb, look the services up again, and check that the friends are still found.
 */
package com.ibm.team.repository.service.tests.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.internal.FriendFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IPendingFriendsService;
import com.ibm.team.repository.service.tests.AbstractDisabledDatabaseServiceTest;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class InMemoryFriendsServiceTests extends AbstractDisabledDatabaseServiceTest {

	private IInternalFriendsService internalFriendsService = null; 
	private IPendingFriendsService pendingFriendsService = null;
	/**
	 * Friends added by any test and removed in tearDown; both add helpers append here only after
	 * the add and its lookup assertion pass.
	 */
	private List<IFriend> friendsToRemove = new ArrayList<IFriend>();
	public static final String FRIEND_ROOT_SERVICES_URL = "https://some.url.com:9444/jazz/rootservices"; //$NON-NLS-1$

	public InMemoryFriendsServiceTests(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() throws Exception {
		// This runs before super.setUp() so that a friend left at the same root services location
		// by an earlier run is removed first. It matches by location, not by id, because each run
		// creates new ids.
		internalFriendsService = getService(IInternalFriendsService.class);
		FriendsConfig config = internalFriendsService.getFriendsConfig();
		IFriend friend = config.getFriendMatchForRootServicesLocation(URI.create(FRIEND_ROOT_SERVICES_URL));
		if (friend != null)
			config.removeFriend(friend);

		super.setUp();
		
		// Assigned again after super.setUp() so tests use instances obtained after the base setup;
		// testFriendAddedToStorage shows a later lookup can return a different instance.
		internalFriendsService = getService(IInternalFriendsService.class);
		pendingFriendsService = getService(IPendingFriendsService.class);
	
	}

	@Override
	protected void tearDown() throws Exception {
		// Looked up again because a test that called restoreDb leaves the field pointing at the
		// earlier instance.
		internalFriendsService = getService(IInternalFriendsService.class);
		for (IFriend friend : friendsToRemove) {
			// Removal goes by title, so recorded friends need distinct titles; each test uses a
			// fresh UUID string. Pending friends are removed here too, through the internal
			// service.
			internalFriendsService.removeFriend(friend.getTitle());
			assertNull(internalFriendsService.getFriendsConfig().getFriendById(friend.getId()));
		}

		super.tearDown();
	}
	
	public void testAddFriend() throws Exception {
		String title = UUID.generate().getUuidValue();
		newFriend(title);
	}
	
	public void testRemoveFriend() throws Exception {	
		String title = UUID.generate().getUuidValue();
		IFriend friend = newFriend(title);
		internalFriendsService.removeFriend(title);
		assertNull(internalFriendsService.getFriendsConfig().getFriendById(friend.getId()));
	}
	
	/**
	 * Doubles the constant's last slash, so a location ending in /a/b becomes /a//b, and expects
	 * the created friend to report the single-slash form; normalizing happens at creation, before
	 * any service is involved.
	 */
	public void testUnnormalizedFriend() {
		String path = FRIEND_ROOT_SERVICES_URL;
		int last = path.lastIndexOf('/');
		String badUri = path.substring(0, last);
		badUri = badUri + "/" + path.substring(last); //$NON-NLS-1$
		IFriend f = createFriend(UUID.generate().getUuidValue(), badUri);
		assertEquals(FRIEND_ROOT_SERVICES_URL, f.getRootServicesLocation().toString());
	}
	
	public void testAddDuplicate() throws Exception {
		String title = UUID.generate().getUuidValue();
		IFriend friend = newFriend(title);
		
		try {
			// Adding the same friend object again must throw TeamRepositoryException; fail()
			// throws AssertionFailedError, which this catch does not stop.
			internalFriendsService.addNewFriend(friend);
			fail("Expected a duplicate friend to fail"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			// success
		}

	}
	
	public void testFriendAddedToStorage() throws Exception {
		String title = UUID.generate().getUuidValue();
		IFriend friend = newFriend(title);
		// After restoreDb the lookup must return a new instance that still finds the friend by id,
		// so the add did not live only in the earlier instance.
		restoreDb();
		IInternalFriendsService newInternalFriendSvc = getService(IInternalFriendsService.class);
		assertNotEquals("Expected a different internal friend service", newInternalFriendSvc, internalFriendsService ); //$NON-NLS-1$
		assertNotNull("Expected a friend to be created in permanent storage", newInternalFriendSvc.getFriendsConfig().getFriendById(friend.getId())); //$NON-NLS-1$
		
		//This friend must now exists in pending friends
		IPendingFriendsService pendingFriendsSvc = getService(IPendingFriendsService.class);
		pendingFriendsSvc.removeFriend(title);
		assertNull("Friend not removed from the pending list",pendingFriendsSvc.getFriendsConfig().getFriendById(friend.getId())); //$NON-NLS-1$
	}
	

	/**
	 * A friend added to the pending service must be visible in the internal service at once and
	 * again after restoreDb.
	 */
	public void testFriendAddedToPendingListIsCreatedInFriendsService() throws Exception {
		String title = UUID.generate().getUuidValue();
		IFriend friend = newPendingFriend(title);
		assertNotNull("Expected a pending friend to be found in friends service", internalFriendsService.getFriendsConfig().getFriendById(friend.getId())); //$NON-NLS-1$
		restoreDb();
		IInternalFriendsService newInternalFriendSvc = getService(IInternalFriendsService.class);
		assertNotNull("Expected a pending friend to be found in friends service after db is restored", newInternalFriendSvc.getFriendsConfig().getFriendById(friend.getId())); //$NON-NLS-1$
	}
	
	private IFriend newFriend(String title) throws Exception {
		IFriend f = createFriend(title);
		internalFriendsService.addNewFriend(f);
		assertNotNull(internalFriendsService.getFriendsConfig().getFriendById(f.getId()));
		friendsToRemove.add(f);
		return f;
	}

	private IFriend createFriend(String title) {
		return createFriend(title, FRIEND_ROOT_SERVICES_URL);
	}
	
	private IFriend createFriend(String title, String uriString) {
		// Each call makes a new random id, so friends sharing a title still differ by id.
		String id = UUID.generate().getUuidValue();
		IFriend f = FriendFactory.INSTANCE.createFriend(id, title, new ArrayList<String>(), URI.create(uriString), "key", "secret", false);
		return f;
	}
	
	private IFriend newPendingFriend(String title) throws Exception {
		IFriend f = createFriend(title);
		pendingFriendsService.addNewFriend(f);
		assertNotNull(pendingFriendsService.getFriendsConfig().getFriendById(f.getId()));
		friendsToRemove.add(f);
		return f;
	}



}
