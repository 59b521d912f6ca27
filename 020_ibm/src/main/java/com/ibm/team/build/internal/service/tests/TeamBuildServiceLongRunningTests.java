/*
 * Load-tests the build service with large numbers of items. setUp gets the service and deletes all
 * build folders, folder entries and definitions, and tearDown deletes them again, so each test's
 * counts include only what it created. Each test builds many team areas and spreads definitions,
 * folders or results across them round-robin. It times each step, writes the time with trace, then
 * queries the service and checks result counts and membership.
 */
package com.ibm.team.build.internal.service.tests;

import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.IBuildFolderEntry;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildItemNamePair;
import com.ibm.team.build.internal.common.model.dto.IBuildResultSearchCriteria;
import com.ibm.team.build.service.tests.AbstractBuildRemoteServiceTestCase;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.util.NLS;

import java.util.Arrays;
import java.util.List;

public class TeamBuildServiceLongRunningTests extends
		AbstractBuildRemoteServiceTestCase {
	/**
	 * Set in setUp and cleared in tearDown, so the test methods can use it only between those two
	 * calls.
	 */
	private ITeamBuildService fService;

	public TeamBuildServiceLongRunningTests(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
		fService = (ITeamBuildService) getService(ITeamBuildService.class);
		
		// Clears leftovers before the test so the exact counts asserted later are not inflated by
		// items from an earlier run.
		deleteAllRelevantItems();
	}

	protected void tearDown() throws Exception {
		// Clears the same item types after the test, before the base class tears down its own
		// state.
		deleteAllRelevantItems();
		fService = null;
		super.tearDown();
	}
	
	/**
	 * Override this method if your test case depends on a project being setup onto the server.
	 * @return <code>true</code> if the test case requires a project to be setup, and <code>false</code> otherwise.
	 */
	protected boolean needsProcess() {
		// Returning true makes the tests rely on a project area, which getProjectArea and
		// getProcessArea supply.
		return true;
	}

	public void testGetChildrenOfBuildFolderCategorizedMany() throws Exception {
		final int numItems = 100;
		// folder1 is the parent whose children the service is asked for below.
		IBuildFolder folder1 = createAndSaveBuildFolder("folder", null, getProcessArea());
		
		final int numProcessAreas = 100;
		long time = System.currentTimeMillis();
		IProjectArea projectArea = getProjectArea();
		IProcessArea[] teamAreas = new IProcessArea[numProcessAreas];
		for (int i=0; i<numProcessAreas; i++) {
			teamAreas[i] = getTeamArea(projectArea, createTestArtifactId("team.area"+i));
		}
		time = System.currentTimeMillis() - time;
		
		time = System.currentTimeMillis();
		IBuildDefinition[] definitions = new IBuildDefinition[numItems];
		// j walks the 100 team areas in turn: when i and j are 99, j+1 is 100, which is not below
		// 100, so j wraps to 0. With 100 items and 100 areas, each definition lands in a different
		// area.
		for (int i=0, j=0; i<numItems; i++) {
			definitions[i] = (IBuildDefinition) save(createBuildDefinition("definition #"+i, teamAreas[j]));
			// The folder entry is what makes each definition a child of folder1. The subfolders
			// below become children through their parent argument instead.
			createAndSaveBuildFolderEntry(folder1, definitions[i]);
			j = (j+1 < numProcessAreas) ? j+1 : 0;
		}
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("created {0} build definitions and build folder entries in {1} ms", numItems, new Object[] { time }));

		final int childCount = numItems;
		
		time = System.currentTimeMillis();
		IBuildFolder[] folders = new IBuildFolder[numItems];
		for (int i=0, j=0; i<numItems; i++) {
			folders[i] = (IBuildFolder) save(createBuildFolder("folder #"+i, folder1, teamAreas[j]));
			j = (j+1 < numProcessAreas) ? j+1 : 0;
		}
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("created {0} build folders in {1} ms", numItems, new Object[] { time }));

		time = System.currentTimeMillis();
		IBuildItemNamePair[] namePairs = fService.getChildrenOfBuildFolder(folder1, teamAreas);
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build item name pairs in {1} ms", namePairs.length, new Object[] { time }));
		// 100 definitions plus 100 subfolders give 200 pairs.
		assertEquals(childCount * 2, namePairs.length);

		for (int i=0; i<numItems; i++) {
			// Definition pairs are matched by id and folder pairs by name.
			assertPairContained(namePairs, definitions[i], definitions[i].getId());
			assertPairContained(namePairs, folders[i], folders[i].getName());
		}
	}

	public void testGetChildrenOfBuildFolderUncategorizedMany() throws Exception {
		final int numProcessAreas = 100;
		final int numItems = 2300;
		final int childCount = numItems;

		IBuildFolder folder1 = createAndSaveBuildFolder("folder", null, getProcessArea());
		
		long time = System.currentTimeMillis();
		IProjectArea projectArea = getProjectArea();
		// One slot more than the team areas: index 0 holds the test's own process area, and
		// indices 1 to 100 hold the team areas.
		IProcessArea[] teamAreas = new IProcessArea[numProcessAreas+1];
		teamAreas[0] = getProcessArea();
		for (int i=1; i<=numProcessAreas; i++) {
			teamAreas[i] = getTeamArea(projectArea, createTestArtifactId("team.area"+i));
		}
		time = System.currentTimeMillis() - time;
		
		time = System.currentTimeMillis();
		IBuildDefinition[] definitions = new IBuildDefinition[numItems];
		for (int i=0, j=0; i<numItems; i++) {
			definitions[i] = (IBuildDefinition) save(createBuildDefinition("definition #"+i, teamAreas[j]));
			// Unlike the first test, j runs from 0 through 100, covering all 101 slots. 2300 =
			// 22*101 + 78, so areas 0 to 77 get 23 definitions and the rest get 22.
			j = (j < numProcessAreas) ? j+1 : 0;
		}
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("created {0} uncategorized build definitions in {1} ms", numItems, new Object[] { time }));

		time = System.currentTimeMillis();
		// A null folder asks for uncategorized children. That is the 2300 definitions, which have
		// no folder entries, plus folder1, which has no parent, giving 2301.
		IBuildItemNamePair[] namePairs = fService.getChildrenOfBuildFolder(null, teamAreas);
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build item name pairs in {1} ms", namePairs.length, new Object[] { time }));
		assertEquals(childCount + 1, namePairs.length);
		
		for (int i=0; i<numItems; i++) {
			assertPairContained(namePairs, definitions[i], definitions[i].getId());
		}
		assertPairContained(namePairs, folder1, folder1.getName());

		time = System.currentTimeMillis();
		IBuildDefinitionStatusRecord[] buildDefinitionStatusRecords = fService.getBuildDefinitionStatusRecordsForDefinitions(definitions);
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build status records by Definition handle in {1} ms", buildDefinitionStatusRecords.length, new Object[] { time }));
		assertEquals(numItems, buildDefinitionStatusRecords.length);
		for (int i=0; i<numItems; i++) {
			// Compares records by position, so the service must return them in the same order as
			// the definitions passed in.
			assertEquals("Definition "+definitions[i].getId()+" record "+buildDefinitionStatusRecords[i].getBuildDefinition().getId(), definitions[i].getItemId(), buildDefinitionStatusRecords[i].getBuildDefinition().getItemId());
		}

		String[] buildDefinitionIds = new String[definitions.length];
		for (int i = 0; i < definitions.length; i++) {
			buildDefinitionIds[i] = definitions[i].getId();
		}
		time = System.currentTimeMillis();
		buildDefinitionStatusRecords = fService.getBuildDefinitionStatusRecordsById(buildDefinitionIds);
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build status records by Id in {1} ms", buildDefinitionStatusRecords.length, new Object[] { time }));
		assertEquals(numItems, buildDefinitionStatusRecords.length);
		for (int i=0; i<numItems; i++) {
			assertEquals("Definition "+buildDefinitionIds[i]+" record "+buildDefinitionStatusRecords[i].getBuildDefinition().getId(), buildDefinitionIds[i], buildDefinitionStatusRecords[i].getBuildDefinition().getId());
		}

		time = System.currentTimeMillis();
		// Every definition lives in one of the 101 areas passed here, so all 2300 are expected.
		buildDefinitionStatusRecords = fService.getBuildDefinitionStatusRecords(teamAreas);
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build status records by process area in {1} ms", buildDefinitionStatusRecords.length, new Object[] { time }));
		assertEquals(numItems, buildDefinitionStatusRecords.length);

		time = System.currentTimeMillis();
		// The expected count is again 2300, which relies on the deletion in setUp having removed
		// definitions from earlier runs.
		buildDefinitionStatusRecords = fService.getBuildDefinitionStatusRecordsForProjectAreas(new IProjectAreaHandle[] { getProjectArea() });
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build status records by project area in {1} ms", buildDefinitionStatusRecords.length, new Object[] { time }));
		assertEquals(numItems, buildDefinitionStatusRecords.length);

	}
	
	public void testBuildResultQuery() throws Exception {
		final int numProcessAreas = 100;
		final int numItems = 2300;

		long time = System.currentTimeMillis();
		IProjectArea projectArea = getProjectArea();
		IProcessArea[] teamAreas = new IProcessArea[numProcessAreas+1];
		teamAreas[0] = getProcessArea();
		for (int i=1; i<=numProcessAreas; i++) {
			teamAreas[i] = getTeamArea(projectArea, createTestArtifactId("team.area"+i));
		}
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("created {0} process areas in {1} ms", numProcessAreas, new Object[] { time }));

		time = System.currentTimeMillis();
		for (int i=0, j=0; i<numItems; i++) {
			IBuildDefinition definition = (IBuildDefinition) save(createBuildDefinition("definition #"+i, teamAreas[j]));
			// Exactly one result per definition, so the query below must find numItems results.
			IBuildResult[] results = createBuildResults(1, getTestName(), BuildStatus.OK, definition);
			save(results);
			j = (j < numProcessAreas) ? j+1 : 0;
		}
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("created {0} uncategorized build definitions & {1} build results in {2} ms", numItems, new Object[] { numItems, time }));
		time = System.currentTimeMillis();
		List<IProcessArea> teamAreaList = Arrays.asList(teamAreas);
		// The criteria cover all 101 areas, so every saved result falls inside them.
		IBuildResultSearchCriteria criteria = IBuildResultSearchCriteria.BUILDER.inProcessAreas(teamAreaList);
		IItemQueryPage result = fService.getQueryPageForBuildResultsFromBuildQueryCriteria(criteria);
		time = System.currentTimeMillis() - time;
		trace(NLS.bind("retrieved {0} build result records by build query in {1} ms", result.getResultSize(), new Object[] { time }));
		assertEquals(numItems, result.getResultSize());
	}
	
	/**
	 * Used by both setUp and tearDown. Build results are not among the types deleted here.
	 */
	private void deleteAllRelevantItems() throws TeamRepositoryException {
		deleteAllItemsOfType(IBuildFolder.ITEM_TYPE);
		deleteAllItemsOfType(IBuildFolderEntry.ITEM_TYPE);
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
	}
}
