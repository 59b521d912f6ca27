package com.ibm.rqm.planning.service.copy;

import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.planning.common.IDatapoolParent;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteria;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteriaHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.INamedItem;
import com.ibm.rqm.planning.common.IScriptDatapoolRecordSelectionMap;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestCaseHandle;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionedTestCase;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestCaseQueryModel;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.common.service.rest.IDatapoolRecordSelectionRestService;
import com.ibm.rqm.planning.service.internal.Messages;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.process.deployment.ICopyContext;
import com.ibm.rqm.process.deployment.ICopyService;
import com.ibm.rqm.process.deployment.ManagedItemCopyHandler;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Copy handler for versioned test case proxies. copyDeep copies the execution scripts and records
 * the copies in the context's script map. performFinalPostSave later reads that map to rebuild
 * datapool record selections against the copied scripts.
 */
public class VersionedTestCaseCopyHandler extends
		VersionableItemCopyHandler<VersionedTestCase, IVersionedTestCase, BaseVersionedTestCaseQueryModel, ITestCaseHandle, ITestCase> {

	private static final String ARTIFACT_VISIBLE_NAME = "VersionedTestCaseCopyHandler.artifactVisibleName"; //$NON-NLS-1$

	private static final String[] SOURCE_LINKS = new String[] {
			"com.ibm.rqm.planning.linktype.testedByTestCase", }; //$NON-NLS-1$

	private static final String[] LINK_COMMENT_FIELDS = new String[] {
			PlanningPackage.eINSTANCE.getTestCase_Id().getName(),
			PlanningPackage.eINSTANCE.getTestCase_Name().getName(), };

	public String getOperationId() {
		return "com.ibm.rqm.planning.testcase.save"; //$NON-NLS-1$
	}

	public String getEditActionId() {
		return "edit"; //$NON-NLS-1$
	}

	/**
	 * A null version state id returns the handle stored on the proxy. Otherwise a handle to the
	 * same test case item, pinned to that state, is built.
	 */
	protected ITestCaseHandle dereferenceProxy(VersionedTestCase proxy) {
		ITestCaseHandle handle = proxy.getTestCase();
		// De-reference to either the latest version, or a configuration
		// specific version.
		if (proxy.getVersionStateId() != null) {
			handle = (ITestCaseHandle) ITestCase.ITEM_TYPE.createItemHandle(
					handle.getItemId(), proxy.getVersionStateId());
		}
		return handle;
	}

	protected void setReferent(VersionedTestCase proxy, ITestCase referent) {
		proxy.setTestCase(referent);
	}

	/**
	 * @see com.ibm.rqm.process.deployment.ManagedItemCopyHandler#isExcludedFromCopy(com.ibm.rqm.process.deployment.ICopyContext,
	 *      org.eclipse.emf.ecore.EStructuralFeature)
	 */
	public boolean isExcludedFromCopy(ICopyContext context,
			EStructuralFeature attribute) {
		// With references included nothing is excluded. Otherwise only the VScripts feature is
		// left out of the generic copy.
		if (context.isIncludeReferences()) {
			return false;
		}

		String name = attribute.getName();
		if (PlanningPackage.eINSTANCE.getVersionedTestCase_VScripts()
				.getName().equals(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Allow for customized deep copying specific to this artifact type. For IVersionedTestCase, the
	 * versioned execution scripts are copied and the copied scripts' ExecutionScript handles are
	 * recorded in the copy context's script map.
	 * 
	 * @see com.ibm.rqm.process.deployment.VersionableItemCopyHandler#copyDeep(com.ibm.rqm.process.deployment.ICopyContext,
	 *      com.ibm.team.repository.common.IItem, com.ibm.team.repository.common.IItem)
	 */
	@SuppressWarnings("unchecked")
	protected void copyDeep(ICopyContext context, VersionedTestCase fromItem,
			VersionedTestCase toItem) throws TeamRepositoryException {
		IRepositoryItemService rSvc = context.getRepoService();

		// #1 Get all input VersionedExecutionScript items

		List<IVersionedExecutionScriptHandle> inputScriptHandles = (List<IVersionedExecutionScriptHandle>) fromItem
				.getVScripts();
		// An empty source list returns before the clear below, so the target's VScripts list is
		// left as it was.
		if (inputScriptHandles.size() == 0) {
			// Nothing to copy
			return;
		}
		List<IVersionedExecutionScriptHandle> outputScripts = (List<IVersionedExecutionScriptHandle>) toItem
				.getVScripts();
		ICopyService cpSvc = context.getCopyService();
		// Cleared so that the target holds only handles to the copies, not the source handles.
		outputScripts.clear();
		IItem[] itemScripts = rSvc
				.fetchItems(
						(IVersionedExecutionScriptHandle[]) inputScriptHandles
								.toArray(new IVersionedExecutionScriptHandle[inputScriptHandles
										.size()]), null);
		// Do the copy of VersionedExecutionScript next
		Map<String, IItemHandle> scriptMap = context.getScriptMap();
		for (IItem itemScript : itemScripts) {
			IVersionedExecutionScript fromScript = (IVersionedExecutionScript) itemScript;
			// Only copy records that are not archived or purged.
			// Linked archived or purged items are allowed.
			if (fromScript.isArchived() || fromScript.isPurged()) {
				// A skipped script gets no script map entry, so performFinalPostSave keeps the
				// source script for any selection that points at it.
				continue;
			}
			IVersionedExecutionScriptHandle toScriptHandle = (IVersionedExecutionScriptHandle) cpSvc
					.copyItem(fromScript, context);
			IVersionedExecutionScript toScript = (IVersionedExecutionScript) RepositoryUtils
					.getFullState(rSvc, toScriptHandle);

			// #2 Remember the copied script's ExecutionScript, keyed by the
			// source test case and the source ExecutionScript

			String key = "" + fromItem.getItemId().getUuidValue() //$NON-NLS-1$
					+ fromScript.getExecutionScript().getItemId()
							.getUuidValue();
			// The map holds the copied script's ExecutionScript handle, not the versioned script
			// handle, because record selection maps point at ExecutionScript handles.
			scriptMap.put(key, toScript.getExecutionScript());
			outputScripts.add((IVersionedExecutionScriptHandle) toScript
					.getItemHandle());
		}
	}

	/**
	 * @see com.ibm.rqm.process.deployment.VersionableItemCopyHandler#copyAlways_AfterReferentSet(com.ibm.rqm.process.deployment.ICopyContext,
	 *      com.ibm.team.repository.common.IItem, com.ibm.team.repository.common.IItem)
	 */
	protected void copyAlways_AfterReferentSet(ICopyContext context,
			VersionedTestCase fromItem, VersionedTestCase toItem)
			throws TeamRepositoryException {
		// Make sure new risk artifact for this change
		IRiskHandle origRisk = fromItem.getRisk();
		// A present risk is copied into a new item rather than shared with the source.
		if (origRisk != null) {
			toItem.setRisk((IRiskHandle) context.getCopyService().copyItem(
					origRisk, context));
		}

		// The process area is carried over only within the same project area. Otherwise the copy
		// keeps whatever it already has.
		if (context.isSameProjectArea()) {
			toItem.setProcessArea(fromItem.getProcessArea());
		}
		// Set the copied status on the working copy
		setCopiedStatus(fromItem, toItem, context);
	}

	/**
	 * @see com.ibm.rqm.process.deployment.VersionableItemCopyHandler#performFinalPostSave(com.ibm.rqm.process.deployment.ICopyContext,
	 *      com.ibm.team.repository.common.IItem, com.ibm.team.repository.common.IItem)
	 */
	@SuppressWarnings("unchecked")
	protected void performFinalPostSave(ICopyContext context,
			VersionedTestCase fromItem, VersionedTestCase toItem)
			throws TeamRepositoryException {
		// Copy over the Datapool record selections
		IRepositoryItemService rSvc = context.getRepoService();
		// Selections are read from the source test case. The target's list is cleared and rebuilt,
		// keeping only entries for which every lookup and the criteria post succeed. Any other
		// entry is dropped without error.
		ITestCase fromTestCase = (ITestCase) rSvc.fetchItem(
				fromItem.getTestCase(), null);
		List<IScriptDatapoolRecordSelectionMap> fromMaps = fromTestCase
				.getScriptDatapoolRecordSelectionMap();
		// With no selections, no working copies are taken and nothing is saved.
		if (fromMaps.size() == 0) {
			return; // nothing to do
		}
		ILinkServiceLibrary lnSvcLib = context.getLinkServiceLibrary();
		IDatapoolRecordSelectionRestService drsSvc = (IDatapoolRecordSelectionRestService) getService(IDatapoolRecordSelectionRestService.class);
		// The parameter is replaced by a working copy. This copy, not the caller's reference, is
		// the one saved at the end.
		toItem = (VersionedTestCase) toItem.getWorkingCopy(); // Need working
																// copy to
																// update
		ITestCase toTestCase = (ITestCase) rSvc.fetchItem(toItem.getTestCase(),
				null).getWorkingCopy(); // Need working copy to update
		toTestCase.getScriptDatapoolRecordSelectionMap().clear();
		Map<String, IItemHandle> scriptMap = context.getScriptMap();
		for (IScriptDatapoolRecordSelectionMap fromMap : fromMaps) {
			IScriptDatapoolRecordSelectionMap toMap = (IScriptDatapoolRecordSelectionMap) IScriptDatapoolRecordSelectionMap.HELPER_TYPE
					.createHelper();
			IExecutionScriptHandle fromScriptHandle = fromMap
					.getExecutionScript();

			String key = "" + fromItem.getItemId().getUuidValue() //$NON-NLS-1$
					+ fromScriptHandle.getItemId().getUuidValue();
			IExecutionScriptHandle toScriptHandle = (IExecutionScriptHandle) scriptMap
					.get(key);
			// No map entry means the script was not copied here, so the source script is kept. A
			// used entry is removed, so a later selection for the same script falls back to the
			// source script.
			if (toScriptHandle == null) {
				toScriptHandle = fromScriptHandle;
			}
			else {
				scriptMap.remove(key);
			}
			toMap.setExecutionScript(toScriptHandle);

			IDatapoolRecordSelectionCriteriaHandle fromDrsHandle = fromMap
					.getRecordSelectionCriteria();
			IDatapoolRecordSelectionCriteria fromDrs = (IDatapoolRecordSelectionCriteria) rSvc
					.fetchItem(fromDrsHandle, null);
			// The variable is matched by name in the datapool linked to the target script, because
			// the source variable id belongs to the source datapool.
			String dpVarName = PlanningRestUtil.getDatapoolvariableName(rSvc,
					fromDrs.getDatapoolVariable());
			IReference sourceRef = IReferenceFactory.INSTANCE
					.createReferenceToItem(toScriptHandle);

			// The datapool is found through the executionScript link whose source is the target
			// script, which may be the copied one or the source one.
			ILinkQueryPage page = lnSvcLib.findLinks(
					"com.ibm.rqm.datapool.linkType.executionScript", sourceRef); //$NON-NLS-1$
			// Only the first link is used
			Iterator<ILink> iter = page.getAllLinksFromHereOn().iterator();
			if (iter.hasNext()) {
				ILink link = (ILink) iter.next();
				IItemHandle dpHandle = (IItemHandle) link.getTargetRef()
						.resolve();
				if (dpHandle != null) {
					UUID dpVarID = findDatapoolVariableByDPAndName(rSvc,
							dpHandle, dpVarName);
					if (dpVarID != null) {
						// A new criteria item is posted on the target datapool, carrying the
						// source criteria's value.
						IDatapoolRecordSelectionCriteriaHandle drsc = drsSvc
								.postDatapoolRecordSelectionCriteria(
										dpHandle.getItemId(), dpVarID,
										fromDrs.getValue());
						if (drsc != null) {
							toMap.setRecordSelectionCriteria(drsc);
							toTestCase.getScriptDatapoolRecordSelectionMap()
									.add(toMap);
						}
					}
				}
			}
		}
		// The rebuilt test case working copy is set on the proxy working copy, and then the proxy
		// is saved through the test case service.
		toItem.setTestCase(toTestCase);
		saveItemInTxn(toItem);
	}

	/**
	 * Find the Datapool variable with the specified name from the specified datapool
	 */
	private UUID findDatapoolVariableByDPAndName(IRepositoryItemService rSvc,
			IItemHandle dpHandle, String name) throws TeamRepositoryException {
		// Returns the id of the first variable whose name exactly equals the given one. Returns
		// null when the handle, the fetched datapool or a match is missing. Each variable is
		// fetched separately.
		if (dpHandle == null) {
			return null;
		}

		IDatapoolParent dp = (IDatapoolParent) rSvc.fetchItem(dpHandle, null);
		if (dp != null) {
			for (Iterator iterator = dp.getVariables().iterator(); iterator
					.hasNext();) {
				IDatapoolVariableHandle dpVarHandle = (IDatapoolVariableHandle) iterator
						.next();
				INamedItem dpVar = (INamedItem) rSvc.fetchItem(dpVarHandle,
						null); // Get resource details
				// matches name?
				if (dpVar.getName().equals(name)) {
					return dpVarHandle.getItemId();
				}
			}
		}
		return null;
	}

	/**
	 * Saves the item through the TestCase service.
	 */
	protected IVersionedTestCase saveItemInTxn(VersionedTestCase item)
			throws TeamRepositoryException {
		ITestCaseService svc = (ITestCaseService) getService(ITestCaseService.class);
		return svc.save(item);

	}

	/**
	 * The version test cases will be added to the appropriate version test plan based on the raw item.
	 * If this is not a swap then will simply add a new version test case to the version test plan.
	 * If this is a swap and the test case is not in multiple containers then will simply return the item itself.
	 * If this is a swap and the test case is in multiple containers, will add a new version test case to the version test plan and remove
	 * the source test case from the version test plan
	 * 
	 * @see com.ibm.rqm.process.deployment.ManagedItemCopyHandler#setContainer(com.ibm.team.repository.common.IItem,
	 *      com.ibm.team.repository.common.IItem, com.ibm.rqm.process.deployment.ICopyContext,
	 *      com.ibm.team.repository.common.IItemHandle)
	 */
	protected IItem setContainer(VersionedTestCase item,
			VersionedTestCase sourceItem, ICopyContext context,
			IItemHandle container) throws TeamRepositoryException {

		// Returns the item itself only for a swap where the source sits in at most one test plan.
		// Otherwise returns the plan working copy with the item appended to its test cases.
		IRepositoryItemService rSvc = context.getRepoService();

		IVersionedTestPlanHandle vTestPlanHandle = (IVersionedTestPlanHandle) container;

		IVersionedTestPlan vTestPlan = (IVersionedTestPlan) rSvc.fetchItem(
				vTestPlanHandle, IRepositoryItemService.COMPLETE)
				.getWorkingCopy();

		// The working copy's test plan reference is replaced by the complete fetched test plan.
		ITestPlan testPlan = (ITestPlan) rSvc.fetchItem(vTestPlan.getTestPlan(),
				IRepositoryItemService.COMPLETE);
		vTestPlan.setTestPlan(testPlan);

		// handle swap case
		if (context.isSwap()) {

			// if this test case is only in this Test Plan, then we don't have
			// to deal with the Test Plan
			// association (we simply want to create the new item in the same
			// container)
			if (!isItemInMultipleContainers(sourceItem)) {
				return item;
			}

			for (Iterator iterator = vTestPlan.getTestCases().iterator(); iterator
					.hasNext();) {
				IVersionedTestCaseHandle vcaseHandle = (IVersionedTestCaseHandle) iterator
						.next();
				// Matched by UUID string. The break ends iteration right after removing from the
				// list being iterated, so only the first match is removed.
				if (vcaseHandle.getItemId().getUuidValue().equals(
						sourceItem.getItemId().getUuidValue())) {
					vTestPlan.getTestCases().remove(vcaseHandle);
					break;
				}
			}

		}

		vTestPlan.getTestCases().add(item);

		return vTestPlan;

	}

	/**
	 * Check to see if the test case resides on multiple Test Plans
	 */
	private boolean isItemInMultipleContainers(VersionedTestCase item)
			throws TeamRepositoryException {
		// More than one containing plan counts as multiple; none or one does not.
		boolean multiple = false;
		ITestCaseService testCaseService = (ITestCaseService) getService(ITestCaseService.class);
		IVersionedTestPlan[] plans = testCaseService
				.findContainingTestPlans(item, true, false);
		if (plans.length > 1) {
			multiple = true;
		}

		return multiple;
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
	public VersionedTestCaseCopyHandler() {
		// Passes the item type, query root, test case id path, referent property and test case
		// name path to the base handler.
		super(
				IVersionedTestCase.ITEM_TYPE,
				BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT,
				BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT
						.testCase().id(),
				IVersionedTestCase.TEST_CASE_PROPERTY,
				BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT
						.testCase().name());

		// Source links copied conditionally
		for (String linkTypeId : SOURCE_LINKS) {
			registerLinkType(linkTypeId,
					ManagedItemCopyHandler.Endpoint.SOURCE,
					ManagedItemCopyHandler.Behavior.CONDITIONAL);
		}

		// Tested-by-test-case links, both endpoints, copied conditionally
		registerLinkType("com.ibm.rqm.planning.linktype.testedByTestCase", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.TARGET,
				ManagedItemCopyHandler.Behavior.CONDITIONAL);

		registerLinkType("com.ibm.rqm.planning.linktype.testedByTestCase", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.SOURCE,
				ManagedItemCopyHandler.Behavior.CONDITIONAL);

		// Requirement validation links are always copied, together with a backlink.
		registerLinkType(
				"com.ibm.rqm.planning.linktype.testcase.validatesRequirement", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.SOURCE,
				ManagedItemCopyHandler.Behavior.ALWAYS_WITH_BACKLINK);

		registerLinkType("com.ibm.rqm.calmrequirement.linkType.testCase", //$NON-NLS-1$
				ManagedItemCopyHandler.Endpoint.SOURCE,
				ManagedItemCopyHandler.Behavior.CONDITIONAL);

		// Deferred attributes
		registerDeferredAttribute(PlanningPackage.eINSTANCE
				.getVersionedTestCase_RiskStateId());
	}

}
