/*
 * Runs the shared work item builder test cores against a client repository, each test method only
 * forwarding to the method of the same name on WorkItemBuilderTestCores. The first setUp saves one
 * project area and builds the cores with client libraries; both stay in statics for every later
 * test in the suite. The suite wrapper clears those statics after the whole suite, so a later run
 * saves a fresh project area. Client-side workflow lookup is handed to the two workflow tests
 * through a static finder.
 */
package com.ibm.team.workitem.client.tests.internal.setup.builder;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.client.tests.WorkItemIntegrationTestCase;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.tests.internal.setup.builders.WorkItemBuilderTestCores;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.NullProgressMonitor;

public class WorkItemClientBuilderTest extends WorkItemIntegrationTestCase {
	
	private static IProjectArea fgProjectArea;
	private static WorkItemBuilderTestCores fgTestCores;
	
	public static Test suite() {
		// Wrapping the suite in TestSetup gives a tearDown that runs once after all tests, not
		// after each.
		return new WorkItemClientBuildersTestSetup(new TestSuite(WorkItemClientBuilderTest.class));
	}
	
	public static class WorkItemClientBuildersTestSetup extends TestSetup {

		public WorkItemClientBuildersTestSetup(Test test) {
			super(test);
		}
		
		@Override
		protected void tearDown() throws Exception {
			// Nulling the project area makes the next suite run in the same JVM pass the null
			// check in setUp and save a new one.
			fgProjectArea = null;
			fgTestCores = null;
		}
	}
	
	/**
	 * Stateless, so one static instance serves every test; it lets the shared cores find workflow
	 * info through client code.
	 */
	private static WorkItemBuilderTestCores.IWorkflowInfoFinder fgWorkflowInfoFinder = new WorkItemBuilderTestCores.IWorkflowInfoFinder() {
		
		public IWorkflowInfo findWorkflowInfo(IWorkItem workItem) throws Exception {
			// A NullProgressMonitor means the lookup reports no progress.
			return WorkflowUtilities.findWorkflowInfo(workItem, new NullProgressMonitor());
		}
	}; 

	public WorkItemClientBuilderTest(String name) throws TeamRepositoryException {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		// Called first so the shared repository exists before $ saves the project area and the
		// context fetches libraries.
		super.setUp();

		// Only the first test in a suite run finds this null; later tests reuse the same project
		// area and cores, so they may see items saved by earlier tests.
		if (fgProjectArea == null) {
		
			fgProjectArea = (IProjectArea) $.projectArea().save();
			// The client libraries are passed as their common interfaces, so the shared cores run
			// the same checks through client implementations.
			fgTestCores = new WorkItemBuilderTestCores($, fgProjectArea, 
					(IWorkItemCommon) fBuilderContext.getLibrary(IWorkItemClient.class), 
					(IAuditableCommon) fBuilderContext.getLibrary(IAuditableClient.class));
		}
	
	}
	
	
	/**
	 * The assertions and fixtures live in the cores; this class supplies only the client context.
	 */
	public void testWorkItemSaveWithModifiedBySetThrowsException() throws Exception {
		fgTestCores.testWorkItemSaveWithModifiedBySetThrowsException();
	}
	
	public void testWorkItemSaveWithNoCreationDateSetsCreationDate() throws Exception {
		fgTestCores.testWorkItemSaveWithNoCreationDateSetsCreationDate();
	}
	
	public void testWorkItemSaveWithNoSubscribersSetsEmptySubscribers() throws Exception {
		fgTestCores.testWorkItemSaveWithNoSubscribersSetsEmptySubscribers();
	}
	
	public void testWorkItemSaveWithSubscriberSetsSubscribers() throws Exception {
		fgTestCores.testWorkItemSaveWithSubscriberSetsSubscribers();
	}
	
	public void testWorkItemSaveWithMultipleSubscribersSetsSubscribersInCorrectOrder() throws Exception {
		fgTestCores.testWorkItemSaveWithMultipleSubscribersSetsSubscribersInCorrectOrder();
	}

	/**
	 * Only this test and its neighbours that save items depend on the static project area being
	 * saved in setUp.
	 */
	public void testWorkItemSaveWithNoItemIdCreatesItemWithValidItemId() throws Exception {
		fgTestCores.testWorkItemSaveWithNoItemIdCreatesItemWithValidItemId();
	}
	
	public void testWorkItemSaveWithItemIdThrowsException() throws Exception {
		fgTestCores.testWorkItemSaveWithItemIdThrowsException();
	}

	public void testWorkItemSaveWithNoStateIdCreatesItemWithValidStateId() throws Exception {
		fgTestCores.testWorkItemSaveWithNoStateIdCreatesItemWithValidStateId();
	}
	
