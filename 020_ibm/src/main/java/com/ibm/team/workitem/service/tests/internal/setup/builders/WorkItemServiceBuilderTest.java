/*
 * Runs the shared work item builder test cases against the server-side work item service. Each
 * test method forwards to a WorkItemBuilderTestCores instance kept in static fields, so one
 * project area and one set of cores serve every test in the suite. The first setUp call, detected
 * by fgProjectArea being null, does three things: it saves a project area, builds the cores from
 * the builder context's work item and auditable libraries, and wraps the IWorkItemServer service
 * in a workflow-info finder for the two workflow tests. The TestSetup wrapper returned by suite()
 * clears the project area and cores after the whole suite, so a later run starts fresh.
 */
package com.ibm.team.workitem.service.tests.internal.setup.builders;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.tests.internal.setup.builders.WorkItemBuilderTestCores;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.tests.WorkItemIntegrationTestCase;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

public class WorkItemServiceBuilderTest extends WorkItemIntegrationTestCase {
	/**
	 * Static, so it survives across the separate instances JUnit creates for each test; its null
	 * state is the signal for setUp to run the one-time initialization.
	 */
	private static IProjectArea fgProjectArea;
	private static WorkItemBuilderTestCores fgTestCores;
	/**
	 * Used only by the workflow tests; the suite teardown does not clear it, but setUp reassigns
	 * it whenever it reinitializes.
	 */
	private static WorkItemBuilderTestCores.IWorkflowInfoFinder fgWorkflowInfoFinder;

	/**
	 * JUnit entry point: wrapping the suite in WorkItemServiceBuildersTestSetup is what makes its
	 * tearDown run once after all tests; running a single test without suite() skips that reset.
	 */
	public static Test suite() {
		return new WorkItemServiceBuildersTestSetup(new TestSuite(
				WorkItemServiceBuilderTest.class));
	}

	public static class WorkItemServiceBuildersTestSetup extends TestSetup {
		public WorkItemServiceBuildersTestSetup(Test test) {
			super(test);
		}

		@Override
		protected void tearDown() throws Exception {
			// Resetting these to null makes the next setUp rebuild the project area and cores
			// instead of reusing those from a finished suite.
			fgProjectArea = null;
			fgTestCores = null;
		}
	}

	public WorkItemServiceBuilderTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		// The inherited setup must run first, since the code below relies on $, fBuilderContext
		// and getService, which this class does not declare.
		super.setUp();
		if (fgProjectArea == null) {
			// Saved only once per suite, so every test below shares this project area and any data
			// earlier tests left in it.
			fgProjectArea = (IProjectArea) $.projectArea().save();

			fgTestCores = new WorkItemBuilderTestCores($, fgProjectArea,
					(IWorkItemCommon) fBuilderContext
							.getLibrary(IWorkItemCommon.class),
					(IAuditableCommon) fBuilderContext
							.getLibrary(IAuditableCommon.class));

			// Captured as a final local so the anonymous finder below can call the service on each
			// lookup.
			final IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
			fgWorkflowInfoFinder = new WorkItemBuilderTestCores.IWorkflowInfoFinder() {

				public IWorkflowInfo findWorkflowInfo(IWorkItem workItem)
						throws Exception {
					return workItemServer.findWorkflowInfo(workItem, null);
				}
			};

		}
	}

	public void testWorkItemSaveWithModifiedBySetThrowsException()
			throws Exception {
		// Each test only forwards to the same-named method of the shared cores, where the
		// assertions live; setUp must have run first to make fgTestCores non-null.
		fgTestCores.testWorkItemSaveWithModifiedBySetThrowsException();
	}

	public void testWorkItemSaveWithNoCreationDateSetsCreationDate()
			throws Exception {
		fgTestCores.testWorkItemSaveWithNoCreationDateSetsCreationDate();
	}

	public void testWorkItemSaveWithNoSubscribersSetsEmptySubscribers()
			throws Exception {
		fgTestCores.testWorkItemSaveWithNoSubscribersSetsEmptySubscribers();
	}

	public void testWorkItemSaveWithSubscriberSetsSubscribers() throws Exception {
		fgTestCores.testWorkItemSaveWithSubscriberSetsSubscribers();
	}

	public void testWorkItemSaveWithMultipleSubscribersSetsSubscribersInCorrectOrder() 
	    throws Exception {
	    fgTestCores.testWorkItemSaveWithMultipleSubscribersSetsSubscribersInCorrectOrder();
	}
	
	public void testWorkItemSaveWithNoItemIdCreatesItemWithValidItemId() throws Exception {
		fgTestCores.testWorkItemSaveWithNoItemIdCreatesItemWithValidItemId();
	}

	public void testWorkItemSaveWithItemIdCreatesItemWithSameItemId()
			throws Exception {
		fgTestCores.testWorkItemSaveWithItemIdThrowsException();
	}

	public void testWorkItemSaveWithNoStateIdCreatesItemWithValidStateId()
			throws Exception {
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

	public void testSavingCategoryProperlySavesCateogryOnServer()
			throws Exception {
		fgTestCores.testSavingCategoryProperlySavesCateogryOnServer();
	}

	public void testSaveCategoryDoesNotAddSameTeamAreaTwice() throws Exception {
		fgTestCores.testSaveCategoryDoesNotAddSameTeamAreaTwice();
	}

	public void testUsingExistingCategoryProperlyUpdatesCateogryFields()
			throws Exception {
		fgTestCores.testUsingExistingCategoryProperlyUpdatesCateogryFields();
	}
	
	public void testSavingAndBuildingCategoryWillReturnProperValuesForIsUnassignedCall() throws Exception {
	    fgTestCores.testSavingAndBuildingCategoryWillReturnProperValuesForIsUnassignedCall();
	}


	public void testSavingCategoryProperlySavesCateogryOnServerWhenProjectAreaIsPassedInContext()
			throws Exception {
		fgTestCores.testSavingCategoryProperlySavesCateogryOnServerWhenProjectAreaIsPassedInContext();
	}
	
	public void testSavedCategoryCanBeUsedInAnotherBuilder() throws Exception {
		fgTestCores.testSavedCategoryCanBeUsedInAnotherBuilder();
	}

	public void testCreatingWorkItemWithIteration()
			throws TeamRepositoryException {
		fgTestCores.testCreatingWorkItemWithIteration();
	}

	public void testCreatingWorkItemWithComments()
			throws TeamRepositoryException {
		fgTestCores.testCreatingWorkItemWithComments();
	}

	public void testWorkItemSavesAllFieldsProperly() throws Exception {
		fgTestCores.testWorkItemSavesAllFieldsProperly();
	}

	public void testWorkItemBuildsAllFieldsProperly() throws Exception {
		fgTestCores.testWorkItemBuildsAllFieldsProperly();
	}

	public void testUsingExistingWorkItemModifiesAnExistingItemWithoutCreatingOne() throws Exception {
		fgTestCores.testUsingExistingWorkItemModifiesAnExistingItemWithoutCreatingOne();
	}

    public void testAttributeSavedProperly() throws TeamRepositoryException {
		fgTestCores.testAttributeSavedProperly();
	}
	
	public void testAttributeUpdatedProperly() throws TeamRepositoryException {
		fgTestCores.testAttributeUpdatedProperly();
	}

	public void _testSavedAttributeCanBeUsedInWorkItemBuilder()
			throws TeamRepositoryException {
		fgTestCores._testSavedAttributeCanBeUsedInWorkItemBuilder();
	}

	public void testCreatedDeliverableProperlySetToWorkItem()
			throws TeamRepositoryException {
		fgTestCores.testCreatedDeliverableProperlySetToWorkItem();
	}

	public void testUpdatedDeliverableProperlySaved()
			throws TeamRepositoryException {
		fgTestCores.testUpdatedDeliverableProperlySaved();
	}

	public void testSavingAtttachmentProperlySaved() throws Exception {
		fgTestCores.testSavingAtttachmentProperlySaved();
	}

	public void testSavingApprovalsThrowsUnsupportedOperationExcetion()
			throws TeamRepositoryException {
		fgTestCores.testSavingApprovalsThrowsUnsupportedOperationExcetion();
	}

	public void testSetSequenceValue() throws Exception {
		fgTestCores.testSetSequenceValue();
	}

	public void testStartWorkingOnWorkItem() throws Exception {
		// The workflow tests also receive the server-backed finder, so the cores can look up
		// workflow information for the items they change.
		fgTestCores.testStartWorkingOnWorkItem(fgWorkflowInfoFinder);
	}

	public void testResolveWorkItem() throws Exception {
		fgTestCores.testResolveWorkItem(fgWorkflowInfoFinder);
	}
}
