/*
 * Copies a versioned test plan, which is a proxy pointing at a test plan that may be pinned to one
 * version state. The handler resolves that proxy to a handle and sets the copied referent back on
 * it. It copies the plan's child plans and its risk item, and carries over the process area within
 * the same project. It also copies the contained test cases and test suites through the shared
 * copy service, always skipping archived or purged entries. The constructor registers link-copy
 * rules and a deferred risk attribute, and saves go through ITestPlanService.
 */
package com.ibm.rqm.planning.service.copy;

import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionedTestPlan;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestPlanQueryModel;
import com.ibm.rqm.planning.common.service.ITestPlanService;
import com.ibm.rqm.planning.service.internal.Messages;
import com.ibm.rqm.process.deployment.ICopyContext;
import com.ibm.rqm.process.deployment.ICopyService;
import com.ibm.rqm.process.deployment.ManagedItemCopyHandler;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

public class VersionedTestPlanCopyHandler extends
		VersionableItemCopyHandler<VersionedTestPlan, IVersionedTestPlan, BaseVersionedTestPlanQueryModel, ITestPlanHandle, ITestPlan> {

	/**
	 * Message key that getArtifactVisibleName resolves through Messages into the localized display
	 * name of this artifact type.
	 */
	private static final String ARTIFACT_VISIBLE_NAME = "VersionedTestPlanCopyHandler.artifactVisibleName"; //$NON-NLS-1$

	private static final String[] LINK_COMMENT_FIELDS = new String[] {
			PlanningPackage.eINSTANCE.getTestPlan_Id().getName(),
			PlanningPackage.eINSTANCE.getTestPlan_Name().getName(), };

	public String getOperationId() {
		return "com.ibm.rqm.planning.testplan.save"; //$NON-NLS-1$
	}

	public String getEditActionId() {
		return "edit"; //$NON-NLS-1$
	}

	/**
	 * When the proxy has a version state id, this builds a fresh handle with the same item id
	 * pinned to that state; otherwise the proxy's own test plan handle is returned unchanged.
	 */
	protected ITestPlanHandle dereferenceProxy(VersionedTestPlan proxy) {
		ITestPlanHandle handle = proxy.getTestPlan();
		// De-reference to either the latest version, or a configuration
		// specific version.
		if (proxy.getVersionStateId() != null) {
			handle = (ITestPlanHandle) ITestPlan.ITEM_TYPE.createItemHandle(
					handle.getItemId(), proxy.getVersionStateId());
		}
		return handle;
	}

	protected void setReferent(VersionedTestPlan proxy, ITestPlan referent) {
		proxy.setTestPlan(referent);
	}

	/**
	 * Declared final, so subclasses cannot change how child plans, risk, process area and copied
	 * status are handled.
	 */
	protected final void copyAlways_AfterReferentSet(ICopyContext context,
			VersionedTestPlan fromItem, VersionedTestPlan toItem)
			throws TeamRepositoryException {
		ICopyService cpSvc = context.getCopyService();
		IRepositoryItemService rSvc = context.getRepoService();

		List<IVersionedTestPlanHandle> outputChildren = toItem.getChildren();
		// Clearing first means the target ends up holding only the newly copied children; handles
		// already in the list would otherwise remain next to the copies.
		outputChildren.clear();
		// All children are fetched in one batch call, and each fetched plan is copied separately
		// through the copy service. For example, three children with one archived gives the target
		// two copied child handles. No children gives an empty list.
		IItem[] itemPlans = rSvc
				.fetchItems(
						(IVersionedTestPlanHandle[]) fromItem.getChildren()
								.toArray(
										new IVersionedTestPlanHandle[fromItem
												.getChildren().size()]), null);
		IVersionedTestPlan vTestPlan;
		for (IItem itemPlan : itemPlans) {
			vTestPlan = (IVersionedTestPlan) itemPlan;
			// Only copy records that are not archived or purged.
			// Linked archived or purged items are allowed.
			if (vTestPlan.isArchived() || vTestPlan.isPurged()) {
				continue;
			}
			outputChildren.add((IVersionedTestPlanHandle) cpSvc.copyItem(
					vTestPlan, context));
		}

		// Make risk artifact for this change
		IRiskHandle origRisk = fromItem.getRisk();
		// The risk item is copied instead of shared, so the target plan points at its own risk; a
		// null risk leaves the target's risk untouched.
		if (origRisk != null) {
			toItem.setRisk((IRiskHandle) cpSvc.copyItem(origRisk, context));
		}
		// Across project areas the process area is not copied and stays whatever toItem already
		// has.
		if (context.isSameProjectArea()) {
			toItem.setProcessArea(fromItem.getProcessArea());
		}
		// Set the copied status on the working copy
		setCopiedStatus(fromItem, toItem, context);
	}

	/**
	 * @see com.ibm.rqm.process.deployment.VersionableItemCopyHandler#copyDeep(com.ibm.rqm.process.deployment.ICopyContext,
	 *      com.ibm.team.repository.common.IItem, com.ibm.team.repository.common.IItem)
	 */
	@SuppressWarnings("unchecked")
	protected void copyDeep(ICopyContext context, VersionedTestPlan fromItem,
			VersionedTestPlan toItem) throws TeamRepositoryException {
		// Test cases and then test suites go through the same steps: clear the target list,
		// batch-fetch the source handles, skip archived or purged items, and add the handle
		// returned by copyItem. An empty source list leaves the matching target list empty.
		ICopyService cpSvc = context.getCopyService();
		IRepositoryItemService rSvc = context.getRepoService();

		// Handle all the VersionedTestCase records first
		List<IVersionedTestCaseHandle> outputTestCases = (List<IVersionedTestCaseHandle>) toItem
				.getTestCases();
		outputTestCases.clear();
		IItem[] itemCases = rSvc
				.fetchItems(
						(IVersionedTestCaseHandle[]) fromItem
								.getTestCases()
								.toArray(
										new IVersionedTestCaseHandle[fromItem
												.getTestCases().size()]), null);
		IVersionedTestCase vTestCase;
		for (IItem itemCase : itemCases) {
			vTestCase = (IVersionedTestCase) itemCase;
			// Only copy records that are not archived or purged.
			// Linked archived or purged items are allowed.
			if (vTestCase.isArchived() || vTestCase.isPurged()) {
				continue;
			}
			outputTestCases.add((IVersionedTestCaseHandle) cpSvc.copyItem(
					vTestCase, context));
		}

		// Handle all the VersionedTestSuite records next
		List<IVersionedTestSuiteHandle> outputTestSuites = (List<IVersionedTestSuiteHandle>) toItem
				.getTestSuites();
		outputTestSuites.clear();
		IItem[] itemSuites = rSvc
				.fetchItems(
						(IVersionedTestSuiteHandle[]) fromItem
								.getTestSuites()
								.toArray(
										new IVersionedTestSuiteHandle[fromItem
												.getTestSuites().size()]), null);
		IVersionedTestSuite vTestSuite;
		for (IItem itemSuite : itemSuites) {
			vTestSuite = (IVersionedTestSuite) itemSuite;
			// Only copy records that are not archived or purged.
			// Linked archived or purged items are allowed.
			if (vTestSuite.isArchived() || vTestSuite.isPurged()) {
				continue;
			}
			outputTestSuites.add((IVersionedTestSuiteHandle) cpSvc.copyItem(
					vTestSuite, context));
		}
	}

	/**
	 * Saves the item through the TestPlan service.
	 */
	protected IVersionedTestPlan saveItemInTxn(VersionedTestPlan item)
			throws TeamRepositoryException {
		// Saving is delegated to the test plan service, and the item it returns is passed back to
		// the caller.
		ITestPlanService svc = (ITestPlanService) getService(ITestPlanService.class);
		return svc.save(item);
	}

	/**
	 * Test cases and test suites are excluded from the copy unless references are included.
	 * 
	 * @see com.ibm.rqm.process.deployment.ManagedItemCopyHandler#isExcludedFromCopy(com.ibm.rqm.process.deployment.ICopyContext,
	 *      org.eclipse.emf.ecore.EStructuralFeature)
	 */
	public boolean isExcludedFromCopy(ICopyContext context,
			EStructuralFeature attribute) {
		// When references are included nothing is excluded. Otherwise only the testCases and
		// testSuites features are excluded, and every other feature returns false.
		if (context.isIncludeReferences()) {
			return false;
		}

		String name = attribute.getName();
		if (PlanningPackage.eINSTANCE.getVersionedTestPlan_TestCases()
				.getName().equals(name)
				|| PlanningPackage.eINSTANCE.getVersionedTestPlan_TestSuites()
						.getName().equals(name)) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.rqm.process.deployment.ManagedItemCopyHandler#getArtifactVisibleName()
	 */
	public String getArtifactVisibleName() throws TeamRepositoryException {
		return Messages.getClientString(ARTIFACT_VISIBLE_NAME);
	}

	/**
	 * Create an instance of this copy handler
	 */
	public VersionedTestPlanCopyHandler() {
		// Passes the item type, the query root, the query fields for the referenced test plan's id
		// and name, and the property that holds the test plan reference.
		super(
				IVersionedTestPlan.ITEM_TYPE,
				BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT,
				BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT
						.testPlan().id(),
				IVersionedTestPlan.TEST_PLAN_PROPERTY,
				BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel.ROOT
						.testPlan().name());

		// All three registrations below act on the SOURCE endpoint, each with its own behavior:
		// SHALLOW_IFF_SAME_PROJECT for environments, ALWAYS for development plans, and
		// ALWAYS_WITH_BACKLINK for requirement sets.
		registerLinkType("com.ibm.rqm.planning.environments", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.SOURCE,
				ManagedItemCopyHandler.Behavior.SHALLOW_IFF_SAME_PROJECT);

		registerLinkType("com.ibm.rqm.planning.linktype.testplan.testsDevelopmentPlan", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.SOURCE,
				ManagedItemCopyHandler.Behavior.ALWAYS);

		// We copy the links to requirement set, and back link from requirement set to plans
		registerLinkType(
				"com.ibm.rqm.planning.linktype.testplan.validatesRequirementSet", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.SOURCE,
				ManagedItemCopyHandler.Behavior.ALWAYS_WITH_BACKLINK);

		// The risk state id is registered as deferred, just as the versioned test case handler
		// does for its own risk state id.
		registerDeferredAttribute(PlanningPackage.eINSTANCE
				.getVersionedTestPlan_RiskStateId());

	}

}
