/*
 * Checks that saving a changed item keeps its earlier state as history. The three private steps
 * run in a fixed order from one test method and share one team. The team is found only through the
 * two static unique names. The first step saves a team with one member. The second renames it,
 * adds a second member and checks the predecessor state. The third expects exactly those two
 * stored states. Reordering the steps or running one alone breaks the later lookups and counts.
 */
package com.ibm.team.repository.client.tests.regressions;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.tests.common.ILogContributor;
import com.ibm.team.repository.tests.common.ITeam;
import com.ibm.team.repository.tests.common.ITeamHandle;
import com.ibm.team.repository.tests.common.service.ILogService;

import java.util.List;

public class HistoryReferencesTest extends AbstractAutoLoginClientTest {
	
	/**
	 * Both names are computed once when the class loads, so every step in a run looks up the same
	 * team by the same strings.
	 */
	private static final String APOLLO2_UNIQUE_NAME = Helper.uniqueName("Apollo Team 2"); //$NON-NLS-1$
	private static final String APOLLO_TEAM_UNIQUE_NAME = Helper.uniqueName("Apollo Team"); //$NON-NLS-1$

	public HistoryReferencesTest(String name) {
		super(name);
	}
	
	public void testHistoryReferences() throws TeamRepositoryException {
		// Must run first, since the later steps find the team only by APOLLO_TEAM_UNIQUE_NAME.
		_testNewItemAccessProfileOnSave();
		_testHistoryHasReferences();
		_testHistoryGetAllStates();
	}
	
	
	/**
	 * Saves a public contributor, then a public team with that contributor as its only member. A
	 * team saved for the first time has no earlier state, so hasHistory() is expected to be false.
	 */
	private void _testNewItemAccessProfileOnSave() throws TeamRepositoryException {
		
		IItemType contributorType = ILogContributor.ITEM_TYPE;
		IItemType teamType = ITeam.ITEM_TYPE;
		ILogService logService = (ILogService)((IClientLibraryContext) repo).getServiceInterface(ILogService.class);
		
		ILogContributor contributor = (ILogContributor) contributorType.createItem();
		contributor.setName(Helper.uniqueName("Bruce Wayne")); //$NON-NLS-1$
		contributor.setUserId(contributor.getName());
		contributor.setContextId(IContext.PUBLIC);
		logService.save(contributor);
		
		ITeam team = (ITeam) teamType.createItem();
		team.setName(APOLLO_TEAM_UNIQUE_NAME);
		team.addMember(contributor);
		team.setContextId(IContext.PUBLIC);
		logService.save(team);
		
		//Check state
		assertEquals("Team has no history.", false, team.hasHistory());
		
	}
	
	private void _testHistoryHasReferences() throws TeamRepositoryException {
		
		ILogService logService = (ILogService)((IClientLibraryContext) repo).getServiceInterface(ILogService.class);
		IItemType contributorType = ILogContributor.ITEM_TYPE;
		
		// need a fresh working copy to alter:
		ITeam team = Helper.findTeam(repo, APOLLO_TEAM_UNIQUE_NAME);
		assertEquals("There must be a team with the name 'Apollo Team'", true, team != null); //$NON-NLS-1$
		assertEquals("The name of the team must be 'Apollo Team'", APOLLO_TEAM_UNIQUE_NAME, team.getName()); //$NON-NLS-1$
		// The one member is the contributor added in the first step; any other count means the
		// shared state is not as the first step left it.
		assertEquals("The team must have 1 member.", 1, team.members().size());
		
		ITeam teamWorkingCopy = (ITeam) team.getWorkingCopy();
		teamWorkingCopy.setName(APOLLO2_UNIQUE_NAME);
		
		ILogContributor newContributor = (ILogContributor) contributorType.createItem();
		newContributor.setName(Helper.uniqueName("Robin")); //$NON-NLS-1$
		newContributor.setUserId(newContributor.getName());
		newContributor.setContextId(IContext.PUBLIC);
		// The new contributor is saved before it is added, so the team's saved state refers to a
		// stored contributor.
		logService.save(newContributor);

		teamWorkingCopy.addMember(newContributor);
		logService.save(teamWorkingCopy);

		// get a fresh teamarea from the db:
		team = Helper.findTeam(repo, APOLLO2_UNIQUE_NAME);
		assertEquals("There must be a team with the name 'Apollo Team 2'", true, team != null); //$NON-NLS-1$
		assertEquals("Team must have 2 members.", 2, team.members().size());
		assertEquals("Team must have history.", true, team.hasHistory());

		// The predecessor is the state saved by the first step. After fetching it, the test
		// expects the old name and a single member, which shows the history keeps the references
		// as they were then.
		ITeamHandle predecessorHandle = (ITeamHandle)team.getPredecessorState();
		ITeam predecessor = (ITeam) repo.itemManager().fetchCompleteState(predecessorHandle, null);
		assertEquals("Team must have 1 member.", 1, predecessor.members().size());
		assertEquals("Team must be named 'Apollo Team'.", APOLLO_TEAM_UNIQUE_NAME, predecessor.getName());

	}	
	
	/**
	 * Asks the item manager for every stored state of the renamed team and loads them all. Two
	 * saves were made, so two states are expected: the first save and the renamed one.
	 */
	private void _testHistoryGetAllStates() throws TeamRepositoryException {
		ITeam team2 = Helper.findTeam(repo, APOLLO2_UNIQUE_NAME);
		assertEquals("There must be a team with the name 'Apollo Team 2'", true, team2 != null); //$NON-NLS-1$
		assertEquals("Team must have 2 members.", 2, team2.members().size());
		assertEquals("Team must have history.", true, team2.hasHistory());
		
		List allStateHandles = repo.itemManager().fetchAllStateHandles(team2, null);
		List states = repo.itemManager().fetchCompleteStates(allStateHandles, null);
		assertEquals("The all states list mustn't be empty.", false, states.isEmpty());
		assertEquals("The all states list must have 2 elements (current = predecessor).", 2, states.size());
	}
}
