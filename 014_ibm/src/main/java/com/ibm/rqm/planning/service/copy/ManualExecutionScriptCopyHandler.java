/*
 * Copies a manual execution script's steps, execution variables and used keywords, then repairs
 * its datapool links after the copy is saved. copyAlways_AfterExecutionScript reads the source
 * script's step helpers for one versioned state and copies each execution element at that exact
 * state. In copy mode it stores the copied elements in a context map keyed by the source script
 * id. performFinalPostSave then rebinds the record selection criteria to the datapool linked to
 * the source script, matching variables by name. It also recreates the variable-to-element links,
 * pairing each source element with the copied element at the same position in that stored list.
 */
package com.ibm.rqm.planning.service.copy;

import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IDatapoolParent;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteria;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteriaHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Handle;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.INamedItem;
import com.ibm.rqm.planning.common.model.ManualExecutionScript;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionedExecutionScript;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.rest.IDatapoolRecordSelectionRestService;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.process.deployment.ICopyContext;
import com.ibm.rqm.process.deployment.ICopyService;
import com.ibm.rqm.process.deployment.ManagedItemCopyHandler;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Copy handler for manual execution scripts, built on the shared execution script copy logic with
 * the manual type's item type and model class.
 */
public final class ManualExecutionScriptCopyHandler extends ExecutionScriptCopyHandler<ManualExecutionScript, IManualExecutionScript> {
	
	/**
	 * Runs after the generic script copy and builds the copied steps by hand, because the elements
	 * feature is excluded from the generic attribute copy.
	 */
	protected void copyAlways_AfterExecutionScript(final ICopyContext context, final ManualExecutionScript fromItem, final ManualExecutionScript toItem) throws TeamRepositoryException {
		final ICopyService cpSvc = context.getCopyService();

		List<IExecutionElement2> outputList = new ArrayList<IExecutionElement2>();
		outputList.clear();
		List<IExecutionElement2Helper> currentElem2Helpers = getExecutionElement2HelperByManualScript(context, fromItem);
		for (IExecutionElement2Helper currElem2helper: currentElem2Helpers) {
			IExecutionElement2Handle elem2handle = currElem2helper.getElement2();
			UUID elem2StateId = currElem2helper.getElement2StateIdentifier();
			// The handle carries both the item id and the state id, so fetchState reads the step
			// as it was in that script version rather than its latest state.
			final IExecutionElement2Handle elem2StateHandle = (IExecutionElement2Handle)getStateHandle(IExecutionElement2.ITEM_TYPE, elem2handle.getItemId().getUuidValue(), elem2StateId.getUuidValue());
			final IExecutionElement2 element = (IExecutionElement2)getService(IRepositoryItemService.class).fetchState(elem2StateHandle, null);

			final List executionElement2ListToCopy = new ArrayList();
			// A keyword step needs special handling only when copying to another project area or
			// doing a deep copy, since only then is the keyword copied too.
			boolean containsKeywordExecutionElement = element.getKeyword() != null && (!context.isSameProjectArea() || context.isDeepCopy());
			if(containsKeywordExecutionElement) {
				// The context's pending element list is saved and cleared so that entries added
				// while copying this keyword step can be told apart. Afterwards the saved entries
				// are put back at index 0, ahead of the new ones.
				executionElement2ListToCopy.addAll(context.getExecutionElement2List());
				context.getExecutionElement2List().clear();
			}
			final IExecutionElement2 output = (IExecutionElement2)cpSvc.copyContainedItem(element, context);
			if(containsKeywordExecutionElement) {
				context.getExecutionElement2List().addAll(0, executionElement2ListToCopy);
	        }

			outputList.add(output);
		}
		// The target's variable list is emptied before copying so nothing is left over from the
		// generic copy. Outside the same project area the target ends up with no execution
		// variables.
		final List<IArtifactExecutionVariable> copiedExecutionVariables = toItem.getExecutionVariables();
		copiedExecutionVariables.clear();

		if (context.isSameProjectArea()) {
			for(final Object variable : fromItem.getExecutionVariables()){
				copiedExecutionVariables.add((IArtifactExecutionVariable)cpSvc.copyHelper((IArtifactExecutionVariable)variable, context));
			}
		}
		// usedKeywords is rebuilt from the copied steps, so it lists the keyword handles those
		// copies point to.
		if (!context.isSameProjectArea() || context.isDeepCopy()){
			final List<IItemHandle> usedKeywords = toItem.getUsedKeywords();
			usedKeywords.clear();
			
			for(final IExecutionElement2Handle handle : (List<IExecutionElement2Handle>)(List)outputList) {
				// A handle from the copy may not carry its full state, so the element is fetched
				// complete from the repository when needed.
				IExecutionElement2 elemI = (IExecutionElement2)handle.getFullState();
				if (elemI == null) {
					elemI = (IExecutionElement2)context.getRepoService().fetchItem(handle, IRepositoryItemService.COMPLETE);
				}
				
				final IItemHandle keyword = (IItemHandle)elemI.getKeyword();
				if(keyword != null) {
					// Keywords are deduplicated by item id with a linear scan. For example, steps
					// using keywords A, B and A give [A, B], in first-seen order.
					boolean keywordAlreadyAdded = false;
					for(final IItemHandle keywordHandle : usedKeywords) {
						if(keyword.getItemId().equals(keywordHandle.getItemId())) {
							keywordAlreadyAdded = true;
							break;
						}
					}
					if(!keywordAlreadyAdded) {
						usedKeywords.add(keyword);
					}
				}
			}
		}

        // performFinalPostSave looks up this list by the source script's item id and uses it to
        // find the copied step at each position.
        if (context.inCopyMode()) {
            context.getManualExecutionScriptToExecutionElement2Map().put(fromItem.getItemId(), outputList);
        }		
	}
	
