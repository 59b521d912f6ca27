/*
 * Tests deletion of contributors, teams and log contributors. Each test creates items through
 * Helper, finds them with item or data queries, deletes them through the contributor manager or
 * ILogService, and then checks that queries and fetches no longer return them. The overridden
 * two-argument queryItems gathers every page of handles and fetches complete items, so those
 * queries return full items. Contributor tests track their items by name, while team tests reach
 * members through the team's member handles.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.internal.tests.LogContributor;
import com.ibm.team.repository.internal.tests.LogContributorHandle;
import com.ibm.team.repository.internal.tests.Team;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel;
import com.ibm.team.repository.tests.common.ITeamHandle;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DeleteTests extends AbstractQueryTest {

	public DeleteTests(String name) {
		super(name);
	}

	/**
	 * Only assigns repo from getRepo(); it makes no assertions.
	 */
	public void testFirstTimeSetup() throws TeamRepositoryException {
		repo = getRepo();
	}

	public void testSimpleDeletes() throws TeamRepositoryException {
		if (isShowingData()) {
			section("testSimpleDeletes");
		}
		// Holds the three new names and later each renamed name, so filtering by name finds the
		// contributors in any version.
		final HashSet names = new HashSet();
		names.add(Helper.createContributor(repo, "delete-test-team1").getName());
		names.add(Helper.createContributor(repo, "delete-test-team2").getName());
		names.add(Helper.createContributor(repo, "delete-test-team3").getName());
		IItemQuery allContributors = (IItemQuery) IItemQuery.FACTORY
				.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
		List aList = queryItems(allContributors);
		// Contributor count before any deletion; it includes at least the three just created.
		int n = aList.size();
		assertTrue(n >= 3);
		Iterator it = aList.iterator();

		//update a contributor 3 times
		List ids = new ArrayList();
		List newContributors = new ArrayList();
		Contributor each;
		// Picks the three created contributors out of all contributors by name.
		while (it.hasNext()) {
			each = (Contributor) it.next();
			if (names.contains(each.getName())) {
				newContributors.add(each);
			}
		}
		assertTrue(newContributors.size() == 3);
		Contributor aContributor = (Contributor) newContributors.iterator()
				.next();
		// After each save a new working copy is taken, so the next rename starts from the latest
		// state.
		Contributor aCopy = (Contributor) aContributor.getWorkingCopy();
		String aName = Helper.uniqueName(aContributor.getName());
		names.add(aName);
		aCopy.setName(aName);
		repo.contributorManager().saveContributor(aCopy, null);
		aCopy = (Contributor) aCopy.getWorkingCopy();
		aName = Helper.uniqueName(aContributor.getName());
		names.add(aName);
		aCopy.setName(aName);
		repo.contributorManager().saveContributor(aCopy, null);
		aCopy = (Contributor) aCopy.getWorkingCopy();
		aName = Helper.uniqueName(aContributor.getName());
		names.add(aName);
		aCopy.setName(aName);
		repo.contributorManager().saveContributor(aCopy, null);
		List allStates = getRepo().itemManager().fetchCompleteStates(
				getRepo().itemManager().fetchAllStateHandles(aContributor,
						null), null);
		// Four states: the creation plus three saves.
		assertTrue(!allStates.isEmpty() && allStates.size() == 4);

		//delete them
		it = newContributors.iterator();
		while (it.hasNext()) {
			each = (Contributor) it.next();
			// ids collects the deleted Contributor objects themselves; their item ids are read
			// later.
			ids.add(each);
			repo.contributorManager().deleteContributor(each, null);
		}

		aList = queryItems(allContributors);
		// Exactly three fewer contributors than before. For example, n = 10 must leave 7.
		assertEquals(3, n - aList.size());
		for (it = aList.iterator(), newContributors = new ArrayList(); it
				.hasNext();) {
			each = (Contributor) it.next();
			if (names.contains(each.getName())) {
				newContributors.add(each);
			}
		}
		// None of the original or renamed names may remain.
		assertTrue(newContributors.size() == 0);

		// does query return any hits
		it = ids.iterator();

		BaseContributorQueryModel.ContributorQueryModel r = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(r);
		dataQuery.select(r.name());
		// The data query selects the name of one item id, and itemParms is reused for each deleted
		// contributor. Every run must return zero rows.
		dataQuery.filter(r.itemId()._eq(dataQuery.newUUIDArg()));
		IDataQueryPage dataPage;
		Object[] itemParms = new Object[1];
		while (it.hasNext()) {
			itemParms[0] = ((Contributor) it.next()).getItemId();
			dataPage = queryData(dataQuery, itemParms);
			assertTrue(dataPage.getResultSize() == 0);
		}

		// can you fetch an IAuditable or an IState
		ids.addAll(allStates);
		it = ids.iterator();
		while (it.hasNext()) {
			try {
				// contributor, not found in query
				getRepo().itemManager().fetchCompleteItem(
						(AuditableHandle) it.next(), 0, null);
				// Reaching this line fails the test; ItemNotFoundException is the expected path.
				assertTrue("retrieved a deleted object!", false);
			} catch (ItemNotFoundException e) {
				// pass
			}
		}
		it = ids.iterator();
		while (it.hasNext()) {
			try {
				// state, not found if queried by state handles
				getRepo().itemManager().fetchCompleteState(
						(AuditableHandle) it.next(), null);
				assertTrue("retrieved a deleted object!", false);
			} catch (ItemNotFoundException e) {
				// pass
			}
		}
		// Listing state handles for a deleted item may either throw ItemNotFoundException or yield
		// an empty list, and both pass.
		it = ids.iterator();
		while (it.hasNext()) {
			try {
				allStates = getRepo().itemManager().fetchCompleteStates(
						getRepo().itemManager().fetchAllStateHandles(
								(AuditableHandle) it.next(), null), null);
				assertTrue(allStates.isEmpty());
			} catch (ItemNotFoundException e) {
				// pass
			}
		}
	}

	public void testDeleteOfDeletedItem() throws TeamRepositoryException {
		if (isShowingData()) {
			section("testDeleteOfDeletedItem");
		}
		String aName = Helper
				.createContributor(repo, "double-delete-test-team").getName();
		Object[] parms = new Object[1];
		parms[0] = aName;
		BaseContributorQueryModel.ContributorQueryModel r = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		// The exact name serves as the like pattern, and exactly one match is expected.
		query.filter(r.name()._like(query.newStringArg()));
		List aList = queryItems(query, parms);
		int n = aList.size();
		assertTrue(n == 1);
		Contributor aContributor = (Contributor) aList.get(0);
		repo.contributorManager().deleteContributor(aContributor, null);
		try {
			repo.contributorManager().deleteContributor(aContributor, null);
		} catch (Exception e) {
			assertFalse("failure deleting a deleted item! => " + e.getMessage(),
					false);
		}
	}

	public void testDeleteOfNonexistentItem() throws TeamRepositoryException {
		if (isShowingData()) {
			section("testDeleteOfNonexistentItem");
		}
		// A handle built from a freshly generated UUID that was never saved, so the delete must
		// throw ItemNotFoundException.
		IContributorHandle aHandle = (IContributorHandle) IContributor.ITEM_TYPE
				.createItemHandle(UUID.generate(), null);
		try {
			repo.contributorManager().deleteContributor(aHandle, null);
			assertTrue("delete of nonexisting item did not fail!", false);
		} catch (ItemNotFoundException e) {
			// pass
		}
	}

	public void testDeleteWithReference() throws TeamRepositoryException {
		if (isShowingData()) {
			section("testDeleteWithReference");
		}
		String aName = Helper.createTeam(repo, "delete-test-ref-team1")
				.getName();
		Object[] parms = new Object[1];
		parms[0] = aName;
		BaseTeamQueryModel.TeamQueryModel r = BaseTeamQueryModel.TeamQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		query.filter(r.name()._like(query.newStringArg()));
		List aList = queryItems(query, parms);
		int n = aList.size();
		assertEquals(1, n);
		Team aTeam = (Team) aList.get(0);
		Helper.createLogContributor(getRepo(), "contribA", aTeam);
		// The team is fetched again after each log contributor is created, so the next creation
		// receives its current state.
		aTeam = fetchTeam(repo, aTeam);
		Helper.createLogContributor(getRepo(), "contribB", aTeam);
		aTeam = fetchTeam(repo, aTeam);
		Helper.createLogContributor(getRepo(), "contribC", aTeam);
		aTeam = fetchTeam(repo, aTeam);
		// now query for it
		aList = queryItems(query, parms);
		aTeam = (Team) aList.get(0);
		// now lets transverse the linkages
		Iterator it = aTeam.getMembers().iterator();
		List members = new ArrayList();
		while (it.hasNext()) {
			LogContributorHandle each = (LogContributorHandle) it.next();
			members.add(getRepo().itemManager().fetchCompleteItem(each,
					2, null));
		}
		// now delete one member, you should have 3
		assertEquals(3, aTeam.getMembers().size());
		LogContributor aMember = (LogContributor) members.iterator().next();
		// The member is deleted through ILogService rather than the contributor manager.
		getLogService(repo).delete(aMember);
		// can you fetch an IAuditable or an IState

		try {
			// state, not found if queried by state handles
			getRepo().itemManager().fetchCompleteState(aMember, null);
			assertTrue("retrived a deleted object!", false);
		} catch (ItemNotFoundException e) {
			// pass
		}
		// OK, now query for it again
		aList = queryItems(query, parms);
		aTeam = (Team) aList.get(0);
		// the team still holds 3 member handles
		assertEquals(3, aTeam.getMembers().size());
		// lets traverse the members list, fetching the deleted member raises
		// an exception
		it = aTeam.getMembers().iterator();
		try {
			while (it.hasNext()) {
				LogContributorHandle each = (LogContributorHandle) it.next();
				getRepo().itemManager().fetchCompleteItem(each, 0, null);
			}
		} catch (ItemNotFoundException e) {
			// pass
		}
		// This item query is rooted at the team's members and filtered by the team's id. It
		// returns only the two surviving members, even though the team still holds three handles.
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY
				.newInstance(r.members());
		itemQuery.filter(r.itemId()._eq(itemQuery.newUUIDArg()));
		parms = new Object[1];
		parms[0] = aTeam.getItemId();
		List m = queryItems(itemQuery, parms);
		assertEquals(2, m.size());
		// cleanup
		it = m.iterator();
		// Cleanup deletes the team first and then the two remaining members from m.
		getLogService(repo).delete(aTeam);
		while (it.hasNext()) {
			getLogService(repo).delete((LogContributor) it.next());
		}
	}

	/**
	 * needs to load the membership linkage and member info
	 */
	@Override
	protected List queryItems(IItemQuery query, Object[] parameters)
			throws TeamRepositoryException {
		if (isShowingData()) {
			showQuery(query);
		}
		// Handles are gathered across pages with a limit of 100 per request until hasNext is
		// false. Each later page starts at the previous page's next start position.
		IItemQueryPage page = getQueryService().queryItems(query, parameters,
				100);
		List handles = new ArrayList();
		handles.addAll(page.getItemHandles());
		while (page.hasNext()) {
			/*
			 * request the next page
			 */
			page = (IItemQueryPage) getQueryService().fetchPage(page.getToken(),
					page.getNextStartPosition(),
					100);
			handles.addAll(page.getItemHandles());
		}
		// All collected handles are fetched completely in one call, with the same 2 that fetchTeam
		// passes.
		return repo.itemManager().fetchCompleteItems(handles, 2, null);
	}

	public void testDeleteHandles() throws TeamRepositoryException {
		if (isShowingData()) {
			section("testDeleteHandles");
		}
		String aName = Helper.createTeam(repo, "delete-test-ref-team1")
				.getName();
		Object[] parms = new Object[1];
		parms[0] = aName;
		BaseTeamQueryModel.TeamQueryModel r = BaseTeamQueryModel.TeamQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(r);
		query.filter(r.name()._like(query.newStringArg()));
		List aList = queryItems(query, parms);
		int n = aList.size();
		assertTrue(n == 1);
		Team aTeam = (Team) aList.get(0);
		Helper.createLogContributor(getRepo(), "contribA", aTeam);
		aTeam = fetchTeam(repo, aTeam);
		Helper.createLogContributor(getRepo(), "contribB", aTeam);
		aTeam = fetchTeam(repo, aTeam);
		Helper.createLogContributor(getRepo(), "contribC", aTeam);
		aTeam = fetchTeam(repo, aTeam);
		// now query for it
		aList = queryItems(query, parms);
		aTeam = (Team) aList.get(0);
		Iterator it = aTeam.getMembers().iterator();
		List members = new ArrayList();
		while (it.hasNext()) {
			LogContributorHandle each = (LogContributorHandle) it.next();
			members.add(getRepo().itemManager().fetchCompleteItem(each,
					2, null));
		}
		// Three members, one per createLogContributor call.
		assertTrue(aTeam.getMembers().size() == 3);
		aList = queryItems(query, parms);
		aTeam = (Team) aList.get(0);
		it = aTeam.getMembers().iterator();
		while (it.hasNext()) {
			LogContributorHandle each = (LogContributorHandle) it.next();
			// Members are deleted by handle here, while testDeleteWithReference deletes a fetched
			// LogContributor.
			getLogService(repo).delete(each);
		}
		// can you fetch an IAuditable or an IState
		for (it = members.iterator(); it.hasNext();) {
			try {
				getRepo().itemManager()
						.fetchCompleteItem((LogContributorHandle) it.next(), 0,
								null);
				assertTrue("retrived a deleted object!", false);
			} catch (ItemNotFoundException e) {
				// pass
			}
		}
	}

	/**
	 * Obtain the LogService from the client library context.
	 * 
	 * @param repository -
	 *            the repository
	 * @return the Log Service
	 */
	private ILogService getLogService(ITeamRepository repository) {
		// The repository must implement IClientLibraryContext, or the cast throws
		// ClassCastException.
		return (ILogService) ((IClientLibraryContext) repository)
				.getServiceInterface(ILogService.class);
	}

	/**
	 * Fetch the specified team from the repository
	 * 
	 * @param repository -
	 *            the repository
	 * @param teamHandle -
	 *            the handle to the team to be fetched
	 * @return the fetched team
	 * @throws TeamRepositoryException
	 */
	private Team fetchTeam(ITeamRepository repository, ITeamHandle teamHandle)
			throws TeamRepositoryException {
		// Tests call this after adding a member so that the team's member list includes it.
		return (Team) repository.itemManager().fetchCompleteItem(teamHandle,
				2, null);
	}
}