	public void testWorkItemSaveWithStateIdThrowsException() throws Exception {
		fgTestCores.testWorkItemSaveWithStateIdThrowsException();
	}
	
	public void testWorkItemLinksSavedProperly() throws Exception {
		fgTestCores.testWorkItemLinksSavedProperly();
	}

	public void testWorkItemBuilderLinksSavedProperly() throws Exception {
		fgTestCores.testWorkItemBuilderLinksSavedProperly();
	}

	public void testSavingCategoryProperlySavesCateogryOnServer() throws Exception {
		fgTestCores.testSavingCategoryProperlySavesCateogryOnServer();
	}
	
	public void testSaveCategoryDoesNotAddSameTeamAreaTwice() throws Exception {
		fgTestCores.testSaveCategoryDoesNotAddSameTeamAreaTwice();
	}

	public void testUsingExistingCategoryProperlyUpdatesCateogryFields() throws Exception {
		fgTestCores.testUsingExistingCategoryProperlyUpdatesCateogryFields();
	}

	public void testSavingAndBuildingCategoryWillReturnProperValuesForIsUnassignedCall() throws Exception {
		fgTestCores.testSavingAndBuildingCategoryWillReturnProperValuesForIsUnassignedCall();
	}

	public void testSavingCategoryProperlySavesCateogryOnServerWhenProjectAreaIsPassedInContext() throws Exception {
		fgTestCores.testSavingCategoryProperlySavesCateogryOnServerWhenProjectAreaIsPassedInContext();
	}
	
	public void testSavedCategoryCanBeUsedInAnotherBuilder() throws Exception {
		fgTestCores.testSavedCategoryCanBeUsedInAnotherBuilder();
	}

	/**
	 * Declares only TeamRepositoryException, matching the delegate it calls.
	 */
	public void testCreatingWorkItemWithIteration() throws TeamRepositoryException {
		fgTestCores.testCreatingWorkItemWithIteration();
	}
	
	public void testCreatingWorkItemWithComments() throws TeamRepositoryException {
		fgTestCores.testCreatingWorkItemWithComments();
	}

	public void testWorkItemSavesAllFieldsProperly() throws Exception {
		fgTestCores.testWorkItemSavesAllFieldsProperly();
	}
	
	public void testWorkItemBuildsAllFieldsProperly() throws Exception {
		fgTestCores.testWorkItemBuildsAllFieldsProperly();
	}
	
	/**
	 * Relies on the existing-artifact branch of the client builder, which runs the operation on
	 * the item's own handle.
	 */
	public void testUsingExistingWorkItemModifiesAnExistingItemWithoutCreatingOne() throws Exception {
		fgTestCores.testUsingExistingWorkItemModifiesAnExistingItemWithoutCreatingOne();
	}

	public void testAttributeSavedProperly() throws TeamRepositoryException {
		fgTestCores.testAttributeSavedProperly();
	}
	
	public void testAttributeUpdatedProperly() throws TeamRepositoryException {
		fgTestCores.testAttributeUpdatedProperly();
	}
	
	/**
	 * The leading underscore keeps JUnit 3 from collecting this method, since TestSuite only picks
	 * public methods whose names start with test.
	 */
	public void _testSavedAttributeCanBeUsedInWorkItemBuilder() throws TeamRepositoryException {
		fgTestCores._testSavedAttributeCanBeUsedInWorkItemBuilder();
	}
	
	public void testCreatedDeliverableProperlySetToWorkItem() throws TeamRepositoryException {
		fgTestCores.testCreatedDeliverableProperlySetToWorkItem();
	}
	
	public void testUpdatedDeliverableProperlySaved() throws TeamRepositoryException {
		fgTestCores.testUpdatedDeliverableProperlySaved();
	}
	
	public void testSavingAtttachmentProperlySaved() throws Exception {
		fgTestCores.testSavingAtttachmentProperlySaved();
	}
	
	/**
	 * Expects the cores to see an UnsupportedOperationException when approvals are saved through
	 * the client builder.
	 */
	public void testSavingApprovalsThrowsUnsupportedOperationExcetion() throws TeamRepositoryException {
		fgTestCores.testSavingApprovalsThrowsUnsupportedOperationExcetion();
	}

	public void testSetSequenceValue() throws Exception {
		fgTestCores.testSetSequenceValue();
	}

	/**
	 * Passes the client finder so the cores can check the item reached an in-progress state after
	 * the builder applied its workflow action.
	 */
	public void testStartWorkingOnWorkItem() throws Exception {
		fgTestCores.testStartWorkingOnWorkItem(fgWorkflowInfoFinder);
	}
	
	/**
	 * Uses the same finder to check the resolve action the builder picks when RESOLVED is set.
	 */
	public void testResolveWorkItem() throws Exception {
		fgTestCores.testResolveWorkItem(fgWorkflowInfoFinder);
	}


}