	/**
	 * Matching is by feature name. The elements feature is skipped because the method above copies
	 * the steps individually at their versioned states.
	 */
	protected boolean isExcludedFromCopy(final ICopyContext context, final EStructuralFeature attribute) {
		if(PlanningPackage.eINSTANCE.getManualExecutionScript_Elements().getName().equals(attribute.getName())) {
			return true;
		}
		return super.isExcludedFromCopy(context, attribute);
	}

	/**
	 * Datapool links where this script is the source are copied conditionally. The state attribute
	 * is deferred, so it is handled after the main attribute copy.
	 */
	public ManualExecutionScriptCopyHandler() {
		super(IManualExecutionScript.ITEM_TYPE);
		registerLinkType("com.ibm.rqm.datapool.linkType.executionScript", ManagedItemCopyHandler.Endpoint.SOURCE, ManagedItemCopyHandler.Behavior.CONDITIONAL);
		registerDeferredAttribute(PlanningPackage.eINSTANCE.getExecutionScript_State());
	}

	/**
	 * Link type that joins an execution element (source) to a datapool variable (target).
	 */
	final String LINK_TYPE_DATAPOOL_VARIALBE_EXECUTION_ELEMENT = "com.ibm.rqm.datapool.linkType.executionElement";
	/**
	 * After save, the record selection criteria are recreated only if the target has them set. The
	 * target datapool is the first one linked to the source script.
	 */
	protected void performFinalPostSave(final ICopyContext context, final ManualExecutionScript fromItem, final ManualExecutionScript toItem) throws TeamRepositoryException {
		final IRepositoryItemService rSvc = context.getRepoService();
		final ILinkService lnSvc = context.getLinkService();
		final ILinkServiceLibrary lnSvcLib = context.getLinkServiceLibrary();
		if(toItem.isSetDatapoolRecordSelectionCriteria()){
			// get  DP and DP variable
			final IDatapoolRecordSelectionCriteriaHandle toDrsHandle = (IDatapoolRecordSelectionCriteriaHandle)toItem.getDatapoolRecordSelectionCriteria();
			if(toDrsHandle != null){
				final IDatapoolRecordSelectionCriteriaHandle fromDrsHandle = (IDatapoolRecordSelectionCriteriaHandle)fromItem.getDatapoolRecordSelectionCriteria();
				final IDatapoolRecordSelectionCriteria fromDrs = (IDatapoolRecordSelectionCriteria)rSvc.fetchItem(fromDrsHandle, null);
				
				// The criteria's variable is carried across by name, since the id of a variable in
				// another datapool does not match.
				final String dpVarName = PlanningRestUtil.getDatapoolvariableName(rSvc, fromDrs.getDatapoolVariable());
				final IReference sourceRef =  IReferenceFactory.INSTANCE.createReferenceToItem(fromItem.getItemHandle());
				final ILinkQueryPage page = lnSvcLib.findLinks("com.ibm.rqm.datapool.linkType.executionScript", sourceRef);
				final Iterator<ILink> iter = (Iterator<ILink>) page.getAllLinksFromHereOn().iterator();
				// Only the first datapool link is used. With no link, or a link whose target does
				// not resolve, nothing further is done.
				if(iter.hasNext()){
					final ILink link = iter.next();
					final IItemHandle dpHandle = (IItemHandle)link.getTargetRef().resolve();
					if(dpHandle != null){
	
						final UUID dpVarID = findDatapoolVariableByDPAndName(rSvc, dpHandle, dpVarName);
						if(dpVarID != null){
							final IDatapoolRecordSelectionRestService drsSvc = (IDatapoolRecordSelectionRestService)getService(IDatapoolRecordSelectionRestService.class);
							// New criteria are created for the found datapool and same-named
							// variable, using the source criteria's value. They replace the
							// reference the target held.
							final IDatapoolRecordSelectionCriteriaHandle drsc = drsSvc.postDatapoolRecordSelectionCriteria(dpHandle.getItemId(), dpVarID, fromDrs.getValue());
							if(drsc != null){
								
								toItem.setDatapoolRecordSelectionCriteria(drsc);
								
								// copy links between datapool variables and ExecutionElement
								List<IExecutionElement2Helper> fromElemHelpers = getExecutionElement2HelperByManualScript(context, fromItem);
								// elemIndex pairs the i-th source step helper with the i-th copied
								// element. This depends on both lists coming from the same helper
								// order.
								int elemIndex = 0;
								for (IExecutionElement2Helper fromElemHelper: fromElemHelpers) {
									final IReference fromElemRef =  IReferenceFactory.INSTANCE.createReferenceToItem(fromElemHelper.getElement2());
									final ILinkQueryPage dpVarLinkspage = lnSvcLib.findLinksBySource(LINK_TYPE_DATAPOOL_VARIALBE_EXECUTION_ELEMENT, fromElemRef);
									final Iterator<ILink> dpVarIter = ( Iterator<ILink>) dpVarLinkspage.getAllLinksFromHereOn().iterator();
									while(dpVarIter.hasNext()){
										final ILink dpVarLink = dpVarIter.next();
										final IItemHandle dpVarHandle = (IItemHandle)dpVarLink.getTargetRef().resolve();
										if(dpVarHandle != null){
											final String dpVarName2 = PlanningRestUtil.getDatapoolvariableName(rSvc, dpVarHandle);
											final UUID dpVarID2 = findDatapoolVariableByDPAndName(rSvc, dpHandle, dpVarName2);
											// The handle for the same-named variable in the target
											// datapool is built from its id using the keyword item
											// type.
											final IItemHandle dpVarH = IKeyword.ITEM_TYPE.createItemHandle(dpVarID2, null);
											final IReference dpVarRef = IReferenceFactory.INSTANCE.createReferenceToItem(dpVarH);
											final IReference toElemRef = IReferenceFactory.INSTANCE.createReferenceToItem(context.getManualExecutionScriptToExecutionElement2Map().get(fromItem.getItemId()).get(elemIndex));
											final ILink newLnk = lnSvcLib.createLink(LINK_TYPE_DATAPOOL_VARIALBE_EXECUTION_ELEMENT, toElemRef, dpVarRef);
											// Each recreated link is saved inside the current
											// transaction through the auditable link service.
											lnSvc.saveAuditableLinkInTxn(newLnk);
										}
									}
									elemIndex++;
								}
							}	
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the id of the first variable in the datapool whose name equals the given name. Each
	 * variable is fetched in turn. Returns null if the handle is null, the datapool fetch returns
	 * null, or no name matches.
	 */
	private UUID findDatapoolVariableByDPAndName(final IRepositoryItemService rSvc, final IItemHandle dpHandle, final String name) throws TeamRepositoryException{
		if(dpHandle == null){
			return null;
		}
		
		final IDatapoolParent dp = (IDatapoolParent)rSvc.fetchItem(dpHandle, null);
		if(dp != null){
			for(final Iterator iterator = dp.getVariables().iterator(); iterator.hasNext();){
				final IDatapoolVariableHandle dpVarHandle = (IDatapoolVariableHandle) iterator.next();
				final INamedItem dpVar = (INamedItem)rSvc.fetchItem(dpVarHandle, null);
				if(dpVar.getName().equals(name)){
					return dpVarHandle.getItemId();
				}
			}
		}
		return null;
	}
	
	/**
	 * Prefers the versioned script that the copy context is currently processing. If that lookup
	 * or cast throws any exception, it falls back to the script's current versioned state from the
	 * execution script service. Either way, the steps come from that version's state id.
	 */
	private List<IExecutionElement2Helper> getExecutionElement2HelperByManualScript(ICopyContext context, ManualExecutionScript script) throws TeamRepositoryException {
		Object vesObj = null;
		List<IExecutionElement2Helper> currentElem2Helpers = null;
		try {
			vesObj = (VersionedExecutionScript)context.getCurrentSourceItemCopy(VersionedExecutionScript.class);
			currentElem2Helpers = getService(IManualExecutionScriptStepLookupService.class).getScriptStepHelpers(script, ((VersionedExecutionScript) vesObj).getVersionStateId());
		} catch(Exception e) {
			vesObj = getService(IExecutionScriptService.class).findVersionedTestScriptCurrentState((IExecutionScriptHandle)script.getItemHandle(), false);
			currentElem2Helpers = getService(IManualExecutionScriptStepLookupService.class).getScriptStepHelpers(script, ((VersionedExecutionScript) vesObj).getVersionStateId());
		}
		return currentElem2Helpers;
	}

	/**
	 * Returns null unless both id strings are non-null and non-empty. Otherwise it parses them as
	 * UUIDs into a handle bound to that item and state.
	 */
	private IItemHandle getStateHandle(IItemType itemType, String itemId, String stateId) {
    	IItemHandle stateHandle = null;
    	if((itemId != null && itemId.length() != 0)  && (stateId != null && stateId.length() != 0)) { 
    		UUID _itemId = UUID.valueOf(itemId);
    		UUID _stateId = UUID.valueOf(stateId);
    		stateHandle = itemType.createItemHandle(_itemId, _stateId);
    	}
		return stateHandle;		
	}
}
